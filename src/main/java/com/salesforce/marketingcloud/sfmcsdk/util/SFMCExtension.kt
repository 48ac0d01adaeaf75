/*
 * Converts between strings, dates, maps and org.json types through extension functions. Dates are
 * parsed and formatted as UTC timestamps with milliseconds, using one shared pattern. String maps
 * go to a JSON array of key/value objects through asKeyValueJsonArray, and come back through
 * asStringMap, which reads that array with the reified asList. Parse, hash and serialisation
 * failures are logged and become null, an empty string or an empty JSON object.
 */
package com.salesforce.marketingcloud.sfmcsdk.util

import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.math.BigInteger
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object SFMCExtension {
    val UTC: TimeZone = TimeZone.getTimeZone("UTC")
    val UTF_8: Charset = Charset.forName("UTF-8")
    /**
     * The Z is quoted, so the time zone comes only from the UTC setting.
     */
    private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    const val TAG = "SFMCExtension"

    fun String.nullIfEmpty(): String? {
        return if (this.isEmpty()) {
            null
        } else {
            this
        }
    }

    @Throws(JSONException::class)
    fun Map<String, String>.asKeyValueJsonArray(): JSONArray {
        // Entries follow the map's iteration order, and an empty map gives an empty array.
        val jsonObjects = this.map { (key, value) ->
            JSONObject().apply {
                put("key", key)
                put("value", value)
            }
        }
        return JSONArray(jsonObjects)
    }

    fun String.asDate(): Date? {
        return try {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            SimpleDateFormat(DATE_FORMAT, Locale.US).apply {
                timeZone = UTC
            }.parse(this)
        } catch (e: ParseException) {
            SdkLogger.Unified.e(TAG, e) { "Unable to parse $this as a Date." }
            null
        }
    }

    fun Date.asDateString(): String {
        val formatter = SimpleDateFormat(DATE_FORMAT, Locale.US).apply {
            timeZone = UTC
        }
        return formatter.format(this)
    }

    inline fun <reified T> JSONArray.asList(): List<T> {
        // The reified type picks the typed getter. An element that cannot be converted, such as a
        // non-numeric string read as Int, makes that getter throw JSONException.
        return (0 until length()).map { index ->
            when (T::class) {
                JSONObject::class -> getJSONObject(index) as T
                Int::class -> getInt(index) as T
                Double::class -> getDouble(index) as T
                Long::class -> getLong(index) as T
                Boolean::class -> getBoolean(index) as T
                String::class -> getString(index) as T
                else -> get(index) as T
            }
        }
    }

    /*
        Don't use this as a systematic way of coverting JSONArrays.
        It is only written with the key/value groups in mind.
     */
    fun JSONArray.asStringMap(): Map<String, String> {
        // A missing key or value field becomes an empty string, and when two objects share a key
        // the later one wins.
        return asList<JSONObject>().associateBy({ it.optString("key") }, { it.optString("value") })
    }

    @JvmStatic
    fun validateIdentityValue(value: String): String? {
        // For example, "  abc " gives "abc", while a blank string gives null.
        val trimmed = value.trim()
        return if (trimmed.isNotEmpty()) trimmed else null
    }

    fun JSONObject.getStringOrNull(key: String?): String? {
        return key?.let {
            // A null key gives null without a lookup, and an absent key makes getString throw,
            // which is turned into null.
            try {
                this.getString(it)
            } catch (e: JSONException) {
                null
            }
        }
    }

    fun String.sdkSha256(): String {
        return try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val hashBytes = messageDigest.digest(this.toByteArray(StandardCharsets.UTF_8))
            // Signum 1 reads the 32 digest bytes as a positive number, but toString drops leading
            // zeros. So a digest starting with byte 0x0a prints 63 digits, and the loop pads it
            // back to 64.
            val builder = StringBuilder(BigInteger(1, hashBytes).toString(16))
            while (builder.length < 64) {
                builder.insert(0, '0')
            }
            builder.toString()
        } catch (throwable: Throwable) {
            SdkLogger.Unified.e("SFMCSdkStorage", throwable) { "sha-256 failed" }
            ""
        }
    }

    fun Map<String, Any>?.toJsonString(): String? {
        // A null map gives null, while any exception during conversion gives an empty JSON object.
        return this?.let {
            try {
                val jsonObject = JSONObject()
                it.forEach { (key, value) ->
                    when (value) {
                        is String, is Int, is Long, is Boolean, is Double -> jsonObject.put(key, value)
                        is Map<*, *> -> {
                            // Keys and values of nested maps are stored as strings
                            val map = value.entries.associate { (k, v) -> k.toString() to (v?.toString() ?: "") }
                            jsonObject.put(key, JSONObject(map))
                        }
                        is List<*> -> jsonObject.put(key, JSONArray(value))
                        else -> jsonObject.put(key, value.toString()) // Fallback for other types
                    }
                }
                jsonObject.toString()
            } catch (e: Exception) {
                SdkLogger.Unified.w(TAG) { "Failed to convert Map to JSON string: ${e.message}" }
                "{}" // Return empty JSON object on failure
            }
        }
    }

    @Throws(JSONException::class)
    fun JSONObject.toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        val keys: Iterator<String> = this.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = this[key]
            // Nested objects become maps, but arrays become lists of their raw elements, so
            // objects inside arrays stay JSONObject instances.
            map[key] = when (value) {
                is JSONObject -> value.toMap() // Recursive call for nested JSON objects
                is JSONArray -> (0 until value.length()).map { i -> value[i] } // Convert JSONArray to List
                else -> value // Use the value as it is
            }
        }
        return map
    }
}
