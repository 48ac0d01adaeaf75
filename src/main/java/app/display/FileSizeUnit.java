/*
 * Units formatSize can express a byte count in, each step 1024 times larger.
 */
package app.display;

public enum FileSizeUnit {
  BYTE,
  KB,
  MB,
  GB,
  TB;

  private FileSizeUnit() {
  }
}
