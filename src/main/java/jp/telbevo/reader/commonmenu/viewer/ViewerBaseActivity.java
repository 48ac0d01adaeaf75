package jp.telbevo.reader.commonmenu.viewer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;
import app.base.ActivityContext;

/**
 * The base of the viewer activities (the XMDF viewer, the EPUB viewers, PhoenixViewer): the
 * content the viewer was started with (the "viewerContents" extra of the launcher's intent) and
 * the end-of-viewer state.
 */
public abstract class ViewerBaseActivity extends ActivityContext {

    /** Set once the viewer is being closed. */
    private boolean mViewerEnd = false;

    /** The content this viewer shows, as handed in by the launcher. */
    public ViewerBook getViewerContents() {
        return (ViewerBook) getIntent().getSerializableExtra("viewerContents");
    }

    /** Whether the content is a store sample. */
    public boolean getSampleContents() {
        ViewerBook contents = getViewerContents();
        return contents != null && contents.shelfCategory == ShelfCategory.STORE_SAMPLE;
    }

    public void setViewerEnd(boolean viewerEnd) {
        mViewerEnd = viewerEnd;
    }

    /** Whether the viewer is closing: ended by the viewer itself or finishing as an activity. */
    public boolean isViewerFinishing() {
        return mViewerEnd || isFinishing();
    }

    /** Closes the viewer at once (the viewer's process is told to end). */
    public void forcedTerminationViewer() {
        finish();
    }

    /** Reports an exception of the viewer with its code. */
    public void crashlyticsLogException(Exception e, int code) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("code", code);
        crashlytics.recordException(e);
    }
}
