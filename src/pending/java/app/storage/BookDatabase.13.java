package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.display.TraceLog;
import app.errors.DataAccessException;
import java.util.ArrayList;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

// Book database access: shelf contents, the sample shelf and user list ordering.
public final class BookDatabase extends BookDatabaseBase {

    public int counter = 0;
    public static DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public static final int SHELF_FILTER_NORMAL;
    public static final String SHELF_IDS_FOR_TITLE_SQL;

    public static final String DELETE_READING_BOOK_SQL;

    public static final String BACKUP_SHELF_QUERY;

    public static final String BACKUP_DOWNLOAD_QUERY;

    public static final String UPDATE_KEEP_SQL;
    public static final String BACKUP_KEEP_QUERY;

    public static final String[] contentsColumns = { "contents_id", "purchase_date",
            "supported", "last_modified", "image_url",
            "current_file_last_modified", "download_file_last_modified",
            "current_file_format_type",
            "viewer_flg", "download_status", "drm_type" };

    public static final String SQL_SELECT_VOLUME;

    public static final String CATEGORY_KEY;

    /**
     * Returns false on query error as well as when no purchased volume row exists for the id.
     */
    public final boolean isPurchased(String contents_id) {
        boolean r = false;
        String[] on = { contents_id };
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT COUNT(*) FROM book_title_volume WHERE contents_id = ? AND purchase_date IS NOT NULL", on);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                if (c.getInt(0) > 0) {
                    r = true;
                }
            }
        } catch (SQLException e) {
            r = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return r;
    }

    public final synchronized BookShelfModel loadShelfBooks(int shelfId, SortOrder sortOrder, int groupNum)
            throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT bt.title_id, bt.vol_no, bt.freader, bt.related_pay_title_id, bt.has_series, bt.sequel_arrival, bt.read_expiration, bt.supported "
                + ", bt.contents_id, bt.viewer_flg, bt.download_file_format_type, bt.download_file_last_modified, bt.file_redownload_alert_status, bt.current_file_format_type, bt.current_file_last_modified "
                + ", bt.sample_contents_id, bt.sample_viewer_flg, bt.sample_download_file_format_type, bt.sample_download_file_last_modified, bt.sample_file_redownload_alert_status, bt.current_sample_file_format_type, bt.current_sample_file_last_modified "
                + ", bt.image_url, bt.promotion_sample, min_viewer_flg, group_title_num");
        String addTitleInfo = "";
        if (sortOrder != SortOrder.ORDER_BY_USER_SETTING) {
            addTitleInfo = ", bt.title_name, bt.author_name, bt.title_vol_name ";
        }
        sql.append(addTitleInfo);
        if (sortOrder == SortOrder.ORDER_BY_DL_SIZE) {
            sql.append(buildSelectColumns(sortOrder, "bt2", ShelfListKind.LIST_SHELF));
        } else {
            sql.append(", bt.file_size, bt.contents_length, bt.download_status, bt.downloaded_size, bt.download_start_date");
            sql.append(", bt.sample_file_size, bt.sample_contents_length, bt.sample_download_status, bt.sample_downloaded_size");
        }
        int recommendshelfId = getRecommendShelfId();
        int sampleShelfId = getSampleShelfId();
        int freeReadingShelfId = getFreeReadingShelfId();
        int selectViewMode = PreferenceStore.getInstance().getInt2("select_view_mode", 0, PreferenceKey.SHELF_PREFERNCE);

        if (selectViewMode != 0 && shelfId != recommendshelfId) {
            appendOrderColumn(sql, sortOrder, ShelfListKind.LIST_SHELF);
        } else if (shelfId == freeReadingShelfId) {
            appendOrderColumn(sql, sortOrder, ShelfListKind.LIST_SHELF);
        }

        sql.append(" FROM book_title_volume bt, book_shelf_relation bsr ");

        sql.append(", ");
        if (shelfId == freeReadingShelfId) {

            // The free-reading shelf has no shelf_id in its source table, so the bound shelfId is
            // selected as a constant; the outer join on bt2.shelf_id = bsr.shelf_id then needs
            // that value to match.
            sql.append("(SELECT DISTINCT ? AS shelf_id, bt.title_id"
                    + ", bt.viewer_flg AS min_viewer_flg, purchase_date AS latest_purchase_date,")
                    .append(getDisplayOrderSql() + "||bt.vol_no AS title_order,")
                    .append(" 1 AS group_title_num, reading_date ");
        } else {
            sql.append("(SELECT shelf_id, bt.title_id")
                    .append(", MIN(bt.viewer_flg) AS min_viewer_flg, MAX(purchase_date) AS latest_purchase_date,")
                    .append(buildGroupOrderSql(context));
        }

        if (sortOrder == SortOrder.ORDER_BY_DL_SIZE) {

            sql.append(buildSizeSumSql());

            sql.append(buildStatusCountSql());
        }

        if (shelfId == freeReadingShelfId) {

            sql.append(" FROM book_title_volume bt, book_free_reading bfr ")
                    .append(" WHERE bt.title_id = bfr.title_id AND bt.vol_no = bfr.vol_no ")
                    .append(" AND reading_date IS NOT NULL ");
        } else {
            sql.append(" FROM book_title_volume bt, book_shelf_relation bsr ")
                    .append(" WHERE bsr.shelf_id = ? ")
                    .append(" AND bt.title_id = bsr.title_id AND bt.vol_no = bsr.vol_no ")
                    .append(" AND keep_flg = 0 ");

        }

        // Overrides the caller's sort order and group count for the special shelves after the
        // SELECT part is built, so the column list reflects the requested order while ORDER BY
        // uses the forced one.
        int groupNumTemp;
        if (shelfId == sampleShelfId) {
            // the sample shelf is always ordered by user setting
            sortOrder = SortOrder.ORDER_BY_USER_SETTING;
            groupNumTemp = 0;
        } else if (shelfId == recommendshelfId) {
            sortOrder = SortOrder.ORDER_BY_RECOMMEND;
            groupNumTemp = 0;
        } else if (shelfId == freeReadingShelfId) {
            sortOrder = SortOrder.ORDER_BY_READING_DATE;
            groupNumTemp = 1;
        } else {

            sql.append(" AND bt.purchase_date IS NOT NULL ");
            groupNumTemp = groupNum;
        }

        // Free-reading rows are one per volume (group_title_num is 1), so grouping by title is
        // skipped only for that shelf.
        if (shelfId != freeReadingShelfId) {

            sql.append(" GROUP BY bt.title_id ");
        }

        sql.append(" LIMIT 5000")
                .append(" ) bt2 ")
                .append(" WHERE bt.title_id = bt2.title_id AND (" + getDisplayOrderSql() + "||bt.vol_no) = bt2.title_order ")
                .append(" AND bt2.shelf_id = bsr.shelf_id ")
                .append(" AND bt.title_id = bsr.title_id AND bt.vol_no = bsr.vol_no ")
                .append(buildOrderClause(groupNumTemp, sortOrder));

        BookShelfModel shelfModel = new BookShelfModel();
        ArrayList<BookTitleModelSmall> book_list = new ArrayList<BookTitleModelSmall>();
        // The single bind value feeds both the book_shelf lookup and the one "?" in the main
        // query, which sits in the subquery's SELECT for the free-reading shelf or in its WHERE
        // for every other shelf.
        String[] bind = new String[] { String.valueOf(shelfId) };

        Cursor c = null;
        try {

            // Checked after the override above, so shelf ordering is rejected only for ordinary
            // shelves that still carry it.
            if (sortOrder == SortOrder.ORDER_BY_SHELF)
                throw new DataAccessException();

            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            Cursor c2 = null;
            try {
                c2 = database.rawQuery("SELECT * FROM book_shelf WHERE shelf_id = ?", bind);

                // An unknown shelf id returns an empty book list without running the main query.
                if (c2 != null && c2.getCount() > 0) {

                    c2.moveToFirst();
                    readShelfModel(c2, shelfModel);
                } else {
                    shelfModel.setSmallBooks(book_list);
                    return shelfModel;
                }
            } catch (SQLException e) {
                throw new DataAccessException(e);
            } finally {
                if (c2 != null) {
                    c2.close();
                }
            }
            c = database.rawQuery(sql.toString(), bind);
            if (c == null || c.getCount() <= 0) {
                shelfModel.setSmallBooks(book_list);
            } else {
                BookTitleModelSmall.ColumnIndex index = new BookTitleModelSmall.ColumnIndex(c);
                c.moveToFirst();
                boolean isKanaOrder = (sortOrder == SortOrder.ORDER_BY_TITLE_KANA || sortOrder == SortOrder.ORDER_BY_AUTHOR_NAME_KANA);
                int good = 0;
                String categoryTmp = null;

                for (int i = 0; i < c.getCount(); i++) {

                    // Category headings are inserted whenever a view mode is set, except on the
                    // recommend shelf; the free-reading shelf always gets them, which matches the
                    // order column added to the SELECT under the same conditions.
                    if (selectViewMode != 0 && shelfId != recommendshelfId) {

                        String checkString = c.getString(c.getColumnIndex(CATEGORY_KEY));
                        categoryTmp = appendCategoryTitle(book_list, isKanaOrder, checkString, categoryTmp, c, sortOrder);
                    } else if (shelfId == freeReadingShelfId) {

                        String checkString = c.getString(c.getColumnIndex(CATEGORY_KEY));
                        categoryTmp = appendCategoryTitle(book_list, isKanaOrder, checkString, categoryTmp, c, sortOrder);
                    }
                    final BookTitleModelSmall book = new BookTitleModelSmall();
                    boolean isSample = (shelfId == sampleShelfId || shelfId == recommendshelfId) ? true : false;
                    readSmallTitle(c, book, index, isSample);
                    book_list.add(book);
                    c.moveToNext();
                    // Caps the result by total volumes rather than rows: a row grouping 40 titles
                    // adds 40, so reading stops once the running sum passes 5000.
                    if ((good += book.getGroupTitleNum()) > 5000) {
                        break;
                    }
                }
                // A category heading left last has no books under it, so it is dropped; only one
                // trailing heading is removed.
                if (book_list.size() > 0 && book_list.get(book_list.size() - 1).isCategoryTitle()) {
                    book_list.remove(book_list.size() - 1);
                }
                shelfModel.setSmallBooks(book_list);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return shelfModel;
    }

    public final void compactUserListOrder(final BookShelfModel deletedBookShelf) throws DataAccessException {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        ContentValues data = new ContentValues();

        // Only user-created normal shelves hold a user list order slot; default and special
        // shelves leave the ordering untouched.
        if ((deletedBookShelf.getAttribute() == BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL)
                && (0 == deletedBookShelf.getDefault())) {

            int deletedListOrder = deletedBookShelf.getUserListOrder();

            ArrayList<BookShelfModel> shelfModelArry = queryShelves(BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK);

            database.beginTransaction();

            for (int i = 0; i < shelfModelArry.size(); i++) {
                int updateListOrder;
                BookShelfModel shelfModel = shelfModelArry.get(i);
                int useListOrder = shelfModel.getUserListOrder();

                // Closes the gap left by the deleted shelf: with orders 1,2,3,4 and 2 deleted,
                // shelves 3 and 4 become 2 and 3.
                if (deletedListOrder < useListOrder) {
                    updateListOrder = useListOrder - 1;

                    data.clear();
                    data.put("user_list_order", updateListOrder);
                    String selectWhere = "shelf_id=?";
                    String[] bind = new String[] { String.valueOf(shelfModel.getId()) };

                    database.update("book_shelf", data, selectWhere, bind);
                }
            }
            database.setTransactionSuccessful();

            // The transaction is ended only on the normal path; an exception from update leaves it
            // open.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final BookShelfModel loadSampleShelfBooks(final int shelfId, SortOrder sortOrder) throws DataAccessException {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT bt.title_id, bt.vol_no, bt.freader, bt.related_pay_title_id, bt.has_series, bt.sequel_arrival, bt.read_expiration, bt.supported "
                + ", bt.sample_contents_id, bt.sample_viewer_flg, bt.sample_download_file_format_type, bt.sample_download_file_last_modified, bt.sample_file_redownload_alert_status, bt.current_sample_file_format_type, bt.current_sample_file_last_modified ")
                .append(", bt.image_url, bs.shelf_id, bs.shelf_name")
                .append(", bs.shelf_attribute, purchase_date AS latest_purchase_date");
        String addTitleInfo = "";
        if (sortOrder != SortOrder.ORDER_BY_USER_SETTING) {
            addTitleInfo = ", bt.title_name, bt.author_name, bt.title_vol_name ";
        }
        sql.append(addTitleInfo);
        if (sortOrder == SortOrder.ORDER_BY_DL_SIZE) {
            sql.append(buildSelectColumns(sortOrder, "bt", ShelfListKind.LIST_SAMPLE));
        } else {
            sql.append(", bt.sample_file_size, bt.sample_contents_length, bt.sample_download_status, bt.sample_downloaded_size");
        }

        int selectViewMode = PreferenceStore.getInstance().getInt2("select_view_mode", 0, PreferenceKey.SHELF_PREFERNCE);

        if (selectViewMode != 0) {
            appendOrderColumn(sql, sortOrder, ShelfListKind.LIST_SAMPLE);
        }

        com.google.android.gms.internal.measurement.a_2.z(sql,
                " FROM book_shelf bs, book_title_volume bt, book_shelf_relation bsr ",
                "   where bs.shelf_id = bsr.shelf_id ", "     and bsr.title_id = bt.title_id ",
                "     and bsr.vol_no = bt.vol_no ");
        sql.append("     and bs.shelf_attribute = ? ")
                .append(buildOrderClause(shelfId, sortOrder));

        Cursor c = null;
        BookShelfModel shelfModel = new BookShelfModel();
        ArrayList<BookTitleModelSmall> book_list = new ArrayList<BookTitleModelSmall>();
        // Binds the sample shelf attribute to the "shelf_attribute = ?" condition, so every shelf
        // with that attribute contributes rows.
        String[] bind = new String[] { BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString() };
        try {
            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                c = database.rawQuery(sql.toString(), bind);
                if (c == null || c.getCount() <= 0) {
                    shelfModel.setSmallBooks(book_list);
                } else {
                    BookTitleModelSmall.ColumnIndex index = new BookTitleModelSmall.ColumnIndex(c);
                    c.moveToFirst();
                    // Shelf fields are read from the first row; all rows carry shelf columns
                    // because the query joins book_shelf.
                    readShelfModel(c, shelfModel);
                    boolean isKanaOrder = sortOrder == SortOrder.ORDER_BY_TITLE_KANA || sortOrder == SortOrder.ORDER_BY_AUTHOR_NAME_KANA;
                    String categoryTmp = null;
                    for (int i = 0; i < c.getCount(); i++) {
                        // Stops after 5000 rows, counting by cursor position rather than group
                        // size.
                        if (c.getPosition() > 4999) {
                            break;
                        }
                        final BookTitleModelSmall book = new BookTitleModelSmall();
                        if (selectViewMode != 0) {
                            String checkString = c.getString(c.getColumnIndex(CATEGORY_KEY));
                            categoryTmp = appendCategoryTitle(book_list, isKanaOrder, checkString, categoryTmp, c, sortOrder);
                        }
                        readSmallTitle(c, book, index, true);
                        book_list.add(book);
                        c.moveToNext();
                    }
                    if (book_list.size() > 0 && book_list.get(book_list.size() - 1).isCategoryTitle()) {
                        book_list.remove(book_list.size() - 1);
                    }
                    shelfModel.setSmallBooks(book_list);
                }
            } catch (SQLException e) {
                throw new DataAccessException(e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        TraceLog.flush();
        return shelfModel;
    }
}
