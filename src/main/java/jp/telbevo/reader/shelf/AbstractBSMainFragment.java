/*
 * Shows one shelf's books as a thumbnail grid or a list, in normal or edit mode, and runs the edit
 * actions on the selected books. Loading goes through SortBarController: displayContentsFromDB or
 * onRefreshData start a sort, and MainShelfSortButtonListener receives the result. It copies the
 * result into mShelfBooks and then either rebuilds the views on getDataHandler or only hands the
 * new data to the adapter. The edit actions (delete only downloaded data, move to the keep shelf
 * or another shelf, set or clear the NEW icon) run on worker threads, each acting on the ids in
 * mSelectedContentsId. Those threads lock the screen, show a progress toast, change the database
 * inside a transaction while holding mShelfInstance's lock, then send a Message to a Handler that
 * hides the toast and clears the selection. A changed order is written back by posMoveContents,
 * which runs at most one writer thread at a time; onDetach raises the stop flags, then interrupts
 * and joins every worker.
 */
package jp.telbevo.reader.shelf;

import app.shelf3.ShelfLifecycleKt;
import app.storage.SortOrder;
import app.storage.BookDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.afterreading.ViewerBook;
import app.alert.AlertDialogFactory;
import app.analytics.AnalyticsTracker;
import app.dialog.CommonDialog;
import app.dialog.InformationDialog;
import app.dialog.ListDialog;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.StringUtil;
import app.error.BookmarkException;
import app.error.DatabaseException;
import app.error.DownloadException;
import app.error.ServerException;
import app.prefs.DownloadSettings;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.storage.ReaderDatabase;
import toast.ui.ToastManager;
import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ListIterator;

import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.shelf.BSFragmentActivity.STATUS;
import jp.telbevo.reader.shelf.bar.SelectBarController;
import jp.telbevo.reader.shelf.bar.SelectBarListener;
import jp.telbevo.reader.shelf.bar.SortBarController;
import jp.telbevo.reader.shelf.bar.SortBarController.VIEW_MODE;
import jp.telbevo.reader.shelf.bar.SortBarListener;
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshGridView;
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView;
import jp.telbevo.reader.shelf.swiperefresh.ShelfSwipeRefreshLayout;

abstract public class AbstractBSMainFragment extends AbstractBSBaseFragment implements AdapterView.OnItemClickListener, BookEditGridView.OnDragListener {
  
  /**
   * Message.what codes that worker threads send to their handlers; HAPPENED_EXCEPTION makes the
   * handler show a failure toast instead of the normal result.
   */
  private static final int NON_EXCEPTION = 0;
  
  private static final int HAPPENED_EXCEPTION = 1;
  
  /**
   * Passed as editNewIconFlg to EditNewIconThread and from there to updateViewerFlag;
   * EditNewIconDialogListener maps dialog row 0 to NEW_ICON_SET and row 1 to NEW_ICON_DELETE.
   */
  public static final int NEW_ICON_SET = 0;
  
  public static final int NEW_ICON_DELETE = 1;
  
  private static final String LOG_TAG = "AbstractBSMainFragment";
  
  /** ソート実行状況フラグ = 未実行。 */
  public static int SORTING_NOT_START = 0;
  /** ソート実行状況フラグ = 実行中。 */
  public static int SORTING_START = 1;
  /** ソート実行状況フラグ = ソート実行完了、まだデータの反映をしていない状態。 */
  public static int SORTING_UPDATE = 2;

  /** ソートバーコントローラ。 */
  protected SortBarController mSortBar = null;

  /** 選択バーコントローラ。 */
  protected SelectBarController mSelectBar = null;

  /** コンテンツを移動するシェルフダイアログ用のシェルフリスト。 */
  protected ArrayList<BookShelfModel> userShelfList = null;

  /** 選択位置。 */
  protected int m_listSelected = -1;

  /** 並び順をDBに反映するスレッド。 */
  protected Thread mPosMoveContentsThread = null;
  
  /** 並び順の反映後に本棚のリロードが必要かどうかのフラグ. */
  private boolean mIsRefresh;
  
  /**
   * List-mode scroll position (first visible row and its pixel offset), saved by
   * saveListViewScrollY and applied once by updateListViewLastScrollY, which then resets both to
   * 0.
   */
  private int m_iListTopPosition = 0;
  private int m_iListTop = 0;
  
  /** スレッドを停止させたい場合にtrueになる */
  boolean isThreadStop = false;
  
  /** 移動中か判断するフラグ */
  protected boolean isMoving = false;
  
  /**
   * Holds the Runnable most recently posted by postUpdateDisplay; each call replaces it.
   */
  private Runnable firstRun = null;
  
  /** ソート完了時にデータのみを更新するかどうかのフラグ */
  private boolean bDataOnlyUpdate = false;
  
  /** ソートが開始されなかったかどうかのフラグ. */
  boolean mSortAborted = false;

  /** シェルフサービス呼び出し時に、ソートを呼び出したかどうか判定用 */
  public int mSortingFlg = SORTING_NOT_START;

  public AbstractBSMainFragment(int index, BSFragmentActivity activity) {
    super(index, activity);
  }
  
  /**
   * Starts the activity's sync off the UI thread and turns pull-to-refresh on the grid and the
   * list on or off based on the result; the task result is always null.
   */
  public class DataSyncTask extends AsyncTask<Void, Void, String[]> {

