/*
 * Plain holder that ties a bookmark to the viewer controller and the click listener that uses
 * them; it does no work itself.
 */
package jp.telbevo.reader.commonmenu.viewer;

import app.ui.listeners.ViewerController;
import jp.telbevo.reader.model.BookmarkModel;

public final class BookmarkItem {
    /**
     * しおり.<br>
     */
    public BookmarkModel bookmark;
    /**
     * コントローラー.
     */
    public ViewerController controller;
    /**
     * しおりクリック時のリスナ.<br/>
     */
    public BookmarkClickListener clickListener;
}
