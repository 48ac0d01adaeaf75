/*
 * Stores the state of a search input screen exactly as given, with no validation: region count,
 * focused index, input text, per-region input types, search type and flow ID.
 */
package jp.co.welrirel.android.xmdf;

public class SearchDisplayInfo {
	/**
	 * Search types are separate bits (1, 2, 4, 8), so they can be combined; SimpleBookInfo checks
	 * each table's input type against these four.
	 */
	public static final int XE_SEARCH_TYPE_NONE = 0x00;
	public static final int XE_SEARCH_TYPE_NORMAL = 0x01;
	public static final int XE_SEARCH_TYPE_WILDCARD = 0x02;
	public static final int XE_SEARCH_TYPE_BLANKWORD = 0x04;
	public static final int XE_SEARCH_TYPE_TAILWORD = 0x08;
	private byte inputRegionNum;
	private byte focusIndex;
	private String inputString;
	private short[] inputTypeList;
	private short searchType;
	private long flowID;

	public SearchDisplayInfo(byte inputRegionNum, byte focusIndex, String inputString,
			short inputTypeList[], short searchType, long flowID) {
		this.inputRegionNum = inputRegionNum;
		this.focusIndex = focusIndex;
		this.inputString = inputString;
		this.inputTypeList = inputTypeList;
		this.searchType = searchType;
		this.flowID = flowID;
	}

	public long getFlowID() {
		return flowID;
	}

	public byte getFocusIndex() {
		return focusIndex;
	}

	public byte getInputRegionNum() {
		return inputRegionNum;
	}

	public String getInputString() {
		return inputString;
	}

	public short[] getInputTypeList() {
		return inputTypeList;
	}

	public short getSearchType() {
		return searchType;
	}
}
