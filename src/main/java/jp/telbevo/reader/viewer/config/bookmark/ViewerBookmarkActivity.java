/*
 * Shows a bookmark and marker fragment for the book named in the launching intent, and routes sync
 * results from a background login worker to that fragment's handler. onCreate rebuilds the static
 * syncHandler for the current instance and points any existing static controller at it. It then
 * reads the book and bookmark model from the intent and installs the fragment, whose
 * adapterListener becomes messageHandler. startSyncDialogThread fills the shared controller and
 * starts a LoginWorker. syncHandler reads an int under "ret" and either forwards a Boolean to
 * messageHandler under message 1003, 1013 or 1021, or acts on the SyncControl status.
 */
package jp.telbevo.reader.viewer.config.bookmark;

import app.broadcast.LocalBroadcastRegistrar;
import app.storage.CommonEnvironmentViewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.ReadingBookModel;

import jp.telbevo.reader.R;
import app.afterreading.ViewerBook;

import app.bookmark2.BookmarkMarkerController;

import theme.ThemeHelper;
import app.analytics.AnalyticsTracker;
import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.display.ReadingStatus;
import app.bookmark.BookmarkDialogHelper;
import app.bookmark.BookmarkPollingThread;
import app.bookmark.SyncControl;
import app.startup.LoginWorker;

public class ViewerBookmarkActivity extends FragmentActivity {
    private static final String APP_TAG = "ViewerBookmarkActivity";
    /**
     * Static, so one controller is shared by every instance and outlives any single activity. It
     * stays null until the first startSyncDialogThread call.
     */
    private static BookmarkDialogHelper syncController;
    /**
     * Static so that the static startSyncDialogThread can wire it without an instance. It is
     * replaced in every successful onCreate.
     */
    static Handler syncHandler;
    private BookmarkModel bookmarkConfig = null;
    /**
     * Created fresh in onCreate, never restored, because a saved-state launch finishes instead.
     */
    BookmarkMarkerController bookmarkFragment = null;
    private BroadcastReceiver receiver;
    private ViewerBook viewerContents = null;
    /**
     * Starts at TAB_BOOKMARK and is sent to the fragment as its initial tab in onCreate. After
     * that, changing it only affects what trackCurrentTab logs.
     */
    private BookmarkMarkerController.Tab currentTab = BookmarkMarkerController.Tab.TAB_BOOKMARK;
    /**
     * Null until onCreate reads it from the fragment. onBackPressed and the sync handler use it
     * without a check, so they need onCreate to have completed.
     */
    Handler messageHandler = null;

    static BookmarkDialogHelper getSyncController() {
        return syncController;
    }

    public static void startSyncDialogThread(int syncType, ReadingBookModel pageData, String data) {
        // The controller is static and created lazily. It is wired to whatever syncHandler holds
        // at that moment, so syncHandler must be set up before the first call. onCreate rewires an
        // existing controller to the syncHandler it rebuilds.
        if (syncController == null) {
            syncController = new BookmarkDialogHelper();
            syncController.handler = syncHandler;
        }
        // These fields are overwritten on every call, with no per-call copy. Two calls in a row
        // leave the shared controller holding the second call's values.
        syncController.returnCode = syncType;
        syncController.pageModel = pageData;
        syncController.data = data;
        new LoginWorker(syncController, 1).start();
    }

