/*
 * Lists the priority levels in the messenger package; NORMAL is the only constant, and the entries
 * are cached in a Kotlin list.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger;

import kotlin.enums.EnumEntriesKt;

public enum Priority {
    NORMAL;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    Priority() {
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
