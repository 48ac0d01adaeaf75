/*
 * On a back-key press, runs the menu dialog's cancel steps in order: swap the controller's pending
 * state, cancel the index dialog, dismiss the stored dialog and then cancel the dialog itself.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class ViewerDialogKeyListener implements DialogInterface.OnKeyListener {
    public final int index;
    public final ViewerMenuDialog owner;

    public ViewerDialogKeyListener(ViewerMenuDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Action 0 is ACTION_DOWN and key code 4 is KEYCODE_BACK. Only that press is consumed; the
        // key-up and every other key return false.
        if (event.getAction() == 0 && keyCode == 4) {
            ViewerMenuDialog owner = this.owner;
            owner.activity.getBaseController().swapPendingState();
            owner.activity.indexDialogCancel();
            ViewerMenuDialog.dismissDialog(owner, index);
            dialog.cancel();
            return true;
        }
        return false;
    }
}
