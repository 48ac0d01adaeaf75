/*
 * Lazily builds the log text for a successful load under the MEMORY_ONLY policy, naming the URL.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Success message for MEMORY_ONLY policy.
 */
internal class MemoryOnlySuccessMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        return "loadImage success with MEMORY_ONLY policy for $imageUrl"
    }
}
