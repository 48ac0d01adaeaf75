/*
 * Both page callbacks receive the page's URL, while progress carries only the percentage.
 */
package loading;

/**
 * Told by the WebView client of a page's loading: its start, its progress (0 to 100) and its end.
 */
public interface LoadingCallback {
    void onPageStarted(String url);

    void onProgressChanged(int progress);

    void onPageFinished(String url);
}
