/*
 * Four mutable int margins; the constructor takes top and bottom first, then left and right, so
 * callers pass vertical margins first.
 */
package jp.co.welrirel.android.xmdf;

/**
 * テキストブロックの余白サイズ情報 (read by the engine through LtxMarginDataInfo).
 */
public class LtxMarginSizeInfo {

    public int top;
    public int bottom;
    public int left;
    public int right;

    public LtxMarginSizeInfo(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }
}
