/*
 * Runs when a WebView page starts loading. It blocks back navigation on a device-delete page that
 * is not a confirmation page. It records the new URL on the activity and tracks a multi-step
 * trial-reading flow through the activity's pendingUrl marker. For URLs that are not local error
 * pages, it also stores the analytics event name. When the app's current activity is a
 * WebPageBaseActivity, it logs sign-up start events and the screen name.
 */
package app.webpage;

import android.os.Bundle;

import app.analytics.AnalyticsTracker;
import app.display.Logger2;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.util.web.WebIfHandler;
import jp.telbevo.reader.util.web.WebViewSettings;

public final class PageStartedListener implements WebIfHandler.OnReceivedPageStartedListener {
    public final WebPageBaseActivity activity;
    public String titleId;

    public PageStartedListener(WebPageBaseActivity webPageBaseActivity) {
        this.activity = webPageBaseActivity;
        this.titleId = "";
    }

    @Override
    public final void OnReceivedPageStarted(String str, String str2) {
        Logger2.d();
        if (str != null && str.contains("device-delete") && !str.contains("confirm") && !this.activity.backBlocked) {
            this.activity.backBlocked = true;
        }
        // Local error pages are not recorded as the current URL, so activity.url keeps the last
        // real page.
        if (!WebPageBaseActivity.localErrorUrl.equals(str) && !WebPageBaseActivity.localBibErrorUrl.equals(str)) {
            this.activity.url = str;
            this.activity.updateStatusBar(this.activity.url);
            if (ErrorDialogRunnable.getInstance().isErrorUrl(this.activity.url)) {
                this.activity.pendingUrl = "process_trial_reading_from_last_page";
                try {
                    // Takes the text between title_id and vol_no with slashes removed, so
                    // .../title_id/123/vol_no/2 gives 123. A URL without title_id has no element 1
                    // after the split, and the catch leaves titleId empty.
                    this.titleId = this.activity.url.split("title_id")[1].split("vol_no")[0].replace("/", "");
                } catch (Exception e) {
                    this.titleId = "";
                }
            } else if (this.activity.pendingUrl.equals("process_trial_reading_from_last_page")) {
                // The first page started after the error URL advances the marker to the
                // product-details step.
                this.activity.pendingUrl = "process_trial_reading_from_last_page_product_details";
            } else if (this.activity.pendingUrl.equals("process_trial_reading_from_last_page_product_details") && this.activity.url != null && this.activity.url.contains(this.titleId) && this.activity.url.contains("vol_no")) {
                this.activity.pendingUrl = "process_trial_reading_from_last_page_product_details";
            }
            try {
                // The event name is stored before the tracking checks. Exceptions in this block
                // are caught, so a tracking failure does not propagate out of the callback.
                this.activity.analyticsEvent = str2;
                if (!(this.activity.getApplication() == null || !(MainApplication.currentActivity instanceof WebPageBaseActivity))) {
                    // z is true only when the activity was opened with the afterreadingviewerfront
                    // action.
                    boolean z = this.activity.intent.getAction() != null && this.activity.intent.getAction().equals("afterreadingviewerfront");
                    if ("member_register".equals(str2)) {
                        AnalyticsTracker.getInstance().logEvent("begin_sign");
                    } else if (z && (str.indexOf("?") >= 0 ? str.substring(0, str.indexOf("?")) : str).endsWith(WebViewSettings.URL_REGISTER_LANDING)) {
                        // Reached when opened from that action and the URL, with any query string
                        // cut off, ends with the register landing path; content_type records
                        // whether the content was a sample or free.
                        Bundle bundle = new Bundle();
                        if (ErrorDialogRunnable.getInstance().isSample(this.activity.contentsId)) {
                            bundle.putString("content_type", "sample");
                        } else {
                            bundle.putString("content_type", "free");
                        }
                        AnalyticsTracker.getInstance().logEvent("begin_sign", bundle);
                    }
                    AnalyticsTracker.getInstance().trackScreenName(this.activity, str2);
                }
            } catch (Exception e2) {
            }
        }
    }
}
