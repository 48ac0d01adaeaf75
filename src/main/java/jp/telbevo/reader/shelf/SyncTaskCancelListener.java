/*
 * Cancel listener bound to one ShelfSyncTask. Code 0 sends a dialog cancel to cancelNoticeDialog
 * and every other code to dismissNoticeDialog, so two notice dialogs of the same task can share
 * this class.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

public final class SyncTaskCancelListener implements DialogInterface.OnCancelListener {
   public final int action;
   public final BSFragmentActivity.ShelfSyncTask task;

   public SyncTaskCancelListener(BSFragmentActivity.ShelfSyncTask task, int action) {
      this.action = action;
      this.task = task;
   }

   public final void onCancel(DialogInterface dialog) {
      switch (this.action) {
         case 0:
            this.task.cancelNoticeDialog(dialog);
            return;
         default:
            this.task.dismissNoticeDialog(dialog);
      }
   }
}
