/*
 * Shows the shelf-selection pane: fixed sample, keep and home shelves with book counts, a
 * searchable list of user shelves, and a top bar whose add and edit items open the shelf-name
 * dialogs or the shelf edit screen. Lifecycle callbacks reload the shared ShelfInfo singleton and
 * rebuild the list through createView, and the search keyword typed into the search bar is stored
 * so onResume can reapply it. Adding a shelf passes through a chain of dialogs that share the
 * mEditText and mCheckBox fields: name entry, validation, an optional lock setup and a
 * lock-complete notice, ending in addBookShelf. Shelf taps return to the pager through
 * backToShelf.
 */
package jp.telbevo.reader.shelf;

import app.storage.PreferenceManager2;
import app.storage.BookDatabase;
import app.storage.BookshelfQuery;
import app.storage.PreferenceKey;

import app.dialog.EditTextDialog;
import app.dialog.InformationDialog;
import app.dialog.MessageDialog;
import app.dialog.SearchKeyListener;
import app.dialog.ViewDialog;

import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;

import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.LockSettings;

import app.alert.AlertDialogFactory;
import app.error.DatabaseException;
import app.analytics.AnalyticsTracker;
import app.helper.PreferenceEditor;
import app.analytics.AnalyticsAction;
import app.shelf3.ShelfLifecycleKt;
import app.shelfselect.DeleteAction;
import app.topbar.TopAppBarController;
import app.topbar.ViewModelHost;
import app.trailing.ItemId;
import kotlin.Lazy;
import kotlin.Unit;
import org.koin.android.scope.AndroidScopeComponent;
import org.koin.androidx.scope.FragmentExtKt;
import org.koin.core.scope.Scope;
import shelf.detail.config.ObtainViewModel;
import shelfselect.ShelfSelectInitValue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.shelf.bar.SearchBarController;

public class ShelfSelectFragment extends BSFragment implements ShelfEditFragment.OnDoBackListener, ViewModelHost, AndroidScopeComponent

{
	private static final String		LOG_TAG				= "ShelfSelect";

	private RelativeLayout 		mShelfLayout;
	private ListView mShelfListView;
	private ShelfInfo			mShelfInfo			= null;
	private ShelfLayoutInfo		mShelfLayoutInfo	= null;
	private BookDatabase		mBookInstance;
	private AccountStatus		mValidate;
	private AccountInfo			accountPref			= AccountInfo.INSTANCE;

	private ShelfListAdapter	shelfAdapter;
	private int					scrollToPosition;
	private boolean				isSkipFragment		= false;	// 画面表示せずに自動で戻る場合に処理を実施しない
	private boolean				isPassToPosition	= false;	// 位置を直接開くか

	/**
	 * Last keyword committed from the search bar. onResume reapplies it, and onRefresh and
	 * showShelfEdit reset it to empty.
	 */
	private String				mKeySearch			= "";

	private SearchBarController			mSearchBar;
	/**
	 * mEditText and mCheckBox hold the views of the dialog that is currently open, so later dialog
	 * callbacks can read the name and lock choice. Each successful path sets them back to null
	 * before calling addBookShelf, and the callbacks treat a null mEditText as a failure.
	 */
	private EditText			mEditText;
	private CheckBox			mCheckBox;

	/**
	 * Created lazily on first getScope call and tied to this fragment, so view models fetched
	 * through it share the fragment's lifetime.
	 */
	private final Lazy<Scope>	scopeLazy			= FragmentExtKt.fragmentScope(this, true);	// トップバーのViewModelを画面のスコープから取得する

	/**
	 * コンストラクタ
	 */
	public ShelfSelectFragment(Integer layoutid, int currentindex, BSFragmentActivity callbackfragment) {
		super(currentindex, callbackfragment);
	}

	/**
	 * 絞込み完了
	 * @param keyword
	 */
	private void executeSearch(String keyword) {

		// A non-empty keyword narrows the adapter through its Filter, while an empty one asks the
		// adapter to restore the full unfiltered list.
		if (true != TextUtils.isEmpty(keyword)) {
			shelfAdapter.getFilter().filter(keyword);
		} else {
			shelfAdapter.refreshDataAfterClearKeySearch();
		}
	}

