package jp.telbevo.reader.shelf;

/**
 * Runnable that posts one sync-task step, chosen by code, so steps can be queued rather than
 * called inline.
 */
public final class SyncTaskRunnable implements Runnable {
   public final int action;
   public final BSFragmentActivity.ShelfSyncTask task;

   public SyncTaskRunnable(BSFragmentActivity.ShelfSyncTask task, int action) {
      this.action = action;
      this.task = task;
   }

   public final void run() {
      // Codes 0 to 8 select named steps; any other value runs the failed-synchronize path, so a
      // mistyped code reports a sync failure.
      switch (this.action) {
         case 0:
            BSFragmentActivity.ShelfSyncTask.callIsNeedRebuildBookShelf(this.task);
            return;
         case 1:
            BSFragmentActivity.ShelfSyncTask.runSyncStart(this.task);
            return;
         case 2:
            BSFragmentActivity.ShelfSyncTask.callPostReleaseNoteDialog(this.task);
            return;
         case 3:
            BSFragmentActivity.ShelfSyncTask.callHideSyncMessage(this.task);
            return;
         case 4:
            BSFragmentActivity.ShelfSyncTask.endRecommendShelf(this.task);
            return;
         case 5:
            BSFragmentActivity.ShelfSyncTask.runEndRecommend(this.task);
            return;
         case 6:
            BSFragmentActivity.ShelfSyncTask.runSyncEnd(this.task);
            return;
         case 7:
            BSFragmentActivity.ShelfSyncTask.showSyncMessage2(this.task);
            return;
         case 8:
            BSFragmentActivity.ShelfSyncTask.showCompleteDialog(this.task);
            return;
         default:
            BSFragmentActivity.ShelfSyncTask.runFailedSynchronize(this.task);
      }
   }
}
