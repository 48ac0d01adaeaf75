/*
 * One Runnable class covers sixteen deferred BSFragmentActivity actions. The integer code fixed at
 * construction picks which static method receives the activity when run() executes. The caller
 * that posts or runs the instance decides the thread and timing. The target methods are static, so
 * the activity is passed to them explicitly.
 */
package jp.telbevo.reader.shelf;

public final class ActivityDispatchRunnable implements Runnable {
   public final int action;
   public final BSFragmentActivity activity;

   public ActivityDispatchRunnable(BSFragmentActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   public final void run() {
      // Codes 0 through 14 each map to their own method. Any other value, negative or above 14,
      // falls to the default and runs runOnResumeTask, so a new action needs its own case placed
      // before the default.
      switch (this.action) {
         case 0:
            BSFragmentActivity.runOnResumeRefresh(this.activity);
            return;
         case 1:
            BSFragmentActivity.runPostUpdateDownLoadShelfId(this.activity);
            return;
         case 2:
            BSFragmentActivity.runCurRefreshShelf(this.activity);
            return;
         case 3:
            BSFragmentActivity.runUpdateHistoryFreeReadOnly(this.activity);
            return;
         case 4:
            BSFragmentActivity.runUpdateDownloadBooksShelfOnly(this.activity);
            return;
         case 5:
            BSFragmentActivity.runRefreshCallback(this.activity);
            return;
         case 6:
            BSFragmentActivity.runDeferredAction(this.activity);
            return;
         case 7:
            BSFragmentActivity.runIsTopInTaskCheck(this.activity);
            return;
         case 8:
            BSFragmentActivity.runGetContents(this.activity);
            return;
         case 9:
            BSFragmentActivity.runPostRefreshShelf(this.activity);
            return;
         case 10:
            BSFragmentActivity.runPostRefreshShelFragment(this.activity);
            return;
         case 11:
            BSFragmentActivity.runRecentShelfRefresh(this.activity);
            return;
         case 12:
            BSFragmentActivity.runDeferredShelfAction(this.activity);
            return;
         case 13:
            BSFragmentActivity.runRefreshNeighborShelf(this.activity);
            return;
         case 14:
            BSFragmentActivity.runOpenContentsFromBrowser(this.activity);
            return;
         default:
            BSFragmentActivity.runOnResumeTask(this.activity);
      }
   }
}
