/*
 * Feeds a ListView from a list of bookmarked titles that holds two kinds of entries, ordinary book
 * rows and category header rows, told apart by each model's isCategoryTitle. getView picks one of
 * two layouts through the private builders, keeps the found child views in a ViewHolder stored as
 * the row's tag, and fills them from the model at that position. Tapping a book row posts a
 * message to the handler given at construction, carrying the title ID, volume number and contents
 * name. The list is stored by reference, not copied, so getCount and getView always read the
 * caller's current contents.
 */
package jp.telbevo.reader.shelf.bookmark;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.display.StringUtil;
import app.display.Logger2;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

/**
 * ブックマーク表示書棚画面のAdapter.
 *
 */
public class BookmarkShelfViewAdapter extends BaseAdapter {

    // タイトル名のタイプ
    protected static final int LIST_VIEW_TYPE_COUNT = 2;
    /**
     * getItemViewType returns these values, and ListView requires view types to run from 0 to
     * getViewTypeCount() - 1; that is why they are 0 and 1, with LIST_VIEW_TYPE_COUNT at 2.
     */
    protected static final int ITEM_VIEW_TYPE_NORMAL = 0;
    protected static final int ITEM_VIEW_TYPE_CATEGORY_TITLE = 1;

    private static final String LOG_TAG = BookmarkShelfViewAdapter.class.getSimpleName();

    /**
     * Used in getView to format the shelf-name string resource.
     */
    private Activity mActivity;

    /**
     * This is the caller's own list. getItemViewType and getView return early when it is null.
     */
    private ArrayList<BookTitleModelSmallSearch> mBookmarkBooks;
    protected LayoutInflater mLayoutInflater;

    /**
     * Receives the click messages built in createOnClickListener.
     */
    private Handler mEventHandler;

