/*
 * Drives search over opened books through native code: it creates a native instance, sets how
 * result lists and previews are drawn, runs searches and the next search, closes books, and reads
 * bookmark and gaiji data. The constructor stores the handle from JNI_initialize in the inherited
 * heapPtr, and destroy calls the matching JNI_finalize. Each public wrapper that reaches native
 * code catches Exception and passes it to the activity's UI base for dispatch. It then returns a
 * fallback value instead of rethrowing.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Canvas;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

public final class SearchListView extends XmdfViewer {

	/**
	 * Output types are the bits 0x2000, 0x4000 and 0x8000; the XE_SA_ADD_* name options below
	 * reuse exactly these three values.
	 */
	public static final int XE_SA_OUT_TYPE_DATA = 8192;
	public static final int XE_SA_OUT_TYPE_XML = 16384;
	public static final int XE_SA_OUT_TYPE_DISP = 32768;
	/**
	 * Setting flags are distinct single bits from 0x1 to 0x100, so several can be OR-ed into one
	 * mask.
	 */
	public static final int SETTING_SA_DRAW_OUTPUT = 0x00000001;
	public static final int SETTING_SA_RLIST_WINRECT = 0x00000002;
	public static final int SETTING_SA_PREVIEW_WINRECT = 0x00000004;
	public static final int SETTING_SA_CHAR_INFO = 0x00000008;
	public static final int SETTING_SA_CHAR_INFO_PREVIEW = 0x00000010;
	public static final int SETTING_SA_CALLBACK_FUNC = 0x00000020;
	public static final int SETTING_SA_SEARCH_MAX_COUNT = 0x00000040;
	public static final int SETTING_SA_CONTENTS_NAMES = 0x00000080;
	public static final int SETTING_SA_DRAW_CACHE = 0x00000100;
	public static final int XE_SA_ADD_NO_NAME = 0x00008000;
	public static final int XE_SA_ADD_SHORT_NAME = 0x00002000;
	public static final int XE_SA_ADD_NAME = 0x00004000;

	static {
		System.loadLibrary("telbevo");
	}

	private native void JNI_closeBooks(int arg_currentIndex,
			boolean arg_isRemain);

	private native void JNI_finalize();

	private native int JNI_getBookMark(int arg_command, int arg_BookMarkIndex,
			String arg_comment);

	private native int[] JNI_getGaijiData(String arg_gaijiFileName,
			int arg_indexNum, int arg_width, int arg_height, int arg_unit);

	private native int JNI_getGaijiDataSize(String arg_gaijiFileName,
			int arg_indexNum, int arg_unit);

	private native int JNI_getGaijiDataWidth(String arg_gaijiFileName,
			int arg_indexNum, int arg_height);

	private native int JNI_getSearchStatus();

	private native String JNI_getSimpleExplanation(BookMark b);

	private native long JNI_initialize();

	private native void JNI_nextSearch();

	private native SearchAllListInfo JNI_searchAll(
			boolean arg_isPlayBackSearchWord, String arg_searchWord,
			int arg_resultDataType, int arg_maxResultRecord,
			int arg_maxSearchRecord, int arg_searchStartRecord,
			int arg_searchContent, boolean arg_isNumberLexicalCategory);

	private native void JNI_setSearchDisplaySetting(long arg_Id, Canvas canvas,
			Rect arg_resultListRect, Rect arg_previewRect, FontInfo arg_fontInfo,
			FontInfo arg_previewFontInfo, int arg_searchStartRecord,
			int resultDataType, String[] playbackSearLableID,
			boolean arg_isSearchAllFieldData);

	public SearchListView() {
		super();
		try {
			// heapPtr is the field inherited from XmdfViewer; if initialisation throws, the
			// exception is dispatched and the field keeps whatever value the superclass gave it.
			heapPtr = JNI_initialize();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	public boolean checkSearchHitCount() {
		return false;
	}

	public boolean checkSearchIsComplete() {
		return false;
	}

	public boolean checkSearchIsOverMaxCount() {
		return false;
	}

	public void closeBooks() {

		try {
			// Passes -1 as the current index and false for the remain flag;
			// closeBooksRemainCurrentIndex differs only in passing true.
			JNI_closeBooks(-1, false);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	public int closeBooks(int arg_currentIndex) {
		try {
			JNI_closeBooks(arg_currentIndex, false);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		// Returns -1 whether or not the native call succeeded.
		return -1;
	}

	public void closeBooksRemainCurrentIndex() {
		try {
			JNI_closeBooks(-1, true);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	@Override
	public void destroy() {

		try {
			// Calls the native counterpart of JNI_initialize; a failure is dispatched, not thrown.
			JNI_finalize();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}

	}

	public void finalzie() {

	}

	public int getBookMark(int arg_CommandType, int arg_bookMarkIndex,
			String arg_comment) {
		try {
			return JNI_getBookMark(arg_CommandType, arg_bookMarkIndex, arg_comment);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
			return 0;
		}
	}

	public int[] getGaijiData(String arg_gaijiFileName, int arg_indexNum,
			int arg_width, int arg_height, int arg_unit) {
		try {
			return JNI_getGaijiData(arg_gaijiFileName, arg_indexNum, arg_width,
					arg_height, arg_unit);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		// Fallback is a one-element array holding 0 rather than null, so element 0 can be read
		// without a null check.
		return new int[1];
	}

	public int getGaijiDataSize(String arg_gaijiFileName, int arg_indexNum,
			int arg_unit) {

		try {
			return JNI_getGaijiDataSize(arg_gaijiFileName, arg_indexNum, arg_unit);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return 0;
	}

	public int getGaijiDataWidth(String FileName, int indexNum, int height) {
		try {
			return JNI_getGaijiDataWidth(FileName, indexNum, height);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		return 0;
	}

	public void getSearchStatus() {

		try {
			// The native status value is read and discarded; this method returns nothing.
			JNI_getSearchStatus();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	public String getSimpleExplanation(BookMark b) {

		try {
			return JNI_getSimpleExplanation(b);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		// Returns an empty string, not null, when the native call throws.
		return "";
	}

	public void nextSearch() {
		try {
			JNI_nextSearch();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

	public SearchAllListInfo searchAll(boolean arg_isPlayBackSearchWord,
			String arg_searchWord, int arg_resultDataType,
			int arg_maxResultRecord, int arg_maxSearchRecord,
			int arg_searchStartRecord, int arg_searchContent,
			boolean arg_isNumberLexicalCategory) {
		try {
			return JNI_searchAll(arg_isPlayBackSearchWord, arg_searchWord,
					arg_resultDataType, arg_maxResultRecord, arg_maxSearchRecord,
					arg_searchStartRecord, arg_searchContent,
					arg_isNumberLexicalCategory);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
		// Fallback result has hitCount 0 and null arrays, so callers should check getHitCount
		// before using the per-hit accessors.
		return new SearchAllListInfo();
	}

	public void setActiveObject() {

		// Passes null for all six arguments of the inherited setActiveObject.
		super.setActiveObject(null, null, null, null, null, null);
		return;
	}

	public void setSearchDisplaySetting(long resultLeftPageFlowID,
			Canvas canvas, Rect resultListRect, Rect previewRect,
			FontInfo fontInfo, FontInfo previewFontInfo, int maxHitCount,
			int resultDataType, String playbackSearLableID[],
			boolean isSearchAllFieldData) {

		try {
			// The flow ID and all drawing settings go to native code in one call; maxHitCount is
			// passed in the position the native declaration names arg_searchStartRecord.
			JNI_setSearchDisplaySetting(resultLeftPageFlowID, canvas,
					resultListRect, previewRect, fontInfo, previewFontInfo,
					maxHitCount, resultDataType, playbackSearLableID,
					isSearchAllFieldData);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);

		}
	}

}
