/*
 * Back-key handler for the index dialog that mirrors ViewerDialogKeyListener, except that it
 * always dismisses slot 14 instead of a stored index.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class ViewerIndexDialogKeyListener implements DialogInterface.OnKeyListener {
    public final ViewerMenuDialog owner;

    public ViewerIndexDialogKeyListener(ViewerMenuDialog owner) {
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the back key's down action (action 0, key code 4) is consumed; everything else
        // returns false, so the dialog handles it normally.
        if (event.getAction() == 0 && keyCode == 4) {
            ViewerMenuDialog owner = this.owner;
            owner.activity.getBaseController().swapPendingState();
            owner.activity.indexDialogCancel();
            ViewerMenuDialog.dismissDialog(owner, 14);
            dialog.cancel();
            return true;
        }
        return false;
    }
}
