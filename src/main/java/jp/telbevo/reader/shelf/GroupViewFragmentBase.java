package jp.telbevo.reader.shelf;

import app.analytics.AnalyticsTracker;
import app.broadcast.LocalBroadcastRegistrar;
import app.storage.BookDatabase;
import app.storage.DownloadManager;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.storage.ReaderDatabase;
import app.storage.ReaderModel;
import app.storage.ShelfKind;
import app.storage.CommonEnvironment;
import app.display.AppPaths;
import app.storage.BookApi;
import app.dialog.CommonDialog;
import app.dialog.ContentsMenuDialog;
import app.dialog.ContentsMenuItem;
import app.dialog.MessageDialog;
import app.dialog.TitleMode;
import app.error.DataException;
import app.error.BookmarkException;
import app.error.DatabaseException;
import app.error.DownloadException;
import app.error.ServerException;
import app.license.BookLicenseChecker;
import app.prefs.DownloadSettings;
import app.prefs.OwnerType;
import app.prefs.TitleVolumeStore;
import app.alert.AlertDialogFactory;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.PermissionChecker;
import app.display.PermissionResult;
import app.display.StorageUtil;
import app.display.StringUtil;
import app.afterreading.ViewerBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;

import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;
import jp.telbevo.reader.model.NewTitleModel;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.shelf.bar.SelectBarController;
import jp.telbevo.reader.shelf.bar.SelectBarListener;
import jp.telbevo.reader.shelf.bar.SortBarController;

import androidx.fragment.app.Fragment;

/**
 * Receives clicks for the close image and raw touches for the title bar. Touches feed a gesture
 * detector, so a downward fling that starts on the title bar closes the group view the same way
 * the close image does.
 */
