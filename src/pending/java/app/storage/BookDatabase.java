package app.storage;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import app.display.DateFormatType;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.StringUtil;
import app.exception.ApiException;
import app.exception.DatabaseException;
import app.exception.ServerException;
import app.format.EbookFormat;
import java.text.DateFormat;
import java.util.Date;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;
import jp.telbevo.reader.model.NotificationModel;

/**
 * Book database helpers: SQL fragments, restoring volume data from the backup table,
 * statement binding and cursor mapping.
 */
public final class BookDatabase extends EbookDatabase {

    public static BookDatabase instance;
    public static final String[] VOL_KEY_COLUMNS;
    public static final String[] volumeColumns;
    public static final String[] DOWNLOAD_INFO_COLUMNS;
    public static final String[] KEEP_COLUMNS;
    public static final String UPDATE_DOWNLOAD_INFO_SQL;
    public static final String BACKUP_DOWNLOAD_QUERY;
    public static final String UPDATE_KEEP_SQL;
    public static final String BACKUP_KEEP_QUERY;
    public static final int DOWNLOAD_STATUS_ORDER;
    public static final String DOWNLOADED_SIZE_COLUMN;
    public static final String DOWNLOADING_COUNT_COLUMN;
    public static final String RESUME_COUNT_COLUMN;
    public static final String COMPLETE_COUNT_COLUMN;
    public static final String TITLE_DOWNLOAD_STATUS_KEY;

    public int currentPage = 0;
    public int counter = 0;
    public int cursorIndex = 0;
    public int loadedCount = 0;

    /**
     * Builds the download-status select columns for the given list kind.
     */
    public static String buildStatusSelectClause(String tableName, ShelfListKind listKind) {
        StringBuilder statusSelectClause = new StringBuilder();
        // The prefix is prepended to each count column, so a caller passing a table name gets
        // qualified column references.
        String prefix = getTablePrefix(tableName);

        // Any other list kind adds no columns and returns an empty string. That empty string can
        // be appended to a SELECT list unconditionally.
        switch(listKind){
            case LIST_SHELF:
                statusSelectClause.append(", " + prefix + DOWNLOADED_SIZE_COLUMN + " AS downloaded_size");
                // The CASE checks the counts in priority order: any downloading volume wins over
                // resume, and resume wins over complete. A title with no positive count is
                // reported as STATUS_NORMAL.
                statusSelectClause.append(", CASE "
                        + "WHEN " + prefix + DOWNLOADING_COUNT_COLUMN + " > 0 THEN '" + BookTitleModel.STATUS.STATUS_DOWNLOADING + "' "
                        + "WHEN " + prefix + RESUME_COUNT_COLUMN + " > 0 THEN '" + BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME + "' "
                        + "WHEN " + prefix + COMPLETE_COUNT_COLUMN + " > 0 THEN '" + BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE + "' "
                        + "ELSE '" + BookTitleModel.STATUS.STATUS_NORMAL + "' END AS download_status");
                break;
            case LIST_GROUP:
                String download = String.valueOf(BookTitleModel.STATUS.STATUS_DOWNLOADING);
                String resume = String.valueOf(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME);
                String complete = String.valueOf(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE);
                int target = DOWNLOAD_STATUS_ORDER;
                int others = 0;

                // All three active download statuses collapse to the same DOWNLOAD_STATUS_ORDER
                // value, and every other status becomes 0. Rows can then be grouped by "in
                // download" versus not, with dl_start_date_order as the tiebreak. This depends on
                // a download_status column already being present in the row source.
                statusSelectClause.append(", CASE "
                        + "download_status WHEN '" + download + "' THEN " + target + " "
                        + "WHEN '" + resume + "' THEN " + target + " "
                        + "WHEN '" + complete + "' THEN " + target + " "
                        + "ELSE " + others + " END AS " + TITLE_DOWNLOAD_STATUS_KEY);
                statusSelectClause.append(", download_start_date AS dl_start_date_order");
                break;
            default:
                break;
        }
        return statusSelectClause.toString();
    }

