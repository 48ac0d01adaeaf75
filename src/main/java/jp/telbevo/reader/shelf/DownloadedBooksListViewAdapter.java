/*
 * Binds a list of downloaded books, mixed with category heading rows, to Android list rows, and
 * picks one of two inflated layouts from each entry's category flag. For each book row, getView
 * resets the shared per-row status fields and refreshes the shelf name in the model.
 * setListViewShow then fills the row: the status checks fill mThumbnailStatusOver and
 * misTimeLimitIcon, which the icon setters read afterwards, so the checks must run first. Taps go
 * through listeners created on each bind. In edit mode a tap toggles the checkbox and the parent's
 * checked items; otherwise it passes the position to the registered item click listener. Thumbnail
 * draw callbacks move the progress bar and dimming filter over the drawn image.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

import app.display.Logger2;
import app.display.StringUtil;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

/**
 * List adapter for downloaded books that mixes two row kinds: category title rows (view type 1)
 * and book rows (view type 0). Rows are rebuilt from mBooks on every getView call.
 */
public class DownloadedBooksListViewAdapter extends ShelfViewAdapterBase  {

    private static final String LOG_TAG = "FenbeVikListViewAdapter";
    /**
     * This is only a default; the constructor always replaces it. In LIST_MODE_SHOW a grouped
     * entry gets status 4 and shows its group title and count badge. In GROUP_MODE_SHOW every
     * entry is treated as a single book.
     */
    private DownloadedBooksListViewAdapter.LIST_MODE mMode = DownloadedBooksListViewAdapter.LIST_MODE.LIST_MODE_SHOW;

    /**
     * One flag per entry of mBooks, sized once in the constructor; it is not resized if the list
     * later grows or shrinks.
     */
    protected boolean[] checkedList = null;
    protected ArrayList<String> checkedContentsIdList = new ArrayList<String>();

    // 書籍クリック処理イベントリスナ.
    private AdapterView.OnItemClickListener mOnItemClickListener = null;

    /**
     * 期限切れアイコン表示用フラグ.
     */
    protected boolean misTimeLimitIcon = false;

    /**
     * Set once in the constructor from the context's layout inflater service, and used by both row
     * builders.
     */
    private LayoutInflater mInflater;
    /**
     * Position of the book whose viewer was launched, or -1 for none. getView resets it to -1 once
     * that book is no longer fully downloaded.
     */
    private int mExecViewerContentsIdx = -1;


    /**
     * list must not be null, because its size is read here. parent is typed as
     * AbstractBSBaseFragment, but the icon setters and the click listener cast mParent to
     * AbstractBSMainFragment. Any other fragment type therefore fails with ClassCastException when
     * rows are bound or tapped.
     */
    public DownloadedBooksListViewAdapter(Context context, ArrayList<BookTitleModelSmall> list, AbstractBSBaseFragment parent,
                                            DownloadedBooksListViewAdapter.LIST_MODE mode) {
        super(context, 0, list, parent);
        Logger2.trace();

        mContext = context;

        mMode = mode;

        // リストを保存.
        mBooks = list;

        mInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mParent = parent;

        // チェックボックス自動設定用
        mResourceIdCheckBox = R.id.save_checkbox;

        mShelfLayoutInfo = parent.getShelfLayoutInfoInstance();

        // All flags start false, so nothing is checked when the adapter is created.
        checkedList = new boolean[mBooks.size()];
        // The array size matches mBooks at construction time, category rows included. An index
        // into checkedList is therefore a position in the list as it was then.
        for (int i = 0; i < mBooks.size(); i++) {
            checkedList[i] = false;
        }
    }

