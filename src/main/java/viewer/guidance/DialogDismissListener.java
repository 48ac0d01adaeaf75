/*
 * Hands every close of the after-reading dialog to the owner's static release, whichever way the
 * dialog was closed.
 */
package viewer.guidance;

import android.content.DialogInterface;

/**
 * Releases the after-reading dialog (timer, coupon state, host activity) once it is dismissed.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final AfterReadingDialog owner;
    public final int kind;

    public DialogDismissListener(AfterReadingDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        AfterReadingDialog.release(owner);
    }
}
