/*
 * Builds a message dialog on the activity held in MainApplication.currentActivity and stores it in
 * the handler's reloginDialog field. Because this is a Runnable, the dialog is created on
 * whichever thread runs the task.
 */
package app.storage;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog.MessageDialog;
import jp.telbevo.reader.main.MainApplication;

public final class ConfirmDialogTask implements Runnable {

    public final app.storage.AccessErrorHandler target;
    public final DialogInterface.OnClickListener listener;
    public final int dialogType;
    public final String message;

    public ConfirmDialogTask(app.storage.AccessErrorHandler target, int dialogType, String message, DialogInterface.OnClickListener listener) {
        this.target = target;
        this.dialogType = dialogType;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public final void run() {
        app.storage.AccessErrorHandler handler = this.target;
        Activity activity = MainApplication.currentActivity;
        // Both flags are passed as Boolean objects, in the order MessageDialog's constructor takes
        // them: cancelable first, then outside_canceled.
        Boolean cancelable = Boolean.FALSE;
        Boolean outside_canceled = Boolean.TRUE;
        MessageDialog dialog = new MessageDialog(activity, this.dialogType, this.message, 0x7f110051, this.listener, cancelable, outside_canceled);
        handler.reloginDialog = dialog;
    }

}
