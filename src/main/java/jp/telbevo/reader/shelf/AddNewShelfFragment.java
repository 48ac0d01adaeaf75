/*
 * A pager page that lets the user create a new bookshelf from an empty-shelf screen. After the
 * view is created, a posted task shows the empty message and an add button. The button opens
 * either a plain name dialog (account not registered) or a name dialog with a lock checkbox. Each
 * OK listener validates the name through checkEditedShelfName, which on error reopens the same
 * kind of dialog; valid names reach addBookShelf, and locked shelves only do so after
 * LockShelfController reports success. mEditText, mCheckBox and isClicked are shared between the
 * dialogs and listeners and are cleared as each step consumes them.
 */
package jp.telbevo.reader.shelf;

import app.analytics.AnalyticsTracker;
import app.helper.PreferenceEditor;
import app.error.DatabaseException;
import app.dialog.CommonDialog;
import app.dialog.EditTextDialog;
import app.dialog.InformationDialog;
import app.dialog.ViewDialog;
import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.LockSettings;
import app.storage.BookDatabase;
import app.storage.BookshelfQuery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookShelfModel;

/**
 * NewShelf推加のためのフラグメント
 *
 *
 */
public class AddNewShelfFragment extends BSFragment implements TitleIndicatorInterface {
    private static final String LOG_TAG = "AddNewShelfFragment";
    /**
     * Shelf list used to validate new names; addBookShelf replaces it with a fresh instance after
     * each save so later checks see the new shelf.
     */
    private ShelfInfo mShelfInfo = null;
    private BookDatabase mBookInstance;
    /**
     * Edit box of whichever name dialog was created last; the OK and lock callbacks read the name
     * from here, and it is set to null once the name has been taken for saving.
     */
    private EditText mEditText;
    /**
     * Lock checkbox, set only by showEditCheckDialog; the plain dialog path never touches it.
     */
    private CheckBox mCheckBox;
    private ShelfLayoutInfo mShelfLayoutInfo = null; // 本棚レイアウト情報
    private View mEmptyView = null;
    /**
     * True from the button tap until the dialog is cancelled, the lock is cancelled, the page is
     * reactivated by back-press or the view is recreated; while it is true and the edit dialog is
     * showing, further taps are ignored.
     */
    private boolean isClicked = false;
    /**
     * Created with the Looper of the constructing thread, so posted tasks run on that thread.
     */
    private Handler handler = new Handler();

    public AddNewShelfFragment(final int position, final BSFragmentActivity parent) {
        super(position, parent);
    }

