/*
 * Click handler that jumps the item's controller to the item's bookmark, and does nothing unless
 * the item has both a bookmark and a controller.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.View;

/**
 * しおりクリック時のハンドラ.<br/>
 */
public final class BookmarkClickListener implements View.OnClickListener {
    public final BookmarkItem item;
    /**
     * コンストラクタ.<br/>
     *
     * @param item BookmarkItem
     */
    public BookmarkClickListener(BookmarkItem item) {
        this.item = item;
    }
    @Override
    public final void onClick(View v) {
        if (item.bookmark != null) {
            if (item.controller != null) {
                item.controller.jumpToBookmark(item.bookmark);
            }
        }
    }
}
