/*
 * Runs the book reader screen. onCreate wires the views and the shared menu controls, and the
 * first window focus starts loading the book on a worker thread. startShow then builds the page
 * adapter on the main thread, starts an HttpServer over the book's resources and shows the start
 * page. Text and rich books change pages through setPage, which uses either a flipper or a scroll
 * view according to the file's viewer style. Pager-backed comics change pages through
 * setViewState, which swaps a horizontal pager, a vertical pager or a cut view into mMainView.
 * mCurrentPage, mNextPage and mPreviousPage are shared by the paging, bookmark-animation and
 * progress code, so every page change must keep them in step.
 */
package jp.co.welvimex.android.epubviewer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import framework.app.reader.exception.ContentsManagerException;
import framework.app.reader.manager.BookDataManager;
import framework.app.reader.manager.ViewerActivityManager;
import framework.app.reader.menu.deploy.BookmarkControl;
import framework.app.reader.menu.deploy.ConfigurationControl;
import framework.app.reader.menu.deploy.ConfigurationElement;
import framework.app.reader.menu.deploy.IndexControl;
import framework.app.reader.menu.deploy.JumpControl;
import framework.app.reader.menu.deploy.PageControl;
import framework.app.reader.menu.deploy.SettingsControl;
import framework.app.reader.menu.deploy.StatusControl;
import framework.app.reader.menu.deploy.SyncControl;
import framework.app.reader.menu.deploy.ViewerStatus;
import framework.app.reader.model.BookmarkData;
import framework.app.reader.model.ReadingRecord;
import framework.app.reader.util.DeviceUtil;
import framework.app.reader.util.DisplayUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.dialog.BookProgressDialog;
import jp.telbevo.reader.dialog.DialogFactory;
import jp.telbevo.reader.preference.ReaderPreference;
import jp.telbevo.reader.viewer.ViewerContents;
import jp.telbevo.reader.viewer.config.ViewerState;
import jp.telbevo.reader2.R;
import jp.co.welvimex.android.epubviewer.app.DelegateEpubFile;
import jp.co.welvimex.android.epubviewer.app.ViewerSetting;
import jp.co.welvimex.android.epubviewer.drm.DrmDecoder;
import jp.co.welvimex.android.epubviewer.drm.DrmDecoderDummy;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.PageSpread;
import jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.HttpServer;
import jp.co.welvimex.android.epubviewer.libs.rich.app.IPageViewListener;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.EpubFileJavascriptInterfaceWrapper;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichContextDelegate;
import jp.co.welvimex.android.epubviewer.libs.rich.view.AudioPlayer;
import jp.co.welvimex.android.epubviewer.libs.rich.view.IPageView;
import jp.co.welvimex.android.epubviewer.libs.rich.view.PageViewWrapper;
import jp.co.welvimex.android.epubviewer.libs.epubengine.view.ViewFlipperExt;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerActivity;
import jp.co.welvimex.android.epubviewer.libs.shueisha.epub.PageIndex;
import jp.co.welvimex.android.epubviewer.libs.shueisha.view.OnScrollEventListener;
import jp.co.welvimex.android.epubviewer.libs.shueisha.view.PageScrollView;
import jp.co.welvimex.android.epubviewer.libs.shueisha.view.PageView;
import jp.co.welvimex.android.epubviewer.libs.shueisha.view.ViewerAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapterListener;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.PortraitSpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.SpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.VerticalComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Book;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.action.FrameAction;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.area.Area;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.FrameReference;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.view.CutView;
import jp.co.welvimex.android.epubviewer.libs.util.DisplayInfo;
import jp.co.welvimex.android.epubviewer.libs.util.IndexAdapter;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.util.OrientationUtil;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.CanScrollDecider;
import jp.co.welvimex.android.epubviewer.libs.viewpager.HorizontalViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.VerticalViewPager;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;
import jp.co.welrirel.android.xmdf.BookMark;

/**
 * The Activity of EpubViewer.
 */
