/*
 * Supplies the log text for a failed loadImage, naming the URL and built only on invoke.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Error message when loadImage fails.
 */
internal class LoadImageFailedMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        return "loadImage failed for $imageUrl"
    }
}
