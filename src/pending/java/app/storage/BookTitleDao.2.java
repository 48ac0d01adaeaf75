package app.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import display.TraceLog;
import error.DataAccessException;
import format.FileFormatType;
import app.prefs.LockSettings;
import app.prefs.TitleVolumeStore;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookTitleModel;

public final class BookTitleDao extends BookDatabaseBase {
    public static DatabaseHelper dbHelper;
    public static final String QUERY_TEXT;
    // セクション分けに使うカラム名
    public static final String CATEGORY_GROUP_KEY;
    public static final String CLAUSE_TEXT;
    public static final String COLUMN_TEXT;
    // サイズ順ソートに使うカラム名
    public static final String SIZE_ORDER_KEY;
    // カテゴリー順ソートに使うカラム名
    public static final String CATEGORY_ORDER_KEY;
    public SQLiteDatabase database;
    public int counter = 0;

    // 上り順にするもの
    private static final int ORDER_ASC = 0;

    // カラム名
    private static final String TITLE_DOWNLOAD_STATUS_KEY = "download_status";
    private static final String TITLE_CONTENTS_LENGTH_KEY = "contents_length";
    private static final String CONTENTS_SIZE_KEY = "file_size";
    private static final String CATEGORY_KEY = "category_id";

    // コンテンツIDまたはサンプルコンテンツIDからDRMタイプを取得する
    private static final String BACKUP_DOWNLOAD_QUERY =
            " select contents_id as contents_id, drm_type as drm_type from book_title_volume " +
            " where contents_id = ? " +
            " union" +
            " select sample_contents_id as contents_id, sample_drm_type as drm_type " +
            " from book_title_volume " +
            " where sample_contents_id = ?";

    /**
     * Builds and runs one query for a single title's volumes and maps each row to a
     * BookTitleModel. Returns null, not an empty list, when no row matches. listMode 0, 2 and 3
     * join through the shelf tables and exclude the sample and free-reading shelves; any other
     * value reads book_title_volume alone and adds the extra condition from
     * buildListModeCondition.
     */
    public final synchronized ArrayList<BookTitleModel> queryBookTitles(final int order, final int listMode, final String title_id) throws DataAccessException {
        TraceLog.trace();
        ArrayList<BookTitleModel> result = null;

        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(context);
        }
        final String[] selectionArg = {title_id};

        final StringBuilder query = new StringBuilder();
        // The shelf columns are only selected for modes 0, 2 and 3, which are the modes that join
        // book_shelf. The shelf_id read further down is guarded by the same mode check.
        if (listMode == 0 || 2 == listMode || 3 == listMode) {
            query.append("select bs.shelf_id, bs.shelf_name, bs.shelf_attribute, ");
        } else {
            query.append("select ");
        }

        query.append("bt.title_id, bt.vol_no, bt.disp_order, bt.title_name, bt.title_kana, bt.author_name, bt.author_name_kana, bt.contents_id"
                + ", bt.title_vol_name, bt.vol_name, bt.publisher_name, bt.image_url");
        query.append(", bt.dt_open, bt.dt_close, bt.last_modified, bt.read_expiration"
                + ", bt.publish_type, bt.order_group, bt.purchase_date, bt.supported, bt.page_num, bt.restrict_num, bt.etag" + ", bt.category_id");
        query.append(", bt.viewer_flg");
        query.append(", " +
                " bt.current_file_format_type" +
                ", bt.current_file_last_modified" +
                ", bt.download_file_format_type" +
                ", bt.download_file_last_modified" +
                ", bt.file_redownload_alert_status" +
                "");
        query.append(
                ", bt.sequel_arrival" +
                ", bt.save_location_path"
        );
        query.append(
                ", bt.drm_type"
        );
        query.append(
                ", bt.keep_flg" +
                ", bt.keep_date" +
                ""
        );
        query.append(
                ", bt.log_sequence" +
                        ", bt.order_by_genre" +
                        ", bt.has_series" +
                        ", bt.related_pay_title_id"
        );