    @Override
    public String[] doInBackground(Void... params) {
      // The returned flag is inverted to set pull-to-refresh: true disables pulling on both views,
      // false leaves it enabled.
      final boolean syncStarted = mActivity.startSync(3);
      // doInBackground runs on a worker thread, so the view changes are posted to the UI thread
      // rather than made here.
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (getGrid() != null) {
            getGrid().setPullToRefreshEnabled(!syncStarted);
          }
          if (getList() != null) {
            getList().setPullToRefreshEnabled(!syncStarted);
          }
        }
      });

      return null;
    }

    @Override
    public void onPostExecute(String[] resultList) {
      // Runs on the UI thread once the background step returns and ends the refresh animation on
      // both views.
      getGrid().onRefreshComplete();
      getList().onRefreshComplete();
      super.onPostExecute(resultList);
    }
  }
  /**
   * Key under which each worker's progress toast is shown, so the handlers' hide(mToastId) removes
   * only that toast.
   */
  private final String mToastId = "AbstractBSMainFragment";
  private DataSyncTask mDataSyncTask = null;

  private EditNewIconThread mEditNewIconThread;
  
  private DeleteOnlyDLDataThread mDeleteOnlyDLDataThread;
  
  /**
   * Worker that deletes the downloaded data of the selected books while keeping them on the shelf,
   * then reports back through deleteContentsHandler and posts refreshes. The flag chooses between
   * deleting per title and deleting per item.
   */
  public class DeleteOnlyDLDataThread extends Thread {
    private boolean mIsTitleIdDelete;
    
    public DeleteOnlyDLDataThread(boolean mIsTitleIdDelete) {
      this.mIsTitleIdDelete = mIsTitleIdDelete;
    }
    
    /**
     * A Handler made with no Looper argument binds to the thread that builds this object, which is
     * the caller of the outer deleteOnlyDLData, so handleMessage runs there and not on the worker.
     */
    private final Handler deleteContentsHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // The force-stop flag is set by onDetach; once the fragment is detaching, the handler
        // leaves the toast and the views as they are.
        if (bMoveBooksToShelfThreadForceStop) {
          return;
        }

        // The screen lock is released here for every fragment except DefaultShelfFragment and
        // UserShelfFragment; on those two it is left as it is at this point.
        if (!(mActivity.getCurFragment() instanceof DefaultShelfFragment)
          && !(mActivity.getCurFragment() instanceof UserShelfFragment)) {
          mActivity.unlockScreen();
        }

        ToastManager.getInstance().hide(mToastId);
        mIsShowToast = false;
        
        if (msg.what == HAPPENED_EXCEPTION) {
          ToastManager.getInstance().showDuration(mActivity.getString(2131820698), false, 2000);
        }
        
        clearSelectedListView(); // チェックしていたリストの内容を消去する
        showContentEdit();
      }
    };
    
    /**
     * Chooses the shelf kind for deleteDownloadContents from the current fragment: SearchFragment
     * gives 0, DownloadedBooksFragment gives 3, and any other fragment gives 1. In one transaction
     * it deletes the download row of each collected book, then hands the list to
     * startRemoveContents with false.
     */
    private void deleteOnlyDLData(boolean mIsTitleIdDelete) throws InterruptedException, DatabaseException {
      int type = 1;
      
      if (mActivity.getCurFragment() instanceof SearchFragment) {
        type = 0;
      } else {
        type = 1;
      }
      
      if (mActivity.getCurFragment() instanceof DownloadedBooksFragment) {
        type = 3;
      }
      ArrayList<BookTitleModelSmall> listContents = deleteDownloadContents(type, mIsTitleIdDelete);
      
      // DB更新
      if( listContents == null || listContents.size() > 0) {
        ArrayList<BookTitleModelSmall> listItem;
        // Holding mShelfInstance's lock serializes this transaction with the other workers, which
        // lazily create the shared dbHelper and database in the same way.
        synchronized (mShelfInstance) {
          listItem = new ArrayList<BookTitleModelSmall>();
          if (BookDatabase.dbHelper == null) {
            BookDatabase.dbHelper = new DatabaseHelper(mShelfInstance.context);
          }
          try {
            if (mShelfInstance.database == null) {
              mShelfInstance.database = BookDatabase.dbHelper.getWritableDatabase();
            }
            mShelfInstance.database.beginTransaction();
            Iterator<BookTitleModelSmall> it = listContents.iterator();
            while (it.hasNext()) {
              // The interrupt check runs before each row, so onDetach's interrupt ends the loop;
              // the InterruptedException skips setTransactionSuccessful, and endTransaction in
              // finally rolls back the rows already deleted.
              if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
              }
              BookTitleModelSmall item = it.next();
              BookDatabase.deleteDownloadData(mShelfInstance.database, item.getTitleID(), item.getVolNo());
              listItem.add(item);
            }
            mShelfInstance.database.setTransactionSuccessful();
          } catch (InterruptedException e) {
            throw e;
          } catch (Exception e) {
            // Any other failure is wrapped in DatabaseException, which run logs and turns into
            // HAPPENED_EXCEPTION.
            throw new DatabaseException(e);
          } finally {
            // endTransaction is called only when a transaction is open, so a failure in
            // getWritableDatabase, before beginTransaction, does not reach it.
            SQLiteDatabase db = mShelfInstance.database;
            if (db != null && db.inTransaction()) {
              mShelfInstance.database.endTransaction();
            }
          }
        }
        // File removal starts only when at least one row was deleted in the database, and it
        // receives the whole collected list.
        if (listItem.size() > 0) {
          // 削除処理コール
          mActivity.startRemoveContents(listContents, false);
        }
      }
    }

    /**
     * On interruption, run unlocks the screen and returns without a handler message or a refresh.
     * Other exceptions are logged and reported as HAPPENED_EXCEPTION, and the steps after that
     * still run.
     */
    @Override
    public void run() {
      int nRet = NON_EXCEPTION;
      mIsShowToast = true;
      ToastManager.getInstance().show(mActivity.getString(2131820647) ,  mToastId ,  mActivity.getShelfToastView() );  
      try {
        deleteOnlyDLData(mIsTitleIdDelete);
      } catch (InterruptedException e) {
        // スレッドの停止の場合
        mActivity.unlockScreen();
        return;
      } catch (Exception e) {
        Logger2.error(e);
        nRet = HAPPENED_EXCEPTION;
      }

      // The selection is cleared whether or not the deletion succeeded.
      mSelectedContentsId.clear();

      Message msg = new Message();
      msg.what = nRet;
      // If onDetach has set the force-stop flag, run only unlocks the screen and skips the handler
      // message and all refreshes.
      if (bMoveBooksToShelfThreadForceStop) {
        mActivity.unlockScreen();
        return;
      }
      deleteContentsHandler.sendMessage(msg);

      // When rows were reordered in edit mode, the new order is written before the refresh so the
      // reload reads it.
      if (mIsEditRow) {
        posMoveContents();
      }
      // The search and downloaded-books views refresh all shelves, and other fragments refresh
      // only the current one; the downloaded-books view and the default branch also refresh the
      // recent shelf.
      if (mActivity.getCurFragment() instanceof SearchFragment) {
        mActivity.postRefreshShelf();
      } else if (mActivity.getCurFragment() instanceof DownloadedBooksFragment) {
        mActivity.postRefreshShelf();
        mActivity.postRefreshRecentShelfOnly(true);
      } else {
        mActivity.postCurRefreshShelf();
        mActivity.postRefreshRecentShelfOnly(true);
      }
      // Deleting data changes download sizes, so when fragments are stacked and the pager fragment
      // sorts by download size, the stacked fragments are flagged for a reload.
      if ((mActivity.getFragmentStacSize() > 0)
          && (mActivity.getCurPagerFragment() instanceof AbstractBSMainFragment)
          && (((AbstractBSMainFragment)mActivity.getCurPagerFragment()).getSortOrder() == SortOrder.ORDER_BY_DL_SIZE )) {
        mActivity.setNeedRefreshShelfForStackFragment(true);
      }
    }
  }
  
  /**
   * Clears the writer field once posMoveContentsRunnable reaches its end, so the next
   * posMoveContents can start a new writer. An early return on isThreadStop sends no message;
   * onDetach then clears the field itself.
   */
  private final Handler posMoveContentsHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      mPosMoveContentsThread = null;
    }
  };
  
  
  /** コンテンツを移動するシェルフのIDを保持する */
  protected int mSelectedShelfIdx = 0;

  /**
   * アクティビティが戻るボタンの動作に従う必要がない場合はtrue、アクティビティの動作に従うようにしたい場合はfalse.
   * 
   * @return 戻るボタンのイベント処理を終了していた場合にはtrueを返す
   */
  @Override
  public boolean onBackPressed() {
    // ソート中はキャンセルする
    if (mSortBar != null && mSortBar.isSorting()) {
      mSortBar.cancel(true);
      return true;
    }

    // ローディングが表示されている時
    if (isLoadingBooks()) {
      return false;
    }
    
    if (mIsShowToast) {
      return true;
    } else {
      if (isEdit()) {
        changeEditMode(false);
        // The scroll position is saved before finishEditShelf, because that rebuilds the list from
        // the database and updateListViewLastScrollY restores it afterwards.
        if (BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST == mActivity.getViewMode()) {
          saveListViewScrollY();
          finishEditShelf();
        } else {
          closeContentEditThumbnailView();
        }
        hideSelectBar();
        return true;
      }
      // the view model's edit mode (a long press, the edit item) is left as observeShelfViewModel's back callback leaves it
      if (shelfViewModel != null && shelfViewModel.isEditMode().getValue()) {
        ShelfLifecycleKt.syncEditMode(false, shelfViewModel);
        return true;
      }
      return false;
    }
  }

  /** The view model whose edit mode the activity's back (the back key, the edit bar's 戻る) leaves; set by observeShelfViewModel. */
  public binding.ViewModelBinding shelfViewModel;
  
  /** 移動・削除スレッドの強制停止フラグ */
  private boolean bMoveBooksToShelfThreadForceStop = false;

  /** 移動等を行うスレッド */
  private MoveBooksToShelfThread mMoveBooksToShelfThread;
  
  /**
   * Key input is blocked for the whole drag of a grid item and turned back on in onDragEnd.
   */
  @Override
  public void onDragStart() {
    mActivity.setKeyEnabled(false);
  }

  @Override
  public void onDragEnd() {
    mActivity.setKeyEnabled(true);
  }

  /**
   * The long-tap info dialog currently open; its cancel and OK callbacks set this back to null.
   */
  private AlertDialog mAlertdlg = null;

  public void setAlertdlg(AlertDialog alert) {
    mAlertdlg = alert;
  }

  public AlertDialog getAlertdlg() {
    return mAlertdlg;
  }

  /**
   * 表示を作り直さずにデータのみを更新する.
   */
  @Override
  public void onRefreshData() {
    // Makes the next sort completion only swap the adapter's data instead of rebuilding the views
    // and showing the loading view.
    bDataOnlyUpdate = true;

    // リロードする
    if (mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF) {
      if (mSortBar != null) {
        mSortBar.startSortBooks(VIEW_MODE.MODE_THUMBNAIL);
      }
    } else {
      if (mSortBar != null) {
        mSortBar.startSortBooks(VIEW_MODE.MODE_LIST);
      }
    }

    // Without a sort bar there will be no completion callback to clear the flag, so it is reset
    // here; otherwise it would turn a later full reload into a data-only one.
    if (mSortBar == null) {
      bDataOnlyUpdate = false;
    }
  }
  
  @Override
  public void onRefresh() {
    super.onRefresh();

    // Group views and sub-shelf fragments keep their content visible; only main shelves swap to
    // the progress view while reloading.
    if (!(this instanceof GroupViewFragmentBase) && !ShelfUtil.isSubShelfFragment(this)) {
      showLoadingBooksView();
    }

    // 画面更新処理中
    postUpdateDisplay();
    
    isMoving = false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger2.trace();
    // Rebuilds the views from the books already in mShelfBooks without a new sort; switchViewMode
    // takes the grid column count from ShelfLayoutInfo again for the new configuration.
    createContentsView(isEdit(), mActivity.getViewMode(), mShelfBooks);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Clears the stop flag that onDetach sets, so the order writer and deleteDownloadContents run
    // again.
    isThreadStop = false;

    requestNotifyDataSetChanged();
  }

  @Override
  public void onPause() {
    // Delay 0 stops the swipe spinner at once, so it does not stay spinning while the fragment is
    // paused.
    stopSwipeRefreshing(0);
    super.onPause();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Emptying the books and their model cache keeps a newly created view from showing old items
    // before the posted update fills it.
    mShelfBooks.clear();
    mShelfBooksCache.clearBookTitleModelCache();

    if (!(this instanceof GroupViewFragmentBase) && !ShelfUtil.isSubShelfFragment(this)) {
      showLoadingBooksView();
    }

    postUpdateDisplay();

    isMoving = false;
  }
  
  @Override
  public void onDetach() {
    // Stop order: isThreadStop ends the loops in the order writer and deleteDownloadContents; the
    // force-stop flag makes the workers skip their handlers; interrupt ends the transaction loops;
    // join then blocks this thread until each worker has exited, so none touches the fragment
    // after super.onDetach.
    isThreadStop = true;

    if (mDataSyncTask != null) {
      mDataSyncTask.cancel(true);
    }
    mDataSyncTask = null;

    bMoveBooksToShelfThreadForceStop = true;
    
    if (mMoveBooksToShelfThread != null) {
      mMoveBooksToShelfThread.interrupt();
      try {
        mMoveBooksToShelfThread.join();
      } catch (InterruptedException e) {
        Logger2.error(e);
      }
      mMoveBooksToShelfThread = null;
    }
    
    if (null != mPosMoveContentsThread) {
      mPosMoveContentsThread.interrupt();
      try {
        mPosMoveContentsThread.join();
      } catch (InterruptedException e) {
        Logger2.error(e);
      }
      mPosMoveContentsThread = null;
    }
    
    if (null != mDeleteOnlyDLDataThread) {
      mDeleteOnlyDLDataThread.interrupt();
      try {
        mDeleteOnlyDLDataThread.join();
      } catch (InterruptedException e) {
        Logger2.error(e);
      }
      mDeleteOnlyDLDataThread = null;
    }
    
    super.onDetach();
  }
  
  private void closeLoadingBooksView() {
    // switchViewMode hides the progress bar and shows the view for the current mode; the dataset
    // notification then makes the adapter reload its images.
    switchViewMode(mActivity.getViewMode());

    // モードチェンジ時に画像を読み込ませ直す
    BaseAdapter adapter = getAdapter();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  private void showLoadingBooksView() {
    // Hides the grid, the list and both swipe containers and shows only the progress bar;
    // isLoadingBooks reads that progress bar's visibility.
    View gridView = getGrid();
    if (gridView != null) {
      gridView.setVisibility(View.GONE);
    }
    View shelfSwipe = getSwipeGrid();
    if (shelfSwipe != null) {
      shelfSwipe.setVisibility(View.GONE);
    }
    View listView = getList();
    if (listView != null) {
      listView.setVisibility(View.GONE);
    }
    View listSwipe = getSwipeList();
    if (listSwipe != null) {
      listSwipe.setVisibility(View.GONE);
    }
    View progressBar = getLoadingBooksProgress();
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
      ShelfUtil.setShelfBackground(mActivity, progressBar);
    }
  }
  
  @Override
  public void requestNotifyDataSetChanged() {
    BaseAdapter adapter = getAdapter();
    if (adapter != null) {
      // Invalidating before notifying makes the attached view drop its current item views and
      // rebuild them all.
      adapter.notifyDataSetInvalidated();
      adapter.notifyDataSetChanged();
    }
  }
  
  /**
   * 並び順をDBに反映するRunnable.
   */
  private Runnable posMoveContentsRunnable = new Runnable() {
    @Override
    public void run() {
      // Builds the title order to store. On a normal shelf in thumbnail mode it first adds the
      // titles ordered before mMinOrderContents (not kept, list_group_order below its order,
      // ascending). It then appends the displayed books from last to first, so index 0 gets the
      // largest order. For example, displayed A, B, C with X returned by the query gives X, C, B,
      // A.
      ArrayList<String> listThumbnailItem = new ArrayList<String>();
      // 書籍管理用IDのリスト
      ArrayList<String[]> listItemId = new ArrayList<String[]>();
      int size = mShelfBooks.size();
      int shelfId = getMyShelfID();

      // 商品グループが含まれる場合で本棚が通常本棚の場合は、DBを呼び出す
      if ((mActivity != null) && isViewThumbNorrmalShelf(mActivity.getCurFragment()) && (mMinOrderContents != null) && (size > 0)) {
        String titleId = mMinOrderContents.getTitleID();
        ArrayList<String> listGroupContents = new ArrayList<String>();
        if (BookDatabase.dbHelper == null) {
          BookDatabase.dbHelper = new DatabaseHelper(mShelfInstance.context);
        }
        Cursor cursor = null;
        try {
          if (mShelfInstance.database == null) {
            mShelfInstance.database = BookDatabase.dbHelper.getWritableDatabase();
          }
          // The shelf id is bound twice, once for the outer query and once for the subquery that
          // reads the order of mMinOrderContents' title, then the title id is bound.
          String[] args = new String[] { String.valueOf(shelfId), String.valueOf(shelfId), titleId };
          // 最小順位のコンテンツより前に並ぶタイトルIDを取得する
          cursor = mShelfInstance.database.rawQuery(" SELECT DISTINCT br.title_id FROM book_shelf_relation br, book_title_volume bt WHERE br.shelf_id = ? AND br.title_id = bt.title_id AND br.vol_no = bt.vol_no AND bt.keep_flg = 0 AND br.list_group_order     < (SELECT DISTINCT list_group_order FROM book_shelf_relation WHERE shelf_id = ? AND title_id = ?) ORDER BY br.list_group_order asc",
              args);
          if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
              listGroupContents.add(cursor.getString(cursor.getColumnIndex("title_id")));
              cursor.moveToNext();
            }
          }
        } catch (SQLException e) {
          Logger2.error(e);
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
        if (listGroupContents.size() > 0) {
          listThumbnailItem.addAll(listGroupContents);
        }
      }

      // インデックス0の書籍が大きいインデックス値になるようにDBへのリクエストを用意する.
      for (int i = (size - 1); i >= 0; i--) {
        // Returning on the stop flag skips the handler message, so mPosMoveContentsThread stays
        // set until onDetach clears it.
        if (isThreadStop) {
          return;
        }
        listThumbnailItem.add(mShelfBooks.get(i).getTitleID());
      }

      // ソート済みリストからデータベースのインデックスを更新する.
      try {
        // The sample shelf stores (title id, volume) pairs in display order through
        // updateGroupOrder; every other shelf stores the reversed title-id list through
        // updateListGroupOrder.
        if (shelfId != mShelfInstance.getSampleShelfId()) {
          mShelfInstance.updateListGroupOrder(shelfId, listThumbnailItem);
        } else {
          // おすすめ本棚は本棚に存在しないので、商品グループがない仕様。
          for (int i = 0; i < size; i++) {
            String[] listItem = new String[2];
            listItem[0] = mShelfBooks.get(i).getTitleID();
            listItem[1] = mShelfBooks.get(i).getVolNo();
            listItemId.add(listItem);
          }
          mShelfInstance.updateGroupOrder(shelfId, listItemId);
        }
      } catch (DatabaseException e) {
        Logger2.error(e);
      }

      // The shelf snapshot set by posMoveContents or a move is dropped once the order has been
      // written.
      userShelfList = null;
      posMoveContentsHandler.sendEmptyMessage(0);
      
      // mIsEditRow marks a changed row order; it is reset here after the sync revision is marked.
      // mIsRefresh is set by MoveBooksToShelfThread, so its full shelf refresh runs only after the
      // new order has been stored.
      if (mIsEditRow) {
        mActivity.putSyncRevisionTrue();
        mIsEditRow = false;
      }
      
      if (mIsRefresh) {
        mActivity.postRefreshShelf();
        mIsRefresh = false;
      }
    }
  };
  
  private boolean isViewThumbNorrmalShelf(BSFragment fragment) {
    if (mActivity == null) {
      return false;
    }
    // True only in shelf (thumbnail) view mode on a DefaultShelfFragment or UserShelfFragment;
    // false when there is no activity.
    return ((mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF)
        && ((fragment instanceof DefaultShelfFragment) || (fragment instanceof UserShelfFragment)));
  }
  
  /**
   * 画面更新処理をハンドラに投げる.
   */
  public void postUpdateDisplay() {
    // updateDisplay is posted to getDataHandler instead of being called directly, so it runs after
    // the current lifecycle callback returns.
    firstRun = new Runnable() {
      @Override
      public void run() {
        updateDisplay();
      }
    };
    getDataHandler.post(firstRun);
  }
  
  public PullToRefreshGridView getGrid() {
    // The view lookups return null before the view exists or after it is destroyed, so callers
    // check for null.
    if (getView() == null) {
      return null;
    }
    return (PullToRefreshGridView)getView().findViewById(R.id.shelf_grid_view);
  }
  
  public PullToRefreshListView getList() {
    if (getView() == null) {
      return null;
    }
    return (PullToRefreshListView)getView().findViewById(R.id.shelf_list_view);
  }
  
  public View switchViewMode(STATUS currentStatus) {
    if (getView() == null) {
      return null;
    }
    // Once getView is non-null, all five views are expected in the layout. Shelf mode shows the
    // grid with the column count from ShelfLayoutInfo and hides the list; list mode does the
    // opposite. The progress bar is always hidden, and the visible view is returned for the caller
    // to cast.
    PullToRefreshGridView gridView = getGrid();
    PullToRefreshListView listView = getList();

    View progressBar = getLoadingBooksProgress();
    View shelfSwipe = getSwipeGrid();
    View listSwipe = getSwipeList();

    ShelfLayoutInfo shelfLayoutInfo = getShelfLayoutInfoInstance();

    progressBar.setVisibility(View.GONE);
    if (currentStatus == STATUS.SHELF_VIEW_MODE_SHELF) {
      listView.setVisibilityExtended(View.GONE);

      gridView.setVisibilityExtended(View.VISIBLE, shelfLayoutInfo.getThumbnailNumByColumn());

      listSwipe.setVisibility(View.GONE);
      shelfSwipe.setVisibility(View.VISIBLE);

      return gridView;
    } else {
      gridView.setVisibilityExtended(View.GONE);

      listView.setVisibilityExtended(View.VISIBLE);

      shelfSwipe.setVisibility(View.GONE);
      listSwipe.setVisibility(View.VISIBLE);

      return listView;
    }
  }
  
  /**
   * 空データ挿入用。必要に応じてサブクラスで上書きする.
   */
  public void insertEmptyData() {
  }

  public void onMovePage() {
    if (mSortBar != null) {
      // The sort is cancelled with false and isMoving is set, so onMoveCancel can restart the
      // update if the page swipe is abandoned while books were still loading.
      isMoving = true;
      mSortBar.cancel(false);
    }

    stopSwipeRefreshing(0);
  }
  
  @Override
  public void onActive(int type) {
    // Type 2 always reloads; type 1 reloads only when loading was cut off, that is, the progress
    // view is still shown or the last sort did not start.
    if (type == 2) {
      postUpdateDisplay();
    } else if (type == 1) {
      // 途中で読み込みを中断している可能性があるのでここで再開します
      if (isLoadingBooks()) {
        postUpdateDisplay();
      }
    }
    // 画面更新処理済み判定
    isMoving = false;
    // ソートのフラグもリセットしておく.
    mSortAborted = false;
    // プルリフレッシュ
    setupPullToEnabled();
  }
  
  private void setupPullToEnabled() {
    // Pull-to-refresh is enabled only when the activity is neither syncing nor acquiring contents.
    boolean ptrEnabled = !mActivity.isNowSync() && !mActivity.isContentsAcquisition();

    if (getGrid() != null) {
      getGrid().setPullToRefreshEnabled(ptrEnabled);
    }
    if (getList() != null) {
      getList().setPullToRefreshEnabled(ptrEnabled);
    }
  }

  @Override
  public void onActiveForBackPressed() {
    super.onDestroyView();
  }
  
  /**
   * True while the progress bar is visible or when the last sort start was aborted; mSortAborted
   * keeps this true even without a progress bar.
   */
  private boolean isLoadingBooks() {
    View progressBar = getLoadingBooksProgress();
    if (progressBar == null) {
      return mSortAborted;
    } else {
      return (progressBar.getVisibility() == View.VISIBLE) || mSortAborted;
    }
  }
  
  @Override
  public void onMoveCancel() {
    // The update is posted again only when a page move had cancelled a load that was still in
    // progress.
    if (isMoving && isLoadingBooks()) {
      postUpdateDisplay();
    }
    // 画面更新処理済み判定
    isMoving = false;
    // ソートのフラグもリセットしておく.
    mSortAborted = false;
    // プルリフレッシュの有効・無効を設定します.
    setupPullToEnabled();
  }

  public void onMoveEnd() {
  }
  public int getSortingFlg() {
    return mSortingFlg;
  }
  
  /**
   * リストモードのスクロール位置を復元する.
   */
  private void updateListViewLastScrollY() {
    // Applies the saved position once and then resets it to 0, so later rebuilds start at the top
    // unless the position is saved again.
    PullToRefreshListView listView = getList();
    if (listView == null) {
      return;
    }
    listView.setSelectionFromTop(m_iListTopPosition, m_iListTop);
    initialListViewScrollY();
  }
  
  /**
   * 外部向け.
   * 
   * @param editMode
   *          編集モード
   * @param status
   *          STATUS
   * @param list
   *          コンテンツリスト
   */
  @Override
  public void createContentsView(boolean editMode, STATUS status, ArrayList<BookTitleModelSmall> list) {

    if (getView() == null) {
      return;
    }

    // When the base class reports that UI work cannot run now, nothing is built and the current
    // views stay as they are.
    if (!canUiProcessing()) {
      Logger2.trace();
      return;
    }

    PullToRefreshListView listView = getList();
    // Focusable items are switched off for every build here; only the edit-list builder turns them
    // back on for its checkboxes.
    listView.setItemsCanFocus(false);

    if (editMode) {
      if (BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST == status) {

        createContentEditListView(list);
        updateListViewLastScrollY();
      } else {
        createContentsEditShelfView(list);
      }
    } else {
      if (BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST == status) {
        createContentsListView(list);
        updateListViewLastScrollY();
      } else {
        createContentsShelfView(list);
      }
    }

    // 表示コントロールバーの設定
    if (mSelectBar != null) {
      // The select bar is shown only in edit mode with at least one book, and it is forced visible
      // when the sort bar is not showing.
      boolean forceVisible = !(mSortBar != null && mSortBar.isBarVisible());
      mSelectBar.setBarVisible(editMode && list.size() > 0, forceVisible);
    }

    // 表示するコンテンツがない場合は強制的に戻す
    if (editMode && (list.size() == 0)) {
      // An edit mode with no books left, for example after every selected book was moved, is left
      // through onBackPressed.
      onBackPressed();
    }
  }

  
  /**
   * 本棚（編集モード）のリスト表示を作成する.
   * 
   * @param listItem
   *          画面のモデル
   */
  public void createContentEditListView(ArrayList<BookTitleModelSmall> listItem) {
    Logger2.trace();
    // In edit mode the list turns off pull-to-refresh and uses multiple choice so rows can be
    // checked, and it gives the select bar the current books for select all.
    PullToRefreshListView listView = (PullToRefreshListView)switchViewMode(BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST);
    listView.setPullToRefreshEnabled(false);
    listView.setAdapter(getShelfListViewAdapter(mActivity, 2131493161, listItem, this));
    listView.setItemsCanFocus(true);
    listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    listView.setOnLongClickListener(null);
    // 表示コントロールバーの設定
    if (mSelectBar != null) {
      boolean forceVisible = !(mSortBar != null && mSortBar.isBarVisible());
      mSelectBar.setBarVisible(true, forceVisible);
      mSelectBar.setBooks(mShelfBooks);
    }
  }
  
  private boolean isGroupForLongTap(BookTitleModel book) {
    // A book counts as a group for the long-tap info only if it groups contents and the shelf is
    // neither the sample shelf nor id -3; a group shows its title and no size, pages or
    // expiration.
    return book.isGroupContents(mIsNeedNew) && (getMyShelfID() != mShelfSamId) && (getMyShelfID() != -3); 
  }
  
  /**
   * 本棚（ノーマル）のリスト表示を作成する.
   * 
   * @param listItem
   *          画面のモデル
   */
  public void createContentsListView(ArrayList<BookTitleModelSmall> listItem) {
    Logger2.trace();
    PullToRefreshListView listView = (PullToRefreshListView)switchViewMode(BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST);
    // The swipe layout wraps the list's inner view, and pull-to-refresh stays off while a sync
    // runs. Showing a finished list also resets mSortingFlg to SORTING_NOT_START.
    setupSwipeRefresh(getSwipeList(), listView.getRefreshableView());
    // 同期中はプルリフレッシュを無効化する.
    if (mActivity.isNowSync()) {
      listView.setPullToRefreshEnabled(false);
    } else {
      listView.setPullToRefreshEnabled(true);
    }
    ShelfListViewAdapter adapter = getShelfListViewAdapter(mActivity, 2131493161, listItem, this);
    listView.setAdapter(adapter);
    adapter.setOnItemClickListener(this);

    // ソート状態の初期化
    mSortingFlg = SORTING_NOT_START;

    // 詳細画面の表示
    adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        boolean ret = false;

        // The position indexes mShelfBooks and the model comes from the cache for the current
        // shelf; a null model returns false, so the long click is not consumed.
        BookTitleModel book = mShelfBooksCache.getBookTitleModel(mShelfBooks.get(position), mCurrentShelfId);
        if (book != null) {
          LayoutInflater inflater = mActivity.getLayoutInflater();
          View contentsInfoLayout = inflater.inflate(2131492944, null);

          AlertDialog.Builder dialog = AlertDialogFactory.createBuilder(mActivity);

          dialog.setView(contentsInfoLayout);
          dialog.setTitle(2131820577);

          // タイトル以外の内容作成
          String msg = "";
          boolean isGroup = isGroupForLongTap(book);
          if (isGroup) {
            msg = book.getTitle() + "\n";
          } else {
            msg = book.getContentsName() + "\n";
          }
          msg += StringUtil.formatAuthorName(book.getAuthorName()) + "\n";
          if (book.getCompany() != null) {
            msg += book.getCompany() + "\n";
          }

          // グループの場合はサイズ・ページ数・期限を表示しない
          if (!isGroup) {
            // A downloaded book shows the length of its main file when that file is found and not
            // empty, otherwise the size stored in the model. The sample shelf uses the sample
            // file's modified time to find the file. A book with supported "0" shows 0 KB, and any
            // other book shows the model size.
            if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == book.getStatus()) {
              Long lastModified = null;
              if (getMyShelfID() == mShelfSamId) {
                lastModified = book.getSampleDownloadFileLastModified();
              } else {
                lastModified = book.getDownloadFileLastModified();
              }
              File mainFile = null;
              if (lastModified != null) {
                ViewerBook viewerBook = new ViewerBook(book);
                mainFile = BookFileHelper.getInstance(mActivity).getBooksDirPathUpdate(book.getContentsID(), lastModified, book.getSaveLocationPath(), true);
              }
              if (mainFile != null && 0 != mainFile.length()) {
                msg += ShelfUtil.getUnit(mainFile.length());
              } else {
                msg += ShelfUtil.getUnit(book.getSize()) + " ";
              }
            } else if (book.getSupported().equals("0")) {
              msg += "0 KB ";
            } else {
              // コンテンツ本体が未ダウンロードの場合
              msg += ShelfUtil.getUnit(book.getSize()) + " ";
            }
            // The page count and its unit string are added only when the count is non-zero.
            if (book.getPage_num() != 0) {
              msg += " \n" + book.getPage_num() + mActivity.getString(2131821249) + "\n";
            } else {
              msg += "\n";
            }

            // レンタル期限
            // 購入した場合はnull
            String read_expiration[] = null;
            if ((book.getRead_expiration() != null) && (book.getRead_expiration().length() > 0)) {
              // The expiration is split on '-', space or ':'. Six parts are used as they are, and
              // any other count of three or more keeps the first three with 00 for hour, minute
              // and second. Fewer than three parts means no expiration line is shown.
              read_expiration = book.getRead_expiration().split("-| |:");
              if (read_expiration.length >= 3) {
                if (read_expiration.length != 6) {
                  read_expiration = new String[] { read_expiration[0], read_expiration[1], read_expiration[2], "00", "00", "00" };
                }
              } else {
                read_expiration = null;
              }
            }

            if (read_expiration != null) {
              Calendar cal = Calendar.getInstance();
              // Calendar.MONTH は 0-11
              cal.set(Integer.parseInt(read_expiration[0]), Integer.parseInt(read_expiration[1]) - 1,
                  Integer.parseInt(read_expiration[2]), Integer.parseInt(read_expiration[3]), Integer.parseInt(read_expiration[4]), Integer
                  .parseInt(read_expiration[5]));
              Calendar nowCal = Calendar.getInstance();
              // A time already passed shows the expired message; otherwise the six fields are
              // formatted into the remaining-time message.
              if (nowCal.after(cal)) {
                msg += mActivity.getString(2131820613);
              } else {
                msg += mActivity.getString(2131820628, read_expiration[0], read_expiration[1], read_expiration[2], read_expiration[3],
                    read_expiration[4], read_expiration[5]);
              }
            }
          }

          TextView bookInfo = (TextView)contentsInfoLayout.findViewById(R.id.shelf_book_info);
          bookInfo.setText(msg);
          bookInfo.setTextColor(Color.BLACK);

          // プログレスバーは、本ごとの読み込み具合で設定する。
          ProgressBar bar = (ProgressBar)contentsInfoLayout.findViewById(R.id.shelf_book_progress);
          // Groups hide the progress bar. For other books, the bar starts at 0 with a max of 100,
          // so incrementProgressBy sets it to the stored reading percentage. When the bookmark
          // lookup fails, a new ReadingBookModel is used in its place.
          if (isGroupForLongTap(book)) {
            bar.setVisibility(View.GONE);
          } else {
            bar.setMax(100);
            ReadingBookModel rbm = null;
            try {
              rbm = ReaderDatabase.getInstance().getReadingBook(book.getTitleID(), book.getVolNo());
            } catch (BookmarkException e) {
              e.getMessage();
              Logger2.debug();
              rbm = new ReadingBookModel();
            }
            bar.incrementProgressBy(rbm.getPercentage());
            TextView barInfo = (TextView)contentsInfoLayout.findViewById(R.id.shelf_book_progrss_text);
            barInfo.setText("" + rbm.getPercentage() + "%");
            barInfo.setTextColor(Color.BLACK);
          }

          // Cancel and OK both clear the stored dialog, so getAlertdlg returns only a dialog still
          // on screen.
          dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

              setAlertdlg(null);
            }
          });

          // OKボタン
          dialog.setPositiveButton(2131821632, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

              setAlertdlg(null);
            }
          });
          AlertDialog alert = dialog.create();
          // The dialog is stored before it is shown so getAlertdlg can reach it while it is open.
          setAlertdlg(alert);
          getAlertdlg().show();

          // 長押し時は、他にアクションを行わないようにする。
          ret = true;
        }

        return ret;
      }
    });

    listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

    if (mSortBar != null) {
      // emp is true when the list has books, so the sort bar shows only for a non-empty list.
      boolean emp = false;
      if (listItem.size() > 0) {
        emp = true;
      }
      mSortBar.setBarVisible(emp);
    }
  }
  
  private void setupSwipeRefresh(ShelfSwipeRefreshLayout sgrid, View parent) {
    if (sgrid != null) {
      // A swipe starts a sync through onPullToRefresh only when the activity is neither syncing
      // nor acquiring contents; a null layout gets no listener.
      SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          if (!mActivity.isNowSync() && !mActivity.isContentsAcquisition()) {
            onPullToRefresh();
          }
        }
      };
      
      sgrid.setupSwipeRefresh(parent, refreshListener);
    }
  }
  
  /**
   * シェルフ（グリッドビュー）モードでコンテンツ一覧を表示する.
   * 
   * @param listItem
   *          画面のモデル
   */
  public void createContentsShelfView(ArrayList<BookTitleModelSmall> listItem) {
    Logger2.trace();
    BSFragmentActivity activity = mActivity;

    if (getView() == null) {
      Logger2.trace();
      return;
    }
    PullToRefreshGridView gridView = (PullToRefreshGridView)switchViewMode(BSFragmentActivity.STATUS.SHELF_VIEW_MODE_SHELF);
    // Like the list build, except the grid has no item-click listener, this fragment receives its
    // drag callbacks, and the sort bar is always hidden.
    setupSwipeRefresh(getSwipeGrid(), gridView.getRefreshableView());
    // 同期中はプルリフレッシュを無効化する.
    if (mActivity.isNowSync()) {
      gridView.setPullToRefreshEnabled(false);
    } else {
      gridView.setPullToRefreshEnabled(true);
    }
    gridView.setAdapter(getShelfThumbnailViewAdapter(activity, 2131493163, listItem, this));
    gridView.setOnItemClickListener(null);
    ((BookEditGridView)gridView.getRefreshableView()).setOnDragListener(this);

    if (mSortBar != null) {
      mSortBar.setBarVisible(false);
    }
  }
  /**
   * コンテンツ編集機能用のグリッドビュー.
   * 
   * @param listItem
   *          モデルリスト
   */
  public void createContentsEditShelfView(ArrayList<BookTitleModelSmall> listItem) {
    if (getView() == null) {
      Logger2.trace();
      return;
    }

    // アイテム選択のイベントを削除
    PullToRefreshGridView gridView = (PullToRefreshGridView)switchViewMode(BSFragmentActivity.STATUS.SHELF_VIEW_MODE_SHELF);
    gridView.setOnItemClickListener(null);

    openContentEditThumbnailView();
  }
  
  /**
   * サムネイル長押し時に編集モードへ移行する。
   */
  @Override
  public void onThumbnailLongTap(View view) {
    // The long tap enters edit mode only when checkEditable(null) allows it; otherwise nothing
    // changes.
    view.getId();
    Logger2.debug();
    // 長押しで編集モードに移行する。移行できない場合は何もしない
    if (checkEditable(null)) {
      // 編集モードに移行
      changeEditMode(true);

      openContentEditThumbnailView();
    }
  }

  /**
   * サムネイル表示のコンテンツの編集モードを開始する.<br>
   * このメソッドを使用した場合にはcloseContentEditThumbnailView()メソッドを<br>
   * 別に使用して状態を復元させてください。<br>
   */
  public void openContentEditThumbnailView() {
    // Turns off the activity's scrolling and the grid's pull-to-refresh for editing. On a normal
    // thumbnail shelf it also hands the adapter the current mShelfBooks before redrawing.
    changeEditMode(true);
    BSFragmentActivity activity = (BSFragmentActivity)getActivity();
    activity.setScrollEnabled(false);

    PullToRefreshGridView gridView = getGrid();
    if (gridView != null) {
      // 表示コントロールバーの設定
      if (mSelectBar != null) {
        boolean forceVisible = !(mSortBar != null && mSortBar.isBarVisible());
        mSelectBar.setBarVisible(true, forceVisible);
        mSelectBar.setBooks(mShelfBooks);
      }

      gridView.setPullToRefreshEnabled(false);
      gridView.setEditMode(true);
      ShelfThumbnailViewAdapter adapter = (ShelfThumbnailViewAdapter)gridView.getRefreshableView().getAdapter();
      if (isViewThumbNorrmalShelf(this)) {
        adapter.updateShelfViewData(mShelfBooks);
      }
      adapter.notifyDataSetChanged();
    }
  }
  
  /**
   * 編集モードを終了してコンテンツ一覧（通常モード）に戻ります.<br>
   */
  public void closeContentEditThumbnailView() {
    // Undoes the editing state, then posMoveContents writes the order the user dragged into place
    // before edit mode ends and the selection is cleared.
    PullToRefreshGridView gridView = getGrid();
    BSFragmentActivity activity = (BSFragmentActivity)getActivity();
    activity.setScrollEnabled(true);

    if (gridView != null) {
      gridView.setEditMode(false);
      gridView.setPullToRefreshEnabled(true);
      ((ShelfThumbnailViewAdapter)gridView.getRefreshableView().getAdapter()).notifyDataSetChanged();
    }

    posMoveContents();
    // 編集モードを終了させる
    changeEditMode(false);
    // 選択コンテンツのリストを開放する
    mSelectedContentsId.clear();
  }
  
  /**
   * グループグリッド用アダプタを返す。サブクラスで上書きする.
   * 
   * @param context
   *          コンテキスト
   * @param item
   *          画面のモデル
   * @param parent
   *          呼び出し元フラグメント
   * @return グループグリッドアダプタ
   */
  public GroupGridViewFragmentAdapter getGridViewAdapter(Context context, ArrayList<BookTitleModelSmall> item,
      AbstractBSBaseFragment parent) {
    // The base class returns null, so createGroupGridView here sets a null adapter; subclasses
    // return the real one.
    return null;
  }
  
  /**
   * グループリスト用アダプタを返す。サブクラスで上書きする.
   * 
   * @param context
   *          コンテキスト
   * @param item
   *          画面のモデル
   * @param parent
   *          呼び出し元フラグメント
   * @return グループリストアダプタ
   */
  public GroupListViewFragmentAdapter getListViewAdapter(Context context, ArrayList<BookTitleModelSmall> item,
      AbstractBSBaseFragment parent) {
    return null;
  }
  
  /**
   * グループリスト画面外部呼び出し.
   * 
   * @param listItem
   *          画面のモデル
   */
  public void createGroupListView(ArrayList<BookTitleModelSmall> listItem) {
    if (getView() == null) {
      Logger2.trace();
      return;
    }
    // Does nothing when the layout has no group list view.
    ListView listView = (ListView)getView().findViewById(R.id.group_list_view);

    if (listView != null) {
      listView.setAdapter(getListViewAdapter(mActivity, listItem, this));
    }
  }
  
  /**
   * グループグリッド画面外部呼び出し.
   * 
   * @param listItem
   *          画面のモデル
   */
  public void createGroupGridView(ArrayList<BookTitleModelSmall> listItem) {
    if (getView() == null) {
      Logger2.trace();
      return;
    }
    GridView gridView = (GridView)getView().findViewById(R.id.group_grid_view);

    if (gridView != null) {

      // 状態保存
      int index = gridView.getFirstVisiblePosition();
      int top = 0;
      if (gridView.getChildCount() > 0) {
        top = gridView.getChildAt(0).getTop();
      }

      // 列数の設定
      ShelfLayoutInfo shelfLayoutInfo = getShelfLayoutInfoInstance();
      if (DeviceUtil.isTablet()) {
        shelfLayoutInfo.setGridThumbnailWidth(144);
      } else {
        shelfLayoutInfo.setGridThumbnailWidth(92);
      }

      gridView.setNumColumns(shelfLayoutInfo.getThumbnailNumByColumn());

      gridView.setAdapter(getGridViewAdapter(mActivity, listItem, this));

      // 上記のsetAdapterの後に実行しないと反映されない
      gridView.setSelectionFromTop(index, top);
    }
  }
  
  /**
   * 選択コンテンツのダウンロード情報を削除し、対象コンテンツのリストを返す.
   * @param shelfKind
   *          本棚種別
   * @param isTitleIdMove
   *          bookKeyTag
   * @return 対象コンテンツリスト
   * @throws DatabaseException
   *           DBエラー
   * @throws InterruptedException
   *           InterruptedException
   */
  public ArrayList<BookTitleModelSmall> deleteDownloadContents(int shelfKind, boolean isTitleIdMove) throws DatabaseException, InterruptedException {
    // Walks mShelfBooks from its end and collects each selected book. For a per-title delete of a
    // grouped non-pay title, it queries every book of that title on shelf kind shelfKind and adds
    // each of them. Downloading info is removed for each collected book. The walk stops once as
    // many rows were matched as there are selected ids; with 2 of 10 selected it ends at the
    // second match.
    ArrayList<BookTitleModelSmall> listDTo = new ArrayList<BookTitleModelSmall>();
    ListIterator<BookTitleModelSmall> it = mShelfBooks.listIterator(mShelfBooks.size());
    
    int nLoopCnt = 0;
    while (it.hasPrevious()) {
      // The stop flag is checked before each row and each group member, and InterruptedException
      // is thrown up to the worker's run.
      if (isThreadStop) {
        // 処理途中でスレッドを停止
        throw new InterruptedException();
      }
      BookTitleModelSmall item = it.previous();
      if (!mSelectedContentsId.contains(item.getContentsID())) {
        continue;
      }

      // 対象になるものをDTOに追加する。
      if (isTitleIdMove && item.isGroupContentsNonPayTitle(false)) {
        ArrayList<BookTitleModel> gp = mShelfInstance.queryBookTitles(1, shelfKind, item.getTitleID());
        if(gp != null){
          ListIterator<BookTitleModel> itGroup = gp.listIterator(gp.size());
          while (itGroup.hasPrevious()) {
            if (isThreadStop) {
              throw new InterruptedException();
            }

            BookTitleModelSmall itf = itGroup.previous();

            // ダウンロード中の情報を削除する
            deleteDownloadingContentsInfo(itf.getContentsID());
            listDTo.add(itf);
          }
        }
      } else {
        // ダウンロード中の情報を削除する
        deleteDownloadingContentsInfo(item.getContentsID());
        listDTo.add(item);
      }

      // 選択しているものが最後まで処理されたら抜ける
      nLoopCnt++;
      if (mSelectedContentsId.size() <= nLoopCnt) {
        break;
      }
    }
    return listDTo;
  }
  
  /**
   * 削除されるコンテンツをダウンロード中リストから削除する.
   * @param contentsId
   *          コンテンツID
   * @return ダウンロード中に存在した場合はtrue、存在しない場合はfalse
   */
  public boolean deleteDownloadingContentsInfo(String contentsId) {
    boolean mGetDLState = false;
    // Holds the activity's download list lock, finds the first entry with this id and deletes its
    // stored state; errors are logged. The entry is removed after the loop, not inside it. The
    // method returns true whenever a matching entry was found, even if deleting its state failed.
    synchronized (mActivity.mDownloads) {
      // ダウンロード中のコンテンツリストに、同じコンテンツがないかチェック
      ArrayList<DownloadInfo> downloads = mActivity.mDownloads;
      int nCnt = downloads.size();
      DownloadInfo downloadInfo = null;
      for (int i = 0; i < nCnt; i++) {
        downloadInfo = downloads.get(i);
        if (contentsId.equals(downloadInfo.getContentsId())) {
          mGetDLState = true;
          try {
            // DL状態情報削除
            mActivity.mDownloadInstance.deleteDownloadState(contentsId);
          } catch (DatabaseException e) {
            Logger2.error(e);
          } catch (ServerException e) {
            Logger2.error(e);
          } catch (DownloadException e) {
            Logger2.error(e);
          }
          break;
        }
      }
      if (mGetDLState) {
        mActivity.mDownloads.remove(downloadInfo);
      }
    }

    return mGetDLState;
  }

  /**
   * 削除確認ダイアログを表示する。表示しない設定の場合は削除方法の選択ダイアログを表示する.
   * @param dialogTitle
   *          ダイアログタイトル
   * @param dialogMessage
   *          ダイアログ表示メッセージ
   * @param isTitleIdMove
   *          bookKeyTag
   */
  public void showAttentionDeleteDialog(int dialogTitle, int dialogMessage, boolean isTitleIdMove) {
    // When the skip setting is on, the confirmation is skipped and the delete-method choice opens
    // directly. Otherwise both dialog listeners lead on to that choice.
    if (PreferenceManager2.getInstance().getBoolean(DownloadSettings.DL_DELETE_DIALOG_SKIP, false, PreferenceKey.SHELF_PREFERNCE)) {
      showDLDataDeleteDialog(dialogTitle, dialogMessage, isTitleIdMove);
      return;
    }
    BSFragmentActivity activity = mActivity;
    activity.mConfirmDialog = new CommonDialog(activity, 2131820831, activity.getResources().getString(2131820832),
        2131820625, 2131820627, 2131820626, new confirmFormatChangeListener(dialogTitle, dialogMessage, isTitleIdMove),
        new confirmFormatChangeListener(dialogTitle, dialogMessage, isTitleIdMove), null, true);
  }
  
  /**
   * 削除方法の選択ダイアログを表示する.
   * @param dialogTitle
   *          ダイアログタイトル
   * @param dialogMessage
   *          ダイアログ表示メッセージ
   * @param isTitleIdMove
   *          bookKeyTag
   */
  public void showDLDataDeleteDialog(final int dialogTitle, final int dialogMessage, final boolean isTitleIdMove) {
    // While a content removal is running, an information dialog is shown and no new deletion
    // starts. Otherwise the list offers row 0, delete only the downloaded data, and row 1, move to
    // the keep shelf.
    if (mActivity.isRemoveContentsAlive()) {
      // 削除中は新規削除処理はしない
      mActivity.mInformationDialog = new InformationDialog(
            mActivity, 2131820965, 2131820966, 2131820625, null, true, true);
    } else {
      String strItems[] = { mActivity.getString(2131820821), mActivity.getString(2131820822) };

      mActivity.mListDialog = new ListDialog(mActivity, dialogTitle, strItems, new DeleteContentsListener(isTitleIdMove));
    }
  }

  public void showEditNewIconDialog(boolean isTitleIdEdit) {
    // Row 0 sets the NEW icon and row 1 clears it, through EditNewIconDialogListener.
    CharSequence[] items = { getString(2131820958), getString(2131820959) };
    mActivity.mListDialog = new ListDialog(mActivity, 2131820960, items, new EditNewIconDialogListener(isTitleIdEdit));
  }

  /**
   * 移動先の本棚選択ダイアログを表示する.
   * @param dialogTitle
   *          ダイアログタイトル
   * @param dialogMessage
   *          ダイアログ表示メッセージ
   */
  public void showListDialog(int dialogTitle, int dialogMessage) {
    Logger2.trace();
    BSFragmentActivity activity = mActivity;
    // Lists the user shelves, leaving out the current shelf when its id is not negative, and
    // records in shelfIdx the list index behind each row. For example, ids 10, 20, 30 with current
    // 20 give two rows and shelfIdx {0, 2}. The itemCount check keeps writes inside the arrays.
    // The first row starts out selected.
    ArrayList<BookShelfModel> shelfList = mShelfInfo.getUserShelfList();
    int curShelfId = getCurShelfID();
    int shelfCount;
    if (shelfList == null) {
      shelfCount = 0;
    } else {
      shelfCount = shelfList.size();
    }
    CharSequence[] shelfNames;
    int[] shelfIdx;
    if (curShelfId < 0) {
      shelfNames = new CharSequence[shelfCount];
      shelfIdx = new int[shelfCount];
    } else {
      // 現在の本棚は選択肢から除く
      shelfNames = new CharSequence[shelfCount - 1];
      shelfIdx = new int[shelfCount - 1];
    }
    int itemCount = 0;
    for (int i = 0; i < shelfCount; i++) {
      if (curShelfId != shelfList.get(i).getId() && itemCount < shelfNames.length) {
        shelfNames[itemCount] = shelfList.get(i).getShelfName();
        shelfIdx[itemCount] = i;
        itemCount++;
      }
    }
    if (itemCount > 0) {
      mSelectedShelfIdx = shelfIdx[0];
    } else {
      mSelectedShelfIdx = 0;
    }
    mActivity.mListDialog = new ListDialog(activity, dialogTitle, shelfNames, 0, dialogMessage,
        new ShelfListBookMoveSelectListener(shelfIdx), new ShelfListBookMovePosiListener());
  }
  
  /**
   * コンテンツ本体の削除と保管本棚への移動を行います.<br>
   * 処理はスレッドで行われ本メソッドは処理完了を待たずに制御を返します。<br>
   * このメソッドは確認ダイアログを表示しません.<br>
   * 
   * @param isTitleIdMove
   *          bookKeyTag
   */
  public void moveToKeepShelf(boolean isTitleIdMove) {
    // Index -1 selects the keep-shelf path. The thread is stored for onDetach and the shelf list
    // is captured. The screen is locked and the thread started while holding that list's lock, the
    // same lock posMoveContents uses.
    MoveBooksToShelfThread thread = new MoveBooksToShelfThread(-1, isTitleIdMove);
    mMoveBooksToShelfThread = thread;
    userShelfList = mShelfInfo.getUserShelfList();
    bMoveBooksToShelfThreadForceStop = false;
    synchronized (userShelfList) {
      mActivity.lockScreen();
      thread.start();
    }
  }
  
  /**
   * MoveBooksToShelfThreadが生存中か調べます.<br>
   * 
   * @return true - MoveBooksToShelfThreadが生存中の場合
   */
  public boolean isMoveBooksToShelfAlive() {
      if ((mMoveBooksToShelfThread != null) && mMoveBooksToShelfThread.isAlive()) {
          return true;
      } else {
              return false;
      }
  }
  
  /***
   * MoveBooksToShelfThreadクラス.
   */
  public class MoveBooksToShelfThread extends Thread {
    /** コンテンツを保管本棚へ移動する場合。 */
    public static final int DEST_KEEP_SHELF = -1;

    /** シェルフリスト内のインデックス。 */
    int destinationShelfIdx = -1;
    
    /**
     * 移動・削除コンストラクタ.
     * @param positionShelfIdx
     *          対象のシェルフインデックス
     * @param isTitleIdMove
     *          bookKeyTag
     */
    public MoveBooksToShelfThread(int positionShelfIdx, boolean isTitleIdMove) {
      // The index is resolved to a shelf id only in run, against userShelfList; -1 runs
      // moveBooksToKeep instead.
      destinationShelfIdx = positionShelfIdx;
      mIsTitleIdMove = isTitleIdMove;
    }
    
    /** タイトル単位で移動するかどうかのフラグ */
    boolean mIsTitleIdMove = false;
    
    /**
     * 選択コンテンツを保管本棚へ移動する.
     * @param isTitleIdMove
     *          bookKeyTag
     */
    private void moveBooksToKeep(boolean isTitleIdMove) throws InterruptedException, DatabaseException {
      // Removes downloading info and collects the books on shelf kind 1. Then, in one transaction,
      // it walks mShelfBooks backwards, skipping category rows and unselected books. Per title,
      // keepTitle returns the content ids it kept; per item, the keep flag is set to 1. Each moved
      // row is removed from mShelfBooks.
      ArrayList<BookTitleModelSmall> listContents = deleteDownloadContents(1, isTitleIdMove);

      // DB更新
      if( listContents == null || listContents.size() > 0) {
        ArrayList<String> listItem;
        synchronized (mShelfInstance) {
          new ArrayList<BookTitleModelSmall>(mShelfBooks);
          listItem = new ArrayList<String>();
          if (BookDatabase.dbHelper == null) {
            BookDatabase.dbHelper = new DatabaseHelper(mShelfInstance.context);
          }
          try {
            if (mShelfInstance.database == null) {
              mShelfInstance.database = BookDatabase.dbHelper.getWritableDatabase();
            }
            mShelfInstance.database.beginTransaction();
            ListIterator<BookTitleModelSmall> it = mShelfBooks.listIterator(mShelfBooks.size());
            int nLoopCnt = 0;
            while (it.hasPrevious()) {
              if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
              }
              BookTitleModelSmall item = it.previous();
              if (item.isCategoryTitle() || !mSelectedContentsId.contains(item.getContentsID())) {
                continue;
              }
              if (isTitleIdMove) {
                listItem.addAll(mShelfInstance.keepTitle(mShelfInstance.database, item.getTitleID()));
              } else {
                mShelfInstance.updateKeepFlag(mShelfInstance.database, item.getTitleID(), item.getVolNo(), 1);
                listItem.add(item.getContentsID());
              }
              // Removing the row from mShelfBooks in place means the adapter update in run already
              // sees the shorter list.
              it.remove();
              nLoopCnt++;
              if (mSelectedContentsId.size() <= nLoopCnt) {
                break;
              }
            }
            mShelfInstance.database.setTransactionSuccessful();
          } catch (InterruptedException e) {
            throw e;
          } catch (Exception e) {
            throw new DatabaseException(e);
          } finally {
            SQLiteDatabase db = mShelfInstance.database;
            if (db != null && db.inTransaction()) {
              mShelfInstance.database.endTransaction();
            }
          }
        }
        // File removal starts only when at least one content id was kept, and passes true to
        // startRemoveContents; the delete-only path passes false.
        if (listItem.size() > 0) {
          // 削除処理コール
          mActivity.startRemoveContents(listContents, true);
        }
      }
    }
    
    /**
     * 選択コンテンツを指定の本棚へ移動する.
     * @param shelfId
     *          シェルフID
     * @param isTitleIdMove
     *          bookKeyTag
     */
    private void moveBooksToShelf(int shelfId, boolean isTitleIdMove) throws InterruptedException, DatabaseException {
      // 実際に操作対象のリスト取得
      ArrayList<BookTitleModelSmall> listContentsItems = null;
      // The search view works on mListAllShelfBooks and other views on mShelfBooks. Per title,
      // reorderContents returns the moved ids; per item, insertShelfRelation links the volume to
      // the destination. After the commit, each moved id's shelf is updated in the active
      // downloads.
      if( mActivity.getCurFragment() instanceof SearchFragment) {
        listContentsItems = mListAllShelfBooks;
      }else{
        listContentsItems = mShelfBooks;
      }
      
      // DB更新
      ArrayList<String> arrayList;
      synchronized (mShelfInstance) {
        new ArrayList<BookTitleModelSmall>(listContentsItems);
        arrayList = new ArrayList<String>();
        if (BookDatabase.dbHelper == null) {
          BookDatabase.dbHelper = new DatabaseHelper(mShelfInstance.context);
        }
        try {
          if (mShelfInstance.database == null) {
            mShelfInstance.database = BookDatabase.dbHelper.getWritableDatabase();
          }
          mShelfInstance.database.beginTransaction();
          ListIterator<BookTitleModelSmall> it = listContentsItems.listIterator(listContentsItems.size());
          int nLoopCnt = 0;
          while (it.hasPrevious()) {
            if (Thread.currentThread().isInterrupted()) {
              throw new InterruptedException();
            }
            BookTitleModelSmall item = it.previous();
            if (item.isCategoryTitle() || !mSelectedContentsId.contains(item.getContentsID())) {
              continue;
            }
            if (isTitleIdMove) {
              arrayList.addAll(mShelfInstance.reorderContents(mShelfInstance.database, item.getTitleID(), shelfId));
            } else {
              mShelfInstance.insertShelfRelation(mShelfInstance.database, item.getTitleID(), item.getVolNo(), shelfId);
              arrayList.add(item.getContentsID());
            }
            it.remove();
            nLoopCnt++;
            if (mSelectedContentsId.size() <= nLoopCnt) {
              break;
            }
          }
          mShelfInstance.database.setTransactionSuccessful();
        } catch (InterruptedException e) {
          throw e;
        } catch (Exception e) {
          throw new DatabaseException(e);
        } finally {
          SQLiteDatabase db = mShelfInstance.database;
          if (db != null && db.inTransaction()) {
            mShelfInstance.database.endTransaction();
          }
        }
      }
      // 移動されたコンテンツIDのみを参照する
      for (String contentsId : arrayList) {
        // The stop flag is checked between the download updates, so onDetach can end this loop
        // too.
        if (isThreadStop) {
          // 処理途中でスレッドを停止
          throw new InterruptedException();
        }
        // 移動されたコンテンツのシェルフ情報を進行中DLコンテンツに反映
        updateDownloadingContentsShelfId(contentsId, shelfId);
      }
    }

    @Override
    public void run() {
      // Shows the progress toast and, if needed, fetches the shelf list, then runs the keep or
      // shelf move. On interruption it only unlocks and returns; other errors are logged and
      // reported as HAPPENED_EXCEPTION.
      int nRet = NON_EXCEPTION;

      Logger2.trace();
      mIsShowToast = true;
      ToastManager.getInstance().show(mActivity.getString(2131820601), mToastId, mActivity.getShelfToastView());
      
      if (userShelfList == null) {
        userShelfList = mShelfInfo.getUserShelfList();
      }
      try {
        // 移動モードによって処理を分ける
        if (destinationShelfIdx == DEST_KEEP_SHELF) {
          moveBooksToKeep(mIsTitleIdMove);
        } else {
          int shelfId = userShelfList.get(destinationShelfIdx).getId();
          moveBooksToShelf(shelfId, mIsTitleIdMove);
        }
        
        BSFragment fragment = mActivity.getCurFragment();
        // In list mode outside group views, in a search without groups, or in KeepFragment, a
        // category row left with no books is removed. Walking from the end, a category is removed
        // when no book was seen since the last category. For example, Cat1, a, Cat2, Cat3, b
        // becomes Cat1, a, Cat3, b.
        if (((mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_LIST) && !(fragment instanceof GroupViewFragmentBase))
              || ((fragment instanceof SearchFragment) && !((SearchFragment)fragment).isGroupView())
              || (fragment instanceof KeepFragment)) {
          ArrayList<BookTitleModelSmall> listContentsItems = mShelfBooks;
          BookTitleModelSmall iterItem = null;
          // 配下のコンテンツがなくなったカテゴリタイトルを削除する
          ListIterator<BookTitleModelSmall> it = listContentsItems.listIterator(listContentsItems.size());
          while (it.hasPrevious()) {
            BookTitleModelSmall item = it.previous();
            if (item.isCategoryTitle()) {
              if (iterItem == null) {
                it.remove();
              } else {
                iterItem = null;
              }
            } else {
              iterItem = item;
            }
          }
        }
        insertEmptyData();
      } catch (InterruptedException e) {
        // スレッドの停止の場合
        mActivity.unlockScreen();
        return;
      } catch (Exception e) {
        Logger2.error(e);
        nRet = HAPPENED_EXCEPTION;
      }

      // An emptied downloaded-books view gets no adapter update here; every other case hands the
      // adapter the changed mShelfBooks.
      if ((mActivity.getCurFragment() instanceof DownloadedBooksFragment) && (mShelfBooks.size() == 0)) {
      } else {
        ShelfViewAdapterBase adapter = getAdapter();
        if (adapter != null) {
          adapter.updateShelfViewData(mShelfBooks);
        }
      }

      // 選択リストは破棄する
      mSelectedContentsId.clear();
      userShelfList = null;

      Logger2.trace();

      Message msg = new Message();
      msg.what = nRet;
      msg.arg1 = destinationShelfIdx;
      // A fragment that is detaching gets only the unlock, with no handler message and no refresh.
      if (bMoveBooksToShelfThreadForceStop) {
        mActivity.unlockScreen();
        return;
      }
      moveContentsHandler.sendMessage(msg);

      // After a row reorder, mIsRefresh is set and posMoveContents writes the order first; the
      // order writer then posts the full refresh. Without a reorder the refresh is posted at once,
      // limited to the current shelf for the search and downloaded-books views.
      if (mIsEditRow) {
        mIsRefresh = true;
        posMoveContents();
      } else {
        if( (mActivity.getCurFragment() instanceof SearchFragment) ||
            (mActivity.getCurFragment() instanceof DownloadedBooksFragment) ) {
          mActivity.postCurRefreshShelf();  // 現在の本棚のみ更新します.
        } else {
          mActivity.postRefreshShelf();
        }
      }
      // The sync revision is marked after every move, and stacked fragments are flagged for a
      // reload.
      mActivity.putSyncRevisionTrue();
      if (mActivity.getFragmentStacSize() > 0) {
        mActivity.setNeedRefreshShelfForStackFragment(true);
      }
      
      // Only moves to the keep shelf request an update of the recommendations.
      if (destinationShelfIdx == -1) {
        mActivity.startRequestUpdateReccomend();
      }
    }

    private final Handler moveContentsHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (bMoveBooksToShelfThreadForceStop) {
          return;
        }

        if (!(mActivity.getCurFragment() instanceof DefaultShelfFragment)
          && !(mActivity.getCurFragment() instanceof UserShelfFragment)) {
          mActivity.unlockScreen();
        }

        ToastManager.getInstance().hide(mToastId);
        mIsShowToast = false;

        // A failure shows the error toast, a move to another shelf shows the success toast, and a
        // successful move to the keep shelf shows none.
        if (msg.what == HAPPENED_EXCEPTION) {
          // 例外発生の場合
          ToastManager.getInstance().showDuration(mActivity.getString(2131820678), false, 2000);
        } else if (destinationShelfIdx != DEST_KEEP_SHELF) {
          ToastManager.getInstance().showDuration(mActivity.getString(2131820602), false, 2000);
        }

        // コンテンツを移動した場合は選択情報をクリアしておかないとスクロールをすると
        // すぐに位置が変更されて選択コンテンツの位置がずれてしまう
        clearSelectedListView(); // チェックしていたリストの内容を消去する
        showContentEdit();
      }
    };
  }

  /**
   * 現在のソート順を返します.
   * 
   * @return ソート順
   */

  public SortOrder getSortOrder() {
    // Without a sort bar the order is ORDER_BY_DB; otherwise it is the order behind the sort bar's
    // current id.
    SortOrder order = SortOrder.ORDER_BY_DB;
    if (mSortBar == null) {
      order = SortOrder.ORDER_BY_DB;
    } else {
      order = mSortBar.getSortOrderByID(mSortBar.getCurrentID());
    }

    return order;
  }
  

  public ShelfSwipeRefreshLayout getSwipeGrid() {
    if (getView() == null) {
      return null;
    }
    return (ShelfSwipeRefreshLayout)getView().findViewById(R.id.shelf_grid_swipe_refresh);
  }

  public ShelfSwipeRefreshLayout getSwipeList() {
    if (getView() == null) {
      return null;
    }
    return (ShelfSwipeRefreshLayout)getView().findViewById(R.id.shelf_list_swipe_refresh);
  }

  public SelectBarController getSelectBar() {
    return mSelectBar;
  }

  public SortBarController getSortBar() {
    return mSortBar;
  }

  public void hideSelectBar() {
    if (mSelectBar != null) {
      mSelectBar.setBarVisible(false);
    }
  }
  
  public abstract ShelfListViewAdapter getShelfListViewAdapter(Context context, int resource, ArrayList<BookTitleModelSmall> item,
      AbstractBSBaseFragment parent);
  
  
  public abstract ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context context, int resource,
      ArrayList<BookTitleModelSmall> item, AbstractBSBaseFragment parent);
  
  
  /**
   * Picks the grid or the list by view mode and unwraps a WrapperListAdapter to reach the shelf
   * adapter; it returns null when the view does not exist yet.
   */
  public ShelfViewAdapterBase getAdapter() {
    if (mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF) {
      PullToRefreshGridView gridView = getGrid();
      if (gridView == null) {
        return null;
      } else if (gridView.getAdapter() instanceof WrapperListAdapter) {
        return (ShelfThumbnailViewAdapter)((WrapperListAdapter)gridView.getAdapter()).getWrappedAdapter();
      } else {
        return (ShelfThumbnailViewAdapter)gridView.getAdapter();
      }
    } else {
      PullToRefreshListView listView = getList();
      if (listView == null) {
        return null;
      } else if (listView.getAdapter() instanceof WrapperListAdapter) {
        return (ShelfListViewAdapter)((WrapperListAdapter)listView.getAdapter()).getWrappedAdapter();
      } else {
        return (ShelfListViewAdapter)listView.getAdapter();
      }
    }
  }
  
  @Override
  public void onStartSynchronization(int shelfId) {
    // Sync start and end switch pull-to-refresh only on the view of the current mode.
    if (mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF) {
      if (getGrid() != null) {
        getGrid().setPullToRefreshEnabled(false);
      }
    } else {
      if (getList() != null) {
        getList().setPullToRefreshEnabled(false);
      }
    }
  }
  
  @Override
  public void onEndSynchronization(int shelfId) {
    if (mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF) {
      if (getGrid() != null) {
        getGrid().setPullToRefreshEnabled(true);
      }
    } else {
      if (getList() != null) {
        getList().setPullToRefreshEnabled(true);
      }
    }
  }
  
  public void onPullToRefresh() {
    // The new task replaces the reference onDetach cancels. It is executed, and the swipe spinner
    // is stopped after 2000 ms.
    mDataSyncTask = new DataSyncTask();

    while (mDataSyncTask.getStatus() == AsyncTask.Status.RUNNING) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Logger2.error(e);
      }
    }
    mDataSyncTask.execute();

    stopSwipeRefreshing(2000);
  }
  
  /**
   * サムネイル表示の通常本棚の場合のみ、並び順が最小のコンテンツを保持する.
   */
  private void setMinOrderContents(ArrayList<BookTitleModelSmall> list) {
    // The order writer gives index 0 the largest order, so the last book holds the smallest; it is
    // kept only on a normal thumbnail shelf, and an empty list leaves the previous value.
    if (isViewThumbNorrmalShelf(this)) {
      if (list.size() > 0) {
        mMinOrderContents = list.get(list.size() - 1);
      }
    } else {
      mMinOrderContents = null;
    }
  }
  
  private void initialListViewScrollY() {
    m_iListTopPosition = 0;
    m_iListTop = 0;
  }
  
  /**
   * スクロール保存.
   */
  public void saveListViewScrollY() {
    PullToRefreshListView listView = getList();
    if (listView == null) {
      return;
    }
    // The position is saved only when rows exist, otherwise the earlier values stay; the pixel
    // offset becomes the top offset for setSelectionFromTop.
    if (listView.getChildCount() > 0) {
      m_iListTopPosition = listView.getFirstVisiblePosition();
      m_iListTop = listView.getScrollPositionY();
    }
  }
  
  @Override
  public View getFragmentView() {
    // 現在の本棚IDを保持
    mCurrentShelfId = getMyShelfID();

    View contentView = mActivity.getLayoutInflater().inflate(mActivity.getBookListLayoutResouceId(), null);
    mSelectBar = new SelectBarController(mActivity, (ViewGroup)contentView);
    MainShelfSelectButtonListener selectListener = new MainShelfSelectButtonListener();
    mSelectBar.setEventListener(selectListener);

    mSortBar = new SortBarController(mActivity, (ViewGroup)contentView);
    MainShelfSortButtonListener sortListener = new MainShelfSortButtonListener();
    mSortBar.setEventListener(sortListener);
    mSortBar.setShelfID(mCurrentShelfId);
    return contentView;
  }

  abstract public int getMyShelfID();

  @Override
  public void displayContentsFromDB() {
    Logger2.debug();
    // Loading is asynchronous: the sorted books come back through MainShelfSortButtonListener.
    // Without a sort bar, the views are built at once from an empty list.
    if (mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF) {
      if (mSortBar != null) {
        mSortBar.startSortBooks(VIEW_MODE.MODE_THUMBNAIL);
      }
    } else {
      if (mSortBar != null) {
        mSortBar.startSortBooks(VIEW_MODE.MODE_LIST);
      }
    }

    if (mSortBar == null) {
      ArrayList<BookTitleModelSmall> emptyList = new ArrayList<BookTitleModelSmall>();
      createContentsView(isEdit(), mActivity.getViewMode(), emptyList);
    }
  }

  /**
   * 並び順をDBに反映するスレッドを開始する.
   */
  public void posMoveContents() {
    // Starts a writer thread only when none is running, that is, when the field is still set;
    // otherwise the request is dropped. Without a user shelf list nothing is written.
    ArrayList<BookShelfModel> shelfList = mShelfInfo.getUserShelfList();
    userShelfList = shelfList;
    if (shelfList != null) {
      synchronized (shelfList) {
        if (mPosMoveContentsThread == null) {
          mPosMoveContentsThread = new Thread(posMoveContentsRunnable);
          mPosMoveContentsThread.start();
        } else {
          Logger2.trace();
        }
      }
    } else {
      Logger2.trace();
    }
    Logger2.trace();
  }
  
  /**
   * Receives the sort bar's start, completion, failure and cancel events and drives the loading
   * view, mShelfBooks and the screen lock from them.
   */
  public class MainShelfSortButtonListener implements SortBarListener {
    
    @Override
    public void onNotifySortStart(SortBarController controller) {
      // A full reload shows the progress view; a data-only update keeps the current views. When
      // the sort bar is not sorting, mSortAborted is set, so isLoadingBooks stays true and
      // onActive or onMoveCancel load again.
      if (!bDataOnlyUpdate) {
        showLoadingBooksView();
      }

      if (mSortBar != null && mSortBar.isSorting()) {
        mSortingFlg = SORTING_START;
        mSortAborted = false;
      } else {
        mSortAborted = true;
      }
    }

    @Override
    public void onNotifySortComplete(SortBarController controller, final ArrayList<BookTitleModelSmall> aBooks) {
      // SORTING_START becomes SORTING_UPDATE, meaning sorted but not yet shown. A full reload
      // posts the swap and rebuild to getDataHandler and unlocks the screen afterwards. A
      // data-only update swaps mShelfBooks at once and passes it to the adapter, clearing the
      // flag.
      mSortAborted = false;
      synchronized (mShelfBooks) {
        // ソート実行完了
        if (mSortingFlg == SORTING_START) {
          mSortingFlg = SORTING_UPDATE;
        }

        if (!bDataOnlyUpdate) {
          Runnable sortListRunnable = new Runnable() {
            @Override
            public void run() {
              synchronized (mShelfBooks) {
                // The cache is cleared with the list because the long-tap lookup reads models from
                // it for this list.
                mShelfBooks.clear();
                mShelfBooksCache.clearBookTitleModelCache();
                mShelfBooks.addAll(aBooks);

                setMinOrderContents(mShelfBooks);

                if (mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF) {
                  PullToRefreshListView listView = getList();
                  if (listView != null) {
                    BaseAdapter adapter = null;
                    if (listView.getAdapter() instanceof WrapperListAdapter) {
                      adapter = (ShelfListViewAdapter)((WrapperListAdapter)listView.getAdapter()).getWrappedAdapter();
                    } else {
                      adapter = (ShelfListViewAdapter)listView.getAdapter();
                    }
                  }
                } else {
                  PullToRefreshGridView gridView = getGrid();
                  if (gridView != null) {
                    BaseAdapter adapter = null;
                    if (gridView.getAdapter() instanceof WrapperListAdapter) {
                      adapter = (ShelfThumbnailViewAdapter)((WrapperListAdapter)gridView.getAdapter()).getWrappedAdapter();
                    } else {
                      adapter = (ShelfThumbnailViewAdapter)gridView.getAdapter();
                    }
                  }
                }

                closeLoadingBooksView();

                createContentsView(isEdit(), mActivity.getViewMode(), mShelfBooks);
              }
              mActivity.unlockScreen();
            }
          };
          getDataHandler.post(sortListRunnable);
        } else {
          bDataOnlyUpdate = false;
          mShelfBooks.clear();
          mShelfBooksCache.clearBookTitleModelCache();
          mShelfBooks.addAll(aBooks);
          setMinOrderContents(mShelfBooks);
          refreshData(mShelfBooks);
        }
      }
    }
    
     @Override
     public void onNotifySortFailed(SortBarController controller) {
       // A failed or cancelled sort keeps the current data; it only unlocks the screen and brings
       // back the grid or list.
       mActivity.unlockScreen();

       closeLoadingBooksView();
     }
    
     @Override
     public void onNotifySortCancel(SortBarController controller) {
       mActivity.unlockScreen();

       closeLoadingBooksView();
     }
  }
  
    /**
     * 選択バーイベントのリスナー.
     *
     */
    public class MainShelfSelectButtonListener implements SelectBarListener {
        @Override
        public void onNotifySelectComplete(SelectBarController controller, ArrayList<String> listID) {
            // The selection is replaced by the given ids only in EXEC_SELECT mode; any other mode
            // leaves it empty. The adapter then redraws its checks and subclasses are told the
            // count changed.
            synchronized (mSelectedContentsId) {
                mSelectedContentsId.clear();
                if (controller != null && controller.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_SELECT)) {
                    mSelectedContentsId.addAll(listID);
                }
            }

            BaseAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // 選択アイテムの数が変更された旨を通知します.
            notifySelectionChanged();
        }
    }
  
  public void refreshData() {
    // Gives the adapter the list and forces a full redraw; the second overload does the same with
    // the list passed in.
    ShelfViewAdapterBase adapter = getAdapter();
    if (adapter != null) {
      adapter.updateData(mShelfBooks);
      adapter.notifyDataSetInvalidated();
      adapter.notifyDataSetChanged();
    }
  }

  public void refreshData(ArrayList<BookTitleModelSmall> bookList) {
    ShelfViewAdapterBase adapter = getAdapter();
    if (adapter != null) {
      adapter.updateData(bookList);
      adapter.notifyDataSetInvalidated();
      adapter.notifyDataSetChanged();
    }
  }
  
  public void deleteOnlyDLData(boolean isTitleIdDelete) {
    // The thread, and with it its Handler, is built on the caller's thread. The force-stop flag is
    // cleared before the screen is locked and the worker started.
    mDeleteOnlyDLDataThread = new DeleteOnlyDLDataThread(isTitleIdDelete);
    bMoveBooksToShelfThreadForceStop = false;
    mActivity.lockScreen();
    mDeleteOnlyDLDataThread.start();
  }
  
  public class EditNewIconThread extends Thread {
    Handler handler = new Handler();
    private boolean mIsTitleIdEdit;
    private int mEditNewIconFlg;

    public EditNewIconThread(boolean isTitleIdMove, int editNewIconFlg) {
      mIsTitleIdEdit = isTitleIdMove;
      mEditNewIconFlg = editNewIconFlg;
    }

    /**
     * Unlocks the screen like the other handlers do, replaces the progress toast with the success
     * or failure text, and clears the selection.
     */
    private final Handler editNewIconHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (!(mActivity.getCurFragment() instanceof DefaultShelfFragment)
          && !(mActivity.getCurFragment() instanceof UserShelfFragment)) {
          mActivity.unlockScreen();
        }

        ToastManager.getInstance().hide(mToastId);
        mIsShowToast = false;

        String text = "";
        if (msg.what == HAPPENED_EXCEPTION) {
          text = mActivity.getString(2131820957);
        } else {
          text = mActivity.getString(2131820602);
        }
        ToastManager.getInstance().showDuration(text, false, 2000);

        // 変更が完了したら選択リストをクリアしておく.
        clearSelectedListView();
        showContentEdit();
      }
    };

    @Override
    public void run() {
      // Collects the books of the selected ids, going through the selection from last to first;
      // each match in mShelfBooks is added. It then sets or clears the viewer flag for them on
      // this shelf. This worker has no force-stop or interrupt check, so its handler always gets a
      // message.
      int nRet = NON_EXCEPTION;

      mIsShowToast = true;
      if (mEditNewIconFlg == NEW_ICON_SET) {
        ToastManager.getInstance().show(mActivity.getString(2131820955), mToastId, mActivity.getShelfToastView());
      } else {
        ToastManager.getInstance().show(mActivity.getString(2131820956), mToastId, mActivity.getShelfToastView());
      }

      try {
        ArrayList<BookTitleModelSmall> bookItems = new ArrayList<BookTitleModelSmall>();
        for (int i = mSelectedContentsId.size() - 1; i >= 0; i--) {
          String contentsId = mSelectedContentsId.get(i);
          for (int j = 0; j < mShelfBooks.size(); j++) {
            if (contentsId.equals(mShelfBooks.get(j).getContentsID())) {
              bookItems.add(mShelfBooks.get(j));
            }
          }
        }
        mShelfInstance.updateViewerFlag(bookItems, mEditNewIconFlg, mIsTitleIdEdit, getMyShelfID());
      } catch (DatabaseException e) {
        Logger2.error(e);
        nRet = HAPPENED_EXCEPTION;
      } catch (Exception e) {
        Logger2.error(e);
        nRet = HAPPENED_EXCEPTION;
      }

      mSelectedContentsId.clear();

      Message msg = new Message();
      msg.what = nRet;
      editNewIconHandler.sendMessage(msg);

      if (mIsEditRow) {
        posMoveContents();
      }
      mActivity.postCurRefreshShelf();  // 現在の本棚のみ更新します.
      mActivity.postRefreshRecentShelfOnly(true);
    }
  }
    
  public class EditNewIconDialogListener implements DialogInterface.OnClickListener {
      
      private boolean isTitleIdEdit;
      
      public EditNewIconDialogListener(boolean isTitleIdEdit) {
        this.isTitleIdEdit = isTitleIdEdit;
      }
      
      @Override
      public void onClick(DialogInterface dialog, int witch) {
        // Rows 0 and 1 start the icon change and log a select_read_state event with view_type
        // unread or read; any other row does nothing.
        if (witch == 0) {
          // NEWアイコンをつける.
          editNewIcon(isTitleIdEdit, NEW_ICON_SET);
          
          // 既読/未読（「NEWアイコンをつける」／「NEWアイコンを消す」）.
          Bundle bundle = new Bundle();
          bundle.putString("view_type", "unread");
          AnalyticsTracker.getInstance().logEvent("select_read_state", bundle);
        } else if (1 == witch) {
          // NEWアイコンを消す.
          editNewIcon(isTitleIdEdit, NEW_ICON_DELETE);

          // 既読/未読（「NEWアイコンをつける」／「NEWアイコンを消す」）.
          Bundle bundle = new Bundle();
          bundle.putString("view_type", "read");
          AnalyticsTracker.getInstance().logEvent("select_read_state", bundle);
        }
      }
    }
  
  public class ShelfListBookMoveSelectListener implements DialogInterface.OnClickListener {
    public ShelfListBookMoveSelectListener(int[] shelfidx) {
      this.shelfidx = shelfidx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      Logger2.trace();
      // Turns the dialog row into a user-shelf index through the array built by showListDialog.
      mSelectedShelfIdx = shelfidx[which];
      Logger2.trace();
    }

    int[] shelfidx;
  }
  
  public class ShelfListBookMovePosiListener implements DialogInterface.OnClickListener {
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
      Logger2.trace();
      // Reads the shelf list again. Choosing the current shelf only clears the selection. From a
      // normal shelf or a search, a destination other than the current shelf is checked for its
      // content limit, and a true result stops the move. A DatabaseException is logged and the
      // move goes ahead.
      userShelfList = mShelfInfo.getUserShelfList();
      if ((userShelfList != null) && (mCurrentShelfId == userShelfList.get(mSelectedShelfIdx).getId())) {
        clearSelectedListView(); // チェックしていたリストの内容を消去する
        return;
      }

      if (userShelfList != null) {
        boolean checkMove = false;
        try {
          BookShelfModel.SHELF_TYPE shelfType = BookDatabase.getInstance().getShelfType(mCurrentShelfId);
          if ((shelfType == BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL) || ((mActivity.getCurFragment() instanceof SearchFragment))) {
            // 本棚（最初から用意されている本棚以外に移動する場合）
            if (mSelectedShelfIdx != userShelfList.size()) {
              if (getCurShelfID() != userShelfList.get(mSelectedShelfIdx).getId()) {
                checkMove = checkMoveMaxContents(userShelfList.get(mSelectedShelfIdx).getId());
              }
            }
          }
        } catch (DatabaseException e) {
          Logger2.error(e);
        }

        if (checkMove) {
          Logger2.trace();
          return;
        }
        Logger2.trace();
        moveToAnotherShelf(mSelectedShelfIdx);
      } else {
        Logger2.trace();
      }
      Logger2.trace();
    }
  }
  
  /**
   * 選択コンテンツを他本棚へ移動します.<br>
   * 処理はスレッドで行われ本メソッドは実行完了を待たずに終了します.<br>
   * このメソッドは確認ダイアログを表示しません.<br>
   * 
   * @param shelfId
   *          移動先シェルフIndex
   */
  public void moveToAnotherShelf(int shelfId) {
    // The argument is an index into the user shelf list, not a shelf id, and the move is always
    // per title.
    MoveBooksToShelfThread thread = new MoveBooksToShelfThread(shelfId, true);
    mMoveBooksToShelfThread = thread;
    userShelfList = mShelfInfo.getUserShelfList();
    bMoveBooksToShelfThreadForceStop = false;
    synchronized (userShelfList) {
      mActivity.lockScreen();
      thread.start();
    }
  }
  
  private void stopSwipeRefreshing(int delay) {
    ShelfSwipeRefreshLayout swipeRefresh = null;
    // Stops the swipe layout of the current mode after delay milliseconds; 0 stops it at once.
    if (mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF) {
      swipeRefresh = getSwipeGrid();
    } else {
      swipeRefresh = getSwipeList();
    }
    if (swipeRefresh != null) {
      swipeRefresh.stopSwipeRefreshing(delay);
    }
  }
  
  /** チェックしていたリストの内容を消去する */
  public void clearSelectedListView() {
    // Each selection change calls notifySelectionChanged so subclasses can update their selection
    // count.
    mSelectedContentsId.clear();
    notifySelectionChanged();
  }
  
  /** 選択コンテンツに対象のコンテンツを追加する */
  public void addCheckItem(String contentsId) {
    mSelectedContentsId.add(contentsId);
    notifySelectionChanged();
  }
  
  /** 選択コンテンツから対象のコンテンツを除去する */
  public void removeCheckItem(String contentsId) {
    mSelectedContentsId.remove(contentsId);
    notifySelectionChanged();
  }
  
  /** 選択コンテンツをすべて除去する */
  public void removeCheckItemAll() {
    mSelectedContentsId.clear();
    notifySelectionChanged();
  }
  
  /** 選択コンテンツ内での対象のコンテンツIDの位置を返す */
  public int indexOfCheckItem(String contentsId) {
    return mSelectedContentsId.indexOf(contentsId);
  }
  
  /** 並び替え可能かチェック */
  public boolean isEnableArrange() {
    return (mShelfBooks != null) && (mShelfBooks.size() > 0);
  }
  
  /**
   * NEWアイコンの編集をスレッドで実行する.
   * @param editNewIconFlg
   *          NEW_ICON_SET または NEW_ICON_DELETE
   */
  public void editNewIcon(boolean isTitleIdMove, int editNewIconFlg) {
    // Locks the screen before starting; a running icon thread is not checked, and the field keeps
    // only the newest one.
    mEditNewIconThread = new EditNewIconThread(isTitleIdMove, editNewIconFlg);
    mActivity.lockScreen();
    mEditNewIconThread.start();
  }
  
  /**
   * 指定位置のアイテムを先頭にスクロールする.
   */
  public void toScroll(int topItem) {
    PullToRefreshGridView grid = getGrid();
    if (grid != null) {
      grid.setItemToTop(topItem);
    }
  }
  
  public class DeleteContentsListener implements DialogInterface.OnClickListener {
    private boolean isTitleIdMove;
    
    public DeleteContentsListener(boolean isTitleIdMove) {
      this.isTitleIdMove = isTitleIdMove;
    }

    @Override
    public void onClick(DialogInterface arg0, int which) {
      // Row 0 deletes only the downloaded data and row 1 moves to the keep shelf, each logging its
      // remove_content event.
      if (which == 0) {
        deleteOnlyDLData(isTitleIdMove);

        Bundle bundle = new Bundle();
        bundle.putString("select", "cover");
        AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
        AnalyticsTracker.getInstance().logEvent("remove_content_cover");
      } else if (1 == which) {
        moveToKeepShelf(isTitleIdMove);

        Bundle bundle = new Bundle();
        bundle.putString("select", "storage");
        AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
      }
    }
}
  
  /**
   * 選択Boxの選択数が変更された事をFragmentに通知する場合に呼び出して下さい.
   */
  public void notifySelectionChanged() {
  }
  
  /** リストで開いている場合の選択シェルフの位置 */
  public abstract int getListSelected();
  
  /**
   * 選択モードを解除して通常モードに戻ります.<br>
   * リストモードとグリッドモードの両方で動作します.<br>
   */
  public void finishEditShelf() {
    // Clears edit mode and the selection and turns pull-to-refresh back on; in list mode it also
    // clears the checked rows. It then reloads the books through a new sort.
    changeEditMode(false);
    clearSelectedListView();

    if (mActivity.getViewMode() == STATUS.SHELF_VIEW_MODE_SHELF) {
      getGrid().setPullToRefreshEnabled(true);
    } else {
      getList().clearChoices();
      getList().setPullToRefreshEnabled(true);
    }
    
    displayContentsFromDB();
    
    if (Logger2.enabled) {
      Logger2.debug();
    }
  }
  
  public class confirmFormatChangeListener implements DialogInterface.OnClickListener {
    
      int mTitleId = 0;
      
      int mMsgId = 0;
      
      boolean mIsTitleIdDelete;
      
      public confirmFormatChangeListener(int dialogTitle, int dialogMessage, boolean isTitleIdDelete) {
          super();
          mTitleId = dialogTitle;
          mMsgId = dialogMessage;
          mIsTitleIdDelete = isTitleIdDelete;
      }
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
          // Any button goes on to the delete-method choice; the neutral button also stores the
          // skip setting, so later calls to showAttentionDeleteDialog open the choice directly.
          if (which == DialogInterface.BUTTON_NEUTRAL) {
              // このメッセージを二度と表示しない
              DownloadSettings.setDeleteDialogSkip(true);
          }
          showDLDataDeleteDialog(mTitleId, mMsgId, mIsTitleIdDelete);
      }
  }

  /** ダウンロード中コンテンツのシェルフIDの変更 */
  public void updateDownloadingContentsShelfId(String contentsID, int shelfID) {
    // Holding the download list lock, every entry with this content id, not only the first, has
    // its shelf changed to the destination through the activity.
    synchronized (mActivity.mDownloads) {
      ArrayList<DownloadInfo> downloads = mActivity.mDownloads;
      int cnt = downloads.size();
      DownloadInfo downloadInfo = null;
      for (int i = 0; i < cnt; i++) {
        downloadInfo = downloads.get(i);
        if (contentsID.equals(downloadInfo.getContentsId())) {
          mActivity.updateDownLoadContentsShelfId(contentsID, shelfID);
        }
      }
    }
  }
}
