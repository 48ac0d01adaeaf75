/*
 * Two page directions, forward and backward, with FORWARD at ordinal 0 and BACKWARD at ordinal 1.
 */
package jp.telbevo.reader.commonmenu.viewer;

public enum PageDirection2 {
	
	FORWARD,
	BACKWARD;
}
