package com.salesforce.marketingcloud.pushfeature.storage

import android.content.SharedPreferences
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger

class PushStorageManager private constructor(private val sdkComponents: SFMCSdkComponents) {

    companion object {
        private const val TAG = "PushStorageManager"
        private const val PUSH_STORAGE_NAME = "push_feature_module_storage"

        // Constants
        private const val KEY_PUSH_TOKEN = "push_token"
        private const val KEY_LAST_TOKEN_REFRESH_TIME = "last_token_refresh_time"
        private const val KEY_PUSH_PERMISSION = "key_push_permission"
        private const val KEY_PUSH_ENABLED = "push_enabled"
        private const val KEY_SENDER_ID = "sender_id"
        private const val KEY_NOTIFICATION_ID = "notification_id_key"
        private const val KEY_NOTIFICATIONS_ENABLED = "com.marketingcloud.salesforce.notifications.ENABLED"
        private const val KEY_GDPR_STATUS_PREFIX = "gdpr_status_"

        @JvmStatic
        fun create(sdkComponents: SFMCSdkComponents): PushStorageManager {
            return PushStorageManager(sdkComponents)
        }
    }

    private val gdprStatusLock = Any()

    /**
     * Resolved on first access. If getSecurePrefs throws, each accessor's try block catches the
     * exception, and the next access tries the lazy initialization again.
     */
    private val secureSharedPrefs by lazy {
        sdkComponents.getStorageManager().getSecurePrefs(PUSH_STORAGE_NAME)
    }

    /**
     * Reads a boolean value from secure shared preferences, returning a default value on failure.
     *
     * @param key Preference key.
     * @param defaultValue Value to return when the key is missing or an exception occurs.
     * @return Stored boolean value or [defaultValue] on error.
     */
    private fun safeGetBoolean(key: String, defaultValue: Boolean = true): Boolean {
        // Any exception, including one from a value stored under this key with another type, is
        // logged and turned into defaultValue. Callers therefore cannot tell a failed read from an
        // unset key.
        return try {
            secureSharedPrefs.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            // The message includes only the key name, never the stored value.
            SdkLogger.Push.e(TAG, e) { "Error retrieving $key" }
            defaultValue
        }
    }

    /**
     * Reads an integer value from secure shared preferences, returning a default value on failure.
     *
     * @param key Preference key.
     * @param defaultValue Value to return when the key is missing or an exception occurs.
     * @return Stored integer value or [defaultValue] on error.
     */
    private fun safeGetInt(key: String, defaultValue: Int = 0): Int {
        return try {
            secureSharedPrefs.getInt(key, defaultValue)
        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Error retrieving $key" }
            defaultValue
        }
    }

    /**
     * Reads a long value from secure shared preferences, returning a default value on failure.
     *
     * @param key Preference key.
     * @param defaultValue Value to return when the key is missing or an exception occurs.
     * @return Stored long value or [defaultValue] on error.
     */
    private fun safeGetLong(key: String, defaultValue: Long = 0): Long {
        return try {
            secureSharedPrefs.getLong(key, defaultValue)
        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Error retrieving $key" }
            defaultValue
        }
    }

    /**
     * Reads a string value from secure shared preferences, returning a default value on failure.
     *
     * @param key Preference key.
     * @param defaultValue Value to return when the key is missing or an exception occurs.
     * @return Stored string value or [defaultValue] on error.
     */
    private fun safeGetString(key: String, defaultValue: String? = null): String? {
        // getString returns defaultValue when the key is absent. The public getters pass null
        // here, so a missing key and a failed read both give null.
        return try {
            secureSharedPrefs.getString(key, defaultValue)
        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Error retrieving $key" }
            defaultValue
        }
    }

    /**
     * Applies an edit to secure shared preferences, handling errors gracefully.
     *
     * @param key Preference key.
     * @param block Lambda that receives a [SharedPreferences.Editor] to perform updates.
     * @return `true` when the edits are applied, `false` when an exception occurs.
     */
    private fun safeSet(key: String, block: (SharedPreferences.Editor) -> Unit): Boolean {
        return try {
            val sharedPreferences = secureSharedPrefs
            val editor = sharedPreferences.edit()
            // If block throws, apply() is skipped, so none of the edits made in block take effect.
            block(editor)
            // apply() commits to memory at once and writes to disk in the background. A true
            // result therefore means the edit was queued, not that it was persisted, and a later
            // disk failure is not reported here.
            editor.apply()
            true
        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Error storing $key" }
            false
        }
    }

