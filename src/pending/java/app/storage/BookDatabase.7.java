package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.display.StringUtil;
import app.display.TraceLog;
import app.error.DatabaseException;
import app.error.ServerException;
import app.prefs.HistoryAcquisition;
import app.prefs.LockSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.NewTitleListModel;
import jp.telbevo.reader.model.NewTitleModel;

/**
 * Database管理クラス
 */
@SuppressWarnings({
        "JavaDoc", "JavadocReference", "HardCodedStringLiteral", "BooleanVariableAlwaysNegated",
        "CallToNativeMethodWhileLocked", "CollectionWithoutInitialCapacity", "WeakerAccess",
        "ImplicitNumericConversion", "OverlyComplexMethod", "ObjectEquality", "ControlFlowStatementWithoutBraces",
        "EmptyCatchBlock", "ImplicitArrayToString", "OverlyLongMethod", "SynchronizedMethod", "UnusedDeclaration",
        "InstanceMethodNamingConvention", "StringConcatenation", "ValueOfIncrementOrDecrementUsed",
        "SuspiciousMethodCalls", "ObjectToString"
})
public final class BookDatabase extends BookDatabaseBase {

    public static final String[] contentsColumns = new String[] {
            "contents_id", "purchase_date", "supported", "last_modified", "image_url",
            "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg", "download_status", "drm_type"
    };
    public SQLiteDatabase database;
    public int counter = 0;

    public static jp.telbevo.reader.control.helper.DatabaseHelper dbHelper;

    /**
     * タイトル、巻を削除
     *
     * @param contentsId コンテンツID
     * @param dir ストレージディレクトリ
     * @throws ServerException 未初期化
     * @throws DatabaseException DB エラー
     */
    public final synchronized void removeContentsVolume(String contentsId, LinkedHashMap dir) throws ServerException, DatabaseException {
        // The helper and the database handle are created lazily on first use; every method repeats
        // this check so it works whichever is called first.
        if (null == dbHelper) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(context);
        }
        // Checked after the helper is created, so the helper exists even when this throws.
        if (!started) {
            throw new ServerException("Manager not initialized yet.");
        }

        final String[] columns = {
                "contents_id", "sample_contents_id", "title_id", "vol_no", "promotion_sample"
        };
        int shelfId;
        int savProm;

        shelfId = findShelfIdByType(2);
        savProm = findShelfIdByType(8);

        // 本棚関連の削除条件
        StringBuilder sb = new StringBuilder();

        // 削除対象のレコードを取得
        String selection = "contents_id=? or sample_contents_id=?";
        String[] selectionArgs = { contentsId, contentsId };
        Cursor cursor  = null;
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            // The select and every delete or update share one transaction; endTransaction in
            // finally rolls back unless setTransactionSuccessful was reached.
            database.beginTransaction();
            cursor = database.query("book_title_volume", columns, selection,
                    selectionArgs, "", "", "");
            // Only the first matching row is used; if several volumes share the id, the rest are
            // left as they are.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String volContentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
                String volSmpContentsId = cursor.getString(cursor.getColumnIndex("sample_contents_id"));
                String titleId = cursor.getString(cursor.getColumnIndex("title_id"));
                String volNo = cursor.getString(cursor.getColumnIndex("vol_no"));
                String[] args = { titleId, volNo };

