/*
 * Turns single-finger gestures on a PagerSurfaceView into page actions. A double tap either calls
 * doubleTapSpreadChange (when getmOmf is true) or animates a zoom toward the tapped point. A fling
 * hands the page's position bounds to the view's scroller. A scroll moves the page content, the
 * whole pager strip, or both. A confirmed single tap is reported to a UIEventListener by screen
 * region. Every handler first needs touch enabled and the scroller finished with its finish event
 * processed, and a non-null moveThread (a pending zoom animation) blocks zooming, flings, scrolls
 * and taps.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Config;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Page;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.PagerSurfaceView;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ReversiblePager;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class SimplePagerSurfaceOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String LOG_TAG = SimplePagerSurfaceOnGestureListener.class
            .getSimpleName();
    private static final int SCROLL_SLOP = 16;
    private static final float ZOOM_SCALE_BY_DOUBLETAP = 2.5f;
    /**
     * Each animation step moves 1/ANIMATION_FPS of the total, and ANIMATION_MILLIS (300) minus
     * speed (30) per frame also ends after 10 frames, so the two stay in step.
     */
    private final float ANIMATION_FPS = 10f;
    private final float ANIMATION_MILLIS = 300f;
    private UIEventListener mUIEventListener;
    private PagerSurfaceView mZoomView;
    /**
     * Cleared in onDown and in MoveThread.halt. Set by flings, scrolls, confirmed taps and each
     * animation frame, so callers can tell whether the current gesture moved anything.
     */
    private boolean isPageMoving;
    /**
     * Non-null only while a zoom animation runnable is scheduled. It is replaced in
     * smoothScrollPage and set back to null by the runnable's final frame.
     */
    private MoveThread moveThread;

    public SimplePagerSurfaceOnGestureListener(PagerSurfaceView view) {
        mZoomView = view;
    }

    /**
     * フリックでページが動いたか判定する.
     */
    public boolean isPageMoving() {
        return isPageMoving;
    }

    /**
     * ダブルタップ時のズーム拡大縮小処理.
     *
     * <p>
     * ズームしていない場合はズームインし、ズーム中の場合はズームアウトする
     * </p>
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        try {
            LogUtil.v(LOG_TAG, "MotionEvent");
            boolean enable = mZoomView.getmTouchEnable();
            // Double taps are ignored while touch is disabled or the scroller has not finished and
            // processed its finish event.
            if (enable == true && mZoomView.getScroller().isFinishedAndFinishEventProcessed()) {
                // When getmOmf is true the tap only calls doubleTapSpreadChange and never zooms,
                // even during a zoom animation.
                if (mZoomView.getmOmf()) {
                    mZoomView.doubleTapSpreadChange();
                } else {
                    // ズームアニメーション中は処理しない
                    if (moveThread == null) {
                        Page page = mZoomView.getCurrentPage();
                        // Without a bitmap there is nothing to zoom, but the event is still
                        // reported as handled.
                        if (page.hasBitmap() == false) {
                            LogUtil.w(LOG_TAG, "onDoubleTap bitmap is null");
                            return true;
                        }
                        // Raw screen coordinates are used here, unlike the view-local getX/getY in
                        // onSingleTapConfirmed.
                        PointF point = new PointF(e.getRawX(), e.getRawY());
                        // Toggles the zoom: a zoomed page animates back to 1.0, and an unzoomed
                        // one to 2.5 around the tap point.
                        if (page.isZoomed()) {
                            LogUtil.d(LOG_TAG, "onDoubleTap zoom out");
                            zoomWithPoint(page, point, 1.0f);
                        } else {
                            LogUtil.d(LOG_TAG, "onDoubleTap zoom in");
                            zoomWithPoint(page, point, ZOOM_SCALE_BY_DOUBLETAP);
                        }
                    }
                }
            }
        } catch (RuntimeException e1) {
            // Any runtime failure while zooming is logged and shown as dialog code -512 instead of
            // propagating to the gesture detector.
            LogUtil.e(LOG_TAG, "unexpected error", e1);
            mZoomView.showDialog(-512);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        LogUtil.v(LOG_TAG, "MotionEvent");
        // Every new touch sequence starts out as not moving the page.
        isPageMoving = false;
        return true;
    }

    /**
     * フリングの処理.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtil.v(LOG_TAG, "MotionEvent");
        boolean enable = mZoomView.getmTouchEnable();
        if (enable == true && mZoomView.getScroller().isFinishedAndFinishEventProcessed()) {
            if (moveThread == null) {
                isPageMoving = true;
                // Velocities are truncated to whole pixels per second because the scroller and the
                // last-page check take ints.
                int vx = (int) velocityX;
                int vy = (int) velocityY;
                Page page = mZoomView.getCurrentPage();
                if (page.hasBitmap() == false) {
                    return true;
                }
                // The page's allowed position range at its current scale becomes the fling bounds,
                // so the fling stops at the page edges.
                int minX = (int) page.getCanScaleMinX();
                int maxX = (int) page.getCanScaleMaxX();
                int minY = (int) page.getCanScaleMinY();
                int maxY = (int) page.getCanScaleMaxY();
                int posX = (int) page.getPosition().x;
                int posY = (int) page.getPosition().y;
                mZoomView.getScroller().setScrollingTargetIsChild(true);
                LogUtil.v(LOG_TAG,
                        "posX=%d, posY=%d, minX=%d, minY=%d, maxX=%d, maxY=%d, vx=%d, vy=%d",
                        posX, posY, minX, minY, maxX, maxY, vx, vy);
                // Arguments go in start, velocity, x-range, y-range order. The start is the
                // truncated current page position.
                mZoomView.getScroller().fling(posX, posY, vx, vy, minX, maxX, minY, maxY);
                mZoomView.drawInvalidate();
                LogUtil.v(LOG_TAG, "w=%d, h=%d", mZoomView.getWidth(), mZoomView.getHeight());
                // The check uses the position from before the fling, so the page's end must
                // already be showing when the finger is flicked.
                if (isFlingToNextPageInLastPage(minX, minY, maxX, maxY, posX, posY, vx, vy)) {
                    // 最終ページでのページ送りフリックを通知する.
                    mZoomView.getActivity().getAfterReadingGuidanceManager()
                            .openAfterReadingPage();
                }
            }
        }
        return true;
    }

    /**
     * 最終ページでページ送りフリックが行われたか判定する.
     *
     * @return true 最終ページ末端が表示された状態でのページ送りフリック false 最終ページ末端が表示されていない状態でのページ送りフリック
     */
    private boolean isFlingToNextPageInLastPage(int minX, int minY, int maxX, int maxY, int posX,
            int posY, int vx, int vy) {
        // True only on the last page, for a fling that is mostly along the reading axis toward the
        // next page while the page end is showing. The cases are: vertical needs vy < 0 at posY ==
        // minY; RTL needs vx > 0 at posX == maxX; LTR needs vx < 0 at posX == minX. Example: LTR
        // with posX = minX = -400, vx = -3000, vy = 500 gives true. Positions are compared exactly
        // after int truncation.
        ReversiblePager pager = mZoomView.getReversiblePager();
        if (pager.isLastPage(pager.getCurrentPageIndex())) {
            // 最終ページの場合
            if (pager.isVerticalScroll()) {
                // 縦読みの場合
                if (vy < 0) {
                    // ユーザーの操作が上方向の場合
                    if (posY == minY && Math.abs(vx) < Math.abs(vy)) {
                        // ページの末端が表示されている && ユーザーの操作が進行方向の場合
                        return true;
                    }
                }
            } else {
                // 横読みの場合
                if (pager.isRTL()) {
                    // 右から左に読む場合
                    if (vx > 0) {
                        // ユーザーの操作が右方向の場合
                        if (posX == maxX && Math.abs(vx) > Math.abs(vy)) {
                            // ページの末端が表示されている && ユーザーの操作が進行方向の場合
                            return true;
                        }
                    }
                } else {
                    // 左から右に読む場合
                    if (vx < 0) {
                        // ユーザーの操作が左方向の場合
                        if (posX == minX && Math.abs(vx) > Math.abs(vy)) {
                            // ページの末端が表示されている && ユーザーの操作が進行方向の場合
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * スクロールの処理.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        LogUtil.v(LOG_TAG, "MotionEvent");
        boolean enable = mZoomView.getmTouchEnable();
        if (enable == true && mZoomView.getScroller().isFinishedAndFinishEventProcessed()) {
            // ズームアニメーション中は処理しない
            if (moveThread != null) {
                return true;
            }
            isPageMoving = true;
            boolean isPageScroll = false;
            // ページ位置そのものを動かすかどうか
            boolean movePager = false;
            Page page = mZoomView.getCurrentPage();
            // GestureDetector distances are previous minus current position, so they are negated
            // into finger deltas. Only their magnitudes matter here.
            boolean viewProgressionAxisscroll = isViewProgressionAxisScroll(-distanceX, -distanceY);
            // The pager may be moved when the drag runs along the reading axis, or when the pager
            // is already shifted off its resting position.
            if (viewProgressionAxisscroll || mZoomView.isPagePositionScrolled()) {
                isPageScroll = true;
            }
            if (isPageScroll) {
                if (mZoomView.isVerticalScroll()) {
                    // pageY1 is the current page's top on screen (its offset in the strip plus the
                    // pager offset), and pageY2 is its bottom.
                    float pageY1 = mZoomView.getPagePositionY(mZoomView.getCurrentPageIndex())
                            + mZoomView.getPosition().y;
                    float pageY2 = pageY1 + mZoomView.getPageHeight();
                    LogUtil.d(LOG_TAG, "onScroll pageY:" + page.getPosition().y
                            + ", distanceY:" + distanceY);
                    if (page.canScrollToY(page.getPosition().y, distanceY)) {
                        if (distanceY > 0.0f) {
                            // A forward drag while the page sits below its resting place moves the
                            // pager, clamped so it lands exactly aligned. Example: pageY1 = 30,
                            // height 1000, pageY2 = 1030, distanceY = 50 is clamped to 30, so the
                            // pager moves up 30. The other 20 is not applied, because distanceY is
                            // zeroed below.
                            if (pageY2 > mZoomView.getPageHeight()) {
                                movePager = true;
                                if ((pageY2 - mZoomView.getPageHeight()) < distanceY) {
                                    distanceY = pageY2 - mZoomView.getPageHeight();
                                }
                            }
                        } else {
                            // Mirror case: the page sits above its resting place and the drag
                            // pulls it back. Example: pageY1 = -30, distanceY = -50 gives 20 > 0,
                            // so distanceY becomes -30 and the pager returns exactly to 0.
                            if (pageY1 < 0.0f) {
                                movePager = true;
                                if (pageY1 - distanceY > 0) {
                                    distanceY = pageY1;
                                }
                            }
                        }
                    } else {
                        // If the page content cannot absorb the drag, the whole distance goes to
                        // the pager, which lets it reach the neighbouring page.
                        movePager = true;
                    }
                } else {
                    // Horizontal counterpart of the vertical branch, using X positions and page
                    // width with the same clamping.
                    float pageX1 = mZoomView.getPagePositionX(mZoomView.getCurrentPageIndex())
                            + mZoomView.getPosition().x;
                    float pageX2 = pageX1 + mZoomView.getPageWidth();
                    LogUtil.d(LOG_TAG, "pageX=%f, distanceX=%f", page.getPosition().x,
                            distanceX);

                    if (page.canScrollToX(page.getPosition().x, distanceX)) {
                        if (distanceX > 0.0f) {
                            if (pageX2 > mZoomView.getPageWidth()) {
                                movePager = true;
                                if ((pageX2 - mZoomView.getPageWidth()) < distanceX) {
                                    distanceX = pageX2 - mZoomView.getPageWidth();
                                }
                            }
                        } else {
                            if (pageX1 < 0.0f) {
                                movePager = true;
                                if (pageX1 - distanceX > 0) {
                                    distanceX = pageX1;
                                }
                            }
                        }
                    } else {
                        movePager = true;
                    }
                }
            }

            if (movePager) {
                if (mZoomView.isVerticalScroll()) {
                    // moveTo takes the new absolute pager offset, not a delta.
                    float distance = mZoomView.getPosition().y - distanceY;
                    mZoomView.moveTo(distance);
                    // Zeroed so the same distance is not also applied to the page content on that
                    // axis.
                    distanceY = 0;
                } else {
                    float distance = mZoomView.getPosition().x - distanceX;
                    mZoomView.moveTo(distance);
                    distanceX = 0.0f;
                }
                mZoomView.notifyScrollStarted();
            }
            if (isPageScroll || !movePager) {
                // The page content scrolls by whatever distance is left. On the axis handed to the
                // pager, that is zero.
                page.scrollTo(distanceX, distanceY);
                mZoomView.drawInvalidate();
            }
        }
        return true;
    }

    /**
     * onSingleTapConfirmedでダブルタップと間違われない正規のシングルタップをハンドリングする
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        LogUtil.v(LOG_TAG, "MotionEvent");
        boolean enable = mZoomView.getmTouchEnable();
        if (enable && mZoomView.getScroller().isFinishedAndFinishEventProcessed()) {
            // ズームアニメーション中は処理しない
            if (moveThread != null) {
                return true;
            }
            // Even a tap marks the gesture as moving, so isPageMoving() is true after a confirmed
            // single tap.
            isPageMoving = true;
            LogUtil.d(LOG_TAG, "onSingleTapConfirmed");

            if (mUIEventListener != null) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                // The view is split into thirds by integer division. Vertical mode maps the top
                // third to onRightAreaTapped and the bottom third to onLeftAreaTapped. Example:
                // width 1080 gives 360 and 720, so x = 300 is left, x = 800 is right, and x = 720
                // is center because the comparison is strict.
                if (mZoomView.isVerticalScroll()) {
                    if (mZoomView.getHeight() / 3 > y) {
                        mUIEventListener.onRightAreaTapped();
                    } else if (mZoomView.getHeight() / 3 * 2 < y) {
                        mUIEventListener.onLeftAreaTapped();
                    } else {
                        mUIEventListener.onCenterAreaTapped();
                    }
                } else {
                    if (mZoomView.getWidth() / 3 > x) {
                        mUIEventListener.onLeftAreaTapped();
                    } else if (mZoomView.getWidth() / 3 * 2 < x) {
                        mUIEventListener.onRightAreaTapped();
                    } else {
                        mUIEventListener.onCenterAreaTapped();
                    }
                }
                // 上下のタップ位置判定は、画面の高さの半分を境界として行う
                if (mZoomView.getHeight() / 2 < y) {
                    mUIEventListener.onLowerAreaTapped();
                } else {
                    mUIEventListener.onUpperAreaTapped();
                }
            }
        }
        return true;
    }

    /**
     * 指定した位置とズーム値をページへ即時に反映する
     */
    private void scrollPage(Page page, PointF toPoint, float toZoomScale) {
        if (page.hasBitmap()) {
            page.setPosition(toPoint.x, toPoint.y);
            page.setZoomScale(toZoomScale);
            if (Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.FIT
                    || Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.DOUBLE) {
                mZoomView.onScale();
            }
        }
    }

    /**
     * 指定した位置とズーム値までアニメーションで移動する
     */
    private void smoothScrollPage(final Page page, final PointF toPoint,
            final float toZoomScale) {
        if (!page.hasBitmap()) {
            return;
        }
        // Halting the old animation first leaves one runnable driving the page. halt also applies
        // the current zoom to all pages.
        if (moveThread != null) {
            moveThread.halt();
            moveThread = null;
        }
        moveThread = new MoveThread(page, toZoomScale, toPoint);
        // The runnable runs on the view's next animation frame and then reposts itself until done.
        ViewCompat.postOnAnimation(mZoomView, moveThread);
    }

    /**
     * Runnable that steps one page's position and zoom toward a target over ten animation frames.
     * It reposts itself with postOnAnimation and clears the outer moveThread when finished.
     */
    public class MoveThread implements Runnable {
        public MoveThread(Page page, float toZoomScale, PointF toPoint) {
            LogUtil.d(LOG_TAG, "start toZoomScale:%f, point:%f,%f", toZoomScale, toPoint.x,
                    toPoint.y);
            this.toPoint = toPoint;
            this.page = page;
            this.toZoomScale = toZoomScale;
            this.speed = 30;
            this.remain = ANIMATION_MILLIS;
            // Step sizes come from the page's state at construction. Example: zoom 1.0 to 2.5
            // gives scaleDif 1.5 and progressScale 0.15 per frame.
            scaleDif = toZoomScale - page.getZoomScale();
            posX = page.getPosition().x;
            posY = page.getPosition().y;
            progressX = (this.toPoint.x - posX) / ANIMATION_FPS;
            progressY = (this.toPoint.y - posY) / ANIMATION_FPS;
            progressScale = scaleDif / ANIMATION_FPS;
        }

        Page page;

        PointF toPoint;

        float toZoomScale;

        float scaleDif;

        float progressScale;

        float posX;

        float posY;

        float progressX;

        float progressY;

        int speed;

        float remain;

        /**
         * Once set, run only reports that animation is off and stops reposting.
         */
        boolean isHalt = false;

        /**
         * Also called from smoothScrollPage on an animation that may still be posted. isHalt makes
         * that pending run a no-op.
         */
        public void halt() {
            isHalt = true;
            isPageMoving = false;
            mZoomView.applyCurrentZoomScaleToAllPages();
            mZoomView.updatePages();
        }

        @Override
        public void run() {
            try {
                mZoomView.setZoomAnimating(!isHalt);
                if (!isHalt) {
                    isPageMoving = true;
                    // Steps are added to the page's current values, so the tenth frame lands near
                    // the target but may carry float drift.
                    page.setPosition(page.getPosition().x + progressX, page.getPosition().y
                            + progressY);
                    page.setZoomScale(page.getZoomScale() + progressScale);
                    remain = remain - speed;
                    // The final frame snaps to the exact target, so repeated additions cannot
                    // leave the zoom slightly off.
                    if (remain <= 0) {
                        LogUtil.d(LOG_TAG, "finish toZoomScale=%f", toZoomScale);
                        page.setPosition(toPoint.x, toPoint.y);
                        page.setZoomScale(toZoomScale);
                        if (Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.FIT
                                || Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.DOUBLE) {
                            mZoomView.onScale();
                        }
                        halt();
                        // Clearing the field lets the gesture handlers accept input again.
                        moveThread = null;
                    }
                    // Set again after a possible halt, so the view sees the animation end on this
                    // frame.
                    mZoomView.setZoomAnimating(!isHalt);
                    mZoomView.drawPostInvalidate();
                    if (!isHalt) {
                        ViewCompat.postOnAnimation(mZoomView, this);
                    }
                }
            } catch (RuntimeException e) {
                LogUtil.e(LOG_TAG, "unexpected error", e);
                mZoomView.postShowDialog(-512);
            }
        }
    }

    /**
     * 指定したポイントを中心として、指定したズーム値に変更する.
     */
    private void zoomWithPoint(Page page, PointF point, float toZoomScale) {
        // Finds the position that keeps the tapped point fixed. The target zoom is set briefly
        // only to read getScale, then restored. Example: getScale 1 becomes 2.5, position (0,0),
        // tap (400,600). diff is (-400,-600), so the target is (-1000+400, -1500+600) =
        // (-600,-900) before fitting.
        float befScroll = page.getScale();
        float befZoom = page.getZoomScale();
        page.setZoomScale(toZoomScale);
        float aftScroll = page.getScale();
        PointF diff = new PointF(page.getPosition().x - point.x, page.getPosition().y - point.y);
        float distanceX = (diff.x * (aftScroll / befScroll)) + point.x;
        float distanceY = (diff.y * (aftScroll / befScroll)) + point.y;
        // Fitting happens while the target zoom is still set, so the allowed range is the one for
        // the new scale.
        distanceX = page.getScaleXposition(distanceX);
        distanceY = page.getScaleYposition(distanceY);
        PointF toPoint = new PointF(distanceX, distanceY);
        // Restoring matters because MoveThread computes scaleDif from the page's zoom at
        // construction. Without it the animation would not change the zoom.
        page.setZoomScale(befZoom);
        smoothScrollPage(page, toPoint, toZoomScale);
    }

    /**
     * スクロールしたスクロール方向がViewのprogression方向かどうかを判定します.
     *
     * @param distanceX スクロールしたスクロール量(X軸)
     * @param distanceY スクロールしたスクロール量(Y軸)
     * @return true:progression方向でありページ位置をスクロールする可能性がある false:progression方向のスクロールでないページ位置をスクロールする可能性がない
     */
    private boolean isViewProgressionAxisScroll(float distanceX, float distanceY) {
        // Equal magnitudes count as off-axis. Example: a vertical reader dragging (5, 5) gets
        // false.
        float scrollX = Math.abs(distanceX);
        float scrollY = Math.abs(distanceY);
        if (mZoomView.isVerticalScroll()) {
            return (scrollX < scrollY);
        } else {
            return (scrollX > scrollY);
        }
    }

    public void setIsPageMoving(boolean isPageMoving) {
        this.isPageMoving = isPageMoving;
    }

    /**
     * With no listener, confirmed taps still set isPageMoving but report no region.
     */
    public void setUIEventListener(UIEventListener uiEventListener) {
        mUIEventListener = uiEventListener;
    }
}
