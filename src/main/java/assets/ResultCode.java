/*
 * Enumerates operation outcomes, each paired with a fixed integer code read through getCode.
 * SUCCESS, CANCEL and FAILURE use codes 0 to 2, and UNKNOWN uses -1.
 */
package assets;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ResultCode {
    SUCCESS(0),
    CANCEL(1),
    FAILURE(2),
    UNKNOWN(-1);

    /**
     * Built once from values(), so getEntries lists constants in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final ResultCodeCompanion Companion = new ResultCodeCompanion();
    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return code;
    }
}