        if (0 == listMode || 2 == listMode || 3 == listMode) {
            if (2 == listMode) {
                query.append(", bt.download_status");
                // In mode 2 the size columns go through buildNonNegativeSql and keep their plain
                // names through AS. This keeps the getColumnIndex lookups below working in every
                // mode.
                query.append(", " + buildNonNegativeSql("bt", CONTENTS_SIZE_KEY) + " AS " + CONTENTS_SIZE_KEY);
                query.append(", " + buildNonNegativeSql("bt", TITLE_CONTENTS_LENGTH_KEY) + " AS " + TITLE_CONTENTS_LENGTH_KEY);
                query.append(", " + buildNonNegativeSql("bt", "downloaded_size") + " AS " + "downloaded_size");
                query.append(buildSelectColumns(BookOrder.ORDER_BY_DL_SIZE, "bt", ListMode.LIST_GROUP));
                appendOrderColumn(query, BookOrder.ORDER_BY_DL_SIZE, ListMode.LIST_GROUP);
            } else {
                query.append(", bt." + CONTENTS_SIZE_KEY + ", bt." + TITLE_CONTENTS_LENGTH_KEY + ", bt.download_status" + ", bt.downloaded_size, bt.download_start_date");
            }
            query.append("   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr ");
            query.append("   where bs.shelf_id = bsr.shelf_id ");
            query.append("     and bsr.title_id = bt.title_id ");
            query.append("     and bsr.vol_no = bt.vol_no ");
            query.append("     and bt.title_id = ? ");
            query.append("     and bs.shelf_id <> " + getSampleShelfId() + " ");
            query.append("     and bs.shelf_id <> " + getFreeReadingShelfId() + " ");
            // While the lock setting is on, volumes that appear only on locked shelves are left
            // out. Because of the join, a volume on several shelves can return one row per shelf.
            if(LockSettings.getInstance().lockEnabled)
                query.append("     and bs.has_lock = 0");

            // Mode 3 keeps only volumes that are downloading now, or that have partly downloaded
            // data and are not in the normal state.
            if (3 == listMode) {
                // The enum names are placed straight into the SQL as quoted literals. Renaming a
                // STATUS constant changes the query and also the valueOf call that reads the value
                // back.
                query.append("     and (bt.download_status = '" + BookTitleModel.STATUS.STATUS_DOWNLOADING + "' ");
                query.append("     or (bt.downloaded_size > 0 ");
                query.append("     and bt.download_status <> '" + BookTitleModel.STATUS.STATUS_NORMAL + "')) ");
            }
        } else {
            query.append(", bt." + CONTENTS_SIZE_KEY + ", bt." + TITLE_CONTENTS_LENGTH_KEY + ", bt.download_status" + ", bt.downloaded_size, bt.download_start_date");
            query.append("   from book_title_volume bt ");
            query.append("   where bt.title_id = ? ");
            query.append(buildListModeCondition(listMode, title_id));
        }
        // These two conditions apply in every mode. Kept volumes and volumes with no purchase date
        // are never returned.
        query.append("     and bt.keep_flg = 0 ");
        query.append("     and bt.purchase_date is not null ");

        String listSort;
        if (order == ORDER_ASC) {
            listSort = "asc";
        } else {
            listSort = "desc";
        }

        // ソート条件を設定するための(サイズ)文字列
        String sort_size;

        if (2 == listMode) {
            // The "*1" makes SQLite compare the size column as a number, not as text. Without it,
            // text ordering would put "9" above "10".
            sort_size = SIZE_ORDER_KEY + "*1";

            query.append(
                    "     order by " + CATEGORY_ORDER_KEY + " desc, "
                            + sort_size + " " + "desc, bt.disp_order " + listSort + ", bt.vol_no " + listSort);
        } else if (1 == listMode) {
            query.append("     order by bt.purchase_date " + listSort + ", bt.vol_no " + listSort);
        } else {
            query.append("     order by bt.disp_order " + listSort + ", bt.vol_no " + listSort);
        }

