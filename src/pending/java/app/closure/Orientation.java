package app.closure;

public enum Orientation {
    /**
     * Constant order fixes the ordinals that OrientationMapping indexes by.
     */
    Vertical,
    Horizontal;

    /**
     * Built once from values(), so getEntries always returns the same shared list.
     */
    private static final enums.EnumEntries $ENTRIES = app.workdb.CollectionsUtil.enumEntriesOf(values());

    public static enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
