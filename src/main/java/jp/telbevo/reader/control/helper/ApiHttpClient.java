/*
 * Builds HTTPS URLs for the store API, runs JSON requests against them, and returns each parsed
 * response as a HashMap. Callers fill the shared params map with credentials, device info or
 * single entries, then call one of the POST or GET methods. Each of those methods adds format=json
 * to the map it sends, applies the common timeout and header settings, and requires HTTP 200. Two
 * methods run the connection on an HttpRequestThread and join it; the other two run it on the
 * calling thread and choose a parser from the URL. The timeoutMs field and both pending flags
 * persist on the instance, so the 5-second timeout set by fetchJsonByGet also applies to later
 * requests.
 */
package jp.telbevo.reader.control.helper;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.ServerConfig;
import app.display.StringUtil;
import app.format.BuildFlavor;
import app.prefs.DisposableAcquisition;
import app.prefs.HistoryAcquisition;
import app.storage.CommonEnvironment;
import app.storage.ReaderModel;
import app.workdb.CollectionsUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.error.ApiException2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.EnvironmentModel;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.util.web.WebViewSettings;

public final class ApiHttpClient {
    public static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * Used for both connect and read timeouts while timeoutMs is 0: 180000 ms is three minutes.
     */
    public static final int DEFAULT_TIMEOUT_MS = 180000;
    public static final int READ_TIMEOUT_MS = 5000;
    public static final int SHORT_TIMEOUT_MS = 3000;
    /**
     * Supplies parameter names, URL segments and command paths by key. It is loaded once in the
     * static initializer.
     */
    public static final ResourceBundle resources;

    /**
     * When set, the next successful fetchJsonByGet that has a Date header saves it through
     * DisposableAcquisition and clears the flag, but only if pendingUserIdSend is not also set.
     */
    public boolean pendingDeviceIdSend = false;

    /**
     * Entries stay in this map between calls, so a later request resends every earlier key plus
     * format=json.
     */
    public HashMap params = null;
    public boolean pendingUserIdSend = false;
    /**
     * 0 selects DEFAULT_TIMEOUT_MS. Any other value is applied as both the connect and the read
     * timeout.
     */
    public int timeoutMs = 0;

    public ApiHttpClient() {
        this.params = new HashMap<>();
    }

    /**
     * Puts the model's statusText under "password" and its statusCode under "user_id". Calling
     * this again replaces the earlier values.
     */
    public final void putCredentials(ReaderModel auth) {
        getParams().put("password", auth.statusText);
        getParams().put("user_id", auth.statusCode);
    }

    /**
     * The UDID's parameter name comes from the bundle key "udidName", trimmed; the version comes
     * from the environment model.
     */
    public final void putDeviceInfo(EnvironmentModel env2) {
        String udid = DeviceUtil.getUdid();

        getParams().put("version", env2.getSoftwareVersion());
        getParams().put(resources.getString("udidName").trim(), udid);
    }

    public final void putParam(String key, String value) {
        getParams().put(key, value);
    }

    /**
     * Makes the next successful fetchJsonByGet save the server Date header through
     * HistoryAcquisition.
     */
    public final void markUserIdPending() {
        this.pendingUserIdSend = true;
    }

