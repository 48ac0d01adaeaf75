/*
 * Collects reading-statistics records as JSON kept per type in the kinesis-log preference group,
 * and sends them out. A single lazily created instance holds the recorder, its lifecycle state and
 * the worker thread for unsent logs. initialize moves the state out of UNINITIALIZED once and
 * hands setup to a KinesisTask on a new thread, while flushUnsent starts the background sends. The
 * static helpers work on the stored JSON for one type: buildRecord appends a title entry to it,
 * resendStored reads it back, and sendRecord posts it and then either stores or removes it
 * depending on the outcome.
 */
package app.storage;

import android.content.Context;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import app.network.LogSink;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.DownloadSettings;
import app.prefs.FirstGuidanceState;
import app.display.AppLogger;
import app.display.DateFormatType;
import app.display.DateUtil;
import app.display.Logger2;
import app.display.StringUtil;
import app.task.UnsentLogTask;
import jp.telbevo.reader.control.helper.ApiHttpClient;

public final class KinesisLogger implements LogSink {
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a non-null reference before the constructor has finished.
     */
    public static volatile KinesisLogger instance;
    public Context context = null;
    public Thread thread = null;
    public volatile KinesisRecorder recorder = null;
    /**
     * initialize sets this to INITIALIZING, and it is checked so that setup starts at most once
     * while the state is out of UNINITIALIZED.
     */
    public volatile KinesisState state = KinesisState.UNINITIALIZED;
    public final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * The unlocked first check keeps the common path free of locking. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static KinesisLogger getInstance() {
        if (instance == null) {
            synchronized (KinesisLogger.class) {
                if (instance == null) {
                    instance = new KinesisLogger();
                }
            }
        }
        return instance;
    }

    /**
     * The state is set before the thread starts, so a repeated call stops at the early check
     * instead of launching a second setup task.
     */
    public final void initialize() {
        if (this.state != KinesisState.UNINITIALIZED) {
            AppLogger.debug("Kinesis\u30c7\u30d0\u30c3\u30b0\uff1a\u30b9\u30c6\u30fc\u30bf\u30b9\u304c\u300c\u672a\u521d\u671f\u5316\u300d\u4ee5\u5916\u306e\u305f\u3081\u521d\u671f\u5316SKIP");
            return;
        }
        this.state = KinesisState.INITIALIZING;
        new Thread(new KinesisTask(this, 0)).start();
    }

