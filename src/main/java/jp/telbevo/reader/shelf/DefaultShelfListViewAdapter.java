/*
 * Sets the icon state for one row of the shelf list before it is drawn. checkIconStatus splits
 * items into grouped and single titles, using the parent fragment's mIsNeedNew, and writes the
 * result into the inherited fields mThumbnailStatusAbove, mThumbnailStatusOver and
 * mDownloadProgressBarDisp. isEnabled also turns rows off when the book list is null or empty.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public class DefaultShelfListViewAdapter extends ShelfListViewAdapter {
    public DefaultShelfListViewAdapter(Context context, int shelfId,
            ArrayList<BookTitleModelSmall> words, AbstractBSBaseFragment parent) {
        super(context, shelfId, words, parent);
    }

    @Override
    public void checkIconStatus(BookTitleModelSmall item) {
        BookTitleModel.STATUS status = item.getStatus();
        if (((item.isGroupContents(((AbstractBSBaseFragment) mParent).mIsNeedNew)))) {
            // The sequel marker (3) needs both a sequel arrival and mIsNeedNew. Otherwise the top
            // icon is 0.
            if (item.getSequel_arrival() && ((AbstractBSBaseFragment) mParent).mIsNeedNew) {
                //後編あり
                mThumbnailStatusAbove = 3;
            } else {
                mThumbnailStatusAbove = 0;
            }
            mDownloadProgressBarDisp = false;
            // Grouped rows get over-status 4 and no progress bar. The thumbnail adapter uses 0 in
            // this case.
            mThumbnailStatusOver = 4;
        } else {
            //viewer_flg
            if (item.getViewer_flg() == 0) {
                mThumbnailStatusAbove = 1;
            } else {
                mThumbnailStatusAbove = 0;
            }
            mDownloadProgressBarDisp = true;
            //ダウンロード不可能な場合は、非対応アイコンを出す
            if (item.getSupported() == null || item.getSupported().equals("0")) {
                mThumbnailStatusOver = 3;
            } else if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                mThumbnailStatusOver = 0;
            } else {
                mThumbnailStatusOver = 1;
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // These checks come before the superclass, so a null or empty list gives false without
        // calling super.isEnabled.
        return (mBooks != null) && (mBooks.size() > 0) && super.isEnabled(position);
    }
}
