/*
 * Holds one process-wide error code in a static field. reportError overwrites it every time, while
 * updateErrorCode only fills it when it is empty. getLastErrorCode and getErrorCode both read that
 * same field. The detail string is kept in a separate field, and nothing synchronises the fields.
 */
package app.error;

import app.display.Logger2;

/**
 * Keeps the last error code an API answer carried, for the screens that show it. Written from its
 * callers (BookApi, MarlinManager, AccessErrorHandler).
 */
public final class ErrorReporter {
    private static String lastErrorCode = null;

    private ErrorReporter() {
    }

    public static void reportError(String code) {
        lastErrorCode = code;
        Logger2.warn("API error", code);
    }

    public static String getLastErrorCode() {
        return lastErrorCode;
    }

    /** true when the code is a whole number (the form the error tables use). */
    public static boolean isNumeric(String code) {
        // Allows an optional leading minus followed by at least one digit and nothing else. For
        // example, "-12" passes while "1.5" and "12a" fail, and null gives false.
        return code != null && code.matches("-?[0-9]+");
    }

    private static String lastErrorDetail = null;

    /**
     * Keeps the first error code until it is cleared with null: true when the code was taken (or
     * cleared), false when an earlier code is still kept (getErrorCode gives it). A 0 (no access
     * error) is taken but not stored, so it neither stands for a later error nor holds one back.
     */
    public static boolean updateErrorCode(String code) {
        // A stored code blocks any non-null code, but null always passes. For example, with "E12"
        // stored, "E13" returns false; a null then clears the field, and after that "E13" is
        // stored.
        if (code != null && lastErrorCode != null) {
            return false;
        }
        // Null reaches this line and is stored, which is how clearing works. "0" leaves the field
        // as it was and still returns true.
        if (!"0".equals(code)) {
            lastErrorCode = code;
        }
        return true;
    }

    public static String getErrorCode() {
        return lastErrorCode;
    }

    public static void updateErrorDetail(String detail) {
        lastErrorDetail = detail;
    }
}
