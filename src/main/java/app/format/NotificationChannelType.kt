/*
 * Defines the app's notification channels, each with an ID, a name resource and an importance; the
 * description resource and minimum API level are optional, and DOWNLOAD_STARTED is the only entry
 * that sets either, giving a minimum level.
 */
package app.format

import android.app.NotificationManager
import android.os.Build
import jp.telbevo.reader.R

enum class NotificationChannelType(
    val channelId: String,
    val nameResId: Int,
    val importance: Int,
    val descriptionResId: Int? = null,
    val minApiLevel: Int? = null,
) {
    MOBILE_PUSH("mcsdk_default_notification_channel", R.string.notification_channel_name, NotificationManager.IMPORTANCE_DEFAULT),
    DOWNLOAD_COMPLETED("Dl_Local_Push_Channel_Id", R.string.download_completed_notice_channel_name, NotificationManager.IMPORTANCE_DEFAULT),
    /**
     * Uses low importance, unlike the other two channels.
     */
    DOWNLOAD_STARTED("started_download_channel", R.string.download_started_notice_channel_name, NotificationManager.IMPORTANCE_LOW, minApiLevel = Build.VERSION_CODES.VANILLA_ICE_CREAM);
}
