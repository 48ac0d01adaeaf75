package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Failure message when enforcing disk cache limit fails.
 */
internal object EnforceDiskCacheLimitFailureMessage : () -> String {
    override fun invoke(): String {
        // Fixed text with no cause attached; a single shared instance is reused.
        return "Failed to enforce disk cache limit"
    }
}
