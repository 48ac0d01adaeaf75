/*
 * Holds a position in a book (flow, block, offset, character and word IDs) together with text
 * describing the bookmark and the content's name, password and free parameter string. It is
 * Serializable, so it can be stored or passed as a whole. Numeric fields are range-checked through
 * the shared ArgumentCheck instance in both the full constructor and each numeric setter. The
 * check runs before any assignment, so an out-of-range value throws IllegalArgumentException and
 * leaves the field unchanged. String fields are stored unchecked, and null is accepted.
 */
package jp.co.welrirel.android.xmdf;

import java.io.Serializable;

/**
 * ブックマーク情報を保持するクラス
 */
public class BookMark implements Serializable {

	/**
	 * クラスのシリアライズID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ブロック内オフセット 最大値
	 */
	public static final long MAX_OFFSET = ArgumentCheck.UNSIGNED_LONG_MAX;
	
	/**
	 * 単語ID 最大値
	 */
	public static final int MAX_WORD_ID = ArgumentCheck.UNSIGNED_SHORT_MAX;

	/**
	 * section内でのブックマーク開始位置表示用offset最小値
	 */
	public static final int SEC_CLIPPING_OFFSET_MIN = -1;
	
	/**
	 * ブロック番号 最大値
	 */
	public static final int MAX_BLOCK_NO = ArgumentCheck.UNSIGNED_SHORT_MAX;

	/**
	 * フローID
	 */
	private long flowID = 0;

	/**
	 * 文字ID
	 */
	private long charID = 0;

	/**
	 * 単語ID
	 */
	private int wordID = MAX_WORD_ID;
	
	/**
	 * flowID内でのブロック番号
	 */
	private int blockNo = MAX_BLOCK_NO;

	/**
	 * ブロック内のオフセット 
	 */
	private long offset = MAX_OFFSET;
	
	/**
	 * 栞が作られる条件を示す文字列
	 */
	private String sioriString = null;
	
	/**
	 * 始点section内でのブックマーク開始位置表示用offset
	 */
	private short secDirStartPos = 0;

	/**
	 * 始点section内でのブックマーク開始位置offset
	 */
	private short secClippingOffset = SEC_CLIPPING_OFFSET_MIN;

	/**
	 * 栞が作られたセクションの頭に表示する文字列
	 */
	private String topString = null;

	/**
	 * 栞が作られた文字列
	 */
	private String wordString = null;

	/**
	 * コンテンツの名前
	 */
	private String contentsName = null;
	
	/**
	 * コンテンツのパスワード
	 */
	private String contentsPassword = null;
	
	/**
	 * フローインデックス
	 */
	private long flowIndex = 0;

	/**
	 * コンテンツ独自のパラメータを格納する為に使用
	 */
	private String paramString = null;

	//--------------------------------------
	// コンストラクタ
	//--------------------------------------
	/**
	 * デフォルトコンストラクタ
	 */
	public BookMark() {
	}

	/**
	 * コンストラクタ
	 */
	public BookMark(long flowID, long charID, int wordID, int blockNo, long offset,
			            String sioriString, short secDirStartPos, short secClippingOffset,
			            String topString, String wordString, String contentsName,
			            String contentsPassword, long flowIndex, String paramString) {
		// The long values flowID, charID, offset and flowIndex select the long overload with range
		// 0..4294967295. wordID and blockNo select the int overload with range 0..65535. If any
		// check fails the constructor throws before a single field is written.
		ArgumentCheck argCheck = ArgumentCheck.getInstance();
		argCheck.check(0, MAX_OFFSET, flowID);
		argCheck.check(0, MAX_OFFSET, charID);
		argCheck.check(0, MAX_WORD_ID, wordID);
		argCheck.check(0, MAX_BLOCK_NO, blockNo);
		argCheck.check(0, MAX_OFFSET, offset);
		// A short is widened to int for this check. Since a short cannot exceed 32767, the
		// effective rule is only that the value is not negative; for example -1 fails and 32767
		// passes.
		argCheck.check(ArgumentCheck.UNSIGNED_SHORT_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, secDirStartPos);
		// The lower bound here is -1 rather than 0, so -1 passes while -2 throws. The upper bound
		// is again unreachable for a short, which makes the real range -1..32767.
		argCheck.check(SEC_CLIPPING_OFFSET_MIN, ArgumentCheck.UNSIGNED_SHORT_MAX, secClippingOffset);
		argCheck.check(0, MAX_OFFSET, flowIndex);
		
		// Fields are assigned only after all checks pass. The default constructor skips the checks
		// and keeps the initialisers, so wordID and blockNo are 65535, offset is 4294967295 and
		// secClippingOffset is -1.
		this.flowID = flowID;
		this.charID = charID;
		this.wordID = wordID;
		this.blockNo = blockNo;
		this.offset = offset;
		this.sioriString = sioriString;
		this.secDirStartPos = secDirStartPos;
		this.secClippingOffset = secClippingOffset;
		this.topString = topString;
		this.wordString = wordString;
		this.contentsName = contentsName;
		this.contentsPassword = contentsPassword;
		this.flowIndex = flowIndex;
		this.paramString = paramString;
	}
	
	//--------------------------------------
	// メソッド
	//--------------------------------------
	/**
	 * 
	 * @return			flowID内でのブロック番号
	 */
	public int getBlockNo() {
		return blockNo;
	}

	/**
	 * 
	 * @return			文字ID
	 */
	public long getCharID() {
		return charID;
	}

