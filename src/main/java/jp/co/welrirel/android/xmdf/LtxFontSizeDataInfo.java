/*
 * Holds two arrays of font size entries, one for vertical and one for horizontal text, and hands
 * them back by reference.
 */
package jp.co.welrirel.android.xmdf;

/**
 * テキストの各ブロックの文字サイズデータ情報
 * フォントサイズ情報（縦）
 * フォントサイズ情報（横）
 *
 */
public class LtxFontSizeDataInfo {

    /** フォントサイズ情報（縦） */
    private LtxFontSizeInfo[] fontSizeVInfo;

    /** フォントサイズ情報（横） */
    private LtxFontSizeInfo[] fontSizeHInfo;

    /**
     * コンストラクタ
     * @param fontSizeVInfo フォントサイズ情報（縦）
     * @param fontSizeHInfo フォントサイズ情報（横）
     */
    public LtxFontSizeDataInfo(LtxFontSizeInfo[] fontSizeVInfo, LtxFontSizeInfo[] fontSizeHInfo) {
        // Both arrays must be non-null, so the getters never return null; empty arrays are
        // accepted.
        if (null == fontSizeVInfo || null == fontSizeHInfo) {
            throw new IllegalArgumentException();
        }
        // The arrays are kept as given, not copied, so later changes made by the caller are seen
        // through the getters.
        this.fontSizeVInfo = fontSizeVInfo;
        this.fontSizeHInfo = fontSizeHInfo;
    }

    /**
     * フォントサイズ情報（横）を取得する.
     * @return フォントサイズ情報（横）
     */
    public LtxFontSizeInfo[] getFontSizeHInfo() {
        return fontSizeHInfo;
    }

    /**
     * フォントサイズ情報（縦）を取得する.
     * @return フォントサイズ情報（縦）
     */
    public LtxFontSizeInfo[] getFontSizeVInfo() {
        return fontSizeVInfo;
    }

}
