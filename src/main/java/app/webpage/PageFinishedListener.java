/*
 * Reacts to a WebView page finishing loading by updating state on the owning WebPageBaseActivity,
 * which this listener reads and writes directly. It releases the back-navigation block after a
 * logout-complete page and resets a finished viewer state. It prunes back history when a skip was
 * requested or when the oldest entry is a local placeholder page. It also refreshes the member
 * check when online and off the local error pages, and turns pull-to-refresh off for DRM or error
 * URLs.
 */
package app.webpage;

import android.webkit.WebBackForwardList;

import app.protobuf.DrmThreadLocks;
import app.display.DeviceUtil;
import app.display.Logger2;
import jp.telbevo.reader.util.web.WebIfHandler;

public final class PageFinishedListener implements WebIfHandler.OnReceivedPageFinishedListener {
    public final WebPageBaseActivity activity;

    public PageFinishedListener(WebPageBaseActivity webPageBaseActivity) {
        this.activity = webPageBaseActivity;
    }

    @Override
    public final void OnReceivedPageFinished(String str, String str2) {
        WebBackForwardList copyBackForwardList;
        Logger2.d();
        // Only a logout-complete page that arrives while back is blocked releases the block; a
        // null URL leaves the flag as it is.
        if (!(str == null || !str.contains("logout-complete") || !this.activity.backBlocked)) {
            this.activity.backBlocked = false;
        }
        if (ErrorDialogRunnable.getInstance().viewerState == ViewerState.VIEWER_FINISHL) {
            ErrorDialogRunnable.getInstance().viewerState = ViewerState.INIT;
        }
        // History is cleared only once a real page has loaded. Blank pages and the local
        // placeholder or error pages leave skipHistoryBack set, so the next real page still clears
        // the history.
        if (this.activity.skipHistoryBack && str != null && !str.isEmpty() && !"about:blank".equals(str) && !WebPageBaseActivity.localErrorUrl.equals(str) && !WebPageBaseActivity.localDummyUrl.equals(str) && !WebPageBaseActivity.localBibErrorUrl.equals(str)) {
            this.activity.lastUrl = str;
            this.activity.webView.clearHistory();
            this.activity.skipHistoryBack = false;
        }
        if (!WebPageBaseActivity.localErrorUrl.equals(str) && !WebPageBaseActivity.localBibErrorUrl.equals(str) && DeviceUtil.isOnline(this.activity)) {
            this.activity.webViewUtil.updateLastMemberCheck();
        }
        // Drop history that only leads back to a local placeholder page
        copyBackForwardList = this.activity.webView.copyBackForwardList();
        // Index 0 is the oldest entry; with a single entry there is no earlier history to drop.
        if (copyBackForwardList.getSize() > 1) {
            String url = copyBackForwardList.getItemAtIndex(0).getUrl();
            if (url.equals(WebPageBaseActivity.localErrorUrl) || url.equals(WebPageBaseActivity.localDummyUrl) || url.equals(WebPageBaseActivity.localBibErrorUrl)) {
                this.activity.webView.clearHistory();
            }
        }
        if (this.activity.swipeRefreshLayout != null) {
            // Refresh stays enabled unless the activity's current url is a DRM URL or the finished
            // URL is an error URL.
            this.activity.swipeRefreshLayout.setSwipeRefreshEnabled((DrmThreadLocks.isDrmUrl(this.activity.url) || ErrorDialogRunnable.getInstance().isErrorUrl(str)) ? false : true);
        }
    }
}
