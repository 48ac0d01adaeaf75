/*
 * Relays download events to the handlers registered in viewer.mDownloads. Each callback locks that
 * list, finds the first DownloadInfo whose contents ID matches, and takes its progress, start,
 * finish or failure handler. It then posts a message whose Bundle carries the content ID and
 * either the start place ordinal and shelf ID or, on failure, the reason. The message is sent
 * after the lock is released. endDownload also drops the content from the viewer's
 * DownloadRegistry, and postRefreshShelf passes straight on to the viewer.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.storage.DownloadListener;
import app.storage.ShelfKind;
import app.helper.PreferenceEditor;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.shelf.DownloadInfo;

public final class ViewerDownloadListener implements DownloadListener {
    public final ViewerBaseActivity viewer;

    public ViewerDownloadListener(ViewerBaseActivity viewer) {
        this.viewer = viewer;
    }

    @Override
    public void progressDownload(String contentId, long fileLength, ShelfKind place, int shelfId) {
        Handler handler = null;
        DownloadInfo info = null;
        synchronized (viewer.mDownloads) {

            ArrayList<DownloadInfo> downloads = viewer.mDownloads;
            for (DownloadInfo item : downloads) {
                // info is assigned on every pass, so after a miss it holds the last item rather
                // than null; the send below is skipped because handler stays null.
                info = item;
                // contentId must not be null here, since equals is called on it.
                if (contentId.equals(info.getContentsId())) {
                    handler = info.getProgressHandler();
                    break;
                }
            }
        }

        // Both handler and info are checked before a message is built; on a miss handler is still
        // null, so nothing is sent.
        if (info != null && handler != null) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("contents_id", contentId);
            data.putLong("byte", fileLength);
            // The place is sent as its ordinal, so a receiver turns it back into a ShelfKind
            // through values().
            data.putInt("download_start_place", place.ordinal());
            data.putInt("download_shelf_id", shelfId);
            msg.setData(data);

            handler.sendMessage(msg);
        }
    }

    @Override
    public void beginDownload(String contentId, ShelfKind place, int shelfId) {
        Handler handler = null;
        synchronized (viewer.mDownloads) {

            ArrayList<DownloadInfo> downloads = viewer.mDownloads;
            for (DownloadInfo item : downloads) {
                if (contentId.equals(item.getContentsId())) {
                    handler = item.getStartHandler();
                    break;
                }
            }
        }

        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle data = PreferenceEditor.createBundle("contents_id", contentId);
            data.putInt("download_start_place", place.ordinal());
            data.putInt("download_shelf_id", shelfId);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void endDownload(String contentId, ShelfKind place, int shelfId, String filePath) {
        Handler handler = null;
        synchronized (viewer.mDownloads) {

            ArrayList<DownloadInfo> downloads = viewer.mDownloads;
            for (DownloadInfo item : downloads) {
                if (contentId.equals(item.getContentsId())) {
                    handler = item.getFinishHandler();
                    break;
                }
            }
        }
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle data = PreferenceEditor.createBundle("contents_id", contentId);
            data.putInt("download_start_place", place.ordinal());
            data.putInt("download_shelf_id", shelfId);
            msg.setData(data);
            handler.sendMessage(msg);
        }
        DownloadRegistry registry = viewer.mDownloadInstance;

        // The registry entry is removed even when no handler matched.
        if (contentId != null) {
            registry.downloadInstances.remove(contentId);
        }
    }

    @Override
    public void failedDownload(String contentId, FailureReason reason) {

        Handler handler = null;
        synchronized (viewer.mDownloads) {
            ArrayList<DownloadInfo> downloads = viewer.mDownloads;
            for (DownloadInfo item : downloads) {
                if (contentId.equals(item.getContentsId())) {
                    handler = item.getFailedHandler();
                    break;
                }
            }
        }
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("contents_id", contentId);
            // The failure reason goes into the bundle as a Parcelable, next to the content ID.
            data.putParcelable("reason", reason);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void postRefreshShelf() {
        viewer.postRefreshViewerShelf();
    }
}
