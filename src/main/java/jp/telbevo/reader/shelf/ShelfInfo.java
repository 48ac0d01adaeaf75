/*
 * Holds the app's shelf catalogue as a process-wide singleton built from BookDatabase. initialize
 * stores the context and calls updateInstance, which replaces the instance by running the
 * constructor. The constructor loads every shelf, recreates the built-in shelves when the table is
 * empty, and builds the user list (default shelf first, then user-edit shelves) and the selection
 * list. It then builds a map from shelf ID string to pager page index. The getters read these
 * lists and the map without querying the database again. The instance made at class load uses the
 * empty constructor, so its lists and map stay null until initialize succeeds.
 */
package jp.telbevo.reader.shelf;

import app.dialog.SearchKeyListener;
import app.display.Logger2;
import app.prefs.LockSettings;
import app.storage.BookDatabase;
import app.storage.BookshelfQuery;
import app.storage.CommonEnvironment;
import app.storage.ManagerBase;

import app.alert.AlertDialogFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.error.DatabaseException;

import java.util.ArrayList;
import java.util.HashMap;

import jp.telbevo.reader.R;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookShelfModel.SHELF_TYPE;

/**
 * 棚情報管理クラス
 */
public class ShelfInfo {

    /**
     * Fixed IDs passed to saveShelf when the built-in shelves are recreated (1, 2, 3, 5 and 6 in
     * the constructor); HOME_SHELF_ID is also a key in the position map.
     */
    public static final int UNPURCHASED_SEQUEL_SHELF_ID = 7;
    public static final int FREE_READING_SHELF_ID = 6;

    public static final int KEEP_SHELF_ID = 5;

    public static final int FLAG_DEFAULT = 1;
    public static final int FLAG_NOT_DEFAULT = 0;

    public static final int HAS_LOCK = 1;
    public static final int HAS_NOT_LOCK = 0;

    public static final int DEFAULT_SHELF_ID = 1;
    public static final int HOME_SHELF_ID = 0;
    public static final int RECOMMEND_SHELF_ID = 2;
    public static final int SAMPLE_SHELF_ID = 3;
    public static final int SEARCH_SHELF_ID = -1;
    public static final int BOOKMARK_SHELF_ID = -2;
    public static final int RECENT_SHELF_ID = -3;
    public static final int DOWNLOADED_SHELF_ID = -4;
    /**
     * The add-shelf page gets a pager position only while the user-edit shelf count stays below
     * this value.
     */
    public static final int USER_SHELF_MAXNUM = 300;
    public static final int RECOMMEND_SHELF_MAXNUM = 10;
    public static final int SAMPLE_SHELF_MAXNUM = 1;
    public static final int KEEP_BOX_MAXNUM = 1;
    public static final int DEFAULT_SHELF_MAXNUM = 1;
    /**
     * Sort value given to every shelf the constructor recreates.
     */
    private static final int SORT = 1;

    private static final String LOG_TAG = "ShelfInfo";

    private static final String MAP_KEY_ICON_DEFAULT = "default";
    private static final String MAP_KEY_ICON_MAGAZINE = "magazine";
    private static final String MAP_KEY_ICON_KEEP = "keep";
    private static final String MAP_KEY_ICON_SHELF = "shelf";
    private static final String MAP_KEY_ICON_MOSS = "moss";
    private static final String MAP_KEY_ICON_SAMPLE = "sample";
    private static final String MAP_KEY_ICON_DOWNLOAD = "download";
    private static final String MAP_KEY_ICON_FREEREADING = "freereading";

    /**
     * Static so that it survives instance replacement; set only by initialize and read by the
     * constructor, addFreeReadingShelfId and the error dialog.
     */
    private static Context mAppContext = null;              // アプリケーションContext

    /** 全棚リスト **/
    private ArrayList<BookShelfModel> allShelfList;
    /** ユーザー棚リスト **/
    private ArrayList<BookShelfModel> userShelfList;

    /*******************************************************************
     * シングルトン参照をどのように保持するかは、利用目的に合わせて適切な方式としてください。 以下のコードを使用する場合は、利用形態に応じた修正を行うようにすること。
     ******************************************************************/
    /** シングルトン参照 */
    private static ShelfInfo instance = new ShelfInfo();

