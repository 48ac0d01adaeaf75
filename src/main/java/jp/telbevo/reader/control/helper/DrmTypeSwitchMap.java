/*
 * Maps each BookTitleModel.DRM constant to a case number by ordinal: DCF is 1 and every other
 * constant is 0. DrmRandomAccessFile creates a DcfMediaStream only for case 1.
 */
package jp.telbevo.reader.control.helper;

import jp.telbevo.reader.model.BookTitleModel;

public abstract class DrmTypeSwitchMap {
	public static final int map[];
	
	static 
	{
		map = (new int[BookTitleModel.DRM.values().length]);
		try
		{
			DrmTypeSwitchMap.map[BookTitleModel.DRM.DCF.ordinal()] = 1;
		}
		catch(NoSuchFieldError nosuchfielderror) {}
	}
}
