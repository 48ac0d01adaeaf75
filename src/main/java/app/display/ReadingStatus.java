/*
 * Holds one shared viewer state that setStatus replaces under the class lock, starting at
 * STATUS_INIT.
 */
package app.display;

/**
 * Where the viewer screens stand: set at start, on rotation and when a screen finishes.
 */
public enum ReadingStatus {
    STATUS_INIT,
    STATUS_ROTATION,
    STATUS_FINISH;

    private static ReadingStatus status = STATUS_INIT;

    public static synchronized void setStatus(final ReadingStatus newStatus) {
        status = newStatus;
    }
}
