/*
 * Shows the recently read books as a list-only shelf inside the host activity, with sorting and
 * pull-to-refresh turned off. Tapping a row runs ShelfUtil.checkLastMember and a license check,
 * then either offers to remove an expired title or opens it. An empty result raises a no-books
 * dialog whose buttons lead back. Clearing history goes through a confirmation that marks the
 * history deleted and redisplays the list. On back, the fragment tells its host listener whether
 * the list was empty.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import app.alert.AlertDialogFactory;
import app.analytics.AnalyticsTracker;
import app.dialog.InformationDialog;
import app.dialog.SearchKeyListener;
import app.display.Logger2;
import app.error.DatabaseException;
import app.error.ServerException;
import app.helper.PreferenceEditor;
import app.license.BookLicenseChecker;
import app.prefs.ReadingHistory;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

/**
 * 最近読んだ本の一覧.
 */
public class RecentBookListFragment extends AbstractBSMainFragment {

    /** ログ用タグ */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "RecentBookListFragment";

    /** アダプター */
    private RecentBookListAdapter myListAdapter = null;

    /** 無書籍ダイアログ */
    private InformationDialog mInfoDlg = null;

    /** リスナ */
    OnEventsFromFragmentListener mCallback;

    /**
     * コンストラクタ.
     *
     * @param mode
     *            モード
     * @param pmain
     *            BSFragmentActivity
     */
    public RecentBookListFragment(int mode, BSFragmentActivity pmain) {
        super(mode, pmain);
        // Uses the shared ShelfInfo instance; onItemClick reads its recommend shelf ID.
        mShelfInfo = ShelfInfo.getInstance();
        // This fixed ID is what getMyShelfID reports for this fragment.
        mCurrentShelfId = -3;
    }