    /**
     * カテゴリータイトルのView作成
     * @param vh ViewHolder
     * @return ListViewに設定するView
     */
    private View createCategoryTitle(ViewHolder vh) {
        // Category rows keep only categoryText; every other holder field is nulled so that
        // book-row code cannot touch stale views.
        View gridView = mInflater.inflate(R.layout.list_download_books_category_category_item, null);

        // Clicks and long clicks are cleared so category rows never react as books do.
        gridView.setOnClickListener(null);
        gridView.setOnLongClickListener(null);
        // This line must follow the listener call. Setting a long-click listener, even a null one,
        // marks the view long-clickable, and this explicit false undoes that.
        gridView.setLongClickable(false);

        vh.bookThumb = null;
        vh.statusIconCloud = null;
        vh.bookTitle = null;
        vh.bookAuto = null;
        vh.bookShelfName = null;
        vh.saveCheckBox = null;
        vh.groupCntIcon = null;
        vh.groupCntText = null;
        vh.downloadProgressBar = null;
        vh.downloadFilter = null;
        vh.downloadSize = null;
        vh.statusIconTimeLimit = null;

        // カテゴリータイトルの表示
        vh.categoryText = (TextView) gridView.findViewById(R.id.deownload_category);
        // The heading stays on one line and is cut with an ellipsis at the end when it is too
        // wide.
        vh.categoryText.setSingleLine(true);
        vh.categoryText.setEllipsize(TextUtils.TruncateAt.END);

        return gridView;
    }

    /**
     * 書籍リストのView作成
     * @param vh ViewHolder
     * @return ListViewに設定するView
     */
    private View createListView(ViewHolder vh) {
        // Every findViewById below must find its view in this layout. setListViewShow calls
        // methods on each of these fields, except categoryText, without null checks.
        View gridView = mInflater.inflate (R.layout.download_list_item_simple, null);

        vh.bookThumb = (ThumbnailView) gridView.findViewById(R.id.list_view_thumbView);
        vh.statusIconCloud = (ImageView) gridView.findViewById(R.id.download_view_status_icon);
        vh.bookTitle = (TextView) gridView.findViewById(R.id.download_view_book_title);
        vh.bookAuto = (TextView) gridView.findViewById(R.id.download_view_book_author);
        vh.bookShelfName = (TextView) gridView.findViewById(R.id.download_view_shelf);
        vh.saveCheckBox = (CheckBox) gridView.findViewById(R.id.save_checkbox);
        vh.groupCntIcon = (ImageView) gridView.findViewById(R.id.downloaded_view_group_cnt_icon);
        vh.groupCntText = (TextView) gridView.findViewById(R.id.downloaded_view_group_cnt_text);
        vh.downloadSize = (TextView) gridView.findViewById(R.id.download_view_download_size);
        vh.downloadProgressBar = (ProgressBar) gridView.findViewById(R.id.download_view_progressbar);
        vh.downloadFilter = (RelativeLayout) gridView.findViewById(R.id.download_view_filter);
        vh.statusIconTimeLimit = (ImageView) gridView.findViewById(R.id.download_view_status_icon_timelimit);

        // Book rows have no category text. Clearing it keeps the holder consistent with the row
        // kind.
        vh.categoryText = null;

        return gridView;
    }

