/*
 * Cancel listener shared by two screens. The action code decides whether the untyped target is
 * cast to BSShelfDetailConfigActivity (code 0) or to GroupViewFragmentBase (any other code) before
 * the matching static cancel handler runs with the dialog.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

public final class ShelfCancelListener implements DialogInterface.OnCancelListener {
   public final int action;
   public final Object target;

   public ShelfCancelListener(Object target, int action) {
      this.action = action;
      this.target = target;
   }

   public final void onCancel(DialogInterface dialog) {
      switch (this.action) {
         case 0:
            BSShelfDetailConfigActivity.onMoveDialogCancelled((BSShelfDetailConfigActivity)this.target, dialog);
            return;
         default:
            GroupViewFragmentBase.dismissAlertDialogOnCancel((GroupViewFragmentBase)this.target, dialog);
      }
   }
}
