/*
 * Hosts the reader screen for fixed-layout EPUB comics, building on the shared viewer base
 * activity and acting as the pager's page-change listener and the menu's bookshelf interface. The
 * first onResume starts loadFile, which opens the book through a decoder on a worker thread.
 * startShow then posts startShowInternal to the main-thread Handler, which builds the
 * ReversiblePager and jumps to the saved page. Rotation, pause and destroy rebuild the pager, save
 * an auto bookmark or release the DRM decoder. They share state through the m-prefixed fields. The
 * EpubViewerController at the end translates between single-page indexes and the current display
 * units.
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
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view.ReversiblePager;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.OtherContentsException;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.ParserException;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.util.OrientationUtil;

/**
 * epubビューア固有処理.
 */
public class OmfEpubViewerActivity extends AbstractEpubViewerActivity implements PagerSurfaceView.OnPageChangeListener, BookshelfInterface {
    private static final String LOG_TAG = "OmfEpubViewerActivity";

    /** WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED の値 */
    private final int FLAG_HARDWARE_ACCELERATED = 0x01000000;

    /**
     * Created on the main thread in onCreate, so runnables posted from the loader thread run on
     * the UI thread; it is set to null in onDestroy, after which posts are dropped.
     */
    private Handler mHandler;
    /**
     * Set when the orientation changes while the screen is hidden, so onResume can rebuild later;
     * it is toggled rather than set, so two rotations while hidden cancel out.
     */
    private boolean mPendingShow;
    /**
     * Guards loadFile so the book is opened only on the first onResume, not on every return to the
     * foreground.
     */
    private boolean mPreparedWindow;

    /**
     * True once a pager view has been attached; onPause saves an auto bookmark only when this is
     * set.
     */
    private boolean mShown;
    private boolean mVisible;
    /**
     * Checked by startShowInternal so a rebuild posted before onDestroy does not touch released
     * views.
     */
    private boolean mDestroyed;
    /**
     * Last orientation seen, compared in onConfigurationChanged to detect a real rotation.
     */
    private int mSaveOrientation;

    private ReversiblePager mMainPager;
    private FxlPagerAdapter mAdapter;
    private EpubFile mEpubFile;

    /**
     * Becomes true after the first successful display, which makes navigation and the sync dialog
     * run once; isDisplayDialog reports it.
     */
    private boolean mIsDrawable = false;

    /**
     * DrmDecoder for normal content, or DrmDecoderDummy when the launching intent carries a data
     * URI; onPause and onDestroy unload it only when it is a DrmDecoder.
     */
    EpubSource mDecoder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            LogUtil.v(LOG_TAG, "");

            // The window feature is requested before super.onCreate and setContentView, since
            // Android rejects feature requests after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // When the base class has already decided to finish, nothing else is set up.
            if (isViewerFinishing()) {
                return;
            }

            setContentView(R.layout.fxl_viewer_main_activity);

            mDestroyed = false;
            mHandler = new Handler();

            mSaveOrientation = getResources().getConfiguration().orientation;

            try {
                applyConfiguration();
            } catch ( BookshelfMenuException e) {
                LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                // Dialog id -3 is the code this class uses for bookshelf configuration errors,
                // here and in the rotation and resume paths.
                showDialog(-3);
                return;
            }

            getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
            CommonEnvironmentViewer.activity = this;
            deployCommonMenu();
        }  catch (SecurityException ex) {
            return;
        }
    }

    /**
     * ビューワー内の動作設定を適用します.
     *
     * @throws BookshelfMenuException
     */
    private void applyConfiguration() throws BookshelfMenuException {
        LogUtil.v(LOG_TAG, "setting is updated");

        // At onCreate time mMainPager is still null, so only the log runs; from onActivityResult
        // the new touch setting is pushed into the live pager.
        ViewerSettings config = mViewerContents.viewerOptions;

        if (mMainPager != null) {
            mMainPager.setmTap(mMainPager.tapConfigCheck(config.touchOperation));
        }
    }

    private PagerSurfaceView.Mode defaultMode() {
        // Landscape starts in two-page spread mode and portrait in single-page mode, matching the
        // fallback in isDoublePage.
        return OrientationUtil.isLandscape(this)
                ? PagerSurfaceView.Mode.LANDSCAPE_SPREAD
                : PagerSurfaceView.Mode.PORTRAIT_STANDARD;
    }

    private void loadFile() {
        LogUtil.v(LOG_TAG, "");
        mShown = false;
        // A file kept from an earlier load is shown again without reopening or decrypting it.
        if( mEpubFile != null ){
            startShow();
        } else {
            try {
                // Opening and parsing the book runs off the main thread; everything that touches
                // views is passed back through mHandler by startShow or postShowDialog.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            String epubFilePath = mViewerContents.contentPath;
                            if (epubFilePath == null) {
                                throw new IllegalArgumentException("epub file path is null");
                            }
                            LogUtil.v(LOG_TAG, "read file = %s", epubFilePath);
                            mDecoder = new DrmDecoder(OmfEpubViewerActivity.this, epubFilePath, mViewerContents.cacheKey , mViewerContents.fileName, mViewerContents.titleText);
                            if (getIntent().getData() != null) {
                                try {
                                    // A data URI on the intent replaces the DRM decoder with a
                                    // plain file-based one; if that cannot be built, the failure
                                    // is reported as a zip error, dialog -21.
                                    mDecoder = new DrmDecoderDummy(new File(getIntent().getData().getPath()));
                                } catch (Exception e) {
                                    LogUtil.e(LOG_TAG, "DrmDecoderDummy error", e);
                                    throw new ZipException();
                                }
                            }
                            mEpubFile = new EpubFile(mDecoder, null);
                            mAdapter = new FxlPagerAdapterEpubImpl(mEpubFile);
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
                }).start();
            } catch (Exception e) {
                // This catch only covers creating and starting the thread; exceptions inside run()
                // are not caught here.
                LogUtil.e(LOG_TAG, "unexpected error", e);
                crashlyticsLogException(-512, e);
                showDialog(-512);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.v(LOG_TAG, "oldConfig orientation=%d, newConfig orientation=%d", mSaveOrientation, newConfig.orientation);
        super.onConfigurationChanged(newConfig);

        try {

            // Only a real orientation change with an existing pager matters; the scroll is aborted
            // first so the old pager is not mid-animation when it is replaced.
            if (mSaveOrientation != newConfig.orientation && mMainPager != null) {
                mMainPager.scrollAbort();
                if(mVisible){
                    rotationChange();
                }
                else {
                    LogUtil.i(LOG_TAG, "pending");
                    // While hidden the rebuild is deferred to onResume; for example two rotations
                    // while paused flip the flag true then false, so no rebuild happens.
                    mPendingShow = !mPendingShow;
                }
            }

            mSaveOrientation = newConfig.orientation;

        } catch (BookshelfMenuException e) {
            LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
            showDialog(-3);
        } catch (RuntimeException e) {
            LogUtil.e(LOG_TAG, "unexpected error", e);
            showDialog(-512);
        }
    }

    private void rotationChange() throws  BookshelfMenuException {
        // The current position is saved before rebuilding because startShowInternal reads the auto
        // bookmark back to choose the page, and orientationSpreadChange sets the mode that the new
        // pager copies.
        setAutoBookmark(true);
        mMainPager.orientationSpreadChange();
        startShowInternal(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.v(LOG_TAG, "");

        // Only request code 1 with result 1 and extras is treated as a returned settings screen;
        // its "config" extra replaces the viewer options before they are reapplied.
        if ( requestCode == 1 &&
                resultCode == 1 &&
                data != null && data.getExtras() != null) {
            ViewerSettings settings = (ViewerSettings) data.getExtras().getSerializable("config");
            mViewerContents.viewerOptions = settings;
            try {
                applyConfiguration();
            } catch (BookshelfMenuException e) {
                LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                showDialog(-3);
            }
        }

        // The base class still receives every result, including the settings one handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * ボトムメニュー表示時、バックキーを押した時の処理
     */
    @Override
    public void closeOptionsMenu() {
        super.closeOptionsMenu();
        if (mMainPager != null) {
            // Lets the pager hold back the options menu until its double-tap window has passed.
            mMainPager.pendOptionsMenuUntilDoubleTapTimeout();
        }
    }

    @Override
    public boolean isDoublePage() {
        // Before the pager exists, landscape is assumed to mean spreads, as in defaultMode.
        return mMainPager == null ? OrientationUtil.isLandscape(this) : mMainPager.ismSpread();
    }

    @Override
    public boolean direction() {
        // True means left-to-right; it is also true before any file is loaded.
        return mEpubFile == null ? true : !mEpubFile.isRTL();
    }

    @Override
    public void execTurnPage(PageMoveAction pageMoveAction) {
        if (mMainPager != null) {
            // Any action other than GO_PREV_PAGE moves forward.
            if (pageMoveAction == PageMoveAction.GO_PREV_PAGE) {
                mMainPager.pageScrollOrPrevPage();
            } else {
                mMainPager.pageScrollOrNextPage();
            }
        }
    }

    @Override
    public boolean isCover() {
        // The index is in display units; -1 means the book is not loaded yet and is treated like
        // the first page.
        int spreadCurrentPage = mViewerController.getCurrentPage(false);
        return spreadCurrentPage == 0 || spreadCurrentPage == -1;
    }

    @Override
    public Dialog onCreateDialog(final int id) {
        // Returns null while another alert is showing, so only one alert dialog is kept at a time
        // in mAlertDialog.
        if(mAlertDialog != null && mAlertDialog.isShowing()){
            return null;
        }
        return mAlertDialog = ViewerDialog.createAlertDialog(this, id);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        ViewerDialog.prepareAlertDialog(this, id, dialog);
        super.onPrepareDialog(id, dialog);
    }

    private void postShowDialog(final int id) {
        // Needed because the loader thread cannot show dialogs directly; once mHandler is null
        // after onDestroy, the request is silently dropped.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(id);
                }
            });
        }
    }
    @Override
    public void onDestroy() {
        try {
            LogUtil.v(LOG_TAG, "");
            if (mViewerContents != null) {
                // Skipped when mViewerContents was never set, for example if onCreate ended early.
                cleaningAutoBookmark();
            }
            if (mDecoder != null && mDecoder instanceof DrmDecoder) {
                LogUtil.d(LOG_TAG, "unload drm");
                ((DrmDecoder)mDecoder).unloadDRMFile();
                ((DrmDecoder)mDecoder).finalize();
            }

            // Set before views are torn down so any startShowInternal still queued on the Handler
            // aborts.
            mDestroyed = true;

            ViewGroup rootView = (ViewGroup) findViewById(R.id.main_pager_frame);
            if (rootView != null) {
                rootView.removeAllViews();
            }
            if (mMainPager != null) {
                mMainPager.destroy();
            }

            // References are dropped so a later loadFile would reopen the book; SecurityException
            // in this block is swallowed so super.onDestroy below still runs.
            mDecoder = null;
            mEpubFile = null;
            mHandler = null;
            mMainPager = null;
            mAdapter = null;
        } catch (SecurityException ex) {
            // NOP
        }
        try {
            super.onDestroy();
        } catch (SecurityException ex) {
            // NOP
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
    public void onResume() {
        LogUtil.v(LOG_TAG, "");
        try {
            // Set before super.onResume so the base class sees that auto bookmark sync should
            // start.
            mStartAutoBookMarkSync = true;
            super.onResume();
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
        mVisible = true;
        // Applies a rotation deferred while the screen was hidden, and clears the flag first so a
        // failure does not repeat it.
        if(mPendingShow) {
            mPendingShow = false;
            try {
                rotationChange();
            } catch(BookshelfMenuException e) {
                LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                showDialog(-3);
            } catch (RuntimeException e) {
                LogUtil.e(LOG_TAG, "unexpected error", e);
                showDialog(-512);
            }
        }
        // loadFile runs here rather than in onCreate, so loading starts only once the activity is
        // resumed.
        if (!mPreparedWindow) {
            mPreparedWindow = true;
            loadFile();
        }
    }

    @Override
    public void onPause() {
        LogUtil.v(LOG_TAG, "");

        // In multi-window mode the activity remains visible after onPause, so mVisible is cleared
        // in onStop instead.
        if (!ShelfUtil.isInMultiWindow(this)) {
            mVisible = false;
        }
        // The position is saved only when a book is loaded and displayed and the base class allows
        // auto bookmarks.
        if (mShown && mEpubFile != null && shouldUseAutoBookmark()) {
            setAutoBookmark(true);
        }
        // DRM data is unloaded on pause only when the viewer is ending; otherwise it stays loaded
        // for resume.
        if (getViewerEnd()) {
            if (mDecoder != null && mDecoder instanceof DrmDecoder) {
                ((DrmDecoder)mDecoder).unloadDRMFile();
            }
        }
        getShowDetailConfigData();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ShelfUtil.isInMultiWindow(this)) {
            mVisible = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.v(LOG_TAG, "");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPageSelected(PagerSurfaceView pagerView, int page, int oldPage) {
        LogUtil.v(LOG_TAG, "oldPage=%d, newPage=%d", oldPage, page);

        // Progress is updated only on a real page change, but the last-page check runs on every
        // selection.
        if(page != oldPage) {
            updateReadProgressMax();
        }
        showAfterReadingGuidanceToastIfLastPage(page);
    }

    private void showAfterReadingGuidanceToastIfLastPage(int page) {
        // page is in the pager's units, a spread index in spread modes, so callers must convert
        // single indexes before calling.
        if(mMainPager.isLastPage(page)) {
            showAfterReadingGuidanceToast(mMainPager.isVerticalScroll(), mEpubFile.isRTL());
        }
    }

    @Override
    public void onScrollStarted(PagerSurfaceView pagerView) {
        LogUtil.v(LOG_TAG, "");
    }

    @Override
    public ViewerSettings getShowDetailConfigData() {
        // This mutates the shared settings object, marking its format as an OMF EPUB comic; the
        // getter results are discarded and a NullPointerException still returns the same object.
        ViewerSettings sendDataConfig = mViewerContents.viewerOptions;
        try {
            sendDataConfig.bookFormat = ContentFormat.EPUB_OMF_COMIC;
            mViewerContents.getTitle();
            mViewerContents.getAuthorName();
            mViewerContents.getContentsID();
            app.prefs.ViewerSettings.resetViewerPrefs();
        } catch (NullPointerException e) {
            return sendDataConfig;
        }
        return sendDataConfig;
    }

    @Override
    public ReadingBookModel getCurrentPageReadingBookmarkInfo() {
        // Reports the last saved auto bookmark page, or 0 when none exists.
        AutoBookmark.Data data = AutoBookmark.query(getApplicationContext(), getAutoBookmarkTitleId(), mViewerContents.getVolNo());
        int currentPage = data != null ? data.getNowPage() : 0;
        ReadingBookModel readBookInfo = new ReadingBookModel();
        readBookInfo.setNowpage(currentPage);
        getShowDetailConfigData();
        return readBookInfo;
    }

    @Override
    public void moveToPage(ReadingBookModel readingBookModel) {
        mViewerController.setCurrentPage(readingBookModel.getNowpage(), true);
    }

    @Override
    public boolean isDisplayDialog() {
        return mIsDrawable;
    }
    @Override
    public boolean isViewerVisible() {
        return mVisible;
    }

    @Override
    public int width() {
        // Screen width is computed with the boolean stored in the viewer preferences.
        return DeviceUtil.getScreenSize(app.prefs.ViewerSettings.readBooleanSetting(this), this).width;
    }

    private void startShow() {
        // Called from the loader thread, so the actual build is posted to the main thread; if
        // mHandler is already null, nothing is shown.
        cleaningAutoBookmark();
        if( mHandler != null ){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        startShowInternal(true);
                    }
                    catch(BookshelfMenuException e) {
                        LogUtil.e(LOG_TAG, "Bookshelf Config Data error", e);
                        showDialog(-3);
                    }
                    catch (RuntimeException e) {
                        LogUtil.e(LOG_TAG, "unexpected error", e);
                        showDialog(-512);
                    }
                }
            });
        }
    }

    /**
     * updateAll is true for the first display and false for rotation rebuilds, which skip the
     * progress maximum update.
     */
    private void startShowInternal(boolean updateAll) throws BookshelfMenuException {
        LogUtil.i(LOG_TAG, "");
        if (mDestroyed) {
            LogUtil.i(LOG_TAG, "Activity was destroyed. abort...");
            return;
        }

        PagerSurfaceView.Mode initialMode;
        boolean singlePageIsTailPage;
        // A rebuild keeps the old pager's mode and tail-page flag so the layout survives the swap;
        // the old pager is destroyed before the new one is made.
        if (mMainPager == null) {
            initialMode = defaultMode();
            singlePageIsTailPage = false;
        } else {
            initialMode = mMainPager.getMode();
            singlePageIsTailPage = mMainPager.getSinglePageIsTailPage();
            mMainPager.destroy();
        }

        // The direction flag passed in is true for left-to-right books.
        mMainPager = new ReversiblePager(this, this, mAdapter, !mEpubFile.isRTL(), true);
        mMainPager.setup(initialMode);
        mMainPager.setOnPageChangeListener(this);
        mMainPager.setTailPageFlag(singlePageIsTailPage);
        mMainPager.setmTap(mMainPager.tapConfigCheck(mViewerContents.viewerOptions.touchOperation));
        mMainPager.setPaginateAnimationEnabled(true);

        // 初期表示ページ
        int initialPage = 0;

        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_pager_frame);
        // Any previous pager view is removed so the frame holds exactly one.
        mainLayout.removeAllViews();

        View pager = mMainPager.getView();
        ((ViewGroup) findViewById(R.id.main_pager_frame)).addView(pager);
        applyWindowInsetsToViewerRoot();
        mShown = true;

        // An explicit start bookmark takes priority and is invalidated after use, so it applies
        // only once.
        BookmarkModel bookmarkModel = getStartBookmarkInfo();
        if (bookmarkModel != null) {
            initialPage = bookmarkModel.getPageNo();
            invalidBookmarkMarkerInfo();
        } else {
            AutoBookmark.Data data = AutoBookmark.query(getApplicationContext(), getAutoBookmarkTitleId(), mViewerContents.getVolNo());
            int startPageSingleViewIndex = data != null ? data.getNowPage() : 0;

            // The auto bookmark is a single-page index; for example with 40 single pages a saved
            // 50 becomes 39, while a negative value falls back to 0.
            if (startPageSingleViewIndex >= 0 && startPageSingleViewIndex < mViewerController.getSinglePageCount()) {
                initialPage = startPageSingleViewIndex;
            } else {
                LogUtil.w(LOG_TAG, "invalid initial page index %d", startPageSingleViewIndex);
                if (startPageSingleViewIndex >= 0) {
                    initialPage = mViewerController.getSinglePageCount() - 1;
                }
            }
        }

        LogUtil.i(LOG_TAG, "page=%d", initialPage);
        // absolute is true here, so in spread mode the controller converts the single index to the
        // spread that contains it.
        mViewerController.setCurrentPage(initialPage, true);

        if (updateAll) {
            updateReadProgressMax();
        }

        // 初回に表示しているページが最終ページの場合は、読了後の案内を表示する
        int checkIndex = -1;
        // Spread modes need a spread index for the last-page check, for example single index 39 is
        // converted; single-page modes use the index as is.
        switch (initialMode) {
            case LANDSCAPE_ZOOM: {
                checkIndex = initialPage;
                break;
            }
            case LANDSCAPE_SPREAD: {
                checkIndex = mEpubFile.getSpreadIndexFromSingleIndex(initialPage);
                break;
            }
            case PORTRAIT_SPREAD: {
                checkIndex = mEpubFile.getSpreadIndexFromSingleIndex(initialPage);
                break;
            }
            case PORTRAIT_STANDARD: {
                checkIndex = initialPage;
                break;
            }
        }
        showAfterReadingGuidanceToastIfLastPage(checkIndex);

        // 初回表示時に、ナビゲーションを表示させる。
        if (!mIsDrawable) {
            startDisplayNavigation();
            mIsDrawable = true;
            checkDisplaySyncDialog();
        }
    }

    /**
     * オートブックマーク用のデータを挿入する
     * @param isSync trueの場合、読書位置の保存も行う
     */
    @Override
    public void setAutoBookmark(boolean isSync) {

        if (mEpubFile == null) {
            return;
        }

        try {
            // Two readings are taken: the position in display units and the absolute single-page
            // index, which is what the auto bookmark stores.
            int singlePageIndex = mViewerController.getCurrentPage(false);
            int currentPage = mViewerController.getCurrentPage(true);

            AutoBookmark.Data data = new AutoBookmark.Data(getAutoBookmarkTitleId(), mViewerContents.getVolNo(), currentPage);
            AutoBookmark.insert(getApplicationContext(), data);

            if (isSync && shouldUseAutoBookmark()) {
                // The sync receives the absolute page, the 1-based position in current display
                // units, and the page count in the same units.
                saveReadingPage(currentPage, singlePageIndex + 1, mViewerController.getPageCount());
            }

            LogUtil.i(LOG_TAG, "save auto bookmark. page(abs)=%d, rel=%d", currentPage, singlePageIndex );

        } catch (Exception e) {
            // Any failure while saving is only logged, so pause and rotation continue.
            LogUtil.dumpStackTrace(LOG_TAG,e);
        }
    }

    /**
     * タイトル、ページ数など展開したepubファイルから情報を取り出す。
     */
    @Override
    public AbstractEpubViewerActivity.EpubViewerController createEpubViewerController() {
        return new AbstractEpubViewerActivity.EpubViewerController() {
            @Override
            public int getCurrentPage(boolean absolute) {
                // -1 marks not yet loaded; goPrevPage and goNextPage both treat it as no movement.
                if (mMainPager == null || mEpubFile == null) {
                    return -1; // 読み込み完了前なので無視。
                }
                int spreadIndexAbs = mMainPager.getCurrentPageIndex();

                // In spread mode an absolute request maps the spread back to its first single
                // page, plus one when the tail page of the spread is current; for example a spread
                // starting at single 9 gives 10.
                if (absolute && isDoublePage()) {
                    int singleIndexAbs = mEpubFile.getSingleIndexFromSpreadIndex(spreadIndexAbs);

                    return mMainPager.currentPageSpreadPositionIsTailPage()
                            ? singleIndexAbs + 1
                            : singleIndexAbs;
                }
                else {
                    return spreadIndexAbs;
                }
            }

            @Override
            public Orientation getDirection() {
                // Right-to-left books are reported as VERTICAL, others as HORIZON, and NONE before
                // loading.
                return mEpubFile == null ? Orientation.NONE : mEpubFile.isRTL() ? Orientation.VERTICAL : Orientation.HORIZON;
            }

            @Override
            public int getPageCount() {
                // Counts spreads or single pages depending on the current layout, so it matches
                // getCurrentPage(false).
                return mEpubFile == null ? 0 : (isDoublePage()) ? mEpubFile.getSpreadPages().size() : mEpubFile.getSinglePages().size();
            }

            @Override
            public int getSinglePageCount() {
                return mEpubFile == null ? 0 : mEpubFile.getSinglePages().size();
            }

            @Override
            public int getSpreadIndexFromSingleIndex(int singleIndexAbs) {
                return mEpubFile == null ? 0 : mEpubFile.getSpreadIndexFromSingleIndex(singleIndexAbs);
            }

            @Override
            public List<EpubFile.NavPoint> getNavMap() {

                if( mEpubFile != null ) {
                    List<EpubFile.NavPoint> ret = mEpubFile.getNavMap();
                    // An empty navigation map is reported as null, the same as no map.
                    if( ret != null && !ret.isEmpty() ) return ret;
                    return null;
                }
                else return null;
            }

            @Override
            public int getPageAbstractIndex(Item item) {
                return mEpubFile == null ? 0 : mEpubFile.getSingleIndex(item);
            }

            @Override
            public void setCurrentPage(int pageIndex, boolean absolute) {
                // Requests before the book and pager exist are ignored.
                if (mMainPager == null || mEpubFile == null) return;

                if (absolute && isDoublePage()) {
                    // ここで来るときは、絶対値から、それを含む描画単位へ移動
                    pageIndex = mEpubFile.getSpreadIndexFromSingleIndex(pageIndex);
                }
                // The jump is made in display units.
                mMainPager.jumpToPage(pageIndex, false);
            }

            @Override
            public void goPrevPage() {
                int position = getCurrentPage(false);
                // Does nothing on the first unit or before loading.
                if (position > 0) {
                    setCurrentPage(position - 1, false);
                }
            }

            @Override
            public void goNextPage() {
                int position = getCurrentPage(false);
                int endPosition = getPageCount() - 1;
                // Moves only when loaded, the book has pages and the current unit is not the last
                // one.
                if (position != -1 && endPosition >= 0 && position < endPosition) {
                    setCurrentPage(position + 1, false);
                }
            }
        };
    }
}
