package app.sync.callbacks;

import java.util.ArrayList;

/**
 * Sets targets on the enter and exit sides when a transition starts, and detaches itself when it
 * ends.
 */
public final class GroupTransitionListener extends ShelfUtil2 {
    public final TransitionManager adapter;
    public final Object exitTarget;
    public final ArrayList exitViews;
    public final Object enterTarget;
    public final ArrayList enterViews;

    public GroupTransitionListener(TransitionManager adapter, Object enterTarget, ArrayList enterViews, Object exitTarget, ArrayList exitViews) {
        this.adapter = adapter;
        this.enterTarget = enterTarget;
        this.enterViews = enterViews;
        this.exitTarget = exitTarget;
        this.exitViews = exitViews;
    }

    @Override
    public final void onTransitionEnd(PreferenceManager2 transition) {
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionStart(PreferenceManager2 transition) {
        TransitionManager manager = this.adapter;
        Object enter = this.enterTarget;
        // Each side is skipped when its target is null; both sides use the same adapter.
        if (enter != null) {
            manager.setTargets(enter, enterViews, null);
        }
        Object exit = this.exitTarget;
        if (exit != null) {
            manager.setTargets(exit, exitViews, null);
        }
    }
}
