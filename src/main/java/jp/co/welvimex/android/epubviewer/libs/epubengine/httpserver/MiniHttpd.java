/*
 * Minimal HTTP/1.0 server: the constructor binds the port and prepares a daemon accept thread, and
 * start() must then be called to begin accepting. Each accepted socket becomes an HttpSession on
 * its own daemon thread. That thread parses an HttpRequest, passes it to the subclass's process
 * and writes the result with sendResponse. stop() closes the server socket, which makes accept
 * throw and ends the loop, then joins the thread. Response length follows the data stream's
 * available() value, not any header.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;

/**
 * HTTPサーバーアクセスを提供するクラスです。
 */
public abstract class MiniHttpd {

    private final ServerSocket mServerSocket;
    private int mPort;
    private Thread mThread;

    public MiniHttpd(int port) throws IOException {
        mPort = port;
        // Binding here makes the constructor throw IOException when the port cannot be opened.
        mServerSocket = new ServerSocket(mPort);
        mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Runs until accept throws, which happens once stop() closes the socket;
                    // sessions already running go on.
                    while (true)
                        new HttpSession(mServerSocket.accept());
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        });
        // Daemon, so the accept loop does not keep the JVM alive.
        mThread.setDaemon(true);
    }

    /**
     * Called on a session thread, possibly for many connections at once; a null result sends
     * nothing.
     */
    public abstract HttpResponse process(HttpRequest request);

    /**
     * Callable once, because Thread.start throws IllegalThreadStateException on a second call.
     */
    public void start() {
        mThread.start();
    }

    public void stop() {
        try {
            mServerSocket.close();
            mThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchecked; HttpSession.run swallows it, so a malformed request gets no reply.
     */
    public static class BadRequestException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public BadRequestException(String message) {
            super(message);
        }
    }
    public enum Method {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, CONNECT,
    }
    public static class HttpRequest {
        public final Method method;
        public final String uri;
        public final Properties params = new Properties();
        public final Properties header = new Properties();
        public final Range range;

        /**
         * Reads only the request line and headers, never a body; for "GET /a?x=1 HTTP/1.1" method
         * is GET, uri "/a" and params x=1.
         */
        public HttpRequest(InputStream iis) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(iis));
            String commandLine = reader.readLine();
            if (commandLine == null) {
                throw new BadRequestException(
                        "Syntax Error.");
            } else {
            	String[] commandArgs = commandLine.split(" ");
            	if (commandArgs == null || commandArgs.length < 2) {
                    throw new BadRequestException(
                            "Syntax Error.");
            	}
            	// An unknown method makes valueOf throw IllegalArgumentException, which aborts the
            	// session.
            	method = Method.valueOf(commandArgs[0].toUpperCase());
            	String uriAndParams = commandArgs[1];
            	int sep = uriAndParams.indexOf("?");
            	if (sep < 0) {
            		uri = uriAndParams;
            	} else {
            		parseParams(uriAndParams.substring(sep + 1), params);
            		uri = uriAndParams.substring(0, sep);
            	}
            	for (;;) {
            		String headerLine = reader.readLine();
            		// The header block ends at a blank line or at end of stream.
            		if (headerLine == null || headerLine.trim().length() == 0) break;
            		parseHeader(headerLine, header);
            	}
            }
            // Found under "range" because parseHeader lowercases each key.
            range = parseRange(header.getProperty("range"));
        }
        @Override
        public String toString() {
            return "HttpRequest " + method + " " + uri;
        }
        /**
         * "a=1&b" gives a="1" and b=""; values are not URL-decoded, and a repeated key keeps its
         * last value.
         */
        private static void parseParams(String line, Properties dest) {
        	String[] paramStrings = line.split("&");
        	for (String paramString : paramStrings) {
        		String[] paramValue = paramString.split("=", 2);
        		dest.put(paramValue[0], paramValue.length > 1 ? paramValue[1] : "");
        	}
        }
        /**
         * Splits at the first colon only, so "Host: x:80" keeps "x:80"; lines without a colon are
         * dropped.
         */
        private static void parseHeader(String line, Properties dest) {
        	String[] keyValue = line.split(":", 2);
        	if (keyValue.length < 2) return;
        	dest.put(keyValue[0].trim().toLowerCase(), keyValue[1].trim());
        }
        /**
         * Only "bytes=START-END" is read: "bytes=100-199" gives (100,199), and "bytes=100-" keeps
         * end -1. "bytes=-500" has its dash at index 0 and returns null, as does a start that does
         * not parse.
         */
        private static Range parseRange(String rangeText) {
        	Range result = null;
        	final String BYTE_RANGE_PREFIX = "bytes=";
        	long start = -1;
        	long end = -1;
        	if (rangeText != null && rangeText.startsWith(BYTE_RANGE_PREFIX)) {
        		rangeText = rangeText.substring(BYTE_RANGE_PREFIX.length());
        		int separetorPos = rangeText.indexOf('-');
        		if (separetorPos > 0) {
	        		try {
	        			start = Long.parseLong(rangeText.substring(0, separetorPos));
	        			try {
	        				end = Long.parseLong(rangeText.substring(separetorPos+1));
	        			} catch (NumberFormatException ignored) { }
	        		} catch (NumberFormatException ignored) { }
        		}
        	}
        	if (start >= 0) result = new Range(start, end);
        	return result;
        }
        /**
         * end is -1 when the client gave no parsable end.
         */
        public static class Range {
        	public final long start;
        	public final long end;
            public Range(long start, long end) {
            	this.start = start;
            	this.end = end;
            }
        }
    }
    /**
     * Each toString is the code and reason written into the status line.
     */
    public enum Status {
        OK {
            @Override public String toString() { return "200 OK"; }
        },
        PARTIAL_CONTENT {
            @Override public String toString() { return "206 Partial Content"; }
        },
        RANGE_NOT_SATISFIABLE {
            @Override public String toString() { return "416 Requested Range Not Satisfiable"; }
        },
        REDIRECT {
            @Override public String toString() { return "301 Moved Permanently"; }
        },
        UNAUTHORIZED {
            @Override public String toString() { return "401 Unauthorized"; }
        },
        FORBIDDEN {
            @Override public String toString() { return "403 Forbidden"; }
        },
        NOT_FOUND {
            @Override public String toString() { return "404 Not Found"; }
        },
        INTERNAL_SERVER_ERROR {
            @Override public String toString() { return "500 Internal Server Error"; }
        },
        NOT_IMPLEMENTED {
            @Override public String toString() { return "501 Not Implemented"; }
        },
        ;
        @Override
        public abstract String toString();
    }
    public static class HttpResponse {
        public final Status status;
        public final String mime;
        public InputStream data;
        public final Properties header;
        public HttpResponse(Status status, String mimeType, InputStream data) {
            this.status = status;
            this.mime = mimeType;
            this.data = data;
            header = new Properties();
        }
        /**
         * The text is encoded with the platform default charset, and a failure leaves data null.
         */
        public HttpResponse(Status status, String mimeType, String txt) {
            this.status = status;
            this.mime = mimeType;
            header = new Properties();
            try {
                this.data = new ByteArrayInputStream(txt.getBytes());
            } catch (Exception e) {
                this.data = null;
            }
        }
        public void addHeader(String name, String value) {
            header.put(name, value);
        }
    }
    /**
     * The constructor starts the session thread at once, so the accept loop only needs to create
     * it.
     */
    public class HttpSession implements Runnable {
        private Socket mSocket;
        public HttpSession(Socket s) {
            mSocket = s;
            Thread t = new Thread(this);
            t.setDaemon(true);
            t.start();
        }
        @Override
        public void run() {
            try {
                InputStream iis = mSocket.getInputStream();
                if (iis == null) {
                    return;
                }
                HttpRequest req = new HttpRequest(iis);
                HttpResponse res = process(req);
                if (res != null)
                    sendResponse(res);
                iis.close();
                return;
            } catch (IOException ioe) {
                try {
                    sendInternalServerError("SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
                    return;
                } catch (Throwable t) {
                }
            } catch (Exception e) {
            }
        }
        public void sendInternalServerError(String message) throws IOException {
            sendResponse(new HttpResponse(Status.INTERNAL_SERVER_ERROR, "text/plain", message));
        }
        /**
         * Writes the status line, Content-Type, the headers in Properties hash order and a blank
         * line. It then copies available() bytes in 1024-byte chunks: 2500 bytes go as 1024, 1024
         * and 452. The copy stops early if read returns no data. Closing the socket's output
         * stream ends the connection.
         */
        public void sendResponse(HttpResponse r) throws IOException {
            DataOutputStream os = new DataOutputStream(mSocket.getOutputStream());
            os.writeBytes("HTTP/1.0 " + r.status + " " + "\r\n");
            os.writeBytes("Content-Type: " + r.mime + " " + "\r\n");
            for (Enumeration<?> e = r.header.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                os.writeBytes(key + ": " + r.header.getProperty(key) + "\r\n");
            }
            os.writeBytes("\r\n");
            int pending = r.data.available();
            byte[] tmp = new byte[1024];
            while (pending > 0) {
                int l = r.data.read(tmp, 0, pending > tmp.length ? tmp.length : pending);
                if (l <= 0) {
                    break;
                }
                os.write(tmp, 0, l);
                pending -= l;
            }
            os.flush();
            os.close();
            r.data.close();
        }
    }
}
