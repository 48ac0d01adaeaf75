/*
 * Shows the downloaded-books shelf at two levels: the full download list, which SortBarController
 * sorts, and a group level. A tap on a group entry opens the group level, and Back or a downward
 * fling on its title bar closes it. mDownloadedBooksViewMode decides which ListView, loading
 * panel, select bar and scroll slot each method uses. Group contents load on a
 * DisplayContentsThread and come back through DisplayContentsHandler, while sorted lists come back
 * through MainShelfSortButtonListener; both refill mShelfBooks or mGroupShelfBooks and post a
 * rebuild through createContentsView. isGroupAnimation blocks taps, Back and list swaps while a
 * panel slides, and isTimeLimitBookDelete changes how edit mode ends after an expired book is
 * deleted.
 */
package jp.telbevo.reader.shelf;

import app.display.AppPaths;
import app.display.Logger2;
import app.prefs.DownloadSettings;
import app.prefs.SortOrder;
import app.prefs.SortSettings;
import app.alert.AlertDialogFactory;
import app.error.DatabaseException;
import app.error.ServerException;
import app.analytics.AnalyticsTracker;
import app.license.BookLicenseChecker;
import app.storage.BookDatabase;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;
import jp.telbevo.reader.shelf.bar.SelectBarController;
import jp.telbevo.reader.shelf.bar.SelectBarListener;
import jp.telbevo.reader.shelf.bar.SortBarController;
import jp.telbevo.reader.shelf.bar.SortBarListener;

/**
 * Serves as the item-click listener of every adapter it builds. It is also the touch listener of
 * the group title bar and group panel while the group level is open. The static helpers near the
 * end let the anonymous listeners and inner classes reach its private state.
 */
