/*
 * Prepares a protected book for the viewer and then starts the viewer screen. checkViewerOpenable
 * copies the content through DrmRandomAccessFile into a plain file in the app's files directory
 * and points the ViewerBook's contentPath at that copy. onViewerOpening then loads the title
 * record, may update its viewer and read flags in the database, and launches ViewerComposeActivity
 * with the ViewerBook attached. The public fields bookTitle and viewerIntent hold the most recent
 * record and intent between calls.
 */
package jp.telbevo.reader.viewer;

import app.storage.BookDatabase;

import io.buffer.ReadStateTracker;

import android.content.Intent;

import app.error.DrmException;
import app.error.DatabaseException;

import app.display.Logger2;

import app.afterreading.ViewerLauncher;
import app.afterreading.ContentsType;
import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.storage.CommonEnvironment;

import jp.telbevo.reader.control.helper.DrmRandomAccessFile;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.ui.features.viewer.ViewerComposeActivity;

/**
 * XMDFビューアを起動させるクラス.
 */
public class XMDFViewer implements ViewerLauncher {

    /**
     * 書籍モデル.
     */
    public BookTitleModel bookTitle;

    /**
     * ビューア起動用インテント.
     */
    public Intent viewerIntent;

    /** {@inheritDoc} */
    @Override
    public final boolean checkViewerOpenable(final BSFragmentActivity activity,
            final ViewerBook viewerContents) throws DrmException {
        try {
            byte[] buf = new byte[40960];
            int len = 0;
            File temporaryFile = null;
            boolean isTemporaryCreateSuccessFile = false;
            DrmRandomAccessFile source = null;

            // 一時ファイルを作成する
            File tmpDir = activity.getFilesDir();
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            // The copy's name is the last path segment, trimmed, plus this extension; for example
            // a contentPath ending in /abc becomes abc.zbf, or abc.lvf for the two EPUB AEF
            // content types.
            String fileExtension = ".zbf";
            if (viewerContents.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
                    || viewerContents.getContentsType()
                            == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW) {
                fileExtension = ".lvf";
            }
            // When the directory cannot be written, no copy is made, contentPath is left unchanged
            // and the method returns false.
            if (tmpDir.isDirectory() && tmpDir.canWrite()) {
                String fileName =
                    viewerContents.contentPath.substring(viewerContents.contentPath.lastIndexOf('/')
                        + 1);
                fileName = fileName.trim();
                fileName = fileName + fileExtension;
                temporaryFile = new File(tmpDir, fileName);
                FileOutputStream fos = new FileOutputStream(temporaryFile);

                // 暗号化ファイルを読み込む
                source = new DrmRandomAccessFile(new File(viewerContents.contentPath),
                                            CommonEnvironment.activity, viewerContents.fileName);

                // 一時ファイルへ書き込む
                long fileLength = source.length();
                // fileLength counts the bytes still owed. For a 50000-byte source the first read
                // takes 40960, leaving 9040; if the next read returns more than 9040, only 9040
                // are written and the loop stops, so the copy never exceeds source.length().
                while (fileLength > 0) {
                    len = source.read(buf, 0, 40960);
                    if (fileLength < len) {
                        fos.write(buf, 0, (int) fileLength);
                        break;
                    }
                    if (len != -1) {
                        fos.write(buf, 0, len);
                    } else {
                        break;
                    }
                    fileLength -= len;
                }
                isTemporaryCreateSuccessFile = true;
                source.close();
                fos.close();
                // From here on the viewer reads the plain copy, not the original protected path.
                viewerContents.contentPath = temporaryFile.getAbsolutePath();
            }
            // Runs whether or not the copy was made; for categories other than SHELF and
            // FREE_READING the stored content file for this contents ID is cleared.
            if (viewerContents.shelfCategory != ShelfCategory.SHELF
                    && viewerContents.shelfCategory != ShelfCategory.FREE_READING) {
                BookFileHelper.getInstance(activity).clearContentFile(
                                                                    viewerContents.getContentsID(), null);
            }
            return isTemporaryCreateSuccessFile;
        } catch (FileNotFoundException e) {
            Logger2.error(e);
        } catch (IOException e) {
            Logger2.error(e);
        } catch (DrmException e) {
            Logger2.error(e);
            throw e;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public final void onViewerOpening(final BSFragmentActivity activity,
            final ViewerBook viewerContents) {
        Logger2.log();
        try {
            // If the query fails, the field is cleared and the viewer is not launched.
            bookTitle = BookDatabase.getInstance().queryBookTitle(viewerContents.getTitleID(),
                    viewerContents.getVolNo(), viewerContents.getShelfID(), false);
        } catch (DatabaseException e) {
            Logger2.error(e);
            bookTitle = null;
            return;
        }
        Logger2.log();
        Logger2.log();
        // A title opened in the viewer for the first time has its flag raised from 0 to 1 and
        // saved at once, before the read check below.
        if (bookTitle.getViewer_flg() == 0) {
            bookTitle.setViewer_flg(1);
            {
                BookDatabase.getInstance().saveTitle(bookTitle);
            }
            Logger2.log();
        }
        Logger2.log();
        Logger2.log();
        ReadStateTracker tracker = ReadStateTracker.getInstance(activity);
        // Only full editions (sample flag null, or "0" as the database stores it) are marked as
        // read, both in the tracker and in the database.
        if (tracker.shouldMarkRead(bookTitle.getCheckAlreadyRead())) {
            if (bookTitle.getSample_flg() == null || "0".equals(bookTitle.getSample_flg())) {
                bookTitle.setCheckAlreadyRead(true);
                tracker.markRead();
                {
                    BookDatabase.getInstance().saveTitle(bookTitle);
                }
                Logger2.log();
            }
        }
        Logger2.log();
        // REORDER_TO_FRONT brings an existing ViewerComposeActivity to the front instead of
        // stacking a second one, and the zero transitions suppress the open animation.
        viewerIntent = new Intent(activity, ViewerComposeActivity.class);
        viewerIntent.putExtra("viewerContents", viewerContents);
        viewerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(viewerIntent);
        activity.overridePendingTransition(0, 0);
    }

    /** {@inheritDoc} */
    @Override
    public final void onViewerOpened(final BSFragmentActivity activity,
            final ViewerBook viewerContents) {
        // Starts the same viewer with the same extra and flag as onViewerOpening, but without
        // touching the database or overriding the transition.
        viewerIntent = new Intent(activity, ViewerComposeActivity.class);
        viewerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        viewerIntent.putExtra("viewerContents", viewerContents);
        activity.startActivity(viewerIntent);
    }

}
