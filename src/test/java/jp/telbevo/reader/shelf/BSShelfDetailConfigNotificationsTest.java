/*
 * Sets up notification channels in the Robolectric NotificationManager, one at default importance
 * and one at IMPORTANCE_NONE, and leaves the mobile push channel uncreated. It then checks how
 * BSShelfDetailConfigNotifications reads each CHANNEL value and the settings intent it builds for
 * one of them.
 */
package jp.telbevo.reader.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.telbevo.reader.shelf.BSShelfDetailConfigNotifications.CHANNEL;

/** Settings: the notification toggles follow the system's channel state. */
@RunWith(RobolectricTestRunner.class)
public class BSShelfDetailConfigNotificationsTest {

    @Test
    public void channelTurnedOffOrAbsentReadsAsDisabled() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel ids match those the class looks up for the CHANNEL values; a channel created
        // under any other id would read as absent.
        manager.createNotificationChannel(new NotificationChannel("Dl_Local_Push_Channel_Id", "dl", NotificationManager.IMPORTANCE_DEFAULT));
        // IMPORTANCE_NONE is what an app sees for a channel the user switched off, so this one
        // must read as disabled.
        manager.createNotificationChannel(new NotificationChannel("started_download_channel", "start", NotificationManager.IMPORTANCE_NONE));
        BSShelfDetailConfigNotifications notifications = new BSShelfDetailConfigNotifications(app);

        assertTrue(notifications.isNotificationChannelEnabled(CHANNEL.NOTIFICATION_LOCAL_PUSH));
        assertFalse(notifications.isNotificationChannelEnabled(CHANNEL.NOTIFICATION_LOCAL_PUSH_DOWNLOAD_STARTED));
        // No channel was created for mobile push, and an absent channel reads as disabled too.
        assertFalse(notifications.isNotificationChannelEnabled(CHANNEL.NOTIFICATION_MOBILE_PUSH));

        // The intent opens the system's settings page for a single channel, named by its id in the
        // extra.
        Intent intent = notifications.notificationsChannelIntent(CHANNEL.NOTIFICATION_LOCAL_PUSH_DOWNLOAD_STARTED);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("started_download_channel", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }
}
