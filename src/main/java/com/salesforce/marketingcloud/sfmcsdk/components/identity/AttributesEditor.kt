package com.salesforce.marketingcloud.sfmcsdk.components.identity

/**
 * The [AttributesEditor] is coordinated with the [IdentityEditor] to easily `set` and `clear`
 * [Identity.attributes] data via an [Identity.Builder].
 *
 * This object shouldn't be used directly. It's only accessible from the [IdentityEditor]
 * by accessing [IdentityEditor.attributes].
 */
@IdentityMarker
class AttributesEditor(internal val builder: Identity.Builder) {

    //region add convenience
    operator fun plusAssign(entry: Pair<String, String>) {
        // Same effect as set(key, value); a later entry with the same key replaces the earlier
        // value.
        builder.putAttribute(entry.first, entry.second)
    }
    //endregion

    //region set
    /**
     * Puts or updates a entry into the [Identity.attributes] map.
     *
     * @param key The `key` of the attribute
     * @param value The `value` of the attribute
     */
    operator fun set(key: String, value: String) {
        // Writes go straight to the shared builder, so changes made here and through
        // IdentityEditor land in the same Identity.
        builder.putAttribute(key, value)
    }
    //endregion

    //region put
    /**
     * Puts or updates a entry into the [Identity.attributes] map.
     *
     * @param key The `key` of the attribute
     * @param value The `value` of the attribute
     */
    fun put(key: String, value: String) = set(key, value)
    //endregion

    //region putAll
    /**
     * Puts all the entries into the [Identity.attributes] by merging them
     * together while updating any matching entries.
     *
     * @param map The new entries you wish to add
     */
    fun putAll(map: Map<String, String>) {
        // Merges into the existing attributes: keys in the map win, keys absent from it are kept.
        builder.putAllAttributes(map)
    }
    //endregion

    //region set(All)
    /**
     * Completely replaces the [Identity.attributes] with new entries.
     *
     * @param map The new entries you wish to set.
     */
    fun set(map: Map<String, String>) {
        // Unlike putAll, this drops every attribute not in the map; an empty map leaves no
        // attributes.
        builder.setAttributes(map)
    }
    //endregion

    //region clear
    /**
     * Removes a entry from the [Identity.attributes] map.
     *
     * @param key The [key] of the attribute.
     */
    fun clear(key: String) {
        // Only the given key is removed; other attributes stay in the builder.
        builder.clearAttribute(key)
    }
    //endregion

    //region clear(varargs)
    /**
     * Removes multiple attribute entries from the [Identity.attributes] map.
     *
     * @param keys The [key] of the attribute.
     */
    fun clear(vararg keys: String) {
        // An empty vararg removes nothing.
        builder.clearAttributes(*keys)
    }
    //endregion

    //region clear(List)
    /**
     * Removes multiple attribute entries from the [Identity.attributes] map.
     *
     * @param keys The [key] of the attribute.
     */
    fun clear(keys: List<String>) {
        // Same as the vararg form, for callers that already hold a list.
        builder.clearAttributes(keys)
    }
    //endregion

    //region clearAll
    /**
     * Clears all entries from the [Identity.attributes] map.
     */
    fun clearAll() {
        // Affects only attributes; profile and party fields are left as they are.
        builder.clearAllAttributes()
    }
    //endregion
}
