package jp.telbevo.reader.shelf;

/**
 * PageのMove/MoveStop状態を取得するためのリスナ
 */
public interface OnPageMoveListener {
    /** ページ Move 開始 */
    public void onBeginMove(boolean isUserMove);

    /** ページ Move 終了 */
    public void onEndMove();

    /** ページの移動状態を取得する */
    public int getScrollState();
}
