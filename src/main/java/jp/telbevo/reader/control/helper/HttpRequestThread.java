/*
 * Runs a single HTTPS request on its own thread and stores the outcome in public fields filled in
 * during run(). The constructor chosen sets mode and param: 0 with a string body for POST, 1 with
 * the requesting ApiHttpClient for GET. On HTTP 200, run() reads the body (through GZIP when the
 * response is gzip-encoded), picks a parser from the URL, and puts the parsed map in result;
 * caught failures go to exception, and a non-null connection is disconnected in finally. A
 * successful GET can also clear the client's pending-send flags and save the server's Date header.
 */
package jp.telbevo.reader.control.helper;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.ServerConfig;
import app.display.StringUtil;

import app.prefs.DisposableAcquisition;
import app.prefs.HistoryAcquisition;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * HttpsURLConnectionで1件のPOSTまたはGETリクエストを実行するスレッド。
 */
public final class HttpRequestThread extends Thread {

    /**
     * Starts as an empty map and is replaced by the parser's output; it stays empty when the
     * request is skipped, fails, or returns a code other than 200.
     */
    public HashMap result; // 返却値
    public Exception exception; // 例外
    /**
     * Set only inside the 200 branch, so after run() it is either -1 or 200, never another code.
     */
    public int responseCode = -1; // レスポンスコード
    public final HttpsURLConnection con; // URLコネクション
    public Object param; // POST本文、またはGET時の依頼元クライアント
    public int mode; // モード 0=post 1=get

    /**
     * Only the two- and three-argument constructors set mode and param; this one leaves mode at
     * its default 0 and param null.
     */
    public HttpRequestThread(final HttpsURLConnection httpCon) {
        super();
        con = httpCon;
        exception = null;
        result = new HashMap();
    }

    public HttpRequestThread(final ApiHttpClient client, final HttpsURLConnection httpCon) {
        this(httpCon);
        mode = 1;
        param = client;
    }

    public HttpRequestThread(final ApiHttpClient client, final HttpsURLConnection httpCon, final String postParam) {
        this(httpCon);
        mode = 0;
        param = postParam;
    }

