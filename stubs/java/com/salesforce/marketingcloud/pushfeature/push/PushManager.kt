// Stand-in for the marketing-cloud SDK's PushManager (the SDK is not served by any public
// registry): keeps the push token and hands marketing-cloud messages to the notification component.
package com.salesforce.marketingcloud.pushfeature.push

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.pushfeature.PushFeatureInitializationStatus
import com.salesforce.marketingcloud.pushfeature.PushFeatureModuleComponent
import com.salesforce.marketingcloud.pushfeature.config.PushFeatureConfig
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationComponent
import com.salesforce.marketingcloud.pushfeature.storage.PushStorageManager
import com.salesforce.marketingcloud.pushmodels.NotificationMessage
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobResult
import org.json.JSONObject

internal class PushManager private constructor(
    private val storageManager: PushStorageManager,
    private val notificationManager: NotificationComponent
) : PushMessageManager, PushFeatureModuleComponent {

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            config: PushFeatureConfig,
            sdkComponents: SFMCSdkComponents,
            storageManager: PushStorageManager,
            notificationManager: NotificationComponent
        ) = PushManager(storageManager, notificationManager)
    }

    override fun handleMessage(message: RemoteMessage): Boolean {
        if (!PushMessageManager.isMarketingCloudPush(message) || !isPushEnabled()) {
            return false
        }
        return notificationManager.notify(NotificationMessage.fromPushData(message.data))
    }

    override fun setPushToken(token: String) {
        storageManager.setPushToken(token)
        storageManager.setLastTokenRefreshTime(System.currentTimeMillis())
    }

    override fun getPushToken(): String? = storageManager.getPushToken()

    override fun enablePush() {
        storageManager.setPushEnabled(true)
    }

    override fun disablePush() {
        storageManager.setPushEnabled(false)
    }

    override fun isPushEnabled(): Boolean = storageManager.isPushEnabled()

    /** No registration server here: a refresh succeeds when a token is held. */
    fun refreshToken(): JobResult = if (getPushToken() != null) JobResult.SUCCESS else JobResult.FAILURE

    override fun componentState(): JSONObject = JSONObject().put("hasToken", getPushToken() != null)

    override fun init(status: PushFeatureInitializationStatus.Builder) {}

    override fun tearDown(clearData: Boolean) {}

    override fun componentName() = "PushManager"
}
