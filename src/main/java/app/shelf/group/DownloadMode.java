/*
 * Three constants with no fields; getEntries returns them in declaration order as Kotlin
 * EnumEntries.
 */
package app.shelf.group;

import kotlin.enums.EnumEntriesKt;

public enum DownloadMode {
    DISABLED,
    SHOW_DOWNLOAD_ALL,
    SHOW_DOWNLOAD_STOP;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
