package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Marks an option menu item (index 0 back, 1 brightness, 2 page jump) selected while a finger is
 * down on it; the touch is not consumed, so the item's click listener still runs.
 */
public final class ButtonTouchListener implements View.OnTouchListener {
    public final int index;

    public ButtonTouchListener(int index) {
        this.index = index;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setSelected(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setSelected(false);
        }
        return false;
    }
}
