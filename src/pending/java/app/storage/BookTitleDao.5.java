package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.LoginSource;
import app.exception.DatabaseException;
import app.exception.DrmException;
import app.prefs.LockSettings;
import app.prefs.OwnerType;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public final class BookTitleDao extends ManagerBase {
    public static DatabaseHelper dbHelper;
    public static final String insertRelationSql;
    public static final String relationExistsSql;
    public static final String BACKUP_DOWNLOAD_QUERY;
    public static final String SQL_SELECT_VOLUME;
    public static final String CATEGORY_KEY;
    public static final String VOL_KEY_CONCAT_EXPR;
    public SQLiteDatabase database;
    public int counter = 0;
    public int insertCount = 0;
    public int currentPage = 0;
    public boolean dirty = false;
    public ArrayList cachedList = null;

    /**
     * Returns one entry per title from shelf volumes that are not kept, have been opened and have
     * no read expiration; null on OutOfMemoryError, and SQL errors surface as DatabaseException.
     */
    public final ArrayList searchBooksOnShelf(int maxCount, SortOrder sortOrder, boolean addCategoryHeader) throws DatabaseException {
        Cursor cursor = null;
        ArrayList bookList = new ArrayList();
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        StringBuilder sql = new StringBuilder("SELECT btv.title_id, btv.title_name, btv.last_vol_name, btv.last_vol_no, btv.author_name, btv.publisher_name, btv.last_dt_open, btv.last_image_url, btv.last_has_sample ");
        // The sort column is selected only when category headers are wanted, because
        // appendCategoryTitle reads it from CATEGORY_KEY.
        if (addCategoryHeader) {
            appendOrderColumn(sql, sortOrder, ShelfListKind.LIST_NONE);
        }
        // appends the FROM clause and the join conditions
        com.google.android.gms.internal.measurement.a_2.z(sql,
                " FROM book_title_volume btv, book_shelf_relation bsr, book_shelf bs ",
                "WHERE btv.title_id = bsr.title_id ", "and btv.vol_no = bsr.vol_no ",
                "and bsr.shelf_id = bs.shelf_id ");
        sql.append("and btv.keep_flg = 0 ");
        sql.append("and btv.last_dt_open is not NULL ");
        sql.append("and btv.read_expiration = '' ");

        // With the lock enabled, titles on locked shelves are left out.
        if (LockSettings.getInstance().lockEnabled) {
            sql.append("and bs.has_lock = 0 ");
        }
        // GROUP BY title_id collapses the several volumes of a title into one row.
        sql.append("GROUP BY btv.title_id ");
        if (sortOrder == SortOrder.ORDER_BY_LAST_DT_OPEN) {
            sql.append("ORDER BY btv.last_dt_open DESC,btv.title_kana ASC ");
        } else if (sortOrder == SortOrder.ORDER_BY_TITLE_KANA) {
            sql.append("ORDER BY btv.title_kana ASC, last_dt_open DESC ");
        } else {
            sql.append("ORDER BY btv.author_name_kana ASC, last_dt_open DESC ");
        }
        // A maxCount of zero or less means no limit.
        if (maxCount > 0) {
            sql.append("limit " + maxCount);
        }
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            cursor = this.database.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                BookTitleModelSmall.ColumnIndex columnIndex = new BookTitleModelSmall.ColumnIndex(cursor);
                String categorykey = null;
                cursor.moveToFirst();
                for (int index = 0; index < cursor.getCount(); index++) {
                    BookTitleModel book = new BookTitleModel();
                    book.setLastDtOpen(DeviceUtil.getStringOrDefault(cursor, columnIndex.lastDtOpen, ""));
                    book.setLastVolNo(DeviceUtil.getStringOrDefault(cursor, columnIndex.lastVolNo, ""));
                    readSmallTitle(cursor, book, columnIndex, false);
                    book.setHas_sample(DeviceUtil.getStringOrDefault(cursor, columnIndex.lastHasSample, ""));
                    book.setLastVolName(DeviceUtil.getStringOrDefault(cursor, columnIndex.lastVolName, ""));
                    book.setImageURL(DeviceUtil.getStringOrDefault(cursor, columnIndex.lastImageUrl, ""));
                    if (addCategoryHeader) {
                        // categorykey carries the previous row's key so a header is inserted only
                        // when the key changes.
                        categorykey = appendCategoryTitle(bookList, Boolean.valueOf(sortOrder != SortOrder.ORDER_BY_LAST_DT_OPEN), cursor.getString(cursor.getColumnIndex(CATEGORY_KEY)), categorykey, cursor, sortOrder);
                    }
                    bookList.add(book);
                    cursor.moveToNext();
                }
                // A header left as the last element has no books after it and is dropped.
                if (!bookList.isEmpty() && ((BookTitleModelSmall) bookList.get(bookList.size() - 1)).isCategoryTitle()) {
                    bookList.remove(bookList.size() - 1);
                }
            }
        } catch (OutOfMemoryError e) {
            bookList = null;
            FirebaseCrashlytics.getInstance().log("searchUnpurchasedSequel() out of memory:" + e.getMessage());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().log("searchUnpurchasedSequel() SQL exception:" + ex.getMessage());
            throw new DatabaseException((Throwable) ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookList;
    }

    /**
     * Deletes every entry under the content directory whose record is missing or whose status
     * differs from skipStatus; STATUS_DOWNLOAD_RESUME also keeps STATUS_DOWNLOADING entries.
     */
    public final void removeStaleFiles(OwnerType storageType, String directoryPath, String subDirectory, BookTitleModel.STATUS skipStatus) {
        Cursor cursor = null;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        if (this.database == null) {
            this.database = dbHelper.getWritableDatabase();
        }
        String root = CommonEnvironment.getExternalRootPath();
        String[] keys = {"contents_id", "sample_contents_id", "download_status", "sample_download_status"};
        File parent;
        // Internal storage uses directoryPath/subDirectory directly; other owners place
        // subDirectory under the external root path inside directoryPath.
        if (storageType == OwnerType.INTERNAL) {
            parent = new File(directoryPath, subDirectory);
        } else {
            File rootDir = new File(directoryPath,
                    com.google.android.gms.internal.measurement.a_2.q(
                            com.google.android.gms.internal.measurement.a_2.t(root), File.separator, subDirectory));
            parent = rootDir;
        }
        File[] files = parent.listFiles();
        if (files != null) {
            for (File contentDir : files) {
                boolean removable = false;
                try {
                    String name = contentDir.getName();
                    String contentsId;
                    if (name == null) {
                        contentsId = null;
                    } else {
                        // The contents id is the file name up to the first '.' and then up to the
                        // first '_'; for example "12345_a.zip" gives "12345".
                        contentsId = name.split(Pattern.quote("."), 0)[0].split("_", 0)[0];
                    }
                    cursor = this.database.query("book_title_volume", keys, "contents_id = ? or sample_contents_id = ?", new String[]{contentsId, contentsId}, null, null, null);
                    // files without a matching record are removed as well
                    boolean stale = true;
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        BookTitleModel.STATUS status = BookTitleModel.STATUS.STATUS_NORMAL;
                        // The row can match on either column; when contents_id matches, the full
                        // download status applies, otherwise the sample status does.
                        if (contentsId.equals(cursor.getString(cursor.getColumnIndex("contents_id")))) {
                            if (!cursor.isNull(cursor.getColumnIndex("download_status"))) {
                                status = BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status")));
                            }
                        } else if (!cursor.isNull(cursor.getColumnIndex("sample_download_status"))) {
                            status = BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("sample_download_status")));
                        }
                        if (skipStatus == BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME) {
                            if (status == BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME || status == BookTitleModel.STATUS.STATUS_DOWNLOADING) {
                                stale = false;
                            }
                        } else if (status == skipStatus) {
                            stale = false;
                        }
                    }
                    // An SQLException leaves removable false, so a failed lookup never deletes
                    // files.
                    removable = stale;
                } catch (SQLException e) {
                    Logger2.logException(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (removable) {
                    BookFileHelper.getInstance(this.context).deleteRecursively(contentDir);
                }
            }
        }
    }

    /**
     * Collects file sizes of volumes whose full or sample download is not STATUS_NORMAL; both
     * halves of each row are passed to collectFileSizes. Returns null rather than an empty map
     * when nothing is found.
     */
    public final HashMap loadDownloadedTitles(String directoryPath, LinkedHashMap storageDirectories) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        HashMap fileList = new HashMap();
        String[] keys = {"contents_id", "sample_contents_id", "title_id", "download_status", "sample_download_status",
                "current_file_last_modified", "current_sample_file_last_modified", "download_file_last_modified",
                "sample_download_file_last_modified", "download_file_format_type", "sample_download_file_format_type",
                "save_location_path", "sample_save_location_path", "file_size", "sample_file_size"};
        String[] selection = {BookTitleModel.STATUS.STATUS_NORMAL.toString(), BookTitleModel.STATUS.STATUS_NORMAL.toString()};
        Cursor bookCursor = null;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            bookCursor = this.database.query("book_title_volume", keys, "download_status <> ? or sample_download_status <> ?", selection, null, null, null);
            if (bookCursor != null && bookCursor.getCount() > 0) {
                bookCursor.moveToFirst();
                for (int index = 0; index < bookCursor.getCount(); index++) {
                    collectFileSizes(bookCursor, "download_status", "current_file_last_modified", "download_file_last_modified",
                            "save_location_path", "contents_id", "file_size", directoryPath, storageDirectories, fileList);
                    collectFileSizes(bookCursor, "sample_download_status", "current_sample_file_last_modified",
                            "sample_download_file_last_modified", "sample_save_location_path",
                            "sample_contents_id", "sample_file_size", directoryPath, storageDirectories, fileList);
                    bookCursor.moveToNext();
                }
            }
        } catch (SQLException ex) {
            throw new DatabaseException((Throwable) ex);
        } finally {
            if (bookCursor != null) {
                bookCursor.close();
            }
        }
        if (fileList.size() == 0) {
            return null;
        }
        return fileList;
    }

    public final boolean isFreeReadingRead(String titleId, String volNo) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        String sql = "SELECT *  FROM book_free_reading WHERE reading_date IS NOT NULL and title_id =? and vol_no =?";
        Cursor cursor = null;
        boolean isRead = false;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            String[] args = {titleId, volNo};
            cursor = this.database.rawQuery(sql, args);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reads the first column of SELECT *, so the result hinges on that column's value
                // being positive, not just on a row existing.
                if (cursor.getInt(0) > 0) {
                    isRead = true;
                }
            }
            return isRead;
        } catch (SQLException ex) {
            throw new DatabaseException((Throwable) ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears downloaded sample data for promotion volumes whose sample is not in STATUS_NORMAL and
     * whose relations lie outside the recommend, sample and free-reading shelves; errors are
     * logged, not thrown.
     */
    public final void clearExpiredSamples() {
        Cursor shelfRelCursor = null;
        Cursor cursor = null;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        if (this.database == null) {
            this.database = dbHelper.getWritableDatabase();
        }
        try {
            int shelfIdRecommend = getRecommendShelfId();
            int shelfIdSample = getSampleShelfId();
            int shelfIdFreeReading = getFreeReadingShelfId();
            // Shelf ids and the status string are concatenated into the SQL rather than bound;
            // they come from this class and the enum, not from user input.
            String sql = "select bt.sample_contents_id, bt.title_id, bt.vol_no, bt.drm_type, bt.promotion_sample  from book_title_volume bt, book_shelf_relation br  where bt.title_id = br.title_id  and bt.vol_no = br.vol_no  and bt.promotion_id is not null  and bt.sample_download_status <> '"
                    + BookTitleModel.STATUS.STATUS_NORMAL.toString()
                    + "'  and (br.shelf_id <> '" + shelfIdRecommend + "'  and  br.shelf_id <> '" + shelfIdSample
                    + "'  and  br.shelf_id <> '" + shelfIdFreeReading + "')";
            shelfRelCursor = this.database.rawQuery(sql, null);
            if (shelfRelCursor != null && shelfRelCursor.getCount() > 0) {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("sample_contents_id");
                whereClause.append("=?");
                shelfRelCursor.moveToFirst();
                // All sample-status updates run in one transaction; it is committed only when the
                // loop finishes, and the finally block rolls it back after any SQL or database
                // error, while file deletions already done are not undone.
                this.database.beginTransaction();
                LinkedHashMap storageDirs = CommonEnvironment.getStorageDirectories(this.context);
                int index = 0;
                // The outer cursor advances exactly once per pass on both branches, so index and
                // cursor position stay aligned and every row is visited once.
                while (index < shelfRelCursor.getCount()) {
                    String titleId = shelfRelCursor.getString(shelfRelCursor.getColumnIndex("title_id"));
                    String volNo = shelfRelCursor.getString(shelfRelCursor.getColumnIndex("vol_no"));
                    // Rows that are still linked to the sample shelf are skipped, so their sample
                    // files and status survive; only samples held through other shelves are
                    // cleared.
                    cursor = this.database.rawQuery(relationExistsSql, new String[]{titleId, volNo, Integer.toString(shelfIdSample)});
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        shelfRelCursor.moveToNext();
                    } else {
                        cursor.close();
                        String sampleCont = shelfRelCursor.getString(shelfRelCursor.getColumnIndex("sample_contents_id"));
                        BookFileHelper.getInstance(this.context).removeAll(sampleCont, storageDirs);
                        BookFileHelper.getInstance(this.context).deleteEditionFiles(this.context, sampleCont);
                        ContentValues cv = new ContentValues();
                        cv.put("sample_download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
                        cv.put("sample_downloaded_size", Integer.valueOf(-1));
                        cv.putNull("sample_contents_length");
                        cv.putNull("sample_etag");
                        cv.putNull("sample_log_sequence");
                        cv.put("sample_viewer_flg", Integer.valueOf(0));
                        cv.putNull("sample_download_file_format_type");
                        cv.putNull("sample_download_file_last_modified");
                        cv.putNull("sample_save_location_path");
                        this.database.update("book_title_volume", cv, whereClause.toString(), new String[]{sampleCont});
                        // A null promotion_sample counts as "0", so such volumes also have their
                        // DCF license removed.
                        String promotion_sample = shelfRelCursor.isNull(shelfRelCursor.getColumnIndex("promotion_sample")) ? "0" : shelfRelCursor.getString(shelfRelCursor.getColumnIndex("promotion_sample"));
                        if (promotion_sample.equals("0") && !shelfRelCursor.isNull(shelfRelCursor.getColumnIndex("drm_type"))) {
                            BookTitleModel.DRM drm_type = BookTitleModel.DRM.valueOf(shelfRelCursor.getString(shelfRelCursor.getColumnIndex("drm_type")));
                            if (BookTitleModel.DRM.DCF.equals(drm_type)) {
                                try {
                                    // lastCall is set before removeLicense so the DRM manager
                                    // knows which caller started the removal; a DrmException only
                                    // logs and the loop goes on.
                                    MarlinManager.getInstance().lastCall = LoginSource.ShelfManager_cleanSampleAfterSynchronization;
                                    MarlinManager.getInstance().removeLicense(MarlinManager.buildContentsId(titleId, volNo, false));
                                } catch (DrmException e) {
                                    Logger2.logException(e);
                                }
                            }
                        }
                        shelfRelCursor.moveToNext();
                    }
                    index++;
                }
                this.database.setTransactionSuccessful();
            }
        } catch (DatabaseException e2) {
            Logger2.logException(e2);
        } catch (SQLException e6) {
            Logger2.logException(e6);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (shelfRelCursor != null) {
                shelfRelCursor.close();
            }
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Returns non-empty contents ids of supported volumes in the order group whose download status
     * is STATUS_NORMAL or STATUS_DOWNLOAD_RESUME; any error is logged and whatever was gathered so
     * far is returned.
     */
    public final ArrayList getContentsIdsByOrderGroup(String orderGroup) {
        Cursor cursor = null;
        ArrayList contentsIds = new ArrayList();
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        if (this.database == null) {
            this.database = dbHelper.getWritableDatabase();
        }
        String[] selectionArgs = {orderGroup, "1", BookTitleModel.STATUS.STATUS_NORMAL.toString(), BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.toString()};
        try {
            cursor = this.database.rawQuery("select bt.contents_id from book_title_volume bt where bt.order_group = ? and bt.supported = ? and (bt.download_status = ? or bt.download_status = ?) ",
                    selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String contentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
                    if (!(contentsId == null || contentsId.equals(""))) {
                        contentsIds.add(contentsId);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contentsIds;
    }

    /**
     * Volumes in the sample shelf never count; otherwise more than one volume key, or a single
     * group-contents volume when useVolumeNumber is set, counts as related.
     */
    public final synchronized boolean hasRelatedVolumes(BookTitleModel targetInfo, boolean useVolumeNumber) {
        boolean hasRelatedVolumes = false;
        if (!isInSampleShelf(targetInfo.getContentsID())) {
            ArrayList relatedVolumeList = new ArrayList();
            loadVolumeKeys(targetInfo.getTitleID(), 1, relatedVolumeList, 0);
            if (relatedVolumeList.size() > 1 || (relatedVolumeList.size() == 1 && useVolumeNumber && ((BookTitleModel) relatedVolumeList.get(0)).isGroupContents(useVolumeNumber))) {
                hasRelatedVolumes = true;
            }
        }
        return hasRelatedVolumes;
    }
}
