/*
 * Static helpers over book storage: the base directory comes from StorageUtil, and file removal
 * goes through BookFileHelper.
 */
package app.display;

import android.content.Context;

import java.io.File;
import java.util.ResourceBundle;

import app.storage.ManagerBase;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.BookTitleModel;

/**
 * The app's local book files: where they live and how a book's files are removed from every
 * storage location (book files, download temp files, cached edition data and thumbnail copies).
 */
public final class AppPaths {

    /** The settings bundle (directory and file names). */
    public static final ResourceBundle resources = ManagerBase.resources;

    private AppPaths() {
    }

    /** The app's internal base directory (the parent of its files directory). */
    public static String getBaseDir(final Context context) {
        // Delegates to StorageUtil; this class adds nothing to the path.
        return StorageUtil.getDataDirPath(context);
    }

    /**
     * Deletes the local files of one book in every storage location. A null model or a model
     * without a contents ID deletes nothing.
     */
    public static void deleteBookFiles(final BookTitleModel model, final Context context) {
        // The guard comes first, so no helper is ever called with an empty id.
        if (model == null || StringUtil.isEmpty(model.getContentsID())) {
            return;
        }
        String contentsId = model.getContentsID();
        BookFileHelper helper = BookFileHelper.getInstance(context);
        // The order is the content files through the shared helper instance, then the edition data
        // and the thumbnail through static calls, all keyed by the same contents ID.
        helper.clearContentFile(contentsId, null);
        BookFileHelper.deleteEditionFile(context, contentsId);
        BookFileHelper.deleteThumbnailFile(context, contentsId);
    }

    /** Deletes a directory with everything in it; an empty path deletes nothing. */
    public static void deleteDirectory(final String path, final Context context) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        // context is not read; BookFileHelper.deleteFile does the removal.
        BookFileHelper.deleteFile(new File(path));
    }
}
