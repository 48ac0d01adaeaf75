// Stand-in for the marketing-cloud SDK's EncryptedSharedPreferences (the SDK is not served by any
// public registry): plain private SharedPreferences, so their encryption never fails to verify.
package com.salesforce.marketingcloud.sfmcsdk.components.encryption

import android.content.Context
import android.content.SharedPreferences

class EncryptedSharedPreferences private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs {
    fun verifyEncryption(): Boolean = true

    fun clearInstallationPrefs() = prefs.edit().clear().apply()

    companion object {
        @JvmStatic
        fun create(context: Context, name: String, key: String): SharedPreferences =
            EncryptedSharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
