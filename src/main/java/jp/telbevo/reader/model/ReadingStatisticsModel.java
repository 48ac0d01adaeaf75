package jp.telbevo.reader.model;

import app.format.EbookFormat;

import java.io.Serializable;

/**
 * [概要] 読書統計モデル
 *
 */
public class ReadingStatisticsModel implements Serializable {

    /**
     * 販売種別
     */
    public enum SELL_TYPE {
        /**
         * mSampleFlg stores the ordinal, so SELL is 0 and SAMPLE is 1. Reordering these constants
         * changes the stored numbers.
         */
        SELL, SAMPLE,
    }

    /**
     * 同期状態
     */
    public enum SYNC {
        /**
         * Defaults to NOT_REGISTERED. Java serializes enum constants by name, so renaming one
         * stops older serialized objects from being read back.
         */
        NOT_REGISTERED, SYNC_ON, SYNC_OFF,
    }

    /**
     * Null until set, unlike the other string fields, which start empty.
     */
    private String mUserId = null;
    /**
     * サンプルフラグ
     * 0 = 販売、1 = サンプル
     */
    private int mSampleFlg = SELL_TYPE.SELL.ordinal();

    /**
     * 書籍ID
     */
    private String mTitleId = "";

    /**
     * 巻ID
     */
    private String mVolNo = "";

    /**
     * 読書開始時間
     */
    private String mReadStart = "";

    /**
     * 読書終了時間
     */
    private String mReadEnd = "";

    /**
     * 現在のページ（今読んでいるページ）
     */
    private int mReadProgress = -1;

    /**
     * 最終的に読んだページ
     */
    private int mReadProgressMax = -1;

    /**
     * リーダー
     * Fixed "01"
     */
    private String mReader = "01";

    /**
     * OS
     * Fixed "02"
     */
    private String mOS = "02";

    /**
     * 使用したしおりの数
     */
    private int mBookmarkNum = 0;

    /**
     * 使用したマーカーの数
     */
    private int mMarkerNum = 0;

    /**
     * 使用したメモの数
     */
    private int mMemoNum = 0;

    /**
     * ファイルフォーマット
     */
    private EbookFormat mFileFormat = EbookFormat.UNDEFINED;

    /**
     * 書店グループID.
     */
    private String mBookstoreGroupId = "";

    /**
     * 同期
     */
    private SYNC mSync = SYNC.NOT_REGISTERED;

    /**
     * アプリインスタンス一意キー
     */
    private String mAppUuid = "";

    /**
     * Empty until set.
     */
    public String getAppUuid() {
        return mAppUuid;
    }

    /**
     * 使用したしおりの数を取得します。
     * @return 使用したしおりの数
     */
    public int getBookmarkNum() {
        return mBookmarkNum;
    }

    /**
     * 書店グループIDを取得します。
     * @return 書店グループID
     */
    public String getBookstoreGroupId() {
        return mBookstoreGroupId;
    }

    /**
     * 本文ファイルフォーマットタイプを取得します。
     * @return ファイルのフォーマット
     */
    public EbookFormat getFileFormat() {
        // Stays UNDEFINED until a format is set.
        return mFileFormat;
    }

    /**
     * 使用したマーカーの数を取得します。
     * @return マーカーの数
     */
    public int getMarkerNum() {
        return mMarkerNum;
    }

    /**
     * 使用したメモの数を取得します。
     * @return 使用したメモの数
     */
    public int getMemoNum() {
        return mMemoNum;
    }

    /**
     * OSを取得します。
     * @return OS
     */
    public String getOS() {
        // Defaults to "02", but the setter can replace it.
        return mOS;
    }

    /**
     * 読書終了時間を取得します。
     * @return 読書終了時間
     */
    public String getReadEnd() {
        return mReadEnd;
    }

    /**
     * 現在のページ（今読んでいるページ）を取得します。
     * @return 現在のページ
     */
    public int getReadProgress() {
        // Stays -1 until set, so a value of 0 is a real page.
        return mReadProgress;
    }

    /**
     * 最終的に読んだページを取得します。
     * @return 最終的に読んだページ
     */
    public int getReadProgressMax() {
        // Stays -1 until set, like mReadProgress.
        return mReadProgressMax;
    }

