/*
 * A static wrapper that forwards every call and its arguments to the Logger2 method of the same
 * level; warn and warning both reach Logger2.warn.
 */
package app.display;

/** The app's second log helper name; it writes through Logger2. */
public final class AppLogger {
    private AppLogger() {
    }

    public static void debug(Object... args) { Logger2.debug(args); }
    public static void log(Object... args) { Logger2.log(args); }
    public static void info(Object... args) { Logger2.info(args); }
    public static void warn(Object... args) { Logger2.warn(args); }
    public static void warning(Object... args) { Logger2.warn(args); }
    public static void error(Object... args) { Logger2.error(args); }
}
