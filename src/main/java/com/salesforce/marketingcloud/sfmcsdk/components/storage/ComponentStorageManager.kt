/*
 * Supplies StorageManager with an EncryptionManager built from the same context and appId, created
 * once per instance so every getEncryptionManager call returns that object.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.storage

import android.content.Context
import com.salesforce.marketingcloud.sfmcsdk.components.encryption.EncryptionManager
import com.salesforce.marketingcloud.sfmcsdk.components.registration.RegistrationIdManager

class ComponentStorageManager(
    context: Context,
    appId: String,
    registrationIdManager: RegistrationIdManager
) : StorageManager(context, appId, registrationIdManager) {
    private val encryptionManager: EncryptionManager = EncryptionManager(context, appId)
    override fun getEncryptionManager() = encryptionManager
}
