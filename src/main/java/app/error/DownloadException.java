/*
 * Checked, with empty, message and cause forms. FontDownloadController.applyItems logs it and
 * treats the start as refused.
 */
package app.error;

/**
 * A book or font download that could not be started or finished.
 */
public class DownloadException extends Exception {
    public DownloadException() {
    }

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(Throwable cause) {
        super(cause);
    }
}
