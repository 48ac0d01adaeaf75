/*
 * run checks the activity, builds the message from errorMessage and errorCode, and shows a
 * single-button dialog from AlertDialogFactory's builder.
 */
package app.tasks;

import android.app.AlertDialog;

import app.alert.AlertDialogFactory;
import app.dialog.SearchKeyListener;
import app.startup.ServerUrlClickListener;
import app.startup.StartupActivity;
import jp.telbevo.reader.R;

/**
 * Posted by the one-time token login (LoginWorker) when the server refuses or can't be reached:
 * shows the error with its code on the starting thread, and startup then goes on with the
 * account check as it would without a token.
 */
public final class CopySampleShelfRunnable implements Runnable {
    public final StartupActivity activity;
    public final String errorCode;
    public final String errorMessage;
    public final int kind;

    public CopySampleShelfRunnable(StartupActivity activity, String errorCode, String errorMessage, int kind) {
        this.activity = activity;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A finishing activity gets no dialog, so no OK listener runs for it either.
        if (activity.isFinishing()) {
            return;
        }
        // Example: message "Login failed" with code "12" gives "Login failed(12)"; a null message
        // gives "(12)"; a null or empty code adds nothing.
        String message = errorMessage == null ? "" : errorMessage;
        if (errorCode != null && !errorCode.isEmpty()) {
            message = message + "(" + errorCode + ")";
        }
        AlertDialog.Builder builder = AlertDialogFactory.createBuilder(activity);
        builder.setTitle(R.string.dialog_authentication_error_title);
        builder.setMessage(message);
        // Action 1 continues startup with the account check.
        builder.setPositiveButton(R.string.alert_ok, new ServerUrlClickListener(activity, 1));
        builder.setOnKeyListener(new SearchKeyListener(2));
        // Not cancelable, so neither back nor a tap outside dismisses it, and OK stays the only
        // way onward.
        builder.setCancelable(false);
        builder.create().show();
    }
}
