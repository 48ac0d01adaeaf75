/*
 * A process-wide singleton whose only state is the public flag isBSInputStarted, false until a
 * caller sets it.
 */
package input;

/**
 * The shelf's (BS) text input state: isBSInputStarted is true while a text input is open there,
 * and error toasts are held back meanwhile (ReviewConfig).
 */
public final class InputSession {
    private static final InputSession INSTANCE = new InputSession();

    public boolean isBSInputStarted = false;

    public static InputSession getInstance() {
        return INSTANCE;
    }
}
