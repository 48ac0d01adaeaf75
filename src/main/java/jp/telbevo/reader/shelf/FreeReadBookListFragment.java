/*
 * Shows the volumes of one title that can be read for free, and lets the user open one. The
 * constructor and each onActive start a DisplayContentsThread. That thread fetches the volumes
 * through BookApi, keeps only those with promo flag 1, resolves each one's download status from
 * the local shelf and appends a "lead" summary row. It then hands the list to the main looper, and
 * DisplayContentsHandler rebuilds the adapter from it. Tapping a volume registers it and opens it
 * in the viewer. If its license has expired, a dialog is shown instead, and confirming it deletes
 * the volume's files and records on mRemoveThread behind a lock screen. A fling that starts on the
 * title bar goes back.
 */
package jp.telbevo.reader.shelf;

import app.storage.ReaderModel;
import app.storage.BookApi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.error.ApiException;
import app.error.DatabaseException;
import app.error.ServerException;

import app.dialog.ContentsMenuDialog;
import app.dialog.ContentsMenuItem;
import app.dialog.LockScreenDialog;
import app.dialog.SearchKeyListener;
import app.dialog.TitleMode;
import app.alert.AlertDialogFactory;
import app.display.AppPaths;
import app.display.Logger2;
import app.license.BookLicenseChecker;

import java.io.IOException;
import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.BookTitleListModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.ProductDetailModel;
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView;

/**
 * 書店 > 無料立ち読み > 一覧
 */
public class FreeReadBookListFragment extends AbstractBSMainFragment implements View.OnClickListener, View.OnTouchListener {
	private static final String LOG_TAG = FreeReadBookListFragment.class.getSimpleName();

	/** 正常終了 */
	private static final int SUCCESS = 0;
	/** オフライン */
	private static final int OFFLINE = 1;
	/**要求シリーズ番号  */
	private static final String SERIES_ALL = "1";
	/**要求巻番号(開始)  */
	private static final String VOL_NUM_FROM = "0";
	/** オフラインコンテンツID  */
	public static final String OFFLINE_CONTENTS_ID = "offline";
	/** ビューワー起動待ち時間(ms) */
	private static final int WAIT_START_TO_VIEWER = 500;

	/**
	 * Replaced with a new instance on every createContentsView call and null until the first one,
	 * so onActive checks it before notifying.
	 */
	private FreeReadBookListAdapter myListAdapter = null;

	/** プログレスバー */
	private LinearLayout mProgress;

	/** スレッド */
	private Thread mRemoveThread = null;

	/** タイトルバータッチ判定 */
	private boolean mIsTouchTitleBar = false;

	/** 画面ロックダイアログ */
	private LockScreenDialog mScreenLockDialog = null;

	/** フリックイベント制御 */
	private GestureDetector mGestureDetector = null;

	/** タイトル情報.タイトルID */
	private String mTitleId = "";

	/** タイトル情報.タイトル */
	private String mTitle = "";

	/** タイトル一覧 */
	private ArrayList<BookTitleModelSmall> mBookTitleModelSmallList = new ArrayList<BookTitleModelSmall>();

	/** コンテンツ取得スレッド */
	private DisplayContentsThread mDisplayContentsThread = null;

	/** コンテンツ取得ハンドラ */
	private DisplayContentsHandler mDisplayContentsHandler = null;

	/** リスト選択：コンテンツ */
	private String mSelectContentsId = "";

	/**
	 * コンストラクタ
	 * @param position_num
	 * @param activity BSFragmentActivityクラス
	 */
	public FreeReadBookListFragment(int position_num, BSFragmentActivity activity, String titleId, String title) {
		super(position_num, activity);

		// This free-reading shelf ID is what getMyShelfID returns, and status lookups and the
		// tapped model's shelf ID use it.
		mShelfInfo = ShelfInfo.getInstance();
		mCurrentShelfId = mShelfInfo.getFreeReadingShelfId();


		mTitleId = titleId;
		mTitle = title;

		// Field initializers run before the constructor body, so mSimpleOnGestureListener is
		// already set when passed here.
		mGestureDetector = new GestureDetector(activity.getApplicationContext(), mSimpleOnGestureListener);

		// Must stay after mTitleId and mTitle are assigned, because the fetch thread reads both
		// fields as soon as it starts.
		startDisplayContentsThread();
	}

