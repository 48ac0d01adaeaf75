/*
 * Wraps a precomputed cache info string into log text that is built only when invoked.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Debug message for getCacheInfo.
 */
internal class GetCacheInfoMessage(
    private val info: String
) : () -> String {
    override fun invoke(): String {
        return "getCacheInfo called: $info"
    }
}
