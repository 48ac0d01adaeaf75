package jp.co.gartevex.ttt.phoenix;

import bookmark.BookmarkInfo;
import bookmark.MarkerInfo;

import util.DebugLog;

import util.DisplaySizes;

import paging.PageMoveEvents;
import status.ViewerStatusInfo;
import dialog.DialogFactory;
import dialog.MemoState;
import widget.ToastCompat;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;
import common.ConfigHolder;
import common.Delays;
import common.Logger;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import jp.co.gartevex.ttt.core7.ViewerState;
import jp.telbevo.reader.commonmenu.viewer.CommonViewer;
import jp.telbevo.reader.commonmenu.viewer.EndMarkerView;
import jp.telbevo.reader.commonmenu.viewer.MenuController;
import jp.telbevo.reader.commonmenu.viewer.MenuPanel;
import jp.telbevo.reader.commonmenu.viewer.ZoomView;
import jp.telbevo.reader.viewer.ContentInfo;

public class PhoenixViewer extends CommonViewer {

    static String sharedText;
    private static Logger logger = new Logger("PhoenixViewer");
    static PointF scratchPoint = new PointF();

    public static boolean externalLinkOpened = false;
    static boolean isLoading = false;
    private static boolean isMoved = false;
    public static boolean isEnabled = false;
    private static float initialScale = 0.0F;
    private static float zoomLevel = 0.0F;
    private static float maxScale = 1.0F;
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    private int currentIndex2 = 0;

    /** Zoom ratio. */
    private float zoomScale = 1.0F;

    /** Page display view. */
    private PageView pageView = null;

    /** Zoomed state flag. */
    private boolean isZoomed = false;

    private boolean busy = false;

    private boolean bookmarkChecked = false;

    private String bookPath = null;

    private Uri bookUri = null;

    private String contentPath = null;

    private ViewFlipper pageFlipper;
    private View currentView;
    private int currentIndex;
    private ConfigHolder configHolder;

    boolean dialogPending;
    private ContentInfo contentInfo;
    private boolean isFinished;
    private PowerManager.WakeLock wakeLock;
    private int pageCountSnapshot;
    private ViewGroup container;
    private Dialog currentDialog;
    private Dialog infoDialog;
    private Dialog helpDialog;
    private PageBar pageController;
    private PageMoveEvents.PageMoveEvent currentMoveEvent;
    private PageMoveEvents.PageMoveEvent nextPage;
    private float downX;
    private float downY;
    private boolean isMarkerSelecting;
    private float pinchDistance;
    private Toast toast;
    private boolean isAnimating;
    private boolean isFirstPage;
    private View leftView;
    private View bottomBar;
    private Point lastTapPoint;
    private boolean dragging;
    private Dialog activeDialog;
    private boolean hasSearchResult;
    private AlertDialog alertDialog;
    private MarkerInfo bookSource;
    private MemoState bookmarkListener;
    private MenuPanel.BottomListener bottomListener;
    private DialogFactory.MarkerActionCallback markerDeleteListener;
    private DialogFactory.MemoSaveCallback dialogListener;
    private boolean isBookmarkUpdated;
    private boolean completed;

    /**
     * Deferred tap, run after a delay with the position of the touch event.
     */
    private class DelayedTouchTask implements Runnable {

        private int touchX;
        private int touchY;

        /**
         * @param event the touch event to defer
         */
        public DelayedTouchTask(MotionEvent event) {
            this.touchX = (int) event.getX();
            this.touchY = (int) event.getY();
        }

        @Override
        public void run() {
            int offset = getPageOffsetOf(PhoenixViewer.this);
            // The status bar offset is subtracted when the task runs, not when it is created, so
            // it reflects the full-screen state at that moment.
            int y = touchY -= offset;
            handleDelayedTouch(PhoenixViewer.this, touchX, y);
        }
    }
    private long startTime;
    private DelayedTouchTask pendingTask;

