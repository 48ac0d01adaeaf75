/*
 * One object serves both listener interfaces, and kind selects behaviour and the owner's expected
 * type. The content-event methods ignore kind and owner and pass the id to
 * BookDatabase.loadTitleMap. webIfUrl reads the owner's web view and helper, asks
 * DomainListManager for the URL's user-agent type, handles the store page's exits first, then
 * switches the agent and returns false so the web view loads the URL.
 */
package app.callbacks;

import android.webkit.WebView;

import app.storage.BookDatabase;
import app.storage.ContentEventListener;
import app.storage.DomainListManager;
import app.storage.UserAgentType;
import app.webpage.OpenBrowserListener;
import app.webpage.WebPageBaseActivity;
import app.websearch.WebViewActivity;
import jp.telbevo.reader.util.web.IWebViewURL;
import jp.telbevo.reader.util.web.WebViewUtil;
import viewer.BinBUrls;

/**
 * Callbacks a screen hands on, by kind. 13: the download dialog's access-error listener; a removed
 * or unsupported content has its stored book deleted, as the shelf and viewer listeners do.
 * 27 (login web view) and 28 (store web page): the URL check; a web URL is loaded by the web view
 * with the user agent its domain asks for (28: outside the domain list, in the browser).
 */
public final class ActivityRegistrationCallback implements ContentEventListener, IWebViewURL {
    /**
     * For webIfUrl it must be a WebViewActivity when kind is 27, and a WebPageBaseActivity for any
     * other kind, or the cast throws.
     */
    public final Object owner;
    public final int kind;

    public ActivityRegistrationCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onRemove(String contentsId) {
        BookDatabase.getInstance().loadTitleMap(contentsId);
    }

    @Override
    public void onNoSupportContent(String contentsId) {
        BookDatabase.getInstance().loadTitleMap(contentsId);
    }

    @Override
    public boolean webIfUrl(String url) {
        WebView webView;
        WebViewUtil webViewUtil;
        // Every kind other than 27, including 13, is read as a WebPageBaseActivity here.
        if (kind == 27) {
            webView = ((WebViewActivity) owner).webView;
            webViewUtil = ((WebViewActivity) owner).webViewUtil;
        } else {
            webView = ((WebPageBaseActivity) owner).webView;
            webViewUtil = ((WebPageBaseActivity) owner).webViewUtil;
        }
        // Looked up once and shared by the kind-28 exits and the agent switch below.
        UserAgentType uaType = DomainListManager.getInstance().getUserAgentType(url);
        if (kind == 28) {
            WebPageBaseActivity page = (WebPageBaseActivity) owner;
            // As the store page always did: the web viewer's close page leaves for the shelf, and a
            // domain outside the list opens in the browser (after the confirmation, unless declined).
            if (uaType == UserAgentType.CUSTOM_UA && !BinBUrls.isBinBUrl(url)
                    && url.contains(WebPageBaseActivity.resourceBundle.getString("bibCloseUrl"))) {
                // The flag is set before returnToShelf, so leaving skips the history back step.
                page.skipHistoryBack = true;
                page.returnToShelf();
                return true;
            }
            if (uaType == UserAgentType.OUTSITE_BROWER) {
                if (page.webViewSettings != null) {
                    // The last loading URL is cleared only when settings exist, before the page is
                    // handed to the browser.
                    page.webViewSettings.setLastLoadingUrl(null);
                }
                new OpenBrowserListener(page).OnReceivedOpenBrwser(url);
                return true;
            }
        }
        // Any other type leaves the current agent as is; for example, kind 27 with OUTSITE_BROWER
        // changes nothing and still loads in the web view.
        if (uaType == UserAgentType.DEFAULT_UA) {
            webViewUtil.setDefaultUserAgent(webView);
        } else if (uaType == UserAgentType.CUSTOM_UA) {
            webViewUtil.setUserAgent(webView);
        }
        // false: the web view loads the URL itself.
        return false;
    }

    @Override
    public String convertUrlBeforeLoad(String url) {
        // Returned unchanged, so the web view loads exactly the string it was given.
        return url;
    }
}
