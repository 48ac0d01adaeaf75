/*
 * Shows a pressed look on the viewer header's option icon for as long as each touch gesture lasts.
 */
package app.ui.events;

import android.view.MotionEvent;
import android.view.View;

import app.ui.listeners.ViewerController;

/**
 * Routes a touch to the handler chosen by kind. Kind 1: the viewer header's option button shows
 * its pressed icon (icon index 4) while a finger is down; the touch is not consumed, so the click
 * listener still runs.
 */
public final class TouchDispatcher implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    public TouchDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // A target that is not a ViewerController makes this cast throw on the first touch.
        ViewerController controller = (ViewerController) this.target;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            controller.topBar.setIconState(4, true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Both up and cancel clear the icon, so a gesture taken over by a parent view does not
            // leave it pressed; other actions change nothing.
            controller.topBar.setIconState(4, false);
        }
        return false;
    }
}
