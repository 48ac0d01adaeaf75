/*
 * Displays a book through the shared static ViewerState, turning touch, key and trackball input
 * into page turns, drag and pinch zoom, and text selection whose popup menus create markers and
 * memos or start searches. Loading runs on ProgressThread, which opens the content, applies the
 * access mode, lays out pages and posts numeric progress codes to gestureHandler; a page is then
 * shown through jumpToPage, preparePage and PageView.showPage. Several flags coordinate input:
 * busy blocks touches during a load, bookmarkChecked with lastEventTime drops stale events after a
 * gesture, and isZoomed with zoomScale sends moves into scrolling. Lifecycle callbacks store the
 * last page under a key built from bookPath, and finishViewer guards teardown with isFinished.
 */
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
import android.os.Looper;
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
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.commonmenu.viewer.EndMarkerView;
import jp.telbevo.reader.commonmenu.viewer.MenuController;
import jp.telbevo.reader.commonmenu.viewer.MenuPanel;
import jp.telbevo.reader.commonmenu.viewer.ZoomView;
import jp.telbevo.reader.viewer.ContentInfo;
import storage.StorageSource;
import errors.StorageAccessException;
import errors.StorageException;
import util.PopupLayout;
import android.os.Build;
import android.os.SystemClock;
import java.io.File;
import engine.FontLoader;
import jp.telbevo.reader.viewer.config.ViewerConfig;
import bookmark.ReadingBookmarkInfo;
import util.ViewerRefresher;
import websearch.WebSearchManager;
import controller.ControllerBase;
import analytics.AnalyticsTracker;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import jp.telbevo.reader.commonmenu.viewer.CommonViewerBase;
import util.DisplayInfo;
import util.ThemeColors;
import util.UriHelper;
import dialog.AlertDialogFactory;
import engine.PageEngine;
import common.ContentKeys;
import common.ViewerSession;
import navigation.PagePosition;
import reader.ReaderHolder;
import readers.BookReader;
import readers.ExtendedReader;
import readers.LocalReader;
import readers.LocalStreamReader;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.widget.RelativeLayout;
import jp.telbevo.reader.commonmenu.viewer.ViewerOverlays;
import jp.telbevo.reader.commonmenu.viewer.ZoomPanel;
import jp.telbevo.reader.viewer.ViewerContents;
import jp.co.gartevex.ttt.core7.DF;
import pagemove.PageMoveEvents.PageMoveEvent;
import android.view.MenuItem;
import jp.telbevo.reader.viewer.config.ShowDetailConfig;
import paging.PageJumper;
import android.os.Message;
import access.AccessMode;
import access.ConfirmAccess;
import access.FreeAccess;
import access.LicenseAccess;
import access.RestrictedAccess;
import accesscontrol.AccessSettings;
import display.Enlargement;
import errors.ContentException;
import jp.telbevo.reader.commonmenu.viewer.CommonMenu;
import jp.co.welrirel.android.xmdf.BookMark;

/**
 * Reading state such as the current page, the selection and the layout lives in ViewerState
 * statics rather than in this instance, so the methods below read and write that shared state
 * directly.
 */
public class PhoenixViewer extends ViewerBaseActivity {

    static String sharedText;
    /**
	 * ロガー
	 */
    private static Logger logger = new Logger("PhoenixViewer");
    /**
     * Midpoint of the two pinch fingers; computeMidpoint fills it when a second pointer lands and
     * during pinch moves, and the end of a pinch zooms the page around it.
     */
    static PointF scratchPoint = new PointF();

    /**
     * マルチウィンドウモード中かどうか
     */
    public static boolean externalLinkOpened = false;
    static boolean isLoading = false;
    /**
     * 移動状態のフラグ
     */
    private static boolean isMoved = false;
    /**
     * True while the application configuration reports portrait orientation
     * (Configuration.ORIENTATION_PORTRAIT is 1); onCreate and onConfigurationChanged recompute it.
     */
    public static boolean isEnabled = false;
    /**
     * These three statics record the last drag or pinch so onResume can replay it: after a drag
     * they hold the x and y deltas with maxScale 0, after a pinch they hold the midpoint and the
     * new scale; isMoved tells onResume that a gesture was in progress.
     */
    private static float initialScale = 0.0F;
    private static float zoomLevel = 0.0F;
    private static float maxScale = 1.0F;
    /**
     * Loaded once when the class initializes; the font names from ViewerState and the help file
     * name are looked up as keys in it, and getString throws MissingResourceException for a key
     * that is absent.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    // touch mode: 0 none, 1 dragging, 2 pinching
    private int currentIndex2 = 0;

    /** Zoom ratio. */
    private float zoomScale = 1.0F;

    /** Page display view. */
    private PageView pageView = null;

    /** Zoomed state flag. */
    private boolean isZoomed = false;

    /**
     * Set by startLoad while a load is being prepared and cleared by the configuration-change
     * handlers; onTouchEvent discards every touch while it is set.
     */
    private boolean busy = false;

    // while set, input older than lastEventTime is ignored
    private boolean bookmarkChecked = false;

    /**
     * ファイルパス
     */
    private String bookPath = null;

    /** ファイルのURI */
    private Uri bookUri = null;

    private String contentPath = null;

    /**
     * ページフリッパー
     */
    private ViewFlipper pageFlipper;
    /** 現在のPageView */
    private View currentView;
    /**
     * Slot of the current page inside the flipper; preparePage uses it to index the three-entry
     * flipDirs array and ViewerState.pageStates and to find the wrapped neighbouring slots.
     */
    private int currentIndex;
    /**
     * 設定情報
     */
    private ConfigHolder configHolder;

    boolean dialogPending;
    /**
     * コンテンツ情報
     */
    private ContentInfo contentInfo;
    /**
     * Set once teardown has run; finishViewer and closeViewer return at once when it is set, and
     * jumpToPage refuses every page afterwards.
     */
    private boolean isFinished;
    /** ビューアのスクリーンロック用オブジェクト */
    private PowerManager.WakeLock wakeLock;
    /**
     * Number of outstanding acquisitions of wakeLock; releaseWakeLocks releases once per count and
     * brings it down to zero.
     */
    private int pageCountSnapshot;
    /**
     * コンテナ
     */
    private ViewGroup container;
    /**
     * Confirmation dialog built by onDialogAction; onPause and onConfigurationChanged dismiss it
     * when it is showing because the layout is rebuilt under it.
     */
    private Dialog currentDialog;
    private Dialog infoDialog;
    private Dialog helpDialog;
    /**
     * ページコントローラ
     */
    private PageBar pageController;
    /**
     * onTouchEvent hands touches to handleTouchEvent for page turning only while this is null.
     */
    private PageMoveEvents.PageMoveEvent currentMoveEvent;
    /**
     * A pending vertical move (up or down) that onConfigurationChanged and onKeyDown complete
     * before their own work, then clear.
     */
    private PageMoveEvents.PageMoveEvent nextPage;
    /**
     * Position of the first finger at ACTION_DOWN; synthetic CANCEL events sent to the page bar
     * use it, and layoutSelection anchors the popup there when the selection has no bounds.
     */
    private float downX;
    private float downY;
    /**
     * タッチ処理の指移動管理
     */
    // PageBarにタッチを渡すかどうか
    private boolean isMarkerSelecting;
    private float pinchDistance;
    /**
     * トーストクラス
     */
    private Toast toast;
    /**
     * Returned by isDisplayDialog; both configuration-change handlers clear it.
     */
    private boolean isAnimating;
    /**
     * Consumed on first use by isDisplayBookmarkAnimationViewerStart, which clears it so the
     * start-up animation is chosen only once.
     */
    private boolean isFirstPage;
    /**
     * Floating popups created in onCreate and kept INVISIBLE; layoutSelection positions one by
     * setting its top-left padding to the point from PopupLayout and makes it visible, and
     * updateViewerLayout hides both again.
     */
    private View leftView;
    private View bottomBar;
    /**
     * Offset that handleTapAt2 adds to the finger position so the selection handle is tested away
     * from the fingertip; its signs depend on the selection mode and the text direction.
     */
    private Point lastTapPoint;
    private boolean dragging;
    private Dialog activeDialog;
    /**
     * Set by the memo flows: onMenuAction clears it for a new memo, and onDialogAction sets it
     * when the selected marker has text.
     */
    private boolean hasSearchResult;
    private AlertDialog alertDialog, alertDialog2;
    /**
     * Marker awaiting a history entry; onPause records it with ViewerState.recordHistory and
     * clears it, and saving a marker in layoutSelection or onMenuAction also clears it.
     */
    private MarkerInfo bookSource;
    private MemoState bookmarkListener;
    private MenuPanel.BottomListener bottomListener;
    private DialogFactory.MarkerActionCallback markerDeleteListener;
    private DialogFactory.MemoSaveCallback dialogListener;
    /**
     * Set when onActivityResult finds that the spread mode changed in the settings result.
     */
    private boolean isBookmarkUpdated;
    /**
     * Returned by isInitialized and written only through refreshView; onActivityResult passes true
     * for result code 256 and MarkerCallback passes true after a jump.
     */
    private boolean completed;

    /**
     * Deferred tap, run after a delay with the position of the touch event.
     */
    private class DelayedTouchTask implements Runnable {

