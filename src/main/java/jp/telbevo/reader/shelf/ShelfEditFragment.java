/*
 * Runs the shelf editor screen. It lists the user's shelves in a RecyclerView, where a row can be
 * selected, renamed, locked, deleted, dragged into a new order or filtered by a search key. Every
 * edit writes to BookDatabase, then calls ShelfInfo.updateInstance and rereads the user shelf list
 * so the adapter shows fresh rows. It then resets mCurrentShelfIdx to -1 and reapplies any active
 * filter through keepSearching. Rename, delete and lock act on the row set by selectShelf, so a
 * selection must come first. Deletion runs on a worker thread that reports to deleteShelfHandler,
 * and mChanged makes onBackPressed ask the activity to refresh the pager at mCurrentPagerShelfIdx.
 */
package jp.telbevo.reader.shelf;

import app.storage.SortOrder;
import app.storage.BookDatabase;

import app.dialog.CommonDialog;
import app.dialog.EditTextDialog;
import app.dialog.InformationDialog;
import app.dialog.MessageDialog;

import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;

import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.prefs.DownloadSettings;
import app.prefs.LockSettings;

import toast.ui.ToastManager;
import app.error.DatabaseException;
import app.error.ServerException;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.bar.SearchBarController;
import jp.telbevo.reader.shelf.draghelper.CustomLinearLayoutManager;
import jp.telbevo.reader.shelf.draghelper.IDropListener;
import jp.telbevo.reader.shelf.draghelper.ItemTouchHelperCallback;

/**
 * The host activity drives setup through lifecycle callbacks: data is loaded in onCreate, the list
 * is built in onViewCreated and the search bar is wired in onStart, so search input only reaches a
 * list that already exists.
 */
public class ShelfEditFragment extends BSFragment {
    private static final String LOG_TAG = "BSElroVex";
    /**
     * Message codes that deleteShelfRunnable sends to deleteShelfHandler: -1 reports that the
     * default shelf would exceed its book limit, and 0 reports a finished delete.
     */
    private static final int MSG_ERR_COUNT_OVER = -1;
    private static final int MSG_SUCCESS = 0;
    private LinearLayout mShelfLayout;
    private ShelfLayoutInfo mShelfLayoutInfo;
    private RecyclerView listView;
    private ItemTouchHelperCallback callback;
    /**
     * Row index into mUserShelfList for the selected shelf, or -1 when none is selected; rename,
     * delete and lock all read it, and every completed edit resets it to -1.
     */
    private int mCurrentShelfIdx = -1;
    /**
     * Pager position of the shelf that was showing before editing began; it is passed to
     * refreshUserShelfFragment on back, and a drag can move it to follow that shelf.
     */
    private int mCurrentPagerShelfIdx = -1;
    /**
     * Becomes true after any rename, lock change, move or delete; onBackPressed refreshes the
     * pager fragment only when it is true.
     */
    private boolean mChanged = false;
    private BookDatabase mBookInstance = null;
    private ArrayList<BookShelfModel> mUserShelfList;
    private ShelfInfo mShelfInfo = null;
    /**
     * Holds the delete worker while it runs; deleteShelfHandler sets it back to null on both
     * outcomes.
     */
    Thread mDeleteShelfThread = null;
    private EditText renameEditView;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Id of the progress toast shown during a delete, so the same toast can be hidden when the
     * delete ends or fails.
     */
    private final String mToastId = "ElroVexFragment";

    /**
     * Refreshed from DownloadSettings.autoDownload in onResume and passed to isGroupContents,
     * which decides whether a book is expanded into its volumes during a delete.
     */
    protected boolean mIsNeedNew = false;
    private AccountInfo mAccountPreference = null;

