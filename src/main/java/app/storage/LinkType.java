/*
 * Link kinds with a Kotlin EnumEntries view, built once in the static initializer from values()
 * and returned by getEntries() in declaration order.
 */
package app.storage;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LinkType {
    NONE,
    ACTION,
    SCHEME;
    
    private static final EnumEntries ENTRIES;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