    /**
     * Retrieves the stored push token, if present.
     *
     * @return Push token string or null when absent.
     */
    fun getPushToken(): String? = safeGetString(KEY_PUSH_TOKEN, null)

    /**
     * Stores or clears the push token in secure preferences.
     *
     * @param token Token to store or null to remove.
     * @return `true` when the write succeeds, `false` on exception.
     */
    fun setPushToken(token: String?): Boolean = safeSet(KEY_PUSH_TOKEN) { editor ->
        if (token != null) {
            editor.putString(KEY_PUSH_TOKEN, token)
        } else {
            // Removing the key instead of storing null keeps a later getPushToken returning null,
            // and it drops the entry from the map read by hasStoredData.
            editor.remove(KEY_PUSH_TOKEN)
        }
    }

    /**
     * Returns the timestamp of the last token refresh.
     *
     * @return Epoch millis of last refresh or 0 when unknown.
     */
    fun getLastTokenRefreshTime(): Long = safeGetLong(KEY_LAST_TOKEN_REFRESH_TIME)

    /**
     * Stores the timestamp of the last token refresh.
     *
     * @param time Epoch millis to store.
     * @return `true` when the value is stored, `false` on error.
     */
    fun setLastTokenRefreshTime(time: Long): Boolean = safeSet(KEY_LAST_TOKEN_REFRESH_TIME) { editor -> editor.putLong(KEY_LAST_TOKEN_REFRESH_TIME, time) }

    /**
     * Checks whether push notifications are enabled in preferences.
     *
     * @return `true` when enabled or no preference is set.
     */
    fun isPushEnabled(): Boolean = safeGetBoolean(KEY_PUSH_ENABLED)

    /**
     * Stores the push enabled flag.
     *
     * @param enabled Flag indicating push enabled state.
     * @return `true` on success, `false` on error.
     */
    fun setPushEnabled(enabled: Boolean): Boolean = safeSet(KEY_PUSH_ENABLED) { editor -> editor.putBoolean(KEY_PUSH_ENABLED, enabled) }

    /**
     * Checks whether system push permissions are granted/stored.
     *
     * @return `true` when permissions are enabled.
     */
    fun areSystemPermissionsEnabled(): Boolean = safeGetBoolean(KEY_PUSH_PERMISSION, false)

    /**
     * Stores system push permission state.
     *
     * @param enabled Permission state to persist.
     * @return `true` on success, `false` on error.
     */
    fun setSystemPermissionsEnabled(enabled: Boolean): Boolean = safeSet(KEY_PUSH_PERMISSION) { editor -> editor.putBoolean(KEY_PUSH_PERMISSION, enabled) }

    /**
     * Retrieves the stored sender ID.
     *
     * @return Sender ID or null when unset.
     */
    fun getSenderId(): String? = safeGetString(KEY_SENDER_ID, null)

    /**
     * Stores or clears the sender ID.
     *
     * @param senderId Sender ID to store or null to remove.
     * @return `true` on success, `false` on exception.
     */
    fun setSenderId(senderId: String?): Boolean = safeSet(KEY_SENDER_ID) { editor ->
        if (senderId != null) {
            editor.putString(KEY_SENDER_ID, senderId)
        } else {
            // A null sender ID removes the entry, so getSenderId returns null afterwards.
            editor.remove(KEY_SENDER_ID)
        }
    }

    /**
     * Retrieves the stored notification ID.
     *
     * @return Notification ID or 0 when unset.
     */
    fun getNotificationId(): Int = safeGetInt(KEY_NOTIFICATION_ID)

    /**
     * Stores the notification identifier.
     *
     * @param id Notification ID to persist.
     * @return `true` on success, `false` on error.
     */
    fun setNotificationId(id: Int): Boolean = safeSet(KEY_NOTIFICATION_ID) { editor -> editor.putInt(KEY_NOTIFICATION_ID, id) }

    /**
     * Returns whether notifications are enabled in preferences.
     *
     * @return `true` when enabled or no preference is set.
     */
    fun areNotificationsEnabled(): Boolean = safeGetBoolean(KEY_NOTIFICATIONS_ENABLED)

