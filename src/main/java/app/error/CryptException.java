/*
 * Checked and message-only, so every caller of the cipher must handle it.
 */
package app.error;

/** The file-name cipher (util.CipherUtil) could not encode a value. */
public class CryptException extends Exception {
    public CryptException(String message) {
        super(message);
    }
}
