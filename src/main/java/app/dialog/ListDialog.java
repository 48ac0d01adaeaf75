/*
 * Wraps an AlertDialog list in three forms: items that pick and close at once, a marked
 * single-choice list that closes on a pick, and a marked list whose pick is only recorded until
 * the positive button confirms it. Every form goes through show, which makes the dialog cancelable
 * and shows it. selectedIndex and listener stay on the object for the caller to read.
 */
package app.dialog;

import app.alert.AlertDialogFactory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * リスト選択ダイアログ: a title and a list of items, picked at once or chosen and confirmed with a
 * button. Written from its callers (shelf menus, view-mode and shelf selection, sync and bookmark
 * choices). A caller that builds its own list view fills the fields itself.
 */
public final class ListDialog {

    public AlertDialog dialog = null;

    /** The chosen item; -1 while nothing is chosen. */
    public int selectedIndex = -1;

    /** Receives the chosen item. */
    public DialogInterface.OnClickListener listener = null;

    /**
     * Leaves dialog null, so isShowing is false and dismiss does nothing until a caller fills the
     * fields.
     */
    public ListDialog() {
    }

    /** Items that are picked at once. */
    public ListDialog(final Context context, final int titleId, final CharSequence[] items,
            final DialogInterface.OnClickListener listener) {
        this.listener = listener;
        final AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
        builder.setTitle(titleId);
        // The platform closes the list after a pick; selectedIndex stays -1 in this form.
        builder.setItems(items, listener);
        show(builder);
    }

    /** Items shown with checkedItem marked, picked at once, and a button that closes the list. */
    public ListDialog(final Context context, final int titleId, final int button, final CharSequence[] items,
            final int checkedItem, final DialogInterface.OnClickListener listener) {
        this.listener = listener;
        // Holds checkedItem; a pick in this form does not update it.
        this.selectedIndex = checkedItem;
        final AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
        builder.setTitle(titleId);
        // a pick closes the list before its listener acts on it (the sync question's listener starts the sync)
        builder.setSingleChoiceItems(items, checkedItem, (d, which) -> {
            d.dismiss();
            listener.onClick(d, which);
        });
        // With a null listener, the button only closes the list.
        builder.setNegativeButton(button, null);
        show(builder);
    }

    /** Items shown with checkedItem marked; the choice is confirmed with the button. */
    public ListDialog(final Context context, final int titleId, final CharSequence[] items, final int checkedItem,
            final int button, final DialogInterface.OnClickListener selectListener,
            final DialogInterface.OnClickListener positiveListener) {
        this.listener = positiveListener;
        this.selectedIndex = checkedItem;
        final AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
        builder.setTitle(titleId);
        builder.setSingleChoiceItems(items, checkedItem, (d, which) -> {
            // Recorded on every tap while the list stays open, so positiveListener can read the
            // last choice.
            selectedIndex = which;
            if (selectListener != null) {
                selectListener.onClick(d, which);
            }
        });
        builder.setPositiveButton(button, positiveListener);
        show(builder);
    }

    private void show(final AlertDialog.Builder builder) {
        // Back closes every form without calling any of its listeners.
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Guards against the null dialog of the empty constructor and against a dialog that is
        // already closed.
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
