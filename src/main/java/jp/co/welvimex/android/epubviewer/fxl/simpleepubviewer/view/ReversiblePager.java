/*
 * Wraps the caller's adapter so that each page list the view fetches is reversed or not, and
 * records that choice in reversedOrder. toView, the paging commands and the page-change listener
 * then all use that choice to convert indexes. The pager is also the view's UIEventListener: side
 * taps become next or previous page according to tap and the book's direction, centre taps open
 * the options menu unless held back by pendOptionsMenuUntilDoubleTapTimeout, and upper and lower
 * taps do nothing.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import app.model.TouchOperation;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.adapter.FxlPagerAdapter;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.listener.UIEventListener;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.ImageInfo;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Page;

/**
 * The fixed-layout viewers' pager: one PagerSurfaceView, the book's page order (reverse is true
 * for a left-to-right book, whose pages run the other way from the right-to-left default), the
 * spread state and the tap setting. It takes the page view's taps: the sides turn pages, the centre
 * opens the viewer's options menu. The page view lays its strip out right to left, so a reversed
 * book's pages go on it last page first (unless it scrolls down): the pager's page indexes stay in
 * reading order and are mapped to the view's.
 */
public class ReversiblePager implements UIEventListener {
    private final Activity activity;
    private final PagerSurfaceView view;
    private final boolean reverse;
    /**
     * Set by order each time the view fetches a page list, so it follows the latest mode setup; it
     * is false until then.
     */
    private boolean reversedOrder;
    private boolean spread;
    /**
     * Stays 0 until setmTap is called, so until then both side taps go to the next page.
     */
    private int tap;
    /**
     * Uptime in milliseconds before which centre taps are ignored; at 0 they go through from the
     * start.
     */
    private long optionsMenuPendingUntil;

    public ReversiblePager(Activity activity, BookshelfInterface bookshelf, FxlPagerAdapter adapter,
            boolean reverse, boolean isBasicTextLayoutBook) {
        this.activity = activity;
        this.reverse = reverse;
        // Taken from the orientation when the pager is built; only orientationSpreadChange and
        // setmSpread change it later.
        this.spread = isLandscape();
        // The wrapped adapter's lists are built only when the view asks for them, so order reads
        // the view's scroll direction at that time.
        this.view = new PagerSurfaceView(activity, this, bookshelf, inOrder(adapter), isBasicTextLayoutBook);
        view.setUIEventListener(this);
    }

    /** The adapter whose page lists the view takes when it sets up a mode, in the strip's order. */
    private FxlPagerAdapter inOrder(final FxlPagerAdapter adapter) {
        return new FxlPagerAdapter() {
            @Override
            public void close() {
                adapter.close();
            }

            @Override
            public List<Page> getSinglePageList() {
                return order(adapter.getSinglePageList());
            }

            @Override
            public List<Page> getSpreadPageList() {
                return order(adapter.getSpreadPageList());
            }

            @Override
            public InputStream getInputStream(ImageInfo imageInfo) {
                return adapter.getInputStream(imageInfo);
            }
        };
    }

    private List<Page> order(List<Page> pages) {
        // A reverse book gives reversed lists while it scrolls sideways, and reading-order lists
        // while it scrolls vertically.
        reversedOrder = reverse && !view.isVerticalScroll();
        if (reversedOrder) {
            // Reverses, in place, the list object the adapter returned.
            Collections.reverse(pages);
        }
        return pages;
    }

    /** A page index in reading order to the view's, or back. */
    private int toView(int index) {
        // The mapping is its own inverse: with 10 pages, 3 maps to 6 and 6 maps back to 3.
        return reversedOrder ? reversePageCount(index) : index;
    }