    public void initSyncHandler() {
        // Forwards sync results to the bookmark fragment's handler.
        syncHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                ReadingBookModel pageData;
                Logger2.debug(ViewerBookmarkActivity.APP_TAG, "##### [しおりマーカー] ##### mSyncHandler enter.");
                // If no controller has been created yet, every message is dropped.
                if (ViewerBookmarkActivity.getSyncController() != null) {
                    // Bundle.getInt returns 0 when "ret" is absent. 0 falls to the default case
                    // and is ignored.
                    int syncEvent = message.getData().getInt("ret");
                    Logger2.debug(ViewerBookmarkActivity.APP_TAG, "##### [しおりマーカー] ##### mSyncHandler syncEvent = " + syncEvent);
                    switch (syncEvent) {
                        // Events 6, 7 and 8 record the result, then forward to message 1003. For
                        // example, event 6 sends TRUE, and event 8 records 8 and sends FALSE.
                        case 6: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1003, Boolean.TRUE));
                            return;
                        }
                        case 7: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1003, Boolean.TRUE));
                            return;
                        }
                        case 8: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1003, Boolean.FALSE));
                            return;
                        }
                        // These three events share a branch. The SyncControl status, not the event
                        // number, decides what happens.
                        case 11:
                        case 21:
                        case 22: {
                            int syncState = SyncControl.getInstance().getStatus();
                            // Status 3 hands the message data, page and original event number to a
                            // background polling thread instead of showing a dialog.
                            if (syncState == 3) {
                                String data = message.getData().getString("data");
                                ReadingBookModel page = (ReadingBookModel) message.getData().getParcelable("page");
                                new BookmarkPollingThread(ViewerBookmarkActivity.getSyncController(), SyncControl.getInstance(), data, page, syncEvent).start();
                                return;
                            } else if (syncState == 1) {
                                String data = message.getData().getString("data");
                                pageData = (ReadingBookModel) message.getData().getParcelable("page");
                                ViewerBookmarkActivity.getSyncController().showDialog(21, ViewerBookmarkActivity.this, pageData, data);
                                SyncControl.getInstance().waitSync();
                                return;
                            } else if (syncState == 2) {
                                String data = message.getData().getString("data");
                                pageData = (ReadingBookModel) message.getData().getParcelable("page");
                                ViewerBookmarkActivity.getSyncController().showDialog(11, ViewerBookmarkActivity.this, pageData, data);
                                SyncControl.getInstance().waitSync();
                                return;
                            } else if (syncState == 0) {
                                String syncData = SyncControl.getInstance().getSavedData();
                                SyncControl.getInstance().clearSavedData();
                                ReadingBookModel page = (ReadingBookModel) message.getData().getParcelable("page");
                                ViewerBookmarkActivity.getSyncController().showDialog(22, ViewerBookmarkActivity.this, page, syncData);
                                return;
                            } else {
                                return;
                            }
                        }
                        // Unlike 6 to 8, event 12 forwards FALSE without recording a result.
                        case 12: {
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1003, Boolean.FALSE));
                            return;
                        }
                        // Events 17 to 19 follow the 6 to 8 pattern on message 1013: two TRUE
                        // cases, then one FALSE.
                        case 17: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1013, Boolean.TRUE));
                            return;
                        }
                        case 18: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1013, Boolean.TRUE));
                            return;
                        }
                        case 19: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1013, Boolean.FALSE));
                            return;
                        }
                        // Events 23 to 25 repeat that pattern on message 1021.
                        case 23: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1021, Boolean.TRUE));
                            return;
                        }
                        case 24: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1021, Boolean.TRUE));
                            return;
                        }
                        case 25: {
                            SyncControl.getInstance().recordResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1021, Boolean.FALSE));
                            return;
                        }
                        // Like event 12, this sends FALSE without recording, here on message 1013.
                        case 26: {
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1013, Boolean.FALSE));
                            return;
                        }
                        default:
                            return;
                    }
                }
            }
        };
    }

    public BookmarkModel getBookmarkConfig() {
        return this.bookmarkConfig;
    }

    /**
     * Only the two tab values below log an event. Any other tab logs nothing.
     */
    public void trackCurrentTab() {
        BookmarkMarkerController.Tab tabType = this.currentTab;
        if (tabType == BookmarkMarkerController.Tab.TAB_BOOKMARK) {
            AnalyticsTracker.getInstance().logEvent("view_bookmark");
        } else if (tabType == BookmarkMarkerController.Tab.TAB_MARKERMEMO) {
            AnalyticsTracker.getInstance().logEvent("view_marker");
        }
    }

    public void setCurrentTab(BookmarkMarkerController.Tab tabType) {
        this.currentTab = tabType;
    }

    public ViewerBook getViewerContents() {
        return this.viewerContents;
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // super is not called, so the default back handling does not run here. The fragment's
        // handler receives message 1031 instead.
        Handler handler = this.messageHandler;
        handler.sendMessage(handler.obtainMessage(1031));
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Marks the status as rotation after the framework has applied the new configuration. The
        // activity is not recreated on this path.
        ReadingStatus.setStatus(ReadingStatus.STATUS_ROTATION);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            // Any saved state means this is a recreation. The activity sets the finish status and
            // closes instead of restoring its fields.
            if (bundle != null) {
                ReadingStatus.setStatus(ReadingStatus.STATUS_FINISH);
                finish();
                return;
            } else if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(this, PermissionChecker.requiredPermissions())) {
                finish();
                return;
            } else {
                CommonEnvironmentViewer.initialize(this);
                ThemeHelper themeHelper = new ThemeHelper();
                // The theme is applied before setContentView, so the layout is inflated with it.
                setTheme(themeHelper.getThemeResId());
                themeHelper.apply(this);
                themeHelper.setOption(8);
                setContentView(2131493158);
                setTitle(getString(2131886534).toString());
                // syncHandler is static and rebuilt by each instance of this activity, so it refers
                // to the current instance and its messageHandler. An existing controller is rewired.
                initSyncHandler();
                if (syncController != null) {
                    syncController.handler = syncHandler;
                }
                Intent intent = getIntent();
                this.viewerContents = (ViewerBook) intent.getSerializableExtra("viewerContents");
                // Both extras must be present. The lines below dereference them, and only
                // SecurityException is caught.
                BookmarkModel bookmarkConfig = (BookmarkModel) intent.getParcelableExtra("config_bookmark");
                this.bookmarkConfig = bookmarkConfig;
                // Copies the book's title ID and volume into the bookmark model, so the model and
                // the fragment arguments name the same volume.
                bookmarkConfig.setTitleID(this.viewerContents.getTitleID());
                this.bookmarkConfig.setVolNo(this.viewerContents.getVolNo());
                BookmarkMarkerController fragment = new BookmarkMarkerController();
                Bundle arguments = new Bundle();
                arguments.putString("bookmark_title_id", this.viewerContents.getTitleID());
                arguments.putString("bookmark_vol_no", this.viewerContents.getVolNo());
                // Passes the enum's string form. The fragment must parse it back from that text.
                arguments.putString("bookmark_init_tab", this.currentTab.toString());
                fragment.setArguments(arguments);
                this.bookmarkFragment = fragment;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.bookmark_fragment_layout, this.bookmarkFragment);
                transaction.commit();
                // commit is asynchronous, so this read happens before the fragment is attached.
                // messageHandler keeps whatever adapterListener holds right after construction.
                this.messageHandler = this.bookmarkFragment.adapterListener;
                this.receiver = new BroadcastReceiver() {
                    @Override // android.content.BroadcastReceiver
                    public void onReceive(Context context, Intent broadcastIntent) {
                        // Each action name is the package name plus a suffix, matching the
                        // registration below. Any of the three closes the activity.
                        if (broadcastIntent.getAction().equals(ViewerBookmarkActivity.this.getPackageName() + "StartUpLocalPushStartViewer") || broadcastIntent.getAction().equals(ViewerBookmarkActivity.this.getPackageName() + "viewer_end") || broadcastIntent.getAction().equals(ViewerBookmarkActivity.this.getPackageName() + "removedSD")) {
                            ViewerBookmarkActivity.this.finish();
                        }
                    }
                };
                // The three actions the receiver closes on, for this app's broadcasts only.
                new LocalBroadcastRegistrar(this, this.receiver).register(true, new String[]{getPackageName() + "StartUpLocalPushStartViewer", getPackageName() + "viewer_end", getPackageName() + "removedSD"});
            }
        } catch (SecurityException e) {
            // The exception is only logged, and the activity is not finished. Fields set before
            // the failure stay as they are, and later ones stay null.
            Log.e(APP_TAG, e.toString());
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // The receiver is null when onCreate returned early, so unregistering is skipped then.
        BroadcastReceiver broadcastReceiver = this.receiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
        // The status is reset after super.onDestroy. This also runs after the early finish in
        // onCreate, overriding the finish status set there.
        ReadingStatus.setStatus(ReadingStatus.STATUS_INIT);
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent. onCreate does not run again, though, so the
        // book and bookmark model already loaded are not refreshed.
        setIntent(intent);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
        // Action value 1 is sent on every resume. onUserLeaveHint sends 2 under the same action
        // name.
        Intent intent = new Intent(getPackageName() + "ActionReadingStatistics");
        intent.putExtra("ReadingStatisticsAction", 1);
        sendBroadcast(intent);
    }

    @Override // android.app.Activity
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Intent intent = new Intent(getPackageName() + "ActionReadingStatistics");
        // This is a regular app-wide broadcast rather than the local one used for the receiver.
        intent.putExtra("ReadingStatisticsAction", 2);
        sendBroadcast(intent);
    }
}
