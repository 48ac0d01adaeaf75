/*
 * Hands RemoteMessages to DelegateFirebaseMessagingService and checks the notifications the shadow
 * NotificationManager holds afterwards. Messages carrying the marketing cloud fields go to
 * PushFeature, and those with quataren_push=1 go to the other handler. A message that also carries
 * quataren_sn=1 shows nothing. For a tapped notification, the test runs RestartMainActivity with
 * the notification's intent and checks the page that activity opens. setUp restarts PushFeature on
 * each test's application before any message arrives.
 */
package jp.telbevo.reader.service.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.pushfeature.config.PushFeatureConfig
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents
import jp.telbevo.reader.main.RestartMainActivity
import jp.telbevo.reader.util.web.WebViewUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DelegateFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // the push feature is a process-wide singleton: start it again on this test's application
        PushFeature.tearDown()
        // PushFeature is given a platform drawable as the notification icon through its
        // customization options.
        val options = NotificationCustomizationOptions.create(android.R.drawable.stat_notify_chat)
        PushFeature.init(app, PushFeatureConfig.builder().setNotificationCustomizationOptions(options).build(), SFMCSdkComponents(app))
        PushFeature.getInstance()
    }

    /**
     * Builds a message with the given data pairs, hands it to a freshly set-up service, idles the
     * main looper so the work it posted runs, and returns every notification posted so far in this
     * application.
     */
    private fun deliver(vararg data: Pair<String, String>): List<Notification> {
        val message = RemoteMessage.Builder("app@fcm").apply { data.forEach { addData(it.first, it.second) } }.build()
        Robolectric.setupService(DelegateFirebaseMessagingService::class.java).onMessageReceived(message)
        shadowOf(Looper.getMainLooper()).idle()
        // The list holds everything posted during the test, so each test delivers one message and
        // checks the whole list.
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    }

    /**
     * The title is read from the notification's extras, where NotificationCompat puts the content
     * title.
     */
    private fun Notification.title() = extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString()

    @Test
    fun marketingCloudPushGoesToPushFeature() {
        // QuataRen ignores a message without quataren_push=1, so only the marketing-cloud path can show it
        val shown = deliver("_sid" to "SFMC", "_m" to "m1", "title" to "Sale", "alert" to "Today only")
        // Exactly one notification, with the message's title: the other handler added none.
        assertEquals(listOf("Sale"), shown.map { it.title() })
    }

    @Test
    fun otherPushGoesToQuataRen() {
        val shown = deliver("quataren_push" to "1", "title" to "New volume", "message" to "Out now")
        assertEquals(listOf("New volume"), shown.map { it.title() })
    }

    @Test
    fun quataRenTapOpensItsPage() {
        // This preference names RestartMainActivity as the callback class before the message
        // arrives; commit writes it synchronously, before delivery.
        app.getSharedPreferences("quataren_push", Context.MODE_PRIVATE).edit().putString("callback_class", RestartMainActivity::class.java.name).commit()
        // savedIntent is the intent the notification's PendingIntent wraps, and the message's u
        // field carries the page to open; single fails unless exactly one notification was posted.
        val tap = shadowOf(deliver("quataren_push" to "1", "title" to "News", "u" to "https://store.example/news/4").single().contentIntent).savedIntent
        val restart = Robolectric.buildActivity(RestartMainActivity::class.java, tap).setup().get()
        // The expected extra is built with the same getURLwithAff the app applies, so the test
        // does not depend on what that call adds to the address.
        assertEquals(WebViewUtil.getURLwithAff("https://store.example/news/4"), shadowOf(restart).nextStartedActivity.getStringExtra("Extra_WebPageView_Url"))
    }

    @Test
    fun silentQuataRenPushShowsNothing() {
        // The silent flag, added to a message that would otherwise be shown, leaves no
        // notification.
        assertEquals(0, deliver("quataren_push" to "1", "quataren_sn" to "1", "title" to "x").size)
    }
}
