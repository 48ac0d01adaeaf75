/*
 * Shows a download progress dialog for one title volume and reports its state to the rest of the
 * app through broadcasts. onCreate registers a receiver for two actions. onCreateDialog builds a
 * progress dialog into a static field shared by every instance, and onResume shows it once and
 * announces it. onPause, onCancel and dismissAndNotify tear it down, while onDestroyView and
 * onDestroy clear the static field and any child dialogs. Flags record whether a show is waiting,
 * whether a cancel already happened and whether dismissal was deferred for a retry.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.broadcast.LocalBroadcastRegistrar;

import app.storage.ActionMessageHandler;

import app.ui.events.ClickDispatcher;

import jp.telbevo.reader.R;

/**
 * DownloadDialog
 */
public class DownloadDialogFragment extends DialogFragment {

    /**
     * Static, so a later instance's onCreateDialog dismisses and replaces a dialog left by an
     * earlier one, and getDialog returns this shared object instead of per-instance state.
     */
    public static ProgressDialog progressDialog = null; // ダイアログ本体

    public Intent cancelIntent = null;
    public MultiActionReceiver receiver = null;

    public String titleId = null;
    public String volNo = null;

    public long lastTime = 0;
    /**
     * Set by onCreateDialog and cleared after the first show in onResume, so resuming after a
     * pause does not show the dialog again.
     */
    public boolean showPending = false;
    /**
     * Once true, onPause skips its cancel broadcast; dismissAndNotify sets it and onCreateDialog
     * resets it.
     */
    public boolean cancelled = false;
    public boolean dismissPending = false;
    public boolean retryPending = false;

    public MessageDialog firstDialog = null;
    public CommonDialog secondDialog = null;
    public HtmlDialog thirdDialog = null;
    public String titleName = "";
    public DownloadThread downloadThread = null;

    /**
     * ネイティブ指定時に後処理スレッドを開始します
     */
    public static void startNativeDownload(DownloadDialogFragment owner) {
        // Requires arguments with native set to true; otherwise nothing starts. The handler is
        // built with the value 2 and receives the single message the thread sends when it
        // finishes.
        if (null != owner.getArguments() && owner.getArguments().getBoolean("native")) {
            if (null != owner.downloadThread) {
                owner.downloadThread = null;
            }
            owner.downloadThread = new DownloadThread(owner, new ActionMessageHandler(owner, 2));
            owner.downloadThread.start();
        }
    }

    /**
     * ダイアログを取得する
     * @return ダイアログ
     */
    @Override
    public final Dialog getDialog() {
        if (null != DownloadDialogFragment.progressDialog) {
            return DownloadDialogFragment.progressDialog;
        }
        return null;
    }

