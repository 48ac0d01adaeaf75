/*
 * Bookmark-sync callback for the bookmark screen. Completion posts message 1003 with false to the
 * PageLoader's fragment handler. Server data is passed to the static PageLoader.sendStatistics
 * with code 11, which needs no activity.
 */
package app.bookmark2;

import androidx.fragment.app.FragmentActivity;

import app.bookmark.BookmarkCallback;

/**
 * The bookmark screen's listener of the bookmark sync: server data to answer opens the sync
 * dialog (result 11); a finished or failed sync shows the list again (message 1003).
 */
public final class ErrorDialogRunnable implements BookmarkCallback {
    /**
     * Must be set by the owner, and be a PageLoader or null, before callbacks arrive; any other
     * activity type fails the cast.
     */
    public FragmentActivity activity;

    @Override
    public void receiveCompleteBookmark(int result) {
        PageLoader pageLoader = (PageLoader) activity;
        if (pageLoader != null && pageLoader.fragmentListener != null) {
            // The result code is not forwarded: the message carries only Boolean false, whatever
            // the outcome.
            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1003, false));
        }
    }

    @Override
    public void receiveCompleteRequestSyncBookmark(String bookmarkData) {
        // Static, so it runs even while activity is null.
        PageLoader.sendStatistics(11, bookmarkData);
    }
}
