/*
 * Holds one purchase-history record as a mutable bean implementing BookReaderModel: each setter
 * writes exactly one field and each getter reads it back, with no validation and no logic linking
 * fields. Read expiration is always kept as a string, either converted from a java.sql.Date by one
 * overload or taken as given by the other. Lists and date objects are stored and returned by
 * reference, so the caller and the model share them.
 */
package jp.telbevo.reader.model;

import app.format.EbookFormat;

import java.util.ArrayList;

public class HistoryModel implements BookReaderModel {
	/**
	 * String fields start as empty strings; titleID, releaseDate, imageURL, contentsId,
	 * purchaseDate, mFreader, mRelated_pay_title_id and disposeDate start as null, so their
	 * getters return null on a fresh record.
	 */
	private String purchaseInfoID = "";
	private String titleID = null;
	private String title = "";
	private String volumeNumber = "";
	/**
	 * Starts at 0 and is only changed by setDispOrder, which accepts any int without a range
	 * check.
	 */
	private int dispOrder = 0;
	private String authorName = "";
	private String contenetsName = "";
	/**
	 * Kept as a java.sql.Date rather than a string like the release, close and expiration dates;
	 * getPurchaseDate returns this same mutable instance.
	 */
	private java.sql.Date purchaseDate = null;
	private String releaseDate = null;
	private String imageURL = null;
	/**
	 * List of HistoryContentModel entries, separate from the single string mContents_id;
	 * setContentsId keeps the caller's list and getContentsId returns it, so changes on either
	 * side show in both.
	 */
	private ArrayList<HistoryContentModel> contentsId = null;

	/**
	 * Starts at -1, unlike the other int fields, which start at 0; setRestrictNumber accepts any
	 * int.
	 */
	private int m_iRestrictNumber = -1;

	/**
	 * 著者名カナ
	 */
	private String mAuthor_name_kana = "";
	/**
	 * サポート
	 */
	private String mSupported = "1";
	/**
	 * タイトルカナ.
	 */
	private String mTitle_kana = "";

	/**
	 * コンテンツID
	 */
	private String mContents_id = "";

	/**
	 * タイトル(巻数付)
	 */
	private String mTitle_vol_name = "";

	/**
	 * 巻数
	 */
	private String mVol_name = "";

	/**
	 * 出版社名
	 */
	private String mPublisher_name = "";

	/**
	 * ジャンル名
	 */
	private String mGenre_name = "";

	/**
	 * サブジャンル名
	 */
	private String mSub_genre_name = "";

	/**
	 * 読める期限
	 */
	private String mRead_expiration = "";
	/**
     * パブリケーション種別ID
	 */
	private String mPublish_type_id = "";

	/**
	 * ファイルサイズ
	 */
	private String mFile_size = "";

	/**
	 * サンプル提供フラグ
	 */
	private String mHas_sample = "";

	/**
	 * 総ページ数
	 */
	private int mPage_num = 0;

	/**
	 * 集計用パラメータ
	 */
	private String mReport_param = "";

	/**
	 * 終了日
	 */
	private String mCloseDate = "";
	
	/**
	 * 最終更新日
	 */
	private String mLast_modified = "";

	/**
	 * 並び順用グループ
	 */
	private String mOrderGroup = "";

	/**
	 * フリーダーの遷移先設定.
	 */
	private String mFreader = null;
	
	/**
	 * シリーズの有無
	 */
	private int mHasSeries = 0;

    /**
     * 関連有料作品情報
     */
    private String mRelated_pay_title_id = null;

    /**
     * コンテンツ（ファイル）種別
     */
    private EbookFormat mCurrentFileFormatType = EbookFormat.UNDEFINED;

    /**
     * コンテンツ（ファイル）更新日時（端末側）
     */
    private Long mCurrentFileLastModified = BookTitleModel.INIT_LASTMODIFIED;

    /**
     * 廃棄日.(date型）
     */
    private java.sql.Date disposeDate = null;