    /**
     * Constructor.
     *
     * @param parent
     *            LayoutActivity
     * @param bookmarkBooks
     *            リソースリスト情報
     * @param handler
     *            event handler
     */
    public BookmarkShelfViewAdapter(final Activity parent, final ArrayList<BookTitleModelSmallSearch> bookmarkBooks,
            final Handler handler) {
        mActivity = parent;
        mBookmarkBooks = bookmarkBooks;
        mEventHandler = handler;
        // getView inflates every row through this inflater, via createListView and
        // createCategoryTitle.
        mLayoutInflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 選択時のイベント取得処理.
     *
     * @param aTitleId
     *            aTitleId
     * @param aVolNo
     *            aVolNo
     * @param aTitleName
     *            aTitleName
     * @param aPosition
     *            aPosition
     * @return OnClickListener リスナー
     */
    public View.OnClickListener createOnClickListener(final String aTitleId, final String aVolNo,
            final String aTitleName, final int aPosition) {
        // The three strings are captured when the listener is made, so a tap sends the values of
        // the item the row showed at its last bind.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.log();
                String[] message = { aTitleId, aVolNo, aTitleName };

                // The message object is {titleId, volNo, titleName}, in that order; receivers of
                // message 1002 index into it.
                mEventHandler.sendMessage(mEventHandler.obtainMessage(
                        1002, message));
            }
        };
    }

    /**
     * Component Image View Updateリスナー生成処理.
     *
     * @param holder
     *            ViewHolder
     * @return OnNotifyImageUpdateListener
     */
    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder holder) {
        // Intentionally empty listener; it replaces any listener left on a recycled thumbnail
        // view.
        return new OnNotifyImageUpdateListener() {

            @Override
            public void notifyImageUpdate(View v, int w, int h, int oldw, int oldh) {
            }

        };
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        // Header rows are counted too, since they sit in the same list as the books.
        return mBookmarkBooks.size();
    }

    /** {@inheritDoc} */
    @Override
    public Object getItem(final int position) {
        return mBookmarkBooks.get(position);
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(final int position) {
        // The position doubles as the ID, so an item's ID changes whenever the list order changes.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        int type = ITEM_VIEW_TYPE_NORMAL;
        // Out-of-range positions or a missing list fall back to the normal type instead of
        // throwing.
        if (mBookmarkBooks != null && position < mBookmarkBooks.size()) {
            // For example, a list of [category, book, book] gives types 1, 0, 0.
            type = mBookmarkBooks.get(position).isCategoryTitle()
                    ? ITEM_VIEW_TYPE_CATEGORY_TITLE : ITEM_VIEW_TYPE_NORMAL;
        }
        return type;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(final int position, final View handleView, final ViewGroup parent) {
        View row;
        ViewHolder holder;

        // The view type decides which layout is inflated and which holder fields are non-null.
        // Because types are recycled separately, a reused row always has the right holder for its
        // position.
        if (handleView == null) {
            holder = new ViewHolder();
            // Only book rows lose any touch listener and get the list-item background; header rows
            // are left as their builder made them.
            if (getItemViewType(position) == ITEM_VIEW_TYPE_NORMAL) {
                row = createListView(holder);
                row.setOnTouchListener(null);
                row.setBackgroundResource(2131099788);
            } else {
                row = createCategoryTitle(holder);
            }
            // The recycled branch below reads this tag back, so every row built here must carry
            // its holder.
            row.setTag(holder);
        } else {
            row = handleView;
            holder = (ViewHolder) row.getTag();
        }

        if (mBookmarkBooks == null) {
            return row;
        }

        BookTitleModelSmallSearch bookTitle = mBookmarkBooks.get(position);
        // Category rows display the contents ID as their header text, and null is shown as an
        // empty string.
        String trackId = mBookmarkBooks.get(position).getContentsID();

        if (trackId == null) {
            trackId = "";
        }

        // bookList size check
        if (position >= mBookmarkBooks.size()) {
            return row;
        }

        // ROWここから
        if (getItemViewType(position) == ITEM_VIEW_TYPE_NORMAL) {
            // A new click listener is made on each bind, so a recycled row never keeps the
            // previous item's IDs.
            row.setOnClickListener(createOnClickListener(bookTitle
                    .getTitleID(), bookTitle.getVolNo(), bookTitle
                    .getContentsName(), position));

            // Set before loading the thumbnail so that a recycled view drops the previous row's
            // listener before the new image arrives.
            holder.bookThumb
                    .setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(holder));

            ThumbnailLoader.getInstance().setThumbnail(holder.bookThumb, bookTitle.getImageURL(), false);
            // set book title, author name, shelf name

            holder.bookTitle.setText(bookTitle.getContentsName());
            // Author names pass through StringUtil.formatAuthorName before they are shown.
            holder.bookAuthor.setText(StringUtil.formatAuthorName(bookTitle
                    .getAuthorName()));
            // The shelf name is the single format argument of this string resource.
            holder.bookShelfName.setText(mActivity.getString(
                    2131820632,
                    bookTitle.getShelfName()));

        } else {
            holder.categoryText.setText(trackId);
        }

        return row;
    }

    /**
     * 行ビューの種類数取得.
     *
     * @return 行ビューの種類数
     */
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here two.
        return LIST_VIEW_TYPE_COUNT;
    }

    /**
     * リストビューホルダー.
     *
     */
    public static class ViewHolder {
        /**
         * Which fields are set depends on the row type: book rows fill the four book fields and
         * header rows only categoryText, and the rest stay null.
         */
        ThumbnailView bookThumb;

        TextView bookTitle;

        TextView bookAuthor;

        TextView bookShelfName;

        TextView categoryText;
    }

    /**
     * リストビュー生成.
     *
     * @param holder
     *            リストビューホルダー
     * @return View リスト行ビュー
     */
    private View createListView(final ViewHolder holder) {
        // Book rows come from this layout. Its four child views are looked up once here and kept
        // in the holder for every later bind.
        View row = mLayoutInflater.inflate(2131492902, null);

        holder.bookThumb = (ThumbnailView) row.findViewById(R.id.book_thumb);
        holder.bookTitle = (TextView) row.findViewById(R.id.book_title);
        holder.bookAuthor = (TextView) row.findViewById(R.id.book_author);
        holder.bookShelfName = (TextView) row.findViewById(R.id.book_shelf_name);

        // Normal rows have no category text; only the fields of the row's own type are non-null.
        holder.categoryText = null;

        return row;
    }

    /**
     * category title.
     *
     * @param holder
     *            ViewHolder
     * @return view view
     */
    private View createCategoryTitle(final ViewHolder holder) {
        // Header rows come from a separate layout with a single text view.
        View row = mLayoutInflater.inflate(2131493162, null);

        // Header rows are made non-interactive so that taps and long presses do nothing.
        row.setOnClickListener(null);
        row.setOnLongClickListener(null);
        row.setLongClickable(false);

        // These are cleared so that a holder never mixes fields of the two row types.
        holder.bookThumb = null;
        holder.bookTitle = null;
        holder.bookAuthor = null;
        holder.bookShelfName = null;

        holder.categoryText = (TextView) row.findViewById(R.id.category);
        // Single line with a trailing ellipsis, so a long header is cut off at its end rather than
        // wrapping.
        holder.categoryText.setSingleLine(true);

        holder.categoryText.setEllipsize(TextUtils.TruncateAt.END);
        return row;
    }

}
