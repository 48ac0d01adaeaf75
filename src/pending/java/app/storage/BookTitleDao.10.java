package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import errors.DataAccessException;
import app.prefs.FirstGuidanceState;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import license.BookLicenseChecker;
import app.display.Logger2;
import app.display.StringUtil;

public final class BookTitleDao extends ManagerBase
{
    public static DatabaseHelper dbHelper = null;

    public static final String[] contentsColumns = {
            "contents_id",
            "purchase_date",
            "supported",
            "last_modified",
            "image_url",
            "current_file_last_modified",
            "download_file_last_modified",
            "current_file_format_type",
            "viewer_flg",
            "download_status",
            "drm_type"
    };

    public static final String volumeWhere;

    public static final String relationExistsSql;

    public static final String SHELF_IDS_FOR_TITLE_SQL;

    public static final String DELETE_READING_BOOK_SQL;

    public static final String CATEGORY_KEY;
    public static final String LABEL_NOT_DOWNLOADED;
    public static final int SHELF_FILTER_NORMAL;
    public static final String CONTENTS_SIZE_KEY;

    public SQLiteDatabase database = null;

    public int counter = 0;
    public int recommendShelfId = 0;

    /**
     * Returns the visible volumes of one title on one shelf. The list is empty, never null, when
     * nothing matches.
     */
    public final synchronized ArrayList queryVolumes(final int targetShelfId, final String titleId) throws DataAccessException
    {
        int il;

        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }
        // 作品一覧
        final ArrayList titleList = new ArrayList();
        // The argument order, title id then shelf id, matches the order of the two placeholders in
        // the query.
        final String[] args = {String.valueOf(titleId), String.valueOf(targetShelfId)};
        String rawSQL = null;
        String[] columns = getBookTitleColumns();

        StringBuilder sql = new StringBuilder();
        sql.append("select bt." + columns[0] + " as " + columns[0]);
        // 先頭53列を選択する
        for (il = 1; il < 53; ++il)
        {
            sql.append(" , bt." + columns[il] + " as " + columns[il]);
        }
        sql.append("   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr");
        sql.append("   where bs.shelf_id = bsr.shelf_id ");
        sql.append("         and bsr.title_id = bt.title_id");
        sql.append("         and bsr.vol_no = bt.vol_no");
        sql.append("         and bt.title_id = ?");
        sql.append("         and bt.keep_flg = 0");
        sql.append("         and bsr.shelf_id = ?");
        // Only volumes that are fully downloaded or resumable, purchased, supported and not kept
        // are listed, ordered by display order and then volume number.
        sql.append("         and ("
                        + "bt.download_status = '" + BookTitleModel.STATUS.STATUS_NORMAL.toString() + "'");
                        sql.append("          or  bt.download_status = '" + BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.toString() +"'");
                        sql.append(")");
        sql.append("         and bt.purchase_date is not null");
        sql.append("         and bt.supported = '1'");
        sql.append("   order by bt.disp_order asc, bt.vol_no asc" );

        rawSQL = sql.toString();

