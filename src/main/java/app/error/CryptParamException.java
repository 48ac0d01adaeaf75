/*
 * Checked and message-only, so callers must catch or declare it.
 */
package app.error;

/** The file-name cipher (util.CipherUtil) could not encode a value. */
public class CryptParamException extends Exception {
    public CryptParamException(String message) {
        super(message);
    }
}
