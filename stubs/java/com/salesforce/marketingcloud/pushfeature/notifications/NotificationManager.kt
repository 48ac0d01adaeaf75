// Stand-in for the marketing-cloud SDK's public NotificationManager (the SDK is not served by any
// public registry): the nested callback types and statics the tree calls.
package com.salesforce.marketingcloud.pushfeature.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.salesforce.marketingcloud.pushmodels.NotificationMessage

interface NotificationManager {
    fun interface NotificationLaunchIntentProvider {
        fun getNotificationPendingIntent(context: Context, notificationMessage: NotificationMessage): PendingIntent?
    }

    fun interface NotificationBuilder {
        fun setupNotificationBuilder(context: Context, message: NotificationMessage): NotificationCompat.Builder
    }

    fun interface NotificationChannelIdProvider {
        fun getNotificationChannelId(context: Context, notificationMessage: NotificationMessage): String
    }

    fun interface ShouldShowNotificationListener {
        fun shouldShowNotification(notificationMessage: NotificationMessage): Boolean
    }

    companion object {
        const val EXTRA_MESSAGE_ID = "com.salesforce.marketingcloud.notifications.MESSAGE_ID"

        @JvmStatic
        fun addMessage(intent: Intent, message: NotificationMessage): Intent =
            intent.putExtra(EXTRA_MESSAGE_ID, message.id)

        /** The SDK's analytics trampoline is not here: the app's own intent opens directly. */
        @JvmStatic
        fun redirectIntentForAnalytics(context: Context, pendingIntent: PendingIntent, message: NotificationMessage, autoCancel: Boolean): PendingIntent =
            pendingIntent
    }
}
