package jp.telbevo.reader.model;

import app.format.EbookFormat;

/**
 * [商品詳細モデル]
 *
 */
public class ProductDetailModel implements BookReaderModel {

    /**
     * 定期購読
     */
    public static final int SUBSCRIPTION_NOT_EXIST = 0;
    /**
     * Values for subscription. setSubscription does not check the range, so any int can be stored.
     */
    public static final int SUBSCRIPTION_EXIST = 1;

    /**
     * 商品一覧
     */
    public static final int ISSUE_ALL = 0;
    /**
     * Values for issue, which defaults to ISSUE_ALL. setIssue stores any int unchecked, so readers
     * must cope with values outside 0 to 5.
     */
    public static final int ISSUE_GENERAL = 1;
    public static final int ISSUE_BOOK = 2;
    public static final int ISSUE_COMIC = 3;
    public static final int ISSUE_PHOTO = 4;
    public static final int ISSUE_MAGAZINE = 5;

    /**
     * 作品ID
     */
    private String titleID = "";
    /**
     * 作品名
     */
    private String title = "";
    /**
     * 作品紹介
     */
    private String contentsName = "";

    /**
     * 巻
     */
    private String volume = "";

    /**
     * 表示順
     */
    private int dispOrder = 0;

    /**
     * 作者名
     */
    private String authorName = "";
    /**
     * ジャンル
     */
    private String genre = "";
    /**
     * 書棚中であるか？
     */
    private boolean kept = false;
    /**
     * 販売コード
     */
    private Integer hanbaiCode = null;
    /**
     * 価格
     */
    private Integer price = null;
    /**
     * サンプルあり？
     */
    private boolean hasSample = false;

    /**
     * サンプルID
     */
    private String sampleContentsID = "";
    /**
     * サンプルサイズ
     */
    private int sampleFileSize = -1;

    /**
     * レビュー評価
     */
    private double reviewValue = 0.0;

    /**
     * あらすじ
     */
    private String abst = "";

    /**
     * 購入済みか？
     */
    private boolean purchase = false;

    /**
     * 画像URL
     */
    private String imageURL = null;

    /**
     * 購入冊数
     */
    private int numberBooks = 0;

    /**
     * 商品種別
     */
    private int issue = ISSUE_ALL;

    /**
     * 定期購読商品が存在するかのフラグ
     * <ol>
     * <li>SUBSCRIPTION_NOT_EXIST
     * <li>SUBSCRIPTION_EXIST
     */
    private int subscription = SUBSCRIPTION_NOT_EXIST;

    /**
     * 巻固有ID
     */
    private String contentsId = "";

    /**
     * ファイルサイズ
     */
    private int fileSize = 0;

    /**
     * TimeLimit
     */
    private String timeLimit = "";

    /**
     * タイトル読み
     */
    private String mTitle_kana = "";
    /**
     * 著者名読み
     */
    private String mAuthor_name_kana = "";

    /**
     * 本の種類
     */
    private String mPublish_type_id = "";
    /**
     * 対応機種
     */
    private String mSupported = "";

    /**
     * ページ数
     */
    private int mPage_num = 0;

    /**
     * 作者ID
     */
    private String mAuthorId = "";

    /**
     * 出版社
     */
    private String mPublisher_name = null;

    /**
     * 制限
     */
    private int mRestrict_num = -1;

    /**
     * 完結しているかのフラグ
     */
    private String mIs_complete = "";

    /**
     * 本文ファイルフォーマットタイプ
     */
    private EbookFormat mCurrentFileFormatType = EbookFormat.UNDEFINED;
    /**
     * 本文ファイルフォーマットタイプの最終更新日時
     */
    private Long mCurrentFileLastModified = BookTitleModel.INIT_LASTMODIFIED;
    /**
     * サンプルファイルフォーマットタイプ
     */
    private EbookFormat mCurrentSampleFileFormatType = EbookFormat.UNDEFINED;
    /**
     * サンプルファイルフォーマットタイプの最終更新日時
     */
    private Long mCurrentSampleFileLastModified = BookTitleModel.INIT_LASTMODIFIED;

    /**
     * [概要] コンストラクタ
     *
     */
    public ProductDetailModel() {
    }

