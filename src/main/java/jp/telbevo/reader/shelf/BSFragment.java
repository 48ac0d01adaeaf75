/*
 * Base class for the shelf screens, each held by a BSFragmentActivity and placed at an index in
 * the pager adapter. Subclasses implement the hooks for activation, back press, refresh and
 * synchronization. The base class supplies checkEditable, which reads the activity's sync and
 * content-acquisition state and refuses editing through a warning dialog shown by
 * showNotAvailable. onCreate initializes CommonEnvironment only when every required permission is
 * granted. onResume reports the screen to AnalyticsTracker, choosing the name from whether the
 * fragment is a pager page and what the activity currently shows.
 */
package jp.telbevo.reader.shelf;

import app.analytics.AnalyticsTracker;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.dialog.InformationDialog;
import app.storage.CommonEnvironment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * <b>本の棚共通のFragment用基底クラス</b>
 */
public abstract class BSFragment extends Fragment {

    /**
     * UIスレッド上で呼ばれているかを返す.
     *
     * @return true:UIスレッド false:それ以外のスレッド
     */
    public boolean canUiProcessing() {
        // Compares the calling thread with the thread behind the activity's main Looper. mActivity
        // is read here, so the instance must have been built with a non-null activity.
        Thread uiThread;
        uiThread = mActivity.getMainLooper().getThread();
        if (Thread.currentThread().equals(uiThread) == false) {
            return false;
        }
        return true;
    }

    /**
     * Owning activity, set once in the constructor. It supplies the sync state, the current
     * fragment, strings for dialogs, and the context for analytics.
     */
    protected BSFragmentActivity mActivity;

    /**
     * The single warning dialog that every showNotAvailable call reuses. It stays null until the
     * first refusal.
     */
    private InformationDialog mSyncDialog;

    /**
     * Position of this screen in the pager adapter's page list. The constructor sets it, and
     * setMyPagerAdapterIdx can move it afterwards.
     */
    protected int mMyPagerAdapterIdx;

    /**
     * コンストラクタ.
     *  @param myPagerAdapterIdx 自分自身のBSFragmentPagerAdapterでのIndex
     * @param act 所属するActivity
     */
    public BSFragment(final int myPagerAdapterIdx, @NonNull final BSFragmentActivity act) {
        mMyPagerAdapterIdx = myPagerAdapterIdx;
        mActivity = act;
        // The dialog is built lazily by showNotAvailable, so a screen that never refuses an edit
        // never creates one.
        mSyncDialog = null;
    }

    /**
     * 編集処理が可能かを返す.
     *
     * @param listener メッセージを表示した際に呼ばれるリスナ
     * @return true:編集処理可能 false:編集処理NG
     */
    @SuppressWarnings("SameReturnValue")
    public boolean checkEditable(final DialogInterface.OnClickListener listener) {
        // Sync is checked before content acquisition. A full sync shows the sync warning, while a
        // refresh-only sync or an ongoing content acquisition shows the update warning. Every
        // refused case passes the listener to the dialog and returns false, so callers must stop
        // the edit themselves.
        if (mActivity.isNowSync()) {
            // 同期中
            if (!mActivity.isSyncRefreshOnly()) {
                showNotAvailable(NOT_AVAILABLE_SYNC, listener);
                return false;
            } else {
                showNotAvailable(NOT_AVAILABLE_UPDATE, listener);
                return false;
            }
        } else if (mActivity.isContentsAcquisition()) {
            // コンテンツ取得中
            showNotAvailable(NOT_AVAILABLE_UPDATE, listener);
            return false;
        }
        return true;
    }

    /**
     * 自分の画面がアドプタ上における何番目かを返す.
     *
     * @return 画面アドプタ上における何番目か
     */
    public int getMyPagerAdapterIdx() {
        return mMyPagerAdapterIdx;
    }

    /**
     * ページャー上に表示される画面かを返す.
     *
     * @return true:ページャー上の画面 false:それ以外
     */
    public abstract boolean isPager();

    /**
     * 本棚がピンチインで本棚一覧に戻ったときのActive時処理.
     */
    public void onActiveForBackPressed() {
    }

    /**
     * 表示された時点で呼び出される.
     * @param pagerType ページ種別
     */
    public abstract void onActive(int pagerType);

    /**
     * BackKeyを押した場合の処理.
     *
     * @return 処理済みですべて終了した場合はtrue、それ以外はfalse
     */
    public abstract boolean onBackPressed();

