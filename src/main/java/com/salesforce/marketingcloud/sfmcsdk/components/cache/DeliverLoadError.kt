/*
 * Defers delivery of a given exception to an optional callback's onError, passing it through
 * unchanged.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Delivers error to callback.
 */
internal class DeliverLoadError(
    private val callback: ImageCacheApi.ImageCallback?,
    private val e: Exception
) : () -> Unit {
    override fun invoke() {
        callback?.onError(e)
    }
}
