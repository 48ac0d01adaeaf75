/*
 * Implements the launcher steps for EPUB books. checkViewerOpenable only requires a path that
 * names an existing regular file. onViewerOpening picks the activity by contents type, puts the
 * book into the intent and starts it for a result, keeping the intent in viewerIntent.
 * onViewerOpened has nothing left to do.
 */
package app.epub;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.afterreading.ContentsType;
import app.afterreading.ViewerBook;
import app.afterreading.ViewerLauncher;
import app.error.DrmException;

import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.ui.features.viewer.FxlEpubViewerComposeActivity;
import jp.telbevo.reader.ui.features.viewer.OmfEpubViewerComposeActivity;

/**
 * Starts the EPUB viewer that fits the book (written from its callers, DelegateViewer and
 * ViewerHandler): a page (OMF comic) book opens in the OMF viewer, a fixed-layout book in the FXL
 * viewer. The viewers read and decode the file themselves, so nothing is decoded here.
 */
public class EpubViewer implements ViewerLauncher {

    /**
     * The extra name the ViewerBook is put under; the started activity has to read it under this
     * same name.
     */
    private static final String INTENT_KEY_VIEWER_CONTENTS = "viewerContents";

    private final int mRequestCode;
    private final boolean mPlainFile;

    /** The intent the viewer was started with. */
    public Intent viewerIntent;

    /**
     * @param requestCode the request code the viewer is started for
     * @param plainFile true when the file carries no DRM: it is then handed to the viewer as the
     *            intent's data, which the viewers read without the DRM decoder
     */
    public EpubViewer(int requestCode, boolean plainFile) {
        mRequestCode = requestCode;
        mPlainFile = plainFile;
    }

    @Override
    public boolean checkViewerOpenable(BSFragmentActivity activity, ViewerBook viewerBook) throws DrmException {
        // A null path returns false without touching the file system, and a directory or a missing
        // file also gives false.
        return viewerBook.contentPath != null && new File(viewerBook.contentPath).isFile();
    }

    @Override
    public void onViewerOpening(BSFragmentActivity activity, ViewerBook viewerBook) {
        // Every contents type other than CONTENTS_TYPE_ANDROID_EPUB_PAGE, including unknown ones,
        // opens in the FXL viewer.
        Class<?> viewer = viewerBook.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE
                ? OmfEpubViewerComposeActivity.class : FxlEpubViewerComposeActivity.class;
        viewerIntent = new Intent(activity, viewer);
        viewerIntent.putExtra(INTENT_KEY_VIEWER_CONTENTS, viewerBook);
        if (mPlainFile) {
            // The data URI is built from the same contentPath that was put into the extra, so the
            // viewer receives the file both ways.
            viewerIntent.setData(Uri.fromFile(new File(viewerBook.contentPath)));
        }
        activity.startActivityForResult(viewerIntent, mRequestCode);
        // Passing 0 for both animations switches off the activity transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onViewerOpened(BSFragmentActivity activity, ViewerBook viewerBook) {
    }
}