public class DownloadedBooksFragment extends AbstractBSMainFragment implements AdapterView.OnItemClickListener,
		View.OnTouchListener {

	private static final String LOG_TAG = "FenbeVikFragment";

	/**
	 * Chooses the level in use. It is changed by onItemClick, onBackPressed, the group builders,
	 * setViewMode and closeForStoreDownloadedBooks, and most methods branch on it.
	 */
	private DOWNLOADED_BOOKS_VIEW_MODE mDownloadedBooksViewMode;

	/**
	 * Values of Message.what sent from DisplayContentsThread. handleMessage refills the lists only
	 * on SUCCESS; the length checks and the redraw run for either value.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = 1;

	/**
	 * Marks the inflated empty-list view inside downloaded_books_frame, so getDownloadedBooksFrame
	 * can find and remove the old one before it adds another.
	 */
	private static final String EMPTY_VIEW_TAG = "empty_contents";

	/**
	 * Root view built by getFragmentView. setGroupBar and createContentsGroupView look up the
	 * title bar and title text in it.
	 */
	private View mDownloadedBooksView = null;

	/**
	 * Adapter of the list level, replaced on each createContentsListView. The edit and group
	 * builders make their own adapters and do not store them here.
	 */
	private DownloadedBooksListViewAdapter myListAdapter = null;

	/**
	 * 0 or 1, set on every onStart from DownloadSettings and passed as the order argument of the
	 * group query in getGroupData.
	 */
	private int mSeriesOrder = 0;
	/**
	 * Title ID of the group being shown. It is set when a group entry is tapped, read by
	 * displayContentsFromDB to start the group load, and cleared when Back returns to the list
	 * level.
	 */
	private String mGroupTitleID = null;

	/**
	 * Latest group-loading thread and its handler. startDisplayContentsThread replaces both, and
	 * handleMessage clears the thread reference once a result arrives.
	 */
	private DisplayContentsThread mDisplayContentsThread = null;
	private DisplayContentsHandler mDisplayContentsHandler = null;

	/**
	 * Receives the touches that onTouch passes on at the group level; mSimpleOnGestureListener
	 * turns them into the fling-to-close gesture.
	 */
	private GestureDetector mGestureDetector = null;

	/**
	 * Armed by ACTION_DOWN on the group title bar in onTouch, and cleared by a single tap, a long
	 * press or a handled fling. The fling handler acts only while it is true.
	 */
	private boolean mIsTouchTitleBar = false;

	/**
	 * アニメーションフラグ trueの場合、アニメーション中は終了する
	 */
	protected boolean isGroupAnimation = false;

	/**
	 * Contents of the open group. DisplayContentsHandler fills it, and the open animation copies
	 * it into mShelfBooks when it ends. It also serves as the lock for that copy and for the
	 * redraw of the group.
	 */
	protected ArrayList<BookTitleModelSmall> mGroupShelfBooks = new ArrayList<BookTitleModelSmall>();

	/**
	 * True after an expired book was deleted. finishEditShelf then clears this flag instead of
	 * leaving edit mode, and onBackPressed at the list level treats it like edit mode.
	 * handleMessage clears it once a list of two or more books loads.
	 */
	private boolean isTimeLimitBookDelete = false;
	/**
	 * Saved scroll state per view mode, indexed by the enum ordinal. The first array holds the
	 * first visible row and the second holds that row's top offset in pixels.
	 * updateListViewLastScrollY uses each pair once and then resets it.
	 */
	private int[] m_iListTopPosition = { 0, 0, 0 };
	private int[] m_iListTop = { 0, 0, 0 };

	/**
	 * Select bars for the list level and for the group panel. createContentsView shows and fills
	 * only the bar that matches the current mode.
	 */
	protected SelectBarController mSelectBar = null;
	protected SelectBarController mSelectBarGroup = null;

	private Handler mUiHandler = new Handler();

	/**
	 * Handed to the sort bar that getFragmentView builds.
	 */
	private SortBarController.EXT_MODE mSortExtMode;

	/**
	 * コンストラクタ
	 *
	 * @param shelfId
	 *            本棚ID
	 * @param activity
	 */
	public DownloadedBooksFragment(int shelfId, BSFragmentActivity activity, SortBarController.EXT_MODE extMode) {
		super(shelfId, activity);
		// Starts outside edit mode and at the list level.
		changeEditMode(false);

		mDownloadedBooksViewMode = DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS;
		mSortExtMode = extMode;

		// Both modes start at the top of their list.
		initialAllListViewScrollY();

		// The listener field is already set here, because field initializers run before the
		// constructor body.
		mGestureDetector = new GestureDetector(activity.getApplicationContext(), mSimpleOnGestureListener);

	}

	/**
	 * @return ダウンロード済み一覧画面のView
	 */

	@Override
	public View getFragmentView() {

		// Refreshes mCurrentShelfId from getMyShelfID before the views are built.
		mCurrentShelfId = getMyShelfID();

		// Inflated without a parent; the caller places the returned view.
		mDownloadedBooksView = mActivity.getLayoutInflater().inflate(R.layout.fragment_downloaded_books, null);

		// The two select bars get separate listener instances of the same class. Each callback
		// decides how to apply a selection from the view mode, not from which bar sent it.
		mSelectBar = new SelectBarController(mActivity, (ViewGroup)mDownloadedBooksView.findViewById(R.id.list_root));
		SearchSelectButtonListener listener = new SearchSelectButtonListener();
		mSelectBar.setEventListener(listener);

		mSelectBarGroup = new SelectBarController(mActivity,
				(ViewGroup)mDownloadedBooksView.findViewById(R.id.group_layout));
		SearchSelectButtonListener listenerGroup = new SearchSelectButtonListener();
		mSelectBarGroup.setEventListener(listenerGroup);

		// ソートバー追加
		mSortBar = new SortBarController(mActivity, (ViewGroup)mDownloadedBooksView.findViewById(R.id.list_root));
		MainShelfSortButtonListener listenerSort = new MainShelfSortButtonListener();
		mSortBar.setEventListener(listenerSort);
		mSortBar.setExtMode(mSortExtMode);

		mSortBar.setShelfID(-4);

		// Shows the title bar if the fragment is already at the group level when its view is
		// rebuilt.
		setGroupBar(mDownloadedBooksView);

		return mDownloadedBooksView;

	}

	/**
	 * ビュー再作成
	 */
	@Override
	public void createContentsView(boolean isEdit, BSFragmentActivity.STATUS status,
			ArrayList<BookTitleModelSmall> contents) {

		// Nullチェック
		if (!canUiProcessing()) {

			Logger2.trace();

			return;
		}

		// モデルオブジェクトセット
		ListView mDownloadedBooksController = getDownloadedBooksList();

		// With no fragment view the ListView is null, and then nothing is rebuilt, not even the
		// select bars.
		if (mDownloadedBooksController != null) {

			mDownloadedBooksController.setItemsCanFocus(false);
			mDownloadedBooksController.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			// Resets the sorting state to not started. onNotifySortStart and onNotifySortComplete
			// move it on when a sort runs.
			mSortingFlg = SORTING_NOT_START;

			// Edit mode and view mode pick one of four builders. Every path then restores the
			// scroll position saved for the current mode and resets that slot.
			if (isEdit) {

				/** 編集モードで表示 */
				if (mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

					createContentsGroupEdit(contents);
				} else {

					createContentEditListView(contents);
				}

				updateListViewLastScrollY(mDownloadedBooksViewMode);

			} else {

				/** 通常モードで表示 */
				if (mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

					// グループ開封
					createContentsGroupView(contents);
					updateListViewLastScrollY(mDownloadedBooksViewMode);

					// The open animation runs only if the group panel is not already visible, so a
					// redraw does not slide it in again.
					if (getGroupLayout().getVisibility() != View.VISIBLE) {

						groupOpenAnimation();
					}
				} else {

					createContentsListView(contents);
					updateListViewLastScrollY(mDownloadedBooksViewMode);

					// The close animation runs only when the panel is still visible.
					if (getGroupLayout().getVisibility() == View.VISIBLE) {

						groupCloseAnimation();
					}
				}
			}

			// For example, in edit mode at the group level with 3 books and no sort bar showing,
			// the group select bar is shown in select mode and given those 3 books. Outside edit
			// mode, or with an empty list, it is hidden but still given the list.
			if (mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

				if (mSelectBarGroup != null) {

					// モデルにセット
					boolean isModeSelect = mSortBar == null || !mSortBar.isBarVisible();
					// The select bar is shown only in edit mode with at least one book. Select
					// mode applies when no sort bar is showing.
					mSelectBarGroup.setBarVisible(isEdit && contents.size() > 0, isModeSelect);
					mSelectBarGroup.setBooks(contents);
				}
			} else {

				if (mSelectBar != null) {

					// モデルにセット
					boolean isModeSelect = mSortBar == null || !mSortBar.isBarVisible();
					mSelectBar.setBarVisible(isEdit && contents.size() > 0, isModeSelect);
					mSelectBar.setBooks(contents);
				}
			}
		}
	}

	/**
	 * 本棚ID取得
	 *
	 * @return
	 */
	@Override
	public int getMyShelfID() {

		// Always the default shelf of mShelfInfo, whatever the mode.
		int shelfId = mShelfInfo.getDefaultShelfId();

		return shelfId;
	}

	/**
	 * downloadedBooksFrameを取得
	 *
	 * @return downloadedBooksFrame(FrameLayout)
	 */
	private FrameLayout getDownloadedBooksFrame() {

		if (getView() == null) {
			return null;
		}

		FrameLayout downloadedBooksFrame = (FrameLayout)getView().findViewById(R.id.downloaded_books_frame);

		// Finding the frame also refreshes the empty-list view. Any old one is removed first. A
		// new one is added when the list level has no books, or at the group level when both
		// mShelfBooks and mGroupShelfBooks are empty. getAdapter calls this, so the empty view is
		// updated whenever the adapter is looked up.
		if (downloadedBooksFrame != null) {
			View oldEmptyView = downloadedBooksFrame.findViewWithTag(EMPTY_VIEW_TAG);
			if (oldEmptyView != null) {
				downloadedBooksFrame.removeView(oldEmptyView);
			}
		}

		// Nullチェック
		if (mShelfBooks == null || mShelfBooks.isEmpty()) {

			if (mDownloadedBooksViewMode != DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

				View emptyView = mActivity.getLayoutInflater().inflate(R.layout.list_view_empty_contents, null);
				emptyView.setTag(EMPTY_VIEW_TAG);
				downloadedBooksFrame.addView(emptyView);
			} else {

				if (mGroupShelfBooks == null || mGroupShelfBooks.isEmpty()) {

					View emptyView = mActivity.getLayoutInflater().inflate(R.layout.list_view_empty_contents, null);
					emptyView.setTag(EMPTY_VIEW_TAG);
					downloadedBooksFrame.addView(emptyView);
				}
			}
		}
		return downloadedBooksFrame;
	}

	/**
	 * 本棚一覧のリストビューオブジェクトを取得
	 *
	 * @return リストビュー
	 */
	private ListView getDownloadedBooksList() {

		if (getView() == null) {
			return null;
		}

		ListView downloadedBooksList = (ListView)getView().findViewById(R.id.downloaded_books_list);

		return downloadedBooksList;
	}

	@Override
	public void onRefreshData() {
	}

	/**
	 * Does the same steps as onViewCreated, but first detaches the list-level adapter.
	 */
	@Override
	public void onRefresh() {

		// The adapter is detached before the backing list is cleared, so the list view never draws
		// a cleared list.
		clearAdapter();
		mShelfBooks.clear();
		mShelfBooksCache.clearBookTitleModelCache();

		// The loading panel hides the list until the posted display update has rebuilt it.
		showLoadingBooksView();
		postUpdateDisplay();

		isMoving = false;
	}

	/**
	 * ビューア終了後にデータを再表示
	 */
	public void onRefreshDataEndViewer() {

		// Scroll position is saved before the adapter is dropped, because clearing the adapter
		// removes the child rows that saveListViewScrollY reads.
		saveListViewScrollY(mDownloadedBooksViewMode);
		clearAdapter();
		// Reloads for the current mode: a group load on a thread at the group level, a sort at the
		// list level.
		displayContentsFromDB();
	}

	/**
	 * 編集モード解除
	 */
	private void finishEditShelf(final boolean doDisplay) {

		// After a time-limit delete, only the flag is reset and the edit mode is left as it was.
		if (isTimeLimitBookDelete) {

			setTimeLimitBookDelete(false);
		} else {

			changeEditMode(false);
		}

		// 選択コンテンツIDをクリア
		clearSelectedListView();

		// Choices are cleared only on the list-level ListView, even at the group level. If that
		// ListView is missing, no reload happens, even when doDisplay is true.
		ListView modelControllerDlBooks = getDownloadedBooksList();
		if (modelControllerDlBooks != null) {

			modelControllerDlBooks.clearChoices();

			if (doDisplay) {

				displayContentsFromDB();
			}
		}
	}

	/**
	 * ロード画面を閉じる
	 */
	private void closeLoadingBooksView() {

		// Mirrors showLoadingBooksView: it hides the loading panel of the current level, shows the
		// list-level ListView and notifies the current adapter.
		if (getView() == null) {
			return;
		}

		FrameLayout loadingBooksProgress;
		if (mDownloadedBooksViewMode != DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

			loadingBooksProgress = getLoadingBooksProgress();
		} else {

			loadingBooksProgress = (FrameLayout)getView().findViewById(R.id.loading_group_progress);
		}

		if (loadingBooksProgress != null) {

			loadingBooksProgress.setVisibility(View.GONE);
		}

		ListView DownloadedBooksList = getDownloadedBooksList();
		if (DownloadedBooksList != null) {

			DownloadedBooksList.setVisibility(View.VISIBLE);
		}

		// getAdapter also refreshes the empty-list view through getDownloadedBooksFrame. Closing
		// the loading panel is therefore the point where an empty shelf gets its empty view.
		BaseAdapter mDownloadedBooksAdapter = (BaseAdapter)getAdapter();
		if (mDownloadedBooksAdapter != null) {

			mDownloadedBooksAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * ロード画面を表示
	 */
	private void showLoadingBooksView() {

		if (getView() == null) {
			return;
		}

		// Only the list-level ListView is hidden. At the group level the group list stays as it is
		// behind its own loading panel.
		ListView downloadedBooksList = getDownloadedBooksList();
		if (downloadedBooksList != null) {

			downloadedBooksList.setVisibility(View.GONE);
		}

		FrameLayout loadingBooksProgress;
		if (mDownloadedBooksViewMode != DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

			loadingBooksProgress = getLoadingBooksProgress();
		} else {

			loadingBooksProgress = (FrameLayout)getView().findViewById(R.id.loading_group_progress);
		}

		if (loadingBooksProgress != null) {

			loadingBooksProgress.setVisibility(View.VISIBLE);
			// The shelf background is applied again each time the panel is shown.
			ShelfUtil.setShelfBackground(mActivity, loadingBooksProgress);
		}
	}

	/**
	 * 各ビューの表示を作成。
	 *
	 * @param contents
	 */
	private void createContentsGroupView(ArrayList<BookTitleModelSmall> contents) {

		Logger2.trace();

		ListView mDownloadedBooksController = getGroupDownloadedBooksList();

		// Nullチェック
		if (mDownloadedBooksController == null) {

			return;
		}

		// The ListView's own click listener is removed. Taps come through the adapter's
		// setOnItemClickListener instead.
		mDownloadedBooksController.setOnItemClickListener(null);

		// The title bar shows the title of the last item in contents. An empty list leaves the
		// previous title.
		if (contents != null && contents.size() > 0) {

			TextView title = (TextView)mDownloadedBooksView.findViewById(R.id.top_title);
			title.setText(mShelfBooksCache.getBookTitleModel(
					contents.get(contents.size() - 1), -4)
					.getTitle());
		}

		DownloadedBooksListViewAdapter mDownloadedBooksAdapter = new DownloadedBooksListViewAdapter(mActivity,
				contents, this, DownloadedBooksListViewAdapter.LIST_MODE.GROUP_MODE_SHOW);

		mDownloadedBooksController.setAdapter(mDownloadedBooksAdapter);
		mDownloadedBooksAdapter.setOnItemClickListener(this);

		// Sets the group mode here too, so setGroupBar shows the title bar. The sort bar is hidden
		// at the group level.
		mDownloadedBooksViewMode = DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP;
		setGroupBar(mDownloadedBooksView);
		mSortBar.setBarVisible(false);
	}

	/**
	 * 各ビューの表示を作成。
	 *
	 * @param contents
	 */
	private void createContentsGroupEdit(ArrayList<BookTitleModelSmall> contents) {

		Logger2.trace();

		ListView mDownloadedBooksController = getGroupDownloadedBooksList();

		// Nullチェック
		if (mDownloadedBooksController == null) {

			return;
		}

		mDownloadedBooksController.setOnItemClickListener(null);

		// Uses the same adapter mode as the normal group view. Edit mode differs only by focusable
		// items and multiple choice on the ListView.
		DownloadedBooksListViewAdapter mDownloadedBooksAdapter = new DownloadedBooksListViewAdapter(mActivity,
				contents, this, DownloadedBooksListViewAdapter.LIST_MODE.GROUP_MODE_SHOW);

		// 表示中のブックが空の場合、グループのブックを追加
		if (mShelfBooks.size() == 0 && mGroupShelfBooks.size() > 0) {

			// onItemClick and the selection code index mShelfBooks by position, so it must hold
			// the group's books while they are listed for editing.
			mShelfBooks.addAll(mGroupShelfBooks);
		}

		mDownloadedBooksController.setAdapter(mDownloadedBooksAdapter);
		mDownloadedBooksController.setItemsCanFocus(true);
		mDownloadedBooksController.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		mDownloadedBooksViewMode = DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP;
		setGroupBar(mDownloadedBooksView);
		mSortBar.setBarVisible(false);
	}

	/**
	 * ダウンロード済みビューのリストを作成
	 */
	@Override
	public void createContentsListView(ArrayList<BookTitleModelSmall> contents) {

		Logger2.trace();

		// With no contents the current adapter and sort bar are left as they were.
		if (contents.size() < 1) {

			return;
		}

		ListView DownloadedBooksList = getDownloadedBooksList();

		// Nullチェック
		if (DownloadedBooksList == null) {

			return;
		}

		// As in the group view, taps reach onItemClick through the adapter and not through the
		// ListView.
		DownloadedBooksList.setOnItemClickListener(null);
		myListAdapter = new DownloadedBooksListViewAdapter(mActivity, contents, this,
				DownloadedBooksListViewAdapter.LIST_MODE.LIST_MODE_SHOW);

		DownloadedBooksList.setAdapter(myListAdapter);
		myListAdapter.setOnItemClickListener(this);

		setGroupBar(mDownloadedBooksView);

		// Always true here, because an empty list returned above.
		mSortBar.setBarVisible(contents.size() > 0);

	}

	/**
	 * 編集モードでビューを表示
	 */
	@Override
	public void createContentEditListView(ArrayList<BookTitleModelSmall> contents) {

		Logger2.trace();

		ListView DownloadedBooksList = getDownloadedBooksList();

		// Nullチェック
		if (DownloadedBooksList == null) {

			return;
		}

		// Unlike createContentsListView, this builds the adapter even for an empty list. It
		// neither stores the adapter in myListAdapter nor registers this fragment as its
		// item-click listener.
		DownloadedBooksList.setOnItemClickListener(null);

		DownloadedBooksListViewAdapter mDownloadedBooksListViewAdapter = new DownloadedBooksListViewAdapter(mActivity,
				contents, this, DownloadedBooksListViewAdapter.LIST_MODE.LIST_MODE_SHOW);

		DownloadedBooksList.setAdapter(mDownloadedBooksListViewAdapter);
		DownloadedBooksList.setItemsCanFocus(true);
		DownloadedBooksList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		setGroupBar(mDownloadedBooksView);

		mSortBar.setBarVisible(contents.size() > 0);

	}

	@Override
	public void createContentsShelfView(ArrayList<BookTitleModelSmall> contents) {
	}

	@Override
	public void onActive(int alpha) {
	}

	/**
	 * 表示中のリストのアダプタを取得
	 */
	@Override
	public ShelfViewAdapterBase getAdapter() {

		// Returns null when the fragment has no view. The frame lookup also refreshes the
		// empty-list view as a side effect.
		if (getDownloadedBooksFrame() == null) {
			return null;
		}

		ListView listView;
		// The adapter of the current level is returned: the group list at the group level,
		// otherwise the list-level list.
		if (mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {
			listView = getGroupDownloadedBooksList();
		} else {
			listView = getDownloadedBooksList();
		}

		if (listView == null) {
			return null;
		}

		// A wrapped adapter, such as one with headers or footers added, is unwrapped so the cast
		// reaches the fragment's own adapter type.
		if (listView.getAdapter() instanceof WrapperListAdapter) {
			return (DownloadedBooksListViewAdapter)((WrapperListAdapter)listView.getAdapter()).getWrappedAdapter();
		}
		return (DownloadedBooksListViewAdapter)listView.getAdapter();
	}

	/**
	 * This fragment has no shelf list or thumbnail adapters. These overrides return null, and
	 * getShelfName returns an empty name.
	 */
	@Override
	public ShelfListViewAdapter getShelfListViewAdapter(Context context, int i, ArrayList<BookTitleModelSmall> list,
			AbstractBSBaseFragment fragment) {
		return null;
	}

	@Override
	public String getShelfName() {
		return "";
	}

	@Override
	public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context context, int i,
			ArrayList<BookTitleModelSmall> list, AbstractBSBaseFragment fragment) {
		return null;
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public boolean onBackPressed() {

		// During a sort or a group animation, Back only cancels the sort and is consumed. This
		// keeps the view mode from changing while lists are being replaced.
		if (mSortBar != null && mSortBar.isSorting() || isGroupAnimation) {

			mSortBar.cancel(false);
			return true;
		}

		// At the group level Back is always consumed. In edit mode it ends edit mode and reloads
		// the group. Otherwise it returns to the list level and reloads that list through the sort
		// bar.
		if (mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

			if (isEdit()) {

				// Uses the overload without a mode argument, not saveListViewScrollY(mode) defined
				// in this class.
				saveListViewScrollY();

				// 表示コンテンツアリストクリア
				mGroupShelfBooks.clear();
				finishEditShelf(true);
			} else {

				// グループ解除
				mDownloadedBooksViewMode = DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS;

				if (mGroupTitleID != null) {
					mGroupTitleID = null;
				}

				setGroupBar(mDownloadedBooksView);

				displayContentsFromDB();
			}
			return true;

		} else {

			// At the list level Back is consumed only to end edit mode or the time-limit state. In
			// that case the scroll position is saved first, so the reload that follows returns to
			// the same row.
			if (isEdit() || isTimeLimitBookDelete) {

				saveListViewScrollY(mDownloadedBooksViewMode);
				finishEditShelf(true);
				return true;
			} else {

				// Returning false lets the caller perform the default back navigation after the
				// shelf update is posted.
				mActivity.postUpdateDownloadBooksShelfOnly();
				clearAdapter();
				return false;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the stored sort settings when the fragment is created.
		SortSettings.getInstance().load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onDestroy() {

		// 編集モード解除
		closeForStoreDownloadedBooks();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		// 編集モード解除
		closeForStoreDownloadedBooks();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {

		// 編集モード解除
		closeForStoreDownloadedBooks();
		super.onDetach();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onRemoveFragment() {
		// 編集モード解除
		closeForStoreDownloadedBooks();
		super.onRemoveFragment();
	}

	/**
	 * 編集モードとグループ表示を解除
	 */
	public void closeForStoreDownloadedBooks() {

		// Called from onDestroy, onDestroyView, onDetach and onRemoveFragment. Repeated calls do
		// nothing once edit mode and group mode are already off.
		if (isEdit()) {

			// finishEditShelf(true) also starts a reload for the current mode. This happens before
			// the mode below is reset to the list level.
			finishEditShelf(true);
		}

		if (mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

			mDownloadedBooksViewMode = DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS;
		}
	}

	@Override
	public void onStart() {

		super.onStart();

		TextView titleTextView = (TextView)mActivity.findViewById(R.id.top_title);
		titleTextView.setSelected(true);

		RelativeLayout frameLayout = (RelativeLayout)mActivity.findViewById(R.id.ham_back);
		// The back area acts only at the group level. It ends edit mode without a reload, then
		// calls onBackPressed, which normally takes the non-edit branch and returns to the list
		// level.
		frameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getViewMode(DownloadedBooksFragment.this) == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

					if (isEdit()) {

						finishEdit(DownloadedBooksFragment.this);
					}

					onBackPressed();
				}
			}
		});

		// Read on every start, so a changed order setting applies to the next group load.
		DownloadSettings settings = DownloadSettings.instance;
		settings.load(mActivity);
		// 0 stands for ascending order and 1 for any other order. The value is passed to
		// loadBookTitleModels when a group is loaded.
		if (settings.sortOrder == SortOrder.ASCENDING) {
			mSeriesOrder = 0;
			return;
		}
		mSeriesOrder = 1;
	}

	/**
	 * ビュー作成終了
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// ダウンロード済み一覧
		mShelfBooks.clear();
		// Each new view starts with empty lists and a fresh cache. The loading panel is shown and
		// the first display update is posted.
		mShelfBooksCache.clearBookTitleModelCache();

		showLoadingBooksView();
		postUpdateDisplay();

		isMoving = false;
	}

	/**
	 * 編集モードを開始
	 */
	@Override
	public void showContentEdit() {

		Logger2.trace();

		// Saved before edit mode rebuilds the adapter, so the position can be restored after the
		// rebuild.
		saveListViewScrollY(mDownloadedBooksViewMode);

		/** 編集モード開始 */
		changeEditMode(true);

		// 表示コンテンツを更新する
		createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
	}

	@Override
	public void displayContentsFromDB() {

		Logger2.trace();

		// The group level loads on a background thread keyed by mGroupTitleID. The list level asks
		// the sort bar to sort, and its listener then refills mShelfBooks. Nothing loads when the
		// sort bar has not been built.
		if (mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

			if (mSortBar != null) {

				startDisplayContentsThread(mGroupTitleID);
			}
		} else if (mSortBar != null) {

			mSortBar.startSortBooks(SortBarController.VIEW_MODE.MODE_LIST);
		}

	}

	/**
	 * 対象のリスナーがタイトルバーを選択しているかどうかの判定状態をクリア
	 */
	public static void clearTouchTitleBar(DownloadedBooksFragment f) {

		f.mIsTouchTitleBar = false;
	}

	/**
	 * タイトルバーを選択しているかどうか
	 */
	public static boolean isTouchTitleBar(DownloadedBooksFragment f) {

		return f.mIsTouchTitleBar;
	}

	/**
	 * 戻るボタン、戻るバーのジェスチャーのリスナー
	 */
	private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Acts only on a fling that started on the group title bar and runs mostly downward. For
		// example, velocityY 1200 with velocityX 300 closes the group, while velocityY 300 with
		// velocityX 1200, or any upward fling, is ignored and returns false.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Y軸優先なスワイプ
			if (isTouchTitleBar(DownloadedBooksFragment.this) && velocityY > 0
					&& Math.abs(velocityY) > Math.abs(velocityX)) {

				// 編集中の場合
				if (isEdit()) {

					// 編集モードを解除
					finishEdit(DownloadedBooksFragment.this);
				}

				// 戻る
				DownloadedBooksFragment.this.onBackPressed();

				// Disarmed after use, so the next fling needs a new ACTION_DOWN on the title bar.
				clearTouchTitleBar(DownloadedBooksFragment.this);
				return true;
			}

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// タッチしていないことにする
			clearTouchTitleBar(DownloadedBooksFragment.this);
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

			// タッチしていないことにする
			clearTouchTitleBar(DownloadedBooksFragment.this);
		}
	};

	/**
	 * リストアイテムのタップ
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Taps are ignored while a panel slides, so the position cannot point into a list that is
		// being swapped.
		if (isGroupAnimation) {

			return;
		}

		setListSelected(position);

		BookTitleModel bookListModel = mShelfBooksCache.getBookTitleModel(mShelfBooks.get(position), -1);

		// The row is cast to BookTitleModelSmallSearch, so mShelfBooks must hold that type. A
		// group opens only at the list level, and only when both the full model and the row report
		// group contents. Every other tap goes on to open the book, including any tap at the group
		// level.
		BookTitleModelSmallSearch bookItem = (BookTitleModelSmallSearch)mShelfBooks.get(position);

		// 選択した本棚ID設定
		mCurrentShelfId = bookListModel.getShelfID();

		// グループ・グループ編集DLSERIES以外の場合はビューア
		if (mDownloadedBooksViewMode != DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS
				|| !(bookListModel.isGroupContents(false) && bookItem.isGroupContents(false))) {

			// Finished books with a purchase date require ShelfUtil.checkLastMember to pass. Books
			// still downloading skip this check.
			if (bookListModel.getStatus() != BookTitleModel.STATUS.STATUS_DOWNLOADING
					&& bookListModel.getPurchaseDate() != null && !ShelfUtil.checkLastMember(mActivity)) {

				return;
			}

			String contentsId = bookListModel.getContentsID();

			// 利用制限検索
			BookLicenseChecker licenseChecker = new BookLicenseChecker(bookListModel.getTitleID(),
					bookListModel.getVolNo());

			// An expired license offers deleting the book instead of opening it.
			// PositiveTimeLimitClickListener deletes the book with the contents ID captured here.
			if (licenseChecker.isExpired()) {

				Logger2.trace();
				// Cancel only closes the dialog and changes nothing.
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

				PositiveTimeLimitClickListener okListener = new PositiveTimeLimitClickListener(contentsId);

				BSFragmentActivity activity = mActivity;
				String message = ShelfUtil.getTimeLimitMessage(activity);
				AlertDialog.Builder builder = AlertDialogFactory.createBuilder(activity);
				builder.setTitle(R.string.fragment_shelf_main_dialog_utilization_restriction_title);
				// The message is HTML. Its links become tappable once the movement method is set
				// on the message view.
				builder.setMessage(Html.fromHtml(message));
				builder.setPositiveButton(R.string.fragment_shelf_main_dialog_utilization_restriction_deleted,
						okListener);
				builder.setNegativeButton(R.string.fragment_shelf_main_dialog_utilization_restriction_cancel,
						cancelListener);
				builder.setCancelable(true);
				Dialog aDialog = builder.create();
				// The dialog's message view exists only after show, so the movement method is set
				// after this call.
				aDialog.show();

				// Make URLs in the message clickable
				TextView dialogMessage = (TextView)aDialog.findViewById(android.R.id.message);
				dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
			} else {

				// ビューア表示
				openViewer(view, position);
			}
		} else {

			// This title ID is the key that DisplayContentsThread loads.
			mGroupTitleID = bookListModel.getTitleID();

			// The flag is raised before the group load starts. DisplayContentsThread then keeps
			// mShelfBooks unchanged until the open animation ends.
			setGroupAnimation(true);
			mDownloadedBooksViewMode = DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP;

			// 表示コンテンツアリスト更新
			saveListViewScrollY(DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS);
			// The mode is already group here, so this starts the background load of the group
			// rather than a sort.
			displayContentsFromDB();
		}
	}

	/**
	 * リスト選択位置を設定
	 *
	 * @param position
	 */
	private void setListSelected(int position) {

		if (Logger2.enabled) {
			Logger2.trace();
		}

		// getListSelected reads this index back.
		m_listSelected = position;

		if (Logger2.enabled) {
			Logger2.trace();
		}
	}

	/**
	 * 選択肢返却
	 *
	 * @return
	 */
	@Override
	public int getListSelected() {

		if (Logger2.enabled) {
			Logger2.trace();
		}

		return m_listSelected;
	}

	/**
	 * 保存しているアダプタのデータを再表示
	 */
	@Override
	public void requestNotifyDataSetChanged() {

		ListView downloadedBooksList = null;

		// Refreshes the ListView of the current level. SearchSelectButtonListener calls this after
		// each selection change, so the rows are redrawn with the new selection.
		if (mDownloadedBooksViewMode != DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

			downloadedBooksList = getDownloadedBooksList();
		} else {

			downloadedBooksList = getGroupDownloadedBooksList();
		}

		if (downloadedBooksList != null) {

			ListAdapter adapter = downloadedBooksList.getAdapter();

			if (adapter != null) {

				// Only a directly set DownloadedBooksListViewAdapter is refreshed. A wrapped
				// adapter is left as is here.
				if (adapter instanceof DownloadedBooksListViewAdapter) {

					BaseAdapter adpShelfBooks = (DownloadedBooksListViewAdapter)adapter;
					adpShelfBooks.notifyDataSetInvalidated();
					adpShelfBooks.notifyDataSetChanged();
					downloadedBooksList.refreshDrawableState();
				}
			}
		}
	}

	private void clearAdapter() {
		// Only the list-level ListView is detached. The group list keeps its adapter.
		ListView downloadedBooksList = getDownloadedBooksList();

		if (downloadedBooksList != null) {
			downloadedBooksList.setAdapter(null);
		}
	}

	/**
	 * 時間制限[YES]ボタンクリックリスナー
	 *
	 */
	public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {

		/**
		 * Contents ID of the expired book, fixed when the dialog is built.
		 */
		String mContentsId;

		public PositiveTimeLimitClickListener(String contentsId) {

			mContentsId = contentsId;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The book record is read before anything is deleted, because deleteBookFiles needs
			// the record to find the book's files.
			try {

				// ブックIDでディレクトリ名を取得する。
				BookTitleModel remove = BookDatabase.getInstance().getBookTitle(mContentsId);

				// ディレクトリ削除
				AppPaths.deleteBookFiles(remove, mActivity);

				// ブックデータベースから削除
				BookDatabase.getInstance().updateShelfData(mContentsId);

				// The flag makes the next finishEditShelf clear the flag instead of leaving edit
				// mode. The handler also clears it once a list with more than one item is loaded.
				setTimeLimitDelete(DownloadedBooksFragment.this, true);
				// Once the files and the database entry are gone, the book is also taken off the
				// list.
				removeTimeLimitContents(mContentsId);

				Bundle params = new Bundle();
				params.putString("select", "expiration");

				AnalyticsTracker.getInstance().logEvent("remove_content", params);
			} catch (DatabaseException e) {

				// A database failure is only logged. The flag, the list and analytics stay
				// untouched when any step before them throws.
				e.toString();
				Logger2.error();
			} catch (ServerException e) {

				// A ServerException is logged with its exception object; the database case only
				// logs an error marker.
				Logger2.logException(e);
			}
		}
	}

	/**
	 * グループの表示コンテンツを取得するスレッド
	 */
	public class DisplayContentsThread extends Thread {

		/**
		 * Handler that the result is posted to. It is created by startDisplayContentsThread on the
		 * thread that called it.
		 */
		private Handler mHandler;
		private String mTitleID;

		public DisplayContentsThread(Handler handler, String titleID) {
			mHandler = handler;
			mTitleID = titleID;
		}

		@Override
		public void run() {

			// This runs on the worker thread. getGroupData returns an empty list rather than null
			// when loading fails, so an empty group still reaches the SUCCESS path below.
			ArrayList<BookTitleModelSmallSearch> contents = loadGroupData(DownloadedBooksFragment.this, mTitleID);
			// The message carries the loaded list in obj. handleMessage casts it back to a list of
			// BookTitleModelSmallSearch.
			Message message = new Message();

			if (contents == null) {

				message.what = FAIL;
			} else {

				message.obj = contents;
				message.what = SUCCESS;
			}
			// The message is delivered on the looper of the thread that created
			// mDisplayContentsHandler. That is the thread that called startDisplayContentsThread,
			// so the UI work in handleMessage runs there.
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Receives each group load result. It refills the lists, decides whether the group level stays
	 * open, and posts the rebuild through getDataHandler.
	 */
	public class DisplayContentsHandler extends Handler {

		private DisplayContentsHandler() {

		}

		@Override
		public void handleMessage(Message msg) {

			// The finished thread's reference is released so a new load can start cleanly.
			if (getDisplayContentsThread(DownloadedBooksFragment.this) != null) {
				clearDisplayContentsThread(DownloadedBooksFragment.this);
			}

			// On FAIL the lists keep their previous contents, and only the length checks and the
			// redraw below run.
			if (msg.what == SUCCESS) {

				@SuppressWarnings("unchecked")
				ArrayList<BookTitleModelSmallSearch> contents = (ArrayList<BookTitleModelSmallSearch>)msg.obj;

				// While the group-open animation is running, only mGroupShelfBooks is refreshed.
				// mShelfBooks is filled from it in groupOpenAnimation's onAnimationEnd, so the
				// list being animated is not swapped out mid-slide.
				if (getViewMode(DownloadedBooksFragment.this) != DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP
						|| !isGroupAnimation) {

					// At the list level, or at the group level once the animation has ended, both
					// lists take the new contents at once.
					synchronized (mGroupShelfBooks) {

						mGroupShelfBooks.clear();
						mGroupShelfBooks.addAll(contents);
						mShelfBooksCache.clearBookTitleModelCache();
					}

					synchronized (mShelfBooks) {

						mShelfBooks.clear();
						mShelfBooksCache.clearBookTitleModelCache();
						mShelfBooks.addAll(contents);
					}
				} else {

					synchronized (mGroupShelfBooks) {

						mGroupShelfBooks.clear();
						mGroupShelfBooks.addAll(contents);
						mShelfBooksCache.clearBookTitleModelCache();
					}
				}
			}

			// Counts the list of the current level: mShelfBooks at the list level,
			// mGroupShelfBooks at the group level.
			int listLength = 0;

			if (getViewMode(DownloadedBooksFragment.this) != DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {
				listLength = mShelfBooks.size();
			} else {
				listLength = mGroupShelfBooks.size();
			}

			// A list of two or more items is shown normally. With zero or one item the group view
			// is not kept: the animation flag is cleared and the screen drops back to the
			// downloaded-books level.
			if (listLength > 1) {

				// For example, deleting one expired book from a group of 4 leaves 3: the group
				// stays open and the time-limit flag is cleared. A group left with 1 book is
				// closed instead.
				if (isTimeLimitBookDelete(DownloadedBooksFragment.this)) {

					setTimeLimitDelete(DownloadedBooksFragment.this, false);
				}
			} else {

				// アニメーション中フラグを終了
				endGroupAnimation(DownloadedBooksFragment.this);

				// ソートメッセージ表示
				mSortBar.showSortMessage(SortBarController.SORT_STATUS.STAT_SUCCESS);

				// Only a group can be closed this way. At the list level an empty result ends edit
				// mode and a single book is still drawn.
				if (getViewMode(DownloadedBooksFragment.this) == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

					// The mode is switched to the list before onBackPressed is called.
					// onBackPressed then takes its non-group branch (leave edit mode, or post an
					// update and clear the adapter) instead of re-entering group handling.
					setViewMode(DownloadedBooksFragment.this, DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS);

					onBackPressed();
					// Returns before the redraw below. onBackPressed has already either cleared
					// the list adapter or started a reload of the list level.
					return;
				} else if (listLength == 0) {

					// 編集モードを解除
					changeEditMode(false);
				}
			}

			// 再表示
			Runnable stub = new Runnable() {

				// Runs on getDataHandler's thread. It rebuilds the views from whichever list the
				// current mode shows, holding that list's lock while the adapter is built.
				public void run() {

					if (getViewMode(DownloadedBooksFragment.this) != DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

						synchronized (mShelfBooks) {

							createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
						}
					} else {

						synchronized (mGroupShelfBooks) {

							createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST,
									mGroupShelfBooks);
						}
					}

					closeLoadingView(DownloadedBooksFragment.this);
				}
			};

			// 再表示をかける
			getDataHandler.post(stub);
		}
	}

	/**
	 * ソートバーのリスナー
	 */
	public class MainShelfSortButtonListener implements SortBarListener {

		@Override
		public void onNotifySortStart(SortBarController sortBar) {
			// The loading panel is shown and the chosen order is logged before the sort runs.
			mSortingFlg = SORTING_START;

			// ロード画面表示
			showLoadingView(DownloadedBooksFragment.this);

			Bundle params = new Bundle();

			// Sort orders other than download start date and downloaded size are logged as "none".
			switch (sortBar.getSortOrderByID(sortBar.getSortView().getSelected())) {
			case ORDER_BY_DL_START_DATE:
				params.putString("sort", "dldays");
				break;

			case ORDER_BY_DOWNLOADED_SIZE:
				params.putString("sort", "dlsize");
				break;

			default:
				params.putString("sort", "none");
				break;
			}

			AnalyticsTracker.getInstance().logEvent("sort_download_list", params);
		}

		@Override
		public void onNotifySortComplete(SortBarController sortBar, ArrayList<BookTitleModelSmall> books) {

			// コンテンツリストを更新
			synchronized (mShelfBooks) {

				// Marks that the list now holds sorted results. createContentsView resets this to
				// not started when it rebuilds.
				mSortingFlg = SORTING_UPDATE;

				mShelfBooks.clear();
				mShelfBooksCache.clearBookTitleModelCache();
				mShelfBooks.addAll(books);
			}

			// ダウンロードなくなった場合
			if (mShelfBooks != null && mShelfBooks.size() == 0) {

				// グループの場合階層を戻す
				if (getViewMode(DownloadedBooksFragment.this) == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

					// onBackPressed runs first while still in group mode. The mode is set again
					// afterwards in case that path did not change it.
					onBackPressed();

					setViewMode(DownloadedBooksFragment.this, DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS);
					return;
				} else if (getViewMode(DownloadedBooksFragment.this) == DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS
						&& isEdit()) {

					// 編集モードを解除
					onBackPressed();
				} else {

					// At the list level outside edit mode, an empty result only resets edit mode.
					// In the redraw below, createContentsListView keeps the old adapter, and
					// closeLoadingView adds the empty-list view through getAdapter.
					changeEditMode(false);
				}
			}

			Runnable stub = new Runnable() {

				public void run() {

					// 表示コンテンツを更新する。
					synchronized (mShelfBooks) {

						createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
					}

					closeLoadingView(DownloadedBooksFragment.this);
				}
			};

			// 再表示をかける
			getDataHandler.post(stub);
		}

		@Override
		public void onNotifySortCancel(SortBarController sortBar) {

			// Cancel and failure only hide the loading panel. mShelfBooks keeps its previous
			// contents.
			closeLoadingView(DownloadedBooksFragment.this);
		}

		@Override
		public void onNotifySortFailed(SortBarController sortBar) {

			closeLoadingView(DownloadedBooksFragment.this);
		}
	}

	/**
	 * 選択バーのリスナー
	 */
	public class SearchSelectButtonListener implements SelectBarListener {

		@Override
		public void onNotifySelectComplete(SelectBarController sortBar, ArrayList<String> contents) {

			// mSelectedContentsId is the lock for every change made to the selection here.
			synchronized (mSelectedContentsId) {

				// At the list level the incoming IDs are merged into the current selection
				// instead.
				if (getViewMode(DownloadedBooksFragment.this) == DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS) {

					applyBookListEdit(DownloadedBooksFragment.this, sortBar, contents);
				} else {

					// In group mode the selection is replaced as a whole. Release mode leaves it
					// empty.
					mSelectedContentsId.clear();

					// For example, at the group level with c already selected, selecting a and b
					// leaves exactly a and b. A release leaves the selection empty.
					if (sortBar != null && sortBar.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_SELECT)) {

						mSelectedContentsId.addAll(contents);
					}

				}
			}

			// 再表示する
			requestNotifyDataSetChanged();

			// 選択コンテンツ数を通知する
			notifySelectionChanged();
		}
	}

	/**
	 * グループ表示時はタイトルバーを表示
	 *
	 * @param subsubscribeBooksView
	 */
	private void setGroupBar(View subsubscribeBooksView) {

		// This only ever shows the title bar; leaving group mode does not hide it here.
		if (mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

			subsubscribeBooksView.findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * モードを返す
	 *
	 * @param fragment
	 * @return
	 */
	public static DOWNLOADED_BOOKS_VIEW_MODE getViewMode(DownloadedBooksFragment fragment) {

		return fragment.mDownloadedBooksViewMode;
	}

	/**
	 * モードを設定
	 *
	 * @param view_mode
	 */
	public static void setViewMode(DownloadedBooksFragment fragment, DOWNLOADED_BOOKS_VIEW_MODE view_mode) {

		// Changes the mode only. No view is rebuilt until the next createContentsView.
		fragment.mDownloadedBooksViewMode = view_mode;
	}

	/**
	 * 編集モード解除処理
	 *
	 * @param d
	 */
	public static void finishEdit(DownloadedBooksFragment d) {

		// Ends edit mode, or clears the time-limit flag, without reloading the data.
		d.finishEditShelf(false);
	}

	/**
	 * 選択ブックをリストに編集する
	 *
	 * @param fragment
	 * @param selectBar
	 * @param contents
	 */
	public static void applyBookListEdit(DownloadedBooksFragment fragment, SelectBarController selectBar,
			ArrayList contents) {

		// Takes a raw ArrayList. editBookList casts every element to String, so every element must
		// be a String.
		fragment.editBookList(selectBar, contents);
	}

	private void editBookList(SelectBarController selectBar, ArrayList<String> contents) {

		if (contents == null) {
			return;
		}

		// Selecting adds only IDs not already present, so repeated selection does not create
		// duplicates. Releasing removes only IDs that are present. With a null selectBar nothing
		// changes.
		for (int i = 0; i < contents.size(); i++) {
			String contentsId = (String)contents.get(i);

			// For example, with a and b selected and incoming IDs b, c and d: a select adds c and
			// d and leaves b once, while a release removes only b.
			boolean isAddContents = false;

			for (int ii = 0; ii < mSelectedContentsId.size(); ii++) {

				if (contentsId.equals(mSelectedContentsId.get(ii))) {
					isAddContents = true;
					break;
				}
			}

			// 選択された場合
			if (selectBar != null && selectBar.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_SELECT)
					&& !isAddContents) {

				mSelectedContentsId.add((String)contents.get(i));

			} else if (selectBar != null
					&& selectBar.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_RELEASE)) {

				if (isAddContents) {

					// remove(Object) drops the first equal entry. Because select never adds a
					// duplicate, that is the only one.
					mSelectedContentsId.remove((String)contents.get(i));
				}
			}
		}
	}

	/**
	 * DownloadedBooksFragment時間制限処理を同期化するためのフラグ
	 *
	 */
	public static boolean isTimeLimitBookDelete(DownloadedBooksFragment dbF) {

		return dbF.isTimeLimitBookDelete;
	}

	/**
	 * DownloadedBooksFragment時間制限処理を同期化するためのフラグを設定
	 *
	 */
	public static void setTimeLimitDelete(DownloadedBooksFragment dbF, boolean isTrue) {

		dbF.setTimeLimitBookDelete(isTrue);
	}

	/**
	 * DownloadedBooksFragment時間制限処理を同期化するためのフラグを設定
	 *
	 */
	private void setTimeLimitBookDelete(boolean isTrue) {

		isTimeLimitBookDelete = isTrue;
	}

	/**
	 * グループ解除のアニメーション
	 */
	private void groupCloseAnimation() {

		// The panel stays visible while it slides and is set to GONE only in onAnimationEnd.
		LinearLayout groupLayout = getGroupLayout();
		groupLayout.setVisibility(View.VISIBLE);

		// リストのタッチ
		View viewTitleBar = (View)getView().findViewById(R.id.top_bar);
		// The touch listeners are removed, so the title bar and the panel stop feeding the gesture
		// detector as the panel leaves.
		viewTitleBar.setOnTouchListener(null);

		groupLayout.setOnTouchListener(null);
		getGroupDownloadedBooksList().setItemsCanFocus(false);

		// Relative-to-self values: Y slides from 0 to 1 own height, so the group panel moves down
		// off screen. It is hidden with GONE at the end.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, // FromXType
					  0, // FromXValue
					  Animation.RELATIVE_TO_SELF, // ToXType
					  0, // ToXValue
					  Animation.RELATIVE_TO_SELF, // FromYType
					  0, // FromYValue
					  Animation.RELATIVE_TO_SELF, // ToYType
					  (float)1); // ToYValue

		anim.setDuration(LIST_ANIMATION_TIME);
		// The flag blocks taps, Back and list swaps until onAnimationEnd clears it.
		setGroupAnimation(true);

		// アニメーションの終了検知用
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation a) {

			}

			@Override
			public void onAnimationRepeat(Animation a) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				getGroupLayoutOf(DownloadedBooksFragment.this).setVisibility(View.GONE);
				endGroupAnimation(DownloadedBooksFragment.this);
			}
		});

		// setAnimation attaches the animation to the panel, and it plays from the next frame in
		// which the panel is drawn.
		groupLayout.setAnimation(anim);
	}

	/**
	 * グループ表示のアニメーション
	 */
	private void groupOpenAnimation() {

		LinearLayout groupLayout = getGroupLayout();
		groupLayout.setVisibility(View.VISIBLE);

		// リストのタッチ
		View viewTitleBar = (View)getView().findViewById(R.id.top_bar);
		// From now on, touches on the title bar and the panel reach this fragment's onTouch for
		// the fling-to-close gesture.
		viewTitleBar.setOnTouchListener(this);

		// ボタンのタッチ
		groupLayout.setOnTouchListener(this);
		groupLayout.setOnClickListener(null);

		// Y slides from 1 own height to 0, so the group panel rises into place from below.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, // FromXType
					  0, // FromXValue
					  Animation.RELATIVE_TO_SELF, // ToXType
					  0, // ToXValue
					  Animation.RELATIVE_TO_SELF, // FromYType
					  (float)1.0, // FromYValue
					  Animation.RELATIVE_TO_SELF, // ToYType
					  0); // ToYValue

		anim.setDuration(LIST_ANIMATION_TIME);
		// Also set by onItemClick before the load. Setting it again here keeps the flag up if the
		// open starts by another path.
		setGroupAnimation(true);

		// アニメーションの終了検知用
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation a) {

			}

			@Override
			public void onAnimationRepeat(Animation a) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// mShelfBooks is filled only now, under the group list's lock. From this point
				// onItemClick and the selection code index the group's books.
				synchronized (mGroupShelfBooks) {

					// 再表示をかける
					mShelfBooks.clear();
					mShelfBooksCache.clearBookTitleModelCache();
					mShelfBooks.addAll(mGroupShelfBooks);
				}

				// The mode is group, so getAdapter returns the group list's adapter, and
				// updateData hands it the refilled mShelfBooks.
				ShelfViewAdapterBase adapter = getAdapter();
				if (adapter != null) {
					adapter.updateData(mShelfBooks);
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
				}

				// アニメーション中フラグを終了
				endGroupAnimation(DownloadedBooksFragment.this);
			}
		});

		groupLayout.setAnimation(anim);
	}

	/**
	 * グループヘッダーのタッチ
	 *
	 * @param v
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returns true, which consumes the event, when the group level is not open or a panel is
		// sliding. At the group level it returns false, so clicks still reach the views.
		boolean listener = false;
		final int id = v.getId();
		final int action = event.getAction();

		// グループヘッダーのタッチ処理
		if (!isGroupAnimation && mDownloadedBooksViewMode == DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP) {

			// Only ACTION_DOWN on the title bar arms the fling check. Single tap and long press
			// disarm it in the gesture listener.
			if (id == R.id.top_bar && action == MotionEvent.ACTION_DOWN) {

				// タイトルバーをタッチした
				mIsTouchTitleBar = true;
			}

			// Every touch at the group level goes to the detector, so single taps and long presses
			// can disarm the title-bar flag.
			mGestureDetector.onTouchEvent(event);
		} else {

			listener = true;
		}

		return listener;
	}

	/**
	 * OPEN動作
	 */
	private void openViewer(View view, int position) {

		onTouchListView(view, position);
	}

	/**
	 * アニメーションフラグを設定
	 *
	 * @param isFlg
	 */
	private void setGroupAnimation(boolean isFlg) {

		isGroupAnimation = isFlg;
	}

	/**
	 * グループのコンテンツを取得
	 */
	private ArrayList<BookTitleModelSmallSearch> getGroupData(String titleID) {

		// モデルオブジェクトセット
		ArrayList<BookTitleModel> lists = null;

		try {

			// mSeriesOrder comes from DownloadSettings in onStart: 0 for ascending order,
			// otherwise 1.
			lists = mShelfInstance.loadBookTitleModels(titleID, mSeriesOrder, 3, false);

		} catch (Exception e) {

			// Any exception from the query is logged and then treated like an empty result.
			e.toString();
			Logger2.error();
		}

		// A failed or empty load gives an empty list, never null.
		if (lists == null) {
			return new ArrayList<BookTitleModelSmallSearch>();
		}

		// Each full model is wrapped in a BookTitleModelSmallSearch, the row type that onItemClick
		// casts to.
		ArrayList<BookTitleModelSmallSearch> list = new ArrayList<BookTitleModelSmallSearch>(lists.size());

		for (BookTitleModel book : lists) {

			list.add(new BookTitleModelSmallSearch(book));
		}
		return list;
	}

	/**
	 * グループのコンテンツを取得
	 */
	public static ArrayList<BookTitleModelSmallSearch> loadGroupData(DownloadedBooksFragment fragment, String titleID) {

		// Static entry point that lets DisplayContentsThread run the private query. It runs on
		// that worker thread.
		return fragment.getGroupData(titleID);
	}

	/**
	 * グループのリストビューオブジェクトを取得
	 *
	 * @return リストビュー
	 */
	private ListView getGroupDownloadedBooksList() {

		if (getView() == null) {
			return null;
		}

		ListView downloadedBooksList = (ListView)getView().findViewById(R.id.group_list);

		return downloadedBooksList;
	}

	/**
	 * アニメーションフラグを終了
	 */
	public static void endGroupAnimation(DownloadedBooksFragment f) {

		f.setGroupAnimation(false);
	}

	/**
	 * グループのレイアウトを返す。
	 *
	 * @return
	 */
	public static LinearLayout getGroupLayoutOf(DownloadedBooksFragment f) {

		return f.getGroupLayout();
	}

	/**
	 * グループのレイアウトを返す。
	 *
	 * @return
	 */
	private LinearLayout getGroupLayout() {

		if (getView() == null) {
			return null;
		}

		LinearLayout groupLayout;
		groupLayout = (LinearLayout)getView().findViewById(R.id.group_layout);
		return groupLayout;
	}

	/**
	 * 表示コンテンツ情報スレッドを開始
	 *
	 * @param titleID
	 */
	private void startDisplayContentsThread(String titleID) {

		// Any previous thread and handler are only dropped, not stopped. A late result from the
		// old thread still arrives through its own handler instance.
		if (mDisplayContentsThread != null || mDisplayContentsHandler != null) {

			mDisplayContentsThread = null;
			mDisplayContentsHandler = null;
		}

		// A new handler is made for each load. Older handlers write to the same fields, so
		// whichever result arrives last decides the lists.
		mDisplayContentsHandler = new DisplayContentsHandler();
		mDisplayContentsThread = new DisplayContentsThread(mDisplayContentsHandler, titleID);
		mDisplayContentsThread.start();
	}

	/**
	 * 表示コンテンツ取得スレッドを返す
	 */
	public static DisplayContentsThread getDisplayContentsThread(DownloadedBooksFragment fragment) {
		return fragment.mDisplayContentsThread;
	}

	/**
	 * 表示コンテンツ取得スレッドをクリア
	 */
	public static void clearDisplayContentsThread(DownloadedBooksFragment f) {
		f.mDisplayContentsThread = null;
	}

	/**
	 * listViewにスクロール情報を保存
	 */
	private void saveListViewScrollY(DOWNLOADED_BOOKS_VIEW_MODE mode) {

		// The mode is passed in and can differ from the current one; onItemClick saves the list
		// level after it has already switched to group.
		ListView downloadedBooksList = getListViewFromMode(mode);

		if (downloadedBooksList == null || downloadedBooksList.getChildCount() <= 0) {
			return;
		}

		// The array is indexed by the enum ordinal. The array has three slots, which covers both
		// modes.
		m_iListTopPosition[mode.ordinal()] = downloadedBooksList.getFirstVisiblePosition();
		// The first visible row index and its pixel offset are stored together. For example, row
		// 12 with top -40 is restored as row 12 shifted 40 px up. The save is skipped when no
		// child is laid out, because getChildAt(0) would be null.
		m_iListTop[mode.ordinal()] = downloadedBooksList.getChildAt(0).getTop();
	}

	/**
	 * モード毎のリストビューを取得
	 *
	 * @param mode
	 * @return
	 */
	private ListView getListViewFromMode(DOWNLOADED_BOOKS_VIEW_MODE mode) {

		ListView listView = null;

		// Both enum values are covered. Any other value leaves the result null, and the callers
		// then do nothing.
		switch (mode) {

		case MODE_DOWNLOADED_BOOKS: {

			listView = getDownloadedBooksList();
			break;
		}
		case MODE_GROUP: {

			listView = getGroupDownloadedBooksList();
			break;
		}
		}

		return listView;
	}

	/**
	 * listViewのスクロール復帰
	 */
	private void updateListViewLastScrollY(DOWNLOADED_BOOKS_VIEW_MODE mode) {

		// With no ListView the saved position is kept for the next call instead of being reset.
		ListView listView = getListViewFromMode(mode);

		if (listView == null) {
			return;
		}

		// Restoring is one-shot: the saved position is reset to 0 right after use, so a later
		// redraw without a fresh save starts at the top.
		listView.setSelectionFromTop(m_iListTopPosition[mode.ordinal()], m_iListTop[mode.ordinal()]);
		initialListViewScrollY(mode);
	}

	/**
	 * listViewのスクロール座標初期化
	 */
	private void initialAllListViewScrollY() {

		initialListViewScrollY(DOWNLOADED_BOOKS_VIEW_MODE.MODE_DOWNLOADED_BOOKS);
		initialListViewScrollY(DOWNLOADED_BOOKS_VIEW_MODE.MODE_GROUP);
	}

	/**
	 * listViewのスクロール座標初期化
	 */
	private void initialListViewScrollY(DOWNLOADED_BOOKS_VIEW_MODE mode) {

		// Row 0 at offset 0 means the top of the list.
		m_iListTopPosition[mode.ordinal()] = 0;
		m_iListTop[mode.ordinal()] = 0;
	}

	/**
	 * ロード画面を閉じる
	 * 
	 * @param f
	 */
	public static void closeLoadingView(DownloadedBooksFragment f) {

		// Static wrappers that let the inner listeners and handlers reach the private
		// loading-panel methods.
		f.closeLoadingBooksView();
	}

	/**
	 * ロード画面を表示
	 * 
	 * @param f
	 */
	public static void showLoadingView(DownloadedBooksFragment f) {

		f.showLoadingBooksView();
	}

	/**
	 * ダウンロード済み一覧のパネル View モードの種類
	 *
	 */
	public enum DOWNLOADED_BOOKS_VIEW_MODE {
		/**
		 * The ordinals, 0 and 1, index the scroll arrays.
		 */
		MODE_DOWNLOADED_BOOKS, MODE_GROUP,
	}

}