	/**
	 * シリーズ一覧画面で選択されたリスト項目
	 * @param m_listSelected
	 */
	private void setListSelected(int m_listSelected) {
		// m_listSelected is inherited; getListSelected returns it, so onItemClick reads back the
		// position it just stored.
		this.m_listSelected = m_listSelected;
	}

	/**
	 * コンテンツ取得
	 */
	private void startDisplayContentsThread() {

		// A previous thread is only dereferenced, not interrupted; it still finishes and sends its
		// message to the handler it was built with.
		if (mDisplayContentsThread != null
			|| mDisplayContentsHandler != null) {
			mDisplayContentsThread = null;
			mDisplayContentsHandler = null;
		}

		// コンテンツ取得
		mDisplayContentsHandler = new DisplayContentsHandler();
		// The handler binds to the looper of the calling thread, so handleMessage, and with it the
		// adapter rebuild, runs there.
		mDisplayContentsThread = new DisplayContentsThread(mDisplayContentsHandler);
		mDisplayContentsThread.start();
	}

	/**
	 * コンテンツ取得(Handler)
	 */
	@SuppressLint("HandlerLeak")
	public class DisplayContentsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Clearing the reference marks the fetch as finished for this fragment.
			if (mDisplayContentsThread != null) {
				mDisplayContentsThread = null;
			}

			// オフライン時の処理
			if (msg != null
				&& msg.what == OFFLINE) {
				// An IOException in the fetch replaces the whole list with one placeholder whose
				// contents ID is OFFLINE_CONTENTS_ID, so the rebuilt list shows that single row.
				mBookTitleModelSmallList = new ArrayList<BookTitleModelSmall>();

				BookTitleModelSmall contents = new BookTitleModel();
				contents.setContentsID(OFFLINE_CONTENTS_ID);
				mBookTitleModelSmallList.add(contents);
			}

			// Builds a fresh adapter over whatever mBookTitleModelSmallList holds now, which is
			// the new list, the offline placeholder or the previous list.
			createContentsView();

			// Hides the indicator that getFragmentView made visible when the layout was inflated.
			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * コンテンツ取得(Thread)
	 */
	public class DisplayContentsThread extends Thread {

		/** コンテンツ取得ハンドラ */
		private Handler mHandler;

		/**
		 * コンストラクタ
		 * @param handler
		 */
		public DisplayContentsThread(Handler handler) {
			mHandler = handler;
		}

