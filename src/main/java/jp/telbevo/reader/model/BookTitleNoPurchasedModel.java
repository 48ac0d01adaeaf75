/*
 * Holds the display fields of one content item (IDs, name, image location, volume, author,
 * publisher, sample flag, read expiration and display order) as a mutable bean with no validation.
 * Read expiration is always stored as text, whether it is given as a java.sql.Date or as a String.
 */
package jp.telbevo.reader.model;

import java.sql.Date;

public class BookTitleNoPurchasedModel {
	/**
	 * Contents ID, read expiration, volume, author, publisher and sample flag start as empty
	 * strings; name, image URL and supported start null, so their getters can return null until
	 * set.
	 */
	private String mContentsId = "";
	private String mContentsName = null;
	private String mImageURL = null;
	private String mSupported = null;
	
	private String mRead_expiration = "";
	
	private String mVolNo = "";
	private String mAuthorName = "";
	private String mPublisherName = "";
	private String mHasSample = "";
	
	// 配下に配置されるコンテンツの表示順
	private int mDispOrder = 0;
	

	public String getAuthorName() {
		return mAuthorName;
	}

	public String getContentsID() {
		return mContentsId;
	}

	public String getContentsName() {
		return mContentsName;
	}

	public int getDispOrder() {
		return mDispOrder;
	}

	public String getHasSample() {
		return mHasSample;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public String getPublisherName() {
		return mPublisherName;
	}

	public String getRead_expiration() {
		return mRead_expiration;
	}

	public String getSupported() {
		return mSupported;
	}

	public String getVolNo() {
		return mVolNo;
	}

	public void setAuthorName(String AuthorName) {
		this.mAuthorName = AuthorName;
	}

	/**
	 * Returns the value just stored, so a caller can set and use the ID in one expression.
	 */
	public String setContentsID(String contentsID) {
		this.mContentsId = contentsID;
		return mContentsId;
	}

	public void setContentsName(String contentName) {
		this.mContentsName = contentName;
	}

	public void setDispOrder(int dispOrder) {
		this.mDispOrder = dispOrder;
	}

	public void setHasSample(String hasSample) {
		this.mHasSample = hasSample;
	}

	public void setImageURL(String imageURL) {
		this.mImageURL = imageURL;
	}

	public void setPublisherName(String PublisherName) {
		this.mPublisherName = PublisherName;
	}

	//日付型で受け取るバージョン
	public void setRead_expiration(Date d) {
		// java.sql.Date.toString gives the yyyy-mm-dd form; a null date throws
		// NullPointerException here.
		mRead_expiration = d.toString();
	}
	
	//文字列で受け取るバージョン
	public void setRead_expiration(String s) {
		// toString on a String returns that string itself, so a null argument throws
		// NullPointerException instead of clearing the field.
		mRead_expiration = s.toString();
	}

	public void setSupported(String Supported) {
		this.mSupported = Supported;
	}

	public void setVolNo(String VolNo) {
		this.mVolNo = VolNo;
	}

}
