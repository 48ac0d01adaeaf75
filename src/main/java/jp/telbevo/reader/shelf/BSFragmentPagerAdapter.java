/*
 * Supplies the shelf pager's pages from a list of ShelfFragmentList entries that the constructor
 * builds once. The list holds the sample shelf, home and default shelf at positions 0 to 2, then
 * one page per user-editable shelf, then an add-shelf page while fewer than 300 such shelves
 * exist. getItem returns the fragment stored for a position. It recreates that fragment through
 * createNewFragment when the slot is empty or holds an AndroidScopeComponent that is already
 * destroyed. instantiateItem and destroyItem keep each stored reference matched to the fragment
 * the framework actually uses. The list is public and can be swapped through setFlagmentArray;
 * every lookup reads whichever list is current.
 */
package jp.telbevo.reader.shelf;

import addshelf.AddShelfFragment;
import bookshelf.DefaultShelfView;
import home.HomeMainFragment;
import shelf.ui.UserShelfHostFragment;
import app.storage.BookDatabase;
import app.storage.BookshelfQuery;
import app.display.Logger2;
import app.shelf.sampleshelf.EditableSampleShelfFragment;
import app.error.DatabaseException;
import org.koin.android.scope.AndroidScopeComponent;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookShelfModel;

/**
 * 
 * 本棚画面ＦragmentPagerAdapterクラス。
 * 
 */