    /**
     * POSTs the shared params as a form body on an HttpRequestThread, then joins it, so the caller
     * still blocks until the request ends. A failure stored by the thread becomes an IOException
     * and a non-200 code an ApiException2. sneakyThrow rethrows either one without a throws
     * clause, and the thread's result map is returned.
     */
    public final HashMap fetchJsonInBackground(URL url) {
        try {
            String obj3 = url.toString();

            URL url2 = new URL(obj3);
            Logger2.trace();

            HttpsURLConnection conn = ApiHttpClient.openConnection(url2);
            applyCommonHeaders(conn);

            // The key is added to the shared map itself, so it is still there for the next
            // request.
            getParams().put("format", "json");

            String str = CollectionsUtil.toQueryString(getParams());

            try {
                Logger2.debug();
            } catch (Exception e) {
                Logger2.debug();
            }

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            try {
                HttpRequestThread thread = new HttpRequestThread(this, conn, str);
                thread.start();
                // join must finish before the thread's exception, responseCode and result fields
                // are read; they are filled by the thread.
                thread.join();

                if (thread.exception != null) {
                    throw new IOException(thread.exception);
                }
                if (thread.responseCode != 200) {
                    throw new ApiException2("http execute failed");
                }
                return thread.result;
            } catch (InterruptedException e2) {
                throw new IOException(e2);
            } catch (Throwable th) {
                throw th;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds a GET URL from str and the caller's map rather than the shared params, and runs it on
     * an HttpRequestThread like the POST above. The caller's map gains format=json.
     */
    public final HashMap getJsonWithParams(String str, HashMap params) {
        try {
            String url = str + "?";
            params.put("format", "json");

            for (String key : (Set<String>) params.keySet()) {
                // String values come encoded by their callers; a list (the search keywords) is
                // encoded here, in the form the API reads: "[a, b]".
                Object value = params.get(key);
                if (value instanceof List) {
                    value = URLEncoder.encode(value.toString(), "UTF-8");
                }
                // Keys come in HashMap order; for example {a=1, format=json} may give
                // "base?format=json&a=1&".
                url = url + key + "=" + value + "&";
            }

            // format=json is always present, so there is always an "&" to cut;
            // "base?format=json&a=1&" becomes "base?format=json&a=1".
            String urlTrimmed = url.substring(0, url.lastIndexOf("&"));
            Logger2.trace();

            HttpsURLConnection conn = ApiHttpClient.openConnection(new URL(urlTrimmed));
            applyCommonHeaders(conn);

            try {
                // No body string is given to this thread, unlike the POST path.
                HttpRequestThread thread = new HttpRequestThread(this, conn);
                thread.start();
                thread.join();

                if (thread.exception != null) {
                    throw new IOException(thread.exception);
                }
                if (thread.responseCode != 200) {
                    throw new ApiException2("http execute failed");
                }
                return thread.result;
            } catch (InterruptedException e2) {
                throw new IOException(e2);
            } catch (Throwable th) {
                throw th;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Runs a GET on the calling thread and unwraps gzip. It picks a parser from the response URL
     * and can save the server Date. Every failure is rethrown as an IOException, and the stream
     * and connection are released in finally.
     */
    public final HashMap fetchJsonByGet(String str, HashMap params) throws IOException {
        HashMap data = new HashMap();
        String url = str + "?";
        params.put("format", "json");

        for (String key : (Set<String>) params.keySet()) {
            // Values are appended as given, with no encoding here, not even for lists.
            url = url + key + "=" + params.get(key) + "&";
        }

        String urlTrimmed = url.substring(0, url.lastIndexOf("&"));
        Logger2.trace();

        HttpsURLConnection conn2 = ApiHttpClient.openConnection(new URL(urlTrimmed));
        // Replaces the instance timeout, so it stays at 5000 ms for every later request on this
        // object.
        this.timeoutMs = CONNECT_TIMEOUT_MS;
        applyCommonHeaders(conn2);

        InputStream input = null;

        try {
            // Such a URL is not requested; the empty result is returned.
            if (StringUtil.isEmpty(conn2.getURL().toString())) {
                return data;
            }

            conn2.setRequestMethod("GET");
            conn2.setDoInput(true);
            conn2.connect();

            if (conn2.getResponseCode() != 200) {
                throw new ApiException2("http execute failed");
            }

            // Only a Content-Encoding of exactly "gzip" is unwrapped; any other encoding is read
            // as is.
            if (ApiHttpClient.isGzipEncoded(conn2)) {
                InputStream is1 = conn2.getInputStream();
                input = new GZIPInputStream(is1);
            } else {
                input = conn2.getInputStream();
            }

            String urlStr = conn2.getURL().toString();

            // indexOf > 0 requires the path to appear after the first character, which holds
            // inside a full URL. Cloud responses get the "markermemo" flag when that text appears
            // anywhere in the URL.
            if (urlStr.indexOf(resources.getString("getCloudUrl")) > 0) {
                boolean xapage = urlStr.indexOf("markermemo") >= 0;
                data = DeviceUtil.parseCloudJson(input, xapage);
            } else if (urlStr.indexOf(resources.getString("noChargePrimeCmd")) > 0) {
                // For this command the raw JSON text is returned under the key "json" instead of
                // being parsed.
                String jsonStringData = DeviceUtil.readJsonString(input);

                data.put("json", jsonStringData);
            } else {
                data = DeviceUtil.parseJsonMap("data", input);
            }

            // At most one flag is cleared per response, the user one first. A flag stays set when
            // the Date header is missing, so a later call tries again.
            if (this.pendingUserIdSend || this.pendingDeviceIdSend) {
                Map headers = conn2.getHeaderFields();
                String date = ApiHttpClient.getDateHeader(headers);

                if (date != null && data != null) {
                    if (this.pendingUserIdSend) {
                        new HistoryAcquisition();
                        HistoryAcquisition.saveServerDate(date);
                        this.pendingUserIdSend = false;
                    } else if (this.pendingDeviceIdSend) {
                        new DisposableAcquisition();
                        DisposableAcquisition.saveServerDate(date);
                        this.pendingDeviceIdSend = false;
                    }
                }
            }
        } catch (SocketTimeoutException socketTimeoutException) {
            socketTimeoutException.getMessage();
            Objects.toString(conn2.getURL());
            Logger2.debug();
            throw new IOException(socketTimeoutException);
        } catch (IOException e) {
            e.getMessage();
            Objects.toString(conn2.getURL());
            Logger2.debug();
            throw new IOException(e);
        } catch (Exception e) {
            e.getMessage();
            Objects.toString(conn2.getURL());
            Logger2.debug();
            throw new IOException(e);
        } finally {
            // finally also runs after the early empty-URL return.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger2.logException(e);
                }
            }
            conn2.disconnect();
        }
        return data;
    }

    /**
     * Does the same form POST as fetchJsonInBackground but on the calling thread, with explicit
     * stream handling and a URL-based parser choice.
     */
    public final HashMap postFormForMap(URL url) throws IOException {
        url.toString();

        Logger2.trace();

        HttpsURLConnection conn = ApiHttpClient.openConnection(url);
        applyCommonHeaders(conn);

        getParams().put("format", "json");

        String str = CollectionsUtil.toQueryString(getParams());

        try {
            Logger2.debug();
        } catch (Exception e) {
            Logger2.debug();
        }

        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        DataOutputStream dos = null;
        InputStream is = null;
        HashMap data = new HashMap();

        try {
            // Such a URL is not requested; the empty result is returned.
            if (StringUtil.isEmpty(conn.getURL().toString())) {
                return data;
            }

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // The body is written and closed before the response code is read. The later connect()
            // has no effect on a connection that is already open.
            dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(str);
            dos.flush();

            dos.close();

            conn.connect();

            if (conn.getResponseCode() != 200) {
                throw new ApiException2("http execute failed");
            }

            if (ApiHttpClient.isGzipEncoded(conn)) {
                InputStream iss = conn.getInputStream();
                is = new GZIPInputStream(iss);
            } else {
                is = conn.getInputStream();
            }

            // Here a match at any position counts (>= 0), unlike the > 0 test in the GET path.
            if (url.toString().indexOf(resources.getString("setCloudUrl")) >= 0) {
                data = DeviceUtil.parseCloudJson(is, false);
            } else {
                ServerConfig.getInstance();
                // The null root key is used only when the URL contains both the recommend host and
                // the kinesisLogCmd path. If either is absent, the response is parsed with "data".
                if (url.toString().indexOf("recommend.store.example") < 0 || url.toString().indexOf(resources.getString("kinesisLogCmd")) < 0) {
                    data = DeviceUtil.parseJsonMap("data", is);
                } else {
                    data = DeviceUtil.parseJsonMap(null, is);
                }
            }

            return data;

        } catch (SocketTimeoutException socketTimeoutException) {
            socketTimeoutException.getMessage();
            Objects.toString(conn.getURL());
            Logger2.debug();
            throw new IOException(socketTimeoutException);
        } catch (IOException e) {
            e.getMessage();
            Objects.toString(conn.getURL());
            Logger2.debug();
            throw new IOException(e);
        } catch (Exception e) {
            e.getMessage();
            Objects.toString(conn.getURL());
            Logger2.debug();
            throw new IOException(e);
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    Logger2.logException(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    Logger2.logException(e2);
                }
            }
            conn.disconnect();
        }
    }

    /**
     * The host follows the build flavor: a fixed host for PROD, the config prefix in front of it
     * for DEV, empty for MOCK, and null otherwise. The middle path segment is chosen by matching
     * path2 against groups of bundle paths: cloud, download, log upload, or the general one. The
     * port is always 443.
     */
    public static URL buildApiUrl(String path2) throws MalformedURLException {
        ResourceBundle resources = ApiHttpClient.resources;
        String proto = resources.getString("protocolHttps").trim();

        ServerConfig config = ServerConfig.getInstance();
        String host;
        switch (BuildFlavor.of("prod")) {
            case PROD:
                host = "store.example";
                break;
            case MOCK:
                host = "";
                break;
            case DEV:
                host = config.prefix + ".store.example";
                break;
            default:
                host = null;
                break;
        }

        String typeURL;

        if (!path2.equals(resources.getString("getCloudUrl"))
                && !path2.equals(resources.getString("setCloudUrl"))
                && !path2.equals(resources.getString("updateRecentlyReadUrl"))
                && !path2.equals(resources.getString("deleteRecentlyReadUrl"))) {
            if (!path2.equals(resources.getString("downloadCompleteRecCmd"))
                    && !path2.equals(resources.getString("downloadCompleteRec2Cmd"))
                    && !path2.equals(resources.getString("downloadcontentsUrl"))
                    && !path2.equals(resources.getString("downloaddirectUrl"))
                    && !path2.equals(resources.getString("licenseTokenCmd"))
                    && !path2.equals(resources.getString("fontResURL"))) {
                if (path2.equals(resources.getString("loguploadUrl"))) {
                    typeURL = resources.getString("logTypeUrl").trim();
                } else {
                    typeURL = resources.getString("typeURL").trim();
                }
            } else {
                typeURL = resources.getString("downloadTypeUrl").trim();
            }
        } else {
            typeURL = resources.getString("cloudTypeUrl").trim();
        }

        String path;
        // path2 must be non-empty. With typeURL "api", both "x" and "/x" give "/api/x". With
        // "api/", path2 is appended unchanged, so "/x" gives "/api//x".
        if (typeURL.charAt(typeURL.length() - 1) != '/') {
            if (path2.charAt(0) != '/') {
                path = "/" + typeURL + "/" + path2;
            } else {
                path = "/" + typeURL + path2;
            }
        } else {
            path = "/" + typeURL + path2;
        }

        return new URL(proto, host, 443, path);
    }

    /**
     * Fixed host, port 443. For example, "a/b" becomes "/a/b" and "/a/b" is kept. An empty path2
     * throws StringIndexOutOfBoundsException.
     */
    public static URL buildRecommendUrl(String path2) throws MalformedURLException {
        ResourceBundle resources = ApiHttpClient.resources;
        String proto = resources.getString("protocolHttps").trim();

        ServerConfig.getInstance();
        String host = "recommend.store.example";
        String path = path2;
        if (path2.charAt(0) != '/') {
            path = "/" + path2;
        }

        return new URL(proto, host, 443, path);
    }

    /**
     * Must run before the connection opens, because request properties can no longer be set after
     * that. The custom header named by "BLbrowserUA" carries externalRootPath plus ";" or an empty
     * value. Accept-Encoding asks for gzip or deflate.
     */
    public final void applyCommonHeaders(HttpsURLConnection conn) {
        if (this.timeoutMs == 0) {
            conn.setConnectTimeout(DEFAULT_TIMEOUT_MS);
            conn.setReadTimeout(DEFAULT_TIMEOUT_MS);
        } else {
            conn.setConnectTimeout(this.timeoutMs);
            conn.setReadTimeout(this.timeoutMs);
        }

        conn.getConnectTimeout();
        Objects.toString(conn.getURL());
        Logger2.debug();
        conn.setRequestProperty("User-Agent", WebViewSettings.getUserAgent());

        if (CommonEnvironment.externalRootPath != null) {
            String a = CommonEnvironment.externalRootPath + ";";
            conn.setRequestProperty(resources.getString("BLbrowserUA").trim(), a);
        } else {
            conn.setRequestProperty(resources.getString("BLbrowserUA").trim(), "");
        }

        conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
    }

    /**
     * Recreates the map if it was set to null, so callers always get a non-null map.
     */
    public final HashMap getParams() {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        return this.params;
    }

    /**
     * Returns the first value of the "Date" header list. It returns null for a null map, a missing
     * key or an empty list.
     */
    public static String getDateHeader(Map headers) {
        if (headers != null && headers.get("Date") != null && ((List) headers.get("Date")).size() > 0) {
            return (String) ((List) headers.get("Date")).get(0);
        }
        return null;
    }

    /**
     * Returns -1 when there is no active network or it is not connected. Otherwise it returns the
     * ConnectivityManager type constant.
     */
    public static int getActiveNetworkType() {
        Context app = MainApplication.appContext;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService("connectivity");
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return -1;
        }
        return ni.getType();
    }

    /**
     * Logs the error and returns null if opening fails. The cast requires an https URL.
     */
    public static HttpsURLConnection openConnection(URL url) {
        try {
            return (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            Logger2.logException(e);

            return null;
        }
    }

    public static boolean isGzipEncoded(HttpsURLConnection conn) {
        if (conn == null) {
            return false;
        }
        String contentEncoding = conn.getContentEncoding();
        if ("gzip".equals(contentEncoding)) {
            return true;
        }
        return false;
    }

    /**
     * Both values are cast to String, so a non-String value throws ClassCastException; a missing
     * key gives null.
     */
    public static void applyResultCodes(GeneralResponseModel model, HashMap data) {
        model.setErrorCode((String) data.get("result_cd"));
        model.setErrorMessage((String) data.get("message"));
    }

    public final void setTimeoutMs(int ms) {
        this.timeoutMs = ms;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable passes through unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(th)" as an ending
        // statement.
        throw (T) thrown;
    }

    static {
        // A missing bundle throws MissingResourceException here, and the class then fails to
        // initialise.
        resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    }
}
