/*
 * Creates the access-error dialog and stores it in the handler's reloginDialog, replacing whatever
 * that field held. The dialog shows the given message under the access-error title, with a
 * re-login button wired to the given listener.
 */
package auth;

import android.content.DialogInterface;

import app.dialog.MessageDialog;
import app.storage.AccessErrorHandler;
import app.storage.CommonEnvironment;
import jp.telbevo.reader.R;

/**
 * Builds, on the UI thread, the authentication-error dialog whose one button starts the re-login,
 * and keeps it on the handler so it can be dismissed later.
 */
public final class AuthErrorRunnable implements Runnable {
    public final AccessErrorHandler target;
    public final String message;
    public final DialogInterface.OnClickListener listener;
    public final int kind;

    public AuthErrorRunnable(AccessErrorHandler target, String message, DialogInterface.OnClickListener listener, int kind) {
        this.target = target;
        this.message = message;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Back does not close it: only the re-login button does.
        target.reloginDialog = new MessageDialog(CommonEnvironment.activity, R.string.access_error_title, message,
                R.string.access_error_relogin, listener, Boolean.FALSE, Boolean.TRUE);
    }
}
