/*
 * Runs one font download behind a progress dialog. The constructor turns the chosen families into
 * a list of distinct font files, builds the dialog with its button disabled, and starts
 * FontManager and a FontReadyWaiter. The main-thread handler then either hands the files to the
 * service (message 0) or records a failure and closes (any other message). applyItems registers
 * the controller with FontManager before the download starts, and dismissDialog unregisters it, so
 * the two calls bracket the time during which callbacks can reach it. status ends as the outcome:
 * FAILURE is set by showFailure or by a refused start, and CANCEL is set when the dialog closes
 * with nothing recorded.
 */
package app.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.ResourceBundle;

import app.display.Logger2;
import app.error.DownloadException;
import app.error.ServerException;
import app.fontdownload.FontDownloadStatus;
import app.fontdownload.FontProgressDialog;
import app.fontdownload.FontReadyWaiter;
import app.fontdownload.ProgressDialogCancelListener;
import app.fontdownload.ProgressDialogClickListener;
import app.model.FontFamily;
import app.storage.FontManager;
import jp.telbevo.reader.model.FontModel;
import jp.telbevo.reader.service.common.FailureReason;

/**
 * One download of the chosen fonts (app.model.FontFamily) through the font download service: its
 * progress dialog, the service's files (fonts, totalCount) and outcome (status). FontManager
 * reports the service's callbacks to it while it is registered.
 */
public final class FontDownloadController {
    public final Activity context;
    public final FontProgressDialog dialog;
    public final FontManager fontManager;
    /** The files the service downloads (FontModel). */
    public ArrayList fonts = new ArrayList();
    public int totalCount;
    public FontDownloadStatus status = null;
    /**
     * Only dismissDialog sets this to false, so it stays true from construction until the download
     * ends.
     */
    public boolean dialogShown = true;
    /** what 0: the service is bound, the download starts; 1: no service, the dialog closes. */
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 0) {
            startDownload();
        } else {
            status = FontDownloadStatus.DLFONT_FAILURE;
            dismissDialog(this);
        }
        return true;
    });

    public FontDownloadController(Activity activity, ArrayList families) {
        this.context = activity;
        // Each family maps to a file name read from this bundle, and any family other than
        // TUKUSHI_MINCHO gets the gothic name.
        ResourceBundle res = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        for (Object family : families) {
            String key = family == FontFamily.TUKUSHI_MINCHO ? "FontMainNameXMDF" : "FontMainGothicNameXMDF";
            FontModel font = new FontModel(res.getString(key).trim());
            // Files are deduplicated by name. For example, two non-mincho families give one gothic
            // file, so totalCount is 1.
            if (!containsFile(fonts, font.getFilename())) {
                fonts.add(font);
            }
        }
        totalCount = fonts.size();
        dialog = new FontProgressDialog(this, activity);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(2131820625), new ProgressDialogClickListener(this, 0));
        dialog.setOnCancelListener(new ProgressDialogCancelListener(this, 0));
        // The button is disabled as soon as the dialog shows, and only showFailure enables it
        // again.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false));
        fontManager = FontManager.getInstance();
        fontManager.start(activity);
        // The manager is started before the waiter, which is handed this controller.
        new FontReadyWaiter(this).start();
    }

    /**
     * Compares file names with equals in a linear scan of the list.
     */
    private static boolean containsFile(ArrayList fonts, String filename) {
        for (Object font : fonts) {
            if (((FontModel) font).getFilename().equals(filename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On refusal the status is set to FAILURE before dismissDialog runs, so dismissDialog keeps it
     * instead of writing CANCEL.
     */
    private void startDownload() {
        if (!applyItems(fonts)) {
            status = FontDownloadStatus.DLFONT_FAILURE;
            dismissDialog(this);
        }
    }

    /** Hands the files to the download service while it reports here; false when it refuses them. */
    public boolean applyItems(ArrayList items) {
        try {
            // Registration comes first, so the controller is already registered when the files are
            // handed over. If the start throws, the controller stays registered until
            // dismissDialog unregisters it.
            FontManager.register(this);
            fontManager.startDownload(items);
            return true;
        } catch (DownloadException | ServerException e) {
            Logger2.error(e);
            return false;
        }
    }

    /** A file failed: the dialog tells the reason and offers its button to close. */
    public static void showFailure(FontDownloadController controller, FailureReason reason) {
        // Does not close the dialog. It stays open with its button enabled until the user
        // dismisses it.
        controller.status = FontDownloadStatus.DLFONT_FAILURE;
        controller.dialog.setMessage(controller.context.getString(2131820616));
        controller.dialog.setIndeterminate(false);
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    /** Ends the download: the service callbacks stop reaching it and the dialog closes. */
    public static void dismissDialog(FontDownloadController controller) {
        try {
            // A failure to unregister is only logged, and the close still goes ahead.
            FontManager.unregister();
        } catch (DownloadException e) {
            Logger2.error(e);
        }
        // A null status means no outcome was recorded, so the download counts as cancelled. A
        // status set earlier, such as FAILURE from showFailure, is kept.
        if (controller.status == null) {
            controller.status = FontDownloadStatus.DLFONT_CANCEL;
        }
        controller.dialogShown = false;
        controller.dialog.dismiss();
    }
}