    public EndMarkerView.TouchListener endMarkerTouchListener;
    private Handler handler;
    private boolean active = true;

    public DialogFactory.MarkerMemoCallback dialogDelegate;
    public DialogFactory.DialogDismissCallback dialogListener2;
    public MenuController.Callback menuController2;
    public DialogInterface.OnCancelListener cancelListener;

    /**
     * Sends a synthetic down, move and up sequence to the page bar at the given side.
     */
    private void simulateTap(int type) {
        float x;
        // Type 5 taps just left of the view; any other value taps 10 px past the right edge. Each
        // event uses a distinct down time, so the page bar sees a fresh down, move and up.
        if (type == 5) {
            x = -1;
        } else {
            x = ViewerState.getViewWidth() + 10;
        }
        MotionEvent motionEvent = MotionEvent.obtain(1, 0, 0, x, 10, 0);
        pageController.dispatchTouch(motionEvent);

        motionEvent = MotionEvent.obtain(1, 1, 2, x, 10, 0);
        pageController.dispatchTouch(motionEvent);

        MotionEvent motionEvent2 = MotionEvent.obtain(2, 2, 1, x, 10, 0);
        pageController.dispatchTouch(motionEvent2);

        pageController.finishTouch(motionEvent2);
        motionEvent2.recycle();
    }

    static boolean hasSearchResultOf(PhoenixViewer viewer) {
        return viewer.hasSearchResult;
    }

    static int currentPageOf(PhoenixViewer viewer) {
        return viewer.getCurrentPage2();
    }

    private boolean showIndexDialog() {
        int page = ViewerState.getIndexPage();
        if (page == -1) {
            mIndexDialog.showIndex(-1);
        } else {
            mIndexDialog.showIndexAt(page, -1);

        }
        return true;
    }

    static boolean isAnimatingOf(PhoenixViewer viewer) {
        return viewer.isAnimating;
    }

    static int pageCountOf(PhoenixViewer viewer) {
        return viewer.getPageCount();
    }

    private void setZoomPercent(int percent) {
        int page;
        boolean restoreNeeded = false;
        if (isZoomed) {
            isZoomed = false;
            zoomScale = 1.0F;
            restoreNeeded = true;
        }

        if (ViewerState.isSpreadMode()) {
            page = (int) ViewerState.toDisplayPage(percent);
        } else {
            page = getPageCount();
            getCurrentPage2();
            float sliderMin = ViewerState.getFirstPage();
            float sliderMax = page;
            float target = (float) percent / 100.0F * (sliderMax - sliderMin) + sliderMin;
            // Clamp to the slider range. Exactly 100% would land one past the last index, so it is
            // pulled back to count - 1; with 200 pages that is 199.
            if (target > sliderMax) {
                target = sliderMax;
            } else if (target < 0.0F) {
                target = 0.0F;
            } else if (percent == 100) {
                target = sliderMax - 1.0F;
            }
            page = (int) target;
        }

        if (restoreNeeded) {
            moveToPage(page, 0);
            updateView(page);
        } else {
            moveToPage(page, 0);
        }

        markRefresh();
        // Only invalidate when no zoom restore happened, since updateView already redraws in that
        // case.
        if (pageController != null && pageController.getSlider() != null && restoreNeeded == false) {
            ((PageView) currentView).postInvalidate();
        }
        showAfterReadGuide();
    }

