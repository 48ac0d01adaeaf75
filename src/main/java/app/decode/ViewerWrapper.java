/*
 * Plays the viewer menu's show or hide animations on its top and bottom bars, reading the bars and
 * both animation pairs from the controller held in a DecorViewWrapper.
 */
package app.decode;

import android.view.View;

import app.decor.DecorViewWrapper;
import app.features.MenuAnimation;
import app.ui.listeners.ViewerController;

import jp.telbevo.reader.commonmenu.viewer.MenuAnimationListener;

/**
 * The viewer menu's animator: update(0) runs the controller's show animations on the header and
 * the footer, update(1) its hide animations. The footer's animation carries the
 * MenuAnimationListener that finishes the show or hide once it ends.
 */
public final class ViewerWrapper {
    public final Object decorWrapper;

    public ViewerWrapper(Object decorWrapper) {
        this.decorWrapper = decorWrapper;
    }

    public final void update(int action) {
        // decorWrapper must be a DecorViewWrapper whose owner is a ViewerController; anything else
        // throws ClassCastException here.
        ViewerController controller = (ViewerController) ((DecorViewWrapper) this.decorWrapper).owner;
        // Action 0 picks the show pair and any other value the hide pair; each pair needs index 0
        // for the header and 1 for the footer.
        MenuAnimation[] animations = action == 0 ? controller.showAnimations : controller.hideAnimations;
        View header = controller.topBar;
        View footer = controller.bottomBar;
        if (header != null) {
            // The header's listener is cleared, so only the end of the footer animation reports
            // the finished show or hide.
            animations[0].setAnimationListener(null);
            header.startAnimation(animations[0]);
        }
        if (footer != null) {
            animations[1].setAnimationListener(new MenuAnimationListener(this, footer, action));
            footer.startAnimation(animations[1]);
        }
    }
}
