/*
 * Tracks how long the app has gone without a connection and whether the allowed offline period has
 * run out. The constructor rebuilds the last online time in GMT from seven integer preferences and
 * loads a persisted expired flag. isOfflineExpired compares the elapsed time with a day count from
 * a resource bundle, and once the limit is reached it persists the expiry. setLastOnlineTime
 * stores a new time and clears the flag, which is the only way shown to leave the expired state.
 */
package app.prefs;

import app.display.Logger2;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * オフライン有効期限
 *
 */
public final class OfflineLimit {

  /**
   * オフライン有効期限切れフラグ
   */
  public boolean expired;

  /**
   * 最終接続日時
   */
  public Calendar lastOnlineTime;

  /**
   * リソースバンドル
   */
  public static final ResourceBundle bundle
      = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

  /**
   * コンストラクタ.
   *
   */
  public OfflineLimit() {
    // With every key missing, the defaults give 1970-01-01 00:00:00.000 GMT (month 0 is January),
    // which is epoch zero and is caught below.
    int year = PreferenceManager2.getInstance().getInt2("lastYear",
                                                         1970, PreferenceKey.SHELF_PREFERNCE);
    int month = PreferenceManager2.getInstance().getInt2("lastMonth",
                                                          0, PreferenceKey.SHELF_PREFERNCE);
    int day = PreferenceManager2.getInstance().getInt2("lastDay",
                                                        1, PreferenceKey.SHELF_PREFERNCE);
    int hour = PreferenceManager2.getInstance().getInt2("lastHour",
                                                         0, PreferenceKey.SHELF_PREFERNCE);
    int minute = PreferenceManager2.getInstance().getInt2("lastMinute",
                                                           0, PreferenceKey.SHELF_PREFERNCE);
    int second = PreferenceManager2.getInstance().getInt2("lastSecond",
                                                           0, PreferenceKey.SHELF_PREFERNCE);
    int mSecond = PreferenceManager2.getInstance().getInt2("lastMSecond",
                                                            0, PreferenceKey.SHELF_PREFERNCE);

    lastOnlineTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    lastOnlineTime.set(year, month, day, hour, minute, second);
    lastOnlineTime.set(Calendar.MILLISECOND, mSecond);

    Logger2.trace();

    // 時刻が0の場合は、現在時刻をセット
    if (0 == lastOnlineTime.getTimeInMillis()) {
      // With nothing stored, the offline clock starts at construction time. Left at the epoch, it
      // would count as long expired.
      lastOnlineTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    expired = PreferenceManager2.getInstance().getBoolean2("expired_offline_limit",
                                                            false, PreferenceKey.SHELF_PREFERNCE);
  }

  /**
   * オフライン有効期限が切れているかどうかを判定する.
   *
   * @return true 有効期限切れ
   * @return false 有効期限内
   */
  public boolean isOfflineExpired() {
    // 有効期限切れの場合はtrueを返す
    if (expired) {
      // A persisted expiry skips the time check until setLastOnlineTime clears it.
      return true;
    }
    // 有効期限
    String maxOfflineDays = bundle.getString("maxOfflineDays").trim();
    // The long literal makes the product a long, so it cannot overflow int. For example, 30 days
    // gives 2,592,000,000 ms, which is above the int maximum.
    long maxOfflineTime = Integer.parseInt(maxOfflineDays) * 86400000L;
    // 現在時刻
    Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    // 経過時間
    long passedTime = currentTime.getTimeInMillis() - lastOnlineTime.getTimeInMillis();

    // In the check below, an elapsed time equal to or above the limit counts as expired. A
    // negative elapsed time, as from a clock set back, stays within the limit.
    Logger2.trace();

    // 有効期限チェック
    if (maxOfflineTime > passedTime) {
      // 有効期限内
      return false;
    }
    // 有効期限外
    setExpired(true);
    // The expiry is persisted, so instances built later start out expired.
    return true;
  }

  /**
   * 有効期限切れフラグの設定を行う.
   *
   * @param expired 有効期限切れフラグ
   */
  public void setExpired(final boolean expired) {
    // Committed at once, so the flag persists even if nothing else is saved.
    this.expired = expired;
    PreferenceManager2.getInstance().putBoolean("expired_offline_limit",
                                                 this.expired, PreferenceKey.SHELF_PREFERNCE);

    Logger2.trace();

    // 明示的に書き込みを行う
    PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);

  }

  /**
   * 最終接続日時の設定を行う.
   *
   * @param currentTime 現在時刻
   */
  public void setLastOnlineTime(final Calendar currentTime) {
    // The caller's calendar is kept by reference, and its fields are read in its own time zone.
    // The constructor rebuilds them as GMT, so the same instant comes back only when currentTime
    // is a GMT calendar.
    lastOnlineTime = currentTime;
    int year = lastOnlineTime.get(Calendar.YEAR);
    PreferenceManager2.getInstance().putInt("lastYear", year, PreferenceKey.SHELF_PREFERNCE);
    int month = lastOnlineTime.get(Calendar.MONTH);
    PreferenceManager2.getInstance().putInt("lastMonth", month, PreferenceKey.SHELF_PREFERNCE);
    int day = lastOnlineTime.get(Calendar.DATE);
    PreferenceManager2.getInstance().putInt("lastDay", day, PreferenceKey.SHELF_PREFERNCE);
    int hour = lastOnlineTime.get(Calendar.HOUR_OF_DAY);
    PreferenceManager2.getInstance().putInt("lastHour", hour, PreferenceKey.SHELF_PREFERNCE);
    int minute = lastOnlineTime.get(Calendar.MINUTE);
    PreferenceManager2.getInstance().putInt("lastMinute", minute, PreferenceKey.SHELF_PREFERNCE);
    int second = lastOnlineTime.get(Calendar.SECOND);
    PreferenceManager2.getInstance().putInt("lastSecond", second, PreferenceKey.SHELF_PREFERNCE);
    int mSecond = lastOnlineTime.get(Calendar.MILLISECOND);
    PreferenceManager2.getInstance().putInt("lastMSecond", mSecond, PreferenceKey.SHELF_PREFERNCE);

    Logger2.trace();

    // 明示的に書き込みを行う
    PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);

    // 有効期限切れフラグをfalseに
    setExpired(false);

  }

}
