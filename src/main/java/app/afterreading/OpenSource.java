package app.afterreading;

/**
 * Records which screen touched the book to start the viewer.
 */
public enum OpenSource {
	TOUCH,	// ブックシェルフからタッチ
	DOWNLOAD,	// ダウンロード完了ステータスからのタッチ
	NONE,	// 他
	STORE,	// ＢＬＳからのタッチ
	STORE_SELECT_VIEWER// ＢＬＳの端末内の本棚
}
