package app.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import app.analytics.AnalyticsTracker;
import app.helper.PreferenceEditor;
import app.license.BookLicenseChecker;
import app.parcel.ReviewInfo;
import app.parcel.ReviewInfoParcel;
import app.parcel.ReviewResultReceiver;
import app.ui.events.DelayedAction;
import io.buffer.ReadStateTracker;
import jp.telbevo.reader.shelf.AfterReadingActivity;

/**
 * kind 0 is the first prompt's yes button: it swaps to the review dialog and wires that dialog's
 * buttons. Any other kind launches the Play review flow.
 */
public final class ReviewDialogClickListener implements View.OnClickListener {
    public final Bundle params;
    public final int kind;
    public final ReviewConfig reviewManager;
    public final BookLicenseChecker dialogHolder;
    public final ReviewInfo reviewInfo;

    public ReviewDialogClickListener(BookLicenseChecker dialogHolder, ReviewConfig reviewManager, ReviewInfo reviewInfo, Bundle params, int kind) {
        this.kind = kind;
        this.dialogHolder = dialogHolder;
        this.reviewManager = reviewManager;
        this.reviewInfo = reviewInfo;
        this.params = params;
    }

    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                BookLicenseChecker checker = this.dialogHolder;
                ((AlertDialog) checker.promptDialog).dismiss();
                // The review dialog is created lazily and shown cancelable only if it is not
                // already visible.
                if ((AlertDialog) checker.dialog == null) {
                    checker.ensureDialog();
                }
                Dialog dialog = (AlertDialog) checker.dialog;
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setCancelable(true);
                    dialog.show();
                }
                ReadStateTracker tracker = ReadStateTracker.forActivity((AfterReadingActivity) checker.activity);
                // The yes and no listeners of the second dialog share this bundle, so the one
                // tapped writes its select value into it.
                Bundle bundle = new Bundle();
                dialog = (AlertDialog) checker.dialog;
                if (dialog != null) {
                    View yesBtn = (AppCompatTextView) dialog.findViewById(2131297144);
                    View noBtn = (AppCompatTextView) ((AlertDialog) checker.dialog).findViewById(2131297143);
                    // If either button view is missing the dialog cannot work, so it is dismissed
                    // instead of being left without handlers.
                    if (!(yesBtn == null || noBtn == null)) {
                        yesBtn.setOnClickListener(new ReviewDialogClickListener(checker, this.reviewManager, this.reviewInfo, bundle, 1));
                        noBtn.setOnClickListener(new ReviewDialogButtonListener(checker, tracker, bundle, 1));
                    } else {
                        ((AlertDialog) checker.dialog).dismiss();
                    }
                }
                Bundle tapParams = this.params;
                // Tracks the yes tap on the first prompt with this listener's own params, not the
                // new bundle.
                tapParams.putString("select", "yes");
                AnalyticsTracker.getInstance().logEvent("tap_review_os", tapParams);
                return;
            default:
                BookLicenseChecker holder = this.dialogHolder;
                // markDone is called before the flow starts, so the prompt is not offered again
                // even if the review flow is cancelled.
                holder.markDone();
                Activity activity = (AfterReadingActivity) holder.activity;
                ReviewInfo reviewInfo = this.reviewInfo;
                ReviewConfig reviewManager = this.reviewManager;
                reviewManager.getClass();
                Task forResult;
                // When skipPrompt is set, no activity is started and a completed task stands in
                // for the flow's result.
                if (((ReviewInfoParcel) reviewInfo).skipPrompt) {
                    forResult = Tasks.forResult(null);
                } else {
                    Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                    intent.putExtra("confirmation_intent", ((ReviewInfoParcel) reviewInfo).confirmationIntent);
                    // Passing the current system UI visibility lets the wrapper activity match the
                    // caller's window.
                    intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                    TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                    intent.putExtra("result_receiver", new ReviewResultReceiver((Handler) reviewManager.handler, taskCompletionSource));
                    activity.startActivity(intent);
                    forResult = taskCompletionSource.getTask();
                }
                // DelayedAction kind 6 runs whatever the outcome, since addOnCompleteListener
                // fires on success and on failure.
                forResult.addOnCompleteListener(new DelayedAction(holder, 6));
                Bundle bundle2 = this.params;
                bundle2.putString("select", "evaluate");
                AnalyticsTracker.getInstance().logEvent("tap_review_os", bundle2);
                return;
        }
    }
}
