/*
 * Unchecked Error carrying a message and, through the second constructor, a cause.
 */
package app.error2;

public final class ReportedError extends Error {

    public ReportedError(String message) {
        super(message);
    }

    public ReportedError(String message, Throwable cause) {
        super(message, cause);
    }
}
