/*
 * Defers success delivery of a disk-sourced bitmap to an optional callback until invoked.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.graphics.Bitmap

/**
 * Delivers disk cached bitmap to callback.
 */
internal class DeliverDiskSourceBitmap(
    private val callback: ImageCacheApi.ImageCallback?,
    private val diskBitmap: Bitmap
) : () -> Unit {
    override fun invoke() {
        // With no callback, nothing is reported and the bitmap is discarded.
        callback?.onSuccess(diskBitmap)
    }
}
