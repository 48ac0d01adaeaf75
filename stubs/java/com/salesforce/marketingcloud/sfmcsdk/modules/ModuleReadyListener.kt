// Stand-in for the marketing-cloud SDK's ModuleReadyListener (the SDK is not served by any public
// registry).
package com.salesforce.marketingcloud.sfmcsdk.modules

fun interface ModuleReadyListener {
    fun ready(module: ModuleInterface?)
}
