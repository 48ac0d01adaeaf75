/*
 * Reacts to a dialog cancel by finding the download fragment through the receiver's target,
 * dismissing it and then calling startNativeDownload, which starts the post-processing thread only
 * in native mode. The action number selects a branch, but both branches do the same work.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnCancelListener {
    public final MultiActionReceiver owner;
    public final int action;

    public DismissCancelListener(MultiActionReceiver owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * ダイアログをキャンセルした際のイベント処理
     *
     * @param dialog
     *            [in] ダイアログ
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        DownloadDialogFragment owner;
        switch (this.action) {
            case 0:
                // getTarget must return a DownloadDialogFragment; any other object makes this cast
                // throw.
                owner = (DownloadDialogFragment) this.owner.getTarget();
                // ダイアログを閉じ、後処理を開始
                owner.dismissAllowingStateLoss();
                DownloadDialogFragment.startNativeDownload(owner);
                break;
            default:
                owner = (DownloadDialogFragment) this.owner.getTarget();
                // ダイアログを閉じ、後処理を開始
                owner.dismissAllowingStateLoss();
                DownloadDialogFragment.startNativeDownload(owner);
                break;
        }
    }
}
