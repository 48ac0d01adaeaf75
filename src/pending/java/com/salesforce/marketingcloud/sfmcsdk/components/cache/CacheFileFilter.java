/*
 * Acts as a FileFilter whose mode selects the test: mode 0 accepts what CacheManager.isCacheEntry
 * approves, and any other mode defers to isCacheEntryFile.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache;

import java.io.File;
import java.io.FileFilter;

public final class CacheFileFilter implements FileFilter {
    
    public final int mode;
    

    public CacheFileFilter(int i) {
        this.mode = i;
    }

    @Override 
    public final boolean accept(File file) {
        switch (this.mode) {
            case 0:
                return CacheManager.isCacheEntry(file);
            // Any nonzero mode, for example 1 or -1, lands here.
            default:
                return CacheManager.isCacheEntryFile(file);
        }
    }
}
