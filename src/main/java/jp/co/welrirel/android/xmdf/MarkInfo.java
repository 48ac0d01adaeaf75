package jp.co.welrirel.android.xmdf;

/**
 * マーク情報
 * 各値が取りえるMAXOFFSETは「0xFFFFFFFF」
 * 
 *
 */
public class MarkInfo  {

	/** 各offsetが取り得るMaxの値 */
	public static final long MAX_OFFSET = 0xFFFFFFFFL;
    /** フローID*/
    private long flowID = 0;
    
    /** フローインデックス*/
    private long flowIndex = 0;
    
    /** 開始offset*/
    private long startoffset = MAX_OFFSET;
    
    /** 終了offset*/
    private long endoffset = MAX_OFFSET;
    
    /**マーク文字列*/
    private String markString = null;

    /**マーク位置*/
    private long markPosRate = 0;
    
    /** マーク可否情報*/
    private long markPermitType = 0;
    
    /** マークカラー*/
    private int markColor;

    /**
     * コンストラクタ
     */
    public MarkInfo(){}

    /**
     * コンストラクタ
     *	@param flowID フローID
     *	@param flowIndex フローインデックス
     *	@param startoffset 開始offset
     *	@param endoffset 終了offset
     *	@param markString マーク文字列
     *	@param markPosRate マーク位置.
     *	@param markColor マークカラー
     *	@param markPermitType マーク可否情報.
     */
    public MarkInfo(long flowID, long flowIndex,
    		long startoffset, long endoffset, String markString, long markPosRate,
    		int markColor, long markPermitType) {
        // Every position field is limited to 0..0xFFFFFFFF, the unsigned 32-bit range, held in a
        // long; for example 4294967295 passes and -1 or 4294967296 fail. markColor and
        // markPermitType are not range checked.
        ArgumentCheck checker = ArgumentCheck.getInstance();
        checker.check(0L, MAX_OFFSET, flowID);
        checker.check(0L, MAX_OFFSET, flowIndex);
        checker.check(0L, MAX_OFFSET, startoffset);
        checker.check(0L, MAX_OFFSET, endoffset);
        checker.check(0L, MAX_OFFSET, markPosRate);

        // Fields are assigned only after all five range checks, so a failing check leaves nothing
        // set.
        this.flowID = flowID;
        this.flowIndex = flowIndex;
        this.startoffset = startoffset;
        this.endoffset = endoffset;
        this.markString = markString;
        this.markPosRate = markPosRate;
        this.markColor = markColor;
        this.markPermitType = markPermitType;
    }    
	
    /**
     * 終了offsetを取得する.
     * @return endoffset 終了offset
     */
    public long getEndOffset() {
        return endoffset;
    }
    
    /**
     * 終了offsetを設定する.
     * @param endoffset 終了offset
     */
    public void setEndOffset(long endoffset) {
        // The start and end offsets are each checked alone; nothing enforces start <= end.
        ArgumentCheck.getInstance().check(0L, MAX_OFFSET, endoffset);
        this.endoffset = endoffset;
    }

    /**
     * フローIDを取得する.
     * @return フローID
     */
    public long getFlowID() {
        return flowID;
    }
    
    /**
     * フローIDを設定する.
     * @param flowID フローID
     */
    public void setFlowID(long flowID) {
        ArgumentCheck.getInstance().check(0L, MAX_OFFSET, flowID);
        this.flowID = flowID;
    }

    /**
     * フローインデックスを取得する.
     * @return フローインデックス
     */
    public long getFlowIndex() {
        return flowIndex;
    }
    
    /**
     * フローインデックスを設定する.
     * @param flowIndex フローインデックス
     */
    public void setFlowIndex(long flowIndex) {
        ArgumentCheck.getInstance().check(0L, MAX_OFFSET, flowIndex);
        this.flowIndex = flowIndex;
    }

    /**
     * マークカラーを取得する.
     * @return マークカラー
     */
    public int getMarkColor() {
        return markColor;
    }
    
    /**
     * マークカラーを設定する.
     * @param markColor マークカラー
     */
    public void setMarkColor(int markColor) {
        // The color is not range checked.
        this.markColor = markColor;
    }

    /**
     * マーク可否情報を取得する.
     * @return マーク可否情報
     */
    public long getMarkPermitType() {
        return markPermitType;
    }
    
    /**
     * マーク可否情報を設定する.
     * @param markPermitType マーク可否情報
     */
    public void setMarkPermitType(long markPermitType) {
        // The permit type is stored unchecked and may hold a value other than
        // MARK_PERMIT_TYPE_MASKON or MARK_PERMIT_TYPE_UNLIMITED.
        this.markPermitType = markPermitType;
    }
   
    /**
     * マーク位置を取得する.
     * @return マーク位置
     */
    public long getMarkPosRate() {
        // markPosRate has no setter, so after construction it changes only through the full
        // constructor.
        return markPosRate;
    }

    /**
     * マーク文字列を取得する.
     * @return マーク文字列
     */
    public String getMarkString() {
        return markString;
    }

    /**
     * マーク文字列を設定する.
     * @param markString マーク文字列
     */
    public void setMarkString(String markString) {
        // null is accepted.
        this.markString = markString;
    }

    /**
     * 開始offsetを取得する.
     * @return 開始offset
     */
    public long getStartOffset() {
        return startoffset;
    }
    
    /**
     * 開始offsetを設定する.
     * @param startoffset 開始offset
     */
    public void setStartOffset(long startoffset) {
        ArgumentCheck.getInstance().check(0L, MAX_OFFSET, startoffset);
        this.startoffset = startoffset;
    }

}
