/*
 * A checked database failure that can be made empty, with a message, or wrapping a cause, so
 * callers must handle it.
 */
package app.error;

public class DatabaseException extends Exception {
    public DatabaseException() {
    }

    public DatabaseException(String message) {
        super(message);
    }

    // The int flag is not used.
    public DatabaseException(String message, int flag) {
        super(message);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
