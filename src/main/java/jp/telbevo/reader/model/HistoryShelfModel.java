/*
 * Holds one integer version number for shelf data, starting at 0 and changed only through
 * setShelfId.
 */
package jp.telbevo.reader.model;

/**
 * 
 * 本棚更新履歴用Model
 * 
 * 本棚データのバージョン管理をするためのモデル
 *
 */
public class HistoryShelfModel implements BookReaderModel {
	/**
	 * バージョン番号
	 */
	private int shelfId = 0;
	
	public int getShelfId() {
		return shelfId;
	}

	public void setShelfId(int shelfId) {
		this.shelfId = shelfId;
	}
}