    /**
     * 読書開始時間を取得します。
     * @return 読書開始時間
     */
    public String getReadStart() {
        return mReadStart;
    }

    /**
     * リーダーを取得します。
     * @return リーダー
     */
    public String getReader() {
        // Defaults to "01", but the setter can replace it.
        return mReader;
    }

    /**
     * サンプルフラグを取得します。
     * 0 = 販売、1 = サンプル
     * @return サンプルフラグ
     */
    public int getSampleFlg() {
        // Only 0 and 1 match the ordinals of SELL_TYPE.
        return mSampleFlg;
    }

    /**
     * 同期を取得します。
     * @return 同期
     */
    public SYNC getSync() {
        return mSync;
    }

    /**
     * 書籍IDを取得します。
     * @return 書籍ID
     */
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * ユーザーIDを取得します。
     * @return ユーザーID
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 巻IDを取得します。
     * @return 巻ID
     */
    public String getVolNo() {
        return mVolNo;
    }

    public void setAppUuid(String value) {
        this.mAppUuid = value;
    }

    /**
     * 使用したしおりの数をセットします。
     * @param bookmarkNum 使用したしおりの数
     */
    public void setBookmarkNum(int bookmarkNum) {
        this.mBookmarkNum = bookmarkNum;
    }

    /**
     * 書店グループIDをセットします。
     * @param id 書店グループID
     */
    public void setBookstoreGroupId(String id) {
        this.mBookstoreGroupId = id;
    }

    /**
     * 本文ファイルフォーマットタイプをセットします。
     * @param format 本文ファイルフォーマットタイプ
     */
    public void setFileFormat(EbookFormat format) {
        this.mFileFormat = format;
    }

    /**
     * 使用したマーカーの数をセットします。
     * @param markerNum マーカーの数
     */
    public void setMarkerNum(int markerNum) {
        this.mMarkerNum = markerNum;
    }

    /**
     * 使用したメモの数をセットします。
     * @param memoNum 使用したメモの数
     */
    public void setMemoNum(int memoNum) {
        this.mMemoNum = memoNum;
    }

    /**
     * OSをセットします。
     * @param os OS
     */
    public void setOS(String os) {
        this.mOS = os;
    }

    /**
     * 読書終了時間をセットします。
     * @param readEnd 読書終了時間
     */
    public void setReadEnd(String readEnd) {
        this.mReadEnd = readEnd;
    }

    /**
     * 現在のページ（今読んでいるページ）をセットします。
     * @param readProgress 現在のページ
     */
    public void setReadProgress(int readProgress) {
        this.mReadProgress = readProgress;
    }

    /**
     * 最終的に読んだページをセットします。
     * @param readProgressMax 最終的に読んだページ
     */
    public void setReadProgressMax(int readProgressMax) {
        this.mReadProgressMax = readProgressMax;
    }

    /**
     * 読書開始時間をセットします。
     * @param readStart 読書開始時間
     */
    public void setReadStart(String readStart) {
        this.mReadStart = readStart;
    }

    /**
     * リーダーをセットします。
     * @param reader リーダー
     */
    public void setReader(String reader) {
        this.mReader = reader;
    }

    /**
     * サンプルフラグをセットします。
     * @param sampleFlg サンプルフラグ
     */
    public void setSampleFlg(int sampleFlg) {
        // Any int is stored without checking against SELL_TYPE.
        this.mSampleFlg = sampleFlg;
    }

    /**
     * 同期をセットします。
     * @param sync 同期
     */
    public void setSync(SYNC sync) {
        // Null is stored as given and replaces NOT_REGISTERED.
        this.mSync = sync;
    }

    /**
     * 書籍IDをセットします。
     * @param titleId 書籍ID
     */
    public void setTitleId(String titleId) {
        this.mTitleId = titleId;
    }

    /**
     * ユーザーIDをセットします。
     * @param userId ユーザーID
     */
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * 巻IDをセットします。
     * @param volNo 巻ID
     */
    public void setVolNo(String volNo) {
        mVolNo = volNo;
    }
}
