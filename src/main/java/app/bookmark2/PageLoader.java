/*
 * Base activity for the bookmark and marker screen. onCreate checks saved state and permissions,
 * reads the book and bookmark from the intent, and places a BookmarkMarkerController built with
 * that title, volume and tab. The fragment's message handler is kept so that startScreenIntent can
 * post to it. A static handler and a static statistics sender let the fragment send statistics
 * without an instance. Resume and leave events broadcast reading-statistics actions, and the
 * current tab is shared with the fragment, which sets it before trackTabView logs it.
 */
package app.bookmark2;

import app.storage.CommonEnvironmentViewer;

import app.dialog.MultiActionReceiver;


import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.display.PermissionResult;
import app.display.PermissionChecker;

import app.afterreading.ViewerBook;

import app.startup.LoginWorker;

import app.model.NotificationRouteMap;

import app.base.ActivityContext;

import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookmarkModel;

import app.bookmark.BookmarkDialogHelper;

import app.analytics.AnalyticsTracker;

import app.storage.ActionMessageHandler;

import app.broadcast.LocalBroadcastRegistrar;

import app.display.AppPaths;

public abstract class PageLoader extends ActivityContext {
    /**
     * Static, so it refers to whichever instance ran onCreate last.
     */
    public static ActionMessageHandler sharedListener;
    public BookmarkModel bookmarkModel;
    public BookmarkMarkerController bookmarkFragment;
    public ViewerBook contents;
    public ActionMessageHandler fragmentListener;
    public static BookmarkDialogHelper statsSender;
    public MultiActionReceiver receiver;

    /**
     * 送信.
     *
     * @param returnCode   戻りコード
     * @param issueURIPart issue_uri
     */
    public static void sendStatistics(final int returnCode, final String issueURIPart) {
        // statsSender is created once and takes sharedListener as it is at that moment. onCreate
        // rewires an existing statsSender to the sharedListener it rebuilds.
        if (statsSender == null) {
            statsSender = new BookmarkDialogHelper();
            statsSender.handler = sharedListener;
        }

        // Each call overwrites the shared sender's fields, so the worker gets the latest values;
        // pageModel is always cleared.
        statsSender.returnCode = returnCode;
        statsSender.pageModel = null;
        statsSender.data = issueURIPart;
        // A return code of -1, or a sender without a handler, sends nothing; otherwise each call
        // starts a new LoginWorker, so sendStatistics(21, data) starts one.
        if (returnCode != -1 && statsSender.handler != null) {
            new LoginWorker(statsSender, 1).start();
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // A restored instance finishes instead of rebuilding, and so does one missing any
            // required permission.
            if (savedInstanceState != null) {
                finish();
                return;
            }
            final PermissionResult result = PermissionChecker.check(this,
                    PermissionChecker.requiredPermissions());
            if (PermissionResult.ALL_WITH_PERMISSION != result) {
                finish();
                return;
            }
            CommonEnvironmentViewer.initialize(this);

            setContentView(R.layout.bookmark_activity);

            // Each instance rebuilds the shared handler, so it is bound to the current instance.
            sharedListener = new ActionMessageHandler(this, 6);
            if (statsSender != null) {
                statsSender.handler = sharedListener;
            }

            // インテントからビューアコンテンツとブックマークを受け取る
            final Intent intent = getIntent();
            // Both extras are needed; bookmarkModel is then given the title ID and volume number
            // from contents.
            contents = (ViewerBook) intent
                    .getSerializableExtra("viewerContents");
            bookmarkModel = intent.getParcelableExtra("config_bookmark");
            bookmarkModel.setTitleID(contents.getTitleID());
            bookmarkModel.setVolNo(contents.getVolNo());

            final String titleID = contents.getTitleID();
            final String volNo = contents.getVolNo();
            // Passes the enum's name, which the fragment's onCreate compares with Tab.toString().
            final String tabName = currentTab.toString();

            bookmarkFragment = new BookmarkMarkerController();

            final Bundle bundle = new Bundle();
            bundle.putString("bookmark_title_id", titleID);
            bundle.putString("bookmark_vol_no", volNo);
            bundle.putString("bookmark_init_tab", tabName);
            // The argument keys must match those read in BookmarkMarkerController.onCreate.
            bookmarkFragment.setArguments(bundle);

            final FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.bookmark_fragment_layout, bookmarkFragment).commit();
            // adapterListener is built together with the fragment, so it can be read before the
            // transaction commits and before the fragment's views exist.
            fragmentListener = bookmarkFragment.adapterListener;

            // receiver stays null when onCreate finishes early, and onDestroy then skips
            // unregistering.
            receiver = new MultiActionReceiver(this, 6);
            NotificationRouteMap map = new NotificationRouteMap(this);
            new LocalBroadcastRegistrar(this, receiver)
                    .register(map);

        } catch (final SecurityException e) {
            e.toString();
        }
    }

    @Override
    public final void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent; onCreate does not run again for it.
        setIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 読書統計送信
        final Intent intent = new Intent(this.getPackageName()
                + "ActionReadingStatistics");
        // Sent with value 1 on every resume; onUserLeaveHint sends the same action with value 2.
        intent.putExtra("ReadingStatisticsAction", 1);
        sendBroadcast(intent);
    }

    /**
     * タブの表示に応じた解析イベントの記録.
     */
    public final void trackTabView() {
        // Uses the tab the fragment stored just before calling; a null tab logs nothing.
        if (currentTab == BookmarkMarkerController.Tab.TAB_BOOKMARK) {
            AnalyticsTracker.getInstance().logEvent("view_bookmark");
        } else if (currentTab == BookmarkMarkerController.Tab.TAB_MARKERMEMO) {
            AnalyticsTracker.getInstance().logEvent("view_marker");
        }
    }
    @Override
    public final void onUserLeaveHint() {

        super.onUserLeaveHint();

        // 読書統計送信
        final Intent intent = new Intent(this.getPackageName() + "ActionReadingStatistics");
        intent.putExtra("ReadingStatisticsAction", 2);
        sendBroadcast(intent);
    }

    /**
     * Shared with the fragment: selectTab writes it, and onCreate reads it to choose the
     * fragment's starting tab.
     */
    public BookmarkMarkerController.Tab currentTab;

    /** Hands the Compose bookmark screen's view model this loader (its book and opening bookmark). */
    public final java.util.function.Supplier<PageLoader> vmFactory = () -> this;
    /** Whether a bookmark's comment screen may still be opened from this screen. */
    public final androidx.compose.runtime.MutableState<Boolean> openViewHolder =
            androidx.compose.runtime.SnapshotStateKt.mutableStateOf(Boolean.TRUE,
                    androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
    public String screenName;
    public Object screenState;
    public Integer commentViewId;
    public Object commentState;

    /**
     * Goes back to the viewer at a chosen bookmark the way the classic list does: message
     * {@code what} (1001) with the bookmark to its adapter listener, which sets the result and
     * finishes.
     */
    public final void startScreenIntent(final BookmarkModel pages, final int what) {
        // Nothing is sent while the fragment handler is unset, as when onCreate finished early.
        if (fragmentListener != null) {
            fragmentListener.sendMessage(fragmentListener.obtainMessage(what, pages));
        }
    }
}
