/*
 * Runnable that runs one step of a ShelfSyncTask, picked by the action code set at construction.
 * Steps include starting or ending a sync, showing or hiding its message, posting the release-note
 * or completion dialog, and ending the recommend shelf.
 */
package jp.telbevo.reader.shelf;

public final class SyncTaskRunnable implements Runnable {
   public final int action;
   public final BSFragmentActivity.ShelfSyncTask task;

   public SyncTaskRunnable(BSFragmentActivity.ShelfSyncTask task, int action) {
      this.action = action;
      this.task = task;
   }

   public final void run() {
      // Code 9 and any unlisted value run runFailedSynchronize.
      switch (this.action) {
         case 0:
            this.task.callIsNeedRebuildBookShelf();
            return;
         case 1:
            this.task.runSyncStart();
            return;
         case 2:
            this.task.callPostReleaseNoteDialog();
            return;
         case 3:
            this.task.callHideSyncMessage();
            return;
         case 4:
            this.task.endRecommendShelf();
            return;
         case 5:
            this.task.runEndRecommend();
            return;
         case 6:
            this.task.runSyncEnd();
            return;
         case 7:
            this.task.showSyncMessage2();
            return;
         case 8:
            this.task.showCompleteDialog();
            return;
         default:
            this.task.runFailedSynchronize();
      }
   }
}
