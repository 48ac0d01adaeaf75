package app.sync.callbacks;

import android.view.View;

import java.util.ArrayList;

/**
 * When a transition ends, view becomes GONE and every entry in views becomes VISIBLE.
 */
public final class VisibilityTransitionListener implements TransitionListener {
    public final View view;
    public final ArrayList views;

    public VisibilityTransitionListener(View view, ArrayList views) {
        this.view = view;
        this.views = views;
    }

    @Override
    public final void onPrepare() {
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final void onTransitionEnd(PreferenceManager2 transition) {
        // The listener detaches itself first, so the swap happens once per registration.
        transition.removeListener(this);
        this.view.setVisibility(8);
        ArrayList views = this.views;
        int size = views.size();
        for (int i = 0; i < size; i++) {
            ((View) views.get(i)).setVisibility(0);
        }
    }

    @Override
    public final void onTransitionStart(PreferenceManager2 transition) {
        transition.removeListener(this);
        transition.addListener(this);
    }

    @Override
    public final void onTransitionCancel(PreferenceManager2 transition) {
    }
}
