/*
 * A checked data-access failure that can be made empty, with a message, or wrapping a cause, so
 * callers must handle it.
 */
package app.error;

public class DataAccessException extends Exception {
    public DataAccessException() {
    }

    public DataAccessException(String message) {
        super(message);
    }

    // The int flag is not used.
    public DataAccessException(String message, int flag) {
        super(message);
    }

    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
