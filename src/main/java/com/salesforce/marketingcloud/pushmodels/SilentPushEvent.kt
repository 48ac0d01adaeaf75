package com.salesforce.marketingcloud.pushmodels

import org.json.JSONObject

/**
 * Represents a silent push available from a push payload.
 *
 * @see shouldHandleForEngagement
 */
class SilentPushEvent(
    /**
     * Data contained in the silent push.
     */
    val pushData: Map<String, String>,
    /**
     * Timestamp for when the notification was received by the device.
     */
    val receivedTimestamp: Long = System.currentTimeMillis()
) : PushEvent() {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("receivedTimestamp", receivedTimestamp)
        // JSONObject(Map) copies the entries into a nested object, so pushData appears as a JSON
        // object rather than a string.
        json.put("pushData", JSONObject(pushData))

        return json
    }

    override fun toString(): String {
        return "${super.toString()}${toJson()}"
    }
}

/**
 * Whether the destinations encoded in the "_co" entry of the push data are 0 or 1.
 */
fun SilentPushEvent.shouldHandleForEngagement(): Boolean {
    // A missing "_co" entry passes null to the parser; the result depends on how
    // parseBase64EncodedData treats null.
    val data = parseBase64EncodedData(pushData["_co"])
    return data.destinations == 1 || data.destinations == 0
}
