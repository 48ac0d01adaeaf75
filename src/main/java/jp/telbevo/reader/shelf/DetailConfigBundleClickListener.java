/*
 * Dialog click listener whose two untyped fields are read according to the action code. Code 0
 * casts them to a Bundle and a BSShelfDetailConfigNotifications for the notifications-settings
 * handler.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;
import android.os.Bundle;

public final class DetailConfigBundleClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final Object bundle;
   public final Object notifications;

   public DetailConfigBundleClickListener(int action, Object bundle, Object notifications) {
      this.action = action;
      this.bundle = bundle;
      this.notifications = notifications;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Any nonzero code treats the first field as a ShelfSyncTask and the second as a String
      // passed to noticeDialogClick.
      switch (this.action) {
         case 0:
            BSShelfDetailConfigFragment.openNotificationsSettingsAfterLog((Bundle)this.bundle, (BSShelfDetailConfigNotifications)this.notifications, dialog, which);
            return;
         default:
            ((BSFragmentActivity.ShelfSyncTask)this.bundle).noticeDialogClick((String)this.notifications, dialog, which);
      }
   }
}
