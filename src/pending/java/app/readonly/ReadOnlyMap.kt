/*
 * Base for maps that reject every mutation with UnsupportedOperationException. Size and the
 * entries, keys and values views are read through a cast to ArrayMapBase, so any subclass must
 * also be an ArrayMapBase or those members throw ClassCastException. Equality, hashing and
 * toString are then computed from the entry set.
 */
package app.readonly

import app.arraymap.ArrayMapBase
import app.arraymap.MapEntrySetView
import app.arraymap.MapValuesView
import app.markers.ReadOnlyMapMarker

@Suppress("FunctionName", "unused")
abstract class ReadOnlyMap<K, V> : MutableMap<K, V>, ReadOnlyMapMarker {

    final override fun clear() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    /**
     * Linear search over the entries.
     */
    override fun containsValue(value: V): Boolean {
        val entries = this.entries
        return entries.isNotEmpty() && entries.any { it.value == value }
    }

    final override fun isEmpty(): Boolean {
        return size == 0
    }

    final override val size: Int
        get() = (this as ArrayMapBase<K, V>).entryCount

    final override fun put(key: K, value: V): V? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    final override fun putAll(from: Map<out K, V>) {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    final override fun remove(key: K): V? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    /**
     * Other's entries must each match get here; a null value also needs the key present, so
     * {k=null} does not equal a map lacking k.
     */
    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Map<*, *>) return false

        return (size == other.size) && (other.entries.none { (key, value) -> get(key as K) != value || (value ==null && !containsKey(key as K))})
    }

    /**
     * Delegates to the entry set's hash, following the Map contract.
     */
    final override fun hashCode(): Int {
        return entries.hashCode()
    }

    final override fun toString(): String {
        return entries.joinToString(", ", "{", "}") { "${it.key}=${it.value}" }
    }

    /**
     * Each access creates a new view object over the same backing map.
     */
    final override val entries get() = MapEntrySetView(this as ArrayMapBase<K, V>, 0)
    final override val keys get() = MapEntrySetView(this as ArrayMapBase<K, V>, 1)
    final override val values get() = MapValuesView(this as ArrayMapBase<K, V>)
}
