/*
 * Shows a list of titles with sequel volumes the user has not bought, and a second group list of
 * one chosen title's unpurchased volumes. The main list loads through the sort bar controller,
 * whose listener fills the shared mShelfBooks and posts a rebuild. Tapping a main row switches the
 * mode to MODE_GROUP and starts a worker thread that fetches that title's volumes into
 * mGroupShelfBooks, then posts createContentsView. createContentsView picks the list by the
 * current mode and slides the group panel up or down; isGroupAnimation blocks taps, touches and
 * back while a slide runs. Back, the back button or a downward fling on the topic bar return to
 * the main list and restore its saved scroll position. The mode field is the state most methods
 * branch on, so it must be set before displayContentsFromDB or createContentsView run.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookApi;

import app.dialog.TitleMode;
import app.dialog.ContentsMenuDialog;
import app.display.Logger2;
import app.analytics.AnalyticsTracker;
import app.prefs.DownloadSettings;
import app.prefs.SortOrder;
import app.prefs.SortSettings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.Objects;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;
import jp.telbevo.reader.shelf.bar.SelectBarController;
import jp.telbevo.reader.shelf.bar.SortBarController;
import jp.telbevo.reader.shelf.bar.SortBarListener;

//未購入続編本一覧フラグメント
public class UnpurchasedSequelFragment extends AbstractBSMainFragment implements View.OnClickListener, View.OnTouchListener {

	private final String LOG_TAG = "SolraFenFragment";

	/**
	 * Selects which ListView, progress view and data list the fragment's methods act on; its
	 * ordinal also indexes the saved scroll-position arrays.
	 */
	public enum UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE {
		//未購入の最新刊本を表示
		MODE_UNPURCHASED_SEQUEL_BOOKS,

		//グループの表示モード
		MODE_GROUP,
	}

	/**
	 * Title IDs put in row 0 so the list shows an explanatory panel instead of books;
	 * checkErrorTitleID compares against exactly these three values.
	 */
	public static final String EMPTY_TITLE_ID = "empty";

	// オフライン時用TitleID
	public static final String OFFLINE_TITLE_ID = "offline";

	/** データベースアクセス時例外発生 */
	public static final String DB_ERROR_TITLE_ID = "dbError";

	/**
	 * Codes carried in msg.what to DisplayContentsHandler; any value other than FAIL is handled as
	 * success.
	 */
	private static final int FAIL = 1;
	private static final int SUCCESS = 0;

	/**
	 * Root inflated by getFragmentView; methods that look up the topic bar or topic text through
	 * it assume getFragmentView has already run.
	 */
	private View mUnPurchasedSequelBookView = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * Rows of the group view; the worker thread writes them under this list's own monitor and the
	 * UI thread reads them.
	 */
	private ArrayList<BookTitleModelSmall> mGroupShelfBooks = new ArrayList<>();
	private UnpurchasedSequelAdapter mListAdapter = null;
	/**
	 * Starts in the main list mode and is flipped by onItemClick, createContentsGroupView,
	 * groupOpenAnimation, groupCloseAnimation and onBackPressed.
	 */
	private UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE mUnPurchasedSequelBooksViewMode;

	/**
	 * Handler and thread of the latest group load; startDisplayContentsThread replaces both, and
	 * handleMessage drops the thread reference when a result arrives.
	 */
	private DisplayContentsHandler mDisplayContentsHandler = null;
	private DisplayContentsThread mDisplayContentsThread = null;
	/**
	 * Set in onStart from the download settings: 0 for ascending order, 1 for any other order.
	 */
	private int mSeriesOrder = 0;  //シリーズ内順序
	/**
	 * Set together on a tap in onItemClick; the ID is cleared on back, and the name is copied into
	 * every group row by getGroupData.
	 */
	private String mGroupTitleID = null;
	private String mGroupTitleName = null;
	/**
	 * True when the chosen title's publish type is "5"; passed to the server query and reset to
	 * false when the group closes.
	 */
	private boolean mIsGroupMagazine = false;
	/**
	 * Set from the tap that opens a group until an animation ends or a FAIL result arrives; while
	 * true, taps, touches and back are held off.
	 */
	protected boolean isGroupAnimation = false;
	/**
	 * Arms the fling-to-close gesture; set on ACTION_DOWN on the topic bar, cleared by long press,
	 * single tap or a fling that closes the group.
	 */
	private boolean mIsTouchTitleBar = false;
	@Override
	public ShelfViewAdapterBase getAdapter() {
		// Passes the current mode, so callers get the group adapter while a group is shown and the
		// main adapter otherwise.
		return getAdapter(mUnPurchasedSequelBooksViewMode);
	}

	/**
	 * モード別にAdapterを取得
	 *
	 * @param mode モード
	 * @return Adapter
	 */
	private ShelfViewAdapterBase getAdapter(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE mode) {
		ListView lv = getListViewFromMode(mode);
		if (lv == null) {
			return null;
		}

		ListAdapter adapter = lv.getAdapter();
		// A list with headers or footers wraps its adapter, so the inner one is unwrapped before
		// the cast.
		if (adapter instanceof WrapperListAdapter) {
			return (ShelfViewAdapterBase) ((WrapperListAdapter)adapter).getWrappedAdapter();
		}
		// A list with no adapter yields null here, since casting null succeeds.
		return (ShelfViewAdapterBase)adapter;
	}

	/**
	 * Both arrays are indexed by the view-mode ordinal, so the length must be at least the number
	 * of modes (currently two); the third slot is unused.
	 */
	private int m_iListTopPosition[] = { 0, 0, 0 };
	private int m_iListTop[] = { 0, 0, 0 };

	protected SelectBarController mSelectBar = null;
	private final ContentsMenuDialog mBookDialog = ContentsMenuDialog.getInstance();

	/**
	 * UnpurchasedSequelFragmentクラスを構築する
	 * @param shelfId ShelfId
	 * @param activity アクティビティ
	 */
	public UnpurchasedSequelFragment(int shelfId, BSFragmentActivity activity) {
		super(shelfId, activity);
		mUnPurchasedSequelBooksViewMode = UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS;
		// Zeroes both saved scroll positions, so the first restore of either list puts it at the
		// top.
		initialAllListViewScrollY();
		// mSimpleOnGestureListener is a field initialiser, which runs before this constructor
		// body, so it is already set here.
		mGestureDetector = new GestureDetector(activity.getApplicationContext(), mSimpleOnGestureListener);
		mShelfInfo = ShelfInfo.getInstance();
		// Shelf ID 7 matches the ID given to the sort bar in getFragmentView; the two must stay
		// equal.
		mCurrentShelfId = 7;
	}

	/**
	 * titleID must be non-null; a null title ID in row 0 throws here.
	 */
	private boolean checkErrorTitleID(String titleID) {
		return titleID.equals(EMPTY_TITLE_ID) || titleID.equals(OFFLINE_TITLE_ID) || titleID.equals(DB_ERROR_TITLE_ID);
	}

	/**
	 * 本棚リストをクリアする
	 */
	private void clearAdapter() {
		// Only the main list loses its adapter; the group list keeps its own.
		ListView lv = getUnpurchasedSequelBooksList();
		if (lv != null) {
			lv.setAdapter(null);
		}
	}

	/**
	 * ロード画面を閉じる。
	 */

	private void closeLoadingBooksView() {
		View v = getView();
		if (v != null) {
			View p ;
			// The main mode hides the inherited progress view, the group mode the progress view
			// inside this fragment's layout.
			if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS) {
				p = getLoadingBooksProgress();
			} else {
				p = v.findViewById(R.id.unpurchased_sequel_books_loading_progress);
			}
			if (p != null) {
				p.setVisibility(View.GONE);
			}

			// The main list is made visible in both modes, because showLoadingBooksView hides it
			// whatever the mode.
			View l = getUnpurchasedSequelBooksList();
			if (l != null) {
				l.setVisibility(View.VISIBLE);
			}

			// Refreshes the adapter for the current mode so rows drawn behind the progress view
			// pick up the new data.
			ShelfViewAdapterBase a = getAdapter();
			if (a != null) {
				a.notifyDataSetChanged();
			}
		}
	}

	/**
	 * グループ表示
	 *
	 * @param groupList グループ化するリスト
	 */
	private void createContentsGroupView(ArrayList<BookTitleModelSmall> groupList) {
		ListView lv = getGroupUnpurchasedSequelBooksList();
		if (lv == null) {
			return;
		}

		// Clicks go through the adapter's own listener, set below, rather than the ListView's.
		lv.setOnItemClickListener(null);
		if (groupList != null && !groupList.isEmpty()) {
			// The topic bar shows row 0's title, which getGroupData sets to the group name on
			// every row.
			TextView tv = mUnPurchasedSequelBookView.findViewById(R.id.unpurchased_sequel_books_topic_text);
				tv.setText(groupList.get(0).getTitle());
		}
		// A new adapter is built on every call, so the rows always reflect the list passed in.
		UnpurchasedSequelAdapter a = new UnpurchasedSequelAdapter(
				mActivity, groupList, this, UnpurchasedSequelAdapter.LIST_MODE.GROUP_MODE_SHOW);
		lv.setAdapter(a);
		a.setOnItemClickListener(this);
		// createContentsView only calls this in MODE_GROUP, so the assignment keeps the mode
		// rather than changing it on that path.
		mUnPurchasedSequelBooksViewMode = UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP;
		mUnPurchasedSequelBookView.findViewById(R.id.unpurchased_sequel_books_topic).setVisibility(View.VISIBLE);
		// The sort bar is hidden in the group view; createContentsListView shows it again unless
		// row 0 is an error row.
		mSortBar.setBarVisible(false);
	}

	/**
	 * Builds the group rows for titleID and never returns null: an empty fetch gives one
	 * placeholder row, and a thrown exception returns whatever rows were built before it.
	 */
	private ArrayList<BookTitleModel> getGroupData(String titleID, boolean isMagazine) {

		ArrayList<BookTitleModelSmall> groupList = new ArrayList<>();
		ArrayList<BookTitleModel> result = new ArrayList<>();
		ArrayList<BookTitleModel> newBooks = new ArrayList<>();
		ArrayList<BookTitleNoPurchasedModel> groupResult;
		try {
			int getType;
			// The same value goes to both the server call and the shelf lookup below; its meaning
			// is defined by those calls.
			getType = 1;
			// The server result is only checked for null; the rows themselves come from groupList,
			// filled by getGroupViewContents.
			groupResult = GroupViewDatabaseAccess.getTitleVolumeSmallListFromServer(BookApi.getInstance().getSession(),
					titleID, getType, null, false, isMagazine);

			// newBooks and groupList are out-parameters that this call fills for the same title.
			mShelfInstance.getGroupViewContents(titleID, true, getType, newBooks, groupList, 0);
			//未購入は0件でも0件エラーは出さない
			if(null == groupResult || groupList.isEmpty()) {
				BookTitleModel b = new BookTitleModel();
				b.setTitle(mGroupTitleName);
				b.setTitleID(EMPTY_TITLE_ID);
				result.add(b);
				return result;
			}

			String groupName = mGroupTitleName;
			// The title ID of every row comes from the first new book, so newBooks must be
			// non-empty whenever groupList is; otherwise get(0) throws and the catch returns the
			// rows built so far.
			String groupTitleID = newBooks.get(0).getTitleID();
			for (Object item : groupList) {
				// Each groupList element is cast to BookTitleNoPurchasedModel; an element of
				// another type throws here and ends the loop silently through the catch.
				BookTitleNoPurchasedModel model = (BookTitleNoPurchasedModel) item;
				// Volume fields come from each model, while title and ID are the group's, so every
				// row shares one title ID.
				BookTitleModel b = new BookTitleModel();
				b.setTitle(groupName);
				b.setTitleID(groupTitleID);
				b.setVolNo(model.getVolNo());
				b.setContentsID(model.getContentsID());
				b.setContentsName(model.getContentsName());
				b.setAuthorName(model.getAuthorName());
				b.setPublisherName(model.getPublisherName());
				b.setHas_sample(model.getHasSample());
				b.setImageURL(model.getImageURL());
				result.add(b);
	}
		} catch ( Exception ignored) {
		}
		return result;
	}

	/**
	 * グループ表示ＬＬの取得
	 *
	 * @return グループ表示ＬＬ
	 */
	private LinearLayout getGroupLayout() {
		View v = getView();
		if (v == null) {
			return null;
		}
		return (LinearLayout) v.findViewById(R.id.unpurchased_sequel_books_group);
	}

	/**
	 * グループ表示ＬＶの取得
	 *
	 * @return グループ表示ＬＶ
	 */
	private ListView getGroupUnpurchasedSequelBooksList() {
		View v = getView();
		if (v == null) {
			return null;
		}
		return (ListView) v.findViewById(R.id.unpurchased_sequel_books_group_list);
	}

	/**
	 * モードからListView取得
	 *
	 * @param mode モード
	 * @return ListView
	 */
	private ListView getListViewFromMode(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE mode) {
		// A null mode throws NullPointerException at this switch; every enum constant has its own
		// case.
		switch(mode) {
		case MODE_UNPURCHASED_SEQUEL_BOOKS:
			return getUnpurchasedSequelBooksList();
		case MODE_GROUP:
			return getGroupUnpurchasedSequelBooksList();
		default:
			break;
		}
		return null;
	}

	/**
	 * LL取得
	 *
	 * @return FLL
	 */
	private FrameLayout getUnpurchasedSequelBooksFrame(String err) {
		// Without a view this returns null before the ID is checked, so no panel is added.
		View v = getView();
		if (v == null) {
			return null;
		}
		FrameLayout fll = v.findViewById(R.id.unpurchased_sequel_books_ll);

		// A new empty panel is added on every call with an error ID, so repeated calls stack
		// panels in the frame.
		if(checkErrorTitleID(err)){
			LayoutInflater inflater = mActivity.getLayoutInflater();
			LinearLayout ld = (LinearLayout)
				inflater.inflate(R.layout.shelf_empty_panel, null);
			// A switch on the string ID; each branch sets the panel's title and detail text.
			switch(err) {
			case OFFLINE_TITLE_ID:
				((TextView) ld.findViewById(R.id.sp_message_title)).setText(R.string.no_shelf_msg_offline_title);
				((TextView) ld.findViewById(R.id.sp_message_detail)).setText(R.string.no_shelf_msg_offline_detail);
				break;
			case EMPTY_TITLE_ID:
				((TextView) ld.findViewById(R.id.sp_message_title)).setText(R.string.no_side_order_books);
				((TextView) ld.findViewById(R.id.sp_message_detail)).setText(R.string.dialog_sort_filter);
				break;
			case DB_ERROR_TITLE_ID:
				((TextView) ld.findViewById(R.id.sp_message_title)).setText(R.string.no_shelf_msg_db_error_title);
				((TextView) ld.findViewById(R.id.sp_message_detail)).setText(R.string.no_shelf_msg_db_error_detail);
				break;
			default:
				break;
			}
			// FrameLayout draws children in order, so this panel, added last, is drawn above the
			// frame's earlier children.
			fll.addView(ld);
		}

		return fll;
	}

	/**
	 * LV取得
	 *
	 * @return LV
	 */
	private ListView getUnpurchasedSequelBooksList() {
		View v = getView();
		if (v == null) {
			return null;
		}
		return (ListView) v.findViewById(R.id.unpurchased_sequel_books_list);
	}

	/**
	 * グループを閉じるアニメーション
	 */
	private void groupCloseAnimation() {

		View v = getView();
		if (v == null) {
			return;
		}

		final LinearLayout groupLayout = v.findViewById(R.id.unpurchased_sequel_books_group);
		final View ti = v.findViewById(R.id.unpurchased_sequel_books_topic);
		// Touch listeners are removed so onTouch no longer gets events from the topic bar or the
		// group panel while the main list shows.
		ti.setOnTouchListener(null);
		// The panel stays visible while it slides and is hidden only in onAnimationEnd.
		groupLayout.setVisibility(View.VISIBLE);
		groupLayout.setOnTouchListener(null);
		((ShelfListViewAdapter) getAdapter(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS)).setOnItemClickListener(this);
		TextView tv =
			v.findViewById(R.id.unpurchased_sequel_books_topic_text);
		tv.setText("");
		tv.setSelected(false);
		// Clears the magazine flag so the next group load starts from the tapped title's own
		// publish type.
		mIsGroupMagazine = false;
		mUnPurchasedSequelBooksViewMode = UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS;
		// The Y offset moves from 0 to 1.0 of its own height, sliding the group panel down off
		// screen; opening uses 1.0 to 0.
		Animation a = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF,
			0, Animation.RELATIVE_TO_SELF,
			0, Animation.RELATIVE_TO_SELF,
			0, Animation.RELATIVE_TO_SELF,
			1.0f);
		a.setDuration(LIST_ANIMATION_TIME);
		// Set before the slide starts, so touches and back stay blocked until onAnimationEnd
		// clears the flag.
		isGroupAnimation = true;
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The layout is hidden only when the slide-down finishes, so it stays drawn during
				// the animation.
				groupLayout.setVisibility(View.GONE);
				isGroupAnimation = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		groupLayout.setAnimation(a);
	}

	/**
	 * グループを開くアニメーション
	 */
	private void groupOpenAnimation() {

		View v = getView();
		if (v == null) {
			return;
		}

		final LinearLayout groupLayout = v.findViewById(R.id.unpurchased_sequel_books_group);
		final View ti = v.findViewById(R.id.unpurchased_sequel_books_topic);
		// Both the topic bar and the panel send touches to onTouch, which feeds the fling
		// detector.
		ti.setOnTouchListener(this);
		groupLayout.setVisibility(View.VISIBLE);
		groupLayout.setOnTouchListener(this);
		groupLayout.setOnClickListener(null);
		// The mode is set before the animation ends, so getAdapter in the end listener returns the
		// group adapter.
		mUnPurchasedSequelBooksViewMode = UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP;
		Animation a = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF,
				0);
		a.setDuration(LIST_ANIMATION_TIME);
		isGroupAnimation = true;
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				// The lock matches the worker thread, which fills mGroupShelfBooks under the same
				// monitor.
				synchronized(mGroupShelfBooks) {
					// After the slide-up, rows that the worker stored only in mGroupShelfBooks are
					// copied into mShelfBooks.
					mShelfBooks.clear();
					mShelfBooks.addAll(mGroupShelfBooks);
				}
				final ShelfViewAdapterBase adapter = getAdapter();
				// The adapter is looked up by the current mode, which is MODE_GROUP here, so this
				// refreshes the group list.
				adapter.updateData(mShelfBooks);
				// Invalidated followed by changed makes the list drop its rows and redraw every
				// one.
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
				isGroupAnimation = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		groupLayout.setAnimation(a);
	}

	/**
	 * 全てのListViewの<br>
	 * 最後の表示位置を初期化する。
	 */
	private void initialAllListViewScrollY() {
		initialListViewScrollY(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS);
		initialListViewScrollY(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP);
	}

	/**
	 * ListViewの最後の表示位置を初期化する。
	 *
	 * @param mode 対象となるListViewのモード
	 */
	private void initialListViewScrollY(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE mode) {
		// Ordinal 0 is the main list and 1 the group list; for example, MODE_GROUP zeroes slot 1
		// of both arrays.
		m_iListTopPosition[mode.ordinal()] = 0;
		m_iListTop[mode.ordinal()] = 0;
	}

	/**
	 * 戻るボタンがクリックされた
	 *
	 * @param v View
	 */
	private void onBackButtonClick(View v) {
		// onStart replaces the back button's listener from getFragmentView with a lambda that
		// calls this method, so after onStart the button acts only in group mode.
		if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP) {
			onBackPressed();
		}
	}
	/**
	 * モード指定のListView表示位置を保存する。
	 * updateListViewLastScrollY()とセットで実行。
	 * @param mode 保存したいListViewのモード
	 * @see #updateListViewLastScrollY(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE)
	 */
	@SuppressWarnings("deprecation")
	private void saveListViewScrollY(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE mode) {
		ListView lv = getListViewFromMode(mode);
		if (lv == null) {
			return;
		}
		// When the list has no children, no position is saved and the previous values (0 after
		// initialisation) remain.
		if (lv.getChildCount() > 0) {
			// 表示位置保存
			m_iListTopPosition[mode.ordinal()] = lv.getFirstVisiblePosition();
			// getTop is the pixel offset of the first visible child, negative when it is partly
			// scrolled off; for example, position 12 with top -40 later restores row 12 shifted 40
			// pixels up.
			m_iListTop[mode.ordinal()] = lv.getChildAt(0).getTop();
		}
	}

	/**
	 * リストの選択位置を設定する。<br>
	 *
	 * @param listSelected リストの選択位置
	 */
	private void setListSelected(int listSelected) {
		// m_listSelected is inherited and read back by getListSelected.
		Logger2.trace();
		m_listSelected = listSelected;
		Logger2.trace();
	}
	/**
	 * ロード画面を表示する。
	 */

	private void showLoadingBooksView() {
		View v = getView();
		if (v != null) {
			// The main list is hidden in both modes; the group list is not hidden and stays under
			// its own progress view.
			View l = getUnpurchasedSequelBooksList();
			if (l != null) {
				l.setVisibility(View.GONE);
			}
			View p ;
			if (mUnPurchasedSequelBooksViewMode != UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP) {
				p = getLoadingBooksProgress();
			} else {
				p = v.findViewById(R.id.unpurchased_sequel_books_loading_progress);
			}
			if (p != null) {
				p.setVisibility(View.VISIBLE);
				// The progress view gets the shelf background each time it is shown.
				ShelfUtil.setShelfBackground(mActivity, p);
			}
		}
	}
	/**
	 * Starts one background load of the group rows for title_id, reading mIsGroupMagazine at the
	 * time of the call.
	 */
	private void startDisplayContentsThread(String title_id) {
		// The old thread is only dropped, not stopped, and it still holds its own handler, so a
		// stale thread can still post its result after a new one starts.
		if (mDisplayContentsThread != null || mDisplayContentsHandler != null) {
			mDisplayContentsThread = null;
			mDisplayContentsHandler = null;
		}

		// The no-argument Handler constructor binds to the calling thread's Looper, so this must
		// be called from a thread that has one, such as the UI thread.
		mDisplayContentsHandler = new DisplayContentsHandler();
		mDisplayContentsThread =
			new DisplayContentsThread(mDisplayContentsHandler, title_id, mIsGroupMagazine);
		mDisplayContentsThread.start();
	}

	/**
	 * ListViewの最後の表示位置を更新する。<br>
	 * @param mode 更新するListViewのモード
	 * @see #saveListViewScrollY(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE)
	 */
	@SuppressWarnings("deprecation")
	private void updateListViewLastScrollY(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE mode) {

		AbsListView lv = getListViewFromMode(mode);
		if (lv == null) {
			return;
		}
		// The saved position is consumed once and then reset to 0, so a second restore without a
		// new save scrolls back to the top.
		lv.setSelectionFromTop(m_iListTopPosition[mode.ordinal()], m_iListTop[mode.ordinal()]);
		initialListViewScrollY(mode);
	}

	/**
	 * Turns a load result into either closing the progress view (FAIL) or a posted rebuild of the
	 * current mode's list.
	 */
	public class DisplayContentsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Clearing the reference lets startDisplayContentsThread start a fresh thread.
			if (mDisplayContentsThread != null) {
				mDisplayContentsThread = null;
			}

			if (msg.what == FAIL) {
				closeLoadingBooksView();
				isGroupAnimation = false;
			} else {
				// The rebuild is posted so the view work runs on getDataHandler's thread instead
				// of the worker.
				getDataHandler.post(() -> runContentsUpdate());
			}
		}

		private DisplayContentsHandler() {
		}

		private void runContentsUpdate() {
			// The list is chosen by the mode when this runs, not when the load started, so a mode
			// change in between decides which data is shown.
			if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS) {
				synchronized(mShelfBooks) {
					// Locks the list passed in, matching the monitor the worker uses when it
					// writes it.
					createContentsView(false, BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
				}
			} else {
				synchronized(mGroupShelfBooks) {
					createContentsView(false, BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mGroupShelfBooks);
				}
			}
			closeLoadingBooksView();
		}

		/**
		 * Static entry that runs the same rebuild for a given handler instance.
		 */
		static void runContentsUpdate(DisplayContentsHandler handler) {
			handler.runContentsUpdate();
		}
	}

	/**
	 * Loads one group in the background; title ID and magazine flag are captured at construction,
	 * so later changes to the fragment's fields do not affect it.
	 */
	public class DisplayContentsThread extends Thread {
		private Handler mHandler;
		private String mTitleID;
		private boolean isMagazine;

		public DisplayContentsThread(Handler h, String titleID, boolean isMagazine) {
			mHandler = h;
			mTitleID = titleID;
			this.isMagazine = isMagazine;
		}

		@Override
		public void run() {
			// The server and database work runs here, off the UI thread.
			ArrayList<BookTitleModel> groupList = getGroupData(mTitleID, isMagazine);

			Message msg = new Message();

			// getData never returns null, because every failure is swallowed and yields a partial
			// or empty list, so the FAIL branch is not reached from this code path.
			if (groupList == null) {
				msg.what = FAIL;
			} else {
				// The worker copies into mShelfBooks only when the group view is not
				// mid-animation; while the open animation runs, its end listener moves
				// mGroupShelfBooks into mShelfBooks instead, so the adapter is not swapped under a
				// running animation.
				if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP && isGroupAnimation) {
					synchronized(mGroupShelfBooks) {
						mGroupShelfBooks.clear();
						mGroupShelfBooks.addAll(groupList);
					}
				} else {
					synchronized(mGroupShelfBooks) {
						mGroupShelfBooks.clear();
						mGroupShelfBooks.addAll(groupList);
					}
					synchronized(mShelfBooks) {
						mShelfBooks.clear();
						mShelfBooks.addAll(groupList);
					}
				}
				msg.what = SUCCESS;
			}
			// handleMessage is called directly, so the handler body runs on this worker thread
			// rather than the main looper; UI work reaches the main thread only through
			// getDataHandler.post, while FAIL calls closeLoadingBooksView here.
			mHandler.handleMessage(msg);
		}
	}

	/**
	 * ソートボタンのイベントリスナー
	 */
	public class MainShelfSortButtonListener implements SortBarListener {

		private MainShelfSortButtonListener() {
		}

		@Override
		public void onNotifySortCancel(SortBarController s) {
			// Cancel only removes the progress view; the list keeps its previous data.
			closeLoadingBooksView();
		}

		@Override
		public void onNotifySortComplete(SortBarController s, ArrayList<BookTitleModelSmall> data) {
			// The flag, the list swap and the cache clear happen under one lock, so readers never
			// see a cleared list with a stale cache.
			synchronized(mShelfBooks) {
				mSortingFlg = SORTING_UPDATE;
				mShelfBooks.clear();
				mShelfBooksCache.clearBookTitleModelCache();
				mShelfBooks.addAll(data);
			}
			// The view rebuild is posted to getDataHandler, since this callback may arrive off the
			// main thread.
			getDataHandler.post(() -> runSortComplete());
		}

		@Override
		public void onNotifySortFailed(SortBarController s) {
			// Failure behaves like cancel: the progress view is closed and the old rows remain.
			closeLoadingBooksView();
		}

		@Override
		public void onNotifySortStart(SortBarController s) {
			// Sets the inherited sort flag and shows the progress view, which stays until
			// complete, cancel or failure closes it.
			mSortingFlg = SORTING_START;
			showLoadingBooksView();
		}

		private void runSortComplete() {
			synchronized(mShelfBooks) {
				// Rebuilds with the current edit state, whereas runContentsUpdate always passes
				// false.
				createContentsView(isEdit(), BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, mShelfBooks);
			}
			closeLoadingBooksView();
		}

		/**
		 * Static entry that runs the same rebuild for a given listener instance.
		 */
		static void runSortComplete(MainShelfSortButtonListener listener) {
			listener.runSortComplete();
		}
	}

	@Override
	public void createContentsListView(ArrayList<BookTitleModelSmall> bookList) {
		// An empty list leaves the current adapter, panels and sort bar as they were.
		if (bookList.isEmpty()) {
			return;
		}
		// This call is made only for its side effect of adding an error panel when row 0 carries
		// an error ID.
		getUnpurchasedSequelBooksFrame(bookList.get(0).getTitleID());
		ListView lv = getUnpurchasedSequelBooksList();

		if (lv == null) {
			return;
		}
		lv.setOnItemClickListener(null);
		// Each call builds a new list-mode adapter directly over bookList.
		mListAdapter =
			new UnpurchasedSequelAdapter(mActivity, bookList, this, UnpurchasedSequelAdapter.LIST_MODE.LIST_MODE_SHOW);
		lv.setAdapter(mListAdapter);
		// Error placeholder rows must not open the book menu, so the listener is left unset for
		// them.
		mListAdapter.setOnItemClickListener(checkErrorTitleID(bookList.get(0).getTitleID()) ? null : this);
		// In group mode the topic bar is shown, matching createContentsGroupView.
		if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP) {
			mUnPurchasedSequelBookView.findViewById(R.id.unpurchased_sequel_books_topic).setVisibility(View.VISIBLE);
		}
		// Example: row 0 with ID "offline" hides the sort bar and leaves clicks off; any other
		// title ID shows the bar.
		mSortBar.setBarVisible(!checkErrorTitleID(bookList.get(0).getTitleID()));
	}

	@Override
	public void createContentsView(boolean doEdit,
		BSFragmentActivity.STATUS viewMode,
		ArrayList<BookTitleModelSmall> booksButtonList) {
		// When the base class says the UI cannot be touched, the rebuild is skipped and the
		// progress view stays as it was.
		if(!canUiProcessing()) {
			Logger2.warn();
			return;
		}
		ListView lv = getUnpurchasedSequelBooksList();
		if (lv == null) {
			return;
		}
		// Child views inside rows do not take focus, so a tap selects the row as a whole.
		lv.setItemsCanFocus(false);
		// Resets the inherited sort flag, which onNotifySortComplete set to SORTING_UPDATE.
		mSortingFlg = SORTING_NOT_START;

		if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP) {
			createContentsGroupView(booksButtonList);
			// The restore runs right after the adapter is set so that setSelectionFromTop applies
			// to the new rows.
			updateListViewLastScrollY(mUnPurchasedSequelBooksViewMode);
			// getGroupLayout returns null when the fragment has no view, but canUiProcessing and
			// the list lookup above are expected to rule that out.
			if (getGroupLayout().getVisibility() != View.VISIBLE) {
				groupOpenAnimation();
			}
		} else {
			createContentsListView(booksButtonList);
			updateListViewLastScrollY(mUnPurchasedSequelBooksViewMode);
			// Coming back from a group slides the panel down only if it is still showing.
			if (getGroupLayout().getVisibility() == View.VISIBLE) {
				groupCloseAnimation();
			}
		}
	}

	@Override
	public void displayContentsFromDB() {
		// The main mode reloads through the sort bar, whose listener delivers rows to
		// onNotifySortComplete; the group mode loads through the worker thread.
		if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS) {
			if (mSortBar == null) {
				return;
			}
			mSortBar.startSortBooks(SortBarController.VIEW_MODE.MODE_LIST);
		} else {
			// This null check also guards the group path, so nothing loads before getFragmentView
			// has created the sort bar.
			if(mSortBar == null) {
				return;
			}
			startDisplayContentsThread(mGroupTitleID);
		}
	}

	@Override
	public View getFragmentView() {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflated without a parent; the caller attaches the returned root.
		mUnPurchasedSequelBookView = inflater.inflate(R.layout.unpurchased_sequel_book_list_fragment, null);

		mSortBar = new SortBarController(
				mActivity,
				(ViewGroup) mUnPurchasedSequelBookView.findViewById(R.id.unpurchased_sequel_books_sort_bar)
				);

		MainShelfSortButtonListener l =
				new MainShelfSortButtonListener();
		// The listener gets sort start, complete, cancel and failure, and drives the progress view
		// and the list rebuild.
		mSortBar.setEventListener(l);
		mSortBar.setShelfID(7);
		mUnPurchasedSequelBookView.findViewById(R.id.back_button).setOnClickListener(this);
		// The group panel's touch listener is attached from the start; groupCloseAnimation removes
		// it and groupOpenAnimation adds it back.
		mUnPurchasedSequelBookView.findViewById(R.id.unpurchased_sequel_books_group).setOnTouchListener(this);

		return mUnPurchasedSequelBookView;
	}
	@Override
	public int getListSelected() {
		return m_listSelected;
	}

	@Override
	public int getMyShelfID() {
		// Reports the default shelf from ShelfInfo, not mCurrentShelfId.
		return mShelfInfo.getDefaultShelfId();
	}

	@Override
	public ShelfListViewAdapter getShelfListViewAdapter(Context context, int shelfID,
		ArrayList<BookTitleModelSmall> bookList, AbstractBSBaseFragment shelf) {
		// No shelf list or thumbnail adapter is built here; both lists use
		// UnpurchasedSequelAdapter instead.
		return null;
	}

	@Override
	public String getShelfName() {
		return "";
	}

	@Override
	public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context context,
		int shelfID, ArrayList<BookTitleModelSmall> bookList, AbstractBSBaseFragment shelf) {
		return null;
	}

	@Override
	public boolean onBackPressed() {
		//ソート中もしくはグループからの再表示時アニメーション中は戻らないようにする。
		if (mSortBar != null && mSortBar.isSorting() || isGroupAnimation) {
			mSortBar.cancel(false);
			return true;
		}
		
		if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP) {
			// The mode is switched back before reloading so displayContentsFromDB takes the sort
			// path and rebuilds the main list.
			mUnPurchasedSequelBooksViewMode = UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS;
			if (mGroupTitleID != null) {
				mGroupTitleID = null;
			}
			// With the mode reset, this takes the sort-bar path; the group rows stay in
			// mGroupShelfBooks until the next group load replaces them.
			displayContentsFromDB();
			return true;
		}

		// The adapter is cleared only after the base class handles back, and false tells the
		// caller this fragment did not consume the event.
		super.onBackPressed();
		clearAdapter();
		return false;
	}
	@Override
	public void onClick(View v) {
		// back_button is the only ID handled; clicks from other views are ignored.
		switch(v.getId()) {
			case R.id.back_button:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sort settings are loaded before any view exists, so the sort bar sees current values
		// when it is created.
		SortSettings.getInstance().load();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored during open or close, because the lists and mShelfBooks are being
		// swapped and positions may not match the rows shown.
		if (isGroupAnimation) {
			return;
		}
		// The tapped position is stored in both modes.
		setListSelected(position);
		BookTitleModel selected_book = null;
		if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP) {
			// position indexes the backing list directly, so it must match the adapter rows
			// without any header offset.
			selected_book = (BookTitleModel) mGroupShelfBooks.get(position);
			// In group mode every tap opens the book menu for that volume.
			mBookDialog.show(mActivity, selected_book, ContentsMenuDialog.getInstance().menuItems,
					TitleMode.TITLE_VOL_NAME);
		} else {
			// Main-mode rows come from mShelfBooks, which onNotifySortComplete fills.
			selected_book = (BookTitleModel) mShelfBooks.get(position);
			//未購入続編を選択した場合はそのタイトルのグループ表示を行う
			if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS) {
				mUnPurchasedSequelBooksViewMode = UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP;
				mGroupTitleID = selected_book.getTitleID();
				mGroupTitleName = selected_book.getTitle();
				// A publish type ID of "5" marks the title as a magazine for the server query;
				// Objects.equals tolerates a null type.
				mIsGroupMagazine = Objects.equals(selected_book.getPublish_type_id(), "5");
				// The flag is set before loading so the worker keeps mShelfBooks untouched and the
				// open animation end performs the swap.
				isGroupAnimation = true;
				// The main list position is saved before switching, so the close path can restore
				// it through updateListViewLastScrollY.
				saveListViewScrollY(UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS);
				displayContentsFromDB();
			}
			//それ以外はメニューポップアップ
			else {
				mBookDialog.show(mActivity, selected_book,
						ContentsMenuDialog.getInstance().menuItems,
						TitleMode.TITLE_VOL_NAME);
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();

		((TextView) mActivity.findViewById(R.id.unpurchased_sequel_books_topic_text)).setSelected(true);
		( (RelativeLayout) mActivity.findViewById(R.id.back_button)).setOnClickListener(
				v -> onBackButtonClick(v));
		DownloadSettings ds = DownloadSettings.instance;
		// The shared settings instance is reloaded with the activity before its sort order is
		// read.
		ds.load(mActivity);
		// Ascending order maps to 0 and every other order to 1.
		if (ds.sortOrder == SortOrder.ASCENDING) {
			mSeriesOrder = 0;
		} else {
			mSeriesOrder = 1;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning true swallows touches outside the group view or during animation, so they do
		// not reach the list underneath.
		if (isGroupAnimation || mUnPurchasedSequelBooksViewMode != UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_GROUP) {
			return true;
		}

		// Only a press that starts on the topic bar arms the fling gesture; long press and tap
		// disarm it.
		if (v.getId() == R.id.unpurchased_sequel_books_topic &&
				event.getAction() == MotionEvent.ACTION_DOWN) {
			mIsTouchTitleBar = true;
		}

		// Every event that gets this far goes to the detector, so it can follow the whole gesture
		// from ACTION_DOWN.
		mGestureDetector.onTouchEvent(event);
		// Returning false lets the list keep scrolling and receiving clicks while the detector
		// watches.
		return false;
	}

	/**
	 * Watches gestures on the topic bar and the group panel and closes the group on a downward
	 * fling.
	 */
	private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener =
		new GestureDetector.SimpleOnGestureListener() {

			@Override
			public void onLongPress(MotionEvent event) {
				// A long press disarms the fling, so a later drag does not close the group.
				mIsTouchTitleBar = false;
			}

			@Override
			public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
				boolean result = false;
				// A downward fling that is more vertical than horizontal, begun on the title bar,
				// closes the group like back.
				if (mIsTouchTitleBar && velocityY > 0.0 && Math.abs(velocityY) > Math.abs(velocityX)) {
					// The mode is MODE_GROUP here, so onBackPressed returns to the main list.
					onBackPressed();
					result = true;
					mIsTouchTitleBar = false;
				}

				return result;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				mIsTouchTitleBar = false;

				// Returning false leaves the tap to the list's own click handling.
				return false;
			}
		};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Data and cache start empty, so rows from a previous visit are not drawn before the first
		// load finishes.
		mShelfBooks.clear();
		mShelfBooksCache.clearBookTitleModelCache();
		AnalyticsTracker.getInstance().setCurrentScreen(mActivity,"unpurchase", "SolraFenFragment");

		showLoadingBooksView();
		// postUpdateDisplay is inherited and starts the first load behind the progress view.
		postUpdateDisplay();

		isMoving = false;

	}

	@Override
	public void requestNotifyDataSetChanged() {
		ListView lv;
		// Picks the list the same way getAdapter does, but acts only when the adapter is an
		// UnpurchasedSequelAdapter, so a wrapped or missing adapter is left alone.
		if (mUnPurchasedSequelBooksViewMode == UNPURCHASED_SEQUEL_BOOKS_VIEW_MODE.MODE_UNPURCHASED_SEQUEL_BOOKS) {
			lv = getUnpurchasedSequelBooksList();
		} else {
			lv = getGroupUnpurchasedSequelBooksList();
		}
		if (lv == null) {
			return;
		}
		final ListAdapter a = lv.getAdapter();
		if (a instanceof UnpurchasedSequelAdapter) {
			((UnpurchasedSequelAdapter)a).notifyDataSetInvalidated();
			((UnpurchasedSequelAdapter)a).notifyDataSetChanged();
			// Refreshes the list's drawable state after the rows are redrawn.
			lv.refreshDrawableState();
		}
	}

	/**
	 * Static entry that forwards to the private back-button handler for a given fragment.
	 */
	static void onBackButtonClick(UnpurchasedSequelFragment fragment, View v) {
		fragment.onBackButtonClick(v);
	}
}
