package app.webpage;

/**
 * 本棚種別
 */
public enum ShelfKind {
    /**
     * NONE means no shelf kind is set.
     */
    NONE,
    SAMPLE, // サンプル本棚(ダウンロード無し)
    SAMPLE_WITH_DOWNLOAD, // サンプル本棚(ダウンロード有り)
    DOWNLOAD, // ダウンロード済み本棚
    HISTORY_SHELF, // 閲覧履歴本棚
    FREE_READING, // 無料読み放題本棚
    FREE_READING_WITH_DOWNLOAD // 無料読み放題本棚(ダウンロード有り)
}
