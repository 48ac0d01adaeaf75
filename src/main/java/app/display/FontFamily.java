/*
 * Font family choices; the constants carry no extra data.
 */
package app.display;

public enum FontFamily {
  NONE,
  TUKUSHI_MINCHO,
  TUKUSHI_GOTHIC,
  ALL;

  private FontFamily() {
  }
}
