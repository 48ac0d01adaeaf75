package jp.co.gartevex.ttt.phoenix;

import bookmark.MarkerInfo;

import storage.StorageSource;
import errors.StorageAccessException;
import errors.StorageException;
import bookmark.BookmarkInfo;
import util.DebugLog;
import util.PopupLayout;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import engine.FontLoader;
import engine.Logger;
import jp.telbevo.reader.commonmenu.viewer.BaseViewer;
import jp.telbevo.reader.viewer.config.ViewerConfig;
import jp.co.gartevex.ttt.core7.ViewerState;

/**
 * Viewer that keeps its pages in a ViewFlipper, maps page numbers to parts, positions selection
 * and marker popups, and handles loading. Most page and selection state is read from the static
 * ViewerState, so every instance shares it.
 */
public class PhoenixViewer extends BaseViewer {
    private static Logger logger = new Logger("PhoenixViewer");

    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    /**
     * Static, so one value is shared by every viewer instance, unlike zoomScale below.
     */
    private static float maxScale = 1.0f;
    private float zoomScale = 1.0f;  //拡大率
    private boolean completed;
    private boolean forceReload;
    private int currentPart;
    private Handler handler;

    private jp.telbevo.reader.viewer.ContentInfo contentInfo;
    private MarkerInfo bookSource;

    private float downX;
    private float downY;

    private boolean flipEnabled = true;
    private boolean isLayoutDirty;

    private int currentIndex;
    private boolean isZoomed = false;
    private boolean isFinished;

    private View currentView;
    private View leftView;
    private View bottomBar;

    private final int initialWidth;

    private ViewFlipper pageFlipper;
    private boolean isAnimating;

    private long startTime;
    private boolean busy = false;
    private int nextIndex;
    private int pageHeight;
    private int[] pageIndices;
    private PageBar pageController;
    private Runnable pendingRunnable;
    private Dialog activeDialog;
    private ViewGroup container;
    /**
     * Static scratch object shared by all instances; whoever uses it must not expect its contents
     * to survive another call.
     */
    static PointF scratchPoint = new PointF();
    /**
     * -1 until startLoad sets it: 1 when flipping was disabled at load time, 0 otherwise.
     */
    private int pendingPage = -1;
    private long lastEventTime = 0;

    /**
     * Package-level static setter so other classes can change the animation flag without an
     * instance method.
     */
    static void setAnimating(PhoenixViewer instance, boolean animating) {
        instance.isAnimating = animating;
    }

