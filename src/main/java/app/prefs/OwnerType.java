package app.prefs;

/**
 * ダウンロード先の指定種別
 */
public enum OwnerType {
	/**
	 * 指定なし
	 */
	NONE,
	/**
	 * ユーザー指定
	 */
	USER,
	/**
	 * アプリ内部指定
	 */
	INTERNAL
}
