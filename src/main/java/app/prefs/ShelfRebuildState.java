/*
 * Numbered steps of a shelf rebuild, stored as ids. valueOf(int) maps an unknown id to NO_STATE,
 * and getValue() turns a step into a progress percentage.
 */
package app.prefs;

public enum ShelfRebuildState {
    NO_STATE(0),
    REBUILD_START(1),
    BACKUP_HISTORY(2),
    DELETE_HISTORY(3),
    REGET_HISTORY(4),
    RESTORE_HISTORY(5),
    DELETE_FILE(6),
    DELETE_BACKUP(7),
    REBUILD_END(8);


    private final int START_VALUE = 5;
    public final int END_VALUE = 100;
    private final int PROGRESS_VALUE = 95;
    private final int id;

    public static ShelfRebuildState valueOf(int id) {
        for (ShelfRebuildState st : ShelfRebuildState.values()) {
            if (st.getId() == id) {
                return st;
            }
        }
        return NO_STATE;
    }

    private ShelfRebuildState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        if (id == 0) {
            return 0;
        } else if (id == 1) {
            return START_VALUE;
        } else if (2 <= id && id <= 7) {
            // Integer division makes PROGRESS_VALUE / 7 equal 13, so ids 2 to 7 give 18, 31, 44,
            // 57, 70 and 83 before REBUILD_END jumps to 100.
            return START_VALUE + PROGRESS_VALUE / 7 * (id - 1);
        } else {
            return END_VALUE;
        }
    }
}
