/*
 * Keeps a server-supplied list of domain rules in the domain_list SQLite table and uses it to
 * choose how a URL is opened. refreshDomainList calls fetchDomainList, which requests the list
 * from the domainListURL endpoint and turns its result array into DomainListModel records through
 * parseDomainList. Only a non-null list is then dated by saveAcquisitionDate and written by
 * saveDomainList. getUserAgentType matches a URL's host against the stored rows, and
 * isUpdateNeeded compares the saved acquisition day with today. The singleton and the static
 * fetchState are shared by every caller, and getFetchState, getUserAgentType, refreshDomainList
 * and fetchDomainList synchronize on the instance.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

import app.display.Logger2;
import app.prefs.DomainListAcquisition;
import app.error.ApiException;
import app.error.ApiException2;
import app.error.ServerException;
import app.helper.PreferenceEditor;
import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.DomainListModel;
import jp.telbevo.reader.model.EnvironmentModel;
import jp.telbevo.reader.model.GeneralResponseModel;

public final class DomainListManager extends ManagerBase  {
    // ドメインリスト取得・更新処理
    // Domain list fetch and update logic

    /** インスタンス */
    public static DomainListManager instance = null;

    /** 取得結果情報 */
    public static ReaderModel fetchState = null;

    /** リソースバンドル */
    public final static ResourceBundle resourceBundle =
            ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    /**
     * ListManagerクラスのインスタンスを取得する。
     * インスタンスがなければ新規作成する。
     *
     * @return ListManagerインスタンス
     */
    public static synchronized DomainListManager getInstance() {
        // getInstance is static synchronized, so it locks the class, and two threads calling it at
        // once still get the same instance.
        if (null == instance) {
            instance = new DomainListManager();
        }
        return instance;
    }

    /**
     * フェッチ状態を取得する。
     * @return
     * fetchState
     */
    public final synchronized ReaderModel getFetchState() {
        // fetchState is created on first use and then reused. fetchDomainList takes credentials
        // from it and writes its ready and response fields, so all callers see the same fetch
        // status.
        if (fetchState == null) {
            fetchState = new ReaderModel();
        }
        return fetchState;
    }

    /**
     * ドメインリスト取得通信結果が成功か失敗かを判定する。<br>
     * [result_cd]が無い場合、または"0"の場合は成功とみなす。
     *
     * @param aData
     *            通信結果を格納したMap.
     * @return 成功:true 失敗:false
     */
    public static boolean isResultOk(final HashMap aData) {
        Logger2.debug();
        boolean mResult = false;
        // Only a null result_cd or the exact string "0" counts as success. A non-string value such
        // as Integer 0 does not equal "0" and is treated as failure. aData itself must not be
        // null.
        if ((aData.get("result_cd") == null) || ("0".equals(aData.get("result_cd")))) {
            mResult = true;
        }
        Logger2.debug();
        return mResult;
    }

    /**
     * 外部ブラウザを開くドメインとユーザーエージェントを返す
     *
     * @param mUrl URL
     * @return 外部ブラウザを開くドメインとユーザーエージェント
     */
    public final synchronized UserAgentType getUserAgentType(String mUrl) {
        Logger2.debug();
        // URLがnullの場合は標準UA
        if (mUrl == null) {
            // A null URL never reaches the database and gets the standard user agent.
            return UserAgentType.DEFAULT_UA;
        }
        // This is the result when the host matches no stored row, when the query fails, or when
        // the matched row's request_header is neither 0 nor 1.
        UserAgentType mUserAgentType = UserAgentType.OUTSITE_BROWER;

        // リクエストされたURLからホスト名のみを取得する
        String mGetUrl = Uri.parse(mUrl).getHost();

        // Uri.getHost returns null for relative or opaque URLs, such as mailto ones. These also
        // fall back to the standard user agent.
        if (mGetUrl == null) {
            return UserAgentType.DEFAULT_UA;
        }

        // 検索条件に渡すドメイン
        ArrayList<String> mSelectArgs = new ArrayList<String>();

        // ドメイン検索用のselect文を作成
        String mSelectSql = new StringBuilder("select ")
                .append("domain")
                .append(", ")
                .append("request_header")
                .append(", ")
                .append("exclude")
                .append(" ")
                .append("from ")
                .append("domain_list")
                .append(" ")
                .append("where ")
                .append("domain")
                .append(" in (")
                .append("?")
                .append(", ")
                .toString();
        // The first placeholder holds the exact host. Each pass of the loop below adds one
        // wildcard placeholder and one argument, keeping the two counts equal.
        mSelectArgs.add(mGetUrl);

        // The delimiter string holds a backslash and a dot, so the tokens are the host's labels
        // and the loop runs once per label.
        StringTokenizer mToken = new StringTokenizer(mGetUrl, "\\.");

        // ワイルドカード付きのドメインを検索条件に追加する
        while (mToken.hasMoreTokens()) {
            mSelectSql = new StringBuilder(mSelectSql)
                    .append("?")
                    .append(", ")
                    .toString();
            // Example for host news.example.com: the passes add *.news.example.com, *.example.com
            // and *.com, giving four arguments for four placeholders. The closing literal '*' then
            // matches a catch-all row.
            mSelectArgs.add("*." + mGetUrl);

            // Strips the leading label and its dot, so the next pass builds the parent domain's
            // wildcard. On the last label nothing matches and the string stays unchanged.
            mGetUrl = mGetUrl.replaceFirst(mToken.nextToken() + "\\.", "");
        }

        // 最後に「*」を検索条件として付け加える
        mSelectSql = new StringBuilder(mSelectSql)
                .append("'")
                .append("*")
                .append("' ")
                .append(")")
                .toString();


        // DBからドメイン情報を取得する
        SQLiteOpenHelper mHelper = new DatabaseHelper(context);
        Cursor mCursor = null;
        SQLiteDatabase mDb = null;
        DomainListModel mDomainListModel = null;

        Logger2.debug();
        try {
            mDb = mHelper.getReadableDatabase();
            mCursor = mDb.rawQuery(mSelectSql, mSelectArgs.toArray(new String[0]));


            // Only the first row is read. The query has no ORDER BY, so when an exact, a wildcard
            // and a '*' row all match, the order SQLite returns decides which rule applies.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                mDomainListModel = new DomainListModel();
                mDomainListModel.setDomain(mCursor.getString(mCursor.getColumnIndex("domain")));
                mDomainListModel.setRequestHeader(mCursor.getInt(mCursor.getColumnIndex("request_header")));
                mDomainListModel.setExclude(mCursor.getString(mCursor.getColumnIndex("exclude")));
                String domain = mDomainListModel.getDomain();
                int requestHeader = mDomainListModel.getRequestHeader();
                String exclude = mDomainListModel.getExclude();
                Logger2.debug();
            }
        } catch (SQLException e) {
            // Query errors are logged and swallowed. The model then stays null and the method
            // returns OUTSITE_BROWER.
            e.toString();
            Logger2.debug();
        } finally {
            // This runs on success and failure alike, so the cursor and database are closed before
            // the rule is evaluated.
            if (mCursor != null) {
                mCursor.close();
            }
            if (mDb != null && mDb.isOpen()) {
                mDb.close();
            }
        }

        // 除外設定確認処理
        if (mDomainListModel != null) {
            // 外部ブラウザ除外検索処理
            String mDomain = Uri.parse(mUrl).getHost();
            // exclude holds comma-separated host names, as joined by parseDomainList. A null or
            // empty value means no exclusions.
            String mExclude = mDomainListModel.getExclude();
            if (mExclude != null && !"".equals(mExclude)) {
                String[] mSplit = mExclude.split(",");
                for (int i = 0; i < mSplit.length; i++) {
                    // Each entry is compared with the full host exactly, so a case difference or a
                    // space after a comma prevents a match.
                    if (mDomain.equals(mSplit[i])) {
                        Logger2.debug();
                        // An excluded host opens in the external browser whatever the row's
                        // request_header is.
                        mUserAgentType = UserAgentType.OUTSITE_BROWER;
                        Objects.toString(mUserAgentType);
                        Logger2.debug();
                        return mUserAgentType;
                    }
                }
            } else {
                Logger2.debug();
            }

            // UA取得処理
            int mRequestHeader = mDomainListModel.getRequestHeader();
            // Example: a row for *.example.com with request_header 1 and exclude login.example.com
            // gives CUSTOM_UA for news.example.com and OUTSITE_BROWER for login.example.com.
            switch (mRequestHeader) {
                case (0):
                    // 標準UAで実行
                    mUserAgentType = UserAgentType.DEFAULT_UA;
                    break;
                case (1):
                    // 文字列付加UAで実行
                    mUserAgentType = UserAgentType.CUSTOM_UA;
                    break;
                default:
                    // それ以外の場合は外部ブラウザのまま
                    break;
            }
        }
        Objects.toString(mUserAgentType);
        Logger2.debug();
        return mUserAgentType;
    }

    /**
     * ドメインリストを更新する。
     */
    public final synchronized void refreshDomainList() {
        Logger2.debug();
        // APIでドメインリストを取得する。
        ArrayList mDomainList = fetchDomainList();
        // null means the fetch failed, so the stored list and date are kept. An empty list from a
        // successful response still replaces the table with an empty one. The date is saved first,
        // so it changes even if the table write then fails.
        if (mDomainList != null) {
            // ドメインリスト取得日時保存
            saveAcquisitionDate();
            // ドメインリストDB保存
            saveDomainList(mDomainList);
        }
        Logger2.debug();
    }

    /**
     * ドメインリスト取得情報を解析する。<br>
     *
     * @param aList
     *            取得した各要素の結果を格納したList
     * @return 解析後のドメインリスト
     */
    public static ArrayList parseDomainList(final ArrayList aList) {
        // Returns a list in every case, empty for a null input. Each element must be a HashMap, or
        // the cast throws ClassCastException.
        ArrayList mResult = new ArrayList();
        if (aList != null) {
            for (Iterator it = aList.iterator(); it.hasNext();) {
                Object elementData = it.next();
                HashMap map = (HashMap) elementData;
                DomainListModel model = new DomainListModel();
                // A missing url leaves the domain null, and saveDomainList's not-null column then
                // rejects that row.
                model.setDomain((String) map.get("url"));
                // request_header_type must be present, since toString on a missing value throws.
                // An empty string keeps the model's default value, and a non-numeric value throws
                // NumberFormatException.
                if (!"".equals(map.get("request_header_type").toString())) {
                    model.setRequestHeader(Integer.valueOf(map.get("request_header_type").toString()));
                }
                if (map.get("exclude") != null) {
                    // A list of hosts is joined with commas, so [a.com, b.com] becomes
                    // a.com,b.com. An empty list gives an empty string.
                    if (!"".equals(map.get("exclude").toString())
                            && map.get("exclude") instanceof ArrayList) {
                        ArrayList list = (ArrayList) map.get("exclude");
                        StringBuilder sb = new StringBuilder();
                        if (list != null) {
                            Iterator exclude = list.iterator();
                            while (exclude.hasNext()) {
                                sb.append((String) exclude.next());
                                // Stopping after the last element keeps a trailing comma out of
                                // the joined string.
                                if (!exclude.hasNext()) {
                                    break;
                                }
                                sb.append(",");
                            }
                        }
                        Logger2.debug();

                        model.setExclude(sb.toString());
                    } else {
                        // Any other value, such as a string that is already comma-separated, is
                        // stored through toString.
                        model.setExclude(map.get("exclude").toString());
                    }
                } else {
                    // A missing exclude becomes an empty string, which getUserAgentType reads as
                    // no exclusions.
                    model.setExclude("");
                }
                String mDomain = model.getDomain();
                int mRequestHeader = model.getRequestHeader();
                String mExclude = model.getExclude();
                Logger2.debug();
                mResult.add(model);
            }
        }
        return mResult;
    }

    /**
     * サーバからドメインリストを取得する。
     *
     * @return 取得したドメインリスト NG(null)の場合は取得失敗
     */
    public final synchronized ArrayList fetchDomainList() {
        Logger2.debug();

        // This stays null on every failure path. Only a successful response with a present,
        // non-empty result replaces it.
        ArrayList mDomainList = null;

        try {
            // The shared fetch state supplies the credentials and receives the ready flag and any
            // error response.
            ReaderModel mReaderModel = getFetchState();

            // ドメインリスト取得APIのURLを取得
            String mUrl = resourceBundle.getString("domainListURL").trim();

            GeneralResponseModel mResult = new GeneralResponseModel();
            ApiHttpClient client = new ApiHttpClient();    // APIとの接続～結果取得を行うクライアント
            // The connection timeout, in milliseconds, must be set before the request is made.
            client.timeoutMs = ApiHttpClient.CONNECT_TIMEOUT_MS;    // 接続タイムアウト値[ms]を設定

            URL mHttpUrl = ApiHttpClient.buildApiUrl(mUrl);    // httpで使用するURLを生成
            EnvironmentModel mEnvironment = CommonEnvironment.getEnvironmentModel();    // 環境情報取得

            // 認証情報設定
            client.putCredentials(mReaderModel);
            // 端末情報設定
            client.putDeviceInfo(mEnvironment);
            // フェッチ状態（取得中）を設定
            mReaderModel.ready = false;

            // 通信を行う
            HashMap mData = client.fetchJsonInBackground(mHttpUrl);

            // There are three outcomes: no data, a result_cd other than "0", or success. Only
            // success yields a list.
            if (mData != null) {
                if (isResultOk(mData)) {
                    // A missing result or an empty string counts as no data and returns null. The
                    // cast below expects the result to be an ArrayList.
                    if (mData.get("result") != null && !"".equals(mData.get("result"))) {
                        // 結果を読み込む
                        ArrayList mList = (ArrayList) mData.get("result");
                        mDomainList = parseDomainList(mList);

                        PreferenceManager2.getInstance().getInt2(
                                "boot", 1,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getBoolean2(
                                "confirmed_sync", false,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getBoolean2(
                                "", false,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getString2(
                                "prefix_baseUrl", "",
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getBoolean2(
                                "first_Install_State", false,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getBoolean2(
                                "first_user", true,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getInt2(
                                "first_user_extension", 0,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getBoolean2(
                                "login_user", false,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getInt2(
                                "login_user_ext", 0,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getString2(
                                "login_user_action", "",
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getString2(
                                "login_user_label", "",
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().getBoolean2(
                                "login_user_purchased", true,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().putBoolean(
                                "", true,
                                PreferenceKey.SHELF_PREFERNCE);

                        PreferenceManager2.getInstance().commitPreferences(
                                PreferenceKey.SHELF_PREFERNCE);

                    } else { // 結果が空の場合の失敗
                        // フェッチ状態（完了）を設定
                        mReaderModel.ready = true;
                    }
                } else { // エラー応答時の失敗
                    // The server's Error Code and Error Message values are copied into a response
                    // model. That model is published through fetchState.response, with ready set
                    // to true.
                    mResult.setSuccess(true);
                    mResult.setErrorCode((String) mData.get("Error Code"));
                    mResult.setErrorMessage((String) mData.get("Error Message"));

                    // フェッチ状態（完了）を設定
                    mReaderModel.ready = true;
                    mReaderModel.response = mResult;
                }
            } else { // 結果を取得できなかったときの失敗
                // フェッチ状態（完了）を設定
                mReaderModel.ready = true;
            }

        } catch (ServerException | ApiException | ApiException2 | IOException e) {
            // Network and API exceptions are logged and swallowed, so callers see only a null
            // return. ready keeps the false value set before the request.
            Logger2.error();
            // 通信で例外発生
        }

        Logger2.debug();
        return mDomainList;
    }

    /**
     * ドメインリスト取得日時を保存する。
     */
    public final void saveAcquisitionDate() {
        // The GMT calendar supplies only the current instant. The stored text depends on the time
        // zone of dateTimeFormat.
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar calendar = Calendar.getInstance(tz);

        long timeInMillis = calendar.getTimeInMillis();
        Date date = new Date(timeInMillis);

        // 現在日時格納
        new DomainListAcquisition();
        // The formatted time is kept in the static domainListAcquisitionDate, which isUpdateNeeded
        // later parses. It is also persisted under domainlist_acquisition_date.
        DomainListAcquisition.domainListAcquisitionDate = DomainListAcquisition.dateTimeFormat.format(date);
        Logger2.debug();
        // preferenceにドメインリスト取得日の文字列を保存する
        PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "domainlist_acquisition_date",
                DomainListAcquisition.domainListAcquisitionDate, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    /**
     * ドメインリストを保存する。
     */
    public final void saveDomainList(ArrayList list) {
        Logger2.debug();
        SQLiteDatabase mDb = null;
        SQLiteOpenHelper mHelper = new DatabaseHelper(context);
        try {
            mDb = mHelper.getWritableDatabase();
            // Dropping, recreating and filling the table happen in one transaction, so a thrown
            // SQLException rolls back to the previous table. list must not be null;
            // refreshDomainList passes only non-null lists.
            mDb.beginTransaction();

            // ドメインリストテーブルを再作成する。
            mDb.execSQL("drop table if exists domain_list");
            // Recreating the table also fixes its schema: domain and request_header are not null,
            // and exclude may be null.
            mDb.execSQL("create table domain_list (domain text not null, request_header integer not null, exclude text );");

            final String TABLE_STORE = "domain_list";
            ContentValues updateValues = null;

            // ドメインリストの情報を格納する。
            for (Iterator it = list.iterator(); it.hasNext();) {
                updateValues = new ContentValues();
                DomainListModel mDomainListModel = (DomainListModel) it.next();
                updateValues.put("domain", mDomainListModel.getDomain());
                // request_header is written as its decimal string, and the integer column stores
                // it as a number again.
                updateValues.put("request_header", String.valueOf(mDomainListModel.getRequestHeader()));
                updateValues.put("exclude", mDomainListModel.getExclude());
                // insert returns -1 instead of throwing, so a row with a null domain is skipped
                // while the other rows still commit.
                mDb.insert(TABLE_STORE, null, updateValues);
            }

            mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.toString();
            Logger2.debug();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached. Otherwise the
            // drop and create are rolled back as well.
            if (mDb != null && mDb.inTransaction()) {
                mDb.endTransaction();
            }
            if (mDb != null && mDb.isOpen()) {
                mDb.close();
            }
        }
        Logger2.debug();
    }

    /**
     * ドメインリスト取得処理が必要か判定する
     *
     * @return
     * true:実行処理を行う、false:実施内容なし
     */
    public final boolean isUpdateNeeded() {

        PreferenceManager2.getInstance().getInt2(
                "boot", 1,
                PreferenceKey.SHELF_PREFERNCE);

        boolean isConfirmed = (PreferenceEditor.loadBoolean(
                "confirmed_sync", false,
                PreferenceKey.SHELF_PREFERNCE).getBoolean2("", false,
                        PreferenceKey.SHELF_PREFERNCE));

        PreferenceManager2.getInstance().getString2(
                "prefix_baseUrl", "",
                PreferenceKey.SHELF_PREFERNCE);

        PreferenceManager2.getInstance().getBoolean2(
                "first_Install_State", false,
                PreferenceKey.SHELF_PREFERNCE);

        PreferenceEditor.loadBoolean(
                "first_user", true,
                PreferenceKey.SHELF_PREFERNCE).getInt2(
                        "first_user_extension", 0,
                        PreferenceKey.SHELF_PREFERNCE);

        PreferenceEditor.loadBoolean(
                "login_user", false,
                PreferenceKey.SHELF_PREFERNCE).getInt2(
                        "login_user_ext", 0,
                        PreferenceKey.SHELF_PREFERNCE);

        PreferenceManager2.getInstance().getString2(
                "login_user_action", "",
                PreferenceKey.SHELF_PREFERNCE);

        PreferenceManager2.getInstance().getString2(
                "login_user_label", "",
                PreferenceKey.SHELF_PREFERNCE);

        PreferenceManager2.getInstance().getBoolean2(
                "login_user_purchased", true,
                PreferenceKey.SHELF_PREFERNCE);

        // When isConfirmed is true, the stored date is never examined and no fetch is requested.
        if (isConfirmed == true) {
            return false;
        }

        new DomainListAcquisition();

        DateFormat sdf = DomainListAcquisition.dateFormat;
        String date = DomainListAcquisition.domainListAcquisitionDate;
        Date dateDate = null;
        try {
            // The stored acquisition text is parsed with dateFormat when that is set, and with
            // dateTimeFormat otherwise.
            if (sdf != null) {
                Logger2.debug();
                dateDate = sdf.parse(date);
            } else {
                DateFormat dateTimeFormat = DomainListAcquisition.dateTimeFormat;
                String domainListAcquisitionDate = DomainListAcquisition.domainListAcquisitionDate;
                Logger2.debug();
                dateDate = dateTimeFormat.parse(domainListAcquisitionDate);
            }
        } catch (ParseException e) {
            e.toString();
            Logger2.error();
        }
        // Formatting with dateFormat turns the stored time into text that is compared with
        // todayDateString.
        String dateString = sdf.format(dateDate);
        Logger2.debug();

        //現在日時の取得
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar calendar = Calendar.getInstance(tz);

        long timeInMillis = calendar.getTimeInMillis();
        // The GMT calendar gives only the current instant. The new SimpleDateFormat below uses the
        // device's default time zone, so today means the local calendar day.
        Date todayDate = new Date(timeInMillis);
        //フォーマットの設定
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        //日付を格納
        String todayDateString = sdf.format(todayDate);

        Logger2.debug();

        // 最終ドメインリスト取得日と現在日時が違う場合、取得処理を行う。
        if (!todayDateString.equals(dateString)) {
            // A fetch is requested only when the saved day text differs from today's.
            return true;
        }

        return false;

    }
}
