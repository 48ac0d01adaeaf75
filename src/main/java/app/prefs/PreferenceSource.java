package app.prefs;

/**
 * 閲覧履歴の保存場所を指定するために用いる。
 */
public enum PreferenceSource {
    /**
     * 通常の保存場所
     */
    LOCAL_PREFERENCE,
    /**
     * 前回分の保存場所
     */
    LAST_PREFERNCE
}
