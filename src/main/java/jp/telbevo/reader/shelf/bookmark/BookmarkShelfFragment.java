/*
 * Shows a shelf of books that have bookmarks or markers, and lets the user open a sliding panel
 * with those entries for one book. A worker thread rebuilds the book list through the sort bar and
 * posts MESSAGE_MODEL_GET to a handler, which builds the list view. Choosing a book arrives as
 * MESSAGE_CONTENT_SELECT and starts a second worker that loads that title's bookmarks and markers,
 * then posts MESSAGE_BOOKMARK_OPEN or MESSAGE_BOOKMARK_CLOSE. The status field (INIT, DISP_FIRST,
 * DISP_SECOND) decides what touches, Back, resume and reloads do. The three data lists are shared
 * between the workers and the sort callback, which all lock mBookmarkBooks.
 */
package jp.telbevo.reader.shelf.bookmark;

import app.storage.BookDatabase;
import app.storage.ReaderDatabase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.error.BookmarkException;
import app.error.DatabaseException;

import app.display.PermissionResult;
import app.display.PermissionChecker;
import app.display.Logger2;

import app.prefs.SortSettings;

import java.util.ArrayList;
import java.util.Objects;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.shelf.AbstractBSBaseFragment;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.bar.SortBarController;
import jp.telbevo.reader.shelf.bar.SortBarListener;

/**
 * Most work happens on the handler's thread; the two inner Thread classes only fill the shared
 * lists under the mBookmarkBooks lock and then post a result code.
 */
public class BookmarkShelfFragment extends AbstractBSBaseFragment {
    /**
     * INIT is the starting state and the state after a failed load, DISP_FIRST means the book list
     * is shown, and DISP_SECOND means the bookmark panel is open. DISP_SECOND is set only at the
     * end of the open slide or when resume restores the panel.
     */
    public enum BOOKMARK_SHELF_STATUS {
        INIT,
        DISP_FIRST,
        DISP_SECOND
    }

	/**
	 * The value is kept in mActiveTab and also set as the tag of each tab view, so
	 * TabClickListener can read the chosen tab back from the clicked view.
	 */
	public enum ACTIVE_BOOKMARK_TAB {
		TAB_BOOKMARK,
		TAB_MARKERMEMO
	}
	
    /**
     * These values are matched in the switch in mDisplayContentsHandler. MODEL_GET, BOOKMARK_OPEN
     * and BOOKMARK_CLOSE are posted by code in this class. The select codes come from holders of
     * the handler, which is also handed to the list adapters.
     */
    public static final int MESSAGE_MODEL_GET = 1001;
    public static final int MESSAGE_CONTENT_SELECT = 1002;
    public static final int MESSAGE_BOOKMARK_OPEN = 1011;
    public static final int MESSAGE_BOOKMARK_CLOSE = 1012;
    public static final int MESSAGE_BOOKMARK_SELECT = 1013;
    public static final int MESSAGE_MARKER_SELECT = 1014;

    private static final String LOG_TAG = "BookｍarkShelfFragment";
    /**
     * One of these strings travels as msg.obj and is compared with equals, so any other object
     * counts as failure.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL    = "fail";
    
    // Fields
    private ArrayList<BookTitleModelSmallSearch>    mBookmarkBooks       = new ArrayList<BookTitleModelSmallSearch>();
    /**
     * Null until the first getBookmarkMarkers call. From then on it is never null, because that
     * method puts an empty list in place of a missing one; the same holds for mMarkerList.
     */
    private ArrayList<BookmarkModel>                mBookmarkList        = null;
    private ArrayList<MarkerModel>                  mMarkerList          = null;

    /**
     * These fields are set when a thread starts and cleared by the thread itself when it ends.
     * Nothing here joins or interrupts the threads through them.
     */
    private DisplayContentsThread                   mDisplayContentsThread = null;
    private DisplayBookmarkThread                   mBookmarkThread        = null;
    
    /**
     * Both layouts are inflated again on every createBookmarkMarkerView call, and
     * bookmarkTabSwitcher toggles their visibility.
     */
    private FrameLayout                             mBookmarkLayout      = null;
    private FrameLayout                             mMarkerMemoLayout    = null;
    private BOOKMARK_SHELF_STATUS                   mDisplayStatus       = BOOKMARK_SHELF_STATUS.INIT;
    private ACTIVE_BOOKMARK_TAB                     mActiveTab           = ACTIVE_BOOKMARK_TAB.TAB_BOOKMARK;       // Tab
    private TextView                                mTabBookmarks        = null;
    private TextView                                mTabMarkerMemos      = null;
    private SortBarController                       mSortBar    = null;
    
