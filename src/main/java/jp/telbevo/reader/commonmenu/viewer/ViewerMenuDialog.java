/*
 * Builds the viewer's selection dialog and removes it again by id. createDialog shows an
 * AlertDialog that lists the viewer_menu_dialog_toc array under a please-select title, and it
 * passes the dialog id and this helper to the cancel-button, cancel and key listeners.
 * dismissDialog asks the owning activity to drop the dialog with that id. The activity field has
 * to be set before either method is used.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.app.AlertDialog;

import app.alert.AlertDialogFactory;

import jp.telbevo.reader.R;

/**
 * メニュー表示に使うダイアログ関連の処理を集めたクラス
 */
public final class ViewerMenuDialog 
{
    public ViewerBaseActivity activity;

    public final AlertDialog createDialog(int id)
    {
        AlertDialog.Builder builder = AlertDialogFactory.createBuilder(activity);
        builder.setTitle(R.string.cmn_please_select);
        // A null item listener means that no code from this class runs when an item is tapped.
        builder.setItems(R.array.viewer_menu_dialog_toc, null);
        builder.setNegativeButton(R.string.cmn_cancel, new ViewerDialogClickListener(id, 0,
                ViewerMenuDialog.this));
        builder.setOnCancelListener(new ViewerDialogCancelListener(ViewerMenuDialog.this, id));
        builder.setOnKeyListener(new ViewerDialogKeyListener(ViewerMenuDialog.this, id));
        return builder.show();
    }

    public static void dismissDialog(ViewerMenuDialog menuDialog, int id) {
        // -1 は削除対象のダイアログがないことを表す
        if (id != -1) {
            // removeDialog drops the activity's managed dialog for this id, so a later showDialog
            // with the same id builds the dialog again.
            menuDialog.activity.removeDialog(id);
            return;
        }
    }
}
