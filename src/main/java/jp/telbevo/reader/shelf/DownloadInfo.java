/*
 * Holds the state of one download: content and title ids, total size, a progress size clamped to
 * 5..100, the progress bars that show it, four handlers, the calling fragment's class name, and
 * the format and last-modified values of the main and sample files. Every member is a plain getter
 * or setter except isProgress, setProgress and setProgressSize. The handlers are stored and handed
 * back but never posted to here. progressSize starts at minProgress, and the last-modified fields
 * start at BookTitleModel.INIT_LASTMODIFIED.
 */
package jp.telbevo.reader.shelf;

import android.os.Handler;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import jp.telbevo.reader.model.BookTitleModel;

public class DownloadInfo {

	// LOG
	private static final String LOG_TAG = "DownloadInfo";

	/**
	 * Upper and lower bounds that setProgressSize applies to progressSize.
	 */
	public static final int maxProgress = 100;
	public static final int minProgress = 5;

	// コンテンツID
	private String contentsId = "";
	// コンテンツの全サイズ
	private long totalSize = 0;
	// 表示上のプログレスクレイアウトのサイズ
	private int progressSize = minProgress;
	// プログレスバー
	private List<ProgressBar> progressBar = null;
	// ハンドラー
	private Handler startHandler = null;
	private Handler progressHandler = null;
	private Handler finishHandler = null;
	private Handler failedHandler = null;

	// ダウンロードボタン
	private Button DLButton = null;

	// 拡張
	// 呼び出し元のfragmentクラス名
	private String mFragmentClassName = null;

	// 現在ファイルのフォーマット
	private Integer mCurrentFileFormatType = null;
	// 現在ファイルの最終更新日
	private Long mCurrentFileLastModified = BookTitleModel.INIT_LASTMODIFIED;
	// 現在サンプルファイルのフォーマット
	private Integer mCurrentSampleFileFormatType = null;
	// 現在サンプルファイルの最終更新日
	private Long mCurrentSampleFileLastModified = BookTitleModel.INIT_LASTMODIFIED;

	private String mTitleId = "";


	public String getContentsId() {
		return this.contentsId;
	}

	/**
	 * @return the currentFileFormatType
	 */
	public int getCurrentFileFormatType() {
		// A format that was never set reads as 0. The sample getter, by contrast, returns null in
		// that case.
		return mCurrentFileFormatType != null ? mCurrentFileFormatType : 0;
	}

	/**
	 * @return the currentFileLastModified
	 */
	public Long getCurrentFileLastModified() {
		return mCurrentFileLastModified;
	}

	/**
	 * @return the currentSampleFileFormatType
	 */
	public Integer getCurrentSampleFileFormatType() {
		return mCurrentSampleFileFormatType;
	}

	/**
	 * @return the currentSampleFileLastModified
	 */
	public Long getCurrentSampleFileLastModified() {
		return mCurrentSampleFileLastModified;
	}

	public Handler getFailedHandler() {
		return this.failedHandler;
	}

	public Handler getFinishHandler() {
		return this.finishHandler;
	}

	/**
	 * @return the fragmentClassName
	 */
	public String getFragmentClassName() {
		return mFragmentClassName;
	}

	public List<ProgressBar> getProgress() {
		return this.progressBar;
	}

	public Handler getProgressHandler() {
		return this.progressHandler;
	}

	public int getProgressSize() {
		return this.progressSize;
	}

	public Handler getStartHandler() {
		return this.startHandler;
	}

	/**
	 * @return the mTitleId
	 */
	public String getTitleId() {
		return mTitleId;
	}

	public long getTotalSize() {
		return this.totalSize;
	}

	/**
	 * Compares by identity (==), so only the exact ProgressBar instance counts as registered.
	 */
	public boolean isProgress(ProgressBar checkBar) {
		if (this.progressBar != null) {
			for (ProgressBar progressBar : this.progressBar) {
				if (checkBar == progressBar) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * コンテンツIDを保存
	 * 
	 * @param id
	 */
	public void setContentsId(String id) {
		this.contentsId = id;
	}

	/**
	 * @param currentFileFormatType
	 *            the currentFileFormatType to set
	 */
	public void setCurrentFileFormatType(int currentFileFormatType) {
		this.mCurrentFileFormatType = currentFileFormatType;
	}

	/**
	 * @param currentFileLastModified
	 *            the currentFileLastModified to set
	 */
	public void setCurrentFileLastModified(Long currentFileLastModified) {
		this.mCurrentFileLastModified = currentFileLastModified;
	}

	/**
	 * @param currentSampleFileFormatType
	 *            the currentSampleFileFormatType to set
	 */
	public void setCurrentSampleFileFormatType(Integer currentSampleFileFormatType) {
		this.mCurrentSampleFileFormatType = currentSampleFileFormatType;
	}

	/**
	 * @param currentSampleFileLastModified
	 *            the currentSampleFileLastModified to set
	 */
	public void setCurrentSampleFileLastModified(Long currentSampleFileLastModified) {
		this.mCurrentSampleFileLastModified = currentSampleFileLastModified;
	}

	public void setFailedHandler(Handler failedHandler) {
		this.failedHandler = failedHandler;
	}

	public void setFinishHandler(Handler finishHandler) {
		this.finishHandler = finishHandler;
	}

	/**
	 * @param fragmentClassName
	 *            the fragmentClassName to set
	 */
	public void setFragmentClassName(String fragmentClassName) {
		this.mFragmentClassName = fragmentClassName;
	}

	/**
	 * Passing null drops the whole list. Otherwise any copy of the same instance is removed and
	 * the bar is added at the end, so a bar is never listed twice. For example, with [A, B],
	 * setProgress(A) gives [B, A].
	 */
	public void setProgress(ProgressBar item) {
		if (item == null) {
			this.progressBar = null;
			return;
		}

		if (this.progressBar != null) {
			for (ProgressBar progressBar : this.progressBar) {
				if (item == progressBar) {
					this.progressBar.remove(progressBar);
					// Leaving the loop right after remove stops the iterator from running on the
					// modified list.
					break;
				}
			}
		} else {
			// The list is created lazily on the first non-null bar.
			this.progressBar = new ArrayList<ProgressBar>();
		}

		this.progressBar.add(item);
	}

	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
	}

	/**
	 * Clamps the size: 150 becomes 100, 2 becomes 5, and 40 stays 40.
	 */
	public void setProgressSize(int size) {
		// 最大値、最小値の設定
		if (size > maxProgress) {
			size = maxProgress;
		} else if (size < minProgress) {
			size = minProgress;
		}

		this.progressSize = size;
	}

	public void setStartHandler(Handler startHandler) {
		this.startHandler = startHandler;
	}

	/**
	 * @param titleID
	 *            the titleID to set
	 */
	public void setTitleId(String titleID) {
		this.mTitleId = titleID;
	}

	public void setTotalSize(long size) {
		// Stored as given, with no range check, unlike progressSize.
		this.totalSize = size;
	}
}
