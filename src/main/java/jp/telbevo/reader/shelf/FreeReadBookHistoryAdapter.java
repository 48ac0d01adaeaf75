/*
 * Builds the list rows for a shelf of free-read history. Each position is either a book row (view
 * type 0) or a category heading (any other type). getView resets the status fields shared with the
 * base adapter, inflates or recycles a row, and fills it from mBooks. A book row gets a cover
 * thumbnail, status icons, download progress, title, author and expiry text. When the list is
 * empty, the shelf's empty view is returned in place of a row. The thumbnail's update callback
 * then moves the progress bar and filter so they sit over the drawn cover.
 */
package jp.telbevo.reader.shelf;

import app.display.Logger2;
import app.display.StringUtil;
import app.storage.SortOrder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

/**
 * Reuses the shelf adapter's data, parent fragment and listeners, and overrides status checking,
 * row building and enablement for this history list.
 */
public class FreeReadBookHistoryAdapter extends ShelfListViewAdapter {

    /** ログタグ */
    private static final String LOG_TAG = "FreeReadBookHistoryAdapter";

    /**
     * 画面上の要素
     */
    public static class ViewHolder {
        /**
         * Holds the child views found once when a row is inflated, so recycled rows skip repeated
         * lookups; book-row fields are null on category headings and categoryText is null on book
         * rows.
         */
        ThumbnailView bookThumb;
        ImageView statusIconNew;
        ImageView statusIconTimeLimit;
        ImageView statusIconCloud;
        TextView bookTitle;
        TextView bookAuto;
        TextView bookReadExpiration;
        CheckBox saveCheckBox;
        ProgressBar downloadProgressBar;
        RelativeLayout downloadFilter;
        TextView downloadSize;
        TextView categoryText;
    }

    /*
     * コンストラクタ
     */
    public FreeReadBookHistoryAdapter(Context aContext, int aRowResId, ArrayList<BookTitleModelSmall> aBooks,
            AbstractBSBaseFragment parent) {
        super(aContext, aRowResId, aBooks, parent);
        Logger2.trace();
    }

    /**
     * Sets mThumbnailStatusOver for the icon step in setListIconStatus: 3 when the book is
     * unsupported (null or "0"), 0 when its download is complete, otherwise 1. This override only
     * produces 0, 1 or 3.
     */
    @Override
    public void checkIconStatus(BookTitleModelSmall aBook) {
        mDownloadProgressBarDisp = true;
        mThumbnailStatusAbove = 0;
        BookTitleModel.STATUS bookStatus = aBook.getStatus();
        mDownloadProgressBarDisp = true;
        if (aBook.getSupported() == null || aBook.getSupported().equals("0")) {
            // サポート外
            mThumbnailStatusOver = 3;
        } else if (bookStatus == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
            // DL完了
            mThumbnailStatusOver = 0;
        } else {
            // DL途中
            mThumbnailStatusOver = 1;
        }
    }

