/*
 * Extension helpers that turn a NotificationEvent into one of its subtypes, each of which copies
 * the base fields through its constructor, plus a destination check on any SdkEvent.
 */
package com.salesforce.marketingcloud.pushmodels

import com.salesforce.marketingcloud.sfmcsdk.components.messenger.SdkEvent

fun SdkEvent.isNotificationEventForDestination(destination: Int): Boolean {
    // Matches a single flag only: destinations 3 yields the set {1, 2}, so asking for 3 returns
    // false, unlike hasDestination.
    return this is NotificationEvent && this.destinationSet.contains(destination)
}

internal fun NotificationEvent.toNotificationClickEvent(
    actionType: String,
    actionItemId: String,
    title: String?
): NotificationClickEvent {
    return NotificationClickEvent(this, actionType, actionItemId, title)
}

internal fun NotificationEvent.toNotificationDisplayedEvent(): NotificationDisplayedEvent {
    return NotificationDisplayedEvent(this)
}

internal fun NotificationEvent.toNotificationOpenEvent(): NotificationOpenEvent {
    return NotificationOpenEvent(this)
}

internal fun NotificationEvent.toPushReceivedEvent(
    receivedTimestamp: Long,
    sentTimestamp: Long,
    messageType: String?,
    pushData: Map<String, String>?
): PushReceivedEvent {
    return PushReceivedEvent(this, receivedTimestamp, sentTimestamp, messageType, pushData)
}
