/*
 * Receives the font download service's callbacks through the binder stub and shows them on the
 * progress dialog of the FontDownloadController stored in FontManager.currentListener by
 * FontManager.register. information() supplies the font list and its size. inProgress() updates
 * the matching font's downloaded size and recomputes a percentage. completed() switches the dialog
 * to its finished state unless failed() has already marked the controller as failed. Every
 * callback except failed() does nothing when no controller is registered, and failed() does
 * nothing beyond logging, so events after FontManager.unregister are dropped.
 */
package app.storage;

import android.content.Context;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SyncProgressDialog;
import app.display.Logger2;
import app.fontdownload.FontDownloadStatus;
import app.fontdownload.FontProgressDialog;
import app.download.FontDownloadController;
import jp.telbevo.reader.model.FontModel;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.service.font.IFontDownloaderCallback;

public final class FontDownloadCallback extends IFontDownloaderCallback.Stub {
    public FontDownloadCallback() {
    }

    public void started(FontModel fontInfo) {
        if (FontManager.currentListener != null) {
            Logger2.debug();
        }
    }

    public void completed() {
        FontDownloadController task = FontManager.currentListener;
        if (task != null) {
            Logger2.debug();
            FontDownloadController holder = task;
            FontProgressDialog dialog = (FontProgressDialog) holder.dialog;
            Context context = (Context) holder.context;
            // Progress is set to 100 even when the status is a failure; only the message and
            // button changes depend on the check below.
            dialog.setProgress(100);
            // An earlier failure keeps its failure display; otherwise the message and the positive
            // button's text change, the button is enabled, and the status becomes DLFONT_FINISH.
            if ((FontDownloadStatus) holder.status != FontDownloadStatus.DLFONT_FAILURE) {
                dialog.setMessage(context.getString(2131820673));
                dialog.setIndeterminate(false);
                Button button = dialog.getButton(-1);
                button.setText(context.getString(2131820625));
                button.setEnabled(true);
                holder.status = FontDownloadStatus.DLFONT_FINISH;
            }
        }
    }

    public void failed(FontModel fontInfo, FailureReason failureReason) {
        fontInfo.getFilename();
        Logger2.error();
        FontDownloadController task = FontManager.currentListener;
        if (task != null) {
            Logger2.debug();
            FontDownloadController holder = task;
            FontDownloadController.showFailure(holder, failureReason);
            holder.status = FontDownloadStatus.DLFONT_FAILURE;
        }
    }

    public void inProgress(FontModel fontInfo, long downloaded) {
        FontDownloadController task = FontManager.currentListener;
        if (task != null) {
            Logger2.debug();
            FontDownloadController holder = task;
            ArrayList fonts = (ArrayList) holder.fonts;
            if (fonts != null) {
                int size = fonts.size();
                long totalDownloaded = 0L;
                int i = 0;
                while (i < size) {
                    FontModel font = (FontModel) fonts.get(i);
                    i++;
                    // Filenames are matched exactly with compareTo, and every font with the same
                    // name takes the newly reported size.
                    if (fontInfo.getFilename().compareTo(font.getFilename()) == 0) {
                        font.setDownloadedSize(downloaded);
                    }
                    // The sum covers every font in the list, so fonts that have not reported in
                    // this call still add their stored sizes.
                    totalDownloaded += font.getDownloadedSize();
                }
                // The summed size is divided by totalCount, which information() sets to the number
                // of fonts, then scaled and truncated: a sum of 3 with totalCount 4 gives 75. An
                // empty list gives 0.0/0, which is NaN and casts to 0.
                int percent = (int) ((double) totalDownloaded / task.totalCount * 100.0);
                Logger2.debug();
                SyncProgressDialog dialog = (FontProgressDialog) holder.dialog;
                dialog.setProgress(percent);
                // Only exactly 100 makes the dialog indeterminate; completed() clears that again
                // unless the download has failed.
                if (100 == percent) {
                    dialog.setIndeterminate(true);
                }
            }
        }
    }

    public void information(List fileList) {
        FontDownloadController task = FontManager.currentListener;
        if (task != null) {
            Logger2.debug();
            FontDownloadController holder = task;
            // The list is copied so the controller owns its own list, but the FontModel elements
            // are shared, and inProgress() updates their sizes in place.
            ArrayList fonts = new ArrayList<>(fileList);
            holder.fonts = fonts;
            task.totalCount = fonts.size();
        }
    }
}
