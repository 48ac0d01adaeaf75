package jp.co.welrirel.android.xmdf;

/**
 * テキストの各ブロックの字間データ情報
 *
 */
public class LtxCharPitchDataInfo {

    /** テキスト各ブロックの字間データ情報 */
    private int[] size;

    /**
     * コンストラクタ
     * @param size テキスト各ブロックの字間データ情報
     */
    public LtxCharPitchDataInfo(int[] size) {
        // The array is stored by reference, and null is accepted.
        this.size = size;
    }

    /**
     * テキスト各ブロックの字間データ情報を取得する.
     * @return テキスト各ブロックの字間データ情報
     */
    public int[] getSize() {
        return size;
    }
}
