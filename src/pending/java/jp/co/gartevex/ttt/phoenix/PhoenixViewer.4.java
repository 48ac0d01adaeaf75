package jp.co.gartevex.ttt.phoenix;

import util.DebugLog;
import util.DisplayInfo;
import util.DisplaySizes;
import util.ThemeColors;
import util.UriHelper;
import util.ViewerRefresher;
import storage.StorageSource;
import dialog.AlertDialogFactory;
import dialog.MemoState;
import search.WebSearchManager;
import engine.PageEngine;
import engine.PageMoveEvents;
import common.ContentKeys;
import common.Logger;
import common.ViewerSession;
import navigation.PagePosition;
import reader.ReaderHolder;
import readers.BookReader;
import readers.ExtendedReader;
import readers.LocalReader;
import readers.LocalStreamReader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import jp.telbevo.reader.commonmenu.viewer.CommonViewerActivity;
import jp.telbevo.reader.commonmenu.viewer.MenuController;
import jp.telbevo.reader.commonmenu.viewer.ViewerOverlays;
import jp.telbevo.reader.commonmenu.viewer.ZoomPanel;
import jp.telbevo.reader.commonmenu.viewer.ZoomView;
import jp.telbevo.reader.viewer.ViewerContents;
import jp.telbevo.reader.viewer.config.ViewerConfig;
import jp.co.gartevex.ttt.core7.DF;
import jp.co.gartevex.ttt.core7.ViewerState;

public class PhoenixViewer extends CommonViewerActivity {
    private static Logger logger = new Logger("PhoenixViewer");
    static PointF scratchPoint = new PointF();
    public static boolean isEnabled = false;
    public static boolean inMultiWindow = false;
    static boolean initialized = false;
    private static float savedScale = 0.0F;
    private ZoomView menuController;
    public WebSearchManager overlay;
    private long startTime;
    private GestureDetector gestureDetector;
    ProgressThread progressThread;
    private DelayedTouchTask pendingTask;
    private boolean active = true;
    private int touchMode = 0;
    private PointF touchStart = new PointF();
    private PointF touchPrevious = new PointF();
    private float zoomLevel = 0.0F;
    private float zoomScale = 1.0F;
    private PageView pageView = null;
    private boolean flipEnabled = true;
    private boolean isZoomed = false;
    private boolean busy = false;
    private int pendingPage = -1;
    private boolean hasProgressDialog = false;
    private AlertDialog progressDialog = null;
    private boolean bookmarkChecked = false;
    private long lastEventTime = 0L;
    private String bookPath = null;
    private Uri bookUri = null;
    private String bookId = null;
    private ViewFlipper pageFlipper;
    private View currentView;
    private int[] pageIndices;
    private ViewerSession session;
    private boolean firstLaunch;
    private boolean finishRequested;
    private boolean isLocalStorageBook;
    private ViewerContents m_clViewerContents;
    private ViewerConfig m_clViewerConfig;
    private PowerManager.WakeLock m_oWakeLock;
    private float m_flBilghtness;
    private Dialog currentDialog;
    private Dialog m_oCharSelectDlg;
    private Dialog m_oStatusAlertDlg;
    private boolean forceReload;
    private PageBar pageController;
    private PageMoveEvents.Type nextPage;
    private float downX;
    private float downY;
    private boolean isMarkerSelecting;
    private Toast m_clPageJumpToast;
    private boolean isAnimating;
    private View leftView;
    private View bottomBar;
    private boolean isLayoutDirty;
    private Dialog m_oDialog;
    private AlertDialog alertDialog;
    private MemoState memoState;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private PageControllerCallback contentTask;
    private PageEngine.PageListener pageListener;
    private ViewerOverlays.BottomBarListener bottomListener;
    private ViewerOverlays.LeftViewListener charSelectListener;
    public MenuController.Listener menuController2;
    private boolean isBookmarkUpdated;

