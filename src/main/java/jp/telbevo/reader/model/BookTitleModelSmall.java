/*
 * Holds a serializable snapshot of one book volume's listing data: ids, titles, download and
 * sample-file state, and series and grouping counts. It is filled either by copying from a full
 * BookTitleModel through the second constructor or field by field through the setters. Most
 * accessors return their field unchanged. The derived answers come from getSupported, which folds
 * any stored value into "0" or "1", from the file-type getters that fall back from the full file
 * to the sample file, and from the grouping checks that combine mGroupTitleNum, mHasSeries and
 * mRelated_pay_title_id. The nested ColumnIndex resolves database cursor column positions by name
 * once per cursor.
 */
package jp.telbevo.reader.model;

import app.format.EbookFormat;

import android.database.Cursor;

import java.io.Serializable;

public class BookTitleModelSmall implements Serializable {

    /**
     * Most string fields start as "" so a default-built instance returns "" from their getters.
     * The ones that start null are mContentsLength, mDownloadStartDate, mDrm_type, mFreader,
     * mRelated_pay_title_id, mSupported and the two download last-modified Longs.
     */
    private String mAuthorName = "";
    private boolean mCheckAlreadyRead = false;
    private String mContentsId = "";
    private Long mContentsLength = null;
    private String mTitleVolName = "";
    /**
     * UNDEFINED is the value the file-type getters treat as "no file recorded", and it is what
     * makes them fall back to the sample-file format.
     */
    private EbookFormat mCurrentFileFormatType = EbookFormat.UNDEFINED;
    /**
     * The current-file timestamps start at BookTitleModel.INIT_LASTMODIFIED, but
     * mDownloadFileLastModified and mSampleDownloadFileLastModified are left null, so code
     * comparing timestamps has to handle both starting states.
     */
    private Long mCurrentFileLastModified = BookTitleModel.INIT_LASTMODIFIED;
    private EbookFormat mCurrentSampleFileFormatType = EbookFormat.UNDEFINED;
    private Long mCurrentSampleFileLastModified = BookTitleModel.INIT_LASTMODIFIED;
    private int mDispOrder = 0;
    private EbookFormat mDownloadFileFormatType = EbookFormat.UNDEFINED;
    private Long mDownloadFileLastModified;
    private String mDownloadStartDate = null;
    /**
     * -1 marks a size that was never set; a default instance returns -1 from both
     * getDownloaded_size and getSize.
     */
    private long mDownloaded_size = -1L;
    private BookTitleModel.DRM mDrm_type = null;
    private int mFileRedownloadAlertStatus = 0;
    private String mFreader = null;
    /**
     * With the default of 1, a fresh instance takes the single-title path in isGroupContents and
     * isGroupContentsNonPayTitle, where the series and related-pay checks decide the result.
     */
    private int mGroupTitleNum = 1; //無ければ1とする
    /**
     * Read as a flag by isSeries, so any non-zero value counts as a series, negative values
     * included.
     */
    private int mHasSeries = 0;
    private String mImageUrl = "";        // 画像URL
    private boolean mIsCategoryTitle = false;
    private String mLastDtOpen = "";
    private String mLastImageUrl = "";
    private String mLastVolName = "";
    private String mLastVolNo = "";
    private int mMaxVolNo = 0;
    private int mMinVolNo = 0;
    private String mPublishType = "";
    private String mPublisherName = "";
    private String mReadExpiration = "";        // 閲覧期限
    private String mRelated_pay_title_id = null;
    private EbookFormat mSampleDownloadFileFormatType = EbookFormat.UNDEFINED;
    private Long mSampleDownloadFileLastModified;
    private int mSampleFileRedownloadAlertStatus = 0;
    private boolean mSequelArrival = false;
    private long mSize = -1L;
    private BookTitleModel.STATUS mStatus = BookTitleModel.STATUS.STATUS_NORMAL;
    /**
     * Kept exactly as given, null by default; getSupported never returns it directly but
     * normalises it first.
     */
    private String mSupported = null;
    private String mTitleID = "";
    private String mTitleName = "";
    private int mViewerFlg = 0;
    private String mVolNo = "";

    /**
     * Leaves every field at its declared default; the setters are then the only way to fill it.
     */
    public BookTitleModelSmall() {
    }

