/*
 * Stores one page number per title and volume in the shared-preferences file named by PREF_NAME.
 * Data is the validated record passed in and returned. insert writes one or many records, query
 * rebuilds a Data when its key exists, delete removes one key and clear empties the whole file.
 * insert, delete and query all build their key with getAutoBookmarkKey, and every write ends in a
 * synchronous commit.
 */
package jp.co.welvimex.android.epubviewer.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

public class AutoBookmark {

	/**
	 * Immutable record of a title ID, volume number and page. The constructor throws for a null ID
	 * or a negative page, so every instance has both strings set and nowPage of zero or more.
	 */
	public static class Data {

		private final String mTitleId;

		private final String mVolNo;

		private final int mNowPage;

		public Data(String titleId, String volNo, int nowPage) {
			mTitleId = titleId;
			mVolNo = volNo;
			mNowPage = nowPage;

			// The fields are assigned before the check so that toString in the exception message
			// shows the rejected values, e.g. "Data(titleId=null, volNo=3, nowPage=0)".
			if (mTitleId == null || mVolNo == null || mNowPage < 0) {
				throw new IllegalArgumentException("Illegal " + toString());
			}
		}

		public int getNowPage() {
			return mNowPage;
		}

		public String getTitleId() {
			return mTitleId;
		}

		public String getVolNo() {
			return mVolNo;
		}

		@Override
		public String toString() {
			return "Data(" + "titleId=" + mTitleId + ", volNo=" + mVolNo + ", nowPage=" + mNowPage + ")";
		}
	}

	/**
	 * Every method here uses this one file, and clear wipes every key in it, so anything else
	 * stored under this name would also be removed.
	 */
	public static final String PREF_NAME = "epub_viewer_autobookmark";

	public static void insert(Context context, Data data) {
		if (context == null || data == null) {
			throw new IllegalArgumentException(
					"Illegal context=" + context + ", data=" + data);
		}

		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(getAutoBookmarkKey(data.mTitleId, data.mVolNo), data.mNowPage);
		editor.commit();
	}

	/**
	 * The whole array is checked before editing, so a null element throws before any value is
	 * written. All records then go through one editor and one commit. Duplicate title/volume pairs
	 * overwrite each other, and the later element wins. An empty array commits no changes.
	 */
	public static void insert(Context context, Data[] data) {
		if (context == null || data == null) {
			throw new IllegalArgumentException(
					"Illegal context=" + context + ", data=" + Arrays.toString(data));
		}

		for (int i = 0, n = data.length; i < n; i++) {
			if (data[i] == null) {
				throw new IllegalArgumentException("Illegal data[" + i + "]=null");
			}
		}

		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		for (int i = 0, n = data.length; i < n; i++) {
			editor.putInt(getAutoBookmarkKey(data[i].mTitleId, data[i].mVolNo), data[i].mNowPage);
		}
		editor.commit();
	}

	private AutoBookmark() {
	}

	public static void clear(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Illegal context=" + context);
		}

		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	public static void delete(Context context, String titleId, String volNo) {
		if (context == null || titleId == null || volNo == null) {
			throw new IllegalArgumentException(
					"Illegal context=" + context + ", titleId=" + titleId + ", volNo=" + volNo);
		}

		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(getAutoBookmarkKey(titleId, volNo));
		editor.commit();
	}

	/**
	 * Joins the two parts with '@', e.g. ("A12", "3") gives "A12@3". For sample content the
	 * activity passes "A12@sample", which gives "A12@sample@3".
	 */
	private static String getAutoBookmarkKey(String titleId, String volNo) {
		return titleId + "@" + volNo;
	}

	public static Data query(Context context, String titleId, String volNo) {
		if (context == null || titleId == null || volNo == null) {
			throw new IllegalArgumentException(
					"Illegal context=" + context + ", titleId=" + titleId + ", volNo=" + volNo);
		}

		final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		final String autoBookmarkKey = getAutoBookmarkKey(titleId, volNo);

		Data data = null;
		// contains is checked first because getInt's default of 0 could not be told apart from a
		// stored page 0. A missing key returns null instead.
		if (pref.contains(autoBookmarkKey)) {
			data = new Data(titleId, volNo, pref.getInt(autoBookmarkKey, 0));
		}

		return data;
	}
}