    /**
     * 画面生成時の処理.
     *
     * @param savedInstanceState セーブしていた情報
     */
    @CallSuper
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] required = PermissionChecker.requiredPermissions();
        PermissionResult result = PermissionChecker.check(mActivity, required);
        // Any result other than ALL_WITH_PERMISSION returns early after super.onCreate. In that
        // case CommonEnvironment is left as it was and subclasses continue without it being
        // initialized here.
        if (PermissionResult.ALL_WITH_PERMISSION != result) {
            return;
        }

        CommonEnvironment.initialize(mActivity);
    }

    /**
     * 同期処理終了時処理.
     *
     * @param type 本棚種別
     */
    public void onEndSynchronization(final int type) {
    }

    /**
     * ページ移動キャンセル時の処理.
     */
    public abstract void onMoveCancel();

    /**
     * 同期前処理.
     *
     * @param type 棚種別
     * @return 処理結果
     */
    public abstract boolean onPrepareSynchronization(final int type);

    /**
     * ﾘﾌﾚｯｼｭ処理を行う.
     */
    public abstract void onRefresh();

    /**
     * ﾃﾞｰﾀ更新処理を行う.
     */
    public abstract void onRefreshData();

    /**
     * 削除された直前にコールされる.
     * <p>
     * 表示期間終了直後向け変数等を後始末する
     * </p>
     */
    public void onRemoveFragment() {
    }

    /**
     * 表示時の処理.
     */
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        String curFragmentName = AnalyticsTracker.getInstance().getFragmentName(this);
        // A non-pager screen always reports its own name. A pager page compares its name with that
        // of the activity's current fragment, so when neighbouring pager pages resume together
        // only the matching one is tracked.
        if (isPager()) {
            BSFragment fragment = mActivity.getCurFragment();
            String actionScreenName =
                    AnalyticsTracker.getInstance().getFragmentName(fragment);
            // With a non-empty fragment stack, tracking requires this page to be the activity's
            // current fragment.
            if (0 < mActivity.getFragmentStacSize()) {
                if (curFragmentName.equals(actionScreenName)) {
                    AnalyticsTracker.getInstance().trackScreen(mActivity, actionScreenName);
                }
            } else {
                // With an empty stack, the page named OblaVelFragment reports itself whenever the
                // indicator is on FRAGMENT_HOME, even if the activity's current fragment differs.
                // Every other pager page still has to match the current fragment.
                if (curFragmentName.equals("OblaVelFragment")
                        && (mActivity.getCurIndicatorPage() == BSFragmentPagerAdapter.FRAGMENT_HOME)) {
                    AnalyticsTracker.getInstance().trackScreen(mActivity, curFragmentName);
                } else {
                    if (curFragmentName.equals(actionScreenName)) {
                        AnalyticsTracker.getInstance().trackScreen(mActivity, actionScreenName);
                    }
                }
            }
        } else {
            AnalyticsTracker.getInstance().trackScreen(mActivity, curFragmentName);
        }
    }

    /**
     * 同期開始時処理.
     *
     * <p>
     * 継承先で必要な場合のみ実装
     * </p>
     *
     * @param type 棚種別
     */
    public void onStartSynchronization(final int type) {
    }

    /**
     * 自分の画面がアドプタ上における何番目かを設定する.
     *
     * @param index 画面アドプタ上における何番目か
     */
    public void setMyPagerAdapterIdx(final int index) {
        mMyPagerAdapterIdx = index;
    }

    /**
     * 警告ダイアログを表示する.
     *
     * @param type 表示する警告のタイプ（BSFragment.NOT_AVAILABLE_SYNC / BSFragment.NOT_AVAILABLE_UPDATE）
     * @param listener 画面をタップしてダイアログを閉じる場合のリスナ
     */
    public void showNotAvailable(final int type, final DialogInterface.OnClickListener listener) {
        int titleId;
        int msgId;
        // Any type other than NOT_AVAILABLE_UPDATE, NOT_AVAILABLE_SYNC included, selects the sync
        // title and message.
        if (type == BSFragment.NOT_AVAILABLE_UPDATE) {
            titleId = 2131820759;
            msgId = 2131820710;
        } else {
            titleId = 2131820758;
            msgId = 2131820641;
        }
        // There are three cases. With no dialog yet, one is built. A hidden dialog is rebuilt only
        // when its message id differs; otherwise it is shown again with the listener it was built
        // with. A dialog that is already showing returns at once, so repeated refusals never stack
        // dialogs.
        if (mSyncDialog == null) {
            // 初回
            mSyncDialog = new InformationDialog(mActivity, titleId, msgId, 2131820625,
                    listener, true, false);
        } else if (!mSyncDialog.isShowing()) {
            // 表示するメッセージが変わったらダイアログを生成しなおす
            if (mSyncDialog.messageResId != msgId) {
                mSyncDialog = new InformationDialog(mActivity, titleId, msgId, 2131820625,
                        listener, true, false);
            }
        } else {
            // 表示中は何もしない
            return;
        }
        // Reached only for a newly built or a hidden dialog, which is shown through its dialog
        // field.
        mSyncDialog.dialog.show();
    }

    /**
     * Warning types accepted by showNotAvailable. checkEditable passes one of them depending on
     * the activity state.
     */
    public static final int NOT_AVAILABLE_SYNC = 0;
    public static final int NOT_AVAILABLE_UPDATE = 1;
}
