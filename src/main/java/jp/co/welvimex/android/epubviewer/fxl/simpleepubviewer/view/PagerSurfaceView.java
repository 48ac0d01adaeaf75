/*
 * A paging view that shows pages as one long strip: pages run right to left when scrolling
 * horizontally and top to bottom when scrolling vertically. It shifts the canvas by mPosition and
 * draws at most three pages at a time: the previous, current and next entries of mShowingPages.
 * Drags and flings go to gesture listeners, and when the finger lifts the view scrolls to the
 * nearest page. Each scroll ends with updatePages, which rebuilds that three-page window, asks
 * PageImageLoadManager to load those bitmaps and clears every other page. Calls must run setup,
 * then updateLayout, before anything else, because mPosition stays null until then and most paths
 * skip work while it is null.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import jp.co.welvimex.android.epubviewer.app.AbstractEpubViewerActivity;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.adapter.FxlPagerAdapter;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.controller.PageController;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.HorizontalAlign;
import android.view.ScaleGestureDetector;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.SimplePagerSurfaceOnGestureListener;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.SimplePagerSurfaceScaleGestureListener;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.UIEventListener;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.VerticalAlign;
import androidx.core.view.ViewCompat;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Config;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.ImageLoadThread;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Page;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.PageImageLoadManager;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * Positions are in strip coordinates: mPosition holds the negated strip offset of the viewport, so
 * at rest on page i it equals minus getPagePositionX(i) or minus getPagePositionY(i). The page is
 * found again from mPosition after each scroll.
 */
public class PagerSurfaceView extends View implements PageController {

    private static final String LOG_TAG = PagerSurfaceView.class.getSimpleName();

    /**
     * setup maps each mode to a page list. PORTRAIT_STANDARD and LANDSCAPE_ZOOM use the adapter's
     * single-page list; the two SPREAD modes use its spread list.
     */
    public enum Mode {
        PORTRAIT_STANDARD,
        PORTRAIT_SPREAD,
        LANDSCAPE_SPREAD,
        LANDSCAPE_ZOOM;
    }

    // ページ境界の誤差許容範囲
    private int PAGE_SCROLL_SLOP = 60;

    /**
     * onScrollStarted fires only through notifyScrollStarted. onPageSelected fires from jumpToPage
     * and from the snap after a touch release, both before the scroll animation starts, so
     * mCurrentPage already holds the target page.
     */
    public interface OnPageChangeListener {
        public void onScrollStarted(PagerSurfaceView pagerView);
        public void onPageSelected(PagerSurfaceView pagerView,
                int currentPage,
                int prevPage);
    }

    private OnPageChangeListener mOnPageChangeListener;
    private FxlPagerAdapter mAdapter;
    /**
     * mCurrentPage indexes mPageList. mPendingPage is -1 when no jump is waiting; otherwise it
     * holds a page that jumpToPage asked for before the surface was ready, and updateLayout
     * applies it.
     */
    private int mCurrentPage = 0, mPendingPage = -1;
    /**
     * Gap in pixels between neighbouring pages along the scroll axis. Half of it (15, by integer
     * division) offsets the page boundaries in getPageFromPositionX/Y.
     */
    private int mPagePadding = 30;
    /**
     * Canvas translation for the strip; null means not ready (see isSurfaceReady). cleanup sets it
     * to null and updateLayout recreates it.
     */
    protected PointF mPosition;
    /**
     * One-shot flag: the next updatePages uses it to choose the current page's alignment in
     * PORTRAIT_SPREAD, then resets it to false.
     */
    private boolean mSinglePageIsTailPage = false;
    /**
     * Set from the constructor argument. When true, redraws are skipped until some shown page has
     * a bitmap, a jump to an unloaded page turns touch off, LANDSCAPE_ZOOM scrolls vertically, and
     * a different background color is used.
     */
    private boolean mOmf = true;
    /**
     * Set together with the tail flag by setTailPageFlag; cleared when the current page's load
     * completes.
     */
    private boolean mNotReadBitmpStillAfterRotation = false;
    /**
     * Turned off by jumpToPage when the target page has no bitmap (only when mOmf is true); turned
     * back on by the load-complete listener for the current page.
     */
    private boolean mTouchEnable = true;
    /**
     * Forces vertical scrolling whatever the mode; read by isVerticalScroll.
     */
    private boolean mIsForceVerticalScroll = false;
    /**
     * Copied onto each shown page's bitmap holder during updatePages.
     */
    private boolean mIsPictureMode = false;

    private Mode mMode;
    /**
     * Drives both strip scrolling and panning inside the current page; scrollingTargetIsChild
     * tells computeScroll which one to update.
     */
    private FinishDetectableScroller mScroller;
    private Handler mHandler;
    private ReversiblePager mReversiblePager;
    private List<Page> mPageList;
    /**
     * Window of up to three shown pages; see updatePages for which slot holds the current page.
     */
    private Page[] mShowingPages = new Page[3];
    private AbstractEpubViewerActivity mActivity;
    private boolean mDisablePaginateAnimation;
    /**
     * Counts draw failures in a row. onTouchEvent resets it, and onDraw rethrows once it goes past
     * ERROR_RETRY_MAX_COUNT.
     */
    private int errorCnt = 0;
    private final int ERROR_RETRY_MAX_COUNT = 3;
    /**
     * Rebuilt on each onLayout on API 29 and above to cover the whole view.
     */
    private List<Rect> exclusionRects;

    private final SimplePagerSurfaceScaleGestureListener mScaleGestureListener;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final SimplePagerSurfaceOnGestureListener mGestureListener;
    private final GestureDetector mGestureDetector;
    private final BookshelfInterface mBookshelfInterface;
    private final PageImageLoadManager mImageLoadManager;


    /**
     * Zoom animation state that onDraw reads. It only changes at the end of a draw, copied from
     * mPendingZoomAnimating.
     */
    private boolean mZoomAnimating;
    /**
     * Written by setZoomAnimating; applied in onDraw after the frame so the flag never changes
     * partway through a draw.
     */
    private boolean mPendingZoomAnimating;
    /**
     * True between ACTION_DOWN and ACTION_UP/CANCEL; onDraw passes it on when drawing pages.
     */
    private boolean mTouching;

    /**
     * Finger position at ACTION_DOWN. On release, the sign of the drag relative to it decides
     * which edge of the viewport picks the target page.
     */
    private float mBefTouchX = 0.0f;
    private float mBefTouchY = 0.0f;

    long drawdEndMillis;
    long drawStartMillis = System.currentTimeMillis();

    /**
     * The context must be an AbstractEpubViewerActivity or the cast throws ClassCastException. The
     * Handler is bound to the Looper of the constructing thread, and postShowDialog runs its
     * dialogs there.
     */
    public PagerSurfaceView(Activity context, ReversiblePager reversiblePager,
            BookshelfInterface bookshelfInterface, FxlPagerAdapter adapter, boolean isBasicTextLayoutBook) {
        super(context);
        mActivity = (AbstractEpubViewerActivity) context;
        mBookshelfInterface = bookshelfInterface;
        mHandler = new Handler();

        mReversiblePager = reversiblePager;
        mAdapter = adapter;
        mOmf = isBasicTextLayoutBook;
        mScroller = new FinishDetectableScroller(context, new DecelerateInterpolator(2f));
        mGestureListener = new SimplePagerSurfaceOnGestureListener(this);
        mGestureDetector = new GestureDetector(context, mGestureListener);
        // Long press is off, so held touches reach the gesture listener only as scroll or fling
        // events.
        mGestureDetector.setIsLongpressEnabled(false);
        mScaleGestureListener = new SimplePagerSurfaceScaleGestureListener(this);
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        // mCompleteListener is a field initializer, so it is already set when the constructor body
        // passes it here.
        mImageLoadManager = new PageImageLoadManager(context, mAdapter, mCompleteListener);
    }

