package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import app.db.DatabaseException;
import app.display.DateFormatType;
import app.display.DateUtil;
import app.display.Logger2;
import app.prefs.LockSettings;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookShelfModel.SHELF_TYPE;
import jp.telbevo.reader.model.BookTitleModel;
import lombok.SneakyThrows;

public final class BookDatabase extends BookDatabaseBase {
    public static jp.telbevo.reader.control.helper.DatabaseHelper dbHelper;
    public static final String[] VOLUME_STATUS_COLUMNS = {"contents_id", "purchase_date", "supported", "last_modified", "image_url",
            "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg",
            "download_status", "drm_type"};
    public static final String DELETE_SHELF_RELATION_SQL;
    public static final String insertRelationSql;
    public static final String DELETE_SHELF_VOL_SQL;
    public static final String DELETE_VOLUME_SQL;
    public static final String SHELF_IDS_PURCHASED_SQL;
    public static final String SQL_SELECT_VOLUME;
    public SQLiteDatabase database;
    public int counter = 0;
    public int insertCount = 0;

    public static String caseOrderClause(String column, String sort) {
        // Sorts empty or NULL values after every real value by replacing them with the blob x'ff',
        // since SQLite orders blobs after text. The column name is concatenated as given, so it
        // must be a literal column expression.
        return " CASE WHEN " + column + " = \"\" OR " + column + " IS NULL THEN x'ff' ELSE " + column + " END " + sort + " ";
    }

    public static String kanaOrderClause(String column, String sort) {
        // column is a prefix such as a table alias with its dot, for example "bt." giving
        // "bt.title_kana".
        return caseOrderClause(column + "title_kana", sort);
    }

