/*
 * Binds free-read book rows for a see-more list. getView reuses a cached ViewHolder per row view,
 * resets its widgets, then fills title, author, volume range, download size, thumbnail and status
 * icons from a BookTitleModelSmall. Per-row status lives in inherited fields
 * (mThumbnailStatusOver, mThumbnailStatusAbove, mDownloadProgressBarDisp) that getView zeroes
 * before each bind, so they are shared across rows and only meaningful during one getView call.
 * checkIconStatus sets those fields from a book, and setListIconStatus turns mThumbnailStatusOver
 * into the cloud icon. Once a thumbnail reports its drawn bounds, a listener moves the progress
 * bar and filter over it.
 */
package jp.telbevo.reader.shelf;

import app.display.Logger2;
import app.display.StringUtil;
import app.storage.SortOrder;

import android.content.Context;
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

public class FreeReadBookSeeMoreAdapter extends ShelfListViewAdapter {
    private static final String LOG_TAG = "FreeReadBookSeeMoreAdapter";

    /**
     * Caches the child views of one inflated grid item so that recycled rows skip findViewById; it
     * is stored as the row view's tag.
     */
    public static class ViewHolder {
        TextView bookAuto;
        TextView bookSeriesNo;
        ThumbnailView bookThumb;
        TextView bookTitle;
        TextView categoryText;
        RelativeLayout downloadFilter;
        ProgressBar downloadProgressBar;
        TextView downloadSize;
        CheckBox saveCheckBox;
        ImageView statusIconCloud;
        ImageView statusIconNew;
        ImageView statusIconTimeLimit;
    }

