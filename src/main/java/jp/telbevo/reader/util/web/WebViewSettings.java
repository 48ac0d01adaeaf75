/*
 * Sets up a WebView for the app's web pages: it enables JavaScript, exposes WebInterface under the
 * name "telbevo", and installs a WebViewClient and a WebChromeClient. Page events, load errors,
 * HTTP auth prompts, custom-scheme links and bridge calls are turned into numbered messages on one
 * Handler, which the screen that owns the WebView processes. BinB requests are fetched here over
 * HttpsURLConnection with the app User-Agent, and when BinBUrlCorrector asks for it, a reload to
 * another viewer URL is scheduled on the main thread. Static helpers build that User-Agent from
 * the account id, a timestamp, the device and the software version; a static relogin flag blanks
 * the id. The five-argument constructor chains to the two-argument one first, so the clients are
 * installed before the context, URL converter and temp-complete URL are assigned.
 */
package jp.telbevo.reader.util.web;

import app.storage.PreferenceManager2;
import app.storage.CommonEnvironment;
import app.storage.PreferenceKey;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import app.error.ApiException;
import app.error.EditionFetchException;
import app.error.ServerException;

import app.alert.AlertDialogFactory;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.ServerConfig;
import app.display.StringUtil;
import app.dialog.SearchKeyListener;
import app.guidance.GuidanceManager;
import app.prefs.AccountInfo;
import app.prefs.DownloadSettings;
import app.prefs.FirstGuidanceState;
import app.prefs.GuidanceKind;
import app.prefs.ReadingState;
import app.prefs.ShelfState;
import viewer.BinBUrls;
import app.webpage.ErrorDialogRunnable;

import app.analytics.AnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import loading.LoadingCallback;

/**
 * {@link WebView}に対して基本的な設定を施すクラス。
 * 
 * JavaScriptをEnableにし、"telbevo"という名前のJavaScript用ブリッジを作成します。
 */
public class WebViewSettings {

    private final static String LOG_TAG = "WebSettings";

    public static final int JELLY_BEAN = 18;

    public final static int WAIT_BACK_TO_SHELF_EXCEPTION = 500;

    /**
     * Holds the latest JsResult from onJsAlert or onJsConfirm. The confirm dialog's buttons read
     * it when tapped, and finish() cancels it if the page is still waiting.
     */
    private JsResult JsDialogResult;

    /**
     * Loaded once when the class initialises. Every resource string used below is trimmed before
     * use, except bibCloseUrl and contactURL in shouldOverrideUrlLoading.
     */
    private static ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    /**
     * Static, so it holds the stock User-Agent of the WebView configured most recently.
     */
    private static String mDefaultUserAgent = null;
    public final static String URL_LOGIN = resources.getString("loginURL").trim();
    public final static String URL_MEMBER_REGISTER = resources.getString("memberinputURL").trim();
    public final static String URL_UNPURCHASE = resources.getString("unpurchaseURL").trim();
    public final static String URL_REGISTER_LANDING = resources.getString("memberRegisterLandingURL").trim();
    private final static String URL_QUERY_PARAM_CID = "cid";
    private final static String ENCODING_UTF_8 = "UTF-8";
    private final static String MIME_TYPE_TEXT_PLAIN = "text/plain";
    private final static String CHARSET_PREFIX = "charset=";
    private final static int HTTP_STATUS_OK = 200;
    private final static int HTTP_STATUS_REDIRECT_START = 300;
    /**
     * The split limit of 2 keeps any later '=' inside the value, so "cid=a=b" gives ["cid",
     * "a=b"].
     */
    private final static int URL_KEY_VALUE_PARTS_COUNT = 2;
    /**
     * A cid value needs at least a product id and a type joined by "_"; any further parts are
     * ignored.
     */
    private final static int CID_PARTS_COUNT = 2;

    // 再ログイン中かどうか
    private static boolean mIsRelogin = false;

    /**
     * Created only when a Handler is given. It is re-added to the WebView after load and HTTP
     * errors.
     */
    private WebInterface mJSInterface = null;
    /**
     * Converts a web URL before it loads and decides through webIfUrl whether the WebView loads it
     * itself. It is assigned only by the five-argument constructor.
     */
    private IWebViewURL mIWebViewURL = null;
    /**
     * Credentials remembered between an auth request and the next onPageFinished, where they are
     * written to the WebView and cleared. If it is still set at a later auth request, the previous
     * attempt is taken as failed.
     */
    private BasicAuthModel mBasicAuth = null; // BASIC認証を設定
    /**
     * Compared with each started URL, ignoring the protocol, to advance the first-run guidance
     * state.
     */
    private String mTempCompleteURL = null; // 仮登録完了ページのURL
    /**
     * Last web URL accepted in shouldOverrideUrlLoading. Together with countClick and countFinish
     * it tells a repeated tap on a page still loading apart from a new navigation. Errors clear
     * it.
     */
    private String mLastLoadingUrl = null;

    /**
     * Receives every message sent from this class and from the bridge. When it is null, no
     * messages are sent and the bridge is not installed.
     */
    private Handler WebHandler;

    /**
     * Needed to build the confirm dialog; onJsConfirm skips the dialog when this is null.
     */
    private Context mContext = null;

    private LoadingCallback loadingCallback = null;

    /**
     * Decides per BinB request whether the page must be reloaded into another viewer.
     */
    private final BinBUrlCorrector mBinBUrlCorrecter;
    /**
     * Set with compareAndSet on the request thread, so only one reload is posted at a time. It is
     * cleared when the target URL is requested, or when performReload gives up.
     */
    private final AtomicBoolean mIsReloadInProgress = new AtomicBoolean(false);
    /**
     * WebView methods are called on the main thread, so performReload posts its work through this
     * Handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because it is written on the main thread in performReload and read on the thread
     * that calls shouldInterceptRequest.
     */
    private volatile String mTargetReloadUrl = null;

