/*
 * Lists the color filter choices that ColorFilterUtil.mode switches between.
 */
package app.display;

public enum ColorFilterMode {
  ORIGINAL,
  REVERSE,
  SEPIA;

  private ColorFilterMode() {
  }
}
