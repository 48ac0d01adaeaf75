/*
 * Cancelling the index dialog always dismisses slot 14 of ViewerMenuDialog, the same slot the
 * other index-dialog listeners use.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.DialogInterface;

public final class ViewerIndexDialogCancelListener implements DialogInterface.OnCancelListener {
    public final ViewerMenuDialog owner;

    public ViewerIndexDialogCancelListener(ViewerMenuDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ViewerMenuDialog.dismissDialog(owner, 14);
    }
}
