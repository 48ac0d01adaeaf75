/*
 * Handles dialog button taps by finding the download fragment through the receiver's target.
 * Action 0 clears the retry flag and only dismisses. Every other action dismisses and then calls
 * startNativeDownload, which starts work only when the fragment's arguments request native mode.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final MultiActionReceiver owner;
    public final int action;

    public DismissClickListener(MultiActionReceiver owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadDialogFragment owner;
        switch (this.action) {
            case 0:
                owner = (DownloadDialogFragment) this.owner.getTarget();
                owner.retryPending = false;
                owner.dismissAllowingStateLoss();
                break;
            case 1:
                owner = (DownloadDialogFragment) this.owner.getTarget();
                // Unlike action 0, this path leaves retryPending as it was.
                owner.dismissAllowingStateLoss();
                DownloadDialogFragment.startNativeDownload(owner);
                break;
            default:
                owner = (DownloadDialogFragment) this.owner.getTarget();
                owner.dismissAllowingStateLoss();
                DownloadDialogFragment.startNativeDownload(owner);
                break;
        }
    }
}
