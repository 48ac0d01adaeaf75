/*
 * Click handler shared by two dialogs and chosen by mode. In mode 0 the owner is a
 * ViewerMenuDialog, and the handler runs the same cancel sequence as the back key before closing
 * the dialog. In any other mode the owner is a BookmarkDialogHelper, and the handler turns the
 * clicked item and the dialog index into a result code.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.DialogInterface;

import app.bookmark.BookmarkDialogHelper;

public final class ViewerDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final int index;

    public ViewerDialogClickListener(int index, int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                ViewerMenuDialog owner = (ViewerMenuDialog) this.owner;
                owner.activity.getBaseController().swapPendingState();
                owner.activity.indexDialogCancel();
                ViewerMenuDialog.dismissDialog(owner, index);
                dialog.cancel();
                break;
            default:
                BookmarkDialogHelper owner2 = (BookmarkDialogHelper) this.owner;
                // Items are numbered from 6, so which values 0 and 1 give items 6 and 7, and any
                // later value takes the last branch. Index 11 yields codes 6 to 8, index 21 yields
                // 17 to 19, and any other index yields 23 to 25; e.g. which 1 with index 21 sends
                // 18.
                int item = which + 6;
                if (item == 6) {
                    if (index == 11) {
                        BookmarkDialogHelper.sendResult(owner2, 6);
                    } else if (index == 21) {
                        BookmarkDialogHelper.sendResult(owner2, 17);
                    } else {
                        BookmarkDialogHelper.sendResult(owner2, 23);
                    }
                } else if (item == 7) {
                    if (index == 11) {
                        BookmarkDialogHelper.sendResult(owner2, 7);
                    } else if (index == 21) {
                        BookmarkDialogHelper.sendResult(owner2, 18);
                    } else {
                        BookmarkDialogHelper.sendResult(owner2, 24);
                    }
                } else if (index == 11) {
                    BookmarkDialogHelper.sendResult(owner2, 8);
                } else if (index == 21) {
                    BookmarkDialogHelper.sendResult(owner2, 19);
                } else {
                    BookmarkDialogHelper.sendResult(owner2, 25);
                }
                // The flag is cleared after every result, whichever item was clicked.
                owner2.dialogShowing = false;
                break;
        }
    }
}
