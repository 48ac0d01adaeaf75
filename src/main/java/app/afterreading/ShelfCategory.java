package app.afterreading;

/**
 * Records whether the book came from the shelf or from one of the store screens.
 */
public enum ShelfCategory {
	SHELF, // 本棚
	STORE_SAMPLE, // ストア試し読み一覧画面
	PROMOTION, // プロモーション画面
	RECOMMEND, // おすすめ画面
	FREE_READING // 期間限定無料画面
}
