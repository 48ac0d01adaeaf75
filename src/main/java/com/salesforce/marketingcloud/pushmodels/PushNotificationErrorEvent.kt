/*
 * Reports a push failure for a message id, serialized as the exception's localized message and
 * that id.
 */
package com.salesforce.marketingcloud.pushmodels

import com.salesforce.marketingcloud.pushmodels.exceptions.PushException
import org.json.JSONException
import org.json.JSONObject

class PushNotificationErrorEvent internal constructor(
    val error: PushException,
    val messageId: String
) : PushEvent() {
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            // If localizedMessage is null, the "error" key is left out of the object.
            put("error", error.localizedMessage)
            put("messageId", messageId)
        }
    }
}
