/*
 * Holds the home screen's shared layout and section settings: per-row display counts, a thumbnail
 * cell size derived from dimension resources, section titles and an account flag. HomeFragment
 * fills it through the setters and calculateFreeBooksSize, then hands it to HomeAdapter. The
 * derived thumbnail width and height only make sense after calculateFreeBooksSize has stored
 * width, height, padding and title height. The home customization list is read and written through
 * use cases resolved from Koin on each call. getDataEditHome passes this object along, so titles
 * and the account flag should be set before it runs, and initDataEditHome seeds the list from a
 * string array resource.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

import jp.telbevo.reader.domain.usecase.GetHomeCustomizeUseCase;
import jp.telbevo.reader.domain.usecase.UpdateHomeCustomizeUseCase;
import jp.telbevo.reader.model.EditHomeItem;
import jp.telbevo.reader.util.DeviceSizeChecker;

/**
 * The literal shelf ids used in HomeFragment have the same values as these identifiers, for
 * example 1 for recently read books, 8 for prime free books and 17 for business books. Changing a
 * value here therefore breaks that match unless both sides change together.
 */
public class HomeAdapterConfig {

    /**
     * Equals the count of non-negative section identifiers, 0 through 19.
     */
    public static final int HOME_LIST_COUNT = 20;

    /**
     * Section identifiers; ID_OTHER_BOOKS is the only negative value, the rest run from 0 to 19
     * without gaps.
     */
    public static final int ID_OTHER_BOOKS = -1;
    public static final int ID_INTRODUCE_VIEW = 0;
    public static final int ID_RECENT_BOOKS = 1;
    public static final int ID_RECENT_ADD_BOOKS = 2;
    public static final int ID_DOWNLOADED_BOOKS = 3;
    public static final int ID_HISTORY_FREE_READ_BOOKS = 4;
    public static final int ID_INTRODUCTION_STORE = 5;
    public static final int ID_UNPURCHASED_SEQUEL_BOOKS = 6;
    public static final int ID_RECOMMEND_BOOKS = 7;
    public static final int ID_PRIME_FREE_BOOKS = 8;
    public static final int ID_FREE_CORNER_TITLE = 9;
    public static final int ID_POPULAR_FEMALE_MANGA_BOOKS = 10;
    public static final int ID_POPULAR_MALE_MANGA_BOOKS = 11;
    public static final int ID_HOME_STORE = 12;
    public static final int ID_FREE_BOOK_FUNCTION = 13;
    public static final int ID_NEW_MALE_BOOKS = 14;
    public static final int ID_NEW_FEMALE_BOOKS = 15;
    public static final int ID_NOVEL_LITERATURE_BOOKS = 16;
    public static final int ID_BUSINESS_BOOKS = 17;
    public static final int ID_HOME_STORE_BOTTOM = 18;
    public static final int ID_HOME_EDIT_BANNER = 19;

    private static HomeAdapterConfig mInstance = null;

    /**
     * Read only for resources: the dimensions in calculateFreeBooksSize and the seed string array
     * in initDataEditHome.
     */
    private Context mContext;
    /**
     * Per-row thumbnail count for the purchased-book sections. HomeFragment stores it from
     * ShelfLayoutInfo.getThumbnailNumByColumn and multiplies the same value by each section's row
     * count to get that section's cap.
     */
    private int mHomeDisplayCount;
    /**
     * Counterpart of mHomeDisplayCount for the free-book sections. It comes from
     * getThumbnailNumByColumnFree, so the two counts can differ on the same screen.
     */
    private int mHomeDisplayCountFree;
    /**
     * Full cell height with the title strip included. calculateFreeBooksSize derives it, but
     * setRecyclerHeight can overwrite it directly.
     */
    private int mRecyclerlHeight;
    private int mRecyclerWidth;
    private int mThumbnailPadding;
    /**
     * Height of the title strip under each thumbnail. It is added into the cell height and
     * subtracted again in getThumbnailHeight, so for the image height the two cancel out.
     */
    private int mThumbTitleHeight;

