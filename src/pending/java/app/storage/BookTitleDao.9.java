package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.display.TraceLog;
import app.error.DataAccessException;
import app.format.ContentsKindCompanion;
import app.format.EbookFormat;
import app.prefs.LockSettings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.SynchronizeModel;

// Stores synchronized shelf, bookmark and marker data and counts titles being downloaded.
public final class BookTitleDao extends ManagerBase {
    public static DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public int counter = 0;

    public static final String SQL_SELECT_VOLUME;

    public static final String INSERT_VOLUME_SQL;

    public static final String[] contentsColumns =
        {"contents_id", "purchase_date", "supported", "last_modified", "image_url", "current_file_last_modified",
            "download_file_last_modified", "current_file_format_type", "viewer_flg", "download_status", "drm_type"};

    /**
     * KEY selects the sections to apply. "shelf" must match exactly, while the other sections
     * match when their prefix appears anywhere in KEY. Each section runs in its own transaction,
     * and any exception is only printed.
     */
    public final void saveSyncData(final String KEY, final SynchronizeModel model) {

        // The helper is static and shared by all instances, while the database handle is per
        // instance. Both are opened lazily on first use.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        Cursor bookmarkcursor = null;
        try {
            if ("shelf".equals(KEY)) {
                int index;
                database.beginTransaction();
                // A null list leaves the shelves untouched. An empty list still deletes every user
                // shelf.
                if (model.getBookShelfList() != null) {
                    // Replace the user-defined shelves (ids above 9)
                    database.delete("book_shelf", "shelf_id > 9", null);
                    ArrayList<String[]> list = model.getBookShelfList();

                    for (final String[] shelf : list) {
                        final ContentValues cv = new ContentValues();
                        cv.put("shelf_id", shelf[0]);
                        cv.put("shelf_name", shelf[1]);
                        cv.put("shelf_attribute",
                            BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString());
                        cv.put("shelf_icon", "shelf");
                        cv.put("default_flg", "0");
                        cv.put("sort", "1");
                        cv.put("sort_mode", "1");
                        cv.put("user_list_order", shelf[2]);
                        cv.put("has_lock", String.valueOf(0));

                        database.insert("book_shelf", null, cv);
                    }
                }
                // Keep state is cleared for all volumes before the list is applied, so volumes
                // missing from the list end up unkept. The keep_date written here is a fixed
                // sentinel, not a real date.
                if (model.getKeepList() != null) {
                    ContentValues cv;
                    cv = new ContentValues();
                    cv.put("keep_flg", "0");
                    cv.put("keep_date", "9999-99-99T99:99:99");
                    // Reset the keep state of every volume
                    database.update("book_title_volume", cv, null, null);

                    final ArrayList<String[]> list = model.getKeepList();
                    for (final String[] keep : list) {
                        final String title = keep[0];
                        final String vol = keep[1];

                        cv = new ContentValues();
                        cv.put("keep_flg", "1");
                        cv.put("keep_date", keep[2]);
                        final String where = "title_id=? and vol_no=?";

                        database.update("book_title_volume", cv, where, new String[] {title, vol});
                    }
                }
                // Only relations outside the three special shelves are deleted and rebuilt, so
                // sample, recommend and free-reading contents keep their placement.
                if (model.getContentsShelfList() != null) {
                    // Rebuild the shelf relations, keeping those of the sample, recommend and free-reading shelves
                    String sqlDelete =
                        "delete from book_shelf_relation where shelf_id not in (select shelf_id from book_shelf " + " where shelf_attribute = 'SHELF_TYPE_SAMPLE'"
                            + "     or shelf_attribute = 'SHELF_TYPE_RECOMMEND'" + "     or shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString() + "')";

                    database.execSQL(sqlDelete);

                    String sqlTitleVolume = "";
                    String prevTitleId = "";
                    int listGroupOrder = 0;
                    int listOrder = 1;
                    final String sqlSelTitleVolume = "select vol_no from book_title_volume where title_id = ";

                    final ArrayList<String[]> list = model.getContentsShelfList();
                    for (final String[] item : list) {
                        // Consecutive items with the same title share one list_group_order. The
                        // list must therefore arrive grouped by title, or a title split across
                        // runs gets several group numbers.
                        if (!prevTitleId.equals(item[1])) {
                            prevTitleId = item[1];
                            listGroupOrder++;
                        }
                        // Only purchased volumes (purchase_date not null) get a relation row. A
                        // title with none is skipped, but it still used up a group number.
                        sqlTitleVolume = sqlSelTitleVolume + "? and purchase_date is not null ";
                        bookmarkcursor = database.rawQuery(sqlTitleVolume, new String[] {prevTitleId});

                        if (bookmarkcursor == null || bookmarkcursor.getCount() <= 0) {
                            if (bookmarkcursor != null && !bookmarkcursor.isClosed()) {
                                bookmarkcursor.close();
                            }
                            continue;
                        }

                        bookmarkcursor.moveToFirst();
                        for (index = 0; index < bookmarkcursor.getCount(); index++) {
                            final String vol = bookmarkcursor.getString(bookmarkcursor.getColumnIndex("vol_no"));

                            final ContentValues cv = new ContentValues();
                            cv.put("shelf_id", item[0]);

                            cv.put("title_id", prevTitleId);

                            cv.put("vol_no", vol);

                            // listOrder runs across all items and volumes without resetting. For
                            // example, two titles with 3 and 2 volumes get list_order 1 to 5, with
                            // group orders 1,1,1,2,2.
                            cv.put("list_order", listOrder);
                            cv.put("list_group_order", listGroupOrder);

                            database.insert("book_shelf_relation", null, cv);
                            bookmarkcursor.moveToNext();
                            listOrder++;
                        }
                        if (!bookmarkcursor.isClosed()) {
                            bookmarkcursor.close();
                        }
                    }
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            String bookmarksyncstr = null;

            // Each listed title and volume gets the model's revision. An existing reading_book row
            // is updated, otherwise a new one is inserted.
            if (KEY.indexOf("auto_bookmark") >= 0) {
                database.beginTransaction();
                if (model.getAutoBookMarkList() != null) {
                    if (model.getAutoBookMarkList().size() > 0) {
                        final ArrayList<String[]> list = model.getAutoBookMarkList();
                        for (final String[] item : list) {
                            final String title_id = item[0];
                            final String vol_id = item[1];

                            final ContentValues cv = new ContentValues();
                            cv.put("revision", model.getRevision_no());
                            final String where = "title_id=? AND vol_id=?";
                            bookmarkcursor = database.query("reading_book", new String[] {"revision"}, where,
                                new String[] {title_id, vol_id}, null, null, null);
                            // When the query returns no cursor, the item is skipped without
                            // writing anything.
                            if (bookmarkcursor != null && bookmarkcursor.getCount() > 0) {
                                database.update("reading_book", cv, "title_id=? AND vol_id=?", new String[] {title_id, vol_id});
                            } else if (bookmarkcursor != null) {
                                cv.put("title_id", title_id);
                                cv.put("vol_id", vol_id);
                                cv.put("revision", model.getRevision_no());
                                database.insert("reading_book", null, cv);
                            }
                            if (bookmarkcursor != null && !bookmarkcursor.isClosed()) {
                                bookmarkcursor.close();
                            }
                        }
                    }
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }

            if (KEY.indexOf("manual_bookmark") >= 0) {
                database.beginTransaction();
                // Title and volume ids follow the prefix, separated by underscores
                final int n1 = KEY.indexOf("_", 15) + 1;
                final int n2 = KEY.indexOf("_", n1);
                final int n3 = KEY.indexOf("_", n2 + 1);
                String title = KEY.substring(n1, n2);
                String vol;
                // When a third underscore follows, only the segment between the second and third
                // separator is the volume, and the rest of the key is ignored. This assumes title
                // ids contain no underscore.
                if (-1 != n3) {
                    vol = KEY.substring(n2 + 1, n3);
                } else {
                    vol = KEY.substring(KEY.lastIndexOf("_") + 1);
                }
                bookmarksyncstr = "delete from bookmarks where title_id = ? and vol_no = ?";
                database.execSQL(bookmarksyncstr, new Object[] {title, vol});

                // The delete above runs inside the same transaction. setTransactionSuccessful is
                // only reached when the volume row exists, so if it does not, endTransaction rolls
                // the delete back.
                if ((model.getManualBookMarkList() == null) || (model.getManualBookMarkList().size() <= 0)) {
                    // No bookmarks left: store a placeholder row for the volume
                    bookmarksyncstr =
                        "select contents_id from book_title_volume where title_id = ? and vol_no = ?";
                    bookmarkcursor = database.rawQuery(bookmarksyncstr, new String[] {title, vol});
                    if (bookmarkcursor != null && bookmarkcursor.getCount() > 0) {
                        bookmarkcursor.moveToFirst();
                        final String contentsidtmp =
                            bookmarkcursor.getString(bookmarkcursor.getColumnIndex("contents_id"));
                        if (!bookmarkcursor.isClosed()) {
                            bookmarkcursor.close();
                        }
                        bookmarkcursor = null;
                        bookmarksyncstr = "contents_id = ?";
                        bookmarkcursor =
                            database.query("bookmarks", new String[] {"bookmark_id"}, bookmarksyncstr,
                                new String[] {contentsidtmp}, null, null, null);
                        // A placeholder is written only when no bookmark with this contents id
                        // remains. The volume then keeps a row that carries the synced revision
                        // and is named with the current time.
                        if (bookmarkcursor != null && bookmarkcursor.getCount() <= 0) {
                            final long nowTime = System.currentTimeMillis();
                            final Date today = new Date(nowTime);
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            final String todayStr = sdf.format(today);
                            final ContentValues cv = new ContentValues();
                            cv.put("contents_id", contentsidtmp);
                            cv.put("title_id", title);
                            cv.put("vol_no", vol);
                            cv.put("bookmark_name", todayStr);
                            cv.put("ratio", "null");
                            cv.put("offset", "null");
                            cv.put("page_no", "null");
                            cv.put("text_head", "null");
                            cv.put("lastupdate", "null");
                            cv.put("flow_id", "null");
                            cv.put("flowIndex", "null");
                            cv.put("revision", model.getRevision_no());
                            cv.put("change_flg", "0");

                            database.insert("bookmarks", null, cv);
                        }
                        if (bookmarkcursor != null && !bookmarkcursor.isClosed()) {
                            bookmarkcursor.close();
                        }
                        database.setTransactionSuccessful();
                    }
                } else {
                    // When the volume cannot be found, bookmarks are still inserted, but with an
                    // empty contents id.
                    final ArrayList<String[]> list = model.getManualBookMarkList();
                    BookTitleModel mbook;
                    try {
                        mbook = findTitleVolume(title, vol);
                    } catch (final Exception e) {
                        mbook = null;
                        TraceLog.logException(e);
                    }
                    String contentsid = "";
                    if (mbook != null) {
                        contentsid = mbook.getContentsID();
                        mbook.getPublish_type_id();
                        mbook.getOneOfTheCurrentFileType();
                    } else {
                        final ContentsKindCompanion companion = EbookFormat.Companion;
                        contentsid = "";
                    }
                    // Each item needs at least 10 fields. Field 2 is the name, and fields 3 to 9
                    // are the position and update data.
                    for (final String[] item : list) {
                        final String offset = item[4];
                        final ContentValues cv = new ContentValues();
                        cv.put("contents_id", contentsid);
                        cv.put("title_id", title);
                        cv.put("vol_no", vol);
                        cv.put("bookmark_name", item[2]);
                        cv.put("ratio", item[3]);
                        cv.put("offset", offset);
                        cv.put("page_no", item[5]);
                        cv.put("text_head", item[6]);
                        cv.put("lastupdate", item[7]);
                        cv.put("flow_id", item[8]);
                        cv.put("flowIndex", item[9]);
                        cv.put("revision", model.getRevision_no());
                        cv.put("change_flg", "0");

                        database.insert("bookmarks", null, cv);
                    }
                    database.setTransactionSuccessful();
                }
                database.endTransaction();
            }

            if (KEY.indexOf("markermemo") >= 0) {
                database.beginTransaction();
                // Title and volume ids follow the prefix, separated by underscores
                final int n1 = KEY.indexOf("_", 10) + 1;
                final int n2 = KEY.indexOf("_", n1);
                final int n3 = KEY.indexOf("_", n2 + 1);
                final String title = KEY.substring(n1, n2);
                String vol;
                if (-1 != n3) {
                    vol = KEY.substring(n2 + 1, n3);
                } else {
                    vol = KEY.substring(KEY.lastIndexOf("_") + 1);
                }

                bookmarksyncstr = "delete from book_marker where title_id = ? and vol_no = ?";
                database.execSQL(bookmarksyncstr, new Object[] {title, vol});

                // Markers are deleted per title and volume. An empty or null list leaves a single
                // row with delete_reserved = 1 so the revision is still recorded, and nothing is
                // added if a marker row already exists.
                if ((model.getMarkerList() == null) || (model.getMarkerList().size() <= 0)) {
                    // No markers left: store a placeholder row flagged as deleted
                    bookmarksyncstr =
                        "title_id = ?  and vol_no = ? ";
                    bookmarkcursor = database.query("book_marker", new String[] {"marker_id"}, bookmarksyncstr,
                        new String[] {title, vol}, null, null, null);
                    if (bookmarkcursor != null && bookmarkcursor.getCount() <= 0) {
                        final ContentValues cv = new ContentValues();
                        cv.put("title_id", title);
                        cv.put("vol_no", vol);
                        cv.put("marker_string", "");
                        cv.put("marker_startoffset", "null");
                        cv.put("marker_endoffset", "null");
                        cv.put("marker_pos", "null");
                        cv.put("update_date", "null");
                        cv.put("marker_flowid", "null");
                        cv.put("marker_index", "null");
                        cv.put("marker_memo", "");
                        cv.put("marker_revision", model.getRevision_no());
                        cv.put("marker_update_flg", "0");
                        cv.put("delete_reserved", "1");

                        database.insert("book_marker", null, cv);
                    }
                    if (bookmarkcursor != null && !bookmarkcursor.isClosed()) {
                        bookmarkcursor.close();
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } else {
                    final ArrayList<String[]> list = model.getMarkerList();
                    for (final String[] item : list) {
                        final String marker_startoffset = item[3];
                        final String marker_endoffset = item[4];

                        final ContentValues cv = new ContentValues();
                        // Rows take their title and volume from the item, not from the ids parsed
                        // out of KEY. The two are expected to match, or the delete above will not
                        // clear these rows on the next sync.
                        cv.put("title_id", item[0]);
                        cv.put("vol_no", item[1]);
                        cv.put("marker_string", item[2]);
                        cv.put("marker_startoffset", marker_startoffset);
                        cv.put("marker_endoffset", marker_endoffset);
                        cv.put("marker_pos", item[5]);
                        cv.put("update_date", item[6]);
                        cv.put("marker_flowid", item[7]);
                        cv.put("marker_index", item[8]);
                        // A memo is present only in 10-field items. Shorter items get an empty
                        // memo. Every item needs at least 9 fields, or indexing throws and the
                        // catch below ends the save.
                        if (item.length == 10) {
                            cv.put("marker_memo", item[9]);
                        } else {
                            cv.put("marker_memo", "");
                        }
                        cv.put("marker_revision", model.getRevision_no());
                        cv.put("marker_update_flg", "0");
                        cv.put("delete_reserved", "0");

                        database.insert("book_marker", null, cv);
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }

            if (bookmarkcursor != null && !bookmarkcursor.isClosed()) {
                bookmarkcursor.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (bookmarkcursor != null && !bookmarkcursor.isClosed()) {
                bookmarkcursor.close();
            }
        }
    }

    // Counts the titles on unlocked shelves that are downloading or partly downloaded
    public final int countDownloadingTitles() throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT bs.shelf_id, bs.shelf_name, bs.shelf_attribute, bs.shelf_icon, bs.default_flg");
        sql.append(", bt.contents_id, bt.title_id, bt.vol_no, bt.title_name, bt.title_vol_name, bt.author_name");
        sql.append(", bt.current_file_format_type, bt.current_file_last_modified, ");
        sql.append("bt.download_file_format_type, bt.read_expiration, bt.download_file_last_modified, ");
        sql.append("bt.file_redownload_alert_status, bt.has_series, bt.supported, bt.image_url, ");
        sql.append("bs.user_list_order AS list_order , 1 AS shelf_group_title_num, 1 AS group_title_num");
        sql.append(", " + buildNonNegativeSql("bt", "downloaded_size") + " AS downloaded_size");
        sql.append(buildStatusSelectClause("bt", ShelfListKind.LIST_GROUP));

        // Only purchased, unkept volumes on regular shelves are counted.
        final StringBuilder where = new StringBuilder();
        where.append(" FROM book_shelf bs, book_title_volume bt, book_shelf_relation bsr ");
        where.append("WHERE bs.shelf_id = bsr.shelf_id AND bsr.title_id = bt.title_id AND bsr.vol_no = bt.vol_no ");
        where.append("AND bt.purchase_date IS NOT NULL AND bt.keep_flg = 0 ");
        where.append("AND bs.shelf_id NOT IN ");

        where.append("("
            + getSampleShelfId() + "," + getRecommendShelfId() + ","
            + getFreeReadingShelfId() + ")");

        // While the lock is enabled, volumes on locked shelves are not counted.
        if (LockSettings.getInstance().lockEnabled) {
            where.append(" AND bs.has_lock = 0");
        }

        where.append(" AND (bt.download_status = '" + BookTitleModel.STATUS.STATUS_DOWNLOADING + "'");
        where.append(" OR (bt.downloaded_size > 0");
        where.append(" AND bt.download_status <> '" + BookTitleModel.STATUS.STATUS_NORMAL + "'))");

        where.append(buildOrderClause(1, SortOrder.ORDER_BY_DL_START_DATE));

        Cursor cursor = null;

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            // The count does not depend on the cursor position, so the moveToFirst result is not
            // checked.
            cursor = database.rawQuery(sql.append(where).append(";").toString(), null);
            cursor.moveToFirst();
            return cursor.getCount();
        } catch (final OutOfMemoryError e) {
            e.toString();
            TraceLog.onOutOfMemory();
        } catch (final SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }
}
