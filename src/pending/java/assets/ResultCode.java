package assets;

import Y2.s_2;

import v8.a_2;

public enum ResultCode {
    SUCCESS(0),
    CANCEL(1),
    FAILURE(2),
    /**
     * UNKNOWN uses -1, outside the non-negative codes of the real results.
     */
    UNKNOWN(-1);

    private static final a_2 $ENTRIES = s_2.o(values());
    public static final ResultCodeCompanion Companion = new ResultCodeCompanion();
    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public static a_2 getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return code;
    }
}
