package app.error;

/**
 * A server answer that the app cannot use (a font archive that does not unpack). Unchecked: the
 * font download catches it beside the I/O errors.
 */
public class ResponseException extends RuntimeException {
    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(Throwable cause) {
        super(cause);
    }
}
