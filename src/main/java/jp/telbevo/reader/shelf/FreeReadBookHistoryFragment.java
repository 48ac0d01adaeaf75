/*
 * Shows the free-reading history shelf as a list and handles tapping, expiry and deletion of its
 * entries. A tap opens the viewer after stamping the reading date. If the license check reports
 * the title as expired, a dialog instead offers to delete it, and confirming removes its files,
 * shelf data and free-reading record. Bulk deletion of the selected IDs runs on a worker thread
 * behind a lock-screen dialog, then posts to a Handler that clears the selection, refreshes the
 * edit UI and asks the activity to refresh the shelf. Pull-to-refresh is switched off on creation,
 * on activation and after synchronization.
 */
package jp.telbevo.reader.shelf;

import app.analytics.AnalyticsTracker;
import app.alert.AlertDialogFactory;
import app.dialog.LockScreenDialog;
import app.dialog.SearchKeyListener;
import app.display.AppPaths;
import app.display.Logger2;
import app.error.DatabaseException;
import app.error.ServerException;
import app.license.BookLicenseChecker;
import app.storage.BookDatabase;
import toast.ui.ToastManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView;

public class FreeReadBookHistoryFragment extends AbstractBSMainFragment {
	/** ログタグ */
	private static final String LOG_TAG = "FreeReadBookHistoryFragment";

	/**
	 * Delay in milliseconds, passed to postDelayed, before postUpdateDisplay runs after a fully
	 * downloaded title is tapped.
	 */
	private static int WAIT_START_TO_VIEWER = 500;

	/** Listアダプタ */
	private FreeReadBookHistoryAdapter myListAdapter = null;

	/** 選択項目削除制御用スレッド */
	Thread mRemoveSelectedItems = null;

	/** スクリーンロック画面 */
	private LockScreenDialog mScreenLockDialog = null;

	/** TOASTのキャンセル用ID */
	private final String mToastId = "FreeReadBookHistoryFragment";

	public FreeReadBookHistoryFragment(int frameId, BSFragmentActivity activity) {
		super(frameId, activity);

		// The shelf ID is fixed here to the free-reading shelf, and getMyShelfID returns it.
		mShelfInfo = ShelfInfo.getInstance();
		mCurrentShelfId = mShelfInfo.getFreeReadingShelfId();
	}

