/*
 * Removes one leading U+FEFF byte-order mark, returning null, empty or mark-free strings
 * unchanged.
 */
package jp.co.welvimex.android.epubviewer.libs.util;

/**
 * 文字列操作のユーティリティ
 *
 */
public class StringUtil {
	public static String trimBOM(String s) {
		if (s != null && s.length() > 0) {
			char c = s.charAt(0);

			if (c == '\ufeff') {
				return s.substring(1);
			}
		}

		return s;
	}
}
