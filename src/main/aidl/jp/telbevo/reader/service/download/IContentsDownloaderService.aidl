package jp.telbevo.reader.service.download;

import jp.telbevo.reader.service.download.IContentsDownloaderCallback;

/** ContentsDownloaderService, bound by DownloadManager with this interface's name as action. */
interface IContentsDownloaderService {
    void startDownload(String contentsId, String terminalId, String downloadRootDir, int shelfId, boolean isEnableDownload, long downloadsSize);
    void cancelDownload(String contentsId);
    void updateShelfID(String contentsId, int shelfId);
    void deleteDownload(String contentsId);
    void registerCallback(IContentsDownloaderCallback callback);
    void unregisterCallback(IContentsDownloaderCallback callback);
    void stopDownloadService();
}
