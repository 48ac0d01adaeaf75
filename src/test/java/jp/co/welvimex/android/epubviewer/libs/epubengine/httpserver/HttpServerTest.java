/*
 * Starts the book's HTTP server on a free port over a one-page EPUB and talks raw HTTP/1.0 to it
 * through sockets. A file is served only with the password, given either as the User-Agent header
 * or as the auth parameter. A missing file gives 404, and byte ranges are answered with only the
 * bytes asked for.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.TestEpub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
    /**
     * The page is 23 characters, so byte offsets into it are easy to trace in the range test.
     */
    private static final String PAGE = "<html>0123456789</html>";
    private HttpServer mServer;
    private int mPort;

    @Before
    public void setUp() throws Exception {
        EpubFile epub = new EpubFile(new TestEpub("OEBPS/book.opf", TestEpub.opf("",
                "<item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\"/>",
                "<spine><itemref idref=\"p1\"/></spine>"), "OEBPS/p1.xhtml", PAGE), "pw");
        // Binding port 0 picks a free port; the probe socket is closed so the server can bind that
        // port.
        try (ServerSocket probe = new ServerSocket(0)) {
            mPort = probe.getLocalPort();
        }
        mServer = new HttpServer(epub, mPort);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private String get(String path, String headers) throws Exception {
        try (Socket s = new Socket("127.0.0.1", mPort)) {
            // Headers passed in must each end in CRLF, and the extra CRLF ends the request. An
            // HTTP/1.0 reply ends when the server closes, so readAllBytes returns the whole reply.
            s.getOutputStream().write(("GET " + path + " HTTP/1.0\r\n" + headers + "\r\n").getBytes(StandardCharsets.US_ASCII));
            InputStream in = s.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesABookFileOnlyToTheHolderOfThePassword() throws Exception {
        assertTrue(get("/OEBPS/p1.xhtml", "User-Agent: browser\r\n").startsWith("HTTP/1.0 401"));

        String reply = get("/OEBPS/p1.xhtml", "User-Agent: pw\r\n");
        assertTrue(reply.startsWith("HTTP/1.0 200 OK"));
        assertTrue(reply.contains("Content-Type: application/xhtml+xml"));
        assertTrue(reply.endsWith("\r\n\r\n" + PAGE));

        assertTrue(get("/OEBPS/p1.xhtml?auth=pw", "").endsWith(PAGE));
        assertTrue(get("/OEBPS/none.xhtml?auth=pw", "").startsWith("HTTP/1.0 404"));
    }

    @Test
    public void answersARangeWithThoseBytesOnly() throws Exception {
        String reply = get("/OEBPS/p1.xhtml?auth=pw", "Range: bytes=6-9\r\n");
        assertTrue(reply.startsWith("HTTP/1.0 206"));
        assertTrue(reply.contains("Content-Range: bytes 6-9/" + PAGE.length()));
        // Bytes 6 to 9 of the page are the digits 0123.
        assertTrue(reply.endsWith("\r\n\r\n0123"));

        // An open range from 20 runs to the end, which is the last three bytes. A start of 99 lies
        // past the 23-byte page, so the answer is 416.
        assertTrue(get("/OEBPS/p1.xhtml?auth=pw", "Range: bytes=20-\r\n").endsWith("\r\n\r\nml>"));
        assertTrue(get("/OEBPS/p1.xhtml?auth=pw", "Range: bytes=99-\r\n").startsWith("HTTP/1.0 416"));
    }
}
