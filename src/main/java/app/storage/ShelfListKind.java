/*
 * Kinds of shelf list: none, shelf, sample or group.
 */
package app.storage;

public enum ShelfListKind {
    LIST_NONE,
    LIST_SHELF,
    LIST_SAMPLE,
    LIST_GROUP
}
