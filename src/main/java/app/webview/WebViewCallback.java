package app.webview;

import loading.LoadingCallback;

/**
 * The web screens' side of their WebView: the screen itself is the loading callback that its
 * WebViewSettings reports to (also imported as web.WebViewCallback).
 */
public interface WebViewCallback extends LoadingCallback {
}
