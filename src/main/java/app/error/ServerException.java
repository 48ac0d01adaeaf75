/*
 * A checked server failure. FontDownloadController.applyItems catches it together with
 * DownloadException and reports the start as refused.
 */
package app.error;

public class ServerException extends Exception {
    public ServerException() {
    }

    public ServerException(String message) {
        super(message);
    }

    // The int flag is not used.
    public ServerException(String message, int flag) {
        super(message);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }
}
