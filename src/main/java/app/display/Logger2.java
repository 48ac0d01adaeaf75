/*
 * Turns any list of arguments into one Android log line under the current tag. Every public
 * logging method only picks a priority (verbose, debug, info, warn or error) and hands its
 * arguments to write, which joins the non-Throwable parts and appends a Throwable's stack trace.
 * The tag and the enabled switch are static and shared by all callers, and nothing here reads
 * enabled, so callers do their own gating. stackTraceString is the one helper that returns text
 * instead of logging.
 */
package app.display;

import android.util.Log;

/**
 * The app's log helper. Every call form the callers use takes any arguments: the message parts
 * are joined, a Throwable among them is logged with its stack trace. Callers add names here as
 * they need them.
 */
public final class Logger2 {
    private static final String TAG = "Reader";
    // Set from the bundle's LogTag at start.
    public static String logTag = TAG;
    // Gates the callers' extra debug logs.
    public static boolean enabled = false;

    private Logger2() {
    }

    /**
     * Builds the message by appending each argument's string form in order, with no separators, so
     * callers supply their own spaces; e.g. ("page ", 3) logs "page 3".
     */
    private static void write(int priority, Object[] args) {
        StringBuilder text = new StringBuilder();
        Throwable error = null;
        // A null array, as from a caller passing (Object[]) null, logs an empty line; a null
        // element is appended as "null".
        if (args != null) {
            for (Object arg : args) {
                // Throwables are not appended as text; if several are passed, only the last one
                // keeps its stack trace.
                if (arg instanceof Throwable) {
                    error = (Throwable) arg;
                } else {
                    text.append(arg);
                }
            }
        }
        // The trace goes after a newline so it starts on its own line below the message.
        if (error != null) {
            text.append('\n').append(Log.getStackTraceString(error));
        }
        // The priority comes from whichever wrapper was called, so the same arguments can land at
        // any level.
        Log.println(priority, logTag, text.toString());
    }

    public static void trace(Object... args) { write(Log.VERBOSE, args); }
    public static void logTrace(Object... args) { write(Log.VERBOSE, args); }
    public static void logLifecycle(Object... args) { write(Log.VERBOSE, args); }
    public static void trackDialogShown(Object... args) { write(Log.VERBOSE, args); }
    public static void reportCancel(Object... args) { write(Log.DEBUG, args); }
    public static void reportFailure(Object... args) { write(Log.WARN, args); }
    public static void verbose(Object... args) { write(Log.VERBOSE, args); }
    public static void debug(Object... args) { write(Log.DEBUG, args); }
    public static void logDebug(Object... args) { write(Log.DEBUG, args); }
    public static void d(Object... args) { write(Log.DEBUG, args); }
    public static void log(Object... args) { write(Log.DEBUG, args); }
    public static void info(Object... args) { write(Log.INFO, args); }
    public static void logInfo(Object... args) { write(Log.INFO, args); }
    public static void warn(Object... args) { write(Log.WARN, args); }
    public static void logWarn(Object... args) { write(Log.WARN, args); }
    public static void logWarning(Object... args) { write(Log.WARN, args); }
    public static void error(Object... args) { write(Log.ERROR, args); }
    public static void logError(Object... args) { write(Log.ERROR, args); }
    public static void e(Object... args) { write(Log.ERROR, args); }
    public static void exception(Object... args) { write(Log.ERROR, args); }
    public static void logException(Object... args) { write(Log.ERROR, args); }
    public static void printException(Object... args) { write(Log.ERROR, args); }
    public static void logThrowable(Object... args) { write(Log.ERROR, args); }
    public static void printStackTrace(Object... args) { write(Log.ERROR, args); }
    public static void logCancelled(Object... args) { write(Log.DEBUG, args); }
    public static void reportError(Object... args) { write(Log.ERROR, args); }
    public static void logFailure(Object... args) { write(Log.ERROR, args); }
    public static void logStart(Object... args) { write(Log.DEBUG, args); }
    public static void logEnd(Object... args) { write(Log.DEBUG, args); }
    public static void logMessage(Object... args) { write(Log.DEBUG, args); }
    public static void logJsCall(Object... args) { write(Log.DEBUG, args); }
    public static void logEffect(Object... args) { write(Log.DEBUG, args); }
    public static void traceLoad(Object... args) { write(Log.VERBOSE, args); }
    public static void traceExit(Object... args) { write(Log.VERBOSE, args); }
    public static void traceError(Object... args) { write(Log.ERROR, args); }
    public static void logAuthNotAllowed(Object... args) { write(Log.WARN, args); }

    /** The first maxLines lines of the throwable's stack trace. */
    public static String stackTraceString(Throwable error, int maxLines) {
        // Keeps at most maxLines lines of the full platform trace, each ending with a newline;
        // maxLines 2 gives "line1\nline2\n", and 0 or less gives empty text.
        String[] lines = Log.getStackTraceString(error).split("\n");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.length && i < maxLines; i++) {
            text.append(lines[i]).append('\n');
        }
        return text.toString();
    }
    public static void logNullView(Object... args) { write(Log.WARN, args); }
    public static void logEvent(Object... args) { write(Log.DEBUG, args); }
    public static void j(Object... args) { write(Log.ERROR, args); }
    public static void logEnter(Object... args) { write(Log.VERBOSE, args); }
    public static void v(Object... args) { write(Log.VERBOSE, args); }
    public static void a(Object... args) { write(Log.VERBOSE, args); }
    /**
     * Unlike the other wrappers, the arguments fill a String.format pattern, so a Throwable here
     * is formatted as text with no stack trace, and a pattern that does not match its arguments
     * throws from String.format.
     */
    public static void logFormatted(String format, Object... args) { write(Log.DEBUG, new Object[] {String.format(format, args)}); }
    public static void traceCall(Object... args) { write(Log.VERBOSE, args); }
}
