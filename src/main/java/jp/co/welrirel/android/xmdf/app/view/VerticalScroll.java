package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class VerticalScroll extends ScrollView {

	private OnScrollListener mScrollListener = null;
	/** ジェスチャーの種類を判定する為に必要 */
	private boolean doPostInvalidate = false;
	private boolean doFling = false;

	public VerticalScroll(Context context) {
		super(context);
	}

	public VerticalScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 縦方向のスクロール位置の計算をして onScrollChanged() を呼び出す
	 */
	@Override
	public void computeScroll() {
		// 事前セット
		doPostInvalidate = false;
		// 元メソッドの呼び出し
		super.computeScroll();

		// スクロール完了
		if (!doPostInvalidate) {
			// This IDLE report fires on every computeScroll pass that requests no further frame,
			// so listeners may receive it repeatedly.
			doFling = false;
			// 該当Listenerへ通知（SCROLL_STATE_IDLE）
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(this,
						OnScrollListener.SCROLL_STATE_IDLE);

			}
		}
	}

	@Override
	public void fling(int velocityY) {

		// FLING開始を通知
		if (mScrollListener != null) {

			mScrollListener.onScrollStateChanged(this,
					OnScrollListener.SCROLL_STATE_FLING);

		}

		// スクロール判定用
		doFling = true;

		// 元メソッドの呼び出し
		super.fling(velocityY);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		/*
		 * FLING時は、fling(int)とcomputeScroll→postInvalidate()で制御される。
		 * FLING中であることはfling(int)でセットしたdoFlingで判断できる。
		 */

		// FLING時は何も感知しない。
		if (!doFling) {

			// 該当Listenerへ通知（SCROLL_STATE_TOUCH_SCROLL）
			if (mScrollListener != null) {

				mScrollListener.onScrollStateChanged(this,
						OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

			}

		}
		// 元メソッドの呼び出し
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void postInvalidate() {
		// 事前セット
		doPostInvalidate = true;
		// 元メソッドの呼び出し
		super.postInvalidate();
	}

	/**
	 * スクロールリスナーの設定
	 * 
	 * @param l
	 *            リスナーの参照
	 */
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * スクロール状態の変化を検知する為のリスナーインターフェース。
	 */
	public interface OnScrollListener {
		/**
		 * スクロール停止を表す。
		 */
		public static final int SCROLL_STATE_IDLE = 0;

		/**
		 * タッチスクロール中を表す。
		 */
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

		/**
		 * フリック中を表す。
		 */
		public static final int SCROLL_STATE_FLING = 2;

		/**
		 * Called when the scroll state changes. Useful for discovering when the
		 * user begins dragging or a fling is started.
		 * 
		 * @param view
		 *            The view whose scroll state has changed(ScrollView)
		 * @param scrollState
		 *            The current scroll state. This will be either
		 *            {@link #SCROLL_STATE_IDLE} or
		 *            {@link #SCROLL_STATE_TOUCH_SCROLL} or
		 *            {@link #SCROLL_STATE_FLING}
		 */
		public void onScrollStateChanged(View view, int scrollState);
	}

}