    private String mRecentAddTitle;
    private String mRecommendTitle;
    private String mUnPurchasedSequelTitle;
    private String mPopularMangaTitle;
    private String mNewMaleTitle;
    private String mNewFemaleTitle;
    private String mNovelLiteratureTitle;
    private String mBusinessTitle;
    private String mPrimeFreeTitle;
    /**
     * Passed to GetHomeCustomizeUseCase on every getDataEditHome call. HomeFragment sets it from
     * the account check just before reading the customization.
     */
    private boolean mIsAccountValidate;
    /**
     * Reads no resources. All sizing waits for calculateFreeBooksSize, so the context only has to
     * be usable by the time that method or initDataEditHome runs.
     */
    public HomeAdapterConfig(Context context) {
        mContext = context;
        // Titles start empty instead of null so they can be shown or compared before being set;
        // mPrimeFreeTitle is not initialized here and stays null until setPrimeFreeTitle is
        // called.
        mRecentAddTitle = "";
        mRecommendTitle = "";
        mUnPurchasedSequelTitle = "";
        mPopularMangaTitle = "";
        mNewMaleTitle = "";
        mNewFemaleTitle = "";
        mNovelLiteratureTitle = "";
        mBusinessTitle = "";
        // Display counts start at one rather than zero, so one item is shown until a setter
        // changes it.
        mHomeDisplayCount = 1;
        mHomeDisplayCountFree = 1;
        // The account flag starts false, so a getDataEditHome call made before
        // setIsAccountValidate passes false to the use case.
        mIsAccountValidate = false;
        // All sizes start at zero, so getThumbnailHeight also returns 0 until
        // calculateFreeBooksSize has run.
        mRecyclerlHeight = 0;
        mRecyclerWidth = 0;
        mThumbnailPadding = 0;
        mThumbTitleHeight = 0;
    }

    public List<EditHomeItem> getDataEditHome() {
        // The use case is resolved from Koin on every call and receives this config, so it sees
        // the current account flag and titles.
        GetHomeCustomizeUseCase getUseCase = KoinJavaComponent.get(GetHomeCustomizeUseCase.class);
        return getUseCase.invoke(isAccountValidate(), this);
    }
    /**
     * 本棚書籍の表示件数を取得
     * @return HomeDisplayCount
     */
    public int getHomeDisplayCount() {
        return mHomeDisplayCount;
    }

    /**
     * 無料書籍の表示件数を取得
     * @return HomeDisplayCountFree
     */
    public int getHomeDisplayCountFree() {
        return mHomeDisplayCountFree;
    }

    /**
     * Resolves the update use case from Koin on each call and passes the list through unchanged;
     * no copy is made here.
     */
    public void updateDataEditHome(List<EditHomeItem> editHomeItems) {
        UpdateHomeCustomizeUseCase updateUseCase = KoinJavaComponent.get(UpdateHomeCustomizeUseCase.class);
        updateUseCase.invoke(editHomeItems);
    }

    public enum LINK_VISIBLITY {
        NONE,
        STORE,
        CONNECT_ERROR
    }

