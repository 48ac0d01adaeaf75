package jp.co.welrirel.android.xmdf;

/**
 * イメージUpdateコールバッククラス。
 *
 */

public interface ImageUpdateListener {
    /**
     * デコードされたイメージ毎に通知される。
     * @return イメージ表示ＯＫの場合は「0」を返す。
     */
    public int completed();

    /**
     *  サムネイル取得待ち状態の通知
     * 開始時に一度だけ通知される
     * @return キャンセルしたい場合は「-1」を返す。それ以外の場合は「0」を返す。
     */
    public int start();

}
