package app.exceptions;

/**
 * The app's own package could not be read while the environment was being built.
 */
public class NotificationException extends Exception {

    public NotificationException(Throwable cause) {
        super(cause);
    }
}
