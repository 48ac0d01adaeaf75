/*
 * Sends a dialog button press, with the ShelfState captured at construction, to one of two
 * resume-confirmation handlers on BSFragmentActivity.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

import app.prefs.ShelfState;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final BSFragmentActivity activity;
   public final ShelfState helper;

   public ActivityDialogClickListener(BSFragmentActivity activity, ShelfState helper, int action) {
      this.action = action;
      this.activity = activity;
      this.helper = helper;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Code 0 runs the second confirmation step and any other code runs the first, so the first
      // step's listener can be built with any nonzero code.
      switch (this.action) {
         case 0:
            BSFragmentActivity.onResumeConfirmSecond(this.activity, this.helper, dialog, which);
            return;
         default:
            BSFragmentActivity.onResumeConfirmFirst(this.activity, this.helper, dialog, which);
      }
   }
}