    /**
     * Stops every load before resetting pages so that no finished load writes into a page that has
     * been reset. It then empties the list and returns the view to page 0 and to the not-ready
     * state.
     */
    private void cleanup() {
        LogUtil.v(LOG_TAG, "");
        mImageLoadManager.stopAllTasks();
        if (mPageList != null) {
            for (Page page : mPageList) {
                page.reset();
            }
            mPageList.clear();
        }
        mPosition = null;
        mCurrentPage = 0;
    }

    /**
     * Clamps a strip offset to the scroll range [-(viewSize - pageSize), 0] on the active axis.
     * For example, with three pages 1000 px wide and 30 px padding, viewWidth is 3060 and the
     * range is [-2060, 0]: -2500 becomes -2060 and 100 becomes 0.
     */
    private float getMoveTo(float position) {
        float viewSize, pageSize;
        if (isVerticalScroll()) {
            viewSize = getViewHeight();
            pageSize = getPageHeight();
        } else {
            viewSize = getViewWidth();
            pageSize = getPageWidth();
        }

        final float minimum = -1f * (viewSize - pageSize);
        float toTo = position;
        if (position < minimum) {
            toTo = minimum;
        } else if (position > 0) {
            toTo = 0;
        }
        LogUtil.v(LOG_TAG, "base=%f, diff=%f", position, minimum);

        return toTo;
    }

    /**
     * Returns -1 if the page is not in the current list.
     */
    private int getPageIndex(Page page) {
        return mPageList.indexOf(page);
    }

    /**
     * Every public path that reads mPosition checks this first or relies on a caller that did.
     */
    private boolean isSurfaceReady() {
        return mPosition != null;
    }

