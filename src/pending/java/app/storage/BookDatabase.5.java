package app.storage;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.display.StorageUtil;
import app.display.TraceLog;
import app.errors.DataAccessException;
import app.prefs.LockSettings;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;

public final class BookDatabase extends ManagerBase {
    public static DatabaseHelper dbHelper;
    public static final String[] TITLE_VOLUME_COLUMNS = {"contents_id", "purchase_date", "supported", "last_modified",
            "image_url", "current_file_last_modified", "download_file_last_modified", "current_file_format_type",
            "viewer_flg", "download_status", "drm_type"};
    public static final String SHELF_IDS_FOR_TITLE_SQL;
    public static final String SHELF_IDS_PURCHASED_SQL;
    public static final String QUERY_TEXT;
    public static final String STATEMENT_TEXT;
    public static final String CLAUSE_TEXT;
    public static final String CONDITION_TEXT;
    public static final String FRAGMENT_TEXT;
    public static final String LABEL_NONE;
    public static final String TEMPLATE_TEXT;
    public SQLiteDatabase database;
    public int counter = 0;

    public final BookShelfModel.SHELF_TYPE getShelfType(int shelfId) throws
                                                               DataAccessException {
        TraceLog.trace();
        BookShelfModel.SHELF_TYPE shelfType = null;

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;

        String[] selectionArgs = {String.valueOf(shelfId)};

        try {
            // 本棚の属性を取得する
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            String query =
                    "   select shelf_attribute" +
                            "     from book_shelf" +
                            "     where shelf_id = ? ";
            cursor = database.rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    String strshelftype = cursor.getString(0);
                    // valueOf throws IllegalArgumentException when shelf_attribute holds a name
                    // that is not a SHELF_TYPE constant. A null shelf_attribute makes it throw
                    // NullPointerException instead. The method returns null when there is no such
                    // shelf.
                    shelfType = BookShelfModel.SHELF_TYPE.valueOf(strshelftype);
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        TraceLog.trace();
        return shelfType;
    }

    public final synchronized void updateDownloadStatuses(ArrayList bookTitles,
                                                             BookTitleModel.STATUS status)
            throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        try {
            database.beginTransaction();

            for (Object o : bookTitles) {
                BookTitleModel book = (BookTitleModel) o;

                ContentValues cv = new ContentValues();

                // 試し読み本棚に含まれる場合
                boolean isSample = isInSampleShelf(book.getContentsID()) || isInRecommendShelf(book.getContentsID());

                String where;
                if (isSample) {
                    where = "sample_contents_id=?";
                    cv.put("sample_download_status", status.toString());
                } else {
                    where = "contents_id=?";
                    cv.put("download_status", status.toString());
                }
                String[] args = {book.getContentsID()};

                // All updates run in one transaction, so an SQLException on any title rolls back
                // the whole batch.
                database.update("book_title_volume", cv, where, args);
            }

            database.setTransactionSuccessful();

        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            // endTransaction without setTransactionSuccessful rolls back. The inTransaction check
            // keeps endTransaction from being called when beginTransaction itself failed.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final synchronized ArrayList getShelfBooks(int shelfId,
                                                         SortOrder orderBy) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        StringBuilder columns = new StringBuilder();
        columns.append("SELECT bs.shelf_id, bs.shelf_name, " +
                "bs.shelf_attribute, bs.shelf_icon, " +
                "bs.default_flg, bt.contents_id, bt.title_id, " +
                "bt.vol_no, bt.title_name, bt.title_vol_name, " +
                "bt.author_name, bt.current_file_format_type, " +
                "bt.current_file_last_modified, " +
                "bt.download_file_format_type, " +
                "bt.read_expiration, bt.download_file_last_modified, " +
                "bt.file_redownload_alert_status, " +
                "bt.has_series, bt.supported, bt.image_url, " +
                "bs.user_list_order AS list_order , bt.file_size, bt.contents_length, " +
                "bt.download_status, bt.downloaded_size, bt.download_start_date, " +
                "bt.purchase_date");

        CategoryType cautucType;

        if (orderBy == SortOrder.ORDER_BY_TITLE_KANA ||
                orderBy == SortOrder.ORDER_BY_AUTHOR_NAME_KANA) {
            cautucType = CategoryType.CATEGORY_KANA;
        } else {
            cautucType = CategoryType.CATEGORY_NORMAL;

            // Outside kana sorting, purchase-date order is switched to its no-group form before
            // the ORDER BY and the search are built.
            if (orderBy == SortOrder.ORDER_BY_PURCHASE_DATE) {
                orderBy = SortOrder.ORDER_BY_PURCHASE_DATE_NOGROUP;
            }
        }

        appendOrderColumn(columns, orderBy, ShelfListKind.LIST_NONE);

        StringBuilder query = new StringBuilder();
        query.append(columns);
        query.append(" FROM book_shelf bs, book_title_volume bt, book_shelf_relation bsr ");

        // Joining with mk keeps only volumes that have a bookmark with a real lastupdate or a
        // marker that has an update date and is not reserved for deletion. The union removes
        // duplicate title/volume pairs.
        query.append(", (select title_id, vol_no from bookmarks WHERE lastupdate != \"null\" "
                + " union select title_id, vol_no from book_marker WHERE update_date IS NOT NULL AND delete_reserved = 0) mk ");
        query.append(" WHERE bs.shelf_id = bsr.shelf_id"
                + "    AND bt.title_id = mk.title_id AND bt.vol_no = mk.vol_no"
                + "    AND bt.title_id = bsr.title_id AND bt.vol_no = bsr.vol_no"
                + "    AND bsr.shelf_id != " + getSampleShelfId()
                + "   AND bsr.shelf_id != " + getRecommendShelfId()
                + "   AND bsr.shelf_id != " + getFreeReadingShelfId()
                + "   AND bt.keep_flg = 0 ");

        LockSettings settings = LockSettings.getInstance();
        // While the lock is enabled, books on locked shelves are hidden.
        if (settings.lockEnabled) {
            query.append(" AND bs.has_lock = 0");
        }

        // Grouping by title and volume collapses a book that sits on several shelves to a single
        // row.
        query.append(" GROUP BY ").append("bt.title_id, bt.vol_no ");
        query.append(buildOrderClause(shelfId, orderBy));
        query.append(";");

        return searchBooks(orderBy, query, cautucType);
    }

