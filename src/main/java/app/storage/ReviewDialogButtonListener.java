/*
 * Click handler for the review prompt's buttons that do not lead to a review; kind selects which
 * one. Both kinds reset ReadStateTracker and log a tap_review_os analytics event using the params
 * bundle. Kind 0 dismisses the first dialog and records select=no. Any other kind marks the prompt
 * done and records select=not_now.
 */
package app.storage;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import app.analytics.AnalyticsTracker;
import app.review.ReviewDialogHolder;
import io.buffer.ReadStateTracker;

public final class ReviewDialogButtonListener implements View.OnClickListener {
    public final Bundle params;
    public final int kind;
    public final ReadStateTracker analytics;
    public final ReviewDialogHolder dialogHolder;

    public ReviewDialogButtonListener(ReviewDialogHolder dialogHolder, ReadStateTracker analytics, Bundle params, int kind) {
        this.kind = kind;
        this.dialogHolder = dialogHolder;
        this.analytics = analytics;
        this.params = params;
    }

    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                ReviewDialogHolder checker = this.dialogHolder;
                checker.getClass();
                // reset() is static, so the held tracker serves only as a null check through
                // getClass().
                this.analytics.getClass();
                ReadStateTracker.reset();
                ((AlertDialog) checker.dialog).dismiss();
                Bundle bundle = this.params;
                // The bundle is modified in place; when it is shared with the yes listener of the
                // same dialog, it carries whichever select value was written last.
                bundle.putString("select", "no");
                AnalyticsTracker.getInstance().logEvent("tap_review_os", bundle);
                return;
            default:
                ReviewDialogHolder holder = this.dialogHolder;
                holder.getClass();
                this.analytics.getClass();
                ReadStateTracker.reset();
                holder.markDone();
                Bundle bundle2 = this.params;
                bundle2.putString("select", "not_now");
                AnalyticsTracker.getInstance().logEvent("tap_review_os", bundle2);
                return;
        }
    }
}