    // 親から渡された引数を処理する。
    @Override
    public void run() {
        HttpsURLConnection httpCon = con;
        switch (mode) {
        case 0:
            DataOutputStream dos2 = null;
            InputStream inStream2 = null;
            try {
                // With a null connection or an empty URL, nothing is sent and every field keeps
                // its initial value.
                if (httpCon != null && !StringUtil.isEmpty(httpCon.getURL().toString())) {
                    httpCon.setRequestMethod("POST");
                    httpCon.setDoOutput(true);
                    httpCon.setDoInput(true);

                    // The body has to be written before connect() and getResponseCode();
                    // writeBytes keeps only the low eight bits of each char.
                    OutputStream outStream = httpCon.getOutputStream();
                    dos2 = new DataOutputStream(outStream);
                    dos2.writeBytes((String) param);
                    dos2.flush();
                    dos2.close();

                    httpCon.connect();
                    int resCode = httpCon.getResponseCode();
                    // Any other status leaves result empty, responseCode at -1 and exception null,
                    // so callers cannot tell it apart from a skipped request by exception alone.
                    if (resCode == HttpsURLConnection.HTTP_OK) {
                        this.responseCode = httpCon.getResponseCode();
                        if (ApiHttpClient.isGzipEncoded(httpCon)) {
                            InputStream inStream = httpCon.getInputStream();
                            inStream2 = new GZIPInputStream(inStream);
                        } else {
                            inStream2 = httpCon.getInputStream();
                        }
                        String url = httpCon.getURL().toString();
                        // The URL picks the parser: the setCloudUrl resource goes to
                        // parseCloudJson, a query URL that also contains the kinesisLogCmd
                        // resource goes to parseJsonMap with a null key, and everything else to
                        // parseJsonMap with the "data" key.
                        if (url.indexOf(ApiHttpClient.resources.getString("setCloudUrl")) >= 0) {
                            this.result = DeviceUtil.parseCloudJson(inStream2, false);
                        } else {
                            // URL判別
                            String qUrl = ServerConfig.getInstance().getEmmQUrl();
                            if ((url.indexOf(qUrl) >= 0) && (url.indexOf(ApiHttpClient.resources.getString("kinesisLogCmd")) >= 0)) {
                                this.result = DeviceUtil.parseJsonMap(null, inStream2);
                            } else {
                                this.result = DeviceUtil.parseJsonMap("data", inStream2);
                            }
                        }
                    }
                    // This break leaves the switch from inside the try, so the finally block still
                    // closes the streams and disconnects first.
                    break;
                }
            } catch (SocketTimeoutException e) {
                e.getMessage();
                Objects.toString(httpCon.getURL());
                Logger2.logError();
                // All three catch blocks behave the same; the caller only sees the stored
                // exception, including timeouts.
                this.exception = e;
            } catch (IOException e) {
                e.getMessage();
                Objects.toString(httpCon.getURL());
                Logger2.logError();
                this.exception = e;
            } catch (Exception e) {
                e.getMessage();
                Objects.toString(httpCon.getURL());
                Logger2.logError();
                this.exception = e;
            } finally {
                // On the normal path dos2 was already closed after writing; this close covers a
                // write that threw before reaching it.
                if (dos2 != null) {
                    try {
                        dos2.close();
                    } catch (IOException e) {
                        Logger2.logException(e);
                    }
                }
                if (inStream2 != null) {
                    try {
                        inStream2.close();
                    } catch (IOException e) {
                        Logger2.logException(e);
                    }
                }
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
            break;
        default:
            // The cast sits outside the try, so a param that is not an ApiHttpClient ends run()
            // with a ClassCastException instead of setting exception.
            ApiHttpClient client = (ApiHttpClient) param;
            InputStream inStream = null;
            try {
                if (httpCon != null && !StringUtil.isEmpty(httpCon.getURL().toString())) {
                    httpCon.setRequestMethod("GET");
                    httpCon.setDoInput(true);

                    httpCon.connect();
                    int resCode = httpCon.getResponseCode();
                    if (resCode == HttpsURLConnection.HTTP_OK) {
                        this.responseCode = httpCon.getResponseCode();
                        if (ApiHttpClient.isGzipEncoded(httpCon)) {
                            // This reuses the inStream2 variable declared in the POST case, which
                            // is in scope for the whole switch; only inStream is closed in
                            // finally.
                            inStream2 = httpCon.getInputStream();
                            inStream = new GZIPInputStream(inStream2);
                        } else {
                            inStream = httpCon.getInputStream();
                        }
                        String url = httpCon.getURL().toString();
                        // A getCloudUrl match is parsed with parseCloudJson, passing true when the
                        // URL contains "markermemo"; a noChargePrimeCmd match keeps the raw JSON
                        // text under the "json" key of the existing empty map.
                        if (url.indexOf(ApiHttpClient.resources.getString("getCloudUrl")) > 0) {
                            this.result = DeviceUtil.parseCloudJson(inStream, url.indexOf("markermemo") >= 0);
                        } else if (url.indexOf(ApiHttpClient.resources.getString("noChargePrimeCmd")) > 0) {
                            String json = DeviceUtil.readJsonString(inStream);
                            this.result.put("json", json);
                        } else {
                            this.result = DeviceUtil.parseJsonMap("data", inStream);
                        }
                        // 送信に成功した場合は、フラグ等OFF、履歴獲得日時更新
                        if (client.pendingUserIdSend || client.pendingDeviceIdSend) {
                            String dateStr = getDateHeader(httpCon.getHeaderFields());
                            if (dateStr != null && this.result != null) {
                                if (client.pendingUserIdSend) {
                                    // 履歴獲得日時更新
                                    new HistoryAcquisition().saveServerDate(dateStr);
                                    client.pendingUserIdSend = false;
                                } else if (client.pendingDeviceIdSend) {
                                    new DisposableAcquisition().saveServerDate(dateStr);
                                    client.pendingDeviceIdSend = false;
                                }
                            }
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                e.getMessage();
                Objects.toString(httpCon.getURL());
                Logger2.logError();
                this.exception = e;
            } catch (IOException e) {
                e.getMessage();
                Objects.toString(httpCon.getURL());
                Logger2.logError();
                this.exception = e;
            } catch (Exception e) {
                e.getMessage();
                Objects.toString(httpCon.getURL());
                Logger2.logError();
                this.exception = e;
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        Logger2.logException(e);
                    }
                }
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
            break;
        }
    }

    /** HTTPヘッダからDateヘッダの値を取得する。 */
    public static String getDateHeader(final Map headers) {
        String dateStr = null;
        // Looks up the key "Date" exactly as given and returns the first entry of its list, so a
        // list holding two values yields the first; a missing key, null map or empty list gives
        // null.
        if (headers != null && headers.get("Date") != null && ((List) headers.get("Date")).size() > 0) {
            dateStr = (String) ((List) headers.get("Date")).get(0);
        }
        return dateStr;
    }
}
