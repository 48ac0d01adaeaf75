/*
 * Checked and message-only; the message is the only thing that tells the errors apart.
 */
package app.errors;

/**
 * A book that the viewer could not open; the message tells the shelf which error it was.
 */
public class ViewerException extends Exception {
    public ViewerException(String message) {
        super(message);
    }
}
