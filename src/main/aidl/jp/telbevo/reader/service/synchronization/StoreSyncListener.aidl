package jp.telbevo.reader.service.synchronization;

import jp.telbevo.reader.model.NotificationModel;

/** Results of StoreService's shelf sync requests, received by the shelf's ShelfSyncTask. */
interface StoreSyncListener {
    void syncStart();
    void syncProgress(int percent);
    void syncEnd();
    void endNotification(in NotificationModel model);
    void failedNotification(String errort, String message);
    void endSynchronize();
    void failedSynchronize(String errort, String message);
    void endsheifSyncInquiry(int syncMethod, String message);
    void failedsheifSyncInquiry(String errort, String message);
    void endRecommend();
    void failedRecommend(String errort, String message);
    void endFreeReading(int result);
    void failedFreeReading(String errort, String message);
}
