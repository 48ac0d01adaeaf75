/*
 * Forwards the down, fling and confirmed single-tap callbacks to an optional delegate listener,
 * and returns false when there is none. A subclass or the delegate therefore decides which
 * gestures are consumed. Other gesture callbacks keep the SimpleOnGestureListener defaults.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view.nativeview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * GestureDetectorを持たず、GestureListenerのみを持つ実装。
 * 委譲先があれば各イベントを委譲する
 *
 */
class PageViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final String LOG_TAG = PageViewGestureListener.class.getSimpleName();

    private PageViewGestureListener mDelegate;

    public PageViewGestureListener(PageViewGestureListener delegate) {
        // The delegate may be null; NativePageView passes null and overrides these methods itself.
        mDelegate = delegate;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        LogUtil.v(LOG_TAG, "onDown");
        if (mDelegate != null) {
            return mDelegate.onDown(e);
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtil.v(LOG_TAG, "onFling");
        if (mDelegate != null) {
            return mDelegate.onFling(e1, e2, velocityX, velocityY);
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        LogUtil.v(LOG_TAG, "onSingleTapConfirmed");
        if (mDelegate != null) {
            return mDelegate.onSingleTapConfirmed(e);
        }
        return false;
    }
}
