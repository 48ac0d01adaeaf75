/*
 * When the menu dialog is cancelled, ViewerMenuDialog is told to dismiss the dialog stored under
 * the index given at construction.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.DialogInterface;

public final class ViewerDialogCancelListener implements DialogInterface.OnCancelListener {
    public final ViewerMenuDialog owner;
    public final int index;

    public ViewerDialogCancelListener(ViewerMenuDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ViewerMenuDialog.dismissDialog(owner, index);
    }
}
