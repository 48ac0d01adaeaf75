// Stand-in for the push SDK's notification builder (the SDK, biz.quataren, is not served by any
// public registry): shows the message as a plain notification that opens the app's callback
// activity with the payload as extras. Rich content (content_flg/content_url) is shown as plain.
package biz.quataren.push.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.Map;

public class QuatarenPushNotification {
    static final String CHANNEL_ID = "quataren_push_channel";
    static final String KEY_SMALL_ICON = "small_icon";
    static final String KEY_CHANNEL_NAME = "channel_name";
    private static int lastId = 0;

    public static void showNotification(String title, String message, Context context, Class<?> cls, String paramC,
            Map<String, String> params, boolean vibration, NotificationManager notificationManager, String paramU) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                QuataRenPushUtil.prefs(context).getString(KEY_CHANNEL_NAME, CHANNEL_ID), NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(vibration);
        notificationManager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(QuataRenPushUtil.prefs(context).getInt(KEY_SMALL_ICON, android.R.drawable.stat_notify_chat))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        int id = ++lastId;
        if (cls != null) {
            Intent intent = new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (Map.Entry<String, String> e : params.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
            intent.putExtra("c", paramC);
            intent.putExtra("u", paramU);
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notificationManager.notify(id, builder.build());
    }

    public static void showRichNotification(String title, String message, Context context, String callbackClassName, String paramC,
            Map<String, String> params, boolean vibration, String contentFlg, String contentUrl, String paramU, Context service) {
        Class<?> cls;
        try {
            cls = Class.forName(callbackClassName);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        showNotification(title, message, context, cls, paramC, params, vibration,
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), paramU);
    }

    public static void showRichNotificationWithJobService(String title, String message, Context context, String callbackClassName, String paramC,
            Map<String, String> params, boolean vibration, String contentFlg, String contentUrl, String paramU, Context service) {
        showRichNotification(title, message, context, callbackClassName, paramC, params, vibration, contentFlg, contentUrl, paramU, service);
    }
}
