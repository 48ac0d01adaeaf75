/*
 * Runnable that, when run, passes its cache manager, hit policy, key and bitmap to one of two
 * CacheManager statics. The constructor used fixes mode. The one taking CacheManager first sets 0,
 * so run calls writeBitmap. The one taking the policy first sets 1, so run calls storeBitmap.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache;

import android.graphics.Bitmap;

public final class CacheWriteTask implements Runnable {
    public final int mode;
    public final Bitmap bitmap;
    public final CacheManager cacheManager;
    public final ImageCacheApi.CacheHitPolicy hitPolicy;
    public final String key;

    public CacheWriteTask(CacheManager cacheManager, ImageCacheApi.CacheHitPolicy cacheHitPolicy, String str, Bitmap bitmap) {
        this.mode = 0;
        this.cacheManager = cacheManager;
        this.hitPolicy = cacheHitPolicy;
        this.key = str;
        this.bitmap = bitmap;
    }

    /**
     * Only the parameter order distinguishes this constructor from the first; swapping the first
     * two arguments changes which CacheManager method runs.
     */
    public CacheWriteTask(ImageCacheApi.CacheHitPolicy cacheHitPolicy, CacheManager cacheManager, String str, Bitmap bitmap) {
        this.mode = 1;
        this.hitPolicy = cacheHitPolicy;
        this.cacheManager = cacheManager;
        this.key = str;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                CacheManager.writeBitmap(this.cacheManager, this.hitPolicy, this.key, this.bitmap);
                return;
            default:
                CacheManager.storeBitmap(this.cacheManager, this.hitPolicy, this.key, this.bitmap);
                return;
        }
    }
}
