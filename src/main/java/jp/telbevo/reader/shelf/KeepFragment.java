/*
 * Shows the books of the keep shelf as a checkable list and moves the checked ones to other
 * shelves. Loading runs on a DisplayContentsThread that fills mBooks through the sort bar's
 * synchronous sort while holding a lock on mBooks, then posts to DisplayContentsHandler, which
 * either builds the list or shows an error dialog. Searches and sorts run through
 * SortBarController, whose results come back to KeepSortButtonListener. A move starts at a confirm
 * dialog, runs moveBooks on MoveContentsThread, and finishes in MoveContentsHandler, which reports
 * the result and reloads the list. mBooks and mCheckedIds are shared by all these paths and exist
 * only if onCreate found every permission granted.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookDatabase;

import app.dialog.CommonDialog;

import app.dialog.InformationDialog;

import app.display.PermissionChecker;

import app.display.PermissionResult;

import app.display.StringUtil;

import app.display.Logger2;

import app.prefs.AccountInfo;

import app.prefs.AccountStatus;

import app.error.DatabaseException;

import app.analytics.AnalyticsTracker;

import toast.ui.ToastManager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.bar.SearchBarController;
import jp.telbevo.reader.shelf.bar.SelectBarController;
import jp.telbevo.reader.shelf.bar.SelectBarListener;
import jp.telbevo.reader.shelf.bar.SortBarController;
import jp.telbevo.reader.shelf.bar.SortBarListener;

public class KeepFragment extends BSFragment {
    /**
     * Result codes that moveBooks returns and MoveContentsHandler reads from message.what. The
     * code compares against the literal values 0, 1 and 2 rather than these names.
     */
    private static final int CONTENTS_OVER = 2;
    private static final int FAIL = 1;
    private static final String LOG_TAG = "KeepFragment";
    private static final int SUCCESS = 0;
    private LinearLayout mShelfLayout;
    private BookDatabase mShelfInstance = null;
    /**
     * Doubles as the lock object for loading, sorting and moving, so those paths never change it
     * at the same time.
     */
    protected ArrayList<BookTitleModelSmall> mBooks = null;
    /**
     * Contents IDs of the checked rows. The adapter is handed this same list, so changes here show
     * up once the adapter is notified.
     */
    protected ArrayList<String> mCheckedIds = null;
    /**
     * Each reference is replaced on every start, and the matching handler nulls the thread
     * reference when its message arrives.
     */
    private DisplayContentsThread mDisplayContentsThread = null;
    private DisplayContentsHandler mDisplayContentsHandler = null;
    private MoveContentsThread mMoveContentsThread = null;
    private MoveContentsHandler mMoveContentsHandler = null;
    protected SortBarController mSortBar = null;
    protected SelectBarController mSelectBar = null;
    /**
     * The moving toast is shown under this id so that MoveContentsHandler can hide exactly that
     * toast when the move ends.
     */
    private final String mToastId = "KeepFragment";
    private CommonDialog mConfDlg = null;
    private InformationDialog mInfoDlg = null;
    private SearchBarController mSearchBar = null;
    /**
     * True while a search-driven sort is in flight. onBackPressed reads it to decide whether to
     * cancel the sort or let the back press through.
     */
    protected boolean isSearch = false;

    public KeepFragment(int i, BSFragmentActivity activity) {
        super(i, activity);
    }

    /**
     * Returns to the shelf screen at position 1 unless the account status is CORRECT_ACCOUNT. In
     * that case it looks up the position of the default shelf and falls back to 1 if the database
     * throws. Screen tracking is skipped when the indicator page is anything but 2. The stacked
     * fragments are removed before the refresh and switch.
     */
    private void backToShelf() {
        int i = 1;
        if (AccountInfo.INSTANCE.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
            try {
                i = ShelfInfo.getInstance().getPositionByShelfId(mShelfInstance.getDefaultShelfId());
            } catch (DatabaseException e) {
                e.getMessage();
                Logger2.error();
                i = 1;
            }
            if (this.mActivity.getCurIndicatorPage() != 2) {
                AnalyticsTracker.getInstance().skipScreenTracking = true;
            }
        }
        this.mActivity.RemoveAllStackedFragment();
        this.mActivity.refreshShelf();
        this.mActivity.changeShelfFragment(i);
    }

    /**
     * Detaching the adapter stops the list from drawing mBooks while a reload clears and refills
     * it on another thread. It is called before each reload and when leaving on back.
     */
    private void clearAdapter() {
        View view = getView();
        if (view != null) {
            ListView listView = (ListView) view.findViewById(R.id.keep_contents_list);
            if (listView != null) {
                listView.setAdapter(null);
            }
        }
    }

    /**
     * Undoes showLoadingBooksView. It re-enables the search clear button, sets the overlay to GONE
     * (8) and the list to VISIBLE (0), then notifies the adapter so it redraws from the current
     * mBooks.
     */
    private void closeLoadingBooksView() {
        if (getView() != null) {
            if (this.mSearchBar != null) {
                this.mSearchBar.setClearButtonEnabled(true);
            }
            View loadingBooksProgress = getLoadingBooksProgress();
            if (loadingBooksProgress != null) {
                loadingBooksProgress.setVisibility(8);
            }
            ListView keepList = getKeepList();
            if (keepList != null) {
                keepList.setVisibility(0);
                KeepListAdapter keepListAdapter = (KeepListAdapter) keepList.getAdapter();
                if (keepListAdapter != null) {
                    keepListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds a new adapter over mBooks on every call and shares mCheckedIds with it, so checks
     * survive a rebuild. Choice mode 2 is multiple choice. Both bars are shown only when the list
     * is non-empty. If the UI cannot be touched, or the list view is missing, nothing is built.
     */
    private void createContentsView(ArrayList<BookTitleModelSmall> arrayList) {
        if (!canUiProcessing()) {
            Logger2.warn();
            return;
        }
        ListView listView = (ListView) this.mActivity.findViewById(R.id.keep_contents_list);
        if (listView == null) {
            return;
        }
        KeepListAdapter keepListAdapter = new KeepListAdapter(this.mBooks);
        keepListAdapter.setCheckedIds(this.mCheckedIds);
        keepListAdapter.setOnCheckedChangeListener((i, z) -> onItemCheckedChange(i, z));
        listView.setAdapter(keepListAdapter);
        listView.setChoiceMode(2);
        listView.setOnItemClickListener(KeepFragment::onItemClick);
        this.mSelectBar.setBarVisible(arrayList.size() > 0, false);
        this.mSelectBar.setBooks(arrayList);
        this.mSortBar.setBarVisible(arrayList.size() > 0);
    }

    private void createKeepContentsView() {
        createContentsView(this.mBooks);
        closeLoadingBooksView();
        // Only an allocated but empty mBooks goes past this point.
        if (this.mBooks == null || this.mBooks.size() > 0) {
            return;
        }
        // An empty search text means the shelf itself is empty, not that a search found nothing.
        // Only then are the bars hidden and a dialog offered whose button or back key returns to
        // the shelf.
        if (this.mSearchBar != null && StringUtil.isEmpty(this.mSearchBar.getSearchText()) && this.mSortBar != null) {
            this.mSelectBar.setBarVisible(false);
            this.mSortBar.setBarVisible(false);
            if (this.mInfoDlg == null || !this.mInfoDlg.isShowing()) {
                this.mInfoDlg = new InformationDialog(this.mActivity, R.string.common_information, R.string.shelf_back_btn, new NoBooksListener(), new NoBooksListenerKey());
            }
        }
    }

    /**
     * Applies the select bar's bulk result to mCheckedIds. For each ID it scans every checked ID
     * to see whether it is already checked. EXEC_SELECT adds only missing IDs and EXEC_RELEASE
     * removes only present ones, so duplicates never appear. Example: with checked [a] and input
     * [a, b], select gives [a, b]; release with the same input gives []. A null list or controller
     * changes nothing.
     */
    private void editBookList(SelectBarController selectBarController, ArrayList<String> arrayList) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                boolean z = false;
                boolean z2 = z;
                for (int i2 = 0; i2 < this.mCheckedIds.size(); i2++) {
                    if (arrayList.get(i).equals(this.mCheckedIds.get(i2))) {
                        z2 = true;
                    }
                }
                if (selectBarController != null && selectBarController.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_SELECT) && !z2) {
                    this.mCheckedIds.add(arrayList.get(i));
                } else if (selectBarController != null && selectBarController.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_RELEASE) && z2) {
                    this.mCheckedIds.remove(arrayList.get(i));
                }
            }
        }
    }

    /**
     * Checks are cleared because the result set is about to change. The sort runs asynchronously,
     * and its outcome arrives at KeepSortButtonListener.
     */
    private void executeSearch(String str) {
        this.mCheckedIds.clear();
        this.isSearch = true;
        if (this.mSortBar == null) {
            return;
        }
        if (this.mSearchBar != null) {
            this.mSortBar.setSearchKeys(this.mSearchBar.getSearchKey(str));
        }
        this.mSortBar.startSortBooks(SortBarController.VIEW_MODE.MODE_LIST);
    }

    /**
     * Runs on the display thread with mBooks locked by the caller. It fills the given list in
     * place from a synchronous sort. It returns false on a null list, or when the sort yields
     * null, in which case the list is left empty.
     */
    private boolean getKeepBooks(ArrayList<BookTitleModelSmall> arrayList) {
        if (arrayList != null) {
            arrayList.clear();
            ArrayList<BookTitleModelSmall> startSortBooksSync = this.mSortBar.startSortBooksSync(SortBarController.VIEW_MODE.MODE_LIST);
            if (startSortBooksSync != null) {
                arrayList.addAll(startSortBooksSync);
                return true;
            }
            return false;
        }
        return false;
    }

    private ListView getKeepList() {
        if (getView() == null) {
            return null;
        }
        return (ListView) getView().findViewById(R.id.keep_contents_list);
    }

    /**
     * The position indexes mBooks, which the adapter was built over, so it maps straight to a
     * contents ID.
     */
    private void onItemCheckedChange(int i, boolean z) {
        if (this.mSearchBar != null) {
            this.mSearchBar.hideSoftKeyboard();
        }
        setCheckedId(this.mBooks.get(i).getContentsID(), z);
    }

    /**
     * A row tap toggles the check through the adapter rather than through the ListView's own
     * checked state.
     */
    private static void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        KeepListAdapter keepListAdapter = (KeepListAdapter) adapterView.getAdapter();
        keepListAdapter.toggleCheck(i);
    }

    // Swallows clicks on the loading overlay.
    private static void onProgressClick(View view) {
    }

    private void onSearchKeyword(String str) {
        executeSearch(str);
    }

    // Returns SUCCESS, FAIL or CONTENTS_OVER.
    private int moveBooks() throws InterruptedException {
        int i;
        int i2;
        synchronized (this.mBooks) {
            if (this.mCheckedIds.size() > 0) {
                try {
                    if (this.mShelfInstance.assignShelves(this.mCheckedIds, this.mBooks)) {
                        this.mActivity.putSyncRevisionTrue();
                        if (this.mActivity.getFragmentStacSize() > 0) {
                            this.mActivity.setNeedRefreshShelfForStackFragment(true);
                        }
                        this.mActivity.startRequestUpdateReccomend();
                        return 0;
                    }
                    i = 2;
                } catch (Exception e3) {
                    e3.toString();
                    i2 = 1;
                    Logger2.error();
                    i = i2;
                    return i;
                }
            } else {
                i = 1;
            }
            return i;
        }
    }

    /**
     * Mirrors closeLoadingBooksView. It disables the clear button, shows the overlay over the
     * shelf background and hides the list.
     */
    private void showLoadingBooksView() {
        if (getView() != null) {
            if (this.mSearchBar != null) {
                this.mSearchBar.setClearButtonEnabled(false);
            }
            View loadingBooksProgress = getLoadingBooksProgress();
            if (loadingBooksProgress != null) {
                loadingBooksProgress.setVisibility(0);
                ShelfUtil.setShelfBackground(this.mActivity, loadingBooksProgress);
            }
            View keepList = getKeepList();
            if (keepList != null) {
                keepList.setVisibility(8);
            }
        }
    }

    /**
     * Earlier thread and handler references are dropped without stopping the thread, and a fresh
     * pair is made. The no-argument Handler binds to the calling thread's Looper, so this must be
     * called from the main thread, as onViewCreated, onRefresh and MoveContentsHandler do.
     */
    private void startDisplayContentsThread(DISPLAY_CAUSE display_cause) {
        if (!(this.mDisplayContentsThread == null && this.mDisplayContentsHandler == null)) {
            this.mDisplayContentsThread = null;
            this.mDisplayContentsHandler = null;
        }
        this.mDisplayContentsHandler = new DisplayContentsHandler();
        this.mDisplayContentsThread = new DisplayContentsThread(this.mDisplayContentsHandler, display_cause);
        this.mDisplayContentsThread.start();
    }

    /**
     * The screen is locked before the worker starts. MoveContentsHandler.handleMessage is the
     * place that unlocks it.
     */
    private void startMoveContentsThread() {
        if (!(this.mMoveContentsThread == null && this.mMoveContentsHandler == null)) {
            this.mMoveContentsThread = null;
            this.mMoveContentsHandler = null;
        }
        this.mActivity.lockScreen();
        this.mMoveContentsHandler = new MoveContentsHandler();
        this.mMoveContentsThread = new MoveContentsThread(this.mMoveContentsHandler);
        this.mMoveContentsThread.start();
    }

    /**
     * A no-op click listener is attached on every lookup so that taps on the overlay are consumed
     * and do not reach the hidden list.
     */
    public FrameLayout getLoadingBooksProgress() {
        if (getView() == null) {
            return null;
        }
        FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.keep_loading_books_progress_layout);
        if (frameLayout != null) {
            frameLayout.setOnClickListener(KeepFragment::onProgressClick);
        }
        return frameLayout;
    }

    @Override
    public boolean isPager() {
        return false;
    }

    public void moveBookAction() {
        // Skips when editing is not allowed or a confirm dialog is already showing, so dialogs
        // never stack. The positive button leads to MoveToShelfPosiListener.
        if (checkEditable(null) && (this.mConfDlg == null || !this.mConfDlg.dialog.isShowing())) {
            this.mConfDlg = new CommonDialog(getActivity(), R.string.common_edit_shelf, R.string.common_edit_shelf_move_content, R.string.common_cancel, R.string.common_edit_shelf_move, new MoveToShelfPosiListener(), null, true);
        }
    }

    @Override
    public void onActive(int i) {
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the back press leave the fragment after detaching the adapter.
        // While a search or sort runs, the sort is cancelled and the press is consumed instead.
        if (!this.isSearch && (this.mSortBar == null || !this.mSortBar.isSorting())) {
            clearAdapter();
            return false;
        }
        this.mSortBar.cancel(true);
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Unless every required permission is granted, the shared lists and database stay null.
        if (PermissionResult.ALL_WITH_PERMISSION == PermissionChecker.check(this.mActivity, PermissionChecker.getRequiredPermissions())) {
            this.mShelfInstance = BookDatabase.getInstance();
            this.mBooks = new ArrayList<>();
            this.mCheckedIds = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.mShelfLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment_shelf_list, viewGroup, false);
        // The controllers are created once and kept across view recreation. The sort bar is given
        // the keep shelf's id.
        if (this.mSelectBar == null) {
            this.mSelectBar = new SelectBarController(this.mActivity, this.mShelfLayout);
            this.mSelectBar.setEventListener(new KeepSelectButtonListener());
        }
        if (this.mSortBar == null) {
            this.mSortBar = new SortBarController(this.mActivity, this.mShelfLayout);
            this.mSortBar.setEventListener(new KeepSortButtonListener());
            this.mSortBar.setShelfID(ShelfInfo.getInstance().getKeepShelfId());
        }
        return this.mShelfLayout;
    }

    @Override
    public void onMoveCancel() {
    }

    @Override
    public void onPause() {
        if (this.mSearchBar != null) {
            this.mSearchBar.hideSoftKeyboard();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareSynchronization(int i) {
        return true;
    }

    @Override
    public void onRefresh() {
        clearAdapter();
        startDisplayContentsThread(DISPLAY_CAUSE.DEFAULT);
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start. Submitted keywords go through onSearchKeyword to executeSearch.
        this.mSearchBar = new SearchBarController(this.mActivity, str -> onSearchKeyword(str), this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        startDisplayContentsThread(DISPLAY_CAUSE.DEFAULT);
    }

    public void setCheckedId(String str, boolean z) {
        if (z) {
            if (!this.mCheckedIds.contains(str)) {
                this.mCheckedIds.add(str);
            }
        } else if (this.mCheckedIds.contains(str)) {
            this.mCheckedIds.remove(str);
        }
    }

    /**
     * Carried in the display message so the handler can choose error text. Only AFTER_SORT changes
     * it, to the search-failed message.
     */
    public enum DISPLAY_CAUSE {
        DEFAULT,
        AFTER_SORT,
        AFTER_MOVE
    }

    public class DisplayContentsHandler extends Handler {
        private DisplayContentsHandler() {
        }

        /**
         * The dialog text starts as "no books". what 1 (load failed) keeps it, or switches to the
         * search-failed text when the cause is AFTER_SORT. Any other what, including 0, sets -1. A
         * null message keeps the "no books" text. Resource ids are positive, so i > 0 means an
         * error dialog is shown instead of the list. For example, what 0 gives -1, and
         * createKeepContentsView runs.
         */
        @Override
        public void handleMessage(Message message) {
            int i = R.string.dialog_this_shelf_has_no_books;
            if (KeepFragment.this.mDisplayContentsThread != null) {
                KeepFragment.this.mDisplayContentsThread = null;
            }
            if (message != null) {
                switch (message.what) {
                    case 1:
                        if (((DISPLAY_CAUSE) message.obj) == DISPLAY_CAUSE.AFTER_SORT) {
                            Logger2.error();
                            i = R.string.dialog_search_failed;
                            break;
                        } else {
                            Logger2.error();
                            break;
                        }
                    default:
                        i = -1;
                        break;
                }
            } else {
                Logger2.error();
            }
            if (i > 0) {
                if (KeepFragment.this.mInfoDlg == null || !KeepFragment.this.mInfoDlg.isShowing()) {
                    KeepFragment.this.mInfoDlg = new InformationDialog(KeepFragment.this.mActivity, R.string.common_error, i);
                }
                return;
            }
            KeepFragment.this.createKeepContentsView();
        }
    }

    public class DisplayContentsThread extends Thread {
        private DISPLAY_CAUSE mCause;
        private Handler mHandler;

        public DisplayContentsThread(Handler handler, DISPLAY_CAUSE display_cause) {
            this.mHandler = handler;
            this.mCause = display_cause;
        }

        /**
         * Loads under the mBooks lock, then posts 0 on success or 1 on failure, together with the
         * cause.
         */
        @Override
        public void run() {
            boolean z;
            synchronized (KeepFragment.this.mBooks) {
                z = KeepFragment.this.getKeepBooks(KeepFragment.this.mBooks);
            }
            Message message = new Message();
            if (z) {
                message.what = 0;
            } else {
                message.what = 1;
            }
            message.obj = this.mCause;
            this.mHandler.sendMessage(message);
        }
    }

    public class KeepSelectButtonListener implements SelectBarListener {
        @Override
        public void onNotifySelectComplete(SelectBarController selectBarController, ArrayList<String> arrayList) {
            // Check edits are made under the mCheckedIds lock, then pushed to the current adapter
            // and redrawn. This relies on the list already having a KeepListAdapter.
            synchronized (KeepFragment.this.mCheckedIds) {
                KeepFragment.this.editBookList(selectBarController, arrayList);
            }
            KeepListAdapter keepListAdapter = (KeepListAdapter) ((ListView) KeepFragment.this.mActivity.findViewById(R.id.keep_contents_list)).getAdapter();
            keepListAdapter.setCheckedIds(KeepFragment.this.mCheckedIds);
            keepListAdapter.notifyDataSetChanged();
        }
    }

    public class KeepSortButtonListener implements SortBarListener {
        /**
         * Rebuilds the list from mBooks and then handles the empty-shelf case.
         */
        private void refreshKeepContents() {
            KeepFragment.this.createKeepContentsView();
        }

        @Override
        public void onNotifySortCancel(SortBarController sortBarController) {
            KeepFragment.this.isSearch = false;
            if (KeepFragment.this.mSearchBar != null) {
                KeepFragment.this.mSearchBar.rollbackSearchText();
                if (KeepFragment.this.mSortBar != null) {
                    KeepFragment.this.mSortBar.setSearchKeys(KeepFragment.this.mSearchBar.getSearchKey(KeepFragment.this.mSearchBar.getSearchText()));
                }
            }
            KeepFragment.this.closeLoadingBooksView();
        }

        @Override
        public void onNotifySortComplete(SortBarController sortBarController, ArrayList<BookTitleModelSmall> arrayList) {
            // mBooks is replaced under its lock. The rebuild is posted so it runs after this
            // callback returns, on the Looper of the calling thread.
            synchronized (KeepFragment.this.mBooks) {
                KeepFragment.this.mBooks.clear();
                KeepFragment.this.mBooks.addAll(arrayList);
                new Handler().post(() -> refreshKeepContents());
            }
            KeepFragment.this.isSearch = false;
            if (KeepFragment.this.mSearchBar != null) {
                // The search text is committed only on success. Cancel and failure roll it back
                // instead.
                KeepFragment.this.mSearchBar.commitSearchText();
            }
        }

        @Override
        public void onNotifySortFailed(SortBarController sortBarController) {
            KeepFragment.this.isSearch = false;
            if (KeepFragment.this.mSearchBar != null) {
                KeepFragment.this.mSearchBar.rollbackSearchText();
                if (KeepFragment.this.mSortBar != null) {
                    KeepFragment.this.mSortBar.setSearchKeys(KeepFragment.this.mSearchBar.getSearchKey(KeepFragment.this.mSearchBar.getSearchText()));
                }
            }
            KeepFragment.this.createKeepContentsView();
        }

        @Override
        public void onNotifySortStart(SortBarController sortBarController) {
            KeepFragment.this.showLoadingBooksView();
        }

        /**
         * Static entry point to the private refresh, for callers outside this listener.
         */
        static void invokeSortCompleteRefresh(KeepSortButtonListener listener) {
            listener.refreshKeepContents();
        }
    }

    public class MoveContentsHandler extends Handler {
        private MoveContentsHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            boolean z = false;
            KeepFragment.this.mActivity.unlockScreen();
            if (KeepFragment.this.mMoveContentsThread != null) {
                KeepFragment.this.mMoveContentsThread = null;
            }
            if (message != null) {
                switch (message.what) {
                    case 1:
                        if (KeepFragment.this.mInfoDlg == null || !KeepFragment.this.mInfoDlg.isShowing()) {
                            KeepFragment.this.mInfoDlg = new InformationDialog(KeepFragment.this.mActivity, R.string.common_information, R.string.shelf_error_message_move_shelf);
                        }
                        break;
                    case 2:
                        if (KeepFragment.this.mInfoDlg == null || !KeepFragment.this.mInfoDlg.isShowing()) {
                            KeepFragment.this.mInfoDlg = new InformationDialog(KeepFragment.this.mActivity, R.string.dialog_error_contents_over, R.string.shelf_error_message_move_shelf_fail);
                        }
                        break;
                    default:
                        z = true;
                        break;
                }
            } else {
                if (KeepFragment.this.mInfoDlg == null || !KeepFragment.this.mInfoDlg.isShowing()) {
                    KeepFragment.this.mInfoDlg = new InformationDialog(KeepFragment.this.mActivity, R.string.common_information, R.string.shelf_error_message_move_shelf);
                }
            }
            ToastManager.getInstance().hide(KeepFragment.this.mToastId);
            if (z) {
                ToastManager.getInstance().showDuration(KeepFragment.this.mActivity.getString(R.string.toast_shelf_moved_content), false, 2000);
            }
            KeepFragment.this.clearAdapter();
            KeepFragment.this.startDisplayContentsThread(DISPLAY_CAUSE.AFTER_MOVE);
        }
    }

    public class MoveContentsThread extends Thread {
        private Handler mHandler;

        public MoveContentsThread(Handler handler) {
            this.mHandler = handler;
        }

        @Override
        public void run() {
            try {
                Message message = new Message();
                // The code from moveBooks goes directly into message.what.
                message.what = KeepFragment.this.moveBooks();
                this.mHandler.sendMessage(message);
            } catch (Exception e) {
            }
        }
    }

    public class MoveToShelfPosiListener implements DialogInterface.OnClickListener {
        private MoveToShelfPosiListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The toast is tagged with mToastId so MoveContentsHandler can hide it later. Then the
            // move thread starts and the event is logged.
            ToastManager.getInstance().show(KeepFragment.this.mActivity.getString(R.string.toast_shelf_moving_content), KeepFragment.this.mToastId, KeepFragment.this.mActivity.getShelfToastView());
            KeepFragment.this.startMoveContentsThread();
            AnalyticsTracker.getInstance().logEvent("restore_content");
        }
    }

    public class NoBooksListener implements DialogInterface.OnClickListener {
        private NoBooksListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            KeepFragment.this.backToShelf();
        }
    }

    public class NoBooksListenerKey implements DialogInterface.OnKeyListener {
        private NoBooksListenerKey() {
        }

        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            // Key code 4 is KEYCODE_BACK. The back key dismisses the dialog and returns to the
            // shelf; other keys are not handled.
            if (i != 4) {
                return false;
            }
            dialogInterface.dismiss();
            KeepFragment.this.backToShelf();
            return true;
        }
    }

    /**
     * Static forwarder to the private checked-change handler.
     */
    static void invokeOnCheckedChange(KeepFragment fragment, int position, boolean checked) {
        fragment.onItemCheckedChange(position, checked);
    }

    /**
     * Static forwarder to the private search entry, which leads to executeSearch.
     */
    static void invokeExecuteSearch(KeepFragment fragment, String keyword) {
        fragment.onSearchKeyword(keyword);
    }

    /**
     * Static forwarder to the private row-click handler.
     */
    static void invokeOnItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        onItemClick(adapterView, view, position, id);
    }

    /**
     * Static forwarder to the overlay's no-op click handler.
     */
    static void invokeNoOpClick(View view) {
        onProgressClick(view);
    }
}