        Cursor cursor = null;
        try {
            // The dbHelper and the database handle are opened lazily on first use and then reused.
            // Both methods that use them are synchronized on this instance, so they share one
            // handle.
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(query.toString(), selectionArg);
            if (null != cursor && cursor.getCount() > 0) {
                result = new ArrayList<BookTitleModel>();
                cursor.moveToFirst();

                // カテゴリーが変わったタイミングでセクション用の項目を追加する
                String temp_category_id = null;
                for (int i = 0; i < cursor.getCount(); i++) {

                    String category_id = null;
                    if (2 == listMode) {
                        category_id = cursor.getString(cursor.getColumnIndex(CATEGORY_GROUP_KEY));
                        // In mode 2 the rows are ordered by CATEGORY_ORDER_KEY first, so a change
                        // in the CATEGORY_GROUP_KEY value marks the start of a new section. A
                        // header row is inserted there, and it reuses the category id as both its
                        // title id and its contents id.
                        if (null == temp_category_id || !temp_category_id.equals(category_id)) {
                            // Only one section header per category is wanted, so a header left
                            // with no rows after it is dropped before the next one is added. A
                            // header that ends the list stays in place.
                            if (result.size() > 0 && result.get(result.size() - 1).isCategoryTitle()) {
                                result.remove(result.size() - 1);
                            }
                            BookTitleModel tablesection = new BookTitleModel();
                            tablesection.setTitleID(category_id);
                            tablesection.setContentsID(category_id);
                            tablesection.setCategoryTitle(true);
                            result.add(tablesection);
                            temp_category_id = category_id;
                        }
                    }

                    BookTitleModel model = new BookTitleModel();
                    model.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title_name")));
                    model.setImageURL(cursor.getString(cursor.getColumnIndex("image_url")));
                    model.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
                    model.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
                    // valueOf throws IllegalArgumentException on an unknown status string, and
                    // NullPointerException on a null one. That exception is not caught here, so it
                    // ends the whole query.
                    model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex(TITLE_DOWNLOAD_STATUS_KEY))));
                    model.setSize(cursor.getInt(cursor.getColumnIndex(CONTENTS_SIZE_KEY)));
                    model.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                    model.setContentsName(cursor.getString(cursor.getColumnIndex("title_vol_name")));
                    model.setDispOrder(cursor.getInt(cursor.getColumnIndex("disp_order")));
                    if (cursor.isNull(cursor.getColumnIndex(TITLE_CONTENTS_LENGTH_KEY))) {
                        model.setContentsLength(null);
                    } else {
                        model.setContentsLength(cursor.getLong(cursor.getColumnIndex(TITLE_CONTENTS_LENGTH_KEY)));
                    }
                    // A null value is stored as a sentinel instead of being left unset: -1 for
                    // category and shelf, 0 for the flags, and UNDEFINED for the format types.
                    if (cursor.isNull(cursor.getColumnIndex(CATEGORY_KEY))) {
                        model.setCategory_id(-1);
                    } else {
                        model.setCategory_id(cursor.getInt(cursor.getColumnIndex(CATEGORY_KEY)));
                    }
                    model.setVolName(cursor.getString(cursor.getColumnIndex("vol_name")));
                    model.setCompany(cursor.getString(cursor.getColumnIndex("publisher_name")));
                    if (!cursor.isNull(cursor.getColumnIndex("read_expiration"))) {
                        model.setRead_expiration(cursor.getString(cursor.getColumnIndex("read_expiration")));
                    }
                    // A null downloaded size becomes -1, which keeps "unknown" apart from 0 bytes.
                    // Note that a non-null value is read with getInt, not getLong.
                    if (cursor.isNull(cursor.getColumnIndex("downloaded_size"))) {
                        model.setDownloaded_size(-1L);
                    } else {
                        model.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("downloaded_size")));
                    }

                    model.setRelease_date(cursor.getString(cursor.getColumnIndex("dt_open")));
                    if (cursor.isNull(cursor.getColumnIndex("viewer_flg"))) {
                        model.setViewer_flg(0);
                    } else {
                        model.setViewer_flg(cursor.getInt(cursor.getColumnIndex("viewer_flg")));
                    }

                    if (cursor.isNull(cursor.getColumnIndex("keep_flg"))) {
                        model.setKeep_flg(0);
                    } else {
                        model.setKeep_flg(cursor.getInt(cursor.getColumnIndex("keep_flg")));
                    }

                    model.setKeep_date(cursor.getString(cursor.getColumnIndex("keep_date")));

                    if (!cursor.isNull(cursor.getColumnIndex("purchase_date"))) {
                        // Purchase dates are stored as text such as "2020-01-31T12:00:00", with no
                        // time zone, so they are parsed in the device's default zone. If a value
                        // can't be parsed, it is logged and the purchase date is left unset rather
                        // than failing the row.
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date;
                        try {
                            date = formatter.parse(cursor.getString(cursor.getColumnIndex("purchase_date")));
                            model.setPurchaseDate(new java.sql.Date(date.getTime()));
                        } catch (ParseException e) {
                            TraceLog.logException(e);
                        }
                    }

                    model.setRestrictNumber(cursor.getInt(cursor.getColumnIndex("restrict_num")));

                    model.setEtag(cursor.getString(cursor.getColumnIndex("etag")));

                    model.setTitle_kana(cursor.getString(cursor.getColumnIndex("title_kana")));
                    model.setAuthor_name_kana(cursor.getString(cursor.getColumnIndex("author_name_kana")));
                    model.setPublish_type_id(cursor.getString(cursor.getColumnIndex("publish_type")));

                    model.setHasSeries(cursor.getInt(cursor.getColumnIndex("has_series")));

                    model.setSupported(cursor.getString(cursor.getColumnIndex("supported")));
                    model.setPage_num(cursor.getInt(cursor.getColumnIndex("page_num")));
                    model.setCloseDate(cursor.getString(cursor.getColumnIndex("dt_close")));
                    model.setLastModified(cursor.getString(cursor.getColumnIndex("last_modified")));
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
                    if (listMode == 0 || 2 == listMode || 3 == listMode) {
                        if (cursor.isNull(cursor.getColumnIndex("shelf_id"))) {
                            model.setShelfID(-1);
                        } else {
                            model.setShelfID(cursor.getInt(cursor.getColumnIndex("shelf_id")));
                        }
                    }

                    if (cursor.isNull(cursor.getColumnIndex("related_pay_title_id"))) {
                        model.setRelated_pay_title_id(null);
                    } else {
                        model.setRelated_pay_title_id(cursor.getString(cursor.getColumnIndex("related_pay_title_id")));
                    }

                    // Only the value 1 counts as true here; any other value, including 0, is
                    // false.
                    model.setSequel_arrival(cursor.getInt(cursor.getColumnIndex("sequel_arrival")) == 1 ? true : false);
                    // A null path is turned into an empty string, so callers never receive null
                    // for the save location.
                    if (cursor.isNull(cursor.getColumnIndex("save_location_path"))) {
                        model.setSaveLocationPath("");
                    } else {
                        model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("save_location_path")));
                    }

                    if (cursor.isNull(cursor.getColumnIndex("drm_type"))) {
                        model.setDrm_type(null);
                    } else {
                        model.setDrm_type(BookTitleModel.DRM.valueOf(
                                cursor.getString(cursor.getColumnIndex("drm_type"))));
                    }

                    result.add(model);
                    cursor.moveToNext();
                }
            }
        } catch (final SQLException se) {
            // SQLException is wrapped in DataAccessException. The cursor is still closed in the
            // finally block.
            throw new DataAccessException(se);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        TraceLog.trace();
        return result;
    }

    /**
     * 購入していないデータの削除
     * @param title_id
     */
    public final void deleteNotPurchasedRecords(SQLiteDatabase database, String title_id) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select contents_id from book_title_not_purchase where title_id=?", new String[] {title_id});
            if (null != cursor) {
                final int nRows = cursor.getCount();
                if (nRows > 0) {
                    final StringBuilder whereClause = new StringBuilder();
                    whereClause.append("delete from ");
                    whereClause.append("book_title_not_purchase");
                    whereClause.append(" where ");
                    whereClause.append("contents_id");
                    whereClause.append("=?");

                    cursor.moveToFirst();
                    String contents_id;
                    for (int i = 0; i < nRows; i++) {
                        contents_id = cursor.getString(cursor.getColumnIndex("contents_id"));

                        BookFileHelper.getInstance(context).deleteThumbnailForContents(database, contents_id, false);

                        database.execSQL(whereClause.toString(), new String[] {contents_id});
                        cursor.moveToNext();
                    }
                }
            }
        } catch (final SQLException se) {
            // An SQL failure is only printed here, so rows before the failing one stay deleted and
            // the rest are kept.
            se.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // The title volume is saved in the finally block, so this happens whether or not any
            // rows were deleted or a failure occurred.
            TitleVolumeStore.INSTANCE.saveTitleVolume(title_id);
        }
    }

    /**
     * コンテンツIDまたはサンプルコンテンツIDに対応するDRMタイプを取得する
     * @param contents_id
     * @return DRMタイプ
     */
    public final synchronized String findDrmType(String contents_id) throws DataAccessException {
        String result = null;
        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(context);
        }
        // The same id is bound twice, once for each "?" in the two halves of the union.
        String[] selectionArg = {contents_id, contents_id};

        Cursor cursor = null;
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.rawQuery(BACKUP_DOWNLOAD_QUERY, selectionArg);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.isNull(cursor.getColumnIndex("drm_type")) ?
                                null :
                                cursor.getString(cursor.getColumnIndex("drm_type"));
            }
        } catch (final SQLException se) {
            throw new DataAccessException((Throwable) se);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

}