    /**
     * Copies the current selection or marker bounds into the select start and end points. In
     * vertical text a span starts at the right edge of its first rect and ends at the left edge of
     * its last. In horizontal text it runs from the left edge to the right edge.
     */
    private void applySelection() {
        int startx = -1;
        int starty = -1;
        int endx = -1;
        int endy = -1;
        if (ViewerState.getSelectMode() == 1
                || ViewerState.getSelectMode() == 5
                || ViewerState.getSelectMode() == 6  ) {

            // An anchor offset of -1 means no anchor. That case, and equal offsets, fall to the
            // else branch, which treats the cursor as the start.
            if (ViewerState.getCursorOffset() > ViewerState.getAnchorOffset() && ViewerState.getAnchorOffset() != -1) {
                if (ViewerState.isVertical()) {
                    startx = ViewerState.getAnchorRect().right;
                    starty = ViewerState.getAnchorRect().top;
                    endx = ViewerState.getCursorRect().left;
                    endy = ViewerState.getCursorRect().bottom;

                } else {
                    startx = ViewerState.getAnchorRect().left;
                    starty = ViewerState.getAnchorRect().top;
                    endx = ViewerState.getCursorRect().right;
                    endy = ViewerState.getCursorRect().bottom;
                }
            } else {
                if (ViewerState.isVertical()) {
                    startx = ViewerState.getCursorRect().right;
                    starty = ViewerState.getCursorRect().top;
                    endx = ViewerState.getAnchorRect().left;
                    endy = ViewerState.getAnchorRect().bottom;
                } else {
                    startx = ViewerState.getCursorRect().left;
                    starty = ViewerState.getCursorRect().top;
                    endx = ViewerState.getAnchorRect().right;
                    endy = ViewerState.getAnchorRect().bottom;
                }
            }
        } else if (ViewerState.getSelectMode() == 4 || ViewerState.getSelectMode() == 3) {

            if (ViewerState.getSelectMode() == 4) {
                if (ViewerState.isVertical()) {
                    startx = ViewerState.getMarkerStartRect().right;
                    starty = ViewerState.getMarkerStartRect().top;
                    endx = ViewerState.getMarkerEndRect().left;
                    endy = ViewerState.getMarkerEndRect().bottom;
                } else {
                    startx = ViewerState.getMarkerStartRect().left;
                    starty = ViewerState.getMarkerStartRect().top;
                    endx = ViewerState.getMarkerEndRect().right;
                    endy = ViewerState.getMarkerEndRect().bottom;
                }
            } else {
                if (ViewerState.isVertical()) {
                    startx = ViewerState.getMarkerStartRect().right;
                    starty = ViewerState.getMarkerStartRect().top;
                    endx = ViewerState.getMarkerEndRect().left;
                    endy = ViewerState.getMarkerEndRect().bottom;
                } else {
                    startx = ViewerState.getMarkerStartRect().left;
                    starty = ViewerState.getMarkerStartRect().top;
                    endx = ViewerState.getMarkerEndRect().right;
                    endy = ViewerState.getMarkerEndRect().bottom;
                }
            }

        }

        DebugLog.debug("startx=" + startx + " starty=" + starty);
        // -1 is the "not set" marker. If either coordinate of a point is still -1, that point is
        // left unchanged.
        if (!(startx == -1 || starty == -1))
            this.setSelectStartPoint(startx, starty);

        DebugLog.debug("endx=" + endx + " endy=" + endy);
        if (!(endx == -1 || endy == -1))
            this.setSelectEndPoint(endx, endy);

    }

    /**
     * Package-level static setter, like setAnimating.
     */
    static void setActiveDialog(PhoenixViewer instance, Dialog dialog) {
        instance.activeDialog = dialog;
    }

    /**
     * Builds full font paths as the font directory plus a separator plus the file name. The file
     * name comes from looking up each ViewerState font key in the resource bundle and trimming it.
     */
    private void logFontNames() {
        DebugLog.debug("## setFondKind!　mainFontName:" + ViewerState.mainFontName
               + " kigoFontName:"  + ViewerState.kigoFontName
               + " gaijiFontName:"  + ViewerState.gaijiFontName);
        File storageDir = null;

        try {
            storageDir = StorageSource.getInstance().getFontDir();
        } catch (StorageException e) {
            DebugLog.logException(e);
        } catch (StorageAccessException e) {
            DebugLog.logException(e);
        }
        String strPreMainFontName = storageDir.toString() + File.separator;

        FontLoader
                .setFonts(strPreMainFontName + resourceBundle.getString(ViewerState.mainFontName).trim(),
                                   strPreMainFontName + resourceBundle.getString(ViewerState.kigoFontName).trim(),
                                   strPreMainFontName + resourceBundle.getString(ViewerState.gaijiFontName).trim());
    }

    public void refreshView(boolean isCompleted) {
        this.completed = isCompleted;
    }

    public void markRefresh() {
        this.isLayoutDirty = true;
    }

