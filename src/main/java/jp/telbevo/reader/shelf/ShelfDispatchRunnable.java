/*
 * Runnable that carries an untyped target and one untyped argument. On run() it casts each to the
 * pair of types its action code needs, then calls the matching method. Code 0 addresses
 * ShelfActivityReceiver and codes 1 and 2 address BSFragmentActivity statics. Codes 3 and up,
 * including the default, call ShelfSyncTask instance methods that post dialogs or handle a start
 * result.
 */
package jp.telbevo.reader.shelf;

import app.storage.ReaderModel;

import jp.telbevo.reader.model.NotificationItem;
import jp.telbevo.reader.model.NotificationModel;
import jp.telbevo.reader.model.UserPropertyModel;

public final class ShelfDispatchRunnable implements Runnable {
   public final int action;
   public final Object argument;
   public final Object target;

   /**
    * Arguments come in the order action, target, argument, unlike the sibling dispatch classes,
    * which take the target first.
    */
   public ShelfDispatchRunnable(int action, Object target, Object argument) {
      this.action = action;
      this.target = target;
      this.argument = argument;
   }

   public final void run() {
      switch (this.action) {
         case 0:
            ((ShelfActivityReceiver)this.target).openWebPageFromReceiver((String)this.argument);
            return;
         case 1:
            BSFragmentActivity.postMaxContentsError((BSFragmentActivity)this.target, (BSFragmentActivity.MAX_CONTENTS_ERROR)this.argument);
            return;
         case 2:
            BSFragmentActivity.runSocialShareDialog((BSFragmentActivity)this.target, (UserPropertyModel)this.argument);
            return;
         case 3:
            ((BSFragmentActivity.ShelfSyncTask)this.target).callPostNoticeDialog((NotificationItem)this.argument);
            return;
         case 4:
            ((BSFragmentActivity.ShelfSyncTask)this.target).runStartResult((ReaderModel)this.argument);
            return;
         case 5:
            ((BSFragmentActivity.ShelfSyncTask)this.target).callPostSelectUseDataDialog((String)this.argument);
            return;
         default:
            ((BSFragmentActivity.ShelfSyncTask)this.target).postVersionUpDialog2((NotificationModel)this.argument);
      }
   }
}
