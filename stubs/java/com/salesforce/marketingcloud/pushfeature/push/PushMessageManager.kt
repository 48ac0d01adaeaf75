// Stand-in for the marketing-cloud SDK's public PushMessageManager (the SDK is not served by any
// public registry): the members the app calls. A marketing-cloud push carries "_sid" = "SFMC".
package com.salesforce.marketingcloud.pushfeature.push

import com.google.firebase.messaging.RemoteMessage

interface PushMessageManager {
    fun handleMessage(message: RemoteMessage): Boolean

    fun setPushToken(token: String)

    fun getPushToken(): String?

    fun enablePush()

    fun disablePush()

    fun isPushEnabled(): Boolean

    companion object {
        @JvmStatic
        fun isMarketingCloudPush(message: RemoteMessage): Boolean = isMarketingCloudPush(message.data)

        @JvmStatic
        fun isMarketingCloudPush(data: Map<String, String>): Boolean = "SFMC" == data["_sid"]
    }
}
