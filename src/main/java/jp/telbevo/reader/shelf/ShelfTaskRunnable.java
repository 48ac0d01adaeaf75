/*
 * Runnable covering eight deferred tasks on nested listeners and helpers of the shelf fragments.
 * The action code picks both the cast applied to the untyped target and the method run on it.
 * Codes 0 and 1 call instance methods and codes 2 through 6 pass the target to static methods. The
 * default runs the KeepSortButtonListener sort-complete refresh.
 */
package jp.telbevo.reader.shelf;

public final class ShelfTaskRunnable implements Runnable {
   public final int action;
   public final Object target;

   public ShelfTaskRunnable(Object target, int action) {
      this.action = action;
      this.target = target;
   }

   public final void run() {
      // Any code outside 0 to 6 reaches the default, so a target built with such a code must be a
      // KeepFragment.KeepSortButtonListener.
      switch (this.action) {
         case 0:
            ((BSFragmentActivity.reDownloadListener)this.target).runOnClickTask();
            return;
         case 1:
            ((BSShelfDetailConfigFragment.ListPreferenceLicenseListener)this.target).openLicenseScreen();
            return;
         case 2:
            GroupViewFragmentBase.ContentDataGetterFromServer.executeGetViewData((GroupViewFragmentBase.ContentDataGetterFromServer)this.target);
            return;
         case 3:
            GroupViewFragmentBase.UpdateContentDataFromServer.executeUpdate((GroupViewFragmentBase.UpdateContentDataFromServer)this.target);
            return;
         case 4:
            UnpurchasedSequelFragment.DisplayContentsHandler.runContentsUpdate((UnpurchasedSequelFragment.DisplayContentsHandler)this.target);
            return;
         case 5:
            UnpurchasedSequelFragment.MainShelfSortButtonListener.runSortComplete((UnpurchasedSequelFragment.MainShelfSortButtonListener)this.target);
            return;
         case 6:
            BSFragmentActivity.callDoRefreshRecommendList((BSFragment)this.target);
            return;
         default:
            KeepFragment.KeepSortButtonListener.invokeSortCompleteRefresh((KeepFragment.KeepSortButtonListener)this.target);
      }
   }
}
