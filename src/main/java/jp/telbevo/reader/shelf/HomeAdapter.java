/*
 * Drives the home screen as a fixed list of twenty section rows, where a row's position is also
 * its view type and the type number used by setBooks, setBooksAdapter, setFreeBooksAdapter and
 * updateBooks. Book lists and grid adapters come from outside; updateBooks trims a list to rows ×
 * per-row count, hands it to the section's adapter and rebinds. Every bind reads the config's
 * edit-home items to decide which sections show, collapsing hidden rows to zero size rather than
 * removing them. Taps reach IHomeEventListener through small click listeners or a shared
 * GestureDetector that tints the pressed prime free thumbnail. Section adapters must be set before
 * their rows bind with books.
 */
package jp.telbevo.reader.shelf;

import app.display.Logger2;
import app.display.DeviceUtil;
import app.error.DatabaseException;
import app.storage.BookDatabase;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.EditHomeItem;
import jp.telbevo.reader.model.FreeReadingModel;
import jp.telbevo.reader.model.PrimeFreeModel;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView;
import jp.telbevo.reader.util.DeviceSizeChecker;

/**
 * Home screen adapter with exactly 20 rows, one per position; each position is its own view type,
 * so a position always maps to one ViewHolder class and layout. Rows that should not appear are
 * kept in the list and collapsed to zero size rather than removed, so positions never shift.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = "OblaVelAdapter";

    /**
     * サムネイルの大きさ.
     */
    public static final int THUMBNAIL_UNIT_WIDTH = 92;
    /**
     * サムネイルの大きさ.
     */
    public static final int THUMBNAIL_UNIT_HEIGHT = 146;
    /**
     * サムネイルの大きさ.
     */
    public static final int THUMBNAIL_UNIT_WIDTH_3X = 144;
    /**
     * サムネイルの大きさ.
     */
    public static final int THUMBNAIL_UNIT_HEIGHT_3X = 226;

    /**
     * タッチ時にサムネイルへ重ねる色.
     */
    private int BOOK_THUMBNAIL_IMAGE_WHITE = 0;
    // --------------------------
    // Members
    /**
     * Context
     */
    private Context mContext;
    /**
     * 親Fragment
     */
    private AbstractBSBaseFragment mParent;
    /**
     * コンフィグ情報
     */
    private HomeAdapterConfig mConfig;
    // --------------------------
    // Members
    /**
     * 本のリスト
     */
    protected ArrayList<BookTitleModelSmall> mBooks;

    /**
     * 最近読んだ本リスト
     */
    private ArrayList<BookTitleModelSmall> mRecentBooks;
    /**
     * 最新追加した本リスト
     */
    private ArrayList<BookTitleModelSmall> mRecentAddBooks;
    /**
     * 最近読んだ本のリストアダプター
     */
    private RecentBooksAdapter mRecentAdapter;
    /**
     * 最新追加した本のリストアダプター
     */
    private RecentBooksAdapter mRecentAddAdapter;

    /**
     * 未購入本リスト
     */
    private ArrayList<BookTitleModelSmall> mUnPurchasedSequelBooks;
    /**
     * 未購入本のリストアダプター
     */
    private UnPurchasedSequelBooksAdapter mUnPurchasedSequelAdapter;
    /**
     * おすすめ本リスト
     */
    private ArrayList<BookTitleModelSmall> mRecommendBooks;
    /**
     * おすすめ本のリストアダプター
     */
    private RecommendBooksAdapter mRecommedAdapter;

    /**
     * タッチイベントリスナー
     */
    private IHomeEventListener mListener;

    /**
     * 無料コンテンツのリストアダプター(人気男性マンガ)
     */
    private ShelfThumbnailViewRecyclerAdapter mPopularMaleMangaAdapter;

    /**
     * 人気男性マンガの本リスト
     */
    private ArrayList<BookTitleModelSmall> mPopularMaleMangaBooks;
    /**
     * 無料コンテンツのリストアダプター(人気女性マンガ)
     */
    private ShelfThumbnailViewRecyclerAdapter mPopularFemaleMangaAdapter;
    /**
     * 人気女性マンガの本リスト
     */
    private ArrayList<BookTitleModelSmall> mPopularFemaleMangaBooks;
    /**
     * 無料コンテンツのリストアダプター(新着男性マンガ)
     */
    private ShelfThumbnailViewRecyclerAdapter mNewArrivalMaleMangaAdapter;
    /**
     * 新着男性マンガの本リスト
     */
    private ArrayList<BookTitleModelSmall> mNewArrivalMaleMangaBooks;
    /**
     * 無料コンテンツのリストアダプター(新着女性マンガ)
     */
    private ShelfThumbnailViewRecyclerAdapter mNewArrivalFemaleMangaAdapter;
    /**
     * 新着女性マンガの本リスト
     */
    private ArrayList<BookTitleModelSmall> mNewArrivalFemaleMangaBooks;
    /**
     * 無料コンテンツのリストアダプター(小説・文芸)
     */
    private ShelfThumbnailViewRecyclerAdapter mNovelLiteratureAdapter;
    /**
     * 小説・文芸の本リスト
     */
    private ArrayList<BookTitleModelSmall> mNovelLiteratureBooks;
    /**
     * 無料コンテンツのリストアダプター(ビジネス)
     */
    private ShelfThumbnailViewRecyclerAdapter mBusinessAdapter;
    /**
     * ビジネスの本リスト
     */
    private ArrayList<BookTitleModelSmall> mBusinessBooks;
    /**
     * 無料本閲覧履歴のリスト
     */
    private ArrayList<FreeReadingModel> mHistoryFreeReadBooks;
    /**
     * プライム無料本のリスト
     */
    private ArrayList<PrimeFreeModel> mPrimeFreeBooks;
    /**
     * シェルフID
     */
    protected int mShelfID;
    /**
     * GestureDetector
     */
    GestureDetector mGestureDetector;

    /**
     * The thumbnail tinted for the press in progress. ACTION_DOWN on row 8 or row 0 sets it,
     * onShowPress and onSingleTapUp apply mColorFilter, and UP, CANCEL, a confirmed single or
     * double tap, or a touch inside the ignore window removes the filter and clears the field.
     */
    protected ImageView mTouchedView;

    /**
     * Set to the touched view on every ACTION_DOWN and cleared together with mTouchedView on UP,
     * CANCEL or an ignored touch.
     */
    protected View mLongTouchedView;

    /**
     * ColorFilter for Released.
     */
    protected PorterDuffColorFilter mColorFilter;

    /**
     * Obtained from mContext in the constructor; onCreateViewHolder inflates with the parent's
     * context instead.
     */
    protected LayoutInflater mLayoutInflater;

    /**
     * Thumbnails per row of the main book grid, refreshed from mShelfLayoutInfo in updateData.
     */
    protected int mMaxColumn;

    /**
     * Rows needed for mBooks at mMaxColumn per row, as computed by mShelfLayoutInfo in updateData.
     */
    protected int mMaxRow;

    /**
     * mMaxRow × mMaxColumn, written by updateData; getItemCount does not use it and stays at 20.
     */
    protected int mCountWithDummy;

    /**
     * シェルフの描画に関する大部分の情報.
     */
    protected ShelfLayoutInfo mShelfLayoutInfo;

    /**
     * Event time of the last touch that opened something, in the time base of
     * MotionEvent.getEventTime. It starts at 0 and is written only through setEventStartTime,
     * which the touch listener calls when a tap completes.
     */
    private long mEventStartTime;

    /**
     * 購入本タイトル数
     */
    private int mPurchaseBooksCount;
    /**
     * ダウンロード済みの本リスト
     */
    private ArrayList<BookTitleModelSmall> mDownloadedBooks;
    /**
     * ダウンロード済みの本数
     */
    private int mDownloadedBooksCount;

    /**
     * 無料の書籍リストの下padding
     */
    private int mFreeBookPaddingBottom;
    /**
     * 無料の書籍リストの左右padding
     */
    private int mRecyclerPaddingLR;
    /**
     * 無料の書籍リストの上padding
     */
    private int mRecyclerPaddingTop;
    /**
     * 無料の書籍リストの下padding
     */
    private int mRecyclerPaddingBottom;
    /**
     * 無料の書籍リストの背景色
     */
    private int mRecyclerBackColor;

    /**
     * Whether the recent-add list had books when row 2 last bound; row 19 reads it to decide
     * whether the edit banner fills the screen. All four flags start true, so until their rows
     * bind the banner logic treats those sections as having books.
     */
    public boolean mIsRecentAddBook = true;
    /**
     * Written by row 6's bind and read by row 19, under the same rules as the recent-add flag.
     */
    public boolean mIsUnPurchasedSequelBook = true;
    /**
     * Written by row 7's bind and read by row 19, under the same rules as the recent-add flag.
     */
    public boolean mIsRecommendBook = true;
    /**
     * Written by row 8's bind and read by row 19. Unlike the other three, an off toggle leaves it
     * untouched, since row 8 breaks before reaching its empty check.
     */
    public boolean mIsPrimeFreeBook = true;

    /**
     * 導入バナーのViewHolder
     */
    public class IntroduceRowViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout freeBookIntroduce;
        ConstraintLayout beginnerGuideBanner;
        TextView txtBanner;
        TextView txtOfRegistration;
        Button registerButton;
        Button loginButton;

        /**
         * Positions 0 and 9 each get their own holders of this class, since view types never mix,
         * and each position shows a different subset of these children.
         */
        public IntroduceRowViewHolder(View itemView) {
            super(itemView);

            this.freeBookIntroduce = (ConstraintLayout) itemView
                    .findViewById(R.id.free_book_introduce);
            this.beginnerGuideBanner = (ConstraintLayout) itemView
                    .findViewById(R.id.beginner_guide_banner);
            this.txtBanner = (TextView) itemView.findViewById(R.id.main_banner);
            this.txtOfRegistration = (TextView) itemView
                    .findViewById(R.id.txt_of_registration);
            this.registerButton = (Button) itemView
                    .findViewById(R.id.home_register_button);
            this.loginButton = (Button) itemView
                    .findViewById(R.id.login_button);
        }
    }

    /**
     * 最近読んだ本のViewHolder
     */
    public class RecentRowViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearRecentBook;
        GridView gridRecent;
        TextView textNoRecent;
        TextView txtViewMoreRecent;

        /**
         * Finds the section container, its grid, the empty-state text and the view-more link once
         * per holder.
         */
        public RecentRowViewHolder(View itemView) {
            super(itemView);

            linearRecentBook = (LinearLayout) itemView
                    .findViewById(R.id.linearRecentBook);
            gridRecent = (GridView) itemView.findViewById(R.id.grid_view_book_recent);
            textNoRecent = (TextView) itemView.findViewById(R.id.text_no_recent);
            txtViewMoreRecent = (TextView) itemView
                    .findViewById(R.id.txt_view_more_recent);
        }
    }

    /**
     * 最近追加した本のViewHolder
     */
    public class RecentAddRowViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearRecentAddBook;
        GridView gridRecentAdd;
        TextView txtCategoryTitle;
        TextView txtViewMoreRecentAdd;

        public RecentAddRowViewHolder(View itemView) {
            super(itemView);

            // Rows 2, 6 and 7 inflate the same layout and look up the same ids; only the holder
            // class tells them apart, and each bind sets its own title text.
            linearRecentAddBook = (LinearLayout) itemView
                    .findViewById(R.id.linearDownloadedBook);
            gridRecentAdd = (GridView) itemView.findViewById(R.id.grid_view_book);
            txtCategoryTitle = (TextView) itemView.findViewById(R.id.txt_category_title);
            txtViewMoreRecentAdd = (TextView) itemView
                    .findViewById(R.id.txt_view_more_downloaded);
        }
    }

    /**
     * ダウンロード済み本のViewHolder
     */
    public class DownloadedRowViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeDownloaded;
        RelativeLayout downloadedLayoutArea;
        RelativeLayout downloadedTextArea;
        RelativeLayout downloadedBookThumbnailFilter;
        ThumbnailView downloadedBookThumbnail;
        TextView downloadedNum;
        View downloadedSeparator;
        /**
         * Field initializers run before the constructor body, so both paddings are ready when
         * setPadding runs below; the outer mContext, set first in the HomeAdapter constructor,
         * must be non-null. The cast truncates the dimension, so 12.7 px becomes 12.
         */
        int mPaddingSide = (int) HomeAdapter.this.mContext.getResources().getDimension(R.dimen.catalog_download_book_padding_side_length);
        int mPaddingLength = 0;

        public DownloadedRowViewHolder(View itemView) {
            super(itemView);

            relativeDownloaded = (RelativeLayout) itemView.findViewById(R.id.relativeDownloaded);
            downloadedLayoutArea = (RelativeLayout) itemView
                    .findViewById(R.id.downloaded_layout_area);
            downloadedTextArea = (RelativeLayout) itemView
                    .findViewById(R.id.downloaded_text_area);
            // Zero on left and right, the side-length dimension on top and bottom, fixed once for
            // the holder's life.
            downloadedTextArea.setPadding(this.mPaddingLength, this.mPaddingSide, this.mPaddingLength, this.mPaddingSide);
            downloadedBookThumbnail = (ThumbnailView) itemView.findViewById(R.id.book_thumb);
            // The overlay that createOnNotifyImageUpdateListener resizes onto the drawn cover
            // image.
            downloadedBookThumbnailFilter = (RelativeLayout) itemView
                    .findViewById(R.id.downloaded_book_thumbnail_filter);
            downloadedNum = (TextView) itemView.findViewById(R.id.downloaded_num);
            // Hidden by row 3's bind while the history row is on.
            downloadedSeparator = (View) itemView.findViewById(R.id.downloaded_separator);
        }
    }

    /**
     * 無料本閲覧履歴のViewHolder
     */
    public class HistoryFreeReadRowViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout historyFreeReadBookButtonUnder;
        RelativeLayout relativeHistoryFreeRead;
        RelativeLayout historyFreeReadLayoutArea;
        RelativeLayout historyFreeReadTextArea;
        ThumbnailView historyFreeReadBookThumbnail;
        RelativeLayout historyFreeReadBookThumbnailFilter;
        /**
         * Same padding values as the downloaded holder, computed the same way during field
         * initialization.
         */
        int mPaddingSide = (int) HomeAdapter.this.mContext.getResources().getDimension(R.dimen.catalog_download_book_padding_side_length);
        int mPaddingLength = 0;

        public HistoryFreeReadRowViewHolder(View itemView) {
            super(itemView);
            historyFreeReadBookButtonUnder = (RelativeLayout) itemView
                    .findViewById(R.id.free_read_book_button_under);
            relativeHistoryFreeRead = (RelativeLayout) itemView
                    .findViewById(R.id.relativeHistoryFreeRead);
            historyFreeReadLayoutArea = (RelativeLayout) itemView
                    .findViewById(R.id.free_read_book_layout_area);
            historyFreeReadTextArea = (RelativeLayout) itemView
                    .findViewById(R.id.free_read_book_text_area);
            // Zero on left and right, the side-length dimension on top and bottom.
            historyFreeReadTextArea.setPadding(this.mPaddingLength, this.mPaddingSide, this.mPaddingLength, this.mPaddingSide);
            historyFreeReadBookThumbnail = (ThumbnailView) itemView.findViewById(R.id.book_thumb);
            // The overlay that createOnNotifyImageUpdateListener_HistoryFreeRead moves onto the
            // drawn image.
            historyFreeReadBookThumbnailFilter = (RelativeLayout) itemView
                    .findViewById(R.id.history_free_read_book_thumbnail_filter);
        }
    }

    /**
     * ストア通知　のViewHolder
     */
    public class IntroductionStoreRowViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeIntroductionStore;

        public IntroductionStoreRowViewHolder(View itemView) {
            super(itemView);
            // Row 5 needs only this container, to collapse it or show it.
            relativeIntroductionStore = itemView
                    .findViewById(R.id.relativeIntroductionStore);
        }
    }

    /**
     * 未購入本一覧　　ViewHolder
     */
    public class UnPurchasedSequelRowViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearUnPurchasedSequelBook;
        GridView gridUnPurchasedSequel;
        TextView txtCategoryTitle;
        TextView txtViewMoreUnPurchasedSequel;

        public UnPurchasedSequelRowViewHolder(View itemView) {
            super(itemView);

            linearUnPurchasedSequelBook = (LinearLayout) itemView
                    .findViewById(R.id.linearDownloadedBook);
            gridUnPurchasedSequel = (GridView) itemView.findViewById(R.id.grid_view_book);
            txtCategoryTitle = (TextView) itemView.findViewById(R.id.txt_category_title);
            txtViewMoreUnPurchasedSequel = (TextView) itemView
                    .findViewById(R.id.txt_view_more_downloaded);
        }
    }

    /**
     * おすすめ　　ViewHolder
     */
    public class RecommendRowViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearRecommendBook;
        GridView gridRecommend;
        TextView txtCategoryTitle;
        TextView txtViewMoreRecommend;

        public RecommendRowViewHolder(View itemView) {
            super(itemView);

            linearRecommendBook = (LinearLayout) itemView
                    .findViewById(R.id.linearDownloadedBook);
            gridRecommend = (GridView) itemView.findViewById(R.id.grid_view_book);
            txtCategoryTitle = (TextView) itemView.findViewById(R.id.txt_category_title);
            txtViewMoreRecommend = (TextView) itemView
                    .findViewById(R.id.txt_view_more_downloaded);
        }
    }

    /**
     * プライム無料本　　ViewHolder
     */
    public class PrimeFreeRowViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutFreeBooks;
        RelativeLayout relativeCategoryTitle;
        TextView txtCategoryTitle;
        CATEGORY_NAME categoryName;

        RelativeLayout relativePrimeFree;
        ThumbnailView bookThumb;
        TextView freeCaption;
        TextView bookTitle;
        TextView freeCampaignEnd;
        TextView freeReading;

        /**
         * Holds both the section frame (title and container) and the views of a single featured
         * book; row 8 fills them from entry 0 of the prime free list only.
         */
        public PrimeFreeRowViewHolder(View itemView, CATEGORY_NAME categoryName) {
            super(itemView);
            layoutFreeBooks = (RelativeLayout) itemView
                    .findViewById(R.id.layout_free_books);
            relativeCategoryTitle = (RelativeLayout) itemView
                    .findViewById(R.id.layout_category_title);
            txtCategoryTitle = (TextView) itemView.findViewById(R.id.txt_category_title_free);
            this.categoryName = categoryName;

            relativePrimeFree = (RelativeLayout) itemView.findViewById(R.id.relativePrimeFree);
            bookThumb = (ThumbnailView) itemView.findViewById(R.id.book_thumb);
            freeCaption = (TextView) itemView.findViewById(R.id.freeCaption);
            bookTitle = (TextView) itemView.findViewById(R.id.bookTitle);
            freeCampaignEnd = (TextView) itemView.findViewById(R.id.freeCampaignEnd);
            freeReading = (TextView) itemView.findViewById(R.id.freeReading);
        }
    }

    /**
     * 無料本一覧　　ViewHolder
     */
    public class FreeBookRowViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutFreeBooks;
        RelativeLayout relativeCategoryTitle;
        RelativeLayout relativeRecycler;
        RecyclerView recyclerFreeBooks;
        TextView txtViewMoreFreeBook;
        TextView txtCategoryTitle;
        CATEGORY_NAME categoryName;

        /**
         * Padding and background are applied here, once per holder, from categoryName and the
         * config at creation time. Because each position has its own view type, a holder's
         * category never changes while it is reused.
         */
        public FreeBookRowViewHolder(View itemView, CATEGORY_NAME categoryName) {
            super(itemView);
            layoutFreeBooks = (RelativeLayout) itemView
                    .findViewById(R.id.layout_free_books);
            relativeCategoryTitle = (RelativeLayout) itemView
                    .findViewById(R.id.layout_category_title);
            relativeRecycler = (RelativeLayout) itemView
                    .findViewById(R.id.relativeRecycler);
            recyclerFreeBooks = (RecyclerView) itemView
                    .findViewById(R.id.recycler_book);
            txtViewMoreFreeBook = (TextView) itemView
                    .findViewById(R.id.txt_view_more_free_book);
            txtCategoryTitle = (TextView) itemView.findViewById(R.id.txt_category_title_free);
            this.categoryName = categoryName;

            // The popular female row has no bottom padding and the male row no top padding, so the
            // two render as one padded block under the female title.
            if (this.categoryName == CATEGORY_NAME.POPULAR_FEMALE_MANGA) {
                // On a phone before registration, this gives a top padding of
                // recycle_padding_top_length, left and right of recycle_padding_lr_length, and
                // bottom 0. After registration, the top is 0 as well, as chosen in the HomeAdapter
                // constructor.
                relativeRecycler.setPadding(getRecyclerPaddingLR(HomeAdapter.this),
                        getRecyclerPaddingTop(HomeAdapter.this),
                        getRecyclerPaddingLR(HomeAdapter.this), 0);
            } else if (this.categoryName == CATEGORY_NAME.POPULAR_MALE_MANGA) {
                relativeRecycler.setPadding(getRecyclerPaddingLR(HomeAdapter.this), 0,
                        getRecyclerPaddingLR(HomeAdapter.this),
                        getRecyclerPaddingBottom(HomeAdapter.this));
            } else {
                relativeRecycler.setPadding(getRecyclerPaddingLR(HomeAdapter.this),
                        getRecyclerPaddingTop(HomeAdapter.this),
                        getRecyclerPaddingLR(HomeAdapter.this),
                        getRecyclerPaddingBottom(HomeAdapter.this));
            }

            // The config is read when the holder is created, so a later setConfig does not change
            // the background of existing holders, and nothing here clears it again.
            if (!getConfigOf(HomeAdapter.this).isAccountValidate()) {
                // 本登録前は背景色を設定
                relativeRecycler.setBackgroundColor(getRecyclerBackColor(HomeAdapter.this));
            }
        }
    }

    /**
     * ストア のViewHolder
     */
    public class HomeStoreRowViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearHomeStore;

        public HomeStoreRowViewHolder(View itemView) {
            super(itemView);
            // Rows 12 and 18 each get their own holder for this container.
            linearHomeStore = itemView.findViewById(R.id.linear_home_store);
        }
    }

    /**
     * 本棚-無料本機能　のViewHolder
     */
    public class FreeBookFunctionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearFreeBookFunction;
        LinearLayout linearHistoryReadFreeBookFunction;

        public FreeBookFunctionViewHolder(View itemView) {
            super(itemView);
            // The whole free-function area and its history sub-area; at bind time only the
            // sub-area gets a click listener.
            linearFreeBookFunction = itemView.findViewById(R.id.linear_free_book_function);
            linearHistoryReadFreeBookFunction = itemView
                    .findViewById(R.id.linear_read_history_free_book_function);
        }
    }

    /**
     * ボーナス行のViewHolder
     */
    public class BonusRowViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearCpngachaLoginBonus;
        LinearLayout cpngacha;
        LinearLayout loginBonus;
        FrameLayout cpngachaUnder;
        FrameLayout loginBonusUnder;
        /**
         * Read from the outer context during field initialization and used as both top and bottom
         * padding of the two bonus buttons.
         */
        int mPaddingTop = (int) HomeAdapter.this.mContext.getResources().getDimension(R.dimen.home_cpngacha_height);

        public BonusRowViewHolder(View itemView) {
            super(itemView);
            linearCpngachaLoginBonus = itemView
                    .findViewById(R.id.linear_cpngacha_login_bonus);
            cpngacha = itemView
                    .findViewById(R.id.cpngacha);
            // Both buttons get the adapter's free-list side padding left and right, and
            // mPaddingTop above and below.
            cpngacha.setPadding(getRecyclerPaddingLR(HomeAdapter.this), mPaddingTop,
                    getRecyclerPaddingLR(HomeAdapter.this), mPaddingTop);
            loginBonus = itemView
                    .findViewById(R.id.login_bonus);
            loginBonus.setPadding(getRecyclerPaddingLR(HomeAdapter.this), mPaddingTop,
                    getRecyclerPaddingLR(HomeAdapter.this), mPaddingTop);
            cpngachaUnder = itemView
                    .findViewById(R.id.cpngacha_under);
            loginBonusUnder = itemView
                    .findViewById(R.id.login_bonus_under);
        }
    }

    /**
     * ホーム編集バナー　のViewHolder
     */
    public class EditBannerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout linearLayoutEditHome;
        TextView txtEditButton;

        public EditBannerViewHolder(View itemView) {
            super(itemView);
            linearLayoutEditHome = itemView
                    .findViewById(R.id.linearLayoutEditHome);
            // Row 19's bind attaches the edit listener to this text, not to the container.
            txtEditButton = (TextView) itemView.findViewById(R.id.txt_edit_button);
        }
    }

    /**
     * 無料本カテゴリ名
     */
    public enum CATEGORY_NAME {
        /**
         * Fixed per holder in onCreateViewHolder: PRIME_FREE for row 8, and the six others for
         * rows 10, 11 and 14 to 17. The free-row bind chooses its list, adapter, title and
         * view-more type by this value.
         */
        PRIME_FREE,
        POPULAR_MALE_MANGA,
        POPULAR_FEMALE_MANGA,
        NEW_ARRIVAL_MALE_MANGA,
        NEW_ARRIVAL_FEMALE_MANGA,
        NOVEL_LITERATURE_BOOK,
        BUSINESS_BOOK
    }

    /**
     * アダプターの種類
     */
    public enum ADAPTER_TYPE {
        /**
         * Chosen in updateBooks. SHELF_THUMB routes to a grid adapter's updateData for types 1, 2,
         * 6 and 7, and SHELF_THUMB_RECYCLER routes to a free-book recycler adapter for every other
         * type.
         */
        SHELF_THUMB,
        SHELF_THUMB_RECYCLER
    }

    /**
     * Constructor.
     *
     * @param c      Context
     * @param config コンフィグ情報
     * @param data   本のリスト
     * @param parent 親Fragment
     */
    public HomeAdapter(Context c,
                            final HomeAdapterConfig config,
                            ArrayList<BookTitleModelSmall> data,
                            AbstractBSBaseFragment parent) {
        this.mContext = c;
        this.mConfig = config;
        // The list reference is kept as given, without copying; only updateData reads and replaces
        // it.
        this.mBooks = data;
        this.mParent = parent;
        // Stays null until setHomeEventListener runs; most click listeners check for that and do
        // nothing.
        mListener = null;

        // One pool for all free-book grids, attached to each grid on bind, so item views dropped
        // by one grid can be reused by another.
        recycledViewPool = new RecyclerView.RecycledViewPool();

        // The shared tint is applied with SRC_ATOP while a thumbnail is pressed and removed when
        // the tap finishes or is cancelled.
        BOOK_THUMBNAIL_IMAGE_WHITE = mContext.getColor(R.color.book_thumbnail_image_white);
        // SRC_ATOP draws the colour only where the image has pixels, so transparent areas stay
        // clear while the cover is tinted.
        mColorFilter = new PorterDuffColorFilter(BOOK_THUMBNAIL_IMAGE_WHITE, PorterDuff.Mode.SRC_ATOP);

        // 無料の書籍リストの下padding
        mFreeBookPaddingBottom = (int) mContext.getResources().getDimension(R.dimen.free_book_thumbnail_gap_height);

        // 無料の書籍リストの背景色
        mRecyclerBackColor = mContext.getColor(R.color.recycler_background);


        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // シェルフの描画に関する大部分のパラメータ値を取得.
        mShelfLayoutInfo = mParent.getShelfLayoutInfoInstance();
        // 本登録済みで条件を満たすときは、3倍サイズのサムネイルを使う
        if (config.isAccountValidate()) {
            // activity is assigned but not read within this block.
            BSFragmentActivity activity = parent.mActivity;
            // The sizes are written into the layout info object the parent returned, so other
            // holders of that object see them too. This tablet check uses DeviceUtil, while the
            // padding choice below uses DeviceSizeChecker; they are separate checks. Before
            // registration the grid sizes are left as the layout info had them.
            if (DeviceUtil.isTablet()) {

                mShelfLayoutInfo.setGridThumbnailWidth(THUMBNAIL_UNIT_WIDTH_3X);
                mShelfLayoutInfo.setGridThumbnailHeight(THUMBNAIL_UNIT_HEIGHT_3X);
            } else {
                mShelfLayoutInfo.setGridThumbnailWidth(THUMBNAIL_UNIT_WIDTH);
                mShelfLayoutInfo.setGridThumbnailHeight(THUMBNAIL_UNIT_HEIGHT);
            }
        }
        // The pixel width comes from the config whatever the registration state.
        mShelfLayoutInfo.setPixelThumbnailWidth(config.getRecyclerWidth());
        // Resolved through Koin at construction; Koin throws if no DeviceSizeChecker definition is
        // registered.
        DeviceSizeChecker dsc = (DeviceSizeChecker) org.koin.java.KoinJavaComponent.get(DeviceSizeChecker.class);
        // タブレットのとき
        if (dsc.isTablet()) {
            mRecyclerPaddingLR = (int) mContext.getResources().getDimension(R.dimen.tablet_padding_lr_length);
            mRecyclerPaddingBottom = (int) mContext.getResources().getDimension(R.dimen.tablet_recycle_padding_bottom_length);
            // Top padding applies only before registration. Registered users get 0 so the free
            // grids sit directly under their headers.
            if (!config.isAccountValidate()) {
                mRecyclerPaddingTop = (int) mContext.getResources().getDimension(R.dimen.tablet_recycle_padding_top_length);
            } else {
                mRecyclerPaddingTop = 0;
            }
        } else {
            mRecyclerPaddingLR = (int) mContext.getResources().getDimension(R.dimen.recycle_padding_lr_length);
            mRecyclerPaddingBottom = (int) mContext.getResources().getDimension(R.dimen.recycle_padding_bottom_length);
            if (!config.isAccountValidate()) {
                mRecyclerPaddingTop = (int) mContext.getResources().getDimension(R.dimen.recycle_padding_top_length);
            } else {
                mRecyclerPaddingTop = 0;
            }
        }

        // The detector is shared by every touch listener that createOnTouchListener returns.
        // onDown returns false, so onTouchEvent reports false for ACTION_DOWN and the touch
        // listener goes on to its own DOWN handling. onSingleTapUp returns true, and that is what
        // makes the listener open the viewer.
        mGestureDetector = new GestureDetector(c,
                new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        Logger2.trace();
                        return false;
                    }

                    /*
                     *(非 Javadoc)
                     * @see
                     *android.view.GestureDetector.OnGestureListener#onFling(android
                     * .view.MotionEvent, android.view.MotionEvent, float, float)
                     */
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        Logger2.trace();
                        return false;
                    }

                    /*
                     *(非 Javadoc)
                     * @see
                     *android.view.GestureDetector.OnGestureListener#onLongPress(android
                     * .view.MotionEvent)
                     */
                    @Override
                    public void onLongPress(MotionEvent e) {
                        Logger2.trace();
                    }

                    /*
                     *(非 Javadoc)
                     * @see
                     *android.view.GestureDetector.OnGestureListener#onScroll(android
                     * .view.MotionEvent, android.view.MotionEvent, float, float)
                     */
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        Logger2.trace();
                        return false;
                    }

                    /*
                     *(非 Javadoc)
                     * @see
                     *android.view.GestureDetector.OnGestureListener#onShowPress(android
                     * .view.MotionEvent)
                     */
                    @Override
                    public void onShowPress(MotionEvent e) {
                        Logger2.trace();
                        // Fires once a press has lasted past the detector's tap timeout without
                        // moving, tinting the thumbnail that ACTION_DOWN picked.
                        if (mTouchedView != null) {
                            mTouchedView.setColorFilter(mColorFilter);
                        }
                    }

                    /*
                     *(非 Javadoc)
                     * @see
                     *android.view.GestureDetector.OnGestureListener#onSingleTapUp(android
                     * .view.MotionEvent)
                     */
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        Logger2.trace();

                        // A quick tap can finish before onShowPress fires, so the tint is applied
                        // here too. Because this returns true, the touch listener returns before
                        // its ACTION_UP branch, so the tint stays until onSingleTapConfirmed or
                        // onDoubleTap clears it.
                        if (mTouchedView != null) {
                            mTouchedView.setColorFilter(mColorFilter);
                        }
                        return true;
                    }
                });

        // With a double-tap listener set, the detector waits out the double-tap timeout before
        // calling onSingleTapConfirmed, while onSingleTapUp still fires on the first release.
        mGestureDetector.setOnDoubleTapListener
                (new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Logger2.trace();
                        if (mTouchedView != null) {
                            mTouchedView.setColorFilter(null);
                            mTouchedView = null;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        Logger2.trace();
                        // A second tap within the timeout arrives here instead of at
                        // onSingleTapConfirmed, so the tint must be cleared on this path as well.
                        if (mTouchedView != null) {
                            mTouchedView.setColorFilter(null);
                            mTouchedView = null;
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        Logger2.trace();
                        return false;
                    }
                });
    }

    /**
     * These static accessors take the adapter as a parameter; the inner listener and view holder
     * classes call them with HomeAdapter.this.
     */
    public static HomeAdapterConfig getConfigOf(HomeAdapter adapter) {
        return adapter.mConfig;
    }

    public static Context getContextOf(HomeAdapter adapter) {
        return adapter.mContext;
    }

    public static long getEventStartTime(HomeAdapter adapter) {
        return adapter.mEventStartTime;
    }

    public static IHomeEventListener getListener(HomeAdapter adapter) {
        return adapter.mListener;
    }

    /**
     * Raw type: elements come back as Object, and callers cast entry 0 to BookTitleModelSmall.
     * That cast succeeds at run time only if each PrimeFreeModel is a BookTitleModelSmall.
     */
    public static ArrayList getPrimeFreeBooks(HomeAdapter adapter) {
        return adapter.mPrimeFreeBooks;
    }

    public static int getRecyclerBackColor(HomeAdapter adapter) {
        return adapter.mRecyclerBackColor;
    }

    public static int getRecyclerPaddingBottom(HomeAdapter adapter) {
        return adapter.mRecyclerPaddingBottom;
    }

    public static int getRecyclerPaddingLR(HomeAdapter adapter) {
        return adapter.mRecyclerPaddingLR;
    }

    public static int getRecyclerPaddingTop(HomeAdapter adapter) {
        return adapter.mRecyclerPaddingTop;
    }

    public static void setEventStartTime(HomeAdapter adapter, long eventStartTime) {
        adapter.mEventStartTime = eventStartTime;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * androidx.recyclerview.widget.RecyclerView.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so view holders are never reused across rows.
        // onCreateViewHolder and onBindViewHolder both switch on these numbers and must stay in
        // step with each other and with getItemCount.
        return position;
    }

    /**
     * Visibility is rebuilt from the config on every bind, so a change to the edit-home items
     * takes effect at the next notify without any other stored state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isVisibleRecent = true;             // 最近読んだ本
        boolean isVisibleRecentAdd = true;          // 最近追加した本
        boolean isVisibleUnPurchasedSequel = true;  // 未購入本
        boolean isVisibleRecommend = true;          // おすすめ本
        boolean isVisibleFree = true;               // 無料コンテンツ全体
        boolean isVisiblePrimeFree = true;          // プライム無料本
        boolean isVisibleDownloaded = true;         // 購入本
        boolean isVisibleHistoryReadFree = true;    // 無料本閲覧履歴
        boolean isVisibleBonus = true;              // ボーナス

        // Every section starts visible and is switched off only by an item carrying its key. A
        // null list, null items or unknown keys leave everything shown.
        List<EditHomeItem> editHomeItems = mConfig.getDataEditHome();
        if (editHomeItems != null) {
            // Items are applied in list order, so when a key appears twice the later item wins.
            for (EditHomeItem item : editHomeItems) {
                if (item != null && item.getCategoryKey() != null) {
                    switch (item.getCategoryKey()) {
                        case "Key_Recent_Books":
                            isVisibleRecent = item.isVisible();
                            break;
                        case "Key_Recent_Add_Books":
                            isVisibleRecentAdd = item.isVisible();
                            break;
                        case "Key_UnPurchased_Sequel_Books":
                            isVisibleUnPurchasedSequel = item.isVisible();
                            break;
                        case "Key_Recommend_Books":
                            isVisibleRecommend = item.isVisible();
                            break;
                        case "Key_Free_Books":
                            isVisibleFree = item.isVisible();
                            break;
                        case "Key_Prime_Free_Books":
                            isVisiblePrimeFree = item.isVisible();
                            break;
                        // ボーナスは購入本と閲覧履歴にも、購入本は閲覧履歴にも同じ値を設定する
                        case "Key_Bonus":
                            isVisibleBonus = item.isVisible();
                        // With no break, Key_Bonus runs on into this case and the next one, and
                        // Key_Downloaded_Books runs on into the history case. For example,
                        // Key_Bonus false followed by Key_Downloaded_Books true leaves bonus false
                        // but downloaded and history true; in the reverse order, all three end
                        // false.
                        case "Key_Downloaded_Books":
                            isVisibleDownloaded = item.isVisible();
                        case "Key_History_Free_Read_Books":
                            isVisibleHistoryReadFree = item.isVisible();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Shared across the cases; only rows 3 and 4 fill it before requesting a thumbnail.
        String imageURL = "";
        // getItemViewType returns the position, so this switch is on the row position itself.
        switch (getItemViewType(position)) {
            // 導入バナー
            case 0: {
                IntroduceRowViewHolder introduceRowViewHolder = (IntroduceRowViewHolder) holder;

                // バナー各クリックリスナーを生成
                IntroduceBannerClickListener bannerClickListener = new IntroduceBannerClickListener();

                // As a colour int, -1 is opaque white; the registered branch below uses 0, which
                // is fully transparent.
                if (!mConfig.isAccountValidate()) {
                    // 未登録の状態
                    introduceRowViewHolder.freeBookIntroduce.setBackgroundColor(-1);
                    // Before registration the banner text is hidden and the guide, registration
                    // text and both buttons are shown. All of them share one listener that
                    // dispatches by view id.
                    introduceRowViewHolder.txtBanner.setVisibility(View.GONE);
                    introduceRowViewHolder.beginnerGuideBanner.setVisibility(View.VISIBLE);
                    introduceRowViewHolder.beginnerGuideBanner.setOnClickListener(bannerClickListener);
                    introduceRowViewHolder.txtOfRegistration.setVisibility(View.VISIBLE);
                    introduceRowViewHolder.txtOfRegistration.setOnClickListener(bannerClickListener);
                    introduceRowViewHolder.registerButton.setVisibility(View.VISIBLE);
                    introduceRowViewHolder.registerButton.setOnClickListener(bannerClickListener);
                    introduceRowViewHolder.loginButton.setVisibility(View.VISIBLE);
                    introduceRowViewHolder.loginButton.setOnClickListener(bannerClickListener);
                } else {
                    // 登録済の状態
                    if (mPurchaseBooksCount > 0) {
                        // 購入本がある状態
                        // バナー領域をGoneにする
                        introduceRowViewHolder.freeBookIntroduce.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                        // Returns before the listener and visibility setup, so a registered user
                        // with purchases gets a zero-size banner and nothing else.
                        break;
                    } else {
                        // 本を一冊も購入していない状態
                        introduceRowViewHolder.freeBookIntroduce.setBackgroundColor(0);
                        // Registered with no purchases: only the guide stays, and the registration
                        // parts are hidden. txtBanner's visibility is not set on this path.
                        introduceRowViewHolder.beginnerGuideBanner.setVisibility(View.VISIBLE);
                        introduceRowViewHolder.beginnerGuideBanner.setOnClickListener(bannerClickListener);
                        introduceRowViewHolder.txtOfRegistration.setVisibility(View.GONE);
                        introduceRowViewHolder.registerButton.setVisibility(View.GONE);
                        introduceRowViewHolder.loginButton.setVisibility(View.GONE);
                    }
                }
                break;
            }

            // 最近読んだ本
            case 1: {

                RecentRowViewHolder recentRowViewHolder = (RecentRowViewHolder) holder;

                // The recent row shows only after registration and with its toggle on; otherwise
                // it collapses to 0x0.
                if (!mConfig.isAccountValidate() || !isVisibleRecent) {
                    recentRowViewHolder.linearRecentBook.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                // Undoes an earlier collapse: -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Params
                // that are not exactly 0x0 are left as they are.
                ViewGroup.LayoutParams recentParams = recentRowViewHolder.linearRecentBook.getLayoutParams();
                if (recentParams != null && recentParams.width == 0 && recentParams.height == 0) {
                    recentRowViewHolder.linearRecentBook.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                }
                // Unlike rows 2, 6 and 7, an empty recent list keeps the row and swaps the grid
                // for the no-recent text, so this row never collapses for lack of books.
                if (mRecentBooks == null || mRecentBooks.size() <= 0) {
                    recentRowViewHolder.linearRecentBook.setVisibility(View.VISIBLE);
                    recentRowViewHolder.gridRecent.setVisibility(View.GONE);
                    recentRowViewHolder.textNoRecent.setVisibility(View.VISIBLE);
                    recentRowViewHolder.txtViewMoreRecent.setVisibility(View.GONE);
                    break;
                }

                // 各クリックリスナーを生成
                ViewMoreRecentClickListener viewMoreRecentClickListener = new ViewMoreRecentClickListener();

                recentRowViewHolder.linearRecentBook.setVisibility(View.VISIBLE);
                recentRowViewHolder.gridRecent.setVisibility(View.VISIBLE);
                recentRowViewHolder.textNoRecent.setVisibility(View.GONE);

                recentRowViewHolder.txtViewMoreRecent.setVisibility(View.VISIBLE);
                // A new listener object is created on each bind.
                recentRowViewHolder.txtViewMoreRecent.setOnClickListener(viewMoreRecentClickListener);

                // The column count follows the config on every bind, even when the adapter is
                // already attached.
                recentRowViewHolder.gridRecent.setNumColumns(mConfig.getHomeDisplayCount());
                // The grid adapter is attached once per grid and gets the event listener only
                // then, so a later setHomeEventListener does not reach a grid that already has its
                // adapter. mRecentAdapter must already be set through setBooksAdapter with type 1.
                if (recentRowViewHolder.gridRecent.getAdapter() == null) {
                    mRecentAdapter.setHomeEventListener(mListener);
                    recentRowViewHolder.gridRecent.setAdapter(mRecentAdapter);
                }

                break;
            }

            // 最近追加した本
            case 2: {
                RecentAddRowViewHolder recentAddRowViewHolder = (RecentAddRowViewHolder) holder;

                if (!mConfig.isAccountValidate() || !isVisibleRecentAdd) {
                    // While the section is hidden, the flag is only cleared, never set true. This
                    // keeps the edit banner check at position 19 based on whether this list
                    // actually had books.
                    if (mRecentAddBooks == null || mRecentAddBooks.size() <= 0) {
                        mIsRecentAddBook = false;
                    }
                    recentAddRowViewHolder.linearRecentAddBook.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                // Registered and toggled on but with no books: the flag is cleared and the row
                // collapses, so row 19 stops counting this section.
                if (mRecentAddBooks == null || mRecentAddBooks.size() <= 0) {
                    mIsRecentAddBook = false;
                    recentAddRowViewHolder.linearRecentAddBook.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                mIsRecentAddBook = true;
                ViewGroup.LayoutParams recentAddParams = recentAddRowViewHolder.linearRecentAddBook.getLayoutParams();
                // Same size restore as row 1.
                if (recentAddParams != null && recentAddParams.width == 0 && recentAddParams.height == 0) {
                    recentAddRowViewHolder.linearRecentAddBook.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                }

                // クリックリスナー生成
                ViewMoreRecentAddClickListener viewMoreRecentAddClickListener = new ViewMoreRecentAddClickListener();

                recentAddRowViewHolder.linearRecentAddBook.setVisibility(View.VISIBLE);
                recentAddRowViewHolder.gridRecentAdd.setVisibility(View.VISIBLE);

                // The title comes from the config on every bind.
                recentAddRowViewHolder.txtCategoryTitle.setText(mConfig.getRecentAddTitle());
                recentAddRowViewHolder.txtViewMoreRecentAdd.setVisibility(View.VISIBLE);
                recentAddRowViewHolder.txtViewMoreRecentAdd.setOnClickListener(viewMoreRecentAddClickListener);

                recentAddRowViewHolder.gridRecentAdd.setNumColumns(mConfig.getHomeDisplayCount());
                // Needs mRecentAddAdapter from setBooksAdapter with type 2; it is attached and
                // given the listener only on this grid's first shown bind.
                if (recentAddRowViewHolder.gridRecentAdd.getAdapter() == null) {
                    mRecentAddAdapter.setHomeEventListener(mListener);
                    recentAddRowViewHolder.gridRecentAdd.setAdapter(mRecentAddAdapter);
                }
                break;
            }

            // ダウンロード済みの本
            case 3: {
                DownloadedRowViewHolder downloadedRowViewHolder = (DownloadedRowViewHolder) holder;

                // Shown only after registration with the downloaded toggle on; Key_Bonus can also
                // switch that toggle through the fallthrough above.
                if (!isVisibleDownloaded || !mConfig.isAccountValidate()) {
                    downloadedRowViewHolder.relativeDownloaded.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                downloadedRowViewHolder.relativeDownloaded.setVisibility(View.VISIBLE);

                // サムネイルのコールバック
                downloadedRowViewHolder.downloadedBookThumbnail.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener(downloadedRowViewHolder));
                // The cover is the first downloaded book's image; with no books, imageURL keeps
                // its initial value.
                if (mDownloadedBooks != null && mDownloadedBooks.size() != 0) {
                    imageURL = mDownloadedBooks.get(0).getImageURL();
                }

                // The number shown comes from the count passed to setDownloadedBooks, not from the
                // list size, so the two can differ.
                downloadedRowViewHolder.downloadedNum.setText(String.valueOf(mDownloadedBooksCount));

                // クリックリスナー生成
                DownloadedBooksClickListener downloadedBooksClickListener = new DownloadedBooksClickListener();
                // The area tap goes to onClickDownloadedBooksButton, which needs the event
                // listener set.
                downloadedRowViewHolder.downloadedLayoutArea.setOnClickListener(downloadedBooksClickListener);
                ThumbnailLoader.getInstance().setThumbnail(downloadedRowViewHolder.downloadedBookThumbnail,
                        imageURL, false);
                // The separator is only ever hidden here, never shown again, so a holder that once
                // bound with history visible keeps it hidden.
                if (isVisibleHistoryReadFree) {
                    // 無料コンテンツ表示時は、セパレータなし
                    downloadedRowViewHolder.downloadedSeparator.setVisibility(View.GONE);
                }
                break;
            }
            // 無料本閲覧履歴
            case 4: {
                HistoryFreeReadRowViewHolder historyFreeReadRowViewHolder = (HistoryFreeReadRowViewHolder) holder;
                // Same registration and toggle rule as row 3, with the history key.
                if (!isVisibleHistoryReadFree || !mConfig.isAccountValidate()) {
                    historyFreeReadRowViewHolder.relativeHistoryFreeRead.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                historyFreeReadRowViewHolder.relativeHistoryFreeRead.setVisibility(View.VISIBLE);

                // サムネイルのコールバック
                historyFreeReadRowViewHolder.historyFreeReadBookThumbnail.setOnNotifyImageUpdateListener(createOnNotifyImageUpdateListener_HistoryFreeRead(historyFreeReadRowViewHolder));
                BookTitleModel data = null;
                // The history list is sorted newest first by setHistoryFreeReadBooks, so entry 0
                // is the most recently read book. A database failure or a missing title leaves
                // imageURL as "", and the thumbnail is requested with that.
                if (mHistoryFreeReadBooks != null && mHistoryFreeReadBooks.size() != 0) {
                    // Only the newest entry's title and volume are looked up, to get its cover
                    // image; the database lookup runs during every bind of this row.
                    String historyFreeReadBookTitleID = mHistoryFreeReadBooks.get(0).getTitleID();
                    String historyFreeReadBookVolNo = mHistoryFreeReadBooks.get(0).getVolNo();
                    try {
                        data = BookDatabase.getInstance().queryTitle(historyFreeReadBookTitleID, historyFreeReadBookVolNo, false, true);
                    } catch (DatabaseException e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        imageURL = data.getImageURL();
                    }
                }

                // クリックリスナー生成
                HistoryFreeReadClickListener HistoryFreeReadClickListener = new HistoryFreeReadClickListener();
                // The area tap goes to onTapFreeBookHistory, which needs the event listener set.
                historyFreeReadRowViewHolder.historyFreeReadLayoutArea.setOnClickListener(HistoryFreeReadClickListener);
                ThumbnailLoader.getInstance().setThumbnail(historyFreeReadRowViewHolder.historyFreeReadBookThumbnail,
                        imageURL, false);
                // The top margin is only removed, never restored, so it stays at 0 for the life of
                // the holder.
                if (isVisibleDownloaded) {
                    // 購入本表示時は、下側ボタンの上マージンをなくす
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) historyFreeReadRowViewHolder.historyFreeReadBookButtonUnder.getLayoutParams();
                    marginParams.setMargins(marginParams.leftMargin, 0, marginParams.rightMargin, marginParams.bottomMargin);
                    historyFreeReadRowViewHolder.historyFreeReadBookButtonUnder.setLayoutParams(marginParams);
                }
                break;
            }
            // ストア通知
            case 5: {
                IntroductionStoreRowViewHolder introductionStoreRowViewHolder = (IntroductionStoreRowViewHolder) holder;
                //未登録の状態
                if (!mConfig.isAccountValidate()) {
                    // Row 5 has no edit-home key, so only registration decides whether it shows.
                    introductionStoreRowViewHolder.relativeIntroductionStore.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                introductionStoreRowViewHolder.relativeIntroductionStore.setVisibility(View.VISIBLE);
                break;
            }

            // 未購入本
            case 6: {
                UnPurchasedSequelRowViewHolder unPurchasedSequelRowViewHolder = (UnPurchasedSequelRowViewHolder) holder;

                // Same shape as row 2: a hidden row collapses, and an empty list also clears the
                // flag that row 19 reads.
                if (!mConfig.isAccountValidate() || !isVisibleUnPurchasedSequel) {
                    if (mUnPurchasedSequelBooks == null || mUnPurchasedSequelBooks.size() <= 0) {
                        mIsUnPurchasedSequelBook = false;
                    }
                    unPurchasedSequelRowViewHolder.linearUnPurchasedSequelBook.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                if (mUnPurchasedSequelBooks == null || mUnPurchasedSequelBooks.size() <= 0) {
                    mIsUnPurchasedSequelBook = false;
                    unPurchasedSequelRowViewHolder.linearUnPurchasedSequelBook.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                mIsUnPurchasedSequelBook = true;

                // クリックリスナー生成
                ViewMoreUnPurchasedSequelClickListener viewMoreUnPurchasedSequelClickListener = new ViewMoreUnPurchasedSequelClickListener();

                unPurchasedSequelRowViewHolder.linearUnPurchasedSequelBook.setVisibility(View.VISIBLE);
                unPurchasedSequelRowViewHolder.gridUnPurchasedSequel.setVisibility(View.VISIBLE);

                unPurchasedSequelRowViewHolder.txtCategoryTitle.setText(mConfig.getUnPurchasedSequelTitle());
                unPurchasedSequelRowViewHolder.txtViewMoreUnPurchasedSequel.setVisibility(View.VISIBLE);
                unPurchasedSequelRowViewHolder.txtViewMoreUnPurchasedSequel.setOnClickListener(viewMoreUnPurchasedSequelClickListener);

                unPurchasedSequelRowViewHolder.gridUnPurchasedSequel.setNumColumns(mConfig.getHomeDisplayCount());
                // Needs mUnPurchasedSequelAdapter from setBooksAdapter with type 6; it is also
                // read below on every shown bind.
                if (unPurchasedSequelRowViewHolder.gridUnPurchasedSequel.getAdapter() == null) {
                    mUnPurchasedSequelAdapter.setHomeEventListener(mListener);
                    unPurchasedSequelRowViewHolder.gridUnPurchasedSequel.setAdapter(mUnPurchasedSequelAdapter);
                }
                // 以前のデータが空だった場合はレイアウトサイズを戻す
                if (mUnPurchasedSequelAdapter.beforeDataEmpty()) {
                    // Rows 6 and 7 can be collapsed to 0x0 on an earlier bind when their list is
                    // empty. When the grid adapter reports that its previous data was empty, the
                    // size goes back to match_parent by wrap_content (-1, -2); without this the
                    // row would stay invisible after data arrives.
                    unPurchasedSequelRowViewHolder.linearUnPurchasedSequelBook.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                }
                break;
            }
            // おすすめ
            case 7: {
                RecommendRowViewHolder recommendRowViewHolder = (RecommendRowViewHolder) holder;

                // Same rules as row 6, with the recommend list, flag and toggle.
                if (!mConfig.isAccountValidate() || !isVisibleRecommend) {
                    if (mRecommendBooks == null || mRecommendBooks.size() <= 0) {
                        mIsRecommendBook = false;
                    }
                    recommendRowViewHolder.linearRecommendBook.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                if (mRecommendBooks == null || mRecommendBooks.size() <= 0) {
                    mIsRecommendBook = false;
                    recommendRowViewHolder.linearRecommendBook.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                mIsRecommendBook = true;

                // クリックリスナー生成
                ViewMoreRecommendClickListener viewMoreRecommendClickListener = new ViewMoreRecommendClickListener();

                recommendRowViewHolder.linearRecommendBook.setVisibility(View.VISIBLE);
                recommendRowViewHolder.gridRecommend.setVisibility(View.VISIBLE);

                recommendRowViewHolder.txtCategoryTitle.setText(mConfig.getRecommendTitle());
                recommendRowViewHolder.txtViewMoreRecommend.setVisibility(View.VISIBLE);
                recommendRowViewHolder.txtViewMoreRecommend.setOnClickListener(viewMoreRecommendClickListener);

                recommendRowViewHolder.gridRecommend.setNumColumns(mConfig.getHomeDisplayCount());
                // Needs mRecommedAdapter from setBooksAdapter with type 7; it is also read below
                // on every shown bind.
                if (recommendRowViewHolder.gridRecommend.getAdapter() == null) {
                    mRecommedAdapter.setHomeEventListener(mListener);
                    recommendRowViewHolder.gridRecommend.setAdapter(mRecommedAdapter);
                }
                // 以前のデータが空だった場合はレイアウトサイズを戻す
                if (mRecommedAdapter.beforeDataEmpty()) {
                    // Same size restore as the unpurchased row. It is needed because the empty
                    // branch above sets 0x0 params.
                    recommendRowViewHolder.linearRecommendBook.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                }
                break;
            }

            // プライム無料本
            case 8: {
                PrimeFreeRowViewHolder primeFreeRowViewHolder = (PrimeFreeRowViewHolder) holder;
                // There is no registration check here, so the prime free row shows both before and
                // after registration. It hides its children with GONE instead of setting a 0x0
                // size.
                if (!isVisiblePrimeFree) {
                    primeFreeRowViewHolder.layoutFreeBooks.setVisibility(View.GONE);
                    primeFreeRowViewHolder.txtCategoryTitle.setVisibility(View.GONE);
                    break;
                }

                // The title is set before the empty check, which then hides it anyway when there
                // are no books.
                primeFreeRowViewHolder.txtCategoryTitle.setText(mConfig.getPrimeFreeTitle());

                // The empty state also clears mIsPrimeFreeBook, which feeds the edit banner
                // decision at position 19.
                if (mPrimeFreeBooks == null || mPrimeFreeBooks.size() <= 0) {
                    mIsPrimeFreeBook = false;
                    primeFreeRowViewHolder.layoutFreeBooks.setVisibility(View.GONE);
                    primeFreeRowViewHolder.txtCategoryTitle.setVisibility(View.GONE);
                    break;
                }
                mIsPrimeFreeBook = true;
                primeFreeRowViewHolder.layoutFreeBooks.setVisibility(View.VISIBLE);
                primeFreeRowViewHolder.txtCategoryTitle.setVisibility(View.VISIBLE);
                // Only the first entry is shown; the rest of the list is not used by this row.
                PrimeFreeModel primeFreeBook = mPrimeFreeBooks.get(0);
                primeFreeRowViewHolder.relativePrimeFree.setVisibility(View.VISIBLE);
                // Clears any tint left over from a press on an earlier bind of this holder.
                primeFreeRowViewHolder.bookThumb.setColorFilter(null);
                primeFreeRowViewHolder.bookThumb.setFrameBorder(1, 1);
                ThumbnailLoader.getInstance().setThumbnail(primeFreeRowViewHolder.bookThumb, primeFreeBook.getImageURL(), false);
                // Position 8 passed here makes the touch listener treat the view as the prime free
                // thumbnail and open mPrimeFreeBooks entry 0.
                primeFreeRowViewHolder.bookThumb.setOnTouchListener(createOnTouchListener(position, primeFreeRowViewHolder.bookThumb));
                primeFreeRowViewHolder.freeCaption.setText(primeFreeBook.getCaption());
                primeFreeRowViewHolder.bookTitle.setText(primeFreeBook.getTitle());
                primeFreeRowViewHolder.freeCampaignEnd.setText(primeFreeBook.getCampaignEnd());
                // The view is tagged with itself because the ACTION_DOWN handler gets the touched
                // image back through getTag().
                primeFreeRowViewHolder.bookThumb.setTag(primeFreeRowViewHolder.bookThumb);

                // クリックリスナー生成
                PrimeFreeReadingClickListener primeFreeReadingClickListener = new PrimeFreeReadingClickListener();
                // The read button reports the same book and category 8 as a tap on the thumbnail.
                primeFreeRowViewHolder.freeReading.setOnClickListener(primeFreeReadingClickListener);
                break;
            }

            // 無料コンテンツ全体のバナー
            case 9: {
                IntroduceRowViewHolder introduceRowViewHolder = (IntroduceRowViewHolder) holder;

                // The free-content banner shows only after registration with the free toggle on.
                if (!mConfig.isAccountValidate() || !isVisibleFree) {
                    introduceRowViewHolder.freeBookIntroduce.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                // Hides the registration parts that row 0 uses and shows only the banner text;
                // this row sets no background colour.
                introduceRowViewHolder.beginnerGuideBanner.setVisibility(View.GONE);
                introduceRowViewHolder.txtOfRegistration.setVisibility(View.GONE);
                introduceRowViewHolder.registerButton.setVisibility(View.GONE);
                introduceRowViewHolder.loginButton.setVisibility(View.GONE);
                introduceRowViewHolder.txtBanner.setVisibility(View.VISIBLE);
                break;
            }

            // 無料本一覧
            case 10:
            // Positions 10, 11 and 14 to 17 share FreeBookRowViewHolder; which list and adapter
            // get bound is decided by the categoryName fixed at creation, not by the position.
            case 11:
            case 14:
            case 15:
            case 16:
            case 17: {
                FreeBookRowViewHolder freeBookRowViewHolder = (FreeBookRowViewHolder) holder;
                // Free rows depend only on the free toggle, not on registration, so unregistered
                // users see them too.
                if (!isVisibleFree) {
                    freeBookRowViewHolder.layoutFreeBooks.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                ShelfThumbnailViewRecyclerAdapter adapter = null;
                ArrayList<BookTitleModelSmall> books = null;
                // リサイクラービューの各クリックリスナー生成
                HomeAdapter.FreeCategoryViewClickListener freeCategoryViewClickListener = null;

                boolean isCategoryBook = false;
                // Both popular rows report type 11 on view more, so either link opens the combined
                // popular list. The male row hides its own title, since the female row's title
                // above heads both.
                if (freeBookRowViewHolder.categoryName == CATEGORY_NAME.POPULAR_MALE_MANGA) {

                    isCategoryBook = mPopularMaleMangaBooks != null && mPopularMaleMangaBooks.size() > 0;

                    // 人気 男性マンガ配下の各クリックリスナー生成
                    freeCategoryViewClickListener = new FreeCategoryViewClickListener(11);
                    freeBookRowViewHolder.relativeCategoryTitle.setVisibility(View.GONE);
                    adapter = mPopularMaleMangaAdapter;
                    books = mPopularMaleMangaBooks;
                } else if (freeBookRowViewHolder.categoryName == CATEGORY_NAME.POPULAR_FEMALE_MANGA) {

                    isCategoryBook = mPopularFemaleMangaBooks != null && mPopularFemaleMangaBooks.size() > 0;

                    // 人気 女性マンガ配下の各クリックリスナー生成
                    freeCategoryViewClickListener = new FreeCategoryViewClickListener(11);
                    freeBookRowViewHolder.txtCategoryTitle.setText(mConfig.getPopularMangaTitle());
                    adapter = mPopularFemaleMangaAdapter;
                    books = mPopularFemaleMangaBooks;

                } else if (freeBookRowViewHolder.categoryName == CATEGORY_NAME.NEW_ARRIVAL_MALE_MANGA) {

                    isCategoryBook = mNewArrivalMaleMangaBooks != null && mNewArrivalMaleMangaBooks.size() > 0;

                    // 新着 男性マンガ配下の各クリックリスナー生成
                    freeCategoryViewClickListener = new FreeCategoryViewClickListener(14);
                    freeBookRowViewHolder.txtCategoryTitle.setText(mConfig.getNewMaleTitle());
                    adapter = mNewArrivalMaleMangaAdapter;
                    books = mNewArrivalMaleMangaBooks;

                } else if (freeBookRowViewHolder.categoryName == CATEGORY_NAME.NEW_ARRIVAL_FEMALE_MANGA) {

                    isCategoryBook = mNewArrivalFemaleMangaBooks != null && mNewArrivalFemaleMangaBooks.size() > 0;

                    // 新着 女性マンガ配下の各クリックリスナー生成
                    freeCategoryViewClickListener = new FreeCategoryViewClickListener(15);
                    freeBookRowViewHolder.txtCategoryTitle.setText(mConfig.getNewFemaleTitle());
                    adapter = mNewArrivalFemaleMangaAdapter;
                    books = mNewArrivalFemaleMangaBooks;

                } else if (freeBookRowViewHolder.categoryName == CATEGORY_NAME.NOVEL_LITERATURE_BOOK) {

                    isCategoryBook = mNovelLiteratureBooks != null && mNovelLiteratureBooks.size() > 0;

                    // 小説・文芸配下の各クリックリスナー生成
                    freeCategoryViewClickListener = new FreeCategoryViewClickListener(16);
                    freeBookRowViewHolder.txtCategoryTitle.setText(mConfig.getNovelLiteratureTitle());
                    adapter = mNovelLiteratureAdapter;
                    books = mNovelLiteratureBooks;

                } else if (freeBookRowViewHolder.categoryName == CATEGORY_NAME.BUSINESS_BOOK) {

                    isCategoryBook = mBusinessBooks != null && mBusinessBooks.size() > 0;

                    // ビジネス配下の各クリックリスナー生成
                    freeCategoryViewClickListener = new FreeCategoryViewClickListener(17);
                    freeBookRowViewHolder.txtCategoryTitle.setText(mConfig.getBusinessTitle());
                    adapter = mBusinessAdapter;
                    books = mBusinessBooks;

                }
                // adapter stays null when categoryName matches no branch; the empty check breaks
                // out before it is used.
                if (!isCategoryBook) {
                    freeBookRowViewHolder.recyclerFreeBooks.setVisibility(View.GONE);
                    freeBookRowViewHolder.relativeRecycler.setVisibility(View.GONE);
                    break;
                }

                freeBookRowViewHolder.recyclerFreeBooks.setVisibility(View.VISIBLE);
                freeBookRowViewHolder.relativeRecycler.setVisibility(View.VISIBLE);

                // The tag carries the category on the link; FreeCategoryViewClickListener itself
                // uses the type it was built with.
                freeBookRowViewHolder.txtViewMoreFreeBook.setTag(freeBookRowViewHolder.categoryName);
                freeBookRowViewHolder.txtViewMoreFreeBook.setOnClickListener(freeCategoryViewClickListener);

                // A new non-scrolling grid manager is set on every bind, with span count equal to
                // the free thumbnails per column. The inner grid lays out every item and leaves
                // scrolling to the outer list.
                NonScrollingGridLayoutManager freeGridLayoutManager = new NonScrollingGridLayoutManager(this, mContext, mShelfLayoutInfo.getThumbnailNumByColumnFree());

                // Replaces the previous manager on each bind; the span count is mShelfLayoutInfo's
                // free thumbnail count per column.
                freeBookRowViewHolder.recyclerFreeBooks.setLayoutManager(freeGridLayoutManager);
                // All free-book grids share one pool; without a pool set each grid would keep its
                // own cached views.
                freeBookRowViewHolder.recyclerFreeBooks.setRecycledViewPool(recycledViewPool);

                // リサイクラーアダプターをセット
                if (freeBookRowViewHolder.recyclerFreeBooks.getAdapter() == null) {
                    adapter.setHomeEventListener(mListener);
                    freeBookRowViewHolder.recyclerFreeBooks.setAdapter(adapter);
                }
                break;
            }
            // ストア
            case 12:
            case 18: {
                HomeStoreRowViewHolder homeStoreRowViewHolder = (HomeStoreRowViewHolder) holder;

                // Store rows 12 and 18 and the free-book function row at 13 show only to
                // unregistered users, the opposite of most sections.
                if (mConfig.isAccountValidate()) {
                    homeStoreRowViewHolder.linearHomeStore.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                homeStoreRowViewHolder.linearHomeStore.setVisibility(View.VISIBLE);
                break;
            }

            // 無料本機能
            case 13: {
                FreeBookFunctionViewHolder freeBookFunctionViewHolder = (FreeBookFunctionViewHolder) holder;

                if (mConfig.isAccountValidate()) {
                    freeBookFunctionViewHolder.linearFreeBookFunction.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                freeBookFunctionViewHolder.linearFreeBookFunction.setVisibility(View.VISIBLE);
                // The whole area's own listeners are cleared; only the history sub-area gets a
                // click listener.
                freeBookFunctionViewHolder.linearFreeBookFunction.setOnClickListener(null);
                freeBookFunctionViewHolder.linearFreeBookFunction.setOnLongClickListener(null);

                // クリックリスナー生成
                FreeBookFunctionAreaClickListener freeBookFunctionAreaClickListener = new FreeBookFunctionAreaClickListener();
                // Taps on the history sub-area call onTapFreeBookHistory; taps elsewhere in the
                // area do nothing.
                freeBookFunctionViewHolder.linearHistoryReadFreeBookFunction.setOnClickListener(freeBookFunctionAreaClickListener);

                break;
            }
            // ホーム編集バナー
            case 19: {
                EditBannerViewHolder editBannerViewHolder = (EditBannerViewHolder) holder;

                boolean isVisibleEditBanner;
                // The edit banner stretches across the screen only when no section has anything to
                // show. The grid sections count only when both their toggle and their has-books
                // flag are set. Those flags are written while positions 2, 6, 7 and 8 bind, so the
                // result depends on those rows having been bound earlier.
                isVisibleEditBanner = (isVisibleRecentAdd && mIsRecentAddBook ||
                        isVisibleRecommend && mIsRecommendBook ||
                        isVisiblePrimeFree && mIsPrimeFreeBook ||
                        isVisibleUnPurchasedSequel && mIsUnPurchasedSequelBook ||
                        isVisibleRecent || isVisibleFree ||
                        isVisibleBonus || isVisibleDownloaded ||
                        isVisibleHistoryReadFree);
                // Computed before the registration check but used only after it.
                if (!mConfig.isAccountValidate()) {
                    editBannerViewHolder.linearLayoutEditHome.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                    break;
                }
                if (!isVisibleEditBanner) {
                    // 表示する項目がないときは全体に広げる
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, -1);
                    editBannerViewHolder.linearLayoutEditHome.setLayoutParams(lp);
                }
                editBannerViewHolder.linearLayoutEditHome.setVisibility(View.VISIBLE);
                // クリックリスナー生成
                EditHomeFunctionClickListener editHomeFunctionClickListener = new EditHomeFunctionClickListener();
                // The edit button calls onClickEditHomeButton when a listener is set.
                editBannerViewHolder.txtEditButton.setOnClickListener(editHomeFunctionClickListener);

                break;
            }
        }
    }

    /**
     * Inflates each row's layout by view type, which equals the position; several layout ids come
     * from the activity. Any type outside 0 to 19 yields a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        // Uses the parent's context, not mLayoutInflater, so inflation matches the RecyclerView's
        // context.
        LayoutInflater li = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;
        switch (viewType) {
            case 0:
            case 9:
                // Positions 0 and 9 share the intro layout: position 0 is the registration or
                // beginner banner, and 9 reuses it as the free-content banner by hiding the
                // registration parts.
                v = li.inflate(mParent.mActivity.getIntroLayoutResouceId(), parent, false);
                vh = new IntroduceRowViewHolder(v);
                break;

            case 1:
                v = li.inflate(R.layout.listview_row_recent, parent, false);
                vh = new RecentRowViewHolder(v);
                break;

            case 2:
            case 6:
            case 7:
                v = li.inflate(R.layout.listview_row_more, parent, false);
                // Declared here but also used by the later cases, because switch cases share one
                // scope. Java only lets them use it because those cases assign it first.
                CATEGORY_NAME categoryName = null;
                // Rows 2, 6 and 7 share one layout; only the holder class differs.
                if (viewType == 2) {
                    vh = new RecentAddRowViewHolder(v);
                } else if (viewType == 7) {
                    vh = new RecommendRowViewHolder(v);
                } else if (viewType == 6) {
                    vh = new UnPurchasedSequelRowViewHolder(v);
                }
                break;

            case 3:
                v = li.inflate(mParent.mActivity.getDownloadedLayoutResourceID(), parent, false);
                vh = new DownloadedRowViewHolder(v);
                break;

            case 4:
                v = li.inflate(mParent.mActivity.getHistoryFreeReadLayoutResourceID(), parent, false);
                vh = new HistoryFreeReadRowViewHolder(v);
                break;

            case 5:
                v = li.inflate(R.layout.listview_row_store_notice, parent, false);
                vh = new IntroductionStoreRowViewHolder(v);
                break;

            case 8:
                // Row 8 is the only row given PRIME_FREE.
                categoryName = CATEGORY_NAME.PRIME_FREE;
                v = li.inflate(mParent.mActivity.getPrimeFreeLayoutResouceId(), parent, false);
                vh = new PrimeFreeRowViewHolder(v, categoryName);
                break;

            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
                v = li.inflate(R.layout.selector_free_book, parent, false);
                categoryName = null;
                // View type 10 is the popular female row and 11 the popular male row, matching the
                // type numbers of setBooks and setFreeBooksAdapter.
                if (viewType == 11) {
                    categoryName = CATEGORY_NAME.POPULAR_MALE_MANGA;
                } else if (viewType == 10) {
                    categoryName = CATEGORY_NAME.POPULAR_FEMALE_MANGA;
                } else if (viewType == 14) {
                    categoryName = CATEGORY_NAME.NEW_ARRIVAL_MALE_MANGA;
                } else if (viewType == 15) {
                    categoryName = CATEGORY_NAME.NEW_ARRIVAL_FEMALE_MANGA;
                } else if (viewType == 16) {
                    categoryName = CATEGORY_NAME.NOVEL_LITERATURE_BOOK;
                } else if (viewType == 17) {
                    categoryName = CATEGORY_NAME.BUSINESS_BOOK;
                }
                vh = new FreeBookRowViewHolder(v, categoryName);
                break;

            case 12:
            case 18:
                // Rows 12 and 18 share one store layout and holder class, but as distinct view
                // types their holders are never swapped.
                v = li.inflate(R.layout.listview_row_home_store, parent, false);
                vh = new HomeStoreRowViewHolder(v);
                break;

            case 13:
                v = li.inflate(R.layout.listview_row_free_book_function, parent, false);
                vh = new FreeBookFunctionViewHolder(v);
                break;

            case 19:
                v = li.inflate(R.layout.listview_row_edit_home, parent, false);
                vh = new EditBannerViewHolder(v);
                break;
        }
        return vh;
    }

    public boolean isExecStac() {
        return false;
    }

    @Override
    public int getItemCount() {
        // Fixed at 20 because positions 0 to 19 are the section rows handled in onCreateViewHolder
        // and onBindViewHolder. Raising it without adding cases there would return a null holder
        // for the new positions.
        int count = 20;
        return count;
    }

    /**
     * サムネイルのタッチリスナーを生成する.
     *
     * @param aPosition 行の位置
     * @param aView     対象のView
     * @return View.OnTouchListener
     */
    public View.OnTouchListener createOnTouchListener(final int aPosition, final View aView) {
        // One listener per bound view, fixed to the position it was created with. Only positions 0
        // and 8 get special handling; row 8's bind is where it is attached.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches within ON_CLICK_IGNORE_TIME of the last opened item are swallowed and
                // the highlight cleared. This stops a double tap from opening the viewer twice.
                if ((event.getEventTime() - getEventStartTime(HomeAdapter.this)) < AbstractBSBaseFragment.ON_CLICK_IGNORE_TIME) {
                    if (mTouchedView != null) {
                        mTouchedView.setColorFilter(null);
                        mTouchedView = null;
                        mLongTouchedView = null;
                    }
                    return true;
                }
                // The gesture listener returns true only from onSingleTapUp, so a completed tap
                // opens the viewer and restarts the ignore window.
                if (mGestureDetector.onTouchEvent(event)) {
                    // Recorded before opening, so any touch within the ignore window after this
                    // tap is swallowed.
                    setEventStartTime(HomeAdapter.this, event.getEventTime());
                    BookTitleModelSmall bookTitle = null;
                    if (aPosition == 8) {
                        // Only position 8 supplies a book, taken from prime free entry 0. For
                        // position 0 bookTitle stays null and openViewer takes the view-more path.
                        bookTitle = (BookTitleModelSmall) getPrimeFreeBooks(HomeAdapter.this).get(0);
                    }
                    // For row 0 the book is null and openViewer calls onTapFreeReadingViewMore
                    // with category 0; for row 8 the prime book goes to onTapFreeBook with
                    // category 8.
                    openViewer(v, aPosition, bookTitle);
                    return true;
                }
                String.valueOf(event.getAction());
                Logger2.trace();

                // Reached only when the detector did not report a completed tap. Returning true
                // for DOWN keeps the rest of the gesture coming to this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mTouchedView != null) {
                            mTouchedView.setColorFilter(null);
                            mTouchedView = null;
                            mLongTouchedView = null;
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (aView != null) {
                            switch (aPosition) {
                                case 8:
                                    // findViewById checks the view itself first, so with aView
                                    // being the thumbnail this finds the thumbnail; its tag is
                                    // that same view, set at bind.
                                    ImageView imageView = (ImageView) aView
                                            .findViewById(R.id.book_thumb);
                                    if (imageView != null) {
                                        // The tag holds the thumbnail that set at bind time tagged
                                        // to itself. onShowPress and onSingleTapUp tint it, and
                                        // UP, CANCEL or a confirmed tap clear it.
                                        mTouchedView = (ImageView) imageView.getTag();
                                    }
                                    break;
                                case 0:
                                    // For row 0, the image_thumb child of aView is taken directly,
                                    // without a tag.
                                    mTouchedView = (ImageView) aView
                                            .findViewById(R.id.image_thumb);
                                    break;
                            }
                        }
                        // Set on every DOWN, even when no thumbnail was found.
                        mLongTouchedView = aView;
                        break;
                    default:
                        // Moves and other actions are consumed without changing the highlight.
                        return true;
                }
                return true;
            }
        };
    }

    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener(final DownloadedRowViewHolder aHolder) {
        // A new listener per bind, holding that holder, so the overlay resized is always this
        // holder's.
        return new OnNotifyImageUpdateListener() {
            @Override
            public void notifyImageUpdate(View aImage, int aLeft, int aTop,
                                          int aRight, int aBottom) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aHolder.downloadedBookThumbnailFilter
                        .getLayoutParams();
                // Moves the filter overlay onto the drawn image rectangle. For example, left 10,
                // top 4, right 110, bottom 164 gives a 100x160 overlay at (10, 4). The layout
                // params must be RelativeLayout params or the cast fails.
                layoutParams.topMargin = aTop;
                layoutParams.leftMargin = aLeft;
                layoutParams.width = aRight - aLeft;
                layoutParams.height = aBottom - aTop;

                // レイアウトを更新する.
                aHolder.downloadedBookThumbnailFilter.setLayoutParams(layoutParams);
            }
        };
    }

    public OnNotifyImageUpdateListener createOnNotifyImageUpdateListener_HistoryFreeRead(final HistoryFreeReadRowViewHolder aHolder) {
        // Same arithmetic as the downloaded overlay, applied to the history row's filter; its
        // params must likewise be RelativeLayout params.
        return new OnNotifyImageUpdateListener() {
            @Override
            public void notifyImageUpdate(View aImage, int aLeft, int aTop,
                                          int aRight, int aBottom) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aHolder.historyFreeReadBookThumbnailFilter
                        .getLayoutParams();
                layoutParams.topMargin = aTop;
                layoutParams.leftMargin = aLeft;
                layoutParams.width = aRight - aLeft;
                layoutParams.height = aBottom - aTop;

                // レイアウトを更新する.
                aHolder.historyFreeReadBookThumbnailFilter.setLayoutParams(layoutParams);
            }
        };
    }

    public void onTapRecent(View aView) {
        // Does nothing until setBooksAdapter has supplied the recent adapter.
        if (mRecentAdapter != null) {
            mRecentAdapter.onTapRecent(aView);
        }
    }

    public void onTapRecentAdd(View aView) {
        // The recent-add grid also uses a RecentBooksAdapter, so the same onTapRecent call serves
        // it.
        if (mRecentAddAdapter != null) {
            mRecentAddAdapter.onTapRecent(aView);
        }
    }

    public boolean onTapRecommend(View aView, BookTitleModelSmall book) {
        boolean isDownloaded = false;
        // A normal-status book is first copied to the sample shelf, and only a download-complete
        // book reports true. The viewer opens in every case.
        if (book.getStatus() == BookTitleModel.STATUS.STATUS_NORMAL) {
            mParent.mActivity.postCopySampleShelf(book.getTitleID(), book.getVolNo());
        } else if (book.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
            isDownloaded = true;
        }
        // mRecommedAdapter must have been set with type 7. Statuses other than the two above skip
        // the copy and return false.
        mRecommedAdapter.openViewer(aView, book);
        return isDownloaded;
    }

    public void openViewer(View aView, int position, BookTitleModelSmall bookTitle) {
        // With no listener, the tap is dropped.
        if (mListener != null) {
            // Position 0 means view more with category 0. Any other position is a free book tap,
            // with the position passed as the category.
            if (position != 0) {
                mListener.onTapFreeBook(aView, bookTitle, position);
            } else {
                mListener.onTapFreeReadingViewMore(aView, 0);
            }
        }
    }

    /**
     * 種別に応じて本のリストを設定する.
     *
     * @param books 本のリスト
     * @param type  種別
     */
    public void setBooks(ArrayList<BookTitleModelSmall> books, int type) {
        // The type numbers match the row positions; any other type, including 8, is ignored. The
        // list is stored by reference, not copied.
        switch (type) {
            case 1:
                mRecentBooks = books;
                break;
            case 2:
                mRecentAddBooks = books;
                break;
            case 6:
                mUnPurchasedSequelBooks = books;
                break;
            case 7:
                mRecommendBooks = books;
                break;
            case 10:
                mPopularFemaleMangaBooks = books;
                break;
            case 11:
                mPopularMaleMangaBooks = books;
                break;
            case 14:
                mNewArrivalMaleMangaBooks = books;
                break;
            case 15:
                mNewArrivalFemaleMangaBooks = books;
                break;
            case 16:
                mNovelLiteratureBooks = books;
                break;
            case 17:
                mBusinessBooks = books;
                break;
            default:
                break;
        }
    }

    /**
     * 種別に応じてグリッド用アダプターを設定する.
     *
     * @param adapter アダプター
     * @param type    種別
     */
    public void setBooksAdapter(ShelfThumbnailViewAdapter adapter, int type) {
        // Casts by type, so passing an adapter of another class for, say, type 7 throws
        // ClassCastException; other types are ignored.
        switch (type) {
            case 1:
                mRecentAdapter = (RecentBooksAdapter) adapter;
                break;
            case 2:
                mRecentAddAdapter = (RecentBooksAdapter) adapter;
                break;
            case 6:
                mUnPurchasedSequelAdapter = (UnPurchasedSequelBooksAdapter) adapter;
                break;
            case 7:
                mRecommedAdapter = (RecommendBooksAdapter) adapter;
                break;
            default:
                break;
        }
    }

    /**
     * コンフィグ情報を設定する
     *
     * @param config コンフィグ情報
     */
    public void setConfig(HomeAdapterConfig config) {
        // No rebind follows; new values reach rows at the next notify. Existing holders keep the
        // padding and background chosen from the config at their creation, and the thumbnail sizes
        // set in the constructor are not redone.
        mConfig = config;
    }

    /**
     * ダウンロード済みの本を設定する
     *
     * @param books 本のリスト
     * @param count 本数
     */
    public void setDownloadedBooks(ArrayList<BookTitleModelSmall> books, int count) {
        mDownloadedBooks = books;
        // Stored without a rebind; updateDownloadedBooks calls this and then notifies.
        mDownloadedBooksCount = count;
    }

    /**
     * 種別に応じて無料本のアダプターを設定する.
     *
     * @param adapter アダプター
     * @param type    種別
     */
    public void setFreeBooksAdapter(ShelfThumbnailViewRecyclerAdapter adapter, int type) {
        // Same type numbers as setBooks; the adapter is attached to its grid on that row's first
        // bind with books.
        switch (type) {
            case 10:
                mPopularFemaleMangaAdapter = adapter;
                break;
            case 11:
                mPopularMaleMangaAdapter = adapter;
                break;
            case 14:
                mNewArrivalMaleMangaAdapter = adapter;
                break;
            case 15:
                mNewArrivalFemaleMangaAdapter = adapter;
                break;
            case 16:
                mNovelLiteratureAdapter = adapter;
                break;
            case 17:
                mBusinessAdapter = adapter;
                break;
            default:
                break;
        }
    }

    /**
     * 無料本閲覧履歴を読んだ日時の新しい順に並べて設定する
     *
     * @param books 閲覧履歴のリスト
     */
    public void setHistoryFreeReadBooks(ArrayList<FreeReadingModel> books) {
        // Sorts the caller's list in place, newest reading date first. A null list or a null date
        // throws.
        Collections.sort(books, new Comparator<FreeReadingModel>() {
            @Override
            public int compare(FreeReadingModel lhs, FreeReadingModel rhs) {
                // The arguments are swapped, so the order is descending: an entry read later sorts
                // before one read earlier.
                return rhs.getReadingDate().compareTo(lhs.getReadingDate());
            }
        });
        // The sorted list itself is kept, so the caller's list is reordered as well.
        mHistoryFreeReadBooks = books;
    }

    /**
     * Homeシェルフイベントリスナを設定する
     *
     * @param listener イベントリスナ
     */
    public void setHomeEventListener(IHomeEventListener listener) {
        // Grids that already have their adapter keep the listener they were given when attached;
        // rows bound later pass this one on.
        mListener = listener;
    }

    public void setPrimeFree(ArrayList<PrimeFreeModel> books) {
        // No rebind; updatePrimeBooks notifies after setting.
        mPrimeFreeBooks = books;
    }

    public void setPurchaseBooksCount(int count) {
        // Read by row 0's bind, where a count above 0 collapses the registered banner. No rebind
        // here; updateBeginnerGuideBanner notifies.
        mPurchaseBooksCount = count;
    }

    public void setShelfId(int shelfId) {
        mShelfID = shelfId;
    }

    public void updateBeginnerGuideBanner(int purchaseBooksCount) {
        setPurchaseBooksCount(purchaseBooksCount);
        // Rebinds all twenty rows, not just row 0.
        notifyDataSetChanged();
    }

    /**
     * 種別に応じて表示件数分の本を切り出し、アダプターを更新する.
     *
     * @param books 本のリスト
     * @param type  種別
     */
    public void updateBooks(ArrayList<BookTitleModelSmall> books, int type) {
        // Only the first displayCount × rowNum books are kept. For example, 4 per row over 2 rows
        // keeps 8 of 20, and nulls are skipped rather than padding. Cases 1, 2, 6 and 7 use the
        // grid display count; the free categories use the free count.
        ArrayList<BookTitleModelSmall> displayBooks = new ArrayList<>();
        // These defaults are used when the type matches no case.
        ShelfThumbnailViewAdapter thumbAdapter = mRecentAdapter;
        ShelfThumbnailViewRecyclerAdapter recyclerAdapter = mPopularFemaleMangaAdapter;
        int rowNum = mShelfLayoutInfo.getRecentBooksRowNum();
        // Free rows use the free per-row count; the grid types override it below.
        int displayCount = mConfig.getHomeDisplayCountFree();
        // An unknown type falls back to the recycler path with the popular female adapter and its
        // default row count, and setBooks ignores it.
        ADAPTER_TYPE adapterType = ADAPTER_TYPE.SHELF_THUMB_RECYCLER;
        switch (type) {
            case 1:
                thumbAdapter = mRecentAdapter;
                rowNum = mShelfLayoutInfo.getRecentBooksRowNum();
                adapterType = ADAPTER_TYPE.SHELF_THUMB;
                displayCount = mConfig.getHomeDisplayCount();
                break;
            case 2:
                thumbAdapter = mRecentAddAdapter;
                rowNum = mShelfLayoutInfo.getRecentAddBooksRowNum();
                adapterType = ADAPTER_TYPE.SHELF_THUMB;
                displayCount = mConfig.getHomeDisplayCount();
                break;
            case 6:
                thumbAdapter = mUnPurchasedSequelAdapter;
                rowNum = mShelfLayoutInfo.getUnPurchasedSequelBooksRowNum();
                adapterType = ADAPTER_TYPE.SHELF_THUMB;
                displayCount = mConfig.getHomeDisplayCount();
                break;
            case 7:
                thumbAdapter = mRecommedAdapter;
                rowNum = mShelfLayoutInfo.getRecommendBooksRowNum();
                adapterType = ADAPTER_TYPE.SHELF_THUMB;
                displayCount = mConfig.getHomeDisplayCount();
                break;
            case 10:
                recyclerAdapter = mPopularFemaleMangaAdapter;
                rowNum = mShelfLayoutInfo.getPopularFemaleBookRowNum();
                break;
            case 11:
                recyclerAdapter = mPopularMaleMangaAdapter;
                rowNum = mShelfLayoutInfo.getPopularBooksRowNum();
                break;
            case 14:
                recyclerAdapter = mNewArrivalMaleMangaAdapter;
                rowNum = mShelfLayoutInfo.getFreeBooksRowNum();
                break;
            case 15:
                recyclerAdapter = mNewArrivalFemaleMangaAdapter;
                rowNum = mShelfLayoutInfo.getFreeBooksRowNum();
                break;
            case 16:
                recyclerAdapter = mNovelLiteratureAdapter;
                rowNum = mShelfLayoutInfo.getFreeBooksRowNum();
                break;
            case 17:
                recyclerAdapter = mBusinessAdapter;
                rowNum = mShelfLayoutInfo.getFreeBooksRowNum();
                break;
            default:
                break;
        }
        // If books is null, the first size() call throws, the catch ends the loop, and an empty
        // list is stored and shown. Indexes past the end of the list simply add nothing.
        for (int index = 0; index < displayCount * rowNum; index++) {
            try {
                if (books.size() > index && books.get(index) != null) {
                    displayBooks.add(books.get(index));
                }
            } catch (Exception e) {
                break;
            }
        }
        // The adapter's own field is replaced with the trimmed list, so later empty checks in
        // onBindViewHolder use the displayed subset.
        setBooks(displayBooks, type);
        // The adapter picked for the type must already be set through setBooksAdapter or
        // setFreeBooksAdapter, since updateData is called on it directly.
        switch (adapterType) {
            case SHELF_THUMB:
                thumbAdapter.updateData(displayBooks);
                break;
            case SHELF_THUMB_RECYCLER:
                recyclerAdapter.updateData(displayBooks);
                break;
            default:
                break;
        }
        // All twenty rows rebind, not only the one for this type.
        notifyDataSetChanged();
    }

    /**
     * データを更新する.
     *
     * @param data 本のリスト
     */
    public void updateData(ArrayList<BookTitleModelSmall> data) {
        // Kept by reference; getItemCount stays 20 whatever this list holds.
        mBooks = data;

        mMaxColumn = getThumbnailNumByColumn();
        mMaxRow = getThumbnailShelfRowNum(mBooks.size(), mMaxColumn);
        // The count is padded to full rows. For example, 7 books with 3 columns gives 3 rows and 9
        // slots. mBooks must not be null.
        mCountWithDummy = mMaxRow * mMaxColumn;

        notifyDataSetChanged();
    }

    public void updateDownloadedBooks(ArrayList<BookTitleModelSmall> books, int count) {
        setDownloadedBooks(books, count);
        notifyDataSetChanged();
    }

    public void updateHistoryFreeReadBooks(ArrayList<FreeReadingModel> books) {
        setHistoryFreeReadBooks(books);
        notifyDataSetChanged();
    }

    public void updatePrimeBooks(ArrayList<PrimeFreeModel> books) {
        setPrimeFree(books);
        notifyDataSetChanged();
    }

    /**
     * コンフィグ情報を取得する
     *
     * @return コンフィグ情報
     */
    public HomeAdapterConfig getConfig() {
        return mConfig;
    }

    /**
     * Homeシェルフイベントリスナを取得する
     *
     * @return イベントリスナ
     */
    public IHomeEventListener getHomeEventListener() {
        return mListener;
    }

    /**
     * 列ごとのサムネイル数を返す.
     *
     * @return サムネイル数.
     */
    public int getThumbnailNumByColumn() {
        return mShelfLayoutInfo.getThumbnailNumByColumn();
    }

    /**
     * シェルフの行数を返す.
     *
     * @return 行数
     */
    public int getThumbnailShelfRowNum(int aArchivesCount, int aArchivesPerColumn) {
        return mShelfLayoutInfo.getThumbnailShelfRowNum(aArchivesCount,
                aArchivesPerColumn);
    }

    /**
     * リストビューHomeシェルフイベント通知リスナ.
     * <p>
     */
    public interface IHomeEventListener {

        /**
         * 無料本をタップ
         *
         * @param aView   リスナに通知したView
         * @param book    本のデータ
         * @param category 本のカテゴリ
         */
        void onTapFreeBook(View aView, BookTitleModelSmall book, int category);

        /**
         * メイン本一覧から最近読んだ本をタップ
         *
         * @param aView    リスナに通知したView
         * @param aArchive アーカイブ
         */
        void onTapRecent(View aView, BookTitleModelSmall aArchive);

        /**
         * ロングクリック(ロングタップ)した
         *
         * @param aView view
         */
        void onLongTapRecent(View aView);

        /**
         * メイン本一覧から最新追加をタップ
         *
         * @param aView    リスナに通知したView
         * @param aArchive アーカイブ
         */
        void onTapRecentAdd(View aView, BookTitleModelSmall aArchive);

        /**
         * メイン本一覧からおすすめをタップ
         *
         * @param aView    リスナに通知したView
         * @param aArchive アーカイブ
         */
        void onTapRecommend(View aView, BookTitleModelSmall aArchive);

        /**
         * メイン本一覧から未購入本をタップ
         *
         * @param aView    リスナに通知したView
         * @param aArchive アーカイブ
         */
        void onTapUnPurchasedSequel(View aView, BookTitleModel aArchive);

        /**
         * 無料読書もっと見る ボタン押下の処理
         *
         * @param aView View
         */
        void onTapFreeReadingViewMore(View aView, int category);

        /**
         * 無料本履歴を見る ボタン押下の処理
         *
         * @param aView View
         */
        void onTapFreeBookHistory(View aView);

        /**
         * 最近読んだ本もっと見る　ボタン押下された
         *
         * @param aView view
         */
        void onTapRecentViewMore(View aView);

        /**
         * 未購入本もっと見る　ボタン押下された
         *
         * @param aView view
         */
        void onTapUnPurchasedSequelViewMore(View aView);

        /**
         * おすすめもっと見る　ボタン押下された
         *
         * @param aView view
         */
        void onTapRecommendViewMore(View aView);

        /**
         * 最近追加もっと見る　ボタン押下された
         *
         * @param aView view
         */
        void onTapRecentAddViewMore(View aView);

        /**
         * ログインボタン　ボタン押下された
         *
         * @param aView view
         */
        void onClickLoginButton(View aView);

        /**
         * ログインボーナス　ボタン押下された
         *
         * @param aView view
         */
        void onClickLoginBonusButton(View aView);

        /**
         * 本棚編集　ボタン押下された
         *
         * @param aView view
         */
        void onClickEditHomeButton(View aView);

        /**
         * Cpngacha　ボタン押下された
         *
         * @param aView view
         */
        void onClickCpngachaButton(View aView);

        /**
         * 新規登録ガイド　ボタン押下された
         *
         * @param aView view
         */
        void onClickBeginnerGuide(View aView);

        /**
         * 新規登録　ボタン押下された
         *
         * @param aView view
         */
        void onClickRegisterButton(View aView);

        /**
         * 新規ユーザー向け　ボタン押下された
         *
         * @param aView view
         */
        void onClickSupportNewUserButton(View aView);

        /**
         * ダウンロードした本　ボタン押下された
         *
         * @param aView view
         */
        void onClickDownloadedBooksButton(View aView);

        /**
         * 接続エラー時のボタン押下された
         *
         * @param aView view
         */
        void onTapConnectErrorButton(View aView);
    }

    /**
     * クリックリスナーを設定する
     */
    public class BonusButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Unknown ids are ignored, and with no listener nothing happens.
            if (getListener(HomeAdapter.this) != null) {
                switch (v.getId()) {
                    // Cpngacha
                    case R.id.cpngacha:
                        getListener(HomeAdapter.this).onClickCpngachaButton(v);
                        break;
                    // ログインボーナス
                    case R.id.login_bonus:
                        getListener(HomeAdapter.this).onClickLoginBonusButton(v);
                        break;
                }
            }
        }
    }

    /**
     * 本棚編集画面に遷移
     */
    public class EditHomeFunctionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getListener(HomeAdapter.this) != null) {
                getListener(HomeAdapter.this).onClickEditHomeButton(v);
            }
        }
    }

    /**
     * 導入バナーのクリックリスナー
     */
    public class IntroduceBannerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getListener(HomeAdapter.this) != null) {
                // Both the register button and the registration text call onClickRegisterButton;
                // other ids are ignored.
                switch (v.getId()) {
                    //新規登録ガイドを読む
                    case R.id.beginner_guide_banner:
                        getListener(HomeAdapter.this).onClickBeginnerGuide(v);
                        break;
                    //新規登録する
                    case R.id.home_register_button:
                    case R.id.txt_of_registration:
                        getListener(HomeAdapter.this).onClickRegisterButton(v);
                        break;
                    // ログイン
                    case R.id.login_button:
                        getListener(HomeAdapter.this).onClickLoginButton(v);
                        break;
                }
            }
        }
    }

    /**
     * クリックリスナーを設定する
     */
    public class FreeBookFunctionAreaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getListener(HomeAdapter.this) != null) {
                  // Only the history sub-area id is handled, matching the one view that row 13
                  // attaches this to.
                  switch (v.getId()) {
                    // 無料本履歴　エリアがタップされた
                    case R.id.linear_read_history_free_book_function:
                        getListener(HomeAdapter.this).onTapFreeBookHistory(v);
                        break;
                }
            }
        }
    }

    /**
     * クリックリスナーを設定する
     */
    public class DownloadedBooksClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Unlike the other listeners, no null check on the listener; it must be set before
            // this area can be tapped.
            getListener(HomeAdapter.this).onClickDownloadedBooksButton(v);
        }
    }

    /**
     * クリックリスナーを設定する
     */
    public class HistoryFreeReadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Also needs the listener to be set, for the same reason.
            getListener(HomeAdapter.this).onTapFreeBookHistory(v);
        }
    }


    /**
     * クリックリスナーを設定する
     */
    public class ViewMoreUnPurchasedSequelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 未購入本をもっと見る ボタン押下された
            if (getListener(HomeAdapter.this) != null) {
                getListener(HomeAdapter.this).onTapUnPurchasedSequelViewMore(v);
            }
        }
    }

    /**
     * クリックリスナーを設定する
     */
    public class ViewMoreRecentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 最近読んだ本をもっと見る ボタン押下された
            if (getListener(HomeAdapter.this) != null) {
                getListener(HomeAdapter.this).onTapRecentViewMore(v);
            }
        }
    }

    /**
     * クリックリスナーを設定する
     */
    public class ViewMoreRecommendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // おすすめをもっと見る ボタン押下された
            if (getListener(HomeAdapter.this) != null) {
                getListener(HomeAdapter.this).onTapRecommendViewMore(v);
            }
        }
    }

    /**
     * クリックリスナーを設定する
     */
    public class ViewMoreRecentAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 最新追加をもっと見る ボタン押下された
            if (getListener(HomeAdapter.this) != null) {
                getListener(HomeAdapter.this).onTapRecentAddViewMore(v);
            }
        }
    }

    /**
     * クリックリスナーを設定する
     */
    public class FreeCategoryViewClickListener implements View.OnClickListener {

        /**
         * Set once: 11 for both popular rows, or 14 to 17 for the other free rows. It is passed as
         * the category to onTapFreeReadingViewMore; these are the numbers
         * FreeReadBookSeeMoreFragment handles as screen types.
         */
        private int mType;

        public FreeCategoryViewClickListener(int aType) {
            mType = aType;
        }

        @Override
        public void onClick(View v) {
            if (getListener(HomeAdapter.this) != null) {
                getListener(HomeAdapter.this).onTapFreeReadingViewMore(v, mType);
            }
        }
    }

    /**
     * 無料本リストで共有するRecycledViewPool
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * プライム無料本の読むボタンのクリックリスナー
     */
    public class PrimeFreeReadingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks for a listener and a non-empty list before reading entry 0.
            if (getListener(HomeAdapter.this) != null
                    && getPrimeFreeBooks(HomeAdapter.this) != null
                    && getPrimeFreeBooks(HomeAdapter.this).size() > 0) {
                // Category 8 matches the prime free row position, which is also what the thumbnail
                // touch path passes.
                getListener(HomeAdapter.this).onTapFreeBook(v, (BookTitleModelSmall) getPrimeFreeBooks(HomeAdapter.this).get(0), 8);
            }
        }
    }
}