    /**
     * Переопределенный конструктор WebViewSettings
     */
    public WebViewSettings(WebView webView, Handler WebHandler, IWebViewURL iWebViewURL, Context context,
                           LoadingCallback loadingCallback) {
        // Chaining first installs the clients and the bridge; the fields below are filled in only
        // after that.
        this(webView, WebHandler);
        mContext = context;
        this.mIWebViewURL = iWebViewURL;
        // Builds the temp-complete page URL from the https protocol string and the tempCompleteURL
        // resource.
        this.mTempCompleteURL  = WebViewUtil.getBLSiteFixURL(resources.getString("protocolHttps").trim(), resources.getString("tempCompleteURL").trim());
        this.loadingCallback = loadingCallback;
    }

    /**
     * プロモーション用クーポンの利用時のUserAgentを返す。
     */
    public static String getUserAgentEnableCoupon() {
        // Same layout as getUserAgent(String), but it ignores the relogin flag and takes the
        // affiliate segment from the couponAffiliateId resource.
        final String userId = AccountInfo.INSTANCE.getUserIdKey();
        final String userAgentPrefix = resources.getString("userAgentPrefix").trim();
        String encUserId;
        byte[] encId = new byte[0];
        // Only a non-empty id is encoded, as "id|epochSeconds". For example, id "abc" at 12345678
        // ms gives "abc|12345" before encoding.
        if (!"".equals(userId)) {// ログイン時
            encUserId = userId + "|";
            Long tsLong = System.currentTimeMillis() / 1000;
            encUserId += tsLong.toString();
            try {
                // On encoding failure the error is logged and encId stays empty, so the id segment
                // becomes just the prefix.
                encId = DeviceUtil.encodeToBytes(encUserId);
            } catch (EditionFetchException e) {
                Logger2.logError(e);
            }
        }
        // Each segment is a resource prefix, a value and "; ". The bytes are turned back into text
        // with the platform default charset.
        String userAgent = userAgentPrefix + (new String(encId)) + "; ";
        userAgent += resources.getString("BLnamePrefix").trim() + android.os.Build.MODEL + "; ";
        userAgent += resources.getString("BLtidPrefix").trim() + DeviceUtil.getUdid() + "; ";
        String telbevoVersion = "";
        try {
            // If the version lookup fails, it is logged and the version segment is left empty.
            telbevoVersion = CommonEnvironment.getEnvironmentModel().getSoftwareVersion();
        } catch (ServerException se) {
            Logger2.logError(se);
        } catch (ApiException ae) {
            Logger2.logError(ae);
        }
        userAgent += resources.getString("BLverPrefix").trim() + telbevoVersion + "; ";
        final String couponAffiliateId = resources.getString("couponAffiliateId").trim();
        userAgent += resources.getString("BLstoreAffPrefix").trim() + couponAffiliateId + "; ";
        userAgent += resources.getString("PFVerPrefix").trim() + android.os.Build.VERSION.SDK_INT + "; ";
        return userAgent;
    }

    /**
     * 現在のユーザのUserAgentを返す。認証が終わった後ではこのメソッドを利用すれば良い。
     *
     * @return 現在のユーザのUserAgent
     */
    public static String getUserAgent(){
        // Uses the stored account key, so the relogin blanking below still applies.
        return getUserAgent(AccountInfo.INSTANCE.getUserIdKey());
    }

    /**
     * 現在のユーザのUserAgentを返す。まだ認証を通っていない段階で利用することが出来る。
     *
     * @param userId ユーザID
     * @return 現在のユーザのUserAgent
     */
    public static String getUserAgent(String userId) {
        // 再ログイン中は、ユーザID無しとする
        if (mIsRelogin) {
            // While relogin is on, the id segment is emitted empty, as for a user who is not
            // logged in.
            userId = "";
        }
        final String userAgentPrefix = resources.getString("userAgentPrefix").trim();
        String encUserId;
        byte[] encId = new byte[0];
        if (!"".equals(userId)) {// ログイン時
            encUserId = userId + "|";
            Long tsLong = System.currentTimeMillis() / 1000;
            encUserId += tsLong.toString();
            try {
                encId = DeviceUtil.encodeToBytes(encUserId);
            } catch (EditionFetchException e) {
                Logger2.logError(e);
            }
        }
        String userAgent = userAgentPrefix + (new String(encId)) + "; ";
        userAgent += resources.getString("BLnamePrefix").trim() + android.os.Build.MODEL + "; ";
        userAgent += resources.getString("BLtidPrefix").trim()+ DeviceUtil.getUdid() + "; ";
        String telbevoVersion = "";
        try {
            telbevoVersion = CommonEnvironment.getEnvironmentModel().getSoftwareVersion();
        } catch (ServerException se) {
            Logger2.logError(se);
        } catch (ApiException ae) {
            Logger2.logError(ae);
        }
        userAgent += resources.getString("BLverPrefix").trim() + telbevoVersion + "; ";
        // Unlike the coupon variant, the affiliate value here is a fixed literal and not read from
        // resources.
        final String couponAffiliateId ="00071";
        userAgent += resources.getString("BLstoreAffPrefix").trim() + couponAffiliateId + "; ";
        userAgent += resources.getString("PFVerPrefix").trim() + android.os.Build.VERSION.SDK_INT + "; ";
        return userAgent;
    }

    /**
     * クッキーを全て削除する。
     */
    public static void cleanCookies(){
        CookieManager cookieManager = CookieManager.getInstance();
        // クッキーを削除する
        cookieManager.removeAllCookies(null);
        Logger2.logDebug();
    }

