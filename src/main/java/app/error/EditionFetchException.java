/*
 * Checked, and can be made empty, with a message, or wrapping the reading error as its cause.
 */
package app.error;

/** An encoded value from the server that could not be read. */
public class EditionFetchException extends Exception {
    public EditionFetchException() {
    }

    public EditionFetchException(String message) {
        super(message);
    }

    public EditionFetchException(Throwable cause) {
        super(cause);
    }
}