    /**
     * Shifts the point by the last tap offset, moves the loupe there and
     * extends the selection start or end when the hit index changed.
     */
    private int handleTapAt2(int x, int y) {
        int w = 0;
        int v = 0;
        int hitResult = -1;
        // Only selection modes 3 and 4 drag a selection handle; any other mode returns -1 without
        // hit testing.
        if (ViewerState.getSelectionMode() == 3 || ViewerState.getSelectionMode() == 4) {
            if (this.lastTapPoint != null) {
                // The stored tap offset is applied with mirrored signs per handle and per reading
                // direction, so the loupe and hit point stay at the handle rather than under the
                // finger.
                if (ViewerState.isRightToLeft()) {
                    if (ViewerState.getSelectionMode() == 3) {
                        w = -this.lastTapPoint.x;
                        v = this.lastTapPoint.y;
                    } else if (ViewerState.getSelectionMode() == 4) {
                        w = this.lastTapPoint.x;
                        v = -this.lastTapPoint.y;
                    }
                } else {
                    if (ViewerState.getSelectionMode() == 3) {
                        w = this.lastTapPoint.x;
                        v = this.lastTapPoint.y;
                    } else if (ViewerState.getSelectionMode() == 4) {
                        w = -this.lastTapPoint.x;
                        v = -this.lastTapPoint.y;
                    }
                }
            }
            ZoomView zoomView = getZoomViewInstance();
            zoomView.moveLoupe(x + w, y + v);

            hitResult = ViewerState.hitTest((x + w), (y + v));
            if (hitResult != -1) {
                // Returning early when the hit index is unchanged or the move is refused avoids
                // clearing the highlight and redrawing for no change.
                if (ViewerState.getSelectionMode() == 3) {
                    if (hitResult == ViewerState.getSelectionStart()) {
                        return hitResult;
                    } else {
                        if (ViewerState.moveSelectionStart(hitResult, x + w, y + v) == false) {
                            return hitResult;
                        }
                    }
                } else if (ViewerState.getSelectionMode() == 4) {
                    if (hitResult == ViewerState.getSelectionEnd()) {
                        return hitResult;
                    } else {
                        if (ViewerState.moveSelectionEnd(hitResult, x + w, y + v) == false) {
                            return hitResult;
                        }
                    }
                } else {
                    return hitResult;
                }

                ((PageView) currentView).clearHighlight();
                applySelection();
                ((PageView) currentView).postInvalidate();
            }
            return hitResult;
        }
        return hitResult;
    }

    static Dialog currentDialogOf(PhoenixViewer viewer) {
        return viewer.currentDialog;
    }

    static int getPageOffsetOf(PhoenixViewer viewer) {
        return viewer.getPageOffset();
    }

    private void resetLayout() {
        this.dialogPending = false;
        reloadViewer(!ViewerState.isFullScreen());
    }

    private boolean handleTouch(MotionEvent event) {
        // Masking with 255 keeps only the action code and drops the pointer index bits. Up (1) or
        // cancel (3) commits the selection; down (0) resets and sends a cancel to the page bar.
        int action = event.getAction() & 255;
        if (action == 1 || (event.getAction() & 255) == 3) {
            // The selection is locked while re-moving to the current page, so the move does not
            // clear the selection being finished.
            ViewerState.setSelectionLocked(true);
            moveToPage(getCurrentPage2(), 0);
            ViewerState.setSelectionLocked(false);
            layoutSelection(1);
            return true;
        } else if ((event.getAction() & 255) == 0) {
            resetViewerState();
            // A synthetic cancel at the stored down point ends any gesture the page bar had
            // started.
            MotionEvent tempEvent = MotionEvent.obtain(1, 0, 3, downX, downY, 0);
            pageController.dispatchTouch(tempEvent);
            tempEvent.recycle();
            isMarkerSelecting = false;
            return false;
        } else {
            handleTapAt2((int) event.getX(), (int) event.getY());
            return true;
        }
    }

    static Dialog activeDialogOf(PhoenixViewer viewer) {
        return viewer.activeDialog;
    }

    static void callDismissBookmarkAnimation(PhoenixViewer viewer) {
        viewer.dismissBookmarkAnimation();
    }

    static AlertDialog alertDialogOf(PhoenixViewer viewer) {
        return viewer.alertDialog;
    }

    static boolean callJumpToSavedPosition(PhoenixViewer viewer) {
        return viewer.jumpToSavedPosition();
    }

