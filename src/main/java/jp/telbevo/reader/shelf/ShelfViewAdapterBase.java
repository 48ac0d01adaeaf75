/*
 * Backs the book shelf grid or list with an ArrayAdapter of BookTitleModelSmall items. For an
 * AbstractBSMainFragment parent, the constructor attaches a scroll listener to that fragment's
 * grid or list. The listener stores the scroll position in three private fields and uses it to
 * allow or block page switching on the parent. Subclasses reuse the helpers for the download
 * progress bar, the edit-mode check box and px/dip conversion. They also replace the mBooks
 * reference. The icon and time-limit checks are overridable hooks.
 */
package jp.telbevo.reader.shelf;

import app.storage.DownloadManager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallCache;
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshBase;

/**
 * 本棚リストベースクラス.<br>
 */
public class ShelfViewAdapterBase extends ArrayAdapter<BookTitleModelSmall> {
    protected LayoutInflater mLayoutInflater;
    protected Context mContext;
    /**
     * While false, setProgress hides the bar and returns View.GONE without asking the parent for
     * progress.
     */
    protected boolean mDownloadProgressBarDisp = false;
    /**
     * Item view type IDs; LIST_VIEW_TYPE_COUNT equals the number of types, 2.
     */
    protected static final int ITEM_VIEW_TYPE_NORMAL = 0;
    protected static final int ITEM_VIEW_TYPE_CATEGORY_TITLE = 1;
    protected static final int LIST_VIEW_TYPE_COUNT = 2;

    /**
     * Codes for mThumbnailStatusAbove, the marker shown above a thumbnail.
     */
    protected static final int THUMBNAIL_STATUS_ABOVE_NON = 0;
    protected static final int THUMBNAIL_STATUS_ABOVE_NEW = 1;
    protected static final int THUMBNAIL_STATUS_ABOVE_NEW_TEIKI = 2;
    protected static final int THUMBNAIL_STATUS_ABOVE_SEQUEL = 3;

    /**
     * Codes for mThumbnailStatusOver, the overlay shown on a thumbnail.
     */
    protected static final int THUMBNAIL_STATUS_OVER_NON = 0;
    protected static final int THUMBNAIL_STATUS_OVER_CLOUD = 1;
    protected static final int THUMBNAIL_STATUS_OVER_STORE = 2;
    protected static final int THUMBNAIL_STATUS_OVER_NOSUPORT = 3;
    protected static final int THUMBNAIL_STATUS_OVER_BOOKCNT = 4;

    protected int mThumbnailStatusAbove = THUMBNAIL_STATUS_ABOVE_NON;
    protected int mThumbnailStatusOver = THUMBNAIL_STATUS_OVER_NON;
    /**
     * Time-limit icon flag; the base checkIsTimeLimit only ever clears it.
     */
    protected boolean misTimeLimitIcon = false;


    protected int mSelectedIndex = -1;
    protected int mResourceIdCheckBox = 0;
    protected int mResourceIdThumbnail = 0;
    protected int mShelfID = 0;
    protected boolean mGroupInfo = false;
    protected AbstractBSBaseFragment mParent;
    /**
     * Starts as the same list given to the ArrayAdapter superclass.
     */
    protected ArrayList<BookTitleModelSmall> mBooks = null;
    protected ShelfLayoutInfo mShelfLayoutInfo;
    /**
     * Last values reported by onScroll, read back when a fling starts.
     */
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    private int mTotalItemCount = 0;

