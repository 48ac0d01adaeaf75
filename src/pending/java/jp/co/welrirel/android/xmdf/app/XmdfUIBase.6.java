package jp.co.welrirel.android.xmdf.app;

import textsearch.PreferenceKey;
import app.storage.ReaderDatabase;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import helper.PreferenceEditor;
import app.display.AppPaths;
import app.display.Logger2;

import errors.BookmarkException;

import app.websearch.SearchDialog;
import app.afterreading.ViewerBook;
import app.websearch.WebSearchCallback;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.commonmenu.viewer.SwipeDirection;
import jp.telbevo.reader.commonmenu.viewer.PageRequest;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.commonmenu.viewer.PageDirection2;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.BookConfig;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.ComicController;
import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.MarkInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfPageDrawInfos;
import jp.co.welrirel.android.xmdfBook.PointerInfo;

public class XmdfUIBase {

    private XmdfImageDecoder mXmdfImageDecoder = null;
    private BookMark mBookMark = null;
    private int mBinding;
    private MarkInfo mMarkInfo;
    private MarkerModel mOldModel;
    private PointerInfo mCharSelData;
    private int mCharSelState;
    private BookData mRestoreBookData;
    private OnXmdfExceptionListener mOnXmdfExceptionListener;
    private boolean mIsCompleteSyncMarker;
    private KeyClickForMarker mMarkerRunnable;
    private Handler mMarkerHandler;
    private TextPanelView mPartialZoomView;
    private DialogInterface.OnClickListener mMarkerDeleteButtonListener;
    private int mBaseWidth = 0;
    private int mBaseHeight = 0;
    private int mBaseLine = 0;
    private ViewerBook mViewerContents;
    private Context mContext = null;
    private Dialog mMarkerMemoErrorDialog;
    private AlertDialog mMarkerMemoDeleteConfirmDialog;
    private Dialog mMarkerMemoDialog;
    private ScrollLayout mScrollLayout = null;
    private OnShowThumbListener mOnShowThumbListener;
    private OnShowContextMenuListener mOnShowCharaSelectedContextMenuListener;
    private OnShowContextMenuListener mOnShowMarkerSelectedContextMenuListener;
    private WebSearchCallback mWebSearchListener;
    private PreferenceKey mOnShowTextSearchBarListener;
    private BookView mBookView = null;
    public SearchDialog mWebSearchDialog;
    private Handler mAfterReadingGuidanceToastHandler;
    private EventExecInfo mCharSelectEvent = null;
    private boolean mIsDeleted;
    private Dialog mMarkerMultipleMemoDialog;
    private Dialog mMarkerDeleteDialog = null;
    private XmdfDraw mXmdfSurfaceView = null;
    private ScalableView mScalableView;
    private TextScalableView mTextScalableView;

    public static interface OnShowContextMenuListener {
        public void showListener(final PointerInfo pointerInfo);
        public void hideListener();
        public boolean isShown();
    }

    public static interface OnShowThumbListener {
        public void showListener(final PointerInfo pointerInfo, final boolean aDoAnimation, final boolean aCallScreenAnimation);

        public void hideListener();
    }

