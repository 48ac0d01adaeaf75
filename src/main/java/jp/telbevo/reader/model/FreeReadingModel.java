/*
 * Maps one row of the book_free_reading table. The COLUMN_ constants name its columns, the fields
 * hold one row's values, and the nested ColumnIndex resolves each column's position in a Cursor
 * once, so rows can be read by index. Price, promo flag and reading date are kept as strings
 * rather than parsed values.
 */
package jp.telbevo.reader.model;

import android.database.Cursor;

/**
 * 無料で読めるモデル .
 * 
 */
public class FreeReadingModel implements BookReaderModel {
	/**
	 * テーブル名.
	 */
	public static final String TABLE_NAME = "book_free_reading";

	/**
	 * タイトルID.
	 */
	public static final String COLUMN_TITLE_ID = "title_id";

	/**
	 * ボリューム番号.
	 */
	public static final String COLUMN_VOL_NO = "vol_no";

	/**
	 * ホームID.
	 */
	public static final String COLUMN_HOME_ID = "home_id";

	/**
	 * リスト毎表示順.
	 */
	public static final String COLUMN_LIST_ORDER = "list_order";

	/**
	 * リスト毎グループ表示順.
	 */
	public static final String COLUMN_GROUP_LIST_ORDER = "list_group_order";

	/**
	 * 価格.
	 */
	public static final String COLUMN_PRICE = "price";

	/**
	 * プロモーションフラグ.
	 */
	public static final String COLUMN_PROMO_FLG = "promo_flg";

	/**
	 * 取得日時.
	 */
	public static final String COLUMN_READING_DATE = "reading_date";

	/**
	 * -1 is the home ID held before setHomeId is called, so it can be told apart from any home ID
	 * of zero or more.
	 */
	public static final int INIT_HOME_ID = -1;
	/**
	 * Title, volume, price and promo flag start null; the reading date starts empty, and both
	 * order fields start at 0.
	 */
	private String mTitleId = null;
	private String mVolNo = null;
	private int mHomeId = INIT_HOME_ID;
	private int mListOrder = 0;
	private int mGroupListOrder = 0;
	private String mPrice = null;
	private String mPromoFlg = null;
	private String mReadingDate = "";

	public int getGroupListOrder() {
		return mGroupListOrder;
	}

	public int getHomeId() {
		return mHomeId;
	}

	public int getListOrder() {
		return mListOrder;
	}

	/**
	 * @return mPrice
	 */
	public String getPrice() {
		return mPrice;
	}

	/**
	 * @return mPromoFlg
	 */
	public String getPromoFlg() {
		return mPromoFlg;
	}

	/**
	 * @return mReadingDate
	 */
	public String getReadingDate() {
		return mReadingDate;
	}

	public String getTitleID() {
		return mTitleId;
	}

	public String getVolNo() {
		return mVolNo;
	}

	/**
	 * @param groupListOrder
	 *            セットする groupListOrder
	 */
	public void setGroupListOrder(int groupListOrder) {
		mGroupListOrder = groupListOrder;
	}

	public void setHomeId(int homeId) {
		mHomeId = homeId;
	}

	/**
	 * @param listOrder
	 *            セットする listOrder
	 */
	public void setListOrder(int listOrder) {
		mListOrder = listOrder;
	}

	/**
	 * @param price
	 *            セットする price
	 */
	public void setPrice(String price) {
		mPrice = price;
	}

	/**
	 * @param promoFlg
	 *            セットする promoFlg
	 */
	public void setPromoFlg(String promoFlg) {
		mPromoFlg = promoFlg;
	}

	/**
	 * @param readingDate
	 *            セットする readingDate
	 */
	public void setReadingDate(String readingDate) {
		mReadingDate = readingDate;
	}

	public void setTitleID(String titleId) {
		mTitleId = titleId;
	}

	public void setVolNo(String volNo) {
		mVolNo = volNo;
	}

	/**
	 * Holds column positions for one Cursor, looked up once instead of per row. The values are
	 * final and valid only for a cursor with the same column layout.
	 */
	public static class ColumnIndex {
		/**
		 * タイトルID
		 */
		public final int titleId;

		/**
		 * 巻番号
		 */
		public final int volNo;

		/**
		 * ホームID
		 */
		public final int homeId;

		/**
		 * リスト毎表示順
		 */
		public final int listOrder;

		/**
		 * リスト毎グループ表示順
		 */
		public final int groupListOrder;

		/**
		 * 価格
		 */
		public final int price;

		/**
		 * プロモーションフラグ
		 */
		public final int promoFlg;

		/**
		 * 取得日時
		 */
		public final int readingDate;

		/**
		 * Cursor.getColumnIndex returns -1 for a column absent from the query. For a query
		 * selecting only title_id then vol_no, titleId is 0, volNo is 1 and the other six fields
		 * are -1, so readers must check for -1 before reading a value.
		 */
		public ColumnIndex(Cursor cursor) {
			titleId = cursor.getColumnIndex(COLUMN_TITLE_ID);
			volNo = cursor.getColumnIndex(COLUMN_VOL_NO);
			homeId = cursor.getColumnIndex(COLUMN_HOME_ID);
			listOrder = cursor.getColumnIndex(COLUMN_LIST_ORDER);
			groupListOrder = cursor.getColumnIndex(COLUMN_GROUP_LIST_ORDER);
			price = cursor.getColumnIndex(COLUMN_PRICE);
			promoFlg = cursor.getColumnIndex(COLUMN_PROMO_FLG);
			readingDate = cursor.getColumnIndex(COLUMN_READING_DATE);
		}

	}
}
