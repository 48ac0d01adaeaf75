/*
 * Reacts to content events from app.storage on behalf of the viewer footer by reloading the
 * affected title from BookDatabase. For unsupported content, it then asks the controller for the
 * book's status and refreshes that book's thumbnails, in that order and only after the reload. On
 * removal it only reloads.
 */
package jp.telbevo.reader.commonmenu.viewer;

import app.display.Logger2;
import app.error.DatabaseException;
import app.error.ServerException;
import app.storage.BookDatabase;

/**
 * コンテンツの変更に関するイベントの処理を行う。<br/>
 */
public final class ContentEventListener implements app.storage.ContentEventListener {


    /**
     * コントローラー.<br/>
     */
    public final ViewerFooterView controller;

    /**
     * コンストラクタ.<br/>
     *
     * @param controller ViewerFooterView
     */
    public ContentEventListener(ViewerFooterView controller) {
        this.controller = controller;
    }

    @Override
    public final void onNoSupportContent(String contentId) {
        {
            // コンテンツ情報を再取得
            BookDatabase.getInstance().loadTitleMap(contentId);
        }
        // コンテンツのステータスを取得
        controller.getBookStatus(contentId);
        controller.refreshThumbnails(contentId);
    }


    @Override
    public final void onRemove(String contentId) {
        {
            // コンテンツ情報を再取得
            BookDatabase.getInstance().loadTitleMap(contentId);
        }
    }

}
