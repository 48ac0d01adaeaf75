/*
 * Dismiss handler that calls dismiss on the dialog again; BookmarkDialogHelper uses it for its
 * notice dialog.
 */
package app.bookmark;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
