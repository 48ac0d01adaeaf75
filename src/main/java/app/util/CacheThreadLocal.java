/*
 * Gives each thread its own map on first get, held softly so the collector may clear it under
 * memory pressure, leaving the reference empty.
 */
package app.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/** A per-thread cache: each thread starts with a soft reference to an empty map. */
public final class CacheThreadLocal extends ThreadLocal<SoftReference<HashMap<Object, Object>>> {
    public CacheThreadLocal(int kind) {
    }

    @Override
    protected SoftReference<HashMap<Object, Object>> initialValue() {
        return new SoftReference<>(new HashMap<>());
    }
}
