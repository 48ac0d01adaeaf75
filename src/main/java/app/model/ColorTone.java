/*
 * Lists three color tones: the original colors, reversed, and sepia.
 */
package app.model;

/** 色調列挙型 */
public enum ColorTone {
    ORIGINAL,
    REVERSE,
    SEPIA,
}
