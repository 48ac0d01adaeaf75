/*
 * Two constants: an in-app web view or the external browser.
 */
package O6;

/**
 * Where a route's page opens.
 */
public enum OpenType {
    WEB_VIEW,
    EXTERNAL_BROWSER
}
