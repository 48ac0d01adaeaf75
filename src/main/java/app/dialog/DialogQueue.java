/*
 * Holds alert dialogs in first-in order and shows them one at a time. enqueue only builds and
 * appends a dialog; showHead must be called once to display the first one. After that, each OK
 * button's adapter removes the head and calls showHead again. The dismiss listener is attached
 * only to a dialog shown while it is the sole entry.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.alert.AlertDialogFactory;

import jp.telbevo.reader.R;
import jp.telbevo.reader.shelf.BSFragmentActivity;

public final class DialogQueue {
    /**
     * Must be assigned before enqueue or the other methods run, because each of them dereferences
     * it directly.
     */
    public ArrayList dialogs;
    public DialogInterface.OnDismissListener dismissListener;

    public final void enqueue(BSFragmentActivity activity, DialogType type, String title, String message) {
        Object dialog;
        // Types other than INFORMATION produce no dialog and leave the queue unchanged.
        switch (type) {
            case INFORMATION:
                DialogClickAdapter listener = new DialogClickAdapter(this, 0);
                AlertDialog.Builder builder = AlertDialogFactory.createBuilder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.str_dialog_btn_ok, listener);
                // Non-cancelable, so the only way to close the dialog is the OK handler, which
                // also advances the queue.
                builder.setCancelable(false);
                dialog = builder.create();
                break;
            default:
                dialog = null;
                break;
        }
        if (dialog != null) {
            ArrayList dialogs = this.dialogs;
            dialogs.add(dialog);
        }
    }

    public final boolean isHeadShowing() {
        ArrayList dialogs = this.dialogs;
        if (dialogs.size() <= 0 || dialogs.get(0) == null) {
            return false;
        } else {
            return ((AlertDialog) dialogs.get(0)).isShowing();
        }
    }

    public final void showHead() {
        ArrayList dialogs = this.dialogs;
        if (dialogs.size() > 0 && dialogs.get(0) != null) {
            AlertDialog dialog = (AlertDialog) dialogs.get(0);
            // the last dialog in the queue reports the dismissal
            if (dialogs.size() == 1) {
                dialog.setOnDismissListener(dismissListener);
            }
            dialog.show();
        }
    }
}
