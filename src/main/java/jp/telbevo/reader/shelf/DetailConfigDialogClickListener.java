/*
 * Sends a dialog button press, with the settings activity and a Context captured at construction,
 * to one of four static handlers on BSShelfDetailConfigActivity picked by the action code.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.content.DialogInterface;

public final class DetailConfigDialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final BSShelfDetailConfigActivity activity;
   public final Context context;

   public DetailConfigDialogClickListener(BSShelfDetailConfigActivity activity, Context context, int action) {
      this.action = action;
      this.activity = activity;
      this.context = context;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Codes 0, 1 and 2 select the sync toggle, the clear confirmation and the lock-shelf toggle.
      // Every other code runs the local-push toggle handler, so one class serves four separate
      // dialogs.
      switch (this.action) {
         case 0:
            BSShelfDetailConfigActivity.onSyncToggleClicked(this.activity, this.context, dialog, which);
            return;
         case 1:
            BSShelfDetailConfigActivity.runClearDialogConfirm(this.activity, this.context, dialog, which);
            return;
         case 2:
            BSShelfDetailConfigActivity.onLockShelfToggleClicked(this.activity, this.context, dialog, which);
            return;
         default:
            BSShelfDetailConfigActivity.onLocalPushToggleClicked(this.activity, this.context, dialog, which);
      }
   }
}
