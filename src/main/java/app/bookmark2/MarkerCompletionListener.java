/*
 * Marker-sync callback for the bookmark screen. Completion posts message 1013 with false to the
 * PageLoader's fragment handler, and server data goes to PageLoader.sendStatistics with code 21.
 */
package app.bookmark2;

import androidx.fragment.app.FragmentActivity;

import app.bookmark.MarkerCallback;

/**
 * The bookmark screen's listener of the marker sync: server data to answer opens the sync
 * dialog (result 21); a finished or failed sync shows the list again (message 1013).
 */
public final class MarkerCompletionListener implements MarkerCallback {
    /**
     * Must be a PageLoader or null when callbacks arrive, or the cast throws.
     */
    public FragmentActivity activity;

    @Override
    public void receiveCompleteMarker(int errorCode) {
        PageLoader pageLoader = (PageLoader) activity;
        if (pageLoader != null && pageLoader.fragmentListener != null) {
            // The error code is not passed on; the message carries only Boolean false.
            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1013, false));
        }
    }

    @Override
    public void receiveCompleteRequestSyncMarker(String markerData) {
        PageLoader.sendStatistics(21, markerData);
    }
}
