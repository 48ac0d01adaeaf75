/*
 * Gives each ExitReason a case number from 1 to 5 in declaration order, indexed by ordinal, so a
 * switch can branch on plain ints; a slot that is never assigned stays 0.
 */
package app.onboarding;

/**
 * {@link ExitReason} の switch 用対応表.
 */
public abstract class ExitReasonSwitchMap {
    public static final int[] $SwitchMap$app$onboarding$ExitReason;

    static {
        int[] map = new int[ExitReason.values().length];
        // Each write sits in its own try, so a NoSuchFieldError for one constant at run time
        // leaves only that slot at 0 and the rest are still filled.
        try {
            map[ExitReason.UNTOUCHED_EXIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ExitReason.OS_RESPONSE_TIMEOUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[ExitReason.REPEATED_DISPLAY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[ExitReason.UNTOUCHED_EXIT_RECOVERED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[ExitReason.OS_RESPONSE_TIMEOUT_RECOVERED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$onboarding$ExitReason = map;
    }
}
