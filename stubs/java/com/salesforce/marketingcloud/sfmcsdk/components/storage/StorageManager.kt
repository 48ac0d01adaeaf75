// Stand-in for the marketing-cloud SDK's StorageManager (the SDK is not served by any public
// registry). Its encrypted preferences are plain private SharedPreferences here; the app id and
// registration id that a module's storage is made with change nothing.
package com.salesforce.marketingcloud.sfmcsdk.components.storage

import android.content.Context
import android.content.SharedPreferences
import com.salesforce.marketingcloud.sfmcsdk.components.encryption.EncryptionManager
import com.salesforce.marketingcloud.sfmcsdk.components.registration.RegistrationIdManager

open class StorageManager(private val context: Context) {
    constructor(context: Context, appId: String, registrationIdManager: RegistrationIdManager) : this(context)

    fun getSecurePrefs(name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    open fun getEncryptionManager(): EncryptionManager = EncryptionManager(context, context.packageName)
}
