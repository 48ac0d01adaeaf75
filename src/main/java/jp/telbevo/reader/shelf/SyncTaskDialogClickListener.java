/*
 * Sends button presses from the sync task's dialogs back to the owning ShelfSyncTask. These
 * dialogs cover completion messages, version-up prompts, failed-sync notices, network errors, data
 * selection, sync confirmation, release notes and notices. The action code picks one of thirteen
 * instance methods, and each gets the dialog and the pressed button index unchanged.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

public final class SyncTaskDialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final BSFragmentActivity.ShelfSyncTask task;

   public SyncTaskDialogClickListener(BSFragmentActivity.ShelfSyncTask task, int action) {
      this.action = action;
      this.task = task;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Codes 0 to 11 each have their own case. Code 12 and every unlisted value fall to
      // callShowNoticeDialog8, so a new dialog needs a new case placed before the default.
      switch (this.action) {
         case 0:
            this.task.callShowCompleteMessage(dialog, which);
            return;
         case 1:
            this.task.versionUpDialogOk(dialog, which);
            return;
         case 2:
            this.task.versionUpDialogCancel(dialog, which);
            return;
         case 3:
            this.task.callFailedSynchronize19(dialog, which);
            return;
         case 4:
            this.task.callFailedSynchronize20(dialog, which);
            return;
         case 5:
            this.task.callFailedSynchronize21(dialog, which);
            return;
         case 6:
            this.task.networkErrorDialogClick(dialog, which);
            return;
         case 7:
            this.task.selectUseDataClicked(dialog, which);
            return;
         case 8:
            this.task.callCheckSyncConfirmed(dialog, which);
            return;
         case 9:
            this.task.callShowReleaseNoteDialog(dialog, which);
            return;
         case 10:
            this.task.releaseNoteDialogClick(dialog, which);
            return;
         case 11:
            this.task.callShowNoticeDialog5(dialog, which);
            return;
         default:
            this.task.callShowNoticeDialog8(dialog, which);
      }
   }
}
