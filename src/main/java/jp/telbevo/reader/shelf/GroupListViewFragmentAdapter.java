/*
 * Builds each row of a list-style shelf view of a volume group, resolving each position to a
 * BookTitleModel. A row whose contents ID is "lead" gets a separate layout, and a position with no
 * model gets a bare row. Every other row reuses a ViewHolder kept in the view's tag and has each
 * part reset before it is filled, because recycled views keep whatever the last row set. Icon
 * state for a row passes through two adapter-wide status fields: getView clears them, calls
 * getBookStatus, then setListIconStatus reads them. Each row with a model also gets click,
 * long-click and touch listeners and calls startNextStage, so binding rows is what moves the
 * parent fragment through its later loading stages.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.display.StringUtil;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class GroupListViewFragmentAdapter extends GroupViewFragmentBaseAdapter {

    public static final String FRAGMENT_TAG = "group_list_frag_adap";
    public static final int THUMBNAIL_UNIT_HEIGHT = 94;

    /**
     * Turns the two status fields into icons. For the over status, 3, 2 and 1 pick the ready, over
     * and get cloud drawables, and 2 also tints the cover with mColorFilter. For the above status,
     * 1 and 2 pick the new and coming drawables. Any other value, such as the 0 that getView
     * starts with, leaves the icon invisible as getView set it.
     */
    private void setListIconStatus(final ViewHolder holder, final BookTitleModel bookTitleModel) {
        //所持ステータスの設定
        if (mThumbnailStatusOver == 3) {
            //クラウドステータス
            holder.statusIconCloud.setBackgroundResource(R.drawable.cloud_type_ready);
            holder.statusIconCloud.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusOver == 2) {
            //クラウドステータス
            holder.statusIconCloud.setBackgroundResource(R.drawable.cloud_type_over);
            holder.statusIconCloud.setVisibility(View.VISIBLE);

            //表紙
            holder.bookThumb.setColorFilter(mColorFilter);
        } else if (mThumbnailStatusOver == 1) {
            //データセットステータス
            holder.statusIconCloud.setBackgroundResource(R.drawable.cloud_type_get);
            holder.statusIconCloud.setVisibility(View.VISIBLE);
        }

        //新刊
        if (mThumbnailStatusAbove == 1) {
            holder.statusIconNew.setBackgroundResource(R.drawable.type_new);
            holder.statusIconNew.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusAbove == 2) {
            holder.statusIconNew.setBackgroundResource(R.drawable.type_coming);
            holder.statusIconNew.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called for every bound row, it takes at most one step per call. When the row at
     * getNextStageNum() - 1 is bound (for example position 9 when that number is 10), it marks the
     * second stage and runs moveAllContentData 300 ms later. Once the second stage is marked, the
     * next call marks the third stage and posts setThumbnailData. Otherwise a call starts the
     * server fetch only when IsStartFromServer is true and neither isGetFromServer nor
     * isAfterGetFromServer is.
     */
    private void startNextStage(final int position) {
        GroupListViewFragment groupListViewFragment = (GroupListViewFragment) mParent;
        if (!groupListViewFragment.isSecondStage() && position == (groupListViewFragment.getNextStageNum() - 1)) {
            //2段階目を開始する
            groupListViewFragment.setIsSecondStage(true);
            // The stage flag is set before the work is posted, so this branch cannot post the same
            // work a second time.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    moveAllContentData();
                }
            }, 300);
        } else if (!groupListViewFragment.isThirdStage() && groupListViewFragment.isSecondStage()) {
            //3段階目を開始する
            groupListViewFragment.setIsThirdStage(true);
            Handler h = new Handler();
            h.post(new Runnable() {
                public void run() {
                    setThumbnailData();
                }
            });
        } else if (!groupListViewFragment.isGetFromServer() && groupListViewFragment.IsStartFromServer() && (groupListViewFragment.isAfterGetFromServer() == false)) {
            //サーバからの取得開始
            groupListViewFragment.setIsGetFromServer(true);
            groupListViewFragment.startGetViewDataFromServer();
        }
    }

    /**
     * Passes 0 as the layout resource because getView inflates its row layouts itself. It then
     * sets the grid thumbnail height to 94 and records the save check box ID in
     * mResourceIdCheckBox.
     */
    public GroupListViewFragmentAdapter(Context aContext, ArrayList<GroupViewContentsArrayElement> aObjects, AbstractBSBaseFragment aParent) {
        super(aContext, 0, aObjects, aParent);

        mLayoutInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mShelfLayoutInfo.setGridThumbnailHeight(THUMBNAIL_UNIT_HEIGHT);
        mResourceIdCheckBox = R.id.save_checkBox;
    }

    /**
     * Caches the child views of a row, each found once with findViewById. getView stores the
     * holder as the row's tag, so a recycled row skips these lookups.
     */
    public static class ViewHolder {
        ThumbnailView bookThumb;
        ImageView statusIconNew;
        TextView bookTitle;
        TextView bookAuto;
        ImageView statusIconCloud;
        ImageView statusIconTimeLimit;
        CheckBox saveCheckBox;
        ProgressBar downloadProgressBar;
        RelativeLayout downloadFilter;
        TextView downloadSize;
    }

    @Override
    public View.OnLongClickListener createOnLongClickListener(final String aContentsID, final int aPosition) {
        View.OnLongClickListener retListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return ((GroupViewFragmentBase) mParent).showContentDetailDialog(v, aPosition);
            }
        };
        return retListener;
    }

    /**
     * Keeps the progress bar and download filter aligned with the image bounds that the
     * ThumbnailView reports. The bar spans the image width and is centred vertically: with top 10,
     * bottom 110 and a bar 20 high, the height is 100 and topMargin is 10 + 50 - 10 = 50. The
     * filter covers exactly the image rectangle.
     */
    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final ViewHolder holder) {
        OnNotifyImageUpdateListener retListener = new OnNotifyImageUpdateListener() {
            @Override
            public void notifyImageUpdate(View v, int left, int top, int right,
                                          int bottom) {
                int width;
                int height;
                RelativeLayout.LayoutParams params;

                params = (RelativeLayout.LayoutParams) holder.downloadProgressBar
                        .getLayoutParams();
                width = right - left;
                height = bottom - top;
                params.topMargin = top + height / 2 - params.height / 2;
                params.leftMargin = left;
                params.width = width;
                holder.downloadProgressBar.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) holder.downloadFilter
                        .getLayoutParams();
                params.topMargin = top;
                params.leftMargin = left;
                params.width = width;
                params.height = height;
                holder.downloadFilter.setLayoutParams(params);
            }
        };
        return retListener;
    }

    @Override
    public View getView(final int aPosition, View aConvertView, ViewGroup aParent) {
        // These fields are shared by all rows and carry one row's state into setListIconStatus, so
        // they are zeroed for each row to keep the previous row's values out.
        mThumbnailStatusOver = 0;
        mThumbnailStatusAbove = 0;
        mDownloadProgressBarDisp = false;

        ViewHolder viewHolder = null;

        View rowView = aConvertView;

        BookTitleModel bookTitleModel = getBookTitleModel(aPosition);

        // A lead row is inflated fresh and gets no ViewHolder tag. When it is later recycled into
        // a normal position, the null-tag check below inflates a new list row in its place.
        if (bookTitleModel != null && bookTitleModel.getContentsID().equals("lead")) {

            rowView = mLayoutInflater.inflate(R.layout.shelf_rack_sp_column_set_lead, null);
        } else {
            if (rowView == null || (viewHolder = (ViewHolder) rowView.getTag()) == null) {
                rowView = mLayoutInflater.inflate(R.layout.shelf_rack_list_column, null);
                viewHolder = new ViewHolder();
                viewHolder.bookThumb = (ThumbnailView) rowView.findViewById(R.id.book_thumb);
                viewHolder.statusIconNew = (ImageView) rowView.findViewById(R.id.status_icon_new);
                viewHolder.statusIconTimeLimit = (ImageView) rowView.findViewById(R.id.status_icon_timelimit);
                viewHolder.statusIconCloud = (ImageView) rowView.findViewById(R.id.status_icon_cloud);
                viewHolder.bookTitle = (TextView) rowView.findViewById(R.id.book_title);
                viewHolder.bookAuto = (TextView) rowView.findViewById(R.id.book_auther);
                viewHolder.saveCheckBox = (CheckBox) rowView.findViewById(R.id.save_checkBox);
                viewHolder.downloadProgressBar = ((ProgressBar) rowView.findViewById(R.id.download_progress));
                viewHolder.downloadFilter = (RelativeLayout) rowView.findViewById(R.id.download_filter);
                viewHolder.downloadSize = (TextView) rowView.findViewById(R.id.download_size);
                rowView.setTag(viewHolder);
            }

            // A position without a model returns the blank row with its click and touch listeners
            // cleared, and skips the listeners added below.
            if (bookTitleModel == null) {
                rowView.setOnClickListener(null);
                rowView.setOnTouchListener(null);
                return rowView;
            }

            // Resets everything a previous row may have changed: visibility, tint, alpha, the
            // icons that setListIconStatus only ever makes visible, and the check box.
            viewHolder.bookThumb.setVisibility(View.VISIBLE);
            viewHolder.bookThumb.setColorFilter(null);
            viewHolder.bookThumb.setImageAlpha(255);

            viewHolder.statusIconNew.setVisibility(View.INVISIBLE);
            viewHolder.statusIconCloud.setVisibility(View.INVISIBLE);

            viewHolder.saveCheckBox.setChecked(false);

            setProgress(aPosition, viewHolder.downloadProgressBar, bookTitleModel);
            // The filter over the cover is visible exactly when setProgress left the progress bar
            // visible.
            viewHolder.downloadFilter.setVisibility(viewHolder.downloadProgressBar.getVisibility());

            //Thumbnail
            viewHolder.bookThumb.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(viewHolder));
            ThumbnailLoader.getInstance().setThumbnail(viewHolder.bookThumb, bookTitleModel.getImageURL(), false);

            viewHolder.bookThumb.setFrameBorder(1, 1);
            checkEditMode(viewHolder.saveCheckBox, aPosition, bookTitleModel.getContentsID());

            //蔵書状態の取得
            getBookStatus(bookTitleModel);
            //アイコンステータス
            setListIconStatus(viewHolder, bookTitleModel);

            ShelfUtil.setDownloadSizeView(viewHolder.downloadSize, bookTitleModel, false);

            //期限
            String readExpiration = bookTitleModel.getRead_expiration();
            // The time-limit icon shows only for a non-empty read expiration; both null and ""
            // hide it.
            if (readExpiration != null && !readExpiration.equals("")) {
                viewHolder.statusIconTimeLimit.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusIconTimeLimit.setVisibility(View.INVISIBLE);
            }

            //タイトル
            viewHolder.bookTitle.setText(bookTitleModel.getContentsName());

            //作者
            viewHolder.bookAuto.setText(StringUtil.formatAuthorName(bookTitleModel.getAuthorName()));

            // For contents the activity is animating, the cover, check box and new icon are
            // hidden, overriding the settings made above.
            if (mParent.mActivity.isAnimateContents(bookTitleModel)) {
                viewHolder.bookThumb.setVisibility(View.INVISIBLE);
                viewHolder.bookThumb.setColorFilter(null);
                viewHolder.saveCheckBox.setVisibility(View.GONE);
                viewHolder.statusIconNew.setVisibility(View.INVISIBLE);
            }
        }

        // bookTitleModel is non-null here: the lead branch needs a model, and the other branch
        // returned early when there was none.
        rowView.setOnClickListener(createOnClickListener(bookTitleModel.getContentsID(), aPosition));

        rowView.setOnLongClickListener(createOnLongClickListener(bookTitleModel.getContentsID(), aPosition));

        registerOnTouchListener(rowView);

        // Each row bound here may move the fragment's loading on by one stage.
        startNextStage(aPosition);

        return rowView;
    }

}
