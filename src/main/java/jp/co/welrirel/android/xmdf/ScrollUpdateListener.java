/*
 * Callback for scroll updates: total offsets, left/top/right edge flags, and width and height.
 */
package jp.co.welrirel.android.xmdf;

public interface ScrollUpdateListener {
	public static final int SCROLL_DISPLAY = 1;

	public abstract void updateScroll(int total_offset_x, int total_offset_y,
			boolean leftEnd, boolean top, boolean rightEnd, int width,
			int height);
}