        Cursor cursor = null;

        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(rawSQL, args);
            if (cursor == null || cursor.getCount() <= 0)
            {
                return titleList;
            }

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); ++i)
            {
                final String contentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
                // Rows without contents_id are skipped, as are volumes the license checker reports
                // as restricted.
                if (contentsId != null)
                {
                    String volTitleId = cursor.getString(cursor.getColumnIndex("title_id"));
                    String volNo = cursor.getString(cursor.getColumnIndex("vol_no"));
                    BookLicenseChecker licenseManager = new BookLicenseChecker(volTitleId, volNo);
                    if (!licenseManager.isRestricted())
                    {
                        titleList.add(readTitleModelWithSample(cursor, contentsId));
                    }
                }
                cursor.moveToNext();
            }
        }
        catch (SQLException e)
        {
            throw new DataAccessException((Throwable) e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return titleList;
    }

    public final void fetchRecommendations(final ReaderModel user, final boolean sample, final String bl_track, final String app_uuid)
    {
        Logger2.trace();
        try
        {
            BookApi.getInstance().getClass();
            HashMap<String, String> params = new HashMap<String, String>();
            // "first" is sent as "1" for a sample request and "0" otherwise. The optional tracking
            // ids are sent only when non-empty.
            params.put("first", (sample ? "1" : "0"));
            if (!StringUtil.isEmpty(bl_track))
            {
                params.put("bl_track", bl_track);
            }
            if (!StringUtil.isEmpty(app_uuid))
            {
                params.put("app_uuid", app_uuid);
            }

            BookApi api = BookApi.getInstance();
            api.getClass();
            ArrayList json = BookApi.requestList(user, 1, params);

            FirstGuidanceState firstState = FirstGuidanceState.getInstance();
            firstState.getClass();
            boolean copy_recommend_to_sample  = AppPreferences.getInstance().getBoolean("copy_recommend_to_sample", false, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            // When copying recommendations to samples is turned on, the saved history is marked as
            // not a sample.
            boolean isBuyCommendProduct = true && !copy_recommend_to_sample;

            if (json == null)
            {
                // With no response, the first guidance is marked complete only for a user who is
                // not ready and when recommendation copying is turned off.
                if (user.ready == false
                    && copy_recommend_to_sample == false)
                {
                    firstState = FirstGuidanceState.getInstance();
                    firstState.getClass();
                    FirstGuidanceState.complete();
                }
                return;
            }
            else
            {
                boolean isSample = true && isBuyCommendProduct;
                saveSampleHistory(json, isSample);
            }
        }
        catch (Exception e)
        {
            e.toString();
            Logger2.traceError();
            throw e;
        }
        Logger2.trace();
    }

    /**
     * Appends or moves the given volumes to shelfId in list order, then renumbers group orders,
     * all in one transaction that commits only if every step succeeds.
     */
    public final synchronized void reorderShelf(final ArrayList orderedTitleIds, final int shelfId, final int oldShelfId) throws DataAccessException

    {
        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }

        String[] args = new String[] { String.valueOf(shelfId) };

        /**
         * Do reorder
         */
        final Iterator iter = orderedTitleIds.iterator();

        Cursor cursorMax = null;
        String[] titleVolHolder    = null;
        Cursor cursor2     = null;
        String titleId        = null;
        String volNo          = null;
        int groupId        = -1;
        int order          = 0;
        int oldGroupId     = -1;
        Cursor cursor3     = null;
        int newOrder       = 1;

        StringBuilder whereStatement = new StringBuilder();
        whereStatement.append("title_id");
        whereStatement.append(" = ? and ");
        whereStatement.append("vol_no");
        whereStatement.append(" = ? and ");
        whereStatement.append("shelf_id");
        whereStatement.append(" = ?");

        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            // New relations are appended after the current highest list_order of the target shelf.
            // An empty shelf gives max() as null, which reads as 0, so numbering starts at 1.
            String rawSQL = "select max(list_order) from book_shelf_relation where shelf_id = ?;";
            cursorMax = database.rawQuery(rawSQL, args);
            if (cursorMax != null && cursorMax.getCount() > 0)
            {
                cursorMax.moveToFirst();
                order = cursorMax.getInt(0);
                cursorMax.close();
            }

            // Each element must be a String array of {title_id, vol_no}. Any other element type
            // fails with a ClassCastException outside the SQLException handler.
            while (iter.hasNext())
            {
                titleVolHolder = (String[]) iter.next();
                titleId = titleVolHolder[0];
                volNo   = titleVolHolder[1];

                StringBuffer sqlOrder = new StringBuffer("");
                sqlOrder.append("select ");
                sqlOrder.append("\tdistinct list_group_order ");
                sqlOrder.append("from ");
                sqlOrder.append("    book_shelf_relation ");
                sqlOrder.append("where title_id =? ");
                sqlOrder.append("  and shelf_id =? ");
                cursor2 = database.rawQuery(
                            sqlOrder.toString(),
                            new String[]{titleId, Integer.toString(shelfId)});
                // Volumes of a title already on the target shelf share that title's existing group
                // order, so they stay grouped together.
                if (cursor2 != null && cursor2.getCount() > 0)
                {
                    cursor2.moveToFirst();
                    groupId = cursor2.getInt(0);
                    cursor2.close();
                }
                else
                {
                    groupId = -1;
                    if ( cursor2 != null && ! cursor2.isClosed())
                    {
                        cursor2.close();
                    }
                    // 本棚内のグループ順の最大値の次を割り当てる
                    StringBuffer sqlGrupOrder = new StringBuffer("");
                    sqlGrupOrder.append("select ");
                    sqlGrupOrder.append("\tmax(list_group_order) ");
                    sqlGrupOrder.append("from ");
                    sqlGrupOrder.append("    book_shelf_relation ");
                    sqlGrupOrder.append("where ");
                    sqlGrupOrder.append("\tshelf_id = ?;");

                    // A title new to the shelf gets the next group number after the highest one.
                    // On an empty shelf the null max reads as 0, so the first group is 1.
                    cursor2 = database.rawQuery(sqlGrupOrder.toString(), new String[] { Integer.toString(shelfId) });
                    if (cursor2 != null && cursor2.getCount() > 0)
                    {
                        cursor2.moveToFirst();
                        groupId = cursor2.getInt(0);
                        groupId++;
                        cursor2.close();
                    }
                }

                // もし、本棚移動であれば、移動前の情報を削除
                database.delete(
                        "book_shelf_relation",
                        whereStatement.toString(),
                        new String[] { titleId, volNo, String.valueOf(oldShelfId) });

                ContentValues bookShelfRelationValue = new ContentValues();
                bookShelfRelationValue.put("title_id", titleId);
                bookShelfRelationValue.put("vol_no", volNo);
                bookShelfRelationValue.put("shelf_id", shelfId);
                bookShelfRelationValue.put("list_order", ++order);
                bookShelfRelationValue.put("list_group_order", groupId);

                database.insert("book_shelf_relation", null, bookShelfRelationValue);
            }

            // グループ順を振り直す
            StringBuffer sqlGoupId = new StringBuffer("");
            sqlGoupId.append("select ");
            sqlGoupId.append("\tlist_group_order ");
            sqlGoupId.append("from ");
            sqlGoupId.append(" book_shelf_relation ");
            sqlGoupId.append("where ");
            sqlGoupId.append("\tlist_group_order in ");
            sqlGoupId.append("\t(select ")
                    .append("\t\tdistinct list_group_order ")
                    .append("\tfrom ")
                    .append("     book_shelf_relation ")
                    .append("\twhere ")
                    .append("\t\tshelf_id = ? ) ");
            sqlGoupId.append("group by ");
            sqlGoupId.append("\tlist_group_order ");
            sqlGoupId.append("order by ");
            sqlGoupId.append("\tlist_group_order asc;");

            cursor3 = database.rawQuery(sqlGoupId.toString(), new String[] { Integer.toString(shelfId) });
            if (cursor3 != null && cursor3.getCount() > 0)
            {
                cursor3.moveToFirst();
                while (cursor3.moveToNext())
                {
                    oldGroupId = cursor3.getInt(cursor3.getColumnIndex("list_group_order"));

                    StringBuffer sqlOrderSave = new StringBuffer("");
                    sqlOrderSave.append("update ");
                    sqlOrderSave.append("  book_shelf_relation ");
                    sqlOrderSave.append("set ");
                    sqlOrderSave.append("\tlist_group_order = ? ");
                    sqlOrderSave.append("where ");
                    sqlOrderSave.append("\tshelf_id = ? and ");
                    sqlOrderSave.append("\tlist_group_order = ?;");

                    database.execSQL(
                                sqlOrderSave.toString(),
                                new String[] {
                                    Integer.toString(newOrder),
                                    Integer.toString(shelfId),
                                    Integer.toString(oldGroupId)});
                    newOrder++;
                }
            }

            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new DataAccessException((Throwable) e);
        }
        finally
        {
            if (cursorMax != null)    { cursorMax.close(); }
            if (cursor2 != null)      { cursor2.close(); }
            if (cursor3 != null)      { cursor3.close(); }
            if (database != null && database.inTransaction())
            {
                database.endTransaction();
            }
        }
    }

    public final synchronized void updateShelf(final BookShelfModel aShelf) throws DataAccessException
    {
        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }
        ContentValues cv = new ContentValues();
        cv.put("shelf_name", aShelf.getShelfName());
        cv.put("shelf_attribute", aShelf.getAttribute().toString());
        cv.put("shelf_icon", aShelf.getIcon());
        cv.put("default_flg", aShelf.getDefault());
        cv.put("sort", aShelf.getSort());
        cv.put("sort_mode", aShelf.getSortMode());
        cv.put("has_lock", aShelf.getHasLock());
        String[] args = { String.valueOf(aShelf.getId()) };
        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            // The update runs in its own transaction, which is committed only if no SQLException
            // occurs. A missing shelf_id updates no rows and raises no error.
            database.beginTransaction();
            database.update("book_shelf",
                            cv, "shelf_id=?", args);
            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new DataAccessException((Throwable) e);
        }
        finally
        {
            if (database != null && database.inTransaction())
                database.endTransaction();
        }
    }

    /**
     * ブックマークの状態チェック
     *
     * @param titleId String
     * @param volNo String
     * @return int[]
     * [0] ... ブックマークのバージョン
     * [1] ... ブックマークの変更フラグ
     *
     */
    public final int[] getBookmarkState(final String titleId, final String volNo)
    {
        int[] bmstatus = new int[2];
        bmstatus[0]    = 0;
        bmstatus[1]    = 0;

        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }

        if (database == null)
        {
            database = dbHelper.getWritableDatabase();
        }

        Cursor cursor = null;
        try
        {
            String[] args = {titleId, volNo};
            // Ordering by bookmark_id descending makes the first row the most recent bookmark, so
            // only its revision and change flag are reported.
            String rawSQL = "select bm.revision, bm.change_flg"
                         + " from bookmarks bm"
                         + " where bm.title_id = ?"
                         + " and bm.vol_no = ?"
                         + " order by bm.bookmark_id desc";
            cursor = database.rawQuery(rawSQL, args);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                int revision = cursor.getInt(cursor.getColumnIndex("revision"));
                int changeFlg = cursor.getInt(cursor.getColumnIndex("change_flg"));
                bmstatus[0] = revision;
                bmstatus[1] = changeFlg;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && cursor.isClosed() == false)
            {
                cursor.close();
            }
        }
        return bmstatus;
    }

    public final void syncVolumes(final ReaderModel user, final int[] tids, final int[] vols)
    {
        Logger2.trace();
        try
        {
            HashMap<String, String> params = new HashMap<String, String>();
            // Only the first title and volume pair is sent. Empty arrays send no title parameters
            // at all.
            int max = tids.length;
            if (max > 0)
            {
                BookApi api = BookApi.getInstance();
                String titleId = String.valueOf(tids[0]);
                // The volume number is zero-padded to three digits, so volume 7 is sent as "007".
                String volNo   = String.format("%03d", vols[0]);

                api.getClass();
                params = new HashMap<String, String>();
                params.put("title_id", titleId);
                params.put("vol_no", volNo);
            }
            BookApi api = BookApi.getInstance();
            api.getClass();
            // A null response leaves local data untouched. Otherwise the result is saved with the
            // flag set to false.
            ArrayList jsonArr = BookApi.requestList(user, 0, params);
            if (jsonArr == null)
            {
                return;
            }
            final boolean keep  = false;
            saveSampleHistory(jsonArr, keep);

        }
        catch (Exception e)
        {
            e.toString();
            Logger2.traceError();
            throw e;
        }
        Logger2.trace();
    }

    /**
     * Shelf割り振り
     * <p>
     * 該当した作品を本棚に割り振り
     *
     * @param titleIds {@code List} 作品IDリスト.
     * @param bookTitleModels {@code List}{@code BookTitleModelSmall} この作品が収まっている本棚.
     * @return {@code boolean}
     */
    public final synchronized boolean assignShelves(final ArrayList titleIds, final ArrayList bookTitleModels)
    {
        try
        {
            if (dbHelper == null)
            {
                dbHelper = new DatabaseHelper(this.context);
            }
            try
            {
                if (database == null)
                {
                    database = dbHelper.getWritableDatabase();
                }

                HashMap<Integer, Integer> shelfCountOfBooks = new HashMap<Integer, Integer>();
                ArrayList shelfList = queryShelves(BookshelfQuery.BOOKSHELF_QUERY_NORMAL);
                for (Iterator i = shelfList.iterator(); i.hasNext();)
                {
                    BookShelfModel aShelf = (BookShelfModel)i.next();
                    int numOfBooks = countShelfBooks(aShelf.getId());
                    shelfCountOfBooks.put(aShelf.getId(), numOfBooks);
                }

                int defaultShelfId = getDefaultShelfId();
                boolean done = true;
                database.beginTransaction();
                HashMap<String, Integer> titleCacheMap = new HashMap<String, Integer>();
                for (Iterator itsp = bookTitleModels.iterator(); itsp.hasNext();)
                {
                    // Interruption is checked before each model so a long assignment can be
                    // abandoned. The exception skips setTransactionSuccessful, so nothing is
                    // committed.
                    if (Thread.currentThread().isInterrupted())
                    {
                        throw new InterruptedException();
                    }

                    BookTitleModelSmall titleModelSmall = (BookTitleModelSmall) itsp.next();
                    // Category entries are not real volumes and are never placed on a shelf.
                    if (titleModelSmall.isCategoryTitle())
                    {
                        continue;
                    }
                    String contentsID = titleModelSmall.getContentsID();
                    if (titleIds.contains(contentsID))
                    {
                        int resultId = -1;
                        // Only non-negative lookups are cached. A title with no shelf is looked up
                        // again for each of its volumes until one is inserted.
                        if (titleCacheMap.containsKey(titleModelSmall.getTitleID()))
                        {
                            resultId = titleCacheMap.get(titleModelSmall.getTitleID());
                        }
                        else
                        {
                            resultId = getShelfIdForContents(titleModelSmall.getTitleID());
                            if (resultId >= 0)
                            {
                                titleCacheMap.put(titleModelSmall.getTitleID(), resultId);
                            }
                        }
                        int destId = defaultShelfId;
                        // A title that already sits on a shelf keeps its later volumes on that
                        // same shelf. Otherwise the volume goes to the default shelf.
                        int shelfId = (resultId < 0) ? destId : resultId;

                        // Every shelf a title can map to must be a key of shelfCountOfBooks,
                        // filled from the normal-shelf query above. A shelf id missing from it
                        // would unbox null and throw.
                        int count = shelfCountOfBooks.get(shelfId);
                        // A shelf holds at most 5000 books. Reaching the limit stops all remaining
                        // assignments, and the rows already written are still committed below.
                        if (count >= 5000)
                        {
                            // 本棚最大登録数5,000冊に達した場合は登録処理を終了する
                            done = false;
                            break;
                        }
                        else
                        {
                            // The count is kept in memory rather than re-queried, so several
                            // volumes assigned in one call are all counted against the limit.
                            shelfCountOfBooks.put(shelfId, count + 1);
                        }

                        // 保管庫から本棚に移動するので、keep_date = ''、keep_flg = 0にする。
                        updateKeepFlag(database, titleModelSmall.getTitleID(), titleModelSmall.getVolNo(), 0);

                        // 本棚作品関連付けを更新
                        insertShelfRelation(database, titleModelSmall.getTitleID(), titleModelSmall.getVolNo(), shelfId);
                        // Each contents id is assigned at most once. The list is consumed, so the
                        // caller's titleIds is modified.
                        titleIds.remove(contentsID);
                        if (titleIds.size() <= 0)
                        {
                            // titleId一覧をすべて割り振ったら終了する
                            break;
                        }
                    }
                }
                // This point is reached both when everything fit and when the 5000 limit stopped
                // the loop, so partial assignments are kept.
                database.setTransactionSuccessful();
                // true...最後まで割り振った場合 false...本棚の登録上限に達した場合
                return done;
            }
            catch (InterruptedException e)
            {
                // InterruptedException is rethrown as is, so callers can tell cancellation apart
                // from a DataAccessException.
                throw e;
            }
            catch (Exception e)
            {
                throw new DataAccessException(e);
            }
            finally
            {
                if (database != null && database.inTransaction())
                {
                    database.endTransaction();
                }
            }
        }
        catch (Throwable thrown)
        {
            // Checked exceptions leave this method unchanged even though it declares none.
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void updateShelfSort(final BookShelfModel aShelf) throws DataAccessException
    {
        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }
        ContentValues cv = new ContentValues();
        cv.put("sort", aShelf.getSort());
        cv.put("sort_mode", aShelf.getSortMode());
        String[] args = { String.valueOf(aShelf.getId()) };
        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            // Only the sort fields are written, and the other shelf attributes are left unchanged.
            database.beginTransaction();
            database.update("book_shelf",
                            cv, "shelf_id=?", args);
            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new DataAccessException((Throwable) e);
        }
        finally
        {
            if (database != null && database.inTransaction())
                database.endTransaction();
        }
    }

    /**
     * 本棚にある本の数を取得
     *
     * @param shelfId {@code int} 本棚ID.
     * @return {@code int} 本の数.
     */
    public final int countShelfBooks(int shelfId) throws DataAccessException
    {
        Logger2.trace();

        // This returns -1 only if the count query yields no row. A shelf with no books returns 0.
        int numOfBooks = -1;

        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }
        // The keep box counts kept volumes of the default shelf and of every shelf with id 10 or
        // above. This is why shelfId is replaced by the default shelf id below.
        boolean isKeepBox = BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX == getInstance().getShelfType(shelfId);

        StringBuilder sb = new StringBuilder("select count(*)    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr     where bsr.title_id = bt.title_id and bsr.vol_no = bt.vol_no        and bsr.shelf_id = bs.shelf_id  ");

        // 本棚の種類に応じて取得したい作品数を変える
        if (isKeepBox)
        {
            // 保管庫の場合
            shelfId = getDefaultShelfId();
            sb.append("   and bt.keep_flg = 1 and (bsr.shelf_id = ? or bsr.shelf_id >= 10)");
        }
        else if (isPurchasableType(shelfId))
        {
            // Purchasable shelves exclude kept volumes. Other shelf types count every relation
            // row.
            sb.append("   and bt.keep_flg = 0 and bsr.shelf_id = ? ");
        }
        else
        {
            // それ以外の本棚の場合
            sb.append("   and bsr.shelf_id = ? ");
        }
        String rawSQL = sb.toString();
        String[] args = { String.valueOf(shelfId) };
        Cursor cursor = null;
        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(rawSQL, args);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                numOfBooks = cursor.getInt(0);
            }
        }
        catch (SQLException e)
        {
            throw new DataAccessException((Throwable) e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Logger2.trace();

        return numOfBooks;
    }

    /**
     * おすすめ本棚を取得
     *
     * @return int　おすすめ本棚のshelfId
     */
    public final int getRecommendShelfId()
    {
        try
        {
            // A value of 0 means the shelf id is not cached yet. If no recommend shelf exists, 0
            // is returned and the query runs again on every call.
            if (this.recommendShelfId != 0)
            {
                return this.recommendShelfId;
            }

            Logger2.trace();
            int shelfId = 0;

            if (dbHelper == null)
            {
                dbHelper = new DatabaseHelper(this.context);
            }

            String[] args = {
                    BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString()
                };
            Cursor cursor = null;
            try
            {
                if (database == null)
                {
                    database = dbHelper.getWritableDatabase();
                }
                cursor = database.rawQuery("select shelf_id, shelf_attribute    from book_shelf    where shelf_attribute=?", args);
                Logger2.trace();
                // If several shelves have the recommend attribute, the first row returned is used.
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                    this.recommendShelfId = shelfId;
                }
            }
            catch (SQLException e)
            {
                throw new DataAccessException((Throwable) e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            Logger2.trace();
            return shelfId;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 本の保管フラグを更新する
     *
     * @param db SQLiteDatabase 書き込み用
     * @param titleId String タイトルID
     * @param volNo String 巻数
     * @param keep int 保管フラグ
     */
    public final void updateKeepFlag(SQLiteDatabase db, String titleId, String volNo, int keep) throws DataAccessException
    {

        ContentValues cv = new ContentValues();

        String keepDate = "";
        try
        {
            if (keep == 1)
            {
                Calendar date = Calendar.getInstance();
                // The keep date is an eight-digit year, month and day string taken from the
                // device's current time. Un-keeping (keep 0) stores an empty string instead.
                keepDate = new SimpleDateFormat("yyyyMMdd").format(date.getTime());
            }
            cv.put("keep_flg", String.valueOf(keep));
            cv.put("keep_date", keepDate);

            // ダウンロード状態をリセット
            cv.put("download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
            cv.putNull("contents_length");
            cv.putNull("etag");
            cv.put("downloaded_size", -1);
            cv.putNull("save_location_path");
            cv.putNull("drm_type");
            cv.putNull("download_start_date");

            db.update("book_title_volume",
                                cv, "title_id = ? and vol_no =?", new String[] { titleId, volNo });
        }
        catch (SQLException e)
        {
            throw new DataAccessException((Throwable) e);
        }

        // This shelf check runs only after the update, outside the try. A failure in it therefore
        // propagates as thrown and is not wrapped.
        if (keep == 1)
        {
            final int defaultShelfId = getShelfIdForContents(titleId);
            if (defaultShelfId < 0)
            {
                // 所属する本棚がない場合は、デフォルト本棚に作品追加
                reorderContents(db, titleId, getDefaultShelfId());
            }
        }
    }

    /**
     * 作品を保存する
     * @param book 作品
     */
    public final synchronized void saveTitle(final BookTitleModel book)
    {
        // Always saves through updateTitleVolume with the flag set to true.
        updateTitleVolume(book, true);
    }

    // 検査例外を宣言せずに再送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
