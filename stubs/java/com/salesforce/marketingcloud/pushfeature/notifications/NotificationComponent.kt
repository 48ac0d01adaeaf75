// Stand-in for the marketing-cloud SDK's NotificationComponent (the SDK is not served by any public
// registry): shows a marketing-cloud message as a plain notification built from the app's
// customization options (its icon, channel id provider and launch intent provider).
package com.salesforce.marketingcloud.pushfeature.notifications

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.salesforce.marketingcloud.pushfeature.PushFeatureInitializationStatus
import com.salesforce.marketingcloud.pushfeature.PushFeatureModuleComponent
import com.salesforce.marketingcloud.pushfeature.config.PushFeatureConfig
import com.salesforce.marketingcloud.pushfeature.storage.PushStorageManager
import com.salesforce.marketingcloud.pushmodels.NotificationMessage
import com.salesforce.marketingcloud.pushmodels.NotificationMessageAccessor
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents
import org.json.JSONObject

internal class NotificationComponent private constructor(
    private val context: Context,
    private val config: PushFeatureConfig,
    private val storageManager: PushStorageManager
) : NotificationManager, PushFeatureModuleComponent {

    companion object {
        private const val DEFAULT_CHANNEL = "com.salesforce.pushfeature.DEFAULT_CHANNEL"

        @JvmStatic
        fun create(context: Context, config: PushFeatureConfig, sdkComponents: SFMCSdkComponents, storageManager: PushStorageManager) =
            NotificationComponent(context, config, storageManager)
    }

    /** Shows the message unless the app's listener declines it; returns whether it was shown. */
    fun notify(message: NotificationMessage): Boolean {
        if (config.shouldShowNotificationListener?.shouldShowNotification(message) == false) {
            return false
        }
        val id = storageManager.getNotificationId() + 1
        storageManager.setNotificationId(id)
        NotificationMessageAccessor.notificationId(message, id)
        val options = config.notificationCustomizationOptions
        val channelId = options.channelIdProvider?.getNotificationChannelId(context, message) ?: DEFAULT_CHANNEL
        val notifications = NotificationManagerCompat.from(context)
        if (notifications.getNotificationChannel(channelId) == null) {
            notifications.createNotificationChannel(NotificationChannel(channelId, channelId, android.app.NotificationManager.IMPORTANCE_DEFAULT))
        }
        val openIntent = options.launchIntentProvider?.getNotificationPendingIntent(context, message)
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                PendingIntent.getActivity(context, id, NotificationManager.addMessage(it, message), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            }
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(options.smallIconResId)
            .setContentTitle(message.title)
            .setContentText(message.alert)
            .setAutoCancel(true)
            .setContentIntent(openIntent)
        notifications.notify(id, builder.build())
        return true
    }

    override fun componentState(): JSONObject = JSONObject().put("notificationId", storageManager.getNotificationId())

    override fun init(status: PushFeatureInitializationStatus.Builder) {}

    override fun tearDown(clearData: Boolean) {}

    override fun componentName() = "NotificationManager"
}
