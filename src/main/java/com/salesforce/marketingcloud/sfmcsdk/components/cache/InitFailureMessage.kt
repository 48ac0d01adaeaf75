package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Failure message when cache manager initialization fails.
 */
internal object InitFailureMessage : () -> String {
    override fun invoke(): String {
        // Fixed text; a single shared instance is reused.
        return "Failed to initialize CacheManager"
    }
}
