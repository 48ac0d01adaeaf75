package jp.telbevo.reader.commonmenu.viewer;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;
import app.base.ActivityContext;
import app.ui.listeners.ViewerController;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.model.TransferBookmarkModel;
import jp.telbevo.reader.model.TransferMarkerModel;

/**
 * The base of the viewer activities (the XMDF viewer, the EPUB viewers, PhoenixViewer): the
 * content the viewer was started with (the "viewerContents" extra of the launcher's intent) and
 * the end-of-viewer state, the position to open at (a bookmark or marker picked on the shelf).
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

    /** The bookmark the viewer was asked to open at, or null. */
    public BookmarkModel getStartBookmarkInfo() {
        ViewerBook contents = getViewerContents();
        TransferBookmarkModel transfer = contents != null ? contents.bookmarkTransfer : null;
        if (transfer == null) {
            return null;
        }
        BookmarkModel bookmark = new BookmarkModel();
        bookmark.setBookmarkID(transfer.getBookmarkID());
        bookmark.setBookmarkName(transfer.getBookmarkName());
        bookmark.setChange_flg(transfer.getChange_flg());
        bookmark.setContentsID(transfer.getContentsID());
        bookmark.setFlowId(transfer.getFlowId());
        bookmark.setFlowIndex(transfer.getFlowIndex());
        bookmark.setLastupdate(transfer.getLastupdate());
        bookmark.setOffset(transfer.getOffset());
        bookmark.setPageNo(transfer.getPageNo());
        bookmark.setRatio(transfer.getRatio());
        bookmark.setRevision(transfer.getRevision());
        bookmark.setTextHead(transfer.getTextHead());
        bookmark.setTitleID(transfer.getTitleID());
        bookmark.setVolNo(transfer.getVolNo());
        return bookmark;
    }

    /** The marker the viewer was asked to open at, or null. */
    public MarkerModel getStartMarkerInfo() {
        ViewerBook contents = getViewerContents();
        TransferMarkerModel transfer = contents != null ? contents.markerTransfer : null;
        if (transfer == null) {
            return null;
        }
        MarkerModel marker = new MarkerModel();
        marker.setMarkerDeleteReserved(transfer.getMarkerDeleteReserved());
        marker.setMarkerEndOffset(transfer.getMarkerEndOffset());
        marker.setMarkerFlowId(transfer.getMarkerFlowId());
        marker.setMarkerId(transfer.getMarkerId());
        marker.setMarkerIndex(transfer.getMarkerIndex());
        marker.setMarkerMemo(transfer.getMarkerMemo());
        marker.setMarkerPos(transfer.getMarkerPos());
        marker.setMarkerRevision(transfer.getMarkerRevision());
        marker.setMarkerStartOffset(transfer.getMarkerStartOffset());
        marker.setMarkerString(transfer.getMarkerString());
        marker.setMarkerType(transfer.getMarkerType());
        marker.setMarkerUpdateFlg(transfer.getMarkerUpdateFlg());
        marker.setTitleId(transfer.getTitleId());
        marker.setUpdateDate(transfer.getUpdateDate());
        marker.setVolNo(transfer.getVolNo());
        return marker;
    }

    /** The start position is used once: the bookmark and marker handed in are dropped. */
    public void invalidBookmarkMarkerInfo() {
        ViewerBook contents = getViewerContents();
        if (contents != null) {
            contents.bookmarkTransfer = null;
            contents.markerTransfer = null;
        }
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

    /** The common menu of this viewer (header, footer, option menu) and its page state. */
    public ViewerController mController;

    /** The after-reading page and the last-page guidance of this viewer. */
    public AfterReadingController mAfterReadingGuidanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = new ViewerController(this, getViewerContents());
        mAfterReadingGuidanceManager = new AfterReadingController(this, this);
    }

    public ViewerController getBaseController() {
        return mController;
    }

    public AfterReadingController getAfterReadingGuidanceManager() {
        return mAfterReadingGuidanceManager;
    }

    /** Whether the common menu is shown over the page. */
    public boolean isVisibleViewerMenu() {
        return mController != null && mController.menuShown;
    }
}
