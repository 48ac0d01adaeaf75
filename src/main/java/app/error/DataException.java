package app.error;

public final class DataException extends Exception {
    public DataException(String message) {
        // The one-argument form passes mask 2, whose bit 0 is clear, so the message is kept.
        this(message, 2);
    }

    // When bit 0 of mask is set, the message is dropped.
    public DataException(String message, int mask) {
        // The cause is always null here; use the Throwable constructor to chain one.
        super((mask & 1) != 0 ? null : message, null);
    }

    public DataException() {}

    // The two int arguments are ignored.
    public DataException(String message, int first, int second) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
