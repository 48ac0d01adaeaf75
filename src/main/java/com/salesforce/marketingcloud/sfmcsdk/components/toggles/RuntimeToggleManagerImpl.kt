package com.salesforce.marketingcloud.sfmcsdk.components.toggles

import android.content.SharedPreferences
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import com.salesforce.marketingcloud.sfmcsdk.components.storage.ComponentStorageManager

/**
 * Standard Implementation of RuntimeToggleManager.
 * Provides unified feature flag storage and management across all SFMC SDK modules.
 * Uses a secure SharedPreferences file whose keys are prefixed per module.
 *
 * @property storageManager Used to obtain secure SharedPreferences
 * @property moduleApplicationId Unique identifier used to prefix keys and prevent collisions
 */
class RuntimeToggleManagerImpl(
    private val storageManager: ComponentStorageManager,
    override val moduleApplicationId: String
) : RuntimeToggleManager {

    /**
     * One lock guards every read and write so a state query never interleaves with an edit from
     * the same instance.
     */
    private val lock = Any()

    /**
     * Lazy-initialized access to encrypted storage.
     */
    private val preferences: SharedPreferences by lazy {
        // Created on first use, so the secure prefs file is not opened until a toggle is read or
        // written.
        storageManager.getSecurePrefs(PREFS_NAME)
    }

    /**
     * Helper function to generate the full key for SharedPreferences.
     */
    private fun getKeyForFeature(toggleName: String): String {
        // With moduleApplicationId "abc" and toggleName "push", the key is
        // "RuntimeToggle_abc_push", so two modules sharing the file never read each other's
        // toggles.
        return "${KEY_PREFIX}${moduleApplicationId}${MODULE_SEPARATOR}${toggleName}"
    }

    /**
     * Resets the feature toggle to its default state
     * Removes the stored value
     */
    override fun clearFeatureToggle(toggleName: String) {
        synchronized(lock) {
            val editor = preferences.edit()
            // With the key gone, getFeatureState reports UNKNOWN and isFeatureEnabled falls back
            // to its default.
            editor.remove(getKeyForFeature(toggleName))
            // apply() commits to memory at once and writes to disk in the background, so a later
            // getFeatureState sees the change immediately.
            editor.apply()
        }
    }

    /**
     * Disables a toggle and persists it.
     */
    override fun disableFeature(toggleName: String) {
        synchronized(lock) {
            val editor = preferences.edit()
           // Stored as the enum name so valueOf can parse it back on read.
           editor.putString(getKeyForFeature(toggleName), ToggleState.DISABLED.name)
            editor.apply()
        }
    }

    /**
     * Enables a toggle and persists it.
     */
    override fun enableFeature(toggleName: String) {
        synchronized(lock) {
            val editor = preferences.edit()
            editor.putString(getKeyForFeature(toggleName), ToggleState.ENABLED.name)
            editor.apply()
        }
    }

    /**
     * Returns the resolved state for a given toggle.
     */
    override fun getFeatureState(toggleName: String): ToggleState {
        synchronized(lock) {
            // A missing key comes back as null, which maps to UNKNOWN below.
            val storedValue = preferences.getString(getKeyForFeature(toggleName), null)

            return if (storedValue != null) {
                try {
                    ToggleState.valueOf(storedValue)
                } catch (errorMessage: IllegalArgumentException) {
                    // Any stored text that is not an enum name is treated as unset rather than
                    // thrown to the caller.
                    SdkLogger.Unified.e("RuntimeToggleManager") { "Corrupt toggle detected for $toggleName. Defaulting to UNKNOWN." }
                    ToggleState.UNKNOWN
                }
            } else {
                ToggleState.UNKNOWN
            }
        }
    }

    /**
     * Checks if a feature toggle is enabled.
     */
    override fun isFeatureEnabled(toggleName: String, defaultValue: Boolean): Boolean {
        // Only UNKNOWN defers to defaultValue; an explicit DISABLED wins over a true default.
        return when (getFeatureState(toggleName)) {
            ToggleState.ENABLED -> true
            ToggleState.DISABLED -> false
            ToggleState.UNKNOWN -> defaultValue
        }
    }

    private companion object {
        private const val PREFS_NAME = "runtime_toggles"
        private const val KEY_PREFIX = "RuntimeToggle_"
        private const val MODULE_SEPARATOR = "_"
    }
}
