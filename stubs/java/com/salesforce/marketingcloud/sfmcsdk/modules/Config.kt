// Stand-in for the marketing-cloud SDK's module Config (the SDK is not served by any public
// registry): the members the tree's module configs override.
package com.salesforce.marketingcloud.sfmcsdk.modules

import android.content.Context
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents

interface Config {
    val moduleApplicationId: String
    val moduleIdentifier: ModuleIdentifier
    val version: Int

    fun init(context: Context, components: SFMCSdkComponents, listener: ModuleReadyListener) {}

    fun notifyReady() {}
}
