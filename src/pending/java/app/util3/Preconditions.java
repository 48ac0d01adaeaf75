/*
 * Holds shared helper instances, created once when the class loads, and two argument checks that
 * throw on bad input.
 */
package app.util3;

import app.common.ModeHandler;

import app.support.MultiTypeHelper;

import app.compat.CompatUtils;

import app.util2.AppHelper;

public abstract class Preconditions {
    public static final MultiTypeHelper defaultCodec = new MultiTypeHelper(26);
    public static final ModeHandler mainHandler = new ModeHandler(1);
    public static final CompatUtils defaultDispatcher = new CompatUtils(25);
    public static final AppHelper idleExecutor = new AppHelper(25);
    public static final CompatUtils fallbackDispatcher = new CompatUtils(26);

    public static void requireNonNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * Zero counts as invalid: requirePositive(0, "size") throws IllegalArgumentException with
     * "size > 0 required but it was 0".
     */
    public static void requirePositive(int i, String str) {
        if (i <= 0) {
            throw new IllegalArgumentException(str + " > 0 required but it was " + i);
        }
    }
}
