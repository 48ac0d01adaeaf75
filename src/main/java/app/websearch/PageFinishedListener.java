package app.websearch;

import app.display.DeviceUtil;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * Clears the logout flag and, when allowed, records the finished URL unless it is the error page.
 */
public final class PageFinishedListener implements WebIfHandler.OnReceivedPageFinishedListener {
    public final WebViewActivity activity;

    public PageFinishedListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void OnReceivedPageFinished(String text1, String text2) {
        WebViewActivity activity = this.activity;
        // Only a finished page with "logout-complete" in its URL ends an active logout.
        if (text1 != null && text1.contains("logout-complete") && activity.logoutInProgress) {
            activity.logoutInProgress = false;
        }
        // The error page is never stored as lastUrl, so reloads return to the last content page.
        if (!WebViewActivity.errorPageUrl.equals(text1)) {
            if (DeviceUtil.isOnline(activity)) {
                activity.webViewUtil.updateLastMemberCheck();
                activity.lastUrl = text1;
            }
        }
    }
}
