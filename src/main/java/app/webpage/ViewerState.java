package app.webpage;

/**
 * ビューア状態
 */
public enum ViewerState {
    /**
     * 初期化（初期状態）
     */
    INIT,
    /**
     * 開始中
     */
    VIEWER_STARTING,
    /**
     * 終了
     */
    VIEWER_FINISHL,
    /**
     * アプリ終了待ち
     */
    APP_END_WAITING
}
