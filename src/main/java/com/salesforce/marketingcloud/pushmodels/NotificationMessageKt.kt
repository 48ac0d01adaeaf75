/*
 * Builds push events from a NotificationMessage by decoding its Base64 context into source,
 * destination and buId. Each as* function calls toNotificationEvent, which parses the context and
 * uses the message's id when no buId was decoded, then wraps the result in the matching event
 * subtype. Parse errors never escape: they are logged and yield UNKNOWN for both masks.
 */
package com.salesforce.marketingcloud.pushmodels

import android.util.Base64
import com.salesforce.marketingcloud.pushmodels.NotificationEvent.Companion.UNKNOWN
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger

private const val TAG = "NotificationMessage"

internal fun NotificationMessage.asNotificationClickEvent(
    context: String? = this.context,
    receivedTimestamp: Long = System.currentTimeMillis(),
    sentTimestamp: Long = System.currentTimeMillis(),
    actionType: String,
    actionItemId: String,
    title: String?
): NotificationClickEvent {
    return this.toNotificationEvent(context, receivedTimestamp, sentTimestamp)
        .toNotificationClickEvent(actionType, actionItemId, title)
}

internal fun NotificationMessage.asNotificationDisplayedEvent(
    context: String? = this.context,
    receivedTimestamp: Long = System.currentTimeMillis(),
    sentTimestamp: Long = System.currentTimeMillis()
): NotificationDisplayedEvent {
    return this.toNotificationEvent(context, receivedTimestamp, sentTimestamp)
        .toNotificationDisplayedEvent()
}

internal fun NotificationMessage.asNotificationOpenEvent(
    context: String? = this.context,
    receivedTimestamp: Long = System.currentTimeMillis(),
    sentTimestamp: Long = System.currentTimeMillis()
): NotificationOpenEvent {
    return this.toNotificationEvent(context, receivedTimestamp, sentTimestamp)
        .toNotificationOpenEvent()
}

internal fun NotificationMessage.asPushReceivedEvent(
    context: String? = this.context,
    receivedTimestamp: Long = System.currentTimeMillis(),
    sentTimestamp: Long = System.currentTimeMillis(),
    messageType: String?,
    pushData: Map<String, String>?
): PushReceivedEvent {
    // Timestamps given here reach the PushReceivedEvent, and each one defaults to the current
    // time, read separately per parameter.
    return this.toNotificationEvent(context, receivedTimestamp, sentTimestamp)
        .toPushReceivedEvent(receivedTimestamp, sentTimestamp, messageType, pushData)
}

internal fun parseBase64EncodedData(context: String?): ParsedData {
    try {
        if (context.isNullOrBlank()) {
            SdkLogger.Push.d(TAG) { "Context Null or Blank" }
            return ParsedData(UNKNOWN, UNKNOWN, null)
        }

        // The decoded bytes are read as UTF-8 and split on colons, so text "1:2:abc" gives source
        // 1, destination 2 and buId "abc".
        val parts = String(Base64.decode(context, Base64.DEFAULT), Charsets.UTF_8).split(":")

        // Any part count other than three throws here and lands in the catch below, the same way a
        // Base64 decode failure does.
        require(parts.size == 3) { "Invalid Context format: expected 3 parts separated by colons, got ${parts.size}" }

        // Each non-numeric field falls back to UNKNOWN on its own, so "x:2:abc" still keeps
        // destination 2 and buId "abc".
        val source = parts[0].toIntOrNull() ?: UNKNOWN
        val destination = parts[1].toIntOrNull() ?: UNKNOWN
        val buId = parts[2]

        return ParsedData(source, destination, buId)
    } catch (e: Exception) {
        SdkLogger.Push.e(TAG, e) { "Error while parseBase64EncodedData" }
        return ParsedData(UNKNOWN, UNKNOWN, null)
    }
}

internal fun NotificationMessage.toNotificationEvent(
    context: String? = this.context,
    receivedTimestamp: Long = System.currentTimeMillis(),
    sentTimestamp: Long = System.currentTimeMillis()
): NotificationEvent {
    val parsedData = parseBase64EncodedData(context)
    // A null buId, which comes from a missing or failed context, falls back to the message's id.
    val buId = parsedData.buId ?: this.id
    return NotificationEvent(
        source = parsedData.source,
        destinations = parsedData.destinations,
        buId = buId,
        notificationMessage = this
    )
}
