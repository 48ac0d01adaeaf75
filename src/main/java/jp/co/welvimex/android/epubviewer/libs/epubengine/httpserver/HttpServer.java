/*
 * Serves ResourceProvider content over MiniHttpd, and the constructor starts the accept thread.
 * process first checks the password in authentication, then createResponse builds the reply: 404
 * for a missing stream, 416 or 206 for a byte range, 200 otherwise. Any exception while building
 * the reply becomes a 500 that carries the exception text. Each 200, 206 and 416 reply gets ETag
 * and Accept-Ranges headers.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class HttpServer extends MiniHttpd {

    private static final String LOG_TAG = "HttpServer";

    private ResourceProvider mProvider;

    public HttpServer(ResourceProvider resolver, int port) throws IOException {
        super(port);
        // Assigned before start(), since process may run on a session thread as soon as the accept
        // loop begins.
        mProvider = resolver;
        start();
    }

    /**
     * Passes when the User-Agent header or the auth query parameter equals the provider password;
     * the header key is lowercase because MiniHttpd lowercases header names.
     */
    private boolean authentication(Properties header, Properties params) {
        String userAgent = (String) header.get("user-agent");
        String auth = (String) params.get("auth");
        // Either value may carry the password, so only their presence is logged
        LogUtil.v(LOG_TAG, "User-Agent=" + (userAgent != null ? "***" : null) + ", auth=" + (auth != null ? "***" : null));
        if (userAgent != null && userAgent.equals(mProvider.getPassword())) {
            LogUtil.v(LOG_TAG, "authentication ok (A)");
            return true;
        }
        if (auth != null && auth.equals(mProvider.getPassword())) {
            LogUtil.v(LOG_TAG, "authentication ok (B)");
            return true;
        }
        LogUtil.v(LOG_TAG, "Check authentication failed");
        return false;
    }

    private HttpResponse createResponse(HttpRequest req) throws FileNotFoundException, IOException {
        final InputStream originalIs = mProvider.getInputStream(req.uri);
        // A null stream means the resource is missing, and the request gets 404 before type or
        // length are asked for.
        if (originalIs == null) {
            return new HttpResponse(Status.NOT_FOUND, "text/plain", "Error 404");
        } else {
            HttpResponse res;
            String mime = mProvider.getContentType(req.uri);
            long contentLength = mProvider.getContentLength(req.uri);
            // Hex hash of the URI joined with the provider's hash code, so it stays stable for one
            // URI while that hash code is unchanged.
            String etag = Integer.toHexString((req.uri + mProvider.hashCode())
                    .hashCode());
            if (req.range != null) {
                // A start at or past the end, such as bytes=1000- on 1000 bytes, gets 416.
                if (req.range.start >= contentLength) {
                    res = new HttpResponse(Status.RANGE_NOT_SATISFIABLE,
                            "text/plain", "");
                    res.addHeader("Content-Range", "bytes 0-0/"
                            + contentLength);
                    LogUtil.w(LOG_TAG,
                            "Range overflow ");
                } else {
                    // An open range comes with end -1 and is stretched to the last byte: 1000
                    // bytes with bytes=200- gives end 999 and dataLen 800.
                    long dataLen, start = req.range.start, end = req.range.end < 0 ? contentLength - 1
                            : req.range.end;
                    dataLen = end - start + 1;
                    if (dataLen < 0) {
                        dataLen = 0;
                    }
                    final long availableLength = dataLen;
                    // available() reports dataLen, and MiniHttpd.sendResponse copies exactly that
                    // many bytes, so the body stops at the range end even though read() passes
                    // through to the whole stream.
                    InputStream is = new InputStream() {
                        private int available = (int) availableLength;

                        @Override
                        public int available() {
                            return available;
                        }

                        @Override
                        public int read() throws IOException {
                            return originalIs.read();
                        }

                        @Override
                        public void close() throws IOException {
                            originalIs.close();
                        }

                        // skip drops IOException from its throws clause, so sneakyRethrow's
                        // generic cast rethrows checked failures unchecked.
                        @Override
                        public long skip(long n) {
                            try {
                                return originalIs.skip(n);
                            } catch (Throwable e) {
                                throw sneakyRethrow(e);
                            }
                        }

                        private <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T { throw (T)t; }
                    };
                    is.skip(req.range.start);
                    res = new HttpResponse(Status.PARTIAL_CONTENT, mime, is);
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes "
                            + req.range.start + "-" + end + "/" + contentLength);
                    LogUtil.v(LOG_TAG, "Range response " + req.range.start
                            + "-" + end + "(" + dataLen + ")");
                }
            } else {
                // The provider stream is sent as it is, and the byte count comes from its own
                // available().
                res = new HttpResponse(Status.OK, mime, originalIs);
                res.addHeader("Content-Length", "" + contentLength);
            }
            LogUtil.v(LOG_TAG, "Response ok " + mime + ", length=" + contentLength);
            res.addHeader("ETag", etag);
            res.addHeader("Accept-Ranges", "bytes");
            return res;
        }
    }

    @Override
    public HttpResponse process(HttpRequest req) {
        LogUtil.v(LOG_TAG, req.toString());
        if (!authentication(req.header, req.params)) {
            return new HttpResponse(Status.UNAUTHORIZED, "text/plain",
                    "Unauthorized");
        }
        // Any failure in createResponse, checked or runtime, still yields a reply instead of
        // leaving the session silent.
        try {
            return createResponse(req);
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
            return new HttpResponse(Status.INTERNAL_SERVER_ERROR,
                    "text/plain", e.toString());
        }
    }

}