    @Override
    public View getView(final int aPosition, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        // These shared fields carry per-row state, so they are reset on every call to keep one
        // row's status from leaking into the next.
        mThumbnailStatusOver = 0;
        mThumbnailStatusAbove = 0;
        mDownloadProgressBarDisp = false;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The view type decides the layout only when a new view is made; a recycled view keeps
            // the holder it was built with.
            int type = getItemViewType(aPosition);
            if (type == 0) {
                view = createListView(viewHolder);
                view.setOnTouchListener(null);
                view.setBackgroundResource(R.drawable.free_read_book_history_row_selector);
            } else {
                view = createCategoryTitle(viewHolder);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        BookTitleModelSmall book = null;
        String bookName = "";
        // 情報を取得
        if ((mBooks != null) && (mBooks.size() > 0)) {
            if (mBooks.size() > aPosition) {
                book = mBooks.get(aPosition);
                bookName = book.getContentsID();
            } else {
                // 何もしない
            }
        } else {
            if (null != mEmptyView) {
                // Shelf IDs 1 and 3 get the empty view with a button; every other shelf gets the
                // plain one.
                if (mShelfID == 1 || mShelfID == 3) {	// 本棚IDが1または3の場合はボタン付きの空表示
                    ShelfUtil.setupEmptyViewWithButton(mEmptyView,mShelfLayoutInfo);
                } else {	// それ以外の場合はボタンなしの空表示
                    ShelfUtil.setupEmptyView(mEmptyView,mShelfLayoutInfo);
                }
                // The empty view replaces the row entirely. If mEmptyView is null, execution
                // continues with no book and returns the plain row.
                return mEmptyView;
            }
        }
        if (bookName == null) {
            bookName = "";
        }
        // 表示位置の情報を取得し、描画情報を取得する。
        if (mBooks == null || aPosition >= mBooks.size()) {
            // 何もしない
        } else {
            // Book rows use view type 0; for any other type the contents ID is shown as a category
            // title.
            int type = this.getItemViewType(aPosition);
            if (type == 0) {
                // 表紙画像
                getBookStatus(book);
                // Recycled rows may still carry alpha, filter, hidden cover or visible icons from
                // another book, so these are reset before the book's own state is applied.
                viewHolder.bookThumb.setImageAlpha(255);
                viewHolder.bookThumb.setColorFilter(null);
                viewHolder.bookThumb.setVisibility(View.VISIBLE);
                viewHolder.statusIconNew.setVisibility(View.INVISIBLE);
                viewHolder.statusIconCloud.setVisibility(View.INVISIBLE);
                //-- Edit mode対応 ---
                viewHolder.saveCheckBox.setChecked(false);
                checkEditMode(viewHolder.saveCheckBox, bookName);

                // The checkbox was already reset above, so a row with no book still returns in a
                // consistent unchecked state.
                if (book == null) {
                	return view;
                }
                // --------------------
                setProgress(viewHolder.downloadProgressBar,book);
                // 取得済みのファイルをフィルターに反映
                viewHolder.downloadFilter.setVisibility(viewHolder.downloadProgressBar.getVisibility());
                // The listener must be set before the thumbnail load so the first drawn bounds
                // reposition the progress bar and filter.
                viewHolder.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(viewHolder));
                // 本の表紙を設定する
                ThumbnailLoader.getInstance().setThumbnail(viewHolder.bookThumb, book.getImageURL(),false);

                viewHolder.bookThumb.setFrameBorder(1, 1);
                // 本の状態のアイコン
                setListIconStatus(viewHolder, book);

                // ダウンロードサイズ表示の設定
                boolean isSortByDlSize = false;
                // The size label is shown only when the parent is a main fragment whose sort order
                // is by download size; otherwise isSortByDlSize stays false.
                if((mParent instanceof AbstractBSMainFragment)){
                    //本棚ソート順が「ダウンロードサイズ順」の場合にダウンロードサイズのTextViewを表示させる。
                    if(((AbstractBSMainFragment) mParent).getSortOrder() == SortOrder.ORDER_BY_DL_SIZE){
                        isSortByDlSize = true;
                    }
                }
                ShelfUtil.setDownloadSizeView(viewHolder.downloadSize, book, isSortByDlSize);

                // 本のタイトル
                viewHolder.bookTitle.setText(book.getContentsName());

                // 本の期限、有効期限が期限切れのアイコン
                String read_expiration = book.getRead_expiration();
                // The time-limit icon depends only on whether an expiry string exists, not on
                // whether it has passed.
                if (read_expiration != null && !read_expiration.equals("")) {
                    viewHolder.statusIconTimeLimit.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
                }

                // 作者
                viewHolder.bookAuto.setText(StringUtil.formatAuthorName(book.getAuthorName()));

                // 無料立ち読み期限
                viewHolder.bookReadExpiration.setVisibility(View.VISIBLE);
                // Cleared first so a recycled row never shows the previous book's date when this
                // book has none or it cannot be parsed.
                viewHolder.bookReadExpiration.setText(""); // 一度空値をセットする
                if (!StringUtil.isEmpty(book.getRead_expiration())) {
                    // Splits on hyphen, space or colon, so a value in year-month-day
                    // hour:minute:second form gives six parts, and the first three fill the
                    // formatted date; fewer than three parts leave the text empty.
                    String[] dateStr = book.getRead_expiration().split("-| |:");
                    if (dateStr.length >= 3) {
                        final String dateStr2 = this.mParent.getString(R.string.t_date_str2, dateStr[0], dateStr[1],
                                dateStr[2]);
                        viewHolder.bookReadExpiration.setText(dateStr2);
                    }
                }

                // The touch listener is cleared and only attached when the checkbox is hidden, so
                // edit mode rows do not get the touch handling.
                view.setOnTouchListener(null);
                if (viewHolder.saveCheckBox.getVisibility() != View.VISIBLE) {
                    view.setOnTouchListener(createOnTouchListener());
                }
                view.setOnClickListener(createOnClickListener(bookName, aPosition));
                // Long clicks are forwarded to the adapter's item listener with a null parent and
                // id 0. Without a listener it returns false so the event is not consumed.
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View aView) {
                        if (mOnItemLongClickListener != null) {
                            return mOnItemLongClickListener.onItemLongClick(null, aView, aPosition, 0);
                        }
                        return false;
                    }
                });
                // アニメーション本の場合
                if (mParent.mActivity.isAnimateContents(book)) {
                    viewHolder.bookThumb.setVisibility(View.INVISIBLE);
                    viewHolder.bookThumb.setColorFilter(null);
                }

