/*
 * Takes a serializable snapshot of a MarkerModel: the constructor reads all fifteen values from
 * the given marker through its getters, and the getters and setters then act on this copy only. It
 * is the only constructor, so every instance starts from an existing marker, and a null argument
 * throws NullPointerException. Numeric positions are copied by value. Strings and the boxed
 * Integer fields keep the references the source returned.
 */
package jp.telbevo.reader.model;

import java.io.Serializable;

public class TransferMarkerModel implements Serializable
{
	private String mTitleId;
	/**
	 * The Integer fields (id, type, revision and delete-reserved) hold null when the source does,
	 * and unboxing any of them to int then throws NullPointerException.
	 */
	private Integer mMarkerId;
	private String mVolNo;
	/**
	 * The update date is kept as a String here, unlike the java.sql.Date used by
	 * TransferBookmarkModel.
	 */
	private String mUpdateDate;
	private String mMarkerMemo;
	private long mMarkerFlowId;
	private long mMarkerIndex;
	/**
	 * Start and end offsets are copied as given, and no ordering between them is enforced.
	 */
	private long mMarkerStartOffset;
	private long mMarkerEndOffset;
	private String mMarkerString;
	private double mMarkerPos;
	private Integer mMarkerType;
	private Integer mMarkerRevision;
	private String mMarkerUpdateFlg;
	private Integer mMarkerDeleteReserved;
	
	/**
	 * Copies field by field in declaration order; a field added to the class needs its own line
	 * here, or it keeps its Java default.
	 */
	public TransferMarkerModel( MarkerModel mMarker) {
	    
		mTitleId = mMarker.getTitleId();
		mMarkerId = mMarker.getMarkerId();
		mVolNo = mMarker.getVolNo();
		mUpdateDate = mMarker.getUpdateDate();
		mMarkerMemo = mMarker.getMarkerMemo();
		mMarkerFlowId = mMarker.getMarkerFlowId();
		mMarkerIndex = mMarker.getMarkerIndex();
		mMarkerStartOffset = mMarker.getMarkerStartOffset();
		mMarkerEndOffset = mMarker.getMarkerEndOffset();
		mMarkerString = mMarker.getMarkerString();
		mMarkerPos = mMarker.getMarkerPos();
		mMarkerType = mMarker.getMarkerType();
		mMarkerRevision = mMarker.getMarkerRevision();
		mMarkerUpdateFlg = mMarker.getMarkerUpdateFlg();
		mMarkerDeleteReserved = mMarker.getMarkerDeleteReserved();
	    
	}

	public Integer getMarkerDeleteReserved() {
		return mMarkerDeleteReserved;
	}

	public long getMarkerEndOffset() {
		return mMarkerEndOffset;
	}

	public long getMarkerFlowId() {
		return mMarkerFlowId;
	}

	public Integer getMarkerId() {
		return mMarkerId;
	}

	public long getMarkerIndex() {
		return mMarkerIndex;
	}

	public String getMarkerMemo() {
		return mMarkerMemo;
	}

	public double getMarkerPos() {
		return mMarkerPos;
	}

	public Integer getMarkerRevision() {
		return mMarkerRevision;
	}

	public long getMarkerStartOffset() {
		return mMarkerStartOffset;
	}

	public String getMarkerString() {
		return mMarkerString;
	}

	public Integer getMarkerType() {
		return mMarkerType;
	}

	public String getMarkerUpdateFlg() {
		return mMarkerUpdateFlg;
	}

	public String getTitleId() {
		return mTitleId;
	}

	public String getUpdateDate() {
		return mUpdateDate;
	}

	public String getVolNo() {
		return mVolNo;
	}

	/**
	 * Setters change only this copy; the MarkerModel it was built from is not updated.
	 */
	public void setMarkerDeleteReserved(Integer markerDeleteReserved) {
		mMarkerDeleteReserved = markerDeleteReserved;
	}

	public void setMarkerEndOffset(long markerEndOffset) {
		mMarkerEndOffset = markerEndOffset;
	}

	public void setMarkerFlowId(long markerFlowId) {
		mMarkerFlowId = markerFlowId;
	}

	public void setMarkerId(Integer markerId) {
		mMarkerId = markerId;
	}

	public void setMarkerIndex(long markerIndex) {
		mMarkerIndex = markerIndex;
	}

	public void setMarkerMemo(String markerMemo) {
		mMarkerMemo = markerMemo;
	}

	public void setMarkerPos(double markerPos) {
		mMarkerPos = markerPos;
	}

	public void setMarkerRevision(Integer markerRevision) {
		mMarkerRevision = markerRevision;
	}

	public void setMarkerStartOffset(long markerStartOffset) {
		mMarkerStartOffset = markerStartOffset;
	}

	public void setMarkerString(String markerString) {
		mMarkerString = markerString;
	}

	public void setMarkerType(Integer markerType) {
		mMarkerType = markerType;
	}

	public void setMarkerUpdateFlg(String markerUpdateFlg) {
		mMarkerUpdateFlg = markerUpdateFlg;
	}

	public void setTitleId(String titleId) {
		mTitleId = titleId;
	}

	public void setUpdateDate(String updateDate) {
		mUpdateDate = updateDate;
	}

	public void setVolNo(String volNo) {
		mVolNo = volNo;
	}
	
}