		@Override
		public void run() {
			// Message.obtain() returns what = 0, which equals SUCCESS. On ApiException or
			// DatabaseException, what stays 0 and the handler redraws the list from the last
			// completed load.
			Message msg = Message.obtain();

			try {

				// 無料立ち読み本棚一覧を取得する
				getFreeReadBookList();

				msg.what = SUCCESS;

			} catch (IOException e) {
				// Only an IOException switches the screen to the offline placeholder.
				msg.what = OFFLINE;
			} catch (ApiException e) {
				Logger2.logException(e);
			} catch (DatabaseException e) {
				Logger2.logException(e);
			}

			// メッセージ送信
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * タブアクティブ化(caller:pager)
	 * @param mPosition_num int
	 */
	@Override
	public void onActive(int mPosition_num) {
		// Every activation fetches again; meanwhile notifyDataSetChanged redraws the current
		// adapter with the list it already has.
		super.onActive(mPosition_num);

		// オプションメニューを消す
		mActivity.closeOptionsMenu();

		// コンテンツ取得
		startDisplayContentsThread();

		// 表示更新
		if (myListAdapter != null) {
			myListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

		// Only the back button in the title bar is handled; other view IDs fall through.
		switch (v.getId()) {

		case R.id.bookshelf_display_back_button:

			// 前の画面へ戻る
			mActivity.onBackKeyPressed();

			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Detaching the adapter before leaving keeps later data changes from redrawing a list that
		// is going away.
		clearAdapter();

		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dropping both references stops this fragment from holding them; a thread still running
		// keeps its own handler reference.
		mDisplayContentsThread = null;
		mDisplayContentsHandler = null;
	}

	/**
	 * (リスト再描画時に)アダプターをNULLにすることでnotifyDateSetChanged()を発生しない
	 */
	private void clearAdapter() {

        PullToRefreshListView refreshListView = getList();

        if (refreshListView != null) {
        	refreshListView.setAdapter(null);
        }
	}

	/**
	 * リスト(クリック)
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// 押下されたリスト項目を退避する
		setListSelected(arg2);
		// The position indexes straight into mBookTitleModelSmallList, so the adapter must show
		// that list in the same order. The cast holds because every entry built here is a
		// BookTitleModel.
		int listSelected = getListSelected();

		BookTitleModel bookModel = (BookTitleModel) mBookTitleModelSmallList.get(listSelected);

		// スタンダードタイトル
		if ("lead".equals(bookModel.getContentsID())) {
			try {
				ContentsMenuDialog.getInstance().show(mActivity,
												bookModel,
												new ContentsMenuItem[] {
													ContentsMenuItem.CONTENTS_NAME_COPY,
													ContentsMenuItem.CONTENTS_FOLLOW },
													TitleMode.TITLE_NAME);

			}catch(Exception e){
        		Logger2.logException(e);
			}

		} else {

			try {
				// Any removal running for this contents ID is stopped before its records are read
				// and rewritten.
				mActivity.stopRemoveFreeReadingThread(bookModel.getContentsID());

			    // A status of -1 (not registered) or NORMAL means no local product detail is
			    // relied on, so the detail is fetched and saved before the free-reading entry is
			    // inserted.
			    int downloadStatus = mShelfInstance.getDownloadStatusOrdinal(
	    				bookModel.getTitleID(),
	    				bookModel.getVolNo(),
	    				Integer.toString(getMyShelfID()));

			    // 未登録または通常状態の場合は、作品詳細を取得する。
			    if (-1 == downloadStatus || BookTitleModel.STATUS.STATUS_NORMAL.ordinal() == downloadStatus) {
		    		BookApi bookApi = BookApi.getInstance();
		    		ReaderModel request = new ReaderModel();
		    		request.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;

					ProductDetailModel prod = bookApi.fetchProductDetail(request, bookModel.getTitleID(), bookModel.getVolNo(), false);
					// api 通信エラーチェック
					BookApi.checkConnectionError(request);

					mShelfInstance.saveProductDetail(prod, false);
			    }

			    // Registers the volume as free reading and asks the stacked shelf screen to
			    // refresh, so it appears there on return.
			    mShelfInstance.insertFreeReadingIfAbsent(bookModel.getTitleID(), bookModel.getVolNo());

			    mActivity.setNeedRefreshShelfForStackFragment(true);

				// ビューワー起動
				BookLicenseChecker license = new BookLicenseChecker(bookModel.getTitleID(), bookModel.getVolNo());
				// An expired license replaces opening the viewer with a confirm dialog; OK starts
				// removeItems for this contents ID, and Cancel does nothing.
				if (license.isExpired()) {
					Logger2.logInfo();

					String message = mActivity.getString(R.string.startSync_msg);
					PositiveTimeLimitClickListener onClick = new PositiveTimeLimitClickListener(bookModel.getContentsID());
					NegativeTimeLimitClickListener onClick2 = new NegativeTimeLimitClickListener();

					Logger2.logInfo();
					AlertDialog.Builder builder = AlertDialogFactory.createBuilder(mActivity);
					builder.setTitle(R.string.notice_title).setMessage(message);
					builder.setPositiveButton(R.string.dialog_ok, onClick);
					builder.setNegativeButton(R.string.dialog_cancel, onClick2);


					// ダイアログのキーイベントを制御する
					builder.setOnKeyListener(new SearchKeyListener(5));

					// Back or an outside tap cancels the dialog, which triggers neither listener.
					builder.setCancelable(true);

					AlertDialog alert = builder.create();
					alert.show();

				} else {
					// 最終閲覧日を更新
					mShelfInstance.updateReadingDate(bookModel.getTitleID(),
							bookModel.getVolNo(), false);

					// コンテンツメニューのmShelfID設定
					// 本棚の情報を設定する
					bookModel.setShelfID(getMyShelfID());

					mActivity.setDownlodingModel(bookModel);

					// ダウンロード済みの場合
					if (bookModel.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {

						// The Handler is created on the UI thread, so postUpdateDisplay runs there
						// WAIT_START_TO_VIEWER (500 ms) after the viewer is started below.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
		                    public void run() {
		                    	postUpdateDisplay();
		                    }
		                } , WAIT_START_TO_VIEWER);

						// isFreeShelf is true only when the shelf ID set above equals 6;
						// queryTitle receives it as its last argument.
						boolean isFreeShelf = bookModel.getShelfID() == 6;
						BookTitleModelSmall rBookData = mShelfInstance.queryTitle(
			 					bookModel.getTitleID(),
			 					bookModel.getVolNo(),
								false,
								isFreeShelf);

						// Copies the stored file format, modification time and redownload-alert
						// state onto the tapped model before touchContents receives it.
						bookModel.setDownloadFileFormatType(rBookData.getDownloadFileFormatType());
						bookModel.setDownloadFileLastModified(rBookData.getDownloadFileLastModified());
						bookModel.setFileRedownloadAlertStatus(rBookData.getFileRedownloadAlertStatus());
					}

					// 押下された箇所を判定
					View selectedView = arg1.findViewById(R.id.contents_item_image);
					// The item's image view is passed along with the model, together with true.
					mActivity.touchContents(bookModel, selectedView, true);
				}
			} catch (DatabaseException e) {
	    		Logger2.logException(e);
			}
		}
	}

	/**
	 * コンテンツ一覧取得
	 */
	private void getFreeReadBookList() throws IOException, ApiException, DatabaseException {
		// Runs on DisplayContentsThread; any API, database or I/O failure propagates to run(),
		// which picks the message code.
		BookApi bookApi = BookApi.getInstance();
		// The list is built locally and handed to the UI thread when complete, so the adapter
		// keeps the old list until createContentsView builds a new adapter.
		final ArrayList<BookTitleModelSmall> bookList = new ArrayList<BookTitleModelSmall>();

		ReaderModel request = new ReaderModel();
		request.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;

		// Requests all volumes of mTitleId using the fixed series and start-volume codes
		// SERIES_ALL "1" and VOL_NUM_FROM "0", with 0 as the third argument.
		BookTitleListModel res = bookApi.fetchTitleVolumes(request,
				 mTitleId,
				 0,
				 SERIES_ALL,
				 VOL_NUM_FROM);

		if (res.getBookTitles() != null) {

			for (BookTitleModel noList: res.getBookTitles()) {

				// Volumes whose promo flag is anything but 1 are left out of the list entirely.
				if (noList.getPromoFlg() != 1) {
					continue;
				}

				// タイトルのステータスを設定
				int status = mShelfInstance.getDownloadStatusOrdinal(
	    				noList.getTitleID(),
	    				noList.getVolNo(),
	    				Integer.toString(getMyShelfID()));

				// 有効なステータスに変更する
				if (mShelfInstance.statusFromOrdinal(status) == BookTitleModel.STATUS.STATUS_NORMAL) {

					// タイトルデータをID指定で取得
					int bookshelf_ID = mShelfInstance.findNormalShelfId(noList.getContentsID());

					// コンテンツの状態を取得
					if (bookshelf_ID >= 0) {
						status = mShelfInstance.getDownloadStatusOrdinal(
			    				noList.getTitleID(),
			    				noList.getVolNo(),
			    				Integer.toString(bookshelf_ID));
					}
				}

	    		// Every kept volume gets the title passed into the constructor, whatever title the
	    		// API returned.
	    		noList.setStatus(mShelfInstance.statusFromOrdinal(status));
	    		noList.setTitle(mTitle);

				bookList.add(noList);
			}
		}

		// 巻がある場合のみ値を設定
		if (!bookList.isEmpty()) {

			// スタンダードタイトル
			BookTitleModelSmall standardTitle = new BookTitleModel();
			standardTitle.setTitleID(mTitleId);
			standardTitle.setTitle(mTitle);
			// The summary row borrows the author from the first kept volume. Its publisher comes
			// from that volume's product detail, which is checked for a connection error before
			// use.
			standardTitle.setAuthorName(bookList.get(0).getAuthorName());

			ProductDetailModel prod = bookApi.fetchProductDetail(request,
					mTitleId, bookList.get(0).getVolNo() , false);
			// api 通信エラーチェック
			BookApi.checkConnectionError(request);
			standardTitle.setPublisherName(prod.getPublisher_name());
			standardTitle.setContentsID("lead");
			bookList.add(standardTitle);
		}

		// The list is posted to the main looper before run() sends its message, so a handler on
		// that looper sees the new list when it redraws.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mBookTitleModelSmallList = bookList;
			}
		});
	}




