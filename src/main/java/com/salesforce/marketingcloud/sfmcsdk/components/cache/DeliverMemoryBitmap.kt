/*
 * Holds a bitmap from memory and an optional callback, and invoking it reports success with that
 * bitmap.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.graphics.Bitmap

/**
 * Delivers bitmap to callback.
 */
internal class DeliverMemoryBitmap(
    private val callback: ImageCacheApi.ImageCallback?,
    private val cached: Bitmap
) : () -> Unit {
    override fun invoke() {
        // A null callback makes this a no-op.
        callback?.onSuccess(cached)
    }
}
