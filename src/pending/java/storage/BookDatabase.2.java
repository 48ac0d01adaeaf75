package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import exception.DataAccessException;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.StoreSearchModel;
import settings.SortDirection;
import settings.SortSettings;
import util.SqlUtils;

/**
 * データベース処理クラス
 * シングルトンパターン
 */
public final class BookDatabase extends ManagerBase {

    /** DB接続クラス */
    public static DatabaseHelper dbHelper;

    public static BookDatabase instance;

    public static final String[] VOL_KEY_COLUMNS;

    public static final String[] SHELF_ORDER_COLUMNS;

    public static final String SHELF_IDS_FOR_TITLE_SQL;

    public static final String DELETE_VOLUME_SQL;

    public static final String BACKUP_DOWNLOAD_QUERY;

    public static final String UPDATE_SHELF_SQL;

    public static final String BACKUP_SHELF_QUERY;

    public static final String UPDATE_KEEP_SQL;

    public static final String BACKUP_KEEP_QUERY;

    // キー
    public static final String CATEGORY_KEY;

    public static final String LABEL_OTHER;
    public static final String LABEL_NONE;
    public static final String LABEL_DOWNLOADED;
    public static final String LABEL_NOT_DOWNLOADED;

    public static final int SHELF_FILTER_NORMAL;

    public static final String TITLE_FILE_SIZE_KEY;
    public static final String TITLE_CONTENTS_LENGTH_KEY;
    public static final String DOWNLOADED_SIZE_KEY;

    public static final String TITLE_STATUS_NORMAL_KEY;
    public static final String DOWNLOADING_COUNT_KEY;
    public static final String DOWNLOAD_RESUME_COUNT_KEY;
    public static final String DOWNLOAD_COMPLETE_COUNT_KEY;

    public static final String CONTENTS_SIZE_KEY;
    public static final String TITLE_DOWNLOAD_STATUS_KEY;

    public int counter = 0;

    public int cursorIndex = 0;

    public static synchronized BookDatabase getInstance() {
        if (instance == null) {
            instance = new BookDatabase();
        }
        return instance;
    }

    /**
     * Returns "" for an empty alias. Otherwise it appends a dot unless one is already present, so
     * "bt" and "bt." both give "bt.".
     */
    public static String getTablePrefix(String alias) {
        if (SqlUtils.isEmpty(alias)) {
            return "";
        }
        return alias + (!alias.endsWith(".") ? "." : "");
    }

    public static String getDisplayOrderSql() {
        // Left-pads disp_order with ten zeros and keeps the last ten characters so string
        // comparison matches numeric order, e.g. disp_order 42 becomes "0000000042". Values longer
        // than ten characters are truncated to their last ten, so they can sort out of order.
        return "substr('0000000000'||" + "bt".concat(".")
                + "disp_order, -10, 10)";
    }

    public static String buildTitleOrderSql(Context context) {
        SortSettings settings = SortSettings.INSTANCE;
        settings.load(context);
        SortDirection direction = settings.sortDirection;
        // Rows with publish_type '5' always take MAX of the padded order plus vol_no, whatever the
        // sort direction. All other groups take MAX when descending and MIN otherwise, so the
        // group sorts by its last or first volume.
        StringBuilder sql = new StringBuilder("CASE WHEN bt.publish_type = '5' THEN MAX("
                + getDisplayOrderSql() + "||bt.vol_no) ELSE ");
        if (direction == SortDirection.DESCENDING) {
            sql.append("MAX");
        } else {
            sql.append("MIN");
        }
        return sql.append("(" + getDisplayOrderSql()
                + "||bt.vol_no) END AS title_order, COUNT(bt.title_id) AS group_title_num ")
                .toString();
    }

    public static String buildSizeSumSql() {
        StringBuilder sql = new StringBuilder();
        sql.append(", SUM(" + buildNonNegativeSql("bt", "file_size")
                + ") AS " + TITLE_FILE_SIZE_KEY);
        sql.append(", SUM(" + buildNonNegativeSql("bt", "contents_length")
                + ") AS " + TITLE_CONTENTS_LENGTH_KEY);
        sql.append(", SUM(" + buildNonNegativeSql("bt", "downloaded_size")
                + ") AS " + DOWNLOADED_SIZE_KEY);
        return sql.toString();
    }

