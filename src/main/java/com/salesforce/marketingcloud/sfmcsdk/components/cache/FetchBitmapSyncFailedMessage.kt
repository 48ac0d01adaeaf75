/*
 * Supplies the log text for a failed fetchBitmapSync, naming the URL and built only when invoked.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Error message when fetchBitmapSync fails.
 */
internal class FetchBitmapSyncFailedMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        return "fetchBitmapSync failed for $imageUrl"
    }
}
