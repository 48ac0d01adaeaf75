/*
 * Helpers for deleting files recursively, resolving a relative URL against a base URL by string
 * manipulation, and taking the parent of a path.
 */
package jp.co.welvimex.android.epubviewer.libs.util;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes *and* recursively deletes an entire directory
	 * 
	 * @param root
	 *            directory
	 * @return true on success
	 */
	public static boolean delete(File root) {

		// Children go first because a directory can only be deleted when empty; the first failed
		// child stops the walk and leaves the rest in place.
		if (root.isDirectory())
			for (String fname : root.list())
				if (!delete(new File(root, fname)))
					return false;

		return root.delete();
	}

	public static String getAbsoluteUrl(String baseUrl,
			String relativeUrl) {
		LogUtil.v("solve relative url", "base=" + baseUrl + ", rel="
				+ relativeUrl);

		final String SCHEME_SEPARATOR = "://";
		String scheme = "";
		{
			final int i = baseUrl.indexOf(SCHEME_SEPARATOR);
			if (i != -1) {
				scheme = baseUrl.substring(0,
						i + SCHEME_SEPARATOR.length());
				baseUrl = baseUrl.substring(scheme.length());
			}
		}

		{
			final int i = baseUrl.lastIndexOf("/");
			if (i != -1) {
				// rightmost side is file name !
				baseUrl = baseUrl.substring(0, i);
			}
		}

		String relpath = relativeUrl;
		// Only leading "../" prefixes are consumed; "./" or ".." elsewhere stay in relpath, and
		// extra "../" beyond the base depth leave baseUrl unchanged.
		while (relpath.startsWith("../")) {
			relpath = relpath.substring("../".length());

			final int i = baseUrl.lastIndexOf("/");
			if (i != -1) {
				baseUrl = baseUrl.substring(0, i);
			}
		}

		final String absUrl = scheme + baseUrl + "/" + relpath;
		LogUtil.v("solve relative url", absUrl);
		return absUrl;
	}

	/** 親ディレクトリのパスを取得する <br>
	 *  指定したパスが親ディレクトリを持たない場合は空文字が帰ります。<br>
	 *  例: "/etc/hogehoge" -> "/etc"<br>
	 *  例: "/etc"         -> ""<br>
	 */
	public static String getParentName(String insPath)
	{
		// Splits on the platform File.separator rather than a fixed character.
		int index = insPath.lastIndexOf(File.separator);
		if(index < 0){
			return "";
		}else{
			return insPath.substring(0, index);
		}
		
	}
}
