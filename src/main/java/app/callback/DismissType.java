/*
 * Names how something was dismissed: automatically, by click, by swipe, or unknown.
 */
package app.callback;

public enum DismissType {
    UNKNOWN_DISMISS_TYPE,
    AUTO,
    CLICK,
    SWIPE
}
