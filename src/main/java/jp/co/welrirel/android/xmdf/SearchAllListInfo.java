/*
 * Holds one search-all result: the searched word, an XML string, a hit count and four parallel
 * per-hit arrays (result text, flow ID, block number, parameter text). The validating constructor
 * ties each array's length to the hit count. The no-argument constructor leaves every field null
 * or zero, and SearchListView.searchAll returns such an instance when the native search throws.
 */
package jp.co.welrirel.android.xmdf;

public class SearchAllListInfo {

	private int hitCount;
	private long[] flowID;
	private int[] blockNo;
	private String[] resultString;
	private String[] paramString;
	private String searchedWord;
	private String xmlString;

	public SearchAllListInfo() {
	}

	public SearchAllListInfo(String searchedWord, int hitCount, String xmlString,
			String resultString[], long flowID[], int blockNo[],
			String paramString[]) {
		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		// hitCount is limited to 0..32767; when it is 0 none of the arrays is examined, so they
		// may be null.
		argcheck.check(0, 32767, hitCount);
		if (hitCount != 0) {
			argcheck.checkCount(resultString.length, hitCount);
			// Value ranges are checked only when the length check returns true: flow IDs as
			// unsigned 32-bit, block numbers as unsigned 16-bit.
			if (argcheck.checkCount(flowID.length, hitCount)) {
				argcheck.check(0, 4294967295L, flowID);
			}
			if (argcheck.checkCount(blockNo.length, hitCount)) {
				argcheck.check(0, 65535, blockNo);
			}
			argcheck.checkCount(paramString.length, hitCount);
		}

		this.searchedWord = searchedWord;
		this.hitCount = hitCount;
		this.xmlString = xmlString;
		this.resultString = resultString;
		this.flowID = flowID;
		this.blockNo = blockNo;
		this.paramString = paramString;
	}

	public int[] getBlockNo() {
		return blockNo;
	}

	public long[] getFlowID() {
		return flowID;
	}

	public int getHitCount() {
		return hitCount;
	}

	public int getHitDataBlockNo(int index) {

		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		// The index is checked against this array's own length, not against hitCount.
		argcheck.checkCountFn(blockNo.length, index);
		return blockNo[index];
	}

	public long getHitDataFlowID(int index) {
		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		argcheck.checkCountFn(flowID.length, index);
		return flowID[index];
	}

	public String getHitDataParamString(int index) {

		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		argcheck.checkCountFn(paramString.length, index);
		return paramString[index];
	}

	public String getHitDataResultString(int index) {

		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		argcheck.checkCountFn(resultString.length, index);
		return resultString[index];
	}

	public String getSearchedWord() {
		return searchedWord;
	}

	public String getXmlString() {
		return xmlString;
	}
}