    /**
     * ダイアログ消去の処理
     */
    public final void dismissAndNotify(boolean retry) {
        this.cancelled = true;
        // The type 2 broadcast is sent only while the progress dialog's own showing flag is set,
        // so a dialog that was hidden or never shown notifies nobody.
        if (null != DownloadDialogFragment.progressDialog && DownloadDialogFragment.progressDialog.showing) {
            sendDownloadAction(this.getActivity(), 2);
        }
        // With retry the fragment stays open and only dismissPending records that it should close.
        // Without retry it closes now, with state loss allowed so that this also works after state
        // has been saved.
        if (retry) {
            dismissPending = true;
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * ActionWebViewDownloadToShelfをbroadcastする
     *
     * @param bsFragmentActivity
     * @param type
     */
    public final void sendDownloadAction(FragmentActivity bsFragmentActivity, final int type) {
        // The action is the package name followed directly by the suffix, with no separator, so
        // receivers must build it the same way. Arguments must be present; missing keys are copied
        // as null, 0 or false.
        Intent intent = new Intent(bsFragmentActivity.getPackageName() + "ActionWebViewDownloadToShelf");
        intent.putExtra("webview_download_action", type);
        Bundle bundle = new Bundle();
        bundle.putString("title_id",
                getArguments().getString("titleId"));
        bundle.putString("volume_no",
                getArguments().getString("volNo"));
        bundle.putString("contents_id",
                getArguments().getString("contentsId"));
        bundle.putInt("store_download_type",
                getArguments().getInt("downloadType"));
        bundle.putBoolean("native_after_reading",
                getArguments().getBoolean("native"));
        intent.putExtras(bundle);
        bsFragmentActivity.sendBroadcast(intent);
    }

    /**
     * DownloadDialogFragment
     */
    public DownloadDialogFragment() {
        super();
    }

    /**
     * Creates the download progress dialog.
     *
     * @param arguments [in] arguments
     */
    @Override
    public final Dialog onCreateDialog(final Bundle arguments) {
        // Dismissing the leftover shared dialog first keeps a second instance from stacking
        // another progress dialog on top of it.
        if (null != DownloadDialogFragment.progressDialog) {
            DownloadDialogFragment.progressDialog.dismiss();
            DownloadDialogFragment.progressDialog = null;
        }

        this.showPending = true;
        this.cancelled = false;

        this.titleId = this.getArguments().getString("titleId");
        this.volNo = this.getArguments().getString("volNo");

        // volNo must be a decimal integer; anything else makes parseInt throw before the dialog is
        // built.
        int volIndex = Integer.parseInt(this.volNo);
        String titleNo = this.getString(R.string.str_title_no_h, volIndex);
        String title = titleNo;

        // ダウンロードダイアログにタイトル名を表示
        this.titleName = this.getArguments().getString("titleName", "");
        // A non-empty title name replaces the volume-number title entirely. For example, a
        // 12-character name becomes its first 10 characters plus three dots, then a newline and
        // the supplementary-content string; a name of 10 characters or fewer is used whole.
        if (this.titleName.length() > 0) {
            String shownName = this.titleName;
            char[] titleNameChars = this.titleName.toCharArray();
            if (titleNameChars.length > 10) {
                shownName = this.titleName.substring(0, 10) + "...";
            }
            title = shownName + "\n" + this.getString(R.string.str_supplementary_content);
        }

        /**
         * ProgressDialog generation
         */
        {
            // Built with a null button listener and a starting progress of 5 out of 100; onResume
            // later attaches the click handler directly to the button view.
            DownloadDialogFragment.progressDialog = new ProgressDialog(this.getActivity(),
                    R.style.dialog_download_disable_dimming);
            if (null != DownloadDialogFragment.progressDialog) {
                DownloadDialogFragment.progressDialog.showing = false;
            }

            /**
             * Set two line title
             */
            TextView tv = new TextView(this.getContext());
            tv.setTextAppearance(this.getContext(), R.style.DialogTitleText);
            tv.setTextColor(Color.BLACK);
            int padding = (int) getResources().getDimension(R.dimen.dialog_padding);
            tv.setPadding(padding, padding, padding, padding);
            tv.setText(title);
            DownloadDialogFragment.progressDialog.setCustomTitle(tv);

            /**
             * Progress style horizontal
             */
            DownloadDialogFragment.progressDialog.setProgressStyle(1);

            /**
             * Progress animation
             */
            DownloadDialogFragment.progressDialog.setIndeterminate(false);

            /**
             * set progressDialog bar initial value
             */
            DownloadDialogFragment.progressDialog.setProgress(5);

            /**
             * Progress max value
             */
            DownloadDialogFragment.progressDialog.setMax(100);

            /**
             *  If TRUE mean can cancel dialog
             */
            this.setCancelable(true);

            /**
             * Set the positive button in progressDialog.
             */
            DownloadDialogFragment.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.str_dialog_btn_hide),
                    (DialogInterface.OnClickListener) null);

            /**
             * dialog area touch dismiess off.
             */
            DownloadDialogFragment.progressDialog.setCanceledOnTouchOutside(false);
        }
        return DownloadDialogFragment.progressDialog;
    }

