/*
 * Two completion states, NORMAL and END, with no behaviour of their own.
 */
package app.webpage;

public enum CompletionState {
    NORMAL,
    END
}