    /**
     * Returns a map of shelf id to the number of volumes on that shelf, leaving out recommend and
     * free-reading shelves and kept volumes, and leaving out locked shelves when the lock setting
     * is on. Returns null, not an empty map, when the query gives no rows.
     */
    public final HashMap countContentsPerShelf(ListScope listScope) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(this.context);
        }
        StringBuilder sql = new StringBuilder();
        sql.append("select bs.shelf_id as shelf_id, count(*) as contents_num ");
        sql.append("  from book_shelf bs, book_title_volume bt, book_shelf_relation bsr");
        sql.append("  where bsr.title_id = bt.title_id and bsr.vol_no = bt.vol_no ");
        sql.append("   and bsr.shelf_id = bs.shelf_id ");
        sql.append("   and (bs.shelf_attribute <> '" + SHELF_TYPE.SHELF_TYPE_RECOMMEND + "'");
        sql.append("   and  bs.shelf_attribute <> '" + SHELF_TYPE.SHELF_TYPE_FREEREADING + "')");
        sql.append("   and bt.keep_flg = 0 ");
        // With the lock setting on, locked shelves are left out of the counts entirely.
        if (LockSettings.getInstance().lockEnabled) {
            sql.append("   and bs.has_lock = 0");
        }
        sql.append(" group by bs.shelf_id ");
        switch (listScope) {
            case LIST_ALL: {
                // The second select counts volumes with keep_flg = 1 across all shelves and
                // reports them under the single keep box id, so kept volumes show up only as the
                // keep box total and not under their own shelves.
                sql.append("union ");
                StringBuilder keepSelect = new StringBuilder().append("select ");
                // insertCount is reused as a cache of the keep box shelf id; 0 means not yet
                // looked up, so a keep box whose shelf_id is 0 would be queried again on every
                // call.
                int keepShelfId = this.insertCount;
                if (keepShelfId == 0) {
                    // look up the keep box shelf and cache its id once found
                    if (dbHelper == null) {
                        dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(this.context);
                    }
                    String[] keepArgs = {SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString()};
                    Cursor keepCursor = null;
                    try {
                        if (this.database == null) {
                            this.database = dbHelper.getWritableDatabase();
                        }
                        keepCursor = this.database.rawQuery("select shelf_id, shelf_attribute    from book_shelf    where shelf_attribute=?",
                                keepArgs);
                        if (keepCursor != null && keepCursor.getCount() > 0) {
                            keepCursor.moveToFirst();
                            keepShelfId = keepCursor.getInt(0);
                            this.insertCount = keepShelfId;
                        }
                    } catch (SQLException e) {
                        throw new DatabaseException((Throwable) e);
                    } finally {
                        if (keepCursor != null) {
                            keepCursor.close();
                        }
                    }
                }
                // When no keep box shelf exists, keepShelfId stays 0 and the union row is still
                // emitted under shelf_id 0, carrying the count of volumes with keep_flg = 1.
                sql.append(keepSelect.append(keepShelfId).append(" as shelf_id, count(*) as contents_num ").toString());
                sql.append("  from book_shelf bs, book_title_volume bt, book_shelf_relation bsr");
                sql.append("  where bsr.title_id = bt.title_id and bsr.vol_no = bt.vol_no ");
                sql.append("   and bsr.shelf_id = bs.shelf_id ");
                sql.append("   and bt.keep_flg = 1 ");
                break;
            }
            // The having clause follows the group by of the first select, so only shelves with at
            // least 5000 non-kept volumes are returned; the keep box row is never produced in this
            // scope.
            case LIST_OVER_5000:
                sql.append(" having contents_num >= 5000 ");
                break;
            default:
                break;
        }
        // For LIST_ALL, order by applies to the whole union result, so the keep box row is sorted
        // by its id among the other shelves.
        sql.append(" order by shelf_id ");
        Cursor cursor = null;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            cursor = this.database.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                HashMap shelfIdCountMap = new HashMap();
                cursor.moveToFirst();
                int i = 0;
                while (i < cursor.getCount()) {
                    int shelfId = cursor.getInt(cursor.getColumnIndex("shelf_id"));
                    int contentsNum = cursor.getInt(cursor.getColumnIndex("contents_num"));
                    shelfIdCountMap.put(Integer.valueOf(shelfId), Integer.valueOf(contentsNum));
                    cursor.moveToNext();
                    i++;
                }
                return shelfIdCountMap;
            }
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the highest related_pay_max_vol_no for the title as a string. IFNULL makes it ""
     * rather than null when the title has no volumes or all values are NULL, because MAX on no
     * rows still yields one row. Returns null only on an SQL error, which is logged instead of
     * thrown.
     */
    public final String getRelatedPayMaxVolNo(String title_id) {
        Cursor cursor = null;
        if (dbHelper == null) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(this.context);
        }
        String related_pay_max_vol_no = null;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            String[] columns = new String[]{"IFNULL(MAX(related_pay_max_vol_no),'') as related_pay_max_vol_no"};
            String[] selectionArgs = new String[]{title_id};
            cursor = this.database.query("book_title_volume", columns, "title_id = ?", selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                related_pay_max_vol_no = cursor.getString(cursor.getColumnIndex("related_pay_max_vol_no"));
            }
            return related_pay_max_vol_no;
        } catch (SQLException e) {
            Logger2.logException(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns, in disp_order and then vol_no order, the contents ids of the title's purchased, not
     * yet kept volumes, setting keep_flg to 1 on each as it goes. A purchase date counts as set
     * only when it is non-blank after trimming.
     */
    public final synchronized ArrayList getPurchasedContentsIds(SQLiteDatabase db, String titleId) throws DatabaseException {
        ArrayList contentsIds = new ArrayList<>();
        String[] selectionArgs = {titleId};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select contents_id, title_id, vol_no from book_title_volume where title_id = ?   and keep_flg = 0   and trim(ifnull(purchase_date,'')) <> '' order by disp_order, vol_no",
                    selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String contentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
                    updateKeepFlag(db, cursor.getString(cursor.getColumnIndex("title_id")),
                            cursor.getString(cursor.getColumnIndex("vol_no")), 1);
                    contentsIds.add(contentsId);
                    cursor.moveToNext();
                }
            }
            // This runs even when no purchased volumes were found, so the title's unpurchased rows
            // are removed in every case. The cursor was opened before the keep flags changed, so
            // those updates do not alter the rows being walked.
            deleteNotPurchasedRecords(db, titleId);
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentsIds;
    }

    @SneakyThrows
    public final synchronized void updateTitleVolume(BookTitleModel model, boolean updateViewerFlg) {
        if (dbHelper == null) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(this.context);
        }
        String[] whereArgs = new String[]{model.getTitleID(), model.getVolNo()};
        String[] columns = new String[]{"contents_id", "sample_contents_id", "title_id", "vol_no"};
        Cursor cursor = null;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            this.database.beginTransaction();
            cursor = this.database.query("book_title_volume", columns, "title_id= ? and vol_no= ?", whereArgs, "", "", "");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues cv = new ContentValues();
                cv.put("title_id", model.getTitleID());
                cv.put("title_name", model.getTitle());
                cv.put("image_url", model.getImageURL());
                cv.put("author_name", model.getAuthorName());
                cv.put("title_vol_name", model.getContentsName());
                cv.put("vol_no", model.getVolNo());
                // A category of -1 is stored as 0.
                if (model.getCategory_id() == -1) {
                    cv.put("category_id", Integer.valueOf(0));
                } else {
                    cv.put("category_id", Integer.valueOf(model.getCategory_id()));
                }
                cv.put("publisher_name", model.getCompany());
                // When the model has no purchase date, the stored purchase_date is left as it is
                // rather than cleared.
                if (model.getPurchaseDate() != null) {
                    java.sql.Date purchaseDate = model.getPurchaseDate();
                    Date baseDate = DateUtil.baseDate;
                    cv.put("purchase_date", DateFormatType.ISO.getSimpleDateFormat().format(purchaseDate));
                }
                cv.put("publish_type", model.getPublish_type_id());
                String contents_id = cursor.getString(cursor.getColumnIndex("contents_id"));
                String sample_contents_id = cursor.getString(cursor.getColumnIndex("sample_contents_id"));
                if (contents_id != null && contents_id.equals(model.getContentsID())) {
                    cv.put("download_status", model.getStatus().toString());
                    cv.put("file_size", Long.valueOf(model.getSize()));
                    cv.put("downloaded_size", Long.valueOf(model.getDownloaded_size()));
                    cv.put("contents_length", model.getContentsLength());
                    // viewer_flg is only ever raised to 1 here, never cleared, and only when the
                    // caller asks for it.
                    if (model.getViewer_flg() == 1 && updateViewerFlg) {
                        cv.put("viewer_flg", Integer.valueOf(model.getViewer_flg()));
                    }
                    cv.put("etag", model.getEtag());
                    cv.put("download_file_format_type", Integer.valueOf(model.getDownloadFileFormatType().getFormatType()));
                    cv.put("download_file_last_modified", model.getDownloadFileLastModified());
                    cv.put("file_redownload_alert_status", Integer.valueOf(model.getFileRedownloadAlertStatus()));
                    if (model.getDownloadStartDate() == null) {
                        cv.putNull("download_start_date");
                    } else {
                        cv.put("download_start_date", model.getDownloadStartDate());
                    }
                    cv.put("check_already_read", Boolean.valueOf(model.getCheckAlreadyRead()));
                    if (model.getSaveLocationPath() == null) {
                        cv.putNull("save_location_path");
                    } else {
                        cv.put("save_location_path", model.getSaveLocationPath());
                    }
                    if (model.getDrm_type() == null) {
                        cv.putNull("drm_type");
                    } else {
                        cv.put("drm_type", model.getDrm_type().toString());
                    }
                } else if (sample_contents_id != null && sample_contents_id.equals(model.getContentsID())) {
                    cv.put("sample_download_status", model.getStatus().toString());
                    cv.put("sample_file_size", Long.valueOf(model.getSize()));
                    cv.put("sample_downloaded_size", Long.valueOf(model.getDownloaded_size()));
                    cv.put("sample_contents_length", model.getContentsLength());
                    if (model.getViewer_flg() == 1 && updateViewerFlg) {
                        cv.put("sample_viewer_flg", Integer.valueOf(model.getViewer_flg()));
                    }
                    cv.put("sample_etag", model.getEtag());
                    cv.put("sample_download_file_format_type", Integer.valueOf(model.getSampleDownloadFileFormatType().getFormatType()));
                    cv.put("sample_download_file_last_modified", model.getSampleDownloadFileLastModified());
                    cv.put("sample_file_redownload_alert_status", Integer.valueOf(model.getSampleFileRedownloadAlertStatus()));
                    if (model.getDownloadStartDate() == null) {
                        cv.putNull("sample_download_start_date");
                    } else {
                        cv.put("sample_download_start_date", model.getDownloadStartDate());
                    }
                    if (model.getSaveLocationPath() == null) {
                        cv.putNull("sample_save_location_path");
                    } else {
                        cv.put("sample_save_location_path", model.getSaveLocationPath());
                    }
                    if (model.getDrm_type() == null) {
                        cv.putNull("sample_drm_type");
                    } else {
                        cv.put("sample_drm_type", model.getDrm_type().toString());
                    }
                }
                this.database.update("book_title_volume", cv, "title_id= ? and vol_no= ?", whereArgs);
            }
            // This is marked successful even when no row matched, so the transaction always
            // commits unless an SQLException is thrown.
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            // endTransaction is guarded by inTransaction so that a failure in getWritableDatabase,
            // before beginTransaction, does not end a transaction that was never started.
            SQLiteDatabase db = this.database;
            if (db != null && db.inTransaction()) {
                this.database.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The shelf is looked up by id. With no matching row, moveToFirst fails and the column reads
     * on the empty cursor throw rather than returning an empty model. SHELF_TYPE.valueOf also
     * throws if the stored attribute is not an enum name.
     */
    public final synchronized BookShelfModel getShelf(int shelf_id) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(this.context);
        }
        BookShelfModel model = new BookShelfModel();
        String[] columns = {"shelf_id", "shelf_name", "shelf_attribute", "shelf_icon", "user_list_order", "default_flg",
                "has_lock"};
        String selection = "shelf_id =?";
        String[] selectionArgs = new String[]{String.valueOf(shelf_id)};
        String groupBy = "";
        String having = "";
        String table = "book_shelf";
        String sortPrf = "shelf_attribute,shelf_id";
        Cursor cursor = null;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            cursor = this.database.query(table, columns, selection, selectionArgs, groupBy, having, sortPrf);
            if (cursor != null) {
                cursor.moveToFirst();
                model.setId(cursor.getInt(0));
                model.setShelfName(cursor.getString(1));
                model.setAttribute(SHELF_TYPE.valueOf(cursor.getString(2)));
                model.setIcon(cursor.getString(3));
                model.setUserListOrder(cursor.getInt(4));
                model.setDefault(cursor.getInt(5));
                model.setHasLock(cursor.getInt(6));
            }
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * For every purchased volume of the title, including kept ones, the shelf relation is
     * rewritten with listGroupOrder, and the contents ids are returned in disp_order and then
     * vol_no order. The three statements are compiled once and reused for every row, then closed
     * in finally.
     */
    public final synchronized ArrayList reorderContents(SQLiteDatabase db, String titleId, int listGroupOrder) throws DatabaseException {
        ArrayList contentsIds = new ArrayList<>();
        String[] selectionArgs = {titleId};
        Cursor cursor = null;
        SQLiteStatement deleteStatement = null;
        SQLiteStatement insertStatement = null;
        SQLiteStatement updateStatement = null;
        try {
            deleteStatement = db.compileStatement(DELETE_SHELF_RELATION_SQL);
            insertStatement = db.compileStatement(insertRelationSql);
            updateStatement = db.compileStatement("UPDATE book_shelf_relation SET list_group_order = ?  WHERE title_id = ?  AND shelf_id = ?");
            cursor = db.rawQuery("select contents_id, vol_no from book_title_volume where title_id = ?   and trim(ifnull(purchase_date,'')) <> '' order by disp_order, vol_no",
                    selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String contentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
                    updateShelfRelation(db, deleteStatement, insertStatement, updateStatement, titleId,
                            cursor.getString(cursor.getColumnIndex("vol_no")), listGroupOrder);
                    contentsIds.add(contentsId);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (deleteStatement != null) {
                deleteStatement.close();
            }
            if (insertStatement != null) {
                insertStatement.close();
            }
            if (updateStatement != null) {
                updateStatement.close();
            }
        }
        return contentsIds;
    }

    public final void updateBookmarkRevision(String titleID, String revision) {
        if (dbHelper == null) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(this.context);
        }
        if (this.database == null) {
            this.database = dbHelper.getWritableDatabase();
        }
        String tmp = titleID;
        // titleID is a composite key. The search for the first '_' starts at index 15, so any
        // underscores before that are skipped. The title is the text between the first and second
        // '_' found, and the volume is the text between the second and third, or the text after
        // the last '_' when there is no third. For example, a 15-character prefix followed by
        // "_T1_3_x" gives title "T1" and volume "3".
        int ix = tmp.indexOf("_", 15);
        int ix2 = tmp.indexOf("_", ix + 1);
        int ix3 = tmp.indexOf("_", ix2 + 1);
        String title = tmp.substring(ix + 1, ix2);
        String vol = -1 != ix3 ? tmp.substring(ix2 + 1, ix3) : tmp.substring(tmp.lastIndexOf("_") + 1);
        try {
            ContentValues cv = new ContentValues();
            cv.put("revision", revision);
            cv.put("change_flg", "0");
            String sql = "title_id=? and vol_no=?";
            this.database.update("bookmarks", cv, sql, new String[]{title, vol});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With acquaintShelf set, only the sample shelf is matched. Otherwise the sample, recommend
     * and free-reading shelves are excluded. If the volume sits on several matching shelves, the
     * first row returned is used. When nothing matches, an empty BookShelfModel is returned rather
     * than null.
     */
    public final synchronized BookShelfModel getShelfForTitleVolume(String titleID, String volNo, boolean acquaintShelf) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper(this.context);
        }
        BookShelfModel shelfModel = new BookShelfModel();
        StringBuilder sql = new StringBuilder();
        sql.append("select bs.shelf_id").append(",bs.shelf_name").append(",bs.shelf_attribute").append(",bs.shelf_icon").append(",bs.default_flg").append(",bs.sort").append(",bs.sort_mode").append(",bs.user_list_order").append(",bs.has_lock ").append("    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr ").append("   where bs.shelf_id = bsr.shelf_id ");
        int msgShelfId = getSampleShelfId();
        int recommendShelfId = getRecommendShelfId();
        int freeReadingShelfId = getFreeReadingShelfId();
        if (acquaintShelf) {
            // The shelf ids are appended as integers, so only titleID and volNo go through bind
            // arguments.
            sql.append(" and bs.shelf_id == ").append(msgShelfId).append(" ");
        } else {
            sql.append(" and bs.shelf_id != ").append(msgShelfId).append(" ");
            sql.append(" and bs.shelf_id != ").append(recommendShelfId).append(" ");
            sql.append(" and bs.shelf_id != ").append(freeReadingShelfId).append(" ");
        }
        sql.append("     ").append("and bsr.title_id = bt.title_id ").append("     and bt.title_id = ? ").append("     and bsr.vol_no = bt.vol_no").append("     and bt.vol_no = ? ");
        if (LockSettings.getInstance().lockEnabled) {
            sql.append("     and bs.has_lock = 0");
        }
        String[] selectionArgs = new String[]{titleID, volNo};
        Cursor cursor = null;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            cursor = this.database.rawQuery(sql.toString(), selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                shelfModel.setShelfName(cursor.getString(cursor.getColumnIndex("shelf_name")));
                shelfModel.setId(cursor.getInt(cursor.getColumnIndex("shelf_id")));
                shelfModel.setDefault(cursor.getInt(cursor.getColumnIndex("default_flg")));
                shelfModel.setUserListOrder(cursor.getInt(cursor.getColumnIndex("user_list_order")));
                shelfModel.setAttribute(SHELF_TYPE.valueOf(cursor.getString(cursor.getColumnIndex("shelf_attribute"))));
                shelfModel.setIcon(cursor.getString(cursor.getColumnIndex("shelf_icon")));
                shelfModel.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                shelfModel.setSortMode(cursor.getInt(cursor.getColumnIndex("sort_mode")));
                shelfModel.setHasLock(cursor.getInt(cursor.getColumnIndex("has_lock")));
            }
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shelfModel;
    }
}
