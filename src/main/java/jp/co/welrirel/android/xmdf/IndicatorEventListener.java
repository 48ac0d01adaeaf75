/*
 * A callback for page-position updates, plus bit constants for page-turn kinds and directions.
 * Each constant is a distinct single bit, so values can be ORed together and tested with a mask.
 */
package jp.co.welrirel.android.xmdf;

public interface IndicatorEventListener {

    public static final int TURNPAGE_PREVLINE = (0x01);
    public static final int TURNPAGE_NEXTLINE = (0x02);
    public static final int TURNPAGE_PREVPAGE = (0x04);
    public static final int TURNPAGE_NEXTPAGE = (0x08);
    public static final int TURNPAGE_PREVSUBFLOW = (0x10);
    public static final int TURNPAGE_NEXTSUBFLOW = (0x20);

    /**
     * The values do not follow listing order: DOWNWARD is 0x80 and UPWARD is 0x40. Compare against
     * the named constants, not positions.
     */
    public static final int TURNPAGE_DOWNWARD = (0x080);	/* 下方向 */
    public static final int TURNPAGE_UPWARD = (0x040);	/* 上方向 */
    public static final int TURNPAGE_LEFTWARD = (0x0100);	/* 左方向 */
    public static final int TURNPAGE_RIGHTWARD = (0x0200);	/* 右方向 */
    public static final int TURNPAGE_DIRECTION_V = (0x0400);	/* 横組み */

    /**
     * ビュワーにて電子書籍の表示状態を変更した場合に呼び出される。
     * @param currentPage : 0ベースの現在表示ページ (flow境界はまたがない。階層指定を先に実装）
     * @param totalPage : 総ページ（flow境界はまたがない）
     * @param subFlowPage : 0ベースの同Flow内の現在表示ページ
     * @param subFlowTotalPage : 同Flow内の総ページ
     */
    void updateIndicator(int currentPage, int totalPage, int subFlowPage, int subFlowTotalPage);

}
