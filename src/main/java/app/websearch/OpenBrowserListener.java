/*
 * Opens a link from the web page in an outside app, asking first unless the user has turned the
 * confirmation off.
 */
package app.websearch;

import android.content.Intent;
import android.net.Uri;

import jp.telbevo.reader.util.web.WebIfHandler;
import jp.telbevo.reader.util.web.WebViewUtil;

public final class OpenBrowserListener implements WebIfHandler.OnReceivedOpenBrwserListener {
    public final WebViewActivity activity;

    public OpenBrowserListener(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void OnReceivedOpenBrwser(String url) {

        // isConfirmDialog returns false when no choice has been saved, so a message dialog showing
        // the URL appears instead.
        if (!WebViewUtil.isConfirmDialog()) {

            WebViewActivity.showMessageDialog(this.activity, url);
            return;
        }

        Uri uri = Uri.parse(url);

        WebViewUtil.startActivityIgnoreException(this.activity, new Intent("android.intent.action.VIEW", uri));
    }
}
