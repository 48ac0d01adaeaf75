/*
 * The dialog's inputs are fixed in final fields at construction so the task can be posted and run
 * later. run reads MainApplication.currentActivity only when it runs, so the dialog opens on
 * whichever activity is current at that moment.
 */
package popup;

import android.content.DialogInterface;

import app.dialog.CommonDialog;
import app.storage.AccessErrorHandler;
import jp.telbevo.reader.R;
import jp.telbevo.reader.main.MainApplication;

/**
 * Builds, on the UI thread, the access-error dialog with two buttons (check the service status
 * again, or reset the app's data) on the current activity, and keeps it on the handler so it can be
 * dismissed later.
 */
public final class DoubleButtonDialogTask implements Runnable {
    public final AccessErrorHandler target;
    public final String message;
    public final DialogInterface.OnClickListener positive;
    public final DialogInterface.OnClickListener negative;
    public final int kind;

    /**
     * Arguments are stored as given, without checks.
     */
    public DoubleButtonDialogTask(AccessErrorHandler target, String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative, int kind) {
        this.target = target;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Each run replaces errorDialog on the handler, so only the latest dialog stays reachable
        // through it.
        target.errorDialog = new CommonDialog(MainApplication.currentActivity, R.string.access_error_title, message,
                R.string.access_error_recheck, R.string.access_error_format, positive, negative, false);
    }
}