    public final int
    findNormalShelfId(String contentsId) {
        try {
            TraceLog.trace();
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }

            Cursor cursor = null;

            int shelfId = -1;

            String[] selectionArgs =
                    {contentsId, BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()};

            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                String query =
                        "select distinct(bsr.shelf_id)" +
                        "   from book_title_volume bt, book_shelf_relation bsr, book_shelf bs" +
                        "   where bs.shelf_id = bsr.shelf_id" +
                        "      and bt.title_id = bsr.title_id" +
                        "      and bt.vol_no = bsr.vol_no" +
                        "      and bt.contents_id = ?" +
                        "      and bs.shelf_attribute = ?";

                cursor = database.rawQuery(query, selectionArgs);
                // Only the first matching normal shelf is returned, and -1 means none was found.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                }
            } catch (SQLException e) {
                throw new DataAccessException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            TraceLog.trace();
            return shelfId;
        } catch (Throwable thrown) {
            // Checked exceptions are passed on through rethrow$ because this method does not
            // declare them.
            throw rethrow$(thrown);
        }
    }

    /**
     * カーソルの現在行の書籍の容量を集計する
     *
     * @param cursor      カーソル
     * @param colStatus   ステータス列名
     * @param colContent  コンテンツ列名
     * @param colFormat   フォーマット列名
     * @param colPath     パス列名
     * @param colVolName  タイトル巻名列名
     * @param colFileSize ファイルサイズ列名
     * @param arRemov     除外対象のフォルダ
     * @param mountedRoot 対象とするルートフォルダ
     * @param collections 巻名ごとの容量の格納先
     */
    public final void collectFileSizes(
            Cursor cursor,
            String colStatus,
            String colContent,
            String colFormat,
            String colPath,
            String colVolName,
            String colFileSize,
            String arRemov,
            LinkedHashMap mountedRoot,
            HashMap collections) {
        // ステータスを取得する
        String status = cursor.getString(cursor.getColumnIndex(colStatus));

        // Rows with no status or with STATUS_NORMAL add no size.
        if (status == null || status.equals(BookTitleModel.STATUS.STATUS_NORMAL.toString())) {
            return;
        }
        // パスを取得する
        String path = cursor.getString(cursor.getColumnIndex(colPath));

        boolean resultFlg = true;
        // An empty or null path skips the root checks, so the row still counts toward the total.
        if (path != null && path.length() != 0) {
            // データフォルダかカード上のフォルダか判別する
            String keyPath;
            // Paths under the app data folder are grouped under that folder. Other paths are
            // grouped under their extracted storage root, so they can be matched against the keys
            // of mountedRoot.
            if (path.startsWith(StorageUtil.getDataDirPath(context))) {
                keyPath = StorageUtil.getDataDirPath(context);
            } else {
                keyPath = ShelfUtil2.extractRootPath(path);
            }

            // 除外対象のフォルダは処理しない。
            if (keyPath == null || keyPath.equals(arRemov)) {
                resultFlg = false;
            } else {
                // mountedRoot に含まれないパスは除外する。
                Iterator it = mountedRoot.keySet().iterator();

                boolean resultFlgCard = false;
                while (it.hasNext()) {
                    if (keyPath.equals((String) it.next())) {
                        resultFlgCard = true;
                        break;
                    }
                }
                if (!resultFlgCard) {
                    resultFlg = false;
                }
            }
        }

        if (resultFlg) {
            // 容量を計上する
            String volTitle = cursor.getString(cursor.getColumnIndex(colVolName));
            int volSize = 0;

            // Finished downloads use the recorded file_size. Every other status measures what is
            // on disk, either a single file or a whole directory.
            if (status.equals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString())) {
                volSize = cursor.getInt(cursor.getColumnIndex(colFileSize));
            } else {
                File tmpFile = getBookFile(
                        cursor,
                        status,
                        volTitle,
                        colContent,
                        colFormat,
                        colPath);

                if (tmpFile != null && tmpFile.exists()) {
                    if (tmpFile.isFile()) {
                        // The size is cast to int, so files or directories of 2 GiB or more wrap
                        // around. A negative result is then dropped by the volSize > 0 check.
                        volSize = (int) tmpFile.length();
                    } else if (tmpFile.isDirectory()) {
                        volSize = (int) BookFileHelper.getDirectorySize(tmpFile);
                    }
                }
            }

            // A later row with the same volume title overwrites the earlier size instead of adding
            // to it.
            if (volTitle != null && volSize > 0) {
                collections.put(volTitle, volSize);
            }
        }
    }

    /*
     * 購入済みタイトルごとに最新巻番号 (last_vol_no) を書き換える
     */
    public final synchronized void updateLastVolumeNumbers() throws
                                                                          DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            String colames[] = {
                    "title_id",
                    "max(vol_no) as vol_no",
                    "max(last_vol_no) as last_vol_no",
                    "max(sequel_arrival) as sequel_arrival",
                    "min(last_vol_no) as init_value"};

            String where = "purchase_date is not null";
            String groupBy = "title_id";
            // Only titles where at least one purchased volume still has last_vol_no 0 are picked,
            // so titles that were already filled in are not rewritten on each call.
            String having = "init_value = 0";
            cursor = database.query("book_title_volume", colames,
                    where, null, groupBy, having, null);

            if (cursor != null
                    && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The loop runs on getCount with an explicit moveToNext, so each grouped title row
                // is visited exactly once.
                for (int index = 0; index < cursor.getCount(); index++) {
                    String updateWhere;
                    String titleID = cursor
                            .getString(cursor.getColumnIndex("title_id"));
                    String volNo = cursor.getString(cursor.getColumnIndex("vol_no"));
                    ContentValues cv = new ContentValues();

                    // sequel_arrival is touched only when some volume has it set to 1. It is
                    // cleared once the stored maximum last_vol_no is not above the highest
                    // purchased volume. Example: last_vol_no 5 with volumes up to 5 clears it,
                    // while last_vol_no 6 keeps it at 1.
                    if (cursor.getInt(cursor.getColumnIndex("sequel_arrival")) == 1) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric vol_no.
                        // That is not an SQLException, so it escapes without being wrapped, and
                        // the finally block ends the transaction without committing it.
                        if (cursor.getInt(cursor.getColumnIndex("last_vol_no")) <= Integer.valueOf(volNo)) {
                            cv.put("sequel_arrival", 0);
                        } else {
                            cv.put("sequel_arrival", 1);
                        }
                    }
                    // Every purchased volume of the title gets the same last_vol_no: the highest
                    // purchased vol_no in that title.
                    cv.put("last_vol_no", Integer.valueOf(volNo));
                    updateWhere = "title_id=? and purchase_date is not null";
                    String[] updateArgs = {titleID};
                    database.update("book_title_volume", cv, updateWhere, updateArgs);
                    cursor.moveToNext();
                }
            }

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /*
     * @param volStr 巻数(ex. "1","2")
     * 巻名を取得します。
     */
    public final String
    getVolumeLabel(String volStr) {
        Resources res = context.getResources();
        String[] volumeLabels = res.getStringArray(R.array.volume_label);
        String result = LABEL_NONE;

        if (volStr == null || volStr.length() == 0) {
            return result;
        }

        try {
            int vol = Integer.parseInt(volStr);
            // The label table is 1-based: "1" maps to the first entry. Zero, negative,
            // out-of-range or non-numeric input falls back to LABEL_NONE.
            if (vol > 0 && vol <= volumeLabels.length) {
                result = volumeLabels[vol - 1];
            }
        } catch (NumberFormatException e) {
            e.toString();
            TraceLog.logStackTrace();
        }

        return result;
    }

    /*
     * @param contentsID コンテンツID
     * @return 本棚ID（見つからない場合は -1）
     */
    public final synchronized int
    getShelfIdForContents(String contentsID) throws
                                                           DataAccessException {
        return queryShelfIdForContents(contentsID, false);
    }

    public final void updateMarkerRevision(String updateMarkerId, String revision) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        // Expects an id with at least three underscores after index 9; the part between the first
        // and second of them is the title id, and the part after the second is the volume number.
        // With no third underscore, the volume number runs from the last underscore to the end.
        int startIndex = updateMarkerId.indexOf("_", 10);
        int index1 = startIndex + 1;
        startIndex = updateMarkerId.indexOf("_", index1);
        int index2 = startIndex + 1;
        startIndex = updateMarkerId.indexOf("_", index2);
        String titleId = updateMarkerId.substring(index1, index2 - 1);
        String volNo;
        // A fourth underscore ends the volume number before any trailing part; otherwise the text
        // after the last underscore is used.
        if (-1 != startIndex) {
            volNo = updateMarkerId.substring(index2, startIndex);
        } else {
            int idx = updateMarkerId.lastIndexOf("_");
            volNo = updateMarkerId.substring(idx + 1);
        }

        try {
            ContentValues values = new ContentValues();
            values.put("marker_revision", revision);
            values.put("marker_update_flg", "0");

            String where = "title_id = ? "
                    + " and vol_no = ?";
            String[] conditions = {titleId, volNo};

            database.update("book_marker", values, where, conditions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized int queryShelfIdForContents(String contentsId,
                                                             boolean getPurchaseShelfId) throws
                                                                                                     DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String[] selectionArgs = {contentsId};

        // The purchased-shelf SQL is used when getPurchaseShelfId is true, and the per-title SQL
        // otherwise. Both take the contents id as their only parameter.
        String query = (getPurchaseShelfId ? SHELF_IDS_PURCHASED_SQL : SHELF_IDS_FOR_TITLE_SQL);

        int shelfId = -1;

        Cursor cursor = null;

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                    // The cursor is closed early and set to null so that the finally block does
                    // not close it a second time.
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return shelfId;
    }

    public final synchronized BookTitleModel getBookTitle(String contentsId) {
        return findBookTitle(contentsId);
    }

    public final synchronized void
    updateReadingDate(String titleId, String volNo, boolean clearFlg) throws
                                                                                       DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            ContentValues cv = new ContentValues();
            // clearFlg stores SQL NULL. Otherwise the current local time is stored as text in the
            // form yyyy-MM-dd HH:mm:ss.
            if (clearFlg) {
                cv.putNull("reading_date");
            } else {
                Date now = new Date();
                SimpleDateFormat formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                cv.put("reading_date", formatted.format(now));
            }
            String where = "title_id = ? AND vol_no = ?";
            String[] conditions = {titleId, volNo};

            database.update("book_free_reading", cv, where, conditions);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final int
    findNormalShelfIdForVolume(String titleId, String volNo) throws
                                                                                 DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;

        int shelfId = -1;

        StringBuilder query = new StringBuilder();
        query.append(" select distinct(bsr.shelf_id)");
        query.append("  from book_shelf_relation bsr, book_shelf bs");
        query.append("  where bs.shelf_id = bsr.shelf_id ");
        query.append("   and bs.shelf_attribute = '"
                + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
        query.append("   and bsr.title_id = ? and bsr.vol_no = ?");

        String[] conditions = {titleId, volNo};

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.rawQuery(query.toString(), conditions);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return shelfId;
    }

    public final synchronized BookTitleModel findBookTitle(String contentsId) {
        try {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }

            // When no row matches, an empty model is returned instead of null.
            BookTitleModel bookTitle = new BookTitleModel();

            String[] columns = getBookTitleColumns();

            // A contents id is matched against both the regular and the sample column. The reader
            // then receives the id so it can tell which of the two matched.
            String where = "contents_id=? or sample_contents_id=?";
            String[] args = {contentsId, contentsId};

            Cursor cursor = null;

            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                cursor = database.query("book_title_volume",
                        columns, where, args, "", "", "");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bookTitle = readTitleModelWithSample(cursor, contentsId);
                    }
                }
            } catch (SQLException e) {
                throw new DataAccessException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return bookTitle;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public final synchronized void
    updateRelatedPayMaxVolNo(String titleId, String volNo) throws
                                                                                   DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            // Every volume row of the title gets the same value.
            cv.put("related_pay_max_vol_no", volNo);
            String where = "title_id = ?";
            String[] conditions = {titleId};
            database.update("book_title_volume", cv, where, conditions);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final synchronized int findShelfIdByType(int shelfType) {
        try {
            if (TraceLog.enabled) {
                TraceLog.trace();
            }
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }

            Cursor cursor = null;

            int shelfId = -1;

            String type;
            // The codes 2, 7, 8 and 9 select those shelf types, and any other code means the
            // normal shelf. Only the first matching shelf is returned, and -1 means none exists.
            switch (shelfType) {
                case 2:
                    type = "SHELF_TYPE_SAMPLE";
                    break;
                case 7:
                    type = "SHELF_TYPE_KEEP";
                    break;
                case 8:
                    type = "SHELF_TYPE_RECOMMEND";
                    break;
                case 9:
                    type = "SHELF_TYPE_FREEREADING";
                    break;
                default:
                    type = "SHELF_TYPE_NORMAL";
                    break;
            }

            StringBuilder query = new StringBuilder();
            query.append("select shelf_id");
            query.append("    from book_shelf ");
            query.append("    where shelf_attribute = \"" + type + "\";");

            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                cursor = database.rawQuery(query.toString(), null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                }
            } catch (SQLException e) {
                throw new DataAccessException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (TraceLog.enabled) {
                TraceLog.trace();
            }
            return shelfId;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