    /**
     * Scans all three window slots; empty slots are skipped.
     */
    private boolean oneOrMoreHasBitmap() {
        for (Page page : mShowingPages) {
            if (page != null && page.hasBitmap()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues a reload only when the page reports that its quality should change on zoom; it does
     * not change the current bitmap here.
     */
    private void replaceToHighQuality(Page page) {
        if (page.shouldReplaceQualityOnZoom()) {
            LogUtil.d(LOG_TAG, "start replacing to high quality image %s, cur=%d", page, mCurrentPage);
            mImageLoadManager.addImageLoadThread(page, Page.QualityType.HIGH);
        }
    }

    private void replaceToNormalQuality(Page page) {
        if (page.shouldReplaceQualityOnZoom()) {
            LogUtil.d(LOG_TAG, "start replacing to normal quality image %s, cur=%d", page, mCurrentPage);
            mImageLoadManager.addImageLoadThread(page, Page.QualityType.NEUTRAL);
        }
    }

    /**
     * このPagerSurfaceViewの見開きページの件数からページ数を算出
     *
     * @param spreadPageCount 見開き時のページ数
     *
     * @return 単ページ時のページ数
     */
    private int singlePageCountFromSpreadPageCount(int spreadPageCount) {
        // Adds the center, left and right file paths of every spread before the given spread to
        // get the single-page index where that spread starts. It then adds one more when
        // spreadPositionIsLeftPage reports the left half of the target spread. For example,
        // spreads [center], [L,R] and index 2 give 1+2 = 3, or 4 if the check is true.
        int singleIndex = 0;
        LogUtil.v(LOG_TAG, "start spreadPageCount=%d, singlePageCount=%d", spreadPageCount, singleIndex);
        for (int idx = 0; idx < spreadPageCount; idx++) {
            Page page = mPageList.get(idx);

            if (null != page.getCenterFilePath()) {
                // 両面センターリング用ページ
                singleIndex++;
            }

            if (null != page.getLeftFilePath()) {
                // 両面左ページ
                singleIndex++;
            }

            if (null != page.getRightFilePath()) {
                // 両面右ページ
                singleIndex++;
            }
        }

        // 見開き最終ページかどうかの判定
        Page page = mPageList.get(spreadPageCount);
        // The target spread is read as well, so spreadPageCount must be smaller than the list
        // size.
        boolean spreadIsLeftPage = spreadPositionIsLeftPage(page);

        if (spreadIsLeftPage) {
            singleIndex++;
        }

        LogUtil.v(LOG_TAG, "end spreadPageCount=%d, singlePageCount=%d", spreadPageCount, singleIndex);
        return singleIndex;
    }

    /**
     * 単ページのページ数から見開きページ数を算出
     *
     * @param singlePageCount  単ページ時のページ数
     *
     * @return 見開き時のページ数
     */
    private int spreadPageCountFromSinglePageCount(int singlePageCount) {
        // Walks spreads from index 0 and takes away the number of file paths in each until count
        // is no longer positive. spreadIndex counts the spreads walked, and count ends at 0 or
        // below. For example, spreads [center], [L,R], [L,R] with single page 2 finish with
        // spreadIndex 2 and count -1, which gives spread 1.
        int spreadIndex = 0;
        LogUtil.v(LOG_TAG, "start spreadPageCount=%d, singlePageCount=%d", spreadIndex, singlePageCount);
        int idx = 0;
        int count = singlePageCount;
        while (count > 0) {
            Page page = mPageList.get(idx);

            if (null != page.getCenterFilePath()) {
                // 両面センターリング用ページ
                count--;
            }

            if (null != page.getLeftFilePath()) {
                // 両面左ページ
                count--;
            }

            if (null != page.getRightFilePath()) {
                // 両面右ページ
                count--;
            }

            spreadIndex++;
            idx++;
        }

        // 見開き最終ページかどうかの判定
        Page page = mPageList.get(spreadIndex + count);
        // The tail flag is set only when the spread found has both halves: in reverse order when
        // count ends at exactly 0, and otherwise when it overshoots by exactly one (-1).
        if (null != page.getLeftFilePath() && null != page.getRightFilePath()) {
            // 両面ページの場合のみ見開き最終ページの可能性がある

            if (mReversiblePager.isReverse()) {
                if (0 == count) {
                    mSinglePageIsTailPage = true;
                }
            } else {
                if (-1 == count) {
                    mSinglePageIsTailPage = true;
                }
            }
        }

        LogUtil.v(LOG_TAG, "end spreadPageCount=%d, singlePageCount=%d mSinglePageIsTailPage=%b", spreadIndex, count, mSinglePageIsTailPage);
        // The overshoot is taken back, so a single page that falls inside a two-page spread maps
        // to that spread.
        return spreadIndex + count;
    }

    /**
     * Copies the current page's zoom onto every page in the list, including those not shown.
     */
    public void applyCurrentZoomScaleToAllPages() {
        float currentZoomScale = getZoomScale();
        for (Page page : mPageList) {
            page.setZoomScale(currentZoomScale);
        }
    }

    @Override
    public void computeScroll() {
        try {
            LogUtil.v(LOG_TAG,
                    "scrollingTargetIsChild=%b, isFinished=%b",
                    mScroller.scrollingTargetIsChild(),
                    mScroller.isFinished());

            // Child mode pans inside the current page by moving its position; the strip offset
            // stays the same.
            if (mScroller.scrollingTargetIsChild()) {
                // スクロール対象がページ内の場合はページの位置を更新する
                if (mScroller.computeScrollOffset()) {
                    getCurrentPage().setPosition(mScroller.getCurrX(), mScroller.getCurrY());
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else {
                // Strip mode moves the strip along the active axis and clamps through moveTo. It
                // asks for another frame only while the scroller is still running.
                if (mScroller.computeScrollOffset()) {
                    if (isVerticalScroll()) {
                        LogUtil.v(LOG_TAG, "moveTo toY=%d", mScroller.getCurrY());
                        moveTo(mScroller.getCurrY());
                    } else {
                        LogUtil.v(LOG_TAG, "moveTo toX=%d", mScroller.getCurrX());
                        moveTo(mScroller.getCurrX());
                    }

                    // まだ終わってないなら再描画を呼ぶ
                    if (!mScroller.isFinished()) {
                        drawInvalidate();
                    }
                }
            }

            // isFinishedNow lets the window be rebuilt once when a strip scroll ends, not on every
            // later frame. Pans inside a page never rebuild it.
            if (mScroller.isFinishedNow() && !mScroller.scrollingTargetIsChild()) {
                updatePages();
            }
        } catch (RuntimeException e) {
            // Any runtime error during scrolling is logged and shown to the user as dialog -512,
            // not thrown.
            LogUtil.e(LOG_TAG, "unexpected error", e);
            mActivity.showDialog(-512);
        }
    }

    /**
     * Stops background loads only; pages and the list keep their state.
     */
    public void destroy() {
        mImageLoadManager.stopAllTasks();
    }

    /**
     * 見開きと単ページを切り替わらせる
     */
    public void doubleTapSpreadChange() {
        // Uses a full reSetup, so this call both converts the index and rebuilds the list and
        // layout. The reverse step runs after the switch and is checked against the new mode's
        // scroll direction.
        int singlePageCount = spreadChange(false);

        if (mReversiblePager.isReverse() && isVerticalScroll()){
            singlePageCount = mReversiblePager.reversePageCount(singlePageCount);
        }

        LogUtil.v(LOG_TAG, "jumpPage jumpPage=%d", singlePageCount);

        jumpToPage(singlePageCount, false);
    }

    /**
     * When mOmf is true and none of the window's pages has a bitmap, no redraw is asked for; the
     * load-complete listener asks for it later.
     */
    public void drawInvalidate() {
        boolean hasBitmap = oneOrMoreHasBitmap();
        LogUtil.v(LOG_TAG, "hasBitmap=%b", hasBitmap);
        if (mOmf && !hasBitmap) return;
        invalidate();
    }

    /**
     * Same check as drawInvalidate but uses postInvalidate, which may be called from a thread
     * other than the UI thread.
     */
    public void drawPostInvalidate() {
        boolean hasBitmap = oneOrMoreHasBitmap();
        LogUtil.v(LOG_TAG, "hasBitmap=%b", hasBitmap);
        if (mOmf && !hasBitmap) return;
        postInvalidate();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        LogUtil.i(getClass().getSimpleName(), "finalize " + this);
    }

    public AbstractEpubViewerActivity getActivity() {
        return mActivity;
    }

    /**
     * The result depends on whether the spread state equals the argument. With true, the result is
     * the other layout type: a spread becomes PORTRAIT_STANDARD or LANDSCAPE_ZOOM, and a single
     * page becomes a spread mode. With false, the result matches the current spread state.
     * Orientation picks PORTRAIT or LANDSCAPE.
     */
    public Mode getCorrectMode(boolean calledIndirectly) {
        boolean prevSpread = mReversiblePager.ismSpread();

        if (mReversiblePager.isLandscape()) {
            if (prevSpread == calledIndirectly) {
                return Mode.LANDSCAPE_ZOOM;
            } else {
                return Mode.LANDSCAPE_SPREAD;
            }
        } else {
            if (prevSpread == calledIndirectly) {
                return Mode.PORTRAIT_STANDARD;
            } else {
                return Mode.PORTRAIT_SPREAD;
            }
        }
    }

    /**
     * Throws if mPageList is null or mCurrentPage is outside it.
     */
    public Page getCurrentPage() {
        return mPageList.get(mCurrentPage);
    }

    /**
     * For bound-paging pages, a horizontal drag shorter than PAGE_SCROLL_SLOP snaps back to the
     * current page. The caller passes mPosition.x (finger moved right) or mPosition.x minus the
     * page width (finger moved left), and adding the page width inside the check cancels that
     * offset.
     */
    public int getCurrentPageFromPositionX(float positionX) {
        Page currentPage = getCurrentPage();
        if (currentPage.shouldBoundPaging(mOmf)) {
            // ページングする本の場合、誤差許容範囲を設定し目的のページを割り出す
            float pagePositionX = getPagePositionX(mCurrentPage);
            // At rest mPosition.x is minus the page position, so diff is the drag distance. For
            // example, current page 1 at 1030 with mPosition.x -990 gives diff 40, which is under
            // 60 and snaps back to page 1.
            float diff = positionX + pagePositionX;

            // The first part catches small positive drags. The second catches small negative ones:
            // with the caller's minus-width offset, -(diff + width) is the size of the leftward
            // drag.
            if (PAGE_SCROLL_SLOP > diff && diff > 0
                    || PAGE_SCROLL_SLOP > (diff + getPageWidth()) * -1 && diff < 0) {

                positionX = -1 * pagePositionX;
            }

            LogUtil.v(LOG_TAG, "diff=%f, positionX=%f, pagePosition=%f", diff, positionX, pagePositionX);
        }

        return getPageFromPositionX(positionX);
    }

    /**
     * The vertical version of the slop check. The caller passes the viewport top (finger moved
     * down) or the viewport bottom (finger moved up), and both are compared against the bottom
     * edge of the current page.
     */
    public int getCurrentPageFromPositionY(float positionY) {
        Page currentPage = getCurrentPage();
        if (currentPage.shouldBoundPaging(mOmf)) {
            // ページングする本の場合、誤差許容範囲を設定し目的のページを割り出す
            float pagePositionY = getPagePositionY(mCurrentPage);
            float pagePositionYBottom = pagePositionY + getPageHeight();
            // At rest on page 1 with 1000 px pages and 30 px padding, the bottom is 2030. The
            // viewport bottom after a 40 px upward drag is 2070, so diff is 40 and the view snaps
            // back to page 1.
            float diff = positionY - pagePositionYBottom;

            if (PAGE_SCROLL_SLOP > diff && diff > 0
                    || PAGE_SCROLL_SLOP > (diff + getPageHeight()) * -1 && diff < 0) {
                positionY = pagePositionYBottom;
            }

            LogUtil.v(LOG_TAG, "diff=%f, positionY=%f, pagePosition=%f", diff, positionY, pagePositionYBottom);
        }

        return getPageFromPositionY(positionY);
    }

    @Override
    public int getCurrentPageIndex() {
        return mCurrentPage;
    }

    @Override
    public int getPageCount() {
        return mPageList.size();
    }

    /**
     * Walks boundaries from page 0's left edge plus half the padding and steps one page plus
     * padding until it passes positionX. For example, with 3060/1000/30 the walk starts at -2045;
     * for -1030 it steps once to -1015 and returns 1.
     */
    public int getPageFromPositionX(float positionX) {
        int pageCount = 0;
        float pagePositionX = getPagePositionX(0) * -1;
        float pageWidth = getPageWidth() + mPagePadding;
        // mPagePadding / 2 is integer division, so the boundary offset is 15 for a padding of 30.
        float pagePosition = pagePositionX + (mPagePadding / 2);
        while (pagePosition < positionX) {
            pagePosition += pageWidth;
            pageCount++;
        }

        pageCount = (pageCount >= 0 ? pageCount : 0);
        return (int) Math.ceil(pageCount);
    }

    /**
     * Walks down from the end of the strip, one page plus padding at a time, until the boundary is
     * at or below positionY. For example, with 1000 px pages, padding 30 and three pages the walk
     * starts at 3075; positionY 2500 stops at 2045 and returns 2.
     */
    public int getPageFromPositionY(float positionY) {
        int pageCount = getPageCount();
        float pagePositionY = getPagePositionY(pageCount);
        float pageHeight = getPageHeight() + mPagePadding;
        float pagePosition = pagePositionY - (mPagePadding / 2);
        while (pagePosition > positionY) {
            pagePosition -= pageHeight;
            pageCount--;
        }
        pageCount = (pageCount >= 0 ? pageCount : 0);
        return (int) Math.ceil(pageCount);
    }

    public float getPageHeight() {
        return getHeight();
    }

    /**
     * Page 0 sits at the far right and each higher index sits one page plus padding further left.
     * For example, with three pages 1000 px wide and 30 px padding, page 0 is at 2060, page 1 at
     * 1030 and page 2 at 0.
     */
    public float getPagePositionX(int index) {
        // 縦スクロールの場合でも横スクロールの場合の位置を返す。
        return (getViewWidth() - (getPageWidth() + mPagePadding) * index) - getPageWidth();
    }

    /**
     * Pages stack downward from 0 in index order, one page height plus padding apart.
     */
    public float getPagePositionY(int index) {
        return (getPageHeight() + mPagePadding) * index;
    }

    public float getPageWidth() {
        return getWidth();
    }

    public PointF getPosition() {
        return mPosition;
    }

    public ReversiblePager getReversiblePager() {
        return mReversiblePager;
    }

    public FinishDetectableScroller getScroller() {
        return mScroller;
    }

    /**
     * In vertical mode the strip height is every page plus the gaps between them. For example,
     * three 1000 px pages with 30 px padding give 3060.
     */
    public float getViewHeight() {
        if (isVerticalScroll()) {
            int pageCount = getPageCount();
            int viewHeight = (getHeight() * pageCount) + (mPagePadding * (getPageCount() - 1));
            return viewHeight;
        } else {
            return getHeight();
        }
    }

    /**
     * In horizontal mode the strip width is pages plus gaps; in vertical mode it is just the view
     * width.
     */
    public float getViewWidth() {
        if (isVerticalScroll()) {
            return getWidth();
        } else {
            int pageCount = getPageCount();
            int viewWidth = (getWidth() * pageCount) + (mPagePadding * (getPageCount() - 1));
            return viewWidth;
        }
    }

    public float getZoomScale() {
        return getCurrentPage().getZoomScale();
    }

    public Mode getmMode() {
        return mMode;
    }

    public boolean getmNotReadBitmpStillAfterRotation() {
        return mNotReadBitmpStillAfterRotation;
    }

    public boolean getmOmf() {
        return mOmf;
    }

    public boolean getmSinglePageIsTailPage() {
        return mSinglePageIsTailPage;
    }

    public boolean getmTouchEnable() {
        return mTouchEnable;
    }

    /**
     * True when the strip is not at the current page's resting offset, for example during a drag
     * or an unsettled scroll.
     */
    public boolean isPagePositionScrolled() {
        if (isVerticalScroll()) {
            return mPosition.y != -getPagePositionY(mCurrentPage);
        } else {
            return mPosition.x != -getPagePositionX(mCurrentPage);
        }
    }

    /**
     * Vertical scrolling is forced, or it comes from mOmf together with LANDSCAPE_ZOOM; any other
     * mode scrolls horizontally.
     */
    public boolean isVerticalScroll() {
        return mIsForceVerticalScroll || (mOmf && mMode == Mode.LANDSCAPE_ZOOM);
    }

    public boolean isZoomed() {
        return getCurrentPage().isZoomed();
    }

    /**
     * Does nothing on the last page; jumpPrevPage likewise does nothing on page 0.
     */
    @Override
    public void jumpNextPage(boolean animate) {
        if (mCurrentPage < mPageList.size() - 1) {
            jumpToPage(mCurrentPage + 1, animate);
        }
    }

    @Override
    public void jumpPrevPage(boolean animate) {
        if (mCurrentPage > 0) {
            jumpToPage(mCurrentPage - 1, animate);
        }
    }

    /**
     * Before the surface is ready only the index is stored, and updateLayout applies it. After
     * that it updates mCurrentPage and notifies the listener, then either animates to the page
     * over 250 ms, with updatePages running when the scroll ends, or moves there at once and
     * rebuilds the window.
     */
    @Override
    public void jumpToPage(int index, boolean animate) {
        LogUtil.i(LOG_TAG, "index %d", index);

        if (isSurfaceReady()) {
            float toX;
            int startX;
            int startY;
            float toY;
            if (isVerticalScroll()) {
                startX = 0;
                startY = (int) mPosition.y;
                toY = -1.0f * getPagePositionY(index);
                toX = 0;
            } else {
                startX = (int) mPosition.x;
                startY = 0;
                toX = -1.0f * getPagePositionX(index);
                toY = 0;
            }

            // Jumping to the page already shown resets the panning inside that page.
            if (mCurrentPage == index) {
                getCurrentPage().initPosition();
            }

            int befPage = mCurrentPage;
            mCurrentPage = index;
            mBookshelfInterface.setAutoBookmark(false);

            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(this, mCurrentPage, befPage);
            }

            // When mOmf is true, touch stays off until the completion listener reports a load for
            // this page.
            if (mOmf) {
                // 表示前に対象となるページにBitmapが貼られてるか確認
                boolean currentIsError = !mPageList.get(mCurrentPage).hasBitmap();

                // 失敗している場合タッチイベントを殺す
                if (currentIsError) {
                    mTouchEnable = false;
                    LogUtil.v(LOG_TAG, "mTouchEnable=%b", mTouchEnable);
                }
            }

            // startScroll takes a distance, so the target offset becomes a delta from the current
            // position.
            if (animate) {
                if (isVerticalScroll()) {
                    toY -= mPosition.y;
                } else {
                    toX -= mPosition.x;
                }

                mScroller.setScrollingTargetIsChild(false);
                mScroller.startScroll(startX, startY, (int) toX, (int) toY, 250);
            } else {
                // Without animation the window must be rebuilt here, because computeScroll will
                // not see a scroll finish.
                if (isVerticalScroll()) {
                    moveTo(toY);
                } else {
                    moveTo(toX);
                }

                updatePages();
            }

            // A jump without animation to an unloaded page skips the redraw; the completion
            // listener's postInvalidate draws it instead.
            if (!animate && !mTouchEnable) return;
            drawInvalidate();
        } else {
            mPendingPage = index;
        }
    }

    /**
     * The argument is used for the active axis, so in vertical mode it sets y. Values are clamped
     * by getMoveTo.
     */
    public void moveTo(float toX) {
        if (!isSurfaceReady()) {
            LogUtil.w(LOG_TAG, "surface not created. skip moveTo %f", toX);
            return;
        }

        if (isVerticalScroll()) {
            mPosition.y = getMoveTo(toX);
        } else {
            mPosition.x = getMoveTo(toX);
        }

        LogUtil.v(LOG_TAG, "mPosition.x=%f, mPosition.y=%f", mPosition.x, mPosition.y);
    }

    public void notifyScrollStarted() {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onScrollStarted(this);
        }
    }

    /**
     * Clears to the mode's background color, shifts the canvas by mPosition and draws each page of
     * the window at its strip position. If drawing fails, it rebuilds the window and tries again
     * up to three times before rethrowing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Thread.dumpStack();
        LogUtil.v(LOG_TAG, "Invalidate");
        super.onDraw(canvas);

        // Nothing is drawn before updateLayout has created mPosition.
        if (!isSurfaceReady()) {
            return;
        }

        final long startMillis = System.currentTimeMillis();
        canvas.save();

        if (mOmf) {
            canvas.drawColor(Config.BACK_COLOR_OMF);
        } else {
            canvas.drawColor(Config.BACK_COLOR);
        }

        float tx = mPosition.x;
        float ty = mPosition.y;

        // ページ送りアニメーションを無効にしている場合は現在ページの位置に固定して描画する
        if (mDisablePaginateAnimation) {
            // With paging animation off, drawing ignores the scroll offset and stays at the
            // current page's resting position.
            if (isVerticalScroll()) {
                ty = -1.0f * getPagePositionY(mCurrentPage);
            } else {
                tx = -1.0f * getPagePositionX(mCurrentPage);
            }
        }

        // Every page in the window is drawn at its own strip coordinate, so this one translation
        // places them all relative to the viewport.
        canvas.translate(tx, ty);
        try {
            for (Page page : mShowingPages) {
                if (page != null) {
                    // ページを描画
                    float x, y;

                    LogUtil.v(LOG_TAG, "page drawing %d", getPageIndex(page));
                    if (isVerticalScroll()) {// 縦スクロール
                        x = 0;
                        y = getPagePositionY(getPageIndex(page));
                    } else {// 横スクロール
                        x = getPagePositionX(getPageIndex(page));
                        y = 0;
                    }
                    LogUtil.v(LOG_TAG, "x=%f, y=%f, tx=%f, ty=%f", x, y, tx, ty);
                    // Pages are drawn with this flag true while a zoom animation runs, a finger is
                    // down or a scroll is in progress.
                    boolean isServicePage = mZoomAnimating
                            || mTouching
                            || !mScroller.isFinished();
                    page.drawToCanvas(canvas, x, y, true, isServicePage, mOmf);
                }
            }
        } catch (RuntimeException e) {
            // 規定回数まではページを更新して再描画を試みる
            if (++errorCnt > ERROR_RETRY_MAX_COUNT) {
                // Past the limit the exception is rethrown; onTouchEvent resets the count, so it
                // counts failures since the last touch.
                LogUtil.e(LOG_TAG, "error_MaxRetryCount", e);
                throw e;
            }

            LogUtil.td(LOG_TAG, "view_retry");
            LogUtil.td(LOG_TAG, "errorCnt : " + errorCnt);
            // Rebuilding the window before the redraw gives the retry a fresh set of pages.
            updatePages();
            invalidate();
            return;
        }

        canvas.restore();

        // A zoom-animation change that arrived during the frame takes effect now, and one more
        // frame is asked for so it gets drawn.
        if (mPendingZoomAnimating != mZoomAnimating) {
            mZoomAnimating = mPendingZoomAnimating;
            drawInvalidate();
        }

        LogUtil.v(LOG_TAG, "drawed %dms", (System.currentTimeMillis() - startMillis));
    }

    /**
     * On API 29 and above the whole view is excluded from system gestures. Layout is then rebuilt
     * only when the bounds changed and the viewer is visible.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.d(LOG_TAG, "onLayout");

        // ビュー全体をシステムジェスチャーの対象外にする
        if (Build.VERSION.SDK_INT >= 29) {
            Rect rect = new Rect();
            rect.set(l, t, r, b);
            exclusionRects = new ArrayList<>();
            exclusionRects.add(rect);
            setSystemGestureExclusionRects(exclusionRects);
        }

        super.onLayout(changed, l, t, r, b);

        try {
            LogUtil.v(LOG_TAG, "changed %b, x=%d, y=%d, w=%d, h=%h", changed, l, t, r, b);

            // An unchanged layout or a hidden viewer keeps the current pages and position as they
            // are.
            if (!changed || !mBookshelfInterface.isViewerVisible()) {
                return;
            }

            updateLayout();
            updatePages();
        } catch (RuntimeException e) {
            LogUtil.e(LOG_TAG, "unexpected error", e);
            mActivity.showDialog(-512);
        }
    }

    /**
     * After a scale gesture the current page is reloaded at high quality when zoomed and at normal
     * quality otherwise.
     */
    public void onScale() {
        LogUtil.d(LOG_TAG, "");

        if (getCurrentPage().isZoomed()) {
            replaceToHighQuality(getCurrentPage());
        } else {
            replaceToNormalQuality(getCurrentPage());
        }
    }

    /**
     * Touches are ignored until the current page has a bitmap holder. On release it picks the
     * target page from the drag direction and snaps to it over 350 ms. The scale detector only
     * gets events while no scroll or page move is running, and the gesture detector gets them
     * unless scaling or the first pointer's id is not 0.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.v(LOG_TAG, "mTouchEnable=%b, action=%d", mTouchEnable, event.getAction());

        //画像表示ページがあった場合のみタッチ操作を有効にする
        if (!isSurfaceReady() || mPageList.get(mCurrentPage).getPageBitmapHolder() == null) return false;

        LogUtil.td(LOG_TAG, "ShowingPage_errorCountClear");
        // Any touch that reaches this point gives onDraw a fresh set of retries.
        errorCnt = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                LogUtil.v(LOG_TAG, "MotionEvent UP");
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP falls through to here, so both the end and the cancel of a gesture
                // clear the scaling, page-moving and touching flags.
                mScaleGestureListener.setIsScalling(false);
                mGestureListener.setIsPageMoving(false);
                mTouching = false;

                if (!mTouchEnable) break;

                // The snap runs only when no scroll is in progress and its finish has already been
                // handled, so it never restarts over a running fling.
                if (mScroller.isFinishedAndFinishEventProcessed()) {
                    // スクロールが終了されたときのみ
                    LogUtil.v(LOG_TAG, "ACTION_UP mPosition.x=%f, mPosition.y=%f", mPosition.x, mPosition.y);
                    int posX = 0;
                    int posY = 0;
                    int startX = (int) mPosition.x;
                    int startY = (int) mPosition.y;
                    int page = 0;

                    if (isVerticalScroll()) {
                        // 縦
                        if (event.getY() - mBefTouchY > 0) {
                            // Finger moved down (content moved down), so the viewport top is
                            // tested; otherwise the viewport bottom is tested.
                            page = getCurrentPageFromPositionY(-1 * mPosition.y);
                        } else {
                            page = getCurrentPageFromPositionY(-1 * mPosition.y + getPageHeight());
                        }

                        startX = 0;
                        posY = (int) (-1.0f * getPagePositionY(page));
                    } else {
                        // 横
                        if (event.getX() - mBefTouchX > 0) {
                            // Finger moved right, so the current offset is tested; moving left
                            // tests the offset minus a page width, which leans the choice toward
                            // lower indexes.
                            page = getCurrentPageFromPositionX(mPosition.x);
                        } else {
                            page = getCurrentPageFromPositionX(mPosition.x - getPageWidth());
                        }

                        startY = 0;
                        posX = (int) (-1.0f * getPagePositionX(page));
                    }

                    // 現在位置とページ位置が異なる場合のみページ位置までスクロールする
                    if (startX != posX || startY != posY) {
                        LogUtil.v(LOG_TAG,
                                "ACTION_UP startX=%d, startY=%d, dx=%d, dy=%d",
                                startX,
                                startY,
                                posX,
                                posY);

                        // The current page changes before the scroll starts, so listeners and
                        // later updatePages see the target page while it is still animating.
                        int prevPage = mCurrentPage;
                        mCurrentPage = page;
                        mBookshelfInterface.setAutoBookmark(false);
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onPageSelected(this, mCurrentPage, prevPage);
                        }

                        // posX/posY are targets, so the deltas are target minus start, and the
                        // scroller moves the strip rather than a page.
                        mScroller.setScrollingTargetIsChild(false);
                        mScroller.startScroll(startX,
                                startY,
                                (posX - startX),
                                (posY - startY),
                                350);
                        drawInvalidate();
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.v(LOG_TAG, "MotionEvent MOVE");
                break;
            case MotionEvent.ACTION_DOWN:
                LogUtil.v(LOG_TAG, "MotionEvent DOWN");
                mTouching = true;
                mBefTouchX = event.getX();
                mBefTouchY = event.getY();

                // A new touch stops a running pan inside the page, so the finger takes over at
                // once.
                if (mScroller.scrollingTargetIsChild()) {
                    scrollerAbortAnimation();
                }

                break;
        }

        // Scaling is detected only when the strip is idle and the gesture listener is not moving
        // pages.
        boolean isFlickProcessing = mScroller.isFinishedAndFinishEventProcessed()
                && !mGestureListener.isPageMoving();

        if (isFlickProcessing) {
            try {
                mScaleGestureDetector.onTouchEvent(event);
            } catch (RuntimeException e) {
                LogUtil.e(LOG_TAG, "ScaleGestureDetector.onTouchEvent unexpected error", e);
            }
        }

        // The ternary applies to the whole ||, so during scaling or when the first pointer's id is
        // not 0 the event is consumed without going to the gesture detector.
        return mScaleGestureListener.isIsScalling()
                || event.getPointerId(0) != 0 ? true : mGestureDetector.onTouchEvent(event);
    }

    /**
     * Runs showDialog on the Handler's thread, so callers on other threads can ask for a dialog.
     */
    public void postShowDialog(final int id) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mActivity.showDialog(id);
            }
        });
    }

    /**
     * Order matters: cleanup nulls mPosition and resets to page 0, setup loads the mode's list,
     * and updateLayout sizes the pages and rebuilds mPosition, applying any pending page.
     */
    public void reSetup(Mode mode) {
        cleanup();
        setup(mode);
        updateLayout();
    }

    /**
     * Also clears the child-target flag, so the next scroll moves the strip unless that flag is
     * set again.
     */
    public void scrollerAbortAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            mScroller.setScrollingTargetIsChild(false);
        }
    }

    public void setForceVerticalScroll(boolean verticalScroll) {
        mIsForceVerticalScroll = verticalScroll;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setPaginateAnimationEnabled(boolean enabled) {
        mDisablePaginateAnimation = !enabled;
    }

    public void setPictureMode(boolean enabled) {
        mIsPictureMode = enabled;
    }

    /**
     * Also sets the rotation flag; the load-complete listener for the current page clears that
     * flag.
     */
    public void setTailPageFlag(boolean singlePageIsTailPage) {
        mSinglePageIsTailPage = singlePageIsTailPage;
        mNotReadBitmpStillAfterRotation = singlePageIsTailPage;
    }

    public void setUIEventListener(UIEventListener listener) {
        mGestureListener.setUIEventListener(listener);
    }

    /**
     * Only stored here; onDraw applies it after its next frame.
     */
    public void setZoomAnimating(boolean isZoomAnimating) {
        mPendingZoomAnimating = isZoomAnimating;
    }

    public void setmCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    /**
     * Picks the page list, the spread flag on the pager, the content mode and the vertical
     * alignment for the mode, then applies the content type to every page. It neither sizes pages
     * nor sets mPosition; updateLayout has to run afterwards.
     */
    public void setup(Mode mode) {
        mMode = mode;
        ContentMode scrollContentMode;
        VerticalAlign verticalAlign;

        switch (mode) {
            case PORTRAIT_STANDARD: {
                mPageList = mAdapter.getSinglePageList();
                mReversiblePager.setmSpread(false);
                scrollContentMode = ContentMode.ASPECT_FIT;
                verticalAlign = VerticalAlign.MIDDLE;
                break;
            }
            case PORTRAIT_SPREAD: {
                mPageList = mAdapter.getSpreadPageList();
                mReversiblePager.setmSpread(true);
                scrollContentMode = ContentMode.HEIGHT_SIDE_FIT;
                verticalAlign = VerticalAlign.MIDDLE;
                break;
            }
            case LANDSCAPE_SPREAD: {
                mPageList = mAdapter.getSpreadPageList();
                mReversiblePager.setmSpread(true);
                scrollContentMode = ContentMode.ASPECT_FIT;
                verticalAlign = VerticalAlign.MIDDLE;
                break;
            }
            case LANDSCAPE_ZOOM: {
                mPageList = mAdapter.getSinglePageList();
                mReversiblePager.setmSpread(false);
                scrollContentMode = ContentMode.WIDTH_FIT;
                verticalAlign = VerticalAlign.TOP;
                break;
            }
            default: {
                throw new IllegalArgumentException("unsupported mode:" + mode);
            }
        }

        // Each page of the new list gets the same content mode and alignment, including pages not
        // shown.
        for (Page page : mPageList) {
            page.setContentType(scrollContentMode, verticalAlign);
        }
    }

    public void showDialog(int id) {
        mActivity.showDialog(id);
    }

    /**
     * Switches between spread and single-page lists and returns the page index to use in the new
     * list. With calledDirectly, only setup runs; otherwise a full reSetup runs. Spread to single
     * converts before switching, because it reads the spread list and the current spread's
     * bitmaps; single to spread converts after switching, because it walks the spread list.
     */
    public int spreadChange(boolean calledDirectly) {
        int jumpPage = mCurrentPage;

        Mode newMode = getCorrectMode(true);
        LogUtil.v(LOG_TAG, "start jumpPage=%d", jumpPage);

        if (mReversiblePager.ismSpread()) {
            // 見開き表示から単ページ表示に切り替わる

            // 見開きのページ数から単ページ時のページ数を算出する
            jumpPage = singlePageCountFromSpreadPageCount(jumpPage);

            // The conversion already ran against the spread list, so the switch can happen now.
            if (calledDirectly) {
                setup(newMode);
            } else {
                reSetup(newMode);
            }
        } else {
            // 単ページ表示から見開き表示に切り替わる

            if (mReversiblePager.isReverse() && isVerticalScroll()) {
                // 逆順かつ縦スクロールの場合、ページ数の反転を行う
                jumpPage = mReversiblePager.reversePageCount(jumpPage);
            }

            // The reverse check above uses the scroll direction of the old single-page mode,
            // because it runs before setup.
            LogUtil.v(LOG_TAG, "in jumpPage=%d", jumpPage);

            // The switch comes first here, because the conversion below walks the new spread list.
            if (calledDirectly) {
                setup(newMode);
            } else {
                reSetup(newMode);
            }

            //単ページのページ数から見開き時のページ数を算出する
            jumpPage = spreadPageCountFromSinglePageCount(jumpPage);
        }

        LogUtil.v(LOG_TAG, "end jumpPage=%d", jumpPage);
        return jumpPage;
    }

    /**
     * 指定ページが見開きページ分割時の左ページか判定する。
     *
     * @param page 判定するページ
     *
     * @return 見開き時左ページの場合true
     */
    public boolean spreadPositionIsLeftPage(Page page) {
        // False unless the page has a bitmap holder with both a left and a right bitmap.
        if (null == page.getPageBitmapHolder()) return false;

        if (null == page.getLeftBitmap()) return false;
        if (null == page.getRightBitmap()) return false;

        // Unzoomed LANDSCAPE_SPREAD does not look at the position: the answer is true only in
        // reverse order.
        if (mMode == Mode.LANDSCAPE_SPREAD && !page.isZoomed()) {
            if (mReversiblePager.isReverse()) {
                return true;
            } else {
                return false;
            }
        }

        // Stays 0 in PORTRAIT_STANDARD and LANDSCAPE_ZOOM, so there the test reduces to whether
        // the page's x offset is past the middle of the view.
        float bitmapFitWidth = 0;

        switch (mMode) {
            case PORTRAIT_SPREAD:
                // 高さに合わせた拡大率で左ページの表示幅を求める
                bitmapFitWidth = page.getLeftBitmapWidth() * (page.getZoomScale() * (getHeight() / page.getLeftBitmapHeight()));
                break;

            case PORTRAIT_STANDARD:
                break;

            case LANDSCAPE_SPREAD:
                bitmapFitWidth = Math.max(page.getLeftBitmapWidth(),
                        page.getRightBitmapWidth()) * page.getScale();
                break;

            case LANDSCAPE_ZOOM:
                break;
        }

        LogUtil.v(LOG_TAG,
                "pagePosition.x=%.0f, zoomScale=%.3f, fitScale=%.3f, bitmapFitWidth=%.0f,"
                        + "getWidth=%d, getHeight=%d",
                page.getPosition().x,
                page.getZoomScale(),
                page.getFitScale(),
                bitmapFitWidth,
                getWidth(),
                getHeight());

        LogUtil.v(LOG_TAG,
                "leftBitmapWidth=%.0f, leftBitmapHeight=%.0f,  rightBitmapWidth=%.0f, "
                        + "rightBitmapHeight=%.0f",
                page.getLeftBitmapWidth(),
                page.getLeftBitmapHeight(),
                page.getRightBitmapWidth(),
                page.getRightBitmapHeight());

        // For example, in PORTRAIT_SPREAD with a 900x1600 view, an 800x1600 left bitmap and zoom
        // 1, the fit width is 800; a page x of -300 gives 500, which is over 450, so the result is
        // true.
        return page.getPosition().x + bitmapFitWidth > getWidth() / 2;
    }

    /**
     * Applies any pending jump, then resets every page and sizes it to the view. Finally it
     * creates mPosition at the current page's resting offset, which makes the surface ready. Needs
     * mPageList from setup for the strip sizes.
     */
    public void updateLayout() {
        LogUtil.v(LOG_TAG, "cur=%d, pending=%d", mCurrentPage, mPendingPage);

        // Page indices requested before layout are applied here.
        if (mPendingPage != -1) {
            mCurrentPage = mPendingPage;
            mPendingPage = -1;
        }

        // Loads stop before the reset, so no running load fills a page that has just been reset.
        if (mPageList != null) {
            mImageLoadManager.stopAllTasks();

            int width = getWidth();
            int height = getHeight();

            for (Page page : mPageList) {
                page.reset();
                page.setPageSize(width, height);
            }
        }

        // mPosition is a new object at the resting offset of mCurrentPage, so any earlier scroll
        // offset is discarded.
        mPosition = isVerticalScroll()
                ? new PointF(0, -getPagePositionY(mCurrentPage))
                : new PointF(-getPagePositionX(mCurrentPage), 0);
    }

    /**
     * Rebuilds the three-page window around mCurrentPage and sets each page's alignment. It then
     * stops and clears every page outside the window and queues loads for window pages by role and
     * by Config.CURRENT_BITMAP_LOAD_TYPE.
     */
    public void updatePages() {
        Thread.dumpStack();

        if (!isSurfaceReady()) {
            LogUtil.w(LOG_TAG, "surface not created. skip updatePages");
            return;
        }

        LogUtil.i(LOG_TAG, "updatePages! current=%d", mCurrentPage);

        int cur;
        LogUtil.markCallStack(LOG_TAG, 2);

        // On the first page the current page takes slot 0 (cur 0) with the next page in slot 1. On
        // the last page it takes slot 2 with the previous page in slot 1. Otherwise the slots hold
        // previous, current and next. A one-page list takes the first case.
        if (mCurrentPage == 0) {
            // 先頭ページの場合
            mShowingPages[1] = (mPageList.size() > 1) ? mPageList.get(mCurrentPage + 1) : null;
            mShowingPages[2] = null;
            cur = 0;
        } else if (mCurrentPage == mPageList.size() - 1) {
            // 最後のページだった場合
            mShowingPages[1] = mPageList.get(mCurrentPage - 1);
            mShowingPages[0] = null;
            cur = 2;
        } else {
            mShowingPages[0] = mPageList.get(mCurrentPage - 1);
            mShowingPages[2] = mPageList.get(mCurrentPage + 1);
            cur = 1;
        }

        // If the current page was already in its slot, it is not placed again, and in horizontal
        // mode its alignment is kept as it was.
        boolean isAlreadyDraw = false;
        if (mShowingPages[cur] == mPageList.get(mCurrentPage)) {
            isAlreadyDraw = true;
        } else {
            mShowingPages[cur] = mPageList.get(mCurrentPage);
        }

        // In vertical mode every call realigns all window pages: previous LEFT/BOTTOM, current and
        // next RIGHT/TOP.
        if (isVerticalScroll()) {
            // 前
            if (cur > 0 && mShowingPages[cur - 1] != null) {
                mShowingPages[cur - 1].setmHorizontalAlign(HorizontalAlign.LEFT);
                mShowingPages[cur - 1].setmVerticalAlign(VerticalAlign.BOTTOM);
            }

            // 現在
            mShowingPages[cur].setmHorizontalAlign(HorizontalAlign.RIGHT);
            mShowingPages[cur].setmVerticalAlign(VerticalAlign.TOP);

            // 後ろ
            if (cur < 2 && mShowingPages[cur + 1] != null) {
                mShowingPages[cur + 1].setmHorizontalAlign(HorizontalAlign.RIGHT);
                mShowingPages[cur + 1].setmVerticalAlign(VerticalAlign.TOP);
            }
        } else {
            // 前
            if (cur > 0 && mShowingPages[cur - 1] != null) {
                mShowingPages[cur - 1].setmHorizontalAlign(HorizontalAlign.LEFT);
                mShowingPages[cur - 1].setmVerticalAlign(VerticalAlign.TOP);
            }
            // 現在
            if (!isAlreadyDraw) {
                // A newly placed current page aligns LEFT in reverse order and RIGHT otherwise.
                mShowingPages[cur].setmHorizontalAlign(mReversiblePager.isReverse()
                        ? HorizontalAlign.LEFT
                        : HorizontalAlign.RIGHT);
                mShowingPages[cur].setmVerticalAlign(VerticalAlign.TOP);
            }

            // 後ろ
            if (cur < 2 && mShowingPages[cur + 1] != null) {
                mShowingPages[cur + 1].setmHorizontalAlign(HorizontalAlign.RIGHT);
                mShowingPages[cur + 1].setmVerticalAlign(VerticalAlign.TOP);
            }
        }

        // 見開き最終ページを片ページ表示する場合の寄せ方向を設定する
        LogUtil.v(LOG_TAG, "mSinglePageIsTailPage=%b", mSinglePageIsTailPage);
        // The flag only acts in PORTRAIT_SPREAD and when the current page's content mode is not
        // ASPECT_FIT. It overrides the horizontal alignment just set: RIGHT in reverse order, LEFT
        // otherwise.
        if (mSinglePageIsTailPage) {
            if (mShowingPages[cur].getmContentMode() != ContentMode.ASPECT_FIT) {
                switch (mMode) {
                    case LANDSCAPE_SPREAD:
                        break;
                    case LANDSCAPE_ZOOM:
                        break;
                    case PORTRAIT_SPREAD:
                        // 逆順は右寄せ、正順は左寄せ
                        if (mReversiblePager.isReverse()) {
                            mShowingPages[cur].setmHorizontalAlign(HorizontalAlign.RIGHT);
                        } else {
                            mShowingPages[cur].setmHorizontalAlign(HorizontalAlign.LEFT);
                        }
                        break;
                    case PORTRAIT_STANDARD:
                        break;
                    default: // no-op
                        break;
                }
            }
        }
        // Reset on every call that gets past the ready check, so one setTailPageFlag or spread
        // conversion affects a single rebuild.
        mSinglePageIsTailPage = false;

        // 表示対象外のページの読み込みを止めて解放する
        for(int i = 0; i< mPageList.size(); i++){
            // A page is kept only if it is the same object as one of the three window slots; every
            // other page has its load stopped and is cleared.
            boolean needStopImageLoadThread = false;
            for(int j = 0; j < 3; j++) {
                if(mShowingPages[j] == mPageList.get(i)){
                    needStopImageLoadThread = true;
                }
            }
            if(needStopImageLoadThread == false) {
                mImageLoadManager.stopImageLoadThread(mPageList.get(i));
                mPageList.get(i).clear();
            }
        }

        // 表示対象のページを読み込む
        for (int i = 0; i < 3; i++) {
            // Window pages load by role: the current page uses the load type and zoom, and
            // neighbours keep an existing bitmap or get a load queued.
            Page page = mShowingPages[i];

            if (page != null) {
                LogUtil.v(LOG_TAG, "hasBitmap=%b, page=%d", page.hasBitmap(), i + 1);

                // Picture mode is applied only when the page already has a bitmap holder.
                if(page.getPageBitmapHolder() != null)
                    page.getPageBitmapHolder().setPictureMode(mIsPictureMode);

                // A current page without a bitmap loads at HIGH for the NOMAL load type; for other
                // types it loads at HIGH when zoomed and NEUTRAL otherwise.
                if (cur == i) {
                    if (!page.hasBitmap()) {
                        if(Config.CURRENT_BITMAP_LOAD_TYPE != Config.BITMAP_LOAD_TYPE.NOMAL){
                            Page.QualityType qualityType = (isZoomed()) ? Page.QualityType.HIGH : Page.QualityType.NEUTRAL;
                            mImageLoadManager.addImageLoadThread(page, qualityType);
                        } else {
                            //通常画像の場合
                            mImageLoadManager.addImageLoadThread(page, Page.QualityType.HIGH);
                        }
                    }
                } else {
                    // A neighbour with a bitmap gets its pan reset and a quality switch that
                    // follows the current page's zoom.
                    if (page.hasBitmap()) {
                        page.initPosition();
                        if (isZoomed()) {
                            replaceToHighQuality(page);
                        } else {
                            replaceToNormalQuality(page);
                        }
                    } else {
                        // A neighbour without a bitmap loads LOW for HIGHLOW and DOUBLE, and loads
                        // by zoom for FIT; no load is queued for any other load type.
                        if (Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.HIGHLOW) {
                            mImageLoadManager.addImageLoadThread(page, Page.QualityType.LOW);
                        } else if (Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.FIT) {
                            Page.QualityType qualityType = (isZoomed()) ? Page.QualityType.HIGH : Page.QualityType.NEUTRAL;
                            mImageLoadManager.addImageLoadThread(page, qualityType);
                        } else if (Config.CURRENT_BITMAP_LOAD_TYPE == Config.BITMAP_LOAD_TYPE.DOUBLE) {
                            mImageLoadManager.addImageLoadThread(page, Page.QualityType.LOW);
                        }
                    }
                }
            }
        }
    }

    // ページ画像の読み込み完了時の処理
    private ImageLoadThread.ImageLoadCompleteListener mCompleteListener = new ImageLoadThread.ImageLoadCompleteListener() {

        // Compares the page with the current page by identity, so only the page at mCurrentPage
        // when the load finishes counts as current.
        @Override
        public void onLoadComplete(Page page,boolean suc) {
            // 現在ページ以外、または読み込みに失敗した場合は位置を初期化する
            if(page != mPageList.get(mCurrentPage)
                    || suc == false){
                // A failed load or a load for a page that is no longer current resets that page's
                // pan position.
                page.initPosition();
            }

            // 現在ページの場合はタッチ操作を有効にして再描画する
            if (page == mPageList.get(mCurrentPage)) {
                // Touch comes back on for the current page even when its load failed, and the
                // redraw is posted so it is safe from a thread other than the UI thread.
                mNotReadBitmpStillAfterRotation = false;
                mTouchEnable = true;

                PagerSurfaceView.this.drawPostInvalidate();
            }
        }
    };

}
