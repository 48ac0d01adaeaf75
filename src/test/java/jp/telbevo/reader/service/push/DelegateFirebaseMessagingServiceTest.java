package jp.telbevo.reader.service.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.pushfeature.PushFeature;
import com.salesforce.marketingcloud.pushfeature.config.PushFeatureConfig;
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelegateFirebaseMessagingServiceTest {
    private Application app;
    private DelegateFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushFeature.init(app, PushFeatureConfig.builder()
                .setNotificationCustomizationOptions(NotificationCustomizationOptions.create(android.R.drawable.stat_notify_chat))
                .build(), new SFMCSdkComponents(app), null);
        PushFeature.getInstance();
        service = Robolectric.setupService(DelegateFirebaseMessagingService.class);
    }

    private List<Notification> deliver(RemoteMessage message) {
        service.onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE));
    }

    @Test
    public void marketingCloudPushGoesToPushFeature() {
        // QuataRen ignores a message without quataren_push=1, so only the marketing-cloud path can show it
        List<Notification> shown = deliver(new RemoteMessage.Builder("app@fcm")
                .addData("_sid", "SFMC").addData("_m", "m1").addData("title", "Sale").addData("alert", "Today only").build());
        assertEquals(1, shown.size());
        assertEquals("Sale", title(shown.get(0)));
    }

    @Test
    public void otherPushGoesToQuataRen() {
        List<Notification> shown = deliver(new RemoteMessage.Builder("app@fcm")
                .addData("quataren_push", "1").addData("title", "New volume").addData("message", "Out now").build());
        assertEquals(1, shown.size());
        assertEquals("New volume", title(shown.get(0)));
    }

    @Test
    public void silentQuataRenPushShowsNothing() {
        List<Notification> shown = deliver(new RemoteMessage.Builder("app@fcm")
                .addData("quataren_push", "1").addData("quataren_sn", "1").addData("title", "x").build());
        assertEquals(0, shown.size());
    }
}
