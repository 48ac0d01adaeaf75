/*
 * Page-start callback on WebViewActivity. The state it sets feeds PageFinishedListener, which
 * clears the logout flag, and OfflineRefreshListener, which reloads lastUrl.
 */
package app.websearch;

import app.display.Logger2;

import app.analytics.AnalyticsTracker;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * Tracks logout start, the last URL other than the error page, and analytics screen views.
 */
public final class PageStartedListener implements WebIfHandler.OnReceivedPageStartedListener {
    public final WebViewActivity activity;

    public PageStartedListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void OnReceivedPageStarted(String url, String pageName) {

        Logger2.log();

        // This is a substring match, so any URL containing "logout", such as a logout-complete
        // page, sets the flag.
        if (url != null && url.contains("logout") && !this.activity.logoutInProgress) {

            WebViewActivity viewActivity = this.activity;
            viewActivity.logoutInProgress = true;
        }

        // A null url is not equal to errorPageUrl, so lastUrl becomes null in that case.
        if (!WebViewActivity.errorPageUrl.equals(url)) {

            WebViewActivity viewActivity2 = this.activity;
            viewActivity2.lastUrl = url;
            
            // Analytics failures are caught and dropped, so tracking cannot interrupt the
            // page-start callback.
            try {
                if ("member_register".equals(pageName))
                	AnalyticsTracker.getInstance().logEvent("begin_sign");
                	
                AnalyticsTracker.getInstance().trackScreenName(this.activity, pageName);
            }
            catch (Exception exception) {
            }
        }
    }
}
