package com.salesforce.marketingcloud.sfmcsdk.components.messenger

import com.salesforce.marketingcloud.sfmcsdk.components.events.Event
import java.util.UUID

/**
 * Abstract class representing a request to report an SFMC SDK Event.
 * This should not be used in place of its subclasses!
 * Each event should have a producer and category provided by the SDK
 * A timestamp is provided when this instance is created
 */
abstract class SdkEvent(
    val producer: Event.Producer,
    val category: Event.Category,
    val sticky: Boolean = false
) {
    /**
     * Each instance gets a fresh random id, so two events built from the same inputs are still
     * distinct.
     */
    val eventId = UUID.randomUUID().toString()
    val timestamp = System.currentTimeMillis()
    /**
     * Uses the runtime subclass name, so a TrackedEvent reports "TrackedEvent" here and in
     * toString.
     */
    val eventType = javaClass.simpleName
    /**
     * Fixed at NORMAL for every event; subclasses cannot pass a different priority through the
     * constructor.
     */
    internal val priority = Priority.NORMAL
    override fun toString() =
        "$eventType(producer=${producer.name}, category=${category.name}, id=$eventId, timestamp=$timestamp, sticky=$sticky, priority=$priority)"
}
