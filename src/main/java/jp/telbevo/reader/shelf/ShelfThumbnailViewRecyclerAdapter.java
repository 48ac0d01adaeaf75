/*
 * Binds a list of book title summaries to fixed-size thumbnail cells in a RecyclerView and turns
 * touches on those cells into actions. Each bound thumbnail gets its own touch listener, and every
 * listener feeds one shared GestureDetector. The detector and the listeners share the highlighted
 * view, the long-pressed view, the selected index and the last handled tap time. A recognised
 * single tap looks the book up in the parent fragment's cache, then opens either the group grid,
 * the viewer, or a dialog for an expired license whose confirm button deletes the content. Long
 * presses are forwarded to the parent fragment.
 */
package jp.telbevo.reader.shelf;

import app.storage.BookDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.display.AppPaths;
import app.display.Logger2;
import app.dialog.SearchKeyListener;
import app.alert.AlertDialogFactory;
import app.license.BookLicenseChecker;
import app.error.DatabaseException;
import app.error.ServerException;
import app.analytics.AnalyticsTracker;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallCache;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;

public class ShelfThumbnailViewRecyclerAdapter extends RecyclerView.Adapter {

    private static final String LOG_TAG = "ShelfThumbnailViewRecyclerAdapter";
    public static final int THUMBNAIL_UNIT_WIDTH = 92;
    public static final int THUMBNAIL_UNIT_HEIGHT = 146;
    public static final int THUMBNAIL_UNIT_WIDTH_3X = 144;
    public static final int THUMBNAIL_UNIT_HEIGHT_3X = 226;
    protected Context mContext;
    protected AbstractBSBaseFragment mParent;

    /**
     * When both listener fields are set, openViewer uses this one and never calls nListener.
     */
    HomeAdapter.IHomeEventListener mListener = null;

    FreeBooksInstructionShelfAdapter.IFreeBooksInstructionShelfEventListener nListener = null;

    private int mAdapterId = -1;

    private int mResouceId;
    protected LayoutInflater mLayoutInflater;

    /**
     * These defaults only last until the constructor, which replaces all four sizes with
     * HomeAdapterConfig values before any ViewHolder is created.
     */
    public int mThumbWidth = 120;
    public int mThumbHeight = 170;
    public int mRecycleWidth = 120;
    public int mRecycleHeight = 170;
    /**
     * The adapter keeps this list by reference, so changes made by the caller show up here;
     * updateData swaps it for a new one.
     */
    protected ArrayList<BookTitleModelSmall> mBooks = null; // タイトル一覧
    protected ShelfLayoutInfo mShelfLayoutInfo; // 本棚絞込み情報
    protected int mShelfID = 0; // 表示した場合の本棚ID
    /**
     * Each touch sets this to the bound position of the touched cell, and a long press resets it
     * to -1.
     */
    protected int mSelectedIndex = -1;

    /**
     * Event time of the last tap that opened something; touches within
     * AbstractBSBaseFragment.ON_CLICK_IGNORE_TIME after it are swallowed.
     */
    private long mEventStartTime = 0;
    /**
     * The thumbnail that is highlighted now; it is set on an unconsumed ACTION_DOWN and set back
     * to null whenever the highlight is cleared.
     */
    protected ImageView mTouchedView = null;
    /**
     * The cell passed to the parent on a long press; it is always cleared together with
     * mTouchedView.
     */
    protected View mLongTouchedView = null;

    private int BOOK_THUMBNAIL_IMAGE_WHITE = 0; // 選択時の色彩

    /**
     * The highlight filter; SRC_ATOP paints the white color over the thumbnail's pixels but keeps
     * their alpha.
     */
    protected PorterDuffColorFilter mColorFilter = null;
    HomeAdapterConfig mConfig;

    GestureDetector mGestureDetector = null;

