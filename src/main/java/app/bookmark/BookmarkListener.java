/*
 * Receives the store service's bookmark callbacks and turns them into state changes and results on
 * a BookmarkSyncController, writing its fields directly. Sync and inquiry outcomes go to the
 * controller's BookmarkCallback. Reading-position replies go to its AutoBookmarkCallback. When the
 * BookmarkCallback is absent, outcomes are kept in pendingResult as 1 for sync done, 2 for inquiry
 * failure and 3 for sync failure. Reading-position outcomes without a callback are only logged.
 */
package app.bookmark;

import app.display.Logger2;
import app.storage.ReviewConfig;

import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.service.synchronization.StoreBookMarkListener;

public final class BookmarkListener extends StoreBookMarkListener.Stub {
    public final BookmarkSyncController controller;

    public BookmarkListener(BookmarkSyncController controller) {
        this.controller = controller;
    }

    @Override
    public final void endBookMarkInquiry(int serviceResultId, String responseData) {
        Logger2.trace();
        // From state 1, result 1 or 2 sends a sync request with the same id and moves to state 3
        // through action 2 or 3. Result 3 stores the reply and moves to state 2 through action 4.
        // Any other value goes back to state 0 and reports code 3.
        if (serviceResultId == 1) {
            controller.syncService.requestSyncBookMark(serviceResultId, Integer.valueOf(controller.titleId), Integer.valueOf(controller.volumeNo), controller.formatType, controller.lastModified);
            controller.changeState(2);
        } else if (serviceResultId == 2) {
            controller.syncService.requestSyncBookMark(serviceResultId, Integer.valueOf(controller.titleId), Integer.valueOf(controller.volumeNo), controller.formatType, controller.lastModified);
            controller.changeState(3);
        } else if (serviceResultId == 3) {
            controller.syncedBookmarkData = responseData;
            controller.changeState(4);
            if (controller.callback != null) {
                controller.callback.receiveCompleteRequestSyncBookmark(responseData);
            }
        } else {
            controller.changeState(1);
            if (controller.callback != null) {
                controller.callback.receiveCompleteBookmark(3);
            }
        }
    }

    @Override
    public final void endGetReadingBook(int serviceResultId, String bookmarkData, ReadingBookModel readingBookModel) {
        boolean isLatest;
        Logger2.trace();
        // The reply is stored before any check, so the controller keeps the last server model
        // whatever the outcome. readingBookModel must be non-null, because its revision is read
        // next.
        controller.requesting = false;
        controller.bookmarkModel = readingBookModel;
        controller.bookmarkData = bookmarkData;
        int serverRevision = readingBookModel.getRevision();
        // Only a strictly higher server revision is applied. It is recorded before the checks, so
        // a repeat of the same reply takes the else branch and reports 0. Example: local revision
        // 4, server revision 5 with data "x", no veto, and a different local page; revision
        // becomes 5 and the callback gets code 2 with the model and "x".
        if (controller.revision < serverRevision) {
            controller.revision = serverRevision;
            if (bookmarkData != null && !bookmarkData.equals("")) {
                isLatest = true;
            } else {
                isLatest = false;
            }
            // autoBookmarkCallback, when set, may veto applying a newer revision that arrives with
            // data.
            if (isLatest && controller.autoBookmarkCallback != null && !controller.autoBookmarkCallback.receiveCheckAutoBookmark(14, readingBookModel)) {
                isLatest = false;
            }
            if (isLatest) {
                if (controller.autoBookmarkCallback != null) {
                    ReadingBookModel localPosition = controller.autoBookmarkCallback.getCurrentPageReadingBookmarkInfo();
                    // When the viewer already shows this position, code 0 is sent without data.
                    // Otherwise code 2 carries the data.
                    if (controller.isCurrentPosition(localPosition)) {
                        controller.autoBookmarkCallback.receiveCompleteAutoBookmark(0, controller.bookmarkModel, null);
                    } else {
                        controller.autoBookmarkCallback.receiveCompleteAutoBookmark(2, controller.bookmarkModel, bookmarkData);
                    }
                } else {
                    Logger2.warn();
                }
            } else {
                Logger2.warn();
                if (controller.autoBookmarkCallback != null) {
                    controller.autoBookmarkCallback.receiveCompleteAutoBookmark(15, null, null);
                } else {
                    Logger2.warn();
                }
            }
        } else if (controller.autoBookmarkCallback != null) {
            controller.autoBookmarkCallback.receiveCompleteAutoBookmark(0, controller.bookmarkModel, null);
        } else {
            Logger2.warn();
        }
    }

    @Override
    public final void endSetReadingBook() {
        Logger2.trace();
    }

    @Override
    public final void endSyncBookMark() {
        controller.changeState(9);
        if (controller.callback != null) {
            controller.callback.receiveCompleteBookmark(0);
        } else {
            controller.pendingResult = 1;
        }
    }

    @Override
    public final void failedBookMarkInquiry(String errorCode) {
        controller.changeState(5);
        Logger2.trace();
        // A zero id from the config lookup is replaced with 2, so a failure is never reported as
        // 0.
        int errorId = ReviewConfig.getInstance().getErrorId(errorCode);
        if (errorId == 0) {
            errorId = 2;
        }
        if (controller.callback != null) {
            controller.callback.receiveCompleteBookmark(errorId);
        } else {
            controller.pendingResult = 2;
        }
    }

    @Override
    public final void failedGetReadingBook(String errorCode) {
        Logger2.trace();
        controller.requesting = false;
        // Here a zero id becomes 1 instead. The last stored server model is passed along, and it
        // is still null if no reading-position reply has arrived.
        int errorId = ReviewConfig.getInstance().getErrorId(errorCode);
        if (errorId == 0) {
            errorId = 1;
        }
        if (controller.autoBookmarkCallback != null) {
            controller.autoBookmarkCallback.receiveCompleteAutoBookmark(errorId, controller.bookmarkModel, null);
        } else {
            Logger2.warn();
        }
    }

    @Override
    public final void failedSetReadingBook(String errorCode) {
        Logger2.trace();
    }

    @Override
    public final void failedSyncBookMark(String errorCode) {
        Logger2.trace();
        // State 3 returns to 0 through action 10 before the error is reported.
        controller.changeState(10);
        int errorId = ReviewConfig.getInstance().getErrorId(errorCode);
        if (errorId == 0) {
            errorId = 1;
        }
        if (controller.callback != null) {
            controller.callback.receiveCompleteBookmark(errorId);
        } else {
            controller.pendingResult = 3;
        }
    }
}
