package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.graphics.Bitmap
import java.lang.ref.WeakReference

/**
 * Implementations deliver results through ImageCallback or return null from loadImageSync; no
 * exception reaches the caller of either load method.
 */
interface ImageCacheApi {
    enum class CacheType {
        /** Clear both memory and disk cache */
        ALL,

        /** Clear only memory cache */
        MEMORY,

        /** Clear only disk cache */
        DISK
    }

    /**
     * Callback interface for asynchronously receiving the result of an image load
     * from [ImageCacheApi.loadImage].
     */
    interface ImageCallback {
        /**
         * Called on successful image load.
         * @param bitmap the loaded bitmap, guaranteed non-null on success.
         */
        fun onSuccess(bitmap: Bitmap)

        /**
         * Called when the image load failed.
         * @param error the exception that caused the failure.
         */
        fun onError(error: Exception)

        /**
         * The weak factory lets a caller such as a view be collected while a load is still
         * pending, instead of being kept alive by the callback.
         */
        companion object {
            /**
             * Creates an [ImageCallback] that holds only a weak reference to [target].
             * If the target is garbage-collected before the callback fires, the
             * success/error block is simply never invoked.
             *
             * Usage:
             *   imageCacheApi.loadImage(url, ImageCallback.weak(myView, {
             *     view, bitmap -> view.setImageBitmap(bitmap)
             *   }))
             */
            fun <T : Any> weak(
                target: T,
                onSuccess: T.(Bitmap) -> Unit,
                onError: T.(Exception) -> Unit = {} // errors are ignored by default
            ): ImageCallback = WeakImageCallback(WeakReference(target), onSuccess, onError)
        }
    }

    /**
     * Specifies which cache tiers to use for a single image load.
     */
    enum class CacheHitPolicy {
        /** Use both memory and disk cache. */
        ALL,

        /** Memory cache only. */
        MEMORY_ONLY,

        /** Disk cache only. */
        DISK_ONLY,

        /** Never use cache for this load. */
        NONE
    }

    /**
     * The default CacheHitPolicy applied to image loads.
     */
    var defaultCacheHitPolicy: CacheHitPolicy

    /**
    * Returns current cache info.
    */
    fun getCacheInfo(): String

    /**
     * Loads an image from [url] and delivers the result through [callback].
     * @param url the URL of the image to load
     * @param callback invoked with the Bitmap on success, or an Exception on failure
     */
    fun loadImage(url: String, callback: ImageCallback)

    /**
     * Loads an image synchronously.
     * @param url the URL of the image to load
     * @return the loaded Bitmap, or null if loading failed
     */
    fun loadImageSync(url: String): Bitmap?

    /**
     * Clears the specified cache tier(s).
     */
    fun clearCache(type: CacheType = CacheType.ALL)
}
