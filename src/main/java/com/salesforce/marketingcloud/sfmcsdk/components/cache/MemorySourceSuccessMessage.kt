package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Debug message when loadImage succeeds from MEMORY cache.
 */
internal class MemorySourceSuccessMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        // Names MEMORY as the source so logs show which tier satisfied the request.
        return "loadImage success from MEMORY cache for $imageUrl"
    }
}
