/*
 * List-view adapter for the sample shelf. It sets per-book icon state in base-class fields and
 * disables every row when there are no books.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public class SampleShelfListViewAdapter extends ShelfListViewAdapter{

    public SampleShelfListViewAdapter(final Context context, final int kind,
            final ArrayList<BookTitleModelSmall> books, final AbstractBSBaseFragment fragment) {
        super(context, kind, books, fragment);
    }
    @Override
    public void checkIconStatus(final BookTitleModelSmall bts) {
        // The upper status is 1 when viewer_flg is 0, otherwise 0. The overlay is 3 when support
        // is null or "0", 0 once downloaded, and 1 otherwise; the progress bar flag is always set.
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
