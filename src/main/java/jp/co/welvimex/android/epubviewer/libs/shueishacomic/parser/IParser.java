package jp.co.welvimex.android.epubviewer.libs.shueishacomic.parser;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;

/**
 * Converts one XHTML document into a Page.
 */
public interface IParser {
	/**
	 * XHTML形式をパースしてPageオブジェクトを返す
	 * 
	 * @param string
	 *            XHTML形式の文字列
	 * @return Page オブジェクト
	 */
	public Page parseString(String string);
}
