/*
 * Recovers from a crashed WebView render process by tearing down the dead WebView and its handler,
 * then building a fresh WebView in the same layout. The teardown stops loading, detaches both
 * clients and the context menu, removes the view from its parent and destroys it before nulling
 * the field. The new view fills the webLayout container with a white background. It is then
 * re-attached to pull-to-refresh and configured by setupWebView.
 */
package app.webpage;

import app.ui.events.DelayedAction;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.telbevo.reader.R;
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity;
import jp.telbevo.reader.util.web.WebIfHandler;

public final class RenderProcessGoneListener implements WebIfHandler.OnRenderProcessGoneListener {
    public final WebPageBaseActivity activity;

    public RenderProcessGoneListener(WebPageBaseActivity webPageBaseActivity) {
        this.activity = webPageBaseActivity;
    }

    @Override
    public final void OnRenderProcessGone() {
        this.activity.webViewSettings = null;
        if (this.activity.webView != null) {
            this.activity.webView.stopLoading();
            this.activity.webView.setWebChromeClient(null);
            this.activity.webView.setWebViewClient(null);
            this.activity.unregisterForContextMenu(this.activity.webView);
            ViewGroup viewGroup = (ViewGroup) this.activity.webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.activity.webView);
            }
            this.activity.webView.destroy();
            this.activity.webView = null;
        }
        if (this.activity.webIfHandler != null) {
            // The handler's listeners are reset before the reference to it is dropped.
            this.activity.webIfHandler.initListener();
            this.activity.webIfHandler = null;
        }
        // Recreate the WebView after its render process died
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.activity.webView = new WebView(this.activity);
        this.activity.webView.setLayoutParams(layoutParams);
        this.activity.webView.setBackgroundColor(-1);
        ((LinearLayout) this.activity.findViewById(R.id.webLayout)).addView(this.activity.webView);
        // The activity must be a WebPageViewComposeActivity at this point, or the cast throws
        // ClassCastException.
        WebPageViewComposeActivity webPageViewComposeActivity = (WebPageViewComposeActivity) this.activity;
        if (webPageViewComposeActivity.swipeRefreshLayout != null) {
            webPageViewComposeActivity.swipeRefreshLayout.setupSwipeRefresh(webPageViewComposeActivity.webView, new DelayedAction(webPageViewComposeActivity, 13));
        }
        this.activity.webView.setScrollBarStyle(0);
        // setupWebView runs last, so it configures the view that is already attached to the layout
        // and to pull-to-refresh.
        this.activity.setupWebView();
    }
}