    /**
     * Copies the listing fields one by one from the full model, taking each value as its getter
     * returns it, so a null from the source replaces a non-null default here. mPublisherName and
     * mEtag are not among the copied fields, so they keep "" and null until their setters run. A
     * null argument throws NullPointerException on the first call.
     */
    public BookTitleModelSmall(BookTitleModel bookTitleModel) {
        mContentsId = bookTitleModel.getContentsID();
        mGroupTitleNum = bookTitleModel.getGroupTitleNum();
        mVolNo = bookTitleModel.getVolNo();
        mTitleID = bookTitleModel.getTitleID();
        mStatus = bookTitleModel.getStatus();
        mSize = bookTitleModel.getSize();
        mContentsLength = bookTitleModel.getContentsLength();
        mDownloaded_size = bookTitleModel.getDownloaded_size();
        mDownloadStartDate = bookTitleModel.getDownloadStartDate();
        mCheckAlreadyRead = bookTitleModel.getCheckAlreadyRead();
        // The publish type is filled from the source's publish type id getter, so it holds that
        // id's value.
        mPublishType = bookTitleModel.getPublish_type_id();

        mCurrentFileFormatType = bookTitleModel.getCurrentFileFormatType();
        mCurrentFileLastModified = bookTitleModel.getCurrentFileLastModified();
        mFileRedownloadAlertStatus = bookTitleModel.getFileRedownloadAlertStatus();
        mDownloadFileFormatType = bookTitleModel.getDownloadFileFormatType();
        mDownloadFileLastModified = bookTitleModel.getDownloadFileLastModified();

        mCurrentSampleFileFormatType = bookTitleModel.getCurrentSampleFileFormatType();
        mCurrentSampleFileLastModified = bookTitleModel.getCurrentSampleFileLastModified();
        mSampleFileRedownloadAlertStatus = bookTitleModel.getSampleFileRedownloadAlertStatus();
        mSampleDownloadFileFormatType = bookTitleModel.getSampleDownloadFileFormatType();
        mSampleDownloadFileLastModified = bookTitleModel.getSampleDownloadFileLastModified();

        mFreader = bookTitleModel.getFreader();
        mHasSeries = bookTitleModel.getHasSeries();
        mTitleName = bookTitleModel.getTitle();
        mTitleVolName = bookTitleModel.getContentsName();
        mAuthorName = bookTitleModel.getAuthorName();
        mImageUrl = bookTitleModel.getImageURL();
        mReadExpiration = bookTitleModel.getRead_expiration();
        mViewerFlg = bookTitleModel.getViewer_flg();
        mSupported = bookTitleModel.getSupported();
        mRelated_pay_title_id = bookTitleModel.getRelated_pay_title_id();
        // The source's issue-number range, from getIssues_no_from and getIssues_no_to, becomes the
        // min and max volume numbers.
        mMinVolNo = bookTitleModel.getIssues_no_from();
        mMaxVolNo = bookTitleModel.getIssues_no_to();
        mIsCategoryTitle = bookTitleModel.isCategoryTitle();
        mSequelArrival = bookTitleModel.getSequel_arrival();
        mDrm_type = bookTitleModel.getDrm_type();
        mDispOrder = bookTitleModel.getDispOrder();
        mLastDtOpen = bookTitleModel.getLastDtOpen();
        // Assigned directly, bypassing the three-digit padding that setLastVolNo applies, so the
        // field keeps whatever format the source holds.
        mLastVolNo = bookTitleModel.getLastVolNo();
        mLastVolName = bookTitleModel.getLastVolName();
        mLastImageUrl = bookTitleModel.getLastImageUrl();
    }

    public String getAuthorName() {
        return this.mAuthorName;
    }

    public boolean getCheckAlreadyRead() {
        return this.mCheckAlreadyRead;
    }

    public String getContentsID() {
        return this.mContentsId;
    }

    public Long getContentsLength() {
        return this.mContentsLength;
    }

    public String getContentsName() {
        return this.mTitleVolName;
    }

    public EbookFormat getCurrentFileFormatType() {
        return this.mCurrentFileFormatType;
    }

    public Long getCurrentFileLastModified() {
        return this.mCurrentFileLastModified;
    }

