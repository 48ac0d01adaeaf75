/*
 * Turns a list of small book models into a thumbnail strip for the home screen, in one of two
 * variants chosen by the progress tag. Tag 2 selects the RECENT_ADD thumbnail place,
 * getRecentsAddCache and onTapRecentAdd; any other tag selects RECENT, getRecentsCache and
 * onTapRecent. The gesture detector built in the constructor tints the touched view on press or
 * tap-up. It clears both the tint and the touched view once a single tap is confirmed or a double
 * tap occurs. A long press reaches the listener only when the tag is 1, and no tap reaches
 * anything until setHomeEventListener has been called.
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
import jp.telbevo.reader.model.BookTitleModelSmallCache;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class RecentBooksAdapter extends ShelfThumbnailViewAdapter {

    private static final String LOG_TAG = "RecentBooksAdapter";
    public final static int DEFAULT_INDEX = 0;

    /**
     * Receives tap and long-press events; while it is null, openViewer and onLongPress do nothing.
     */
    HomeAdapter.IHomeEventListener mListener = null;
    /**
     * Holds -1 until the constructor stores the caller's tag. Each view holder also copies it into
     * its progress bar's view tag.
     */
    private int mProgressTag = -1;

    public RecentBooksAdapter(Context context, int resourceID, ArrayList<BookTitleModelSmall> books, AbstractBSBaseFragment baseFragment, int progressTag) {
        super(context, resourceID, baseFragment.mActivity.getRecentItemLayoutResouceId(), books, baseFragment);
        // The thumbnail sizes set below are written into the layout info object returned by the
        // parent fragment.
        mShelfLayoutInfo = mParent.getShelfLayoutInfoInstance();
        mShelfID = mParent.getDefaultUserShelfId();
        // Tablets get 144 by 226 grid thumbnails; every other device gets 92 by 146.
        if (DeviceUtil.isTablet()) {
            mShelfLayoutInfo.setGridThumbnailWidth(144);
            mShelfLayoutInfo.setGridThumbnailHeight(226);
        } else {
            mShelfLayoutInfo.setGridThumbnailWidth(92);
            mShelfLayoutInfo.setGridThumbnailHeight(146);
        }
        // Stored before the gesture detector is built, because onLongPress, createViewHolder,
        // getBookCache and openViewer all read it afterwards.
        setProgressTag(progressTag);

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
                Logger2.trace();
                // Only tag 1 forwards a long press, so the tag 2 variant and any other tag ignore
                // it.
                if(getProgressTag() == 1) {
                    if (mListener != null) {
                        RecentBooksAdapter.this.mListener.onLongTapRecent(RecentBooksAdapter.this.mTouchedView);
                    }
                }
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
                // Press and tap-up only apply the tint. It stays on until onSingleTapConfirmed or
                // onDoubleTap clears it.
                if(RecentBooksAdapter.this.mTouchedView != null) {
                    RecentBooksAdapter.this.mTouchedView.setColorFilter(RecentBooksAdapter.this.mColorFilter);
                }
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger2.trace();
                if(RecentBooksAdapter.this.mTouchedView != null) {
                    RecentBooksAdapter.this.mTouchedView.setColorFilter(RecentBooksAdapter.this.mColorFilter);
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
                if(RecentBooksAdapter.this.mTouchedView != null) {
                    // Clearing mTouchedView as well as the filter means no tint is applied again
                    // until a new touched view is set.
                    RecentBooksAdapter.this.mTouchedView.setColorFilter(null);
                    RecentBooksAdapter.this.mTouchedView = null;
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
                if(RecentBooksAdapter.this.mTouchedView != null) {
                    RecentBooksAdapter.this.mTouchedView.setColorFilter(null);
                    RecentBooksAdapter.this.mTouchedView = null;
                }
                return false;
            }
        });
    }

    /**
     * 対応状況とダウンロード状態を元に、アイコンの状態とプログレスバーの状態を設定します。
     */
    @Override
    public void checkIconStatus(BookTitleModelSmall book) {
        // Both the progress flag and the above status are reset on every call, so nothing is
        // carried over from the previous book.
        mDownloadProgressBarDisp = true;
        mThumbnailStatusAbove = 0;

        BookTitleModel.STATUS status = book.getStatus();
        mDownloadProgressBarDisp = true;
        // The support check comes first. Null or "0" gives 3 whatever the download status; any
        // other support value gives 0 with STATUS_DOWNLOAD_COMPLETE and 1 with any other status.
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
    public ViewHolder createViewHolder(View convertview) {
        ViewHolder viewHolder = super.createViewHolder(convertview);
        viewHolder.downloadProgressBar.setTag(mProgressTag);
        // Tag 2 gets the RECENT_ADD place; every other tag, including the initial -1 and 1, gets
        // RECENT.
        if(getProgressTag() == 2){
            viewHolder.bookThumb.setPlace(ThumbnailView.THUMB_PLACE.RECENT_ADD);
        } else {
            viewHolder.bookThumb.setPlace(ThumbnailView.THUMB_PLACE.RECENT);
        }
        return viewHolder;
    }

    @Override
    public int getCount() {
        // The count is the per-column thumbnail number rather than mBooks.size(), so it does not
        // follow the length of the list.
        return getThumbnailNumByColumn();
    }

    @Override
    public boolean isExecStac() {
        return false;
    }

    @Override
    public int getNewArrivalDrawable() {
        return 2131231131;
    }

    @Override
    public int getUnreadDrawable() {
        return 2131231132;
    }

    @Override
    public boolean hasCheck() {
        return false;
    }

    @Override
    public BookTitleModelSmallCache getBookCache() {
        HomeFragment parent = (HomeFragment)mParent;
        // Tag 2 reads from the recently added cache, any other tag from the recents cache, which
        // matches the split in openViewer. The cast requires mParent to be a HomeFragment.
        if(getProgressTag() == 2){
            return parent.getRecentsAddCache();
        } else {
            return parent.getRecentsCache();
        }

    }

    /**
     * 直近に開いた書籍をタップした際の処理
     */
    public void onTapRecent(View v) {
        // Calling super skips the listener-based override below and uses the superclass openViewer
        // with mSelectedIndex.
        super.openViewer(v,mSelectedIndex);
    }

    @Override
    public void openViewer(View v, int position) {
        // With no listener set, a tap is dropped without any other effect.
        if(mListener != null) {
            try {
                if(getProgressTag() == 2) {
                    mListener.onTapRecentAdd(v, mBooks.get(position));
                } else {
                    mListener.onTapRecent(v, mBooks.get(position));
                }
            } catch(IndexOutOfBoundsException e) {
                mBooks.size();
                Logger2.warn();
            }
        }
    }

    public HomeAdapter.IHomeEventListener getHomeEventListener() {
        return mListener;
    }

    public void setHomeEventListener(HomeAdapter.IHomeEventListener listener) {
        mListener = listener;
    }
    public int getProgressTag() {
        return mProgressTag;
    }

    public void setProgressTag(int progressTag) {
        mProgressTag = progressTag;
    }
}
