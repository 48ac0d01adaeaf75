/*
 * Delivers a push built from the given data through the app's messaging service and takes the one
 * notification posted. It then reads the intent that notification's tap would start. The cases
 * vary only action_type and action_url. One case also reports the app's process in the foreground,
 * to reach the case of a URL that cannot be used.
 */
package app.push2

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.startup.BasePermissionActivity
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.pushfeature.PushFeature
import jp.telbevo.reader.main.MainActivity
import jp.telbevo.reader.main.RestartMainActivity
import jp.telbevo.reader.service.push.DelegateFirebaseMessagingService
import jp.telbevo.reader.startup.MobilePushInitializer
import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity
import jp.telbevo.reader.util.web.WebViewUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Tapping a marketing-cloud notification opens what the push's action_type and action_url ask for. */
@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test starts from a freshly initialised push SDK, so no state carries over between
        // deliveries.
        PushFeature.tearDown()
        MobilePushInitializer().create(app)
        PushFeature.getInstance()
    }

    private fun tapIntent(vararg custom: Pair<String, String>): Intent {
        val message = RemoteMessage.Builder("app@fcm").addData("_sid", "SFMC").addData("_m", "m1").addData("alert", "a")
        // Extra data entries go in after the fixed ones, letting each test set action_type and
        // action_url.
        custom.forEach { message.addData(it.first, it.second) }
        Robolectric.setupService(DelegateFirebaseMessagingService::class.java).onMessageReceived(message.build())
        shadowOf(Looper.getMainLooper()).idle()
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // single() fails unless exactly one notification was posted; the shadow keeps the intent
        // the PendingIntent wraps.
        return shadowOf(shown.single().contentIntent).savedIntent
    }

    @Test
    fun browserActionOpensTheUrlInTheBrowser() {
        val intent = tapIntent("action_type" to "browser", "action_url" to "https://store.example/sale")
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The URL passes through getURLwithAff before it becomes the intent's data.
        assertEquals(WebViewUtil.getURLwithAff("https://store.example/sale"), intent.dataString)
    }

    @Test
    fun webviewActionOpensTheUrlInTheApp() {
        val intent = tapIntent("action_type" to "webview", "action_url" to "https://store.example/title/2")
        // Opened inside the app: RestartMainActivity receives the URL as the Extra_WebPageView_Url
        // extra.
        assertEquals(RestartMainActivity::class.java.name, intent.component!!.className)
        assertEquals(WebViewUtil.getURLwithAff("https://store.example/title/2"), intent.getStringExtra("Extra_WebPageView_Url"))
    }

    @Test
    fun noActionStartsTheApp() {
        // Without an action_type the URL is ignored and the app is simply started.
        val intent = tapIntent("action_url" to "https://store.example/ignored")
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.ACTION_MAIN, intent.action)
    }

    @Test
    fun actionWithoutUsableUrlReturnsToTheRunningApp() {
        // The app's own process, marked as in the foreground, so the app counts as running.
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, 1, null)
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
        // The webview action is given a mailto: URL, not one it can open, so the tap falls back to
        // the running app.
        val intent = tapIntent("action_type" to "webview", "action_url" to "mailto:x@store.example")
        assertEquals(BasePermissionActivity::class.java.name, intent.component!!.className)
        // the manifest's name for the splash: a screen the system can start
        assertEquals(SplashComposeActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.targetActivity)
    }
}
