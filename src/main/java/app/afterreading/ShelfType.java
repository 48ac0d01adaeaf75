package app.afterreading;

/**
 * The display type of the shelf the book was opened from.
 */
public enum ShelfType {
	DEFAULT_SHELF, // デフォルトの棚
	HOME_SHELF, // ホームの棚
	SAMPLE_SHELF, // サンプル一覧画面の棚
	GROUP_SHELF, // 棚管理で作成した棚
	RECOMMEND_SHELF, // おすすめの商品一覧で作成した棚
	SEARCH_SHELF // 検索の棚
}
