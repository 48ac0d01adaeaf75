/*
 * Pages through adapter-supplied views along one axis, vertical or horizontal as fixed by the
 * constructor. A page may be longer than the screen, so the user scrolls inside it before reaching
 * the next one. Touches are intercepted once a drag passes the touch slop along the paging axis
 * and are followed with scrollBy. On release, snapToPage picks a target from the offset, velocity
 * and distance and animates there through mScroller; computeScroll drives that animation and
 * completeScroll ends it and repopulates. populate keeps views only for the current page and its
 * CACHE_PAGES neighbours, computes each page's PagePosition, and stores a scroll target in
 * mNextLayoutP that onLayout applies. mCurrentPage, mPagePositions, mViews and mLastSnapPosition
 * are shared by all of these, and the two lists must be sized to the adapter count before any
 * index into them.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 * Subclasses only choose the axis through the vertical flag; the geometry below uses P for the
 * paging axis and Q for the cross axis, so one implementation serves both orientations.
 */
public abstract class AbsViewPager extends ViewGroup {

    private static final String LOG_TAG = AbsViewPager.class.getSimpleName();

    /**
     * Marks a PagePosition whose offset is not computed or was discarded, and also means "no
     * pending scroll" for mNextLayoutP.
     */
    private static final int INVALID_POSITION = -1;

    /**
     * Values held in mScrollState: IDLE after completeScroll, DRAGGING once startDrag runs or a
     * settling scroll is touched, SETTLING while a smooth scroll is set up.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1: f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, so nearly
     * all of the movement happens in the first half of the animation.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Which edge of a page is aligned with the viewport; a null mLastSnapPosition means the offset
     * inside the page is kept instead.
     */
    public enum SnapPosition {
        START, END
    }

    /**
     * onScrollStarted fires on each drag move that actually scrolls, onScrollChanged reports the
     * offset inside the current page, and onPageSelected fires whenever setCurrentPageInternal or
     * snapToPage settles on a page, even the same one.
     */
    public static interface OnPageChangeListener {
        public void onScrollStarted();
        public void onScrollChanged(View view, int width, int height, int xScrollDist, int yScrollDist);
        public void onPageSelected(int position);
    }

    /**
     * A page's start offset and its length along the paging axis, in pixels. When isPositionFixed
     * is set, populate no longer recomputes the offset or size; only a changed layout or a new
     * adapter resets it.
     */
    public static class PagePosition {
        /* package */ int scrollPos = INVALID_POSITION;
        /* package */ int size;
        /* package */ boolean isPositionFixed;

        /**
         * Exclusive end of the page. For example, with scrollPos 1080, size 2160 and a 1080 px
         * screen, endPos is 3240 and the page fills the viewport for any scroll from 1080 to 2160.
         */
        public int endPos() {
            return scrollPos + size;
        }
    }

    private int mMaximumVelocity;
    private boolean mIsBeingDragged;
    /**
     * Set when a gesture moves past the slop along Q first, so the pager leaves the rest of that
     * gesture to its children.
     */
    private boolean mIsUnableToDrag;
    private int mTouchSlop;
    /**
     * P coordinate at ACTION_DOWN, used on ACTION_UP to get the fling direction and the drag
     * distance.
     */
    private float mInitialMotionP;
    /**
     * Last P already turned into scrolling, plus any carried sub-pixel remainder.
     */
    private float mLastMotionP;
    private float mLastMotionQ;
    /**
     * When set, each child extends by half the page margin on both sides, covering the gap between
     * pages.
     */
    private boolean mFillChildrenToMargin;

    private ViewPagerAdapter mAdapter;
    private CanScrollDecider mCanScrollDecider;
    private int mPageMargin;
    private Scroller mScroller;
    /**
     * Used only to compute where a fling inside a page would stop; it is never polled in
     * computeScroll, so it moves nothing on screen.
     */
    private Scroller mScrollerForCalcVelocity;

    private OnPageChangeListener mOnPageChangeListener;
    /**
     * Set by an in-page fling so that populate is skipped and completeScroll does not repopulate;
     * completeScroll clears it.
     */
    private boolean mPopulatePending;
    /**
     * Minimum drag distance in pixels for a fling to change the page.
     */
    private int mFlingDistance;
    private int mMinimumVelocity;
    private int mCurrentPage;
    private int mScrollState = SCROLL_STATE_IDLE;

    private VelocityTracker mVelocityTracker;
    /**
     * Both lists are indexed by adapter position and have one slot per page; mViews holds null for
     * pages outside the cache window.
     */
    private List<PagePosition> mPagePositions;
    private List<View> mViews;
    /**
     * True from the start of a smooth scroll until completeScroll; completeScroll repopulates only
     * while it is set.
     */
    private boolean mScrolling;

    private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
    /**
     * Captured by startDrag: whether the drag began with the current page aligned to its end or
     * start. Only then can a fast fling change the page in determineTargetPage.
     */
    private boolean mIsSnappedToEnd;
    private boolean mIsSnappedToStart;
    /**
     * Scroll position that the next onLayout applies after the children are laid out;
     * INVALID_POSITION means none.
     */
    private int mNextLayoutP = INVALID_POSITION;

