/*
 * Immutable snapshot of the display's pixel width, height and density plus the landscape flag,
 * built only through create, which also logs the values.
 */
package jp.co.welvimex.android.epubviewer.libs.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayInfo {
	public final int widthPixels;
	public final int heightPixels;
	public final float density;
	public final boolean isLandscape;

	private DisplayInfo(int width, int height, float density,
			boolean isLandscape) {
		this.widthPixels = width;
		this.heightPixels = height;
		this.density = density;
		this.isLandscape = isLandscape;
	}

	public static DisplayInfo create(Activity act) {
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		// Metrics are read once here; the final fields never change, so a new instance is needed
		// after rotation or resize.
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		DisplayInfo info = new DisplayInfo(displayMetrics.widthPixels,
				displayMetrics.heightPixels, displayMetrics.density,
				OrientationUtil.isLandscape(act));
		LogUtil.i("DisplayInfo", String.format("w:%d h:%d density:%f",
				info.widthPixels, info.heightPixels, info.density));
		return info;
	}
}