    /**
     * Two separate sends happen here. Records queued in the recorder go out on a KinesisTask in
     * mode 1, and only once a recorder exists. Stored history logs go out through UnsentLogTask.
     */
    public final void flushUnsent() {
        AppLogger.debug("Kinesis\u30c7\u30d0\u30c3\u30b0\uff1a\u8aad\u66f8\u7d71\u8a08\u30ed\u30b0\uff08KinesisRecorder\uff09\uff1a\u672a\u9001\u4fe1\u30ec\u30b3\u30fc\u30c9\u306e\u9001\u4fe1");
        if (this.recorder != null) {
            new Thread(new KinesisTask(this, 1)).start();
        }
        AppLogger.debug("Kinesis\u30c7\u30d0\u30c3\u30b0\uff1a\u95b2\u89a7\u5c65\u6b74\u30ed\u30b0\uff08StoreManager\uff09\uff1a\u672a\u9001\u4fe1\u30ec\u30b3\u30fc\u30c9\u306e\u9001\u4fe1");
        // A worker that is still running is reused, so repeated flushes never start parallel
        // UnsentLogTask threads; a finished thread is replaced.
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(new UnsentLogTask(this));
            this.thread.start();
        }
    }

    /**
     * Returns the JSON string for the type with a new title entry appended, but does not save it.
     * With nothing stored, it builds a fresh object holding the user, the app uuid, an optional
     * referrer, the type, a fixed group id and the sync flag. Otherwise it parses the stored
     * object and refreshes only user_id and sync. On a JSONException it logs and returns whatever
     * json held at that point, or "" if parsing failed before json was assigned.
     */
    public static String buildRecord(int type, String title_id, String vol_no) {
        AppConfig.getInstance().getClass();
        String stored = PreferenceManager2.getInstance().getString2("json_string_" + type, "", PreferenceKey.KINESIS_LOG_PREFERENCE);
        JSONObject json = null;
        try {
            AccountInfo account = AccountInfo.INSTANCE;
            account.load();
            AccountStatus status = account.getAccountStatus();
            boolean notReg = status == AccountStatus.NOT_REGISTERED;
            boolean sync = DownloadSettings.instance.noticeEnabled;
            JSONArray array = null;
            if (stored == null || stored.isEmpty()) {
                json = new JSONObject();
                json.put("user_id", account.getUserId());
                json.put("app_uuid", AppConfig.getInstance().uuid);
                String referrer_id = FirstGuidanceState.getInstance().getReferrerId();
                if (!StringUtil.isEmpty(referrer_id)) {
                    json.put("bl_track", referrer_id);
                }
                json.put("type", type);
                json.put("bookstore_group_id", "00000");
                // sync is JSON null for unregistered accounts; otherwise it is the notice setting
                // as a boolean.
                Object syncValue = notReg ? JSONObject.NULL : Boolean.valueOf(sync);
                json.put("sync", syncValue);
                array = new JSONArray();
            } else {
                json = new JSONObject(stored);
                json.put("user_id", account.getUserId());
                Object syncValue2 = notReg ? JSONObject.NULL : Boolean.valueOf(sync);
                json.put("sync", syncValue2);
                // getJSONArray throws JSONException when title_list is missing or is not an array,
                // which skips the append and lands in the catch.
                JSONArray array2 = json.getJSONArray("title_list");
                array = array2;
                // once the list reaches its limit, the oldest entry is dropped
                if (array2 != null && array2.length() >= 10000) {
                    // Example: with 10000 entries, up to 10000 objects are copied, index 0 is
                    // removed, and appending the new title brings the count back to 10000.
                    // Elements that are not JSON objects are left out of the copy.
                    int len = array2.length();
                    if (len > 0) {
                        ArrayList list = new ArrayList(len);
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = array2.optJSONObject(i);
                            if (obj != null) {
                                list.add(obj);
                            }
                        }
                        list.remove(0);
                        JSONArray resized = new JSONArray();
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            Object obj2 = iterator.next();
                            resized.put((JSONObject) obj2);
                        }
                        array = resized;
                    }
                }
            }
            if (array != null) {
                JSONObject title = new JSONObject();
                title.put("title_id", title_id);
                title.put("vol_no", vol_no);
                Date now = new Date();
                Date baseDate = DateUtil.centuryStart;
                // The timestamp is the current time in the JST format that DateFormatType
                // provides.
                title.put("timestamp", DateFormatType.JST.getSimpleDateFormat().format(now));
                array.put(title);
                json.put("title_list", array);
            }
        } catch (JSONException e2) {
            e2.getMessage();
            Logger2.error();
        }
        return json != null ? json.toString() : "";
    }

    /**
     * Sends only when something is stored for the type; the empty default means no record was
     * saved.
     */
    public static void resendStored(int type) {
        AppConfig.getInstance().getClass();
        PreferenceManager2 prefsManager = PreferenceManager2.getInstance();
        String stored = prefsManager.getString2("json_string_" + type, "", PreferenceKey.KINESIS_LOG_PREFERENCE);
        if (stored != null && !stored.isEmpty()) {
            sendRecord(type, stored);
        }
    }

    /**
     * Posts the JSON through BookApi, with the request's pageIndex set to the connect-timeout
     * constant, and returns the send result. When req.ready is false after the call, the stored
     * copy for the type is removed. Any exception keeps the record stored, the same as the retry
     * branch does.
     */
    public static boolean sendRecord(int type, String json) {
        ReaderModel req = new ReaderModel();
        req.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;
        boolean result = false;
        try {
            BookApi api = BookApi.getInstance();
            api.getClass();
            result = BookApi.sendAnalyticsLog(req, json);
            if (req.ready) {
                // the record is kept for a later retry
                AppConfig.getInstance().getClass();
                AppConfig.storeLog(type, json);
            } else {
                AppConfig.getInstance().getClass();
                AppConfig.removeLog(type);
            }
        } catch (Exception e) {
            AppConfig.getInstance().getClass();
            AppConfig.storeLog(type, json);
        }
        return result;
    }
}
