package app.sync.callbacks;

/**
 * Runs action only from onTransitionEnd; start, cancel, prepare and release do nothing.
 */
public final class RunnableTransitionListener implements TransitionListener {
    public final Runnable action;

    public RunnableTransitionListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onPrepare() {
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onTransitionCancel(PreferenceManager2 transition) {
    }

    @Override
    public final void onTransitionStart(PreferenceManager2 transition) {
    }

    @Override
    public final void onTransitionEnd(PreferenceManager2 transition) {
        this.action.run();
    }
}
