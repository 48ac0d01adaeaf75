/*
 * Adapter for the thumbnail grid of unpurchased sequel books, built on ShelfThumbnailViewAdapter.
 * It sets fixed thumbnail sizes by device type and installs a gesture detector. The detector tints
 * the touched cover with a colour filter on press and clears the tint once a single tap is
 * confirmed or a double tap occurs. Each item gets a status overlay from its supported value, and
 * taps go to a listener set through setHomeEventListener. Before each data update a static flag
 * records whether the old list was empty.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;
import app.display.DeviceUtil;
import app.display.Logger2;

/**
 * 未購入続刊一覧用Adapter.
 */
public class UnPurchasedSequelBooksAdapter extends ShelfThumbnailViewAdapter {

    /** ログ用タグ. */
    private static final String LOG_TAG = "UnPurchasedSequelBooksAdapter";

    /** 前回更新時のデータ空存在判定. */
    private static boolean mBeforeDataEmpty;

    /** 既定値. */
    public static final int DEFAULT_INDEX;
    static {
        // Because DEFAULT_INDEX is assigned in a static initializer, it is not a compile-time
        // constant, so other classes read its value at run time.
        DEFAULT_INDEX = 0;
    }

    /** 画面遷移イベントリスナー. */
    HomeAdapter.IHomeEventListener mListener = null;


    /**
     * デフォルトコンストラクタ.
     *
     * @param context
     *            コンテキスト
     * @param textViewResourceId
     *            テキストビューのリソースID
     * @param books
     *            書籍リスト
     * @param parent
     *            親フラグメント
     */
    public UnPurchasedSequelBooksAdapter(Context context, int textViewResourceId,
            ArrayList<BookTitleModelSmall> books,
            AbstractBSBaseFragment parent
                ) {
        // The layout resource comes from the parent fragment's activity, so parent and its
        // mActivity must already be set, or construction throws.
        super(context, textViewResourceId, parent.mActivity.getRecentItemLayoutResouceId(), books, parent);

        //サムネイルサイズ初期化
        mShelfLayoutInfo.setGridThumbnailWidth(DeviceUtil.isTablet() ? 144 : 92);
        // Tablets get 144x226 thumbnails and other devices 92x146, which keeps roughly the same
        // aspect ratio (about 1.57 against 1.59).
        mShelfLayoutInfo.setGridThumbnailHeight(DeviceUtil.isTablet() ? 226 : 146);

        // Only onShowPress and onSingleTapUp act, tinting mTouchedView with mColorFilter as
        // pressed feedback. The other callbacks only trace and return false, leaving those events
        // unconsumed.
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(final MotionEvent e) {
                        Logger2.trace();
                        return false;
                    }
                    @Override
                    public boolean onFling(final MotionEvent e1,
                                           final MotionEvent e2,
                                           final float velocityX,
                                           final float velocityY) {
                        Logger2.trace();
                        return false;
                    }
                    @Override
                    public void onLongPress(final MotionEvent e) {
                        Logger2.trace();
                    }
                    @Override
                    public boolean onScroll(final MotionEvent e1,
                                            final MotionEvent e2,
                                            final float distanceX,
                                            final float distanceY) {
                        Logger2.trace();
                        return false;
                    }
                    @Override
                    public void onShowPress(final MotionEvent e) {
                        Logger2.trace();
                        if (mTouchedView != null) {
                            mTouchedView.setColorFilter(mColorFilter);
                        }
                    }
                    @Override
                    public boolean onSingleTapUp(final MotionEvent e) {
                        Logger2.trace();
                        if (mTouchedView != null) {
                            mTouchedView.setColorFilter(mColorFilter);
                        }
                        // Returning true marks the tap-up as consumed by this detector, unlike the
                        // other gesture callbacks.
                        return true;
                    }
                });
        // Both onDoubleTap and onSingleTapConfirmed remove the tint and drop mTouchedView. A cover
        // therefore stays tinted only from press until the detector decides between a single tap
        // and a double tap.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                Logger2.trace();
                if (mTouchedView != null) {
                    mTouchedView.setColorFilter(null);
                    mTouchedView = null;
                }
                return false;
            }
            @Override
            public boolean onDoubleTapEvent(final MotionEvent e) {
                Logger2.trace();
                return false;
            }
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                Logger2.trace();
                if (mTouchedView != null) {
                    mTouchedView.setColorFilter(null);
                    mTouchedView = null;
                }

                return false;
            }
        });

    }

    /**
     * 前回更新前の一覧表示データが空だったかを判定.
     *
     * @return true:空, false:空でない
     */
    public boolean beforeDataEmpty() {
        // Reports the flag recorded by the latest updateData call on any instance; it is false
        // until the first update, the default for a static boolean.
        return mBeforeDataEmpty;
    }

    /**
     * アイコン状態を調べる.
     * @param book 書籍データ1項目
     */
    @Override
    public void checkIconStatus(final BookTitleModelSmall book) {

        // A null supported value or "0" gives overlay status 3, and any other value, such as "1",
        // gives 2. The progress bar is hidden in both branches, and the upper status is always
        // reset to 0.
        if (book.getSupported() == null || book.getSupported().equals("0")) {
            mDownloadProgressBarDisp = false;
            mThumbnailStatusOver = 3;
        } else {
            mDownloadProgressBarDisp = false;
            mThumbnailStatusOver = 2;
        }
        mThumbnailStatusAbove = 0;
    }

    /**
     * ViewHolder生成時共通処理.
     * @param v ViewGroup
     * @return ViewHolder
     */
    @Override
    public ViewHolder createViewHolder(final View v) {
        final ViewHolder holder = super.createViewHolder(v);
        // The thumbnail is tagged with the UNPURCHASED_SEQUEL place after the superclass has done
        // the shared holder setup.
        holder.bookThumb.setPlace(ThumbnailView.THUMB_PLACE.UNPURCHASED_SEQUEL);
        return holder;
    }

    @Override
    public boolean isExecStac() {
        return false;
    }

    @Override
    public int getCount() {
        // The count comes from the superclass's per-column thumbnail number, not from
        // mBooks.size(), so positions can go past the end of the list; openViewer tolerates that.
        return getThumbnailNumByColumn();
    }

    /** タップ時画面遷移.
     */
    @Override
    public void openViewer(final View v, final int position) {
        // Taps do nothing until a listener is set. Each item is cast to BookTitleModel, so list
        // elements must be of that type, and a position beyond the list is caught and only logged.
        if (mListener != null) {
            try {
                mListener.onTapUnPurchasedSequel(v, (BookTitleModel) mBooks.get(position));
            } catch (IndexOutOfBoundsException ex) {
                mBooks.size();
                Logger2.debug();
            }
        }
    }

    /**
     * 画面遷移用のイベントリスナーをセットする.
     * @param listener 画面遷移イベントリスナー
     */
    public void setHomeEventListener(HomeAdapter.IHomeEventListener listener) {
        // Only one listener is kept; a later call replaces the earlier one, and passing null turns
        // off tap navigation.
        mListener = listener;
    }

    /**
     * リスト表示データ更新.
     * @param list 表示データ配列リスト
     */
    @Override
    public void updateData(final ArrayList<BookTitleModelSmall> list) {
        // The flag must be read before super.updateData replaces the contents. Because it is
        // static, every instance of this adapter shares it, and it reflects whichever instance
        // updated last.
        mBeforeDataEmpty = mBooks.isEmpty();
        super.updateData(list);
    }


}
