package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Failure message when Looper.getMainLooper() fails.
 */
internal object MainLooperFailedMessage : () -> String {
    override fun invoke(): String {
        // Fixed text; a single shared instance is reused.
        return "Looper.getMainLooper() failed"
    }
}
