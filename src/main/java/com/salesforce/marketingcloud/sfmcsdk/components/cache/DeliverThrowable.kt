/*
 * Defers error delivery for any Throwable to an optional callback.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Delivers throwable error.
 */
internal class DeliverThrowable(
    private val callback: ImageCacheApi.ImageCallback?,
    private val t: Throwable
) : () -> Unit {
    override fun invoke() {
        // Wrapping with t as the cause lets any Throwable reach onError, and the message becomes
        // t's toString().
        callback?.onError(Exception(t))
    }
}
