package app.error;

/**
 * A server answer that the app cannot use (a font archive that does not unpack, the error a store
 * request left on the shared session). A ServiceException: the download report's task catches it
 * as one.
 */
public class ResponseException extends ServiceException {
    public ResponseException(String message) {
        super(message);
    }
}
