/*
 * One cancel listener serves two kinds of owner, picked by kind. With kind 0 the owner must be a
 * FontDownloadController, whose dialog is dismissed; with any other kind it must be a
 * StartupActivity, which is finished. A mismatched owner throws ClassCastException only when the
 * dialog is cancelled.
 */
package app.fontdownload;

import android.content.DialogInterface;

import app.download.FontDownloadController;

import app.display.Logger2;

import app.startup.StartupActivity;

public final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
    public final Object owner;
    public final int kind;

    public ProgressDialogCancelListener(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int i = this.kind;
        Object obj = this.owner;
        switch (i) {
            case 0:
                Logger2.trace();
                FontDownloadController.dismissDialog((FontDownloadController) obj);
                break;
            default:
                ((StartupActivity) obj).finish();
                break;
        }
    }
}
