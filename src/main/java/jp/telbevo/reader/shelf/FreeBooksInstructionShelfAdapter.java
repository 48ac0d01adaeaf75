/*
 * Supplies the outer rows of the free-book guide list, where a row holds a nested, non-scrolling
 * grid of book thumbnails drawn by a ShelfThumbnailViewRecyclerAdapter. Callers hand in the book
 * list with setBooks, the inner adapter with setFreeBooksAdapter and the tap listener before the
 * row binds, because binding reads all three. Layout sizes come from the parent fragment's
 * ShelfLayoutInfo, which the constructor also updates, and every row's grid shares one recycled
 * view pool. A GestureDetector tints and clears a touched thumbnail, and openViewer passes taps on
 * to the listener.
 */
package jp.telbevo.reader.shelf;

import app.display.DeviceUtil;
import app.display.Logger2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.PrimeFreeModel;
import jp.telbevo.reader.util.DeviceSizeChecker;

public class FreeBooksInstructionShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = "FreeBooksInstructionShelfAdapter";
    /**
     * Grid thumbnail sizes the constructor writes into ShelfLayoutInfo for a validated account:
     * the 3X pair on tablets, the plain pair otherwise.
     */
    public static final int THUMBNAIL_UNIT_HEIGHT = 146;
    public static final int THUMBNAIL_UNIT_HEIGHT_3X = 226;
    public static final int THUMBNAIL_UNIT_WIDTH = 92;
    public static final int THUMBNAIL_UNIT_WIDTH_3X = 144;
    /**
     * Overwritten in the constructor with the half-white thumbnail color resource, which becomes
     * the tint in mColorFilter.
     */
    private int BOOK_THUMBNAIL_IMAGE_WHITE = 0;
    protected ArrayList<BookTitleModelSmall> mBooks;
    private Context mContext;
    protected PorterDuffColorFilter mColorFilter;
    protected int mCountWithDummy;
    private HomeAdapterConfig mConfig;
    private int mFreeBookPaddingBottom;
    protected LayoutInflater mLayoutInflater;
    protected View mLongTouchedView;
    protected int mMaxColumn;
    protected int mMaxRow;
    private AbstractBSBaseFragment mParent;
    private ShelfThumbnailViewRecyclerAdapter mPopularFemaleMangaAdapter;
    private ArrayList<BookTitleModelSmall> mPopularFemaleMangaBooks;
    private ArrayList<PrimeFreeModel> mPrimeFreeBooks;
    private int mRecyclerBackColor;
    private int mRecyclerPaddingBottom;
    private int mRecyclerPaddingLR;
    private int mRecyclerPaddingTop;
    protected ShelfLayoutInfo mShelfLayoutInfo;
    protected int mShelfID = 0;
    private long mEventStartTime = 0;
    protected ImageView mTouchedView = null;
    /**
     * Shared by the inner RecyclerView of every bound row, so thumbnail views can be reused across
     * rows.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = null;
    private IFreeBooksInstructionShelfEventListener nListener = null;
    GestureDetector mGestureDetector = null;

    public interface IFreeBooksInstructionShelfEventListener {
        void onTapFreeBook(View view, BookTitleModelSmall bookData, int shelfId);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onBindViewHolder can pick the row by number and a
        // holder is only reused for the same position.
        return position;
    }

    public HomeAdapterConfig getConfig() {
        return this.mConfig;
    }

    public void setConfig(HomeAdapterConfig config) {
        this.mConfig = config;
    }

    public FreeBooksInstructionShelfAdapter(Context context, HomeAdapterConfig data, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment activity) {
        this.mColorFilter = null;
        this.mContext = null;
        this.mGestureDetector = null;
        this.mMaxColumn = 0;
        this.mMaxRow = 0;
        this.mCountWithDummy = 0;
        this.mBooks = null;
        this.mContext = context;
        this.mConfig = data;
        this.mBooks = books;
        this.mParent = activity;
        // The gesture callbacks act on mTouchedView only when it is set: a show-press or single
        // tap-up tints it with mColorFilter, and a double tap or confirmed single tap clears the
        // tint and forgets the view; the other callbacks just log and return false.
        this.mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent ev) {
                Logger2.trace();
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Logger2.trace();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent ev) {
                Logger2.trace();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Logger2.trace();
                return false;
            }

            @Override
            public void onShowPress(MotionEvent ev) {
                Logger2.trace();
                if (FreeBooksInstructionShelfAdapter.this.mTouchedView != null) {
                    FreeBooksInstructionShelfAdapter.this.mTouchedView.setColorFilter(FreeBooksInstructionShelfAdapter.this.mColorFilter);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                Logger2.trace();
                if (FreeBooksInstructionShelfAdapter.this.mTouchedView != null) {
                    FreeBooksInstructionShelfAdapter.this.mTouchedView.setColorFilter(FreeBooksInstructionShelfAdapter.this.mColorFilter);
                }
                return true;
            }
        });
        this.mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                Logger2.trace();
                if (FreeBooksInstructionShelfAdapter.this.mTouchedView == null) {
                    return false;
                }
                FreeBooksInstructionShelfAdapter.this.mTouchedView.setColorFilter((PorterDuffColorFilter) null);
                FreeBooksInstructionShelfAdapter.this.mTouchedView = null;
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent ev) {
                Logger2.trace();
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                Logger2.trace();
                if (FreeBooksInstructionShelfAdapter.this.mTouchedView == null) {
                    return false;
                }
                FreeBooksInstructionShelfAdapter.this.mTouchedView.setColorFilter((PorterDuffColorFilter) null);
                FreeBooksInstructionShelfAdapter.this.mTouchedView = null;
                return false;
            }
        });
        this.nListener = null;
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
        this.BOOK_THUMBNAIL_IMAGE_WHITE = this.mContext.getColor(R.color.book_thumbnail_image_white_half);
        // SRC_ATOP draws the color over the thumbnail's opaque pixels only, so the image is
        // lightened without filling its transparent areas.
        this.mColorFilter = new PorterDuffColorFilter(this.BOOK_THUMBNAIL_IMAGE_WHITE, PorterDuff.Mode.SRC_ATOP);
        this.mFreeBookPaddingBottom = (int) this.mContext.getResources().getDimension(R.dimen.free_book_padding_bottom);
        this.mRecyclerBackColor = this.mContext.getColor(R.color.persian_white_white);
        // The string is the system inflater service name, the value of
        // Context.LAYOUT_INFLATER_SERVICE.
        this.mLayoutInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
        this.mShelfLayoutInfo = this.mParent.getShelfLayoutInfoInstance();
        // Grid thumbnail size is chosen with DeviceUtil.isTablet, while the padding below uses the
        // DeviceSizeChecker resolved through Koin; the two checks are separate.
        if (this.mConfig.isAccountValidate()) {
            BSFragmentActivity activity2 = this.mParent.mActivity;
            if (DeviceUtil.isTablet()) {
                this.mShelfLayoutInfo.setGridThumbnailWidth(THUMBNAIL_UNIT_WIDTH_3X);
                this.mShelfLayoutInfo.setGridThumbnailHeight(THUMBNAIL_UNIT_HEIGHT_3X);
            } else {
                this.mShelfLayoutInfo.setGridThumbnailWidth(92);
                this.mShelfLayoutInfo.setGridThumbnailHeight(146);
            }
        }
        // Repeats the width write the fragment makes before creating this adapter, here from the
        // config's recycler width.
        this.mShelfLayoutInfo.setPixelThumbnailWidth(this.mConfig.getRecyclerWidth());
        DeviceSizeChecker deviceSizeChecker = org.koin.java.KoinJavaComponent.get(DeviceSizeChecker.class);
        if (deviceSizeChecker.isTablet()) {
            this.mRecyclerPaddingLR = (int) this.mContext.getResources().getDimension(R.dimen.popular_free_recycler_padding_lr_tablet);
            this.mRecyclerPaddingBottom = (int) this.mContext.getResources().getDimension(R.dimen.popular_free_recycler_padding_bottom_itablet);
            this.mRecyclerPaddingTop = this.mConfig.isAccountValidate() ? 0 : (int) this.mContext.getResources().getDimension(R.dimen.popular_free_recycler_padding_top_tablet);
            // The early return keeps the tablet dimensions and skips the phone values below; in
            // both branches top padding is 0 for a validated account.
            return;
        }
        this.mRecyclerPaddingLR = (int) this.mContext.getResources().getDimension(R.dimen.popular_free_recycler_padding_lr);
        this.mRecyclerPaddingBottom = (int) this.mContext.getResources().getDimension(R.dimen.popular_free_recycler_padding_bottom_mobile);
        this.mRecyclerPaddingTop = this.mConfig.isAccountValidate() ? 0 : (int) this.mContext.getResources().getDimension(R.dimen.popular_free_recycler_padding_top);
    }

    public boolean isExecStac() {
        return false;
    }

    @Override
    public int getItemCount() {
        // The outer list reports 20 rows whatever the number of books.
        return 20;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same cell layout; only binding differs by position.
        View view = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.cell_free_book_item_small_title, parent, false);
        return new FreeBookRowViewHolder(view);
    }

    public int getThumbnailNumByColumn() {
        return this.mShelfLayoutInfo.getThumbnailNumByColumn();
    }

    public int getThumbnailShelfRowNum(int totalbooks, int numByColumn) {
        return this.mShelfLayoutInfo.getThumbnailShelfRowNum(totalbooks, numByColumn);
    }

    /**
     * Recomputes the slot count from the new list: columns come from ShelfLayoutInfo and rows from
     * its row calculation, so 3 columns and 3 rows give mCountWithDummy 9. The list must not be
     * null because its size is read.
     */
    public void updateData(ArrayList<BookTitleModelSmall> books) {
        this.mBooks = books;
        this.mMaxColumn = getThumbnailNumByColumn();
        this.mMaxRow = getThumbnailShelfRowNum(this.mBooks.size(), this.mMaxColumn);
        this.mCountWithDummy = this.mMaxColumn * this.mMaxRow;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder1, int position) {
        int viewType = getItemViewType(position);
        // With 20 rows and view type equal to position, only position 10 gets books; every other
        // row keeps the state set when its holder was created.
        if (viewType != 10) {
            return;
        }
        FreeBookRowViewHolder holder1 = (FreeBookRowViewHolder) viewHolder1;
        ShelfThumbnailViewRecyclerAdapter adapter = this.mPopularFemaleMangaAdapter;
        ArrayList<BookTitleModelSmall> popularFemaleMangaBooks = this.mPopularFemaleMangaBooks;
        // No books hides both the grid and its container with GONE (8); otherwise both become
        // VISIBLE (0).
        if (popularFemaleMangaBooks == null || popularFemaleMangaBooks.size() == 0) {
            holder1.recyclerFreeBooks.setVisibility(8);
            holder1.relativeRecycler.setVisibility(8);
            return;
        }
        holder1.recyclerFreeBooks.setVisibility(0);
        holder1.relativeRecycler.setVisibility(0);
        // Fixed grid: the inner list does not scroll on its own
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.mContext, this.mShelfLayoutInfo.getThumbnailNumByColumnFree()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        // A fresh layout manager is set on each bind, with the free-book column count from
        // ShelfLayoutInfo.
        holder1.recyclerFreeBooks.setLayoutManager(gridLayoutManager);
        holder1.recyclerFreeBooks.setRecycledViewPool(this.recycledViewPool);
        // The inner adapter is attached once per holder and the listener is copied into it at that
        // moment, so a later setFreeBookInstructionEventListener or setFreeBooksAdapter does not
        // reach a holder that already has an adapter.
        if (holder1.recyclerFreeBooks.getAdapter() == null) {
            adapter.setFreeBookInstructionEventListener(this.nListener);
            holder1.recyclerFreeBooks.setAdapter(adapter);
        }
    }

    public void setShelfId(int sid) {
        this.mShelfID = sid;
    }

    /**
     * Forwards a thumbnail tap to the listener with its shelf id; with no listener set the tap is
     * dropped.
     */
    public void openViewer(View view, int shelfId, BookTitleModelSmall data) {
        IFreeBooksInstructionShelfEventListener iFreeBooksInstructionShelfEventListener = this.nListener;
        if (iFreeBooksInstructionShelfEventListener != null) {
            iFreeBooksInstructionShelfEventListener.onTapFreeBook(view, data, shelfId);
        }
    }

    public void setFreeBookInstructionEventListener(IFreeBooksInstructionShelfEventListener listener) {
        this.nListener = listener;
    }

    /**
     * Kept by reference, so later changes to the list are seen at the next bind.
     */
    public void setBooks(ArrayList<BookTitleModelSmall> books) {
        this.mPopularFemaleMangaBooks = books;
    }

    public void setFreeBooksAdapter(ShelfThumbnailViewRecyclerAdapter adapter) {
        this.mPopularFemaleMangaAdapter = adapter;
    }

    /**
     * Holds one outer row; the constructor hides the category title, its text and the view-more
     * link, and gives the grid container the adapter's side padding and background, which the
     * adapter constructor has already computed.
     */
    public class FreeBookRowViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutFreeBooks;
        RelativeLayout relativeCategoryTitle;
        RelativeLayout relativeRecycler;
        RecyclerView recyclerFreeBooks;
        TextView txtCategoryTitle;
        TextView txtViewMoreFreeBook;

        public FreeBookRowViewHolder(View view) {
            super(view);
            layoutFreeBooks = (RelativeLayout) view.findViewById(R.id.layoutFreeBookFrame);
            relativeCategoryTitle = (RelativeLayout) view.findViewById(R.id.relativeCategoryTitle);
            relativeCategoryTitle.setVisibility(View.GONE);
            relativeRecycler = (RelativeLayout) view.findViewById(R.id.relativeRecycler);
            recyclerFreeBooks = (RecyclerView) view.findViewById(R.id.recyclerFreeBooks);
            txtViewMoreFreeBook = (TextView) view.findViewById(R.id.txtViewMoreFreeBook);
            txtViewMoreFreeBook.setVisibility(View.GONE);
            txtCategoryTitle = (TextView) view.findViewById(R.id.txtCategoryTitle);
            txtCategoryTitle.setVisibility(View.GONE);
            relativeRecycler.setPadding(FreeBooksInstructionShelfAdapter.this.mRecyclerPaddingLR, 0, FreeBooksInstructionShelfAdapter.this.mRecyclerPaddingLR, 0);
            relativeRecycler.setBackgroundColor(FreeBooksInstructionShelfAdapter.this.mRecyclerBackColor);
        }
    }
}
