/*
 * Kinds of screen exit and recovery that the diagnostics code records; getEntries returns a list
 * built once from values() when the class loads.
 */
package app.onboarding;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 画面離脱・復帰の種別.
 */
public enum ExitReason {
    UNTOUCHED_EXIT,
    OS_RESPONSE_TIMEOUT,
    REPEATED_DISPLAY,
    UNTOUCHED_EXIT_RECOVERED,
    OS_RESPONSE_TIMEOUT_RECOVERED;

    private static final EnumEntries<ExitReason> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ExitReason> getEntries() {
        return $ENTRIES;
    }
}
