/*
 * Reports whether the push SDK is enabled and whether system permissions are granted. Equality
 * covers both flags plus eventId, timestamp, producer, category and sticky inherited from
 * SdkEvent, so two events with the same flags but different eventIds are unequal. toString appends
 * the two-key JSON to the inherited text.
 */
package com.salesforce.marketingcloud.pushmodels

import org.json.JSONObject

class PushCapabilityEvent internal constructor(

    val isPushSdkEnabled: Boolean,
    val hasSystemPermissions: Boolean,
) : PushEvent() {
    companion object {
        private const val IS_PUSH_SDK_ENABLED_KEY = "isPushSdkEnabled"
        private const val HAS_SYSTEM_PERMISSION_KEY = "hasSystemPermissions"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushCapabilityEvent) return false
        return isPushSdkEnabled == other.isPushSdkEnabled &&
            hasSystemPermissions == other.hasSystemPermissions &&
            eventId == other.eventId &&
            timestamp == other.timestamp &&
            producer == other.producer &&
            category == other.category &&
            sticky == other.sticky
    }

    override fun hashCode(): Int {
        // Combines the same seven fields as equals with multiplier 31, which keeps the hashes of
        // equal events equal.
        var result = isPushSdkEnabled.hashCode()
        result = 31 * result + hasSystemPermissions.hashCode()
        result = 31 * result + eventId.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + producer.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + sticky.hashCode()
        return result
    }

    override fun toString(): String {
        return super.toString() + toJson().toString()
    }

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put(IS_PUSH_SDK_ENABLED_KEY, isPushSdkEnabled)
            put(HAS_SYSTEM_PERMISSION_KEY, hasSystemPermissions)
        }
    }
}
