/*
 * Contract for key-driven cursor and page movement. checkDirectionKey and pressEnterKey return int
 * codes, and getEnterKeyEvent returns the event at the cursor. Each boolean press method takes
 * isFixAutoPageTurn and isWhiteShift. The eight direction-key methods, Up, Down, Left, Right and
 * the four diagonals, also take a limitNo. Line, page, slide and index moves take only the two
 * flags.
 */
package jp.co.welrirel.android.xmdf;

public interface KeyController {
    /**
     * The four ENABLE_ values are single bits (1, 2, 4, 8), so they can be ORed; all four together
     * give 0x0F.
     */
    public static final int ENABLE_UP = 0x01;
    public static final int ENABLE_DOWN = 0x02;
    public static final int ENABLE_LEFT = 0x04;
    public static final int ENABLE_RIGHT = 0x08;

    /**
     * ↑↓←→のキー操作を行う。AUTHORTYPEのみ。
     * @return -1 : 何もしない。Editが入っているため<br>
     *         0 : 見つからない<br>
     *         1 : 行移動<br>
     *         2 : flow移動<br>
     *         3 : 最終まで見つからない<br>
     *         4 : 自由拡大or手動逃げなので<br>
     *         9 : リンクへ移動<br>
     */
    public abstract int checkDirectionKey();

    /**
     * カーソルの位置からEventExecInfoを取得する。
     * @return カーソルを置いたところのイベント情報
     */
    public abstract EventExecInfo getEnterKeyEvent();

    // clearキー
    public abstract void pressClearKey();

    // Downキー
    public abstract boolean pressDownKey(boolean isFixAutoPageTurn, boolean isWhiteShift,
            int limitNo);

    // EnterKey
    public abstract int pressEnterKey();

    // LeftDownキー
    public abstract boolean pressLeftDownKey(boolean isFixAutoPageTurn, boolean isWhiteShift,
            int limitNo);

    // Leftキー
    public abstract boolean pressLeftKey(boolean isFixAutoPageTurn, boolean isWhiteShift,
            int limitNo);

    // LeftUpキー
    public abstract boolean pressLeftUpKey(boolean isFixAutoPageTurn, boolean isWhiteShift,
            int limitNo);

    // 1行下スクロール
    public abstract boolean pressLineDownKey(boolean isFixAutoPageTurn, boolean isWhiteShift);

    // 1行上スクロール
    public abstract boolean pressLineUpKey(boolean isFixAutoPageTurn, boolean isWhiteShift);

    // 次の位置へ移動
    public abstract boolean pressNextIndexKey(boolean isFixAutoPageTurn, boolean isWhiteShift);

    // 次ページ
    public abstract boolean pressPageDownKey(boolean isFixAutoPageTurn, boolean isWhiteShift);

    // 前ページ
    public abstract boolean pressPageUpKey(boolean isFixAutoPageTurn, boolean isWhiteShift);

    // 前の位置へ移動
    public abstract boolean pressPrevIndexKey(boolean isFixAutoPageTurn, boolean isWhiteShift);

    // RightDownキー
    public abstract boolean pressRightDownKey(boolean isFixAutoPageTurn, boolean isWhiteShift,
            int limitNo);

    // Rightキー
    public abstract boolean pressRightKey(boolean isFixAutoPageTurn, boolean isWhiteShift,
            int limitNo);

    // RightUpキー
    public abstract boolean pressRightUpKey(boolean isFixAutoPageTurn, boolean isWhiteShift,
            int limitNo);

    // スライダを下に1ページ分移動する
    public abstract boolean pressSlideDownKey(boolean isFixAutoPageTurn, boolean isWhiteShift);

    // スライダを上に1ページ分移動する
    public abstract boolean pressSlideUpKey(boolean isFixAutoPageTurn, boolean isWhiteShift);

    // Upキー
    public abstract boolean pressUpKey(boolean isFixAutoPageTurn, boolean isWhiteShift, int limitNo);

}
