/*
 * Keeps the shelf lock flag and password in a shared instance backed by the LOCK_SHELF_PREFERNCE
 * store. Until load runs, lock is off and the password is empty. setLockEnabled writes only the
 * flag. The dialog-skip flag has no field and is read and written directly in the store.
 */
package app.prefs;

import android.content.Context;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;
import jp.telbevo.reader.R;

/**
 * ロック設定.
 */
public final class LockSettings {

  /**
   * ロックが有効かどうか.
   */
  public boolean lockEnabled = false;

  /**
   * ロックパスワード.
   */
  public String password = "";

  /**
   * インスタンス.
   */
  public static LockSettings instance = new LockSettings();

  /**
   * インスタンス取得.
   *
   * @return インスタンス
   */
  public static LockSettings getInstance() {
    // The field is public and non-final, so it is rebuilt here if something set it to null.
    if (instance == null) {
      instance = new LockSettings();
    }

    return instance;
  }

  /**
   * 設定情報読み込み.
   *
   * @param ctx コンテキスト
   */
  public void load(final Context ctx) {
    // Missing keys give lock off and an empty password.
    String key = ctx.getString(R.string.preference_key_lock);
    lockEnabled = PreferenceManager2.getInstance().getBoolean2(key, false,
                                                                PreferenceKey.LOCK_SHELF_PREFERNCE);
    key = ctx.getString(R.string.preference_key_lock_password);
    password = PreferenceManager2.getInstance().getString2(key, "",
                                                            PreferenceKey.LOCK_SHELF_PREFERNCE);
  }

  /**
   * パスワードが設定されているかどうか.
   *
   * @return true パスワードが設定されている
   */
  public boolean hasPassword() {
    // An empty password, including the initial one, counts as no password.
    if (password.length() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * ロック設定を行う.
   *
   * @param ctx コンテキスト
   * @param enabled ロックが有効かどうか
   */
  public void setLockEnabled(final Context ctx, final boolean enabled) {
    // Only the flag is persisted; this method never writes the password.
    lockEnabled = enabled;
    String key = ctx.getString(R.string.preference_key_lock);
    PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), key, lockEnabled,
                                PreferenceKey.LOCK_SHELF_PREFERNCE,
                                PreferenceKey.LOCK_SHELF_PREFERNCE);
  }

  /**
   * セットロックダイアログをスキップするかどうかを設定する.
   *
   * @param value スキップする場合は true.
   */
  public static void setCompleteSetLockDialogSkip(final boolean value) {
    PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), COMPLETE_SET_LOCK_DIALOG_SKIP,
                                value, PreferenceKey.LOCK_SHELF_PREFERNCE,
                                PreferenceKey.LOCK_SHELF_PREFERNCE);
  }

  /**
   * セットロックダイアログをスキップするかどうかのキーです.
   */
  private static final String COMPLETE_SET_LOCK_DIALOG_SKIP =
      "COMPLETE_SET_LOCK_DIALOG_SKIP";

  /**
   * セットロックダイアログをスキップするかどうか.
   */
  public boolean getCompleteSetLockDialogSkip() {
    // Read from the store on every call instead of being cached, defaulting to false.
    return PreferenceManager2.getInstance().getBoolean2(COMPLETE_SET_LOCK_DIALOG_SKIP, false,
                                                       PreferenceKey.LOCK_SHELF_PREFERNCE);
  }
}
