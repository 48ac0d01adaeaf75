/*
 * Shows a bitmap through an image matrix that the user can drag, pinch-zoom and fling, and hands
 * control back to the host UI when done. onTouch first passes each event to a gesture detector: a
 * double tap ends the view, and a mostly horizontal fling requests the next page when isPageChange
 * finds the image already at its edge. Otherwise single-finger moves go to move() and two-finger
 * moves go to magnify(). Both keep the mMatrix translation and mCurrentRatio in step, because
 * getMovedAndScaledBitmapRectF rebuilds the image bounds from those two. After a drag, a handler
 * loop replays the last finger delta with decay, and backup/restore carry matrix, ratio, bitmap
 * and sizes across a rotation.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.display.ColorFilterUtil;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

/******************************************************************************
 * ScalableViewクラス
 * 拡大縮小の機能を実現するViewクラス
 *****************************************************************************/
public class ScalableView extends ImageView implements View.OnTouchListener {
	private static final String TAG = "ScalableView";

	/** 画像表示モード */
	public static final int MODE_IMAGE = 0;
	/** テキスト表示モード */
	public static final int MODE_TEXT = 1;

	/** 1本指でタッチ */
	protected static final int TATCH_DRAG = 1;
	/** ２本指でタッチ */
	protected static final int TATCH_ZOOM = 2;
	/** タッチされていない */
	protected static final int TATCH_NONE = 0;

	/**
	 * The second finger must land more than this many pixels from the first for
	 * ACTION_POINTER_DOWN to enter zoom mode; closer pairs are ignored.
	 */
	protected static final float MINIMUN_PINCH_SPACE = 10f;
	/** 倍率の最低サイズ */
	private static final float MINIMUM_MAGNIFICATION = 1F;
	/** 倍率の最高サイズ */
	private static final float MAXIMUM_MAGNIFICATION = 10F;
	/** 拡大率 */
	private static final float BASIC_MAGNIFICATION = 2F;

	/** ピンチ時に指の間隔の変化を反映させる割合 */
	private static final float MAGNIFY_RATIO = 0.5F;
	/** 慣性処理の間隔(ms) */
	private static final int INTERTIAL_INTERVAL = 20;
	/** 慣性処理の減速率 */
	private static final float SLOWDOWN_RATIO = 0.8F;

	// 保存データを格納するKEY
	private static final String SAVE_SCALABLE_KEY = "ScalableViewSaveKey";

	/** 右から左(ページ進行方向) */
	private static final int RIGHT_TO_LEFT = 0;
	/** 左から右(ページ進行方向) */
	private static final int LEFT_TO_RIGHT = 1;

	// Matrix
	protected Matrix mMatrix = new Matrix();
	/**
	 * Finger spacing at the last accepted zoom step; magnify divides by it, and spacing() returns
	 * it when fewer than two pointers are down.
	 */
	protected float mOldDist = 0F;
	/**
	 * Pivot for pinch scaling, captured at ACTION_POINTER_DOWN and not updated while the fingers
	 * move.
	 */
	protected PointF mMidPoint = new PointF();
	/**
	 * Scale the matrix is taken to hold; image bounds are computed from it rather than read from
	 * the matrix, so it must follow every postScale.
	 */
	protected float mCurrentRatio = 1F;

	/** タッチ開始時の画像の四角形 */
	protected RectF mDownBitmapRect = null;

	/**
	 * Owned bitmap: deleteBitmap recycles it, and onDraw skips drawing while it is null or
	 * recycled.
	 */
	private Bitmap mBitmap = null;
	// 慣性処理
	private Handler mInertialHandler = new Handler();
	/**
	 * Reposts itself every INTERTIAL_INTERVAL ms while mIsInertial is true; clearing the flag ends
	 * the loop at its next run.
	 */
	private Runnable mInertialRunnable;
	private boolean mIsInertial = true;

