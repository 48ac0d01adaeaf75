/*
 * Summarizes one title within a group: ID, name, shelf ID, a status taken from
 * BookTitleModel.STATUS, saved size, contents file length and downloaded size. Status starts at
 * STATUS_NORMAL and the shelf ID at 0.
 */
package jp.telbevo.reader.model;

public class GroupContentsModel {
	private String mTitleID = "";
	private String mTitleName = "";
	private int mShelfId = 0;// 本棚ID
	
	private BookTitleModel.STATUS mStatus = BookTitleModel.STATUS.STATUS_NORMAL; // ステータス
	/**
	 * The saved size and the downloaded size both start at -1 until a setter runs, which keeps
	 * them apart from a real size of 0.
	 */
	private long mSize = -1; // 保存サイズ
	
	/**
	 * Boxed Long, so it is null until set; assigning getContentsLength() to a primitive long while
	 * it is null throws NullPointerException.
	 */
	private Long mContentsLength = null;// コンテンツファイルサイズ
	// 未読既読比較用ダウンロードファイルサイズ
	private long mDownloaded_size = -1;

	public Long getContentsLength() {
		return mContentsLength;
	}

	public long getDownloaded_size() {
		return mDownloaded_size;
	}

	public int getShelfId() {
		return mShelfId;
	}

	public long getSize() {
		return mSize;
	}

	public BookTitleModel.STATUS getStatus() {
		return mStatus;
	}

	public String getTitleID() {
		return mTitleID;
	}

	public String getTitleName() {
		return mTitleName;
	}

	public void setContentsLength(Long contentsLength) {
		this.mContentsLength = contentsLength;
	}

	public void setDownloaded_size(long l) {
		mDownloaded_size = l;
	}

	public void setShelfId(int shelfId) {
		this.mShelfId = shelfId;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public void setStatus(BookTitleModel.STATUS status) {
		mStatus = status;
	}

	public void setTitleID(String titleID) {
		this.mTitleID = titleID;
	}

	public void setTitleName(String titleName) {
		this.mTitleName = titleName;
	}
}
