/*
 * Enumerates what set off a sync, each with an integer code read through getCode. UNKNOWN is -1.
 */
package assets;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SyncTrigger {
    DEFAULT(0),
    START(1),
    MENU(2),
    PULL(3),
    /**
     * Code 4 is skipped, so from CONFIG onward the ordinal and code differ: CONFIG has ordinal 4
     * but code 5.
     */
    CONFIG(5),
    END(6),
    FIRST_BOOT(7),
    ACCOUNT_CHANGED(8),
    ERROR_DIALOG_RETRY(9),
    CONTENTS_ACQUISITION(10),
    POWER_SUSPEND(11),
    UPDATE_RECENTLY_READ(12),
    DELETE_RECENTLY_READ(13),
    RESYNC(14),
    UNKNOWN(-1);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Unlike the other enums here, Companion is a memberless EmptyHolder.
     */
    public static final EmptyHolder Companion = new EmptyHolder();
    private final int code;

    SyncTrigger(int code) {
        this.code = code;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return code;
    }
}
