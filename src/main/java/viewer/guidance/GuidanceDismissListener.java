/*
 * Dismiss callback shared by owners of different types; kind decides how owner is cast and what is
 * cleared.
 */
package viewer.guidance;

import android.content.DialogInterface;

import app.bookmark.BookmarkDialogHelper;

/**
 * Dismiss listener of a sync prompt; kind 1: the bookmark helper's newer-bookmark prompt is
 * released, so the next newer bookmark can prompt again.
 */
public final class GuidanceDismissListener implements DialogInterface.OnDismissListener {
    public final Object owner;
    public final int kind;

    public GuidanceDismissListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Other kinds do nothing on dismiss; for kind 1 the owner must be a BookmarkDialogHelper,
        // or the cast throws.
        if (kind == 1) {
            ((BookmarkDialogHelper) owner).dialog = null;
        }
    }
}
