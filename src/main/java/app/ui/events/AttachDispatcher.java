/*
 * Defers the viewer's layout pass until its view joins a window, when the insets can be read.
 */
package app.ui.events;

import android.view.View;

import app.ui.listeners.ViewerController;

/**
 * Runs the work chosen by kind once the view is attached to a window. Kind 1: the viewer header had
 * no window insets yet, so ViewerController.updateLayout runs again now that it has them; the
 * listener removes itself first, so it runs once.
 */
public final class AttachDispatcher implements View.OnAttachStateChangeListener {
    public final Object target;
    public final int kind;

    /**
     * The target must be a ViewerController, or the cast on attach throws.
     */
    public AttachDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        ((ViewerController) this.target).updateLayout();
    }

    /**
     * Detach needs nothing, because the listener has already removed itself on the first attach.
     */
    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
