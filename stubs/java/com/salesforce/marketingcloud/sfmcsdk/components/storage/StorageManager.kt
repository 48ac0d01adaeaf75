// Stand-in for the marketing-cloud SDK's StorageManager (the SDK is not served by any public
// registry). Its encrypted preferences are plain private SharedPreferences here.
package com.salesforce.marketingcloud.sfmcsdk.components.storage

import android.content.Context
import android.content.SharedPreferences

open class StorageManager(private val context: Context) {
    fun getSecurePrefs(name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
