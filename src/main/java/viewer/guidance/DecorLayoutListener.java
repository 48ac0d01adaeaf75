/*
 * Re-applies the after-reading dialog's window size on every layout pass of the viewer, but only
 * while that dialog is showing on a tablet.
 */
package viewer.guidance;

import android.view.ViewTreeObserver;

/**
 * Re-sizes the showing tablet after-reading dialog whenever the viewer window is laid out again (a
 * rotation or a multi-window resize); a phone's dialog keeps its full-screen window.
 */
public final class DecorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AfterReadingDialog owner;
    public final int kind;

    public DecorLayoutListener(AfterReadingDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        // Layout passes keep coming after the dialog closes, so the showing check keeps a
        // dismissed dialog from being resized.
        if (owner.isShowing() && owner.isTablet()) {
            owner.applyWindowSize();
        }
    }
}
