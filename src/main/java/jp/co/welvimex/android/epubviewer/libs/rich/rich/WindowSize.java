/*
 * Maps positions and sizes from a fixed 1200x1600 design canvas onto the device display, scaling
 * both axes by display height over canvas height. With the safety area on, x is shifted so that
 * the scaled canvas is centred horizontally; y is never offset. The create methods use the default
 * canvas, and getLightboxSize scales a fixed 800x1200 lightbox. The constructor only logs displays
 * whose width-to-height ratio lies outside the range from 54:96 to the canvas's 3:4; it does not
 * reject them.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

import android.graphics.Point;

import jp.co.welvimex.android.epubviewer.libs.util.DisplayInfo;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

//=============================================================================
//nativeと同じレイアウトを作成するためのクラス
//
//基本はwebと同じ
//横幅は画面いっぱいに
//縦幅は縦長セーフティエリアより横長の場合に画面いっぱいに
//webViewの一部を切り取るのではなくscaleの変更で画面いっぱいにしてるためx,y座標には変換が必要
//=============================================================================

public class WindowSize {

	public static class Size {
		public int width;
		public int height;
	}

	private static final String LOG_TAG = "WindowSize";

	public static WindowSize create(DisplayInfo display) {
		return new WindowSize(display, DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT, true);
	}

	/**
	 * Passing true turns horizontal centring off; the one-argument create behaves like passing
	 * false.
	 */
	public static WindowSize create(DisplayInfo display, boolean disableSafetyArea) {
		if (disableSafetyArea) {
			return new WindowSize(display, DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT, false);
		}
		return new WindowSize(display, DEFAULT_CANVAS_WIDTH, DEFAULT_CANVAS_HEIGHT, true);
	}

	public static Size getLightboxSize(DisplayInfo display) {
		WindowSize window = WindowSize.create(display);
		WindowSize.Size size = new Size();
		size.width = window.calcSize(LIGHTBOX_WIDTH);
		size.height = window.calcSize(LIGHTBOX_HEIGHT);
		return size;
	}

	private static final int DEFAULT_CANVAS_WIDTH = 1200;

	private static final int DEFAULT_CANVAS_HEIGHT = 1600;

	private static final int LIGHTBOX_WIDTH = 800;

	private static final int LIGHTBOX_HEIGHT = 1200;

	private final DisplayInfo mDisplayInfo;

	private final int mCanvasWidth;

	private final int mCanvasHeight;

	/**
	 * The narrowest display ratio the layout expects, 0.5625; a narrower display is logged as an
	 * error.
	 */
	private final double mSafetyAreaAspect = 54 / 96.0;

	private final boolean mIsSupportSafetyArea;

	public WindowSize(DisplayInfo display, int canvasWidth, int canvasHeight,
			boolean isSupportSafetyArea) {

		mDisplayInfo = display;
		mCanvasWidth = canvasWidth;
		mCanvasHeight = canvasHeight;
		mIsSupportSafetyArea = isSupportSafetyArea;

		// Only the display reference and canvas size are checked; zero display pixels are not
		// caught here.
		if (display == null || canvasWidth < 1 || canvasHeight < 1) {
			throw new IllegalArgumentException("display and canvas size must not be zero");
		}
		if (isSupportSafetyArea) {
			double canvasAspect = (double)canvasWidth / (double)canvasHeight;
			double realAspect = (double)display.widthPixels / (double)display.heightPixels;
			// With the 0.75 canvas ratio, a 1600x1200 landscape display (ratio 1.333) logs this
			// error.
			if (canvasAspect < realAspect) {
				LogUtil.e(LOG_TAG, "Display aspect width too large. Canvas:" + canvasAspect
						+ ", display:" + realAspect);
			}
			if (mSafetyAreaAspect > realAspect) {
				LogUtil.e(LOG_TAG, "Display aspect width too small. Canvas:" + canvasAspect
						+ ", display:" + realAspect);
			}
		}
	}

	/**
	 * Example: a 1080x1920 display gives 1920 / 1600 = 1.2.
	 */
	private double getScale() {
		return (double) mDisplayInfo.heightPixels / (double) mCanvasHeight;
	}

	public Point calcPoint(Point pointOnCanvas) {
		return calcPoint(pointOnCanvas.x, pointOnCanvas.y);
	}

	public Point calcPoint(int xOnCanvas, int yOnCanvas) {

		double scale = getScale();

		// x
		double offsetX = 0;

		if (mIsSupportSafetyArea) {
			// Example at scale 1.2 on a 1080-wide display: (1440 - 1080) / 2 = 180, so canvas x
			// 600 maps to 720 - 180 = 540, the display centre.
			offsetX = (mCanvasWidth * scale - mDisplayInfo.widthPixels) / 2.0;
		}

		// y
		double offsetY = 0;

		// The int cast truncates toward zero, so results can be off by up to one pixel.
		int x = (int) (xOnCanvas * scale - offsetX);
		int y = (int) (yOnCanvas * scale - offsetY);

		LogUtil.v(
				LOG_TAG,
				String.format(
						"calculate point. x:%d y:%d cx:%d cy:%d scale:%f offsetX:%f",
						xOnCanvas, yOnCanvas, x, y, scale,
						offsetX));
		return new Point(x, y);
	}

	/**
	 * Example at scale 1.2: the 800x1200 lightbox becomes 960x1440 pixels.
	 */
	public int calcSize(int size) {
		return (int) (size * getScale());
	}

	public int getCanvasHeight() {
		return mCanvasHeight;
	}

	public int getCanvasWidth() {
		return mCanvasWidth;
	}

	public DisplayInfo getDisplayInfo() {
		return mDisplayInfo;
	}

}
