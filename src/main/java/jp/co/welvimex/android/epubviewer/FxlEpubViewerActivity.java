/*
 * Shows a fixed-layout EPUB in a paging view and keeps the reading position, progress and auto
 * bookmark in step with it. onResume first calls loadFile, which opens the book on a worker thread
 * and then posts startShowInternal to the UI thread through mHandler; that method builds a
 * ReversiblePager, puts it in the container and jumps to the start page. Settings changes,
 * rotations and mode switches reuse the pager or rebuild it while holding the absolute page. The
 * EpubViewerController made at the end turns pager indexes into single-page indexes when two-page
 * spreads are shown. Most other callbacks depend on mShown, mVisible and mDestroyed.
 */
package jp.co.welvimex.android.epubviewer;

import jp.telbevo.reader.R;
import app.storage.CommonEnvironmentViewer;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.error.DrmException;

import app.display.DeviceUtil;

import app.model.Orientation;
import app.model.TouchOperation;
import app.model.ContentFormat;
import app.model.ViewerSettings;


import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.zip.ZipException;

import jp.telbevo.reader.commonmenu.viewer.PageMoveAction;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.shelf.ShelfUtil;
import jp.co.welvimex.android.epubviewer.api.AutoBookmark;
import jp.co.welvimex.android.epubviewer.app.AbstractEpubViewerActivity;
import jp.co.welvimex.android.epubviewer.drm.DrmDecoder;
import jp.co.welvimex.android.epubviewer.drm.DrmDecoderDummy;
import jp.co.welvimex.android.epubviewer.fxl.app.FxlPagerAdapterEpubImpl;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.adapter.FxlPagerAdapter;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.exception.BookshelfMenuException;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.ViewerDialog;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.BookshelfInterface;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.PagerSurfaceView;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.PagerSurfaceView.Mode;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.PagerSurfaceView.OnPageChangeListener;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ReversiblePager;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile.NavPoint;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.OtherContentsException;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.ParserException;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.util.OrientationUtil;

/**
 * 固定レイアウトEPUBビューア.
 */
