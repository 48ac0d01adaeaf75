/*
 * Handles button taps on a download fragment's dialog, choosing its behaviour by the action number
 * given at construction. Every branch clears the fragment's retry flag and dismisses it with state
 * loss allowed; action 0 also logs an analytics event and, when the hosting activity is a web page
 * screen, sends it back to the shelf with an error code.
 */
package app.dialog;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import app.webpage.WebPageBaseActivity;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final DownloadDialogFragment dialog;
    public final int action;

    public DialogButtonClickListener(DownloadDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadDialogFragment owner;
        switch (this.action) {
            case 0:
                owner = this.dialog;
                AnalyticsTracker.getInstance().logEvent("tap_relogin_button");
                owner.retryPending = false;
                owner.dismissAllowingStateLoss();
                // getActivity() is read after the dismissal, so a fragment that is already
                // detached yields null, the instanceof test fails and no cast is attempted.
                if (owner.getActivity() instanceof WebPageBaseActivity) {
                    ((WebPageBaseActivity) owner.getActivity()).returnToShelfWithError(4, null);
                }
                break;
            case 1:
                owner = this.dialog;
                owner.retryPending = false;
                owner.dismissAllowingStateLoss();
                break;
            default:
                owner = this.dialog;
                owner.retryPending = false;
                owner.dismissAllowingStateLoss();
                break;
        }
    }
}
