/*
 * Reports scroll state to the VerticalScroll.OnScrollListener: 1 for a drag, 2 when a fling
 * starts, and 0 when a scroll pass ends. The doFling flag, set in fling, stops onScrollChanged
 * from reporting drags while a fling runs. The doPostInvalidate flag, set in postInvalidate, tells
 * computeScroll whether another frame was requested during its pass.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 独自のスクロールイベントを発行する横スクロールクラス
 *
 */
public class HorizonScroll extends HorizontalScrollView {
    /**
     * Stays null until setOnScrollListener is called, so every callback checks for null before
     * reporting.
     */
    private VerticalScroll.OnScrollListener mScrollListener = null;

    private boolean doPostInvalidate = false;
    private boolean doFling = false;

    /**
     * コンテキストを指定してHorizonScroll生成
     *
     * @param context コンテキスト
     */
    public HorizonScroll(final Context context) {
        super(context);
    }

    /**
     * コンテキストを指定してHorizonScroll生成
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public HorizonScroll(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void computeScroll() {
        // Reset before super runs so the flag only reflects postInvalidate calls made during this
        // pass.
        doPostInvalidate = false;
        super.computeScroll();
        if (!doPostInvalidate) {
            // Cleared so that later scroll changes are reported as drags again.
            doFling = false;

            if (mScrollListener != null) {
                // スクロール停止
                mScrollListener.onScrollStateChanged(this, 0);
            }
        }
    }

    @Override
    public void fling(final int velocityX) {
        if (mScrollListener != null) {
            // フリングによるスクロール
            mScrollListener.onScrollStateChanged(this, 2);
        }
        // Set before super.fling so the scroll changes the fling causes are not reported as state
        // 1.
        doFling = true;
        super.fling(velocityX);
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        if (!doFling && mScrollListener != null) {
            // ドラッグによるスクロール
            mScrollListener.onScrollStateChanged(this, 1);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void postInvalidate() {
        // Read by computeScroll to tell whether the scroll needs another frame.
        doPostInvalidate = true;
        super.postInvalidate();
    }

    /**
     * スクロールイベントのリスナーを登録します。<br>
     *
     * @param listener スクロールイベントのリスナー
     */
    public void setOnScrollListener(final VerticalScroll.OnScrollListener listener) {
        mScrollListener = listener;
    }
}
