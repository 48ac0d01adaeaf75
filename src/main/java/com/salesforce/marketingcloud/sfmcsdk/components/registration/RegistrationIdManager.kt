/*
 * Reads or creates a random UUID registration ID once, during construction, from an encrypted
 * preferences store opened with the encryption manager's key. It also exposes a flag recording
 * whether the store's encryption check failed. The check and its handling run before the ID is
 * read, so any stored ID is looked up only after clearInstallationPrefs has had its chance to run.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.registration

import android.content.Context
import com.salesforce.marketingcloud.sfmcsdk.components.encryption.EncryptedSharedPreferences
import com.salesforce.marketingcloud.sfmcsdk.components.encryption.EncryptionManager
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import java.util.UUID

class RegistrationIdManager(
    context: Context,
    encryptionManager: EncryptionManager = EncryptionManager(context, context.packageName)
) {
    companion object {
        private const val TAG = "RegistrationIdManager"
        private const val REGISTRATION_ID_STORAGE = "unified_sdk_registration"
        private const val KEY_PREFS_REGISTRATION_ID = "registrationId"
    }

    val registrationId: String
    val encryptionChanged: Boolean

    init {
        // The cast is needed to reach verifyEncryption and clearInstallationPrefs, and it throws
        // ClassCastException if create returns some other SharedPreferences type.
        val sharedPreferences = EncryptedSharedPreferences.create(
            context,
            REGISTRATION_ID_STORAGE,
            encryptionManager.getEncryptionKey()
        ) as EncryptedSharedPreferences
        // True when verifyEncryption reports false, meaning the current key does not match the
        // stored data.
        encryptionChanged = sharedPreferences.verifyEncryption().not()

        if (encryptionChanged) {
            // Encryption changed, so we should clear old preferences
            sharedPreferences.clearInstallationPrefs()
        }
        val registrationId: String? = sharedPreferences.getString(KEY_PREFS_REGISTRATION_ID, null)
        if (registrationId != null) {
            SdkLogger.Unified.d(TAG) { "RegistrationIdManager was initialized with existing install id: $registrationId" }
            this.registrationId = registrationId
        } else {
            // Create and store registration ID
            val randomId: String = UUID.randomUUID().toString()
            // Persisting the new ID makes later constructions take the existing-ID branch, so the
            // same value is returned across launches for as long as the stored entry survives.
            sharedPreferences.edit().putString(KEY_PREFS_REGISTRATION_ID, randomId).apply()
            SdkLogger.Unified.d(TAG) { "RegistrationIdManager was initialized with new install id: $randomId" }
            this.registrationId = randomId
        }
    }
}
