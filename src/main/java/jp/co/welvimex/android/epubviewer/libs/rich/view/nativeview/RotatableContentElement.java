/*
 * Shows one frame of an image sequence listed in the content attribute and steps through the
 * frames as the user drags along the element. Drags run horizontally by default, or vertically
 * when direction is vertical. The gesture listener turns drag distance into frame changes, and
 * incrementImage and decrementImage wrap the index around the list. updateBitmap loads only the
 * current frame and releases the previous one. draw loads the frame on first use and stretches it
 * to fill the element's box.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.util.FileUtil;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.w3c.dom.Node;

/**
 * 回転画像の Element
 *
 */
class RotatableContentElement extends RichElement {
	private static final String LOG_TAG = RotatableContentElement.class
			.getSimpleName();

	/** 現在の画像 */
	private Bitmap mCurImage;

	/** 現在の画像番号 */
	private int mCurIndex;

	/** 垂直方向の移動かどうか */
	private boolean mIsVertical;

	/** 移動開始位置 */
	private float mTouchStart;

	/** RichActionContent */
	private RichActionContent mContent;

	/** ジェスチャー処理のためのハンドラ */
	private GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					// The drag origin is reset on each down and again after each frame change, so
					// distance is measured from the last step.
					mTouchStart = mIsVertical ? e.getY() : e.getX();
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// no-op
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					// Positive delta means the finger moved left or up; negative means right or
					// down.
					double delta = mIsVertical ? mTouchStart - e2.getY()
							: mTouchStart - e2.getX();
					// 画面の長さを許可された画像数で割った長さ以上の移動した場合に画像を変更する
					double detect = (double) (mIsVertical ? mHeight : mWidth)
							/ (double) mContent.getFilenames().length;
					// One frame step per box length divided by frame count. For a box 600 wide
					// with 6 frames the step is 100, so dragging 220 px right advances two frames.
					// The leftover 20 px is dropped, because mTouchStart now sits at the current
					// point.
					if (delta < 0) {
						while (delta < -detect) {
							// Image Increment
							mTouchStart = mIsVertical ? e2.getY() : e2.getX();
							incrementImage();
							delta += detect;
						}
					} else {
						while (delta > detect) {
							// Image Decrement
							mTouchStart = mIsVertical ? e2.getY() : e2.getX();
							decrementImage();
							delta -= detect;
						}
					}
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {
					// no-op
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

			});

	/**
	 * コンストラクタ
	 *
	 * @param context Activity
	 * @param obj ネイティブオブジェクト
	 * @param node ノード
	 * @throws FileNotFoundException 
	 */
	public RotatableContentElement(Context context, INativeObject obj, Node node)
			throws FileNotFoundException {
		super(context,obj,node);
	}

	/**
	 * 初期化処理
	 *
	 * @param node ノード
	 */
	protected void init(Node node) {
		// ContentURL の取得
		RichActionContent ac = RichActionContent.parse(Parser.attrs2hash(node)
				.get("content"));
		// mContent and mIsVertical have no field initializers, so values set here while the
		// superclass constructor runs are kept.
		this.mContent = ac;

		// スクロール方向
		String str = Parser.attrs2hash(node).get("direction");
		if (str != null && str.equals("vertical")) {
			mIsVertical = true;
		}
	}

	/**
	 * 次の画像に移動する
	 */
	private void incrementImage() {
		mCurIndex++;
		// The index wraps from the last frame back to 0; decrementImage wraps the other way.
		if (mCurIndex > mContent.getFilenames().length - 1) {
			mCurIndex = 0;
		}
		updateBitmap(mCurIndex);
		invalidate();
	}

	/**
	 * 前の画像に移動する
	 */
	private void decrementImage() {
		mCurIndex--;
		if (mCurIndex < 0) {
			mCurIndex = mContent.getFilenames().length - 1;
		}
		updateBitmap(mCurIndex);
		invalidate();
	}

	/**
	 * 画像の更新処理
	 */
	private void updateBitmap(int index) {
		try {
			// The previous bitmap is recycled before loading, so only one frame is held at a time.
			// On any failure the error is logged and mCurImage stays null.
			if (mCurImage != null) {
				mCurImage.recycle();
				mCurImage = null;
			}
			final InputStream is = mEpub.getResourceProvider().getInputStream(
					FileUtil.getAbsoluteUrl(mBaseUrl,
							mContent.getFilenames()[index]));
			try {
				mCurImage = BitmapFactory.decodeStream(is);
			} finally {
				// The stream is closed even when decoding fails.
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
	}

	/**
	 * 描画処理
	 */
	@Override
	public void draw(Canvas canvas) {
		layout(mPosX, mPosY, mPosX + mWidth, mPosY + mHeight);

		// The first frame is loaded here on first draw. If loading fails it is retried on the next
		// draw, and nothing, not even the children, is drawn meanwhile.
		if (mCurImage == null) {
			updateBitmap(mCurIndex);
		}
		if (mCurImage == null) {
			LogUtil.w(LOG_TAG, "Image is null");
			return;
		}
		// The whole bitmap is stretched to the box, ignoring its aspect ratio.
		final Rect src = new Rect(0, 0, mCurImage.getWidth(),
				mCurImage.getHeight());
		final Rect dst = new Rect(0, 0, mWidth, mHeight);
		canvas.drawBitmap(mCurImage, src, dst, null);
		super.draw(canvas);
	}

	/**
	 * タッチイベントの処理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Exceptions during gesture handling are logged, and the event is reported as unhandled.
		try {
			return this.mGestureDetector.onTouchEvent(event);
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
			return false;
		}
	}

}