    /**
     * データをバインドするビューのデータ保持用.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout recyclerItem;
        TextView bookTitle;
        ThumbnailView bookThumb;
        ImageView statusBelowIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerItem = (RelativeLayout) itemView
                    .findViewById(R.id.item_recyclerview_layout);
            bookTitle = (TextView) itemView.findViewById(R.id.book_title);
            bookThumb = (ThumbnailView) itemView
                    .findViewById(R.id.book_thumbnail);
            statusBelowIcon = (ImageView) itemView
                    .findViewById(R.id.book_status_icon);

            // Item and thumbnail sizes come from the adapter's fields, which the constructor fills
            // from HomeAdapterConfig, so every holder gets the same fixed cell size.
            ViewGroup.LayoutParams thumbLayoutRayoutParams = recyclerItem
                    .getLayoutParams();
            thumbLayoutRayoutParams.width = mRecycleWidth;
            thumbLayoutRayoutParams.height = mRecycleHeight;

            ViewGroup.LayoutParams thumbRayoutParams = bookThumb
                    .getLayoutParams();
            thumbRayoutParams.width = mThumbWidth;
            thumbRayoutParams.height = mThumbHeight;
        }
    }

    /**
     * ShelfThumbnailViewRecyclerAdapterオブジェクトを生成する.
     */
    public ShelfThumbnailViewRecyclerAdapter(Context context,
            List<BookTitleModelSmall> objects,
            int resource,
            final AbstractBSBaseFragment f,
            int adapterId) {

        mContext = context;
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        mBooks = (ArrayList<BookTitleModelSmall>) objects;
        mParent = f;
        mResouceId = resource;

        mAdapterId = adapterId;

        Context act = mContext;

        BOOK_THUMBNAIL_IMAGE_WHITE = act.getColor(R.color.white);

        mColorFilter = new PorterDuffColorFilter(
                BOOK_THUMBNAIL_IMAGE_WHITE, PorterDuff.Mode.SRC_ATOP);

        mShelfLayoutInfo = f.getShelfLayoutInfoInstance();
        mConfig = HomeAdapterConfig.getInstance(mContext);

        // Gives the shelf layout info object the same cell width that the ViewHolders use.
        mShelfLayoutInfo.setPixelThumbnailWidth(mConfig.getRecyclerWidth());

        mThumbWidth = mConfig.getThumbnailWidth();
        mThumbHeight = mConfig.getThumbnailHeight();
        mRecycleWidth = mConfig.getRecyclerWidth();
        mRecycleHeight = mConfig.getRecyclerHeight();

        // The shelf ID is read once here, so every later cache lookup and group navigation uses
        // the shelf that was shown when the adapter was built.
        mShelfID = f.getCurShelfID();

        // Only onSingleTapUp returns true, so mGestureDetector.onTouchEvent in the touch listener
        // reports a handled event only for the ACTION_UP that ends a single tap; down, scroll,
        // fling and long-press events fall through to the highlight-tracking branch.
        mGestureDetector = new GestureDetector(
                mContext, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                Logger2.logTrace();
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Logger2.logTrace();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Logger2.logTrace();
                // mLongTouchedView is set by the ACTION_DOWN branch of the touch listener, so this
                // is null only if the highlight was cleared before the long-press timeout.
                if (mLongTouchedView != null) {
                    f.onThumbnailLongTap(mLongTouchedView);
                }
                mSelectedIndex = -1;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Logger2.logTrace();
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Logger2.logTrace();
                // This runs after the ACTION_DOWN branch has stored mTouchedView, so the highlight
                // appears while the finger is still held down.
                if (mTouchedView != null) {
                    mTouchedView.setColorFilter(mColorFilter);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger2.logTrace();
                // This tints the thumbnail during ACTION_UP processing, just before the touch
                // listener opens the book.
                if (mTouchedView != null) {
                    mTouchedView.setColorFilter(mColorFilter);
                }
                return true;
            }
        });
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Logger2.logTrace();
                if (mTouchedView != null) {
                    mTouchedView.setColorFilter(null);
                    mTouchedView = null;
                    mLongTouchedView = null;
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                Logger2.logTrace();
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Logger2.logTrace();
                // This runs after the double-tap timeout has passed, so a tapped thumbnail stays
                // highlighted until the tap is confirmed and then loses the highlight.
                if (mTouchedView != null) {
                    mTouchedView.setColorFilter(null);
                    mTouchedView = null;
                    mLongTouchedView = null;
                }
                return false;
            }
        });
    }

    /**
     * The getter and setter are static and take the adapter explicitly; the touch listeners pass
     * ShelfThumbnailViewRecyclerAdapter.this.
     */
    public static long getEventStartTime(ShelfThumbnailViewRecyclerAdapter shelfThumbnailViewRecyclerAdapter) {
        return shelfThumbnailViewRecyclerAdapter.mEventStartTime;
    }

    public static void setEventStartTime(ShelfThumbnailViewRecyclerAdapter shelfThumbnailViewRecyclerAdapter, long eventStartTime) {
        shelfThumbnailViewRecyclerAdapter.mEventStartTime = eventStartTime;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder viewHolder, int i) {
        onBindViewHolder((ViewHolder) viewHolder, i);
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        // With an empty or null list the holder is left as it was.
        if (mBooks == null || mBooks.size() <= 0) {
            return;
        }
        BookTitleModelSmall item = mBooks.get(position);

        final ViewHolder viewHolder = holder;

        // A recycled holder may still carry the highlight filter from its previous position, so it
        // is cleared before rebinding.
        viewHolder.bookThumb.setColorFilter(null);
        viewHolder.bookThumb.setFrameBorder(1, 1);

        viewHolder.bookThumb.setOnNotifyImageUpdateListener(
                createOnNotifyImageUpdateListener(viewHolder));

        // The third argument is true only if the item is group contents under the parent's
        // mIsNeedNew flag and isExecStac allows group display; the same test decides the group
        // branch in the touch listener.
        ThumbnailLoader.getInstance().setThumbnail(viewHolder.bookThumb,
                item.getImageURL(),
                item.isGroupContents(mParent.mIsNeedNew) && isExecStac());

        // The listener captures this bind's position; every later rebind replaces it, so a tap
        // always refers to the position of the most recent bind.
        viewHolder.bookThumb.setOnTouchListener(
                createOnTouchListener(position, viewHolder.bookThumb));

        viewHolder.bookTitle.setText(item.getTitle());
        // The thumbnail is tagged with itself so the ACTION_DOWN branch can get the ImageView back
        // through getTag.
        viewHolder.bookThumb.setTag(viewHolder.bookThumb);
    }

    @androidx.annotation.NonNull
    @Override
    public ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                                        .inflate(mResouceId, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Unlike onBindViewHolder, this has no null check on mBooks.
        return mBooks.size();
    }

    /**
     * サムネイル画像更新時にステータスアイコンの位置を合わせるリスナーの生成.
     *
     * @param viewHolder            対象のビューホルダー
     */
    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(ViewHolder viewHolder) {
        final ViewHolder finalHolder = viewHolder;

        return new OnNotifyImageUpdateListener() {
            @Override
            public void notifyImageUpdate(View view, int left, int top, int right,
                    int bottom) {
                // right and bottom are used directly as the width and height of the image area.
                int w = right;
                int h = bottom;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finalHolder.statusBelowIcon
                        .getLayoutParams();
                // Puts the status icon 4 px inside the bottom-right corner; for example, right
                // 120, bottom 170 and a 24x24 icon give topMargin 142 and leftMargin 92.
                layoutParams.topMargin = h - layoutParams.height - 4;
                layoutParams.leftMargin = w - layoutParams.width - 4;
                finalHolder.statusBelowIcon.setLayoutParams(layoutParams);
            }
        };
    }

    /**
     * タッチイベントハンドラの生成.
     *
     * @param aPosition             イベントの対象となるビューに対応する次田インデックス
     * @param aView                 タッチイベントの対象となるビュー
     */
    public View.OnTouchListener createOnTouchListener(final int aPosition,
            final View aView) {

        final int finalIndex = aPosition;
        final View finalView = aView;

        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // This is recorded before the edit-mode check, so the index also changes for
                // touches made during editing.
                mSelectedIndex = finalIndex;

                // Returning false leaves the event unconsumed and never reaches the gesture
                // detector, so there is no highlight or tap while editing.
                if (mParent.isEdit()) {
                    // 編集モード中の処理
                    return false;
                }

                Logger2.logDebug();
                    /*
                     * ON_CLICK_IGNORE_TIME未満の場合はクリック処理としない
                     */
                if (event.getEventTime()
                        - getEventStartTime(ShelfThumbnailViewRecyclerAdapter.this) < AbstractBSBaseFragment.ON_CLICK_IGNORE_TIME) {
                    // タップ処理を無視するだけで、ハイライトなどはクリアする（処理の途中で変わってしまった場合ハイライトが残ったままになる可能性があるので）
                    if (mTouchedView != null) {
                        mTouchedView.setColorFilter(null);
                        mTouchedView = null;
                        mLongTouchedView = null;
                    }
                    return true;
                }

                // Once a tap is recognised, its time is stored first, so the debounce window
                // covers whatever the branches below open.
                if (mGestureDetector.onTouchEvent(event)) {
                    setEventStartTime(ShelfThumbnailViewRecyclerAdapter.this,
                            event.getEventTime());
                    BookTitleModel bookTitleModel;
                    // On the home shelf (ID 1 with a HomeFragment parent) the cache is queried
                    // with shelf ID 0, and on every other shelf with mShelfID; a stale position
                    // ends the touch unconsumed and logged.
                    try {
                        if (mShelfID == 1
                                && mParent instanceof HomeFragment) {
                            bookTitleModel = getBookCache()
                                    .getBookTitleModel(
                                            mBooks.get(aPosition),
                                            0);
                        } else {
                            bookTitleModel = getBookCache()
                                    .getBookTitleModel(
                                            mBooks.get(aPosition),
                                            mShelfID);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Logger2.logError();
                        Logger2.logException(e);
                         /*
                          * 零れ落ち、何もせずにFalseを返す。
                          */
                        return false;
                    }
                    // Three branches follow: a subclass hook that opens the viewer directly, group
                    // contents that navigate to the group grid (this requires the parent to be an
                    // AbstractBSMainFragment and the context a BSFragmentActivity), and everything
                    // else, which checks the license first.
                    if (isSkipContentsCheck(bookTitleModel)) {
                        openViewer(view, aPosition);

                    } else if (bookTitleModel.isGroupContents(mParent.mIsNeedNew)
                            && isExecStac()) {
                        // グループ表示へ移行.
                        ((AbstractBSMainFragment) mParent).toScroll(aPosition);
                        ((BSFragmentActivity) mContext)
                                .goToGroupGridFragment(mShelfID,
                                        bookTitleModel.getTitleID());
                        // 解析ログをだす。
                        AnalyticsTracker.getInstance().logEvent("view_series");

                        // 表示エフェクトのクリア
                        if (mTouchedView != null) {
                            // The group navigation leaves the shelf, so no later UP or single-tap
                            // confirmation may arrive to clear the highlight; it is cleared here.
                            mTouchedView.setColorFilter(null);
                            mTouchedView = null;
                            mLongTouchedView = null;
                        }

                        return true;
                    } else {
                        // ビュアー表示へ移行.
                        String contentsId = bookTitleModel.getContentsID();

                        // 表示期限内のコンテンツのみ参照可能
                        boolean readingLimit = new BookLicenseChecker(bookTitleModel.getTitleID(),
                                bookTitleModel.getVolNo()).isExpired();

                        // An expired license opens a cancelable dialog instead of the viewer; the
                        // content ID is captured so that the positive button deletes that content.
                        if (readingLimit) {
                            // 提供期間切れのコンテンツ参照
                            Logger2.logTrace();
                            Context ctx = mContext;
                            PositiveTimeLimitClickListener mPTLCL = new PositiveTimeLimitClickListener(
                                    contentsId);
                            NegativeTimeLimitClickListener mNTLCL = new NegativeTimeLimitClickListener();

                            String message = ctx.getString(R.string.page_bookshelf_not_reference_period_oft);

                            Logger2.logTrace();
                            AlertDialog.Builder builder = AlertDialogFactory.createBuilder(ctx);
                            builder.setTitle(R.string.dialog_common_reference_title);
                            builder.setMessage(message);
                            builder.setPositiveButton(
                                    R.string.dialog_time_limit_ok,
                                    mPTLCL);
                            builder.setNegativeButton(
                                    R.string.dialog_time_limit_cancel,
                                    mNTLCL);
                            builder.setOnKeyListener(new SearchKeyListener(5));
                            builder.setCancelable(true);
                            builder.create().show();
                        } else {
                            openViewer(view, aPosition);
                        }
                        // The tap counts as consumed both when the viewer opens and when the
                        // dialog is shown.
                        return true;
                    }
                } else {
                    // 表示エフェクトのクリア
                    String act = String.valueOf(
                            event.getAction());
                    Logger2.logTrace();
                    // This branch only tracks the highlight: DOWN records which cell is touched,
                    // and UP or CANCEL without a recognised tap (for example after a long press or
                    // a scroll) removes the highlight.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (finalView != null) {
                                // finalView is the thumbnail itself, and View.findViewById checks
                                // the view's own ID first, so this finds the thumbnail and its
                                // self-tag.
                                ImageView thumbImg = (ImageView) finalView
                                        .findViewById(R.id.book_thumbnail);
                                if (thumbImg != null) {
                                    mTouchedView = (ImageView) thumbImg.getTag();
                                }
                            }
                            // The whole view passed at bind time is stored for onLongPress to hand
                            // to the parent.
                            mLongTouchedView = finalView;
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            if (mTouchedView != null) {
                                mTouchedView.setColorFilter(null);
                                mTouchedView = null;
                                mLongTouchedView = null;
                            }
                            break;
                        }
                        default: {
                        }
                    }
                }
                // Every event that reaches this point is consumed, so the RecyclerView item gets
                // no other touch handling.
                return true;
            }
        };
    }

    /**
     * コンテンツのチェックをスキップするか。.
     */
    public boolean isSkipContentsCheck(BookTitleModel aBook) {
        // Because this returns false, every tap goes on to the group or license checks unless an
        // override returns true.
        return false;
    }

    public void setHomeEventListener(HomeAdapter.IHomeEventListener listener) {
        mListener = listener;
    }

    public void setFreeBookInstructionEventListener(FreeBooksInstructionShelfAdapter.IFreeBooksInstructionShelfEventListener listener) {
        nListener = listener;
    }

    public void openViewer(View aView, BookTitleModelSmall book) {
        // If neither listener is set, the tap does nothing; IndexOutOfBoundsException thrown by a
        // listener is silently dropped.
        if (mListener != null) {
            try {
                mListener.onTapFreeBook(aView, book, mAdapterId);
            } catch (IndexOutOfBoundsException e) {
            }
        } else  if (nListener != null) {
            try {
                nListener.onTapFreeBook(aView, book, mAdapterId);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    public void openViewer(View aView, int aPosition) {
        Logger2.logTrace();
        BookTitleModelSmall book;
        try {
            // A position that is no longer in the list is logged and the tap is ignored.
            book = mBooks.get(aPosition);
        } catch (IndexOutOfBoundsException e) {
            Logger2.logError();
            Logger2.logException(e);
            return;
        }
        openViewer(aView, book);
    }

    public boolean isExecStac() {
        // Returning true here lets group contents open the group grid; an override that returns
        // false sends them through the license check to the viewer.
        return true;
    }

    public void updateData(ArrayList<BookTitleModelSmall> aList) {
        // notifyDataSetChanged rebinds every visible holder, which also replaces their touch
        // listeners with ones bound to the new positions.
        mBooks = aList;
        notifyDataSetChanged();
    }

    public BookTitleModelSmallCache getBookCache() {
        // Taps look books up in the parent fragment's shared cache, not in mBooks, so the cache
        // must hold the models for the shown shelf.
        return mParent.mShelfBooksCache;
    }

    /**
     * 本棚表示時の期限切れ有料本削除OKボタン押下時の処理
     */
    public class PositiveTimeLimitClickListener implements
            DialogInterface.OnClickListener {
        private String mContentsId;

        public PositiveTimeLimitClickListener(String contentsId) {
            mContentsId = contentsId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The steps run in order: delete the files, update the database, remove the item
                // from the parent, refresh the shelf, then log. A DatabaseException or
                // ServerException in any step skips the remaining steps and is only logged.
                AppPaths.deleteBookFiles(BookDatabase.getInstance().getBookTitle(mContentsId), mContext);
                BookDatabase.getInstance().updateShelfData(mContentsId);
                mParent.removeTimeLimitContents(mContentsId);
                mParent.mActivity.refreshShelf();
                // 解析ログ
                Bundle params = new Bundle();
                params.putString("select", "expiration");
                AnalyticsTracker.getInstance().logEvent("remove_content", params);
                AnalyticsTracker.getInstance().logEvent("remove_content_limited");
            } catch (DatabaseException e) {
                Logger2.logError();
            } catch (ServerException e) {
                Logger2.logError();
            }
        }
    }

    /**
     * 本棚表示時の期限切れ有料本削除NGボタン押下時の処理
     */

    public class NegativeTimeLimitClickListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // キャンセル時はなにもしない
        }
    }
}
