/*
 * Provides helpers for a WebView-based store reader: loading pages into a WebView with a chosen
 * user-agent and extra request headers, recording login and logout from user-ID strings across
 * account, analytics and push state, turning an in-app link URL into an Intent for the shelf
 * screen, and building or rewriting store URLs from resource-bundle strings plus the configured
 * server host. Every URL builder reads the static resources bundle, which class initialization
 * loads before any other static field that depends on it. Instances carry one piece of state,
 * isReturn_DeaultUserAgent, which setUserAgent sets and wrapLoadUrlByDeaultUserAgent clears, so
 * the order of those calls decides whether a default-agent load happens. The confirm-dialog flag
 * is static and therefore shared by all instances.
 */
package jp.telbevo.reader.util.web;

import app.protobuf.DrmThreadLocks;

import app.storage.ReaderModel;
import app.storage.BookDatabase;
import app.storage.BookApi;
import app.storage.CommonEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.error.PageSource;
import app.error.ApiException;
import app.error.AccountException;
import app.error.DatabaseException;
import app.error.ServerException;

import app.display.StringUtil;
import app.display.ServerConfig;
import app.display.DeviceUtil;
import app.display.Logger2;

import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.ShelfStorage;
import app.prefs.CouponPreferences;
import app.prefs.OfflineLimit;
import app.prefs.SocialShareState;

import app.afterreading.AfterReadingLauncher;

import app.startup.ShelfOrigin;

import app.analytics.AnalyticsTracker;

import push.PushControl;

import app.webpage.ShelfKind;
import app.webpage.CompletionState;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.model.ProductDetailModel;

/**
 * Apart from the user-agent flag and the methods that read it, members are static, so URL helpers
 * can be called without an instance.
 */
public class WebViewUtil {
    /**
     * Public int codes whose values are not contiguous (1–6, 11, 13, 16, 18, 19 and 24 below), so
     * callers should compare against the named constants rather than ranges.
     */
    public static final int FREADER_IS_GROP = 6;
    public static final int FREADER_IS_P3 = 5;
    public static final int FREADER_IS_PROMOTION = 3;
    public static final int FREADER_IS_RECOMMEND = 4;
    public static final int FREADER_IS_SAMPLE = 1;
    public static final int FREADER_IS_NORMAL = 2;
    public static final int FREADER_IS_VIEWERSHELF = 16;
    public static final int FREADER_IS_COUPON = 18;
    public static final int FREADER_IS_AFTER_READING = 19;
    public static final int FREADER_IS_CONSIDERATION = 11;
    public static final int FREADER_IS_RELATEDPAY = 13;

    /**
     * These are assigned only in the static block below, which runs after resources has been
     * loaded.
     */
    private static final String URL_FREADER;
    private static final String URL_NO_CHARGE;
    private static final String URL_TAG_ID;
    private static final String PARM_CATEGORY_ID;
    private static final String PARM_SORT;
    private static final String PARM_PAGE_NO;
    private static final String LOG_TAG = "WebViewUtil";

    public static final int FREADER_IS_UNPURCHASE = 24;

    //blrandr のクエリパラメータ
    private static final String BLRANDR_FREE_TOP = "home_free_top";
    /**
     * Values for the PARM_BLRANDR query key; getNoChargeUrl picks one per shelf code, and the
     * public ones can also be passed to getBLSiteURLwithBlrAndr as its type argument.
     */
    public static final String BLRANDR_MENU_TOP = "home_menu_free_top";
    private static final String BLRANDR_MALE_NEW = "home_free_male_new";
    private static final String BLRANDR_FEMALE_NEW = "home_free_female_new";
    private static final String BLRANDR_NOVEL_RANK = "home_free_novel_rank";
    private static final String BLRANDR_LIGHTNOVEL_RANK = "home_free_lightnovel_rank";
    public static final String BLRANDR_PRIME = "home_free_prime";
    public static final String BLRANDR_FREE_BANNER = "home_free_banner";
    public static final String BLRANDR_PRODUCT = "home_free_product";

    /**
     * Java initializes static fields in textual order, so this bundle exists before the fields and
     * static block below read it; a missing bundle or key fails class initialization with
     * ExceptionInInitializerError.
     */
    private static ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    /**
     * Local error and dummy pages; wrapLoadUrl compares against these exact strings to skip the
     * coupon-preference load, so those pages never get the coupon agent or affiliate parameter.
     */
    private static final String URL_ERROR_FILE = resources.getString("baseLocalURL")
            .trim() + resources.getString("errorFile").trim();

    private static final String URL_DUMMY_FILE =
            resources.getString("baseLocalURL").trim() + resources.getString("dummyFile").trim();

    /**
     * Query key placed before "=" in getNoChargeUrl and getBLSiteURLwithBlrAndr; it is trimmed,
     * like every value taken from the bundle here.
     */
    public static final String PARM_BLRANDR = resources.getString("URLBlrAndr").trim();

    static {
        // Each value is trimmed once here, so per-call code can concatenate them directly with "/"
        // and "?".
        URL_FREADER = resources.getString("URLFreader").trim();
        URL_NO_CHARGE = resources.getString("indexNoChargeURL").trim();
        URL_TAG_ID = resources.getString("tagIdURL").trim();
        PARM_CATEGORY_ID = resources.getString("categoryIdURL").trim();
        PARM_SORT = resources.getString("sortURL").trim();
        PARM_PAGE_NO = resources.getString("pageNoURL").trim();
    }

    /** 確認ダイアログ表示フラグ */
    private static boolean mConfirmDialog = false;


    public WebViewUtil() {
        super();
    }

    /**
     * Starts true; wrapLoadUrlByDeaultUserAgent loads only while it is true and then clears it,
     * and only a setUserAgent call that completes without an exception sets it again.
     */
    private boolean isReturn_DeaultUserAgent = true;

    /**
     * Returns the agent string from WebViewSettings even if it could not be applied, because any
     * exception from getSettings or setUserAgentString is swallowed.
     */
    public String setUserAgent(WebView webView) {
        String userAgent = WebViewSettings.getUserAgent();
        try {
            WebSettings settings = webView.getSettings();
            if (settings != null && userAgent != null) {
                Logger2.debug();
                settings.setUserAgentString(userAgent);
            }
            // Reached even when settings or the agent was null, but skipped if an exception was
            // thrown above, leaving the flag unchanged.
            isReturn_DeaultUserAgent = true;
        } catch (Exception e) {
        }
        return userAgent;
    }

    /**
     * Same pattern as setUserAgent but with the default agent, and it leaves the load flag
     * untouched, so calling it does not re-enable wrapLoadUrlByDeaultUserAgent.
     */
    public String setDefaultUserAgent(WebView webView) {
        String defaultUserAgent = WebViewSettings.getDefaultUserAgent();
        try {
            WebSettings settings = webView.getSettings();
            if (settings != null && defaultUserAgent != null) {
                Logger2.debug();
                settings.setUserAgentString(defaultUserAgent);
            }
        } catch (Exception e) {
        }
        return defaultUserAgent;
    }

