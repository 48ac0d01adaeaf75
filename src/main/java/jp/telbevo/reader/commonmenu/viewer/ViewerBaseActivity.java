/*
 * Base of the book viewer activities: it reads the book handed in by the launch intent, owns the
 * common menu controller and its overlay views, and keeps the viewer's end, sync, download,
 * statistics and dialog state. The lifecycle ties these together: onCreate makes the controller,
 * sync binding and status receiver only when the intent carries a book, onPostCreate lays the
 * controller's root layout over the subclass's content, and onDestroy unregisters the receiver
 * and, on a real finish, broadcasts the viewer's end to the shelf. Subclasses hand their accesses
 * to the controller through the deploy overloads and override the page hooks, whose defaults
 * describe a viewer with no pages.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;
import app.bookmark.AutoBookmarkCallback;
import app.bookmark.BookmarkDialogHelper;
import app.bookmark.SyncControl;
import app.base.ActivityContext;
import app.broadcast.LocalBroadcastRegistrar;
import app.feature.DirectionFeature;
import app.feature.FontSizeChanger;
import app.feature.MarkerFeature;
import app.feature.NextPageFeature;
import app.feature.PrevPageFeature;
import app.feature.ProgressFeature;
import app.feature.ReadModeFeature;
import app.feature.SearchBarFeature;
import app.feature.SearchFeature;
import app.feature.SettingsFeature;
import app.feature.ShelfFeature;
import app.feature.ViewerStatusFeature;
import app.model.Orientation;
import app.model.ViewerSettings;
import app.ui.listeners.ViewerController;
import app.ui.listeners.ViewerTouchListener;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.shelf.DownloadInfo;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.model.TransferBookmarkModel;
import jp.telbevo.reader.model.TransferMarkerModel;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.ReadingStatisticsModel;
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity;
import jp.telbevo.reader.util.web.WebViewUtil;
import app.display.DateFormatType;
import app.display.Logger2;
import app.error.BookmarkException;
import app.prefs.AccountInfo;
import app.storage.AccessErrorHandler;
import app.storage.ReaderDatabase;
import app.storage.ShelfKind;

/**
 * The base of the viewer activities (the XMDF viewer, the EPUB viewers, PhoenixViewer): the
 * content the viewer was started with (the "viewerContents" extra of the launcher's intent) and
 * the end-of-viewer state, the position to open at (a bookmark or marker picked on the shelf).
 */
public abstract class ViewerBaseActivity extends ActivityContext implements AutoBookmarkCallback {

    /** Set once the viewer is being closed. */
    private boolean mViewerEnd = false;

    /** The content this viewer shows, as handed in by the launcher. */
    public ViewerBook getViewerContents() {
        // Read from the launch intent on each call; null when the launch carried no book, which is
        // how onCreate tells the video player apart.
        return (ViewerBook) getIntent().getSerializableExtra("viewerContents");
    }

    /** Whether the content is a store sample. */
    public boolean getSampleContents() {
        ViewerBook contents = getViewerContents();
        // A launch without a book counts as no sample.
        return contents != null && contents.shelfCategory == ShelfCategory.STORE_SAMPLE;
    }

    public void setViewerEnd(boolean viewerEnd) {
        mViewerEnd = viewerEnd;
    }

