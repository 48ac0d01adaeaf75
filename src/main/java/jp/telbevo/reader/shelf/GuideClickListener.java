/*
 * Routes a click on either beginner guide button to one of two static handlers on
 * BeginnerGuideFragment, chosen by the kind fixed at construction, passing along the fragment and
 * the clicked view.
 */
package jp.telbevo.reader.shelf;

import android.view.View;

/**
 * The beginner guide's two buttons: kind 0 opens the free-books instruction, kind 1 copies the
 * store URL.
 */
public final class GuideClickListener implements View.OnClickListener {
    private final BeginnerGuideFragment fragment;
    private final int kind;

    public GuideClickListener(BeginnerGuideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Only 0 selects the free-books handler; every other kind, not just 1, copies the URL.
        if (kind == 0) {
            BeginnerGuideFragment.performShowFreeBooksClick(fragment, view);
        } else {
            BeginnerGuideFragment.performCopyUrlClick(fragment, view);
        }
    }
}
