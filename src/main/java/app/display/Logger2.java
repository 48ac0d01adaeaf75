package app.display;

import android.util.Log;

/**
 * The app's debug log switch. Written from its callers: {@code enabled} gates the debug logs, and
 * {@code log(Throwable)} records a caught exception.
 */
public final class Logger2 {
    public static boolean enabled = false;

    public static void log(Throwable e) {
        Log.w("Logger2", e);
    }
}
