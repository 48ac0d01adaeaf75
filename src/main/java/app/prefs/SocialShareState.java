/*
 * Shared in-memory state for the social share prompt. save persists only nextChallenge and
 * socialShareOn, to their own preference store. socialShareSent and loaded live only in memory.
 */
package app.prefs;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;

/**
 * ソーシャルシェアの割り込み表示で使用する保持値のクラス
 *
 */
public final class SocialShareState {

  /**
   * 次のチャンレンジ回数
   */
  public int nextChallenge = 0;

  /**
   * ソーシャルシェアのON/OFF
   */
  public boolean socialShareOn = false;

  /**
   * このセッションでソーシャルシェアを送ったかどうかを保持
   */
  public boolean socialShareSent = false;

  /**
   * 設定を読み込んだかどうか
   */
  public boolean loaded = false;

  /**
   * シングルトンインスタンス.
   */
  public static SocialShareState instance = new SocialShareState();

  /**
   * インスタンスを取得する.
   *
   * @return シングルトンインスタンス
   */
  public static SocialShareState getInstance() {
    // The field is public and non-final, so a fresh instance is created if it was set to null.
    if (instance == null) {
      instance = new SocialShareState();
    }
    return instance;
  }

  /**
   * 永続化
   */
  public void save() {
    PreferenceManager2.getInstance().putInt("social_next_challenge", nextChallenge, PreferenceKey.SOCIAL_SHARE_PREFERNCE);
    PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), "social_share_on", socialShareOn, PreferenceKey.SOCIAL_SHARE_PREFERNCE, PreferenceKey.SOCIAL_SHARE_PREFERNCE);
  }

}
