package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

/**
 * Dialog click listener for the sync task's dialogs, routing by code to the matching ShelfSyncTask
 * handler.
 */
public final class SyncTaskDialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final BSFragmentActivity.ShelfSyncTask task;

   public SyncTaskDialogClickListener(BSFragmentActivity.ShelfSyncTask task, int action) {
      this.action = action;
      this.task = task;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Codes 0 to 11 are explicit; 12 and every other value fall to the default notice-dialog
      // handler.
      switch (this.action) {
         case 0:
            BSFragmentActivity.ShelfSyncTask.callShowCompleteMessage(this.task, dialog, which);
            return;
         case 1:
            BSFragmentActivity.ShelfSyncTask.versionUpDialogOk(this.task, dialog, which);
            return;
         case 2:
            BSFragmentActivity.ShelfSyncTask.versionUpDialogCancel(this.task, dialog, which);
            return;
         case 3:
            BSFragmentActivity.ShelfSyncTask.callFailedSynchronize19(this.task, dialog, which);
            return;
         case 4:
            BSFragmentActivity.ShelfSyncTask.callFailedSynchronize20(this.task, dialog, which);
            return;
         case 5:
            BSFragmentActivity.ShelfSyncTask.callFailedSynchronize21(this.task, dialog, which);
            return;
         case 6:
            BSFragmentActivity.ShelfSyncTask.networkErrorDialogClick(this.task, dialog, which);
            return;
         case 7:
            BSFragmentActivity.ShelfSyncTask.selectUseDataClicked(this.task, dialog, which);
            return;
         case 8:
            BSFragmentActivity.ShelfSyncTask.callCheckSyncConfirmed(this.task, dialog, which);
            return;
         case 9:
            BSFragmentActivity.ShelfSyncTask.callShowReleaseNoteDialog(this.task, dialog, which);
            return;
         case 10:
            BSFragmentActivity.ShelfSyncTask.releaseNoteDialogClick(this.task, dialog, which);
            return;
         case 11:
            BSFragmentActivity.ShelfSyncTask.callShowNoticeDialog5(this.task, dialog, which);
            return;
         // A new dialog needs its own case added here; without one it runs the default notice
         // handler.
         default:
            BSFragmentActivity.ShelfSyncTask.callShowNoticeDialog8(this.task, dialog, which);
      }
   }
}