	/**
	 * 画面描画
	 */
	private void createContentsView() {

		// The view may not exist yet when the first fetch finishes, and the list is then not
		// drawn.
		if (getView() == null) {
			return;
		}

		myListAdapter = new FreeReadBookListAdapter(mActivity, R.layout.list_item, mBookTitleModelSmallList, this);

		ListView roadList =(ListView) getView().findViewById(R.id.common_list);
		roadList.setAdapter(myListAdapter);
		// Item clicks are routed from the adapter to onItemClick.
		myListAdapter.setOnItemClickListener(this);
	}

	@Override
	public String getShelfName() {

		// No shelf name is given for this screen.
		return null;
	}

	@Override
	public boolean isPager() {
		return false;
	}

	@Override
	public View getFragmentView() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflated without a parent; the progress indicator stays visible until
		// DisplayContentsHandler hides it.
		View view = inflater.inflate(R.layout.series_list, null);
		mProgress = (LinearLayout) view.findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);

		TextView titleTextView = (TextView) view.findViewById(R.id.bookshelf_display_title_textview);
		titleTextView.setText(mTitle);
		titleTextView.setSelected(true);

		View buttonTitle = view.findViewById(R.id.bookshelf_display_back_button);
		buttonTitle.setOnClickListener(this);

		// タイトルバー：タッチリスナー設定
		View title_bar = view.findViewById(R.id.top_title_bar);
		// The title bar and the root both report to onTouch, which marks title-bar presses and
		// feeds the gesture detector.
		title_bar.setOnTouchListener(this);

