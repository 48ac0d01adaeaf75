/*
 * Lays out and draws one viewer page, either a single image or a two-image spread, whose bitmaps
 * come from a PageBitmapHolder. setPageSize creates the holder for the current size, spread flag
 * and content mode. Once bitmaps are loaded, onChangeBitmap derives mFitScale from the content
 * mode, plus per-side scales that fit each spread image to half the page. The drawn scale is
 * mFitScale times mZoomScale, and mPosition offsets the content and is clamped by the getCanScale
 * bounds while scrolling. drawToCanvas turns both into matrices and may draw through half-size
 * copies, which it recycles before returning.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.HorizontalAlign;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.VerticalAlign;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class Page {

	private static final String LOG_TAG = "Page";

	/**
	 * canReplaceToQuality accepts HIGH and NEUTRAL and throws for LOW.
	 */
	public enum QualityType {
		HIGH,
		LOW,
		NEUTRAL,
	}

	public static final float DEFAULT_ZOOM_SCALE = 1.0f;

	/**
	 * The one-argument constructor sets only this path. The two-argument constructor sets the left
	 * and right paths, one of which may be null, and isSpread tests this field for null.
	 */
	private final ImageInfo mCenterFilePath;
	private final ImageInfo mLeftFilePath;
	private final ImageInfo mRightFilePath;
	private PageBitmapHolder mPageBitmapHolder;
	private Matrix mLeftMatrix = new Matrix();
	private Matrix mRightMatrix = new Matrix();
	private Matrix mCenterMatrix = new Matrix();
	private float mZoomScale = DEFAULT_ZOOM_SCALE;
	private PointF mPosition;
	/**
	 * Both side scales are multiplied by getScale() when a spread is drawn; onChangeBitmap sets
	 * them and reset zeroes them.
	 */
	private float mLeftScale; // アスペクト比を維持したまま画面にfitする拡大率/縮小率
	private float mRightScale; // アスペクト比を維持したまま画面にfitする拡大率/縮小率
	private float mFitScale; // 自然な見開きまたは単ページを画面に表示する際の拡大率/縮小率
	private Paint mPaint;
	private Shadow mShadow;
	private HorizontalAlign mHorizontalAlign = HorizontalAlign.CENTER; // ドキュメント内のコンテンツの水平方向の位置
	private VerticalAlign mVerticalAlign = VerticalAlign.MIDDLE; // ドキュメント内のコンテンツの垂直方向の位置
	private float mPageWidth;
	private float mPageHeight;
	private ContentMode mContentMode;

	/**
	 * Half-size copies made by drawUsingSampledBitmapIfNeeded during one drawToCanvas call,
	 * recycled and dropped at the end of that call.
	 */
	private List<Bitmap> mTemporaryBitmaps;

	/**
	 * The fields are assigned before the null check, so a null path still throws
	 * IllegalArgumentException.
	 */
	public Page(ImageInfo centerFilePath) {
		mPaint = new Paint();
		mShadow = new Shadow();
		mPosition = new PointF(0, 0);
		mContentMode = ContentMode.ASPECT_FIT;
		mTemporaryBitmaps = new ArrayList<Bitmap>();
		mCenterFilePath = centerFilePath;
		mLeftFilePath = null;
		mRightFilePath = null;
		if (centerFilePath == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Either side may be null, which draws as a one-sided spread, but passing both as null throws
	 * IllegalArgumentException.
	 */
	public Page(ImageInfo leftPagePath, ImageInfo rightPagePath) {
		mPaint = new Paint();
		mShadow = new Shadow();
		mPosition = new PointF(0, 0);
		mContentMode = ContentMode.ASPECT_FIT;
		mTemporaryBitmaps = new ArrayList<Bitmap>();
		mLeftFilePath = leftPagePath;
		mRightFilePath = rightPagePath;
		mCenterFilePath = null;
		if (leftPagePath == null && rightPagePath == null) {
			throw new IllegalArgumentException();
		}
	}

	private void draw(Canvas canvas, Bitmap bitmap, Matrix matrix) {
		canvas.drawBitmap(bitmap, matrix, mPaint);
	}

	/**
	 * With useOriginal false and both scales at most 0.5, the bitmap is drawn from a half-size
	 * copy with the matrix scale doubled, so the result lands in the same place and size.
	 */
	private void drawUsingSampledBitmapIfNeeded(Canvas canvas, Bitmap bitmap, Matrix matrix,
			boolean useOriginal) {
		if (useOriginal) {
			draw(canvas, bitmap, matrix);
		} else {
			float[] m = new float[9];
			matrix.getValues(m);
			// Only translation and scale are read back; the matrices built in drawToCanvas hold
			// nothing else.
			float transX = m[Matrix.MTRANS_X];
			float transY = m[Matrix.MTRANS_Y];
			float scaleX = m[Matrix.MSCALE_X];
			float scaleY = m[Matrix.MSCALE_Y];
			if (scaleX > 0.5f
					|| scaleY > 0.5f) {
				// 拡大率が1/2を超える場合は元の画像で描画する
				draw(canvas, bitmap, matrix);
			} else {
				// 拡大率が1/2以下の場合は1/2に縮小した画像を作り、拡大率を補正して描画する
				LogUtil.d(LOG_TAG, "1/2 scaled image. scale=%f", scaleX);
				// For a 1000x1600 bitmap at scale 0.3, the copy is 500x800 and is drawn at 0.6,
				// giving 300 pixels wide, the same as 1000 x 0.3.
				Bitmap drawableImage = Bitmap.createScaledBitmap(bitmap,
						(int) (bitmap.getWidth() * 0.5f),
						(int) (bitmap.getHeight() * 0.5f), true);
				Matrix flushMatrix = new Matrix();
				flushMatrix.postScale(scaleX / 0.5f, scaleY
						/ 0.5f);
				flushMatrix.postTranslate(transX, transY);
				draw(canvas, drawableImage, flushMatrix);
				// Canvas.drawBitmap has already run, and the copy is recycled at the end of
				// drawToCanvas.
				mTemporaryBitmaps.add(drawableImage);
			}
		}
	}

	/**
	 * For a spread, the taller raw bitmap sets the height. It throws when no bitmap exists, so
	 * callers check hasBitmap first, as calculateFitScale does.
	 */
	private float getBitmapHeightFitScale() {
		int height = 0;
		if (getCenterBitmap() != null) {
			height = getCenterBitmap().getHeight();
		} else if (getLeftBitmap() != null && getRightBitmap() != null) {
			height = Math.max(getLeftBitmap().getHeight(), getRightBitmap().getHeight());
		} else if (getLeftBitmap() != null) {
			height = getLeftBitmap().getHeight();
		} else if (getRightBitmap() != null) {
			height = getRightBitmap().getHeight();
		} else {
			throw new IllegalStateException();
		}
		return mPageHeight / height;
	}

	/**
	 * Widths here include mLeftScale and mRightScale. In ASPECT_FIT a spread takes twice the wider
	 * side, so with sides of 540 and 500 it is 1080, and a single side is doubled to keep an empty
	 * slot. Other modes add the two side widths.
	 */
	private float getBitmapWidth() {
		float ret = 0;

		if (getCenterBitmap() != null) {
			ret = getCenterBitmap().getWidth();
		}

		if (getLeftBitmap() != null) {
			ret = getLeftBitmapWidth();
			if (getRightBitmap() == null && mContentMode == ContentMode.ASPECT_FIT) {
				ret *= 2;
			}
		}

		if (getRightBitmap() != null) {
			ret += getRightBitmapWidth();
			if (getLeftBitmap() == null && mContentMode == ContentMode.ASPECT_FIT) {
				ret *= 2;
			}
		}

		if (getLeftBitmap() != null && getRightBitmap() != null
				&& mContentMode == ContentMode.ASPECT_FIT) {
			ret = Math.max(getLeftBitmapWidth(), getRightBitmapWidth()) * 2;
		}

		return ret;
	}

	/**
	 * Uses raw pixel widths, unlike getBitmapWidth. With a 1080-wide page and sides of 600 and
	 * 500, width is 1200 and the result is 0.9.
	 */
	private float getBitmapWidthFitScale() {
		int width = 0;
		if (getCenterBitmap() != null) {
			width = getCenterBitmap().getWidth();
		} else if (getLeftBitmap() != null && getRightBitmap() != null) {
			width = Math.max(getLeftBitmap().getWidth(), getRightBitmap().getWidth()) * 2;
		} else if (getLeftBitmap() != null) {
			width = getLeftBitmap().getWidth() * 2; // ダミー画像
		} else if (getRightBitmap() != null) {
			width = getRightBitmap().getWidth() * 2; // ダミー画像
		} else {
			throw new IllegalStateException();
		}
		return mPageWidth / width;
	}

	/**
	 * A move is subtracted from the position, so a negative moveX shifts the content right, and
	 * the result is clamped to the scroll bounds.
	 */
	private float getMoveXposition(float currentX, float moveX) {
		return getScaleXposition(currentX - moveX);
	}

	private float getMoveYposition(float currentY, float moveY) {
		return getScaleYposition(currentY - moveY);
	}
	
	/**
	 * The comparison is strict, so content exactly as tall as the page counts as fitting.
	 */
	public boolean isPageHeightLargerBitmapHeight(float scale) {
		return scale * getBitmapHeight() > mPageHeight;
	}
	
	public boolean isPageHeightLargerBitmapHeight() {
		return isPageHeightLargerBitmapHeight(getScale());
	}

	public boolean isPageWidthLargerBitmapWidth(float scale) {
		return scale * getBitmapWidth() > mPageWidth;
	}
	
	public boolean isPageWidthLargerBitmapWidth() {
		return isPageWidthLargerBitmapWidth(getScale());
	}

	//画面に最も自然に収まる拡大率を計算する
	public float calculateFitScale() {
		// With no loaded bitmap, 1.0 is returned and the getters that read the holder are not
		// touched.
		if (!hasBitmap()) {
			return DEFAULT_ZOOM_SCALE;
		}
		float ret;
		// For a 1080x1920 page and a 1000x2000 image, the width fit is 1.08 and the height fit is
		// 0.96. ASPECT_FIT takes 0.96 so the whole image shows, while ASPECT_FILL takes 1.08 and
		// crops.
		switch (mContentMode) {
		case ASPECT_FIT:
			ret = Math.min(getBitmapWidthFitScale(), getBitmapHeightFitScale());
			break;
		case ASPECT_FILL:
			ret = Math.max(getBitmapWidthFitScale(), getBitmapHeightFitScale());
			break;
		case WIDTH_FIT:
			ret = getBitmapWidthFitScale();
			break;
		case HEIGHT_FIT:
		case HEIGHT_SIDE_FIT:
			ret = getBitmapHeightFitScale();
			break;
		case NONE:
			ret = DEFAULT_ZOOM_SCALE;
			break;
		default:
			// Any other mode yields 0.
			ret = 0;
			break;
		}
		LogUtil.d(LOG_TAG, "ret=%f", ret);
		return ret;
	}

	public boolean canReplaceToQuality(QualityType toQualityType) {
		if (!hasBitmap()) {
			// With nothing loaded, any quality change is allowed.
			return true;
		}

		switch (toQualityType) {
		case HIGH:
			return mPageBitmapHolder.isNeedReplaceOriginal()
					&& !mPageBitmapHolder.isOriginalSize();
		case NEUTRAL:
			return mPageBitmapHolder.isNeedReplaceOriginal()
					&& mPageBitmapHolder.isOriginalSize();
		default:
			throw new IllegalArgumentException("unsupported quality " + toQualityType);
		}
	}

	// X方向にスクロールできるか
	public boolean canScrollToX(float currentX, float moveX) {
		// A negative moveX raises the position toward getCanScaleMaxX, so it is refused once the
		// position is already there. A zero or positive move is refused at the minimum.
		if (moveX < 0) {
			if (currentX >= getCanScaleMaxX()) {
				return false;
			}
		} else {
			if (currentX <= getCanScaleMinX()) {
				return false;
			}
		}
		return true;
	}

	public boolean canScrollToY(float currentY, float moveY) {
		if (moveY < 0) {
			if (currentY >= getCanScaleMaxY()) {
				return false;
			}
		} else {
			if (currentY <= getCanScaleMinY()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The holder is destroyed but still referenced, and temporary bitmaps are dropped from the
	 * list without being recycled here.
	 */
	public void clear() {
		if (mPageBitmapHolder != null) {
			mPageBitmapHolder.destroy();
		}
		mTemporaryBitmaps.clear();
	}

	public void drawToCanvas(Canvas canvas, float drawX, float drawY, boolean isZoom,
			boolean useOriginal, boolean needShadow) {
		if (!hasBitmap()) {
			LogUtil.w(LOG_TAG, "bitmap is null");
			return;
		}
		// Antialiasing and bitmap filtering are enabled only while zooming.
		mPaint.setAntiAlias(isZoom);
		mPaint.setFilterBitmap(isZoom);
		float scale = getScale();
		if (getCenterBitmap() != null) {
			LogUtil.d(
					LOG_TAG,
					"CenterMatrix x=%f, y=%f, mPosition.x=%f,  mPosition.y=%f",
					drawX + mPosition.x, drawY + mPosition.y, mPosition.x, mPosition.y);
			// The matrix fields are reused for every draw, so each is reset before the scale and
			// then the translation are applied.
			mCenterMatrix.reset();
			mCenterMatrix.postScale(scale, scale);
			mCenterMatrix.postTranslate(drawX + mPosition.x, drawY + mPosition.y);
			// The loader thread swaps in a new bitmap and recycles the old one under the holder's
			// lock, so the bitmap is taken and drawn under that lock.
			synchronized (mPageBitmapHolder) {
				drawUsingSampledBitmapIfNeeded(canvas, getCenterBitmap(), mCenterMatrix, useOriginal);
			}
			if (needShadow) {
				float ws = drawX + mPosition.x;
				float hs = drawY + mPosition.y;
				// The shadow start is rounded up and the end truncated, so the rectangle stays
				// within the drawn image.
				int we = (int) (ws + getCenterBitmap().getWidth() * scale);
				int he = (int) (hs + getCenterBitmap().getHeight() * scale);
				mShadow.shadowDraw(canvas, (int) Math.ceil(ws), (int) Math.ceil(hs), we, he);
			}
		} else {
			float leftMargin = 0;
			float topMargin = 0;

			if (getLeftBitmap() != null) {
				mLeftMatrix.reset();
				mLeftMatrix.postScale(scale * mLeftScale, scale * mLeftScale);
				// A shorter side is centred vertically. With a spread height of 1000, a left
				// height of 800 and a scale of 0.5, the margin is (1000 - 800) / 2 x 0.5 = 50.
				if ((mContentMode == ContentMode.ASPECT_FIT || mContentMode == ContentMode.HEIGHT_SIDE_FIT)
						&& getLeftBitmapHeight() < getBitmapHeight()) {
					float differenceY = (getBitmapHeight() - getLeftBitmapHeight()) / 2.0f;
					topMargin = (int) (differenceY * scale);
				}
				// In ASPECT_FIT the left page is pushed right so that it ends at the middle of the
				// spread.
				if (mContentMode == ContentMode.ASPECT_FIT
						&& getLeftBitmapWidth() < getBitmapWidth() / 2.0f) {
					float differenceX = (getBitmapWidth() / 2.0f - getLeftBitmapWidth());
					leftMargin = differenceX * scale;
				}

				LogUtil.d(
						LOG_TAG,
						"LeftMatrix drawX=%f, pos.x=%f, leftMargin=%f, drawY=%f, pos.y=%f, topMargin=%d",
						drawX, mPosition.x, leftMargin, drawY, mPosition.y, (int) topMargin);
				mLeftMatrix.postTranslate(drawX + mPosition.x + leftMargin, drawY + mPosition.y
						+ topMargin);
				synchronized (mPageBitmapHolder) {
					drawUsingSampledBitmapIfNeeded(canvas, getLeftBitmap(), mLeftMatrix, useOriginal);
				}
				// After this line, leftMargin is where the right page starts.
				leftMargin += getLeftBitmapWidth() * scale;
			} else if (getRightBitmap() != null && mContentMode == ContentMode.ASPECT_FIT) {
				// 左ページがなくて右ページがある場合に空ページを挟む
				leftMargin += getRightBitmapWidth() * scale;
			}

			// Cleared so that the left page's vertical offset does not carry over to the right
			// page.
			topMargin = 0;
			if (getRightBitmap() != null) {
				mRightMatrix.reset();
				mRightMatrix.postScale(scale * mRightScale, scale * mRightScale);
				if ((mContentMode == ContentMode.ASPECT_FIT || mContentMode == ContentMode.HEIGHT_SIDE_FIT)
						&& getRightBitmapHeight() < getBitmapHeight()) {
					float differenceY = (getBitmapHeight() - getRightBitmapHeight()) / 2.0f;
					topMargin = (int) (differenceY * scale);
				}
				LogUtil.d(
						LOG_TAG,
						"RightMatrix drawX=%f, pos.x=%f, leftMargin=%f, drawY=%f, pos.y=%f, topMargin=%d",
						drawX, mPosition.x, leftMargin, drawY, mPosition.y, (int) topMargin);
				mRightMatrix.postTranslate(drawX + mPosition.x + leftMargin, drawY + mPosition.y
						+ topMargin);
				synchronized (mPageBitmapHolder) {
					drawUsingSampledBitmapIfNeeded(canvas, getRightBitmap(), mRightMatrix, useOriginal);
				}
			}

			if (needShadow) {
				// The shadow starts at the spread's left edge, or after the empty slot when only a
				// right page exists in ASPECT_FIT.
				leftMargin = 0;
				if (getLeftBitmap() == null && getRightBitmap() != null
						&& mContentMode == ContentMode.ASPECT_FIT) {
					// 左ページがなくて右ページがある場合に空ページを挟む
					leftMargin += getRightBitmapWidth() * scale;
				}
				float ws = drawX + mPosition.x + leftMargin;
				float hs = drawY + mPosition.y;
				float bw;
				if (getLeftBitmap() != null && getRightBitmap() != null) {
					bw = getBitmapWidth();
				} else if (getLeftBitmap() != null) {
					bw = getLeftBitmapWidth();
				} else if (getRightBitmap() != null) {
					bw = getRightBitmapWidth();
				} else {
					bw = 0;
				}
				float we = ws + bw * scale;
				float he = hs + getBitmapHeight() * scale;

				LogUtil.v(LOG_TAG,
						"mScale=%f, mLeftScale=%f, mRightScale=%f, ws=%f, hs=%f, we=%f, he=%f",
						scale, mLeftScale, mRightScale, ws, hs, we, he);

				if (getLeftBitmap() != null || getRightBitmap() != null) {
					mShadow.shadowDraw(canvas, (int) Math.ceil(ws), (int) Math.ceil(hs),
							(int) we, (int) he);
				}
			}

		}
		// Every half-size copy made during this draw is recycled here, so none outlives the call.
		synchronized (this) {
			for (Bitmap bm : mTemporaryBitmaps) {
				bm.recycle();
			}
			mTemporaryBitmaps.clear();
		}
	}

	// 見開きなどを含めた、canvas上のPage全体のHeight
	public float getBitmapHeight() {
		float ret = 0;
		// Recycled bitmaps are ignored, and the result is 0 when nothing usable remains.
		if (getCenterBitmap() != null && !getCenterBitmap().isRecycled()) {
			ret = getCenterBitmap().getHeight();
		}
		if (getLeftBitmap() != null && !getLeftBitmap().isRecycled()) {
			ret = getLeftBitmapHeight();
			if (getRightBitmap() != null && !getRightBitmap().isRecycled()) {
				ret = Math.max(getLeftBitmapHeight(), getRightBitmapHeight());
			}
		}
		// The right height is used alone only when neither the centre nor the left bitmap gave a
		// height.
		if (getRightBitmap() != null && !getRightBitmap().isRecycled() && ret == 0) {
			ret = getRightBitmapHeight();
		}
		return ret;
	}

	@Deprecated
	public QualityType getBitmapQuality() {
		// Always returns null.
		return null;
	}

	// 見開きの片側の画像について、画面の幅の半分または高さにfitさせる拡大率を計算する。
	public float getBitmapScale(Bitmap bm) {
		float leftAdjustValue = mPageWidth / 2;
		float rightAdjustValue = mPageWidth / 2;
		float topAdjustValue = mPageHeight;
		float bottomAdjustValue = mPageHeight;
		float ret;
		// The image's aspect ratio is compared with a half-page box. For a 1080x1920 page and a
		// 600x800 image, 600/540 exceeds 800/1920, so outside the height modes the image fits the
		// 540 width: 540/(600 x 0.9) = 1.0 with mFitScale 0.9. The division by mFitScale makes
		// scale times side scale reach that fit at zoom 1.
		if (bm.getWidth() / leftAdjustValue > bm.getHeight() / topAdjustValue) {
			switch (mContentMode) {
			case HEIGHT_FIT:
			case HEIGHT_SIDE_FIT:
				leftAdjustValue = bm.getHeight() * mFitScale;
				ret = topAdjustValue / leftAdjustValue;
				break;
			default:
				ret = rightAdjustValue / (bm.getWidth() * mFitScale);
				break;
			}
		} else {
			ret = bottomAdjustValue / (bm.getHeight() * mFitScale);
		}
		LogUtil.d(LOG_TAG, "ret=%f", ret);
		return ret;
	}

	public float getCanScaleMaxX() {
		// When the content is wider than the page, x may range from page width minus content width
		// up to 0; with a 1080 page and 1500 of content, that is -420 to 0. When it is narrower,
		// min and max are both the centred offset, so it cannot scroll.
		float ret = isPageWidthLargerBitmapWidth() ? 0 : (mPageWidth - getBitmapWidth() * getScale()) / 2;
		return ret;
	}

	public float getCanScaleMaxY() {
		float ret = isPageHeightLargerBitmapHeight() ? 0 : (mPageHeight - getBitmapHeight()
				* getScale()) / 2;
		return ret;
	}

	public float getCanScaleMinX() {
		float ret = isPageWidthLargerBitmapWidth() ? mPageWidth - getBitmapWidth() * getScale()
				: (mPageWidth - getBitmapWidth() * getScale()) / 2;
		return ret;
	}

	public float getCanScaleMinY() {
		float ret = isPageHeightLargerBitmapHeight() ? mPageHeight - getBitmapHeight()
				* getScale() : (mPageHeight - getBitmapHeight() * getScale()) / 2;
		return ret;
	}

	public Bitmap getCenterBitmap() {
		// There is no null check, so setPageSize must run before this or any getter built on it.
		return mPageBitmapHolder.getCenterBitmap();
	}

	public ImageInfo getCenterFilePath() {
		return mCenterFilePath;
	}

	public PointF getDefaultPosition() {
		PointF ret = new PointF(0, 0);
		if (!hasBitmap()) {
			return ret;
		}
		float scale = getScale();
		// LEFT gives 0, CENTER gives half the spare width, and any other alignment gives all of
		// it, which puts the right edge at the page edge.
		if (mHorizontalAlign != HorizontalAlign.LEFT) {
			ret.x = mPageWidth - getBitmapWidth() * scale;
			if (mHorizontalAlign == HorizontalAlign.CENTER) {
				ret.x /= 2;
			}
		}
		// Top alignment applies only to content taller than the page; content that fits is always
		// centred vertically.
		if (mVerticalAlign != VerticalAlign.TOP || !isPageHeightLargerBitmapHeight(scale)) {
			ret.y = mPageHeight - getBitmapHeight() * scale;

			if (mVerticalAlign == VerticalAlign.MIDDLE || !isPageHeightLargerBitmapHeight(scale)) {
				ret.y /= 2;
			}
		}

		LogUtil.d(LOG_TAG,
				"ret=%s, pw=%f, ph=%f, bw=%f, bh=%f, scale=%f", ret, mPageWidth, mPageHeight, getBitmapWidth(), getBitmapHeight(), scale);
		return ret;
	}

	public float getFitScale() {
		return mFitScale;
	}

	public Bitmap getLeftBitmap() {
		return mPageBitmapHolder.getLeftBitmap();
	}

	public float getLeftBitmapHeight() {
		return getLeftBitmap().getHeight() * mLeftScale;
	}

	public float getLeftBitmapWidth() {
		return getLeftBitmap().getWidth() * mLeftScale;
	}

	public ImageInfo getLeftFilePath() {
		return mLeftFilePath;
	}

	public float getLeftScale() {
		return mLeftScale;
	}

	public PageBitmapHolder getPageBitmapHolder() {
		return mPageBitmapHolder;
	}

	public float getPageHeight() {
		return mPageHeight;
	}

	public float getPageWidth() {
		return mPageWidth;
	}

	public PointF getPosition() {
		LogUtil.d(LOG_TAG, "x=%f, y=%f", mPosition.x, mPosition.y);
		LogUtil.markCallStack(LOG_TAG, 2);
		// Returns the live PointF, so changes made by a caller move the page.
		return mPosition;
	}

	public Bitmap getRightBitmap() {
		return mPageBitmapHolder.getRightBitmap();
	}

	public float getRightBitmapHeight() {
		return getRightBitmap().getHeight() * mRightScale;
	}

	public float getRightBitmapWidth() {
		return getRightBitmap().getWidth() * mRightScale;
	}

	public ImageInfo getRightFilePath() {
		return mRightFilePath;
	}

	public float getRightScale() {
		return mRightScale;
	}

	public float getScale() {
		// mFitScale is 0 after reset until onChangeBitmap runs again, so the drawn scale is 0 as
		// well.
		return mFitScale * mZoomScale;
	}

	public float getScaleXposition(float rawXPosition) {
		float ret = Math.max(rawXPosition, getCanScaleMinX());
		ret = Math.min(ret, getCanScaleMaxX());
		return ret;
	}

	public float getScaleYposition(float rawYPosition) {
		float ret = Math.max(rawYPosition, getCanScaleMinY());
		ret = Math.min(ret, getCanScaleMaxY());
		return ret;
	}

	public float getZoomScale() {
		return mZoomScale;
	}

	public ContentMode getmContentMode() {
		return mContentMode;
	}

	public boolean hasBitmap() {
		// False both before setPageSize and after reset, when there is no holder.
		if (mPageBitmapHolder == null) {
			return false;
		}
		return mPageBitmapHolder.isBitmapLoaded();
	}

	public void initPosition() {
		// Content that fits on an axis is forced to CENTER or MIDDLE before the default position
		// is computed.
		setDefaultAlign();
		setPosition(getDefaultPosition());
	}

	public boolean isSpread() {
		return mCenterFilePath == null;
	}

	public boolean isZoomed() {
		return mZoomScale > 1.0f;
	}

	public void onChangeBitmap() {
		LogUtil.d(LOG_TAG, "%s, %s, %s", getCenterBitmap(), getLeftBitmap(), getRightBitmap());
		// mFitScale has to be set first, because getBitmapScale divides by it.
		mFitScale = calculateFitScale();
		if (getLeftBitmap() != null && getRightBitmap() != null
				&& mContentMode == ContentMode.HEIGHT_SIDE_FIT) {
			// 元サイズの高さが大きい方の画像に合わせて、左右の拡大率を揃える
			if (mPageBitmapHolder.getmLeftBitmapOriginalSize().height > mPageBitmapHolder
					.getmRightBitmapOriginalSize().height) {
				mLeftScale = getBitmapScale(getLeftBitmap());
			} else {
				mLeftScale = getBitmapScale(getRightBitmap());
			}
			mRightScale = mLeftScale;
		} else {
			if (getLeftBitmap() != null) {
				mLeftScale = getBitmapScale(getLeftBitmap());
			}

			if (getRightBitmap() != null) {
				mRightScale = getBitmapScale(getRightBitmap());
			}
		}
	}

	public void reset() {
		// Until setPageSize runs again there is no holder, so only methods guarded by hasBitmap
		// can be called.
		clear();
		mLeftMatrix = new Matrix();
		mRightMatrix = new Matrix();
		mCenterMatrix = new Matrix();
		mZoomScale = DEFAULT_ZOOM_SCALE;
		mFitScale = 0;
		mLeftScale = 0;
		mRightScale = 0;
		mPageWidth = 0;
		mPageHeight = 0;
		mPosition = new PointF();
		mPageBitmapHolder = null;
	}

	public void scrollTo(float moveX, float moveY) {
		if (!hasBitmap()) {
			return;
		}
		setPosition(getMoveXposition(getPosition().x, moveX), getMoveYposition(getPosition().y, moveY));
	}

	/**
	 * Only stores the values. The scales keep their old values until onChangeBitmap runs, and the
	 * holder keeps the mode it was created with until setPageSize.
	 */
	public void setContentType(ContentMode contentMode, VerticalAlign verticalAlign) {
		mContentMode = contentMode;
		mVerticalAlign = verticalAlign;
	}

	public void setDefaultAlign() {
		if (!isPageWidthLargerBitmapWidth()) {
			setmHorizontalAlign(HorizontalAlign.CENTER);
		}

		if (!isPageHeightLargerBitmapHeight()) {
			setmVerticalAlign(VerticalAlign.MIDDLE);
		}
	}

	public void setPageSize(int pageWidth, int pageHeight) {
		if (mPageBitmapHolder != null) {
			LogUtil.w(LOG_TAG, "Duplicate w=%d h=%d, old w=%f, h=%f", pageWidth, pageHeight, mPageWidth, mPageHeight);
			// A repeat call destroys the old holder, and the new one takes the spread flag and the
			// current mContentMode.
			mPageBitmapHolder.destroy();
			mPageBitmapHolder = null;
		}
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
		if (mPageBitmapHolder == null) {
			mPageBitmapHolder = new PageBitmapHolder(pageWidth, pageHeight, isSpread(),
					mContentMode);
		}
	}

	public void setPosition(float x, float y) {
		mPosition.x = x;
		mPosition.y = y;
		LogUtil.d(LOG_TAG, "newX=%f, newY=%f", x, y);
	}

	public void setPosition(PointF position) {
		// Stores the caller's object itself, not a copy.
		mPosition = position;
		LogUtil.d(LOG_TAG, "x=%f, y=%f", mPosition.x, mPosition.y);
		LogUtil.markCallStack(LOG_TAG, 2);
	}

	public void setZoomScale(float scale) {
		mZoomScale = scale;
	}

	public void setmHorizontalAlign(HorizontalAlign horizontalAlign) {
		this.mHorizontalAlign = horizontalAlign;
	}

	public void setmVerticalAlign(VerticalAlign verticalAlign) {
		this.mVerticalAlign = verticalAlign;
	}

	// Bookにバインドすべきか否か
	public boolean shouldBoundPaging(boolean isAutoScroll) {
		// Evaluates as (not auto-scrolling and WIDTH_FIT) or zoomed, so zooming alone is enough.
		return !isAutoScroll && mContentMode == ContentMode.WIDTH_FIT || isZoomed();
	}

	// ページをズームした場合に品質を変更するか
	// 小サイズ->元サイズ
	public boolean shouldReplaceQualityOnZoom() {
		// Needs the holder, so setPageSize must have run.
		return mPageBitmapHolder.isNeedReplaceOriginal();
	}

	// contentsをタイトにswipeすべきか否か
	public boolean shouldTightenPaging(boolean isAutoScroll) {
		return !isAutoScroll && mContentMode == ContentMode.WIDTH_FIT && !isZoomed();
	}
}
