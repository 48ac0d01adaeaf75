/*
 * Enumerates text orientations, VERTICAL or HORIZON, after a leading NONE.
 */
package app.model;

/** 縦書き/横書き列挙型 */
public enum Orientation {
    NONE,
    VERTICAL,
    HORIZON,
}