    /**
     * Loads the part that starts targetSpanIndex into the current flipper slot. Returns false on a
     * negative argument, an empty part list, an out-of-range part, or a part with no start page.
     * lastSpanIndex, absoluteIndex and animMarker are only range-checked or passed along here.
     */
    boolean preparePage(int lastSpanIndex, int targetSpanIndex,
                               int absoluteIndex, int animMarker) {

        this.currentPart = ViewerState.pageLayout.currentPart;

        if (currentView == null)
            this.currentView = this.pageFlipper.getCurrentView();

        // With a negative currentIndex nothing is prepared, but the timestamp is still updated and
        // the method returns true.
        if (this.currentIndex >= 0) {

            // neighbouring slots wrap around the flipper's pages
            int prev = this.currentIndex - 1;
            int next = this.currentIndex + 1;
            this.pageHeight = prev;
            this.nextIndex = next;

            // Neighbour slots wrap around. With 3 slots, index 0 has previous slot 2, and index 2
            // has next slot 0.
            this.pageHeight = (this.pageHeight < 0) ? (this.pageIndices.length - 1) : this.pageHeight;
            this.nextIndex = (this.nextIndex >= this.pageIndices.length) ? 0 : this.nextIndex;

            // One entry per slot, so currentIndex must be 0, 1 or 2 or the write below throws.
            int[] flipDirs = {-1, -1, -1};

            if (targetSpanIndex < 0 || lastSpanIndex < 0 || absoluteIndex < 0) { return false; }

            if (ViewerState.isFixedLayout() && (ViewerState.getPartCount() <= 0)) { return false; }

            if ((!ViewerState.isFixedLayout()) && (ViewerState.getPartCount() <= 0)) {
                DebugLog.error("partsize:"+targetSpanIndex+" size=0");
                return false;
            }

            if (ViewerState.getPartCount() <= targetSpanIndex || ViewerState.getPartStartPage(targetSpanIndex) < 0) {
                DebugLog.error("part:" + targetSpanIndex + " is null setpage = 0");
                return false;
            }

            int targetPageIndex = ViewerState.getPartStartPage(targetSpanIndex);
            int newPart = ViewerState.getPartOfPage(targetPageIndex);
            // Stores the distance in parts from the part shown before to the new one, for example
            // |7 - 4| = 3. The same value goes to loadPage, the view and pageStates.
            int diff = Math.abs(newPart - this.currentPart);
            flipDirs[this.currentIndex] = diff;
            // Any zoom is dropped whenever a new page is prepared.
            this.zoomScale = 1.0f;
            this.isZoomed = false;
            ViewerState.resetPageState();

            // The part is only set again when a reload was forced or the target differs. The force
            // flag is used up either way.
            if ((this.forceReload) || (this.currentPart != targetSpanIndex)) {
                ViewerState.setCurrentPart(targetSpanIndex);
            }
            this.forceReload = false;

            ViewerState.loadPage(null, flipDirs[this.currentIndex]);
            ((PageView) this.currentView).setViewPos(this.currentIndex);
            ((PageView) this.currentView).partOffset = flipDirs[this.currentIndex];
            ViewerState.pageStates[this.currentIndex].offset = flipDirs[this.currentIndex];
            ViewerState.pageStates[this.currentIndex].info = ViewerState.pageLayout.getPageInfo(flipDirs[this.currentIndex]);


            if (ViewerState.isFixedLayout()) {
                if (ViewerState.getSpreadMode() == 2) {
                    // In spread mode 2, part n maps to page 2n-1. Part 3 gives page 5, and part 0
                    // would give -1, which is clamped to 0.
                    ViewerState.setCurrentPage(ViewerState.pageLayout.currentPart * 2 - 1);

                    if (ViewerState.getCurrentPage() < 0)
                        ViewerState.setCurrentPage(0);

                } else {
                    ViewerState.setCurrentPage(ViewerState.pageLayout.currentPart);
                }
            }

            this.currentPart = ViewerState.pageLayout.currentPart;
        }
        this.lastEventTime =  SystemClock.uptimeMillis();
        return true;
    }

