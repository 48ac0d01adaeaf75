package jp.telbevo.reader.model;

import java.util.ArrayList;

/**
 * モデル書籍本棚クラス.
 * 
 */
public class BookShelfModel implements BookReaderModel {

	/** 本棚テーブル名. */
	public static final String TABLE_NAME = "book_shelf";

	/** 本棚関係テーブル名. */
	public static final String RELATION_TABLE_NAME = "book_shelf_relation";

	/** バックアップ本棚テーブル名. */
	public static final String BACKUP_TABLE_NAME = "book_shelf_backup";

	/** カラム名：本棚ID. */
	public static final String COLUMN_SHELF_ID = "shelf_id";

	/** カラム名：本棚名. */
	public static final String COLUMN_SHELF_NAME = "shelf_name";

	/** カラム名：本棚属性. */
	public static final String COLUMN_SHELF_ATTRIBUTE = "shelf_attribute";

	/** カラム名：本棚種別アイコン名. */
	public static final String COLUMN_SHELF_ICON = "shelf_icon";

	/** カラム名：デフォルト本棚or非デフォルト本棚フラグ. */
	public static final String COLUMN_DEFAULT_FLG = "default_flg";

	/** カラム名：ソート番号. */
	public static final String COLUMN_SORT = "sort";

	/** カラム名：ソートモード. */
	public static final String COLUMN_SORT_MODE = "sort_mode";

	/** カラム名：TitleID. */
	public static final String COLUMN_TITLE_ID = "title_id";

	/** カラム名：本棚内並び順. */
	public static final String COLUMN_LIST_ORDER = "user_list_order";

	/** カラム名：パスワードロック有無. */
	public static final String COLUMN_HAS_LOCK = "has_lock";

	/** 本棚ID. */
	private int id = 0;

	/** 本棚名. */
	private String shelfName = "";

	/** 本棚属性. */
	private SHELF_TYPE attribute = SHELF_TYPE.SHELF_TYPE_NORMAL;

	/**
	 * 本棚属性.
	 * 
	 */
	public enum SHELF_TYPE {
		/** 通常. */
		SHELF_TYPE_NORMAL,
		/** サンプル. */
		SHELF_TYPE_SAMPLE,
		/** おすすめ. */
		SHELF_TYPE_RECOMMEND,
		/** キープ箱. */
		SHELF_TYPE_KEEPBOX,
		/** 読書が捗る. */
		SHELF_TYPE_FREEREADING,
	}

	/**
	 * This stray semicolon is an empty member declaration after the enum and changes nothing; it
	 * may be removed without effect.
	 */
	;

	/** 本棚アイコン文字列. */
	private String icon = "";

	/** デフォルト本棚or非デフォルト本棚フラグ. */
	private int defaultFlg = 0;

	/** ソート番号. */
	private int sortNum = 1;
	
	/** ソートモード.*/
	private int sortMode = 1;

	/** 本リスト. */
	private ArrayList<BookTitleModel> books = new ArrayList<BookTitleModel>();
	
	/**
	 * カスタムソート用タイトルIDリスト.
	 */
	private ArrayList<BookTitleModelSmall> mSmallbooks = null;
	
	/**
	 * 本棚内並び順.
	 */
	private int mUserListOrder = 0;

	/**
	 * パスワードロックの有無.
	 */
	private int hasLock = 0;

	/**
	 * オブジェクトの比較を行います.
	 * 本棚IDを比較し、 それが同じなら同じものとして true を戻します.
	 * 
	 * @param o Object
	 * @return true:同じ, false:異なる
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		// Only BookShelfModel instances or subclasses can be equal; any other type, including
		// another BookReaderModel, yields false.
		if (!(o instanceof BookShelfModel)) {
			return false;
		}
		BookShelfModel shelf = (BookShelfModel)o;
		// Equality rests on the shelf ID alone, so two shelves with different names, books or sort
		// settings but the same ID compare equal. No hashCode override accompanies this, so
		// hash-based collections may still treat such shelves as distinct.
		return shelf.getId() == this.getId();
	}


	/**
	 * @return 本棚属性
	 */
	public SHELF_TYPE getAttribute() {
		// Defaults to SHELF_TYPE_NORMAL when never set; setAttribute accepts null, so this can
		// return null afterwards.
		return this.attribute;
	}

