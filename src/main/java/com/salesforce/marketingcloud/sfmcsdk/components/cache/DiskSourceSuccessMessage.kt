package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Debug message when loadImage succeeds from DISK cache.
 */
internal class DiskSourceSuccessMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        // Names DISK as the source so logs show which tier satisfied the request.
        return "loadImage success from DISK cache for $imageUrl"
    }
}