public class BSFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fixed page positions, in the order initShelfFragment adds them and matching the cases of
     * createNewFragment. FRAGMENT_INIT, -1, is never a valid list position.
     */
    public static final int FRAGMENT_INIT = -1;
    public static final int FRAGMENT_SAMPLE = 0;
    public static final int FRAGMENT_HOME = 1;
    public static final int FRAGMENT_DEFAULT = 2;

    private BSFragmentActivity mActivity;
    /**
     * One entry per page in display order; an entry's index in this list is its pager position.
     */
    public ArrayList<ShelfFragmentList> mFlagmentArray = null;

    /** 固定ページ数 */
    public static final int PAGER_FIXED_NUM = 4;
    /** 固定ページ数（本棚追加フラグメントを除く） */
    public static final int PAGER_FIXED_NUM_WITHOOUT_ADD = 3;

    /**
     * コンストラクタ
     * 
     * @param fm 用のFragmentManager
     * @param act 親アクティビティ
     */
    public BSFragmentPagerAdapter(final FragmentManager fm, final BSFragmentActivity act) {
        super(fm);
        mActivity = act;
        // The list is built inside the constructor, so it already exists when the pager first asks
        // for getCount.
        initShelfFragment();
    }

    /**
     * フラグメントの生成を行う.
     *
     * @param position ポジション
     * @param fgmntinfo フラグメント情報
     * @return フラグメント
     */
    private Fragment createNewFragment(int position, ShelfFragmentList fgmntinfo) {
        // Positions 0 to 2 always map to the three fixed page classes. Any other position becomes
        // a user shelf page when its entry's shelf id is not -1, or the add-shelf page when its
        // title equals the add-shelf string. Otherwise the method returns null, which getItem
        // replaces with a blank Fragment.
        switch (position) {
            case FRAGMENT_SAMPLE:
                return new EditableSampleShelfFragment(mActivity);

            case FRAGMENT_HOME:
                return new HomeMainFragment(mActivity);

            case FRAGMENT_DEFAULT:
                return new DefaultShelfView(mActivity);

            default:
                if (fgmntinfo.getShelfId() != -1) {
                    return new UserShelfHostFragment(fgmntinfo.getShelfName(),
                            fgmntinfo.getShelfId(), position, mActivity);
                } else if (mActivity.getString(2131820585)
                            .equals(fgmntinfo.getTitle())){
                    return new AddShelfFragment(position, mActivity);
                }
                break;
        }
        return null;
    }

    private void initShelfFragment() {
        mFlagmentArray = new ArrayList<>();
        try {
            // 固定フラグメント（サンプル本棚、ホーム、デフォルト本棚）を作成
            String title;
            // The user shelf list is read before any page is added. A DatabaseException from it or
            // from the shelf count query below is logged, and the list keeps whatever pages were
            // added by then, possibly none.
            ArrayList<BookShelfModel> userShelf = ShelfInfo.getInstance().getUserEditShelfList();

            // サンプル本棚
            title = mActivity.getString(2131820575);
            mFlagmentArray.add(new ShelfFragmentList(title, new EditableSampleShelfFragment(mActivity)));
            // ホーム
            title = mActivity.getString(2131820573);
            mFlagmentArray.add(new ShelfFragmentList(title, new HomeMainFragment(mActivity)));
            // デフォルト本棚
            title = mActivity.getString(2131820574);
            mFlagmentArray.add(new ShelfFragmentList(title, new DefaultShelfView(mActivity)));

            // ユーザー本棚
            for (int i = 0; i < userShelf.size(); i++) {
                BookShelfModel bsm = userShelf.get(i);
                int shelfId = bsm.getId();
                title = bsm.getShelfName();

                // Each user shelf gets the list size at that moment as its position, so with the
                // three fixed pages in place the first gets 3, the next 4, and so on. setShelfInfo
                // records the id and name that createNewFragment needs to rebuild this page later.
                ShelfFragmentList shelfInfo = new ShelfFragmentList(title,
                        new UserShelfHostFragment(title, shelfId, (mFlagmentArray.size()), mActivity));
                shelfInfo.setShelfInfo(shelfId, title);
                mFlagmentArray.add(mFlagmentArray.size(), shelfInfo);
            }

            // 本棚追加（本棚数が上限未満の場合のみ）
            title = mActivity.getString(2131820585);
            // The add-shelf page is appended only while the
            // BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK query returns fewer than 300 shelves. At
            // 300 the list ends with the last user shelf.
            if (BookDatabase.getInstance().queryShelves(
                    BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK).size() < 300) {
                mFlagmentArray.add(new ShelfFragmentList(title,
                        new AddShelfFragment(mFlagmentArray.size(), mActivity)));
            }
        } catch (final DatabaseException dbe) {
            Logger2.logException(dbe);
            Logger2.debug();
        }
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position,
            @NonNull final Object object) {
        // After the state adapter destroys a page, the stored reference is cleared only for
        // AndroidScopeComponent fragments, so getItem builds a fresh one next time. Any other
        // fragment stays stored and is handed out again.
        super.destroyItem(container, position, object);
        if (mFlagmentArray != null && mFlagmentArray.size() > position) {
            ShelfFragmentList shelfData = mFlagmentArray.get(position);
            if (shelfData != null) {
                final Fragment fragment = shelfData.getFragment();
                if (fragment instanceof AndroidScopeComponent) {
                    shelfData.setFragment(null);
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (mFlagmentArray == null) {
            return 0;
        } else {
            return mFlagmentArray.size();
        }
    }

    /**
     * 本棚フラグメント情報配列を取得する.
     *
     * @return 本棚フラグメント情報配列
     */
    public ArrayList<ShelfFragmentList> getFlagmentArray() {
        return mFlagmentArray;
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        // A position past the end yields a blank Fragment rather than an exception, keeping the
        // @NonNull contract. For example, position 5 in a list of 5 entries takes this branch.
        if (mFlagmentArray == null
                || mFlagmentArray.size() < position + 1) {
            return new Fragment();
        }
        ShelfFragmentList shelfData = mFlagmentArray.get(position);
        Fragment result = shelfData.getFragment();

        // An AndroidScopeComponent whose lifecycle has reached DESTROYED counts as removed. The
        // cast relies on androidx Fragment exposing a LifecycleRegistry, and the instanceof check
        // above also rules out null.
        final boolean isRemoved =
                (result instanceof AndroidScopeComponent
                        && ((LifecycleRegistry) result.getLifecycle()).getCurrentState() == Lifecycle.State.DESTROYED);
        if (result == null || isRemoved) {
            Fragment newFragment = createNewFragment(position, shelfData);
            if (newFragment != null) {
                // Storing the fresh fragment means later lookups and neighbour queries see it
                // instead of the removed one.
                shelfData.setFragment(newFragment);
                result = newFragment;
            }
        }
        // Fallback for a position where nothing is stored and createNewFragment returns null.
        if (result == null) {
            result = new Fragment();
        }
        return result;
    }

    /**
     * Returns the fragment stored at position + 1, or null when that index is past the end. With 5
     * pages, position 3 returns index 4 and position 4 returns null. The stored fragment itself
     * may also be null.
     */
    public Fragment getNextItem(final int position) {
        if (mFlagmentArray == null) return null;
        if (position + 2 <= getCount()) {
            ShelfFragmentList shelfData = mFlagmentArray.get(position + 1);
            return shelfData.getFragment();
        }
        return null;
    }

    /**
     * 画面外に見えなくなったFragmentを取得する.
     *
     * @param position 見えなくなったFragmentのpos
     * @param cacheType キャッシュタイプ
     */
    public ArrayList<Fragment> getOffScreenItems(int position, CACHE_TYPE cacheType) {
        // Collects up to OFFSCREEN_PAGE_LIMIT stored neighbours on each requested side. With a
        // limit of 2 and position 5, CACHE_NEXT looks at indexes 6 and 7, CACHE_PREV at 4 and 3,
        // and CACHE_ALL at all four. Null slots and out-of-range indexes are skipped.
        ArrayList<Fragment> list = new ArrayList<>();
        int offScreenList = BSFragmentViewPager.OFFSCREEN_PAGE_LIMIT;
        if (cacheType == CACHE_TYPE.CACHE_ALL || cacheType == CACHE_TYPE.CACHE_NEXT) {
            //消去対象は表示していた画面のOFFSCREEN_LIMITPAGE個先のもの
            //Listは整合性が取れない場合があるので、nullの考慮を忘れずに
            for (int i = 0; i < offScreenList; i++) {
                Fragment fragment = getNextItem(position + i);
                if (fragment != null) {
                    list.add(fragment);
                }
            }
        }
        if (cacheType == CACHE_TYPE.CACHE_ALL || cacheType == CACHE_TYPE.CACHE_PREV) {
            //消去対象は表示していた画面のOFFSCREEN_LIMITPAGE前のもの
            //Listは整合性が取れない場合があるので、nullの考慮を忘れずに
            for (int i = 0; i < offScreenList; i++) {
                Fragment fragment = getPrevItem(position - i);
                if (fragment != null) {
                    list.add(fragment);
                }
            }
        }

        // Callers get null rather than an empty list when no neighbour fragment was found.
        if (list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    public String getPagerTitle(int position) {
        // An out-of-range position or an unset list yields an empty title.
        if (mFlagmentArray != null && mFlagmentArray.size() >= position + 1) {
            ShelfFragmentList shelfData = mFlagmentArray.get(position);
            return shelfData.getTitle();
        }
        return "";
    }

    /**
     * Returns the fragment stored at position - 1. Position 0 or less, and any position more than
     * one past the end, return null.
     */
    public Fragment getPrevItem(final int position) {
        if (mFlagmentArray == null) return null;
        if (position - 1 >= 0) {
            if (mFlagmentArray.size() >= position && mFlagmentArray.get(position - 1) != null) {
                ShelfFragmentList shelfData = mFlagmentArray.get(position - 1);
                return shelfData.getFragment();
            }
        }
        return null;
    }

    public int getUserShelfCount() {
        // The page count to subtract is normally four: the three fixed pages plus the add-shelf
        // page, so 10 entries give 6 user shelves. Only when the list has 303 or more entries and
        // its last title is not the add-shelf string are three subtracted. If the last-entry
        // lookup throws, it is logged and four is kept.
        int pageCount = PAGER_FIXED_NUM;
        try {
            int currentItemNum = mFlagmentArray.size();
            String currentItemTitle = mFlagmentArray.get(currentItemNum - 1).getTitle();
            if (currentItemNum >= 303 &&
                !currentItemTitle.equals(mActivity.getString(2131820585))) {
                // 本棚追加は入っていない状態
                pageCount = PAGER_FIXED_NUM_WITHOOUT_ADD;
            }
        } catch (Exception e) {
            Logger2.debug();
        }
        return mFlagmentArray.size() - pageCount;
    }
    
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // The state adapter may return a fragment restored from saved state rather than the one in
        // the list. The stored reference is replaced so getItem and the neighbour lookups return
        // the live instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (mFlagmentArray != null && mFlagmentArray.size() > position) {
            ShelfFragmentList shelfData = mFlagmentArray.get(position);
            if (shelfData != null && shelfData.getFragment() != fragment) {
                shelfData.setFragment(fragment);
            }
        }
        return fragment;
    }

    public void setFlagmentArray(final ArrayList<ShelfFragmentList> flagmentArray) {
        // Replaces the page list outright; getCount and every lookup use the new list from then
        // on.
        this.mFlagmentArray = flagmentArray;
    }

    /**
     * Selects which neighbours getOffScreenItems collects: both sides, only following pages, or
     * only preceding pages.
     */
    public enum CACHE_TYPE {
        CACHE_ALL,
        CACHE_NEXT,
        CACHE_PREV,
    }
}
