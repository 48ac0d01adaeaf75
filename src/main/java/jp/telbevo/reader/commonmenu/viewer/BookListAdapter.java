/*
 * Adapter that binds each row of the viewer's book strip: the cover thumbnail, a state icon, a
 * download progress bar and an order label. getView resolves the row's element to a BookTitleModel
 * through the controller. It derives itemState and downloading from the purchase date, status and
 * DRM support. It then ties the row's progress bar to the matching DownloadInfo in the activity's
 * mDownloads, adding an entry and a download listener when none exists. The book open in the
 * viewer gets its own style. Every bound row gets BookItemClickListener; rows that are purchased
 * and not marked unsupported also get ItemTouchListener for pressed feedback.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.afterreading.ViewerBook;
import app.display.Logger2;
import app.display.StringUtil;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.DownloadInfo;
import jp.telbevo.reader.shelf.GroupViewContentsArrayElement;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public final class BookListAdapter extends BaseBookListAdapter {

    /**
     * LayoutInflaterクラス
     */
    public LayoutInflater inflater;

    /**
     * 連打でイベントを飛ばさない為の対策<br>
     * 本を開くところでも使っているため、メンバ変数とする
     */
    // 前回クリック時の時刻
    public long lastClickTime;

    /**
     * レイアウトXML
     */
    public int layoutResId;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // itemState and downloading are adapter fields reset for each row, so they describe only
        // the row being bound during this call.
        itemState = 0;

        this.downloading = false;

        // Positions at or beyond getCount() produce no view; only a warning is logged.
        if (getCount() <= position) {
            getCount();
            Logger2.warn();
            return null;
        }
        BookTitleModel bookTitle = null;
        View viewItem = null;
        ItemViewHolder viewHolder;

		/*
		 * 本アイテムが取得できなければ表示できない
		 */
        GroupViewContentsArrayElement elm = (GroupViewContentsArrayElement) getItem(position);
        // findBookTitle may return null; that case is handled after the view is prepared, so a
        // reused row still has its listeners removed.
        bookTitle = controller.findBookTitle(elm);

		/*
		 * 表示中のコンテンツ
		 */
        ViewerBook currentContents = controller.getCurrentContents();

        // A recycled view is reused only if it carries an ItemViewHolder tag; otherwise a fresh
        // row is inflated and its child views are cached in a new holder.
        if (convertView != null && (ItemViewHolder) convertView.getTag() != null) {

            // convertViewにすでにviewが存在しているので再利用する
            viewHolder = (ItemViewHolder) convertView.getTag();
            viewItem = convertView;

        } else {

            // Inflated with a null parent, so layout parameters on the row's XML root are not
            // applied.
            viewItem = inflater.inflate(layoutResId, null);

            viewHolder = new ItemViewHolder();

            viewHolder.statusIcon = (ImageView) viewItem.findViewById(R.id.shelf_book_list_item_status_icon);

            viewHolder.thumbnail = (ThumbnailView) viewItem.findViewById(R.id.shelf_book_list_thumbnail);

            viewHolder.orderText = (TextView) viewItem.findViewById(R.id.shelf_book_list_item_order_text);
            viewHolder.progressBar = (ProgressBar) viewItem.findViewById(R.id.shelf_book_download_progressbar);

            viewItem.setTag(viewHolder);

        }

        // A recycled row could still hold listeners for another book; removing them makes taps on
        // an unresolved row do nothing.
        if (bookTitle == null) {

            // 本アイテムが取得できなければ表示できない
            viewItem.setOnClickListener(null);
            viewItem.setOnTouchListener(null);
            return viewItem;
        }

        // Alpha, tint, icon and progress visibility are reset first, because a recycled row keeps
        // whatever the previous book set.
        viewHolder.thumbnail.setImageAlpha(255);
        viewHolder.thumbnail.setColorFilter(null);

        int progressVisibility = View.INVISIBLE;
        viewHolder.statusIcon.setVisibility(View.INVISIBLE);
        viewHolder.progressBar.setVisibility(View.INVISIBLE);

        // The previous book's image-update listener is dropped before a new one is attached
        // further down.
        viewHolder.thumbnail.setOnNotifyImageUpdateListener(null);

        // 状態アイコン判断
        if (null == bookTitle.getPurchaseDate()) {
            //未購入
            itemState = 2;
        } else {
            BookTitleModel.STATUS st = bookTitle.getStatus();
            if (BookTitleModel.STATUS.STATUS_NORMAL == st) {
                // A book counts as DRM-capable when supported is present and not "0"; for example,
                // null or "0" gives state 3 and "1" gives state 1.
                if (null != bookTitle.getSupported() && !"0".equals(bookTitle.getSupported())) {
                    //DRM対応
                    itemState = 1;
                } else {
                    //DRM未対応
                    itemState = 3;
                }
            } else if (BookTitleModel.STATUS.STATUS_DOWNLOADING == st) {
                //ダウンロード中
                itemState = 1;
                // Both active and resumed downloads set downloading, and only that flag lets the
                // progress bar section below run.
                this.downloading = true;
            } else if (BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME == st) {
                //ダウンロード再開
                itemState = 1;
                this.downloading = true;
            }

        }

		/*
		 * アイコン定義
		 */

        // 未対応
        if (itemState == 3) {
            // State 3 shows the not-downloadable icon; state 2 also dims the cover with dimFilter.
            viewHolder.statusIcon.setBackgroundResource(R.drawable.icon_notdownload_white);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        }
        else if (itemState == 2) {

            viewHolder.statusIcon.setBackgroundResource(R.drawable.shelf_book_list_item_status_not_purchased);

            viewHolder.statusIcon.setVisibility(View.VISIBLE);

            viewHolder.thumbnail.setColorFilter(dimFilter);

        }
        else if (itemState == 1)
        {
            viewHolder.statusIcon.setBackgroundResource(2131231118);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.statusIcon.setVisibility(View.INVISIBLE);
        }

        ProgressBar progressBar = viewHolder.progressBar;

        // ダウンロードアイコン表示
        Drawable pd = context.getDrawable(R.drawable.progressbar_download);
        // mutate gives this row its own drawable state, so setting bounds or progress on it does
        // not change other users of the same resource.
        pd = pd.mutate();

        if (!this.downloading) {

            progressBar.setVisibility(View.INVISIBLE);

        } else {

            int progressSize;
            // Given that downloading is true here, this condition holds for DOWNLOADING and
            // DOWNLOAD_RESUME, the rows that get linked to a DownloadInfo.
            if (bookTitle.getStatus() != BookTitleModel.STATUS.STATUS_NORMAL
                    && bookTitle.getStatus() != BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                // ダウンロード情報にプログレスバーを紐付け、無ければ新たに登録する
                ArrayList<DownloadInfo> downloads = ((ViewerBaseActivity) controller.activity).mDownloads;
                // The scan, and any insertion of a new entry, run while holding the mDownloads
                // monitor.
                synchronized (downloads) {
                    ArrayList<DownloadInfo> currentDownloads = ((ViewerBaseActivity) controller.activity).mDownloads;
                    int size = currentDownloads.size();
                    boolean notFound = true;
                    progressSize = 0;
                    // A recycled progress bar may still be bound to another download; unbinding it
                    // stops that download from drawing on this row, while the matching entry, if
                    // any, takes the bar.
                    for (int index = 0; index < size; index++) {
                        DownloadInfo info = currentDownloads.get(index);
                        if (bookTitle.getContentsID().equals(info.getContentsId())) {
                            info.setProgress(progressBar);
                            progressSize = info.getProgressSize();
                            notFound = false;
                        } else if (info.isProgress(progressBar)) {
                            info.setProgress(null);
                        }
                    }
                    // When this book has no DownloadInfo yet, one is registered with the expected
                    // length and file timestamp, and then a download listener is requested for its
                    // contents ID.
                    if (notFound) {
                        Logger2.debug();
                        int fileSize = (int) bookTitle.getSize();
                        Long contentsLength = bookTitle.getContentsLength();
                        // Length prefers getContentsLength and falls back to getSize, each cut to
                        // int; for example, a null contents length with size 5000 gives 5000.
                        int length = contentsLength != null ? contentsLength.intValue() : fileSize;
                        synchronized (((ViewerBaseActivity) controller.activity).mDownloads) {
                            Long currentFileLastModified = bookTitle.getCurrentFileLastModified();
                            // The timestamp falls back from the full file to the sample file when
                            // the full file has none.
                            Long lastModified = currentFileLastModified == null
                                    ? bookTitle.getCurrentSampleFileLastModified()
                                    : currentFileLastModified;
                            Activity activity = controller.activity;
                            ((ViewerBaseActivity) activity).setDownloadInfo(((ViewerBaseActivity) activity).mDownloads,
                                    bookTitle.getContentsID(), length, lastModified, bookTitle.getTitleID());
                            // The new entry is taken as the last element, which relies on
                            // setDownloadInfo adding it at the end of mDownloads.
                            int count = ((ViewerBaseActivity) controller.activity).mDownloads.size();
                            DownloadInfo info = ((ViewerBaseActivity) controller.activity).mDownloads.get(count - 1);
                            info.setProgress(progressBar);
                            progressSize = info.getProgressSize();
                        }
                        ((ViewerBaseActivity) controller.activity).reqSetDownloadListener(bookTitle.getContentsID());
                    }
                }
            } else {
                progressSize = 0;
            }

            BookTitleModel.STATUS status = bookTitle.getStatus();
            bookTitle.getContentsID();

            boolean isInitial;
            // An active download switches to a different progress drawable and turns indeterminate
            // once progressSize reaches 100; for example, 40 shows a 40 percent bar and 100 shows
            // an indeterminate one.
            if (BookTitleModel.STATUS.STATUS_DOWNLOADING == status) {

                pd = context.getDrawable(2131230895).mutate();

                isInitial = 100 <= progressSize;
                progressVisibility = View.VISIBLE;
            }
            else if(BookTitleModel.STATUS.STATUS_NORMAL == status || (BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME != status))
            {
                isInitial = false;
                progressVisibility = View.INVISIBLE;
            }
            else
            {
                // A resumed download at exactly 10 with no save location path gets the same
                // drawable as an active download; any other resumed download gets the standard
                // download drawable.
                if (progressSize == 10 && (bookTitle.getSaveLocationPath() == null
                        || "".equals(bookTitle.getSaveLocationPath()))) {
                    pd = context.getDrawable(2131230895).mutate();
                } else {
                    pd = context.getDrawable(R.drawable.progressbar_download).mutate();
                }
                isInitial = 100 <= progressSize;
                progressVisibility = View.VISIBLE;
            }

            if (progressVisibility != View.INVISIBLE) {

                // The new drawable takes the old drawable's bounds, so it fills the bar without
                // waiting for another layout pass.
                pd.setBounds(progressBar.getProgressDrawable().getBounds());
                progressBar.setProgressDrawable(pd);

                progressBar.setMax(100);
                // Setting 0 first forces a change, so the bar redraws even when progressSize
                // equals the value a recycled bar already holds.
                progressBar.setProgress(0);
                progressBar.setProgress(progressSize);

                progressBar.setIndeterminate(isInitial);
            }
            progressBar.setVisibility(progressVisibility);
        }

        // スタイル設定

        if (progressVisibility == View.VISIBLE)
        {
            // Rows with a visible bar are tinted with highlightFilter, and BaseBookListAdapter's
            // press feedback leaves these rows alone.
            viewHolder.thumbnail.setColorFilter(highlightFilter);

        }

        // A new ThumbnailLayoutUpdater holding this row's holder receives image update
        // notifications for the cover.
        viewHolder.thumbnail.setOnNotifyImageUpdateListener(new ThumbnailLayoutUpdater(viewHolder));

        /**
         * 表紙画像を表示
         */
        ThumbnailLoader.getInstance().setThumbnail(viewHolder.thumbnail, bookTitle.getImageURL(), false);

        // This step requires the controller to have current contents; the open book is matched by
        // contents ID and drawn with a 2-by-2 frame and blue order text.
        String contentsId = currentContents.getContentsID();
        if (contentsId != null && contentsId.equals(bookTitle.getContentsID())) {

            //	開いているファイルの場合は特殊スタイル
            viewHolder.thumbnail.setKind(ThumbnailView.THUMBNAIL_KIND.THUMB_VIEWERSHELF_BROWSE);
            viewHolder.thumbnail.setFrameBorder(2, 2);

            viewHolder.orderText.setTextColor(controller.getContext().getColor(R.color.shelf_book_browse_background_blue));
        } else {
            // 開いているファイルでない場合は通常スタイル
            viewHolder.thumbnail.setKind(ThumbnailView.THUMBNAIL_KIND.THUMB_FRAME_NONE);
            viewHolder.orderText.setTextColor(controller.getContext().getColor(R.color.thumb_frame_txt));
        }

        String publish_type_id = currentContents.getPublish_type_id();
        // Publish type "5" hides the order label completely.
        if (publish_type_id != null && publish_type_id.equals("5")) {
            viewHolder.orderText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.orderText.setVisibility(View.VISIBLE);
            int order = bookTitle.getDispOrder(); // 表示順
            String volNo = bookTitle.getVolNo(); // 巻番号
            // Display order takes precedence over volume number; for example, order 3 shows "#3",
            // and order 0 with volume "007" shows "#7".
            if (order > 0) {
                viewHolder.orderText.setText("#" + order);
            } else if (false == StringUtil.isEmpty(volNo)) {
                viewHolder.orderText.setText("#" + Integer.valueOf(volNo));
            }
        }

        viewItem.setOnClickListener(null);

        bookTitle.getContentsID();
        // A new listener is made on each bind with the current position, so a recycled row always
        // opens the book it now shows.
        viewItem.setOnClickListener(new BookItemClickListener(this, position));
        viewItem.setOnTouchListener(null);
        // Unpurchased (2) and unsupported (3) rows get no pressed feedback, but taps on them still
        // reach BookItemClickListener.
        if (itemState != 3 && itemState != 2)
        {
            viewItem.setOnTouchListener(new ItemTouchListener(this));
        }

        return viewItem;

    }

    /**
     * コンストラクタ
     */
    public BookListAdapter(Context context, int layoutResId, List list) {
        super(context, layoutResId, list);
        // the id handed in names the strip in the footer; each row is inflated from the row layout
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = R.layout.viewer_shelf_book_item;
    }

}