    /**
     * 渡した {@link WebView} にさまざまな設定を加える。
     *
     * @param webView 設定を加える {@link WebView}
     * @param WebHandler JavaScript用ブリッジからのメッセージを受け取る
     *                   {@link android.os.Handler}
     */
    public WebViewSettings(WebView webView,Handler WebHandler) {
        // May be null; every use below checks it first.
        this.WebHandler = WebHandler;
        this.mBinBUrlCorrecter = new BinBUrlCorrector();

        webView.setWebViewClient(new WebViewClient() {
            // Static, so one value is shared by every WebView configured here. It is set by
            // main-frame BinB requests, cleared in onPageFinished, and passed to getTriggerType
            // and performReload.
            private static String mCurrentPageUrl;   // 現在のページのURLを保持
            // countClick counts taps on the URL that is still loading, and countFinish counts
            // finished loads of it. mLastLoadingUrl is cleared only when the two counts match.
            private int countFinish = 1;
            private int countClick = 1;

            // Fetches a BinB URL itself, sending the custom header named by the BinBUA resource
            // and the app User-Agent. A 2xx response is returned as a streaming
            // WebResourceResponse; null means the caller lets the WebView load the URL normally.
            private WebResourceResponse createBinBWebResourceResponse(final String url) throws IOException {
                HttpsURLConnection connection = null;
                try {
                    connection = (HttpsURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty(getResources().getString("BinBUA"),
                            WebViewSettings.getUserAgent());
                    connection.setRequestProperty("X-Api-Level", String.valueOf(android.os.Build.VERSION.SDK_INT));
                    connection.setRequestProperty("User-Agent", WebViewSettings.getUserAgent());

                    final int responseCode = connection.getResponseCode();
                    // Only 200 to 299 is accepted; any other status returns null so the WebView
                    // loads the URL itself.
                    if (responseCode >= HTTP_STATUS_OK && responseCode < HTTP_STATUS_REDIRECT_START) {
                        final InputStream originalInputStream = connection.getInputStream();

                        final String contentType = connection.getContentType();
                        String mimeType = null;
                        String encoding = null;
                        if (contentType != null) {
                            // "text/html; charset=UTF-8" gives mime "text/html" and encoding
                            // "UTF-8". A null Content-Type leaves both null.
                            final String[] parts = contentType.split(";");
                            mimeType = parts[0].trim();
                            for (int i = 1; i < parts.length; i++) {
                                final String part = parts[i].trim();
                                if (part.startsWith(CHARSET_PREFIX)) {
                                    encoding = part.substring(CHARSET_PREFIX.length()).trim();
                                    break;
                                }
                            }
                        }

                        // The connection cannot be closed here without cutting off the body. The
                        // wrapper disconnects it once the WebView closes the stream.
                        final InputStream safeInputStream = createDisconnectingInputStream(originalInputStream, connection);
                        return new WebResourceResponse(mimeType, encoding, safeInputStream);
                    } else {
                        Logger2.logMessage("BinB適用失敗");
                        // No stream is handed out on this path, so the connection is released at
                        // once.
                        connection.disconnect();
                        return null;
                    }
                } catch (android.content.res.Resources.NotFoundException e) {
                    // The lookup failure is logged and null is returned, so the WebView loads the
                    // URL without the custom headers.
                    Logger2.logMessage(("BinBUA resource string not found. "  + e.getMessage()));
                    return null;
                } catch (IOException e) {
                    // Disconnects, then rethrows to shouldInterceptRequest, which logs the error
                    // and falls back to the normal load.
                    if (connection != null) {
                        connection.disconnect(); // エラー時は即座に切断
                    }
                    throw e;
                }
            }

            private InputStream createDisconnectingInputStream(final InputStream originalInputStream,
                                                               final HttpsURLConnection connectionToDisconnect) {
                // Passes reads straight through. Methods not overridden, such as available() and
                // skip(), keep InputStream's default behaviour, so available() reports 0.
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        return originalInputStream.read();
                    }

                    @Override
                    public int read(byte[] b) throws IOException {
                        return originalInputStream.read(b);
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return originalInputStream.read(b, off, len);
                    }

                    @Override
                    public void close() throws IOException {
                        // The disconnect runs in finally, so the connection is released even if
                        // closing the stream throws.
                        try {
                            originalInputStream.close();
                        } finally {
                            connectionToDisconnect.disconnect();
                        }
                    }
                };
            }

            // Works on the main thread: it stops the current load, reads the cid query parameter,
            // splits it into product id and type, and loads the matching BinB URL. Every early
            // exit clears mIsReloadInProgress so a later request can trigger again. For example
            // "…?cid=123_45&p=1" gives product "123" and type "45"; TO_TEXT_VIEWER passes "2" as
            // the third argument and TO_IMAGE_VIEWER passes null.
            private void performReload(final String currentUrl,
                                       final BinBUrlCorrector.ReloadTriggerType reloadType) {
                mHandler.post(() -> {
                    webView.stopLoading();
                    try {
                        final URL url = new URL(currentUrl);
                        final String query = url.getQuery();
                        // Without a query there is no cid to rebuild the URL from, so the reload
                        // is dropped.
                        if (query == null) {
                            mIsReloadInProgress.set(false);
                            return;
                        }

                        String cdata = null;
                        String[] queryParams = query.split("&");
                        for (String queryParam : queryParams) {
                            String[] keyValue = queryParam.split("=", URL_KEY_VALUE_PARTS_COUNT);
                            if (keyValue.length == URL_KEY_VALUE_PARTS_COUNT
                                    && URL_QUERY_PARAM_CID.equals(keyValue[0])) {
                                try {
                                    // Percent-decoded as UTF-8; the raw value is kept if decoding
                                    // throws that exception.
                                    cdata = URLDecoder.decode(keyValue[1], ENCODING_UTF_8);
                                } catch (UnsupportedEncodingException uee) {
                                    cdata = keyValue[1];
                                }
                                // The first cid parameter wins; any later ones are ignored.
                                break;
                            }
                        }
                        if (cdata == null) {
                            mIsReloadInProgress.set(false);
                            return;
                        }

                        final String productId;
                        final String rsType;
                        final String[] ids = cdata.split("_");
                        if (ids.length >= CID_PARTS_COUNT) {
                            productId = ids[0];
                            rsType = ids[1];
                        } else {
                            mIsReloadInProgress.set(false);
                            return;
                        }

                        String nextUrl = null;
                        // Any trigger type not listed leaves nextUrl null, and the reload is
                        // abandoned below.
                        switch (reloadType) {
                            case TO_IMAGE_VIEWER:
                                nextUrl = WebViewUtil.getBinBURL(productId, rsType, null);
                                break;
                            case TO_TEXT_VIEWER:
                                nextUrl = WebViewUtil.getBinBURL(productId, rsType, "2");
                                break;
                        }
                        if (nextUrl == null) {
                            mIsReloadInProgress.set(false);
                            return;
                        }
                        // Must be set before loadUrl, so that shouldInterceptRequest recognises
                        // the request for this URL and lets it through.
                        mTargetReloadUrl = nextUrl;
                        webView.loadUrl(nextUrl);

                    } catch (final Exception e) {
                        mIsReloadInProgress.set(false);
                        Logger2.logMessage("BinBViewer " + reloadType + " Reload failed. " + e.getMessage());
                    }
                });
            }


            /*
             * 重载方法
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the main-frame URL tracked for BinB reload decisions before anything else
                // runs.
                mCurrentPageUrl = null;
                super.onPageFinished(view, url);
                if(getLoadingCallback(WebViewSettings.this) != null) {
                    getLoadingCallback(WebViewSettings.this).onPageFinished(url);
                }
                // A repeated tap on the same URL raised countClick, so each extra tap needs one
                // more finished load before the URL is cleared. For example, after two taps
                // countClick is 2: the first finish raises countFinish to 2 and the second finish
                // clears the URL.
                if (getLastLoadingUrl(WebViewSettings.this) != null && getLastLoadingUrl(WebViewSettings.this).equals(url)) {
                    if (countClick == countFinish) {
                        setLastLoadingUrl(null);
                    } else {
                        countFinish++;
                    }
                }
                // Credentials accepted during this load are saved in the WebView under host and
                // realm. Clearing them afterwards makes the next auth request look like a first
                // attempt.
                if (getBasicAuth2(WebViewSettings.this) != null) {
                    view.setHttpAuthUsernamePassword(getBasicAuth2(WebViewSettings.this).getHost(),
                        getBasicAuth2(WebViewSettings.this).getRealm(),
                        getBasicAuth2(WebViewSettings.this).getUser(),
                        getBasicAuth2(WebViewSettings.this).getPass());
                    setBasicAuth2(WebViewSettings.this, null);
                }
                if (WebHandler != null) {
                    // Message 107 carries the original URL and the page title.
                    String[] urls = {view.getOriginalUrl(), view.getTitle()};
                    Message msg = WebHandler.obtainMessage(107, urls);
                    WebHandler.sendMessage(msg);
                }
            }

            /**
             * ページの読み込み開始時に、URLとモードをハンドラへ通知する。
             */
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Slot 0 holds the URL and slot 1 holds the mode label sent to the Handler.
                final String[] urls = new String[2];
                if (getLoadingCallback(WebViewSettings.this) != null) {
                    getLoadingCallback(WebViewSettings.this).onPageStarted(url);
                }
                try {
                    urls[0] = url;
                    String mode = "store";
                    if(url != null) {
                        String realUrl = (url.indexOf("?") < 0) ? url : url.substring(0, url.indexOf("?"));
                        if (ErrorDialogRunnable.getInstance().isErrorUrl(url)) {
                            // 読了ページの表示時
                            mode = "finishreading";
                        } else if (realUrl.endsWith(URL_LOGIN)) {
                            // ログインページの表示時
                            if (GuidanceManager.getInstance().pending) {
                                mode = "first_login";
                            } else {
                                mode = "login";
                            }
                        } else if (realUrl.contains(URL_MEMBER_REGISTER)) {
                            // 会員登録ページの表示時
                            mode = "member_register";
                            // On the member register page during relogin, message 202 is also
                            // sent.
                            if (isReloginEnabled()) {
                                if (WebHandler != null) {
                                    Message msg = WebHandler.obtainMessage(202);
                                    WebHandler.sendMessage(msg);
                                }
                            }
                        } else if (realUrl.contains(URL_UNPURCHASE)) {
                            mode = "unpurchase";
                        }
                    } else {
                        mode = "store";
                    }
                    urls[1] = mode;
                } catch (Exception e) {
                    // Any exception while classifying falls back to the "store" mode.
                    urls[1] = "store";
                }
                // Reaching the temp-complete page raises the guidance state to at least 1002,
                // never lowering it, and clears the pending guidance flag.
                String mParamMessage = getTempCompleteURL(WebViewSettings.this);
                if (WebViewUtil.compareUrlExceptProtocol(mParamMessage, url)) {
                    FirstGuidanceState guidanceState = FirstGuidanceState.getInstance();
                    int guidanceStatus = guidanceState.loadGuidanceState(GuidanceKind.GUIDANCE);
                    if (guidanceStatus < 1002) {
                        guidanceState.updateGuidanceState(GuidanceKind.GUIDANCE, 1002);
                    }
                    if (GuidanceManager.getInstance().pending) {
                        GuidanceManager.getInstance().pending = false;
                    }
                }
                if (WebHandler != null) {
                    // Message 106 carries the URL and the mode.
                    Message msg = WebHandler.obtainMessage(106, urls);
                    WebHandler.sendMessage(msg);
                }
            }

            /**
             * Webページの受信エラーをハンドラへ通知する。
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Clears the loading URL, so the next tap on the same URL counts as a new load.
                setLastLoadingUrl(null);
                if (WebHandler != null) {
                    // Message 108 carries the error code, the description and the failing URL.
                    String[] errors = {String.valueOf(errorCode), description, failingUrl};
                    Message msg = WebHandler.obtainMessage(108, errors);
                    WebHandler.sendMessage(msg);

                    // JavaScript用ブリッジを再設定する。
                    if (mJSInterface != null) {
                        view.addJavascriptInterface(mJSInterface, "telbevo");
                    }

                }
            }

            /**
             * ベーシック認証に対する設定を行う。
             *
             * @param view WebView
             * @param handler BasicAuthの情報を処理するHandler
             * @param host ホスト名
             * @param realm レルム
             *
             */

            @Override
            public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {

                // Drops a port, so "host:8443" is looked up as "host".
                String [] arrStrHost = host.split(":");
                String strHost = host;
                if (arrStrHost != null && arrStrHost.length > 0){
                    strHost = arrStrHost[0];
                }
                // Flow: with a stored user and password outside release, the first attempt
                // remembers them in mBasicAuth and proceeds. A second request while mBasicAuth is
                // set means they failed, so the database and the model are cleared and the lookup
                // runs again. In release, stored credentials are used directly. Without usable
                // credentials, message 115 passes the handler, host and realm so that the Handler
                // can supply credentials, and a repeat request cancels.
                String[] usernameAndPassword = view.getHttpAuthUsernamePassword(strHost, realm);
                if (usernameAndPassword != null) {
                    if (usernameAndPassword.length == 2){
                    if (! ServerConfig.getInstance().isRelease) {
                        if (getBasicAuth2(WebViewSettings.this) == null) {
                            // BASIC認証情報を設定する
                            setBasicAuth2(WebViewSettings.this, new BasicAuthModel(strHost, realm, usernameAndPassword[0], usernameAndPassword[1]));
                            // 認証を行う
                            handler.proceed(usernameAndPassword[0], usernameAndPassword[1]);
                        } else {
                            // BASIC認証が設定情報は間違った。
                            // もう一回認証を行う
                            WebView webView = view;
                            WebViewDatabase.getInstance(webView.getContext()).clearHttpAuthUsernamePassword();
                            // BASIC認証情報をクリアする
                            setBasicAuth2(WebViewSettings.this, null);
                            // The recursive call uses the host without the port, so the cleared
                            // store is consulted again.
                            onReceivedHttpAuthRequest(view, handler, strHost, realm);
                        }
                    } else {
                        handler.proceed(usernameAndPassword[0], usernameAndPassword[1]);
                    }
                    } else { //認証情報があるが、ID/Pwが含まれていない場合
                    if (! ServerConfig.getInstance().isRelease) {
                        if (getBasicAuth2(WebViewSettings.this) == null) {
                            if (WebHandler != null) {
                                Object[] basicAuthParameter = {handler, strHost, realm};
                                Message msg = WebHandler.obtainMessage(115, basicAuthParameter);
                                WebHandler.sendMessage(msg);
                            }
                        } else {
                            setBasicAuth2(WebViewSettings.this, null);
                            handler.cancel();
                        }
                    } else {
                        // In release without credentials, the request is only logged; it is
                        // neither proceeded nor cancelled here.
                        Logger2.logAuthNotAllowed();
                    } }
                }  else {
                    if (! ServerConfig.getInstance().isRelease) {
                    if (getBasicAuth2(WebViewSettings.this) == null) {
                        if (WebHandler != null) {
                            Object[] basicAuthParameter = {handler, strHost, realm};
                            Message msg = WebHandler.obtainMessage(115, basicAuthParameter);
                            WebHandler.sendMessage(msg);
                        }
                    } else {
                        // BASIC認証情報をクリアして、認証をキャンセルする
                        setBasicAuth2(WebViewSettings.this, null);
                        handler.cancel();
                    } } else {
                        Logger2.logAuthNotAllowed();
                    }
                }
            }

            /**
             * BinBのURLに対するHTTPエラーをハンドラへ通知する。
             */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Any HTTP error clears the loading URL, but only errors on BinB URLs are
                // reported, as message 108 with the status, the reason phrase and the URL.
                setLastLoadingUrl(null);
                if (WebHandler != null && BinBUrls.isBinBUrl(request.getUrl().toString())) {
                    String[] errors = {String.valueOf(errorResponse.getStatusCode()), errorResponse.getReasonPhrase(), String.valueOf(request.getUrl())};
                    Message msg = WebHandler.obtainMessage(108, errors);
                    WebHandler.sendMessage(msg);

                    // JavaScript用ブリッジを再設定する。
                    if (mJSInterface != null) {
                        view.addJavascriptInterface(mJSInterface, "telbevo");
                    }

                }
            }

