/*
 * Holds a bitmap read from disk and an optional callback, and passes it to onSuccess when invoked.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.graphics.Bitmap

/**
 * Delivers disk cached bitmap to callback.
 */
internal class DeliverDiskBitmap(
    private val callback: ImageCacheApi.ImageCallback?,
    private val diskBitmap: Bitmap
) : () -> Unit {
    override fun invoke() {
        // A null callback makes this a no-op.
        callback?.onSuccess(diskBitmap)
    }
}
