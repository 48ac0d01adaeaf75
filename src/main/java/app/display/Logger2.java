package app.display;

import android.util.Log;

/**
 * The app's debug log. Callers pass nothing, a message or a throwable; each call goes to logcat
 * under the calling class's name.
 */
public final class Logger2 {
    private static final String TAG = "Logger2";

    private Logger2() {
    }

    private static void write(int priority, Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = stack.length > 2 ? stack[2].getClassName() + "." + stack[2].getMethodName() : TAG;
        Log.println(priority, TAG, where + (sb.length() > 0 ? ": " + sb : ""));
    }

    public static void trace(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void verbose(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void d(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void log(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void logDebug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void logStart(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void logEnd(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void logMessage(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void logJsCall(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void logEffect(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void traceLoad(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void traceExit(Object... args) {
        write(Log.VERBOSE, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, args);
    }

    public static void warn(Object... args) {
        write(Log.WARN, args);
    }

    public static void logAuthNotAllowed(Object... args) {
        write(Log.WARN, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    public static void logError(Object... args) {
        write(Log.ERROR, args);
    }

    public static void traceError(Object... args) {
        write(Log.ERROR, args);
    }

    public static void exception(Object... args) {
        write(Log.ERROR, args);
    }

    public static void logException(Object... args) {
        write(Log.ERROR, args);
    }
}
