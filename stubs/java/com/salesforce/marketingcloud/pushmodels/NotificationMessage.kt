// Stand-in for the marketing-cloud SDK's public NotificationMessage (the SDK is not served by any
// public registry): the fields the tree's push code reads, parsed from the push payload.
package com.salesforce.marketingcloud.pushmodels

import com.salesforce.marketingcloud.pushmodels.exceptions.MissingFieldException
import org.json.JSONObject

class NotificationMessage(
    val id: String,
    val alert: String,
    val title: String?,
    val soundName: String?,
    val mediaUrl: String?,
    val mediaAltText: String?,
    val context: String?,
    val customKeys: Map<String, String>,
    val payload: Map<String, String>
) {
    enum class Sound { DEFAULT, CUSTOM, NONE }

    var notificationId: Int = 0

    val sound: Sound
        get() = when (soundName) {
            null -> Sound.NONE
            "default" -> Sound.DEFAULT
            else -> Sound.CUSTOM
        }

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("alert", alert)
        put("title", title)
        put("customKeys", JSONObject(customKeys))
    }

    companion object {
        private val KNOWN_KEYS = setOf("alert", "title", "subtitle", "sound")

        @JvmStatic
        @Throws(MissingFieldException::class)
        fun fromPushData(data: Map<String, String>): NotificationMessage {
            val id = data["_m"] ?: throw MissingFieldException("_m")
            return NotificationMessage(
                id = id,
                alert = data["alert"] ?: "",
                title = data["title"],
                soundName = data["sound"],
                mediaUrl = data["_mediaUrl"],
                mediaAltText = data["_mediaAlt"],
                context = data["_c"],
                customKeys = data.filterKeys { !it.startsWith("_") && it !in KNOWN_KEYS },
                payload = data
            )
        }
    }
}