    /**
     * Builds and shows a confirmation dialog; nothing changes until Yes is pressed.
     */
    private void deleteRecentlyPreference() {
        DialogInterface.OnClickListener alertPositive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes logs the choice as ok, marks the history deleted and then requests a
                // redisplay so the list reflects the deletion.
                Bundle params = PreferenceEditor.createBundle("select", "ok");
                AnalyticsTracker.getInstance().logEvent("remove_latest_history", params);

                // 最近読んだ本の履歴を削除済みとする。
                new ReadingHistory().markDeleted();

                postUpdateDisplay();
            }
        };

        DialogInterface.OnClickListener alertNegative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No only logs the cancel choice and leaves the history untouched.
                Bundle params = PreferenceEditor.createBundle("select", "cancel");
                AnalyticsTracker.getInstance()
                        .logEvent("remove_latest_history", params);
            }
        };

        String message = mActivity.getString(R.string.PreferenceNavigator_ConfirmClearRecents_Message);

        Logger2.trace();
        AlertDialog.Builder alertDialogBuilder = AlertDialogFactory.createBuilder(mActivity);
        alertDialogBuilder.setTitle(R.string.PreferenceNavigator_ConfirmClearRecents_Title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.Common_Button_Yes, alertPositive);
        alertDialogBuilder.setNegativeButton(R.string.Common_Button_No, alertNegative);
        alertDialogBuilder.setOnKeyListener(new SearchKeyListener(0));
        // Cancelling by back press or by tapping outside the dialog is turned off.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void disablePullto() {
        // Guarded because the list may not exist yet; it is called again on activation, view
        // creation and sync end so pull-to-refresh stays off.
        if (getList() != null) {
            getList().setPullToRefreshEnabled(false);
        }
    }

    /**
     * 本の表示を行う
     */
    private void openViewer(View v, int position) {
        // Delegates to the base class's row-tap handling with the tapped view and position.
        onTouchListView(v, position);
    }

    /**
     * リストの選択位置を設定
     * @param listSelected リストの選択位置
     */
    private void setListSelected(int listSelected) {
        m_listSelected = listSelected;
    }

    /**
     * 書籍がないときのダイアログ表示
     */
    private void showNoBookDialog() {
        // Returns early while a previous dialog is still showing, so repeated empty loads do not
        // stack dialogs.
        if (mInfoDlg != null) {
            if (mInfoDlg.isShowing()) {
                return;
            }
        }
        // ダイアログ表示
        mInfoDlg = new InformationDialog(mActivity, R.string.NoBooks_Title,
                R.string.NoBooks_NoRecentHistory, new NoBooksListener(0), new NoBooksListenerKey(0));
    }

    /**
     * 書籍がないときのリスナークラス
     */
    public class NoBooksListener implements DialogInterface.OnClickListener {
        public NoBooksListener(int i) {
            this();
        }

        private NoBooksListener() {}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button sends the activity through its back-key handling.
            mActivity.onBackKeyPressed();
        }
    }

    /**
     * 書籍がないときのキーリスナークラス
     */
    public class NoBooksListenerKey implements DialogInterface.OnKeyListener {
        public NoBooksListenerKey(int i) {
            this();
        }

        private NoBooksListenerKey() {}

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back dismisses the dialog before going back and returns true to consume the key;
            // other keys return false and get default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                mActivity.onBackKeyPressed();
                return true;
            }
            return false;
        }
    }

    /**
     * 表示リストの作成の最終処理を行う。
     */
    @Override
    public void createContentsListView(final ArrayList<BookTitleModelSmall> books) {
        // Runs after the base class builds the list, so the sort bar it set up can then be hidden.
        super.createContentsListView(books);

        // ソートバーを非表示
        getSortBar().setBarVisible(false);
    }

    /**
     * 棚表示作成.
     *
     * @param showNotify
     *            「接続中」を表示する場合はtrue,しない場合はfalse
     * @param mode
     *            モード
     * @param books
     *            タイトル情報
     */
    @Override
    public void createContentsView(boolean showNotify, BSFragmentActivity.STATUS mode,
            final ArrayList<BookTitleModelSmall> books) {
        // 接続中の表示はせず、常に一覧表示とする
        mode = BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST;
        super.createContentsView(false, mode, books);
        // Pull-to-refresh is turned off after the base call, on whatever list the base set up.
        disablePullto();

        // Only a non-null empty list shows the no-books dialog; null books do nothing.
        if (books == null || books.size() > 0) {
            // 何もしない
        } else {
            showNoBookDialog();
        }
    }

    /**
     * 本棚のアダプター取得.
     *
     * @return アダプター
     */
    @Override
    public ShelfViewAdapterBase getAdapter() {
        // Null until getShelfListViewAdapter has run.
        return myListAdapter;
    }

    /**
     * リストの選択位置を取得
     */
    @Override
    public int getListSelected() {
        return m_listSelected;
    }

    /**
     * 自分棚ID取得
     *
     * @return 自分棚ID
     */
    @Override
    public int getMyShelfID() {
        // Always returns the fixed ID set in the constructor.
        return mCurrentShelfId;
    }

    @Override
    public ShelfListViewAdapter getShelfListViewAdapter(Context context, int resourceID,
            ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment bsFragment) {
        // Stored so that getAdapter returns this same instance.
        myListAdapter = new RecentBookListAdapter(context, resourceID, books, bsFragment);
        return myListAdapter;
    }

    @Override
    public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context context, int resourceID,
            ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment bsFragment) {
        // 一覧のみなので未使用。
        return null;
    }

    /**
     * 表示する棚名.
     *
     * @return 棚名
     */
    @Override
    public String getShelfName() {
        // This screen has no shelf name, so callers get null.
        return null;
    }

    /**
     * ユーザの履歴クリア
     */
    public void handleDeleteHistory() {
        // The confirmation dialog opens only when checkEditable(null) returns true.
        if (checkEditable(null)) {
            deleteRecentlyPreference();
        }
    }

    /**
     * ページ表示かどうか.
     *
     * @return ページ表示の場合true
     */
    @Override
    public boolean isPager() {
        // Reports non-paged display for this list-only screen.
        return false;
    }

    /**
     * アクティブ時にメニューを閉じ、プルリフレッシュを無効にする。
     */
    @Override
    public void onActive(final int lastTransition) {
        super.onActive(lastTransition);
        // Closes any open options menu on activation and turns pull-to-refresh off again.
        mActivity.closeOptionsMenu();
        disablePullto();
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        try {
            // If the context does not implement the listener, the ClassCastException is swallowed
            // and mCallback keeps its previous value.
            mCallback = (OnEventsFromFragmentListener) activity;

        } catch (ClassCastException ex) {
            // 何もしない
        }
    }

    @Override
    public boolean onBackPressed() {
        // True when no books are shown: 0 books gives is_refresh=true and 3 books gives false, and
        // the host receives the value under PARM_IS_REFRESH.
        boolean isRefresh = mShelfBooks.size() <= 0;
        Bundle data = new Bundle();
        data.putBoolean(OnEventsFromFragmentListener.PARM_IS_REFRESH, isRefresh);

        mCallback.onBackToFragment(OnEventsFromFragmentListener.ONEVENTS_FROM.RECENT_LIST, data);

        return false;
    }

    @Override
    public void onEndSynchronization(int syncStatus) {
        // The sync status is ignored; pull-to-refresh is turned off again after each
        // synchronization.
        disablePullto();
    }

    /**
     * リストをタップしたときのイベント.
     *
     * @param parent
     *            リスト
     * @param view
     *            タップされた行
     * @param position
     *            カーソルのポジション
     * @param id
     *            ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is stored first and then read back, so later steps use the same value that
        // getListSelected reports.
        setListSelected(position);
        position = getListSelected();
        // The full model comes from the cache, keyed by the tapped entry and the recommend shelf
        // ID.
        BookTitleModel bookTitleModel = mShelfBooksCache.getBookTitleModel(mShelfBooks.get(position),
                mShelfInfo.getRecommendShelfId());

        // ダウンロード中以外はcheckLastMemberの結果がfalseなら中断する
        if (bookTitleModel.getStatus() != BookTitleModel.STATUS.STATUS_DOWNLOADING) {
            if (ShelfUtil.checkLastMember(mActivity) == false) {
                return;
            }
        }
        // 有効期限切れの場合アラート
        BookTitleModelSmall bookTitleModelSmall = mShelfBooks.get(position);
        // The license lookup uses the title ID and volume number of the tapped entry.
        BookLicenseChecker checker = new BookLicenseChecker(bookTitleModelSmall.getTitleID(),
                bookTitleModelSmall.getVolNo());

        // Expired titles get a Yes/No dialog offering removal; only titles that are not expired
        // record the downloading model and open.
        if (checker.isExpired()) {
            Logger2.trace();
            BSFragmentActivity context = mActivity;
            String time_limit_message = ShelfUtil.getTimeLimitMessage(context);
            DialogInterface.OnClickListener alertPositive = new PositiveTimeLimitClickListener(mShelfBooks.get(position)
                    .getContentsID());
            DialogInterface.OnClickListener alertNegative = new NegativeTimeLimitClickListener(0);

            AlertDialog.Builder mBuilder = AlertDialogFactory.createBuilder(context);
            mBuilder.setTitle(R.string.Shelf_TimeLimit_Title);
            // The message is HTML, so the links in it are rendered as link spans.
            mBuilder.setMessage(Html.fromHtml(time_limit_message));
            mBuilder.setPositiveButton(R.string.Common_Button_Yes, alertPositive);
            mBuilder.setNegativeButton(R.string.Common_Button_No, alertNegative);
            mBuilder.setCancelable(true);
            // ダイアログの生成、メッセージ内のリンクを有効にする。
            AlertDialog timeLimitAlertDialog = mBuilder.create();
            timeLimitAlertDialog.show();
            // Looked up on the created dialog through the platform message ID; LinkMovementMethod
            // is what makes those spans respond to taps.
            TextView message = (TextView) timeLimitAlertDialog.findViewById(android.R.id.message);
            message.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // 通常表示
            mActivity.setDownlodingModel(bookTitleModel);
            openViewer(view, position);
        }
    }

    /**
     * 「有効期限切れ」のAlertDialog、「はい」ボタン押下処理.
     */
    public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {

        /**
         * Contents ID of the expired entry, captured when the dialog was built, so the tap acts on
         * that entry even if the selection changes later.
         */
        String mContentsId;

        /**
         * リスナ
         *
         * @param contentsId
         *            コンテンツID.
         */
        public PositiveTimeLimitClickListener(String contentsId) {
            super();
            mContentsId = contentsId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The database update comes first: if it throws, the local removal, refresh and
                // analytics are all skipped and the exception is only logged.
                BookDatabase.getInstance().updateShelfData(mContentsId);
                removeTimeLimitContents(mContentsId);
                mActivity.postRefreshShelf();

                Bundle params = new Bundle();
                params.putString("select", "expiration");
                AnalyticsTracker.getInstance().logEvent("remove_content",
                        params);
                // A second event without parameters is logged alongside the one carrying
                // select=expiration.
                AnalyticsTracker.getInstance().logEvent("remove_content_limited");
            } catch (DatabaseException e) {
                Logger2.logException(e);
            } catch (ServerException e) {
                Logger2.logException(e);
            }
        }
    }

    /**
     * 「有効期限切れ」のAlertDialog、「いいえ」ボタン押下処理.
     */
    public class NegativeTimeLimitClickListener implements DialogInterface.OnClickListener {

        /**
         * リスナ
         */
        public NegativeTimeLimitClickListener(int i) {
            this();
        }

        private NegativeTimeLimitClickListener() {}

        /**
         * AlertDialog dismisses itself after a button click, so declining needs no action.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 無処理
        }
    }
}
