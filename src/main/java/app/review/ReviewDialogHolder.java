/*
 * Holds the prompt's two dialogs as Object fields and builds them only while activity is set.
 * markDone closes both, and release clears every reference. Set activity before building a dialog,
 * and call release when the screen goes away.
 */
package app.review;

import android.app.Activity;
import android.app.AlertDialog;

import jp.telbevo.reader.R;

/**
 * The store review prompt of the after-reading screen: the activity showing it, its dialog (the
 * review_dialog layout with its OK and later buttons) and the review flow's task.
 */
public final class ReviewDialogHolder {
    public Object reviewTask;
    public Object dialog;
    public Activity activity;

    /** Builds the prompt on the activity; the buttons exist once the dialog is shown. */
    public void createDialog() {
        if (activity != null) {
            dialog = new AlertDialog.Builder(activity).setView(R.layout.review_dialog).create();
        }
    }

    /** The prompt has been answered: it closes, with its second step. */
    public void markDone() {
        // The fields are typed Object but are cast to AlertDialog here, so anything assigned to
        // them from outside must be an AlertDialog.
        if (dialog != null) {
            ((AlertDialog) dialog).dismiss();
        }
        if (reviewDialog != null) {
            ((AlertDialog) reviewDialog).dismiss();
        }
    }

    /** Closes the prompt and lets go of the activity. */
    public void release() {
        // Dismissing before the references are cleared keeps an open dialog from staying on screen
        // with nothing left that can close it.
        markDone();
        dialog = null;
        reviewDialog = null;
        reviewTask = null;
        activity = null;
    }

    /** The second step, shown after OK on the first prompt: rate the app now, or not now. */
    public Object reviewDialog;

    /** Builds the second step on the activity; its buttons exist once it is shown. */
    public void createReviewDialog() {
        if (activity != null) {
            reviewDialog = new AlertDialog.Builder(activity).setView(R.layout.review_rating_dialog).create();
        }
    }
}
