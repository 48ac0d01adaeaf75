/*
 * Routes a request to open a URL in an external browser: directly when the stored confirm flag is
 * set (DialogButtonListener sets it when the box is ticked), otherwise through the activity's
 * check dialog.
 */
package app.webpage;

import jp.telbevo.reader.util.web.WebIfHandler;
import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * 外部ブラウザ起動時のリスナ。
 */
public final class OpenBrowserListener implements WebIfHandler.OnReceivedOpenBrwserListener {

    public final WebPageBaseActivity activity;

    public OpenBrowserListener(final WebPageBaseActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void OnReceivedOpenBrwser(final String url) {
        if (WebViewUtil.isConfirmDialog()) {
            this.activity.openExternalUrl(url);
        } else {
            WebPageBaseActivity.showCheckDialog(this.activity, url);
        }
    }
}
