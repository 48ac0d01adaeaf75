/*
 * Supplies the log text for a failed loadImageSync, naming the URL and built only when invoked.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Error message when loadImageSync fails.
 */
internal class LoadImageSyncFailedMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        return "loadImageSync failed for $imageUrl"
    }
}