    /** The bookmark the viewer was asked to open at, or null. */
    public BookmarkModel getStartBookmarkInfo() {
        ViewerBook contents = getViewerContents();
        // A launch without a book, or without a transfer bookmark, gives null.
        TransferBookmarkModel transfer = contents != null ? contents.bookmarkTransfer : null;
        if (transfer == null) {
            return null;
        }
        // A new BookmarkModel is filled field by field from the transfer object, so changes to the
        // result do not reach the launch extra.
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
        // Built the same way as the start bookmark: a new MarkerModel copied from the transfer
        // fields.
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
            // Clearing both fields makes getStartBookmarkInfo and getStartMarkerInfo return null
            // afterwards, as long as getViewerContents hands back this same object.
            contents.bookmarkTransfer = null;
            contents.markerTransfer = null;
        }
    }

    /** Whether the viewer is closing: ended by the viewer itself or finishing as an activity. */
    public boolean isViewerFinishing() {
        // True as soon as setViewerEnd(true) has run, even before the activity itself starts
        // finishing.
        return mViewerEnd || isFinishing();
    }

    /** Closes the viewer at once (the viewer's process is told to end). */
    public void forcedTerminationViewer() {
        finish();
    }

    /** Reports an exception of the viewer with its code. */
    public void crashlyticsLogException(Exception e, int code) {
        // The custom key is set before recording, so this report carries the code; the key stays
        // on the instance for later reports until it is set again.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("code", code);
        crashlytics.recordException(e);
    }

    /** The common menu of this viewer (header, footer, option menu) and its page state. */
    public ViewerController mController;

    /** The after-reading page and the last-page guidance of this viewer. */
    public AfterReadingController mAfterReadingGuidanceManager;
    /** The open book's bookmark/marker sync. */
    public SyncControl mSyncControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a book the method stops here, so mController, mSyncControl, the dialogs and the
        // status receiver stay null; deploy, setSelectVisibility, setSelectDirection and
        // inVisibleMenu use mController unchecked and need a viewer started with a book.
        if (getViewerContents() == null) {
            // The video player (MediaListenerImpl.playMovie) is started with a file, no book: no common menu.
            return;
        }
        // The controller is also put on a shared singleton where code outside this activity can
        // reach it; a viewer created later replaces it there.
        mController = new ViewerController(this, getViewerContents());
        app.storage.ViewerActivity2.getInstance().viewerController = mController;
        // Made together with the controller, so onDestroy can read nextBookStartUp whenever
        // mController is set.
        mAfterReadingGuidanceManager = new AfterReadingController(this, this);
        mIndexDialog = new ViewerMenuDialog();
        // The dialog keeps a back reference to this activity.
        mIndexDialog.activity = this;
        mZoomView = new TextPanelView(this);
        mSyncControl = SyncControl.getInstance();
        // Binds the shared sync control to this book; checkDisplaySyncDialog and
        // processSyncAutoBookmark go through it.
        mSyncControl.setBook(this, getViewerContents());
        // The listener sits on the decor view, whose system UI visibility setFullScreen changes.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        // the viewer's status receiver lives as long as the viewer: the actions its onReceive takes
        mStatusReceiver = new ViewerStatusReceiver(this);
        // The app's own actions carry the package name as a prefix; system actions such as screen
        // off share the same registration.
        new LocalBroadcastRegistrar(this, mStatusReceiver).register(true, new String[]{Intent.ACTION_SCREEN_OFF,
                TelephonyManager.ACTION_PHONE_STATE_CHANGED, Intent.ACTION_CONFIGURATION_CHANGED,
                getPackageName() + "viewer_end", getPackageName() + "StartUpLocalPushStartViewer",
                getPackageName() + "ActionShelfToViewerShelf", getPackageName() + "ActionShowDialog",
                getPackageName() + "ActionReadingStatistics"});
        // Media events get their own filter because they carry a file URI, and a filter without
        // the file scheme would not match them.
        IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        media.addDataScheme("file");
        // The same receiver object as above, so onDestroy's single unregisterReceiver removes this
        // registration from the activity.
        ContextCompat.registerReceiver(this, mStatusReceiver, media, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private ViewerStatusReceiver mStatusReceiver;

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy and set to null, so the receiver is not unregistered
        // twice.
        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
            mStatusReceiver = null;
        }
        // Only a real finish sends the end: a destroy for a configuration change has isFinishing
        // false, and a viewer without a book has no controller.
        if (mController != null && isFinishing()) {
            // the viewer's end: the shelf that opened the book (its key) takes it back, with the access error met
            // and whether the next book starts up (viewer_end's flag, as the after-reading pages set it)
            Intent end = new Intent(getPackageName() + "EndVierwew");
            // mController is set only when onCreate found a book, so getViewerContents is not null
            // here.
            end.putExtra("SHELF_UNIQUE_KEY", getViewerContents().uniqueKey);
            end.putExtra("OPEN_SHELF_ID", getViewerContents().getShelfID());
            // The values set through setAccessErrContent and setAccessResult, or 0 if neither was
            // called.
            end.putExtra(AccessErrorHandler.DIALOG_KEY, accessErrContent);
            end.putExtra(AccessErrorHandler.RESULT_KEY, accessResult);
            end.putExtra("ToStore", movedToStore);
            end.putExtra("StartActivityNextBookStartUp", mAfterReadingGuidanceManager.nextBookStartUp);
            sendBroadcast(end);
        }
        super.onDestroy();
    }

    public ViewerController getBaseController() {
        return mController;
    }

    /**
     * Once the viewer has set up its content, the common menu goes over it: the status bar and
     * navigation bar spacers, the header with the option menu below it and the footer, in the
     * controller's root layout. Its settings messages start the detail settings.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewerController controller = mController;
        // Returns for a viewer without a book, and when the root already has a parent, so a second
        // call does not add the views twice.
        if (controller == null || controller.rootLayout.getParent() != null) {
            return;
        }
        // Handler code 1 goes to the menu's handler; the sync prompts use 2 and the download
        // events 0, 3 and 4.
        controller.uiHandler = new ViewerMessageHandler(this, 1);
        controller.statusBar = new View(this);
        controller.navBar = new View(this);
        controller.optionMenu.setVisibility(View.GONE);
        FrameLayout root = controller.rootLayout;
        root.addView(controller.statusBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // In a FrameLayout later children draw on top, so the option menu is added after the top
        // bar to draw over it, with the bottom bar and navigation spacer last.
        root.addView(controller.topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        root.addView(controller.optionMenu);
        root.addView(controller.bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        root.addView(controller.navBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        // onPostCreate runs after the subclass's onCreate, so the root is laid over the content
        // view the subclass set there.
        addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // a touch on it hides the shown menu or closes the settings panel; else it goes to the page
        root.setOnTouchListener(new ViewerTouchListener(controller, 0));
    }

    /**
     * A tap on the page's centre opens the options menu: the viewer prepares it, as the menu key
     * does (the app's window has no options panel of its own that would).
     */
    @Override
    public void openOptionsMenu() {
        // Passes null; onPrepareOptionsMenu does not read its menu argument.
        onPrepareOptionsMenu(null);
    }

    /** The menu key or a tap on the page's centre: the common menu shows, or hides when shown. */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        ViewerController controller = mController;
        if (controller == null) {
            return false;
        }
        // A call while the menu shows restores it instead of showing it again.
        if (controller.menuShown) {
            controller.restoreMenu();
        } else {
            // menuShown is set before updateViewer, so the update runs with the new state.
            controller.menuShown = true;
            controller.topBar.setEnabled(true);
            controller.updateViewer(false);
            controller.hideTimer.update(0);
        }
        // Always false, so the platform's options panel is never shown; the common menu stands in
        // for it.
        return false;
    }

    /**
     * The options panel is prepared only when onPrepareOptionsMenu says so, as android.app.Activity has it
     * (ComponentActivity says yes always): the viewers say no, their common menu shows instead, so the next
     * MENU key prepares the panel, and so the menu, again.
     */
    @Override
    public boolean onPreparePanel(int featureId, View view, android.view.Menu menu) {
        // Only the options panel is routed to the toggle; other panels keep the default behaviour.
        if (featureId == android.view.Window.FEATURE_OPTIONS_PANEL) {
            return onPrepareOptionsMenu(menu);
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    /**
     * A screen the common menu started is back (the bookmark list 256, the detail settings 1): the menu may
     * start it again. The bookmark chosen in the list (none when the list was only closed) is the jump the
     * viewer makes when it shows its book again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mController != null) {
            // Cleared for every returning screen, whatever the request or result code.
            mController.useContentsPaging = false;
        }
        // A result without data leaves any earlier mJumpInfo as it was; with data, the bookmark
        // extra replaces it, with null when the extra is missing.
        if (requestCode == 256 && data != null) {
            mJumpInfo = data.getParcelableExtra("config_bookmark");
            MarkerModel marker = data.getParcelableExtra("config_marker");
            // A marker jump is made at once through the controller, unlike the bookmark, which
            // waits in mJumpInfo.
            if (marker != null && mController != null) {
                mController.jumpToMarker(marker);
            }
        }
    }

    public AfterReadingController getAfterReadingGuidanceManager() {
        return mAfterReadingGuidanceManager;
    }

    /** Whether the common menu is shown over the page. */
    public boolean isVisibleViewerMenu() {
        return mController != null && mController.menuShown;
    }

    /** Set once the viewer may sync its automatic bookmark (the book is open and shown). */
    public boolean mStartAutoBookMarkSync;

    /** The viewer's configuration access (ruby, per-key settings), as deployed. */
    public SearchFeature mConfigAccess;

    /** The furthest reading progress (percent) reached in this viewer session. */
    public int mReadProgressMax;

    public boolean getViewerEnd() {
        return mViewerEnd;
    }

    /** Records the current progress if it is the furthest reached so far. */
    public void updateReadProgressMax() {
        if (mController != null && mController.pager != null) {
            // Needs the pager to read progress; this method only raises the value: 40 then 25
            // leaves 40, then 55 makes it 55.
            mReadProgressMax = Math.max(mReadProgressMax, mController.getProgressPercent());
        }
    }

    /** Hands one of the viewer's accesses to the common menu. */
    public void deploy(DirectionFeature feature) {
        // Each deploy overload stores its feature in one controller field, this one in pager,
        // which the progress code here checks before reading; all need mController, set only after
        // onCreate found a book.
        mController.pager = feature;
    }

    public void deploy(NextPageFeature feature) {
        mController.bookmarkSource = feature;
    }

    public void deploy(PrevPageFeature feature) {
        mController.bookmarkNavigator = feature;
    }

    public void deploy(MarkerFeature feature) {
        mController.markerNavigator = feature;
    }

    public void deploy(ViewerStatusFeature feature) {
        mController.linkNavigator = feature;
    }

    public void deploy(ShelfFeature feature) {
        mController.noteNavigator = feature;
    }

    public void deploy(ProgressFeature feature) {
        mController.ttsController = feature;
    }

    public void deploy(SearchBarFeature feature) {
        mController.searchEngine = feature;
    }

    public void deploy(SettingsFeature feature) {
        mController.imageNavigator = feature;
    }

    public void deploy(ReadModeFeature feature) {
        mController.overlayState = feature;
    }

    public void deploy(FontSizeChanger feature) {
        mController.settingHelper = feature;
    }

    public void deploy(SearchFeature feature) {
        // Unlike the other overloads, this one keeps the feature on the activity rather than on
        // the controller.
        mConfigAccess = feature;
    }

    /**
     * The page hooks each book viewer overrides. The base answers as a viewer without pages (the
     * video player): left-to-right, the display width, no cover, single pages, no dialog, no
     * position to save or move to, no settings of its own and no page turn.
     */
    public boolean direction() {
        return false;
    }

    public int width() {
        // The display's width in pixels, not the width of any view.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isCover() {
        return false;
    }

    public boolean isDoublePage() {
        return false;
    }

    public boolean isDisplayDialog() {
        return false;
    }

    public ReadingBookModel getCurrentPageReadingBookmarkInfo() {
        return null;
    }

    public void moveToPage(ReadingBookModel model) {
    }

    public ViewerSettings getShowDetailConfigData() {
        return null;
    }

    public void execTurnPage(PageMoveAction action) {
    }

    public void startDisplayNavigation() {
    }

    /** The book is shown: the server's reading position is asked for; a newer one reaches receiveCompleteAutoBookmark. */
    public void checkDisplaySyncDialog() {
        // Skipped for a viewer without a book and for free content.
        if (mSyncControl != null && mController != null && !mController.isFreeContent()) {
            mSyncControl.requestReadingBook(this);
        }
    }

    public boolean receiveCheckAutoBookmark(int result, ReadingBookModel position) {
        // The base accepts every check result.
        return true;
    }

    /** The server's reading position (result 2 with its data) goes to the sync handler, which offers it. */
    public void receiveCompleteAutoBookmark(int result, ReadingBookModel position, String bookmarkData) {
        startSyncDialogThread(result, position, bookmarkData);
    }

    public boolean isContentsZooming() {
        return false;
    }

    public void redrawBook() {
    }

    public void sendIndexPage(int index) {
    }

    public void updateReadMode(boolean turnRegulation) {
    }

    /** The menu's selection dialogs (table of contents). */
    public ViewerMenuDialog mIndexDialog;

    /** Whether the read-mode panel was showing (kept across a configuration change). */
    public boolean isShowReadMode;

    /** A jump the viewer is to make once its book is open (a bookmark or marker position). */
    public BookmarkModel mJumpInfo;

    /** Records the position a jump reached with the common menu's page history. */
    public void makeJumpInfo(BookmarkModel bookmark) {
        if (mController != null) {
            // Hands the position to the controller; mJumpInfo is left as it is.
            mController.setPendingModel(bookmark);
        }
    }

    public void clearJumpInfo() {
        mJumpInfo = null;
    }

    /** The page or its state changed: the common menu shows it again. */
    public void notifyChangeStatus() {
        if (mController != null) {
            mController.updateViewer(false);
        }
    }

    /** The enlarged text panel shown while characters are selected. */
    public TextPanelView mZoomView;

    /**
     * Hides the system bars over the viewer (the viewer's full-screen setting) with the same flags
     * as the viewer's dialogs, or shows them again.
     */
    public void setFullScreen(boolean fullScreen) {
        // Passing 0 clears every system UI flag on the decor view, not only those that full screen
        // set.
        getWindow().getDecorView().setSystemUiVisibility(fullScreen ? 7938 : 0);
    }

    /**
     * Makes the text selection's start and end handles (hidden until a selection shows them) with
     * their touch listeners, drawn for the text direction.
     */
    public void setSelectVisibility(SelectStartMarkerListener startListener, SelectEndMarkerListener endListener, Orientation orientation) {
        // Needs mController. The handles are stored on the controller before setSelectDirection
        // runs, because it reaches them only through those fields.
        SelectStartMarkerView startView = new SelectStartMarkerView(this);
        startView.mListener = startListener;
        startView.mImageView = new ImageView(this);
        SelectEndMarkerView endView = new SelectEndMarkerView(this);
        endView.mListener = endListener;
        endView.mImageView = new ImageView(this);
        mController.startMarkerView = startView;
        mController.endMarkerView = endView;
        setSelectDirection(orientation);
        // INVISIBLE, unlike GONE, keeps the handles in the layout while drawing nothing.
        startView.setVisibility(View.INVISIBLE);
        endView.setVisibility(View.INVISIBLE);
        // Added to the window's content directly rather than to the menu's root layout.
        addContentView(startView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(endView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Draws the selection handles for the text direction (rotated for horizontal text). */
    public void setSelectDirection(Orientation orientation) {
        // Checked because setSelectDirection can be called before setSelectVisibility has made the
        // handles.
        if (mController.startMarkerView != null) {
            mController.startMarkerView.setDirection(orientation);
        }
        if (mController.endMarkerView != null) {
            mController.endMarkerView.setDirection(orientation);
        }
    }

    /** The text direction when the settings screen was opened, to see whether it changed. */
    private boolean mStartConfigDirection;

    public void setStartConfigDirection(boolean direction) {
        mStartConfigDirection = direction;
    }

    public boolean getStartConfigDirection() {
        return mStartConfigDirection;
    }

    /** The common menu was shown (true) or hidden (false). */
    public void inVisibleMenu(boolean visible) {
        // Only sets the flag; nothing is redrawn here, and mController must exist.
        mController.menuShown = visible;
    }

    public static void markViewerEnd(ViewerBaseActivity viewer) {
        viewer.setViewerEnd(true);
    }

    public static boolean isViewerEnd(ViewerBaseActivity viewer) {
        return viewer.getViewerEnd();
    }

    /** Sync prompts left unshown {bookmark, markers}, to show once the viewer can. */
    public boolean[] skippedUserDialog = {false, false};

    /** The bookmark sync prompt could not show now. */
    public static void skipSyncDialog(ViewerBaseActivity viewer) {
        // Only the bookmark slot is set here; nothing in this class sets the markers slot.
        viewer.skippedUserDialog[0] = true;
    }

    private BookmarkDialogHelper mSyncBookmarkDialog;

    /** The viewer's sync prompts; their answers reach the viewer's sync handler. */
    public static BookmarkDialogHelper getSyncBookmarkDialog(ViewerBaseActivity viewer) {
        // Made on first use and reused, so every sync prompt and startSyncDialogThread share one
        // helper and its handler with code 2.
        if (viewer.mSyncBookmarkDialog == null) {
            viewer.mSyncBookmarkDialog = new BookmarkDialogHelper();
            viewer.mSyncBookmarkDialog.handler = new ViewerMessageHandler(viewer, 2);
        }
        return viewer.mSyncBookmarkDialog;
    }

    /** The downloads started from the viewer (its shelf of the series' volumes). */
    public final ArrayList<DownloadInfo> mDownloads = new ArrayList<DownloadInfo>();

    /** Whether a download of contentsId was started from this viewer. */
    public boolean isExistDownloadInfo(String contentsId) {
        // Holds the list's own monitor for the scan, so a writer taking the same lock cannot
        // change the list midway; ids are compared with equals.
        synchronized (mDownloads) {
            for (DownloadInfo info : mDownloads) {
                if (info.getContentsId().equals(contentsId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Set while the revised-content notice or the bookmark notice dialog shows; the sync dialog waits for them. */
    public boolean showingDialogRevised;
    public boolean showingNoticeDialogBookmark;
    /** The sync toast while it shows. */
    public android.widget.Toast mSyncToast;

    public static boolean isShowingDialogRevised(ViewerBaseActivity viewer) {
        return viewer.showingDialogRevised;
    }

    public static boolean isShowNoticeDialogBookmark(ViewerBaseActivity viewer) {
        return viewer.showingNoticeDialogBookmark;
    }

    public static boolean isVisibleToast(ViewerBaseActivity viewer) {
        // A toast counts as visible while mSyncToast is set; hideSyncToast clears it.
        return viewer.mSyncToast != null;
    }

    public void hideSyncToast() {
        if (mSyncToast != null) {
            // Cancelled and dropped, so isVisibleToast turns false.
            mSyncToast.cancel();
            mSyncToast = null;
        }
    }

    /** Whether the open book sits on the free-reading shelf; set by AfterReadingController. */
    public boolean freeReading;
    /** Set when a store sample or recommended book leaves the viewer for the store's after-reading page. */
    public boolean movedToStore;

    public static boolean isFreeReading(ViewerBaseActivity viewer) {
        return viewer.freeReading;
    }

    public static void setFreeReading(ViewerBaseActivity viewer, boolean value) {
        viewer.freeReading = value;
    }

    public static void markToStore(ViewerBaseActivity viewer) {
        viewer.movedToStore = true;
    }

    // --- viewer members its callers use (reading statistics, auto bookmark, downloads, menu screens) ---

    /** The reading session being measured since startReadingStatistics, or null. */
    public ReadingStatisticsModel mReadingStatistics;

    /** Starts measuring a reading session of the book (its start time); a running session is kept. */
    public void startReadingStatistics(ViewerBook book) {
        // A running session is kept, so a second start does not move its start time; a null book
        // starts nothing.
        if (book == null || mReadingStatistics != null) {
            return;
        }
        ReadingStatisticsModel statistics = new ReadingStatisticsModel();
        statistics.setUserId(AccountInfo.INSTANCE.getUserId());
        statistics.setTitleId(book.getTitleID());
        statistics.setVolNo(book.getVolNo());
        // The sell type is stored as its enum ordinal, so reordering SELL_TYPE changes the number
        // logged.
        statistics.setSampleFlg((book.shelfCategory == ShelfCategory.STORE_SAMPLE
                ? ReadingStatisticsModel.SELL_TYPE.SAMPLE : ReadingStatisticsModel.SELL_TYPE.SELL).ordinal());
        // Start and end times are both formatted with the JST pattern.
        statistics.setReadStart(DateFormatType.JST.getSimpleDateFormat().format(new Date()));
        mReadingStatistics = statistics;
    }

    /**
     * Ends the running reading session with its end time and progress; with send, the session's
     * log goes to the shelf ("ActionKinesisSendLog"), which hands it to the log recorder.
     */
    public void endReadingStatistics(boolean send) {
        ReadingStatisticsModel statistics = mReadingStatistics;
        if (statistics == null) {
            return;
        }
        // Cleared first, so a second end returns at once and a session is logged at most once.
        mReadingStatistics = null;
        // The maximum is updated before it is read, so it includes the progress at the end: with
        // max 40 and current 55, both read_progress and read_progress_max become 55.
        updateReadProgressMax();
        statistics.setReadEnd(DateFormatType.JST.getSimpleDateFormat().format(new Date()));
        // Without a pager, read_progress keeps the model's default.
        if (mController != null && mController.pager != null) {
            statistics.setReadProgress(mController.getProgressPercent());
        }
        statistics.setReadProgressMax(mReadProgressMax);
        // Without send the finished session is dropped, as mReadingStatistics is already null.
        if (!send) {
            return;
        }
        JSONObject log = new JSONObject();
        try {
            log.put("user_id", statistics.getUserId());
            log.put("title_id", statistics.getTitleId());
            log.put("vol_no", statistics.getVolNo());
            log.put("sample_flg", statistics.getSampleFlg());
            log.put("read_start", statistics.getReadStart());
            log.put("read_end", statistics.getReadEnd());
            log.put("read_progress", statistics.getReadProgress());
            log.put("read_progress_max", statistics.getReadProgressMax());
            log.put("reader", statistics.getReader());
            log.put("os", statistics.getOS());
        } catch (JSONException e) {
            // A JSON failure is logged and nothing is sent.
            Logger2.logException(e);
            return;
        }
        // The shelf receives the log as a JSON string under ReadingStatisticsLog.
        Intent intent = new Intent(getPackageName() + "ActionKinesisSendLog");
        intent.putExtra("ReadingStatisticsLog", log.toString());
        sendBroadcast(intent);
    }

    /** Whether the viewer is started (between onStart and onStop). */
    private boolean mStarted;

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
    }

    @Override
    protected void onStop() {
        mStarted = false;
        super.onStop();
    }

    public static boolean isStarted(ViewerBaseActivity viewer) {
        return viewer.mStarted;
    }

    /** The viewer leaves its book for another screen: no automatic bookmark sync until it shows the book again. */
    public void setIsInit() {
        // Clears only the sync flag; mAutoBookmarkDone is not reset.
        mStartAutoBookMarkSync = false;
    }

    /** Set once the automatic bookmark of this viewer session was synced (it runs once). */
    private boolean mAutoBookmarkDone;

    public static boolean isAutoBookmark(ViewerBaseActivity viewer) {
        return viewer.mAutoBookmarkDone;
    }

    public static void markAutoBookmark(ViewerBaseActivity viewer) {
        // Set once and cleared nowhere in this class, so isAutoBookmark stays true for the rest of
        // the viewer's life.
        viewer.mAutoBookmarkDone = true;
    }

    /** Saves the current page as the book's reading position and sends it to the bookmark sync. */
    public void processSyncAutoBookmark() {
        ReadingBookModel position = getCurrentPageReadingBookmarkInfo();
        // Nothing is saved without a position from the subclass, without a book, or for free
        // content.
        if (position == null || mController == null || mController.isFreeContent()) {
            return;
        }
        // the viewer's position names no book: it is this viewer's (the save and the sync's key need it)
        position.setTitle_id(getViewerContents().getTitleID());
        position.setVol_id(getViewerContents().getVolNo());
        // A failed local save is logged, and the position still goes to the bookmark sync below.
        try {
            ReaderDatabase.saveReadingBook(position);
        } catch (BookmarkException e) {
            Logger2.logException(e);
        }
        // Skipped when the sync control has no bookmark sync for this book.
        if (mSyncControl != null && mSyncControl.bookmarkSync != null) {
            mSyncControl.bookmarkSync.setReadingBook(position);
        }
    }

    /** The book was read to its end: the position reached (the last page) is synced the same way. */
    public void processSyncAutoBookmarkForFinish() {
        processSyncAutoBookmark();
    }

    /** Where the running downloads were started (the shelf's notice says it). */
    public ShelfKind mDownloadStartPlaceType = ShelfKind.SHELF;

    /** The download listeners of this viewer by contents id. */
    public final DownloadRegistry mDownloadInstance = new DownloadRegistry(this);

    /** Listens for the download of contentsId: the shelf's notices reach the entry in mDownloads. */
    public void reqSetDownloadListener(String contentsId) {
        // A second request for the same id replaces its listener.
        mDownloadInstance.downloadInstances.put(contentsId, new ViewerDownloadListener(this));
    }

    /** Adds a download entry (its size, progress so far and handlers) to downloads. */
    public void setDownloadInfo(ArrayList<DownloadInfo> downloads, String id, int totalSize, Long progress, String titleId) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setContentsId(id);
        downloadInfo.setTotalSize(totalSize);
        downloadInfo.setTitleId(titleId);
        // The percentage is truncated: 1500 of 4000 gives 37; no progress, or a total of 0 or
        // less, starts at DownloadInfo.minProgress and avoids a division by zero.
        downloadInfo.setProgressSize(progress != null && totalSize > 0
                ? (int) (progress.doubleValue() / totalSize * 100) : DownloadInfo.minProgress);
        // The handler codes tell the download events apart: 3 for start, 0 for progress and 4 for
        // failure, while the finish has its own handler.
        downloadInfo.setStartHandler(new ViewerMessageHandler(this, 3));
        downloadInfo.setProgressHandler(new ViewerMessageHandler(this, 0));
        downloadInfo.setFinishHandler(new DownloadCompleteHandler(this));
        downloadInfo.setFailedHandler(new ViewerMessageHandler(this, 4));
        downloads.add(downloadInfo);
    }

    /** The shelf changed: the viewer's book list shows it again. */
    public void postRefreshViewerShelf() {
        // runOnUiThread runs the refresh at once when called on the UI thread, or posts it there
        // from another thread.
        runOnUiThread(new PostRefreshRunnable(this, 2));
    }

    /** Asks the shelf to act on a book of the viewer's book list (1, 2: open or download it; 3: it was removed). */
    public void sendViewerShelfToShelf(String contentsId, String titleId, String volNo, int viewerAction) {
        Intent intent = new Intent(getPackageName() + "ActionViewerShelfToShelf");
        intent.putExtra("viewer_action", viewerAction);
        intent.putExtra("contents_id", contentsId);
        intent.putExtra("title_id", titleId);
        intent.putExtra("volume_no", volNo);
        sendBroadcast(intent);
    }

    /** Opens another downloaded book: this viewer ends and the shelf starts the viewer on it. */
    public void sendViewerToViewer(String titleId, String volNo, int shelfId) {
        // The action is among those onCreate registers the status receiver for.
        Intent intent = new Intent(getPackageName() + "StartUpLocalPushStartViewer");
        intent.putExtra("extra_shelf_Id", shelfId);
        intent.putExtra("extra_Title_Id", titleId);
        intent.putExtra("extra_vol_no", volNo);
        sendBroadcast(intent);
    }

    /** A menu selection dialog was cancelled: the common menu shows the viewer's state again. */
    public void indexDialogCancel() {
        notifyChangeStatus();
    }

    /** The full-screen setting changed: the system bars and the menu's margins follow it. */
    public void refreshWhenChangingConfig() {
        // Reads the stored full-screen setting again rather than taking a value passed in.
        setFullScreen(app.prefs.ViewerSettings.readBooleanSetting(this));
        // The margins are updated only when a controller exists.
        if (mController != null) {
            mController.updateMargins();
        }
    }

    /** The dialogs the viewer shows once its book is shown (the sync prompts). */
    public void showViewerStartDialogs() {
        checkDisplaySyncDialog();
    }

    /**
     * Shows the read mode over the page for delay ms (any touch closes it sooner); the listener's
     * viewer then shows its start dialogs.
     */
    public void showViewerReadModeView(long delay, ViewerMarker listener) {
        // Nothing is shown for a viewer without a book.
        if (mController == null || mController.rootLayout == null) {
            return;
        }
        ReadModeMenuView view = new ReadModeMenuView(this);
        view.setId(R.id.read_mode_menu_view);
        view.activity = this;
        view.setListener(listener);
        view.containerView = new LinearLayout(this);
        view.iconView = new ImageView(this);
        // The icon sits in a container centred over the page, while the overlay itself fills the
        // root.
        view.containerView.addView(view.iconView);
        view.addView(view.containerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ViewerBook contents = mController.content;
        // Vertical text takes precedence; otherwise direction() picks the right-to-left side icon
        // when true and the plain side icon when false.
        view.setReadModeIcon(contents != null && contents.viewerOptions != null && contents.viewerOptions.verticalText
                ? ReadMode.VERTICAL_READ_MODE : direction() ? ReadMode.SIDE_RIGHT_READ_MODE : ReadMode.SIDE_READ_MODE);
        // Added last to the root, so it draws above the menu views.
        mController.rootLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Posted on the root layout, so the deferred task runs on the UI thread after delay ms.
        mController.rootLayout.postDelayed(new ViewerDeferredTask(view, 1), delay);
    }

    /** Opens the help page in the browser. */
    public void showHelpAccessActivity() {
        // A missing bundle or key throws MissingResourceException; the three values are trimmed
        // before WebViewUtil builds the URL.
        ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebViewUtil.getBLSiteFixURL(
                resources.getString("protocolHttps").trim(), resources.getString("storeHelpUrl").trim(),
                resources.getString("helpDomain").trim()))));
    }

    /** Opens the store page url of the open book (contentsId) over the viewer. */
    public void showStoreAccessActivity(String url, String contentsId) {
        Intent intent = new Intent(this, WebPageViewComposeActivity.class);
        // REORDER_TO_FRONT brings a running instance of the store page forward instead of starting
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("Extra_WebPageView_Url", url);
        startActivity(intent);
    }

    /** Set while a synthetic page-turn touch (PageTurnTouchRunnable) is under way; its release clears it. */
    public boolean mFakeTouchState;

    /** Whether the settings panel (font, direction, full screen) is drawn over the page. */
    public boolean isVisibleFontMenu() {
        // True only when the controller and its read-mode view exist and that view draws its
        // settings panel.
        return mController != null && mController.readModeView != null && mController.readModeView.getDrawSetView();
    }

    /**
     * The access error the viewer met (a code of AccessErrorHandler's table, shown in ReviewConfig's
     * dialog) and the user's answer to it (1 format, 2 recheck, 3 log in again): the end of the
     * viewer hands both to the shelf as AccessErrorHandler.DIALOG_KEY and RESULT_KEY.
     */
    public int accessErrContent;
    public int accessResult;

    public void setAccessErrContent(int errorCode) {
        accessErrContent = errorCode;
    }

    public void setAccessResult(int result) {
        accessResult = result;
    }

    /** Hands a sync result code (and the page and server data it concerns) to the viewer's sync handler, off the UI thread. */
    public void startSyncDialogThread(int syncType, ReadingBookModel pageData, String data) {
        BookmarkDialogHelper helper = getSyncBookmarkDialog(this);
        // The helper is shared, so these fields are set before the worker starts, and the worker
        // reads this call's values.
        helper.returnCode = syncType;
        helper.pageModel = pageData;
        helper.data = data;
        new app.startup.LoginWorker(helper, 1).start();
    }
}
