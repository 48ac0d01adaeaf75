/*
 * Builds the Android notification for an incoming push message. An app-supplied builder is tried
 * first. When it is absent, throws, or returns null, a default NotificationCompat.Builder is
 * assembled on a resolved channel and given a launch intent wrapped by the analytics redirect. The
 * default path layers icons, text and media style, rich features and sound onto one shared builder
 * in that order, so later steps can overwrite earlier ones. The companion members let other code
 * create the default channels or a default builder without an instance.
 */
package com.salesforce.marketingcloud.pushfeature.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.Settings
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.core.app.NotificationCompat
import com.salesforce.marketingcloud.pushfeature.R
import com.salesforce.marketingcloud.pushfeature.media.MediaProvider
import com.salesforce.marketingcloud.pushfeature.push.IntentProvider
import com.salesforce.marketingcloud.pushfeature.push.RichFeatureRenderer
import com.salesforce.marketingcloud.pushfeature.util.Utils
import com.salesforce.marketingcloud.pushmodels.NotificationMessage
import com.salesforce.marketingcloud.pushmodels.NotificationMessage.Sound
import com.salesforce.marketingcloud.pushmodels.exceptions.BadMediaException
import com.salesforce.marketingcloud.pushmodels.rich.RichFeatures
import com.salesforce.marketingcloud.pushmodels.rich.buttons.RichButtonTemplate
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger

/**
 * This class encapsulates all notification customizations needed for push features.
 *
 * @property notificationBuilder Provides the ability to override how the notification is built.
 * @property openIntentProvider Provides the ability to override the open intent for the notification.
 * @property smallIconResId Provides the small icon used by the notification.
 * @property channelIdProvider Provides the ability to override the notificaiton channel id.
 */
