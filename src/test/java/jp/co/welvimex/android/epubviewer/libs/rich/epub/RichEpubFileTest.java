/*
 * Tests RichEpubFile on small in-memory TestEpub books built from one two-page manifest and spine.
 * A manifest item of the feature-list plist media type makes a book rich, and the features listed
 * per page decide whether the native viewer supports that page. The book's resource provider,
 * served by HttpServer, returns the RichContextDelegate script to a request whose User-Agent
 * carries the book's password. A WebPageView for a page keeps that password out of its own user
 * agent, yet its WebViewClient still serves the page's bytes. Both serving tests first initialize
 * RichContextDelegate with a wrapper around the book.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.TestEpub;
import jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver.HttpServer;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.EpubFileJavascriptInterfaceWrapper;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichContextDelegate;
import jp.co.welvimex.android.epubviewer.libs.rich.view.webview.WebPageView;
import jp.co.welvimex.android.epubviewer.libs.shueisha.app.IViewerSetting;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichEpubFileTest {
    /**
     * Two XHTML items, with ids p1 and p2, that the spine refers to.
     */
    private static final String MANIFEST = "<item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/>";
    /**
     * The spine order makes getPages().get(0) the page p1 and get(1) the page p2.
     */
    private static final String SPINE = "<spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/></spine>";

    @Test
    public void featureListMakesABookRichAndTheServerHandsOutTheDelegateScript() throws Exception {
        // Without a feature-list item in the manifest the book is not rich.
        RichEpubFile plain = new RichEpubFile(new TestEpub("OEBPS/book.opf", TestEpub.opf("", MANIFEST, SPINE)));
        assertFalse(plain.isRich());

        RichEpubFile rich = new RichEpubFile(new TestEpub("OEBPS/book.opf", TestEpub.opf("", MANIFEST
                        + "<item id=\"f\" href=\"features.plist\" media-type=\"application/vnd.telbevo-rich-epub-feature-info-plist\"/>", SPINE),
                "OEBPS/features.plist", "<plist><dict><key>p1</key><array><string>lightbox</string><string>popup</string></array>"
                        + "<key>p2</key><array><string>movie</string></array></dict></plist>"));
        assertTrue(rich.isRich());
        // p1 lists lightbox and popup and is supported natively; p2 lists movie and is not.
        assertTrue(rich.isSupportedByNative(rich.getPages().get(0).getSingleItem()));
        assertFalse(rich.isSupportedByNative(rich.getPages().get(1).getSingleItem()));

        // The delegate must be initialized before the request, because the test compares the reply
        // with getInstance's script.
        RichContextDelegate.init(new EpubFileJavascriptInterfaceWrapper(null, null, rich, null, null));
        int port;
        // Binding port 0 finds a free port, and the socket is closed again so that HttpServer can
        // bind that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        HttpServer server = new HttpServer(rich.getResourceProvider(), port);
        try (Socket s = new Socket("127.0.0.1", port)) {
            // Under HTTP/1.0 the reply ends when the server closes the connection, which
            // readAllBytes waits for; the User-Agent header carries the book's password.
            s.getOutputStream().write(("GET /OEBPS/js/rich_context_delegate.js HTTP/1.0\r\nUser-Agent: "
                    + rich.getPassword() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply.startsWith("HTTP/1.0 200"));
            String script = new String(RichContextDelegate.getInstance().getBytes(""), StandardCharsets.UTF_8);
            // The body after the blank line that ends the headers is exactly the delegate's
            // script.
            assertEquals(true, reply.endsWith("\r\n\r\n" + script));
        } finally {
            // The server is stopped even when an assertion fails, so the port is freed.
            server.stop();
        }
    }

    @Test
    public void aWebPageKeepsThePasswordOutOfItsUserAgentAndStillGetsTheBookFiles() throws Exception {
        // Only p1 gets content, which is the page the view loads.
        RichEpubFile epub = new RichEpubFile(new TestEpub("OEBPS/book.opf", TestEpub.opf("", MANIFEST, SPINE),
                "OEBPS/p1.xhtml", "<html>one</html>"));
        Item item = epub.getPages().get(0).getSingleItem();
        RichContextDelegate.init(new EpubFileJavascriptInterfaceWrapper(null, null, epub, null, null));
        WebPageView view = new WebPageView(RuntimeEnvironment.getApplication(), epub, new IViewerSetting() {
            public WebSettings.TextSize getTextSize() { return WebSettings.TextSize.NORMAL; }
            public boolean isShowRubyEnabled() { return false; }
            public void setTextSize(WebSettings.TextSize textSize) { }
            public void enlargeTextSize() { }
            public void reduceTextSize() { }
        }, item);
        // The view's user agent is not the book's password.
        assertNotEquals(epub.getPassword(), view.getSettings().getUserAgentString());
        final Uri url = Uri.parse(epub.getUrl(item));
        // The request goes to the view's own WebViewClient, as a main-frame GET with no headers.
        WebResourceResponse page = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // The page's bytes come back unchanged, although the password was not in the request.
        assertEquals("<html>one</html>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));
    }
}
