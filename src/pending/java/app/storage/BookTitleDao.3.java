package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.error.ApiException;
import app.error.DatabaseException;
import app.error.ServerException;
import app.preference.PreferenceWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;
import jp.telbevo.reader.model.GroupContentsModel;
import jp.telbevo.reader.model.HistoryModel;

/**
 * Repairs and updates stored book title records.
 */
public final class BookTitleDao extends BookDatabaseBase {

    /**
     * DatabaseHelper
     */
    public static DatabaseHelper dbHelper;

    /**
     * Log tag.
     */
    public static final String LOG_TAG = BookTitleDao.class.getSimpleName();

    /**
     * Error tag.
     */
    public static final String ERROR_TAG = BookTitleDao.class.getSimpleName();

    /**
     * SQLiteDatabase
     */
    public SQLiteDatabase database;

    /**
     * カウンター.
     */
    public int counter = 0;

    /**
     * 保有フラグが「1」の巻を取得し、閲覧中でない巻を削除処理に渡す.
     */
    public void removeUnkeptVolumes() {
        // The helper and database are created lazily and then reused by every method of this
        // class.
        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(mContext);
        }
        if (null == database) {
            database = dbHelper.getWritableDatabase();
        }
        String[] selectColumns = {"contents_id", "title_id", "vol_no"};
        Cursor cursor = null;
        ArrayList<String[]> unkeepVolumes = new ArrayList<>();   // 保有フラグが「1」の巻たち
        try {
            cursor = database.query("book_title_volume", selectColumns,
                    "keep_flg=1",
                    null, null, null, null);
            // Only rows with keep_flg=1 are gathered. The cursor is closed here and again guarded
            // in finally, and the isClosed checks keep that from closing it twice.
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    unkeepVolumes.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("contents_id")),
                            cursor.getString(cursor.getColumnIndex("title_id")),
                            cursor.getString(cursor.getColumnIndex("vol_no"))
                    });
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e2) {
            Logger2.logException(e2);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // The volume currently open in the reader is never passed for removal. Instead remove_flg
        // is set in the current-reading preferences so it can be handled later. When no reading
        // content id is stored, the comparison never matches and every gathered volume is removed.
        if (0 < unkeepVolumes.size()) {
            // 閲覧中の巻を取得
            String readingContentId =
                    PreferenceManager2.getInstance().getString2("contents_id", null,
                            PreferenceKey.CURRENT_READING_PREFERENCE);
            ArrayList<String> removeVolumes = new ArrayList<>();
            for (int i = 0; i < unkeepVolumes.size(); i++) {
                String contentId = unkeepVolumes.get(i)[0];
                if (!contentId.equals(readingContentId)) {
                    removeVolumes.add(contentId);
                } else {
                    // 閲覧中の巻は削除待ちとする。
                    PreferenceWriter.putBoolean(PreferenceManager2.getInstance(),
                            "remove_flg", true, PreferenceKey.CURRENT_READING_PREFERENCE,
                            PreferenceKey.CURRENT_READING_PREFERENCE);
                }
            }
            if (0 < removeVolumes.size()) {
                try {
                    // Storage directory lookup and the removal are in their own try, so a failure
                    // there is only logged and the method returns normally.
                    LinkedHashMap<String, String> map = ShelfUtil2.getStorageDirectories(mContext);
                    updateTitlesAsync(removeVolumes, map, true);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
    }

    /**
     * Sums sizes and picks one download status for a single title on the given shelf. Only
     * kept-flag 0, purchased volumes count. With no matching rows, an empty GroupContentsModel is
     * returned rather than null.
     */
    public GroupContentsModel getGroupContents(final int shelfId, final String contentsId) {
        GroupContentsModel group = new GroupContentsModel();

        Cursor cursor = null;
        try {
            if (null == dbHelper) {
                dbHelper = new DatabaseHelper(mContext);
            }
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }

            String stmt =
                    "SELECT shelf_id, bt.title_id, bt.title_name,"
                            + " SUM(" + buildNonNegativeSql("bt", "file_size") + ") AS file_size,"
                            + " SUM(" + buildNonNegativeSql("bt", "contents_length") + ") AS contents_length,"
                            + " SUM(" + buildNonNegativeSql("bt", "downloaded_size") + ") AS downloaded_size,"
                            + " CASE"
                            + "  WHEN " + buildDownloadCountSql(BookTitleModel.STATUS.STATUS_DOWNLOADING.toString(), null) + " > 0 THEN '"
                            + BookTitleModel.STATUS.STATUS_DOWNLOADING.toString() + "'"
                            + "  WHEN " + buildDownloadCountSql(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.toString(), null) + " > 0 THEN '"
                            + BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.toString() + "'"
                            + "  WHEN " + buildDownloadCountSql(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString(), null) + " > 0 THEN '"
                            + BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString() + "'"
                            + "  ELSE '" + BookTitleModel.STATUS.STATUS_NORMAL + "' END AS download_status"
                            + " FROM book_title_volume bt, book_shelf_relation bsr "
                            + " WHERE bsr.shelf_id = ?"
                            + " AND bt.title_id = bsr.title_id"
                            + " AND bt.vol_no = bsr.vol_no"
                            + " AND keep_flg = 0"
                            + " AND bt.purchase_date IS NOT NULL"
                            + " AND bt.title_id = ?"
                            + " GROUP BY bt.title_id"
                            + " LIMIT 5000";

            cursor = database.rawQuery(stmt, new String[]{String.valueOf(shelfId), contentsId});
            if (null != cursor && cursor.getCount() > 0) {
                // インデックス取得
                BookTitleModelSmall.ColumnIndex columnIndex = new BookTitleModelSmall.ColumnIndex(cursor);

                cursor.moveToFirst();
                group.setShelfId(cursor.getInt(cursor.getColumnIndex("shelf_id")));
                group.setTitleID(DeviceUtil.getString(cursor, columnIndex.titleId, ""));
                group.setTitleName(DeviceUtil.getString(cursor, columnIndex.titleName, ""));
                group.setStatus(BookTitleModel.STATUS.valueOf(
                        DeviceUtil.getString(cursor, columnIndex.downloadStatus, BookTitleModel.STATUS.STATUS_NORMAL.toString())));
                // Sizes default to -1 when the column is null, but contents length defaults to
                // null. Callers must handle both markers.
                group.setSize(DeviceUtil.getLong(cursor, columnIndex.fileSize, -1L));
                group.setDownloaded_size(DeviceUtil.getLong(cursor, columnIndex.downloadedSize, -1L));
                group.setContentsLength(DeviceUtil.getLong(cursor, columnIndex.contentsLength, null));
            }
        } catch (SQLException e) {
            // Only SQLException is caught here. An unknown status string from valueOf would
            // propagate to the caller.
            Logger2.logException(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return group;
    }

    /**
     * Fetches one page of unpurchased volumes for the series, stores them locally, then copies
     * selected fields into lighter models. Any failure is logged and rethrown, so nothing is
     * returned and no partial list is built.
     */
    public synchronized ArrayList<BookTitleNoPurchasedModel> getNoPurchasedBookTitles(final int page, final ApiRequest apiRequest, final String series_id) throws ApiException {

        Logger2.trace();
        ArrayList<BookTitleNoPurchasedModel> outputTitles = new ArrayList<>();
        ArrayList<BookTitleModel> apiResult = new ArrayList<>();

        try {
            BookApi.getInstance();
            apiResult = BookApi.fetchTitleVolumes(apiRequest, series_id, page, "3", "0").getBookTitles();
            // Saving happens before the conversion loop, so the stored rows reflect the full
            // server result even if a caller only uses part of the output.
            saveNotPurchaseTitles(apiResult);
        } catch (Exception e) {
            Logger2.warn();
            throw e;
        }
        for (int i = 0; apiResult.size() > i; i++) {
            BookTitleNoPurchasedModel Item = new BookTitleNoPurchasedModel();
            Item.setContentsID(apiResult.get(i).getContentsID());
            Item.setContentsName(apiResult.get(i).getContentsName());
            Item.setImageURL(apiResult.get(i).getImageURL());
            Item.setRead_expiration(apiResult.get(i).getRead_expiration());
            Item.setSupported(apiResult.get(i).getSupported());
            Item.setVolNo(apiResult.get(i).getVolNo());
            Item.setDispOrder(apiResult.get(i).getDispOrder());
            Item.setAuthorName(apiResult.get(i).getAuthorName());
            Item.setPublisherName(apiResult.get(i).getPublisherName());
            Item.setHasSample(apiResult.get(i).getHas_sample());
            outputTitles.add(Item);
        }
        Logger2.trace();
        return outputTitles;
    }

    /**
     * Detaches volumes from the sample shelf (type 8). For each sample volume, what happens
     * depends on the other shelves that hold the same title and volume. If the history shelf (type
     * 2) holds it, only the sample shelf link is removed. If other shelves hold it but history
     * does not, the sample columns are reset. If no other shelf holds it, the volume row is
     * deleted.
     */
    public void syncSampleVolumes(ArrayList<HistoryModel> historyList) {
        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(mContext);
        }

        // サンプルデータが入っている本棚のIDを取得
        int sampleShelfId = findShelfIdByType(8);

        // 履歴の本棚IDを取得
        int historyShelfId = findShelfIdByType(2);

        // サンプル所持タイトル情報を取得
        StringBuffer sampleStatement = new StringBuffer(
                "select bt.sample_contents_id, bt.title_id, bt.vol_no, bt.image_url from "
                        + "book_shelf bs, "
                        + "book_title_volume bt, "
                        + "book_shelf_relation bsr where "
                        + "bs.shelf_id = "
                        + "bsr.shelf_id and "
                        + "bt.title_id = "
                        + "bsr.title_id and "
                        + "bt.vol_no = "
                        + "bsr.vol_no and "
                        + "bs.shelf_id = "
        ).append(sampleShelfId).append(";");

        // 履歴に存在する可能性があるサンプルの情報を取得するステートメント作成
        StringBuffer selectHistoryShelf = new StringBuffer(
                "select shelf_id"
                        + " from book_shelf_relation where "
                        + "shelf_id != "
        );
        selectHistoryShelf.append(sampleShelfId);
        selectHistoryShelf.append(
                " and "
                        + "title_id"
                        + " = ? and "
                        + "vol_no"
                        + " = ? "
        );

        // 巻のサンプル情報を除去
        Cursor cursor = null;
        // Rows are collected into memory first because the loop below updates and deletes the
        // tables being read. Modifying them while the first cursor is still open would interfere
        // with its iteration.
        ArrayList<String[]> sampleDataList = new ArrayList<>();
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(sampleStatement.toString(), null);
            StringBuilder whereBook = new StringBuilder()
                    .append("title_id")
                    .append("=? and ")
                    .append("vol_no")
                    .append("=? ");
            StringBuilder whereShelf = new StringBuilder()
                    .append("title_id")
                    .append("=? and ")
                    .append("vol_no")
                    .append("=? and ")
                    .append("shelf_id")
                    .append("= ? ");

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        String titleId = cursor.getString(cursor.getColumnIndex("title_id"));
                        String volNo = cursor.getString(cursor.getColumnIndex("vol_no"));
                        sampleDataList.add(new String[]{
                                cursor.getString(cursor.getColumnIndex("sample_contents_id")),
                                titleId,
                                volNo,
                                cursor.getString(cursor.getColumnIndex("image_url"))
                        });
                        // レコード削除はサンプル取得が終わってから
                    } catch (Exception e) {
                        // ignore
                    }
                } while (cursor.moveToNext());
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }

            // All updates and deletes for every sample run in one transaction. Only an
            // SQLException is caught. If it is thrown, setTransactionSuccessful is skipped and
            // endTransaction in finally rolls back every change made so far.
            database.beginTransaction();
            // 所持しているサンプルをチェック
            for (int j = 0; j < sampleDataList.size(); j++) {
                String contentsId = sampleDataList.get(j)[0];
                String titleId = sampleDataList.get(j)[1];
                String vol = sampleDataList.get(j)[2];
                String imageUrl = sampleDataList.get(j)[3];
                cursor = database.rawQuery(selectHistoryShelf.toString(), new String[]{titleId, vol});
                // This starts true and becomes false as soon as any other shelf holding this
                // volume is the history shelf. It is only consulted when at least one other shelf
                // exists.
                boolean isInOtherShelf = true;          // 履歴の本棚に存在しないか
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        if (cursor.getInt(cursor.getColumnIndex("shelf_id")) == historyShelfId) {
                            isInOtherShelf = false;
                        }
                    } while (cursor.moveToNext());

                    // The volume row stays because a non-history shelf still uses it. Only the
                    // sample fields return to their empty state: null ids and paths, -1 sizes, a
                    // normal status and viewer flag 0.
                    if (isInOtherShelf) {
                        // 履歴以外の本棚に存在するのであれば、サンプルデータだけを消去する
                        ContentValues values = new ContentValues();
                        values.putNull("sample_contents_id");
                        values.put("sample_file_size", "-1");
                        values.put("sample_download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
                        values.put("sample_downloaded_size", -1);
                        values.putNull("sample_contents_length");
                        values.putNull("sample_etag");
                        values.putNull("sample_log_sequence");
                        values.put("sample_viewer_flg", 0);
                        values.putNull("sample_save_location_path");
                        database.update("book_title_volume", values, whereBook.toString(), new String[]{titleId, vol});
                    }
                } else {
                    // With no other shelf holding the volume, the row is always deleted. Its
                    // thumbnail is kept only when the caller's history list has an entry matching
                    // the title id, volume number and image URL exactly.
                    boolean isHit = false;      // 保有中のサンプルが履歴内にあるのかどうかのフラグ
                    for (int x = 0; x < historyList.size(); x++) {
                        if (historyList.get(x).getTitleID().equals(titleId)
                                && historyList.get(x).getVolumeNumber().equals(vol)
                                && historyList.get(x).getImageURL().equals(imageUrl)) {
                            // タイトルID・巻・画像URLが一致した場合、今後の処理くぐらない
                            isHit = true;
                            break;
                        }
                    }

                    if (!isHit) {
                        BookFileHelper.getInstance(mContext);
                        BookFileHelper.deleteThumbnailForContents(database, contentsId, true);
                    }
                    database.delete("book_title_volume", whereBook.toString(),
                            new String[]{titleId, vol});
                }
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }

                // 最後に本棚においてあるデータを削除
                database.delete("book_shelf_relation", whereShelf.toString(),
                        new String[]{titleId, vol, String.valueOf(sampleShelfId)});
            }
            database.setTransactionSuccessful();
        } catch (SQLException sqle) {
            Logger2.error();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (null != database) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Builds a shelf from the free-reading list for the given home id, ordered by
     * list_group_order. An empty result still sets an empty list, so getSmallBooks is never left
     * unset by this method.
     */
    public synchronized BookShelfModel getBookShelf(int shelfId)
            throws DatabaseException {

        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(mContext);
        }
        BookShelfModel model = new BookShelfModel();
        ArrayList<BookTitleModelSmall> bookSmalls = new ArrayList<>();
        String[] sqlArgs = new String[]{Integer.toString(shelfId)};
        Cursor cursor = null;
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            String stmt =
                    "SELECT "
                            + "bt.title_id"
                            + ", bt.vol_no"
                            + ", bt.freader"
                            + ", bt.related_pay_title_id"
                            + ", bt.has_series"
                            + ", bt.sequel_arrival"
                            + ", bt.read_expiration"
                            + ", bt.supported"
                            + " , bt.contents_id"
                            + ", bt.viewer_flg"
                            + ", bt.download_file_format_type"
                            + ", bt.download_file_last_modified"
                            + ", bt.file_redownload_alert_status"
                            + ", bt.current_file_format_type"
                            + ", bt.current_file_last_modified"
                            + " , bt.title_name"
                            + ", bt.image_url"
                            + " FROM "
                            + "book_title_volume bt, "
                            + "book_free_reading bfr "
                            + "WHERE bfr.home_id = ? "
                            + "  AND bfr.title_id = bt.title_id "
                            + "  AND bfr.vol_no"
                            + " = bt.vol_no"
                            + " ORDER BY bfr.list_group_order asc";

            cursor = database.rawQuery(stmt, sqlArgs);
            if (null != cursor && cursor.getCount() > 0) {
                BookTitleModelSmall.ColumnIndex columnIndex = new BookTitleModelSmall.ColumnIndex(cursor);

                cursor.moveToFirst();
                // Shelf-level fields are read from the first row, before the loop that reads every
                // row, including the first, as a title.
                readShelfModel(cursor, model);
                for (int i = 0; i < cursor.getCount(); i++) {
                    BookTitleModelSmall bookTitleModelSmall = new BookTitleModelSmall();
                    readSmallTitle(cursor, bookTitleModelSmall, columnIndex, false);
                    // Every entry gets the same placeholder contents id and no read expiration,
                    // whatever the row held.
                    bookTitleModelSmall.setContentsID("DUMMY_CONTENTS");
                    bookTitleModelSmall.setRead_expiration(null);
                    bookSmalls.add(bookTitleModelSmall);
                    cursor.moveToNext();
                }
                model.setSmallBooks(bookSmalls);
            } else {
                model.setSmallBooks(bookSmalls);
            }
        } catch (SQLException e) {
            // Database errors are rethrown wrapped, unlike most methods here, which only log them.
            throw new DatabaseException((Throwable) e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * サンプルを削除する.
     */
    public void removeSampleContents(String contentsId) throws ServerException, DatabaseException {
        // The storage directories are resolved before any query, so their exceptions reach the
        // caller even when the content is not found.
        LinkedHashMap<String, String> map = ShelfUtil2.getStorageDirectories(mContext);

        // サンプルの本棚を特定する
        int sampleShelfId = findShelfIdByType(8);

        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(mContext);
        }

        // 指定したコンテンツを取得する
        StringBuffer statement = new StringBuffer(
                "select "
                        + "bt.title_id, "
                        + "bt.vol_no, "
                        + "bsr.shelf_id"
                        + " from "
                        + "book_title_volume bt, "
                        + "book_shelf_relation bsr"
                        + " where "
                        + "bsr.shelf_id IN ("
        ).append(sampleShelfId)
                .append(") and "
                        + "bsr.title_id = "
                        + "bt.title_id and "
                        + "bsr.vol_no = "
                        + "bt.vol_no and "
                        + "bt.sample_contents_id = "
                        + "? "
        );
        Cursor cursor = null;
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(contentsId)});
            // If the content is a sample on the sample shelf, its history-shelf link and files are
            // removed and its download state reset, while the volume row stays. Otherwise the
            // whole contents volume is removed. Only the first matching row is used.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String tid = cursor.getString(cursor.getColumnIndex("title_id"));
                String vol = cursor.getString(cursor.getColumnIndex("vol_no"));

                // 履歴の本棚IDを取得
                int historyId = findShelfIdByType(2);

                // 履歴の本棚からデータを削除
                String sampleWhereClause = "title_id"
                        + " =? and "
                        + "vol_no"
                        + " =? and "
                        + "shelf_id"
                        + " =?";
                String[] selectionArgs = new String[]{tid, vol, String.valueOf(historyId)};

                database.delete("book_shelf_relation", sampleWhereClause, selectionArgs);

                BookFileHelper fileHelper = BookFileHelper.getInstance(mContext);
                fileHelper.removeAll(contentsId, map);

                resetDownloadState(contentsId);
            } else {
                removeContentsVolume(contentsId, map);
            }
        } catch (SQLException sqle) {
            // SQL errors during removal are swallowed after a trace, so the caller cannot tell
            // removal failed.
            Logger2.trace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized int saveShelf(BookShelfModel shelf, int shelf_id)
            throws DatabaseException {
        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(mContext);
        }
        String lastInsertStatement = "select last_insert_rowid()";

        ContentValues values = new ContentValues();
        Cursor cursor = null;
        int result = -1;
        if (shelf_id == -1) {
            int maxId = -1;
            String maxStatement = "select max(shelf_id) from book_shelf";
            // For new shelves the id is read back with max(shelf_id) instead of
            // last_insert_rowid(). The returned value is therefore the highest shelf id after the
            // insert.
            lastInsertStatement = maxStatement;
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(maxStatement, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxId = (int) cursor.getInt(0);
                cursor.close();
            }
            if (shelf.getAttribute() == BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL
                    && shelf.getDefault() != 1 && 10 >= ((maxId + 1))) {
                values.put("shelf_id", 10);
            }
        } else {
            values.put("shelf_id", shelf_id);
        }
        values.put("shelf_name", shelf.getShelfName());
        values.put("shelf_attribute", shelf.getAttribute().toString());
        values.put("shelf_icon", shelf.getIcon());
        values.put("default_flg", shelf.getDefault());
        values.put("sort", shelf.getSort());
        values.put("sort_mode", shelf.getSortMode());
        values.put("user_list_order", shelf.getUserListOrder());
        values.put("has_lock", shelf.getHasLock());

        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            // insert returns -1 on failure, so result stays -1. The transaction is still marked
            // successful because nothing was written.
            if (0 < database.insert("book_shelf", null, values)) {
                cursor = database.rawQuery(lastInsertStatement, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = (int) cursor.getInt(0);
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != database) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
        return result;
    }
}
