/*
 * Flattens a NotificationMessage into a string map under short payload keys, adding optional
 * fields only when non-null; later puts override earlier ones with the same key.
 */
package com.salesforce.marketingcloud.pushmodels.util

import com.salesforce.marketingcloud.pushmodels.NotificationMessage

/**
 * Returns null for an empty string and the string itself otherwise.
 */
internal fun String.nullIfEmpty(): String? = this.ifEmpty { null }

fun NotificationMessage.toMap(): Map<String, String> = mutableMapOf<String, String>().apply {
    put("_m", id)
    requestId?.let { put("_r", it) }
    put("alert", alert)
    put(
        "sound",
        when (sound) {
            NotificationMessage.Sound.DEFAULT -> "default"
            NotificationMessage.Sound.NONE -> "none"
            // A custom sound writes its soundName when set, and falls back to "custom" when it is
            // null.
            NotificationMessage.Sound.CUSTOM -> soundName ?: "custom"
        }
    )
    soundName?.run { put("soundName", this) }
    title?.let { put("title", it) }
    subtitle?.let { put("subtitle", it) }
    put("type", type.name)
    put("trigger", trigger.name)
    url?.let {
        // The url's key depends on the type, so a CLOUD_PAGE url lands under "_x" and an OTHER url
        // under "url".
        when (type) {
            NotificationMessage.Type.OPEN_DIRECT -> put("_od", it)
            NotificationMessage.Type.CLOUD_PAGE -> put("_x", it)
            NotificationMessage.Type.OTHER -> put("url", it)
        }
    }
    mediaUrl?.let { put("_mediaUrl", it) }
    mediaAltText?.let { put("_mediaAlt", it) }
    custom?.let { put("custom", it) }
    propertyBag?.let { put("_pb", it) }
    put("notificationId", notificationId.toString())
    // Any customKeys entry whose key was already written above, such as "title", replaces the
    // earlier value.
    putAll(customKeys)
    // Written after customKeys, so "_rf" always holds richFeatures' toString() when it is set.
    richFeatures?.run { put("_rf", this.toString()) }
}
