package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Failure message when generating component state fails.
 */
internal object ComponentStateFailureMessage : () -> String {
    override fun invoke(): String {
        // Fixed text; a single shared instance serves every failure log.
        return "Failed to generate component state"
    }
}
