/*
 * Listener that, when a transition starts, swaps the target views of the enter and exit transition
 * objects through the FragmentTransitionSupport. When the transition ends it unregisters itself.
 * Either target may be null, and a null target is skipped.
 */
package app.sync.callbacks;

import androidx.transition.FragmentTransitionSupport;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import java.util.ArrayList;

public final class GroupTransitionListener extends TransitionListenerAdapter {
    public final FragmentTransitionSupport adapter;
    public final Object exitTarget;
    public final ArrayList exitViews;
    public final Object enterTarget;
    public final ArrayList enterViews;

    public GroupTransitionListener(FragmentTransitionSupport adapter, Object enterTarget, ArrayList enterViews, Object exitTarget, ArrayList exitViews) {
        this.adapter = adapter;
        this.enterTarget = enterTarget;
        this.enterViews = enterViews;
        this.exitTarget = exitTarget;
        this.exitViews = exitViews;
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // The listener detaches itself on end, so it acts for only one run of the transition it
        // was added to.
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        FragmentTransitionSupport manager = this.adapter;
        Object enter = this.enterTarget;
        if (enter != null) {
            // The third argument is null in both calls, so targets are replaced with the given
            // view lists and no second list is passed.
            manager.replaceTargets(enter, enterViews, null);
        }
        Object exit = this.exitTarget;
        if (exit != null) {
            manager.replaceTargets(exit, exitViews, null);
        }
    }
}
