/*
 * Receives bookmark sync result codes and the synced bookmark data.
 */
package app.bookmark;

public interface BookmarkCallback {
    void receiveCompleteBookmark(int i);

    void receiveCompleteRequestSyncBookmark(String bookmarkData);
}