                // 一方のIDのみを持つ巻は丸ごと削除
                if ((null != volContentsId && volContentsId.equals(contentsId) && null == volSmpContentsId)
                        || (null == volContentsId && null != volSmpContentsId && volSmpContentsId.equals(contentsId))) {
                    database.delete("book_title_volume", "title_id=? and vol_no=?", args);
                    database.delete("book_shelf_relation", "title_id=? and vol_no=?", args);

                }
                // 両方のIDを持つ巻は該当する側のみクリア
                else if (null != volContentsId && null != volSmpContentsId) {
                    ContentValues values = new ContentValues();
                    if (volContentsId.equals(contentsId)) {
                        values.putNull("contents_id");
                        values.put("file_size", "-1");
                        values.put("download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
                        values.put("downloaded_size", -1);
                        values.putNull("contents_length");
                        values.putNull("etag");
                        values.putNull("log_sequence");
                        values.put("viewer_flg", 0);
                        values.putNull("purchase_date");
                        values.putNull("save_location_path");
                        values.putNull("drm_type");
                        values.putNull("download_start_date");
                        // Clearing the purchased side drops the volume from every shelf except the
                        // two found by findShelfIdByType(2) and (8); clearing the sample side
                        // drops it from only those two. The ids are appended as numbers, so with
                        // shelfId 5 and savProm 9 the clause ends "shelf_id not in (5,9)".
                        sb.append("title_id=? and vol_no=? and shelf_id not in ");
                        sb.append("(").append(shelfId).append(",").append(savProm).append(")");
                    } else if (volSmpContentsId.equals(contentsId)) {
                        values.putNull("sample_contents_id");
                        values.put("sample_file_size", "-1");
                        values.put("sample_download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
                        values.put("sample_downloaded_size", -1);
                        values.putNull("sample_contents_length");
                        values.putNull("sample_etag");
                        values.putNull("sample_log_sequence");
                        values.put("sample_viewer_flg", 0);
                        values.putNull("sample_save_location_path");
                        values.putNull("sample_drm_type");
                        values.putNull("sample_download_start_date");
                        sb.append("title_id=? and vol_no=? and shelf_id in ");
                        sb.append("(").append(shelfId).append(",").append(savProm).append(")");
                    }
                    database.update("book_title_volume", values,
                            "title_id=? and vol_no=?", args);
                    database.delete("book_shelf_relation", sb.toString(), args);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != database) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
        // File removal runs after the transaction has ended and outside the try, so a failure here
        // leaves the database rows already changed.
        jp.telbevo.reader.control.helper.BookFileHelper.getInstance(context).removeAll(contentsId, dir);
    }

    /**
     * コンテンツの保存場所を更新
     */
    public final synchronized void updateSaveLocationPath(String contentsId, String path) throws DatabaseException {
        if (null == dbHelper) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(context);
        }
        final String[] columns = {
                "contents_id", "sample_contents_id", "save_location_path", "sample_save_location_path"
        };
        String selection = "contents_id = ? or sample_contents_id = ?";
        String[] selectionArgs = {
                contentsId, contentsId
        };
        SQLiteStatement statement = null;
        Cursor cursor = null;
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            String sql;
            cursor = database.query("book_title_volume", columns, selection, selectionArgs, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The row matched on either column; if contentsId is not the purchased id, it must
                // be the sample id, so the sample path is updated instead.
                if (contentsId.equals(cursor.getString(cursor.getColumnIndex("contents_id")))) {
                    String value = cursor.getString(cursor.getColumnIndex("save_location_path"));
                    // The update and its transaction are skipped when the stored path already
                    // equals path, so repeated calls write nothing.
                    if (null == value || !value.equals(path)) {
                        database.beginTransaction();
                        sql = "UPDATE book_title_volume SET save_location_path = ? "
                                + " WHERE contents_id = ? ";
                        statement = database.compileStatement(sql);
                        // Arguments are passed as contentsId then path, while the SQL places the
                        // path first and the id second; the binding order depends on
                        // executeBindStrings.
                        executeBindStrings(statement, contentsId, path);
                        database.setTransactionSuccessful();
                    }
                } else {
                    String value = cursor.getString(cursor.getColumnIndex("sample_save_location_path"));
                    if (null == value || !value.equals(path)) {
                        database.beginTransaction();
                        sql = "UPDATE book_title_volume SET sample_save_location_path = ? "
                                + " WHERE sample_contents_id = ?";
                        statement = database.compileStatement(sql);
                        executeBindStrings(statement, contentsId, path);
                        database.setTransactionSuccessful();
                    }
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != statement) {
                statement.close();
            }
            if (null != database) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * 本棚情報取得
     *
     * @param shelfId 取得対象本棚ID
     * @return 本棚モデル
     */
    public final BookShelfModel loadShelf(int shelfId) throws DatabaseException {
        TraceLog.trace();
        if (null == dbHelper) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(context);
        }

        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(shelfId);
        BookShelfModel shelf = new BookShelfModel();
        StringBuilder sb  = new StringBuilder();
        sb.append("select sort, sort_mode ");
        sb.append("   from book_shelf ");
        sb.append("   where shelf_id = ? ");
        Cursor cursor = null;
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(sb.toString(), whereArgs);
            // A shelf with no row gets sort and sort mode 0 rather than an error.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                shelf.setSort(cursor.getInt(0));
                shelf.setSortMode(cursor.getInt(1));
            } else {
                shelf.setSort(0);
                shelf.setSortMode(0);
            }
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        TraceLog.trace();
        return shelf;
    }

