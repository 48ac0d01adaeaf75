package app.onboarding;

import app.workdb.CollectionsUtil;

import enums.EntryList;

/**
 * 画面離脱・復帰の種別.
 */
public enum ExitReason {
    UNTOUCHED_EXIT,
    OS_RESPONSE_TIMEOUT,
    REPEATED_DISPLAY,
    UNTOUCHED_EXIT_RECOVERED,
    OS_RESPONSE_TIMEOUT_RECOVERED;

    /**
     * Cached once from values() so callers share a single entry list.
     */
    private static final EntryList $ENTRIES = CollectionsUtil.toEntries(values());

    public static EntryList getEntries() {
        return $ENTRIES;
    }
}
