/*
 * Wraps Scroller with a flag that every scroll or fling start clears and isFinishedNow sets, so
 * one poll after the scroll ends sees the end exactly once. It also stores whether the scroll
 * target is a child, for callers to read.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that reports the end of each scroll once (isFinishedNow), and whether the scroll
 * moves the content inside a page rather than the page strip.
 */
public class FinishDetectableScroller extends Scroller {
    /**
     * Starts true, so nothing is reported before the first scroll.
     */
    private boolean finishEventProcessed = true;
    private boolean targetIsChild;

    public FinishDetectableScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // A new start before the previous end was polled re-arms the same flag, so only the newer
        // scroll's end is reported.
        finishEventProcessed = false;
        super.startScroll(startX, startY, dx, dy);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        finishEventProcessed = false;
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        finishEventProcessed = false;
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    /** True on the first call after a scroll has finished, false before and after. */
    public boolean isFinishedNow() {
        // isFinished also turns true after abortAnimation or forceFinished, so a stopped scroll is
        // reported like one that ran its course.
        if (isFinished() && !finishEventProcessed) {
            finishEventProcessed = true;
            return true;
        }
        return false;
    }

    /** The scroll has finished and its end has been reported by isFinishedNow. */
    public boolean isFinishedAndFinishEventProcessed() {
        return isFinished() && finishEventProcessed;
    }

    public boolean scrollingTargetIsChild() {
        return targetIsChild;
    }

    public void setScrollingTargetIsChild(boolean isChild) {
        targetIsChild = isChild;
    }
}
