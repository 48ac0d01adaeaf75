/*
 * Shows one image inside a fixed-size box that the user drags or flings along a single axis:
 * horizontal by default, or vertical when direction is vertical. init runs from the base
 * constructor; it reads the attributes, loads and scales the bitmap, and applies any starting
 * offset through move. Drags call move directly, while flings go through startVelocity, which
 * posts a slowing series of moves back to the UI thread. move keeps mCurX/mCurY either wrapped
 * within one image length (repeat) or clamped between the image and box edges. draw paints the
 * image, adds a second copy when repeating, and shifts the child elements by the same offset.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.util.BitmapUtil;
import jp.co.welvimex.android.epubviewer.libs.util.FileUtil;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.w3c.dom.Node;

/**
 * プラノラマ画像の Element
 *
 */
class PanoramaContentElement extends RichElement {
	private static final String LOG_TAG = PanoramaContentElement.class.getSimpleName();

	/** 画像 */
	private Bitmap mImage;

	/** 現在の表示位置(画像のサイズの左上にあたる X 座標 */
	private float mCurX;

	/** 現在の表示位置(画像のサイズの左上にあたる Y 座標 */
	private float mCurY;

	/** ジェスチャー処理のためのハンドラ */
	private GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					// no-op
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// no-op
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					// A disabled axis is zeroed so the drag moves the image only along the allowed
					// direction.
					if (mIsAllowHorizontalScroll == false) {
						distanceX = 0f;
					}
					if (mIsAllowVerticalScroll == false) {
						distanceY = 0f;
					}
					// distanceX/Y are how far the finger moved since the last event, positive when
					// it moved left or up; move subtracts them, so the image follows the finger.
					move(distanceX, distanceY);
					return true;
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
					if (mIsAllowHorizontalScroll == false) {
						velocityX = 0f;
					}
					if (mIsAllowVerticalScroll == false) {
						velocityY = 0f;
					}
					// The velocity is negated to match the sign of move's arguments and divided by
					// 100 to give a per-step offset in pixels; for example a fling of 1500 px/s to
					// the right gives -15, so the first step adds 15 to mCurX.
					startVelocity((int)(velocityX * -1 / 100f), (int)(velocityY * -1 / 100f));
					return true;
				}

			});

	/** リピートするかのフラグ */
	private boolean mIsRepeat;

	/** 水平移動を許可するか */
	private boolean mIsAllowHorizontalScroll;

	/** 垂直移動を許可するか */
	private boolean mIsAllowVerticalScroll;

	/**
	 * コンストラクタ
	 *
	 * @param context Activity
	 * @param obj ネイティブオブジェクト
	 * @param node ノード
	 * @throws FileNotFoundException 
	 */
	public PanoramaContentElement(Context context, INativeObject obj, Node node) throws FileNotFoundException {
		super(context,obj,node);
	}

	/**
	 * 画像の移動処理
	 * @param x 移動量X
	 * @param y 移動量Y
	 */
	private void move(float x, float y) {
		// Offsets are subtracted, so a positive x shifts the image left and reveals more of its
		// right side.
		mCurX -= x;
		mCurY -= y;
		// With repeat the offset is wrapped into the range from minus one image length up to 0;
		// for an image 1000 wide, mCurX 50 becomes -950 and -1030 becomes -30, which lets draw
		// cover the box with two copies.
		if (this.mIsRepeat) {
			// リピートの場合
			if (this.mIsAllowHorizontalScroll) {
				// 水平方向の移動がある場合
				while (mCurX > 0) {
					// 右端を超えた場合
					mCurX -= mImage.getWidth();
				}
				while (mCurX < mImage.getWidth() * -1) {
					// 左端を超えた場合
					mCurX += mImage.getWidth();
				}
			}
			if (this.mIsAllowVerticalScroll) {
				// 垂直方向の移動がある場合
				while (mCurY > 0) {
					// 下端を超えた場合
					mCurY -= mImage.getHeight();
				}
				while (mCurY < mImage.getHeight() * -1) {
					// 上端を超えた場合
					mCurY += mImage.getHeight();
				}				
			}
		} else {
			// Without repeat the offset is clamped: for a box 300 wide and an image 1000 wide,
			// mCurX stays between -700 and 0. If the image is narrower than the box, the second
			// check wins and pins the image to the box's right edge (200 wide gives 100).
			if (this.mIsAllowHorizontalScroll) {
				// 水平方向の移動がある場合
				if (mCurX > 0) {
					// 右端を超えた場合
					mCurX = 0;
				}
				if (mCurX + mImage.getWidth() < this.mWidth) {
					// 右端を超えた場合
					mCurX = this.mWidth - mImage.getWidth();
				}
			}
			if (this.mIsAllowVerticalScroll) {
				// 垂直方向の移動がある場合
				if (mCurY > 0) {
					// 下端を超えた場合
					mCurY = 0;
				}
				if (mCurY + mImage.getHeight() < this.mHeight) {
					// 上端を超えた場合
					mCurY = this.mHeight - mImage.getHeight();
				}
			}
		}

		LogUtil.v(LOG_TAG, "move() dx=" + x + ", dy=" + y + ", curX=" + mCurX + ", curY=" + mCurY);

		// Requests a redraw so draw places the image and children at the new offset.
		invalidate();
	}

	/**
	 * 初速度付きでの画像移動スレッドを開始する
	 * @param x 初速度X
	 * @param y 初速度Y
	 */
	private void startVelocity(final int x, final int y) {
		// The Handler is bound to the calling thread's looper, the UI thread when called from
		// onFling, so every posted move runs there while the worker thread only does the timing.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {
			/** 現在の速度 */
			private int sx = x;
			private int sy = y;
			@Override
			public void run() {
				// Runs every 30 ms, easing each allowed component toward zero by 2: starting at
				// -15 the speed goes -13, -11, ... and the loop ends at -1. A disabled axis
				// arrives as 0 from onFling and never changes.
				while (Math.abs(sx) > 2 || Math.abs(sy) > 2) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							move(sx, sy);
						}
					});
					// 減速処理
					if (mIsAllowHorizontalScroll) {
						sx += sx > 0? -2 : 2;
					}
					if (mIsAllowVerticalScroll) {
						sy += sy > 0? -2 : 2;
					}

					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		t.start();
	}

	/**
	 * 描画処理
	 */
	@Override
	public void draw(Canvas canvas) {
		// Layout bounds are reapplied from mPosX/mPosY/mWidth/mHeight before painting, as the base
		// draw does.
		layout(mPosX,mPosY,mPosX+mWidth,mPosY+mHeight);

		canvas.drawBitmap(mImage,mCurX,mCurY,null);
		// With repeat the offset is at most one image length behind, so one more copy, one image
		// length to the right or below, fills the gap the first leaves.
		if (this.mIsRepeat && this.mIsAllowHorizontalScroll) {
			// リピートが指定されている場合
			// 水平方向の移動が許可されている場合
			canvas.drawBitmap(mImage,mCurX + mImage.getWidth(), mCurY, null);
		}
		if (this.mIsRepeat && this.mIsAllowVerticalScroll) {
			// リピートが指定されている場合
			// 垂直方向の移動が許可されている場合
			canvas.drawBitmap(mImage,mCurX, mCurY + mImage.getHeight(), null);
		}

		// Children keep their attribute positions relative to the image and move with it; a child
		// that ends up wholly left of or above the box is shifted forward one image length, onto
		// the repeated copy.
		for (RichElement child : this.mChildren) {
			int x = child.mOriginalPosX + (int)this.mCurX;
			int y = child.mOriginalPosY + (int)this.mCurY;
			if (child.getWidth() + x < 0) {
				x += this.mImage.getWidth();
			}
			if (child.getHeight() + y < 0) {
				y += this.mImage.getHeight();
			}
			child.setPosition(x, y);
		}

		// RichElement.draw reapplies the bounds and lets the FrameLayout draw the children at
		// their updated positions.
		super.draw(canvas);
	}

	/**
	 * 初期化処理
	 */
	@Override
	protected void init(Node node) throws FileNotFoundException {
		// ContentURL の取得
		RichActionContent ac = RichActionContent.parse(Parser.attrs2hash(node).get("content"));
		// Only the single filename of the parsed content attribute is used here.
		String url = ac.getFilename();
		LogUtil.v(LOG_TAG,"IMAGE = " + url);

		// リピートの有無
		String str = Parser.attrs2hash(node).get("repeat");
		// Repeat is on unless the attribute is exactly false or no.
		mIsRepeat = true;
		if (str != null && (str.equals("false") || str.equals("no"))) {
			mIsRepeat = false;
		}
		// スクロール方向
		this.mIsAllowHorizontalScroll = true;
		// Only one axis is enabled: vertical when direction is vertical, horizontal for any other
		// value or none. These fields have no field initializers, so values set here while the
		// superclass constructor runs are kept after it returns.
		str = Parser.attrs2hash(node).get("direction");
		if (str != null && str.equals("vertical")) {
			this.mIsAllowHorizontalScroll = false;
			this.mIsAllowVerticalScroll = true;
		}
		LogUtil.d(LOG_TAG, "Vertical=" + this.mIsAllowVerticalScroll + ", Horizontal=" + this.mIsAllowHorizontalScroll);

		// 画像のロード
		final InputStream is = mEpub.getResourceProvider().getInputStream(FileUtil.getAbsoluteUrl(mBaseUrl, url));
		// The decoded bitmap is scaled with mWindowSize.calcSize on each side, and the unscaled
		// copy is recycled straight away.
		Bitmap tempImage = BitmapFactory.decodeStream(is);
		this.mImage = BitmapUtil.createFitScaledBitmap(tempImage,
				mWindowSize.calcSize(tempImage.getWidth()),
				mWindowSize.calcSize(tempImage.getHeight()));
		tempImage.recycle();

		// 初期位置号の設定
		String initX = Parser.attrs2hash(node).get("initial-x");
		String initY = Parser.attrs2hash(node).get("initial-y");
		String defaultRate = Parser.attrs2hash(node).get("default");
		// Start offsets go through move, so they are wrapped or clamped like drags; initial-x 200
		// shifts the image 200 px left before that step.
		if (initX != null) {
			move(Float.parseFloat(initX), 0);
		}
		if (initY != null) {
			move(0, Float.parseFloat(initY));
		}
		// default adds a further offset along whichever axis is enabled.
		if (defaultRate != null) {
			final float rate = Float.parseFloat(defaultRate);
			if (this.mIsAllowHorizontalScroll) {
				move(rate, 0);
			} else {
				move(0, rate);
			}
		}
	}

	/**
	 * タッチイベントの処理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Any exception thrown while handling the gesture is logged, and the event is reported
			// as unhandled.
			return this.mGestureDetector.onTouchEvent(event);
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
			return false;
		}
	}

}