    static Dialog infoDialogOf(PhoenixViewer viewer) {
        return viewer.infoDialog;
    }

    static void callNotifyPageRate(PhoenixViewer viewer) {
        viewer.notifyPageRate();
    }

    static DialogFactory.MarkerActionCallback markerDeleteListenerOf(PhoenixViewer viewer) {
        return viewer.markerDeleteListener;
    }

    static void callScheduleDelayedTouch(PhoenixViewer viewer, MotionEvent event) {
        viewer.scheduleDelayedTouch(event);
    }

    static MenuPanel.BottomListener bottomListenerOf(PhoenixViewer viewer) {
        return viewer.bottomListener;
    }

    static void callRedrawPage(PhoenixViewer viewer, int x) {
        viewer.redrawPage(x);
    }

    private void resetPendingPageState() {
        // Only an active, zoomed viewer is reset; otherwise the call does nothing.
        if (this.active && this.isZoomed) {
            this.isZoomed = false;
            this.zoomScale = 1.0f;
            this.currentIndex2 = 0;
            try {
                if (ViewerState.getDisplayMode() == 1) {
                    if (this.currentView == null) {
                        this.currentView = this.pageFlipper.getCurrentView();
                    }
                    ((PageView) this.currentView).setViewPos(this.currentIndex);
                }
            } catch (Exception e) {
            }
            refreshPage();
        }
    }

    static View bottomBarOf(PhoenixViewer viewer) {
        return viewer.bottomBar;
    }

    static void callFlushPendingOpsNow(PhoenixViewer viewer) {
        viewer.flushPendingOpsNow();
    }

    private int getCurrentPage2() {
        return ViewerState.getCurrentPage();
    }

    /**
     * Result forms: {1, 0} for both flags, {0} for memo only, {1} for bookmark only, null for
     * neither.
     */
    private int[] createBookmarkPageInfo(boolean hasBookmark, boolean isNewMemo) {
        if (isNewMemo && hasBookmark) {
            return new int[]{1, 0};
        } else if (isNewMemo && !hasBookmark) {
            return new int[]{0};
        } else if (!isNewMemo && hasBookmark) {
            return new int[]{1};
        } else {
            return null;
        }
    }

    static MarkerInfo bookSourceOf(PhoenixViewer viewer) {
        return viewer.bookSource;
    }

    static boolean callJumpToPageByName(PhoenixViewer viewer, String name) {
        return viewer.jumpToPageByName(name);
    }

    private void doBookmarkAccessJumpToBookmark(BookmarkInfo bookmark) {
        // Ignored while a page move is running or once a bookmark has been checked.
        if (!ViewerState.isPageMoving() && !bookmarkChecked) {
            long offset = bookmark.getOffset();
            boolean moved = false;
            boolean restoreNeeded = false;
            if (isZoomed) {
                isZoomed = false;
                zoomScale = 1.0F;
                restoreNeeded = true;
            }
            int offsetPage = ViewerState.getPageFromOffset(offset);
            // A negative page means the offset did not resolve; only the zoom reset is redrawn,
            // and the jump page is left unchanged.
            if (offsetPage <= -1) {
                if (restoreNeeded) {
                    refreshPage();
                }
                return;
            }
            DebugLog.message("## pageOffset" + offset + "page(from Offset): " + offsetPage);
            int targetPage;
            // In display mode 2 the page is halved to a spread index, rounding up; e.g. page 5
            // gives spread 3.
            if (ViewerState.isSpreadMode()) {
                targetPage = ViewerState.toDisplayPage(ViewerState.getDisplayMode() == 2 ? (offsetPage + 1) / 2 : offsetPage);
            } else {
                targetPage = offsetPage;
            }
            // After a zoom reset, updateView rebuilds the page instead of moving, and the page bar
            // is refreshed only after a real move.
            if (!restoreNeeded) {
                moved = moveToPage(targetPage, 0);
            } else {
                updateView(targetPage);
            }
            ViewerState.setJumpPage(offsetPage);
            if (!restoreNeeded && moved) {
                pageController.refresh();
            }
            updatePageInfo(true);
        }
    }

