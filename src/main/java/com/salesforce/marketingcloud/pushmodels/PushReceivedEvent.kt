/*
 * Records receipt of a push. It keeps the wrapped event, copies that event's fields into the base,
 * and adds received and sent timestamps, the message type and the raw push data.
 */
package com.salesforce.marketingcloud.pushmodels

import org.json.JSONException
import org.json.JSONObject

class PushReceivedEvent internal constructor(
    val notificationEvent: NotificationEvent,
    val receivedTimestamp: Long,
    val sentTimestamp: Long,
    val messageType: String?,
    val pushData: Map<String, String>?
) : NotificationEvent(
    source = notificationEvent.source,
    destinations = notificationEvent.destinations,
    buId = notificationEvent.buId,
    notificationMessage = notificationEvent.notificationMessage
) {
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        // Adds the timestamps and messageType to the base JSON, and a null messageType leaves that
        // key out.
        return super.toJson().apply {
            put("receivedTimestamp", receivedTimestamp)
            put("sentTimestamp", sentTimestamp)
            put("messageType", messageType)
        }
    }
}