    public View getView() {
        return view;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isRTL() {
        return !reverse;
    }

    /** The same page counted from the other end: with 10 pages, 0 gives 9. */
    public int reversePageCount(int index) {
        return view.getPageCount() - 1 - index;
    }

    public boolean ismSpread() {
        return spread;
    }

    public void setmSpread(boolean spread) {
        this.spread = spread;
    }

    public boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether taps at the left and right edges turn to the page on their side (1), or both go on to
     * the next page (0), as the XMDF viewer's flick setting has it.
     */
    public int tapConfigCheck(TouchOperation operation) {
        return operation == TouchOperation.LRTAP ? 1 : 0;
    }

    public void setmTap(int tap) {
        this.tap = tap;
    }

    /** The options menu waits until a second tap can no longer come. */
    public void pendOptionsMenuUntilDoubleTapTimeout() {
        // This only delays the menu: a centre tap inside the window is dropped, not shown later.
        optionsMenuPendingUntil = SystemClock.uptimeMillis() + ViewConfiguration.getDoubleTapTimeout();
    }

    public boolean isVerticalScroll() {
        return view.isVerticalScroll();
    }

    public int getCurrentPageIndex() {
        return toView(view.getCurrentPageIndex());
    }

    public boolean isLastPage(int page) {
        // True for the last index and for anything past it.
        return page >= view.getPageCount() - 1;
    }

    public void setup(PagerSurfaceView.Mode mode) {
        view.setup(mode);
    }

    public void changeMode(PagerSurfaceView.Mode mode) {
        view.reSetup(mode);
    }

    public PagerSurfaceView.Mode getMode() {
        return view.getmMode();
    }

    /** After a rotation: spreads in landscape, single pages in portrait. */
    public void orientationSpreadChange() {
        spread = isLandscape();
        view.reSetup(view.getCorrectMode(false));
    }

    public boolean getSinglePageIsTailPage() {
        return view.getmSinglePageIsTailPage();
    }

    public void setTailPageFlag(boolean singlePageIsTailPage) {
        view.setTailPageFlag(singlePageIsTailPage);
    }

    /** Whether the page shown is the later page of its spread: the left one in a right-to-left book. */
    public boolean currentPageSpreadPositionIsTailPage() {
        boolean left = view.spreadPositionIsLeftPage(view.getCurrentPage());
        // An RTL book (reverse false) gives true on the left page; an LTR book gives true on the
        // right page.
        return reverse != left;
    }

    public void pageScrollOrNextPage() {
        // In a reversed strip, the next page in reading order is the previous one on the view.
        if (reversedOrder) {
            view.jumpPrevPage(true);
        } else {
            view.jumpNextPage(true);
        }
    }

    public void pageScrollOrPrevPage() {
        if (reversedOrder) {
            view.jumpNextPage(true);
        } else {
            view.jumpPrevPage(true);
        }
    }

    public void jumpToPage(int index, boolean animate) {
        // index is in reading order and is converted to the view's order before the jump.
        view.jumpToPage(toView(index), animate);
    }

    public void pageRefresh() {
        view.updatePages();
        view.drawInvalidate();
    }

    public void scrollAbort() {
        view.scrollerAbortAnimation();
    }

    public void setPaginateAnimationEnabled(boolean enabled) {
        view.setPaginateAnimationEnabled(enabled);
    }

    public void setPictureMode(boolean enabled) {
        view.setPictureMode(enabled);
    }

    public void setForceVerticalScroll(boolean verticalScroll) {
        view.setForceVerticalScroll(verticalScroll);
    }

    public void setOnPageChangeListener(final PagerSurfaceView.OnPageChangeListener listener) {
        view.setOnPageChangeListener(new PagerSurfaceView.OnPageChangeListener() {
            @Override
            public void onScrollStarted(PagerSurfaceView pagerView) {
                listener.onScrollStarted(pagerView);
            }

            @Override
            public void onPageSelected(PagerSurfaceView pagerView, int currentPage, int prevPage) {
                // Both indexes reach the listener in reading order.
                listener.onPageSelected(pagerView, toView(currentPage), toView(prevPage));
            }
        });
    }

    public void destroy() {
        view.destroy();
    }

    /** The next page lies to the left in a right-to-left book. */
    @Override
    public void onLeftAreaTapped() {
        // LRTAP (tap 1) in an LTR book turns back from the left side; every other case goes
        // forward.
        if (tap == 1 && !isRTL()) {
            pageScrollOrPrevPage();
        } else {
            pageScrollOrNextPage();
        }
    }

    @Override
    public void onRightAreaTapped() {
        // The mirror case: LRTAP in an RTL book turns back from the right side.
        if (tap == 1 && isRTL()) {
            pageScrollOrPrevPage();
        } else {
            pageScrollOrNextPage();
        }
    }

    @Override
    public void onCenterAreaTapped() {
        // Uptime is compared, so the window is unaffected by wall-clock changes.
        if (SystemClock.uptimeMillis() >= optionsMenuPendingUntil) {
            activity.openOptionsMenu();
        }
    }

    @Override
    public void onUpperAreaTapped() {
    }

    @Override
    public void onLowerAreaTapped() {
    }
}
