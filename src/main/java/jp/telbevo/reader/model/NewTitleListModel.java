/*
 * Wraps a list of NewTitleModel entries; the list is null until set and is stored and returned by
 * reference, not copied.
 */
package jp.telbevo.reader.model;

import java.util.ArrayList;

/**
 * 新商品リストを格納するモデル
 * 
 */
public class NewTitleListModel implements BookReaderModel {
	/**
	 * 新商品情報
	 */
	private ArrayList<NewTitleModel> mNewTitleInfo = null;
	
	/**
	 * 新商品リストを取得
	 * @return
	 */
	public ArrayList<NewTitleModel> getNewTitleInfo() {
		return mNewTitleInfo;
	}
	
	/**
	 * 新商品リストを設定
	 * @param newTitleList
	 */
	public void setNewTitleInfo(ArrayList<NewTitleModel> newTitleList) {
		mNewTitleInfo = newTitleList;
	}
}
