package jp.telbevo.reader.service.synchronization;

import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.service.synchronization.StoreBookMarkListener;
import jp.telbevo.reader.service.synchronization.StoreMarkerListener;
import jp.telbevo.reader.service.synchronization.StoreSyncListener;

/** StoreService, started and bound by BookApi with this interface's name as action. */
interface IStoreService {
    void registerStoreBookMarkListener(StoreBookMarkListener callback);
    void removeRegisterStoreBookMarkListener(StoreBookMarkListener callback);
    void registerStoreMarkerListener(StoreMarkerListener callback);
    void removeRegisterStoreMarkerListener(StoreMarkerListener callback);
    void registerStoreSyncListener(StoreSyncListener callback);
    void removeRegisterStoreSyncListener(StoreSyncListener callback);
    void requestNotification();
    void requestSynchronize(boolean refreshOnly, int shelfSync);
    void requestSuspendSynchronize(int shelfSync);
    void requestSuspendSynchronizeExtend(boolean refreshOnly, int shelfSync);
    void requestBookMarkInquiry(int title, int vol, int fileFormatType, long sectionLastModified);
    void requestGetReadingBook(int title, int vol, int fileFormatType, long sectionLastModified);
    void requestSetReadingBook(in ReadingBookModel model, int fileFormatType, long sectionLastModified);
    void requestSyncBookMark(int sync, int title, int vol, int fileFormatType, long sectionLastModified);
    void requestTitleRecommendList(in int[] title, in int[] vol);
    void requestHistoryRecommendList(boolean first, String track, String uuid);
    void requestSheifSyncInquiry();
    void requestUpdateRecentlyRead(boolean refreshOnly);
    void requestMarkerInquiry(int title, int vol, int fileFormatType, long sectionLastModified);
    void requestViewerEndSyncMarker(int title, int vol, int fileFormatType, long lastModify);
    void requestSyncMarker(int sync, int title, int vol, int fileFormatType, long sectionLastModified);
    void requestFreeReadingInfo();
}