    /**
     * The selection is filled by MESSAGE_CONTENT_SELECT and set back to null when the panel closes
     * or turns out empty. mTitleName is not cleared, so onResume can still show the title.
     */
    private String                                  mSelectedTitleId     = null;
    private String                                  mSelectedVolNo       = null;
    private String                                  mTitleName           = null;
    
    /**
     * True from the moment an open or close slide is attached until its onAnimationEnd runs.
     */
    private boolean                                 mIsAnimation         = false;

    /**
     * Reloads mBookmarkBooks through getTargetBooks and reports the outcome with one
     * MESSAGE_MODEL_GET message.
     */
    public class DisplayContentsThread extends Thread {
        private Handler                             mContentHandler     = null;
        public  DisplayContentsThread(Handler parent) {
            super();
            mContentHandler     = parent;
        }
        
        public void run() {
        	// Starts as "fail", so the handler takes the failure path unless getTargetBooks
        	// reports success.
        	String ret = RESULT_FAIL;
            
            // This is the same lock used by the sort callback and the bookmark thread, so only one
            // of them changes the shared lists at a time.
            synchronized (mBookmarkBooks) {
            	// 対象のBookリストを取得
            	if (getTargetBooks()) ret = RESULT_SUCCESS;                
            }

            // The message goes to the handler's own thread, so view work happens there and not on
            // this worker.
            mContentHandler.sendMessage(mContentHandler.obtainMessage(MESSAGE_MODEL_GET, ret));
            // The reference is cleared from the worker thread after posting, so it is only a hint
            // that a load may still be running.
            mDisplayContentsThread = null;
        }
    }

    /**
     * The title ID and volume are copied into the thread when it is built, so a later change to
     * the selection fields does not affect a fetch that is already running.
     */
    public class DisplayBookmarkThread extends Thread {
        private Handler     mBookmarkHandler   = null;
        private String      mTitleId           = null;
        private String      mVolNo             = null;
        
        public DisplayBookmarkThread(Handler parent, String titleId, String volNo) {
            super();
            mBookmarkHandler    = parent;
            mTitleId            = titleId;
            mVolNo              = volNo;
        }

        @Override
        public void run() {
            boolean    ret = false;
            
            // The lock keeps this fetch from overlapping a shelf reload or a sort result.
            synchronized (mBookmarkBooks) {
                // しおり・しるしを取得
                ret = getBookmarkMarkers(mTitleId, mVolNo);
            }

            if (ret) {
                // Success opens the panel; the handler still checks whether either list actually
                // has entries.
                mBookmarkHandler.sendMessage(mBookmarkHandler.obtainMessage(MESSAGE_BOOKMARK_OPEN, RESULT_SUCCESS));
            } else {
                // A false result means getBookmarkMarkers got neither list, so the panel is asked
                // to close instead of open.
                mBookmarkHandler.sendMessage(mBookmarkHandler.obtainMessage(MESSAGE_BOOKMARK_CLOSE, RESULT_FAIL));
            }
            mBookmarkThread = null;
        }
    }
    
    /**
     * The shelf ID and activity are passed to the base class, which provides mActivity as used
     * throughout this class.
     */
    public BookmarkShelfFragment(int shelfId, BSFragmentActivity activity) {
        super(shelfId, activity);
    }
    
