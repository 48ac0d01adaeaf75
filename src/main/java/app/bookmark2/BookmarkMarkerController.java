/*
 * Hosts a fragment that shows bookmarks and marker memos for one title and volume as two
 * switchable tabs inside its PageLoader activity. onCreate reads the title, volume and starting
 * tab from its arguments. onCreateView loads both lists from ReaderDatabase, builds both panels,
 * then settles any pending sync results held by SyncControl; reloadData repeats the load and
 * rebuild later. The activity and the fragment share the selected tab. The static flags decide the
 * activity result code in handleRequestResult before the activity finishes.
 */
package app.bookmark2;

import app.storage.ActionMessageHandler;
import app.storage.ReaderDatabase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.display.PermissionResult;
import app.display.PermissionChecker;
import app.display.MarkerUpdateNotifier;
import app.display.Logger2;

import app.error.BookmarkException;

import app.ui.listeners.ViewerController;

import java.io.File;
import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.shelf.bookmark.BookmarkListAdapter;
import jp.telbevo.reader.shelf.bookmark.MarkerMemoListAdapter;

import app.bookmark.MarkerSyncController;
import app.bookmark.SyncControl;
import app.bookmark.BookmarkSyncController;

import app.provider.AddButtonClickListener;

public class BookmarkMarkerController extends Fragment {

    /**
     * Static, so every instance shares them and they outlive this screen; handleRequestResult
     * reads all three to pick the result code and to decide whether to notify marker updates.
     */
    public static boolean bookmarkEnabled = false;
    public static boolean markerEnabled = false;
    /**
     * When true, finishWithResult also adds it to the result as the edit_marker extra.
     */
    public static boolean editMarker = false;

    /**
     * Set in onCreate from getActivity() and cast to PageLoader in several methods, so this
     * fragment must be hosted by a PageLoader.
     */
    public FragmentActivity activity = null;

    public Tab currentTab = Tab.TAB_BOOKMARK;
    /**
     * Empty until onCreate reads them from the arguments, and they stay empty when not every
     * required permission is granted.
     */
    public String titleId = "";
    public String volNo = "";

    public TextView bookmarkTabButton = null;
    public TextView markerTabButton = null;

    public FrameLayout bookmarkPanel = null;
    public FrameLayout markerPanel = null;

    public LinearLayout bookmarkEmptyLayout = null;
    public LinearLayout markerEmptyLayout = null;

    /**
     * Raw lists handed to the adapters in setupViews; loadBookmarks and loadMarkers swap in an
     * empty list rather than leave them null.
     */
    public ArrayList bookmarks = null;
    public ArrayList markers = null;

    public ErrorDialogRunnable bookmarkListener = null;
    public MarkerCompletionListener markerListener = null;
    /**
     * Created with the fragment itself, so PageLoader can take it right after constructing the
     * fragment, before any view exists; both list adapters are given it.
     */
    public final ActionMessageHandler adapterListener = new ActionMessageHandler(this, 7);

    /**
     * タブ選択.
     *
     * @param tab 選択中タブ
     */
    public final void selectTab(final Tab tab) {
        // Stores the tab both here and on the activity, so the activity's trackTabView logs the
        // tab that is now shown.
        currentTab = tab;
        ((PageLoader) activity).currentTab = tab;

        // Exactly one panel ends up visible; a tab other than these two leaves the buttons and
        // panels as they were.
        if (currentTab == Tab.TAB_BOOKMARK) {
            bookmarkTabButton.setSelected(true);
            markerTabButton.setSelected(false);

            bookmarkPanel.setVisibility(View.VISIBLE);
            markerPanel.setVisibility(View.GONE);
        } else if (currentTab == Tab.TAB_MARKERMEMO) {
            bookmarkTabButton.setSelected(false);
            markerTabButton.setSelected(true);

            bookmarkPanel.setVisibility(View.GONE);
            markerPanel.setVisibility(View.VISIBLE);
        }

        // Skipped while the fragment is not resumed, such as during the first setupViews call from
        // onCreateView, so building the view logs no tab view.
        if (isResumed()) {
            ((PageLoader) activity).trackTabView();
        }
    }

