/*
 * Marks a notification as displayed by copying another event's source, destinations, buId and
 * message, and adds no fields.
 */
package com.salesforce.marketingcloud.pushmodels

class NotificationDisplayedEvent internal constructor(
    notificationEvent: NotificationEvent
) : NotificationEvent(
    source = notificationEvent.source,
    destinations = notificationEvent.destinations,
    buId = notificationEvent.buId,
    notificationMessage = notificationEvent.notificationMessage
)
