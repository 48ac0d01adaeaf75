/*
 * Runs the sample-books shelf. Tapping a row checks the book's license and either opens it or, if
 * the license has expired, shows a dialog whose OK button removes that book. Bulk deletion starts
 * from the confirm dialog in deleteSampleBooks and runs removeSelectedItems on a worker thread
 * while a lock-screen dialog is up. When the worker finishes, it sends one message to a Handler,
 * which dismisses the lock screen, clears the selection and refreshes the shelf. The fragment also
 * builds the list and thumbnail adapters for its base class.
 */
package jp.telbevo.reader.shelf;

import app.alert.AlertDialogFactory;
import app.analytics.AnalyticsTracker;
import app.dialog.LockScreenDialog;
import app.dialog.SearchKeyListener;
import app.error.DatabaseException;
import app.error.ServerException;
import app.license.BookLicenseChecker;
import app.display.Logger2;
import app.prefs.RecommendRequest;
import app.prefs.RecommendType;
import app.storage.BookDatabase;
import toast.ui.ToastManager;
import app.helper.PreferenceEditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public class SampleShelfFragment extends AbstractBSMainFragment implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "SampleShelfFragment";
    private LockScreenDialog mScreenLockDialog = null;
    private final String mToastId = "SampleShelfFragment";
    private SampleShelfListViewAdapter myListAdapter = null;
    /**
     * Worker thread that runs removeSelectedItems. It is non-null from the time the confirm
     * dialog's OK is pressed until the handler below clears it, and isRemoveSelectedItemsAlive
     * reads it.
     */
    Thread mRemoveSelectedItems = null;
    private Runnable removeSelectedItemsRunnable = new Runnable() {
        @Override
        public void run() {
            SampleShelfFragment.this.removeSelectedItems();
        }
    };
    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs this
     * fragment. The worker sends it one empty message, so the lock-screen dismissal, selection
     * reset and shelf refresh happen there rather than on the worker thread.
     */
    private final Handler removeSelectedItemsHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            mRemoveSelectedItems = null;
            if (mScreenLockDialog != null) {
                mScreenLockDialog.dismissLockScreen();
            }
            mScreenLockDialog = null;
            clearSelectedListView();
            showContentEdit();
            if (mIsEditRow) {
                posMoveContents();
            }
            mActivity.postRefreshShelf();
        }
    };

    /**
     * The sample shelf id is read from the ShelfInfo singleton here, but getMyShelfID returns the
     * base-class field mShelfSamId instead.
     */
    public SampleShelfFragment(final int id, final BSFragmentActivity activity) {
        super(id, activity);
        mShelfInfo = ShelfInfo.getInstance();
        mCurrentShelfId = mShelfInfo.getSampleShelfId();
    }
    @Override
    public void onActive(int current) {
        super.onActive(current);
        mActivity.closeOptionsMenu();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int pos,
            final long id) {
        // Stores the tapped position first; nPos is then read back through getListSelected, so the
        // book used below follows whatever that method returns.
        setListSelected(pos);
        int nPos = getListSelected();
        // bm is used only when the book opens; the expired branch uses the row's contents ID
        // instead.
        final BookTitleModel bm =
            mShelfBooksCache.getBookTitleModel(mShelfBooks.get(nPos), mShelfSamId);
        BookTitleModelSmall itemBook = mShelfBooks.get(nPos);
        BookLicenseChecker checker =
                new BookLicenseChecker(itemBook.getTitleID(), itemBook.getVolNo());
        // Expired license: show the time-limit dialog and return without opening the viewer. OK
        // deletes this row's book by contents ID, and Cancel does nothing.
        if (checker.isExpired()) {
            Logger2.trace();
            Context context = mActivity;
            PositiveTimeLimitClickListener okClick =
                    new SampleShelfFragment.PositiveTimeLimitClickListener(mShelfBooks.get(nPos)
                            .getContentsID());
            Dialog dialog;
            AlertDialog.Builder builder;

            NegativeTimeLimitClickListener cancelClick = this.new NegativeTimeLimitClickListener();
            String message = context.getString(R.string.dialog_msg_time_limit);
            Logger2.trace();
            builder = AlertDialogFactory.createBuilder(context);
            builder.setTitle(R.string.dialog_title_time_limit);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, okClick);
            builder.setNegativeButton(R.string.cancel, cancelClick);
            builder.setOnKeyListener(new SearchKeyListener(5));
            builder.setCancelable(true);
            dialog = builder.create();
            dialog.show();
            return;
        }
        Logger2.trace();
        // The model goes to the activity before onTouchListView is called for the row.
        mActivity.setDownlodingModel(bm);
        openViewer(v, nPos);
    }
    /**
     * OK handler for the time-limit dialog. It keeps the contents ID captured when the dialog was
     * built, so the removal targets the tapped book even if the list changes while the dialog is
     * open.
     */
    public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {
        String mContentsId;

        public PositiveTimeLimitClickListener(String contentsId) {
            mContentsId = contentsId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The database update runs before the shelf removal. A DatabaseException or
                // ServerException from either call is only logged, and any later steps, including
                // the analytics events, are skipped.
                BookDatabase.getInstance().updateShelfData(mContentsId);
                removeTimeLimitContents(mContentsId);
                Bundle bundle = new Bundle();
                bundle.putString("select", "expiration");
                AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
                AnalyticsTracker.getInstance().logEvent("remove_content_limited");
            } catch (DatabaseException e) {
                Logger2.error(e);
            } catch (ServerException e) {
                Logger2.error(e);
            }
        }
    }

    /**
     * Cancel handler; it leaves the book on the shelf.
     */
    public class NegativeTimeLimitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            return;
        }
    }

    private void openViewer(final View v, final int pos) {
        this.onTouchListView(v, pos);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on mRemoveSelectedItems, not on the handler's thread. For each selected contents ID it
     * deletes the download info, shows a deleting toast, finds the matching entry in mShelfBooks,
     * removes the contents from the shelf store and then from the list. A failure on one ID is
     * logged and flags the error toast, and the loop goes on to the next ID.
     */
    private void removeSelectedItems() {
        RecommendType checkType = RecommendType.SAMPLE;
        // The stored sample recommendation. If either value is -1, no recommendation is set and
        // the match check below is skipped.
        final int deleteTitle = RecommendRequest.getRecommendTitleId(checkType);
        final int deleteVolNo = RecommendRequest.getRecommendVolNo(checkType);
        boolean isRunErrorToast = false;
        boolean noClearRecommend = true;
        for (int i = 0; i < mSelectedContentsId.size(); i++) {
            String selectedContentsId = mSelectedContentsId.get(i);
            try {
                deleteDownloadingContentsInfo(selectedContentsId);

                Logger2.trace();
                AbstractBSBaseFragment.mIsShowToast = true;
                ToastManager.getInstance().show(mActivity.getString(R.string.shelf_toast_delete),
                        String.valueOf(this.mToastId) , mActivity.getShelfToastView());
                int deleteIndex = 0;
                // Linear search by content ID. If no entry matches, deleteIndex ends equal to the
                // list size and no list entry is removed below.
                for (; deleteIndex < mShelfBooks.size(); deleteIndex++) {
                    if (mShelfBooks.get(deleteIndex).getContentsID().equals(selectedContentsId)) {
                        // Clears the recommendation at most once, because noClearRecommend turns
                        // false after the first match. Example: with stored title 12, vol 3,
                        // deleting a book whose IDs are "12" and "3" saves -1, -1. A non-numeric
                        // ID is logged and the book is treated as no match.
                        if (noClearRecommend && !(deleteTitle == -1 || deleteVolNo == -1)) {
                            try {
                                int titleId = Integer.parseInt(mShelfBooks.get(deleteIndex).getTitleID());
                                int volNo = Integer.parseInt(mShelfBooks.get(deleteIndex).getVolNo());
                                if (titleId == deleteTitle && volNo == deleteVolNo) {
                                    RecommendRequest.saveRecommend(-1, -1, checkType);
                                    noClearRecommend = false;
                                }
                            } catch (NumberFormatException e) {
                                Logger2.error(e);
                            }
                        }
                        break;
                    } else {
                        continue;
                    }
                }
                // Called even when no list entry matched, so the shelf store is updated regardless
                // of the in-memory list.
                mShelfInstance.removeSampleContents(selectedContentsId);
                if (deleteIndex < mShelfBooks.size()) {
                    mShelfBooks.remove(deleteIndex);
                }
            } catch (DatabaseException e) {
                Logger2.error(e);
                isRunErrorToast = true;
            } catch (ServerException e) {
                Logger2.error(e);
                isRunErrorToast = true;
            }
        }
        // An emptied shelf also clears the recommendation, even when none of the deleted books
        // matched it.
        if (mShelfBooks.size() == 0) {
            RecommendRequest.saveRecommend(-1, -1, checkType);
            noClearRecommend = false;
        }
        ToastManager.getInstance().hide(String.valueOf(this.mToastId));
        AbstractBSBaseFragment.mIsShowToast = false;

        // A single failed ID among the selection turns the final toast into the error message.
        String toast_msg = "";
        if (isRunErrorToast) {
            toast_msg = mActivity.getString(R.string.toast_error_delete_shelf);
        } else {
            toast_msg = mActivity.getString(R.string.toast_complete_delete_contents);
        }
        ToastManager.getInstance().showDuration(toast_msg, false,
                2000);
        // The selection is cleared before the handler is notified, so its UI cleanup runs with no
        // contents IDs selected.
        mSelectedContentsId.clear();
        removeSelectedItemsHandler.sendEmptyMessage(0);
        // Asks the activity to refresh recommendations only when this run cleared the stored one.
        if (!noClearRecommend) {
            mActivity.startRequestUpdateReccomend();
        }
    }

    @Override
    public int getMyShelfID() {
        return mShelfSamId;
    }
    /**
     * The list adapter is kept in myListAdapter; the thumbnail adapter below is not kept.
     */
    @Override
    public ShelfListViewAdapter getShelfListViewAdapter(final Context context, final int kind,
            final ArrayList<BookTitleModelSmall> books, final AbstractBSBaseFragment fragment) {
        myListAdapter = new SampleShelfListViewAdapter(context, kind, books, fragment);
        return myListAdapter;
    }

    @Override
    public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(final Context context,
            final int kind, final ArrayList<BookTitleModelSmall> books,
            final AbstractBSBaseFragment fragment) {
        return new SampleShelfThumbnailViewAdapter(context, kind, books, fragment);
    }

    @Override
    public String getShelfName() {
        return mActivity.getString(R.string.shelf_name_sample);
    }

    /**
     * Asks for confirmation before deleting. OK starts the deletion through
     * DeleteToSampleListener, and Cancel passes no listener, so the dialog just closes.
     */
    public void deleteSampleBooks() {
        Context context = mActivity;
        DeleteToSampleListener okClick = this.new DeleteToSampleListener();
        String message = context.getString(2131820636);
        Logger2.trace();
        AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
        builder.setTitle(2131820769);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, okClick);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(true);
        builder.create().show();
    }
    public class DeleteToSampleListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Drops any lock screen left from an earlier run, so the check below always shows a
            // fresh one.
            if (mScreenLockDialog != null) {
                mScreenLockDialog.dismissLockScreen();
                mScreenLockDialog = null;
            }
            Bundle bundle = PreferenceEditor.createBundle("select", "complete");
            AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
            // The lock screen is shown before the thread starts, so the user cannot interact with
            // the shelf until the handler dismisses it after deletion.
            mRemoveSelectedItems = new Thread(removeSelectedItemsRunnable);
            if (mScreenLockDialog == null ) {
                mScreenLockDialog = new LockScreenDialog(mActivity);
                mScreenLockDialog.showLockScreen();
            }
            mRemoveSelectedItems.start();
        }
    }

    /**
     * True only after the worker has been started and before its run ends. It is false before
     * start and once the handler has set the field to null.
     */
    public boolean isRemoveSelectedItemsAlive() {
        if (mRemoveSelectedItems != null && mRemoveSelectedItems.isAlive()) {
            return true;
        }
        return false;
    }
    private void setListSelected(int m_listSelected) {
        this.m_listSelected = m_listSelected;
    }

    @Override
    public int getListSelected() {
        return this.m_listSelected;
    }

    @Override
    public boolean isPager() {
        return true;
    }
    /**
     * Builds the view shown when the shelf has no books: sample-specific text, a shop button, and
     * the shelf background.
     */
    @Override
    public View createEmptyView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View emptyView = inflater.inflate(R.layout.listview_default_empty_view, null);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.emptyText);
        emptyText.setText(R.string.default_empty_text_sample);
        TextView emptyButton = (TextView) emptyView.findViewById(R.id.emptyButton);
        emptyButton.setText(R.string.label_shop);
        // the shop button opens the store
        emptyButton.setOnClickListener(v -> mActivity.showStore());
        ShelfUtil.setShelfBackground(mActivity, emptyView);
        return emptyView;
    }
}