    public EbookFormat getCurrentSampleFileFormatType() {
        return this.mCurrentSampleFileFormatType;
    }

    public Long getCurrentSampleFileLastModified() {
        return this.mCurrentSampleFileLastModified;
    }

    public int getDispOrder() {
        return mDispOrder;
    }

    public EbookFormat getDownloadFileFormatType() {
        return this.mDownloadFileFormatType;
    }

    public Long getDownloadFileLastModified() {
        return this.mDownloadFileLastModified;
    }

    public String getDownloadStartDate() {
        return this.mDownloadStartDate;
    }

    public long getDownloaded_size() {
        return this.mDownloaded_size;
    }

    public BookTitleModel.DRM getDrm_type() {
        return this.mDrm_type;
    }

    public int getFileRedownloadAlertStatus() {
        return this.mFileRedownloadAlertStatus;
    }

    public String getFreader() {
        return this.mFreader;
    }

    public int getGroupTitleNum() {
        return this.mGroupTitleNum;
    }

    public int getHasSeries() {
        return this.mHasSeries;
    }

    public String getImageURL() {
        return this.mImageUrl;
    }

    public String getLastDtOpen() {
        return this.mLastDtOpen;
    }

    public String getLastImageUrl() {
        return this.mLastImageUrl;
    }

    public String getLastVolName() {
        return this.mLastVolName;
    }

    public String getLastVolNo() {
        return this.mLastVolNo;
    }

    public int getMaxVolNo() {
        return this.mMaxVolNo;
    }

    public int getMinVolNo() {
        return this.mMinVolNo;
    }

    /**
     * Returns the full file's format when one is recorded and otherwise the sample file's. For
     * example, a current format of UNDEFINED with a sample format set returns the sample's format;
     * if both are UNDEFINED the result is UNDEFINED.
     */
    public EbookFormat getOneOfTheCurrentFileType() {
        if (this.mCurrentFileFormatType == EbookFormat.UNDEFINED) {
            return this.mCurrentSampleFileFormatType;
        }
        return this.mCurrentFileFormatType;
    }

    /**
     * Applies the same fallback to the download-side formats: mDownloadFileFormatType unless it is
     * UNDEFINED, in which case mSampleDownloadFileFormatType, which may itself be UNDEFINED.
     */
    public EbookFormat getOneOfTheCurrentFileTypeForDownload() {
        if (this.mDownloadFileFormatType == EbookFormat.UNDEFINED) {
            return this.mSampleDownloadFileFormatType;
        }
        return this.mDownloadFileFormatType;
    }

    public String getPublishType() {
        return this.mPublishType;
    }

    public String getPublisherName() {
        return this.mPublisherName;
    }

    public String getRead_expiration() {
        return this.mReadExpiration;
    }

    public String getRelated_pay_title_id() {
        return this.mRelated_pay_title_id;
    }

    public EbookFormat getSampleDownloadFileFormatType() {
        return this.mSampleDownloadFileFormatType;
    }

    public Long getSampleDownloadFileLastModified() {
        return this.mSampleDownloadFileLastModified;
    }

    public int getSampleFileRedownloadAlertStatus() {
        return this.mSampleFileRedownloadAlertStatus;
    }

    /**
     * Boxes the primitive field, so the Boolean returned is never null.
     */
    public Boolean getSequel_arrival() {
        return this.mSequelArrival;
    }

    public long getSize() {
        return this.mSize;
    }

    public BookTitleModel.STATUS getStatus() {
        return this.mStatus;
    }

    public String getSupported() {
        // Normalises the stored flag to exactly "0" or "1": only the string "0" gives "0", while
        // null, "", "1" or any other text gives "1". Putting the constant first in equals keeps a
        // null field from throwing.
        return "0".equals(this.mSupported) ? "0" : "1";
    }

    public String getTitle() {
        return this.mTitleName;
    }

    public String getTitleID() {
        return this.mTitleID;
    }

    public int getViewer_flg() {
        return this.mViewerFlg;
    }

    public String getVolNo() {
        return this.mVolNo;
    }

    public boolean isCategoryTitle() {
        return this.mIsCategoryTitle;
    }

