/*
 * Reloads the last recorded content page when the web interface asks for an offline refresh.
 */
package app.websearch;

import android.webkit.WebBackForwardList;

import jp.telbevo.reader.util.web.WebIfHandler;

public final class OfflineRefreshListener implements WebIfHandler.OnOfflineRefreshListener {
    public final WebViewActivity activity;

    public OfflineRefreshListener(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void OnOfflineRefresh() {

        WebBackForwardList webBackForwardList = this.activity.webView.copyBackForwardList();

        // When the oldest history entry is the error page and more pages follow it, history is
        // cleared so Back cannot return to the error page.
        if (webBackForwardList.getSize() > 1 && webBackForwardList.getItemAtIndex(0).getUrl().equals(WebViewActivity.errorPageUrl))
        	this.activity.webView.clearHistory();

        WebViewActivity activity = this.activity;

        // lastUrl is set by the page listeners and never to the error page URL.
        activity.webViewUtil.wrapLoadUrl(activity.webView, activity.lastUrl);
    }
}
