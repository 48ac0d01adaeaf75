/*
 * Recovers from a crashed WebView renderer. It discards the old WebView and its web interface
 * handler, then puts a fresh WebView into web_frame and wires it up again through
 * setUpWebIfHandler.
 */
package app.websearch;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import jp.telbevo.reader.R;
import jp.telbevo.reader.util.web.WebIfHandler;

public final class RenderProcessGoneListener implements WebIfHandler.OnRenderProcessGoneListener {
    public final WebViewActivity activity;

    public RenderProcessGoneListener(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void OnRenderProcessGone() {

        WebViewActivity activity = this.activity;
        activity.webViewSettings = null;

        if (activity.webIfHandler != null) {

            activity.webIfHandler.initListener();
            activity.webIfHandler = null;
        }

        // The clients, the context menu and the parent are all detached before destroy(), because
        // a WebView should not be destroyed while it is still attached.
        if (activity.webView != null) {
        	
            activity.webView.stopLoading();
            activity.webView.setWebChromeClient(null);
            activity.webView.setWebViewClient(null);
            activity.unregisterForContextMenu(activity.webView);

            ViewGroup parent = (ViewGroup) activity.webView.getParent();
            
            if (parent != null) {
                parent.removeView(activity.webView);
            }

            activity.webView.destroy();
            activity.webView = null;
        }

        // -1 is MATCH_PARENT for both width and height, so the new view fills the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        activity.webView = new WebView(activity);
        activity.webView.setLayoutParams(params);

        FrameLayout frameLayout = activity.findViewById(R.id.web_frame);

        frameLayout.addView(activity.webView);

        // 0 is SCROLLBARS_INSIDE_OVERLAY.
        activity.webView.setScrollBarStyle(0);

        activity.setUpWebIfHandler();
    }
}
