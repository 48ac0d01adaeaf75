// Stand-in for the marketing-cloud SDK's EncryptionManager (the SDK is not served by any public
// registry). No keystore key is made here: the key is the alias it is created with, and values are
// stored as given, as the stand-in StorageManager's preferences are plain.
package com.salesforce.marketingcloud.sfmcsdk.components.encryption

import android.content.Context

class EncryptionManager(context: Context, private val alias: String) {
    fun getEncryptionKey(): String = alias

    fun encrypt(data: String): String = data

    fun decrypt(data: String): String? = data
}
