package jp.telbevo.reader.shelf;

import app.dialog.CommonDialog;
import app.dialog.ContentsMenuDialog;
import app.dialog.InformationDialog;
import app.dialog.MessageDialog;
import app.dialog.TitleMode;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.error.DataException;
import app.format.EbookFormat;
import app.inject.DbUpgradeState;
import app.prefs.AccountInfo;
import app.prefs.DisposableAcquisition;
import app.prefs.HistoryAcquisition;
import app.prefs.PreferenceSource;
import app.prefs.ReadingHistory;
import app.prefs.ShelfRebuildState;
import app.prefs.ShelfState;
import app.prefs.ShelfStorage;
import app.guidance.GuidanceManager;
import app.storage.PreferenceManager2;
import app.storage.SortOrder;
import app.storage.BookDatabase;
import app.storage.PreferenceKey;
import app.storage.BookApi;
import push.PushControl;

import app.helper.PreferenceEditor;

import app.error.DatabaseException;

import app.analytics.AnalyticsTracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseUpgrader;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallCache;
import jp.telbevo.reader.model.FreeReadingModel;
import jp.telbevo.reader.model.PrimeFreeModel;
import jp.telbevo.reader.shelf.swiperefresh.ShelfSwipeRefreshLayout;
import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * Home tab fragment. It loads every home section off the main thread and then pushes the results
 * into one HomeAdapter that renders all sections in a single RecyclerView.
 */
public class HomeFragment extends AbstractBSBaseFragment
{
    //コンストラクタ */
    public HomeFragment(int id, BSFragmentActivity activity)
    {
        // Every list and cache is created here rather than lazily, so the loader thread, the
        // handlers and the static peek accessors can use them without null checks. Later loads
        // clear and refill these same objects instead of replacing them. mGetCompleted starts
        // false, so the first onViewCreated goes down the full-load path.
        super(id, activity);
        mRecents = new ArrayList<BookTitleModelSmall>();
        mRecentsAdd = new ArrayList<BookTitleModelSmall>();
        mUnPurchasedSequel = new ArrayList<>();
        mRecommends = new ArrayList<BookTitleModelSmall>();
        mDownloadedBook = new ArrayList<BookTitleModelSmall>();
        mHistoryFreeReadBook = new ArrayList<FreeReadingModel>();
        mPrimeFreeBooks = new ArrayList<PrimeFreeModel>();
        mPopularMaleMangas = new ArrayList<>();
        mPopularFemaleMangas = new ArrayList<>();
        mNewArrivalMaleMangaBooks = new ArrayList<>();
        mNewArrivalFemaleMangaBooks = new ArrayList<>();
        mNovelLiteratureBooks = new ArrayList<>();
        mBusinessBooks = new ArrayList<>();
        mRecentsCache = new BookTitleModelSmallCache();
        mRecentsAddCache = new BookTitleModelSmallCache();
        mGetCompleted = false;
        mShelfInfo = ShelfInfo.getInstance();
    }

    /**
     * 無料ストアページへ遷移
     */
    public void goToStoreNoChargeURL()
    {
        // An empty suffix leaves the configured free-store path unchanged.
        goToStoreNoChargeURL("");
    }

    /**
     * 無料ストアページへ遷移
     */
    public void goToStoreNoChargeURL(String param)
    {
        // The path is the bundle value under indexNoChargeURL, trimmed, with param appended
        // untrimmed. WebViewUtil then joins it with the trimmed https protocol value, and the
        // activity opens the result in its store view.
        String noChargePath = resources.getString("indexNoChargeURL").trim() + param;
        String protocol = resources.getString("protocolHttps").trim();
        String url = WebViewUtil.getBLSiteFixURLwithAff(protocol, noChargePath);
        HomeFragment.this.mActivity.showStoreForDesignatedUrl(url);
    }

    /**
     * ボーナスページへ遷移
     */
    private void goToBonusUrl(String path)
    {
        // Both the protocol and the path are trimmed before WebViewUtil joins them, so bundle
        // values with stray spaces still produce a usable address. Callers pass the values looked
        // up under the loginbonus or cpngacha keys.
        String url = WebViewUtil.getBLSiteFixURLwithAff(resources.getString("protocolHttps").trim(), path.trim());
        "url_on_tap_".concat(path);
        Logger2.logInfo();
        mActivity.showStoreForDesignatedUrl(url);
    }

    /**
     * goToBonusUrl caller
     * @param instance HomeFragment instance
     * @param path ボーナスページのパス
     */
    public static void callGoToBonusUrl(HomeFragment instance, String path) {
        // Static bridge that lets HomeEventListenerImpl reach the private method through an
        // explicit instance.
        instance.goToBonusUrl(path);
    }

    //最近読んだ本
    private ArrayList<BookTitleModelSmall> mRecents = null;

    /**
     * mRecents getter
     * @param instance HomeFragment instance
     * @return mRecents
     */
    public static ArrayList peekRecents(HomeFragment instance) {
        return instance.mRecents;
    }

    //BookTitleModelSmall用キャッシュ
    private BookTitleModelSmallCache mRecentsCache = null;

    /**
     * mRecentsCache getter
     * @param instance HomeFragment instance
     * @return mRecentsCache
     */
    public static BookTitleModelSmallCache peekRecentsCache(HomeFragment instance) {
        return instance.mRecentsCache;
    }

    //最近購入した本
    private ArrayList<BookTitleModelSmall> mRecentsAdd = null;

    /**
     * mRecentsAdd getter
     * @param instance HomeFragment instance
     * @return mRecentsAdd
     */
    public static ArrayList peekRecentsAdd(HomeFragment instance) {
        return instance.mRecentsAdd;
    }

    //BookTitleModelSmall用キャッシュ
    private BookTitleModelSmallCache mRecentsAddCache = null;

    /**
     * mRecentsAddCache getter
     * @param instance HomeFragment instance
     * @return mRecentsAddCache
     */
    public static BookTitleModelSmallCache peekRecentsAddCache(HomeFragment instance) {
        return instance.mRecentsAddCache;
    }

    // 未購入の続刊
    private ArrayList<BookTitleModelSmall> mUnPurchasedSequel = null;

    /**
     * mUnPurchasedSequel getter
     * @param instance HomeFragment instance
     * @return mUnPurchasedSequel
     */
    public static ArrayList peekUnPurchasedSequel(HomeFragment instance) {
        return instance.mUnPurchasedSequel;
    }

    /**
     * Set by createContentsShelfView through setupBooksAdapter for section id 6. It stays null
     * until the first view build, which is why requestNotifyDataSetChanged checks it.
     */
    private UnPurchasedSequelBooksAdapter mUnPurchasedSequelAdapter = null;

    //おすすめ本
    private ArrayList<BookTitleModelSmall> mRecommends = null;

    /**
     * mRecommends getter
     * @param instance HomeFragment instance
     * @return mRecommends
     */
    public static ArrayList peekRecommends(HomeFragment instance) {
        return instance.mRecommends;
    }

    //アダプタ
    private RecentBooksAdapter mRecentAdapter = null;
    /**
     * Recently read (id 1) and recently bought (id 2) share the RecentBooksAdapter type; the id
     * passed to its constructor tells the two apart.
     */
    private RecentBooksAdapter mRecentAddAdapter = null;
    private RecommendBooksAdapter mRecommedAdapter = null;

    //ダウンロードされた本
    private ArrayList<BookTitleModelSmall> mDownloadedBook = null;

    /**
     * mDownloadedBook getter
     * @param instance HomeFragment instance
     * @return mDownloadedBook
     */
    public static ArrayList peekDownloadedBook(HomeFragment instance) {
        return instance.mDownloadedBook;
    }

    //ダウンロードされた本の数
    private int mDownloadedBooksCount = 0;

    /**
     * mDownloadedBooksCount getter
     * @param instance HomeFragment instance
     * @return mDownloadedBooksCount
     */
    public static int peekDownloadedBooksCount(HomeFragment instance) {
        return instance.mDownloadedBooksCount;
    }

    /**
     * mDownloadedBooksCount setter
     * @param instance HomeFragment instance
     * @param param mDownloadedBooksCount
     */
    public static void setDownloadedBooksCount(HomeFragment instance, int param) {
        instance.mDownloadedBooksCount = param;
    }

    //フリー作品の閲覧履歴
    private ArrayList<FreeReadingModel> mHistoryFreeReadBook = null;

    /**
     * mHistoryFreeReadBook getter
     * @param instance HomeFragment instance
     * @return mHistoryFreeReadBook
     */
    public static ArrayList peekHistoryFreeReadBook(HomeFragment instance) {
        return instance.mHistoryFreeReadBook;
    }

    //HomeAdapter(ゆるふわホーム)
    private HomeAdapter mHomeAdapter = null;

    /**
     * mHomeAdapter getter
     * @param instance HomeFragment instance
     * @return mHomeAdapter
     */
    public static HomeAdapter peekHomeAdapter(HomeFragment instance) {
        return instance.mHomeAdapter;
    }

    //Prime Freeブック
    private ArrayList<PrimeFreeModel> mPrimeFreeBooks = null;

    /**
     * mPrimeFreeBooks getter
     * @param instance HomeFragment instance
     * @return mPrimeFreeBooks
     */
    public static ArrayList peekPrimeFreeBooks(HomeFragment instance) {
        return instance.mPrimeFreeBooks;
    }

    // 人気の男性まんが
    private ArrayList<BookTitleModelSmall> mPopularMaleMangas = null;

    /**
     * mPopularMaleMangas getter
     * @param instance HomeFragment instance
     * @return mPopularMaleMangas
     */
    public static ArrayList peekPopularMaleMangas(HomeFragment instance) {
        return instance.mPopularMaleMangas;
    }

    // 人気の女性まんが
    private ArrayList<BookTitleModelSmall> mPopularFemaleMangas = null;

    /**
     * mPopularFemaleMangas getter
     * @param instance HomeFragment instance
     * @return mPopularFemaleMangas
     */
    public static ArrayList peekPopularFemaleMangas(HomeFragment instance) {
        return instance.mPopularFemaleMangas;
    }

    /**
     * Free-shop adapters built by setupFreeBooksAdapter, ids 11 and 10 for these two. All of them
     * use the activity's free-book item layout.
     */
    private ShelfThumbnailViewRecyclerAdapter mPopularMaleMangaAdapter = null;
    private ShelfThumbnailViewRecyclerAdapter mPopularFemaleMangaAdapter = null;

    //新刊の男性まんが
    private ArrayList<BookTitleModelSmall> mNewArrivalMaleMangaBooks = null;

    /**
     * mNewArrivalMaleMangaBooks getter
     * @param instance HomeFragment instance
     * @return mNewArrivalMaleMangaBooks
     */
    public static ArrayList peekNewArrivalMaleMangaBooks(HomeFragment instance) {
        return instance.mNewArrivalMaleMangaBooks;
    }

    /**
     * Built for section id 14 from the new-arrival list, capped by the shared free-books row
     * count.
     */
    private ShelfThumbnailViewRecyclerAdapter mNewArrivalMaleMangaAdapter = null;

    //新刊の女性まんが
    private ArrayList<BookTitleModelSmall> mNewArrivalFemaleMangaBooks = null;

    /**
     * mNewArrivalFemaleMangaBooks getter
     * @param instance HomeFragment instance
     * @return mNewArrivalFemaleMangaBooks
     */
    public static ArrayList peekNewArrivalFemaleMangaBooks(HomeFragment instance) {
        return instance.mNewArrivalFemaleMangaBooks;
    }

    /**
     * Built for section id 15, with the same cap as the other new-arrival, novel and business
     * sections.
     */
    private ShelfThumbnailViewRecyclerAdapter mNewArrivalFemaleMangaAdapter = null;

    //小説・文芸のまんが
    private ArrayList<BookTitleModelSmall> mNovelLiteratureBooks = null;

    /**
     * mNovelLiteratureBooks getter
     * @param instance HomeFragment instance
     * @return mNovelLiteratureBooks
     */
    public static ArrayList peekNovelLiteratureBooks(HomeFragment instance) {
        return instance.mNovelLiteratureBooks;
    }

    private ShelfThumbnailViewRecyclerAdapter mNovelLiteratureAdapter = null;

    //ビジネスのまんが
    private ArrayList<BookTitleModelSmall> mBusinessBooks = null;

