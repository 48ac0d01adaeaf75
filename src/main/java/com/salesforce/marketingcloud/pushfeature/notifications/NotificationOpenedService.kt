/*
 * Handles notification clicks on an IntentService worker thread by re-broadcasting the payload as
 * an OPENED broadcast limited to this app's package. serviceIntentForOpenNotification builds the
 * start intent. onHandleIntent checks its action inside a PushFeature.requestSdk callback and
 * calls handleNotificationClicked. A partial wake lock with a 30 second timeout is held around the
 * SDK request and released in finally.
 */
package com.salesforce.marketingcloud.pushfeature.notifications

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import java.util.concurrent.TimeUnit
import androidx.annotation.WorkerThread

/**
 * Used to handle the actions assigned to notifications.
 */
internal class NotificationOpenedService : IntentService("NotificationOpenedService") {
    @WorkerThread
    override fun onHandleIntent(intent: Intent?) {
        // Intents without an action are skipped entirely, so no wake lock is taken.
        if (intent != null && intent.action != null) {
            var wakelock: PowerManager.WakeLock? = null
            try {
                val pwrManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                wakelock = pwrManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushFeatureModule:NotificationOpenedService")
                // With reference counting off, the one release in finally frees the lock.
                wakelock.setReferenceCounted(false)
                //30 second timeout
                wakelock.acquire(TimeUnit.SECONDS.toMillis(30))

                PushFeature.requestSdk {
                    if ("com.salesforce.pushfeature.NOTIFICATION_CLICKED" == intent.action) {
                        // Extras are asserted non-null, so a clicked intent without extras throws
                        // instead of broadcasting.
                        handleNotificationClicked(applicationContext, intent.extras!!)
                    }
                }
            } catch (exp: Exception) {
                // Errors are logged with the action and not rethrown.
                SdkLogger.Push.e(TAG, exp) { "Encountered exception while handling action: ${intent.action}" }
            } finally {
                // The lock is gone if the timeout lapsed, hence the isHeld check.
                if (wakelock != null && wakelock.isHeld) {
                    try {
                        wakelock.release()
                    }catch (t : Exception){
                        //no op
                    }
                }
            }
        }
    }

    companion object {

        private const val TAG = "NotificationOpenedService"

        /**
         * Create an intent to be used for launching this service in response to a push notification
         *
         * @param payload push notification payload
         */
        fun serviceIntentForOpenNotification(context: Context, payload: Bundle): Intent {
            // The action matches the check in onHandleIntent.
            return Intent(context, NotificationOpenedService::class.java).setAction("com.salesforce.pushfeature.NOTIFICATION_CLICKED").putExtras(payload)
        }

        /**
         * Broadcasts an OPENED action with the notification extras
         */
        private fun handleNotificationClicked(context: Context, action: Bundle) {
            context.sendBroadcast(
                Intent("com.salesforce.pushfeaturemodule.notifications.OPENED")
                    .putExtras(action)
                    .setPackage(context.packageName)

            )
        }
    }
}
