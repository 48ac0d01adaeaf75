/*
 * Shows a guide screen listing free books from a local shelf, with a button and book taps that
 * lead to fuller free-book lists. After the view is created, updateDisplayNow builds everything in
 * one pass: it reads the books of shelf 10 from BookDatabase, trims them to the rows times columns
 * the layout allows, and hands them to a FreeBooksInstructionShelfAdapter attached to the screen's
 * RecyclerView. Book taps come back through FreeBooksInstructionShelfListener, which logs
 * analytics and asks the activity to open the list for that title.
 */
package jp.telbevo.reader.shelf;

import app.analytics.AnalyticsTracker;
import app.error.DatabaseException;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.storage.BookDatabase;
import toast.ui.ToastManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public class FreeBookInstructionFragment extends AbstractBSBaseFragment {
    private static final String LOG_TAG = "FreeBookInstructionFragment";
    private FreeBooksInstructionShelfAdapter mFreeBooksInstructionShelfAdapter;
    Button findFreeBooksBtn;
    RecyclerView recyclerViewFreeBooks;

    @Override
    public String getShelfName() {
        return null;
    }

    @Override
    public View getFragmentView() {
        // Inflates with a null root, so the view is not attached to any container here.
        return this.mActivity.getLayoutInflater().inflate(R.layout.fragment_first_sign_in_instruction, (ViewGroup) null);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * These shelf callbacks do nothing; content is built only through updateDisplayNow.
     */
    @Override
    public void createContentsView(boolean getBooksFromLocal, BSFragmentActivity.STATUS status, ArrayList<BookTitleModelSmall> books) {
    }

    @Override
    public void displayContentsFromDB() {
    }

    @Override
    public void requestNotifyDataSetChanged() {
    }

    @Override
    public void onActive(int tapId) {
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void onMoveCancel() {
    }

    public FreeBookInstructionFragment(int layoutId, BSFragmentActivity activity) {
        super(layoutId, activity);
        this.mFreeBooksInstructionShelfAdapter = null;
        this.mShelfInstance = BookDatabase.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up through the activity, not the passed view, so both ids must already
        // be in the activity's hierarchy; the RecyclerView must be found before updateDisplayNow,
        // which sets its adapter.
        this.findFreeBooksBtn = (Button) this.mActivity.findViewById(R.id.btnFindFree);
        this.recyclerViewFreeBooks = (RecyclerView) this.mActivity.findViewById(R.id.recyclerViewFreeBooks);
        updateDisplayNow();
        this.findFreeBooksBtn.setOnClickListener(this::onFindFreeBooksBtnClick);
    }

    private void onFindFreeBooksBtnClick(View view) {
        AnalyticsTracker.getInstance().setCurrentScreen(this.mActivity, "first_guide", "FreeBookInstructionFragment");
        AnalyticsTracker.getInstance().logEvent("tap_freelist_first");
        this.mActivity.openFreeBookSeeMoreFragment(10);
    }

    public void updateDisplayNow() {
        // When canUiProcessing reports false the call only logs, and nothing is built or replaced.
        if (!canUiProcessing()) {
            Logger2.trace();
            return;
        }
        createContentsShelfView();
    }

    private void createContentsShelfView() {
        // The pixel thumbnail width is set to the recycler width before calculateFreeBooksSize
        // runs, so the sizes it computes, including the column count read next, follow from that
        // width.
        ShelfLayoutInfo shelfLayoutInfo = getShelfLayoutInfoInstance();
        shelfLayoutInfo.setPixelThumbnailWidth(shelfLayoutInfo.getRecyclerWidth());
        HomeAdapterConfig config = HomeAdapterConfig.getInstance(this.mActivity);
        config.calculateFreeBooksSize(shelfLayoutInfo);
        int thumbnailNumByColumnFree = shelfLayoutInfo.getThumbnailNumByColumnFree();
        ArrayList<BookTitleModelSmall> freeReadings = new ArrayList<>();
        // Shelf id 10 is the same id used for the see-more screen, the inner thumbnail adapter and
        // the tap check in the listener.
        getFreeReadings(freeReadings, 10);
        // The adapter starts without books; its listener is set before setupFreeBooksAdapter and
        // setAdapter so the inner adapter receives it when the row is first bound.
        FreeBooksInstructionShelfAdapter freeBooksInstructionShelfAdapter = new FreeBooksInstructionShelfAdapter(this.mActivity, config, null, this);
        this.mFreeBooksInstructionShelfAdapter = freeBooksInstructionShelfAdapter;
        freeBooksInstructionShelfAdapter.setFreeBookInstructionEventListener(new FreeBooksInstructionShelfListener());
        // The display cap is rows times columns: for example 2 popular-book rows with 3 free
        // columns allow at most 6 books.
        setupFreeBooksAdapter(freeReadings, shelfLayoutInfo.getPopularBooksRowNum() * thumbnailNumByColumnFree);
        this.recyclerViewFreeBooks.setAdapter(this.mFreeBooksInstructionShelfAdapter);
        this.recyclerViewFreeBooks.setLayoutManager(new LinearLayoutManager(this.mActivity));
    }

    /**
     * Returns a new list with the first needNum entries of fullBooks, skipping null ones, so it
     * can be shorter: 5 books with needNum 6 give 5. A null or empty input, or needNum of 0, gives
     * an empty list.
     */
    private ArrayList<BookTitleModelSmall> getDisplayBooks(ArrayList<BookTitleModelSmall> fullBooks, int needNum) {
        ArrayList<BookTitleModelSmall> books = new ArrayList<>();
        boolean running = DeviceUtil.isOnline(this.mActivity);
        ArrayList<BookTitleModelSmall> fullBooks2 = fullBooks;
        // Without a connection, show a retry notice and display no books
        if (!running) {
            ToastManager.getInstance();
            ToastManager.getInstance().showDuration(getString(R.string.communication_retry2), false, 2000);
            fullBooks2 = null;
        }
        if (fullBooks2 != null && fullBooks2.size() > 0) {
            for (int i = 0; i < needNum; i++) {
                try {
                    if (fullBooks2.size() > i && fullBooks2.get(i) != null) {
                        books.add(fullBooks2.get(i));
                    }
                } catch (Exception e) {
                    return books;
                }
            }
        }
        return books;
    }

    /**
     * Replaces the list's content with the shelf's small-book entries, under a lock on the list.
     * The shelf is fetched before clear, so on a DatabaseException the list keeps its previous
     * content, empty for the caller here, and the error is only logged.
     */
    private void getFreeReadings(ArrayList<BookTitleModelSmall> mirrorBooks, int freeBookShelfId) {
        synchronized (mirrorBooks) {
            try {
                BookShelfModel shelf = this.mShelfInstance.getBookShelf(freeBookShelfId);
                mirrorBooks.clear();
                mirrorBooks.addAll(shelf.getSmallBooks());
            } catch (DatabaseException e) {
                e.getMessage();
                Logger2.debug();
            }
        }
    }

    private void setupFreeBooksAdapter(ArrayList<BookTitleModelSmall> livefreeBooks, int maxItemCount) {
        ArrayList<BookTitleModelSmall> freeBooks = getDisplayBooks(livefreeBooks, maxItemCount);
        this.mFreeBooksInstructionShelfAdapter.setBooks(freeBooks);
        // The same trimmed list goes to the outer adapter, where it decides whether the row is
        // shown, and to the inner thumbnail adapter that draws the books.
        this.mFreeBooksInstructionShelfAdapter.setFreeBooksAdapter(new ShelfThumbnailViewRecyclerAdapter(this.mActivity, freeBooks, this.mActivity.getFreeBookItemLayoutResouceId(), this, 10));
    }

    public class FreeBooksInstructionShelfListener implements FreeBooksInstructionShelfAdapter.IFreeBooksInstructionShelfEventListener {
        private FreeBooksInstructionShelfListener() {
        }

        @Override
        public void onTapFreeBook(View v, BookTitleModelSmall data, int shelfId) {
            // Taps reported with any other shelf id are ignored.
            if (shelfId == 10) {
                AnalyticsTracker.getInstance().setCurrentScreen(FreeBookInstructionFragment.this.mActivity, "first_guide", "FreeBookInstructionFragment");
                AnalyticsTracker.getInstance().logEvent("tap_free_first");
                FreeBookInstructionFragment.this.mActivity.openFreeBookListFragment(data.getTitleID(), data.getTitle());
            }
        }
    }

    /**
     * Static bridge that runs the private click handler on the given fragment.
     */
    static void onFindFreeBooksBtnClick(FreeBookInstructionFragment fragment, View view) {
        fragment.onFindFreeBooksBtnClick(view);
    }
}