    /**
     * Current filter key, where empty means unfiltered; it decides whether keepSearching filters
     * again and whether onBackPressed reports a scroll position.
     */
    private String mKeySearch = "";
    /**
     * Starts false and is only ever set to true, in onSaveInstanceState, so once state is saved
     * the initial scroll is never replayed for this instance.
     */
    private boolean isPause = false;
    private SearchBarController mSearchBar = null;
    private ShelfEditRecyclerListAdapter shelfAdapter;
    /**
     * True only when the constructor was given a search key, so that the first applySearchText
     * call scrolls to scrollToPositionInList instead of the top.
     */
    private boolean isFirstSearch = false;
    /**
     * Row to show when the editor opens: onStart scrolls to it directly, and the first search uses
     * it when a key was given.
     */
    private int scrollToPositionInList;
    private final int POSITION_TO_TOP = 0;

    /**
     * Implemented by the host to learn which row to restore after the editor closes.
     */
    public interface OnDoBackListener {
        void onDoBackFromShelfEdit(int scrollToPositionInShelfEditAfterGoBack);
    }

    private OnDoBackListener listener;

    /**
     * Stores the back listener as given, together with the starting scroll row and search key;
     * nothing here touches the database or views.
     */
    public ShelfEditFragment(final int fragmentID, final BSFragmentActivity activity,
                             String keySearch, int scrollToPositionInList,
                             OnDoBackListener onDoBackFromShelfEdit) {
        super(fragmentID, activity);
        listener = onDoBackFromShelfEdit;
        // With no search, a positive scroll position is reduced by one before storing, so 5
        // becomes 4 while 0 stays 0; with a search it is kept unchanged and replayed by the first
        // search.
        if (keySearch.equals("") || TextUtils.isEmpty(keySearch)) {
            if (scrollToPositionInList > POSITION_TO_TOP) {
                scrollToPositionInList -= 1;
            }
            this.scrollToPositionInList = scrollToPositionInList;
        } else {
            this.mKeySearch = keySearch;
            this.scrollToPositionInList = scrollToPositionInList;
            isFirstSearch = true;
        }
    }

    @Override
    public void onActive(final int status) {
        // Unused in this class
    }

    /**
     * Loads the singletons and the user shelf list that every later step reads; on a fresh start,
     * mActivity.getCurPagerFragment() must return a fragment, or the call on it throws.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger2.trace();
        super.onCreate(savedInstanceState);
        // Without all required permissions, setup stops and the shelf fields stay null.
        final PermissionResult permissionResult = PermissionChecker.check(mActivity, PermissionChecker.requiredPermissions());
        if (PermissionResult.ALL_WITH_PERMISSION != permissionResult) {
            return;
        }

        mShelfLayoutInfo = new ShelfLayoutInfo(mActivity);
        mBookInstance = BookDatabase.getInstance();
        mShelfInfo = ShelfInfo.getInstance();
        // Must follow the mShelfInfo assignment, because getUserShelfList reads that field.
        mUserShelfList = getUserShelfList();
        mAccountPreference = AccountInfo.INSTANCE;

        // The selected row is not kept across recreation from scratch: a fresh start clears it and
        // takes the pager index from the current pager fragment.
        if (savedInstanceState != null) {
            mCurrentShelfIdx = savedInstanceState.getInt("CurrentIdx");
            mCurrentPagerShelfIdx = savedInstanceState.getInt("PagerIdx");
        } else {
            mCurrentShelfIdx = -1;
            mCurrentPagerShelfIdx = mActivity.getCurPagerFragment().getMyPagerAdapterIdx();
        }
        mChanged = false;
    }

    @Override
    public boolean isPager() {
        return false;
    }

    /**
     * Rebuilds the ShelfInfo singleton before reading it, so mShelfInfo and the list match the
     * database rather than an earlier snapshot.
     */
    @Override
    public void onRefreshData() {
        ShelfInfo.updateInstance();
        mShelfInfo = ShelfInfo.getInstance();
        mUserShelfList = getUserShelfList();
    }