	/**
	 * シェルフ一覧画面の初期表示
	 */
	private void createView() {

		// Returns without building anything when UI work is not allowed. Every caller (onActive,
		// onRefresh, onViewCreated) relies on this guard.
		if(!canUiProcessing()) {
			Logger2.debug();
			return;
		}

		final LinearLayout layout = (LinearLayout) mActivity.findViewById(R.id.shelfSelectContentLayout);
		// Returning true marks each touch on the content layout as handled.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		try {
			// If either count query throws, the stack trace is printed and both count views keep
			// whatever text they already had.
			int sampleShelfCnt = BookDatabase.getInstance().countShelfBooks(mShelfInfo.getSampleShelfId());
			int keepShelfCnt = BookDatabase.getInstance().countShelfBooks(mShelfInfo.getKeepShelfId());
			TextView sampleBookCount = (TextView) mActivity.findViewById(R.id.sampleBookCount);
			TextView keepBookCount = (TextView) mActivity.findViewById(R.id.keepBookCount);
			sampleBookCount.setText(String.valueOf(sampleShelfCnt));
			keepBookCount.setText(String.valueOf(keepShelfCnt));

		} catch (DatabaseException e) {
			e.printStackTrace();
		}

		// 固定棚へのリスナー登録
		RelativeLayout sampleShelf = (RelativeLayout) mActivity.findViewById(R.id.bookshelfSample);
		RelativeLayout bookshelfRental = (RelativeLayout) mActivity.findViewById(R.id.bookshelfRental);
		RelativeLayout bookshelfHome = (RelativeLayout) mActivity.findViewById(R.id.bookshelfHome);

		// One listener serves all three fixed shelves and tells them apart by view id.
		DefaultBookShelfListener defaultBookShelfListener = this.new DefaultBookShelfListener();
		sampleShelf.setOnClickListener(defaultBookShelfListener);
		bookshelfRental.setOnClickListener(defaultBookShelfListener);
		bookshelfHome.setOnClickListener(defaultBookShelfListener);

		// 本棚リストのアダプター
		shelfAdapter = new ShelfListAdapter(mActivity, R.layout.shelf_list_item, mShelfInfo);

