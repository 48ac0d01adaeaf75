/*
 * Lists the SDK's logging modules, each with a one-character tag prefix, and caches them as Kotlin
 * entries; each Logger subclass here returns one constant from getModule.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ModuleLogger {
    NONE("&"),
    ENGAGEMENT("!"),
    DATA_CLOUD("@"),
    PERSONALIZATION("+"),
    UNIFIED("$"),
    PUSH("%"),
    MAM("#");

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    /**
     * Set once per constant by the constructor; the seven constants use seven distinct characters.
     */
    private final String tagPrefix;

    ModuleLogger(String str) {
        this.tagPrefix = str;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getTagPrefix() {
        return this.tagPrefix;
    }
}
