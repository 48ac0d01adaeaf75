package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import app.common.DataAccessException;
import app.display.Logger2;
import app.display.StringUtil;
import java.util.ArrayList;
import java.util.Iterator;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.FreeReadingModel;
import jp.telbevo.reader.model.ProductDetailModel;
import jp.telbevo.reader.model.StoreSearchModel;

public final class BookDatabase extends ManagerBase {
    public static DatabaseHelper dbHelper;
    public static final String insertRelationSql;
    public static final String relationExistsSql;
    public static final String selectSql;
    public static final String orderSql;
    public static final String joinSql;
    public static final String filterSql;
    public static final String CATEGORY_KEY;
    public static final String whereSql;
    public static final String groupSql;
    public static final String countSql;
    public SQLiteDatabase database;
    public int processedCount = 0;
    public int totalCount = 0;

    /**
     * Stores search results as titles and links each to the free-reading shelf, all in one
     * transaction. On a SQLException the error is only logged, and the transaction ends without
     * being marked successful, so nothing from this call is kept.
     */
    public final void saveStoreSearchModels(ArrayList arrayList) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        Iterator it = arrayList.iterator();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("SELECT * FROM book_title_volume");
        stringBuffer.append(" WHERE title_id = ?");
        stringBuffer.append(" AND vol_no = ?");
        SQLiteStatement compileStatement = this.database.compileStatement(insertRelationSql);
        int freeReadingShelfId = getFreeReadingShelfId();
        Cursor cursor = null;
        // i is the position within the current home id and i2 is the home id being counted. The -1
        // start makes the first model always begin a new group.
        int i = -1;
        int i2 = -1;
        try {
            try {
                if (this.database == null) {
                    this.database = dbHelper.getWritableDatabase();
                }
                this.database.beginTransaction();
                while (it.hasNext()) {
                    StoreSearchModel storeSearchModel = (StoreSearchModel) it.next();
                    cursor = this.database.rawQuery(stringBuffer.toString(), new String[]{storeSearchModel.getTitleID(), storeSearchModel.getVolNo()});
                    // A title row is inserted only when no book_title_volume row has this title_id
                    // and vol_no. Existing rows are left untouched.
                    if (cursor == null || cursor.getCount() <= 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("category_id", (Integer) 0);
                        contentValues.put("title_id", storeSearchModel.getTitleID());
                        contentValues.put("vol_no", storeSearchModel.getVolNo());
                        if (!StringUtil.isEmpty(storeSearchModel.getTitleName())) {
                            contentValues.put("title_name", storeSearchModel.getTitleName());
                        }
                        contentValues.put("disp_order", Integer.valueOf(storeSearchModel.getDispOrder()));
                        contentValues.put("title_vol_name", "");
                        if (!StringUtil.isEmpty(storeSearchModel.getAuthorName())) {
                            contentValues.put("author_name", storeSearchModel.getAuthorName());
                        }
                        if (!StringUtil.isEmpty(storeSearchModel.getImageURL())) {
                            contentValues.put("image_url", storeSearchModel.getImageURL());
                        }
                        if (!StringUtil.isEmpty(storeSearchModel.getPublishType())) {
                            contentValues.put("publish_type", storeSearchModel.getPublishType());
                        }
                        // Maps publish_type to the order_by_genre sort key: 2→2, 3→1, 4→4, 5→3.
                        // Any other type leaves order_by_genre unset on the new row.
                        if (storeSearchModel.getPublishType().equals("2")) {
                            contentValues.put("order_by_genre", "2");
                        } else if (storeSearchModel.getPublishType().equals("3")) {
                            contentValues.put("order_by_genre", "1");
                        } else if (storeSearchModel.getPublishType().equals("4")) {
                            contentValues.put("order_by_genre", "4");
                        } else if (storeSearchModel.getPublishType().equals("5")) {
                            contentValues.put("order_by_genre", "3");
                        }
                        contentValues.put("supported", "1");
                        this.database.insert("book_title_volume", "", contentValues);
                    }
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // positions restart for every home id
                    if (storeSearchModel.getHomeId() != i2) {
                        i2 = storeSearchModel.getHomeId();
                        i = 0;
                    }
                    i++;
                    insertFreeReadingIfAbsent(this.database, storeSearchModel, i);
                    // The relation row is added only if this title and volume is not already on
                    // the free-reading shelf. An existing link keeps its old position.
                    cursor = this.database.rawQuery(relationExistsSql, new String[]{storeSearchModel.getTitleID(), storeSearchModel.getVolNo(), Integer.toString(freeReadingShelfId)});
                    if (cursor == null || cursor.getCount() <= 0) {
                        compileStatement.bindLong(1, freeReadingShelfId);
                        compileStatement.bindString(2, storeSearchModel.getTitleID());
                        compileStatement.bindString(3, storeSearchModel.getVolNo());
                        // Parameters 4 and 5 both receive the same position value.
                        compileStatement.bindLong(4, i);
                        compileStatement.bindLong(5, i);
                        compileStatement.execute();
                    }
                }
                this.database.setTransactionSuccessful();
            } catch (SQLException e) {
                Logger2.logError(e);
            }
        } finally {
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Upserts the product's title row, then links it to the sample shelf when z is true or to the
     * free-reading shelf otherwise. Returns true only when that shelf id is positive. On a
     * SQLException the error is logged, the row write is rolled back, and linking still runs.
     */
    public final synchronized boolean saveProductDetail(ProductDetailModel productDetailModel, boolean z) throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        int sampleShelfId = z ? getSampleShelfId() : getFreeReadingShelfId();
        // The count of the chosen shelf decides below whether the title row may be written.
        int countFreeReadingTitles = z ? loadSampleShelf().getBooks().size() : countFreeReadingTitles();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title_id", productDetailModel.getTitleID());
        contentValues.put("title_name", productDetailModel.getTitle());
        contentValues.put("image_url", productDetailModel.getImageURL());
        contentValues.put("author_name", productDetailModel.getAuthorName());
        contentValues.put("contents_id", productDetailModel.getContentsId());
        contentValues.put("sample_contents_id", productDetailModel.getSampleContentsID());
        contentValues.put("title_vol_name", productDetailModel.getContentsName());
        contentValues.put("file_size", String.valueOf(productDetailModel.getFileSize()));
        contentValues.put("sample_file_size", String.valueOf(productDetailModel.getSampleFileSize()));
        contentValues.put("vol_no", productDetailModel.getVolume());
        contentValues.put("disp_order", Integer.valueOf(productDetailModel.getDispOrder()));
        contentValues.put("title_kana", productDetailModel.getTitle_kana());
        contentValues.put("author_name_kana", productDetailModel.getAuthor_name_kana());
        contentValues.put("publish_type", String.valueOf(productDetailModel.getIssue()));
        String valueOf = String.valueOf(productDetailModel.getIssue());
        if (valueOf.equals("2")) {
            contentValues.put("order_by_genre", "2");
        } else if (valueOf.equals("3")) {
            contentValues.put("order_by_genre", "1");
        } else if (valueOf.equals("4")) {
            contentValues.put("order_by_genre", "4");
        } else if (valueOf.equals("5")) {
            contentValues.put("order_by_genre", "3");
        }
        contentValues.put("supported", productDetailModel.getSupported());
        contentValues.put("page_num", Integer.valueOf(productDetailModel.getPage_num()));
        contentValues.put("publisher_name", productDetailModel.getPublisher_name());
        contentValues.put("current_sample_file_format_type", Integer.valueOf(productDetailModel.getCurrentSampleFileFormatType().getFormatType()));
        contentValues.put("current_sample_file_last_modified", productDetailModel.getCurrentSampleFileLastModified());
        // read_expiration is set only when a time limit is present. On update, an existing stored
        // value is then left as it is.
        if (productDetailModel.getTimeLimit() != null && !productDetailModel.getTimeLimit().equals("")) {
            contentValues.put("read_expiration", productDetailModel.getTimeLimit());
        }
        contentValues.put("current_file_format_type", Integer.valueOf(productDetailModel.getCurrentFileFormatType().getFormatType()));
        contentValues.put("current_file_last_modified", productDetailModel.getCurrentFileLastModified());
        try {
            try {
                if (this.database == null) {
                    this.database = dbHelper.getWritableDatabase();
                }
                // Once the shelf holds 5000 or more titles, the title row is no longer written or
                // updated. The shelf link below is still attempted.
                if (countFreeReadingTitles < 5000) {
                    this.database.beginTransaction();
                    // Update first, and insert only when no row matched, so title_id and vol_no
                    // stay unique per title and volume.
                    if (this.database.update("book_title_volume", contentValues, "title_id=? AND vol_no=?", new String[]{productDetailModel.getTitleID(), productDetailModel.getVolume()}) <= 0) {
                        this.database.insert("book_title_volume", "", contentValues);
                    }
                    this.database.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                Logger2.logError(e);
            }
        } finally {
            SQLiteDatabase sQLiteDatabase = this.database;
            if (sQLiteDatabase != null && sQLiteDatabase.inTransaction()) {
                this.database.endTransaction();
            }
        }
        if (sampleShelfId > 0) {
            saveVolume(sampleShelfId, productDetailModel.getTitleID(), productDetailModel.getVolume());
            return true;
        }
        return false;
    }

    /**
     * Builds one query over normal and keepbox shelves for titles with keep_flg = 1. Results come
     * back as a flat list in which header entries are mixed in before each group of titles. An
     * empty result gives an empty list, not null. A SQLException is wrapped in
     * DataAccessException.
     */
    public final BookShelfModel loadBookShelf(int i, SortOrder sortOrder, ArrayList arrayList) throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT bt.title_id, bt.vol_no, bt.freader, bt.related_pay_title_id, bt.has_series, bt.sequel_arrival, bt.read_expiration, bt.supported ");
        sb.append(", bt.contents_id, bt.viewer_flg, bt.download_file_format_type, bt.download_file_last_modified, bt.file_redownload_alert_status, bt.current_file_format_type, bt.current_file_last_modified ");
        sb.append(", bt.file_size");
        sb.append(", bt.contents_length");
        sb.append(", bt.download_status");
        sb.append(", bt.downloaded_size");
        sb.append(", bt.download_start_date, bt.author_name, bt.title_vol_name, bs.shelf_id, bs.shelf_name, bs.shelf_attribute, purchase_date AS latest_purchase_date");
        appendOrderColumn(sb, sortOrder, ShelfListKind.LIST_NONE);
        sb.append(" FROM book_shelf bs, book_title_volume bt, book_shelf_relation bsr ");
        sb.append("   where bs.shelf_id = bsr.shelf_id ");
        sb.append("     and bsr.title_id = bt.title_id ");
        sb.append("     and bsr.vol_no = bt.vol_no ");
        sb.append("     and bt.keep_flg = 1 ");
        // The shelf attribute values come from the enum's own strings, not from user input.
        sb.append("     and (bs.shelf_attribute = '");
        sb.append(BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString());
        sb.append("'");
        sb.append("       or bs.shelf_attribute = '");
        sb.append(BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString());
        sb.append("')");
        if (arrayList != null && arrayList.size() > 0) {
            sb.append(buildTitleSearchCondition(arrayList));
        }
        sb.append(buildOrderClause(i, sortOrder));
        ArrayList<BookTitleModelSmall> arrayList2 = new ArrayList<>();
        Cursor cursor = null;
        BookShelfModel bookShelfModel = new BookShelfModel();
        try {
            try {
                if (this.database == null) {
                    this.database = dbHelper.getWritableDatabase();
                }
                cursor = this.database.rawQuery(sb.toString(), null);
                if (cursor == null || cursor.getCount() <= 0) {
                    bookShelfModel.setSmallBooks(arrayList2);
                } else {
                    BookTitleModelSmall.ColumnIndex columnIndex = new BookTitleModelSmall.ColumnIndex(cursor);
                    cursor.moveToFirst();
                    readShelfModel(cursor, bookShelfModel);
                    // Kana sorts group titles under a header derived from the kana value by
                    // kanaRowHeader. Every other sort groups them by the raw CATEGORY_KEY value.
                    boolean z = sortOrder == SortOrder.ORDER_BY_TITLE_KANA || sortOrder == SortOrder.ORDER_BY_AUTHOR_NAME_KANA;
                    String str = null;
                    for (int i2 = 0; i2 < cursor.getCount(); i2++) {
                        // str carries the key of the current group from row to row, so a new
                        // header is added only when the key changes.
                        str = appendCategoryTitle(arrayList2, Boolean.valueOf(z), cursor.getString(cursor.getColumnIndex(CATEGORY_KEY)), str, cursor, sortOrder);
                        BookTitleModelSmall bookTitleModelSmall = new BookTitleModelSmall();
                        readSmallTitle(cursor, bookTitleModelSmall, columnIndex, false);
                        arrayList2.add(bookTitleModelSmall);
                        cursor.moveToNext();
                    }
                    // a trailing category header has no titles under it
                    if (arrayList2.size() > 0 && arrayList2.get(arrayList2.size() - 1).isCategoryTitle()) {
                        arrayList2.remove(arrayList2.size() - 1);
                    }
                    bookShelfModel.setSmallBooks(arrayList2);
                }
                return bookShelfModel;
            } catch (SQLException e) {
                throw new DataAccessException((Throwable) e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds a header entry to arrayList when the category key differs from str2, the key of the
     * previous group, and returns the key now in force. When the key is unchanged, str2 is
     * returned and the list is not touched.
     */
    public final String appendCategoryTitle(ArrayList arrayList, Boolean bool, String str, String str2, Cursor cursor, SortOrder sortOrder) {
        if (bool.booleanValue()) {
            String kanaRowHeader = kanaRowHeader(str);
            // Equal headers mean the same group continues, so no new entry is added.
            if (str2 != null && str2.equals(kanaRowHeader)) {
                return str2;
            }
            if (arrayList.size() > 0 && ((BookTitleModelSmall) com.google.android.gms.internal.measurement.a_2.i(1, arrayList)).isCategoryTitle()) {
                arrayList.remove(arrayList.size() - 1);
            }
            BookTitleModelSmall bookTitleModelSmall = new BookTitleModelSmall();
            // A header entry uses the header text as both its title id and its contents id.
            bookTitleModelSmall.setTitleID(kanaRowHeader);
            bookTitleModelSmall.setContentsID(kanaRowHeader);
            bookTitleModelSmall.setCategoryTitle(true);
            arrayList.add(bookTitleModelSmall);
            return kanaRowHeader;
        }
        if (str2 != null && str2.equals(str)) {
            return str2;
        }
        if (arrayList.size() > 0 && ((BookTitleModelSmall) com.google.android.gms.internal.measurement.a_2.i(1, arrayList)).isCategoryTitle()) {
            arrayList.remove(arrayList.size() - 1);
        }
        BookTitleModelSmall bookTitleModelSmall2 = new BookTitleModelSmall();
        bookTitleModelSmall2.setTitleID(str);
        // The visible label depends on the sort. Genre sorts use getVolumeLabel of the key, shelf
        // sorts use the row's shelf_name, and all others show the key itself.
        if (sortOrder == SortOrder.ORDER_BY_GENRE) {
            bookTitleModelSmall2.setContentsID(getVolumeLabel(str));
        } else if (sortOrder == SortOrder.ORDER_BY_SHELF) {
            bookTitleModelSmall2.setContentsID(cursor.getString(cursor.getColumnIndex("shelf_name")));
        } else {
            bookTitleModelSmall2.setContentsID(str);
        }
        bookTitleModelSmall2.setCategoryTitle(true);
        arrayList.add(bookTitleModelSmall2);
        return str;
    }

    /**
     * Records free readings and appends new ones to the end of the free-reading shelf. A
     * SQLException inside the write loop is rethrown, and the whole batch is rolled back.
     */
    public final void saveFreeReadings(ArrayList arrayList) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        Iterator it = arrayList.iterator();
        int freeReadingShelfId = getFreeReadingShelfId();
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        Cursor cursor = null;
        int maxOrder = 0;
        Cursor orderCursor = null;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            // IFNULL makes an empty shelf report 0, so the first appended title gets position 1.
            orderCursor = this.database.query("book_shelf_relation", new String[]{"IFNULL(MAX(list_order),0) as max_order"}, "shelf_id = ?", new String[]{Integer.toString(freeReadingShelfId)}, null, null, null);
            if (orderCursor != null && orderCursor.getCount() > 0) {
                orderCursor.moveToFirst();
                // If the query fails, the error is logged and maxOrder stays 0, so positions
                // restart at 1.
                maxOrder = Integer.valueOf(orderCursor.getString(orderCursor.getColumnIndex("max_order")));
            }
        } catch (SQLException e) {
            Logger2.logError(e);
        } finally {
            if (orderCursor != null) {
                orderCursor.close();
            }
        }
        SQLiteStatement compileStatement = this.database.compileStatement(insertRelationSql);
        StringBuffer stringBuffer = new StringBuffer("SELECT * FROM book_free_reading WHERE title_id = ? AND vol_no = ?");
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            this.database.beginTransaction();
            while (it.hasNext()) {
                FreeReadingModel freeReadingModel = (FreeReadingModel) it.next();
                cursor = this.database.rawQuery(stringBuffer.toString(), new String[]{freeReadingModel.getTitleID(), freeReadingModel.getVolNo()});
                if (cursor != null && cursor.getCount() > 0) {
                    // already stored: only the reading date is refreshed
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("reading_date", freeReadingModel.getReadingDate());
                    this.database.update("book_free_reading", contentValues, "title_id = ? AND vol_no = ?", new String[]{freeReadingModel.getTitleID(), freeReadingModel.getVolNo()});
                    continue;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("title_id", freeReadingModel.getTitleID());
                contentValues.put("vol_no", freeReadingModel.getVolNo());
                // New free-reading rows are stored with home_id -1.
                contentValues.put("home_id", Integer.valueOf(-1));
                contentValues.put("list_order", Integer.valueOf(freeReadingModel.getListOrder()));
                contentValues.put("list_group_order", Integer.valueOf(freeReadingModel.getGroupListOrder()));
                contentValues.put("price", freeReadingModel.getPrice());
                contentValues.put("promo_flg", freeReadingModel.getPromoFlg());
                contentValues.put("reading_date", freeReadingModel.getReadingDate());
                this.database.insert("book_free_reading", "", contentValues);
                // After inserting a new free-reading row, the shelf link is added only if one does
                // not already exist.
                cursor = this.database.rawQuery(relationExistsSql, new String[]{freeReadingModel.getTitleID(), freeReadingModel.getVolNo(), Integer.toString(freeReadingShelfId)});
                if (cursor != null && cursor.getCount() > 0) {
                    continue;
                }
                compileStatement.bindLong(1, freeReadingShelfId);
                compileStatement.bindString(2, freeReadingModel.getTitleID());
                compileStatement.bindString(3, freeReadingModel.getVolNo());
                // Each newly linked title takes the next position after the current maximum. For
                // example, with a stored maximum of 7, three new titles get positions 8, 9 and 10.
                maxOrder++;
                compileStatement.bindLong(4, maxOrder);
                compileStatement.bindLong(5, maxOrder);
                compileStatement.execute();
            }
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw e;
        } finally {
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Upserts titles into book_title_not_purchase. Titles whose stored row has the same
     * last_modified and a non-zero disp_order are skipped. The title id is read only from the
     * first model, so the list is expected to hold volumes of one title. Any exception is logged
     * and rethrown, rolling back the batch.
     */
    public final void saveNotPurchaseTitles(ArrayList arrayList) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        if (this.database == null) {
            this.database = dbHelper.getWritableDatabase();
        }
        StringBuffer stringBuffer = new StringBuffer();
        ArrayList<String> selectionArgs = new ArrayList<>();
        Cursor cursor = null;
        try {
            try {
                int i = 0;
                // Builds the IN placeholder list with one ? per model. For three models this gives
                // "(?,?,?)". A single model matches both the first and last branch, which gives
                // "(?,?)" with its vol_no bound twice.
                while (i < arrayList.size()) {
                    BookTitleModel bookTitleModel = (BookTitleModel) arrayList.get(i);
                    if (i == 0) {
                        stringBuffer.append("(?,");
                        selectionArgs.add(String.valueOf(bookTitleModel.getVolNo()));
                    }
                    if (i == arrayList.size() - 1) {
                        stringBuffer.append("?)");
                        selectionArgs.add(String.valueOf(bookTitleModel.getVolNo()));
                    }
                    if (i > 0 && i < arrayList.size() - 1) {
                        stringBuffer.append("?,");
                        selectionArgs.add(String.valueOf(bookTitleModel.getVolNo()));
                    }
                    i++;
                }
                // An empty list returns here before any query or transaction, so nothing is
                // written.
                if (arrayList.size() == 0) {
                    return;
                }
                // The title id is inserted at index 0 because its ? comes before the IN list in
                // the SQL.
                selectionArgs.add(0, String.valueOf(((BookTitleModel) arrayList.get(0)).getTitleID()));
                cursor = this.database.rawQuery(new String("SELECT title_id, vol_no, last_modified, disp_order FROM book_title_not_purchase WHERE title_id = ?  and vol_no in " + stringBuffer.toString()), selectionArgs.toArray(new String[0]));
                // titles whose stored row is unchanged are not written again
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String string = cursor.getString(cursor.getColumnIndex("title_id"));
                        String string2 = cursor.getString(cursor.getColumnIndex("vol_no"));
                        String string3 = cursor.getString(cursor.getColumnIndex("last_modified"));
                        int i2 = cursor.getInt(cursor.getColumnIndex("disp_order"));
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            BookTitleModel bookTitleModel2 = (BookTitleModel) it.next();
                            // Matching removes the model from arrayList itself, so the caller's
                            // list no longer holds the skipped titles. Rows stored with disp_order
                            // 0 are always rewritten.
                            if (bookTitleModel2.getTitleID().equals(string) && bookTitleModel2.getVolNo().equals(string2) && bookTitleModel2.getLastModified().equals(string3) && i2 != 0) {
                                it.remove();
                            }
                        }
                    }
                }
                Iterator it2 = arrayList.iterator();
                this.database.beginTransaction();
                while (it2.hasNext()) {
                    BookTitleModel bookTitleModel3 = (BookTitleModel) it2.next();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("author_name", bookTitleModel3.getAuthorName());
                    contentValues.put("image_url", bookTitleModel3.getImageURL());
                    contentValues.put("supported", bookTitleModel3.getSupported());
                    contentValues.put("read_expiration", bookTitleModel3.getRead_expiration());
                    contentValues.put("title_vol_name", bookTitleModel3.getContentsName());
                    contentValues.put("dt_close", bookTitleModel3.getCloseDate());
                    contentValues.put("last_modified", bookTitleModel3.getLastModified());
                    contentValues.put("contents_id", bookTitleModel3.getContentsID());
                    contentValues.put("publisher_name", bookTitleModel3.getPublisherName());
                    contentValues.put("file_format_cd", "");
                    contentValues.put("has_sample", bookTitleModel3.getHas_sample());
                    contentValues.put("disp_order", Integer.valueOf(bookTitleModel3.getDispOrder()));
                    // title_id and vol_no are added only for the insert, because the update
                    // already selects on them.
                    if (this.database.update("book_title_not_purchase", contentValues, "title_id=? AND vol_no=?", new String[]{bookTitleModel3.getTitleID(), bookTitleModel3.getVolNo()}) <= 0) {
                        contentValues.put("title_id", bookTitleModel3.getTitleID());
                        contentValues.put("vol_no", bookTitleModel3.getVolNo());
                        this.database.insert("book_title_not_purchase", null, contentValues);
                    }
                }
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger2.logError(e);
                throw e;
            }
        } finally {
            // The cursor is closed before the transaction ends, and both are released on every
            // exit path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }
}
