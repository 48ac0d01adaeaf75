/*
 * Holds one new-release entry: title ID, name, latest volume number, release date, image URL and a
 * sample flag, all strings except the flag, each starting empty or false.
 */
package jp.telbevo.reader.model;

/**
 * 新商品情報格納モデル
 * 
 */
public class NewTitleModel implements BookReaderModel {
	/**
	 * タイトルID
	 */
	private String mTitleId = "";
	/**
	 * タイトル名
	 */
	private String mVolName = "";
	/**
	 * Latest volume number kept as a string; no conversion to a number is made.
	 */
	private String mLastVolNo = "";
	/**
	 * 発売日
	 */
	private String mLastDtOpen = "";
	/**
	 * イメージURL
	 */
	private String mLastImageUrl = "";
	/**
	 * サンプル有無
	 */
	private boolean mHasSample = false;
	
	public boolean getHasSample() {
		return mHasSample;
	}
	public String getLastDtOpen() {
		return mLastDtOpen;
	}
	public String getLastImageUrl() {
		return mLastImageUrl;
	}
	public String getLastVolNo() {
		return mLastVolNo;
	}
	public String getTitleId() {
		return mTitleId;
	}
	public String getVolName() {
		return mVolName;
	}
	public void setHasSample(boolean hasSample) {
		mHasSample = hasSample;
	}
	public void setLastDtOpen(String lastDtOpen) {
		mLastDtOpen = lastDtOpen;
	}
	public void setLastImageUrl(String lastImageUrl) {
		mLastImageUrl = lastImageUrl;
	}
	public void setLastVolNo(String lastVolNo) {
		mLastVolNo = lastVolNo;
	}
	/**
	 * Writes mTitleId, which getTitleId reads despite the differing case in the setter's name.
	 */
	public void setTitleID(String titleId) {
		mTitleId = titleId;
	}
	public void setVolName(String volName) {
		mVolName = volName;
	}
}