    /**
     * 無料書籍のサイズを計算
     *
     * @param calculateSize 本棚のレイアウト情報
     */
    public void calculateFreeBooksSize(ShelfLayoutInfo calculateSize) {
        // Every branch below assigns all three locals, so these zero starting values never reach
        // the stored fields.
        float thumbnailAspectRatio = 0f;
        int thumbnailPadding = 0;
        int thumbTitleHeight = 0;
        // The device check runs on every call, so one config serves both phone and tablet layouts
        // without caching the choice.
        final boolean isTablet = KoinJavaComponent.<DeviceSizeChecker>get(DeviceSizeChecker.class).isTablet();

        // dimension resources differ between tablet and phone layouts
        int thumbnailWidth;
        int thumbnailHeight;
        // Width and height are chosen as a pair for the same device class, so the ratio always
        // compares matching dimensions.
        if (isTablet) {
            thumbnailWidth = mContext.getResources().getDimensionPixelSize(2131165383);
            thumbnailHeight = mContext.getResources().getDimensionPixelSize(2131165389);
        } else {
            thumbnailWidth = mContext.getResources().getDimensionPixelSize(2131165382);
            thumbnailHeight = mContext.getResources().getDimensionPixelSize(2131165388);
        }
        // If the width dimension resolves to zero the float division yields infinity or NaN
        // rather than throwing, and the int cast in the recycler height then clamps it.
        thumbnailAspectRatio = (float) thumbnailHeight / (float) thumbnailWidth;

        if (isTablet) {
            thumbnailPadding = mContext.getResources().getDimensionPixelSize(2131165385);
        } else {
            thumbnailPadding = mContext.getResources().getDimensionPixelSize(2131165384);
        }
        // The stored padding is the per-side dimension doubled, so getThumbnailWidth and
        // getThumbnailHeight subtract both sides at once; a 4-pixel resource becomes 8.
        thumbnailPadding = thumbnailPadding * 2;

        if (isTablet) {
            thumbTitleHeight = mContext.getResources().getDimensionPixelSize(2131165391);
        } else {
            thumbTitleHeight = mContext.getResources().getDimensionPixelSize(2131165390);
        }

        // The width is taken from ShelfLayoutInfo as it is. It must be stored before the height
        // line, which reads it back through getRecyclerWidth.
        setRecyclerWidth(calculateSize.getRecyclerWidth());
        // Height is width times the height/width ratio, so a thumbnail 100 wide
        // and 140 high gives a ratio of 1.4 and a 280-pixel width yields 392 plus the
        // title height. The product is cast to int, truncating any fraction.
        setRecyclerHeight((int) (getRecyclerWidth() * thumbnailAspectRatio) + thumbTitleHeight);
        // Padding and title height are stored after the cell height. Once this method returns, all
        // four fields read by getThumbnailWidth and getThumbnailHeight come from the same
        // calculation.
        setThumbnailPadding(thumbnailPadding);
        setThumbTitleHeight(thumbTitleHeight);
    }

    /**
     * 本棚書籍の表示件数を設定
     *
     * @param historyCount
     */
    public void setHomeDisplayCount(int historyCount) {
        // Stored with no range check, so zero or a negative value is kept as given.
        mHomeDisplayCount = historyCount;
    }

    /**
     * 無料書籍の表示件数を設定
     *
     * @param historyCount
     */
    public void setHomeDisplayCountFree(int historyCount) {
        mHomeDisplayCountFree = historyCount;
    }

    public String getRecentAddTitle() {
        return mRecentAddTitle;
    }

    public void setRecentAddTitle(String mRecentAddTitle) {
        this.mRecentAddTitle = mRecentAddTitle;
    }

    public String getRecommendTitle() {
        return mRecommendTitle;
    }

    public void setRecommendTitle(String mRecommendTitle) {
        this.mRecommendTitle = mRecommendTitle;
    }

    public String getPopularMangaTitle() {
        return mPopularMangaTitle;
    }

    public void setPopularMangaTitle(String mPopularMangaTitle) {
        this.mPopularMangaTitle = mPopularMangaTitle;
    }

    public String getNewMaleTitle() {
        return mNewMaleTitle;
    }

    public void setNewMaleTitle(String mNewMaleTitle) {
        this.mNewMaleTitle = mNewMaleTitle;
    }

    public String getNewFemaleTitle() {
        return mNewFemaleTitle;
    }

    public void setNewFemaleTitle(String mNewFemaleTitle) {
        this.mNewFemaleTitle = mNewFemaleTitle;
    }

    public String getNovelLiteratureTitle() {
        return mNovelLiteratureTitle;
    }

    public void setNovelLiteratureTitle(String mNovelLiteratureTitle) {
        this.mNovelLiteratureTitle = mNovelLiteratureTitle;
    }

