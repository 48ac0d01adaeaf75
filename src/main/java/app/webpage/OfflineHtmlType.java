/*
 * Keys passed to ErrorDialogRunnable.getOfflineHtmlUrl to pick an offline or review HTML page.
 */
package app.webpage;

public enum OfflineHtmlType {
    /**
     * 購入済み本用のオフライン用HTML。
     */
    OFFLINE_PURCHASE_HTML,
    /**
     * サンプル本用のオフライン用HTML。
     */
    OFFLINE_SAMPLE_HTML,
    /**
     * レビュー用のHTML。
     */
    REVIEW_HTML
}
