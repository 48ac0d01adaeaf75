/*
 * Checked and message-only, so callers must catch or declare it.
 */
package app.error;

/** The file-name cipher (util.CipherUtil) could not encode a value. */
public class CryptKeyException extends Exception {
    public CryptKeyException(String message) {
        super(message);
    }
}
