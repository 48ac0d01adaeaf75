/*
 * Holds two byte buffers, history info and cursor info, each paired with a length kept as a
 * separate long. The arrays are kept as the references passed in, not copies, and nothing checks a
 * stored size against its array's real length. The two setters change an array and its size in one
 * call, which keeps each pair in step. The no-argument constructor leaves both arrays null and
 * both sizes 0 until a setter is called.
 */
package jp.co.welrirel.android.xmdf;

/**
 * CloseInfoのラッパークラスクラス。
 *
 */

public class CloseInfo {
    /**
     * Sizes are long and independent of the array fields, so a caller may record a size that
     * differs from array.length.
     */
    private long  historyInfoSize;
    private long  cursorInfoSize;
    private byte[]  historyInfo;
    private byte[]  cursorInfo;

    public CloseInfo(){
    }

    /**
     * Arguments come in history-then-cursor order (hi, hiSize, ci, ciSize); the assignments are
     * interleaved, but each field gets its matching argument.
     */
    public CloseInfo(byte[] hi, long hiSize, byte[] ci, long ciSize){
        this.historyInfoSize = hiSize;
        this.cursorInfo = ci;
        this.historyInfo = hi;
        this.cursorInfoSize = ciSize;
    }


    /**
     *
     * @return カーソル情報の参照(byte配列)
     */
    public byte[] getCursorInfo() {
        // Returns the stored array itself, so writes by the caller change the data this object
        // holds.
        return cursorInfo;
    }

    /**
     *
     * @return カーソル情報サイズ
     */
    public long getCursorInfoSize() {
        return cursorInfoSize;
    }

    /**
     *
     * @return 履歴情報の参照(byte配列)
     */
    public byte[] getHistoryInfo() {
        return historyInfo;
    }

    /**
     *
     * @return 履歴情報サイズ
     */
    public long getHistoryInfoSize() {
        return historyInfoSize;
    }

    /**
     *
     * @param cursorInfo : カーソル情報の参照
     * @param cursorInfoSize : カーソル情報サイズ
     */
    public void setCursorInfo(byte[] cursorInfo, long cursorInfoSize) {
        // Array and size are written together here, so a caller using only these setters never
        // leaves one half of a pair stale.
        this.cursorInfo = cursorInfo;
        this.cursorInfoSize = cursorInfoSize;
    }

    /**
     *
     * @param historyInfo : 履歴情報の参照
     * @param historyInfoSize : 履歴情報サイズ
     */
    public void setHistoryInfo(byte[] historyInfo, long historyInfoSize) {
        this.historyInfo = historyInfo;
        this.historyInfoSize = historyInfoSize;
    }
}
