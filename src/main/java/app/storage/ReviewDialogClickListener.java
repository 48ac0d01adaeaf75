/*
 * Click handler for the buttons that move toward an in-app review. Kind 0 handles the first
 * dialog's yes button: it dismisses that dialog, builds the review dialog on first use, shows it,
 * and wires its yes and no buttons to new kind-1 listeners that share one fresh Bundle. Any other
 * kind marks the prompt done, launches the Play review flow with the held ReviewInfo, and attaches
 * a DelayedAction completion listener. Every path logs tap_review_os with a select value.
 */
package app.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import app.analytics.AnalyticsTracker;
import app.helper.PreferenceEditor;
import app.review.ReviewDialogHolder;
import app.ui.events.DelayedAction;
import io.buffer.ReadStateTracker;
import jp.telbevo.reader.shelf.AfterReadingActivity;

public final class ReviewDialogClickListener implements View.OnClickListener {
    public final Bundle params;
    public final int kind;
    public final ReviewConfig reviewManager;
    public final ReviewDialogHolder dialogHolder;
    public final ReviewInfo reviewInfo;

    public ReviewDialogClickListener(ReviewDialogHolder dialogHolder, ReviewConfig reviewManager, ReviewInfo reviewInfo, Bundle params, int kind) {
        this.kind = kind;
        this.dialogHolder = dialogHolder;
        this.reviewManager = reviewManager;
        this.reviewInfo = reviewInfo;
        this.params = params;
    }

    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                ReviewDialogHolder checker = this.dialogHolder;
                ((AlertDialog) checker.dialog).dismiss();
                // The review dialog is created once and reused, and show() is skipped while it is
                // already showing.
                if ((AlertDialog) checker.reviewDialog == null) {
                    checker.createReviewDialog();
                }
                Dialog dialog = (AlertDialog) checker.reviewDialog;
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setCancelable(true);
                    dialog.show();
                }
                ReadStateTracker tracker = ReadStateTracker.getInstance((AfterReadingActivity) checker.activity);
                Bundle bundle = new Bundle();
                dialog = (AlertDialog) checker.reviewDialog;
                if (dialog != null) {
                    View yesBtn = (AppCompatTextView) dialog.findViewById(2131297144);
                    View noBtn = (AppCompatTextView) ((AlertDialog) checker.reviewDialog).findViewById(2131297143);
                    // If either button view is missing, the review dialog is dismissed right after
                    // being shown instead of being left without handlers.
                    if (!(yesBtn == null || noBtn == null)) {
                        // Both new listeners share one new empty Bundle rather than this.params,
                        // so events from the second dialog do not carry the first dialog's
                        // parameters.
                        yesBtn.setOnClickListener(new ReviewDialogClickListener(checker, this.reviewManager, this.reviewInfo, bundle, 1));
                        noBtn.setOnClickListener(new ReviewDialogButtonListener(checker, tracker, bundle, 1));
                    } else {
                        ((AlertDialog) checker.reviewDialog).dismiss();
                    }
                }
                Bundle tapParams = this.params;
                tapParams.putString("select", "yes");
                AnalyticsTracker.getInstance().logEvent("tap_review_os", tapParams);
                return;
            default:
                ReviewDialogHolder holder = this.dialogHolder;
                // The prompt is marked done before the flow is launched, whatever the flow's
                // outcome.
                holder.markDone();
                Activity activity = (AfterReadingActivity) holder.activity;
                ReviewInfo reviewInfo = this.reviewInfo;
                ReviewConfig reviewManager = this.reviewManager;
                reviewManager.getClass();
                // The Play review API runs the flow; its task completes whatever the user does.
                Task forResult = reviewManager.getManager().launchReviewFlow(activity, reviewInfo);
                forResult.addOnCompleteListener(new DelayedAction(holder, 6));
                Bundle bundle2 = this.params;
                bundle2.putString("select", "evaluate");
                AnalyticsTracker.getInstance().logEvent("tap_review_os", bundle2);
                return;
        }
    }
}