    /**
     * mBusinessBooks getter
     * @param instance HomeFragment instance
     * @return mBusinessBooks
     */
    public static ArrayList peekBusinessBooks(HomeFragment instance) {
        return instance.mBusinessBooks;
    }

    private ShelfThumbnailViewRecyclerAdapter mBusinessAdapter = null;

    //取得中スレッド
    private Thread mThread = null;

    /**
     * mThread setter
     * @param instance HomeFragment instance
     */
    public static void clearThread(HomeFragment instance) {
        instance.mThread = null;
    }

    //最近読んだ本取得完了
    private boolean mGetCompleted = false;

    /**
     * mGetCompleted setter
     * @param instance HomeFragment instance
     * @param value mGetCompleted
     */
    public static void setGetCompleted(HomeFragment instance, boolean value) {
        instance.mGetCompleted = value;
    }

    //同期タスク
    private DataSyncTask mDataSyncTask = null;

    /**
     * mDataSyncTask getter
     * @param instance HomeFragment instance
     * @return mDataSyncTask
     */
    public static DataSyncTask peekDataSyncTask(HomeFragment instance) {
        return instance.mDataSyncTask;
    }

    /**
     * mDataSyncTask setter
     * @param instance HomeFragment instance
     * @param dataSyncTask mDataSyncTask
     */
    public static void setDataSyncTask(HomeFragment instance, DataSyncTask dataSyncTask) {
        instance.mDataSyncTask = dataSyncTask;
    }

    //アクセス許可確認処理完了
    private boolean mOffCheck = false;

    /**
     * レコメンド書籍の1冊データ保持用
     */
    private BookTitleModelSmall mCacheRecommendBook = null;

    /**
     * mCacheRecommendBook setter
     * @param instance HomeFragment instance
     * @param book mCacheRecommendBook
     */
    public static void setCacheRecommendBook(HomeFragment instance, BookTitleModelSmall book) {
        instance.mCacheRecommendBook = book;
    }

    /**
     * Holds the recommendation stored by the last onTapRecommend that HomeAdapter accepted. A
     * rejected tap or releaseCacheRecommendBook sets it back to null.
     */
    public BookTitleModelSmall getCacheRecommendBook()
    {
        return mCacheRecommendBook;
    }

    /**
     * レコメンド書籍の1冊データ保持用を解放
     */
    public void releaseCacheRecommendBook()
    {
        mCacheRecommendBook = null;
    }

    public BookTitleModelSmallCache getRecentsAddCache()
    {
        return mRecentsAddCache;
    }

    public BookTitleModelSmallCache getRecentsCache()
    {
        return mRecentsCache;
    }

    // 表示中のダイアログ
    private CommonDialog mConfirmDialog = null;
    private MessageDialog mErrorDialog = null;
    private InformationDialog mInformationDialog = null;

    //ゆるふわホームの高さ
    public static final int HOME_PAGE_HEADER_HEIGHT;
    /**
     * Tablets use the 3X header height and phones the plain one; onCreate picks between them with
     * DeviceUtil.isTablet.
     */
    public static final int HOME_PAGE_HEADER_HEIGHT_3X = 228;

    //最近購入した本の取得件数
    public static final int RECENT_ADD_LIMIT = 100;

    private static ResourceBundle resources;

    static {
        // Assigned in the static block together with the bundle load, so the bundle is read once
        // per class load and shared by all instances through getResourceBundle.
        HOME_PAGE_HEADER_HEIGHT = 206;
        resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    }

    // 以下は resources.propeties 向けの内容
    private static final String LOG_TAG = "OblaVelFragment";

    /**
     * These are keys looked up in the resource bundle, not literal paths; goToBonusUrl receives
     * the looked-up value.
     */
    private static final String BONUS_KEY_LOGINBONUS = "loginbonus";
    private static final String BONUS_KEY_CPNGACHA = "cpngacha";

    //リソースバンドルを取得するメソッド */
    public static ResourceBundle getResourceBundle()
    {
        return resources;
    }

    @Override
    public String getShelfName()
    {
        return mActivity.getString(R.string.tab_name_home);
    }

    @Override
    public View getFragmentView()
    {
        // The current shelf id is pointed at the recommend shelf before the layout is inflated.
        // Later readers of mCurrentShelfId, such as CompleteHandler passing it to setShelfId,
        // therefore see the recommend shelf.
        mCurrentShelfId = mShelfInfo.getRecommendShelfId();
        return mActivity.getLayoutInflater().inflate(R.layout.shelf_search_insert_view, null);
    }

    public ShelfSwipeRefreshLayout getSwipeList() {
        // Returns null before the view exists or after it is torn down, and every caller in this
        // class checks for that.
        if (getView() == null) {
            return null;
        }
        return (ShelfSwipeRefreshLayout) getView().findViewById(R.id.shelf_swipe_contents);
    }

    /**
     * Left empty: the home tab builds its view through createContentsShelfView and loads data
     * through GetDataThread instead.
     */
    @Override
    public void displayContentsFromDB() {}

    @Override
    public void createContentsView(boolean init, BSFragmentActivity.STATUS status, ArrayList<BookTitleModelSmall> contentsList) {}

