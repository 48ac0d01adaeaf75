/*
 * Supplies log text for a loadImage call, naming the URL and policy.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Debug message when loadImage is called.
 */
internal class LoadImageCallMessage(
    private val imageUrl: String,
    private val manager: CacheManager
) : () -> String {
    override fun invoke(): String {
        // Reads defaultCacheHitPolicy at invoke time, so the text shows the policy current then.
        return "loadImage called for URL: $imageUrl with policy: ${manager.defaultCacheHitPolicy}"
    }
}
