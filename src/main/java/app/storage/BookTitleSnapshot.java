/*
 * Immutable copy of one BookTitleModel, taken together with its list position and group. Most
 * fields are copied as they are, while a few are converted: the purchase date to a formatted
 * string, the speech flag to text, the sizes to int, and a category of -1 to 0.
 */
package app.storage;

import java.sql.Date;

import app.display.DateFormatType;
import app.format.EbookFormat;
import jp.telbevo.reader.model.BookTitleModel;

/** 蔵書データの実体 */
public final class BookTitleSnapshot {
	/**
	 * index and group come from the constructor arguments, not from the model.
	 */
	public final int index;
	public final int group;
	public final String orderGroup;
	public final String titleId;
	public final String contentsId;
	public final String volNo;
	public final int size;
	public final String lastModified;
	public final int dispOrder;
	public final String title;
	public final String publishTypeId;
	public final String orderByGenre;
	public final String textToSpeech;
	public final String supported;
	public final String purchaseDate;
	public final String company;
	public final String contentsName;
	public final String imageUrl;
	public final String volName;
	public final String closeDate;
	public final String etag;
	public final String authorNameKana;
	public final String authorName;
	public final String readExpiration;
	public final String status;
	public final String releaseDate;
	public final int viewerFlg;
	public final String titleKana;
	public final int downloadedSize;
	public final String relatedPayTitleId;
	public final int categoryId;
	public final int restrictNumber;
	public final int keepFlg;
	public final int hasSeries;
	public final int pageNum;
    /**書籍の最新のファイルのフォーマット種別*/
    public final EbookFormat currentFileFormatType;
    /** 書籍の最新のファイルの最終更新日時 */
    public final Long currentFileLastModified;
    /** 書籍をダウンロードしたときのファイルの最終更新日時*/
    public final Long downloadFileLastModified;
    /** ファイルの再ダウンロードアラート状態*/
    public final int fileRedownloadAlertStatus;
	
	public BookTitleSnapshot(BookTitleModel target, int pos, int group) {
		this.index = pos;
		this.group = group;
		this.titleId = target.getTitleID();
		this.volNo = target.getVolNo();
		this.dispOrder = target.getDispOrder();
		this.title = target.getTitle();
		this.titleKana = target.getTitle_kana();
		this.authorName = target.getAuthorName();
		this.authorNameKana = target.getAuthor_name_kana();
		this.contentsName = target.getContentsName();
		this.volName = target.getVolName();
		this.company = target.getCompany();
		this.imageUrl = target.getImageURL();
		Date date = target.getPurchaseDate();
		if (date != null) {
			// Formatted with the ISO DateFormatType pattern; a null date stays null.
			this.purchaseDate = DateFormatType.ISO.getSimpleDateFormat().format(date);
		} else {
			this.purchaseDate = null;
		}
		this.readExpiration = target.getRead_expiration();
		this.contentsId = target.getContentsID();
		// Cast to int, so any part beyond the int range or any fraction is lost; downloadedSize is
		// treated the same way.
		this.size = (int) target.getSize();
		this.publishTypeId = target.getPublish_type_id();
		this.orderByGenre = target.getOrder_by_genre();
		this.supported = target.getSupported();
		this.hasSeries = target.getHasSeries();
		this.pageNum = target.getPage_num();
		this.lastModified = target.getLastModified();
		this.closeDate = target.getCloseDate();
		this.releaseDate = target.getRelease_date();
		// Stored as the text "true" or "false".
		this.textToSpeech = Boolean.toString(target.getTextToSpeechFlg());
		this.restrictNumber = target.getRestrictNumber();
		this.orderGroup = target.getOrderGroup();
		this.relatedPayTitleId = target.getRelated_pay_title_id();

		this.currentFileFormatType = target.getCurrentFileFormatType();
        this.currentFileLastModified = target.getCurrentFileLastModified();
        this.downloadFileLastModified = target.getDownloadFileLastModified();
        this.fileRedownloadAlertStatus = target.getFileRedownloadAlertStatus();

        this.status = target.getStatus().toString();
		this.downloadedSize = (int) target.getDownloaded_size();
        // -1 becomes 0; every other ID, for example 12, is kept as it is.
        if ( target.getCategory_id() == -1){
        	this.categoryId = 0;
        }else{
        	this.categoryId = target.getCategory_id();
        }
		this.etag = target.getEtag();
		this.viewerFlg = target.getViewer_flg();
		this.keepFlg = target.getKeep_flg();
	}
}
