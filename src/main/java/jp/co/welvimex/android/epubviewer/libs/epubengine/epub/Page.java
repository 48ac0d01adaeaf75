package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * EPUB のページ情報を示すクラスです。
 * 見開きに対応しているため、単独ページの場合は mSingleItem のみが書き込まれ、
 * 見開きの場合は、mLeftItem, mRightItem ともに書き込まれます。( 備考を参照)
 *
 * ( 見開きの場合、ページ内に有効なHTMLが存在しないケースがあるため、一方がnullになることもあります。)
 * </p>
 */
public class Page {
	/** 単独ページの場合に、テキスト情報が入る変数 */
	private Item mSingleItem;
	/** 見開きページの場合に、左ページに該当するテキスト情報が入る変数 */
	private Item mLeftItem;
	/** 見開きページの場合に、右ページに該当するテキスト情報が入る変数 */
	private Item mRightItem;

	/**
	 * コンストラクタ。
	 * 単独ページ用としてページ情報を初期化します。
	 * @param singleItem 単独ページのテキスト情報
	 */
	public Page(Item singleItem) throws OtherContentsException {
		if (singleItem == null) {
			// A single page without an item is rejected here, so a single page never holds null.
			throw new OtherContentsException("Single page item must not be null");
		}
		mSingleItem = singleItem;
	}

	/**
	 * コンストラクタ。
	 * 見開きページ用としてページ情報を初期化します。
	 * @param left 左ページのテキスト情報
	 * @param right 右ページのテキスト情報
	 * @throws OtherContentsException 左右のページのテキスト情報が共にnullの場合に発生
	 */
	public Page(Item left, Item right) throws OtherContentsException {
		// One side may be null because a spread can lack valid HTML on one side; only both missing
		// is an error.
		if ((left == null) && (right == null)) {
			throw new OtherContentsException("Both left and right is null");
		}
		mLeftItem = left;
		mRightItem = right;
	}

	/**
	 * 左ページあるいは単独ページを取得します。
	 * 存在しない場合nullを返します。
	 * @return 左ページ(左ページが存在しない場合は単独ページ)に対応するテキスト情報
     */
	public Item getItemPriorityToLeft() {
		// Falls back left, then single, then right; a spread with only a right item still returns
		// that item.
		if (mLeftItem != null) return mLeftItem;
		if (mSingleItem != null) return mSingleItem;
		if (mRightItem != null) return mRightItem;
		return null;
	}

	/**
	 * 右ページあるいは単独ページを取得します。
	 * 存在しない場合nullを返します。
	 * @return 右ページ(右ページが存在しない場合は単独ページ)に対応するテキスト情報
     */
	public Item getItemPriorityToRight() {
		if (mRightItem != null) return mRightItem;
		if (mSingleItem != null) return mSingleItem;
		if (mLeftItem != null) return mLeftItem;
		return null;
	}

	/**
	 *
	 * @return 見開き時の左側ページ。常に取得されるとは限らない
     */
	public Item getLeftItem() {
		return mLeftItem;
	}

	/**
	 *
	 * @param spreadRight trueの場合は右側、falseの場合は左側のページを優先して返す
	 * @return 見開き時は指定した優先ページ、シングルページ時は常にシングル
     */
	public Item getPriorItem(boolean spreadRight) {
		// A single page ignores spreadRight and always returns its one item.
		if (isSingle()) return mSingleItem;
		if (spreadRight) {
			// Falls back to the other side, which the two-item constructor guarantees is non-null.
			return (mRightItem != null)? mRightItem: mLeftItem;
		} else {
			return (mLeftItem != null)? mLeftItem: mRightItem;
		}
	}

	/**
	 *
	 * @return 見開き時の右側ページ。常に取得されるとは限らない
     */
	public Item getRightItem() {
		return mRightItem;
	}

	/**
	 * @return シングルページ時のテキスト情報。シングルページでないなら null
     */
	public Item getSingleItem() {
		return mSingleItem;
	}

	public boolean isSingle() {
		return !isSpread();
	}

	public boolean isSpread() {
		// The single-item constructor always sets mSingleItem, so a null here means the page was
		// built as a spread.
		return mSingleItem == null;
	}
}
