package app.prefs;

/**
 * 本のダウンロード状態を表す列挙型
 */
public enum DownloadState {
  /**
   * 指定なし
   */
  NONE,
  /**
   * 未ダウンロード
   */
  NOTDL,
  /**
   * ダウンロード済み
   */
  DL
}