		mShelfListView = (ListView) mActivity.findViewById(R.id.shelf_select_listview);
		mShelfListView.setAdapter(shelfAdapter);
		shelfAdapter.setShelfListAdapterListener(new AdapterListener());
	}

	@Override
	public boolean isPager() {
		return false;
	}

	@Override
	public void onActive(int type) {
		// For any type other than 3, shelf data is reloaded. The list is rebuilt only if
		// createView has already made an adapter, so the first activation does not build the view
		// early.
		if (type == 3) {
			// Setting this before going back makes onCreateView return null, so no layout is
			// inflated for a screen that is being left.
			isSkipFragment = true;
			mActivity.onBackKeyPressed();			// 同期処理が中断したら元の画面へ戻る
		} else {
			updateShelfInfo();
			if (null != shelfAdapter) {
				createView();						// 編集した本棚名・削除した本棚を一覧に反映する
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.debug();
		super.onCreate(savedInstanceState);

		// 権限チェック
		final PermissionResult permcd = PermissionChecker.check(mActivity, PermissionChecker.requiredPermissions());
		if (PermissionResult.ALL_WITH_PERMISSION != permcd) {
			return;
		}

		mShelfLayoutInfo = new ShelfLayoutInfo(mActivity);
		updateShelfInfo();

		this.mBookInstance = BookDatabase.getInstance();
		mValidate = this.accountPref.getAccountStatus();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup viewGroup, Bundle savedInstanceState) {

		// A skipped screen gets no view at all.
		if (true == isSkipFragment) {
			return null;
		}

		// The pane is inflated once and reused on later onCreateView calls.
		if (null == mShelfLayout) {
			mShelfLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.shelf_select_pane, null);
		}
		return mShelfLayout;
	}

	@Override
	public void onDoBackFromShelfEdit(int position) {
		// Called by the shelf edit screen on the way back; onResume consumes the flag once to
		// scroll the list. Positive positions shift down by one row, so 5 becomes 6, while 0 (and
		// any negative value) is kept unchanged.
		isPassToPosition = true;
		if (0 < position) {
			scrollToPosition = position + 1;
		} else {
			scrollToPosition = position;
		}
	}

	@Override
	public void onMoveCancel() {
	}

	@Override
	public void onPause() {
		// Hides the keyboard before pausing so it does not remain open over the next screen.
		if (this.mSearchBar != null) {
			this.mSearchBar.hideSoftKeyboard();
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareSynchronization(int mode) {
		return true;
	}

	@Override
	public void onRefresh() {
		// A full refresh resets the search as well, so the rebuilt list is unfiltered.
		// onRefreshData below only reloads the data and leaves the view alone.
		updateShelfInfo();
		mKeySearch = "";
		if(null != mSearchBar) {
			mSearchBar.clearKeySearch();
		}
		createView();
	}

	@Override
	public void onRefreshData() {
		updateShelfInfo();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A stored keyword takes priority: it is trimmed and applied again, and then the scroll
		// restore is skipped. The pending position is kept until a resume with no keyword.
		if (!mKeySearch.equals("") && !TextUtils.isEmpty(mKeySearch)) {
			executeSearch(mKeySearch.trim());
			this.mSearchBar.commitSearchText();
		} else if (isPassToPosition == true) {
			isPassToPosition = false;
			// The list view may not yet be cached if createView bailed out, so it is looked up
			// again here.
			if (null == mShelfListView) {
				mShelfListView = (ListView) mActivity.findViewById(R.id.shelf_select_listview);
			}
			mShelfListView.setSelection(scrollToPosition);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new controller is built on each start. Its callback filters the list, commits the
		// text, and stores the raw keyword so onResume can repeat the search.
		this.mSearchBar = new SearchBarController(this.mActivity, new SearchBarController.SearchBarCallback() {
			@Override
			public void onExecute(final String text) {
				executeSearch(text);
				ShelfSelectFragment.this.mSearchBar.commitSearchText();
				ShelfSelectFragment.this.mKeySearch = text;
			}
		}, this);

		this.mSearchBar.getSearchEditText().setHint(R.string.bookshelf_search_key);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// createView runs first so the list and fixed shelves exist before top-bar events can call
		// into them.
		createView();
		// トップバーの追加・編集ボタン
		DeleteAction topAppBar = (DeleteAction) getTopAppBarController();
		ShelfLifecycleKt.observeTopAppBarOf(this, topAppBar, (AnalyticsAction) new ObtainViewModel<Object>(4, this, new ShelfSelectInitValue(this)).invoke(), true);
		// Item events are collected only while the fragment is started. The add item opens the
		// new-shelf dialog, the edit item opens the shelf edit screen, and other ids are ignored.
		ShelfLifecycleKt.collectEventsWhenStartedOf(this, topAppBar.getItemEvents(), itemId -> {
			if (itemId == ItemId.RegistBook) {
				showAddBookShelfDialog();
			} else if (itemId == ItemId.EditModeItem) {
				toBookShelfEdit();
			}
			return Unit.INSTANCE;
		});
	}

	@Override
	public Scope getScope() {
		return scopeLazy.getValue();
	}

	@Override
	public void onCloseScope() {
	}

	@Override
	public TopAppBarController getTopAppBarController() {
		// Built the same way as the view model in onViewCreated, then cast to DeleteAction, which
		// onViewCreated relies on.
		return (DeleteAction) new ObtainViewModel<Object>(5, this, new ShelfSelectInitValue(this)).invoke();
	}

	/**
	 * 本棚を追加
	 *
	 * @param shelfName
	 * @param hasLock
	 */
	private void addBookShelf(final String shelfName, final boolean hasLock) {
		final BookShelfModel shelfElem = new BookShelfModel();
		// A new shelf is always a normal, non-default shelf with the "shelf" icon. It is locked
		// only when hasLock is true.
		shelfElem.setAttribute(BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL);
		shelfElem.setDefault(0);
		shelfElem.setShelfName(shelfName);
		shelfElem.setIcon("shelf");
		shelfElem.setHasLock(0);
		if (true == hasLock) {
			shelfElem.setHasLock(1);
		}

		final int shelfId;
		try {
			final BookDatabase bookInstance = this.mBookInstance;
			// The new shelf goes after the existing user shelves: with 4 already present its order
			// is 5.
			shelfElem.setUserListOrder(bookInstance.queryShelves(BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK).size() + 1);

			// The save runs while holding the shared database instance's monitor, so other code
			// synchronizing on that instance cannot interleave.
			synchronized (bookInstance) {
				shelfId = bookInstance.saveShelf(shelfElem, -1);
			}
		} catch (DatabaseException e) {
			e.toString();
			Logger2.error();
			// On a database failure the user sees the update-error dialog, and no analytics event
			// is logged and no navigation happens.
			this.showFailedAddShelfDialog();
			return;
		}
		Bundle bundle = PreferenceEditor.createBundle("name", shelfName);
		AnalyticsTracker.getInstance().logEvent("set_bookshelf_name", bundle);
		// ShelfInfo is reloaded so the position lookup on the next line includes the shelf that
		// was just saved.
		updateShelfInfo() ;
		this.mActivity.setPagerIndex(mShelfInfo.getPositionByShelfId(shelfId));

		// The pager index is set to the new shelf's position, the activity is notified that a user
		// shelf was added, and then the index is set to 0.
		this.mActivity.notifyAddUserShelfFragment(false);
		this.mActivity.setPagerIndex(0);
	}

	/**
	 * 指定位置の本棚へ戻る
	 * @param index
	 */
	private void backToShelf(final int index) {

		Logger2.debug();
		// Screen tracking is told to skip when the target is neither index 0 nor 1 nor the page
		// already shown.
		if(index != 1 && index != 0 && index != this.mActivity.getCurIndicatorPage()) {
			AnalyticsTracker.getInstance().skipScreenTracking = true;
		}
		// Stacked fragments are cleared and the shelves refreshed before switching, so the pager
		// reflects current data when it shows the target index.
		mActivity.RemoveAllStackedFragment();
		mActivity.refreshShelf();
		mActivity.changeShelfFragment(index);
	}

	/**
	 * 本棚名がバリデーションする
	 * @param mNewShelfName
	 * @param needCheckbox
	 * @return boolean
	 * @see #addBookShelf(String, boolean)
	 */
	private boolean checkEditedShelfName(final String mNewShelfName, final boolean needCheckbox) {

		int resultCode = 0;
		StringBuilder appendMessage = new StringBuilder();

		// ShelfUtil fills appendMessage with extra detail that is shown as the second text of the
		// error dialog.
		resultCode = ShelfUtil.checkEditedShelfName(this.mActivity, mNewShelfName, this.mShelfInfo, appendMessage);
		if (0 != resultCode) {
			int messageId;
			// These result codes come from ShelfUtil.checkEditedShelfName: 1 is empty or spaces
			// only, 2 is length, 3 is a name that already exists, and 4 is character type. Any
			// other nonzero code falls back to the generic create-shelf message.
			switch (resultCode) {
				case 2 :
					messageId = R.string.bookshelf_invalid_name_length_the_user;
					break;
				case 4 :
					messageId = R.string.bookshelf_invalid_name_chartype_the_user;
					break;
				case 1 :
					messageId = R.string.bookshelf_invalid_name_only_space;
					break;
				case 3 :
					messageId = R.string.bookshelf_invalid_name_existing_the_user;
					break;
				default :
					messageId = R.string.bookshelf_create_new_create_shelf;
			}

			// After the user acknowledges the error, the same kind of dialog is reopened: the
			// checkbox dialog with empty fields, or the plain name dialog. The method then returns
			// false, so the caller stops without adding.
			this.mActivity.mInformationDialog = new InformationDialog(this.mActivity, this.getString(messageId), new String(appendMessage), R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					if (true == needCheckbox) {
						showEditCheckDialog(false);
					} else {
						showEditDialog();
					}
				}
			}, false);

			return false;
		}

		return true;
	}

	/**
	 * 本棚が追加可否チェックする
	 *
	 * @return boolean
	 * @see #showAddBookShelfDialog()
	 */
	public boolean checkAddShelfEnable() {
		int shelfCnt;
		try {
			final BookDatabase bookInstance = this.mBookInstance;
			// Counts user-editable shelves with the same query addBookShelf uses for ordering.
			shelfCnt = bookInstance.queryShelves(BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK).size();
		} catch (DatabaseException e2) {
			e2.toString();
			Logger2.error();
			// A database error returns false, which showAddBookShelfDialog handles by showing the
			// same limit message as a full shelf list.
			return false;
		}

		// The limit is 300 user shelves: 299 still allows an add, 300 does not.
		if (shelfCnt < 300) {
			return true;
		} else {
			return false;
		}
	}

	public boolean checkEditShelfEnable() {

		// Editing is possible only when at least one user-editable shelf exists. Otherwise
		// toBookShelfEdit only logs.
		if (0 < mShelfInfo.getUserEditShelfList().size()) {
			return true;
		} else {
			return false;
		}
	}

	public ShelfLayoutInfo getSizeCalcInstance() {
		return this.mShelfLayoutInfo;
	}

	/**
	 * 追加ボタン押下の処理
	 */
	public void showAddBookShelfDialog() {
		// The add_bookshelf event is logged only when the dialog actually opens.
		if (true == this.checkAddShelfEnable()) {
			AnalyticsTracker.getInstance().logEvent("add_bookshelf");
			this.showEditCheckDialog(false);
		} else {
			Context context = this.getActivity();
			Logger2.debug();

			String mess = context.getString(R.string.bookshelf_invalid_add_cannot_exceed);
			AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
			builder.setTitle(R.string.bookshelf_invalid_title);
			builder.setMessage(mess);
			builder.setPositiveButton(R.string.dialog_ok, null);
			builder.create().show();
		}
	}

	/**
	 * 編集ダイアログを表示する
	 *
	 * @param isShowText
	 * @see #addBookShelf(String, boolean)
	 */
	@SuppressLint("InflateParams")
	private void showEditCheckDialog(boolean isShowText) {
		LayoutInflater inflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dvieww = inflater.inflate(R.layout.shelf_edit_checkbox_dialog, null);

		Editable content = null;
		boolean isChecked = false;
		// With isShowText true, the name and lock choice are copied from the previous dialog's
		// views before those fields are replaced. The help dialog uses this so the user's input
		// survives the round trip, while validation errors pass false and start from empty fields.
		if (true == isShowText && null != this.mEditText && null != this.mCheckBox) {
			content = this.mEditText.getText();
			isChecked = this.mCheckBox.isChecked();
		}

		this.mEditText = (EditText) dvieww.findViewById(R.id.shelf_edit_name);
		this.mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		this.mEditText.setText(content);
		if (null != content) {
			// When text is restored, the cursor is placed after it.
			this.mEditText.setSelection(content.length()); // カーソルを末尾に
		}
		this.mCheckBox = (CheckBox) dvieww.findViewById(R.id.shelf_edit_lock_check);
		this.mCheckBox.setText(R.string.lock_password_config_again);
		this.mCheckBox.setChecked(isChecked);
		this.mCheckBox.setTextColor(Color.BLACK);

		final LockSettings lockSettings = LockSettings.getInstance();
		lockSettings.load(this.mActivity);
		// Any checkbox dialog still showing is cancelled so only one is open at a time.
		if (null != this.mActivity.mEditCheckDialog && this.mActivity.mEditCheckDialog.dialog.isShowing()) {
			this.mActivity.mEditCheckDialog.dialog.cancel();
		}

		// The neutral help button is offered only when no lock password is set yet; with a
		// password the dialog has just the positive button.
		if (lockSettings.hasPassword()) {
			this.mActivity.mEditCheckDialog = new ViewDialog(this.mActivity, dvieww, new ADDShelfCheckPosiListener(), null, null);
		} else {
			this.mActivity.mEditCheckDialog = new ViewDialog(this.mActivity, dvieww, new ADDShelfCheckPosiListener(), new ADDShelfCheckNeutralListener(),null);
		}
	}

	/**
	 * 本棚名入力ダイアログを表示する
	 */
	private void showEditDialog() {
		// The plain name dialog has no lock checkbox, and its positive listener always adds an
		// unlocked shelf.
		this.mEditText = new EditText(this.mActivity);
		this.mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		this.mActivity.mEditDialog = new EditTextDialog(this.mActivity, this.mEditText, R.string.bookshelf_create_new_create_shelf, new ADDShelfPosiListener(), null, true);
	}

	private void showFailedAddShelfDialog() {
		final String msg = this.mActivity.getString(R.string.bookshelf_sqlite_update_error);
		Logger2.debug();

		AlertDialog.Builder builder = AlertDialogFactory.newBuilder(this.mActivity);
		builder.setTitle(R.string.bookshelf_unexpected_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.dialog_ok, null);
		builder.create().show();
	}

	/**
	 * 本棚編集
	 */
	public void toBookShelfEdit() {
		if (true == this.checkEditShelfEnable()) {
			this.showShelfEdit();
		} else {
			Logger2.debug();
		}
	}


	/**
	 * 本棚編集画面へ移動する
	 */
	private void showShelfEdit() {
		Logger2.debug();

		if (null == this.mShelfListView) {
			this.mShelfListView = (ListView) this.mActivity.findViewById(R.id.shelf_select_listview);
		}

		// The keyword and the first visible row are passed to the edit screen, and the search here
		// is cleared. The edit screen reports a position back through onDoBackFromShelfEdit.
		String mKeyTemp = this.mKeySearch;
		this.mKeySearch = "";
		this.mSearchBar.clearKeySearch();
		int firstVisiblePosition = this.mShelfListView.getFirstVisiblePosition();
		this.mActivity.goToShelfEditFragment(mKeyTemp, firstVisiblePosition, this);
	}

	private void updateShelfInfo() {
		// ShelfInfo is a shared singleton that must be rebuilt before it is read, so the cached
		// mShelfInfo always points at the latest instance.
		ShelfInfo.updateInstance();
		mShelfInfo = ShelfInfo.getInstance();
	}

	// ----

	public class ADDShelfCheckNeutralListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// ヘルプ（お知らせ）ダイアログ表示
			final Context context = ShelfSelectFragment.this.mActivity;
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showEditCheckDialog(true);
				}
			};

			AlertDialog.Builder builder = AlertDialogFactory.newBuilder(context);
			builder.setTitle(R.string.bookshelf_lock_help_alert_title);
			builder.setMessage(R.string.bookshelf_lock_help_alert_message);
			builder.setPositiveButton(R.string.dialog_ok, positiveListener);
			// Not cancelable, so the only way out is OK, which always leads back to the checkbox
			// dialog.
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	public class AdapterListener implements ShelfListAdapter.ShelfListAdapterListener
	{
		public AdapterListener() {

		}

		@Override
		public void onBookShelfSelected(int shelfId) {
			if (null != ShelfSelectFragment.this.mSearchBar) {
				ShelfSelectFragment.this.mSearchBar.hideSoftKeyboard();
			}

			// An id of -1 means no shelf and is ignored, apart from the keyboard being hidden.
			if (shelfId != -1) {
				int index = ShelfSelectFragment.this.mShelfInfo.getPositionByShelfId(shelfId);
				backToShelf(index);
			}
		}

		@Override
		public void onErrorExit() {
			// While an error dialog is already showing, further error reports are dropped instead
			// of stacking a second dialog.
			if (null != ShelfSelectFragment.this.mActivity.mErrorDialog && ShelfSelectFragment.this.mActivity.mErrorDialog.dialog.isShowing()) {
				return;
			}

			ShelfSelectFragment.this.mActivity.mErrorDialog = new MessageDialog(ShelfSelectFragment.this.mActivity, R.string.exception_update_error_shelf_title, R.string.exception_update_error_shelf_message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the error clears stacked fragments and reloads the
							// shelves.
							ShelfSelectFragment.this.mActivity.RemoveAllStackedFragment();
							ShelfSelectFragment.this.mActivity.refreshShelf();
						}
					});
		}

		@Override
		public void onReloadListAfterSearch() {
			if (null == ShelfSelectFragment.this.mShelfListView) {
				ShelfSelectFragment.this.mShelfListView = (ListView) ShelfSelectFragment.this.mActivity.findViewById(R.id.shelf_select_listview);
			}
			// After a search reloads the list, it scrolls to the first row.
			ShelfSelectFragment.this.mShelfListView.setSelection(0);
		}
	}

	public class ADDShelfCheckPosiListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (null == ShelfSelectFragment.this.mEditText) {
				ShelfSelectFragment.this.showFailedAddShelfDialog();
				return;
			}

			String editedName = ShelfSelectFragment.this.mEditText.getText().toString();
			// Validation failure shows its own error dialog and reopens the checkbox dialog, so
			// nothing else happens here.
			if (false == ShelfSelectFragment.this.checkEditedShelfName(editedName, true)) {
				return;
			}

			// A checked box starts lock setup for the entered name, and the fields stay set
			// because AddShelfLockCertifiedListener reads them afterwards. Unchecked, the fields
			// are cleared and an unlocked shelf is added right away.
			if (true == ShelfSelectFragment.this.mCheckBox.isChecked()) {
				final LockShelfController lockShelfController = LockShelfController.getInstance(ShelfSelectFragment.this.mActivity);
				lockShelfController.setEventListener(new AddShelfLockCertifiedListener());
				lockShelfController.setShelfName(editedName);
				lockShelfController.showDialog(LockShelfController.LOCK_SHELF_TYPE.LOCK_SETTING);
			} else {
				ShelfSelectFragment.this.mEditText = null;
				ShelfSelectFragment.this.mCheckBox = null;
				ShelfSelectFragment.this.addBookShelf(editedName, false);
			}
		}
	}

	public class ADDShelfPosiListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (null == ShelfSelectFragment.this.mEditText) {
				ShelfSelectFragment.this.showFailedAddShelfDialog();
				return;
			}
			String editedName = ShelfSelectFragment.this.mEditText.getText().toString();
			// The field is cleared before validation, so when validation fails the reopened plain
			// dialog starts with a new EditText.
			ShelfSelectFragment.this.mEditText = null;
			if (false == ShelfSelectFragment.this.checkEditedShelfName(editedName, false)) {
				return;
			}

			ShelfSelectFragment.this.addBookShelf(editedName, false);
		}
	}

	public class AddShelfLockCertifiedListener implements LockShelfListener
	{
		/**
		 * Cancelling lock setup adds no shelf, and the dialog fields are left as they are.
		 */
		@Override
		public void onNotifyCancel() {
		}

		@Override
		public void onNotifySuccess() {
			// 処理完了後に実行する
			if (null == ShelfSelectFragment.this.mEditText) {
				ShelfSelectFragment.this.showFailedAddShelfDialog();
				return;
			}

			LockSettings.getInstance();
			// The preference decides whether to show the lock-complete notice first or to add the
			// locked shelf immediately.
			final boolean flg = PreferenceManager2.getInstance().getBoolean("COMPLETE_SET_LOCK_DIALOG_SKIP", false, PreferenceKey.LOCK_SHELF_PREFERNCE);
			if (false == flg) {
				// The notice includes the entered shelf name, inserted through the format string.
				final String message = String.format(ShelfSelectFragment.this.mActivity.getString(R.string.lock_same_drop_down_complete_set_lock_message), ShelfSelectFragment.this.mEditText.getText().toString());

				// Both buttons use the same listener class: OK and "do not display again" each add
				// the locked shelf, and the second one also sets the skip preference.
				completeSetLockListener listener1 = new completeSetLockListener();
				completeSetLockListener listener2 = new completeSetLockListener();
				Logger2.debug();
				AlertDialog.Builder builder = AlertDialogFactory.newBuilder(ShelfSelectFragment.this.mActivity);
				builder.setTitle(R.string.lock_same_drop_down_complete_set_lock_title);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.dialog_ok, listener1);
				builder.setNegativeButton(R.string.lock_same_settings_dialog_do_not_display_again, listener2);
				builder.setOnKeyListener(new SearchKeyListener(0));
				// Not cancelable, so one of the two buttons is always pressed and the shelf is
				// always added.
				builder.setCancelable(false);
				builder.create().show();
			} else {
				String newSelectShelfName = ShelfSelectFragment.this.mEditText.getText().toString();
				ShelfSelectFragment.this.mEditText = null;
				ShelfSelectFragment.this.mCheckBox = null;
				ShelfSelectFragment.this.addBookShelf(newSelectShelfName, true);
			}
		}
	}

	public class completeSetLockListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the negative button, "do not display again", sets the skip preference that
			// onNotifySuccess checks.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				LockSettings.getInstance().setCompleteSetLockDialogSkip(true);
			}
			if (null == ShelfSelectFragment.this.mEditText) {
				ShelfSelectFragment.this.showFailedAddShelfDialog();
				return;
			}
			String newSelectShelfName = ShelfSelectFragment.this.mEditText.getText().toString();
			ShelfSelectFragment.this.mEditText = null;
			ShelfSelectFragment.this.mCheckBox = null;
			ShelfSelectFragment.this.addBookShelf(newSelectShelfName, true);
		}
	}

	public class DefaultBookShelfListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bookshelfHome:
				// Home and sample map their shelf ids to pager positions and return there, while
				// the rental view opens the keep screen instead. Any other id does nothing.
				final int homeShelfindex = mShelfInfo.getPositionByShelfId(mShelfInfo.getHomeId());
				backToShelf(homeShelfindex);
				return;
			case R.id.bookshelfSample:
				final int sampleShelfindex = mShelfInfo.getPositionByShelfId(mShelfInfo.getSampleShelfId());
				backToShelf(sampleShelfindex);
				return;
			case R.id.bookshelfRental:
				mActivity.goToKeepFragment();
				return;
			default:
				return;
			}
		}

	}
}