public class ViewerActivity extends ViewerBaseActivity implements IViewerActivity,
    OnScrollEventListener, EpubFileJavascriptInterfaceWrapper.IRichViewer, IPageViewListener, View.OnClickListener, ComicPagingAdapterListener,
        AbsViewPager.OnPageChangeListener {

    //Pagination専用の定数
    private enum ViewState {
        /**
         * Five comic layouts. createComicStateView builds the view and adapter for each one:
         * portrait single pages, portrait spreads with zoom, landscape spreads, landscape single
         * pages paged vertically, and the portrait per-frame cut view.
         */
        PORTRAIT_STANDARD, PORTRAIT_ZOOM, LANDSCAPE_STANDARD, LANDSCAPE_ZOOM, PORTRAIT_CUT,
    }

    /**
     * Intent key which mean viewer mode. This will pass to 'intent' for invoke
     * the Viewer Activity.
     */
    public static final String INTENT_KEY_VIEWER_MODE = "epubViewerMode";
    /**
     * Intent value for use Rich Engine.
     */
    public static final int VIEWER_MODE_RICH = 2;

    private static final boolean USE_BOOKMARK = true;
    private static final boolean USE_INDEX = true;

    /**
     * Intent key which mean viewer contents. This will pass to 'intent' for
     * invoke the Viewer Activity.
     */
    private static final String INTENT_KEY_VIEWER_CONTENTS = "viewerContents";

    private static final String LOG_TAG = "EpubBookViewer";

    /**
     * Bundle key under which mIsDisplayBookmarkAnimation survives recreation, so the start-up
     * bookmark animation does not play again after a rotation.
     */
    private static final String SAVE_BOOT_VIEWER = "IsDisplayBookmarkAnimation";

    private ViewerSetting mSetting;
    private ViewerContents mViewerContents;
    private PageScrollView mScrollView;
    private ViewFlipperExt mFlipper;
    private Handler mHandler;
    /**
     * Index of the page on screen. For text and rich books it is a position in mViewerAdapter; for
     * comics the menu controls refresh it from the pager or the cut view when they read it.
     */
    private int mCurrentPage;
    private ImageView mGoLeftButton;
    private ImageView mGoRightButton;
    /**
     * Set in onDestroy so that a startShow posted by the loader thread stops once the activity is
     * gone.
     */
    private boolean mDestroyed;
    /**
     * Null until startShow runs. While it is null, setPage only records the requested page in
     * mStartPage.
     */
    private Adapter mViewerAdapter;
    /**
     * Becomes true once startShow has built the adapter. While it is false, button clicks are
     * ignored and dismissing the progress dialog finishes the activity.
     */
    private boolean mShown;
    /**
     * Assigned on the loader thread in loadFileByInternalHttpServer and read on the main thread
     * after the posted startShow.
     */
    private DelegateEpubFile mEpubFile;
    private boolean mDialogBoxShown;
    private AudioPlayer mAudioPlayer;
    /**
     * Page on which the current audio player was accepted. The deferred start in playAudio
     * compares it with mCurrentPage and drops playback if the page has changed.
     */
    private int mCurrentAudioPage;
    private ViewGroup mBottomView;
    /**
     * Page to open first. startShow uses it, with page 0 as the default, and setPage fills it when
     * asked to move before the adapter exists.
     */
    private PageIndex mStartPage;
    /**
     * Guards the one-time navigation display and sync-dialog check in startShow; isDisplayDialog
     * reports it.
     */
    private boolean mIsDrawable = false;
    private Dialog indexDialog = null;
    private IndexAdapter mIndexAdapter = null;
    /**
     * True until the first start-up bookmark check has run. isDisplayBookmarkAnimationViewerStart
     * clears it, and it is restored from saved state on recreation.
     */
    private boolean mIsDisplayBookmarkAnimation = true;
    /**
     * Page whose bookmarks are checked and animated. Values 0 and -1 count as the cover in
     * isCover.
     */
    private int mNextPage;
    /**
     * Page last animated. onPageSelected animates only when mNextPage differs from it.
     */
    private int mPreviousPage;
    /**
     * Set when the activity is recreated from saved state. It keeps onPageSelected from animating
     * bookmarks until startShow clears it.
     */
    private boolean isRotation = false;
    /**
     * Source the book was opened from. onDestroy and onPause unload it as a DrmDecoder.
     */
    EpubSource mDecoder = null;

    private Book mBook;
    /**
     * Current comic layout. It stays null until setViewState first runs.
     */
    private ViewState mViewState;
    private VerticalViewPager mVertPager;
    private HorizontalViewPager mHorzPager;
    private ComicPagingAdapter mPortraitStdAdapter;
    private ComicPagingAdapter mPortraitZoomAdapter;
    private ComicPagingAdapter mLandscapeStdAdapter;
    private ComicPagingAdapter mLandscapeZoomAdapter;
    /**
     * Adapter built by the latest createComicStateView call. setViewState hands it to the chosen
     * pager, and onPageSelected asks it whether a position is still loading.
     */
    private ComicPagingAdapter adapter;
    /**
     * Pager currently attached to mMainView. Switching to the cut view leaves it pointing at the
     * previous pager.
     */
    private AbsViewPager mCurrentPager;
    private CutView mCutView;

    private ViewGroup mMainView;
    private DelegateEpubFile.FileType mFileType;
    /**
     * Loading spinner. The comic adapters receive it, startShow hides it for non-COMIC files, and
     * onPageFinished hides it after the first page.
     */
    private View mProgress;

    /**
     * Makes onPageFinished hide the spinner only for the first finished page.
     */
    private boolean mFirstShown = false;
    /**
     * Makes onWindowFocusChanged start loading only once.
     */
    private boolean mPreparedWindow;

    private BookProgressDialog mProgressDialog;

    /**
     * Server created in startShow over the book's resource provider and stopped in onDestroy.
     */
    private HttpServer mServer;

    @Override
    public void showProgress() {
    }

    /**
     * apply configuration
     */
    private void applyConfiguration()
    {
        // Reads the state stored in mViewerContents, not mSetting, so callers must store the new
        // state there first, as applyConfigurationResult does.
        LogUtil.v(LOG_TAG, "setting is updated");
        
        final ViewerState config = mViewerContents.getViewerState();

        // Rotation is locked and portrait forced every time settings are applied, including the
        // first call from onCreate.
        OrientationUtil.setLockRotation(true, this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        
        if (mScrollView != null) {
            mScrollView.applySetting(new ViewerSetting(config));
        }

        // Only flipper-style books push mSetting into the visible page. getCurrentPage reads the
        // flipper's first child, so this needs the adapter to exist.
        if (mEpubFile != null && mEpubFile.getStyle() == DelegateEpubFile.ViewerStyle.FLIPPER) {
            if (mViewerAdapter != null && mSetting != null) {
                getCurrentPage().applySetting(mSetting);
            }
        }

        // KOMA turns frame mode on only in portrait and only if it is off; PAGE turns it off. In
        // landscape a KOMA setting leaves the page as it is.
        if (mScrollView != null && mViewerAdapter != null) {
            final ViewerState.ViewMode viewMode = config.getViewMode();
            LogUtil.i(LOG_TAG, "VIEW MODE = " + viewMode);

            final PageView pageView = mScrollView.getSelectedPageView();
            if (pageView != null) {
                if (viewMode == ViewerState.ViewMode.KOMA && !pageView.isFrameMode()
                        && !OrientationUtil.isLandscape(this)) {
                    pageView.setFrameMode(true);
                }
                if (viewMode == ViewerState.ViewMode.PAGE && pageView.isFrameMode()) {
                    pageView.setFrameMode(false);
                }
            }
        }
    }
    
    
    
    /**
     * Stores the settings returned by the configuration screen in both mSetting and
     * mViewerContents, then reapplies them. result must not be null, because getFontSize is read
     * for the log first.
     */
    private void applyConfigurationResult(ViewerState result) {
        LogUtil.mark();

        LogUtil.v("Hoge", String.format("fontsize:%s", result.getFontSize().toString()));

        mSetting.setConfig(result);
        mViewerContents.setViewerState(result);

        applyConfiguration();

    }

    /**
     * Create the pageInfo.
     * 
     * @return int[] pageInfo
     */
    private int[] createBookmarkPageInfo(boolean delegate, boolean verso) {
    	
    	// Converts the two flags into the form the animation methods take: both set gives {1, 0},
    	// only verso gives {0}, only delegate gives {1}, and neither gives null, which
    	// displayBookmark treats as nothing to animate.
    	int[] info = null;
    	if (delegate && verso) {
    		info = new int[] { 1, 0 };
    	} else if (!delegate && verso) {
    		info = new int[] { 0 };
    	} else if (delegate && !verso) {
    		info = new int[] { 1 };
    	}
    	return info;
    }
    
    /**
     * Pagination用コミックStateView生成
     */
    private void createComicStateView(Comic comic, ViewState viewState) {
        // Lets a zoomed page take a drag before the pager does. The pager asks whether the
        // ZoomView child can still scroll by dx or dy; any child that is not a ZoomView never
        // reports that it can scroll.
        final CanScrollDecider csd = new CanScrollDecider() {
            @Override
            public boolean canScrollHorizontally(View v, float dx) {
                if (v instanceof ZoomView) {
                    final ZoomView zv = (ZoomView) v;
                    final boolean res = zv.canScrollHorizontally((int) dx);
                    LogUtil.v(LOG_TAG, "canScroll dx=" + dx + ", res=" + res);
                    return res;
                }
                return false;
            }
            @Override
            public boolean canScrollVertically(View v, float dy) {
                if (v instanceof ZoomView) {
                    final ZoomView zv = (ZoomView) v;
                    final boolean res = zv.canScrollVertically((int) dy);
                    LogUtil.v(LOG_TAG, "canScroll dy=" + dy + ", res=" + res);
                    return res;
                }
                return false;
            }
        };
        // The cut view needs no pager. Landscape zoom pages vertically and every other state uses
        // a horizontal pager. Each call builds a new view, replacing the one held in the field.
        if (viewState == ViewState.PORTRAIT_CUT) {
            mCutView = new CutView(getApplicationContext());
            mCutView.setListener(this);
        } else {
            if (viewState == ViewState.LANDSCAPE_ZOOM) {
                mVertPager = new VerticalViewPager(getApplicationContext());
                mVertPager.setFillChildToMargin(true);
                mVertPager.setPageMargin(40);
                mVertPager.setOnPageChangeListener(this);
                mVertPager.setCanScrollDecider(csd);
            } else {
                mHorzPager = new HorizontalViewPager(getApplicationContext());
                mHorzPager.setFillChildToMargin(true);
                mHorzPager.setPageMargin(40);
                mHorzPager.setOnPageChangeListener(this);
                mHorzPager.setCanScrollDecider(csd);

                // The horizontal pager follows the comic's reading direction, so a right-to-left
                // comic advances toward the left.
                mHorzPager.setRTL(comic.isRTL());
            }
        }
        // Each case keeps its adapter both in its own field and in adapter, then returns. The
        // final throw runs only for a state this switch does not list.
        switch (viewState) {
        case PORTRAIT_ZOOM:
            mPortraitZoomAdapter = new PortraitSpreadComicPagingAdapter(
                    mProgress, comic, getApplicationContext());
            mPortraitZoomAdapter.setListener(this);
            mPortraitZoomAdapter.setZoomViewPadding(20);
            adapter = mPortraitZoomAdapter;
            return;
        case PORTRAIT_STANDARD:
            mPortraitStdAdapter = new ComicPagingAdapter(mProgress, comic, getApplicationContext());
            mPortraitStdAdapter.setListener(this);
            mPortraitStdAdapter.setZoomViewPadding(20);
            adapter = mPortraitStdAdapter;
            return;
        case LANDSCAPE_STANDARD:
            mLandscapeStdAdapter = new SpreadComicPagingAdapter(
                    mProgress, comic, getApplicationContext());
            mLandscapeStdAdapter.setListener(this);
            mLandscapeStdAdapter.setZoomViewPadding(20);
            adapter = mLandscapeStdAdapter;
            return;
        case LANDSCAPE_ZOOM:
            mLandscapeZoomAdapter = new VerticalComicPagingAdapter(
                    mProgress, comic, getApplicationContext());
            mLandscapeZoomAdapter.setListener(this);
            mLandscapeZoomAdapter.setZoomViewPadding(20);
            adapter = mLandscapeZoomAdapter;
            return;
        case PORTRAIT_CUT:
            // The cut view is given the book through mBook rather than through the comic
            // parameter, so mBook must already be set.
            mCutView.setEpub(mBook.getEpub());
            return;
        }
        throw new IllegalArgumentException("Unknown ViewState " + viewState);
    }
    
    
    /**
     * Registers the shared menu's controls. Each anonymous control reads and moves this activity's
     * state, sending pager-backed comics down the pager path and other files to setPage.
     */
    private void deployCommonMenu() {
        
        super.deploy(new PageControl(){
            
            @Override
            public void jumpPage(double pageNo) {
                // For comics the number is used directly as a pager or cut-view index. Other files
                // go through setPage, which also stops audio on a real page change.
                if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                    ViewerActivity.this.setCurrentPage((int)pageNo);
                } else {
                    ViewerActivity.this.setPage((int) pageNo);
                }
            }

            @Override
            public int getContentsMax() {
                
                // Returns the last valid index, which is the count minus one. For example, a comic
                // pager with 20 items gives 19. With no file, or a text book whose adapter is not
                // built yet, it returns 0.
                if (mEpubFile != null) {
                    if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                        int max = 0;
                        // The cut view counts single pages, while pagers count their adapter's
                        // items, which are spreads in the spread layouts.
                        if (mViewState == ViewState.PORTRAIT_CUT) {
                            max = mBook.getEpub().getSinglePages().size();
                        } else {
                            max = mCurrentPager.getAdapter().getCount();
                        }
                        max -= 1;
                        return max;
                    } else {
                        return (mViewerAdapter == null) ? 0 : mViewerAdapter.getCount() - 1;
                    }
                } else {
                    return 0;
                }
                
            }

            @Override
            public int getCurrentPage() {
                // Refreshes mCurrentPage from the comic view before returning it, so other code
                // reading the field sees the same value afterwards.
                if (mEpubFile != null && mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                    if (mViewState == ViewState.PORTRAIT_CUT) {
                        mCurrentPage = mCutView.getPage().getPageNum();
                    } else {
                        mCurrentPage = mCurrentPager.getCurrentPage();
                    }                    
                }
                
                return mCurrentPage;
            }

            @Override
            public ViewerState.Direction getDirection() {
                if (mEpubFile != null) {
                    // A right-to-left book is reported as VERTICAL and any other book as HORIZON;
                    // with no file the direction is NONE.
                    return mEpubFile.isRTL() ? ViewerState.Direction.VERTICAL : ViewerState.Direction.HORIZON;
                } else {
                    return ViewerState.Direction.NONE;
                }
            }

            @Override
            public PageControl.PerType getPerType() {
                return PageControl.PerType.PAGE;                
            }

            @Override
            public int getDispPageCount() {
                // The menu always treats the view as showing one page at a time.
                return 1;
            }

            // Comics step the pager, while other files use goNextPage, which first advances any
            // popup inside the page.
            public void nextPage() {
                if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                    loadNextPage();
                } else {
                    goNextPage();
                }
            }

            public void prevPage() {
                if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                    loadPreviousPage();
                } else {
                    goPrevPage();
                }
            }

            @Override
            public boolean isEnable() {
                return true;
            }
        });
        
        super.deploy(new BookmarkControl(){

            @Override
            public BookmarkData getCurrentPos() {
                // A position exists only once a comic is open or a text adapter is built;
                // otherwise null is returned.
                if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC || mViewerAdapter != null) {

                    
                        float current = 0;
                        int max = 0;
                        if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                        		// Comic positions need mCurrentPager to be set, including in the
                        		// cut view, where it still points at the previous pager.
                        		mCurrentPage = mCurrentPager.getCurrentPage();
                        	
                            if (mBook != null) {
                                max = mBook.getEpub().getSinglePages().size();
                            }
                            
                            Page c = null;
                            
                            if ( (mBook != null) && (mEpubFile != null) && (mViewState != null) ) {
                                if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                                    // Converts the pager index back to an absolute single-page
                                    // index. Spread states pick one item of the spread: in
                                    // portrait zoom, snap END selects the left-priority item and
                                    // any other snap the right-priority one, while landscape
                                    // spreads always take the right-priority item.
                                    switch (mViewState) {
                                    case PORTRAIT_STANDARD:
                                        c = mBook.getEpub().getSinglePages().get(mCurrentPager.getCurrentPage());
                                        mCurrentPage = mBook.getEpub().getSingleIndex(c);
                                        break;
                                    case PORTRAIT_ZOOM:
                                        c = mBook.getEpub().getSpreadPages().get(mCurrentPager.getCurrentPage());
                                        if (mHorzPager.getPositionInPage() == AbsViewPager.SnapPosition.END) {
                                            mCurrentPage = mBook.getEpub().getSingleIndex(c.getItemPriorityToLeft());
                                        } else {
                                            mCurrentPage = mBook.getEpub().getSingleIndex(c.getItemPriorityToRight());
                                        }
                                        break;
                                    case PORTRAIT_CUT:
                                        mCurrentPage = mCutView.getPage().getPageNum();
                                        break;
                                    case LANDSCAPE_STANDARD:
                                        c = mBook.getEpub().getSpreadPages().get(mCurrentPager.getCurrentPage());
                                        mCurrentPage = mBook.getEpub().getSingleIndex(c.getItemPriorityToRight());
                                        break;
                                    case LANDSCAPE_ZOOM:
                                        c = mBook.getEpub().getSinglePages().get(mCurrentPager.getCurrentPage());
                                        mCurrentPage = mBook.getEpub().getSingleIndex(c);
                                        break;
                                    default:
                                    }
                                }
                            }
                            
                        } else {
                            max = mViewerAdapter.getCount();
                        }

                        Date nowDate = new Date();
                        // Bookmark dates are stored as formatted text in the default locale and
                        // time zone, such as year/month/day hour:minute.
                        SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        
                        current = mCurrentPage;

                    BookmarkData ret = new BookmarkData();
                    ret.setDate(dfm.format(nowDate));
                    ret.setContentId(mViewerContents.getContentId());

                        // The stored page number is the absolute index computed above. The ratio
                        // below uses the pager position instead, which counts spreads in the
                        // spread layouts.
                        ret.setPageNo((int)current);
                        if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                            if (mViewState == ViewState.PORTRAIT_CUT) {
                                current = mCutView.getPage().getPageNum() + 1;
                                max = mBook.getEpub().getSinglePages().size();
                            } else {
                                current = mCurrentPager.getCurrentPage() + 1;
                                max = mCurrentPager.getAdapter().getCount();
                            }
                        } else {
                            if (mViewerAdapter != null) {
                                current = mCurrentPage + 1;
                                max = mViewerAdapter.getCount();
                            }
                        }
                        // The ratio is the one-based position as a percentage of the count. For
                        // example, pager position 4 of 10 gives (4 + 1) / 10 * 100 = 50.
                        ret.setRatio((double) current / max * 100.0);

                        LogUtil.v("ViewerActivity", String.format("getCurrentPos PageNo:%d, Ratio:%f", ret.getPageNo(), ret.getRatio()));
                        
                        return ret;
                } else {
                    return null;
                }
            }

            @Override
            public void jumpToBookmark(BookmarkData bmd) {
                LogUtil.mark();
                
                // Comic bookmarks hold absolute single-page indices, which
                // setCurrentPageWithAbsolutePageCount converts to the current layout's pager
                // index.
                if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                    int tmp = (int)bmd.getPageNo();
                    setCurrentPageWithAbsolutePageCount(tmp);
                    
                } else {
                    ViewerActivity.this.setPage((int) bmd.getPageNo());
                }
                                
                
            }

            @Override
            public BookMark getCurrentBookmark() {
                return null;
            }

            @Override
            public boolean isEnable() {
                return true;
            }

            
        });
        
        super.deploy(new SettingsControl(){
            @Override
            public boolean isEnable() {
                return true;
            }
        });
        
        super.deploy(new JumpControl(){

            @Override
            public boolean isEnable() {
                return true;
            }

            public void pageJump(int index) {
            }

            @Override
            public void bookMarkJump(BookMark info) {
            }

            @Override
            public void bookMarkModelJump(BookmarkData bmd) {
                // Same routing as jumpToBookmark, so a model bookmark lands on the same page
                // whichever menu path triggers it.
                if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                    int tmp = (int)bmd.getPageNo();
                    setCurrentPageWithAbsolutePageCount(tmp);
                } else {
                    ViewerActivity.this.setPage((int) bmd.getPageNo());
                }
            }
            
        });
        
        super.deploy(new SyncControl(){

            @Override
            public boolean isEnable() {
                return true; 
            }
            
        });
        
        super.deploy(new IndexControl() {
            
            @Override
            public boolean isEnable() {
                return true;
            }

            @Override
            public boolean showIndexes() {
                // A non-empty navMap opens this activity's TOC dialog. Otherwise the base class's
                // index dialog is shown with -1.
                if (ViewerActivity.this.hasToc()) {
                    ViewerActivity.this.showToc();
                } else {
                	mIndexDialog.show(-1);
                }
                return true;
            }
            
        });
        
        super.deploy(new StatusControl(){

            @Override
            public ViewerStatus getViewerStatus() {
                // Carries only the current contents description to the menu.
                ViewerStatus status = new ViewerStatus();
                
                status.setViewerContents(mViewerContents);
                
                return status;
            }

            @Override
            public boolean isEnable() {
                return true;
            }
            
        });
        
        super.deploy(new ConfigurationControl(){
            
            @Override
            public boolean isEnable() {
                return true;
            }

            public void setViewerConfiguration(ConfigType type, ConfigurationElement newConfig) {
                // No op
                
            }

            public ConfigurationElement getViewerCurrentConfiguration(ConfigType type) {
                // No op
                return null;
            }

            public ArrayList<ConfigurationElement> getViewerConfigurationElements(ConfigType type) {
                // No op
                return null;
            }

            public boolean isEnable(ConfigType type) {
                // No op
                return false;
            }

            public void enableRuby() {
                // No op

            }

            public void disableRuby() {
                // No op

            }

            public boolean isRubyed() {
                // No op
                return false;
            }
        });

    }

    /**
     * Releases the audio player and clears the bottom bar that holds its controls. setPage calls
     * it on any real page change, and setPageByFlipper calls it before each swap.
     */
    private void destroyAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.destroy();
            mAudioPlayer = null;
        }
        if (mBottomView != null) {
            mBottomView.removeAllViews();
        }
    }

    /**
     * check to see if page you have bookmark.
     *
    * @return pageInfo == null : ブックマークなし / == 0 : 一面表示時にブックマークあり / == 1 : 裏面あり（２面表示時）
     */
    private int[] getBookmarkExistPage(boolean mIsSingle, boolean mIsDelegate) {

    	// The output flags are one-element arrays so that the four-argument overload can set them.
    	// mIsSingle and mIsDelegate are passed on unchanged as that overload's delegate and verso.
    	boolean[] ret_delegate = new boolean[] { false };
    	boolean[] ret_verso = new boolean[] { false };

    	getBookmarkExistPage(mIsSingle, mIsDelegate, ret_delegate, ret_verso);
    	
    	return createBookmarkPageInfo(ret_delegate[0], ret_verso[0]);
    }

    private void goHome() {
        finish();
    }
                     
    private void goNextPage() {

        if (mEpubFile == null) {
            return;
        }

        // getCurrentPage reads the flipper's first child, so this checks popup state only on
        // flipper-style books; a scroller book gets null and moves by page.
        PageViewWrapper page = getCurrentPage();

        // Inside a popup, next steps through the popup before the page itself advances.
        if (page != null && page.isPopupMode()) {

            page.goNextPopup();

        } else if (mCurrentPage < mViewerAdapter.getCount() - 1) {

            // Moves by one adapter index through setPage, which picks the flipper or scroller
            // path.
            setPage(mCurrentPage + 1);

        } else {

            showLastPageSelectDialog();
        }
    }

    private void goPrevPage() {

        if (mEpubFile == null) {
            return;
        }

        // Mirrors goNextPage, but at page 0 nothing happens.
        PageViewWrapper page = getCurrentPage();
        
        if (page != null && page.isPopupMode()) {

            page.goPrevPopup();

        } else if (mCurrentPage > 0) {

            setPage(mCurrentPage - 1);

        }
    }

    /**
     * True only for a loaded file whose navMap has at least one entry. showIndexes uses it to
     * choose between the TOC dialog and the base index dialog.
     */
    private boolean hasToc() {
        if (mEpubFile == null) {
            return false;
        }
        if (mEpubFile.getNavMap() == null) {
            return false;
        }
        if (mEpubFile.getNavMap().size() == 0) {
            return false;
        }
        return true;
    }

    private int[] isDisplayBookmarkAnimation(boolean delegate, boolean verso) {
        // Manual checks skip the start-up rules and look only at stored bookmarks for mNextPage.
        return getBookmarkExistPage(delegate, verso);
    }

    /**
     * Bookmark State
     */
    private int[] isDisplayBookmarkAnimationViewerStart(boolean delegate, boolean verso) {
        
        boolean[] ret_delegate = new boolean[] { false };
        boolean[] ret_verso = new boolean[] { false };


        // On the first call the flag is cleared, so later calls take the plain lookup at the end.
        // On the cover (mNextPage of -1 or 0) the start-up call only looks up stored bookmarks.
        if (mIsDisplayBookmarkAnimation) {
            mIsDisplayBookmarkAnimation = false;

            if( (mNextPage == -1) || (mNextPage == 0) ) {
            	return getBookmarkExistPage(delegate, verso);
            } 

            // Off the cover at start-up, one flag is always set from the layout, so an animation
            // is shown. For example, a single-page left-to-right book (verso true) sets
            // ret_delegate, giving {1}. Only the spread branch also adds stored bookmarks.
            if (delegate) {
	            if (verso) {
	               ret_verso[0] = true;
	            } else {
	               ret_delegate[0] = true;
	            }
	            getBookmarkExistPage(delegate, verso, ret_delegate, ret_verso);
            } else {
		      if (verso) {
		         ret_delegate[0] = true;
		      } else {
		         ret_verso[0] = true;
		      }          }
        } else {
              // After start-up, only stored bookmarks decide the flags.
              getBookmarkExistPage(delegate, verso, ret_delegate, ret_verso);
        }
    	
    	return createBookmarkPageInfo(ret_delegate[0], ret_verso[0]);
    }

    /**
     * Is RightToLeft.
     * @return true : RightToLeft / false : LeftToRight
     */
    private boolean isRightToLeft() {
        // With no file loaded, pages read left to right.
        if (mEpubFile == null) {
            return false;
        }
        
        return mEpubFile.isRTL();
    }

    private void loadFileByInternalHttpServer() {
        LogUtil.mark();
        // Cleared so that dismissing the progress dialog while loading finishes the activity.
        mShown = false;

        // An already opened file is shown directly on the calling thread; otherwise the file is
        // opened on a worker thread.
        if (mEpubFile != null) {

            try {
                startShow();
            } catch (IOException ex) {
                // Any failure to show is logged, the progress dialog is dismissed and the activity
                // finishes.
                LogUtil.dumpStackTrace(LOG_TAG, ex);
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                finish();
            }
        } else {
            Thread thread = null;

            try {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        
                        String fname = mViewerContents.getFilePath();

                        LogUtil.v(LOG_TAG, "read file = " + fname);
                        
                        try {
                            
                            // Opens the book from the path in mViewerContents with its key, user
                            // id and license.
                            final EpubSource decoder = new DrmDecoder(ViewerActivity.this, fname,
                                    mViewerContents.getDrmKey(), mViewerContents.getDrmUserId(),
                                    mViewerContents.getDrmLicense());

                            // A file given by the intent is read without DRM
                            android.content.Intent intent = getIntent();
                            EpubSource d = decoder;
                            if(intent.getData() != null)
                            {
                                // The encoded path of the data URI is taken as the file location.
                                File docFile = new File(intent.getData().getEncodedPath());
                                d = new DrmDecoderDummy(docFile);
                            }
                            mEpubFile = DelegateEpubFile.create(
                                    ViewerActivity.this, d, false);
                            
                            // Kept so that onPause and onDestroy can unload it.
                            mDecoder = d;
                            // startShow touches views, so it is posted to mHandler, which was
                            // created on the main thread in onCreate.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        startShow();
                                    } catch (Exception ex) {
                                        LogUtil.dumpStackTrace(LOG_TAG, ex);
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        finish();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            LogUtil.dumpStackTrace(LOG_TAG, ex);
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            finish();
                        }

                    }
                });
                thread.start();
            } catch (Exception ex) {
                LogUtil.dumpStackTrace(LOG_TAG, ex);
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                finish();
            }
        }
    }

    private void loadNextPage() {
        // Does nothing until a comic pager has been attached by setViewState.
        if (mCurrentPager != null) {
            mCurrentPager.goNextPage();
        }
    }

    private void loadPreviousPage() {
        if (mCurrentPager != null) {
            mCurrentPager.goPrevPage();
        }
    }

    private void restoreIsDisplayBookmarkAnimation(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the flag only from a real saved state; on a fresh launch it stays true.
            mIsDisplayBookmarkAnimation = savedInstanceState.getBoolean(SAVE_BOOT_VIEWER);
        }
    }

    private void saveIsDisplayBookmarkAnimation(Bundle outState) {
        outState.putBoolean(SAVE_BOOT_VIEWER, mIsDisplayBookmarkAnimation);
    }
    
    private void setCurrentPage(int page, AbsViewPager.SnapPosition snap) {
        LogUtil.v(LOG_TAG, "setCurrentPage " + page);
        if (mCurrentPager != null) {
            // The snap position is set before the page so that a wide spread lands at the
            // requested edge.
            mCurrentPager.setLastSnapPosition(snap);                
            mCurrentPager.setCurrentPage(page,false);
        }       
        
        
    }

    /**
     * Converts an absolute single-page index into the current layout's pager index, moves there
     * and returns the index used. The cut view, and any state not listed, pass the page through
     * unchanged.
     */
    private int setCurrentPageWithAbsolutePageCount(int page) {
        
        
        int pageNo = page;
        
        // mViewState must be set first, because switching on a null enum throws
        // NullPointerException.
        switch (mViewState) {
        case PORTRAIT_STANDARD:
            pageNo = AbsoluteFromSinglePage(page);
            break;
        case PORTRAIT_ZOOM:
            pageNo = AbsoluteFromPortraitSpreadPageZoom(page);
            break;
        case PORTRAIT_CUT:
            setCurrentPage(page);
            break;
        case LANDSCAPE_STANDARD:
            pageNo = AbsoluteFromLandscapeSpreadStandard(page);
            break;
        case LANDSCAPE_ZOOM:
            pageNo = AbsoluteFromLandscapeZoom(page);
            break;
        default:
            setCurrentPage(page);
        }
        
        return pageNo;
        
    }

    private int AbsoluteFromLandscapeZoom(int page) {
        // Looks up the single page and takes its single index, which the vertical strip uses as
        // its pager index.
        Page p = mBook.getEpub().getSinglePages().get(page);
        int index = mBook.getEpub().getSingleIndex(p);
        setCurrentPage(index);
        return index;
    }

    private int AbsoluteFromLandscapeSpreadStandard(int page) {
        // Landscape spreads page by spread, so the single page is mapped to the spread that
        // contains it.
        Page p = mBook.getEpub().getSinglePages().get(page);
        int index = mBook.getEpub().getSpreadIndex(p);
        setCurrentPage(index);
        return index;
    }

    private int AbsoluteFromPortraitSpreadPageZoom(int page) {
        Page p = mBook.getEpub().getSinglePages().get(page);
        int index = mBook.getEpub().getSpreadIndex(p);
        // A left-hand page lands at snap END and any other at START, matching getCurrentPos, which
        // reads END as the left item of a spread.
        setCurrentPage(index, p.getSingleItem().getPageSpread() == PageSpread.LEFT ?
                AbsViewPager.SnapPosition.END : AbsViewPager.SnapPosition.START);
        return index;
    }

    private int AbsoluteFromSinglePage(int page) {
        // The portrait standard pager pages by single page, so the index comes back from the same
        // single-page list.
        Page p = mBook.getEpub().getSinglePages().get(page);
        int index = mBook.getEpub().getSingleIndex(p);
        setCurrentPage(index);
        return index;
    }


    /**
     * Replaces whatever mMainView holds. onAttached runs after addView so it sees the view in
     * place; every caller here passes null.
     */
    private void setMainView(ViewGroup v,  Runnable onAttached) {
        mMainView.removeAllViews();
        mMainView.addView(v);
        if (onAttached != null) {
            onAttached.run();
        }
        mMainView.invalidate();
    }

    private void setPageByFlipper(int page) {
        LogUtil.v(LOG_TAG, "set page " + page);
        View child = null;
        // Builds the page view with no convertView or parent. If the adapter throws, the error is
        // logged and the flipper is left unchanged.
        try{
            child= mViewerAdapter.getView(page, null, null);
            }catch(RuntimeException e){
                
                LogUtil.dumpStackTrace(LOG_TAG, e);
                return;
            }
        if (child == null) {
            return;
        }
        IPageView pv = null;

        if (child instanceof IPageView) {
            pv = (IPageView) child;

            // Page-view events such as popups and audio are routed back to this activity.
            pv.setEventListener(this);
        }
        // Turning to the same page, as on the first show from startShow, uses no animation. A move
        // forward in reading order (a higher index left to right, a lower index right to left)
        // pushes left; for example, going from 3 to 4 in a left-to-right book uses the push-left
        // animations.
        if(mCurrentPage == page){
            mFlipper.setInAnimation(null);
            mFlipper.setOutAnimation(null);
        }else if ( ( mEpubFile.isRTL() && page < mCurrentPage ) || (!mEpubFile.isRTL() && page > mCurrentPage ) ) {
            mFlipper.setInAnimation(this, R.anim.bps_push_left_in);
            mFlipper.setOutAnimation(this, R.anim.bps_push_left_out);
        } else {
            mFlipper.setInAnimation(this, R.anim.bps_push_right_in);
            mFlipper.setOutAnimation(this, R.anim.bps_push_right_out);
        }
        
        destroyAudio();

        // The outgoing page is stopped before the new one is added so that its media does not keep
        // playing during the transition.
        PageViewWrapper currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.stop();
        }
        // Adding, showing next and removing child 0 leaves exactly one child. The removed old page
        // is cast to IPageView and destroyed, so every view added here must implement IPageView.
        mFlipper.addView(child);
        mFlipper.showNext();
        if (mFlipper.getChildCount() > 1) {
            View delegate = mFlipper.getChildAt(0);
            pv = (IPageView) delegate;
            mFlipper.removeViewAt(0);
            pv.destroy();
        }
        mCurrentPage = page;
    }

    private void setPageByScroller(int page, boolean slide) {
        // Converts the page to a list position, so mViewerAdapter must be the scroll-view
        // ViewerAdapter that startShow builds for COMIC files.
        mScrollView.setSelection(
                ((ViewerAdapter) mViewerAdapter).pageToPosition(page), slide);
    }

    private void setViewState(ViewState state, int currentPage) {
        // Switches layout with no snap position and no frame.
        setViewState(state, currentPage, null, null);
    }

    /**
     * Last page Exhibition Dialog.
     */
    private void showLastPageSelectDialog() {

        LogUtil.mark();

        if (mDialogBoxShown) {
            return;
        }
  }

    /**
     * display a Toc screen.
     */
    private void showToc() {

        // The dialog is built once and reused. The adapter is cleared and refilled on every call,
        // so the list follows the current navMap.
        if (indexDialog == null) {

            indexDialog = new Dialog(this);
            indexDialog.setContentView(R.layout.dialog_index);

            indexDialog.setTitle(R.string.indexOverlayTitle);
            indexDialog.setCancelable(true);
        }

        if (mIndexAdapter == null) {
            mIndexAdapter = new IndexAdapter(this);
        }

        mIndexAdapter.clear();
        // Set navMap
        int i = 0;
        // Each navMap entry's item is resolved to a page index through mEpubFile, with the loop
        // counter as its list row.
        for (EpubFile.NavPoint nav : mEpubFile.getNavMap()) {
            int page = mEpubFile.getPageIndex(nav.item);
            mIndexAdapter.setIndexList(i, nav.title, page);
            i++;
        }

        final ListView listview = (ListView) indexDialog
                .findViewById(R.id.indexList);
        listview.setAdapter(mIndexAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getIndexNumber maps the tapped row to the page stored for it by setIndexList.
                if (mIndexAdapter.getIndexNumber() != null) {
                    int pageNo = (Integer) mIndexAdapter.getIndexNumber().get(position);
                    
                    // Comic TOC pages are absolute single-page indices and are converted to the
                    // layout's pager index.
                    if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                        setCurrentPageWithAbsolutePageCount(pageNo);
                    } else {
                        ViewerActivity.this.setPage(pageNo);
                    }                                        
                    // After the jump, the new position is compared with the base controller's
                    // jumpSource. A different page becomes the jump destination, while the same
                    // page cancels a jump in progress (dialog state nonzero).
                    BookmarkData tmp = getBaseController().getBookmarkControl()
                    .getCurrentPos();
            if (! (getBaseController().jumpSource.getPageNo() == tmp.getPageNo())) {
                getBaseController().setJumpDestination(tmp);
            }else if (getBaseController().getDialogState() != 0) {
                getBaseController().cancelJump();
            }

                    
                    
                }

                indexDialog.cancel();
            }
        });
        // cancelButton
        View btnCancel = indexDialog.findViewById(R.id.cancelButton);
        btnCancel
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving through the cancel button also cancels any pending jump before
                        // closing.
                        getBaseController().cancelJump();
                        indexDialog.cancel();
                    }
                });

        indexDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Only key-down events are handled, so one back press cancels the jump once.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                getBaseController().cancelJump();
                    indexDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        indexDialog.show();

    }

    /**
     * start to show viewer.
     *
     * @throws IOException
     */
    private void startShow() throws IOException {

        LogUtil.i("EpubBookViewer", "start show " + mStartPage);

        // startShow is posted by the loader thread; if the activity was destroyed in the meantime,
        // nothing is built.
        if (mDestroyed) {
            LogUtil.i("EpubBookViewer",
                    "Activity was destroyed. abort...");
            return;
        }
        
        // COMIC files use the scroll-view ViewerAdapter after display-dependent data is prepared.
        // Every other type uses the rich-engine adapter, and its JavaScript bridge is registered
        // through RichContextDelegate first.
        if (mEpubFile.getType() == DelegateEpubFile.FileType.COMIC) {
            mEpubFile.prepareDisplayDependenceInformation();
            mViewerAdapter = new ViewerAdapter(mEpubFile, this, mSetting, DisplayInfo
                    .create(this));
            mScrollView.setAdapter((ViewerAdapter) mViewerAdapter);
        } else {
            mProgress.setVisibility(View.GONE);
            RichContextDelegate.init(new EpubFileJavascriptInterfaceWrapper(this, this, mEpubFile, this, mSetting));
            mViewerAdapter = new jp.co.welvimex.android.epubviewer.libs.rich.app.ViewerAdapter(this, mEpubFile, this, mSetting);
        }

         try {
            // A server failure is logged and rethrown, so both callers dismiss the progress dialog
            // and finish.
            mServer = new HttpServer(mEpubFile.getResourceProvider(), 10081);
         } catch (IOException e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
            throw e;           
         }

            // mShown must be true before mProgressDialog.dismiss below, or the dismiss listener
            // set in onCreate would finish the activity.
            mShown = true;
            if (mStartPage == null) {
                mStartPage = new PageIndex(0);
            }
            // Restore last read page.
            mCurrentPage = mEpubFile.getPageIndex(mStartPage);

            LogUtil.i(LOG_TAG, "start show " + mCurrentPage);
            // On first show, mCurrentPage already equals the page, so audio is not destroyed and
            // the flipper shows the page without animation. The slide flag only matters for the
            // scroller path.
            setPage(mCurrentPage, true);
            if (mEpubFile.getStyle() == DelegateEpubFile.ViewerStyle.SCROLLER) {
                mScrollView.forceDraw();
            }
            mProgressDialog.dismiss();

            // Navigation and the sync dialog check happen on the first successful show only.
            if (!mIsDrawable) {

                this.startDisplayNavigation();

                mIsDrawable = true;

                this.checkDisplaySyncDialog();
            }

            // mNextPage is seeded with the opened page so that displayBookmark(true) checks it.
            // mPreviousPage copies it so onPageSelected does not animate the same page again, and
            // clearing isRotation re-enables later animations.
            mNextPage = mCurrentPage;
            displayBookmark(true);

            mPreviousPage = mNextPage;
            isRotation = false;
    }

    @Override
    public void checkDisplaySyncDialog() {
        super.checkDisplaySyncDialog();
    }

    @Override
    public void comicPagingViewDidDoubleTapped(float x, float y, ComicPagingAdapterListener.PagePosition position) {
        // Areas are hit-tested with the tap coordinates negated; for example, a tap at (120, 300)
        // is tested as (-120, -300).
        float areaX = x * -1.0f;
        float areaY = y * -1.0f;
        // Assumes the loaded book is a Comic.
        Comic comic = (Comic) mBook;
        // Double tap toggles each layout between its standard and zoomed form on the same page.
        // Portrait zoom and the cut view return to portrait standard, portrait standard goes to a
        // frame or a spread, and the landscape layouts swap with each other.
        switch (mViewState) {
        case PORTRAIT_ZOOM: {
            Page p = mBook.getEpub().getSpreadPages().get(mHorzPager.getCurrentPage());
            // The single page kept is the half of the spread the pager is snapped to, using the
            // same END-means-left rule as getCurrentPos.
            int index = mHorzPager.getPositionInPage() == AbsViewPager.SnapPosition.END
                    ? mBook.getEpub().getSingleIndex(p.getItemPriorityToLeft())
                    : mBook.getEpub().getSingleIndex(p.getItemPriorityToRight());
            setViewState(ViewState.PORTRAIT_STANDARD, index, AbsViewPager.SnapPosition.START, null);
            break;
        }
        case PORTRAIT_STANDARD: {
            Page p = mBook.getEpub().getSinglePages().get(mHorzPager.getCurrentPage());
            // On a page with areas, a tap outside every area does nothing. Only a hit opens the
            // cut view at that area's frame.
            if (comic.getPage(mHorzPager.getCurrentPage()).hasAreas()) {
                int singleIndex = mBook.getEpub().getSingleIndex(p);
                // Switch to the cut view on the frame that was tapped
                for (Area area : comic.getPage(singleIndex).getAreas()) {
                    if (area.isInArea(areaX, areaY)) {
                        LogUtil.v(LOG_TAG, "area found:" + area);
                        FrameReference frame = ((FrameAction) area.getAction()).reference;
                        setViewState(ViewState.PORTRAIT_CUT, singleIndex, null, frame);
                        return;
                    }
                }
                return;
            }
            int spreadIndex = mBook.getEpub().getSpreadIndex(p);
            PageSpread spread = p.getSingleItem().getPageSpread();
            // A LEFT page snaps to END, RIGHT or NONE snaps to START, and any other spread value
            // leaves the snap null.
            AbsViewPager.SnapPosition snap = spread == PageSpread.LEFT ? AbsViewPager.SnapPosition.END
                    : spread == PageSpread.RIGHT ? AbsViewPager.SnapPosition.START
                    : spread == PageSpread.NONE ? AbsViewPager.SnapPosition.START
                    : null;
            setViewState(ViewState.PORTRAIT_ZOOM, spreadIndex, snap, null);
            break;
        }
        case LANDSCAPE_STANDARD: {
            Page p = mBook.getEpub().getSpreadPages().get(mHorzPager.getCurrentPage());
            // In landscape the adapter reports which half was tapped, and that half picks the
            // single page to zoom.
            int index = position == ComicPagingAdapterListener.PagePosition.LEFT
                    ? mBook.getEpub().getSingleIndex(p.getItemPriorityToLeft())
                    : mBook.getEpub().getSingleIndex(p.getItemPriorityToRight());
            setViewState(ViewState.LANDSCAPE_ZOOM, index, AbsViewPager.SnapPosition.START, null);
            break;
        }
        case LANDSCAPE_ZOOM: {
            // Leaving the vertical strip returns to the spread that contains the current single
            // page.
            Page p = mBook.getEpub().getSinglePages().get(mVertPager.getCurrentPage());
            int spreadIndex = mBook.getEpub().getSpreadIndex(p);
            setViewState(ViewState.LANDSCAPE_STANDARD, spreadIndex);
            break;
        }
        case PORTRAIT_CUT:
            // The cut view's page number is an absolute single index, which portrait standard uses
            // directly as its pager index.
            setViewState(ViewState.PORTRAIT_STANDARD, mCutView.getPage().getPageNum(),
                    AbsViewPager.SnapPosition.START, null);
            break;
        default:
            throw new IllegalStateException("Unknown ViewState " + mViewState);
        }
    }

    @Override
    public void comicPagingViewNeedsMoveToNext() {
        loadNextPage();
    }

    @Override
    public boolean direction() {
        // True for left-to-right books and when no file is loaded. displayBookmark passes it on as
        // verso.
        if (mEpubFile != null) {
            if (mEpubFile.isRTL()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Display bookmark
     *
     * @param isViewerStart
     */
    public void displayBookmark(boolean isViewerStart) {
        // delegate means a two-page spread layout. updateReadProgressMax runs before either path,
        // and the main view's width is passed for placing the animation. For example, portrait
        // standard in a left-to-right book with a bookmark on mNextPage gives {0}.
        boolean delegate = isDoublePage();
        boolean verso = direction();
        updateReadProgressMax();
        if (isViewerStart) {            
            int[] pageInfo = isDisplayBookmarkAnimationViewerStart(delegate, verso);
            if (pageInfo != null) {
                displayViewerStartBookmarkAnimation(pageInfo, !delegate,
                        verso, mMainView.getWidth());
            }
        } else {
            int[] pageInfo = isDisplayBookmarkAnimation(delegate, verso);
            if (pageInfo != null) {
                displayManualBookmarkAnimation(pageInfo, !delegate,
                        verso, mMainView.getWidth());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Frame 1 of a fresh exception's stack is the caller of finish, so the log names the
        // simple class and method that closed the viewer.
        StackTraceElement[] stes = (new Exception()).getStackTrace();
        if (stes != null && stes.length>1) {
            StackTraceElement ste = stes[1];
            String[] s = ste.getClassName().split("\\.");
            LogUtil.v(
                    LOG_TAG,
                    String.format(" finish ##Called## %s#%s", s.length>0 ? s[s.length-1] : "Unknown",ste.getMethodName() ));
        } else {
            LogUtil.v(LOG_TAG, " finish Could not get stacktrace." );
        }
                      
    }

    @Override
    protected void forcedTerminationViewer() {
        finish();
    }

    @Override
    public String getContentId() {
        return mViewerContents.getContentId();
    }

    @Override
    public PageViewWrapper getCurrentPage() {
        // After setPageByFlipper, child 0 is the only child and therefore the visible page.
        // Android's getChildAt returns null for an empty flipper.
        return (PageViewWrapper) mFlipper.getChildAt(0);
    }

    @Override
    public String getDeviceId_2() {
        return DeviceUtil.getDeviceId();
    }

    @Override
    protected ViewerState getShowDetailConfigData() {

        // Tags the settings for the detail screen. No file or a text file gives EPUB_TEXT. The
        // pager-backed comic type gives EPUB_COMIC with the flag false, and files whose own comic
        // check is true give EPUB_COMIC with the flag true.
        final ViewerState config = mSetting.getConfig();
        if (this.mEpubFile == null)
        {
            config.setContentType(ViewerState.ContentType.EPUB_TEXT);
            config.setShueishaComic(false);
        }
        else if (this.mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC)
        {
            config.setContentType(ViewerState.ContentType.EPUB_COMIC);
            config.setShueishaComic(false);
        }
        else if (this.mEpubFile.isShueishaComic())
        {
            config.setContentType(ViewerState.ContentType.EPUB_COMIC);
            config.setShueishaComic(true);
        }
        else
        {
            config.setContentType(ViewerState.ContentType.EPUB_TEXT);
            config.setShueishaComic(false);
        }

        config.setBookFormat(mViewerContents.getBookFormat());
        config.setAccountId(mViewerContents.getAccountId());
        config.setContentId(mViewerContents.getContentId());

        // The ReaderPreference singleton is initialised with this context before the settings are
        // returned.
        final ReaderPreference pref = ReaderPreference.getInstance();
        pref.init(this);

        return config;
    }

    @Override
    public boolean isCover() {
        // The cover is page 0, or -1 before any page is known.
        return (mNextPage == 0 || mNextPage == -1) ? true : false;
    }

    @Override
    public boolean isDisplayDialog() {
        return this.mIsDrawable;
    }

    @Override
    public boolean isDoublePage() {
        // Comic Mode Only.
        if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
            // Only comic spread layouts count as double pages; other files are always single.
            if (mViewState == ViewState.PORTRAIT_ZOOM || mViewState == ViewState.LANDSCAPE_STANDARD) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void moveToPage(ReadingRecord pageInfo) {
        // The record holds an absolute single-page index. The target layout depends on the current
        // orientation and on whether the previous layout was zoomed.
        int curPage = (int) pageInfo.getPageNo();
        Configuration config = getResources().getConfiguration();        
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mViewState == ViewState.PORTRAIT_ZOOM || mViewState == ViewState.LANDSCAPE_ZOOM) {
                FrameReference frame = null;
                if (mBook instanceof Comic) {
                    // Leaving a zoomed layout in portrait prefers the cut view at the page's first
                    // frame, if one exists.
                    frame = ((Comic) mBook).getPage(curPage).getFirstFrameReference();
                }
                if (frame != null) {
                    setViewState(ViewState.PORTRAIT_CUT, curPage, null, frame);
                } else {
                    PageSpread spread = mBook.getEpub().getSinglePages().get(curPage).getSingleItem().getPageSpread();
                    // The snap is END for a LEFT page in a right-to-left book or a RIGHT page in a
                    // left-to-right book, and START otherwise; for example, a left-to-right RIGHT
                    // page shows the end half of its spread.
                    AbsViewPager.SnapPosition snap = (mBook.isRTL() && spread == PageSpread.LEFT)
                            || (!mBook.isRTL() && spread == PageSpread.RIGHT)
                            ? AbsViewPager.SnapPosition.END : AbsViewPager.SnapPosition.START;
                    setViewState(ViewState.PORTRAIT_ZOOM,
                            mBook.getEpub().getSpreadIndexFromSingleIndex(curPage), snap, null);
                }
            } else {
                setViewState(ViewState.PORTRAIT_STANDARD, curPage);
            }
        } else {
            // In landscape, any zoomed or cut layout becomes the vertical strip at the same single
            // index, and other layouts become the spread containing the page.
            if (mViewState == ViewState.PORTRAIT_ZOOM || mViewState == ViewState.LANDSCAPE_ZOOM || mViewState == ViewState.PORTRAIT_CUT) {
                setViewState(ViewState.LANDSCAPE_ZOOM, curPage);
            } else {
                //PORTRAIT_STANDARD => LANDSCAPE_STANDARD
                int tmp = mBook.getEpub().getSpreadIndexFromSingleIndex(curPage);
                setViewState(ViewState.LANDSCAPE_STANDARD, tmp);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Request 1 with result 1 carries new settings as a ViewerState under the extra key
        // config. Request 256 with result 256, 272 or 274 refreshes the bookmark animation. The
        // base class always sees the result afterwards.
        switch (requestCode) {
        case 1:

            switch (resultCode) {
            case 1:

            	LogUtil.mark();
            	
            	if (data != null)
            	{
            		final Bundle bundle = data.getExtras();
            		if (bundle != null)
            		{
            			final ViewerState result = (ViewerState) bundle.getSerializable("config");
            			applyConfigurationResult(result);
            		}
            	}
                break;
            default:
                break;
            }

            break;
        case 256:
            switch (resultCode) {
            case 256:
            case 272:
            case 274:
                displayBookmark(false);
                break;
            default:
                break;
            }
            break;
        default:
            break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        
    }

    @Override
    public void onClick(View v) {
        // Clicks before startShow completes are ignored.
        if (!mShown) {
            return;
        }
        // The buttons map to left and right events, which pick forward or back by reading
        // direction.
        if (v == mGoLeftButton) {
            onLeftPageEvent();
        } else if (v == mGoRightButton) {
            onRightPageEvent();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
        LogUtil.v("EpubBookViewer", "onCreate");
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The base class may already be closing the viewer, in which case no views are set up.
        if (isViewerFinishing()) {
            return;
        }


        setContentView(R.layout.bps_viewer);
        mDestroyed = false;
        mMainView = (ViewGroup) findViewById(R.id.main_view);
        mMainView.setBackgroundColor(Color.WHITE);
        mScrollView = (PageScrollView) findViewById(R.id.scroll_view);
        mScrollView.setEventListener(this);
        mFlipper = (ViewFlipperExt) findViewById(R.id.flipper);

        mGoLeftButton = (ImageView) findViewById(R.id.button_next);
        mGoRightButton = (ImageView) findViewById(R.id.button_prev);
        mGoLeftButton.setOnClickListener(this);
        mGoRightButton.setOnClickListener(this);

        // The arrow buttons start hidden; paging comes from gestures and menu controls.
        mGoLeftButton.setVisibility(View.GONE);
        mGoRightButton.setVisibility(View.GONE);

        mBottomView = (ViewGroup) findViewById(R.id.bottom_control);

        mProgress = findViewById(R.id.progress);

        mHandler = new Handler();

        mProgressDialog = DialogFactory.createProgressDialog(this);
        mProgressDialog
                .setMessage(getString(R.string.bps_viewer_status_initializing));
        // Dismissing the dialog before the book is shown, for example with back, closes the whole
        // viewer.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mShown) {
                    finish();
                }
            }
        });

        // The launch intent must carry a ViewerContents under viewerContents; the log line below
        // reads it at once.
        Serializable config = getIntent().getSerializableExtra(INTENT_KEY_VIEWER_CONTENTS);
        mViewerContents = (ViewerContents) config;
		
        LogUtil.d(LOG_TAG, "mViewerContents id=" + mViewerContents.getContentId());
        
        
        // The mode defaults to rich, and any other value stops creation with an exception.
        final int viewerMode = getIntent().getIntExtra(INTENT_KEY_VIEWER_MODE,
                VIEWER_MODE_RICH);
        if (viewerMode != VIEWER_MODE_RICH) {
            throw new IllegalArgumentException("unsupported viewer mode");
        }

        mFileType = DelegateEpubFile.FileType.RICH;

        if (mFileType == DelegateEpubFile.FileType.RICH) {
            // Rich mode hides the page-scroll and zoom containers, leaving the flipper area in
            // use.
            findViewById(R.id.page_scroll_viewer).setVisibility(View.GONE);
            findViewById(R.id.zoom_viewer).setVisibility(View.GONE);
        } else {
            throw new IllegalStateException("invalid viewer style ");
        }
        
        
        // Settings come from the contents' stored state, and applying them also locks portrait
        // orientation.
        mSetting = new ViewerSetting(mViewerContents.getViewerState());
        applyConfiguration();

        RelativeLayout.LayoutParams params_fill = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params_fill.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The base class's progress view is laid over the whole screen, centred.
        addContentView(mAsyncTask.getProgressView(), params_fill);

        ViewerActivityManager.setCurrentActivity(this);

        // Restored state marks the start as a recreation, which suppresses bookmark animations in
        // onPageSelected until startShow runs.
        if(savedInstanceState != null)
        {
         restoreIsDisplayBookmarkAnimation(savedInstanceState);
         isRotation =true;
        }
        deployCommonMenu();
        
        } catch (java.lang.SecurityException ex ) {
        	
        }
    
    }

    @Override
    public void onDestroy() {
        try {
            if (mDecoder != null) {
                ((DrmDecoder) mDecoder).unloadDRMFile();
            }

            // Makes a startShow still queued from the loader thread stop.
            mDestroyed = true;

            LogUtil.mark();
            if (mEpubFile != null) {
                mEpubFile = null;
            }
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            if (mViewerAdapter != null) {
                mViewerAdapter = null;
            }
            if (mScrollView != null) {
                mScrollView.removeAllViews();
                mScrollView = null;
            }
            if (mGoLeftButton != null) {
                mGoLeftButton.setOnClickListener(null);
            }
            if (mGoRightButton != null) {
                mGoRightButton.setOnClickListener(null);
            }
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            destroyAudio();

            if (mServer != null) {
                mServer.stop();
            }

            if (mServer != null) {
                mServer.stop();
                this.mServer = null;
            }
            // The pagers are emptied and detached from their adapter and scroll decider before the
            // references are dropped.
            if (mHorzPager != null) {
                mHorzPager.removeAllViews();
                mHorzPager.setAdapter(null);
                mHorzPager.setCanScrollDecider(null);
                mHorzPager = null;
            }
            if (mVertPager != null) {
                mVertPager.removeAllViews();
                mVertPager.setAdapter(null);
                mVertPager.setCanScrollDecider(null);
                mVertPager = null;
            }
            mPortraitStdAdapter = null;
            mPortraitZoomAdapter = null;
            mLandscapeStdAdapter = null;
            mLandscapeZoomAdapter = null;
            adapter = null;
            mCurrentPager = null;
            mBook = null;
            mCutView = null;
            if (mMainView != null) {
                mMainView.removeAllViews();
            }
        } catch (java.lang.SecurityException ex ) {
        	
        }
        
        // The base teardown runs in its own try, so it runs even when the cleanup above throws a
        // SecurityException.
        try
        {
            super.onDestroy();
        }
        catch (java.lang.SecurityException ex ) {
        	
        }
        
    }

    @Override
    public void onGoPageEvent(final int page) {
        LogUtil.v(LOG_TAG, "goPageEvent " + page);
        
        if (mEpubFile == null) {
            return;
        }
        
        // Posted so the jump happens on the main looper after the current event. The current
        // position is recorded as the jump source, and the previous source is kept when a jump
        // dialog is active.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                this.waitToSetPage(page);
            }
            private void waitToSetPage(int page) {
            	
                if (ViewerActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (ViewerActivity.this.getBaseController()
                            .getDialogState() != 0) {
                        ViewerActivity.this.getBaseController().previousJumpSource = ViewerActivity.this
                                .getBaseController().jumpSource;
                        ViewerActivity.this.getBaseController().previousJumpSourceExtra = ViewerActivity.this
                                .getBaseController().jumpSourceExtra;
                    }
                    BookmarkData bookmark;
                    bookmark = ViewerActivity.this
                            .getBaseController().getBookmarkControl().getCurrentPos();
                    ViewerActivity.this.getBaseController().setJumpSource(bookmark);
                } else
                {
                    if (ViewerActivity.this.getBaseController()
                            .getDialogState() != 0) {
                        ViewerActivity.this.getBaseController().previousJumpSource = ViewerActivity.this
                                .getBaseController().jumpSource;
                        ViewerActivity.this.getBaseController().previousJumpSourceExtra = ViewerActivity.this
                                .getBaseController().jumpSourceExtra;
                    }
                    BookmarkData bookmark = ViewerActivity.this
                            .getBaseController().getBookmarkControl().getCurrentPos();
                    ViewerActivity.this.getBaseController().setJumpSource(bookmark);
                }

                // After moving, an unchanged page with an active jump dialog cancels the jump;
                // otherwise the new position becomes the jump destination.
                ViewerActivity.this.setPage(page);

                BookmarkData tmp = ViewerActivity.this.getBaseController().getBookmarkControl()
                .getCurrentPos();
        if (ViewerActivity.this.getBaseController().jumpSource.getPageNo() == tmp.getPageNo()
                && ViewerActivity.this.getBaseController().getDialogState() != 0) {
            ViewerActivity.this.getBaseController()
            .cancelJump();
        }else{
            ViewerActivity.this.getBaseController().setJumpDestination(tmp);
        }
            }
            
        });
    }

    @Override
    public void onLeftPageEvent() {
    	
        LogUtil.mark();
        // In right-to-left books the left side is the forward direction.
        if (isRightToLeft()) {
            goNextPage();
        } else {
            goPrevPage();
        }
    }

    @Override
    public boolean onMovePageEvent(String id) {

        LogUtil.d(LOG_TAG, "onMovePageEvent() url=" + id);
        if (mEpubFile == null) {
            return false;
        }

        if (mViewerAdapter == null) {
            return false;
        }

        // Resolves a link id to a page through the scroll-view ViewerAdapter, so this needs the
        // COMIC adapter type. A return of -1 means not found.
        int page = ((ViewerAdapter) mViewerAdapter).searchUrlIndex(id);
        LogUtil.d(LOG_TAG, "page=" + page);

        if (page != -1) {

            // mCurrentPage is updated only if the scroll view accepted the position.
            boolean res = mScrollView.setSelectionIfAvailable(
                    ((ViewerAdapter) mViewerAdapter).pageToPosition(page),
                    false);
            if (res) {
                mCurrentPage = page;
            }

        } else {
            LogUtil.w(LOG_TAG, "file not found " + id);

            // For an unknown id, the last two pages move forward and any other page moves back.
            // For example, with 10 pages, pages 8 and 9 go next and page 7 goes previous.
            if (mCurrentPage >= mViewerAdapter.getCount() - 2) {
                goNextPage();
            } else {
                goPrevPage();
            }
        }

        return true;
    }

    @Override
    public void onMovePageOrSnapToNextEvent() {
        if (mViewState == ViewState.PORTRAIT_ZOOM) {
            // Both layouts forward to the current pager, which either moves a page or snaps within
            // a wide page.
            mCurrentPager.tryMovePageOrSnapToNext();
        } else {
            mCurrentPager.tryMovePageOrSnapToNext();
        }
    }

    @Override
    public void onMovePageOrSnapToPrevEvent() {
        if (mViewState == ViewState.PORTRAIT_ZOOM) {
            mCurrentPager.tryMovePageOrSnapToPrev();
        } else {
            mCurrentPager.tryMovePageOrSnapToPrev();
        }
    }

    @Override
    public void onNextPageEvent() {
        LogUtil.mark();
        goNextPage();
    }

    @Override
    public void onOverScroll(float deltaX) {
        LogUtil.i(LOG_TAG, "Over scroll " + deltaX);

        // Overscroll past the end runs showLastPageSelectDialog: negative deltaX in right-to-left
        // books, positive in left-to-right books.
        if ((mEpubFile.isRTL() && deltaX < 0.0f)
                || ((!mEpubFile.isRTL()) && deltaX > 0.0f)) {
            showLastPageSelectDialog();
        } 
    }

    @Override
    public void onPageChanged(int position) {
        if (mEpubFile == null) {
            return;
        }

        if (mViewerAdapter == null) {
            return;
        }

        // Converts the scroll position to a page, then copies the selected view's frame mode into
        // the file and the stored view mode.
        mCurrentPage = ((ViewerAdapter) mViewerAdapter)
                .positionToPage(position);
        LogUtil.i(LOG_TAG, "OnPageChanged position=" + position
                + ", page=" + mCurrentPage);

        PageView view = mScrollView.getSelectedPageView();
        if (view != null) {
            LogUtil.i(LOG_TAG, "frame mode changed to " +
                    view.isFrameMode());
            mEpubFile.setFrameMode(view.isFrameMode());
            mEpubFile.setCurrentPage(mCurrentPage);
            setFrameMode(view, view.isFrameMode());
        } else {
            LogUtil.w(LOG_TAG, "PV is null");
        }
    }

    @Override
    public void onPageFinished() {
    	LogUtil.mark();
      // Only the first finished page hides the spinner; later loads leave it alone.
      if (!mFirstShown) {
          mFirstShown = true;
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageLoadingStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {

        // Shows the spinner while the comic adapter is still loading the selected position.
        if (adapter.isLoading(position)) {
            mProgress.setVisibility(View.VISIBLE);
        }
        // For comics, mNextPage is read back from the pager rather than taken from position.
        if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
            if (mCurrentPager != null) {
                mNextPage = mCurrentPager.getCurrentPage();
            }
        } else {
            mNextPage = position;
        } 
        
        LogUtil.d(LOG_TAG,
                "ViewerActivity onPageSelected position=" + position + " mNextPage=" + mNextPage + " mPreviousPage=" + mPreviousPage);
        
        // The bookmark animation runs only when the page really changed and the activity is not
        // restoring after recreation.
        if(!isRotation)
        {
            if (this.mNextPage != this.mPreviousPage) {
                displayBookmark(false);                
                this.mPreviousPage = this.mNextPage;
            }     
        }
    }

    @Override
    public void onPause() {
    	LogUtil.mark();
        // Audio failures while pausing are logged so that the pause still reaches the base class.
        if (mAudioPlayer != null) {
            try {
                mAudioPlayer.pause();
            } catch (Exception e) {
                LogUtil.dumpStackTrace(LOG_TAG, e);
            }
        }

        LogUtil.d(LOG_TAG,
                "ViewerActivity onPause mShown=" + mShown + " mEpubFile="
                        + mEpubFile);

        // When the viewer is ending, the DRM file is unloaded here as well as in onDestroy.
        if(this.getViewerEnd()){
        if (mDecoder != null) {
            ((DrmDecoder) mDecoder).unloadDRMFile();
            }
        }

        super.onPause();
    }

    @Override
    public void onPrevPageEvent() {
            goPrevPage();
    }

    @Override
    public void onResume() {
        try {
            // The flag is set before super.onResume so that the base class sees it during resume.
            mStartAutoBookMarkSync = true;
            super.onResume();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRightPageEvent() {
        LogUtil.mark();
        if (isRightToLeft()) {
            goPrevPage();
        } else {
            goNextPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveIsDisplayBookmarkAnimation(outState);
    }

    @Override
    public void onScaleChangeEvent(float scale) {
        LogUtil.v(LOG_TAG, "onScaleChanged " + scale);
        // A pinch above 1.0 enlarges the text one step and anything else reduces it; the change is
        // then reapplied.
        if (scale > 1.0f) {

            mSetting.enlargeTextSize();
        } else {

            mSetting.reduceTextSize();
        }

        applyConfiguration();
    }

    @Override
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
        // The view must be a ZoomView. The right margin is the width minus l minus oldl; for
        // example, width 1000, l 200 and oldl 50 give 750. The bottom margin uses the height the
        // same way.
        ZoomView pv = (ZoomView) view;
        pv.setLeftMargin(oldl);
        pv.setRightMargin(pv.getWidth() - l - oldl);
        pv.setTopMargin(oldt);
        pv.setBottomMargin(pv.getHeight() - t - oldt);
    }

    @Override
    public void onScrollStarted() {
        // Scrolling cancels any running bookmark animation.
        this.cancelBookmarkAnimation();
    }

    @Override
    public void onSingleTapEvent() {
        openOptionsMenu();
    }

    @Override
    public void onSnapPageEvent(AbsViewPager.SnapPosition snap) {
        mCurrentPager.snapToPosition(snap);
    }

    @Override
    public void onTextSizeChangeEvent(WebSettings.TextSize textSize) {

        LogUtil.v(LOG_TAG, "set text size event " + textSize);

        mSetting.setTextSize(textSize);
        applyConfiguration();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        LogUtil.v(LOG_TAG, " onWindowFocusChanged width=" + mScrollView.getWidth() + ",height=" + mScrollView.getHeight());

        // Loading waits for the first window focus, so the views are laid out before pages are
        // built. mPreparedWindow makes it happen once.
        if (hasFocus && !mPreparedWindow) {
            mPreparedWindow = true;
            loadFileByInternalHttpServer();
        }
    }

    @Override
    public void playAudio(final AudioPlayer player, String baseUrl) {
        LogUtil.mark();

        LogUtil.v("ViewerActivity", String.format("CurAudioPage:%d", mCurrentAudioPage));
        LogUtil.v("ViewerActivity", String.format("CurBaseURL:%s", baseUrl));
        LogUtil.v("ViewerActivity", String.format("CurURL:%s", mEpubFile.getUrl(mEpubFile.getPages().get(mCurrentPage).getSingleItem())));

        // A player is accepted only when baseUrl equals the URL of the current page's item, so
        // audio from other pages is ignored.
        if (!baseUrl.equals(mEpubFile.getUrl(mEpubFile.getPages().get(mCurrentPage).getSingleItem()))) {
            return;
        }

        // Only one player is kept; the earlier one is destroyed before the new one takes its
        // place.
        if (mAudioPlayer != null) {
            mAudioPlayer.destroy();
        }
        mAudioPlayer = player;
        mCurrentAudioPage = mCurrentPage;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the page changed before this posted start ran, the player is not shown or
                // played.
                if (mCurrentAudioPage != mCurrentPage) {
                    return;
                }
                mBottomView.removeAllViews();
                if (mAudioPlayer != null) {
                    mAudioPlayer.getView(ViewerActivity.this, mBottomView);
                    mAudioPlayer.play();
                }

            }
        });
    }
    
    /**
     * save readingPage
     *
     * @param contentsType
     *            : type of contents
     */
    public void saveReadingPage(int contentsType) {

        try {
            // Stores the page count and progress for this title and volume. Lookup or update
            // errors are logged and otherwise ignored.
            BookDataManager READINGTABLEMgr = BookDataManager
                    .getInstance();
            ReadingRecord READINGTABLECol = READINGTABLEMgr.getReadingRecord(
                    mViewerContents.getTitleId(), mViewerContents.getVolumeId());

            float disp_page = 0, page_cnt = 0;
            // Comics measure the pager, which counts spreads in the spread layouts; other files
            // measure the adapter.
            if (mEpubFile.getType() == DelegateEpubFile.FileType.SHUEISHA_COMIC) {
                disp_page = mCurrentPager.getCurrentPage() + 1;
                page_cnt = mCurrentPager.getAdapter().getCount();
            } else {
                disp_page = mCurrentPage + 1;
                page_cnt = mViewerAdapter.getCount();
            }
            READINGTABLECol.setContentsType(contentsType);
            READINGTABLECol.setPageCount((int) page_cnt);
            READINGTABLECol.setTitleId(mViewerContents.getTitleId());
            // Progress is (page - 1) / (count - 1) * 100, truncated; for example, page 5 of 9
            // gives 4 / 8 * 100 = 50. With a count of 1 the float division gives NaN, which the
            // int cast turns into 0.
            READINGTABLECol
                    .setProgress((int) (((disp_page - 1) / (page_cnt - 1)) * 100));
            READINGTABLECol.setVolumeId(mViewerContents.getVolumeId());
            READINGTABLEMgr.updateReadingRecord(READINGTABLECol);

        } catch (ContentsManagerException exception) {

            LogUtil.e("", "setReadingPage：ContentsManagerException");

        } catch (Exception e) {
            LogUtil.e("", "" + e);
        }

    }

    @Override
    public void setFrameMode(PageView pv, boolean frameMode) {
        LogUtil.i(LOG_TAG, "FRAME MODE CHANGED:" + frameMode +
                ", currentPage=" + mCurrentPage);

        final ViewerContents infoConf = mViewerContents;
        
        final ViewerState infoPref =infoConf.getViewerState();        
        
        // The mode is written into the contents' ViewerState, so applyConfiguration reads it back
        // as KOMA or PAGE.
        if (frameMode) {
            infoPref.setViewMode(ViewerState.ViewMode.KOMA);
        } else {
            infoPref.setViewMode(ViewerState.ViewMode.PAGE);
        }
        
        mScrollView.updateFrameMode(pv);
    }

    /**
     * Enterd index or pageNum.
     *
     * @param page
     */
    @Override
    public void setPage(int page) {
        // Public page changes never use the scroller's slide animation.
        setPage(page, false);
    }

    private void setPage(int page, boolean slide) {
        LogUtil.i(LOG_TAG, "SHOW PAGE : curPage = " + mCurrentPage + ", page = " + page + ", adapter=" + mViewerAdapter);

        // Audio stops on any real page change, even before the adapter exists.
        if (page != mCurrentPage) {
            destroyAudio();
        }
        // Before the adapter is built, the request is kept in mStartPage so that startShow opens
        // there.
        if (mViewerAdapter == null) {
            LogUtil.i(LOG_TAG,
                    "Content is not loaded. skip show page...");

            mStartPage = new PageIndex(page);
            return;
        }

        if (mEpubFile.getStyle() == DelegateEpubFile.ViewerStyle.SCROLLER) {
            setPageByScroller(page, slide);
        } else {
            setPageByFlipper(page);
        }
        mCurrentPage = page;
    }

    @Override
    public void showOptionMenu() {
      // Opens the menu only if the viewer menu is not already visible.
      if (! isVisibleViewerMenu()) {
          this.openOptionsMenu();
      }
    }

    @Override
    public void startDisplayNavigation() {

        super.startDisplayNavigation();
    }

    @Override
    public int width() {
        // Screen width for the current rotation, so it changes when the device turns.
        return DisplayUtil.getScreenSize(this, DisplayUtil.getRotation(this)).getWidth();
    }
    
    /**
     * Every switch rebuilds the view and adapter, even to the same state, then attaches the result
     * and records the new state last.
     */
    private void setViewState(ViewState newState, int page, AbsViewPager.SnapPosition snap, FrameReference frame) {
        LogUtil.d(LOG_TAG, "ViewState " + mViewState + " => " + newState + "(" + page + ") " + snap);

            showProgress();
        // Only Comic books rebuild. For any other book the pagers and adapter from earlier calls
        // are reused.
        if (mBook instanceof Comic) {
            createComicStateView((Comic) mBook, newState);
        }
        if (newState == ViewState.LANDSCAPE_ZOOM) {
            // The adapter is set before the snap and page, so the page index refers to the new
            // adapter.
            mVertPager.setAdapter(adapter);
            mVertPager.setLastSnapPosition(snap);
            mVertPager.setCurrentPage(page,false);
            setMainView(mVertPager, null);
            mCurrentPager = mVertPager;
        } else if (newState == ViewState.PORTRAIT_CUT) {
            setMainView(mCutView, null);
            // Without a frame the cut view opens at the page; with a frame, the frame decides the
            // page.
            if (frame == null) {
                mCutView.setPageNum(page);
            } else {
                mCutView.setFrame(frame);
            }
            mProgress.setVisibility(View.GONE);
        } else {
            mHorzPager.setAdapter(adapter);
            mHorzPager.setLastSnapPosition(snap);
            mHorzPager.setCurrentPage(page,false);
            setMainView(mHorzPager, null);
            mCurrentPager = mHorzPager;
        }
        mViewState = newState;
    }
    
	
    
    /**
     * Scans every stored bookmark for this title and volume. It only ever sets flags to true, so
     * flags the caller set beforehand survive. If the lookup fails, a warning is logged and the
     * flags are left as they are.
     */
    private void getBookmarkExistPage(boolean delegate, boolean verso,
            boolean[] ret_delegate, boolean[] ret_verso) {
        try {
            final ArrayList<BookmarkData> pageInfo = BookDataManager
                    .getInstance().getBookmarkList(mViewerContents.getTitleId(),
                            mViewerContents.getVolumeId(), mViewerContents);           
            
            for (int i = 0; i < pageInfo.size(); i++) {

                long pageNum = pageInfo.get(i).getPageNo();
                if (delegate) {
                    // In spread layouts the bookmark's single page is mapped to its spread and
                    // compared with mNextPage. A match sets ret_delegate when verso is true and
                    // ret_verso otherwise.
                    if (mBook
                            .getEpub()
                            .getSpreadIndexFromSingleIndex((int) pageNum) == mNextPage) {
                    	if (verso) {
                    		ret_delegate[0] = true;
                        } else {
                    		ret_verso[0] = true;
                        }
                    }
                } else {
                    // In single layouts the numbers are compared directly. For example, with verso
                    // true, mNextPage 12 and a bookmark on page 12, ret_verso is set, giving {0}.
                    if (pageNum == mNextPage) {
                		if (verso) {
                			ret_verso[0] = true;
                        } else {
                        	ret_delegate[0] = true;
                        }
                    }
                }

            }
        } catch (ContentsManagerException e) {
            LogUtil.w("isBookmarkExistPage", "ContentsManagerException");
        }
    }

    
    
    private void setCurrentPage(int page) {
        LogUtil.v(LOG_TAG, "setCurrentPage " + page);
        // The cut view takes the page number itself, while pagers land at snap START on the page.
        if (mViewState == ViewState.PORTRAIT_CUT) {
            mCutView.setPageNum(page);
        } else {
            if (mCurrentPager != null) {
                mCurrentPager.setLastSnapPosition(AbsViewPager.SnapPosition.START);                
                mCurrentPager.setCurrentPage(page,false);
            }
        }
        
        
    }

	@Override
	public void onMovePageEvent(int page) {
		// Moves the current pager straight to the page given in its own index space.
		mCurrentPager.setCurrentPage(page,false);
		
	}

}
