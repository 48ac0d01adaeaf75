/*
 * A button listener for a FontDownloadController's dialog that ignores which button was pressed.
 * Kind 0 dismisses the dialog through FontDownloadController.dismissDialog, and any other kind
 * only sets the controller's dialogShown to false.
 */
package app.fontdownload;

import android.content.DialogInterface;

import app.download.FontDownloadController;

import app.display.Logger2;

public final class ProgressDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FontDownloadController owner;

    public ProgressDialogClickListener(FontDownloadController controller, int i) {
        this.kind = i;
        this.owner = controller;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        FontDownloadController controller = this.owner;
        switch (i2) {
            case 0:
                Logger2.trace();
                FontDownloadController.dismissDialog(controller);
                break;
            default:
                controller.dialogShown = false;
                break;
        }
    }
}
