// Stand-in for the marketing-cloud SDK's public NotificationCustomizationOptions (the SDK is not
// served by any public registry).
package com.salesforce.marketingcloud.pushfeature.notifications

import androidx.annotation.DrawableRes

class NotificationCustomizationOptions private constructor(
    @DrawableRes val smallIconResId: Int,
    val launchIntentProvider: NotificationManager.NotificationLaunchIntentProvider?,
    val channelIdProvider: NotificationManager.NotificationChannelIdProvider?
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            @DrawableRes smallIconResId: Int,
            launchIntentProvider: NotificationManager.NotificationLaunchIntentProvider? = null,
            channelIdProvider: NotificationManager.NotificationChannelIdProvider? = null
        ) = NotificationCustomizationOptions(smallIconResId, launchIntentProvider, channelIdProvider)
    }
}
