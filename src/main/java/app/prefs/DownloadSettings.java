/*
 * Holds the shelf's download settings in one shared instance and keeps them in step with the
 * SHELF_PREFERNCE store. The static initializer fills the instance with defaults, and load then
 * reads each stored value. load reads the owner first, through loadOwner, because the user-agent
 * default later depends on it. Enum values are parsed by name, and a name that fails to parse
 * falls back to its default; load also writes that default back for the download state and the
 * sort order. Owner parse failures go to Crashlytics through reportError.
 */
package app.prefs;

import android.content.Context;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.StorageUtil;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Objects;
import jp.telbevo.reader.R;
import jp.telbevo.reader.main.MainApplication;

public final class DownloadSettings {

  /**
   * タイトル一覧のダウンロード状態
   */
  public app.prefs.DownloadState downloadState;
  /**
   * 自動ダウンロードの設定
   */
  public boolean autoDownload;
  /**
   * 本のダウンロード先の指定
   */
  public app.prefs.OwnerType owner;
  /**
   * ソート順の設定
   */
  public app.prefs.SortOrder sortOrder;
  /**
   * ノーティフィケーション表示設定
   */
  public boolean noticeEnabled = false;

  /**
   * UserAgent
   */
  public String userAgent = null;
  /**
   * デフォルトUserAgent
   */
  public String defaultUserAgent = null;

  /**
   * owner のデフォルト
   */
  public static OwnerType defaultOwner = OwnerType.INTERNAL;
  /**
   * downloadState のデフォルト
   */
  public static final DownloadState defaultDownloadState = DownloadState.NOTDL;
  /**
   * sortOrder のデフォルト
   */
  public static final SortOrder defaultSortOrder = SortOrder.ASCENDING;

  /**
   * ダウンロードダイアログ非表示フラグのキー名
   */
  public static final String DL_DIALOG_SKIP = "DL_DIALOG_SKIP";

  /**
   * DL削除ダイアログ非表示フラグのキー名
   */
  public static final String DL_DELETE_DIALOG_SKIP = "DL_DELETE_DIALOG_SKIP";

  /**
   * 設定インスタンス
   */
  public static final DownloadSettings instance;

  static {
    // These defaults hold until load runs. autoDownload starts true, the same default load uses
    // when its key is absent.
    DownloadSettings settings = new DownloadSettings();
    settings.owner = defaultOwner;
    settings.downloadState = defaultDownloadState;
    settings.autoDownload = true;
    settings.sortOrder = defaultSortOrder;
    settings.noticeEnabled = false;
    settings.userAgent = null;
    settings.defaultUserAgent = null;
    instance = settings;
  }

  /**
   * 設定データを読み込みます
   *
   * @param c
   *          コンテキスト
   */
  public void load(final Context c) {

    String key;
    String value;

    // Owner
    loadOwner(c);

    // DownloadState
    key = c.getString(R.string.preference_key_dl_books_status);
    value =
        PreferenceManager2.getInstance().getString2(key, "", PreferenceKey.SHELF_PREFERNCE);

    // valueOf throws IllegalArgumentException for an unknown name and for the empty-string
    // default, so a missing key lands in the second catch and the stored value is rewritten to
    // NOTDL.
    try {
      downloadState = DownloadState.valueOf(value);
    } catch (NullPointerException e) {
      Logger2.logException(e);
      PreferenceEditor.putString(PreferenceManager2.getInstance(), key,
                                 defaultDownloadState.toString(), PreferenceKey.SHELF_PREFERNCE,
                                 PreferenceKey.SHELF_PREFERNCE);
      downloadState = defaultDownloadState;
    } catch (IllegalArgumentException iae) {
      PreferenceEditor.putString(PreferenceManager2.getInstance(), key,
                                 defaultDownloadState.toString(), PreferenceKey.SHELF_PREFERNCE,
                                 PreferenceKey.SHELF_PREFERNCE);
      downloadState = defaultDownloadState;

      Objects.toString(defaultDownloadState);
      Logger2.warn();
    }

    // AutoDownload
    key = c.getString(R.string.preference_key_dl_books_auto);
    autoDownload =
        PreferenceManager2.getInstance().getBoolean2(key, true, PreferenceKey.SHELF_PREFERNCE);

    // SortOrder
    key = c.getString(R.string.preference_key_dl_books_order);
    value =
        PreferenceManager2.getInstance().getString2(key, "", PreferenceKey.SHELF_PREFERNCE);

    try {
      // Same recovery as the download state: an empty or unknown name becomes ASCENDING both in
      // memory and in the store.
      sortOrder = SortOrder.valueOf(value);
    } catch (NullPointerException e) {
      PreferenceEditor.putString(PreferenceManager2.getInstance(), key,
                                 defaultSortOrder.toString(), PreferenceKey.SHELF_PREFERNCE,
                                 PreferenceKey.SHELF_PREFERNCE);
      sortOrder = defaultSortOrder;

      Objects.toString(owner);
      Logger2.warn();
    } catch (IllegalArgumentException iae) {
      PreferenceEditor.putString(PreferenceManager2.getInstance(), key,
                                 defaultSortOrder.toString(), PreferenceKey.SHELF_PREFERNCE,
                                 PreferenceKey.SHELF_PREFERNCE);
      sortOrder = defaultSortOrder;

      Objects.toString(downloadState);
      Logger2.warn();
    }

    // ノーティフィケーション表示設定
    key = c.getString(R.string.preference_key_download_notice);
    noticeEnabled = PreferenceManager2.getInstance().getBoolean2(key, false, PreferenceKey.SHELF_PREFERNCE);

    key = c.getString(R.string.preference_key_useragent);
    // The default is derived only while the field is null, so a later owner change does not alter
    // it. It comes from the app data directory when owner is INTERNAL and from the external
    // storage path otherwise.
    if(defaultUserAgent==null) {
      if (owner == OwnerType.INTERNAL) {
        defaultUserAgent = StorageUtil.getDataDirPath(c);
      } else {
        defaultUserAgent = StorageUtil.getExternalStoragePath(false);
      }
    }

    // A stored value wins over the derived default.
    userAgent = PreferenceManager2.getInstance().getString2(key, defaultUserAgent, PreferenceKey.SHELF_PREFERNCE);


  }

