package jp.telbevo.reader.viewer.config.bookmark;

import R3.PermissionRequest;
import R3.SecurityInitializer;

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

import b4.BookmarkConfig;
import b4.PageData;

import java.util.HashMap;

import jp.telbevo.reader.R;
import jp.telbevo.reader.viewer.ViewerContents;

import app.bookmark2.BookmarkMarkerController;

import kotlin.Pair;

import L3.ThemeHelper;
import app.analytics.AnalyticsTracker;
import l4.AppLog;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.display.ReadingStatus;
import p4.SyncController;
import p4.SyncManager;

public class ViewerBookmarkActivity extends FragmentActivity {
    private static final String APP_TAG = "ViewerBookmarkActivity";
    private static SyncController syncController;
    static Handler syncHandler;
    private BookmarkConfig bookmarkConfig = null;
    BookmarkFragment bookmarkFragment = null;
    private BroadcastReceiver receiver;
    private ViewerContents viewerContents = null;
    private BookmarkMarkerController.Tab currentTab = BookmarkMarkerController.Tab.TAB_BOOKMARK;
    Handler messageHandler = null;

    static SyncController getSyncController() {
        return syncController;
    }

    public static void startSyncDialogThread(int syncType, PageData pageData, String data) {
        // The controller is static and created lazily. It is wired to whatever syncHandler holds
        // at that moment, so syncHandler must be set up before the first call. A later replacement
        // of syncHandler does not reach an existing controller.
        if (syncController == null) {
            syncController = new SyncController();
            syncController.setHandler(syncHandler);
        }
        syncController.setRequest(syncType, pageData, data);
        syncController.start();
    }

