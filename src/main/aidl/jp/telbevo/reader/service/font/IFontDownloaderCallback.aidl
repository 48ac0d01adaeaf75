package jp.telbevo.reader.service.font;

import jp.telbevo.reader.model.FontModel;
import jp.telbevo.reader.service.common.FailureReason;

/** Progress of a font download, sent by FontDownloaderService to FontDownloadCallback. */
interface IFontDownloaderCallback {
    void started(in FontModel fontInfo);
    void inProgress(in FontModel fontInfo, long downloaded);
    void failed(in FontModel fontInfo, in FailureReason failureReason);
    void completed();
    void information(in List fileList);
}