  /**
   * Reads the owner, using defaultOwner's name as the preference default so that a missing key
   * gives INTERNAL. On an unparseable name the failure is reported, owner and defaultOwner are
   * both reset to INTERNAL, and the stored value itself is left as it is.
   */
  public void loadOwner(final Context c) {
    String key = c.getString(R.string.preference_key_dl_books_loc);
    String value =
        PreferenceManager2.getInstance().getString2(key, defaultOwner.toString(),
                                                     PreferenceKey.SHELF_PREFERNCE);

    try {
      owner = OwnerType.valueOf(value);
      return;
    } catch (NullPointerException e) {
      reportError(e, value);

      Logger2.logException(e);
      defaultOwner = OwnerType.INTERNAL;
      owner = defaultOwner;
    } catch (IllegalArgumentException iae) {
      reportError(iae, value);

      defaultOwner = OwnerType.INTERNAL;
      owner = defaultOwner;

      Objects.toString(defaultOwner);
      Logger2.warn();
    }
  }

  /**
   * Records the exception in Crashlytics, with the failing value under the key saveloc and the
   * network state when the application context is set.
   */
  public static void reportError(RuntimeException e, String saveLocation) {
    // Failures while attaching custom keys are swallowed, so recordException below still runs.
    try {
      Context context = MainApplication.appContext;
      if (context != null) {
        FirebaseCrashlytics.getInstance().setCustomKey("online", DeviceUtil.isOnline(context));
        FirebaseCrashlytics.getInstance().setCustomKey("net", DeviceUtil.getNetworkType(context));
      }
      FirebaseCrashlytics.getInstance().setCustomKey("saveloc", saveLocation);
      FirebaseCrashlytics.getInstance().setCustomKey("exception", e.getMessage());
      FirebaseCrashlytics.getInstance().setCustomKey("stacktrace", Logger2.stackTraceString(e, 10));
    } catch (Exception e2) {
      // ignore
    }
    FirebaseCrashlytics.getInstance().recordException(e);
  }

  public app.prefs.SortOrder getSortOrder() {
    return sortOrder;
  }

  /**
   * Changes the field and commits the flag at once, so the setting survives without a later save.
   */
  public void setNoticeEnabled(final Context c, final boolean enable) {
    this.noticeEnabled = enable;

    String key = c.getString(R.string.preference_key_download_notice);
    PreferenceManager2.getInstance().putBoolean(key, enable, PreferenceKey.SHELF_PREFERNCE);
    PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);

    Logger2.trace();

    Logger2.trace();
  }

  /**
   * ダウンロードダイアログを表示しないようにします.
   */
  public static void setDownloadDialogSkip(final boolean setSkip) {
    // Uses the fixed key DL_DIALOG_SKIP, not a resource-string key.
    PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), DL_DIALOG_SKIP, setSkip,
                                PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
  }

  /**
   * DL削除ダイアログを表示しないようにします.
   */
  public static void setDeleteDialogSkip(final boolean setSkip) {
    PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), DL_DELETE_DIALOG_SKIP, setSkip,
                                PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
  }

  /**
   * Returns the object built in the static initializer, which is never recreated; callers share it
   * and must call load to see stored values.
   */
  public static DownloadSettings getInstance() {
    return instance;
  }
}
