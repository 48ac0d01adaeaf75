/*
 * Mutable pair of a contents ID and a downloaded percentage, with each accessor writing a trace
 * log.
 */
package jp.telbevo.reader.shelf;

import app.display.Logger2;

/**
 * The Class ProgressiveDownloadInfo.
 * プログレッシブダウンロードの情報を保持するインスタンス。
 */
public class ProgressiveDownloadInfo {

	/** ログ用タグ */
	private static final String LOG_TAG = "ProgressiveDownloadInfo";
	/**
	 * Starts as an empty ID and 0 percent; the setters accept any value without checks.
	 */
	private String sContentsId = "";
	private int iDownloadedPercent = 0;

	public String getContentsId() {
		Logger2.trace();
		return sContentsId;
	}

	public int getDownloadedPercent() {
		Logger2.trace();
		return iDownloadedPercent;
	}

	public void setContentsId(final String psContentsId) {
		Logger2.trace();
		this.sContentsId = psContentsId;
		Logger2.trace();
	}

	public void setDownloadedPercent(final int piDownloadedPercent) {
		Logger2.trace();
		this.iDownloadedPercent = piDownloadedPercent;
		Logger2.trace();
	}
}
