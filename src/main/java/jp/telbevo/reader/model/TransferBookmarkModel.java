/*
 * Takes a serializable copy of a BookmarkModel's values: the only constructor reads every field
 * from the given bookmark through its getters, and after that the getters and setters work on this
 * copy alone. Primitive values are copied. Strings, the Integer id and the date keep the same
 * references the source returned. Passing null to the constructor throws NullPointerException at
 * the first getter call.
 */
package jp.telbevo.reader.model;

import java.io.Serializable;
import java.sql.Date;

/**
 * ブックマーク情報を保持する。
 *
 */
public class TransferBookmarkModel implements Serializable {

	/**
	 * These defaults, like the ones below, are always replaced, because the only constructor
	 * assigns every field.
	 */
	private long mFlowid = 0 ;
	private int mRevision = 0 ;
	private String mChange_flg = "0" ;

	/**
	 * Boxed, so this returns null if the source bookmark had no id, and unboxing it to int would
	 * then throw.
	 */
	public Integer getBookmarkID() {
		return bookmarkID;
	}

	public String getBookmarkName() {
		return bookmarkName;
	}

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

	/**
	 * Uses java.sql.Date, not java.util.Date, so a caller holding a java.util.Date must convert it
	 * before calling setLastupdate.
	 */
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

	public void setChange_flg(String change_flg) {
		mChange_flg = change_flg;
	}

	public void setContentsID(String contentsID) {
		this.contentsID = contentsID;
	}

	public void setFlowId(long flowid) {
		mFlowid = flowid;
	}

	public void setFlowIndex(long mFlowIndex) {
		this.mFlowIndex = mFlowIndex;
	}

	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}

	public void setOffset(long offset) {
		this.offset = offset;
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

	public void setTextHead(String textHead) {
		this.textHead = textHead;
	}

	public void setTitleID(String titleID) {
		this.titleID = titleID;
	}

	public void setVolNo(String volNo) {
		this.volNo = volNo;
	}

	private String titleID = "";
	private String volNo = "";
	private Integer bookmarkID;
	private String contentsID;
	private String bookmarkName;
	/**
	 * ratio, offset and pageNo are primitives, so they copy by value and can never be null.
	 */
	private double ratio;
	private long   offset;
	private int pageNo;
	private String textHead;
	private Date lastupdate;
	private long mFlowIndex ;

	public TransferBookmarkModel( BookmarkModel mBookmark) {
	    
	    titleID = mBookmark.getTitleID() ;
	    volNo = mBookmark.getVolNo() ;
	    bookmarkID = mBookmark.getBookmarkID() ;
	    contentsID = mBookmark.getContentsID() ;
	    bookmarkName = mBookmark.getBookmarkName() ;
	    ratio = mBookmark.getRatio() ;
	    offset = mBookmark.getOffset() ;
	    pageNo = mBookmark.getPageNo() ;
	    textHead = mBookmark.getTextHead() ;
	    lastupdate = mBookmark.getLastupdate() ;
	    mFlowid = mBookmark.getFlowId() ;
		mFlowIndex = mBookmark.getFlowIndex() ;
		mRevision = mBookmark.getRevision() ;
		mChange_flg = mBookmark.getChange_flg() ;
	}
	
}
