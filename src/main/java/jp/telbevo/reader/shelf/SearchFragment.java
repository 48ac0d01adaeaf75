package jp.telbevo.reader.shelf;

import app.shelf2.GroupEditMode;
import app.shelf2.ListEditMode;
import app.shelf2.ShelfGroupMode;
import app.shelf2.ShelfViewModel;
import app.shelf2.StoreGroupMode;

import app.storage.BookDatabase;
import app.storage.ReaderModel;
import app.storage.SortOrder;
import app.storage.BookApi;

import app.dialog.ContentsMenuDialog;
import app.dialog.ContentsMenuItem;
import app.dialog.TitleMode;

import app.display.AppPaths;
import app.display.Logger2;

import app.prefs.AccountInfo;
import app.prefs.DownloadSettings;
import app.prefs.LaunchState;

import app.alert.AlertDialogFactory;
import app.helper.PreferenceEditor;
import app.analytics.AnalyticsTracker;
import app.license.BookLicenseChecker;
import toast.ui.ToastManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import app.error.ApiException;
import app.error.DatabaseException;
import app.error.ServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleListModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.shelf.bar.SearchBarController;
import jp.telbevo.reader.shelf.bar.SelectBarController;
import jp.telbevo.reader.shelf.bar.SelectBarListener;
import jp.telbevo.reader.shelf.bar.SortBarController;
import jp.telbevo.reader.shelf.bar.SortBarListener;

public class SearchFragment extends AbstractBSMainFragment implements View.OnTouchListener, AdapterView.OnItemClickListener
{
    // For Debugging...
    private final static String LOG_TAG = "SearchFragment";
    /**
     * Loaded once when the class initialises; ResourceBundle.getBundle throws
     * MissingResourceException if the bundle cannot be found, which would fail class loading.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    /**
     * Joined from two trimmed bundle values, so whitespace around either entry in the resource
     * file does not end up inside the path.
     */
    private static final String mErrorFile = resources.getString("baseLocalURL").trim() + resources.getString("errorFile").trim();

    // activeCategory SEARCH_MODE
    public static enum ACTIVE_SEARCH_TAB { SEARCH_SHELF, SEARCH_STORE }
    /**
     * Contents ID given to the single placeholder entry that getStoreGroupData returns when the
     * store API call throws ApiException, so the group list can still show the series title while
     * offline.
     */
    public static final String OFFLINE_CONTENTS_ID = "offline";
    /**
     * Result codes that DisplayContentsThread puts in Message.what; DisplayContentsHandler maps
     * FAIL and CANCEL to error strings and treats anything else as success.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int CANCEL = 2;

    private static final int FREADER_RECOMMEND_LINK = 20;
    private static final int FREADER_SUGGEST_SEARCH = 21;
    private static final int FREADER_TEXT_SEARCH = 22;
    /**
     * The ordinal of each constant indexes m_iListTopPosition and m_iListTop, which hold three
     * entries, so a new constant needs those arrays grown too.
     */
    public static enum SEARCH_VIEW_MODE { MODE_SEARCH, MODE_ADD_BOOKS,MODE_GROUP }
    /**
     * Decides which list view, adapter mode, menu bar and back behaviour apply; it is changed by
     * item clicks, back handling, tab switches and the constructors.
     */
    private SEARCH_VIEW_MODE mSearchViewMode = SEARCH_VIEW_MODE.MODE_SEARCH;
    /**
     * Handed to the sort bar in buildingSortBar; the add-books constructor forces EXT_ADD_BOOKS,
     * the other constructor takes it from the caller.
     */
    private SortBarController.EXT_MODE mSortExtMode;

    private TextView mTabShelf = null;
    private TextView mTabStore = null;
    /**
     * Both constructors overwrite this default; searchTabSwitcher and the TabClickListener change
     * it afterwards.
     */
    private ACTIVE_SEARCH_TAB mActiveTab = ACTIVE_SEARCH_TAB.SEARCH_STORE;

    private View mSearchView = null;

    /**
     * Kept between store page loads so that a scroll-triggered load can notify this same adapter
     * instead of building a new one.
     */
    private SearchListViewAdapter myListAdapter = null;


    // フッター
    private View mFooter = null;
    /**
     * Created in onStart; many paths check it for null because they can run before onStart.
     */
    private SearchBarController mSearchBar = null;


    /**
     * Receives the current screen state (shelf or store search, group or edit mode); it is
     * dereferenced without a null check, so it must be set before searchTabSwitcher or any redraw
     * runs.
     */
    protected ShelfViewModel viewModelForJava;


    /**
     * Name of the shelf chosen in the add-books constructor; showMoveDialog formats it into the
     * confirmation message.
     */
    private String mAddBookText = null;

    /**
     * 0 when the download settings say ascending, 1 otherwise, read in onStart and passed to
     * loadBookTitleModels as the volume order of a group.
     */
    private int mSeriesOrder = 0;
    /**
     * Set when a group row is opened and cleared by onBackPressed when leaving the group;
     * mGroupTitleName is also written onto each store volume returned by getStoreGroupData.
     */
    private String mGroupTitleID = null;
    private String mGroupTitleName = null;

    /**
     * True from executeSearch until the sort bar reports completion, cancel or failure; while
     * true, tab clicks and the handle* actions are ignored and onBackPressed cancels the sort.
     */
    protected boolean isSearch = false;
    
    /**
     * Only the latest pair is referenced; the handler clears the thread reference when its message
     * arrives.
     */
    private DisplayContentsThread mDisplayContentsThread = null;
    private DisplayContentsHandler mDisplayContentsHandler = null;

    /**
     * When true, the next sort completion replaces the data and calls refreshData instead of
     * rebuilding the views, then resets the flag so it applies to one completion only.
     */
    private boolean bDataOnlyUpdate = false;

    /**
     * Built only by the search constructor; onTouch feeds it events while a group is shown.
     */
    private GestureDetector mGestureDetector = null;

    /**
     * Set by an ACTION_DOWN on the group title bar; onFling acts only while it is set, and every
     * gesture outcome clears it so a later fling elsewhere does not close the group.
     */
    private boolean mIsTouchTitleBar = false;
    /**
     * Written only through setGroupAnimation, which also toggles the search bar's readiness; while
     * true, clicks, tab changes and touches on the group are ignored.
     */
    private boolean isGroupAnimation = false;

    private final int GET_GROUP_TITLE_NUMBER = 0;

    public ACTIVE_SEARCH_TAB getActiveTab() { return mActiveTab; }

    /**
     * Volumes of the open group; used as the lock object whenever it is read or replaced, because
     * DisplayContentsThread fills it off the UI thread.
     */
    protected ArrayList<BookTitleModelSmall> mGroupShelfBooks = new ArrayList<BookTitleModelSmall>();

