/*
 * Specialises ScalableView for text pages: a confirmed single tap opens the viewer's options menu,
 * and a release at about 1x leaves zoom mode. notifyStartDoubleTap and onTouchFromOtherView set
 * mIsStartDoubleTap plus a preset ratio, which make resizeImage zoom around the last touch point
 * instead of fitting. finishView clears both back to 1x.
 */
package jp.co.welrirel.android.xmdf.app.view;

import app.storage.CommonEnvironmentViewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welrirel.android.xmdfBook.ViewerActivity;

/*******************************************************************************
 * TextScalableViewクラス
 * テキスト表示の拡大縮小クラス
 */
public class TextScalableView extends ScalableView {

	private static final String TAG = "TextScalableView";

	/**
	 * Separate from the parent's detector: onTouch checks this one first, and the parent's onTouch
	 * then runs its own.
	 */
	private GestureDetector mGestureDetector;
	private boolean mIsStartDoubleTap;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public TextScalableView(Context context) {
		super(context);
		this.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(getContext().getApplicationContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// Returns false when no activity is registered, so the event continues to
						// normal handling.
						Activity activity = CommonEnvironmentViewer.activity;
						if(activity != null){
							((ViewerActivity)activity).openOptionsMenu();
							return true;
						}else{
							return false;
						}
					}
				});
	};

	/**
	 * 終了処理
	 */
	@Override
	public void finishView() {
		super.finishView();
		mIsStartDoubleTap = false;
		// Resets the ratio so the next resizeImage and the 1x exit checks start from natural size.
		mCurrentRatio = 1F;
	}

	/**
	 * Viewの高さを返します
	 * 
	 * @return Viewの高さ
	 */
	public int height() {
		return mHeight;
	}

	/**
	 * 拡大縮小ダブルタップ開始
	 * @param e MotionEvent
	 * */
	public void notifyStartDoubleTap(MotionEvent e) {
		mIsStartDoubleTap = true;
		// Only records the 2x ratio and the touch point; the zoom is applied when resizeImage
		// runs.
		mCurrentRatio = 2F;
		mPreviousTouchPos.set(e.getX(), e.getY());
	}

	/**
	 * Touchイベント
	 * @param v View
	 * @param event MotionEvent
	 */
	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		if(mGestureDetector.onTouchEvent(event)) return true;

		// Parent handling runs first, so touch mode is already reset and inertia started before
		// the exit check below.
		boolean ret = super.onTouch(v, event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			/* 状態初期化 ==================================== */
			// 倍率がほぼ等倍の場合のみ直接モードを抜ける
			if (mCurrentRatio <= 1.1F) {
				notifyDrawComplete();
			}
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * 複数Touchのイベント
	 * @param v View
	 * @param event MotionEvent
	 * @param newEvent 新規のMotionEvent
	 */
	public synchronized boolean onTouchFromOtherView(View v, MotionEvent event,
			MotionEvent newEvent) {

		// The multi-pointer event enters zoom mode here, as ACTION_POINTER_DOWN does in the
		// parent.
		if (newEvent != null) {
			mOldDist = spacing(newEvent);
			if (mOldDist > MINIMUN_PINCH_SPACE) {
				midPoint(newEvent, mMidPoint);
				mTatchMode = TATCH_ZOOM;
			}
		}
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A release still at exactly 1x switches to 1.2x around the last touch point; other
			// actions go through onTouch.
			if (mCurrentRatio == 1F) {
				mIsStartDoubleTap = true;
				mCurrentRatio = 1.2F;
				resizeImage();
			}
			break;
		default:
			return onTouch(v, event);
		}

		return true;
	}

	/**
	 * 拡大/縮小して表示
	 */
	@Override
	public void resizeImage() {
		if (mIsStartDoubleTap) {
			mMatrix.postScale(mCurrentRatio, mCurrentRatio);

			// Shifts so the scaled touch point lands at view centre, e.g. touch (100,200) at 2x
			// maps to (200,400), and in a 720x1280 view the shift is (160,240) before clamping.
			float handleX = mPreviousTouchPos.x * mCurrentRatio;
			float handleY = mPreviousTouchPos.y * mCurrentRatio;
			float x = handleX - mWidth / 2;
			float y = handleY - mHeight / 2;
			mMatrix.postTranslate(-x, -y);

			checkMoveAndChangeScale(getMovedAndScaledBitmapRectF());
			
			setImageMatrix(mMatrix);
			return;
		}
		super.resizeImage();
	}

	/**
	 * Viewの幅を返します
	 * 
	 * @return Viewの幅
	 */
	public int width() {
		return mWidth;
	}
}
