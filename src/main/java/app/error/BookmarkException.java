/*
 * A checked bookmark failure that can be made empty, with a message, or wrapping a cause, so
 * callers must catch or declare it.
 */
package app.error;

public class BookmarkException extends Exception {
    public BookmarkException() {
    }

    public BookmarkException(String message) {
        super(message);
    }

    // The int flag is not used.
    public BookmarkException(String message, int flag) {
        super(message);
    }

    public BookmarkException(Throwable cause) {
        super(cause);
    }
}