    public void createContentsShelfView(ArrayList<BookTitleModelSmall> contentsList)
    {
        // Without a view there is nothing to attach the adapter to; the lists keep their data, and
        // a later updateDisplayNow builds the view from them.
        if(getView() == null) {
            return;
        }
        RecyclerView view = (RecyclerView)getView().findViewById(R.id.contents_shelf_list_view);
        ShelfSwipeRefreshLayout swipeList = getSwipeList();
        if (swipeList != null) {
            swipeList.setupSwipeRefresh(view, new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull during a running sync or content acquisition returns at once, without
                    // starting a second DataSyncTask.
                    if (HomeFragment.this.mActivity.isNowSync() || HomeFragment.this.mActivity.isContentsAcquisition())
                    {
                        return;
                    }

                    // 同期を開始する
                    mDataSyncTask = new DataSyncTask();
                    mDataSyncTask.execute();
                    // The spinner is stopped after a 2000 ms delay rather than at the end of the
                    // sync. Swipe availability during the sync is switched separately, by
                    // DataSyncTask through setupSwipe.
                    callStopSwipeRefreshing(HomeFragment.this);
                }
            });
        }

        final ShelfLayoutInfo shelfLayoutInfo = getShelfLayoutInfoInstance();
        // For a valid account, grid thumbnails are 144 wide on tablets and 92 on phones. The same
        // values are applied in onCreate.
        if (AccountInfo.INSTANCE.isCorrectAccount()) {
            if (DeviceUtil.isTablet()) {
                shelfLayoutInfo.setGridThumbnailWidth(144);
            } else {
                shelfLayoutInfo.setGridThumbnailWidth(92);
            }
        }

        // The pixel thumbnail width is taken from the recycler width after the grid width is set,
        // in the same order as onCreate.
        shelfLayoutInfo.setPixelThumbnailWidth(shelfLayoutInfo.getRecyclerWidth());

        // The shared config receives titles and account validity first, then getDataEditHome, then
        // the per-row thumbnail counts from ShelfLayoutInfo that decide how many books each
        // section can hold.
        HomeAdapterConfig config = HomeAdapterConfig.getInstance(mActivity);
        setupConfig(config);
        config.getDataEditHome();
        int normalThumbnailCount = shelfLayoutInfo.getThumbnailNumByColumn();
        config.setHomeDisplayCount(normalThumbnailCount);
        int freeThumbnailCount = shelfLayoutInfo.getThumbnailNumByColumnFree();
        config.setHomeDisplayCountFree(freeThumbnailCount);

        //ゆるふわホームのアダプタを作成
        mHomeAdapter = new HomeAdapter(mActivity, config, contentsList, this);
        mHomeAdapter.setHomeEventListener(new HomeEventListenerImpl());

        // Each section is capped at its row count times the thumbnails per row. For example, 2
        // recent rows of 4 normal thumbnails let at most 8 recent books through getHomeBooks. Book
        // sections use the normal count and free-shop sections the free count.
        mRecentAdapter = (RecentBooksAdapter) setupBooksAdapter(mRecents, shelfLayoutInfo.getRecentBooksRowNum() * normalThumbnailCount, 1);
        mRecentAddAdapter = (RecentBooksAdapter) setupBooksAdapter(mRecentsAdd, shelfLayoutInfo.getRecentAddBooksRowNum() * normalThumbnailCount, 2);
        mUnPurchasedSequelAdapter = (UnPurchasedSequelBooksAdapter) setupBooksAdapter(mUnPurchasedSequel, shelfLayoutInfo.getUnPurchasedSequelBooksRowNum() * normalThumbnailCount, 6);
        mRecommedAdapter = (RecommendBooksAdapter) setupBooksAdapter(mRecommends, shelfLayoutInfo.getRecommendBooksRowNum() * normalThumbnailCount, 7);
        mPopularMaleMangaAdapter = setupFreeBooksAdapter(mPopularMaleMangas, shelfLayoutInfo.getPopularBooksRowNum() * freeThumbnailCount, 11);
        mPopularFemaleMangaAdapter = setupFreeBooksAdapter(mPopularFemaleMangas, shelfLayoutInfo.getPopularFemaleBookRowNum() * freeThumbnailCount, 10);
        // The new-arrival, novel and business sections all use getFreeBooksRowNum, so they share
        // one cap.
        mNewArrivalMaleMangaAdapter = setupFreeBooksAdapter(mNewArrivalMaleMangaBooks, shelfLayoutInfo.getFreeBooksRowNum() * freeThumbnailCount, 14);
        mNewArrivalFemaleMangaAdapter = setupFreeBooksAdapter(mNewArrivalFemaleMangaBooks, shelfLayoutInfo.getFreeBooksRowNum() * freeThumbnailCount, 15);
        mNovelLiteratureAdapter = setupFreeBooksAdapter(mNovelLiteratureBooks, shelfLayoutInfo.getFreeBooksRowNum() * freeThumbnailCount, 16);
        mBusinessAdapter = setupFreeBooksAdapter(mBusinessBooks, shelfLayoutInfo.getFreeBooksRowNum() * freeThumbnailCount, 17);

        // Counts, downloads, free history and prime free are handed over as the last GetDataThread
        // left them. They are not trimmed through getHomeBooks like the book sections.
        mHomeAdapter.setPurchaseBooksCount(mPurchaseBooksCount);
        mHomeAdapter.setDownloadedBooks(mDownloadedBook, mDownloadedBooksCount);
        mHomeAdapter.setHistoryFreeReadBooks(mHistoryFreeReadBook);
        mHomeAdapter.setPrimeFree(mPrimeFreeBooks);

        // A vertical LinearLayoutManager stacks every section in one list. Nested scrolling is
        // left on so an enclosing scrolling parent can follow the list.
        view.setAdapter(mHomeAdapter);
        view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        view.setNestedScrollingEnabled(true);
    }

    /**
     * Set up config
     */
    private void setupConfig(HomeAdapterConfig config) {
        // Nothing is set for a null config. Titles come from string resources, and the free-book
        // size is computed from mShelfLayoutInfo.
        if (config != null) {
            config.setRecentAddTitle(mActivity.getString(R.string.home_recent_add_title));
            config.setUnPurchasedSequelTitle(mActivity.getString(R.string.home_unpurchased_sequel_title));
            config.setRecommendTitle(mActivity.getString(R.string.home_recommend_title));
            config.setPrimeFreeTitle(mActivity.getString(R.string.prime_free_title));
            config.setPopularMangaTitle(mActivity.getString(R.string.popular_manga_title));
            config.setNewMaleTitle(mActivity.getString(R.string.new_arrival_manga_title));
            config.setNewFemaleTitle(mActivity.getString(R.string.new_arrival_female_manga_title));
            config.setNovelLiteratureTitle(mActivity.getString(R.string.novel_literature_title));
            config.setBusinessTitle(mActivity.getString(R.string.business_title));
            config.setIsAccountValidate(AccountInfo.INSTANCE.isCorrectAccount());
            config.calculateFreeBooksSize(mShelfLayoutInfo);
        }
    }

    private ShelfThumbnailViewAdapter setupBooksAdapter(ArrayList<BookTitleModelSmall> list, int limit, int shelfId) {
        // The adapter receives a capped copy, not the fragment's list. Later refills of the source
        // list reach the screen only through HomeAdapter.updateBooks or a full rebuild.
        ArrayList<BookTitleModelSmall> getLatestAddedBooks = getHomeBooks(list, limit);
        ShelfThumbnailViewAdapter adapter = null;

        // Ids 6 and 7 get their own adapter types, and ids 1 and 2 get a RecentBooksAdapter told
        // which section it serves. Any other id leaves the adapter null, and that null is still
        // registered on the HomeAdapter. Callers cast the result to the type that matches the id
        // they pass.
        switch (shelfId) {
            case 6: // 未購入の続刊
                adapter = new UnPurchasedSequelBooksAdapter(mActivity, R.layout.shelf_grid_item, getLatestAddedBooks, HomeFragment.this);
                break;
            case 7: // おすすめ本
                adapter = new RecommendBooksAdapter(mActivity, R.layout.shelf_grid_item, getLatestAddedBooks, HomeFragment.this);
                break;
            case 1: // 最近読んだ本
            case 2: // 最近購入した本
                adapter = new RecentBooksAdapter(mActivity, R.layout.shelf_grid_item, getLatestAddedBooks, HomeFragment.this, shelfId);
            default:
                break;
        }

        // Books and adapter are registered under the same id; HomeAdapter.updateBooks later uses
        // that id as its key.
        mHomeAdapter.setBooks(getLatestAddedBooks, shelfId);
        mHomeAdapter.setBooksAdapter(adapter, shelfId);
        return adapter;
    }

    private ShelfThumbnailViewRecyclerAdapter setupFreeBooksAdapter(ArrayList<BookTitleModelSmall> list, int limit, int shelfId) {
        ArrayList<BookTitleModelSmall> getLatestAddedBooks = getHomeBooks(list, limit);
        // Every free section shares one adapter type and differs only by list and shelf id.
        ShelfThumbnailViewRecyclerAdapter adapter = new ShelfThumbnailViewRecyclerAdapter(mActivity, getLatestAddedBooks, mActivity.getFreeBookItemLayoutResouceId(), HomeFragment.this, shelfId);

        mHomeAdapter.setBooks(getLatestAddedBooks, shelfId);
        mHomeAdapter.setFreeBooksAdapter(adapter, shelfId);
        return adapter;
    }

    /**
     * Get data from HomeBooks
     *
     */
    private ArrayList<BookTitleModelSmall> getHomeBooks(ArrayList<BookTitleModelSmall> list, int limit) {
        // Always returns a fresh list, so callers never share storage with the source list.
        ArrayList<BookTitleModelSmall> newList = new ArrayList<BookTitleModelSmall>();
        try {
            // List check
            if (list == null || list.size() <= 0) {
                return newList;
            }

            // Get a data from a list and set to limit
            for(int i = 0; i < limit; i++) {
                if (list.size() > i) {
                    if (list.get(i) != null) newList.add(list.get(i));
                }
            }
            return newList;
        } catch (Exception e) {
            return newList;
        }
    }

    //表示の最新化 **/
    @Override
    public void showShelf() {
        // 別スレッドでデータを取得
        if (mThread != null) {
            mThread = null;
        }
        // A DisplayHandler pushes the lists into the adapter and then rebuilds the view. A Handler
        // created without arguments binds to the Looper of the creating thread, so this must be
        // called from a thread that has one, normally the UI thread.
        CompleteHandler handler = new DisplayHandler();
        // true makes the thread reload the recently read list as well.
        mThread = new GetDataThread(handler, true);
        mThread.start();
    }

    /**
     * ローディングビューを表示
     */
    private void showLoadingBooksView()
    {
        // The loading view is optional in the layout; when present it is shown with the shelf
        // background applied.
        View loadingBooksProgress = getLoadingBooksProgress();
        if (loadingBooksProgress != null) {
            loadingBooksProgress.setVisibility(View.VISIBLE);
            ShelfUtil.setShelfBackground(mActivity, loadingBooksProgress);
        }
    }

    private void closeLoadingBooksView()
    {
        View loadingBooksProgress = getLoadingBooksProgress();
        if (loadingBooksProgress != null) {
            loadingBooksProgress.setVisibility(View.GONE);
        }
    }

    //最新表示状態を更新する
    public void updateDisplayNow()
    {
        // Nothing changes when the fragment cannot touch its UI; the lists keep their data for the
        // next attempt.
        if (!canUiProcessing()) {
            Logger2.logDebug();
            return;
        }

        showLoadingBooksView();

        // The recommend list becomes both the fragment's shelf list and the contents given to the
        // HomeAdapter. The shelf cache is cleared first so it holds no models for books that are
        // no longer listed.
        ArrayList<BookTitleModelSmall> recommendBooks = mRecommends;

        mShelfBooks.clear();
        mShelfBooksCache.clearBookTitleModelCache();
        mShelfBooks.addAll(recommendBooks);
        // This rebuilds the HomeAdapter and every section adapter from the current lists. It is
        // how free-shop and prime-free data loaded by GetDataThread reach the screen, since
        // CompleteHandler does not push those sections.
        createContentsShelfView(recommendBooks);
        setupSwipeEnabled();

        closeLoadingBooksView();
    }

    //ダイアログ表示処理 **/
    public void homeInAppMsg() {
        // Runs only while the home tab is the activity's current fragment.
        if (!(mActivity.getCurFragment() instanceof HomeFragment)) {
            return;
        }
        // For a valid account, nothing happens until the confirmed_sync flag in the shelf
        // preferences has been set.
        if (AccountInfo.INSTANCE.isCorrectAccount()) {
            int boot = PreferenceManager2.getInstance().getInt2("boot", 1, PreferenceKey.SHELF_PREFERNCE);
            boolean confirmedSync = PreferenceManager2.getInstance().getBoolean2("confirmed_sync", false, PreferenceKey.SHELF_PREFERNCE);
            boolean webview_permission = PreferenceManager2.getInstance().getBoolean2("webview_permission", false, PreferenceKey.SHELF_PREFERNCE);
            String prefix_baseUrl = PreferenceManager2.getInstance().getString2("prefix_baseUrl", "", PreferenceKey.SHELF_PREFERNCE);
            boolean fistinstall = PreferenceManager2.getInstance().getBoolean2("first_Install_State", false, PreferenceKey.SHELF_PREFERNCE);
            boolean aquisitionfirst = PreferenceManager2.getInstance().getBoolean2("first_user", true, PreferenceKey.SHELF_PREFERNCE);
            int aquisitionfirstext = PreferenceManager2.getInstance().getInt2("first_user_extension", 0, PreferenceKey.SHELF_PREFERNCE);
            boolean aquisitionlogin = PreferenceManager2.getInstance().getBoolean2("login_user", false, PreferenceKey.SHELF_PREFERNCE);
            int aquisitionloginext = PreferenceManager2.getInstance().getInt2("login_user_ext", 0, PreferenceKey.SHELF_PREFERNCE);
            String aquisitionaction = PreferenceManager2.getInstance().getString2("login_user_action", "", PreferenceKey.SHELF_PREFERNCE);
            String aquisitionlabel = PreferenceManager2.getInstance().getString2("login_user_label", "", PreferenceKey.SHELF_PREFERNCE);
            boolean aquisitionpurchased = PreferenceManager2.getInstance().getBoolean2("login_user_purchased", true, PreferenceKey.SHELF_PREFERNCE);
            if (!confirmedSync) { // 同期確認前はなにもしない
                return;
            }
        }

        // A dialog shown by this fragment, by ShelfUtil or by the activity suppresses the event,
        // so view_home is logged only when none is up.
        if (isShowingDialog() || mActivity.isShowingDialog()) {
            return;
        }

        AnalyticsTracker.getInstance().logEvent("view_home");
    }

    //同期から来た場合のリブート確認プロパティをもっておき、ホームで実行 */
    private void startSyncFromActivity(final int trigger) {
        // Checks run in a fixed order: first a pending reboot notice, then the developer-options
        // flag, then an interrupted shelf rebuild. Only when none applies does the activity start
        // the sync with the given trigger. Every branch that re-enters this method first clears
        // its flag or resets the rebuild state, which is what ends the recursion.
        ShelfStorage.getHomeInstance();
        boolean isSyncReboot = PreferenceManager2.getInstance().getBoolean2("home_reboot_dialog_for_error", false, PreferenceKey.HOME_SHELF_PREFERNCE);
        // The flag is cleared right after the dialog is shown, so the re-entry on dismiss passes
        // this branch and moves on to the next check.
        if (isSyncReboot) {
            mInformationDialog = new InformationDialog(mActivity,
                    R.string.shelf_tab_home, R.string.sync_fail_retry,
                    R.string.alert_reboot, null,
                    false, true);
            mInformationDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callStartSyncFromActivity(HomeFragment.this, trigger);
                }
            });
            mInformationDialog.dialog.show();
            ShelfStorage.getHomeInstance();
            PreferenceManager2.getInstance().putBoolean("home_reboot_dialog_for_error", false, PreferenceKey.HOME_SHELF_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.HOME_SHELF_PREFERNCE);
            return;
        }
        // If this flag is set but the system setting reads anything other than 1, the flag stays
        // set and the flow continues to the rebuild check.
        if (PreferenceManager2.getInstance().getBoolean2("developer_options_setup_off", false, PreferenceKey.SHELF_PREFERNCE)) {
            // 設定値を読めなかった場合も開発者モードとして扱う
            boolean isDevMode = true;
            try {
                // Settings.Secure.getInt returns the supplied default 0 when the key is absent, so
                // only an exception keeps the initial true.
                isDevMode = (Settings.Secure.getInt(mActivity.getContentResolver(), "development_settings_enabled", 0) == 1);
            } catch (Exception ignore) {}

            if (isDevMode) {
                // The flag is written and committed before the dialog is built, so both the
                // dismiss listener and the catch below re-enter with the flag off.
                PreferenceManager2.getInstance().putBoolean("developer_options_setup_off", false, PreferenceKey.SHELF_PREFERNCE);
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
                try {
                    mInformationDialog = new InformationDialog(mActivity,
                            R.string.error_dialog_title, R.string.developer_options_dialog,
                            R.string.alert_ok, null,
                            false, false);
                    mInformationDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            callStartSyncFromActivity(HomeFragment.this, trigger);
                        }
                    });
                    mInformationDialog.dialog.show();
                } catch (Exception e) {
                    // If the dialog cannot be built, this re-enters immediately, past this branch
                    // now that the flag is cleared.
                    startSyncFromActivity(trigger);
                }
                return;
            }
        }
        // While a shelf rebuild is marked as running, the saved rebuild state picks the recovery
        // path. A DataException carrying the trigger is reported through crashlyticsLogRebuild
        // before any dialog.
        if (ShelfState.isShelfRebuilding()) {
            final ShelfRebuildState state = ShelfRebuildState.valueOf(ShelfState.getShelfRebuildState());
            Objects.toString(state);
            Logger2.logDebug();
            mActivity.crashlyticsLogRebuild(new DataException("startSyncFromActivity trigger:" + trigger, 2), state);

            switch (state) {
                // Deletion stages set the recovery flag and offer only OK, which logs the user id
                // and restarts the rebuild in recovery mode 3. This path does not re-enter the
                // sync.
                case DELETE_BACKUP:
                case DELETE_FILE: {
                    ShelfState.setShelfRebuildRecovery(true);
                    mInformationDialog = new InformationDialog(mActivity,
                            R.string.recover_cancel_dialog_title, R.string.recover_cancel_dialog,
                            R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Analytics
                            Bundle bundle = new Bundle();
                            bundle.putString("data", AccountInfo.INSTANCE.getUserId());
                            AnalyticsTracker.getInstance().logEvent("suspend_clean_bookshelf", bundle);

                            mActivity.setRecoveryMode(3);
                            mActivity.startRebuildShelf();
                        }
                    }, false, true);
                }
                return;
                // A backup-history stage is undone without asking: the saved acquisition and
                // revision values are written back, the rebuild state is reset, and the method
                // runs again from the top.
                case BACKUP_HISTORY: {
                    // Restore recovery info
                    restoreShelfInfo();

                    ShelfState.resetShelfRebuild();
                    startSyncFromActivity(trigger);
                }
                return;
                // The user chooses between two paths. OK continues the rebuild in mode 3. Cancel
                // restores the database from backup, writes back the saved values, resets the
                // rebuild state, sets mode 1 and re-enters the sync checks.
                case RESTORE_HISTORY: {
                    ShelfState.setShelfRebuildRecovery(true);
                    mConfirmDialog = new CommonDialog(mActivity, R.string.recover_dialog_title, R.string.recover_continue_dialog,
                            R.string.alert_ok, R.string.alert_cancel,
                            new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Analytics
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "continue");
                            bundle.putString("select", "ok");
                            bundle.putString("data", AccountInfo.INSTANCE.getUserId());
                            AnalyticsTracker.getInstance().logEvent("error_clean_bookshelf", bundle);

                            // Continue recover
                            mActivity.setRecoveryMode(3);
                            mActivity.startRebuildShelf();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Analytics
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "continue");
                            bundle.putString("select", "cancel");
                            bundle.putString("data", AccountInfo.INSTANCE.getUserId());
                            AnalyticsTracker.getInstance().logEvent("error_clean_bookshelf", bundle);

                            // Cancel recover
                            try {
                                // A failed restore is only logged; the cancel path still
                                // continues, so the rebuild state is reset whatever the database
                                // outcome.
                                BookDatabase.getInstance().restoreFromBackup();
                            } catch (DatabaseException e) {
                                Logger2.logException(e);
                            }
                            // Restore recovery info
                            restoreShelfInfo();

                            ShelfState.resetShelfRebuild();
                            mActivity.setRecoveryMode(1);
                            startSyncFromActivity(trigger);
                        }
                    }, false);
                }
                return;
                // Both stages show the same notice, and the captured state decides the action on
                // OK. DELETE_HISTORY compacts the database and REGET_HISTORY restores it from
                // backup. Both then write back the saved values, reset, set mode 1 and re-enter.
                case DELETE_HISTORY:
                case REGET_HISTORY: {
                    mInformationDialog = new InformationDialog(mActivity, R.string.recover_dialog_title, R.string.recover_restore_dialog_message,
                            R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Analytics
                            Bundle bundle = new Bundle();
                            bundle.putString("error", "restore");
                            bundle.putString("select", "ok");
                            bundle.putString("data", AccountInfo.INSTANCE.getUserId());
                            AnalyticsTracker.getInstance().logEvent("error_clean_bookshelf", bundle);

                            if (state == ShelfRebuildState.DELETE_HISTORY) {
                                try {
                                    BookDatabase.getInstance().compactDatabase();
                                } catch (DatabaseException e) {
                                    Logger2.logException(e);
                                }
                            } else {
                                // Restore
                                try {
                                    BookDatabase.getInstance().restoreFromBackup();
                                } catch (DatabaseException e) {
                                    Logger2.logException(e);
                                }
                            }

                            // Restore recovery info
                            restoreShelfInfo();

                            ShelfState.resetShelfRebuild();
                            mActivity.setRecoveryMode(1);
                            callStartSyncFromActivity(HomeFragment.this, trigger);
                        }
                    }, false, true);
                }
                return;
                // Any other rebuild state is cleared, and the method runs again to reach the
                // normal sync.
                default:
                    ShelfState.resetShelfRebuild();
                    startSyncFromActivity(trigger);
                    return;
            }
        }
        // Reached only when no earlier check returned; the trigger is passed through unchanged.
        mActivity.startSync(trigger);
    }

    /**
     * startSyncFromActivity caller
     * @param instance HomeFragment instance
     * @param trigger 同期のきっかけ
     */
    public static void callStartSyncFromActivity(HomeFragment instance, int trigger) {
        // Static bridge used by the dialog listeners to re-enter the private method with the same
        // trigger.
        instance.startSyncFromActivity(trigger);
    }

    /**
     * Restore shelf info to preferences
     */
    private void restoreShelfInfo() {
        // Update preferences
        new HistoryAcquisition();
        // Each live value is overwritten by its rebuild_ counterpart from the shelf preferences,
        // falling back to the fixed defaults given here when that counterpart is missing. The two
        // acquisition dates are stored through their own classes' static savers.
        HistoryAcquisition.saveAcquisitionDate(PreferenceManager2.getInstance().getString2("rebuild_acquisition_date",
                "1970-01-01T00:00:00Z", PreferenceKey.SHELF_PREFERNCE));

        String revisionNo = PreferenceManager2.getInstance().getString2("rebuild_revision_no",
                "0", PreferenceKey.SHELF_PREFERNCE);
        String changeFlag = PreferenceManager2.getInstance().getString2("rebuild_change_flg",
                "0", PreferenceKey.SHELF_PREFERNCE);

        // Update preferences
        PreferenceManager2.getInstance().putString("revision_no", revisionNo, PreferenceKey.SHELF_REVISION_PREFERENCE);
        PreferenceManager2.getInstance().putString("change_flg", changeFlag, PreferenceKey.SHELF_REVISION_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_REVISION_PREFERENCE);

        // Update preferences
        new DisposableAcquisition();
        DisposableAcquisition.saveAcquisitionDate(PreferenceManager2.getInstance().getString2("rebuild_disposable_date",
                "19700101T000000+0900", PreferenceKey.SHELF_PREFERNCE));
    }

    /**
     * restoreShelfInfo caller
     * @param instance HomeFragment instance
     */
    public static void callRestoreShelfInfo(HomeFragment instance) {
        instance.restoreShelfInfo();
    }

    @Override
    public void onRefresh() {
        updateDisplay();
    }

    /**
     * 最近読んだ本を含めデータを再取得して画面を更新*/
    @Override
    public void onRefreshData() {
        // true reloads the recently read list too, while onRefreshDataExceptRecents passes false
        // and keeps the current recents.
        updatedata(true);
    }

    /**
     * 最近読んだ本を除きデータを再取得して画面を更新*/
    public void onRefreshDataExceptRecents() {
        updatedata(false);
    }

    //データ取得を行う */
    private void updatedata(boolean getRecents) {
        // 別スレッドでデータを取得
        if (mThread != null) {
            mThread = null;
        }
        // A plain CompleteHandler updates the existing adapter in place without rebuilding the
        // view, unlike the DisplayHandler used by showShelf.
        CompleteHandler handler = new CompleteHandler();
        mThread = new GetDataThread(handler, getRecents);
        mThread.start();
    }

    //家表示データの更新 */
    @Override
    public void requestNotifyDataSetChanged()
    {
        // Only the four book-section adapters are notified here; free-shop sections are refreshed
        // through HomeAdapter in updateHomeBooks.
        if (mRecentAdapter != null) {
            mRecentAdapter.notifyDataSetChanged();
        }
        if (mRecentAddAdapter != null) {
            mRecentAddAdapter.notifyDataSetChanged();
        }
        if (mUnPurchasedSequelAdapter != null) {
            mUnPurchasedSequelAdapter.notifyDataSetChanged();
        }
        if (mRecommedAdapter != null) {
            mRecommedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * アクティブ時の処理
     */
    @Override
    public void onActive(int subPosition)
    {
        Logger2.logDebug();
        mActivity.closeOptionsMenu();

        // Swipe availability is recomputed on activation from the activity's current sync and
        // acquisition state.
        setupSwipeEnabled();

        // When the activity's current fragment is a home sub-fragment, the activation is forwarded
        // to it with the same sub position.
        if (ShelfUtil.isSubHomeFragment(mActivity.getCurFragment())) {
            mActivity.getCurFragment().onActive(subPosition);
        }
        homeInAppMsg();
    }

    private void setupSwipeEnabled() {
        boolean refreshable;
        // Refresh is allowed only while neither a sync nor a content acquisition is running.
        if (mActivity.isNowSync() || mActivity.isContentsAcquisition()) {
            refreshable = false;
        } else {
            refreshable = true;
        }
        setupSwipe(refreshable);
    }

    private void setupSwipe(final boolean refreshable) {
        if(getView() == null) {
            Logger2.logDebug();
            return;
        }
        // The view can be gone when a sync callback arrives; the null checks above and below make
        // that a no-op.
        final ShelfSwipeRefreshLayout swipeList = (ShelfSwipeRefreshLayout) getView().findViewById(R.id.shelf_swipe_contents);
        if (swipeList != null) {
            // The sync calls this from its worker thread: the spinner is changed on the UI thread,
            // where stopSwipeRefreshing posts its change too.
            swipeList.post(new Runnable() {
                @Override
                public void run() {
                    swipeList.setSwipeRefreshEnabled(refreshable);
                }
            });
        }
    }

    /**
     * setupSwipe caller
     * @param instance HomeFragment instance
     * @param refreshable スワイプ更新を有効にするか
     */
    public static void callSetupSwipe(HomeFragment instance, boolean refreshable) {
        instance.setupSwipe(refreshable);
    }

    // 更新を中止
    @Override
    public void onMoveCancel()
    {
        setupSwipeEnabled();
    }

    @Override
    public void onStartSynchronization(int type) {
        // Swipe is turned off for the whole sync and back on at its end, whatever the sync type.
        setupSwipe(false);
    }

    @Override
    public void onEndSynchronization(int type) {
        setupSwipe(true);
    }

    //戻るボタン押下時の処理
    @Override
    public boolean onBackPressed()  {
        // false leaves back-button handling to the activity.
        return false;
    }

    public void onMovePage()
    {
        // 0 stops the spinner immediately, unlike the 2000 ms delay used after a pull.
        stopSwipeRefreshing(0);
    }

    @Override
    public void onActiveForBackPressed()
    {
        homeInAppMsg();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Header height and thumbnail widths are set on the shared layout info before any view
        // exists, so they are in place for the first createContentsShelfView.
        ShelfLayoutInfo shelfLayoutInfo = getShelfLayoutInfoInstance();
        if (DeviceUtil.isTablet()) {
            shelfLayoutInfo.setHomeHeaderHeight(HOME_PAGE_HEADER_HEIGHT_3X);
        } else {
            shelfLayoutInfo.setHomeHeaderHeight(HOME_PAGE_HEADER_HEIGHT);
        }
        if (AccountInfo.INSTANCE.isCorrectAccount()) {
            if (DeviceUtil.isTablet()) {
                shelfLayoutInfo.setGridThumbnailWidth(144);
            } else {
                shelfLayoutInfo.setGridThumbnailWidth(92);
            }
        }
        shelfLayoutInfo.setPixelThumbnailWidth(shelfLayoutInfo.getRecyclerWidth());
    }

    //Viewの作成 */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The first view after construction, or after a sync has cleared mGetCompleted, goes
        // through updateDisplay. Once a load has completed, the view is rebuilt straight from the
        // lists already held.
        if (!mGetCompleted) {
            updateDisplay();
        } else {
            updateDisplayNow();
        }
    }

    /**
     * ポーズ
     */
    @Override
    public void onPause()
    {
        // The spinner is stopped before pausing so it is not left running while the tab is paused.
        stopSwipeRefreshing(0);
        super.onPause();
    }

    /**
     * @param millis swipeEnableずれこみ防止
     */
    private void stopSwipeRefreshing(int millis) {
        ShelfSwipeRefreshLayout swipeList = getSwipeList();
        if (swipeList != null) {
            swipeList.stopSwipeRefreshing(millis);
        }
    }

    /**
     * stopSwipeRefreshing caller
     * @param instance HomeFragment instance
     */
    public static void callStopSwipeRefreshing(HomeFragment instance) {
        // The 2000 ms value is the only non-zero delay passed to stopSwipeRefreshing in this
        // class.
        instance.stopSwipeRefreshing(2000);
    }

    //リジューム
    @Override
    public void onResume()
    {
        super.onResume();

        // ShelfState(0) supplies the persisted boot value; changes are written back explicitly
        // through PreferenceManager2.
        ShelfState shelfInfo = new ShelfState(0);
        // A stored 1 is bumped to 2 and persisted here, and a 2 leads into startSync, which writes
        // 0 once no migration error is pending. For example, a resume that reads 1 writes 2 and
        // continues straight into the boot-2 branch and startSync. After startSync has written 0,
        // later resumes take the first-sync or message path.
        int boot = shelfInfo.boot;
        // Push is started on every resume, before any of the early returns below.
        PushControl.startPush(this.getActivity().getApplication());

        if (boot == 1) {
            shelfInfo.boot = 2;
            PreferenceManager2.getInstance().putInt("boot", shelfInfo.boot, PreferenceKey.SHELF_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
            boot = 2;
        }

        // A pending guidance wait consumes its flag and skips the rest of this resume, including
        // the boot-2 sync. Any bump to 2 has already been persisted, so a later resume takes that
        // branch.
        if (GuidanceManager.getInstance().waitToHomeSync) {
            GuidanceManager.getInstance().setWaitToHomeSync(false);
            return;
        }

        if (boot == 2) {
            mCurrentShelfId = mShelfInfo.getRecommendShelfId();
            mActivity.setNeedFirstSync(false);

            // mOffCheck lets a later resume skip checkLastMember: when the check fails, the flag
            // is set, and the next boot-2 resume starts the sync directly.
            if (mOffCheck || ShelfUtil.checkLastMember(mActivity)) {
                // Whether or not push is already configured, the sync starts with the same state.
                // The only difference is that init_push is recorded through savePushInit when it
                // was not yet set.
                if (PreferenceManager2.getInstance().getBoolean2(PushControl.appName, false, PreferenceKey.SHELF_PREFERNCE)) { // プッシュ通知が構成済の場合 **/
                    startSync(shelfInfo);
                } else { // プッシュ通知が未構成の場合
                    if (!PreferenceManager2.getInstance().getBoolean2("init_push", false, PreferenceKey.SHELF_PREFERNCE)) {
                        PushControl.savePushInit(true);
                        startSync(shelfInfo);
                    } else {
                        startSync(shelfInfo);
                    }
                }
            } else { // アカウントチェックを通過していない場合
                mOffCheck = true;
            }
            return;
        }
        //第一回同期
        if (mActivity.isNeedFirstSync()) {
            mActivity.setNeedFirstSync(false);
            if (ShelfUtil.checkLastMember(mActivity)) { // アカウントチェック通過してる場合
                if (!PreferenceManager2.getInstance().getBoolean2("init_push", false, PreferenceKey.SHELF_PREFERNCE)) {
                    PushControl.savePushInit(true);
                    startSync(shelfInfo);
                } else {
                    startSync(shelfInfo);
                }
            }
            return;
        }
        else {
            //ダイアログ表示処理 **/
            homeInAppMsg();
        }

    }

    /**
     * 同期動作をスタートさせる * @param aExcecPref */
    public void startSync(final ShelfState aExcecPref)
    {
        // Boot 2 follows the bump made in onResume. Any other value starts the sync with trigger 7
        // until sync has been confirmed, and with trigger 1 after that.
        if (aExcecPref.boot == 2) {
            // A pending migration error replaces the sync with cleanup. That cleanup is an error
            // dialog whose button calls startSync again with the same state, a database upgrade, a
            // reset shelf revision, cleared thumbnails, reading history marked deleted in both the
            // default and last preferences, and a reset acquisition date.
            if (PreferenceManager2.getInstance().getBoolean2("new_table_updated_err", false, PreferenceKey.SHELF_PREFERNCE)) {
                mErrorDialog = new MessageDialog(mActivity, R.string.error_dialogtitle, R.string.error_message_migrate,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSync(aExcecPref);
                        }
                    });
                DbUpgradeState.setInProgress(false);
                //データベースアップグレード実行
                DatabaseUpgrader upgrader = new DatabaseUpgrader(mActivity, BookDatabase.getInstance().getDatabase());
                // The upgrade runs on its own thread, so the cleanup below proceeds at once
                // without waiting for it.
                new Thread(upgrader::upgrade).start();

                //本棚同期の情報を削除
                BookDatabase.getInstance();
                BookDatabase.saveShelfRevision("", "0");

                //サムネイルの削除
                BookFileHelper.getInstance(mActivity).clearThumbnailDir();

                //閲覧履歴の削除
                final ReadingHistory history = new ReadingHistory();
                history.markDeleted();
                history.clearDeleteFlag();
                final ReadingHistory lastHistory = new ReadingHistory(PreferenceSource.LAST_PREFERNCE);
                lastHistory.markDeleted();
                lastHistory.clearDeleteFlag();
                new HistoryAcquisition();
                HistoryAcquisition.resetAcquisitionDate();
                return;
            } else {
                // Boot is persisted as 0 before the sync starts, so later resumes no longer enter
                // the boot-2 branch.
                aExcecPref.boot = 0;
                PreferenceManager2.getInstance().putInt("boot", aExcecPref.boot, PreferenceKey.SHELF_PREFERNCE);
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
                startSyncFromActivity(7);
                return;
            }
        } else if (!aExcecPref.confirmedSync) {
            startSyncFromActivity(7);
        } else {
            startSyncFromActivity(1);
        }
    }

    /**
     * 同期タスク
     */
    public class DataSyncTask extends AsyncTask<Void, Void, String[]> {

        //コンストラクタ
        private DataSyncTask() {
            super();
        }

        @Override
        public String[] doInBackground(Void... params) {
            // The completed flag is cleared from the worker thread, so a view created during the
            // sync reloads through onViewCreated.
            setGetCompleted(HomeFragment.this, false);
            // The activity's sync runs on this task's worker thread, and its result decides swipe:
            // true leaves swipe off and false turns it back on. setupSwipe posts that change to
            // the UI thread.
            boolean bSurvived = mActivity.startSync(3);
            callSetupSwipe(HomeFragment.this, !bSurvived);
            return null;
        }

    }

    /**
     * ダイアログが表示中かどうか
     * @return true:ダイアログが表示中 false:ダイアログが表示されていない
     */
    private boolean isShowingDialog() {
        // Covers this fragment's three dialog fields plus any shelf dialog tracked by ShelfUtil; a
        // null field counts as not showing.
        if (mConfirmDialog != null && mConfirmDialog.dialog.isShowing()) {
            return true;
        }

        if (mErrorDialog != null && mErrorDialog.dialog.isShowing()) {
            return true;
        }

        if (mInformationDialog != null && mInformationDialog.isShowing()) {
            return true;
        }

        if (ShelfUtil.isDialogshowing()) {
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // ダイアログをすべてクローズする
        closeDialog();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // データ同期タスクをキャンセルする。
        if (mDataSyncTask != null) mDataSyncTask.cancel(true);
        // The field is cleared after cancel(true), which may interrupt the worker, so it no longer
        // refers to a cancelled task.
        mDataSyncTask = null;
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only a valid account rebuilds the view after a configuration change.
        if (AccountInfo.INSTANCE.isCorrectAccount()) {
            updateDisplayNow();
        }
    }

    /**
     * 子スレッド中のメッセージ受信用ハンドラー
     * このハンドラーはメインスレッドで動く */
    public class CompleteHandler extends Handler {

        private CompleteHandler() {}

        @Override
        public void handleMessage(Message msg)
        {
            // The message is dropped when the UI cannot be touched or the view has not been built
            // yet. In that case mGetCompleted stays false and mThread keeps its reference.
            if (!canUiProcessing()) {
                Logger2.logDebug();
                return;
            }

            if (peekHomeAdapter(HomeFragment.this) == null) {
                return;
            }

            // Section data is pushed under the ids used by setupBooksAdapter: 1 for recently read,
            // 2 for recently bought, 6 for sequels and 7 for recommendations. Free-shop and
            // prime-free sections are not updated here; they reach the screen when the view is
            // rebuilt.
            peekHomeAdapter(HomeFragment.this).updateBooks(peekRecents(HomeFragment.this),
                    1);
            peekHomeAdapter(HomeFragment.this).updateBooks(peekRecentsAdd(HomeFragment.this),
                    2);
            peekHomeAdapter(HomeFragment.this).updateDownloadedBooks(peekDownloadedBook(HomeFragment.this),
                    peekDownloadedBooksCount(HomeFragment.this));
            peekHomeAdapter(HomeFragment.this).updateHistoryFreeReadBooks(peekHistoryFreeReadBook(HomeFragment.this));

            // 未購入の続刊を表示する
            ArrayList<BookTitleModelSmall> unPurchasedSequel = peekUnPurchasedSequel(HomeFragment.this);
            // A null list is replaced by an empty one so updateBooks never receives null.
            if (unPurchasedSequel == null) {
                unPurchasedSequel = new ArrayList<BookTitleModelSmall>();
            }
            peekHomeAdapter(HomeFragment.this).updateBooks(unPurchasedSequel, 6);

            ArrayList<BookTitleModelSmall> recommendBooks = peekRecommends(HomeFragment.this);
            if (recommendBooks == null) {
                recommendBooks = new ArrayList<BookTitleModelSmall>();
            }
            peekHomeAdapter(HomeFragment.this).updateBooks(recommendBooks, 7);
            // The recommend books also become the fragment's shelf list, the same swap
            // updateDisplayNow makes. This keeps status updates through mShelfBooksCache in step
            // with what is shown.
            mShelfBooks.clear();
            mShelfBooksCache.clearBookTitleModelCache();
            mShelfBooks.addAll(recommendBooks);
            peekHomeAdapter(HomeFragment.this).setShelfId(mCurrentShelfId);
            peekHomeAdapter(HomeFragment.this).updateData(recommendBooks);

            //メンバー変数をクリア
            clearThread(HomeFragment.this);

            // The load is marked complete only after every list is in the adapter; onViewCreated
            // relies on this to choose a rebuild over a reload.
            setGetCompleted(HomeFragment.this, true);
        }
    }

    /**
     * 表示用ハンドラー
     * このハンドラーはメインスレッドで動く */
    public class DisplayHandler extends CompleteHandler {

        private DisplayHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The in-place adapter update runs first, then the full rebuild, so both work from the
            // same lists.
            super.handleMessage(msg);
            updateDisplayNow();
        }
    }

    /**
     * 各種データを取得するスレッド * 取得は、別スレッドで行う。
     * 取得が完了したら、メッセージをHandlerに送信して通知を行う。
     */

    public class GetDataThread extends Thread {

        /**
         * Receives the single completion message; the loaded data itself travels through the
         * fragment's fields.
         */
        private Handler mHandler;
        private boolean mGetRecents;

        //コンストラクタ
        /* @param handler メッセージを受信するHandler
         * @param getRecents 最近読んだ本を取得するか否か */
        public GetDataThread(Handler handler, boolean getRecents) {
            mHandler = handler;
            mGetRecents = getRecents;
            // Cleared in the constructor, on the calling thread, so mGetCompleted is false from
            // the moment a load is queued until its handler finishes.
            setGetCompleted(HomeFragment.this, false);
        }

        /**
         * スレッド処理 */
        @Override
        public void run() {
            // Loads run one after another on this thread. Each list is refilled under its own
            // lock, while the purchase and download counts are plain field writes that the handler
            // reads later.
            setPurchaseBooksCount(HomeFragment.this, readPurchaseBooksCount(HomeFragment.this));

            // Skipped for onRefreshDataExceptRecents, which leaves the recently read list and its
            // cache as they were.
            if (mGetRecents) {
                callGetRecents(HomeFragment.this, peekRecents(HomeFragment.this),
                        peekRecentsCache(HomeFragment.this));
            }
            callGetRecentsAdd(HomeFragment.this, peekRecentsAdd(HomeFragment.this),
                    peekRecentsAddCache(HomeFragment.this));
            callGetUnPurchasedSequel(HomeFragment.this, peekUnPurchasedSequel(HomeFragment.this));
            callGetRecommends(HomeFragment.this, peekRecommends(HomeFragment.this));
            callGetDownloadedAdd(HomeFragment.this, peekDownloadedBook(HomeFragment.this));
            setDownloadedBooksCount(HomeFragment.this, readDownloadedBooksCount(HomeFragment.this));
            callGetHistoryFreeReadAdd(HomeFragment.this, peekHistoryFreeReadBook(HomeFragment.this));
            callGetPrimeFree(HomeFragment.this, peekPrimeFreeBooks(HomeFragment.this));
            // The shelf id selects which free shelf is read; each id matches the one given to
            // setupFreeBooksAdapter for the same list.
            callGetFreeReadings(HomeFragment.this, peekPopularMaleMangas(HomeFragment.this), 11);
            callGetFreeReadings(HomeFragment.this, peekPopularFemaleMangas(HomeFragment.this), 10);
            callGetFreeReadings(HomeFragment.this, peekNewArrivalMaleMangaBooks(HomeFragment.this), 14);
            callGetFreeReadings(HomeFragment.this, peekNewArrivalFemaleMangaBooks(HomeFragment.this), 15);
            callGetFreeReadings(HomeFragment.this, peekNovelLiteratureBooks(HomeFragment.this), 16);
            callGetFreeReadings(HomeFragment.this, peekBusinessBooks(HomeFragment.this), 17);

            //メッセージを送信
            Message msg = new Message();
            // The message carries no data; the handler reads the fragment's fields directly.
            mHandler.sendMessage(msg);
        }
    }

    /**
     * ゆるふわホームの内部イベントリスナーです
     */
    public class HomeEventListenerImpl implements HomeAdapter.IHomeEventListener {
        /**
         * 最近読んだBookTitleModelSmallをLongTapしたときの処理
         * HomeFragment用
         * @param view 最近読んだViewGroup(ホーム)
         */
        @Override
        public void onLongTapRecent(View view) {
            // 編集考慮コールバック
            if (checkEditable(null)) {
                // A long press opens the delete confirmation only when checkEditable allows
                // editing.
                callDeleteRecentlyPreference(HomeFragment.this);
            }
        }

        /**
         * エラーボタンを押下した時の処理
         *
         * @param view エラーボタン
         */
        @Override
        public void onTapConnectErrorButton(View view) {
            // The error button retries the sync with trigger 9.
            mActivity.startSync(9);
        }

        /**
         * 最近読んだBookTitleModelSmallをタップしたときの処理
         *
         * @param view 最近読んだViewGroup(ホーム)
         */
        @Override
        public void onTapRecent(View view, BookTitleModelSmall bookTitleModel) {
            // The tap is passed back to HomeAdapter, and nothing happens if the adapter has not
            // been built.
            if (peekHomeAdapter(HomeFragment.this) != null) {
                peekHomeAdapter(HomeFragment.this).onTapRecent(view);
            }
        }

        /**
         * 未購入の続刊をタップしたときの処理
         *
         * @param view    未購入の続刊のView(ホーム)
         * @param unPurchModelSmall 未購入の続刊書籍
         */
        @Override
        public void onTapUnPurchasedSequel(View view, BookTitleModel unPurchModelSmall) {
            // A failure to show the menu is logged, and the analytics event below is still sent.
            try {
                ContentsMenuDialog.getInstance().show(mActivity, unPurchModelSmall,
                        ContentsMenuDialog.getInstance().menuItems, TitleMode.TITLE_VOL_NAME);
            } catch (Exception e) {
                Logger2.logException(e);
            }
            // Analytics
            Bundle bundle = new Bundle();
            // item_id is built from getTitleID() and getVolNo() joined with +.
            bundle.putString("item_id", unPurchModelSmall.getTitleID() + unPurchModelSmall.getVolNo());
            AnalyticsTracker.getInstance().logEvent("tap_unpurchase_cover", bundle);
        }

        /**
         * 最近購入した書籍をタップしたときの処理
         *
         * @param view    最近買ったViewGroup(ホーム)
         * @param bookTitleModel 書籍
         */
        @Override
        public void onTapRecentAdd(View view, BookTitleModelSmall bookTitleModel) {
            if (peekHomeAdapter(HomeFragment.this) != null) {
                peekHomeAdapter(HomeFragment.this).onTapRecentAdd(view);
            }
        }

        /**
         * ダウンロードした本一覧を開きます。
         *
         * @param view ダウンロードした本のボタン
         */
        @Override
        public void onClickDownloadedBooksButton(View view) {
            // アナリティクス送信
            Bundle bundle = PreferenceEditor.createBundle("select_from", "home");
            // The bundle marks the home screen as the source of the download-list tap.
            AnalyticsTracker.getInstance().logEvent("tap_download_list", bundle);
            mActivity.openDownloadedBooksFragment();
        }

        /**
         * 編集を行う。
         *
         * @param view 編集ボタン
         */
        @Override
        public void onClickEditHomeButton(View view) {
            // Analytics
            Bundle bundle = PreferenceEditor.createBundle("select_from", "button");
            AnalyticsTracker.getInstance().logEvent("view_edithome", bundle);
            mActivity.goToEditHomeFragment();
        }

        /**
         * ログインボーナスボタンをタップしたときの処理
         *
         * @param view 最近メインView(ホーム)
         */
        @Override
        public void onClickLoginBonusButton(View view) {
            AnalyticsTracker.getInstance().logEvent("tap_bonus_button");
            // The bundle key is resolved at tap time, and the resulting path goes through
            // goToBonusUrl with the https protocol.
            callGoToBonusUrl(HomeFragment.this, getResourceBundle().getString(BONUS_KEY_LOGINBONUS));
        }

        /**
         * ログインボタンを本タップしたときの処理
         *
         * @param view 最近メインView(ホーム)
         */
        @Override
        public void onClickLoginButton(View view) {
            // Analytics
            AnalyticsTracker.getInstance().logEvent("view_login");
            mActivity.startActivitySettingAccount();
        }

        /**
         * 新規登録ボタンを本タップしたときの処理
         *
         * @param view 最近メインView(ホーム)
         */
        @Override
        public void onClickRegisterButton(View view) {
            mActivity.startActivityRegisterAccount();
            // Analytics
            AnalyticsTracker.getInstance().logEvent("sign_up_home_begin");
        }

        /**
         * 初めての方ボタンを本タップしたときの処理
         *
         * @param view 最近メインView(ホーム)
         */
        @Override
        public void onClickSupportNewUserButton(View view) {
            // Unlike the bonus pages, this address includes the help domain. It is handed to
            // whichever activity handles ACTION_VIEW instead of the store view.
            String protocol = getResourceBundle().getString("protocolHttps").trim();
            String path = getResourceBundle().getString("supportNewUserURL").trim();
            String domain = getResourceBundle().getString("helpDomain").trim();

            String url = WebViewUtil.getBLSiteFixURL(protocol, path, domain);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

            // Analytics
            AnalyticsTracker.getInstance().logEvent("view_firsttime_guide_begin");
        }

        /**
         * CPN Gachaボタン押下時処理
         *
         * @param view 家のView
         */
        @Override
        public void onClickCpngachaButton(View view){
            // Analytics
            AnalyticsTracker.getInstance().logEvent("tap_cpngacha_button");
            callGoToBonusUrl(HomeFragment.this, getResourceBundle().getString(BONUS_KEY_CPNGACHA));
        }

        /**
         * フリー作品をタップした時の処理
         *
         * @param view
         * @param model
         * @param shelfId
         */
        @Override
        public void onTapFreeBook(View view, BookTitleModelSmall model, int shelfId){
            try {
                Bundle bundle = new Bundle();
                // Id 8 logs a single event with no bundle. Every other id logs
                // tap_thumbnail_free_all_home and then view_store_product with the same bundle
                // plus select=cover, so the second event carries both keys. Ids without a case
                // send those two events without category_sort.
                switch (shelfId) {
                    case 8: //Primeフリー
                        AnalyticsTracker.getInstance().logEvent("tap_free_prime_product");
                        break;
                    case 10: // 人気女性まんが
                        bundle.putString("category_sort", "female_rank");
                        AnalyticsTracker.getInstance().logEvent("tap_thumbnail_free_all_home", bundle);
                        bundle.putString("select", "cover");
                        AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);
                        break;
                    case 14: // 新刊男性まんが
                        bundle.putString("category_sort", "male_new");
                        AnalyticsTracker.getInstance().logEvent("tap_thumbnail_free_all_home", bundle);
                        bundle.putString("select", "cover");
                        AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);
                        break;
                    case 15: // 新刊女性まんが
                        bundle.putString("category_sort", "female_new");
                        AnalyticsTracker.getInstance().logEvent("tap_thumbnail_free_all_home", bundle);
                        bundle.putString("select", "cover");
                        AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);
                        break;
                    case 11: // 人気男性まんが
                        bundle.putString("category_sort", "male_rank");
                        AnalyticsTracker.getInstance().logEvent("tap_thumbnail_free_all_home", bundle);
                        bundle.putString("select", "cover");
                        AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);
                        break;
                    case 16: // 小説・文芸のまんが
                        bundle.putString("category_sort", "lightnovel_rank");
                        AnalyticsTracker.getInstance().logEvent("tap_thumbnail_free_all_home", bundle);
                        bundle.putString("select", "cover");
                        AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);
                        break;
                    case 17: // ビジネスのまんが
                        bundle.putString("category_sort", "novel_rank");
                        AnalyticsTracker.getInstance().logEvent("tap_thumbnail_free_all_home", bundle);
                        bundle.putString("select", "cover");
                        AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);
                        break;
                    default:
                        AnalyticsTracker.getInstance().logEvent("tap_thumbnail_free_all_home", bundle);
                        bundle.putString("select", "cover");
                        AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);
                        break;
                }
                // After analytics the activity records its store events and opens the free list
                // for the tapped title. An exception anywhere in this block is logged, and nothing
                // after it runs.
                mActivity.eventFirstUserStore();
                mActivity.eventLoginUserStore();
                mActivity.openFreeBookListFragment(model.getTitleID(), model.getTitle());
            } catch (Exception e){
                e.getMessage();
                Logger2.logError();
            }
        }


        /**
         * フリー作品の閲覧履歴をタップした時の処理
         *
         * @param view
         */
        @Override
        public void onTapFreeBookHistory(View view) {
            AnalyticsTracker.getInstance().logEvent("view_free_history");
            AnalyticsTracker.getInstance().logEvent("view_free_read_history");
            mActivity.openFreeBookHistoryFragment();
        }

        /**
         * フリーショップセクションのもっと見るをタップした時の処理
         *
         * @param view
         */
        @Override
        public void onTapFreeReadingViewMore(View view, int shelfId) {
            // By default the event is view_store_free with the bundle. Ids 0 and 13 switch to
            // their own event with no bundle, and ids 10 and 11 share top_rank. Any id not listed
            // sends view_store_free with an empty bundle.
            Bundle bundle = new Bundle();
            Bundle eventBundle = bundle;
            String event = "view_store_free";
            switch (shelfId) {
                case 0:
                    eventBundle = null;
                    event = "tap_character_banner";
                    break;
                case 10:
                case 11:
                    bundle.putString("category_sort", "top_rank");
                    break;
                case 13:
                    eventBundle = null;
                    event = "view_free_top";
                    break;
                case 14:
                    bundle.putString("category_sort", "male_new");
                    break;
                case 15:
                    bundle.putString("category_sort", "female_new");
                    break;
                case 16:
                    bundle.putString("category_sort", "lightnovel_rank");
                    break;
                case 17:
                    bundle.putString("category_sort", "novel_rank");
                    break;
                default:
                    break;
            }
            // 棚ごとのイベントを送信
            AnalyticsTracker.getInstance().logEvent(event, eventBundle);
            mActivity.openFreeBookSeeMoreFragment(shelfId);
        }

        /**
         * おすすめ本をタップした時の処理
         *
         * @param view
         */
        @Override
        public void onTapRecommend(View view, BookTitleModelSmall bookTitleModelSmall){
            if (peekHomeAdapter(HomeFragment.this) != null) {
                // The tapped book is cached only when HomeAdapter returns true; false clears any
                // earlier cached book, so the cache reflects the latest tap.
                setCacheRecommendBook(HomeFragment.this, peekHomeAdapter(HomeFragment.this).onTapRecommend(view, bookTitleModelSmall) ? bookTitleModelSmall : null);
            }
        }

        /**
         * 初心者ガイドをタップした時の処理
         *
         * @param view
         */
        @Override
        public void onClickBeginnerGuide(View view) {
            AnalyticsTracker.getInstance().setCurrentScreen(mActivity, "home", "OblaVelFragment");
            AnalyticsTracker.getInstance().logEvent("tap_beginner_guide");
            mActivity.goToBeginnerGuide();
        }

        @Override
        public void onTapRecentViewMore(View view) {
            mActivity.openRecentListFragment();
            AnalyticsTracker.getInstance().logEvent("view_more_recent");
        }

        @Override
        public void onTapRecentAddViewMore(View view) {
            mActivity.goToSearchFragmentForLatestBooks();
            AnalyticsTracker.getInstance().logEvent("view_more_newbook");
        }

        @Override
        public void onTapRecommendViewMore(View view) {
            mActivity.openRecommendListFragment();
            AnalyticsTracker.getInstance().logEvent("view_more_recommend");
        }

        @Override
        public void onTapUnPurchasedSequelViewMore(View view) {
            mActivity.openUnPurchasedSequelBooksSeeMoreFragment();
            AnalyticsTracker.getInstance().logEvent("view_more_unpurchase");
        }
    }

    /**
     * 最近読んだitemを取得する。
     * @param l 最近読んだItems
     * @param cache mRecentsCache
     */
     private void getRecents(ArrayList<BookTitleModelSmall> l, BookTitleModelSmallCache cache) {
        // The activity refills the list in place, and the model cache is cleared afterwards so no
        // cached model outlives the refill.
        mActivity.getRecents(l, false);
        cache.clearBookTitleModelCache();
    }

    /**
     * getRecents caller
     * @param instance HomeFragment instance
     * @param l 最近読んだItems
     * @param cache mRecentsCache
     */
    public static void callGetRecents(HomeFragment instance, ArrayList l, BookTitleModelSmallCache cache) {
        instance.getRecents(l, cache);
    }

    private void getRecentsAdd(final ArrayList<BookTitleModelSmall> l, final BookTitleModelSmallCache cache) {
        synchronized (l) {
            {
                // Loads up to RECENT_ADD_LIMIT (100) titles by purchase date. A null result leaves
                // both list and cache as they were; otherwise the cache is cleared before the list
                // is refilled.
                final ArrayList<BookTitleModelSmall> latestAdded = mShelfInstance.queryShelfTitles(SortOrder.ORDER_BY_PURCHASE_DATE_NOGROUP, 1, null, false, false, RECENT_ADD_LIMIT);
                if (latestAdded != null) {
                    l.clear();
                    cache.clearBookTitleModelCache();
                    l.addAll(latestAdded);
                }
            }
        }
    }

    /**
     * getRecentsAdd caller
     * @param instance HomeFragment instance
     * @param l 最近購入した本
     * @param cache mRecentsAddCache
     */
    public static void callGetRecentsAdd(HomeFragment instance, ArrayList l, BookTitleModelSmallCache cache) {
        instance.getRecentsAdd(l, cache);
    }

    private void getUnPurchasedSequel(ArrayList<BookTitleModelSmall> list) {
        synchronized (list) {
            try {
                // Up to 20 books ordered by last open date. On a database error the message is
                // logged to Crashlytics and the list keeps its previous contents.
                final ArrayList<BookTitleModelSmall> unpurchasedSequel = mShelfInstance.searchBooksOnShelf(20,SortOrder.ORDER_BY_LAST_DT_OPEN, false);
                if (unpurchasedSequel != null) {
                    list.clear();
                    list.addAll(unpurchasedSequel);
                }
            } catch (DatabaseException e) {
                FirebaseCrashlytics.getInstance().log("getUnPurchasedSequel " + e.getMessage());
            }
        }
    }

    /**
     * getUnPurchasedSequel caller
     * @param instance HomeFragment instance
     * @param list 未購入の続刊
     */
    public static void callGetUnPurchasedSequel(HomeFragment instance, ArrayList list) {
        instance.getUnPurchasedSequel(list);
    }

    /**
     * おまかせオススメ本をDBから取得する。
     * @param l おすすめ本
     */
    private void getRecommends(ArrayList<BookTitleModelSmall> l) {
        synchronized (l) {
            try {
                // The shelf of type 8 is looked up first, and its books are then loaded while
                // holding the shared shelf instance, nested inside the list lock. The list is
                // cleared only after the load succeeds, so an error keeps the old contents.
                int shelfId = mShelfInstance.findShelfIdByType(8);
                BookShelfModel shelfModel;
                synchronized (mShelfInstance) {
                    shelfModel = mShelfInstance.loadShelfBooks(shelfId, SortOrder.ORDER_BY_PURCHASE_DATE, 1);
                }
                l.clear();
                l.addAll(shelfModel.getSmallBooks());
            } catch (DatabaseException e) {
                e.getMessage();
                Logger2.logError();
            }
        }
    }

    /**
     * getRecommends caller
     * @param instance HomeFragment instance
     * @param l おすすめ本
     */
    public static void callGetRecommends(HomeFragment instance, ArrayList l) {
        instance.getRecommends(l);
    }

    /**
     * 本モデルのステータスを更新する(最近読んだ)。
     * @param contentsId  コンテンツID
     * @return BookTitleModel
     */
    private BookTitleModel updateRecentBookStatusModel(String contentsId) {
        BookTitleModel recentBook = null;
        BookTitleModel recentAddBook = null;

        // One database read serves both lists, and a match in recently read is preferred over one
        // in recently bought.
        if (mRecents != null || mRecentsAdd != null) {
            {
                BookDatabase mDao = BookDatabase.getInstance();
                BookTitleModel dbTitle = mDao.getBookTitle(contentsId);

                if (mRecents != null) {
                    recentBook = updateBookStatusModel(mRecents, mRecentsCache, contentsId, dbTitle);
                }

                if (mRecentsAdd != null) {
                    recentAddBook = updateBookStatusModel(mRecentsAdd, mRecentsAddCache, contentsId, dbTitle);
                }
            }
        }

        return recentBook == null ? recentAddBook : recentBook;
    }

    /**
     * 本モデルのステータスを更新する
     * @param ds
     * @param cache
     * @param contentsId
     * @param title
     * @return BookTitleModel
     */
    private BookTitleModel updateBookStatusModel(ArrayList<BookTitleModelSmall> ds, BookTitleModelSmallCache cache, String contentsId, BookTitleModel title) {
        // Only the first entry with the same contents id is updated. The method returns the cached
        // full model for it, which is null when the cache holds none even though the list entry
        // was updated. In that case updateBookStatus falls back to the recommend path. Only the
        // full model receives the etag.
        synchronized (ds) {
            int index = 0, max = ds.size();
            for (; index < max; index++) {
                BookTitleModelSmall recent = ds.get(index);
                if (recent != null && recent.getContentsID() != null && recent.getContentsID().equals(contentsId)) {
                    recent.setStatus(title.getStatus());
                    recent.setContentsLength(title.getContentsLength());
                    recent.setCurrentFileFormatType(title.getCurrentFileFormatType());
                    recent.setCurrentFileLastModified(title.getCurrentFileLastModified());
                    recent.setDownloadFileFormatType(title.getDownloadFileFormatType());
                    recent.setDownloadFileLastModified(title.getDownloadFileLastModified());
                    recent.setFileRedownloadAlertStatus(title.getFileRedownloadAlertStatus());
                    recent.setCurrentSampleFileFormatType(title.getCurrentSampleFileFormatType());
                    recent.setCurrentSampleFileLastModified(title.getCurrentSampleFileLastModified());
                    recent.setSampleDownloadFileFormatType(title.getSampleDownloadFileFormatType());
                    recent.setSampleDownloadFileLastModified(title.getSampleDownloadFileLastModified());
                    recent.setSampleFileRedownloadAlertStatus(title.getSampleFileRedownloadAlertStatus());

                    BookTitleModel model = cache.getBookTitleModelFromCache(recent);
                    if (model != null) {
                        model.setStatus(title.getStatus());
                        model.setEtag(title.getEtag());
                        model.setContentsLength(title.getContentsLength());
                        model.setCurrentFileFormatType(title.getCurrentFileFormatType());
                        model.setCurrentFileLastModified(title.getCurrentFileLastModified());
                        model.setDownloadFileFormatType(title.getDownloadFileFormatType());
                        model.setDownloadFileLastModified(title.getDownloadFileLastModified());
                        model.setFileRedownloadAlertStatus(title.getFileRedownloadAlertStatus());
                        model.setCurrentSampleFileFormatType(title.getCurrentSampleFileFormatType());
                        model.setCurrentSampleFileLastModified(title.getCurrentSampleFileLastModified());
                        model.setSampleDownloadFileFormatType(title.getSampleDownloadFileFormatType());
                        model.setSampleDownloadFileLastModified(title.getSampleDownloadFileLastModified());
                        model.setSampleFileRedownloadAlertStatus(title.getSampleFileRedownloadAlertStatus());
                    }
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * ダウンロードした本をDBから取得する。
     * @param l ダウンロードした本
     */
    private void getDownloadedAdd(final ArrayList<BookTitleModelSmall> l) {
        synchronized (l) {
            {

                // Limit 1 keeps only the newest download by start date; the total comes separately
                // from getDownloadedBooksCount.
                final ArrayList<BookTitleModelSmall> latestAdded = mShelfInstance.queryShelfTitles(SortOrder.ORDER_BY_DL_START_DATE, 1, null, false, false, 1);
                if (latestAdded != null) {
                    l.clear();
                    l.addAll(latestAdded);
                }
            }
        }
    }

    /**
     * getDownloadedAdd caller
     * @param instance HomeFragment instance
     * @param l ダウンロードした本
     */
    public static void callGetDownloadedAdd(HomeFragment instance, ArrayList l) {
        instance.getDownloadedAdd(l);
    }

    /**
     * フリー作品の閲覧履歴をDBから取得する。
     * @param l フリー作品の閲覧履歴
     */
    private void getHistoryFreeReadAdd(final ArrayList<FreeReadingModel> l) {
        synchronized (l) {
            try {
                final BookDatabase mDao = BookDatabase.getInstance();
                // The list is replaced wholesale from the database. On an error it keeps its
                // previous contents, because the clear comes after the read.
                final ArrayList<FreeReadingModel> freeReading = mDao.getFreeReadingModels();
                l.clear();
                l.addAll(freeReading);
            } catch (DatabaseException e) {
                e.getMessage();
                Logger2.logError();
            }
        }

    }

    /**
     * getHistoryFreeReadAdd caller
     * @param instance HomeFragment instance
     * @param l フリー作品の閲覧履歴
     */
    public static void callGetHistoryFreeReadAdd(HomeFragment instance, ArrayList l) {
        instance.getHistoryFreeReadAdd(l);
    }

    /**
     * ダウンロード済の本の数を取得
     */
    private int getDownloadedBooksCount(){
        try {
            // A database error is logged and counts as 0 downloads.
            return mShelfInstance.countDownloadingTitles();
        } catch (DatabaseException e) {
            e.getMessage();
            Logger2.logError();
        }
        return 0;
    }

    /**
     * ダウンロード済の本の数をDBから取得
     * @param instance HomeFragment instance
     * @return ダウンロード済の本の数
     */
    public static int readDownloadedBooksCount(HomeFragment instance) {
        return instance.getDownloadedBooksCount();
    }

    /**
     * 購入した本の数を取得
     */
    private int getPurchaseBooksCount(){
        try {
            // The count feeds setPurchaseBooksCount in createContentsShelfView and the beginner
            // guide banner through updateHomeBooks id 0. A database error is logged and counts as
            // 0.
            return mShelfInstance.countPurchasedBooks();
        } catch (DatabaseException e) {
            e.getMessage();
            Logger2.logError();
        }
        return 0;
    }

    /**
     * 購入した本の数
     */
    private int mPurchaseBooksCount = 0;

    /**
     * 購入した本の数をDBから取得
     * @param instance HomeFragment instance
     * @return 購入した本の数
     */
    public static int readPurchaseBooksCount(HomeFragment instance) {
        return instance.getPurchaseBooksCount();
    }

    /**
     * mPurchaseBooksCount setter
     * @param instance HomeFragment instance
     * @param param mPurchaseBooksCount
     */
    public static void setPurchaseBooksCount(HomeFragment instance,  int param) {
        instance.mPurchaseBooksCount = param;
    }

    /**
     * ショップ本を取得
     */
    private void getFreeReadings(ArrayList<BookTitleModelSmall> shopBooks, int shelfId){
        synchronized (shopBooks) {
            try {
                // The shelf id picks the stored free shelf. The clear happens only after
                // getBookShelf returns, so an error keeps the previous books.
                final BookShelfModel shopShelfModel = mShelfInstance.getBookShelf(shelfId);
                shopBooks.clear();
                shopBooks.addAll(shopShelfModel.getSmallBooks());
            } catch (DatabaseException e) {
                e.getMessage();
                Logger2.logError();
            }
        }
    }

    /**
     * getFreeReadings caller
     * @param instance HomeFragment instance
     * @param shopBooks ショップ本
     * @param shelfId 棚ID
     */
    public static void callGetFreeReadings(HomeFragment instance, ArrayList shopBooks, int shelfId) {
        instance.getFreeReadings(shopBooks, shelfId);
    }

    /**
     * Prime Free本を取得
     */
    private void getPrimeFree(ArrayList<PrimeFreeModel> getPrimeFreeBooks){
        synchronized (getPrimeFreeBooks) {
            try {
                ShelfStorage.getHomeInstance();
                // The prime-free data is a JSON string kept in the home shelf preferences, empty
                // by default, which BookApi parses into the given list. Any exception is logged,
                // and the list stays as BookApi left it.
                String homeJsonString = PreferenceManager2.getInstance().getString2("home_prime_free", "", PreferenceKey.HOME_SHELF_PREFERNCE);
                BookApi.getInstance();
                BookApi.addPrimeFreeTitle(homeJsonString, getPrimeFreeBooks);
            } catch (Exception e) {
                e.getMessage();
                Logger2.logError();
            }
        }
    }

    /**
     * getPrimeFree caller
     * @param instance HomeFragment instance
     * @param books Prime Free本
     */
    public static void callGetPrimeFree(HomeFragment instance, ArrayList books) {
        instance.getPrimeFree(books);
    }

    public void deleteRecentBooks() {
        // The in-memory list and its cache are cleared and the screen is rebuilt from what
        // remains. A sync with trigger 13 then starts.
        mRecents.clear();
        mRecentsCache.clearBookTitleModelCache();
        updateDisplayNow();
        mActivity.startSync(13);
    }

    private void deleteRecentlyPreference() {
        // OK marks the reading history deleted before clearing the in-memory list, and Cancel only
        // logs the choice. Both send remove_latest_history with select set to ok or cancel.
        mConfirmDialog = new CommonDialog(mActivity, R.string.delete_title, R.string.delete_remove_latest_history,
                R.string.alert_ok, R.string.alert_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Analytics
                Bundle bundle = PreferenceEditor.createBundle("select", "ok");
                AnalyticsTracker.getInstance().logEvent("remove_latest_history", bundle);
                new ReadingHistory().markDeleted();
                deleteRecentBooks();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = PreferenceEditor.createBundle("select", "cancel");
                AnalyticsTracker.getInstance().logEvent("remove_latest_history", bundle);
            }
        }, false);
    }

    /**
     * deleteRecentlyPreference caller
     * @param instance HomeFragment instance
     */
    public static void callDeleteRecentlyPreference(HomeFragment instance) {
        instance.deleteRecentlyPreference();
    }

    /**
     * Close dialog
     */
    public void closeDialog() {
        // Each dialog is cancelled only when it is showing, and all three references are cleared
        // afterwards either way, so isShowingDialog then reports none of them.
        if (mConfirmDialog != null && mConfirmDialog.dialog.isShowing()) {
            mConfirmDialog.cancel();
        }

        if (mErrorDialog != null && mErrorDialog.dialog.isShowing()) {
            mErrorDialog.cancel();
        }

        if (mInformationDialog != null && mInformationDialog.isShowing()) {
            mInformationDialog.dialog.cancel();
        }

        mConfirmDialog = null;
        mErrorDialog = null;
        mInformationDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean isPager() {
        return true;
    }

    //最近読んだ本の個別更新 **/
    @Override
    public BookTitleModel.STATUS updateBookStatus(String contentsId)
    {
        BookTitleModel.STATUS status = BookTitleModel.STATUS.STATUS_NORMAL;

        // Recently read and recently bought are tried first. When neither yields a cached full
        // model, the recommend list is updated through updateHomeBookStatus and the status read
        // from the database is returned.
        BookTitleModelSmall recent = updateRecentBookStatusModel(contentsId);
        if (recent == null) {  // for recommend book status update
            status = updateHomeBookStatus(contentsId);
        } else {
            status = recent.getStatus();
        }

        return status;
    }

    /**
     * 最近読んだ本に含まれるか判定 **/
    public boolean isRecentBook(final String contentsId) {
        // Matches when the given id ends with a stored contents id, so a longer id carrying a
        // stored id as its suffix also counts.
        for (BookTitleModelSmall bookTitleModel : mRecents) {
            if(contentsId.endsWith(bookTitleModel.getContentsID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 最近購入した本に含まれるか判定 **/
    public boolean isRecentAddBook(final String contentsId) {
        for (BookTitleModelSmall bookTitleModel : mRecentsAdd) {
            if(contentsId.endsWith(bookTitleModel.getContentsID())) {
                return true;
            }
        }
        return false;
    }

    // ゆるふわホームの情報を最新に反映
    public void updateHomeBooks(int shelfId) {
        // Nothing is refreshed before the view has been built. Each case reloads one section on
        // the calling thread from the database or preferences, then hands it to HomeAdapter;
        // unknown ids do nothing.
        if (mHomeAdapter == null) {
            return;
        }

        switch (shelfId) {
            case 1:
                // 最近読んだ本
                getRecents(mRecents, mRecentsCache);
                mHomeAdapter.updateBooks(mRecents, 1);
                break;
            case 2:
                // 最近購入した本
                getRecentsAdd(mRecentsAdd, mRecentsAddCache);
                mHomeAdapter.updateBooks(mRecentsAdd, 2);
                break;
            case 6:
                // 未購入の続刊
                getUnPurchasedSequel(mUnPurchasedSequel);
                mHomeAdapter.updateBooks(mUnPurchasedSequel, 6);
                break;
            case 7:
                // おまかせ本
                getRecommends(mRecommends);
                mHomeAdapter.updateBooks(mRecommends, 7);
                break;
            case 3:
                // ダウンロードした本
                getDownloadedAdd(mDownloadedBook);
                // The newest downloaded book and the total count are refreshed together, so the
                // section never pairs a new list with an old count.
                mDownloadedBooksCount = getDownloadedBooksCount();
                mHomeAdapter.updateDownloadedBooks(mDownloadedBook, mDownloadedBooksCount);
                break;
            case 0:
                // Id 0 is the purchase count behind the beginner guide banner, not a book list.
                mPurchaseBooksCount = getPurchaseBooksCount();
                mHomeAdapter.updateBeginnerGuideBanner(mPurchaseBooksCount);
                break;
            case 4:
                // フリー作品の閲覧履歴
                getHistoryFreeReadAdd(mHistoryFreeReadBook);
                mHomeAdapter.updateHistoryFreeReadBooks(mHistoryFreeReadBook);
                break;
            case 8:
                // Prime Free本
                getPrimeFree(mPrimeFreeBooks);
                mHomeAdapter.updatePrimeBooks(mPrimeFreeBooks);
                break;
            case 11:
                // 人気男性漫画
                getFreeReadings(mPopularMaleMangas, shelfId);
                mHomeAdapter.updateBooks(mPopularMaleMangas, shelfId);
                break;
            case 10:
                // 人気女性漫画
                getFreeReadings(mPopularFemaleMangas, shelfId);
                mHomeAdapter.updateBooks(mPopularFemaleMangas, shelfId);
                break;
            case 14:
                // 新刊 男性漫画
                getFreeReadings(mNewArrivalMaleMangaBooks, shelfId);
                mHomeAdapter.updateBooks(mNewArrivalMaleMangaBooks, shelfId);
                break;
            case 15:
                // 新刊 女性漫画
                getFreeReadings(mNewArrivalFemaleMangaBooks, shelfId);
                mHomeAdapter.updateBooks(mNewArrivalFemaleMangaBooks, shelfId);
                break;
            case 16:
                // 小説・文芸の漫画
                getFreeReadings(mNovelLiteratureBooks, shelfId);
                mHomeAdapter.updateBooks(mNovelLiteratureBooks, shelfId);
                break;
            case 17:
                // ビジネスの漫画
                getFreeReadings(mBusinessBooks, shelfId);
                mHomeAdapter.updateBooks(mBusinessBooks, shelfId);
            default:
                break;
        }
    }

    // ゆるふわホームの情報をすべて最新に反映
    public void updateHomeBooksAll() {
        // Refreshes every id the switch handles, one after another on the calling thread; the
        // order only decides which update reaches the adapter first.
        updateHomeBooks(0);
        updateHomeBooks(1);
        updateHomeBooks(2);
        updateHomeBooks(3);
        updateHomeBooks(6);
        updateHomeBooks(4);
        updateHomeBooks(7);
        updateHomeBooks(8);
        updateHomeBooks(11);
        updateHomeBooks(10);
        updateHomeBooks(14);
        updateHomeBooks(15);
        updateHomeBooks(16);
        updateHomeBooks(17);
    }

    /**
     * 家の本を個別更新 **/
    public BookTitleModel.STATUS updateHomeBookStatus(String contentsId) {
        // STATUS_NORMAL is the result only when updateHomeBookStatusModel returns null.
        BookTitleModel.STATUS status = BookTitleModel.STATUS.STATUS_NORMAL;

        BookTitleModel bookTitleModel = updateHomeBookStatusModel(contentsId);
        if (bookTitleModel != null) {
            status = bookTitleModel.getStatus();
        }

        return status;
    }

     /**
      * 家の本モデルの状況を個別更新 **/
    public BookTitleModel updateHomeBookStatusModel(String contentsId)
    {
      BookTitleModel.STATUS status = BookTitleModel.STATUS.STATUS_NORMAL;
      BookTitleModel book = null;
      {
          BookDatabase mDao = BookDatabase.getInstance();
          // The database row is read outside any lock; only the scan of the recommend list holds
          // that list's lock. The full cached model in mShelfBooksCache is updated alongside the
          // small one, including the etag.
          book = mDao.getBookTitle(contentsId);
          status = book.getStatus();
          String  etag = book.getEtag();
          Long contentsLength = book.getContentsLength();
          EbookFormat currentFileFormatType = book.getCurrentFileFormatType();
          Long currentFileLastModified =  book.getCurrentFileLastModified();
          EbookFormat downloadFileFormatType =  book.getDownloadFileFormatType();
          Long downloadFileLastModified =  book.getDownloadFileLastModified();
          int fileRedownloadAlertStatus = book.getFileRedownloadAlertStatus();
          EbookFormat currentSampleFileFormatType = book.getCurrentSampleFileFormatType();
          Long currentSampleFileLastModified =  book.getCurrentSampleFileLastModified();
          EbookFormat sampleDownloadFileFormatType =  book.getSampleDownloadFileFormatType();
          Long sampleDownloadFileLastModified =  book.getSampleDownloadFileLastModified();
          int sampleFileRedownloadAlertStatus = book.getSampleFileRedownloadAlertStatus();

          synchronized (mRecommends) {
              // update recommend books
              int index = 0, max = mRecommends.size();
              BookTitleModelSmall recent = null;
              for (; index < max; index++) {
                  recent = mRecommends.get(index);
                  if (recent != null && recent.getContentsID() != null && recent.getContentsID().equals(contentsId)) {
                      recent.setStatus(status);
                      recent.setContentsLength(contentsLength);
                      recent.setCurrentFileFormatType(currentFileFormatType);
                      recent.setCurrentFileLastModified(currentFileLastModified);
                      recent.setDownloadFileFormatType(downloadFileFormatType);
                      recent.setDownloadFileLastModified(downloadFileLastModified);
                      recent.setFileRedownloadAlertStatus(fileRedownloadAlertStatus);
                      recent.setCurrentSampleFileFormatType(currentSampleFileFormatType);
                      recent.setCurrentSampleFileLastModified(currentSampleFileLastModified);
                      recent.setSampleDownloadFileFormatType(sampleDownloadFileFormatType);
                      recent.setSampleDownloadFileLastModified(sampleDownloadFileLastModified);
                      recent.setSampleFileRedownloadAlertStatus(sampleFileRedownloadAlertStatus);

                      BookTitleModel model = mShelfBooksCache.getBookTitleModelFromCache(recent);
                      if (model != null) {
                          model.setStatus(status);
                          model.setEtag(etag);
                          model.setContentsLength(contentsLength);
                          model.setCurrentFileFormatType(currentFileFormatType);
                          model.setCurrentFileLastModified(currentFileLastModified);
                          model.setDownloadFileFormatType(downloadFileFormatType);
                          model.setDownloadFileLastModified(downloadFileLastModified);
                          model.setFileRedownloadAlertStatus(fileRedownloadAlertStatus);
                          model.setCurrentSampleFileFormatType(currentSampleFileFormatType);
                          model.setCurrentSampleFileLastModified(currentSampleFileLastModified);
                          model.setSampleDownloadFileFormatType(sampleDownloadFileFormatType);
                          model.setSampleDownloadFileLastModified(sampleDownloadFileLastModified);
                          model.setSampleFileRedownloadAlertStatus(sampleFileRedownloadAlertStatus);
                      }
                      // Only the first matching recommend entry is updated.
                      break;
                  }
              }
          }

      }

      Objects.toString(status);
      Logger2.logDebug();

      // The database model is returned whether or not a recommend entry matched.
      return book;
    }
}
