/*
 * Turns a notification click into an OPENED broadcast limited to this app's package, then stays
 * open until an open RECEIVED broadcast arrives. onCreate registers a receiver for that action and
 * takes a partial wake lock. It then hands the click to PushFeature.requestSdk and releases the
 * lock in finally. The activity finishes only through finishView, which runs on a null intent or
 * when that broadcast arrives.
 */
package com.salesforce.marketingcloud.pushfeature.notifications

import androidx.core.content.ContextCompat
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PowerManager
import androidx.fragment.app.FragmentActivity
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import java.util.concurrent.TimeUnit

class NotificationOpenActivity : FragmentActivity() {

    /**
     * Stays null when onCreate returns early, which tells finishView to skip unregistering.
     */
    private var internalReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent == null) {
            finishView()
            return
        }

        val filter = IntentFilter()
        filter.addAction("com.salesforce.pushfeaturemodule.notifications.open.RECEIVED")
        // A high priority lets this receiver run ahead of lower-priority receivers of ordered
        // broadcasts.
        filter.priority = 999
        internalReceiver = object : BroadcastReceiver() {
            /**
             * Finishes this activity once the open has been received.
             */
            override fun onReceive(context: Context, intent: Intent) {
                finishView()
            }
        }
        // 4: receiver is not exported
        ContextCompat.registerReceiver(this, internalReceiver!!, filter, 4)

        var wakelock: PowerManager.WakeLock? = null
        try {
            val pwrManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakelock = pwrManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushFeatureModule:NotificationOpenActivity")
            // With reference counting off, the single release in finally frees the lock, and the
            // acquire timeout frees it if that release never runs.
            wakelock!!.setReferenceCounted(false)
            //30 second timeout
            wakelock.acquire(TimeUnit.SECONDS.toMillis(30))

            PushFeature.requestSdk {
                // Only the clicked action is handled, and the activity stays open either way.
                if ("com.salesforce.pushfeature.NOTIFICATION_CLICKED" == intent.action) {
                    handleNotificationClicked(applicationContext, intent.extras)
                }
            }
        } catch (exp: Exception) {
            // Errors are logged, not rethrown, so onCreate completes and the receiver stays
            // registered.
            SdkLogger.Push.e(TAG, exp) { "Encountered exception while handling action: ${intent.action}" }
        } finally {
            // isHeld is false once the timeout has lapsed, so release is skipped then.
            if (wakelock != null && wakelock.isHeld) {
                try {
                    wakelock.release()
                } catch (e: Exception) {}
            }
        }
    }


    private fun finishView() {
        if (this.internalReceiver != null) {
            try {
                // An IllegalArgumentException for a receiver that is not registered is only
                // logged.
                unregisterReceiver(internalReceiver)
            } catch (e: IllegalArgumentException) {
                SdkLogger.Push.w(TAG, e) {
                    "com.salesforce.pushfeaturemodule.notifications.open.RECEIVED Receiver is not registered."
                }
            }
        }

        if (!isFinishing) {
            finish()
        }
    }

    /**
     * Broadcasts an OPENED action with the notification extras
     */
     private fun handleNotificationClicked(context: Context, action: Bundle?) {
        // Null extras send nothing.
        action?.let {
            context.sendBroadcast(
                Intent("com.salesforce.pushfeaturemodule.notifications.OPENED")
                    .putExtras(it)
                    .setPackage(context.packageName)
            )
        }
    }

    companion object {

        private const val TAG = "NotificationOpenActivity"
        /**
         * Create an intent to be used for opening this activity in response to a push notification
         *
         * @param payload push notification payload
         */
        fun activityIntentForNotification(context: Context, payload: Bundle): Intent{
            // The action matches the check in onCreate, and the payload becomes the extras of the
            // OPENED broadcast.
            return Intent(context, NotificationOpenActivity::class.java)
                .setAction("com.salesforce.pushfeature.NOTIFICATION_CLICKED")
                .putExtras(payload)
                .setFlags(0x00800000)
        }
    }
}