    /**
     * Applies the coupon agent used by wrapLoadUrl when the affiliate state is on; nothing is
     * returned and failures are swallowed.
     */
    public void setUserAgentEnableCoupon(WebView webView) {
        String userAgentEnableCoupon = WebViewSettings.getUserAgentEnableCoupon();
        try {
            WebSettings settings = webView.getSettings();
            if (settings != null && userAgentEnableCoupon != null) {
                Logger2.debug();
                settings.setUserAgentString(userAgentEnableCoupon);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses a user-agent and possibly rewrites the URL, then loads it with two extra headers;
     * the agent must be set before the load because WebView sends it with the request.
     */
    public void wrapLoadUrl(WebView webView, String url) {
        Map<String, String> mHeaders = new HashMap<String, String>();

        boolean isAffiliate = false;
        // Only pages other than the two local files consult the coupon preferences; load() is
        // called on each such call, so the affiliate state reflects the latest saved preferences.
        if (!(URL_ERROR_FILE.equals(url) || URL_DUMMY_FILE.equals(url))) {
            CouponPreferences couponPrefs = CouponPreferences.getInstance();
            CommonEnvironment.getInstance();
            couponPrefs.load();
            isAffiliate = couponPrefs.affState;
        }

        if (isAffiliate) {
            setUserAgentEnableCoupon(webView);
            // If the URL cannot be parsed, the MalformedURLException is only logged and the
            // original url is loaded unchanged, still with the coupon agent.
            String AFFILIATE_PARAMETER = resources.getString(
                    "couponAffiliateParameter")
                    .trim();
            try {
                URL oUrl = new URL(url);
                url = addBLSiteURL(oUrl, AFFILIATE_PARAMETER);

            } catch (MalformedURLException e) {
                Logger2.exception(e);
            }
        } else {
            ResourceBundle launcherResources = AfterReadingLauncher.bundle;
            // DRM URLs get the default agent; all others get the app agent, which as a side effect
            // re-arms wrapLoadUrlByDeaultUserAgent.
            if (DrmThreadLocks.isDrmUrl(url)) {
                setDefaultUserAgent(webView);
            } else {
                setUserAgent(webView);
            }
        }

        String externalRootPath = CommonEnvironment.externalRootPath;

        // The header value is the external root path followed by ";"; if that path is null, string
        // concatenation yields the text "null;".
        String szVal = externalRootPath + ";";

        mHeaders.put(resources.getString("BLbrowserUA").trim(), szVal);

        String fixVer = String.valueOf(Build.VERSION.SDK_INT);
        // Sends the device API level as a decimal string, for example 33 becomes "33".
        mHeaders.put("X-Api-Level", fixVer);

        Exception err = null;
        // getMethod finds only a public loadUrl(String, Map) on the runtime class or its
        // supertypes; if none exists the code below falls back to loadUrl(String), which drops
        // both headers.
        try {
            // loadUrl(String, Map) をリフレクションで呼び出す
            Method method = webView.getClass().getMethod("loadUrl", String.class, Map.class);
            method.invoke(webView, url, mHeaders);
            mHeaders.toString();
            Logger2.debug();
        } catch (NoSuchMethodException e) {
            err = e;
        } catch (IllegalAccessException e) {
            err = e;
        } catch (InvocationTargetException e) {
            err = e;
        }

        // IllegalAccessException and InvocationTargetException (which wraps an exception thrown by
        // loadUrl itself) are only logged, so in those cases no fallback load is attempted.
        if (err != null) {
            if (err instanceof NoSuchMethodException) {
                // 汎用的なメソッドが存在しない場合
                Logger2.debug();
                // 今度は既存のメソッド loadUrl(String) を呼び出す
                webView.loadUrl(url);
            } else {
                // 例外発生時は例外スタックトレースをlogcatに出力
                Logger2.exception(err);
            }
        }
    }

    /**
     * Applies the default agent on every call, but loads only while the flag is set; returns true
     * when a load was attempted, even if reflection failed, and false when the flag was already
     * cleared.
     */
    public boolean wrapLoadUrlByDeaultUserAgent(WebView webView, String url) {
        Map<String, String> mHeaders = new HashMap<String, String>();

        boolean ret = false;

        setDefaultUserAgent(webView);
        // The header building and reflective load below mirror wrapLoadUrl, but with no coupon or
        // affiliate handling.
        if (isReturn_DeaultUserAgent) {
            Logger2.debug();

            String externalRootPath = CommonEnvironment.externalRootPath;

            String szVal = externalRootPath + ";";
            mHeaders.put(resources.getString("BLbrowserUA").trim(), szVal);

            String fixVer = String.valueOf(Build.VERSION.SDK_INT);
            mHeaders.put("X-Api-Level", fixVer);

            Exception err = null;
            try {
                // loadUrl(String, Map) をリフレクションで呼び出す
                Method method = webView.getClass().getMethod("loadUrl", String.class, Map.class);
                method.invoke(webView, url, mHeaders);
                mHeaders.toString();
                Logger2.debug();
            } catch (NoSuchMethodException e) {
                err = e;
            } catch (IllegalAccessException e) {
                err = e;
            } catch (InvocationTargetException e) {
                err = e;
            }

            if (err != null) {
                if (err instanceof NoSuchMethodException) {
                    // 汎用的なメソッドが存在しない場合
                    Logger2.debug();
                    // 今度は既存のメソッド loadUrl(String) を呼び出す
                    webView.loadUrl(url);
                } else {
                    // 例外発生時は例外スタックトレースをlogcatに出力
                    Logger2.exception(err);
                }

            }

            // Clearing here means a second call does nothing and returns false until setUserAgent,
            // directly or through wrapLoadUrl's non-DRM path, sets the flag again.
            isReturn_DeaultUserAgent = false;
            ret = true;
        }

        return ret;
    }

    /**
     * Resets both stored shelf revision values to the string "0" through the shared BookDatabase
     * instance.
     */
    public void clearRevisionCode() {
        BookDatabase bookTitleDao = BookDatabase.getInstance();
        bookTitleDao.saveShelfRevision("0", "0");
    }

    /**
     * A null key returns null with no side effects; "" logs the user out; any other key is decoded
     * and stored only if it passes the checks below. After either branch, the account is saved,
     * social share is reset, and analytics, BookApi and push are updated. The method returns the
     * decoded string ("" on logout), or null if PageSource or AccountException is thrown; in that
     * case PushControl.start is skipped if the exception arose after PushControl.stop.
     */
    public String registUserId(String userIdkey) {
        final String METHOD_KEY = "method";
        final String LOGIN_VALUE = "login";
        String userId = "";
        try {
            // アカウント情報を取得
            AccountInfo account = AccountInfo.INSTANCE;

            if (null == userIdkey) {
                return null;
            } else if (userIdkey.equals("")) {
                PushControl.stop();
                account.updatePreviousUserId();
                account.userId = "";
                account.userIdKey = "";
                account.newUser = false;
            } else {
                WebViewSettings.setIsRelogin(false);
                PushControl.stop();
                // Push is stopped before decoding and restarted after saving, so the push service
                // never runs while the account is half updated.
                userId = DeviceUtil.decodeUserId(userIdkey);
                try {
                    // Non-numeric decoded IDs throw here and are ignored; the account is then
                    // saved unchanged, but "" is not returned and the decoded string still goes to
                    // ServerConfig and BookApi.
                    Integer.parseInt(userId);
                    // 8桁の数値の時だけOKを出す
                    if (8 == userId.length()) {
                        // Only a string that parseInt accepts and that is exactly 8 characters
                        // long is stored: "12345678" passes, "1234567" fails the length check, and
                        // a 10-digit value such as "9999999999" overflows int and throws. The
                        // length check counts a leading sign, so "-1234567" also passes.
                        account.updatePreviousUserId();
                        account.userId = userId;
                        account.userIdKey = "";

                        // サブメニューのバッジをonにする
                        if (!ShelfStorage.getInstance().isHomeSubmenuBadge()) {
                            // バッジがOffの場合のみ、保存している
                            ShelfStorage.getInstance().setHomeSubmenuBadge(true);
                        }
                        // The Firebase LOGIN event, with method set to "login", is logged only for
                        // an accepted ID, not on logout or for a rejected key.
                        Bundle log = new Bundle();
                        log.putString(METHOD_KEY, LOGIN_VALUE);
                        AnalyticsTracker.getInstance().logEvent(FirebaseAnalytics.Event.LOGIN, log);
                    }
                } catch (NumberFormatException e) {
                }

            }
            // 保存
            account.save();

            // ソーシャルシェアの状態を初期化して保存
            SocialShareState social_state = SocialShareState.getInstance();
            // Social share is reset and saved on every non-null call, including logout and
            // rejected keys.
            social_state.nextChallenge = 0;
            social_state.socialShareOn = false;
            social_state.save();

            // Analytics and BookApi receive the returned string, not account.userId, so they can
            // differ from the saved account when the key was rejected.
            AnalyticsTracker.getInstance().setUserId(userId);
            BookApi.getInstance()
                    .setUserId(userId);
            PushControl.start();

            // is_member is derived from that same string: "" gives "0", anything else gives "1".
            int isMember = (StringUtil.isEmpty(userId)) ? 0 : 1;
            AnalyticsTracker.getInstance()
                    .setUserProperty("is_member", String.valueOf(isMember));
        } catch (PageSource pageSource) {
            Logger2.exception(pageSource);
            return null;
        } catch (AccountException accountException) {
            Logger2.exception(accountException);
            return null;
        }

        return userId;
    }

    /**
     * Unlike registUserId, both values are stored as given, with no decoding or format check. A
     * null in either returns null untouched; an empty value in either logs the user out. Returns
     * the stored userId, "" after logout, or null on AccountException.
     */
    public String registUserIdkey(String userId, String userIdkey) {
        final String METHOD_KEY = "method";
        final String LOGIN_VALUE = "login";
        try {
            // アカウント情報を取得
            AccountInfo account = AccountInfo.INSTANCE;

            if (null == userId || null == userIdkey) {
                return null;
            } else if (userId.equals("") || userIdkey.equals("")) {
                PushControl.stop();
                account.updatePreviousUserId();
                account.userId = "";
                account.userIdKey = "";
                account.newUser = false;
                // Forcing "" keeps the return value and analytics ID consistent with the cleared
                // account; for example ("12345678", "") returns "".
                userId = "";
            } else {
                // Push is not stopped on this branch, unlike registUserId, but PushControl.start
                // below still runs.
                WebViewSettings.setIsRelogin(false);
                account.updatePreviousUserId();
                account.userId = userId;
                account.userIdKey = userIdkey;

                // サブメニューのバッジをonにする
                if (!ShelfStorage.getInstance().isHomeSubmenuBadge()) {
                    // バッジがOffの場合のみ、保存している
                    ShelfStorage.getInstance().setHomeSubmenuBadge(true);
                }
                Bundle log = new Bundle();
                log.putString(METHOD_KEY, LOGIN_VALUE);
                AnalyticsTracker.getInstance().logEvent(FirebaseAnalytics.Event.LOGIN, log);
            }
            // 保存
            account.save();

            // ソーシャルシェアの状態を初期化して保存
            SocialShareState social_state = SocialShareState.getInstance();
            social_state.nextChallenge = 0;
            social_state.socialShareOn = false;
            social_state.save();

            AnalyticsTracker.getInstance().setUserId(userId);
            BookApi.getInstance()
                    .setUserId(userId);
            PushControl.start();

            int isMember = (StringUtil.isEmpty(userId)) ? 0 : 1;
            AnalyticsTracker.getInstance()
                    .setUserProperty("is_member", String.valueOf(isMember));
            // line_link is set to "0" only for non-members; for a member the existing property is
            // left as it was.
            if (StringUtil.isEmpty(userId)) {
                //非会員
                AnalyticsTracker.getInstance()
                        .setUserProperty("line_link", String.valueOf(0));
            }

        } catch (AccountException accountException) {
            Logger2.exception(accountException);
            return null;
        }

        return userId;
    }

    /**
     * Saves the account after updatePreviousUserId and sends its current user ID to analytics;
     * returns true on every path that completes.
     */
    public boolean updatePreviousAccount() {
        //アカウント情報を取得
        AccountInfo account = AccountInfo.INSTANCE;

        account.updatePreviousUserId();
        account.save();

        AnalyticsTracker.getInstance().setUserId(account.getUserId());

        return true;
    }

    /**
     * For any status other than NOT_REGISTERED, stores the current GMT time as the last online
     * time through a new OfflineLimit. It always returns false, whatever the status.
     */
    public boolean updateLastMemberCheck() {
        //アカウント情報を取得
        AccountInfo account = AccountInfo.INSTANCE;
        if (AccountStatus.NOT_REGISTERED != account.getAccountStatus()) {
            //会員の場合
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            OfflineLimit offlineLimit = new OfflineLimit();
            offlineLimit.setLastOnlineTime(calendar);
        }
        return false;
    }

    /**
     * Sets the error-dialog flag and title and button resource IDs on the same Intent and returns
     * it; the overloads below add the message as text or as a resource ID.
     */
    private Intent setErrorDialogArgument(Intent intent, int titleId, int posiId) {
        intent.putExtra("Error_Dialog_Is_Show", true);
        intent.putExtra("alertTitleId", titleId);
        intent.putExtra("alertPosiId", posiId);
        return intent;
    }

    /**
     * The message goes under "alertMsg" as text.
     */
    private Intent setErrorDialogArgument(Intent intent, int titleId, String message, int posiId) {
        setErrorDialogArgument(intent, titleId, posiId);
        intent.putExtra("alertMsg", message);
        return intent;
    }

    /**
     * The message goes under "alertMsgId" as a resource ID.
     */
    private Intent setErrorDialogArgument(Intent intent, int titleId, int message, int posiId) {
        setErrorDialogArgument(intent, titleId, posiId);
        intent.putExtra("alertMsgId", message);
        return intent;
    }

    /**
     * Reads the shelf type, IDs and order group from the link, then returns an Intent that carries
     * either error-dialog extras or shelf navigation extras. Returns null only when the server
     * fetch fails while the activity is finishing.
     */
    public Intent parseSchema(Activity cntxt, String url) {
        Uri uri = Uri.parse(url);
        JSReadBookModel schemaData = new JSReadBookModel(uri);

        // The action is the package name with the class name appended directly, with no separator:
        // a package "a.b" gives "a.bBSMainShelfFragmentActivity".
        String actionStr = cntxt.getPackageName() + "BSMainShelfFragmentActivity";
        Intent intent = new Intent(actionStr);

        ProductDetailModel detailModel;
        boolean isSample;
        boolean downloadOk;
        int shelfId;
        int tmpDataStatus;
        String contentId;
        // SAMPLE_SHELF has no break and falls through into FREE_READING; the isSample value set
        // there is overwritten by the shelf-type comparison further down.
        switch (schemaData.getShelfType()) {
            case SAMPLE_SHELF:
                isSample = true;
            case FREE_READING:
                try {
                    // ServerException produces a dialog with the server's message followed by the
                    // retry string; ApiException produces the generic network error message.
                    detailModel =
                            storeDetailGetDataFromServer(cntxt, schemaData.getTitleId(),
                                    schemaData.getVolNo());

                } catch (ServerException e) {
                    String msg = e.getMessage() + cntxt.getString(R.string.retry);
                    // A finishing activity cannot show a dialog, so null tells the caller to do
                    // nothing.
                    if (!cntxt.isFinishing()) {
                        this.setErrorDialogArgument(intent, R.string.error,
                                msg, R.string.ok);
                        return intent;
                    } else {
                        return null;
                    }

                } catch (ApiException e) {
                    if (!cntxt.isFinishing()) {
                        this.setErrorDialogArgument(intent, R.string.error,
                                R.string.err_typenet, R.string.ok);
                        return intent;
                    } else {
                        return null;
                    }
                }
                // From here on, the sample and free-reading paths differ only by this flag, which
                // selects content IDs, shelf IDs, shelf kinds and format types.
                if (schemaData.getShelfType() == ShelfOrigin.SAMPLE_SHELF) {
                    isSample = true;
                } else {
                    isSample = false;
                }
                if (isSample) {
                    // A sample link needs a sample content ID, and any other link needs a regular
                    // content ID; an empty one returns an error_store_detail dialog before
                    // anything is written to the database.
                    if (StringUtil.isEmpty(
                            detailModel.getSampleContentsID())) {
                        this.setErrorDialogArgument(intent, R.string.error,
                                R.string.error_store_detail,
                                R.string.ok);
                        return intent;
                    }
                } else {
                    if (StringUtil.isEmpty(detailModel.getContentsId())) {
                        this.setErrorDialogArgument(intent, R.string.error,
                                R.string.error_store_detail,
                                R.string.ok);
                        return intent;
                    }
                }
                // The download status is read before saveProductDetail runs, so it reflects the
                // state before this save; -1 remains if the shelf or status lookup throws.
                tmpDataStatus = -1;
                try {
                    if (isSample) {
                        shelfId =
                                BookDatabase.getInstance()
                                        .getSampleShelfId();
                    } else {
                        shelfId =
                                BookDatabase.getInstance()
                                        .getFreeReadingShelfId();
                    }
                    // The lookup key is the title and volume returned by the server together with
                    // the shelf ID as a string.
                    tmpDataStatus =
                            BookDatabase.getInstance()
                                    .getDownloadStatusOrdinal(
                                            detailModel.getTitleID(),
                                            detailModel.getVolume(),
                                            String.valueOf(shelfId));

                } catch (Exception e) {
                }
                // downloadOk keeps false if saveProductDetail throws, but stays true if only the
                // free-reading insert or date update throws afterwards, because DatabaseException
                // is just logged.
                downloadOk = false;
                try {
                    downloadOk = BookDatabase.getInstance()
                            .saveProductDetail(detailModel, isSample);
                    // Only non-sample links add a free-reading row (if absent) and update its
                    // reading date, passing false as the flag.
                    if (!isSample) {
                        BookDatabase.getInstance().insertFreeReadingIfAbsent(detailModel.getTitleID(), detailModel.getVolume());
                        BookDatabase.getInstance().updateReadingDate(detailModel.getTitleID(), detailModel.getVolume(), false);
                    }

                } catch (DatabaseException e) {
                    Logger2.exception(e);

                }
                if (isSample) {
                    contentId = detailModel.getSampleContentsID();
                } else {
                    contentId = detailModel.getContentsId();
                }
                intent.putExtra("Store_State", CompletionState.NORMAL);
                // Four outcomes: a sample with a successful save returns to SAMPLE_WITH_DOWNLOAD,
                // a sample otherwise to SAMPLE, and non-sample links to FREE_READING_WITH_DOWNLOAD
                // or FREE_READING.
                if (downloadOk == true) {
                    if (isSample) {
                        intent.putExtra("Shelf_to_goBack",
                                ShelfKind.SAMPLE_WITH_DOWNLOAD);
                    } else {
                        intent.putExtra("Shelf_to_goBack",
                                ShelfKind.FREE_READING_WITH_DOWNLOAD);
                    }

                } else {
                    if (isSample) {
                        intent.putExtra("Shelf_to_goBack",
                                ShelfKind.SAMPLE);
                    } else {
                        intent.putExtra("Shelf_to_goBack",
                                ShelfKind.FREE_READING);
                    }

                }
                if (isSample) {
                    intent.putExtra("primary_page",
                            ShelfOrigin.SAMPLE_SHELF);
                } else {
                    intent.putExtra("primary_page",
                            ShelfOrigin.FREE_READING);
                }
                // The title ID and volume number come from the link itself, while the volume name,
                // content ID and format come from the server model.
                intent.putExtra("primary_title_id",
                        schemaData.getTitleId());
                intent.putExtra("primary_vol_no",
                        schemaData.getVolNo());
                intent.putExtra("primary_vol_name",
                        detailModel.getContentsName());
                intent.putExtra("Shelf_contents_Id", contentId);
                if (isSample) {
                    // The format type is taken from the current sample file format or the current
                    // regular file format, matching the content ID chosen above.
                    intent.putExtra("Format_Type", detailModel.getCurrentSampleFileFormatType()
                            .getFormatType());
                } else {
                    intent.putExtra("Format_Type", detailModel.getCurrentFileFormatType()
                            .getFormatType());
                }
                intent.putExtra("Store_Dl_Status", tmpDataStatus);

                break;
            // The download shelf needs no server call; it passes the link's IDs and an empty
            // content ID.
            case DOWNLOAD_SHELF:
                intent.putExtra("Store_State", CompletionState.NORMAL);
                intent.putExtra("primary_page", ShelfOrigin.DOWNLOAD_SHELF);
                intent.putExtra("primary_title_id",
                        schemaData.getTitleId());
                intent.putExtra("primary_vol_no",
                        schemaData.getVolNo());
                intent.putExtra("Shelf_contents_Id", "");
                break;
            // Only the order group is passed here; no title, volume or content ID extras are set.
            case MULTIPLE_DOWNLOAD_SHELF:
                intent.putExtra("Store_State", CompletionState.NORMAL);
                intent.putExtra("primary_page", ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF);
                intent.putExtra("order_group", schemaData.getOrderGroup());
                break;
            // Any other shelf type opens with primary_page NONE and an empty content ID.
            default:
                intent.putExtra("Store_State", CompletionState.NORMAL);
                intent.putExtra("primary_page", ShelfOrigin.NONE);
                intent.putExtra("Shelf_contents_Id", "");
                break;
        }

        return intent;
    }

    //レビュー誘導のパラメータをURLから取得する
    public ArrayList<String> parseSchemaNavigationReview(String url) {
        // The list always holds two entries in a fixed order, the success parameter first and then
        // the interval; an entry is null when that parameter is missing from the URL.
        Uri uri = Uri.parse(url);
        final String KEY_SUCCESS = resources.getString("navigation_review_request").trim();
        final String KEY_INTERVAL = resources.getString("navigation_review_interval").trim();
        ArrayList<String> reviewData = new ArrayList<>();
        reviewData.add(uri.getQueryParameter(KEY_SUCCESS));
        reviewData.add(uri.getQueryParameter(KEY_INTERVAL));
        return reviewData;
    }

    /**
     * Throws ServerException when the response reports ready; its message is the server's
     * error text, or the network error string if no response body exists.
     */
    private ProductDetailModel storeDetailGetDataFromServer(Context context, String titleId,
            String volNo)
            throws ServerException, ApiException {
        Logger2.debug();
        ProductDetailModel model;
        {
            // ready and response are read from this session after fetchProductDetail returns, and
            // the fetched model is discarded if the exception below is thrown.
            ReaderModel response = BookApi.getInstance().getSession();
            model = BookApi.getInstance().fetchProductDetail(response, titleId, volNo, true);
            if (response.ready) {
                GeneralResponseModel errorRes = response.response;
                String errMsg;
                if (errorRes == null) {
                    errMsg = context.getString(R.string.err_typenet);
                } else {
                    errMsg = errorRes.getErrorMessage();
                }
                ServerException exception =
                        new ServerException(errMsg);

                Logger2.exception(exception);
                throw exception;
            }
        }
        // The last online time is recorded only when no server error was reported.
        updateLastMemberCheck();
        return model;
    }

    /**
     * Returns false when the previous and current IDs match or when the account is empty or a
     * sample account, and true otherwise; for example, previous "11111111" and current "22222222"
     * for a member gives true.
     */
    public boolean isChangeUser() {
        //アカウント設定を読み込む
        AccountInfo account = AccountInfo.INSTANCE;
        // Loads stored settings only on first use, so the comparison below uses saved IDs rather
        // than uninitialised fields.
        if (!account.loaded) {
            // 未ロードならロードする
            account.load();
        }

        ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

        // equals is called on previousUserId, so that field must be non-null once the account is
        // loaded.
        if (account.previousUserId.equals(account.userId) || account.isEmptyOrSample()) {
            return false;
        }
        if (account.userId.length() != 0) {
            account.userId.equals(resources.getString("sampleUserId"));
        }
        return true;
    }

    /**
     * Unlike isChangeUser, it does not load the account first, so before the first load the result
     * depends on the account's initial state.
     */
    public boolean isSamplePreviousUser() {
        //アカウント設定を読み込む

        AccountInfo account = AccountInfo.INSTANCE;

        return account.isEmptyOrSample();
    }

    /**
     * URLがHTTPかHTTPSのスキームで始まっているかチェック
     *
     * @param url URL文字列
     * @return <code>url</code>がHTTPかHTTPSのスキームで始まっている場合は <code>true</code>
     */
    public static boolean isProtocol(String url) {
        if (url == null) {
            return false;
        }
        url = url.toLowerCase(Locale.ENGLISH);
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Static, so every WebViewUtil instance shares this value; it stays false until
     * setConfirmDialog changes it.
     */
    public static boolean isConfirmDialog() {
        return mConfirmDialog;
    }

    public static void setConfirmDialog(boolean showDialog) {
        WebViewUtil.mConfirmDialog = showDialog;
    }

    /**
     * クッキーを削除
     */
    public static void cleanCookies() {
        // Delegates entirely to WebViewSettings.
        WebViewSettings.cleanCookies();
    }

    /**
     * Fireader含まない2つのURLを比較する。
     *
     * @param url ブラウザURL
     * @param url2 比較URL
     * @return 同じの場合は <code>true</code>
     */
    public static boolean checkUrlExceptFreader(String url, String url2) {
        // Both sides have their query removed and their freader segment stripped first, so URLs
        // that differ only in the read type or the query compare as equal.
        return getUrlExceptFreader(url).equals(getUrlExceptFreader(url2));
    }

    /**
     * フレーダー部分URLを切り出す。
     *
     * @param url ブラウザURL
     * @return タイプID
     */
    public static String getUrlFreader(String url) {
        String readType = "";

        if (StringUtil.isEmpty(url)) {
            return readType;
        }

        try {
            // split treats the resource text as a regular expression, and only the part after the
            // first match is examined.
            String[] urlParts = url.split("\\?")[0].split(
                    File.separator + resources.getString("URLFreader").trim() + File.separator);

            if (urlParts.length > 1) {
                String[] readTypes = urlParts[1].split("/");
                readType = readTypes[0];
            }
        } catch (Exception e) {
            // どんな例外でも、排除する
        }
        return readType;
    }

    /**
     * Fireaderを除外したURLを返す。
     *
     * @param url ブラウザURL
     * @return Fireaderを除外した文字列
     */
    public static String getUrlExceptFreader(String url) {
        if (StringUtil.isEmpty(url)) {
            return "";
        }

        String exceptFreaderUrlStr = "";
        try {
            String urlWithoutParams = url.split("\\?")[0];
            String[] urlParts = urlWithoutParams.split(
                    File.separator + resources.getString("URLFreader").trim() + File.separator);
            String url1 = urlParts[0];
            String index2 = "";
            if (urlParts.length > 1) {
                // If nothing follows the type, as in ".../F/5", indexOf returns -1 and nothing is
                // appended; a separator at index 0 is also dropped because the test is strictly
                // greater than 0.
                int path1indexof = urlParts[1].indexOf(File.separator);
                if (0 < path1indexof) {
                    index2 = urlParts[1].substring(path1indexof);
                }
            }
            exceptFreaderUrlStr = url1 + index2;
        } catch (Exception e) {
            // どんな例外でも、排除する
        }
        return exceptFreaderUrlStr;
    }

    /**
     * Builds an https URL on the configured host whose path places title ID, volume and type in
     * fixed segments, ending with the freader key and the int type, for example "/1" for
     * FREADER_IS_SAMPLE.
     */
    public static String getBLSiteURL(String titleId, String vol, int type) {

        String protocol = resources.getString("protocolHttps").trim();
        String host = ServerConfig.getInstance().getHost().trim();
        String path = File.separator + resources.getString("storeBuyURL").trim() + File.separator
                + resources.getString("buyURLTitle").trim() + File.separator + titleId
                + File.separator + resources.getString("buyURLVol").trim() + File.separator + vol
                + File.separator + resources.getString("URLFreader").trim() + File.separator
                + type;

        URL url;
        try {
            // Port -1 leaves the port out of the URL; this constructor throws
            // MalformedURLException mainly for an unknown protocol, and null is then returned.
            url = new URL(protocol, host, -1, path);
        } catch (MalformedURLException e) {
            e.toString();
            Logger2.error();
            return null;
        }

        return url.toString();
    }

    /**
     * The sample ID is followed directly by the BodyOnly text, with no separator, unlike the other
     * segments.
     */
    public static String getAfterReadingURL(String titleId, String vol, String sampleId) {
        String protocol = resources.getString("protocolHttps").trim();
        String host = ServerConfig.getInstance().getHost().trim();
        String path = File.separator + resources.getString("AfterReadingURL").trim()
                + File.separator
                + resources.getString("buyURLTitle").trim() + File.separator + titleId
                + File.separator + resources.getString("buyURLVol").trim() + File.separator + vol
                + File.separator + resources.getString("primarySample").trim() + File.separator
                + sampleId + resources.getString("BodyOnly").trim();

        URL url;
        try {
            url = new URL(protocol, host, -1, path);
        } catch (MalformedURLException e) {
            e.toString();
            Logger2.error();
            return null;
        }
        return url.toString();
    }



    /**
     * Here the type becomes the value of the PARM_BLRANDR query key rather than a path segment;
     * none of the arguments are URL-encoded.
     */
    public static String getBLSiteURLwithBlrAndr(String titleId, String vol, String type) {

        String protocol = resources.getString("protocolHttps").trim();
        String host = ServerConfig.getInstance().getHost().trim();
        String path = File.separator + resources.getString("storeBuyURL").trim() + File.separator
                + resources.getString("buyURLTitle").trim() + File.separator + titleId
                + File.separator + resources.getString("buyURLVol").trim() + File.separator + vol
                + "?" + resources.getString("URLBlrAndr").trim() + "="
                + type;

        URL url;
        try {
            url = new URL(protocol, host, -1, path);
        } catch (MalformedURLException e) {
            e.toString();
            Logger2.error();
            return null;
        }
        return url.toString();
    }

    /**
     * The int type is placed in the path after the freader key, while title, volume and coupon ID
     * go into the query in that order.
     */
    public static String getBLSiteURLDiscountCoupon(String titleId, String vol, String couponId,
            int type) {

        String protocol = resources.getString("protocolHttps").trim();
        String host = ServerConfig.getInstance().getHost().trim();
        String path = File.separator + resources.getString("discountCouponURL").trim()
                + File.separator
                + resources.getString("URLFreader").trim() + File.separator + type + "?"
                + resources.getString("buyURLTitle").trim() + "="
                + titleId + "&" + resources.getString("buyURLVol").trim() + "="
                + vol + "&" + resources.getString(
                "discountCouponId").trim() + "="
                + couponId;

        URL url;
        try {
            url = new URL(protocol, host, -1, path);
        } catch (MalformedURLException e) {
            e.toString();
            Logger2.error();
            return null;
        }

        return url.toString();
    }

    /**
     * Returns exactly what getBLSiteURL returns for the same arguments.
     */
    public static String getBLRelatedPaySiteURL(String titleId, String vol, int type) {
        return getBLSiteURL(titleId, vol, type);
    }

    /**
     * With a non-empty host, the path is used as given; otherwise the two-argument overload is
     * used, which adds a leading separator and the configured host.
     */
    public static String getBLSiteFixURL(String protocol, String path, String host) {

        if (!(StringUtil.isEmpty(host))) {
            URL url;
            try {
                url = new URL(protocol, host, -1, path);
            } catch (MalformedURLException e) {
                Logger2.exception(e);
                url = null;
            }
            url.toString();
            Logger2.verbose();
            return url.toString();
        }

        // Reached for a null or empty host.
        return getBLSiteFixURL(protocol, path);
    }

    /**
     * Because getMakerAffiliate returns "", addBLSiteURL only rebuilds the URL from protocol,
     * host, path, query and fragment, so an explicit port is lost; an unbuildable base gives "",
     * which then fails to parse and yields null.
     */
    public static String getBLSiteFixURLwithAff(String protocol, String path) {
        String url = getBLSiteFixURL(protocol, path);

        String url2 = addBLSiteURL(url, getMakerAffiliate());

        return url2;
    }

    /**
     * Every "WithAff" helper here appends this value, so none of them add a parameter of their
     * own.
     */
    private static String getMakerAffiliate() {
        return "";
    }

    /**
     * Unlike the other builders, it returns "" rather than null when the URL cannot be built.
     */
    public static String getBLSiteFixURL(String protocol, String path) {
        String host = ServerConfig.getInstance().getHost().trim();

        URL url;
        try {
            url = new URL(protocol, host, -1, File.separator + path);
        } catch (MalformedURLException e) {
            Logger2.exception(e);
            url = null;
        }

        String resUrl = "";
        // url is null only after the MalformedURLException above.
        if (url != null) {
            resUrl = url.toString();
        }
        return resUrl;
    }

    /**
     * Builds a viewer URL whose path embeds a complete close-page URL on the same host, unencoded,
     * after the bibRUrl text.
     */
    public static String getBinBURL(String titleID, String volNo, String contentsType) {
        String protocol = resources.getString("protocolHttps").trim();
        String host = ServerConfig.getInstance().getHost().trim();

        URL url;

        String paramIdKey = "bibSContentsId";

        // Only contentsType "2" selects the bibContentsId key; null or any other value uses
        // bibSContentsId.
        if (contentsType != null && contentsType.equals("2")) {
            paramIdKey = "bibContentsId";
        }

        try {
            // Unlike the other resource reads, bibCloseUrl and the path parts below are not
            // trimmed.
            url = new URL(protocol, host, -1, resources.getString("bibCloseUrl"));
            String closeUrl = url.toString();
            StringBuilder sb = new StringBuilder(File.separator);
            sb.append(resources.getString("bibviewer"))
                    .append(resources.getString(paramIdKey))
                    .append(titleID)
                    .append("_")
                    .append(volNo)
                    .append(resources.getString("bibRUrl"))
                    .append(closeUrl);
            url = new URL(protocol, host, -1, sb.toString());
        } catch (MalformedURLException e) {
            e.toString();
            Logger2.error();
            return null;
        }

        return url.toString();
    }

    public static boolean compareUrlExceptProtocol(String url1, String url2) {
        String domainStr;
        domainStr =
                "^(" + resources.getString("protocolHttps").trim() + "://|"
                        + resources.getString("protocolHttp").trim() + "://)";
        if ((url1 == null || url2 == null)) {
            return false;
        }
        // The scheme pattern is anchored with "^", so only a prefix is removed, never text
        // elsewhere in the URL.
        String first = url1.replaceFirst(domainStr, "");
        String second = url2.replaceFirst(domainStr, "");

        if (first.equals(second)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Equivalent to addBLSiteURL(url, ""): the URL is rebuilt without any port, or null is
     * returned if it cannot be parsed.
     */
    public static String getURLwithAff(String url) {
        String url2 = addBLSiteURL(url, getMakerAffiliate());
        return url2;
    }

    public static String getBLSiteURLwithAff(String sURL) {
        URL oUrl;
        try {
            oUrl = new URL(sURL);
        } catch (MalformedURLException e) {
            Logger2.exception(e);
            return null;
        }
        return getBLSiteURLwithAff(oUrl);
    }

    public static String getBLSiteURLwithAff(URL oUrl) {
        String affiliate_parameter = resources.getString("affiliateParameterPrefix").trim();
        String url_protocol = oUrl.getProtocol();
        String url_host = oUrl.getHost();
        String url_path = oUrl.getPath();
        String url_query = oUrl.getQuery();
        String url_ref = oUrl.getRef();

        String url_ref_delim = "";
        String url_query_affiliate;
        String url_query_delim_param;

        // With no query and an empty affiliate, the check at the build step below leaves out the
        // "?".
        if (url_query == null) {
            url_query_affiliate = getMakerAffiliate();
            url_query = "";
            url_query_delim_param = "";
        } else if (-1 == url_query.indexOf(affiliate_parameter)) {
            // アフィリエイトパラメータが無い場合のみ付与する
            url_query_affiliate = getMakerAffiliate();
            url_query_delim_param = url_query_affiliate.length() == 0 ? "" : "&";
        } else {
            url_query_affiliate = "";
            url_query_delim_param = "";
        }

        if (url_ref != null) {
            url_ref_delim = "#";
        } else {
            url_ref = "";
        }

        URL oNewUrl;
        try {
            // The "&" is added only when the affiliate text is non-empty, so an empty affiliate
            // never leaves a trailing delimiter.
            if (url_query_affiliate.length() == 0 && url_query.length() == 0) {
                oNewUrl = new URL(url_protocol, url_host, -1, url_path + url_ref_delim + url_ref);
            } else {
                oNewUrl = new URL(url_protocol, url_host, -1, url_path + "?" + url_query
                        + url_query_delim_param + url_query_affiliate + url_ref_delim + url_ref);
            }
        } catch (MalformedURLException e) {
            Logger2.exception(e);
            return null;
        }

        return oNewUrl.toString();
    }

    /**
     * Appends a "?"-prefixed query string to the URL's query; the fragment is always dropped, and
     * "" is returned if the URL cannot be built.
     */
    public static String getBLSiteURLwithAffNextURL(URL url, String next) {

        String linkUrl = "";
        URL oNewUrl = null;
        try {
            String nextStr = "";
            if (next != null) {
                nextStr = next;
            }
            // next is used only if it starts with "?" and has more text; null, "", "?" or text
            // without a leading "?" are ignored.
            if (nextStr.length() > 1 && nextStr.substring(0, 1).equals("?")) {

            } else {
                nextStr = "";
            }
            if (url.getQuery() == null || nextStr.equals("")) {
                if (url.getQuery() != null) {
                    nextStr = "?" + url.getQuery();
                }
            } else {
                nextStr = "?" + url.getQuery() + "&" + nextStr.substring(1);
            }

            oNewUrl = new URL(url.getProtocol(), url.getHost(), -1, url.getPath() + nextStr);
        } catch (MalformedURLException e) {
            e.toString();
            Logger2.error();
        }
        if (oNewUrl != null) {
            linkUrl = oNewUrl.toString();
        }
        return linkUrl;
    }

    /**
     * First rebuilds url1 with the empty maker affiliate, then merges url2 through addBLSiteURL,
     * which handles any existing affiliate parameter; returns null if url1 does not parse.
     */
    public static String addBLSiteURLwithAff(String url1, String url2) {
        URL newUrl = null;
        try {
            newUrl = new URL(url1);
        } catch (MalformedURLException e) {
            Logger2.exception(e);
            return null;
        }
        String str = addBLSiteURL(newUrl, getMakerAffiliate());
        String retStr = addBLSiteURL(str, url2);

        return retStr;
    }

    /**
     * Parses the string and delegates; returns null for text that is not a valid absolute URL.
     */
    public static String addBLSiteURL(String sURL, String strToURL) {
        URL oUrl;
        try {
            oUrl = new URL(sURL);
        } catch (MalformedURLException e) {
            Logger2.exception(e);
            return null;
        }
        return addBLSiteURL(oUrl, strToURL);
    }

    public static String addBLSiteURL(URL oUrl, String strToURL) {

        String affiliate_parameter = resources.getString("affiliateParameterPrefix").trim();
        String url_protocol = oUrl.getProtocol();
        String url_host = oUrl.getHost();
        String url_path = oUrl.getPath();
        String url_query = oUrl.getQuery();
        String url_ref = oUrl.getRef();

        String url_query_delim_url = "?";
        String url_query_delim_param = "&";
        String url_query_affiliate = strToURL;
        String blnsq = "";
        String url_ref_delim = "#";
        boolean blnEqual = false;

        URL oNewUrl;
        // Everything up to the first "?" is cut off (the whole text is kept when there is none,
        // since indexOf gives -1 + 1 = 0), and a leading "&" is then removed, so "?&a=1", "&a=1"
        // and "a=1" are treated alike.
        if (strToURL != null && strToURL.length() > 0) {
            //1文字目切り出し→分割→1番目
            int startIndex = strToURL.indexOf("?") + 1;
            String strWorks = strToURL.trim()
                    .substring(startIndex);
            //比較元文字列の1文字目が "&" の場合は1文字目削除
            if (strWorks.indexOf("&") == 0) {
                strWorks = strWorks.trim()
                        .substring(1);
            }
            url_query_affiliate = strWorks;
        } else {
            url_query_affiliate = "";
        }

        if (url_query_affiliate == null) {
            blnEqual = false;
        } else {
            blnEqual = (-1 != url_query_affiliate.indexOf(affiliate_parameter));
        }

        // Without an existing query there is nothing to join, so the "&" delimiter is dropped.
        if (url_query == null) {
            url_query = "";
            url_query_delim_param = "";
        } else {
            boolean blnURLEqual = (-1 != url_query.indexOf(affiliate_parameter));
            // The prefix is used inside a regular expression that also removes an optional
            // preceding "?" or "&" and the value up to the next "&"; if the added text lacks the
            // prefix, the existing query is kept whole.
            if (blnURLEqual && blnEqual == true) {
                // 既存のアフィリエイトパラメータを取り除く
                String strSearchRegular =
                        "[\\?&]?" + affiliate_parameter + "[^&]*";

                url_query = url_query.trim()
                        .replaceAll(strSearchRegular, blnsq);
            }
            if (url_query.length() == 0) {
                url_query_delim_param = "";
            }
        }

        if (url_ref == null) {
            url_ref = "";
            url_ref_delim = "";
        }
        try {
            // No "?" is emitted when both the remaining query and the added text are empty; port
            // and user info are never copied into the new URL.
            if (url_query.length() == 0 && url_query_affiliate.length() == 0) {
                oNewUrl = new URL(url_protocol, url_host, -1, url_path + url_ref_delim + url_ref);
            } else {
                oNewUrl = new URL(url_protocol, url_host, -1, url_path + url_query_delim_url
                        + url_query
                        + url_query_delim_param + url_query_affiliate + url_ref_delim + url_ref);
            }
        } catch (MalformedURLException e) {
            Logger2.exception(e);
            return null;
        }

        return oNewUrl.toString();
    }

    /**
     * Maps a shelf code to a free-content URL; only 0, 10, 11, 13, 14, 15, 16 and 17 add a path or
     * blrandr value, and any other code returns URL_NO_CHARGE alone.
     */
    public static String getNoChargeUrl(int whichShelf) {
        String noChargeUrl = "";
        switch (whichShelf) {
            case 0:
                noChargeUrl = URL_NO_CHARGE + "/"
                        + PARM_CATEGORY_ID + "/"
                        + getNoChargeCategory(whichShelf) + "/"
                        + PARM_SORT
                        + "/t18?";
                noChargeUrl = noChargeUrl + PARM_BLRANDR + "=" + BLRANDR_FREE_BANNER;
                break;

            // Codes 10 and 11 both open the top page with the same blrandr value and no category,
            // even though getNoChargeCategory assigns them categories.
            case 10:
            case 11:
                noChargeUrl = URL_NO_CHARGE
                        + "?";
                noChargeUrl = noChargeUrl + PARM_BLRANDR + "=" + BLRANDR_FREE_TOP;
                break;

            case 13:
                noChargeUrl = URL_NO_CHARGE + "?";
                noChargeUrl = noChargeUrl + PARM_BLRANDR + "=" + BLRANDR_MENU_TOP;
                break;

            // Code 14 gives URL_NO_CHARGE + "/" + PARM_CATEGORY_ID + "/C/" + PARM_SORT + "/t18/" +
            // PARM_PAGE_NO + "/1?" + PARM_BLRANDR + "=home_free_male_new"; code 15 differs only in
            // category "CF" and the female value.
            case 14:
                noChargeUrl = URL_NO_CHARGE + "/"
                        + PARM_CATEGORY_ID + "/"
                        + getNoChargeCategory(whichShelf) + "/"
                        + PARM_SORT
                        + "/t18/"
                        + PARM_PAGE_NO
                        + "/1?";
                noChargeUrl = noChargeUrl + PARM_BLRANDR + "=" + BLRANDR_MALE_NEW;
                break;

            case 15:
                noChargeUrl = URL_NO_CHARGE + "/"
                        + PARM_CATEGORY_ID + "/"
                        + getNoChargeCategory(whichShelf) + "/"
                        + PARM_SORT
                        + "/t18/"
                        + PARM_PAGE_NO
                        + "/1?";
                noChargeUrl = noChargeUrl + PARM_BLRANDR + "=" + BLRANDR_FEMALE_NEW;
                break;

            case 16:
                noChargeUrl = URL_NO_CHARGE + "/"
                        + PARM_CATEGORY_ID + "/"
                        + getNoChargeCategory(
                        whichShelf)
                        + "?";
                noChargeUrl = noChargeUrl + PARM_BLRANDR + "=" + BLRANDR_LIGHTNOVEL_RANK;
                break;

            case 17:
                noChargeUrl = URL_NO_CHARGE + "/"
                        + PARM_CATEGORY_ID + "/"
                        + getNoChargeCategory(whichShelf) + "?";
                noChargeUrl = noChargeUrl + PARM_BLRANDR + "=" + BLRANDR_NOVEL_RANK;
                break;

            // Codes such as 13 need no path, so falling through to the bare URL_NO_CHARGE here
            // only happens for codes outside the listed ones.
            default:
                noChargeUrl = URL_NO_CHARGE;
                break;
        }

        return noChargeUrl;
    }

    /**
     * Returns the category path segment for a shelf code; codes 13 and all unlisted ones give "",
     * which would leave an empty segment if used in a path.
     */
    public static String getNoChargeCategory(int whichShelf) {
        String category = "";

        switch (whichShelf) {
            case 0:
                category = "U";
                break;

            case 10:
            case 15:
                category = "CF";
                break;

            case 11:
            case 14:
                category = "C";
                break;

            case 16:
                category = "L";
                break;

            case 17:
                category = "B";
                break;

            default:
                break;
        }

        return category;
    }

    /**
     * Any exception from startActivity, such as ActivityNotFoundException when nothing handles the
     * Intent, is swallowed, so the caller gets no signal that nothing opened.
     */
    public static void startActivityIgnoreException(Activity activity, Intent browser) {
        try {
            activity.startActivity(browser);
        } catch (Exception e) {
        }

    }

}
