/*
 * Keeps decoded bitmaps in memory under string keys, evicting least recently used entries once
 * their total byte size reaches a budget worked out from the device's heap class. The constructor
 * computes that budget once, and each entry's size is the byte count recorded when it was stored.
 * Bitmaps too large for the whole budget are not stored.
 */
package com.salesforce.marketingcloud.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * In memory {@link Bitmap} cache sized to half of the available VM memory, bounded to 64 MB
 * and halved again on low RAM devices.
 */
public class BitmapMemoryLruCache {

    private final LruCache<String, BitmapAndSize> cache;


    public BitmapMemoryLruCache(Context context) {
        // Because sizeOf returns bytes, the LruCache's maxSize and eviction are measured in bytes
        // rather than entry counts.
        cache = new LruCache<String, BitmapAndSize>(calculateMemoryCacheSize(context)) {
            @Override public int sizeOf(String key, BitmapAndSize value) {
                return value.byteCount;
            }
        };
    }

    /**
     * Example: a memoryClass of 256 gives 128 MB, which is capped at 64 MB and halved to 32 MB on
     * a low RAM device; a memoryClass of 96 gives 48 MB, which stays under the cap.
     */
    private static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass();
        // Target ~50% of the available heap.
        int cacheSize = (int) ((1024L * 1024L * memoryClass) / 2);
        // Bound to max size allowed
        cacheSize = Math.min(cacheSize, 64 * 1024 * 1024);
        if (am.isLowRamDevice()) {
            cacheSize = cacheSize / 2;
        }
        return cacheSize;
    }

    public void clear() {
        cache.evictAll();
    }

    public Bitmap get(String key) {
        BitmapAndSize bitmapAndSize = cache.get(key);
        if (bitmapAndSize != null) {
            return bitmapAndSize.bitmap;
        }
        return null;
    }

    public void set(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            int bitmapSize = bitmap.getAllocationByteCount();
            // A bitmap larger than the whole budget cannot fit, so it is not stored, and any older
            // entry under the same key is removed so get no longer returns a stale image.
            if (bitmapSize > cache.maxSize()) {
                cache.remove(key);
            } else {
                cache.put(key, new BitmapAndSize(bitmap, bitmapSize));
            }
        }
    }

    public static final class BitmapAndSize {
        final Bitmap bitmap;
        /**
         * The size is captured once at insertion, so sizeOf reports the same value for the whole
         * time the entry stays in the cache.
         */
        final int byteCount;

        public BitmapAndSize(Bitmap bitmap, int byteCount) {
            this.bitmap = bitmap;
            this.byteCount = byteCount;
        }
    }
}
