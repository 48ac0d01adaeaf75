/*
 * Two-valued axis choice whose constants are also exposed as a cached Kotlin EnumEntries list.
 */
package app.closure;

public enum Orientation {
    Vertical,
    Horizontal;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
