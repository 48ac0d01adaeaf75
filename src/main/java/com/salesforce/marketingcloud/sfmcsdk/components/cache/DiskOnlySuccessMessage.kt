/*
 * Lazily builds the log text for a successful load under the DISK_ONLY policy, naming the URL.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Success message for DISK_ONLY policy.
 */
internal class DiskOnlySuccessMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        return "loadImage success with DISK_ONLY policy for $imageUrl"
    }
}
