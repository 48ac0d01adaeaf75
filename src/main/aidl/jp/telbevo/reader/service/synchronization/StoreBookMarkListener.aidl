package jp.telbevo.reader.service.synchronization;

import jp.telbevo.reader.model.ReadingBookModel;

/** Results of StoreService's bookmark requests, received by BookmarkListener. */
interface StoreBookMarkListener {
    void endBookMarkInquiry(int serviceResultId, String responseData);
    void endGetReadingBook(int serviceResultId, String bookmarkData, in ReadingBookModel readingBookModel);
    void endSetReadingBook();
    void endSyncBookMark();
    void failedBookMarkInquiry(String errorCode);
    void failedGetReadingBook(String errorCode);
    void failedSetReadingBook(String errorCode);
    void failedSyncBookMark(String errorCode);
}