    /**
     * The tag of each tab view holds its ACTIVE_SEARCH_TAB value, set in getFragmentView, so one
     * listener serves both tabs.
     */
    public class TabClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // A tab change is refused while a search, a sort or a group animation is running,
            // because each of those later redraws the list for the tab it started on.
            if ((isSearch == false) && ((mSortBar == null) || (mSortBar.isSorting() == false)) && (isGroupAnimation == false))
            {
                ACTIVE_SEARCH_TAB tab = (ACTIVE_SEARCH_TAB)v.getTag();
                searchTabSwitcher(tab);
            }
            else
            {
                mSortBar.isSorting();
                Logger2.v();
            }
        }
    }

    /**
     * Resets paging and the sort bar, updates the shared state and tab highlight, refreshes the
     * list and drops any open group; only the store branch also leaves edit mode.
     */
    private void searchTabSwitcher(ACTIVE_SEARCH_TAB tab) {
        View searchframe = getSearchFrame();
        if (searchframe != null) {
            searchframe.setVisibility(View.VISIBLE);
        }
        // Clearing the paging flag makes the next load replace the list instead of appending a
        // page to the old tab's results.
        mScrollFlag = false;
        mSortBar.setBarVisible(false);


        if (tab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
            mActiveTab = ACTIVE_SEARCH_TAB.SEARCH_SHELF;
            viewModelForJava.showShelfSearch();
            // As on the store tab: without a valid account the tab row is hidden and unset.
            if (AccountInfo.INSTANCE.isCorrectAccount()) {
                mTabShelf.setSelected(true);
                mTabStore.setSelected(false);
            }
            if (mSearchBar != null) {
                mSearchBar.isChangeSearchTab = true;
            }
            // onRefresh runs while the old mode is still set, so if the store tab was showing a
            // group, its isGroupView check sees MODE_GROUP and mShelfBooks is not cleared.
            onRefresh();

            if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) {
                mSearchViewMode = SEARCH_VIEW_MODE.MODE_SEARCH;

            }

            // Same shelf ID value that buildingSortBar gives a new sort bar.
            mSortBar.setShelfID(-1);
            AnalyticsTracker.getInstance().setCurrentScreen(mActivity, "bookshelf_search", LOG_TAG);
         } else if (tab == ACTIVE_SEARCH_TAB.SEARCH_STORE) {
             mActiveTab = ACTIVE_SEARCH_TAB.SEARCH_STORE;
             viewModelForJava.showStoreSearch();
            if (AccountInfo.INSTANCE.isCorrectAccount()) {
                mTabShelf.setSelected(false);
                mTabStore.setSelected(true);
            }
            if (mSearchBar != null) {
                mSearchBar.isChangeSearchTab = true;
            }

            onRefresh();

            if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) {
                mSearchViewMode = SEARCH_VIEW_MODE.MODE_SEARCH;
            }

            // Editing only has a display on the shelf tab (see createContentsView), so switching
            // to the store ends edit mode and reloads.
            if (isEdit()) {
                finishEditShelf(true);
            }

            mSortBar.setShelfID(-1);
            AnalyticsTracker.getInstance().setCurrentScreen(mActivity, "bookshelf_storesearch", LOG_TAG);
        }

    }
    // エディットモードを終了し、画面を再描画する
    private void finishEditShelf(boolean mode) {
        // With mode true the list is reloaded from its source after the selection is cleared;
        // callers pass false when onBackPressed follows, since that reloads by itself.
        changeEditMode(false);
        clearSelectedListView();
        AbsListView listView = getSearchList();
        if( listView != null ) {
            listView.clearChoices();

            // The reload is skipped when no list view exists yet, so there is nothing stale to
            // redraw.
            if( mode == true ) {
                displayContentsFromDB();
            }
        }
    }

    // 選択系ボタン管理
    protected SelectBarController mSelectBar = null;
    protected SelectBarController mSelectBarGroup = null;

    /**
     * Called from every teardown callback; it only acts in edit or group mode, so repeated calls
     * during one teardown are harmless, and a later view starts in plain search mode.
     */
    public void closeForStoreSearch() {
        if (isEdit()) {
            finishEditShelf(true);
        }

        if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP)    {
            mSearchViewMode    = SEARCH_VIEW_MODE.MODE_SEARCH;
        }
    }

    // Viewアクセス系最適化
    private LinearLayout getGroupLayout() {
        // The view accessors below return null before onCreateView or after onDestroyView; callers
        // check for that before touching the view.
        if (getView() == null) {
            return null;
        }

        return (LinearLayout) getView().findViewById(R.id.search_group);
    }

    // Viewアクセス系最適化
    private FrameLayout getSearchFrame() {
        if (getView() == null) {
            return null;
        }

        return (FrameLayout) getView().findViewById(R.id.search_list_frame);
    }

    // Viewアクセス系最適化
    private ListView getSearchList() {
        if (getView() == null) {
            return null;
        }

        return (ListView) getView().findViewById(R.id.search_list);
    }

    private ListView getGroupSearchList() {
        if (getView() == null) {
            return null;
        }

        return (ListView) getView().findViewById(R.id.group_list);
    }

    // Viewアクセス系最適化
    private ListView getStoreSearchList() {
        if (getView() == null) {
            return null;
        }

        return (ListView) getView().findViewById(R.id.search_store_list);
    }

    // Viewアクセス系最適化
    private LinearLayout getStoreSearchTextLayout() {
        if (getView() == null) {
            return null;
        }

        LinearLayout layout = ((LinearLayout) getView().findViewById(R.id.search_store_text_layout));
        // A new listener that consumes every touch is set on each call, so touches on the
        // empty-result text never reach the views behind it.
        layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return layout;
    }

    // Viewアクセス系最適化
    private EditText getChangeSearchBarHint() {
        if (getView() == null) {
            return null;
        }

        // On the store tab the hint joins three strings with "、" and "で"; on the shelf tab it is
        // the shelf-search string alone.
        EditText serchtext = (EditText) getView().findViewById(R.id.search_text);
        if( serchtext != null ) {
            serchtext.setHint((CharSequence) ((mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE) ? mActivity.getString(R.string.category_name_all) + "、" + mActivity.getString(R.string.store_search_view) + "で" + mActivity.getString(R.string.store_title) : mActivity.getString(R.string.menu_shelf_search)));
        }
        return serchtext;
    }

    public class SearchSelectButtonListener implements SelectBarListener {
        public void onNotifySelectComplete(SelectBarController btn, ArrayList<String> contents) {
            // Selection edits happen under a lock on mSelectedContentsId; the redraw and
            // notification run after the lock is released.
            synchronized(mSelectedContentsId)
            {
                // In search and add-books modes the bar's IDs are merged into the current
                // selection; in group mode the selection is rebuilt, holding the bar's IDs after a
                // select and nothing after a release.
                if ((mSearchViewMode == SEARCH_VIEW_MODE.MODE_ADD_BOOKS) || (mSearchViewMode == SEARCH_VIEW_MODE.MODE_SEARCH)) {
                    editBookList(btn, contents);
                } else {
                    mSelectedContentsId.clear();
                    if ((btn != null) && (btn.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_SELECT))) {
                        mSelectedContentsId.addAll(contents);
                    }
                }
            }
            requestNotifyDataSetChanged();
            notifySelectionChanged();
        }
    };

    // 選択されている書籍を再構成する
    private void editBookList(SelectBarController btn, ArrayList<String> contentsIds) {
        // EXEC_SELECT adds each ID not yet selected and EXEC_RELEASE removes each ID that is; for
        // example, selected [a, b] plus a select of [b, c] gives [a, b, c], and a release of [a,
        // z] then gives [b, c]. A null list or null bar changes nothing.
        if (contentsIds != null) {
            for (int i = 0; i < contentsIds.size(); i++) {
                boolean isContainSelectedList = false;
                // 選択済みのリストにある
                for (int k = 0; k < mSelectedContentsId.size(); k++) {
                    if (contentsIds.get(i).equals(mSelectedContentsId.get(k))) {
                        isContainSelectedList = true;
                        break;
                    }
                }
                if ((btn != null)
                        && (btn.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_SELECT))
                        && (isContainSelectedList == false)) {
                    mSelectedContentsId.add(contentsIds.get(i));
                } else if ((btn != null)
                        && (btn.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_RELEASE))
                        && (isContainSelectedList == true)) {
                    // remove(Object) drops the first equal entry; the duplicate check in the
                    // select branch keeps at most one copy of each ID, so one removal is enough.
                    mSelectedContentsId.remove(contentsIds.get(i));
                }
            }
        }

        return;
    }


    /**
     * Turns the sort bar's life cycle into screen updates: progress on start, list replacement and
     * redraw on completion, and search-text rollback on cancel or failure.
     */
    public class MainShelfSortButtonListener implements SortBarListener
    {
        public void onNotifySortStart(SortBarController bar)
        {
            // Marks the sort as running; createContentsView resets it to SORTING_NOT_START after
            // the redraw.
            mSortingFlg = SORTING_START;

            // プログレス表示
            showLoadingBooksView();

            // AnalyticsTracker
            Bundle bundle = new Bundle();
            // The selected sort order becomes the analytics "sort" value; orders not listed here
            // are logged as "none".
            switch (bar.getSortOrderByID(bar.getSortView().getSelected()))
            {
                case ORDER_BY_PURCHASE_DATE:
                    bundle.putString("sort", "purchase_date");
                    break;
                case ORDER_BY_TITLE_KANA:
                    bundle.putString("sort", "title");
                    break;
                case ORDER_BY_AUTHOR_NAME_KANA:
                    bundle.putString("sort", "author");
                    break;
                case ORDER_BY_SHELF:
                    bundle.putString("sort", "bookshelf_name");
                    break;
                case ORDER_BY_DL_SIZE:
                    bundle.putString("sort", "dlsize");
                    break;
                default:
                    bundle.putString("sort", "none");
                    break;
            }
            AnalyticsTracker.getInstance().logEvent("sort_search", bundle);
        }

        /**
         * Runs with mShelfBooks locked while replacing it; the shelf tab takes the list handed in,
         * the store tab instead converts the sort bar's store books and does not use that
         * parameter.
         */
        public void onNotifySortComplete(SortBarController btn, ArrayList<BookTitleModelSmall> shelfBooks)
        {
            synchronized (mShelfBooks) {
                mSortingFlg = SORTING_UPDATE;
                if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {                                         // 本棚検索
                    // This path replaces the data, closes the progress view and returns early, so
                    // the view rebuild, the isSearch reset and the search-text commit below do not
                    // run for it.
                    if (bDataOnlyUpdate) { // 本棚が新しくなる場合のみ
                        bDataOnlyUpdate = false;
                        mShelfBooks.clear();
                        mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                        mShelfBooks.addAll(shelfBooks);
                        closeLoadingBooksView();

                        refreshData(shelfBooks);
                        return;
                    } else {
                        mShelfBooks.clear();
                        mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                        mShelfBooks.addAll(shelfBooks);
                    }
                } else {    // ストア検索
                    // Each full store model is wrapped as a BookTitleModelSmall for the adapter,
                    // while the full models go to mShelfBookModels for the item menus.
                    final ArrayList<BookTitleModelSmall> shelfBooks2 = new ArrayList<BookTitleModelSmall>();
                    ArrayList<BookTitleModel> shelfBookModels = mSortBar.getStoreBooks();
                    for (BookTitleModel book : shelfBookModels) {
                        shelfBooks2.add(new BookTitleModelSmall(book));
                    }
                    if(bDataOnlyUpdate) { // 本棚が新しくなる場合のみ
                        bDataOnlyUpdate = false;
                        mShelfBooks.clear();
                        mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                        mShelfBooks.addAll(shelfBooks2);
                        closeLoadingBooksView();

                        refreshData(shelfBooks2);
                        return;
                    } else {
                        // During a page load both lists keep their earlier rows and the new page
                        // is appended, so with 20 rows shown, a second page of 20 gives 40 rows at
                        // matching positions in mShelfBooks and mShelfBookModels.
                        if (!mScrollFlag) {//スクロールで追加読み込みした時は、スクロール前の配列に加えるので、空にしてはいけない。
                            mShelfBookModels.clear();//サーバから検索するときは、今見ているリストは初期化する。
                            mShelfBooks.clear();
                        }
                        mShelfBookModels.addAll(mSortBar.getStoreBooks());
                        mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                        mShelfBooks.addAll(shelfBooks2);

                    }
                }
            }
            // With no results the sort bar shows its zero-books message; an empty group returns to
            // the search view, add-books mode or a search already in edit keeps edit mode, and
            // anything else leaves edit mode.
            if ((mShelfBooks != null) && (mShelfBooks.size() == 0)) {
                mSortBar.showSortMessage(SortBarController.SORT_STATUS.STAT_SUCCESS);
                if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) {
                    mSearchViewMode = SEARCH_VIEW_MODE.MODE_SEARCH;
                    if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                        viewModelForJava.showShelfSearch();
                    } else {
                        viewModelForJava.showStoreSearch();
                    }
                    onBackPressed();
                    return;
                } else if ((mSearchViewMode == SEARCH_VIEW_MODE.MODE_ADD_BOOKS) || (mSearchViewMode == SEARCH_VIEW_MODE.MODE_SEARCH && isEdit())) {
                    changeEditMode(true);
                } else {
                    changeEditMode(false);
                }
            }

            // The rebuild is posted to getDataHandler and takes the mShelfBooks lock again,
            // because the list can be replaced again before the post runs.
            Runnable runnable = new Runnable() {
                public void run() {
                    synchronized(mShelfBooks)
                    {
                        createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
                    }
                    closeLoadingBooksView();
                }
            };
            getDataHandler.post(runnable);

            // Committing the text makes it the value that a later cancel or failure rolls back to.
            isSearch = false;
            if (mSearchBar != null) {
                mSearchBar.commitSearchText();
            }
        }

        public void onNotifySortCancel(SortBarController bar)
        {
            // On cancel the search text returns to the last committed value and the sort bar's
            // keys are rebuilt from it, so the bar and the field agree again.
            isSearch = false;
            if (mSearchBar != null) {
                mSearchBar.rollbackSearchText();
                if (mSortBar != null) {
                    mSortBar.setSearchKeys(mSearchBar.getSearchKey(mSearchBar.getSearchText()));
                }
            }
            closeLoadingBooksView();
        }

        public void onNotifySortFailed(SortBarController bar)
        {
            isSearch = false;
            // After a failure the text is rolled back only on the shelf tab; on the store tab the
            // typed text is left in the field.
            if (mSearchBar != null && mActiveTab != ACTIVE_SEARCH_TAB.SEARCH_STORE )
            {
                mSearchBar.rollbackSearchText();
                if (mSortBar != null) {
                    mSortBar.setSearchKeys(mSearchBar.getSearchKey(mSearchBar.getSearchText()));
                }
            }
            closeLoadingBooksView();
        }
    };

    private Handler mUiHandler = new Handler();


    /**
     * Per mode, the first visible row and that row's top offset in pixels, indexed by
     * SEARCH_VIEW_MODE ordinal.
     */
    private int[] m_iListTopPosition = new int[] {0,0,0};
    private int[] m_iListTop = new int[] {0,0,0};

    /**
     * Stores nothing when the list has no children, so an empty list does not overwrite a saved
     * position.
     */
    private void saveListViewScrollY( SEARCH_VIEW_MODE viewMode ) {
        AbsListView listView = getListViewFromMode(viewMode);
        if( (listView!=null) && (listView.getChildCount()>0) ) {
            m_iListTopPosition[viewMode.ordinal()] = listView.getFirstVisiblePosition();
            m_iListTop[viewMode.ordinal()] = listView.getChildAt(0).getTop();
        }
    }

    /**
     * Restores the saved position and then zeroes it, so it is applied once; for example, saved
     * row 12 with top -35 scrolls row 12 to 35 pixels above the list top, and a later redraw
     * starts at row 0.
     */
    private void updateListViewLastScrollY( SEARCH_VIEW_MODE viewMode ) {
        AbsListView listView = getListViewFromMode(viewMode);
        if( listView == null )    return ;
        listView.setSelectionFromTop(m_iListTopPosition[viewMode.ordinal()], m_iListTop[viewMode.ordinal()]);
        initialListViewScrollY( viewMode );
    }

    private void initialAllListViewScrollY () {
        initialListViewScrollY(SEARCH_VIEW_MODE.MODE_SEARCH);
        initialListViewScrollY(SEARCH_VIEW_MODE.MODE_ADD_BOOKS);
        initialListViewScrollY(SEARCH_VIEW_MODE.MODE_GROUP);
    }

    private void initialListViewScrollY ( SEARCH_VIEW_MODE viewMode ) {
        m_iListTopPosition[viewMode.ordinal()] = 0;
        m_iListTop[viewMode.ordinal()] = 0;
    }

    /**
     * Group mode has its own list; search and add-books modes use the shelf or store list of the
     * active tab.
     */
    private ListView getListViewFromMode(SEARCH_VIEW_MODE viewMode) {
        ListView ret = null;
        switch( viewMode ) {
            case MODE_GROUP:
                ret =  getGroupSearchList();
                break;
            case MODE_SEARCH:
            case MODE_ADD_BOOKS:
                if(mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                    ret =    getSearchList();
                } else {
                    ret =    getStoreSearchList();
                }
                break;
            default:
                break;
        }
        return ret;
    }

    public void handleBackAction() {
        if( isEdit() ) {
            // The position is saved before the activity handles back, so the list can be restored
            // when edit mode redraws.
            saveListViewScrollY(mSearchViewMode);
        }
        mActivity.onBackKeyPressed();
    }

    public void handleEditAction() {
        if (isActionLocked()) {
            return;
        }
        showContentEdit();
    }

    private boolean isActionLocked()
    {
        // Same condition as the tab-click guard: a search, a running sort or a group animation
        // blocks the action.
        return ((isSearch == true) || (mSortBar!=null && mSortBar.isSorting()) || (isGroupAnimation == true));
    }



    /**
     * Replaced by each getStoreGroupData call; onItemClick in store group mode reads its titles by
     * row position, so its order must match the group list.
     */
    protected BookTitleListModel mStoreBookTitleListModel = new BookTitleListModel();

    private void startDisplayContentsThread( String titleID ) {
        // References to any earlier thread and handler are dropped before a fresh pair is made for
        // this title ID.
        if( (mDisplayContentsThread != null) || (mDisplayContentsHandler != null) ) {
            mDisplayContentsThread = null;
            mDisplayContentsHandler = null;
        }

        // A Handler built with no Looper binds to the calling thread's Looper, so this must be
        // called on a thread that has one, such as the UI thread.
        mDisplayContentsHandler = new DisplayContentsHandler();
        mDisplayContentsThread = new DisplayContentsThread(mDisplayContentsHandler, titleID);
        mDisplayContentsThread.start();

        return ;
    }

    /**
     * Reloads whatever the current mode shows: a group is loaded by DisplayContentsThread
     * (database on the shelf tab, store API otherwise), and every other mode re-runs the sort bar
     * query, whose listener redraws the list.
     */
    @Override
    public void displayContentsFromDB() {
        Logger2.v();
        if (isGroupAnimation == false) {
            mSortBar.showSortMessage(SortBarController.SORT_STATUS.STAT_SORTING);
        }
        if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) {
            if( mSortBar != null ) {
                startDisplayContentsThread( mGroupTitleID );
            }
        } else {
            if( mSortBar != null ) {
                mSortBar.startSortBooks(SortBarController.VIEW_MODE.MODE_LIST);
            }
        }
    }

    /**
     * Fills the group list header from the first volume (through the model cache on the shelf tab,
     * straight from the row on the store tab), installs a display adapter and reports the shelf or
     * store group mode to the view model.
     */
    private void createContentsGroupView(ArrayList<BookTitleModelSmall> arrBook) {
        Logger2.v();

        ListView listView = getGroupSearchList();
        if(listView == null) {
            return ;
        }

        // The ListView's own click listener is cleared because clicks are routed through the
        // adapter's listener set just below.
        listView.setOnItemClickListener(null);

        if (arrBook != null && arrBook.size() > 0) {
            if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                BookTitleModel itemModel = mShelfBooksCache.getBookTitleModel((BookTitleModelSmall) arrBook.get(0), -1);
                ((TextView)mSearchView.findViewById(R.id.group_title)).setText(itemModel.getTitle());

            } else {
                    ((TextView)mSearchView.findViewById(R.id.group_title)).setText(arrBook.get(0).getTitle());
            }

        }


        SearchListViewAdapter adapter = new SearchListViewAdapter(mActivity, arrBook, this, SearchListViewAdapter.LIST_MODE.GROUP_MODE_SHOW);
        adapter.setActiveTab(mActiveTab);

        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        mSearchViewMode = SEARCH_VIEW_MODE.MODE_GROUP;
        // canEdit is read from the current UI state and passed back unchanged, so only the mode
        // changes.
        if(mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) { viewModelForJava.updateEditState(ShelfGroupMode.INSTANCE, viewModelForJava.getUiStateFlow().getValue().getCanEdit()); }
        else { viewModelForJava.updateEditState(StoreGroupMode.INSTANCE, viewModelForJava.getUiStateFlow().getValue().getCanEdit()); }
        setSearchViewBar(mSearchView);
        mSortBar.setBarVisible(false);
    }

    /**
     * Group list for edit mode: multiple choice with focusable items, and GroupEditMode reported;
     * unlike the display version it does not touch the header title.
     */
    private void createContentsGroupEdit(ArrayList<BookTitleModelSmall> arrBook) {
        Logger2.v();

        ListView listView = getGroupSearchList();
        if(listView == null) {
            return ;
        }

        listView.setOnItemClickListener(null);

        SearchListViewAdapter adapter = new SearchListViewAdapter(mActivity, arrBook, this, SearchListViewAdapter.LIST_MODE.GROUP_MODE_SHOW);
        adapter.setActiveTab(mActiveTab);


        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mSearchViewMode = SEARCH_VIEW_MODE.MODE_GROUP;

        viewModelForJava.updateEditState(GroupEditMode.INSTANCE, viewModelForJava.getUiStateFlow().getValue().getCanEdit());
        setSearchViewBar(mSearchView);
        mSortBar.setBarVisible(false);
    }

    /**
     * Central redraw: picks the list view for the tab, then the builder for the mode and edit
     * flag, restores saved scroll, runs the group open or close animation and updates the
     * selection bars.
     */
    @Override
    public void createContentsView(boolean edit, BSFragmentActivity.STATUS status, ArrayList<BookTitleModelSmall> arrBook) {

            // In these cases the caller's list is swapped for a copy of mGroupShelfBooks taken
            // under its lock, so the adapter does not share a list that DisplayContentsThread may
            // refill.
            if((mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) && (isGroupAnimation || mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE)) {
                synchronized (mGroupShelfBooks) {
                    arrBook = new ArrayList<BookTitleModelSmall>(mGroupShelfBooks);
                }
            }

            // Stops when the base class says the UI cannot be processed now.
            if (!canUiProcessing()) {
                Logger2.v();
                return;
            }

            final ListView listView;
            if(mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                listView = getSearchList();
            } else {
                listView = getStoreSearchList();
                if (listView != null) {
                    // A fresh scroll listener is set on every store redraw; it is what triggers
                    // the next page load.
                    listView.setOnScrollListener(new OnScrollListener());
                }
            }

            if (listView == null) {
                return;
            }

            // Defaults for the display case; the edit builders turn item focus back on.
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            mSortingFlg = SORTING_NOT_START;


                // Edit layouts are used only on the shelf tab: store results in edit are drawn
                // like display mode, and add-books mode also uses the edit list here.
                if (!edit || mActiveTab != ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
            //  編集モードじゃない場合は普通のList表示処理をする。
                    if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) {
                        createContentsGroupView(arrBook);
                        updateListViewLastScrollY(mSearchViewMode);
                        // The group layout slides in only if hidden and out only if visible, so
                        // repeated redraws in one mode do not replay the animation.
                        if( getGroupLayout().getVisibility() != View.VISIBLE ) groupOpenAnimation();
                    } else if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_ADD_BOOKS) {
                        createContentEditListView(arrBook);
                    } else {
                        createContentsListView(arrBook);
                        updateListViewLastScrollY(mSearchViewMode);
                        if( getGroupLayout().getVisibility() == View.VISIBLE ) groupCloseAnimation();
                    }
                } else { //  編集モードだったら
                    if( mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP ) {
                        createContentsGroupEdit(arrBook);
                        updateListViewLastScrollY(mSearchViewMode);
                    } else {
                        createContentEditListView(arrBook);

                        updateListViewLastScrollY(mSearchViewMode);
                    }
                }

            // A selection bar is shown only in edit mode with at least one book; its second
            // argument says whether the sort bar is hidden.
            if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) {
                if (mSelectBarGroup != null) {
                    boolean bSortBarVisible = (mSortBar == null || (mSortBar != null && mSortBar.isBarVisible() == false)) ? true : false;
                    mSelectBarGroup.setBarVisible((edit && arrBook.size() > 0) ? true : false, bSortBarVisible);
                    mSelectBarGroup.setBooks(arrBook);
                }
            } else {
                if (mSelectBar != null) {
                    boolean bSortBarVisible = (mSortBar == null || (mSortBar != null && mSortBar.isBarVisible() == false)) ? true : false;
                    mSelectBar.setBarVisible((edit && arrBook.size() > 0) ? true : false, bSortBarVisible);
                    mSelectBar.setBooks(arrBook);
                }
            }
    }

    /**
     * Edit list for search or add-books mode: focusable rows, multiple choice, and the sort bar
     * shown only when there are rows. Add-books mode keeps its own edit state instead of reporting
     * ListEditMode.
     */
    @Override
    public void createContentEditListView(ArrayList<BookTitleModelSmall> arrBook) {
        Logger2.v();

        ListView listView;
        if(mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
            listView = getSearchList();
        } else {
            listView = getStoreSearchList();
        }
        if(listView == null) {
            return ;
        }
        listView.setOnItemClickListener(null);

        SearchListViewAdapter adapter = new SearchListViewAdapter(mActivity, arrBook, this, SearchListViewAdapter.LIST_MODE.LIST_MODE_SHOW);
        adapter.setActiveTab(mActiveTab);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        setSearchViewBar(mSearchView);


        if (!isAddBooksView()) {
            viewModelForJava.updateEditState(ListEditMode.INSTANCE, viewModelForJava.getUiStateFlow().getValue().getCanEdit());
        }
        mSortBar.setBarVisible((arrBook.size() > 0) ? true : false);

    }

    /**
     * Display list: a fresh adapter unless a store page load is in progress, in which case the
     * existing adapter is notified so the rows already shown stay in place.
     */
    @Override
    public void createContentsListView(ArrayList<BookTitleModelSmall> arrBook) {
        Logger2.v();

        ListView listView;
        if(mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
            listView = getSearchList();
        } else {
            listView = getStoreSearchList();
        }
        if(listView == null) {
            return ;
        }
        listView.setOnItemClickListener(null);

        if (!mScrollFlag) {
            myListAdapter = new SearchListViewAdapter(mActivity, arrBook, this, SearchListViewAdapter.LIST_MODE.LIST_MODE_SHOW);
            myListAdapter.setActiveTab(mActiveTab);

            listView.setAdapter(myListAdapter);

            // The loading footer is added on the store tab while more pages remain and removed
            // once the last page is reached.
            if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE && listView.getFooterViewsCount() == 0 && !isLastPageNo()) {
                listView.addFooterView(getFooter());

            } else if (listView.getFooterViewsCount() != 0 && isLastPageNo()) {
                listView.removeFooterView(mFooter);

            }
        } else {
            // After a page arrives, the footer is removed if that was the last page, otherwise
            // hidden until the next load shows it.
            if(listView.getFooterViewsCount() != 0 && isLastPageNo()) {
                listView.removeFooterView(mFooter);
            } else {
                mFooter.setVisibility(View.GONE);
            }

            if (myListAdapter != null) {
                myListAdapter.notifyDataSetChanged();
                // The paging flag is cleared only after the appended page is shown, which lets
                // OnScrollListener start the next page.
                mScrollFlag = false;
                }
        }

        //リスナーの設定（ページ遷移処理）

        myListAdapter.setOnItemClickListener(this);
        setSearchViewBar(mSearchView);
        // The sort bar shows when there are rows, and on the store tab also for an empty result as
        // long as search text has been entered.
        mSortBar.setBarVisible((arrBook.size() > 0 || getActiveTab() == ACTIVE_SEARCH_TAB.SEARCH_STORE && mSearchBar.getSearchText() != null && mSearchBar.getSearchText().length() != 0) ? true : false);
    }

    @Override
    public void createContentsShelfView(ArrayList<BookTitleModelSmall> arrBook) {
        // not used!
    }

    @Override
    public View getFragmentView() {
        // Inflates the search layout and wires the tabs, selection bars and sort bar; onRefresh
        // calls it again if no view exists yet.
        mCurrentShelfId  = getMyShelfID();
        // Fragmentのレイアウト読み込み
        mSearchView = mActivity.getLayoutInflater().inflate(R.layout.shelf_search, null);

        // The tab row is hidden in add-books mode or without a valid account, and mTabShelf and
        // mTabStore then stay null.
        if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_ADD_BOOKS) {
            LinearLayout layout = (LinearLayout) mSearchView.findViewById(R.id.search_menu_layout);
            layout.setVisibility(View.GONE);
        } else if (! AccountInfo.INSTANCE.isCorrectAccount()) {
            LinearLayout layout = (LinearLayout) mSearchView.findViewById(R.id.search_menu_layout);
            layout.setVisibility(View.GONE);
        } else {
            // タブボタンのイベントリスナー設定
            TabClickListener tabListener = new TabClickListener();
            mTabShelf = (TextView) mSearchView.findViewById(R.id.shelf_search_menu);
            mTabShelf.setTag(ACTIVE_SEARCH_TAB.SEARCH_SHELF);
            mTabShelf.setOnClickListener(tabListener);
            mTabStore = (TextView) mSearchView.findViewById(R.id.store_search_menu);
            mTabStore.setTag(ACTIVE_SEARCH_TAB.SEARCH_STORE);
            mTabStore.setOnClickListener(tabListener);
        }
        // 選択ボタンの登録
        mSelectBar = new SelectBarController(mActivity, (ViewGroup) mSearchView.findViewById(2131297195));
        // One listener class serves both bars; its mode check on mSearchViewMode decides between
        // merging and replacing the selection.
        SearchSelectButtonListener selectListener = new SearchSelectButtonListener();
        mSelectBar.setEventListener(selectListener);

        // The group's selection bar lives in the group layout, while the sort bar built next uses
        // the same container ID as mSelectBar.
        mSelectBarGroup = new SelectBarController(mActivity, (ViewGroup) mSearchView.findViewById(R.id.search_group));
        SearchSelectButtonListener selectListenerGroup = new SearchSelectButtonListener();
        mSelectBarGroup.setEventListener(selectListenerGroup);

        // 本棚ソートバーの生成
        buildingSortBar();

        // Shows the menu bar that matches the current mode on the freshly inflated view.
        setSearchViewBar(mSearchView);
        return mSearchView;
    }

    /**
     * Also used by onRefresh when a view exists but no sort bar does.
     */
    private void buildingSortBar () {
        mSortBar = new SortBarController(mActivity, (ViewGroup)mSearchView.findViewById(2131297195));
        MainShelfSortButtonListener sortListener = new MainShelfSortButtonListener();
        mSortBar.setEventListener(sortListener);
        mSortBar.setExtMode(mSortExtMode);

        // The -1 shelf ID is also reset by each tab switch.
        mSortBar.setShelfID(-1);
    }

    private void setSearchViewBar( View searchView ) {
        // Group mode shows the group title bar, while search and add-books modes show the search
        // menu bar.
        if( mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP ) {
            searchView.findViewById(R.id.list_menu).setVisibility(View.VISIBLE);
        } else if((mSearchViewMode == SEARCH_VIEW_MODE.MODE_ADD_BOOKS) || (mSearchViewMode == SEARCH_VIEW_MODE.MODE_SEARCH)) {
            searchView.findViewById(R.id.search_view_menu_bar).setVisibility(View.VISIBLE);
        } else {
            if( isEdit() ) {
                searchView.findViewById(R.id.search_view_menu_bar).setVisibility(View.GONE);
            } else {
                searchView.findViewById(R.id.search_view_menu_bar).setVisibility(View.VISIBLE);
                try {
                    getChangeSearchBarHint();

                } catch(Exception e) {
                    Logger2.v();
                }
            }
        }
    }

    /**
     * True while the next store page is loading; set by OnScrollListener and cleared when the page
     * is drawn, on a tab switch or in onStart.
     */
    public boolean mScrollFlag = false;

    private View getFooter() {
        // Inflated once and reused, starting hidden; createContentsListView adds or removes it
        // depending on whether pages remain.
        if (mFooter == null) {
            mFooter = getLayoutInflater().inflate(R.layout.shelf_search_footer, null);
            mFooter.setVisibility(View.GONE);
        }
        return mFooter;
    }

    public boolean isLastPageNo() {
        // 1ページ分(20件)取得できていれば次のページがある前提で比較する
        int size = mSortBar.getStoreBooks().size() >= 20 ? mSortBar.getPageNo() + 1 : mSortBar.getPageNo();

        // With page number 1 and 20 store books, the compared value is 2, so a last page number of
        // 2 gives true; with page number 3 and only 7 books, it is 3.
        boolean result = (mSortBar.getLastPageNo() == size) ? true : false;

        return result;
    }


    /**
     * Disables the search clear button and hides the empty-result text and the shelf list; only
     * for a fresh load (not paging) does it also hide the store list and show the progress view,
     * the group's own in group mode.
     */
    private void showLoadingBooksView() {

        if( getView() == null ) return;

        if (mSearchBar != null) {
            mSearchBar.setClearButtonEnabled( false);
        }

        View searchTextLayout = getStoreSearchTextLayout();
        if(searchTextLayout != null) {
            searchTextLayout.setVisibility(View.GONE);
        }
        View listView = getSearchList();
        if(listView != null) {
            listView.setVisibility(View.GONE);
        }


        View progressLayout = null;
        if (!mScrollFlag) {
            listView = getStoreSearchList();
            if(listView != null) {
                listView.setVisibility(View.GONE);
            }


            if( mSearchViewMode != SEARCH_VIEW_MODE.MODE_GROUP ) {
                progressLayout = getLoadingBooksProgress();
            } else {
                progressLayout = (FrameLayout)getView().findViewById(R.id.group_progress);
            }
            if( progressLayout!= null ) {
                progressLayout.setVisibility(View.VISIBLE);
                ShelfUtil.setShelfBackground(mActivity, progressLayout);
            }
        }
    }

    /**
     * Re-enables clearing, hides the progress view of the current mode, shows the store list or
     * empty-result text or the shelf list, then notifies the adapter.
     */
    private void closeLoadingBooksView() {

        if( getView() == null ) return;

        if( mSearchBar != null ) {
            mSearchBar.setClearButtonEnabled( true );
        }

        View progressLayout = null;
        if( mSearchViewMode != SEARCH_VIEW_MODE.MODE_GROUP )    {
            progressLayout = getLoadingBooksProgress();
        } else {
            progressLayout = (FrameLayout)getView().findViewById(R.id.group_progress);
        }

        if( progressLayout!= null ) {
            progressLayout.setVisibility(View.GONE);
        }

        View searchTextLayout = getStoreSearchTextLayout();

        View listView = getSearchList();

        View storeListView = getStoreSearchList();
        if(mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE) {
            if (searchTextLayout != null) {
                    // Only an empty text shows the prompt layout; a null text falls through to
                    // showing the store list.
                    if ((mSearchBar.getSearchText() != null) && mSearchBar.getSearchText().length() == 0) {
                        searchTextLayout.setVisibility(View.VISIBLE);
                    } else if (storeListView != null) {
                        storeListView.setVisibility(View.VISIBLE);

                    }
            }
        } else {
            if(listView != null) {
                listView.setVisibility(View.VISIBLE);

            }
        }

        BaseAdapter adapter = getAdapter();
        if(adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }

    // ADD BOOKSから開く場合
    public SearchFragment(int SelectedShelfIndex, int shelfID, BSFragmentActivity activity) {
        // Add-books entry: starts in edit mode on the shelf tab with EXT_ADD_BOOKS sorting, and no
        // gesture detector is made, unlike the search constructor.
        super(shelfID, activity);
        changeEditMode(true);
        mSearchViewMode = SEARCH_VIEW_MODE.MODE_ADD_BOOKS;
        mActiveTab = ACTIVE_SEARCH_TAB.SEARCH_SHELF;
        mSortExtMode = SortBarController.EXT_MODE.EXT_ADD_BOOKS;
        mShelfInfo = ShelfInfo.getInstance();
        ArrayList<BookShelfModel> shelfList = mShelfInfo.getUserShelfList();
        // SelectedShelfIndex is compared with each shelf's getId(); the loop does not stop at a
        // match, so the last matching shelf gives the index and name. With no match, mAddBookText
        // stays null.
        if( (shelfList != null) && (shelfList.size() > 0)) {
            for (int i = 0; i < shelfList.size(); i++) {

                if( shelfList.get(i).getId() == SelectedShelfIndex ) {
                    mSelectedShelfIdx = i;
                    mAddBookText = shelfList.get(i).getShelfName();
                }
            }
        }

        initialAllListViewScrollY();
    }

    public SearchFragment(int memphis, BSFragmentActivity activity, ACTIVE_SEARCH_TAB tab, SortBarController.EXT_MODE mode) {
        // memphis goes to the base constructor as is; the tab and sort mode come from the caller
        // and the selection starts at the first shelf.
        super(memphis, activity);
        changeEditMode(false);
        mSearchViewMode = SEARCH_VIEW_MODE.MODE_SEARCH;
        mActiveTab = tab;
        mSortExtMode = mode;
        mSelectedShelfIdx = 0;

        mAddBookText = null;

        initialAllListViewScrollY();

        // The detector is built with the application context and uses mSimpleOnGestureListener for
        // group-view flings.
        mGestureDetector = new GestureDetector(activity.getApplicationContext(), mSimpleOnGestureListener);
    }

    @Override
    public String getShelfName() {
        return "";
    }

    @Override
    public ShelfListViewAdapter getShelfListViewAdapter(Context context, int resourceId, ArrayList<BookTitleModelSmall> arrBook, AbstractBSBaseFragment fragment) {
        return null;
    }

    @Override
    public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context context, int resourceId, ArrayList<BookTitleModelSmall> arrBook, AbstractBSBaseFragment fragment) {
        return null;
    }

    /**
     * Returns the adapter of the current mode's list, unwrapping the wrapper ListView places
     * around an adapter once a header or footer is added; null before the view or list exists.
     */
    @Override
    public ShelfViewAdapterBase getAdapter() {
        if (getSearchFrame() == null) {
            return null;
        }
        ListView listView = getListViewFromMode(mSearchViewMode);
        if (listView == null) {
            return null;
        }
        if (listView.getAdapter() instanceof WrapperListAdapter) {
            return (SearchListViewAdapter) ((WrapperListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        return (SearchListViewAdapter) listView.getAdapter();
    }

    @Override
    public void onActive(int shelfID) {
    }

    /* Fragmentクラスメソッド ------------------------------------------------ */

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchState.getInstance().update();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so the view and sort bar exist; add-books mode skips it
        // and stays on the shelf tab.
        if( mSearchViewMode != SEARCH_VIEW_MODE.MODE_ADD_BOOKS ) {
            searchTabSwitcher(mActiveTab);
        }
        return view;
    }
    /** {@inheritDoc} */
    @Override
    public void onStart()
    {
        super.onStart();

        // A new search bar is made on each start; its callback returns paging to the first page
        // before searching, so a new query never appends to old pages.
        mSearchBar = new SearchBarController(mActivity, new SearchBarController.SearchBarCallback() {
            public void onExecute(String searchKey) {

                mSortBar.setPageNo(false);
                executeSearch(searchKey);

            }
        }, this);

        ((TextView)mActivity.findViewById(R.id.group_title)).setSelected(true);


        ((RelativeLayout)mActivity.findViewById(R.id.backarrow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only acts in group mode; edit mode is ended without reloading
                // because onBackPressed reloads for the view it returns to.
                if( mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP )    {

                    if( isEdit() ) {
                        finishEditShelf(false);
                    }
                    onBackPressed();
                }
            }
        });

        // ソートオーダーの設定
        DownloadSettings downloadSettings = DownloadSettings.instance;
        // Settings are reloaded on each start, so a change made elsewhere takes effect when the
        // screen returns.
        downloadSettings.load(mActivity);
        if (downloadSettings.sortOrder == app.prefs.SortOrder.ASCENDING) {
           mSeriesOrder = 0;
        } else {
            mSeriesOrder = 1;
        }
        // A page load left pending when the screen stopped does not block paging after it starts
        // again.
        mScrollFlag = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onPause()
    {
        // The keyboard is hidden before the base class pauses.
        if (mSearchBar != null) {
            mSearchBar.hideSoftKeyboard();
        }

        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView()
    {
        // Each teardown step ends edit and group mode first, so a re-created view begins in plain
        // search mode.
        closeForStoreSearch();
        super.onDestroyView();
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy()
    {
        closeForStoreSearch();
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onDetach()
    {
        closeForStoreSearch();
        super.onDetach();
    }

    @Override
    public void onRemoveFragment()
    {
        closeForStoreSearch();
        super.onRemoveFragment();
    }

    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Clears the list and its model cache, shows the progress view and posts the first load.
        mShelfBooks.clear();
        mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
        showLoadingBooksView();
        postUpdateDisplay();
        isMoving = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The current text on the store tab becomes the committed value and the sort bar's keys
        // are rebuilt from it.
        if( (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE) && (mSearchBar != null) && (mSortBar != null) ) {
            mSearchBar.commitSearchText();
            mSortBar.setSearchKeys(mSearchBar.getSearchKey(mSearchBar.getSearchText()));
        }
    }

    /* Eventリスナ(AdapterView.OnItemClickListener) ------------------------- */
    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long _id)
    {
        // Clicks are ignored during a group animation, because the list under the finger is being
        // replaced.
        if (mSearchBar != null) {
            mSearchBar.hideSoftKeyboard();
        }

        if(!isGroupAnimation) {
            if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                // SearchFragmentから開く
                setListSelected(position);
                // The full model is fetched through the cache by row position; on the shelf tab
                // this relies on mShelfBooks matching the rows shown, which groupOpenAnimation
                // keeps true for groups.
                BookTitleModel itemModel = mShelfBooksCache.getBookTitleModel(mShelfBooks.get(position), -1);

                mCurrentShelfId = itemModel.getShelfID();

                // A row opens as a group only in plain search mode; in add-books or group mode the
                // same row is treated as a single book.
                boolean group_f =((mSearchViewMode == SEARCH_VIEW_MODE.MODE_SEARCH) && itemModel.isGroupContents( false));

                // The search analytics event is sent only when search text is present, with the
                // group title for groups and the contents name otherwise.
                if(mSearchBar != null && mSearchBar.getSearchText() != null && mSearchBar.getSearchText().length() > 0) {
                    Bundle bundle = PreferenceEditor.createBundle("select", "list");
                    bundle.putString("keyword", mSearchBar.getSearchText());

                    if(group_f) {
                        bundle.putString("title", itemModel.getTitle());
                    } else {
                        bundle.putString("title", itemModel.getContentsName());
                    }

                    AnalyticsTracker.getInstance().logEvent("search", bundle);
                }

                // タッチした項目がグループの場合はグループ表示へ
                if(group_f) {
                    // The animation flag is set before the load so further clicks and tab changes
                    // are blocked until the group has slid in, and the search list's position is
                    // saved for the return.
                    setGroupAnimation(true);
                    mSearchViewMode = SEARCH_VIEW_MODE.MODE_GROUP;
                    mGroupTitleID = itemModel.getTitleID();
                    saveListViewScrollY(SEARCH_VIEW_MODE.MODE_SEARCH);
                    displayContentsFromDB();
                    return;
                }

                // The book opens only when it is downloading, has no purchase date, or
                // ShelfUtil.checkLastMember allows it; otherwise the click only records the
                // selected row.
                if( (itemModel.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOADING) || (itemModel.getPurchaseDate() == null) || ShelfUtil.checkLastMember( mActivity )) {
                    String contentsID = itemModel.getContentsID();

                    // 無料立ち読み期限切れ表示処理
                    BookLicenseChecker bookLicenseChecker = new BookLicenseChecker(itemModel.getTitleID(), itemModel.getVolNo());
                    // An expired free-reading license shows a dialog whose confirm button deletes
                    // the book, instead of opening it.
                    if (bookLicenseChecker.isExpired()) {
                        Logger2.v();

                        BSFragmentActivity activity = mActivity;

                        String message = ShelfUtil.getTimeLimitMessage(activity);
                        DialogInterface.OnClickListener positiveListener = (new PositiveTimeLimitClickListener(contentsID));
                        DialogInterface.OnClickListener negativeListener =
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                };

                        AlertDialog.Builder builder = AlertDialogFactory.createBuilder(activity);
                        builder.setTitle(R.string.menu_title_remove);
                        builder.setMessage(Html.fromHtml(message));
                        builder.setPositiveButton(R.string.msg_btn_yes, positiveListener);
                        builder.setNegativeButton(R.string.msg_btn_no, negativeListener);
                        builder.setCancelable(true);
                        Dialog dialog = builder.create();
                        dialog.show();
                        // The message view is looked up after show(), since the dialog builds its
                        // views when shown; link movement makes links in the HTML message
                        // clickable.
                        TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                        return ;
                    }

                    openViewer( v, position );
                }
            }
            else {  // Storeから開く
                // Store rows: a row spanning several volumes opens a group, for example max volume
                // 12 and min 1; a row with equal max and min, say both 3, opens the contents menu.
                setListSelected(position);
                // 単巻の場合とグループの場合で分岐
                if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_SEARCH && mShelfBooks.get(position).getMaxVolNo() != mShelfBooks.get(position).getMinVolNo()) {
                    // The search list's position is saved before the group replaces it, so going
                    // back restores it.
                    saveListViewScrollY(SEARCH_VIEW_MODE.MODE_SEARCH);
                    mGroupTitleID = mShelfBooks.get(position).getTitleID();
                    mGroupTitleName = mShelfBooks.get(position).getTitle();
                    setGroupAnimation(true);
                    mSearchViewMode = SEARCH_VIEW_MODE.MODE_GROUP;
                    displayContentsFromDB();
                } else if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) {
                    // Each volume's title is set to the group name so the menu's TITLE_VOL_NAME
                    // heading shows the series name.
                    mStoreBookTitleListModel.getBookTitles().get(position).setTitle(mGroupTitleName);

                    ContentsMenuDialog.getInstance().show(
                            mActivity,
                            (BookTitleModel)mStoreBookTitleListModel.getBookTitles().get(position),
                            new ContentsMenuItem[] {
                                    ContentsMenuItem.READING_SAMPLE,
                                    ContentsMenuItem.CONTENTS_NAME_COPY,
                                    ContentsMenuItem.CONTENTS_FOLLOW
                            },
                            TitleMode.TITLE_VOL_NAME
                    );
                } else {
                    // Outside a group the full store model at the same position is used; store
                    // pages are appended to mShelfBooks and mShelfBookModels together, which keeps
                    // the positions aligned.
                    ContentsMenuDialog.getInstance().show(
                        mActivity,
                        mShelfBookModels.get(position),
                        new ContentsMenuItem[] {
                            ContentsMenuItem.READING_SAMPLE,
                            ContentsMenuItem.CONTENTS_NAME_COPY,
                            ContentsMenuItem.CONTENTS_FOLLOW
                        },
                        TitleMode.TITLE_NAME
                    );
                }
            }

        }
    }

    private void openViewer(View v, int position) {
        // Hands the row to the base class's touch handling, which opens the book.
        onTouchListView(v, position);
    }

    public boolean isAddBooksView() {
        return mSearchViewMode == SEARCH_VIEW_MODE.MODE_ADD_BOOKS;
    }

    public boolean isGroupView() {
       return mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP;
    }

    @Override
    public int getMyShelfID() {
        return getDefaultUserShelfId();
    }


    /* Fragmentクラスメソッド ------------------------------------------------ */


    // 期限切れを消すリスナー
    public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {
        String mContentsId;
        public PositiveTimeLimitClickListener(String contentsID) {
            mContentsId = contentsID;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes the book files, updates the shelf data, removes the contents from the shelf
            // and logs two analytics events; an exception from any step skips the steps after it,
            // and is only logged.
            try {
                AppPaths.deleteBookFiles(BookDatabase.getInstance().getBookTitle(mContentsId), mActivity);

                BookDatabase.getInstance().updateShelfData(mContentsId);


                // 無料立ち読み期限切れの作品を削除する。(本棚データの削除)
                removeTimeLimitContents(mContentsId);

                Bundle bundle = new Bundle();
                bundle.putString("select", "expiration");
                AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
                AnalyticsTracker.getInstance().logEvent("remove_content_limited");
            } catch (DatabaseException e) {
                // 不正な状態
                Logger2.d();
            } catch (ServerException e) {
                Logger2.e(e);
            }
        }
    }


    public void showMoveDialog(int titleId, int messageId)
    {
        Logger2.v();
        BSFragmentActivity activity = mActivity;
        // The message resource is formatted with the add-books shelf name, so it needs one
        // placeholder for that name.
        String message = activity.getString(messageId, mAddBookText);
        DialogInterface.OnClickListener positiveListener = (new AbstractBSMainFragment.ShelfListBookMovePosiListener());
        // With a null listener the No button just closes the dialog; the Yes listener comes from
        // the base class.
        DialogInterface.OnClickListener negativeListener = null;

        Logger2.v();
        AlertDialog.Builder builder = AlertDialogFactory.createBuilder(activity);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.msg_btn_yes, positiveListener);
        builder.setNegativeButton( R.string.msg_btn_no, negativeListener );
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Resets all saved scroll positions so new results start at the top, marks a search as running
     * and starts the sort bar, whose listener finishes the work.
     */
    private void executeSearch(String searchKey){
        initialAllListViewScrollY();
        isSearch = true;

        if(mSortBar != null) {
            if (mSearchBar != null) {
                mSortBar.setSearchKeys(mSearchBar.getSearchKey(searchKey));
            }
            mSortBar.startSortBooks(SortBarController.VIEW_MODE.MODE_LIST);
        }
    }

    /**
     * Loads a group's volumes off the UI thread: the shelf tab reads the local database through
     * getGroupData, the store tab calls the store API through getStoreGroupData.
     */
    public class DisplayContentsThread extends Thread {
        private String mTitleID;
        private Handler mHandler;

        public DisplayContentsThread(Handler handler, String titleID) {
            mHandler = handler;
            mTitleID = titleID;
        }

        public void run() {

            Message msg = new Message();
                // Decided by the tab at run time, not at thread creation, so a tab switch before
                // this line changes the data source.
                if(mActiveTab ==ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                ArrayList<? extends BookTitleModelSmall> shelfBooks = getGroupData(mTitleID);

                if (shelfBooks == null) {
                    msg.what = SearchFragment.FAIL;
                } else {
                    // The result goes into mGroupShelfBooks in group mode while animating or on
                    // the store tab, otherwise into mShelfBooks, matching the list the handler
                    // redraws from.
                    if ((mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) && (isGroupAnimation || mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE)) {
                        synchronized (mGroupShelfBooks) {
                            mGroupShelfBooks.clear();
                            mGroupShelfBooks.addAll(shelfBooks);
                            mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                        }
                    } else {
                        synchronized (mShelfBooks) {
                            mShelfBooks.clear();
                            mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                            mShelfBooks.addAll(shelfBooks);
                        }
                    }
                    msg.what = SearchFragment.SUCCESS;
                }

            } else {
                    ArrayList<BookTitleModelSmall> shelfBooks = getStoreGroupData(mTitleID);

                    if (shelfBooks == null) {
                        msg.what = SearchFragment.FAIL;
                    } else {
                        if ((mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) && (isGroupAnimation || mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE)) {
                            synchronized (mGroupShelfBooks) {
                                mGroupShelfBooks.clear();
                                mGroupShelfBooks.addAll(shelfBooks);
                                mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                            }
                        } else {
                            synchronized (mShelfBooks) {
                                mShelfBooks.clear();
                                mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                                mShelfBooks.addAll(shelfBooks);
                            }
                        }
                        msg.what = SearchFragment.SUCCESS;
                    }

            }

            // The message is handled on the thread whose Looper the handler was bound to in
            // startDisplayContentsThread.
            mHandler.sendMessage(msg);
            return;

        }
    }


    // グループデータ取得結果のハンドラー
    public class DisplayContentsHandler extends Handler {

        /**
         * Clears the thread reference, maps FAIL or CANCEL (or a null message) to an error toast,
         * and on success either leaves an empty group or posts a redraw from the list the thread
         * filled.
         */
        public void handleMessage (Message msg) {
            if (mDisplayContentsThread != null) {
                mDisplayContentsThread = null;
            }
            int errorMessageId = -1;

            if (msg != null) {
                switch (msg.what) {
                    case FAIL:
                        Logger2.d();
                        errorMessageId = R.string.reload_failed;
                        break;
                    case CANCEL:
                        Logger2.d();
                        errorMessageId = R.string.err_community_fail_to_get_comment;
                        break;
                }
            } else {
                Logger2.d();
                errorMessageId = R.string.reload_failed;
            }

            // String resource IDs are positive, so the initial -1 marks success; an error closes
            // the progress view, shows the toast for 4000 ms and ends the animation lock.
            if (errorMessageId > 0) {

                closeLoadingBooksView();
                ToastManager.getInstance().showDuration(mActivity.getString(errorMessageId), false, 4000);

                setGroupAnimation(false);
                return;
            }

            // In group mode the count comes from mGroupShelfBooks, elsewhere from mShelfBooks.
            int count = (mSearchViewMode!=SEARCH_VIEW_MODE.MODE_GROUP)? mShelfBooks.size():mGroupShelfBooks.size();
            if (count== 0) {
                setGroupAnimation(false);

                mSortBar.showSortMessage(SortBarController.SORT_STATUS.STAT_SUCCESS);             // 対象0冊を表示！！

                if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) { // グループ画面なら
                    if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                        viewModelForJava.showShelfSearch();
                    }else { viewModelForJava.showStoreSearch(); }
                    onBackPressed();    // 0冊なら戻る
                    return;
                }else {changeEditMode(false);}
            }

            // The redraw chooses the list with the same test the thread used when storing the
            // result, and holds that list's lock while the adapter is built.
            Runnable runnable = new Runnable() {
                public void run() {
                    if( (mSearchViewMode==SEARCH_VIEW_MODE.MODE_GROUP) && (isGroupAnimation || mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE)) {
                        synchronized (mGroupShelfBooks) {
                            createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mGroupShelfBooks);
                        }
                    } else {
                        synchronized (mShelfBooks) {
                            createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
                        }
                    }

                    closeLoadingBooksView();
                }
            };
            getDataHandler.post(runnable);
            return;
        }
    }

    // ストア検索結果の最下部までスクロールしたら次のページを読み込む
    public class OnScrollListener implements AbsListView.OnScrollListener {
        /**
         * True only while the list is being scrolled (state not idle), so scroll callbacks from
         * layout passes do not start a page load.
         */
        boolean isScreenAction = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last row is visible: 40 rows plus the footer give 41 items, and with
            // the first visible at 35 and 6 visible, 35 + 6 = 41.
            if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE && totalItemCount != 0
                    && totalItemCount == firstVisibleItem + visibleItemCount && !isLastPageNo() && isScreenAction) {
                // The flag blocks further loads until createContentsListView shows the page and
                // clears it, so one scroll end loads one page.
                if (!mScrollFlag) {
                    mScrollFlag = true;
                    saveListViewScrollY();
                    mFooter.setVisibility(View.VISIBLE);
                    mSortBar.setPageNo(true);
                    displayContentsFromDB();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // SCROLL_STATE_IDLE is inherited from AbsListView.OnScrollListener.
            if (scrollState == SCROLL_STATE_IDLE) {
                isScreenAction = false;
                return;
            }
            isScreenAction = true;
        }
    }

    /**
     * Logs the edit analytics when search text exists, saves the scroll position and redraws the
     * current list in edit mode.
     */
    @Override
    public void showContentEdit() {
        Logger2.v();

        if (mSearchBar != null && mSearchBar.getSearchText() != null && mSearchBar.getSearchText().length() > 0) {
            Bundle bundle = PreferenceEditor.createBundle("select", "edit");
            bundle.putString("keyword", mSearchBar.getSearchText());

            AnalyticsTracker.getInstance().logEvent("search", bundle);
        }

        saveListViewScrollY(mSearchViewMode);
        changeEditMode(true);


        createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
    }

    /**
     * Loads a series from the local shelf sorted by download size (order 2) when the sort bar uses
     * that order, otherwise with order 0, in mSeriesOrder volume order.
     */
    private ArrayList<BookTitleModelSmallSearch> getGroupData(String titleID) {

        int OrderBy = 0;
        if (mSortBar != null) {
            SortOrder orderMode = mSortBar.getSortOrderByID(mSortBar.getCurrentID());
            if (orderMode == SortOrder.ORDER_BY_DL_SIZE) {
                OrderBy = 2;
            }
            else {
                OrderBy = 0;
            }
        }

        ArrayList<BookTitleModel> shelfBooks = null;


        // Any exception from the load is logged and treated as no data, so the caller gets an
        // empty list rather than null.
        try {
            shelfBooks = mShelfInstance.loadBookTitleModels(titleID, mSeriesOrder, OrderBy, false);
        } catch (Exception e) {
            Logger2.d();
        }

        if (shelfBooks == null) {
            return new ArrayList<BookTitleModelSmallSearch>();
        }

        ArrayList<BookTitleModelSmallSearch> modelSmalls = new ArrayList<BookTitleModelSmallSearch>(shelfBooks.size());

        // BookTitleModelからBookTitleModelSmallSearchへの変換
        for (BookTitleModel itemSmall : shelfBooks) {
            modelSmalls.add(new BookTitleModelSmallSearch(itemSmall));
        }

        return modelSmalls;
    }

    /**
     * Fetches a series' volumes from the store API and wraps each as a BookTitleModelSmall
     * carrying mGroupTitleName; API errors post a network error dialog and return an empty list.
     */
    private ArrayList<BookTitleModelSmall> getStoreGroupData(String titleID) {
        // シェルフの情報をAPIで取得する
        ArrayList<BookTitleModelSmall> shelfBooks = new ArrayList<BookTitleModelSmall>();

        ReaderModel readerModel = new ReaderModel();

        try {
            readerModel.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;

            // The result replaces mStoreBookTitleListModel, which store group item clicks read by
            // position.
            mStoreBookTitleListModel = BookApi.getInstance().fetchTitleVolumes(readerModel, titleID, 0, "1", "0");

            // When readerModel.ready is set after the call, its response's error code is parsed
            // with Integer.parseInt for the dialog, which throws NumberFormatException for a
            // non-numeric code.
            if (readerModel.ready) {
                mActivity.postNetworkErrorDialog(Integer.parseInt(readerModel.response.getErrorCode()), readerModel.response.getErrorMessage(), null);
                return shelfBooks;
            } else if (mStoreBookTitleListModel.getBookTitles() != null) {
                final ArrayList<BookTitleModel> bookTitles = mStoreBookTitleListModel.getBookTitles();

                if (bookTitles.size() != 0) {
                    for (final BookTitleModel bookTitleModelItem : bookTitles) {
                        // Every volume gets the series name, since the group header and menus show
                        // that name.
                        bookTitleModelItem.setTitle(mGroupTitleName);

                        BookTitleModelSmall itemSmall = new BookTitleModelSmall(bookTitleModelItem);
                        shelfBooks.add(itemSmall);
                    }
                }

            } else {
                // A response without a title list shows the general error code with the response's
                // message.
                mActivity.postNetworkErrorDialog(Integer.parseInt(GeneralResponseModel.GENERAL_ERROR), readerModel.response.getErrorMessage(), null);
                return shelfBooks;
            }

        } catch (ApiException e) {
            // offline
            BookTitleModel bookTitleModelItem = new BookTitleModel();
            // Offline the group shows one placeholder entry named after the series instead of an
            // empty list.
            bookTitleModelItem.setTitle(mGroupTitleName);
            bookTitleModelItem.setContentsID(OFFLINE_CONTENTS_ID);

            BookTitleModelSmall itemSmall = new BookTitleModelSmall(bookTitleModelItem);
            shelfBooks.add(itemSmall);
        }

        return shelfBooks;
    }

    private void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputService = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputService.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Refreshes the current mode's adapter, unwrapping a footer wrapper first; other adapter types
     * are left alone.
     */
    @Override
    public void requestNotifyDataSetChanged() {

        AbsListView listView = getListViewFromMode(mSearchViewMode);
        if (listView != null) {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter instanceof WrapperListAdapter) {
                listAdapter = ((WrapperListAdapter) listView.getAdapter()).getWrappedAdapter();
            }
            if ((listAdapter == null) || (!(listAdapter instanceof SearchListViewAdapter))) {
                return;
            }
            SearchListViewAdapter adapter = (SearchListViewAdapter) listAdapter;

            // Invalidating before notifying makes the list rebind every row, so selection marks
            // are redrawn.
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();
            listView.refreshDrawableState();
        }
    }

    public void handleMoveActionForGeneralMode() {
        if (isActionLocked()) {
            return;
        }

        if (!mSelectedContentsId.isEmpty()) {
            // The current shelf ID is set to -1 before the shelf picker opens.
            mCurrentShelfId = -1;
            showListDialog(R.string.menu_title_move_shelf, R.string.msg_btn_yes);


        }
    }

    public void handleMoveActionForAddBooksMode() {
        if (isActionLocked()) {
            return;
        }

        if (!mSelectedContentsId.isEmpty()) {
            showMoveDialog(R.string.select_shelf, R.string.alert_move_books_selected_mgs);
        }
    }

    public void handleArchiveBooksForGroup() {
        if (isActionLocked()) {
            return;
        }

        if (!mSelectedContentsId.isEmpty()) {
            // The last argument is false for group archiving and true in
            // handleArchiveBooksForTitle; both run only with a non-empty selection and no action
            // lock.
            showAttentionDeleteDialog(R.string.alert_remove_title, R.string.alert_remove_books_mgs, false);
        }
    }

    public void handleArchiveBooksForTitle() {
        if (isActionLocked()) {
            return;
        }

        if (!mSelectedContentsId.isEmpty()) {
            showAttentionDeleteDialog(R.string.alert_remove_title, R.string.alert_remove_books_mgs, true);
        }
    }

    /**
     * Clears adapters and cached models, keeps mShelfBooks only for a store group (so going back
     * can redraw the store results without a new query), ensures the view and sort bar exist,
     * resets paging and posts a load.
     */
    @Override
    public void onRefresh() {
        // クリア
        clearAdapter();

        if (!(mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_STORE && isGroupView())) {
            mShelfBooks.clear();
        }
        mShelfBooksCache.clearBookTitleModelCache();

        if (mSearchView == null) {
            getFragmentView();
        }else  {
            if(mSortBar == null) buildingSortBar();
        }
        mSortBar.setPageNo(false);

        showLoadingBooksView();
        postUpdateDisplay();
        isMoving = false;

    }

    @Override
     public void onRefreshData() {
        // パラメータなし
    }

    /**
     * Called after the viewer closes: the position saved here is restored by createContentsView
     * once the reload draws the list.
     */
    public void onRefreshDataEndViewer() {
        saveListViewScrollY(mSearchViewMode);

        clearAdapter();

        displayContentsFromDB();
    }

    /**
     * Detaches both the shelf and store lists' adapters so no stale rows show while a reload runs.
     */
    private void clearAdapter() {
        // クリア
        ListView listView = getSearchList();
        ListView listViewStore = getStoreSearchList();

        // Only the shelf list is checked for null before both lists are cleared.
        if(listView != null) {
            listView.setAdapter(null);
            listViewStore.setAdapter(null);

        }
    }

    /**
     * GestureController用のListener
     *
     * @see android.view.GestureDetector
     */
    private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Acts only on a fling that began on the group title bar, moves downward (positive Y
        // velocity) and is more vertical than horizontal: for example vx 200 and vy 1500 closes
        // the group, while vy -1500 does not.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mIsTouchTitleBar && velocityY > 0 && (Math.abs(velocityY) > Math.abs(velocityX))) {
                // スワイプ処理(縦方向動き)

                if (isEdit()) {
                    finishEditShelf(false);
                }
                onBackPressed();

                // 反応済みなのでフラグは戻す
                mIsTouchTitleBar = false;


                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // 反応済みなのでフラグは戻す
            mIsTouchTitleBar = false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // 反応済みなのでフラグは戻す
            mIsTouchTitleBar = false;

            return false;
        }
    };

    /**
     * Slides the group layout up from one own height below to its place, sends touches on it and
     * its title bar to onTouch, and on finishing hides the search menu bar and hands the group
     * data to the adapter.
     */
    private void groupOpenAnimation() {
        final LinearLayout group = getGroupLayout();
        group.setVisibility(View.VISIBLE);

            getView().findViewById(R.id.list_menu).setOnTouchListener(this);

        group.setOnTouchListener(this);
        group.setOnClickListener(null);

        Animation anim = (Animation) new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(AbstractBSBaseFragment.LIST_ANIMATION_TIME);
        // The animation lock is held until onAnimationEnd, so clicks and tab changes wait for the
        // slide to finish.
        setGroupAnimation(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                mSearchView.findViewById(R.id.search_view_menu_bar).setVisibility(View.GONE);
                 // 本棚データを差し替え
                if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                    // On the shelf tab the group volumes are copied into mShelfBooks because
                    // onItemClick reads shelf rows from mShelfBooks by position.
                    synchronized(mGroupShelfBooks){
                        mShelfBooks.clear();
                        mShelfBooksCache.clearBookTitleModelCache();//新しい本棚データを取得したのでキャッシュをクリアする。
                        mShelfBooks.addAll(mGroupShelfBooks);
                    }
                    ShelfViewAdapterBase adapter = getAdapter();
                    adapter.updateData(mShelfBooks);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                } else {
                    // On the store tab mShelfBooks keeps the search results for the return trip,
                    // so the adapter gets the group list directly.
                    ShelfViewAdapterBase adapter = getAdapter();
                    adapter.updateData(mGroupShelfBooks);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
                setGroupAnimation(false);
            }
            public void onAnimationRepeat(Animation arg0) {
            }
            public void onAnimationStart(Animation arg0) {
            }
        });

        group.setAnimation(anim);
    }

    /**
     * Slides the group layout down out of view and hides it at the end; its touch listeners are
     * removed first so gestures stop during the slide.
     */
    private void groupCloseAnimation() {
        final LinearLayout group = getGroupLayout();
        group.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.list_menu).setOnTouchListener(null);
        group.setOnTouchListener(null);
        getGroupSearchList().setItemsCanFocus(false);

        Animation anim = (Animation) new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(AbstractBSBaseFragment.LIST_ANIMATION_TIME);
        setGroupAnimation(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                getGroupLayout().setVisibility(View.GONE);
                setGroupAnimation(false);
            }
            public void onAnimationRepeat(Animation arg0) {}
            public void onAnimationStart(Animation arg0) {}
        });

        group.setAnimation(anim);

    }

    private void setListSelected(int listSelected) {
        if (Logger2.enabled) Logger2.v();
        // The base class reads this position back through getListSelected.
        m_listSelected = listSelected;
        if (Logger2.enabled) Logger2.v();
    }

    @Override
    public int getListSelected()
    {
        if (Logger2.enabled) Logger2.v();
        return m_listSelected;
    }

    private void setGroupAnimation(boolean isAnimation) {
        isGroupAnimation = isAnimation;
        if (mSearchBar != null) {
            // The search bar is not ready for new searches while a group animation runs.
            mSearchBar.setSearchReady(!isAnimation);
        }
    }

    /**
     * Returns true when back was handled here; false lets the activity handle it, as after leaving
     * add-books mode or from the plain search list.
     */
    @Override
    public boolean onBackPressed()
    {
        // While a search, sort or group animation is running, back only cancels the sort bar's
        // work and is consumed.
        if ((isSearch == true) || ((mSortBar != null) && (mSortBar.isSorting() == true)) || (isGroupAnimation == true))
        {
            mSortBar.cancel(false);
            return true;
        }

        // Add-books mode leaves edit mode and lets the activity close the screen.
        if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_ADD_BOOKS) {
            changeEditMode(false);
            return false;
        }

        // In a group, back first ends edit mode and reloads the group; a second back returns to
        // the search list, reloading from the database on the shelf tab and redrawing the kept
        // store results otherwise.
        if (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP) {
            if (isEdit()) {
                finishEditShelf(true);
            } else {
                mSearchViewMode = SEARCH_VIEW_MODE.MODE_SEARCH;

                if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                    viewModelForJava.showShelfSearch();

                } else {
                    viewModelForJava.showStoreSearch();
                }

                if (mGroupTitleID != null) {
                    mGroupTitleID = null;
                    mGroupTitleName = null;
                }
                setSearchViewBar(mSearchView);
                if (mActiveTab == ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                    displayContentsFromDB();
                } else {
                    synchronized (mShelfBooks) {
                        createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
                    }
                }
            }
            return true;
        } else if (isEdit()) {
            // Leaving edit mode on the search list saves the position so the reload restores it.
            saveListViewScrollY(mSearchViewMode);
            finishEditShelf(true);
            return true;
        } else {
            // Adapters are cleared before the activity leaves this screen.
            clearAdapter();
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int action = event.getAction();
        // Touches are passed to the gesture detector only while a group is shown and still;
        // returning false then lets the views handle the event as usual.
        if ((isGroupAnimation == false) && (mSearchViewMode == SEARCH_VIEW_MODE.MODE_GROUP)) {
            if ((id == R.id.list_menu) && (action == MotionEvent.ACTION_DOWN)) {
                mIsTouchTitleBar = true;
            }

            mGestureDetector.onTouchEvent(event);
        }
        else
        {
            // During a group animation or outside group mode the touch is consumed.
            return true;
        }

        return false;
    }

    /**
     * Full store models in the same order as mShelfBooks on the store tab, appended page by page,
     * so a row position picks the model for its contents menu.
     */
    protected ArrayList<BookTitleModel> mShelfBookModels = new ArrayList<BookTitleModel>();



}
