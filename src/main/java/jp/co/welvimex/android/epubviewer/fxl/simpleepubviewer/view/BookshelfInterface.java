package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.view;

/**
 * 本棚画面
 */
public interface BookshelfInterface {
		
	/**
	 * EpubViewerが表示中かどうかを返します。
	 * @return EpubViewerが表示中であれば、true
	 */
	public boolean isViewerVisible();
	
	/**
	 * 自動しおりを使用するかどうかを指定します。
	 * @param autoBookmark
	 */
	public void setAutoBookmark(boolean autoBookmark);
}
