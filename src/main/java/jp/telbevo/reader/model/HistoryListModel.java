/*
 * Wraps a list of HistoryModel entries behind a getter and setter.
 */
package jp.telbevo.reader.model;

import java.util.ArrayList;

public class HistoryListModel implements BookReaderModel {
	private ArrayList<HistoryModel> historyInfo;

	/**
	 * 利用明細リスト情報クラスのコンストラクタ
	 */
	public HistoryListModel() {
		// The list starts null, not empty, so callers must null-check getHistoryInfo before
		// iterating; the setter stores the caller's list reference itself.
		historyInfo = null;
	}

	public ArrayList<HistoryModel> getHistoryInfo() {
		return historyInfo;
	}

	public void setHistoryInfo(ArrayList<HistoryModel> historyInfo) {
		this.historyInfo = historyInfo;
	}
}
