package app.display;

import java.text.SimpleDateFormat;

/**
 * 日付型のフォーマット.
 *
 */
public enum DateFormatType {

  /** ISOフォーマット. */
  ISO("yyyy-MM-dd'T'HH:mm:ss.SSS"),

  /** JSTフォーマット. */
  JST("yyyy-MM-dd HH:mm:ss");

  /** フォーマット. */
  private final String mFormat;

  /** SimpleDateFormat. */
  private final SimpleDateFormat mSimpleDateFormat;

  /**
   * 各フォーマットを生成する.
   *
   * @param format
   *          フォーマット
   */
  DateFormatType(String format) {
    mFormat = format;
    // Each constant builds one SimpleDateFormat in the default locale and time zone; the instance
    // is shared and not thread-safe.
    mSimpleDateFormat = new SimpleDateFormat(format);
  }

  /**
   * フォーマット取得.
   *
   * @return フォーマット
   */
  public String getFormat() {
    return mFormat;
  }

  /**
   * SimpleDateFormat取得
   *
   * @return SimpleDateFormat
   */
  public SimpleDateFormat getSimpleDateFormat() {
    // Callers receive the shared instance, so setting its time zone changes it for every later
    // user.
    return mSimpleDateFormat;
  }
}
