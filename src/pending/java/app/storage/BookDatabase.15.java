package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import app.data.DataAccessException;
import app.display.TraceLog;
import app.format.FileFormatType;
import java.util.ArrayList;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;

// Manages book titles, volumes and shelf relations stored in a SQLite database.
public final class BookDatabase extends BookDatabaseBase {
    public static DatabaseHelper dbHelper;
    public static final String[] contentsColumns = {"contents_id", "purchase_date", "supported", "last_modified", "image_url",
            "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg",
            "download_status", "drm_type"};
    public static final String DELETE_SHELF_RELATION_SQL;
    public static final String insertRelationSql;
    public static final String relationExistsSql;
    public static final String SQL_SELECT_VOLUME;
    public SQLiteDatabase database = null;
    public int counter = 0;

    /**
     * Counts rows whose purchase_date is not null, since COUNT(column) skips nulls. An
     * out-of-memory error is logged and reported as 0, so callers cannot tell "no purchases" from
     * a failed query.
     */
    public final int countPurchasedBooks() throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        Cursor cursor = null;
        int i = 0;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery("SELECT COUNT(purchase_date) AS purchase_books_count FROM book_title_volume", null);
            // An aggregate query without GROUP BY always returns exactly one row, so moving to the
            // first row cannot fail here.
            cursor.moveToFirst();
            i = cursor.getInt(cursor.getColumnIndex("purchase_books_count"));
            return i;
        } catch (OutOfMemoryError e) {
            e.toString();
            TraceLog.log();
            return 0;
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds one title/volume to a shelf at the end of its ordering. The caller owns the three
     * compiled statements and closes them; this method only binds and runs them.
     */
    public final void addShelfRelation(
        SQLiteDatabase db,
        SQLiteStatement deleteStatement,
        SQLiteStatement insertStatement,
        SQLiteStatement groupOrderStatement,
        String titleId,
        String volNo,
        int shelfId
    ) throws DataAccessException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(relationExistsSql, new String[]{titleId, volNo, Integer.toString(shelfId)});
            // An existing relation for the same title, volume and shelf makes this a no-op, so
            // calling it twice does not create a duplicate or renumber the row.
            if (cursor.getCount() > 0) {
                return;
            }
            // The first cursor is closed before it is replaced; the finally block only closes
            // whichever cursor is current, so skipping this would leak the existence-check cursor.
            cursor.close();
            cursor = db.rawQuery("SELECT MAX(list_order), MAX(list_group_order) FROM book_shelf_relation WHERE shelf_id = ?", new String[]{String.valueOf(shelfId)});
            int count = cursor.getCount();
            int maxListOrder = 0;
            int maxListGroupOrder;
            // MAX over an empty shelf still returns one row holding nulls, and getInt reads null
            // as 0. The new relation then gets list_order 1 and list_group_order 1. With a current
            // maximum of 7 and 3, it gets 8 and 4.
            if (count > 0) {
                cursor.moveToFirst();
                maxListOrder = cursor.getInt(0);
                maxListGroupOrder = cursor.getInt(1);
            } else {
                maxListGroupOrder = 0;
            }
            writeRelationRows(deleteStatement, insertStatement, groupOrderStatement, titleId, volNo, shelfId, maxListOrder + 1, maxListGroupOrder + 1);
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears download state for every row in book_title_volume, both full and sample files. The
     * update has no WHERE clause. Sizes are reset to -1 instead of null, and statuses to
     * STATUS_NORMAL.
     */
    public final void resetDownloadStatus() throws DataAccessException {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
            contentValues.putNull("contents_length");
            contentValues.putNull("etag");
            contentValues.put("downloaded_size", -1);
            contentValues.putNull("save_location_path");
            contentValues.putNull("drm_type");
            contentValues.putNull("download_start_date");
            contentValues.put("sample_download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
            contentValues.putNull("sample_contents_length");
            contentValues.putNull("sample_etag");
            contentValues.put("sample_downloaded_size", -1);
            contentValues.putNull("sample_save_location_path");
            contentValues.putNull("sample_drm_type");
            contentValues.putNull("sample_download_start_date");
            // Unlike the other entry points, this does not create dbHelper when it is null. A call
            // made before any other method has set dbHelper fails here.
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            database.update("book_title_volume", contentValues, null, null);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        } finally {
            // The transaction is ended only if one is open. If getWritableDatabase throws, no
            // transaction was begun, and calling endTransaction would itself throw.
            SQLiteDatabase db = database;
            if (db != null && db.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Drops the two backup tables and then runs VACUUM. Each step runs even if an earlier one
     * failed. All error messages are joined into one exception, each in brackets, and it is thrown
     * only at the end.
     */
    public final void compactDatabase() throws DataAccessException {
        boolean z = true;
        StringBuilder sb = new StringBuilder();
        try {
            dropTableIfExists("book_title_volume_backup");
        } catch (DataAccessException e) {
            sb.append("[" + e.getMessage() + "]");
            z = false;
        }
        try {
            dropTableIfExists("book_shelf_backup");
        } catch (DataAccessException e) {
            sb.append("[" + e.getMessage() + "]");
            z = false;
        }
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        try {
            // VACUUM cannot run inside a transaction, so it runs outside the transactional drops
            // above.
            database.execSQL("VACUUM");
        } catch (SQLException e) {
            z = false;
            sb.append("[" + e.getMessage() + "]");
        }
        if (!z) {
            throw new DataAccessException(sb.toString());
        }
    }

    /**
     * Returns the title volume only if it sits on a normal or keep-box shelf, and null when there
     * is no such row. If several shelves match, only the first row returned is used.
     */
    public final BookTitleModel findTitleVolume(String titleId, String volNo) throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        StringBuilder sb = new StringBuilder("select bs.shelf_id, bs.shelf_name, bs.shelf_attribute, bs.shelf_icon, bs.default_flg, bs.user_list_order,bt.title_id, bt.vol_no, bt.title_name, bt.title_kana, bt.author_name, bt.author_name_kana, bt.contents_id, bt.title_vol_name, bt.vol_name, bt.publisher_name, bt.image_url, bt.dt_open, bt.dt_close, bt.last_modified, bt.read_expiration, bt.publish_type, bt.file_size, bt.order_group, bt.purchase_date, bt.supported, bt.page_num, bt.restrict_num, bt.download_status, bt.contents_length, bt.etag, bt.category_id, bt.downloaded_size, bt.viewer_flg, bt.keep_flg, bt.keep_date, bt.log_sequence, bt.order_by_genre, ");
        sb.append("bt.sample_file_size, bt.sample_contents_id, bt.sample_log_sequence, bt.sample_download_status, bt.current_sample_file_format_type, bt.current_sample_file_last_modified, ");
        sb.append("bt.sample_download_file_format_type,bt.sample_download_file_last_modified, bt.sample_file_redownload_alert_status, bt.current_file_format_type, ");
        sb.append("bt.current_file_last_modified, bt.download_file_format_type, bt.download_file_last_modified, bt.file_redownload_alert_status,");
        sb.append("bt.save_location_path, bt.sample_save_location_path, bt.drm_type, bt.sample_drm_type, bt.sample_contents_length, bt.sample_etag, bt.sample_downloaded_size, bt.sample_viewer_flg, bt.has_series, bt.related_pay_title_id ");
        sb.append("  from book_shelf bs, book_title_volume bt, book_shelf_relation bsr ");
        sb.append("   where bs.shelf_id = bsr.shelf_id ");
        sb.append("     and bsr.title_id = bt.title_id ");
        sb.append("     and bsr.vol_no = bt.vol_no ");
        sb.append("     and bt.title_id = ? ");
        sb.append("     and bt.vol_no = ? ");
        sb.append("     and (");
        // The shelf types are enum constants written straight into the SQL text. Only the title
        // and volume are bound as parameters.
        sb.append("bs.shelf_attribute = '" + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
        sb.append("       or ");
        sb.append("bs.shelf_attribute = '" + BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString() + "')");
        String[] selectionArgs = {titleId, volNo};
        BookTitleModel result = null;
        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(sb.toString(), selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    BookTitleModel model = new BookTitleModel();
                    model.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
                    model.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title_name")));
                    model.setImageURL(cursor.getString(cursor.getColumnIndex("image_url")));
                    model.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
                    model.setContentsName(cursor.getString(cursor.getColumnIndex("title_vol_name")));
                    model.setKeep_flg(cursor.getInt(cursor.getColumnIndex("keep_flg")));
                    model.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                    model.setTitle_kana(cursor.getString(cursor.getColumnIndex("title_kana")));
                    model.setAuthor_name_kana(cursor.getString(cursor.getColumnIndex("author_name_kana")));
                    model.setPublish_type_id(cursor.getString(cursor.getColumnIndex("publish_type")));
                    model.setHasSeries(cursor.getInt(cursor.getColumnIndex("has_series")));
                    model.setSupported(cursor.getString(cursor.getColumnIndex("supported")));
                    model.setPage_num(cursor.getInt(cursor.getColumnIndex("page_num")));
                    // shelf_id comes from an inner join, yet a null is still mapped to -1 so the
                    // model never holds 0 for "no shelf".
                    if (cursor.isNull(cursor.getColumnIndex("shelf_id"))) {
                        model.setShelfID(-1);
                    } else {
                        model.setShelfID(cursor.getInt(cursor.getColumnIndex("shelf_id")));
                    }
                    model.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
                    // valueOf throws IllegalArgumentException for a stored status that matches no
                    // enum constant, and NullPointerException for a null one. Neither is turned
                    // into DataAccessException.
                    model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))));
                    model.setSize(cursor.getInt(cursor.getColumnIndex("file_size")));
                    model.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("downloaded_size")));
                    model.setViewer_flg(cursor.getInt(cursor.getColumnIndex("viewer_flg")));
                    if (cursor.isNull(cursor.getColumnIndex("contents_length"))) {
                        model.setContentsLength(null);
                    } else {
                        model.setContentsLength(cursor.getLong(cursor.getColumnIndex("contents_length")));
                    }
                    model.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                    if (cursor.isNull(cursor.getColumnIndex("related_pay_title_id"))) {
                        model.setRelated_pay_title_id(null);
                    } else {
                        model.setRelated_pay_title_id(cursor.getString(cursor.getColumnIndex("related_pay_title_id")));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("current_file_format_type"))) {
                        model.setCurrentFileFormatType(FileFormatType.UNDEFINED);
                    } else {
                        model.setCurrentFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("current_file_last_modified"))) {
                        model.setCurrentFileLastModified(null);
                    } else {
                        model.setCurrentFileLastModified(cursor.getLong(cursor.getColumnIndex("current_file_last_modified")));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                        model.setDownloadFileFormatType(FileFormatType.UNDEFINED);
                    } else {
                        model.setDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("download_file_last_modified"))) {
                        model.setDownloadFileLastModified(null);
                    } else {
                        model.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("download_file_last_modified")));
                    }
                    model.setFileRedownloadAlertStatus(cursor.getInt(cursor.getColumnIndex("file_redownload_alert_status")));
                    if (cursor.isNull(cursor.getColumnIndex("save_location_path"))) {
                        // A missing save path becomes an empty string, not null. Other optional
                        // columns stay null, and format types become UNDEFINED.
                        model.setSaveLocationPath("");
                    } else {
                        model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("save_location_path")));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("drm_type"))) {
                        model.setDrm_type(null);
                    } else {
                        model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("drm_type"))));
                    }
                    clearPromotionFields(model);
                    result = model;
                }
            }
            return result;
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Compiles the three statements that addShelfRelation needs and always closes them afterwards.
     * The DataAccessException is rethrown unchecked, so this signature declares no checked
     * exception.
     */
    public final synchronized void insertShelfRelation(SQLiteDatabase db, String titleId, String volNo, int shelfId) {
        try {
            SQLiteStatement deleteStatement = null;
            SQLiteStatement insertStatement = null;
            SQLiteStatement groupOrderStatement = null;
            try {
                deleteStatement = db.compileStatement(DELETE_SHELF_RELATION_SQL);
                insertStatement = db.compileStatement(insertRelationSql);
                groupOrderStatement = db.compileStatement("UPDATE book_shelf_relation SET list_group_order = ?  WHERE title_id = ?  AND shelf_id = ?");
                addShelfRelation(db, deleteStatement, insertStatement, groupOrderStatement, titleId, volNo, shelfId);
            } catch (SQLException e) {
                throw new DataAccessException((Throwable) e);
            } finally {
                if (deleteStatement != null) {
                    deleteStatement.close();
                }
                if (insertStatement != null) {
                    insertStatement.close();
                }
                if (groupOrderStatement != null) {
                    groupOrderStatement.close();
                }
            }
        } catch (Throwable undeclared) {
            // Passes the checked exception on without declaring it
            throw sneakyRethrow(undeclared);
        }
    }

    /**
     * Writes file format, size, modification time and support flag for each valid model in one
     * transaction. When z is true, the sample-file columns are written instead of the full-file
     * ones. An empty list returns without touching the database. Invalid models are skipped
     * silently.
     */
    public final synchronized void updateFileInfo(ArrayList<BookTitleModel> arrayList, boolean z) throws DataAccessException {
        if (arrayList.isEmpty()) {
            return;
        }
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        String sql = z ? "UPDATE book_title_volume SET current_sample_file_format_type = ?, sample_file_size = ?, current_sample_file_last_modified = ?, sample_file_redownload_alert_status = ?, supported = ? WHERE title_id = ? AND vol_no= ?" : "UPDATE book_title_volume SET current_file_format_type = ?, file_size = ?, current_file_last_modified = ?, file_redownload_alert_status = ?, supported = ? WHERE title_id = ? AND vol_no= ?";
        SQLiteStatement statement = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            statement = database.compileStatement(sql);
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                BookTitleModel bookTitleModel = arrayList.get(i);
                if (!bookTitleModel.isValid()) {
                    continue;
                }
                // The statement is reused for every row. Clearing bindings keeps a value from the
                // previous model from leaking into a slot this model leaves unbound.
                statement.clearBindings();
                statement.bindLong(1, bookTitleModel.getCurrentFileFormatType().getFormatType());
                statement.bindLong(2, bookTitleModel.getSize());
                if (bookTitleModel.getCurrentFileLastModified() != null) {
                    statement.bindLong(3, bookTitleModel.getCurrentFileLastModified().longValue());
                } else {
                    statement.bindNull(3);
                }
                // Every update resets the redownload alert status to 0.
                statement.bindLong(4, 0L);
                statement.bindString(5, bookTitleModel.getSupported());
                statement.bindString(6, bookTitleModel.getTitleID());
                statement.bindString(7, bookTitleModel.getVolNo());
                statement.executeUpdateDelete();
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // The list is non-empty here, because of the early return, so get(0) cannot throw.
            arrayList.get(0).getTitleID();
            TraceLog.logError();
            throw new DataAccessException((Throwable) e);
        } finally {
            if (statement != null) {
                statement.close();
            }
            SQLiteDatabase db = database;
            if (db != null && db.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * The table name is joined into the SQL text, not bound, because SQLite cannot bind
     * identifiers. Callers must pass a known table name. The existence check and the drop share
     * one transaction.
     */
    public final void dropTableIfExists(String tableName) throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        try {
            database.beginTransaction();
            SQLiteDatabase db = database;
            if (tableExists(db, tableName)) {
                db.execSQL("DROP TABLE ".concat(tableName));
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        } finally {
            SQLiteDatabase db = database;
            if (db != null && db.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns "" when no row matches, but returns null when a row exists and its read_expiration
     * is null.
     */
    public final synchronized String getReadExpiration(String titleId, String volNo) throws DataAccessException {
        String string;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        String[] selectionArgs = {titleId, volNo};
        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery("select read_expiration, title_id, vol_no   from book_title_volume    where title_id = ? and vol_no = ?", selectionArgs);
            if (cursor == null || cursor.getCount() <= 0) {
                string = "";
            } else {
                cursor.moveToFirst();
                string = cursor.getString(cursor.getColumnIndex("read_expiration"));
            }
            return string;
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts the relation row. For shelves other than sample, recommend and free-reading, it
     * first runs the delete statement, then gives every row of this title on the shelf the same
     * list_group_order, so the volumes of a title stay grouped. The delete binds the sample and
     * free-reading shelf ids as its third and fourth parameters.
     */
    public final void writeRelationRows(
        SQLiteStatement deleteStatement,
        SQLiteStatement insertStatement,
        SQLiteStatement groupOrderStatement,
        String titleId,
        String volNo,
        int shelfId,
        int listOrder,
        int listGroupOrder
    ) throws DataAccessException {
        try {
            int sampleShelfId = getSampleShelfId();
            int recommendShelfId = getRecommendShelfId();
            int freeReadingShelfId = getFreeReadingShelfId();
            if (sampleShelfId != shelfId && recommendShelfId != shelfId && freeReadingShelfId != shelfId) {
                deleteStatement.bindString(1, titleId);
                deleteStatement.bindString(2, volNo);
                deleteStatement.bindLong(3, sampleShelfId);
                deleteStatement.bindLong(4, freeReadingShelfId);
                deleteStatement.execute();
            }
            insertStatement.bindLong(1, shelfId);
            insertStatement.bindString(2, titleId);
            insertStatement.bindString(3, volNo);
            insertStatement.bindLong(4, listOrder);
            insertStatement.bindLong(5, listGroupOrder);
            insertStatement.execute();
            if (sampleShelfId != shelfId && recommendShelfId != shelfId && freeReadingShelfId != shelfId) {
                groupOrderStatement.bindLong(1, listGroupOrder);
                groupOrderStatement.bindString(2, titleId);
                groupOrderStatement.bindLong(3, shelfId);
                groupOrderStatement.execute();
            }
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        }
    }

    /**
     * Sets list_group_order from each title's position in the list, starting at 1. For example,
     * [a, b] gives a 1 and b 2. Every volume of a title on the shelf gets the same value. The
     * position and shelfId are ints joined into the SQL text, and only the title id is bound.
     */
    public final synchronized void updateListGroupOrder(int shelfId, ArrayList<String> titleIds) throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            for (int i = 0; i < titleIds.size(); i++) {
                database.execSQL("update book_shelf_relation set list_group_order =" + (i + 1) + " where title_id = ? and shelf_id=" + shelfId, new Object[]{titleIds.get(i)});
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        } finally {
            SQLiteDatabase db = database;
            if (db != null && db.inTransaction()) {
                database.endTransaction();
            }
        }
    }
}