    /**
     * Synchronized, so jumps on the same viewer run one at a time. Returns false for a negative
     * id, after the viewer is finished, when the page cannot be located, or when preparePage
     * fails.
     */
    synchronized boolean jumpToPage(int id, int animMarker) {

        if (id > -1 && !isFinished) {

            int lastSpan = 0;
            int targetSpan = 0;
            // A pending restore with forced reload takes priority over the id and uses
            // ViewerState's current page instead.
            if ((ViewerState.restoreRequested) && (this.forceReload)) {
                if (ViewerState.displayMode == 2) {
                    // In display mode 2, two pages form one span, rounded up. Page 4 gives span 2,
                    // page 5 gives 3, and page 0 gives 0.
                    targetSpan = ViewerState.getCurrentPage() / 2 + ViewerState.getCurrentPage() % 2;
                    lastSpan = targetSpan;
                } else if (ViewerState.displayMode == 0 || ViewerState.displayMode == 1) {
                    targetSpan = ViewerState.getCurrentPage();
                    targetSpan = (targetSpan < 0)? 0: targetSpan;
                    lastSpan = targetSpan;
                }
                this.forceReload = false;
            } else if (ViewerState.isPagePosition(id))  {
                if (ViewerState.getCurrentPage() != -1) {
                    if (ViewerState.displayMode == 2) {
                        // Same rounding as above, applied to the id. Id 5 gives 2 + 1 = 3.
                        targetSpan = (id % 2) + id / 2;
                        lastSpan = targetSpan;
                    } else if (ViewerState.displayMode == 0 || ViewerState.displayMode == 1) {
                        targetSpan = ViewerState.getCurrentPage();
                        targetSpan = (targetSpan < 0)? 0: targetSpan;
                        lastSpan = targetSpan;
                    }

                    // The layout is refreshed only when the computed span is not already the
                    // current part.
                    if (lastSpan != ViewerState.pageLayout.currentPart) {
                        ViewerState.setCurrentPart(lastSpan);
                        ViewerState.refreshPage();
                    }
                }
            }

            else {
                // Any other id is looked up in the layout. A missing layout or an unknown id (-1)
                // stops the jump.
                if (ViewerState.pageLayout==null){
                    return false;
                }
                lastSpan = ViewerState.pageLayout.findPart(id);
                if (lastSpan == -1) { return false; }
            }

            if (this.currentView == null) {
                this.currentView = this.pageFlipper.getCurrentView();
            }

            boolean result = preparePage(0, lastSpan, id, animMarker);
            if (result) {
                ((PageView) this.currentView).showPage(id, animMarker);
                this.startTime = id;

                // The select direction is set only for reflowable content with no selection
                // active, and it follows the text orientation.
                if (!ViewerState.isFixedLayout()) {
                    if (ViewerState.getSelectMode() == 0)  {
                        if (ViewerState.isVertical())
                            setSelectDirection(ViewerConfig.SelectDirection.VERTICAL);
                        else
                            setSelectDirection(ViewerConfig.SelectDirection.HORIZON);
                    }
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Shows the popup for the current selection or marker. If either popup view is missing or
     * already visible, the viewer state is reset and nothing is shown.
     */
    public void layoutSelection(int type) {

        if (this.leftView == null
                || this.bottomBar == null
                || this.leftView.isShown()
                || this.bottomBar.isShown()) {
            resetViewerState();
            return;
        }


        int startx = -1;
        int starty = -1;
        int endx = -1;
        int endy = -1;

        // Tells the popup layout whether to anchor at the end of the selection: true when the
        // cursor is not past the anchor, and in mode 4.
        boolean isEnd = false;

        if (ViewerState.getSelectMode() == 1
                || ViewerState.getSelectMode() == 5
                || ViewerState.getSelectMode() == 6) {

            if (ViewerState.getCursorOffset() > ViewerState.getAnchorOffset()) {

                isEnd = false;
                if (ViewerState.isVertical()) {
                    startx = ViewerState.getAnchorRect().right;
                    starty = ViewerState.getAnchorRect().top;
                    endx = ViewerState.getCursorRect().left;
                    endy = ViewerState.getCursorRect().bottom;

                } else {
                    startx = ViewerState.getAnchorRect().left;
                    starty = ViewerState.getAnchorRect().top;
                    endx = ViewerState.getCursorRect().right;
                    endy = ViewerState.getCursorRect().bottom;
                }
            } else {
                isEnd = true;
                if (ViewerState.isVertical()) {
                    startx = ViewerState.getCursorRect().right;
                    starty = ViewerState.getCursorRect().top;
                    endx = ViewerState.getAnchorRect().left;
                    endy = ViewerState.getAnchorRect().bottom;
                } else {
                    startx = ViewerState.getCursorRect().left;
                    starty = ViewerState.getCursorRect().top;
                    endx = ViewerState.getAnchorRect().right;
                    endy = ViewerState.getAnchorRect().bottom;
                }
            }
        } else if (ViewerState.getSelectMode() == 4 || ViewerState.getSelectMode() == 3) {

            if (ViewerState.getSelectMode() == 4) {
                isEnd = true;
                if (ViewerState.isVertical()) {
                    startx = ViewerState.getMarkerStartRect().right;
                    starty = ViewerState.getMarkerStartRect().top;
                    endx = ViewerState.getMarkerEndRect().left;
                    endy = ViewerState.getMarkerEndRect().bottom;
                } else {
                    startx = ViewerState.getMarkerStartRect().left;
                    starty = ViewerState.getMarkerStartRect().top;
                    endx = ViewerState.getMarkerEndRect().right;
                    endy = ViewerState.getMarkerEndRect().bottom;
                }
            } else {
                isEnd = false;
                if (ViewerState.isVertical()) {
                    startx = ViewerState.getMarkerStartRect().right;
                    starty = ViewerState.getMarkerStartRect().top;
                    endx = ViewerState.getMarkerEndRect().left;
                    endy = ViewerState.getMarkerEndRect().bottom;
                } else {
                    startx = ViewerState.getMarkerStartRect().left;
                    starty = ViewerState.getMarkerStartRect().top;
                    endx = ViewerState.getMarkerEndRect().right;
                    endy = ViewerState.getMarkerEndRect().bottom;
                }
            }
        }

        // no selection bounds: anchor the popup at the touch point
        if (startx == -1 && starty == -1 && endx == -1 && endy == -1) {
            startx = (int) this.downX;endx = (int) this.downX;
            starty = (int) this.downY;endy = (int) this.downY;
        }

        // Computed before any marker handling because the popups placed below use this point.
        Point point = PopupLayout.computePosition(this, this.bottomBar, startx, starty, endx, endy, isEnd, ViewerState.isVertical());

        MarkerInfo newMarkerInfo = null;
        if (ViewerState.getSelectMode() == 4
                || ViewerState.getSelectMode() == 3) {
            newMarkerInfo = ViewerState.getPendingMarker();
            if (newMarkerInfo != null) {

                MarkerInfo savedMarker = ViewerState.findMarker(this.contentInfo);
                ArrayList list = new ArrayList<>();
                // A marker whose note is non-empty is offered as action 4, otherwise as action 3.
                boolean ishighlight = newMarkerInfo.getNote() != null && newMarkerInfo.getNote().length()>0;
                int log = showMarkerAction(newMarkerInfo, null, ishighlight ?
                        4: 3, list,
                        savedMarker);

                // Result 0 saves the new marker. Result -2 writes back the previously saved
                // marker, if there was one. Result -3 clears the selection without resetting
                // viewer state. Any other non-zero result resets and returns. Only result 0
                // reaches the commit in the else branch and switches to mode 6.
                if (log == 0) {
                    ViewerState.saveMarker(this.contentInfo, newMarkerInfo, list);
                    this.bookSource = null;
                } else if (log == -2) {
                    if (savedMarker != null) {
                        ViewerState.saveMarker(this.contentInfo, savedMarker, null);
                        this.bookSource = null;
                        ViewerState.commitMarkers(this.contentInfo);
                        ViewerState.clearSelection();
                        ViewerState.setSelectedMarker(null);
                    }
                }

                if (log == -3) {
                    getZoomViewInstance().setVisibility(View.GONE);
                    ((PageView) this.currentView).resetSelection();
                    ((PageView) this.currentView).postInvalidate();

                    return;
                } else if (log != 0) {
                    resetViewerState();
                    getZoomViewInstance().setVisibility(View.GONE);
                    ((PageView) this.currentView).resetSelection();
                    ((PageView) this.currentView).postInvalidate();
                    return;
                } else {
                    ViewerState.commitMarkers(this.contentInfo);
                    ViewerState.clearSelection();
                    ViewerState.setSelectedMarker(null);
                    ViewerState.setSelectMode(6);
                }
            }
        }

        // Type 2 uses leftView when there is no pending marker and the mode is not 5. Otherwise
        // type 2 uses bottomBar and type 1 uses leftView, unless a marker was handled with type 1,
        // which only resets.
        if (type == 2 && newMarkerInfo == null
                && ViewerState.getSelectMode() != 5) {

            if (this.leftView != null) {
                this.leftView.setPadding(point.x, point.y, 0, 0);
                this.leftView.setVisibility(View.VISIBLE);
            }
        } else if ((newMarkerInfo != null) && (type == 1)) {

            if (this.bottomBar != null) {
                resetViewerState();
            }
        } else {

            if (type == 1) {
                if (this.leftView != null) {
                    this.leftView.setPadding(point.x, point.y, 0, 0);
                    this.leftView.setVisibility(View.VISIBLE);
                }
            } else if (type == 2) {
                if (this.bottomBar != null) {
                    this.bottomBar.setPadding(point.x, point.y, 0, 0);
                    this.bottomBar.setVisibility(View.VISIBLE);
                }
            }
        }

        // Hides the zoom view and clears the drawn selection before applySelection reapplies the
        // start and end points.
        getZoomViewInstance().setVisibility(View.GONE);
        ((PageView) this.currentView).resetSelection();
        ((PageView) this.currentView).postInvalidate();

        applySelection();
    }

    /**
     * Posts the pending refresh at most once per markRefresh. The flag is cleared whether or not
     * anything was posted.
     */
    public void flushPendingRefresh() {
        if (this.isLayoutDirty) {
            this.handler.post(this.pendingRunnable);
        }
        this.isLayoutDirty = false;
    }

    void startLoad() {
        boolean immediate = false;

        // While loading, a load with flipping enabled finishes immediately. A load with flipping
        // disabled returns early and leaves busy and the progress view untouched.
        if (ViewerState.isLoading() && flipEnabled) {
            immediate = true;
        } else if (ViewerState.isLoading() && !flipEnabled) {
            logger.debug("Loading now!!");
            return;
        }

        busy = true;
        pendingPage = (!flipEnabled) ? 1 : 0;
        if (container == null) container = (ViewGroup) findViewById(R.id.progress_container);

        // The page bar is hidden during loading on every model except this one.
        if (!"SO-01B".equals(Build.MODEL)) {
            if (pageController != null) pageController.getBarView().setVisibility(View.GONE);
        }

        container.setVisibility(View.VISIBLE);

        if (immediate) {
            flipEnabled = true;
            ViewerState.setLoading(false);
            this.handleConfigurationChanged();
        } else {
            // Without an immediate finish, loading continues on the progress thread and the
            // progress view stays visible.
            startProgressThread();
        }
    }

    /**
     * Jumps to the bookmark built from the current view only when it lies in a different part than
     * the controller's bookmark. Otherwise any pending jump count is reset.
     */
    public void syncPages() {
        BookmarkInfo info = createBookInfo();

        int s1 = mController.currentBookmark.getPage();
        int p1 = ViewerState.toPart(mController.currentBookmark.getPosition());
        int s2 = info.getPage();
        int p2 = ViewerState.toPart(info.getPosition());
        boolean restore = false;

        // in a two-page spread, both pages of the same spread count as one
        if (ViewerState.getSpreadMode() == 2 && ViewerState.isFixedLayout()) {
            // (s + 1) / 2 puts both pages of a spread in the same bucket. Pages 1 and 2 both give
            // 1, and page 0 gives 0.
            int before = ((s1 + 1) / 2);
            int after = ((s2 + 1) / 2);

            if (before == after) {
                restore = true;
            }
        }

        if (p1 != p2 && !restore) {
            this.getBaseController().jumpToBookmark(info);
        } else {
            if (this.getBaseController().getJumpCount() != 0) {
                this.getBaseController().resetJump();
            }
        }
    }

    public void clearSearchHighlight() {
        ViewerState.clearHighlight();
        // Clearing the highlight does not redraw by itself, so the current page is shown again
        // before the page bar is refreshed.
        jumpToPage(getCurrentPage2(), 0);
        pageController.refresh();
    }

}