    /** アイコンキーとアイコン画像リソースの対応表 */
    private static final HashMap<String, Integer> iconMap = new HashMap<String, Integer>() {
        // The anonymous HashMap subclass is Serializable, so it declares its own serial version.
        private static final long serialVersionUID = 1L;

        /**
         * クロージャ コンストラクタ
         */
        {
            // The shelf, magazine and moss keys share the heart drawable, so several icon keys can
            // show the same image.
            put(MAP_KEY_ICON_DEFAULT, R.drawable.shelf_icon_star_nml);
            put(MAP_KEY_ICON_MAGAZINE, R.drawable.shelf_icon_heart_nml);
            put(MAP_KEY_ICON_KEEP, R.drawable.shelf_icon_folder_nml);
            put(MAP_KEY_ICON_SHELF, R.drawable.shelf_icon_heart_nml);
            put(MAP_KEY_ICON_MOSS, R.drawable.shelf_icon_heart_nml);
            put(MAP_KEY_ICON_SAMPLE, R.drawable.shelf_icon_human_nml);
            put(MAP_KEY_ICON_DOWNLOAD, R.drawable.shelf_icon_other_nml);
            put(MAP_KEY_ICON_FREEREADING, R.drawable.home_icon_freereading);
        }
    };

    /** 特殊な棚のID */
    private int sampleShelfId;
    /**
     * Start at -1 in the constructor and keep that value when no shelf of the matching attribute
     * is scanned.
     */
    private int keepShelfId;
    private int mRecommendShelfId;

    /**
     * ページャーでの棚の表示順を定義しているHashMap。キーに棚ID（文字列）を指定すると表示位置のインデックスが返ってくる。
     * 0：サンプル本棚 1：ホーム 2：標準本棚 3以降：ユーザー定義棚（default=0）、その後に棚追加
     */
    private HashMap<String, Integer> mShelfPosHash;
    /**
     * Filled by the attribute scan, but getFreeReadingShelfId returns FREE_READING_SHELF_ID
     * instead of this field.
     */
    private int freeReadingShelfId;

    /** 編集用ユーザー棚リスト */
    private ArrayList<BookShelfModel> mUserEditShelfList;

    /** 棚選択画面表示用の棚リスト */
    private ArrayList<BookShelfModel> mSelectShelfList;

    // デフォルトの棚
    private int mDefaultShelfId;

    /**
     * コンストラクタ
     */
    private ShelfInfo() {
    }