    /**
     * Inflates the grid item layout with no parent and fills every holder field from it, except
     * categoryText, which is set to null, so callers must not dereference it.
     */
    private View createListView(ViewHolder holder) {
        View convertView = this.mLayoutInflater.inflate(R.layout.shelf_main_grid_item_book, null);
        holder.bookThumb = (ThumbnailView) convertView.findViewById(R.id.book_thumb);
        holder.statusIconNew = (ImageView) convertView.findViewById(R.id.status_icon_new);
        holder.statusIconTimeLimit = (ImageView) convertView.findViewById(R.id.status_icon_time_limit);
        holder.statusIconCloud = (ImageView) convertView.findViewById(R.id.status_icon_cloud);
        holder.bookTitle = (TextView) convertView.findViewById(R.id.book_title);
        holder.bookAuto = (TextView) convertView.findViewById(R.id.book_auto);
        holder.saveCheckBox = (CheckBox) convertView.findViewById(R.id.save_checkbox);
        holder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.week_recommend_download_progress_bar);
        holder.downloadFilter = (RelativeLayout) convertView.findViewById(R.id.download_filter);
        holder.downloadSize = (TextView) convertView.findViewById(R.id.book_dl_text);
        holder.bookSeriesNo = (TextView) convertView.findViewById(R.id.book_series_no);
        holder.categoryText = null;
        return convertView;
    }

    /**
     * Shows the cloud icon with one of two backgrounds, for status values 3 and 1; for any other
     * value the icon is left as it is, and getView has already made it invisible.
     */
    private void setListIconStatus(ViewHolder holder) {
        if (this.mThumbnailStatusOver == 3) {
            holder.statusIconCloud.setBackgroundResource(R.drawable.n_under);
            holder.statusIconCloud.setVisibility(0);
        } else if (this.mThumbnailStatusOver == 1) {
            holder.statusIconCloud.setBackgroundResource(R.drawable.l_under);
            holder.statusIconCloud.setVisibility(0);
        }
    }

    public FreeReadBookSeeMoreAdapter(Context context, int listItemLayoutResourceId, ArrayList<BookTitleModelSmall> items, AbstractBSBaseFragment parent) {
        super(context, listItemLayoutResourceId, items, parent);
        Logger2.trace();
    }

    /**
     * Disables every position while the book list is null or empty; otherwise defers to the base
     * adapter.
     */
    public boolean isEnabled(int position) {
        if (this.mBooks == null || this.mBooks.size() <= 0) {
            return false;
        }
        return super.isEnabled(position);
    }

    /**
     * A null or "0" supported flag gives 3 before the download status is even checked, a completed
     * download gives 0, and anything else gives 1; for example, a supported book still downloading
     * ends with 1. The above status is always cleared and the progress bar flag set.
     */
    public void checkIconStatus(BookTitleModelSmall item) {
        this.mDownloadProgressBarDisp = true;
        this.mThumbnailStatusAbove = 0;
        if (item.getSupported() == null || item.getSupported().equals("0")) {
            this.mThumbnailStatusOver = 3;
        } else if (item.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
            this.mThumbnailStatusOver = 0;
        } else {
            this.mThumbnailStatusOver = 1;
        }
    }

    /**
     * Builds a per-holder callback that, when the thumbnail reports its drawn bounds, centres the
     * progress bar vertically on the image at the image's width and stretches the download filter
     * over the same rectangle.
     */
    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder holder) {
        return new OnNotifyImageUpdateListener() {
            public void notifyImageUpdate(View imageView, int left, int top, int right, int bottom) {
                // Center the progress bar vertically over the thumbnail and cover it with the filter
                RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) holder.downloadProgressBar.getLayoutParams();
                // Vertical centre of the image minus half the bar height: top 10, bottom 110 and
                // bar height 20 give 50 + 10 - 10 = 50.
                layout_params.topMargin = (((bottom - top) / 2) + top) - (layout_params.height / 2);
                layout_params.leftMargin = left;
                layout_params.width = right - left;
                holder.downloadProgressBar.setLayoutParams(layout_params);
                RelativeLayout.LayoutParams layout_param = (RelativeLayout.LayoutParams) holder.downloadFilter.getLayoutParams();
                layout_param.topMargin = top;
                layout_param.leftMargin = left;
                // The filter reuses the bar's width, so both span exactly right - left.
                layout_param.width = layout_params.width;
                layout_param.height = bottom - top;
                holder.downloadFilter.setLayoutParams(layout_param);
            }
        };
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The shared status fields are cleared first so that a previous row's state cannot leak
        // into this one.
        this.mThumbnailStatusOver = 0;
        this.mThumbnailStatusAbove = 0;
        this.mDownloadProgressBarDisp = false;
        BookTitleModelSmall book = (BookTitleModelSmall) this.mBooks.get(position);
        // Stays empty only for a null book, which returns early below before any click listener
        // uses it.
        String contentID = "";
        if (book != null) {
            contentID = book.getContentsID();
            // Placeholder row shown while offline
            if (contentID.equals("offline")) {
                // This view is returned without a holder tag, so if it comes back as convertView
                // the tag check below inflates a fresh item instead of casting it.
                return this.mLayoutInflater.inflate(R.layout.login_softkey_bottom, null);
            }
        }
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = createListView(holder);
            convertView.setOnTouchListener(null);
            convertView.setBackgroundResource(R.color.list_box_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry keeps the item with its listeners removed and nothing bound.
        if (book == null) {
            convertView.setOnClickListener(null);
            convertView.setOnTouchListener(null);
            return convertView;
        }
        getBookStatus(book);
        // Recycled rows may still carry another book's alpha, filter, icons and checkbox, so each
        // is reset; 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE.
        holder.bookThumb.setImageAlpha(255);
        holder.bookThumb.setColorFilter(null);
        holder.bookThumb.setVisibility(0);
        holder.statusIconNew.setVisibility(4);
        holder.statusIconCloud.setVisibility(4);
        holder.saveCheckBox.setChecked(false);
        holder.saveCheckBox.setVisibility(8);
        setProgress(holder.downloadProgressBar, book);
        holder.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(holder));
        ThumbnailLoader.getInstance().setThumbnail(holder.bookThumb, book.getImageURL(), false);
        holder.bookThumb.setFrameBorder(1, 1);
        // A publish type of "5" hides the volume label, although its text is still filled in
        // below.
        boolean isMagazine = book.getPublishType().equals("5");
        holder.bookSeriesNo.setVisibility(isMagazine ? 4 : 0);
        // A single volume shows its number plus a fixed suffix and gets the cloud icon; a range
        // such as 3 to 7 is formatted from both numbers and hides the progress bar.
        if (book.getMinVolNo() == book.getMaxVolNo()) {
            holder.bookSeriesNo.setText(book.getMinVolNo() + "" + "\u5dfb");
            setListIconStatus(holder);
        } else {
            holder.bookSeriesNo.setText(this.mContext.getString(R.string.format_book_series_no2, new Object[]{Integer.valueOf(book.getMinVolNo()), Integer.valueOf(book.getMaxVolNo())}));
            holder.downloadProgressBar.setVisibility(4);
        }
        // The filter is shown exactly when the progress bar is, after setProgress and the branch
        // above have settled the bar.
        holder.downloadFilter.setVisibility(holder.downloadProgressBar.getVisibility());
        // The flag is true only when the parent is an AbstractBSMainFragment currently sorted by
        // download size.
        ShelfUtil.setDownloadSizeView(holder.downloadSize, book, (this.mParent instanceof AbstractBSMainFragment) && ((AbstractBSMainFragment) this.mParent).getSortOrder() == SortOrder.ORDER_BY_DL_SIZE);
        holder.bookTitle.setText(book.getTitle());
        String expirationDate = book.getRead_expiration();
        // The time-limit icon appears for any non-empty read expiration, whatever its value.
        if (expirationDate == null || expirationDate.equals("")) {
            holder.statusIconTimeLimit.setVisibility(4);
        } else {
            holder.statusIconTimeLimit.setVisibility(0);
        }
        holder.bookAuto.setText(StringUtil.formatAuthorName(book.getAuthorName()));
        // Touch and click listeners are rebuilt on each bind so that they refer to this row's
        // content ID and position.
        convertView.setOnTouchListener(null);
        convertView.setOnTouchListener(createOnTouchListener());
        convertView.setOnClickListener(createOnClickListener(contentID, position));
        // While the activity is animating this book, the thumbnail stays hidden.
        if (this.mParent.mActivity.isAnimateContents(book)) {
            holder.bookThumb.setVisibility(4);
            holder.bookThumb.setColorFilter(null);
        }
        return convertView;
    }
}
