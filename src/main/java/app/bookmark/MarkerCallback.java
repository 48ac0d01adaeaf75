/*
 * Receives marker sync result codes and the synced marker data.
 */
package app.bookmark;

public interface MarkerCallback {
    void receiveCompleteMarker(int errorCode);

    void receiveCompleteRequestSyncMarker(String str);
}
