/*
 * Holds metadata for one book: identity and bibliographic strings, protection type, display size,
 * thumbnail bytes with their type and size, feature flags, and groupNum search groups kept as five
 * parallel arrays. The constructor validates codes, numeric ranges and array lengths through
 * ArgumentCheck.getInstance(), then stores every argument as given, so the arrays are kept by
 * reference. Plain getters return fields directly. The per-group getters take a short index that
 * is checked against that array's length before the element is read.
 */
package jp.co.welrirel.android.xmdf;

public class SimpleBookInfo {
	/**
	 * Protection codes 0..3 and 5 are plain values, not bits; 4 is taken by XE_STABLE_HELP_PAGE,
	 * which is checked as a table-kind flag instead.
	 */
	public static final int XE_PROTECT_OTHER = 0;
	public static final int XE_PROTECT_FREE = 1;
	public static final int XE_PROTECT_PASSWORD = 2;
	public static final int XE_PROTECT_TICKET = 3;
	public static final int XE_STABLE_HELP_PAGE = 4;
	public static final int XE_PROTECT_KEYFILE = 5;
	/**
	 * Table kinds from END (8) up to KANJI (128) are single bits, checked together with HELP_PAGE
	 * (4) as flags.
	 */
	public static final int XE_STABLE_KIND_END = 8;
	public static final int XE_STABLE_KIND_BLANK = 16;
	public static final int XE_STABLE_KIND_WILD = 32;
	public static final int XE_STABLE_KIND_NOKANJI = 64;
	public static final int XE_STABLE_KIND_KANJI = 128;
	/**
	 * Thumbnail file types are plain codes 0..3.
	 */
	public static final int FILETYPE_UNKNOWN = 0;
	public static final int FILETYPE_IMAGE_PNG = 1;
	public static final int FILETYPE_IMAGE_JPEG = 2;
	public static final int FILETYPE_IMAGE_CCF = 3;

	private String idType;
	private String id;
	private String title;
	private String author;
	private String publisher;
	private String url;
	private short protectType;
	private String contentsType;
	private String archiveType;
	private String memo;
	private String defaultCcs;
	private String productCode;
	private String prevProductCode;
	private String storeName;
	private String introduction;
	private String volumeNo;
	private short displaySizeX;
	private short displaySizeY;
	private long thumbnailImageType;
	private long thumbnailImageSize;
	private byte[] thumbnailImage;
	private boolean bookmarkFlag;
	private boolean wordBookFlag;
	private boolean jumpSearchRootFlag;
	private boolean jumpSearchFlag;
	private boolean searchAllFlag;
	private short groupNum;
	private short[] tableKind;
	private long[] pageID;
	private short[] inputType;
	private String[] tableName;
	private String[] shortTableName;

