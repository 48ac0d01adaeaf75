/*
 * Sets the icon state for each cell of the thumbnail shelf. It follows the same rules as
 * DefaultShelfListViewAdapter, with one difference: grouped titles get over-status 0 instead of 4.
 * The cell layout id comes from the activity's getBookItemLayoutResouceId. isEnabled is not
 * overridden, so empty lists are handled by the superclass.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public class DefaultShelfThumbnailViewAdapter extends ShelfThumbnailViewAdapter {
    public DefaultShelfThumbnailViewAdapter(Context context, int shelfId,
            ArrayList<BookTitleModelSmall> words, AbstractBSBaseFragment parent) {
        // Reads parent.mActivity, so parent must be non-null and attached to an activity when the
        // adapter is built.
        super(context, shelfId, parent.mActivity.getBookItemLayoutResouceId(), words, parent);
    }

    @Override
    public void checkIconStatus(BookTitleModelSmall item) {
        BookTitleModel.STATUS status = item.getStatus();
        if (((item.isGroupContents(((AbstractBSBaseFragment) mParent).mIsNeedNew)))) {
            if (item.getSequel_arrival() && ((AbstractBSBaseFragment) mParent).mIsNeedNew) {
                //後編あり
                mThumbnailStatusAbove = 3;
            } else {
                mThumbnailStatusAbove = 0;
            }
            mDownloadProgressBarDisp = false;
            // Grouped cells get over-status 0 here. The list adapter uses 4 in this case.
            mThumbnailStatusOver = 0;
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
}
