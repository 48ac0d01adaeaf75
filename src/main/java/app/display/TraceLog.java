/*
 * Sends every trace, debug, info, warning, error and exception call to the matching Logger2
 * method, so callers keep their own set of names while all output goes through one logger.
 */
package app.display;

/** The trace log of the database and shelf code; it writes through Logger2. */
public final class TraceLog {
    public static boolean enabled = false;

    private TraceLog() {
    }

    public static void trace(Object... args) { Logger2.trace(args); }
    /**
     * traceMethod, traceBegin and verbose all go to Logger2.trace, so they differ from trace only
     * in name.
     */
    public static void traceMethod(Object... args) { Logger2.trace(args); }
    public static void traceBegin(Object... args) { Logger2.trace(args); }
    public static void debug(Object... args) { Logger2.debug(args); }
    public static void verbose(Object... args) { Logger2.trace(args); }
    public static void info(Object... args) { Logger2.info(args); }
    public static void warn(Object... args) { Logger2.warn(args); }
    /**
     * printStackTrace, logException and logStackTrace pass their arguments to Logger2.exception,
     * and logError and onOutOfMemory go to Logger2.error.
     */
    public static void printStackTrace(Object... args) { Logger2.exception(args); }
    public static void log(Object... args) { Logger2.log(args); }
    public static void error(Object... args) { Logger2.error(args); }
    public static void logError(Object... args) { Logger2.error(args); }
    public static void logException(Object... args) { Logger2.exception(args); }
    public static void logStackTrace(Object... args) { Logger2.exception(args); }
    public static void onOutOfMemory(Object... args) { Logger2.error(args); }
    /**
     * Writes nothing and returns at once, because Logger2 is given no flush call.
     */
    public static void flush(Object... args) { }
}
