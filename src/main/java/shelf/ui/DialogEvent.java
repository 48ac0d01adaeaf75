/*
 * Adds nothing to FormatCheckTask and serves only as a distinct subtype of it.
 */
package shelf.ui;

public interface DialogEvent extends FormatCheckTask {
}
