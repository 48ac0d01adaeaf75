/*
 * Formats crash-report text and forwards caught exceptions to the app's logger.
 */
package util;

import android.util.Log;

import app.display.Logger2;

/**
 * Exception helpers of the download service. Written from its caller (ContentsDownloaderService):
 * the text sent with a crash report, and the log of a caught exception.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** The HTTP status the failure came with, then the stack trace. */
    public static String getStackTrace(Throwable e, int statusCode) {
        // A failure with status 404 yields "status 404", a newline, then the full stack trace.
        return "status " + statusCode + "\n" + Log.getStackTraceString(e);
    }

    public static void logException(Throwable e) {
        Logger2.logException(e);
    }
}
