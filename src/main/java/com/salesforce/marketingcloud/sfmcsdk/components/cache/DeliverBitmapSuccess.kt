/*
 * Bundles a bitmap with an optional callback so that invoking it later reports that bitmap through
 * onSuccess.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.graphics.Bitmap

/**
 * Delivers successful bitmap load.
 */
internal class DeliverBitmapSuccess(
    private val callback: ImageCacheApi.ImageCallback?,
    private val bitmap: Bitmap
) : () -> Unit {
    override fun invoke() {
        callback?.onSuccess(bitmap)
    }
}
