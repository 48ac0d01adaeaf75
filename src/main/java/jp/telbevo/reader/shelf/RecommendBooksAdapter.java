/*
 * Shows recommended books as a thumbnail strip, with mShelfID fixed to 2 and every holder placed
 * as RECOMMEND. The gesture detector tints the touched view on press or tap-up and removes the
 * tint once a single tap is confirmed or a double tap occurs; long presses are only traced. Taps
 * reach the home listener through openViewer, which does nothing until setHomeEventListener is
 * called. Each updateData call first records whether the old list was empty, and beforeDataEmpty
 * reports that record.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.display.DeviceUtil;
import app.display.Logger2;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class RecommendBooksAdapter extends ShelfThumbnailViewAdapter {

    private static final String LOG_TAG = "RecommendBooksAdapter";
    public final static int DEFAULT_INDEX = 0;

    HomeAdapter.IHomeEventListener mListener = null;

    /**
     * Static, so every instance reads and writes the same flag. It reflects the most recent
     * updateData call on any instance.
     */
    private static boolean mBeforeDataEmpty = false;
    public RecommendBooksAdapter(Context context, int resourceID, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment baseFragment) {
        super(context, resourceID, baseFragment.mActivity.getRecentItemLayoutResouceId(), books, baseFragment);
        // The shelf ID is a fixed 2 rather than the parent's default shelf. mShelfLayoutInfo is
        // not reassigned here, so the sizes below go into whatever instance the superclass holds.
        mShelfID = 2;

        // Tablets get 144 by 226 grid thumbnails; every other device gets 92 by 146.
        if (DeviceUtil.isTablet()) {
            mShelfLayoutInfo.setGridThumbnailWidth(144);
            mShelfLayoutInfo.setGridThumbnailHeight(226);
        } else {
            mShelfLayoutInfo.setGridThumbnailWidth(92);
            mShelfLayoutInfo.setGridThumbnailHeight(146);
        }

        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                Logger2.trace();
                return false;
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Logger2.trace();
                return false;
            }
            @Override
            public void onLongPress(MotionEvent ev) {
                // Long presses are only traced here and never reach the listener.
                Logger2.trace();
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                Logger2.trace();
                return false;
            }
            @Override
            public void onShowPress(MotionEvent e) {
                Logger2.trace();
                if(RecommendBooksAdapter.this.mTouchedView != null) {
                    RecommendBooksAdapter.this.mTouchedView.setColorFilter(RecommendBooksAdapter.this.mColorFilter);
                }
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger2.trace();
                if(RecommendBooksAdapter.this.mTouchedView != null) {
                    RecommendBooksAdapter.this.mTouchedView.setColorFilter(RecommendBooksAdapter.this.mColorFilter);
                }
                // Returning true reports the tap-up as handled to whoever feeds events into the
                // detector.
                return true;
            }
        });
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                Logger2.trace();
                if(RecommendBooksAdapter.this.mTouchedView != null) {
                    // Clearing the touched view means no further tint is applied until a new view
                    // is touched.
                    RecommendBooksAdapter.this.mTouchedView.setColorFilter(null);
                    RecommendBooksAdapter.this.mTouchedView = null;
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent ev) {
                Logger2.trace();
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                Logger2.trace();
                if(RecommendBooksAdapter.this.mTouchedView != null) {
                    RecommendBooksAdapter.this.mTouchedView.setColorFilter(null);
                    RecommendBooksAdapter.this.mTouchedView = null;
                }
                return false;
            }
        });
    }

    public boolean beforeDataEmpty() {
        return mBeforeDataEmpty;
    }

    /**
     * 対応状況とダウンロード状態を元に、アイコンの状態とプログレスバーの状態を設定します。
     */
    @Override
    public void checkIconStatus(BookTitleModelSmall book) {
        // Resets the progress flag and the above status on every call so nothing carries over
        // between books.
        mDownloadProgressBarDisp = true;
        mThumbnailStatusAbove = 0;

        BookTitleModel.STATUS status = book.getStatus();
        mDownloadProgressBarDisp = true;
        // Null or "0" support gives 3 before the download status is considered. Otherwise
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

    @Override
    public int getCount() {
        // The count is the per-column thumbnail number, independent of how many books mBooks
        // holds.
        return getThumbnailNumByColumn();
    }

    @Override
    public boolean isExecStac() {
        return false;
    }

    @Override
    public ViewHolder createViewHolder(View convertview) {
        ViewHolder viewHolder = super.createViewHolder(convertview);
        viewHolder.bookThumb.setPlace(ThumbnailView.THUMB_PLACE.RECOMMEND);
        return viewHolder;
    }

    /**
     * おすすめ書籍をタップした際の処理
     */
    public void onTapRecommend(View v) {
        // Calling super skips the listener-based override below and uses the superclass openViewer
        // with mSelectedIndex.
        super.openViewer(v,mSelectedIndex);
    }

    @Override
    public void openViewer(View v, int position) {
        if(mListener != null) {
            try {
                // Hands the book at position to onTapRecommend. An index outside mBooks is caught
                // and logged as a warning.
                mListener.onTapRecommend(v, mBooks.get(position));
            } catch(IndexOutOfBoundsException e) {
                mBooks.size();
                Logger2.warn();
            }
        }
    }

    public void setHomeEventListener(HomeAdapter.IHomeEventListener listener) {
        mListener = listener;
    }

    @Override
    public void updateData(ArrayList<BookTitleModelSmall> books) {
        // The old list is inspected before super replaces it. For example, an empty list followed
        // by five books sets the flag to true, while three books followed by any new list set it
        // to false.
        if(mBooks.size() == 0){
            mBeforeDataEmpty = true;
        } else {
            mBeforeDataEmpty = false;
        }
        super.updateData(books);
    }
}
