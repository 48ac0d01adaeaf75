/*
 * Represents one bookmark. The column constants name its database table, the fields hold one row,
 * and the Parcelable methods carry it between Android components. writeToParcel and the private
 * Parcel constructor handle the same ten values in the same order. The text head, change flag,
 * title ID and volume number are not parcelled, so a parcel round trip resets them to their
 * initial values.
 */
package jp.telbevo.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Date;

public class BookmarkModel implements BookReaderModel, Parcelable {
	public static final String COLUMN_BOOKMARK_ID = "bookmark_id";
	public static final String COLUMN_OFFSET = "offset";
	public static final String COLUMN_BOOKMARK_NAME = "bookmark_name";
	public static final String COLUMN_LASTUPDATE = "lastupdate";
	public static final String COLUMN_PAGE_NO = "page_no";
	public static final String COLUMN_RATIO = "ratio";
	public static final String COLUMN_FLOW_ID = "flow_id";
	public static final String COLUMN_FLOW_INDEX = "flowIndex";
	public static final String COLUMN_REVISION = "revision";
	public static final String TABLE_NAME = "bookmarks";
	public static final String COLUMN_CONTENTS_ID = "contents_id";
    //栞本文先頭文字列
	public static final String COLUMN_TEXT_HEAD = "text_head";
	// 栞変更フラグ
	public static final String COLUMN_CHANGE_FLG = "change_flg";

	public static final String COLUMN_TITLE_ID = "title_id";
	public static final String COLUMN_VOL_NO = "vol_no";
	/**
	 * Flow ID and revision start at 0; mFlowIndex has no initializer and also defaults to 0.
	 */
	private long mFlowid = 0;
	private long mFlowIndex;
	private int mRevision = 0;

	/**
	 * The change flag is kept as text and starts as "0"; it is not written to the parcel.
	 */
	private String mChange_flg = "0";

	private String titleID = "";
	private String volNo = "";

	/**
	 * create instance
	 * 
	 * @param in
	 */
	private BookmarkModel(Parcel in) {
		// Reads in exactly the order writeToParcel writes: id, contents ID, name, ratio, offset,
		// page number, update time, flow ID, flow index, revision. Reordering either side shifts
		// every later value. Fields not read here keep their initializers: textHead null, change
		// flag "0", titleID and volNo "".
		bookmarkID = new Integer(in.readInt());
		contentsID = in.readString();
		bookmarkName = in.readString();
		ratio = in.readDouble();
		offset = in.readLong();
		pageNo = in.readInt();
		// The update time travels as epoch milliseconds and is rebuilt into a Date here.
		lastupdate = new Date(in.readLong());
		mFlowid = in.readLong();
		mFlowIndex = in.readLong();
		mRevision = in.readInt();
	}

	/**
	 * constructor
	 * 
	 * @param in2
	 * @param unused
	 */
	public BookmarkModel(Parcel in2, int unused) {
		// The int argument is ignored; this only delegates to the private Parcel constructor.
		this(in2);
	}

	/**
	 * コンストラクタ 生成した時の日時を保持する。
	 */
	public BookmarkModel() {
		super();
		// bookmarkID starts at -1 rather than null, and lastupdate at the creation time, so
		// writeToParcel can unbox the ID and call getTime without a NullPointerException.
		bookmarkID = new Integer(-1);
		lastupdate = new Date(System.currentTimeMillis());
	}

	private Integer bookmarkID;
	private long offset;
	private String bookmarkName;
	private Date lastupdate;
	private int pageNo;
	private double ratio;
	private String contentsID;
	private String textHead;

	@Override
	public int describeContents() {
		// 基本0
		return 0;
	}

	public Integer getBookmarkID() {
		return bookmarkID;
	}

	public String getBookmarkName() {
		return bookmarkName;
	}

	// 栞変更フラグ
	public String getChange_flg() {
		return mChange_flg;
	}

	public String getContentsID() {
		return contentsID;
	}

	public long getFlowId() {
		return mFlowid;
	}

	public long getFlowIndex() {
		return mFlowIndex;
	}

	public Date getLastupdate() {
		return lastupdate;
	}

	public long getOffset() {
		return offset;
	}

	public int getPageNo() {
		return pageNo;
	}

	public double getRatio() {
		return ratio;
	}

	public int getRevision() {
		return mRevision;
	}

	// 文字列のサンプルをリターン
	public String getTextHead() {
		return textHead;
	}

	public String getTitleID() {
		return titleID;
	}

	public String getVolNo() {
		return volNo;
	}

	public void setBookmarkID(Integer bookmarkID) {
		this.bookmarkID = bookmarkID;
	}

	public void setBookmarkName(String bookmarkName) {
		this.bookmarkName = bookmarkName;
	}

	// 栞変更フラグ
	public void setChange_flg(String flg) {
		mChange_flg = flg;
	}

	public void setContentsID(String contentsID) {
		this.contentsID = contentsID;
	}

	public void setFlowId(long flowid) {
		mFlowid = flowid;
	}

	public void setFlowIndex(long flowIndex) {
		mFlowIndex = flowIndex;
	}

	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}

	public void setOffset(long l) {
		offset = l;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public void setRevision(int revision) {
		mRevision = revision;
	}

	// 文字列のサンプルをセット
	public void setTextHead(String inStr) {
		textHead = inStr;
	}

	public void setTitleID(String _titleID) {
		titleID = _titleID;
	}

	public void setVolNo(String _volno) {
		volNo = _volno;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unboxes bookmarkID and calls lastupdate.getTime(), so both must be non-null when
		// parcelling; setBookmarkID(null) or setLastupdate(null) makes this throw.
		dest.writeInt(bookmarkID.intValue());
		dest.writeString(contentsID);
		dest.writeString(bookmarkName);
		dest.writeDouble(ratio);
		dest.writeLong(offset);

		dest.writeInt(pageNo);
		dest.writeLong(lastupdate.getTime());
		dest.writeLong(mFlowid);
		dest.writeLong(mFlowIndex);
		dest.writeInt(mRevision);

	}

	/**
	 * CREATOR
	 */
	public static final Parcelable.Creator<BookmarkModel> CREATOR = 
		new Parcelable.Creator<BookmarkModel>() {

			@Override
			public BookmarkModel createFromParcel(final Parcel parcel) {
				// Delegates to the two-argument constructor, whose int argument is ignored.
				return new BookmarkModel(parcel, 0);
			}

			@Override
			public BookmarkModel[] newArray(final int size) {
				// Returns an array of the requested size with every slot null.
				return new BookmarkModel[size];
			}

		};

}
