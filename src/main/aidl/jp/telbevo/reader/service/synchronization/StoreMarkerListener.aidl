package jp.telbevo.reader.service.synchronization;

/** Results of StoreService's marker requests, received by MarkerInquiryListener. */
interface StoreMarkerListener {
    void endMarkerInquiry(int serviceResultId, String responseData);
    void endSyncMarker();
    void failedMarkerInquiry(String errorCode);
    void failedSyncMarker(String errorCode);
}
