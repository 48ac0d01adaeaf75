/*
 * Swaps a view's background between two drawables as it is pressed and released, and for unknown
 * modes hands the touch to the search bar controller instead.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import jp.telbevo.reader.shelf.bar.SearchBarController;

/**
 * Touch listener for view highlight effect.
 *
 */
public final class HighlightTouchListener implements View.OnTouchListener {

    /**
     * Modes 0, 1 and 2 behave identically; any other value selects delegation to the search bar
     * controller.
     */
    public final int mode;

    public HighlightTouchListener(int mode) {
        this.mode = mode;
    }

    // Drawable resource IDs: 2131231097 is the normal background, 2131231098 the pressed one.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (mode) {
            case 0 -> {
                // Only ACTION_UP and ACTION_DOWN change the background; moves, cancels and other
                // actions leave it as it is.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(2131231097);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(2131231098);
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still run after the highlight change.
                return false;
            }
            case 1 -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(2131231097);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(2131231098);
                }
                return false;
            }
            case 2 -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(2131231097);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(2131231098);
                }
                return false;
            }
            default -> {
                // The controller's result decides whether the event counts as consumed.
                return SearchBarController.consumeTouch(view, event);
            }
        }
    }
}
