/*
 * Wraps a Runnable as a full TransitionListener so it can be attached to any transition. The
 * listener stays registered after it runs, because it never removes itself.
 */
package app.sync.callbacks;

import androidx.transition.Transition;

/**
 * Runs action only from onTransitionEnd; start, cancel, pause and resume do nothing.
 */
public final class RunnableTransitionListener implements Transition.TransitionListener {
    public final Runnable action;

    public RunnableTransitionListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }

    @Override
    public final void onTransitionResume(Transition transition) {
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
    }

    @Override
    public final void onTransitionStart(Transition transition) {
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // The action fires on every end callback it receives.
        this.action.run();
    }
}