    /**
     * Reads mShelfInfo, so it may only run after onCreate or onRefreshData has set that field.
     */
    private ArrayList<BookShelfModel> getUserShelfList() {
        return mShelfInfo.getUserEditShelfList();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated once and kept in mShelfLayout, so later calls return the same view tree instead
        // of building a new one.
        if (mShelfLayout == null)
            mShelfLayout = (LinearLayout) inflater.inflate(R.layout.shelf_edit_layout, null);
        return mShelfLayout;
    }

    @Override
    public void onMoveCancel() {
        // Unused in this class
    }

    @Override
    public boolean onPrepareSynchronization(final int mode) {
        // Unused in this class
        return false;
    }

    /**
     * mKeySearch is cleared before createView runs, so the rebuilt list is unfiltered.
     */
    @Override
    public void onRefresh() {
        onRefreshData();
        mKeySearch = "";
        if (mSearchBar != null) {
            mSearchBar.clearKeySearch();
        }
        // With no user shelves left after a refresh, the editor closes instead of showing an empty
        // list.
        if (mUserShelfList.size() > 0) {
            createView(mUserShelfList);
        } else {
            mActivity.onBackKeyPressed();
        }
    }

    /**
     * Always returns false. Before returning, it reports a row to the listener and, if anything
     * changed, asks the activity to refresh the pager.
     */
    @Override
    public boolean onBackPressed(){
        if (mChanged == true) {
            mActivity.refreshUserShelfFragment(mCurrentPagerShelfIdx);
        }
        // Only a filtered list reports its scroll position back; an unfiltered list always returns
        // to the top.
        if (!mKeySearch.trim().equals("")) {
            int scroll;
            LinearLayoutManager manager = (CustomLinearLayoutManager) listView.getLayoutManager();
            int idx = manager.findFirstVisibleItemPosition();
            View firstVisibleItem = manager.findViewByPosition(idx);
            // With no rows laid out, findFirstVisibleItemPosition returns RecyclerView.NO_POSITION
            // and findViewByPosition gives null, so the top position is reported instead.
            if (firstVisibleItem == null) {
                listener.onDoBackFromShelfEdit(POSITION_TO_TOP);
                return false;
            }
            int currentOffset = firstVisibleItem.getTop();
            // Rounds to the nearest item: if more than half of the first visible row is scrolled
            // off, the next row is reported. With height 100 and top -60, idx+1 is returned; with
            // top -40, idx.
            if (Math.abs((float)currentOffset) > firstVisibleItem.getHeight() / 2) {
                scroll = idx + 1;
            } else {
                scroll = idx;
            }
            listener.onDoBackFromShelfEdit(scroll);
        } else {
            listener.onDoBackFromShelfEdit(POSITION_TO_TOP);
        }
        return false;
    }

    /**
     * Settings are reloaded on every resume, so mIsNeedNew matches the current autoDownload value
     * before any delete reads it.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger2.trace();
        DownloadSettings downloadSettings = DownloadSettings.instance;
        downloadSettings.load(mActivity);
        mIsNeedNew = downloadSettings.autoDownload;
    }
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.trace();
        outState.putInt("CurrentIdx", mCurrentShelfIdx);
        outState.putInt("PagerIdx", mCurrentPagerShelfIdx);
        // Marks that state was saved, so onStart no longer jumps to the initial scroll position.
        isPause = true;
    }

    /**
     * A new SearchBarController is made on every start. Its callback sends typed keys to
     * applySearchText, and setting its text to mKeySearch restores the filter that was active
     * before the fragment stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        mSearchBar = new SearchBarController(mActivity, key -> applySearchText(key), this);
        mSearchBar.getSearchEditText().setHint(R.string.filter_EditNum_Hint);
        mSearchBar.getSearchEditText().setText(mKeySearch);
        mSearchBar.commitSearchText();
        // The initial scroll is applied only if the view exists and state has not been saved
        // since.
        if (!isPause && listView != null) {
            listView.scrollToPosition(scrollToPositionInList);
        }
    }

    /**
     * Hides the soft keyboard before the fragment pauses; the bar is null if onStart has not yet
     * run.
     */
    @Override
    public void onPause() {
        if (mSearchBar != null) {
            mSearchBar.hideSoftKeyboard();
        }
        super.onPause();
    }

