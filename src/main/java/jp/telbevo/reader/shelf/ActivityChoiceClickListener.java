/*
 * Sends a dialog button press to one of two static confirmation handlers on BSFragmentActivity,
 * chosen by the action code given at construction.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

public final class ActivityChoiceClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final BSFragmentActivity activity;

   public ActivityChoiceClickListener(BSFragmentActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Code 0 picks the forced-termination confirmation. Every other value, not only 1, goes to
      // the multiple-download confirmation.
      switch (this.action) {
         case 0:
            BSFragmentActivity.onForcedTerminationConfirm(this.activity, dialog, which);
            return;
         default:
            BSFragmentActivity.onMultipleDownloadConfirm(this.activity, dialog, which);
      }
   }
}
