/*
 * Lifecycle observer whose behaviour is chosen by the kind given at construction; onStateChanged
 * casts target to the matching type. SavedStateController.attach registers one with kind 0 on its
 * owner's lifecycle, so the controller's started flag follows the owner. A target of the wrong
 * type for its kind is not caught at construction and fails with ClassCastException on the first
 * event.
 */
package app.lifecycle.restore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import tracking.LifecycleStateTracker;

import ui.SavedStateRegistry;

// kind 0: marks a SavedStateController as started or stopped
// kind 1: unregisters a SavedStateRegistry on ON_DESTROY
// other:  passes the event's target state to a LifecycleStateTracker
public final class LifecycleEventAdapter implements LifecycleEventObserver {

    public final int kind;
    public final Object target;

    public LifecycleEventAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event lifecycleEvent) {
        switch (kind) {
            case 0: {
                SavedStateController savedStateController = (SavedStateController) target;
                // Events other than ON_START and ON_STOP leave started as it was. For example,
                // ON_RESUME after ON_START keeps it true, and ON_DESTROY after ON_STOP keeps it
                // false.
                if (lifecycleEvent == Lifecycle.Event.ON_START) {
                    savedStateController.started = true;
                    return;
                } else if (lifecycleEvent == Lifecycle.Event.ON_STOP) {
                    savedStateController.started = false;
                    return;
                } else {
                    return;
                }
            }
            case 1: {
                SavedStateRegistry savedStateRegistry = (SavedStateRegistry) target;
                // Every other event is ignored, so unregister runs at most once for each
                // ON_DESTROY delivered.
                if (lifecycleEvent == Lifecycle.Event.ON_DESTROY) {
                    savedStateRegistry.unregister();
                    return;
                } else {
                    return;
                }
            }
            default: {
                LifecycleStateTracker lifecycleStateTracker = (LifecycleStateTracker) target;
                // getClass on the target acts as a null check, throwing before any field is
                // written.
                lifecycleStateTracker.getClass();
                // getTargetState maps the event to the state it leads to, for example ON_STOP to
                // CREATED. update then runs with the new state already stored.
                lifecycleStateTracker.state = lifecycleEvent.getTargetState();
                lifecycleStateTracker.update();
                return;
            }
        }
    }
}