        /**
         * The coordinates are copied into ints when the task is built because the MotionEvent
         * itself is not kept and the tap runs later on the handler.
         */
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
            // Cleared before the tap is handled so scheduleDelayedTouch accepts the next tap as
            // soon as this one starts running.
            pendingTask = null;
            // The stored y is in window coordinates; subtracting the status bar height from
            // getPageOffset gives page coordinates. A tap at y 300 under a 72-pixel status bar
            // becomes y 228, and in full screen the offset is 0.
            int offset = getPageOffsetOf(PhoenixViewer.this);
            int y = touchY -= offset;
            handleDelayedTouch(PhoenixViewer.this, touchX, y);
        }
    }
    /**
     * Holds a page index or a reading position rather than a time: jumpToPage stores the page
     * shown, ProgressThread stores the start page, and the reading-bookmark code stores the last
     * access position.
     */
    private long startTime;
    /**
     * The single queued deferred tap, or null; while it is set further taps are not queued.
     */
    private DelayedTouchTask pendingTask;

    public EndMarkerView.TouchListener endMarkerTouchListener;
    /**
     * Bound to the main looper so deferred taps and pendingRunnable run on the UI thread;
     * onDestroy drops it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * トラックボールでのズーム切り替えを行うかどうか
     */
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
        // Type 5 places the synthetic touch one pixel left of the page and any other type ten
        // pixels past the right edge, so the page bar sees a tap beyond one side; with a view
        // width of 1080, type 6 taps at x 1090.
        if (type == 5) {
            x = -1;
        } else {
            x = ViewerState.getViewWidth() + 10;
        }
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; actions 0,
        // 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP, so the page bar receives a complete
        // tap at y 10.
        MotionEvent motionEvent = MotionEvent.obtain(1, 0, 0, x, 10, 0);
        pageController.dispatchTouch(motionEvent);

        motionEvent = MotionEvent.obtain(1, 1, 2, x, 10, 0);
        pageController.dispatchTouch(motionEvent);

        MotionEvent motionEvent2 = MotionEvent.obtain(2, 2, 1, x, 10, 0);
        pageController.dispatchTouch(motionEvent2);

        pageController.finishTouch(motionEvent2);
        motionEvent2.recycle();
    }

    /**
     * Static accessors like this one expose private fields to the inner callback classes and to
     * other classes of the package; they add no logic of their own.
     */
    static boolean hasSearchResultOf(PhoenixViewer viewer) {
        return viewer.hasSearchResult;
    }

    static int currentPageOf(PhoenixViewer viewer) {
        return viewer.getCurrentPage2();
    }

    /**
     * Opens the index dialog at the index page recorded in ViewerState, or without a position when
     * that page is -1; it always reports true.
     */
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

    /**
     * Moves to the page at the given percentage of the book. With first page 0 and 200 pages, 50
     * gives target 100 and page 100, while 100 gives 200, which the last branch lowers to 199, the
     * final page index.
     */
    private void setZoomPercent(int percent) {
        int page;
        boolean restoreNeeded = false;
        // Leaving zoom first makes restoreNeeded route the move through updateView so the page is
        // redrawn at scale 1.
        if (isZoomed) {
            isZoomed = false;
            zoomScale = 1.0F;
            restoreNeeded = true;
        }

        // In spread mode the percentage is converted by ViewerState.toDisplayPage instead of the
        // linear formula below.
        if (ViewerState.isSpreadMode()) {
            page = (int) ViewerState.toDisplayPage(percent);
        } else {
            page = getPageCount();
            getCurrentPage2();
            float sliderMin = ViewerState.getFirstPage();
            float sliderMax = page;
            float target = (float) percent / 100.0F * (sliderMax - sliderMin) + sliderMin;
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

        // Marks the layout dirty so the next flushPendingRefresh posts a refresh; the explicit
        // invalidate is only needed when no zoom reset already redrew the page.
        markRefresh();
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
        // Selection modes 3 and 4 drag the start and end handles; in any other mode nothing
        // happens and -1 is returned.
        if (ViewerState.getSelectionMode() == 3 || ViewerState.getSelectionMode() == 4) {
            if (this.lastTapPoint != null) {
                // The tap offset is mirrored by mode and direction. With lastTapPoint (12, 8):
                // left-to-right mode 3 uses (+12, +8) and mode 4 (-12, -8); right-to-left mode 3
                // uses (-12, +8) and mode 4 (+12, -8).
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

            // hitTest gives -1 when no character lies under the shifted point, and that value is
            // returned with nothing changed.
            hitResult = ViewerState.hitTest((x + w), (y + v));
            if (hitResult != -1) {
                if (ViewerState.getSelectionMode() == 3) {
                    // Hitting the handle's current index, or a move that ViewerState rejects,
                    // returns without redrawing; only an accepted move reaches the redraw below.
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
                // After an accepted move the old highlight is cleared and applySelection
                // recomputes the handle points from the new bounds before the page is invalidated.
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

    /**
     * Reloads the viewer after a size change; reloadViewer gets flipping enabled only when the
     * screen is not in full-screen mode.
     */
    private void resetLayout() {
        this.dialogPending = false;
        reloadViewer(!ViewerState.isFullScreen());
    }

    /**
     * Handles touches while a marker handle (selection mode 3 or 4) is dragged; the returned flag
     * tells onTouchEvent whether the gesture detector should also see the event.
     */
    private boolean handleTouch(MotionEvent event) {
        // Masking with 255 (ACTION_MASK) drops the pointer index so multi-touch actions compare as
        // their base action.
        int action = event.getAction() & 255;
        // On ACTION_UP (1) or ACTION_CANCEL (3) the selection is locked only while the current
        // page is redrawn, so the redraw keeps it, and the popup is then laid out with type 1.
        if (action == 1 || (event.getAction() & 255) == 3) {
            ViewerState.setSelectionLocked(true);
            moveToPage(getCurrentPage2(), 0);
            ViewerState.setSelectionLocked(false);
            layoutSelection(1);
            return true;
        } else if ((event.getAction() & 255) == 0) {
            resetViewerState();
            MotionEvent tempEvent = MotionEvent.obtain(1, 0, 3, downX, downY, 0);
            pageController.dispatchTouch(tempEvent);
            tempEvent.recycle();
            isMarkerSelecting = false;
            return false;
        } else {
            // Any other action, such as a move, drags the active handle to the finger.
            handleTapAt2((int) event.getX(), (int) event.getY());
            return true;
        }
    }

    static Dialog activeDialogOf(PhoenixViewer viewer) {
        return viewer.activeDialog;
    }

    /**
     * Call helpers like this one forward to a single private method of the given viewer so the
     * inner classes can reach it.
     */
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

    /**
     * Drops zoom only when zoom handling is active and the page is zoomed; it runs from onPause
     * and from onActivityResult with result code 1.
     */
    private void resetPendingPageState() {
        if (this.active && this.isZoomed) {
            this.isZoomed = false;
            this.zoomScale = 1.0f;
            this.currentIndex2 = 0;
            try {
                // In display mode 1 the current view is rebound to its flipper slot; any exception
                // here is ignored so refreshPage below still runs.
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
     * Encodes which animations to show: bookmark and memo give {1, 0}, memo only gives {0},
     * bookmark only gives {1}, and neither gives null, which displayBookmark treats as no
     * animation.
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

    /**
     * Jumps to a bookmark's offset unless a page move is running or post-gesture input suppression
     * (bookmarkChecked) is active.
     */
    private void doBookmarkAccessJumpToBookmark(BookmarkInfo bookmark) {
        if (!ViewerState.isPageMoving() && !bookmarkChecked) {
            long offset = bookmark.getOffset();
            boolean moved = false;
            boolean restoreNeeded = false;
            if (isZoomed) {
                isZoomed = false;
                zoomScale = 1.0F;
                restoreNeeded = true;
            }
            // A page below 0 means the offset maps to no page; the jump is abandoned, but a zoom
            // that was just dropped is still redrawn.
            int offsetPage = ViewerState.getPageFromOffset(offset);
            if (offsetPage <= -1) {
                if (restoreNeeded) {
                    refreshPage();
                }
                return;
            }
            DebugLog.message("## pageOffset" + offset + "page(from Offset): " + offsetPage);
            int targetPage;
            // In spread mode with display mode 2 the page is halved, rounding up, before
            // conversion: page 5 gives 3 and page 4 gives 2.
            if (ViewerState.isSpreadMode()) {
                targetPage = ViewerState.toDisplayPage(ViewerState.getDisplayMode() == 2 ? (offsetPage + 1) / 2 : offsetPage);
            } else {
                targetPage = offsetPage;
            }
            // A zoomed view is redrawn through updateView instead of moveToPage so the zoom reset
            // and the page change draw once; the page bar is refreshed only when moveToPage
            // reported a move.
            if (!restoreNeeded) {
                moved = moveToPage(targetPage, 0);
            } else {
                updateView(targetPage);
            }
            // The page found from the offset is recorded as the jump page whichever path drew it.
            ViewerState.setJumpPage(offsetPage);
            if (!restoreNeeded && moved) {
                pageController.refresh();
            }
            updatePageInfo(true);
        }
    }

    /**
     * Wraps contentInfo in a ViewerStatusInfo for status queries.
     */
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

    /**
     * Returns -1 while no document is open, which getCurrentPosition checks; otherwise the spread
     * count in spread mode and the single page count otherwise.
     */
    private int getPageCount() {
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

    /**
     * Height to subtract from a raw touch y: the status bar height when not in full screen, and 0
     * otherwise.
     */
    private int getPageOffset() {
        return !DisplaySizes.isFullScreen(this) ? DisplaySizes.getStatusBarHeight(this) : 0;
    }

    /**
     * Formats the current time as year-month-day hours:minutes:seconds in the device's default
     * time zone and locale.
     */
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

    /**
     * Chooses the start-up bookmark animation. The one-element arrays let getBookmarkExistPage
     * write both flags back. Flags are computed only while isFirstPage is set, and it is cleared
     * on the way; later calls clear the animation state and, with both flags false, return null.
     */
    private int[] isDisplayBookmarkAnimationViewerStart(boolean hasBookmark, boolean isNewMemo) {
        boolean[] bookmarkFlag = {false};
        boolean[] memoFlag = {false};
        if (isFirstPage) {
            isFirstPage = false;
            // A reopened book leaves the choice entirely to getBookmarkExistPage.
            if (ViewerState.isReopened()) {
                return getBookmarkExistPage(hasBookmark, isNewMemo);
            }
            // Flag mapping: hasBookmark with isNewMemo sets memoFlag, hasBookmark alone sets
            // bookmarkFlag, isNewMemo alone sets bookmarkFlag, and neither sets memoFlag;
            // hasBookmark true with isNewMemo false gives {1} unless getBookmarkExistPage changes
            // the flags.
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

    /**
     * True while zoomed or while ViewerState.operationState is 1; a drag only scrolls the page
     * when this holds.
     */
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
        // The indexed getX(int) and getY(int) are looked up by reflection; when they exist the
        // result is the average of pointers 0 and 1, so (100, 200) and (300, 400) give (200, 300),
        // and any failure while reading them gives (0, 0).
        try {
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
        // Without indexed getters the single-pointer position is used; a failed lookup gives (0,
        // 0), and a failed call leaves the point unchanged.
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

    /**
     * Shows the reading percentage in a long toast, cancelling any previous toast first so only
     * one is on screen. getCurrentPosition already adds 0.5 and the int cast truncates, so 42.3
     * percent shows as 42 and 42.6 as 43. Toast failures are ignored so updateReadProgressMax
     * still runs.
     */
    private void notifyPageRate() {
        String text = getResources().getString(2131886303);
        float curReadPos = getCurrentPosition();

        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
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

    /**
     * A negative saved offset means no saved position and gives false; otherwise the page is shown
     * and the page bar refreshed.
     */
    private boolean jumpToSavedPosition() {
        long destination = ViewerState.getSavedOffset();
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

    /**
     * Releases wakeLock once per recorded acquisition, logging the remaining count, and only while
     * the lock is held.
     */
    private void releaseWakeLocks() {
        if (wakeLock != null && wakeLock.isHeld() == true) {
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

    /**
     * Only one tap is queued; a second tap before Delays.TAP_DELAY has passed is dropped because
     * pendingTask is still set.
     */
    private void scheduleDelayedTouch(MotionEvent event) {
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

    /**
     * Forward search used by SearchCallback.nextSearch: finds the page for the word starting from
     * the current index. Returns false with no document, while ViewerState is locked, or when
     * nothing matches.
     */
    private boolean jumpToPageByName(String name) {
        if (ViewerState.getDocument() == null || ViewerState.locked) {
            return false;
        }
        int result = ViewerState.findPageByName(name, ViewerState.getCurrentIndex());
        if (result != -1) {
            // If the match is the page already shown, only the zoom is reset; otherwise the
            // selection is cleared before moving so it does not carry over to the new page.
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

    /**
     * Backward counterpart used by SearchCallback.prevSearch, with the same return rules and the
     * same zoom reset as jumpToPageByName.
     */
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

    /**
     * Sets bookUri from the content info between clearing and setting ViewerState.ready, then,
     * when contentPath is known, loads its settings and picks Japanese for devices whose default
     * country is JP and English otherwise.
     */
    private void initReader() {
        getIntent();
        ViewerState.ready = false;
        bookUri = Uri.parse(contentInfo.getContentUri());
        ViewerState.ready = true;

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

    /**
     * Forces preparePage to set the current part again and lets jumpToPage restore the current
     * page after a reload; reloadViewer and onActivityResult set it, and both consumers clear it.
     */
    private boolean forceReload;
    private int currentPart;

    /**
     * startLoad uses it to decide whether a load already running is reused (true) or left alone
     * (false); pendingPage records its inverse, and reloadViewer, startProgressThread and
     * onActivityResult set it.
     */
    private boolean flipEnabled = true;
    /**
     * Set by markRefresh and cleared by flushPendingRefresh, which posts pendingRunnable when it
     * was set.
     */
    private boolean isLayoutDirty;

    private int initialWidth;
    /**
     * Together with pageHeight below, holds the slot after and the slot before the current one, as
     * wrapped by preparePage.
     */
    private int nextIndex;
    private int pageHeight;
    /**
     * View ids of the flipper slots; onCreate fills entry 0 with the page view's id 0, which
     * reloadViewer uses to find and reset that view.
     */
    private int[] pageIndices;
    private Runnable pendingRunnable;
    /**
     * Set by startLoad to 1 when flipping is disabled and 0 otherwise, and passed to redrawPage
     * when a configuration change finds busy set.
     */
    private int pendingPage = -1;
    /**
     * Time of the last gesture end or page preparation, in SystemClock.uptimeMillis like
     * MotionEvent times; while bookmarkChecked is set, events older than it are dropped, and a
     * value of 0 drops all of them until it is stamped again.
     */
    private long lastEventTime = 0;

    static void setAnimating(PhoenixViewer instance, boolean animating) {
        instance.isAnimating = animating;
    }

    /**
     * Computes the two handle points from the current selection and passes them to the base class.
     * Modes 1, 5 and 6 use the anchor and cursor rectangles, modes 3 and 4 the marker rectangles,
     * and other modes set nothing.
     */
    private void applySelection() {
        int startx = -1;
        int starty = -1;
        int endx = -1;
        int endy = -1;
        if (ViewerState.getSelectMode() == 1
                || ViewerState.getSelectMode() == 5
                || ViewerState.getSelectMode() == 6  ) {

            // When the cursor lies after a set anchor the selection runs from anchor to cursor,
            // otherwise from cursor to anchor. Vertical text starts at the top right of the first
            // rectangle and ends at the bottom left of the last; horizontal text uses top left and
            // bottom right.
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

        // A point with either coordinate still at -1 is not passed on, so a missing end leaves
        // that handle unchanged.
        DebugLog.debug("startx=" + startx + " starty=" + starty);
        if (!(startx == -1 || starty == -1))
            this.setSelectStartPoint(startx, starty);

        DebugLog.debug("endx=" + endx + " endy=" + endy);
        if (!(endx == -1 || endy == -1))
            this.setSelectEndPoint(endx, endy);

    }

    static void setActiveDialog(PhoenixViewer instance, Dialog dialog) {
        instance.activeDialog = dialog;
    }

    /**
     * Besides logging, builds a full path for each font by prefixing its trimmed resource value
     * with the font directory and a separator, and hands the main, kigo and gaiji paths to
     * FontLoader in that order.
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

    /**
     * Records whether initialization has completed; isInitialized returns it.
     */
    public void refreshView(boolean isCompleted) {
        this.completed = isCompleted;
    }

    /**
     * Only marks the layout dirty; the refresh runs when flushPendingRefresh is next called.
     */
    public void markRefresh() {
        this.isLayoutDirty = true;
    }

    /**
     * Prepares the current flipper slot for the part that holds the target. Returns false without
     * changes when an argument is negative, no parts exist or the target part is missing; on
     * success it loads the page, resets zoom and stamps lastEventTime. When currentIndex is
     * negative it skips all of this and only stamps the time.
     */
    boolean preparePage(int lastSpanIndex, int targetSpanIndex,
                               int absoluteIndex, int animMarker) {

        // The part shown before the switch, compared below with the target part.
        this.currentPart = ViewerState.pageLayout.currentPart;

        if (currentView == null)
            this.currentView = this.pageFlipper.getCurrentView();

        if (this.currentIndex >= 0) {

            // neighbouring slots wrap around the flipper's pages
            int prev = this.currentIndex - 1;
            int next = this.currentIndex + 1;
            this.pageHeight = prev;
            this.nextIndex = next;

            // Neighbour slots wrap around the slot array: with three slots, slot 0 has neighbours
            // 2 and 1, and slot 2 has neighbours 1 and 0.
            this.pageHeight = (this.pageHeight < 0) ? (this.pageIndices.length - 1) : this.pageHeight;
            this.nextIndex = (this.nextIndex >= this.pageIndices.length) ? 0 : this.nextIndex;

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
            // The distance in parts between the target and the current part becomes the slot's
            // offset, passed to loadPage and stored in the view and the page state; current part 3
            // with a target page in part 5 gives 2.
            int diff = Math.abs(newPart - this.currentPart);
            flipDirs[this.currentIndex] = diff;
            this.zoomScale = 1.0f;
            this.isZoomed = false;
            ViewerState.resetPageState();

            // The part is set again only when forced or when it actually changes.
            if ((this.forceReload) || (this.currentPart != targetSpanIndex)) {
                ViewerState.setCurrentPart(targetSpanIndex);
            }
            this.forceReload = false;

            ViewerState.loadPage(null, flipDirs[this.currentIndex]);
            ((PageView) this.currentView).setViewPos(this.currentIndex);
            ((PageView) this.currentView).partOffset = flipDirs[this.currentIndex];
            ViewerState.pageStates[this.currentIndex].offset = flipDirs[this.currentIndex];
            ViewerState.pageStates[this.currentIndex].info = ViewerState.pageLayout.getPageInfo(flipDirs[this.currentIndex]);


            // Fixed layouts also derive the current page from the part: in two-page spreads part n
            // shows page 2n - 1, so part 3 gives page 5 and part 0 gives -1, which is clamped to
            // 0.
            if (ViewerState.isFixedLayout()) {
                if (ViewerState.getSpreadMode() == 2) {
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
     * Shows the page with the given id, choosing the part (span) that holds it. It is synchronized
     * because touch, key, menu and callback paths all reach it. Returns false for a negative id,
     * after finish, or when no part is found; otherwise it returns the result of preparePage.
     */
    synchronized boolean jumpToPage(int id, int animMarker) {

        if (id > -1 && !isFinished) {

            int lastSpan = 0;
            int targetSpan = 0;
            // After a reload the current page is restored: display mode 2 halves it rounding up,
            // so page 5 gives span 3 and page 4 gives 2; modes 0 and 1 use the page itself, at
            // least 0.
            if ((ViewerState.restoreRequested) && (this.forceReload)) {
                if (ViewerState.displayMode == 2) {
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
                        targetSpan = (id % 2) + id / 2;
                        lastSpan = targetSpan;
                    } else if (ViewerState.displayMode == 0 || ViewerState.displayMode == 1) {
                        targetSpan = ViewerState.getCurrentPage();
                        targetSpan = (targetSpan < 0)? 0: targetSpan;
                        lastSpan = targetSpan;
                    }

                    if (lastSpan != ViewerState.pageLayout.currentPart) {
                        ViewerState.setCurrentPart(lastSpan);
                        ViewerState.refreshPage();
                    }
                }
            }

            else {
                // Any other id is looked up in the page layout; a missing layout or an unknown id
                // gives false.
                if (ViewerState.pageLayout==null){
                    return false;
                }
                lastSpan = ViewerState.pageLayout.findPart(id);
                if (lastSpan == -1) { return false; }
            }

            if (this.currentView == null) {
                this.currentView = this.pageFlipper.getCurrentView();
            }

            // preparePage only needs the first argument to be non-negative; the id itself is
            // passed as the absolute index.
            boolean result = preparePage(0, lastSpan, id, animMarker);
            if (result) {
                ((PageView) this.currentView).showPage(id, animMarker);
                this.startTime = id;

                // After a reflowable page is shown with no selection, the selection direction
                // follows the text direction.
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
     * Shows the selection popup and settles a pending marker. If either overlay is missing or
     * already visible, the selection is cleared instead. In the general case type 1 shows leftView
     * and type 2 shows bottomBar, each padded to the point PopupLayout computes from the selection
     * bounds.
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

        // isEnd tells PopupLayout which end of the selection to attach to: true when the cursor
        // precedes the anchor or when the end handle (mode 4) is being dragged.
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

        // The popup point depends on the bottom bar's size as well as on the bounds and the text
        // direction.
        Point point = PopupLayout.computePosition(this, this.bottomBar, startx, starty, endx, endy, isEnd, ViewerState.isVertical());

        MarkerInfo newMarkerInfo = null;
        // With a pending marker in modes 3 and 4 the marker action dialog decides: 0 saves the new
        // marker with its list, commits and switches to mode 6; -2 saves back the stored marker
        // when there is one; -3 hides the loupe and returns keeping the selection state; any other
        // non-zero value, -2 included, also clears the selection and returns.
        if (ViewerState.getSelectMode() == 4
                || ViewerState.getSelectMode() == 3) {
            newMarkerInfo = ViewerState.getPendingMarker();
            if (newMarkerInfo != null) {

                MarkerInfo savedMarker = ViewerState.findMarker(this.contentInfo);
                ArrayList list = new ArrayList<>();
                // A marker with a non-empty note opens the action as 4, otherwise as 3.
                boolean ishighlight = newMarkerInfo.getNote() != null && newMarkerInfo.getNote().length()>0;
                int log = showMarkerAction(newMarkerInfo, null, ishighlight ?
                        4: 3, list,
                        savedMarker);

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

        // Which overlay appears: type 2 without a marker outside mode 5 shows leftView; a saved
        // marker with type 1 only clears the selection; otherwise type 1 shows leftView and type 2
        // shows bottomBar.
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

        // Every path that gets here hides the loupe, resets the view's selection drawing and
        // recomputes the handle points.
        getZoomViewInstance().setVisibility(View.GONE);
        ((PageView) this.currentView).resetSelection();
        ((PageView) this.currentView).postInvalidate();

        applySelection();
    }

    /**
     * Posts pendingRunnable on the handler only when the layout was marked dirty; the flag is
     * cleared either way.
     */
    public void flushPendingRefresh() {
        if (this.isLayoutDirty) {
            this.handler.post(this.pendingRunnable);
        }
        this.isLayoutDirty = false;
    }

    /**
     * Starts or reuses a page load. If a load is already running, it is reused by handling the
     * configuration change at once when flipping is enabled, and the call is ignored otherwise. In
     * the normal case busy blocks touches, the progress container is shown and a new
     * ProgressThread starts.
     */
    void startLoad() {
        boolean immediate = false;

        if (ViewerState.isLoading() && flipEnabled) {
            immediate = true;
        } else if (ViewerState.isLoading() && !flipEnabled) {
            logger.debug("Loading now!!");
            return;
        }

        busy = true;
        pendingPage = (!flipEnabled) ? 1 : 0;
        if (container == null) container = (ViewGroup) findViewById(R.id.progress_container);

        // The page bar is hidden during loading except on devices whose Build.MODEL equals this
        // string.
        if (!"SO-01B".equals(Build.MODEL)) {
            if (pageController != null) pageController.getBarView().setVisibility(View.GONE);
        }

        container.setVisibility(View.VISIBLE);

        if (immediate) {
            flipEnabled = true;
            ViewerState.setLoading(false);
            this.handleConfigurationChanged();
        } else {
            startProgressThread();
        }
    }

    /**
     * Jumps to the current reading position only when it lies in a different part from the
     * controller's current bookmark; otherwise it clears any pending jump count.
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
            // Counting spread pages as (page + 1) / 2, pages 3 and 4 both give 2 and count as the
            // same spread, while pages 4 and 5 give 2 and 3.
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

    /**
     * Redraws the current page without search highlight and refreshes the page bar.
     */
    public void clearSearchHighlight() {
        ViewerState.clearHighlight();
        jumpToPage(getCurrentPage2(), 0);
        pageController.refresh();
    }

	/**
	 * Handler for trackball and key cooldowns and the delayed snap-back; gestureHandler receives
	 * ProgressThread's progress messages.
	 */
	DelayHandler animationHandler;
	Handler gestureHandler;
	/**
	 * getShowDetailConfigData stores the page total here and passes it on as the maximum page.
	 */
	private int autoScrollInterval = 100;
	static String bookmarkTitle;
	/**
	 * Movement measure for the current touch mode: during a one-finger move the larger axis
	 * distance from lastPoint, during a pinch the previous finger span.
	 */
	private float baseScale = 0.0F;
	private PointF downPoint = new PointF();
	/**
	 * lastPoint is the reference for drag deltas; an x of -1 after a pointer is lifted means there
	 * is no reference, and moves are skipped until the next ACTION_DOWN.
	 */
	private PointF lastPoint = new PointF();
	public WebSearchManager overlay;
	ProgressThread progressThread;
	/**
     * 表示設定
     */
	private ViewerConfig viewerConfig = new ViewerConfig();
	private DialogInterface.OnClickListener clickListener;
	private WebSearchManager.WebSearchListener menuListener;

	/**
	 * Starts a new load thread, first waiting for the previous one with join on the calling
	 * thread; if that wait is interrupted, no new load starts. A pending jump turns jump mode off
	 * and enables flipping before the thread starts.
	 */
	void startProgressThread() {
		if (progressThread != null) {
			try {
				DebugLog.debug("progressThread::join");
				progressThread.join();
			} catch (InterruptedException e) {
				DebugLog.debug("progressThread::joinError" + e);
				DebugLog.exception(e);
				return;
			}
		}

		ViewerState.beginPageLoad();
		progressThread = new ProgressThread(gestureHandler);

		if (mJumpInfo != null) {
			ViewerState.setJumpMode(false);
			flipEnabled = true;
		}

		progressThread.start();
	}

	/**
	 * Shows the after-reading guide only at the end of the book, on the left for page bar
	 * direction type 2 and on the right otherwise.
	 */
	public void showAfterReadGuide() {
		if (ViewerState.isAtEnd()) {
			if (2 == pageController.getSettings().getDirectionType()) {
				mAfterReadGuideManager.show(CommonViewerBase.Side.LEFT);
			} else {
				mAfterReadGuideManager.show(CommonViewerBase.Side.RIGHT);
			}
		}
	}

	/**
	 * Turns raw touches into drag scrolling and pinch zoom. currentIndex2 is the touch mode: 0
	 * none, 1 drag once the finger has moved more than 10 pixels on either axis, 2 pinch once a
	 * second finger is down with a span above 10 pixels. It always returns true.
	 */
	public boolean handleTouchEvent(MotionEvent kevent) {
		float x = 0.0F;
		float y = 0.0F;
		float span = 0.0F;

		if (bookmarkChecked) {
			// Events older than lastEventTime, or any event while it is 0, are swallowed; the
			// first newer event clears the flag and is processed.
			if (lastEventTime == 0L || lastEventTime > kevent.getEventTime()) {
				return true;
			}

			bookmarkChecked = false;
		}

		if (active) {
			switch (kevent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					ViewerState.horizontalSwipe = false;
					lastPoint.set(kevent.getX(), kevent.getY());
					downPoint.set(kevent.getX(), kevent.getY());
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Starting a drag needs the larger axis distance above 10: moving 4 pixels
					// across and 12 down gives 12 and switches to mode 1.
					if (currentIndex2 == 0) {
						if (lastPoint.x == -1.0F) {
							break;
						}

						float eventX = kevent.getX();
						float eventY = kevent.getY();
						if (lastPoint.x > eventX) {
							x = lastPoint.x - eventX;
						} else {
							x = eventX - lastPoint.x;
						}
						if (lastPoint.y > eventY) {
							y = lastPoint.y - eventY;
						} else {
							y = eventY - lastPoint.y;
						}
						if (x < y) {
							x = y;
						}

						baseScale = x;

						if (baseScale > 10.0F) {
							currentIndex2 = 1;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					isMoved = false;
					x = kevent.getX();
					y = kevent.getY();
					// Ending a drag while zoomed or while an operation runs ends the scroll,
					// except for an unzoomed comic in display mode 1, and arms the stale-event
					// suppression.
					if (currentIndex2 == 1 && isBusy()) {
						float tx = x - lastPoint.x;
						float ty = y - lastPoint.y;
						if (!ViewerState.isComic
								|| ViewerState.displayMode != 1 || isZoomed) {
							pageView.endScroll(tx, ty, false);
						}

						bookmarkChecked = true;
						lastEventTime = SystemClock.uptimeMillis();
					}
					// The release counts as a horizontal swipe when it moved further across than
					// down from the start point.
					float dx = downPoint.x - x;
					if (Math.abs(dx) > Math.abs(downPoint.y - y)) {
						ViewerState.horizontalSwipe = true;
					}
					currentIndex2 = 0;
				}
				// fall through: a released touch ends the gesture as a released pointer does
				case MotionEvent.ACTION_POINTER_UP: {
					// Ending a pinch snaps scales up to 1.1 back to 1, so 1.08 becomes unzoomed
					// while 1.5 stays zoomed around the pinch midpoint; suppression is armed and
					// true is returned at once.
					if (currentIndex2 == 2) {
						if (zoomScale <= 1.1F) {
							zoomScale = 1.0F;
						}

						bookmarkChecked = true;
						lastEventTime = SystemClock.uptimeMillis();
						isZoomed = zoomScale > 1.0F;
						currentIndex2 = 0;
						pageView.zoomTo(scratchPoint.x, scratchPoint.y,
								zoomScale);
						refreshPage();
						((PageView) currentView).setRedraw(-1);
						return true;
					}

					// Any other release resets the mode and invalidates lastPoint so the next move
					// needs a new down.
					currentIndex2 = 0;
					lastPoint.set(-1.0F, -1.0F);
					break;
				}
				default:
					break;
			}

			switch (kevent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					// A drag moves the view by the delta since the last point and records that
					// delta in the statics with maxScale 0, so onResume replays a move rather than
					// a zoom.
					if (currentIndex2 == 1 && isBusy()) {
						float eventX = kevent.getX() - lastPoint.x;
						float eventY = kevent.getY() - lastPoint.y;
						((PageView) currentView).moveBy(eventX,
								eventY);
						isMoved = true;
						initialScale = eventX;
						zoomLevel = eventY;
						maxScale = 0.0F;

						lastPoint.x = kevent.getX();
						lastPoint.y = kevent.getY();
					} else {
						if (currentIndex2 == 2) {
							// The new scale is (current size + span change × current scale) ÷
							// original size, pushed 1 percent further in the direction of change,
							// clamped between 1 and ViewerState.maxZoom, and snapped to 1 inside
							// 0.99 to 1.01. With size 500, original 500 and a span grown by 50 at
							// scale 1, it gives 1.1 and then 1.111.
							float s = pageView.getCurSize();
							float orgSize = pageView.getCurSizeOrg();
							float spanDiff = getTouchSpan(kevent) - baseScale;
							float intermediateScale = (s + spanDiff * zoomScale)
									/ orgSize;

							float adjustedScale;
							if (intermediateScale - zoomScale > 0.0F) {
								adjustedScale = intermediateScale * 1.01F;
							} else {
								adjustedScale = intermediateScale * 0.99F;
							}

							if (adjustedScale > ViewerState.maxZoom) {
								adjustedScale = ViewerState.maxZoom;
							}
							if (adjustedScale < 1.0F) {
								adjustedScale = 1.0F;
							}
							if (0.99F < adjustedScale
									&& adjustedScale < 1.01F) {
								adjustedScale = 1.0F;
							}

							zoomScale = adjustedScale;
							isMoved = true;
							initialScale = scratchPoint.x;
							zoomLevel = scratchPoint.y;
							maxScale = adjustedScale;
							pageView.setZoom(initialScale,
									zoomLevel, maxScale);
							// The current span becomes the new base so the next move measures only
							// its own change.
							span = getTouchSpan(kevent);
							baseScale = span;
							if (span > 10.0F) {
								computeMidpoint(scratchPoint, kevent);
								currentIndex2 = 2;
							}
							refreshPage();
							((PageView) currentView).setRedraw(-1);
						}
					}
					break;
				// A second finger starts a pinch only when the span between the fingers exceeds 10
				// pixels.
				case MotionEvent.ACTION_POINTER_DOWN:
					baseScale = getTouchSpan(kevent);
					if (baseScale > 10.0F) {
						computeMidpoint(scratchPoint, kevent);
						currentIndex2 = 2;
					}
					break;
			}
		}

		return true;
	}

	/**
	 * Handles a popup choice for a fresh selection: 1 searches the selected text when search is
	 * enabled, 2 creates a marker, 3 starts a memo and 4 opens web search. The handle points are
	 * cleared first, and every case except the memo ends by clearing the selection.
	 */
	public void onMenuAction(int arg3) {
		ArrayList terms;
		MarkerInfo marker;
		Bundle bundle;

		setSelectStartPoint(-1, -1);
		setSelectEndPoint(-1, -1);

		terms = new ArrayList<>();
		marker = new MarkerInfo();
		bundle = new Bundle();

		switch (arg3) {
			case 1:
				if (getSearchEnable()) {
					getBaseController()
							.search(ViewerState.getSelectedText());
				}
				break;
			case 2:
				bundle.putString("select_type", "marker");
				AnalyticsTracker.getInstance().logEvent("select_sentence", bundle);

				// A dialog result of 0 adds the marker and refreshes the view; markers are saved
				// whatever the result.
				if (showMarkerDialog(marker, null, 1, terms) == 0) {
					ViewerState
							.addMarker(contentInfo, marker, terms);
					ViewerRefresher.refresh(PhoenixViewer.this);
				}
				bookSource = null;
				ViewerState.saveMarkers(contentInfo);
				break;
			case 3:
				bundle.putString("select_type", "memo");
				AnalyticsTracker.getInstance().logEvent("select_sentence", bundle);
				hasSearchResult = false;

				// On success the memo dialog opens and only the selection drawing is reset,
				// keeping the selection state for the memo; on failure the selection is cleared.
				// Returning here skips the final reset.
				if (showMarkerDialog(marker, null, 2, terms) == 0) {
					showInfoDialog(marker, terms, marker.getText(),
							false);
					((PageView) currentView).resetSelection();
					((PageView) currentView).postInvalidate();
				} else {
					resetViewerState();
				}
				return;
			case 4:
				overlay = new WebSearchManager(this,
						ViewerState.getSelectedText(), true, menuListener);
				overlay.show();
				break;
		}

		resetViewerState();
	}

	/**
	 * Handles a popup choice for an existing marker: 1 asks for confirmation with a title and
	 * message chosen by whether the marker has text, 2 shows its info dialog, 3 searches the
	 * selected text and 4 opens web search.
	 */
	public void onDialogAction(int arg3) {
		setSelectStartPoint(-1, -1);
		setSelectEndPoint(-1, -1);

		MarkerInfo marker = ViewerState.getSelectedMarker();

		if (arg3 == 1) {
			currentDialog = DialogFactory.createConfirmDialog(
					PhoenixViewer.this, "".equals(marker.getText()) ? 2131886289
							: 2131886327, "".equals(marker.getText()) ? 2131886353
							: 2131886354, clickListener, dialogListener2,
					cancelListener);
			currentDialog.show();
		} else if (arg3 == 2) {
			hasSearchResult = !"".equals(marker.getText());
			showInfoDialog(marker, null, marker.getText(), false);
			((PageView) currentView).resetSelection();
			((PageView) currentView).postInvalidate();
		} else if (arg3 == 3) {
			if (getSearchEnable()) {
				getBaseController()
						.search(ViewerState.getSelectedText());
			}

			resetViewerState();
		} else if (arg3 == 4) {
			overlay = new WebSearchManager(this,
					ViewerState.getSelectedText(), false, menuListener);
			overlay.show();
			resetViewerState();
		}
	}

	/**
	 * Saves reading state and tears down ViewerState once. It returns at once when the controller
	 * is closing or teardown already ran. finishActivity also marks the viewer end and finishes
	 * the activity; onDestroy passes false to tear down without finishing.
	 */
	public void finishViewer(boolean finishActivity) {
		ControllerBase controllerBase = mController;
		if (controllerBase != null && controllerBase.isClosing()) {
			return;
		}

		if (isFinished) {
			return;
		}

		if (pageView != null && bookPath != null) {
			// The key joins the last two path segments with an underscore, so a path ending in
			// shelf/book1 gives shelf_book1.last_access_page; every other save point builds the
			// same key.
			String[] pathSegments = bookPath.split("/");
			String lastKey = pathSegments[pathSegments.length - 2] + "_"
					+ pathSegments[pathSegments.length - 1] + ".last_access_page";
			ViewerState.saveLastAccessPage(lastKey);
		}

		if (contentInfo != null
				&& (contentInfo.getReadingType() == ContentInfo.ReadingType.SHELF || contentInfo
						.getReadingType() == ContentInfo.ReadingType.FREE_READING)) {
			ViewerState.saveReadingPosition(contentInfo);
		}

		if (finishActivity) {
			super.setViewerEnd(true);
		}

		if (pageView != null) {
			pageView.setIsFinishViewer(true);
		}

		ViewerState.setListener(null);
		ViewerState.stop();
		ViewerState.clear();
		ViewerState.close();

		releaseWakeLocks();
		setResult(Activity.RESULT_OK);

		// isFinished is set before finish() so the finishViewer(false) from onDestroy returns at
		// once.
		isFinished = true;
		if (finishActivity) {
			finish();
		}
	}

	/**
	 * Shorter teardown that always finishes the activity: the last page is saved only when
	 * finishActivity is true, and neither the reading position nor the ViewerState listener is
	 * touched.
	 */
	public void closeViewer(boolean finishActivity) {
		if (!isFinished) {
			if (pageView != null && finishActivity && bookPath != null) {
				String pathSeparator = "/";
				String lastAccessPageSuffix = ".last_access_page";
				String contentId = bookPath.split(pathSeparator)[bookPath
						.split(pathSeparator).length - 2]
						+ "_"
						+ bookPath.split(pathSeparator)[bookPath
								.split(pathSeparator).length - 1]
						+ lastAccessPageSuffix;
				ViewerState.saveLastAccessPage(contentId);
			}

			ViewerState.stop();
			ViewerState.clear();
			ViewerState.close();

			releaseWakeLocks();
			setResult(Activity.RESULT_OK);
			isFinished = true;
			System.gc();
			finish();
		}
	}

	@Override
	public void checkDisplaySyncDialog() {
		super.checkDisplaySyncDialog();
	}

	/**
	 * Reading progress in percent, returned with 0.5 already added so callers round by truncating.
	 * Fixed layouts use page × 100 ÷ count, and reflowable text measures from the first position;
	 * page 49 of 200 gives 24.5, returned as 25.0. Values of 100 or more lose the 0.5 again, the
	 * end of the book always gives 100, and 0 is returned while the count or the page is -1.
	 */
	public float getCurrentPosition() {
		float pageCount = getPageCount();
		float current = ViewerState.getLayoutType() == 2 && ViewerState.isFixedLayout()
				? ViewerState.getSpreadPage() : getCurrentPage2();
		float lowerBound = 0.0F;
		if (pageCount != -1.0F && current != -1.0F) {
			float percent;
			if (!ViewerState.isFixedLayout()) {
				float start = ViewerState.getFirstPosition();
				percent = Math.abs((current - start) / (pageCount - start) * 100.0F);
			} else {
				percent = (current + 1.0F - 1.0F) * 100.0F / pageCount;
			}
			// Percentages of 0 or below are replaced by 0 before the half is added.
			float rounded = (float) ((!(percent <= 0.0F) ? percent : lowerBound) + 0.5);
			if (rounded >= 100.0F) {
				rounded = (float) (rounded - 0.5);
			}
			if (ViewerState.isAtEnd()) {
				return 100.0F;
			}
			return rounded;
		}
		return 0.0F;
	}

	@Override
	public boolean direction() {
		return ViewerState.isRightToLeft();
	}

	/**
	 * Routes keys: while searchable everything goes to the base class. Stale events are dropped as
	 * in handleTouchEvent, and the menu key is swallowed until the book is loaded or while the
	 * menu is disabled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent kevent) {
		if (IsSearchable()) {
			return super.dispatchKeyEvent(kevent);
		}

		if (bookmarkChecked) {
			if (lastEventTime == 0L || lastEventTime > kevent.getEventTime()) {
				return true;
			}

			bookmarkChecked = false;
		}

		if (kevent.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& (!ViewerState.isLoaded() || ViewerState.isMenuDisabled())) {
			return true;
		}

		if (kevent.getAction() == KeyEvent.ACTION_UP) {
			int n8 = kevent.getKeyCode();
			// Releasing DPAD centre or Enter toggles between scale 2 and 1 around the screen
			// centre, tells the page bar zoom state 3 for scale 1 and 4 for scale 2, and arms
			// stale-event suppression.
			if (n8 == KeyEvent.KEYCODE_DPAD_CENTER
					|| n8 == KeyEvent.KEYCODE_ENTER) {
				if (IsSearchable()) {
					return false;
				}

				if (active) {
					boolean wasZoomed = isZoomed;
					isZoomed = !wasZoomed;

					float targetScale;
					if (!wasZoomed) {
						targetScale = 2.0F;
					} else {
						targetScale = 1.0F;
					}

					if (targetScale < 1.0F) {
						targetScale = 1.0F;
					}

					currentIndex2 = 0;
					bookmarkChecked = true;
					float centerX = ViewerState.screenWidth / 2.0F;
					float centerY = ViewerState.screenHeight / 2.0F;
					int mode = targetScale == 1.0 ? 3 : 4;
					pageController.setZoomState(mode);
					pageView.zoomTo(centerX, centerY, targetScale);
					zoomScale = targetScale;
					refreshPage();
					((PageView) currentView)
							.setRedraw(-1);
					lastEventTime = SystemClock.uptimeMillis();
				}
				return true;
			}
		} else if (kevent.getAction() == KeyEvent.ACTION_DOWN) {
			// Key codes 19 to 22 are DPAD up, down, left and right. Up and down scroll by 20
			// pixels; left and right scroll when zoomed and otherwise tap the page bar on the side
			// given by the reading direction. While zoomed each scroll restarts the delayed
			// snap-back.
			int n8 = kevent.getKeyCode();
			switch (n8) {
				case 19:
					if (isZoomed) {
						pageView.scrollBy(0.0F, 20.0F);
						animationHandler.scheduleHide();
					} else {
						pageView.scrollBy(0.0F, 20.0F);
					}
					return true;
				case 20:
					if (isZoomed) {
						pageView.scrollBy(0.0F, -20.0F);
						animationHandler.scheduleHide();
					} else {
						pageView.scrollBy(0.0F, -20.0F);
					}
					return true;
				case 21:
					if (isZoomed) {
						pageView.scrollBy(20.0F, 0.0F);
						animationHandler.scheduleHide();
					} else {
						simulateTap(ViewerState.isRightToLeft() ? 5 : 6);
					}
					return true;
				case 22:
					if (isZoomed) {
						pageView.scrollBy(-20.0F, 0.0F);
						animationHandler.scheduleHide();
						// Unlike the other arrows, right is also passed on to the base class after
						// it is handled.
						break;
					}
					simulateTap(!ViewerState.isRightToLeft() ? 5 : 6);
					break;
				default:
					break;
			}
		}

		return super.dispatchKeyEvent(kevent);
	}

	/**
	 * Picks the start-up or the manual bookmark animation and shows it when the chosen array is
	 * not null; isDoublePage and right binding are passed as the two flags.
	 */
	public void displayBookmark(boolean isFirstShow) {
		boolean isDoublePage = isDoublePage();
		boolean isRightBinding = ViewerState.isRightToLeft();
		updateReadProgressMax();
		int[] animationResources = null;
		if (isFirstShow) {
			animationResources = isDisplayBookmarkAnimationViewerStart(isDoublePage,
					isRightBinding);
			if (animationResources != null) {
				displayViewerStartBookmarkAnimation(animationResources,
						!isDoublePage, isRightBinding, ViewerState.getViewWidth());
			}
		} else {
			animationResources = isDisplayBookmarkAnimation(isDoublePage, isRightBinding);
			if (animationResources != null) {
				displayManualBookmarkAnimation(animationResources,
						!isDoublePage, isRightBinding, ViewerState.getViewWidth());
			}
		}
	}

	public boolean isInitialized() {
		return completed;
	}

	/**
	 * Maps next and previous to page bar sides: in vertical direction next requests the left page,
	 * otherwise the right page; other actions do nothing.
	 */
	@Override
	protected void execTurnPage(CommonViewerBase.TurnAction arg3) {
		if (mController.getViewerConfig().getDirection() == ViewerConfig.Direction.VERTICAL) {
			if (CommonViewerBase.TurnAction.GO_NEXT_PAGE == arg3) {
				pageController.requestPage(CommonViewerBase.PageRequest.LEFT_PAGE_REQUEST);
			} else {
				if (CommonViewerBase.TurnAction.GO_PREV_PAGE == arg3) {
					pageController
							.requestPage(CommonViewerBase.PageRequest.RIGHT_PAGE_REQUEST);
				}
			}
		} else {
			if (CommonViewerBase.TurnAction.GO_NEXT_PAGE == arg3) {
				pageController
						.requestPage(CommonViewerBase.PageRequest.RIGHT_PAGE_REQUEST);
			} else {
				if (CommonViewerBase.TurnAction.GO_PREV_PAGE == arg3) {
					pageController
							.requestPage(CommonViewerBase.PageRequest.LEFT_PAGE_REQUEST);
				}
			}
		}
	}

	@Override
	protected void forcedTerminationViewer() {
		finishViewer(true);
	}

	/**
	 * Builds a reading bookmark from the stored last access page, as a page for comics and as a
	 * position otherwise; -1 or a missing book path gives null. getShowDetailConfigData is called
	 * to refresh viewerConfig and its result is dropped.
	 */
	@Override
	public ReadingBookmarkInfo getCurrentPageReadingBookmarkInfo() {
		if (ViewerState.isLoaded()) {
			if (bookPath != null) {
				String[] pathSegments = bookPath.split("/");
				String accessKey = pathSegments[pathSegments.length - 2] + "_"
						+ pathSegments[pathSegments.length - 1]
						+ ".last_access_page";
				this.startTime = ViewerState.getLastAccessPage(accessKey);
				if (this.startTime == -1L) {
					DebugLog.info("dotbook getCurrentPageRedingBookmarkInfo -1");
					return null;
				} else {
					ReadingBookmarkInfo readingBookmarkInfo = new ReadingBookmarkInfo();
					if (ViewerState.isComic) {
						readingBookmarkInfo
								.setPage((int) this.startTime);
					} else {
						readingBookmarkInfo
								.setPosition(this.startTime);
					}

					this.getShowDetailConfigData();
					return readingBookmarkInfo;
				}
			}
		}
		DebugLog.info("dotbook getCurrentPageRedingBookmarkInfo 3");
		return null;
	}

	/**
	 * Refreshes viewerConfig from the current state: the 1-based current page is the position plus
	 * 1, the maximum is the page total, the chapter list holds a single empty title, and the table
	 * of contents is disabled.
	 */
	@Override
	protected ViewerConfig getShowDetailConfigData() {
		CharSequence[] chapterTitles = new CharSequence[1];
		ArrayList localArrayList = new ArrayList();

		this.startTime = ViewerState.getPosition();
		int currentPage = (int) (this.startTime + 1L);
		this.autoScrollInterval = ViewerState.getPageTotal();

		ViewerConfig.BookType localBookType = ((ViewerState.isComic) ? ViewerConfig.BookType.DOTBOOK_COMIC
				: ViewerConfig.BookType.DOTBOOK_TEXT);

		this.viewerConfig.setBookType(localBookType);
		this.viewerConfig
				.setHelpFile(resourceBundle.getString("dotbookHelpFile").trim());
		this.viewerConfig.setTitle(this.contentInfo.getTitle());
		this.viewerConfig
				.setAuthor(this.contentInfo.getAuthor());
		this.viewerConfig.setMaxPage(this.autoScrollInterval);
		this.viewerConfig.setCurrentPage(currentPage);
		this.viewerConfig.setChapterTitles(chapterTitles);
		this.viewerConfig
				.setChapterPages(localArrayList);
		this.viewerConfig.setTocEnabled(false);
		this.viewerConfig.setContentId(this.contentInfo
				.getContentId());
		this.viewerConfig.setPageStyle(ViewerState.getPageStyle());
		this.viewerConfig
				.setFontStyle(ViewerState.getFontStyle());

		return viewerConfig;
	}

	/**
	 * Clears the selection and popups, passing false to ViewerState.clearSelection, then redraws
	 * the current page.
	 */
	public void resetViewerState() {
		updateViewerLayout(false);
	}

	@Override
	public boolean isContentsZooming() {
		return this.active && this.isZoomed;
	}

	@Override
	public boolean isCover() {
		return ViewerState.isCoverPage();
	}

	@Override
	public boolean isDisplayDialog() {
		return isAnimating;
	}

	/**
	 * True only for a view wider than it is tall, in a fixed layout, with spreads enabled.
	 */
	@Override
	public boolean isDoublePage() {
		return ViewerState.getViewWidth() > ViewerState.getViewHeight()
				&& ViewerState.isFixedLayout()
				&& ViewerState.isSpreadEnabled();
	}

	/**
	 * Hides both popups (4 is INVISIBLE), clears the selection and handle points, then redraws the
	 * current page.
	 */
	public void updateViewerLayout(boolean arg3) {
		if (leftView != null && leftView.isShown()) {
			leftView.setVisibility(4);
		}
		if (bottomBar != null && bottomBar.isShown()) {
			bottomBar.setVisibility(4);
		}
		ViewerState.clearSelection(arg3);
		setSelectStartPoint(-1, -1);
		setSelectEndPoint(-1, -1);
		jumpToPage(getCurrentPage2(), 0);
	}

    /**
     * Set from isInMultiWindowMode in onCreate; later changes are reflected in externalLinkOpened
     * by onMultiWindowModeChanged.
     */
    public static boolean inMultiWindow = false;
    static boolean initialized = false;
    private static float savedScale = 0.0F;
    private ZoomView menuController;
    /** Gesture Detectorのインスタンス */
    private GestureDetector gestureDetector;
    private int touchMode = 0;
    private PointF touchStart = new PointF();
    private PointF touchPrevious = new PointF();
    /**
     * プログレスダイアログの表示フラグ
     */
    private boolean hasProgressDialog = false;
    /**
     * プログレスダイアログ
     */
    private AlertDialog progressDialog = null;
    /**
     * ブックID
     */
    private String bookId = null;
    private ViewerSession session;
    private boolean firstLaunch;
    /**
     * onResume で再読み込みを行うかどうか
     */
    private boolean finishRequested;
    /**
     * Set in onCreate when the content URI contains the books directory or a local reader is
     * active; a missing books directory then shows a dialog instead of the viewer.
     */
    private boolean isLocalStorageBook;
    private ViewerContents m_clViewerContents;
    private ViewerConfig m_clViewerConfig;
    private PowerManager.WakeLock m_oWakeLock;
    private float m_flBilghtness;
    private Dialog m_oCharSelectDlg;
    private Dialog m_oStatusAlertDlg;
    private Toast m_clPageJumpToast;
    private Dialog m_oDialog;
    private MemoState memoState;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private PageControllerCallback contentTask;
    private PageEngine.PageListener pageListener;
    private ViewerOverlays.LeftViewListener charSelectListener;

    /**
     * Rebuilds the layout and reloads from the current page. It needs the book URI, the contents
     * and the gesture detector, which exist only after onCreate built the views; otherwise it only
     * logs. The size is measured on the container the flipper was added to in onCreate.
     */
    public void reloadViewer(boolean flipEnabled) {
        if (this.bookUri != null && this.m_clViewerContents != null && this.gestureDetector != null) {
            DisplaySizes.Size size = DisplaySizes.measure(this, 2131297462);
            ViewerState.setViewSize(size.getWidth(), size.getHeight(),
                    ViewerState.isFixedLayout() && !this.m_clViewerConfig.isSingleScreen());
            ViewerState.reset();
            ViewerState.updateLayout();
            this.active = true;
            // Display mode 1 is chosen when spreads are possible and two-page mode is on, the
            // screen is not configured as single and single page is not forced.
            if (ViewerState.canSpread() && ViewerState.twoPageMode && !this.m_clViewerConfig.isSingleScreen()
                    && !ViewerState.singlePageForced) {
                ViewerState.displayMode = 1;
            }

            this.zoomScale = 1.0F;
            ViewerState.clearSelection();
            this.flipEnabled = flipEnabled;
            int lastPage = ViewerState.getLastPage();
            if (lastPage >= 0) {
                this.startTime = lastPage;
            }

            // Clearing progressThread lets startLoad start a fresh thread without joining, and
            // forceReload makes jumpToPage restore the current page once loaded.
            this.progressThread = null;
            ((PageView) this.pageFlipper.findViewById(this.pageIndices[0])).reset();
            this.forceReload = true;
            this.onSetupEmpty();
            this.startLoad();
        } else {
            DebugLog.warn("inputUri:" + this.bookUri + " viewerContents:" + this.m_clViewerContents + " m_clGestureDetector:" + this.gestureDetector);
        }
    }

    /**
     * Places the loupe on the side away from the finger: in horizontal layout a touch in the left
     * half, such as x 300 of width 1080, puts it on the right; in vertical layout a touch in the
     * top half puts it below.
     */
    void placeZoomView(int x, int y) {
        ZoomPanel.Direction direction = ZoomPanel.Direction.LEFT;
        if (ViewerState.isHorizontalLayout()) {
            if (x <= ViewerState.getViewWidth() / 2) {
                direction = ZoomPanel.Direction.RIGHT;
            } else {
                direction = ZoomPanel.Direction.LEFT;
            }
        } else if (y <= ViewerState.getViewHeight() / 2) {
            direction = ZoomPanel.Direction.BOTTOM;
        } else {
            direction = ZoomPanel.Direction.TOP;
        }

        this.getZoomViewInstance().place(direction, ViewerState.getViewWidth(), ViewerState.getViewHeight(),
                ViewerState.isHorizontalLayout(), ViewerState.getScale());
        this.menuController = this.getZoomViewInstance();
        ViewerState.setZoomView(this.menuController);
        this.updateZoomDirection();
        this.getZoomViewInstance().setVisibility(0);
    }

    /**
     * Converts a position to a page and shows it. Positions above Integer.MAX_VALUE are text
     * positions; fixed layouts with two-page spreads treat index n as n / 2 + 1, so 4 and 5 both
     * give 3, while index 0 stays 0; other layouts map the index directly.
     */
    @Override
    public void moveToPage(PagePosition position) {
        boolean wasZoomed;
        if (this.isZoomed) {
            this.isZoomed = false;
            this.zoomScale = 1.0F;
            wasZoomed = true;
        } else {
            wasZoomed = false;
        }

        int page;
        if (position.getPosition() > 2147483647L) {
            page = ViewerState.pageOfPosition(position.getPosition());
        } else if (ViewerState.isFixedLayout()) {
            long index = position.getPosition();
            // In two-page spreads the index counts spreads after the first page
            page = ViewerState.pageOfFixedIndex((int) (ViewerState.getSpreadCount() == 2 && index != 0L
                    ? index / 2L + 1L : index));
        } else {
            page = ViewerState.pageOfIndex((int) position.getPosition());
        }

        long target = page;
        // A zoom that was just dropped is redrawn through updateView; otherwise the page is shown
        // and the page bar refreshed.
        if (wasZoomed) {
            this.updateView((int) target);
        } else {
            this.jumpToPage((int) target, 0);
            this.pageController.refresh();
        }

        this.showAfterReadGuide();
    }

    /**
     * Handles results of started activities. While finishRequested is set the activity finishes
     * instead. For request 1 the new config is adopted, and a full reload runs only when a setting
     * that affects layout or drawing changed. needsRefresh is sampled before anything runs and
     * triggers handleConfigurationChanged at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.finishRequested) {
            this.finish();
            return;
        }

        if (resultCode == 1) {
            this.resetPendingPageState();
        }

        boolean needsRefresh = ViewerState.isOperationRunning() || this.bookmarkChecked;
        this.findViewById(2131297122).setVisibility(8);
        if (1 == requestCode) {
            // Without data the settings path returns before the needsRefresh handling at the end.
            if (data == null) {
                return;
            }

            Bundle extras = data.getExtras();
            if (ViewerState.isLastPageStored() && this.bookPath != null) {
                String[] parts = this.bookPath.split("/");
                this.startTime = ViewerState.loadPage(parts[parts.length - 2] + "_" + parts[parts.length - 1] + ".last_access_page");
            }

            if (resultCode == 1) {
                boolean vertical = ((ViewerConfig) extras.getSerializable("config")).getDirection()
                        == ViewerConfig.Direction.VERTICAL;
                if (this.getStartConfigDirection() != vertical) {
                    this.isShowReadModeDotBook = false;
                }

                super.onActivityResult(requestCode, resultCode, data);
                // The old values are captured before the new config replaces m_clViewerConfig so
                // each setting can be compared.
                ViewerConfig.SpreadMode oldSpreadMode = this.m_clViewerConfig.getSpreadMode();
                boolean oldContinuous = ViewerState.isContinuous();
                int oldFontSize = ViewerState.getFontSize();
                ViewerConfig.PageEffect oldPageEffect = this.m_clViewerConfig.getPageEffect();
                ViewerConfig.ThemeColor oldThemeColor = this.m_clViewerConfig.getThemeColor();
                ViewerConfig.ScreenOrientation oldOrientation = this.m_clViewerConfig.getScreenOrientation();
                this.m_clViewerConfig = (ViewerConfig) extras.getSerializable("config");
                this.m_clViewerContents.setConfig(this.m_clViewerConfig);
                ViewerState.config = this.m_clViewerConfig;
                if (this.m_clViewerConfig.getSpreadMode() != oldSpreadMode) {
                    this.isBookmarkUpdated = true;
                }

                boolean layoutChanged;
                // Layout counts as unchanged when spread mode, continuous mode, font size and page
                // effect all match, or when there is no page bar. Only a change of continuous mode
                // clears pages and forces a reload; the page bar gets the new config, forced to no
                // spread when the spread count is 1.
                if (this.m_clViewerConfig.getSpreadMode() == oldSpreadMode && oldContinuous == ViewerState.isContinuous()
                        && oldFontSize == ViewerState.getFontSize() && oldPageEffect == this.m_clViewerConfig.getPageEffect()
                        || this.pageController == null) {
                    layoutChanged = false;
                } else {
                    if (oldContinuous != ViewerState.isContinuous()) {
                        ViewerState.clearPages();
                        this.forceReload = true;
                        layoutChanged = true;
                    } else {
                        layoutChanged = false;
                    }

                    if (ViewerState.getSpreadCount() == 1) {
                        ViewerConfig singleConfig = new ViewerConfig();
                        singleConfig.setSpreadMode(ViewerConfig.SpreadMode.NONE);
                        singleConfig.setPageEffect(this.m_clViewerConfig.getPageEffect());
                        this.pageController.applyConfig(singleConfig, ViewerState.isRightToLeft(), ViewerState.isContinuous());
                    } else {
                        this.pageController.applyConfig(this.m_clViewerConfig, ViewerState.isRightToLeft(), ViewerState.isContinuous());
                    }
                }

                String mainFontName = ViewerState.mainFontName;
                String kigoFontName = ViewerState.kigoFontName;
                String gaijiFontName = ViewerState.gaijiFontName;
                ViewerState.loadFontNames();
                boolean fontChanged;
                // Fonts are reloaded only when at least one of the three font names changed.
                if (mainFontName.equals(ViewerState.mainFontName) && kigoFontName.equals(ViewerState.kigoFontName)
                        && gaijiFontName.equals(ViewerState.gaijiFontName)) {
                    fontChanged = false;
                } else {
                    DebugLog.debug("## onActivityResult!\u3000mainFontName:" + ViewerState.mainFontName + " kigoFontName:"
                            + ViewerState.kigoFontName + " gaijiFontName:" + ViewerState.gaijiFontName);
                    this.logFontNames();
                    ViewerState.reloadFonts();
                    fontChanged = true;
                }

                float oldLineSpacing = ViewerState.lineSpacing;
                int oldMarginLevel = ViewerState.marginLevel;
                ViewerState.loadSettings();
                ViewerState.getFontSize();
                boolean themeChanged;
                if (oldThemeColor != this.m_clViewerConfig.getThemeColor()) {
                    ThemeColors.apply(ThemeColors.of(this.m_clViewerConfig.getThemeColor()));
                    themeChanged = true;
                } else {
                    themeChanged = false;
                }

                // If nothing that affects layout or drawing changed, pending work is flushed;
                // otherwise a full load starts with flipping disabled.
                if (ViewerState.lineSpacing == oldLineSpacing && ViewerState.marginLevel == oldMarginLevel && !fontChanged
                        && oldFontSize == ViewerState.getFontSize() && !themeChanged
                        && oldOrientation == this.m_clViewerConfig.getScreenOrientation() && !layoutChanged) {
                    this.flushPendingOpsNow();
                } else {
                    this.progressThread = null;
                    this.flipEnabled = false;
                    this.startLoad();
                    this.isLayoutDirty = true;
                }
            }
        } else {
            // Request 256 with result 256, 272 or 274 marks the layout dirty, and result 256 also
            // marks initialization complete.
            if (requestCode == 256 && (resultCode == 256 || resultCode == 272 || resultCode == 274)) {
                this.markRefresh();
                if (256 == resultCode) {
                    this.refreshView(true);
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

        if (needsRefresh) {
            this.handleConfigurationChanged();
            this.isLayoutDirty = true;
        }
    }

    public void onClose(View view) {
        this.finishViewer(true);
    }

    /**
     * Called when the viewer's configuration, such as the screen orientation, changed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Zoom is dropped before the layout is rebuilt.
        if (this.isZoomed) {
            this.isZoomed = false;
            this.zoomScale = 1.0F;
        }

        Log.i("TTT", "onConfigurationChanged");
        if (this.getApplicationContext().getResources().getConfiguration().orientation == 1) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }

        this.isAnimating = false;
        int jumpFlag = 2;
        // The current page is stored first so the reload can return to it.
        if (this.bookPath != null) {
            String[] parts = this.bookPath.split("/");
            ViewerState.savePage(parts[parts.length - 2] + "_" + parts[parts.length - 1] + ".last_access_page");
        }

        // Open dialogs and overlays are dismissed because the reload rebuilds the layout under
        // them.
        if (this.m_oCharSelectDlg != null && this.m_oCharSelectDlg.isShowing()) {
            this.m_oCharSelectDlg.dismiss();
        }

        if (this.overlay != null && this.overlay.isShowing()) {
            this.overlay.dismiss();
        }

        if (this.m_oDialog != null && this.m_oDialog.isShowing()) {
            this.m_oDialog.dismiss();
        }

        if (this.m_oStatusAlertDlg != null && this.m_oStatusAlertDlg.isShowing()) {
            this.m_oStatusAlertDlg.dismiss();
        }

        if (this.currentDialog != null && this.currentDialog.isShowing()) {
            this.currentDialog.dismiss();
        }

        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }

        if (this.memoState != null && this.memoState.isShowing()) {
            this.memoState.dismiss();
            this.memoState = null;
        }

        // An active selection is cancelled in the page bar and cleared after the current page is
        // redrawn.
        if (ViewerState.getSelectionMode() != 0) {
            // Cancel the touch in progress before the layout changes
            MotionEvent event = MotionEvent.obtain(1L, 0L, 3, this.downX, this.downY, 0);
            this.pageController.dispatchTouch(event);
            event.recycle();
            this.isMarkerSelecting = false;
            this.jumpToPage(this.getCurrentPageIndex(), 0);
            this.resetViewerState();
        }

        ViewerState.setViewerContents(this.m_clViewerContents);
        if (this.getZoomViewInstance().getVisibility() == 0) {
            this.getZoomViewInstance().setVisibility(8);
        }

        // Drawing is suspended until the reload, and the progress view is hidden when the page had
        // already finished drawing.
        if (this.currentView != null) {
            ((PageView) this.currentView).setNotDraw(true);
            if (((PageView) this.currentView).getDrawEnd()) {
                this.findViewById(2131297122).setVisibility(8);
            }
        }

        if (this.m_clPageJumpToast != null) {
            this.m_clPageJumpToast.cancel();
        }

        // A vertical page move in progress is completed first: up jumps to the page above with
        // flag 2, down to the page below with flag 1.
        if (this.pageController.isPageMoving()) {
            if (this.nextPage == PageMoveEvents.Type.EBLPageMovedUp || this.nextPage == PageMoveEvents.Type.EBLPageMovedDown) {
                int targetPage;
                if (this.nextPage == PageMoveEvents.Type.EBLPageMovedUp) {
                    targetPage = ViewerState.getPageAbove();
                } else if (this.nextPage == PageMoveEvents.Type.EBLPageMovedDown) {
                    targetPage = ViewerState.getPageBelow();
                    jumpFlag = 1;
                } else {
                    jumpFlag = 0;
                    targetPage = -1;
                }

                MotionEvent event = MotionEvent.obtain(1L, 0L, 3, this.downX, this.downY, 0);
                this.pageController.dispatchTouch(event);
                event.recycle();
                this.isMarkerSelecting = false;
                if (targetPage != -1) {
                    this.jumpToPage(targetPage, jumpFlag);
                }

                this.nextPage = null;
            }
        }

        this.closeOptionsMenu();
        // With lastEventTime at 0, handleTouchEvent and dispatchKeyEvent discard every event until
        // preparePage stamps a new time.
        this.bookmarkChecked = true;
        this.lastEventTime = 0L;
        this.onSetupEmpty();
        super.onConfigurationChanged(configuration);
        // Outside two-page mode the configured orientation is resolved against the new display
        // metrics.
        if (!ViewerState.twoPageMode) {
            DisplayInfo.Metrics metrics = DisplayInfo.of(this);
            ViewerConfig.ScreenOrientation orientation = ViewerRefresher.resolveOrientation(this.m_clViewerConfig.getScreenOrientation(), metrics);
            if (orientation != this.m_clViewerConfig.getScreenOrientation()) {
                this.m_clViewerConfig.setScreenOrientation(orientation);
            }

            ViewerState.config = this.m_clViewerConfig;
        }

        if (this.hasProgressDialog && this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        if (this.currentView != null) {
            this.currentView.setVisibility(4);
        }

        // Blocks the UI thread in 100 ms steps until the operation thread reports that it has
        // stopped, before the reload starts.
        if (ViewerState.isOperationRunning()) {
            logger.debug("running operation thread. stop thread.");
            ViewerState.stopOperation();
            // Wait until the running operation has stopped
            while (ViewerState.isOperationRunning()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    logger.debug("Thread sleep failed. " + e.getMessage());
                }
            }
        }

        if (this.busy) {
            try {
                this.redrawPage(this.pendingPage);
            } catch (Exception e) {
                logger.debug("onConfigrationChanged#removeDialog_v2() failed.(" + e.getMessage() + ")");
            }

            this.busy = false;
        }

        // The reload enables flipping only when no last page was stored.
        boolean reloadFlip = !ViewerState.isLastPageStored();
        ViewerState.configChanged = true;
        this.reloadViewer(reloadFlip);
    }

    /**
     * Called when the viewer has been created.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Builds the viewer. The content key from the extras is set on DF and ContentKeys, or
        // cleared when absent. Views are built only when the content passes the license check;
        // otherwise a non-cancelable dialog offers only finishing. A SecurityException anywhere
        // ends creation silently.
        try {
            // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before any content is
            // set.
            this.requestWindowFeature(1);
            super.onCreate(bundle);
            if (this.getApplicationContext().getResources().getConfiguration().orientation == 1) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }

            inMultiWindow = this.isInMultiWindowMode();
            if (this.isViewerFinishing()) {
                return;
            }

            this.onSetupEmpty();
            this.m_flBilghtness = this.getWindow().getAttributes().screenBrightness;
            Intent intent = this.getIntent();
            if (intent != null) {
                this.bookUri = intent.getData();
            }

            StorageSource.init(this);
            this.m_oWakeLock = ((PowerManager) this.getSystemService("power")).newWakeLock(536870918, "TTS");
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    this.m_clViewerContents = (ViewerContents) extras.getSerializable("viewerContents");
                    this.contentInfo = this.m_clViewerContents;
                    this.m_clViewerConfig = this.m_clViewerContents.getConfig();
                    Context context = this.getApplicationContext();
                    ViewerState.setViewSize(0, 0, false);
                    ViewerState.config = this.m_clViewerConfig;
                    ViewerState.init(context);
                    this.logFontNames();
                    if (ReaderHolder.reader.getClass() == ExtendedReader.class) {
                        this.logFontNames();
                    }

                    this.bookId = extras.getString(this.getString(2131887135));
                    String key = extras.getString(this.getString(2131887134));
                    if (key != null) {
                        DF.setKey(key.getBytes());
                        ContentKeys.instance.setKey(key.getBytes());
                    } else {
                        DF.setKey(null);
                        ContentKeys.instance.setKey(null);
                    }
                } else {
                    DF.setKey(null);
                    ContentKeys.instance.setKey(null);
                }
            }

            this.initReader();
            String booksDirectory = UriHelper.getBooksDirectory(false);
            // A book counts as local when its URI contains the books directory or a local reader
            // class is active.
            if (this.bookUri.toString().contains(booksDirectory)) {
                this.isLocalStorageBook = true;
            } else {
                BookReader reader = ReaderHolder.reader;
                if (reader.getClass() == LocalReader.class || reader.getClass() == LocalStreamReader.class) {
                    this.isLocalStorageBook = true;
                }
            }

            if (this.isLocalStorageBook && !UriHelper.exists(booksDirectory)) {
                this.showOkDialog();
            } else {
                // Without a license check or a book id the viewer opens as a first launch.
                if (ViewerState.checkLicense && this.bookId != null) {
                    this.firstLaunch = DF.checkContents(this.m_clViewerContents, this.bookId);
                } else {
                    this.firstLaunch = true;
                }

                if (this.firstLaunch) {
                    ViewerState.viewer = this;
                    ViewerState.setViewSize(0, 0, ViewerState.isFixedLayout() && !this.m_clViewerConfig.isSingleScreen());
                    this.pageController = new PageBar(this.getApplicationContext());
                    // The second setContentView replaces the first, which leaves the page bar view
                    // without a parent so it can be added to the flipper below.
                    this.setContentView(this.pageController.getView());
                    this.setContentView(2131493165);
                    this.findViewById(2131297122).setVisibility(0);
                    ViewGroup container = (ViewGroup) this.findViewById(2131297462);
                    this.pageFlipper = new PageFlipper(this.getApplicationContext());
                    container.addView(this.pageFlipper, new ViewGroup.LayoutParams(-1, -1));
                    // Three slots are reserved; entry 0 holds the id 0 given to the page view.
                    this.pageIndices = new int[3];
                    this.pageView = new PageView(this, this.pageController);
                    this.pageView.setId(0);
                    this.pageFlipper.addView(this.pageView);
                    this.pageIndices[0] = 0;
                    ViewerState.setPageController(this.pageController);
                    this.pageController.getView().setId(4);
                    this.pageFlipper.addView(this.pageController.getView());
                    this.pageController.setCallback(this.contentTask);
                    this.pageController.setPageListener(this.pageListener);
                    this.currentView = this.pageFlipper.getCurrentView();
                    this.gestureDetector = new GestureDetector(this, this.gestureListener);
                    this.progressThread = null;
                    // Makes the next onResume perform the first reload.
                    this.finishRequested = true;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                    // Rule 13 is CENTER_IN_PARENT; the sizes -1 and -2 are MATCH_PARENT and
                    // WRAP_CONTENT.
                    params.addRule(13);
                    this.addContentView(mAsyncTask.getProgressView(), params);
                    mAsyncTask.getProgressView().setVisibility(0);
                    this.leftView = ViewerOverlays.createLeftView(this.getApplicationContext(), this.charSelectListener);
                    this.leftView.setVisibility(4);
                    params = new RelativeLayout.LayoutParams(-2, -2);
                    this.addContentView(this.leftView, params);
                    this.bottomBar = ViewerOverlays.createBottomBar(this.getApplicationContext(), this.bottomListener);
                    this.bottomBar.setVisibility(4);
                    params = new RelativeLayout.LayoutParams(-2, -2);
                    this.addContentView(this.bottomBar, params);
                } else {
                    AlertDialog.Builder builder = AlertDialogFactory.create(this);
                    builder.setTitle(2131887118).setMessage(2131887117)
                            .setPositiveButton(2131887116, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PhoenixViewer.this.finishViewer(true);
                                }
                            }).setCancelable(false);
                    Dialog dialog = builder.create();
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Key code 84 is KEYCODE_SEARCH; returning true consumes it so the
                            // search key cannot act on this dialog.
                            return keyCode == 84;
                        }
                    });
                    dialog.show();
                }
            }
        } catch (SecurityException e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    // マルチタッチの状態 (1:2本目DOWN / +2:POINTER_UP / +4:UP,CANCEL)
    private int selectedMarkerIndex;

    /**
     * ダイアログ作成用
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * アラートダイアログ
     */
    
    // ズーム中のタッチ開始時のX位置
    private float oldDist;

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Tears down without finishing, dismisses the bookmark dialog, then drops references held
        // by the activity.
        try {
            finishViewer(false);

            if(bookmarkListener != null && bookmarkListener.isShowing()) {
                bookmarkListener.dismiss();
                bookmarkListener = null;
            }
            super.onDestroy();

            downPoint = null;
            lastPoint = null;
            gestureDetector = null;
            progressThread = null;
            pageView = null;

            progressDialog = null;

            bookPath = null;
            bookUri = null;
            contentPath = null;
            bookId = null;
            
            if(pageFlipper != null) {
                pageFlipper.removeAllViews();
                pageFlipper = null;
            }

            currentView = null;
            pageIndices = null;
            
            configHolder = null;
            contentInfo = null;
            viewerConfig = null;

            wakeLock = null;
            if(pageController!=null){
                pageController.release();
            }
            pageController = null;
            currentMoveEvent = null;
            dialogBuilder = null;
            alertDialog2 = null;
            handler = null;

            pendingRunnable = null;

            pageListener = null;
            gestureListener = null;
            gestureHandler = null;
            animationHandler = null;

            ViewerState.releaseResources();
            container = null;
            nextPage = null;
        } catch (SecurityException e) {
        }
    }
    /**
     * Keys are swallowed while an operation runs. A pending vertical page move with a selection
     * active is completed first. Back clears a selection, does nothing extra while the menu is
     * shown, and otherwise finishes the viewer unless the contents are a store sample or a
     * recommendation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(ViewerState.isOperationRunning()){
            return true;
        }
        //パラレルブックで矢印の上下でタッチでき、機能を実現
        if(pageController.isActive() && (nextPage == PageMoveEvent.EBLPageMovedUp || nextPage == PageMoveEvent.EBLPageMovedDown) &&  ViewerState.getSelectMode() != 0 ){
            // A pageOffset of -1 means no target; the cancel is still sent to the page bar.
            int pageOffset = -1;
            int targetDir = 0;
            MotionEvent ev = null;
            if(nextPage == PageMoveEvent.EBLPageMovedUp){
                pageOffset = ViewerState.getUpperPageIndex();
                targetDir = 2;
                
            }else if(nextPage == PageMoveEvent.EBLPageMovedDown){
                pageOffset = ViewerState.getLowerPageIndex();
                targetDir = 1;
            }
            ev = MotionEvent.obtain(1, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
            pageController.dispatchTouch(ev);
            ev.recycle();
            isMarkerSelecting = false;
            
            if(pageOffset != -1){
                jumpToPage(pageOffset, targetDir); 
            }
            nextPage = null;            
        }
        
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 選択範囲があれば選択範囲の削除処理を行う
            if (ViewerState.getSelectMode() != 0) {
                resetViewerState();
                getZoomViewInstance().setVisibility(View.GONE);
                return true;
            }

            // メニューが表示されている場合は何もしない
            if (isVisibleViewerMenu()) {
            } else {
                // ビューアを終了させる
                ViewerContents viewerContents = (ViewerContents) getIntent()
                        .getSerializableExtra("viewerContents");
                // サンプル、レコメンドの場合は終了しない
                if (viewerContents == null
                        || (viewerContents.getContentsType() != ViewerContents.ContentsType.STORE_SAMPLE && viewerContents
                                .getContentsType() != ViewerContents.ContentsType.RECOMMEND)) {
                    finishViewer(true);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && ViewerState.getSelectMode() != 0) {
            // 選択範囲があれば選択範囲の削除処理を行う
            resetViewerState();
            getZoomViewInstance().setVisibility(View.GONE);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        super.onMenuItemSelected( featureId, item );
        return true;
    }
    
    /**
     * externalLinkOpened mirrors multi-window mode from here on.
     */
    @Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode,Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode,newConfig);
		externalLinkOpened = isInMultiWindowMode;
	}

    /**
     * Consumes every item without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    
    /**
     * PhoenixViewer:Pause
     */
    @Override
    protected void onPause() {
        // Saves state in a fixed order: reading progress for shelf and free reading, zoom reset,
        // the pending history entry, the selection and the last state; it then dismisses the
        // loupe, toast and dialogs, and refreshes viewerConfig for onSaveInstanceState.
        if(contentInfo.getContentsType() == ViewerContents.ContentsType.SHELF ||
                contentInfo.getContentsType() == ViewerContents.ContentsType.FREE_READING){
            ViewerState.saveReadingProgress(contentInfo);
        }
        try{
			resetPendingPageState();
        }
        catch (Exception e){
        	
        }
        
        logger.debug("onPause()");
        // 読書履歴に記録
        if(bookSource != null) {
            ViewerState.recordHistory(contentInfo, bookSource, new ArrayList<>());
            bookSource = null;
        }
        
        if (ViewerState.getSelectMode() != 0)
            resetViewerState();
        ViewerState.saveLastState(contentInfo);

        if (getZoomViewInstance().getVisibility() == View.VISIBLE) {
            getZoomViewInstance().setVisibility(View.GONE);
        }

        if (toast != null)
            toast.cancel();
        boolean isCurrentDialogHide = false;
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (helpDialog != null && helpDialog.isShowing()) {
            helpDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            isCurrentDialogHide = true;
        }
        // Dismissing any dialog also clears the selection and redraws the page.
        if (isCurrentDialogHide) {
            resetViewerState();
            ((PageView) currentView).postInvalidate();
        }
        
        // 最後に閲覧したページを記録しておく。
        if (ViewerState.isLastPageSaveEnabled()) {
            if (bookPath != null){
            	String[] segmentList = bookPath.split("/");
            	String bookIdentifier = segmentList[segmentList.length-2] + "_" + segmentList[segmentList.length-1] + ".last_access_page";
            	ViewerState.saveLastAccessPage(bookIdentifier);
            }
        }
        getShowDetailConfigData();

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 選択範囲があれば選択範囲の削除処理を行う
        if (ViewerState.getSelectMode() != 0)
            resetViewerState();
        return super.onPrepareOptionsMenu(menu);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Restores the two values saved by onSaveInstanceState under the same keys.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        DebugLog.log("## restore data");
        viewerConfig = (ShowDetailConfig) state.getSerializable("config");
        contentInfo = (ViewerContents) state.getSerializable("viewer_contents");
    }
    
    
    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
    	// isMoved is set during a drag or pinch and cleared on release, so a gesture interrupted
    	// by a pause is replayed: maxScale 0 replays a drag with moveTo, and any other value
    	// replays a zoom with zoomTo.
    	if(isMoved == true)
        {
            if (zoomScale > 1.f || isZoomed)
            {
                if(maxScale == 0.f)
                {
                    if (pageView != null) {
                        pageView.moveTo(initialScale, zoomLevel, true);
                        
                    }
                }
                else
                {
                    if (pageView != null) {
                        pageView.zoomTo(initialScale, zoomLevel, maxScale);
                    }
                }
                isZoomed = true;
            }
            isMoved = false;
        }
        
        super.onResume();

        if (currentView != null) {
            ((PageView) currentView).postInvalidate();
        }

        // The first resume after onCreate performs the actual reload, with input suppressed until
        // a new event time is stamped.
        if (finishRequested) {
            bookmarkChecked = true;
            lastEventTime = 0;
            reloadViewer(true); 
            finishRequested = false;
        }
    }
    
    
    /* (非 Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the two serializable values read back by onRestoreInstanceState, and also saves
        // the last page.
        super.onSaveInstanceState(outState);
        DebugLog.log("## save data");
        outState.putSerializable("config", viewerConfig);
        outState.putSerializable("viewer_contents", contentInfo);

        if (pageView != null) {
            if (bookPath != null) {
            	String[] segmentList = bookPath.split("/");
            	String bookIdentifier = segmentList[segmentList.length-2] + "_" + segmentList[segmentList.length-1] + ".last_access_page";
           		ViewerState.saveLastAccessPage(bookIdentifier);
            }
        }
    }


    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // 組方向を記録
        if (pageView != null) {
            // Stores the text direction under the .kumi_direction key, 1 for vertical and 0
            // otherwise; ProgressThread reads this key when the book is opened.
            if (bookPath != null) {
            	String[] segmentList = bookPath.split("/");
            	String bookIdentifier = segmentList[segmentList.length-2] + "_" + segmentList[segmentList.length-1] 
            			+ ".kumi_direction";
            	
                ViewerState.saveIntSetting(bookIdentifier, (ViewerState.isVerticalLayout())?1:0);
            }
        }
        
        super.onStop();
    }

    /**
     * Central touch dispatcher. Touches are consumed without action while there is no page bar,
     * the menu is shown or a load is busy. Depending on zoom, finger count and selection mode an
     * event goes to the page bar, to handleTouchEvent for zoom and drag, to selection handling and
     * to the gesture detector. Returns true when the page bar or one of these handlers consumed
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageController == null || isVisibleViewerMenu() || busy) {
            return true;
        }
        if (currentView == null)
            return true;

        boolean prevZoom = isZoomed;
        float prevX = downX, prevY = downY;
        boolean result = false;
        boolean handled = false;
        
        // A down records the first finger and starts page-bar tracking only when not zoomed; when
        // zoomed the view's x origin is stored instead.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            
            downX = event.getX();
            downY = event.getY();

            //ズーム時は選択モードに変更しない
            if (!isZoomed) isMarkerSelecting = true;
            else isMarkerSelecting = false;
            if (isZoomed)
                oldDist = ((PageView) currentView).getOx();
                
            
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger ends the page bar's one-finger gesture: the event is briefly
            // rewritten as an UP at the first finger's down point, dispatched, then restored for
            // the handlers below.
            if (ViewerState.getDisplayUnit() != 1) {
                selectedMarkerIndex = 1;

                // 一本目の指の位置でUPをPageBarに送り、イベントを元に戻す
                    int tempAction = event.getAction();
                    float tempX = event.getX();
                    float tempY = event.getY();
                    
                    event.setAction(MotionEvent.ACTION_UP);
                    event.setLocation(downX, downY);
                    
                    result = pageController.dispatchTouch(event);
                    
                    event.setAction(tempAction);
                    event.setLocation(tempX, tempY);
                    isMarkerSelecting = false;
                    handled = true;
            }
        } 
        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            selectedMarkerIndex += 2;
            isMarkerSelecting = false;
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || 
        		(event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
            // A single tap takes selectedMarkerIndex from 0 to 4, and a two-finger gesture from 1
            // to 3 to 7; only the plain value 4 sends the final UP to the page bar, and any value
            // of 4 or more is reset to 0 below.
            selectedMarkerIndex += 4;
        }
       
        
        // ﾀｯﾁｲﾍﾞﾝﾄを処理
        handleTouchAction(event);

        // ズームしていない一本指のタッチに限り、PageBarに処理させる
        if (!isZoomed && pageController != null && selectedMarkerIndex == 0 && !handled
                && ViewerState.getSelectMode() == 0) {
            // Only an unzoomed one-finger touch with nothing selected reaches the page bar here.
            if (isMarkerSelecting && ViewerState.getDisplayUnit() != 1) {
                result = pageController.dispatchTouch(event);
            }
            handled = true;
        }

        boolean pageBarActive = pageController.isActive();
        // Page turning through handleTouchEvent runs only when the page bar is idle, no page move
        // event is pending and nothing is selected.
        if(pageBarActive == false && currentMoveEvent == null && ViewerState.getSelectMode() == 0){
            // =============================================================
            // ページ送り
            // =============================================================
            result = handleTouchEvent(event);
        }
        
        if (prevZoom != isZoomed) {
            isMarkerSelecting = false;
        }

        if (selectedMarkerIndex >= 4) {
            // PageBarに UP を送る
            if (!isZoomed && pageController != null && selectedMarkerIndex == 4 && !handled
                    && ViewerState.getSelectMode() == 0 && isMarkerSelecting
                    && ViewerState.getDisplayUnit() != 1) {
                pageController.dispatchTouch(event);
            }
            selectedMarkerIndex = 0;
        }

        // =============================================================
        // 選択モード関連
        // =============================================================
        boolean passToGesture;
        // In selection modes 1 and 2 a down clears the selection and cancels the page bar; a move
        // extends the selection to the character under the finger, with y corrected by the status
        // bar, and moves the loupe; up or cancel keeps the selection across a redraw and shows the
        // popup.
        if (pageBarActive == false && (ViewerState.getSelectMode() == 2 || ViewerState.getSelectMode() == 1)) {
            if (((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP &&
                    (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_CANCEL)) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    resetViewerState();
                    // Rollback
                    MotionEvent ev = MotionEvent.obtain(1, 0, MotionEvent.ACTION_CANCEL, prevX, prevY, 0);
                    pageController.dispatchTouch(ev);
                    ev.recycle();
                    isMarkerSelecting = false;
                    result = true;
                    passToGesture = false;
                } else {

                    int position = getPageOffset();
                    int page = ViewerState.getPageAt((int) event.getX(), (int) event.getY()
                            - position);
                    // The selection is updated only when the finger is over a character other than
                    // either current end.
                    if (page != ViewerState.getSelectionStart() && page != ViewerState.getSelectionEnd()
                            && page != -1
                            && ViewerState.updateSelection((int) event.getX(), (int) event.getY(), page)) {
                        updateZoomDirection();
                        ((PageView) currentView).refreshSelection();
                        ((PageView) currentView).postInvalidate();

                        // =============================================================
                        // 選択範囲拡大鏡
                        // =============================================================
                        getZoomViewInstance().showAt((int) event.getX(),
                                (int) event.getY());
                    }
                    passToGesture = true;
                }
            } else {
                ViewerState.setKeepSelection(true);
                jumpToPage(getCurrentPage2(), 0);
                ViewerState.setKeepSelection(false);

                layoutSelection(1);
                passToGesture = true;
            }
        } else if (pageBarActive == false && (ViewerState.getSelectMode() == 4 || ViewerState.getSelectMode() == 3)) {
            // Handle drags in modes 3 and 4 go to handleTouch, whose result decides whether the
            // gesture detector sees the event.
            passToGesture = handleTouch(event);
        } else if ((ViewerState.getSelectMode() == 6 || ViewerState.getSelectMode() == 5)
                && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // In modes 5 and 6 a new down just clears the selection and cancels the page bar.
            resetViewerState();
            // Cancel
            MotionEvent ev = MotionEvent.obtain(1, 0, MotionEvent.ACTION_CANCEL, prevX, prevY, 0);
            pageController.dispatchTouch(ev);
            ev.recycle();
            isMarkerSelecting = false;
            result = true;
            passToGesture = false;
        } else {
            passToGesture = true;
        }

        // The gesture detector sees the event unless a down was used to cancel a selection.
        if (passToGesture) {
            gestureDetector.onTouchEvent(event);
        }
        
        if (prevZoom != isZoomed
                || ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)) {

            isMarkerSelecting = false;
        }
        return result;
    }

    
    /**
     * Trackball input: a release toggles 2× zoom around the screen centre. Moves are scaled by
     * 100; while zoomed they scroll and restart the snap-back, otherwise a mainly horizontal move
     * turns the page once and starts a cooldown. Other actions return false.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        int temp = 0; //1: 次ページ方向への操作
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (active) {
                boolean isN = isZoomed; 
                isZoomed = !isN;
                float scale =  isZoomed?2.f:1.f;
                if (!isN && scale < 1.f) {
                    scale = 1.f;
                }
                currentIndex2 = 0;

                float centerX = ViewerState.screenWidth / 2.0F;
                float centerY = ViewerState.screenHeight / 2.0F;

                ((PageView) currentView).zoomTo(centerX, centerY, scale);
                refreshPage();
                ((PageView) currentView).setRedraw(-1);
                zoomScale = scale;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            
            float t_alpha = 100;
            float oX = event.getX() * t_alpha;
            float oY = event.getY() * t_alpha;

            int currentPage = ViewerState.getCurrentPage();
                
            if(isZoomed){
                pageView.scrollBy(oX, oY);
                animationHandler.scheduleHide();
            }else if(ViewerState.pageTurnMode == 1){
                if (Math.abs(oX) > Math.abs(oY) && animationHandler.isReady()) {
                    // 左右が優先座標
                    if (oX > 0) {
                        if (!ViewerState.isVerticalLayout()) {
                            // Backward turns are skipped at page 0 when a before-reading guide
                            // exists, and forward turns at the last page when an after-reading
                            // guide exists, where that guide is shown instead.
                            if( currentPage > 0 || (currentPage == 0 && !(ViewerState.book.guides.hasBeforeReadGuide)) ){
                                simulateTap(6);
                            }
                        } else {
                            if( currentPage < ViewerState.getPageCount()-1 || (currentPage == ViewerState.getPageCount()-1 && !(ViewerState.book.guides.hasAfterReadGuide))){
                                simulateTap(5);
                            }
                            // temp marks a forward attempt so the after-reading guide can be shown
                            // at the last page.
                            temp = 1;
                        }
                    } else if (ViewerState.isVerticalLayout()) {
                        if( currentPage > 0 || (currentPage == 0 && !(ViewerState.book.guides.hasBeforeReadGuide)) ){
                            simulateTap(6);
                        }
                    } else {
                        if( currentPage < ViewerState.getPageCount()-1 || (currentPage == ViewerState.getPageCount()-1 && !(ViewerState.book.guides.hasAfterReadGuide))){
                            simulateTap(5);
                            return true;
                        }
                        temp = 1;
                    }

                    // アフターガイド表示
                    if(ViewerState.book.guides.hasAfterReadGuide && currentPage == ViewerState.getPageCount()-1 && temp == 1){
                        mAfterReadGuideManager.show();
                    }

                    // beginCooldown blocks further turns until its delayed message arrives; the
                    // early returns above skip it.
                    animationHandler.beginCooldown();
                }else{
                    pageView.scrollBy(oX, oY);
                }
            }else if (Math.abs(oX) > Math.abs(oY) && animationHandler.isReady() &&  Math.abs(oX) >= 16) {
                // 左右が優先座標
                if (oX > 0) {
                    if (!ViewerState.isVerticalLayout()) {
                        if( currentPage > 0 || (currentPage == 0 && !(ViewerState.book.guides.hasBeforeReadGuide)) ){
                            simulateTap(6);
                        }
                    } else {
                        if( currentPage < ViewerState.getPageCount()-1 || (currentPage == ViewerState.getPageCount()-1 && !(ViewerState.book.guides.hasAfterReadGuide))){
                            simulateTap(5);
                        }
                        temp = 1;
                    }
                } else if (ViewerState.isVerticalLayout()) {
                    if( currentPage > 0 || (currentPage == 0 && !(ViewerState.book.guides.hasBeforeReadGuide)) ){
                        simulateTap(6);
                        return true;
                    }
                } else {
                    if( currentPage < ViewerState.getPageCount()-1 || (currentPage == ViewerState.getPageCount()-1 && !(ViewerState.book.guides.hasAfterReadGuide))){
                        simulateTap(5);
                        return true;
                    }
                    temp = 1;
                }

                // アフターガイド表示
                if(ViewerState.book.guides.hasAfterReadGuide && currentPage == ViewerState.getPageCount()-1 && temp == 1){
                    mAfterReadGuideManager.show();
                }

                animationHandler.beginCooldown();
            }
        } else {
            return false;
        }
        return true;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    /**
     * Shorter configuration-change path used by startLoad and onActivityResult: saves the page,
     * suppresses input, waits for the operation thread and reloads, with flipping enabled only
     * when last-page saving is off.
     */
    public void handleConfigurationChanged() {
    	Log.i("TTT","ReonConfigurationChanged");
    		isAnimating = false;
    		if(currentView != null){
    		    if(isZoomed){
    		        ((PageView)currentView).postInvalidate();
    		    }
    			((PageView)currentView).setNotDraw(true);
    		}
    	
    	// 最後に閲覧したページを記録しておく。
        if (bookPath != null){
        	String[] segmentList = bookPath.split("/");
        	String bookIdentifier = segmentList[segmentList.length-2] + "_" + segmentList[segmentList.length-1] + ".last_access_page";
        	ViewerState.saveLastAccessPage(bookIdentifier);
        }

        closeOptionsMenu();

        bookmarkChecked = true;
        lastEventTime = 0;

        flushPendingOpsNow();

        if(hasProgressDialog){
            if(progressDialog != null){
                progressDialog.cancel();
            }
        }

        // 実行中の処理スレッドを停止し、終了を待つ
        if(ViewerState.isOperationRunning()){
            logger.warn("running operation thread. stop thread.");
            ViewerState.stopOperation();
            while(ViewerState.isOperationRunning()){
                try {
                    Thread.sleep(100);
                }
                catch (Exception e) {
                    logger.warn("Thread sleep failed. " + e.getMessage());
                }
            }
        }

        if(busy){
        	try{
        		redrawPage(pendingPage);
        	}catch(Exception e){
        		logger.warn("onConfigrationChanged#removeDialog_v2() failed.(" + e.getMessage() + ")");
        	}
        	busy = false;
        }
        
        boolean restore = !ViewerState.isLastPageSaveEnabled();
        ViewerState.reloadRequested = true;
        reloadViewer(restore);
    }


    /**
     * Loads and lays out the book off the UI thread and reports to the handler through messages
     * whose "total" value is a code: 0 at the start, 2 for layout, 3 to 6 for prompts the UI must
     * answer, 7 and 8 for errors carrying a message, and 20, 21 or 101 at the end.
     */
    private class ProgressThread extends Thread {
        Handler mHandler;
        int mode;
        int resultCode;
        
        ProgressThread(Handler h) {
            mHandler = h;
        }


        public void sendProgress(int total) {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total", total);
            msg.setData(b);
            
            mHandler.sendMessage(msg);

        }

        public void sendStatus(int total, String status) {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total", total);
            msg.setData(b);
            msg.obj = status;
            mHandler.sendMessage(msg);

        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            int ret = 0;
            // Mode 1 marks a load whose result must be reported; a cancelled load sets 0 without
            // reporting.
            setMode(1);
            sendProgress(0);

            try {
                // With flipping enabled the content URI becomes the book path and the file name in
                // ViewerState.
                if(isFlipEnabled(PhoenixViewer.this) && getContentUri(PhoenixViewer.this) != null){
                       setBookPath(PhoenixViewer.this, getContentUri(PhoenixViewer.this).toString());
                       ViewerState.bookPath = getBookPath(PhoenixViewer.this);
                       ViewerState.sourceType = 0;
                       ViewerState.fileName = getContentUri(PhoenixViewer.this).getLastPathSegment();
                }
                if(getBookPath(PhoenixViewer.this)!=null){
                    
                             String[] paths = getBookPath(PhoenixViewer.this).split("/");
                             
                             if (isFlipEnabled(PhoenixViewer.this)){
                                 // The text direction comes from the saved .kumi_direction
                                 // setting, or is written with the default when absent; without
                                 // preferences the direction is then set to 1 instead of the
                                 // default.
                                 if (!ViewerState.hasSetting(paths[paths.length -2] +"_"+
                                         paths[paths.length -1] + ".kumi_direction")){
                                          if(ViewerState.preferences!=null){
                                             ViewerState.writeDirection(paths[paths.length -2]+"_"+
                                                             paths[paths.length -1] + ".kumi_direction",
                                                                  ViewerState.getDefaultDirection());
                                             ViewerState.setDirection(ViewerState.getDefaultDirection());
                                          }
                                          else{
                                             ViewerState.writeDirection(paths[paths.length -2]+"_"+
                                                        paths[paths.length -1] + ".kumi_direction",
                                                                   ViewerState.getDefaultDirection());
                                             ViewerState.setDirection(1);
                                          }
                                 }
                                 else{
                                        ViewerState.setDirection(ViewerState.readDirection(paths[paths.length -2]+"_"+
                                                 paths[paths.length -1] + ".kumi_direction"));
                                 }
                                 if (ViewerState.openContent(getViewerContext(PhoenixViewer.this), getApplicationContext(),
                                                       PhoenixViewer.super.getSampleContents())){
                                     ViewerState.setContentInfo(getViewerContext(PhoenixViewer.this));
                                     // The access mode decides licensing: free access does
                                     // nothing, license access checks the licence and may ask for
                                     // confirmation, confirm access asks first and then checks,
                                     // and restricted access marks the content restricted.
                                     AccessMode cal = AccessSettings.current;
                                     if(cal.getClass() == FreeAccess.class) {
                                     } else if(cal.getClass() == LicenseAccess.class) {
                                        if(!ViewerState.isVerified()){
                                            this.sendProgress(4);
                                            int check = ViewerState.checkLicense(getString(2131887131));
                                            if(check<0 && cal.needsConfirmation()){
                                                PhoenixViewer.this.deleteAnswered = false;
                                                this.sendProgress(5);
                                                // wait until the user has answered the dialog
                                                while(true){
                                                    Thread.yield();
                                                    Thread.sleep(500L);
                                                    if(PhoenixViewer.this.deleteAnswered == true){
                                                        break;
                                                    }
                                                }
                                                PhoenixViewer.this.deleteAnswered = false;
                                                if(AccessSettings.current.isDeleteRequested()){
                                                    ret = -1;
                                                }
                                            }
                                        }
                                        if(ret != -1){
                                            ViewerState.setRestricted(false);
                                        }
                                     } else if(cal.getClass() == ConfirmAccess.class) {
                                        if(!ViewerState.isVerified()){
                                            PhoenixViewer.this.deleteAnswered = false;
                                            this.sendProgress(3);
                                            // wait until the user has answered the dialog
                                            while(true){
                                                Thread.yield();
                                                Thread.sleep(500L);
                                                if(PhoenixViewer.this.deleteAnswered == true){
                                                    break;
                                                }
                                            }
                                            PhoenixViewer.this.deleteAnswered = false;
                                            // deleteConfirmed, set by the UI with the answer,
                                            // decides whether the licence check follows.
                                            if(PhoenixViewer.this.deleteConfirmed == true) {
                                                this.sendProgress(4);
                                                int check = ViewerState.checkLicense(getString(2131887131));
                                                if(check<0 && AccessSettings.current.needsConfirmation()){
                                                    PhoenixViewer.this.deleteAnswered = false;
                                                    this.sendProgress(5);
                                                    while(true){
                                                        Thread.yield();
                                                        Thread.sleep(500L);
                                                        if(PhoenixViewer.this.deleteAnswered == true){
                                                            break;
                                                        }
                                                    }
                                                    PhoenixViewer.this.deleteAnswered = false;
                                                    if(AccessSettings.current.isDeleteRequested()){
                                                        ret = -1;
                                                    }
                                                }
                                            }
                                        }
                                        if(ret != -1){
                                            ViewerState.setRestricted(false);
                                        }
                                     } else if(cal.getClass() == RestrictedAccess.class) {
                                            ViewerState.setRestricted(true);
                                     }
                                     // A ret of -1 asks the UI about deletion and waits; otherwise
                                     // supported content is prepared and laid out.
                                     if(ret == -1){
                                         if (AccessSettings.current.isDeleteRequested()){
                                             PhoenixViewer.this.deleteAnswered = false;
                                             this.sendProgress(6);
                                             while(true){
                                                 Thread.yield();
                                                 Thread.sleep(500L);
                                                 if(PhoenixViewer.this.deleteAnswered == true){
                                                     break;
                                                 }
                                             }
                                             PhoenixViewer.this.deleteAnswered = false;
                                         }
                                     } else {
                                         if(!ViewerState.isUnsupported()){
                                                 ViewerState.prepare();
                                                 this.sendProgress(2);
                                                 ViewerState.clearLayout();
                                                 
                                                 Enlargement.Mode enlargeMode;
                                                 // Landscape always uses the original enlargement
                                                 // mode.
                                                 if (ViewerState.isLandscape()) {
                                                     enlargeMode =Enlargement.Mode.ORIGINAL;
                                                 } else {
                                                         enlargeMode =Enlargement.fromValue(ViewerState.config.getEnlargeMode());
                                                 }
                                                 Enlargement.setMode(enlargeMode);
                                                 DisplaySizes.ScreenSize size = DisplaySizes.measure(PhoenixViewer.this, 
                                                         2131297462);
                                                 ViewerState.setViewSize(size.getWidth(), size.getHeight(), ViewerState.isLandscape() && 
                                                                 !getViewerConfig(PhoenixViewer.this).isPortraitLocked());
                                                 ViewerState.layout();
                                                 ret = ViewerState.getLayoutResult();
                                                 
                                                 // The start page is the stored last access page; in
                                                 // landscape it is recomputed from the last index,
                                                 // halved when page mode is 2, so index 9 gives
                                                 // pageAt(4); negative pages become 0.
                                                 int startPage = ViewerState.readPage(paths[paths.length -2]+"_"+
                                                         paths[paths.length -1] + ".last_access_page");
                                                 
                                                 ViewerState.lastAccessPage = startPage;

                                                 if(ViewerState.isLandscape()){
                                                     if(ViewerState.getPageMode()==2){
                                                         startPage = ViewerState.pageAt((ViewerState.getLastIndex()-1)/2);
                                                     }else{
                                                         startPage = ViewerState.pageAt(ViewerState.getLastIndex());
                                                     }
                                                 }
                                                 if(startPage<0){
                                                         startPage =0;
                                                 }
                                                 setStartTime(PhoenixViewer.this, startPage);
                                        } 
                                 }   
                                 ViewerState.registerContent(getViewerContext(PhoenixViewer.this));
                        }
                             } else {
                                 // Without flipping only the layout is rebuilt; a start value
                                 // above Integer.MAX_VALUE is a position and is converted to a
                                 // page.
                                 ViewerState.clearLayout();
                                 DisplaySizes.ScreenSize size = DisplaySizes.measure(PhoenixViewer.this,
                                         2131297462);
                                 ViewerState.setViewSize(size.getWidth(), size.getHeight(), ViewerState.isLandscape() &&
                                                 !getViewerConfig(PhoenixViewer.this).isPortraitLocked());
                                 ViewerState.layout();
                                 ret = ViewerState.getLayoutResult();
                                 // a start position beyond the int range is converted to a page index
                                 if(getStartTime(PhoenixViewer.this) > 2147483647L){
                                     int startPage = ViewerState.pageOf(getStartTime(PhoenixViewer.this));
                                     if(ViewerState.isLandscape()){
                                         if(ViewerState.getPageMode()==2){
                                             startPage = ViewerState.pageAt((ViewerState.getLastIndex()-1)/2);
                                         }else{
                                             startPage = ViewerState.pageAt(ViewerState.getLastIndex());
                                         }
                                     }
                                     if(startPage<0){
                                         startPage =0;
                                     }
                                     setStartTime(PhoenixViewer.this, startPage);
                                 }
                             }
    
                }
            } catch (ContentException ce) {
                // Content and number format errors are reported with their message as codes 7 and
                // 8; any other exception sets ret to 21.
                this.sendStatus(7, ce.getMessage());

            } catch (NumberFormatException f) {
                this.sendStatus(8, f.getMessage());
            } catch (Exception e2) {
                getLogger().log( "Exception(" + e2.getMessage() + ")");
                ret = 21;
            } finally {
                if (ViewerState.isCancelled()) {
                    ViewerState.release();
                    
                    setMode(0);
                } else {
                    // Final code: ret 0 gives 20, any other value gives 21, and a ret of 101 or
                    // unsupported content gives 101; a layout result of 3, for example, reports
                    // 21.
                    if (mode == 1) {
                        resultCode = ret == 0 ? 20 : 21;
                        if(ret==101){
                            resultCode = 101;
                        }
                        if(ViewerState.isUnsupported()){
                            resultCode= 101;
                        }
                        ViewerState.release();
                        sendProgress(resultCode);
                        setMode(0);
                    }
                }
            }
            mHandler = null;
        }

        
    }
    
    private static ResourceBundle bundle =
        ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    /**
     * Handshake with ProgressThread: the UI sets deleteAnswered once a prompt is answered, and
     * deleteConfirmed carries the answer to the confirmation prompt.
     */
    boolean deleteConfirmed;
    boolean deleteAnswered;
    private boolean restarted;
    private PageMoveEvents.Listener pageMoveListener;
    private PageMoveEvents.Listener savedPageMoveListener;
    private int minSwipeDistance;
    private int minSwipeVelocity;
    private MarkerInfo markerInfo;
    private Runnable pendingTouchTask;
    private DisplaySizes.ScreenSize screenSize;

    private ViewerController controller;
    private PageJumper.Callback jumpCallback;
    Handler loadHandler;
    private MenuPanel.ItemListener menuItemListener;
    private MenuPanel.CloseListener menuCloseListener;
    public CommonMenu.Listener commonMenuListener;
    
    /**
     * Relayouts when the container size changes. It is skipped while a load thread is alive or
     * ViewerState is busy; a zero size is ignored, and a size equal to either the engine's or the
     * last recorded one changes nothing. 1080×1920 becoming 1920×1080 is recorded and triggers
     * resetLayout.
     */
    @Override
    public void redrawBook(){
         if ((progressThread != null && progressThread.isAlive()) || ViewerState.isBusy()){
            return;
        }
         DisplaySizes.ScreenSize size = DisplaySizes.measure(PhoenixViewer.this,  
               2131297462);
        if (size.getWidth() <= 0
                || size.getHeight() <= 0) {
        } else if (
            (ViewerState.getWidth() == size.getWidth()
                     && ViewerState.getHeight() == size
                             .getHeight())
                || (screenSize.getWidth() == size
                        .getWidth() && screenSize.getHeight() == size
                        .getHeight())) {
        } else {
             screenSize.setWidth(size
                    .getWidth());
             screenSize.setHeight(size.getHeight());
            resetLayout();
        }
       
    }
    
    /**
     * Redraws the current page: a zoomed page is reset and updated in place; otherwise it is shown
     * again, synced with the bookmark, and its pages are refreshed.
     */
    @Override
    public void sendIndexPage(int index){
        int cp ;
        boolean redraw = false;
        if (isZoomed) {

            this.isZoomed = false;
            zoomScale = 1.0f;
            redraw = true;
        }
                
        cp = jp.co.gartevex.ttt.core7.ViewerState.getCurrentPage();
        
        if(redraw){
            updateView(cp);
            ((PageView)this.currentView).resetZoom();    
        }else{
                this.jumpToPage(cp,0);
                this.syncPages();

        }
        
        if(!redraw){
            ((PageView)this.currentView).refreshPages();
        ((PageView)this.currentView).postInvalidate();
                
        }
        
    }

    /**
     * Stores the last access page under the key built from the book path, only while a page view
     * exists.
     */
    public void saveLastAccessPage()
    {
        if(pageView != null){
            String path = bookPath;
            if (path!=null){

                String[] paths = path.split("/");
                ViewerState.saveLastAccessPage(paths[paths.length -2] +"_"+
                        paths[paths.length -1] + ".last_access_page");
            }
        }

    }
    
    /**
     * Handles two timed messages: 1 ends the cooldown started by beginCooldown, and 2 moves the
     * current page back to the origin. scheduleHide removes a pending 2 first, so repeated scrolls
     * keep pushing the snap-back later.
     */
    private class DelayHandler extends Handler {
        private boolean ready = true;
        private int delayMillis;

        public DelayHandler(int delay) {
            super();
            delayMillis = delay;
        }
        public boolean isReady() {
            return ready;
        }
        
        public void scheduleHide() {
            removeMessages(2);
            Message m = new Message();
            m.what = 2;
            sendMessageDelayed(m, delayMillis);
                    
        }
        
        public void beginCooldown() {
            this.ready = false;
            Message m = new Message();
            m.what = 1;
            sendMessageDelayed(m, delayMillis);
        }

        @Override
        public void handleMessage(Message mes) {
            switch(mes.what) {
            case 1:
                this.ready = true;
                break;
            case 2:
                if (getCurrentPageView(PhoenixViewer.this)!=null){
                    ((PageView) getCurrentPageView(PhoenixViewer.this)).moveTo(0, 0,
                        true );
                 
                }
            default:
                break;
            }
        }
    }

    @Override
    public int width()
    {
        return ViewerState.getWidth();
    }

    static String cachedText;
    static boolean isInitializedFlag = false;
    private static float zoomRatio = 1.0f;
    private boolean isFirstLayout = true;
    boolean ready;
    DelayedRedrawHandler redrawHandler;
    private controls.ViewerControls.Listener controlsListener;

    /**
     * Reacts to marker sync completion: the engine is reattached; if isPlaying reports true the
     * zoom is reset and laid out, otherwise the current page is shown again; the view then redraws
     * from startTime, clamped to at least 0.
     */
    private class SyncMarkerCallback implements callbacks.SyncMarkerListener {
        @Override
        public boolean isEnable() {
            return !jp.co.gartevex.ttt.core7.Engine.isPageMode();
        }

        @Override
        public void completeSyncMarker() {
            jp.co.gartevex.ttt.core7.Engine.attachViewer(PhoenixViewer.getViewerContext(PhoenixViewer.this));
            if (PhoenixViewer.isPlaying(PhoenixViewer.this)) {
                PhoenixViewer.setZoomed(PhoenixViewer.this, false);
                PhoenixViewer.setZoomValue(PhoenixViewer.this, 1.0f);
                PhoenixViewer.resetZoomLayout(PhoenixViewer.this);
            } else {
                PhoenixViewer phoenixViewer = PhoenixViewer.this;
                phoenixViewer.jumpToPage(PhoenixViewer.getCurrentPageOf(phoenixViewer), 0);
            }
            if (PhoenixViewer.getStartTime(PhoenixViewer.this) < 0) {
                PhoenixViewer.setStartTime(PhoenixViewer.this, 0);
            }
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setRedraw((int) PhoenixViewer.getStartTime(PhoenixViewer.this));
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).prepareRedraw();
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).postInvalidate();
        }
    }

    private class MarkerCallback implements callbacks.MarkerListener {
        @Override
        public boolean isEnable() {
            return !jp.co.gartevex.ttt.core7.Engine.isPageMode();
        }

        /**
         * Jumps to a marker's offset taken as a page; ignored while the engine is busy or loading,
         * and rejected when the offset is negative.
         */
        @Override
        public void jumpToMarker(MarkerInfo markerInfo) {
            if (jp.co.gartevex.ttt.core7.Engine.isBusy() || PhoenixViewer.isLoading(PhoenixViewer.this)) {
                return;
            }
            int pageNo = (int) markerInfo.getOffset();
            if (pageNo <= -1) {
                DebugLog.error("MarkerOffsetNG:" + pageNo);
                return;
            }
            if (PhoenixViewer.isPlaying(PhoenixViewer.this)) {
                PhoenixViewer.setZoomed(PhoenixViewer.this, false);
                PhoenixViewer.setZoomValue(PhoenixViewer.this, 1.0f);
                PhoenixViewer.updateViewWithPage(PhoenixViewer.this, pageNo);
            } else {
                PhoenixViewer.this.jumpToPage(pageNo, 0);
                PhoenixViewer.getEffectView(PhoenixViewer.this).update();
            }
            PhoenixViewer.this.refreshView(true);
        }

        @Override
        public void markerRenewal() {
            if (PhoenixViewer.isPlaying(PhoenixViewer.this)) {
                PhoenixViewer.setZoomed(PhoenixViewer.this, false);
                PhoenixViewer.setZoomValue(PhoenixViewer.this, 1.0f);
                PhoenixViewer.resetZoomLayout(PhoenixViewer.this);
            }
            jp.co.gartevex.ttt.core7.Engine.attachViewer(PhoenixViewer.getViewerContext(PhoenixViewer.this));
            PhoenixViewer phoenixViewer = PhoenixViewer.this;
            phoenixViewer.jumpToPage(PhoenixViewer.getCurrentPageOf(phoenixViewer), 0);
            PhoenixViewer.getEffectView(PhoenixViewer.this).update();
        }
    }

    private class PageNavigator implements callbacks.PageNavigation {
        @Override
        public int getCurrentPage() {
            // In page mode the page index is reported; otherwise the percentage from
            // getCurrentPosition, truncated.
            return jp.co.gartevex.ttt.core7.Engine.isPageMode() ? PhoenixViewer.getCurrentPageOf(PhoenixViewer.this) : (int) PhoenixViewer.this.getCurrentPosition();
        }

        /**
         * Largest reportable value: in page mode with spread mode 2 pages count in pairs, so 11
         * pages give 6 spreads and 5 is returned; outside page mode the scale runs from 0 to 100.
         */
        @Override
        public int getContentsMax() {
            int pageCount;
            if (jp.co.gartevex.ttt.core7.Engine.isPageMode()) {
                pageCount = PhoenixViewer.getPageCountOf(PhoenixViewer.this);
                if (jp.co.gartevex.ttt.core7.Engine.getSpreadMode() == 2) {
                    pageCount = (pageCount + 1) / 2;
                }
                return pageCount - 1;
            }
            return 100;
        }

        @Override
        public callbacks.PageNavigation.PerType getPerType() {
            boolean pageMode = jp.co.gartevex.ttt.core7.Engine.isPageMode();
            return !pageMode ? callbacks.PageNavigation.PerType.PERCENT : callbacks.PageNavigation.PerType.PAGE;
        }

        @Override
        public jp.telbevo.reader.viewer.config.ViewerConfig.Direction getDirection() {
            return jp.co.gartevex.ttt.core7.Engine.isVertical() ? jp.telbevo.reader.viewer.config.ViewerConfig.Direction.VERTICAL : jp.telbevo.reader.viewer.config.ViewerConfig.Direction.HORIZON;
        }

        @Override
        public void jumpPage(double pos) {
            PhoenixViewer.updatePage(PhoenixViewer.this, (int) pos);
        }

        @Override
        public int getDispPageCount() {
            return 1;
        }

        @Override
        public boolean isEnable() {
            return true;
        }
    }

    private class BookmarkCallback implements callbacks.BookmarkListener {
        @Override
        public boolean isEnable() {
            return true;
        }

        @Override
        public BookMark getCurrentBookmark() {
            return null;
        }

        @Override
        public model.BookmarkInfo getCurrentPos() {
            return PhoenixViewer.getBookmarkInfo(PhoenixViewer.this);
        }

        @Override
        public void jumpToBookmark(model.BookmarkInfo info) {
            PhoenixViewer.jumpToBookmark2(PhoenixViewer.this, info);
        }
    }

    private class IndexCallback implements callbacks.IndexListener {
        @Override
        public boolean showIndexes() {
            return PhoenixViewer.checkUpdateAllowed(PhoenixViewer.this);
        }

        @Override
        public boolean isEnable() {
            return PhoenixViewer.checkSwipeAllowed(PhoenixViewer.this);
        }
    }

    private class BookmarkJumpCallback implements callbacks.BookmarkJumpListener {
        @Override
        public boolean isEnable() {
            return true;
        }

        @Override
        public void bookMarkJump(BookMark bookMark) {
        }

        @Override
        public void bookMarkModelJump(model.BookmarkInfo info) {
            PhoenixViewer.jumpToBookmark2(PhoenixViewer.this, info);
        }
    }

    private class ViewerStatusProvider implements callbacks.ViewerStatusSource {
        @Override
        public boolean isEnable() {
            return true;
        }

        @Override
        public callbacks.ViewerStatus getViewerStatus() {
            return PhoenixViewer.getContentInformation(PhoenixViewer.this);
        }
    }

    /**
     * Search uses jumpToPageByName for next and jumpToPageByKey for previous; a miss shows a
     * toast, and ending the search restores the layout and clears the highlight.
     */
    private class SearchCallback implements callbacks.SearchListener {
        @Override
        public boolean isEnable() {
            return !jp.co.gartevex.ttt.core7.Engine.isPageMode();
        }

        @Override
        public void startSearch() {
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setSearchMode(12);
            applySearchLayout(true);
        }

        @Override
        public boolean nextSearch(String word) {
            boolean matchFound = PhoenixViewer.jumpToPageByNameOf(PhoenixViewer.this, word);
            if (matchFound) {
                ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setSearchMode(12);
                PhoenixViewer.notifyPageRateOf(PhoenixViewer.this);
                PhoenixViewer.this.showAfterReadGuide();
            } else {
                try {
                    if (PhoenixViewer.getToast(PhoenixViewer.this) != null) {
                        PhoenixViewer.getToast(PhoenixViewer.this).cancel();
                        PhoenixViewer.setToast(PhoenixViewer.this, null);
                    }
                    PhoenixViewer.setToast(PhoenixViewer.this, ui.CustomToast.makeText(PhoenixViewer.this.getApplicationContext(), PhoenixViewer.this.getString(2131886285), 1));
                    PhoenixViewer.getToast(PhoenixViewer.this).show();
                } catch (Exception e) {
                }
            }
            return matchFound;
        }

        @Override
        public boolean prevSearch(String word) {
            boolean matchFound = PhoenixViewer.jumpToPageByKeyOf(PhoenixViewer.this, word);
            if (matchFound) {
                ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setSearchMode(12);
                PhoenixViewer.notifyPageRateOf(PhoenixViewer.this);
            } else {
                try {
                    if (PhoenixViewer.getToast(PhoenixViewer.this) != null) {
                        PhoenixViewer.getToast(PhoenixViewer.this).cancel();
                        PhoenixViewer.setToast(PhoenixViewer.this, null);
                    }
                    PhoenixViewer.setToast(PhoenixViewer.this, ui.CustomToast.makeText(PhoenixViewer.this.getApplicationContext(), PhoenixViewer.this.getString(2131886285), 1));
                    PhoenixViewer.getToast(PhoenixViewer.this).show();
                } catch (Exception e) {
                }
            }
            return matchFound;
        }

        @Override
        public void endSearch() {
            applySearchLayout(false);
            ((PageView) PhoenixViewer.getCurrentPageView(PhoenixViewer.this)).setSearchMode(11);
            PhoenixViewer.this.clearSearchHighlight();
            if (PhoenixViewer.getToast(PhoenixViewer.this) != null) {
                PhoenixViewer.getToast(PhoenixViewer.this).cancel();
            }
        }

        // Lays the engine out again, leaving room for the search header when shouldOffset is set.
        private void applySearchLayout(boolean shouldOffset) {
            int offset;
            // When isPlaying reports true, zoom is dropped and after relayout the page is updated
            // in place instead of shown through jumpToPage.
            boolean wasPlaying = PhoenixViewer.isPlaying(PhoenixViewer.this);
            if (wasPlaying) {
                PhoenixViewer.setZoomed(PhoenixViewer.this, false);
                PhoenixViewer.setZoomValue(PhoenixViewer.this, 1.0f);
                offset = 1;
            } else {
                offset = 0;
            }
            util.DisplaySizes.ScreenSize screenSize = util.DisplaySizes.getScreenSize(PhoenixViewer.this, 2131297462);
            int screenWidth = screenSize.getWidth();
            int screenHeight = screenSize.getHeight();
            if (shouldOffset) {
                // The header height is the bundle's headerHeight value times the display density:
                // 44 at density 3.0 gives 132 pixels.
                int heightRatio = Integer.parseInt(ResourceBundle.getBundle("jp.telbevo.reader.resources.resources").getString("headerHeight").trim());
                float paddingScale = util.DisplayMetricsUtil.getDensity(PhoenixViewer.this.getApplicationContext());
                int baseHeight = (int) (heightRatio * paddingScale);
                jp.co.gartevex.ttt.core7.Engine.setHeaderHeight(baseHeight);
            } else {
                jp.co.gartevex.ttt.core7.Engine.setHeaderHeight(0);
            }
            jp.co.gartevex.ttt.core7.Engine.setScreenSize(screenWidth, screenHeight);
            jp.co.gartevex.ttt.core7.Engine.relayout();
            if (offset == 0) {
                PhoenixViewer.this.jumpToPage(jp.co.gartevex.ttt.core7.Engine.getCurrentOffset(), 0);
            } else {
                PhoenixViewer.updateViewWithPage(PhoenixViewer.this, jp.co.gartevex.ttt.core7.Engine.getCurrentOffset());
            }
        }
    }

    /**
     * These feature callbacks report enabled unconditionally.
     */
    private class AlwaysEnabledToolItem implements callbacks.ToolFeature {
        @Override
        public boolean isEnable() {
            return true;
        }
    }

    private class AlwaysEnabledMenuItem implements callbacks.MenuFeature {
        @Override
        public boolean isEnable() {
            return true;
        }
    }

    private class EnabledCallbackAlt implements callbacks.ExtraFeature {
        @Override
        public boolean isEnable() {
            return true;
        }
    }

    private class AlwaysEnabledCallback implements callbacks.BasicFeature {
        @Override
        public boolean isEnable() {
            return true;
        }
    }

    // Calls the superclass deploy directly, bypassing any override.
    private void superDeploy(callbacks.MenuConfig config) {
        super.deploy(config);
    }
}
