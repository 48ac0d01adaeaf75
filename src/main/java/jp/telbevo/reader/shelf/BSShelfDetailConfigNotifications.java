/*
 * Answers whether notifications for the app and for specific channels are enabled, and builds the
 * system settings intents for changing them. Each CHANNEL value maps to a channel id: one comes
 * from a string resource and three are fixed strings. The same mapping is written in both
 * isNotificationChannelEnabled and notificationsChannelIntent, so a new channel must be added to
 * both. Every method returns false or null when the instance was built with a null context.
 */
package jp.telbevo.reader.shelf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BSShelfDetailConfigNotifications {
    public enum CHANNEL {
        NOTIFICATION_PUSH,
        NOTIFICATION_MOBILE_PUSH,
        NOTIFICATION_LOCAL_PUSH,
        NOTIFICATION_LOCAL_PUSH_DOWNLOAD_STARTED
    }

    /**
     * Context for resources, the package name and system services. A null value makes every query
     * report disabled or no intent.
     */
    Context aContext;

    public BSShelfDetailConfigNotifications(Context context) {
        aContext = context;
    }

    public boolean isNotificationChannelEnabled(@NonNull CHANNEL channelEnum) {
        if (aContext == null) {
            return false;
        }

        String chnnelID;
        // An unmapped value returns false before any system service is queried.
        switch (channelEnum) {
            case NOTIFICATION_PUSH:
                chnnelID = aContext.getString(2131821574);
                break;
            case NOTIFICATION_MOBILE_PUSH:
                chnnelID = "mcsdk_default_notification_channel";
                break;
            case NOTIFICATION_LOCAL_PUSH:
                chnnelID = "Dl_Local_Push_Channel_Id";
                break;
            case NOTIFICATION_LOCAL_PUSH_DOWNLOAD_STARTED:
                chnnelID = "started_download_channel";
                break;
            default:
                return false;
        }

        NotificationManager notificationManager = aContext.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return false;
        }

        // A channel counts as enabled only when app-level notifications are on, the channel has
        // been created, and its importance is not IMPORTANCE_NONE.
        if (isNotificationsEnabled()) {
            NotificationChannel channel = notificationManager.getNotificationChannel(chnnelID);
            // 未作成のチャンネルは無効扱い
            if (channel == null) {
                return false;
            }
            return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return false;
        }
    }

    public boolean isNotificationsEnabled() {
        if (aContext == null) {
            return false;
        }

        // This is the app-wide switch that isNotificationChannelEnabled checks before looking at
        // any channel.
        return aContext.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    @Nullable
    public Intent notificationsChannelIntent(CHANNEL channelEnum) {
        if (aContext == null) {
            return null;
        }

        String chnnelID;
        switch (channelEnum) {
            case NOTIFICATION_PUSH:
                chnnelID = aContext.getString(2131821574);
                break;
            case NOTIFICATION_MOBILE_PUSH:
                chnnelID = "mcsdk_default_notification_channel";
                break;
            case NOTIFICATION_LOCAL_PUSH:
                chnnelID = "Dl_Local_Push_Channel_Id";
                break;
            case NOTIFICATION_LOCAL_PUSH_DOWNLOAD_STARTED:
                chnnelID = "started_download_channel";
                break;
            default:
                return null;
        }

        // Targets the system settings page for one channel of this package. The intent is only
        // returned; starting it is left to the caller.
        return new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, aContext.getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, chnnelID);
    }

    @Nullable
    public Intent notificationsEnabledIntent() {
        if (aContext == null) {
            return null;
        }

        // Targets the app-level notification settings page of this package.
        return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, aContext.getPackageName());
    }
}
