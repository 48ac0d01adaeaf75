/*
 * Checked and message-only, so the caller doing the encoding must handle it.
 */
package app.error;

/** A value (the shelf lock key) could not be encoded by util.CryptUtil. */
public class EncodeException extends Exception {
    public EncodeException(String message) {
        super(message);
    }
}
