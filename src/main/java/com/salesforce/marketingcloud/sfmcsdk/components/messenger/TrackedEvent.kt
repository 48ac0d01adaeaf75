package com.salesforce.marketingcloud.sfmcsdk.components.messenger

import com.salesforce.marketingcloud.sfmcsdk.components.events.Event
import java.util.LinkedHashMap

/**
 * A class representing an Event being Tracked for the SDK.
 * This class should contain the [name] and [attributes] for the [TrackedEvent].
 * Consumer has the option to provide the Producer and Category.
 * TrackedEvent will default standard values for Producer and Category unless custom ones are provided.
 */
class TrackedEvent(
    val name: String,
    val attributes: Map<String, Any>,
    producer: Event.Producer = Event.Producer.UNIFIED_SDK,
    category: Event.Category = Event.Category.ENGAGEMENT
) : SdkEvent(producer, category, sticky = false) {

    /**
     * Use create rather than the constructor when name and attribute keys must be validated; the
     * constructor accepts them unchecked.
     */
    companion object {
        /**
         * Static method to create [TrackedEvent] objects.
         * This method takes the required parameters (name and attributes) to create an Event being tracked by the SDK.
         * Producer has a default value. You should only change this if needed.
         */
        fun create(
            name: String,
            attributes: Map<String, Any> = mapOf(),
            producer: Event.Producer = Event.Producer.UNIFIED_SDK,
            category: Event.Category = Event.Category.ENGAGEMENT
        ): TrackedEvent? = getValidatedName(name)?.let {
            // Returns null when the name fails validation, so callers must handle a missing event.
            TrackedEvent(
                it,
                LinkedHashMap<String, Any>().apply {
                    // Attributes whose key fails validation are dropped silently rather than
                    // failing the whole event. The LinkedHashMap keeps the caller's entry order,
                    // and a later entry whose validated key matches an earlier one overwrites it.
                    for (entry in attributes.entries) {
                        // Validate attributes key
                        getValidatedAttributeKey(entry.key)?.let { newKey ->
                            put(newKey, entry.value)
                        }
                    }
                },
                producer,
                category
            )
        }
    }
}