    public void initSyncHandler() {
        // Forwards sync results to the bookmark fragment's handler.
        syncHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                PageData pageData;
                AppLog.debug(ViewerBookmarkActivity.APP_TAG, "##### [しおりマーカー] ##### mSyncHandler enter.");
                if (ViewerBookmarkActivity.getSyncController() != null) {
                    // The sync result code arrives in the message data under "ret". Codes that
                    // have no case here are dropped silently.
                    int syncEvent = message.getData().getInt("ret");
                    AppLog.debug(ViewerBookmarkActivity.APP_TAG, "##### [しおりマーカー] ##### mSyncHandler syncEvent = " + syncEvent);
                    switch (syncEvent) {
                        // Each result code is recorded and then forwarded to the fragment as one
                        // of three message kinds: 1003, 1013 or 1021. Boolean.TRUE or
                        // Boolean.FALSE rides along as the message object.
                        case 6: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1003, Boolean.TRUE));
                            return;
                        }
                        case 7: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1003, Boolean.TRUE));
                            return;
                        }
                        case 8: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1003, Boolean.FALSE));
                            return;
                        }
                        case 11:
                        case 21:
                        case 22: {
                            // Codes 11, 21 and 22 share one branch, and the shared sync state
                            // picks the follow-up. State 3 hands the result straight to the
                            // controller. States 1, 2 and 0 open a dialog of type 21, 11 or 22
                            // respectively. Any other state does nothing.
                            int syncState = SyncManager.getInstance().getSyncState();
                            if (syncState == 3) {
                                String data = message.getData().getString("data");
                                PageData page = (PageData) message.getData().getParcelable("page");
                                ViewerBookmarkActivity.getSyncController().processResult(SyncManager.getInstance(), data, page, syncEvent);
                                return;
                            } else if (syncState == 1) {
                                String data = message.getData().getString("data");
                                pageData = (PageData) message.getData().getParcelable("page");
                                ViewerBookmarkActivity.getSyncController().showSyncDialog(21, ViewerBookmarkActivity.this, pageData, data);
                                // The required flag is cleared only after the dialog has been
                                // requested. This keeps the same pending sync from prompting
                                // again.
                                SyncManager.getInstance().setSyncRequired(false);
                                return;
                            } else if (syncState == 2) {
                                String data = message.getData().getString("data");
                                pageData = (PageData) message.getData().getParcelable("page");
                                ViewerBookmarkActivity.getSyncController().showSyncDialog(11, ViewerBookmarkActivity.this, pageData, data);
                                SyncManager.getInstance().setSyncRequired(false);
                                return;
                            } else if (syncState == 0) {
                                // In state 0 the payload comes from the stored sync data, not from
                                // the message. It is read before being cleared, because reversing
                                // the two calls would pass the dialog the emptied data.
                                String syncData = SyncManager.getInstance().getSyncData();
                                SyncManager.getInstance().clearSyncData();
                                PageData page = (PageData) message.getData().getParcelable("page");
                                ViewerBookmarkActivity.getSyncController().showSyncDialog(22, ViewerBookmarkActivity.this, page, syncData);
                                return;
                            } else {
                                return;
                            }
                        }
                        // Code 12 forwards 1003 with FALSE but does not record a result, unlike
                        // codes 6 to 8.
                        case 12: {
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1003, Boolean.FALSE));
                            return;
                        }
                        case 17: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1013, Boolean.TRUE));
                            return;
                        }
                        case 18: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1013, Boolean.TRUE));
                            return;
                        }
                        case 19: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1013, Boolean.FALSE));
                            return;
                        }
                        case 23: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1021, Boolean.TRUE));
                            return;
                        }
                        case 24: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1021, Boolean.TRUE));
                            return;
                        }
                        case 25: {
                            SyncManager.getInstance().setResult(syncEvent);
                            Handler handler = ViewerBookmarkActivity.this.messageHandler;
                            handler.sendMessage(handler.obtainMessage(1021, Boolean.TRUE));
                            return;
                        }
                        // Code 26 forwards 1013 with FALSE and, like 12, leaves the recorded
                        // result untouched.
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

    public BookmarkConfig getBookmarkConfig() {
        return this.bookmarkConfig;
    }

    /**
     * Only the bookmark and marker/memo tabs report a screen name. Other tab values send nothing.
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

    public ViewerContents getViewerContents() {
        return this.viewerContents;
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        Handler handler = this.messageHandler;
        handler.sendMessage(handler.obtainMessage(1031));
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A rotation is handled in place and recorded as a status, without recreating the screen.
        ReadingStatus.setStatus(ReadingStatus.STATUS_ROTATION);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            if (bundle != null) {
                // A non-null bundle means the system is recreating this screen after its process
                // or activity was torn down. The screen is closed instead of rebuilt, so the
                // fields below are never restored from saved state.
                ReadingStatus.setStatus(ReadingStatus.STATUS_FINISH);
                finish();
                return;
            } else if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(this, PermissionChecker.requiredPermissions())) {
                finish();
                return;
            } else {
                SecurityInitializer.initialize(this);
                ThemeHelper themeHelper = new ThemeHelper();
                setTheme(themeHelper.getThemeResId());
                themeHelper.apply(this);
                themeHelper.setOption(8);
                setContentView(2131493158);
                setTitle(getString(2131886534).toString());
                // syncHandler is static and created only once. It survives across instances of
                // this activity and keeps referring to the instance that first built it, including
                // that instance's messageHandler.
                if (syncHandler == null) {
                    initSyncHandler();
                }
                Intent intent = getIntent();
                this.viewerContents = (ViewerContents) intent.getSerializableExtra("viewerContents");
                BookmarkConfig bookmarkConfig = (BookmarkConfig) intent.getParcelableExtra("config_bookmark");
                this.bookmarkConfig = bookmarkConfig;
                // The config passed in is stamped with the id and type of the contents being
                // viewed. Both extras must be present, or these calls fail on null.
                bookmarkConfig.setContentsId(this.viewerContents.getContentsId());
                this.bookmarkConfig.setContentsType(this.viewerContents.getContentsType());
                BookmarkFragment fragment = BookmarkFragment.newInstance(this.viewerContents.getContentsId(), this.viewerContents.getContentsType(), this.currentTab.toString());
                this.bookmarkFragment = fragment;
                FragmentTransaction transaction = getSupportFragmentManager().q();
                transaction.o(R.id.bookmarkContentFrame, this.bookmarkFragment);
                transaction.h();
                // The fragment's handler becomes the destination for all forwarded sync results
                // and for back presses. It is taken right after the fragment is created, before
                // its transaction has necessarily run.
                this.messageHandler = this.bookmarkFragment.getHandler();
                this.receiver = new BroadcastReceiver() {
                    @Override // android.content.BroadcastReceiver
                    public void onReceive(Context context, Intent broadcastIntent) {
                        // The screen closes on any of three package-scoped actions. Each one is
                        // built as the package name with a suffix, so they must match the strings
                        // registered below.
                        if (broadcastIntent.getAction().equals(ViewerBookmarkActivity.this.getPackageName() + "StartUpLocalPushStartViewer") || broadcastIntent.getAction().equals(ViewerBookmarkActivity.this.getPackageName() + "viewer_end") || broadcastIntent.getAction().equals(ViewerBookmarkActivity.this.getPackageName() + "removedSD")) {
                            ViewerBookmarkActivity.this.finish();
                        }
                    }
                };
                // The first action is registered as the key and the other two as extra actions
                // under it. The final true argument is passed through unchanged.
                new PermissionRequest(this, this.receiver).register(new HashMap<Pair<PermissionRequest.IntentActionType, String>, String[]>() {
                    {
                        put(new Pair<>(PermissionRequest.IntentActionType.ACTION, ViewerBookmarkActivity.this.getPackageName() + "StartUpLocalPushStartViewer"), new String[]{ViewerBookmarkActivity.this.getPackageName() + "viewer_end", ViewerBookmarkActivity.this.getPackageName() + "removedSD"});
                    }
                }, true);
            }
        } catch (SecurityException e) {
            Log.e(APP_TAG, e.toString());
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // The receiver is set only when onCreate got past every early exit, so the null check
        // covers the paths that closed early.
        BroadcastReceiver broadcastReceiver = this.receiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
        // The reading status is reset after the base class has torn down.
        ReadingStatus.setStatus(ReadingStatus.STATUS_INIT);
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so later getIntent calls see it. The contents loaded in
        // onCreate are not reloaded.
        setIntent(intent);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(getPackageName() + "ActionReadingStatistics");
        // Action 1 is sent on resume and 2 when the user leaves. The two bracket the time this
        // screen is in the foreground for the reading statistics receiver.
        intent.putExtra("ReadingStatisticsAction", 1);
        sendBroadcast(intent);
    }

    @Override // android.app.Activity
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Intent intent = new Intent(getPackageName() + "ActionReadingStatistics");
        intent.putExtra("ReadingStatisticsAction", 2);
        sendBroadcast(intent);
    }
}