    /**
     * Construct.
     *
     * @param context  the context object.
     * @param resource the resoure ID of layout xml
     * @param objects  the data object for show
     * @param parent   the parent fragment
     */
    public ShelfViewAdapterBase(Context context, int resource, ArrayList<BookTitleModelSmall> objects,
                                AbstractBSBaseFragment parent) {
        super(context, resource, objects);
        mParent = parent;
        mContext = context;
        mBooks = objects;
        // Read once here, so a later shelf change in the parent is not reflected.
        mShelfID = mParent.getCurShelfID();

        // Other parent types get no scroll listener, so page switching is never blocked through
        // this adapter.
        if (mParent instanceof AbstractBSMainFragment) {
            // Shelf view mode uses the parent's grid; any other mode uses its list.
            if (mParent.mActivity.getViewMode() == BSFragmentActivity.STATUS.SHELF_VIEW_MODE_SHELF) {
                PullToRefreshBase grid = ((AbstractBSMainFragment) mParent).getGrid();
                if (grid != null) {
                    ((GridView)(grid.getAdapterView())).setOnScrollListener(new AbsListView.OnScrollListener() {

                        public void onScrollStateChanged(AbsListView view, int state) {
                            switch (state) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                mParent.setPageScrollEnable((true));
                                return;
                            // A fling blocks page switching unless it starts at the top or bottom.
                            // Example: first 0 enables; first 10, visible 8, total 18 gives 18 ==
                            // 18 and enables; first 5, visible 8, total 30 disables.
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                // 先頭か末尾に達していない間はページ切替を無効化
                                if( ( getFirstVisibleItem(ShelfViewAdapterBase.this) == 0  )||
                                    (( getFirstVisibleItem(ShelfViewAdapterBase.this)+ getVisibleItemCount(ShelfViewAdapterBase.this) ) == getTotalItemCount(ShelfViewAdapterBase.this) )  ){
                                    mParent.setPageScrollEnable((true));
                                }else{
                                    mParent.setPageScrollEnable((false));
                                }
									return;
                            // Touch scrolling re-enables page switching; it is the last case, so
                            // control simply leaves the switch.
                            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                mParent.setPageScrollEnable((true));
                            }
                        }

                        // Keeps the position current so the next fling check sees where the view
                        // stopped.
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // スクロール位置を保持
                            setFirstVisibleItem(ShelfViewAdapterBase.this, firstVisibleItem);
                            setVisibleItemCount(ShelfViewAdapterBase.this, visibleItemCount);
                            setTotalItemCount(ShelfViewAdapterBase.this, totalItemCount);
                        }
                    });
                }
            } else {
                // Mirrors the grid branch for the list view.
                PullToRefreshBase list = ((AbstractBSMainFragment) mParent).getList();
                if (list != null) {
                    ((ListView)(list.getAdapterView())).setOnScrollListener(new AbsListView.OnScrollListener() {

                        public void onScrollStateChanged(AbsListView view, int state) {
                            switch (state) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                mParent.setPageScrollEnable((true));
                                return;
                            // Same rule as the grid: block only when neither the top nor the
                            // bottom is reached.
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                // 先頭か末尾に達していない間はページ切替を無効化
                                if( ( getFirstVisibleItem(ShelfViewAdapterBase.this) == 0  )||
                                    (( getFirstVisibleItem(ShelfViewAdapterBase.this)+ getVisibleItemCount(ShelfViewAdapterBase.this) ) == getTotalItemCount(ShelfViewAdapterBase.this) )  ){
                                    mParent.setPageScrollEnable((true));
                                }else{
                                    mParent.setPageScrollEnable((false));
                                }
                                return;
                            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                mParent.setPageScrollEnable((true));
                            }
                        }

                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // スクロール位置を保持
                            setFirstVisibleItem(ShelfViewAdapterBase.this, firstVisibleItem);
                            setVisibleItemCount(ShelfViewAdapterBase.this, visibleItemCount);
                            setTotalItemCount(ShelfViewAdapterBase.this, totalItemCount);
                        }
                    });
                }
            }
        }
    }

    /**
     * Static accessors let the anonymous listeners reach this adapter's private scroll fields
     * through ShelfViewAdapterBase.this.
     */
    public static int getFirstVisibleItem(ShelfViewAdapterBase object) {
        return object.mFirstVisibleItem;
    }

    public static int getTotalItemCount(ShelfViewAdapterBase object) {
        return object.mTotalItemCount;
    }

    public static int getVisibleItemCount(ShelfViewAdapterBase object) {
        return object.mVisibleItemCount;
    }

    public static void setFirstVisibleItem(ShelfViewAdapterBase object, int value) {
        object.mFirstVisibleItem = value;
    }

    public static void setTotalItemCount(ShelfViewAdapterBase object, int value) {
        object.mTotalItemCount = value;
    }

    public static void setVisibleItemCount(ShelfViewAdapterBase object, int value) {
        object.mVisibleItemCount = value;
    }



    /**
     * ダウンロード中のプログレスバー状態設定.<br>
     *
     * @param bar プログレスバーのView.
     * @return プログレスバー状態
     */
    public int setProgress(final ProgressBar bar, BookTitleModelSmall data) {
        // mutate() gives this bar its own drawable state, so setBounds below does not change other
        // bars using the same resource.
        Drawable d = mContext.getDrawable(R.drawable.loadingbar).mutate();
        int result = View.INVISIBLE;
        bar.setVisibility(result);
        boolean indeterminate = false;
        // With display off, the bar is GONE on the search and downloaded screens and INVISIBLE
        // elsewhere, keeping its layout space. The return value is GONE either way.
        if (!mDownloadProgressBarDisp) {
            if (mParent.mActivity.getCurFragment() instanceof SearchFragment ||
                mParent.mActivity.getCurFragment() instanceof DownloadedBooksFragment) {
                result = View.GONE;
            }
            bar.setVisibility(result);
            return View.GONE;
        }
        // The parent links the bar to this book and returns its current progress.
        int progress = mParent.setProgressBarInstance(data, bar);
        // Cleared only for downloading or resumed books below 100. A pending DRM completion
        // therefore stays indeterminate.
        indeterminate = true;
        BookTitleModel.STATUS status = data.getStatus();
        String masterCode = data.getContentsID();
        if (BookTitleModel.STATUS.STATUS_DOWNLOADING == status) {
            result = View.VISIBLE;
            d = mContext.getDrawable(R.drawable.loadingbar_earth).mutate();
            if (100 > progress) {
                indeterminate = false;
            }
        } else if (BookTitleModel.STATUS.STATUS_NORMAL == status) {
            result = View.INVISIBLE;
        } else if (BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME == status) {
            result = View.VISIBLE;
            if (mParent.callChecklWaitContents(masterCode)) {
                d = mContext.getDrawable(R.drawable.loadingbar_earth).mutate();
            } else {
                d = mContext.getDrawable(R.drawable.loadingbar).mutate();
            }
            if (100 > progress) {
                indeterminate = false;
            }
        } else if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == status) {
            DownloadManager downloadManager = DownloadManager.getInstance(); 
            if (downloadManager.isDrmPending(masterCode)) {
                result = View.VISIBLE;
                d = mContext.getDrawable(R.drawable.loadingbar_earth).mutate();
            } else {
                result = View.INVISIBLE;
            }
        } else {
            result = View.INVISIBLE;
        }

        // Hidden bars collapse to GONE on the search and downloaded screens, so they take no space
        // there.
        if (result == View.INVISIBLE) {
            //  ライブラリ画面の場合には、プログレスバー非表示
            if (mParent.mActivity.getCurFragment() instanceof SearchFragment ||
                    mParent.mActivity.getCurFragment() instanceof DownloadedBooksFragment) {
                result = View.GONE;
            }
        } else if (bar.getProgress() != progress) {
            // Copies the old drawable's bounds so the new one draws in the same rectangle.
            d.setBounds(bar.getProgressDrawable().getBounds());
            bar.setProgressDrawable(d);
            bar.setMax(100);
            bar.setProgress(progress);
            bar.setIndeterminate(indeterminate);
        }
        bar.setVisibility(result);
        // Returns the visibility actually applied to the bar.
        return result;
    }


    public BookTitleModelSmallCache getBookCache() {
        // The cache is owned by the parent fragment, so every adapter of that parent shares it.
        return mParent.mShelfBooksCache;
    }

    /**
     * ブックステータス取得.<br>
     *
     * @param curBook ブック情報.
     */
    public void getBookStatus(BookTitleModelSmall curBook) {
        if (curBook != null) {
            // Null books are skipped, so overrides of checkIconStatus never receive null through
            // this path.
            checkIconStatus(curBook);
        }
    }

    /**
     * Empty hook for subclasses that set the thumbnail status fields.
     */
    public void checkIconStatus(BookTitleModelSmall curBook) {
    }

    /**
     * ブック制限チェック.<br>
     *
     * @param curBook ブック情報.
     */
    public void getBookCheckTimeLimit(BookTitleModelSmall curBook) {
        if (curBook != null) {
            // Null books are skipped, so overrides of checkIsTimeLimit never receive null through
            // this path.
            checkIsTimeLimit(curBook);
        }
    }
    public void checkIsTimeLimit(BookTitleModelSmall curBook) {
        // Base books never show the time-limit icon.
        misTimeLimitIcon = false;
    }


    public int getDip(int px) {
        // COMPLEX_UNIT_PX makes applyDimension return px unchanged, so getDip(30) returns 30.
        float total = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, mParent.mActivity.getResources().getDisplayMetrics());

        return (int)total;
    }

    public int getPx(int dip) {
        // Multiplies by the display density and truncates. Example: 15 at density 1.5 is 22.5,
        // returned as 22.
        float total = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mParent.mActivity.getResources().getDisplayMetrics());

        return (int)total;
    }

    public void checkEditMode(final CheckBox checkBox, String curMainContentsID) {
        if (mParent instanceof AbstractBSMainFragment) {
            if (((AbstractBSMainFragment)mParent).isEdit()) {
                // indexOfCheckItem returns -1 for an unselected item, which leaves the box
                // unchecked.
                int selectPosi = ((AbstractBSMainFragment)mParent).indexOfCheckItem(curMainContentsID);
                checkBox.setChecked(selectPosi != -1);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        } else {
            // Other parents only toggle visibility; the checked state is left as the view last had
            // it.
            if (mParent.isEdit()) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    public void updateShelfViewData(ArrayList<BookTitleModelSmall> listItem) {
        // Only this field changes; the ArrayAdapter superclass keeps the list passed to the
        // constructor.
        mBooks = listItem;
    }

    public void updateData(ArrayList<BookTitleModelSmall> listItem) {
        // Same effect as updateShelfViewData: only mBooks is replaced.
        mBooks = listItem;
    }

    public ArrayList<BookTitleModelSmall> getData() {
        // Returns the current mBooks reference, which may differ from the superclass list after an
        // update.
        return mBooks;
    }

}