	/**
	 * Last finger position, used for drag deltas and advanced by each inertia step.
	 */
	protected PointF mPreviousTouchPos = new PointF();
	/**
	 * Last per-event drag delta in pixels, reused as per-tick velocity by the inertia loop; an
	 * axis on which the image fits keeps 0.
	 */
	protected PointF mSpeed = new PointF();

	/** タッチモード状態 */
	protected int mTatchMode = TATCH_NONE;

	/** Viewの幅 */
	protected int mWidth = 0;
	/** Viewの高さ */
	protected int mHeight = 0;

	/** Bitmapの幅 */
	protected int mBitmapWidth = 0;
	/** Bitmapの高さ */
	protected int mBitmapHeight = 0;

	/** 縦書きか横書きかを判断する */
	private boolean mIsVerticalReading = true;

	/**
	 * Filtered colour kept so restoreView and backup reapply the same value.
	 */
	private int mBackgroundColor = Color.TRANSPARENT;

	/** 回転 */
	private boolean mIsRotate = false;

	protected GestureDetector mGestureDetector;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public ScalableView(Context context) {
		super(context);
		this.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						finishView();
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Flings more vertical than horizontal are not page turns and fall through
						// to the normal touch handling.
						if (Math.abs(velocityX) < Math.abs(velocityY)) {
							return false;
						}
						// Rightward swipe: passes LEFT_TO_RIGHT so the image must already show its
						// left edge; the page direction is 2 in vertical reading, else 0, and the
						// leftward branch swaps them.
						if (e2.getX() - e1.getX() > 0) {
							boolean ret = isPageChange(LEFT_TO_RIGHT);
							if (ret) {
								AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(true);
								requestDrawNextPage(
										(isVerticalReading() ? 2 : 0));
							}
							return ret;
						} else if (e2.getX() - e1.getX() < 0) {
							boolean ret = isPageChange(RIGHT_TO_LEFT);
							if (ret) {
								AbstractXmdfActivity.getmXmdfUiBase().setIsNeedAfterReadingGuidance(true);
								requestDrawNextPage(
										(isVerticalReading() ? 0 : 2));
							}
							return ret;
						} else {
							return false;
						}
					}
				});
		createInertial();
	}

	/**
	 * 慣性処理用のハンドル取得
	 * @return 慣性処理用のHandler
	 */
	private Handler getInertialHandler() {
		return mInertialHandler;
	}

	/**
	 * 慣性処理かどうかを取得
	 * @return true:慣性処理中
	 */
	private boolean isInertial() {
		return mIsInertial;
	}

	/**
	 * 横か縦読みか
	 * 
	 * @return true:縦読み false:横読み
	 */
	boolean isVerticalReading() {
		return mIsVerticalReading;
	}

	/**
	 * X座標の移動終端かどうかチェック
	 * @param rect 四角形
	 * @return X座標の移動終端の座標
	 */
	private float diffX(RectF rect) {
		// diffPosition returns the shift that closes a gap at a view edge, e.g. left at 30 gives
		// -30, right at 700 in a 720-wide view gives 20, and 0 when both edges lie outside the
		// view.
		return diffPosition(rect.left, rect.right, 0, mWidth);
	}

	/**
	 * Y座標の移動終端かどうかチェック
	 * @param rect 四角形
	 * @return Y座標の移動終端の座標
	 */
	private float diffY(RectF rect) {
		return diffPosition(rect.top, rect.bottom, 0, mHeight);
	}

	/**
	 * 座標の移動終端かどうかチェック
	 * @param front 始点の座標
	 * @param back 終点の座標
	 * @param min x,y座標の始点
	 * @param max x,y座標の終点
	 * @return 終端の座標
	 */
	private float diffPosition(float front, float back, float min, float max) {
		// 移動時座標が始端を超えた場合
		if (front > min) {
			// 始端の座標を返却
			return -front;
		}
		// 移動時座標が終端を超えた場合
		else if (back < max) {
			// 終端の座標を返却
			return max - back;
		}
		// 始点/終端を超えていない場合
		return 0;
	}

	/*
	 * 2倍で画面に収まる場合は2倍、収まらない場合は画面に合わせた倍率(最低1倍)を設定する
	 */
	private void calculateScalingRatio() {

		// Defaults to 2x; a 400x300 bitmap in a 720x1280 view would be 800 wide at 2x, so the
		// ratio becomes min(720/400, 1280/300) = 1.8. A fit below 1 is raised to 1, so large
		// images show at natural size and overflow.
		float ratio = BASIC_MAGNIFICATION;

		int bitmapWidth = mBitmapWidth;
		int bitmapHeight = mBitmapHeight;

		if (bitmapWidth * BASIC_MAGNIFICATION > mWidth
				|| bitmapHeight * BASIC_MAGNIFICATION > mHeight) {
			float sizeWidth = (float) mWidth / bitmapWidth;
			float sizeHeight = (float) mHeight / bitmapHeight;

			// 縮小したときに小さい倍率にあわせる
			if (sizeWidth > sizeHeight) {
				sizeWidth = sizeHeight;
			}
			if (sizeWidth < MINIMUM_MAGNIFICATION) {
				sizeWidth = MINIMUM_MAGNIFICATION;
			}

			ratio = sizeWidth;
		}

		mCurrentRatio = ratio;
	}

	/**
	 * スクロール画面へ
	 */
	private void changeScrollLayout() {
		// The bitmap is recycled before the host switches layouts, so this view stops drawing it.
		deleteBitmap();
		AbstractXmdfActivity.getmXmdfUiBase().showScrollLayout();
	}

	/**
	 * 慣性移動後に画像が画面端を越えている場合に端へ戻す
	 */
	private void checkInertialMoveBitmap() {
		// Unlike checkMoveAndChangeScale, only axes where the image is larger than the view are
		// clamped; a smaller image is not re-centred, and its speed on that axis is 0 anyway.
		RectF rect = getMovedAndScaledBitmapRectF();

		float x = 0;
		float y = 0;
		if (rect.width() > mWidth) {
			x = diffX(rect);
		}
		if (rect.height() > mHeight) {
			y = diffY(rect);
		}

		mMatrix.postTranslate(x, y);
	}

	/**
	 * 慣性処理生成
	 */
	private void createInertial() {
		// Only one runnable is created per view; startInertial reposts this same instance.
		if (mInertialRunnable != null) {
			return;
		}
		mInertialRunnable = new Runnable() {
			@Override
			public void run() {
				if (isInertial()) {
					redraw();
					getInertialHandler().postDelayed(this, INTERTIAL_INTERVAL);
				}
			}
		};
	}

	/**
	 * 表示している画像が画面外にないかチェック
	 * 
	 * @param nRLFlag
	 *            RIGHT_TO_LEFT/LEFT_TO_RIGHT
	 * @return true:画像が画面外にない場合 false:画像が画面外に出ている場合
	 */
	private boolean isPageChange(final int nRLFlag) {
		// A page turn is allowed when the scaled image is no wider than the view, or when both the
		// rect at ACTION_DOWN and the current one reach the edge facing the swipe, so a swipe that
		// only scrolls the image to its edge does not also turn the page.
		final RectF rect = getMovedAndScaledBitmapRectF();
		final float w = rect.width();

		final int wo = mWidth;

		if (w > wo) {
			// 画像幅が表示エリア以上の場合
			switch (nRLFlag) {
			case LEFT_TO_RIGHT:
				// 移動後のx座標が正、かつタッチ開始位置のx座標が正の場合、既に画像の左端に達しているため true
				if (mDownBitmapRect.left >= 0F && rect.left >= 0F) {
					return true;
				}
				break;
			case RIGHT_TO_LEFT:
				// 移動後のx座標が画像幅以上、かつタッチ開始位置のx座標が画像幅以上の場合、既に画像の右端に達しているため
				// true
				if (mDownBitmapRect.right <= wo && rect.right <= wo) {
					return true;
				}
				break;
			}
		} else {
			// 画像幅が表示エリア以内の場合 true
			return true;
		}
		return false;
	}

	/*
	 * 慣性による移動を1回分行い再描画する
	 */
	private void redraw() {
		// Moves only while no finger is down; e.g. a speed of 20 decays to 16, 12.8, 10.24…, each
		// axis snaps to 0 once it lies between -1 and 1, and then stopInertial ends the loop after
		// this frame.
		if (mTatchMode == TATCH_NONE) {
			mPreviousTouchPos.set(mPreviousTouchPos.x + mSpeed.x, mPreviousTouchPos.y
					+ mSpeed.y);
			mMatrix.postTranslate(mSpeed.x, mSpeed.y);
			checkInertialMoveBitmap();
			mSpeed.set(mSpeed.x * SLOWDOWN_RATIO, mSpeed.y * SLOWDOWN_RATIO);
			if (-1 < mSpeed.x && mSpeed.x < 1) {
				mSpeed.x = 0;
			}
			if (-1 < mSpeed.y && mSpeed.y < 1) {
				mSpeed.y = 0;
			}
			if (mSpeed.x == 0 && mSpeed.y == 0) {
				stopInertial();
			}
			this.setImageMatrix(mMatrix);
			invalidate();
		}
	}

	/*
	 * 拡大/縮小して設定
	 * 
	 * @param bitmap 表示対象のBitmap
	 */
	private void setBitmap(Bitmap bitmap) {
		// Takes ownership of the bitmap, since the previous one is recycled first and this one is
		// recycled later by deleteBitmap.
		deleteBitmap();

		mBitmap = bitmap;
		this.mBitmapWidth = mBitmap.getWidth();
		this.mBitmapHeight = mBitmap.getHeight();
		this.setImageBitmap(mBitmap);

		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 慣性処理を停止
	 */
	private void stopInertial() {
		mIsInertial = false;
	}

	/**
	 * 画面回転時に利用される。restore()用に画像等のデータをバックアップする。
	 * 
	 * @param savedState
	 *            {@link ParcelableScalableView}
	 */
	public void backup(Bundle savedState) {
		// Detaches the drawable and sets mIsRotate, so destroy keeps the bitmap alive for restore
		// to reuse.
		ParcelableScalableView data = new ParcelableScalableView(mMatrix,
				mCurrentRatio, mBitmap, mWidth, mHeight, mBackgroundColor);
		savedState.putParcelable(SAVE_SCALABLE_KEY, data);
		this.setImageDrawable(null);
		mIsRotate = true;
	}

	/**
	 * 画像が画面より小さい場合は中央に、大きい場合は画面端を越えないように移動させる
	 */
	public void checkMoveAndChangeScale(RectF rect) {
		// Per axis, an image larger than the view is shifted to close edge gaps, and a smaller one
		// is centred, e.g. width 300 with centerX 200 in a 720-wide view moves by 360-200 = 160
		// (mWidth / 2 is integer division).
		float x = 0;
		float y = 0;
		if (rect.width() > mWidth) {
			x = diffX(rect);
		} else {
			x = mWidth / 2 - rect.centerX();
		}
		if (rect.height() > mHeight) {
			y = diffY(rect);
		} else {
			y = mHeight / 2 - rect.centerY();
		}

		mMatrix.postTranslate(x, y);
	}

	/*
	 * 画像格納しているBitmapの解放
	 */
	public void deleteBitmap() {
		// A bitmap that is already recycled is left referenced and untouched.
		if (mBitmap != null) {
			if (!mBitmap.isRecycled()) {
				this.setImageDrawable(null);
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	/**
	 * デストラクタ
	 * */
	public void destroy() {
		// 回転でない場合
		if (!mIsRotate) {
			/* 素材画像、描画した画像の解放 */
			deleteBitmap();
			this.setBackgroundColor(Color.BLACK); // 解放直前に背景色を黒に変更
		}
	}

	/**
	 * View全体をキャプチャしBitmapを作って返します
	 * 
	 * @return キャプチャしたBitmap
	 */
	public Bitmap drawCache(){
		// Returns the view's drawing cache; requestDrawNextPage recycles it and then calls
		// destroyDrawingCache.
		this.setDrawingCacheEnabled(true);
		this.buildDrawingCache();

		return this.getDrawingCache();
	}

	/** 終了処理 */
	public void finishView() {
		changeScrollLayout();
		stopInertial();
	}

	/**
	 * Bitmapを移動・拡大させた時の四角形を取得
	 * 
	 * @return 移動させた時の四角形
	 */
	public RectF getMovedAndScaledBitmapRectF() {
		// Bounds are the matrix translation plus bitmap size times mCurrentRatio, e.g. translate
		// (60,100) with a 400x300 bitmap at 1.8 gives (60,100)-(780,640).
		float[] f = new float[9];
		mMatrix.getValues(f);

		final float left = f[Matrix.MTRANS_X];
		final float top = f[Matrix.MTRANS_Y];
		final float right = left + mBitmapWidth
				* mCurrentRatio;
		final float height = top + mBitmapHeight
				* mCurrentRatio;

		RectF rectF = new RectF(left, top, right, height);

		return rectF;
	}

	/*
	 * 画像の初期表示（センタリング）を行う
	 * 
	 * @param bitmap 表示対象のBitmap
	 * 
	 * @Exception 引数のbitmapがnullまたはrecycleの場合にExceptionが発生します
	 */
	public void initializeView(Bitmap bitmap, boolean isVerticalReading, int backgroundColor) {
		// Bitmapの引数チェック (Nullもしくはrecycle済みの場合例外を投げる)
		if (bitmap != null && !bitmap.isRecycled()) {
			this.setBackgroundColor(mBackgroundColor = ColorFilterUtil.applyFilter(backgroundColor));
			this.mIsVerticalReading = isVerticalReading;

			setBitmap(bitmap);

			// Reset first because resizeImage post-multiplies scale and translate onto the
			// existing matrix.
			mMatrix.reset();
			setImageMatrix(mMatrix);
			// Before the first layout the sizes are 0; onSizeChanged then performs the fit
			// instead.
			if (mHeight != 0 && mWidth != 0) {
				resizeImage();
			}
			invalidate();
		} else {
			// A recycled bitmap gets the same exception as null.
			throw new NullPointerException();
		}
	}

	/**
	 * ピンチズームイン、ピンチズームアウトした場合に画像を拡大・縮小表示する
	 * 
	 * @param event
	 *            MotionEvent
	 */
	public void magnify(MotionEvent event) {
		// Only half of the spacing change is applied: spacing 100 to 140 gives s = 120 and scale
		// 1.2, so ratio 2 becomes 2.4. A step that would leave 1–10 is dropped without updating
		// mOldDist.
		float newDist = spacing(event);
		// 指の間隔の変化をMAGNIFY_RATIOの割合だけ反映させる
		float s = (newDist - mOldDist) * MAGNIFY_RATIO + mOldDist;
		float newScale = s / mOldDist;
		float newRatio = mCurrentRatio * newScale;

		if (newRatio != mCurrentRatio && newRatio >= MINIMUM_MAGNIFICATION
				&& newRatio <= MAXIMUM_MAGNIFICATION) {
			// 2点の中点を基準に拡大縮小
			mCurrentRatio = newRatio;
			mMatrix.postScale(newScale, newScale, mMidPoint.x,
					mMidPoint.y);
			checkMoveAndChangeScale(getMovedAndScaledBitmapRectF());
			mOldDist = s;
		}
	}

	/**
	 * ２点の中点を取得
	 * @param event モーションイベント
	 * @param point 位置の座標
	 */
	public void midPoint(MotionEvent event, PointF point) {
		// ２点未満のタッチの場合は何もしない
		if (event.getPointerCount() < 2) {
			return;
		}
		// Only pointers 0 and 1 are averaged; extra fingers are ignored.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Bitmapを移動させる
	 * 
	 * @param event
	 *            MotionEvent
	 */
	public void move(MotionEvent event) {
		// Applies the finger delta, then clamps or centres. mSpeed is updated only when the finger
		// actually moved, so a final zero-delta event keeps the last speed for inertia.
		float x = event.getX();
		float y = event.getY();

		mMatrix.postTranslate(x - mPreviousTouchPos.x, y
				- mPreviousTouchPos.y);
		RectF rect = getMovedAndScaledBitmapRectF();
		checkMoveAndChangeScale(rect);

		if (x != mPreviousTouchPos.x || y != mPreviousTouchPos.y) {
			float tx = 0;
			float ty = 0;
			if (rect.width() > mWidth) {
				tx = x - mPreviousTouchPos.x;
			}
			if (rect.height() > mHeight) {
				ty = y - mPreviousTouchPos.y;
			}
			mSpeed.set(tx, ty);
		}

		mPreviousTouchPos.set(x, y);
	}

	/**
	 * Ends this view and shows the scroll layout.
	 */
	public void notifyDrawComplete() {
		finishView();
	}

	/*
	 * onDrawイベント
	 * 
	 * @param canvas 描画依頼するキャンバスオブジェクト
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			super.onDraw(canvas);
		}
	}

	/**
	 * サイズ変更イベント
	 * @param nw 変更後の幅
	 * @param nh 変更後の高さ
	 * @param ow 変更前の幅
	 * @param oh 変更前の高さ
	 */
	@Override
	public void onSizeChanged(int nw, int nh, int ow, int oh) {
		// Zero sizes are ignored. The first real size scales and centres the image; later sizes
		// keep the current zoom and only re-clamp the position.
		if (nw != 0 && nh != 0) {
			if (mWidth != 0 && mHeight != 0) {
				mWidth = nw;
				mHeight = nh;
				checkMoveAndChangeScale(getMovedAndScaledBitmapRectF());
				setImageMatrix(mMatrix);
			} else {
				mWidth = nw;
				mHeight = nh;
				resizeImage();
			}
			invalidate();
		}
	}

	/**
	 * タッチ状態判定
	 * @param v 対象ビュー
	 * @param event モーションイベント
	 * @return 常にtrue
	 */
	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
	    // Consumed gestures (double tap, page-turn fling) skip the drag and zoom handling below.
	    if (mGestureDetector.onTouchEvent(event)) return true;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		// 画像が表示領域より小さい場合はドラッグしない
		case MotionEvent.ACTION_DOWN:
			// The down rect is kept for isPageChange. An image smaller than the view on both axes
			// is not dragged, and the mode stays TATCH_NONE.
			mDownBitmapRect = getMovedAndScaledBitmapRectF();
			if (mDownBitmapRect.width() < mWidth
					&& mDownBitmapRect.height() < mHeight) {
				return true;
			}
			// TATCH_DRAG(1本指ドラッグ)
			mSpeed.set(0, 0);
			mPreviousTouchPos.set(event.getX(), event.getY());
			mTatchMode = TATCH_DRAG;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			// The mode is cleared before startInertial because redraw moves only under TATCH_NONE;
			// lifting one of two fingers ends a zoom without starting inertia.
			int tatchMode = mTatchMode;
			mTatchMode = TATCH_NONE; /* 先に下げる */
			switch (tatchMode) {
			case TATCH_DRAG:
				startInertial();
				break;
			case TATCH_NONE:
			case TATCH_ZOOM:
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// TATCH_DRAG(1本指ドラッグ)処理
			if (mTatchMode == TATCH_DRAG) {
				move(event);
				setImageMatrix(mMatrix);
				invalidate();
				// The matrix is already applied here, so the common redraw below is skipped.
				return true;
			}
			if (mTatchMode == TATCH_ZOOM) {
				magnify(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom mode and its pivot are set only when the second finger lands more than
			// MINIMUN_PINCH_SPACE away.
			mOldDist = spacing(event);
			if (mOldDist > MINIMUN_PINCH_SPACE) {
				midPoint(event, mMidPoint);
				mTatchMode = TATCH_ZOOM;
			}
			break;

		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}
		// 再描画
		setImageMatrix(mMatrix);
		invalidate();
		return true;

	}

	/*
	 * 画面回転時に色、描画位置は変わらないので 設定内容を戻す
	 */
	public void redrawBitmap() {
		if (mBitmap != null) {
			// Reapplies the bitmap, colour and matrix mode after restore, skipped when nothing was
			// restored.
			restoreView();
		}
	}

	/**
	 * 次のページを描画する
	 * 
	 * @param direction
	 *            ページめくり方向
	 */
	public void requestDrawNextPage(int direction) {
		// A snapshot of the current page goes to the host before the next page is requested; it is
		// recycled, then the cache is destroyed.
		Bitmap bitmap = drawCache();

		if (bitmap == null) {
			return;
		}

		AbstractXmdfActivity.getmXmdfUiBase().drawCache(bitmap);
		bitmap.recycle();

		destroyDrawingCache();
		AbstractXmdfActivity.getmXmdfUiBase().requestDrawNextPage(direction);
	}

	/**
	 * Viewの中央に拡大縮小した画像を表示する
	 */
	public void resizeImage() {
		// Scales about the origin onto the existing matrix, then centres using the laid-out size,
		// e.g. 300 px height at 1.8 in a 1280-high view gives ty = (1280-540)/2 = 370.
		calculateScalingRatio();
		
		mMatrix.postScale(mCurrentRatio, mCurrentRatio);
		float tx = (getWidth() - mBitmapWidth * mCurrentRatio) / 2;
		float ty = (getHeight() - mBitmapHeight * mCurrentRatio) / 2;
		mMatrix.postTranslate(tx, ty);
		setImageMatrix(mMatrix);
	}

	/**
	 * 画面回転時に利用される
	 * 
	 * @param savedInstanceState
	 *            {@link Bundle}
	 * @return true : restore成功時 false : データが存在せず restoreに失敗した時
	 */
	public boolean restore(Bundle savedInstanceState) {
		// Only loads fields; restoreView shows them. The key is removed, so a second call on the
		// same bundle returns false.
		if (savedInstanceState != null) {
			ParcelableScalableView data = (ParcelableScalableView) savedInstanceState
					.getParcelable(SAVE_SCALABLE_KEY);
			if (data != null) {
				mMatrix.set(data.matrix());
				mCurrentRatio = data.ratio();
				mBitmap = data.bitmap();
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmapWidth = mBitmap.getWidth();
					mBitmapHeight = mBitmap.getHeight();
				}
				mWidth = data.width();
				mHeight = data.height();
				mBackgroundColor = data.backgroundColor();
				savedInstanceState.remove(SAVE_SCALABLE_KEY);
				return true;
			}
		}
		return false;
	}

	/**
	 * 設定を戻して画像を表示する
	 */
	public void restoreView() {
		this.setBackgroundColor(mBackgroundColor);
		this.setImageBitmap(mBitmap);
		this.setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 2本指でタッチされた際の2点間の距離を取得
	 * @param event モーションイベント
	 * @return １番目のタッチ位置の座標と２番目のタッチ位置の座標の間の距離
	 */
	public float spacing(MotionEvent event) {
		// ２点未満のタッチの場合は前回の距離を返す
		if (event.getPointerCount() < 2) {
			// With one pointer the last spacing is returned, which makes magnify's scale exactly
			// 1.
			return mOldDist;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 慣性処理開始
	 */
	public void startInertial() {
		// The flag is set before posting so the first run proceeds.
		mIsInertial = true;
		mInertialHandler.postDelayed(mInertialRunnable, INTERTIAL_INTERVAL);
	}
}
