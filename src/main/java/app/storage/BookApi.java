/*
 * Wraps the app's server calls, mostly as static methods. Each builds an ApiHttpClient, adds the
 * caller's credentials and device info, sends one request to an endpoint looked up from resources
 * by key, and maps the returned JSON map into model objects. The request methods share a pattern
 * on the ReaderModel passed in: ready is set to false before sending, and on the failure paths it
 * is set back to true, usually with a GeneralResponseModel placed in req.response, which
 * syncRecentlyRead and checkConnectionError read afterwards. Shared helpers such as
 * fillProductDetail, toHistoryModel, getFileSize, getSupportedFlag and convertKeepList do the
 * field mapping for several endpoints. The single instance from getInstance also starts and binds
 * a store sync service in start, and forwards bookmark, marker, recommendation and listener calls
 * to it once bound.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

import app.afterreading.ViewerBook;
import app.analytics.AnalyticsTracker;
import app.closure.ConnectorRequest;
import app.display.CursorReader;
import app.display.Logger2;
import app.error.ErrorReporter;
import app.error.ApiException;
import app.error.ApiException2;
import app.error.EditionFetchException;
import app.error.ServerException;
import app.error.StoreException;
import app.format.EbookFormat;
import app.prefs.AccountInfo;
import app.prefs.CouponPreferences;
import app.prefs.HistoryAcquisition;
import app.prefs.PreferenceSource;
import app.prefs.ReadingHistory;
import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.model.BookTitleListModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.DownloadCompleteRecModel;
import jp.telbevo.reader.model.EnvironmentModel;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.model.HistoryListModel;
import jp.telbevo.reader.model.HistoryModel;
import jp.telbevo.reader.model.MemberCheckModel;
import jp.telbevo.reader.model.NewTitleListModel;
import jp.telbevo.reader.model.NewTitleModel;
import jp.telbevo.reader.model.NotificationItem;
import jp.telbevo.reader.model.NotificationModel;
import jp.telbevo.reader.model.PrimeFreeModel;
import jp.telbevo.reader.model.ProductDetailModel;
import jp.telbevo.reader.model.StoreSearchModel;
import jp.telbevo.reader.model.SynchronizeModel;
import jp.telbevo.reader.service.synchronization.IStoreService;
import jp.telbevo.reader.service.synchronization.StoreService;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.util.web.WebViewUtil;
import lombok.SneakyThrows;

/**
 * ネットワークへの通信を行うクラスです。
 */
public final class BookApi extends ManagerBase {
    /**
     * Singleton slot filled lazily by getInstance; it is public and non-final, so if other code
     * sets it back to null, getInstance creates a fresh instance on its next call.
     */
    public static BookApi instance;

    /**
     * Stores a server response on the shared session: statusCode keeps the raw string and
     * statusText its decoded form, built from CursorReader.decode's bytes with the platform
     * default charset. Neither field is written if decoding fails, because both assignments come
     * after decode. The response must not be null, since equals is called on it.
     */
    public static void saveAuthKey(final String response) throws StoreException {
        // getSession creates the shared model on first use, so this never writes into a null
        // session.
        final ReaderModel session = BookApi.getSession();
        final byte[] bytes;
        try {
            bytes = CursorReader.decode(response);
            session.statusText = new String(bytes);
            session.statusCode = response;
            // The empty string is the only input that sets ready to true; any other value sets it
            // to false.
            if (response.equals("")) {
                session.ready = true;
            } else {
                session.ready = false;
            }
        } catch (final EditionFetchException e) {
            // Decoding failures leave only as StoreException, so callers handle one exception
            // type.
            throw new StoreException(e);
        }
    }

