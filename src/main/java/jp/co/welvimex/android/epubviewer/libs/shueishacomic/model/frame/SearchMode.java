/*
 * Modes on a FrameReference; the parser sets FIRST or LAST across pages.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame;

public enum SearchMode {
	/**
	 * 番号を指定
	 */
	NUMBER,
	FIRST,
	LAST
}
