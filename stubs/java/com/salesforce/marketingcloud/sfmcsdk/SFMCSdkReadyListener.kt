// Stand-in for the marketing-cloud SDK's SFMCSdkReadyListener (the SDK is not served by any public
// registry).
package com.salesforce.marketingcloud.sfmcsdk

fun interface SFMCSdkReadyListener {
    fun ready(sdk: SFMCSdk)
}
