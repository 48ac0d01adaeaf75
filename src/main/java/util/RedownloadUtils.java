/*
 * Decides redownload from the title's supported flag alone.
 */
package util;

import android.content.Context;

import jp.telbevo.reader.model.BookTitleModel;

/**
 * Whether a book whose file changed on the server may be downloaded again. Written from its caller
 * (ContentsDownloaderService.checkFormatChange): only a title this app supports.
 */
public final class RedownloadUtils {

    private RedownloadUtils() {
    }

    public static boolean canRedownload(BookTitleModel model, Context context) {
        // The constant is the receiver, so a null supported value gives false instead of throwing.
        return BookTitleModel.VALUE_SUPPORTED_ON.equals(model.getSupported());
    }
}
