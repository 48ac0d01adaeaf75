/*
 * Holds the per-thread slot in which DateUtil.parseDate keeps its softly referenced parser map.
 */
package app.display;

import app.util.CacheThreadLocal;

public abstract class DateFormatCache {
    public static final CacheThreadLocal formatCache;
    static {
        formatCache = new CacheThreadLocal(2);
    }
}
