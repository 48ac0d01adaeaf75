/*
 * Works out the sizes of shelf grids in pixels from the display density, screen size and device
 * class. The page width is the screen width minus twice the phone or tablet recycler padding. The
 * number of columns follows from the orientation and a tablet flag, and the page height is the
 * screen height minus a header height cached on the first call and the home header height. The
 * thumbnail sizes set through the setters are used to divide the page into columns and rows; while
 * a size is still 0, the getters return 1 or 30 instead of dividing.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import app.display.DeviceUtil;
import app.display.Logger2;

import jp.telbevo.reader.R;
import jp.telbevo.reader.util.DeviceSizeChecker;

public class ShelfLayoutInfo {
    public static final int TARGET_VERSION = 11;
    public static final int FREE_COLUMN_NUM_LANDSCAPE_3X = 6;
    public static final int FREE_COLUMN_NUM_PORTRAIT_3X = 5;
    public static final int FREE_COLUMN_NUM_LANDSCAPE = 5;
    public static final int FREE_COLUMN_NUM_PORTRAIT = 3;
    public static final int FIXE_VIEW_DIGIT = 3;

    private static final int POPULAR_FEMALE_BOOK_ROW_NUM = 2;
    private static final int POPULAR_BOOKS_ROW_NUM = 1;
    private static final int RECENT_ADD_ROW_NUM = 1;
    private static final int UNPURCHASED_SEQUEL_ROW_NUM = 1;
    private static final int RECOMMEND_ROW_NUM = 1;
    private static final int RECENT_ROW_NUM = 1;
    private static final int FREE_BOOKS_ROW_NUM = 3;
    private boolean mIsTablet;
    private static final String LOG_TAG = "ShelfLayoutInfo";
    private float mDensity;
    private int mRecyclerPaddingWidth;
    private Context mContext;

    private int mHeaderHeight = 0; // ページャ+アプリタイトル のheight
    private int mHomeHeaderHeight = 0; // ホームヘッダーのheight
    private int mGridThumbnailHeight = 0; // 画像を敷き詰める棚のサムネイルサイズheight

    private int mGridThumbnailWidth = 0;

    private int mGridThumbnailWidthFree = 0;

    public ShelfLayoutInfo(Context context) {
        mContext = context;
        mDensity = mContext.getResources()
                .getDisplayMetrics().density;

        // The tablet check comes from a DeviceSizeChecker looked up through Koin. It also chooses
        // which padding dimension to use.
        mIsTablet = ((DeviceSizeChecker) org.koin.java.KoinJavaComponent.get(DeviceSizeChecker.class))
                .isTablet();

        if (mIsTablet) {
            mRecyclerPaddingWidth = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.bs_recycler_view_padding_tablet);
        } else {
            mRecyclerPaddingWidth = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.bs_recycler_view_padding_phone);
        }

        // Doubled so that getPageWidth removes the padding on both sides.
        mRecyclerPaddingWidth = mRecyclerPaddingWidth * 2;
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, dip(45) = (int)(90 + 0.5) = 90.
     */
    public int dip(int dip) {
        return (int) ((dip * mDensity) + 0.5f);
    }

    /**
     * Portrait means the screen height exceeds the padded page width, not the full screen width.
     * For example, at 1080x1920 with 32 px of total padding, 1920 > 1048, so a phone layout gets 3
     * columns.
     */
    public int getColumnCountInRow(boolean tabletLayoutFlag) {
        boolean portrait = false;
        int compWidth = getPageWidth();
        int h = DeviceUtil.getScreenHeight(mContext);
        if (h > compWidth) {
            portrait = true;
        }
        if (tabletLayoutFlag) {
            if (portrait) {
                return FREE_COLUMN_NUM_PORTRAIT_3X;
            }
            return FREE_COLUMN_NUM_LANDSCAPE_3X;
        } else {
            if (portrait) {
                return FREE_COLUMN_NUM_PORTRAIT;
            }
            return FREE_COLUMN_NUM_LANDSCAPE;
        }
    }

    public int getFreeBooksRowNum() {
        return FREE_BOOKS_ROW_NUM;
    }

    public int getPageHeight() {
        int screenHeight = DeviceUtil.getScreenHeight(mContext);

        // The header height is computed only once, on the first call with a BSFragmentActivity
        // context, and kept after that. For example, screen 1920 and pager 1700 give 220; with a
        // home header of 100, the result is 1600. Later changes of screen height reuse the 220.
        if (mHeaderHeight == 0 && mContext != null && mContext instanceof BSFragmentActivity) {
            //初回のみ取得とする
            mHeaderHeight = screenHeight - ((BSFragmentActivity) mContext).getPagerHeight();
        }
        return screenHeight - mHeaderHeight - mHomeHeaderHeight;
    }

    public int getPageHeight(final int availableHeight) {
        // Shares the cached header height with the other overload, so whichever runs first fixes
        // it for both.
        if (mHeaderHeight == 0 && mContext != null && mContext instanceof BSFragmentActivity) {
            //初回のみ取得とする
            mHeaderHeight = availableHeight - ((BSFragmentActivity) mContext).getPagerHeight();
        }
        return availableHeight - mHeaderHeight - mHomeHeaderHeight;
    }

    public int getPageWidth() {
        return DeviceUtil.getScreenWidth(mContext) - mRecyclerPaddingWidth;
    }

    public int getPopularBooksRowNum() {
        return POPULAR_BOOKS_ROW_NUM;
    }

    public int getPopularFemaleBookRowNum() {
        return POPULAR_FEMALE_BOOK_ROW_NUM;
    }

    public int getRecentAddBooksRowNum() {
        return RECENT_ADD_ROW_NUM;
    }

    public int getRecentBooksRowNum() {
        return RECENT_ROW_NUM;
    }

    public int getRecommendBooksRowNum() {
        return RECOMMEND_ROW_NUM;
    }

    public int getRecyclerWidth() {
        // Each column's width in pixels; for example, 1048 / 3 = 349 with integer truncation.
        return getPageWidth() / getColumnCountInRow(mIsTablet);
    }

    /**
     * Returns 1 while the thumbnail width is unset, which avoids dividing by zero.
     */
    public int getThumbnailNumByColumn(final int pageWidth) {
        if (mGridThumbnailWidth == 0) {
            return 1;
        }

        int thumbnailCount = 0;
        thumbnailCount = pageWidth / mGridThumbnailWidth;

        return thumbnailCount;
    }

    public int getThumbnailNumByColumn() {
        if (mGridThumbnailWidth == 0) {
            return 1;
        }

        int compWidth = getPageWidth();
        int thumbnailCount = 0;
        thumbnailCount = compWidth / mGridThumbnailWidth;

        return thumbnailCount;
    }

    public int getThumbnailNumByColumnFree() {
        if (mGridThumbnailWidthFree == 0) {
            return 1;
        }

        int compWidth = getPageWidth();
        int thumbnailCount = 0;
        thumbnailCount = compWidth / mGridThumbnailWidthFree;

        return thumbnailCount;
    }

    /**
     * The argument is not read; the height always comes from getPageHeight().
     */
    public int getThumbnailShelfRowMinNum(int _pageLength) {
        int compHeight = getPageHeight();

        //高さが、サムネイルの高さに達しないときにも、高さが0にならないように。サムネイル高さを取れなくても、とりあえずは30
        int shelfRow;
        if(mGridThumbnailHeight == 0){
            shelfRow = 30;
        } else {
            // Rounds up unless the remainder is less than one dp. For example, height 1600,
            // thumbnail 300 and dip(1) = 2 give (1600 + 298) / 300 = 6 rows.
            shelfRow = (compHeight + mGridThumbnailHeight - dip(1)) / mGridThumbnailHeight;
        }

        Logger2.debug();
        return shelfRow;
    }

    public int getThumbnailShelfRowMinNum(int _availableWidthLength, int _availableHeightLength) {
        int compHeight = getPageHeight(_availableHeightLength);

        //高さが、サムネイルの高さに達しないときにも、高さが0にならないように。サムネイル高さを取れなくても、とりあえずは30
        if(mGridThumbnailHeight == 0){
            return 30;
        }
        int shelfRow = (compHeight + mGridThumbnailHeight - dip(1)) / mGridThumbnailHeight;

        return shelfRow;
    }

    /**
     * Rounds the book count up to whole rows, then raises the result to the minimum needed to fill
     * the page height. For example, 7 books in 3 columns give 3 rows, which becomes 6 if the page
     * holds 6. A columnNum of 0 throws ArithmeticException.
     */
    public int getThumbnailShelfRowNum(final int bookNum, final int columnNum) {
        //1行に入る数
        int thumbInLine = columnNum;
        int minNum = getThumbnailShelfRowMinNum(columnNum);
        int needNum = bookNum;
        int rowNum = 1;

        rowNum = (needNum + thumbInLine - 1) / thumbInLine;

        //最低行数に満たないときは、最低行数に合わせる
        if (minNum > rowNum) {
            rowNum = minNum;
        }

        return rowNum;
    }

    public int getUnPurchasedSequelBooksRowNum() {
        return UNPURCHASED_SEQUEL_ROW_NUM;
    }

    /**
     * Takes the height in dp and stores it in pixels.
     */
    public void setGridThumbnailHeight(final int _height) {
        mGridThumbnailHeight = dip(_height);
    }

    public void setGridThumbnailWidth(final int _width) {
        mGridThumbnailWidth = dip(_width);
    }

    public void setHomeHeaderHeight(final int _height) {
        mHomeHeaderHeight = dip(_height);
    }

    /**
     * Stored as pixels without conversion, unlike the dp setters above.
     */
    public void setPixelThumbnailWidth(final int _width) {
        mGridThumbnailWidthFree = _width;
    }

    /**
     * The inverse of dip, rounded to the nearest dp: 91 px at density 2.0 gives (int)(45.5 + 0.5)
     * = 46.
     */
    public int to_dip(int px) {
        return (int) ((px / mDensity) + 0.5f);
    }


}