		view.setOnTouchListener(this);
		return view;
	}


	/**
	 * This variant of the redraw does nothing here; only the private no-argument version builds
	 * the list.
	 */
	@Override
	public void createContentsView(boolean isNetwork, BSFragmentActivity.STATUS status, ArrayList<BookTitleModelSmall> downloadingList) {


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
	public int getMyShelfID() {
		return mCurrentShelfId;
	}

	@Override
	public ShelfListViewAdapter getShelfListViewAdapter(Context con, int mShelfType, ArrayList<BookTitleModelSmall> currentTitleList, AbstractBSBaseFragment parent) {

		return null;
	}

	@Override
	public void onRemoveFragment() {
		super.onRemoveFragment();
	}


	/**
	 * Cancel needs no action; the dialog just closes.
	 */
	public class NegativeTimeLimitClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {

		}
	}

	/**
	 * ダイアログのボタンイベントクラスク
	 */
	public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {

		/**
		 * コンストラクタ
		 * @param contentsId コンテンツID
		 */
		public PositiveTimeLimitClickListener(String contentsId) {
			// Stores the ID in the fragment field that removeItems reads, so the most recently
			// built listener decides which item is removed.
			mSelectContentsId = contentsId;
		}

	    public void onClick(DialogInterface dialog, int which) {

	    	// Any lock dialog left from an earlier confirm is dismissed before a new one is shown.
	    	if (mScreenLockDialog != null) {
	    		mScreenLockDialog.dismiss();
	    		mScreenLockDialog = null;
	    	}

	    	// 削除処理
	    	mRemoveThread = new Thread(removeRunnable);
	    	mScreenLockDialog = new LockScreenDialog(mActivity);
	    	mScreenLockDialog.show();

	    	mRemoveThread.start();
	    }
	}

	/**
	 * Runs removeItems on mRemoveThread, off the UI thread.
	 */
	private Runnable removeRunnable = new Runnable() {

		public void run() {

			removeItems();
		}
	};

	/**
	 * Created with no looper argument, so it handles messages on the thread that constructed this
	 * fragment.
	 */
	private final Handler removeItemsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// スレッドNullクリア
			mRemoveThread = null;

    		// Dismisses the lock screen, requests a sync, then leaves this screen.
    		if (mScreenLockDialog != null) {
    			mScreenLockDialog.dismiss();
    		}

    		mActivity.setStartSync(true);
    		mActivity.onBackKeyPressed();
		}
	};

	/**
	 * 対象書籍封筒に含まれるコンテンツを削除し、対象書籍封筒も物理削除する
	 */
	private void removeItems() {

		// Finds the list entry for mSelectContentsId. If none matches, nothing is deleted, but the
		// finish message is still sent.
		BookTitleModelSmall selectedModel = null;
		// 選択されたアイテムがどれかを決める
		for (BookTitleModelSmall model : mBookTitleModelSmallList) {

			if (model != null && model.getContentsID().equals(mSelectContentsId)) {
				selectedModel = model;
				break;
			}
		}

		if (selectedModel != null) {
			// ダウンロードフラグ削除
			deleteDownloadingContentsInfo(mSelectContentsId);
			try {
				// 選択されたアイテムの情報を取得
				BookTitleModel selectedBook = mShelfInstance.getBookTitle(mSelectContentsId);

				// 選択されたアイテムを物理削除
				// ファイル削除
				AppPaths.deleteBookFiles(selectedBook, mActivity);
				// DB削除
				mShelfInstance.updateShelfData(mSelectContentsId);
				mShelfInstance.deleteFreeReading(selectedBook.getTitleID(), selectedBook.getVolNo());

			} catch (DatabaseException e) {
				Logger2.logException(e);
			} catch (ServerException e) {
				Logger2.logException(e);
			}
		}

		// Sent on every path, so the lock screen always closes and the screen always goes back.
		removeItemsHandler.sendEmptyMessage(SUCCESS);
	}

	/**
	 * ダウンロード進捗バー表示
	 */
	@Override
	public void showDownloadProgress(String contentsId) {

		// The entry is added to mShelfBooks only for the base-class call, so the base class can
		// find it, and is removed again right after.
		addShelfBooks(contentsId);

		super.showDownloadProgress(contentsId);

		removeShelfBooks(contentsId);
	}

	/**
	 * ダウンロード進捗バー非表示
	 */
	@Override
	public void clearDownloadProgress(String contentsId) {

		addShelfBooks(contentsId);

		super.clearDownloadProgress(contentsId);

		removeShelfBooks(contentsId);
	}

	/**
	 * Adds the list entry for contentsId to mShelfBooks only if it is in this screen's list and
	 * not already in mShelfBooks, so repeated calls add no duplicates.
	 */
	synchronized private void addShelfBooks(String contentsId) {

		// ダウンロード中のアイテムをサーチ
		BookTitleModelSmall addModel = null;
		for (BookTitleModelSmall model : mBookTitleModelSmallList) {
			if (model.getContentsID().equals(contentsId)) {
				addModel = model;
				break;
			}
		}

		if (addModel == null) {
			return;
		}

		// ダウンロード中の場合、一時的に無料本の巻として紐づける
		boolean isNoRegistParent = true;
		for (BookTitleModelSmall parentModel : mShelfBooks) {
			if (parentModel.getContentsID().equals(contentsId)) {
				isNoRegistParent = false;
				break;
			}
		}

		if (isNoRegistParent) {
			mShelfBooks.add(addModel);
		}
	}

	synchronized public void removeShelfBooks(String contentsId) {

		// ダウンロード中のアイテムをサーチ
		int removeId = -1;
		for (int i = 0; i < mShelfBooks.size(); i++) {
			// While isEdit() is true, no match is recorded, so the entry stays in mShelfBooks.
			if (mShelfBooks.get(i).getContentsID().equals(contentsId) && !isEdit()) {
				removeId = i;
				break;
			}
		}

		if (removeId >= 0) {
			mShelfBooks.remove(removeId);
		}
	}

	@Override
	public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context con, int mShelfType, ArrayList<BookTitleModelSmall> currentTitleList, AbstractBSBaseFragment parent) {

		return null;
	}

	/**
	 * タッチイベント(タイトルバー判定とフリック制御)
	 */
    public boolean onTouch(View v, MotionEvent event) {

        // リソースID
        int viewId = v.getId();
        // イベント
        int actionId = event.getAction();

        // タイトルバータッチイベントを検知
        if (viewId == R.id.top_title_bar
        	&& actionId == MotionEvent.ACTION_DOWN) {

        	// Marks that the gesture started on the title bar; a tap, a long press or a handled
        	// fling clears the mark.
        	mIsTouchTitleBar = true;
        }

        // フリックイベント制御
        mGestureDetector.onTouchEvent(event);
        // Returning false leaves the event to other listeners.
        return false;
    }

	/**
	 * GestureDetector.SimpleOnGestureListener
	 */
	private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        	// Acts only on gestures that began on the title bar, with positive Y velocity larger
        	// in size than X. For example, velocityY 800 and velocityX -200 go back, while
        	// velocityY 100 and velocityX 400 do not.
        	if (mIsTouchTitleBar) {

        		// タイトルバー上での上方向フリック
        		if (velocityY > 0
    			&& Math.abs(velocityY) > Math.abs(velocityX)) {	// 上方向へのフリック
        			// 前画面へ戻る
        			mActivity.onBackKeyPressed();
                	mIsTouchTitleBar = false;
        		}
        	}

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

        	mIsTouchTitleBar = false;
        	return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        	mIsTouchTitleBar = false;
        }
	};


}
