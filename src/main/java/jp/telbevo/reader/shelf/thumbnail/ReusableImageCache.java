/*
 * Keeps decoded thumbnails in an LRU memory cache that is measured in kilobytes and capped at one
 * eighth of the heap limit. Every bitmap that leaves that cache goes into a synchronized set of
 * soft references. addInBitmapOptions searches that set for a mutable bitmap big enough to act as
 * BitmapFactory's inBitmap for the next decode, which lets old pixel memory be decoded into again.
 * getBitmap and putBitmap serve the ImageLoader cache interface.
 */
package jp.telbevo.reader.shelf.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ReusableImageCache implements ImageLoader.ImageCache {

    private final Set<SoftReference<ReusableBitmap>> mReusableBitmaps;

    private final LruCache<String, ReusableBitmap> mMemoryCache;

    public ReusableImageCache() {
        mReusableBitmaps =
                Collections.synchronizedSet(new HashSet<SoftReference<ReusableBitmap>>());

        // The budget is in kilobytes, which matches sizeOf; with a 256 MB heap limit it comes to
        // 262144 / 8 = 32768 KB.
        mMemoryCache = new LruCache<String, ReusableBitmap>(
                ((int)(Runtime.getRuntime().maxMemory() / 1024)) / 8) {
            @Override
            protected void entryRemoved(
                    boolean evicted, String key,
                    ReusableBitmap oldValue, ReusableBitmap newValue) {
                if(mReusableBitmaps != null) {
                    // LruCache calls this on eviction, on replacement under the same key and
                    // during evictAll, so each departing bitmap becomes a reuse candidate; the
                    // soft reference lets the collector still reclaim it under memory pressure.
                    mReusableBitmaps.add(new SoftReference<ReusableBitmap>(oldValue));
                }
            }

            @Override
            protected int sizeOf(String key, ReusableBitmap bitmap) {
                int pitch = bitmap.getBitmap().getRowBytes();
                int height = bitmap.getBitmap().getHeight();
                // A 200x300 ARGB_8888 bitmap has 800 row bytes, giving 800 * 300 / 1024 = 234 KB;
                // integer division means a bitmap under 1 KB counts as 0.
                return (pitch * height) / 1024;
            }
        };
    }

    public static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        // inSampleSize is used as a divisor, so callers must set it to at least 1; for example a
        // 1000x1500 source at sample size 2 with an ARGB_8888 candidate needs 500 * 750 * 4 =
        // 1,500,000 bytes, and the candidate's allocation must be at least that.
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;
        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    /**
     * Any config not listed here, the 1-byte ALPHA_8 included, counts as 1 byte per pixel.
     */
    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 1;
    }

    public void addInBitmapOptions(BitmapFactory.Options options) {
        if(mReusableBitmaps != null) {
            // The decode is made mutable even when no candidate is found, so the resulting bitmap
            // can pass the isMutable check later and be reused itself.
            options.inMutable = true;
            Bitmap inBitmap = getBitmapFromReusableSet(options);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }

    @Override
    public ReusableBitmap getBitmap(String key) {
        return mMemoryCache.get(key);
    }

    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        Bitmap bitmap = null;

        // The isEmpty test is only a cheap early exit; iterating a Collections.synchronizedSet has
        // to happen while holding its lock, which is what the block below does.
        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
            synchronized (mReusableBitmaps) {
                final Iterator<SoftReference<ReusableBitmap>> iterator
                        = mReusableBitmaps.iterator();
                ReusableBitmap item;
                while (iterator.hasNext()) {
                    item = iterator.next().get();
                    // Entries whose soft reference has been cleared, and immutable bitmaps, can
                    // never be used, so they are dropped as the scan passes them.
                    if (null != item && item.getBitmap().isMutable()) {
                        if (canUseForInBitmap(item.getBitmap(), options)) {
                            bitmap = item.getBitmap();
                            // Removing the chosen entry ensures the same bitmap is not handed to
                            // two decodes at once.
                            iterator.remove();
                            break;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }

        return bitmap;
    }

    @Override
    public void putBitmap(String key, ReusableBitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    public void removeAll() {
        // evictAll fires entryRemoved for every entry, so everything cached moves into the
        // reusable set rather than simply being dropped.
        mMemoryCache.evictAll();
    }
}
