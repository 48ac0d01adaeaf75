/*
 * On a page-load failure, replaces the WebView content with a local page chosen from the failing
 * URL: an offline HTML page for URLs ErrorDialogRunnable counts as errors, otherwise a
 * BinB-specific or general local error page. The choice is stored in activity.url before loading
 * through webViewUtil.
 */
package app.webpage;

import java.util.ResourceBundle;

import app.afterreading.AfterReadingLauncher;
import app.display.Logger2;
import viewer.BinBUrls;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * ページ読み込み失敗時のリスナ。
 */
public final class PageFailureListener implements WebIfHandler.OnReceivedPageFailureListener {

    public final WebPageBaseActivity activity;

    public PageFailureListener(WebPageBaseActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void OnReceivedPageFailure(final int errorCode, final String description, final String failingUrl) {
        Logger2.traceError();
        WebPageBaseActivity activity = this.activity;
        // Back navigation is unblocked on every failure, before either branch runs.
        activity.backBlocked = false;
        String url = "";

        ErrorDialogRunnable ref = ErrorDialogRunnable.getInstance();
        if (ref.isErrorUrl(failingUrl)) {
            // オフライン用HTMLを表示する
            url = ErrorDialogRunnable.getInstance().isSample(activity.contentsId) ?
                    ErrorDialogRunnable.getOfflineHtmlUrl(OfflineHtmlType.OFFLINE_SAMPLE_HTML) :
                    ErrorDialogRunnable.getOfflineHtmlUrl(OfflineHtmlType.OFFLINE_PURCHASE_HTML);

            activity.lastUrl = url;
            // lastUrl, skipHistoryBack and the disabled swipe refresh are set only on the
            // offline-page path, not for the local error pages.
            activity.skipHistoryBack = true;
            activity.url = url;
            activity.webViewUtil.wrapLoadUrl(activity.webView, activity.url);
            activity.swipeRefreshLayout.setSwipeRefreshEnabled(false);
        } else {
            // AfterReadingLauncherのクラス初期化を行う
            ResourceBundle bundle = AfterReadingLauncher.bundle;
            if (BinBUrls.isBinBUrl(failingUrl) || BinBUrls.isBinBUrl(activity.url)) {
                url = WebPageBaseActivity.localBibErrorUrl;
            } else {
                url = WebPageBaseActivity.localErrorUrl;
            }

            activity.url = url;
            activity.webViewUtil.wrapLoadUrl(activity.webView, activity.url);
        }
    }
}