	@Override
	public void createContentsView(boolean blDisp, BSFragmentActivity.STATUS aViewMode,
			ArrayList<BookTitleModelSmall> aDownloadedContentList) {
		// Passes SHELF_VIEW_MODE_LIST whatever aViewMode is, so this shelf is only built as a
		// list.
		super.createContentsView(blDisp,
				BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST,
				aDownloadedContentList);

		disablePullto();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// タッチした位置の種別を設定
		setListSelected(position);

		// The position just stored is read back and used as the index into mShelfBooks for both
		// the cached full model and the small model.
		int itemID = getListSelected();

		BookTitleModel book = mShelfBooksCache.getBookTitleModel(
				mShelfBooks.get(itemID), mShelfInfo.getFreeReadingShelfId());
		BookTitleModelSmall bookSmall = mShelfBooks.get(itemID);
		BookLicenseChecker checker = new BookLicenseChecker(
				bookSmall.getTitleID(), bookSmall.getVolNo());

		// The expired branch only shows a Yes/No confirmation and does not open the viewer. Yes
		// deletes the title through PositiveTimeLimitClickListener, and No does nothing.
		if (checker.isExpired()) {
			Logger2.trace();

			String message = mActivity
					.getString(R.string.message_timelimitings_618);
			Context dialogContext = mActivity;
			OnClickListener btnPositiveListener = new PositiveTimeLimitClickListener(
					mShelfBooks.get(itemID).getContentsID());
			OnClickListener btnNegativeListener = new NegativeTimeLimitClickListener();
			Logger2.trace();
			AlertDialog.Builder builder = AlertDialogFactory.createBuilder(dialogContext
					);
			builder.setTitle(R.string.title_confirm_117);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_Yes_126,
					btnPositiveListener);
			builder.setNegativeButton(R.string.button_No_127,
					btnNegativeListener);
			builder.setOnKeyListener(new SearchKeyListener(5));
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			mActivity.setDownlodingModel(book);

			// A DatabaseException from the reading-date update is swallowed, so the viewer below
			// is still opened.
			try {
				mShelfInstance.updateReadingDate(book.getTitleID(),
						book.getVolNo(), false);
				// Only a completed download schedules postUpdateDisplay, 500 ms later, on a
				// Handler bound to the calling thread's looper.
				if (book.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							postUpdateDisplay();
						}
					}, WAIT_START_TO_VIEWER);
				}
			} catch (DatabaseException dbException) {
			}

			// タッチした位置のタイトルのビューワを起動する
			openViewer(view, itemID);
		}
	}

	/**
	 * Captures the contents ID when the dialog is built, so the tapped title is the one deleted.
	 * The deletion steps run in order; any DatabaseException or ServerException stops the
	 * remaining steps and is only logged.
	 */
	public class PositiveTimeLimitClickListener implements
			DialogInterface.OnClickListener {
		String mContentsId = null;

		public PositiveTimeLimitClickListener(String contentsId) {
			super();
			mContentsId = contentsId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// The record is loaded before anything is deleted because its title ID and volume
				// number are needed for deleteFreeReading.
				BookTitleModel book = BookDatabase.getInstance().getBookTitle(
						mContentsId);
				AppPaths.deleteBookFiles(book, mActivity);
				mShelfInstance.updateShelfData(mContentsId);
				mShelfInstance.deleteFreeReading(book.getTitleID(),
						book.getVolNo());

				removeTimeLimitContents(mContentsId);
				Bundle paramBun = new Bundle();
				paramBun.putString("select", "expiration");
				AnalyticsTracker.getInstance().logEvent(
						"remove_content", paramBun);
				AnalyticsTracker.getInstance().logEvent(
						"remove_content_limited");
				// Flags the stacked fragment so its shelf is rebuilt without the deleted title.
				mActivity.setNeedRefreshShelfForStackFragment(true);
			} catch (DatabaseException dbException) {
				Logger2.logException(dbException);
			} catch (ServerException sqlException) {
				Logger2.logException(sqlException);
			}
		}
	}

	public class NegativeTimeLimitClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 閲覧権限期限切れダウンロードファイル削除の確認ダイアログのNegatveボタンが押下された場合。
			// 何も行わない
		}
	}

	/**
	 * 指定したビューのタップした位置に応じたタイトルのBookShelfを起動する
	 * 
	 * @param view
	 *            対象のビュー
	 * @param position
	 *            位置
	 */
	private void openViewer(View view, int position) {
		// Delegates to onTouchListView with the list position, which is also the index used into
		// mShelfBooks.
		onTouchListView(view, position);
	}

	/**
	 * In edit mode, the scroll position is saved, edit mode is left and true is returned to
	 * consume the back press. Otherwise the history update is posted, the adapter is detached, and
	 * false lets the back press continue.
	 */
	@Override
	public boolean onBackPressed() {
		// 編集モードの場合は、編集モード終了
		if (isEdit()) {
			saveListViewScrollY();
			// false skips the reload through displayContentsFromDB inside finishEditShelf.
			finishEditShelf(false);
			showContentEdit();
		} else {
			mActivity.postUpdateHistoryFreeReadOnly();
			clearAdapter();
			return false;
		}
		return true;
	}

	@Override
	public void onEndSynchronization(int message) {
		// 同期後は、PULLTOREFRESHの設定を無効にする
		disablePullto();

	}

	@Override
	public boolean isPager() {
		return false;
	}

	/**
	 * ShelfListViewAdapterを取得する
	 * 
	 * @return myListAdapter_ ShelfListViewAdapter
	 */
	@Override
	public ShelfListViewAdapter getShelfListViewAdapter(Context context,
			int resource, ArrayList<BookTitleModelSmall> objects,
			AbstractBSBaseFragment fragment) {
		// The resource argument is ignored in favour of shelf_row_book_list. The adapter is kept
		// so that getAdapter returns this same instance.
		myListAdapter = new FreeReadBookHistoryAdapter(context, R.layout.shelf_row_book_list,
				objects, fragment);
		return myListAdapter;
	}

	@Override
	public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(
			Context context, int resource,
			ArrayList<BookTitleModelSmall> objects,
			AbstractBSBaseFragment fragment) {

		return null;
	}

	@Override
	public String getShelfName() {
		return null;
	}

	@Override
	public int getMyShelfID() {
		return mCurrentShelfId;
	}

	@Override
	public void onRemoveFragment() {

		// In edit mode, only edit mode is left and the method returns without calling super, so
		// the fragment stays. A later call, outside edit mode, removes it.
		if (isEdit()) {
			changeEditMode(false);
			showContentEdit();
			return;
		}

		// 親クラス
		super.onRemoveFragment();
	}

	@Override
	public void onActive(int state) {
		super.onActive(state);

		// コンテキストメニュー解除
		mActivity.closeOptionsMenu();

		// PULLTOREFRESHの設定を無効にする
		disablePullto();

	}

	private void setListSelected(int aListSelected) {
		m_listSelected = aListSelected;
	}

	@Override
	public int getListSelected() {
		return m_listSelected;
	}

	@Override
	public ShelfViewAdapterBase getAdapter() {
		return myListAdapter;
	}

	@Override
	public void onPause() {
		Logger2.trace();
		super.onPause();
	}

	@Override
	public void createContentsListView(
			ArrayList<BookTitleModelSmall> aDownloadedContentList) {
		super.createContentsListView(aDownloadedContentList);
		// Hides the sort bar after the superclass has built the list.
		getSortBar().setBarVisible(false);
	}

	//
	// private class
	//

	public class DeleteToFreeBookListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses any lock dialog still showing, then shows a new one before the thread
			// starts. The screen stays locked until removeSelectedItemsHandler dismisses it.
			if (mScreenLockDialog != null) {
				mScreenLockDialog.dismiss();
				mScreenLockDialog = null;
			}
			// 選択取り消し処理の実行は、スレッドにて実施
			mRemoveSelectedItems = new Thread(removeSelectedItemsRunnable);
			if (mScreenLockDialog == null) {
				mScreenLockDialog = new LockScreenDialog(mActivity);
				mScreenLockDialog.show();
			}

			mRemoveSelectedItems.start();

			Bundle paramBun = new Bundle();
			paramBun.putString("select", "free_history");
			AnalyticsTracker.getInstance().logEvent(
					"remove_content", paramBun);
			AnalyticsTracker.getInstance().logEvent(
					"remove_free_read_history");
		}
	}

	/**
	 * 選択された無料閲覧履歴を削除する
	 */
	private Runnable removeSelectedItemsRunnable = new Runnable() {
		@Override
		public void run() {
			removeSelectedItems();
		}
	};

	/**
	 * Runs on the worker thread. For each selected contents ID it deletes the first matching entry
	 * in mShelfBooks and its stored data, then reports the result with a toast.
	 */
	private void removeSelectedItems() {
		String id = null;
		boolean isError = false;
		// A failure on one ID only sets isError, and the loop goes on with the remaining IDs.
		for (int ii = 0; ii < mSelectedContentsId.size(); ii++) {
			id = mSelectedContentsId.get(ii);
			try {
				Logger2.trace();
				ToastManager.getInstance().show(
						mActivity.getString(R.string.message_deletehistoryitems_657),
						mToastId, mActivity.getShelfToastView());
				for (int jj = 0; jj < mShelfBooks.size(); jj++) {
					String targetID = mShelfBooks.get(jj).getContentsID();
					BookDatabase dao = BookDatabase.getInstance();
					BookTitleModel dbBook = dao.getBookTitle(id);
					// The break is needed because remove shifts later entries down. For example,
					// removing index 2 moves index 3 to 2, and continuing with jj=3 would skip it.
					if (targetID.equals(id)) {
						mShelfInstance.deleteFreeReading(dbBook.getTitleID(),
								dbBook.getVolNo());
						// A title with no purchase date loses its downloading info, files and
						// shelf data. A purchased title keeps its files and only has its reading
						// date updated, plus downloading info cleared and the title map reloaded
						// when keep_flg is 1.
						if (dbBook.getPurchaseDate() == null) {
							deleteDownloadingContentsInfo(id);
							AppPaths.deleteBookFiles(dbBook, mActivity);
							mShelfInstance.updateShelfData(id);
						} else {
							BookDatabase.getInstance().updateReadingDate(dbBook.getTitleID(),
									dbBook.getVolNo(), true);
							if (dbBook.getKeep_flg() == 1) {
								// ダウンロードを保持する書籍なら、ダウンロード中も削除
								deleteDownloadingContentsInfo(id);
								mShelfInstance.loadTitleMap(id);
							}
						}
						// 配列から削除
						mShelfBooks.remove(jj);
						break;
					}
				}
			} catch (DatabaseException dbException) {
				Logger2.logException(dbException);
				isError = true;
			} catch (ServerException sqlException) {
				Logger2.logException(sqlException);
				isError = true;
			}
		}
		// Replaces the progress toast with a 2000 ms toast, using the error text if any ID failed.
		ToastManager.getInstance().hide(mToastId);
		String msg = "";
		if (isError) {
			msg = mActivity.getString(R.string.history_freebookdelete_msg_2763);
		} else {
			msg = mActivity.getString(R.string.history_freebookdelete_msg_2678);
		}
		ToastManager.getInstance().showDuration(msg, false,
				2000);

		// The selection is cleared on the worker thread, then the empty message hands the UI
		// cleanup to removeSelectedItemsHandler on its looper thread.
		mSelectedContentsId.clear();
		removeSelectedItemsHandler.sendEmptyMessage(0);
	}

	/**
	 * The field is copied into a local first because the Handler can set it to null between the
	 * null check and isAlive.
	 */
	public boolean isRemoveSelectedItemsAlive() {
		Thread removeThread = mRemoveSelectedItems;
		return removeThread != null && removeThread.isAlive();
	}

	// 選択取り消し処理の終了
	private Handler removeSelectedItemsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the reference makes isRemoveSelectedItemsAlive report false from now on.
			mRemoveSelectedItems = null;
			if (mScreenLockDialog != null) {
				mScreenLockDialog.dismiss();
			}
			mScreenLockDialog = null;
			clearSelectedListView();
			showContentEdit();
			if (mIsEditRow) {
				posMoveContents();
			}
			mActivity.postRefreshShelf();
		}
	};

	/**
	 * 選択されている場合は、選択をすべて解除する <br>
	 * 編集モードを終了する
	 */
	private void finishEditShelf(boolean isDeleteBook) {
		// Leaves edit mode and clears the selection. The list's choices are cleared, and the DB
		// reload is done, only when the list exists.
		changeEditMode(false);

		clearSelectedListView();

		PullToRefreshListView list = getList();
		if (list != null) {
			list.clearChoices();
			if (isDeleteBook) {
				displayContentsFromDB();
			}
		}
	}

	private void clearAdapter() {
		PullToRefreshListView list = getList();
		if (list != null) {
			// Setting a null adapter detaches all rows from the list.
			list.setAdapter(null);
		}
	}

	/**
	 * getList can return null before the list view is built, hence the check.
	 */
	private void disablePullto() {
		if (getList() != null) {
			getList().setPullToRefreshEnabled(false);
		}
	}

	/**
	 * Yes starts the bulk deletion through DeleteToFreeBookListener. The null Cancel listener just
	 * dismisses the dialog.
	 */
	public void showConfirmDeleteDialog() {
		String message = mActivity
				.getString(R.string.history_freebookdelete_msg_3146);

		OnClickListener btnPositiveListener = new DeleteToFreeBookListener();
		Context parent = mActivity;
		Logger2.trace();
		AlertDialog.Builder builder = AlertDialogFactory.createBuilder(parent
				);
		builder.setTitle(R.string.roll_history_freedelete_alert_3148);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.allDelete_3147,
				btnPositiveListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();

	}

}
