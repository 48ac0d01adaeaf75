/*
 * Adds nothing to ServiceException but its type, so a catch of ServiceException also takes this
 * one; catch it first to tell the two apart.
 */
package app.error;

/**
 * A server answer that the app cannot use (the error a store request left on the shared session).
 * A ServiceException: the download report's task catches it as one; the font download catches it
 * beside its I/O errors.
 */
public class ResponseException extends ServiceException {
    public ResponseException(String message) {
        super(message);
    }
}