    /**
     * Copies download information back from book_title_volume_backup for the volumes whose
     * backed-up download status is not normal.
     */
    public static void restoreVolumeFromBackup(SQLiteDatabase db) throws DatabaseException{
        String updateBookTitle = "UPDATE book_title_volume"
                + " SET ("
                + StringUtil.join(", ", DOWNLOAD_INFO_COLUMNS)
                + ") = (SELECT "
                + StringUtil.join(", ", DOWNLOAD_INFO_COLUMNS)
                + " FROM book_title_volume_backup"
                + " WHERE book_title_volume.title_id = book_title_volume_backup.title_id"
                + " AND book_title_volume.vol_no = book_title_volume_backup.vol_no"
                + ")"
                + " WHERE ("
                + StringUtil.join(", ", VOL_KEY_COLUMNS)
                + ")"
                + " IN (SELECT "
                + StringUtil.join(", ", VOL_KEY_COLUMNS)
                + " FROM book_title_volume_backup"
                + " WHERE download_status"
                + " != '" + BookTitleModel.STATUS.STATUS_NORMAL.toString()
                + "')";

        // When the bulk update cannot be compiled, fall back to updating row by row.
        SQLiteStatement statement;
        // True means the single bulk UPDATE compiled; false means the row-value SET (...) =
        // (SELECT ...) form was rejected and the per-row UPDATE_DOWNLOAD_INFO_SQL is used instead.
        boolean hasSqliteLimit = true;
        try{
            statement = db.compileStatement(updateBookTitle);
        }catch(SQLException sqle){
            // If this compile also fails, its SQLException propagates unwrapped, because it is
            // thrown outside the try block that converts to DatabaseException.
            statement = db.compileStatement(UPDATE_DOWNLOAD_INFO_SQL);
            hasSqliteLimit = false;
        }

        Cursor downloadInfoCursor = null;
        try{
            if(hasSqliteLimit){
                // One statement updates every matching volume. Volumes whose backup status is
                // STATUS_NORMAL are left untouched, so existing download state is not overwritten
                // by an idle backup row.
                statement.execute();
            }else{
                downloadInfoCursor = db.rawQuery(BACKUP_DOWNLOAD_QUERY, null);
                if(downloadInfoCursor != null && downloadInfoCursor.getCount() > 0) {
                    downloadInfoCursor.moveToFirst();
                    int len = downloadInfoCursor.getCount();
                    // The loop is driven by the row count taken up front, and moveToNext is called
                    // at the end of each pass. A statement that fails partway leaves the earlier
                    // rows already updated, since no transaction is opened here.
                    for(int i = 0; i < len; ++i){
                        int arrayindex = 0;
                        // The fallback UPDATE statement takes its values in this fixed order: 14
                        // download-info columns, then title_id and vol_no as the key. Each branch
                        // advances arrayindex exactly once, so inserting or reordering a column
                        // here must match UPDATE_DOWNLOAD_INFO_SQL.
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("file_size"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("file_size")));
                        }
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("download_status"))){
                            // A null backed-up status is written as STATUS_NORMAL rather than
                            // NULL, so a restored row always has a status string that
                            // BookTitleModel.STATUS.valueOf can parse.
                            statement.bindString(++arrayindex, BookTitleModel.STATUS.STATUS_NORMAL.toString());
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("download_status")));
                        }
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("downloaded_size"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            // getInt truncates values beyond the int range before bindLong widens
                            // them back, so downloaded sizes over about 2 GB would not survive
                            // this restore.
                            statement.bindLong(++arrayindex, downloadInfoCursor.getInt(downloadInfoCursor.getColumnIndex("downloaded_size")));
                        }
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("contents_length"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("contents_length")));
                        }
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("etag"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("etag")));
                        }
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("log_sequence"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("log_sequence")));
                        }
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("viewer_flg"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindLong(++arrayindex, downloadInfoCursor.getInt(downloadInfoCursor.getColumnIndex("viewer_flg")));
                        }
                        // 現在のファイルフォーマット
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("current_file_format_type"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindLong(++arrayindex, downloadInfoCursor.getInt(downloadInfoCursor.getColumnIndex("current_file_format_type")));
                        }
                        // 現在のフォーマットに対する最終更新日付
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("current_file_last_modified"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindLong(++arrayindex, downloadInfoCursor.getLong(downloadInfoCursor.getColumnIndex("current_file_last_modified")));
                        }
                        // ダウンロード時に決定したファイルフォーマット
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("download_file_format_type"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindLong(++arrayindex, downloadInfoCursor.getInt(downloadInfoCursor.getColumnIndex("download_file_format_type")));
                        }
                        // ダウンロード時の最終更新日付
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("download_file_last_modified"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindLong(++arrayindex, downloadInfoCursor.getLong(downloadInfoCursor.getColumnIndex("download_file_last_modified")));
                        }
                        // 再ダウンロード警告ステータス
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("file_redownload_alert_status"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindLong(++arrayindex, downloadInfoCursor.getInt(downloadInfoCursor.getColumnIndex("file_redownload_alert_status")));
                        }
                        // ファイル保存場所パス
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("save_location_path"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("save_location_path")));
                        }
                        // DRMタイプ
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("drm_type"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("drm_type")));
                        }
                        // ダウンロード開始日時
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("download_start_date"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("download_start_date")));
                        }
                        // The key columns are bound last because they fill the WHERE placeholders
                        // that follow the SET list. They are read without a null check, so every
                        // backup row must carry a title_id and vol_no.
                        statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("title_id")));
                        statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("vol_no")));
                        statement.execute();
                        downloadInfoCursor.moveToNext();
                    }
                }
            }

        }catch(SQLException sqle) {
            throw new DatabaseException((Throwable) sqle);
        } finally{

            // The cursor is closed on both success and failure. The compiled statement is not
            // closed here.
            if(downloadInfoCursor != null){
                downloadInfoCursor.close();
            }
        }
    }

    /**
     * Copies keep_flg/keep_date back from book_title_volume_backup for the volumes kept in the backup.
     */
    public static void restoreKeepFlagsFromBackup(SQLiteDatabase db) throws DatabaseException{
        String updateBookTitle = "UPDATE book_title_volume"
                + " SET ("
                + StringUtil.join(", ", KEEP_COLUMNS)
                + ") = (SELECT "
                + StringUtil.join(", ", KEEP_COLUMNS)
                + " FROM book_title_volume_backup"
                + " WHERE book_title_volume.title_id = book_title_volume_backup.title_id"
                + " AND book_title_volume.vol_no = book_title_volume_backup.vol_no"
                + ")"
                + " WHERE ("
                + StringUtil.join(", ", VOL_KEY_COLUMNS)
                + ")"
                + " IN (SELECT "
                + StringUtil.join(", ", VOL_KEY_COLUMNS)
                + " FROM book_title_volume_backup"
                + " WHERE keep_flg"
                + " = 1)";

        // When the bulk update cannot be compiled, fall back to updating row by row.
        SQLiteStatement statement;
        // Same bulk-then-per-row fallback as the download restore, here keyed on backup rows with
        // keep_flg = 1.
        boolean hasSqliteLimit = true;
        try{
            statement = db.compileStatement(updateBookTitle);
        }catch(SQLException sqle){
            statement = db.compileStatement(UPDATE_KEEP_SQL);
            hasSqliteLimit = false;
        }

        Cursor downloadInfoCursor = null;
        try{
            if(hasSqliteLimit){
                statement.execute();
            }else{
                downloadInfoCursor = db.rawQuery(BACKUP_KEEP_QUERY, null);
                if(downloadInfoCursor != null && downloadInfoCursor.getCount() > 0) {
                    downloadInfoCursor.moveToFirst();
                    int len = downloadInfoCursor.getCount();
                    for(int i = 0; i < len; ++i){
                        int arrayindex = 0;
                        // Bind order for UPDATE_KEEP_SQL: keep_flg, keep_date, then title_id and
                        // vol_no for the WHERE clause.
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("keep_flg"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindLong(++arrayindex, downloadInfoCursor.getInt(downloadInfoCursor.getColumnIndex("keep_flg")));
                        }
                        if(downloadInfoCursor.isNull(downloadInfoCursor.getColumnIndex("keep_date"))){
                            statement.bindNull(++arrayindex);
                        }else{
                            statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("keep_date")));
                        }
                        statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("title_id")));
                        statement.bindString(++arrayindex, downloadInfoCursor.getString(downloadInfoCursor.getColumnIndex("vol_no")));
                        statement.execute();
                        downloadInfoCursor.moveToNext();
                    }
                }
            }

        }catch(SQLException sqle) {
            throw new DatabaseException((Throwable) sqle);
        } finally{

            if(downloadInfoCursor != null){
                downloadInfoCursor.close();
            }
        }
    }

    /** Binds the book title volume values to positions 1 to 30; returns the next free bind index. */
    public static int bindBookTitleVolume(SQLiteStatement statement, BookTitleSnapshot values) {
        // Pre-increment makes the first bind index 1, as SQLite bind positions are 1-based.
        int arrayindex = 0;

        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.title);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.titleKana);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.authorName);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.authorNameKana);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.contentsName);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.volName);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.company);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.imageUrl);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.purchaseDate);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.readExpiration);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.contentsId);
        statement.bindLong(++arrayindex, values.size);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.publishTypeId);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.orderByGenre);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.supported);
        statement.bindLong(++arrayindex, values.hasSeries);
        // An empty string is always bound at position 17, whatever the snapshot holds. The
        // placeholder count must still include this slot.
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, "");
        statement.bindLong(++arrayindex, values.pageNum);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.lastModified);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.closeDate);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.releaseDate);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.textToSpeech);
       statement.bindLong(++arrayindex, values.restrictNumber);

        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.orderGroup);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.relatedPayTitleId);

        //ファイルフォーマットタイプ
        final EbookFormat currentFileFormatType = values.currentFileFormatType;
        // currentFileFormatType is dereferenced without a check, so a snapshot with a null format
        // throws NullPointerException here.
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, currentFileFormatType.getFormatType());
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.currentFileLastModified);
        DatabaseUtils.bindObjectToProgram(statement, ++arrayindex, values.downloadFileLastModified);
        //再ダウンロード確認状態
        statement.bindLong(++arrayindex, values.fileRedownloadAlertStatus);
        // 表示順
        statement.bindLong(++arrayindex, values.dispOrder);
        // This returns one past the last bound index. With 30 values bound it returns 31, which
        // callers can pass to bindDownloadFields as startIndex.
        return arrayindex + 1;
    }

    public static void bindDownloadFields(SQLiteStatement statement, int startIndex,
                                           BookTitleSnapshot values) {
        // This uses eight consecutive slots from startIndex: startIndex through startIndex + 7.
        // For example, with startIndex 31 the positions are 31 to 38.
        statement.bindString(startIndex, values.titleId);
        statement.bindString(startIndex + 1, values.volNo);

        DatabaseUtils.bindObjectToProgram(statement, startIndex + 2, values.status);

        statement.bindLong(startIndex + 3, values.downloadedSize);
        statement.bindLong(startIndex + 4, values.categoryId);

        DatabaseUtils.bindObjectToProgram(statement, startIndex + 5, values.etag);
        statement.bindLong(startIndex + 6, values.viewerFlg);

        statement.bindLong(startIndex + 7, values.keepFlg);
    }

    /**
     * Checks whether a table exists in sqlite_master via a counted lookup on the given connection.
     */
    public static boolean tableExists(SQLiteDatabase db, String table) {
        String[] args = {table};
        Cursor tmpCursor = null;
        boolean result = false;
        try {
            tmpCursor = db.rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    args);
            // COUNT(*) always yields one row, so the answer rests on the count being above 0. Any
            // exception, not only SQLException, is reported as "table missing" instead of
            // propagating.
            if (tmpCursor != null && tmpCursor.getCount() > 0) {
                tmpCursor.moveToFirst();
                if (tmpCursor.getInt(0) > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            result = false;
        } catch (Exception e) {
            result = false;
        } finally {
            if (tmpCursor != null) {
                tmpCursor.close();
            }
        }
        return result;
    }

    /**
     * Hydrates a BookShelfModel presentation object from the current shelf cursor row.
     */
    public static void readShelfModel(Cursor c, BookShelfModel model) {
        model.setId(DeviceUtil.getIntOrDefault(c,
                c.getColumnIndex("shelf_id"), 0));
        model.setShelfName(DeviceUtil.getStringOrDefault(c,
                c.getColumnIndex("shelf_name"), ""));
        model.setDefault(DeviceUtil.getIntOrDefault(c,
                c.getColumnIndex("default_flg"), 0));
        model.setIcon(DeviceUtil.getStringOrDefault(c,
                c.getColumnIndex("shelf_icon"), ""));
        // A stored attribute that names no SHELF_TYPE constant makes valueOf throw
        // IllegalArgumentException. Only a null column falls back to SHELF_TYPE_NORMAL.
        model.setAttribute(BookShelfModel.SHELF_TYPE.valueOf(DeviceUtil.getStringOrDefault(c,
                c.getColumnIndex("shelf_attribute"),
                BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString())));
        model.setUserListOrder(DeviceUtil.getIntOrDefault(c,
                c.getColumnIndex("user_list_order"), 0));
        model.setHasLock(DeviceUtil.getIntOrDefault(c,
                c.getColumnIndex("has_lock"), 0));
    }

    // 作品に所属しないpromotionプロパティの初期化
    public static void clearPromotionFields(BookTitleModel book) {
        book.setPromotion_id(0);
        book.setPromotion_name(null);
        book.setPromotion_close_data(null);
        book.setPromotion_last_update(null);
        book.setSample_flg(null);
        book.setPromotion_next_present(null);
    }

    /**
     * The int is compared against enum ordinals, so reordering BookTitleModel.STATUS changes the
     * mapping. Any value that matches none of the three, negatives included, gives STATUS_NORMAL.
     */
    public static BookTitleModel.STATUS statusFromOrdinal(int status) {
        if (status == BookTitleModel.STATUS.STATUS_DOWNLOADING.ordinal()) {
            return BookTitleModel.STATUS.STATUS_DOWNLOADING;
        } else if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.ordinal()) {
            return BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME;
        } else if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.ordinal()) {
            return BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE;
        }
        return BookTitleModel.STATUS.STATUS_NORMAL;
    }

    /** Resets kana, volume, date, order group and page fields of a model to defaults. */
    public static void resetTitleFields(BookTitleModel book) {
        book.setTitle_kana(null);
        book.setAuthor_name_kana(null);
        book.setVolName(null);
        book.setRelease_date(null);
        book.setCloseDate("");
        book.setLastModified("");
        book.setRead_expiration("");
        book.setOrderGroup("");
        book.setPurchaseDate(null);
        book.setPage_num(0);
        // -1 is the value written when no restriction number applies; resetVolumeFields uses the
        // same default.
        book.setRestrictNumber(-1);
    }

    /** Resets volume, date, promotion and sequel fields of a model to defaults. */
    public static void resetVolumeFields(BookTitleModel book) {
        book.setVolName(null);
        book.setRelease_date(null);
        book.setCloseDate("");
        book.setLastModified("");
        book.setOrderGroup("");
        book.setPurchaseDate(null);
        book.setRestrictNumber(-1);
        book.setPromotion_id(0);
        book.setPromotion_name(null);
        book.setPromotion_close_data(null);
        book.setPromotion_last_update(null);
        book.setPromotion_next_present(null);
        book.setSequel_arrival(false);
    }

    public static boolean isPurchasableType(int typeId) {
        // Type 1 and every id of 10 or more count as purchasable. Ids 2 to 9, 0 and negatives do
        // not.
        return typeId == 1 || typeId >= 10;
    }

    /** Hydrates the shared book-title portion of a small title row; sample columns are used when isSample is true. */
    public static void readSmallTitle(Cursor c, BookTitleModelSmall item,
                                       BookTitleModelSmall.ColumnIndex idx, boolean isSample) {
        item.setTitleID(DeviceUtil.getStringOrDefault(c, idx.titleId, ""));
        item.setVolNo(DeviceUtil.getStringOrDefault(c, idx.volNo, ""));
        item.setDispOrder(DeviceUtil.getIntOrDefault(c, idx.dispOrder, 0));
        item.setTitle(DeviceUtil.getStringOrDefault(c, idx.titleName, ""));
        item.setAuthorName(DeviceUtil.getStringOrDefault(c, idx.authorName, ""));
        item.setPublisherName(DeviceUtil.getStringOrDefault(c, idx.publisherName, ""));
        item.setContentsName(DeviceUtil.getStringOrDefault(c, idx.titleVolName, ""));
        item.setImageURL(DeviceUtil.getStringOrDefault(c, idx.imageUrl, ""));
        item.setRead_expiration(DeviceUtil.getStringOrDefault(c, idx.readExpiration, ""));
        item.setHasSeries(DeviceUtil.getIntOrDefault(c, idx.hasSeries, 0));
        item.setFreader(DeviceUtil.getStringOrDefault(c, idx.freader, null));
        item.setRelated_pay_title_id(DeviceUtil.getStringOrDefault(c, idx.relatedPayTitleId, null));
        item.setSupported(DeviceUtil.getStringOrDefault(c, idx.supported, null));
        item.setGroupTitleNum(DeviceUtil.getIntOrDefault(c, idx.groupTitleNum, 1));

        // The sample branch reads only the sample_* columns, and the non-sample branch only the
        // regular ones, so both column sets share the same setters. A sample row never reports a
        // sequel arrival.
        if (isSample) {
            item.setContentsID(DeviceUtil.getStringOrDefault(c, idx.sampleContentsId, ""));
            item.setSize(DeviceUtil.getLongOrDefault(c, idx.sampleFileSize, -1L));
            // An unknown status string throws from valueOf. Only a null column defaults to
            // STATUS_NORMAL.
            item.setStatus(BookTitleModel.STATUS.valueOf(DeviceUtil.getStringOrDefault(c,
                    idx.sampleDownloadStatus,
                    BookTitleModel.STATUS.STATUS_NORMAL.toString())));
            item.setDownloaded_size(DeviceUtil.getLongOrDefault(c, idx.sampleDownloadedSize, -1L));
            item.setContentsLength(DeviceUtil.getLongOrDefault(c, idx.sampleContentsLength, null));

            item.setCurrentSampleFileFormatType(EbookFormat.of(DeviceUtil.getIntOrNull(c, idx.currentSampleFileFormatType)));
            item.setCurrentSampleFileLastModified(DeviceUtil.getLongOrDefault(c, idx.currentSampleFileLastModified, BookTitleModel.INIT_LASTMODIFIED));
            item.setSampleDownloadFileFormatType(EbookFormat.of(DeviceUtil.getIntOrNull(c, idx.sampleDownloadFileFormatType)));
            item.setSampleDownloadFileLastModified(DeviceUtil.getLongOrDefault(c, idx.sampleDownloadFileLastModified, null));
            item.setSampleFileRedownloadAlertStatus(DeviceUtil.getIntOrDefault(c, idx.sampleFileRedownloadAlertStatus, 0));
            item.setViewer_flg(DeviceUtil.getIntOrDefault(c, idx.sampleViewerFlag, 0));
            item.setDownloadStartDate(DeviceUtil.getStringOrDefault(c, idx.sampleDownloadStartDate, null));
            item.setSequel_arrival(false);
        } else {
            item.setContentsID(DeviceUtil.getStringOrDefault(c, idx.contentsId, ""));
            item.setSize(DeviceUtil.getLongOrDefault(c, idx.fileSize, -1L));
            item.setStatus(BookTitleModel.STATUS.valueOf(DeviceUtil.getStringOrDefault(c,
                    idx.downloadStatus,
                    BookTitleModel.STATUS.STATUS_NORMAL.toString())));
            item.setDownloaded_size(DeviceUtil.getLongOrDefault(c, idx.downloadedSize, -1L));
            item.setContentsLength(DeviceUtil.getLongOrDefault(c, idx.contentsLength, null));

            item.setCurrentFileFormatType(EbookFormat.of(DeviceUtil.getIntOrNull(c, idx.currentFileFormatType)));
            item.setCurrentFileLastModified(DeviceUtil.getLongOrDefault(c, idx.currentFileLastModified, BookTitleModel.INIT_LASTMODIFIED));
            item.setDownloadFileFormatType(EbookFormat.of(DeviceUtil.getIntOrNull(c, idx.downloadFileFormatType)));
            item.setDownloadFileLastModified(DeviceUtil.getLongOrDefault(c, idx.downloadFileLastModified, null));
            item.setFileRedownloadAlertStatus(DeviceUtil.getIntOrDefault(c, idx.fileRedownloadAlertStatus, 0));
            item.setDownloadStartDate(DeviceUtil.getStringOrDefault(c, idx.downloadStartDate, null));
            // The minViewerFlag column takes priority. The viewerFlag column is consulted only
            // when it is null, and 0 applies when both are null.
            item.setViewer_flg(DeviceUtil.getIntOrDefault(c, idx.minViewerFlag,
                    DeviceUtil.getIntOrDefault(c, idx.viewerFlag, 0)));

            // Only the exact stored value 1 is treated as a sequel arrival; other nonzero values
            // read as false.
            item.setSequel_arrival(DeviceUtil.getIntOrDefault(c, idx.sequelarrival, 0) == 1);
        }
    }

    /** Returns false only when the given date (read as JST) is before the current time; true on parse errors. */
    public static boolean isDateNotPassed(String date, DateFormatType format) {
        try {
            DateFormat dateFormat = format.getSimpleDateFormat();
            StringBuilder num = new StringBuilder(date);
            // A date shorter than the pattern is assumed to be date-only and gets a midnight time
            // appended. For example, a date-only value becomes that day at 00:00:00 before
            // parsing.
            if (num.length() != format.getFormat().length()) {
                num.append(" 00:00:00");
            }

            // Both sides go through format then parse, so they are cut to the pattern's precision
            // and compared at the same granularity. The target is parsed as JST and then
            // reformatted in the given format's zone.
            Date current = dateFormat.parse(dateFormat.format(new Date()));
            Date target = dateFormat.parse(dateFormat.format(DateFormatType.JST.getSimpleDateFormat().parse(num.toString())));

            // A target equal to now counts as not passed. Any parse or format failure also yields
            // true.
            if (current.after(target)) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /** Hydrates a search-result small title from the cursor row, adding shelf id/name. */
    public static void readSearchTitle(Cursor c, BookTitleModelSmallSearch item,
                                        BookTitleModelSmallSearch.ColumnIndex idx) {
        readSmallTitle(c, item, idx, false);
        // -1 is the shelf id when the row has no shelf.
        item.setShelfId(DeviceUtil.getIntOrDefault(c, idx.shelfId, -1));
        item.setShelfName(DeviceUtil.getStringOrDefault(c, idx.shelfName, ""));
    }

    public static NotificationModel loadNotification(ApiRequest request, boolean isDercode) throws ApiException, ServerException {
        Logger2.trace();
        NotificationModel notification = null;
        try {
            notification = BookApi.getInstance().getNotification(request,isDercode);
        } catch (Exception e) {
            // This call has no effect. The exception is logged through traceError and rethrown
            // unchanged, so callers see the original ApiException or ServerException.
            e.toString();
            Logger2.traceError();
            throw e;
        }

        Logger2.trace();
        return notification;
    }

}