	/*====== getter/setter ================================*/
    /**
     * 読める期限を日付の文字列表現で設定
     * @param date
     */
    public void setRead_expiration(java.sql.Date date){
        // java.sql.Date.toString gives the yyyy-mm-dd form, so a Date argument always lands as
        // that 10-character string; a null date throws NullPointerException rather than clearing
        // the field.
        this.mRead_expiration = date.toString();
    }

    /**
     * Stores the string as given, null included, so the field holds whatever format the caller
     * passes; getRead_expiration returns the value from whichever overload ran last.
     */
    public void setRead_expiration(String date){
        this.mRead_expiration = date;
    }




	public String getAuthorName() {
		return authorName;
	}
	public String getAuthor_name_kana() {
		return mAuthor_name_kana;
	}
	public String getCloseDate() {
		return mCloseDate;
	}
	public String getContenetsName() {
		return contenetsName;
	}
	public ArrayList<HistoryContentModel> getContentsId() {
		return contentsId;
	}
	/**
	 * Returns the string mContents_id, not the list that getContentsId returns.
	 */
	public String getContents_id() {
		return mContents_id;
	}
    /**
     * Pairs with setCurrentFileFormatType; returns EbookFormat.UNDEFINED until that is called.
     */
    public EbookFormat getCurrentFileFormatTypeFormatType() {
       return mCurrentFileFormatType;
    }
    /**
     * Boxed Long starting at BookTitleModel.INIT_LASTMODIFIED; the setter accepts null, and
     * unboxing a null result into a long would throw NullPointerException.
     */
    public Long getCurrentFileLastModified() {
       return mCurrentFileLastModified;
    }
    public int getDispOrder() {
		return dispOrder;
	}
    /**
     * Returns the stored java.sql.Date itself, null until setDisposeDate is called.
     */
    public java.sql.Date getDisposeDate() {
        return disposeDate;
    }
	public String getFile_size() {
		return mFile_size;
	}
	public String getFreader() {
		return mFreader;
	}
	public String getGenre_name() {
		return mGenre_name;
	}
	public int getHasSeries() {
		return mHasSeries;
	}
	public String getHas_sample() {
		return mHas_sample;
	}
	public String getImageURL() {
		return imageURL;
	}
	/**
	 * Reads mLast_modified, the string set by setLastModified, which is separate from the Long
	 * kept by setCurrentFileLastModified.
	 */
	public String getLastModified() {
		return mLast_modified;
	}
	public String getOrderGroup() {
		return mOrderGroup;
	}
	public int getPage_num() {
		return mPage_num;
	}
	public String getPublish_type_id() {
		return mPublish_type_id;
	}
	public String getPublisher_name() {
		return mPublisher_name;
	}
	public java.sql.Date getPurchaseDate() {
		return purchaseDate;
	}
	public String getPurchaseInfoID() {
		return purchaseInfoID;
	}
	public String getRead_expiration() {
        return mRead_expiration;
    }

	
    public String getRelated_pay_title_id() {
       return mRelated_pay_title_id;
    }

