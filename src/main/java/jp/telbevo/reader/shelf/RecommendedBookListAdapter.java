/*
 * Builds list rows for recommended books. Each row shows a thumbnail loaded from the book's image
 * URL, a cloud status icon, the title, the formatted author name, and a download progress bar with
 * a filter layer that mirrors the bar's visibility. getView resets the inherited status fields and
 * calls getBookStatus for the row's book, then setListIconStatus maps mThumbnailStatusOver to the
 * icon. While the book list is null or empty, isEnabled reports every row as disabled.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.display.StringUtil;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class RecommendedBookListAdapter extends ShelfListViewAdapter {

    public RecommendedBookListAdapter(Context context, int resourceID, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment baseFragment) {
        super(context, resourceID, books, baseFragment);
    }

    /**
     * listビューの構築
     */

    private View createListView(ViewHolder viewHolder) {
        View convertView;
        convertView = mLayoutInflater.inflate(mRowResouceId, null);
        viewHolder.bookThumb = (ThumbnailView) convertView.findViewById(R.id.list_bookfile_image);
        viewHolder.statusIconCloud = (ImageView) convertView.findViewById(R.id.list_status_cloud);
        viewHolder.bookTitle = (TextView) convertView.findViewById(R.id.list_bookfile_text);
        viewHolder.bookAuto = (TextView) convertView.findViewById(R.id.list_bookfile_sub_text);
        viewHolder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.list_download_progressbar);
        viewHolder.downloadFilter = (RelativeLayout) convertView.findViewById(R.id.list_download_Filter);

        return convertView;
    }

    /*
     * サムネイルの状態に応じてクラウドアイコンを設定します。
     */

    private void setListIconStatus(ViewHolder viewHolder, BookTitleModelSmall book) {
        if (mThumbnailStatusOver == 3) {
            viewHolder.statusIconCloud.setBackgroundResource(2131231120);
            viewHolder.statusIconCloud.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusOver == 2) {
            viewHolder.statusIconCloud.setBackgroundResource(2131231121);
            viewHolder.statusIconCloud.setVisibility(View.VISIBLE);
            viewHolder.bookThumb.setImageAlpha(153);
        } else if (mThumbnailStatusOver == 1) {
            viewHolder.statusIconCloud.setBackgroundResource(2131231118);
            viewHolder.statusIconCloud.setVisibility(View.VISIBLE);
        } else if (mThumbnailStatusOver == 4) {
            viewHolder.statusIconCloud.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void checkIconStatus(BookTitleModelSmall book) {
        mDownloadProgressBarDisp = true;
        mThumbnailStatusAbove = 0;

        BookTitleModel.STATUS status = book.getStatus();
        mDownloadProgressBarDisp = true;
        // Null or "0" support gives 3 regardless of the download status. Otherwise
        // STATUS_DOWNLOAD_COMPLETE gives 0 and any other status gives 1.
        if ((book.getSupported() == null) || (book.getSupported().equals("0"))) {
            mThumbnailStatusOver = 3;
        } else if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
            mThumbnailStatusOver = 0;
        } else {
            mThumbnailStatusOver = 1;
        }
        return;
    }

    /**
     * ShelfListViewAdapter.getView()が走ると、mThumbnailStatusOver/mThumbnailStatusAboveの状態を
     * 参照してプログレスバー表示が行われるため、前回のViewの状態を引きずることがないようにリセットしておく。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = null;
        ViewHolder viewHolder = null;
        mThumbnailStatusOver = 0;
        mThumbnailStatusAbove = 0;
        mDownloadProgressBarDisp = false;

        // A new row is inflated and gets a fresh holder as its tag. A recycled row reuses the
        // holder from its tag, so its old images and listeners stay until they are overwritten
        // below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            int type = getItemViewType(position);
            if (0 == type) {
                resultView = createListView(viewHolder);
                // A new row starts with no touch listener; the real one is attached only once a
                // book is bound to it.
                resultView.setOnTouchListener(null);
                resultView.setBackgroundResource(2131099788);
            }
            resultView.setTag(viewHolder);
        } else {
            resultView = convertView;
            viewHolder = (ViewHolder) resultView.getTag();
        }

        // 選択された内容
        BookTitleModelSmall book = null;
        // コンテンツID
        String contentID = "";
        // When position is past the end of the list, book stays null and contentID stays empty. A
        // null contents ID is also turned into "" before it reaches the click listener.
        if (null != mBooks && 0 < mBooks.size() && mBooks.size() > position) {
            book = mBooks.get(position);

            // コンテンツID取得
            contentID = book.getContentsID();
            if (null == contentID) {
                contentID = "";
            }
        }

        // 値を設定
        if (mBooks != null && mBooks.size() > position) {
            getBookStatus(book);

            // Alpha, filter, visibility and icon are reset before binding, so a recycled row shows
            // none of the previous book's state.
            viewHolder.bookThumb.setImageAlpha(255);
            viewHolder.bookThumb.setColorFilter(null);
            viewHolder.bookThumb.setVisibility(View.VISIBLE);
            viewHolder.statusIconCloud.setVisibility(View.INVISIBLE);

            if (book != null) {
                // ダウンロード進捗バー
                setProgress(viewHolder.downloadProgressBar, book);
                // The filter layer copies the bar's visibility, so it is shown only while
                // setProgress leaves the bar visible.
                viewHolder.downloadFilter.setVisibility(viewHolder.downloadProgressBar.getVisibility());

                // サムネイル画像の設定
                viewHolder.bookThumb.setOnNotifyImageUpdateListener(
                        createOnNotifyImageUpdateListener(viewHolder));

                // The update listener is set before the load starts, so the thumbnail's image
                // notifications go to this row's holder.
                ThumbnailLoader.getInstance().setThumbnail(viewHolder.bookThumb, book.getImageURL(), false);

                viewHolder.bookThumb.setFrameBorder(1, 1);

                setListIconStatus(viewHolder, book);

                // 書籍名
                viewHolder.bookTitle.setText(book.getContentsName());

                // 著者名
                viewHolder.bookAuto.setText(StringUtil.formatAuthorName(book.getAuthorName()));

                // 初期化
                resultView.setOnTouchListener(null);

                // EVENT設定
                resultView.setOnTouchListener(createOnTouchListener());

                // The click listener captures the current contentID and position, so a recycled
                // row gets fresh values on every bind.
                resultView.setOnClickListener(createOnClickListener(contentID, position));

                // アニメーション対象のコンテンツはサムネイルを非表示
                if (mParent.mActivity.isAnimateContents(book)) {
                    // A book that the activity reports as animating keeps its thumbnail hidden,
                    // which overrides the VISIBLE setting applied earlier.
                    viewHolder.bookThumb.setVisibility(View.INVISIBLE);
                    viewHolder.bookThumb.setColorFilter(null);
                }
            }
        }
        return resultView;
    }

    @Override
    public boolean isEnabled(int position) {
        // mBooksが０の場合、クリックイベントが発生しないようにする。
        if ((mBooks != null) && (mBooks.size() > 0)) {
            return super.isEnabled(position);
        } else {
            return false;
        }
    }
}
