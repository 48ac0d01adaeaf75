package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Debug message when loadImage from network succeeds.
 */
internal class LoadImageNetworkSuccessMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        // Shares the attempt message's wording with "successful" appended, so the two lines match
        // in logs.
        return "loadImage attempt from network for $imageUrl successful"
    }
}
