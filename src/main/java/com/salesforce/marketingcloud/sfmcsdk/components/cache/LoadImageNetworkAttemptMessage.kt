package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Debug message when loadImage attempts network fetch.
 */
internal class LoadImageNetworkAttemptMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        // Paired with the success message below so both stages of a network fetch are logged.
        return "loadImage attempt from network for $imageUrl"
    }
}
