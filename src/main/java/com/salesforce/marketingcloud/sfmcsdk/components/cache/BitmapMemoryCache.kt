package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Memory cache that measures entries by their bitmap byte count.
 */
class BitmapMemoryCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    override fun sizeOf(key: String, value: Bitmap): Int {
        // Sizes are in bytes, so maxSize is a byte budget; a 100x100 ARGB_8888 bitmap counts as
        // 40000.
        return value.byteCount
    }
}
