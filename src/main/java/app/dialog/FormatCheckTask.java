/*
 * A click listener that dismisses its ShareDialogFragment; onClick behaves the same for every
 * kind.
 */
package app.dialog;

import android.view.View;

/**
 * The share dialog's close button: dismisses the dialog (onDestroyView then clears
 * shareAvailable).
 */
public final class FormatCheckTask implements View.OnClickListener {
    public final ShareDialogFragment owner;
    public final int kind;

    public FormatCheckTask(ShareDialogFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        owner.dismiss();
    }
}
