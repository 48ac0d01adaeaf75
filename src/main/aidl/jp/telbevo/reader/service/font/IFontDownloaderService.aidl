package jp.telbevo.reader.service.font;

import jp.telbevo.reader.model.FontModel;
import jp.telbevo.reader.service.font.IFontDownloaderCallback;

/** FontDownloaderService, bound by FontManager with this interface's name as action. */
interface IFontDownloaderService {
    void registerCallback(IFontDownloaderCallback callback);
    void unregisterCallback(IFontDownloaderCallback callback);
    void startDownload(in List<FontModel> fonts);
    void cancelDownload();
}