    /**
     * あらすじを取得します。
     * @return あらすじ
     */
    public String getAbst() {
        // String fields start as the empty string, not null. imageURL and the publisher name are
        // the exceptions and stay null until set. Setters store whatever is passed, null included,
        // so the empty default is not guaranteed.
        return abst;
    }

    /**
     * 作者IDを取得します。
     * @return 作者ID
     */
    public String getAuthorId() {
        return mAuthorId;
    }

    /**
     * 作者名を取得します。
     * @return 作者名
     */
    public String getAuthorName() {
        return authorName;
    }

    /**
     * 作者名読みを取得します。
     * @return 作者名読み
     */
    public String getAuthor_name_kana() {
        return mAuthor_name_kana;
    }

    /**
     * コンテンツIDを取得します。
     * @return コンテンツID
     */
    public String getContentsId() {
        return contentsId;
    }

    /**
     * 作品紹介文を取得します。
     * @return 作品紹介文
     */
    public String getContentsName() {
        return contentsName;
    }

    /**
     * コンテンツフォーマットを取得します。
     * @return コンテンツフォーマット
     */
    public EbookFormat getCurrentFileFormatType() {
        // Stays EbookFormat.UNDEFINED until a format is set.
        return mCurrentFileFormatType;
    }

    /**
     * コンテンツフォーマットの最終更新日時を取得します。
     * @return コンテンツフォーマットの最終更新日時
     */
    public Long getCurrentFileLastModified() {
        // Starts at BookTitleModel.INIT_LASTMODIFIED. The value is a boxed Long, so a null given
        // to the setter is kept, and unboxing it would throw.
        return mCurrentFileLastModified;
    }

    /**
     * サンプルファイルフォーマットを取得します。
     * @return サンプルファイルフォーマット
     */
    public EbookFormat getCurrentSampleFileFormatType() {
        return mCurrentSampleFileFormatType;
    }

    /**
     * サンプルファイルフォーマットの最終更新日時を取得します。
     * @return サンプルファイルフォーマットの最終更新日時
     */
    public Long getCurrentSampleFileLastModified() {
        return mCurrentSampleFileLastModified;
    }

    /**
     * 表示順を取得します。
     * @return 表示順
     */
    public int getDispOrder() {
        return dispOrder;
    }

    /**
     * ファイルサイズを取得します。
     * @return ファイルサイズ
     */
    public int getFileSize() {
        // Stays 0 until set. sampleFileSize starts at -1 instead, so the two sizes use different
        // unset values.
        return fileSize;
    }

    /**
     * ジャンルを取得します。
     * @return ジャンル
     */
    public String getGenre() {
        return genre;
    }

    /**
     * 販売コードを取得します。
     * @return 販売コード
     */
    public Integer getHanbaiCode() {
        // Boxed and null by default, so null means no code was set. Unboxing without a check
        // throws NullPointerException.
        return hanbaiCode;
    }

    /**
     * 画像URLを取得します。
     * @return 画像URL
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * 完結しているかのフラグを取得します。
     * @return 完結しているかのフラグ
     */
    public String getIs_complete() {
        // Kept as a string, empty by default, rather than as a boolean.
        return mIs_complete;
    }

    /**
     * 商品種別のタイプを取得します。
     * @return 商品種別のタイプ
     */
    public int getIssue() {
        return issue;
    }

    /**
     * 全巻購入数を取得します。
     * @return 全巻購入数
     */
    public int getNumberBooks() {
        return numberBooks;
    }

    /**
     * ページ数を取得します。
     * @return ページ数
     */
    public int getPage_num() {
        return mPage_num;
    }

    /**
     * 価格を取得します。
     * @return 価格
     */
    public Integer getPrice() {
        // Null until set, like hanbaiCode, which keeps "no price" apart from a price of 0.
        return price;
    }

    /**
     * 出版社名を取得します。
     * @return 出版社名
     */
    public String getPublisher_name() {
        // Null until set, unlike most string fields here.
        return mPublisher_name;
    }

    /**
     * 冊数制限を取得します。
     * @return 冊数制限
     */
    public int getRestrict_num() {
        // Stays -1 until set, so callers can tell it apart from a limit of 0.
        return mRestrict_num;
    }

    /**
     * レビュー評価を取得します。
     * @return レビュー評価
     */
    public double getReviewValue() {
        // Stays 0.0 until set. No range is enforced.
        return reviewValue;
    }

