package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.graphics.Bitmap
import java.lang.ref.WeakReference

/**
 * An [ImageCacheApi.ImageCallback] that holds only a weak reference to its target.
 * On each callback it attempts to resolve the target; if it has been
 * garbage-collected the callback is a safe no-op.
 */
internal class WeakImageCallback<T : Any>(
    private val weakTarget: WeakReference<T>,
    private val onSuccessBlock: T.(Bitmap) -> Unit,
    private val onErrorBlock: T.(Exception) -> Unit,
) : ImageCacheApi.ImageCallback {

    /**
     * The target is resolved at call time, so a result arriving after collection is dropped
     * without invoking the block.
     */
    override fun onSuccess(bitmap: Bitmap) {
        weakTarget.get()?.onSuccessBlock(bitmap)
    }

    /**
     * Errors are dropped the same way once the target is gone.
     */
    override fun onError(error: Exception) {
        weakTarget.get()?.onErrorBlock(error)
    }
}