    /**
     * Persists the notifications enabled flag.
     *
     * @param enabled Flag indicating notifications enabled state.
     * @return `true` on success, `false` on error.
     */
    fun setNotificationsEnabled(enabled: Boolean): Boolean = safeSet(KEY_NOTIFICATIONS_ENABLED) { editor -> editor.putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled) }

    /**
     * Returns the GDPR status for a given producer, defaulting as provided.
     *
     * @param producer Producer identifier.
     * @param defaultValue Default status when none is stored.
     * @return Stored GDPR status or [defaultValue].
     */
    fun getGdprStatus(producer: String, defaultValue: Int = 0): Int = synchronized(gdprStatusLock) {
        // The key is the prefix plus the raw producer string, so each producer gets its own entry.
        // For example, producer "abc" maps to "gdpr_status_abc". An empty producer reads the bare
        // prefix key.
        val key = KEY_GDPR_STATUS_PREFIX + producer
        safeGetInt(key, defaultValue)
    }

    /**
     * Stores the GDPR status for a given producer.
     *
     * @param producer Producer identifier.
     * @param status GDPR status to store.
     * @return `true` on success, `false` on error.
     */
    fun setGdprStatus(producer: String, status: Int): Boolean = synchronized(gdprStatusLock) {
        val key = KEY_GDPR_STATUS_PREFIX + producer
        safeSet(key) { editor -> editor.putInt(key, status) }
    }

    // ===== UTILITY METHODS =====

    /**
     * Clears all stored values in the secure preferences file.
     *
     * @return `true` when the data is cleared, `false` on error.
     */
    fun clearAllData(): Boolean {
        return try {
            val sharedPreferences = secureSharedPrefs
            val editor = sharedPreferences.edit()
            // clear() runs before any puts in the same editor, so it removes every key in this
            // preferences file, including all per-producer GDPR entries.
            editor.clear()
            editor.apply()

            true
        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Error storing all_data" }
            false
        }
    }

    /**
     * Checks whether any data has been stored.
     *
     * @return `true` when data exists, `false` otherwise.
     */
    fun hasStoredData(): Boolean {
        return try {
            // This counts every key in the file, including GDPR status entries, not just the named
            // settings.
            val hasData = secureSharedPrefs.all.isNotEmpty()
            SdkLogger.Push.d(TAG) { "Has stored data: $hasData" }
            hasData
        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Error checking for stored data" }
            // A failed read reports no data, the same as an empty store.
            false
        }
    }

    /**
     * Updates a GDPR status only when it differs from the stored value.
     *
     * @param producer Producer identifier.
     * @param status GDPR status to compare/store.
     */
    fun updateGdprStatusIfChanged(producer: String, status: Int) {
        synchronized(gdprStatusLock) {
            // Java monitors are reentrant, so the nested getGdprStatus and setGdprStatus calls can
            // take gdprStatusLock again while it is held here. Holding it around both calls keeps
            // the compare and the write atomic with respect to the other GDPR accessors. A default
            // of 0 means a status of 0 is never written when the key is missing.
            if (getGdprStatus(producer, 0) != status) {
                setGdprStatus(producer, status)
            }
        }
    }

    /**
     * Gets all stored data
     */
    fun getAllStoredData(): Map<String, Any?> {
        return try {
            val allData = mutableMapOf<String, Any?>()
            allData["pushToken"] = getPushToken()
            allData["lastTokenRefreshTime"] = getLastTokenRefreshTime()
            allData["pushEnabled"] = isPushEnabled()
            allData["areSystemPermissionsEnabled"] = areSystemPermissionsEnabled()
            allData["senderId"] = getSenderId()
            allData["notificationId"] = getNotificationId()
            allData["notificationsEnabled"] = areNotificationsEnabled()
            // This reads the token again instead of reusing the value stored under "pushToken". A
            // concurrent write could make the two entries disagree.
            allData["hasStoredToken"] = getPushToken() != null
            // Each getter call rereads storage, and 0 is the unset default, so "Never" covers both
            // a missing key and a failed read. The time is taken as epoch millis, so 1000 formats
            // as one second past the epoch in the device time zone.
            allData["lastRefreshTimeFormatted"] = if (getLastTokenRefreshTime() > 0) {
                java.util.Date(getLastTokenRefreshTime()).toString()
            } else {
                "Never"
            }

            // This debug log includes the push token and sender ID from the map.
            SdkLogger.Push.d(TAG) { "Retrieved all stored data: $allData" }
            allData
        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Error retrieving all stored data" }
            // Reached only if building the map throws, since each getter already swallows its own
            // read errors.
            emptyMap()
        }
    }

    internal fun tearDown() {
    }

}
