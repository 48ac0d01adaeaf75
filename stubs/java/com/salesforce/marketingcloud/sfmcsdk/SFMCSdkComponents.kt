// Stand-in for the marketing-cloud SDK's SFMCSdkComponents (the SDK is not served by any public
// registry): the components the tree's push module asks for.
package com.salesforce.marketingcloud.sfmcsdk

import android.content.Context
import com.salesforce.marketingcloud.sfmcsdk.components.storage.StorageManager

class SFMCSdkComponents(context: Context) {
    private val storageManager = StorageManager(context.applicationContext)

    fun getStorageManager(): StorageManager = storageManager
}
