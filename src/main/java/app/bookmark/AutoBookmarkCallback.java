/*
 * Lets a viewer veto a newer server reading position, supply its current page, and receive the
 * outcome code.
 */
package app.bookmark;

import jp.telbevo.reader.model.ReadingBookModel;

public interface AutoBookmarkCallback {
    boolean receiveCheckAutoBookmark(int i, ReadingBookModel readingBookModel);

    ReadingBookModel getCurrentPageReadingBookmarkInfo();

    void receiveCompleteAutoBookmark(int i, ReadingBookModel readingBookModel, String bookmarkData);
}