    /**
     * サンプルIDを取得します。
     * @return サンプルID
     */
    public String getSampleContentsID() {
        return sampleContentsID;
    }

    /**
     * サンプルサイズを取得します。
     * @return サンプルサイズ
     */
    public int getSampleFileSize() {
        // Stays -1 until set, which differs from the 0 used by fileSize.
        return sampleFileSize;
    }

    /**
     * 定期購読商品が存在するかを取得します。
     * <ol>
     * <li>SUBSCRIPTION_NOT_EXIST
     * <li>SUBSCRIPTION_EXIST
     * @return 定期購読商品が存在するか
     */
    public int getSubscription() {
        // Returns a SUBSCRIPTION_ constant only if the setter was given one.
        return subscription;
    }

    /**
     * 対応機種を取得します。
     * @return 対応機種
     */
    public String getSupported() {
        return mSupported;
    }

    /**
     * 期限を取得します。
     * @return 期限
     */
    public String getTimeLimit() {
        return timeLimit;
    }

    /**
     * 作品名を取得します。
     * @return 作品名
     */
    public String getTitle() {
        return title;
    }

    /**
     * 作品IDを取得します。
     * @return 作品ID
     */
    public String getTitleID() {
        return titleID;
    }

    /**
     * タイトル読みを取得します。
     * @return タイトル読み
     */
    public String getTitle_kana() {
        return mTitle_kana;
    }

    /**
     * 巻を取得します。
     * @return 巻
     */
    public String getVolume() {
        return volume;
    }

    /**
     * サンプルフラグを取得します。
     * @return サンプルフラグ
     */
    public boolean isHasSample() {
        return hasSample;
    }

    /**
     * 書棚中であるかのフラグを取得します。
     * @return 書棚中であるかのフラグ
     */
    public boolean isKept() {
        return kept;
    }

    /**
     * 購入済みか？の状態を取得します。
     * @return 購入済みフラグ
     */
    public boolean isPurchase() {
        return purchase;
    }

    /**
     * [概要] あらすじの値を設定
     *
     * @param abst
     *            あらすじ
     */
    public void setAbst(String abst) {
        this.abst = abst;
    }

    /**
     * [概要] 作者IDの値を設定
     *
     * @param authorId
     *            作者ID
     */
    public void setAuthorId(String authorId) {
        this.mAuthorId = authorId;
    }

    /**
     * [概要] 作者名の値を設定
     *
     * @param authorName
     *            作者名
     */
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /**
     * [概要] 作者名読みの値を設定
     *
     * @param authorYomi 作者名読み
     */
    public void setAuthor_name_kana(String authorYomi) {
        this.mAuthor_name_kana = authorYomi;
    }

    /**
     * [概要] コンテンツIDの値を設定
     *
     * @param contentsId
     *            コンテンツID
     */
    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    /**
     * [概要] 作品紹介文の値を設定
     *
     * @param contentsName
     *            作品紹介文
     */
    public void setContentsName(String contentsName) {
        this.contentsName = contentsName;
    }

    /**
     * [概要] コンテンツフォーマットの値を設定
     *
     * @param currentFileFormatType コンテンツフォーマット
     */
    public void setCurrentFileFormatType(EbookFormat currentFileFormatType) {
        this.mCurrentFileFormatType = currentFileFormatType;
    }

    /**
     * [概要] コンテンツフォーマットの最終更新日時の値を設定
     *
     * @param currentFileLastModified コンテンツフォーマットの最終更新日時
     */
    public void setCurrentFileLastModified(Long currentFileLastModified) {
        // Null is stored as given and replaces the INIT_LASTMODIFIED default.
        this.mCurrentFileLastModified = currentFileLastModified;
    }

    /**
     * [概要] サンプルファイルフォーマットの値を設定
     *
     * @param currentSampleFileFormatType サンプルファイルフォーマット
     */
    public void setCurrentSampleFileFormatType(EbookFormat currentSampleFileFormatType) {
        this.mCurrentSampleFileFormatType = currentSampleFileFormatType;
    }

    /**
     * [概要] サンプルファイルフォーマットの最終更新日時の値を設定
     *
     * @param currentSampleFileLastModified サンプルファイルフォーマットの最終更新日時
     */
    public void setCurrentSampleFileLastModified(Long currentSampleFileLastModified) {
        // Null is stored as given, as with the main file's timestamp.
        this.mCurrentSampleFileLastModified = currentSampleFileLastModified;
    }

