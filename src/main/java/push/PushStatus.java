package push;

/**
 * Push状態列挙値
 */
public enum PushStatus {
	/**
	 * 開始されていない状態。
	 */
	STAT_NONE,

	/**
	 * Push開始中状態。
	 */
	STAT_STARTING,

	/**
	 * 開始済み状態。
	 *
	 */
	STAT_STARTED,

	/**
	 * Push有効化処理開始中状態。
	 */
	STAT_ENABLING,

	/**
	 * Push停止状態。
	 */
	STAT_STOP,

}