    /**
     * Builds both panels over the current bookmarks and markers lists, so loadBookmarks and
     * loadMarkers must run first; the adapters get whatever lists those left.
     */
    public void setupViews(final View view) {

        Logger2.trace();

        // タブの設定
        bookmarkTabButton = view.findViewById(R.id.bookmark_tab);
        // Each button carries its tab as a tag, and both get the same kind of click listener bound
        // to this fragment.
        bookmarkTabButton.setTag(Tab.TAB_BOOKMARK);
        bookmarkTabButton.setOnClickListener(new PageSource(this));
        markerTabButton = view.findViewById(R.id.marker_memo_tab);
        markerTabButton.setTag(Tab.TAB_MARKERMEMO);
        markerTabButton.setOnClickListener(new PageSource(this));

        final FrameLayout contentPane = view.findViewById(R.id.bookmark_marker_content_pane);
        // Clearing first lets reloadData call this again without stacking old panels under the new
        // ones.
        contentPane.removeAllViews();

        // フラグメントのタブ部表示
        bookmarkPanel = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.tab_bookmark_fragment, null);
        final ListView bookmarkList = bookmarkPanel.findViewById(R.id.bookmark_list);
        final BookmarkListAdapter bookmarkListAdapter = new BookmarkListAdapter(activity, bookmarks, adapterListener, true);
        bookmarkList.setAdapter(bookmarkListAdapter);
        final Button addBookmarkButton = bookmarkPanel.findViewById(R.id.bookmark_add_button);
        addBookmarkButton.setOnClickListener(new AddButtonClickListener(this));
        bookmarkEmptyLayout = bookmarkPanel.findViewById(R.id.tab_bookmark_empty_layout);
        contentPane.addView(bookmarkPanel);

