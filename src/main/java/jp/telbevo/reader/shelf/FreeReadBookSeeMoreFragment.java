/*
 * Lists the free titles of the home row or rows picked by the screen type, read from the shelf
 * instance rather than from the free-reading shelf the constructor records as the current shelf
 * id. homeRows gathers them, fixes each row's volume range and applies the title sort.
 * displayContentsFromDB swaps them into mShelfBooks under its lock and rebuilds the view, and the
 * sort bar listener set in getFragmentView feeds the same rows back after a sort. A tap opens the
 * activity's free volume list for the row's title, and a back press is consumed only while
 * editing. With no thumbnail adapter, list mode is always requested.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;

import app.display.Logger2;
import app.error.DatabaseException;
import app.storage.SortOrder;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.bar.SortBarController;

/**
 * The free-reading "see more" shelf (base of freereadseemore.FreeReadBookSeeMoreScreen): the free titles
 * of the home row it was opened for (its screen type), as a list only, in the see-more rows. It
 * is a sub-shelf, so it is no pager page and hands back presses outside edit mode to the
 * activity.
 */
public abstract class FreeReadBookSeeMoreFragment extends AbstractBSMainFragment {
    /** Which see-more list the screen was opened for. */
    protected final int mScreenType;

    /**
     * Created by getShelfListViewAdapter and handed out by getAdapter; it stays null until
     * getShelfListViewAdapter has been called.
     */
    private FreeReadBookSeeMoreAdapter myListAdapter = null;

    public FreeReadBookSeeMoreFragment(int frameId, BSFragmentActivity activity, int screenType) {
        super(frameId, activity);
        mScreenType = screenType;
        mShelfInfo = ShelfInfo.getInstance();
        // getMyShelfID reports this free-reading shelf id, even though the rows shown come from
        // homeRows and not from that shelf.
        mCurrentShelfId = mShelfInfo.getFreeReadingShelfId();
    }

    public int getScreenType() {
        return mScreenType;
    }

    @Override
    public void createContentsView(boolean blDisp, BSFragmentActivity.STATUS aViewMode,
            ArrayList<BookTitleModelSmall> aDownloadedContentList) {
        // There is no thumbnail adapter, so the list mode is always used.
        super.createContentsView(blDisp, BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST, aDownloadedContentList);
    }

    @Override
    public View getFragmentView() {
        View view = super.getFragmentView();
        // The sort bar's sort re-reads the free-reading shelf (its shelf id): the see-more lists its
        // home rows again instead, in the order chosen.
        mSortBar.setEventListener(new MainShelfSortButtonListener() {
            @Override
            public void onNotifySortComplete(SortBarController controller, ArrayList<BookTitleModelSmall> aBooks) {
                // The list the sort bar produced is dropped. homeRows is read again and applies
                // getSortOrder itself, so the chosen order reaches the screen through that method.
                super.onNotifySortComplete(controller, homeRows());
            }
        });
        return view;
    }

    @Override
    public void displayContentsFromDB() {
        // The rows are read before the lock is taken, so the database reads do not hold up other
        // code synchronizing on mShelfBooks.
        ArrayList<BookTitleModelSmall> books = homeRows();
        synchronized (mShelfBooks) {
            // Clear, cache reset, refill and view rebuild all run under the one lock, so code
            // synchronizing on mShelfBooks never sees the list half replaced.
            mShelfBooks.clear();
            mShelfBooksCache.clearBookTitleModelCache();
            mShelfBooks.addAll(books);
            createContentsView(isEdit(), mActivity.getViewMode(), mShelfBooks);
        }
    }

    private ArrayList<BookTitleModelSmall> homeRows() {
        // The free titles of the home row the screen was opened for (book_free_reading.home_id is
        // the screen type), as the home reads them; the free-reading shelf itself holds only the
        // titles already read. The popular see-more (11) is the もっと見る of the popular block, the
        // female row (10, under the block's title) over the male one (11): it lists both rows.
        ArrayList<BookTitleModelSmall> books = new ArrayList<BookTitleModelSmall>();
        // The array order is the display order before any sort. Type 11 reads home 10 then home
        // 11, so the female rows come first; any other type, such as 14, reads that home alone.
        int[] homes = mScreenType == 11 ? new int[] {10, 11} : new int[] {mScreenType};
        try {
            for (int home : homes) {
                // A volume number that is not a plain integer makes Integer.parseInt throw
                // NumberFormatException, which the DatabaseException handler below does not catch.
                for (BookTitleModelSmall book : mShelfInstance.getBookShelf(home).getSmallBooks()) {
                    // each row is one volume: the see-more row shows its number (the adapter reads it
                    // as the range from min to max, which the shelf's rows do not carry)
                    book.setMinVolNo(Integer.parseInt(book.getVolNo()));
                    // Min and max are equal, so a row for volume "3" carries the range 3 to 3.
                    book.setMaxVolNo(book.getMinVolNo());
                    books.add(book);
                }
            }
        } catch (DatabaseException e) {
            // A failure ends the whole loop but keeps what was already collected, so for type 11 a
            // failure on home 11 still leaves the female rows in the list.
            Logger2.logError();
        }
        // the rows carry no kana or author: the title tab orders them by title, the others keep the
        // home's order
        if (getSortOrder() == SortOrder.ORDER_BY_TITLE_KANA) {
            // String.compareTo compares UTF-16 code units, not readings. Collections.sort is
            // stable, so equal titles keep their home order. A null title throws.
            Collections.sort(books, (a, b) -> a.getTitle().compareTo(b.getTitle()));
        }
        return books;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row is a home row's free volume, its contents id only a placeholder: the touch opens
        // its title's free volumes, as the home cover's does (HomeFragment.onTapFreeBook).
        m_listSelected = position;
        // The position indexes mShelfBooks directly, so it must match the list the adapter was
        // built from.
        BookTitleModelSmall book = mShelfBooks.get(position);
        mActivity.openFreeBookListFragment(book.getTitleID(), book.getTitle());
    }

    @Override
    public boolean onBackPressed() {
        // While editing, the scroll offset is saved before editing ends and the contents edit view
        // is shown, and true tells the caller the press was handled. Outside edit mode, false lets
        // the activity take the press.
        if (isEdit()) {
            saveListViewScrollY();
            finishEditShelf();
            showContentEdit();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPager() {
        return false;
    }

    @Override
    public ShelfListViewAdapter getShelfListViewAdapter(Context context, int resource,
            ArrayList<BookTitleModelSmall> objects, AbstractBSBaseFragment fragment) {
        myListAdapter = new FreeReadBookSeeMoreAdapter(context, R.layout.shelf_row_book_list, objects, fragment);
        return myListAdapter;
    }

    @Override
    public ShelfThumbnailViewAdapter getShelfThumbnailViewAdapter(Context context, int resource,
            ArrayList<BookTitleModelSmall> objects, AbstractBSBaseFragment fragment) {
        // No thumbnail adapter exists; createContentsView above always passes list mode to the
        // base class instead of the requested mode.
        return null;
    }

    @Override
    public String getShelfName() {
        return null;
    }

    @Override
    public int getMyShelfID() {
        return mCurrentShelfId;
    }

    @Override
    public int getListSelected() {
        return m_listSelected;
    }

    @Override
    public ShelfViewAdapterBase getAdapter() {
        return myListAdapter;
    }
}
