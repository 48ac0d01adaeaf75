/*
 * Thumbnail-grid adapter for the sample shelf. It takes its item layout from the fragment's
 * activity, sets per-book icon state in base-class fields, and disables every cell when there are
 * no books.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public class SampleShelfThumbnailViewAdapter extends ShelfThumbnailViewAdapter {

    public SampleShelfThumbnailViewAdapter(final Context context, final int kind,
            final ArrayList<BookTitleModelSmall> books, final AbstractBSBaseFragment fragment) {
        super(context, kind, fragment.mActivity.getBookItemLayoutResouceId(), books, fragment);
    }

    @Override
    public void checkIconStatus(final BookTitleModelSmall bts) {
        // A book with viewer_flg 0 gets upper status 1, otherwise 0. The overlay is 3 for a null
        // or "0" support value, 0 when the download is complete, and 1 otherwise.
        if (bts.getViewer_flg() == 0) {
            mThumbnailStatusAbove = 1;
        } else {
            mThumbnailStatusAbove = 0;
        }
        BookTitleModel.STATUS status = bts.getStatus();
        mDownloadProgressBarDisp = true;
        if (bts.getSupported() == null || bts.getSupported().equals("0")) {
            mThumbnailStatusOver = 3;
        }  else  if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
            mThumbnailStatusOver = 0;
        } else {
            mThumbnailStatusOver = 1;
        }
    }

    /**
     * With a null or empty book list, every position is disabled; otherwise the base class
     * decides.
     */
    @Override
    public boolean isEnabled(int pos) {
        if (mBooks != null && mBooks.size() > 0) {
            return super.isEnabled(pos);
        }
        return false;
    }
    @Override
    public boolean isExecStac() {
        return false;
    }
}