    /**
     * Clamps negative sizes to 0 so sums and sort keys are not pulled down by negative values. A
     * null table name gives a bare column, e.g. "CASE WHEN file_size < 0 THEN 0 ELSE file_size
     * END".
     */
    public static String buildNonNegativeSql(String tableName, String column) {
        String tablePrefix = getTablePrefix(tableName);
        StringBuilder sql = new StringBuilder();
        sql.append("CASE WHEN ");
        sql.append(tablePrefix);
        sql.append(column);
        sql.append(" < 0 THEN 0 ELSE ");
        sql.append(tablePrefix);
        sql.append(column);
        sql.append(" END");
        return sql.toString();
    }

    /**
     * Assumes keep_date is stored as yyyyMMdd, e.g. "20240105" becomes datetime('2024-01-05').
     */
    public static String buildKeepDateSql(String alias) {
        String tablePrefix = getTablePrefix(alias);
        return "datetime(substr(" + tablePrefix
                + "keep_date, 1, 4)||'-'||substr(" + tablePrefix
                + "keep_date, 5, 2)||'-'||substr(" + tablePrefix
                + "keep_date, 7, 2))";
    }

    /**
     * Counts the grouped rows whose bt.download_status equals status. With an empty alias the
     * result is left unnamed.
     */
    public static String buildDownloadCountSql(String status, String alias) {
        StringBuilder sql = new StringBuilder();
        sql.append("SUM(CASE WHEN ")
                .append(getTablePrefix("bt")).append("download_status = '")
                .append(status).append("' THEN 1 ELSE 0 END)");
        if (!SqlUtils.isEmpty(alias)) {
            sql.append(" AS ").append(alias);
        }

        return sql.toString();
    }

    /**
     * Each piece starts with ", " so the result can be appended straight after an existing select
     * list.
     */
    public static String buildStatusCountSql() {
        StringBuilder sql = new StringBuilder();
        sql.append(
                ", "
                        + buildDownloadCountSql(
                                BookTitleModel.STATUS.STATUS_NORMAL.toString(),
                                TITLE_STATUS_NORMAL_KEY)).append(
                ", "
                        + buildDownloadCountSql(
                                BookTitleModel.STATUS.STATUS_DOWNLOADING
                                        .toString(), DOWNLOADING_COUNT_KEY))
                .append(", "
                        + buildDownloadCountSql(
                                BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME
                                        .toString(), DOWNLOAD_RESUME_COUNT_KEY))
                .append(", "
                        + buildDownloadCountSql(
                                BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE
                                        .toString(), DOWNLOAD_COMPLETE_COUNT_KEY));
        return sql.toString();
    }

    /**
     * Returns {revision_no, change_flg} from the shelf revision preferences, each defaulting to
     * "0".
     */
    public static String[] getShelfSyncColumns() {
        String[] arrayOfString = new String[2];
        PreferenceType type = PreferenceType.SHELF_REVISION_PREFERENCE;
        arrayOfString[0] = PreferenceStore.getInstance().getString(
                "revision_no", "0", type);
        arrayOfString[1] = PreferenceStore.getInstance().getString(
                "change_flg", "0", type);
        return arrayOfString;
    }

    /**
     * Returns "0" to "3" as a string. A null localRevision always gives "2". With changeStatus "1"
     * the result is "3" when the revisions differ and "2" when they match. With changeStatus "0"
     * it is "3" if serverRevision is "0", "1" if the revisions differ, and "0" otherwise. Any
     * other changeStatus gives "0". The serverRevision "0" check runs before the equality check,
     * so a local "0" against a server "0" still yields "3".
     */
    public static String computeSyncStatus(String serverRevision,
            String changeStatus, String localRevision) {
        int i = 0;

        if (localRevision != null) {
            if (!"1".equals(changeStatus)) {
                if ("0".equals(changeStatus)) {
                    if ("0".equals(serverRevision)) {
                        i = 3;
                    } else if (!localRevision.equals(serverRevision)) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                } else {
                    i = 0;
                }
            } else {
                if (!localRevision.equals(serverRevision)) {
                    i = 3;
                } else {
                    i = 2;
                }
            }
        } else {
            i = 2;
        }

        return Integer.toString(i);
    }