	/**
	 * 
	 * @return			コンテンツの名前
	 */
	public String getContentsName() {
		return contentsName;
	}

	/**
	 * 
	 * @return			コンテンツのパスワード
	 */
	public String getContentsPassword() {
		return contentsPassword;
	}

	/**
	 * 
	 * @return			フローID
	 */
	public long getFlowID() {
		return flowID;
	}

	/**
	 * 
	 * @return			フローIndex
	 */
	public long getFlowIndex() {
		return flowIndex;
	}

	/**
	 * @return			ブロック内のオフセット 
	 */
	public long getOffset() {
		return offset;
	}

	/**
	 * 
	 * @return			コンテンツ独自のパラメータを格納する為に使用
	 */
	public String getParamString() {
		return paramString;
	}

	/**
	 * 
	 * @return			始点section内でのブックマーク開始位置offset
	*/
	public short getSecClippingOffset() {
		return secClippingOffset;
	}

	/**
	 * 
	 * @return			始点section内でのブックマーク開始位置表示用offset
	 */
	public short getSecDirStartPos() {
		return secDirStartPos;
	}

	/**
	 * 
	 * @return			栞が作られる条件を示す文字列.
	 */
	public String getSioriString() {
		return sioriString;
	}

	/**
	 * 
	 * @return			栞が作られたセクションの頭に表示する文字列.
	 */
	public String getTopString() {
		return topString;
	}

	/**
	 * Returns a value in 0..65535. A default-constructed bookmark, such as the one BookView
	 * returns on failure, gives 65535.
	 */
	public int getWordID() {
		return wordID;
	}

	/**
	 * 
	 * @return			栞が作られた文字列.
	 */
	public String getWordString() {
		return wordString;
	}

	/**
	 * @param blockNo flowID内でのブロック番号
	 */
	public void setBlockNo(int blockNo) {
		// Checks against 0..65535 through the int overload, so a value such as 65536 throws and
		// the old block number is kept.
		ArgumentCheck.getInstance().check(0, MAX_BLOCK_NO, blockNo);
		this.blockNo = blockNo;
	}

	/**
	 * @param charID 文字ID
	 */
	public void setCharID(long charID) {
		// Uses the long overload with an upper bound of 4294967295. A negative charID throws
		// before the assignment.
		ArgumentCheck.getInstance().check(0, MAX_OFFSET, charID);
		this.charID = charID;
	}

	/**
	 * @param contentsName コンテンツの名前
	 */
	public void setContentsName(String contentsName) {
		// Stored as given with no check, so null clears the name.
		this.contentsName = contentsName;
	}

	/**
	 * @param contentsPassword コンテンツのパスワード
	 */
	public void setContentsPassword(String contentsPassword) {
		// No validation is done here. The password is kept in this Serializable object as a plain
		// String.
		this.contentsPassword = contentsPassword;
	}

	/**
	 * @param flowID フローID
	 */
	public void setFlowID(long flowID) {
		ArgumentCheck.getInstance().check(0, MAX_OFFSET, flowID);
		this.flowID = flowID;
	}

	/**
	 * @param flowIndex	フローインデックス
	 */
	public void setFlowIndex(long flowIndex) {
		ArgumentCheck.getInstance().check(0, MAX_OFFSET, flowIndex);
		this.flowIndex = flowIndex;
	}

	/**
	 * @param offset	ブロック内のオフセット 
	 */
	public void setOffset(long offset) {
		ArgumentCheck.getInstance().check(0, MAX_OFFSET, offset);
		this.offset = offset;
	}

	/**
	 * @param paramString	コンテンツ独自のパラメータを格納する為に使用
	 */
	public void setParamString(String paramString) {
		this.paramString = paramString;
	}

	/**
	 * 
	 * @param secClippingOffset 始点section内でのブックマーク開始位置offset
	 */
	public void setSecClippingOffset(short secClippingOffset) {
		// Same rule as the constructor: -1 is the lowest accepted value, and any more negative
		// short throws.
		ArgumentCheck.getInstance().check(SEC_CLIPPING_OFFSET_MIN,
				ArgumentCheck.UNSIGNED_SHORT_MAX, secClippingOffset);
		this.secClippingOffset = secClippingOffset;
	}

	/**
	 * 
	 * @param secDirStartPos	始点section内でのブックマーク開始位置表示用offset
	 */
	public void setSecDirStartPos(short secDirStartPos) {
		// Rejects negative values only, because a short never exceeds 65535.
		ArgumentCheck.getInstance().check(ArgumentCheck.UNSIGNED_SHORT_MIN,
				ArgumentCheck.UNSIGNED_SHORT_MAX, secDirStartPos);
		this.secDirStartPos = secDirStartPos;
	}

	/**
	 * 
	 * @param sioriString	栞が作られる条件を示す文字列
	 */
	public void setSioriString(String sioriString) {
		this.sioriString = sioriString;
	}

	/**
	 * 
	 * @param topString	栞が作られたセクションの頭に表示する文字列
	 */
	public void setTopString(String topString) {
		this.topString = topString;
	}

	/**
	 * 
	 * @param wordID	単語ID
	 */
	public void setWordID(int wordID) {
		// A rejected wordID leaves the previous value, which starts at 65535.
		ArgumentCheck.getInstance().check(0, MAX_WORD_ID, wordID);
		this.wordID = wordID;
	}

	/**
	 * 
	 * @param wordString	栞が作られた文字列
	 */
	public void setWordString(String wordString) {
		this.wordString = wordString;
	}

}
