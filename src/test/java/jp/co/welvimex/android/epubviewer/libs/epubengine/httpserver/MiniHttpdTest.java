/*
 * Feeds raw request text to MiniHttpd.HttpRequest and checks the parsed method, path, query
 * parameters, headers and Range. It then runs a real MiniHttpd with an overridden process method
 * over a socket.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class MiniHttpdTest {
    private static InputStream request(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void parsesUriParamsHeadersAndByteRange() throws IOException {
        MiniHttpd.HttpRequest req = new MiniHttpd.HttpRequest(request(
                "get /OEBPS/page1.xhtml?auth=secret&flag HTTP/1.1\r\nRange: bytes=10-19\r\nUser-Agent: UA\r\n\r\n"));
        // The lower-case method still parses as GET, and the query is split off the path.
        assertEquals(MiniHttpd.Method.GET, req.method);
        assertEquals("/OEBPS/page1.xhtml", req.uri);
        assertEquals("secret", req.params.getProperty("auth"));
        // A parameter without = is kept with an empty value.
        assertEquals("", req.params.getProperty("flag"));
        // Header names are looked up in lower case, whatever case the request used.
        assertEquals("UA", req.header.getProperty("user-agent"));
        assertEquals(10, req.range.start);
        assertEquals(19, req.range.end);
    }

    @Test
    public void suffixOrOpenRangesFollowTheRules() throws IOException {
        // A suffix range for the last 500 bytes is not parsed and leaves range null. An open range
        // keeps its start and sets end to -1.
        assertNull(new MiniHttpd.HttpRequest(request("GET /a HTTP/1.0\r\nRange: bytes=-500\r\n\r\n")).range);
        assertEquals(-1, new MiniHttpd.HttpRequest(request("GET /a HTTP/1.0\r\nRange: bytes=5-\r\n\r\n")).range.end);
    }

    @Test(expected = MiniHttpd.BadRequestException.class)
    public void requestLineWithoutUriIsRejected() throws IOException {
        // A request line with only a method has no URI to parse.
        new MiniHttpd.HttpRequest(request("GET\r\n\r\n"));
    }

    @Test
    public void servesTheResponseOverASocket() throws Exception {
        int port;
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The server builds the reply from the HttpResponse that process returns.
        MiniHttpd server = new MiniHttpd(port) {
            @Override
            public HttpResponse process(HttpRequest request) {
                return new HttpResponse(Status.OK, "text/plain", "page " + request.uri);
            }
        };
        // stop in finally frees the port even when an assertion fails.
        server.start();
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.getOutputStream().write("GET /x HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
            assertEquals(true, reply.startsWith("HTTP/1.0 200 OK"));
            assertEquals(true, reply.endsWith("\r\n\r\npage /x"));
        } finally {
            server.stop();
        }
    }
}
