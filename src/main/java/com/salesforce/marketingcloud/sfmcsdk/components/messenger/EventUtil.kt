/*
 * Validates event names and attribute keys, logging a warning and returning null for rejected
 * input, and converts generic Events into typed SdkEvents by name.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger

import com.salesforce.marketingcloud.sfmcsdk.components.events.Event
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger

private const val TAG = "EventUtil"

/**
 * Attribute keys get one extra rule: any dot rejects the key, so "user.id" returns null before the
 * name checks run.
 */
internal fun getValidatedAttributeKey(input: String, prefix: String = "Attribute Key"): String? {
    if (input.contains(".")) {
        SdkLogger.Unified.w(TAG) { "$prefix '$input' contains a \".\" and will be dropped." }
        return null
    }

    return getValidatedName(input, prefix)
}

/**
 * Returns the trimmed input, so " Cart " yields "Cart"; blank input, a leading "$" or a line break
 * left after trimming gives null.
 */
internal fun getValidatedName(input: String, prefix: String = "Event Name"): String? {
    val trimmedName = input.trim()
    if (trimmedName.isBlank() || trimmedName.startsWith("$") || trimmedName.contains("\n") || trimmedName.contains("\r")) {
        SdkLogger.Unified.w(TAG) { "$prefix '$input' is null, blank, starts with a \"$\", or contains a line break and will be dropped." }
        return null
    }

    return trimmedName
}

/**
 * Only the listed names map to dedicated event types; every other name becomes whatever
 * TrackedEvent.create returns for that name and its attributes.
 */
fun Event.toSdkEvent(): SdkEvent? = when (name()) {
    "IdentityUpdate" -> IdentityEvent(attributes())
    KnownEventNames.APP_FOREGROUNDED -> OnApplicationForegroundEvent(attributes())
    KnownEventNames.APP_BACKGROUNDED -> OnApplicationBackgroundEvent(attributes())
    KnownEventNames.APP_VERSION_CHANGED -> AppVersionChangedEvent(attributes())
    KnownEventNames.SCREEN_ENTRY -> ScreenEntryEvent(attributes())
    else -> TrackedEvent.create(name(), attributes())
}