    public String getBusinessTitle() {
        return mBusinessTitle;
    }

    public void setBusinessTitle(String mBusinessTitle) {
        this.mBusinessTitle = mBusinessTitle;
    }

    public void setRecyclerHeight(int recyclerHeight) {
        mRecyclerlHeight = recyclerHeight;
    }

    public int getRecyclerHeight() {
        return mRecyclerlHeight;
    }

    public void setRecyclerWidth(int recyclerWidth) {
        mRecyclerWidth = recyclerWidth;
    }

    public int getRecyclerWidth() {
        return mRecyclerWidth;
    }

    /**
     * Width left for the image after removing the doubled padding; until calculateFreeBooksSize
     * has run, both fields are zero and this returns 0.
     */
    public int getThumbnailWidth() {
        // Example: a 280-pixel width and a 4-pixel padding resource, stored doubled as 8, give 280
        // - 8 = 272.
        return getRecyclerWidth() - getThumbnailPadding();
    }

    /**
     * Image height after removing the doubled padding and the title strip; with the values set by
     * calculateFreeBooksSize this equals the truncated width-times-ratio term minus the padding.
     */
    public int getThumbnailHeight() {
        // Continuing the calculateFreeBooksSize example with a 30-pixel title strip: the cell
        // height is 392 + 30 = 422, and this returns 422 - 8 - 30 = 384.
        return getRecyclerHeight() - getThumbnailPadding() - getThumbTitleHeight();
    }

    public boolean isAccountValidate() {
        return mIsAccountValidate;
    }

    public void setIsAccountValidate(boolean isAccountValidate) {
        mIsAccountValidate = isAccountValidate;
    }

    public void setThumbnailPadding(int thumbnailPadding) {
        this.mThumbnailPadding = thumbnailPadding;
    }

    public int getThumbnailPadding() {
        return mThumbnailPadding;
    }

    public void setThumbTitleHeight(int thumbTitleHeight) {
        this.mThumbTitleHeight = thumbTitleHeight;
    }

    public int getThumbTitleHeight() {
        return mThumbTitleHeight;
    }
    
    /**
     * Lazily creates one shared instance; the context passed on the first call is kept for the
     * life of the process and later contexts are ignored. There is no synchronization, so
     * concurrent first calls may each build an instance.
     */
    public static HomeAdapterConfig getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HomeAdapterConfig(context);
        }
        return mInstance;
    }

    public String getUnPurchasedSequelTitle() {
        return mUnPurchasedSequelTitle;
    }

    public void setUnPurchasedSequelTitle(String unPurchasedSequelTitle) {
        mUnPurchasedSequelTitle = unPurchasedSequelTitle;
    }

    public String getPrimeFreeTitle() {
        return mPrimeFreeTitle;
    }

    public void setPrimeFreeTitle(String primeFreeTitle) {
        mPrimeFreeTitle = primeFreeTitle;
    }

    /**
     * Seeds the home customization from the string array resource, marking every entry with true,
     * and hands the whole list to the update use case.
     */
    public void initDataEditHome(){
        // each entry of the string array resource is "first,second"
        String[] datas = mContext.getResources().getStringArray(2130903048);
        List<EditHomeItem> mEditHomeItems = new ArrayList<EditHomeItem>();
        // Entries are processed in resource order, so the saved list keeps that order. An empty
        // array still leads to an update call with an empty list.
        for (String item : datas) {
            // Each entry must contain a comma; an entry without one makes elements[1] throw
            // ArrayIndexOutOfBoundsException. Text after a second comma is ignored.
            String[] elements = item.split(",");
            // Both parts are passed exactly as split, without trimming, and the third argument is
            // true for every seeded item.
            mEditHomeItems.add(new EditHomeItem(elements[0],elements[1],true));
        }

        // Goes through updateDataEditHome, so the update use case is resolved from Koin here as
        // well.
        updateDataEditHome(mEditHomeItems);
    }
}
