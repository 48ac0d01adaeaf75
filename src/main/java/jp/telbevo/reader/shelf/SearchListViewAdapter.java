/*
 * Adapts a list of book summaries into search-result rows for an Android list, in either a store
 * tab or a shelf tab, with category header rows mixed in. getView picks a row kind from
 * getItemViewType and builds or reuses a view with a ViewHolder. It then fills the row through one
 * of two setListViewShow overloads, which rely on status codes and a time-limit flag held in
 * base-class fields and set by checkIconStatus and checkIsTimeLimit. Taps either toggle edit-mode
 * selection in the parent fragment or go to the registered item click listener. setActiveTab must
 * match the element type of the book list before rows are drawn.
 */
package jp.telbevo.reader.shelf;

import app.display.Logger2;
import app.display.StringUtil;
import app.storage.SortOrder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallCache;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class SearchListViewAdapter extends ShelfViewAdapterBase {

    private static final String LOG_TAG = "SearchListViewAdapter";
    private LayoutInflater mInflater;
    /**
     * Chooses how getView reads each book: the store tab uses the plain summary model, while the
     * shelf tab casts each entry to BookTitleModelSmallSearch.
     */
    private SearchFragment.ACTIVE_SEARCH_TAB mActiveTab = SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE;

    /**
     * Static accessor that the anonymous click listener in createOnClickListener uses to read the
     * current listener at tap time, so a listener set after the rows were built is still used.
     */
    public static AdapterView.OnItemClickListener getOnItemClickListener(SearchListViewAdapter searchListViewAdapter) {
        return searchListViewAdapter.mOnItemClickListener;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = null;

    //コンテンツリストモード
    public enum LIST_MODE {
        LIST_MODE_SHOW,     //コンテンツリスト
        GROUP_MODE_SHOW    // グループリスト
    }
    /**
     * LIST_MODE_SHOW shows titles, volume ranges and group counts; GROUP_MODE_SHOW shows contents
     * names and hides group counts.
     */
    private LIST_MODE mMode = LIST_MODE.LIST_MODE_SHOW;

    protected boolean[] checkedList = null;
    protected ArrayList<String> checkedContentsIdList = new ArrayList<String>();

    //viewer実行済みのコンテンツのアイテムNoを保持
    private int mExecViewerContentsIdx = -1;

    /**
     * コンストラクタ
     *
     * @param context
     * @param books
     */
    public SearchListViewAdapter(Context context, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment parent, LIST_MODE mode) {
        super(context, 0, books, parent);
        Logger2.debug();

        this.mContext = context;
        this.mMode = mode;
        this.mBooks = books;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mParent = parent;
        // Row checkbox id that createOnClickListener looks up inside the tapped row view.
        this.mResourceIdCheckBox = R.id.bookshelf_favorite_checkbox;    //show,gruop共通
        mShelfLayoutInfo = parent.getShelfLayoutInfoInstance();


        //BS内の選択処理用にboolean配列を用意する
        checkedList = new boolean[mBooks.size()];
        // One selection flag per book, all cleared; the array length follows the list size at
        // construction time.
        for (int i = 0; i < mBooks.size(); i++) {
            //初期値:未選択
            checkedList[i] = false;
        }
    }

    private View createListView(SearchListViewAdapter.ViewHolder holder) {
        // Book row: every holder view except categoryText is bound, so the setListViewShow
        // overloads can rely on these fields being non-null for type-0 rows.
        View view = mInflater.inflate(R.layout.bookselfv2_list_basic_row_book, null);

        //Viewを保持
        holder.bookThumb = (ThumbnailView) view.findViewById(R.id.bookshelf_booklist_book_bookthum);
        holder.statusIconCloud = (ImageView) view.findViewById(R.id.bookshelf_booklist_book_downloadmark);
        holder.bookTitle = (TextView) view.findViewById(R.id.bookshelf_booklist_book_title);
        holder.bookAuto = (TextView) view.findViewById(R.id.bookshelf_booklist_book_author);
        holder.bookShelfName = (TextView) view.findViewById(R.id.bookshelf_booklist_book_shelf_name);
        holder.bookSeriesNo = (TextView) view.findViewById(R.id.bookshelf_booklist_book_serial);
        holder.saveCheckBox = (CheckBox) view.findViewById(R.id.bookshelf_favorite_checkbox);
        holder.groupCntIcon = (ImageView) view.findViewById(R.id.group_book_contents_icon);
        holder.groupCntText = (TextView) view.findViewById(R.id.group_book_contents_cnt);
        holder.downloadSize = (TextView) view.findViewById(R.id.download_size_text);
        holder.downloadProgressBar = (ProgressBar) view.findViewById(R.id.booklist_book_progress);
        holder.downloadFilter = (RelativeLayout) view.findViewById(R.id.booklist_book_download_filter);
        holder.statusIconTimeLimit = (ImageView) view.findViewById(R.id.bookshelf_gridviewv3_book_limitmark);

        /*
         * Listは使用しないView
         */
        holder.categoryText = null;

        return view;
    }

    private View createCategoryTitle(SearchListViewAdapter.ViewHolder holder) {
        // Category header row: only categoryText is bound and every book-row field is nulled, so
        // book-row code must never run on a type-1 holder.
        View view = mInflater.inflate(R.layout.bookselfv2_list_base_category_text, null);

        //カテゴリタイトル空欄のクリックリスナをオーバーライドして何もしないようにする。
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setLongClickable(false);

        /*
         * sectionのViewはListのholder,Viewは使用しない。
         */
        holder.bookThumb = null;
        holder.statusIconCloud = null;
        holder.bookTitle = null;
        holder.bookAuto = null;
        holder.bookShelfName = null;
        holder.bookSeriesNo = null;
        holder.saveCheckBox = null;
        holder.groupCntIcon = null;
        holder.groupCntText = null;
        holder.downloadProgressBar = null;
        holder.downloadFilter = null;
        holder.downloadSize = null;
        holder.statusIconTimeLimit = null;

        /*
         * 必要なviewだけ設定
         */
        holder.categoryText = (TextView) view.findViewById(R.id.bookshelf_category_title_text);
        holder.categoryText.setSingleLine(true);
        holder.categoryText.setEllipsize(TextUtils.TruncateAt.END);

        return view;
    }

    private SearchFragment.ACTIVE_SEARCH_TAB getActiveTab() {
        return this.mActiveTab;
    }

    /**
     * Picks the status overlay from mThumbnailStatusOver, the code set in checkIconStatus: 3 shows
     * the device-limit icon, 1 the download icon, 4 treats the row as a group, and 0 leaves the
     * cloud icon as already hidden by the caller. In edit mode the icon is hidden in each case.
     * The store tab ignores the code and always shows the notice icon.
     */
    private void setListIconStatus(SearchListViewAdapter.ViewHolder holder, BookTitleModelSmall book) {
        if(getActiveTab() == SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
            if (mThumbnailStatusOver == 3) {
                holder.statusIconCloud.setBackgroundResource(R.drawable.bslv2_book_devicelimit_big);
                if (((AbstractBSMainFragment) mParent).isEdit()) {
                    holder.statusIconCloud.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusIconCloud.setVisibility(View.VISIBLE);
                }
            } else if (mThumbnailStatusOver == 1) {
                holder.statusIconCloud.setBackgroundResource(R.drawable.download_icon);
                if (((AbstractBSMainFragment) mParent).isEdit()) {
                    holder.statusIconCloud.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusIconCloud.setVisibility(View.VISIBLE);
                }
            } else if(mThumbnailStatusOver == 4)    {

                if (((AbstractBSMainFragment) mParent).isEdit()) {
                    holder.statusIconCloud.setVisibility(View.INVISIBLE);
                    holder.groupCntText.setVisibility(View.INVISIBLE);
                    holder.groupCntIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusIconCloud.setVisibility(View.INVISIBLE);

                    //グループモードではグループ件数アイコンを非表示
                    if(mMode == LIST_MODE.GROUP_MODE_SHOW) {
                        holder.groupCntText.setVisibility(View.INVISIBLE);
                        holder.groupCntIcon.setVisibility(View.INVISIBLE);
                    }
                    else  {
                        holder.groupCntText.setVisibility(View.VISIBLE);
                        holder.groupCntIcon.setVisibility(View.VISIBLE);

                        holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);//グループの場合はtimelimitアイコンは非表示

                        // Widens the count text only when the count has more than three digits,
                        // e.g. 1200 gives "1200" of length 4 and the dimension width, while 999
                        // keeps the layout width.
                        int width = holder.groupCntText.getLayoutParams().width;
                        String cnt = String.valueOf(book.getGroupTitleNum());
                        if(cnt.length()>3) {
                            width = getContext().getResources().getDimensionPixelSize(R.dimen.shelf_group_book_cnt_text_width);
                        }
                        holder.groupCntText.getLayoutParams().width = width;
                        holder.groupCntText.setTextColor(getContext().getResources().getColor(R.color.group_contents_cnt_test_dl_complete));
                        holder.groupCntText.setText(cnt);
                    }
                }
            }
        }
        else {
            //ストアのアイコンは雲
            holder.statusIconCloud.setBackgroundResource(R.drawable.bslv2_book_sland_notice_medium);
            holder.statusIconCloud.setVisibility(View.VISIBLE);
        }
     }

    /**
     * Shows the time-limit icon only outside edit mode and only when checkIsTimeLimit found a
     * non-empty read expiration.
     */
    private void setListIconTimeLimit(SearchListViewAdapter.ViewHolder holder) {
        if (((AbstractBSMainFragment) mParent).isEdit()) {
            holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
        } else {
            if (misTimeLimitIcon) {
                holder.statusIconTimeLimit.setVisibility(View.VISIBLE);
            } else {
                holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills a store-tab row. Each recycled view is reset first, so a null book leaves a blank row
     * instead of the previous row's state. The time-limit icon is never turned on here.
     */
    private void setListViewShow(BookTitleModelSmall book, SearchListViewAdapter.ViewHolder holder) {

        // 現在ローカルにあるかどうかを調べて保持
        getBookStatus(book);
        // 対象のコンテンツが期限付きかどうかを調べて保持
        getBookCheckTimeLimit(book);

        holder.statusIconCloud.setVisibility(View.INVISIBLE);
        holder.saveCheckBox.setChecked(false);
        holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
        if(book == null) {
            return;
        }
        setProgress(holder.downloadProgressBar, book);
        // The dimming filter over the thumbnail follows the progress bar, so both appear or
        // disappear together.
        holder.downloadFilter.setVisibility(holder.downloadProgressBar.getVisibility());
        holder.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(holder));
        ThumbnailLoader.getInstance().setThumbnail(holder.bookThumb, book.getImageURL(), false);
        holder.bookThumb.setFrameBorder(1, 1);
        setListIconStatus(holder, book);
        if (this.mMode == LIST_MODE.LIST_MODE_SHOW) {
            holder.bookTitle.setText(book.getTitle());
            holder.bookAuto.setText(StringUtil.formatAuthorName(book.getAuthorName()));
            // Publish type "5" hides the volume text; the rest show "1巻" when the minimum and
            // maximum volume match (e.g. 3 and 3), otherwise a formatted range (e.g. 1 and 5).
            holder.bookSeriesNo.setVisibility((book.getPublishType().equals("5") ? View.INVISIBLE : View.VISIBLE));
            if (book.getMaxVolNo() == book.getMinVolNo()) {
                holder.bookSeriesNo.setText("1巻");
            } else {
                holder.bookSeriesNo.setText(mContext.getString(R.string.multiple_volume_text,
                        book.getMinVolNo(), book.getMaxVolNo()));
            }
        } else {
            holder.bookTitle.setText(book.getContentsName());
            holder.bookAuto.setText(StringUtil.formatAuthorName(book.getAuthorName()));
        }

    }

    /**
     * Fills a shelf-tab row from a search model. Beyond the store version, it syncs the selection
     * checkbox for contentsId, shows the time-limit icon and shelf name, and sets the
     * download-size text.
     */
    private void setListViewShow(BookTitleModelSmallSearch book, SearchListViewAdapter.ViewHolder holder, String contentsId) {
        // 現在ローカルにあるかどうかを調べて保持
        getBookStatus(book);
        // 対象のコンテンツが期限付きかどうかを調べて保持
        getBookCheckTimeLimit(book);

        holder.statusIconCloud.setVisibility(View.INVISIBLE);
        holder.saveCheckBox.setChecked(false);
        holder.groupCntText.setVisibility(View.INVISIBLE);
        holder.groupCntIcon.setVisibility(View.INVISIBLE);
        holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);

        // Runs before the null check so the checkbox reflects edit-mode selection even when no
        // book data is present.
        checkEditMode(holder.saveCheckBox, contentsId);
        if(book == null) {
            return;
        }
        setProgress(holder.downloadProgressBar, book);
        holder.downloadFilter.setVisibility(holder.downloadProgressBar.getVisibility());
        holder.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(holder));
        ThumbnailLoader.getInstance().setThumbnail(holder.bookThumb, book.getImageURL(), false);
        holder.bookThumb.setFrameBorder(1, 1);

        // Time-limit visibility is set before the status icons, because the group case in
        // setListIconStatus then hides the time-limit icon again for groups in list mode.
        setListIconTimeLimit(holder);
        setListIconStatus(holder, book);

        if (this.mMode == LIST_MODE.LIST_MODE_SHOW) {
            // Group entries show the group title; single contents show their own contents name.
            if(book.isGroupContents(false))  {
                holder.bookTitle.setText(book.getTitle());
            }
            else {
                holder.bookTitle.setText(book.getContentsName());
            }

            holder.bookAuto.setText(StringUtil.formatAuthorName(book.getAuthorName()));
        } else {
            holder.bookTitle.setText(book.getContentsName());
            holder.bookAuto.setText(StringUtil.formatAuthorName(book.getAuthorName()));
        }
        holder.bookShelfName.setVisibility(View.VISIBLE);
        holder.bookShelfName.setText(mContext.getString(R.string.search_result_cratedate, book.getShelfName()));

        // The download-size view is told whether the list is sorted by download size; only an
        // AbstractBSMainFragment parent can report that.
        boolean sort_order_dljson = false;
        if(mParent instanceof AbstractBSMainFragment) {
            sort_order_dljson =  (((AbstractBSMainFragment) mParent).getSortOrder() == SortOrder.ORDER_BY_DL_SIZE);
        }
        ShelfUtil.setDownloadSizeView(holder.downloadSize, book, sort_order_dljson);

    }

    @Override
    public void checkIconStatus(BookTitleModelSmall book) {
        if (mParent.isEdit()) {
            return;
        }
        BookTitleModel.STATUS bookStatus = book.getStatus();

        if (mMode == LIST_MODE.LIST_MODE_SHOW  && book.isGroupContents(false)) {
            mDownloadProgressBarDisp = false;
            mThumbnailStatusOver = 4;
        } else {
            mDownloadProgressBarDisp = true;
            if (book.getSupported() == null || book.getSupported().equals("0")) {
                mThumbnailStatusOver = 3;
            } else {
                if (bookStatus == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                    mThumbnailStatusOver = 0;
                } else {
                    mThumbnailStatusOver = 1;
                }
            }
        }
    }

    @Override
    public void checkIsTimeLimit(BookTitleModelSmall book) {
        String read_expiration = book.getRead_expiration();
        if (read_expiration == null || read_expiration.equals("")) {
            misTimeLimitIcon = false;
        } else {
            misTimeLimitIcon = true;
        }

    }

    /**
     * The listener keeps the contents id and position of the row it was built for. getView
     * attaches a new one on every bind, so a recycled view never keeps a stale id.
     */
    public View.OnClickListener createOnClickListener(final String aContentId, final int aPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AbstractBSMainFragment parent = (AbstractBSMainFragment) mParent;
                // In edit mode a tap only toggles this row's checkbox and mirrors the change into
                // the parent's checked items; normal navigation is skipped.
                if (parent.isEdit()) {
                    CheckBox checks = (CheckBox) v.findViewById(mResourceIdCheckBox);
                    if (checks.isChecked()) {
                        checks.setChecked(false);
                        parent.removeCheckItem(aContentId);
                    } else {
                        checks.setChecked(true);
                        parent.addCheckItem(aContentId);
                    }
                    return;
                }
                if (getOnItemClickListener(SearchListViewAdapter.this) != null) {
                    final ArrayList<BookTitleModelSmall> books = SearchListViewAdapter.this.mBooks;
                    // Locks the book list while forwarding the tap, so the click is handled
                    // against a list that is not being changed at the same time under the same
                    // lock. The call passes a null AdapterView and an id of 0, so the receiver
                    // must rely on position and view.
                    synchronized (books) {
                        int sorting_flag = AbstractBSMainFragment.SORTING_NOT_START;
                        if(mParent instanceof AbstractBSMainFragment) {
                            sorting_flag = ((AbstractBSMainFragment) mParent).getSortingFlg();
                        }
                        // Taps are dropped while the parent reports SORTING_UPDATE, because
                        // positions may not match the list during a re-sort.
                        if (sorting_flag != AbstractBSMainFragment.SORTING_UPDATE) {
                            getOnItemClickListener(SearchListViewAdapter.this).onItemClick(null, v, aPosition, 0);
                        }
                    }
                }
            }
        };
    }

    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final SearchListViewAdapter.ViewHolder holder) {
        return new OnNotifyImageUpdateListener() {
            @Override
            public void notifyImageUpdate(View view, int left, int top, int right, int bottom) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.downloadProgressBar.getLayoutParams();
                params.topMargin = top + (bottom - top) / 2 - params.height / 2;
                params.leftMargin = left;
                params.width = right - left;
                holder.downloadProgressBar.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) holder.downloadFilter.getLayoutParams();
                params.topMargin = top;
                params.leftMargin = left;
                params.width = right - left;
                params.height = bottom -top;
                holder.downloadFilter.setLayoutParams(params);
            }
        };
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    /*
    *
    * カテゴリあることによりリスト表示項目数が追加されるのでオーバーライド
    * 1リストの種類の項目数
    *
    * @return int
    */
    @Override
    public int getViewTypeCount() {
        // Two row kinds: 0 for book rows and 1 for category headers, matching getItemViewType so
        // the list recycles views only within the same kind.
        return 2;
    }

    /*
    *
    * カテゴリあることによりリスト表示項目数が追加されるのでオーバーライド
    * 本・カテゴリかの判定
    *
    * @param position リスト中の参照する位置
    * @return int
    */
    @Override
    public int getItemViewType(int position) {
        // Positions outside the list count as book rows, so the separator check at position + 1 on
        // the last row treats it as followed by a book.
        return ((mBooks != null) && (position < mBooks.size())) ?
                (mBooks.get(position).isCategoryTitle() ? 1 : 0)
                : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // An empty or missing list disables every position.
        if ((mBooks == null) || (mBooks.size() <= 0)) return false;

        return super.isEnabled(position);
    }

    public boolean isExecStac() {
        return true;
    }
    /**
     * Records the opened row and redraws, so getView can check that row's download status.
     */
    public void setExecViewerContentIdx(int index) {
        mExecViewerContentsIdx = index;

        notifyDataSetChanged();
    }




    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        Objects.toString(convertView);
        Logger2.debug();
        String titleid = "";
        SearchListViewAdapter.ViewHolder holder;
        // The status code and progress flag are reset on each bind, so values from the previous
        // row do not carry over.
        mThumbnailStatusOver = 0;
        mDownloadProgressBarDisp = false;

        // An entry whose contents id is "offline" gets a fresh placeholder view without a tag, so
        // if that view is later offered for reuse the tag check below builds a new holder instead
        // of reusing it.
        if ((mBooks != null) && (mBooks.size() > 0) &&
                (mBooks.get(position).getContentsID().equals("offline"))) {
            return mInflater.inflate(R.layout.offline_list_nodata_text, null);
        }

        if (convertView == null || convertView.getTag() == null) {
            holder = new SearchListViewAdapter.ViewHolder();
            if (getItemViewType(position) == 0) {
                convertView = createListView(holder);
                convertView.setOnTouchListener(null);
                convertView.setBackgroundResource(2131099788);
            } else {
                convertView = createCategoryTitle(holder);
            }
            convertView.setTag(holder);
        } else {
            // 存在する場合は、Viewに直接設定された情報を取り出す
            holder = (SearchListViewAdapter.ViewHolder) convertView.getTag();
        }

        BookTitleModelSmallSearch small_search = null;
        BookTitleModelSmall small = null;

        // Array上の情報とViewを関連付ける
        if ((mBooks != null) && (mBooks.size() > 0) && (mBooks.size() > position)) {
            if(getActiveTab() == SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                // In the shelf tab every entry must be a BookTitleModelSmallSearch, or this cast
                // throws.
                small_search = (BookTitleModelSmallSearch) mBooks.get(position);

                titleid = small_search.getContentsID();
                if (small_search.isCategoryTitle() == false) {
                    // Shelf names are resolved from the shelf id on each bind; category headers
                    // have no shelf and are skipped.
                    String shlf_name = ShelfInfo.getInstance().getNameFromshlfId(small_search.getShelfId());
                    small_search.setShelfName(shlf_name);
                }
            }
            else {
                //ストア検索結果は状態によって表示を分ける
                small = mBooks.get(position);

                BookTitleModelSmallCache small_cache = new BookTitleModelSmallCache();
                BookTitleModel book = null;
                // Looks up the fuller cached model for the store entry. When it exists and its
                // status is not normal, the row is drawn from a new summary built from it. The
                // volume range is copied back from the list entry, because the volume text depends
                // on it.
                book = small_cache.getBookTitleModel(small, 3);

                if(book != null && book.getStatus() != BookTitleModel.STATUS.STATUS_NORMAL) {
                    small = new BookTitleModelSmall(book);
                    small.setMinVolNo(mBooks.get(position).getMinVolNo());
                    small.setMaxVolNo(mBooks.get(position).getMaxVolNo());
                }
                titleid = small.getTitleID();
            }
        }

        if(titleid == null) {
            titleid = "";
        }

        // リスト表示
        if ((mBooks != null) && (position < mBooks.size())) {
            mBooks.size();
            Logger2.debug();
            // Keeps the parent's full book list in step with this adapter. Only the sizes are
            // compared, so a list with equal size but different contents is not recopied.
            if(mBooks.size() != mParent.mListAllShelfBooks.size()) {
                mParent.mListAllShelfBooks.clear();
                mParent.mListAllShelfBooks.addAll(mBooks);
            }

            if (getItemViewType(position) == 0) {
                if(getActiveTab() != SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_SHELF) {
                    setListViewShow(small, holder);
                    convertView.setOnClickListener(createOnClickListener(titleid, position));
                    // Store rows return here, so the separator handling below applies only to
                    // shelf rows.
                    return convertView;
                }
                else {
                    setListViewShow(small_search, holder, titleid);
                    convertView.setOnClickListener(createOnClickListener(titleid, position));

                    // A remembered viewer row that is not fully downloaded clears the remembered
                    // index.
                    if(mExecViewerContentsIdx == position) {
                        if(small_search.getStatus() != BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE ) {
                            mExecViewerContentsIdx = -1;
                        }
                    }
                }
                View separator = convertView.findViewById(R.id.bookself_list_separator);
                if (separator != null) {
                    // The divider is hidden when the next row is a category header.
                    if (getItemViewType(position + 1) == 1) {
                        separator.setVisibility(View.INVISIBLE);
                    } else {
                        separator.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Header rows show the entry's id field: the contents id in the shelf tab and the
                // title id in the store tab.
                holder.categoryText.setText(titleid);
            }
        }
        return convertView;
    }


    /**
     * Must be set before the list is drawn with entries of the matching type, because getView
     * casts or reads each entry based on this tab.
     */
    public void setActiveTab(SearchFragment.ACTIVE_SEARCH_TAB tab) {
        mActiveTab = tab;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * Caches the child views of one row. A book row leaves categoryText null and a header row
     * fills only categoryText, so which fields are valid depends on the row's view type.
     */
    public static class ViewHolder {
        ThumbnailView bookThumb;
        ImageView statusIconCloud;
        TextView bookTitle;
        TextView bookAuto;
        TextView bookShelfName;
        TextView bookSeriesNo;
        ImageView groupCntIcon;
        TextView groupCntText;
        TextView downloadSize;
        CheckBox saveCheckBox;
        TextView categoryText;
        ProgressBar downloadProgressBar;
        RelativeLayout downloadFilter;
        ImageView statusIconTimeLimit;
    }
}
