/*
 * Holds a cached bitmap and an optional callback, and invoking it hands the bitmap to onSuccess.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.graphics.Bitmap

/**
 * Delivers cached bitmap to callback.
 */
internal class DeliverCachedBitmap(
    private val callback: ImageCacheApi.ImageCallback?,
    private val cached: Bitmap
) : () -> Unit {
    override fun invoke() {
        // If the callback is null, the bitmap is dropped silently.
        callback?.onSuccess(cached)
    }
}
