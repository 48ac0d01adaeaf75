/*
 * Wraps an array of line pitch size entries and returns it by the same reference, without copying.
 */
package jp.co.welrirel.android.xmdf;

/**
 * テキストの各ブロックの行送りデータ情報
 *
 */
public class LtxLinePitchDataInfo {

    /** テキスト各ブロックの行送りデータ情報 */
    private LtxLinePitchSizeInfo[] linePitchSizeInfo;

    /**
     * コンストラクタ
     * @param linePitchSizeInfo テキスト各ブロックの行送りデータ情報
     */
    public LtxLinePitchDataInfo(LtxLinePitchSizeInfo[] linePitchSizeInfo) {
        // There is no null check here, unlike LtxFontSizeDataInfo, so the getter can return null.
        this.linePitchSizeInfo = linePitchSizeInfo;
    }

    /**
     * テキスト各ブロックの行送りデータ情報を取得する.
     * @return テキスト各ブロックの行送りデータ情報
     */
    public LtxLinePitchSizeInfo[] getLinePitchSizeInfo() {
        return linePitchSizeInfo;
    }
}