    private ViewerStatusInfo doContentInformationGetViewerStatus() {
        ViewerStatusInfo status = new ViewerStatusInfo();
        status.setContentInfo(contentInfo);
        return status;
    }

    static PageMoveEvents.PageMoveEvent nextPageOf(PhoenixViewer viewer) {
        return viewer.nextPage;
    }

    static boolean callJumpToPageByKey(PhoenixViewer viewer, String key) {
        return viewer.jumpToPageByKey(key);
    }

    static PageMoveEvents.PageMoveEvent currentMoveEventOf(PhoenixViewer viewer) {
        return viewer.currentMoveEvent;
    }

    static void callUpdateViewerMenu(PhoenixViewer viewer) {
        viewer.updateViewerMenu();
    }

    private int getPageCount() {
        // Returns -1 while no document is loaded; callers doing arithmetic with the count must
        // guard for it.
        if (ViewerState.getDocument() == null) {
            return -1;
        } else {
            return ViewerState.isSpreadMode() ? ViewerState.getSpreadPageCount() : ViewerState.getPageCount();
        }
    }

    static ViewGroup containerOf(PhoenixViewer viewer) {
        return viewer.container;
    }

    static void callProcessText(PhoenixViewer viewer, String text) {
        viewer.processText(text);
    }

    private int getPageOffset() {
        // Touch Y is shifted by the status bar height unless full screen, so it matches page
        // coordinates.
        return !DisplaySizes.isFullScreen(this) ? DisplaySizes.getStatusBarHeight(this) : 0;
    }