    /**
     * Decides whether a page is entered at its start or its end, both when snapping and when
     * populate recomputes the scroll.
     */
    private SnapPosition mLastSnapPosition = SnapPosition.START;

    /**
     * Neighbours kept alive on each side of the current page, so at most three views exist at
     * once.
     */
    private static final int CACHE_PAGES = 1;

    /* VERTICAL => true: VerticalViewPager, false: HorizontalViewPager */
    protected final boolean VERTICAL;

    public AbsViewPager(final Context context, final boolean vertical) {
        super(context);
        VERTICAL = vertical;
        init();
    }

    public AbsViewPager(final Context context, final AttributeSet attrs, final boolean vertical) {
        super(context, attrs);
        VERTICAL = vertical;
        init();
    }

    /**
     * Ends any running animation. abortAnimation makes the Scroller report its final point, so the
     * view jumps there. needPopulate is read before the flags are cleared below, so a repopulate
     * happens only when an animation was marked running and was not an in-page fling.
     * computeScroll calls this on every pass once idle, where it only resets the state.
     */
    private void completeScroll() {
        LogUtil.v(LOG_TAG, "completeScroll scroll=" + getScrollP() + " VERTICAL=" + VERTICAL);
        final boolean needPopulate = mScrolling && !mPopulatePending;
        if (needPopulate) {
            mScroller.abortAnimation();
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();

            if (oldX != x || oldY != y) {
                LogUtil.v(LOG_TAG, "completeScroll scrollTo x=" + x + " y=" + y);
                scrollTo(x, y);
            }
        }
        mScrollState = SCROLL_STATE_IDLE;
        mPopulatePending = false;
        mScrolling = false;
        if (needPopulate) {
            populate();
        }
    }

    /*
     * Picks the page to snap to from the drag offset, the fling velocity and the drag distance.
     */
    private int determineTargetPage(final int cur, final float off, final int vel, final int delta) {
        // Rounds cur + off to the nearest page; the caller clamps off to at least 0, so truncation
        // rounds. For example, cur 2 with off 0.6 gives 3.1, so page 3, and off 0.3 gives 2.8, so
        // page 2.
        int targetPage = (int) (cur + off + 0.5f);
        // A negative velocity means the finger moved toward lower P, which scrolls forward. A
        // long, fast forward fling that starts at the page's end goes to the next page; a backward
        // fling from the page's start goes back one page, but never below mCurrentPage - 1.
        if (Math.abs(delta) > mFlingDistance && Math.abs(vel) > mMinimumVelocity) {
            if (mIsSnappedToEnd && vel < 0) {
                targetPage = cur + 1;
            } else if (mIsSnappedToStart && vel > 0) {
                targetPage = Math.max(cur - 1, mCurrentPage - 1);
            }
        }
        LogUtil.v(LOG_TAG, String.format("determineTargetPage[%d] cur:%d, mCur:%d, scroll:%d, off:%f, vel:%d, delta:%d",
                targetPage, cur, mCurrentPage, getScrollP(), off, vel, delta));
        return targetPage;
    }

    /**
     * These helpers read P (along the paging axis) and Q (across it) so that the gesture code
     * needs no orientation checks.
     */
    private float getMotionEventP(final MotionEvent ev) {
        return (VERTICAL) ? ev.getY() : ev.getX();
    }

    private float getMotionEventQ(final MotionEvent ev) {
        return (VERTICAL) ? ev.getX() : ev.getY();
    }

    private float getPVelocity(final VelocityTracker v) {
        return (VERTICAL) ? v.getYVelocity() : v.getXVelocity();
    }

    private int getScreenSize() {
        return (VERTICAL) ? getHeight(): getWidth();
    }

    private int getScrollP() {
        return (VERTICAL) ? getScrollY(): getScrollX();
    }

    /**
     * The visible Scroller uses the ease-out interpolator; the linear one only serves fling math.
     * mFlingDistance is 25 dp in pixels, so at density 2.0 it is 50 px.
     */
    private void init() {
        mScroller = new Scroller(getContext(), sInterpolator);
        mScrollerForCalcVelocity = new Scroller(getContext(), new LinearInterpolator());

        mPagePositions = new ArrayList<AbsViewPager.PagePosition>();
        mViews = new ArrayList<View>();

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        final ViewConfiguration conf = ViewConfiguration.get(getContext());
        mTouchSlop = conf.getScaledTouchSlop();
        mMinimumVelocity = conf.getScaledMinimumFlingVelocity();
        mMaximumVelocity = conf.getScaledMaximumFlingVelocity();
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * metrics.density);

