/*
 * Supplies the Marketing Cloud notification manager with one fixed channel id, the same for every
 * message and context.
 */
package pushsdk

import android.content.Context

import com.salesforce.marketingcloud.pushfeature.notifications.NotificationManager
import com.salesforce.marketingcloud.pushmodels.NotificationMessage

class DefaultChannelIdProvider : NotificationManager.NotificationChannelIdProvider {
    
    override fun getNotificationChannelId(context: Context, notificationMessage: NotificationMessage): String =
        "mcsdk_default_notification_channel"
}
