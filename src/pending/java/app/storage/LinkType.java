package app.storage;

import app.enums.EnumEntries;
import app.workdb.CollectionsUtil;

/**
 * ENTRIES is built once, when the class loads, from values().
 */
public enum LinkType {
    NONE,
    ACTION,
    SCHEME;
    
    private static final EnumEntries ENTRIES;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    static {
        ENTRIES = CollectionsUtil.asEnumEntries(values());
    }
}
