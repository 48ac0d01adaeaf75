/*
 * On an offline refresh request, picks a URL to reload in the activity's WebView: the newest
 * history entry that is not one of the three local error or dummy pages, else the launch URL
 * extra, else the local error page. The choice goes into activity.url and is loaded through
 * webViewUtil.
 */
package app.webpage;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import java.util.ResourceBundle;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * WebPageBaseActivity用リロードリスナークラス。
 */
public final class OfflineRefreshListener implements WebIfHandler.OnOfflineRefreshListener {

    public final WebPageBaseActivity activity;

    public OfflineRefreshListener(final WebPageBaseActivity parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void OnOfflineRefresh() {
        WebPageBaseActivity activity = this.activity;
        // Reset first so the fallback below is reached when no usable history entry is found.
        activity.url = "";
        // 現在のヒストリーをチェックし、参照可能なものがあれば設定する
        WebBackForwardList clearList = activity.webView.copyBackForwardList();
        if (clearList.getSize() > 0) {
            // Walks from the newest entry (index size-1) down to index 0; with history [A, local
            // error page], index 1 is skipped and A is chosen.
            for (int i = (clearList.getSize()); i > 0; --i) {
                WebHistoryItem item = clearList.getItemAtIndex(i - 1);
                if (item != null) {
                    String historyUrl = item.getUrl();
                    // 参照可能なヒストリ
                    if (!WebPageBaseActivity.localErrorUrl.equals(historyUrl)
                            && !WebPageBaseActivity.localDummyUrl.equals(historyUrl)
                            && !WebPageBaseActivity.localBibErrorUrl.equals(historyUrl)) {
                        activity.url = historyUrl;
                        break;
                    }
                }
            }
            // ヒストリーをクリアしておく
            activity.webView.clearHistory();
        }
        // 参照可能なヒストリーがなければ起動時のURL、それもなければエラーページを設定
        if (activity.url == null || "".equals(activity.url)) {
            if (activity.intent.getStringExtra("Extra_WebPageView_Url") != null) {
                activity.url = activity.intent.getStringExtra("Extra_WebPageView_Url").toString();
            } else {
                ResourceBundle bundle = WebPageBaseActivity.resourceBundle;
                // Both resource values are trimmed before joining, so stray spaces in the bundle
                // do not end up in the URL.
                activity.url = bundle.getString("baseLocalURL").trim()
                        + bundle.getString("errorFile").trim();
            }
        }
        activity.webViewUtil.wrapLoadUrl(activity.webView, activity.url);
    }
}
