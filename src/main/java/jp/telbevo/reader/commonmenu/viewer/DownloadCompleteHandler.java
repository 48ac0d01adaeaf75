/*
 * Handles one download-finished message for the viewer. It reads the content id from the message
 * data and refreshes that id's download state in the footer. It then loads the title's record from
 * BookDatabase. If the record's status is download-complete, it drops the matching entry from the
 * viewer's list of active downloads. Nothing happens while the viewer has no controller, and a
 * failed database read is logged and ends handling.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.os.Handler;
import android.os.Message;

import app.ui.listeners.ViewerController;
import app.display.Logger2;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.DownloadInfo;
import app.storage.BookDatabase;

/**
 * DownloadCompleteHandler
 */
public final class DownloadCompleteHandler extends Handler {

    public final ViewerBaseActivity viewer;

    /**
     * @param viewer ビューア画面
     */
    public DownloadCompleteHandler(ViewerBaseActivity viewer) {
        super();
        this.viewer = viewer;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The content id comes from the "contents_id" key of the message's data Bundle.
        String contentId = msg.getData().getString("contents_id");
        ViewerController viewerController = this.viewer.mController;
        if (null != viewerController){
            ViewerFooterView viewerFooterView = viewerController.bottomBar;
            if (null != viewerFooterView){
                viewerFooterView.updateDownloadProgress(contentId);
            }
            BookTitleModelSmall bookTitleModel = null;
            try {
                bookTitleModel = BookDatabase.getInstance().getBookTitle(contentId);
            } catch (Exception e) {
                Logger2.printException(e);
                Logger2.error();
                return;
            }
            if(bookTitleModel.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE){
                // Breaking right after the remove is required, because going on with the for-each
                // after changing the list would throw ConcurrentModificationException; only the
                // first entry with a matching id is removed.
                for (DownloadInfo downloadInfo : this.viewer.mDownloads) {
                    if(downloadInfo.getContentsId().equals(contentId)){
                        this.viewer.mDownloads.remove(downloadInfo);
                        break;
                    }
                }
            }
        }
    }
}