    /**
     * リスト/グループのアイコン情報設定
     * @param vh ViewHolder
     * @param model 書籍情報
     */
    private void setListIconStatus(ViewHolder vh, BookTitleModelSmall model) {

        // mThumbnailStatusOver is set by checkIconStatus: 3 means unsupported on this device, 1
        // means not yet downloaded, 4 means a group title, and 0 means no overlay. In edit mode
        // every icon is hidden so the checkbox is not covered.
        if (mThumbnailStatusOver == 3) {
            // 端末サポート外の場合提供終了アイコンを表示
            vh.statusIconCloud.setBackgroundResource(R.drawable.n_main_shelf_store_icon_end);
            // Edit mode is read from the parent on each bind. Turning edit mode on or off
            // therefore changes these icons only when the rows are bound again.
            if (((AbstractBSMainFragment) mParent).isEdit()) {
                vh.statusIconCloud.setVisibility(View.INVISIBLE);
            } else {
                vh.statusIconCloud.setVisibility(View.VISIBLE);
            }
        } else if (mThumbnailStatusOver == 1) {
            // クラウドアイコン表示. ダウンロードが完了していない場合.
            vh.statusIconCloud.setBackgroundResource(R.drawable.n_main_shelf_download_icon);
            if (((AbstractBSMainFragment) mParent).isEdit()) {
                vh.statusIconCloud.setVisibility(View.INVISIBLE);
            } else {
                vh.statusIconCloud.setVisibility(View.VISIBLE);
            }
        } else if (mThumbnailStatusOver == 4) {
            //グループタイトルアイコン表示
            if (((AbstractBSMainFragment) mParent).isEdit()) {
                vh.statusIconCloud.setVisibility(View.INVISIBLE);
                vh.groupCntText.setVisibility(View.INVISIBLE);
                vh.groupCntIcon.setVisibility(View.INVISIBLE);
            } else {
                vh.statusIconCloud.setVisibility(View.INVISIBLE);
                // In group mode the count badge is hidden because the rows are already the members
                // of a group.
                if (mMode == DownloadedBooksListViewAdapter.LIST_MODE.GROUP_MODE_SHOW) {
                    // グループ表示中の場合は"＋"/"-"/冊数表示しない.

                    vh.groupCntText.setVisibility(View.INVISIBLE);
                    vh.groupCntIcon.setVisibility(View.INVISIBLE);
                } else {
                    vh.groupCntText.setVisibility(View.VISIBLE);
                    vh.groupCntIcon.setVisibility(View.VISIBLE);
                    // setListIconTimeLimit has already set the time-limit icon, because it runs
                    // first. Hiding it here means a group badge always wins over the time-limit
                    // icon on the same row.
                    vh.statusIconTimeLimit.setVisibility(View.INVISIBLE);

                    // The group count is turned into text first, so its number of digits, not its
                    // value, decides the badge width below.
                    String cnt = String.valueOf(model.getGroupTitleNum());
                    int txt_width = vh.groupCntText.getLayoutParams().width;
                    // Counts of 4 or more digits, such as 1000, need the wider badge dimension.
                    // Shorter counts keep the width the layout already has.
                    if (cnt.length() > 3) {
                        // 4文字以上の場合
                        txt_width
                                = getContext().getResources().getDimensionPixelSize(R.dimen.group_cnt_icon_4char);
                    }
                    // The width is always written back. A recycled row therefore keeps whatever
                    // width it had before unless this branch widens it.
                    vh.groupCntText.getLayoutParams().width = txt_width;
                    // The colour and the count are written on every bind, so a recycled row never
                    // shows the previous group's number.
                    vh.groupCntText.setTextColor(getContext().getResources().getColor(R.color.shelf_all_book_shelf_name_color));
                    vh.groupCntText.setText(cnt);
                }
            }
        }
    }

