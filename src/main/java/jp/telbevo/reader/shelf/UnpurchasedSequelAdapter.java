/*
 * Builds the rows of a ListView of unpurchased sequels, in one of two modes fixed at construction.
 * Each entry becomes one of three rows: an error row for the placeholder title IDs, a category
 * header when the entry is a category title, or a book row with a thumbnail, title, author and
 * status overlays. checkIconStatus chooses the overlay state for the mode and stores it in fields
 * of the base adapter, and setListIconStatus turns that state into icon visibility. The layout
 * helpers place the download progress bar and filter over the thumbnail once its image bounds are
 * known, and row clicks go to one AdapterView.OnItemClickListener set from outside.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * 未購入続刊一覧表示用Adapter.
 */
public class UnpurchasedSequelAdapter extends ShelfListViewAdapter {

    /**
     * 表示モード.
     */
    public enum LIST_MODE {
        /**
         * 一覧表示モード.
         */
        LIST_MODE_SHOW,
        /**
         * 巻数グループ表示モード.
         */
        GROUP_MODE_SHOW
    }

    /**
     * Stays null until setOnItemClickListener is called; while it is null, book rows swallow
     * clicks.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = null;

    /**
     * ListViewの表示モード.
     */
    private LIST_MODE mMode;

    /**
     * ViewHolderの中身.
     */
    public static class ViewHolder {

        /**
         * サムネイルview.
         */
        ThumbnailView bookThumb;
        /**
         * タイトル表示.
         */
        TextView bookTitle;
        /**
         * 著者名表示.
         */
        TextView bookAuthor;
        /**
         * 棚名表示.
         */
        TextView bookShelfName;
        /**
         * カテゴリ名表示.
         */
        TextView categoryText;
        /**
         * 表示状態アイコン.
         */
        ImageView statusIconCloud;

        /**
         * グルーピング冊数アイコン.
         */
        ImageView groupCntIcon;
        /**
         * グルーピング冊数文字列.
         */
        TextView groupCntText;

        /**
         * プログレスバー.
         */
        ProgressBar downloadProgressBar;

        /**
         * プログレスバーフィルター.
         */
        RelativeLayout downloadFilter;
        /**
         * 残りダウンロード容量.
         */
        TextView downloadSize;

        /**
         * 期間限定アイコン.
         */
        ImageView statusIconTimeLimit;

        /**
         * チェックボックス.
         */
        CheckBox saveCheckBox;
    }

    /**
     * コンストラクタ.
     *
     * @param context
     *            コンテキスト
     * @param books
     *            書籍リスト
     * @param parent
     *            親フラグメント
     * @param mode
     *            表示モード
     */
    public UnpurchasedSequelAdapter(Context context, ArrayList<BookTitleModelSmall> books
            , AbstractBSBaseFragment parent, LIST_MODE mode) {
        // The layout resource is 0 because getView inflates its own layouts.
        super(context, 0, books, parent);
        // mContext and mBooks are inherited fields assigned again here; getView and
        // getItemViewType read mBooks, so they work on the same list object the caller passed and
        // see any later change to it on the next redraw.
        mContext = context;
        // The mode is fixed for the adapter's life and is read by checkIconStatus and by getView
        // to choose the row title.
        mMode = mode;
        mBooks = books;
    }

