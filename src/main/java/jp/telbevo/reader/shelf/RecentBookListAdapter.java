/*
 * List adapter for recently read books that picks status icons from volume support and download
 * state, and disables taps while the list is empty.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

/**
 * 最近読んだ本一覧のアダプター.
 */
public class RecentBookListAdapter extends ShelfListViewAdapter {

    /**
     * コンストラクタ.
     * 
     * @param context
     *            コンテキスト
     * @param resourceID
     *            リソースID
     * @param books
     *            タイトル情報
     * @param bsFragment
     *            フラグメント
     */
    public RecentBookListAdapter(Context context, int resourceID, ArrayList<BookTitleModelSmall> books,
            AbstractBSBaseFragment bsFragment) {
        super(context, resourceID, books, bsFragment);
    }

    @Override
    public void checkIconStatus(BookTitleModelSmall bookTitleModel) {
        // Each call first resets the progress-bar flag to true and the upper status to 0, then
        // picks the overlay: 0 when supported is set, not "0", and the download is complete; 1
        // when supported but not complete; 3 when supported is null or "0".
        BookTitleModel.STATUS status = bookTitleModel.getStatus();

        mDownloadProgressBarDisp = true;
        mThumbnailStatusAbove = 0;

        //volumeがあるかチェック.
        if (null != bookTitleModel.getSupported() && !"0".equals(bookTitleModel.getSupported())) {
            if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                this.mThumbnailStatusOver = 0; // 状態アイコン無し
            } else {
                this.mThumbnailStatusOver = 1; // ダウンロード
                // 矢印アイコン設定
            }
        } else {
            this.mThumbnailStatusOver = 3; // ！マーク
            // アイコン設定
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // データが無い時はクリックさせない
        if (this.mBooks == null || this.mBooks.size() <= 0) {
            // A null or empty list disables every position before the parent's rule is consulted.
            return false;
        }
        return super.isEnabled(position);
    }
}
