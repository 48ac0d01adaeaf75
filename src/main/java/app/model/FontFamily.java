/*
 * Enumerates font families; NONE, the first constant, is the starting value in ViewerSettings.
 */
package app.model;

/** フォントファミリ列挙型 */
public enum FontFamily {
    NONE,
    TUKUSHI_MINCHO,
    TUKUSHI_GOTHIC,
    FONT2,
    FONT3,
}
