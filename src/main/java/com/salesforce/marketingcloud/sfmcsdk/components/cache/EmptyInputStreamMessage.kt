package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Error message when inputStream data is empty.
 */
internal class EmptyInputStreamMessage(
    private val imageUrl: String
) : () -> String {
    override fun invoke(): String {
        // Builds the text lazily, so the URL is only formatted if logged.
        return "inputStream data empty for $imageUrl"
    }
}
