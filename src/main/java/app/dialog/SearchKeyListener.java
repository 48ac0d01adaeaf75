/*
 * Dialog key listener that swallows the search key and lets every other key reach the dialog's
 * normal handling.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class SearchKeyListener implements DialogInterface.OnKeyListener {

    /**
     * Only selects a switch branch, and every branch gives the same answer.
     */
    public final int keyCode;

    public SearchKeyListener(final int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        boolean result;

        // Returning true consumes the event, for key down and key up alike; back and all other
        // keys return false.
        switch (this.keyCode) {
            case 0:
                result = (KeyEvent.KEYCODE_SEARCH == keyCode);
                break;
            case 1:
                result = (KeyEvent.KEYCODE_SEARCH == keyCode);
                break;
            case 2:
                result = (KeyEvent.KEYCODE_SEARCH == keyCode);
                break;
            case 3:
                result = (KeyEvent.KEYCODE_SEARCH == keyCode);
                break;
            case 4:
                result = (KeyEvent.KEYCODE_SEARCH == keyCode);
                break;
            default:
                result = (KeyEvent.KEYCODE_SEARCH == keyCode);
                break;
        }
        return result;
    }
}
