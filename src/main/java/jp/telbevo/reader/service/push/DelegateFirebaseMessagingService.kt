/*
 * Routes Firebase push traffic to two push SDKs from one registered messaging service. A message
 * Marketing Cloud recognises goes only to that SDK, and every other message goes to an embedded
 * QuataRen service instance. New tokens are passed to both. The QuataRen instance is created
 * lazily on first use and given this service as its base context.
 */
package jp.telbevo.reader.service.push

import biz.quataren.push.android.sdk.QuataRenPushFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.pushfeature.push.PushMessageManager

class DelegateFirebaseMessagingService: FirebaseMessagingService() {

    // QuataRen's messaging service, attached to this service's context
    private val quataRenPushService: QuataRenPushFirebaseMessagingService by lazy {
        // An anonymous subclass is needed because attachBaseContext is protected, and calling it
        // in init gives the instance a context before any callback reaches it.
        object : QuataRenPushFirebaseMessagingService() {
            init {
                attachBaseContext(this@DelegateFirebaseMessagingService)
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Marketing Cloud pushes are handed only to that SDK; returning here keeps QuataRen from
        // also handling them.
        if (PushMessageManager.isMarketingCloudPush(message)) {
            PushFeature.requestSdk { pushFeature ->
                pushFeature.getPushMessageManager().handleMessage(message)
            }

            return
        }

        quataRenPushService.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Marketing Cloud gets the token inside requestSdk's callback, while QuataRen is called
        // directly right after.
        PushFeature.requestSdk { pushFeature ->
            pushFeature.getPushMessageManager().setPushToken(token)
        }

        quataRenPushService.onNewToken(token)
    }
}
