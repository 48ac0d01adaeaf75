/*
 * Builds PushDependencies on the push SDK's repository and runs the disable coroutine, then the
 * enable one. After each, it delivers a fresh push through the app's messaging service and counts
 * the notifications posted. The count is cumulative, so 0 then 1 means only the push sent while
 * enabled was shown.
 */
package app.push

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import app.push2.TrackingService
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.pushfeature.PushFeature
import data.actions.ShelfDataSourceHolder
import jp.telbevo.reader.service.push.DelegateFirebaseMessagingService
import jp.telbevo.reader.startup.MobilePushInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The push switches (permission gate, settings) turn marketing-cloud notifications off and on. */
@RunWith(RobolectricTestRunner::class)
class PushSwitchTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun shownAfterPush(id: String): Int {
        // A data message carrying the keys the push SDK looks for; id keeps each message distinct.
        val message = RemoteMessage.Builder("app@fcm").addData("_sid", "SFMC").addData("_m", id).addData("alert", "a").build()
        Robolectric.setupService(DelegateFirebaseMessagingService::class.java).onMessageReceived(message)
        // Runs the main-looper work the delivery posted before counting.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.size
    }

    @Test
    fun switchingPushOffAndOn() {
        // Tears down any earlier SDK instance and initialises it again, so this test starts from a
        // fresh SDK.
        PushFeature.tearDown()
        MobilePushInitializer().create(app)
        PushFeature.getInstance()
        val repository = ShelfDataSourceHolder(pushsdk.SdkRepository(app, TrackingService()))
        // Unconfined runs each launched coroutine straight away on the calling thread, up to its
        // first suspension.
        val dependencies = PushDependencies(CoroutineScope(Dispatchers.Unconfined), repository, repository)

        dependencies.applicationScope.launch(block = DisablePushCoroutine(dependencies, null))
        // Lets main-looper work started by the disable step finish before the next push arrives.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, shownAfterPush("m1"))

        dependencies.applicationScope.launch(block = EnablePushCoroutine(dependencies, null))
        // Same for the enable step, so the second push meets notifications switched back on.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shownAfterPush("m2"))
    }
}