	public String getReleaseDate() {
		return releaseDate;
	}
	public String getReport_param() {
		return mReport_param;
	}
	public int getRestrictNumber() {
		return m_iRestrictNumber;
	}
	public String getSub_genre_name() {
		return mSub_genre_name;
	}
	public String getSupported() {
		return mSupported;
	}
	public String getTitle() {
		return title;
	}
	public String getTitleID() {
		return titleID;
	}
	public String getTitle_kana() {
		return mTitle_kana;
	}
	public String getTitle_vol_name() {
		return mTitle_vol_name;
	}
	public String getVol_name() {
		return mVol_name;
	}
	public String getVolumeNumber() {
		return volumeNumber;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public void setAuthor_name_kana(String p_strAuthor_name_kana) {
		this.mAuthor_name_kana = p_strAuthor_name_kana;
	}
	/**
	 * Sets the value getCloseDate returns; toString is called on the argument, so null throws
	 * NullPointerException, while any other string is stored unchanged.
	 */
	public void setColoseDate(String closeDate){
		this.mCloseDate = closeDate.toString();
	}
	public void setContenetsName(String contenetsName) {
		this.contenetsName = contenetsName;
	}
	public void setContentsId(ArrayList<HistoryContentModel> contentsId) {
		// Keeps the reference, not a copy; null is accepted and is then what getContentsId
		// returns.
		this.contentsId = contentsId;
	}
	public void setContents_id(String p_mContents_id) {
		this.mContents_id = p_mContents_id;
	}
   public void setCurrentFileFormatType(EbookFormat iCurrentFileFormatType) {
      this.mCurrentFileFormatType = iCurrentFileFormatType;
   }
   public void setCurrentFileLastModified(Long iCurrentFileLastModified) {
      this.mCurrentFileLastModified = iCurrentFileLastModified;
   }
	public void setDispOrder(int dispOrder) {
		this.dispOrder = dispOrder;
	}
    /**
     * Stores the reference, so later changes to the caller's Date object show through
     * getDisposeDate.
     */
    public void setDisposeDate(java.sql.Date disposeDate){
        this.disposeDate = disposeDate;
    }
    public void setFile_size(String p_strFile_size) {
    	this.mFile_size = p_strFile_size;
    }
	public void setFreader(String p_strFreader) {
		this.mFreader = p_strFreader;
	}
	public void setGenre_name(String p_strGenre_name) {
		this.mGenre_name = p_strGenre_name;
	}
	public void setHasSeries(int p_iHasSeries) {
		this.mHasSeries = p_iHasSeries;
	}
	public void setHas_sample(String p_strHas_sample) {
		this.mHas_sample = p_strHas_sample;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public void setLastModified(String p_strLast_modified) {
		this.mLast_modified = p_strLast_modified;
	}
	public void setOrderGroup(String p_strOrder_group) {
		this.mOrderGroup = p_strOrder_group;
	}
	/**
	 * ページ数を設定
	 * @param p_iPage_num ページ数
	 */
	public void setPage_num(int p_iPage_num) {
		// Any int is stored, zero or negative included; the field starts at 0.
		this.mPage_num = p_iPage_num;
	}
	public void setPublish_type_id(String p_strPublish_type_id) {
		this.mPublish_type_id = p_strPublish_type_id;
	}
	public void setPublisher_name(String p_strPublisher_name) {
		this.mPublisher_name = p_strPublisher_name;
	}
	public void setPurchaseDate(java.sql.Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
	public void setPurchaseInfoID(String purchaseInfoID) {
		this.purchaseInfoID = purchaseInfoID;
	}
    public void setRelated_pay_title_id(String iRelated_pay_title_id) {
        mRelated_pay_title_id = iRelated_pay_title_id;
     }
    public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public void setReport_param(String p_strReport_param) {
		this.mReport_param = p_strReport_param;
	}
	public void setRestrictNumber(int iRestrictNumber) {
		this.m_iRestrictNumber = iRestrictNumber;
	}
	/**
	 * サブジャンル名を設定
	 * @param p_strSub_genre_name サブジャンル名
	 */
	public void setSub_genre_name(String p_strSub_genre_name) {
		this.mSub_genre_name = p_strSub_genre_name;
	}
	/**
	 * サポートを設定
	 * @param p_strSupported サポート
	 */
	public void setSupported(String p_strSupported) {
		// Replaces the default of "1" with any string, null included, without checking it.
		this.mSupported = p_strSupported;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTitleID(String titleID) {
		this.titleID = titleID;
	}
	public void setTitle_kana(String p_strTitle_kana) {
		this.mTitle_kana = p_strTitle_kana;
	}
	public void setTitle_vol_name(String p_strTitle_vol_name) {
		this.mTitle_vol_name = p_strTitle_vol_name;
	}
	public void setVol_name(String p_strVol_name) {
		this.mVol_name = p_strVol_name;
	}
	public void setVolumeNumber(String volumeNumber) {
		this.volumeNumber = volumeNumber;
	}
}
