/*
 * Cancel listener that hides the soft keyboard of the web search dialog given as owner.
 */
package freereadhistory;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import app.websearch.SearchDialog;

/**
 * Cancel (back key) of a dialog; kind 1: the web search dialog, whose soft keyboard it opened for
 * the query field, hides that keyboard as it closes.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Object owner;
    public final int kind;

    public DialogCancelListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The owner must be a SearchDialog, or this cast throws ClassCastException.
        SearchDialog searchDialog = (SearchDialog) owner;
        InputMethodManager imm = (InputMethodManager) searchDialog.context.getSystemService("input_method");
        // getSystemService may return null; then the keyboard is left as it is. The flag 0 asks
        // for no special hiding behaviour.
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchDialog.searchText.getWindowToken(), 0);
        }
    }
}
