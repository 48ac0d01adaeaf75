/*
 * A plain mutable holder pairing a size with its line pitch, both stored unchanged.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 行間サイズ情報 (read by the engine through LtxLinePitchDataInfo).
 */
public class LtxLinePitchSizeInfo {

    public int size;
    public int linePitch;

    public LtxLinePitchSizeInfo(int size, int linePitch) {
        this.size = size;
        this.linePitch = linePitch;
    }
}
