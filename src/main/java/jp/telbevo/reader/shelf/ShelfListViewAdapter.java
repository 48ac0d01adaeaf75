/*
 * Supplies the rows of a bookshelf list: each entry of the inherited book list becomes either a
 * book row or a category header row. A single empty-state view stands in when the shelf has no
 * books. getView reuses a ViewHolder per row, resets the row to neutral defaults, runs the
 * inherited status calls, then draws icons, title, author, download size and progress. Per-row
 * listeners debounce clicks through a stored start time outside edit mode, toggle check items in
 * edit mode, and drop clicks while the main fragment reports a sort update. A thumbnail bounds
 * callback lays the progress bar and its filter over the loaded image.
 */
package jp.telbevo.reader.shelf;

import app.storage.SortOrder;
import app.display.Logger2;
import app.display.StringUtil;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class ShelfListViewAdapter extends ShelfViewAdapterBase
{

    /**
     * Row unit height handed to the shared layout info as the grid thumbnail height in the
     * constructor, unless the shelf is empty, in which case it is overwritten with 0.
     */
    private static int LIST_ROW_UNIT_HEIGHT = 100;

    // 連続クリック防止用の前回クリック時刻
    private long mEventStartTime = 0;

    // デバッグ用
    private static final String LOG_TAG = "ListViewAdapter";

    /**
     * Neither this array nor the list below is read or written anywhere in this class.
     */
    protected boolean[] checkedList = null;

    protected ArrayList<String> checkedContentsIdList = new ArrayList<String>();

    // リスナー
    protected AdapterView.OnItemClickListener mOnItemClickListener = null;
    /**
     * Both listeners stay null until registered through the setters below; the row handlers check
     * for null and then do nothing.
     */
    protected AdapterView.OnItemLongClickListener mOnItemLongClickListener = null;

    // EmptyView
    protected View mEmptyView = null;

    /**
     * Colour resolved from the thumbFilter resource in the constructor and used only to build the
     * touch highlight filter.
     */
    private int BOOK_THUMBNAIL_IMAGE_WHITE = 0;

    /**
     * SRC_ATOP filter laid over a pressed thumbnail by the touch listener and removed again on
     * release.
     */
    PorterDuffColorFilter clf = null;

    /**
     * Layout inflated for book rows; category rows always use the fixed favorite_list_category_row
     * layout instead.
     */
    protected int mRowResouceId;

    /**
     * コンストラクタ
     * @param aContext 
     * @param aRowResouceId
     * @param aEntries　
     * @param shelfFragment
     */
    public ShelfListViewAdapter(
            Context aContext, 
            int aRowResouceId, 
            ArrayList<BookTitleModelSmall> aEntries, 
            AbstractBSBaseFragment shelfFragment)
    {
        // The base constructor must run first, because mParent and mBooks, read below, come from
        // it.
        super(aContext, aRowResouceId, aEntries, shelfFragment);
        Logger2.trace();

        BOOK_THUMBNAIL_IMAGE_WHITE = aContext.getColor(R.color.thumbFilter);
        clf = new PorterDuffColorFilter(BOOK_THUMBNAIL_IMAGE_WHITE, PorterDuff.Mode.SRC_ATOP); 
        this.mRowResouceId = aRowResouceId;
        mLayoutInflater = (LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mResourceIdCheckBox = R.id.checkBox1;
        mResourceIdThumbnail = R.id.imageView;

        mShelfLayoutInfo = mParent.getShelfLayoutInfoInstance();
        // Every row gets the fixed unit height of 100 here; the empty-shelf branch below then
        // zeroes both dimensions.
        mShelfLayoutInfo.setGridThumbnailHeight(LIST_ROW_UNIT_HEIGHT);

        // The shelf ID is kept so getView can decide which empty-view variant to build.
        mShelfID = shelfFragment.getCurShelfID();

        //本棚に何も入ってないのときのためWidth/HeightをZeroにしてしておく
        if (mBooks.isEmpty()) {
            mShelfLayoutInfo.setGridThumbnailWidth(0) ;
            mShelfLayoutInfo.setGridThumbnailHeight(0) ;
            if(shelfFragment instanceof AbstractBSMainFragment){
                // Only a main fragment can supply an empty view; for any other fragment it stays
                // null and getCount reports 0 rows for an empty shelf.
                mEmptyView = ((AbstractBSMainFragment)shelfFragment).createEmptyView();
            } else {
                mEmptyView = null;
            }
        }
    }

    public boolean isExecStac() {
        return true;
    }    

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for book rows and 1 for category title rows, so the list recycles each
        // only into rows of its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        int ret = 0;

        // Positions past the end, or a null list, fall back to type 0; getView's separator check
        // relies on this when it asks about the row after the last one.
        if ((mBooks != null) && (position < mBooks.size()))
        {
            BookTitleModelSmall book = mBooks.get(position);
            ret = book.isCategoryTitle() ? 1 : 0;
        }

        return ret;
    }


    @Override
    public int getCount()
    {
        // An empty shelf reports one row when an empty view exists, so the list still calls
        // getView, which then returns that view for position 0.
        if (mBooks == null || mBooks.size() == 0) {
            if (mEmptyView != null) {
                return 1;
            }else{
                return 0;
            }
        }

        return mBooks.size();
    }

    /**
     * Static accessors let the anonymous click listener read and update this adapter's last
     * accepted click time.
     */
    public static long getEventStartTime(ShelfListViewAdapter adapter)
    {
        return adapter.mEventStartTime;
    }

    public static void setEventStartTime(ShelfListViewAdapter adapter, long aTime)
    {
        adapter.mEventStartTime = aTime;
    }

    @Override
    public View getView(final int aPosition, View aConvertView, ViewGroup aParent)
    {        
        View view = aConvertView;
        ViewHolder holder = null;

        // サムネイルステータス・サムネイルプログレスバー 初期化
        mThumbnailStatusOver = 0;
        mThumbnailStatusAbove = 0;
        mDownloadProgressBarDisp = false;

        if (view == null)
        {            
            holder = new ViewHolder();
            // With a null convert view, the type picks the layout; on an empty shelf this still
            // inflates a book row, but the method then returns mEmptyView instead.
            if (getItemViewType(aPosition) == 0)
            {
                view = createListView(holder);

                // A new book row starts with no touch listener and a transparent background; the
                // touch listener is attached later only when the checkbox is hidden.
                view.setOnTouchListener(null);
                view.setBackgroundResource(R.color.transparent);
            }
            else
            {
                view = createCategoryTitle(holder);
            }
            view.setTag(holder);
        }
        else
        {
            // A recycled view already carries the holder set when it was created, and with two
            // view types it is always of the same kind.
            holder = (ViewHolder)view.getTag();
        }

        BookTitleModelSmall book = null;

        String categoryOrTitle = "";

        if ((mBooks != null) && (mBooks.size() > 0))
        {
            if (mBooks.size() > aPosition)
            {
                book = mBooks.get(aPosition);
                // The contents ID serves both as the key for check items and as the header text of
                // a category row.
                categoryOrTitle = book.getContentsID();
                mGroupInfo = book.isGroupContents(((AbstractBSBaseFragment) mParent).mIsNeedNew);
            }
            else
            {
                // A position beyond the list is returned untouched, without binding any data.
                return view;
            }
        } else if (mEmptyView != null) {
            // EmptyView対応
            // ShelfIDが1と3の本棚には追加ボタンを付ける
            if (mShelfID == 1 || mShelfID == 3 ){
                // Shelves 1 and 3 get the empty view with a button; every other shelf gets the
                // plain one.
                ShelfUtil.setupEmptyViewWithButton(mEmptyView, mShelfLayoutInfo);
            }else{
                ShelfUtil.setupEmptyView(mEmptyView, mShelfLayoutInfo);
            }
            return mEmptyView;
        }

        if (categoryOrTitle == null)
        {
            // A null contents ID becomes empty so the checkbox check and the header text never
            // receive null.
            categoryOrTitle = "";
        }

        if ((mBooks != null) && (aPosition < mBooks.size()))
        {
            if (getItemViewType(aPosition) == 0)
            {
                // Fills the inherited status fields for this book; setListIconStatus reads them
                // after the row has been reset.
                getBookStatus(book);

                // Recycled rows can keep dimmed alpha, a colour filter, visible icons or a ticked
                // box from another book, so all of these are reset before the new status is
                // applied.
                holder.bookThumb.setImageAlpha(255);
                holder.bookThumb.setColorFilter(null);
                holder.bookThumb.setVisibility(View.VISIBLE);
                holder.statusIconNew.setVisibility(View.INVISIBLE);
                holder.statusIconCloud.setVisibility(View.INVISIBLE);
                holder.saveCheckBox.setChecked(false);

                // Groupカウント
                holder.groupCntText.setVisibility(View.INVISIBLE);
                holder.groupCntIcon.setVisibility(View.INVISIBLE);

                // 編集モードに応じてチェックボックスを設定する。
                checkEditMode(holder.saveCheckBox, categoryOrTitle);
                
                // サムネイルステータスを描画する。
                if (book != null) 
                {
                    // ダウンロードプログレスバーをセットする。
                    setProgress(holder.downloadProgressBar, book);
                    // The filter's visibility follows the progress bar's, so it runs after
                    // setProgress has set the bar.
                    holder.downloadFilter.setVisibility(holder.downloadProgressBar.getVisibility());

                    // The bounds listener is set before loading so that any image update raised by
                    // the load positions this holder's progress bar and filter.
                    holder.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(holder));
                    ThumbnailLoader.getInstance().setThumbnail(holder.bookThumb, book.getImageURL(), false);
                    holder.bookThumb.setFrameBorder(1, 1);

                    setListIconStatus(holder, book);

                    // Size sorting only exists on a main fragment; under any other parent the flag
                    // is false.
                    boolean isSortByDlSize = (mParent instanceof AbstractBSMainFragment)
                            && ((AbstractBSMainFragment)mParent).getSortOrder() == SortOrder.ORDER_BY_DL_SIZE;

                    ShelfUtil.setDownloadSizeView(holder.downloadSize, book, isSortByDlSize);

                    // Book Title 
                    if (book.isGroupContents(((AbstractBSBaseFragment) mParent).mIsNeedNew)) 
                    {
                        holder.bookTitle.setText(book.getTitle());
                        holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
                    } 
                    else
                    {
                        holder.bookTitle.setText(book.getContentsName());
                        String readExpiration = book.getRead_expiration();
                        if ((readExpiration != null) && (readExpiration.equals("") == false )) {
                            holder.statusIconTimeLimit.setVisibility(View.VISIBLE);
                        } else {
                            holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
                        }
                    }

                    holder.bookAuto.setText(StringUtil.formatAuthorName(book.getAuthorName()));

                    // リスト行タッチ 
                    view.setOnTouchListener(null);
                    if (holder.saveCheckBox.getVisibility() != View.VISIBLE) {
                        view.setOnTouchListener(createOnTouchListener());
                    } 

                    final String aContentId = categoryOrTitle;
                    
                    // リストクリック
                    view.setOnClickListener(createOnClickListener(aContentId, aPosition));

                    // リストロングクリック
                    view.setOnLongClickListener(new View.OnLongClickListener() {                                
                        @Override
                        // ロングクリック
                        public boolean onLongClick(View aView) {
                            if (mOnItemLongClickListener != null) {
                                // The item listener gets a null parent view and an id of 0; only
                                // the view and the position carry information.
                                return mOnItemLongClickListener.onItemLongClick(null, aView, aPosition, 0);
                            } 
                            return false;
                        }
                    });
            
                    // ダウンロード、アップデートアニメーション時にサムネイルアイコンを非表示にして描画しない
                    if (this.mParent.mActivity.isAnimateContents(book))
                    {
                        holder.bookThumb.setVisibility(View.INVISIBLE);
                        holder.bookThumb.setColorFilter(null);
                    }
                    
                    // セパレータ対応（次の行がカテゴリタイトルなら非表示）
                    View separator = view.findViewById(R.id.spaceView2);
                    if (separator != null) {
                        // The separator hides when the next row is a category title, which draws
                        // its own break; for the last row the next position is out of range, reads
                        // as type 0, and keeps the separator visible.
                        if (getItemViewType(aPosition + 1) == 1) {
                            separator.setVisibility(View.INVISIBLE);
                        } else {
                            separator.setVisibility(View.VISIBLE);
                        }
                    }                        
                }
            } 
            else
            {
                // Category rows show only the contents ID as header text; none of the book fields
                // are set for them.
                holder.categoryText.setText(categoryOrTitle);
            }
        }

        return view;
    }

    // サムネイルステータスを描画する。(リスト)
    private void setListIconStatus(ViewHolder aViewHolder, BookTitleModelSmall aBook) {
        // Status over 3 means download needed, 2 downloaded, 1 downloading and 4 a group; any
        // other value leaves the cloud and group views hidden as getView reset them.
        if (mThumbnailStatusOver == 3) {
            //　要ダウンロードアイコン 
            aViewHolder.statusIconCloud.setBackgroundResource(R.drawable.shelf_ic_download);
            aViewHolder.statusIconCloud.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusOver == 2){
            // ダウンロード済みアイコン
            aViewHolder.statusIconCloud.setBackgroundResource(R.drawable.shelf_ic_downloaded);
            aViewHolder.statusIconCloud.setVisibility(View.VISIBLE);
            // ダウンロード済みは透かす
            aViewHolder.bookThumb.setImageAlpha(153);
        } else if (mThumbnailStatusOver == 1) {
            // ダウンロード中アイコン
            aViewHolder.statusIconCloud.setBackgroundResource(R.drawable.shelf_ic_download_now);
            aViewHolder.statusIconCloud.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusOver == 4) {
            //グループアイコン
            aViewHolder.statusIconCloud.setVisibility(View.INVISIBLE);
            aViewHolder.groupCntText.setVisibility(View.VISIBLE);
            aViewHolder.groupCntIcon.setVisibility(View.VISIBLE);

            String groupCountString = String.valueOf(aBook.getGroupTitleNum());
            // Digit count of the group size, for example 1234 gives 4 and 987 gives 3.
            int bookNum = groupCountString.length();

            // The width starts from the current layout params of a possibly recycled view, so a
            // width widened earlier stays in place for shorter counts.
            int textWidth = aViewHolder.groupCntText.getLayoutParams().width;

            //4桁以上は幅を広げる
            if (bookNum > 3)
            {
                // Counts of four digits or more take the width of the text_size_10 dimension in
                // pixels.
                textWidth = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_10);
            }
 
            aViewHolder.groupCntText.getLayoutParams().width = textWidth;
            aViewHolder.groupCntText.setTextColor(getContext().getColor(R.color.group_text));
            aViewHolder.groupCntText.setText(groupCountString);
        }

        // Status above 1 shows the new icon; 2 and 3 set the autoupdate drawable; any other value
        // leaves the icon hidden.
        if (mThumbnailStatusAbove == 1) { 
            // 新着アイコン
            aViewHolder.statusIconNew.setBackgroundResource(R.drawable.shelf_ic_new);
            aViewHolder.statusIconNew.setVisibility(View.VISIBLE);
        } else if(mThumbnailStatusAbove == 2) {
            // 自動アップデート
            aViewHolder.statusIconNew.setBackgroundResource(R.drawable.autoupdate_icon);
            aViewHolder.statusIconNew.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusAbove == 3) {
            // favorite
            aViewHolder.statusIconNew.setBackgroundResource(R.drawable.autoupdate_icon);
            aViewHolder.statusIconNew.setVisibility(View.VISIBLE);
        }
    }

    public View.OnClickListener createOnClickListener(String aContentId,int aPosition) {
        return new View.OnClickListener()
        {

            @Override
            public void onClick(View aView)
            {
                
                // Time is read before any check so the stored start time, once updated, matches
                // the time used for comparing.
                long curTime = System.currentTimeMillis();
                long aStartTime = ShelfListViewAdapter.getEventStartTime(ShelfListViewAdapter.this);
                Logger2.trace();

                // Edit mode exists only on an AbstractBSMainFragment. Any other parent fragment is
                // treated as not editing.
                AbstractBSMainFragment aviable = (mParent instanceof AbstractBSMainFragment)
                        ? (AbstractBSMainFragment) mParent : null;
                boolean isEdit = aviable != null && aviable.isEdit();

                if (!isEdit)
                {
                    // 連続でonClickが来ないようにするため
                    if (curTime - aStartTime < AbstractBSBaseFragment.ON_CLICK_IGNORE_TIME)
                    {
                        return;
                    }
                    ShelfListViewAdapter.setEventStartTime(ShelfListViewAdapter.this, curTime);
                }


                // 編集モードの場合はチェック
                if (isEdit) {
                    // The checkbox is found inside the clicked row, so the tick flips on the row
                    // itself and the parent's check items follow the new state.
                    CheckBox saveCheckBox = (CheckBox) aView.findViewById(mResourceIdCheckBox);
                    if (saveCheckBox.isChecked())
                    {
                        saveCheckBox.setChecked(false);
                        aviable.removeCheckItem(aContentId);
                    }
                    else
                    {
                        saveCheckBox.setChecked(true);
                        aviable.addCheckItem(aContentId);
                    }
                } 
                else 
                {
                    //  ソートの再描画中はクリックを無視する。
                    //  ただしAbstractBSMainFragment以外のFragmentの場合は無視しない。
                    if (mOnItemClickListener != null) { 
                        // The lock on the book list keeps the sorting check and the click dispatch
                        // together against other code that locks the same list.
                        synchronized (mBooks) {
                            int sortingFlg = AbstractBSMainFragment.SORTING_NOT_START;
                            if (mParent instanceof AbstractBSMainFragment
                                && ((AbstractBSMainFragment) mParent)
                                    .getSortingFlg() == AbstractBSMainFragment.SORTING_UPDATE) {
                                sortingFlg = AbstractBSMainFragment.SORTING_UPDATE;
                            }
                            if (sortingFlg != AbstractBSMainFragment.SORTING_UPDATE) {
                                // Outside a main fragment the flag stays SORTING_NOT_START, so the
                                // click always reaches the listener.
                                mOnItemClickListener.onItemClick(null, aView, aPosition, 0);
                            }
                        }
                    }
                }
            }
        };
    }

    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder aHolder) {
        return new OnNotifyImageUpdateListener()
        {
            @Override
            public void notifyImageUpdate(View aView,int aLeft, int aTop, int aRight, int aBottom)
            {            
                    // ダウンロード進行状況をセンター中央にセットする。
                    RelativeLayout.LayoutParams progressParam = (RelativeLayout.LayoutParams)aHolder.downloadProgressBar.getLayoutParams();

                    // The bar is centred vertically on the image; for top 10, bottom 110 and a bar
                    // 20 high, h is 100 and topMargin is 50 + 10 - 10 = 50.
                    int h = aBottom - aTop;
                    int x = aLeft + 0;
                    int y = aTop + 0;
                    progressParam.topMargin = (h / 2) + y - (progressParam.height / 2);
                    progressParam.leftMargin = x;
                    // The bar spans the image's full width, starting at its left edge.
                    progressParam.width = aRight - aLeft;
                    aHolder.downloadProgressBar.setLayoutParams(progressParam);
                    
                    // ダウンロード進行状況を表示する際のフィルターをセットする。
                    RelativeLayout.LayoutParams filterParam = (RelativeLayout.LayoutParams)aHolder.downloadFilter.getLayoutParams();
                    // The filter covers exactly the image bounds, so the dimming lies over the
                    // cover alone.
                    filterParam.topMargin = y;
                    filterParam.leftMargin = x;
                    filterParam.width = aRight - aLeft;;
                    filterParam.height = h;
                    aHolder.downloadFilter.setLayoutParams(filterParam);
            }
        };
    }

    // リスナー登録
    public void setOnItemClickListener(AdapterView.OnItemClickListener aOnItemClickListener) 
    {
        mOnItemClickListener = aOnItemClickListener;
    }

    /**
     * Registers the item long-click listener that each row's long-click handler forwards to.
     */
    public void setOnLongClickListener(AdapterView.OnItemLongClickListener aOnItemLongClickListener) 
    {
        mOnItemLongClickListener = aOnItemLongClickListener;
    }

    // 押したサムネイルをハイライト
    public View.OnTouchListener createOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View aView, MotionEvent aEvent)
            {

                // The thumbnail is looked up on every event; a row without the imageView id gets
                // no highlight.
                ImageView aThumb = (ImageView) aView.findViewById(R.id.imageView);

                if (aThumb == null) {
                    return false;
                }

                switch(aEvent.getAction()) 
                {
                case MotionEvent.ACTION_DOWN:
                    // 押したらアイコンの色を変える
                    aThumb.setColorFilter(clf);
                    break;

                case MotionEvent.ACTION_CANCEL:
                // Cancel, up and outside all clear the tint so it never stays after the finger
                // leaves.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // 離したら戻す
                    aThumb.setColorFilter(null);
                    break;
                }
                // False is always returned, so the same events still reach the row's click and
                // long-click handlers.
                return false;
            }
        };
    }

    private View createListView(final ViewHolder holder) {
        // Inflated with a null parent, so the row's root layout params from the XML are not
        // applied here.
        View view =  mLayoutInflater.inflate(mRowResouceId, null);
        holder.bookThumb = (ThumbnailView) view.findViewById(R.id.imageView);
        holder.statusIconNew = (ImageView)view.findViewById(R.id.statusNew);
        holder.statusIconTimeLimit = (ImageView)view.findViewById(R.id.statusTimeLimit);
        holder.statusIconCloud = (ImageView)view.findViewById(R.id.statusCloud);
        holder.bookTitle = (TextView) view.findViewById(R.id.textView);
        holder.bookAuto  = (TextView)view.findViewById(R.id.textView2);
        holder.saveCheckBox = (CheckBox) view.findViewById(R.id.checkBox1);
        holder.groupCntIcon = (ImageView)view.findViewById(R.id.groupCntIcon);
        holder.groupCntText = (TextView)view.findViewById(R.id.groupCnt);
        holder.downloadProgressBar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);
        holder.downloadFilter = (RelativeLayout)view.findViewById(R.id.downloadFilter);
        holder.downloadSize = (TextView)view.findViewById(R.id.downloadSize);

        // Book rows have no header text; the holder only ever carries one kind of row.
        holder.categoryText = null;

        return view;
    }   

    private View createCategoryTitle(final ViewHolder holder) {
        View view = mLayoutInflater.inflate(R.layout.favorite_list_category_row, null);
   
        // Header rows take no click or long-click, so tapping a category never reaches the item
        // listeners.
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setLongClickable(false);
        holder.bookThumb = null;
        holder.statusIconNew = null;
        holder.statusIconTimeLimit = null;
        holder.statusIconCloud = null;
        holder.bookTitle = null;
        holder.bookAuto  = null;
        holder.saveCheckBox = null;
        holder.groupCntIcon = null;
        holder.groupCntText = null;
        holder.downloadProgressBar = null;
        holder.downloadFilter = null;
        holder.downloadSize = null;

        holder.categoryText = (TextView) view.findViewById(R.id.header_text);
        // Long category names stay on one line and are cut with an ellipsis at the end.
        holder.categoryText.setSingleLine(true);
        holder.categoryText.setEllipsize(TextUtils.TruncateAt.END);

        return view;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; book rows fill every field
     * except categoryText and category rows fill only categoryText.
     */
    public static class ViewHolder {
        ThumbnailView bookThumb;
        ImageView statusIconNew;
        ImageView statusIconTimeLimit;
        ImageView statusIconCloud;
        TextView bookTitle;
        TextView bookAuto;
        CheckBox saveCheckBox;
        ImageView groupCntIcon;
        TextView groupCntText;
        ProgressBar downloadProgressBar;
        RelativeLayout downloadFilter;
        TextView downloadSize;
        
        TextView categoryText;
    };
}