	public SimpleBookInfo(String idType, String id, String title, String author,
			String publisher, String url, short protectType,
			String contentsType, String archiveType, String memo,
			String defaultCcs, String productCode, String prevProductCode,
			String storeName, String introduction, String volumeNo,
			short displaySizeX, short displaySizeY, long thumbnailImageType,
			long thumbnailImageSize, byte[] thumbnailImage,
			boolean bookmarkFlag, boolean wordBookFlag,
			boolean jumpSearchRootFlag, boolean jumpSearchFlag,
			boolean searchAllFlag, short groupNum, short[] tableKind,
			long[] pageID, short[] inputType, String[] tableName,
			String[] shortTableName) {

		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		// protectType is checked against the five protection codes; 4 is not among them.
		argcheck.checkdefineFlag(protectType, new int[] {
				XE_PROTECT_FREE, XE_PROTECT_PASSWORD, XE_PROTECT_TICKET,
				XE_PROTECT_KEYFILE, XE_PROTECT_OTHER });
		argcheck.check(Short.MIN_VALUE, Short.MAX_VALUE, displaySizeX);
		argcheck.check(Short.MIN_VALUE, Short.MAX_VALUE, displaySizeY);
		// The long type code is narrowed to int before it is compared with the four file-type
		// codes.
		argcheck.checkdefineFlag((int) thumbnailImageType, new int[] {
				FILETYPE_UNKNOWN, FILETYPE_IMAGE_PNG, FILETYPE_IMAGE_JPEG,
				FILETYPE_IMAGE_CCF });
		// thumbnailImageSize must fit an unsigned 32-bit value, 0..0xffffffff.
		argcheck.check(0, 0xffffffffL, thumbnailImageSize);
		// groupNum is bounded to 0..32767, so a negative group count is out of range.
		argcheck.check(0, Short.MAX_VALUE, groupNum);
		// With zero groups the five arrays are not examined and may be null; with any groups each
		// array's length is read, and a null array throws NullPointerException here.
		if (groupNum != 0) {
			// Kind, range and flag checks on an array's contents run only when checkCount accepts
			// its length against groupNum.
			if (argcheck.checkCount(tableKind.length, groupNum)) {
				argcheck.checkflag(
						tableKind,
						new int[] {
								XE_STABLE_KIND_KANJI,
								XE_STABLE_KIND_NOKANJI,
								XE_STABLE_KIND_WILD,
								XE_STABLE_KIND_BLANK,
								XE_STABLE_KIND_END,
								XE_STABLE_HELP_PAGE
						});
			}
			if (argcheck.checkCount(pageID.length, groupNum)) {
				// Page IDs are checked as unsigned 32-bit values.
				argcheck.check(0, 0xffffffffL, pageID);
			}
			if (argcheck.checkCount(inputType.length, groupNum)) {
				// Input types reuse the four search-type bits from SearchDisplayInfo; NONE (0) is
				// not in the list.
				argcheck.checkflag(inputType, new int[] {
						 SearchDisplayInfo.XE_SEARCH_TYPE_NORMAL,
						 SearchDisplayInfo.XE_SEARCH_TYPE_WILDCARD,
						 SearchDisplayInfo.XE_SEARCH_TYPE_BLANKWORD,
						 SearchDisplayInfo.XE_SEARCH_TYPE_TAILWORD });
			}
			// Table names and short names get only the length check; their strings are not
			// inspected.
			argcheck.checkCount(tableName.length, groupNum);
			argcheck.checkCount(shortTableName.length, groupNum);
		}

		this.idType = idType;
		this.id = id;
		this.title = title;
		this.author = author;
		this.publisher = publisher;
		this.url = url;
		this.protectType = protectType;
		this.contentsType = contentsType;
		this.archiveType = archiveType;
		this.memo = memo;
		this.defaultCcs = defaultCcs;
		this.productCode = productCode;
		this.prevProductCode = prevProductCode;
		this.storeName = storeName;
		this.introduction = introduction;
		this.volumeNo = volumeNo;
		this.displaySizeX = displaySizeX;
		this.displaySizeY = displaySizeY;
		this.thumbnailImageType = thumbnailImageType;
		this.thumbnailImageSize = thumbnailImageSize;
		this.thumbnailImage = thumbnailImage;
		this.bookmarkFlag = bookmarkFlag;
		this.wordBookFlag = wordBookFlag;
		this.jumpSearchRootFlag = jumpSearchRootFlag;
		this.jumpSearchFlag = jumpSearchFlag;
		this.searchAllFlag = searchAllFlag;
		this.groupNum = groupNum;
		this.tableKind = tableKind;
		this.pageID = pageID;
		this.inputType = inputType;
		this.tableName = tableName;
		this.shortTableName = shortTableName;
	}

	public String getArchiveType() {
		return archiveType;
	}

	public String getAuthor() {
		return author;
	}

	public boolean getBookmarkFlag() {
		return bookmarkFlag;
	}

	public String getContentsType() {
		return contentsType;
	}

	public String getDefaultCss() {
		return defaultCcs;
	}

	public short getDisplaySizeX() {
		return displaySizeX;
	}

	public short getDisplaySizeY() {
		return displaySizeY;
	}

	public short getGroupNum() {
		return groupNum;
	}

	public String getID() {
		return id;
	}

	public String getIDType() {
		return idType;
	}

	public short getInputType(short i) {
		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		// Index i is checked against inputType.length, not groupNum; getPageID, getShortTableName,
		// getTableKind and getTableName guard their arrays the same way.
		argcheck.checkCountFn(inputType.length, i);
		return inputType[i];
	}

	public String getIntroduction() {
		return introduction;
	}

	public boolean getJumpSearchFlag() {
		return jumpSearchFlag;
	}

	public boolean getJumpSearchRootFlag() {
		return jumpSearchRootFlag;
	}

	public String getMemo() {
		return memo;
	}

	public long getPageID(short i) {
		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		argcheck.checkCountFn(pageID.length, i);
		return pageID[i];
	}

	public String getPrevProductCode() {
		return prevProductCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public short getProtectType() {
		return protectType;
	}

	public String getPublisher() {
		return publisher;
	}

	public boolean getSearchAllFlag() {
		return searchAllFlag;
	}

	public String getShortTableName(short i) {
		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		argcheck.checkCountFn(shortTableName.length, i);
		return shortTableName[i];
	}

	public String getStoreName() {
		return storeName;
	}

	public short getTableKind(short i) {
		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		argcheck.checkCountFn(tableKind.length, i);
		return tableKind[i];
	}

	public String getTableName(short i) {
		ArgumentCheck argcheck = ArgumentCheck.getInstance();
		argcheck.checkCountFn(tableName.length, i);
		return tableName[i];
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up in this object.
	 */
	public byte[] getThumbnailImage() {
		return thumbnailImage;
	}

	public long getThumbnailImageSize() {
		return thumbnailImageSize;
	}

	public long getThumbnailImageType() {
		return thumbnailImageType;
	}

	public String getTitle() {
		return title;
	}

	public String getURL() {
		return url;
	}

	public String getVolumeNo() {
		return volumeNo;
	}

	public boolean getWordBookFlag() {
		return wordBookFlag;
	}
}
