/*
 * Receives the store service's marker callbacks and drives a MarkerSyncController's state and
 * results, as BookmarkListener does for bookmarks. Inquiry results 1 and 2 send a sync request
 * with the same id. Result 3 stores and forwards the synced data, and other values return to state
 * 0 with code 3. When no MarkerCallback is set, outcomes are kept in pendingResult as 5 for sync
 * done, 6 for inquiry failure and 7 for sync failure.
 */
package app.bookmark;

import app.display.Logger2;
import app.storage.ReviewConfig;

import jp.telbevo.reader.service.synchronization.StoreMarkerListener;

public final class MarkerInquiryListener extends StoreMarkerListener.Stub {
    public final MarkerSyncController controller;

    public MarkerInquiryListener(MarkerSyncController controller) {
        this.controller = controller;
    }

    @Override
    public final void endMarkerInquiry(int serviceResultId, String resopnceData) {
        Logger2.trace();
        if (serviceResultId == 1) {
            controller.storeService.requestSyncMarker(serviceResultId, controller.titleId, controller.volumeNo, controller.formatType, controller.lastModified);
            controller.changeState(2);
        } else if (serviceResultId == 2) {
            controller.storeService.requestSyncMarker(serviceResultId, controller.titleId, controller.volumeNo, controller.formatType, controller.lastModified);
            controller.changeState(3);
        } else if (serviceResultId == 3) {
            controller.syncedMarkerData = resopnceData;
            controller.changeState(4);
            if (controller.callback != null) {
                controller.callback.receiveCompleteRequestSyncMarker(controller.syncedMarkerData);
            }
        } else {
            controller.changeState(1);
            if (controller.callback != null) {
                controller.callback.receiveCompleteMarker(3);
            }
        }
    }

    @Override
    public final void endSyncMarker() {
        Logger2.trace();
        // State 3 returns to 0 through action 9. failedSyncMarker makes the same move with action
        // 10.
        controller.changeState(9);
        if (controller.callback != null) {
            controller.callback.receiveCompleteMarker(0);
        } else {
            controller.pendingResult = 5;
        }
    }

    @Override
    public final void failedMarkerInquiry(String errorCode) {
        controller.changeState(5);
        Logger2.trace();
        int errorId = ReviewConfig.getInstance().getErrorId(errorCode);
        // A zero id from the config lookup becomes 2 here and 1 in failedSyncMarker, so a failure
        // is never reported as 0.
        if (errorId == 0) {
            errorId = 2;
        }
        if (controller.callback != null) {
            controller.callback.receiveCompleteMarker(errorId);
        } else {
            controller.pendingResult = 6;
        }
    }

    @Override
    public final void failedSyncMarker(String errorCode) {
        Logger2.trace();
        controller.changeState(10);
        int errorId = ReviewConfig.getInstance().getErrorId(errorCode);
        if (errorId == 0) {
            errorId = 1;
        }
        if (controller.callback != null) {
            controller.callback.receiveCompleteMarker(errorId);
        } else {
            controller.pendingResult = 7;
        }
    }
}
