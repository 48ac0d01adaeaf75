/*
 * Enumerates five display modes, with NONE as the first constant.
 */
package app.model;

/** 表示モード列挙型 */
public enum DisplayMode {
    NONE,
    PAGE,
    KOMA,
    THUMBNAIL,
    TEXT,
}
