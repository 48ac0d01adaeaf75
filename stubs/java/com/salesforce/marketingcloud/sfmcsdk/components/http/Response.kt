// Stand-in for the marketing-cloud SDK's http Response (the SDK is not served by any public
// registry): the status the tree's StreamingResponse carries and CacheManager checks.
package com.salesforce.marketingcloud.sfmcsdk.components.http

class Response(val code: Int, val message: String) {
    val isSuccessful: Boolean
        get() = code in 200..299

    override fun toString() = "Response(code=$code, message=$message)"
}