    /**
     * キャンセル時の処理
     *
     * @param dialog Dialog class
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Sends the cancel intent and disables the positive button so it cannot be tapped during
        // teardown, then dismisses at once. dismissAndNotify also marks the fragment cancelled, so
        // a following onPause does not broadcast again.
        if (null != DownloadDialogFragment.progressDialog) {
            // cancelIntent must be assigned before a cancel arrives, because it is passed to
            // sendBroadcast as is.
            this.getActivity().sendBroadcast(this.cancelIntent);
            DownloadDialogFragment.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            this.dismissAndNotify(false);
        }
    }

    /**
     * オブジェクトを閉じる
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        dismissPending = false;

        // Child dialogs are cancelled only while they are visible; the third one is cancelled
        // through its inner dialog directly.
        if (null != firstDialog && firstDialog.dialog.isShowing()) {
            firstDialog.cancel();
        }
        
        if (null != secondDialog && secondDialog.dialog.isShowing()) {
            secondDialog.cancel();
        }
        
        if (null != thirdDialog && thirdDialog.dialog.isShowing()) {
            thirdDialog.dialog.cancel();
        }
        
        // The receiver is null here if onPause already unregistered it, so it is not unregistered
        // twice.
        if (null != this.receiver) {
            this.getActivity().unregisterReceiver(this.receiver);
        }

        if (null != DownloadDialogFragment.progressDialog) {
            DownloadDialogFragment.progressDialog.dismiss();
        }
        
        this.firstDialog = null;
        this.secondDialog = null;
        this.thirdDialog = null;
        this.showPending = false;
        // Clearing the shared field after the dismiss means that later getDialog calls return null
        // until a new dialog is created.
        DownloadDialogFragment.progressDialog = null;
    }

    /**
     * activityの生成準備時の処理
     *
     * @param outState [in] バンドル
     */
    @Override
    public final void onCreate(Bundle outState) {
        super.onCreate(outState);

        /**
         * Create Broadcast receiver to receive ActionShowDialog
         */
        this.receiver = new MultiActionReceiver(this, 0);
        
        String actionPrefix = this.getActivity().getPackageName();
        String[] actionList = new String[2];

        actionList[0] = actionPrefix + "ActionShelfToWebViewDownload";
        actionList[1] = actionPrefix + "ActionShowDialog";
        
        // Both actions carry the package-name prefix, which matches how sendDownloadAction builds
        // its own action string.
        new LocalBroadcastRegistrar(this.getActivity(), this.receiver).register(true, actionList);
    }

    /**
     * ビュー開放時のオーバライド関数
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The shared reference is dropped before the type 10 broadcast. sendDownloadAction reads
        // only the arguments, so this order does not change the extras that are sent.
        DownloadDialogFragment.progressDialog = null;
        // ダイアログが消えることを通知
        sendDownloadAction(this.getActivity(), 10);
    }

    /**
     * ダイアログを一時停止します
     */
    @Override
    public final void onPause() {

        /**
         * Send intent to app to cancel download
         */
        if (false == this.cancelled) {
            // Acts only on a visible dialog that has not been cancelled. An indeterminate dialog
            // is dismissed outright; a determinate one is hidden and its dismissal is deferred
            // through dismissPending. In both cases cancelled becomes true, so a second pause does
            // nothing.
            if (null != progressDialog && progressDialog.showing) {
                this.getActivity().sendBroadcast(this.cancelIntent);

                if (null != this.receiver) {
                    this.getActivity().unregisterReceiver(this.receiver);
                    this.receiver = null;
                }

                boolean indifinite = progressDialog.isIndeterminate();
                if(indifinite){
                	this.dismissAndNotify(false);
                }else {
                	this.dismissAndNotify(true);

                    progressDialog.hide();
                }
            }
        }
        super.onPause();
    }

    /**
     * アプリケーションの再開時の処理です。
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (this.showPending) {
            if (null != DownloadDialogFragment.progressDialog) {
                // Attaching the handler to the button view replaces the null listener given at
                // creation. The type 1 broadcast announces the dialog once, and clearing
                // showPending prevents repeats.
                DownloadDialogFragment.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickDispatcher(this, 5));
                DownloadDialogFragment.progressDialog.show();
                sendDownloadAction(this.getActivity(), 1);
                this.showPending = false;
            }
        }
    }
}
