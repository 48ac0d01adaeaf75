/*
 * Enumerates touch operations; ViewerSettings fixes LRTAP as its final fallback.
 */
package app.model;

/** タッチ操作列挙型 */
public enum TouchOperation {
    NONE,
    FLICK,
    LRTAP,
}
