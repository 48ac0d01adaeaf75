/*
 * Holds one book title's display, purchase, promotion and shelf state on top of
 * BookTitleModelSmall, and supplies the column-name and value constants for the title tables. Most
 * members are plain accessors over private fields, and the fields keep their initializer defaults
 * until a setter runs. The copy constructor chains to the superclass copy and then copies a subset
 * of this class's fields. isDateRecentOrEqual is the one method with real logic: it parses a
 * timestamp string and checks that it is not earlier than the purchase date or, failing that, the
 * download start date.
 */
package jp.telbevo.reader.model;

import app.display.Logger2;

import java.sql.Date;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;

/**
 * 書籍管理用モデル
 */
public class BookTitleModel extends BookTitleModelSmall implements
		BookReaderModel {

	/** 書籍テーブル名 */
	public static final String TABLE_NAME = "book_title_volume";
	/** 未購入タイトル用テーブル名 */
	public static final String TABLE_NAME_NOT_PURCHASE = "book_title_not_purchase";
	/** 書籍テーブルバックアップ用テーブル名 */
	public static final String BACKUP_TABLE_NAME = "book_title_volume_backup";
	/** 書籍 [TITLE_ID]カラム */
	public static final String COLUMN_TITLE_ID = "title_id";
	/** 書籍 [TITLE_TYPE]カラム */
	public static final String COLUMN_TITLE_TYPE = "title_type";
	/** 書籍 [TITLE_SUB_TYPE]カラム */
	public static final String COLUMN_TITLE_SUB_TYPE = "title_sub_type";
	/** 書籍 [TITLE_NAME]カラム */
	public static final String COLUMN_TITLE_NAME = "title_name";
	/** 書籍 [VOL_NAME]カラム */
	public static final String COLUMN_VOL_NAME = "vol_name";
	/** 書籍 [IMAGE_URL]カラム */
	public static final String COLUMN_IMAGE_URL = "image_url";
	/** 書籍 [VOL_NO]カラム */
	public static final String COLUMN_VOL_NO = "vol_no";
	/** 書籍 [FREADER]カラム */
	public static final String COLUMN_FREADER = "freader";
	/** 書籍 [VIEWER_FLG]カラム */
	public static final String COLUMN_VIEWER_FLG = "viewer_flg";
	/** 書籍 [PAGE_NUM]カラム */
	public static final String COLUMN_PAGE_NUM = "page_num";

	/** 書籍 [TITLE_INTRODUCTION]カラム */
	public static final String COLUMN_TITLE_INTRODUCTION = "title_introduction";
	/** 書籍 [PUBLISHER_NAME]カラム */
	public static final String COLUMN_PUBLISHER_NAME = "publisher_name";
	/** 書籍 [AUTHOR_NAME]カラム */
	public static final String COLUMN_AUTHOR_NAME = "author_name";
	/** 書籍 [AUTHOR_NAME_KANA]カラム */
	public static final String COLUMN_AUTHOR_NAME_KANA = "author_name_kana";
	/** 書籍 [ETAG]カラム */
	public static final String COLUMN_ETAG = "etag";
	/** 書籍 [DRM_TYPE]カラム */
	public static final String COLUMN_DRM_TYPE = "drm_type";
	/** 書籍 [FILE_SIZE]カラム:int */
	public static final String COLUMN_FILE_SIZE = "file_size";
	/** 書籍 [DOWNLOADED_SIZE]カラム */
	public static final String COLUMN_DOWNLOADED_SIZE = "downloaded_size";
	/** 書籍 [DOWNLOAD_START_DATE]カラム */
	public static final String COLUMN_DOWNLOAD_START_DATE = "download_start_date";
	/** 書籍 [PURCHASE_DATE]カラム */
	public static final String COLUMN_PURCHASE_DATE = "purchase_date";
	/** 書籍 [KEEP_FLG]カラム:int */
	public static final String COLUMN_KEEP_FLG = "keep_flg";
	/** 書籍 [KEEP_DATE]カラム */
	public static final String COLUMN_KEEP_DATE = "keep_date";
	/** 書籍 [RESTRICT_NUM]カラム */
	public static final String COLUMN_RESTRICT_NUM = "restrict_num";
	/** 書籍 [READ_EXPIRATION]カラム */
	public static final String COLUMN_READ_EXPIRATION = "read_expiration";
	/** 書籍 [CHECK_ALREADY_READ]カラム */
	public static final String COLUMN_CHECK_ALREADY_READ = "check_already_read";
	/** 書籍 [TWODAYS_READ_EXPIRATION]カラム */
	public static final String COLUMN_TWODAYS_READ_EXPIRATION = "two_days_read_expiration";
	/** 書籍 [TWODAYS_CHECKSUM]カラム */
	public static final String COLUMN_TWODAYS_CHECKSUM = "two_days_checksum";
	/** 書籍 [TWODAYS_LAST_ACCESSED]カラム */
	public static final String COLUMN_TWODAYS_LAST_ACCESSED = "two_days_last_accessed";
	/** 書籍 [TEXT_TO_SPEECH_FLG]カラム */
	public static final String COLUMN_TEXT_TO_SPEECH_FLG = "text_to_speech_flg";
	/** 書籍 [NEED_SELL_LICENSE:ライセンス返却フラグ]カラム */
	public static final String COLUMN_NEED_SELL_LICENSE = "need_sell_license";
	/** 書籍 [LOG_SEQUENCE]カラム */
	public static final String COLUMN_LOGSEQUENCE = "log_sequence";
	/** 書籍 [SAVE_LOCATION_PATH]カラム */
	public static final String COLUMN_SAVE_LOCATION_PATH = "save_location_path";
	/** 書籍 [SEQUEL_ARRIVAL]カラム */
	public static final String COLUMN_SEQUEL_ARRIVAL = "sequel_arrival";
	/** 続刊入荷なし */
	public static final int VALUE_SEQUEL_ARRIVAL_OFF = 0;
	/** 続刊入荷あり */
	public static final int VALUE_SEQUEL_ARRIVAL_ON = 1;

	/** 書籍 [SAMPLE_ETAG]カラム */
	public static final String COLUMN_SAMPLE_ETAG = "sample_etag";
	/** 書籍 [SAMPLE_DRM_TYPE]カラム */
	public static final String COLUMN_SAMPLE_DRM_TYPE = "sample_drm_type";
	/** 書籍 [SAMPLE_FILE_SIZE]カラム:int */
	public static final String COLUMN_SAMPLE_FILE_SIZE = "sample_file_size";
	/** 書籍 [SAMPLE_DOWNLOADED_SIZE]カラム */
	public static final String COLUMN_SAMPLE_DOWNLOADED_SIZE = "sample_downloaded_size";
	/** 書籍 [SAMPLE_DOWNLOAD_START_DATE]カラム */
	public static final String COLUMN_SAMPLE_DOWNLOAD_START_DATE = "sample_download_start_date";
	/** 書籍 [SAMPLE_VIEWER_FLG]カラム */
	public static final String COLUMN_SAMPLE_VIEWER_FLG = "sample_viewer_flg";
	/** 書籍 [SAMPLE_LOG_SEQUENCE]カラム */
	public static final String COLUMN_SAMPLE_LOGSEQUENCE = "sample_log_sequence";
	/** 書籍 [SAMPLE_SAVE_LOCATION_PATH]カラム */
	public static final String COLUMN_SAMPLE_SAVE_LOCATION_PATH = "sample_save_location_path";
	/** 書籍 [PURCHASE_INFO_ID]カラム */
	public static final String COLUMN_PURCHASE_INFO_ID = "purchase_info_id";
	/** 書籍 [DOWNLOAD_STATUS]カラム */
	public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
	/** 書籍 [SAMPLE_DOWNLOAD_STATUS]カラム */
	public static final String COLUMN_SAMPLE_DOWNLOAD_STATUS = "sample_download_status";
	/** 書籍 [DOWNLOAD_COMPLETE]カラム */
	public static final String COLUMN_DOWNLOAD_COMPLETE = "download_complete";
	/** 書籍 [表示順カラム名] */
	public static final String COLUMN_DISP_ORDER = "disp_order";
	/** 書籍 [表示対象グループ内順カラム名] */
	public static final String COLUMN_ORDER_GROUP = "order_group";
	/**
	 * Further column-name constants in the same style as the documented ones above. Each string is
	 * the column identifier itself, so renaming a value changes which column it refers to.
	 */
	public static final String COLUMN_TIME_LIMIT = "time_limit";
	public static final String COLUMN_LIST_ORDER = "list_order";
	public static final String COLUMN_RELATED_PAY_TITLEID = "related_pay_title_id";
	public static final String COLUMN_RELATED_PAY_MAX_VOL_NO = "related_pay_max_vol_no";
	public static final String COLUMN_MIN_VOL_NO = "min_vol_no";
	public static final String COLUMN_MAX_VOL_NO = "max_vol_no";
	public static final String COLUMN_ORDER_BY_GENRE = "order_by_genre";
	/** PublishTypeIDを示す */
	public static final String COLUMN_PUBLISH_TYPE = "publish_type";

	/** レビュー値 */
	private double reviewValue = 0.0;
	/** isNewインスタンス */
	private boolean isNew = false;
	/** eTagインスタンス */
	private String etag = null;
	/** PurchaseDateインスタンス */
	private Date purchaseDate = null;
	/**
	 * Save path for the file, per the getShelfDir and setShelfDir docs. It starts as null and is
	 * carried over by the copy constructor.
	 */
	private String shelfDir = null;
	/** ダウンロードファイルの形式種別 */
	public static final String DOWNLOAD_FILE_FORMAT_TYPE = "download_file_format_type";
	/** ダウンロードファイルの最終変更日時 */
	public static final String DOWNLOAD_FILE_LAST_MODIFIED = "download_file_last_modified";
	/** サンプルファイルのダウンロード形式種別 */
	public static final String SAMPLE_DOWNLOAD_FILE_FORMAT_TYPE = "sample_download_file_format_type";
	/** サンプルファイルのダウンロード最終変更日時 */
	public static final String SAMPLE_DOWNLOAD_FILE_LAST_MODIFIED = "sample_download_file_last_modified";

	/** 再ダウンロード警告状態 */
	public static final String FILE_REDOWNLOAD_ALERT_STATUS = "file_redownload_alert_status";
	/** サンプルファイルの再ダウンロード警告状態 */
	public static final String SAMPLE_FILE_REDOWNLOAD_ALERT_STATUS = "sample_file_redownload_alert_status";
	/** 現行のファイル形式の最終変更日時 */
	public static final String CURRENT_FILE_LAST_MODIFIED = "current_file_last_modified";
	/** サンプルファイルのファイル形式の最終変更日時 */
	public static final String CURRENT_SAMPLE_FILE_LAST_MODIFIED = "current_sample_file_last_modified";
	/** ファイル形式の種別 */
	public static final String CURRENT_FILE_FORMAT_TYPE = "current_file_format_type";
	/** サンプルファイル形式の種別 */
	public static final String CURRENT_SAMPLE_FILE_FORMAT_TYPE = "current_sample_file_format_type";
	
	/** COMPANYインスタンス */
	private String company = null;
	/**
	 * Release date kept as a raw string with no parsing or format check in this class. It is
	 * copied by the copy constructor.
	 */
	private String release_date = null;
	/** 制限ページ数インスタンス */
	private int m_iRestrictNumber = -1;
	/** カテゴリーID */
	public static final String COLUMN_CATEGORY_ID = "category_id";
	/** カテゴリーID */
	public static final int CATEGORYID_BOOK = 0;
	/** カテゴリーID */
	public static final int CATEGORYID_MAGAZINE = 1;
	/**
	 * Defaults to -1, which matches neither CATEGORYID_BOOK (0) nor CATEGORYID_MAGAZINE (1), so a
	 * model whose category was never set is neither a book nor a magazine.
	 */
	private int category_id = -1;
	/** ボリューム名 */
	private String volName = null;
	/** 最終ダウンロード日時 */
	public static final String COLUMN_LASTDOWNLOAD_DATE = "lastdownload_date";
	/** 対応フラグ */
	public static final String COLUMN_SUPPORTED = "supported";
	/**
	 * Flag values for the supported column, held as strings rather than ints, so a comparison
	 * against them must be a string comparison.
	 */
	public static final String VALUE_SUPPORTED_ON = "1";
	public static final String VALUE_SUPPORTED_OFF = "0";
	/**
	 * Starts at VALUE_KEEP_FLG_OFF. The constant is declared further down, but it is a static
	 * compile-time constant, so using it here in an instance initializer is legal.
	 */
	private int keep_flg = VALUE_KEEP_FLG_OFF;
	/**
	 * Keep date as a raw string. It is null until set and is copied by the copy constructor.
	 */
	private String keep_date = null;
	/** 保持フラグ OFF */
    public static final int VALUE_KEEP_FLG_OFF = 0;
	/** 保持フラグ ON */
    public static final int VALUE_KEEP_FLG_ON = 1;
    
	/** キャンペーンID */
    public static final String COLUMN_PROMOTION_ID = "promotion_id";
	/** キャンペーンネーム */
    public static final String COLUMN_PROMOTION_NAME = "promotion_name";
	/** キャンペーン終了日 */
    public static final String COLUMN_PROMOTION_CLOSE_DATE = "promotion_close_date";
	/** 次回予告 */
    public static final String COLUMN_PROMOTION_NEXT_PRESENT = "promotion_next_present";
	/** 最終更新日時 */
    public static final String COLUMN_PROMOTION_LAST_UPDATE = "promotion_last_update";
    /**
     * Column name for the promotion sample. No instance field in this class mirrors it.
     */
    public static final String COLUMN_PROMOTION_SAMPLE = "promotion_sample";
	/** キャンペーンID */
    private int promotion_id = 0;
	/** キャンペーンネーム */
    private String promotion_name = null;
	/** キャンペーン終了日 */
    private String promotion_close_data = null;
	/** 次回予告 */
    private String promotion_next_present = null;
	/** 最終更新日時 */
    private String promotion_last_update = null;
    
	
	/** リセット時の値 */
	public static final long INIT_VALUE_SIZE = -1;
	/** ダウンロード済みサイズの通常値 */
	public static final int VALUE_DOWNLOADED_SIZE_NORMAL = -1;
	/** 非表示 */
	public static final int VALUE_VIEWER_FLG_INVISIBLE = 0;
	/** 表示 */
	public static final int VALUE_VIEWER_FLG_VISIBLE = 1;
	/** 出版種別 */
	public static final String PUBLISH_TYPE_BOOK = "2";
	/**
	 * Publish type codes as strings, continuing from PUBLISH_TYPE_BOOK ("2"). They sit alongside
	 * mPublish_type_id, which is also a String, so they line up with it only through string
	 * equality, not numeric comparison.
	 */
	public static final String PUBLISH_TYPE_COMIC = "3";
	public static final String PUBLISH_TYPE_PHOTOS = "4";
    public static final String PUBLISH_TYPE_MAGAZINE = "5";
    
	/**
	 * Column name for report parameters. The class has no matching field.
	 */
	public static final String COLUMN_REPORT_PARAM = "report_param";
    
 	/**
 	 * Column names for the minimum viewer flag and the file format code.
 	 */
 	public static final String COLUMN_MIN_VIEWER_FLG = "min_viewer_flg";
 	public static final String COLUMN_FILE_FORMAT_CODE = "file_format_cd";
 	
 	/**
 	 * Shelf and grouping column names. shelfID and shelfName below hold the shelf values on the
 	 * instance.
 	 */
 	public static final String COLUMN_SHELF_ID = "shelf_id";
 	public static final String COLUMN_SHELF_NAME = "shelf_name";
 	public static final String COLUMN_GROUP_LIST_ORDER = "list_group_order";
 	public static final String COLUMN_GROUP_TITLE_NUM = "group_title_num";
 	public static final String COLUMN_SHELF_GROUP_TITLE_NUM = "shelf_group_title_num";
 	public static final String COLUMN_LAST_MODIFIED = "last_modified";
    
 	/**
 	 * Sample-presence column names. mHas_sample holds the current value as a string.
 	 */
 	public static final String COLUMN_HAS_SAMPLE = "has_sample";
 	public static final String COLUMN_LAST_HAS_SAMPLE = "last_has_sample";

 	/**
 	 * Open/close and subscription column names. The subscription values also have int fields
 	 * below, which default to 0, the same value as SUBSCRIPTION_IMPOSSIBLE.
 	 */
 	public static final String COLUMN_DT_OPEN = "dt_open";
 	public static final String COLUMN_DT_CLOSE = "dt_close";
 	public static final String COLUMN_HAS_SERIES = "has_series";
 	public static final String COLUMN_USER_SUBSCRIPTION = "user_subscription";
 	public static final String COLUMN_SUBSCRIPTION_REST_COUNT = "subscription_rest_count";
 	public static final String COLUMN_SUBSCRIPTION_UPDATABLE = "subscription_updatable";
 	
 	/**
 	 * Column name for the last open date and time.
 	 */
 	public static final String COLUMN_LAST_DT_OPEN = "last_dt_open";
 	/**
 	 * A boxed Long rather than a primitive, so comparing another Long with it should use equals,
 	 * because == compares object identity outside the small cached range.
 	 */
 	public final static Long INIT_LASTMODIFIED = 19700101000000L;
 	
 	/** 購読対象外 */
    public static final int SUBSCRIPTION_IMPOSSIBLE = 0;
	/** 購読対象 */
    public static final int SUBSCRIPTION_POSSIBLE = 1;
    
    /**
     * Column names for the last volume's number, image URL and volume name.
     */
    public static final String COLUMN_LAST_VOL_NO = "last_vol_no";
    public static final String COLUMN_LAST_IMAGE_URL = "last_image_url";
    public static final String COLUMN_LAST_VOL_NAME = "last_vol_name";
	  
	/**
	 * Content and title-name column names. CONTENTS_ID_DUMMY below is a separate placeholder
	 * content ID value, not a column name.
	 */
	public static final String COLUMN_CONTENTS_ID = "contents_id";
	public static final String COLUMN_CONTENTS_LENGTH = "contents_length";
	public static final String COLUMN_SAMPLE_CONTENTS_ID = "sample_contents_id";                             
	public static final String COLUMN_SAMPLE_CONTENTS_LENGTH = "sample_contents_length";
	public static final String COLUMN_CONTENTS_INTRODUCTION = "contents_introduction";
	public static final String COLUMN_TITLE_KANA = "title_kana";
	public static final String COLUMN_TITLE_VOL_NAME = "title_vol_name";
	
	/** デフォルトの表示順：0 */
	public static final int INIT_DISP_ORDER = 0;
	/** ダミーのコンテンツID */
	public static final String CONTENTS_ID_DUMMY = "DUMMY_CONTENTS";
	
	/** タイトル読み仮名 */
	private String mTitle_kana = null;
	/** 著者名読み仮名 */
	private String mAuthor_name_kana = null;
	/** 号数（開始） */
	private int mIssues_no_from = 1;
	/** 号数（終了） */
	private int mIssues_no_to = 1;
	/** publish_type_id(タイトル種別ID) */
	private String mPublish_type_id = null;
	/** order_by_genre(同一ジャンルの中の順番) */
	private String mOrder_by_genre = null;
	/** page_num(ページ数) */
	private int mPage_num = 0;
	/** user_subscription(購読状況) */
	private int mUser_subscription = 0;
	/** subscription_rest_count(購読残数) */
	private int mSubscription_rest_count = 0;
	/** subscription_updatable(購読更新可否) */
	private int mSubscription_updatable = 0;
	/** dt_upd(更新日時) */
	private String mDt_upd = null;
	/** has_sample(サンプル有無) */
	private String mHas_sample = null;
	/** sample_flg(サンプルを持っているか) */
	private String mSample_flg = null;
	/** display_order(表示順) */
	private String mDisplay_order = null;

	/** 商品詳細情報保持 */
	private ArrayList<ProductDetailModel> productDetail = new ArrayList<ProductDetailModel>();
	
	/** 履歴一覧保存用ArrayList */
	private ArrayList<HistoryContentModel> historyContent = new ArrayList<HistoryContentModel>();
	
	/** 最新号未読/既読 true 未読 */
	private boolean isMagazineUnread = false;
	
	/**
	 * Defaults to an empty string, not null, so getLogSequence on a new model returns "".
	 */
	private String logSequence = "";

	/**
	 * Shelf ID defaults to 0 and shelf name to "". The copy constructor copies neither, so a copy
	 * keeps these defaults.
	 */
	private int shelfID = 0;
	private String shelfName = "";
	
	/** カテゴリタイトル判別 */
	private boolean categoryTitle=false;
	
	/** グループ保持数 */
	private int groupKeepNum = 0;
	
	/** 終了日時 */
	private String mCloseDate = "";
	/** 最終更新日時 */
    private String mLast_modified = "";
	/** グループ内の表示順 */
	private String mOrderGroup = "";
	
	/** 端末に保存してあるファイルのフルパス */
	private String mSaveLocationPath = null;
	
	/** 最終閲覧日時 */
	private String mReadingDate = "";

	/** プロモーションフラグ */
	private int mPromoFlg = 0;

	/** 概要 */
	private String mAbst = "";
	
    /** プロモーション状態 */
	public enum PromoFlg{
		/**
		 * Each constant carries a string code that getValue returns. mPromoFlg is an int, so
		 * callers must convert between the two forms themselves.
		 */
		NORMAL("0"),
		PROMOTION("1");
		private String status;
		
		/**
		 * Enum constructors are implicitly private, so the two codes above are the only status
		 * values that exist.
		 */
		PromoFlg(final String status){
			this.status = status;
		}
		
		/**
		 * Returns the code given at declaration, for example "1" for PROMOTION.
		 */
		public String getValue(){
			return status;
		}
	}
	
	/**
	 * Leaves every field of this class at its declared initializer, for example category_id -1,
	 * m_iRestrictNumber -1, keep_flg 0, and empty lists for product detail and history.
	 */
	public BookTitleModel(){
		super();
	}

	/**
	 * Copies the superclass state, then this class's fields through their getters. etag, the kana
	 * and issue fields, shelfID, shelfName, both lists, promo flag and the other string fields not
	 * listed here are not copied and keep their defaults in the new model.
	 */
	public BookTitleModel(BookTitleModel model){
		super(model);
		this.reviewValue = model.getReviewValue();
		this.isNew = model.isNew();
		// The Date object is assigned by reference, so both models point at the same mutable
		// java.sql.Date, and a setTime on one is seen through the other.
		this.purchaseDate = model.getPurchaseDate();
        this.shelfDir = model.getShelfDir();
		this.category_id = model.getCategory_id();
		this.volName = model.getVolName();
		this.company = model.getCompany();
		this.release_date = model.getRelease_date();
		this.keep_flg = model.getKeep_flg();
		this.keep_date = model.getKeep_date();
		this.m_iRestrictNumber = model.getRestrictNumber();
		this.promotion_id = model.getPromotion_id();
		this.promotion_name = model.getPromotion_name();
		this.promotion_close_data = model.getPromotion_close_data();
		this.promotion_next_present = model.getPromotion_next_present();
		this.promotion_last_update = model.getPromotion_last_update();
		this.mPublish_type_id = model.getPublish_type_id();
		this.mSample_flg = model.getSample_flg();
        this.mSaveLocationPath = model.getSaveLocationPath();
	}

	public String getAbst() {
		return mAbst;
	}

	public String getAuthor_name_kana() {
		return mAuthor_name_kana;
	}

	public int getCategory_id() {
		return category_id;
	}

	/**
	 * Returns "" on a new model, because mCloseDate starts as an empty string.
	 */
	public String getCloseDate(){
		return mCloseDate;
	}
	public String getCompany() {
		return company;
	}

	public String getDisplay_order() {
		return mDisplay_order;
	}

	public String getDt_upd() {
		return mDt_upd;
	}

	/**
	 * Null on a new model, and not carried over by the copy constructor.
	 */
	public String getEtag(){
		return this.etag;
	}
	
	public int getGroupKeepNum() {
		return groupKeepNum;
	}

	public String getHas_sample(){
		return mHas_sample;
	}

	/**
	 * Returns the live list itself, not a copy, so callers that add or remove entries change this
	 * model's history.
	 */
	public ArrayList<HistoryContentModel> getHistoryContent() {
		return historyContent;
	}

	public int getIssues_no_from() {
		return mIssues_no_from;
	}

	public int getIssues_no_to() {
		return mIssues_no_to;
	}

	public String getKeep_date() {
		return keep_date;
	}

	public int getKeep_flg() {
		return keep_flg;
	}
	
	/**
	 * 最終更新日時の取得.
	 * @return 最終更新日時
	 */
	public String getLastModified(){
		// Returns "" on a new model. setLastModified is the only writer.
		return mLast_modified;
	}
	public String getLogSequence() {
		return logSequence;
	}

    public String getOrderGroup() {
		return mOrderGroup;
	}

    public String getOrder_by_genre() {
		return mOrder_by_genre;
	}

	public int getPage_num() {
		return mPage_num;
	}

	/**
	 * Returns the live list field, so changes made through the result change this model.
	 */
	public ArrayList<ProductDetailModel> getProductDetail() {
		return productDetail;
	}

	/**
	 * Returns the raw int. PromoFlg uses string codes, so the link between the two is left to
	 * callers.
	 */
	public int getPromoFlg(){ return mPromoFlg; }

	public String getPromotion_close_data() {
		return promotion_close_data;
	}

	public int getPromotion_id() {
		return promotion_id;
	}

	public String getPromotion_last_update() {
		return promotion_last_update;
	}

	public String getPromotion_name() {
		return promotion_name;
	}

	public String getPromotion_next_present() {
		return promotion_next_present;
	}

	public String getPublish_type_id() {
		return mPublish_type_id;
	}

	public Date getPurchaseDate(){
		return this.purchaseDate;
	}

	public String getReadingDate() {
		return mReadingDate;
	}

	public String getRelease_date() {
		return release_date;
	}

	/**
	 * 制限ページ数の取得.
	 * @return 制限ページ数
	 */
	public int getRestrictNumber(){
		// Returns -1 unless setRestrictNumber has been called, including on a copy made from a
		// model that still holds -1.
		return this.m_iRestrictNumber;
	}

	/**
	 * レビュー値の取得.
	 * @return the reviewValue
	 */
	public double getReviewValue() {
		return reviewValue;
	}

	public String getSample_flg() {
		return mSample_flg;
	}

	public String getSaveLocationPath() {
		return mSaveLocationPath;
	}

	/**
	 * ファイルの保存パスを取得する.
	 * @return ファイルの保存パス
	 */
    public String getShelfDir(){
    	return this.shelfDir;
    }
    
	public int getShelfID() {
		return shelfID;
	}

	public String getShelfName() {
		return shelfName;
	}
	
	/**
	 * テキスト読み上げが許可されているかを返却する.
	 * @return 許可する場合はtrue、許可しない場合はfalse
	 */
	public boolean getTextToSpeechFlg(){
		// Returns false in every case. No field of this model is read.
		return false;
	}

	public String getTitle_kana() {
		return mTitle_kana;
	}
	
	/**
	 * ボリューム名の取得.<br>
	 * </br>
	 * 
	 * @return ボリューム名
	 */
	public String getVolName(){
		return this.volName;
	}

	@Override
	public boolean isCategoryTitle(){
		return categoryTitle;
	}

    /**
     * Returns true when the given "yyyy-MM-dd HH:mm:ss" string is at or after this model's
     * purchase date. If there is no purchase date, it compares against the download start date
     * string instead. A null argument, an unparseable string, or a missing reference date all give
     * false, never an exception.
     */
    public boolean isDateRecentOrEqual(String purchasedDtOpenDate) {
        // Checked before parsing, because LocalDateTime.parse throws on a null argument.
        if (purchasedDtOpenDate == null) {
            return false; 
        }
        
        // The pattern needs a space between date and time and needs seconds. A value with a 'T'
        // separator or no seconds throws DateTimeParseException and ends in the outer catch.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"); 
        
        try {
            LocalDateTime localDateTimeToCheck = LocalDateTime.parse(purchasedDtOpenDate, formatter);

            // Typed as java.util.Date, the superclass of java.sql.Date, which the getter returns.
            // This local shadows the field of the same name.
            java.util.Date purchaseDate = this.getPurchaseDate(); 

            // Epoch millis are converted in the system default time zone, while the argument
            // string is read as a local time with no zone. Both sides are therefore compared as
            // local times of this device.
            if (purchaseDate != null) {
                // java.sql.Date は toInstant() に対応しないため、エポックミリ秒から変換する
                LocalDateTime localPurchaseDateTime = Instant.ofEpochMilli(purchaseDate.getTime())
                                                                  .atZone(ZoneId.systemDefault()) 
                                                                  .toLocalDateTime();
                // isBefore is false when the times are equal, so an argument exactly equal to the
                // purchase time returns true, and any earlier one returns false.
                return !localDateTimeToCheck.isBefore(localPurchaseDateTime);
                
            } else {
            	// The purchase date is null, so the download start date, which this class does not
            	// declare, becomes the reference instead.
            	String downloadStartDateString = this.getDownloadStartDate(); 
            	
                // A null or empty download start date leaves nothing to compare against, so the
                // result is false.
                if (downloadStartDateString != null && !downloadStartDateString.isEmpty()) { 
                    try {
                        LocalDateTime localDownloadStartDate = LocalDateTime.parse(downloadStartDateString, formatter);
                        return !localDateTimeToCheck.isBefore(localDownloadStartDate);
                    } catch (DateTimeParseException e) {
                    	Logger2.log("Could not parse download_start_date: " + downloadStartDateString); 
                        return false; 
                    }
                } else {
                    return false;
                }
            }
        } catch (DateTimeParseException e) {
        	Logger2.log("Invalid date format provided: " + purchasedDtOpenDate); 
            return false;
        }
    }
	
	/**
	 * 雑誌の未読/既読 判定TRUE
	 * @return 未読の場合にtrue
	 */
	public boolean isMagazineUnread(){
		return isMagazineUnread;
	}

	/**
	 * 新規タイトルフラグの取得.
	 * @return 新規タイトルフラグ
	 */
	public boolean isNew(){
		return this.isNew;
	}

	/**
	 * 本モデルの正当性を評価する.
	 * @return 正当な場合にtrue
	 */
	public boolean isValid() {
		// The null checks must come first. Because || short-circuits, length() is never called on
		// a null ID. A whitespace-only title ID or volume number still passes, since only a length
		// of zero is rejected.
		if (this.getTitleID() == null || this.getVolNo() == null
				|| this.getTitleID().length() <= 0
				|| this.getVolNo().length() <= 0) {
			return false;
		}
		return true;
	}
	public void setAbst(String abst) {
		this.mAbst = abst;
	}
	
	public void setAuthor_name_kana(String author_name_kana) {
		this.mAuthor_name_kana = author_name_kana;
	}
	
	@Override
	public void setCategoryTitle(boolean b) {
		this.categoryTitle = b;
	}
	
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	
	public void setCloseDate(String closeDate){
		// toString on a String returns the same string, but calling it on a null argument throws
		// NullPointerException, so this setter does not accept null.
		mCloseDate = closeDate.toString();
	}
	
	public void setCompany(String company) {
		this.company = company;
	}

	public void setDisplay_order(String display_order) {
		this.mDisplay_order = display_order;
	}

	public void setDt_upd(String dt_upd) {
		this.mDt_upd = dt_upd;
	}
	
	public void setEtag(String etag) {
		this.etag = etag;
	}

	public void setGroupKeepNum(int groupKeepNum) {
		this.groupKeepNum = groupKeepNum;
	}

	public void setHas_sample(String has_sample) {
		this.mHas_sample = has_sample;
	}
	
	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * in this model.
	 */
	public void setHistoryContent(ArrayList<HistoryContentModel> historyContent) {
		this.historyContent = historyContent;
	}

	public void setIssues_no_from(int issues_no_from) {
		this.mIssues_no_from = issues_no_from;
	}

	public void setIssues_no_to(int issues_no_to) {
		this.mIssues_no_to = issues_no_to;
	}

	public void setKeep_date(String keep_date) {
		this.keep_date = keep_date;
	}

	public void setKeep_flg(int keep_flg) {
		this.keep_flg = keep_flg;
	}

	/**
	 * 最終更新日時の設定.
	 * @param lastModified 最終更新日時の文字列
	 */
	public void setLastModified(String lastModified){
		// As with setCloseDate, a null argument throws NullPointerException because toString is
		// invoked on it.
		mLast_modified = lastModified.toString();
	}
	
	public void setLogSequence(String logSequence) {
		this.logSequence = logSequence;
	}
	
	/**
	 * 雑誌の未読/既読 判定ON
	 * @param isUnread 未読の場合にtrue
	 */
	public void setMagazineUnread(boolean isUnread){
		isMagazineUnread = isUnread;
	}
	
	/**
	 * 新規タイトルフラグの設定.
	 * @param isNew 新規タイトルフラグ
	 */
	public void setNew(boolean isNew){
		this.isNew = isNew;
	}

	public void setOrderGroup(String orgderGroup) {
		this.mOrderGroup = orgderGroup;
	}
	
	public void setOrder_by_genre(String order_by_genre) {
		this.mOrder_by_genre = order_by_genre;
	}
	
	public void setPage_num(int page_num) {
		this.mPage_num = page_num;
	}
	/**
	 * Keeps the caller's list by reference and replaces the one created at construction.
	 */
	public void setProductDetail(ArrayList<ProductDetailModel> productDetail) {
		this.productDetail = productDetail;
	}

	/**
	 * Stores any int without checking it against the PromoFlg codes.
	 */
	public void setPromoFlg(final int promoFlg){ this.mPromoFlg = promoFlg; }
	
	public void setPromotion_close_data(String promotion_close_data) {
		this.promotion_close_data = promotion_close_data;
	}

	public void setPromotion_id(int promotion_id) {
		this.promotion_id = promotion_id;
	}

	public void setPromotion_last_update(String promotion_last_update) {
		this.promotion_last_update = promotion_last_update;
	}

	public void setPromotion_name(String promotion_name) {
		this.promotion_name = promotion_name;
	}

	public void setPromotion_next_present(String promotion_next_present) {
		this.promotion_next_present = promotion_next_present;
	}

	public void setPublish_type_id(String publish_type_id) {
		this.mPublish_type_id = publish_type_id;
	}

	/**
	 * Stores the reference. isDateRecentOrEqual reads this value, and a null here makes it fall
	 * back to the download start date.
	 */
	public void setPurchaseDate(Date date){
		this.purchaseDate = date;
	}
	
	public void setReadingDate(String date){
		mReadingDate = date;
	}
	
	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}

	/**
	 * No range check, so any int, including the -1 default, can be stored.
	 */
	public void setRestrictNumber(int iRestrictNumber){
		this.m_iRestrictNumber = iRestrictNumber;
	}

	/**
	 * レビュー値の設定.
	 * @param reviewValue the reviewValue to set
	 */
	public void setReviewValue(double reviewValue) {
		this.reviewValue = reviewValue;
	}
	
	public void setSample_flg(String sample_flg) {
		this.mSample_flg = sample_flg;
	}
	public void setSaveLocationPath(String saveLocationPath) {
		this.mSaveLocationPath = saveLocationPath;
	}

	/**
	 * ファイルの保存パスを設定する.
	 * @param shelfDir ファイルの保存パス
	 */
    public void setShelfDir(String shelfDir){
        this.shelfDir = shelfDir;
    }

	public void setShelfID(int shelfID) {
		this.shelfID = shelfID;
	}

	public void setShelfName(String shelfName) {
		this.shelfName = shelfName;
	}

	public void setTitle_kana(String title_kana) {
		this.mTitle_kana = title_kana;
	}

	/**
	 * ボリューム名の設定.<br>
	 * </br>
	 * 
	 * @param volName ボリューム名
	 */
	public void setVolName(String volName){
		this.volName = volName;
	}


	/**
	 * Download state values. The trailing comma after the last constant is legal in an enum.
	 */
	public enum STATUS {
		STATUS_NORMAL, STATUS_DOWNLOADING, STATUS_DOWNLOAD_RESUME, STATUS_DOWNLOAD_COMPLETE,
	}
	
	/**
	 * DRM type enum with a single constant.
	 */
	public enum DRM {
		DCF,
	}

}
