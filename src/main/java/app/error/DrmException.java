/*
 * Checked. EpubViewer.checkViewerOpenable declares it, so every caller of that launcher step must
 * handle it.
 */
package app.error;

public class DrmException extends Exception {
    public DrmException() {
    }

    public DrmException(String message) {
        super(message);
    }

    // The int flag is not used.
    public DrmException(String message, int flag) {
        super(message);
    }

    public DrmException(Throwable cause) {
        super(cause);
    }
}
