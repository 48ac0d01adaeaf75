/*
 * Marker counterpart of BookmarkSyncController: it keeps numeric title and volume ids and uses the
 * same four-state table for a marker sync exchange. saveMarker and deleteMarker send a sync
 * request and advance the state. The MarkerInquiryListener registered in the constructor moves the
 * state on as replies arrive.
 */
package app.bookmark;

import app.afterreading.ViewerBook;
import app.display.Logger2;
import app.format.EbookFormat;
import app.storage.ReaderModel;
import app.storage.BookApi;

import android.os.RemoteException;

public final class MarkerSyncController {
    public int titleId = 0;
    public int volumeNo = 0;
    public final EbookFormat formatType;
    public BookApi storeService = null;
    public boolean active = false;
    public MarkerCallback callback = null;
    public String syncedMarkerData = null;
    public boolean listenerRegistered = false;
    /**
     * Starts at 4 and is replaced by 5, 6 or 7 when a listener event finds no callback.
     */
    public int pendingResult = 4;
    public int state = 0;
    public long lastModified = 0;
    public final MarkerInquiryListener storeListener;

    public MarkerSyncController(ViewerBook activeBook, boolean active) {
        this.storeListener = new MarkerInquiryListener(this);
        // The title id must be numeric or Integer.valueOf throws. An empty volume number becomes
        // 0.
        this.titleId = Integer.valueOf(activeBook.getTitleID()).intValue();
        if (activeBook.getVolNo().equals("")) {
            this.volumeNo = 0;
        } else {
            this.volumeNo = Integer.valueOf(activeBook.getVolNo()).intValue();
        }
        this.formatType = activeBook.getDownloadFileFormatType();
        if (activeBook.getDownloadFileLastModified() != null) {
            this.lastModified = activeBook.getDownloadFileLastModified().longValue();
        }
        new ReaderModel();
        this.storeService = BookApi.getInstance();
        // This class registers the listener only here, and only if the service is already
        // connected. The flag is set even when registration throws.
        if (this.storeService.storeService != null && !this.listenerRegistered) {
            BookApi api = this.storeService;
            MarkerInquiryListener markerInquiryListener = this.storeListener;
            if (api.storeService != null) {
                try {
                    api.storeService.registerStoreMarkerListener(markerInquiryListener);
                } catch (RemoteException e) {
                    Logger2.error(e);
                }
            }
            this.listenerRegistered = true;
        }
        this.active = active;
    }

    // rows are actions, columns are current states; -1 marks a transition that is not allowed
    public final int getNextState(int action) {
        // Example: state 2 with action 6 gives 3, and state 0 with action 6 gives -1.
        return (new int[][]{{1, -1, 1, -1}, {-1, 0, -1, -1}, {-1, 3, -1, -1}, {-1, 3, -1, -1}, {-1, 2, -1, -1},
                {-1, 0, -1, -1}, {-1, -1, 3, -1}, {-1, -1, 3, -1}, {-1, -1, 0, -1}, {-1, -1, -1, 0}, {-1, -1, -1, 0}})[action][this.state];
    }

    public final void changeState(int action) {
        int newstate = (new int[][]{{1, -1, 1, -1}, {-1, 0, -1, -1}, {-1, 3, -1, -1}, {-1, 3, -1, -1}, {-1, 2, -1, -1},
                {-1, 0, -1, -1}, {-1, -1, 3, -1}, {-1, -1, 3, -1}, {-1, -1, 0, -1}, {-1, -1, -1, 0}, {-1, -1, -1, 0}})[action][this.state];
        if (newstate != -1) {
            this.state = newstate;
            Logger2.debug();
            return;
        }
        Logger2.warn();
    }

    public final void saveMarker() {
        // The request is sent before the state check, so it goes out even when action 6 is refused
        // outside state 2. deleteMarker does the same with type 2 and action 7.
        this.storeService.requestSyncMarker(1, this.titleId, this.volumeNo, this.formatType, this.lastModified);
        changeState(6);
        this.syncedMarkerData = null;
    }

    public final void deleteMarker() {
        this.storeService.requestSyncMarker(2, this.titleId, this.volumeNo, this.formatType, this.lastModified);
        changeState(7);
        this.syncedMarkerData = null;
    }
}
