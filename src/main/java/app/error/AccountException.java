/*
 * Unchecked, so the account code can throw it without declaring it; it carries only a message.
 */
package app.error;

/**
 * Raised when the stored account cannot be read or written; the login code catches it and gives
 * up the change.
 */
public class AccountException extends RuntimeException {
    public AccountException(String message) {
        super(message);
    }
}
