/*
 * Wraps a notification event with a click's action type, action item id and optional title, and
 * reuses the wrapped event's source, destinations, buId and message as its own base fields.
 */
package com.salesforce.marketingcloud.pushmodels

import org.json.JSONException
import org.json.JSONObject

class NotificationClickEvent internal constructor(
    notificationEvent: NotificationEvent,
    val actionType: String,
    val actionItemId: String,
    val title: String?
) : NotificationEvent(
    source = notificationEvent.source,
    destinations = notificationEvent.destinations,
    buId = notificationEvent.buId,
    notificationMessage = notificationEvent.notificationMessage
) {

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        // Builds on the base event's JSON, and a null title leaves no "title" key in the object.
        return super.toJson().apply {
            put("actionType", actionType)
            put("actionItemId", actionItemId)
            put("title", title)
        }
    }
}
