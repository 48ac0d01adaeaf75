package app.storage;

import jp.telbevo.reader.service.common.FailureReason;

/**
 * ダウンロード状態通知用リスナー
 *
 */
public interface DownloadListener {

    /**
     * ダウンロード処理前通知
     * @param serialKey 書籍シリアルキー
     * @param shelf ダウンロード先の書庫種別
     * @param downloadSource ダウンロードの起因
     */
    public void beginDownload(String serialKey, ShelfKind shelf, int downloadSource);

    /**
     * ダウンロード処理中通知
     * @param serialKey 書籍シリアルキー
     * @param totalByte  ダウンロードファイルサイズ
     * @param shelf ダウンロード先の書庫種別
     * @param downloadSource ダウンロードの起因
     */
    public void progressDownload(String serialKey, long totalByte, ShelfKind shelf, int downloadSource);

    /**
     * ダウンロード処理正常終了通知
     * @param serialKey 書籍シリアルキー
     * @param shelf ダウンロード先の書庫種別
     * @param downloadSource ダウンロードの起因
     * @param fileName ダウンロードしたファイル名
     */
    public void endDownload(String serialKey, ShelfKind shelf, int downloadSource, String fileName);

    /**
     * ダウンロード処理異常終了通知
     * @param serialKey 書籍シリアルキー
     * @param failureReason エラー理由
     */
    public void failedDownload(String serialKey, FailureReason failureReason);

    /**
     * ダウンロード後の画面リフレッシュ通知
     */
    public void postRefreshShelf();

}
