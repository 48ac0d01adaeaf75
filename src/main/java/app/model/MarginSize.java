/*
 * Enumerates five margin widths, narrowest to widest, after a leading NONE.
 */
package app.model;

/** 余白サイズ列挙型 */
public enum MarginSize {
    NONE,
    MARGIN_NARROWEST,
    MARGIN_NARROW,
    MARGIN_STANDARD,
    MARGIN_WIDE,
    MARGIN_WIDEST,
}
