/*
 * Two listing scopes: everything, or LIST_OVER_5000.
 */
package app.storage;

public enum ListScope {
    LIST_ALL,
    LIST_OVER_5000
}
