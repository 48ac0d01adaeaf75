/*
 * Enumerates sync commands, each tied to an integer code exposed by getCode. Codes run 0 through
 * 16 in declaration order, and UNKNOWN is -1. The Companion field holds a SyncCommandCompanion
 * instance.
 */
package assets;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SyncCommand {
    DEFAULT(0),
    NOTIFICATION(1),
    INQUIRY(2),
    SYNCHRONIZING(3),
    GET_RECOMMEND_FREEREADING(4),
    CONFIRM(5),
    SUSPEND_INQUIRY(6),
    SUSPEND_SYNCHRONIZING(7),
    END(8),
    SUSPEND_INQUIRY_NO_TOAST(9),
    SUSPEND_SYNCHRONIZING_NO_TOAST(10),
    UPDATING_RECENTLY_READ(11),
    DELETING_RECENTLY_READ(12),
    END_NO_TOAST(13),
    END_WITH_ERROR(14),
    END_RECENTLY_READ(15),
    END_DELETE_RECENTLY_READ(16),
    /**
     * UNKNOWN is declared last, so its ordinal is 17 while its code is -1; code and ordinal must
     * not be used interchangeably.
     */
    UNKNOWN(-1);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final SyncCommandCompanion Companion = new SyncCommandCompanion();
    private final int code;

    SyncCommand(int code) {
        this.code = code;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return code;
    }
}