                View separatorView = view.findViewById(R.id.separator);
                if(separatorView != null) {
                    // The separator is hidden when the next position is a category heading (type
                    // 1), so no line is drawn just above a heading.
                    if (getItemViewType(aPosition +1) == 1) {
                        separatorView.setVisibility(View.INVISIBLE);
                    } else {
                        separatorView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // For headings the contents ID field carries the category label.
                viewHolder.categoryText.setText(bookName);
            }
        }
        return view;
    }

    /**
     * All book-row holder fields are nulled so code that checks the holder cannot reach views from
     * an earlier layout. The title is single-line with an end ellipsis so long category names stay
     * on one row.
     */
    private View createCategoryTitle(ViewHolder viewHolder) {
        View view = mLayoutInflater.inflate(R.layout.layout_category_list_title, null);
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setLongClickable(false);
        viewHolder.bookThumb = null;
        viewHolder.statusIconNew = null;
        viewHolder.statusIconTimeLimit = null;
        viewHolder.statusIconCloud = null;
        viewHolder.bookTitle = null;
        viewHolder.bookAuto = null;
        viewHolder.bookReadExpiration = null;
        viewHolder.saveCheckBox = null;
        viewHolder.downloadProgressBar = null;
        viewHolder.downloadFilter = null;
        viewHolder.downloadSize = null;
        viewHolder.categoryText = (TextView)view.findViewById(R.id.category_title);
        viewHolder.categoryText.setSingleLine(true);
        viewHolder.categoryText.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * Inflates the row layout given to the constructor and caches its child views; categoryText is
     * nulled because book rows have no heading.
     */
    private View createListView(ViewHolder viewHolder) {
        View view = (View) mLayoutInflater.inflate(mRowResouceId, null);
        viewHolder.bookThumb = (ThumbnailView)view.findViewById(R.id.book_image);
        viewHolder.statusIconNew = (ImageView)view.findViewById(R.id.book_icon_new);
        viewHolder.statusIconTimeLimit = (ImageView)view.findViewById(R.id.book_icon_timelimit);
        viewHolder.statusIconCloud = (ImageView)view.findViewById(R.id.book_icon_cloud);
        viewHolder.bookTitle = (TextView)view.findViewById(R.id.book_title);
        viewHolder.bookReadExpiration = (TextView)view.findViewById(R.id.book_expiration);
        viewHolder.bookAuto = (TextView)view.findViewById(R.id.book_auth);
        viewHolder.saveCheckBox = (CheckBox)view.findViewById(R.id.check_box);
        viewHolder.downloadProgressBar = (ProgressBar)view.findViewById(R.id.download_progressbar);
        viewHolder.downloadFilter = (RelativeLayout)view.findViewById(R.id.download_filter);
        viewHolder.downloadSize = (TextView)view.findViewById(R.id.download_size);
        viewHolder.categoryText = null;
        return view;
    }

    /**
     * Maps mThumbnailStatusOver to the cloud icon: 3 unsupported, 2 downloading (also dims the
     * cover to alpha 153 of 255), 1 cloud, 4 hides the icon. Status 0 sets nothing, so the icon
     * stays invisible from the reset in getView.
     */
    private void setListIconStatus(ViewHolder viewHolder, BookTitleModelSmall book) {
        // 本の状態のアイコン
        if (mThumbnailStatusOver == 3) {	//サポート外の場合
            viewHolder.statusIconCloud.setBackgroundResource(R.drawable.cloud_ios);
            viewHolder.statusIconCloud.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusOver == 2) {	//ダウンロード中の場合
            viewHolder.statusIconCloud.setBackgroundResource(R.drawable.cloud_download);
            viewHolder.statusIconCloud.setVisibility(View.VISIBLE);
            viewHolder.bookThumb.setImageAlpha(153);
        } else if (mThumbnailStatusOver == 1) {	//CLOUDの場合
            viewHolder.statusIconCloud.setBackgroundResource(R.drawable.cloud_in);
            viewHolder.statusIconCloud.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusOver == 4) {	//レイヤが設定されたサムネイル
            // レイヤある場合不可視とする
            viewHolder.statusIconCloud.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The listener receives the drawn image bounds and moves the progress bar and filter onto the
     * cover. It holds the holder it was made for, so each bind replaces it on the thumbnail.
     */
    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder viewHolder) {
        return new OnNotifyImageUpdateListener() {
            @Override
            public void notifyImageUpdate(View aView, int aLeft, int aTop, int aRight, int aBottom) {
                final RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams)viewHolder.downloadProgressBar.getLayoutParams();
                // Centres the bar vertically on the image. For example, top 10, bottom 110 and bar
                // height 20 give 100 / 2 + 10 - 10 = 50.
                lp.topMargin = (aBottom - aTop) / 2 + aTop - (lp.height / 2);
                lp.leftMargin = aLeft;
                lp.width = aRight - aLeft;
                viewHolder.downloadProgressBar.setLayoutParams(lp);

                final RelativeLayout.LayoutParams flp =
                        (RelativeLayout.LayoutParams)viewHolder.downloadFilter.getLayoutParams();
                // The filter covers the image exactly, using its top, left, width and height.
                flp.topMargin = aTop;
                flp.leftMargin = aLeft;
                flp.width = aRight - aLeft;
                flp.height = aBottom - aTop;
                viewHolder.downloadFilter.setLayoutParams(flp);
            }
        };
    }

    /**
     * With no books every position reports disabled, so the empty view shown in place of a row
     * cannot be selected or clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        if ((mBooks != null) && (mBooks.size() > 0)) {
            return super.isEnabled(position);
        }
        return false;
    }
}
