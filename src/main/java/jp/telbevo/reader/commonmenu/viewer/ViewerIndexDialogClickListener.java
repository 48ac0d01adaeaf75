/*
 * Handles the index dialog's buttons by mode. Mode 0 sends index page 0 to the activity. Any other
 * mode runs the back-key cancel sequence, which swaps the pending state and cancels the index
 * dialog. Both modes then dismiss slot 14 and cancel the dialog.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.DialogInterface;

public final class ViewerIndexDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ViewerMenuDialog owner;

    public ViewerIndexDialogClickListener(ViewerMenuDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                ViewerMenuDialog owner = this.owner;
                owner.activity.sendIndexPage(0);
                ViewerMenuDialog.dismissDialog(owner, 14);
                dialog.cancel();
                break;
            default:
                ViewerMenuDialog owner2 = this.owner;
                owner2.activity.getBaseController().swapPendingState();
                owner2.activity.indexDialogCancel();
                ViewerMenuDialog.dismissDialog(owner2, 14);
                dialog.cancel();
                break;
        }
    }
}