        markerPanel = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.tab_marker_memo_fragment, null);
        final ListView markerList = markerPanel.findViewById(R.id.tab_marker_memo_list);
        final MarkerMemoListAdapter markerListAdapter = new MarkerMemoListAdapter(activity, markers, adapterListener, true);
        markerList.setAdapter(markerListAdapter);
        markerEmptyLayout = markerPanel.findViewById(R.id.tab_marker_memo_no_item_text);
        contentPane.addView(markerPanel);

        // Both panels are visible after inflation; selecting the stored tab hides one and sets the
        // button states.
        selectTab(currentTab);
    }

    /**
     * ブックマークデータの読み込みを行う.
     *
     * @param contentId コンテンツID
     * @param issueId   Issue ID
     * @return 成否
     */
    public final boolean loadBookmarks(final String contentId, final String issueId) {
        boolean result = true;
        try {
            // Returns true straight away on success. On a BookmarkException the error is logged
            // and the code falls through. If bookmarks is still null it becomes an empty list and
            // false is returned. If an earlier load left a list there, that list stays and true is
            // returned.
            try {
                bookmarks = ReaderDatabase.getInstance()
                        .getBookmarksForViewer(contentId, issueId, ((PageLoader) activity).contents);
                return true;
            } catch (final BookmarkException e) {
                Logger2.error(e);
            }

        } finally {
            // The finally block runs on every path, including after the return above, so bookmarks
            // is never left null.
            if (bookmarks == null) {
                bookmarks = new ArrayList();
                result = false;
            }
        }

        return result;
    }

    /**
     * マーカーデータの読み込みを行う.
     *
     * @param contentId コンテンツID
     * @param issueId   Issue ID
     * @return 成否
     */
    public final boolean loadMarkers(final String contentId, final String issueId) {
        // Same flow as loadBookmarks: true on a successful query; otherwise the error is logged
        // and markers becomes an empty list if still null, in which case false is returned.
        boolean result = true;
        try {
            try {
                markers = ReaderDatabase.getInstance().getMarkers(contentId, issueId, false);
                return true;
            } catch (BookmarkException e) {
                Logger2.error(e);
            }
        } finally {
            if (markers == null) {
                markers = new ArrayList();
                result = false;
            }
        }
        return result;
    }

    /**
     * データ更新.
     *
     * @param flag 0:全て 1:ブックマークのみ 2:マーカーのみ
     */
    public final void reloadData(final int flag) {
        Logger2.trace();

        // Without a view there are no panels to rebuild, so nothing is reloaded either.
        if (getView() == null) {
            return;
        }

        // Example: flag 2 reloads only markers, but setupViews still rebuilds both panels; any
        // other value outside 0 to 2 reloads nothing yet still rebuilds.
        if (0 == flag) {
            loadBookmarks(titleId, volNo);
            loadMarkers(titleId, volNo);
        } else if (1 == flag) {
            loadBookmarks(titleId, volNo);
        } else if (2 == flag) {
            loadMarkers(titleId, volNo);
        }
        setupViews(getView());
    }

    /**
     * 戻りコード設定.
     *
     * @param requestCode 戻りコード
     */
    public final void finishWithResult(final int requestCode) {
        // The argument becomes the activity's result code; bookmarkModel and markerModel go in as
        // extras whatever they hold, including null, while edit_marker is present only when the
        // flag is true.
        final Intent intent = new Intent();
        if (editMarker == true) intent.putExtra("edit_marker", editMarker);
        intent.putExtra("config_bookmark", bookmarkModel);
        intent.putExtra("config_marker", markerModel);
        activity.setResult(requestCode, intent);
    }

    /**
     * Returned to the caller as config_bookmark by finishWithResult; null unless set from outside
     * this class.
     */
    public BookmarkModel bookmarkModel = null;

    public MarkerModel markerModel = null;

    /**
     * ブックマーク未登録時表示.
     * @param isEmpty 未登録
     */
    public final void setBookmarkEmptyVisible(final boolean isEmpty) {
        // Shows the empty layout and hides the view with the numeric ID in the bookmark panel, or
        // the reverse; the null checks make each half a no-op until setupViews has built the
        // views.
        if (isEmpty) {
            if (bookmarkEmptyLayout != null) {
                bookmarkEmptyLayout.setVisibility(View.VISIBLE);
            }
            if (bookmarkPanel != null) {
                bookmarkPanel.findViewById(2131297432)
                        .setVisibility(View.GONE);
            }
        } else {
            if (bookmarkEmptyLayout != null) {
                bookmarkEmptyLayout.setVisibility(View.GONE);
            }
            if (bookmarkPanel != null) {
                bookmarkPanel.findViewById(2131297432)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here; every later method uses this field rather than calling getActivity
        // again.
        activity = getActivity();

        final PermissionResult permissionResult = PermissionChecker.check(
                activity,
                PermissionChecker.requiredPermissions());
        // Arguments are read only when every required permission is granted; otherwise the
        // defaults stay: empty IDs and the bookmark tab.
        if (PermissionResult.ALL_WITH_PERMISSION == permissionResult) {
            final Bundle args = getArguments();
            titleId = args.getString("bookmark_title_id");
            volNo = args.getString("bookmark_vol_no");

            // 初期タブの設定
            final String initTab = args.getString("bookmark_init_tab");

            // Compares against enum names, which is what PageLoader puts in the bundle; an unknown
            // or missing value keeps the current tab.
            if (Tab.TAB_BOOKMARK.toString().equals(initTab)) {
                currentTab = Tab.TAB_BOOKMARK;
            } else if (Tab.TAB_MARKERMEMO.toString().equals(initTab)) {
                currentTab = Tab.TAB_MARKERMEMO;
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {

        Logger2.trace();

        // Data is loaded before the panels are built so the adapters receive the loaded lists.
        final View view = inflater.inflate(R.layout.fragment_layout, null);

        loadBookmarks(titleId, volNo);
        loadMarkers(titleId, volNo);
        setupViews(view);

        Logger2.trace();

        // Each listener is created once per fragment, kept if the view is created again, and given
        // the activity.
        if (bookmarkListener == null) {
            bookmarkListener = new ErrorDialogRunnable();
            bookmarkListener.activity = activity;
        }

        if (markerListener == null) {
            markerListener = new MarkerCompletionListener();
            markerListener.activity = activity;
        }

        // The same flag pattern registers both listeners and, in handleRequestResult, unregisters
        // them.
        final boolean[] requests = {true, true, false};
        SyncControl.getInstance().registerListener(bookmarkListener, requests);
        SyncControl.getInstance().registerListener(markerListener, requests);

        final SyncControl control = SyncControl.getInstance();
        // The defaults 0 and 4 match none of the result branches below, so without a sync
        // controller no completion callback fires.
        final int[] retCodes = new int[]{
                0,
                4};
        final BookmarkSyncController bookmarkSync = control.bookmarkSync;
        if (bookmarkSync != null) {
            retCodes[0] = bookmarkSync.pendingResult;
        }
        final MarkerSyncController markerSync = control.markerSync;
        if (markerSync != null) {
            retCodes[1] = markerSync.pendingResult;
        }
        final int[] requestCodes = SyncControl.getInstance().getRequestCodes();
        // When the first request code is 0, the pending bookmark result is passed to the listener:
        // 1, 3 and 2 map to callback arguments 0, 1 and 2, so pendingResult 3 calls
        // receiveCompleteBookmark(1). The bookmark side is then marked handled whatever the result
        // was.
        if (requestCodes[0] == 0) {
            if (retCodes[0] == 1) {
                if (bookmarkListener != null) {
                    bookmarkListener.receiveCompleteBookmark(0);
                }
            } else if (retCodes[0] == 3) {
                if (bookmarkListener != null) {
                    bookmarkListener.receiveCompleteBookmark(1);
                }
            } else if (retCodes[0] == 2) {
                if (bookmarkListener != null) {
                    bookmarkListener.receiveCompleteBookmark(2);
                }
            }
            final boolean[] results = new boolean[]{true, false};
            SyncControl.getInstance().markHandled(results);
        } else if (requestCodes[0] == 3 || requestCodes[0] == 1) {// emptyテキストを表示
            setBookmarkEmptyVisible(true);
        } else if (requestCodes[0] == 2) {
            if (requestCodes[1] == 2) {
                PageLoader.sendStatistics(22, SyncControl.getInstance().getSavedData());
            } else {
                final BookmarkSyncController syncedBookmark = SyncControl.getInstance().bookmarkSync;
                PageLoader.sendStatistics(11, syncedBookmark != null ? syncedBookmark.syncedBookmarkData : "");
            }
        }

        // Same scheme for markers: pending results 5, 7 and 6 map to callback arguments 0, 1 and
        // 2, so 7 calls receiveCompleteMarker(1); only the marker side is marked handled.
        if (requestCodes[1] == 0) {
            if (retCodes[1] == 5) {
                if (markerListener != null) {
                    markerListener.receiveCompleteMarker(0);
                }
            } else if (retCodes[1] == 7) {
                if (markerListener != null) {
                    markerListener.receiveCompleteMarker(1);
                }
            } else if (retCodes[1] == 6) {
                if (markerListener != null) {
                    markerListener.receiveCompleteMarker(2);
                }
            }
            final boolean[] results = new boolean[]{false, true};
            SyncControl.getInstance().markHandled(results);
        } else if (requestCodes[1] == 3 || requestCodes[1] == 1) {// emptyテキストを表示
            setMarkerEmptyVisible(true);
        } else if (requestCodes[1] == 2) {
            // Sends statistics code 21 with the synced marker data, or an empty string when there
            // is no marker sync controller.
            final MarkerSyncController syncedMarker = SyncControl.getInstance().markerSync;
            PageLoader.sendStatistics(21, syncedMarker != null ? syncedMarker.syncedMarkerData : "");
        }

        return view;
    }

    /**
     * マーカーのエンプティ表示制御
     *
     * @param isEmpty 未登録
     */
    public final void setMarkerEmptyVisible(final boolean isEmpty) {
        // Mirror of setBookmarkEmptyVisible for the marker panel and its own numeric view ID.
        if (isEmpty) {
            if (markerEmptyLayout != null) {
                markerEmptyLayout.setVisibility(View.VISIBLE);
            }
            if (markerPanel != null) {
                markerPanel.findViewById(2131297435)
                        .setVisibility(View.GONE);
            }
        } else {
            if (markerEmptyLayout != null) {
                markerEmptyLayout.setVisibility(View.GONE);
            }
            if (markerPanel != null) {
                markerPanel.findViewById(2131297435)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks a result code from the request and the static flags, notifies marker updates when any
     * flag is set, then finishes the activity. Example: request 1001 with bookmarkEnabled true and
     * markerEnabled false gives 273. Request 1011 ignores markerEnabled and gives 278 or 258. Any
     * other request gives 272, 273 or 277.
     */
    public final void handleRequestResult(final int requestCode) {

        // The flags are read once into locals so every branch and the notify check below see the
        // same values.
        final boolean savedBookmark = bookmarkEnabled;
        final boolean savedMarker = markerEnabled;
        final boolean savedMarkerEdited = editMarker;

        // Listeners are unregistered before the activity finishes, with the same flags used to
        // register them.
        SyncControl.getInstance().unregisterListeners(new boolean[]{true, true, false});

        switch (requestCode) {
            case 1001:
                if (savedBookmark) {
                    if (savedMarker) {
                        finishWithResult(272);
                    } else {
                        finishWithResult(273);
                    }
                } else {
                    finishWithResult(256);
                }
                break;
            case 1011:
                if (savedBookmark) {
                    finishWithResult(278);
                } else {
                    finishWithResult(258);
                }
                break;
            default:
                if (savedBookmark) {
                    if (savedMarker) {
                        finishWithResult(272);
                    } else {
                        finishWithResult(273);
                    }
                } else {
                    finishWithResult(277);
                }
                break;
        }

        if (savedBookmark || savedMarker || savedMarkerEdited) {
            MarkerUpdateNotifier.notifyUpdated(activity);
        }

        final File reviewThumbFile = ViewerController.reviewThumbFile;

        activity.finish();
    }

    /**
     * The constant names are the strings passed through the bundle as bookmark_init_tab.
     */
    public enum Tab {
        TAB_BOOKMARK,
        TAB_MARKERMEMO
    }
} // BookmarkMarkerController