    /**
     * Builds the list from mUserShelfList as loaded in onCreate.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        createView(mUserShelfList);
    }

    /**
     * Empties the search bar before handing control to the activity's back handling.
     */
    public void performBackActionFromTopAppBar() {
        if(mSearchBar != null){
            mSearchBar.clearKeySearch();
        }
        mActivity.onBackKeyPressed();
    }

    /**
     * Each run replaces the adapter, layout manager and touch helper on the list. The drop
     * listener and adapter listener are what link the new adapter back to this fragment's state.
     */
    private void createView(final ArrayList<BookShelfModel> userShelfList) {
        // Building the list is skipped while the UI cannot be updated.
        if (!canUiProcessing()) {
            Logger2.trace();
            return;
        }
        // requireView throws IllegalStateException when the fragment has no view; the editor then
        // closes.
        try {
            listView = (RecyclerView) requireView().findViewById(R.id.listF_users);
        } catch (IllegalStateException e) {
            Logger2.error(e);
            mActivity.onBackKeyPressed();
            return;
        }
        // The adapter gets the current list together with a ShelfEditDropListener, which turns
        // finished drags into database moves.
        shelfAdapter = new ShelfEditRecyclerListAdapter(this, R.layout.shelf_edit_item, userShelfList,
                new ShelfEditDropListener());
        listView.setHasFixedSize(true);
        LinearLayoutManager manager = new CustomLinearLayoutManager(getActivity());
        listView.setLayoutManager(manager);

        // callback is kept in a field because executeSearch turns dragging on and off through it.
        callback = new ItemTouchHelperCallback(shelfAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listView);
        listView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(getActivity(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        listView.setAdapter(shelfAdapter);
        shelfAdapter.setShelfListAdapterListener(new AdapterListener());
    }

    /**
     * Does no range check; any later get on mUserShelfList with this index throws if the row does
     * not exist.
     */
    public void selectShelf(final int idx) {
        Logger2.trace();
        mCurrentShelfIdx = idx;
    }

    /**
     * Fills the field with the current name and puts the cursor at the end. The dialog is stored
     * on the activity, and its positive button runs RenameShelfPositiveListener, which reads
     * renameEditView.
     */
    public void showEditDialog() {
        // Nothing to rename until a row is selected; -1 means no selection.
        if (mCurrentShelfIdx < 0) {
            Logger2.trace();
            return;
        }
        renameEditView = new EditText(mActivity);
        renameEditView.setText(mUserShelfList.get(mCurrentShelfIdx).getShelfName());
        renameEditView.setInputType(InputType.TYPE_CLASS_TEXT);
        renameEditView.setSelection(renameEditView.getText().length());
        mActivity.mEditDialog = new EditTextDialog(mActivity, renameEditView, R.string.shelf_edit_title, new RenameShelfPositiveListener(), null, true);
    }

    /**
     * The confirm button runs DeleteShelfPositiveListener, which starts the background delete;
     * cancelling leaves the selection in place.
     */
    public void showRemoveConfirmDialog() {
        // Nothing to delete until a row is selected.
        if (mCurrentShelfIdx < 0) {
            Logger2.trace();
            return;
        }

        String mBuKetuMessage = mActivity.getString(R.string.shelf_delete_message);
        // The shelf name is supplied twice to fill the message's format arguments.
        mBuKetuMessage = String.format(mBuKetuMessage,
                mUserShelfList.get(mCurrentShelfIdx).getShelfName(),
                mUserShelfList.get(mCurrentShelfIdx).getShelfName());

        mActivity.mConfirmDialog = new CommonDialog(mActivity, R.string.dialog_confirm_delete_shelf_title,
                mBuKetuMessage,
                R.string.btn_do_it, R.string.btn_cancel, new DeleteShelfPositiveListener(), null,
                true);
    }

    // Applies the name entered in the rename dialog to the selected shelf
    public class RenameShelfPositiveListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Reads the field created by showEditDialog, so the listener only works while that
            // dialog's field and selection are current.
            String newName = renameEditView.getText().toString();
            BookShelfModel shelf = mUserShelfList.get(mCurrentShelfIdx);
            // An unchanged name skips validation and the database write, and only clears the
            // selection.
            if (shelf.getShelfName().equals(newName)) {
                mCurrentShelfIdx = -1;
                shelfAdapter.refreshData(mUserShelfList);
                keepSearching(getPositionWhenScroll());
                return;
            }
            // checkEditedShelfName fills errorMessage, which becomes the text of the error dialog
            // below.
            StringBuilder errorMessage = new StringBuilder();
            int checkResult = ShelfUtil.checkEditedShelfName(mActivity, newName, mShelfInfo, errorMessage);
            // Any non-zero result from checkEditedShelfName rejects the name; the result picks the
            // error dialog's title, and the text comes from errorMessage.
            if (checkResult != 0) {
                int titleId = checkResult == 1 ? 2131820762
                        : checkResult == 4 ? 2131820692
                        : checkResult == 2 ? 2131820696
                        : checkResult == 3 ? 2131820768 : R.string.shelf_edit_title;
                // Closing the error reopens the rename dialog
                mActivity.mInformationDialog = new InformationDialog(mActivity, getString(titleId),
                        new String(errorMessage), R.string.btn_do_it,
                        (retryDialog, retryWhich) -> showEditDialog(), Boolean.FALSE);
                return;
            }
            // The model is renamed before the write; if updateShelf fails the error is only
            // logged, and the list is reloaded from ShelfInfo either way.
            shelf.setShelfName(newName);
            try {
                mBookInstance.updateShelf(shelf);
            } catch (DatabaseException e) {
                Logger2.warn(e);
            }
            ShelfInfo.updateInstance();
            mShelfInfo = ShelfInfo.getInstance();
            mUserShelfList = getUserShelfList();
            String message = mActivity.getString(2131820634);
            ToastManager.getInstance().showDuration(message, false, 2000);
            // Setting mChanged makes onBackPressed refresh the pager for the renamed shelf.
            mChanged = true;
            mActivity.putSyncRevisionTrue();
            // The selection is cleared because the index referred to the old list, and a later
            // dialog must not act on a row in the reloaded one.
            mCurrentShelfIdx = -1;
            shelfAdapter.refreshData(mUserShelfList);
            keepSearching(getPositionWhenScroll());
        }

        public RenameShelfPositiveListener() {

        }
    }