    /**
     * Decides by group count first: a count above 1 is always a group (3 gives true), and 0 or a
     * negative count never is, whatever the flag. At exactly 1 the result is false unless
     * needsCheckSequelary is set; then a series flag or a non-null related pay title id makes it a
     * group. For example, count 1, mHasSeries 0 and related id "X" gives true with the flag and
     * false without it. An empty related id string still counts, because only null is tested.
     */
    public boolean isGroupContents(boolean needsCheckSequelary) {
        if (this.mGroupTitleNum > 1) {
            return true;
        }
        if (this.mGroupTitleNum <= 0) {
            return false;
        }

        if (needsCheckSequelary) {
            return isSeries() || this.mRelated_pay_title_id != null;
        } else {
            return false;
        }
    }

    /**
     * Follows the same count rules as isGroupContents, but at count 1 only the series flag
     * together with needsCheckPurchaseState yields true, and the related pay title id plays no
     * part. For example, count 1, mHasSeries 1 and a false flag gives false.
     */
    public boolean isGroupContentsNonPayTitle(boolean needsCheckPurchaseState) {
        if (this.mGroupTitleNum > 1) {
            return true;
        }
        if (this.mGroupTitleNum <= 0) {
            return false;
        }
        // By this point the count is exactly 1, since larger counts and non-positive counts have
        // already returned.
        if (mGroupTitleNum == 1 && isSeries() && needsCheckPurchaseState) {
            return true;
        }
        return false;
    }

    public boolean isSeries() {
        return this.mHasSeries != 0;
    }

    public void setAuthorName(String authorName) {
        this.mAuthorName = authorName;
    }

    public void setCategoryTitle(boolean mIsCategoryTitle) {
        this.mIsCategoryTitle = mIsCategoryTitle;
    }

    public void setCheckAlreadyRead(boolean checkAlreadyRead) {
        this.mCheckAlreadyRead = checkAlreadyRead;
    }

    /**
     * Unlike the other setters, this returns the value it was given, so a caller can assign and
     * use the id in one expression.
     */
    public String setContentsID(String contentsId) {
        this.mContentsId = contentsId;
        return contentsId;
    }

    public void setContentsLength(Long contentsLength) {
        this.mContentsLength = contentsLength;
    }

    public void setContentsName(String contentsName) {
        this.mTitleVolName = contentsName;
    }

    public void setCurrentFileFormatType(EbookFormat currentFileFormatType) {
        this.mCurrentFileFormatType = currentFileFormatType;
    }

    public void setCurrentFileLastModified(Long currentFileLastModified) {
        this.mCurrentFileLastModified = currentFileLastModified;
    }

    public void setCurrentSampleFileFormatType(EbookFormat currentSampleFileFormatType) {
        this.mCurrentSampleFileFormatType = currentSampleFileFormatType;
    }

    public void setCurrentSampleFileLastModified(Long currentSampleFileLastModified) {
        this.mCurrentSampleFileLastModified = currentSampleFileLastModified;
    }

    public void setDispOrder(int dispOrder) {
        mDispOrder = dispOrder;
    }

    public void setDownloadFileFormatType(EbookFormat downloadFileFormatType) {
        this.mDownloadFileFormatType = downloadFileFormatType;
    }

    public void setDownloadFileLastModified(Long downloadFileLastModified) {
        this.mDownloadFileLastModified = downloadFileLastModified;
    }

    public void setDownloadStartDate(String downloadStartDate) {
        this.mDownloadStartDate = downloadStartDate;
    }

    public void setDownloaded_size(long downloadedSize) {
        this.mDownloaded_size = downloadedSize;
    }

    public void setDrm_type(BookTitleModel.DRM drmType) {
        mDrm_type = drmType;
    }

    public void setFileRedownloadAlertStatus(int fileRedownloadAlertStatus) {
        mFileRedownloadAlertStatus = fileRedownloadAlertStatus;
    }

    public void setFreader(String freader) {
        this.mFreader = freader;
    }

    /**
     * Accepts any int; a value of 0 or below makes both grouping checks return false whatever the
     * series and pay-title fields hold.
     */
    public void setGroupTitleNum(int GroupTitleNum) {
        this.mGroupTitleNum = GroupTitleNum;
    }

    public void setHasSeries(int hasSeries) {
        this.mHasSeries = hasSeries;
    }

