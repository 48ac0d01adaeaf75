/*
 * On a page load failure, logs it, clears the logout flag and shows the error page.
 */
package app.websearch;

import app.display.Logger2;

import jp.telbevo.reader.util.web.WebIfHandler;

public final class PageFailureListener implements WebIfHandler.OnReceivedPageFailureListener {
    public final WebViewActivity activity;

    public PageFailureListener(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void OnReceivedPageFailure(int errorCode, String description, String failingUrl) {

        Logger2.logError();

        // A failed load ends any logout in progress, so the flag cannot stay set.
        this.activity.logoutInProgress = false;

        this.activity.webViewUtil.wrapLoadUrl(this.activity.webView, WebViewActivity.errorPageUrl);
    }
}