    public void reloadViewer(boolean flipEnabled) {
        // Reloading needs the book URI, the contents and the gesture detector, all of which are
        // only set once onCreate has finished; before that the call only logs and does nothing.
        if (this.bookUri != null && this.m_clViewerContents != null && this.gestureDetector != null) {
            // The view size is measured from the page container so the layout engine works at the
            // current on-screen dimensions, which change after rotation.
            DisplaySizes.Size size = DisplaySizes.measure(this, 2131297462);
            ViewerState.setViewSize(size.getWidth(), size.getHeight(),
                    ViewerState.isFixedLayout() && !this.m_clViewerConfig.isSingleScreen());
            ViewerState.reset();
            ViewerState.updateLayout();
            this.active = true;
            // Spread display is chosen only when the content can spread, two-page mode is on, the
            // config does not force a single screen, and no single page has been forced.
            if (ViewerState.canSpread() && ViewerState.twoPageMode && !this.m_clViewerConfig.isSingleScreen()
                    && !ViewerState.singlePageForced) {
                ViewerState.displayMode = 1;
            }

            this.zoomScale = 1.0F;
            ViewerState.clearSelection();
            this.flipEnabled = flipEnabled;
            // A negative last page means none is recorded, so the previous start position is kept.
            int lastPage = ViewerState.getLastPage();
            if (lastPage >= 0) {
                this.startTime = lastPage;
            }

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
     * The zoom panel is placed on the opposite side from the touch: right of a left-half touch in
     * horizontal layout, and below or above in vertical layout, depending on which half was
     * touched.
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

    @Override
    public void moveToPage(PagePosition position) {
        boolean wasZoomed;
        // Leaving zoom first resets the scale to 1.0 so the target page is computed and drawn at
        // the normal size.
        if (this.isZoomed) {
            this.isZoomed = false;
            this.zoomScale = 1.0F;
            wasZoomed = true;
        } else {
            wasZoomed = false;
        }

        int page;
        // Offsets above the int range are treated as absolute content positions and resolved with
        // pageOfPosition, while smaller values are page or spread indices that can safely be
        // narrowed to int.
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

        // When a zoom was active the view is redrawn in place through updateView, otherwise the
        // viewer jumps and the page bar is refreshed; this keeps a zoomed page from being animated
        // as a page turn.
        long target = page;
        if (wasZoomed) {
            this.updateView((int) target);
        } else {
            this.jumpToPage((int) target, 0);
            this.pageController.refresh();
        }

        this.showAfterReadGuide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.finishRequested) {
            this.finish();
            return;
        }

        if (resultCode == 1) {
            this.resetPendingPageState();
        }

        // This is captured before the dialogs and settings are processed so a refresh still runs
        // at the end when an operation was running or a configuration change happened earlier.
        boolean needsRefresh = ViewerState.isOperationRunning() || this.bookmarkChecked;
        this.findViewById(2131297122).setVisibility(8);
        if (1 == requestCode) {
            if (data == null) {
                return;
            }

            Bundle extras = data.getExtras();
            // The last-access key is built from the last two path segments, e.g. "/x/shelf/book1"
            // gives "shelf_book1.last_access_page"; a path with fewer than two segments would fail
            // here.
            if (ViewerState.isLastPageStored() && this.bookPath != null) {
                String[] parts = this.bookPath.split("/");
                this.startTime = ViewerState.loadPage(parts[parts.length - 2] + "_" + parts[parts.length - 1] + ".last_access_page");
            }

            if (resultCode == 1) {
                // A change of reading direction compared with the direction at start stops the
                // read-mode dot book display from being shown.
                boolean vertical = ((ViewerConfig) extras.getSerializable("config")).getDirection()
                        == ViewerConfig.Direction.VERTICAL;
                if (this.getStartConfigDirection() != vertical) {
                    this.isShowReadModeDotBook = false;
                }

                super.onActivityResult(requestCode, resultCode, data);
                // These old values are captured before the new config replaces them, so each
                // setting can be compared afterwards to decide whether a full relayout is needed.
                ViewerConfig.SpreadMode oldSpreadMode = this.m_clViewerConfig.getSpreadMode();
                boolean oldContinuous = ViewerState.isContinuous();
                int oldFontSize = ViewerState.getFontSize();
                ViewerConfig.PageEffect oldPageEffect = this.m_clViewerConfig.getPageEffect();
                ViewerConfig.ThemeColor oldThemeColor = this.m_clViewerConfig.getThemeColor();
                ViewerConfig.ScreenOrientation oldOrientation = this.m_clViewerConfig.getScreenOrientation();
                this.m_clViewerConfig = (ViewerConfig) extras.getSerializable("config");
                this.m_clViewerContents.setConfig(this.m_clViewerConfig);
                ViewerState.config = this.m_clViewerConfig;
                // A changed spread mode marks the bookmarks as updated, since page numbering
                // depends on the spread mode.
                if (this.m_clViewerConfig.getSpreadMode() != oldSpreadMode) {
                    this.isBookmarkUpdated = true;
                }

                boolean layoutChanged;
                // Without a page bar there is nothing to reconfigure, so the layout is treated as
                // unchanged even if settings differ.
                if (this.m_clViewerConfig.getSpreadMode() == oldSpreadMode && oldContinuous == ViewerState.isContinuous()
                        && oldFontSize == ViewerState.getFontSize() && oldPageEffect == this.m_clViewerConfig.getPageEffect()
                        || this.pageController == null) {
                    layoutChanged = false;
                } else {
                    // Only a switch between continuous and paged display clears the cached pages
                    // and forces a reload; the other changes only reconfigure the page bar.
                    if (oldContinuous != ViewerState.isContinuous()) {
                        ViewerState.clearPages();
                        this.forceReload = true;
                        layoutChanged = true;
                    } else {
                        layoutChanged = false;
                    }

                    // When the content only supports one page per screen, the page bar gets a
                    // config with spreading turned off but with the user's page effect kept.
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
                // Font names are reloaded and compared with the previous ones; any difference
                // among the main, kigo or gaiji font reloads the fonts and forces a relayout.
                ViewerState.loadFontNames();
                boolean fontChanged;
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

                // If nothing that affects layout changed, only queued operations are flushed;
                // otherwise the page is laid out again with the flip animation turned off.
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
            // Request 256 triggers a refresh only for results 256, 272 and 274, and only result
            // 256 also redraws the view.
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
        if (this.isZoomed) {
            this.isZoomed = false;
            this.zoomScale = 1.0F;
        }

        Log.i("TTT", "onConfigurationChanged");
        // Orientation value 1 is portrait, so isEnabled is true only while the device is in
        // portrait.
        if (this.getApplicationContext().getResources().getConfiguration().orientation == 1) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }

        this.isAnimating = false;
        int jumpFlag = 2;
        // The current page is saved under the same last-access key that onActivityResult reads, so
        // the position survives the relayout.
        if (this.bookPath != null) {
            String[] parts = this.bookPath.split("/");
            ViewerState.savePage(parts[parts.length - 2] + "_" + parts[parts.length - 1] + ".last_access_page");
        }

        // Open dialogs are dismissed because they are sized and placed for the old configuration.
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

        // While text is being selected, a synthetic ACTION_CANCEL (action 3) at the last down
        // point ends the gesture before the layout changes underneath it.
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

        if (this.currentView != null) {
            ((PageView) this.currentView).setNotDraw(true);
            if (((PageView) this.currentView).getDrawEnd()) {
                this.findViewById(2131297122).setVisibility(8);
            }
        }

        if (this.m_clPageJumpToast != null) {
            this.m_clPageJumpToast.cancel();
        }

        // An up or down page move that is still in progress is cancelled and finished as a direct
        // jump, so the move does not end on a page from the old layout.
        if (this.pageController.isPageMoving()) {
            if (this.nextPage == PageMoveEvents.Type.EBLPageMovedUp || this.nextPage == PageMoveEvents.Type.EBLPageMovedDown) {
                int targetPage;
                // A move down uses jump flag 1 and a move up keeps the default of 2.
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
        this.bookmarkChecked = true;
        this.lastEventTime = 0L;
        this.onSetupEmpty();
        super.onConfigurationChanged(configuration);
        // Outside two-page mode the saved screen orientation is resolved against the current
        // display metrics, and the result is written back to the shared config.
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

        // This blocks the UI thread, polling every 100 ms until the background operation reports
        // it has stopped, so the reload below does not race with it.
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

        // A redraw that was left pending is done before the reload, and a failure is only logged
        // so the reload can still happen.
        if (this.busy) {
            try {
                this.redrawPage(this.pendingPage);
            } catch (Exception e) {
                logger.debug("onConfigrationChanged#removeDialog_v2() failed.(" + e.getMessage() + ")");
            }

            this.busy = false;
        }

        // Flipping is allowed on reload only when no last page was stored.
        boolean reloadFlip = !ViewerState.isLastPageStored();
        ViewerState.configChanged = true;
        this.reloadViewer(reloadFlip);
    }

    /**
     * Called when the viewer has been created.
     */
    @Override
    public void onCreate(Bundle bundle) {
        try {
            this.requestWindowFeature(1);
            super.onCreate(bundle);
            // Portrait (orientation 1) is recorded at creation as well, so isEnabled is correct
            // before any configuration change.
            if (this.getApplicationContext().getResources().getConfiguration().orientation == 1) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }

            inMultiWindow = this.isInMultiWindowMode();
            // If the viewer is already finishing, setup stops here.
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
            // The wake lock is created here but not acquired.
            this.m_oWakeLock = ((PowerManager) this.getSystemService("power")).newWakeLock(536870918, "TTS");
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    this.m_clViewerContents = (ViewerContents) extras.getSerializable("viewerContents");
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
                    // The content key comes from the launch extras; with no key, or no extras at
                    // all, both key holders are cleared so a key from an earlier book is not
                    // reused.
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
            // A book counts as local when its URI lies under the books directory or when the
            // active reader reads local files or streams.
            if (this.bookUri.toString().contains(booksDirectory)) {
                this.isLocalStorageBook = true;
            } else {
                BookReader reader = ReaderHolder.reader;
                if (reader.getClass() == LocalReader.class || reader.getClass() == LocalStreamReader.class) {
                    this.isLocalStorageBook = true;
                }
            }

            // A local book whose books directory no longer exists shows a dialog instead of
            // opening the viewer.
            if (this.isLocalStorageBook && !UriHelper.exists(booksDirectory)) {
                this.showOkDialog();
            } else {
                // Contents are checked against the book ID only when license checking is on and an
                // ID was given; otherwise opening is always allowed.
                if (ViewerState.checkLicense && this.bookId != null) {
                    this.firstLaunch = DF.checkContents(this.m_clViewerContents, this.bookId);
                } else {
                    this.firstLaunch = true;
                }

                if (this.firstLaunch) {
                    ViewerState.viewer = this;
                    ViewerState.setViewSize(0, 0, ViewerState.isFixedLayout() && !this.m_clViewerConfig.isSingleScreen());
                    this.pageController = new PageBar(this.getApplicationContext());
                    // The page bar view is set first and then replaced by the layout resource;
                    // after that the page bar is added to the flipper at line 589.
                    this.setContentView(this.pageController.getView());
                    this.setContentView(2131493165);
                    this.findViewById(2131297122).setVisibility(0);
                    ViewGroup container = (ViewGroup) this.findViewById(2131297462);
                    this.pageFlipper = new PageFlipper(this.getApplicationContext());
                    container.addView(this.pageFlipper, new ViewGroup.LayoutParams(-1, -1));
                    // The first index stores the ID of the first page view, which reloadViewer
                    // uses to look the view up again.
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
                    // From here on, any activity result finishes the viewer right away in
                    // onActivityResult.
                    this.finishRequested = true;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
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
                    // When the contents check fails, a dialog that cannot be cancelled offers only
                    // the option to close the viewer.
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
                            // Key code 84 is KEYCODE_SEARCH; it is consumed so search cannot be
                            // started over the dialog, while other keys are handled normally.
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

}
