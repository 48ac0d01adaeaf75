/*
 * Reports a cache miss under the MEMORY_ONLY policy as an error to an optional callback.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Delivers cache miss error for MEMORY_ONLY policy.
 */
internal class MemoryOnlyMissError(
    private val callback: ImageCacheApi.ImageCallback?,
    private val imageUrl: String
) : () -> Unit {
    override fun invoke() {
        // The message names the policy and URL, no cause is attached, and a null callback gets
        // nothing.
        callback?.onError(Exception("Cache miss with MEMORY_ONLY policy for $imageUrl"))
    }
}
