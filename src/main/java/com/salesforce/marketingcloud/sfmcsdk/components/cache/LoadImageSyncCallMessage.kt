/*
 * Supplies log text for a loadImageSync call, naming the URL and the manager's policy.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Debug message when loadImageSync is called.
 */
internal class LoadImageSyncCallMessage(
    private val imageUrl: String,
    private val manager: CacheManager
) : () -> String {
    override fun invoke(): String {
        // The policy is read from the manager when invoked, not when this object is created.
        return "loadImageSync called for URL: $imageUrl with policy: ${manager.defaultCacheHitPolicy}"
    }
}