    public void setImageURL(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setLastDtOpen(String lastDtOpen) {
        this.mLastDtOpen = lastDtOpen;
    }

    public void setLastVolName(String lastVolName) {
        mLastVolName = lastVolName;
    }

    /**
     * Parses the volume number as an int and stores it zero-padded to three digits: "7" becomes
     * "007", "42" becomes "042", "1234" stays "1234" and "-5" becomes "-05". Null, blank or
     * non-numeric input throws NumberFormatException and leaves the field unchanged.
     */
    public void setLastVolNo(String lastVolNo) {
        this.mLastVolNo = String.format("%03d", Integer.valueOf(lastVolNo));
    }

    public void setMaxVolNo(int maxVolNo) {
        this.mMaxVolNo = maxVolNo;
    }

    public void setMinVolNo(int minVolNo) {
        this.mMinVolNo = minVolNo;
    }

    public void setPublishType(String publishType) {
        mPublishType = publishType;
    }

    public void setPublisherName(String publisherName) {
        this.mPublisherName = publisherName;
    }

    public void setRead_expiration(String readExpiration) {
        this.mReadExpiration = readExpiration;
    }

    public void setRelated_pay_title_id(String relatedPayTitleId) {
        this.mRelated_pay_title_id = relatedPayTitleId;
    }

    public void setSampleDownloadFileFormatType(EbookFormat sampleDownloadFileFormatType) {
        this.mSampleDownloadFileFormatType = sampleDownloadFileFormatType;
    }

    public void setSampleDownloadFileLastModified(Long sampleDownloadFileLastModified) {
        this.mSampleDownloadFileLastModified = sampleDownloadFileLastModified;
    }

    public void setSampleFileRedownloadAlertStatus(int sampleFileRedownloadAlertStatus) {
        mSampleFileRedownloadAlertStatus = sampleFileRedownloadAlertStatus;
    }

    /**
     * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setSequel_arrival(Boolean sequelArrival) {
        this.mSequelArrival = sequelArrival;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public void setStatus(BookTitleModel.STATUS status) {
        this.mStatus = status;
    }

    public void setSupported(String supported) {
        this.mSupported = supported;
    }

    public void setTitle(String title) {
        this.mTitleName = title;
    }

    public void setTitleID(String titleID) {
        this.mTitleID = titleID;
    }

    public void setViewer_flg(int viewerFlg) {
        mViewerFlg = viewerFlg;
    }

    public void setVolNo(String volNo) {
        this.mVolNo = volNo;
    }

    /**
     * Looks up each named column's position in the given cursor once, so rows can then be read by
     * index. Cursor.getColumnIndex returns -1 for any name the cursor lacks, and that -1 is stored
     * as is, so each index must be checked before it is used to read a row.
     */
    public static class ColumnIndex {
        public final int authorName;
        public final int checkAlreadyRead;
        public final int contentsLength;
        public final int contentsId;
        public final int currentFileFormatType;
        public final int currentFileLastModified;
        public final int currentSampleFileFormatType;
        public final int currentSampleFileLastModified;
        public final int dispOrder;
        public final int downloadedSize;
        public final int downloadFileFormatType;
        public final int downloadFileLastModified;
        public final int downloadStartDate;
        public final int downloadStatus;
        public final int fileRedownloadAlertStatus;
        public final int fileSize;
        public final int freader;
        public final int groupTitleNum;
        public final int hasSeries;
        public final int imageUrl;
        public final int lastDtOpen;
        public final int lastHasSample;
        public final int lastImageUrl;
        public final int lastVolName;
        public final int lastVolNo;
        public final int maxVolNo;
        public final int minVolNo;
        public final int minViewerFlag;
        public final int promotionSample;
        public final int publishType;
        public final int publisherName;
        public final int readExpiration;
        public final int relatedPayTitleId;
        public final int sampleContentsId;
        public final int sampleContentsLength;
        public final int sampleDownloadedSize;
        public final int sampleDownloadFileFormatType;
        public final int sampleDownloadFileLastModified;
        public final int sampleDownloadStartDate;
        public final int sampleDownloadStatus;
        public final int sampleFileRedownloadAlertStatus;
        public final int sampleFileSize;
        public final int sampleViewerFlag;
        public final int sequelarrival;
        public final int supported;
        public final int titleId;
        public final int titleName;
        public final int titleVolName;
        public final int viewerFlag;
        public final int volNo;

        /**
         * Every field is final and assigned here, so an instance reflects the cursor's column set
         * at the moment it was built; a cursor with a different column set needs a new
         * ColumnIndex.
         */
        public ColumnIndex(Cursor cursor) {
            titleId = cursor.getColumnIndex("title_id");
            volNo = cursor.getColumnIndex("vol_no");
            dispOrder = cursor.getColumnIndex("disp_order");
            titleName = cursor.getColumnIndex("title_name");
            authorName = cursor.getColumnIndex("author_name");
            publisherName = cursor.getColumnIndex("publisher_name");
            titleVolName = cursor.getColumnIndex("title_vol_name");
            imageUrl = cursor.getColumnIndex("image_url");
            readExpiration = cursor.getColumnIndex("read_expiration");
            hasSeries = cursor.getColumnIndex("has_series");
            freader = cursor.getColumnIndex("freader");
            relatedPayTitleId = cursor.getColumnIndex("related_pay_title_id");
            groupTitleNum = cursor.getColumnIndex("group_title_num");
            contentsId = cursor.getColumnIndex("contents_id");
            fileSize = cursor.getColumnIndex("file_size");
            downloadStatus = cursor.getColumnIndex("download_status");
            downloadedSize = cursor.getColumnIndex("downloaded_size");
            contentsLength = cursor.getColumnIndex("contents_length");
            currentFileFormatType = cursor.getColumnIndex("current_file_format_type");
            currentFileLastModified = cursor.getColumnIndex("current_file_last_modified");
            downloadFileFormatType = cursor.getColumnIndex("download_file_format_type");
            downloadFileLastModified = cursor.getColumnIndex("download_file_last_modified");
            fileRedownloadAlertStatus = cursor.getColumnIndex("file_redownload_alert_status");
            sampleContentsId = cursor.getColumnIndex("sample_contents_id");
            sampleFileSize = cursor.getColumnIndex("sample_file_size");
            sampleDownloadStatus = cursor.getColumnIndex("sample_download_status");
            sampleDownloadedSize = cursor.getColumnIndex("sample_downloaded_size");
            sampleContentsLength = cursor.getColumnIndex("sample_contents_length");
            currentSampleFileFormatType = cursor.getColumnIndex("current_sample_file_format_type");
            currentSampleFileLastModified = cursor.getColumnIndex("current_sample_file_last_modified");
            sampleDownloadFileFormatType = cursor.getColumnIndex("sample_download_file_format_type");
            sampleDownloadFileLastModified = cursor.getColumnIndex("sample_download_file_last_modified");
            sampleFileRedownloadAlertStatus = cursor.getColumnIndex("sample_file_redownload_alert_status");
            promotionSample = cursor.getColumnIndex("promotion_sample");
            supported = cursor.getColumnIndex("supported");
            viewerFlag = cursor.getColumnIndex("viewer_flg");
            sampleViewerFlag = cursor.getColumnIndex("sample_viewer_flg");
            minViewerFlag = cursor.getColumnIndex("min_viewer_flg");
            lastVolNo = cursor.getColumnIndex("last_vol_no");
            lastVolName = cursor.getColumnIndex("last_vol_name");
            lastDtOpen = cursor.getColumnIndex("last_dt_open");
            lastImageUrl = cursor.getColumnIndex("last_image_url");
            lastHasSample = cursor.getColumnIndex("last_has_sample");
            sequelarrival = cursor.getColumnIndex("sequel_arrival");
            downloadStartDate = cursor.getColumnIndex("download_start_date");
            sampleDownloadStartDate = cursor.getColumnIndex("sample_download_start_date");
            checkAlreadyRead = cursor.getColumnIndex("check_already_read");
            minVolNo = cursor.getColumnIndex("min_vol_no");
            maxVolNo = cursor.getColumnIndex("max_vol_no");
            publishType = cursor.getColumnIndex("publish_type");
        }
    }

    private String mEtag = null;

    public void setEtag(String etag) {
        this.mEtag = etag;
    }
}
