/*
 * A plain mutable holder of a font width and height, stored as given.
 */
package jp.co.welrirel.android.xmdf;

/**
 * フォントサイズ情報 (read by the engine through LtxFontSizeDataInfo).
 */
public class LtxFontSizeInfo {

    public int width;
    public int height;

    public LtxFontSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