    /**
     * コンストラクタ
     *
     * @param appContext
     *            アプリケーションContext
     */
    private ShelfInfo(Context appContext) {
        Logger2.debug();

        sampleShelfId = -1;
        keepShelfId = -1;
        mRecommendShelfId = -1;
        freeReadingShelfId = -1;

        // DB設定
        ManagerBase manager = BookDatabase.getInstance();
        // The static helper is cleared and the manager's context is set before the first query, so
        // the queries below run against the context passed in.
        BookDatabase.dbHelper = null;
        manager.context = appContext;
        try {
            // A DatabaseException leaves allShelfList null, which sends construction into the
            // empty-list branch below.
            allShelfList = BookDatabase.getInstance().queryShelves(BookshelfQuery.BOOKSHELF_QUERY_ALL);
        } catch (DatabaseException e) {
            Logger2.logException(e);
        }

        // 棚情報が取得できない場合は空のリストで初期化する
        if (null == allShelfList) {
            // On a failed read the lists and the position map start empty, so getPositionByName
            // and getPositionByShelfId return 0.
            Logger2.error();
            allShelfList = new ArrayList<BookShelfModel>();
            userShelfList = new ArrayList<BookShelfModel>();
            mSelectShelfList = new ArrayList<BookShelfModel>();
            mUserEditShelfList = new ArrayList<BookShelfModel>();
            mShelfPosHash = new HashMap<String, Integer>();
            return;
        }

        // An empty table means the built-in shelves are gone: normal (default), recommend, sample,
        // keep box and free reading are saved under fixed IDs and the list is read again.
        if (allShelfList.size() == 0) {
            Logger2.debug();
            /**** DBの本棚がなくなってしまった場合 再作成 ****/
            BookShelfModel model;

            // default
            model = new BookShelfModel();
            model.setAttribute(SHELF_TYPE.SHELF_TYPE_NORMAL);
            model.setShelfName(mAppContext.getString(R.string.SELF_STR010));
            model.setIcon(MAP_KEY_ICON_DEFAULT);
            model.setDefault(FLAG_DEFAULT);
            model.setSort(SORT);
            model.setHasLock(HAS_NOT_LOCK);
            try {
                // 追加結果を検証しない
                BookDatabase.getInstance().saveShelf(model, DEFAULT_SHELF_ID);
            } catch (DatabaseException e) {
                Logger2.error();
                Logger2.logException(e);
            }

            // recommend
            model = new BookShelfModel();
            model.setAttribute(SHELF_TYPE.SHELF_TYPE_RECOMMEND);
            model.setShelfName(mAppContext.getString(R.string.SELF_STR022));
            // The literal matches MAP_KEY_ICON_SHELF, so this shelf gets the heart icon.
            model.setIcon("shelf");
            model.setDefault(FLAG_NOT_DEFAULT);
            model.setSort(SORT);
            model.setHasLock(HAS_NOT_LOCK);
            try {
                // 追加結果を検証しない
                BookDatabase.getInstance().saveShelf(model, RECOMMEND_SHELF_ID);
            } catch (DatabaseException e) {
                Logger2.error();
                Logger2.logException(e);
            }

            // sample
            model = new BookShelfModel();
            model.setAttribute(SHELF_TYPE.SHELF_TYPE_SAMPLE);
            model.setShelfName(mAppContext.getString(R.string.SELF_STR003));
            model.setIcon(MAP_KEY_ICON_SAMPLE);
            model.setDefault(FLAG_NOT_DEFAULT);
            model.setSort(SORT);
            model.setHasLock(HAS_NOT_LOCK);
            try {
                // 追加結果を検証しない
                BookDatabase.getInstance().saveShelf(model, SAMPLE_SHELF_ID);
            } catch (DatabaseException e) {
                Logger2.error();
                Logger2.logException(e);
            }

            // keep
            model = new BookShelfModel();
            model.setAttribute(SHELF_TYPE.SHELF_TYPE_KEEPBOX);
            model.setShelfName(mAppContext.getString(R.string.keepbox_selftitle));
            model.setIcon(MAP_KEY_ICON_KEEP);
            model.setDefault(FLAG_NOT_DEFAULT);
            model.setSort(SORT);
            model.setHasLock(HAS_NOT_LOCK);
            try {
                // 追加結果を検証しない
                BookDatabase.getInstance().saveShelf(model, KEEP_SHELF_ID);
            } catch (DatabaseException e) {
                Logger2.error();
                Logger2.logException(e);
            }

            //freeReading
            addFreeReadingShelfId();

            // 再取得
            try {
                allShelfList = BookDatabase.getInstance().queryShelves(BookshelfQuery.BOOKSHELF_QUERY_ALL);
            } catch (DatabaseException e) {
                Logger2.logException(e);
            }
        }

        try {
            // 先頭に入れる自分本棚を追加
            userShelfList = new ArrayList<BookShelfModel>();
            // The default shelf is added first so it always leads the user list, ahead of the
            // user-edit shelves. If getShelf or queryShelves throws, userShelfList keeps whatever
            // was added before the failure.
            userShelfList.add(BookDatabase.getInstance().getShelf(BookDatabase.getInstance().getDefaultShelfId()));
            mUserEditShelfList = BookDatabase.getInstance().queryShelves(BookshelfQuery.BOOKSHELF_QUERY_USEREDIT);
            userShelfList.addAll(mUserEditShelfList);

            // A separate list with the same elements, so the default shelf can be put at its head
            // later without changing mUserEditShelfList.
            mSelectShelfList = new ArrayList<BookShelfModel>(mUserEditShelfList);

        } catch (DatabaseException e) {
            Logger2.logException(e);
            mUserEditShelfList = new ArrayList<BookShelfModel>();
            mSelectShelfList = new ArrayList<BookShelfModel>();
        }

        if (allShelfList == null || userShelfList == null) {
            Logger2.error();
            Logger2.error();
            Logger2.error();

            allShelfList = new ArrayList<BookShelfModel>();
            userShelfList = new ArrayList<BookShelfModel>();
        }

        // 再取得
        try {
            // Read again so the scans below see the final table contents.
            allShelfList = BookDatabase.getInstance().queryShelves(BookshelfQuery.BOOKSHELF_QUERY_ALL);
        } catch (DatabaseException e) {
            Logger2.logException(e);
        }

        // Only the default ID and the sample ID are taken here, because the position map below is
        // built before the second attribute scan runs.
        int allListNum = allShelfList.size();
        for (int i = 0; i < allListNum; i++) {
            BookShelfModel tempModel = allShelfList.get(i);
            SHELF_TYPE attribute = tempModel.getAttribute();
            if (SHELF_TYPE.SHELF_TYPE_NORMAL == attribute) {
                if (tempModel.getDefault() == FLAG_DEFAULT) {
                    try {
                        mDefaultShelfId = BookDatabase.getInstance().getDefaultShelfId();
                    } catch (DatabaseException e) {
                        Logger2.logException(e);
                    }
                }
            }

            if (SHELF_TYPE.SHELF_TYPE_SAMPLE == attribute) {
                {
                    sampleShelfId = BookDatabase.getInstance().findShelfIdByType(2);
                }
            }
        }

        // ページャーでの棚表示順を計算
        mShelfPosHash = new HashMap<String, Integer>();
        int posBase = 0;

        // ページャーでの棚表示順を計算
        mShelfPosHash.put(String.valueOf(sampleShelfId), 0);
        mShelfPosHash.put(String.valueOf(HOME_SHELF_ID), 1);
        mShelfPosHash.put(String.valueOf(mDefaultShelfId), 2);
        posBase += 3;

        int userPos = posBase;
        for (int k = 0; k < userShelfList.size(); k++) {
            BookShelfModel tempModel = userShelfList.get(k);

            // The entry flagged default is skipped because it already holds slot 2, so user
            // shelves are numbered without a gap.
            if (tempModel.getDefault() == FLAG_NOT_DEFAULT) {
                mShelfPosHash.put(String.valueOf(tempModel.getId()), userPos++);
            }
        }

        ArrayList<BookShelfModel> shelfList;
        try {
            shelfList = BookDatabase.getInstance().queryShelves(
                    BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK);
        } catch (DatabaseException e) {
            shelfList = new ArrayList<BookShelfModel>();
        }

        if (shelfList.size() < USER_SHELF_MAXNUM) {
            // The add-shelf page is keyed by a localized string, not an ID, and sits after the
            // last user shelf; in the example above it would get 5.
            mShelfPosHash.put(mAppContext.getString(R.string.SELF_STR057), userPos++);
        }

        posBase += userShelfList.size();
        int allListSize = allShelfList.size();
        for (int i = 0; i < allListSize; i++) {
            final BookShelfModel shelfModel = allShelfList.get(i);
            final SHELF_TYPE attribute = shelfModel.getAttribute();

            // Each matching attribute overwrites the stored ID, so if two shelves share an
            // attribute, the later one in allShelfList wins.
            if (SHELF_TYPE.SHELF_TYPE_RECOMMEND == attribute) {
                mRecommendShelfId = shelfModel.getId();
            } else if (SHELF_TYPE.SHELF_TYPE_SAMPLE == attribute) {
                sampleShelfId = shelfModel.getId();
            } else if (SHELF_TYPE.SHELF_TYPE_KEEPBOX == attribute) {
                keepShelfId = shelfModel.getId();
            } else if (SHELF_TYPE.SHELF_TYPE_FREEREADING == attribute) {
                freeReadingShelfId = shelfModel.getId();
            }
            try {
                // 本棚選択画面は最初の項目にデフォルト本棚が表示される
                // DBから取得してきたリストの最初の要素がデフォルト本棚であれば
                // 取得したリストを使用して良いが、そうでない場合は
                // アトリビュートを判断し、デフォルト本棚のオブジェクトをリストの最初に加える必要がある
                if ((SHELF_TYPE.SHELF_TYPE_NORMAL == attribute) && (shelfModel.getDefault() == FLAG_DEFAULT)) {
                    // Placed at index 0 to keep the default shelf first in the selection screen,
                    // which the copied user-edit list does not include.
                    mSelectShelfList.add(0, shelfModel);
                }
            } catch (IndexOutOfBoundsException e) {
                // A dialog is shown only when the stored context is an Activity that is not
                // finishing. Its only button resets the shared CommonEnvironment fields and
                // finishes that Activity; the dialog cannot be cancelled.
                Context context = ShelfInfo.getAppContext();
                if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                    // コンテキストが Activity 時のみダイアログ表示
                    DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 共通環境をリセットして画面を終了する
                            CommonEnvironment.initialized = false;
                            CommonEnvironment.instance = null;
                            CommonEnvironment.appContext = null;
                            CommonEnvironment.environmentModel = null;
                            Activity activity = (Activity) ShelfInfo.getAppContext();
                            activity.finish();
                        }
                    };
                    String msgStr = context.getString(R.string.alert_3030_content);

                    Logger2.debug();
                    AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
                    builder.setTitle(R.string.alert_1000_title);
                    builder.setMessage(msgStr);
                    builder.setPositiveButton(2131820625, onPositiveClickListener);
                    builder.setOnKeyListener(new SearchKeyListener(2));
                    builder.setCancelable(false);
                    builder.create()
                            .show();
                }
                // Leaves the constructor at once, so shelves later in allShelfList are not scanned
                // and their special IDs stay -1.
                return;
            }
        }
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
    }

    /**
     * アプリケーションContext 取得
     *
     * @return アプリケーションContext
     */
    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * Saves the free-reading shelf under FREE_READING_SHELF_ID; a failed save is logged only.
     * Called only from the empty-table rebuild.
     */
    private void addFreeReadingShelfId() {
        BookShelfModel model = null;

        model = new BookShelfModel();
        model.setAttribute(SHELF_TYPE.SHELF_TYPE_FREEREADING);
        model.setShelfName(mAppContext.getString(R.string.shlef_freeReading));
        model.setIcon(MAP_KEY_ICON_FREEREADING);
        model.setDefault(FLAG_NOT_DEFAULT);
        model.setSort(SORT);
        model.setHasLock(HAS_NOT_LOCK);
        try {
            // 追加結果を検証しない
            BookDatabase.getInstance().saveShelf(model, FREE_READING_SHELF_ID);
        } catch (DatabaseException e) {
            Logger2.error();
            Logger2.logException(e);
        }
    }

    /**
     * Returns the shared static map itself, so a caller's put changes the icons for every caller.
     */
    public static HashMap<String, Integer> getIconMap() {
        return iconMap;
    }

    /**
     * シングルトンを参照する。
     *
     * @return シングルトン参照
     */
    public static synchronized ShelfInfo getInstance() {
        // Synchronized together with updateInstance, so a caller never receives the reference
        // while it is being swapped. A reference obtained earlier keeps showing the data from
        // before the swap.
        return instance;
    }

    /**
     * 初期化完了
     *
     * @param appContext
     *            アプリケーション コンテキスト
     * @return true : 成功 false : 失敗
     */
    public static boolean initialize(Context appContext) {
        // Not synchronized itself: the context is stored first, then updateInstance rebuilds the
        // instance under the class lock.
        mAppContext = appContext;
        return updateInstance();
    }

    /**
     * ShelfInfo を再生成してアップデート
     *
     * @return true : 成功 false : 失敗
     */
    public static synchronized boolean updateInstance() {
        // Returns false and keeps the current instance when no context has been stored yet.
        // Otherwise the constructor always runs and the result is true, even if the database reads
        // inside it failed.
        boolean ret = false;
        if (null == mAppContext) {
            // コンテキスト未設定
            ret = false;
        } else {
            // 既存を開放
            instance = null;

            // シングルトン再生成（重い処理になる）
            instance = new ShelfInfo(mAppContext);
            ret = true;
        }
        return ret;
    }

    /**
     * 指定した棚がLock対象かチェック
     *
     * @param shelfId
     *            　シェルフID
     * @return true : lock対象外 false : lock対象
     */
    public boolean checkLockShelf(final int shelfId) {
        // Returns true when the shelf may be shown without unlocking. Negative IDs always give
        // false. With locking off, any ID of 0 or more gives true. With locking on, only a stored
        // shelf with ID above 0 and no lock flag gives true, so home (0) gives false. A database
        // error also gives false.
        boolean ret = false;
        if (shelfId >= 0) {
            LockSettings settings = LockSettings.getInstance();
            // Lockの設定がされていない場合はtrue.
            if (!settings.lockEnabled) {
                ret = true;
                return ret;
            }
            try {
                BookDatabase bookTitleDao = BookDatabase.getInstance();
                BookShelfModel shelfModel = bookTitleDao.getShelf(shelfId);
                // lock対象外であれば true
                if (shelfModel.getId() > 0 && shelfModel.getHasLock() == HAS_NOT_LOCK) {
                    ret = true;
                }
            } catch (DatabaseException e) {
                Logger2.logException(e);
                return ret;
            }
        }
        return ret;
    }

    /**
     * Linear scan of the cached list; shelves added to the database after the last rebuild are not
     * found.
     */
    public boolean existAllShelf(int shelfId){
        final int num = allShelfList.size();

        for (int i = 0; i < num; i++) {
            int id = allShelfList.get(i).getId();
            if (id == shelfId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the list that holds the default shelf and the user-edit shelves.
     */
    public boolean existUserShelf(int shelfId){
        final int num = userShelfList.size();

        for (int i = 0; i < num; i++) {
            int id = userShelfList.get(i).getId();
            if (id == shelfId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 全棚一覧取得
     *
     * @return 全棚一覧
     */
    public ArrayList<BookShelfModel> getAllShelfList() {
        return allShelfList;
    }

    /**
     * Returns null only when the list is null; an index outside the list throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public Integer getCurrShelfIDFromIdx(int idx) {
        if (null != allShelfList) {
            return allShelfList.get(idx).getId();
        }
        return null;
    }

    /**
     * Returns the position of the first shelf with this ID in allShelfList, or null when none
     * matches.
     */
    public Integer getCurrShelfIdxFromID(int id) {

        if ((null == allShelfList) || allShelfList.size() < 0) {
            return null;
        }

        final int num = allShelfList.size();
        int currentShelfIDIndex = 0;
        for (int i = 0; i < num; i++) {
            int shelfd = allShelfList.get(i).getId();
            if (shelfd == id) {
                currentShelfIDIndex = i;
                return currentShelfIDIndex;
            }
        }
        return null;
    }

    public int getDefaultShelfId() {
        return mDefaultShelfId;
    }

    /**
     * 無料閲覧棚ID取得
     *
     * @return 無料閲覧棚ID
     */
    public int getFreeReadingShelfId() {
        // Returns the constant 6, not the ID found by scanning the shelves.
        return FREE_READING_SHELF_ID;
    }

    /**
     * ホーム取得
     *
     * @return ホーム
     */
    public int getHomeId() {
        return HOME_SHELF_ID;
    }

    public int getKeepShelfId() {
        return keepShelfId;
    }

    /**
     * i and j always advance together, so the scan returns the name of the first shelf with this
     * ID, or null when none matches.
     */
    public String getNameFromshlfId(int id) {
        final int num = allShelfList.size();
        int i = 0;
        for (int j = 0; j < num; j++) {
            if (allShelfList.get(i).getId() == id) {
                return allShelfList.get(i).getShelfName();
            }
            i++;
        }
        return null;
    }

    /**
     * 名前から棚表示順を取得する。
     *
     * @param name
     *            棚表示順のキー名
     * @return 表示順インデックス。存在しない場合は 0 とする
     */
    public int getPositionByName(final String name) {
        final Integer index = mShelfPosHash.get(name);
        return (index != null) ? index : 0;
    }

    /**
     * Starts from a direct map lookup on the ID string. If the shelf is in allShelfList with the
     * free-reading or recommend attribute, home's slot is used instead; for example, the recommend
     * shelf with ID 2 resolves to key "0" and position 1. A missing key gives 0, which is also the
     * sample page's position.
     */
    public int getPositionByShelfId(final int shelfid) {

        Integer i = mShelfPosHash.get(String.valueOf(shelfid));
        String targetKey = String.valueOf(shelfid);
        int num = allShelfList.size();
        int j = 0;
        while(j < num) {
            BookShelfModel shelf = allShelfList.get(j);

            if (shelf.getId() == shelfid) {
                // 無料閲覧棚・おすすめ棚はホームの表示位置とする
                if (((shelf.getAttribute() != SHELF_TYPE.SHELF_TYPE_FREEREADING) && (shelf.getAttribute() != SHELF_TYPE.SHELF_TYPE_RECOMMEND))) {
                    i = mShelfPosHash.get(targetKey);
                } else {
                    targetKey = String.valueOf(ShelfInfo.HOME_SHELF_ID);
                    i = mShelfPosHash.get(targetKey);
                }
                break;
            }
            ++j;
        }
        return (i != null) ? i : 0;
    }

    public int getPositionUseShelfByShelfId(final int shelfid) {

        // 見つからない場合は null のアンボクシングで例外となる
        Integer Idx = null;
        // The index is the position within mUserEditShelfList, which does not include the default
        // shelf, so it is not the pager position from mShelfPosHash.
        if ((null != mUserEditShelfList) && mUserEditShelfList.size() >= 0) {
            final int endNum = mUserEditShelfList.size();
            for (int num = 0; num < endNum; num++) {
                final int id = mUserEditShelfList.get(num).getId();
                if (id == shelfid) {
                    Idx = num;
                    return Idx;
                }
            }
        }
        return Idx;
    }

    /**
     * おすすめ棚ID取得
     *
     * @return おすすめ棚ID
     */
    public int getRecommendShelfId() {
        return mRecommendShelfId;
    }

    /**
     * サンプル棚取得
     *
     * @return サンプル棚
     */
    public int getSampleShelfId() {
        return sampleShelfId;
    }

    /**
     * 棚選択画面表示用リスト取得
     *
     * @return 棚選択画面表示用リスト
     */
    public ArrayList<BookShelfModel> getSelectShelfList() {
        return mSelectShelfList;
    }

    /**
     * Unknown IDs, or a null list, give SHELF_TYPE_NORMAL rather than null.
     */
    public BookShelfModel.SHELF_TYPE getShelfAttributeFromShelfId(int shelfId){
        SHELF_TYPE attr = SHELF_TYPE.SHELF_TYPE_NORMAL;

        if(null != allShelfList){
            for(BookShelfModel model:allShelfList){
                if(shelfId == model.getId()){
                    return model.getAttribute();
                }
            }
        }
        return attr;
    }

    /**
     * 編集用棚リスト取得
     *
     * @return 編集用棚リスト
     */
    public ArrayList<BookShelfModel> getUserEditShelfList() {
        // Returns the instance's own lists, so changes made by a caller are seen by every other
        // caller until the next rebuild.
        return mUserEditShelfList;
    }

    /**
     * Defaultの本棚を除き棚を取得
     *
     * @return Defaultの本棚を除く棚数
     */
    public int getUserEditedShelfNum() {
        // Counts entries of userShelfList whose default flag is FLAG_NOT_DEFAULT. The count is 0
        // when only the default shelf is present.
        int count = 0;
        for (int i = 0; i < userShelfList.size(); i++) {
            final BookShelfModel model = userShelfList.get(i);
            if (model.getDefault() == FLAG_NOT_DEFAULT) {
                count++;
            }
        }
        return count;
    }

    /**
     * ユーザー棚リスト取得
     *
     * @return ユーザー棚リスト
     */
    public ArrayList<BookShelfModel> getUserShelfList() {
        return userShelfList;
    }
}
