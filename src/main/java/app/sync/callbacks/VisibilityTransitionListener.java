/*
 * Listener that, when its transition ends, hides one view and makes a list of other views visible.
 * It then detaches from the transition.
 */
package app.sync.callbacks;

import androidx.transition.Transition;

import android.view.View;

import java.util.ArrayList;

public final class VisibilityTransitionListener implements Transition.TransitionListener {
    public final View view;
    public final ArrayList views;

    public VisibilityTransitionListener(View view, ArrayList views) {
        this.view = view;
        this.views = views;
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }

    @Override
    public final void onTransitionResume(Transition transition) {
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        transition.removeListener(this);
        // The values 8 and 0 are View.GONE and View.VISIBLE.
        this.view.setVisibility(8);
        ArrayList views = this.views;
        int size = views.size();
        // The size is read once. An empty list only hides the single view.
        for (int i = 0; i < size; i++) {
            ((View) views.get(i)).setVisibility(0);
        }
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        // Removing and re-adding on start keeps this listener attached, so the end callback still
        // reaches it.
        transition.removeListener(this);
        transition.addListener(this);
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
    }
}
