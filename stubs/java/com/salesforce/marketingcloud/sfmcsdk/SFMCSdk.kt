// Stand-in for the marketing-cloud SDK hub SFMCSdk (the SDK is not served by any public registry).
// No remote configuration exists here: the hub counts as ready and hands itself to each request.
package com.salesforce.marketingcloud.sfmcsdk

import com.salesforce.marketingcloud.sfmcsdk.components.identity.Identity

class SFMCSdk private constructor() {
    val identity = Identity()

    companion object {
        private val INSTANCE = SFMCSdk()

        @JvmStatic
        fun getInitializationState(): InitializationState = InitializationState.READY

        @JvmStatic
        fun requestSdk(listener: SFMCSdkReadyListener) {
            listener.ready(INSTANCE)
        }
    }
}