open class NotificationCustomizer(
    @param:DrawableRes @get:DrawableRes @field:DrawableRes val smallIconResId: Int,
    private val openIntentProvider: NotificationManager.NotificationLaunchIntentProvider?,
    private val notificationBuilder: NotificationManager.NotificationBuilder?,
    private val channelIdProvider: NotificationManager.NotificationChannelIdProvider?
) : NotificationManager.NotificationBuilder {
    /**
     * Resolves a channel id the same way as getNotificationChannelId, but its fallback is the
     * silent foreground channel instead of the default channel.
     */
    @NonNull
    private fun getForegroundNotificationChannelId(@NonNull context: Context, @NonNull message: NotificationMessage): String {
        var channelId: String? = null
        // The app provider may throw or return null; both cases fall through to the built-in
        // channel.
        if (channelIdProvider != null) {
            try {
                channelId = channelIdProvider.getNotificationChannelId(context, message)
            } catch (e: Exception) {
                SdkLogger.Push.e(TAG, e) { "Exception thrown while app determined channel id for notification message." }
            }
        }

        if (channelId == null) {
            // Passing false means an existing channel is reused as it is, and only a missing one
            // is created.
            channelId = createForegroundNotificationChannel(context, false)
        }

        // This cannot fail, because the create functions always return a constant id.
        return channelId!!
    }

    /**
     * Asks the app provider for a channel id first, and falls back to the default channel,
     * creating it on first use.
     */
    @NonNull
    private fun getNotificationChannelId(@NonNull context: Context, @NonNull message: NotificationMessage): String {
        var channelId: String? = null
        if (channelIdProvider != null) {
            try {
                channelId = channelIdProvider.getNotificationChannelId(context, message)
            } catch (e: Exception) {
                SdkLogger.Push.e(TAG, e) { "Exception thrown while app determined channel id for notification message." }
            }
        }

        if (channelId == null) {
            channelId = createNotificationChannel(context, false)
        }

        return channelId!!
    }

    /**
     * When an open-intent provider is set, its result is returned directly, even null, and no
     * fallback is built. The fallback runs only when there is no provider or it throws
     * IllegalArgumentException; other exceptions from the provider propagate.
     */
    @Nullable
    private fun getNotificationOpenIntent(@NonNull context: Context, @NonNull message: NotificationMessage): PendingIntent? {
        try {
            openIntentProvider?.let { return it.getNotificationPendingIntent(context, message) }
        } catch (e: IllegalArgumentException) {
            SdkLogger.Push.e(TAG, e) { "Missing FLAG_IMMUTABLE or FLAG_MUTABLE flag in PendingIntent" }
        }

        // FLAG_UPDATE_CURRENT, plus the immutable flag when Utils decides it applies.
        val pendingIntentFlags = Utils.appendImmutableFlagIfApplicable(PendingIntent.FLAG_UPDATE_CURRENT)

        // getLaunchIntentForPackage returns null when the app has no launcher activity; the result
        // is then null and no content intent is attached.
        return context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            val intent = NotificationManager.addMessage(it, message)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The notification id is the request code, so messages with different ids get separate
            // PendingIntents. A repeated id with FLAG_UPDATE_CURRENT replaces the extras of the
            // earlier intent.
            PendingIntent.getActivity(context, message.notificationId, intent, pendingIntentFlags)
        }
    }

    /**
     * Entry point for building a message's notification, implementing the same builder interface
     * the app may supply.
     */
    @NonNull
    override fun setupNotificationBuilder(
        @NonNull context: Context,
        @NonNull message: NotificationMessage
    ): NotificationCompat.Builder {
        var builder: NotificationCompat.Builder? = null
        if (notificationBuilder != null) {
            try {
                builder = notificationBuilder.setupNotificationBuilder(context, message)
            } catch (e: Exception) {
                // The failure is logged and swallowed so a faulty app builder never blocks the
                // notification.
                SdkLogger.Push.e(TAG, e) { "Custom notification builder threw an exception.  Using default notification builder." }
            }
        }

        // A builder from the app is returned untouched; channel, content intent and icons are then
        // entirely the app's responsibility.
        if (builder == null) {
            builder = getDefaultBuilder(
                context,
                message,
                getNotificationChannelId(context, message),
                smallIconResId
            )

            // The open intent is wrapped by NotificationManager.redirectIntentForAnalytics before
            // becoming the tap action.
            getNotificationOpenIntent(context, message)?.let {
                builder.setContentIntent(
                    NotificationManager.redirectIntentForAnalytics(context, it, message, true)
                )
            }
        }

        return builder
    }

    companion object {
        private const val TAG = "NotificationCustomizer"

        /**
         * Below API 26 no channel exists and only the id is returned. If the system service is
         * null, creation is skipped but the id is still returned. With overrideExisting the
         * channel is resubmitted even when present, though Android lets an app change only some
         * settings of an existing channel.
         */
        @NonNull
        fun createForegroundNotificationChannel(@NonNull context: Context, overrideExisting: Boolean): String {
            if (Utils.isAtLeastO()) {
                val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as android.app.NotificationManager?
                notificationManager?.let {
                    if (notificationManager.getNotificationChannel(
                            "com.salesforce.pushfeature.DEFAULT_FOREGROUND_CHANNEL"
                        ) == null || overrideExisting
                    ) {
                        val channel = NotificationChannel(
                            "com.salesforce.pushfeature.DEFAULT_FOREGROUND_CHANNEL",
                            context.getString(R.string.mcsdk_foreground_notification_channel_name),
                            android.app.NotificationManager.IMPORTANCE_DEFAULT
                        )

                        // Lights, vibration, badge and sound are all off, and lock-screen content
                        // is hidden.
                        channel.enableLights(false)
                        channel.enableVibration(false)
                        channel.setShowBadge(false)
                        channel.setSound(null, null)
                        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

                        notificationManager.createNotificationChannel(channel)
                    }
                }
            }

            return "com.salesforce.pushfeature.DEFAULT_FOREGROUND_CHANNEL"
        }

        /**
         * Same flow as the foreground channel, but setSound is never called, so the channel keeps
         * the system default sound, and it shows a badge.
         */
        @NonNull
        fun createNotificationChannel(@NonNull context: Context, overrideExisting: Boolean): String {
            if (Utils.isAtLeastO()) {
                val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as android.app.NotificationManager?
                notificationManager?.let {
                    if (notificationManager.getNotificationChannel(
                            "com.salesforce.pushfeature.DEFAULT_CHANNEL"
                        ) == null || overrideExisting
                    ) {
                        val channel = NotificationChannel(
                            "com.salesforce.pushfeature.DEFAULT_CHANNEL",
                            context.getString(
                                R.string.mcsdk_default_notification_channel_name
                            ),
                            android.app.NotificationManager.IMPORTANCE_DEFAULT
                        )

                        channel.enableLights(false)
                        channel.enableVibration(false)
                        channel.setShowBadge(true)
                        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

                        notificationManager.createNotificationChannel(channel)
                    }
                }
            }

            return "com.salesforce.pushfeature.DEFAULT_CHANNEL"
        }

        /**
         * Assembly order matters: basic icons, then title and text with an optional media style,
         * then either rich features or a big-text style, then sound.
         */
        @NonNull
        fun getDefaultBuilder(
            @NonNull context: Context,
            @NonNull message: NotificationMessage,
            @NonNull channelName: String,
            @NonNull smallIconResId: Int
        ): NotificationCompat.Builder {
            val builder = NotificationCompat.Builder(context, channelName)

            setupBasicIcons(context, builder, smallIconResId)

            // The result is null when a media image style was applied, so the big-text branch
            // below cannot replace it.
            val alert: String? = setupContent(message, builder)

            // Rich features take precedence. Without them, a text-only alert of any length gets an
            // expandable big-text view.
            if (message.richFeatures != null) {
                setupRichFeatures(context, message, builder)
            } else if (alert != null) {
                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(alert)
                bigTextStyle.setBigContentTitle(message.title)
                builder.setStyle(bigTextStyle)
            }

            // On API 26 and later the channel's sound setting governs playback, so this mainly
            // matters on older versions.
            setupSound(context, message, builder)

            return builder
        }

        /**
         * Runs only when the message carries rich features. The renderer runs last, after icons
         * and buttons are already on the builder.
         */
        private fun setupRichFeatures(
            context: Context,
            message: NotificationMessage,
            builder: NotificationCompat.Builder
        ) {
            message.richFeatures?.let {
                SdkLogger.Push.d(TAG) { "Applying rich features to notification: ${message.id}" }
                setupRichFeatureIcons(context, it, builder) // Note, include this first
                setupRichFeatureButtons(context, message, it, builder)
                RichFeatureRenderer.render(context, message, builder)
            }
        }

        private fun setupRichFeatureButtons(
            context: Context,
            message: NotificationMessage,
            features: RichFeatures,
            builder: NotificationCompat.Builder
        ) {
            // Buttons are added as system actions only when the template says they should be;
            // otherwise nothing is added here.
            features.buttons
                ?.let { if (RichButtonTemplate.shouldRenderSystemButtons(it)) it else null }
                ?.let { buttonTemplate ->
                    val intentProvider = IntentProvider(context, message)
                    // Each item becomes one action with no icon (0) and its title text. Its
                    // PendingIntent comes from IntentProvider using the button-click action string
                    // and the item's identifier.
                    buttonTemplate.items.forEach { buttonItem ->
                        val text = buttonItem.title?.text
                        val pendingIntent: PendingIntent? =
                            intentProvider.getActionPendingIntent(
                                buttonItem.actions?.toTypedArray(),
                                "com.salesforce.marketingcloud.notifications.BUTTON_CLICK",
                                buttonItem.identifier,
                                text
                            )
                        builder.addAction(NotificationCompat.Action(0, text, pendingIntent))
                    }
                }
        }

        private fun setupRichFeatureIcons(
            context: Context,
            features: RichFeatures,
            builder: NotificationCompat.Builder
        ) {
            // Rich icons overwrite the app-icon large icon and the smallIconResId set by
            // setupBasicIcons.
            features.largeIcon?.let { setupRichFeatureLargeIcon(context, it, builder) }
            features.smallIcon?.let {
                val smallIcon = MediaProvider.getDrawableRes(context, it)
                builder.setSmallIcon(smallIcon)
            }
        }

        private fun setupRichFeatureLargeIcon(
            context: Context,
            largeIcon: String,
            builder: NotificationCompat.Builder
        ) {
            // A valid URL is downloaded and scaled to fit a square of the
            // mcsdk_push_large_icon_size dimension. If loading raises BadMediaException, the error
            // is logged and the earlier large icon stays.
            if (URLUtil.isValidUrl(largeIcon)) {
                try {
                    val largeIconSize = context.resources.getDimensionPixelSize(
                        R.dimen.mcsdk_push_large_icon_size
                    )
                    val iconBitmap: Bitmap? = MediaProvider.getBitmapFromURL(largeIcon)
                    builder.setLargeIcon(
                        MediaProvider.scaleBitmapToFit(iconBitmap, largeIconSize, largeIconSize)
                    )
                } catch (e: BadMediaException) {
                    SdkLogger.Push.e(TAG, e) { "Unable to load notification large icon: $largeIcon" }
                }
            } else {
                // Any other value is treated as a drawable resource name and resolved through
                // MediaProvider.
                builder.setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        MediaProvider.getDrawableRes(context, largeIcon)
                    )
                )
            }
        }

        private fun setupBasicIcons(
            context: Context,
            builder: NotificationCompat.Builder,
            smallIconResId: Int
        ) {
            // A non-positive id means the application declares no icon, so no large icon is set
            // from it.
            if (context.applicationInfo.icon > 0) {
                builder.setLargeIcon(
                    BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon)
                )
            }

            // A value of 0 or less leaves no small icon unless rich features supply one.
            if (smallIconResId > 0) {
                builder.setSmallIcon(smallIconResId)
            }
        }

        /**
         * Sets title and text and returns the alert for the big-text style, or null when media was
         * shown. Example: a mediaUrl with alert "Hi" gets a picture style, text "Hi", and returns
         * null. A failed download returns mediaAltText if it is not blank, otherwise "Hi".
         */
        @Nullable
        private fun setupContent(
            @NonNull message: NotificationMessage,
            @NonNull builder: NotificationCompat.Builder
        ): String? {
            message.title?.let {
                builder.setContentTitle(it)
            }

            var alert: String? = message.alert
            var hasMedia = false

            // If the image fails, hasMedia stays false because the assignment never completes, so
            // the caller will apply big text.
            try {
                hasMedia = setupMediaContent(message, builder, alert)
            } catch (e: BadMediaException) {
                SdkLogger.Push.e(TAG, e) { "Unable to load notification image ${message.mediaUrl}" }
                // Check if mediaAltText can be used as alert text
                if (!message.mediaAltText.isNullOrBlank()) {
                    alert = message.mediaAltText
                    SdkLogger.Push.d(TAG) { "Using mediaAltText as alert text" }
                } else {
                    // mediaAltText is null or blank
                    SdkLogger.Push.d(TAG) { "mediaAltText is null or blank, keep original alert text" }
                }

                // A big-text style replaces the failed picture style, using the possibly
                // substituted alert.
                val style = NotificationCompat.BigTextStyle()
                style.bigText(alert)
                style.setBigContentTitle(message.title)
                builder.setStyle(style)
            } finally {
                // This runs in finally so content and sub text are set even when media loading
                // throws.
                builder.setContentText(alert)
                builder.setSubText(alert)
            }

            // Updates to the same notification stay silent after the first alert, and a tap
            // dismisses it.
            builder.setOnlyAlertOnce(true)
            builder.setAutoCancel(true)

            return if (hasMedia) null else alert
        }

        /**
         * @return `true` if media was provided, and false otherwise.
         */
        @Throws(BadMediaException::class)
        private fun setupMediaContent(
            @NonNull message: NotificationMessage,
            @NonNull builder: NotificationCompat.Builder,
            @Nullable alert: String?
        ): Boolean {
            // hasMedia becomes true before the download. If MediaProvider throws, the caller never
            // receives true; if it returns a null bitmap, the picture style is still applied
            // without an image.
            var hasMedia = false
            if (!TextUtils.isEmpty(message.mediaUrl)) {
                hasMedia = true
                val bitmap: Bitmap? = message.mediaUrl?.let {
                    MediaProvider.getBitmapFromURL(it)
                }

                val style = NotificationCompat.BigPictureStyle()
                style.bigPicture(bitmap)
                style.setSummaryText(alert)
                builder.setStyle(style)
            }

            return hasMedia
        }

        private fun setupSound(
            @NonNull context: Context,
            @NonNull message: NotificationMessage,
            @NonNull builder: NotificationCompat.Builder
        ) {
            // DEFAULT uses the system notification sound. CUSTOM resolves soundName, falling back
            // to the default URI, and plays no sound when soundName is null. NONE clears the
            // sound, and any other value leaves the builder unchanged.
            when (message.sound) {
                Sound.DEFAULT -> {
                    builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    SdkLogger.Push.d(TAG) { "Default sound was set for notification." }
                }

                Sound.CUSTOM -> {
                    message.soundName?.let {
                        SdkLogger.Push.d(TAG) { "Custom sound was set for notification." }
                        builder.setSound(
                            MediaProvider.getCustomSoundUri(
                                context,
                                it,
                                Settings.System.DEFAULT_NOTIFICATION_URI
                            )
                        )
                    } ?: run {
                        builder.setSound(null)
                        SdkLogger.Push.d(TAG) { "message.soundName was null." }
                    }
                }
                Sound.NONE -> {
                    builder.setSound(null)
                    SdkLogger.Push.d(TAG) { "No sound was set for notification." }
                }
                else -> {}
            }
        }
    }
}
