/*
 * Describes a push notification event whose source and destinations are bitmasks of single-bit
 * flags, along with a buId and the message it concerns. The companion ORs flag sets into masks
 * when building an event, and the set properties split masks back into flags. The has* checks test
 * the masks directly. toJson writes the raw masks and the message's own JSON, and subclasses add
 * their keys to that object.
 */
package com.salesforce.marketingcloud.pushmodels

import org.json.JSONException
import org.json.JSONObject

open class NotificationEvent internal constructor(
    open val source: Int,
    open val destinations: Int,
    open val buId: String,
    open val notificationMessage: NotificationMessage
) : PushEvent() {

    companion object {
        const val UNKNOWN = 0
        const val ENGAGEMENT = 1 shl 0
        const val MOBILE_APP_MESSAGING = 1 shl 1


        // Splits a bitmask into the single-bit flags it contains.
        private fun getBitwiseValues(value: Int): Set<Int> {
            val result = mutableSetOf<Int>()

            var remaining = value
            var pos = 0
            // Walks the bits from the lowest upward, so 5 gives {1, 4} and 0 gives an empty set.
            while (remaining != 0) {
                if ((remaining and 1) != 0) {
                    result.add(1 shl pos)
                }
                remaining = remaining shr 1
                pos++
            }

            return result
        }

        internal fun create(
            sources: Set<Int>,
            destinations: Set<Int>,
            buId: String,
            notificationMessage: NotificationMessage
        ): NotificationEvent {
            // Empty sets fold to 0, which equals UNKNOWN, while {1, 2} folds to 3 and duplicates
            // change nothing.
            val s = sources.fold(0) { acc, source -> acc or source }
            val d = destinations.fold(0) { acc, destination -> acc or destination }
            return NotificationEvent(s, d, buId, notificationMessage)
        }
    }

    val destinationSet: Set<Int>
        get() = getBitwiseValues(destinations)

    val sourceSet: Set<Int>
        get() = getBitwiseValues(source)

    fun hasDestination(destination: Int): Boolean {
        // Parses as (destinations and destination) != 0, so it is true when any bit is shared:
        // destinations 3 with 2 is true, and 0 is always false.
        return this.destinations and destination != 0
    }

    fun hasSource(source: Int): Boolean {
        return this.source and source != 0
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("source", source)
            put("destinations", destinations)
            put("buId", buId)
            put("notificationMessage", notificationMessage.toJson())
        }
    }
}