    /**
     * 本棚リストを削除
     *
     * (本棚に登録されているコンテンツの削除を含む)
     * @param shelfId 本棚ID
     * @throws DatabaseException DB エラー
     */
    public final synchronized void deleteShelf(int shelfId) {
        try {
            if (null == dbHelper) {
                dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(context);
            }
            if (!started) {
                throw new ServerException("Manager not initialized");
            }

            BookShelfModel shelfModel;

            try {
                // Each book is deleted with its files before the shelf row, so the shelf's content
                // list is read while the shelf still exists.
                shelfModel = loadShelfBooks(shelfId, BookOrder.ORDER_BY_PURCHASE_DATE);
                Iterator<BookTitleModel> it = shelfModel.getBooks().iterator();
                LinkedHashMap dirList = CommonEnvironment.getStorageDirectories(context);
                while (it.hasNext()) {
                    BookTitleModel book = it.next();
                    deleteBook(book.getContentsID(), dirList);
                }

                // 本棚リストから登録されている本棚情報を削除
                compactUserListOrder(getShelf(shelfId));
                String[] whereArgs1 = new String[1];
                whereArgs1[0] = String.valueOf(shelfId);
                if (null == database) {
                    database = dbHelper.getWritableDatabase();
                }
                database.beginTransaction();
                database.delete("book_shelf", "shelf_id=?", whereArgs1);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                throw new DatabaseException((Throwable) e);
            } finally {
                if (null != database) {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * 続刊フラグをクリアする
     * @param titleId タイトルID
     * @throws DatabaseException DBエラー
     * @return int 更新件数
     */
    public final synchronized int clearSequelArrival(String titleId) throws DatabaseException {
        int count = 0;
        if (null == dbHelper) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(context);
        }

        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();

            ContentValues val = new ContentValues();
            val.put("sequel_arrival", Integer.valueOf(0));
            // Only rows whose flag is not already 0 are counted, so the return value is the number
            // of volumes actually cleared, and 0 when none were set.
            count = database.update("book_title_volume", val, "title_id = ? and sequel_arrival <> 0",
                    new String[] { titleId });

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (null != database) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }

        return count;
    }

    /**
     * ファイル場所取得
     * @param cursor cursor
     * @param status status
     * @param contentsId contentsId
     * @param resumeColumnName 途中開始のカラム名
     * @param availableColumnName 全て利用可能になっているカラム名
     * @param locationColumnName ロケーションのカラム名
     * @return file
     */
    public final File getBookFile(Cursor cursor, String status, String contentsId, String resumeColumnName, String availableColumnName
            , String locationColumnName) {
        File file;
        String saveLocationPath = cursor.getString(cursor.getColumnIndex(locationColumnName));
        jp.telbevo.reader.control.helper.BookFileHelper bookFileHelper = jp.telbevo.reader.control.helper.BookFileHelper.getInstance(context);
        // A finished download is resolved by its full size; any other status uses the partial size
        // and prefers the stored save path when that file can be used.
        if (status.equals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString())) {
            Long sizeAvailable = cursor.getLong(cursor.getColumnIndex(availableColumnName));
            file = bookFileHelper.resolveContentsFile(contentsId, sizeAvailable, saveLocationPath, false);
        } else {
            Long sizeAvailable = cursor.getLong(cursor.getColumnIndex(resumeColumnName));
            // 保存先が使えればそれを優先
            if (!StringUtil.isEmpty(saveLocationPath)) {
                File savedFile = new File(saveLocationPath);
                if (jp.telbevo.reader.control.helper.BookFileHelper.isFileAvailable(savedFile)) {
                    return savedFile;
                }
            }
            file = bookFileHelper.findFileOfKind(contentsId, sizeAvailable, jp.telbevo.reader.control.helper.OpenTarget.RESUME);
            // If no resume file can be found, the stored path is returned even though it failed
            // the check above, so the caller may get a file that does not exist.
            if (!jp.telbevo.reader.control.helper.BookFileHelper.isFileAvailable(file) && !StringUtil.isEmpty(saveLocationPath)) {
                file = new File(saveLocationPath);
            }
        }
        return file;
    }

    /**
     * コンテンツを削除
     * @param contentsId コンテンツID
     * @param dir dir
     */
    public final void deleteBook(String contentsId, LinkedHashMap dir) {
        TraceLog.traceBegin();
        jp.telbevo.reader.control.helper.BookFileHelper.getInstance(context).removeAll(contentsId, dir);
        // Unlike the other methods this does not create dbHelper, so it needs one of them to have
        // run first.
        if (null == database) {
            database = dbHelper.getWritableDatabase();
        }
        jp.telbevo.reader.control.helper.BookFileHelper.getInstance(context).deleteThumbnailForContents(database, contentsId, true);

        // Files and thumbnail go first, then the row's download state is reset.
        resetDownloadState(contentsId);
    }

    /**
     * new list 更新
     *
     * @param newTitleList the new title list
     * @throws DatabaseException DB エラー
     */
    public final synchronized void updateNewTitles(NewTitleListModel newTitleList) throws DatabaseException {
        BookDatabase bookDatabase;
        ArrayList<NewTitleModel> newTitleInfoList;

        // A null or empty list returns at once without touching the database.
        if (null == newTitleList || newTitleList.getNewTitleInfo().isEmpty()) {
            return;
        }

        if (null == dbHelper) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(context);
        }

        String volName;
        String lastDtOpen;
        String lastImageUrl;
        String hasSample;
        Cursor cursor = null;
        int lastVolNo;
        boolean hasSequelArrived = false;

        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            // 本棚ロック状態取得
            bookDatabase = BookDatabase.getInstance();
            ArrayList<Integer> shelfLockedIds = bookDatabase.getLockedShelfIds();
            LockSettings setting = LockSettings.getInstance();
            boolean lockEnabled = setting.lockEnabled;
            database.beginTransaction();
            newTitleInfoList = newTitleList.getNewTitleInfo();
            for (NewTitleModel newTitle : newTitleInfoList) {
                String[] columns = {
                        "sequel_arrival", "last_vol_no", "last_vol_name", "last_dt_open", "last_image_url"
                        , "last_has_sample"
                };
                // Only purchased volumes with keep_flg 0 are read, oldest purchase first; the
                // first row's last_vol_no stands for the whole title.
                String selection = "title_id= ? and keep_flg = 0 and purchase_date is not null";
                String[] selectionArgs = {
                        newTitle.getTitleId()
                };
                cursor = database.query("book_title_volume", columns, selection, selectionArgs, null, null, "purchase_date asc");
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    lastVolNo = 0;
                    volName = "";
                    lastDtOpen = "";
                    lastImageUrl = "";
                    hasSample = "";
                    // If the server volume number does not parse, every field keeps its blank
                    // default, and lastVolNo 0 means no sequel is flagged.
                    try {
                        lastVolNo = Integer.parseInt(newTitle.getLastVolNo());
                        volName = newTitle.getVolName();
                        lastDtOpen = newTitle.getLastDtOpen();
                        lastImageUrl = newTitle.getLastImageUrl();
                        hasSample = newTitle.getHasSample() ? "1" : "0";
                    } catch (NumberFormatException e) {
                        TraceLog.logException(e);
                    }

                    int lastVolNo1 = cursor.getInt(cursor.getColumnIndex("last_vol_no"));
                    ContentValues values = new ContentValues();

                    // 続刊フラグ処理
                    if (lastVolNo1 > 0 && lastVolNo1 < lastVolNo) {
                        values.put("sequel_arrival", Integer.valueOf(1));
                        int shelfId = getShelfIdForContents(newTitle.getTitleId());
                        if (!lockEnabled || !shelfLockedIds.contains(shelfId)) {
                            hasSequelArrived = true;
                        }
                    } else {
                        // Otherwise the stored flag is written back unchanged, so an earlier
                        // arrival is not cleared here.
                        values.put("sequel_arrival", cursor.getInt(cursor.getColumnIndex("sequel_arrival")));
                    }

                    values.put("last_vol_no", Integer.valueOf(lastVolNo));
                    values.put("last_vol_name", volName);
                    values.put("last_dt_open", lastDtOpen);
                    values.put("last_image_url", lastImageUrl);
                    values.put("last_has_sample", hasSample);
                    String whereClause = "title_id = ? and purchase_date is not null";
                    // The update covers every purchased volume of the title, including those with
                    // keep_flg set, which the select above skipped.
                    database.update("book_title_volume", values, whereClause, new String[] { newTitle.getTitleId() });
                }
                // Each title's cursor is closed inside the loop so only one stays open at a time.
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            // The badge is set in finally, so it is raised even when a later title fails and the
            // transaction rolls back.
            if (hasSequelArrived) {
                HistoryAcquisition aquisition = new HistoryAcquisition();
                aquisition.setHasNewVolume(true);
                aquisition.setActionBarBadge(true);
            }

            if (null != cursor) {
                cursor.close();
            }
            if (null != database) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    // Collects every non-null image URL from purchased volumes and then from titles not purchased.
    // An SQL error in either query is only logged, so the list may be partial; duplicates are
    // kept.
    public final synchronized ArrayList getImageUrls() {
        String imageUrl;
        ArrayList<String> urlList = new ArrayList<String>();
        Cursor cursor  = null;
        if (null == dbHelper) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(context);
        }
        if (null == database) {
            database = dbHelper.getWritableDatabase();
        }
        StringBuilder sb  = new StringBuilder();
        sb.append("select image_url ");
        sb.append(" from book_title_volume");
        try {
            String sql = sb.toString();
            cursor = database.rawQuery(sql, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
                    if (null != imageUrl) {
                        urlList.add(imageUrl);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            TraceLog.logException(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        sb  = new StringBuilder();
        sb.append("select image_url");
        sb.append("  from book_title_not_purchase");
        try {
            String sql = sb.toString();
            // The second query reuses the cursor variable; the first cursor has already been
            // closed in its own finally.
            cursor = database.rawQuery(sql, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
                    if (null != imageUrl) {
                        urlList.add(imageUrl);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            TraceLog.logException(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return urlList;
    }

    public static final String LABEL_OTHER;
    public static final String CONTENTS_SIZE_KEY;
    public static final String DELETE_VOLUME_SQL;
}
