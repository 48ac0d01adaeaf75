package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Failure message when saving bitmap to disk fails.
 */
internal object SaveBitmapFailedMessage : () -> String {
    override fun invoke(): String {
        // Fixed text without a path or cause; a single shared instance is reused.
        return "Failed to save bitmap to disk"
    }
}
