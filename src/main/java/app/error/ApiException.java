/*
 * A checked API failure that can be made empty, with a message, or wrapping a cause.
 */
package app.error;

public class ApiException extends Exception {
    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }

    // The int flag is not used.
    public ApiException(String message, int flag) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
