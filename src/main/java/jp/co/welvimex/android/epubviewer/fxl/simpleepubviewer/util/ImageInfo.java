/*
 * Holds the file path of one page image, passed to the pager adapter to open it.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

public class ImageInfo {

	/**
	 * ファイルのパス
	 */
	public String filepath;
}