    @Override
    public String getShelfName() {
        return mActivity.getString(R.string.TabTitle_AddNewBookShelf);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public boolean onPrepareSynchronization(final int pos) {
        // Synchronization may proceed only when no name entry is visible and no information dialog
        // is showing; a non-null mEditText that is no longer shown does not block it.
        if (null == mEditText || !mEditText.isShown()) {
            InformationDialog id = mActivity.mInformationDialog;
            if (null == id || !id.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActive(final int pos) {
        mActivity.closeOptionsMenu();
    }

    @Override
    public void onActiveForBackPressed() {
        isClicked = false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isPager() {
        return true;
    }

    @Override
    public void onMoveCancel() {
        return;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both checks matter because onCreate leaves mShelfLayoutInfo null when permissions are
        // missing, and mEmptyView is null before the view exists.
        if (mEmptyView != null) {
            if (mShelfLayoutInfo != null) {
                ShelfUtil.setupEmptyView(mEmptyView, mShelfLayoutInfo);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without every required permission, the method returns early, and mShelfInfo,
        // mBookInstance and mShelfLayoutInfo stay null.
        if (PermissionResult.ALL_WITH_PERMISSION
                != PermissionChecker.checkPermissions(mActivity, PermissionChecker.getRequiredPermissions())) {
            return;
        }
        mShelfInfo = ShelfInfo.getInstance();
        mBookInstance = BookDatabase.getInstance();
        mShelfLayoutInfo = new ShelfLayoutInfo(mActivity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        isClicked = false;
        // The layout is inflated with no parent and then placed in a ScrollView, which becomes the
        // page's root view.
        ScrollView sv = new ScrollView(mActivity);
        View v = inflater.inflate(R.layout.newshelf_layout, null);
        sv.addView(v);
        return sv;
    }
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the posted task and onConfigurationChanged can reach the empty message, the
        // button and the shelf layout.
        mEmptyView = view;
        // The widget setup runs as a separate message after onViewCreated has returned, not
        // inline.
        handler.post(new Runnable() {

            @Override
            public void run() {
                TextView tv = (TextView) mEmptyView.findViewById(R.id.EmptyMessage);
                tv.setVisibility(View.VISIBLE);
                TextView tv2 = (TextView) mEmptyView.findViewById(R.id.EmptyMessageKana);
                tv2.setVisibility(View.VISIBLE);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // ダイアログのボタンがタップされないための処理
                        if (true == isClicked) {
                            // A repeat tap is dropped only while the edit dialog is actually
                            // showing; if isClicked is still true but the dialog is gone, the tap
                            // opens a new dialog.
                            EditTextDialog d = mActivity.mEditDialog;
                            if (null != d && d.dialog.isShowing()) {
                                return;
                            }
                        }

                        // The dialog opens only when checkEditable(null) allows it; otherwise the
                        // tap does nothing.
                        if (true == checkEditable(null)) {
                            // 編集ボタン入力不可用
                            isClicked = true;
                            AnalyticsTracker.getInstance().logEvent("add_bookshelf");

                            // アカウント状態に応じてロックダイアログの表示を行う。
                            AccountStatus state = AccountInfo.INSTANCE.getAccountStatus();
                            // Unregistered accounts get the name-only dialog; any other status
                            // gets the dialog with the lock checkbox, opened empty.
                            if (state == AccountStatus.NOT_REGISTERED) {
                                showEditDialog();
                            } else {
                                showEditCheckDialog(false);
                            }
                        }
                    }
                };
                ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.EmptyButton);
                imageView.setOnClickListener(clickListener);
                imageView.setVisibility(View.VISIBLE);

                // 本のない書棚の配置
                ShelfUtil.setupEmptyView(mEmptyView, mShelfLayoutInfo);

                // 背景更新対応
                ShelfUtil.setShelfBackground(mActivity, mEmptyView);
            }
        });
        // Runs before the posted task, so the flag is already false when the button becomes
        // tappable.
        isClicked = false;
    }

    /**
     * ロック設定完了ダイアログのボタン処理
     */
    public class completeSetLockListener implements DialogInterface.OnClickListener {

        /**
         * Used for both buttons of the lock-complete dialog; either way the shelf is created
         * locked, and the negative button additionally turns the dialog off for later shelves.
         */
        @Override
        public void onClick(final DialogInterface dialog, final int button) {
            if (DialogInterface.BUTTON_NEGATIVE == button) {
                // ダイアログ表示フラグ切り替え
                LockSettings.getInstance().setCompleteSetLockDialogSkip(true);
            }
            // mEditText still holds the lock dialog's box here because ADDShelfCheckPosiListener
            // did not clear it before handing off to the lock controller.
            String shelfName = mEditText.getText().toString();
            mEditText = null;
            mCheckBox = null;
            addBookShelf(shelfName, true);
        }
    }

    /**
     * 本棚ロック証明リスナ
     */
    public class AddShelfLockCertifiedListener implements LockShelfListener {

        @Override
        public void onNotifySuccess() {
            // Once the lock is set, the completion dialog is shown unless it was turned off; both
            // branches end in addBookShelf with pLock true.
            if (!LockSettings.getInstance().getCompleteSetLockDialogSkip()) {
                // ロック設定完了ダイアログを表示する。
                String message = String.format(mActivity.getString(R.string.LockShelfSettingDialog_message),
                        mEditText.getText().toString());

                mActivity.mConfirmDialog = new CommonDialog(mActivity, R.string.LockShelfSettingDialog_title,
                        message, R.string.DIALOG_BTNTXT_OK, R.string.DialogNoDisplay, new completeSetLockListener(),
                        new completeSetLockListener(), false);
            } else {
                String shelfName = mEditText.getText().toString();
                mEditText = null;
                mCheckBox = null;
                addBookShelf(shelfName, true);
            }
        }

        @Override
        public void onNotifyCancel() {
            // The lock step was abandoned, so no shelf is saved and the add button is unblocked.
            isClicked = false;
        }
    }

    /**
     * ShelfInfo 推加処理
     *
     * @param pShelfName String 本棚名
     * @param pLock ロック状態 true：ロックON false:ロックOFF
     */
    private void addBookShelf(final String pShelfName, final boolean pLock) {
        // Builds a normal, non-default shelf with the "shelf" icon; hasLock is 0 and becomes 1
        // only for locked shelves.
        BookShelfModel bs = new BookShelfModel();
        bs.setAttribute(BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL);
        bs.setDefault((byte) 0);

        bs.setShelfName(pShelfName);
        bs.setIcon("shelf");
        bs.setHasLock((byte) 0);
        if (true == pLock) {
            bs.setHasLock((byte) 1);
        }
        // DBの更新
        int shelfId = -1;
        try {
            // The new shelf goes last among user-editable shelves, e.g. with 3 such shelves it
            // gets list order 4.
            int shelf_index =
                    mBookInstance.queryShelves(BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK).size() + 1;

            bs.setUserListOrder(shelf_index);

            // The save is synchronized on the shared database instance, so writers that lock the
            // same object run one at a time.
            synchronized (mBookInstance) {
                shelfId = mBookInstance.saveShelf(bs, -1);
            }
        } catch (DatabaseException e) {
            e.toString();
            Logger2.d();
            // On a database error the user sees the save-error dialog, and the method returns
            // before analytics, the ShelfInfo refresh or any pager change.
            mActivity.mInformationDialog = new InformationDialog(mActivity, R.string.DialogSaveBookshelfError_title,
                    R.string.DialogSaveBooshelfError);

            return;
        }
        // Logged only after a successful save, with the shelf name as the "name" parameter.
        Bundle params = PreferenceEditor.createBundle("name", pShelfName);

        AnalyticsTracker.getInstance().logEvent("set_bookshelf_name", params);

        // ShelfInfoの最新化
        ShelfInfo.updateInstance();
        mShelfInfo = ShelfInfo.getInstance();
        mActivity.setPagerIndex(mShelfInfo.getPositionByShelfId(shelfId));
        mActivity.notifyAddUserShelfFragment(false);

        // 推加完了後は先頭ページへ戻る
        final int findex = 0;

        mActivity.setPagerIndex(findex);
    }

    /**
     * 新規本棚名チェック処理
     *
     * @param shelfNameNotTrim
     *            String 新本棚名
     * @param aNeedCheckbox
     *            エラー後にロック付きダイアログを再表示するか
     * @return チェックOKならtrue
     */
    private boolean checkEditedShelfName(final String shelfNameNotTrim, final boolean aNeedCheckbox) {
        StringBuilder builder = new StringBuilder();
        int ret =
                ShelfUtil.checkEditedShelfName(mActivity, shelfNameNotTrim, this.mShelfInfo, builder);
        // A nonzero result from ShelfUtil.checkEditedShelfName picks the error title: 1 input
        // error, 3 same name, 2 name limit, 4 no shelf, any other code uses the add-shelf title;
        // the message text comes from builder.
        if (0 != ret) {
            // Each code from the shared checker is turned into a dialog title here, while builder
            // supplies the message text.
            int titleId = 0;
            if (1 == ret) {
                titleId = R.string.DialogInputError_title;
            } else if (4 == ret) {
                titleId = R.string.DialogNoBookshelf_title;
            } else if (3 == ret) {
                titleId = R.string.DialogSameShelf_title;
            } else if (2 == ret) {
                titleId = R.string.DialogShelfMax_title;
            } else {
                titleId = R.string.DialogAddShelf_title;
            }
            mActivity.mInformationDialog = new InformationDialog(mActivity, getString(titleId),
                    new String(builder), R.string.DIALOG_BTNTXT_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // The retry reopens the kind of dialog that produced the name, always
                            // empty, because showEditCheckDialog(false) does not restore earlier
                            // input.
                            if (true == aNeedCheckbox) {
                                showEditCheckDialog(false);
                            } else {
                                showEditDialog();
                            }
                        }
                    },
                    Boolean.FALSE);
            // Returning false tells the OK listener to stop, so nothing is saved until the retried
            // dialog passes.
            return false;
        }
        return true;
    }

    /**
     * 本棚編集用ダイアログの表示
     */
    private void showEditDialog() {
        // A new EditText is made each time, so a name from an earlier dialog is never carried
        // over; the dialog is stored in mEditDialog, which the button's repeat-tap check reads.
        mEditText = new EditText(mActivity);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mActivity.mEditDialog = new EditTextDialog(mActivity, mEditText, R.string.DialogAddShelf_title,
                new ADDShelfPosiListener(), new ADDShelfNagaiListener(), true);
    }

    /**
     * 本棚編集用ダイアログの表示
     */
    private void showEditCheckDialog(final boolean pFlg) {
        LayoutInflater inflater =
                (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View checkView = inflater.inflate(R.layout.editableshelf_with_lock_layout, null);

        Editable shelfName = null;
        boolean isLock = false;
        // With pFlg true, the old text and checkbox state are copied before the widgets are
        // replaced, e.g. "Novels" with the box ticked comes back ticked, with the cursor after the
        // "s".
        if (true == pFlg && null != mEditText && null != mCheckBox) {
            shelfName = mEditText.getText();
            isLock = mCheckBox.isChecked();
        }

        mEditText = (EditText) checkView.findViewById(R.id.EditableShelf);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setText(shelfName);
        if (null != shelfName) {
            mEditText.setSelection(shelfName.length());
        }

        mCheckBox = (CheckBox) checkView.findViewById(R.id.LockCheckBox);
        mCheckBox.setText(R.string.BSISL_TEXT_CREATE_WITH_LOCK);
        mCheckBox.setChecked(isLock);
        // Opaque black text.
        mCheckBox.setTextColor(0xff000000);

        // パスワード登録済みの場合はボタンを2つにする
        LockSettings lockSettings = LockSettings.getInstance();
        // Settings are loaded before hasPassword is read. When a password exists the neutral
        // button is omitted; otherwise a neutral button leads to the password notice.
        lockSettings.load(mActivity);
        if (lockSettings.hasPassword() == true) {
            mActivity.mEditCheckDialog = new ViewDialog(mActivity, checkView, new ADDShelfCheckPosiListener(), null,
                    new ADDShelfNagaiListener());
        } else {
            mActivity.mEditCheckDialog = new ViewDialog(mActivity, checkView, new ADDShelfCheckPosiListener(),
                    new ADDShelfCheckNeutralListener(), new ADDShelfNagaiListener());
        }
    }

    /**
     * NewShelf編集無しボタン処理
     */
    public class ADDShelfNagaiListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Cancelling only unblocks the add button; mEditText and mCheckBox keep their old
            // widgets.
            isClicked = false;
        }
    }

    /**
     * 
     * NewShelf編集OKボタン処理
     */
    public class ADDShelfPosiListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Guards against the field having been cleared already, for example by an earlier OK
            // on the same dialog.
            if (null == mEditText) {
                return;
            }
            String shelfName = mEditText.getText().toString();
            // Cleared before validation; on failure the retry dialog creates a new EditText
            // anyway.
            mEditText = null;
            if (false == checkEditedShelfName(shelfName, false)) {
                return;
            }
            addBookShelf(shelfName, false);
        }
    }

    /**
     * 
     * NewShelf編集（Lock付き）OKボタン処理
     */
    public class ADDShelfCheckPosiListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Unlike the plain OK listener, this one has no null check; it relies on
            // showEditCheckDialog having set both widgets.
            String shelfName = mEditText.getText().toString();
            if (false == checkEditedShelfName(shelfName, true)) {
                return;
            }
            // Locked shelves are saved only through AddShelfLockCertifiedListener, so the widgets
            // are kept for that listener to read the name.
            if (true == mCheckBox.isChecked()) {
                // 書斎ロック用のダイアログを表示する。
                LockShelfController lockShelfController = LockShelfController.getInstance(mActivity);
                lockShelfController.setEventListener(new AddShelfLockCertifiedListener());
                lockShelfController.setShelfName(shelfName);
                lockShelfController.showDialog(LockShelfController.LOCK_SHELF_TYPE.LOCK_SETTING);
                return;
            }
            // For an unlocked shelf, both widgets are cleared and the shelf is saved at once.
            mEditText = null;
            mCheckBox = null;
            addBookShelf(shelfName, false);
        }
    }

    /**
     * 
     * NewShelf編集（Lock付き）Passwordボタン処理
     */
    public class ADDShelfCheckNeutralListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // パスワード登録ボタンがタップされた場合は案内ダイアログを開き、閉じたらロック付きダイアログを再表示する
            mActivity.mInformationDialog = new InformationDialog(mActivity, R.string.PassWordDialog_Title,
                    R.string.PassWordAddDialog_Label, R.string.DIALOG_BTNTXT_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            showEditCheckDialog(true);
                        }
                    }, Boolean.FALSE, Boolean.TRUE);
        }
    }
}
