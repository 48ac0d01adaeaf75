/*
 * Carries the data of one synchronization exchange: a revision number, a device number, a last
 * update date and six lists of string-array rows for bookshelf, contents shelf, keep, automatic
 * bookmark, manual bookmark and marker data. Each setter stores the list reference it is given,
 * and each getter returns that same reference. A change a caller makes to a list after setting it
 * therefore shows up through the getter. Unlike the other models here, it does not implement
 * BookReaderModel.
 */
package jp.telbevo.reader.model;

import java.util.ArrayList;

public class SynchronizeModel
{
	private String mRevision_no = null;
	/**
	 * Starts as "3" rather than null, so a model that never calls setDevice_no still reports that
	 * value.
	 */
	private String mDevice_no = "3";
	private String mLast_update_date = null;
	/**
	 * All six lists are null until set, so callers must check before iterating.
	 */
	private ArrayList<String[]> mBookShelfList = null;
	private ArrayList<String[]> mContentsShelfList = null;
	private ArrayList<String[]> mKeepList = null;
	private ArrayList<String[]> mAutoBookMarkList = null;
	private ArrayList<String[]> mManualBookMarkList = null;
	private ArrayList<String[]> mMarkerList = null;
	
	public ArrayList<String[]> getAutoBookMarkList()
	{
		return mAutoBookMarkList;
	}
	public ArrayList<String[]> getBookShelfList()
	{
		return mBookShelfList;
	}
	public ArrayList<String[]> getContentsShelfList()
	{
		return mContentsShelfList;
	}
	public String getDevice_no()
	{
		return mDevice_no;
	}
	public ArrayList<String[]> getKeepList()
	{
		return mKeepList;
	}
	public String getLast_update_date()
	{
		return mLast_update_date;
	}
	public ArrayList<String[]> getManualBookMarkList()
	{
		return mManualBookMarkList;
	}
	public ArrayList<String[]> getMarkerList() {
		return mMarkerList;
	}
	public String getRevision_no()
	{
		return mRevision_no;
	}
	public void setAutoBookMarkList(ArrayList<String[]> autoBookMarkList)
	{
		mAutoBookMarkList = autoBookMarkList;
	}
	
	public void setBookShelfList(ArrayList<String[]> bookShelfList)
	{
		mBookShelfList = bookShelfList;
	}
	public void setContentsShelfList(ArrayList<String[]> contentsShelfList)
	{
		mContentsShelfList = contentsShelfList;
	}
	public void setDevice_no(String device_no)
	{
		mDevice_no = device_no;
	}
	public void setKeepList(ArrayList<String[]> keepList)
	{
		mKeepList = keepList;
	}
	
	public void setLast_update_date(String last_update_date)
	{
		mLast_update_date = last_update_date;
	}

	public void setManualBookMarkList(ArrayList<String[]> manualBookMarkList)
	{
		mManualBookMarkList = manualBookMarkList;
	}
	
	public void setMarkerList(ArrayList<String[]> markerList) {
		mMarkerList = markerList;
	}
	public void setRevision_no(String revision_no)
	{
		mRevision_no = revision_no;
	}

	
	
}