    /**
     * Refreshes the stored coupon offer for one book. couponModeState works as a three-step state
     * in CouponPreferences: 0 before a coupon period starts, 1 while it runs, and 2 once it has
     * ended; nothing in this method moves it back from 2. When the state is not 2 on entry, the
     * method may end the period after three days, asks the server for an offer for the book's
     * title and volume, drops an offer outside its start and end times, and then either ends the
     * mode or copies the offer into the preferences. Errors are only logged, never rethrown.
     */
    public static void applyCoupon(final ViewerBook viewerBook) {
        try {
            final CouponPreferences prefs = CouponPreferences.getInstance();
            // The preferences are loaded and then cleared before any field is read, so the checks
            // below see the state these two calls leave behind.
            prefs.load();
            prefs.clear();
            // クーポン機能が終了している場合は何もしない
            if (prefs.couponModeState != 2) {
                // クーポンモード開始から3日を超えた場合、クーポン機能を終了する
                String couponModeStartDate = prefs.getCouponModeStartDate();
                // 259200000 ms is 3 × 24 × 60 × 60 × 1000, three days. getElapsedMillis returns
                // now minus the start time, so a start 72 hours and one second ago gives 259201000
                // and ends the mode, while exactly 72 hours does not, because the test is strictly
                // greater.
                if ((prefs.couponModeState == 1)
                        && couponModeStartDate != null && !couponModeStartDate.equals("")
                        && (BookApi.getElapsedMillis(couponModeStartDate) > 259200000L)) {
                    prefs.couponModeState = 2;
                }
                // Tested again because the three-day check may have just ended the mode; then no
                // request is sent, but prefs.save() below still stores the new state.
                if (prefs.couponModeState != 2) {
                    final LinkedHashMap<String, String> adParams = new LinkedHashMap<String, String>();
                    final ApiHttpClient httpClient = new ApiHttpClient();
                    final EnvironmentModel environment = CommonEnvironment.getEnvironmentModel();
                    final HashMap<String, String> param_map = new HashMap<String, String>();
                    final HashMap<String, Object> header_map = new HashMap<String, Object>();

                    // The offer is looked up per book by title ID and volume number; LinkedHashMap
                    // keeps the two parameters in insertion order.
                    adParams.put("title_id", viewerBook.getTitleID());
                    adParams.put("vol_no", viewerBook.getVolNo());

                    // クーポン情報を取得する
                    final URL request = ApiHttpClient.buildApiUrl(BookApi.resources
                            .getString("CouponRequestURL").trim());
                    // getJsonWithParams gives the parsed JSON as a map or null; the checks below
                    // treat null, a non-zero result_cd and an empty result as three separate
                    // failures, each reported through ErrorReporter.
                    final HashMap<String, Object> result = httpClient.getJsonWithParams(
                            request.toString(), adParams);

                    // Judgement of response.
                    if (result == null) {
                        ErrorReporter
                                .reportError(GeneralResponseModel.GENERAL_ERROR);
                        return;
                    }
                    // result_cd is compared after toString, so a numeric 0 and the text "0" both
                    // count as success. It must be present, since toString is called on it; any
                    // other code is passed to ErrorReporter unchanged.
                    if (!"0".equals(result.get("result_cd").toString())) {
                        ErrorReporter.reportError(result.get("result_cd").toString());
                        return;
                    }
                    // An empty result block is handled like a missing one: reported as a general
                    // error and nothing is changed.
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        ErrorReporter
                                .reportError(GeneralResponseModel.GENERAL_ERROR);
                        return;
                    }

                    // result must be a nested map here, and "available" must be present in it,
                    // because toString is called on it.
                    HashMap<String, Object> results = (HashMap<String, Object>) result.get("result");
                    String value = results.get("available").toString();

                    // Only the text "1" counts as available; every other value, including "0",
                    // leaves offerData null.
                    boolean available = "1".equals(value);

                    HashMap<String, Object> offerData = null;
                    // An offer is taken only when available is "1" and the offer entry is neither
                    // missing nor empty text.
                    if (available && results.get("offer") != null && !"".equals(results.get("offer"))) {
                        offerData = (HashMap<String, Object>) results.get("offer");
                    } else {
                        // available=0のときはクーポン機能終了
                        if ("0".equals(value)) {
                            // Only an explicit "0" ends the coupon mode; available "1" without an
                            // offer, or any other value, keeps the current state.
                            prefs.couponModeState = 2;
                        }
                    }

                    // オファー期間外の場合は無効にする
                    if (offerData != null) {
                        // A non-empty offer_start in the future gives a negative elapsed time and
                        // drops the offer; a non-empty offer_end in the past gives a positive one
                        // and drops it as well. Example: an end one minute ago gives 60000 > 0, so
                        // the offer is discarded. Both keys must be present, because their values
                        // are cast and equals is called on them.
                        if (!((String) offerData.get("offer_start")).equals("")
                                && (BookApi.getElapsedMillis((String) offerData.get("offer_start")) < 0)) {
                            offerData = null;
                        } else if (!((String) offerData.get("offer_end")).equals("")
                                && (BookApi.getElapsedMillis((String) offerData.get("offer_end")) > 0)) {
                            offerData = null;
                        }
                    }

                    // Reached only with an offer that is inside its period right now.
                    if (offerData != null) {
                        // クーポンモード未開始でstop_flgが1の場合のみ終了する
                        if (prefs.couponModeState == 0
                                && "1".equals(offerData.get("stop_flg").toString())) {
                            // stop_flg "1" ends the mode only before it has started; while the
                            // state is 1, the same flag is stored in prefs.stopFlg below instead.
                            prefs.couponModeState = 2;
                        } else {
                            // 現在のオファーに関するパラメータを設定する
                            prefs.setTitleId(viewerBook.getTitleID());
                            prefs.setVolNo(viewerBook.getVolNo());
                            // Each numeric field is read with toString, so its key must exist, and
                            // an empty string becomes 0 rather than reaching Integer.valueOf,
                            // which would throw for it. A non-numeric value still throws
                            // NumberFormatException, which is not among the exceptions this method
                            // catches. The same steps repeat for offer_value, offer_unit,
                            // offer_price, price, discount_price and stop_flg.
                            value = offerData.get("offer_id").toString();
                            if (value != null && !"".equals(value)) {
                                prefs.offerId = Integer.valueOf(value);
                            } else {
                                prefs.offerId = 0;
                            }
                            prefs.setOfferName((String) offerData.get("offer_name"));
                            prefs.setOfferStart((String) offerData.get("offer_start"));
                            prefs.setOfferEnd((String) offerData.get("offer_end"));
                            value = offerData.get("offer_value").toString();
                            if (value != null && !"".equals(value)) {
                                prefs.offerValue = Integer.valueOf(value);
                            } else {
                                prefs.offerValue = 0;
                            }
                            value = offerData.get("offer_unit").toString();
                            if (value != null && !"".equals(value)) {
                                prefs.offerUnit = Integer.valueOf(value);
                            } else {
                                prefs.offerUnit = 0;
                            }
                            value = offerData.get("offer_price").toString();
                            if (value != null && !"".equals(value)) {
                                prefs.offerPrice = Integer.valueOf(value);
                            } else {
                                prefs.offerPrice = 0;
                            }
                            value = offerData.get("price").toString();
                            if (value != null && !"".equals(value)) {
                                prefs.price = Integer.valueOf(value);
                            } else {
                                prefs.price = 0;
                            }
                            value = offerData.get("discount_price").toString();
                            if (value != null && !"".equals(value)) {
                                prefs.discountPrice = Integer.valueOf(value);
                            } else {
                                prefs.discountPrice = 0;
                            }
                            // The text fields are stored as cast from the map, so a missing key
                            // stores null instead of throwing, unlike the numeric fields above.
                            prefs.setDiscountEndDate((String) offerData.get("discount_end_date"));
                            prefs.setUiLabel((String) offerData.get("ui_label"));
                            prefs.setComment((String) offerData.get("comment"));
                            // stop_flg is stored even though it did not end the mode on this path;
                            // see the state-0 test above.
                            value = offerData.get("stop_flg").toString();
                            if (value != null && !"".equals(value)) {
                                prefs.stopFlg = Integer.valueOf(value);
                            } else {
                                prefs.stopFlg = 0;
                            }
                            // クーポンモード未開始なら開始日時を記録して開始状態にする
                            if (prefs.couponModeState == 0) {
                                // The start time is written with the same yyyy-MM-dd HH:mm:ss
                                // pattern that getElapsedMillis parses. If the two patterns
                                // differed, parsing would fail, getElapsedMillis would then return
                                // about 0, and the three-day check at the top would never end the
                                // mode.
                                final Date date = new Date();
                                String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                                prefs.setCouponModeStartDate(nowDate);
                                // Moving to state 1 is what arms the three-day check on later
                                // calls.
                                prefs.couponModeState = 1;
                            }
                        }
                    }
                }
                // Reached only when no early return happened; the error returns above leave any
                // state change made earlier in this call unsaved, for example an end set by the
                // three-day check.
                prefs.save();
            }
        } catch (final IndexOutOfBoundsException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        } catch (final ServerException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        } catch (final ApiException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        } catch (final MalformedURLException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        } catch (final ApiException2 e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        } catch (final IOException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        }
    }

    /**
     * Logs in with a user ID and password and returns the auth_key string from the result block,
     * or null otherwise. ready stays false only on the path that returns a key; every null return
     * sets it to true, and only the error-code path also fills req.response. Environment, URL and
     * client failures are rethrown as ApiException.
     */
    public static String login(final ReaderModel req, final String user_id, final String pswd)
            throws ApiException {
        final ApiHttpClient httpClient = new ApiHttpClient();
        // The endpoint path comes from the resource bundle by key and is trimmed, so stray
        // whitespace in the resource never reaches buildApiUrl; every request method here reads
        // its endpoint this way.
        final String action = BookApi.resources.getString("loginURL").trim();
        final GeneralResponseModel response = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            // Looked up before any request is built, so nothing is sent when the environment model
            // cannot be read.
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            final URL request = ApiHttpClient.buildApiUrl(action);
            httpClient.putCredentials(req);
            httpClient.putDeviceInfo(environment);
            httpClient.putParam("user_id", user_id);
            httpClient.putParam("pswd", pswd);

            // Cleared before sending, so a later ready == true can only come from this call's
            // failure branches.
            req.ready = false;
            final HashMap<String, Object> result = httpClient.fetchJsonInBackground(request);
            if (result != null) {
                // result_cd is null-checked first, so a response without it goes to the error
                // branch instead of throwing; the text comparison after toString accepts a numeric
                // 0 too.
                if ((result.get("result_cd") != null) && "0".equals(result.get("result_cd").toString())) {
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        req.ready = true;
                        return null;
                    }
                    // auth_key must be present inside result; toString on a missing key throws
                    // NullPointerException, which this method does not catch.
                    final HashMap<String, Object> auth_key = (HashMap<String, Object>) result
                            .get("result");
                    return auth_key.get("auth_key").toString();
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(response, result);
                    req.ready = true;
                    req.response = response;
                    return null;
                }
            } else {
                req.ready = true;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        }
        // Reached only after a null response, since URL and client failures leave through the
        // throws above.
        return null;
    }

    /**
     * 会員かどうかを判断するためメソッドです。
     *
     * @param req URL先へリクエストするためのオブジェクト
     * @return 会員であればtrue
     */
    public static boolean checkMembership(final ReaderModel req) throws ApiException, IOException {
        final MemberCheckModel response = new MemberCheckModel();
        final String action = BookApi.resources.getString("memberCheckCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            final ApiHttpClient hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // pageIndex of the request model is reused as this client's timeout; several methods
            // here read it the same way, so callers set it before calling.
            hc.timeoutMs = req.pageIndex;
            req.ready = false;
            final HashMap<String, String> params = new HashMap<String, String>();
            // The parameter map is empty; the values put on hc above are the only request data.
            final HashMap<String, Object> result = hc.fetchJsonByGet(request.toString(), params);
            if (result != null) {
                // equals runs on the raw value, so success needs result_cd to be the String "0"; a
                // numeric 0 or a missing code takes the error branch. That branch returns false,
                // because the member flag is never set before it.
                if (!"0".equals(result.get("result_cd"))) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                    return response.isMember();
                }
                // No user block means the untouched model's isMember is returned.
                if (result.get("result") == null || "".equals(result.get("result"))) {
                    return response.isMember();
                }
                final HashMap<String, Object> user = (HashMap<String, Object>) result
                        .get("result");
                // Only the String "1" marks a member; any other value or type leaves the flag
                // unset.
                if ((user.get("is_member") != null)
                        && "1".equals(user.get("is_member"))) {
                    response.setMember(true);
                }
                if (user.get("mail_addr") != null) {
                    response.setEmail(user.get("mail_addr").toString());
                }
                if (user.get("nickname") != null) {
                    response.setNickname(user.get("nickname").toString());
                }
                if (user.get("user_id") != null) {
                    response.setUserID(user.get("user_id").toString());
                }
            } else {
                // A null response is recorded as GENERAL_ERROR, so checkConnectionError does not
                // turn it into an IOException.
                req.ready = true;
                errorResponse
                        .setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
                return response.isMember();
            }
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final NullPointerException e) {
            // A NullPointerException while reading the response is only logged as a warning; the
            // method then returns whatever member flag was set before it, and req is not marked as
            // failed.
            e.toString();
            // UTでログ表示
            Logger2.warn();
        } catch (final NumberFormatException e) {
            // Number format errors become ApiException like client errors; the declared
            // IOException is not caught here and reaches the caller unchanged.
            throw new ApiException(e);
        }
        return response.isMember();
    }

    /**
     * 新刊情報取得。サーバーより新着情報を取得する。
     *
     * @param req URL先へリクエストするためのオブジェクト
     * @return 新刊情報
     */
    public static NewTitleListModel fetchNewTitles(final ReaderModel req) throws ApiException {
        // Stays null unless result_cd is success, so both an error code and a missing response
        // return null.
        NewTitleListModel response = null;
        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("newtitleCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);

            req.ready = false;
            final HashMap<String, String> params = new HashMap<String, String>();
            // No extra parameters: only the credentials and device info identify the request.
            final HashMap<String, Object> result = hc.getJsonWithParams(request.toString(), params);
            // UTでログ表示
            Logger2.info();
            if (result != null) {
                // result_cd must be present, since toString is called on it; after conversion a
                // numeric 0 matches as well.
                if (!"0".equals(result.get("result_cd").toString())) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                } else {
                    // From here on a model is returned, empty when the server found nothing, so
                    // callers can tell "no new titles" (empty list) from a failed call (null).
                    response = new NewTitleListModel();
                    final ArrayList<NewTitleModel> NewTitleList = new ArrayList<NewTitleModel>();

                    // 該当するデータが無いだけなので、failにはしない
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        response.setNewTitleInfo(NewTitleList);
                        return response;
                    }
                    final HashMap<String, Object> resultTmp = (HashMap<String, Object>) result
                            .get("result");
                    // A result without a list entry is handled like an empty result.
                    if ((resultTmp.get("list") == null) || "".equals(resultTmp.get("list"))) {
                        response.setNewTitleInfo(NewTitleList);
                        return response;
                    }
                    // Each list entry is one title's map; each field is optional and copied only
                    // when present.
                    final ArrayList<HashMap<String, Object>> resultObj = (ArrayList<HashMap<String, Object>>) resultTmp
                            .get("list");

                    for (int i = 0; i < resultObj.size(); i++) {
                        final NewTitleModel NewTitle = new NewTitleModel();
                        final HashMap<String, Object> items = resultObj.get(i);
                        Object val;
                        if ((val = items.get("title_id")) != null) {
                            NewTitle.setTitleID(val.toString());
                        }
                        if ((val = items.get("title_vol_name")) != null) {
                            NewTitle.setVolName(val.toString());
                        }
                        if ((val = items.get("last_vol_no")) != null) {
                            NewTitle.setLastVolNo(val.toString());
                        }
                        if ((val = items.get("dt_open")) != null) {
                            NewTitle.setLastDtOpen(val.toString());
                        }
                        if ((val = items.get("image_url")) != null) {
                            NewTitle.setLastImageUrl(val.toString());
                        }
                        if ((val = items.get("has_sample")) != null) {
                            // has_sample is parsed as an integer: 0 means no sample and any other
                            // number means one. Non-numeric text throws NumberFormatException,
                            // which this method does not catch.
                            NewTitle.setHasSample(Integer.parseInt(val.toString()) == 0 ? false : true);
                        }
                        NewTitleList.add(NewTitle);
                    }// for
                    response.setNewTitleInfo(NewTitleList);
                }
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                // DataStoreでログ表示
                Logger2.verbose();
                // The null-response path sets the return value to null but, unlike the error
                // branch, sets neither req.ready nor req.response.
                response = null;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        }
        return response;
    }

    /**
     * N冊目を起点とする商品詳細を取得します
     *
     * @param req URL先へリクエストするためのオブジェクト
     * @param num 要求する商品のN冊目の番号
     * @return ProductDetailModel 詳細データの格納されたモデル
     */
    public static ProductDetailModel fetchNthProductDetail(final ReaderModel req, final String num)
            throws ApiException {
        // Created up front, so each non-throwing path returns a model; after a failure it is just
        // empty and req carries the error.
        ProductDetailModel response = new ProductDetailModel();
        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("nthProductCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            final HashMap<String, String> params = new HashMap<String, String>();
            // num is sent unchanged as number; no parsing or range check happens on the client
            // side.
            params.put("number", num);
            req.ready = false;
            final HashMap<String, Object> result = hc.getJsonWithParams(request.toString(), params);
            if (result != null) {
                if (!"0".equals(result.get("result_cd").toString())) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                } else {
                    // An empty result marks req as ready but leaves req.response as it was, so
                    // checkConnectionError reacts to it only if that field already holds
                    // CONNECTION_ERROR.
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        req.ready = true;
                        return response;
                    }
                    // fillProductDetail reads the nested result block itself, so the whole
                    // response map is passed.
                    BookApi.fillProductDetail(response, result);
                }
            } else {
                req.ready = true;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            // Only this handler records CONNECTION_ERROR, the code that checkConnectionError turns
            // back into an IOException for callers that want an exception.
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        return response;
    }

    /**
     * 商品詳細を取得します
     *
     * @param req URL先へリクエストするためのオブジェクト
     * @param titleid　取得対象のtitle_id
     * @param volno　取得対象のvol_no
     * @param is_update 取得方法を切り替えるフラグ
     * @return 商品詳細
     */
    @SneakyThrows
    public static ProductDetailModel fetchProductDetail(ReaderModel req,
                                                        String titleid, String volno, Boolean is_update) {
        // is_update picks the fetch method: true uses fetchJsonByGet and false uses
        // getJsonWithParams, both with title_id and vol_no. It is a Boolean object unboxed in that
        // test, so it must not be null. Parsing and failure handling match fetchNthProductDetail;
        // @SneakyThrows lets the ApiException thrown by the catch blocks leave without a throws
        // clause.
        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("productDetailCmd")
                .trim();
        ProductDetailModel response = new ProductDetailModel();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // Timeout taken from req.pageIndex, as in checkMembership.
            hc.timeoutMs = req.pageIndex;
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("title_id", titleid);
            params.put("vol_no", volno);
            req.ready = false;
            HashMap<String, Object> result;
            // Unboxing happens here; a null flag throws NullPointerException before anything is
            // sent.
            if (is_update) {
                result = hc.fetchJsonByGet(request.toString(), params);
            } else {
                result = hc.getJsonWithParams(request.toString(), params);
            }
            if (result != null) {
                if (!"0".equals(result.get("result_cd").toString())) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                } else {
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        req.ready = true;
                        return response;
                    }
                    BookApi.fillProductDetail(response, result);
                }
            } else {
                req.ready = true;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        return response;
    }

    /**
     * ログを送る
     *
     * @param req URL先へリクエストするためのオブジェクト
     * @param jsonString 送信するデータ
     * @return 送信に成功すればtrue
     */
    public static boolean sendAnalyticsLog(ReaderModel req, String jsonString) throws ApiException {
        // UTでログ表示
        Logger2.trace();
        // True only when the response's success field reads "true"; every other outcome returns
        // false.
        boolean effectPush = false;
        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("kinesisLogCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            hc = new ApiHttpClient();
            // Built with buildRecommendUrl, unlike the other requests here, which use buildApiUrl.
            final URL request = ApiHttpClient.buildRecommendUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            hc.timeoutMs = req.pageIndex;
            // The whole log payload goes in a single jsonString parameter.
            hc.putParam("jsonString", jsonString);
            req.ready = false;

            final HashMap<String, Object> result = hc.fetchJsonInBackground(request);
            if (result != null) {
                // This endpoint reports success in a success field, not in result_cd, so
                // applyResultCodes is not used and a failure always records GENERAL_ERROR. The
                // field must be present, since toString is called on it.
                if ("true".equals(result.get("success").toString())) {
                    effectPush = true;
                } else {
                    // エラーの場合、共通処理
                    errorResponse
                            .setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                    req.ready = true;
                    req.response = errorResponse;
                }
            } else {
                req.ready = true;
            }
        } catch (final ApiException2 e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
            req.response = errorResponse;
        } catch (final IOException e) {
            // Client and IO failures are recorded rather than thrown, and false is returned.
            // MalformedURLException is a subclass of IOException, so a bad URL from
            // buildRecommendUrl also ends up in this handler.
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
            req.response = errorResponse;
        }
        return effectPush;
    }

    /**
     * 端末接続登録。端末情報をサーバーに登録する。
     *
     * @param req URL先へリクエストするためのオブジェクト
     * @throws ApiException
     * @throws ServerException
     */
    public static void connectTerminal(final ReaderModel req)
            throws ApiException, ServerException {
        // Registers the device with the server and returns nothing, so callers learn the outcome
        // only from req.ready and req.response. Environment failures are rethrown as
        // ServerException here, while URL and client errors become ApiException.
        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("connectTerminalCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException | ApiException e1) {
            // Both lookup exceptions are wrapped as ServerException, unlike login and the fetch
            // methods above, which wrap them as ApiException.
            throw new ServerException(e1);
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            req.ready = false;

            final HashMap<String, Object> result = hc.fetchJsonInBackground(request);
            // UTでログ表示
            Logger2.info();
            if (result != null) {
                // applyResultCodes runs on each non-null response, and isSuccess of the filled
                // model picks the branch, so the success test lives in GeneralResponseModel rather
                // than in a result_cd comparison here.
                ApiHttpClient.applyResultCodes(errorResponse, result);
                if (errorResponse.isSuccess()) {
                    // Success leaves ready false, the value set before the request.
                    req.ready = false;
                } else {
                    req.response = errorResponse;
                    req.ready = true;
                }
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.ready = true;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        }
    }

    /**
     * バージョン・通知情報を取得します
     *
     * @param req URL先へリクエストするためのオブジェクト
     * @param isPlus 取得方法を切り替えるフラグ
     * @return 通知情報
     * @throws ApiException
     * @throws ServerException
     */
    public static NotificationModel fetchNotification(final ReaderModel req,
                                                      final boolean isPlus) throws ApiException, ServerException {

        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("versionInquiryCmd").trim();
        // Returned on each non-throwing path; after an error or empty result it holds no fields
        // and req carries the server's code, GENERAL_ERROR or CONNECTION_ERROR.
        final NotificationModel response = new NotificationModel();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            // Both environment failures become ServerException, as the throws clause declares.
            throw new ServerException(e1);
        } catch (final ApiException e1) {
            throw new ServerException(e1);
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            hc.timeoutMs = req.pageIndex;
            req.ready = false;
            HashMap<String, Object> result;
            // isPlus selects postFormForMap; otherwise the same request goes through
            // fetchJsonInBackground. Both give the parsed map or null.
            if (isPlus) {
                result = hc.postFormForMap(request);
            } else {
                result = hc.fetchJsonInBackground(request);
            }
            if (result != null) {
                if (!"0".equals(result.get("result_cd").toString())) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                } else {
                    // Here an empty result counts as a general error, unlike the product detail
                    // calls, which leave req.response untouched for it.
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        req.ready = true;
                        errorResponse
                                .setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                        req.response = errorResponse;
                        return response;
                    }
                    final HashMap<String, Object> resultHash = (HashMap<String, Object>) result
                            .get("result");

                    // Notifications are read unless the server sent an empty string; otherwise the
                    // entry must be a list of maps, and each note must carry link_url,
                    // note_comment, note_id and note_title, because toString is called on all
                    // four.
                    if (!"".equals(resultHash.get("notification"))) {
                        final ArrayList<HashMap<String, Object>> noteList = (ArrayList<HashMap<String, Object>>) resultHash
                                .get("notification");
                        final ArrayList<NotificationItem> noteArray = new ArrayList<NotificationItem>();
                        for (int i = 0; i < noteList.size(); i++) {
                            final HashMap<String, Object> note = noteList.get(i);
                            final NotificationItem ni = new NotificationItem();
                            ni.setLinkUrl(note.get("link_url").toString());
                            ni.setNoteComment(note.get("note_comment").toString());
                            ni.setNoteId(note.get("note_id").toString());
                            ni.setNoteTitle(note.get("note_title").toString());
                            noteArray.add(ni);
                        }
                        response.setNotificationItem(noteArray);
                    }
                    // The version block is required: its four fields are read with toString, so a
                    // missing key throws NullPointerException, which this method does not catch.
                    final HashMap<String, Object> versionTmp = (HashMap<String, Object>) resultHash
                            .get("version");

                    response.setLatestcVersion(versionTmp.get("latest_version")
                            .toString());
                    response.setUpdateLevel(versionTmp.get("update_level")
                            .toString());
                    response.setReleaseNotes(versionTmp.get("release_notes")
                            .toString());
                    response.setDownloadUrl(versionTmp.get("download_url")
                            .toString());
                    // allow_review_prompt is optional; when present and non-empty it goes to the
                    // setter, and any exception the setter throws is ignored so the rest of the
                    // response is still returned.
                    if (null != resultHash.get("allow_review_prompt") && !resultHash.get("allow_review_prompt").toString().equals("")) {
                        try {
                            response.setAllowReviewPrompt(resultHash.get("allow_review_prompt").toString());
                        } catch (Exception e) {

                        }

                    }

                }
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        return response;
    }

    /**
     * プッシュデバイス関連付け通信
     *
     * @param req        読み込み結果を通知するオブジェクト
     * @param deviceUdid 端末固有のID
     * @return 成功すればtrue
     */
    @SneakyThrows
    public static boolean associatePushDevice(final ReaderModel req, final String deviceUdid)
    {
        // Links a push device ID to the account and returns true only when result_cd is the text
        // "0"; a null response, an error code or a client failure returns false. The timeout is
        // the fixed ApiHttpClient.READ_TIMEOUT_MS rather than req.pageIndex, and URL or client
        // errors are recorded in req instead of thrown, because MalformedURLException falls into
        // the IOException handler.
        final String user_id = req.statusCode;
        final boolean debug = Logger2.enabled;
        final String action = BookApi.resources.getString("assocPushDevice").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        // Assigned false inside the try; both catch clauses throw, so result is definitely set
        // after this block.
        boolean result;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
            result = false;
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            // An ApiException from the lookup is rethrown unchanged.
            throw e1;
        }

        ApiHttpClient hc = null;
        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // The device ID goes under this parameter name; disassociatePushDevice sends the same
            // name for the reverse call.
            hc.putParam("quataren_uuid", deviceUdid);

            hc.timeoutMs = ApiHttpClient.READ_TIMEOUT_MS;
            req.ready = false;
            final HashMap<String, Object> apiResult = hc.fetchJsonInBackground(request);
            // UTでログ表示
            Logger2.info();
            if (apiResult != null) {
                if ("0".equals(apiResult.get("result_cd").toString())) {
                    result = true;
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, apiResult);
                    req.ready = true;
                    req.response = errorResponse;
                }

                final String result_cd = String.valueOf(apiResult.get("result_cd"));
                // UTでログ表示
                Logger2.info();
                // When a response arrives, both branches return here, so the final return below is
                // reached only after a caught exception.
                return result;
            } else {
                req.ready = true;
                return false;
            }
        } catch (final ApiException2 e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
            req.response = errorResponse;
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
            req.response = errorResponse;
        }

        return result;
    }

    /**
     * クラウド同期(書き込み)を行う通信を実行します
     *
     * @return SynchronizeModel クラウド同期の応答結果を反映したデータモデル
     */
    @SneakyThrows
    public static SynchronizeModel setCloudSync(final ReaderModel req,
                                                final SynchronizeModel response, final String token) {
        // Uploads the local shelf, keep list, bookmarks and markers as one serialized value and
        // returns a new SynchronizeModel. On success with a result block, that model gets the
        // server's rev_no and last_update_date plus the lists taken from the input, and the same
        // two server values are also written back into the input model; on other paths it is
        // returned empty. Failures are recorded in req, and URL or client errors are thrown
        // through @SneakyThrows as ApiException.
        SynchronizeModel synchronizeModel = new SynchronizeModel();

        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("setCloudUrl").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // リクエスト通信用のオブジェクトの生成
            final ConnectorRequest oRequest = new ConnectorRequest(2);

            oRequest.shelfEntries = response.getBookShelfList();
            oRequest.shelfListEntries = response.getContentsShelfList();
            // convertKeepList strips "/" and "-" from the third element of each keep entry in
            // place, so the String arrays inside response's keep list change too, not only the
            // data sent.
            oRequest.keepEntries = convertKeepList(response.getKeepList());
            oRequest.manualBookmarks = response.getManualBookMarkList();
            oRequest.autoBookmarks = response.getAutoBookMarkList();
            oRequest.markerMemos = response.getMarkerList();

            // The token both feeds getSerializedData and goes out as the key parameter;
            // getCloudSync uses the same token in both roles when reading.
            final String value = oRequest.getSerializedData(token);
            hc.putParam("key", token);
            hc.putParam("value", value);

            req.ready = false;
            final HashMap<String, Object> result = hc.fetchJsonInBackground(request);
            Logger2.info();
            if (result != null) {
                // Raw equals: result_cd must be the String "0" to count as success.
                if ("0".equals(result.get("result_cd"))) {
                    // An empty result after success returns an empty model with req.ready still
                    // false, so req alone does not tell this case from a full success.
                    if (result.get("result") == null || "".equals(result.get("result").toString().trim())) {

                    } else {
                        final HashMap<String, Object> resultHash = (HashMap<String, Object>) result
                                .get("result");
                        // rev_no and last_update_date must be present in the result block; both
                        // are stored as text.
                        synchronizeModel.setRevision_no(resultHash.get("rev_no").toString());
                        synchronizeModel.setLast_update_date(resultHash.get("last_update_date").toString());
                        synchronizeModel.setBookShelfList(response.getBookShelfList());
                        synchronizeModel.setContentsShelfList(response.getContentsShelfList());
                        synchronizeModel.setKeepList(response.getKeepList());
                        synchronizeModel.setAutoBookMarkList(response.getAutoBookMarkList());
                        synchronizeModel.setManualBookMarkList(response.getManualBookMarkList());
                        synchronizeModel.setMarkerList(response.getMarkerList());
                        // The caller's model is updated too, so it holds the server's revision
                        // after this call.
                        response.setRevision_no(resultHash.get("rev_no").toString());
                        response.setLast_update_date(resultHash.get("last_update_date").toString());
                    }
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                }
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.ready = true;
                errorResponse
                        .setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        return synchronizeModel;
    }

    /**
     * プッシュデバイス関連付け解除通信
     *
     * @param req        読み込み結果を通知するオブジェクト
     * @param deviceUdid 端末固有のID
     * @return 成功すればtrue
     */
    @SneakyThrows
    public static boolean disassociatePushDevice(final ReaderModel req,
                                                 final String deviceUdid)
    {
        // Reverse of associatePushDevice, with the same parameter, timeout and failure handling;
        // true only on result_cd "0". Here a null response falls through to the final return
        // instead of returning inside the try, with the same false result.
        boolean result = false;
        final String user_id = req.statusCode;
        final boolean debug = Logger2.enabled;
        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("disAssocPushDevice").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            throw e1;
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            hc.putParam("quataren_uuid", deviceUdid);

            hc.timeoutMs = ApiHttpClient.READ_TIMEOUT_MS;
            req.ready = false;
            final HashMap<String, Object> apiResult = hc.fetchJsonInBackground(request);
            if (apiResult != null) {
                if ("0".equals(apiResult.get("result_cd").toString())) {
                    result = true;
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, apiResult);
                    req.ready = true;
                    req.response = errorResponse;
                }
            } else {
                req.ready = true;
            }
        } catch (final ApiException2 e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
            req.response = errorResponse;
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
            req.response = errorResponse;
        }

        return result;
    }

    /**
     * Copies the product fields of the nested result block into response. Keys such as title_id,
     * title_name, title_kana, title_vol_name, vol_no, author_name, author_name_kana, genre_name,
     * price and abst must be present, because toString is called on them directly. Most numeric
     * fields are skipped when empty and parsed otherwise, throwing NumberFormatException for other
     * text. Both product detail fetches use it, so a change here affects both.
     */
    public static void fillProductDetail(final ProductDetailModel response, final HashMap<String, Object> result) {
        final HashMap<String, Object> obj = (HashMap<String, Object>) result.get("result");

        response.setTitleID(obj.get("title_id").toString());
        response.setTitle(obj.get("title_name").toString());
        response.setTitle_kana(obj.get("title_kana").toString());
        response.setContentsName(obj.get("title_vol_name").toString());
        response.setVolume(obj.get("vol_no").toString());
        // disp_order may be absent; when present it must be an integer.
        if (obj.get("disp_order") != null) {
            response.setDispOrder(Integer.parseInt(obj.get("disp_order")
                    .toString()));
        }
        response.setAuthorName(obj.get("author_name").toString());
        response.setAuthor_name_kana(obj.get("author_name_kana").toString());
        response.setGenre(obj.get("genre_name").toString());
        if (!"".equals(obj.get("price").toString())) {
            response.setPrice((Integer.valueOf(obj.get("price").toString())));
        }
        // has_sample: 0 means no sample and any other integer means one; empty text leaves the
        // model's default.
        if (!"".equals(obj.get("has_sample").toString())) {
            if (Integer.parseInt(obj.get("has_sample").toString()) == 0) {
                response.setHasSample(false);
            } else {
                response.setHasSample(true);
            }
        }
        if (obj.get("sample_contents_id").toString() != null) {
            response.setSampleContentsID(obj.get("sample_contents_id")
                    .toString());
        }
        // The sample size goes through getFileSize, which returns "0" for DOTBOOK samples, so such
        // products get a sample size of 0 whatever the server sent.
        if ((obj.get("current_sample_file_size") != null)
                && !"".equals(obj.get("current_sample_file_size").toString())) {
            response.setSampleFileSize((Integer.valueOf(getFileSize(obj, true))));
        }

        // review_value is parsed as a double, so fractional ratings keep their fraction.
        if (!"".equals(obj.get("review_value").toString())) {
            response.setReviewValue((Double.valueOf(obj.get("review_value")
                    .toString())));
        }
        if (obj.get("abst").toString() != null) {
            response.setAbst(obj.get("abst").toString());
        }
        if (!"".equals(obj.get("is_purchase").toString())) {
            if (Integer.parseInt(obj.get("is_purchase").toString()) == 0) {
                response.setPurchase(false);
            } else {
                response.setPurchase(true);
            }
        }
        // extra_image_url wins whenever the key is present, even with an empty value; image_url is
        // required only when it is absent.
        if (obj.get("extra_image_url") != null) {
            response.setImageURL(obj.get("extra_image_url").toString());
        } else {
            response.setImageURL(obj.get("image_url").toString());
        }
        if (!"".equals(obj.get("number_books").toString())) {
            response.setNumberBooks((Integer.valueOf(obj.get("number_books")
                    .toString())));
        }
        if (!"".equals(obj.get("publish_type").toString())) {
            response.setIssue((Integer.parseInt(obj.get("publish_type")
                    .toString())));
        }
        if (!"".equals(obj.get("subscription").toString())) {
            response.setSubscription((Integer.parseInt(obj.get("subscription")
                    .toString())));
        }

        // A missing contents ID is built as "L" + title ID + volume: title "123" and volume "4"
        // give "L1234". toHistoryModel, fetchTitleVolumes and fetchHistory build the same
        // fallback.
        if ((obj.get("contents_id").toString() != null)
                && !"".equals(obj.get("contents_id").toString())) {
            response.setContentsId(obj.get("contents_id").toString());
        } else {
            String productContentId = "L" + response.getTitleID()
                    + response.getVolume();
            response.setContentsId(productContentId);
        }

        // The main file size also goes through getFileSize, so DOTBOOK files get 0.
        if (!"".equals(obj.get("current_file_size").toString())) {
            response.setFileSize(Integer.parseInt(getFileSize(obj, false)));
        }

        if (!"".equals(obj.get("page_num").toString())) {
            response.setPage_num(Integer.parseInt(obj.get("page_num")
                    .toString()));
        }
        if (obj.get("publisher_name").toString() != null) {
            response.setPublisher_name(obj.get("publisher_name").toString());
        }
        // supported goes through getSupportedFlag, which forces "0" when either the main or the
        // sample format is DOTBOOK.
        if (obj.get("supported") != null) {
            response.setSupported(getSupportedFlag(obj));
        }
        if (obj.get("read_expiration").toString() != null) {
            response.setTimeLimit(obj.get("read_expiration").toString());
        }
        if (!"".equals(obj.get("restrict_num").toString())) {
            response.setRestrict_num(Integer.parseInt(obj.get("restrict_num")
                    .toString()));
        }
        // Format types go through EbookFormat.of; last-modified values are parsed as long, so
        // values beyond the int range are kept.
        if ((obj.get("current_sample_file_format_type") != null)
                && !"".equals(obj.get("current_sample_file_format_type").toString())) {
            response.setCurrentSampleFileFormatType(EbookFormat.of(Integer.valueOf(obj.get("current_sample_file_format_type").toString())));
        }
        if ((obj.get("current_sample_file_last_modified") != null)
                && !"".equals(obj.get("current_sample_file_last_modified").toString())) {
            response.setCurrentSampleFileLastModified(Long.valueOf(obj.get("current_sample_file_last_modified").toString()));
        }
        if ((obj.get("current_file_format_type") != null)
                && !"".equals(obj.get("current_file_format_type").toString())) {
            response.setCurrentFileFormatType(EbookFormat.of(Integer.valueOf(obj.get("current_file_format_type").toString())));
        }
        if ((obj.get("current_file_last_modified") != null)
                && !"".equals(obj.get("current_file_last_modified").toString())) {
            response.setCurrentFileLastModified(Long.valueOf(obj.get("current_file_last_modified").toString()));
        }
    }

    /**
     * 巻情報取得。サーバーより巻情報を取得する。
     *
     * @param req       URL先へリクエストするためのオブジェクト
     * @param titleId   商品ID
     * @param sortMode  ソートモード
     * @param allSeries all_seriesパラメータ
     * @param volNoFrom vol_no_fromパラメータ
     *
     * @return BookTitleListModel 取得したデータの格納された巻モデル
     * @throws ApiException
     */
    public static BookTitleListModel fetchTitleVolumes(final ReaderModel req,
                                                       final String titleId, final int sortMode,
                                                       final String allSeries, final String volNoFrom) throws ApiException {
        // UTでログ表示
        Logger2.trace();
        // Loads the volume list of one title with a sort mode, series flag and starting volume,
        // always asking for open_only=1. Each list entry becomes a BookTitleModel whose title ID
        // comes from the argument, not from the response. The publisher name is read from the
        // local BookDatabase, not from the response, and number format errors are rethrown as
        // ApiException.
        final String action = BookApi.resources.getString("titlevolumeURL").trim();
        BookTitleListModel response = new BookTitleListModel();
        GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel envi = null;
        try {
            envi = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }
        String pValAllSeries = allSeries;
        String pValVolNoFrom = volNoFrom;

        try {
            URL request;
            ApiHttpClient hc = new ApiHttpClient();

            request = ApiHttpClient.buildApiUrl(action);

            hc.putCredentials(req);
            hc.putDeviceInfo(envi);
            // Setter form of the timeoutMs assignment the other methods use, fed from
            // req.pageIndex.
            hc.setTimeoutMs(req.getPageIndex());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("title_id", titleId);
            params.put("sort_mode", Integer.toString(sortMode));
            params.put("all_series", pValAllSeries);
            params.put("vol_no_from", pValVolNoFrom);
            // open_only is always 1 here; no argument changes it.
            params.put("open_only", "1");

            req.setReady(false);
            HashMap<String, Object> result;
            result = (HashMap<String, Object>) hc.getJsonWithParams(
                    request.toString(), params);
            // UTでログ表示
            Logger2.info();
            if (result != null) {
                if (!"0".equals(result.get("result_cd").toString())) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.setReady(true);

                    req.response = errorResponse;
                } else {
                    // An empty result after success returns the model without a title list and
                    // leaves req.ready false.
                    if ((result.get("result") != null)
                            && !"".equals(result.get("result"))) {
                        HashMap<String, Object> resultsTmp = null;
                        resultsTmp = (HashMap<String, Object>) result.get("result");

                        ArrayList<HashMap<String, Object>> results = null;

                        // A missing or empty list is replaced by an empty one, so setBookTitles
                        // below still receives a list.
                        if ((resultsTmp.get("list") != null)
                                && !"".equals(resultsTmp.get("list"))) {
                            results = (ArrayList<HashMap<String, Object>>) resultsTmp.get("list");
                        } else {
                            results = new ArrayList<HashMap<String, Object>>();
                        }

                        BookTitleModel BookTitle;
                        HashMap<String, Object> book_info;
                        String publisherName = null;

                        ArrayList<BookTitleModel> bookTitles;
                        bookTitles = new ArrayList<BookTitleModel>();
                        for (int i = 0; i < results.size(); i++) {
                            book_info = results.get(i);
                            BookTitle = new BookTitleModel();
                            BookTitle.setTitleID(titleId);
                            BookTitle.setVolNo((String) book_info.get("vol_no"));
                            // The lookup uses the first volume's model and the name is reused for
                            // the later volumes; it is queried again only while the name is still
                            // null.
                            if (publisherName == null) {
                                publisherName = getPublisherName(BookTitle);
                            }
                            BookTitle.setPublisherName(publisherName);
                            if (book_info.get("disp_order") != null) {
                                BookTitle.setDispOrder(Integer
                                        .parseInt(book_info.get("disp_order")
                                                .toString()));
                            }
                            // The contents_id fallback applies only when the key is present and
                            // empty; an absent key leaves the ID unset. Example: title "55" and
                            // volume "3" give "L553".
                            if (book_info.get("contents_id") != null) {
                                if (!"".equals(book_info.get("contents_id"))) {
                                    BookTitle.setContentsID(book_info
                                            .get("contents_id").toString());
                                } else {
                                    BookTitle.setContentsID("L"
                                            + BookTitle.getTitleID()
                                            + BookTitle.getVolNo());
                                }
                            }
                            BookTitle.setContentsName((String) book_info
                                    .get("title_vol_name"));
                            BookTitle.setAuthorName((String) book_info
                                    .get("author_name"));
                            BookTitle.setHas_sample((String) book_info
                                    .get("has_sample"));
                            // Presence alone decides the image source, as in fillProductDetail.
                            boolean extraImageUrl = book_info
                                    .get("extra_image_url") != null ? true
                                    : false;
                            if (extraImageUrl) { // 拡張URLはデータの有無で判断する
                                BookTitle.setImageURL((String) book_info
                                        .get("extra_image_url"));
                            } else {
                                BookTitle.setImageURL((String) book_info
                                        .get("image_url"));
                            }
                            // getFileSize gives "0" for DOTBOOK files, which Integer.parseInt then
                            // turns into 0.
                            if ((book_info.get("current_file_size") != null)
                                    && !"".equals(book_info
                                    .get("current_file_size").toString())) {
                                BookTitle.setSize(Integer
                                        .parseInt(getFileSize(book_info, false)));
                            }
                            // page_num must be present; empty text leaves it unset, anything else
                            // must parse as an integer.
                            if (!"".equals(book_info.get("page_num").toString())) {
                                BookTitle.setPage_num(Integer
                                        .parseInt(book_info.get("page_num")
                                                .toString()));
                            }
                            // purchase_date is parsed with the shared yyyy-MM-dd HH:mm:ss format.
                            // When that fails, its first 10 characters go to
                            // java.sql.Date.valueOf, which accepts only yyyy-[m]m-[d]d and throws
                            // IllegalArgumentException otherwise; text shorter than 10 characters
                            // throws StringIndexOutOfBoundsException.
                            if ((book_info.get("purchase_date") != null)
                                    && !"".equals(book_info.get("purchase_date")
                                    .toString())) {
                                try {
                                    final Date purchageDate = dateFormat
                                            .parse(book_info.get("purchase_date")
                                                    .toString());
                                    BookTitle.setPurchaseDate(new java.sql.Date(
                                            purchageDate.getTime()));
                                } catch (final ParseException e) {
                                    BookTitle.setPurchaseDate(java.sql.Date
                                            .valueOf(book_info
                                                    .get("purchase_date")
                                                    .toString().substring(0, 10)));
                                }
                            }
                            if ((book_info.get("read_expiration") != null)
                                    && !"".equals(book_info.get("read_expiration")
                                    .toString())) {
                                BookTitle.setRead_expiration(book_info.get(
                                        "read_expiration").toString());
                            }
                            BookTitle.setPublish_type_id((String) book_info
                                    .get("publish_type_id"));
                            if (book_info.get("supported") != null) {
                                BookTitle.setSupported(getSupportedFlag(book_info));
                            }
                            // restrict_num must be present; empty text leaves it unset.
                            if (!"".equals(book_info.get("restrict_num")
                                    .toString())) {
                                BookTitle.setRestrictNumber(Integer
                                        .valueOf(book_info.get("restrict_num")
                                                .toString()));
                            }

                            if ((book_info.get("dt_close") != null)
                                    && !"".equals(book_info.get("dt_close")
                                    .toString())) {
                                BookTitle.setCloseDate(book_info.get("dt_close")
                                        .toString());
                            }
                            if ((book_info.get("last_modified") != null)
                                    && !"".equals(book_info.get("last_modified")
                                    .toString())) {
                                BookTitle.setLastModified(book_info.get(
                                        "last_modified").toString());
                            }
                            if ((book_info.get("current_file_format_type") != null)
                                    && !"".equals(book_info.get("current_file_format_type").toString())) {
                                BookTitle.setCurrentFileFormatType(EbookFormat.of(Integer.parseInt(book_info.get("current_file_format_type").toString())));
                            }
                            if ((book_info.get("current_file_last_modified") != null)
                                    && !"".equals(book_info.get("current_file_last_modified").toString())) {
                                BookTitle.setCurrentFileLastModified(Long.valueOf(book_info.get("current_file_last_modified").toString()));
                            }

                            if (book_info.get("promo_flg") != null && !"".equals(book_info.get("promo_flg").toString())) {

                                BookTitle.setPromoFlg(Integer.parseInt(book_info.get("promo_flg").toString()));
                            }
                            if (book_info.get("abst") != null && !"".equals(book_info.get("abst").toString())) {
                                BookTitle.setAbst(book_info.get("abst").toString());
                            }
                            bookTitles.add(BookTitle);
                        }// for
                        response.setBookTitles(bookTitles);
                    }
                }// else
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                // A null response marks req as ready without setting req.response, and the empty
                // model is returned.
                req.setReady(true);
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final NumberFormatException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        }
        // UTでログ表示
        Logger2.trace();
        return response;
    }

    /**
     * 最近読んだ本のIDリスト更新用API通信。
     *
     * @param req    URL先へリクエストするためのオブジェクト
     * @param idlist サーバに送信するidリストデータ
     * @return 最近読んだ本のIDリスト
     */
    @SneakyThrows
    public static ArrayList fetchRecentlyRead(final ReaderModel req, final ArrayList idlist)
    {
        // Sends the local recently-read list as one title_vol string and returns the server's list
        // in the same shape: an ArrayList of String arrays, one per book. Each input element must
        // be a String[]. An error code, an empty or missing result, or a connection failure
        // returns an empty list, never null. syncRecentlyRead calls it to upload and uses the
        // returned list to replace the local history.
        final ArrayList resultList = new ArrayList();
        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("updateRecentlyReadUrl").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        URL request = null;
        try {
            hc = new ApiHttpClient();
            request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // Built as "a-b-c,d-e-f": the parts of one entry are joined by "-" and the entries by
            // ",". Example: [["10","2","x"],["11","3","y"]] gives "10-2-x,11-3-y". A null list
            // sends an empty title_vol.
            final StringBuffer title_vol = new StringBuffer("");
            String[] historyArray;

            // "タイトル-巻-..."をカンマ区切りで連結する
            if (idlist != null) {
                for (int i = 0, size = idlist.size(); i < size; i++) {
                    historyArray = (String[]) idlist.get(i);
                    for (int j = 0; j < historyArray.length; j++) {
                        title_vol.append(historyArray[j]);
                        // The break comes before the "-" is appended, so the last part of an entry
                        // has no trailing separator.
                        if (j == historyArray.length - 1) {
                            break;
                        }
                        title_vol.append("-");
                    }
                    // indexOf compares arrays by identity, so this finds the current entry's
                    // position and skips the comma after the last one; if the same array object
                    // occurs twice, indexOf returns the first position.
                    if (idlist.indexOf(historyArray) == idlist.size() - 1) {
                        break;
                    }
                    title_vol.append(",");
                }
            }
            // Sent as a single parameter through putParam, so the request carries the whole list
            // in one value.
            hc.putParam("title_vol", title_vol.toString());

            req.ready = false;

            final HashMap<String, Object> result = hc.fetchJsonInBackground(request);
            Logger2.info();
            if (result != null) {
                // Raw equals again: result_cd must be the String "0".
                if (!"0".equals(result.get("result_cd"))) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                } else {
                    if ((result.get("result") != null)
                            && !"".equals(result.get("result").toString().trim())) {
                        final HashMap<String, Object> tempResult = (HashMap<String, Object>) result
                                .get("result");
                        // recent_read is split on "," and each part on "-", the reverse of the
                        // encoding above: "10-2-x,11-3-y" becomes [["10","2","x"],["11","3","y"]].
                        // String.split drops trailing empty strings, so an entry ending in "-"
                        // yields a shorter array.
                        if ((tempResult.get("recent_read") != null)
                                && !"".equals(tempResult.get("recent_read").toString().trim())) {
                            final String recent_read = tempResult.get("recent_read")
                                    .toString();
                            final String[] confirmArray = recent_read.split(",");
                            for (final String idString : confirmArray) {
                                final String[] idArray = idString.split("-");
                                resultList.add(idArray);
                            }
                        }// inner if
                    }
                } // else
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        return resultList;
    }

    /**
     * 経過時間を取得
     *
     * @return 現在日時から指定日時を引いたミリ秒
     */
    public static long getElapsedMillis(final String start) {
        // 現在の日時を調べるためのカレンダー
        final Calendar now = Calendar.getInstance();
        // 指定日時を格納するためのカレンダー
        final Calendar ca = Calendar.getInstance();
        // Returns now minus the given time in milliseconds: positive for a start in the past,
        // negative for one in the future; a start one hour ago gives about 3600000. start must
        // match yyyy-MM-dd HH:mm:ss. When it does not, the ParseException is logged and ca keeps
        // its own creation time, taken just after now, so the result is 0 or slightly below it.
        // start must not be null, since parse is called on it directly.
        long elapsed = 0;
        try {
            // A new formatter per call, using the device's default time zone; applyCoupon writes
            // its start time with the same pattern.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final Date date = sdf.parse(start);
            // カレンダーにセット
            ca.setTime(date);
        } catch (final ParseException e) {
            Logger2.printStackTrace(e);
        }
        if (now != null && ca != null) {
            // 現在日時と指定日時の差分を取得
            elapsed = now.getTimeInMillis() - ca.getTimeInMillis();
        }
        return elapsed;
    }

    /**
     * レスポンスからエラーをチェックする
     *
     * @param req
     */
    @SneakyThrows
    public static void checkConnectionError(final ReaderModel req) {
        // Turns a recorded CONNECTION_ERROR back into an exception: when req is ready and its
        // response holds that code, an IOException is thrown through @SneakyThrows though none is
        // declared. Other codes, a null req, a req that is not ready, or one without a response
        // return quietly. requestFollowStatusCode calls it after an unexpected status.
        if (req == null) {
            return;
        }
        if (req.ready && (req.response != null)) {
            final GeneralResponseModel response = req.response;
            // getErrorCode must not return null for a stored response, since equals is called on
            // it.
            if (response.getErrorCode().equals(GeneralResponseModel.CONNECTION_ERROR)) {
                // 通信エラーの場合は例外を投げる
                throw new IOException();
            }
        }
    }

    /**
     * 購入確認通信を行います
     *
     * @param req URL先へリクエストするためのオブジェクト
     * @return 購入されたタイトル
     */
    @SneakyThrows
    public static HistoryModel checkPurchased(final ReaderModel req) {
        // Asks whether something has been purchased and returns it as a HistoryModel built by
        // toHistoryModel. null is returned when nothing was purchased, the result or content is
        // empty, the request failed, or a NullPointerException occurred while reading the
        // response.
        HistoryModel historyModel = null;
        final String action = BookApi.resources.getString("checkPurchaseCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            final ApiHttpClient hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            hc.timeoutMs = req.pageIndex;
            req.ready = false;
            final HashMap<String, String> params = new HashMap<String, String>();
            final HashMap<String, Object> result = hc.getJsonWithParams(request.toString(), params);
            Logger2.info();
            if (result != null) {
                if ("0".equals(result.get("result_cd").toString())) {
                    if (result.get("result") != null && !"".equals(result.get("result"))) {
                        final HashMap<String, Object> resultsHash = (HashMap<String, Object>) result
                                .get("result");
                        // has_purchased goes through Boolean.parseBoolean, so only "true" in any
                        // letter case counts; a value such as "1" reads as false.
                        if ((resultsHash.get("has_purchased") != null)
                                && !"".equals(resultsHash.get("has_purchased").toString()
                                .trim())
                                && Boolean.parseBoolean(resultsHash
                                .get("has_purchased").toString())) {
                            if ((resultsHash.get("content") != null)
                                    && !"".equals(resultsHash.get("content").toString()
                                    .trim())) {
                                final HashMap<String, Object> contentsResult = (HashMap<String, Object>) resultsHash
                                        .get("content");
                                historyModel = toHistoryModel(contentsResult);
                            }
                        }
                    }
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                }
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
                return null;
            }
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final NullPointerException e) {
            e.toString();
            // UTでログ表示
            Logger2.warn();
            // A NullPointerException is logged as a warning and null is returned without marking
            // req as failed.
            return null;
        } catch (final NumberFormatException e) {
            throw new ApiException(e);
        }
        return historyModel;
    }

    /**
     * ユーザーの再認証 (reconfirmUserCmd)
     *
     * @param req      URL先へリクエストするためのオブジェクト
     * @param userPswd パスワード
     * @return 認証に成功すればtrue
     */
    @SneakyThrows
    public static boolean reconfirmUser(final ReaderModel req, final String userPswd) {
        // UTでログ表示
        Logger2.trace();
        // Re-checks the user's password and returns true only when result_cd is the text "0". The
        // timeout is the fixed READ_TIMEOUT_MS; a null response returns false at once, and an
        // IOException is recorded as GENERAL_ERROR rather than CONNECTION_ERROR, so
        // checkConnectionError does not throw for it.
        final String action = BookApi.resources.getString("reconfirmUserCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        boolean result;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
            result = false;
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            throw e1;
        }
        URL request = null;
        try {
            final ApiHttpClient hc = new ApiHttpClient();
            request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            hc.putParam("pswd", userPswd);

            hc.timeoutMs = ApiHttpClient.READ_TIMEOUT_MS;

            req.ready = false;
            final HashMap<String, Object> apiResult = hc.fetchJsonInBackground(request);
            // UTでログ表示
            Logger2.info();
            if (apiResult != null) {
                if ("0".equals(apiResult.get("result_cd").toString())) {
                    result = true;
                } else {
                    ApiHttpClient.applyResultCodes(errorResponse, apiResult);
                    req.ready = true;
                    req.response = errorResponse;
                }
                final String result_cd = String.valueOf(apiResult.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.ready = true;
                return false;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
            req.response = errorResponse;
        }
        // UTでログ表示
        Logger2.trace();
        return result;
    }

    /**
     * 削除した本の一覧を取得 (disposablesCmd)
     *
     * @param req        URL先へリクエストするためのオブジェクト
     * @param pageIdx    ページ番号
     * @param numPerPage 一度に取得する数
     * @param dateFrom   この日付以降に削除された本を取得する
     * @return 削除した本の一覧
     */
    public static HistoryListModel fetchDisposables(final ReaderModel req, final int pageIdx,
                                                    final int numPerPage, final String dateFrom)
            throws ApiException {
        // UTでログ表示
        Logger2.trace();
        // Reads one page of the dispose list, with page size, page number and a lower date bound.
        // An error code also logs an analytics event with the signed-in user ID before the empty
        // model is returned. Each list entry becomes a HistoryModel with title ID, volume and
        // dispose date; fields missing from an entry stay unset.
        ApiHttpClient hc = new ApiHttpClient();
        final HistoryListModel response = new HistoryListModel();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        final String action = BookApi.resources.getString("disposablesCmd").trim();

        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // パラメータ設定
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("page_size", Integer.toString(numPerPage));
            params.put("page_no", Integer.toString(pageIdx));
            // dateFrom is URL-encoded as UTF-8 before it goes into the map, so it must not be
            // null; URLEncoder throws NullPointerException for null.
            params.put("from", URLEncoder.encode(dateFrom, "UTF-8"));
            hc.pendingDeviceIdSend = true;

            req.ready = false;
            final HashMap<String, Object> result = (HashMap<String, Object>) hc.getJsonWithParams(
                    request.toString(), params);
            // UTでログ表示
            Logger2.info();
            if (result != null) {
                if (!"0".equals(result.get("result_cd"))) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;

                    // The event is logged under the name error_remove_auto, with the user ID from
                    // AccountInfo under the key data.
                    final Bundle bundle = new Bundle();
                    bundle.putString("data", AccountInfo.INSTANCE.getUserId());
                    AnalyticsTracker.getInstance().logEvent("error_remove_auto", bundle);
                } else {
                    // An empty result returns the model without a history list and leaves
                    // req.ready false.
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        return response;
                    }
                    final ArrayList<HistoryModel> DisposeList = new ArrayList<HistoryModel>();

                    final HashMap<String, Object> obj = (HashMap<String, Object>) result
                            .get("result");
                    if (obj == null) {
                        throw new ApiException();
                    }
                    if ((obj.get("list") == null) || "".equals(obj.get("list"))) {
                        response.setHistoryInfo(DisposeList);
                        return response;
                    }
                    final ArrayList<HashMap<String, Object>> resultObj = (ArrayList<HashMap<String, Object>>) obj
                            .get("list");

                    Object val;
                    for (int i = 0; i < resultObj.size(); i++) {
                        final HistoryModel MyModel = new HistoryModel();
                        final HashMap<String, Object> items = resultObj.get(i);
                        if ((val = items.get("title_id")) != null) {
                            MyModel.setTitleID(val.toString());
                        }

                        if ((val = items.get("vol_no")) != null) {
                            MyModel.setVolumeNumber(val.toString());
                        }

                        // dt_dispose uses the same two-step parse as purchase dates: the full
                        // shared pattern first, then its first 10 characters as yyyy-mm-dd.
                        if ((val = items.get("dt_dispose")) != null) {
                            if (!val.toString().equals("")) {
                                try {
                                    final Date dtExpiration = dateFormat
                                            .parse(items.get("dt_dispose")
                                                    .toString());
                                    MyModel.setDisposeDate(new java.sql.Date(
                                            dtExpiration.getTime()));
                                } catch (final ParseException e) {
                                    MyModel.setDisposeDate(java.sql.Date.valueOf(val
                                            .toString().substring(0, 10)));
                                }
                            }
                        }

                        DisposeList.add(MyModel);
                    }// for
                    response.setHistoryInfo(DisposeList);
                }
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final NumberFormatException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        // UTでログ表示
        Logger2.trace();
        return response;
    }

    /**
     * ダウンロード完了の通知を送る。 (downloadCompleteRec2Cmd)
     *
     * @param req    URL先へリクエストするためのオブジェクト
     * @param params 送信するパラメータ
     * @return レコードモデル
     */
    public static DownloadCompleteRecModel reportDownloadComplete(final ReaderModel req,
                                                                  final HashMap params) throws ApiException
    {
        // Reports a finished download with the caller's parameters and returns a
        // DownloadCompleteRecModel filled from the result block. The model stays empty after an
        // error code, an empty result or no response; only the error-code case also fills
        // req.response. is_successed "0" maps to false and any other value to true.
        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("downloadCompleteRec2Cmd").trim();
        final DownloadCompleteRecModel response = new DownloadCompleteRecModel();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // パラメータ設定
            for (final Object key : params.keySet()) {
                hc.putParam((String) key, (String) params.get(key));
            }
            req.ready = false;

            final HashMap<String, Object> result = hc.fetchJsonInBackground(request);
            if (result != null) {
                if (!"0".equals(result.get("result_cd").toString())) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                } else {
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        req.ready = true;
                    } else {
                        HashMap<String, Object> resultHash = null;
                        resultHash = (HashMap<String, Object>) result.get("result");
                        // user_id is cast rather than converted, so it must be a String or null;
                        // is_successed, log_sequence, error_code and error_message must be
                        // present, because toString is called on them.
                        response.setUserID((String) resultHash.get("user_id"));
                        if ("0".equals(resultHash.get("is_successed").toString())) {
                            response.setSuccess(false);
                        } else {
                            response.setSuccess(true);
                        }
                        response.setLogSequence(resultHash.get("log_sequence")
                                .toString());
                        response.setErrorCode(resultHash.get("error_code").toString());
                        response.setErrorMessage(resultHash.get("error_message")
                                .toString());
                        // UTでデバッグ表示
                        response.getUserID();
                        Logger2.trace();
                        response.isSuccess();
                        Logger2.trace();
                        response.getLogSequence();
                        Logger2.trace();
                        response.getErrorCode();
                        Logger2.trace();
                        response.getErrorMessage();
                        Logger2.trace();
                    } // inner else
                } // else
            } else {
                req.ready = true;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        }
        return response;
    }

    /**
     * キープリストの日付から"/"と"-"を取り除きます
     *
     * @param keeps
     * @return 変換後のリスト
     */
    public static ArrayList convertKeepList(final ArrayList keeps) {
        // Returns a new list holding the same String arrays as keeps, after removing each "/" and
        // "-" from the third element of each one in place, so the caller's list sees the change
        // too. Example: a third element "ab/cd-ef" becomes "abcdef". Each entry must be a String[]
        // with at least three elements; a null or empty input gives an empty list.
        final ArrayList result = new ArrayList();
        if ((keeps != null) && (keeps.size() > 0)) {
            for (int i = 0; keeps.size() > i; i++) {
                final String[] keep = (String[]) keeps.get(i);
                if ((keep[2].indexOf("/") != -1)
                        || (keep[2].indexOf("-") != -1)) {
                    // replaceAll takes a regular expression, but "/" and "-" have no special
                    // meaning there, so each call removes all of their occurrences.
                    keep[2] = keep[2].replaceAll("/", "");

                    keep[2] = keep[2].replaceAll("-", "");

                }
                result.add(keep);
            }
        }
        return result;
    }

    /**
     * クラウド同期(読み込み)を行う通信を実行します
     *
     * @return SynchronizeModel クラウド同期の応答結果を反映したデータモデル
     */
    @SneakyThrows
    public static SynchronizeModel getCloudSync(final ReaderModel req,
                                                final String token, final String revOnly) {
        // Downloads the synchronized data for the token and returns it as a SynchronizeModel;
        // revOnly is sent unchanged as revonly_flg. result_cd "0" and "30001" are both handled as
        // success. The stored value arrives either as a map or as a string, and ConnectorRequest
        // restores the lists from it with the token; an empty result, error code or connection
        // failure returns an empty model.
        SynchronizeModel result = new SynchronizeModel();

        ApiHttpClient hc = null;
        final String action = BookApi.resources.getString("getCloudUrl").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            throw e1;
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // パラメータ設定
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("key", token);
            params.put("revonly_flg", revOnly);

            req.ready = false;
            final HashMap<String, Object> apiResult = hc.getJsonWithParams(
                    request.toString(), params);
            // UTでログ表示
            Logger2.info();
            if (apiResult != null) {
                // Both codes are compared with raw equals, so they must arrive as Strings.
                if ("0".equals(apiResult.get("result_cd"))
                        || String.valueOf(30001)
                        .equals(apiResult.get("result_cd"))) {
                    if (apiResult.get("result") != null && !"".equals(apiResult.get("result").toString().trim())) {

                        final HashMap<String, Object> apiResuls = (HashMap<String, Object>) apiResult.get("result");

                        // valueはHashMapまたは文字列で返る
                        final ConnectorRequest oRequest = new ConnectorRequest(2);
                        // A value of any other type, null included, restores nothing, and the
                        // lists below are read from a fresh ConnectorRequest.
                        if (apiResuls.get("value") instanceof HashMap<?, ?>) {
                            oRequest.restoreFromState((HashMap) apiResuls.get("value"), token);
                        } else if (apiResuls.get("value") instanceof String) {
                            oRequest.restoreFromState((String) apiResuls.get("value"), token);
                        }
                        result.setAutoBookMarkList((ArrayList) oRequest.autoBookmarks);
                        result.setBookShelfList((ArrayList) oRequest.shelfEntries);
                        result.setContentsShelfList((ArrayList) oRequest.shelfListEntries);
                        // The keep list gets the same separator stripping as on upload, so third
                        // elements stored with "/" or "-" come back without them.
                        result.setKeepList(convertKeepList((ArrayList) oRequest.keepEntries));
                        result.setManualBookMarkList((ArrayList) oRequest.manualBookmarks);
                        result.setMarkerList((ArrayList) oRequest.markerMemos);
                        // rev_no and last_update_date must be present; device_id is optional.
                        result.setRevision_no(apiResuls.get("rev_no").toString());
                        result.setLast_update_date(apiResuls.get("last_update_date").toString());
                        if (apiResuls.get("device_id") != null) {
                            result.setDevice_no(apiResuls.get("device_id").toString());
                        }
                    } // if result
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, apiResult);
                    req.ready = true;
                    req.response = errorResponse;
                }
                final String result_cd = String.valueOf(apiResult.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        return result;
    }

    /**
     * ファイルサイズを返します
     * <p>
     * ファイル形式がDOTBOOKの場合は"0"を返す
     *
     * @return ファイルサイズ
     */
    public static String getFileSize(final HashMap result, final boolean isSample) {
        // isSample selects the sample or the main format key. The format may arrive as an Integer
        // or as text; anything missing or unparsable stays UNDEFINED. DOTBOOK files report "0";
        // otherwise the raw size is returned cast to String, so a numeric size in the map throws
        // ClassCastException and a missing size returns null.
        final Object format = result.get(isSample ? "current_sample_file_format_type" : "current_file_format_type");
        int type = EbookFormat.UNDEFINED.getFormatType();
        if (format instanceof Integer) {
            type = (Integer) format;
        } else if (format != null) {
            try {
                // A parse failure leaves type at UNDEFINED.
                type = Integer.parseInt(format.toString());
            } catch (NumberFormatException e) {

            }
        }
        if (EbookFormat.of(type) == EbookFormat.DOTBOOK) {
            return "0";
        }

        return (String) result.get(isSample ? "current_sample_file_size" : "current_file_size");
    }

    /**
     * Returns "0" when either the main or the sample format is DOTBOOK, and otherwise the raw
     * supported value cast to String. Both formats are read as in getFileSize: Integer values used
     * directly, text parsed, missing or unparsable values left UNDEFINED. Callers check that
     * supported is present before calling, but the DOTBOOK override applies whatever its value.
     */
    public static String getSupportedFlag(final HashMap result) {
        final Object formatObj = result.get("current_file_format_type");
        final Object sampleFormatObj = result.get("current_sample_file_format_type");
        int format = EbookFormat.UNDEFINED.getFormatType();
        if (formatObj instanceof Integer) {
            format = (Integer) formatObj;
        } else if (formatObj != null) {
            try {
                format = Integer.parseInt(formatObj.toString());
            } catch (NumberFormatException e) {

            }
        }

        int sampleFormat = EbookFormat.UNDEFINED.getFormatType();
        if (sampleFormatObj instanceof Integer) {
            sampleFormat = (Integer) sampleFormatObj;
        } else if (sampleFormatObj != null) {
            try {
                sampleFormat = Integer.parseInt(sampleFormatObj.toString());
            } catch (NumberFormatException e) {

            }
        }

        EbookFormat type = EbookFormat.of(format);
        EbookFormat sampleType = EbookFormat.of(sampleFormat);

        if ((type == EbookFormat.DOTBOOK) || (sampleType == EbookFormat.DOTBOOK)) {
            return "0";
        }

        return (String) result.get("supported");
    }

    /**
     * Sends one follow request with the parameters hc already holds and returns the status integer
     * from the result block, or -1 when status is missing, result_cd is not "0", or no response
     * came back. The caller owns hc, so requestFollowStatusCode can send a second request on the
     * same client with status added. Failure paths set req.ready and req.response like the other
     * calls.
     */
    public static int requestFollowStatus(final ReaderModel req, final URL request,
                                          final GeneralResponseModel errorResponse, final ApiHttpClient hc) {
        int resultStatus = -1;
        final HashMap<String, Object> apiResult = hc.fetchJsonInBackground(request);
        // UTでログ表示
        Logger2.info();
        if (apiResult != null) {
            // result_cd is null-checked before toString, so a missing code goes to the error
            // branch instead of throwing.
            if ((apiResult.get("result_cd") != null) && "0".equals(apiResult.get("result_cd").toString())) {
                HashMap<String, Object> resultData = null;
                // The result block must be present on success, and a status value must parse as an
                // integer.
                resultData = (HashMap<String, Object>) apiResult.get("result");
                if (resultData.get("status") != null) {
                    resultStatus = Integer.parseInt(resultData.get("status").toString());
                }
            } else {
                // エラーの場合、共通処理
                ApiHttpClient.applyResultCodes(errorResponse, apiResult);
                req.ready = true;
                req.response = errorResponse;
            }
        } else {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
            req.response = errorResponse;
        }
        return resultStatus;
    }

    /**
     * ストア一覧を取得する
     *
     * @param req
     * @param mode
     * @param pageNum
     * @return ストア検索結果
     */
    @SneakyThrows
    public static ArrayList searchStore(final ReaderModel req, final int mode,
                                        final int pageNum) {
        // UTでログ表示
        if (Logger2.enabled) {
            Logger2.trace();
        }
        // Lists free store titles for a category mode and returns StoreSearchModel entries, or
        // null after an empty result, an error code, no response, or a MalformedURLException or
        // NullPointerException, which are only logged. Modes 10, 11, 16 and 17 sort with "t17" and
        // all other modes with "t18"; both branches take the category from
        // WebViewUtil.getNoChargeCategory(mode), and c_v1free=1 is always sent.
        final String action = BookApi.resources.getString("storeSearchCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            throw e1;
        }

        new HashMap<String, String>();
        HashMap<String, String> params = new HashMap<String, String>();
        String sort;
        if (mode != 10 && mode != 11 && mode != 16 && mode != 17) {
            params.put("category_id", WebViewUtil.getNoChargeCategory(mode));
            sort = "t18";
        } else {
            params.put("category_id", WebViewUtil.getNoChargeCategory(mode));
            sort = "t17";
        }
        params.put("sort", sort);
        params.put("c_v1free", "1");

        // page_no is sent only for non-zero page numbers.
        if (pageNum != 0) {
            params.put("page_no", Integer.toString(pageNum));
        }

        ArrayList<StoreSearchModel> storeResult = null;
        ApiHttpClient hc = null;
        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            hc.timeoutMs = req.pageIndex;
            req.ready = false;

            final HashMap<String, Object> result = hc.getJsonWithParams(
                    request.toString(), params);

            // 受信したデータを処理する
            if (result != null) {
                // Raw equals: result_cd must be the String "0".
                if (!"0".equals(result.get("result_cd"))) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                } else {
                    // 正しくレスポンスはきたが返答はなし
                    if ((result.get("result") == null)
                            || "".equals(result.get("result"))) {
                        return null;
                    }
                    // Unlike fetchNewTitles, the result itself is the list here, with no list key
                    // inside it.
                    final ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) result
                            .get("result");
                    if (dataList == null) {
                        throw new Exception("result is null");
                    }

                    final ArrayList<StoreSearchModel> StoreList = new ArrayList<StoreSearchModel>();
                    for (int i = 0; i < dataList.size(); i++) {
                        final HashMap<String, Object> storeData = dataList
                                .get(i);
                        final StoreSearchModel thisStore = new StoreSearchModel(
                                mode);
                        Object val;
                        if ((val = storeData.get("title_id")) != null) {
                            thisStore.setTitleID(val.toString());
                        }
                        if ((val = storeData.get("vol_no")) != null) {
                            thisStore.setVolNo(val.toString());
                        }
                        if ((val = storeData.get("title_name")) != null) {
                            thisStore.setTitleName(val.toString());
                        }
                        if ((val = storeData.get("disp_order")) != null) {
                            thisStore.setDispOrder(Integer.parseInt(val
                                    .toString()));
                        }
                        if ((val = storeData.get("author_name")) != null) {
                            thisStore.setAuthorName(val.toString());
                        }
                        if ((val = storeData.get("publish_type")) != null) {
                            thisStore.setPublishType(val.toString());
                        }
                        // image_url must be present whenever extra_image_url is absent, because
                        // toString is called on it; the NullPointerException is caught below and
                        // the method returns null.
                        if (storeData.get("extra_image_url") != null) {
                            thisStore.setImageURL(storeData
                                    .get("extra_image_url").toString());
                        } else {
                            thisStore.setImageURL(storeData
                                    .get("image_url").toString());
                        }
                        if ((val = storeData.get("has_sample")) != null) {
                            thisStore.setHas_sample(val.toString());
                        }
                        if ((val = storeData.get("max_vol_no")) != null) {
                            thisStore.setMaxVolNo(val.toString());
                        }
                        if ((val = storeData.get("min_vol_no")) != null) {
                            thisStore.setMinVolNo(val.toString());
                        }
                        if ((val = storeData.get("price")) != null) {
                            thisStore.setPrice(val.toString());
                        }
                        if ((val = storeData.get("promo_flg")) != null) {
                            thisStore.setPromoFlg(val.toString());
                        }
                        StoreList.add(thisStore);
                    }
                    storeResult = StoreList;
                }
            } else {
                req.ready = true;
                errorResponse
                        .setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;

            }
        } catch (final MalformedURLException | NullPointerException e) {
            e.toString();
            Logger2.error();
        } catch (final ApiException2 e) {
            e.toString();
            Logger2.error();
            throw new ApiException(e);
        } catch (final IOException e) {
            e.toString();
            Logger2.error();
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        } catch (final NumberFormatException e) {
            // Number format errors, such as a non-numeric disp_order, are rethrown as ApiException
            // through @SneakyThrows.
            throw new ApiException(e);
        }
        // UTでログ表示
        if (Logger2.enabled) {
            Logger2.trace();
        }
        return storeResult;
    }

    /**
     * 入力値をモデルに変換します
     *
     * @param result
     * @return HistoryModel
     */
    public static HistoryModel toHistoryModel(
            final HashMap result) {
        // Maps one content map from the server to a HistoryModel; checkPurchased and
        // fetchRecommendList use it. When has_sample is "1", contents ID, size, format and
        // last-modified come from the sample fields; otherwise from the main file fields, with the
        // "L" + title ID + volume fallback for a missing or empty contents_id. Most other fields
        // are copied only when present, but image_url is required whenever extra_image_url is
        // absent.
        HistoryModel historyModel;
        historyModel = new HistoryModel();

        Object val;
        if ((val = result.get("title_id")) != null) {
            historyModel.setTitleID(val.toString());
        }
        if ((val = result.get("vol_no")) != null) {
            historyModel.setVolumeNumber(val.toString());
        }
        if ((val = result.get("disp_order")) != null) {
            historyModel.setDispOrder(Integer.parseInt(val.toString()));
        }
        if ((val = result.get("title_name")) != null) {
            historyModel.setTitle(val.toString());
        }
        if ((val = result.get("title_kana")) != null) {
            historyModel.setTitle_kana(val.toString());
        }
        if ((val = result.get("title_vol_name")) != null) {
            historyModel.setTitle_vol_name(val.toString());
        }
        if ((val = result.get("author_name")) != null) {
            historyModel.setAuthorName(val.toString());
        }
        if ((val = result.get("author_name_kana")) != null) {
            historyModel.setAuthor_name_kana(val.toString());
        }
        if ((val = result.get("has_sample")) != null) {
            historyModel.setHas_sample(val.toString());
        }

        // This choice decides whether the model points at the sample file or the full book, and so
        // which contents ID and file size it gets.
        if (historyModel.getHas_sample() != null
                && historyModel.getHas_sample().equals("1")) {
            if ((val = result.get("sample_contents_id")) != null) {
                historyModel.setContents_id(val.toString());
            }
            if ((val = result.get("current_sample_file_size")) != null && !val.toString().equals("")) {
                historyModel.setFile_size(getFileSize(result, true));
            }
            if ((val = result.get("current_sample_file_format_type")) != null
                    && !"".equals(val.toString())) {
                historyModel.setCurrentFileFormatType(EbookFormat.of(Integer.valueOf(val.toString())));
            }
            if ((val = result.get("current_sample_file_last_modified")) != null
                    && !"".equals(val.toString())) {
                historyModel.setCurrentFileLastModified(Long.valueOf(val.toString()));
            }
        } else {
            // Example: title "7", volume "12" and no contents_id give "L712". The sample branch
            // has no such fallback, so a missing sample_contents_id leaves the ID unset.
            if ((val = result.get("contents_id")) != null && !"".equals(result.get("contents_id"))) {
                historyModel.setContents_id(val.toString());
            } else {
                historyModel.setContents_id("L" + historyModel.getTitleID() + historyModel.getVolumeNumber());
            }
            if ((val = result.get("current_file_size")) != null && !val.toString().equals("")) {
                historyModel.setFile_size(getFileSize(result, false));
            }
            if ((val = result.get("current_file_format_type")) != null
                    && !"".equals(val.toString())) {
                historyModel.setCurrentFileFormatType(EbookFormat.of(Integer.valueOf(val.toString())));
            }
            if ((val = result.get("current_file_last_modified")) != null
                    && !"".equals(val.toString())) {
                historyModel.setCurrentFileLastModified(Long.valueOf(val.toString()));
            }
        }

        // title_vol_name is stored twice: above as title_vol_name and here as the contents name.
        if ((val = result.get("title_vol_name")) != null) {
            historyModel.setContenetsName(val.toString());
        }
        if ((val = result.get("vol_name")) != null) {
            historyModel.setVol_name(val.toString());
        }

        if ((val = result.get("publisher_name")) != null) {
            historyModel.setPublisher_name(val.toString());
        }
        if ((val = result.get("genre_name")) != null) {
            historyModel.setGenre_name(val.toString());
        }
        if ((val = result.get("sub_genre_name")) != null) {
            historyModel.setSub_genre_name(val.toString());
        }
        boolean extraImageUrl = result.get("extra_image_url") != null ? true
                : false;
        if (extraImageUrl) { // 拡張URLはデータの有無で判断する
            historyModel.setImageURL(result.get("extra_image_url").toString());
        } else {
            historyModel.setImageURL(result.get("image_url").toString());
        }
        // dt_open is cut to its first 10 characters, the date part of yyyy-MM-dd HH:mm:ss text; a
        // non-empty value shorter than that throws StringIndexOutOfBoundsException.
        if ((val = result.get("dt_open")) != null) {
            if (!val.toString().equals("")) {
                historyModel.setReleaseDate(val.toString().substring(0, 10));
            }
        }
        if ((val = result.get("read_expiration")) != null) {
            if (!val.toString().equals("")) {
                historyModel.setRead_expiration(val.toString());
            }
        }
        if ((val = result.get("publish_type")) != null) {
            historyModel.setPublish_type_id(val.toString());
        }
        if (result.get("supported") != null) {
            historyModel.setSupported(getSupportedFlag(result));
        }
        if ((val = result.get("page_num")) != null) {
            if (!val.toString().equals("")) {
                historyModel.setPage_num(Integer.valueOf(val.toString()));
            }
        }
        if ((val = result.get("restrict_num")) != null) {
            if (!val.toString().equals("")) {
                historyModel.setRestrictNumber(Integer.valueOf(val.toString()));
            }
        }
        // equals runs on the raw value, so only an empty String is skipped; other types are stored
        // through toString.
        if ((val = result.get("dt_close")) != null) {
            if (!val.equals("")) {
                historyModel.setColoseDate((String) val.toString());
            }
        }
        if ((val = result.get("last_modified")) != null) {
            if (!val.equals("")) {
                historyModel.setLastModified((String) val.toString());
            }
        }
        if ((val = result.get("freader")) != null) {
            if (!val.equals("")) {
                historyModel.setFreader((String) val.toString());
            }
        }
        return historyModel;
    }

    /**
     * Creates the instance on the first call; synchronized, so simultaneous first calls still
     * create only one. The constructor creates a Handler and reads resources, so the first call
     * must come from a thread that has a Looper, such as the main thread.
     */
    public synchronized static BookApi getInstance() {
        if (instance == null) {
            instance = new BookApi();
        }
        return instance;
    }

    /**
     * One shared formatter for the date parses in fetchTitleVolumes, fetchDisposables and
     * fetchHistory.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Shared session created by getSession; saveAuthKey and setUserId write its statusCode.
     */
    public static ReaderModel session;
    /**
     * Endpoint for fetchHistory, resolved once in the constructor, unlike the static methods,
     * which read their keys on each call.
     */
    public final String historyCmd;
    /**
     * Bound to the Looper of the constructing thread; new Handler() throws on a thread without
     * one.
     */
    public final Handler handler;
    /**
     * Status texts sent by requestFollowStatusCode: statusOn when the current status is 0,
     * statusOff when it is 1.
     */
    public final String statusOn = String.valueOf(1);
    public final String statusOff = String.valueOf(0);

    /**
     * Built with this instance and passed to bindService in start.
     */
    public final StoreServiceConnection serviceConnection;
    /**
     * Remote store service; null until set, and each forwarding method below checks it before
     * calling.
     */
    public IStoreService storeService;

    public BookApi() {
        historyCmd = resources.getString("historyCmd")
                .trim();
        handler = new Handler();
        serviceConnection = new StoreServiceConnection(this);
    }

    /**
     * ライセンストークンを取得する通信を行います
     *
     * @param req               URL先へリクエストするためのオブジェクト
     * @param actionType        action_token_typeに指定する値
     * @param xLicenseParameter 追加のパラメータ
     * @throws ApiException
     * @throws MalformedURLException
     */
    public static String fetchLicenseToken(final ReaderModel req, int actionType, HashMap xLicenseParameter)
            throws ApiException, MalformedURLException {

        // Requests a license token of the given action type, merges any extra parameters into the
        // same map, and returns the token text or null. An empty result records GENERAL_ERROR; a
        // blank token returns null with req.ready still false; an error code or missing response
        // records the failure and returns null. MalformedURLException is declared and passes
        // straight to the caller.
        final String action = BookApi.resources.getString("licenseTokenCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            final ApiHttpClient hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            // パラメータ設定
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("action_token_type", String.valueOf(actionType));
            if (xLicenseParameter != null) {
                for (final Object key : xLicenseParameter.keySet()) {
                    // Extra parameters are put after action_token_type in the same map, so a key
                    // of that name replaces it.
                    params.put((String) key, xLicenseParameter.get(key));
                }
            }
            req.ready = false;
            final HashMap<String, Object> apiResult = hc.getJsonWithParams(request.toString(),
                    params);
            if (apiResult != null) {
                if ("0".equals(apiResult.get("result_cd").toString())) {
                    if (apiResult.get("result") == null || "".equals(apiResult.get("result"))) {
                        req.ready = true;
                        errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                        req.response = errorResponse;
                        return null;
                    }
                    final HashMap<String, Object> resultTmp = (HashMap<String, Object>) apiResult.get("result");
                    if (resultTmp.get("token") != null && !"".equals(resultTmp.get("token").toString().trim())) {
                        return resultTmp.get("token").toString();
                    }
                    return null;
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, apiResult);
                    req.ready = true;
                    req.response = errorResponse;
                }
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        }
        return null;
    }

    /**
     * お知らせ情報取得
     *
     * @param req
     * @throws Exception
     */
    public static NotificationModel fetchNotifications(final ReaderModel req) throws Exception {

        // Loads notification items and returns them in a NotificationModel, or null when the
        // result, the notifications entry or the list is empty, after an error code, or with no
        // response. Only title, message, start_date and end_date are read, each optional.
        final String action = BookApi.resources.getString("notificationCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        NotificationModel response;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
            response = null;
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            final ApiHttpClient hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            hc.timeoutMs = req.pageIndex;
            req.ready = false;

            HashMap<String, Object> params = new HashMap<String, Object>();

            final HashMap<String, Object> result = hc.getJsonWithParams(request.toString(),
                    params);

            // UTでログ表示
            Logger2.info();
            if (result != null) {
                if ("0".equals(result.get("result_cd"))) {
                    if (result.get("result") == null || "".equals(result.get("result"))) {
                        return null;
                    }
                    final HashMap<String, Object> resultTmp = (HashMap<String, Object>) result
                            .get("result");

                    if (resultTmp.get("notifications") == null || "".equals(resultTmp
                            .get("notifications"))) {
                        return null;
                    }
                    final ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) resultTmp
                            .get("notifications");

                    if (dataList == null) {
                        throw new Exception("notifications is null");
                    }

                    // An empty list keeps response null, the same return value as a failed call,
                    // so callers need req to tell the two apart.
                    if (dataList.size() > 0) {
                        response = new NotificationModel();
                        // データ返却用リストの作成
                        final ArrayList<NotificationItem> notificationList = new ArrayList<NotificationItem>();
                        for (final HashMap<String, Object> data : dataList) {
                            final NotificationItem notificationItem = new NotificationItem();
                            if (data.get("title") != null) {
                                notificationItem.setNoteTitle(data.get("title").toString());
                            }
                            if (data.get("message") != null) {
                                notificationItem.setNoteComment(data.get("message").toString());
                            }
                            if (data.get("start_date") != null) {
                                notificationItem.setNoteDate(data.get("start_date").toString());
                            }
                            if (data.get("end_date") != null) {
                                notificationItem.setNoteEndDate(data.get("end_date").toString());
                            }
                            notificationList.add(notificationItem);
                        }
                        response.setNotificationItem(notificationList);
                    }
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                }
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.ready = true;

                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;

                return null;
            }
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final NullPointerException e) {
            // A NullPointerException is logged and the method returns response as it stood, which
            // is null unless the list loop had already created it.
            e.toString();
            // UTでログ表示
            Logger2.warn();
        } catch (final NumberFormatException e) {
            throw new ApiException(e);
        }
        return response;
    }

    /**
     * 無償Prime情報取得
     *
     * @param req
     * @throws Exception
     */
    public static String fetchNoChargePrime(final ReaderModel req) throws Exception {
        // UTでログ表示
        if (Logger2.enabled) {
            Logger2.trace();
        }
        // Fetches the noChargePrime data and returns the raw JSON text itself, not a model. The
        // client's map must hold that text under json; it is parsed with CursorReader.parseJson
        // under the data key and checked for result_cd "0" and a non-empty result before it is
        // returned.
        final String action = BookApi.resources.getString("noChargePrimeCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        String ret;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
            ret = null;
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        }

        try {
            final ApiHttpClient hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);
            req.ready = false;

            HashMap<String, Object> params = new HashMap<String, Object>();

            final HashMap<String, Object> result = hc.getJsonWithParams(request.toString(),
                    params);

            // 受信したデータを処理する
            if (result != null && result.get("json") != null) {

                final String json = (String) result.get("json");

                HashMap<String, Object> dataList = null;
                if (json != null && json.length() != 0) {
                    dataList = CursorReader.parseJson(json, "data");
                }

                if (!"0".equals(dataList.get("result_cd"))) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, dataList);
                    req.ready = true;
                    req.response = errorResponse;
                } else {
                    // 正しくレスポンスはきたが返答はなし
                    if ((dataList.get("result") == null)
                            || "".equals(dataList.get("result"))) {
                        return null;
                    }

                    final HashMap<String, Object> data = (HashMap<String, Object>) dataList
                            .get("result");

                    if (data == null) {
                        throw new Exception("result is null");
                    }

                    // Success returns the unparsed text; addPrimeFreeTitle expects exactly this
                    // form.
                    ret = json;
                }
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException | NullPointerException e) {
            e.toString();
            Logger2.error();
        } catch (final ApiException2 e) {
            e.toString();
            Logger2.error();
            throw new ApiException(e);
        } catch (final IOException e) {
            e.toString();
            Logger2.error();
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        } catch (final NumberFormatException e) {
            throw new ApiException(e);
        }
        // UTでログ表示
        if (Logger2.enabled) {
            Logger2.trace();
        }
        return ret;
    }

    /**
     * Clears primefreelist and then adds at most one PrimeFreeModel parsed from text in the form
     * fetchNoChargePrime returns: parsed under data, with fields taken from its result block. Null
     * or empty text, or a missing result, leaves the list empty; any exception is logged and also
     * leaves it empty, because clear runs first and add runs last.
     */
    public static void addPrimeFreeTitle(final String jsonData, final ArrayList primefreelist) {

        try {
            primefreelist.clear();

            HashMap<String, Object> dataList = null;
            if (jsonData != null && jsonData.length() != 0) {
                final String json = jsonData;
                dataList = CursorReader.parseJson(json, "data");
            }

            if (dataList != null) {
                final HashMap<String, Object> data = (HashMap<String, Object>) dataList
                        .get("result");
                if (data != null) {
                    final PrimeFreeModel thisTitle = new PrimeFreeModel();

                    Object val;
                    if ((val = data.get("title_id")) != null) {
                        thisTitle.setTitleID(val.toString());
                    }
                    if ((val = data.get("vol_no")) != null) {
                        thisTitle.setVolNo(val.toString());
                    }
                    if ((val = data.get("author_name")) != null) {
                        thisTitle.setAuthorName(val.toString());
                    }
                    if ((val = data.get("title_name")) != null) {
                        thisTitle.setTitle(val.toString());
                    }
                    if ((val = data.get("volume_count")) != null) {
                        thisTitle.setVolumeCount(val.toString());
                    }
                    if ((val = data.get("campaign_end")) != null) {
                        thisTitle.setCampaignEnd(val.toString());
                    }
                    if ((val = data.get("caption")) != null) {
                        thisTitle.setCaption(val.toString());
                    }
                    // image_url is required only when extra_image_url is missing; a missing one
                    // throws, which the catch below turns into an empty list.
                    if (data.get("extra_image_url") != null) {
                        thisTitle.setImageURL(data
                                .get("extra_image_url").toString());
                    } else {
                        thisTitle.setImageURL(data
                                .get("image_url").toString());
                    }
                    if ((val = data.get("start_at")) != null) {
                        thisTitle.setStartAt(val.toString());
                    }
                    if ((val = data.get("end_at")) != null) {
                        thisTitle.setEndAt(val.toString());
                    }
                    primefreelist.add(thisTitle);
                }
            }
        } catch (final Exception e) {
            Logger2.printStackTrace(e);
        }
    }

    /**
     * Looks up the company of the title's first locally stored BookTitleModel through
     * BookDatabase. Any exception, including one from an empty result list, returns an empty
     * string; a null company is returned as null.
     */
    public static String getPublisherName(final BookTitleModel booktitle) {
        try {
            final BookDatabase bookTitleDao = BookDatabase.getInstance();
            final ArrayList booktitleList = bookTitleDao.getBookTitleModels(
                    booktitle.getTitleID(), false, 1);
            BookTitleModel resultModel;
            resultModel = (BookTitleModel) booktitleList.get(0);
            return resultModel.getCompany();
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * レコメンド一覧を取得する通信を行います。
     *
     * @param req
     * @param type   0:タイトル、1:履歴
     * @param params 送信するパラメータ
     * @return レコメンド一覧
     */
    @SneakyThrows
    public static ArrayList fetchRecommendList(final ReaderModel req, final int type,
                                               final HashMap params) {
        // UTでログ表示
        if (Logger2.enabled) {
            Logger2.trace();
        }
        // Fetches a recommendation list for type 0 or 1, each with its own endpoint key, and maps
        // each entry with toHistoryModel; any other type returns null before the environment is
        // read. null is also returned for an empty result or list, an error code, no response, or
        // a MalformedURLException or NullPointerException, which are only logged.
        ArrayList<HistoryModel> result = null;
        String action = null;

        switch (type) {
            case 0:
                action = BookApi.resources.getString("recommendTitleURL")
                        .trim();
                break;
            case 1:
                action = BookApi.resources.getString(
                        "recommendHistoryURL").trim();
                break;
            default:
                return null;
        }
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            throw e1;
        }

        try {
            final ApiHttpClient hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);

            req.ready = false;

            // params is sent as given; its contents are not checked here.
            final HashMap<String, Object> apiResult = hc.getJsonWithParams(
                    request.toString(), params);

            if (apiResult != null) {
                if ("0".equals(apiResult.get("result_cd"))) {
                    if (apiResult.get("result") == null) {

                        return null;
                    }
                    if ("".equals(apiResult.get("result"))) {
                        return null;
                    }
                    final HashMap<String, Object> resultTmp = (HashMap<String, Object>) apiResult
                            .get("result");

                    if (resultTmp.get("list") == null) {

                        return null;
                    }
                    if ("".equals(resultTmp.get("list"))) {
                        return null;
                    }
                    final ArrayList dataList = (ArrayList) resultTmp
                            .get("list");

                    if (dataList == null) {
                        throw new Exception("list is null");
                    }

                    final ArrayList<HistoryModel> historyList = new ArrayList<HistoryModel>();
                    for (int i = 0; i < dataList.size(); i++) {
                        historyList.add(toHistoryModel((HashMap) dataList.get(i)));
                    }
                    result = historyList;
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, apiResult);
                    req.ready = true;
                    req.response = errorResponse;
                }
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException | NullPointerException e) {
            e.toString();
            Logger2.error();
        } catch (final ApiException2 e) {
            e.toString();
            Logger2.error();
            throw new ApiException(e);
        } catch (final IOException e) {
            e.toString();
            Logger2.error();
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        } catch (final NumberFormatException e) {
            throw new ApiException(e);
        }

        // UTでログ表示
        if (Logger2.enabled) {
            Logger2.trace();
        }
        return result;
    }

    /**
     * Returns the shared ReaderModel, creating it on first use; saveAuthKey and setUserId write to
     * the model returned here.
     */
    public static ReaderModel getSession() {
        if (session == null) {
            session = new ReaderModel();
        }
        return session;
    }

    /**
     * ストア検索でタイトル一覧を取得する。
     *
     * @param req
     * @param keywords
     * @param sortOrder
     * @param pageIndex
     * @return タイトル一覧
     */
    @SneakyThrows
    public static ArrayList searchBookTitles(final ReaderModel req, final ArrayList keywords,
                                             final SortOrder sortOrder, final int pageIndex) {
        // UTでログ表示
        if (Logger2.enabled) {
            Logger2.trace();
        }
        // Searches the store by keywords and returns BookTitleModel entries, using the same
        // storeSearchCmd endpoint as searchStore with parameters from buildSearchParams. null is
        // returned for an empty result and for connection errors; an error code or missing
        // response returns an empty list with the failure recorded in req.
        final HashMap<String, String> params = new HashMap<String, String>();
        final ApiHttpClient hc = new ApiHttpClient();
        // The timeout comes from req.pageIndex and is set before the environment lookup.
        hc.timeoutMs = req.pageIndex;
        final String action = BookApi.resources.getString("storeSearchCmd").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            throw e1;
        }

        ArrayList<BookTitleModel> searchList;
        try {
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);

            final HashMap<String, String> searchParam = new HashMap<String, String>();
            searchList = new ArrayList<BookTitleModel>();

            final HashMap<String, Object> searchParams = buildSearchParams(pageIndex, sortOrder, keywords);
            final HashMap<String, Object> result = hc.getJsonWithParams(request.toString(),
                    searchParams);

            // 受信したデータを処理する
            if (result != null) {
                // Null-checked and converted with toString, so numeric and text 0 both succeed
                // here, unlike searchStore's raw comparison on the same endpoint.
                if (result.get("result_cd") != null
                        && "0".equals(result.get("result_cd").toString())) {
                    // 正しくレスポンスはきたが返答はなし
                    if ((result.get("result") == null)
                            || "".equals(result.get("result"))) {
                        return null;
                    }
                    final ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) result
                            .get("result");
                    if (dataList == null) {
                        throw new ApiException();
                    }

                    for (int i = 0; i < dataList.size(); i++) {
                        final HashMap<String, Object> resultObj = dataList
                                .get(i);
                        final BookTitleModel BookTitle = new BookTitleModel();
                        Object val;
                        if ((val = resultObj.get("title_id")) != null) {
                            BookTitle.setTitleID(val.toString());
                        }
                        if ((val = resultObj.get("vol_no")) != null) {
                            BookTitle.setVolNo(val.toString());
                        }
                        if ((val = resultObj.get("title_name")) != null) {
                            BookTitle.setTitle(val.toString());
                        }
                        if ((val = resultObj.get("disp_order")) != null) {
                            BookTitle.setDispOrder(Integer.parseInt(val
                                    .toString()));
                        }
                        if ((val = resultObj.get("author_name")) != null) {
                            BookTitle.setAuthorName(val.toString());
                        }
                        if ((val = resultObj.get("publish_type")) != null) {
                            BookTitle.setPublish_type_id(val.toString());
                        }
                        if (resultObj.get("extra_image_url") != null) {
                            BookTitle.setImageURL(resultObj.get("extra_image_url").toString());
                        } else {
                            BookTitle.setImageURL(resultObj.get("image_url").toString());
                        }
                        if ((val = resultObj.get("has_sample")) != null) {
                            BookTitle.setHas_sample(val.toString());
                        }
                        // max_vol_no and min_vol_no become the issue range; a non-numeric value
                        // throws NumberFormatException, which this method does not catch.
                        if ((val = resultObj.get("max_vol_no")) != null) {
                            BookTitle.setIssues_no_to(Integer.parseInt(val
                                    .toString()));
                        }
                        if ((val = resultObj.get("min_vol_no")) != null) {
                            BookTitle.setIssues_no_from(Integer.parseInt(val
                                    .toString()));
                        }

                        searchList.add(BookTitle);
                    }
                } else {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.ready = true;
                    req.response = errorResponse;
                }
            } else {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e2) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
            return null;
        }
        // UTでログ表示
        if (Logger2.enabled) {
            Logger2.trace();
        }
        return searchList;
    }

    /**
     * 検索条件を設定する
     *
     * @param pageIndex
     * @param sortOrder
     * @param keywords
     * @return 検索パラメータ
     */
    public static HashMap<String, Object> buildSearchParams(final int pageIndex,
                                                            final SortOrder sortOrder, final ArrayList keywords) {
        // Builds the parameters for searchBookTitles: page_no, sort, c_open=1, a fresh random
        // app_uuid and keyword. ORDER_BY_SALES maps to "t1", ORDER_BY_NEW to "t2" and every other
        // SortOrder to "t3"; a null sortOrder throws NullPointerException in the switch.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        String order;
        switch (sortOrder) {
            case ORDER_BY_SALES: // 売れ筋
                order = "t1";
                break;
            case ORDER_BY_NEW: // 新着
                order = "t2";
                break;
            default:
                order = "t3";
                break;
        }
        params.put("page_no", Integer.toString(pageIndex));
        // A new UUID is generated on each call, so two searches never share an app_uuid.
        final String uuid = UUID.randomUUID().toString();
        params.put("app_uuid", uuid);
        params.put("c_open", "1");
        params.put("sort", order);
        // keyword holds the list object itself, not a joined string, which is why the map's values
        // are typed as Object.
        params.put("keyword", keywords);
        return params;
    }

    /**
     * Instance method, since it reads historyCmd from the instance. It loads up to 20000 history
     * entries for one page with sort_mode 0 and history_type 0, optionally from a date. On success
     * it stores history_count in HistoryAcquisition and the shelf preferences before mapping each
     * entry to a HistoryModel. IOException becomes CONNECTION_ERROR, and URL, number and client
     * errors are thrown as ApiException.
     */
    @SneakyThrows
    public final HistoryListModel fetchHistory(final int pageIdx, final ReaderModel req,
                                               final String updateDateFrom) {
        final String action = historyCmd;
        ApiHttpClient hc = null;
        final HistoryListModel response = new HistoryListModel();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            throw e1;
        }

        try {
            hc = new ApiHttpClient();
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putDeviceInfo(environment);

            // パラメータ設定
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("sort_mode", "0");
            // A fixed page size of 20000 lets one page hold the whole history in most cases;
            // pageIdx still selects the page.
            params.put("page_size", Integer.toString(20000));
            params.put("page_no", Integer.toString(pageIdx));
            // When updateDateFrom equals this literal, no date_from is sent at all.
            if (!"19700101".equals(updateDateFrom)) {
                params.put("date_from", updateDateFrom);
            }
            params.put("history_type", "0");

            hc.markUserIdPending();
            req.setReady(false);

            final HashMap<String, Object> result = hc.getJsonWithParams(request.toString(),
                    params);
            // UTでログ表示
            Logger2.info();
            if (result != null) {
                if (!"0".equals(result.get("result_cd").toString())) {
                    // エラーの場合、共通処理
                    ApiHttpClient.applyResultCodes(errorResponse, result);
                    req.setReady(true);
                    req.response = errorResponse;
                } else {
                    if (result.get("result") != null && !"".equals(result.get("result"))) {
                        final ArrayList<HistoryModel> MyList = new ArrayList<HistoryModel>();

                        final HashMap<String, Object> obj = (HashMap<String, Object>) result
                                .get("result");

                        // 履歴件数を保存する
                        new HistoryAcquisition(0);
                        // history_count must be a String or null; when it is absent, the previous
                        // static HistoryAcquisition.historyCount is written to the preferences
                        // again.
                        final String count = (String) obj.get("history_count");
                        if (count != null) {
                            HistoryAcquisition.historyCount = count;
                        }
                        // The count is committed before the list is checked, so it is saved even
                        // when the list is empty.
                        PreferenceManager2.getInstance().putString(
                                "history_count",
                                HistoryAcquisition.historyCount, PreferenceKey.SHELF_PREFERNCE);
                        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);

                        if ((obj.get("list") == null)
                                || "".equals(obj.get("list"))) {
                            response.setHistoryInfo(MyList);
                            return response;
                        }
                        final ArrayList<HashMap<String, Object>> resultObj = (ArrayList<HashMap<String, Object>>) obj
                                .get("list");

                        Object val;
                        for (int i = 0, limit = resultObj.size(); i < limit; i++) {
                            final HistoryModel MyModel = new HistoryModel();
                            final HashMap<String, Object> items = resultObj
                                    .get(i);
                            if ((val = items.get("title_id")) != null) {
                                MyModel.setTitleID(val.toString());
                            }
                            if ((val = items.get("vol_no")) != null) {
                                MyModel.setVolumeNumber(val.toString());
                            }
                            if ((val = items.get("disp_order")) != null) {
                                MyModel.setDispOrder(Integer.parseInt(val
                                        .toString()));
                            }
                            if ((val = items.get("title_name")) != null) {
                                MyModel.setTitle(val.toString());
                            }
                            if ((val = items.get("title_kana")) != null) {
                                MyModel.setTitle_kana(val.toString());
                            }
                            if ((val = items.get("author_name")) != null) {
                                MyModel.setAuthorName(val.toString());
                            }
                            if ((val = items.get("author_name_kana")) != null) {
                                MyModel.setAuthor_name_kana(val.toString());
                            }
                            // contents_id fallback only when the key is present and empty, as in
                            // fetchTitleVolumes.
                            if ((val = items.get("contents_id")) != null) {
                                if (!"".equals(val)) {
                                    MyModel.setContents_id(val.toString());
                                } else {
                                    MyModel.setContents_id(
                                            "L" + MyModel.getTitleID() + MyModel.getVolumeNumber());
                                }
                            }
                            if ((val = items.get("title_vol_name")) != null) {
                                MyModel.setContenetsName(val.toString());
                            }
                            if ((val = items.get("vol_name")) != null) {
                                MyModel.setVol_name(val.toString());
                            }
                            if ((val = items.get("publisher_name")) != null) {
                                MyModel.setPublisher_name(val.toString());
                            }
                            if ((val = items.get("genre_name")) != null) {
                                MyModel.setGenre_name(val.toString());
                            }
                            if ((val = items.get("sub_genre_name")) != null) {
                                MyModel.setSub_genre_name(val.toString());
                            }
                            boolean extraImageUrl = items
                                    .get("extra_image_url") != null ? true
                                    : false;
                            if (extraImageUrl) { // 拡張URLはデータの有無で判断する
                                MyModel.setImageURL(items
                                        .get("extra_image_url").toString());
                            } else {
                                MyModel.setImageURL(items
                                        .get("image_url").toString());
                            }
                            if ((val = items.get("dt_open")) != null) {
                                if (!val.toString().equals("")) {
                                    MyModel.setReleaseDate(val.toString().substring(0, 10));
                                }
                            }
                            if ((val = items.get("read_expiration")) != null) {
                                if (!val.toString().equals("")) {
                                    MyModel.setRead_expiration(val.toString());
                                }
                            }
                            if ((val = items.get("publish_type")) != null) {
                                MyModel.setPublish_type_id(val.toString());
                            }
                            if ((val = items.get("current_file_size")) != null && !val.toString().equals("")) {
                                MyModel.setFile_size(getFileSize(items, false));
                            }
                            if ((val = items.get("purchase_info_id")) != null) {
                                MyModel.setPurchaseInfoID(val.toString());
                            }
                            // Same two-step purchase date parse as fetchTitleVolumes.
                            if ((val = items.get("purchase_date")) != null
                                    && !val.toString().equals("")) {
                                try {
                                    final Date purchageDate = dateFormat
                                            .parse(items.get("purchase_date").toString());
                                    MyModel.setPurchaseDate(new java.sql.Date(purchageDate
                                            .getTime()));
                                } catch (final ParseException e) {
                                    MyModel.setPurchaseDate(java.sql.Date.valueOf(val.toString()
                                            .substring(0, 10)));
                                }
                            }
                            if (items.get("supported") != null) {
                                MyModel.setSupported(getSupportedFlag(items));
                            }
                            if ((val = items.get("has_sample")) != null) {
                                MyModel.setHas_sample(val.toString());
                            }

                            if ((val = items.get("page_num")) != null) {
                                if (!val.toString().equals("")) {
                                    MyModel.setPage_num(Integer.valueOf(val.toString()));
                                }
                            }
                            if ((val = items.get("restrict_num")) != null) {
                                if (!val.toString().equals("")) {
                                    MyModel.setRestrictNumber(Integer.valueOf(val.toString()));
                                }
                            }
                            if ((val = items.get("dt_close")) != null) {
                                if (!val.equals("")) {
                                    MyModel.setColoseDate((String) val.toString());
                                }
                            }
                            if ((val = items.get("last_modified")) != null) {
                                if (!val.equals("")) {
                                    MyModel.setLastModified((String) val.toString());
                                }
                            }
                            if ((val = items.get("order_group")) != null) {
                                if (!val.equals("")) {
                                    MyModel.setOrderGroup((String) val.toString());
                                }
                            }
                            if ((val = items.get("current_file_format_type")) != null
                                    && !"".equals(val.toString())) {
                                MyModel.setCurrentFileFormatType(EbookFormat.of(Integer.valueOf(val.toString())));
                            }
                            if ((val = items.get("current_file_last_modified")) != null
                                    && !"".equals(val.toString())) {
                                MyModel.setCurrentFileLastModified(Long.valueOf(val.toString()));
                            }
                            // has_series must parse as an integer when present; only an empty
                            // String is skipped, since equals runs on the raw value.
                            if ((val = items.get("has_series")) != null
                                    && !val.equals("")) {
                                MyModel.setHasSeries(Integer.valueOf(val.toString()));
                            }
                            if ((val = items.get("related_pay_title_id")) != null
                                    && !val.equals("")) {
                                MyModel.setRelated_pay_title_id(val.toString());
                            }
                            MyList.add(MyModel);
                        }// for
                        response.setHistoryInfo(MyList);
                    } // if result
                }
                final String result_cd = String.valueOf(result.get("result_cd"));
                // UTでログ表示
                Logger2.info();
            } else {
                req.setReady(true);
                errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                req.response = errorResponse;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final NumberFormatException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e2) {
            req.setReady(true);
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        return response;
    }

    /**
     * Runs the base start, then starts and binds StoreService, but only while storeService is
     * still null. BIND_AUTO_CREATE creates the service for the binding if it is not running; any
     * exception is only logged.
     */
    @Override
    public final void start(final Context context) {
        super.start(context);

        try {
            // ストア同期サービスを起動してバインドする
            if (this.storeService == null) {
                final Intent storeService = new Intent(this.context,
                        StoreService.class);
                // setPackage limits the intent to this app's own package.
                storeService.setPackage(this.context.getPackageName());
                this.context.startService(storeService);
                this.context.bindService(storeService,
                        this.serviceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } catch (final Exception e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        }
    }

    /**
     * ストア同期リスナーの登録を解除する
     *
     * @param data
     */
    public final void removeStoreSyncListener(final BSFragmentActivity.ShelfSyncTask data) {
        // No-op before the service is bound; a RemoteException is logged and not rethrown.
        try {
            if (this.storeService != null) {
                this.storeService.removeRegisterStoreSyncListener(data);
            }
        } catch (final RemoteException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        }
    }

    /**
     * 最近読んだ本の一覧をサーバーと同期する
     */
    public final void syncRecentlyRead(final ReaderModel req) throws ApiException
    {
        // Syncs recently-read history between the local store and a cloud copy kept in
        // LAST_PREFERNCE preferences. When delete_flg is set, it asks the server to delete its
        // list and, on success, re-uploads any local entries and clears the cloud copy. Otherwise
        // it uploads the local list unless nothing changed and replaces both copies with the
        // server's answer. !req.ready serves as the success test after each request.
        final ReadingHistory localData = new ReadingHistory();
        final ReadingHistory cloudData = new ReadingHistory(
                PreferenceSource.LAST_PREFERNCE);

        final boolean deleteFlag = PreferenceManager2.getInstance()
                .getBoolean2(
                        "delete_flg",
                        false,
                        localData.preferenceKind);

        // Delete path: clearDeleteFlag runs only after a successful request, so a failure leaves
        // delete_flg set for the next call.
        if (deleteFlag) { // 削除

            ApiHttpClient hc = null;
            final String action = BookApi.resources.getString(
                    "deleteRecentlyReadUrl").trim();
            final GeneralResponseModel errorResponse = new GeneralResponseModel();
            EnvironmentModel environment = null;
            hc = new ApiHttpClient();
            try {
                environment = CommonEnvironment.getEnvironmentModel();
            } catch (final ServerException e1) {
                throw new ApiException(e1);
            }

            try {
                final URL request = ApiHttpClient.buildApiUrl(action);
                hc.putCredentials(req);
                hc.putDeviceInfo(environment);
                req.ready = false;

                final HashMap<String, Object> result = hc.fetchJsonInBackground(request);
                // UTでログ表示
                Logger2.info();
                if (result != null) {
                    // A missing result_cd is also treated as an error here instead of throwing.
                    if ((result.get("result_cd") == null)
                            || !"0".equals(result.get("result_cd").toString())) {
                        // エラーの場合、共通処理
                        ApiHttpClient.applyResultCodes(errorResponse, result);
                        req.ready = true;
                        req.response = errorResponse;
                    }
                    final String result_cd = String.valueOf(result.get("result_cd"));
                    // UTでログ表示
                    Logger2.info();
                } else {
                    req.ready = true;
                    errorResponse.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
                    req.response = errorResponse;
                }
            } catch (final MalformedURLException e) {
                throw new ApiException(e);
            } catch (final ApiException2 e) {
                throw new ApiException(e);
            } catch (final IOException e) {
                req.ready = true;
                errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
                req.response = errorResponse;
            }
            if (!req.ready) { // 通信エラーでなければ保存する
                // The delete flag is cleared before the re-upload below, so the upload's outcome
                // does not affect it.
                localData.clearDeleteFlag();
                if (localData.count != 0) {
                    final ArrayList localList = localData.getHistory();
                    // The returned list is ignored here, and req.ready is not checked again after
                    // this upload.
                    fetchRecentlyRead(req, localList);
                }
                cloudData.markDeleted();
            }// 削除
        } else { // 更新
            final String currentLocalHistory = localData.serialize();
            final String currentCloudHistory = cloudData.serialize();
            final boolean updateFlag = PreferenceManager2.getInstance()
                    .getBoolean2(
                            "update_flg",
                            false,
                            localData.preferenceKind);
            // 更新フラグがなく、ローカルが空またはローカルとクラウドが一致していれば通信しない
            if (!updateFlag) {
                final int localCount = localData.count;
                // Example: local count 3, cloud count 3 and equal serialized text skip the
                // request; a local count of 0 always skips; local 3 with cloud 0 sends it.
                // Skipping sets ready to false, the same value as success.
                if (localCount == 0
                        || ((localCount > 0) && (cloudData.count > 0)
                        && currentLocalHistory.equals(currentCloudHistory))) {
                    req.ready = false;
                    return;
                }
            }
            final ArrayList localList = localData.getHistory();
            // cloudList is the server's list, empty after a failure; it is used only after the
            // success test below.
            final ArrayList cloudList = fetchRecentlyRead(req, localList);
            // サーバーの一覧で置き換える
            if (!req.ready) {
                localData.markDeleted();
                localData.clearDeleteFlag();
                cloudData.markDeleted();
                // Both copies are cleared first, and the entries are then added from last to first
                // into both. Each entry needs at least three parts; one with fewer throws
                // ArrayIndexOutOfBoundsException.
                for (int i = cloudList.size() - 1; i >= 0; i--) {
                    final String[] book = (String[]) cloudList.get(i);
                    localData.addRecent(book[0], book[1], book[2]);
                    cloudData.addRecent(book[0], book[1], book[2]);
                }
            }
        }
    }

    /**
     * Forwards a bookmark sync request to the bound store service, converting formatType to its
     * int code for the interface, so formatType must not be null. Does nothing before the service
     * is bound, and a RemoteException is only logged.
     */
    public final void requestSyncBookMark(final int type, final int maxCount,
                                          final int revNo, final EbookFormat formatType,
                                          final long currentFileLastModified) {
        try {
            if (this.storeService != null) {
                this.storeService.requestSyncBookMark(type, maxCount, revNo, formatType.getFormatType(),
                        currentFileLastModified);
            }
        } catch (final RemoteException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        }
    }

    /**
     * Toggles the follow state of a title. The first request, sent without status, reads the
     * current state; for 0 or 1 a second request on the same client sends statusOn or statusOff,
     * and its status is returned. Any other first answer, such as -1 after a failure, goes through
     * checkConnectionError; if that throws, the IOException reaches the handler below, which
     * records CONNECTION_ERROR and returns the first answer.
     */
    @SneakyThrows
    public final int requestFollowStatusCode(final ReaderModel req, final String titleId) {
        ApiHttpClient hc = null;
        hc = new ApiHttpClient();
        // The timeout comes from req.pageIndex and is set on the client both requests share.
        hc.timeoutMs = req.pageIndex;
        final String action = BookApi.resources.getString("followUrl").trim();
        final GeneralResponseModel errorResponse = new GeneralResponseModel();
        EnvironmentModel environment = null;
        int resultStatus;
        try {
            environment = CommonEnvironment.getEnvironmentModel();
            resultStatus = -1;
        } catch (final ServerException e1) {
            throw new ApiException(e1);
        } catch (final ApiException e1) {
            throw e1;
        }
        try {
            final URL request = ApiHttpClient.buildApiUrl(action);
            hc.putCredentials(req);
            hc.putParam("title_id", titleId);
            req.ready = false;

            // 現在のフォロー状態を取得し、状態を切り替える
            resultStatus = requestFollowStatus(req, request, errorResponse, hc);
            // Only 0 and 1 start a second request; every other value ends the call after one
            // request.
            switch (resultStatus) {
                case 0:
                    // status is added to the parameters already on hc, so the second request
                    // carries title_id as well.
                    hc.putParam("status", statusOn);
                    return requestFollowStatus(req, request,
                            errorResponse, hc);
                case 1:
                    hc.putParam("status", statusOff);
                    return requestFollowStatus(req, request,
                            errorResponse, hc);
                default:
                    // Throws only when req is ready and its stored response holds
                    // CONNECTION_ERROR; otherwise the first answer is returned as is.
                    checkConnectionError(req);
                    return resultStatus;
            }
        } catch (final MalformedURLException e) {
            throw new ApiException(e);
        } catch (final ApiException2 e) {
            throw new ApiException(e);
        } catch (final IOException e) {
            req.ready = true;
            errorResponse.setErrorCode(GeneralResponseModel.CONNECTION_ERROR);
            req.response = errorResponse;
        }
        return resultStatus;
    }

    /**
     * Same forwarding as requestSyncBookMark, for markers, with the same null check and logging.
     */
    public final void requestSyncMarker(final int type, final int maxCount,
                                        final int revNo, final EbookFormat formatType,
                                        final long currentFileLastModified) {
        try {
            if (this.storeService != null) {
                this.storeService.requestSyncMarker(type, maxCount, revNo, formatType.getFormatType(),
                        currentFileLastModified);
            }
        } catch (final RemoteException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        }
    }

    /**
     * Passes the history and shelf title ID arrays to the service's title recommendation request;
     * no-op before binding, RemoteException logged.
     */
    public final void requestRecommendList(final int[] historyTitleList,
                                           final int[] shelfTitleList) {
        try {
            if (this.storeService != null) {
                this.storeService.requestTitleRecommendList(historyTitleList,
                        shelfTitleList);
            }
        } catch (final RemoteException e) {
            // ログ出力する
            Logger2.printStackTrace(e);
        }
    }


    /** The user the shared session's requests are sent for (putCredentials). */
    public final void setUserId(final String userId) {
        // saveAuthKey writes the same statusCode field with its raw response, so whichever of the
        // two runs last decides the value.
        getSession().statusCode = userId;
    }
}
