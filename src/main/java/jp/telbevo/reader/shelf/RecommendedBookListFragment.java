/*
 * Shows the recommended shelf as a plain list. Contents are always built in list mode, the sort
 * bar is hidden, and pull-to-refresh is switched off on creation, on activation and at the end of
 * sync. A tap looks the book up in the shelf cache and checks its license. An expired book opens a
 * dialog whose positive button removes the content and refreshes the shelf. A valid book becomes
 * the activity's download model, goes to postCopySampleShelf if its status is STATUS_NORMAL, and
 * is passed to onTouchListView. getAdapter returns null until getShelfListViewAdapter has created
 * the adapter.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookDatabase;

import app.alert.AlertDialogFactory;
import app.dialog.SearchKeyListener;
import app.display.Logger2;
import app.error.DatabaseException;
import app.error.ServerException;
import app.analytics.AnalyticsTracker;
import app.license.BookLicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public class RecommendedBookListFragment extends AbstractBSMainFragment {

    private static final String LOG_TAG = "RecommendedBookListFragment";

    // --- members ---
    private RecommendedBookListAdapter myListAdapter;

    @Override
    public int getListSelected() {
        return m_listSelected;
    }

    @Override
    public int getMyShelfID() {
        return mCurrentShelfId;
    }

    public RecommendedBookListFragment(int fragmentId, BSFragmentActivity activity) {
        super(fragmentId, activity);
        mShelfInfo = ShelfInfo.getInstance();
        // The shelf ID comes from the ShelfInfo instance's recommend shelf. The adapter stays null
        // until getShelfListViewAdapter runs.
        mCurrentShelfId = mShelfInfo.getRecommendShelfId();
        myListAdapter = null;
    }

    @Override
    public ShelfListViewAdapter getShelfListViewAdapter(Context activity, int ResouceId, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment baseFragment) {
        // Keeps the new adapter so that getAdapter returns the same instance that was handed back
        // here.
        myListAdapter = new RecommendedBookListAdapter(activity, ResouceId, books, baseFragment);
        return myListAdapter;
    }

    @Override
    public String getShelfName() {
        return null;
    }

    @Override
    public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context activity, int ResouceId, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment baseFragment) {
        return null;
    }

    @Override
    public void createContentsView(boolean subview, BSFragmentActivity.STATUS viewMode, ArrayList<BookTitleModelSmall> myShelf) {
        // The caller's subview and viewMode arguments are ignored: list mode and no subview are
        // always used.
        super.createContentsView(false, BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, myShelf);
        // プルトゥリフレッシュ無効
        disablePullto();

    }

    @Override
    public void createContentsListView(ArrayList<BookTitleModelSmall> myShelf) {
        super.createContentsListView(myShelf);
        // ソートバーは表示無効
        getSortBar().setBarVisible(false);
    }

    @Override
    public ShelfViewAdapterBase getAdapter() {
        return myListAdapter;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isPager() {
        return false;
    }

    @Override
    public void onActive(int newPosition) {
        // On every activation the options menu is closed and pull-to-refresh is switched off
        // again.
        super.onActive(newPosition);

        // オプションメニュー非表示
        mActivity.closeOptionsMenu();

        // プルトゥリフレッシュ無効
        disablePullto();
    }

    @Override
    public void onEndSynchronization(int endPos) {
        // Does not call super; it only switches pull-to-refresh off.
        disablePullto();
    }

    /**
     * プルトゥリフレッシュ無効
     */
    private void disablePullto() {
        // getList may return null before the list view exists, in which case nothing is changed.
        if (getList() != null) {
            getList().setPullToRefreshEnabled(false);
        }
    }

    public void handleBackAction() {
        mActivity.onBackKeyPressed();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int selected;

        // The position is stored through setListSelected and read back, so selected equals
        // position.
        setListSelected(position);

        // index取得
        selected = getListSelected();

        // BookTitleModel取得（キャッシュから）
        BookTitleModel book = mShelfBooksCache.getBookTitleModel(mShelfBooks.get(selected), mShelfInfo.getRecommendShelfId());

        BookTitleModelSmall bookSmall = mShelfBooks.get(selected);

        BookLicenseChecker checker = new BookLicenseChecker(bookSmall.getTitleID(),
                bookSmall.getVolNo());
        // An expired license shows the dialog and returns, so neither the download model nor the
        // viewer is touched.
        if (checker.isExpired()) {
            Logger2.trace();
            final BSFragmentActivity finalActivity = mActivity;
            PositiveTimeLimitClickListener positive =
                    new PositiveTimeLimitClickListener(mShelfBooks.get(selected).getContentsID());
            NegativeTimeLimitClickListener negative =
                    new NegativeTimeLimitClickListener();
            String message = finalActivity.getString(2131820621);

            // 「有効期限が終了しています」画面を表示
            Logger2.trace();
            AlertDialog.Builder builder =
                    AlertDialogFactory.createBuilder(finalActivity);
            builder.setTitle(2131820613);
            builder.setMessage(message);
            builder.setPositiveButton(2131820625,
                    positive);
            builder.setNegativeButton(2131820626,
                    negative);
            builder.setOnKeyListener(new SearchKeyListener(5));

            builder.setCancelable(true);
            AlertDialog alertDlog = builder.create();
            alertDlog.show();

            return;
        }

        // ダウンロード情報を設定
        mActivity.setDownlodingModel(book);

        // Only a book with STATUS_NORMAL is sent to postCopySampleShelf, but every book that gets
        // past the license check is opened.
        if (book.getStatus() == BookTitleModel.STATUS.STATUS_NORMAL) {
            mActivity.postCopySampleShelf(book.getTitleID(), book.getVolNo());
        }
        openViewer(view, selected);
    }

    /**
     * 期限制限ダイアログ：✖ボタン選択リスナー.
     */
    public class NegativeTimeLimitClickListener implements DialogInterface.OnClickListener {

        /**
         * Does nothing on click, so choosing this button only closes the dialog without changing
         * anything.
         */
        private NegativeTimeLimitClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * 期限制限ダイアログ：除去ボタン選択リスナー.
     */
    public class PositiveTimeLimitClickListener implements DialogInterface.OnClickListener {

        /**
         * The contents ID is captured when the dialog is built, so the removal targets the book
         * that was tapped.
         */
        String mContentsId;

        public PositiveTimeLimitClickListener(String bookId) {
            mContentsId = bookId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The steps run in order: the database update, removeTimeLimitContents, the shelf
            // refresh, then the two analytics events. A DatabaseException or ServerException in
            // any step skips the remaining steps and is only logged.
            try {
                final BookDatabase titleDao = BookDatabase.getInstance();
                titleDao.updateShelfData(mContentsId);
                removeTimeLimitContents(mContentsId);

                mActivity.postRefreshShelf();

                Bundle bundle = new Bundle();
                bundle.putString("select", "expiration");
                AnalyticsTracker.getInstance().logEvent("remove_content", bundle);
                AnalyticsTracker.getInstance().logEvent("remove_content_limited");
            } catch (DatabaseException e) {
                Logger2.logException(e);
            } catch (ServerException e) {
                Logger2.logException(e);
            }
        }

    }

    private void openViewer(View v, int position) {
        // Delegates to the inherited onTouchListView with the view and the selected index.
        onTouchListView(v, position);
    }

    private void setListSelected(int listSelected) {
        // Writes the inherited m_listSelected field that getListSelected returns.
        this.m_listSelected = listSelected;
    }
}