    /**
     * [概要] 表示順の値を設定
     *
     * @param dispOrder
     *            表示順
     */
    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }

    /**
     * [概要] ファイルサイズの値を設定
     *
     * @param fileSize
     *            ファイルサイズ
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * [概要] ジャンルの値を設定
     *
     * @param genre
     *            ジャンル
     */
    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * [概要] 販売コードの値を設定
     *
     * @param hanbaiCode
     *            販売コード
     */
    public void setHanbaiCode(Integer hanbaiCode) {
        this.hanbaiCode = hanbaiCode;
    }

    /**
     * サンプルフラグの値を設定
     *
     * @param hasSample
     *            サンプルフラグ
     */
    public void setHasSample(boolean hasSample) {
        this.hasSample = hasSample;
    }

    /**
     * 画像URLの値を設定
     *
     * @param imageURL
     *            画像URL
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * 完結しているかフラグの値を設定
     *
     * @param isComplete
     *            完結しているかフラグ
     */
    public void setIs_complete(String isComplete) {
        this.mIs_complete = isComplete;
    }

    /**
     * 商品種別のタイプをセットします。
     * @param type 商品種別のタイプ
     */
    public void setIssue(int type) {
        // No check against the ISSUE_ constants.
        issue = type;
    }

    /**
     * 書棚中であるかのフラグをセットします。
     * @param kept 書棚中であるか
     */
    public void setKept(boolean kept) {
        this.kept = kept;
    }

    /**
     * 全巻購入数をセットします。
     * @param num 購入数
     */
    public void setNumberBooks(int num) {
        this.numberBooks = num;
    }

    /**
     * [概要] ページ数の値を設定
     * @param pageNum ページ数
     */
    public void setPage_num(int pageNum) {
        this.mPage_num = pageNum;
    }

    /**
     * [概要] 価格の値を設定
     *
     * @param price
     *            価格
     */
    public void setPrice(Integer price) {
        this.price = price;
    }

    /**
     * [概要] 出版社名の値を設定
     * @param publisherName 出版社名
     */
    public void setPublisher_name(String publisherName) {
        this.mPublisher_name = publisherName;
    }

    /**
     * 購入済みかの状態をセットします。
     * @param purchase 購入済みフラグ
     */
    public void setPurchase(boolean purchase) {
        this.purchase = purchase;
    }

    /**
     * [概要] 冊数制限の値を設定
     * @param restrictNum 冊数
     */
    public void setRestrict_num(int restrictNum) {
        this.mRestrict_num = restrictNum;
    }

    /**
     * レビュー評価をセットします。
     * @param point レビュー評価
     */
    public void setReviewValue(double point) {
        this.reviewValue = point;
    }

    /**
     * サンプルIDをセットします。
     * @param sampleContentsID サンプルID
     */
    public void setSampleContentsID(String sampleContentsID) {
        this.sampleContentsID = sampleContentsID;
    }

    /**
     * サンプルサイズをセットします。
     * @param sampleFileSize サンプルサイズ
     */
    public void setSampleFileSize(int sampleFileSize) {
        this.sampleFileSize = sampleFileSize;
    }

    /**
     * 定期購読商品が存在するかの状態をセットします。
     * <ol>
     * <li>SUBSCRIPTION_NOT_EXIST
     * <li>SUBSCRIPTION_EXIST
     * @param subscription 定期購読商品が存在するか
     */
    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    /**
     * [概要] 対応機種の値を設定
     * @param supported 対応機種
     */
    public void setSupported(String supported) {
        this.mSupported = supported;
    }

    /**
     * 期限をセットします。
     * @param timeLimit 期限
     */
    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * 作品名をセットします。
     * @param name 作品名
     */
    public void setTitle(String name) {
        this.title = name;
    }

    /**
     * 作品IDをセットします。
     * @param titleId 作品ID
     */
    public void setTitleID(String titleId) {
        this.titleID = titleId;
    }

    /**
     * [概要] タイトル読みの値を設定
     *
     * @param titleKana タイトル読み
     */
    public void setTitle_kana(String titleKana) {
        this.mTitle_kana = titleKana;
    }

    /**
     * [概要] 巻の値を設定
     *
     * @param volume 巻
     */
    public void setVolume(String volume) {
        this.volume = volume;
    }
}
