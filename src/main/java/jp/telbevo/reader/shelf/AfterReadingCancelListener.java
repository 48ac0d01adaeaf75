/*
 * Forwards a cancelled dialog to AfterReadingActivity's static dismissal handler, passing the same
 * dialog instance through.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

/**
 * AfterReadingActivityのダイアログonCancel実装クラス.
 */
public final class AfterReadingCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(final DialogInterface dialog) {
        AfterReadingActivity.finishReadingDialogDismissed(dialog);
    }
}