            /**
             * WebViewのレンダリングプロセス異常終了時に呼び出される。
             *
             * @param view WebView
             * @param detail 異常終了の詳細情報
             * @return trueはアプリのクラッシュを回避する
             */
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Cancels any pending JavaScript dialog before telling the Handler with message
                // 200.
                WebViewSettings.this.finish();
                if (WebHandler != null) {
                    Message msg = WebHandler.obtainMessage(200);
                    WebHandler.sendMessage(msg);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                // Only BinB URLs are handled here; all other URLs go to the default path at the
                // end.
                if (BinBUrls.isBinBUrl(url)) {
                    try {
                        // リロード処理がトリガーされている場合
                        if (mIsReloadInProgress.get()) {
                            // リロード先のURLの場合
                            if (url.equals(getTargetReloadUrl(WebViewSettings.this))) {
                                // The flag and the target are cleared before the fetch, so later
                                // BinB requests take the normal path.
                                mIsReloadInProgress.set(false);
                                setTargetReloadUrl(WebViewSettings.this, null);
                                final WebResourceResponse webResourceResponse = createBinBWebResourceResponse(url);
                                if (webResourceResponse != null) {
                                    return webResourceResponse;
                                }
                                return super.shouldInterceptRequest(view, request);
                            } else {
                                // リロード先以外のリクエストには空のレスポンスを返す
                                return new WebResourceResponse(MIME_TYPE_TEXT_PLAIN, ENCODING_UTF_8,
                                    new ByteArrayInputStream("".getBytes()));
                            }
                        }

                        // メインフレーム内での遷移の場合は、現在のURLを保持
                        if (request.isForMainFrame()) {
                            // A BinB URL loaded in the main frame becomes the page URL used for
                            // trigger checks and for building the reload.
                            mCurrentPageUrl = url;
                        }

                        final BinBUrlCorrector.ReloadTriggerType reloadType = getBinBUrlCorrector(WebViewSettings.this).getTriggerType(mCurrentPageUrl, url);
                        // 再読み込みが必要なリクエストの場合
                        if (reloadType != BinBUrlCorrector.ReloadTriggerType.NONE) {
                            // Only the request that flips the flag from false to true posts a
                            // reload; requests arriving at the same time just get the empty
                            // response.
                            if (mIsReloadInProgress.compareAndSet(false, true)) {
                                // performReloadにmCurrentPageUrlを渡す
                                performReload(mCurrentPageUrl, reloadType);
                            }
                            // リロード中はBinBViewerの初期化処理をさせない空のレスポンスを返す
                            return new WebResourceResponse(MIME_TYPE_TEXT_PLAIN, ENCODING_UTF_8,
                                    new ByteArrayInputStream("".getBytes()));
                        }

                        // Normal case: the app fetches the resource itself. A null result falls
                        // through to the WebView's own load.
                        final WebResourceResponse binbResponse = createBinBWebResourceResponse(url);
                        if (binbResponse != null){
                            return binbResponse;
                        }
                    } catch (IOException e) {
                        Logger2.logError(e);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            /**
             * 読み込むURLに応じて処理を振り分ける。
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a Handler, the default WebViewClient behaviour decides.
                if (WebHandler != null) {
                    // A URL that starts with schema1 or schema2 is an app scheme. It is never
                    // loaded: register-complete links send message 101 and all others send message
                    // 100.
                    if (url.indexOf(getResources().getString("schema1").trim()) == 0
                            || url.indexOf(getResources().getString("schema2").trim()) == 0) {
                        // 独自URLスキームの場合
                        if (url.contains(getResources().getString("registerComplete").trim())) {
                            //会員登録の完了ハンドリング
                            Message msg = WebHandler.obtainMessage(101, url);
                            WebHandler.sendMessage(msg);
                        } else {
                            //その他の独自URLスキームのハンドリング
                            Message msg = WebHandler.obtainMessage(100, url);
                            WebHandler.sendMessage(msg);
                        }
                        return true;
                    } else if (url.indexOf(getResources().getString("protocolHttp").trim()) == 0
                            || url.indexOf(getResources().getString("protocolHttps").trim()) == 0) {
                        //webのURLを扱う
                        //読み込み中のURLと同じ場合は、クリック数を数えてそのまま読み込む
                        if (getLastLoadingUrl(WebViewSettings.this) != null && getLastLoadingUrl(WebViewSettings.this).equals(url)) {
                            countClick++;
                            return false;
                        }

                        // The converted URL is tracked and passed to webIfUrl, whose return value
                        // decides whether the WebView skips the load.
                        String outputURL = getIWebViewURL(WebViewSettings.this).convertUrlBeforeLoad(url);

                        boolean isViewerWebView = false;
                        Object tag = view.getTag();
                        // A Boolean true tag marks a viewer WebView; any other tag, or none,
                        // counts as false.
                        if (tag instanceof Boolean) {
                            isViewerWebView = ((Boolean) tag).booleanValue();
                        }
                        //タグがtrueのWebViewでは、bibClose/contactのURL以外を保持する
                        if (!isViewerWebView || !(outputURL.contains(resources.getString("bibCloseUrl")) || outputURL.contains(resources.getString("contactURL")))) {
                            setLastLoadingUrl(outputURL);
                        }
                        // A new navigation restarts both counters at 1.
                        countClick = 1;
                        countFinish = 1;
                        return getIWebViewURL(WebViewSettings.this).webIfUrl(outputURL);
                    } else {
                        //上記条件に当てはまらない URL は読み込まない
                        return true;
                    }
                } else {
                    Logger2.logDebug();
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // JavaScriptのalert()で呼び出されたポップアップを有効にする
        webView.setWebChromeClient(new WebChromeClient() {

            // Saves the result so finish() can cancel it; the dialog itself is the default one.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // 現状のJsResultをセーブする
                setJsDialogResult(WebViewSettings.this, result);
                return super.onJsAlert(view, url, message, result);
            }

            // Shows its own dialog and returns true. Both buttons resolve the saved JsResult. The
            // dialog is not cancelable, and the key listener is set as well, so a button must be
            // pressed to resolve it.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                final JsResult result) {
                // 現状のJsResultをセーブする
                setJsDialogResult(WebViewSettings.this, result);
                if (getContext(WebViewSettings.this) != null) {
                    Context context = getContext(WebViewSettings.this);
                    Logger2.logDebug();
                    android.app.AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
                    builder.setTitle(2131821681);
                    builder.setMessage(message);
                    builder.setPositiveButton(2131820625,
                        (android.content.DialogInterface dialog, int which) -> getJsDialogResult(WebViewSettings.this).confirm());
                    builder.setNegativeButton(2131820626,
                        (android.content.DialogInterface dialog, int which) -> getJsDialogResult(WebViewSettings.this).cancel());
                    builder.setOnKeyListener(new SearchKeyListener(0));
                    builder.setCancelable(false);
                    builder.create().show();
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(getLoadingCallback(WebViewSettings.this) != null) {
                    getLoadingCallback(WebViewSettings.this).onProgressChanged(progress);
                }
            }

        });

        //WebSettingを設定
        WebSettings settings = webView.getSettings();
        //JAVAScriptを利用
        settings.setJavaScriptEnabled(true);
        // The bridge is installed only with a Handler, because its methods do nothing but send
        // messages to it.
        if (WebHandler != null) {
            //JavaScript用ブリッジを設定し、WebPage側と通信を行う
            mJSInterface = new WebInterface(WebHandler);
            webView.addJavascriptInterface(mJSInterface, "telbevo");
        }
        //WebPageをWebViewの大きさを適応する。
        settings.setLoadWithOverviewMode(true);
        //ワイドビューポートを利用
        settings.setUseWideViewPort(true);

        // ピンチでズーム出来る様にする
        settings.setSupportZoom(true);
        // WebView内のズームのコントローラーを利用
        settings.setBuiltInZoomControls(true);
        // Zoom is first enabled with built-in controls; then the private flag is turned off by
        // reflection. If that fails, the built-in controls are turned off the normal way.
        try {
            Field field = settings.getClass().getDeclaredField("mBuiltInZoomControls");
            field.setAccessible(true);
            field.set(settings, false);
        } catch (Exception e) {
            settings.setBuiltInZoomControls(false);
        }
        //フォームデータを保存しない
        settings.setSaveFormData(false);
        //JavaScriptのwindow.open()が利用できないようにする。
        settings.setSupportMultipleWindows(false);

        // デフォルトのUserAgentを保持し、独自のUserAgentを設定する
        mDefaultUserAgent = settings.getUserAgentString();
        // Built once here, so the user id and timestamp in it are those at construction time.
        settings.setUserAgentString(getUserAgent());
        settings.setDomStorageEnabled(true);
    }

    /**
     * Static accessors take the instance explicitly; the anonymous clients above use them to read
     * and write this object's state.
     */
    public static JsResult getJsDialogResult(WebViewSettings addrof) {
        return addrof.JsDialogResult;
    }

    public static Handler getWebHandler(WebViewSettings addrof) {
        return addrof.WebHandler;
    }

    public static LoadingCallback getLoadingCallback(WebViewSettings addrof) {
        return addrof.loadingCallback;
    }

    public static void setIsRelogin(boolean isEnabled) {
        // Relogin can be switched on only for a valid account; otherwise it is forced off.
        if (!AccountInfo.INSTANCE.isCorrectAccount()) {
            mIsRelogin = false;
            return;
        }
        mIsRelogin = isEnabled;
    }

    public static String getDefaultUserAgent() { return mDefaultUserAgent; }

    public static IWebViewURL getIWebViewURL(WebViewSettings addrof) {
        return addrof.mIWebViewURL;
    }

    public static AtomicBoolean getIsReloadInProgress(WebViewSettings addrof){
        return addrof.mIsReloadInProgress;
    }
    public static boolean isRelogin() {
        return mIsRelogin;
    }
    public static WebInterface getJSInterface(WebViewSettings addrof) {
        return addrof.mJSInterface;
    }
    public static Handler getHandler(WebViewSettings addrof) {
        return addrof.mHandler;
    }
    public static BinBUrlCorrector getBinBUrlCorrector(WebViewSettings addrof) {
        return addrof.mBinBUrlCorrecter;
    }
    public static BasicAuthModel getBasicAuth2(WebViewSettings addrof) {
        return addrof.mBasicAuth;
    }
    public static String getTempCompleteURL(WebViewSettings addrof) {
        return addrof.mTempCompleteURL;
    }
    public static String getLastLoadingUrl(WebViewSettings addrof) {
        return addrof.mLastLoadingUrl;
    }
    public static String getTargetReloadUrl(WebViewSettings addrof) {
        return addrof.mTargetReloadUrl;
    }
    public static void setLastLoadingUrl2(WebViewSettings addrof, String url) {
        addrof.mLastLoadingUrl = url;
    }
    public static void setBasicAuth2(WebViewSettings addrof, BasicAuthModel newBasicAuth) {
        addrof.mBasicAuth = newBasicAuth;
    }
    public static void setJsDialogResult(WebViewSettings addrof, JsResult value) {
        addrof.JsDialogResult = value;
    }
    public static void setTargetReloadUrl(WebViewSettings addrof, String url) {
        addrof.mTargetReloadUrl = url;
    }
    public static boolean isReloginEnabled() {
        return mIsRelogin;
    }
    public static Context getContext(WebViewSettings addrof) {
        return addrof.mContext;
    }

    public static ResourceBundle getResources() {
        return resources;
    }

    /**
     * Cancels an unanswered JavaScript dialog and clears it, so a second call does nothing.
     */
    public void finish() {
        // ダイアログ処理が完了していない場合、キャンセルして閉じる
        if (JsDialogResult != null) {
            JsDialogResult.cancel();
            JsDialogResult = null;
        }
    }

    public BasicAuthModel getBasicAuth() {
        return mBasicAuth;
    }

    /**
     * Creates the model the first time; after that it updates the same object in place, so anyone
     * holding it sees the new values. onPageFinished then saves them to the WebView.
     */
    public void setBasicAuth(String host, String realm, String user, String pass) {
        BasicAuthModel basicAuth = this.mBasicAuth;
        if (basicAuth == null) {
            this.mBasicAuth = new BasicAuthModel(host, realm, user, pass);
            return;
        }
        basicAuth.setHost(host);
        this.mBasicAuth.setRealm(realm);
        this.mBasicAuth.setUser(user);
        this.mBasicAuth.setPass(pass);
    }

    /**
     * Also called with null by the error callbacks, so the next tap on the same URL counts as a
     * new navigation.
     */
    public void setLastLoadingUrl(String url) {
        this.mLastLoadingUrl = url;
    }

    /**
     * WebViewに渡すJavaScriptインタフェース。
     * {@link WebViewSettings}のコンストラクタで{@link WebView}に渡しています。
     *
     */
    public static class WebInterface {

        /**
         * May be null; each bridge method checks it before sending.
         */
        Handler handler;

        public WebInterface(Handler handler) {
            this.handler = handler;
        }

        @android.webkit.JavascriptInterface
        public void offlineRefresh() {
            Handler piHandler = handler;
            if (piHandler != null) {
                piHandler.sendMessage(
                        piHandler.obtainMessage(116));
            }
        }

        @android.webkit.JavascriptInterface
        public void offlineClosedBinBViewer() {
            Handler piHandler = handler;
            if (piHandler != null) {
                piHandler.sendMessage(
                        piHandler.obtainMessage(205));
            }
        }

        @android.webkit.JavascriptInterface
        public void firstPurchase(String startTime)
        {
        }

        @android.webkit.JavascriptInterface
        public void sendAppsFlyerAndroid(String email, String phone)
        {
        }

        @JavascriptInterface
        public void notifyRegisterPage() {
            Handler handler = this.handler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(104));
            }
        }

        @JavascriptInterface
        public void sendRepro(final String proCommand) {

            // "member_temp-complete" sends 118. "member_complete" updates local settings and then
            // sends 119. Any other command is ignored.
            if ("member_temp-complete".equals(proCommand)) {
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(118));
                    return;
                }
            } else if ("member_complete".equals(proCommand)) {
                try {
                    // Turns on notices, marks the first-user flow done with sync confirmed, and
                    // saves the account as no longer new. Any exception is swallowed, and message
                    // 119 is still sent.
                    Context context = CommonEnvironment.getCurrentContext();
                    DownloadSettings downloadSettings
                        = DownloadSettings.instance;
                    downloadSettings.load(context);
                    downloadSettings.setNoticeEnabled(context, true);

                    ShelfState shelfState = new ShelfState(0);
                    shelfState.finishFirstUser();
                    shelfState.setConfirmedSync(true);

                    AccountInfo accountInfo = AccountInfo.INSTANCE;
                    accountInfo.newUser = false;
                    accountInfo.save();
                } catch (Exception e) {

                }
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(119));
                }

            }
        }

        // Firebaseイベント共通用メソッド
        @JavascriptInterface
        public void sendFirebaseAndroid(String event) {
            // Renames some events before logging. "copy" is not logged; it sends message 204
            // instead.
            String firebaseEvenetName = event;

            // サインアップ開始時は、切り分け
            if ("sign_up_begin".equals(event)) {
                // During pending first-run guidance, the sign-up start is logged under a separate
                // name.
                if (GuidanceManager.getInstance().pending) {
                    firebaseEvenetName = "first_sign_up_begin";
                }

                // サインアップボタン押下時は、切り分け
            } else if ("tentative_sign_up".equals(event)) {
                firebaseEvenetName = "tentative_sign";

            // コピー時は、切り分け
            } else if ("copy".equals(event)) {
                Handler handler = this.handler;
                handler.sendMessage(handler.obtainMessage(204));
                return;
            }

            AnalyticsTracker.getInstance().logEvent(firebaseEvenetName, null);
        }

        // Firebaseイベント共通用メソッド
        @JavascriptInterface
        public void sendFirebaseAndroid(String event, String param) {
            String firebaseParam = param;

            if ("sign_up".equals(event)) {
                ReadingState readingState = ReadingState.INSTANCE;
                // The stored value decides the extra event: 0 logs the free-page event and 1 logs
                // the sample event. Either case resets it to -1 so the next sign-up does not
                // repeat it. Any other value logs nothing extra.
                int action = PreferenceManager2.getInstance().getInt("finish_reading_sample", -1, PreferenceKey.SHELF_PREFERNCE);

                if (action == 0) {
                    AnalyticsTracker.getInstance().logEvent("sign_up_end_page_free", null);
                    ReadingState.saveFinishedSample(-1);
                } else if (action == 1) {
                    AnalyticsTracker.getInstance().logEvent("sign_up_end_page_sample", null);
                    ReadingState.saveFinishedSample(-1);
                }
            }
            // The original event is always logged, with its parameter passed on as JSON text.
            AnalyticsTracker.getInstance().logEventJson(event, firebaseParam);
        }

        @JavascriptInterface
        public void setUserInfo(final String id, final String identifier) {
            Logger2.logJsCall();
            // 端末のデータ解放の場合
            if (StringUtil.isEmpty(id) && StringUtil.isEmpty(identifier)) {
                AnalyticsTracker.getInstance().logEvent("release_terminal");
            }

            String [] userIds = {id, identifier};
            if (handler != null) {
                Message msg = handler.obtainMessage(110, userIds);
                handler.sendMessage(msg);
            }
        }

        /**
         * 現在のユーザIDを設定する。
         *
         * @param userId ユーザID
         */
        @JavascriptInterface
        public void setUserId(String userId) {
            if (handler != null) {
                // Sends message 102 with the single id; the two-argument form uses message 103.
                Message msg = handler.obtainMessage(102, userId);
                handler.sendMessage(msg);
            }
        }

        /**
         * ユーザIDと識別子を設定する。
         *
         * @param id ユーザID
         * @param identifier 識別子
         */
        @JavascriptInterface
        public void setUserId(String id, String identifier) {

            String [] userIds = {id, identifier};
            if (handler != null) {
                // Sends message 103 with the id and the identifier as a two-element array.
                Message msg = handler.obtainMessage(103, userIds);
                handler.sendMessage(msg);
            }
        }

        /**
         * JavaScriptからエラー情報の通知を受け取るためのインターフェイス
         *
         * @param pszExceptionName エラー名前
         */
        @JavascriptInterface
        public void exception(String pszExceptionName) {
            // Both the log entry and message 201 happen only when a Handler is set.
            if (handler != null) {
                Logger2.logJsCall();
                Message msg = handler.obtainMessage(201, pszExceptionName);
                handler.sendMessage(msg);
            }
        }

        /**
         * JavaScriptから外部ブラウザを開く通知を受け取るためのインターフェイス
         *
         * @param external_url 外部ブラウザで開くURL。
         */
        @JavascriptInterface
        public void openDefaultBrowser(String external_url) {
            if (handler != null) {
                // Sends message 105 with the URL to open outside the app.
                Message msg = handler.obtainMessage(105, external_url);
                handler.sendMessage(msg);
            }
        }

        /**
         * 購入完了をハンドリングするためのインターフェイス
         */
        @JavascriptInterface
        public void purchaseComplete() {
            if (handler != null) {
                // Sends message 109 to the Handler.
                Message msg = handler.obtainMessage(109);
                handler.sendMessage(msg);
            }
        }

    }

}