public class FxlEpubViewerActivity extends AbstractEpubViewerActivity implements
        OnPageChangeListener, BookshelfInterface {

    private static final String LOG_TAG = FxlEpubViewerActivity.class.getSimpleName();

    /**
     * Passed to Window.setFlags as both the value and the mask, so only this bit of the window
     * flags changes.
     */
    private final int FLAG_HARDWARE_ACCELERATED = 16777216;

    /**
     * EPUBファイル.
     */
    private EpubFile mEpubFile;

    /**
     * Built on the worker thread from mEpubFile and handed to every ReversiblePager that
     * startShowInternal creates.
     */
    private FxlPagerAdapter mAdapter;

    /**
     * メイン画面のViewパーツ.
     */
    private ReversiblePager mMainPager;

    /**
     * 現在のViewerの表示モード.
     */
    private PagerSurfaceView.Mode mCurrentViewerMode;

    /**
     * Set in onDestroy so that a startShowInternal still queued on mHandler stops instead of
     * building a pager for a dead activity.
     */
    private boolean mDestroyed;

    /**
     * Set when a rotation arrives while the viewer is not visible; onResume then runs
     * rotationChange with mPendingMode and clears both.
     */
    private boolean mPendingShow;
    private PagerSurfaceView.Mode mPendingMode = null;

    /**
     * Cleared in onPause, or in onStop when in multi-window (the activity can stay on screen while
     * paused there); set again in onResume.
     */
    private boolean mVisible;
    /**
     * True once startShowInternal has put a pager in the container; applyConfiguration and
     * onConfigurationChanged skip pager work until then.
     */
    private boolean mShown;
    /**
     * Makes the navigation start and the sync dialog check run on the first successful show only,
     * not on each rotation rebuild.
     */
    private boolean mIsDrawable = false;
    /**
     * Created in onCreate on the UI thread, so posted runnables run there; set to null in
     * onDestroy, after which posts from the worker thread are dropped.
     */
    private Handler mHandler;
    /**
     * Makes loadFile run only on the first onResume of this activity instance.
     */
    private boolean mPreparedWindow;

    /**
     * Last orientation seen, so onConfigurationChanged reacts only to changes that actually rotate
     * the screen.
     */
    private int mSaveOrientation;

    /** 見開き表示中に縦書きで表示するかの設定値 */
    private boolean mIsPictureMode = false;

    /**
     * A DrmDecoder for the content path, or a DrmDecoderDummy when the intent carries a data URI;
     * unloaded in onPause when the viewer ends and again in onDestroy.
     */
    EpubSource mDecoder = null;

    /**
     * 縦スクロール強制時と端末の設定に応じてタップ動作を返す
     *
     * @param options
     *            ビューア設定
     * @return タップ動作の値
     */
    public TouchOperation getConfigTap(ViewerSettings options) {
        // keepScreenOn is the flag that forces vertical scroll here (see updateReadMode), so while
        // it is on the fallback tap layout is used.
        if( options.keepScreenOn) {
            return options.fallbackTouchOperation;
        } else {
            return options.touchOperation;
        }
    }

    /**
     * 画面スクロールの方向を設定する.
     * 
     * @param viewerConfigData
     *            表示設定データ
     */
    private boolean updateReadMode(ViewerSettings viewerConfigData) {
        // set vertical scroll forcibly
        final int currentPageIndex = mMainPager.getCurrentPageIndex();
        final boolean before = mMainPager.isVerticalScroll();
        mMainPager
                .setForceVerticalScroll( viewerConfigData.keepScreenOn);
        final boolean after = mMainPager.isVerticalScroll();
        boolean updated = (before != after);
        if(updated) {
            // staying page index
            if(currentPageIndex != mMainPager.getCurrentPageIndex()) {
                mViewerController.setCurrentPage(currentPageIndex, !isDoublePage());
            }
        }
        return updated;
    }

    /**
     * 縦スクロール強制の設定を更新する.
     *
     * @param turnRegulation
     *            縦スクロールを強制的に行うか
     */
    @Override
    public void updateReadMode(boolean turnRegulation) {
        // Writes the flag into the shared options object so that later applyConfiguration and
        // getConfigTap calls see it.
        ViewerSettings config = mViewerContents.viewerOptions;
        config.keepScreenOn = turnRegulation;
        boolean readModeChanged = updateReadMode(config);
        // Redraws on every call, even with no direction change; the tap layout is only reapplied
        // when the direction flipped, because getConfigTap reads the same flag.
        refreshPage();
        if(readModeChanged) {
            {
                mMainPager.setmTap(mMainPager.tapConfigCheck(getConfigTap(mViewerContents.viewerOptions)));
            }
        }
    }

    /**
     * 画面設定を反映する.
     * @throws BookshelfMenuException
     */
    private void applyConfiguration() throws BookshelfMenuException {
        // Updates the picture-mode flag and the pending mode even before the pager exists, because
        // startShowInternal reads them later. Once the pager is shown it pushes scroll direction,
        // picture mode, view mode, animation and tap settings. Called from onCreate, where it
        // returns early, and after the settings screen returns.
        LogUtil.v(LOG_TAG, "setting is updated");
        final ViewerSettings config = mViewerContents.viewerOptions;

        // 縦書き設定の変更有無
        boolean pictureChange = mIsPictureMode != config.verticalText;
        mIsPictureMode = config.verticalText;

        // 表示待ち中はビューアモードを再判定する
        if (mPendingMode != null) {
            // Re-evaluated only while a rotation waits for onResume, so the deferred rebuild uses
            // the autoCrop value just applied.
            mPendingMode = determineViewerMode();
        }

        // confirm surface is created
        if(!mShown || (mMainPager == null)) {
            return;
        }

        boolean readModeChanged = pictureChange;
        // set vertical scroll forcibly
        readModeChanged |= updateReadMode(config);

        // picture mode
        mMainPager.setPictureMode(mIsPictureMode);

        // update view mode
        if(determineViewerMode() != mCurrentViewerMode) {
            // A mode change redraws through changeMode, so refreshPage runs only when the mode
            // stays the same but the direction or picture mode changed.
            changeMode(determineViewerMode());
        } else if (readModeChanged) {
            refreshPage();
        }

        // determine animation playback
        mMainPager.setPaginateAnimationEnabled(determinePagingAnimationEnabled(config));

        // config taps
        mMainPager.setmTap(mMainPager.tapConfigCheck(getConfigTap(config)));
    }

    private void changeMode(final Mode viewerMode) {
        // update view mode
        final Mode prevMode = mCurrentViewerMode;
        if(viewerMode != prevMode) {
            // Read as an absolute single-page index before the switch, because a pager index means
            // a spread in LANDSCAPE_SPREAD and a page elsewhere. For example, absolute page 6 is
            // restored as its spread index after entering spread mode, and as 6 after leaving it.
            final int currentPage = mViewerController.getCurrentPage(true);
            mMainPager.changeMode(viewerMode);
            mCurrentViewerMode = viewerMode;
            mViewerController.setCurrentPage(currentPage, true);
            mController.updateViewer(false);
        }
    }

    /**
     * ページめくりアニメーションの有無を判定する.
     * @param viewerConfigData 表示設定データ
     * @return アニメーションを行うか
     * @throws BookshelfMenuException
     */
    private boolean determinePagingAnimationEnabled(ViewerSettings viewerConfigData) throws BookshelfMenuException {
        boolean enabled;
        // NONE turns animation off and CURL or SLIDE turn it on; any other effect throws
        // BookshelfMenuException, which callers show as dialog -3.
        switch (viewerConfigData.pageTurnEffect) {
        case NONE:
            enabled = false;
            break;
        case CURL:
        case SLIDE:
            enabled = true;
            break;
        default:
            BookshelfMenuException ex = new BookshelfMenuException();
            throw ex;
        }
        return enabled;
    }

    /**
     * ビューアモードを判定する.
     * @return ビューアモード
     */
    private Mode determineViewerMode() {
        final ViewerSettings viewerConfigData = mViewerContents.viewerOptions;
        final Mode viewerMode;
        // Spreads are used only in landscape with autoCrop on; landscape without it zooms single
        // pages, and portrait always shows single pages.
        if (OrientationUtil.isLandscape(this)) {
            if (viewerConfigData.autoCrop) {
                viewerMode = Mode.LANDSCAPE_SPREAD;
            } else {
                viewerMode = Mode.LANDSCAPE_ZOOM;
            }
        } else {
            viewerMode = Mode.PORTRAIT_STANDARD;
        }
        return viewerMode;
    }

    /**
     * EPUBファイルの読み込み、ドキュメント初期化処理を行う.
     */
    private void loadFile() {
        LogUtil.v(LOG_TAG, "");
        // Cleared first so that settings and rotation handling leave the pager alone until
        // startShowInternal has run again.
        mShown = false;

        // already initialized.
        if(mEpubFile != null) {
            // A book already parsed is not read again; only the UI build is queued.
            startShow();
            return;
        }
        try {
            // Parsing runs off the UI thread. Each known failure is logged, sent to crash logging
            // and shown through postShowDialog with its own negative dialog id, since the dialog
            // must be opened from the UI thread.
            Runnable makeThread = new Runnable() {

                @Override
                public void run() {
                    try {
                        String path = mViewerContents.contentPath;
                        if (path == null) {
                            throw new IllegalArgumentException("epub file path is null");
                        }
                        LogUtil.v(LOG_TAG, "read file = %s", path);

                        mDecoder = new DrmDecoder(FxlEpubViewerActivity.this, path, mViewerContents.cacheKey, mViewerContents.fileName, mViewerContents.titleText);

                        if (getIntent().getData() != null) {
                            try {
                                // An intent data URI replaces the DRM decoder with one that reads
                                // that file path; any failure here is rethrown as ZipException so
                                // it gets the zip error dialog.
                                mDecoder = new DrmDecoderDummy(new File(getIntent().getData().getPath()));
                            } catch (Exception e) {
                                LogUtil.e(LOG_TAG, "DrmDecoderDummy error", e);
                                throw new ZipException();
                            }
                        }
                        // read epub file
                        mEpubFile = new EpubFile(mDecoder, null);

                        mAdapter = new FxlPagerAdapterEpubImpl(mEpubFile);
                        // Runs on the worker thread; startShow posts the view work to the UI
                        // thread.
                        startShow();

                    } catch (IllegalArgumentException e) {
                        LogUtil.e(LOG_TAG, "illegal argument error", e);
                        crashlyticsLogException(-1, e);
                        postShowDialog(-1);
                    } catch (FileNotFoundException e) {
                        LogUtil.e(LOG_TAG, "specified path not found error", e);
                        crashlyticsLogException(-2, e);
                        postShowDialog(-2);
                    } catch (DrmException e) {
                        LogUtil.e(LOG_TAG, "drm release error", e);
                        crashlyticsLogException(-20, e);
                        postShowDialog(-20);
                    } catch (ZipException e) {
                        LogUtil.e(LOG_TAG, "zip file error", e);
                        crashlyticsLogException(-21, e);
                        postShowDialog(-21);
                    } catch (ParserException e) {
                        LogUtil.e(LOG_TAG, "parser error", e);
                        crashlyticsLogException(-22, e);
                        postShowDialog(-22);
                    } catch (OtherContentsException e) {
                        LogUtil.e(LOG_TAG, "epub file error", e);
                        crashlyticsLogException(-29, e);
                        postShowDialog(-29);
                    }
                }
            };

            Thread t = new Thread(makeThread);
            t.start();

        } catch (Exception e) {
            // Only errors raised while creating or starting the thread reach here; errors inside
            // the runnable are handled there.
            LogUtil.e(LOG_TAG, "unexpected error", e);
            crashlyticsLogException(-512, e);
            showDialog(-512);
        }
    }

    private void postShowDialog(final int errorNumber) {
        // Does nothing once onDestroy has nulled mHandler, so no dialog is opened for a destroyed
        // activity.
        if (mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(errorNumber);
                }
            });
    }

    /**
     * UIスレッドで表示処理を開始する.
     */
    private void startShow() {
        // Runs on the calling thread, which is the worker thread on first load, before the show is
        // posted.
        cleaningAutoBookmark();
        if (mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        startShowInternal(true);
                    } catch (BookshelfMenuException e) {
                        LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                        showDialog(-3);
                    } catch (RuntimeException e) {
                        LogUtil.e(LOG_TAG, "unexpected error", e);
                        showDialog(-512);
                    }
                }
            });
    }

    /**
     * ページャーを生成して初期ページを表示する.
     * @param updateProgress 読書進捗の最大値を更新するか
     * @throws BookshelfMenuException
     */
    private void startShowInternal(boolean updateProgress) throws BookshelfMenuException {
        // Builds a new pager each time, also on rotation, and replaces the container content with
        // it. The start page comes from the start bookmark if there is one, otherwise from the
        // stored auto bookmark. The last-page toast is checked against the shown page, and
        // navigation starts only on the first show.
        LogUtil.i(LOG_TAG, "");
        if (mDestroyed) {
            LogUtil.i(LOG_TAG, "Activity was destroyed. abort...");
            return;
        }
        // The last argument to the pager constructor is the inverse of isRTL, so right-to-left
        // books page the other way.
        mMainPager = new ReversiblePager(this, this, mAdapter, !mEpubFile.isRTL(), false);
        mMainPager.setOnPageChangeListener(this);

        final ViewerSettings config = mViewerContents.viewerOptions;
        mMainPager.setmTap(mMainPager.tapConfigCheck(getConfigTap(config)));
        mMainPager.setPaginateAnimationEnabled(determinePagingAnimationEnabled(config));
        mMainPager.setForceVerticalScroll(config.keepScreenOn);
        mMainPager.setPictureMode(mIsPictureMode);
        mMainPager.setup(mCurrentViewerMode);

        ((ViewGroup) findViewById(R.id.home_viewpager_container)).removeAllViews();
        View view = mMainPager.getView();
        ((ViewGroup) findViewById(R.id.home_viewpager_container)).addView(view);
        applyWindowInsetsToViewerRoot();
        // Set only after the view is attached, so settings code never touches a pager that is not
        // on screen.
        mShown = true;

        int page = 0;
        BookmarkModel startBookmark = getStartBookmarkInfo();
        if (startBookmark != null) {
            page = startBookmark.getPageNo();
            invalidBookmarkMarkerInfo();
        } else {
            AutoBookmark.Data data = AutoBookmark.query(getApplicationContext(), getAutoBookmarkTitleId(),
                    mViewerContents.getVolNo());
            int nowPage;
            if (data != null) {
                nowPage = data.getNowPage();
            } else {
                nowPage = 0;
            }
            // An auto-bookmark page is range-checked against the single-page count. With 10 pages,
            // 15 becomes 9 and -3 stays at 0. With 0 pages, a stored 0 gives -1.
            if (nowPage >= 0 && nowPage < mViewerController.getSinglePageCount()) {
                page = nowPage;
            } else {
                LogUtil.w(LOG_TAG, "invalid initial page index %d", nowPage);
                if (nowPage >= 0) {
                    page = mViewerController.getSinglePageCount() - 1;
                }
            }
        }
        LogUtil.i(LOG_TAG, "initial page=%d", page);
        // page is an absolute single index here; setCurrentPage converts it to a spread index in
        // spread mode.
        mViewerController.setCurrentPage(page, true);
        if (updateProgress) {
            updateReadProgressMax();
        }

        switch (mCurrentViewerMode) {
        case PORTRAIT_STANDARD:
        case LANDSCAPE_ZOOM:
            break;
        case LANDSCAPE_SPREAD:
            // The toast check compares against the pager index, so in spread mode the absolute
            // page is turned into its spread index first.
            page = mEpubFile.getSpreadIndexFromSingleIndex(page);
            break;
        default:
            page = -1;
            break;
        }
        showAfterReadingGuidanceToastIfLastPage(page);

        if (!mIsDrawable) {
            startDisplayNavigation();
            mIsDrawable = true;
            checkDisplaySyncDialog();
        }
    }

    // 現在のページを保ったまま再描画する
    private void refreshPage() {
        // The absolute page is kept across pageRefresh so the same page stays in view whatever the
        // mode.
        final int currentPage = mViewerController.getCurrentPage(true);
        mMainPager.pageRefresh();
        mViewerController.setCurrentPage(currentPage, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.v(LOG_TAG, "");
        super.onConfigurationChanged(newConfig);
        Mode viewerMode = determineViewerMode();

        // Before the first show only the mode is stored for startShowInternal to use. While hidden
        // the rebuild waits for onResume. Otherwise the pager is rebuilt at once.
        if (mSaveOrientation != newConfig.orientation) {
            if (!mShown) {
                mCurrentViewerMode = viewerMode;
            } else {
                if (!mVisible) {
                    LogUtil.i(LOG_TAG, "startShow pending");
                    mPendingShow = !mPendingShow;
                    mPendingMode = viewerMode;
                } else {
                    try {
                        rotationChange(viewerMode);
                    } catch (BookshelfMenuException e) {
                        LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                        showDialog(-3);
                    } catch (RuntimeException e) {
                        LogUtil.e(LOG_TAG, "unexpected error", e);
                        showDialog(-512);
                    }
                }
            }
            // Updated in every case, so a deferred rotation is not reported a second time.
            mSaveOrientation = newConfig.orientation;
        }
    }

    /**
     * 画面回転時の処理を行う.
     */
    private void rotationChange(final Mode viewerMode) throws BookshelfMenuException {
        // Saves the current page first; startShowInternal reads the start page back from the auto
        // bookmark, which keeps the position across the rebuild. It passes false so the progress
        // maximum is left alone.
        setAutoBookmark(true);
        mCurrentViewerMode = viewerMode;

        startShowInternal(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            LogUtil.v(LOG_TAG, "");
            // Requested before super.onCreate and setContentView, as Android requires window
            // features to be set before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            super.onCreate(savedInstanceState);

            if (isViewerFinishing()) return;

            setContentView(R.layout.fragment_main);

            mDestroyed = false;
            mHandler = new Handler();

            // The starting mode and orientation are set before applyConfiguration and before any
            // configuration change is compared against them.
            mCurrentViewerMode = determineViewerMode();
            mSaveOrientation = getResources().getConfiguration().orientation;

            try {
                applyConfiguration();

                // ハードウェアアクセラレーションを有効にする
                getWindow().setFlags(FLAG_HARDWARE_ACCELERATED,
                    FLAG_HARDWARE_ACCELERATED);

                CommonEnvironmentViewer.activity = this;
                deployCommonMenu();
            } catch (BookshelfMenuException e) {
                LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                showDialog(-3);
            } catch (RuntimeException e) {
                LogUtil.e(LOG_TAG, "unexpected error", e);
                showDialog(-512);
            }
        } catch (SecurityException e) {
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // While a dialog is showing no new one is created, so dialogs do not stack.
        if(mAlertDialog != null && mAlertDialog.isShowing()){
            return null;
        }

        mAlertDialog = ViewerDialog.createAlertDialog(this, id);

        return mAlertDialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        ViewerDialog.prepareAlertDialog(this, id, dialog);

        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        // In multi-window the activity stays visible while paused, so visibility is cleared only
        // at stop there.
        if (ShelfUtil.isInMultiWindow(this)) {
            mVisible = false;
        }
    }

    @Override
    public void onPause() {
        LogUtil.v(LOG_TAG, "");

        if (!ShelfUtil.isInMultiWindow(this)) {
            mVisible = false;
        }

        // saving current page.
        if(mShown && mEpubFile != null && shouldUseAutoBookmark()) {
            setAutoBookmark(true);
        }


        // 終了処理が起きた時のみ
        if(getViewerEnd()){
            // The DRM file is unloaded on pause only when the viewer is ending; otherwise it stays
            // loaded for the next resume.
            if(mDecoder != null && mDecoder instanceof DrmDecoder) {
                ((DrmDecoder) mDecoder).unloadDRMFile();
            }
        }

        getShowDetailConfigData();

        super.onPause();
    }

    @Override
    public void onResume() {

        try {
            // Set before super.onResume so the flag is already in place when the base class resume
            // runs.
            mStartAutoBookMarkSync = true;
            super.onResume();
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }




        mVisible = true;

        // Runs a rotation that arrived while hidden, before loadFile, using the mode saved then
        // (possibly re-evaluated by applyConfiguration).
        if (mPendingShow) {
            mPendingShow = false;
            try {
                rotationChange(mPendingMode);
                mPendingMode = null;
            } catch (BookshelfMenuException e) {
                LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                showDialog(-3);
            } catch (RuntimeException e) {
                LogUtil.e(LOG_TAG, "unexpected error", e);
                showDialog(-512);
            }
        }

        if (!mPreparedWindow) {
            mPreparedWindow = true;
            loadFile();
        }
    }

    @Override
    public void onDestroy() {
        try {
            LogUtil.v(LOG_TAG, "");
            // Skipped when mViewerContents is null, for example when onCreate stopped early.
            if (mViewerContents != null) {
                cleaningAutoBookmark();
            }
            //DRMファイルをアンロード
            if(mDecoder != null && mDecoder instanceof DrmDecoder) {
                LogUtil.d(LOG_TAG, "unload drm");
                ((DrmDecoder) mDecoder).unloadDRMFile();
                ((DrmDecoder) mDecoder).finalize();
            }
            // Set before the views are removed so a still-queued startShowInternal aborts; the
            // handler and references are then cleared so late worker callbacks do nothing.
            mDestroyed = true;
            ViewGroup container = (ViewGroup)findViewById(R.id.home_viewpager_container);
            if (container != null)
                container.removeAllViews();
            if(mMainPager != null)
                mMainPager.destroy();

            mDecoder = null;
            mEpubFile = null;
            mHandler = null;
            mMainPager = null;
            mAdapter = null;
        } catch (SecurityException e) {}
        try {
            super.onDestroy();
        } catch (SecurityException e) {}
    }

    @Override
    public void setAutoBookmark(boolean isUpdateProgress) {
        // Nothing is saved until the book has parsed, so a failed load leaves the stored bookmark
        // as it was.
        if(mEpubFile == null){
            // ページの読み込みに失敗している
            return;
        }
        try {
            // The relative page is the pager index and the absolute page the single-page index. In
            // spread mode, pager index 3 is saved as its single index, and progress is reported as
            // 4 of the spread count; in single mode both indexes match.
            int currentRelPage = mViewerController.getCurrentPage(false);
            int currentPage = mViewerController.getCurrentPage(true);

            AutoBookmark.Data data = new AutoBookmark.Data(getAutoBookmarkTitleId(),
                    mViewerContents.getVolNo(), currentPage);
            AutoBookmark.insert(getApplicationContext(), data);
            if (isUpdateProgress && shouldUseAutoBookmark()) {
                saveReadingPage(currentPage, currentRelPage + 1, mViewerController.getPageCount());
            }

            LogUtil.i(LOG_TAG, "save auto bookmark. page(abs)=%d, rel=%d", currentPage, currentRelPage);
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }

    // ------------
    // Start Implements from BookshelfInterface
    // ------------
    @Override
    public boolean direction() {
        // Returns true for left-to-right, also before the book has loaded; only a loaded
        // right-to-left book gives false.
        boolean direction = true;
        if(mEpubFile == null) {
            return direction;
        }

        if(mEpubFile.isRTL()){
            direction = false;
        }else {
            direction = true;
        }
        return direction;
    }

    @Override
    public void execTurnPage(PageMoveAction action) {
        if(mMainPager == null){
            // ページの読み込みに失敗している
            return;
        }
        // Any action other than GO_PREV_PAGE moves forward.
        if (action == PageMoveAction.GO_PREV_PAGE) {
            mMainPager.pageScrollOrPrevPage();
        } else {
            mMainPager.pageScrollOrNextPage();
        }
    }

    @Override
    public ReadingBookModel getCurrentPageReadingBookmarkInfo() {
        // Reports the stored auto bookmark, not the live pager position, and uses 0 when nothing
        // is stored.
        AutoBookmark.Data data = AutoBookmark.query(getApplicationContext(),
                getAutoBookmarkTitleId(), mViewerContents.getVolNo());
        int page;
        if (data != null) {
            page = data.getNowPage();
        } else {
            page = 0;
        }
        ReadingBookModel result = new ReadingBookModel();
        result.setNowpage(page);
        getShowDetailConfigData();
        return result;
    }

    @Override
    public int width() {
        return DeviceUtil.getScreenSize(app.prefs.ViewerSettings.readBooleanSetting(this), this).width;
    }

    @Override
    public boolean isCover() {
        // -1 comes from the controller when the pager or book is missing, so that state also
        // counts as the cover.
        int currentPage = mViewerController.getCurrentPage(false);
        return (currentPage == 0 || currentPage == -1) ? true : false;
    }

    @Override
    public boolean isViewerVisible() {
        return this.mVisible;
    }

    @Override
    public boolean isDisplayDialog() {
        // Reports whether the first show finished (mIsDrawable), not whether a dialog is open.
        return this.mIsDrawable;
    }
    // ------------
    // End Implements from BookshelfInterface
    // ------------

    @Override
    public void moveToPage(ReadingBookModel b) {
        // The given page is absolute; setCurrentPage converts it to a spread index in spread mode.
        mViewerController.setCurrentPage(b.getNowpage(), true);
    }

    @Override
    public ViewerSettings getShowDetailConfigData() {
        // Marks the shared options as fixed-layout EPUB and resets the viewer preferences. A
        // NullPointerException from the content getters is ignored, so the options are always
        // returned.
        ViewerSettings config = mViewerContents.viewerOptions;

        try {
            config.bookFormat = ContentFormat.EPUB_FIX;

            mViewerContents.getTitle();
            mViewerContents.getAuthorName();
            mViewerContents.getContentsID();

            app.prefs.ViewerSettings.resetViewerPrefs();
        } catch (NullPointerException e) {
        }

        return config;
    }

    @Override
    public boolean isDoublePage() {
        return (mCurrentViewerMode == PagerSurfaceView.Mode.LANDSCAPE_SPREAD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.v(LOG_TAG, "");

        // Only this request and result code pair carries new settings; they replace the shared
        // options and are applied at once.
        if (requestCode == 1) {
            if (resultCode == 1) {
                LogUtil.v(LOG_TAG, "");
                if (data != null && data.getExtras() != null) {
                    Bundle configbundle = data.getExtras();
                    final ViewerSettings config = (ViewerSettings) configbundle.getSerializable("config");
                    mViewerContents.viewerOptions = config;

                    try {
                        applyConfiguration();
                    } catch (BookshelfMenuException e) {
                        LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                        showDialog(-3);
                    } catch (RuntimeException e) {
                        LogUtil.e(LOG_TAG, "unexpected error", e);
                        showDialog(-512);
                    }
                }
            }
        }
        // onActivityResultを使う時は、必ず呼ぶ
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.v(LOG_TAG, "");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void closeOptionsMenu() {
        super.closeOptionsMenu();

        // Passes the close to the pager so it can hold the options menu until the double-tap
        // timeout; skipped before the pager exists.
        if (mMainPager != null) {
            mMainPager.pendOptionsMenuUntilDoubleTapTimeout();
        }
    }

    @Override
    public void onScrollStarted(PagerSurfaceView pager) {
        LogUtil.v(LOG_TAG, "");
    }

    @Override
    public void onPageSelected(PagerSurfaceView pager, int newPage, int oldPage) {
        LogUtil.v(LOG_TAG, "oldPage=%d, newPage=%d", oldPage, newPage);

        // Progress maximum is updated only on a real page change, not when the same page is
        // reported again.
        if (newPage != oldPage) {
            updateReadProgressMax();
        }

        showAfterReadingGuidanceToastIfLastPage(newPage);
    }

    private void showAfterReadingGuidanceToastIfLastPage(int pageNumber) {
        // pageNumber is in the pager's index space, which is a spread index in spread mode.
        if (mMainPager.isLastPage(pageNumber)) {
            showAfterReadingGuidanceToast(mMainPager.isVerticalScroll(), mEpubFile.isRTL());
        }
    }

    @Override
    public void checkDisplaySyncDialog() {
        super.checkDisplaySyncDialog();
    }

    @Override
    public void startDisplayNavigation() {
        super.startDisplayNavigation();
    }

    @Override
    public EpubViewerController createEpubViewerController() {
        // Translates between the pager's index space (spreads in LANDSCAPE_SPREAD) and absolute
        // single-page indexes. Lookups give -1, 0 or null and setters do nothing while the pager
        // or book is missing.
        return new EpubViewerController() {
            @Override
            public int getCurrentPage(boolean isAbs) {
                if (mMainPager == null || mEpubFile == null) {
                    return -1;
                }

                int page = mMainPager.getCurrentPageIndex();
                // With isAbs in spread mode the spread index becomes a single index; otherwise the
                // pager index is returned as it is.
                if (isAbs && isDoublePage()) {
                    page = mEpubFile.getSingleIndexFromSpreadIndex(page);
                }
                return page;
            }

            @Override
            public int getPageCount() {
                int pageCount = 0;
                if (mEpubFile != null) {
                    if (isDoublePage()) {
                        // The count follows the current mode, so it matches getCurrentPage(false)
                        // and not absolute indexes.
                        pageCount = mEpubFile.getSpreadPages().size();
                    } else {
                        pageCount = mEpubFile.getSinglePages().size();
                    }
                }
                return pageCount;
            }

            @Override
            public int getSinglePageCount() {
                int pageCount = 0;
                if (mEpubFile != null) {
                    pageCount = mEpubFile.getSinglePages().size();
                }
                return pageCount;
            }

            @Override
            public Orientation getDirection() {
                if (mEpubFile != null) {
                    // Right-to-left books are reported as VERTICAL and left-to-right as HORIZON;
                    // NONE before load.
                    return (mEpubFile.isRTL() ? Orientation.VERTICAL : Orientation.HORIZON);
                }
                return Orientation.NONE;
            }

            @Override
            public void setCurrentPage(int page, boolean isAbs) {
                if (mMainPager == null || mEpubFile == null)
                    return;
                if (isAbs && isDoublePage()) {
                    page = mEpubFile.getSpreadIndexFromSingleIndex(page);
                }
                // Jumps with false as the second argument to jumpToPage.
                mMainPager.jumpToPage(page, false);
            }

            @Override
            public void goNextPage() {
                int current = getCurrentPage(false);
                int count = getPageCount();
                // Stops at the last index; with no pager or no pages nothing happens.
                if (current == -1 || count <= 0) {
                    return ;
                }
                if (current < count - 1) {
                    setCurrentPage(current + 1, false);
                }
            }

            @Override
            public void goPrevPage() {
                int current = getCurrentPage(false);
                // Does nothing on the first page and when the current page is -1.
                if (current > 0) {
                    setCurrentPage(current - 1, false);
                }
            }

            @Override
            public List<NavPoint> getNavMap() {
                if (mEpubFile != null) {
                    List<NavPoint> navMap = mEpubFile.getNavMap();
                    // An empty navigation map is returned as null, so callers have only one absent
                    // case to check.
                    if ((navMap != null) && !navMap.isEmpty()) {
                        return navMap;
                    }
                }
                return null;
            }

            @Override
            public int getPageAbstractIndex(Item page) {
                int index = 0;
                if (mEpubFile != null) {
                    // Returns 0 before the book loads, the same as the first page.
                    index = mEpubFile.getSingleIndex(page);
                }
                return index;
            }

            @Override
            public int getSpreadIndexFromSingleIndex(int index) {
                int result = 0;
                // Returns 0 before the book loads.
                if (mEpubFile != null) {
                    result = mEpubFile.getSpreadIndexFromSingleIndex(index);
                }
                return result;
            }
        };
    }

}