public class GroupViewFragmentBase extends AbstractBSMainFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Marks the lead entry among non-purchased contents. The comparisons below use the literal
     * "lead" rather than this constant, so the two must stay equal.
     */
    public static final String LEAD_CONTENTS_ID = "lead";
    public static final String LEAD_VOL_NO = "001";
    /**
     * Title whose volumes this view lists. It is the key for every database query, for the server
     * fetch and for the per-title fetch-time preference.
     */
    protected String mTitleId;
    protected int mShelfId;
    protected boolean mIsGrid;
    /**
     * Reads the new-indication and series preferences. isNeedUpdate compares them with the cached
     * mIsNeedNew and mSeries on each resume.
     */
    protected GroupViewPreferenceWatcher mPreference = null;
    /**
     * Adapter drawing mContents. Many paths return early while it is still null, so nothing is
     * rebuilt before the subclass sets it.
     */
    protected GroupViewFragmentBaseAdapter mAdapter = null;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. Both the delayed fetch and the result update run on that thread.
     */
    private Handler mServerHandler = new Handler();
    /**
     * Posted by getViewDataFromServer. Its run only starts a worker thread, so the handler thread
     * is not blocked by database or network work.
     */
    private ContentDataGetterFromServer mGetFromServer = new ContentDataGetterFromServer();
    /**
     * Posted from the worker thread once fetching ends, so the rebuild of mContents and the
     * adapter notification happen on the handler thread.
     */
    private UpdateContentDataFromServer mUpdateFromServer = new UpdateContentDataFromServer();
    /**
     * Written by the worker thread in getViewData and read by UpdateContentDataFromServer. It
     * stays null until a fetch runs, and a fetch that returns null leaves it null, which makes the
     * update a no-op.
     */
    private ArrayList<BookTitleNoPurchasedModel> mContentDataFromServer = null;
    /**
     * Series indicator passed to every list query. initializeViewData starts it at 1 and replaces
     * it from preferences only for titles whose publish type is not "5".
     */
    private int mSeries = 0;
    /**
     * Cached new-indication preference. When false, startGetViewDataFromServer does nothing and
     * setAfterGetFromServer never arms the deferred fetch.
     */
    boolean mIsNeedNew = false;
    /**
     * Entries the adapter shows, in display order. In grid mode the tail holds blank entries with
     * contents id "", which deleteAllEmptyData strips before any rebuild.
     */
    protected ArrayList<GroupViewContentsArrayElement> mContents = new ArrayList();
    /**
     * Staging list filled by initializeViewData. moveContentsData moves entries from its head into
     * mContents.
     */
    protected ArrayList<GroupViewContentsArrayElement> mTempContents = new ArrayList();
    /**
     * Non-purchased models looked up by contents id when a position resolves to a non-purchased
     * entry. It also carries the magazine flag that picks the layout rules.
     */
    protected GroupViewNoPurchasedContentsArray mNoPurchaseContents = new GroupViewNoPurchasedContentsArray();
    /**
     * Snapshot of the selection taken when the archive dialog opens. refreshContentsList removes
     * those ids from mContents and then sets this back to null.
     */
    protected ArrayList<String> mCheckedContentsId = null;
    /**
     * Number of staged entries after initializeViewData, one less when the related pay title flag
     * is on.
     */
    protected int mNextStageNum = 0;
    /**
     * Set once the deferred server fetch has started, so setAfterGetFromServer cannot re-arm it.
     */
    protected boolean mIsGetFromServer = false;
    protected boolean mIsSecondStage = false;
    protected boolean mIsThirdStage = false;
    /**
     * Exposed through IsStartFromServer and setStartFromServer; nothing in this class reads it
     * otherwise.
     */
    protected boolean mStartFromServer = false;
    /**
     * Armed by setAfterGetFromServer and consumed by getFromServerAfterVieweEnd, which runs the
     * fetch at most once per arming.
     */
    protected boolean mAfterGetFromServer = false;
    public static final int NEXT_STAGE_NUM_MINIMUM = 2;
    private GestureDetector mGestureDetector = null;
    /**
     * True from an ACTION_DOWN on the title bar until a fling, long press or single tap ends the
     * gesture, so only flings that begin on the bar can close the view.
     */
    private boolean mIsTouchTitleBar = false;
    /**
     * Related pay title id read in the constructor. When it is non-null and the view is not in
     * edit mode, every list query gets its related-title flag set and mNextStageNum is one
     * smaller.
     */
    public String mRelatedPayTitleId = null;
    /**
     * Download candidates keyed by contents id. startAllContentsDownload takes only purchased
     * entries of mContents whose ids are keys here, in mContents order.
     */
    protected HashMap<String, BookTitleModel> mDownloadContents = new HashMap();
    /**
     * Created in onCreate only when every required permission is granted. Otherwise it stays null
     * and onDestroy skips unregistering.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Pending request to leave the group view. onResume and onActive honour it once the fragment
     * can call onBackKeyPressed.
     */
    private boolean mExit = false;
    /**
     * Set when a shelf change broadcast arrives while the view is inactive, so onActive redraws
     * the list once.
     */
    private boolean mIsLockChanged = false;
    /**
     * Set by onActive and cleared by onResume. The shelf change broadcast redraws at once only
     * while this is true.
     */
    private boolean mOnActive = false;
    /**
     * Closes the view on a fling that began on the title bar, leaving edit mode first. The fling
     * must point down (positive velocityY) and be more vertical than horizontal: velocityY 1200
     * with velocityX 300 closes, while velocityY -1200 or velocityX 1500 does not.
     */
    private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            if (GroupViewFragmentBase.this.mIsTouchTitleBar) {
                int i;
                if (velocityY > 0.0F) {
                    i = 1;
                } else {
                    i = 0;
                }
                // i is 1 only for a downward fling, so the test reads "downward and more vertical
                // than horizontal".
                if ((i != 0) && (Math.abs(velocityY) > Math.abs(velocityX))) {
                    if (GroupViewFragmentBase.this.isEdit()) {
                        GroupViewFragmentBase.this.changeMode(false);
                    }
                    GroupViewFragmentBase.this.mActivity.onBackKeyPressed();
                    GroupViewFragmentBase.this.mIsTouchTitleBar = false;
                }
            }
            // Every fling is reported as handled, whether or not it closed the view.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // A long press or a tap ends the title bar gesture, so a later fling must start with a
            // new touch on the bar.
            GroupViewFragmentBase.this.mIsTouchTitleBar = false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            GroupViewFragmentBase.this.mIsTouchTitleBar = false;
            return true;
        }
    };

    /**
     * Stores the view settings, builds the gesture detector, then reads the related pay title id
     * once. A query failure or an empty result leaves that id null.
     */
    public GroupViewFragmentBase(int position, BSFragmentActivity activity, int shelfId, String titleId, boolean isGrid) {
        super(position, activity);
        this.mTitleId = titleId;
        this.mShelfId = shelfId;
        this.mIsGrid = isGrid;
        this.mPreference = new GroupViewPreferenceWatcher();
        this.mGestureDetector = new GestureDetector(activity.getApplicationContext(), this.mSimpleOnGestureListener);
        String relatedPayTitleId = null;
        BookDatabase bookTitleDao = BookDatabase.getInstance();
        // The shared BookDatabase singleton opens its helper and database lazily; whatever is
        // created here stays on it for later callers.
        if (BookDatabase.dbHelper == null) {
            BookDatabase.dbHelper = new DatabaseHelper(bookTitleDao.context);
        }
        String[] selectionArgs = {String.valueOf(this.mTitleId)};
        Cursor cursor = null;
        try {
            if (bookTitleDao.database == null) {
                bookTitleDao.database = BookDatabase.dbHelper.getWritableDatabase();
            }
            // Only rows of this title with a non-null related_pay_title_id are returned, and the
            // first such row supplies the id.
            cursor = bookTitleDao.database.rawQuery("select related_pay_title_id    from book_title_volume bt    where bt.title_id = ?    and bt.related_pay_title_id is not null ", selectionArgs);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                relatedPayTitleId = cursor.getString(cursor.getColumnIndex("related_pay_title_id"));
            }
        } catch (SQLException e) {
            // the related pay title is optional, so a failed lookup leaves it unset
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        this.mRelatedPayTitleId = relatedPayTitleId;
    }

    /**
     * Resolves an adapter position to a full model. Positions at or beyond the end of mContents
     * give null, purchased entries come from the shelf cache, and non-purchased ones come from
     * mNoPurchaseContents, adjusted below.
     */
    public BookTitleModel getBookTitleModel(int position) {
        GroupViewContentsArrayElement element;
        BookTitleModel result;
        BookTitleModel model;
        if (position < this.mContents.size()) {
            element = (GroupViewContentsArrayElement) this.mContents.get(position);
        } else {
            element = null;
        }
        if (element == null) {
            result = null;
        } else if (element.getContentId().equals("lead")) {
            model = getBookTitleModelOfNoPurchase("lead");
            Iterator iterator = this.mContents.iterator();
            while (iterator.hasNext()) {
                GroupViewContentsArrayElement other = (GroupViewContentsArrayElement) iterator.next();
                if (other.isIsPurchased()) {
                    model.setVolNo(String.format(Locale.JAPAN, "%03d", new Object[]{Integer.valueOf(other.getVolNum())}));
                    break;
                }
            }
            result = model;
        } else if (element.isIsPurchased()) {
            result = getBookTitleModelOfPurchase(element.getContentId(), getTitleId(), element.getVolNum());
        } else {
            // Non-purchased models get the title of the first entry in mContents that has a
            // non-empty title, so they show the series name like their purchased neighbours.
            model = getBookTitleModelOfNoPurchase(element.getContentId());
            if (model != null) {
                Iterator iterator = this.mContents.iterator();
                while (iterator.hasNext()) {
                    GroupViewContentsArrayElement other = (GroupViewContentsArrayElement) iterator.next();
                    if ((other != null) && (!other.getTitle().isEmpty())) {
                        model.setTitle(other.getTitle());
                        break;
                    }
                }
            }
            result = model;
        }
        return result;
    }

    /**
     * Resolves an element directly, without the lead volume or title adjustments made by the
     * position-based overload.
     */
    public BookTitleModel getBookTitleModel(GroupViewContentsArrayElement element) {
        if (element == null) {
            return null;
        }
        return element.isIsPurchased()
                ? getBookTitleModelOfPurchase(element.getContentId(), getTitleId(), element.getVolNum())
                : getBookTitleModelOfNoPurchase(element.getContentId());
    }

    private BookTitleModel getBookTitleModelOfNoPurchase(String contentsId) {
        BookTitleNoPurchasedModel noPurchasedModel = this.mNoPurchaseContents.get(contentsId);
        return this.mNoPurchaseContents.convertBookTitleNoPurchasedModelToBookTitleModel(noPurchasedModel);
    }

    /**
     * Builds a lookup key from contents id, title id and three-digit volume (12 becomes "012") and
     * asks the shelf cache for the model on the current shelf.
     */
    private BookTitleModel getBookTitleModelOfPurchase(String contentsId, String titleId, int volNum) {
        BookTitleModelSmall small = new BookTitleModelSmall();
        small.setContentsID(contentsId);
        small.setTitleID(titleId);
        small.setVolNo(String.format("%03d", new Object[]{Integer.valueOf(volNum)}));
        return this.mShelfBooksCache.getBookTitleModel(small, this.mCurrentShelfId);
    }

    /**
     * Returns the index of the first entry whose contents id is not "lead", or -1 for an empty or
     * all-lead list. For ids ["lead", "c9", "c10"] the result is 1.
     */
    private int getNoPurchaseIndex(ArrayList<BookTitleNoPurchasedModel> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!((BookTitleNoPurchasedModel) list.get(i)).getContentsID().equals("lead")) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Reloads the two preferences, stores any new value in the cache and reports whether either
     * changed. The series value is compared only for non-magazine titles, since magazines are
     * queried with series 1.
     */
    private boolean isNeedUpdate() {
        boolean changed = false;
        boolean newIndication = this.mPreference.getNewIndication(this.mActivity);
        if (this.mIsNeedNew != newIndication) {
            this.mIsNeedNew = newIndication;
            changed = true;
        }
        if (!this.mNoPurchaseContents.isMagazine()) {
            int seriesInd = this.mPreference.getSeriesInd(this.mActivity);
            if (this.mSeries != seriesInd) {
                this.mSeries = seriesInd;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Cancel and button listeners both drop the stored alert dialog, so the stored reference never
     * outlives the dialog.
     */
    private void dismissAlertDialogOnCancel(DialogInterface dialog) {
        setAlertdlg(null);
    }

    private void dismissAlertDialogOnClick(DialogInterface dialog, int which) {
        setAlertdlg(null);
    }

    /**
     * Builds the detail text line by line: contents name, formatted author, company when present,
     * size, page count, then expiry. A downloaded book shows the length of its file on disk when
     * that file is found and non-empty, and otherwise the catalog size.
     */
    private String makeDialogMessage(BookTitleModel model) {
        String message = model.getContentsName() + "\n";
        StringBuilder builder = new StringBuilder(message);
        builder.append(StringUtil.formatAuthorName(model.getAuthorName()));
        builder.append("\n");
        message = builder.toString();
        if (model.getCompany() != null) {
            builder = new StringBuilder(message);
            builder.append(model.getCompany());
            builder.append("\n");
            message = builder.toString();
        }

        String result;
        if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == model.getStatus()) {
            File file = null;
            Long lastModified = model.getDownloadFileLastModified();
            if (lastModified != null) {
                new ViewerBook(model);
                BookFileHelper bookFileHelper = BookFileHelper.getInstance(this.mActivity);
                String contentsID = model.getContentsID();
                String path = model.getSaveLocationPath();
                file = bookFileHelper.getBooksDirPathUpdate(contentsID, lastModified, path, true);
            }
            // A missing or zero-length file falls back to the catalog size, so the dialog never
            // shows 0 for a finished download.
            if ((file != null) && (0L != file.length())) {
                result = new StringBuilder(message).append(ShelfUtil.getUnit(file.length())).toString();
            } else {
                builder = new StringBuilder(message);
                builder.append(ShelfUtil.getUnit(model.getSize()));
                builder.append(" ");
                result = builder.toString();
            }
        } else {
            // A book whose supported flag is "0" shows a fixed zero size instead of its catalog
            // size.
            if (model.getSupported().equals("0")) {
                result = message + "0 KB ";
            } else {
                builder = new StringBuilder(message);
                builder.append(ShelfUtil.getUnit(model.getSize()));
                builder.append(" ");
                result = builder.toString();
            }
        }

        // A page count of 0 is treated as unknown and only ends the line.
        if (model.getPage_num() != 0) {
            builder = new StringBuilder(result).append(" \n");
            builder.append(model.getPage_num());
            builder.append(mActivity.getString(2131821249));
            builder.append("\n");
            result = builder.toString();
        } else {
            result = result + "\n";
        }
        String[] dateParts = null;
        if (model.getRead_expiration() != null) {
            // Splits on '-', space or ':'. A value shaped "YYYY-MM-DD hh:mm:ss" gives six parts,
            // while "YYYY-MM-DD" gives three and is completed with zero time fields. Fewer than
            // three parts means no expiry line.
            String[] splitParts = model.getRead_expiration().split("-| |:");
            if (splitParts.length >= 3) {
                // Any part count other than six keeps only the first three fields, so a partial
                // time such as "hh:mm" is also dropped.
                if (splitParts.length != 6) {
                    // a date without a time part expires at midnight
                    dateParts = new String[]{splitParts[0], splitParts[1], splitParts[2], "00", "00", "00"};
                } else {
                    dateParts = splitParts;
                }
            }
        }

        if (dateParts != null) {
            Calendar expiration = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one. Milliseconds keep the value
            // from getInstance, which does not affect the expiry test at this precision.
            expiration.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[3]), Integer.parseInt(dateParts[4]), Integer.parseInt(dateParts[5]));

            // An expired book gets the expired text and returns at once, so no expiry timestamp is
            // appended.
            if (Calendar.getInstance().after(expiration)) {
                return new StringBuilder(result).append(this.mActivity.getString(2131820613)).toString();
            }
            result = new StringBuilder(result).append(this.mActivity.getString(2131820628, dateParts[0], dateParts[1], dateParts[2], dateParts[3], dateParts[4], dateParts[5])).toString();
        }
        return result;
    }

    /**
     * Rebuilds after data changes. When entries remain it restarts the server fetch, which still
     * depends on mIsNeedNew. When none remain it leaves edit mode, updates the shelf record for
     * the title and closes the view, now if resumed and otherwise through mExit.
     */
    private void refreshCore() {
        this.mShelfBooksCache.clearBookTitleModelCache();
        upDateThumbnail();
        if ((this.mContents != null) && (this.mContents.size() > 0)) {
            startGetViewDataFromServer();
        } else {
            changeMode(false);
            try {
                this.mShelfInstance.updateInTransaction(this.mTitleId);
            } catch (DatabaseException e) {
                Logger2.logException(e);
            }
            if (isResumed()) {
                this.mActivity.onBackKeyPressed();
            } else {
                this.mExit = true;
            }
        }
    }

    /**
     * Removes only the first entry with the id. Breaking right after the list removal keeps the
     * iterator from being advanced over a modified list, which would throw.
     */
    private void removeContentsElement(String contentsId) {
        Iterator iterator = this.mContents.iterator();
        while (iterator.hasNext()) {
            GroupViewContentsArrayElement element = (GroupViewContentsArrayElement) iterator.next();
            if (contentsId.equals(element.getContentId())) {
                this.mContents.remove(element);
                break;
            }
        }
    }

    /**
     * Opens the book at the position through the activity, handing over the cover image view taken
     * from the row.
     */
    private void touchThumbnail(View view, int position) {
        BookTitleModel bookTitleModel = getBookTitleModel(position);
        if (bookTitleModel == null) {
            return;
        }
        ImageView imageView;

        if (mActivity.getViewMode() == BSFragmentActivity.STATUS.SHELF_VIEW_MODE_SHELF) {
            imageView = view.findViewById(R.id.image_cover);
        } else {
            imageView = view.findViewById(R.id.image_cover);
        }
        this.mActivity.touchContents(bookTitleModel, imageView, false);
    }

    public boolean IsStartFromServer() {
        return this.mStartFromServer;
    }

    /**
     * The id and its small model are added only when the position resolves to a model, which keeps
     * both selection lists the same length.
     */
    public void addCheckItem(String contentsId, int position) {
        BookTitleModel bookTitleModel = getBookTitleModel(position);
        if (bookTitleModel != null) {
            this.mSelectedContentsId.add(contentsId);
            this.mShelfBooks.add(new BookTitleModelSmall(bookTitleModel));
            notifySelectionChanged();
        }
    }

    /**
     * Adds the small model for the first entry with this contents id to mShelfBooks, unless an
     * entry with the same contents id is already there. Unknown ids and unresolvable positions
     * change nothing.
     */
    public synchronized void addShelfBooks(String contentsId) {
        for (int i = 0; i < this.mContents.size(); i++) {
            if (((GroupViewContentsArrayElement) this.mContents.get(i)).getContentId().equals(contentsId)) {
                BookTitleModel bookTitleModel = getBookTitleModel(i);
                if (bookTitleModel != null) {
                    BookTitleModelSmall small = new BookTitleModelSmall(bookTitleModel);
                    Iterator iterator = this.mShelfBooks.iterator();
                    while (iterator.hasNext()) {
                        BookTitleModelSmall shelfBook = (BookTitleModelSmall) iterator.next();
                        if (shelfBook.getContentsID().equals(contentsId)) {
                            return;
                        }
                    }
                    this.mShelfBooks.add(small);
                }
                break;
            }
        }
    }

    /**
     * Cancels downloads of this group's purchased entries, walking mContents from the end to the
     * start, and then refreshes. When nothing is downloading anywhere it returns without
     * refreshing.
     */
    public void cancelAllContentsDownloadInGroup() {
        {
            ArrayList<String> downloadingIds = DownloadManager.getInstance().getDownloadingIds();

            if (downloadingIds.isEmpty()) {
                return;
            }

            ListIterator iterator = this.mContents.listIterator(this.mContents.size());
            while (iterator.hasPrevious()) {
                GroupViewContentsArrayElement element = (GroupViewContentsArrayElement) iterator.previous();
                if ((element.isIsPurchased()) && (downloadingIds.contains(element.getContentId()))) {
                    DownloadManager.getInstance().cancelDownload(element.getContentId());
                }
            }
            onRefresh();
        }
    }

    /**
     * Switches edit mode, then rebuilds the list, since the queries depend on isEdit(). It clears
     * the selection and, when contents and an adapter exist, resets the select bar and
     * mShelfBooks.
     */
    public void changeMode(boolean edit) {
        changeEditMode(edit);
        upDateThumbnail();
        this.mSelectedContentsId.clear();
        if ((this.mContents == null) || (this.mContents.size() <= 0) || (this.mAdapter == null)) {
            return;
        }

        boolean sortBarHidden;
        // The select bar is told whether the sort bar is hidden; a missing sort bar counts as
        // hidden.
        if ((this.mSortBar == null) || (!this.mSortBar.isBarVisible())) {
            sortBarHidden = true;
        } else {
            sortBarHidden = false;
        }

        this.mSelectBar.setBarVisible(isEdit() && this.mContents.size() > 0, sortBarHidden);
        this.mSelectBar.setGroupBooks(this.mContents);
        // Starts a fresh list rather than clearing the old one, so selection models from the
        // previous mode are dropped.
        this.mShelfBooks = new ArrayList<>();
        // upDateThumbnail already padded the list. insertEmptyData first strips old blanks, so
        // calling it again cannot pile up padding.
        if (this.mIsGrid) {
            insertEmptyData();
        }
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Brackets the superclass call so that mShelfBooks holds this book for the duration of the
     * call. Outside edit mode the entry is removed again afterwards; in edit mode removeShelfBooks
     * keeps it.
     */
    @Override
    public void clearDownloadProgress(String contentsId) {
        addShelfBooks(contentsId);
        super.clearDownloadProgress(contentsId);
        removeShelfBooks(contentsId);
    }

    public void closeGroupView(boolean exit) {
        this.mExit = exit;
    }

    /**
     * Gathers blank padding entries first and removes them afterwards, so the indexed scan never
     * runs over a list that shrinks under it.
     */
    public synchronized void deleteAllEmptyData() {
        int size = this.mContents.size();
        ArrayList<GroupViewContentsArrayElement> emptyElements = new ArrayList<>();
        for (int j = 0; j < size; j++) {
            if (((GroupViewContentsArrayElement) this.mContents.get(j)).getContentId().equals("")) {
                emptyElements.add((GroupViewContentsArrayElement) this.mContents.get(j));
            }
        }
        int emptyCount = emptyElements.size();
        for (int m = 0; m < emptyCount; m++) {
            this.mContents.remove(emptyElements.get(m));
        }
    }

    /**
     * Number of grid columns: screen width in pixels divided by the cell width converted from dp,
     * 144 on tablets and 92 otherwise. A 1080 px phone at density 3.0 has 276 px cells, so 1080 /
     * 276 truncates to 3.
     */
    public int getColumnNum() {
        int screenWidth = DeviceUtil.getScreenWidth(this.mActivity);
        int cellWidthDp = DeviceUtil.isTablet() ? 144 : 92;
        return screenWidth / (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellWidthDp, this.mActivity.getResources().getDisplayMetrics());
    }

    public ArrayList<GroupViewContentsArrayElement> getContetntIdList() {
        return this.mContents;
    }

    /**
     * Runs the deferred fetch once, when setAfterGetFromServer armed it and no fetch has started.
     */
    public void getFromServerAfterVieweEnd() {
        if ((!this.mIsGetFromServer) && (this.mAfterGetFromServer)) {
            this.mIsGetFromServer = true;
            this.mAfterGetFromServer = false;
            startGetViewDataFromServer();
        }
    }

    @Override
    public int getListSelected() {
        return 0;
    }

    @Override
    public int getMyShelfID() {
        return this.mCurrentShelfId;
    }

    public int getNextStageNum() {
        return this.mNextStageNum;
    }

    @Override
    public ShelfListViewAdapter getShelfListViewAdapter(Context context, int resource, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment fragment) {
        return null;
    }

    @Override
    public String getShelfName() {
        return "";
    }

    @Override
    public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context context, int resource, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment fragment) {
        return null;
    }

    public String getTitleId() {
        return this.mTitleId;
    }

    /**
     * The fetch runs 300 ms later on the handler thread. Repeated calls within that time each post
     * their own run.
     */
    public void getViewDataFromServer() {
        if (this.mServerHandler != null) {
            this.mServerHandler.postDelayed(this.mGetFromServer, 300L);
        }
    }

    @Override
    public int indexOfCheckItem(String contentsId) {
        return this.mSelectedContentsId.indexOf(contentsId);
    }

    /**
     * Loads the first list into mTempContents. A first query with series 1 reads the publish type;
     * titles other than type "5" then take the series from preferences, and a second query builds
     * the data. It relies on the query returning at least one purchased model whenever it returns
     * a list.
     */
    public void initializeViewData() {
        this.mIsNeedNew = this.mPreference.getNewIndication(this.mActivity);
        ArrayList<BookTitleModel> purchasedList = new ArrayList<>();
        ArrayList<BookTitleNoPurchasedModel> noPurchasedList = new ArrayList<>();
        this.mSeries = 1;
        ArrayList<GroupViewContentsArrayElement> firstElements = GroupViewDatabaseAccess.getTitleVolumeSmallListFromDB(this.mTitleId, this.mIsNeedNew, this.mSeries, 1, purchasedList, noPurchasedList, 1, (!isEdit()) && (this.mRelatedPayTitleId != null));
        // A null list means the title has nothing to show, so the view closes now if resumed and
        // otherwise on the next resume or activation.
        if (firstElements == null) {
            if (isResumed()) {
                this.mActivity.onBackKeyPressed();
            } else {
                this.mExit = true;
            }
            return;
        }

        if ((((BookTitleModel) purchasedList.get(0)).getPublish_type_id() == null) || (!((BookTitleModel) purchasedList.get(0)).getPublish_type_id().equals("5"))) {
            this.mSeries = this.mPreference.getSeriesInd(this.mActivity);
        }

        purchasedList.clear();
        noPurchasedList.clear();
        firstElements.clear();

        ArrayList<GroupViewContentsArrayElement> elements = GroupViewDatabaseAccess.getTitleVolumeSmallListFromDB(this.mTitleId, this.mIsNeedNew, this.mSeries, 1, purchasedList, noPurchasedList, 1, (!isEdit()) && (this.mRelatedPayTitleId != null));
        int noPurchasedCount = noPurchasedList.size();

        // The magazine flag changes only when the publish type is known, so an unknown type keeps
        // the previous setting.
        if (((BookTitleModel) purchasedList.get(0)).getPublish_type_id() != null) {
            boolean isMagazine = ((BookTitleModel) purchasedList.get(0)).getPublish_type_id().equals("5");
            this.mNoPurchaseContents.setIsMagazine(isMagazine);
        }

        this.mTempContents.clear();
        int k;
        // Magazines stage only the first non-lead, non-purchased entry, and only when it comes
        // after the first purchased one. With a purchased display order of 4, an entry ordered 5
        // is staged while one ordered 3 is left out.
        if (noPurchasedCount != 0) {
            if (this.mNoPurchaseContents.isMagazine()) {
                k = ((BookTitleModel) purchasedList.get(0)).getDispOrder();
                int m = getNoPurchaseIndex(noPurchasedList);
                if ((m >= 0) && (k < ((BookTitleNoPurchasedModel) noPurchasedList.get(m)).getDispOrder())) {
                    this.mNoPurchaseContents.add(noPurchasedList.get(m));
                    GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(noPurchasedList.get(m).getContentsID(), false, Integer.valueOf(noPurchasedList.get(m).getVolNo()).intValue(), purchasedList.get(0).getTitle(), ((BookTitleNoPurchasedModel) noPurchasedList.get(m)).getDispOrder());
                    this.mTempContents.add(element);
                }
            } else {
                this.mNoPurchaseContents.addAll(noPurchasedList);
            }
        }

        // Magazine order is the optional upcoming issue, the purchased issues in query order, and
        // then the lead entry found by searching from the end of the list.
        if (this.mNoPurchaseContents.isMagazine()) {
            for (int n = 0; n < purchasedList.size(); n++) {
                GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(((BookTitleModel) purchasedList.get(n)).getContentsID(), true, Integer.valueOf(((BookTitleModel) purchasedList.get(n)).getVolNo()).intValue(), ((BookTitleModel) purchasedList.get(n)).getTitle(), ((BookTitleModel) purchasedList.get(n)).getDispOrder());
                this.mTempContents.add(element);
            }
            for (k = noPurchasedList.size() - 1; k >= 0; k--) {
                if (((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getContentsID().equals("lead")) {
                    this.mNoPurchaseContents.add(noPurchasedList.get(k));
                    GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getContentsID(), false, Integer.valueOf(((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getVolNo()).intValue(), purchasedList.get(0).getTitle(), ((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getDispOrder());
                    this.mTempContents.add(element);

                    break;
                }
            }
        } else {
            this.mTempContents.addAll(elements);
        }

        // With the related pay title flag on, the count leaves out one staged entry.
        if ((!isEdit()) && (this.mRelatedPayTitleId != null)) {
            this.mNextStageNum = (this.mTempContents.size() - 1);
        } else {
            this.mNextStageNum = this.mTempContents.size();
        }
    }

    /**
     * Pads grid contents to a whole number of rows with blank entries. With 3 columns, 7 entries
     * leave remainder 1, so 2 blanks give 9; 6 entries give padding 3, equal to the column count,
     * so none are added.
     */
    @Override
    public synchronized void insertEmptyData() {

        if (!this.mIsGrid) {
            return;
        }

        deleteAllEmptyData();

        int columnNum = getColumnNum();
        int remainder = this.mContents.size() % columnNum;

        int padding = columnNum - remainder;

        if (padding == columnNum) {
            return;
        }

        for (int m = 0; m < padding; m++) {
            this.mContents.add(new GroupViewContentsArrayElement("", false));
        }
    }

    public boolean isAfterGetFromServer() {
        return this.mAfterGetFromServer;
    }

    public boolean isGetFromServer() {
        return this.mIsGetFromServer;
    }

    public boolean isSecondStage() {
        return this.mIsSecondStage;
    }

    public boolean isThirdStage() {
        return this.mIsThirdStage;
    }

    /**
     * Moves up to count entries from the head of mTempContents to the end of mContents, in order.
     * A count of 5 with 3 staged moves 3.
     */
    public void moveContentsData(int count) {
        if (count > this.mTempContents.size()) {
            count = this.mTempContents.size();
        }
        for (int i = 0; i < count; i++) {
            this.mContents.add((GroupViewContentsArrayElement) this.mTempContents.get(0));
            this.mTempContents.remove(0);
        }
    }

    /**
     * A pending exit takes priority; otherwise a shelf change seen while inactive triggers one
     * redraw.
     */
    @Override
    public void onActive(int position) {
        this.mOnActive = true;
        if ((this.mExit) && (isResumed())) {
            this.mExit = false;
            this.mActivity.onBackKeyPressed();
        } else if ((this.mIsLockChanged) && (this.mAdapter != null)) {
            this.mIsLockChanged = false;
            this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In edit mode back only leaves edit mode and is consumed. Otherwise the activity handles it,
     * with scrolling re-enabled and the next screen view left out of analytics.
     */
    @Override
    public boolean onBackPressed() {
        if (isEdit()) {
            changeMode(false);
            return true;
        } else {
            AnalyticsTracker.getInstance().skipScreenTracking = true;
            this.mActivity.setScrollEnabled(true);
            return false;
        }
    }

    /**
     * The close image leaves edit mode first, so selection state is reset before the view goes
     * back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.grid_view_title_bar_close_img:
                if (isEdit()) {
                    changeMode(false);
                }
                this.mActivity.onBackKeyPressed();
            default:
                return;
        }
    }

    /**
     * Registers for four actions whose names start with the current pager name. The receiver is
     * created and registered only when every required permission is granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionResult permissionResult = PermissionChecker.checkPermissions(this.mActivity, PermissionChecker.getRequiredPermissions());
        if (PermissionResult.ALL_WITH_PERMISSION != permissionResult) {
            return;
        }

        this.mReceiver = new BroadcastReceiver() {
            private boolean consumeTouch(View view, MotionEvent event) {
                return true;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // When the shelf no longer exists the view must close: at once if the current
                // fragment is resumed, otherwise through mExit.
                if (intent.getAction().equals(context.getPackageName() + "ActionUpdateShelf")) {
                    if (!ShelfInfo.getInstance().existAllShelf(GroupViewFragmentBase.this.mShelfId)) {
                        Fragment curFragment = GroupViewFragmentBase.this.mActivity.getCurFragment();

                        // If another kind of fragment is on screen, closing is deferred rather
                        // than sending back to that fragment.
                        if ((curFragment == null) || (!(curFragment instanceof GroupViewFragmentBase))) {
                            GroupViewFragmentBase.this.mExit = true;
                            return;
                        }

                        if (curFragment.isResumed()) {
                            GroupViewFragmentBase.this.mActivity.onBackKeyPressed();
                        } else {
                            GroupViewFragmentBase.this.mExit = true;
                        }
                    }
                } else if (intent.getAction().equals(context.getPackageName() + "ActionChengeShelf")) {
                    // Lock state changed: redraw now if active, otherwise remember it for
                    // onActive.
                    if (GroupViewFragmentBase.this.mOnActive) {
                        GroupViewFragmentBase.this.mAdapter.notifyDataSetChanged();
                    } else {
                        GroupViewFragmentBase.this.mIsLockChanged = true;
                    }
                } else if (intent.getAction().equals(context.getPackageName() + "ActionShowShelfProgress")) {
                    // When the shelf shown on screen is in the locked list, the progress overlay
                    // is brought to the front and swallows every touch.
                    BSFragment curFragment = GroupViewFragmentBase.this.mActivity.getCurFragment();
                    if ((curFragment != null) && ((curFragment instanceof GroupViewFragmentBase))) {
                        ArrayList<Integer> lockShelfList = intent.getIntegerArrayListExtra("lock_shelf_list");
                        if ((lockShelfList != null) && (lockShelfList.contains(Integer.valueOf(((GroupViewFragmentBase) curFragment).mShelfId)))) {
                            LinearLayout progressView = (LinearLayout) ((Activity) context).findViewById(R.id.library_progress_view);
                            progressView.setVisibility(View.VISIBLE);
                            progressView.bringToFront();
                            progressView.setOnTouchListener(this::consumeTouch);
                        }
                    }
                } else if (intent.getAction().equals(context.getPackageName() + "ActionGetTitleVolFromServer")) {
                    // Another component asks for a fresh server fetch, which still depends on
                    // mIsNeedNew.
                    GroupViewFragmentBase.this.startGetViewDataFromServer();
                }
            }
        };
        String[] actions = {this.mActivity.getCurPagerName() + "ActionUpdateShelf", this.mActivity.getCurPagerName() + "ActionChengeShelf", this.mActivity.getCurPagerName() + "ActionShowShelfProgress", this.mActivity.getCurPagerName() + "ActionGetTitleVolFromServer"};
        new LocalBroadcastRegistrar(this.mActivity, this.mReceiver).register(false, actions);
    }

    @Override
    public void onDestroy() {
        // Nothing is unregistered when onCreate skipped registration.
        if (this.mReceiver != null) {
            this.mActivity.unregisterReceiver(this.mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
        refreshCore();
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void onRemoveFragment() {
        this.mActivity.setScrollEnabled(true);
    }

    /**
     * Resets mOnActive until onActive runs again. Order of checks: a pending exit, then a
     * preference change that needs a full rebuild, then a plain redraw.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.mOnActive = false;
        if (this.mExit) {
            this.mExit = false;
            this.mActivity.onBackKeyPressed();
        } else if (isNeedUpdate()) {
            upDateThumbnail();
        } else if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An ACTION_DOWN (0) on the title bar arms the fling check. Every event goes to the detector,
     * and returning false lets the views handle the touch as well.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        int action = event.getAction();
        if ((id == R.id.grid_view_title_bar) && (action == 0)) {
            this.mIsTouchTitleBar = true;
        }
        this.mGestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * In edit mode a tap only toggles the check mark. Otherwise a purchased book that is not
     * downloading opens only if checkLastMember passes, an expired license offers removal, a
     * non-purchased entry opens the contents menu, and a purchased book opens.
     */
    @Override
    public void onTouchListView(View view, int position) {
        final BookTitleModel bookTitleModel = getBookTitleModel(position);
        if (bookTitleModel == null) return;
        if (isEdit()) {
            this.mAdapter.notifyDataSetChanged();
            this.mAdapter.setCheckIndex(position);
            return;
        } else if ((bookTitleModel.getStatus() != BookTitleModel.STATUS.STATUS_DOWNLOADING) && (bookTitleModel.getPurchaseDate() != null) && (!ShelfUtil.checkLastMember(this.mActivity))) {
            return;
        }
        BookLicenseChecker licenseChecker = new BookLicenseChecker(bookTitleModel.getTitleID(), bookTitleModel.getVolNo());
        boolean timeLimited = licenseChecker.isExpired();
        // The expiry dialog message is HTML. Its positive button removes the book through
        // PositiveTimeLimitClickListener.
        if (timeLimited) {
            String message = ShelfUtil.getTimeLimitMessage(this.mActivity);
            DialogInterface.OnClickListener positiveListener = new PositiveTimeLimitClickListener(bookTitleModel.getContentsID());
            DialogInterface.OnClickListener negativeListener = new NegativeTimeLimitClickListener();
            AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this.mActivity);
            builder.setTitle(2131820613);
            builder.setMessage(Html.fromHtml(message));
            builder.setPositiveButton(2131820625, positiveListener);
            builder.setNegativeButton(2131820626, negativeListener);
            builder.setCancelable(true);
            Dialog dialog = builder.create();
            dialog.show();
            // The message view exists only once the dialog is shown, so links become clickable
            // after show().
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            if (bookTitleModel.getPurchaseDate() == null) {
                Bundle bundle = new Bundle();
                ContentsMenuDialog menuDialog = ContentsMenuDialog.getInstance();
                boolean isLead = bookTitleModel.getContentsID().equals("lead");
                try {
                    if (!isLead) {
                        bookTitleModel.setTitleID(this.mTitleId);
                        menuDialog.show(this.mActivity, bookTitleModel, ContentsMenuDialog.getInstance().menuItems, TitleMode.TITLE_VOL_NAME);
                    } else {
                        // For the lead entry the menu shows the stored record of the volume number
                        // copied from the first purchased entry, relabelled with the lead contents
                        // id and with a shorter menu.
                        BookTitleModel leadModel = BookDatabase.getInstance().getBookTitleByVolume(this.mTitleId, bookTitleModel.getVolNo(), false);
                        leadModel.setContentsID(bookTitleModel.getContentsID());
                        menuDialog.show(this.mActivity, leadModel, new ContentsMenuItem[]{ContentsMenuItem.CONTENTS_NAME_COPY, ContentsMenuItem.CONTENTS_FOLLOW}, TitleMode.TITLE_NAME);
                    }
                } catch (Exception e) {
                }
                // Menu failures are swallowed, and the store view event is still logged, with an
                // empty bundle.
                AnalyticsTracker.getInstance().logEvent("view_store_product", bundle);
            } else {
                touchThumbnail(view, position);
            }
        }

    }

    /**
     * Drops the archived entries first so the rebuild and the empty check in refreshCore see the
     * reduced list.
     */
    public void refreshAfterViewerEnd() {
        refreshContentsList();
        refreshCore();
    }

    /**
     * Consumes the snapshot taken by showArchiveConfirmationDialog, so a second call does nothing
     * until a new snapshot is taken.
     */
    public void refreshContentsList() {
        if (this.mCheckedContentsId != null) {
            Iterator iterator = this.mCheckedContentsId.iterator();

            while (iterator.hasNext()) {
                String contentsId = (String) iterator.next();
                removeContentsElement(contentsId);
            }
            this.mCheckedContentsId.clear();
            this.mCheckedContentsId = null;
        }
    }

    /**
     * Mirrors addCheckItem, removing the id and a model equal to a fresh small copy.
     */
    public void removeCheckItem(String contentsId, int position) {
        BookTitleModel bookTitleModel = getBookTitleModel(position);
        if (bookTitleModel != null) {
            this.mSelectedContentsId.remove(contentsId);
            this.mShelfBooks.remove(new BookTitleModelSmall(bookTitleModel));
            notifySelectionChanged();
        }
    }

    /**
     * Outside edit mode it removes the first entry with the id. In edit mode it keeps entries,
     * since mShelfBooks then holds the selection.
     */
    public synchronized void removeShelfBooks(String contentsId) {
        for (int i = 0; i < this.mShelfBooks.size(); i++) {
            if ((((BookTitleModelSmall) this.mShelfBooks.get(i)).getContentsID().equals(contentsId)) && (!isEdit())) {
                this.mShelfBooks.remove(i);
                break;
            }
        }
    }

    /**
     * Rebuilds the list; a non-empty group refreshes the recent shelf and an empty one the whole
     * shelf.
     */
    @Override
    public void removeTimeLimitContents(String contentsId) {
        upDateThumbnail();
        if ((this.mContents != null) && (this.mContents.size() > 0)) {
            this.mActivity.postRefreshRecentShelf();
        } else {
            this.mActivity.refreshShelf();
        }
    }

    /**
     * Does nothing while detached. Exceptions are ignored, so a failed redraw cannot stop the
     * caller.
     */
    @Override
    public void requestNotifyDataSetChanged() {
        if (!isAdded()) {
            return;
        }

        try {
            if (this.mAdapter != null) {
                this.mAdapter.notifyDataSetChanged();
                if (this.mActivity.getViewMode() == BSFragmentActivity.STATUS.SHELF_VIEW_MODE_SHELF) {
                    View rowView = getActivity().getLayoutInflater().inflate(2131492973, null);
                    rowView.refreshDrawableState();
                } else {
                    ListView listView = (ListView) getView().findViewById(R.id.grid_view);
                    listView.refreshDrawableState();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Arms the deferred fetch only when new marking is on and no fetch has run yet.
     */
    public void setAfterGetFromServer() {
        if ((!this.mIsNeedNew) || (this.mIsGetFromServer)) {
            return;
        } else {
            this.mAfterGetFromServer = true;
        }
    }

    public void setIsGetFromServer(boolean isGetFromServer) {
        this.mIsGetFromServer = isGetFromServer;
    }

    public void setIsSecondStage(boolean isSecondStage) {
        this.mIsSecondStage = isSecondStage;
    }

    public void setIsThirdStage(boolean isThirdStage) {
        this.mIsThirdStage = isThirdStage;
    }

    public void setStartFromServer(boolean startFromServer) {
        this.mStartFromServer = startFromServer;
    }

    /**
     * Copies the selection so changes made while the dialog is open do not change which entries
     * are removed later.
     */
    public void showArchiveConfirmationDialog() {
        if (this.mCheckedContentsId != null) {
            this.mCheckedContentsId.clear();
            this.mCheckedContentsId = null;
        }
        this.mCheckedContentsId = new ArrayList<>(this.mSelectedContentsId);
        showAttentionDeleteDialog(2131820769, 2131820603, false);
    }

    /**
     * Opens the detail dialog for a purchased book outside edit mode. It returns false when the
     * list is empty, the position does not resolve or the book is not purchased, and true once the
     * dialog is shown.
     */
    public boolean showContentDetailDialog(View view, int position) {
        if (isEdit()) {
            return false;
        }
        if ((this.mContents == null) || (this.mContents.size() <= 0)) {
            return false;
        }
        BookTitleModel bookTitleModel = getBookTitleModel(position);
        if ((bookTitleModel == null) || (bookTitleModel.getPurchaseDate() == null)) {
            return false;
        }

        view = this.mActivity.getLayoutInflater().inflate(2131492944, null);
        AlertDialog.Builder builder = AlertDialogFactory.createBuilder(this.mActivity);
        builder.setView(view);
        builder.setTitle(2131820577);
        TextView messageView = view.findViewById(R.id.text_message);
        messageView.setText(makeDialogMessage(bookTitleModel));
        messageView.setTextColor(Color.BLACK);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setMax(100);

        ReadingBookModel readingBookModel;
        try {
            // Reading progress is looked up by title and volume. A bookmark error falls back to an
            // empty reading model, which still gives the bar a value.
            readingBookModel = ReaderDatabase.getInstance().getReadingBook(bookTitleModel.getTitleID(), bookTitleModel.getVolNo());
        } catch (BookmarkException e) {
            e.getMessage();
            Logger2.logInfo();
            readingBookModel = new ReadingBookModel();
        }
        // The bar starts at 0 with a maximum of 100, so the increment sets it to the stored
        // percentage.
        progressBar.incrementProgressBy(readingBookModel.getPercentage());
        TextView percentageView = view.findViewById(R.id.text_percentage);
        percentageView.setText(readingBookModel.getPercentage() + "%");
        percentageView.setTextColor(Color.BLACK);

        builder.setOnCancelListener(this::dismissAlertDialogOnCancel);
        builder.setPositiveButton(2131821632, this::dismissAlertDialogOnClick);
        setAlertdlg(builder.create());
        getAlertdlg().show();
        return true;
    }

    /**
     * Same bracketing as clearDownloadProgress: the book is in mShelfBooks only during the
     * superclass call, unless in edit mode.
     */
    @Override
    public void showDownloadProgress(String contentsId) {
        addShelfBooks(contentsId);
        super.showDownloadProgress(contentsId);
        removeShelfBooks(contentsId);
    }

    /**
     * Prepares a bulk download of the purchased entries listed in mDownloadContents. totalSize
     * counts full sizes and remainingSize subtracts bytes already in partial files. Books of 10
     * and 20 MB, the second with 5 MB partial, give total 30, remaining 25 and file sizes [0, 5].
     */
    public void startAllContentsDownload() {
        if ((this.mDownloadContents == null) || (this.mDownloadContents.isEmpty())) {
            return;
        }
        ArrayList<BookTitleModel> books = new ArrayList<>();
        long remainingSize = 0L;
        long totalSize = 0L;
        ArrayList<Integer> shelfIds = new ArrayList<>();
        Iterator iterator = this.mContents.iterator();
        ArrayList<Long> fileSizes = new ArrayList<>();
        DownloadSettings downloadSettings = DownloadSettings.instance;
        downloadSettings.load(this.mActivity);
        BookTitleModel bookTitleModel;
        long partLength;

        // USER storage reads partial sizes from external temporary files, every other owner from
        // internal ones; the two loops are otherwise the same.
        switch (downloadSettings.owner) {
            default:
                while (iterator.hasNext()) {
                    GroupViewContentsArrayElement element = (GroupViewContentsArrayElement) iterator.next();
                    if (element.isIsPurchased()) {
                        if (this.mDownloadContents.containsKey(element.getContentId())) {
                            bookTitleModel = (BookTitleModel) this.mDownloadContents.get(element.getContentId());
                            books.add(bookTitleModel);
                            shelfIds.add(Integer.valueOf(this.mShelfId));
                            // Only a book not in normal state has its partial file measured; a
                            // normal one counts as starting from zero.
                            if (bookTitleModel.getStatus() != BookTitleModel.STATUS.STATUS_NORMAL) {
                                partLength = BookFileHelper.getInstance(this.mActivity).getInternalTmpFileSize(bookTitleModel);
                                remainingSize += bookTitleModel.getSize() - partLength;
                                fileSizes.add(Long.valueOf(partLength));
                            } else {
                                remainingSize += bookTitleModel.getSize();
                                fileSizes.add(Long.valueOf(0L));
                            }
                            totalSize += bookTitleModel.getSize();
                        }
                    }
                }
                break;
            case USER:
                while (iterator.hasNext()) {
                    GroupViewContentsArrayElement element = (GroupViewContentsArrayElement) iterator.next();
                    if (element.isIsPurchased()) {
                        if (this.mDownloadContents.containsKey(element.getContentId())) {
                            bookTitleModel = (BookTitleModel) this.mDownloadContents.get(element.getContentId());
                            books.add(bookTitleModel);
                            shelfIds.add(Integer.valueOf(this.mShelfId));
                            if (bookTitleModel.getStatus() != BookTitleModel.STATUS.STATUS_NORMAL) {
                                partLength = BookFileHelper.getInstance(this.mActivity).getExternalTmpFileSize(bookTitleModel);
                                remainingSize += bookTitleModel.getSize() - partLength;
                                fileSizes.add(Long.valueOf(partLength));
                            } else {
                                remainingSize += bookTitleModel.getSize();
                                fileSizes.add(Long.valueOf(0L));
                            }
                            totalSize += bookTitleModel.getSize();
                        }
                    }
                }
                break;
        }
        // The confirmation shows the full size, while the listener receives the remaining size for
        // the space check.
        String message = String.format(getString(2131820833), new Object[]{ShelfUtil.getUnit(totalSize)});
        this.mActivity.mConfirmDialog = new CommonDialog(this.mActivity, 2131820576, message, 2131820625, 2131820626, new confirmDownloadListener(books, shelfIds, remainingSize, fileSizes), null, false);
    }

    /**
     * Server fetches run only while new marking is enabled.
     */
    public void startGetViewDataFromServer() {
        if (!this.mIsNeedNew) {
            return;
        }
        getViewDataFromServer();
    }

    /**
     * In edit mode the list is rebuilt without new marking. The list is padded and the adapter
     * notified even if the query returned null and cleared it.
     */
    public void upDateThumbnail() {
        if (this.mAdapter == null) {
            return;
        }

        updateViewData(isEdit() ? false : mIsNeedNew);

        insertEmptyData();
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds mContents and mNoPurchaseContents from the database. New marking stays on only when
     * both the argument and mIsNeedNew are true; a null result empties the list.
     */
    public void updateViewData(boolean showNew) {
        if (showNew) {
            showNew = this.mIsNeedNew;
        }

        ArrayList<BookTitleModel> purchasedList = new ArrayList<>();
        ArrayList<BookTitleNoPurchasedModel> noPurchasedList = new ArrayList<>();

        ArrayList<GroupViewContentsArrayElement> elements = GroupViewDatabaseAccess.getTitleVolumeSmallListFromDB(this.mTitleId, showNew, this.mSeries, 1, purchasedList, noPurchasedList, 1, (!isEdit()) && (this.mRelatedPayTitleId != null));
        if (elements == null) {
            this.mContents.clear();
            return;
        }

        // For non-magazine titles the additions below bring count back to elements.size(), so
        // every element is copied.
        int count = elements.size() - noPurchasedList.size();
        this.mNoPurchaseContents.clear();
        int k;
        // Magazines keep at most the upcoming non-lead entry, when it comes after the first
        // purchased one, and the last lead entry.
        if (this.mNoPurchaseContents.isMagazine()) {
            if (noPurchasedList.size() != 0) {
                k = ((BookTitleModel) purchasedList.get(0)).getDispOrder();
                int m = getNoPurchaseIndex(noPurchasedList);
                if ((m >= 0) && (k < ((BookTitleNoPurchasedModel) noPurchasedList.get(m)).getDispOrder())) {
                    this.mNoPurchaseContents.add(noPurchasedList.get(m));
                    count++;
                }
                for (int n = noPurchasedList.size() - 1; n >= 0; n--) {
                    if (((BookTitleNoPurchasedModel) noPurchasedList.get(n)).getContentsID().equals("lead")) {
                        this.mNoPurchaseContents.add(noPurchasedList.get(n));
                        count++;

                        break;
                    }
                }
            }
        } else {
            this.mNoPurchaseContents.clear();
            this.mNoPurchaseContents.addAll(noPurchasedList);
            count += noPurchasedList.size();
        }

        this.mTempContents.clear();
        this.mContents.clear();

        // Magazine display order: upcoming non-purchased issue, purchased issues in query order,
        // lead entry last.
        if (this.mNoPurchaseContents.isMagazine()) {
            if (this.mNoPurchaseContents.contentsNum() != 0) {
                k = getNoPurchaseIndex(noPurchasedList);
                if ((k >= 0) && (!((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getContentsID().equals("lead"))) {
                    GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getContentsID(), false, Integer.valueOf(((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getVolNo()).intValue(), ((BookTitleModel) purchasedList.get(0)).getTitle(), ((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getDispOrder());
                    this.mContents.add(element);
                }
            }
            for (k = 0; k < purchasedList.size(); k++) {
                GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(((BookTitleModel) purchasedList.get(k)).getContentsID(), true, Integer.valueOf(((BookTitleModel) purchasedList.get(k)).getVolNo()).intValue(), ((BookTitleModel) purchasedList.get(k)).getTitle(), ((BookTitleModel) purchasedList.get(k)).getDispOrder());
                this.mContents.add(element);
            }
            for (k = noPurchasedList.size() - 1; k >= 0; k--) {
                if (((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getContentsID().equals("lead")) {
                    GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getContentsID(), false, Integer.valueOf(((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getVolNo()).intValue(), purchasedList.get(0).getTitle(), ((BookTitleNoPurchasedModel) noPurchasedList.get(k)).getDispOrder());
                    this.mContents.add(element);

                    break;
                }
            }
        } else {
            for (k = 0; k < count; k++) {
                this.mContents.add((GroupViewContentsArrayElement) elements.get(k));
            }
        }
        // Padding is applied here as well, so callers get a grid-ready list.
        insertEmptyData();
    }

    /**
     * Fetches volume data for the title away from the handler thread. run starts a
     * minimum-priority thread, and that thread posts the update back unless the view is in edit
     * mode.
     */
    public class ContentDataGetterFromServer implements Runnable {
        private ContentDataGetterFromServer() {
        }

        private void executeGetViewData() {
            getViewData();
            if ((!isEdit()) && (GroupViewFragmentBase.this.mServerHandler != null)) {
                GroupViewFragmentBase.this.mServerHandler.post(GroupViewFragmentBase.this.mUpdateFromServer);
            }
        }

        /**
         * Reads the sequel flag and the last volume number for the title, fetches from the server
         * when the stored fetch time differs from now or a sequel has arrived, and clears the
         * sequel flag once local volumes reach the last volume.
         */
        private void getViewData() {

            NewTitleModel newTitleModel = new NewTitleModel();
            boolean sequelArrival = false;
            BookDatabase bookTitleDao = BookDatabase.getInstance();
            String titleId = GroupViewFragmentBase.this.mTitleId;

            Cursor cursor = null;
            SQLiteDatabase database;
            if (BookDatabase.dbHelper == null) {
                BookDatabase.dbHelper = new DatabaseHelper(bookTitleDao.context);
            }

            try {
                if (bookTitleDao.database == null) {
                    bookTitleDao.database = BookDatabase.dbHelper.getWritableDatabase();
                }
                database = bookTitleDao.database;
                // The SQL pads last_vol_no to three digits: 7 becomes "0007", whose last three
                // characters are "007", and 12 becomes "012".
                String[] columns = {"sequel_arrival", "substr('000'||last_vol_no, -3, 3) as last_vol_no"};
                String[] selectionArgs = {titleId};
                cursor = database.query("book_title_volume", columns, "title_id=? and purchase_date is not null", selectionArgs, null, null, null);


                // Only the first purchased row is read. With no rows the sequel flag stays false
                // and no last volume is set.
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    sequelArrival = cursor.getInt(cursor.getColumnIndex("sequel_arrival")) == 1;
                    newTitleModel.setTitleID(titleId);
                    newTitleModel.setLastVolNo(cursor.getString(cursor.getColumnIndex("last_vol_no")));
                }
            } catch (SQLException e) {
                Logger2.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            String preferenceTitleId = GroupViewFragmentBase.this.mTitleId;
            Date now = new Date();
            DateFormat dateFormat = TitleVolumeStore.hourFormat;
            // The current time is formatted with TitleVolumeStore.hourFormat and compared with the
            // stored fetch time, so without a sequel at most one fetch runs per formatted period.
            String nowText = dateFormat.format(now);
            PreferenceManager2 preferenceStore = PreferenceManager2.getInstance();
            PreferenceKey preferenceType = PreferenceKey.TITLE_VOLUME_PREFERENCE;

            // the volume list is fetched again when the stored fetch time differs or a sequel has arrived
            if ((!preferenceStore.getString(preferenceTitleId, "1970-01-01 00:00:00", preferenceType).equals(nowText)) || (sequelArrival)) {

                int shelfId = GroupViewFragmentBase.this.mShelfId;
                String currentTitleId = GroupViewFragmentBase.this.mTitleId;

                ReaderModel session = BookApi.getInstance().getSession();

                GroupViewFragmentBase.this.mContentDataFromServer = GroupViewDatabaseAccess.getTitleVolumeSmallListFromServer(session, GroupViewFragmentBase.this.mTitleId, GroupViewFragmentBase.this.mSeries, GroupViewFragmentBase.this.mRelatedPayTitleId, (!GroupViewFragmentBase.this.isEdit()) && (GroupViewFragmentBase.this.mRelatedPayTitleId != null), GroupViewFragmentBase.this.mNoPurchaseContents.isMagazine());

                // The fetch time is stored only when the server returned data, so a failed fetch
                // is retried on the next call.
                if (GroupViewFragmentBase.this.mContentDataFromServer != null) {
                    Date fetchedAt = new Date();
                    PreferenceManager2.getInstance().putString(currentTitleId, dateFormat.format(fetchedAt), preferenceType);
                    PreferenceManager2.getInstance().commit(preferenceType);
                }

                // The sequel flag is cleared once the highest local volume, purchased or not,
                // reaches the last volume: last "012" with a local maximum of 12 clears it, 11
                // keeps it.
                if (sequelArrival) {
                    int notPurchasedMax = BookDatabase.getInstance().getMaxVolumeNo(currentTitleId, "book_title_not_purchase");
                    int purchasedMax = BookDatabase.getInstance().getMaxVolumeNo(currentTitleId, "book_title_volume");
                    int maxVolumeNo = Math.max(purchasedMax, notPurchasedMax);

                    if (maxVolumeNo >= Integer.parseInt(newTitleModel.getLastVolNo())) {
                        try {
                            // The neighbouring shelf fragment is updated only when the database
                            // actually changed a row.
                            if (BookDatabase.getInstance().clearSequelArrival(currentTitleId) > 0) {
                                BSFragment nearbyFragment = GroupViewFragmentBase.this.mActivity.getNearbyFragment(shelfId);
                                if ((nearbyFragment != null) && ((nearbyFragment instanceof AbstractBSBaseFragment))) {
                                    BookTitleModel bookTitleModel = new BookTitleModel();
                                    bookTitleModel.setTitleID(currentTitleId);
                                    bookTitleModel.setSequel_arrival(Boolean.valueOf(false));
                                    ((AbstractBSBaseFragment) nearbyFragment).updateBookModelFromGroup(shelfId, bookTitleModel);
                                }
                            }
                        } catch (DatabaseException e) {
                            Logger2.logException(e);
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            // Priority 1 is Thread.MIN_PRIORITY, so the fetch yields to the UI work of other
            // threads.
            Thread thread = new Thread(this::executeGetViewData);
            thread.setPriority(1);
            thread.start();
        }

        static void executeGetViewData(ContentDataGetterFromServer task) {
            task.executeGetViewData();
        }
    }

    /**
     * Rebuilds the selection from the select bar. An EXEC_SELECT result copies the checked ids,
     * any other mode clears the selection, and mShelfBooks is then refilled in mContents order.
     */
    public class GroupShelfSelectButtonListener implements SelectBarListener {

        @Override
        public void onNotifySelectComplete(SelectBarController controller, ArrayList<String> checkList) {
            // Clearing and refilling happen under the lock of the id list, so other code holding
            // that lock never sees a half-built id list.
            synchronized (mSelectedContentsId) {
                GroupViewFragmentBase.this.mSelectedContentsId.clear();
                GroupViewFragmentBase.this.mShelfBooks.clear();
                if ((controller != null) && (controller.getExecMode().equals(SelectBarController.EXEC_MODE.EXEC_SELECT))) {
                    mSelectedContentsId.addAll(checkList);
                }
            }
            // Only entries whose positions resolve to a model become shelf books, so blank padding
            // is skipped.
            for (int i = 0; i < GroupViewFragmentBase.this.mContents.size(); i++) {
                if (GroupViewFragmentBase.this.mSelectedContentsId.contains(GroupViewFragmentBase.this.mContents.get(i).getContentId())) {
                    BookTitleModel bookTitleModel = getBookTitleModel(i);
                    if (bookTitleModel != null) {
                        GroupViewFragmentBase.this.mShelfBooks.add(new BookTitleModelSmall(bookTitleModel));
                    }
                }
            }
            if (GroupViewFragmentBase.this.mAdapter != null) {
                GroupViewFragmentBase.this.mAdapter.notifyDataSetChanged();
            }
            notifySelectionChanged();
        }

    }

    /**
     * Does nothing; the dialog button dismisses the dialog.
     */
    public class NegativeTimeLimitClickListener implements DialogInterface.OnClickListener {
        private NegativeTimeLimitClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Opens the book at the stored position when the dialog's positive button is pressed.
     */
    public class PositiveClickListener implements DialogInterface.OnClickListener {
        private int mBookIdx = 0;
        private View mView = null;

        public PositiveClickListener(View view, int bookIdx) {
            this.mView = view;
            this.mBookIdx = bookIdx;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            GroupViewFragmentBase.this.touchThumbnail(this.mView, this.mBookIdx);
        }
    }

    /**
     * Removes an expired book: it deletes its files, updates the shelf data, rebuilds the view,
     * logs two removal events and marks stacked fragments for refresh. A database or server error
     * is logged and skips the remaining steps.
     */
    public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {
        private String mContentsId;

        public PositiveTimeLimitClickListener(String contentsId) {
            this.mContentsId = contentsId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {

                AppPaths.deleteBookFiles(BookDatabase.getInstance().getBookTitle(mContentsId), GroupViewFragmentBase.this.mActivity);

                BookDatabase.getInstance().updateShelfData(this.mContentsId);

                GroupViewFragmentBase.this.removeTimeLimitContents(this.mContentsId);

                Bundle bundle = new Bundle();
                bundle.putString("select", "expiration");
                AnalyticsTracker.getInstance().logEvent("remove_content", bundle);

                AnalyticsTracker.getInstance().logEvent("remove_content_limited");

                GroupViewFragmentBase.this.mActivity.setNeedRefreshShelfForStackFragment(true);
                return;
            } catch (DatabaseException e) {
                e.getMessage();
                Logger2.logWarning();
                return;
            } catch (ServerException e) {
                e.getMessage();
                Logger2.logWarning();
            }
        }
    }

    /**
     * Applies fetched data on the handler thread. It does nothing when the fetch returned nothing
     * or no list is shown.
     */
    public class UpdateContentDataFromServer implements Runnable {
        private UpdateContentDataFromServer() {
        }

        /**
         * Drops fetched entries whose volume is already shown. The index advances only when
         * nothing was removed, because a removal shifts the next entry into the current slot.
         */
        private void checkContentDataFromServer() {
            int i = 0;
            while (i < GroupViewFragmentBase.this.mContentDataFromServer.size()) {
                if (!deleteContnetsDataFromServer((BookTitleNoPurchasedModel) GroupViewFragmentBase.this.mContentDataFromServer.get(i))) {
                    i++;
                }
            }
        }

        /**
         * Compares volume numbers as integers, so "005" matches volume 5. It removes the fetched
         * model on the first match.
         */
        private boolean deleteContnetsDataFromServer(BookTitleNoPurchasedModel noPurchasedModel) {
            boolean deleted = false;
            int volNo = Integer.parseInt(noPurchasedModel.getVolNo());
            Iterator iterator = GroupViewFragmentBase.this.mContents.iterator();
            while (iterator.hasNext()) {
                GroupViewContentsArrayElement element = (GroupViewContentsArrayElement) iterator.next();
                BookTitleModelSmall bookTitleModel = getBookTitleModel(element);
                if ((bookTitleModel != null) && (volNo == Integer.parseInt(bookTitleModel.getVolNo()))) {
                    GroupViewFragmentBase.this.mContentDataFromServer.remove(noPurchasedModel);
                    deleted = true;
                    break;
                }
            }
            return deleted;
        }

        private void executeUpdate() {
            updateShelfBooks();
        }

        /**
         * Rebuilds the magazine layout from fresh database data; the fetched list only has to be
         * non-empty for this to run. The upcoming issue is included only when it comes after the
         * first purchased issue.
         */
        private void updateMagazineContent() {
            if (GroupViewFragmentBase.this.mContentDataFromServer.size() == 0) {
                return;
            }
            GroupViewFragmentBase.this.mContents.clear();
            GroupViewFragmentBase.this.mNoPurchaseContents.clear();
            ArrayList<BookTitleModel> purchasedList = new ArrayList<>();
            ArrayList<BookTitleNoPurchasedModel> noPurchasedList = new ArrayList<>();
            GroupViewDatabaseAccess.getTitleVolumeSmallListFromDB(GroupViewFragmentBase.this.mTitleId, GroupViewFragmentBase.this.mIsNeedNew, GroupViewFragmentBase.this.mSeries, 1, purchasedList, noPurchasedList, 1, (!isEdit()) && (GroupViewFragmentBase.this.mRelatedPayTitleId != null));
            if (noPurchasedList.size() != 0) {
                int i = getNoPurchaseIndex(noPurchasedList);
                if (i >= 0) {
                    int dispOrder = ((BookTitleNoPurchasedModel) noPurchasedList.get(i)).getDispOrder();
                    if (((BookTitleModel) purchasedList.get(0)).getDispOrder() < dispOrder) {
                        GroupViewFragmentBase.this.mNoPurchaseContents.add(noPurchasedList.get(i));
                        GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(((BookTitleNoPurchasedModel) noPurchasedList.get(i)).getContentsID(), false, Integer.valueOf(((BookTitleNoPurchasedModel) noPurchasedList.get(i)).getVolNo()).intValue(), ((BookTitleModel) purchasedList.get(0)).getTitle(), ((BookTitleNoPurchasedModel) noPurchasedList.get(i)).getDispOrder());
                        GroupViewFragmentBase.this.mContents.add(element);
                    }
                }
            }
            for (int i = 0; i < purchasedList.size(); i++) {
                GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(((BookTitleModel) purchasedList.get(i)).getContentsID(), true, Integer.valueOf(((BookTitleModel) purchasedList.get(i)).getVolNo()).intValue(), ((BookTitleModel) purchasedList.get(i)).getTitle(), ((BookTitleModel) purchasedList.get(i)).getDispOrder());
                GroupViewFragmentBase.this.mContents.add(element);
            }
            if (noPurchasedList.size() != 0) {
                for (int i = noPurchasedList.size() - 1; i >= 0; i--) {
                    if (((BookTitleNoPurchasedModel) noPurchasedList.get(i)).getContentsID().equals("lead")) {
                        GroupViewFragmentBase.this.mNoPurchaseContents.add(noPurchasedList.get(i));
                        GroupViewContentsArrayElement element = new GroupViewContentsArrayElement(((BookTitleNoPurchasedModel) noPurchasedList.get(i)).getContentsID(), false, Integer.valueOf(((BookTitleNoPurchasedModel) noPurchasedList.get(i)).getVolNo()).intValue(), ((BookTitleModel) purchasedList.get(0)).getTitle(), ((BookTitleNoPurchasedModel) noPurchasedList.get(i)).getDispOrder());
                        GroupViewFragmentBase.this.mContents.add(element);

                        break;
                    }
                }
            }
            GroupViewFragmentBase.this.mAdapter.notifyDataSetChanged();
        }

        /**
         * Adds the fetched models to the non-purchased lookup and reloads mContents from the
         * database. A null query result keeps the current entries.
         */
        private void updateNonMagazineContent() {
            GroupViewFragmentBase.this.mNoPurchaseContents.addAll(GroupViewFragmentBase.this.mContentDataFromServer);
            ArrayList<BookTitleModel> purchasedList = new ArrayList<>();
            ArrayList<BookTitleNoPurchasedModel> noPurchasedList = new ArrayList<>();
            ArrayList<GroupViewContentsArrayElement> elements = GroupViewDatabaseAccess.getTitleVolumeSmallListFromDB(GroupViewFragmentBase.this.mTitleId, GroupViewFragmentBase.this.mIsNeedNew, GroupViewFragmentBase.this.mSeries, 1, purchasedList, noPurchasedList, 1, (!isEdit()) && (GroupViewFragmentBase.this.mRelatedPayTitleId != null));
            if ((elements != null) && (GroupViewFragmentBase.this.mContents != null)) {
                GroupViewFragmentBase.this.mContents.clear();
                GroupViewFragmentBase.this.mContents.addAll(elements);
            }
            GroupViewFragmentBase.this.mAdapter.notifyDataSetChanged();
        }

        /**
         * Strips padding and clears the model cache before rebuilding, so resolved models reflect
         * the new data. Grid padding is then restored and the adapter notified.
         */
        private void updateShelfBooks() {
            if ((GroupViewFragmentBase.this.mContentDataFromServer == null) || (GroupViewFragmentBase.this.mContentDataFromServer.size() == 0)) {
                return;
            }

            if ((GroupViewFragmentBase.this.mContents == null) || (GroupViewFragmentBase.this.mContents.size() <= 0) || (GroupViewFragmentBase.this.mAdapter == null)) {
                return;
            }
            GroupViewFragmentBase.this.deleteAllEmptyData();
            GroupViewFragmentBase.this.mShelfBooksCache.clearBookTitleModelCache();

            if (GroupViewFragmentBase.this.mNoPurchaseContents.isMagazine()) {
                updateMagazineContent();
            } else {
                updateNonMagazineContent();
            }
            if (GroupViewFragmentBase.this.mIsGrid) {
                GroupViewFragmentBase.this.insertEmptyData();
            }
            if (GroupViewFragmentBase.this.mAdapter != null) {
                GroupViewFragmentBase.this.mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void run() {
            executeUpdate();
        }

        static void executeUpdate(UpdateContentDataFromServer task) {
            task.executeUpdate();
        }
    }

    /**
     * Orders elements by volume number, ascending when sort is 0 and descending for any other
     * value: volumes 3 and 5 compare as -1 with sort 0 and as 1 with sort 1.
     */
    public class VolumeNumComparator implements Comparator {
        private int sort = 0;

        public VolumeNumComparator(int sort) {
            this.sort = sort;
        }

        @Override
        public int compare(Object first, Object second) {
            GroupViewContentsArrayElement firstElement = (GroupViewContentsArrayElement) first;
            GroupViewContentsArrayElement secondElement = (GroupViewContentsArrayElement) second;
            int i = firstElement.getVolNum();
            int j = secondElement.getVolNum();
            if (this.sort == 0) {
                if (i < j) {
                    return -1;
                }
                if (i > j) {
                    return 1;
                }
            } else {
                if (i > j) {
                    return -1;
                }
                if (i < j) {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Copies the download request into the activity, checks the target storage and either requests
     * the download or asks again. External (USER) storage must be available and writable, and a
     * space shortfall opens a second confirmation that downloads anyway when accepted.
     */
    public class confirmDownloadListener implements DialogInterface.OnClickListener {
        ArrayList<BookTitleModel> downloadBooks = new ArrayList();
        ArrayList<Integer> downloadShelfId = new ArrayList();
        long downloadTotalSize = 0L;
        ArrayList<Long> downloadingFileSize;

        public confirmDownloadListener(ArrayList<BookTitleModel> books, ArrayList<Integer> downloadShelfId, long downloadTotalSize, ArrayList<Long> downloadingFileSize) {
            // The book list is copied, while the shelf id and file size lists are shared with the
            // caller.
            this.downloadBooks = new ArrayList(books);
            this.downloadShelfId = downloadShelfId;
            this.downloadTotalSize = downloadTotalSize;
            this.downloadingFileSize = downloadingFileSize;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Each confirmation replaces the activity's previous download request instead of
            // adding to it.
            GroupViewFragmentBase.this.mActivity.mDownloadShelfId.clear();
            GroupViewFragmentBase.this.mActivity.mDownloadShelfId.addAll(this.downloadShelfId);
            GroupViewFragmentBase.this.mActivity.mDownloadBooks.clear();
            GroupViewFragmentBase.this.mActivity.mDownloadBooks.addAll(this.downloadBooks);
            GroupViewFragmentBase.this.mActivity.mDownloadTotalSize = this.downloadTotalSize;
            GroupViewFragmentBase.this.mActivity.mDownloadingFileSize.clear();
            GroupViewFragmentBase.this.mActivity.mDownloadingFileSize.addAll(this.downloadingFileSize);


            DownloadSettings downloadSettings = DownloadSettings.instance;
            downloadSettings.load(GroupViewFragmentBase.this.mActivity);

            OwnerType ownerType = downloadSettings.owner;

            switch (ownerType) {
                case USER: {
                    String savePath = CommonEnvironment.getShelfPreference(OwnerType.USER);
                    if ((!StorageUtil.isStorageAvailable(savePath)) || (!StorageUtil.isWritable(savePath))) {
                        Logger2.logInfo();
                        String message = "external disk is not available!! savePath=" + savePath;
                        GroupViewFragmentBase.this.mActivity.crashlyticsLogException(new DataException(message, 2), null);
                        GroupViewFragmentBase.this.mActivity.mErrorDialog = new MessageDialog(GroupViewFragmentBase.this.mActivity, 2131820913, 2131820906, null);
                        return;
                    }
                    // The space check uses the remaining size, so bytes already downloaded are not
                    // counted twice.
                    if (!ShelfUtil.enableToSaveToExternal(this.downloadTotalSize)) {
                        GroupViewFragmentBase.this.mActivity.mConfirmDialog = new CommonDialog(GroupViewFragmentBase.this.mActivity, 2131820669, 2131820837, 2131820625, 2131820626, new confirmDownloadPosiListener(this.downloadShelfId, this.downloadBooks, this.downloadTotalSize, this.downloadingFileSize), null, true);
                        return;
                    }
                    break;
                }
                default:
                    if (!ShelfUtil.enableToSaveToInternal(this.downloadTotalSize)) {
                        GroupViewFragmentBase.this.mActivity.mConfirmDialog = new CommonDialog(GroupViewFragmentBase.this.mActivity, 2131820669, 2131820837, 2131820625, 2131820626, new confirmDownloadPosiListener(this.downloadShelfId, this.downloadBooks, this.downloadTotalSize, this.downloadingFileSize), null, true);
                        return;
                    }
                    break;
            }
            GroupViewFragmentBase.this.mActivity.requestDownload(this.downloadShelfId, this.downloadBooks, this.downloadTotalSize, this.downloadingFileSize, ShelfKind.SHELF);
            AnalyticsTracker.getInstance().logEvent("download_content_all");
        }
    }

    /**
     * Second confirmation after a space warning; it requests the download without checking storage
     * again.
     */
    public class confirmDownloadPosiListener implements DialogInterface.OnClickListener {
        ArrayList<BookTitleModel> downloadBooks = new ArrayList();
        ArrayList<Integer> downloadShelfId = new ArrayList();
        long downloadTotalSize = 0L;
        ArrayList<Long> downloadingFileSize;

        public confirmDownloadPosiListener(ArrayList<Integer> downloadShelfId, ArrayList<BookTitleModel> downloadBooks, long downloadTotalSize, ArrayList<Long> downloadingFileSize) {
            this.downloadBooks = downloadBooks;
            this.downloadShelfId = downloadShelfId;
            this.downloadTotalSize = downloadTotalSize;
            this.downloadingFileSize = downloadingFileSize;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            GroupViewFragmentBase.this.mActivity.requestDownload(this.downloadShelfId, this.downloadBooks, this.downloadTotalSize, this.downloadingFileSize, ShelfKind.SHELF);
            AnalyticsTracker.getInstance().logEvent("download_content_all");
        }
    }

    static void dismissAlertDialogOnCancel(GroupViewFragmentBase fragment, DialogInterface dialog) {
        fragment.dismissAlertDialogOnCancel(dialog);
    }

    static void dismissAlertDialogOnClick(GroupViewFragmentBase fragment, DialogInterface dialog, int which) {
        fragment.dismissAlertDialogOnClick(dialog, which);
    }

    /**
     * The library progress view takes every touch, so nothing under it reacts while it shows.
     */
    static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }
}