    public void displayAfterReadingGuidanceToast() {
        mAfterReadingGuidanceToastHandler
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // The guidance appears only at 100 percent read. Direction type 2 sends
                        // the swipe hint to the left; any other type sends it to the right.
                        if (getCurrentRate() == 100) {
                            if (2 == scrollLayoutOf(
                                    XmdfUIBase.this).getTelbeVoPageEffectView()
                                    .getDirectionType()) {
                                ((ViewerBaseActivity) contextOf(XmdfUIBase.this))
                                        .getAfterReadingGuidanceManager()
                                        .showGuidance(SwipeDirection.LEFT);
                            } else {
                                ((ViewerBaseActivity) contextOf(XmdfUIBase.this))
                                        .getAfterReadingGuidanceManager()
                                        .showGuidance(SwipeDirection.RIGHT);
                            }
                        }
                    }
                });
    }

    public void execTurnPageWithEffect(final PageRequest request) {
        if (mScrollLayout != null) {
            mScrollLayout.turnPageWithEffect(request);
        }
    }

    public void drawCache(final Bitmap bitmap) {
        mScrollLayout.drawCache(bitmap);
    }

    public void clearEffectBitmap() {
        mScrollLayout.clearEffectBitmap();
    }

    public ComicController getComicController() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getComicController();
    }

    public int getCharSelState() {
        return mCharSelState;
    }

    public int getAllCellCount() {
        if (mBookView == null) {
            return -1;
        } else {
            return mBookView.getAllCellCount();
        }
    }

    /**
     * Always returns pitch data holding one zero, whatever the page number.
     */
    public LtxCharPitchDataInfo getCharPitchList(final int pageNumber) {
        final int[] charArray = {0};
        return new LtxCharPitchDataInfo(charArray);
    }

    public void dispatchXmdfException(final Exception exception) {
        XmdfUIBase.onXmdfException(exception, mOnXmdfExceptionListener);
    }

    public BookMark getBookMark() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getBookMark();
    }

    public BookConfig getBookConfig() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getBookConfig();
    }

    public int getActiveContentsInfo() {
        if (mBookView == null) {
            return 0;
        }
        // The status is fetched first and its result is not used.
        getBookViewStatus();

        return mBookView.getActiveContentsInfo();
    }

    public int getBookViewStatus() {
        XmdfViewer xmdfViewer = mBookView;
        if (xmdfViewer == null) {
            return 0;
        }
        int status = xmdfViewer.getStatus();
        return status;
    }

    public void execCharSelectFunc(final int pFunctionId) {

        if (isSearchBody()) {
            return;
        }
        int status = getBookViewStatus();

        // Character functions act only while a selection event exists and the view reports status
        // 6; in any other state the call does nothing.
        if (mCharSelectEvent == null || 6 != status) {
            return;
        }

        int ret;

        ArrayList<MarkerModel> list = new ArrayList<MarkerModel>();
        MarkerModel newMarker;
        final Bundle sampleBundle = new Bundle();

        final int FUNCTION_ID_SEARCH = 1;
        final int FUNCTION_ID_MARKER = 2;
        final int FUNCTION_ID_MARKERMEMO = 3;
        final int FUNCTION_ID_WEBSEARCH = 4;

        switch (pFunctionId) {
            case FUNCTION_ID_SEARCH:
                if (isOpenBook()) {
                    String getStr = mCharSelectEvent.getContentsString();

                    endCharacterSelect(status, false);
                    mMarkInfo = null;
                    mCharSelData = null;
                    mOldModel = null;
                    if (this.mOnShowTextSearchBarListener != null) {
                        this.mOnShowTextSearchBarListener.searchRequestListener(getStr);
                    }
                }
                return;

            case FUNCTION_ID_MARKER:
                PreferenceEditor.putStrings(sampleBundle, "select_type", "marker", "select_sentence", sampleBundle);
                mMarkInfo = this.createMarkInfo();
                mBookView.drawControl('\0');

                endCharacterSelect(status, false);

                mOldModel = null;
                newMarker = this.createMarkerModel(mMarkInfo, "");
                // A result of 0 means the new marker can be registered directly; -4 means it
                // overlaps markers that must be deleted first, so the user is asked; any other
                // value aborts and restores normal drawing.
                ret = this.isCorrectMarker(newMarker, list, false);
                if (ret == 0) {
                    this.registMarkerAndRedraw(newMarker, list);
                    AppPaths.onMarkerRegistered(mContext);
                } else if (ret == -4) {

                    this.showMultipleMemoDialog(
                            new DialogUtil.OnOldMarkerMemoDeleteListener() {
                                @Override
                                public void onOldMarkerDelete(
                                        MarkerModel newMarker,
                                        ArrayList<MarkerModel> list) {
                                    registMarkerAfterOldDelete(XmdfUIBase.this, newMarker, list);
                                    // The pending mark info is cleared only after the old markers
                                    // are deleted and the new one registered, so the callback
                                    // still sees it while registering.
                                    setMarkInfoOf(XmdfUIBase.this, null);
                                }
                            },
                            new DialogUtil.OnOldMarkerMemoDeleteCancelListener() {
                                @Override
                                public void onOldMarkerDeleteCancel() {
                                    setMarkInfoOf(XmdfUIBase.this, null);
                                    bookViewOf(XmdfUIBase.this).drawControl('\u00ff');
                                    bookViewOf(XmdfUIBase.this).redraw();
                                }
                            }, newMarker, list);
                } else {
                    mBookView.drawControl('\u00ff');

                    mBookView.redraw();
                }
                return;
            case FUNCTION_ID_MARKERMEMO:
                PreferenceEditor.putStrings(sampleBundle, "select_type", "memo", "select_sentence", sampleBundle);
                mMarkInfo = this.createMarkInfo();
                mBookView.drawControl('\0');

                endCharacterSelect(status, false);

                mOldModel = null;
                newMarker = this.createMarkerModel(mMarkInfo, "");
                // Passing true checks the marker as a memo marker; on success the memo editor
                // opens instead of registering straight away.
                ret = this.isCorrectMarker(newMarker, list, true);
                if (ret == 0) {
                    this.showMarkerMemoEditDialogFromText(newMarker, list);
                } else if (ret == -4) {

                    this.showMultipleMemoDialog(
                            new DialogUtil.OnOldMarkerMemoDeleteListener() {
                                @Override
                                public void onOldMarkerDelete(
                                        MarkerModel newMarker,
                                        ArrayList<MarkerModel> list) {
                                    showMemoEditAfterOldDelete(XmdfUIBase.this, newMarker, list);
                                }
                            },
                            new DialogUtil.OnOldMarkerMemoDeleteCancelListener() {
                                @Override
                                public void onOldMarkerDeleteCancel() {
                                    setMarkInfoOf(XmdfUIBase.this, null);
                                    bookViewOf(XmdfUIBase.this).drawControl('\u00ff');
                                    bookViewOf(XmdfUIBase.this).redraw();
                                }
                            }, newMarker, list);

                } else {
                    // Unlike the plain marker path, the memo path clears the pending mark info
                    // here as well before restoring drawing.
                    mMarkInfo = null;
                    mBookView.drawControl('\u00ff');

                    mBookView.redraw();
                }
                return;
            case FUNCTION_ID_WEBSEARCH:

                // The web search dialog opens only when the selection has text; with null text the
                // selection stays active and nothing else changes.
                if (mCharSelectEvent.getContentsString() != null) {
                    this.mWebSearchDialog = new SearchDialog(this.mContext,
                            mCharSelectEvent.getContentsString(),
                            this.mWebSearchListener);
                    this.mWebSearchDialog.alertDialog.show();
                    endCharacterSelect(status, false);
                    mMarkInfo = null;
                    mCharSelData = null;
                    mOldModel = null;
                }
                return;
        }

    }

    public void execMarkerSelectFunc(final int pFunctionId) {
        if (isSearchBody()) {
            return;
        }
        String getStr;
        int status = getBookViewStatus();
        getStr = "";
        // When an existing marker was being edited, it is written back with its own memo before
        // the selection ends, so its memo is kept if the action is abandoned.
        if (mOldModel != null) {
            updateMarker(mOldModel.getMarkerMemo());
            getStr = mOldModel.getMarkerMemo();
        }

        endCharacterSelect(status, false);

        mOldModel = null;
        switch (pFunctionId) {

            case 1:

                final ReaderDatabase db = ReaderDatabase.getInstance();
                int getInt;
                int msgId;
                int titleId;
                try {
                    final MarkerModel marker = db.getMarker(
                            mMarkInfo.getStartOffset(),
                            mMarkInfo.getEndOffset(),
                            mViewerContents.getTitleID(),
                            mViewerContents.getVolNo());
                    // Reads the memo length to choose between the delete dialog for a marker with
                    // a memo and the one for a marker without. If the lookup throws, the pending
                    // mark info is cleared and no dialog is shown.
                    getInt = marker.getMarkerMemo().length();
                } catch (BookmarkException e) {
                    e.getMessage();
                    Logger2.error();
                    mMarkInfo = null;
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    Logger2.error();
                    mMarkInfo = null;
                    return;
                }

                if (getInt > 0) {
                    msgId = R.string.message_READER_DELETE_MARKER_MEMO;
                    titleId = R.string.title_READER_DELETE_MARKER_MEMO;
                } else {
                    msgId = R.string.message_READER_DELETE_MARKER_NO_MEMO;
                    titleId = R.string.title_READER_DELETE_MARKER;
                }
                this.mMarkerDeleteDialog = DialogUtil.createMarkerDeleteDialog(
                        mContext, titleId, msgId, mMarkerDeleteButtonListener,
                        null, null);
                this.mMarkerDeleteDialog.show();
                break;
            case 2:
                showMarkerMemoEditDialogFromMarker(getStr);
                break;
            case 3:
                if (this.mOnShowTextSearchBarListener != null) {
                    // Cases 3 and 4 read the mark string, so they need mark info that is still
                    // set; both clear it afterwards.
                    this.mOnShowTextSearchBarListener.searchRequestListener(mMarkInfo.getMarkString());
                }
                mMarkInfo = null;
                break;
            case 4:
                this.mWebSearchDialog = new SearchDialog(this.mContext,
                        mMarkInfo.getMarkString(), this.mWebSearchListener);
                this.mWebSearchDialog.alertDialog.show();
                mMarkInfo = null;
                break;
            default:
                break;
        }

    }

    public void dismissPopupWindow() {
        int status = getBookViewStatus();
        // Status 6 is character selection and status 11 is body search; each is closed in its own
        // way before the context menus are hidden.
        if (6 == status) {
            endCharacterSelect(status, false);
        }
        if (status == 11) {
            searchBodyEnd();
        }
        if (this.mOnShowCharaSelectedContextMenuListener.isShown()) {
            this.mOnShowCharaSelectedContextMenuListener.hideListener();
        }
        if (this.mOnShowMarkerSelectedContextMenuListener.isShown()) {
            this.mOnShowMarkerSelectedContextMenuListener.hideListener();
        }
    }

    public void dismissAllDialog() {

        if (mMarkerMemoDialog != null && mMarkerMemoDialog.isShowing()) {
            mMarkerMemoDialog.dismiss();
        }
        if (this.mMarkerDeleteDialog != null
                && mMarkerDeleteDialog.isShowing()) {
            this.mMarkerDeleteDialog.dismiss();
        }
        if (this.mMarkerMultipleMemoDialog != null
                && this.mMarkerMultipleMemoDialog.isShowing()) {
            this.mMarkerMultipleMemoDialog.dismiss();
        }
        if (mMarkerMemoErrorDialog != null && mMarkerMemoErrorDialog.isShowing()) {
            mMarkerMemoErrorDialog.dismiss();
        }
        if (mMarkerMemoDeleteConfirmDialog != null && mMarkerMemoDeleteConfirmDialog.isShowing()) {
            mMarkerMemoDeleteConfirmDialog.dismiss();
        }
    }

    public boolean execTrackballEvent(final MotionEvent event) {
        WindowManager windowMgr = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = windowMgr.getDefaultDisplay();
        boolean ret = mScrollLayout.createDummyTouchEvent(event, display);
        return ret;
    }

    public void deleteReservedMarker() {

        if (mBookView == null) {
            return;
        }
        if (mViewerContents == null) {
            return;
        }

        MarkerModel marker = null;
        ArrayList<MarkerModel> markerList = null;
        try {
            final ReaderDatabase db = ReaderDatabase.getInstance();

            String titleId = mViewerContents.getTitleID();
            String volNo = mViewerContents.getVolNo();
            markerList = db.getMarkers(
                    titleId,
                    volNo, true);
            // Reserved markers are read before they are deleted from the database, so their
            // positions can still be used to clear the drawn marks on the open book.
            if (markerList.size() >= 1) {
                db.deleteReservedMarkers(
                        mViewerContents.getTitleID(),
                        mViewerContents.getVolNo());
                MarkInfo markInfo = null;
                ArrayList<MarkInfo> list = new ArrayList<MarkInfo>();
                for (int i = 0, size = markerList.size(); i < size; i++) {
                    marker = markerList.get(i);
                    markInfo = new MarkInfo();
                    markInfo.setFlowID(marker.getMarkerFlowId());
                    markInfo.setFlowIndex(marker.getMarkerIndex());
                    markInfo.setMarkPermitType(marker.getMarkerType());
                    markInfo.setMarkString(marker.getMarkerString());
                    markInfo.setStartOffset(marker.getMarkerStartOffset());
                    markInfo.setEndOffset(marker.getMarkerEndOffset());
                    list.add(markInfo);
                }

                if (isOpenBook()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        markInfo = list.get(i);
                        // Entries with an empty mark string are skipped and not cleared from the
                        // view.
                        if (!"".equals(markInfo.getMarkString())) {
                            mBookView.getMarkController().clearUserMark(markInfo);
                        }
                    }
                }

            }
        } catch (BookmarkException e) {
            e.getMessage();
            Logger2.error();
        } catch (Exception e) {
            e.getMessage();
            Logger2.error();
        }
    }

    public void endCharacterSelect(int status, boolean aDoAnimation) {
        // The clear key is pressed once, and if the view still reports status 6 it is pressed a
        // second time; only on that second press is the selection event dropped and the state
        // change checked.
        if (6 == getBookViewStatus()) {
            mBookView.getKeyController().pressClearKey();
            if (6 == getBookViewStatus()) {
                mBookView.getKeyController().pressClearKey();

                mCharSelectEvent = null;
                checkCoreStateChange(status);
            }
        }
        if (mOnShowThumbListener != null) {
            mOnShowThumbListener.hideListener();
        }
        if (mOnShowCharaSelectedContextMenuListener != null) {
            mOnShowCharaSelectedContextMenuListener.hideListener();
        }

        if (mOnShowMarkerSelectedContextMenuListener != null) {
            mOnShowMarkerSelectedContextMenuListener.hideListener();
        }

        // With animation the selection state becomes 5 instead of 0, so a caller can tell an
        // animated close from an immediate one.
        if (aDoAnimation) {
            setCharSelState(5);
        } else {
            setCharSelState(0);
        }
        // Resets the partial zoom view to forward direction and clears its saved runs and anchors;
        // -1 marks an anchor as unset, so the next selection starts from nothing.
        mPartialZoomView.setDirection(PageDirection2.FORWARD);
        mPartialZoomView.clearRuns();
        mPartialZoomView.savedRuns.clear();
        mPartialZoomView.savedAnchorEnd = -1;
        mPartialZoomView.savedAnchorStart = -1;
        cancelKeyClickForMarker();
        hideZoomView();
        // Only runs the deferred marker sync while a pending flag is set; it is skipped when the
        // view is still in status 6 and a body search is active, so the sync waits until selection
        // or search has ended.
        if (mIsCompleteSyncMarker && (getBookViewStatus() != 6 || !isSearchBody())) {
            completeSyncMarkerImpl();
        }
    }

    public void completeSyncMarkerImpl() {
        if (isOpenBook()) {
            getCurrentBookMark();
            getMarkerList();
            prepareRegistMarkerToCore();
            // All user marks are cleared from the core after the marker list and bookmark are read
            // and before the markers are registered again, so the view ends up with only the
            // stored set.
            getmBookView().getMarkController().clearAllUserMark();
            postRegistMarkerToCore(true);
        }
        // The pending flag is reset even when no book is open, so the sync is not tried again.
        setIsCompleteSyncMarker(false);
    }

    /**
     * Returns the bookmark saved by a previous call when the view is already gone, so calling this
     * twice is harmless.
     */
    public BookMark destroyAll() {
        if (mBookView == null) {
            return this.mBookMark;
        }
        if (mOnShowThumbListener != null) {
            mOnShowThumbListener.hideListener();
        }
        if (mOnShowCharaSelectedContextMenuListener.isShown()) {
            mOnShowCharaSelectedContextMenuListener.hideListener();
        }

        if (mOnShowMarkerSelectedContextMenuListener.isShown()) {
            mOnShowMarkerSelectedContextMenuListener.hideListener();
        }
        mBookView.drawControl('\0');
        // When the marker being edited had been removed for editing, it is written back to the
        // database before teardown so it is not lost.
        if (mIsDeleted) {
            if (mOldModel != null) {
                final ReaderDatabase db = ReaderDatabase.getInstance();
                try {
                    db.insertMarker(mOldModel);
                } catch (BookmarkException e) {
                    e.getMessage();
                    Logger2.error();
                } catch (Exception we) {
                    we.getMessage();
                    Logger2.error();
                }
            }
        }
        mOldModel = null;
        mMarkInfo = null;
        mBookView.getMarkController().clearAllUserMark();

        // The status is read before close, because the saved book data needs it together with the
        // bookmark that close returns.
        int status = getBookViewStatus();
        if (isOpenBook()) {
            XmdfPageDrawInfos.clear();
            this.mBookMark = mBookView.close();
            if (mRestoreBookData != null) {
                mRestoreBookData.setBookMark(this.mBookMark);
                mRestoreBookData.setStatus(status);
            } else {
                Logger2.warn();
            }
        }
        mBookView.destroy();

        // The reference is cleared after destroy; every getter that checks for null then returns
        // its empty value, such as null, -1 or 0.
        this.mBookView = null;

        if (this.mXmdfSurfaceView != null) {
            this.mXmdfSurfaceView.releaseBitmap();
        }
        if (this.mScalableView != null) {
            this.mScalableView.destroy();
        }
        if (this.mTextScalableView != null) {
            this.mTextScalableView.destroy();
        }
        if (this.mXmdfImageDecoder != null) {
            this.mXmdfImageDecoder.destroy();
        }
        notifyDrawComplete();
        return this.mBookMark;
    }

    public void cancelMarker(boolean aDoAnimation) {
        int status = getBookViewStatus();
        // The edited marker is written back only while mark info is pending, so a cancel with no
        // marker in progress changes nothing in storage.
        if (mMarkInfo != null) {
            if (mOldModel != null) {
                updateMarker(mOldModel.getMarkerMemo());
            }
        }
        endCharacterSelect(status, aDoAnimation);
        this.mMarkInfo = null;
        mCharSelData = null;
        mOldModel = null;
    }

    public void deleteMarker(final MarkInfo markInfo) {
        if (mBookView != null && markInfo != null) {
            mBookView.getMarkController().clearUserMark(markInfo);
        }
    }

    public void cancelKeyClickForMarker() {
        mXmdfSurfaceView.setSelectedStringChangeListener(null);
        mMarkerHandler.removeCallbacks(mMarkerRunnable);
    }

    public int getBaseWidth() {
        return this.mBaseWidth;
    }

    public int getBaseHeight() {
        return this.mBaseHeight;
    }

    public int getBaseLine() {
        return this.mBaseLine;
    }

    public int getBinding() {
        return this.mBinding;
    }

}
