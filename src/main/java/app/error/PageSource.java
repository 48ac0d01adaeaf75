/*
 * Unchecked and message-only, so it can pass through code that declares no exceptions.
 */
package app.error;

/**
 * Raised when the user-id key a store page hands over cannot be read; the login code catches it
 * and gives up the change.
 */
public class PageSource extends RuntimeException {
    public PageSource(String message) {
        super(message);
    }
}
