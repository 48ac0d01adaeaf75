package jp.telbevo.reader.service.download;

import jp.telbevo.reader.service.common.FailureReason;

/** Progress of a book download, sent by ContentsDownloaderService to DownloadCallback. */
interface IContentsDownloaderCallback {
    void started(String bookKey, int progress);
    int restarted(String bookKey, int progress);
    void inProgress(String bookKey, long current, int total);
    void completed(String bookKey, int method);
    void failed(String bookKey, in FailureReason reason);
}
