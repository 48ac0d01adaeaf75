/*
 * Wraps an array of margin size entries, stored and returned by the same reference without
 * copying.
 */
package jp.co.welrirel.android.xmdf;

/**
 * テキストの各ブロックの余白データ情報
 *
 */
public class LtxMarginDataInfo {

    /** テキスト各ブロックの余白データ情報 */
    private LtxMarginSizeInfo[] marginSizeInfo;

    /**
     * コンストラクタ
     * @param marginSizeInfo テキスト各ブロックの余白データ情報
     */
    public LtxMarginDataInfo(LtxMarginSizeInfo[] marginSizeInfo) {
        // A null array is accepted and is later returned as null.
        this.marginSizeInfo = marginSizeInfo;
    }

    /**
     * テキスト各ブロックの余白データ情報を取得する.
     * @return テキスト各ブロックの余白データ情報
     */
    public LtxMarginSizeInfo[] getMarginSizeInfo() {
        return marginSizeInfo;
    }
}
