/*
 * Click handler for restart dialogs whose mode picks the action. Confirm (0) and cancel (1) both
 * clear the stored restart-dialog flag and dismiss the restart dialogs, and confirm also posts a
 * restart. Mode 2 does nothing, and any other mode dismisses only the clicked dialog.
 */
package app.startup;

import android.content.DialogInterface;
import android.os.Handler;

import app.prefs.ShelfState;
import app.restart.RestartRunnable;
import jp.telbevo.reader.main.MainApplication;

public final class RestartClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public RestartClickListener(int mode) { this.mode = mode; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Confirm restart: persist the flag, post RestartRunnable(4),
                // dismiss the whole dialog stack.
                ShelfState.setRestartAppDialog(false);
                // A no-argument Handler uses the clicking thread's looper, so the restart runs
                // after this click has returned.
                new Handler().post(new RestartRunnable(4));
                MainApplication.dismissRestartDialogs();
                break;
            case 1:
                // Cancel restart: clear the flag and dismiss the dialog stack.
                ShelfState.setRestartAppDialog(false);
                MainApplication.dismissRestartDialogs();
                break;
            case 2:
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Only mode is kept; the application argument is not stored.
     */
    public RestartClickListener(MainApplication app, int mode) { this.mode = mode; }

    private void onDismissed(DialogInterface dialog, int which) { }
}