	/**
	 * @return 本書籍リスト
	 */
	public ArrayList<BookTitleModel> getBooks() {
		// The live list is returned, not a copy, so callers that add or remove books change this
		// shelf directly.
		return this.books;
	}
	
	/**
	 * 
	 * @return customsortモードの書籍リスト
	 */
	public ArrayList<BookTitleModelSmall> getSmallBooks() {
		// Stays null until setSmallBooks is called, so callers must check for null before
		// iterating.
		return mSmallbooks;
	}

	/**
	 * @return デフォルト本棚or非デフォルト本棚フラグ
	 */
	public int getDefault() {
		return this.defaultFlg;
	}

	/**
	 * @return パスワードロックの有無
	 */
	public int getHasLock() {
		return this.hasLock;
	}

	/**
	 * @return アイコン文字列
	 */
	public String getIcon() {
		return this.icon;
	}

	/**
	 * @return 本棚ID
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * @return 本棚名
	 */
	public String getShelfName() {
		return this.shelfName;
	}

	/**
	 * @return ソート番号
	 */
	public int getSort() {
		return this.sortNum;
	}

	/**
	 * 
	 * @return ソートモード
	 */
	public int getSortMode(){
		return this.sortMode;
	}
	
	/**
	 * 本棚属性を設定します.
	 * 
	 * @param shelfAttribute
	 *            本棚属性
	 */
	public void setAttribute(SHELF_TYPE shelfAttribute) {
		this.attribute = shelfAttribute;
	}

	/**
	 * 本書籍リストを設定します.
	 * 
	 * @param books
	 *            本書籍リスト
	 */
	public void setBooks(ArrayList<BookTitleModel> books) {
		// The given list is stored by reference and may be null, replacing the empty list the
		// field starts with.
		this.books = books;
	}

	/**
	 * デフォルト本棚or非デフォルト本棚フラグを設定します.
	 * 
	 * @param defaultFlg
	 *            デフォルト本棚or非デフォルト本棚フラグ
	 */
	public void setDefault(int defaultFlg) {
		this.defaultFlg = defaultFlg;
	}

	/**
	 * パスワードロックの有無を設定します.
	 * 
	 * @param hasLock
	 *            パスワードロックの有無
	 */
	public void setHasLock(int hasLock) {
		this.hasLock = hasLock;
	}

	/**
	 * 本棚種別アイコンを設定します.
	 * 
	 * @param icon
	 *            本棚種別アイコン
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 本棚IDを設定します.
	 * 
	 * @param id
	 *            本棚ID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 本棚名を設定します.
	 * 
	 * @param shelfName
	 *            本棚名
	 */
	public void setShelfName(String shelfName) {
		this.shelfName = shelfName;
	}
	
	/**
	 * カスタムソートのタイトルID一覧を設定します.
	 */
	public void setSmallBooks(ArrayList<BookTitleModelSmall> smallBooks) {
		// The list is held by reference; passing null returns the shelf to its initial unset
		// state.
		this.mSmallbooks = smallBooks;
	}

	/**
	 * ソート番号を設定します.
	 * 
	 * @param sortNum
	 *            ソート番号
	 */
	public void setSort(int sortNum) {
		this.sortNum = sortNum;
	}
	
	/**
	 * ソートモードを設定します.
	 * 
	 * @param sortMode
	 *            ソートモード
	 */
	public void setSortMode(int sortMode){
		this.sortMode = sortMode;
	}
	
	/**
	 * カスタムソートの並び順を格納します.
	 * 
	 * @param order
	 *            ソート順番
	 */
	public void setUserListOrder(int order) {
		mUserListOrder = order;
	}
	
	/**
	 * @return 本棚内並び順
	 */
	public int getUserListOrder() {
		return mUserListOrder;
	}
}