    public static String[] getBookTitleColumns() {
        return new String[] { "contents_id", "title_id", "title_name", "image_url", "author_name", "download_status",
                "file_size", "title_vol_name", "contents_length", "etag", "purchase_date", "category_id", "vol_name",
                "vol_no", "disp_order", "publisher_name", "read_expiration", "downloaded_size", "dt_open", "viewer_flg",
                "keep_flg", "keep_date", "restrict_num", "title_kana", "author_name_kana", "publish_type", "has_series",
                "supported", "page_num", "sample_contents_id", "sample_contents_length", "sample_download_status",
                "sample_downloaded_size", "sample_etag", "sample_file_size", "sample_viewer_flg",
                "related_pay_title_id", "current_file_format_type", "current_file_last_modified",
                "download_file_format_type", "download_file_last_modified", "file_redownload_alert_status",
                "current_sample_file_format_type", "current_sample_file_last_modified",
                "sample_download_file_format_type", "sample_download_file_last_modified",
                "sample_file_redownload_alert_status", "promotion_sample", "sequel_arrival", "save_location_path",
                "sample_save_location_path", "drm_type", "sample_drm_type" };
    }

    public static void restoreShelfFromBackup(SQLiteDatabase dbHelper) throws DataAccessException {
        boolean useUpdateMethod = true;
        SQLiteStatement updateStatement = null;
        Cursor queryCursor = null;

        // This tries a single row-value UPDATE that copies the SHELF_ORDER_COLUMNS from
        // book_shelf_backup into normal-type shelves. Older SQLite builds reject the (a, b) =
        // (SELECT ...) syntax at compile time, which is what the catch below relies on.
        StringBuilder updateSql = new StringBuilder("UPDATE book_shelf SET");
        updateSql.append(" (")
                .append(SqlUtils.join(", ", SHELF_ORDER_COLUMNS))
                .append(") = (SELECT ")
                .append(SqlUtils.join(", ", SHELF_ORDER_COLUMNS))
                .append(" FROM book_shelf_backup WHERE book_shelf.shelf_id = book_shelf_backup.shelf_id)")
                .append(" WHERE shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                        + "'");

        try {
            updateStatement = dbHelper.compileStatement(updateSql.toString());
        } catch (SQLException sql) {
            // 一括更新できない場合は1行ずつ更新する
            useUpdateMethod = false;
            // If this fallback compile also throws, the SQLException leaves the method unwrapped,
            // because it sits outside the later try.
            updateStatement = dbHelper.compileStatement(UPDATE_SHELF_SQL);
        }

        try {
            if (useUpdateMethod) {
                updateStatement.execute();
            } else {
                // In the row-by-row path, each backup row binds sort, sort_mode, has_lock and
                // shelf_id into UPDATE_SHELF_SQL in that positional order. NULLs default to 0, 1
                // and 0 respectively. An empty or null cursor updates nothing.
                queryCursor = dbHelper.rawQuery(BACKUP_SHELF_QUERY, null);
                if (queryCursor != null && queryCursor.getCount() > 0) {

                    queryCursor.moveToFirst();
                    // The loop runs getCount() times and advances with moveToNext after each
                    // execute. Binding again on the same statement replaces the previous row's
                    // values.
                    for (int i = 0; i < queryCursor.getCount(); i++) {

                        if (queryCursor.isNull(queryCursor
                                .getColumnIndex("sort"))) {
                            updateStatement.bindLong(1, 0);
                        } else {
                            updateStatement
                                    .bindLong(
                                            1,
                                            queryCursor
                                                    .getInt(queryCursor
                                                            .getColumnIndex("sort")));
                        }

                        if (queryCursor.isNull(queryCursor
                                .getColumnIndex("sort_mode"))) {
                            updateStatement.bindLong(2, 1);
                        } else {
                            updateStatement
                                    .bindLong(
                                            2,
                                            queryCursor
                                                    .getInt(queryCursor
                                                            .getColumnIndex("sort_mode")));
                        }

                        if (queryCursor.isNull(queryCursor
                                .getColumnIndex("has_lock"))) {
                            updateStatement.bindLong(3, 0);
                        } else {
                            updateStatement
                                    .bindLong(
                                            3,
                                            queryCursor
                                                    .getInt(queryCursor
                                                            .getColumnIndex("has_lock")));
                        }

                        // shelf_id is read with getInt and has no null default, so a NULL id binds
                        // 0.
                        updateStatement.bindLong(4, queryCursor
                                .getInt(queryCursor.getColumnIndex("shelf_id")));

                        updateStatement.execute();
                        queryCursor.moveToNext();
                    }
                }
            }
        } catch (SQLException sqlE) {
            throw new DataAccessException((Throwable) sqlE);
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
    }

    /**
     * Binding order is fixed: the new value goes to placeholder 1 and the key to placeholder 2.
     * The statement's SQL must have its SET parameter before its WHERE parameter.
     */
    public static void executeBindStrings(SQLiteStatement statement,
            String pk, String newValue) throws DataAccessException {
        try {
            statement.bindString(1, newValue);
            statement.bindString(2, pk);
            statement.execute();
        } catch (SQLException sql) {
            throw new DataAccessException((Throwable) sql);
        }
    }

    /**
     * This inserts only when no row exists with the same title_id, vol_no and home_id, so repeated
     * calls with the same book are no-ops. list_order and list_group_order both start at
     * listOrder, and reading_date starts as NULL.
     */
    public static void insertFreeReadingIfAbsent(SQLiteDatabase dbHelper,
            StoreSearchModel freeBook, int listOrder) {
        Cursor queryCursor = null;

        String freeDupSql = "SELECT * FROM book_free_reading WHERE title_id = ? AND vol_no = ? AND home_id = ?";
        String[] selectionArgs = new String[] { freeBook.getTitleID(),
                freeBook.getVolNo(), Integer.toString(freeBook.getHomeId()) };

        try {

            queryCursor = dbHelper.rawQuery(freeDupSql, selectionArgs);
            // A null cursor is treated the same as an empty one, so the insert still runs.
            if (queryCursor == null || queryCursor.getCount() <= 0) {
                ContentValues values = new ContentValues();

                values.put("title_id", freeBook.getTitleID());
                values.put("vol_no", freeBook.getVolNo());
                values.put("home_id", Integer.valueOf(freeBook.getHomeId()));
                values.put("list_order", Integer.valueOf(listOrder));
                values.put("list_group_order", Integer.valueOf(listOrder));
                values.put("price", freeBook.getPrice());
                values.put("promo_flg", freeBook.getPromoFlg());
                values.putNull("reading_date");

                dbHelper.insert("book_free_reading", "", values);
            }
        } catch (SQLException sql) {
            throw sql;
        } finally {
            if (queryCursor != null && !queryCursor.isClosed()) {
                queryCursor.close();
            }
        }
    }

    /**
     * For the download-manage list, alias must name a subquery that already exposes the summed
     * size and status-count columns. The derived download_status takes the first nonzero count in
     * the order downloading, resume, complete, and falls back to normal.
     */
    public static String buildSelectColumns(SortOrder sortOrder,
            String alias, ShelfListKind kind) {

        String tablePrefix = getTablePrefix(alias);

        StringBuilder selectSql = new StringBuilder();

        switch (kind) {
        case LIST_KIND_SAMPLE:
            selectSql.append(", " + tablePrefix + "sample_file_size");
            selectSql.append(", " + tablePrefix + "sample_contents_length");
            selectSql.append(", " + tablePrefix + "sample_downloaded_size");
            selectSql.append(", " + tablePrefix + "sample_download_status");
            break;

        case LIST_KIND_DOWNLOAD_MANAGE:
            selectSql.append(", " + tablePrefix + TITLE_FILE_SIZE_KEY
                    + " AS file_size");
            selectSql.append(", " + tablePrefix + TITLE_CONTENTS_LENGTH_KEY
                    + " AS contents_length");
            selectSql.append(", " + tablePrefix + DOWNLOADED_SIZE_KEY
                    + " AS downloaded_size");
            selectSql.append(", CASE WHEN " + tablePrefix + DOWNLOADING_COUNT_KEY
                    + " > 0 THEN '" + BookTitleModel.STATUS.STATUS_DOWNLOADING + "' "
                    + "WHEN " + tablePrefix + DOWNLOAD_RESUME_COUNT_KEY + " > 0 THEN '"
                    + BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME + "' " + "WHEN "
                    + tablePrefix + DOWNLOAD_COMPLETE_COUNT_KEY + " > 0 THEN '"
                    + BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE + "' " + "ELSE '"
                    + BookTitleModel.STATUS.STATUS_NORMAL + "' END AS download_status");
            break;

        default:
            break;
        }

        // ダウンロードサイズ順の場合
        if (sortOrder == SortOrder.ORDER_BY_DL_SIZE) {
            // ダウンロードサイズ
            selectSql.append(", ");
            switch (kind) {
            case LIST_KIND_SAMPLE:

                selectSql.append("CASE sample_download_status WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOADING + "' THEN ");
                selectSql.append(buildNonNegativeSql(null, "sample_downloaded_size")
                                + " WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME + "' THEN ");
                selectSql.append(buildNonNegativeSql(null, "sample_downloaded_size")
                                + " WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE + "' THEN ");
                selectSql
                        .append(buildNonNegativeSql(null, "sample_contents_length")
                                + " ELSE ");
                selectSql
                        .append(buildNonNegativeSql(null, "sample_file_size")
                                + " END");
                selectSql.append(" AS ").append(CONTENTS_SIZE_KEY);
                break;

            case LIST_KIND_DOWNLOAD_MANAGE:

                selectSql.append("CASE WHEN ")
                        .append(DOWNLOADING_COUNT_KEY).append(" > 0 THEN ")
                        .append(DOWNLOADED_SIZE_KEY).append(" ").append("WHEN ")
                        .append(DOWNLOAD_RESUME_COUNT_KEY).append(" > 0 THEN ")
                        .append(DOWNLOADED_SIZE_KEY).append(" ").append("WHEN ")
                        .append(DOWNLOAD_COMPLETE_COUNT_KEY).append(" > 0 THEN ")
                        .append(TITLE_CONTENTS_LENGTH_KEY).append(" ")
                        .append("ELSE ").append(TITLE_FILE_SIZE_KEY).append(" END")
                        .append(" AS ").append(CONTENTS_SIZE_KEY);
                break;

            case LIST_KIND_SHELF_LIST:

                selectSql.append("CASE download_status WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOADING + "' THEN ");
                selectSql
                        .append(buildNonNegativeSql(null, "downloaded_size") + " WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME + "' THEN ");
                selectSql
                        .append(buildNonNegativeSql(null, "downloaded_size") + " WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE + "' THEN ");
                selectSql.append(buildNonNegativeSql(null, "contents_length")
                        + " ELSE ");
                selectSql.append(buildNonNegativeSql(null, "file_size"));
                selectSql.append(" END");
                selectSql.append(" AS ").append(CONTENTS_SIZE_KEY);
                break;

            default:
                selectSql.append("file_size AS ");
                selectSql.append(CONTENTS_SIZE_KEY);
                break;
            }

            // ダウンロード有無
            selectSql.append(", ");

            // The download flag is SHELF_FILTER_NORMAL for any downloading, resumed or completed
            // row, and 0 otherwise. Kinds without a case always get 0.
            switch (kind) {
            case LIST_KIND_SAMPLE:

                selectSql.append("CASE sample_download_status WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOADING + "' THEN ");
                selectSql.append(SHELF_FILTER_NORMAL).append(" ")
                        .append("WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME + "' THEN ");
                selectSql.append(SHELF_FILTER_NORMAL).append(" ")
                        .append("WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE + "' THEN ");
                selectSql.append(SHELF_FILTER_NORMAL).append(" ELSE 0 END");
                selectSql.append(" AS ").append(TITLE_DOWNLOAD_STATUS_KEY);
                break;

            case LIST_KIND_DOWNLOAD_MANAGE:

                selectSql.append("CASE WHEN (").append(DOWNLOADING_COUNT_KEY)
                        .append(" + ").append(DOWNLOAD_RESUME_COUNT_KEY).append(" + ")
                        .append(DOWNLOAD_COMPLETE_COUNT_KEY).append(") > 0 THEN ")
                        .append(SHELF_FILTER_NORMAL).append(" ELSE 0 END")
                        .append(" AS ").append(TITLE_DOWNLOAD_STATUS_KEY);
                break;

            case LIST_KIND_SHELF_LIST:

                selectSql.append("CASE download_status WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOADING + "' THEN ");
                selectSql.append(SHELF_FILTER_NORMAL).append(" ")
                        .append("WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME + "' THEN ");
                selectSql.append(SHELF_FILTER_NORMAL).append(" ")
                        .append("WHEN '");
                selectSql.append(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE + "' THEN ");
                selectSql.append(SHELF_FILTER_NORMAL).append(" ELSE 0 END");
                selectSql.append(" AS ").append(TITLE_DOWNLOAD_STATUS_KEY);
                break;

            default:
                selectSql.append("0 AS ").append(TITLE_DOWNLOAD_STATUS_KEY);
                break;
            }
        }

        return selectSql.toString();
    }

    /**
     * Maps a single kana character to the heading of its gojūon row, such as か for カ or ご. Single
     * Latin letters, full- or half-width, are returned as they are. A kana outside the listed
     * ranges, such as ゔ or ヴ, also comes back unchanged. null, multi-character strings and
     * anything else give LABEL_OTHER.
     */
    public static String kanaRowHeader(String kana) {

        if (kana != null) {
            String hira = "あ";

            if (kana.matches("^[ぁ-ん]$")) {

                if (kana.matches("^[ぁ-お]$")) {
                    return hira;
                } else if (kana.matches("^[か-ご]$")) {
                    return "か";
                } else if (kana.matches("^[さ-ぞ]$")) {
                    return "さ";
                } else if (kana.matches("^[た-ど]$")) {
                    return "た";
                } else if (kana.matches("^[な-の]$")) {
                    return "な";
                } else if (kana.matches("^[は-ぽ]$")) {
                    return "は";
                } else if (kana.matches("^[ま-も]$")) {
                    return "ま";
                } else if (kana.matches("^[ゃ-よ]$")) {
                    return "や";
                } else if (kana.matches("^[ら-ろ]$")) {
                    return "ら";
                } else if (kana.matches("^[ゎ-ん]$")) {
                    return "わ";
                } else {
                    return kana;
                }
            } else if (kana.matches("^[ァ-ヶ]$")) {
                if (kana.matches("^[ァ-オ]$")) {
                    return hira;
                } else if (kana.matches("^[カ-ゴ]$")) {
                    return "か";
                } else if (kana.matches("^[サ-ゾ]$")) {
                    return "さ";
                } else if (kana.matches("^[タ-ド]$")) {
                    return "た";
                } else if (kana.matches("^[ナ-ノ]$")) {
                    return "な";
                } else if (kana.matches("^[ハ-ポ]$")) {
                    return "は";
                } else if (kana.matches("^[マ-モ]$")) {
                    return "ま";
                } else if (kana.matches("^[ャ-ヨ]$")) {
                    return "や";
                } else if (kana.matches("^[ラ-ロ]$")) {
                    return "ら";
                } else if (kana.matches("^[ヮ-ン]$")) {
                    return "わ";
                } else {
                    return kana;
                }
            } else if (kana.matches("^[Ａ-Ｚ]$") || kana.matches("^[ａ-ｚ]$")
                    || kana.matches("^[A-Z]$") || kana.matches("^[a-z]$")) {
                return kana;
            }
        }

        return LABEL_OTHER;
    }

    public static void appendOrderColumn(StringBuilder sql,
            SortOrder orderType, ShelfListKind listKind) {
        // 並び順の序数ごとに見出し用の列を追加する
        switch (orderType.ordinal()) {

        case 2:
            // Assumes the date is formatted like yyyy-MM-dd, with the month at position 6. A
            // leading zero is dropped, so "2024-03-15" gives "2024年3月". NULL falls back to
            // LABEL_OTHER.
            sql.append(", ifnull(substr(latest_purchase_date, 1, 4)||'年'");
            sql.append("|| case substr(latest_purchase_date, 6, 1) when '0' then substr(latest_purchase_date, 7, 1)");
            sql.append(" else substr(latest_purchase_date, 6, 2) end ||'月', '"
                    + LABEL_OTHER + "') as ");
            sql.append(CATEGORY_KEY);
            break;

        case 7:
            sql.append(", ifnull(bt.order_by_genre,'" + LABEL_NONE + "') as " + CATEGORY_KEY);
            break;

        case 8:
            // keep_date is yyyyMMdd, so the month sits at position 5, unlike the dashed dates.
            // There is no ifnull here, so a NULL keep_date yields a NULL heading.
            sql.append(", substr(bt.keep_date, 1, 4)||'年'");
            sql.append("|| case substr(bt.keep_date, 5, 1) when '0' then substr(bt.keep_date, 6, 1)");
            sql.append(" else substr(bt.keep_date, 5, 2) end ||'月'  as ");
            sql.append(CATEGORY_KEY);
            break;

        case 9: {
            sql.append(", substr(title_kana,1,1) as ").append(CATEGORY_KEY);
            break;
        }

        case 10: {
            sql.append(", substr(author_name_kana,1,1) as ").append(
                    CATEGORY_KEY);

            break;
        }

        case 11:
            sql.append(", bs.shelf_id as " + CATEGORY_KEY);
            break;

        case 13:

        {
            sql.append(", ifnull(substr(purchase_date, 1, 4)||'年'");
            sql.append("|| case substr(purchase_date, 6, 1) when '0' then substr(purchase_date, 7, 1)");
            sql.append(" else substr(purchase_date, 6, 2) end ||'月', '"
                    + LABEL_OTHER + "') as ");
            sql.append(CATEGORY_KEY);
            break;
        }

        case 14: {
            // ダウンロード済みかどうかで分類する
            String downloadLabel;
            switch (listKind.ordinal()) {
            case 2:
                downloadLabel = "CASE sample_download_status WHEN '"
                        + BookTitleModel.STATUS.STATUS_DOWNLOADING + "' THEN '" + LABEL_DOWNLOADED
                        + "' WHEN '" + BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME + "' THEN '" + LABEL_DOWNLOADED
                        + "' WHEN '" + BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE + "' THEN '" + LABEL_DOWNLOADED
                        + "' ELSE '" + LABEL_NOT_DOWNLOADED + "' END AS " + CATEGORY_KEY;
                break;
            case 1:
                downloadLabel = "CASE WHEN (" + DOWNLOADING_COUNT_KEY + " + " + DOWNLOAD_RESUME_COUNT_KEY
                        + " + " + DOWNLOAD_COMPLETE_COUNT_KEY + ") > 0 THEN '" + LABEL_DOWNLOADED
                        + "' ELSE '" + LABEL_NOT_DOWNLOADED + "' END AS " + CATEGORY_KEY;
                break;
            case 3:
                downloadLabel = "CASE download_status WHEN '"
                        + BookTitleModel.STATUS.STATUS_DOWNLOADING + "' THEN '" + LABEL_DOWNLOADED
                        + "' WHEN '" + BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME + "' THEN '" + LABEL_DOWNLOADED
                        + "' WHEN '" + BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE + "' THEN '" + LABEL_DOWNLOADED
                        + "' ELSE '" + LABEL_NOT_DOWNLOADED + "' END AS " + CATEGORY_KEY;
                break;
            default:
                downloadLabel = "'" + LABEL_NONE + "' AS " + CATEGORY_KEY;
                break;
            }
            sql.append(", " + downloadLabel);
            break;
        }

        case 15:

        {
            // Headings for this order go down to the day, e.g. "2024-03-05" gives "2024年3月5日".
            sql.append(", ifnull(substr(reading_date, 1, 4)||'年'");
            sql.append("|| case substr(reading_date, 6, 1) when '0' then substr(reading_date, 7, 1)");
            sql.append(" else substr(reading_date, 6, 2) end ||'月'");
            sql.append("|| case substr(reading_date, 9, 1) when '0' then substr(reading_date, 10, 1)");
            sql.append(" else substr(reading_date, 9, 2) end ||'日', '"
                    + LABEL_OTHER + "') as ");
            sql.append(CATEGORY_KEY);
            break;
        }

        // These orders add no heading column at all, so the caller must not expect CATEGORY_KEY
        // for them.
        case 16:
        case 17:
            break;

        case 21:

        {
            sql.append(", ifnull(substr(last_dt_open, 1, 4)||'年'");
            sql.append("|| case substr(last_dt_open, 6, 1) when '0' then substr(last_dt_open, 7, 1)");
            sql.append(" else substr(last_dt_open, 6, 2) end ||'月', '"
                    + LABEL_OTHER + "') as ");
            sql.append(CATEGORY_KEY);
            break;
        }

        default:

            // Every other order gets an empty heading, so CATEGORY_KEY still exists in the result.
            sql.append(", '' as " + CATEGORY_KEY);
            break;
        }
    }

}
