package app.storage;

import jp.telbevo.reader.model.BookTitleModel;

/**
 * ダウンロードアイテム
 *
 */
public final class DownloadItem {

    /** ダウンロード対象の書籍キー */
    public String bookKey;

    /** ダウンロードURL */
    public String url;

    /** ダウンロードファイル名 */
    public String fileName;

    /** ダウンロードの起因 */
    public DownloadSource source;

    /** ダウンロード先 */
    public ShelfKind target;

    /** 進捗度 */
    public int progress;

    /** ダウンロード状態 */
    public BookTitleModel.STATUS status;

    /** エラーメッセージ */
    public String errorMessage;

}
