/*
 * Extends a book title model with the state needed to launch the viewer: launch origin, shelf
 * placement, viewer settings, account and font flags, and transferred bookmark and marker data.
 * ViewerHandler fills viewerOptions, accountVerified, fontReady and uniqueKey before the viewer
 * opens. It also reads getContentsType to decide whether fixed-layout handling applies. The two
 * create methods turn the transfer objects into new BookmarkModel and MarkerModel instances, and
 * return null when no transfer was set. getContentsType maps the download file type reported by
 * the superclass onto ContentsType.
 */
package app.afterreading;

import app.model.ViewerSettings;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.model.TransferBookmarkModel;
import jp.telbevo.reader.model.TransferMarkerModel;

public final class ViewerBook extends BookTitleModel {

	/** 起動元 */
	public LaunchSource launchSource = null;
	/** パス */
	public String contentPath = "";
	/** ビューワ設定 */
	public ViewerSettings viewerOptions = null;
	/** ファイル名 */
	public String fileName = null;
	/** タイトル */
	public String titleText = null;
	/** キャッシュキー */
	public String cacheKey = null;
	/** ストア／本棚種別  */
	public ShelfCategory shelfCategory = ShelfCategory.SHELF;
	/** 本棚表示タイプ */
	public ShelfType shelfType = ShelfType.DEFAULT_SHELF;
	/** アカウント認証状況 */
	public boolean accountVerified = false;
	/** フォント読み込み完了状態　*/
	public boolean fontReady = false;
	/** ViewerBookのキー */
	public long uniqueKey = 0L;
	/** 栞情報 */
	public TransferBookmarkModel bookmarkTransfer = null;
	/** マーカ情報 */
	public TransferMarkerModel markerTransfer = null;

	/**
	 * Passes the title model to the superclass constructor; every viewer field starts at its
	 * declared default until ViewerHandler or the caller sets it.
	 */
	public ViewerBook(BookTitleModel titleModel) {
		super(titleModel);
	}

	/**
	 * ViewerBookにセットされたbookmarkTransferから、BookmarkModelを取得する
	 * @return BookmarkModelのインスタンス
	 */
	public final BookmarkModel createBookmarkModel() {
		// Without a bookmark transfer this returns null, so callers must check the result before
		// use.
		if (this.bookmarkTransfer != null) {
			// Each call builds a new BookmarkModel and copies thirteen fields one by one, so a
			// field added to the transfer type is not carried over unless a matching line is added
			// here.
			BookmarkModel bookmark = new BookmarkModel();
			bookmark.setBookmarkID(bookmarkTransfer.getBookmarkID());
			bookmark.setContentsID(bookmarkTransfer.getContentsID());
			bookmark.setBookmarkName(bookmarkTransfer.getBookmarkName());
			bookmark.setRatio(bookmarkTransfer.getRatio());
			bookmark.setOffset(bookmarkTransfer.getOffset());
			bookmark.setPageNo(bookmarkTransfer.getPageNo());
			bookmark.setTextHead(bookmarkTransfer.getTextHead());
			bookmark.setLastupdate(bookmarkTransfer.getLastupdate());
			bookmark.setFlowId(bookmarkTransfer.getFlowId());
			bookmark.setFlowIndex(bookmarkTransfer.getFlowIndex());
			bookmark.setRevision(bookmarkTransfer.getRevision());
			bookmark.setTitleID(bookmarkTransfer.getTitleID());
			bookmark.setVolNo(bookmarkTransfer.getVolNo());
			return bookmark;
		}
		return null;
	}

	/**
	 * @return fileName
	 */
	public final String getFileName() {
		return this.fileName;
	}

	/**
	 * マーカーの情報を設定したMarkerModelを生成する。
	 * @return MarkerModelのインスタンス
	 */
	public final MarkerModel createMarkerModel() {
		// Returns null when no marker transfer is set; otherwise it builds a new MarkerModel from
		// fifteen copied fields, including the update and delete-reserved flags.
		if (this.markerTransfer != null) {
			MarkerModel marker = new MarkerModel();
			marker.setMarkerId(markerTransfer.getMarkerId());
			marker.setTitleId(markerTransfer.getTitleId());
			marker.setVolNo(markerTransfer.getVolNo());
			marker.setUpdateDate(markerTransfer.getUpdateDate());
			marker.setMarkerFlowId(markerTransfer.getMarkerFlowId());
			marker.setMarkerMemo(markerTransfer.getMarkerMemo());
			marker.setMarkerIndex(markerTransfer.getMarkerIndex());
			marker.setMarkerStartOffset(markerTransfer.getMarkerStartOffset());
			marker.setMarkerEndOffset(markerTransfer.getMarkerEndOffset());
			marker.setMarkerString(markerTransfer.getMarkerString());
			marker.setMarkerPos(markerTransfer.getMarkerPos());
			marker.setMarkerType(markerTransfer.getMarkerType());
			marker.setMarkerRevision(markerTransfer.getMarkerRevision());
			marker.setMarkerUpdateFlg(markerTransfer.getMarkerUpdateFlg());
			marker.setMarkerDeleteReserved(markerTransfer.getMarkerDeleteReserved());
			return marker;
		}
		return null;
	}

	/**
	 * @return 種類
	 */
	public final ContentsType getContentsType() {
            
            // The file type reported by the superclass picks the ContentsType; ViewerHandler
            // compares the result against the two EPUB_FXL values to choose fixed-layout
            // behaviour.
            switch (getOneOfTheCurrentFileTypeForDownload()){
            
               case XMDF :
                   return ContentsType.CONTENTS_TYPE_ANDROID_XMDF;
               case EPUB_OMF :
                   // EPUB_OMF maps to the reflowable page type, not to any fixed-layout type.
                   return ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE;
               case EPUB_FXL :
                   return ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL;
               case EPUB_FXL_BW :
                   return ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL_BW;
               case EPUB_AEF :
                   return ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF;  
               case EPUB_AEF_BW :
                   return ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW;    
               // Any file type without a case here yields CONTENTS_TYPE_UNDEFINED rather than an
               // error.
               default :
                   return ContentsType.CONTENTS_TYPE_UNDEFINED;
            }
	}

	/**
	 * @return キャッシュキー
	 */
	public final String getCacheKey() {
		return this.cacheKey;
	}

	/**
	 * @param fileName セットする fileName
	 */
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param titleText セットする titleText
	 */
	public final void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	/**
	 * @param cacheKey セットする cacheKey
	 */
	public final void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