    /**
     * カテゴリタイトルウィジット生成.
     * @param holder 対象ホルダ
     * @return 生成ビュー
     */
    private View createCategoryTitle(final ViewHolder holder) {
        // Header rows null out the book views so nothing written for book rows touches them.
        // Clicks and long presses are disabled here.
        final View view = this.mLayoutInflater.inflate(R.layout.my_item_header, null);

        view.setOnClickListener(null);
        view.setOnLongClickListener(null); // 無効化
        view.setLongClickable(false); // 無効化

        holder.bookThumb = null;
        holder.statusIconCloud = null;
        holder.bookTitle = null;
        holder.downloadProgressBar = null;
        holder.downloadFilter = null;
        holder.downloadSize = null;
        holder.statusIconTimeLimit = null;

        // The category text is one line cut with an ellipsis at the end, so a long category name
        // keeps the header one row high.
        holder.categoryText = (TextView) view.findViewById(R.id.text);
        holder.categoryText.setSingleLine(true);
        holder.categoryText.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * エラーウィジット生成.
     * @return エラーウィジット
     */
    private View createErrorView() {
        // Takes no holder: the row shows only the failure layout and gets no book data.
        final View view = this.mLayoutInflater.inflate(R.layout.parts_get_recommend_failed, null);
        return view;
    }

    /**
     * リスト表示ウィジット生成.
     * @param holder 対象ホルダ
     * @return 生成ビュー
     */
    private View createListView(final ViewHolder holder) {
        // Fills every book field of the holder from the list layout, so getView's book-row code
        // can use them without null checks; categoryText is cleared because only header rows carry
        // it.
        final View view = this.mLayoutInflater.inflate(R.layout.my_shelf_list_layout, null);
        holder.bookThumb = (ThumbnailView) view.findViewById(R.id.thumbImg);
        holder.statusIconTimeLimit = (ImageView) view.findViewById(R.id.thumbTLicon);
        holder.statusIconCloud = (ImageView) view.findViewById(R.id.thumbCloudicon);
        holder.bookTitle = (TextView) view.findViewById(R.id.titleTxt);
        holder.bookAuthor = (TextView) view.findViewById(R.id.authorTxt);
        holder.bookShelfName = (TextView) view.findViewById(R.id.shelfName);
        holder.saveCheckBox = (CheckBox) view.findViewById(R.id.saveCheckBox);
        holder.groupCntIcon = (ImageView) view.findViewById(R.id.thumbGroupCnt);
        holder.groupCntText = (TextView) view.findViewById(R.id.thumbGroupTxt);
        holder.downloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
        holder.downloadFilter = (RelativeLayout) view.findViewById(R.id.downloadFilter);
        holder.downloadSize = (TextView) view.findViewById(R.id.downloadSize);
        holder.categoryText = null;
        return view;
    }

    /**
     * ダウンロード表示プログレスバーのレイアウトを指定された座標とサイズに合わせて調整する.
     *
     * @param holder             ViewHolder（downloadProgressBar / downloadFilter を取得元とする）
     * @param parentView         親サムネイルView（未使用）
     * @param marginLeft         左マージン（px）
     * @param marginTop          上マージン（px）
     * @param marginRight        右座標（px）
     * @param marginBottom       下座標（px）
     */
    public static void layoutDownloadOverlay(final ViewHolder holder, final View parentView,
            final int marginLeft, final int marginTop,
            final int marginRight, final int marginBottom) {
        // Public entry point that only delegates; the placement rules live in
        // applyDownloadOverlayLayout.
        applyDownloadOverlayLayout(holder, parentView, marginLeft, marginTop, marginRight, marginBottom);
    }

    private static void applyDownloadOverlayLayout(
            final ViewHolder holder,
            final View parentView,
            final int marginLeft,
            final int marginTop,
            final int marginRight,
            final int marginBottom ) {

        // Both views must already carry RelativeLayout.LayoutParams, which the list layout
        // supplies; parentView is never read.
        RelativeLayout.LayoutParams params
                = (RelativeLayout.LayoutParams)holder.downloadProgressBar.getLayoutParams();
        // Integer division: an odd box height of 101 gives 50, so the bar can sit one pixel above
        // the true centre.
        final int pHeight = marginBottom - marginTop;
        // The bar is centred vertically in the box from marginTop to marginBottom: with top 10,
        // bottom 110 and a bar height of 20, topMargin is 50 + 10 - 10 = 50. The parameter names
        // read as margins, but right and bottom are absolute coordinates, so width and height are
        // their differences.
        params.topMargin = (pHeight / 2) + marginTop - (params.height / 2);
        params.leftMargin = marginLeft;
        params.width = marginRight - marginLeft;
        holder.downloadProgressBar.setLayoutParams(params);

        // The filter covers the whole box exactly, while the bar keeps its own height and takes
        // only the box width.
        params = (RelativeLayout.LayoutParams)holder.downloadFilter.getLayoutParams();
        params.topMargin = marginTop;
        params.leftMargin = marginLeft;
        // The filter's width matches the bar's: left 10 and right 90 give 80 for both.
        params.width = marginRight - marginLeft;
        params.height = marginBottom - marginTop;
        holder.downloadFilter.setLayoutParams(params);

    }

    /**
     * Reads mThumbnailStatusOver, the value checkIconStatus last set, and changes icons only for
     * states 4, 3 and 2; any other value leaves the icons as getView reset them. State 4 hides the
     * cloud icon and shows the group-count icon, while 3 and 2 show the cloud icon with different
     * backgrounds.
     */
    private void setListIconStatus(final ViewHolder holder, final BookTitleModelSmall book) {
        // 表示状態アイコン設定
        switch (mThumbnailStatusOver) {
            case 4:
                holder.statusIconCloud.setVisibility(View.INVISIBLE);
                holder.groupCntIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.statusIconCloud.setBackgroundResource(R.drawable.bs_icon_notpurchase);
                holder.statusIconCloud.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.statusIconCloud.setBackgroundResource(R.drawable.bsk_his_recommendbook_tile_04);
                holder.statusIconCloud.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }
    @Override
    public void checkIconStatus(final BookTitleModelSmall book) {
        // In list mode the overlay is always the group-count state (4) with no progress bar. In
        // group mode the progress bar is shown, and the icon depends on getSupported: null or "0"
        // gives 3, anything else gives 2.
        mThumbnailStatusAbove = 0;
        if (mMode == LIST_MODE.LIST_MODE_SHOW) {
            mDownloadProgressBarDisp = false;
            mThumbnailStatusOver = 4;
        } else {
            mDownloadProgressBarDisp = true;
            // The null test must come first because equals is called on the returned value; a
            // value such as "1" gives state 2.
            if (book.getSupported() == null || book.getSupported().equals("0")) {
                mThumbnailStatusOver = 3;
            } else {
                mThumbnailStatusOver = 2;
            }
        }
    }
/**
*通常時のクリックイベントListener.
*@param preContentsID 対象のContentsID
*@param position 配列リストの位置
*@return OnClickListener
*/
@Override
public View.OnClickListener createOnClickListener(final String preContentsID, final int position) {
 // The returned listener reports the position captured when it was made, while the parent's
 // sorting flag is read at click time, not at creation.
 return new View.OnClickListener() {


  @Override
  public void onClick(final View v) {

      // Clicks are ignored while no item listener is set, and also while the parent main fragment
      // reports SORTING_UPDATE. A parent that is not a main fragment counts as not sorting.
      if (mOnItemClickListener != null) {
          int parentFlg = AbstractBSMainFragment.SORTING_NOT_START;
          if (mParent instanceof AbstractBSMainFragment) {
              parentFlg = ((AbstractBSMainFragment) mParent).getSortingFlg();
          }
          if (parentFlg == AbstractBSMainFragment.SORTING_UPDATE) {
              return;
          }
          // The AdapterView argument is null and the id is 0, so listeners must rely only on the
          // view and the position.
          mOnItemClickListener.onItemClick(null, v, position, 0);
      }

    }

};
}
    /**
     * サムネイル画像(Thumbnail/img)の画像更新直後のイベントを処理.
     * @param holder 対象ホルダ
     * @return EventListener
     */
    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder holder) {
        // A new delegate is made on each call, and getView installs one on every bind, so the
        // image callback is tied to the holder of the row being shown.
        return new ShelfCallbackDelegate(holder);
    }

    @Override
    public int getItemViewType(final int position) {
        // Positions past the end of the list report type 0. getView relies on this when it checks
        // position + 1 on the last row.
        int ret = 0;
        if (mBooks != null && position < mBooks.size()) {
            if (mBooks.get(position).isCategoryTitle()) {
                ret = 1; //カテゴリタイトル
            } else {
                ret = 0; //通常のタイトル
            }
        }
        return ret;
    }


    @Override
    public boolean isEnabled(final int position) {
         // Adds nothing to the base behaviour; whether a row is enabled is left to the base
         // adapter.
         return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View returnView = convertView;
        // The base overlay fields are cleared at the start of each row, so values left by the row
        // drawn before do not carry over.
        mThumbnailStatusAbove = 0;
        mDownloadProgressBarDisp = false;
        // A position at or beyond the list size returns the recycled view unchanged, which may be
        // null.
        if (mBooks.size() > position) {
            final BookTitleModelSmall book = (BookTitleModelSmall) mBooks.get(position);
            ViewHolder holder;
            // A recycled view without a tag is rebuilt. Error rows are never tagged, so they are
            // always rebuilt.
            if ((returnView == null) || (returnView.getTag() == null)
                    || ((book != null) && ("empty".equals(book.getTitleID())
                    || "offline".equals(book.getTitleID()) || "dbError".equals(book.getTitleID())))) {
                // A fresh holder is filled by whichever layout builder runs next; the builder
                // decides which of its fields are usable.
                holder = new ViewHolder();
                // The placeholder title IDs "empty", "offline" and "dbError" return the error
                // layout at once, without a holder or click handling.
                if ((book.getTitleID().equals("empty")) || (book.getTitleID().equals("offline")) || (book.getTitleID().equals("dbError"))) {
                    returnView = createErrorView();
                    returnView.setOnTouchListener(null);
                    return returnView;
                }
                if (getItemViewType(position) == 0) {
                    returnView = createListView(holder);
                    returnView.setOnTouchListener(null);
                    returnView.setBackgroundResource(R.drawable.my_shelf_list_bg_frame);

                } else {
                    //カテゴリタイトル用のレイアウト生成
                    returnView = createCategoryTitle(holder);
                }
                // The tag is what lets the else branch below reuse this holder when the list
                // recycles the view.
                returnView.setTag(holder);

            } else {
                holder = (ViewHolder) returnView.getTag();
            }
            // A null entry keeps whatever the recycled view last showed but loses its click and
            // touch handlers.
            if (book == null) {
                returnView.setOnClickListener(null);
                returnView.setOnTouchListener(null);
            } else {
                // Book-row setup needs the full holder from createListView; header holders have
                // many of these fields null, so this branch must stay tied to type 0.
                if (getItemViewType(position) == 0) {
                    //本データ再設定
                    //初期化
                    getBookStatus(book);
                    // Every icon is reset first, because recycled views keep the state of the book
                    // they showed before.
                    holder.statusIconCloud.setVisibility(View.INVISIBLE);
                    holder.groupCntText.setVisibility(View.INVISIBLE);
                    holder.groupCntIcon.setVisibility(View.INVISIBLE);
                    holder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
                    holder.bookThumb.setImageAlpha(255);
                    holder.bookThumb.setColorFilter(null);

                    holder.bookThumb.setVisibility(View.VISIBLE);
                    holder.statusIconCloud.setVisibility(View.INVISIBLE);

                    // setProgress gets the bar before the volume check below, which may hide it
                    // again for a multi-volume entry.
                    setProgress(holder.downloadProgressBar, book);

                    //イベントListener設定
                    holder.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(holder));
                    // The load starts only after the update listener is installed, so an update
                    // from this load finds this row's holder.
                    ThumbnailLoader.getInstance().setThumbnail(holder.bookThumb, book.getImageURL(), false);

                    holder.bookThumb.setFrameBorder(1, 1);

                    if (book.getPublishType().equals("5")) {
                        // 配信形態による表示切替は行わない
                    }
                    // コンテンツ冊数で処理分け
                    if (book.getMinVolNo() == book.getMaxVolNo()) {
                        // Only a single-volume entry (min and max volume equal, such as 3 and 3)
                        // gets status icons; a range such as 1 to 5 hides the progress bar
                        // instead.
                        setListIconStatus(holder, book);
                    } else {
                        holder.downloadProgressBar.setVisibility(View.INVISIBLE);
                    }
                    // Bar and filter are shown or hidden together, so this must follow the volume
                    // check that may hide the bar.
                    holder.downloadFilter.setVisibility(holder.downloadProgressBar.getVisibility());

                    // List mode shows the series title for a grouped entry and the last volume's
                    // name otherwise; group mode always shows the contents name.
                    if (mMode == LIST_MODE.LIST_MODE_SHOW) {
                        if (book.isGroupContents(false)) {
                            holder.bookTitle.setText(book.getTitle());
                        } else {
                            holder.bookTitle.setText(book.getLastVolName());
                        }
                        holder.bookAuthor.setText(book.getAuthorName());
                    } else {
                        holder.bookTitle.setText(book.getContentsName());
                        holder.bookAuthor.setText(book.getAuthorName());
                    }

                    // Set on every bind, so a recycled row never keeps the listener of the row it
                    // showed before.
                    returnView.setOnClickListener(createOnClickListener(book.getContentsID(), position));
                    // findViewById may return null, so rows whose layout has no double line skip
                    // this step.
                    final View lineView = returnView.findViewById(R.id.double_line);
                    if (lineView != null) {
                        // The double line under a row is hidden when the next row is a category
                        // header, so the header is not doubled by a separator.
                        if (getItemViewType(position + 1) == 1) {
                            //次の行がカテゴリタイトルの場合、ダブルラインを非表示にする
                            lineView.setVisibility(View.INVISIBLE);
                        } else {
                            // Set back to visible explicitly, because a recycled row may have had
                            // it hidden for its previous position.
                            lineView.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    //カテゴリーテキストセット
                    holder.categoryText.setText(book.getTitleID());
                }
            }
        }
        return returnView;
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
        // Replacing the listener affects rows already shown too, since their click handlers read
        // this field when clicked.
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * After the thumbnail image is drawn, centres the download progress bar on the image and lays
     * the download filter over it.
     */
    static void onThumbnailImageUpdate(ViewHolder holder, View bookThumb, int left, int top, int right, int bottom) {
        // Places the overlays the same way as applyDownloadOverlayLayout but takes the image
        // bounds directly: with bounds 0, 20, 100, 120 and a bar height of 10, the bar's top
        // margin is 20 + 50 - 5 = 65 and it spans 100 pixels, while the filter covers the full 100
        // by 100 box.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.downloadProgressBar.getLayoutParams();
        params.topMargin = top + (bottom - top) / 2 - params.height / 2;
        params.leftMargin = left;
        params.width = right - left;
        holder.downloadProgressBar.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) holder.downloadFilter.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.width = right - left;
        params.height = bottom - top;
        holder.downloadFilter.setLayoutParams(params);
    }
}