        LogUtil.v(LOG_TAG, "minVelocity=" + mMinimumVelocity + ", flingDistance=" + mFlingDistance);
    }

    private void scrollByP(final int scroll) {
        if (VERTICAL) {
            scrollBy(0, scroll);
        } else {
            scrollBy(scroll, 0);
        }
    }

    /**
     * Aborting first stops computeScroll from moving the view further along an older animation
     * after this jump.
     */
    private void scrollToP(final int destP) {
        LogUtil.v(LOG_TAG, "scrollToP " + destP);
        mScroller.abortAnimation();
        if (VERTICAL) {
            scrollTo(0, destP);
        } else {
            scrollTo(destP, 0);
        }
    }

    /**
     * Does nothing without an adapter or pages. Out-of-range pages are clamped to the first or
     * last page. When always is false and the page is unchanged and already fully in view, the
     * call returns early. A smooth scroll targets the page's start, or its end-aligned position
     * when mLastSnapPosition is END; otherwise populate records the scroll for the next layout.
     * The listener is notified in both cases.
     */
    private void setCurrentPageInternal(int page, final boolean smoothScroll, final boolean always, final int velocity) {
        LogUtil.v(LOG_TAG, "setCurrentPageInternal " + page);
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        if (page < 0) {
            page = 0;
        } else if (page >= mAdapter.getCount()) {
            page = mAdapter.getCount() - 1;
        }
        if (!always && page == mCurrentPage) {
            // 同じページで表示範囲に収まっているときは処理しない
            final int scroll = getScrollP();
            final PagePosition pagePosition = mPagePositions.get(page);
            if (scroll >= pagePosition.scrollPos && scroll <= pagePosition.endPos() - getScreenSize()) {
                return;
            }
        }
        mCurrentPage = page;
        if (smoothScroll) {
            int destX = mPagePositions.get(page).scrollPos;
            // A null mLastSnapPosition, as left by snapToCenterOf, falls through to the page
            // start.
            if (mLastSnapPosition == SnapPosition.END) {
                destX = mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
            }
            LogUtil.v(LOG_TAG, "smoothScrollTo destP=" + destX + " velocity=" + velocity);
            smoothScrollToP(destX, velocity);
        } else {
            populate();
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(page);
        }
    }

    private void smoothScrollToP(final int destP, final int velocity) {
        if (VERTICAL) {
            smoothScrollTo(0, destP, velocity);
        } else {
            smoothScrollTo(destP, 0, velocity);
        }
    }

    private void smoothScrollToPWithDuration(final int destP, final int duration) {
        if (VERTICAL) {
            smoothScrollToWithDuration(0, destP, duration);
        } else {
            smoothScrollToWithDuration(destP, 0, duration);
        }
    }

    /**
     * Clamps the page, then either flings inside the current page or moves to a page edge. The
     * listener's onPageSelected is called only on the edge path.
     */
    private void snapToPage(int page, final int velocity) {
        LogUtil.v(LOG_TAG, "snapToPage  " + page);
        if (page < 0) {
            page = 0;
        } else if (page >= mAdapter.getCount()) {
            page = mAdapter.getCount() - 1;
        }
        if (page == mCurrentPage) {
            // 同じページで表示範囲に収まっているときはページ内でフリングする
            final int scroll = getScrollP();
            final PagePosition pagePosition = mPagePositions.get(page);
            // Still inside the same page: the fling is simulated within the page's fully visible
            // range. The velocity is negated because a positive value means the finger moved
            // toward higher P, which lowers the scroll. The simulation uses the Scroller's X axis
            // as a plain one-dimensional calculator, and the view then animates to the computed
            // end.
            if (scroll >= pagePosition.scrollPos && scroll <= pagePosition.endPos() - getScreenSize()) {
                mPopulatePending = true;
                mScrollerForCalcVelocity.abortAnimation();
                mScrollerForCalcVelocity.fling(scroll, 0, -velocity, 0, pagePosition.scrollPos,
                        pagePosition.endPos() - getScreenSize(), 0, 0);
                smoothScrollToP(mScrollerForCalcVelocity.getFinalX(), velocity);
                return;
            }
        }
        final int size = getScreenSize();
        final int endOfPage = mPagePositions.get(page).endPos() - size;
        int destP;
        final int cur = mCurrentPage;
        // Going forward or staying, while the viewport is not past the end-aligned position, lands
        // on the page start; going back lands on the page end, so reading resumes where the
        // earlier page was left.
        if (cur <= page && getScrollP() <= endOfPage) {
            mLastSnapPosition = SnapPosition.START;
            destP = mPagePositions.get(page).scrollPos;
        } else {
            mLastSnapPosition = SnapPosition.END;
            destP = mPagePositions.get(page).endPos() - size;
        }
        mCurrentPage = page;
        smoothScrollToP(destP, velocity);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(page);
        }
    }

    /**
     * Does nothing when there are no pages.
     */
    private void startDrag() {
        if (mPagePositions.isEmpty()) {
            return ;
        }
        mScrollState = SCROLL_STATE_DRAGGING;
        final int cur = mPagePositions.get(mCurrentPage).scrollPos;
        final int end = mPagePositions.get(mCurrentPage).endPos();
        mIsSnappedToStart = getScrollP() <= cur;
        mIsSnappedToEnd = getScrollP() >= end - getScreenSize();
        // A layout scroll is still pending, so the current scroll is not final; both flags are
        // cleared and a fling cannot change the page.
        if (mNextLayoutP >= 0) {
            mIsSnappedToStart = false;
            mIsSnappedToEnd = false;
        }
        LogUtil.v(LOG_TAG, String.format("startDrag curPage=%d, snapStart=%b snapEnd=%b scroll=%d nextScroll=%d",
                mCurrentPage, mIsSnappedToStart, mIsSnappedToEnd, getScrollP(), mNextLayoutP));
    }

    /**
     * Asks the CanScrollDecider whether v can scroll by delta along the paging axis.
     *
     * @param v View to test for scrollability
     * @param delta Delta scrolled in pixels
     * @return true if v can be scrolled by delta, false otherwise or when no decider is set
     */
    public boolean canScroll(final View v, final float delta) {
        if (mCanScrollDecider == null) {
            return false;
        }
        if (VERTICAL) {
            return mCanScrollDecider.canScrollVertically(v, delta);
        } else {
            return mCanScrollDecider.canScrollHorizontally(v, delta);
        }
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing. While the Scroller runs, the current point is
        // applied and invalidate asks for the next frame; once it has finished, completeScroll
        // settles the state.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();

            LogUtil.v(LOG_TAG, String.format("computeScroll: still scrolling x: %d => %d   y: %d => %d", oldX, x, oldY, y));

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
            invalidate();
            return;
        }
        completeScroll();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Multi-touch gestures go straight to the current page's view unless a drag is already
        // under way, bypassing the pager's own interception.
        if (!mIsBeingDragged && ev.getPointerCount() > 1) {
            final View current = getCurrentView();
            if (current != null) {
                return current.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a 0..1 distance ratio to sin((f - 0.5) * 0.3 * PI / 2): f = 0 gives about -0.233, f =
     * 0.5 gives 0 and f = 1 gives about +0.233. smoothScrollTo uses it to bend its effective
     * distance around half a screen.
     */
    public float distanceInfluenceForSnapDuration(float f) {
        final float pi = (float) Math.PI;
        f -= 0.5f;
        f *= 0.3f * pi / 2.0f;
        return (float) Math.sin(f);
    }

    public ViewPagerAdapter getAdapter() {
        return mAdapter;
    }

    public CanScrollDecider getCanScrollDecider() {
        return mCanScrollDecider;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public View getCurrentView() {
        // Also returns null when the current page's slot holds no view.
        if (mViews.size() <= mCurrentPage) {
            return null;
        }
        return mViews.get(mCurrentPage);
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    public int getPageMargin() {
        return mPageMargin;
    }

    /**
     * END once the scroll is past the midpoint between the start-aligned and end-aligned
     * positions. For example, a 2000 px page at 0 with a 1000 px screen switches above a scroll of
     * 500.
     */
    public SnapPosition getPositionInPage() {
        final int start = mPagePositions.get(mCurrentPage).scrollPos;
        final int end = mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
        if (getScrollP() > (start + end) / 2) {
            return SnapPosition.END;
        }
        return SnapPosition.START;
    }

    public View getViewAt(final int index) {
        if (mViews.size() <= index) {
            return null;
        }
        return mViews.get(index);
    }

    /**
     * Enters the next page at its start with a smooth scroll; returns false on the last page or
     * without an adapter.
     */
    public boolean goNextPage() {
        final int cur = getCurrentPage();
        if (mAdapter == null || cur >= mAdapter.getCount() - 1) {
            return false;
        }
        setLastSnapPosition(SnapPosition.START);
        setCurrentPage(cur + 1);
        return true;
    }

    /**
     * Enters the previous page at its end, so backward reading continues from its bottom.
     */
    public boolean goPrevPage() {
        final int cur = getCurrentPage();
        if (mAdapter == null || cur <= 0) {
            return false;
        }
        setLastSnapPosition(SnapPosition.END);
        setCurrentPage(cur - 1);
        return true;
    }
    public boolean isFillChildToMargin() {
        return mFillChildrenToMargin;
    }

    /**
     * True when the viewport lies wholly in the page's second half. For a 3000 px page at 0 on a
     * 1000 px screen, edgePos is 2000 - 500 = 1500, so the viewport must be at 1500..2500 or
     * later. Pages up to two screens long must be fully end-aligned.
     */
    public boolean isOnlyEndHalfAreaIsShown() {
        final PagePosition split = mPagePositions.get(mCurrentPage);
        final int screenSize = getScreenSize();
        final int endPos = split.endPos() - screenSize;
        int edgePos = endPos;
        if (split.size > screenSize * 2) {
            edgePos -= split.size / 2 - screenSize;
        }
        return getScrollP() >= edgePos;
    }

    /**
     * Mirror of the end-half test. For the same 3000 px page, edgePos is 500, so the viewport must
     * end at or before the page midpoint of 1500.
     */
    public boolean isOnlyStartHalfAreaIsShown() {
        final PagePosition split = mPagePositions.get(mCurrentPage);
        final int screenSize = getScreenSize();
        final int startPos = split.scrollPos;
        int edgePos = startPos;
        if (split.size > screenSize * 2) {
            edgePos += split.size / 2 - screenSize;
        }
        return getScrollP() <= edgePos;
    }

    public boolean isSnappedToEnd() {
        final PagePosition pp = mPagePositions.get(mCurrentPage);
        return getScrollP() >= pp.endPos() - getScreenSize();
    }

    public boolean isSnappedToStart() {
        final PagePosition pp = mPagePositions.get(mCurrentPage);
        return getScrollP() <= pp.scrollPos;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Decides whether the pager takes the gesture from its children. ACTION_UP and
        // ACTION_CANCEL reset the flags and are never intercepted; later events return early once
        // a decision exists.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        LogUtil.v(LOG_TAG, "onIntercept action=" + action + ", scrollState=" + mScrollState);

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            LogUtil.v(LOG_TAG, "Intercept done");
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }

        switch (action) {
        case MotionEvent.ACTION_MOVE: {
            final float p = getMotionEventP(ev);
            final float dp = p - mLastMotionP;
            final float absDp = Math.abs(dp);
            final float q = getMotionEventQ(ev);
            final float dq = q - mLastMotionQ;
            final float absDq = Math.abs(dq);

            // If the current view can scroll by this delta itself, the child keeps the event; this
            // is checked on every move before the slop test.
            if (canScroll(getCurrentView(), dp)) {
                return false;
            }

            // A drag starts only when P movement exceeds the slop and also exceeds Q movement.
            // Resetting mLastMotionP here keeps the slop distance from being scrolled.
            if (absDp > mTouchSlop && absDp > absDq) {
                mIsBeingDragged = true;
                mLastMotionP = p;
                startDrag();
            } else if (absDq > mTouchSlop) {
                // q 軸方向に動いたときはドラッグできなくする
                mIsUnableToDrag = true;
            }
            break;
        }

        case MotionEvent.ACTION_DOWN: {
            /*
             * Remember location of down touch. ACTION_DOWN always refers to
             * pointer index 0.
             */
            mLastMotionP = mInitialMotionP = getMotionEventP(ev);
            mLastMotionQ = getMotionEventQ(ev);
            // Touching during an animation catches it and intercepts at once; otherwise
            // completeScroll finishes any leftover animation first.
            if (mScrollState == SCROLL_STATE_SETTLING) {
                // スクロール中に触った場合
                mIsBeingDragged = true;
                mIsUnableToDrag = false;
                mScrollState = SCROLL_STATE_DRAGGING;
            } else {
                completeScroll();
                mIsBeingDragged = false;
                mIsUnableToDrag = false;
            }
            break;
        }
        }

        // While not dragging, the velocity tracker is fed here; once dragging, onTouchEvent feeds
        // it.
        if (!mIsBeingDragged) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);
        }

        return mIsBeingDragged;
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        LogUtil.v(LOG_TAG, "onLayout " + changed +
                String.format(": %d, %d, %d, %d, curPage=%d children=%d", left, top, right, bottom, mCurrentPage, getChildCount()));
        if (mAdapter == null) return;

        // Page sizes depend on the view size, so a changed layout discards every position, view
        // and pending scroll and rebuilds empty slots.
        if (changed) {
            mNextLayoutP = -1;
            mPagePositions.clear();
            removeAllViews();
            mViews.clear();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mPagePositions.add(new PagePosition());
                mViews.add(null);
            }
        }

        populate();

        // Only the current page and CACHE_PAGES neighbours on each side have views; populate()
        // may have returned early, so a slot can still be null here.
        final int s = Math.max(mCurrentPage - CACHE_PAGES, 0);
        final int e = Math.min(mCurrentPage + CACHE_PAGES, mAdapter.getCount() - 1);

        int margin = 0;
        if (mFillChildrenToMargin) {
            margin = mPageMargin / 2;
        }
        for (int i = s; i <= e; i++) {
            final PagePosition pp = mPagePositions.get(i);
            final View child = mViews.get(i);
            if (child == null) {
                continue;
            }
            if (VERTICAL) {
                child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(margin * 2 + pp.size, MeasureSpec.EXACTLY));
                child.layout(0, pp.scrollPos - margin, getWidth(), pp.endPos() + margin);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(margin * 2 + pp.size, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                child.layout(pp.scrollPos - margin, 0, pp.endPos() + margin, getHeight());
            }
            LogUtil.v(LOG_TAG, String.format("child layout i=%d, left=%d, width=%d, fixed=%b",
                    i, pp.scrollPos, pp.size, pp.isPositionFixed));
        }

        // Applied after the children are laid out, so the scroll lands on their final positions.
        if (mNextLayoutP >= 0) {
            scrollToP(mNextLayoutP);
            mNextLayoutP = -1;
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        LogUtil.v(LOG_TAG, "onMeasure " + widthMeasureSpec + ", " + heightMeasureSpec);
        // Both dimensions must be EXACTLY, otherwise an IllegalStateException is thrown. populate
        // then returns early until a previous layout has given the view a nonzero size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }
        populate();
    }

    @Override
    public void onScrollChanged(final int x, final int y, final int oldl, final int oldt) {
        final View v = getCurrentView();
        if (v == null || mOnPageChangeListener == null) {
            return;
        }
        // Reports the scroll relative to the current page's start along the paging axis; the
        // cross-axis value stays 0.
        final PagePosition pp = mPagePositions.get(mCurrentPage);
        int xScroll = 0;
        int yScroll = 0;
        if (VERTICAL) {
            yScroll = getScrollP() - pp.scrollPos;
        } else {
            xScroll = getScrollP() - pp.scrollPos;
        }
        mOnPageChangeListener.onScrollChanged(v, getWidth(), getHeight(), xScroll, yScroll);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        LogUtil.v(LOG_TAG, "onTouchEvent action=" + ev.getAction() + ", pointer=" + ev.getPointerCount());
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float p = getMotionEventP(ev);
        final float q = getMotionEventQ(ev);

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mInitialMotionP = mLastMotionP = p;
            mIsBeingDragged = !mScroller.isFinished();
            break;
        }
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                final float deltaP = Math.abs(p - mLastMotionP);
                final float deltaQ = Math.abs(q - mLastMotionQ);
                // Same slop rule as interception, for gestures that no child consumed.
                if (deltaP > mTouchSlop && deltaP > deltaQ) {
                    mIsBeingDragged = true;
                    mLastMotionP = p;
                    startDrag();
                }
            }
            if (mIsBeingDragged) {
                LogUtil.v(LOG_TAG, "mLastMotionX=" + mLastMotionP + ", x=" + p);
                // Scroll to follow the motion event
                final float deltaP = mLastMotionP - p;
                mLastMotionP = p;

                float oldScroll = getScrollP();
                float scrollP = oldScroll + deltaP;
                // carry the sub-pixel remainder over to the next move
                mLastMotionP += scrollP - (int)scrollP;
                if (deltaP < 0) {
                    // A backward move is applied only while the resulting scroll stays above 0; a
                    // move that would cross 0 is not applied.
                    if (scrollP > 0) {
                        final int scroll = (int) Math.max(-scrollP, deltaP);
                        LogUtil.v(LOG_TAG, "scrollBy " + scroll + ", cur=" + scrollP);
                        scrollByP(scroll);
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onScrollStarted();
                        }
                    }
                } else if (deltaP > 0) {
                    // A forward move is applied unless the user is on the last page at or past its
                    // end-aligned position.
                    if (mAdapter != null &&
                            (mCurrentPage < mAdapter.getCount() - 1 ||
                            scrollP < mPagePositions.get(mCurrentPage).endPos() - getScreenSize())) {
                        final int scroll = (int) deltaP;
                        LogUtil.v(LOG_TAG, "scrollBy(2) " + scroll + ", cur=" + scrollP);
                        scrollByP(scroll);
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onScrollStarted();
                        }
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged && mAdapter != null) {
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second, capped at the maximum. Its sign is then forced
                // to match the net displacement since ACTION_DOWN.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) getPVelocity(velocityTracker);
                if (p > mInitialMotionP) {
                    initialVelocity = Math.abs(initialVelocity);
                } else {
                    initialVelocity = -Math.abs(initialVelocity);
                }
                // DragからScrollingへ
                final int s = Math.max(mCurrentPage - CACHE_PAGES, 0);
                final int e = Math.min(mCurrentPage + CACHE_PAGES, mAdapter.getCount() - 1);
                int pos = mCurrentPage;
                // Picks the last cached page whose start lies below the current scroll and skips
                // pages without a position; the default is the current page.
                for (int i = s; i <= e; i++) {
                    final PagePosition split = mPagePositions.get(i);
                    if (split.scrollPos == INVALID_POSITION) {
                        continue;
                    }
                    if (getScrollP() > split.scrollPos) {
                        pos = i;
                    }
                }
                final PagePosition split = mPagePositions.get(pos);
                // How far past that page's end-aligned position the viewport is, in screens. For
                // example, a 2000 px page at 0, a 1000 px screen and a scroll of 1600 give 0.6, so
                // the target rounds to the next page. Negative values, where the viewport is still
                // inside the page, are clamped to 0.
                final float offset = (float) (getScrollP() - split.endPos() + getScreenSize()) / getScreenSize();
                LogUtil.v(LOG_TAG, String.format("offset=%f : (%d - %d) / %d", offset, getScrollP(), split.scrollPos, split.size));

                snapToPage(determineTargetPage(pos, Math.max(offset, 0), initialVelocity, (int) (p - mInitialMotionP)), initialVelocity);
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
            }
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }

        return true;
    }

    private void populate() {
        populate(true);
    }

    /*
     * Creates the views of the pages around the current one, drops the others,
     * and computes the scroll positions of the kept pages.
     */
    private void populate(final boolean keepScroll) {
        if (mAdapter == null) {
            return;
        }
        if (mPopulatePending) {
            LogUtil.i(LOG_TAG, "populate pending");
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            LogUtil.i(LOG_TAG, "ViewPager is not layouted");
            return;
        }

        final PagePosition oldPosition = mPagePositions.get(mCurrentPage);
        int oldOffset = 0;
        if (oldPosition.scrollPos >= 0) {
            oldOffset = getScrollP() - oldPosition.scrollPos;
        }
        LogUtil.v(LOG_TAG, "populate curPage=" + mCurrentPage + ", oldScroll=" + getScrollP() + ", offset=" + oldOffset
                + ", snap=" + mLastSnapPosition + ", next=" + mNextLayoutP);

        final int s = Math.max(mCurrentPage - CACHE_PAGES, 0);
        final int e = Math.min(mCurrentPage + CACHE_PAGES, mAdapter.getCount() - 1);
        LogUtil.v(LOG_TAG, "populate s=" + s + ", e=" + e);

        int pos = 0;
        boolean prevFixed = false;
        // Offsets are laid out consecutively from 0, or from just after page s - 1 when that page
        // is fixed, with mPageMargin between pages.
        if (s > 0 && mPagePositions.get(s - 1).isPositionFixed) {
            LogUtil.v(LOG_TAG, "position is fixed pos=0");
            pos = mPagePositions.get(s - 1).endPos() + mPageMargin;
            prevFixed = true;
        }

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mViews.get(i);
            final PagePosition pp = mPagePositions.get(i);
            if (i >= s && i <= e) {
                if (child == null) {
                    child = mAdapter.getItem(i);
                    mViews.set(i, child);
                }
                // Views are added at index 0, and each kept ZoomView has resetPositionAndScale
                // called on every pass.
                if (child.getParent() == null) {
                    addView(child, 0);
                }
                if (child instanceof ZoomView) {
                    ((ZoomView) child).resetPositionAndScale();
                }
                LogUtil.v(LOG_TAG, " populate calculating position i=" + i + ", size="
                        + mAdapter.getViewSize(i, getWidth(), getHeight()) + ", pos=" + pos + ", fixed="
                        + pp.isPositionFixed + " width=" + getWidth() + " height=" + getHeight());
                if (!pp.isPositionFixed) {
                    pp.size = mAdapter.getViewSize(i, getWidth(), getHeight());
                    pp.scrollPos = pos;
                    // A page becomes fixed when the window starts at page 0 or directly after a
                    // fixed page, so its offset is tied to 0 through a chain of fixed pages.
                    pp.isPositionFixed = prevFixed || s == 0;
                }
                pos += pp.size + mPageMargin;
            } else {
                // destroyItem is called on every pass for each page outside the window, passing
                // the stored view, which is null for pages never created or already dropped.
                mAdapter.destroyItem(i, child);
                if (child != null) {
                    removeView(child);
                    mViews.set(i, null);
                }
                if (!pp.isPositionFixed) {
                    pp.scrollPos = INVALID_POSITION;
                }
            }
        }

        requestLayout();

        // Chooses where the next layout scrolls, measured on the formerly current page's
        // recomputed position: its end-aligned position for END, its start for START, and for null
        // its new start plus the saved offset unless a scroll is already pending. For example, a
        // start moving from 2020 to 2040 with offset 300 gives 2340.
        if (keepScroll) {
            LogUtil.v(LOG_TAG, "calc newScroll. position=" + mLastSnapPosition + " mNextLayoutP=" + mNextLayoutP);
            if (mLastSnapPosition == SnapPosition.END) {
                mNextLayoutP = oldPosition.endPos() - getScreenSize();
            } else if (mLastSnapPosition == SnapPosition.START) {
                mNextLayoutP = oldPosition.scrollPos;
            } else if (mNextLayoutP < 0) {
                LogUtil.v(LOG_TAG, "calc newScroll. (mNextLayoutP < 0)  old.scrollPos " + oldPosition.scrollPos
                        + " oldOffset=" + oldOffset);
                mNextLayoutP = oldPosition.scrollPos + oldOffset;
            }
        } else {
            mNextLayoutP = INVALID_POSITION;
        }
        LogUtil.v(LOG_TAG, "newScroll=" + mNextLayoutP);
    }

    @Override
    public void removeAllViews() {
        // Each remembered ZoomView also has clearBitmaps called. A Throwable is printed and
        // swallowed so that the remaining views are still processed. mViews itself is left as is
        // for the caller to clear.
        super.removeAllViews();
        for (View v : mViews) {
            if (v == null) {
                continue;
            }
            try {
                if (v instanceof ZoomView) {
                    ((ZoomView) v).clearBitmaps();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Resets all state and scroll, creates one empty slot per page, and selects page 0 without
     * animation. Views are created by populate once the pager has a size.
     */
    public void setAdapter(final ViewPagerAdapter adapter) {
        removeAllViews();
        mCurrentPage = 0;
        mViews.clear();
        mPagePositions.clear();
        scrollTo(0, 0);
        mAdapter = adapter;
        if (adapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mPagePositions.add(new PagePosition());
                mViews.add(null);
            }
            setCurrentPage(0, false);
        }
    }

    public void setCanScrollDecider(final CanScrollDecider decider) {
        mCanScrollDecider = decider;
    }

    public void setCurrentPage(final int currentPage) {
        // always is true, so the scroll is reapplied and the listener notified even when the page
        // is unchanged.
        setCurrentPageInternal(currentPage, true, true, 0);
    }

    public void setCurrentPage(final int currentPage, final boolean smoothScroll) {
        setCurrentPageInternal(currentPage, smoothScroll, true, 0);
    }

    public void setFillChildToMargin(final boolean enable) {
        mFillChildrenToMargin = enable;
    }

    public void setLastSnapPosition(final SnapPosition lastSnapPosition) {
        mLastSnapPosition = lastSnapPosition;
    }

    public void setOnPageChangeListener(final OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    /**
     * Affects only offsets computed afterward; fixed pages keep their earlier gaps.
     */
    public void setPageMargin(final int pageMargin) {
        mPageMargin = pageMargin;
    }

    /**
     * Like {@link View#scrollTo}, but scroll smoothly instead of immediately.
     *
     * @param x the x position to scroll to
     * @param y the y position to scroll to
     * @param velocity the fling velocity used to derive the duration, or 0
     */
    public void smoothScrollTo(final int x, final int y, int velocity) {
        LogUtil.v(LOG_TAG, "smoothScrollTo " + x + ", " + y);
        //velocityで、duration変わるようにする
        final int sx = getScrollX();
        final int sy = getScrollY();
        final int dx = x - sx;
        final int dy = y - sy;
        if (dx == 0 && dy == 0) {
            LogUtil.v(LOG_TAG, "direct complete");
            completeScroll();
            return;
        }

        mScrolling = true;
        mScrollState = SCROLL_STATE_SETTLING;

        // Only the paging-axis distance sets the duration.
        final int delta = VERTICAL ? dy : dx;

        final int width = getScreenSize();
        final int halfWidth = width / 2;
        // For example, width 1080 and delta 540 give a ratio of 0.5, an influence of 0 and a
        // distance of 540.
        final float distanceRatio = Math.min(1, 1.0f * Math.abs(delta) / width);
        final float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);

        int duration = 0;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // With a velocity, the duration is four times the time to cover the distance: 540 px
            // at 2000 px/s gives 4 * 270 = 1080 ms. Without one, each page width (plus margin)
            // travelled adds 100 ms to a 100 ms base, so one full page gives 200 ms.
            duration = 4 * (Math.round(1000 * Math.abs(distance / velocity)));
        } else {
            final float pageDelta = (float) Math.abs(delta) / (width + mPageMargin);
            duration = (int) ((pageDelta + 1) * 100);
        }

        // Every smooth scroll is capped at 600 ms.
        duration = Math.min(duration, 600);

        smoothScrollToWithDuration(x, y, duration);
    }

    public void smoothScrollToWithDuration(final int x, final int y, final int duration) {
        final int sx = getScrollX();
        final int sy = getScrollY();
        final int dx = x - sx;
        final int dy = y - sy;
        // A zero distance completes at once, and it still repopulates if an earlier animation was
        // marked running.
        if (dx == 0 && dy == 0) {
            LogUtil.v(LOG_TAG, "direct complete");
            completeScroll();
            return;
        }

        mScrolling = true;
        mScrollState = SCROLL_STATE_SETTLING;
        // invalidate triggers computeScroll, which applies the Scroller's positions frame by
        // frame.
        mScroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }

    /**
     * For pages longer than two screens, START moves to where the viewport ends at the page
     * midpoint and END to where it begins there; shorter pages are simply start- or end-aligned.
     * mLastSnapPosition becomes null so that later populate passes keep this offset.
     */
    public void snapToCenterOf(final SnapPosition pos) {
        final int offset = getScreenSize();
        final PagePosition pp = mPagePositions.get(mCurrentPage);
        int destP = 0;
        if (pos == SnapPosition.START) {
            destP = pp.scrollPos;
            final int width = pp.size;
            if (width > offset * 2) {
                destP += width / 2 - offset;
            }
        } else {
            destP = pp.endPos() - getScreenSize();
            final int width = pp.size;
            if (width > offset * 2) {
                destP -= width / 2 - offset;
            }
        }
        mLastSnapPosition = null;
        smoothScrollToPWithDuration(destP, 1000);
    }

    /**
     * Aligns the current page's chosen edge with the viewport over 1000 ms and remembers that edge
     * for later repopulation.
     */
    public void snapToPosition(final SnapPosition pos) {
        int destP;
        if (pos == SnapPosition.START) {
            destP = mPagePositions.get(mCurrentPage).scrollPos;
        } else {
            destP = mPagePositions.get(mCurrentPage).endPos() - getScreenSize();
        }
        mLastSnapPosition = pos;
        smoothScrollToPWithDuration(destP, 1000);
    }

    /**
     * Steps through long pages in two moves: for a 3000 px page on a 1000 px screen, the first
     * call snaps to 1500 and the next one, now in the end half, turns the page.
     */
    public void tryMovePageOrSnapToCenterOfNext() {
        if (isOnlyEndHalfAreaIsShown()) {
            goNextPage();
        } else {
            snapToCenterOf(SnapPosition.END);
        }
    }

    public void tryMovePageOrSnapToCenterOfPrev() {
        if (isOnlyStartHalfAreaIsShown()) {
            goPrevPage();
        } else {
            snapToCenterOf(SnapPosition.START);
        }
    }

    /**
     * Turns the page only when it is already end-aligned; otherwise it first aligns the end, so
     * every page end is shown before moving on.
     */
    public void tryMovePageOrSnapToNext() {
        if (isSnappedToEnd()) {
            goNextPage();
        } else {
            snapToPosition(SnapPosition.END);
        }
    }

    public void tryMovePageOrSnapToPrev() {
        if (isSnappedToStart()) {
            goPrevPage();
        } else {
            snapToPosition(SnapPosition.START);
        }
    }

}
