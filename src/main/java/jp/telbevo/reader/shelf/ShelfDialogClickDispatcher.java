/*
 * Dialog click listener that serves six dialogs across the shelf screens. The action code decides
 * both the type the untyped target is cast to and the handler that receives the dialog and button
 * index.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

public final class ShelfDialogClickDispatcher implements DialogInterface.OnClickListener {
   public final int action;
   public final Object target;

   public ShelfDialogClickDispatcher(Object target, int action) {
      this.action = action;
      this.target = target;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Cases 0 and 2 and the default call instance methods on nested objects, while 1, 3 and 4
      // pass the target to static methods. Any value above 4 or below 0 reaches the rename-shelf
      // listener.
      switch (this.action) {
         case 0:
            ((BSFragmentActivity.ContentsAcquisitionThread)this.target).onAcquisitionDialogClick(dialog, which);
            return;
         case 1:
            BSShelfDetailConfigFragment.openNotificationsSettings((BSShelfDetailConfigNotifications)this.target, dialog, which);
            return;
         case 2:
            ((ShelfEditFragment.AdapterListener)this.target).onAdapterDialogClick(dialog, which);
            return;
         case 3:
            BSShelfDetailConfigActivity.onMoveDataConfirmed((BSShelfDetailConfigActivity)this.target, dialog, which);
            return;
         case 4:
            GroupViewFragmentBase.dismissAlertDialogOnClick((GroupViewFragmentBase)this.target, dialog, which);
            return;
         default:
            ((ShelfEditFragment.RenameShelfPositiveListener)this.target).onClick(dialog, which);
      }
   }
}