    /**
     * Because it is created with no Looper argument, this Handler is bound to the Looper of the
     * thread that constructs the fragment, and every case below runs there.
     */
    private Handler mDisplayContentsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Objects.toString(msg);
            Logger2.trace();
            switch (msg.what) {
            case MESSAGE_MODEL_GET:
            	// A missing obj gives null here, and null.equals is never called because the
            	// constant is on the left.
            	final String result = (String) msg.obj;
            	if (RESULT_SUCCESS.equals(result)) {
            		// DISP_SECOND means the bookmark panel was open when the reload started, so
            		// the marks for the selected title are fetched again instead of showing the
            		// plain list.
            		if (mDisplayStatus == BOOKMARK_SHELF_STATUS.DISP_SECOND) {
                        // 再度しるしメモを作成しなおす
                        mBookmarkThread = new DisplayBookmarkThread(mDisplayContentsHandler, mSelectedTitleId, 
                                                                    mSelectedVolNo);
                        // The new thread replaces the field reference. Both threads then post back
                        // to this same handler.
                        mBookmarkThread.start();
                    } else {
                        // 整列が終わった場合のreloadはここで
                        createContentsView();                            
                    }
            	} else {
            		// A failed load resets the state and leaves the shelf through the activity's
            		// back handling.
            		mDisplayStatus = BOOKMARK_SHELF_STATUS.INIT;
                    // The activity decides where Back leads; the shelf only resets its own state
                    // first.
                    mActivity.onBackKeyPressed();
            	}
                break;
            case MESSAGE_CONTENT_SELECT:
                // The sender passes a three-element array in the order title ID, volume number,
                // title name.
                String[] selectedInfo = (String[]) msg.obj;
                mSelectedTitleId = selectedInfo[0];
                mSelectedVolNo   = selectedInfo[1];
                mTitleName       = selectedInfo[2];
                
                // ここで非同期でDBへアクセス（しおり、しるしメモ取得）
                mBookmarkThread = new DisplayBookmarkThread(mDisplayContentsHandler, mSelectedTitleId, 
                                                            mSelectedVolNo);
                mBookmarkThread.start();
                break;
                
            case MESSAGE_BOOKMARK_OPEN:
                // The panel opens only when at least one of the two lists has entries. An empty
                // result is handled like a close: the list is shown again and the selection is
                // dropped.
                if ((mBookmarkList != null && mBookmarkList.size() > 0) ||
                    (mMarkerList   != null && mMarkerList.size() > 0)) {
                    // Leaving here when the view is gone skips both the panel and the state
                    // change, so the loaded lists stay in the fields.
                    if (getView() == null) {
                        return;
                    }
                    // しおり・しるしが存在する場合だけbottomを再作成する
                    createBookmarkMarkerView(mTitleName, mActiveTab);
                    
                    // From DISP_FIRST the panel slides in; in DISP_SECOND it is already on screen
                    // and is only made visible again after the rebuild.
                    if (mDisplayStatus != BOOKMARK_SHELF_STATUS.DISP_SECOND) {
                        // While an open or close slide is running, Back only cancels sorting and
                        // is consumed, so the panel state cannot change mid-animation.
                        bookmarkOpenAnimation();
                    } else {
                        // 再表示だけ
                        LinearLayout optionPanel= (LinearLayout) getView().findViewById(R.id.BookmarkPanel);
                        // This branch is taken when a reload ran while the panel was open, as
                        // traced from MESSAGE_MODEL_GET. Visibility is set again because the
                        // rebuild does not change it.
                        optionPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    // しおり・しるしのいずれも存在しない
                    if (getView() != null) {
                        LinearLayout optionPanel= (LinearLayout) getView().findViewById(R.id.BookmarkPanel);
                        if (optionPanel.getVisibility() == View.VISIBLE) {
                            optionPanel.setVisibility(View.GONE);
                        }
                        createContentsView();
                    }
                    // The state and tab are reset even when there is no view, so the next open
                    // starts from the bookmark tab.
                    mDisplayStatus = BOOKMARK_SHELF_STATUS.DISP_FIRST;
                    mActiveTab     = ACTIVE_BOOKMARK_TAB.TAB_BOOKMARK;

                    mSelectedTitleId = null;
                    mSelectedVolNo   = null;
                }
                break;
            // The status is not set here. The close slide's end sets DISP_FIRST, and
            // createContentsView sets it when the list has to be shown again.
            case MESSAGE_BOOKMARK_CLOSE:
                // The panel is rebuilt before the slide-out so it does not animate with empty
                // content. Then the book list is shown again if it is hidden.
                if (getView() != null) {
                    LinearLayout optionPanel= (LinearLayout) getView().findViewById(R.id.BookmarkPanel);
                    if (optionPanel.getVisibility() == View.VISIBLE) {
                        createBookmarkMarkerView(mTitleName, mActiveTab);
                        bookmarkCloseAnimation();
                    }
                    ListView listView = (ListView) getView().findViewById(R.id.BookmarkBookListView);
                    if (listView.getVisibility() != View.VISIBLE) {
                        createContentsView();
                    }
                }
                // The next panel always opens on the bookmark tab, whichever tab was last active.
                mActiveTab     = ACTIVE_BOOKMARK_TAB.TAB_BOOKMARK;

                mSelectedTitleId = null;
                mSelectedVolNo   = null;
                break;
            case MESSAGE_BOOKMARK_SELECT:
                // The title lookup runs synchronously on the handler's thread before the activity
                // is asked to open the book at the bookmark.
                BookmarkModel    book = (BookmarkModel) msg.obj;
                BookTitleModel copied = null;
                try {
                    // If the lookup fails, copied stays null and is passed to the activity as
                    // null.
                    copied = BookDatabase.getInstance().findTitle(book.getTitleID(), book.getVolNo(), false);
                } catch (DatabaseException dbe) {
                    dbe.printStackTrace();
                }
                // The activity receives the bookmark even when copied is null.
                mActivity.startBookmarkContents(copied, book);
                break;
                
            case MESSAGE_MARKER_SELECT:
                MarkerModel marker = (MarkerModel) msg.obj;
                BookTitleModel select = null;
                try {
                    // As with bookmarks, a failed lookup passes null as the title.
                    select = BookDatabase.getInstance().findTitle(marker.getTitleId(), marker.getVolNo(), false);
                } catch (DatabaseException dbe) {
                    dbe.printStackTrace();
                }
                // Same flow as MESSAGE_BOOKMARK_SELECT, with the marker handed to
                // startMarkerContents.
                mActivity.startMarkerContents(select, marker);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Receives the sort bar's events. A started sort hides the list behind the loading view, and a
     * finished or failed sort rebuilds the list view.
     */
    public class BookmarkShelfSortButtonListener implements SortBarListener {
        @Override
        public void onNotifySortStart(SortBarController controller) {
            showLoadingBooksView();
        }

        @Override
        public void onNotifySortCancel(SortBarController controller) {
        }

        @Override
        public void onNotifySortComplete(SortBarController controller, ArrayList<BookTitleModelSmall> list) {
            // The list is replaced and the view rebuilt under the same lock the worker threads
            // use, so a loader thread never sees a half-filled list.
            synchronized (mBookmarkBooks) {
                // Clearing and refilling the same list object keeps it usable as the lock that the
                // worker threads use.
                mBookmarkBooks.clear();
                for (BookTitleModelSmall bookTitle : list) {
                    // The sort bar hands back its own list type; each entry must be the search
                    // subtype for this shelf.
                    mBookmarkBooks.add((BookTitleModelSmallSearch) bookTitle);
                }

                // Rebuild contents view.
                createContentsView();
                // createContentsView has already closed the loading view when the view exists, so
                // this second call only repeats the visibility settings.
                closeLoadingBooksView();
            }
        }

        /**
         * After a failed sort the current contents of mBookmarkBooks are shown again. This goes
         * through createContentsView, which also sets DISP_FIRST.
         */
        @Override
        public void onNotifySortFailed(SortBarController controller) {
            // Rebuild contents view.
            createContentsView();
        }
    };
    
    /**
     * This listener is attached to the book list and the panel when the panel opens or is restored
     * on resume. The close slide removes it.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the panel is open, any touch on the book list or the panel closes it and is
            // consumed. In DISP_FIRST the touch passes through to the list.
            if (mDisplayStatus == BOOKMARK_SHELF_STATUS.DISP_SECOND) {
                // The message carries no obj; the CLOSE case never reads one.
                mDisplayContentsHandler.sendMessage(mDisplayContentsHandler.obtainMessage(MESSAGE_BOOKMARK_CLOSE));
                return true;
            }
            return false;
        }
    };
    
    @Override
    public boolean isPager() {
        // Returning false tells the base class that this shelf is not a paged shelf.
        return false;
    }

    @Override
    public void onActive(int position) {
        
    }

    @Override
    public View getFragmentView() {
        // The layout is inflated with a null parent, so the root's layout parameters from XML are
        // not applied here.
        View v = mActivity.getLayoutInflater().inflate(R.layout.bookmark_shelf, null);
        // Initialize sort bar.
        if (mSortBar == null) {
            // The controller is made only once. If this method runs again, the controller stays
            // attached to the container found in the first inflated view.
            mSortBar = new SortBarController(mActivity, (ViewGroup) v.findViewById(R.id.BookmarkLibraryController));
            BookmarkShelfSortButtonListener sortButtonListener = new BookmarkShelfSortButtonListener();
            mSortBar.setEventListener(sortButtonListener);
            mSortBar.setShelfID( -2 );
        }

        return v;
    }

    @Override
    public String getShelfName() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result must be exactly ALL_WITH_PERMISSION; any other PermissionResult skips the
        // load.
        PermissionResult result = PermissionChecker.check(mActivity,
                PermissionChecker.requiredPermissions());
        // Without all required permissions the sort settings are not loaded, and the shelf runs
        // with whatever SortSettings already holds.
        if (result != PermissionResult.ALL_WITH_PERMISSION) {
            return;
        }
        SortSettings.getInstance().load();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Display contents.
        startDisplayContentsThread();
    }

    @Override
    public void onMoveCancel() {
    }
    
    @Override
    public boolean onPrepareSynchronization(int shelfId) {
        return true;
    }

    @Override
    public void onRefreshData() {
        Logger2.trace();
    }

    @Override
    public void onRefresh() {
        Logger2.trace();
        // Adapters are cleared before the reload so the old lists do not stay on screen while the
        // data is loading.
        clearAdapter();
        // The reload ends in MESSAGE_MODEL_GET, which reopens the bookmark fetch if the panel was
        // open.
        startDisplayContentsThread();
    }
    
    @Override
    public void requestNotifyDataSetChanged() {
        
    }

    /**
     * This overload is required by the base class. The list here is built by the private
     * no-argument createContentsView instead.
     */
    @Override
    public void createContentsView(boolean reload, BSFragmentActivity.STATUS status, ArrayList<BookTitleModelSmall> books) {
        // Do nothing.
    }
    
    // Display contents.
    private void startDisplayContentsThread() {
        // The loading view is shown before the thread starts so the list stays hidden until
        // MESSAGE_MODEL_GET arrives.
        showLoadingBooksView();
        mDisplayContentsThread = new DisplayContentsThread(mDisplayContentsHandler);
        mDisplayContentsThread.start();
    }
    
    @Override
    public boolean onBackPressed() {
        // Back is consumed while a sort or a slide is running. The sort bar is asked to cancel
        // with the argument false.
        if ((mSortBar != null && mSortBar.isSorting()) || mIsAnimation == true) {
            mSortBar.cancel(false);
            return true;
        }

        if (mDisplayStatus == BOOKMARK_SHELF_STATUS.DISP_SECOND) {
            // With the bookmark panel open, Back closes the panel instead of leaving the shelf;
            // only from the list view does Back fall through and clear the adapters.
            mDisplayContentsHandler.sendMessage(mDisplayContentsHandler.obtainMessage(MESSAGE_BOOKMARK_CLOSE));
            return true;
        }
        // Returning false leaves Back to the activity once the adapters are detached.
        clearAdapter();
        return false;
    }
    
    @Override
    public void onResume() {
        // super.onResume runs first so the base class state is ready before the panel is restored.
        super.onResume();
        // Restores an open panel after resume without animation: the list and panel are rebuilt
        // and the close-on-touch listeners are attached again. This only happens when there are
        // books and at least one bookmark or marker.
        if (mDisplayStatus == BOOKMARK_SHELF_STATUS.DISP_SECOND && 
            mBookmarkBooks != null && mBookmarkBooks.size() > 0) {
            if ((mBookmarkList != null && mBookmarkList.size() > 0) ||
                (mMarkerList   != null && mMarkerList.size()   > 0)) {
                
                // リジューム前の状態を復元する
                createContentsView();
                createBookmarkMarkerView(mTitleName, mActiveTab);
                // No null check is needed here because createContentsView and
                // createBookmarkMarkerView above already depend on the same view.
                LinearLayout optionPanel= (LinearLayout) getView().findViewById(R.id.BookmarkPanel);
                optionPanel.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.BookmarkBookList).setOnTouchListener(mOnTouchListener);
                optionPanel.setOnTouchListener(mOnTouchListener);
                optionPanel.setOnClickListener(null);
                mDisplayStatus = BOOKMARK_SHELF_STATUS.DISP_SECOND;
            }
        }
    }
    
    // ------------------------------------------------------------------
    // Utility Methods
    
    private void showLoadingBooksView() {
        // Both helpers leave early when the view is gone, so posts that arrive after the view is
        // destroyed change nothing.
        if (getView() == null) {
            return;
        }

        // The visibility of the list and the loading view is always switched together, in opposite
        // directions, and closeLoadingBooksView below reverses this.
        View listView = (ListView) getView().findViewById(R.id.BookmarkBookListView);
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

        View loadingView = (FrameLayout) getView().findViewById(R.id.LoadingBookListView);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when loading ends, either from createContentsView or after a sort completes.
     */
    private void closeLoadingBooksView() {
        if (getView() == null) {
            return;
        }

        View loadingView = (FrameLayout) getView().findViewById(R.id.LoadingBookListView);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        
        View listView = (ListView) getView().findViewById(R.id.BookmarkBookListView);
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows either the empty-shelf view or a new adapter over mBookmarkBooks. It always sets the
     * state to DISP_FIRST and hides the loading view.
     */
    private void createContentsView() {
        // Without a view the status is not changed either, so the state after this early return
        // still reflects the previous screen.
        if (getView() == null) {
            return;
        }

        // The empty-shelf branch does not hide the list view or change the sort bar's visibility;
        // it only adds the empty view to its container.
        if (mBookmarkBooks == null || mBookmarkBooks.isEmpty()) {
            FrameLayout container = (FrameLayout)getView().findViewById(R.id.BookmarkNoBookContainer);
            // Each call adds another empty view to the container; nothing here removes an earlier
            // one.
            container.addView(createNoBookmarkView());
        } else {
            // Create adapter.
            BookmarkShelfViewAdapter adapter = new BookmarkShelfViewAdapter(mActivity, mBookmarkBooks, mDisplayContentsHandler);
            ListView listView = (ListView) getView().findViewById(R.id.BookmarkBookListView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(null);
            // Sort bar visibility
            mSortBar.setBarVisible(mBookmarkBooks.size() > 0);
        }

        mDisplayStatus = BOOKMARK_SHELF_STATUS.DISP_FIRST;

        // Close loading view.
        closeLoadingBooksView();
    }
    
    /**
     * Detaches all three list adapters: the shelf list and both panel tab lists. Any list view not
     * in the layout is skipped by the null checks.
     */
    private void clearAdapter() {
        View view = getView();
        if(view != null) {
            // Clear adapter.
            ListView listView = (ListView) view.findViewById(R.id.BookmarkBookListView);
            if(listView !=null) {
                listView.setAdapter(null);
            }
            listView = (ListView) view.findViewById(R.id.ListViewBookmarkView);
            if(listView !=null) {
                listView.setAdapter(null);
            }

            listView = (ListView) view.findViewById(R.id.ListViewMarkermemoView);
            if(listView !=null) {
                listView.setAdapter(null);
            }
        }
    }

    /**
     * Rebuilds both tab lists from the current mBookmarkList and mMarkerList. This must run before
     * bookmarkTabSwitcher, which uses the tab and layout fields set here.
     */
    public void createBookmarkMarkerView(String name, ACTIVE_BOOKMARK_TAB tabTag) {
        // Without a view nothing is rebuilt, and the tab fields keep their old values.
        if (getView() == null) {
            return;
        }

        TextView titleName = (TextView) getView().findViewById(R.id.BookmarkTitleName);
        titleName.setText(name);
        
        // Tab
        mTabBookmarks = (TextView) getView().findViewById(R.id.bookmarkTabBookmark);
        mTabBookmarks.setTag(ACTIVE_BOOKMARK_TAB.TAB_BOOKMARK);
        // A new listener object is attached on every rebuild and replaces the previous one on the
        // same view.
        mTabBookmarks.setOnClickListener(new TabClickListener());
    
        mTabMarkerMemos = (TextView) getView().findViewById(R.id.bookmarkTabMarkerMemo);
        mTabMarkerMemos.setTag(ACTIVE_BOOKMARK_TAB.TAB_MARKERMEMO);
        mTabMarkerMemos.setOnClickListener(new TabClickListener());

        // Bookmark list.
        FrameLayout layout = (FrameLayout) getView().findViewById(R.id.BookmarkListView);
        // Old lists are removed first so repeated opens do not stack layouts in the container.
        layout.removeAllViews();
    
        // Inflated without a parent; the layout is attached to the container by addView below.
        mBookmarkLayout = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.bookmark_list_view, 
                                                                              null);
        ListView listView = (ListView) mBookmarkLayout.findViewById(R.id.ListViewBookmarkView);
        // A null mBookmarkList is possible only before the first successful fetch; the handler
        // calls this method after getBookmarkMarkers has run.
        BookmarkListAdapter adapter = new BookmarkListAdapter(mActivity, mBookmarkList, mDisplayContentsHandler, false);
        listView.setAdapter(adapter);
        layout.addView(mBookmarkLayout);
        
        // Marker memo list.
        mMarkerMemoLayout = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.markermemo_list_view, 
                                                                                null);
        ListView markerListView = (ListView) mMarkerMemoLayout.findViewById(R.id.ListViewMarkermemoView);
        MarkerMemoListAdapter markerAdapter = new MarkerMemoListAdapter(mActivity, mMarkerList, mDisplayContentsHandler, false);
        markerListView.setAdapter(markerAdapter);
        layout.addView(mMarkerMemoLayout);
        
        // Both layouts are added; the switcher decides which one is visible.
        bookmarkTabSwitcher(tabTag);
    }
    
    /**
     * DISP_FIRST is set before delegating Back, so the activity's handling never sees the panel
     * state.
     */
    public void closeBookmarkShelf() {
        mDisplayStatus = BOOKMARK_SHELF_STATUS.DISP_FIRST;
        mActivity.onBackKeyPressed();        
    }
    
    /**
     * Each call inflates a new view; the caller decides where it is attached.
     */
    public View createNoBookmarkView() {
        return mActivity.getLayoutInflater().inflate(R.layout.bookshelf_no_book, null);
    }
    
    // -----------------------------------------------------
    // Animation
    private void bookmarkCloseAnimation() {
        if (getView() == null) {
            return;
        }

        final LinearLayout optionPanel= (LinearLayout) getView().findViewById(R.id.BookmarkPanel);
        optionPanel.setVisibility(View.VISIBLE);    //アニメーションをするとき
        // Removing both touch listeners first keeps touches during the slide from posting more
        // MESSAGE_BOOKMARK_CLOSE messages.
        getView().findViewById(R.id.BookmarkBookList).setOnTouchListener(null);
        optionPanel.setOnTouchListener(null);
        // Slides the panel from its own position down by one full height of itself (Y from 0.0 to
        // 1.0 relative to self).
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                              Animation.RELATIVE_TO_SELF, 0.0f,
                                                              Animation.RELATIVE_TO_SELF, 0.0f,
                                                              Animation.RELATIVE_TO_SELF, 1.0f);
        // Both slides use the same LIST_ANIMATION_TIME from the base class, so open and close take
        // equal time.
        animation.setDuration(AbstractBSBaseFragment.LIST_ANIMATION_TIME);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The view may be gone by the time the slide ends, so the panel is looked up again
                // and checked for null.
                if (getView() != null) {
                    final LinearLayout optionPanel= (LinearLayout) getView().findViewById(R.id.BookmarkPanel);
                    if (optionPanel != null) {
                        optionPanel.setVisibility(View.GONE);
                        optionPanel.clearAnimation();
                    }
                }
                // The state returns to DISP_FIRST only after the slide ends, so touches during the
                // slide still count as the open state.
                mDisplayStatus = BOOKMARK_SHELF_STATUS.DISP_FIRST;
                mIsAnimation = false;
            }
        });
        // The animation is attached to the panel instead of being started directly, and the panel
        // stays visible until onAnimationEnd hides it.
        optionPanel.setAnimation(animation);
        // The flag is set as the animation is attached and cleared in onAnimationEnd;
        // onBackPressed reads it.
        mIsAnimation = true;
    }

    /**
     * Slides the panel in. DISP_SECOND is set only when the slide ends, so a Back press during the
     * slide is consumed by the mIsAnimation check.
     */
    private void bookmarkOpenAnimation() {
        if (getView() == null) {
            return;
        }

        final LinearLayout optionPanel= (LinearLayout) getView().findViewById(R.id.BookmarkPanel);// Animationの前に表示状態にする
        // The panel must be visible before the slide starts, or the animation would not be shown.
        optionPanel.setVisibility(View.VISIBLE);
        // The close listeners are attached before the slide starts, but until onAnimationEnd sets
        // DISP_SECOND they let touches pass through.
        getView().findViewById(R.id.BookmarkBookList).setOnTouchListener(mOnTouchListener);
        optionPanel.setOnTouchListener(mOnTouchListener);
        // Clearing the click listener leaves touches on the panel to mOnTouchListener alone.
        optionPanel.setOnClickListener(null);
        
        // Slides in from one panel height below (Y from 1.0 to 0.0 relative to self).
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                              Animation.RELATIVE_TO_SELF, 0.0f,
                                                              Animation.RELATIVE_TO_SELF, 1.0f,
                                                              Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(AbstractBSBaseFragment.LIST_ANIMATION_TIME);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // DISP_SECOND is set only when the slide has finished.
                mDisplayStatus = BOOKMARK_SHELF_STATUS.DISP_SECOND;
                if (getView() != null) {
                    final LinearLayout optionPanel= (LinearLayout) getView().findViewById(R.id.BookmarkPanel);
                    if (optionPanel != null) {
                        optionPanel.clearAnimation();
                    }
                }
                mIsAnimation = false;
            }
        });
        optionPanel.setAnimation(animation);

        // Set after setAnimation, in the same order as the close slide.
        mIsAnimation = true;
    }

    @Override
    public void displayContentsFromDB() {
        // do nothing
    }
    
    /**
     * One instance is made per tab view, and the tab is read from the clicked view's tag, which
     * createBookmarkMarkerView sets.
     */
    public class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            // The cast assumes the tag set in createBookmarkMarkerView; a view without a tag gives
            // null, which bookmarkTabSwitcher ignores.
            ACTIVE_BOOKMARK_TAB activeTab = (ACTIVE_BOOKMARK_TAB) arg0.getTag();
            bookmarkTabSwitcher(activeTab);
        }
    }
    
    /**
     * Any value other than the two tabs leaves the current state unchanged. This needs
     * createBookmarkMarkerView to have run first, because the tab views and layouts would
     * otherwise be null.
     */
    private void bookmarkTabSwitcher(ACTIVE_BOOKMARK_TAB activeTab) {
        // The tab views' selected state and the layouts' visibility are always switched as a pair,
        // so exactly one list is shown.
        if (activeTab == ACTIVE_BOOKMARK_TAB.TAB_BOOKMARK) {
            mActiveTab = ACTIVE_BOOKMARK_TAB.TAB_BOOKMARK;
            mTabBookmarks.setSelected(true);
            mTabMarkerMemos.setSelected(false);
            mBookmarkLayout.setVisibility(View.VISIBLE);
            mMarkerMemoLayout.setVisibility(View.GONE);
        } else if (activeTab == ACTIVE_BOOKMARK_TAB.TAB_MARKERMEMO) {
            mActiveTab = ACTIVE_BOOKMARK_TAB.TAB_MARKERMEMO;
            mTabBookmarks.setSelected(false);
            mTabMarkerMemos.setSelected(true);
            mBookmarkLayout.setVisibility(View.GONE);
            mMarkerMemoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads both lists for one title and volume into the fields. Afterwards neither field is null:
     * a list the database did not return is replaced by an empty one, so callers can check size()
     * without a null check.
     */
    private boolean getBookmarkMarkers(String titleId, String volNo) {
        // true if at least one of the two lists was obtained (now or earlier)
        boolean ret = false;
        // Example: getBookmarks returns a list and getMarkers throws. mMarkerList then keeps its
        // earlier value, or becomes empty if it was null, and ret is true because of the bookmark
        // list.
        try {
            // しおり一覧を取得
            mBookmarkList = ReaderDatabase.getInstance().getBookmarks(titleId, volNo);
            // しるし一覧を取得
            mMarkerList = ReaderDatabase.getInstance().getMarkers(titleId, volNo, false);
        } catch (BookmarkException exp) {
            Logger2.error(exp);
        }finally{
            // This runs even when getBookmarks or getMarkers threw, so the two lists are always
            // non-null when the method returns.
            if(null == mBookmarkList){
                // Example on a first call where getBookmarks throws: both fields are still null,
                // both become empty lists, and ret stays false, so the thread posts
                // MESSAGE_BOOKMARK_CLOSE.
                mBookmarkList = new ArrayList<BookmarkModel>();
            } else {
                ret = true;
            }
            if(null == mMarkerList){
                mMarkerList = new ArrayList<MarkerModel>();
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Rebuilds the shelf list from the sort bar's synchronous sort. The list is cleared first, so
     * on failure it stays empty rather than holding stale books. Returns false when there is no
     * sort bar yet or the sort gives null; an empty result still counts as success.
     */
    private boolean getTargetBooks() {
        // Callers hold the mBookmarkBooks lock, so no other thread sees the list between this
        // clear and the refill below.
        mBookmarkBooks.clear();

        if (mSortBar != null) {
            // 対象のBookリストを取得
            ArrayList<BookTitleModelSmall> list = mSortBar
                    .startSortBooksSync(SortBarController.VIEW_MODE.MODE_LIST);
            if (list != null) {
                for (BookTitleModelSmall bookTitle : list) {
                    // Every element must be a BookTitleModelSmallSearch, or the cast throws
                    // ClassCastException on this worker thread.
                    mBookmarkBooks
                            .add((BookTitleModelSmallSearch) bookTitle);
                }
                return true;
            } else {
                // A null sort result leaves mBookmarkBooks empty after the clear above, and the
                // handler then takes the failure path through onBackKeyPressed.
                return false;
            }
        } else {
            return false;
        }
    }

}
