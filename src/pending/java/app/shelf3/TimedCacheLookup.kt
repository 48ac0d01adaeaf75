/*
 * Finds the first annotation at a packed offset in the supplied cache and, if one exists, reports
 * its range to onLoaded while fetch runs.
 */
package app.shelf3

import app.closure.CacheSource
import app.decode.AnnotatedString
import app.decode.LookupKey
import app.decode.LookupResolver
import app.decode.RangeCodec
import app.decode.TimedCache
import app.function.Supplier
import app.geometry.PackedOffset

/**
 * offset位置の注釈範囲をonLoadedへ通知し、fetch完了後にnullで解除する。
 */
suspend fun CacheSource.timedCacheLookup(
    offset: PackedOffset,
    provider: Supplier,
    resolver: LookupResolver,
    key: String,
    onLoaded: (LookupKey?) -> Unit
) {
    val position = offset.packedValue
    val cache = provider.invoke() as TimedCache?
    val annotation = if (cache != null) {
        val indexOf = cache.pointerAt(position)
        // The same index is passed as both bounds, and only the first result is kept.
        resolver.collect(
            indexOf,
            indexOf,
            key
        ).firstOrNull() as AnnotatedString?
    } else {
        null
    }

    annotation?.let { found ->
        val pack = RangeCodec.pack(found.start, found.end)
        val lookupKey = LookupKey(pack)
        onLoaded(lookupKey)
        try {
            fetch()
        } finally {
            onLoaded(null)
        }
    }
}
