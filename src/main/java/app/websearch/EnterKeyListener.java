/*
 * Hides the soft keyboard when Enter is pressed in the search field.
 */
package app.websearch;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class EnterKeyListener implements View.OnKeyListener {
    public final SearchDialog dialog;

    public EnterKeyListener(SearchDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        SearchDialog dlg = this.dialog;

        // 0 is ACTION_DOWN and 66 is KEYCODE_ENTER. The down event is consumed, while the up event
        // and other keys return false and get normal handling.
        if (event.getAction() == 0 && keyCode == 66) {

        	((InputMethodManager)dlg.context.getSystemService("input_method")).hideSoftInputFromWindow(dlg.searchText.getWindowToken(), 0);
            return true;
        }

        return false;
    }
}
