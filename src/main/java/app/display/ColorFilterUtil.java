/*
 * Recolors single colors and configures Paint objects according to the shared, mutable mode field.
 * A static initializer reads the tint color once from the current context's resources, splits it
 * into channels and gives filterPaint a multiply tint. applyFilter uses the channels for sepia or
 * bit inversion for reverse, and applyPaintFilter sets or clears that same multiply filter on a
 * caller's Paint.
 */
package app.display;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import app.storage.CommonEnvironment;
import jp.telbevo.reader.R;

public abstract class ColorFilterUtil {

  /** フィルタ種別 */
  public static ColorFilterMode mode = ColorFilterMode.ORIGINAL;

  /** 描画用paint */
  public static final Paint filterPaint = new Paint();

  /** tint 色 */
  public static int tintColor;

  /**
   * tint色：R
   */
  public static int tintRed;

  /**
   * tint色：G
   */
  public static int tintGreen;

  /**
   * tint色：B
   */
  public static int tintBlue;

  static {

    try {
      // If the tint resource is missing, the catch below only logs, leaving the tint and channels
      // at 0 and filterPaint without a color filter.
      tintColor = CommonEnvironment.getCurrentContext().getColor(R.color.tint_color);
      tintRed = Color.red(tintColor);
      tintGreen = Color.green(tintColor);
      tintBlue = Color.blue(tintColor);

      // 描画用Paint
      filterPaint.setFilterBitmap(true);
      filterPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));

    } catch (Resources.NotFoundException e) {
      Logger2.logError(e);
    }
  }

  /**
   * 色にフィルタを適用します。
   *
   * @param color
   *          color
   * @return int変換したcolor
   */
  public static int applyFilter(int color) {
    switch (mode) {
    case REVERSE:
      return invertColor(color);

    case SEPIA:
      // Each channel is scaled by the matching tint channel over 255 with integer division, so red
      // 200 with tintRed 128 gives 25600 / 255 = 100; Color.rgb makes the result fully opaque.
      return Color.rgb(
          (Color.red(color) * tintRed) / 255,
          (Color.green(color) * tintGreen) / 255,
          (Color.blue(color) * tintBlue) / 255);

    case ORIGINAL:
    default:
      return color;
    }
  }

  /**
   * Colorを反転させた色を返します。
   * R,G,Blueに対して255-色の値になる値を設定するだけです。
   * @param color int型の色
   * @return Colorを反転させた色
   */
  public static int invertColor(int color) {

    byte red = (byte) (Color.red(color) & 0x000000FF);
    byte green = (byte) (Color.green(color) & 0x000000FF);
    byte blue = (byte) (Color.blue(color) & 0x000000FF);

    // Complementing the low byte yields 255 minus the channel, so red 48 becomes 207; the masks
    // turn the signed bytes back into 0..255 values.
    red = (byte) ~red;
    red = (byte) (red & 0x000000FF);

    green = (byte) ~green;
    green = (byte) (green & 0x000000FF);

    blue = (byte) ~blue;
    blue = (byte) (blue & 0x000000FF);

    return Color.rgb(red & 0x000000FF, green & 0x000000FF, blue & 0x000000FF);
  }

  /**
   * Paintにフィルタを適用します。
   *
   * @param paint
   *          paint
   */
  public static void applyPaintFilter(Paint paint) {
    if (mode == ColorFilterMode.SEPIA) {
      paint.setFilterBitmap(true);
      paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));
    } else if (mode == ColorFilterMode.REVERSE) {
      // 反転時はPaintを変更しない
    } else {
      // Any other mode clears bitmap filtering, the color filter and any Xfermode on the given
      // Paint.
      paint.setFilterBitmap(false);
      paint.setColorFilter(null);
      paint.setXfermode(null);
    }
  }
}
