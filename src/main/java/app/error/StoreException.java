/*
 * Checked, and can be made empty, with a message, or wrapping the cause that made the answer
 * unusable.
 */
package app.error;

/** The store session could not take the server's answer (e.g. an auth key that is not read). */
public class StoreException extends Exception {
    public StoreException() {
    }

    public StoreException(String message) {
        super(message);
    }

    public StoreException(Throwable cause) {
        super(cause);
    }
}