    /**
     * Only starts the worker, so the dialog callback returns at once while the delete runs off the
     * UI thread.
     */
    public class DeleteShelfPositiveListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            startDeleteShelfThread();
        }
    }

    /**
     * Each call makes a new Thread around the same deleteShelfRunnable.
     */
    public void startDeleteShelfThread() {
        // The screen is locked before the thread starts, so no other edit can change the selection
        // while the delete runs.
        mDeleteShelfThread = new Thread(deleteShelfRunnable);
        mActivity.lockScreen();
        mDeleteShelfThread.start();
    }

    /**
     * Receives finished drags from the adapter as row positions in mUserShelfList, as the list
     * stood before the move.
     */
    public class ShelfEditDropListener implements IDropListener {

        @Override
        public void onDrop(int from, int to) {
            // Drops are ignored when editing is not allowed, leaving the database order untouched.
            if (!checkEditable(null)) {
                return;
            }

            BookShelfModel fromShelf = mUserShelfList.get(from);
            // The position is captured before the move so it can be compared with the pager index
            // afterwards.
            int fromShelfIndex = mShelfInfo.getPositionByShelfId(fromShelf.getId());

            try {
                // By default the shelf takes the list order of the row it was dropped onto; the
                // lock rules below can change this.
                int toIndex = mUserShelfList.get(to).getUserListOrder();
                // With locking enabled, the move target is adjusted by the neighbouring rows' list
                // orders. Dropping at row 0 targets order 1 rather than the first row's order.
                // When moving upward and the orders above and below the drop point are not
                // consecutive, the shelf goes just after the upper one: before=3, after=7 gives 4.
                if (LockSettings.getInstance().lockEnabled == true) {
                    if (0 == to) {
                        toIndex = 1;
                    } else if (from > to) {
                        // Only reached when from > to and to != 0, so to - 1 is a valid row.
                        int bef = mUserShelfList.get(to - 1).getUserListOrder();
                        int aft = mUserShelfList.get(to).getUserListOrder();
                        if (bef != (aft - 1)) {
                            toIndex = bef + 1;
                        }
                    }
                }

                // moveShelf writes the new order, and the list is then reloaded so row positions
                // match the stored order before the adapter is refreshed.
                mBookInstance.moveShelf(fromShelf, toIndex);
                ShelfInfo.updateInstance();
                mShelfInfo = ShelfInfo.getInstance();
                mUserShelfList = getUserShelfList();
                mCurrentShelfIdx = -1;
                shelfAdapter.refreshDataAfterDrop(mUserShelfList);
                // The pager index follows the moved shelf only if it pointed at that shelf, so
                // refreshUserShelfFragment reopens the same shelf.
                if (mCurrentPagerShelfIdx == fromShelfIndex) {
                    mCurrentPagerShelfIdx = mShelfInfo.getPositionByShelfId(fromShelf.getId());
                }
                mChanged = true;
                mActivity.putSyncRevisionTrue();
            } catch (DatabaseException e) {
                e.getMessage();
                Logger2.error(e);
            }
        }
    }


    /**
     * Needs the layout manager set by createView; it returns RecyclerView.NO_POSITION (-1) when no
     * row is visible.
     */
    private int getPositionWhenScroll() {
        CustomLinearLayoutManager manager = (CustomLinearLayoutManager) listView.getLayoutManager();
        return manager.findFirstVisibleItemPosition();
    }

    // Re-applies the current search filter, or refreshes the list when no search is active
    public void keepSearching(int position) {
        // With an active filter, the filter is re-run at the given position so edited rows stay
        // filtered; otherwise the adapter is only notified.
        if (!mKeySearch.equals("") && !TextUtils.isEmpty(mKeySearch)) {
            // Passes the current first visible row, so the filtered result can scroll back to
            // where the user was.
            executeSearch(mKeySearch, position);
            // mSearchBar is assigned in onStart, so this branch needs onStart to have run.
            mSearchBar.commitSearchText();
        } else {
            shelfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives calls from the adapter for network errors and for scrolling once a filter has been
     * applied.
     */
    public class AdapterListener implements ShelfEditRecyclerListAdapter.ShelfListAdapterListener {
        @Override
        public void onErrorExit() {
            // Avoids stacking a second error dialog over one that is already showing.
            if (mActivity.mErrorDialog != null && mActivity.mErrorDialog.dialog.isShowing()) {
                return;
            }
            mActivity.mErrorDialog = new MessageDialog(mActivity, R.string.no_internet_connection,
                    R.string.order_cause_internet_error,
                    new ShelfDialogClickDispatcher(this, 2)
            );
        }

        // Confirming the network error clears stacked fragments and reloads the shelf.
        void onAdapterDialogClick(DialogInterface dialog, int which) {
            mActivity.RemoveAllStackedFragment();
            mActivity.refreshShelf();
        }

        @Override
        public void onReloadListAfterSearch(int position) {
            // Called by the adapter after a filter reload, to scroll the list to the given row.
            listView.scrollToPosition(position);
        }
    }

    /**
     * Sets the selected shelf's lock flag to 0 or 1, saves it and reloads the list. It returns
     * true only when updateShelf succeeded.
     */
    public boolean updateHasLock(final int hasLock) {
        BookShelfModel shelf;
        boolean result = false;

        // Only 0 and 1 are accepted; any other value returns false without touching the shelf.
        if ((0 != hasLock) && (1 != hasLock)) {
            return false;
        }
        // Requires a selected shelf; mCurrentShelfIdx of -1 would fail here.
        shelf = mUserShelfList.get(mCurrentShelfIdx);

        shelf.setHasLock(hasLock);
        try {
            mBookInstance.updateShelf(shelf);
            result = true;
        } catch (DatabaseException e) {
            Logger2.warn(e);
        }
        // The list is reloaded and marked changed even when the write failed; the return value
        // tells the caller whether it was saved.
        ShelfInfo.updateInstance();
        mShelfInfo = ShelfInfo.getInstance();
        mUserShelfList = getUserShelfList();
        mCurrentShelfIdx = -1;
        shelfAdapter.refreshData(mUserShelfList);
        keepSearching(getPositionWhenScroll());
        mChanged = true;
        return result;
    }

    /**
     * Dragging is disabled while a filter is applied, since filtered row positions do not match
     * the stored order; clearing the filter re-enables it.
     */
    private void executeSearch(String key, int position) {
        if (!TextUtils.isEmpty(key)) {
            // The adapter's filter gets both the key and the row to scroll to.
            shelfAdapter.getFilter(position).filter(key);
            callback.setEnableDragView(false);
        } else {
            // An empty key shows the full list again starting at row 0, whatever position was
            // given.
            shelfAdapter.refreshDataAfterClearSearch(0);
            callback.setEnableDragView(true);
        }
    }

    /**
     * True for every account status except NOT_REGISTERED; it needs mAccountPreference, which is
     * set in onCreate.
     */
    public boolean isRegistered() {
        return AccountStatus.NOT_REGISTERED != mAccountPreference.getAccountStatus();
    }

    /**
     * Only the first search after opening restores the position passed to the constructor; later
     * searches start at the top.
     */
    void applySearchText(String key) {
        if (isFirstSearch) {
            executeSearch(key, scrollToPositionInList);
            isFirstSearch = false;
        } else {
            executeSearch(key, POSITION_TO_TOP);
        }
        mSearchBar.commitSearchText();
        // The key is stored after filtering, so keepSearching and onBackPressed see the new value.
        mKeySearch = key;
    }

    /**
     * Runs on a worker thread started by startDeleteShelfThread; results reach the UI only through
     * deleteShelfHandler, which also releases the screen lock.
     */
    private Runnable deleteShelfRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set while the progress toast shows and cleared on both the error and the
            // success path.
            AbstractBSBaseFragment.mIsShowToast = true;
            ToastManager.getInstance().show(mActivity.getString(R.string.delete_book), mToastId, mActivity.getShelfToastView());
            // mCurrentShelfIdx must still point at the shelf confirmed in the dialog; it is reset
            // to -1 only after the delete finishes.
            int shelfId = mUserShelfList.get(mCurrentShelfIdx).getId();
            int defaultShelfCount = 0;
            int removableCount = 0;
            // If counting fails, both counts stay 0, so the limit check passes and deletion
            // proceeds.
            try {
                int did = mBookInstance.getDefaultShelfId();
                defaultShelfCount = mBookInstance.countShelfBooks(did);
                removableCount = mBookInstance.countShelfBooks(shelfId);
            } catch (DatabaseException e) {
                Logger2.warn(e);
            }

            // The shelf's books move to the default shelf, which must not exceed its limit
            if ((removableCount > 0) && ((defaultShelfCount + removableCount) > 5000)) {
                // For example, with 4900 books on the default shelf and 200 on this one, 5100
                // exceeds 5000, so the error is sent and nothing is deleted; a shelf with no books
                // never hits this branch.
                deleteShelfHandler.sendEmptyMessage(MSG_ERR_COUNT_OVER);
            } else {
                try {
                    BookShelfModel shelf = mBookInstance.loadShelf(shelfId, SortOrder.ORDER_BY_PURCHASE_DATE);
                    ArrayList<String[]> listToOldest = new ArrayList<String[]>();

                    // Books are read in purchase-date order, so listToOldest keeps that order when
                    // passed to reorderShelf.
                    for (int idx = 0; idx < shelf.getBooks().size(); idx++) {
                        BookTitleModelSmall b = shelf.getBooks().get(idx);
                        // A grouped entry is expanded into its individual volumes, so each volume
                        // gets its own title/volume pair.
                        if (b.isGroupContents(mIsNeedNew) == true) {
                            //Stapled
                            ArrayList<BookTitleModel> gBooks = mBookInstance.getBookTitleModels(b.getTitleID(), false, 0);
                            for (int iii = 0; iii < gBooks.size(); iii++) {
                                // Each entry is a {titleID, volNo} pair.
                                String[] book = {gBooks.get(iii).getTitleID(), gBooks.get(iii).getVolNo()};
                                listToOldest.add(book);
                            }
                            // Called once for each grouped title, after all its volumes have been
                            // added to listToOldest.
                            mBookInstance.moveKeptVolumesToShelf(b.getTitleID());
                        } else {
                            // Not stapled
                            String[] book = {b.getTitleID(), b.getVolNo()};
                            listToOldest.add(book);
                        }
                    }
                    // reorderShelf is skipped for an empty shelf, but the shelf itself is still
                    // deleted.
                    if (listToOldest.size() > 0) {
                        mBookInstance.reorderShelf(listToOldest, mBookInstance.getDefaultShelfId(), shelfId);
                    }
                    mBookInstance.deleteShelf(shelfId);
                } catch (DatabaseException e) {
                    Logger2.warn(e);
                } catch (Exception e) {
                    Logger2.warn(e);
                }
                // The data is reloaded on the worker thread before MSG_SUCCESS is sent, so the
                // handler reads the new mUserShelfList.
                ShelfInfo.updateInstance();
                mShelfInfo = ShelfInfo.getInstance();
                mUserShelfList = getUserShelfList();
                mCurrentShelfIdx = -1;
                ToastManager.getInstance().hide(mToastId);
                AbstractBSBaseFragment.mIsShowToast = false;
                String message = mActivity.getString(R.string.shelf_delete_done);
                ToastManager.getInstance().showDuration(message, false, 2000);
                mChanged = true;
                mActivity.putSyncRevisionTrue();
                deleteShelfHandler.sendEmptyMessage(MSG_SUCCESS);
            }
        }
    };

    /**
     * Handles MSG_ERR_COUNT_OVER and MSG_SUCCESS on the thread that created the handler; both
     * paths clear the thread reference and unlock the screen.
     */
    private final Handler deleteShelfHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            mDeleteShelfThread = null;
            // On the limit error, nothing was deleted, so the list is not refreshed; only the
            // progress toast is removed.
            if (msg.what == MSG_ERR_COUNT_OVER) {
                mActivity.mErrorDialog = new MessageDialog(mActivity, R.string.Message_Error_Title, R.string.order_cause_book_count_over, null);
                mActivity.unlockScreen();
                AbstractBSBaseFragment.mIsShowToast = false;
                ToastManager.getInstance().hide(mToastId);
                return;
            }
            // Views are only touched here, on the handler's thread, not in the worker; the
            // refreshed list then has the current filter applied again.
            shelfAdapter.refreshData(mUserShelfList);
            int position = getPositionWhenScroll();
            keepSearching(position);
            mActivity.unlockScreen();
            // When the last user shelf is gone there is nothing left to edit, so the screen
            // closes.
            if (mUserShelfList.size() == 0) {
                mActivity.onBackKeyPressed();
            }
        }
    };
}
