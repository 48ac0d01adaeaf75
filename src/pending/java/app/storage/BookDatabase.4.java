package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.display.TraceLog;
import app.error.DataAccessException;
import app.format.FileFormatType;
import java.util.ArrayList;
import java.util.Objects;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;

public final class BookDatabase extends BookDatabaseBase {
    public static jp.telbevo.reader.control.helper.DatabaseHelper dbHelper;

    public static final String SEARCH_COLUMNS;
    public static final String SEARCH_TABLES;
    public static final String SEARCH_CONDITION;
    public static final String SEARCH_ORDER;
    public static final String CATEGORY_KEY;

    public SQLiteDatabase database;

    public int counter = 0;

    /**
     * Runs q as raw SQL with no bind arguments and builds a flat list of title rows, with header
     * rows inserted between groups unless category is CATEGORY_NONE.
     */
    public final ArrayList searchBooks(BookOrder order, StringBuilder q, BookCategory category) {
        try {
            ArrayList<BookTitleModelSmall> modelList = new ArrayList<>();
            Cursor cursor = null;

            try {
                if (this.database == null) {
                    this.database = dbHelper.getWritableDatabase();
                }
                cursor = this.database.rawQuery(q.toString(), null);

                if (cursor != null && cursor.getCount() > 0) {
                    BookTitleModelSmallSearch.ColumnIndex columnIndex = new BookTitleModelSmallSearch.ColumnIndex(cursor);
                    cursor.moveToFirst();
                    String preCategoryValue = null;

                    for (int i = 0; i < cursor.getCount(); i++) {
                        BookTitleModelSmallSearch model = new BookTitleModelSmallSearch();
                        // A header row is inserted whenever the category value changes;
                        // a header left without any following row is dropped again.
                        if (category != BookCategory.CATEGORY_NONE) {
                            // The query in q must return a CATEGORY_KEY column and be sorted by
                            // it; otherwise equal values split into several groups with repeated
                            // headers.
                            String categoryValue = cursor.getString(cursor.getColumnIndex(CATEGORY_KEY));
                            if (category == BookCategory.CATEGORY_KANA) {
                                // Kana mode groups by the header returned by kanaRowHeader, so
                                // distinct raw values that share a header fall into one group.
                                categoryValue = kanaRowHeader(categoryValue);
                                if (preCategoryValue == null || !preCategoryValue.equals(categoryValue)) {
                                    // Drops the previous header when no row followed it before the
                                    // category changed again.
                                    if (modelList.size() > 0 && ((BookTitleModelSmallSearch) modelList
                                            .get(modelList.size() - 1)).isCategoryTitle()) {
                                        modelList.remove(modelList.size() - 1);
                                    }
                                    BookTitleModelSmall categoryModel = new BookTitleModelSmallSearch();
                                    categoryModel.setTitleID(categoryValue);
                                    categoryModel.setContentsID(categoryValue);
                                    categoryModel.setCategoryTitle(true);
                                    modelList.add(categoryModel);
                                    preCategoryValue = categoryValue;
                                }
                            } else if (preCategoryValue == null || !preCategoryValue.equals(categoryValue)) {
                                if (modelList.size() > 0 && ((BookTitleModelSmallSearch) modelList
                                        .get(modelList.size() - 1)).isCategoryTitle()) {
                                    modelList.remove(modelList.size() - 1);
                                }
                                BookTitleModelSmall categoryModel = new BookTitleModelSmallSearch();
                                categoryModel.setTitleID(categoryValue);
                                // For genre ordering the header's contents ID holds getVolumeLabel
                                // of the category value; for shelf ordering it holds the row's
                                // shelf_name column, which the query in q must therefore select.
                                if (order == BookOrder.ORDER_BY_GENRE) {
                                    categoryModel.setContentsID(getVolumeLabel(categoryValue));
                                } else if (order == BookOrder.ORDER_BY_SHELF) {
                                    categoryModel.setContentsID(cursor.getString(
                                            cursor.getColumnIndex("shelf_name")));
                                } else {
                                    categoryModel.setContentsID(categoryValue);
                                }
                                categoryModel.setCategoryTitle(true);
                                modelList.add(categoryModel);
                                preCategoryValue = categoryValue;
                            }
                        }
                        readSearchTitle(cursor, model, columnIndex);
                        // The model row is appended after any header, so a header always precedes
                        // the first row of its group.
                        modelList.add(model);
                        cursor.moveToNext();
                    }

                    // A header left last has no rows under it and is removed; an empty result
                    // stays an empty list, not null.
                    if (modelList.size() > 0 && ((BookTitleModelSmallSearch) modelList.get(modelList.size() - 1))
                            .isCategoryTitle()) {
                        modelList.remove(modelList.size() - 1);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.toString();
                TraceLog.trace();
                // On OutOfMemoryError the method returns null instead of a list, so callers must
                // handle a null result.
                modelList = null;
            } catch (SQLException e) {
                // SQLException is wrapped so callers see DataAccessException; the cursor is still
                // closed in finally.
                throw new DataAccessException((Throwable) e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return modelList;
        } catch (Throwable undeclared) {
            // Checked throwables from the body are rethrown unchecked through rethrowUnchecked.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Renumbers list_order for every volume on the shelf, counting down from the row count; rows
     * that share a title_id get the list_order of that title's first row as list_group_order.
     */
    public final synchronized void reorderShelfVolumes(int shelfId) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (this.database == null) {
            this.database = dbHelper.getWritableDatabase();
        }
        String[] relationColumns = new String[]{"shelf_id", "title_id", "vol_no", "list_order",
                "list_group_order"};
        String[] selectionArgs = new String[]{String.valueOf(shelfId)};
        Cursor cursor = null;

        try {
            try {
                cursor = this.database.query("book_shelf_relation", relationColumns, "shelf_id=?",
                        selectionArgs, null, null, "list_group_order DESC ,vol_no DESC");
                if (cursor != null && cursor.getCount() > 0) {
                    this.database.beginTransaction();
                    int listOrder = cursor.getCount();
                    String preId = "";
                    ContentValues contentValues = new ContentValues();
                    int listGroupOrder = 0;

                    while (true) {
                        // The cursor starts before the first row, so moveToNext both advances and
                        // stops the loop; the transaction is marked successful only after every
                        // row was processed.
                        if (!cursor.moveToNext()) {
                            this.database.setTransactionSuccessful();
                            break;
                        }
                        String titleId = cursor.getString(cursor.getColumnIndex("title_id"));
                        String volNo = cursor.getString(cursor.getColumnIndex("vol_no"));
                        int currentOrder = cursor.getInt(cursor.getColumnIndex("list_order"));
                        // Group detection compares adjacent rows only, so it relies on the
                        // list_group_order DESC sort keeping one title's rows together.
                        if (!preId.equals(titleId)) {
                            listGroupOrder = listOrder;
                            preId = titleId;
                        }
                        // Only rows whose list_order changes are written, which keeps the update
                        // count low; list_group_order is then rewritten too.
                        if (currentOrder != listOrder) {
                            TraceLog.debug();
                            contentValues.put("list_group_order", listGroupOrder);
                            contentValues.put("list_order", listOrder);
                            // The update matches on title_id and vol_no only, without shelf_id, so
                            // the same volume's relation on other shelves gets these values as
                            // well.
                            this.database.update("book_shelf_relation", contentValues,
                                    "title_id = ? and vol_no =?",
                                    new String[]{titleId, volNo});
                        }
                        listOrder--;
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                TraceLog.error(e);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Ends the transaction in every path; without setTransactionSuccessful the updates
            // roll back.
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Clears download state on every volume with keep_flg=1, returning it to STATUS_NORMAL with
     * downloaded_size -1.
     */
    public final synchronized void resetKeptDownloads() throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            this.database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
            values.putNull("contents_length");
            values.putNull("etag");
            values.put("downloaded_size", -1L);
            values.putNull("save_location_path");
            values.putNull("drm_type");
            values.putNull("download_start_date");
            // One update inside a transaction, so either all kept rows are reset or none.
            this.database.update("book_title_volume", values, "keep_flg=1", null);
            this.database.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new DataAccessException(ex);
        } finally {
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    public final synchronized BookTitleModel findTitle(String titleId, String volId, boolean
            isSample) throws DataAccessException {
        return this.queryTitle(titleId, volId, isSample, false);
    }

    /**
     * Sets the download status of the full edition, or of the sample when contentId belongs to the
     * sample or recommend shelf.
     */
    public final synchronized void updateDownloadStatus(String contentId, BookTitleModel.STATUS
            status) throws DataAccessException {
        String updateValue;
        if (TraceLog.enabled) {
            Objects.toString(status);
            TraceLog.trace();
        }
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        String whereColumnName;

        // The shelf lookup decides which contents ID column is matched and which status column is
        // written.
        boolean isUpdateSample = isInSampleShelf(contentId) || isInRecommendShelf(contentId);
        ContentValues contentValues = new ContentValues();
        if (!isUpdateSample) {
            whereColumnName = "contents_id=?";
            contentValues.put("download_status", status.toString());
            // On a reset to STATUS_NORMAL the opposite edition's path and start date are cleared,
            // not those of the edition being updated.
            if (status == BookTitleModel.STATUS.STATUS_NORMAL) {
                contentValues.putNull("sample_save_location_path");
                contentValues.putNull("sample_download_start_date");
            }
        } else {
            whereColumnName = "sample_contents_id=?";
            contentValues.put("sample_download_status", status.toString());
            if (status == BookTitleModel.STATUS.STATUS_NORMAL) {
                contentValues.putNull("save_location_path");
                contentValues.putNull("download_start_date");
            }
        }
        String whereValue = contentId;
        String[] whereArgs = new String[]{whereValue};
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            this.database.beginTransaction();
            updateValue = "book_title_volume";
            this.database.update(updateValue, contentValues, whereColumnName, whereArgs);
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException((Throwable) e);
        } finally {
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }

        if (TraceLog.enabled) {
            TraceLog.trace();
        }
    }

    /**
     * Loads one volume with its shelf. The title ID and volume number are bound as arguments;
     * shelf attributes come from enum names, not user input.
     */
    public final synchronized BookTitleModel queryTitle(String contentId, String volId, boolean
            isSample, boolean hasSeries) throws DataAccessException {
        BookTitleModel book = null;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        StringBuilder stringBuilder = new StringBuilder();
        Cursor cursor = null;
        stringBuilder.append("select bs.shelf_id, bs.shelf_name, bs.shelf_attribute, bs.shelf_icon,"
                + " bs.default_flg, bs.user_list_order,")
                .append("bt.title_id, bt.vol_no, bt.title_name, bt.title_kana, bt.author_name, bt" +
                        ".author_name_kana, bt.contents_id, bt.title_vol_name, bt.vol_name, bt" +
                        ".publisher_name, bt.image_url, bt.dt_open, bt.dt_close, bt" +
                        ".last_modified, bt.read_expiration, bt.publish_type, bt.file_size," +
                        " bt.order_group, bt.purchase_date, bt.supported, bt.page_num, bt" +
                        ".restrict_num, bt.download_status, bt.contents_length, bt.etag, bt" +
                        ".category_id, bt.downloaded_size, bt.viewer_flg, bt.keep_flg, bt" +
                        ".keep_date, ")
                .append("bt.log_sequence, bt.order_by_genre, bt.sample_file_size, bt" +
                        ".sample_contents_id, bt.sample_log_sequence, bt.sample_download_status, " +
                        "bt.current_sample_file_format_type, " +
                        "bt.current_sample_file_last_modified, " +
                        "bt.sample_download_file_format_type," +
                        "bt.sample_download_file_last_modified, bt" +
                        ".sample_file_redownload_alert_status, bt.current_file_format_type, bt" +
                        ".current_file_last_modified, bt.download_file_format_type, bt" +
                        ".download_file_last_modified, bt.file_redownload_alert_status," +
                        "bt.save_location_path, bt.sample_save_location_path, bt.drm_type, bt" +
                        ".sample_drm_type, bt.sample_contents_length, bt.sample_etag, bt" +
                        ".sample_downloaded_size, bt.sample_viewer_flg, bt.has_series, bt" +
                        ".related_pay_title_id ")
                .append("  from book_shelf bs, book_title_volume bt, book_shelf_relation bsr   " +
                        " where bs.shelf_id = bsr.shelf_id" +
                        "      and bsr.title_id = bt.title_id" +
                        "      and bsr.vol_no = bt.vol_no" +
                        "      and bt.title_id = ?" +
                        "      and bt.vol_no = ? ");
        // Full editions match normal and keep-box shelves, plus free-reading shelves when
        // hasSeries is set; samples match only the sample shelf.
        if (!isSample) {
            stringBuilder.append("     and (bs.shelf_attribute = '"
                    + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
            if (hasSeries) {
                stringBuilder.append("       or bs.shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString() + "'");
            }
            stringBuilder.append("       or bs.shelf_attribute = '"
                    + BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString() + "')");
        } else {
            stringBuilder.append("     and bs.shelf_attribute = '"
                    + BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString() + "'");
        }
        String[] whereArgs = new String[]{contentId, volId};

        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            cursor = this.database.rawQuery(stringBuilder.toString(), whereArgs);
            // Only the first matching row is used; if several shelves hold the volume, which one
            // is returned depends on row order. No row yields null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    book = new BookTitleModel();
                    book.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
                    book.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                    book.setTitle(cursor.getString(cursor.getColumnIndex("title_name")));
                    book.setImageURL(cursor.getString(cursor.getColumnIndex("image_url")));
                    book.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
                    book.setPublisherName(cursor.getString(cursor.getColumnIndex("publisher_name")));
                    book.setContentsName(cursor.getString(cursor.getColumnIndex("title_vol_name")));
                    book.setKeep_flg(cursor.getInt(cursor.getColumnIndex("keep_flg")));
                    book.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                    book.setTitle_kana(cursor.getString(cursor.getColumnIndex("title_kana")));
                    book.setAuthor_name_kana(cursor.getString(cursor.getColumnIndex("author_name_kana")));
                    book.setPublish_type_id(cursor.getString(cursor.getColumnIndex("publish_type")));
                    book.setHasSeries(cursor.getInt(cursor.getColumnIndex("has_series")));
                    book.setSupported(cursor.getString(cursor.getColumnIndex("supported")));
                    book.setPage_num(cursor.getInt(cursor.getColumnIndex("page_num")));
                    // A null shelf_id is reported as -1.
                    if (cursor.isNull(cursor.getColumnIndex("shelf_id"))) {
                        book.setShelfID(-1);
                    } else {
                        book.setShelfID(cursor.getInt(cursor.getColumnIndex("shelf_id")));
                    }
                    if (!isSample) {
                        book.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
                        // valueOf throws IllegalArgumentException for an unknown or null status
                        // text, and that is not wrapped as DataAccessException.
                        book.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))));
                        book.setSize(cursor.getInt(cursor.getColumnIndex("file_size")));
                        book.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("downloaded_size")));
                        book.setViewer_flg(cursor.getInt(cursor.getColumnIndex("viewer_flg")));
                        if (cursor.isNull(cursor.getColumnIndex("contents_length"))) {
                            book.setContentsLength(null);
                        } else {
                            book.setContentsLength(cursor.getLong(cursor.getColumnIndex("contents_length")));
                        }
                        book.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                        if (cursor.isNull(cursor.getColumnIndex("related_pay_title_id"))) {
                            book.setRelated_pay_title_id(null);
                        } else {
                            book.setRelated_pay_title_id(cursor.getString(cursor.getColumnIndex("related_pay_title_id")));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("current_file_format_type"))) {
                            book.setCurrentFileFormatType(FileFormatType.UNDEFINED);
                        } else {
                            book.setCurrentFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("current_file_last_modified"))) {
                            book.setCurrentFileLastModified(null);
                        } else {
                            book.setCurrentFileLastModified(cursor.getLong(cursor.getColumnIndex("current_file_last_modified")));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                            book.setDownloadFileFormatType(FileFormatType.UNDEFINED);
                        } else {
                            book.setDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("download_file_last_modified"))) {
                            book.setDownloadFileLastModified(null);
                        } else {
                            book.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("download_file_last_modified")));
                        }
                        book.setFileRedownloadAlertStatus(cursor.getInt(cursor.getColumnIndex("file_redownload_alert_status")));
                        if (cursor.isNull(cursor.getColumnIndex("save_location_path"))) {
                            // A missing save path becomes an empty string, not null.
                            book.setSaveLocationPath("");
                        } else {
                            book.setSaveLocationPath(cursor.getString(cursor.getColumnIndex
                                    ("save_location_path")));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("drm_type"))) {
                            book.setDrm_type(null);
                        } else {
                            book.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("drm_type"))));
                        }
                        // Full-edition reads clear the promotion fields; sample reads reset the
                        // volume fields instead.
                        clearPromotionFields(book);
                    } else {
                        book.setContentsID(cursor.getString(cursor.getColumnIndex("sample_contents_id")));
                        book.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("sample_download_status"))));
                        book.setSize(cursor.getInt(cursor.getColumnIndex("sample_file_size")));
                        book.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("sample_downloaded_size")));
                        book.setViewer_flg(cursor.getInt(cursor.getColumnIndex("sample_viewer_flg")));
                        if (cursor.isNull(cursor.getColumnIndex("sample_contents_length"))) {
                            book.setContentsLength(null);
                        } else {
                            book.setContentsLength(cursor.getLong(cursor.getColumnIndex("sample_contents_length")));
                        }
                        book.setEtag(cursor.getString(cursor.getColumnIndex("sample_etag")));
                        if (cursor.isNull(cursor.getColumnIndex("current_sample_file_format_type"))) {
                            book.setCurrentSampleFileFormatType(FileFormatType.UNDEFINED);
                        } else {
                            book.setCurrentSampleFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("current_sample_file_format_type"))));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("current_sample_file_last_modified"))) {
                            book.setCurrentSampleFileLastModified(null);
                        } else {
                            book.setCurrentSampleFileLastModified(cursor.getLong(cursor.getColumnIndex("current_sample_file_last_modified")));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("sample_download_file_format_type"))) {
                            book.setSampleDownloadFileFormatType(FileFormatType.UNDEFINED);
                        } else {
                            book.setSampleDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("sample_download_file_format_type"))));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("sample_download_file_last_modified"))) {
                            book.setSampleDownloadFileLastModified(null);
                        } else {
                            book.setSampleDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("sample_download_file_last_modified")));
                        }
                        book.setSampleFileRedownloadAlertStatus(cursor.getInt(cursor.getColumnIndex("sample_file_redownload_alert_status")));
                        if (cursor.isNull(cursor.getColumnIndex("sample_save_location_path"))) {
                            book.setSaveLocationPath("");
                        } else {
                            book.setSaveLocationPath(cursor.getString(cursor.getColumnIndex
                                    ("sample_save_location_path")));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("sample_drm_type"))) {
                            book.setDrm_type(null);
                        } else {
                            book.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("sample_drm_type"))));
                        }
                        resetVolumeFields(book);
                    }
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return book;
    }
}