    /**
     * 期限付きアイコン表示
     * @param vh ViewHolder
     */
    private void setListIconTimeLimit(ViewHolder vh) {
        // Reads misTimeLimitIcon, which checkIsTimeLimit sets. The edit-mode check comes first, so
        // the icon never shows beside a row's checkbox.
        if (((AbstractBSMainFragment) mParent).isEdit()) {
            vh.statusIconTimeLimit.setVisibility(View.INVISIBLE);
        } else {
            if (misTimeLimitIcon) {
                vh.statusIconTimeLimit.setVisibility(View.VISIBLE);
            } else {
                vh.statusIconTimeLimit.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * ListView設定
     * @param model 書籍情報
     * @param vh Viewholder
     * @param contentsId 書籍ID
     */
    private void setListViewShow(BookTitleModelSmallSearch model, ViewHolder vh, String contentsId) {
        // These calls presumably fill mThumbnailStatusOver and misTimeLimitIcon through the base
        // class. The icon setters below read those fields, so the calls must come first.
        getBookStatus(model);
        getBookCheckTimeLimit(model);

        // Everything is reset to hidden first because views are recycled and may still carry
        // another book's state.
        vh.statusIconCloud.setVisibility(View.INVISIBLE);
        // The checkbox is cleared before checkEditMode, so whatever that call sets for contentsId
        // is the final state for this bind. Swapping the two lines would wipe its result.
        vh.saveCheckBox.setChecked(false);
        vh.groupCntText.setVisibility(View.INVISIBLE);
        vh.groupCntIcon.setVisibility(View.INVISIBLE);
        vh.statusIconTimeLimit.setVisibility(View.INVISIBLE);

        checkEditMode(vh.saveCheckBox, contentsId);

        if (model != null) {
            // The filter on the next line copies whatever visibility the bar ends up with, so this
            // call must come first.
            setProgress(vh.downloadProgressBar, model);
            // The dimming filter follows the progress bar's visibility, so it is shown only while
            // a download is in progress.
            vh.downloadFilter.setVisibility(vh.downloadProgressBar.getVisibility());
            // A new listener tied to this holder replaces the thumbnail's old one. When a recycled
            // thumbnail draws, it then positions this row's progress bar and filter, not those of
            // the row it showed before.
            vh.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(vh));
            //サムネイル設定
            ThumbnailLoader.getInstance().setThumbnail(vh.bookThumb,
                    model.getImageURL(), false);
            vh.bookThumb.setFrameBorder(1, 1);

            // 期限付きアイコン設定
            setListIconTimeLimit(vh);

            //アイコン設定
            setListIconStatus(vh, model);

            // In normal mode a grouped entry shows its group title. In group mode each member
            // shows its own contents name.
            if (mMode == DownloadedBooksListViewAdapter.LIST_MODE.LIST_MODE_SHOW) {
                // 通常モード表示の場合.
                if (model.isGroupContents(false)) {
                    // グループ化されたコンテンツの場合はグループタイトルを表示。
                    vh.bookTitle.setText(model.getTitle());
                } else {
                    // グループ化されていない場合.

                    // コンテンツ名.
                    vh.bookTitle.setText(model.getContentsName());
                }
                // 著者名.
                vh.bookAuto.setText(StringUtil.formatAuthorName(model.getAuthorName()));
            } else {
                // コンテンツ名.
                vh.bookTitle.setText(model.getContentsName());
                // 著者名.
                vh.bookAuto.setText(StringUtil.formatAuthorName(model.getAuthorName()));
            }

            // 本棚名表示.
            vh.bookShelfName.setVisibility(View.VISIBLE);
            // getView wrote the shelf name into the model just before this call. Category rows
            // never reach this line.
            vh.bookShelfName.setText(mContext.getString(R.string.shelf_name, model.getShelfName()));
            //ダウンロードサイズ表示
            ShelfUtil.setDownloadSizeView(vh.downloadSize, model, true);
        }
    }


    /**
     * 各書籍のステータス情報を判定.
     * @param model 書籍情報
     */
    @Override
    public void checkIconStatus(BookTitleModelSmall model) {
        // In edit mode the previous status values are left unchanged. getView, however, resets
        // them to 0 and false before each row.
        if (mParent.isEdit()) {
            // 編集中の場合は何もしない.
            return ;
        }

        // status is used only in the supported branch. In normal mode a grouped entry takes status
        // 4 whatever its download state.
        BookTitleModel.STATUS status = model.getStatus();
        // ダウンロードコンテンツ画面、グループ表示の場合.
        if (mMode == DownloadedBooksListViewAdapter.LIST_MODE.LIST_MODE_SHOW
                     && model.isGroupContents(false)) {
            // プログレスバーを表示しない.
            mDownloadProgressBarDisp = false;
            // サムネイル上に表示するステータスアイコンを設定 -> コンテンツ数を表示
            mThumbnailStatusOver = 4;
        } else {
            // プログレスバーを表示する.
            mDownloadProgressBarDisp = true;
            // 端末サポート対象のコンテンツの場合.
            if (model.getSupported() != null && (!model.getSupported().equals("0"))) {
                // A supported title shows no overlay once it is fully downloaded, and a cloud icon
                // otherwise. A null supported flag or "0" counts as unsupported.
                if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                    // Example: supported "1" with STATUS_DOWNLOAD_COMPLETE gives 0. Supported "1"
                    // while still downloading gives 1. A null supported value gives 3.
                    mThumbnailStatusOver = 0;
                } else {
                    // ダウンロードアイコンを表示する.
                    mThumbnailStatusOver = 1;
                }
            } else {
                // 端末未サポート(提供終了)の場合は提供終了アイコンを表示する.
                mThumbnailStatusOver = 3;
            }
        }
    }

    /**
     * ダウンロードコンテンツのTimeLimitを判定.
     * @param model 書籍情報
     */
    @Override
    public void checkIsTimeLimit(BookTitleModelSmall model) {
        // Cleared first so that a true left by the previous row cannot carry over to a title with
        // no expiration.
        misTimeLimitIcon = false;

        // 期限付きコンテンツ判定.
        String timeLimit = model.getRead_expiration();

        // Any non-empty expiration string marks the title as time-limited. The value itself is not
        // parsed.
        if (timeLimit != null && !timeLimit.equals("")) {
            misTimeLimitIcon = true;
        }
    }


    /**
     * クリック処理用のリスナを生成 .
     * @param contentId コンテンツID
     * @param position 位置
     * @return OnClickListener.
     */
    public View.OnClickListener createOnClickListener(final String contentId, final int position) {
        // In edit mode a tap toggles the checkbox and keeps the parent's checked set in step with
        // it. Outside edit mode a tap opens the item, except while sorting is updating.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent is cast, and isEdit is read, at tap time. A row bound before edit
                // mode began therefore acts as a checkbox once edit mode is on.
                AbstractBSMainFragment mainFragment = (AbstractBSMainFragment) (mParent);
                // 編集中の場合.
                if (mainFragment.isEdit()) {
                    // The checkbox is found inside the tapped row using the id stored in the
                    // constructor, not through the holder.
                    CheckBox cb = (CheckBox)view.findViewById(mResourceIdCheckBox);
                    // checkedされている場合.
                    if (cb.isChecked() == true) {
                        cb.setChecked(false);
                        // The checkbox and the parent's checked set change together. Adds and
                        // removes use the same contentId, captured when the row was bound.
                        mainFragment.removeCheckItem(contentId);
                    } else {
                        // checkされていない場合.
                        cb.setChecked(true);
                        mainFragment.addCheckItem(contentId);
                    }
                } else {  // 編集中でない場合.
                    // クリックリスナがセットされていれば実行.
                    if (getOnItemClickListener(DownloadedBooksListViewAdapter.this) != null) {
                        // The lock on mBooks keeps the position from being dispatched while
                        // another holder of the same lock changes the list.
                        synchronized(mBooks){
                            // Starts at SORTING_NOT_START, which lets the tap through unless the
                            // parent reports SORTING_UPDATE.
                            int sortingFlg = AbstractBSMainFragment.SORTING_NOT_START;
                            if (mParent instanceof AbstractBSMainFragment) {
                                sortingFlg = ((AbstractBSMainFragment)mParent).getSortingFlg();
                            }
                            // During SORTING_UPDATE the tap is dropped, not queued, so the user
                            // must tap again once sorting ends.
                            if ( sortingFlg != AbstractBSMainFragment.SORTING_UPDATE) {
                                // The listener receives a null AdapterView and id 0, so it must
                                // rely only on view and position. position was captured when the
                                // row was bound, so it refers to the list as it was then.
                                getOnItemClickListener(DownloadedBooksListViewAdapter.this).onItemClick(null, view, position, 0);
                            }
                        }
                    }
                }
            }

        };
    }


    /**
     * ImageView描写時にリスナーよりProgressBarの表示位置
     * @param holder ViewHolder
     * @return OnNotifyImageUpdateListenerを返す
     */
    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder holder) {
        // The overlays are laid over the drawn thumbnail bounds. Example: with top=10 and
        // bottom=110 the centre is 60, so a bar 20 high gets topMargin 50.
        OnNotifyImageUpdateListener listener = new OnNotifyImageUpdateListener() {
            // サムネイル描写時にdownloadProgressBar,download_viewフィルタValueを設定
            @Override
            public void notifyImageUpdate(View view, int left , int top, int right, int bottom) {
                // The cast needs the progress bar to sit inside a RelativeLayout in the row
                // layout. The same holds for the filter below.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.downloadProgressBar.getLayoutParams();

                int param_height = bottom - top;
                // Integer division drops the remainder. A thumbnail from top 11 to bottom 110 is
                // 99 high, half of that is 49, so the centre is taken as 60.
                int pb_top = (int)((param_height / 2) + top);
                params.topMargin =  pb_top - params.height / 2;
                params.leftMargin = left;
                // The bar starts at the image's left edge and spans its drawn width. For example,
                // left 8 and right 88 give a width of 80 pixels.
                params.width = right - left;

                holder.downloadProgressBar.setLayoutParams(params);

                RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams)holder.downloadFilter.getLayoutParams();
                // The filter covers exactly the drawn bounds, so the dimming matches the thumbnail
                // and not the whole row.
                frameParams.topMargin = top;
                frameParams.leftMargin = left;
                frameParams.width = right - left;
                frameParams.height = bottom - top;
                holder.downloadFilter.setLayoutParams(frameParams);
            }
        };

        return listener;
    }


    @Override
    public int getCount() {
        // Counts every entry, category headings included, so the positions passed to getView and
        // getItemViewType index mBooks directly.
        return mBooks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getView relies on the fallback below, because it asks for position + 1 even on the last
        // row.
        if (mBooks != null && position < mBooks.size()) {
            // Type 1 is a category title and type 0 is a book. Positions outside the list fall
            // back to 0.
            return mBooks.get(position).isCategoryTitle() ? 1 : 0;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Objects.toString(convertView);
        Logger2.trace();
        View gridView = convertView;
        // Per-row status fields are shared adapter state, so they are reset before each row is
        // bound.
        mThumbnailStatusOver = 0;
        mDownloadProgressBarDisp = false;

        // holderが使い回されない場合は、作成しtagにholderをセット. 使い回される場合は、tagをholderへ設定.
        ViewHolder holder = null;
        // A new holder is made only for a fresh row. A recycled row brings back the holder stored
        // in its tag when it was first inflated.
        if (gridView == null) {
            holder = new ViewHolder();

            // The view type is fixed when the row is inflated. Recycled views arrive with the same
            // type, because getViewTypeCount reports 2 types.
            if (getItemViewType(position) == 0) {
                gridView = createListView(holder);
                gridView.setOnTouchListener(null);
                // Book rows get the shelf background colour and no touch listener. Category rows
                // keep whatever their own layout gives them.
                gridView.setBackgroundResource(R.color.shelf_color);
            } else {
                gridView = createCategoryTitle(holder);
            }
            gridView.setTag(holder);
        } else {
            holder = (ViewHolder) gridView.getTag();
        }
        // These are the defaults when the position has no entry: an empty ID and no model.
        String baseContentsId = "";
        BookTitleModelSmallSearch bm = null;
        if (null != mBooks && mBooks.size() > 0 && mBooks.size() > position) {
            // Every entry must be a BookTitleModelSmallSearch, category headings included, or this
            // cast throws ClassCastException.
            bm = (BookTitleModelSmallSearch)mBooks.get(position);

            // ContentsIDを取得.
            baseContentsId = bm.getContentsID();
            int shlfId = -1;
            String shlfName = null;
            // Category headings have no shelf, so they skip the lookup and keep shlfId at -1.
            if (!bm.isCategoryTitle()) {
                shlfId = bm.getShelfId();
                // The shelf name is looked up again on every bind and written back into the model
                // for display.
                shlfName = ShelfInfo.getInstance().getNameFromshlfId(shlfId);
                bm.setShelfName(shlfName);
            }
        }
        // getContentsID may return null. The empty string keeps the click listener and category
        // text safe.
        if (baseContentsId == null) {
            baseContentsId = "";
        }

        if (mBooks != null && position < mBooks.size()) {
            mBooks.size();
            Logger2.trace();
            if (getItemViewType(position) == 0) {
                setListViewShow(bm, holder, baseContentsId);
                // The click listener is rebuilt on each bind, so it carries this row's position
                // and ID and not those of the row the view last showed.
                gridView.setOnClickListener(createOnClickListener(baseContentsId, position));

                // Example: after setExecViewerContentIdx(3), the index stays 3 while row 3 is
                // STATUS_DOWNLOAD_COMPLETE. The first bind of row 3 that finds any other status
                // resets it to -1. The check runs only when that row is bound.
                if (mExecViewerContentsIdx == position) {
                    if (bm.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                        // ビューワー起動中.
                    } else {
                        // 初期化.
                        mExecViewerContentsIdx = -1;
                    }
                }
                // The separator is looked up by id each time and may be missing, hence the null
                // check.
                View line = gridView.findViewById(R.id.download_books_line);
                if (line != null) {
                    // 次項目がカテゴリータイトルの時はセパレータを非表示にする.
                    if (getItemViewType(position + 1) == 1) {
                        line.setVisibility(View.INVISIBLE);
                    } else {
                        line.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // For category rows, the contents ID field carries the category label text.
                holder.categoryText.setText(baseContentsId);
            }
        }

        return gridView;
    }

    /**
     * Must match the two values getItemViewType returns, 0 and 1, so a recycled view is handed
     * back only to a row of its own kind.
     */
    @Override
    public int getViewTypeCount() {
        // 2種類分.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // リストにデータがあるとタッチ可能.
        if (mBooks != null && mBooks.size() > 0) {
            // With an empty list every position is disabled. Otherwise the base class decides, so
            // category rows are not disabled here.
            return super.isEnabled(position);
        } else {
            return false;
        }
    }


    /**
     * スタックを使うかどうか.
     * @return 使う場合はtrue
     */
    public boolean isExecStac() {
        // Always returns true; no state is read.
        return true;
    }


    /**
     * One of the two row builders fills each holder, which is then kept in the row's tag. For
     * headings only categoryText is set; for books every field except categoryText is set.
     */
    public static class ViewHolder {
        ThumbnailView bookThumb;
        ImageView statusIconCloud;
        TextView bookTitle;
        TextView bookAuto;
        TextView bookShelfName;
        CheckBox saveCheckBox;
        ImageView groupCntIcon;
        TextView groupCntText;
        ProgressBar downloadProgressBar;
        RelativeLayout downloadFilter;
        TextView downloadSize;
        ImageView statusIconTimeLimit;
        TextView categoryText;
    }

    /**
     * 全一覧リスト表示モード.
     */
    public static enum LIST_MODE {
        /** 通常モード表示モード. */
        LIST_MODE_SHOW,
        /** グループ表示モード. */
        GROUP_MODE_SHOW
    }

    //
    // リスナ関係の処理.
    //
    /**
     * 書籍をクリックした際のリスナ設定.
     * @param clickListener 書籍クリックのリスナ
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        // The listener is read when a row is tapped, not when it is bound, so one set or replaced
        // later also applies to rows already on screen. A null listener turns off item clicks
        // outside edit mode.
        mOnItemClickListener = clickListener;
    }

    /**
     * 書籍クリック処理リスナを取得.
     * @param adapter DownloadedBooksListViewAdapterクラス
     * @return 書籍クリック時のリスナイベント.
     */
    public static AdapterView.OnItemClickListener getOnItemClickListener(DownloadedBooksListViewAdapter adapter) {
        // Static accessor used by the click listener; adapter must not be null.
        return adapter.mOnItemClickListener;
    }

    /**
     * ビューワー起動時の位置をセット.
     * @param contentsIdx コンテンツのインデックス
     */
    public void setExecViewerContentIdx(int contentsIdx) {
        // Pass -1 to clear it. If the stored position is not fully downloaded, getView resets it
        // at that row's next bind.
        mExecViewerContentsIdx = contentsIdx;
        // A refresh is needed so getView can re-check this index against the download status.
        notifyDataSetChanged();
    }
}