    private String getTimeData() {
        long milliseconds = System.currentTimeMillis();
        Date date = new Date(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    static Toast toastOf(PhoenixViewer viewer) {
        return viewer.toast;
    }

    static void callCloseSubMenus(PhoenixViewer viewer) {
        viewer.closeSubMenus();
    }

    private void dismissBookmarkAnimation() {
        cancelBookmarkAnimation();
    }

    static boolean busyOf(PhoenixViewer viewer) {
        return viewer.busy;
    }

    static void callRestoreViewerState(PhoenixViewer viewer) {
        viewer.restoreViewerState();
    }

    private int[] isDisplayBookmarkAnimation(boolean hasBookmark, boolean isNewMemo) {
        return getBookmarkExistPage(hasBookmark, isNewMemo);
    }

    private int[] isDisplayBookmarkAnimationViewerStart(boolean hasBookmark, boolean isNewMemo) {
        // One-element arrays let the overload of getBookmarkExistPage update the flags in place.
        // Only the first call after opening sets flags; later calls clear the animation state and
        // return null.
        boolean[] bookmarkFlag = {false};
        boolean[] memoFlag = {false};
        if (isFirstPage) {
            isFirstPage = false;
            // A reopened book uses the regular page check instead of the start-up flags.
            if (ViewerState.isReopened()) {
                return getBookmarkExistPage(hasBookmark, isNewMemo);
            }
            if (hasBookmark) {
                if (isNewMemo) {
                    memoFlag[0] = true;
                } else {
                    bookmarkFlag[0] = true;
                }
                getBookmarkExistPage(hasBookmark, isNewMemo, bookmarkFlag, memoFlag);
            } else if (isNewMemo) {
                bookmarkFlag[0] = true;
            } else {
                memoFlag[0] = true;
            }
        } else {
            clearBookmarkAnimationState();
        }
        return createBookmarkPageInfo(bookmarkFlag[0], memoFlag[0]);
    }

    static String bookPathOf(PhoenixViewer viewer) {
        return viewer.bookPath;
    }

    static void callRefreshToolbar(PhoenixViewer viewer) {
        viewer.refreshToolbar();
    }

    static PageView pageViewOf(PhoenixViewer viewer) {
        return viewer.pageView;
    }

    static void callShowMarkerList(PhoenixViewer viewer, MarkerInfo marker, ArrayList list, String text, boolean flag) {
        viewer.showMarkerList(marker, list, text, flag);
    }

    static ContentInfo contentInfoOf(PhoenixViewer viewer) {
        return viewer.contentInfo;
    }

    static void handleDelayedTouch(PhoenixViewer viewer, int x, int y) {
        viewer.handleTapAt(x, y);
    }

    static boolean isZoomedOf(PhoenixViewer viewer) {
        return viewer.isZoomed;
    }

    static int callHandleTapAt2(PhoenixViewer viewer, int x, int y) {
        return viewer.handleTapAt2(x, y);
    }

    private boolean isBusy() {
        return this.isZoomed || ViewerState.operationState == 1;
    }

    static void setStartTime(PhoenixViewer viewer, long time) {
        viewer.startTime = time;
    }

    static Logger getViewerLogger() {
        return logger;
    }

    /**
     * Sets the point to the midpoint of the first two pointers, using the
     * indexed getters through reflection and falling back to the single-pointer ones.
     */
    private void computeMidpoint(PointF outPoint, MotionEvent event) {
        try {
            // The indexed getX(int) and getY(int) are looked up by reflection. If they exist, the
            // result is the midpoint of pointers 0 and 1, or (0, 0) when a call fails, for
            // instance with fewer than two pointers.
            Method getXInt = event.getClass().getMethod("getX", new Class[] { Integer.TYPE });
            Method getYInt = event.getClass().getMethod("getY", new Class[] { Integer.TYPE });
            try {
                outPoint.set((((Float) getXInt.invoke(event, new Object[] { Integer.valueOf(0) })).floatValue() + ((Float) getXInt.invoke(event, new Object[] { Integer.valueOf(1) })).floatValue()) / 2.0F, (((Float) getYInt.invoke(event, new Object[] { Integer.valueOf(0) })).floatValue() + ((Float) getYInt.invoke(event, new Object[] { Integer.valueOf(1) })).floatValue()) / 2.0F);
            } catch (Exception e) {
                outPoint.set(0.0F, 0.0F);
            }
            return;
        } catch (NoSuchMethodException e) {
        }
        // Without indexed getters, the single-pointer position is used as is.
        Method getX;
        Method getY;
        try {
            getX = event.getClass().getMethod("getX", null);
            getY = event.getClass().getMethod("getY", null);
        } catch (SecurityException | NoSuchMethodException e) {
            outPoint.set(0.0F, 0.0F);
            return;
        }
        try {
            outPoint.set(((Float) getX.invoke(event, null)).floatValue(), ((Float) getY.invoke(event, null)).floatValue());
        } catch (Exception e) {
        }
    }

    private void notifyPageRate() {
        String text = getResources().getString(2131886303);
        float curReadPos = getCurrentPosition();

        try {
            // The earlier toast is cancelled so that repeated calls do not queue progress
            // messages.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            // The position is truncated to a whole percent, e.g. 42.9 shows 42%.
            toast = ToastCompat.makeText(this, text + (int) curReadPos + "%", Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
        }

        updateReadProgressMax();
    }

    static void setZoomScale(PhoenixViewer viewer, float scale) {
        viewer.zoomScale = scale;
    }

    static float getInitialScale() {
        return initialScale;
    }

    private boolean jumpToSavedPosition() {
        long destination = ViewerState.getSavedOffset();
        // A negative saved offset means there is no position to return to.
        if (destination < 0L) {
            return false;
        } else {
            moveToPage(ViewerState.getPageFromOffset(destination), 0);
            pageController.refresh();
            return true;
        }
    }

    static void setBookmarkChecked(PhoenixViewer viewer, boolean checked) {
        viewer.bookmarkChecked = checked;
    }

    static float getZoomLevel() {
        return zoomLevel;
    }

    private void releaseWakeLocks() {
        if (wakeLock != null && wakeLock.isHeld() == true) {
            // The lock is released once per counted acquire until the counter reaches zero. The
            // isHeld check stops releases on a lock that is not held.
            while (pageCountSnapshot > 0) {
                wakeLock.release();
                pageCountSnapshot -= 1;
                DebugLog.write("TTSWakeLock", "lock count: " + pageCountSnapshot);
            }
        }
    }

    static void setBookmarkUpdated(PhoenixViewer viewer, boolean updated) {
        viewer.isBookmarkUpdated = updated;
    }

    static ResourceBundle getViewerBundle() {
        return resourceBundle;
    }

    private void scheduleDelayedTouch(MotionEvent event) {
        // Only one deferred tap is pending at a time. Further events are dropped while pendingTask
        // stays set.
        if (pendingTask == null) {
            DelayedTouchTask task = pendingTask = new DelayedTouchTask(event);
            handler.postDelayed(task, Delays.TAP_DELAY);
        }
    }

    static void setFinished(PhoenixViewer viewer, boolean finished) {
        viewer.isFinished = finished;
    }

    static void setDragging(PhoenixViewer viewer, boolean dragging) {
        viewer.dragging = dragging;
    }

    private void redrawPage(int x) {
    }

    static void setLeftView(PhoenixViewer viewer, View view) {
        viewer.leftView = view;
    }

    private void flushPendingOpsNow() {
    }

    static void setHelpDialog(PhoenixViewer viewer, Dialog dialog) {
        viewer.helpDialog = dialog;
    }

    static void setLastTapPoint(PhoenixViewer viewer, Point point) {
        viewer.lastTapPoint = point;
    }

    private boolean jumpToPageByName(String name) {
        // Page jumps by name or key fail while no document is loaded or the state is locked.
        if (ViewerState.getDocument() == null || ViewerState.locked) {
            return false;
        }
        int result = ViewerState.findPageByName(name, ViewerState.getCurrentIndex());
        if (result != -1) {
            // If the target is already shown, only the zoom is reset to 1 at the origin; otherwise
            // the selection is cleared before moving.
            if (ViewerState.getDisplayedPage() == result) {
                ((PageView) this.currentView).setZoom(0.0f, 0.0f, 1.0f);
                this.zoomScale = 1.0f;
            } else {
                ViewerState.clearSelection();
                moveToPage(result, 0);
            }
            return true;
        } else {
            return false;
        }
    }

    static void setPinchDistance(PhoenixViewer viewer, float distance) {
        viewer.pinchDistance = distance;
    }

    private boolean jumpToPageByKey(String key) {
        if (ViewerState.getDocument() == null || ViewerState.locked) {
            return false;
        }
        int result = ViewerState.findPageByKey(key, ViewerState.getCurrentIndex());
        if (result != -1) {
            if (ViewerState.getDisplayedPage() == result) {
                pageView.setZoom(0.0f, 0.0f, 1.0f);
                this.zoomScale = 1.0f;
            } else {
                ViewerState.clearSelection();
                moveToPage(result, 0);
            }
            return true;
        } else {
            return false;
        }
    }

    static void setBookmarkListener(PhoenixViewer viewer, MemoState state) {
        viewer.bookmarkListener = state;
    }

    private void initReader() {
        getIntent();
        // The ready flag is cleared while the content URI is parsed.
        ViewerState.ready = false;
        bookUri = Uri.parse(contentInfo.getContentUri());
        ViewerState.ready = true;

        // Settings are loaded only when a content path is set; the language follows the device
        // country, Japanese for JP and English otherwise.
        if (contentPath != null) {
            configHolder = new ConfigHolder(contentPath);
            configHolder.load();
            if (Locale.getDefault().getCountry().equals("JP")) {
                configHolder.setLanguage("ja"); //日本語
            } else {
                configHolder.setLanguage("en"); //英語
            }
        }
    }
}
