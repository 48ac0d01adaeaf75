/*
 * Enumerates sixteen font size steps after NONE, so each FONT_SIZE_n constant has ordinal n.
 */
package app.model;

/** フォントサイズ列挙型（16段階） */
public enum FontSize {
    NONE,
    FONT_SIZE_1,
    FONT_SIZE_2,
    FONT_SIZE_3,
    FONT_SIZE_4,
    FONT_SIZE_5,
    FONT_SIZE_6,
    FONT_SIZE_7,
    FONT_SIZE_8,
    FONT_SIZE_9,
    FONT_SIZE_10,
    FONT_SIZE_11,
    FONT_SIZE_12,
    FONT_SIZE_13,
    FONT_SIZE_14,
    FONT_SIZE_15,
    FONT_SIZE_16,
}
