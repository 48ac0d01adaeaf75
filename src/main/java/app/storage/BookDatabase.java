package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import app.analytics.AnalyticsTracker;
import app.display.AppPaths;
import app.display.DateFormatType;
import app.display.DateUtil;
import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.LoginSource;
import app.display.StorageUtil;
import app.display.StringUtil;
import app.display.TraceLog;
import app.error.ApiException;
import app.error.ServerException;
import app.error.DrmException;
import app.format.ContentsKindCompanion;
import app.format.EbookFormat;

import app.prefs.CouponPreferences;
import app.prefs.DisposableAcquisition;
import app.prefs.DownloadSettings;
import app.prefs.FirstGuidanceState;
import app.prefs.HistoryAcquisition;
import app.prefs.LockSettings;
import app.prefs.OwnerType;
import app.prefs.PreferenceSource;
import app.prefs.ReadingHistory;
import app.prefs.RecommendRequest;
import app.prefs.RecommendType;
import app.prefs.ShelfState;
import app.prefs.SortSettings;
import app.prefs.TitleVolumeStore;
import app.prefs.ViewerSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import config.AppConfig;
import app.error.DatabaseException;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welvimex.android.epubviewer.api.AutoBookmark;
import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookShelfModel.SHELF_TYPE;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleModelSmallSearch;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;
import jp.telbevo.reader.model.FreeReadingModel;
import jp.telbevo.reader.model.GroupContentsModel;
import jp.telbevo.reader.model.HistoryListModel;
import jp.telbevo.reader.model.HistoryModel;
import jp.telbevo.reader.model.NewTitleListModel;
import jp.telbevo.reader.model.NewTitleModel;
import jp.telbevo.reader.model.NotificationModel;
import jp.telbevo.reader.model.ProductDetailModel;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.model.StoreSearchModel;
import jp.telbevo.reader.model.SynchronizeModel;
import jp.telbevo.reader.shelf.GroupViewContentsArrayElement;
import jp.telbevo.reader.shelf.HomeAdapterConfig;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailUtil;
import jp.telbevo.reader.util.web.WebViewUtil;
import app.license.BookLicenseChecker;
import lombok.SneakyThrows;
import app.helper.PreferenceEditor;


/**
 * データベース処理クラス
 * シングルトンパターン
 */

/**
 * Keeps purchased-title state in SQLite; syncTitles pulls purchase history page by page from
 * BookApi and merges each page into book_title_volume and book_shelf_relation.
 */

/**
 * Book database helpers: SQL fragments, restoring volume data from the backup table,
 * statement binding and cursor mapping.
 */

/**
 * Database管理クラス
 */

/**
 * データベースアクセスクラス
 */

// Book database access: shelf contents, the sample shelf and user list ordering.

/**
 * 書籍の情報を管理するクラス
 *
 */

// Manages book titles, volumes and shelf relations stored in a SQLite database.

/**
 * Repairs and updates stored book title records.
 */

/**
 *
 * 書籍データベースへのアクセス
 */

// Loads shelf, content, keep, auto bookmark, manual bookmark and marker rows
// from the database into a SynchronizeModel.

/**
 * Keeps the shelf in step with the server's disposal history and moves single volumes between
 * shelves; both paths share one lazily opened database handle.
 */

// Stores synchronized shelf, bookmark and marker data and counts titles being downloaded.
@SuppressWarnings({
        "JavaDoc", "JavadocReference", "HardCodedStringLiteral", "BooleanVariableAlwaysNegated",
        "CallToNativeMethodWhileLocked", "CollectionWithoutInitialCapacity", "WeakerAccess",
        "ImplicitNumericConversion", "OverlyComplexMethod", "ObjectEquality", "ControlFlowStatementWithoutBraces",
        "EmptyCatchBlock", "ImplicitArrayToString", "OverlyLongMethod", "SynchronizedMethod", "UnusedDeclaration",
        "InstanceMethodNamingConvention", "StringConcatenation", "ValueOfIncrementOrDecrementUsed",
        "SuspiciousMethodCalls", "ObjectToString"
})
public final class BookDatabase extends ManagerBase {

    // キー
    public static final String CATEGORY_KEY = "category_key";
    public static final String LABEL_OTHER = "その他";
    public static final String LABEL_NONE = "なし";
    public static final String LABEL_DOWNLOADED = "ダウンロード済み";
    public static final String LABEL_NOT_DOWNLOADED = "未ダウンロード";
    public static final int SHELF_FILTER_NORMAL = 1;

    /** DB接続クラス */
    public static DatabaseHelper dbHelper = null;
    public static BookDatabase instance;

    /**
     * Shared formatter with no time zone set, so parsed purchase dates use the device default
     * zone; SimpleDateFormat is not thread-safe, so concurrent parsing through this field can
     * corrupt results.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final String[] VOL_KEY_COLUMNS;
    public static final String[] VOLUME_DOWNLOAD_COLUMNS;
    public static final String[] DOWNLOAD_INFO_COLUMNS;
    public static final String[] SHELF_ORDER_COLUMNS;
    public static final String[] KEEP_COLUMNS;
    public static final String INSERT_VOLUME_SQL;
    public static final String DELETE_SHELF_RELATION_SQL;
    public static final String insertRelationSql;
    public static final String volumeWhere;
    public static final String relationExistsSql;
    public static final String SHELF_IDS_FOR_TITLE_SQL;
    public static final String SHELF_IDS_PURCHASED_SQL;

    /** 巻削除SQL */
    public static final String DELETE_VOLUME_SQL;

    /** 本棚関連削除SQL */
    public static final String DELETE_SHELF_VOL_SQL;

    /** 読書中情報削除SQL */
    public static final String DELETE_READING_BOOK_SQL;

    /** しおり削除SQL */
    public static final String DELETE_BOOKMARKS_SQL;

    /** マーカー削除SQL */
    public static final String DELETE_MARKER_SQL;
    public static final String UPDATE_VOLUME_CONTENTS_SQL;

    // 巻を一意に表すキー式
    public static final String VOL_KEY_CONCAT_EXPR;
    public static final String UPDATE_DOWNLOAD_INFO_SQL;
    public static final String BACKUP_DOWNLOAD_QUERY;
    public static final String UPDATE_SHELF_SQL;
    public static final String BACKUP_SHELF_QUERY;
    public static final String UPDATE_KEEP_SQL;
    public static final String BACKUP_KEEP_QUERY;
    public static final String TITLE_FILE_SIZE_KEY = "title_file_size";
    public static final String TITLE_CONTENTS_LENGTH_KEY = "title_contents_length";
    public static final String downloadedSizeAlias = "title_downloaded_size";
    public static final String TITLE_STATUS_NORMAL_KEY = "title_status_normal";
    public static final String TITLE_STATUS_DOWNLOADING_KEY = "title_status_downloading";
    public static final String TITLE_STATUS_RESUME_KEY = "title_status_resume";
    public static final String TITLE_STATUS_COMPLETE_KEY = "title_status_complete";
    public static final String CONTENTS_SIZE_KEY = "contents_size";
    public static final String TITLE_DOWNLOAD_STATUS_KEY = "title_download_status";

    /** データベース */
    public SQLiteDatabase database = null;
    public int totalCount = 0;
    public int processedCount = 0;
    public int insertCount = 0;
    public int updateCount = 0;
    public int deleteCount = 0;
    public boolean running = false;
    public ArrayList resultList = null;
    public final ThreadPoolExecutor executor;

    /** カウンター */
    public int counter = 0;
    public int cursorIndex = 0;
    public static final String[] contentsColumns = {"contents_id", "purchase_date", "supported", "last_modified", "image_url",
            "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg",
            "download_status", "drm_type"};
    public int currentPage = 0;
    public boolean dirty = false;
    public ArrayList cachedList = null;
    public int loadedCount = 0;
    public int readDate = 0;
    public SQLiteDatabase db;
    public int freereadingId = 0;
    public int cnt_ = 0;

    // 上り順にするもの
    private static final int ORDER_ASC = 0;

    // カラム名
    private static final String DOWNLOAD_STATUS_KEY = "download_status";
    private static final String CONTENTS_LENGTH_KEY = "contents_length";
    private static final String FILE_SIZE_KEY = "file_size";
    private static final String CATEGORY_ID_KEY = "category_id";

    // コンテンツIDまたはサンプルコンテンツIDからDRMタイプを取得する
    private static final String DRM_TYPE_QUERY =
            " select contents_id as contents_id, drm_type as drm_type from book_title_volume " +
            " where contents_id = ? " +
            " union" +
            " select sample_contents_id as contents_id, sample_drm_type as drm_type " +
            " from book_title_volume " +
            " where sample_contents_id = ?";

    /**
     * Log tag.
     */
    public static final String LOG_TAG = BookDatabase.class.getSimpleName();

    /**
     * Error tag.
     */
    public static final String ERROR_TAG = BookDatabase.class.getSimpleName();
    public static final String TABLE_NAME = "book_title_volume";
    public int recommendShelfId = 0;

    static {
        String[] titleColumns = {"title_name", "title_kana", "author_name", "author_name_kana", "title_vol_name", "vol_name", "publisher_name", "image_url", "purchase_date", "read_expiration", "contents_id", "file_size", "publish_type", "order_by_genre", "supported", "has_series", "file_format_cd", "page_num", "last_modified", "dt_close", "dt_open", "text_to_speech_flg", "restrict_num", "order_group", "related_pay_title_id", "current_file_format_type", "current_file_last_modified", "download_file_last_modified", "file_redownload_alert_status", "disp_order"};
        String[] volColumns = {"title_id", "vol_no", "download_status", "downloaded_size", "category_id", "etag", "viewer_flg", "keep_flg"};
        VOL_KEY_COLUMNS = new String[]{"title_id", "vol_no"};
        String[] shelfRelationKeys = {"title_id", "vol_no", "shelf_id"};
        String[] relationInsert = {"shelf_id", "title_id", "vol_no", "list_order", "list_group_order"};
        VOLUME_DOWNLOAD_COLUMNS = new String[]{"title_id", "vol_no", "image_url", "purchase_date", "contents_id", "download_status", "download_file_format_type", "download_file_last_modified", "save_location_path", "drm_type", "sample_contents_id", "sample_download_status", "sample_download_file_format_type", "sample_download_file_last_modified", "sample_save_location_path", "sample_drm_type", "download_start_date", "check_already_read", "sample_download_start_date"};
        String[] contentsColumns = {"contents_id", "file_size", "download_status", "downloaded_size", "contents_length", "etag", "log_sequence", "viewer_flg", "purchase_date", "save_location_path", "drm_type", "download_start_date"};
        DOWNLOAD_INFO_COLUMNS = new String[]{"file_size", "download_status", "downloaded_size", "contents_length", "etag", "log_sequence", "viewer_flg", "current_file_format_type", "current_file_last_modified", "download_file_format_type", "download_file_last_modified", "file_redownload_alert_status", "save_location_path", "drm_type", "download_start_date"};
        SHELF_ORDER_COLUMNS = new String[]{"sort", "sort_mode", "has_lock"};
        KEEP_COLUMNS = new String[]{"keep_flg", "keep_date"};
        String[] readingBookKeys = {"title_id", "vol_id"};
        String[] bookmarkKeys = {"title_id", "vol_no"};
        String[] markerKeys = {"title_id", "vol_no"};
        StringBuilder insertSql = new StringBuilder("INSERT INTO book_title_volume (");
        insertSql.append(StringUtil.join(",", titleColumns));
        insertSql.append(",");
        insertSql.append(StringUtil.join(",", volColumns));
        insertSql.append(") VALUES (");
        // Thirty title columns plus eight volume columns make 38 placeholders. Adding or removing
        // a column in either array means changing this count, or the insert fails on a
        // column/value mismatch.
        insertSql.append(StringUtil.placeholders(38));
        insertSql.append(")");
        INSERT_VOLUME_SQL = insertSql.toString();
        StringBuilder deleteRelation = new StringBuilder();
        deleteRelation.append("DELETE FROM book_shelf_relation WHERE ");
        // The join ends on "shelf_id", so this reads "title_id = ? AND vol_no = ? AND shelf_id !=
        // ? AND shelf_id != ?". It drops the volume from every shelf except the two given ones.
        // Bind the arguments in the order title, volume, kept shelf, kept shelf.
        deleteRelation.append(StringUtil.join(" = ? AND ", shelfRelationKeys));
        deleteRelation.append(" != ? AND shelf_id != ?");
        DELETE_SHELF_RELATION_SQL = deleteRelation.toString();
        StringBuilder insertRelation = new StringBuilder();
        insertRelation.append("INSERT INTO book_shelf_relation (");
        insertRelation.append(StringUtil.join(",", relationInsert));
        insertRelation.append(") VALUES (");
        insertRelation.append(StringUtil.placeholders(5));
        insertRelation.append(")");
        insertRelationSql = insertRelation.toString();
        volumeWhere = StringUtil.join(" = ? AND ", VOL_KEY_COLUMNS) + " = ?";
        StringBuilder relationExists = new StringBuilder();
        relationExists.append(StringUtil.join(" = ? AND ", shelfRelationKeys));
        relationExists.append(" = ?");
        relationExistsSql = "SELECT 1 FROM book_shelf_relation WHERE " + relationExists.toString();
        StringBuilder shelfIdsForTitle = new StringBuilder("SELECT DISTINCT(bsr.shelf_id) ");
        shelfIdsForTitle.append(" FROM book_shelf_relation bsr, book_shelf bs ");
        shelfIdsForTitle.append(" WHERE bs.shelf_id = bsr.shelf_id ");
        shelfIdsForTitle.append(" AND bs.shelf_attribute = '" + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
        // This lists the normal shelves holding the title, counting only purchased volumes that
        // are not kept.
        shelfIdsForTitle.append(" AND bsr.title_id IN (SELECT title_id FROM book_title_volume WHERE title_id = ? AND ");
        shelfIdsForTitle.append("purchase_date IS NOT NULL AND keep_flg = 0 )");
        SHELF_IDS_FOR_TITLE_SQL = shelfIdsForTitle.toString();
        StringBuilder shelfIdsPurchased = new StringBuilder("SELECT DISTINCT(bsr.shelf_id) ");
        shelfIdsPurchased.append(" FROM book_shelf_relation bsr, book_shelf bs ");
        shelfIdsPurchased.append(" WHERE bs.shelf_id = bsr.shelf_id ");
        shelfIdsPurchased.append(" AND bs.shelf_attribute = '" + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
        // This is the same as SHELF_IDS_FOR_TITLE_SQL without the keep_flg filter, so kept volumes
        // count too.
        shelfIdsPurchased.append(" AND bsr.title_id IN (SELECT title_id FROM book_title_volume WHERE title_id = ? AND ");
        shelfIdsPurchased.append("purchase_date IS NOT NULL)");
        SHELF_IDS_PURCHASED_SQL = shelfIdsPurchased.toString();
        DELETE_VOLUME_SQL = PreferenceEditor.concat("DELETE FROM book_title_volume WHERE ", volumeWhere);
        StringBuilder deleteShelfVol = new StringBuilder();
        deleteShelfVol.append("DELETE FROM book_shelf_relation WHERE ");
        deleteShelfVol.append(StringUtil.join(" = ? AND ", shelfRelationKeys));
        deleteShelfVol.append(" = ?");
        DELETE_SHELF_VOL_SQL = deleteShelfVol.toString();
        StringBuilder deleteReadingBook = new StringBuilder();
        deleteReadingBook.append("DELETE FROM reading_book WHERE ");
        deleteReadingBook.append(StringUtil.join(" = ? AND ", readingBookKeys));
        deleteReadingBook.append(" = ?");
        DELETE_READING_BOOK_SQL = deleteReadingBook.toString();
        StringBuilder deleteBookmarks = new StringBuilder();
        deleteBookmarks.append("DELETE FROM bookmarks WHERE ");
        deleteBookmarks.append(StringUtil.join(" = ? AND ", bookmarkKeys));
        deleteBookmarks.append(" = ?");
        DELETE_BOOKMARKS_SQL = deleteBookmarks.toString();
        StringBuilder deleteMarker = new StringBuilder();
        deleteMarker.append("DELETE FROM book_marker WHERE ");
        deleteMarker.append(StringUtil.join(" = ? AND ", markerKeys));
        deleteMarker.append(" = ?");
        DELETE_MARKER_SQL = deleteMarker.toString();
        // Bind the twelve SET values in contentsColumns order, then title_id and vol_no, for
        // fourteen arguments in all.
        UPDATE_VOLUME_CONTENTS_SQL = "UPDATE book_title_volume SET " + StringUtil.join(" = ? , ", contentsColumns) + " = ?  WHERE " + volumeWhere;
        // This gives title_id||'-'||vol_no, a single text key per volume. It lets the backup
        // queries test a pair of columns with one IN subquery.
        VOL_KEY_CONCAT_EXPR = StringUtil.join("||'-'||", VOL_KEY_COLUMNS);
        // Bind the fifteen SET values in DOWNLOAD_INFO_COLUMNS order, then title_id and vol_no.
        UPDATE_DOWNLOAD_INFO_SQL = "UPDATE book_title_volume SET " + StringUtil.join(" = ? , ", DOWNLOAD_INFO_COLUMNS) + " = ?  WHERE " + volumeWhere;
        StringBuilder backupDownloadQuery = new StringBuilder();
        backupDownloadQuery.append("SELECT ");
        backupDownloadQuery.append(StringUtil.join(", ", VOL_KEY_COLUMNS));
        backupDownloadQuery.append(", ");
        backupDownloadQuery.append(StringUtil.join(", ", DOWNLOAD_INFO_COLUMNS));
        // This selects only backup rows whose volume still exists in the live table. Rows in
        // normal status are skipped, so only volumes with some download state are carried over.
        backupDownloadQuery.append(" FROM book_title_volume_backup WHERE ");
        backupDownloadQuery.append(VOL_KEY_CONCAT_EXPR);
        backupDownloadQuery.append(" IN (SELECT ");
        backupDownloadQuery.append(VOL_KEY_CONCAT_EXPR);
        backupDownloadQuery.append(" FROM book_title_volume) AND download_status != '");
        backupDownloadQuery.append(BookTitleModel.STATUS.STATUS_NORMAL.toString());
        backupDownloadQuery.append("'");
        BACKUP_DOWNLOAD_QUERY = backupDownloadQuery.toString();
        // Bind sort, sort_mode and has_lock, then shelf_id.
        UPDATE_SHELF_SQL = "UPDATE book_shelf SET " + StringUtil.join(" = ? , ", SHELF_ORDER_COLUMNS) + " = ?  WHERE shelf_id = ?";
        StringBuilder backupShelfQuery = new StringBuilder();
        backupShelfQuery.append("SELECT shelf_id, ");
        backupShelfQuery.append(StringUtil.join(", ", SHELF_ORDER_COLUMNS));
        // Only normal shelves that still exist in book_shelf are read back. The columns come out
        // as shelf_id first, then SHELF_ORDER_COLUMNS in order.
        backupShelfQuery.append(" FROM book_shelf_backup WHERE shelf_id IN (SELECT shelf_id FROM book_shelf) AND shelf_attribute = '");
        backupShelfQuery.append(BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString());
        backupShelfQuery.append("'");
        BACKUP_SHELF_QUERY = backupShelfQuery.toString();
        // Bind keep_flg and keep_date, then title_id and vol_no.
        UPDATE_KEEP_SQL = "UPDATE book_title_volume SET " + StringUtil.join(" = ? , ", KEEP_COLUMNS) + " = ?  WHERE " + volumeWhere;
        StringBuilder backupKeepQuery = new StringBuilder();
        backupKeepQuery.append("SELECT ");
        backupKeepQuery.append(StringUtil.join(", ", VOL_KEY_COLUMNS));
        backupKeepQuery.append(", ");
        backupKeepQuery.append(StringUtil.join(", ", KEEP_COLUMNS));
        backupKeepQuery.append(" FROM book_title_volume_backup WHERE ");
        backupKeepQuery.append(VOL_KEY_CONCAT_EXPR);
        backupKeepQuery.append(" IN (SELECT ");
        backupKeepQuery.append(VOL_KEY_CONCAT_EXPR);
        // Only volumes that were kept (keep_flg = 1) and are still present in the live table are
        // returned.
        backupKeepQuery.append(" FROM book_title_volume) AND keep_flg = 1");
        BACKUP_KEEP_QUERY = backupKeepQuery.toString();
    }

    public static final String DOWNLOADED_SIZE_KEY = downloadedSizeAlias;
    public static final String DOWNLOADING_COUNT_KEY = TITLE_STATUS_DOWNLOADING_KEY;
    public static final String DOWNLOAD_RESUME_COUNT_KEY = TITLE_STATUS_RESUME_KEY;
    public static final String DOWNLOAD_COMPLETE_COUNT_KEY = TITLE_STATUS_COMPLETE_KEY;
    public static final String DOWNLOADED_SIZE_COLUMN = DOWNLOADED_SIZE_KEY;
    public static final String DOWNLOADING_COUNT_COLUMN = DOWNLOADING_COUNT_KEY;
    public static final String RESUME_COUNT_COLUMN = DOWNLOAD_RESUME_COUNT_KEY;
    public static final String COMPLETE_COUNT_COLUMN = DOWNLOAD_COMPLETE_COUNT_KEY;
    public static final int DOWNLOAD_STATUS_ORDER = SHELF_FILTER_NORMAL;

    // グループ集計時のダウンロード済みサイズの別名
    public static final String DOWNLOADED_SIZE_ALIAS = downloadedSizeAlias;

    // セクション分けに使うカラム名
    public static final String CATEGORY_GROUP_KEY = CATEGORY_KEY;

    // カテゴリー順ソートに使うカラム名
    public static final String CATEGORY_ORDER_KEY = TITLE_DOWNLOAD_STATUS_KEY;

    // サイズ順ソートに使うカラム名
    public static final String SIZE_ORDER_KEY = CONTENTS_SIZE_KEY;
    public static final String[] volumeColumns = VOLUME_DOWNLOAD_COLUMNS;

    /** 巻情報更新SQL */
    public static final String SQL_INSERT_RELATION_DETAIL = UPDATE_VOLUME_CONTENTS_SQL;

    /**
     * This builds an extra AND clause that limits bt.vol_no to purchased, non-kept volumes of one
     * title that sit on some shelf. Passing SHELF_FILTER_NORMAL (1) also requires the shelf to be
     * a normal one. Any other value accepts every shelf attribute.
     */
    public static String buildShelfFilter(int i, String str) {
        StringBuilder sb = new StringBuilder();
        // The title id is inlined as a literal, so quoteLiteral doubles its single quotes: "a'b"
        // is written as 'a''b'.
        sb.append("and bt.vol_no in (select bt.vol_no from book_shelf bs, book_title_volume bt, book_shelf_relation bsr  where bsr.shelf_id = bs.shelf_id    and bsr.title_id = bt.title_id    and bsr.vol_no = bt.vol_no    and bt.title_id = '" + quoteLiteral(str) + "' ");
        if (1 == i) {
            sb.append("   and bs.shelf_attribute = '" + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "' ");
        }
        sb.append("   and bt.keep_flg = 0 and bt.purchase_date is not null)");
        return sb.toString();
    }

    /**
     * This doubles single quotes for an SQL string literal, so "O'Neil" becomes "O''Neil". Null
     * comes back as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The column names str and str2 are inlined unquoted. Only the keyword text goes through
     * quoteLiteral.
     */
    public static String buildKeywordCondition(String str, String str2, ArrayList arrayList) {
        StringBuilder sb = new StringBuilder("( ");
        for (int i = 0; i < arrayList.size(); i++) {
            if (i != 0) {
                sb.append(" and ");
            }
            // Each keyword must match either the plain column or its kana column. Separate
            // keywords are ANDed, so every keyword has to appear somewhere in the row.
            sb.append("    (bt." + str + " like '%");
            sb.append(quoteLiteral((String) arrayList.get(i)));
            sb.append("%' escape '\\' ");
            sb.append("  or bt." + str2 + " like '%");
            String keyword = (String) arrayList.get(i);
            String kanaKeyword;
            if (keyword != null && keyword.length() != 0) {
                // hiragana is turned into katakana for the kana columns
                StringBuffer buffer = new StringBuffer(keyword);
                for (int j = 0; j < buffer.length(); j++) {
                    int ch = buffer.charAt(j);
                    // The range 12353..12435 is hiragana U+3041..U+3093. Adding 96 (0x60) moves
                    // each one to the matching katakana, so "あ" (12354) becomes "ア" (12450). Other
                    // characters pass through unchanged, so mixed input stays mixed.
                    if (ch >= 12353 && ch <= 12435) {
                        ch += 96;
                        buffer.setCharAt(j, (char) ch);
                    }
                }
                kanaKeyword = buffer.toString();
            } else {
                kanaKeyword = "";
            }
            // The kana column is matched with the katakana form. The plain column above is matched
            // with the keyword as typed.
            sb.append(quoteLiteral(kanaKeyword));
            sb.append("%' escape '\\') ");
        }
        sb.append(") ");
        return sb.toString();
    }

    /**
     * A keyword list matches when every keyword is found among the title columns, or when every
     * keyword is found among the author columns. The two groups are not mixed per keyword.
     */
    public static String buildTitleSearchCondition(ArrayList arrayList) {
        return " and (" + buildKeywordCondition("title_name", "title_kana", arrayList) + " or " + buildKeywordCondition("author_name", "author_name_kana", arrayList) + " )";
    }

    /**
     * A value of 0 for i sorts the primary key ascending; any other value sorts descending.
     * Several cases fix their tie-breakers to ascending whatever the direction.
     */
    public static String buildOrderClause(int i, SortOrder bookOrder) {
        String str = "bs".concat(".");
        String str2 = "bt".concat(".");
        String str3 = "bsr".concat(".");
        // This direction string is reused for the tie-break keys in the cases that pass str4 to
        // them.
        String str4 = i == 0 ? "asc" : "desc";
        switch (bookOrder) {
            case ORDER_BY_SHELF:
                StringBuilder sb = new StringBuilder();
                // list_order is left unprefixed, so it must resolve to a single column in the
                // caller's FROM clause.
                sb.append(" ORDER BY list_order ");
                sb.append(str4);
                sb.append(", ");
                sb.append(str);
                sb.append("shelf_id ");
                sb.append(str4);
                sb.append(", ");
                sb.append(kanaOrderClause(str2, str4));
                sb.append(", ");
                sb.append(str2);
                sb.append("disp_order ");
                sb.append(str4);
                sb.append(", ");
                sb.append(str2);
                sb.append("vol_no ");
                sb.append(str4);
                return sb.toString();
            case ORDER_BY_PURCHASE_DATE:
                StringBuilder sb2 = new StringBuilder();
                sb2.append(" ORDER BY datetime(latest_purchase_date) ");
                sb2.append(str4);
                sb2.append(", ");
                sb2.append(kanaOrderClause(str2, "ASC"));
                sb2.append(", ");
                sb2.append(str2);
                sb2.append("disp_order asc, ");
                sb2.append(str2);
                sb2.append("vol_no asc");
                return sb2.toString();
            case ORDER_BY_PURCHASE_DATE_NOGROUP:
                StringBuilder sb3 = new StringBuilder();
                sb3.append(" ORDER BY datetime(purchase_date) ");
                sb3.append(str4);
                sb3.append(", ");
                sb3.append(kanaOrderClause(str2, "ASC"));
                sb3.append(", ");
                sb3.append(str2);
                sb3.append("disp_order asc, ");
                sb3.append(str2);
                sb3.append("vol_no asc");
                return sb3.toString();
            case ORDER_BY_RELEASE_DATE:
                StringBuilder sb4 = new StringBuilder();
                sb4.append(" ORDER BY datetime(");
                sb4.append(str2);
                sb4.append("dt_open) ");
                sb4.append(str4);
                sb4.append(", ");
                sb4.append(kanaOrderClause(str2, "ASC"));
                sb4.append(", ");
                sb4.append(str2);
                sb4.append("disp_order asc, ");
                sb4.append(str2);
                sb4.append("vol_no asc");
                return sb4.toString();
            case ORDER_BY_KEEP_DATE:
                StringBuilder sb5 = new StringBuilder();
                sb5.append(" ORDER BY ");
                sb5.append(buildKeepDateSql(str2));
                sb5.append(" ");
                sb5.append(str4);
                sb5.append(", ");
                sb5.append(kanaOrderClause(str2, "ASC"));
                sb5.append(", ");
                sb5.append(str2);
                sb5.append("disp_order asc, ");
                sb5.append(str2);
                sb5.append("vol_no asc");
                return sb5.toString();
            case ORDER_BY_TITLE_KANA:
                StringBuilder sb6 = new StringBuilder();
                sb6.append(" ORDER BY ");
                sb6.append(kanaOrderClause(str2, str4));
                sb6.append(", ");
                sb6.append(caseOrderClause(str2 + "author_name_kana", str4));
                sb6.append(", ");
                sb6.append(str2);
                sb6.append("disp_order ");
                sb6.append(str4);
                sb6.append(", ");
                sb6.append(str2);
                sb6.append("vol_no ");
                sb6.append(str4);
                sb6.append(", ");
                sb6.append(str2);
                sb6.append("publisher_name ");
                sb6.append(str4);
                return sb6.toString();
            case ORDER_BY_BOOK_TITLE:
                StringBuilder sb7 = new StringBuilder();
                sb7.append(" ORDER BY ");
                sb7.append(str2);
                sb7.append("title_name ");
                sb7.append(str4);
                sb7.append(", ");
                sb7.append(str2);
                sb7.append("disp_order ");
                sb7.append(str4);
                sb7.append(", ");
                sb7.append(str2);
                sb7.append("vol_no ");
                sb7.append(str4);
                return sb7.toString();
            case ORDER_BY_AUTHOR_NAME:
                StringBuilder sb8 = new StringBuilder();
                sb8.append(" ORDER BY ");
                sb8.append(str2);
                sb8.append("author_name ");
                sb8.append(str4);
                sb8.append(", ");
                sb8.append(str2);
                sb8.append("title_name asc, ");
                sb8.append(str2);
                sb8.append("disp_order asc, ");
                sb8.append(str2);
                sb8.append("vol_no asc");
                return sb8.toString();
            case ORDER_BY_GENRE:
                StringBuilder sb9 = new StringBuilder();
                sb9.append(" ORDER BY ");
                sb9.append(str2);
                sb9.append("order_by_genre ");
                sb9.append(str4);
                sb9.append(", ");
                sb9.append(kanaOrderClause(str2, str4));
                sb9.append(", ");
                sb9.append(str2);
                sb9.append("disp_order ");
                sb9.append(str4);
                sb9.append(", ");
                sb9.append(str2);
                sb9.append("vol_no ");
                sb9.append(str4);
                return sb9.toString();
            case ORDER_BY_AUTHOR_NAME_KANA:
                StringBuilder sb10 = new StringBuilder();
                sb10.append(" ORDER BY ");
                sb10.append(caseOrderClause(str2 + "author_name_kana", str4));
                sb10.append(", ");
                sb10.append(str2);
                sb10.append("publisher_name ");
                sb10.append(str4);
                sb10.append(", ");
                sb10.append(kanaOrderClause(str2, str4));
                sb10.append(", ");
                sb10.append(str2);
                sb10.append("disp_order ");
                sb10.append(str4);
                sb10.append(", ");
                sb10.append(str2);
                sb10.append("vol_no ");
                sb10.append(str4);
                return sb10.toString();
            case ORDER_BY_USER_SETTING:
                StringBuilder sb11 = new StringBuilder();
                sb11.append(" ORDER BY ");
                sb11.append(str3);
                sb11.append("list_group_order ");
                sb11.append(str4);
                return sb11.toString();
            case ORDER_BY_RECOMMEND:
                StringBuilder sb12 = new StringBuilder();
                // Left-padding with zeros to three characters makes a text sort follow numeric
                // order, so 7 becomes "007" and sorts before "012". A value longer than three
                // digits keeps only its last three.
                sb12.append(" ORDER BY substr('000'||");
                sb12.append(str2);
                sb12.append("freader, -3, 3) ");
                sb12.append(str4);
                sb12.append(", ");
                sb12.append(str3);
                sb12.append("list_group_order ");
                sb12.append(str4);
                return sb12.toString();
            case ORDER_BY_DL_SIZE:
                StringBuilder sb13 = new StringBuilder();
                sb13.append(" ORDER BY ");
                // Download status comes first, always descending, with size as the tie-break. The
                // direction argument is ignored in this case.
                sb13.append(TITLE_DOWNLOAD_STATUS_KEY);
                sb13.append(" desc, ");
                sb13.append(CONTENTS_SIZE_KEY);
                // Multiplying by 1 forces SQLite to compare numerically, so a stored "900" sorts
                // below "1200" instead of above it as text.
                sb13.append("*1 desc, ");
                sb13.append(str2);
                sb13.append("disp_order asc, ");
                sb13.append(str2);
                sb13.append("vol_no asc");
                return sb13.toString();
            case ORDER_BY_READING_DATE:
                StringBuilder sb14 = new StringBuilder();
                sb14.append(" ORDER BY datetime(reading_date) ");
                sb14.append(str4);
                return sb14.toString();
            case ORDER_BY_DOWNLOADED_SIZE:
                StringBuilder sb15 = new StringBuilder();
                sb15.append(" ORDER BY ");
                sb15.append(downloadedSizeAlias);
                // Multiplying by 1 forces a numeric sort here as well, whatever type the alias
                // column holds.
                sb15.append("*1 desc, ");
                sb15.append(kanaOrderClause(str2, str4));
                sb15.append(", ");
                sb15.append(str2);
                sb15.append("vol_no asc");
                return sb15.toString();
            case ORDER_BY_DL_START_DATE:
                StringBuilder sb16 = new StringBuilder();
                // The direction argument is ignored here; the newest download start always comes
                // first.
                sb16.append(" ORDER BY datetime(dl_start_date_order) desc, ");
                sb16.append(kanaOrderClause(str2, "ASC"));
                sb16.append(", ");
                sb16.append(str2);
                sb16.append("vol_no asc");
                return sb16.toString();
            case ORDER_BY_TITLE_VOL_NO:
                StringBuilder sb17 = new StringBuilder();
                sb17.append(" ORDER BY ");
                sb17.append(str2);
                sb17.append("title_id ");
                sb17.append(str4);
                sb17.append(", ");
                sb17.append(str2);
                sb17.append("disp_order ");
                sb17.append(str4);
                sb17.append(", ");
                sb17.append(str2);
                sb17.append("vol_no ");
                sb17.append(str4);
                return sb17.toString();
            // An unhandled order gives an empty string, so the query runs without an ORDER BY.
            default:
                return "";
        }
    }

    /**
     * Both values go into the shelf revision preferences and are committed together after the
     * second put.
     */
    public static void saveShelfRevision(String str, String str2) {
        PreferenceManager2.getInstance().putString("revision_no", str, PreferenceKey.SHELF_REVISION_PREFERENCE);
        PreferenceManager2.getInstance().putString("change_flg", str2, PreferenceKey.SHELF_REVISION_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_REVISION_PREFERENCE);
    }

    /**
     * Columns are written under the same names listed for INSERT_VOLUME_SQL.
     */
    public static void putTitleValues(ContentValues contentValues, BookTitleSnapshot snapshot) {
        contentValues.put("title_name", snapshot.title);
        contentValues.put("title_kana", snapshot.titleKana);
        contentValues.put("author_name", snapshot.authorName);
        contentValues.put("author_name_kana", snapshot.authorNameKana);
        contentValues.put("title_vol_name", snapshot.contentsName);
        contentValues.put("vol_name", snapshot.volName);
        contentValues.put("publisher_name", snapshot.company);
        contentValues.put("image_url", snapshot.imageUrl);
        contentValues.put("purchase_date", snapshot.purchaseDate);
        contentValues.put("read_expiration", snapshot.readExpiration);
        contentValues.put("contents_id", snapshot.contentsId);
        contentValues.put("file_size", Integer.valueOf(snapshot.size));
        contentValues.put("publish_type", snapshot.publishTypeId);
        contentValues.put("order_by_genre", snapshot.orderByGenre);
        contentValues.put("supported", snapshot.supported);
        contentValues.put("has_series", Integer.valueOf(snapshot.hasSeries));
        // file_format_cd is always stored as an empty string, whatever the snapshot holds.
        contentValues.put("file_format_cd", "");
        contentValues.put("page_num", Integer.valueOf(snapshot.pageNum));
        contentValues.put("last_modified", snapshot.lastModified);
        contentValues.put("dt_close", snapshot.closeDate);
        contentValues.put("dt_open", snapshot.releaseDate);
        contentValues.put("restrict_num", Integer.valueOf(snapshot.restrictNumber));
        contentValues.put("order_group", snapshot.orderGroup);
        // An explicit null is stored so that an update clears any earlier related title id instead
        // of leaving it in place.
        String str = snapshot.relatedPayTitleId;
        if (str != null) {
            contentValues.put("related_pay_title_id", str);
        } else {
            contentValues.putNull("related_pay_title_id");
        }
        contentValues.put("current_file_format_type", Integer.valueOf(snapshot.currentFileFormatType.getFormatType()));
        contentValues.put("current_file_last_modified", snapshot.currentFileLastModified);
        // When the value is null the key is left out. An update then keeps the stored value, and
        // an insert gets the column default.
        Long l2 = snapshot.downloadFileLastModified;
        if (l2 != null) {
            contentValues.put("download_file_last_modified", l2);
        }
        contentValues.put("file_redownload_alert_status", Integer.valueOf(snapshot.fileRedownloadAlertStatus));
        contentValues.put("disp_order", Integer.valueOf(snapshot.dispOrder));
    }

    /**
     * These are the eight volume columns that follow the title columns in INSERT_VOLUME_SQL.
     */
    public static void putVolumeValues(ContentValues contentValues, BookTitleSnapshot snapshot) {
        contentValues.put("title_id", snapshot.titleId);
        contentValues.put("vol_no", snapshot.volNo);
        contentValues.put("download_status", snapshot.status);
        contentValues.put("downloaded_size", Integer.valueOf(snapshot.downloadedSize));
        contentValues.put("category_id", Integer.valueOf(snapshot.categoryId));
        contentValues.put("etag", snapshot.etag);
        contentValues.put("viewer_flg", Integer.valueOf(snapshot.viewerFlg));
        contentValues.put("keep_flg", Integer.valueOf(snapshot.keepFlg));
    }

    /**
     * This puts one volume back into normal status and clears its download metadata.
     * downloaded_size is set to -1, not 0. When no row matches, nothing changes and no error is
     * raised.
     */
    public static void resetDownloadState(SQLiteDatabase db, String titleId, String volNo) throws DatabaseException {
        try {
            ContentValues values = new ContentValues();
            values.put("download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
            values.putNull("contents_length");
            values.putNull("etag");
            values.put("downloaded_size", -1);
            values.putNull("save_location_path");
            values.putNull("drm_type");
            values.putNull("download_start_date");
            db.update("book_title_volume", values, "title_id = ? AND vol_no = ?", new String[]{titleId, volNo});
        } catch (SQLException err) {
            throw new DatabaseException((Throwable) err);
        }
    }

    public BookDatabase() {
        // The queue is an unbounded LinkedBlockingQueue, so the pool never grows past the core
        // size of one thread per processor. The maximum of twice that is never reached.
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        this.executor = new ThreadPoolExecutor(availableProcessors, availableProcessors * 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
    }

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
        if (StringUtil.isEmpty(alias)) {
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
        DownloadSettings settings = DownloadSettings.getInstance();
        settings.load(context);
        app.prefs.SortOrder direction = settings.sortOrder;
        // Rows with publish_type '5' always take MAX of the padded order plus vol_no, whatever the
        // sort direction. All other groups take MAX when descending and MIN otherwise, so the
        // group sorts by its last or first volume.
        StringBuilder sql = new StringBuilder("CASE WHEN bt.publish_type = '5' THEN MAX("
                + getDisplayOrderSql() + "||bt.vol_no) ELSE ");
        if (direction == app.prefs.SortOrder.DESCENDING) {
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
        if (!StringUtil.isEmpty(alias)) {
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
        PreferenceKey type = PreferenceKey.SHELF_REVISION_PREFERENCE;
        arrayOfString[0] = PreferenceManager2.getInstance().getString(
                "revision_no", "0", type);
        arrayOfString[1] = PreferenceManager2.getInstance().getString(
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

    public static void restoreShelfFromBackup(SQLiteDatabase dbHelper) throws DatabaseException {
        boolean useUpdateMethod = true;
        SQLiteStatement updateStatement = null;
        Cursor queryCursor = null;

        // This tries a single row-value UPDATE that copies the SHELF_ORDER_COLUMNS from
        // book_shelf_backup into normal-type shelves. Older SQLite builds reject the (a, b) =
        // (SELECT ...) syntax at compile time, which is what the catch below relies on.
        StringBuilder updateSql = new StringBuilder("UPDATE book_shelf SET");
        updateSql.append(" (")
                .append(StringUtil.join(", ", SHELF_ORDER_COLUMNS))
                .append(") = (SELECT ")
                .append(StringUtil.join(", ", SHELF_ORDER_COLUMNS))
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
            throw new DatabaseException((Throwable) sqlE);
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
            String pk, String newValue) throws DatabaseException {
        try {
            statement.bindString(1, newValue);
            statement.bindString(2, pk);
            statement.execute();
        } catch (SQLException sql) {
            throw new DatabaseException((Throwable) sql);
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
        case LIST_SAMPLE:
            selectSql.append(", " + tablePrefix + "sample_file_size");
            selectSql.append(", " + tablePrefix + "sample_contents_length");
            selectSql.append(", " + tablePrefix + "sample_downloaded_size");
            selectSql.append(", " + tablePrefix + "sample_download_status");
            break;

        case LIST_GROUP:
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
            case LIST_SAMPLE:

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

            case LIST_GROUP:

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

            case LIST_SHELF:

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
            case LIST_SAMPLE:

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

            case LIST_GROUP:

                selectSql.append("CASE WHEN (").append(DOWNLOADING_COUNT_KEY)
                        .append(" + ").append(DOWNLOAD_RESUME_COUNT_KEY).append(" + ")
                        .append(DOWNLOAD_COMPLETE_COUNT_KEY).append(") > 0 THEN ")
                        .append(SHELF_FILTER_NORMAL).append(" ELSE 0 END")
                        .append(" AS ").append(TITLE_DOWNLOAD_STATUS_KEY);
                break;

            case LIST_SHELF:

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

    public final void syncTitles(ReaderModel heartbeatRequest) throws ApiException, DatabaseException {
		this.getDefaultShelfId();
		ArrayList<BookTitleSnapshot> arrayList = new ArrayList<>();
		new HistoryAcquisition();
		// The last history date is sent as yyyyMMdd. A value of 19700101 marks a full resync:
		// every stored row is rewritten (type 2) and thumbnails are refreshed at the end.
		String string = new SimpleDateFormat("yyyyMMdd").format(HistoryAcquisition.parseAcquisitionDate(HistoryAcquisition.dateFormat));
		boolean fresh = new ShelfState(0).isFirstUser();
		DownloadSettings downloadSettings = DownloadSettings.instance;
		downloadSettings.load(this.context);
		// Relation rows are skipped only when downloads are off and the shelf is fresh.
		boolean skipDownload = !downloadSettings.autoDownload && fresh;
		new DisposableAcquisition();
		// The history sync runs only when the disposable acquisition date has been set and the
		// shelf is not fresh.
		if (!"19700101T000000+0900".equals(DisposableAcquisition.disposableAcquisitionDate) && !fresh) {
			this.syncHistory(heartbeatRequest);
			if (heartbeatRequest.ready) return;
		}
		int sync = 0;
		BookTitleSnapshot snapshot;

		int page = 1;
		while (true) {
			arrayList.clear();
			BookApi bookApi = BookApi.getInstance();
			HistoryListModel readingHistory = bookApi.fetchHistory(page, heartbeatRequest, string);
			if (heartbeatRequest.ready) break;
			if ("19700101".equals(string)) sync = 1;

			if (heartbeatRequest.ready) {
				Logger2.logCancelled();
			} else {
				Iterator<HistoryModel> iterator = readingHistory.getHistoryInfo().iterator();
				while (iterator.hasNext()) {
					HistoryModel next = iterator.next();
					BookTitleModel btModel = new BookTitleModel();
					btModel.setContentsID(next.getContents_id());
					btModel.setTitleID(next.getTitleID());
					btModel.setTitle(next.getTitle());
					btModel.setImageURL(next.getImageURL());
					btModel.setAuthorName(next.getAuthorName());
					btModel.setContentsName(next.getContenetsName());
					btModel.setPurchaseDate(next.getPurchaseDate());
					btModel.setRelease_date(next.getReleaseDate());
					btModel.setVolNo(next.getVolumeNumber());
					btModel.setDispOrder(next.getDispOrder());
					// An empty file_size leaves the model's size unset. A non-numeric value throws
					// NumberFormatException.
					if (!next.getFile_size().equals("")) {
						btModel.setSize(Integer.valueOf(next.getFile_size()).intValue());
					}
					btModel.setRead_expiration(next.getRead_expiration());
					btModel.setRestrictNumber(next.getRestrictNumber());
					btModel.setTitle_kana(next.getTitle_kana());
					btModel.setAuthor_name_kana(next.getAuthor_name_kana());
					btModel.setPublish_type_id(next.getPublish_type_id());
					// Maps publish_type_id to a genre sort key, so 2→2, 3→1, 4→4 and 5→3. Any
					// other id leaves the order_by_genre value unset.
					if (btModel.getPublish_type_id().equals("2")) {
						btModel.setOrder_by_genre("2");
					} else if (btModel.getPublish_type_id().equals("3")) {
						btModel.setOrder_by_genre("1");
					} else if (btModel.getPublish_type_id().equals("4")) {
						btModel.setOrder_by_genre("4");
					} else if (btModel.getPublish_type_id().equals("5")) {
						btModel.setOrder_by_genre("3");
					}
					btModel.setSupported(next.getSupported());
					btModel.setPage_num(next.getPage_num());
					btModel.setCompany(next.getPublisher_name());
					btModel.setVolName(next.getVol_name());
					btModel.setCloseDate(next.getCloseDate());
					btModel.setLastModified(next.getLastModified());
					btModel.setOrderGroup(next.getOrderGroup());
					btModel.setHasSeries(next.getHasSeries());
					btModel.setCurrentFileFormatType(next.getCurrentFileFormatTypeFormatType());
					btModel.setCurrentFileLastModified(next.getCurrentFileLastModified());
					btModel.setRelated_pay_title_id(next.getRelated_pay_title_id());
					// A title with no shelf assignment goes to the default shelf.
					int shelfId = this.getShelfIdForContents(btModel.getTitleID());
					if (shelfId == -1) shelfId = this.getDefaultShelfId();

					boolean isnotpass = true;
					// A null read expiration counts as not expired.
					if (btModel.getRead_expiration() != null) {
						isnotpass = isDateNotPassed(btModel.getRead_expiration(), DateFormatType.JST);
					}

					// 1: not stored yet, 2: changed, 3: unchanged, 4: stored row without contents id
					int k;
					synchronized (this) {
						String[] selectionArgs = new String[]{btModel.getTitleID(), btModel.getVolNo()};
						Cursor cursor = null;
						try {
							if (this.database == null) {
								this.database = dbHelper.getWritableDatabase();
							}
							cursor = this.database.query("book_title_volume", contentsColumns, volumeWhere, selectionArgs, "", "", "");
							if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToNext()) {
								k = 1;
							} else {
								String storedContentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
								if (storedContentsId == null) {
									k = 4;
								} else if (!storedContentsId.equals(btModel.getContentsID())) {
									k = 2;
								} else {
									// A newer server file drops the local file state. When the
									// stored copy was not fully downloaded, its contents id is
									// kept in cachedList. If viewer_flg is 1, the viewer cache is
									// also cleared and alert status 2 is set.
									if (cursor.getLong(cursor.getColumnIndex("current_file_last_modified"))
											< btModel.getCurrentFileLastModified()) {
										BookFileHelper.getInstance(this.context).clearEnvironmentUdtByBookshelf(btModel.getContentsID());
										boolean downloaded = cursor.getString(cursor.getColumnIndex("download_status"))
												.equals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString());
										int alertStatus = 0;
										if (!downloaded) {
											if (this.cachedList == null) {
												this.cachedList = new ArrayList<>();
											}
											this.cachedList.add(storedContentsId);
											if (1 == cursor.getInt(cursor.getColumnIndex("viewer_flg"))) {
												BookFileHelper.deleteThumbnailFile(this.context, btModel.getContentsID());
												alertStatus = 2;
											}
										}
										btModel.setFileRedownloadAlertStatus(alertStatus);
										k = 2;
									} else {
										k = 3;
									}
									// Later checks can only raise k to 2, never lower it. A title
									// that goes from supported to unsupported, a missing purchase
									// date, or a changed last_modified all force a rewrite.
									String supported = cursor.getString(cursor.getColumnIndex("supported"));
									if (supported != null && supported.equals("1") && btModel.getSupported().equals("0")) {
										k = 2;
									}
									String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
									if ("19700101".equals(string)) {
										k = 2;
									}
									String purchaseDate = cursor.getString(cursor.getColumnIndex("purchase_date"));
									if (purchaseDate == null || "".equals(purchaseDate)) {
										k = 2;
									}
									String lastModified = cursor.getString(cursor.getColumnIndex("last_modified"));
									if (lastModified == null || !lastModified.equals(btModel.getLastModified())) {
										k = 2;
									}
									// A changed image URL deletes the old thumbnail file. A failed
									// delete is only logged.
									if (!imageUrl.equals(btModel.getImageURL())) {
										BookFileHelper.getInstance(MainApplication.context);
										if (!"".equals(imageUrl)) {
											try {
												BookFileHelper.deleteFile(ThumbnailUtil.getThumbnailPath(imageUrl));
											} catch (Exception e) {
												Logger2.error(e);
											}
										}
									}
								}
							}
						} catch (SQLException e) {
							throw new DatabaseException(e);
						} finally {
							// Ends any transaction left open on the shared database so this read
							// does not hold it.
							if (this.database != null && this.database.inTransaction()) {
								this.database.endTransaction();
							}
							if (cursor != null) {
								cursor.close();
							}
						}
					}

					// Three cases are skipped: an unchanged row (type 3), and a new or
					// contents-id-less row (type 1 or 4) whose read expiration has passed. A null
					// snapshot holds their slot and the write loop passes over it.
					if ((!isnotpass && k == 1) || (!isnotpass && k == 4) || k == 3) {
						snapshot = null;
					} else {
						this.dirty = true;
						snapshot = new BookTitleSnapshot(btModel, k, shelfId);
					}
					arrayList.add(snapshot);
				}
			}

			synchronized (this) {
				SQLiteStatement statement = null;
				SQLiteStatement statement2 = null;
				SQLiteStatement statement3 = null;
				SQLiteStatement statement4 = null;
				try {
					if (dbHelper == null) {
						dbHelper = new DatabaseHelper(this.context);
					}

					if (this.database == null) {
						this.database = dbHelper.getWritableDatabase();
					}
					// All writes for one page happen in a single transaction. A DatabaseException
					// leaves setTransactionSuccessful uncalled, so the finally block rolls the
					// whole page back.
					this.database.beginTransaction();
					ContentValues contentsValues = new ContentValues();
					statement = this.database
							.compileStatement(INSERT_VOLUME_SQL);
					statement2 = this.database
							.compileStatement(DELETE_SHELF_RELATION_SQL);
					statement3 = this.database
							.compileStatement(insertRelationSql);
					statement4 = this.database
							.compileStatement("UPDATE book_shelf_relation SET list_group_order = ?  WHERE title_id = ?  AND shelf_id = ?");
					int lastShelfId = -1;
					int insertRelCount = 0;
					int groupCount = 0;
					int alertCount = 0;
					for (BookTitleSnapshot bts : arrayList) {
						if (bts == null) continue;
						int updated;
						if (bts.index != 2) {
							updated = 0;
						} else {
							contentsValues.clear();
							putVolumeValues(contentsValues, bts);
							putTitleValues(contentsValues, bts);
							// Updates by title id and volume number, the same key used to classify
							// the row.
							updated = this.database.update("book_title_volume", contentsValues, volumeWhere, new String[]{bts.titleId, bts.volNo});
						}
						int type = bts.index;
						// A type 2 row that matched no row on update falls back to an insert, the
						// same as type 1. Type 4 is written by an update that also sets the genre
						// values.
						if (type == 1 || updated <= 0 || type == 4) {
							if (type != 4) {
								bindBookTitleVolume(statement, bts);
								bindDownloadFields(statement, 31, bts);
								statement.execute();
							} else {
								contentsValues.clear();
								putVolumeValues(contentsValues, bts);
								putTitleValues(contentsValues, bts);
								this.database.update("book_title_volume", contentsValues, volumeWhere, new String[]{bts.titleId, bts.volNo});
							}
							// The purchase notification event is tracked at most once per page,
							// however many rows are inserted.
							if (alertCount == 0) {
								AnalyticsTracker.getInstance().logEvent("purchase_notification_blrplus");
								alertCount = 1;
							}
						}
						// When downloads are disabled and the shelf state is fresh, no relation
						// rows are written. Volume rows are still inserted and updated.
						if (!skipDownload) {
							Cursor cursor1 = this.database.rawQuery(relationExistsSql,
									new String[]{bts.titleId, bts.volNo, Integer.toString(bts.group)});
							if (cursor1.getCount() > 0) {
								cursor1.close();
							} else {
								cursor1.close();
								int targetShelfId = bts.group;
								// The shelf's MAX(list_order) and MAX(list_group_order) are read
								// only when the shelf differs from the previous snapshot's. Later
								// rows for the same shelf keep counting from the in-memory values,
								// so they must arrive in that order to get consecutive numbers.
								if (lastShelfId != targetShelfId) {
									Cursor cursor2 = this.database.rawQuery("SELECT MAX(list_order), MAX(list_group_order) FROM book_shelf_relation WHERE shelf_id = ?", new String[]{String.valueOf(targetShelfId)});
									// An aggregate query over no rows still yields one row of
									// NULLs. getInt reads those as 0, so the first relation on an
									// empty shelf gets order 1.
									if (cursor2.getCount() > 0) {
										cursor2.moveToFirst();
										insertRelCount = cursor2.getInt(0);
										groupCount = cursor2.getInt(1);
									} else {
										insertRelCount = 0;
										groupCount = 0;
									}
									cursor2.close();
									lastShelfId = targetShelfId;
								}
								++insertRelCount;
								++groupCount;
								String titleId = bts.titleId;
								String volNo = bts.volNo;

								writeRelationRows(statement2, statement3, statement4,
										titleId, volNo, bts.group, insertRelCount,
										groupCount);
							}
						}
					}

					this.database.setTransactionSuccessful();
				} catch (SQLException e) {
					throw new DatabaseException(e);
				} finally {
					if (statement != null) {
						statement.close();
					}

					if (statement2 != null) {
						statement2.close();
					}

					if (statement3 != null) {
						statement3.close();
					}

					if (statement4 != null) {
						statement4.close();
					}
					if (this.database != null && this.database.inTransaction()) {
						this.database.endTransaction();
					}
				}
			}

			++page;
			// a full page means more history remains to be fetched
			if (arrayList.size() != 20000) {
				try {
					BookApi booksGet = BookApi.getInstance();
					NewTitleListModel newTitles = BookApi.fetchNewTitles(heartbeatRequest);
					if (heartbeatRequest.ready) break;

					this.clearLastOpenDates();
					this.updateNewTitles(newTitles);
					this.updateLastVolumeNumbers();
				} catch (Exception ex) {
					Logger2.error(ex);
				}

				if (sync != 0) {
					ThumbnailLoader.getInstance().update();
				}

				if (!heartbeatRequest.ready) {
					// The save time is taken from a GMT calendar. The instant is the same as the
					// system clock; only the zone used for the calendar differs.
					long j = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
					Date date = new Date(j);
					HistoryAcquisition.saveAcquisitionDate(HistoryAcquisition.dateFormat.format(date));
					// When the disposable acquisition date is still the initial value or the shelf
					// is fresh, that date is saved too, so the same branch on the next sync calls
					// syncHistory.
					if (!"19700101T000000+0900".equals(DisposableAcquisition.disposableAcquisitionDate) && !fresh) {
						break;
					}

					Date date1 = HistoryAcquisition.parseAcquisitionDate(HistoryAcquisition.dateFormat);
					DisposableAcquisition.saveAcquisitionDate(DisposableAcquisition.dateFormat.format(date1));
				}
				break;
			}
		}
	}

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

    public static NotificationModel loadNotification(ReaderModel request, boolean isDercode) throws ApiException, ServerException {
        Logger2.trace();
        NotificationModel notification = null;
        try {
            notification = BookApi.fetchNotification(request,isDercode);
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
                    Date baseDate = DateUtil.centuryStart;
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
     * For every purchased volume of the title, including kept ones, the volume is put on the shelf
     * given as the third argument, and the contents ids are returned in disp_order and then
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
                    addShelfRelation(db, deleteStatement, insertStatement, updateStatement, titleId,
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

    /**
     * Gives the title's not-purchased volumes the publisher name of its purchased ones, before
     * the caller works on the volumes listed in volumes.
     */
    public final void updatePublisherName(StringBuffer volumes, String titleId) {
        database.execSQL("UPDATE book_title_not_purchase SET publisher_name = (SELECT publisher_name"
                + " FROM book_title_volume WHERE title_id = ? AND publisher_name IS NOT NULL LIMIT 1)"
                + " WHERE title_id = ? AND EXISTS (SELECT 1 FROM book_title_volume WHERE title_id = ?"
                + " AND publisher_name IS NOT NULL)", new Object[]{titleId, titleId, titleId});
    }

    /**
     * Keeps every purchased volume of the title (keep_flg 1, as updateKeepFlag does for one
     * volume) and returns their contents ids.
     */
    public final ArrayList keepTitle(SQLiteDatabase db, String titleId) throws DatabaseException {
        ArrayList contentsIds = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT contents_id, vol_no FROM book_title_volume WHERE title_id = ?"
                + " AND trim(ifnull(purchase_date,'')) <> '' ORDER BY disp_order, vol_no", new String[]{titleId});
        try {
            while (cursor.moveToNext()) {
                updateKeepFlag(db, titleId, cursor.getString(1), 1);
                contentsIds.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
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

    public final boolean relocateDownloadedFile(String contentsId, String fullPath) throws DatabaseException {
        boolean isProcessedSuccess = true;
        Cursor cursor = null;
        SQLiteStatement statement = null;
        try {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }
            String[] columns = {"contents_id", "sample_contents_id", "download_status",
                    "sample_download_status", "current_file_last_modified", "current_sample_file_last_modified",
                    "download_file_last_modified", "sample_download_file_last_modified", "download_file_format_type",
                    "sample_download_file_format_type", "save_location_path", "sample_save_location_path", };
            String[] selectionArgs = {contentsId, contentsId};
            String where = "contents_id = ? or sample_contents_id = ?";
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.query("book_title_volume", columns, where, selectionArgs, null, null, null);
            if (cursor != null) {
                //対象のコンテンツ情報が取得できた場合、ファイル移動の処理を行う。
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    database.beginTransaction();
                    // The query matches either column, so the row's contents_id tells which side
                    // the ID belongs to. If it differs from the argument, the ID must be the
                    // sample_contents_id, and the sample columns and sample path are used. Only
                    // the first matching row is handled.
                    boolean isSampleContents = !contentsId.equals(cursor.getString(cursor.getColumnIndex("contents_id")));
                    String status = null;
                    File file;
                    if (!isSampleContents) {
                        // 本番コンテンツのSQLを生成
                        status = cursor.getString(cursor.getColumnIndex("download_status"));
                        file = getBookFile(cursor, status, contentsId, "current_file_last_modified", "download_file_last_modified", "save_location_path");
                        statement = database.compileStatement("UPDATE book_title_volume SET save_location_path = ?  WHERE contents_id = ? ");
                    } else {
                        // サンプルコンテンツのSQLを生成
                        status = cursor.getString(cursor.getColumnIndex("sample_download_status"));
                        file = getBookFile(cursor, status, contentsId, "current_sample_file_last_modified", "sample_download_file_last_modified", "sample_save_location_path");
                        statement = database.compileStatement("UPDATE book_title_volume SET sample_save_location_path = ?  WHERE sample_contents_id = ?");
                    }
                    // A missing or non-regular file gets an empty save path rather than null. The
                    // update is still committed, and the method returns true.
                    if (file == null || !file.exists()) {
                        // ファイルが存在しないので、保存先をクリア
                        executeBindStrings(statement, contentsId, "");
                    } else {
                        if (!file.isFile()) {
                            // ファイルが正しく無いので、保存先をクリア
                            executeBindStrings(statement, contentsId, "");
                        } else {
                            // オリジナルを特定する
                            String oldRootDir;
                            // The old root directory depends on the download status. A completed
                            // download is looked for under contentsBooksDir, and anything else
                            // under downloadsDir. resolveFile uses this prefix to map the source
                            // path into fullPath.
                            if (status.equals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString())) {
                                oldRootDir = File.separator + resources.getString("contentsBooksDir").trim() + File.separator;
                            } else {
                                oldRootDir = File.separator + resources.getString("downloadsDir").trim() + File.separator;
                            }
                            // 新しい保存先を決める
                            File src = file;
                            File dest = StorageUtil.resolveFile(src.getAbsolutePath(), fullPath, oldRootDir);
                            // If no destination can be resolved, nothing is copied or updated and
                            // the method still returns true.
                            if (dest != null) {
                                File destParent = dest.getParentFile();
                                if (destParent != null && !destParent.exists()) {
                                    destParent.mkdirs();
                                }
                                // Copy first and delete the original only after the copy succeeds.
                                // That way a failed copy never loses the only copy of the file,
                                // and the stored path keeps pointing at the original.
                                File newFilePath = BookFileHelper.getInstance(context).copyFile(src, dest);
                                if (newFilePath == null) {
                                    // ファイルコピーに失敗したので削除しない
                                    isProcessedSuccess = false;
                                }
                                if (isProcessedSuccess) {
                                    // ファイルコピーに成功したので元ファイルは削除する
                                    BookFileHelper.getInstance(context).deleteFile(src);
                                    // The stored path is switched to the destination only after
                                    // the source is deleted. Both the copy and the delete have
                                    // then been attempted.
                                    executeBindStrings(statement, contentsId, dest.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Reached whenever a row was found, including when the copy failed, so any
                    // path update made above is committed. The transaction is ended in the finally
                    // block whether or not this line runs.
                    database.setTransactionSuccessful();
                }
            }
            return isProcessedSuccess;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (statement != null) {
                statement.close();
            }
            // Ends the transaction on every exit path. If setTransactionSuccessful was not
            // reached, the updates made inside it are rolled back.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final synchronized ArrayList<BookShelfModel> queryShelves(BookshelfQuery query) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        ArrayList<BookShelfModel> resultShelfList = new ArrayList<BookShelfModel>();
        String[] columns = {"shelf_id", "shelf_name", "shelf_attribute", "shelf_icon", "user_list_order", "default_flg", "has_lock"};
        String selection = "";
        String[] selectionArgs = new String[]{};

        // 検索条件の種類（序数）ごとに、対象の本棚属性で絞り込む
        switch (query.ordinal()) {
            case 1:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString())};
                break;
            case 2:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString())};
                break;
            case 3:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString())};
                break;
            case 4:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString())};
                break;
            case 8:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString())};
                break;
            default:
                break;
        }
        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            LockSettings lockSettings = LockSettings.getInstance();

            switch (query) {
            case BOOKSHELF_QUERY_ALL:
            case BOOKSHELF_QUERY_ALL_NO_RELATED_LOCK:
                String columnList =
                        columns[0] + ","
                        + columns[1] + ","
                        + columns[2] + ","
                        + columns[3] + ","
                        + columns[4] + ","
                        + columns[5] + ","
                        + columns[6];
                String subQuery;
                // Locked shelves are hidden only when the lock is enabled and the caller asked for
                // the lock-aware variant. The NO_RELATED_LOCK variants always include them.
                if (lockSettings.lockEnabled && query == BookshelfQuery.BOOKSHELF_QUERY_ALL) {
                    // 許可されていない場合は、表示しない
                    subQuery = columnList + ",1 as dummy from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                            + "' and has_lock = '0'";
                } else {
                    subQuery = columnList + ",1 as dummy from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                            + "'";
                }
                // Each branch of the union carries a constant "dummy" sort key: normal is 1,
                // sample is 5, recommend and free reading are 6, and keep box is 7. Ordering by
                // dummy and then shelf_id groups the shelves in that order. Recommend and free
                // reading share 6, so within that group they are ordered by shelf_id only. UNION
                // also drops fully identical rows.
                String sqlQuery =
                    "select " + subQuery
                    // 試し読み
                    + " union select " + columnList + ",5 as dummy from book_shelf where shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString() + "'";
                    // 預かり一覧は最後にする
                    sqlQuery += " union select " + columnList + ",7 as dummy from book_shelf where shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString() + "'";
                    // おすすめ一覧
                    sqlQuery += " union select " + columnList + ",6 as dummy from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString() + "'";
                    // フリー一覧
                    sqlQuery += " union select " + columnList + ",6 as dummy from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString() + "'";
                sqlQuery += " order by dummy, shelf_id";
                cursor = database.rawQuery(sqlQuery, null);
                break;

            case BOOKSHELF_QUERY_USEREDIT:
            case BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK:
                String sqlRawQuery =
                        "select "
                            + columns[0] + ","
                            + columns[1] + ","
                            + columns[2] + ","
                            + columns[3] + ","
                            + columns[4] + ","
                            + columns[5] + ","
                            + columns[6];

                // User-edit lists show only normal, non-default shelves, in the user's own order.
                // Locked ones are hidden under the same rule as the ALL query.
                if (lockSettings.lockEnabled && query == BookshelfQuery.BOOKSHELF_QUERY_USEREDIT) {
                    // 許可されていない場合は、非表示
                    sqlRawQuery += " from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                            + "' and default_flg = '0' and has_lock = '0' order by user_list_order asc";
                } else {
                    sqlRawQuery += " from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                            + "' and default_flg = '0' order by user_list_order asc";
                }
                cursor = database.rawQuery(sqlRawQuery, null);
                break;

            default:
                // Used for every query kind not handled above, with the attribute filter chosen by
                // the ordinal switch.
                cursor = database.query("book_shelf", columns, selection, selectionArgs, "", "", "shelf_attribute,shelf_id");
                break;
            }
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    BookShelfModel tmpShelf = new BookShelfModel();
                    // The column indexes 0 to 6 follow the order of the columns array. Every query
                    // above selects the same columns in that order, and the extra dummy column
                    // comes last.
                    tmpShelf.setId(cursor.getInt(0));
                    tmpShelf.setShelfName(cursor.getString(1));
                    String shelfAttribute = cursor.getString(2);
                    // valueOf throws IllegalArgumentException if the stored attribute is not a
                    // SHELF_TYPE name, and that exception is not wrapped in DatabaseException.
                    tmpShelf.setAttribute(BookShelfModel.SHELF_TYPE.valueOf(shelfAttribute)); //本棚・サンプル等の判別用フラグ
                    tmpShelf.setIcon(cursor.getString(3));
                    tmpShelf.setUserListOrder(cursor.getInt(4));
                    tmpShelf.setDefault(cursor.getInt(5));
                    tmpShelf.setHasLock(cursor.getInt(6));
                    resultShelfList.add(tmpShelf);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e2) {
            throw new DatabaseException(e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultShelfList;
    }

    //サンプルに該当する固有のshelf_idを返す・該当する本棚がないときは０をかえす。
    public final int getSampleShelfId() {
        // The result is cached in counter. The value 0 means "no sample shelf", so when none
        // exists, the database is queried again on every call.
        if (counter != 0) {
            return counter;
        }
        Logger2.trace();
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String[] selectionArgs = new String[]{BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString()};
        String sqlQuery = "select shelf_id, shelf_attribute " +
                        "   from book_shelf " +
                        "   where shelf_attribute=?";
        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(sqlQuery, selectionArgs);
            Logger2.trace();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                counter = cursor.getInt(0);
            }
        } catch (SQLException e) {
            // 宣言なしで DatabaseException をそのまま投げる
            throw sneakyThrow(new DatabaseException(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger2.trace();
        return counter;
    }

    public final synchronized void moveShelf(BookShelfModel target, int newUserListOrderNo) throws DatabaseException {
        if (target.getAttribute() != BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL
                && target.getDefault() != 0) {
                throw new DatabaseException("target is not user shelf");
            }
        // 管理対象となる本棚の一覧を取得する
        ArrayList<BookShelfModel> shelfList = queryShelves(BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK);

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        ContentValues contentValues = new ContentValues();
        // 移動元の本棚のオーダ番号
        int targetShelfUserListOrderNo = target.getUserListOrder();
        // 順番を上げるか否か（デフォルトは、繰り下げ）
        boolean isUpOrder = false;
        // The shift direction follows from comparing the new position with the old one. For
        // example, moving the shelf at order 5 to order 2 turns shelves 2, 3 and 4 into 3, 4 and
        // 5, and the target becomes 2. Moving from 2 to 5 turns 3, 4 and 5 into 2, 3 and 4, and
        // the target becomes 5. If the two positions are equal, only the target is rewritten, with
        // its own order.
        if (newUserListOrderNo < targetShelfUserListOrderNo) {
            isUpOrder = true;
        }
        int dstNo;

        // All order changes are made in one transaction, so the orders are committed together.
        database.beginTransaction();

        for (int i = 0; i < shelfList.size(); i++) {
            BookShelfModel shelf = shelfList.get(i);
            int shelfOrderNo = shelf.getUserListOrder();
            if (isUpOrder) {
                if ((shelfOrderNo < targetShelfUserListOrderNo) && shelfOrderNo >= newUserListOrderNo) {
                    // オーダの繰り下げ
                    dstNo = shelfOrderNo + 1;
                    shelf.setUserListOrder(dstNo);
                } else if (shelfOrderNo == targetShelfUserListOrderNo) {
                    // 移動対象の本棚
                    dstNo = newUserListOrderNo;
                    shelf.setUserListOrder(dstNo);
                } else {
                    // 変更なし
                    continue;
                }
            } else {
                if ((shelfOrderNo > targetShelfUserListOrderNo) && shelfOrderNo <= newUserListOrderNo) {
                    // オーダの繰り上げ
                    dstNo = shelfOrderNo - 1;
                    shelf.setUserListOrder(dstNo);
                } else if (shelfOrderNo == targetShelfUserListOrderNo) {
                    // targetになる
                    dstNo = newUserListOrderNo;
                    shelf.setUserListOrder(dstNo);
                } else {
                    // 変更なし
                    continue;
                }
            }

            contentValues.clear();

            contentValues.put("user_list_order", shelf.getUserListOrder());
            String[] selectionArgs = {String.valueOf(shelf.getId())};

            String where = "shelf_id=?";

            // Only shelves whose order changed reach this update. The rest skip it through
            // continue.
            database.update("book_shelf", contentValues, where, selectionArgs);
        }
        database.setTransactionSuccessful();

        if (database.inTransaction()) {
            database.endTransaction();
        }
    }

    /**
     * 該当するタイトル情報のダウンロードの状態を戻す。
     * @param contentsId コンテンツID
     */
    public final void resetDownloadState(String contentsId) {
        try {
            BookTitleModel title = getBookTitle(contentsId);
            title.setStatus(BookTitleModel.STATUS.STATUS_NORMAL);
            title.setContentsLength(null);
            title.setEtag(null);
            // -1 is stored as the downloaded size after a reset, not 0.
            title.setDownloaded_size(-1L);
            title.setSaveLocationPath(null);
            title.setDrm_type(null);
            title.setDownloadStartDate(null);
            // 更新する
            saveTitle(title);
        } catch (Exception e) {
            // DatabaseException は宣言なしで投げられるため、ここで判別する
            if (!(e instanceof DatabaseException)) {
                throw e;
            }
            Logger2.traceError();
            Logger2.logException((DatabaseException) e);
        }
    }

    /**
     * Runs q as raw SQL with no bind arguments and builds a flat list of title rows, with header
     * rows inserted between groups unless category is CATEGORY_NONE.
     */
    public final ArrayList searchBooks(SortOrder order, StringBuilder q, CategoryType category) {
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
                        if (category != CategoryType.CATEGORY_NONE) {
                            // The query in q must return a CATEGORY_KEY column and be sorted by
                            // it; otherwise equal values split into several groups with repeated
                            // headers.
                            String categoryValue = cursor.getString(cursor.getColumnIndex(CATEGORY_KEY));
                            if (category == CategoryType.CATEGORY_KANA) {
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
                                if (order == SortOrder.ORDER_BY_GENRE) {
                                    categoryModel.setContentsID(getVolumeLabel(categoryValue));
                                } else if (order == SortOrder.ORDER_BY_SHELF) {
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
                // SQLException is wrapped so callers see DatabaseException; the cursor is still
                // closed in finally.
                throw new DatabaseException((Throwable) e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return modelList;
        } catch (Throwable undeclared) {
            // Checked throwables from the body are rethrown unchecked through sneakyThrow.
            throw sneakyThrow(undeclared);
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
    public final synchronized void resetKeptDownloads() throws DatabaseException {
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
            throw new DatabaseException(ex);
        } finally {
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    public final synchronized BookTitleModel findTitle(String titleId, String volId, boolean
            isSample) throws DatabaseException {
        return this.queryTitle(titleId, volId, isSample, false);
    }

    /**
     * Sets the download status of the full edition, or of the sample when contentId belongs to the
     * sample or recommend shelf.
     */
    public final synchronized void updateDownloadStatus(String contentId, BookTitleModel.STATUS
            status) throws DatabaseException {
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
            // On a reset to STATUS_NORMAL the updated edition's path and start date are cleared.
            if (status == BookTitleModel.STATUS.STATUS_NORMAL) {
                contentValues.putNull("save_location_path");
                contentValues.putNull("download_start_date");
            }
        } else {
            whereColumnName = "sample_contents_id=?";
            contentValues.put("sample_download_status", status.toString());
            if (status == BookTitleModel.STATUS.STATUS_NORMAL) {
                contentValues.putNull("sample_save_location_path");
                contentValues.putNull("sample_download_start_date");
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
            throw new DatabaseException((Throwable) e);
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
            isSample, boolean hasSeries) throws DatabaseException {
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
                        // text, and that is not wrapped as DatabaseException.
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
                            book.setCurrentFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setCurrentFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("current_file_last_modified"))) {
                            book.setCurrentFileLastModified(null);
                        } else {
                            book.setCurrentFileLastModified(cursor.getLong(cursor.getColumnIndex("current_file_last_modified")));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                            book.setDownloadFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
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
                            book.setCurrentSampleFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setCurrentSampleFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("current_sample_file_format_type"))));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("current_sample_file_last_modified"))) {
                            book.setCurrentSampleFileLastModified(null);
                        } else {
                            book.setCurrentSampleFileLastModified(cursor.getLong(cursor.getColumnIndex("current_sample_file_last_modified")));
                        }
                        if (cursor.isNull(cursor.getColumnIndex("sample_download_file_format_type"))) {
                            book.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setSampleDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("sample_download_file_format_type"))));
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
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return book;
    }

    public final BookShelfModel.SHELF_TYPE getShelfType(int shelfId) throws
                                                               DatabaseException {
        TraceLog.trace();
        BookShelfModel.SHELF_TYPE shelfType = null;

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;

        String[] selectionArgs = {String.valueOf(shelfId)};

        try {
            // 本棚の属性を取得する
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            String query =
                    "   select shelf_attribute" +
                            "     from book_shelf" +
                            "     where shelf_id = ? ";
            cursor = database.rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    String strshelftype = cursor.getString(0);
                    // valueOf throws IllegalArgumentException when shelf_attribute holds a name
                    // that is not a SHELF_TYPE constant. A null shelf_attribute makes it throw
                    // NullPointerException instead. The method returns null when there is no such
                    // shelf.
                    shelfType = BookShelfModel.SHELF_TYPE.valueOf(strshelftype);
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        TraceLog.trace();
        return shelfType;
    }

    public final synchronized void updateDownloadStatuses(ArrayList bookTitles,
                                                             BookTitleModel.STATUS status)
            throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        try {
            database.beginTransaction();

            for (Object o : bookTitles) {
                BookTitleModel book = (BookTitleModel) o;

                ContentValues cv = new ContentValues();

                // 試し読み本棚に含まれる場合
                boolean isSample = isInSampleShelf(book.getContentsID()) || isInRecommendShelf(book.getContentsID());

                String where;
                if (isSample) {
                    where = "sample_contents_id=?";
                    cv.put("sample_download_status", status.toString());
                } else {
                    where = "contents_id=?";
                    cv.put("download_status", status.toString());
                }
                String[] args = {book.getContentsID()};

                // All updates run in one transaction, so an SQLException on any title rolls back
                // the whole batch.
                database.update("book_title_volume", cv, where, args);
            }

            database.setTransactionSuccessful();

        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            // endTransaction without setTransactionSuccessful rolls back. The inTransaction check
            // keeps endTransaction from being called when beginTransaction itself failed.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final synchronized ArrayList getShelfBooks(int shelfId,
                                                         SortOrder orderBy) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        StringBuilder columns = new StringBuilder();
        columns.append("SELECT bs.shelf_id, bs.shelf_name, " +
                "bs.shelf_attribute, bs.shelf_icon, " +
                "bs.default_flg, bt.contents_id, bt.title_id, " +
                "bt.vol_no, bt.title_name, bt.title_vol_name, " +
                "bt.author_name, bt.current_file_format_type, " +
                "bt.current_file_last_modified, " +
                "bt.download_file_format_type, " +
                "bt.read_expiration, bt.download_file_last_modified, " +
                "bt.file_redownload_alert_status, " +
                "bt.has_series, bt.supported, bt.image_url, " +
                "bs.user_list_order AS list_order , bt.file_size, bt.contents_length, " +
                "bt.download_status, bt.downloaded_size, bt.download_start_date, " +
                "bt.purchase_date");

        CategoryType cautucType;

        if (orderBy == SortOrder.ORDER_BY_TITLE_KANA ||
                orderBy == SortOrder.ORDER_BY_AUTHOR_NAME_KANA) {
            cautucType = CategoryType.CATEGORY_KANA;
        } else {
            cautucType = CategoryType.CATEGORY_NORMAL;

            // Outside kana sorting, purchase-date order is switched to its no-group form before
            // the ORDER BY and the search are built.
            if (orderBy == SortOrder.ORDER_BY_PURCHASE_DATE) {
                orderBy = SortOrder.ORDER_BY_PURCHASE_DATE_NOGROUP;
            }
        }

        appendOrderColumn(columns, orderBy, ShelfListKind.LIST_NONE);

        StringBuilder query = new StringBuilder();
        query.append(columns);
        query.append(" FROM book_shelf bs, book_title_volume bt, book_shelf_relation bsr ");

        // Joining with mk keeps only volumes that have a bookmark with a real lastupdate or a
        // marker that has an update date and is not reserved for deletion. The union removes
        // duplicate title/volume pairs.
        query.append(", (select title_id, vol_no from bookmarks WHERE lastupdate != \"null\" "
                + " union select title_id, vol_no from book_marker WHERE update_date IS NOT NULL AND delete_reserved = 0) mk ");
        query.append(" WHERE bs.shelf_id = bsr.shelf_id"
                + "    AND bt.title_id = mk.title_id AND bt.vol_no = mk.vol_no"
                + "    AND bt.title_id = bsr.title_id AND bt.vol_no = bsr.vol_no"
                + "    AND bsr.shelf_id != " + getSampleShelfId()
                + "   AND bsr.shelf_id != " + getRecommendShelfId()
                + "   AND bsr.shelf_id != " + getFreeReadingShelfId()
                + "   AND bt.keep_flg = 0 ");

        LockSettings settings = LockSettings.getInstance();
        // While the lock is enabled, books on locked shelves are hidden.
        if (settings.lockEnabled) {
            query.append(" AND bs.has_lock = 0");
        }

        // Grouping by title and volume collapses a book that sits on several shelves to a single
        // row.
        query.append(" GROUP BY ").append("bt.title_id, bt.vol_no ");
        query.append(buildOrderClause(shelfId, orderBy));
        query.append(";");

        return searchBooks(orderBy, query, cautucType);
    }

    public final int
    findNormalShelfId(String contentsId) {
        try {
            TraceLog.trace();
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }

            Cursor cursor = null;

            int shelfId = -1;

            String[] selectionArgs =
                    {contentsId, BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()};

            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                String query =
                        "select distinct(bsr.shelf_id)" +
                        "   from book_title_volume bt, book_shelf_relation bsr, book_shelf bs" +
                        "   where bs.shelf_id = bsr.shelf_id" +
                        "      and bt.title_id = bsr.title_id" +
                        "      and bt.vol_no = bsr.vol_no" +
                        "      and bt.contents_id = ?" +
                        "      and bs.shelf_attribute = ?";

                cursor = database.rawQuery(query, selectionArgs);
                // Only the first matching normal shelf is returned, and -1 means none was found.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                }
            } catch (SQLException e) {
                throw new DatabaseException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            TraceLog.trace();
            return shelfId;
        } catch (Throwable thrown) {
            // Checked exceptions are passed on through sneakyThrow because this method does not
            // declare them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * カーソルの現在行の書籍の容量を集計する
     *
     * @param cursor      カーソル
     * @param colStatus   ステータス列名
     * @param colContent  コンテンツ列名
     * @param colFormat   フォーマット列名
     * @param colPath     パス列名
     * @param colVolName  タイトル巻名列名
     * @param colFileSize ファイルサイズ列名
     * @param arRemov     除外対象のフォルダ
     * @param mountedRoot 対象とするルートフォルダ
     * @param collections 巻名ごとの容量の格納先
     */
    public final void collectFileSizes(
            Cursor cursor,
            String colStatus,
            String colContent,
            String colFormat,
            String colPath,
            String colVolName,
            String colFileSize,
            String arRemov,
            LinkedHashMap mountedRoot,
            HashMap collections) {
        // ステータスを取得する
        String status = cursor.getString(cursor.getColumnIndex(colStatus));

        // Rows with no status or with STATUS_NORMAL add no size.
        if (status == null || status.equals(BookTitleModel.STATUS.STATUS_NORMAL.toString())) {
            return;
        }
        // パスを取得する
        String path = cursor.getString(cursor.getColumnIndex(colPath));

        boolean resultFlg = true;
        // An empty or null path skips the root checks, so the row still counts toward the total.
        if (path != null && path.length() != 0) {
            // データフォルダかカード上のフォルダか判別する
            String keyPath;
            // Paths under the app data folder are grouped under that folder. Other paths are
            // grouped under their extracted storage root, so they can be matched against the keys
            // of mountedRoot.
            if (path.startsWith(StorageUtil.getDataDirPath(context))) {
                keyPath = StorageUtil.getDataDirPath(context);
            } else {
                keyPath = CommonEnvironment.extractRootPath(path);
            }

            // 除外対象のフォルダは処理しない。
            if (keyPath == null || keyPath.equals(arRemov)) {
                resultFlg = false;
            } else {
                // mountedRoot に含まれないパスは除外する。
                Iterator it = mountedRoot.keySet().iterator();

                boolean resultFlgCard = false;
                while (it.hasNext()) {
                    if (keyPath.equals((String) it.next())) {
                        resultFlgCard = true;
                        break;
                    }
                }
                if (!resultFlgCard) {
                    resultFlg = false;
                }
            }
        }

        if (resultFlg) {
            // 容量を計上する
            String volTitle = cursor.getString(cursor.getColumnIndex(colVolName));
            int volSize = 0;

            // Finished downloads use the recorded file_size. Every other status measures what is
            // on disk, either a single file or a whole directory.
            if (status.equals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString())) {
                volSize = cursor.getInt(cursor.getColumnIndex(colFileSize));
            } else {
                File tmpFile = getBookFile(
                        cursor,
                        status,
                        volTitle,
                        colContent,
                        colFormat,
                        colPath);

                if (tmpFile != null && tmpFile.exists()) {
                    if (tmpFile.isFile()) {
                        // The size is cast to int, so files or directories of 2 GiB or more wrap
                        // around. A negative result is then dropped by the volSize > 0 check.
                        volSize = (int) tmpFile.length();
                    } else if (tmpFile.isDirectory()) {
                        volSize = (int) BookFileHelper.getExpireFileLength(tmpFile);
                    }
                }
            }

            // A later row with the same volume title overwrites the earlier size instead of adding
            // to it.
            if (volTitle != null && volSize > 0) {
                collections.put(volTitle, volSize);
            }
        }
    }

    /*
     * 購入済みタイトルごとに最新巻番号 (last_vol_no) を書き換える
     */
    public final synchronized void updateLastVolumeNumbers() throws
                                                                          DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            String colames[] = {
                    "title_id",
                    "max(vol_no) as vol_no",
                    "max(last_vol_no) as last_vol_no",
                    "max(sequel_arrival) as sequel_arrival",
                    "min(last_vol_no) as init_value"};

            String where = "purchase_date is not null";
            String groupBy = "title_id";
            // Only titles where at least one purchased volume still has last_vol_no 0 are picked,
            // so titles that were already filled in are not rewritten on each call.
            String having = "init_value = 0";
            cursor = database.query("book_title_volume", colames,
                    where, null, groupBy, having, null);

            if (cursor != null
                    && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The loop runs on getCount with an explicit moveToNext, so each grouped title row
                // is visited exactly once.
                for (int index = 0; index < cursor.getCount(); index++) {
                    String updateWhere;
                    String titleID = cursor
                            .getString(cursor.getColumnIndex("title_id"));
                    String volNo = cursor.getString(cursor.getColumnIndex("vol_no"));
                    ContentValues cv = new ContentValues();

                    // sequel_arrival is touched only when some volume has it set to 1. It is
                    // cleared once the stored maximum last_vol_no is not above the highest
                    // purchased volume. Example: last_vol_no 5 with volumes up to 5 clears it,
                    // while last_vol_no 6 keeps it at 1.
                    if (cursor.getInt(cursor.getColumnIndex("sequel_arrival")) == 1) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric vol_no.
                        // That is not an SQLException, so it escapes without being wrapped, and
                        // the finally block ends the transaction without committing it.
                        if (cursor.getInt(cursor.getColumnIndex("last_vol_no")) <= Integer.valueOf(volNo)) {
                            cv.put("sequel_arrival", 0);
                        } else {
                            cv.put("sequel_arrival", 1);
                        }
                    }
                    // Every purchased volume of the title gets the same last_vol_no: the highest
                    // purchased vol_no in that title.
                    cv.put("last_vol_no", Integer.valueOf(volNo));
                    updateWhere = "title_id=? and purchase_date is not null";
                    String[] updateArgs = {titleID};
                    database.update("book_title_volume", cv, updateWhere, updateArgs);
                    cursor.moveToNext();
                }
            }

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /*
     * @param volStr 巻数(ex. "1","2")
     * 巻名を取得します。
     */
    public final String
    getVolumeLabel(String volStr) {
        Resources res = context.getResources();
        String[] volumeLabels = res.getStringArray(R.array.volume_label);
        String result = LABEL_NONE;

        if (volStr == null || volStr.length() == 0) {
            return result;
        }

        try {
            int vol = Integer.parseInt(volStr);
            // The label table is 1-based: "1" maps to the first entry. Zero, negative,
            // out-of-range or non-numeric input falls back to LABEL_NONE.
            if (vol > 0 && vol <= volumeLabels.length) {
                result = volumeLabels[vol - 1];
            }
        } catch (NumberFormatException e) {
            e.toString();
            TraceLog.logStackTrace();
        }

        return result;
    }

    /*
     * @param contentsID コンテンツID
     * @return 本棚ID（見つからない場合は -1）
     */
    public final synchronized int
    getShelfIdForContents(String contentsID) throws
                                                           DatabaseException {
        return queryShelfIdForContents(contentsID, false);
    }

    public final void updateMarkerRevision(String updateMarkerId, String revision) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        // Expects an id with at least three underscores after index 9; the part between the first
        // and second of them is the title id, and the part after the second is the volume number.
        // With no third underscore, the volume number runs from the last underscore to the end.
        int startIndex = updateMarkerId.indexOf("_", 10);
        int index1 = startIndex + 1;
        startIndex = updateMarkerId.indexOf("_", index1);
        int index2 = startIndex + 1;
        startIndex = updateMarkerId.indexOf("_", index2);
        String titleId = updateMarkerId.substring(index1, index2 - 1);
        String volNo;
        // A fourth underscore ends the volume number before any trailing part; otherwise the text
        // after the last underscore is used.
        if (-1 != startIndex) {
            volNo = updateMarkerId.substring(index2, startIndex);
        } else {
            int idx = updateMarkerId.lastIndexOf("_");
            volNo = updateMarkerId.substring(idx + 1);
        }

        try {
            ContentValues values = new ContentValues();
            values.put("marker_revision", revision);
            values.put("marker_update_flg", "0");

            String where = "title_id = ? "
                    + " and vol_no = ?";
            String[] conditions = {titleId, volNo};

            database.update("book_marker", values, where, conditions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized int queryShelfIdForContents(String contentsId,
                                                             boolean getPurchaseShelfId) throws
                                                                                                     DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String[] selectionArgs = {contentsId};

        // The purchased-shelf SQL is used when getPurchaseShelfId is true, and the per-title SQL
        // otherwise. Both take the contents id as their only parameter.
        String query = (getPurchaseShelfId ? SHELF_IDS_PURCHASED_SQL : SHELF_IDS_FOR_TITLE_SQL);

        int shelfId = -1;

        Cursor cursor = null;

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(query, selectionArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                    // The cursor is closed early and set to null so that the finally block does
                    // not close it a second time.
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return shelfId;
    }

    public final synchronized BookTitleModel getBookTitle(String contentsId) {
        return findBookTitle(contentsId);
    }

    public final synchronized void
    updateReadingDate(String titleId, String volNo, boolean clearFlg) throws
                                                                                       DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            ContentValues cv = new ContentValues();
            // clearFlg stores SQL NULL. Otherwise the current local time is stored as text in the
            // form yyyy-MM-dd HH:mm:ss.
            if (clearFlg) {
                cv.putNull("reading_date");
            } else {
                Date now = new Date();
                SimpleDateFormat formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                cv.put("reading_date", formatted.format(now));
            }
            String where = "title_id = ? AND vol_no = ?";
            String[] conditions = {titleId, volNo};

            database.update("book_free_reading", cv, where, conditions);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final int
    findNormalShelfIdForVolume(String titleId, String volNo) throws
                                                                                 DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;

        int shelfId = -1;

        StringBuilder query = new StringBuilder();
        query.append(" select distinct(bsr.shelf_id)");
        query.append("  from book_shelf_relation bsr, book_shelf bs");
        query.append("  where bs.shelf_id = bsr.shelf_id ");
        query.append("   and bs.shelf_attribute = '"
                + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
        query.append("   and bsr.title_id = ? and bsr.vol_no = ?");

        String[] conditions = {titleId, volNo};

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.rawQuery(query.toString(), conditions);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return shelfId;
    }

    public final synchronized BookTitleModel findBookTitle(String contentsId) {
        try {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }

            // When no row matches, an empty model is returned instead of null.
            BookTitleModel bookTitle = new BookTitleModel();

            String[] columns = getBookTitleColumns();

            // A contents id is matched against both the regular and the sample column. The reader
            // then receives the id so it can tell which of the two matched.
            String where = "contents_id=? or sample_contents_id=?";
            String[] args = {contentsId, contentsId};

            Cursor cursor = null;

            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                cursor = database.query("book_title_volume",
                        columns, where, args, "", "", "");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bookTitle = readTitleModelWithSample(cursor, contentsId);
                    }
                }
            } catch (SQLException e) {
                throw new DatabaseException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return bookTitle;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void
    updateRelatedPayMaxVolNo(String titleId, String volNo) throws
                                                                                   DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            // Every volume row of the title gets the same value.
            cv.put("related_pay_max_vol_no", volNo);
            String where = "title_id = ?";
            String[] conditions = {titleId};
            database.update("book_title_volume", cv, where, conditions);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final synchronized int findShelfIdByType(int shelfType) {
        try {
            if (TraceLog.enabled) {
                TraceLog.trace();
            }
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }

            Cursor cursor = null;

            int shelfId = -1;

            String type;
            // The codes 2, 7, 8 and 9 select those shelf types, and any other code means the
            // normal shelf. Only the first matching shelf is returned, and -1 means none exists.
            switch (shelfType) {
                case 2:
                    type = "SHELF_TYPE_SAMPLE";
                    break;
                case 7:
                    type = "SHELF_TYPE_KEEP";
                    break;
                case 8:
                    type = "SHELF_TYPE_RECOMMEND";
                    break;
                case 9:
                    type = "SHELF_TYPE_FREEREADING";
                    break;
                default:
                    type = "SHELF_TYPE_NORMAL";
                    break;
            }

            StringBuilder query = new StringBuilder();
            query.append("select shelf_id");
            query.append("    from book_shelf ");
            query.append("    where shelf_attribute = \"" + type + "\";");

            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                cursor = database.rawQuery(query.toString(), null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                }
            } catch (SQLException e) {
                throw new DatabaseException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (TraceLog.enabled) {
                TraceLog.trace();
            }
            return shelfId;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

	public final BookTitleModel queryBookTitle(String titleId,
			String volNo, int shelfid, boolean isRelatedTitles)
			throws DatabaseException {
		// The helper is static and created lazily, so all instances share one DatabaseHelper once
		// it has been built.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		int SHELF_ID_ALL_RECOMMEND = getRecommendShelfId();
		int SHELF_ID_ALL_SAMPLE = getSampleShelfId();
		int SHELF_ID_FREE_READING = getFreeReadingShelfId();

		BookTitleModel titlemodel = new BookTitleModel();
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		sql.append("bt.title_id, ");
		sql.append("bt.vol_no, ");
		sql.append("bt.disp_order, ");
		sql.append("bt.title_name, ");
		sql.append("bt.title_kana, ");
		sql.append("bt.author_name, ");
		sql.append("bt.author_name_kana, ");
		sql.append("bt.contents_id, ");
		sql.append("bt.title_vol_name, ");
		sql.append("bt.vol_name, ");
		sql.append("bt.publisher_name, ");
		sql.append("bt.image_url, ");
		sql.append("bt.dt_open, ");
		sql.append("bt.dt_close, ");
		sql.append("bt.last_modified, ");
		sql.append("bt.read_expiration, ");
		sql.append("bt.publish_type, ");
		sql.append("bt.file_size, ");
		sql.append("bt.order_group, ");
		sql.append("bt.purchase_date, ");
		sql.append("bt.supported, ");
		sql.append("bt.page_num, ");
		sql.append("bt.restrict_num, ");
		sql.append("bt.download_status, ");
		sql.append("bt.contents_length, ");
		sql.append("bt.etag, ");
		sql.append("bt.category_id, ");
		sql.append("bt.downloaded_size, ");
		sql.append("bt.viewer_flg, ");
		sql.append("bt.keep_flg, ");
		sql.append("bt.keep_date, ");
		sql.append("bt.log_sequence, ");
		sql.append("bt.order_by_genre, ");
		sql.append("bt.sample_file_size, ");
		sql.append("bt.sample_contents_id, ");
		sql.append("bt.sample_log_sequence, ");
		sql.append("bt.sample_download_status, ");
		sql.append("bt.sample_contents_length, ");
		sql.append("bt.sample_etag, ");
		sql.append("bt.sample_downloaded_size, ");
		sql.append("sample_viewer_flg, ");
		sql.append("bt.current_sample_file_format_type, ");
		sql.append("bt.current_sample_file_last_modified, ");
		sql.append("bt.sample_download_file_format_type,");
		sql.append("bt.sample_download_file_last_modified, ");
		sql.append("bt.sample_file_redownload_alert_status, ");
		sql.append("bt.current_file_format_type, ");
		sql.append("bt.current_file_last_modified, ");
		sql.append("bt.download_file_format_type, ");
		sql.append("bt.download_file_last_modified, ");
		sql.append("bt.file_redownload_alert_status,");
		sql.append("bt.promotion_id, ");
		sql.append("bt.promotion_name, ");
		sql.append("bt.promotion_close_date, ");
		sql.append("bt.promotion_last_update, ");
		sql.append("bt.promotion_sample, ");
		sql.append("bt.promotion_next_present, ");
		sql.append("bt.sequel_arrival, ");
		sql.append("bt.save_location_path, ");
		sql.append("bt.sample_save_location_path, ");
		sql.append("bt.drm_type, ");
		sql.append("bt.sample_drm_type, ");
		sql.append("bt.has_series, ");
		sql.append("bt.related_pay_title_id,");
		sql.append("bt.download_start_date, ");
		sql.append("bt.sample_download_start_date, ");
		sql.append("bt.check_already_read, ");
		sql.append("bs.shelf_id ");
		sql.append("   from ");
		sql.append("book_shelf bs, ");
		sql.append("book_title_volume bt, ");
		sql.append("book_shelf_relation bsr ");
		sql.append("   where bs.shelf_id = bsr.shelf_id ");
		sql.append("     and bsr.title_id = bt.title_id ");
		sql.append("     and bsr.vol_no = bt.vol_no ");
		sql.append("     and bt.title_id = ? ");
		sql.append("     and bt.vol_no = ? ");

		// The shelf attribute filter decides which shelf row may join. Only the first matching row
		// is read below, so any further rows for the same title and volume are ignored.
		if (shelfid == SHELF_ID_ALL_SAMPLE) {
			sql.append(" and bs.shelf_attribute = '"
					+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString() + "'");
		} else if (shelfid == SHELF_ID_ALL_RECOMMEND) {
			sql.append(" and bs.shelf_attribute = '"
					+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString() + "'");
		} else if (shelfid==SHELF_ID_FREE_READING) {
			sql.append(" and bs.shelf_attribute = '"
					+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString() + "'");
		} else {
			if (shelfid != -1 && shelfid != 0) {
				sql.append(" and bs.shelf_attribute = '"
						+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
			} else {
				sql.append(" and bs.shelf_attribute = '"
						+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
			}
		}
		String selectionArgs[] = { titleId, volNo };
		Cursor cursor = null;
		try {
			// The database handle is opened once per instance and reused by later calls.
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			cursor = database.rawQuery(sql.toString(),
					selectionArgs);
			// When no row matches, an empty BookTitleModel is returned rather than null, so
			// callers cannot use null to detect "not found".
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				titlemodel.setTitleID(cursor.getString(cursor
						.getColumnIndex("title_id")));
				titlemodel.setTitle(cursor.getString(cursor
						.getColumnIndex("title_name")));
				titlemodel.setImageURL(cursor.getString(cursor
						.getColumnIndex("image_url")));
				titlemodel.setAuthorName(cursor.getString(cursor
						.getColumnIndex("author_name")));
				titlemodel.setContentsName(cursor.getString(cursor
						.getColumnIndex("title_vol_name")));
				titlemodel.setCategory_id(cursor.getInt(cursor
						.getColumnIndex("category_id")));
				titlemodel.setVolName(cursor.getString(cursor
						.getColumnIndex("vol_name")));
				titlemodel.setCompany(cursor.getString(cursor
						.getColumnIndex("publisher_name")));
				titlemodel.setRelease_date(cursor.getString(cursor
						.getColumnIndex("dt_open")));
				titlemodel.setKeep_flg(cursor.getInt(cursor
						.getColumnIndex("keep_flg")));
				titlemodel.setKeep_date(cursor.getString(cursor
						.getColumnIndex("keep_date")));
				String volume_no = cursor.getString(cursor
						.getColumnIndex("vol_no"));
				titlemodel.setVolNo(volume_no);
				titlemodel.setDispOrder(cursor.getInt(cursor
						.getColumnIndex("disp_order")));
				titlemodel.setRestrictNumber(cursor.getInt(cursor
						.getColumnIndex("restrict_num")));
				titlemodel.setCheckAlreadyRead(cursor.getInt(cursor.getColumnIndex("check_already_read"))==1?true:false);

				// The stored purchase date must match dateFormat. If parsing fails, the error is
				// only logged and the purchase date stays unset, so the lookup still succeeds.
				if (!cursor.isNull(cursor.getColumnIndex("purchase_date"))) {
					try {
						long purchaseTime = dateFormat.parse(
								cursor.getString(cursor
										.getColumnIndex("purchase_date")))
								.getTime();
						java.sql.Date purchaseDate = new java.sql.Date(
								purchaseTime);
						titlemodel.setPurchaseDate(purchaseDate);
					} catch (ParseException e) {
						TraceLog.log(e);
					}
				}
				titlemodel.setTitle_kana(cursor.getString(cursor
						.getColumnIndex("title_kana")));
				titlemodel.setAuthor_name_kana(cursor.getString(cursor
						.getColumnIndex("author_name_kana")));
				titlemodel.setHasSeries(cursor.getInt(cursor
						.getColumnIndex("has_series")));
				titlemodel.setPublish_type_id(cursor.getString(cursor
						.getColumnIndex("publish_type")));
				titlemodel.setSupported(cursor.getString(cursor
						.getColumnIndex("supported")));
				titlemodel.setPage_num(cursor.getInt(cursor
						.getColumnIndex("page_num")));
				if (!cursor.isNull(cursor.getColumnIndex("read_expiration"))) {
					titlemodel.setRead_expiration(cursor.getString(cursor
							.getColumnIndex("read_expiration")));
				}
				titlemodel.setPromotion_id(cursor.getInt(cursor
						.getColumnIndex("promotion_id")));
				titlemodel.setPromotion_name(cursor.getString(cursor
						.getColumnIndex("promotion_name")));
				titlemodel.setPromotion_close_data(cursor.getString(cursor
						.getColumnIndex("promotion_close_date")));
				titlemodel.setPromotion_last_update(cursor.getString(cursor
						.getColumnIndex("promotion_last_update")));
				titlemodel.setPromotion_next_present(cursor.getString(cursor
						.getColumnIndex("promotion_next_present")));
				// A null promotion_sample is stored as "0", so the sample flag is never null.
				if (cursor.isNull(cursor.getColumnIndex("promotion_sample"))) {
					titlemodel.setSample_flg("0");
				} else {
					titlemodel.setSample_flg(cursor.getString(cursor
							.getColumnIndex("promotion_sample")));
				}

				// Sample and recommend shelves read every download-related field from the sample_*
				// columns. All other shelves, including free reading, read the purchased-copy
				// columns in the else branch.
				if (shelfid == SHELF_ID_ALL_SAMPLE
						|| shelfid == SHELF_ID_ALL_RECOMMEND) {
					titlemodel.setContentsID(cursor.getString(cursor
							.getColumnIndex("sample_contents_id")));
					// STATUS.valueOf throws an unchecked exception for a null or unknown stored
					// value. Only SQLException is converted below, so that exception reaches the
					// caller. The cursor is still closed in finally.
					titlemodel
							.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor
									.getColumnIndex("sample_download_status"))));
					titlemodel.setSize(cursor.getInt(cursor
							.getColumnIndex("sample_file_size")));
					titlemodel.setDownloaded_size(cursor.getInt(cursor
							.getColumnIndex("sample_downloaded_size")));
					titlemodel.setViewer_flg(cursor.getInt(cursor
							.getColumnIndex("sample_viewer_flg")));
					// A null length is kept as null, not 0, so callers can tell an unknown length
					// from an empty file.
					if (cursor.isNull(cursor
							.getColumnIndex("sample_contents_length"))) {
						titlemodel.setContentsLength(null);
					} else {
						titlemodel.setContentsLength(cursor.getLong(cursor
								.getColumnIndex("sample_contents_length")));
					}
					titlemodel.setEtag(cursor.getString(cursor
							.getColumnIndex("sample_etag")));
					// Null format columns map to EbookFormat.UNDEFINED rather than null. The
					// last-modified columns stay null so that "unknown" remains distinct from 0.
					if (cursor.isNull(cursor
							.getColumnIndex("current_sample_file_format_type"))) {
						titlemodel
								.setCurrentSampleFileFormatType(EbookFormat.UNDEFINED);
					} else {
						titlemodel.setCurrentSampleFileFormatType(EbookFormat
								.of(cursor.getInt(cursor
										.getColumnIndex("current_sample_file_format_type"))));
					}
					if (cursor
							.isNull(cursor
									.getColumnIndex("current_sample_file_last_modified"))) {
						titlemodel.setCurrentSampleFileLastModified(null);
					} else {
						titlemodel
								.setCurrentSampleFileLastModified(cursor.getLong(cursor
										.getColumnIndex("current_sample_file_last_modified")));
					}
					if (cursor.isNull(cursor
							.getColumnIndex("sample_download_file_format_type"))) {
						titlemodel
								.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED);
					} else {
						titlemodel
								.setSampleDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor
										.getColumnIndex("sample_download_file_format_type"))));
					}
					if (cursor.isNull(cursor
							.getColumnIndex("sample_download_file_last_modified"))) {
						titlemodel.setSampleDownloadFileLastModified(null);
					} else {
						titlemodel
								.setSampleDownloadFileLastModified(cursor.getLong(cursor
										.getColumnIndex("sample_download_file_last_modified")));
					}
					titlemodel
							.setSampleFileRedownloadAlertStatus(cursor.getInt(cursor
									.getColumnIndex("sample_file_redownload_alert_status")));
					// Sample copies never report a sequel arrival, whatever the column holds.
					titlemodel.setSequel_arrival(false);
					// A null save path becomes an empty string, so the saved path is never null.
					if (cursor.isNull(cursor
							.getColumnIndex("sample_save_location_path"))) {
						titlemodel.setSaveLocationPath("");
					} else {
						titlemodel.setSaveLocationPath(cursor.getString(cursor
								.getColumnIndex("sample_save_location_path")));
					}
					// A null DRM type stays null. A non-null value must name a BookTitleModel.DRM
					// constant, or valueOf throws.
					if (cursor.isNull(cursor.getColumnIndex("sample_drm_type"))) {
						titlemodel.setDrm_type(null);
					} else {
						titlemodel.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor
										.getColumnIndex("sample_drm_type"))));
					}
					if (cursor .isNull(cursor.getColumnIndex("sample_download_start_date"))) {
						titlemodel.setDownloadStartDate(null);
					} else {
						titlemodel.setDownloadStartDate(cursor.getString(cursor.getColumnIndex("sample_download_start_date")));
					}
				} else {
					titlemodel.setContentsID(cursor.getString(cursor
							.getColumnIndex("contents_id")));
					titlemodel
							.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor
									.getColumnIndex("download_status"))));
					titlemodel.setSize(cursor.getInt(cursor
							.getColumnIndex("file_size")));
					titlemodel.setDownloaded_size(cursor.getInt(cursor
							.getColumnIndex("downloaded_size")));
					titlemodel.setViewer_flg(cursor.getInt(cursor
							.getColumnIndex("viewer_flg")));
					if (cursor.isNull(cursor.getColumnIndex("contents_length"))) {
						titlemodel.setContentsLength(null);
					} else {
						titlemodel.setContentsLength(cursor.getLong(cursor
								.getColumnIndex("contents_length")));
					}
					titlemodel.setEtag(cursor.getString(cursor
							.getColumnIndex("etag")));

					if (cursor.isNull(cursor
							.getColumnIndex("related_pay_title_id"))) {
						titlemodel.setRelated_pay_title_id(null);
					} else {
						titlemodel.setRelated_pay_title_id(cursor.getString(cursor
										.getColumnIndex("related_pay_title_id")));
					}

					if (cursor.isNull(cursor
							.getColumnIndex("current_file_format_type"))) {
						titlemodel
								.setCurrentFileFormatType(EbookFormat.UNDEFINED);
					} else {
						titlemodel.setCurrentFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
					}
					if (cursor
							.isNull(cursor
									.getColumnIndex("current_file_last_modified"))) {
						titlemodel.setCurrentFileLastModified(null);
					} else {
						titlemodel.setCurrentFileLastModified(cursor.getLong(cursor
										.getColumnIndex("current_file_last_modified")));
					}
					if (cursor.isNull(cursor
							.getColumnIndex("download_file_format_type"))) {
						titlemodel
								.setDownloadFileFormatType(EbookFormat.UNDEFINED);
					} else {
						titlemodel
								.setDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor
										.getColumnIndex("download_file_format_type"))));
					}
					if (cursor.isNull(cursor
							.getColumnIndex("download_file_last_modified"))) {
						titlemodel.setDownloadFileLastModified(null);
					} else {
						titlemodel
								.setDownloadFileLastModified(cursor.getLong(cursor
										.getColumnIndex("download_file_last_modified")));
					}
					titlemodel
							.setFileRedownloadAlertStatus(cursor.getInt(cursor
									.getColumnIndex("file_redownload_alert_status")));
					// Only the stored value 1 counts as a sequel arrival; any other number reads
					// as false.
					titlemodel.setSequel_arrival(cursor.getInt(cursor
							.getColumnIndex("sequel_arrival")) == 1);
					if (cursor.isNull(cursor
							.getColumnIndex("save_location_path"))) {
						titlemodel.setSaveLocationPath("");
					} else {
						titlemodel.setSaveLocationPath(cursor.getString(cursor
								.getColumnIndex("save_location_path")));
					}

					if (cursor.isNull(cursor.getColumnIndex("drm_type"))) {
						titlemodel.setDrm_type(null);
					} else {
						titlemodel.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor
										.getColumnIndex("drm_type"))));
					}
					if (cursor .isNull(cursor.getColumnIndex("download_start_date"))) {
						titlemodel.setDownloadStartDate(null);
					} else {
						titlemodel.setDownloadStartDate(cursor.getString(cursor.getColumnIndex("download_start_date")));
					}
				}
				titlemodel.setNew(false);

				// The shelf id comes from the joined row, and the requested shelfid is passed in
				// alongside it.
				int shelfId = DeviceUtil.getIntOrDefault(cursor, cursor.getColumnIndex("shelf_id"), shelfid);
				titlemodel.setShelfID(shelfId);

				titlemodel.setGroupTitleNum(1);
				titlemodel.setGroupKeepNum(0);
				// Group counts are only computed on request. Otherwise they stay at the defaults
				// set just above: one title and zero kept.
				if (isRelatedTitles) {
					boolean lock_enable = LockSettings.getInstance()
						.lockEnabled;
					// Each count includes only purchased volumes. The trim/ifnull test treats a
					// null, empty or blank purchase_date as not purchased.
					sql = new StringBuilder();
					sql.append("select count(bt.contents_id) ");
					// With the lock enabled, volumes count only when they sit on a normal shelf
					// whose has_lock is 0. Without the lock, every purchased volume of the title
					// counts.
					if (lock_enable) {
						sql.append("   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr");
					} else {
						sql.append("   from book_title_volume bt");
					}
					sql.append("   where bt.title_id=? and bt.keep_flg=? ");
					sql.append("    and trim(ifnull(bt.purchase_date,'')) <> '' ");
					if (lock_enable) {
						sql.append(" and bs.shelf_attribute = '"
								+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
						sql.append("     and bs.shelf_id = bsr.shelf_id ");
						sql.append("     and bsr.title_id = bt.title_id");
						sql.append("     and bsr.vol_no = bt.vol_no");
						sql.append("     and bs.has_lock = 0");
					}
					// The same SQL runs twice; only the keep_flg argument changes. The first run,
					// with 0, gives the title count and the second, with 1, gives the kept count.
					// For example, five purchased volumes with two kept give GroupTitleNum 3 and
					// GroupKeepNum 2.
					String TitleIDs[] = { titlemodel.getTitleID(),
							String.valueOf(0) };
					// Each cursor is closed before its variable is reassigned. Without this, the
					// earlier cursors would stay open, because finally closes only the last one.
					cursor.close();
					cursor = database.rawQuery(sql.toString(),
							TitleIDs);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						titlemodel.setGroupTitleNum(cursor.getInt(0));
					}
					String TitleIDs1[] = { titlemodel.getTitleID(),
							String.valueOf(1) };
					if (cursor != null) {
						cursor.close();
					}
					cursor = database.rawQuery(sql.toString(),
							TitleIDs1);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						titlemodel.setGroupKeepNum(cursor.getInt(0));
					}
					// This replaces the viewer_flg read from the row. It becomes 0 if any
					// purchased, not-kept volume of the title still has viewer_flg 0, and 1
					// otherwise. For example, four such volumes with one at 0 give 0. No shelf or
					// lock filter applies here.
					sql = new StringBuilder();
					sql.append("select count(contents_id) ");
					sql.append("   from book_title_volume");
					sql.append("   where title_id=? and keep_flg=? and viewer_flg=?");
					sql.append("     and trim(ifnull(purchase_date,'')) <> '' ");
					String TitleIDs2[] = { titlemodel.getTitleID(),
							String.valueOf(0), String.valueOf(0) };
					if (cursor != null) {
						cursor.close();
					}
					cursor = database.rawQuery(sql.toString(), TitleIDs2);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						if (cursor.getInt(0) > 0) {
							titlemodel.setViewer_flg(0);
						} else {
							titlemodel.setViewer_flg(1);
						}
					}
				}
				// The cleanup step depends on the shelf kind, as in the shelf readers. The sample
				// shelf resets volume fields, the recommend shelf resets title fields, and all other
				// shelves clear promotion fields. It runs after the counts, so it sees the final model.
				if (shelfid == SHELF_ID_ALL_SAMPLE) {
					resetVolumeFields(titlemodel);
				} else {
					if (shelfid == SHELF_ID_ALL_RECOMMEND) {
						resetTitleFields(titlemodel);
					} else {
						clearPromotionFields(titlemodel);
					}
				}
			}
		} catch (SQLException e) {
			throw new DatabaseException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return titlemodel;
	}

	/**
	 * Runs in one transaction and is synchronized on this instance. Each element of idlist must be
	 * a String[] holding a title id followed by a volume number. A list position becomes
	 * list_group_order counting from 1; for example, three entries get 1, 2 and 3. An empty list
	 * commits with no updates.
	 */
	public synchronized final void updateGroupOrder(int shelfid,
			ArrayList idlist) throws DatabaseException {
		int ver = 0;
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		try {
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			// Any exception thrown before setTransactionSuccessful leaves the transaction
			// unmarked. endTransaction in finally then rolls back every update from this call.
			// This includes a ClassCastException from a wrong element type.
			database.beginTransaction();
			for (int i = 0; i < idlist.size(); i++) {
				ver++;
				String[] titleID = (String[]) idlist.get(i);
				StringBuilder sql = new StringBuilder();
				sql.append("update ");
				sql.append("book_shelf_relation ");
				sql.append("set list_group_order =");
				// ver and shelfid are ints, so they are written directly into the statement text.
				// The title id and volume number are bound as arguments.
				sql.append(ver);
				sql.append(" where title_id = ? ");
				sql.append("and vol_no = ? ");
				sql.append("and shelf_id = ");
				sql.append(shelfid);
				database.execSQL(sql.toString(), new Object[] { titleID[0], titleID[1] });
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new DatabaseException((Throwable) e);
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	/**
	 * Despite its name, this deletes the stored book for the key across the storage directories
	 * reported by CommonEnvironment.
	 */
	public final void loadTitleMap(String key) {
		deleteBook(key, CommonEnvironment.getStorageDirectories(context));
	}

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
        jp.telbevo.reader.control.helper.BookFileHelper.getInstance(context).clearContentFile(contentsId, dir);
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
                shelfModel = loadShelf(shelfId, SortOrder.ORDER_BY_PURCHASE_DATE);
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
            throw sneakyThrow(e);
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
            file = bookFileHelper.getBooksDirPathUpdate(contentsId, sizeAvailable, saveLocationPath, false);
        } else {
            Long sizeAvailable = cursor.getLong(cursor.getColumnIndex(resumeColumnName));
            // 保存先が使えればそれを優先
            if (!StringUtil.isEmpty(saveLocationPath)) {
                File savedFile = new File(saveLocationPath);
                if (jp.telbevo.reader.control.helper.BookFileHelper.fileExists(savedFile)) {
                    return savedFile;
                }
            }
            file = bookFileHelper.getVolumeFilePathUpdate(contentsId, sizeAvailable, jp.telbevo.reader.control.helper.OpenTarget.RESUME);
            // If no resume file can be found, the stored path is returned even though it failed
            // the check above, so the caller may get a file that does not exist.
            if (!jp.telbevo.reader.control.helper.BookFileHelper.fileExists(file) && !StringUtil.isEmpty(saveLocationPath)) {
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
        jp.telbevo.reader.control.helper.BookFileHelper.getInstance(context).clearContentFile(contentsId, dir);
        // Unlike the other methods this does not create dbHelper, so it needs one of them to have
        // run first.
        if (null == database) {
            database = dbHelper.getWritableDatabase();
        }
        jp.telbevo.reader.control.helper.BookFileHelper.getInstance(context).deleteCacheImageFilesFile(database, contentsId, true);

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

    /**
     * 未購入書籍をDBから読み込む.
     *
     * @param titleID タイトルID
     * @param sortFlg 並び順フラグ
     * @param contentsList コンテンツリスト
     * @param volumes 本棚表示用冊リスト
     * @throws DatabaseException アプリ内データアクセス例外
     */
    public synchronized void loadNotPurchasedBooks(String titleID, int sortFlg, ArrayList<BookTitleModel> contentsList, ArrayList<BookTitleNoPurchasedModel> volumes)
            throws DatabaseException {
        TraceLog.traceMethod();
        if (volumes == null) {
            return;
        }
        // An empty list would leave the IN list without its parentheses and make the SQL invalid,
        // so nothing is loaded.
        if (contentsList.size() == 0) {
            return;
        }
        Cursor cur = null;
        Cursor cur2 = null;
        Cursor cur3 = null;
        Cursor cur4 = null;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }

        String[] buffSQL = {titleID};

        StringBuffer volumeIDsToNotSelect = new StringBuffer();
        for (int i = 0; i < contentsList.size(); i++) {
            BookTitleModelSmall model = contentsList.get(i);
            if (i == 0) {
                // Builds a quoted SQL IN list from the owned volumes, e.g. volumes 1, 2, 3 give
                // ('1','2','3'). A one-element list gets both the opening and the closing branch,
                // so it becomes ('1','1').
                volumeIDsToNotSelect.append("(" + "'" + String.valueOf(model.getVolNo()).replace("'", "''") + "'" + ",");
            }
            if (i == contentsList.size() - 1) {
                volumeIDsToNotSelect.append("'" + String.valueOf(model.getVolNo()).replace("'", "''") + "'" + ")");
            }
            if (i > 0 && i < contentsList.size() - 1) {
                volumeIDsToNotSelect.append("'" + String.valueOf(model.getVolNo()).replace("'", "''") + "'" + ",");
            }
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append("select vol_no from book_title_volume ");
        buffer.append(" where keep_flg = 1 and title_id = ? ");
        buffer.append("   and purchase_date is not null");

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cur3 = database.rawQuery(buffer.toString(), buffSQL);
            StringBuilder buffer2 = new StringBuilder();
            cur3.moveToFirst();

            buffer2.append(volumeIDsToNotSelect);

            // keep_flgが立った購入済み巻のvol_noも削除対象のリストに加える.
            for (int i = 0; i < cur3.getCount(); i++) {
                // Each purchased vol_no is spliced in just before the closing parenthesis, so the
                // list must already be closed by line 83; every value is quoted and single quotes
                // are doubled because it goes into the SQL text, not a bind argument.
                buffer2.insert(buffer2.indexOf(")"), "," + "'" + String.valueOf(cur3.getString(cur3.getColumnIndex("vol_no"))).replace("'", "''") + "'");
                cur3.moveToNext();
            }
            // The title ID of the first list entry is used for the delete and image queries, while
            // the volume query and the final select use the titleID parameter; both are assumed to
            // name the same title.
            String titleIDArg = String.valueOf(contentsList.get(0).getTitleID());
            // コンテンツDBとの差分所有巻を非購入巻DBから削除する.
            String delSQL = "delete from book_title_not_purchase where title_id = ? "
                + " and vol_no in " + buffer2.toString();
            String strInVol = "select image_url from book_title_not_purchase"
                + " where title_id = ? " + " and vol_no in " + volumeIDsToNotSelect.toString();
            String strPurVol = "select image_url from book_title_volume"
                + " where title_id = ? " + " and vol_no in " + volumeIDsToNotSelect.toString();
            updatePublisherName(volumeIDsToNotSelect, contentsList.get(0).getTitleID());

            // 購入済み巻のimage_url(サムネイル削除の除外判定用)
            cur = database.rawQuery(strPurVol, new String[] {titleIDArg});

            cur2 = database.rawQuery(strInVol, new String[] {titleIDArg});
            // imageURLが存在するときのみ、サムネイルファイルを削除する.
            if (cur2 != null && cur2.getCount() > 0) {
                cur2.moveToFirst();
                for (int c2i = 0; c2i < cur2.getCount(); c2i++) {
                    String inImageURL = cur2.getString(cur2.getColumnIndex("image_url"));
                    boolean isPurchaseExist = false;

                    // A thumbnail is deleted only when no purchased volume of the same title
                    // shares its image_url, since that file is still shown for the purchased copy.
                    cur.moveToFirst();
                    for (int cur_i = 0; cur_i < cur.getCount(); cur_i++) {
                        // beforeとimage_urlが一緒の時、ファイルは存在していので削除しない.
                        if (cur.getString(cur.getColumnIndex("image_url")).equals(inImageURL)) {
                            isPurchaseExist = true;
                            break;
                        }
                        cur.moveToNext();
                    }
                    if (isPurchaseExist == false) {
                        // The instance is fetched before the static delete, presumably so the
                        // helper is set up with the application context; the result is not used.
                        BookFileHelper.getInstance(MainApplication.appContext);
                        // An empty URL gives no thumbnail path, so deletion is skipped; a failed
                        // delete is only logged, so the rows are still removed.
                        if ("".equals(inImageURL) == false) {
                            try {
                                BookFileHelper.deleteFile(ThumbnailUtil.getThumbnailPath(inImageURL));
                            } catch (Exception e) {
                                TraceLog.logException(e);
                            }
                        }
                    }
                    cur2.moveToNext();
                }
            }
            // The delete runs only after the thumbnail loop, because the loop reads image_url from
            // the rows this removes. Its list also holds the vol_no of kept, purchased volumes,
            // while the thumbnail check uses only the passed-in list.
            database.execSQL(delSQL, new Object[] {titleIDArg});

            buffer2 = new StringBuilder();
            // supported is selected twice; getColumnIndex returns one of them and both hold the
            // same value.
            buffer2.append("select bt.title_id, bt.image_url, bt.contents_id, bt.vol_no, bt.disp_order, bt.title_vol_name, bt.author_name, bt.supported, bt.read_expiration, bt.supported, bt.dt_close, bt.publisher_name, bt.has_sample");
            buffer2.append("   from ");
            buffer2.append("book_title_not_purchase");
            buffer2.append(" bt ");
            buffer2.append("   where bt.title_id = ? ");

            // sortFlg 0 lists ascending by disp_order and then vol_no; any other value lists
            // descending.
            if (sortFlg == 0) {
                buffer2.append("     order by bt.disp_order asc, bt.vol_no asc");
            } else {
                buffer2.append("     order by bt.disp_order desc, bt.vol_no desc");
            }

            cur4 = database.rawQuery(buffer2.toString(), buffSQL);
            if (cur4 != null && cur4.getCount() > 0) {
                cur4.moveToFirst();
                for (int curNP_i = 0; curNP_i < cur4.getCount(); curNP_i++) {
                    BookTitleNoPurchasedModel model = new BookTitleNoPurchasedModel();
                    model.setImageURL(cur4.getString(cur4.getColumnIndex("image_url")));
                    model.setContentsID(cur4.getString(cur4.getColumnIndex("contents_id")));
                    model.setContentsName(cur4.getString(cur4.getColumnIndex("title_vol_name")));
                    model.setRead_expiration(cur4.getString(cur4.getColumnIndex("read_expiration")));
                    boolean expirationCheckSts = true;

                    // 内閲覧期限日時チェック(read_expiration)
                    if (model.getRead_expiration() != null && "".equals(model.getRead_expiration()) == false) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date nowDate = new Date();
                            StringBuilder expirationDate = new StringBuilder(model.getRead_expiration());
                            // A date-only value such as 2020-01-31 is padded to 2020-01-31
                            // 00:00:00, so it expires at the start of that day. Any length other
                            // than 19 is padded, and a value that then fails to parse is ignored
                            // and the volume stays listed.
                            if (expirationDate.length() != 19) {
                                expirationDate.append(" 00:00:00");
                            }
                            // read_expiration(内閲覧期限)をチェックし、期限切れの場合は一覧に追加しない.
                            Date ut = sdf.parse(expirationDate.toString());
                            // The value is parsed in the device's default time zone.
                            if (nowDate.after(ut)) {
                                // 閲覧期限が切れたのでステータスを更新.
                                expirationCheckSts = false;
                            }
                        } catch (Exception e) { /* NOP */ }
                    }

                    model.setSupported(cur4.getString(cur4.getColumnIndex("supported")));
                    model.setVolNo(cur4.getString(cur4.getColumnIndex("vol_no")));
                    model.setDispOrder(cur4.getInt(cur4.getColumnIndex("disp_order")));
                    model.setAuthorName(cur4.getString(cur4.getColumnIndex("author_name")));
                    model.setPublisherName(cur4.getString(cur4.getColumnIndex("publisher_name")));
                    model.setHasSample(cur4.getString(cur4.getColumnIndex("has_sample")));
                    String strDtClose = cur4.getString(cur4.getColumnIndex("dt_close"));

                    // 外部閲覧期限日時チェック(dt_close)
                    if (expirationCheckSts == true && strDtClose != null && "".equals(strDtClose) == false) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date nowDate = new Date();
                            StringBuilder strDtaClose = new StringBuilder(strDtClose);
                            if (strDtaClose.length() != 19) {
                                strDtaClose.append(" 00:00:00");
                            }

                            Date ut = sdf.parse(strDtaClose.toString());
                            if (nowDate.after(ut)) {
                                // 閲覧期限が切れたのでステータスを更新.
                                expirationCheckSts = false;
                            }
                        } catch (Exception e) { /* NOP */ }
                    }
                    // 日付チェックOKの場合は、一覧へ追加.
                    if (expirationCheckSts == true) {
                        // Results are appended to volumes without clearing it first, so the caller
                        // supplies an empty list if only this title's volumes are wanted.
                        volumes.add(model);
                    }
                    cur4.moveToNext();
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            // All four cursors are closed here even when a query throws; any of them may still be
            // null.
            if (cur4 != null) {
                cur4.close();
            }
            if (cur != null) {
                cur.close();
            }
            if (cur2 != null) {
                cur2.close();
            }
            if (cur3 != null) {
                cur3.close();
            }
        }
        TraceLog.traceMethod();
    }

    /**
     * フリーリーディング作品をDBに同期する
     */
    public final void syncFreeReadings() {
        BookTitleModel model;
        // Each free-reading entry is looked up in the free-reading shelf, its local files are
        // removed, and then all collected content IDs are refreshed in one async call before the
        // login state is set to trying.
        try {
            int tmpShelfId = getFreeReadingShelfId();
            ArrayList<String> contentIDs = new ArrayList<String>();
            // The list items are cast one by one, so an entry that is not a FreeReadingModel
            // throws ClassCastException, which neither catch handles.
            for (Object item : getFreeReadingModels()) {
                FreeReadingModel freeReading = (FreeReadingModel) item;
                model = queryBookTitle(freeReading.getTitleID(), freeReading.getVolNo(), tmpShelfId, false);
                contentIDs.add(model.getContentsID());
                AppPaths.deleteBookFiles(model, this.context);
            }
            updateTitlesAsync(contentIDs, CommonEnvironment.getStorageDirectories(this.context), false);
            setLoginState(LoginState.LOGIN_TRYING);
        } catch (SQLException e) {
            TraceLog.logException(e);
        } catch (DatabaseException e) {
            TraceLog.logException(e);
        }
    }

    /**
     * Fills purchased with a model for every purchased, non-kept volume of the title and returns
     * parallel key arrays of title id, volume number and padded display order in the same order.
     * Returns null when purchased is null. A non-zero num adds the shelf filter; isDesc 0 sorts
     * ascending, anything else descending.
     */
    public final synchronized ArrayList loadVolumeKeys( String titleId, int isDesc, ArrayList purchased, int num )
    {
        String sql1;
        SQLException sqlException;

        Logger2.trace();
        if ( purchased == null )
        {
            return null;
        }
        if ( dbHelper == null )
        {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
        }
        // Both queries take the same single argument, so the filter appended for num must add no
        // further placeholders.
        String[] args =
                { titleId };
        String query = "select bt.title_id, bt.vol_no, bt.disp_order, bt.title_name, bt.title_kana, bt.author_name, bt.author_name_kana, bt.contents_id, bt.title_vol_name, bt.vol_name, bt.publisher_name, bt.image_url, bt.dt_open, bt.dt_close, bt.last_modified, bt.read_expiration, bt.publish_type, bt.file_size, bt.order_group, bt.purchase_date, bt.supported, bt.page_num, bt.restrict_num, bt.download_status, bt.contents_length, bt.etag, bt.category_id, bt.downloaded_size, bt.viewer_flg, bt.current_file_format_type, bt.current_file_last_modified, bt.download_file_format_type, bt.download_file_last_modified, bt.file_redownload_alert_status, bt.sequel_arrival, bt.drm_type, bt.keep_flg, bt.keep_date, bt.log_sequence, bt.order_by_genre, bt.has_series, bt.related_pay_title_id  "
                           + " from book_title_volume bt  " + "  where bt.title_id = ? ";

        //invisible book num
        String sqlKeep = "select count(vol_no) from book_title_volume  " + "where keep_flg = 1 and title_id = ?  " +
                         "  and purchase_date is not null";
        StringBuilder sb = new StringBuilder( query );
        // The shelf filter is appended before the keep and purchase conditions, so it must begin
        // with its own "and".
        if ( num != 0 )
        {
            sb.append( buildShelfFilter( num, titleId ) );
        }
        sb.append( "     and bt.keep_flg = 0    " ).append( "  and bt.purchase_date is not null " );
        if ( isDesc == 0 )
        {
            sql1 = "     order by bt.disp_order asc, bt.vol_no asc";
            sb.append( sql1 );
        }
        else
        {
            sql1 = "     order by bt.disp_order desc, bt.vol_no desc";
            sb.append( sql1 );
        }
        ArrayList ret = new ArrayList();
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        int isCount = 0;

        try
        {
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }

            cursor3 = db.rawQuery( sqlKeep, args );
            // cursor2 tracks whichever cursor is open so the finally block closes it even when a
            // later query throws.
            cursor2 = cursor3;
            if ( cursor3 != null )
            {
                if ( cursor3.getCount() > 0 )
                {
                    cursor3.moveToFirst();
                    isCount = cursor3.getInt( 0 );
                }
            }

            // The count cursor is closed before it is replaced; otherwise only the second cursor
            // would be closed in finally.
            if ( cursor3 != null )
            {
                cursor3.close();
            }
            cursor3 = db.rawQuery( sb.toString(), args );
            cursor2 = cursor3;
            if ( cursor3 != null )
            {
                if ( cursor3.getCount() > 0 )
                {
                    cursor3.moveToFirst();
                    for ( int i = 0; i < cursor3.getCount(); i++ )
                    {
                        int colIndex = 0;
                        BookTitleModel bt = new BookTitleModel();
                        colIndex = cursor3.getColumnIndex( "title_id" );
                        bt.setTitleID( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "title_name" );
                        bt.setTitle( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "image_url" );
                        bt.setImageURL( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "author_name" );
                        bt.setAuthorName( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "contents_id" );
                        bt.setContentsID( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "download_status" );
                        // valueOf throws IllegalArgumentException for a status string with no
                        // matching constant and NullPointerException for a null column, and
                        // neither is caught here.
                        bt.setStatus( BookTitleModel.STATUS.valueOf( cursor3.getString( colIndex ) ) );
                        colIndex = cursor3.getColumnIndex( "file_size" );
                        bt.setSize( cursor3.getInt( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "vol_no" );
                        bt.setVolNo( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "disp_order" );
                        bt.setDispOrder( cursor3.getInt( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "title_vol_name" );
                        bt.setContentsName( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "contents_length" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setContentsLength( null );
                        }
                        else
                        {
                            bt.setContentsLength( cursor3.getLong( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "category_id" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setCategory_id( -1 );
                        }
                        else
                        {
                            bt.setCategory_id( cursor3.getInt( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "vol_name" );
                        bt.setVolName( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "publisher_name" );
                        bt.setCompany( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "read_expiration" );
                        if ( cursor3.isNull( colIndex ) != true )
                        {
                            bt.setRead_expiration( cursor3.getString( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "downloaded_size" );
                        if ( cursor3.isNull( colIndex ) == true )
                        {
                            bt.setDownloaded_size( -1 );
                        }
                        else
                        {
                            bt.setDownloaded_size( cursor3.getInt( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "dt_open" );
                        bt.setRelease_date( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "viewer_flg" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setViewer_flg( 0 );
                        }
                        else
                        {
                            bt.setViewer_flg( cursor3.getInt( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "keep_flg" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setKeep_flg( 0 );
                        }
                        else
                        {
                            bt.setKeep_flg( cursor3.getInt( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "keep_date" );

                        bt.setKeep_date( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "purchase_date" );
                        if ( cursor3.isNull( colIndex ) != true )
                        {
                            // A new SimpleDateFormat is built per row because the class is not
                            // thread-safe to share.
                            DateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
                            try
                            {
                                Date date = format.parse( cursor3.getString( colIndex ) );
                                bt.setPurchaseDate( new java.sql.Date( date.getTime() ) );
                            }
                            catch ( ParseException e )
                            {
                                Logger2.logError( e );
                            }
                        }
                        colIndex = cursor3.getColumnIndex( "restrict_num" );
                        bt.setRestrictNumber( cursor3.getInt( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "etag" );
                        bt.setEtag( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "title_kana" );
                        bt.setTitle_kana( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "author_name_kana" );
                        bt.setAuthor_name_kana( cursor3.getString( colIndex ) );
                        colIndex = cursor3.getColumnIndex( "publish_type" );
                        bt.setPublish_type_id( cursor3.getString( colIndex ) );


                        colIndex = cursor3.getColumnIndex( "has_series" );
                        bt.setHasSeries( cursor3.getInt( colIndex ) );

                        colIndex = cursor3.getColumnIndex( "supported" );
                        bt.setSupported( cursor3.getString( colIndex ) );

                        colIndex = cursor3.getColumnIndex( "page_num" );
                        bt.setPage_num( cursor3.getInt( colIndex ) );

                        colIndex = cursor3.getColumnIndex( "current_file_format_type" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setCurrentFileFormatType( EbookFormat.UNDEFINED );
                        }
                        else
                        {
                            bt.setCurrentFileFormatType( EbookFormat.of( cursor3.getInt( colIndex ) ) );
                        }
                        colIndex = cursor3.getColumnIndex( "current_file_last_modified" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setCurrentFileLastModified( null );
                        }
                        else
                        {
                            bt.setCurrentFileLastModified( cursor3.getLong( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "download_file_format_type" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setDownloadFileFormatType( EbookFormat.UNDEFINED );
                        }
                        else
                        {
                            bt.setDownloadFileFormatType( EbookFormat.of( cursor3.getInt( colIndex ) ) );
                        }
                        colIndex = cursor3.getColumnIndex( "download_file_last_modified" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setDownloadFileLastModified( null );
                        }
                        else
                        {
                            bt.setDownloadFileLastModified( cursor3.getLong( colIndex ) );
                        }
                        colIndex = cursor3.getColumnIndex( "file_redownload_alert_status" );
                        bt.setFileRedownloadAlertStatus( cursor3.getInt( colIndex ) );
                        // Every volume gets the total row count of this query, not its own
                        // position, so all models of one title carry the same group size.
                        bt.setGroupTitleNum( cursor3.getCount() );
                        // The keep count comes from the separate count query above, since the main
                        // query excludes rows with keep_flg = 1.
                        bt.setGroupKeepNum( isCount );

                        colIndex = cursor3.getColumnIndex( "related_pay_title_id" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setRelated_pay_title_id( null );
                        }
                        else
                        {
                            bt.setRelated_pay_title_id( cursor3.getString( colIndex ) );
                        }

                        colIndex = cursor3.getColumnIndex( "sequel_arrival" );
                        bt.setSequel_arrival( cursor3.getInt( colIndex ) == 1 );

                        colIndex = cursor3.getColumnIndex( "drm_type" );
                        if ( cursor3.isNull( colIndex ) )
                        {
                            bt.setDrm_type( null );
                        }
                        else
                        {
                            bt.setDrm_type( BookTitleModel.DRM.valueOf( cursor3.getString( colIndex ) ) );
                        }

                        purchased.add( bt );
                        // The display order is zero-padded to ten digits so the keys sort as text
                        // in numeric order, e.g. 42 becomes "0000000042"; getGroupViewContents
                        // parses it back with Integer.parseInt.
                        String st = String.format( "%010d", bt.getDispOrder() );
                        String[] stbm =
                                new String[]
                                        { bt.getTitleID(), bt.getVolNo(), st };
                        ret.add( stbm );
                        cursor3.moveToNext();
                    }
                }
            }
        }
        catch ( SQLException e )
        {
            // SQL errors become DatabaseException, thrown unchecked since this method declares no
            // checked exceptions.
            sqlException = e;
            throw sneakyThrow( new DatabaseException( (Throwable) sqlException ) );
        }
        finally
        {
            if ( cursor2 != null )
            {
                cursor2.close();
            }
        }
        Logger2.trace();
        return ret;
    }

    /**
     * Runs deleteNotPurchasedRecords in one transaction so its deletions are committed together or
     * not at all.
     */
    public final void updateInTransaction( String title ) throws DatabaseException
    {
        if ( dbHelper == null )
        {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
        }
        try
        {
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }
            db.beginTransaction();
            deleteNotPurchasedRecords( db, title );
            db.setTransactionSuccessful();

        }
        catch ( Exception e )
        {
            throw new DatabaseException( e );
        }
        finally
        {
            // endTransaction commits only when setTransactionSuccessful was reached; an exception
            // in between rolls back.
            if ( db != null && db.inTransaction() )
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Counts distinct title and volume pairs with a reading date; on SQL error it logs and returns
     * 0, so 0 means either none or failure.
     */
    public final int countFreeReadingTitles()
    {
        Cursor c = null;
        int cnt = 0;
        String sql =
                " SELECT DISTINCT title_id, vol_no FROM book_free_reading WHERE reading_date IS NOT NULL";
        int n = 0;

        try
        {
            if ( dbHelper == null )
            {
                dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
            }
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }
            c = db.rawQuery( sql, null );
            if ( c != null )
            {
                if ( c.getCount() > 0 )
                {
                    n = c.getCount();
                }
            }
        }
        catch ( SQLException exception )
        {
            Logger2.logError( exception );
            return 0;
        }
        finally
        {
            if ( c != null )
            {
                c.close();
            }
        }
        cnt = n;
        return cnt;
    }

    /**
     * Purchased titles come first, then, only in shelf mode, titles not purchased; the purchased
     * list is passed along so those can be matched against it.
     */
    public final synchronized ArrayList loadBookTitleModels( String titleID, int sortType, int shelfId,
                                                             boolean shelfMode ) throws DatabaseException
    {
        Logger2.trace();
        ArrayList bookTitles = new ArrayList();

        ArrayList buyTitles = queryBookTitles( sortType, shelfId, titleID );

        if ( buyTitles != null )
        {
            int length = buyTitles.size();
            for ( int i = 0; i < length; i++ )
            {
                bookTitles.add( (BookTitleModel) buyTitles.get( i ) );
            }
        }

        if ( shelfMode )
        {
            ArrayList freeTitles = deleteNotPurchasedTitles( sortType, titleID, buyTitles );
            if ( freeTitles != null )
            {
                int length = freeTitles.size();
                for ( int i = 0; i < length; i++ )
                {
                    bookTitles.add( (BookTitleModel) freeTitles.get( i ) );
                }
            }
        }
        Logger2.trace();
        return bookTitles;
    }

    /**
     * For each DCF title on a purchasable shelf the license is removed first, on the caller's
     * thread; a DrmException does not stop the loop or the removal task.
     */
    public final void removeShelfItemsAsync( ArrayList titles, boolean delContents )
    {
        for ( Object object : titles )
        {
            ShelfBookTitle sbt = (ShelfBookTitle) object;
            if ( sbt != null && isPurchasableType( sbt.getShelfID() ) &&
                 BookTitleModel.DRM.DCF.equals( sbt.getDrm_type() ) )
            {
                try
                {
                    MarlinManager.getInstance().lastCall = LoginSource.ShelfManager_removePhysicalAllAsync;
                    MarlinManager.getInstance().removeLicense(
                            MarlinManager.buildContentsId( sbt.getTitleID(), sbt.getVolNo(), false ) );
                }
                catch ( DrmException e )
                {
                    //ignored
                }
            }
        }
        // Removal of the records and files runs on the executor, so this returns before the titles
        // are gone.
        ShelfRemoveTask task = new ShelfRemoveTask( 0, this, titles, delContents );
        executor.execute( task );
    }

    /**
     * Returns every free-reading row with a reading date; a missing reading date falls back to an
     * empty string and a missing home id to -1.
     */
    public final ArrayList getFreeReadingModels() throws DatabaseException
    {
        if ( dbHelper == null )
        {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
        }

        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try
        {
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }

            String sql = "SELECT *  FROM book_free_reading WHERE reading_date IS NOT NULL";
            cursor = db.rawQuery( sql, null );
            if ( cursor != null && cursor.getCount() > 0 )
            {
                FreeReadingModel.ColumnIndex ci = new FreeReadingModel.ColumnIndex( cursor );
                cursor.moveToFirst();

                for ( int i = 0; i < cursor.getCount(); i++ )
                {
                    FreeReadingModel freeReadingModel = new FreeReadingModel();
                    freeReadingModel.setTitleID( DeviceUtil.getString( cursor, ci.titleId, null ) );
                    freeReadingModel.setVolNo( DeviceUtil.getString( cursor, ci.volNo, null ) );
                    freeReadingModel.setHomeId( DeviceUtil.getInt( cursor, ci.homeId, -1 ) );
                    freeReadingModel.setListOrder( DeviceUtil.getInt( cursor, ci.listOrder, 0 ) );
                    freeReadingModel.setGroupListOrder( DeviceUtil.getInt( cursor, ci.groupListOrder, 0 ) );
                    freeReadingModel.setPrice( DeviceUtil.getString( cursor, ci.price, null ) );
                    freeReadingModel.setPromoFlg( DeviceUtil.getString( cursor, ci.promoFlg, null ) );
                    freeReadingModel.setReadingDate( DeviceUtil.getString( cursor, ci.readingDate, "" ) );
                    list.add( freeReadingModel );
                    cursor.moveToNext();
                }
            }
        }
        catch ( SQLException exception )
        {
            throw new DatabaseException( (Throwable) exception );
        }
        finally
        {
            if ( cursor != null && !cursor.isClosed() )
            {
                cursor.close();
            }
        }

        return list;
    }

    public final synchronized ArrayList getBookTitleModels( String titleID, boolean isShelf, int isDesc )
            throws DatabaseException
    {
        // isDesc is passed as the sort type and shelf id is fixed at 1.
        return loadBookTitleModels( titleID, isDesc, 1, isShelf );
    }

    public final void updateShelfData( String titleId )
            throws ServerException, DatabaseException
    {
        synchronized ( this )
        {
            LinkedHashMap dirMap = CommonEnvironment.getStorageDirectories( context );
            removeContentsVolume( titleId, dirMap );
        }
    }

    /**
     * The shelf id is cached after the first lookup that finds a row; while none exists, 0 is
     * returned and the query repeats on each call.
     */
    public final int getFreeReadingShelfId()
    {
        // Zero doubles as "not cached", so a real shelf id of 0 would never be cached.
        if ( freereadingId != 0 )
        {
            return freereadingId;
        }

        if ( dbHelper == null )
        {
            dbHelper = new jp.telbevo.reader.control.helper.DatabaseHelper( context );
        }
        int shelfID = 0;
        Cursor cursor = null;
        try
        {
            if ( db == null )
            {
                db = dbHelper.getWritableDatabase();
            }
            String sql = "SELECT shelf_id, shelf_attribute FROM book_shelf WHERE shelf_attribute = ?";
            String s_shelf_attr = BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString();
            String[] args =
                    { s_shelf_attr };
            cursor = db.rawQuery( sql, args );
            if ( cursor != null )
            {
                if ( cursor.getCount() > 0 )
                {
                    cursor.moveToFirst();
                    shelfID = cursor.getInt( 0 );
                    freereadingId = shelfID;
                }
            }
        }
        catch ( SQLException exception )
        {
            throw sneakyThrow( new DatabaseException( (Throwable) exception ) );
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        return shelfID;
    }

    /**
     * Builds the group view for one title: purchased volumes, plus not-purchased ones for a group
     * shelf, sorted by ShelfOrderComparator. Returns null when no purchased volume is found, even
     * if unpurchased volumes exist.
     */
    public final synchronized ArrayList getGroupViewContents( String titleId, boolean isGroupShelf, int isDesc,
                                                              ArrayList purchased, ArrayList notPurchased, int num )
            throws DatabaseException
    {
        Logger2.trace();
        ArrayList groupViewArray = new ArrayList();
        ArrayList groupViewArrayS = new ArrayList();
        ArrayList pt = loadVolumeKeys( titleId, isDesc, purchased, num );
        if ( pt != null && pt.size() > 0 )
        {
            int length = 0;
            int i = 0;
            for ( i = 0; i < pt.size(); i++ )
            {
                String[] stbm =
                        new String[]
                                { titleId, ( (String[]) pt.get( i ) )[1], ( (String[]) pt.get( i ) )[2] };
                groupViewArray.add( stbm );
            }
            if ( isGroupShelf )
            {
                ArrayList pts = new ArrayList();
                // A copy of purchased is passed so loadNotPurchasedBooks cannot alter the caller's
                // list.
                pts.addAll( purchased );
                loadNotPurchasedBooks( titleId, isDesc, pts, notPurchased );
                // This check comes after notPurchased was already handed on, and the matching loop
                // below reads notPurchased.size() without a check.
                if ( notPurchased != null )
                {
                    length = notPurchased.size();
                    for ( i = 0; i < length; i++ )
                    {
                        String st = String.format( "%010d",
                                                   ( (BookTitleNoPurchasedModel) notPurchased.get(
                                                           i ) ).getDispOrder() );
                        String[] stbm = new String[]
                                { titleId,
                                  ( (BookTitleNoPurchasedModel) notPurchased.get( i ) ).getVolNo(), st };
                        groupViewArray.add( stbm );
                    }
                }
            }

            int len = groupViewArray.size();
            // contentsId, contentsTitle and flag are declared outside the loop, so an entry with
            // no match keeps the values of the previous entry.
            String contentsId = null;
            String contentsTitle = null;
            boolean flag = false;
            for ( int b = 0; b < len; b++ )
            {
                String tid = ( (String[]) groupViewArray.get( b ) )[0];
                String volno = ( (String[]) groupViewArray.get( b ) )[1];
                int dispOrder = Integer.parseInt( ( (String[]) groupViewArray.get( b ) )[2] );

                for ( int c = 0; c < purchased.size(); c++ )
                {
                    if ( tid.equals( ( (BookTitleModel) purchased.get( c ) ).getTitleID() ) )
                    {
                        if ( volno.equals( ( (BookTitleModel) purchased.get( c ) ).getVolNo() ) )
                        {
                            contentsId = ( (BookTitleModel) purchased.get( c ) ).getContentsID();
                            contentsTitle = ( (BookTitleModel) purchased.get( c ) ).getTitle();
                            flag = true;
                        }
                    }
                }

                // A not-purchased match is found by volume number alone and is checked last, so it
                // overrides a purchased match with the same number.
                for ( int c = 0; c < notPurchased.size(); c++ )
                {
                    if ( volno.equals( ( (BookTitleNoPurchasedModel) notPurchased.get( c ) )
                                               .getVolNo() ) )
                    {
                        contentsId = ( (BookTitleNoPurchasedModel) notPurchased.get( c ) )
                                .getContentsID();
                        contentsTitle = "";
                        flag = false;
                    }
                }

                // A null volume number becomes "0" so Integer.valueOf does not throw; a
                // non-numeric volume number still throws NumberFormatException.
                if ( volno == null )
                {
                    volno = "0";
                }
                GroupViewContentsArrayElement gvc =
                        new GroupViewContentsArrayElement( contentsId, flag, Integer.valueOf( volno ),
                                                           contentsTitle, dispOrder );
                groupViewArrayS.add( gvc );
            }

            final Object[] array = groupViewArrayS.toArray();
            Arrays.sort( array, new ShelfOrderComparator( this, isDesc ) );

            groupViewArray.clear();
            groupViewArrayS = new ArrayList();

            // Sorted elements are copied into new objects with the same five fields, so the
            // returned list shares no element with the sorted array.
            for ( i = 0; i < array.length; i++ )
            {
                GroupViewContentsArrayElement gva = new GroupViewContentsArrayElement();
                gva.setContentId( ( (GroupViewContentsArrayElement) array[i] ).getContentId() );
                gva.setIsPurchased( ( (GroupViewContentsArrayElement) array[i] ).isIsPurchased() );
                gva.setVolNum( ( (GroupViewContentsArrayElement) array[i] ).getVolNum() );
                gva.setDispOrder( ( (GroupViewContentsArrayElement) array[i] ).getDispOrder() );
                gva.setTitle( ( (GroupViewContentsArrayElement) array[i] ).getTitle() );
                groupViewArrayS.add( gva );
            }
            Logger2.trace();
            return groupViewArrayS;
        }
        else
        {
            return null;
        }
    }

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
    public final synchronized boolean saveProductDetail(ProductDetailModel productDetailModel, boolean z) throws DatabaseException {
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
     * DatabaseException.
     */
    public final BookShelfModel loadBookShelf(int i, SortOrder sortOrder, ArrayList arrayList) throws DatabaseException {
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
                throw new DatabaseException((Throwable) e);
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
            if (arrayList.size() > 0 && ((BookTitleModelSmall) arrayList.get(arrayList.size() - 1)).isCategoryTitle()) {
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
        if (arrayList.size() > 0 && ((BookTitleModelSmall) arrayList.get(arrayList.size() - 1)).isCategoryTitle()) {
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

	//------------------------------------------------------------------------

	// 棚一覧取得の一行をBookTitleModelへセット
	public final BookTitleModel readTitleModel(Cursor cursor, boolean isSample) throws DatabaseException {
        // Reads the columns of one shelf-list row. With isSample, the sample_* columns are used
        // and the shelf is the sample shelf; otherwise the main-volume columns are used.
        BookTitleModel model = new BookTitleModel();

        model.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));

        model.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));

        model.setImageURL(cursor.getString(cursor.getColumnIndex("image_url")));

        if (isSample) {
            model.setContentsID(cursor.getString(cursor.getColumnIndex("sample_contents_id")));
            // A NULL status falls back to the model's default status, STATUS_NORMAL.
            if (cursor.isNull(cursor.getColumnIndex("sample_download_status"))) {
                // モデルのデフォルトステータス
                model.setStatus(BookTitleModel.STATUS.STATUS_NORMAL);
            } else {
                // valueOf throws IllegalArgumentException for a stored text that is not a STATUS
                // name.
                model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("sample_download_status"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_file_format_type"))) {
                model.setDownloadFileFormatType(EbookFormat.UNDEFINED);
            } else {
                model.setDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("sample_download_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_file_last_modified"))) {
                model.setDownloadFileLastModified(null);
            } else {
                model.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("sample_download_file_last_modified")));
            }

            // A NULL path becomes an empty string, not null.
            if (cursor.isNull(cursor.getColumnIndex("sample_save_location_path"))) {
                model.setSaveLocationPath("");
            } else {
                model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("sample_save_location_path")));
            }

            // When drm_type is NULL, the model's DRM value is left untouched.
            if (!cursor.isNull(cursor.getColumnIndex("sample_drm_type"))) {
                model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("sample_drm_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_start_date"))) {
                model.setDownloadStartDate(null);
            } else {
                model.setDownloadStartDate(cursor.getString(cursor.getColumnIndex("sample_download_start_date")));
            }

            model.setShelfID(getSampleShelfId());


        } else {
            model.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
            if (cursor.isNull(cursor.getColumnIndex("download_status"))) {
                // モデルのデフォルトステータス
                model.setStatus(BookTitleModel.STATUS.STATUS_NORMAL);
            } else {
                model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                model.setDownloadFileFormatType(EbookFormat.UNDEFINED);
            } else {
                model.setDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_file_last_modified"))) {
                model.setDownloadFileLastModified(null);
            } else {
                model.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("download_file_last_modified")));
            }

            if (cursor.isNull(cursor.getColumnIndex("save_location_path"))) {
                model.setSaveLocationPath("");
            } else {
                model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("save_location_path")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("drm_type"))) {
                model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("drm_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_start_date"))) {
                model.setDownloadStartDate(null);
            } else {
                model.setDownloadStartDate(cursor.getString(cursor.getColumnIndex("download_start_date")));
            }


            // If no shelf is found (-1), the model keeps its default shelf ID.
            int shelfID = queryShelfIdForContents(model.getTitleID(), true);
            if (shelfID != -1) {
                model.setShelfID(shelfID);
            }

        }

        return model;
    }

	/**
	 * 本棚の本リスト取得
	 * 
	 * @param order ソート指定
	 * @param filter 絞り込み指定
	 * @param searchWords 検索文字列
	 * @param group 作品ごとにまとめるかどうか
	 * @param kana_table 50音目次かどうか
	 * @param limitCount limit 
	 */
	public final synchronized ArrayList queryShelfTitles(SortOrder order, int filter, ArrayList searchWords, boolean group, boolean kana_table, int limitCount) {
		
		// The helper is shared static state, created on first use by any instance.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		StringBuilder buf = null;
		StringBuilder sqlBuf = new StringBuilder("SELECT bs.shelf_id, bs.shelf_name, bs.shelf_attribute, bs.shelf_icon, bs.default_flg, bt.contents_id, bt.title_id, bt.vol_no, bt.title_name, bt.title_vol_name, bt.author_name, bt.current_file_format_type, bt.current_file_last_modified, bt.download_file_format_type, bt.read_expiration, bt.download_file_last_modified, bt.file_redownload_alert_status, bt.has_series, bt.supported, bt.image_url, bs.user_list_order AS list_order ");

		ShelfListKind listKindForOrdering = ShelfListKind.LIST_SHELF;

		// When grouping, the per-title counts come from the bt2 subquery; without grouping each
		// row stands for one volume, so both counts are fixed at 1.
		if (group) {
			sqlBuf.append(", shelf_group_title_num, group_title_num");

		} else {
			sqlBuf.append(", 1 AS shelf_group_title_num, 1 AS group_title_num");
			// Ungrouped lists use the no-group purchase-date ordering, and ordering is built for
			// the group list rather than the shelf list.
			if (order == SortOrder.ORDER_BY_PURCHASE_DATE) {
				order = SortOrder.ORDER_BY_PURCHASE_DATE_NOGROUP;
			}
			listKindForOrdering = ShelfListKind.LIST_GROUP;

		}

		// The size columns must exist in the select list under these aliases because the ORDER BY
		// built later refers to them. When grouping they come from bt2 sums; otherwise from the
		// volume row, clamped by buildNonNegativeSql.
		if (order == SortOrder.ORDER_BY_DL_SIZE) {
			if (group) {
				sqlBuf.append(buildSelectColumns(order, "bt2", listKindForOrdering));
			} else {
				sqlBuf.append(", bt.download_status");
				sqlBuf.append(", " + buildNonNegativeSql("bt", "file_size") + " AS file_size");
				sqlBuf.append(", " + buildNonNegativeSql("bt", "contents_length") + " AS contents_length");
				sqlBuf.append(", " + buildNonNegativeSql("bt", "downloaded_size") + " AS downloaded_size");
				sqlBuf.append(buildSelectColumns(order, "bt", listKindForOrdering));
			}

		} else if (order == SortOrder.ORDER_BY_DOWNLOADED_SIZE || order == SortOrder.ORDER_BY_DL_START_DATE) {
			if (group) {
				sqlBuf.append(buildStatusSelectClause("bt2", listKindForOrdering));
			} else {
				sqlBuf.append(", " + buildNonNegativeSql("bt", "downloaded_size") + " AS downloaded_size");
				sqlBuf.append(buildStatusSelectClause("bt", listKindForOrdering));
			}
		} else {
            sqlBuf.append(", bt.file_size, bt.contents_length, bt.download_status, bt.downloaded_size, bt.download_start_date");
		}

		//オーダーの追加
		appendOrderColumn(sqlBuf, order, listKindForOrdering);

		if (group) {
			sqlBuf.append(" FROM book_shelf bs, book_title_volume bt ");
			sqlBuf.append(", (SELECT bs.shelf_id, bt.title_id, COUNT(*) AS shelf_group_title_num");

			if (order == SortOrder.ORDER_BY_DL_SIZE) {
				sqlBuf.append(buildSizeSumSql());
				sqlBuf.append(buildStatusCountSql());
			} else if (order == SortOrder.ORDER_BY_DOWNLOADED_SIZE || order == SortOrder.ORDER_BY_DL_START_DATE) {
				sqlBuf.append(", SUM(" + buildNonNegativeSql("bt", "downloaded_size") + ") AS " + DOWNLOADED_SIZE_ALIAS);
				sqlBuf.append(buildStatusCountSql());
			}
		}

        // This FROM/WHERE fragment is reused as the body of the bt2, bt3 and bt4 subqueries, so
        // every filter added to buf applies to all of them alike. Only purchased volumes with
        // keep_flg 0 are listed, and the sample, recommend and free-reading shelves are excluded.
        buf = new StringBuilder( " FROM book_shelf bs, book_title_volume bt, book_shelf_relation bsr WHERE bs.shelf_id = bsr.shelf_id " +
                "AND bsr.title_id = bt.title_id AND bsr.vol_no = bt.vol_no "
                + "AND bt.purchase_date IS NOT NULL AND bt.keep_flg = 0 AND bs.shelf_id NOT IN ");

        buf.append("("+ this.getSampleShelfId() + "," + this.getRecommendShelfId() + "," + this.getFreeReadingShelfId() + ")");

			// With the lock enabled, books on locked shelves are left out.
			if (LockSettings.getInstance().lockEnabled) {
				buf.append(" AND bs.has_lock = 0");
			}

		if (searchWords != null && searchWords.size() > 0) {
			buf.append(buildTitleSearchCondition(searchWords));
		}

		// For the downloaded-size and download-start orders, only volumes that are downloading, or
		// that have bytes downloaded and a status other than normal, are listed.
		if (order == SortOrder.ORDER_BY_DOWNLOADED_SIZE || order == SortOrder.ORDER_BY_DL_START_DATE) {
			buf.append(" AND (bt.download_status = '" + BookTitleModel.STATUS.STATUS_DOWNLOADING + "'");

			buf.append(" OR (bt.downloaded_size > 0");
			buf.append(" AND bt.download_status <> '"+ BookTitleModel.STATUS.STATUS_NORMAL + "'))");
		}

		sqlBuf.append(buf);
		if (group) {
			// bt2 holds, for each shelf and title, the volume count and any size or status totals.
			sqlBuf.append(" GROUP BY bsr.shelf_id, bsr.title_id) bt2,");

			// bt3 picks one representative volume per title. The outer WHERE matches the row whose
			// display-order key concatenated with vol_no equals bt3.title_order, so each title
			// appears once.
			sqlBuf.append("(SELECT bt.title_id, MAX(purchase_date) AS latest_purchase_date,");
			sqlBuf.append(buildTitleOrderSql(context));
			sqlBuf.append(buf);
			sqlBuf.append(" GROUP BY bt.title_id) bt3 ");

			// bt4 supplies the latest download start date per title, which is used to order the
			// groups.
			if (order == SortOrder.ORDER_BY_DL_START_DATE) {
			sqlBuf.append("INNER JOIN ");
			sqlBuf.append("(SELECT bt.title_id, MAX(download_start_date) AS dl_start_date_order");
            sqlBuf.append(buf);
			sqlBuf.append(" GROUP BY bt.title_id) bt4 ON bt.title_id = bt4.title_id ");
			}

            sqlBuf.append("WHERE bt.title_id = bt3.title_id AND (" + getDisplayOrderSql() + "||bt.vol_no) = bt3.title_order " +
					              "AND bs.shelf_id = bt2.shelf_id AND bt2.title_id = bt3.title_id ");
		}

		sqlBuf.append(buildOrderClause(filter, order));

		// A limitCount of zero or less means no LIMIT.
		if (limitCount > 0) {
            sqlBuf.append(" LIMIT " + limitCount);
		}

		sqlBuf.append(";");

		// A kana index applies only to title-kana and author-kana orders; other orders with
		// kana_table set use the normal category, and without kana_table there is no category.
		CategoryType category = CategoryType.CATEGORY_NONE;
		if (kana_table) {
			if (order == SortOrder.ORDER_BY_TITLE_KANA || order == SortOrder.ORDER_BY_AUTHOR_NAME_KANA) {
				category = CategoryType.CATEGORY_KANA;
			} else {
				category = CategoryType.CATEGORY_NORMAL;
			}
		}

		return searchBooks(order, sqlBuf, category);
	}

	/**
	 * 重複している棚と作品の組み合わせを削除
	 * 
	 * @throws DatabaseException データベースの例外
	 */
	public final void removeDuplicateRelations() throws DatabaseException {
		Logger2.trace();

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
		int def = getDefaultShelfId();
		// Rows kept per title are those whose shelf is the default shelf or has an id of 10 or
		// more. Among them, the pair with the smallest shelf_id for each title survives, and every
		// other shelf/title pair is selected here for deletion.
		String selectSQL = "select distinct shelf_id,title_id from book_shelf_relation where (shelf_id == " + def
				+ " or shelf_id >= 10) and shelf_id||'-'||title_id not in (select min(shelf_id)||'-'||title_id from book_shelf_relation where (shelf_id == "
				+ def + " or shelf_id >= 10) group by title_id)";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selectSQL, null);

			if (cursor != null && cursor.getCount() > 0) {
				// All deletes run in one transaction, so a failure part way leaves the relations
				// unchanged; endTransaction in the finally block rolls back unless
				// setTransactionSuccessful was reached.
				database.beginTransaction();

				SQLiteStatement stmtDelete = null;

				stmtDelete = database.compileStatement("delete from book_shelf_relation where shelf_id = ?  and title_id = ?");
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					int shelfid = cursor.getInt(cursor.getColumnIndex("shelf_id"));
					String titleid = cursor.getString(cursor.getColumnIndex("title_id"));

					stmtDelete.bindLong(1, shelfid);
					stmtDelete.bindString(2, titleid);
					stmtDelete.execute();
					cursor.moveToNext();
				}
				database.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The transaction is begun only when duplicates exist, so it is ended only if one is
			// still open.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
		Logger2.trace();
	}

	// カーソルの一行をBookTitleModelへセットする
	// contents_idが一致すれば本編、一致しなければ試し読みの情報を読む
    public final BookTitleModel readTitleModelWithSample(Cursor cursor, String contentsId) {

        // Fills a model from a joined row. If the row's contents_id equals contentsId, main-volume
        // columns are read and promotion fields are cleared. Otherwise the sample_* columns are
        // read and volume fields are reset.
        BookTitleModel model = new BookTitleModel();

        model.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
        model.setTitle(cursor.getString(cursor.getColumnIndex("title_name")));
        model.setImageURL(cursor.getString(cursor.getColumnIndex("image_url")));
        model.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
        model.setContentsName(cursor.getString(cursor.getColumnIndex("title_vol_name")));
        model.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
        model.setVolName(cursor.getString(cursor.getColumnIndex("vol_name")));
        model.setCompany(cursor.getString(cursor.getColumnIndex("publisher_name")));
        model.setRelease_date(cursor.getString(cursor.getColumnIndex("dt_open")));

        if (!cursor.isNull(cursor.getColumnIndex("read_expiration"))) {
            model.setRead_expiration(cursor.getString(cursor.getColumnIndex("read_expiration")));
        }

        model.setKeep_flg(cursor.getInt(cursor.getColumnIndex("keep_flg")));

        model.setKeep_date(cursor.getString(cursor.getColumnIndex("keep_date")));
        model.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
        model.setDispOrder(cursor.getInt(cursor.getColumnIndex("disp_order")));
        model.setRestrictNumber(cursor.getInt(cursor.getColumnIndex("restrict_num")));

        if (!cursor.isNull(cursor.getColumnIndex("purchase_date"))) {
            Date dd = null;
            java.sql.Date formdd = null;
            // Purchase dates are stored as "yyyy-MM-dd'T'HH:mm:ss" with no zone, for example
            // 2020-01-02T03:04:05, and are parsed in the device's default time zone.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try {
                dd = formatter.parse(cursor.getString(cursor.getColumnIndex("purchase_date")));
                formdd = new java.sql.Date(dd.getTime());
                model.setPurchaseDate(formdd);
            } catch (ParseException e) {
                Logger2.logException(e);
            }
        }

        model.setTitle_kana(cursor.getString(cursor.getColumnIndex("title_kana")));
        model.setAuthor_name_kana(cursor.getString(cursor.getColumnIndex("author_name_kana")));
        model.setPublish_type_id(cursor.getString(cursor.getColumnIndex("publish_type")));

        model.setHasSeries(cursor.getInt(cursor.getColumnIndex("has_series")));
        model.setSupported(cursor.getString(cursor.getColumnIndex("supported")));

        model.setPage_num(cursor.getInt(cursor.getColumnIndex("page_num")));

        // A NULL promotion_sample is taken as "0".
        if (cursor.isNull(cursor.getColumnIndex("promotion_sample"))) {
            model.setSample_flg("0");
        } else {
            model.setSample_flg(cursor.getString(cursor.getColumnIndex("promotion_sample")));
        }

        String sampleContentsID = cursor.getString(cursor.getColumnIndex("contents_id"));

        // A null contents_id never matches, so such rows are always read as samples.
        if (sampleContentsID != null && sampleContentsID.equals(contentsId)) {
            model.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
            // Unlike readTitleModel, a NULL status here is not defaulted and will fail in valueOf.
            model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))));
            model.setSize(cursor.getInt(cursor.getColumnIndex("file_size")));
            model.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("downloaded_size")));
            model.setViewer_flg(cursor.getInt(cursor.getColumnIndex("viewer_flg")));
            if (cursor.isNull(cursor.getColumnIndex("contents_length"))) {
                model.setContentsLength(null);
            } else {
                model.setContentsLength(cursor.getLong(cursor.getColumnIndex("contents_length")));
            }
            model.setEtag(cursor.getString(cursor.getColumnIndex("etag")));


            if (cursor.isNull(cursor.getColumnIndex("related_pay_title_id"))) {
                model.setRelated_pay_title_id(null);
            } else {
                model.setRelated_pay_title_id(cursor.getString(cursor.getColumnIndex("related_pay_title_id")));
            }

            if (cursor.isNull(cursor.getColumnIndex("current_file_format_type"))) {
                model.setCurrentFileFormatType(EbookFormat.UNDEFINED);
            } else {
                model.setCurrentFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("current_file_last_modified"))) {
                model.setCurrentFileLastModified(null);
            } else {
                model.setCurrentFileLastModified(cursor.getLong(cursor.getColumnIndex("current_file_last_modified")));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                model.setDownloadFileFormatType(EbookFormat.UNDEFINED);
            } else {
                model.setDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_file_last_modified"))) {
                model.setDownloadFileLastModified(null);
            } else {
                model.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("download_file_last_modified")));
            }

            model.setFileRedownloadAlertStatus(cursor.getInt(cursor.getColumnIndex("file_redownload_alert_status")));
            // Only the stored value 1 counts as a sequel arrival.
            model.setSequel_arrival(cursor.getInt(cursor.getColumnIndex("sequel_arrival")) == 1);

            if (cursor.isNull(cursor.getColumnIndex("save_location_path"))) {
                model.setSaveLocationPath("");
            } else {
                model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("save_location_path")));
            }

            if (cursor.isNull(cursor.getColumnIndex("drm_type"))) {
                model.setDrm_type(null);
            } else {
                model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("drm_type"))));
            }


            clearPromotionFields(model);

        } else {

            model.setContentsID(cursor.getString(cursor.getColumnIndex("sample_contents_id")));
            model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("sample_download_status"))));
            model.setSize(cursor.getInt(cursor.getColumnIndex("sample_file_size")));
            model.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("sample_downloaded_size")));
            model.setViewer_flg(cursor.getInt(cursor.getColumnIndex("sample_viewer_flg")));
            if (cursor.isNull(cursor.getColumnIndex("sample_contents_length"))) {
                model.setContentsLength(null);
            } else {
                model.setContentsLength(cursor.getLong(cursor.getColumnIndex("sample_contents_length")));
            }
            model.setEtag(cursor.getString(cursor.getColumnIndex("sample_etag")));

            if (cursor.isNull(cursor.getColumnIndex("current_sample_file_format_type"))) {
                model.setCurrentSampleFileFormatType(EbookFormat.UNDEFINED);
            } else {
                model.setCurrentSampleFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("current_sample_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("current_sample_file_last_modified"))) {
                model.setCurrentSampleFileLastModified(null);
            } else {
                model.setCurrentSampleFileLastModified(cursor.getLong(cursor.getColumnIndex("current_sample_file_last_modified")));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_file_format_type"))) {
                model.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED);
            } else {
                model.setSampleDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("sample_download_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_file_last_modified"))) {
                model.setSampleDownloadFileLastModified(null);
            } else {
                model.setSampleDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("sample_download_file_last_modified")));
            }

            model.setSampleFileRedownloadAlertStatus(cursor.getInt(cursor.getColumnIndex("sample_file_redownload_alert_status")));

            if (cursor.isNull(cursor.getColumnIndex("sample_save_location_path"))) {
                model.setSaveLocationPath("");
            } else {
                model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("sample_save_location_path")));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_drm_type"))) {
                model.setDrm_type(null);
            } else {
                model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("sample_drm_type"))));
            }

            resetVolumeFields(model);
        }

        // Rows read here are always single, non-new volumes with no kept volumes.
        model.setNew(false);

        model.setGroupTitleNum(1);

        model.setGroupKeepNum(0);

        return model;
    }

	// 指定コンテンツがフリーリーディング棚にあるかどうか
	public final synchronized boolean isInFreeReadingShelf(String contents_id) throws DatabaseException {
		// Returns true when at least one relation places the contents on a shelf whose attribute
		// is the free-reading type.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		String[] selectionArgs = {String.valueOf(contents_id), BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString()};

		Cursor cursor = null;

		boolean result;

		String query = "select count(*)    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr   where bs.shelf_id = bsr.shelf_id          and bsr.title_id = bt.title_id         and bsr.vol_no = bt.vol_no         and bt.contents_id = ?         and bs.shelf_attribute = ? ";
		try {
			// The writable database is opened lazily and kept for reuse by later calls.
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}

			cursor = database.rawQuery(query, selectionArgs);

			result = false;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				int num = cursor.getInt(0);

				if (num > 0) {
					result = true;
				}
			}
		} catch(SQLException e) {
			// SQL errors are rethrown wrapped in DatabaseException, unlike
			// removeDuplicateRelations, which swallows them.
			throw new DatabaseException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

    /**
     * 棚の情報を取得
     */
    public final synchronized BookShelfModel loadShelf(final int shelfId,
                                     final SortOrder order)
            throws DatabaseException {
        // The helper is static and created lazily, so all instances share it. The
        // check-then-create is guarded only by this instance's lock.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        // The join keeps only volumes that are not marked as kept, so kept books never appear on
        // any shelf list.
        final StringBuilder sb = new StringBuilder();
        sb.append(
                "select "
                        + "bs.shelf_id, "
                        + "bs.shelf_name, "
                        + "bs.shelf_attribute, "
                        + "bs.shelf_icon, "
                        + "bs.default_flg, "
                        + "bs.user_list_order, "
                        + "bs.has_lock,"
                        + "bt.title_id, "
                        + "bt.vol_no, "
                        + "bt.disp_order, "
                        + "bt.title_name, "
                        + "bt.title_kana, "
                        + "bt.author_name, "
                        + "bt.author_name_kana, "
                        + "bt.contents_id, "
                        + "bt.title_vol_name, "
                        + "bt.vol_name, "
                        + "bt.publisher_name, "
                        + "bt.image_url, "
                        + "bt.dt_open, "
                        + "bt.dt_close, "
                        + "bt.last_modified, "
                        + "bt.read_expiration, "
                        + "bt.publish_type, "
                        + "bt.file_size, "
                        + "bt.order_group, "
                        + "bt.purchase_date, "
                        + "bt.supported, "
                        + "bt.page_num, "
                        + "bt.restrict_num, "
                        + "bt.download_status, "
                        + "bt.contents_length, "
                        + "bt.etag, "
                        + "bt.category_id, "
                        + "bt.downloaded_size, "
                        + "bt.viewer_flg, "
                        + "bt.keep_flg, "
                        + "bt.keep_date, "
                        + "bt.log_sequence, "
                        + "bt.order_by_genre, "
                        + "bt.sample_file_size, "
                        + "bt.sample_contents_id, "
                        + "bt.sample_log_sequence, "
                        + "bt.sample_download_status, "
                        + "bt.sample_contents_length, "
                        + "bt.sample_etag, "
                        + "bt.sample_downloaded_size, "
                        + "bt.sample_viewer_flg, "
                        + "bt.current_sample_file_format_type, "
                        + "bt.current_sample_file_last_modified, "
                        + "bt.sample_download_file_format_type,"
                        + "bt.sample_download_file_last_modified, "
                        + "bt.sample_file_redownload_alert_status, "
                        + "bt.current_file_format_type, "
                        + "bt.current_file_last_modified, "
                        + "bt.download_file_format_type, "
                        + "bt.download_file_last_modified, "
                        + "bt.file_redownload_alert_status,"
                        + "bt.promotion_id, "
                        + "bt.promotion_name, "
                        + "bt.promotion_close_date, "
                        + "bt.promotion_last_update, "
                        + "bt.promotion_sample, "
                        + "bt.promotion_next_present, "
                        + "bt.freader, "
                        + "bt.sequel_arrival, "
                        + "bt.save_location_path, "
                        + "bt.sample_save_location_path, "
                        + "bt.drm_type, "
                        + "bt.sample_drm_type, "
                        + "bt.has_series, "
                        + "bt.related_pay_title_id "

                        + "   from book_shelf bs, book_title_volume bt, "
                        + "book_shelf_relation bsr "
                        + "   where bs.shelf_id = bsr.shelf_id "
                        + "     and bsr.title_id = bt.title_id "
                        + "     and bsr.vol_no = bt.vol_no "
                        + "     and bt.keep_flg = 0 "
                        + "     and bs.shelf_id = ? ");

        // Any order value not listed here appends no ORDER BY clause, so SQLite returns rows in an
        // unspecified order. The grouping below depends on the order in which rows arrive.
        switch (order) {
            case ORDER_BY_TITLE_VOL_NO:
                sb.append("     order by bt.title_id,bt.disp_order,bt.vol_no");
                break;
            case ORDER_BY_PURCHASE_DATE:
                // datetime() turns the ISO-like text into a comparable value; text it cannot parse
                // becomes NULL and sorts last in descending order.
                sb.append("     order by datetime(bt.purchase_date) desc");
                break;
            case ORDER_BY_RELEASE_DATE:
                sb.append("     order by datetime(bt.dt_open) desc");
                break;
            case ORDER_BY_KEEP_DATE:
                // The keep-date expression comes from the base class and is applied to the volume
                // alias bt.
                sb.append(" order by " + buildKeepDateSql("bt") + " desc ");
                break;
            case ORDER_BY_TITLE_KANA:
                sb.append(" order by bt.title_kana desc ");
                break;
            case ORDER_BY_AUTHOR_NAME_KANA:
                sb.append(" order by bt.author_name_kana desc ");
                break;
            case ORDER_BY_USER_SETTING:
                sb.append("     order by bsr.list_group_order desc");
                break;
            case ORDER_BY_BOOK_TITLE:
                sb.append("     order by bt.title_name desc, "
                        + "bt.disp_order asc, bt.vol_no asc");
                break;
            case ORDER_BY_AUTHOR_NAME:
                sb.append("     order by bt.author_name desc, bt.title_name asc, "
                        + "bt.disp_order asc, bt.vol_no asc");
                break;
            default:
                break;
        }

        BookShelfModel shelf = new BookShelfModel();
        Cursor cur = null;
        ArrayList<BookTitleModel> books = new ArrayList<BookTitleModel>();
        // The shelf id is bound as a parameter, not concatenated into the SQL.
        String[] ary = {
            String.valueOf(shelfId)
        };
        try {
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }
            cur = db.rawQuery(sb.toString(), ary);
            // With no rows (for example an empty shelf or an unknown id) the shelf keeps its
            // default fields and gets an empty book list.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                // Shelf columns are the same on every joined row, so the first row is enough to
                // fill the shelf model.
                shelf.setId(cur.getInt(cur.getColumnIndex("shelf_id")));
                shelf.setShelfName(cur.getString(
                        cur.getColumnIndex("shelf_name")));
                shelf.setDefault(cur.getInt(
                                cur.getColumnIndex("default_flg")));
                shelf.setIcon(cur.getString(cur.getColumnIndex("shelf_icon")));
                // The shelf attribute column must hold an exact SHELF_TYPE constant name, or
                // valueOf throws.
                shelf.setAttribute(BookShelfModel.SHELF_TYPE.valueOf(
                        cur.getString(cur.getColumnIndex("shelf_attribute"))));
                shelf.setUserListOrder(cur.getInt(
                        cur.getColumnIndex("user_list_order")));
                shelf.setHasLock(cur.getInt(
                        cur.getColumnIndex("has_lock")));

                DownloadSettings download_settings =
                        DownloadSettings.getInstance();
                // The sort direction is reloaded from settings on every call, so a change takes
                // effect on the next load.
                download_settings.load(context);

                app.prefs.SortOrder sort = download_settings.getSortOrder();

                int max_val = 0;
                int list_group_order = 1;

                int disp_order = 0;
                int disp_vol_no = 0;

                int recommend = getRecommendShelfId();
                int sample = getSampleShelfId();

                for (int i = 0; i < cur.getCount(); i ++) {
                    // 書籍情報をセット
                    BookTitleModel book = new BookTitleModel();
                    book.setTitleID(cur.getString(cur.getColumnIndex("title_id")));
                    book.setTitle(cur.getString(cur.getColumnIndex("title_name")));
                    book.setImageURL(cur.getString(
                            cur.getColumnIndex("image_url")));
                    book.setAuthorName(cur.getString(
                            cur.getColumnIndex("author_name")));
                    book.setVolNo(cur.getString(
                            cur.getColumnIndex("vol_no")));
                    book.setDispOrder(cur.getInt
                            (cur.getColumnIndex("disp_order")));
                    book.setContentsName(cur.getString(
                            cur.getColumnIndex("title_vol_name")));
                    // A NULL category is stored as -1, because getInt would return 0 for NULL.
                    if (cur.isNull(cur.getColumnIndex("category_id"))) {
                        book.setCategory_id(-1);
                    } else {
                        book.setCategory_id(cur.getInt(
                                cur.getColumnIndex("category_id")));
                    }
                    book.setVolName(cur.getString(
                            cur.getColumnIndex("vol_name")));
                    book.setCompany(cur.getString(
                            cur.getColumnIndex("publisher_name")));
                    book.setRelease_date(cur.getString(
                            cur.getColumnIndex("dt_open")));
                    // Defaults to 0 for NULL. The query already filters on keep_flg = 0, so this
                    // branch only guards the read.
                    if (cur.isNull(cur.getColumnIndex("keep_flg"))) {
                        book.setKeep_flg(0);
                    } else {
                        book.setKeep_flg(cur.getInt(
                                cur.getColumnIndex("keep_flg")));
                    }
                    book.setKeep_date(cur.getString(
                            cur.getColumnIndex("keep_date")));
                    if (!cur.isNull(cur.getColumnIndex("read_expiration"))) {
                        book.setRead_expiration(cur.getString(
                                cur.getColumnIndex("read_expiration")));
                    }
                    // 購入日
                    if (!cur.isNull(cur.getColumnIndex("purchase_date"))) {
                        // A local formatter is created for each row, which avoids sharing the
                        // static SimpleDateFormat; that class is not thread-safe.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            Date date = dateFormat.parse(cur.getString(
                                    cur.getColumnIndex("purchase_date")));
                            book.setPurchaseDate(
                                    new java.sql.Date(date.getTime()));
                        } catch (ParseException e) {
                            TraceLog.log(e);
                        }
                    }

                    book.setRestrictNumber(
                            cur.getInt(
                                    cur.getColumnIndex("restrict_num")));
                    book.setTitle_kana(
                            cur.getString(
                                    cur.getColumnIndex("title_kana")));
                    book.setAuthor_name_kana(
                            cur.getString(
                                    cur.getColumnIndex("author_name_kana")));
                    book.setPublish_type_id(cur.getString(
                            cur.getColumnIndex("publish_type")));
                    book.setHasSeries(cur.getInt(
                            cur.getColumnIndex("has_series")));
                    book.setSupported(cur.getString(
                            cur.getColumnIndex("supported")));
                    book.setPage_num(cur.getInt(
                            cur.getColumnIndex("page_num")));
                    book.setPromotion_id(cur.getInt(
                            cur.getColumnIndex("promotion_id")));
                    book.setPromotion_name(cur.getString(
                            cur.getColumnIndex("promotion_name")));
                    book.setPromotion_close_data(cur.getString(
                            cur.getColumnIndex("promotion_close_date")));
                    book.setPromotion_last_update(cur.getString(
                            cur.getColumnIndex("promotion_last_update")));
                    book.setPromotion_next_present(cur.getString(
                            cur.getColumnIndex("promotion_next_present")));
                    // NULL promotion_sample is shown as "0" so callers always get a string flag.
                    if (cur.isNull(cur.getColumnIndex("promotion_sample"))) {
                        book.setSample_flg("0");
                    } else {
                        book.setSample_flg(cur.getString(
                                cur.getColumnIndex("promotion_sample")));
                    }
                    book.setFreader(cur.getString(
                            cur.getColumnIndex("freader")));

                    // The sample and recommend shelves show sample content, so the sample_*
                    // columns are read instead of the regular purchase columns. The shelf ids are
                    // fetched once before the loop.
                    if (shelfId == sample || shelfId == recommend) {
                        // contentsIDはサンプルのものをセットする
                        book.setContentsID(cur.getString(
                                cur.getColumnIndex("sample_contents_id")));
                        // valueOf throws IllegalArgumentException for an unknown status string and
                        // NullPointerException for NULL; neither is caught here.
                        book.setStatus(BookTitleModel.STATUS.valueOf(
                                cur.getString(
                                        cur.getColumnIndex("sample_download_status"))));
                        book.setSize(cur.getInt(
                                cur.getColumnIndex("sample_file_size")));
                        book.setDownloaded_size(cur.getInt(
                                cur.getColumnIndex("sample_downloaded_size")));
                        book.setViewer_flg(cur.getInt(
                                cur.getColumnIndex("sample_viewer_flg")));
                        // Contents length stays null when unknown, because getLong would return 0
                        // for NULL.
                        if (cur.isNull(cur.getColumnIndex("sample_contents_length"))) {
                            book.setContentsLength(null);
                        } else {
                            book.setContentsLength(cur.getLong(
                                    cur.getColumnIndex("sample_contents_length")));
                        }
                        book.setEtag(cur.getString(
                                cur.getColumnIndex("sample_etag")));
                        // Missing format types map to UNDEFINED so callers never receive a null
                        // format.
                        if (cur.isNull(cur.getColumnIndex("current_sample_file_format_type"))) {
                            book.setCurrentSampleFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setCurrentSampleFileFormatType(EbookFormat.of(
                                    cur.getInt(cur.getColumnIndex("current_sample_file_format_type"))));
                        }
                        if (cur.isNull(cur.getColumnIndex("current_sample_file_last_modified"))) {
                            book.setCurrentSampleFileLastModified(null);
                        } else {
                            book.setCurrentSampleFileLastModified(cur.getLong(
                                    cur.getColumnIndex("current_sample_file_last_modified")));
                        }
                        if (cur.isNull(cur.getColumnIndex("sample_download_file_format_type"))) {
                            book.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setSampleDownloadFileFormatType(EbookFormat.of(
                                    cur.getInt(cur.getColumnIndex("sample_download_file_format_type"))));
                        }
                        if (cur.isNull(cur.getColumnIndex("sample_download_file_last_modified"))) {
                            book.setSampleDownloadFileLastModified(null);
                        } else {
                            book.setSampleDownloadFileLastModified(cur.getLong(
                                    cur.getColumnIndex("sample_download_file_last_modified")));
                        }
                        book.setSampleFileRedownloadAlertStatus(cur.getInt(
                                cur.getColumnIndex("sample_file_redownload_alert_status")));
                        book.setSequel_arrival(false);
                        // サンプルファイル保存先をセットする
                        // NULLの場合もあるので判定を行う
                        if(cur.isNull(cur.getColumnIndex("sample_save_location_path"))){
                            // NULL save paths become an empty string so callers can test the path
                            // without a null check.
                            book.setSaveLocationPath("");
                        } else {
                            book.setSaveLocationPath(cur.getString(
                                    cur.getColumnIndex("sample_save_location_path")));
                        }
                        if(cur.isNull(cur.getColumnIndex("sample_drm_type"))){
                            book.setDrm_type(null);
                        } else {
                            book.setDrm_type(BookTitleModel.DRM.valueOf(cur.getString(
                                    cur.getColumnIndex("sample_drm_type"))));
                        }

                    } else {
                        book.setContentsID(cur.getString(
                                cur.getColumnIndex("contents_id")));
                        book.setStatus(BookTitleModel.STATUS.valueOf(
                                cur.getString(cur.getColumnIndex("download_status"))));
                        book.setSize(cur.getInt(
                                cur.getColumnIndex("file_size")));
                        book.setDownloaded_size(cur.getInt(
                                cur.getColumnIndex("downloaded_size")));
                        book.setViewer_flg(cur.getInt(
                                cur.getColumnIndex("viewer_flg")));
                        if (cur.isNull(cur.getColumnIndex("contents_length"))) {
                            book.setContentsLength(null);
                        } else {
                            book.setContentsLength(cur.getLong(
                                    cur.getColumnIndex("contents_length")));
                        }
                        book.setEtag(cur.getString(cur.getColumnIndex("etag")));
                        // 連動支払書籍
                        if (cur.isNull(cur.getColumnIndex("related_pay_title_id"))) {
                            book.setRelated_pay_title_id(null);
                        } else {
                            book.setRelated_pay_title_id(cur.getString(
                                    cur.getColumnIndex("related_pay_title_id")));
                        }
                        if (cur.isNull(cur.getColumnIndex("current_file_format_type"))) {
                            book.setCurrentFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setCurrentFileFormatType(EbookFormat.of(
                                    cur.getInt(cur.getColumnIndex("current_file_format_type"))));
                        }
                        if (cur.isNull(cur.getColumnIndex("current_file_last_modified"))) {
                            book.setCurrentFileLastModified(null);
                        } else {
                            book.setCurrentFileLastModified(cur.getLong(
                                    cur.getColumnIndex("current_file_last_modified")));
                        }
                        if (cur.isNull(cur.getColumnIndex("download_file_format_type"))) {
                            book.setDownloadFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setDownloadFileFormatType(EbookFormat.of(
                                    cur.getInt(cur.getColumnIndex("download_file_format_type"))));
                        }
                        if (cur.isNull(cur.getColumnIndex("download_file_last_modified"))) {
                            book.setDownloadFileLastModified(null);
                        } else {
                            book.setDownloadFileLastModified(cur.getLong(
                                    cur.getColumnIndex("download_file_last_modified")));
                        }
                        book.setFileRedownloadAlertStatus(cur.getInt(
                                cur.getColumnIndex("file_redownload_alert_status")));
                        // 続刊入荷お知らせ機能ON・OFF フラグ
                        book.setSequel_arrival(cur.getInt(
                                cur.getColumnIndex("sequel_arrival")) == 1);

                        // ファイル保存先をセットする
                        // NULLの場合もあるので判定を行う
                        if(cur.isNull(cur.getColumnIndex("save_location_path"))){
                            book.setSaveLocationPath("");
                        } else {
                            book.setSaveLocationPath(cur.getString(
                                    cur.getColumnIndex("save_location_path")));
                        }
                        if(cur.isNull(cur.getColumnIndex("drm_type"))){
                            book.setDrm_type(null);
                        } else {
                            book.setDrm_type(BookTitleModel.DRM.valueOf(cur.getString(
                                    cur.getColumnIndex("drm_type"))));
                        }
                    }

                    // 棚の種類に応じて一部の書籍情報を上書きする
                    if (shelfId == sample) {
                        resetVolumeFields(book);
                    } else if (shelfId == recommend) {
                        resetTitleFields(book);
                    } else {
                        clearPromotionFields(book);
                    }

                    /* 書籍リスト表示時にグループ化する */
                    boolean find = false;
                    int find_index = 0;
                    // The loop does not break, so when several list entries share the title id,
                    // the values from the last match win. Grouping keeps one entry per title id,
                    // so normally at most one entry matches.
                    for (int j = 0; books.size() > j; j++) {
                        final String book_title_id_previous
                                = books.get(j).getTitleID();
                        // 同じタイトルが既にある
                        if (book_title_id_previous.equals(book.getTitleID())) {
                            find = true;
                            find_index = j;
                            disp_order = books.get(j).getDispOrder();
                            // vol_no is stored as text; a value that is not an integer throws
                            // NumberFormatException here, and that exception is not caught by the
                            // SQLException handler.
                            disp_vol_no = Integer.parseInt(books.get(j).getVolNo());
                            // Combined sort key for one volume: disp_order times 1000 plus the
                            // volume number, so disp_order 2 and vol_no 7 give 2007. Volume
                            // numbers of 1000 or more would spill into the disp_order part.
                            max_val = (disp_order * 1000) + disp_vol_no;
                            // Carries on the count from the entry already in the list. The
                            // counters are declared outside the row loop, so they must be reloaded
                            // here before each comparison.
                            list_group_order = books.get(j).getGroupTitleNum();
                        }
                    }

                    // 公開種別5は降順と同様に扱う
                    boolean is_sample = false;
                    String publish_type_str = cur.getString(cur.getColumnIndex("publish_type"));
                    if ((publish_type_str != null) && publish_type_str.equals("5")) {
                        is_sample = true;
                    }


                    // The first row of a title is added as is; its group count is whatever the
                    // model defaults to until a second row of the same title arrives.
                    if (find == false) {
                        books.add(book);
                    } else {
                        disp_order = book.getDispOrder();
                        disp_vol_no = Integer.parseInt(book.getVolNo());
                        int cur_val = (disp_order * 1000) + disp_vol_no;

                        // Descending sort, and rows whose publish_type is "5", keep the entry with
                        // the highest disp_order*1000+vol_no as the group's representative; every
                        // other row of the same title only raises the group count.
                        if (app.prefs.SortOrder.DESCENDING == sort || is_sample) {
                            if (cur_val > max_val) {
                                // グループ件数を加算
                                ++list_group_order;

                                // 今までのは削除して新しいのをもってくる
                                books.remove(books.get(find_index));
                                book.setGroupTitleNum(list_group_order);
                                books.add(find_index, book);
                            } else {
                                // グループ件数を加算
                                ++list_group_order;
                                books.get(find_index).setGroupTitleNum(list_group_order);
                            }
                        } else if (app.prefs.SortOrder.ASCENDING == sort) {
                            // Ascending sort keeps the volume with the lowest key instead. If the
                            // sort setting is neither direction and the row is not publish type 5,
                            // duplicates are dropped without updating the count.
                            if (cur_val < max_val) {
                                // グループ件数を加算
                                ++list_group_order;

                                // 今までのは削除して新しいのをもってくる
                                books.remove(books.get(find_index));
                                book.setGroupTitleNum(list_group_order);
                                books.add(find_index, book);
                            } else {
                                // グループ件数を加算
                                ++list_group_order;
                                books.get(find_index).setGroupTitleNum(list_group_order);
                            }
                        }
                    }

                    cur.moveToNext();
                }
                shelf.setBooks(books);
            } else {
                // Both paths set the list, so callers never see a null book list.
                shelf.setBooks(books);
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped; runtime exceptions from parsing or valueOf escape
            // unwrapped. The cursor is still closed in finally.
            throw new DatabaseException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return shelf;
    }

    /**
     * 保管棚に存在するかをチェック
     * @param titleId タイトルID
     * @param volNo 巻数
     */
    public final boolean isKept(final String titleId,
                          final String volNo)
            throws DatabaseException {
        // This method is not synchronized, unlike the other two, so it can run alongside them on
        // the shared db field.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        final String[] columns = {
            "contents_id"};
        final String[] selectionArgs = {
            titleId,
            volNo
        };
        Cursor cur = null;
        try {
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }

            // The volume counts as kept if any matching row has keep_flg = 1; only the row count
            // is used, not the contents_id value.
            cur = db.query("book_title_volume",
                    columns,
                    "title_id=? AND vol_no=? AND keep_flg=1",
                    selectionArgs,
                    "",
                    "",
                    "");

            if (cur != null) {
                int count_ = cur.getCount();
                if (count_ > 0) {
                    return true;
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return false;
    }

    /**
     * 書籍を棚に追加
     * @param shelfId 棚ID
     * @param titleId タイトルID
     * @param volNo 巻数
     */
    public final synchronized void addBookToShelf(final int shelfId,
                                       final String titleId,
                                       final String volNo)
            throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        final String[] selectionArgs = {
            String.valueOf(shelfId)
        };
        final ContentValues values = new ContentValues();
        values.put("shelf_id", shelfId);
        values.put("title_id", titleId);
        values.put("vol_no", volNo);

        int max_order = 0;
        Cursor cur = null;
        try {
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }

            // The duplicate check, the max lookup and the insert share one transaction so the new
            // list_order is computed against a consistent table.
            db.beginTransaction();
            cur = db.rawQuery(
                    "select 1 from book_shelf_relation "
                    + "where shelf_id = ? and title_id = ? and vol_no = ?",
                    new String[]{
                        Integer.toString(shelfId),
                        titleId,
                        volNo
                    });
            // Returning here skips setTransactionSuccessful, so finally ends the transaction
            // without committing; nothing was written, so nothing is lost.
            if ((cur != null) && (cur.getCount() > 0)) {
                // 既にあれば追加しない。
                return;
            }
            if (cur != null) {
                cur.close();
                cur = null;
            }
            cur = db.rawQuery(
                    "select max(list_order) from book_shelf_relation "
                    + "where shelf_id = ?",
                    selectionArgs);
            // max() over no rows still returns one row holding NULL, and getInt reads that as 0,
            // so the first book on a shelf gets order 1.
            if ((cur != null) && (cur.getCount() > 0)) {
                cur.moveToFirst();
                max_order = cur.getInt(0);
                cur.close();
                cur = null;
            }

            // The new book goes after the current last one, for example max 4 gives 5. The group
            // order starts equal to the list order.
            max_order++;
            values.put("list_order", max_order);
            values.put("list_group_order", max_order);

            // insert() returns -1 instead of throwing on a constraint failure, and that result is
            // not checked, so the transaction is still marked successful.
            db.insert("book_shelf_relation", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                // endTransaction runs only when a transaction is open, because an exception thrown
                // before beginTransaction would otherwise make it throw from finally.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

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
            throws DatabaseException {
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
        int selectViewMode = PreferenceManager2.getInstance().getInt2("select_view_mode", 0, PreferenceKey.SHELF_PREFERNCE);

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
                    .append(buildTitleOrderSql(context));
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
                throw new DatabaseException();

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
                throw new DatabaseException(e);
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
            throw new DatabaseException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return shelfModel;
    }

    public final void compactUserListOrder(final BookShelfModel deletedBookShelf) throws DatabaseException {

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

    public final BookShelfModel loadSampleShelfBooks(final int shelfId, SortOrder sortOrder) throws DatabaseException {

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

        int selectViewMode = PreferenceManager2.getInstance().getInt2("select_view_mode", 0, PreferenceKey.SHELF_PREFERNCE);

        if (selectViewMode != 0) {
            appendOrderColumn(sql, sortOrder, ShelfListKind.LIST_SAMPLE);
        }

        sql.append(" FROM book_shelf bs, book_title_volume bt, book_shelf_relation bsr ").append("   where bs.shelf_id = bsr.shelf_id ").append("     and bsr.title_id = bt.title_id ").append("     and bsr.vol_no = bt.vol_no ");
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
                throw new DatabaseException(e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        TraceLog.flush();
        return shelfModel;
    }

    /**
     * 前回既読日情報を削除する
     */
    public final void clearLastOpenDates() {

        // The helper is static and shared by all instances. It is created lazily from the context
        // of whichever instance gets here first.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }

        try {
            // The opened database is cached on the instance and reused by every method afterwards.
            if (this.database == null) {
                this.database = BookDatabase.dbHelper.getWritableDatabase();
            }
            this.database.beginTransaction();
            // Rows that are already NULL are excluded so that only dates actually being cleared
            // are rewritten.
            this.database.execSQL(" UPDATE book_title_volume SET last_dt_open = NULL " +
                    " WHERE last_dt_open IS NOT NULL ;");

            this.database.setTransactionSuccessful();

        } catch (SQLException e) {
            // The failure is recorded and not rethrown. Without setTransactionSuccessful, ending
            // the transaction rolls the update back.
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (this.database != null) {
                // endTransaction is called only when a transaction is open. This avoids an error
                // when getWritableDatabase or beginTransaction threw before one started.
                if (this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * 次の巻数を取得
     * @param titleID タイトルID
     * @param volNo 巻No
     * @return 次の巻Noなければ0
     */
    public final synchronized int findNextVolumeNo(final String titleID, final String volNo) {

        // DatabaseExceptionは宣言せずにそのまま送出する
        try {
            Cursor c = null;

            // 0 means no next volume, so a real volume number of 0 cannot be told apart from none.
            int ret = 0;

            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(this.context);
            }
            /** 検索条件 */
            String[] sql = {titleID, titleID, volNo};
            try {

                if (this.database == null) {
                    this.database = BookDatabase.dbHelper.getWritableDatabase();
                }

                // The next volume is the row of the same title whose disp_order is exactly one
                // greater than that of volNo. It counts only if keep_flg is 0 and purchase_date is
                // non-blank once trimmed. A gap in disp_order therefore gives 0.
                c = this.database.rawQuery(" SELECT vol_no" +
                        " FROM book_title_volume WHERE title_id = ? " +
                        "   AND disp_order IN ( SELECT (disp_order + 1) " +
                        " FROM book_title_volume WHERE title_id = ? " +
                        "   AND vol_no = ?) " +
                        "   AND keep_flg = 0 " +
                        "   AND trim(ifnull(purchase_date,'')) <> '' ", sql);

                if (c != null && c.getCount() > 0) {
                    // 次の巻が存在する場合
                    c.moveToFirst();

                    // vol_no must parse as an integer, otherwise NumberFormatException escapes
                    // through sneakyThrow. If several rows match, only the first is used.
                    ret = Integer.parseInt(c.getString(c.getColumnIndex("vol_no")));
                }
            } catch (SQLException e) {
                throw new DatabaseException(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return ret;
        } catch (Throwable thrown) {
            // This rethrows the DatabaseException from the inner catch, and any other Throwable
            // such as NumberFormatException, without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * おすすめ本棚に格納されているかを確認します
     * (sample_contents_id,shelf_attribute)をキーに検索します。
     * @param samplecontentsid String
     * @return true/false
     * @throws DatabaseException DatabaseExceptionをthrowします
     */
    public final synchronized boolean isInRecommendShelf(final String samplecontentsid) throws DatabaseException {

        /** 件数を取得するカーソル */
        Cursor c = null;

        boolean ret = false;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        // String.valueOf turns a null ID into the text "null", which is then matched literally
        // instead of as SQL NULL.
        String[] sql = {
                String.valueOf(samplecontentsid),
                BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString()};

        try {

            if (this.database == null) {
                this.database = BookDatabase.dbHelper.getWritableDatabase();
            }

            // count(*) always returns exactly one row, so the result depends only on whether the
            // count is above zero.
            c = this.database.rawQuery("select count(*) " +
                    "   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr " +
                    "  where bs.shelf_id = bsr.shelf_id " +
                    "         and bsr.title_id = bt.title_id " +
                    "        and bsr.vol_no = bt.vol_no " +
                    "        and bt.sample_contents_id = ? and bs.shelf_attribute = ? ",
                    sql);

            if (c != null && c.getCount() > 0) {

                c.moveToFirst();
                int count = c.getInt(0);
                if (count > 0) {
                    ret = true;
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * ダウンロードファイル情報を更新します
     * @param item アイテム
     */
    public final void updateVolumeDownloadInfo(final BookTitleModel item) {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        if (this.database == null) {
            this.database = BookDatabase.dbHelper.getWritableDatabase();
        }

        ContentValues values = new ContentValues();

        String sql;

        Cursor c = null;

        try {

            this.database.beginTransaction();

            String[] whereArgs = {item.getTitleID(), item.getVolNo()};

            c = this.database.rawQuery("select bt.contents_id,bt.sample_contents_id " +
                    "   from book_title_volume bt " +
                    "  where bt.title_id = ? " +
                    "     and bt.vol_no = ? ",
                    whereArgs);


            String contentsId;



            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {

                    contentsId = c.getString(c.getColumnIndex("contents_id"));

                    // A row whose contents_id equals the item's contents ID updates the regular
                    // download columns. A null or different contents_id updates the sample columns
                    // instead.
                    if (contentsId != null && item.getContentsID().equals(contentsId)) {
                        // 正式コンテンツの場合
                        values.put("download_file_format_type", item.getDownloadFileFormatType().getFormatType());
                        values.put("download_file_last_modified", item.getDownloadFileLastModified());
                        values.put("file_redownload_alert_status", item.getFileRedownloadAlertStatus());
                    } else {
                        // サンプルコンテンツの場合
                        values.put("sample_download_file_format_type", item.getSampleDownloadFileFormatType().getFormatType());
                        values.put("sample_download_file_last_modified", item.getSampleDownloadFileLastModified());
                        values.put("sample_file_redownload_alert_status", item.getSampleFileRedownloadAlertStatus());
                    }
                }
            }

            sql = "title_id=? AND vol_no=?";
            whereArgs = new String[]{item.getTitleID(), item.getVolNo()};

            // Both branches put into the same ContentValues. If no row matched, values is empty
            // and the update throws IllegalArgumentException, which the generic catch logs, so the
            // transaction is rolled back.
            this.database.update("book_title_volume", values, sql, whereArgs);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            // Every exception is only logged, so callers cannot tell whether the download info was
            // saved.
            Logger2.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (this.database != null) {
                if (this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * 購入レコードのないタイトルについて、未購入レコードを削除する。<br>
     * <pre>
     * 処理概要
     * 　未購入レコードのtitle_idをdistinctで取得し、書籍の購入レコードにtitle_idが存在しない
     * 　場合のみ削除処理を行う。
     * </pre>
     */
    public final synchronized void deleteNotPurchasedTitles() {

        /** 検索用カーソル */
        Cursor c = null;

        try {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(this.context);
            }
            if (this.database == null) {
                this.database = BookDatabase.dbHelper.getWritableDatabase();
            }

            // ############## book_title_volume
            // 「［未購入］」作品から購入していない作品を取得
            c = this.database.rawQuery("SELECT DISTINCT(title_id) " +
                            " FROM book_title_not_purchase" +
                            " WHERE title_id" +
                            " NOT IN (" +
                            "  SELECT title_id" +
                            "  FROM book_title_volume" +
                            "  WHERE purchase_date IS NOT NULL)"
                    , null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // The transaction starts only after the title query has returned rows, so an empty
                // result never begins or ends one.
                this.database.beginTransaction();
                for (int i = 0; i < c.getCount(); i++) {

                    // Each title listed only in book_title_not_purchase, with no purchased volume,
                    // has its not-purchased records removed. A failure on any title rolls back the
                    // deletes for all of them.
                    String titleId = c.getString(c.getColumnIndex("title_id"));
                    // 未購入のレコードの削除
                    this.deleteNotPurchasedRecords(this.database, titleId);
                    c.moveToNext();
                }
                this.database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            // Both exception types are swallowed after logging. The finally block then ends the
            // transaction without marking it successful.
            Logger2.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (this.database != null) {
                if (this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * 巻名が空かどうかを判定する
     * @param titleId タイトルID
     * @param volNo 巻No
     * @return 巻名が空ならtrue
     */
    public final boolean hasVolumeName(final String titleId, final String volNo) {

        String[] sql = {titleId, volNo};
        Cursor c = null;

        // This starts as true, so a missing row or a NULL or blank name all return true. It
        // returns false only for a name with non-space characters.
        boolean ret = true;
        try {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(this.context);
            }
            if (this.database == null) {
                this.database = BookDatabase.dbHelper.getWritableDatabase();
            }
            c = this.database.query(
                    "book_title_volume", new String[]{"title_vol_name"},
                    "title_id = ? AND vol_no = ?",
                    sql, "", "", "");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                // The NULL check must come first, because getString on a NULL column yields null
                // and trim would throw.
                if (!c.isNull(c.getColumnIndex("title_vol_name"))
                        && c.getString(c.getColumnIndex("title_vol_name")).trim().length() > 0) {
                    ret = false;
                }
            }
        } catch (SQLException e) {
            Logger2.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * サンプル本棚に格納されているかを確認します
     * @param samplecontentsid String
     * @return boolean true/false
     */
    public final synchronized boolean isInSampleShelf(final String samplecontentsid) {

        // DatabaseExceptionは宣言せずにそのまま送出する
        try {
            /** 件数を取得するカーソル */
            Cursor c = null;

            boolean ret = false;
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(this.context);
            }
            // Same lookup as the recommend shelf check, but matching the sample shelf attribute.
            String[] sql = {
                    String.valueOf(samplecontentsid),
                    BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString()};

            try {

                if (this.database == null) {
                    this.database = BookDatabase.dbHelper.getWritableDatabase();
                }

                c = this.database.rawQuery("select count(*) " +
                        "   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr " +
                        "  where bs.shelf_id = bsr.shelf_id " +
                        "         and bsr.title_id = bt.title_id " +
                        "        and bsr.vol_no = bt.vol_no " +
                        "        and bt.sample_contents_id = ? and bs.shelf_attribute = ? ",
                        sql);

                if (c != null && c.getCount() > 0) {

                    c.moveToFirst();
                    int count = c.getInt(0);
                    if (count > 0) {
                        ret = true;
                    }
                }
            } catch (SQLException e) {
                throw new DatabaseException(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return ret;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * keep_flg=1の巻を既定の本棚へ移動する
     * @param titleId タイトルID
     * @throws DatabaseException DBException
     */
    public final void moveKeptVolumesToShelf(final String titleId) throws DatabaseException {

        Cursor c1 = null;

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }

        String[] columns = new String[]{"vol_no"};
        String whereClause = "title_id=? AND keep_flg=1";
        String[] whereArgs = {titleId};
        String groupBy = "";
        String having = "";
        String orderBy = "";

        try {
            if (this.database == null) {
                this.database = BookDatabase.dbHelper.getWritableDatabase();
            }

            c1 = this.database.query(
                    "book_title_volume", columns,
                    whereClause,
                    whereArgs,
                    groupBy, having, orderBy);
            if (c1 != null && c1.getCount() > 0) {

                // The default shelf ID is looked up once, and only when there is at least one kept
                // volume to move.
                int mDefaultBookShelfID = this.getDefaultShelfId();

                c1.moveToFirst();
                for (int i = 0; i < c1.getCount(); i++) {

                    String volNo = c1.getString(c1.getColumnIndex("vol_no"));

                    ContentValues values = new ContentValues();
                    values.put("shelf_id", mDefaultBookShelfID);

                    whereClause = "title_id=? and vol_no=?";

                    // This only updates existing relation rows. A kept volume with no
                    // book_shelf_relation row stays unlinked, because no row is inserted.
                    this.database.update("book_shelf_relation", values, whereClause, new String[]{titleId, volNo});

                    c1.moveToNext();
                }
            }
        } catch (SQLException e) {
            // The updates run outside any transaction here, so volumes moved before a failure stay
            // moved.
            throw new DatabaseException(e);
        } finally {

            if (c1 != null) {
                c1.close();
            }
        }
    }

    /**
     * アイテムの本棚の関連の更新
     * @param items ShelfItem列挙データ
     * @return 更新したShelf IDリスト
     * @throws DatabaseException DBException
     */
    public final synchronized ArrayList updateShelfRelations(final ArrayList items) throws DatabaseException {

        ArrayList ret = new ArrayList();

        SQLiteStatement statementDelete = null;
        SQLiteStatement statementInsert = null;
        SQLiteStatement statementDeleteShelfRelation = null;
        SQLiteStatement statementDeleteReading = null;
        SQLiteStatement statementDeleteBookmarks = null;
        SQLiteStatement statementDeleteMarker = null;

        try {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(this.context);
            }
            if (this.database == null) {
                this.database = BookDatabase.dbHelper.getWritableDatabase();
            }
            this.database.beginTransaction();

            statementDelete = this.database.compileStatement(BookDatabase.DELETE_VOLUME_SQL);
            statementInsert = this.database.compileStatement(BookDatabase.SQL_INSERT_RELATION_DETAIL);

            statementDeleteShelfRelation = this.database.compileStatement(BookDatabase.DELETE_SHELF_VOL_SQL);
            statementDeleteReading = this.database.compileStatement(BookDatabase.DELETE_READING_BOOK_SQL);
            statementDeleteBookmarks = this.database.compileStatement(BookDatabase.DELETE_BOOKMARKS_SQL);
            statementDeleteMarker = this.database.compileStatement(BookDatabase.DELETE_MARKER_SQL);

            // Null entries are skipped. An entry that is not a ShelfBookTitle throws
            // ClassCastException, which is not caught here, so the whole transaction is rolled
            // back.
            for (Object item : items) {

                ShelfBookTitle thisitem = (ShelfBookTitle) item;

                if (thisitem == null) {
                    continue;
                }

                // Kind 2 inserts a relation detail row. Parameters 1 to 12 are fixed defaults
                // (status normal, two -1 values, one 0, the rest NULL), and 13 and 14 carry the
                // title ID and volume number.
                if (thisitem.kind == 2) {

                    statementInsert.bindNull(1);
                    statementInsert.bindLong(2, -1L);
                    statementInsert.bindString(3, BookTitleModel.STATUS.STATUS_NORMAL.toString()); // 状態：通常
                    statementInsert.bindLong(4, -1);
                    statementInsert.bindNull(5);
                    statementInsert.bindNull(6);
                    statementInsert.bindNull(7);
                    statementInsert.bindLong(8, 0);
                    statementInsert.bindNull(9);
                    statementInsert.bindNull(10);
                    statementInsert.bindNull(11);
                    statementInsert.bindNull(12);
                    statementInsert.bindString(13, thisitem.getTitleID());
                    statementInsert.bindString(14, thisitem.getVolNo());

                    statementInsert.execute();
                } else if (thisitem.kind == 5
                        || thisitem.kind == 7) {
                    statementDelete.bindString(1, thisitem.getTitleID());
                    statementDelete.bindString(2, thisitem.getVolNo());
                    statementDelete.execute();
                }

                // These deletes run for every non-null item whatever its kind, so each listed
                // volume loses its shelf link, reading state, bookmarks and markers on that shelf.
                statementDeleteShelfRelation.bindString(1, thisitem.getTitleID());
                statementDeleteShelfRelation.bindString(2, thisitem.getVolNo());
                statementDeleteShelfRelation.bindLong(3, thisitem.getShelfID());
                statementDeleteShelfRelation.execute();

                // The shelf ID 3 row is deleted in addition to the item's own shelf row, so a kind
                // 7 item leaves no relation on either shelf.
                if (thisitem.kind == 7) {
                    // 種別7の場合は本棚ID 3の関連レコードも削除する
                    statementDeleteShelfRelation.bindString(1, thisitem.getTitleID());
                    statementDeleteShelfRelation.bindString(2, thisitem.getVolNo());
                    statementDeleteShelfRelation.bindLong(3, 3L);
                    statementDeleteShelfRelation.execute();
                }

                statementDeleteReading.bindString(1, thisitem.getTitleID());
                statementDeleteReading.bindString(2, thisitem.getVolNo());
                statementDeleteReading.execute();

                statementDeleteBookmarks.bindString(1, thisitem.getTitleID());
                statementDeleteBookmarks.bindString(2, thisitem.getVolNo());
                statementDeleteBookmarks.execute();

                statementDeleteMarker.bindString(1, thisitem.getTitleID());
                statementDeleteMarker.bindString(2, thisitem.getVolNo());
                statementDeleteMarker.execute();

                // Each shelf ID is added once, so the returned list has no duplicates even when
                // many items share a shelf.
                if (!ret.contains(thisitem.getShelfID())) {
                    ret.add(thisitem.getShelfID());
                }
            }

            // All inserts and deletes commit together. If any statement fails, nothing is marked
            // successful and endTransaction in the finally block rolls everything back.
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            // Each statement is closed separately because compilation may stop partway and leave
            // later ones null.
            if (statementDelete != null) {
                statementDelete.close();
            }
            if (statementInsert != null) {
                statementInsert.close();
            }
            if (statementDeleteShelfRelation != null) {
                statementDeleteShelfRelation.close();
            }
            if (statementDeleteReading != null) {
                statementDeleteReading.close();
            }
            if (statementDeleteBookmarks != null) {
                statementDeleteBookmarks.close();
            }
            if (statementDeleteMarker != null) {
                statementDeleteMarker.close();
            }
            if (this.database != null) {
                if (this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            }
        }

        return ret;
    }

    /**
     * Counts rows whose purchase_date is not null, since COUNT(column) skips nulls. An
     * out-of-memory error is logged and reported as 0, so callers cannot tell "no purchases" from
     * a failed query.
     */
    public final int countPurchasedBooks() throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        Cursor cursor = null;
        int i = 0;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery("SELECT COUNT(purchase_date) AS purchase_books_count FROM book_title_volume", null);
            // An aggregate query without GROUP BY always returns exactly one row, so moving to the
            // first row cannot fail here.
            cursor.moveToFirst();
            i = cursor.getInt(cursor.getColumnIndex("purchase_books_count"));
            return i;
        } catch (OutOfMemoryError e) {
            e.toString();
            TraceLog.log();
            return 0;
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds one title/volume to a shelf at the end of its ordering. The caller owns the three
     * compiled statements and closes them; this method only binds and runs them.
     */
    public final void addShelfRelation(
        SQLiteDatabase db,
        SQLiteStatement deleteStatement,
        SQLiteStatement insertStatement,
        SQLiteStatement groupOrderStatement,
        String titleId,
        String volNo,
        int shelfId
    ) throws DatabaseException {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(relationExistsSql, new String[]{titleId, volNo, Integer.toString(shelfId)});
            // An existing relation for the same title, volume and shelf makes this a no-op, so
            // calling it twice does not create a duplicate or renumber the row.
            if (cursor.getCount() > 0) {
                return;
            }
            // The first cursor is closed before it is replaced; the finally block only closes
            // whichever cursor is current, so skipping this would leak the existence-check cursor.
            cursor.close();
            cursor = db.rawQuery("SELECT MAX(list_order), MAX(list_group_order) FROM book_shelf_relation WHERE shelf_id = ?", new String[]{String.valueOf(shelfId)});
            int count = cursor.getCount();
            int maxListOrder = 0;
            int maxListGroupOrder;
            // MAX over an empty shelf still returns one row holding nulls, and getInt reads null
            // as 0. The new relation then gets list_order 1 and list_group_order 1. With a current
            // maximum of 7 and 3, it gets 8 and 4.
            if (count > 0) {
                cursor.moveToFirst();
                maxListOrder = cursor.getInt(0);
                maxListGroupOrder = cursor.getInt(1);
            } else {
                maxListGroupOrder = 0;
            }
            writeRelationRows(deleteStatement, insertStatement, groupOrderStatement, titleId, volNo, shelfId, maxListOrder + 1, maxListGroupOrder + 1);
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears download state for every row in book_title_volume, both full and sample files. The
     * update has no WHERE clause. Sizes are reset to -1 instead of null, and statuses to
     * STATUS_NORMAL.
     */
    public final void resetDownloadStatus() throws DatabaseException {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
            contentValues.putNull("contents_length");
            contentValues.putNull("etag");
            contentValues.put("downloaded_size", -1);
            contentValues.putNull("save_location_path");
            contentValues.putNull("drm_type");
            contentValues.putNull("download_start_date");
            contentValues.put("sample_download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
            contentValues.putNull("sample_contents_length");
            contentValues.putNull("sample_etag");
            contentValues.put("sample_downloaded_size", -1);
            contentValues.putNull("sample_save_location_path");
            contentValues.putNull("sample_drm_type");
            contentValues.putNull("sample_download_start_date");
            // Unlike the other entry points, this does not create dbHelper when it is null. A call
            // made before any other method has set dbHelper fails here.
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            database.update("book_title_volume", contentValues, null, null);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            // The transaction is ended only if one is open. If getWritableDatabase throws, no
            // transaction was begun, and calling endTransaction would itself throw.
            SQLiteDatabase db = database;
            if (db != null && db.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Drops the two backup tables and then runs VACUUM. Each step runs even if an earlier one
     * failed. All error messages are joined into one exception, each in brackets, and it is thrown
     * only at the end.
     */
    public final void compactDatabase() throws DatabaseException {
        boolean z = true;
        StringBuilder sb = new StringBuilder();
        try {
            dropTableIfExists("book_title_volume_backup");
        } catch (DatabaseException e) {
            sb.append("[" + e.getMessage() + "]");
            z = false;
        }
        try {
            dropTableIfExists("book_shelf_backup");
        } catch (DatabaseException e) {
            sb.append("[" + e.getMessage() + "]");
            z = false;
        }
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        try {
            // VACUUM cannot run inside a transaction, so it runs outside the transactional drops
            // above.
            database.execSQL("VACUUM");
        } catch (SQLException e) {
            z = false;
            sb.append("[" + e.getMessage() + "]");
        }
        if (!z) {
            throw new DatabaseException(sb.toString());
        }
    }

    /**
     * Returns the title volume only if it sits on a normal or keep-box shelf, and null when there
     * is no such row. If several shelves match, only the first row returned is used.
     */
    public final BookTitleModel findTitleVolume(String titleId, String volNo) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        StringBuilder sb = new StringBuilder("select bs.shelf_id, bs.shelf_name, bs.shelf_attribute, bs.shelf_icon, bs.default_flg, bs.user_list_order,bt.title_id, bt.vol_no, bt.title_name, bt.title_kana, bt.author_name, bt.author_name_kana, bt.contents_id, bt.title_vol_name, bt.vol_name, bt.publisher_name, bt.image_url, bt.dt_open, bt.dt_close, bt.last_modified, bt.read_expiration, bt.publish_type, bt.file_size, bt.order_group, bt.purchase_date, bt.supported, bt.page_num, bt.restrict_num, bt.download_status, bt.contents_length, bt.etag, bt.category_id, bt.downloaded_size, bt.viewer_flg, bt.keep_flg, bt.keep_date, bt.log_sequence, bt.order_by_genre, ");
        sb.append("bt.sample_file_size, bt.sample_contents_id, bt.sample_log_sequence, bt.sample_download_status, bt.current_sample_file_format_type, bt.current_sample_file_last_modified, ");
        sb.append("bt.sample_download_file_format_type,bt.sample_download_file_last_modified, bt.sample_file_redownload_alert_status, bt.current_file_format_type, ");
        sb.append("bt.current_file_last_modified, bt.download_file_format_type, bt.download_file_last_modified, bt.file_redownload_alert_status,");
        sb.append("bt.save_location_path, bt.sample_save_location_path, bt.drm_type, bt.sample_drm_type, bt.sample_contents_length, bt.sample_etag, bt.sample_downloaded_size, bt.sample_viewer_flg, bt.has_series, bt.related_pay_title_id ");
        sb.append("  from book_shelf bs, book_title_volume bt, book_shelf_relation bsr ");
        sb.append("   where bs.shelf_id = bsr.shelf_id ");
        sb.append("     and bsr.title_id = bt.title_id ");
        sb.append("     and bsr.vol_no = bt.vol_no ");
        sb.append("     and bt.title_id = ? ");
        sb.append("     and bt.vol_no = ? ");
        sb.append("     and (");
        // The shelf types are enum constants written straight into the SQL text. Only the title
        // and volume are bound as parameters.
        sb.append("bs.shelf_attribute = '" + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
        sb.append("       or ");
        sb.append("bs.shelf_attribute = '" + BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString() + "')");
        String[] selectionArgs = {titleId, volNo};
        BookTitleModel result = null;
        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(sb.toString(), selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    BookTitleModel model = new BookTitleModel();
                    model.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
                    model.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                    model.setTitle(cursor.getString(cursor.getColumnIndex("title_name")));
                    model.setImageURL(cursor.getString(cursor.getColumnIndex("image_url")));
                    model.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
                    model.setContentsName(cursor.getString(cursor.getColumnIndex("title_vol_name")));
                    model.setKeep_flg(cursor.getInt(cursor.getColumnIndex("keep_flg")));
                    model.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
                    model.setTitle_kana(cursor.getString(cursor.getColumnIndex("title_kana")));
                    model.setAuthor_name_kana(cursor.getString(cursor.getColumnIndex("author_name_kana")));
                    model.setPublish_type_id(cursor.getString(cursor.getColumnIndex("publish_type")));
                    model.setHasSeries(cursor.getInt(cursor.getColumnIndex("has_series")));
                    model.setSupported(cursor.getString(cursor.getColumnIndex("supported")));
                    model.setPage_num(cursor.getInt(cursor.getColumnIndex("page_num")));
                    // shelf_id comes from an inner join, yet a null is still mapped to -1 so the
                    // model never holds 0 for "no shelf".
                    if (cursor.isNull(cursor.getColumnIndex("shelf_id"))) {
                        model.setShelfID(-1);
                    } else {
                        model.setShelfID(cursor.getInt(cursor.getColumnIndex("shelf_id")));
                    }
                    model.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
                    // valueOf throws IllegalArgumentException for a stored status that matches no
                    // enum constant, and NullPointerException for a null one. Neither is turned
                    // into DatabaseException.
                    model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))));
                    model.setSize(cursor.getInt(cursor.getColumnIndex("file_size")));
                    model.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("downloaded_size")));
                    model.setViewer_flg(cursor.getInt(cursor.getColumnIndex("viewer_flg")));
                    if (cursor.isNull(cursor.getColumnIndex("contents_length"))) {
                        model.setContentsLength(null);
                    } else {
                        model.setContentsLength(cursor.getLong(cursor.getColumnIndex("contents_length")));
                    }
                    model.setEtag(cursor.getString(cursor.getColumnIndex("etag")));
                    if (cursor.isNull(cursor.getColumnIndex("related_pay_title_id"))) {
                        model.setRelated_pay_title_id(null);
                    } else {
                        model.setRelated_pay_title_id(cursor.getString(cursor.getColumnIndex("related_pay_title_id")));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("current_file_format_type"))) {
                        model.setCurrentFileFormatType(EbookFormat.UNDEFINED);
                    } else {
                        model.setCurrentFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("current_file_last_modified"))) {
                        model.setCurrentFileLastModified(null);
                    } else {
                        model.setCurrentFileLastModified(cursor.getLong(cursor.getColumnIndex("current_file_last_modified")));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                        model.setDownloadFileFormatType(EbookFormat.UNDEFINED);
                    } else {
                        model.setDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("download_file_last_modified"))) {
                        model.setDownloadFileLastModified(null);
                    } else {
                        model.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("download_file_last_modified")));
                    }
                    model.setFileRedownloadAlertStatus(cursor.getInt(cursor.getColumnIndex("file_redownload_alert_status")));
                    if (cursor.isNull(cursor.getColumnIndex("save_location_path"))) {
                        // A missing save path becomes an empty string, not null. Other optional
                        // columns stay null, and format types become UNDEFINED.
                        model.setSaveLocationPath("");
                    } else {
                        model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("save_location_path")));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("drm_type"))) {
                        model.setDrm_type(null);
                    } else {
                        model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("drm_type"))));
                    }
                    clearPromotionFields(model);
                    result = model;
                }
            }
            return result;
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Compiles the three statements that addShelfRelation needs and always closes them afterwards.
     * The DatabaseException is rethrown unchecked, so this signature declares no checked
     * exception.
     */
    public final synchronized void insertShelfRelation(SQLiteDatabase db, String titleId, String volNo, int shelfId) {
        try {
            SQLiteStatement deleteStatement = null;
            SQLiteStatement insertStatement = null;
            SQLiteStatement groupOrderStatement = null;
            try {
                deleteStatement = db.compileStatement(DELETE_SHELF_RELATION_SQL);
                insertStatement = db.compileStatement(insertRelationSql);
                groupOrderStatement = db.compileStatement("UPDATE book_shelf_relation SET list_group_order = ?  WHERE title_id = ?  AND shelf_id = ?");
                addShelfRelation(db, deleteStatement, insertStatement, groupOrderStatement, titleId, volNo, shelfId);
            } catch (SQLException e) {
                throw new DatabaseException((Throwable) e);
            } finally {
                if (deleteStatement != null) {
                    deleteStatement.close();
                }
                if (insertStatement != null) {
                    insertStatement.close();
                }
                if (groupOrderStatement != null) {
                    groupOrderStatement.close();
                }
            }
        } catch (Throwable undeclared) {
            // Passes the checked exception on without declaring it
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Writes file format, size, modification time and support flag for each valid model in one
     * transaction. When z is true, the sample-file columns are written instead of the full-file
     * ones. An empty list returns without touching the database. Invalid models are skipped
     * silently.
     */
    public final synchronized void updateFileInfo(ArrayList<BookTitleModel> arrayList, boolean z) throws DatabaseException {
        if (arrayList.isEmpty()) {
            return;
        }
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        String sql = z ? "UPDATE book_title_volume SET current_sample_file_format_type = ?, sample_file_size = ?, current_sample_file_last_modified = ?, sample_file_redownload_alert_status = ?, supported = ? WHERE title_id = ? AND vol_no= ?" : "UPDATE book_title_volume SET current_file_format_type = ?, file_size = ?, current_file_last_modified = ?, file_redownload_alert_status = ?, supported = ? WHERE title_id = ? AND vol_no= ?";
        SQLiteStatement statement = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            statement = database.compileStatement(sql);
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                BookTitleModel bookTitleModel = arrayList.get(i);
                if (!bookTitleModel.isValid()) {
                    continue;
                }
                // The statement is reused for every row. Clearing bindings keeps a value from the
                // previous model from leaking into a slot this model leaves unbound.
                statement.clearBindings();
                statement.bindLong(1, bookTitleModel.getCurrentFileFormatType().getFormatType());
                statement.bindLong(2, bookTitleModel.getSize());
                if (bookTitleModel.getCurrentFileLastModified() != null) {
                    statement.bindLong(3, bookTitleModel.getCurrentFileLastModified().longValue());
                } else {
                    statement.bindNull(3);
                }
                // Every update resets the redownload alert status to 0.
                statement.bindLong(4, 0L);
                statement.bindString(5, bookTitleModel.getSupported());
                statement.bindString(6, bookTitleModel.getTitleID());
                statement.bindString(7, bookTitleModel.getVolNo());
                statement.executeUpdateDelete();
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // The list is non-empty here, because of the early return, so get(0) cannot throw.
            arrayList.get(0).getTitleID();
            TraceLog.logError();
            throw new DatabaseException((Throwable) e);
        } finally {
            if (statement != null) {
                statement.close();
            }
            SQLiteDatabase db = database;
            if (db != null && db.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * The table name is joined into the SQL text, not bound, because SQLite cannot bind
     * identifiers. Callers must pass a known table name. The existence check and the drop share
     * one transaction.
     */
    public final void dropTableIfExists(String tableName) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        try {
            database.beginTransaction();
            SQLiteDatabase db = database;
            if (tableExists(db, tableName)) {
                db.execSQL("DROP TABLE ".concat(tableName));
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            SQLiteDatabase db = database;
            if (db != null && db.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns "" when no row matches, but returns null when a row exists and its read_expiration
     * is null.
     */
    public final synchronized String getReadExpiration(String titleId, String volNo) throws DatabaseException {
        String string;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        String[] selectionArgs = {titleId, volNo};
        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery("select read_expiration, title_id, vol_no   from book_title_volume    where title_id = ? and vol_no = ?", selectionArgs);
            if (cursor == null || cursor.getCount() <= 0) {
                string = "";
            } else {
                cursor.moveToFirst();
                string = cursor.getString(cursor.getColumnIndex("read_expiration"));
            }
            return string;
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts the relation row. For shelves other than sample, recommend and free-reading, it
     * first runs the delete statement, then gives every row of this title on the shelf the same
     * list_group_order, so the volumes of a title stay grouped. The delete binds the sample and
     * free-reading shelf ids as its third and fourth parameters.
     */
    public final void writeRelationRows(
        SQLiteStatement deleteStatement,
        SQLiteStatement insertStatement,
        SQLiteStatement groupOrderStatement,
        String titleId,
        String volNo,
        int shelfId,
        int listOrder,
        int listGroupOrder
    ) throws DatabaseException {
        try {
            int sampleShelfId = getSampleShelfId();
            int recommendShelfId = getRecommendShelfId();
            int freeReadingShelfId = getFreeReadingShelfId();
            if (sampleShelfId != shelfId && recommendShelfId != shelfId && freeReadingShelfId != shelfId) {
                deleteStatement.bindString(1, titleId);
                deleteStatement.bindString(2, volNo);
                deleteStatement.bindLong(3, sampleShelfId);
                deleteStatement.bindLong(4, freeReadingShelfId);
                deleteStatement.execute();
            }
            insertStatement.bindLong(1, shelfId);
            insertStatement.bindString(2, titleId);
            insertStatement.bindString(3, volNo);
            insertStatement.bindLong(4, listOrder);
            insertStatement.bindLong(5, listGroupOrder);
            insertStatement.execute();
            if (sampleShelfId != shelfId && recommendShelfId != shelfId && freeReadingShelfId != shelfId) {
                groupOrderStatement.bindLong(1, listGroupOrder);
                groupOrderStatement.bindString(2, titleId);
                groupOrderStatement.bindLong(3, shelfId);
                groupOrderStatement.execute();
            }
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        }
    }

    /**
     * Sets list_group_order from each title's position in the list, starting at 1. For example,
     * [a, b] gives a 1 and b 2. Every volume of a title on the shelf gets the same value. The
     * position and shelfId are ints joined into the SQL text, and only the title id is bound.
     */
    public final synchronized void updateListGroupOrder(int shelfId, ArrayList<String> titleIds) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            for (int i = 0; i < titleIds.size(); i++) {
                database.execSQL("update book_shelf_relation set list_group_order =" + (i + 1) + " where title_id = ? and shelf_id=" + shelfId, new Object[]{titleIds.get(i)});
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            SQLiteDatabase db = database;
            if (db != null && db.inTransaction()) {
                database.endTransaction();
            }
        }
    }

	/**
	 * 非同期でDB書き込み
	 * 
	 * @param titles
	 * @param imagemap
	 * @param download_error
	 */
	public final void updateTitlesAsync(final ArrayList titles, final LinkedHashMap imagemap,
			final boolean download_error) {
		// DB接続
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

		// 非同期処理の前にDBを操作する
		if (download_error) {
			try {
				resetKeptDownloads();
			} catch (DatabaseException e) {
			}
		} else {
			for (final Object volKey : titles) {
				resetDownloadState((String) volKey);
			}
		}

		executor.execute(new DeferredWriteTask(this, download_error, titles, imagemap));
	}

	/**
	 *  viewerフラグ更新
	 */
	public final void resetViewerFlags() {

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		// DB接続
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
		Cursor c1 = null;
		try {
			c1 = database.rawQuery("select viewer_flg, sample_viewer_flg "
					+ "   from book_title_volume " + "  where viewer_flg = 0 "
					+ "or sample_viewer_flg = 0", null);
			// The count query only decides whether to open a transaction; the update repeats the
			// same condition, so with no matching rows nothing is written.
			if (c1 != null && c1.getCount() > 0) {
				database.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("viewer_flg", "1");
				values.put("sample_viewer_flg", "1");
				database.update("book_title_volume", values, "viewer_flg = 0 or sample_viewer_flg = 0", null);
				database.setTransactionSuccessful();
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
			// endTransaction commits only if setTransactionSuccessful was reached; an exception
			// from the update rolls back.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	/**
	 * Lazily opens the writable database; dbHelper must already be set, unlike the other methods
	 * that create it here.
	 */
	public final SQLiteDatabase getDatabase() {
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * 本棚内のログイン情報をクリアする
	 */
	public final void clearLoginData(final LoginState state) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		try {
			// DB接続
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}

			database.beginTransaction();

			// When logged in, no volumes are deleted; only the free-reading shelf relations and
			// free-reading rows are cleared below.
			if (state != LoginState.LOGIN_ON) {
				String[] whereParam = {Integer.toString(getSampleShelfId()), Integer.toString(getRecommendShelfId())};

				StringBuilder whereString = new StringBuilder();
				whereString.append(BookDatabase.VOL_KEY_CONCAT_EXPR + " NOT IN ");
				whereString.append("(SELECT " + BookDatabase.VOL_KEY_CONCAT_EXPR);
				whereString.append(" FROM book_shelf_relation WHERE shelf_id IN (?,?))");

				// LOGIN_OFF adds a third bind argument for the free-reading shelf, so only volumes
				// off the sample and recommend shelves that are also unread free-reading entries
				// are deleted.
				if (state == LoginState.LOGIN_OFF) {
					whereParam = new String[]{Integer.toString(getSampleShelfId()), Integer.toString(getRecommendShelfId()),
							Integer.toString(getFreeReadingShelfId())};
					whereString.append(" AND " + BookDatabase.VOL_KEY_CONCAT_EXPR + " IN ");
					whereString.append(
							"(SELECT bfr.title_id||'-'||bfr.vol_no FROM book_free_reading bfr, book_shelf_relation bsr WHERE bsr.shelf_id = ? AND bfr.reading_date IS NULL)");
				}

				database.delete("book_title_volume", whereString.toString(), whereParam);
			}

			// These two deletes run for every login state inside the same transaction as the
			// volume delete, so a failure rolls back all three.
			database.delete("book_shelf_relation", "shelf_id = ?", new String[]{Integer.toString(getFreeReadingShelfId())});
			database.delete("book_free_reading", null, null);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.toString();
			Logger2.error();
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	/**
	 * viewerフラグを更新
	 * 
	 * @param aList
	 * @throws DatabaseException
	 */
	public final void updateViewerFlag(ArrayList<BookTitleModelSmall> aList, int aViewerFlg, boolean aIsListAll, int shelfId) throws DatabaseException {
		// An empty list returns before opening the database or a transaction.
		if (aList.size() == 0)
			return;

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		DatabaseException error = null;
		try {
			// DB接続
			if (database == null) {
				database = dbHelper.getWritableDatabase();

			}
			database.beginTransaction();

			ContentValues aCon = new ContentValues();
			// The sample shelf has its own flag column; every other shelf updates viewer_flg.
			if (shelfId == this.getSampleShelfId()) {
				aCon.put("sample_viewer_flg", aViewerFlg);
			} else {
				aCon.put("viewer_flg", aViewerFlg);
			}
			for (BookTitleModelSmall data : aList) {
				// For a whole-title listing of a group non-pay title, every volume of the title
				// with keep_flg 0 is updated instead of just this volume.
				if (aIsListAll && data.isGroupContentsNonPayTitle(false)) {
					String[] whereParams = { data.getTitleID() };
					database.update("book_title_volume", aCon, "title_id=? and keep_flg= 0", whereParams);
				} else {
					String[] whereParams = { data.getTitleID(), data.getVolNo() };
					database.update("book_title_volume", aCon, "title_id=? and vol_no=?", whereParams);
				}
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			error = new DatabaseException((Throwable) e);
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
		if (error != null) {
			throw error;
		}
	}

	/**
	 * 未購入タイトルから指定の巻を削除し、残りの公開中の巻の情報を取得
	 * 
	 * @throws DatabaseException */
	public final synchronized ArrayList<BookTitleModelSmall> deleteNotPurchasedTitles(int aSqlOper, String aTitleID, ArrayList<BookTitleModel> checkArray)
			throws DatabaseException {
		String deleteVolumeParam = "";
		String[] paramSelectTitle = null;
		ArrayList<BookTitleModelSmall> aListTitle = null;
		StringBuffer mergeSQL = new StringBuffer();

		DatabaseException error = null;
		Cursor c1 = null;

		try {
			Logger2.trace();

			// DB接続
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(this.context);
			}

			paramSelectTitle = new String[] { aTitleID };
			// Builds a quoted, comma-separated list such as ('1','2','3'); with a single element
			// it yields ('1','1') because both the first and last branches fire.
			for (int idx = 0; idx < checkArray.size(); idx++) {
				BookTitleModel libModel = (BookTitleModel) checkArray.get(idx);
				String quotedVolNo = DatabaseUtils.sqlEscapeString(String.valueOf(libModel.getVolNo()));
				if (idx == 0) {
					mergeSQL.append("(" + quotedVolNo + ",");
				}
				if (idx == checkArray.size() - 1) {
					mergeSQL.append(quotedVolNo + ")");
				}
				if (idx > 0 && idx < checkArray.size() - 1) {
					mergeSQL.append(quotedVolNo + ",");
				}
			}
			// 削除用SQLはタイトルIDと巻番号をバインド引数で渡す
			StringBuilder placeholders = new StringBuilder("(");
			// deleteArgs[0] is the title of the first element, so checkArray must be non-empty and
			// all its volumes must belong to that one title; an empty list throws before any SQL
			// runs.
			Object[] deleteArgs = new Object[checkArray.size() + 1];
			deleteArgs[0] = ((BookTitleModel) checkArray.get(0)).getTitleID();
			for (int idx = 0; idx < checkArray.size(); idx++) {
				placeholders.append(idx == 0 ? "?" : ",?");
				deleteArgs[idx + 1] = ((BookTitleModel) checkArray.get(idx)).getVolNo();
			}
			placeholders.append(")");
			deleteVolumeParam = "delete from book_title_not_purchase where title_id = ?  and vol_no in " + placeholders.toString();

			try {
				if (database == null) {
					database = dbHelper.getWritableDatabase();
				}
				updatePublisherName(mergeSQL, ((BookTitleModel) checkArray.get(0)).getTitleID());
				database.execSQL(deleteVolumeParam, deleteArgs);
				StringBuilder sql = new StringBuilder();
				sql.append(
						"select bt.title_id, bt.image_url, bt.contents_id, bt.vol_no, bt.disp_order, bt.title_vol_name, bt.author_name, bt.read_expiration, bt.supported, bt.dt_close, bt.last_modified, bt.publisher_name, bt.has_sample");

				sql.append("   from book_title_not_purchase bt ");
				sql.append("   where bt.title_id = ? ");
				// aSqlOper 0 sorts ascending by display order then volume number; any other value
				// sorts descending.
				if (aSqlOper == 0) {
					sql.append("     order by bt.disp_order asc, bt.vol_no asc");
				} else {
					sql.append("     order by bt.disp_order desc, bt.vol_no desc");
				}
				c1 = database.rawQuery(sql.toString(), paramSelectTitle);

				// Returns null, not an empty list, when the title has no remaining rows or a query
				// fails before the list is built.
				if (c1 != null && c1.getCount() > 0) {
					c1.moveToFirst();
					aListTitle = new ArrayList<BookTitleModelSmall>();
					for (int i = 0; i < c1.getCount(); i++) {
						BookTitleModel dto = new BookTitleModel();
						dto.setTitleID(c1.getString(c1.getColumnIndex("title_id")));
						dto.setImageURL(c1.getString(c1.getColumnIndex("image_url")));
						dto.setContentsID(c1.getString(c1.getColumnIndex("contents_id")));
						dto.setVolNo(c1.getString(c1.getColumnIndex("vol_no")));
						dto.setContentsName(c1.getString(c1.getColumnIndex("title_vol_name")));
						dto.setRead_expiration(c1.getString(c1.getColumnIndex("read_expiration")));
						dto.setSupported(c1.getString(c1.getColumnIndex("supported")));
						dto.setAuthorName(c1.getString(c1.getColumnIndex("author_name")));
						dto.setPublisherName(c1.getString(c1.getColumnIndex("publisher_name")));
						dto.setHas_sample(c1.getString(c1.getColumnIndex("has_sample")));
						dto.setCloseDate(c1.getString(c1.getColumnIndex("dt_close")));
						dto.setLastModified(c1.getString(c1.getColumnIndex("last_modified")));
						dto.setDispOrder(c1.getInt(c1.getColumnIndex("disp_order")));

						boolean isPublic = true;
						if (null != dto.getCloseDate() && !"".equals(dto.getCloseDate())) {
							// 終了日に時刻がない場合は時刻を補って比較する
							try {
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								StringBuilder dtClose = new StringBuilder(dto.getCloseDate());
								// A close date without a time part (length other than 19, e.g.
								// "2020-01-31") gets " 00:00:00" appended, so the title counts as
								// closed from midnight of that day.
								if (dtClose.length() != 19) {
									dtClose.append(" 00:00:00");
								}
								Date date = dateFormat.parse(dtClose.toString());
								Date currentDat = new Date();
								if (currentDat.after(date)) {
									isPublic = false;
								} else {
									isPublic = true;
								}
							} catch (Exception e) {
								isPublic = true;
							}
						}

						if (isPublic) {
							aListTitle.add(dto);
						}
						c1.moveToNext();
					}
				}
			} catch (SQLException e) {
				error = new DatabaseException((Throwable) e);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}

		if (error != null) {
			throw error;
		}

		Logger2.trace();

		return aListTitle;
	}

	public final void deleteFreeReading(String titleId, String volNo) throws DatabaseException {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		try {
			// DB接続
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			database.delete("book_free_reading", "title_id = ? AND vol_no = ?", new String[]{titleId, volNo});
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new DatabaseException((Throwable) e);
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	public final int getDefaultShelfId() throws DatabaseException {
		// The default shelf id is cached in cursorIndex after the first lookup; a cached 0 is
		// indistinguishable from "not looked up".
		if (this.cursorIndex != 0) {
			return this.cursorIndex;
		}
		int defaultShelfId = -1;
		Logger2.trace();

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		DatabaseException error = null;
		Cursor c = null;
		try {
			// DB接続
			if (database == null) {
				database = dbHelper.getWritableDatabase();

			}

			StringBuilder sql = new StringBuilder();
			sql.append("select shelf_id ");
			sql.append("   from book_shelf ");
			sql.append("    where default_flg = 1");
			sql.append(" order by " + "shelf_id ");

			c = database.rawQuery(sql.toString(), null);

			// With several default shelves the lowest shelf_id wins; with none, -1 is returned and
			// nothing is cached, so the query repeats next time.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				defaultShelfId = c.getInt(0);
				cursorIndex = defaultShelfId;
			}
		} catch (SQLException e) {
			error = new DatabaseException((Throwable) e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (error != null) {
			throw error;
		}

		Logger2.trace();

		return defaultShelfId;
	}

    /**
     * Builds and runs one query for a single title's volumes and maps each row to a
     * BookTitleModel. Returns null, not an empty list, when no row matches. listMode 0, 2 and 3
     * join through the shelf tables and exclude the sample and free-reading shelves; any other
     * value reads book_title_volume alone and adds the extra condition from
     * buildShelfFilter.
     */
    public final synchronized ArrayList<BookTitleModel> queryBookTitles(final int order, final int listMode, final String title_id) throws DatabaseException {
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
                query.append(", " + buildNonNegativeSql("bt", FILE_SIZE_KEY) + " AS " + FILE_SIZE_KEY);
                query.append(", " + buildNonNegativeSql("bt", CONTENTS_LENGTH_KEY) + " AS " + CONTENTS_LENGTH_KEY);
                query.append(", " + buildNonNegativeSql("bt", "downloaded_size") + " AS " + "downloaded_size");
                query.append(buildSelectColumns(SortOrder.ORDER_BY_DL_SIZE, "bt", ShelfListKind.LIST_GROUP));
                appendOrderColumn(query, SortOrder.ORDER_BY_DL_SIZE, ShelfListKind.LIST_GROUP);
            } else {
                query.append(", bt." + FILE_SIZE_KEY + ", bt." + CONTENTS_LENGTH_KEY + ", bt.download_status" + ", bt.downloaded_size, bt.download_start_date");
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
            query.append(", bt." + FILE_SIZE_KEY + ", bt." + CONTENTS_LENGTH_KEY + ", bt.download_status" + ", bt.downloaded_size, bt.download_start_date");
            query.append("   from book_title_volume bt ");
            query.append("   where bt.title_id = ? ");
            query.append(buildShelfFilter(listMode, title_id));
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
                    model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex(DOWNLOAD_STATUS_KEY))));
                    model.setSize(cursor.getInt(cursor.getColumnIndex(FILE_SIZE_KEY)));
                    model.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                    model.setContentsName(cursor.getString(cursor.getColumnIndex("title_vol_name")));
                    model.setDispOrder(cursor.getInt(cursor.getColumnIndex("disp_order")));
                    if (cursor.isNull(cursor.getColumnIndex(CONTENTS_LENGTH_KEY))) {
                        model.setContentsLength(null);
                    } else {
                        model.setContentsLength(cursor.getLong(cursor.getColumnIndex(CONTENTS_LENGTH_KEY)));
                    }
                    // A null value is stored as a sentinel instead of being left unset: -1 for
                    // category and shelf, 0 for the flags, and UNDEFINED for the format types.
                    if (cursor.isNull(cursor.getColumnIndex(CATEGORY_ID_KEY))) {
                        model.setCategory_id(-1);
                    } else {
                        model.setCategory_id(cursor.getInt(cursor.getColumnIndex(CATEGORY_ID_KEY)));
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
                        model.setCurrentFileFormatType(EbookFormat.UNDEFINED);
                    } else {
                        model.setCurrentFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("current_file_last_modified"))) {
                        model.setCurrentFileLastModified(null);
                    } else {
                        model.setCurrentFileLastModified(cursor.getLong(cursor.getColumnIndex("current_file_last_modified")));
                    }
                    if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                        model.setDownloadFileFormatType(EbookFormat.UNDEFINED);
                    } else {
                        model.setDownloadFileFormatType(EbookFormat.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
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
            // SQLException is wrapped in DatabaseException. The cursor is still closed in the
            // finally block.
            throw new DatabaseException(se);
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

                        BookFileHelper.getInstance(context).deleteCacheImageFilesFile(database, contents_id, false);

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
    public final synchronized String findDrmType(String contents_id) throws DatabaseException {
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

            cursor = database.rawQuery(DRM_TYPE_QUERY, selectionArg);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.isNull(cursor.getColumnIndex("drm_type")) ?
                                null :
                                cursor.getString(cursor.getColumnIndex("drm_type"));
            }
        } catch (final SQLException se) {
            throw new DatabaseException((Throwable) se);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 保有フラグが「1」の巻を取得し、閲覧中でない巻を削除処理に渡す.
     */
    public void removeUnkeptVolumes() {
        // The helper and database are created lazily and then reused by every method of this
        // class.
        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(context);
        }
        if (null == database) {
            database = dbHelper.getWritableDatabase();
        }
        String[] selectColumns = {"contents_id", "title_id", "vol_no"};
        Cursor cursor = null;
        ArrayList<String[]> unkeepVolumes = new ArrayList<>();   // 保有フラグが「1」の巻たち
        try {
            cursor = database.query("book_title_volume", selectColumns,
                    "keep_flg=1",
                    null, null, null, null);
            // Only rows with keep_flg=1 are gathered. The cursor is closed here and again guarded
            // in finally, and the isClosed checks keep that from closing it twice.
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    unkeepVolumes.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("contents_id")),
                            cursor.getString(cursor.getColumnIndex("title_id")),
                            cursor.getString(cursor.getColumnIndex("vol_no"))
                    });
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e2) {
            Logger2.logException(e2);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // The volume currently open in the reader is never passed for removal. Instead remove_flg
        // is set in the current-reading preferences so it can be handled later. When no reading
        // content id is stored, the comparison never matches and every gathered volume is removed.
        if (0 < unkeepVolumes.size()) {
            // 閲覧中の巻を取得
            String readingContentId =
                    PreferenceManager2.getInstance().getString2("contents_id", null,
                            PreferenceKey.CURRENT_READING_PREFERENCE);
            ArrayList<String> removeVolumes = new ArrayList<>();
            for (int i = 0; i < unkeepVolumes.size(); i++) {
                String contentId = unkeepVolumes.get(i)[0];
                if (!contentId.equals(readingContentId)) {
                    removeVolumes.add(contentId);
                } else {
                    // 閲覧中の巻は削除待ちとする。
                    PreferenceEditor.putBoolean(PreferenceManager2.getInstance(),
                            "remove_flg", true, PreferenceKey.CURRENT_READING_PREFERENCE,
                            PreferenceKey.CURRENT_READING_PREFERENCE);
                }
            }
            if (0 < removeVolumes.size()) {
                try {
                    // Storage directory lookup and the removal are in their own try, so a failure
                    // there is only logged and the method returns normally.
                    LinkedHashMap<String, String> map = CommonEnvironment.getStorageDirectories(context);
                    updateTitlesAsync(removeVolumes, map, true);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
    }

    /**
     * Sums sizes and picks one download status for a single title on the given shelf. Only
     * kept-flag 0, purchased volumes count. With no matching rows, an empty GroupContentsModel is
     * returned rather than null.
     */
    public GroupContentsModel getGroupContents(final int shelfId, final String contentsId) {
        GroupContentsModel group = new GroupContentsModel();

        Cursor cursor = null;
        try {
            if (null == dbHelper) {
                dbHelper = new DatabaseHelper(context);
            }
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }

            String stmt =
                    "SELECT shelf_id, bt.title_id, bt.title_name,"
                            + " SUM(" + buildNonNegativeSql("bt", "file_size") + ") AS file_size,"
                            + " SUM(" + buildNonNegativeSql("bt", "contents_length") + ") AS contents_length,"
                            + " SUM(" + buildNonNegativeSql("bt", "downloaded_size") + ") AS downloaded_size,"
                            + " CASE"
                            + "  WHEN " + buildDownloadCountSql(BookTitleModel.STATUS.STATUS_DOWNLOADING.toString(), null) + " > 0 THEN '"
                            + BookTitleModel.STATUS.STATUS_DOWNLOADING.toString() + "'"
                            + "  WHEN " + buildDownloadCountSql(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.toString(), null) + " > 0 THEN '"
                            + BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.toString() + "'"
                            + "  WHEN " + buildDownloadCountSql(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString(), null) + " > 0 THEN '"
                            + BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString() + "'"
                            + "  ELSE '" + BookTitleModel.STATUS.STATUS_NORMAL + "' END AS download_status"
                            + " FROM book_title_volume bt, book_shelf_relation bsr "
                            + " WHERE bsr.shelf_id = ?"
                            + " AND bt.title_id = bsr.title_id"
                            + " AND bt.vol_no = bsr.vol_no"
                            + " AND keep_flg = 0"
                            + " AND bt.purchase_date IS NOT NULL"
                            + " AND bt.title_id = ?"
                            + " GROUP BY bt.title_id"
                            + " LIMIT 5000";

            cursor = database.rawQuery(stmt, new String[]{String.valueOf(shelfId), contentsId});
            if (null != cursor && cursor.getCount() > 0) {
                // インデックス取得
                BookTitleModelSmall.ColumnIndex columnIndex = new BookTitleModelSmall.ColumnIndex(cursor);

                cursor.moveToFirst();
                group.setShelfId(cursor.getInt(cursor.getColumnIndex("shelf_id")));
                group.setTitleID(DeviceUtil.getString(cursor, columnIndex.titleId, ""));
                group.setTitleName(DeviceUtil.getString(cursor, columnIndex.titleName, ""));
                group.setStatus(BookTitleModel.STATUS.valueOf(
                        DeviceUtil.getString(cursor, columnIndex.downloadStatus, BookTitleModel.STATUS.STATUS_NORMAL.toString())));
                // Sizes default to -1 when the column is null, but contents length defaults to
                // null. Callers must handle both markers.
                group.setSize(DeviceUtil.getLong(cursor, columnIndex.fileSize, -1L));
                group.setDownloaded_size(DeviceUtil.getLong(cursor, columnIndex.downloadedSize, -1L));
                group.setContentsLength(DeviceUtil.getLong(cursor, columnIndex.contentsLength, null));
            }
        } catch (SQLException e) {
            // Only SQLException is caught here. An unknown status string from valueOf would
            // propagate to the caller.
            Logger2.logException(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return group;
    }

    /**
     * Fetches one page of unpurchased volumes for the series, stores them locally, then copies
     * selected fields into lighter models. Any failure is logged and rethrown, so nothing is
     * returned and no partial list is built.
     */
    public synchronized ArrayList<BookTitleNoPurchasedModel> getNoPurchasedBookTitles(final int page, final ReaderModel apiRequest, final String series_id) throws ApiException {

        Logger2.trace();
        ArrayList<BookTitleNoPurchasedModel> outputTitles = new ArrayList<>();
        ArrayList<BookTitleModel> apiResult = new ArrayList<>();

        try {
            BookApi.getInstance();
            apiResult = BookApi.fetchTitleVolumes(apiRequest, series_id, page, "3", "0").getBookTitles();
            // Saving happens before the conversion loop, so the stored rows reflect the full
            // server result even if a caller only uses part of the output.
            saveNotPurchaseTitles(apiResult);
        } catch (Exception e) {
            Logger2.warn();
            throw e;
        }
        for (int i = 0; apiResult.size() > i; i++) {
            BookTitleNoPurchasedModel Item = new BookTitleNoPurchasedModel();
            Item.setContentsID(apiResult.get(i).getContentsID());
            Item.setContentsName(apiResult.get(i).getContentsName());
            Item.setImageURL(apiResult.get(i).getImageURL());
            Item.setRead_expiration(apiResult.get(i).getRead_expiration());
            Item.setSupported(apiResult.get(i).getSupported());
            Item.setVolNo(apiResult.get(i).getVolNo());
            Item.setDispOrder(apiResult.get(i).getDispOrder());
            Item.setAuthorName(apiResult.get(i).getAuthorName());
            Item.setPublisherName(apiResult.get(i).getPublisherName());
            Item.setHasSample(apiResult.get(i).getHas_sample());
            outputTitles.add(Item);
        }
        Logger2.trace();
        return outputTitles;
    }

    /**
     * Detaches volumes from the sample shelf (type 8). For each sample volume, what happens
     * depends on the other shelves that hold the same title and volume. If the history shelf (type
     * 2) holds it, only the sample shelf link is removed. If other shelves hold it but history
     * does not, the sample columns are reset. If no other shelf holds it, the volume row is
     * deleted.
     */
    public void syncSampleVolumes(ArrayList<HistoryModel> historyList) {
        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(context);
        }

        // サンプルデータが入っている本棚のIDを取得
        int sampleShelfId = findShelfIdByType(8);

        // 履歴の本棚IDを取得
        int historyShelfId = findShelfIdByType(2);

        // サンプル所持タイトル情報を取得
        StringBuffer sampleStatement = new StringBuffer(
                "select bt.sample_contents_id, bt.title_id, bt.vol_no, bt.image_url from "
                        + "book_shelf bs, "
                        + "book_title_volume bt, "
                        + "book_shelf_relation bsr where "
                        + "bs.shelf_id = "
                        + "bsr.shelf_id and "
                        + "bt.title_id = "
                        + "bsr.title_id and "
                        + "bt.vol_no = "
                        + "bsr.vol_no and "
                        + "bs.shelf_id = "
        ).append(sampleShelfId).append(";");

        // 履歴に存在する可能性があるサンプルの情報を取得するステートメント作成
        StringBuffer selectHistoryShelf = new StringBuffer(
                "select shelf_id"
                        + " from book_shelf_relation where "
                        + "shelf_id != "
        );
        selectHistoryShelf.append(sampleShelfId);
        selectHistoryShelf.append(
                " and "
                        + "title_id"
                        + " = ? and "
                        + "vol_no"
                        + " = ? "
        );

        // 巻のサンプル情報を除去
        Cursor cursor = null;
        // Rows are collected into memory first because the loop below updates and deletes the
        // tables being read. Modifying them while the first cursor is still open would interfere
        // with its iteration.
        ArrayList<String[]> sampleDataList = new ArrayList<>();
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(sampleStatement.toString(), null);
            StringBuilder whereBook = new StringBuilder()
                    .append("title_id")
                    .append("=? and ")
                    .append("vol_no")
                    .append("=? ");
            StringBuilder whereShelf = new StringBuilder()
                    .append("title_id")
                    .append("=? and ")
                    .append("vol_no")
                    .append("=? and ")
                    .append("shelf_id")
                    .append("= ? ");

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    try {
                        String titleId = cursor.getString(cursor.getColumnIndex("title_id"));
                        String volNo = cursor.getString(cursor.getColumnIndex("vol_no"));
                        sampleDataList.add(new String[]{
                                cursor.getString(cursor.getColumnIndex("sample_contents_id")),
                                titleId,
                                volNo,
                                cursor.getString(cursor.getColumnIndex("image_url"))
                        });
                        // レコード削除はサンプル取得が終わってから
                    } catch (Exception e) {
                        // ignore
                    }
                } while (cursor.moveToNext());
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }

            // All updates and deletes for every sample run in one transaction. Only an
            // SQLException is caught. If it is thrown, setTransactionSuccessful is skipped and
            // endTransaction in finally rolls back every change made so far.
            database.beginTransaction();
            // 所持しているサンプルをチェック
            for (int j = 0; j < sampleDataList.size(); j++) {
                String contentsId = sampleDataList.get(j)[0];
                String titleId = sampleDataList.get(j)[1];
                String vol = sampleDataList.get(j)[2];
                String imageUrl = sampleDataList.get(j)[3];
                cursor = database.rawQuery(selectHistoryShelf.toString(), new String[]{titleId, vol});
                // This starts true and becomes false as soon as any other shelf holding this
                // volume is the history shelf. It is only consulted when at least one other shelf
                // exists.
                boolean isInOtherShelf = true;          // 履歴の本棚に存在しないか
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        if (cursor.getInt(cursor.getColumnIndex("shelf_id")) == historyShelfId) {
                            isInOtherShelf = false;
                        }
                    } while (cursor.moveToNext());

                    // The volume row stays because a non-history shelf still uses it. Only the
                    // sample fields return to their empty state: null ids and paths, -1 sizes, a
                    // normal status and viewer flag 0.
                    if (isInOtherShelf) {
                        // 履歴以外の本棚に存在するのであれば、サンプルデータだけを消去する
                        ContentValues values = new ContentValues();
                        values.putNull("sample_contents_id");
                        values.put("sample_file_size", "-1");
                        values.put("sample_download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
                        values.put("sample_downloaded_size", -1);
                        values.putNull("sample_contents_length");
                        values.putNull("sample_etag");
                        values.putNull("sample_log_sequence");
                        values.put("sample_viewer_flg", 0);
                        values.putNull("sample_save_location_path");
                        database.update("book_title_volume", values, whereBook.toString(), new String[]{titleId, vol});
                    }
                } else {
                    // With no other shelf holding the volume, the row is always deleted. Its
                    // thumbnail is kept only when the caller's history list has an entry matching
                    // the title id, volume number and image URL exactly.
                    boolean isHit = false;      // 保有中のサンプルが履歴内にあるのかどうかのフラグ
                    for (int x = 0; x < historyList.size(); x++) {
                        if (historyList.get(x).getTitleID().equals(titleId)
                                && historyList.get(x).getVolumeNumber().equals(vol)
                                && historyList.get(x).getImageURL().equals(imageUrl)) {
                            // タイトルID・巻・画像URLが一致した場合、今後の処理くぐらない
                            isHit = true;
                            break;
                        }
                    }

                    if (!isHit) {
                        BookFileHelper.getInstance(context);
                        BookFileHelper.deleteCacheImageFilesFile(database, contentsId, true);
                    }
                    database.delete("book_title_volume", whereBook.toString(),
                            new String[]{titleId, vol});
                }
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }

                // 最後に本棚においてあるデータを削除
                database.delete("book_shelf_relation", whereShelf.toString(),
                        new String[]{titleId, vol, String.valueOf(sampleShelfId)});
            }
            database.setTransactionSuccessful();
        } catch (SQLException sqle) {
            Logger2.error();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (null != database) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Builds a shelf from the free-reading list for the given home id, ordered by
     * list_group_order. An empty result still sets an empty list, so getSmallBooks is never left
     * unset by this method.
     */
    public synchronized BookShelfModel getBookShelf(int shelfId)
            throws DatabaseException {

        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(context);
        }
        BookShelfModel model = new BookShelfModel();
        ArrayList<BookTitleModelSmall> bookSmalls = new ArrayList<>();
        String[] sqlArgs = new String[]{Integer.toString(shelfId)};
        Cursor cursor = null;
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            String stmt =
                    "SELECT "
                            + "bt.title_id"
                            + ", bt.vol_no"
                            + ", bt.freader"
                            + ", bt.related_pay_title_id"
                            + ", bt.has_series"
                            + ", bt.sequel_arrival"
                            + ", bt.read_expiration"
                            + ", bt.supported"
                            + " , bt.contents_id"
                            + ", bt.viewer_flg"
                            + ", bt.download_file_format_type"
                            + ", bt.download_file_last_modified"
                            + ", bt.file_redownload_alert_status"
                            + ", bt.current_file_format_type"
                            + ", bt.current_file_last_modified"
                            + " , bt.title_name"
                            + ", bt.image_url"
                            + " FROM "
                            + "book_title_volume bt, "
                            + "book_free_reading bfr "
                            + "WHERE bfr.home_id = ? "
                            + "  AND bfr.title_id = bt.title_id "
                            + "  AND bfr.vol_no"
                            + " = bt.vol_no"
                            + " ORDER BY bfr.list_group_order asc";

            cursor = database.rawQuery(stmt, sqlArgs);
            if (null != cursor && cursor.getCount() > 0) {
                BookTitleModelSmall.ColumnIndex columnIndex = new BookTitleModelSmall.ColumnIndex(cursor);

                cursor.moveToFirst();
                // Shelf-level fields are read from the first row, before the loop that reads every
                // row, including the first, as a title.
                readShelfModel(cursor, model);
                for (int i = 0; i < cursor.getCount(); i++) {
                    BookTitleModelSmall bookTitleModelSmall = new BookTitleModelSmall();
                    readSmallTitle(cursor, bookTitleModelSmall, columnIndex, false);
                    // Every entry gets the same placeholder contents id and no read expiration,
                    // whatever the row held.
                    bookTitleModelSmall.setContentsID("DUMMY_CONTENTS");
                    bookTitleModelSmall.setRead_expiration(null);
                    bookSmalls.add(bookTitleModelSmall);
                    cursor.moveToNext();
                }
                model.setSmallBooks(bookSmalls);
            } else {
                model.setSmallBooks(bookSmalls);
            }
        } catch (SQLException e) {
            // Database errors are rethrown wrapped, unlike most methods here, which only log them.
            throw new DatabaseException((Throwable) e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * サンプルを削除する.
     */
    public void removeSampleContents(String contentsId) throws ServerException, DatabaseException {
        // The storage directories are resolved before any query, so their exceptions reach the
        // caller even when the content is not found.
        LinkedHashMap<String, OwnerType> map = CommonEnvironment.getStorageDirectories(context);

        // サンプルの本棚を特定する
        int sampleShelfId = findShelfIdByType(8);

        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(context);
        }

        // 指定したコンテンツを取得する
        StringBuffer statement = new StringBuffer(
                "select "
                        + "bt.title_id, "
                        + "bt.vol_no, "
                        + "bsr.shelf_id"
                        + " from "
                        + "book_title_volume bt, "
                        + "book_shelf_relation bsr"
                        + " where "
                        + "bsr.shelf_id IN ("
        ).append(sampleShelfId)
                .append(") and "
                        + "bsr.title_id = "
                        + "bt.title_id and "
                        + "bsr.vol_no = "
                        + "bt.vol_no and "
                        + "bt.sample_contents_id = "
                        + "? "
        );
        Cursor cursor = null;
        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(statement.toString(), new String[]{String.valueOf(contentsId)});
            // If the content is a sample on the sample shelf, its history-shelf link and files are
            // removed and its download state reset, while the volume row stays. Otherwise the
            // whole contents volume is removed. Only the first matching row is used.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String tid = cursor.getString(cursor.getColumnIndex("title_id"));
                String vol = cursor.getString(cursor.getColumnIndex("vol_no"));

                // 履歴の本棚IDを取得
                int historyId = findShelfIdByType(2);

                // 履歴の本棚からデータを削除
                String sampleWhereClause = "title_id"
                        + " =? and "
                        + "vol_no"
                        + " =? and "
                        + "shelf_id"
                        + " =?";
                String[] selectionArgs = new String[]{tid, vol, String.valueOf(historyId)};

                database.delete("book_shelf_relation", sampleWhereClause, selectionArgs);

                BookFileHelper fileHelper = BookFileHelper.getInstance(context);
                fileHelper.clearContentFile(contentsId, map);

                resetDownloadState(contentsId);
            } else {
                removeContentsVolume(contentsId, map);
            }
        } catch (SQLException sqle) {
            // SQL errors during removal are swallowed after a trace, so the caller cannot tell
            // removal failed.
            Logger2.trace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized int saveShelf(BookShelfModel shelf, int shelf_id)
            throws DatabaseException {
        if (null == dbHelper) {
            dbHelper = new DatabaseHelper(context);
        }
        String lastInsertStatement = "select last_insert_rowid()";

        ContentValues values = new ContentValues();
        Cursor cursor = null;
        int result = -1;
        if (shelf_id == -1) {
            int maxId = -1;
            String maxStatement = "select max(shelf_id) from book_shelf";
            // For new shelves the id is read back with max(shelf_id) instead of
            // last_insert_rowid(). The returned value is therefore the highest shelf id after the
            // insert.
            lastInsertStatement = maxStatement;
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(maxStatement, null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxId = (int) cursor.getInt(0);
                cursor.close();
            }
            if (shelf.getAttribute() == BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL
                    && shelf.getDefault() != 1 && 10 >= ((maxId + 1))) {
                values.put("shelf_id", 10);
            }
        } else {
            values.put("shelf_id", shelf_id);
        }
        values.put("shelf_name", shelf.getShelfName());
        values.put("shelf_attribute", shelf.getAttribute().toString());
        values.put("shelf_icon", shelf.getIcon());
        values.put("default_flg", shelf.getDefault());
        values.put("sort", shelf.getSort());
        values.put("sort_mode", shelf.getSortMode());
        values.put("user_list_order", shelf.getUserListOrder());
        values.put("has_lock", shelf.getHasLock());

        try {
            if (null == database) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            // insert returns -1 on failure, so result stays -1. The transaction is still marked
            // successful because nothing was written.
            if (0 < database.insert("book_shelf", null, values)) {
                cursor = database.rawQuery(lastInsertStatement, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = (int) cursor.getInt(0);
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException((Throwable) e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != database) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
        return result;
    }

    // Both backup tables must be restored; otherwise the collected errors are thrown
    public void restoreFromBackup() throws DatabaseException {
        StringBuilder errorBuffer = new StringBuilder();
        boolean restored = false;
        try {
            copyAndDropTable("book_title_volume_backup", "book_title_volume");
            restored = true;
        } catch (DatabaseException e) {
            errorBuffer.append("[" + e.getMessage() + "]");
        }
        boolean shelfRestored = false;
        try {
            copyAndDropTable("book_shelf_backup", "book_shelf");
            shelfRestored = true;
        } catch (DatabaseException e) {
            errorBuffer.append("[" + e.getMessage() + "]");
        }
        if (!restored || !shelfRestored) {
            throw new DatabaseException(errorBuffer.toString());
        }
    }

    public void copyAndDropTable(String sourceTable, String targetTable) throws DatabaseException {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            if (tableExists(database, targetTable)) {
                database.execSQL("DELETE FROM " + targetTable);
            }

            database.execSQL("INSERT INTO " + targetTable + " SELECT * FROM " + sourceTable);

            database.execSQL("DROP TABLE " + sourceTable);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    public int getMaxVolumeNo(String aTitleId, String aTable) {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;
        int maxVolNo = 0;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            String[] columns = new String[] { "ifnull(max(vol_no),0) as vol_no" };
            String whereArg = "title_id = ?";
            String[] whereArgs = new String[] { aTitleId };

            cursor = database.query(aTable, columns, whereArg, whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxVolNo = Integer.valueOf(cursor.getString(cursor.getColumnIndex("vol_no")));
            }
        } catch (SQLException e) {
            TraceLog.error(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxVolNo;
    }

    public void insertFreeReadingIfAbsent(final String titleId, final String volNo) {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery("SELECT * FROM book_free_reading WHERE title_id = ? AND vol_no = ?", new String[] { titleId, volNo });
            if ((cursor != null) && (cursor.getCount() > 0)) {
                return;
            } else {
                database.beginTransaction();
                StoreSearchModel model = new StoreSearchModel(-1);
                model.setTitleID(titleId);
                model.setVolNo(volNo);
                model.setPrice("0");
                model.setPromoFlg("1");
                insertFreeReadingIfAbsent(database, model, 0);
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            TraceLog.error(e);
        } finally {
            if ((database != null) && (database.inTransaction())) {
                database.endTransaction();
            }
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    public void saveSampleHistory(ArrayList aHistoryModels, boolean aAutomatic) {
        syncSampleVolumes(aHistoryModels);

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String titleId = null;
        String volNo = null;
        Cursor cursor = null;
        ArrayList sampleTitles = new ArrayList();
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();
            for (Iterator iterator = aHistoryModels.iterator(); iterator.hasNext();) {
                HistoryModel historyModel = (HistoryModel) iterator.next();

                if ((historyModel.getHas_sample() == null) || (!historyModel.getHas_sample().equals("1"))) {
                    continue;// skip entries without a sample
                }

                String query = new String("SELECT * FROM book_title_volume WHERE (title_id = ? AND vol_no = ? AND purchase_date IS NOT NULL) "
                                          + "   OR (sample_contents_id = ?) ");
                cursor = database.rawQuery(query, new String[] { historyModel.getTitleID(), historyModel.getVolumeNumber(), historyModel.getContents_id() });

                if (cursor.getCount() == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("category_id", Integer.valueOf(0));
                    contentValues.put("title_id", historyModel.getTitleID());
                    contentValues.put("vol_no", historyModel.getVolumeNumber());
                    if (!StringUtil.isBlank(historyModel.getTitle())) {
                        contentValues.put("title_name", historyModel.getTitle());
                    }
                    if (!StringUtil.isBlank(historyModel.getTitle_vol_name())) {
                        contentValues.put("title_vol_name", historyModel.getTitle_vol_name());
                    }
                    if (!StringUtil.isBlank(historyModel.getVol_name())) {
                        contentValues.put("vol_name", historyModel.getVol_name());
                    }
                    contentValues.put("disp_order", Integer.valueOf(historyModel.getDispOrder()));
                    if (!StringUtil.isBlank(historyModel.getTitle_kana())) {
                        contentValues.put("title_kana", historyModel.getTitle_kana());
                    }
                    if (!StringUtil.isBlank(historyModel.getAuthorName())) {
                        contentValues.put("author_name", historyModel.getAuthorName());
                    }
                    if (!StringUtil.isBlank(historyModel.getAuthor_name_kana())) {
                        contentValues.put("author_name_kana", historyModel.getAuthor_name_kana());
                    }
                    if (!StringUtil.isBlank(historyModel.getImageURL())) {
                        contentValues.put("image_url", historyModel.getImageURL());
                    }
                    if (!StringUtil.isBlank(historyModel.getPublisher_name())) {
                        contentValues.put("publisher_name", historyModel.getPublisher_name());
                    }
                    if (!StringUtil.isBlank(historyModel.getPublish_type_id())) {
                        contentValues.put("publish_type", historyModel.getPublish_type_id());
                    }
                    if (historyModel.getPublish_type_id().equals("2")) {
                        contentValues.put("order_by_genre", "2");
                    } else if (historyModel.getPublish_type_id().equals("3")) {
                        contentValues.put("order_by_genre", "1");
                    } else if (historyModel.getPublish_type_id().equals("4")) {
                        contentValues.put("order_by_genre", "4");
                    } else if (historyModel.getPublish_type_id().equals("5")) {
                        contentValues.put("order_by_genre", "3");
                    }
                    contentValues.put("page_num", Integer.valueOf(historyModel.getPage_num()));
                    if (!StringUtil.isBlank(historyModel.getReport_param())) {
                        contentValues.put("report_param", historyModel.getReport_param());
                    }
                    if (!StringUtil.isBlank(historyModel.getReleaseDate())) {
                        contentValues.put("dt_open", historyModel.getReleaseDate());
                    }
                    if (!StringUtil.isBlank(historyModel.getCloseDate())) {
                        contentValues.put("dt_close", historyModel.getCloseDate());
                    }
                    if (!StringUtil.isBlank(historyModel.getFreader())) {
                        contentValues.put("freader", historyModel.getFreader());
                    }
                    if (!StringUtil.isBlank(historyModel.getRead_expiration())) {
                        contentValues.put("read_expiration", historyModel.getRead_expiration());
                    }
                    if (!StringUtil.isBlank(historyModel.getSupported())) {
                        contentValues.put("supported", historyModel.getSupported());
                    }
                    contentValues.put("restrict_num", Integer.valueOf(historyModel.getRestrictNumber()));
                    if (!StringUtil.isBlank(historyModel.getLastModified())) {
                        contentValues.put("last_modified", historyModel.getLastModified());
                    }
                    contentValues.put("sample_contents_id", historyModel.getContents_id());
                    contentValues.put("sample_file_size", historyModel.getFile_size());
                    contentValues.put("current_sample_file_format_type", Integer.valueOf(historyModel.getCurrentFileFormatTypeFormatType().getFormatType()));
                    contentValues.put("current_sample_file_last_modified", historyModel.getCurrentFileLastModified());

                    if (database.insert("book_title_volume", "", contentValues) < 0L) {
                        ContentValues updateValues = new ContentValues();
                        if (hasVolumeName(historyModel.getTitleID(), historyModel.getVolumeNumber()))
                            updateValues.put("title_vol_name", historyModel.getTitle_vol_name());
                        updateValues.put("sample_contents_id", historyModel.getContents_id());
                        updateValues.put("sample_file_size", historyModel.getFile_size());
                        updateValues.put("current_sample_file_format_type",
                                         Integer.valueOf(historyModel.getCurrentFileFormatTypeFormatType().getFormatType()));
                        updateValues.put("current_sample_file_last_modified", historyModel.getCurrentFileLastModified());

                        database.update("book_title_volume", updateValues, "title_id = ? AND vol_no = ?",
                                        new String[] { historyModel.getTitleID(), historyModel.getVolumeNumber() });
                    }
                    sampleTitles.add(new String[] { historyModel.getTitleID(), historyModel.getVolumeNumber() });
                }

                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            TraceLog.error(e);
        } finally {
            if ((database != null) && (database.inTransaction())) {
                database.endTransaction();
            }
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }

        int shelfId = getRecommendShelfId();

        int sampleIndex = 0;
        if (aAutomatic && (sampleTitles.size() > 0)) {
            titleId = (String) ((String[]) sampleTitles.get(0))[0];
            volNo = (String) ((String[]) sampleTitles.get(0))[1];
            saveVolume(getSampleShelfId(), titleId, volNo);

            FirstGuidanceState guidanceState = FirstGuidanceState.getInstance();
            guidanceState.pendingState = getSampleShelfId();
            PreferenceManager2.getInstance().putInt("first_guidance_target_shelf", guidanceState.pendingState,
                                                        PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            guidanceState.stateText = (String) ((String[]) sampleTitles.get(0))[0];
            PreferenceEditor.putString(PreferenceManager2.getInstance(), "first_guidance_target_title", guidanceState.stateText,
                                          PreferenceKey.FIRST_GUIDANCE_PREFERNCE,
                                          PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            guidanceState.stateLabel = (String) ((String[]) sampleTitles.get(0))[1];
            PreferenceManager2.getInstance().putString("first_guidance_target_volume", guidanceState.stateLabel,
                                                          PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            FirstGuidanceState.copyRecommendToSample();
            sampleIndex = 1;
        }
        for (int i = sampleIndex; i < sampleTitles.size(); i++) {
            titleId = (String) ((String[]) sampleTitles.get(i))[0];
            volNo = (String) ((String[]) sampleTitles.get(i))[1];
            saveVolume(shelfId, titleId, volNo);
        }
    }

    public void updateLogSequence(String contentsId, String logSequence) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String whereArg = "contents_id=?";
        String[] whereArgs = new String[] { contentsId };

        ContentValues logSequenceValues = new ContentValues();
        logSequenceValues.put("log_sequence", logSequence);
        ContentValues sampleLogSequenceValues = new ContentValues();
        sampleLogSequenceValues.put("sample_log_sequence", logSequence);
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();

            database.update("book_title_volume", logSequenceValues, whereArg, whereArgs);

            whereArg = "sample_contents_id=?";
            database.update("book_title_volume", sampleLogSequenceValues, whereArg, whereArgs);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }

        TraceLog.flush();
    }

    public synchronized ArrayList getLockedShelfIds() throws DatabaseException {
        ArrayList shelfIds = new ArrayList();

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String whereArg = "has_lock=?";
        String[] whereArgs = new String[] { String.valueOf(1) };
        String[] columns = new String[] { "shelf_id" };

        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.query("book_shelf", columns, whereArg, whereArgs, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    shelfIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("shelf_id"))));
                }
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return shelfIds;
    }

    public int[] getMarkerRevisions(String titleId, String volNo) {

        int[] rvIds = new int[2];

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        String[] whereArgs = new String[] { titleId, volNo };
        String query = "select bm.marker_revision, bm.marker_update_flg from book_marker bm, book_title_volume bt where bt.title_id = ? and bt.vol_no = ? and bm.title_id = bt.title_id and bm.vol_no = bt.vol_no order by bm.marker_id desc";

        Cursor c = null;
        try {
            c = database.rawQuery(query, whereArgs);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                rvIds[0] = c.getInt(c.getColumnIndex("marker_revision"));
                rvIds[1] = c.getInt(c.getColumnIndex("marker_update_flg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return rvIds;
    }

    public boolean isStatusNormal(String aTitleId, String aVolNo) {

        String[] columns = new String[] { "download_status" };

        String[] whereArgs = new String[] { aTitleId, aVolNo };

        boolean status = false;

        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.query("book_title_volume", columns, volumeWhere, whereArgs, "", "", "");

            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                String downloadStatus = cursor.getString(cursor.getColumnIndex("download_status"));
                status = BookTitleModel.STATUS.STATUS_NORMAL.toString().equals(downloadStatus);
            }
        } catch (SQLException e) {
            TraceLog.error(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return status;
    }

    public synchronized boolean isVolumeOnShelf(int aShelfId, String aTitleId, String aVolNo) throws DatabaseException {
        if (TraceLog.enabled) {
            TraceLog.flush();
        }

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String query = "select count(*)    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr";
        if (aShelfId == getFreeReadingShelfId()) {
            query = query + ", book_free_reading bfr";
        }

        query = query + "   where bs.shelf_id = bsr.shelf_id          and bsr.title_id = bt.title_id         and bsr.vol_no = bt.vol_no         and bt.title_id = ?         and bt.vol_no = ?         and bsr.shelf_id = ?";

        if (aShelfId == getFreeReadingShelfId()) {
            query = query + "         and bt.title_id = bfr.title_id         and bt.vol_no = bfr.vol_no         and bfr.reading_date is not null";
        }

        String[] whereArgs = new String[] { String.valueOf(aTitleId), String.valueOf(aVolNo), String.valueOf(aShelfId) };

        Cursor cursor = null;
        int count = -1;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.rawQuery(query, whereArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++)
                    count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (TraceLog.enabled) {
            TraceLog.flush();
        }

        return count > 0;
    }

    public synchronized int getDownloadStatusOrdinal(String aTitleId, String aVolNo, String aShelfId) {
        try {
            int status = -1;

            int dlShelfId = 0;
            try {
                dlShelfId = Integer.parseInt(aShelfId);
            } catch (Exception e) {
                return status;
            }

            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }

            int recommendShelfId = getRecommendShelfId();
            int sampleShelfId = getSampleShelfId();

            String query = "select bt.download_status, bt.sample_download_status, bt.promotion_sample "
                           + "   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr   "
                           + "where bs.shelf_id = bsr.shelf_id          and bsr.title_id = bt.title_id"
                           + "         and bsr.vol_no = bt.vol_no         and bt.title_id = ?"
                           + "         and bt.vol_no = ?         and bsr.shelf_id = ?";
            String[] whereArgs = new String[] { String.valueOf(aTitleId), String.valueOf(aVolNo), String.valueOf(aShelfId) };
            Cursor cursor = null;
            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                cursor = database.rawQuery(query, whereArgs);

                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    if ((dlShelfId != sampleShelfId) && (dlShelfId != recommendShelfId)) {
                        status = BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))).ordinal();
                    } else {
                        status = BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("sample_download_status"))).ordinal();
                    }
                }
            } catch (SQLException e) {
                throw new DatabaseException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return status;
        } catch (Throwable thrown) {
            // passes the checked DatabaseException on without declaring it
            throw sneakyThrow(thrown);
        }
    }

    public synchronized void lockShelves(ArrayList aShelfIds) throws DatabaseException {
        if (aShelfIds.size() == 0) {
            return;
        }

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();

            for (Iterator iterator = aShelfIds.iterator(); iterator.hasNext();) {
                int shelfId = ((Integer) iterator.next()).intValue();
                ContentValues data = new ContentValues();
                data.put("has_lock", Integer.valueOf(1));
                String whereArg = "shelf_id=" + shelfId;
                database.update("book_shelf", data, whereArg, null);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    // Copies the title's publisher name onto its listed not-purchased volumes
    public void updateNotPurchasedPublisher(StringBuffer volNos, String titleId) {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        String query = "select vol_no from book_title_not_purchase where title_id = ?  and vol_no in " + volNos.toString();
        Cursor cursor = database.rawQuery(query, new String[] { titleId });
        try {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("publisher_name", ((BookTitleModel) getBookTitleModels(titleId, false, 1).get(0)).getCompany());
                database.update("book_title_not_purchase", values, "title_id = ?", new String[] { titleId });
            }
        } catch (Exception e) {
            return;
        } finally {
            cursor.close();
        }
    }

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
        sql.append(" FROM book_title_volume btv, book_shelf_relation bsr, book_shelf bs ").append("WHERE btv.title_id = bsr.title_id ").append("and btv.vol_no = bsr.vol_no ").append("and bsr.shelf_id = bs.shelf_id ");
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
                    root
                            + File.separator + subDirectory);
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
                    BookFileHelper.getInstance(this.context).deleteFile(contentDir);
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
                        BookFileHelper.getInstance(this.context).clearContentFile(sampleCont, storageDirs);
                        BookFileHelper.getInstance(this.context).deleteEditionFile(this.context, sampleCont);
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

    /**
     * アプリのデータを初期化する.
     **/
    public final void resetApp()
    {
        String shelfName = null;

        String libraryDir = CommonEnvironment.getExternalRootPath();

        final Runtime shelf_runtime = Runtime.getRuntime();
        LinkedHashMap<String , OwnerType> map = CommonEnvironment.getStorageDirectories(context);
        Iterator iterator = map.keySet().iterator();
        File shelfFile = null;
        // 内部ストレージの書籍とサンプルファイルを削除する
        // 外部ストレージの書籍とサンプルファイルを削除する
        while(iterator.hasNext()){
            String key = (String)iterator.next();
            if(map.get(key) == OwnerType.INTERNAL) {
                shelfFile = new File(key);

                String[] fileNameList = shelfFile.list();

                // A null listing means the directory is missing or unreadable, and the whole root
                // is skipped rather than treated as an error.
                if(fileNameList != null) {
                    final String[] escapeWord = context.getResources().getStringArray(R.array.bookcase_leave_file);
                    // リストに該当しないファイル、フォルダを削除する
                    for (int index = 0; index < fileNameList.length; index++) {
                        boolean isDeleteFile = true;
                        for (String noDeleteFile : escapeWord) {
                            if (noDeleteFile.equals(fileNameList[index])) {
                                isDeleteFile = false;
                                break;
                            }
                        }
                        if (isDeleteFile) {
                            // The full path is built from the storage root plus the entry name;
                            // the name is passed as a single argv element, so spaces in it do not
                            // split the command.
                            shelfName = shelfFile + File.separator + fileNameList[index]; // フルパス
                            try {
                                // Each entry not named in the bookcase_leave_file resource array
                                // is removed recursively with an external rm -R process; exec only
                                // starts the process and does not wait for it, so the deletion may
                                // still be running when the database reset below begins.
                                shelf_runtime.exec(new String[] {"rm", "-R", shelfName});
                            } catch (IOException e) {
                                Logger2.logError(e);
                            }

                        }
                    }
                }
            }
            else {
                // 外部ストレージはアプリのディレクトリ配下のみ削除する
                shelfFile = new File(key,libraryDir);

                String[] fileNameList = shelfFile.list();
                // list() returns null when the directory does not exist or cannot be read; in that
                // case nothing is deleted and the loop moves on to the next storage root.
                if(fileNameList != null) {
                    // ファイル、フォルダを削除する
                    for (int index = 0; index < fileNameList.length; index++) {
                        shelfName = shelfFile + File.separator + fileNameList[index]; // フルパス
                        try {
                            shelf_runtime.exec(new String[] {"rm", "-R", shelfName});
                        } catch (IOException e) {
                            Logger2.logError(e);
                        }
                    }
                }
            }
        }



        // データベースの書籍を削除する
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        // データベースの初期化
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        // 棚のソート順を元に戻すため
        String updateNormalShelfOrder =
                "update book_shelf set sort = 1 where shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'";
        String updateSampleShelfOrder =
                "update book_shelf set sort = 3 where shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString() + "'";
        try {
            // All table deletions and the shelf sort resets run in one transaction so the book,
            // relation and shelf tables are cleared together; if any statement throws,
            // endTransaction is never reached and the error is only logged.
            database.beginTransaction();
            // 書籍情報データベースを全削除する
            database.execSQL("delete from book_title_volume;");

            // bookmarkテーブルリセット
            database.execSQL("delete from bookmarks;");
            // 読書中情報をクリア
            database.execSQL("delete from reading_book;");

            // シェルフとの紐付を削除する
            database.execSQL("delete from book_shelf_relation;");
            // デフォルト以外の通常棚を削除する
            database.execSQL("delete from book_shelf where shelf_attribute like '%NORMAL' and default_flg<>1;");

            // マーカー情報をクリア
            database.execSQL("delete from book_marker;");

            // 未購入情報をクリア
            database.execSQL("delete from book_title_not_purchase;");

            // The normal shelf is put back to sort 1 and the sample shelf to sort 3, which
            // restores the initial shelf ordering once the extra shelves are gone.
            database.execSQL(updateNormalShelfOrder); // 通常棚のソート順を元に戻す
            database.execSQL(updateSampleShelfOrder); // サンプルの棚のソート順を戻す

            database.setTransactionSuccessful();
            database.endTransaction();
        }
        catch (Exception ex){
            Logger2.logError(ex);
        }

        // 棚のリビジョンを初期化する
        saveShelfRevision("0", "0");


        ShelfState shelfState = new ShelfState(0);
        // 初回同期実施済みフラグOFF
        shelfState.setConfirmedSync(false);
        // 棚再構築の実施
        shelfState.logout();

        // The pending asynchronous content and physical removal flags are cleared; otherwise a
        // removal left over from before the reset could resume against the empty shelf.
        ShelfState.setRemoveContentsAsyncRecovery(false);
        ShelfState.setRemoveContentsAsync(false);
        ShelfState.setRemovePhysicalAsyncRecovery(false);
        ShelfState.setRemovePhysicalAsync(false);


        //削除フラグクリア
        ReadingHistory data = new ReadingHistory();
        // Each reading history store is marked deleted and then has its delete flag cleared, which
        // empties it while leaving no pending delete behind; the default store and the
        // LAST_PREFERNCE store are handled the same way.
        data.markDeleted();
        data.clearDeleteFlag();

        data = new ReadingHistory(PreferenceSource.LAST_PREFERNCE);
        data.markDeleted();
        data.clearDeleteFlag();

        // レコメンド実行日リセット
        RecommendRequest.saveRecommend(-1, -1,RecommendType.SAMPLE);
        RecommendRequest.saveRecommend(-1, -1,RecommendType.OLD);

        //WEB棚・ストア入手済み履歴同期情報をリセット
        HistoryAcquisition bc = new HistoryAcquisition();
        bc.resetAcquisitionDate(); // 最終取得日
        // The in-memory count and the stored history_count are both set to the empty string so the
        // two stay in agreement after the reset.
        HistoryAcquisition.historyCount = "";	// ローカル件数を初期化
        PreferenceManager2.getInstance().putString("history_count", HistoryAcquisition.historyCount, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        bc.setHasNewVolume(false);	// 新刊フラグ
        bc.setActionBarBadge(false);

        // 使い捨てモード状態のリセット
        new DisposableAcquisition();
        // The acquisition date is written as the epoch start in +0900 form and then read back into
        // the static field, so memory and storage hold the same value.
        PreferenceManager2.getInstance().putString("disposable_acquisition_date", "19700101T000000+0900"
                , PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        DisposableAcquisition.disposableAcquisitionDate = PreferenceManager2.getInstance().getString2("disposable_acquisition_date", "19700101T000000+0900"
                , PreferenceKey.SHELF_PREFERNCE);

        // クーポンモードプリファレンス破棄
        CouponPreferences.getInstance();
        PreferenceManager2.getInstance().putString("coupon_mode_start_date", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("coupon_mode_state", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("title_id", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("vol_no", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_id", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_name", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_start", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_end", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_value", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_unit", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_price", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("price", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("discount_price", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("discount_end_date", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("ui_label", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("comment", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("stop_flg", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putBoolean("provisional_user", false, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.COUPON_PREFERENCE);

        //ダウンロード通知フラグをクリア
        DownloadSettings.instance.setNoticeEnabled(this.context, false);

        //ロック情報をクリア
        LockSettings.getInstance();
        Context settingContext = context;
        // The lock flag and the lock value are reset under keys read from string resources, so the
        // resource entries must stay in step with LockSettings.
        PreferenceManager2.getInstance().putBoolean(settingContext.getString(2131820842), false, PreferenceKey.LOCK_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putString(settingContext.getString(2131820847), "", PreferenceKey.LOCK_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.LOCK_SHELF_PREFERNCE);

        // 巻情報のプリファレンスをクリア
        PreferenceManager2.getInstance().clearPreferences(PreferenceKey.TITLE_VOLUME_PREFERENCE);

        // Cookieをクリア
        WebViewUtil.cleanCookies();

        AppConfig config = AppConfig.getInstance();    // UUIDの再作成
        // A new random UUID replaces the installation identifier in both the config object and the
        // stored preference, so log entries after the reset cannot be linked to earlier ones.
        config.uuid = UUID.randomUUID().toString();
        PreferenceManager2.getInstance().putString("app_uuid", config.uuid, PreferenceKey.KINESIS_LOG_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.KINESIS_LOG_PREFERENCE);
        AppConfig.removeLog(8);
        AppConfig.removeLog(9);

        // リファラーIDをクリア
        FirstGuidanceState.getInstance();
        PreferenceManager2.getInstance().putString("referrer_id", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        // First guidance is marked complete after the referrer is cleared, so the guidance flow is
        // not shown again after the reset.
        FirstGuidanceState.getInstance().completeFirstGuidance();

        // ソート設定を初期化
        SortSettings.getInstance();
        // These are the default sort values for each list; they must match the defaults
        // SortSettings uses, or the screen will show a different order after the reset than on a
        // fresh install.
        PreferenceManager2.getInstance().putInt("sort_search_shelf", 1, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_search_store", 14, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_downloaded_books", 13, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_add_books", 1, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_bookmark_shelf", 1, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_unpurchased_sequel_books", 17, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SORT_SHELF_PREFERNCE);

        // 書棚の表示をデフォルトに
        HomeAdapterConfig.getInstance(this.context).initDataEditHome();
        // ビューアー設定全削除
        Context viewerContext = this.context;
        try {
            // MODE_MULTI_PROCESS is used so a viewer running in another process sees these files
            // again on its next access.
            SharedPreferences sharedPreferences = viewerContext.getSharedPreferences("viewerPreference", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The viewer preferences are cleared key by key and committed, and the settings are
            // reloaded afterwards so the viewer picks up the defaults.
            for (String prefKey : sharedPreferences.getAll().keySet()) {
                editor.remove(prefKey);
            }
            editor.commit();
            // 以下のキーは残す
            String keepKey1 = viewerContext.getString(2131821533);
            String keepKey2 = viewerContext.getString(2131821241);
            String keepKey3 = viewerContext.getString(2131821251);
            SharedPreferences subPreferences = viewerContext.getSharedPreferences("viewerSubPreference", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor subEditor = subPreferences.edit();
            for (String prefKey : subPreferences.getAll().keySet()) {
                // In the sub-preferences, show_viewershelf_announce and three resource-named keys
                // are kept, while every other key is removed.
                if (!"show_viewershelf_announce".equals(prefKey) && !keepKey1.equals(prefKey) && !keepKey2.equals(prefKey)
                        && !keepKey3.equals(prefKey)) {
                    subEditor.remove(prefKey);
                }
            }
            subEditor.commit();
            ViewerSettings.INSTANCE.loadSettings(viewerContext);
        }
        catch(Exception ex){
            Logger2.logError(ex);
        }
        // キャッシュファイルを削除する
        try {
            // キャッシュディレクトリ
            String photoDir = resources.getString("getBaseDir").trim() //$non-NLS-1$
                    + this.context.getPackageName()
                    + resources.getString("getThumnailDir").trim(); //$non-NLS-1$
            File file = new File(photoDir);

            // .copを削除
            {
                // Deletion failures for .cop, .udt and .bps files are ignored, so one failing
                // pattern does not stop the cleanup of the others or of the viewer tables.
                BookFileHelper.getInstance(this.context).removeFiles(file, "*.cop", false);
            }

            // .udtを削除
            {
                BookFileHelper.getInstance(this.context).removeFiles(file, "*.udt", false);
            }

            // BookmarkModelを全削除する
            DaoFactory.getInstance(this.context).getBookMarkForViewer().truncate();
            // BookParamModelを全削除する
            DaoFactory.getInstance(this.context).getBookConfig().truncate();

            // DEFAULT_PREFERENCE情報をクリア
            PreferenceManager2.getInstance().clearPreferences(PreferenceKey.DEFAULT_PREFERENCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.DEFAULT_PREFERENCE);


            // コピーしたbpsのファイルは削除する
            {
                BookFileHelper.getInstance(this.context).removeFiles(file, "*.bps", false);
            }
            AutoBookmark.clear(this.context);
        }
        catch(Exception ex){
            Logger2.logError(ex);
        }

        // セッションをクリア
        BookApi.session = null;

        // エラー文言の復元
        PreferenceManager2.getInstance().putBoolean("error_need_login", false, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        // The free-reading sync is the last step and runs against the freshly emptied database and
        // shelves.
        getInstance().syncFreeReadings();
    }

    /**
     * サンプル本棚の読込.
     *
     * @return アプリケーション内の本棚モデル
     * @throws DatabaseException SQLException発生時
     **/
    public final BookShelfModel loadSampleShelf()
        throws DatabaseException {

        // The order is fixed to purchase date, so only that branch of the switch below is ever
        // taken.
        final SortOrder order = SortOrder.ORDER_BY_PURCHASE_DATE;

        Logger2.trace();

        BookShelfModel shelfModel = null;

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("select bs.shelf_id, bs.shelf_name, bs.shelf_attribute");
        sb.append(", bt.title_id, bt.vol_no");
        sb.append(", bt.title_name, bt.title_kana, bt.author_name, bt.author_name_kana, bt.contents_id");
        sb.append(", bt.title_vol_name, bt.vol_name, bt.publisher_name, bt.image_url");
        sb.append(", bt.dt_open, bt.dt_close, bt.last_modified, bt.read_expiration, bt.publish_type");
        sb.append(", bt.file_size, bt.order_group, bt.purchase_date, bt.supported, bt.page_num, bt.restrict_num");
        sb.append(", bt.download_status, bt.contents_length, bt.etag, bt.category_id, bt.downloaded_size, bt.viewer_flg");
        sb.append(", bt.keep_flg, bt.keep_date, bt.log_sequence, bt.order_by_genre");
        sb.append(", bt.sample_file_size, bt.sample_contents_id, bt.sample_log_sequence, bt.sample_download_status");
        sb.append(", bt.current_sample_file_format_type, bt.current_sample_file_last_modified");
        sb.append(", bt.sample_download_file_format_type,bt.sample_download_file_last_modified");
        sb.append(", bt.sample_file_redownload_alert_status");
        sb.append(", bt.sample_contents_length, bt.sample_etag, bt.sample_downloaded_size, bt.sample_viewer_flg");
        sb.append(", bt.sample_save_location_path, bt.drm_type, bt.sample_drm_type");
        // This is an inner join over the shelf, relation and volume tables, so a shelf with no
        // related volumes returns no rows at all; in that case the shelf id and name are not set.
        sb.append("    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr");
        sb.append("    where bs.shelf_id = bsr.shelf_id");
        sb.append("      and bsr.title_id = bt.title_id");
        sb.append("      and bsr.vol_no = bt.vol_no");
        // The shelf attribute is passed as a bound argument rather than spliced into the SQL text.
        sb.append("      and bs.shelf_attribute = ? ");


        switch (order) {
            case ORDER_BY_TITLE_VOL_NO:
                sb.append(" order by bt.title_id,bt.disp_order,bt.vol_no ");
                break;
            case ORDER_BY_PURCHASE_DATE:
                // datetime() makes the purchase dates compare as times instead of plain text;
                // newest comes first.
                sb.append(" order by datetime(bt.purchase_date) desc ");
                break;
            case ORDER_BY_RELEASE_DATE:
                sb.append(" order by datetime(bt.dt_open) desc ");
                break;
            case ORDER_BY_KEEP_DATE:
                sb.append(" order by " + buildKeepDateSql("bt") + " desc ");
                break;
            case ORDER_BY_TITLE_KANA:
                sb.append(" order by bt.title_kana desc ");
                break;
            case ORDER_BY_AUTHOR_NAME_KANA:
                sb.append(" order by bt.author_name_kana desc ");
                break;
            case ORDER_BY_USER_SETTING:
                sb.append(" order by bsr.list_group_order desc ");
                break;
            default:
                break;
        }
        shelfModel = new BookShelfModel();
        ArrayList<BookTitleModel> books = new ArrayList<BookTitleModel>();
        Cursor cs = null;
        String [] args = {BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString()};
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cs = database.rawQuery(sb.toString(), args);

            // The shelf fields are read from the first row, since every row of the result belongs
            // to the same sample shelf.
            if (cs != null && cs.getCount() > 0) {
                cs.moveToFirst();
                shelfModel.setId(cs.getInt(0));
                shelfModel.setShelfName(cs.getString(1));
                shelfModel.setAttribute(BookShelfModel.SHELF_TYPE.valueOf(cs.getString(2)));
                // This loop must advance the cursor once per row, with moveToNext at the end of
                // each pass; a missing advance would read the same row getCount times.
                for (int i = 0; i < cs.getCount(); i++) {
                    BookTitleModel bookTitleModel = new BookTitleModel();
                    bookTitleModel.setTitleID(cs.getString(cs.getColumnIndex("title_id"))); // タイトルID
                    bookTitleModel.setTitle(cs.getString(cs.getColumnIndex("title_name"))); // タイトル
                    bookTitleModel.setImageURL(cs.getString(cs.getColumnIndex("image_url"))); // 画像URL

                    bookTitleModel.setAuthorName(cs.getString(cs.getColumnIndex("author_name"))); // 著者名
                    // On the sample shelf the contents id, status, size, length, etag, viewer flag
                    // and DRM fields come from the sample_ columns instead of the full-book
                    // columns.
                    bookTitleModel.setContentsID(cs.getString(cs.getColumnIndex("sample_contents_id"))); // コンテンツID
                    // valueOf throws IllegalArgumentException on an unknown status and
                    // NullPointerException on a null one, and neither is caught by the
                    // SQLException handler.
                    bookTitleModel.setStatus(BookTitleModel.STATUS.valueOf(cs.getString(cs.getColumnIndex("sample_download_status")))); // ステータス
                    bookTitleModel.setSize(cs.getInt(cs.getColumnIndex("sample_file_size"))); // 容量

                    bookTitleModel.setVolNo(cs.getString(cs.getColumnIndex("vol_no"))); // 巻数
                    bookTitleModel.setContentsName(cs.getString(cs.getColumnIndex("title_vol_name"))); // 巻名
                    if (cs.isNull(cs.getColumnIndex("sample_contents_length"))) {
                        bookTitleModel.setContentsLength(null);
                    }
                    else {
                        bookTitleModel.setContentsLength(cs.getLong(cs.getColumnIndex("sample_contents_length"))); // contentsLength
                    }
                    if (cs.isNull(cs.getColumnIndex("category_id"))) {
                        // Nulls are mapped to sentinels: category -1, downloaded size -1, viewer
                        // and keep flags 0, expiration and save path as an empty string.
                        bookTitleModel.setCategory_id(-1);
                    }
                    else {
                        bookTitleModel.setCategory_id(cs.getInt(cs.getColumnIndex("category_id")));
                    }
                    bookTitleModel.setVolName(cs.getString(cs.getColumnIndex("vol_name"))); // 巻名
                    bookTitleModel.setCompany(cs.getString(cs.getColumnIndex("publisher_name"))); // 出版社情報
                    if (cs.isNull(cs.getColumnIndex("sample_downloaded_size"))) {
                        bookTitleModel.setDownloaded_size(-1L);
                    }
                    else {
                        bookTitleModel.setDownloaded_size(cs.getInt(cs.getColumnIndex("sample_downloaded_size"))); // ダウンロード済みサイズ
                    }
                    bookTitleModel.setRelease_date(cs.getString(cs.getColumnIndex("dt_open"))); // 発売日

                    if (cs.isNull(cs.getColumnIndex("sample_viewer_flg"))) {
                        bookTitleModel.setViewer_flg(0);
                    }
                    else {
                        bookTitleModel.setViewer_flg(cs.getInt(cs.getColumnIndex("sample_viewer_flg"))); // viewer_flg
                    }
                    if (cs.isNull(cs.getColumnIndex("keep_flg"))) {
                        bookTitleModel.setKeep_flg(0);
                    }
                    else {
                        bookTitleModel.setKeep_flg(cs.getInt(cs.getColumnIndex("keep_flg"))); // keep_flg
                    }
                    bookTitleModel.setKeep_date(cs.getString(cs.getColumnIndex("keep_date"))); // keep_date
                    bookTitleModel.setEtag(cs.getString(cs.getColumnIndex("sample_etag"))); // ETag
                    if (cs.isNull(cs.getColumnIndex("read_expiration"))) {
                        bookTitleModel.setRead_expiration(""); // 有効期限
                    }
                    else {
                        bookTitleModel.setRead_expiration(cs.getString(cs.getColumnIndex("read_expiration"))); // 有効期限
                    }
                    bookTitleModel.setTitle_kana(cs.getString(cs.getColumnIndex("title_kana"))); // タイトル（かな）
                    bookTitleModel.setAuthor_name_kana(cs.getString(cs.getColumnIndex("author_name_kana"))); // 著者名（かな）
                    bookTitleModel.setPublish_type_id(cs.getString(cs.getColumnIndex("publish_type"))); // 出版形態
                    bookTitleModel.setSupported(cs.getString(cs.getColumnIndex("supported"))); // 対応区分
                    bookTitleModel.setPage_num(cs.getInt(cs.getColumnIndex("page_num"))); // ページ数
                    // 現在のサンプルのファイル情報
                    if( cs.isNull(cs.getColumnIndex("current_sample_file_format_type")) ) {
                        // When the format type is null the value falls back to
                        // EbookFormat.UNDEFINED, and the last-modified time stays null rather
                        // than 0.
                        bookTitleModel.setCurrentSampleFileFormatType(EbookFormat.UNDEFINED);
                    }
                    else {
                        bookTitleModel.setCurrentSampleFileFormatType(EbookFormat.of(cs.getInt(cs.getColumnIndex("current_sample_file_format_type")))); // 現在のサンプルのフォーマット区分
                    }
                    if( cs.isNull(cs.getColumnIndex("current_sample_file_last_modified")) ) {
                        bookTitleModel.setCurrentSampleFileLastModified(null);
                    }
                    else {
                        bookTitleModel.setCurrentSampleFileLastModified(cs.getLong(cs.getColumnIndex("current_sample_file_last_modified"))); // 現在のサンプルのLastModified
                    }
                    // ダウンロードするサンプルのファイル情報
                    if( cs.isNull(cs.getColumnIndex("sample_download_file_format_type")) ) {
                        bookTitleModel.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED);
                    }
                    else {
                        bookTitleModel.setSampleDownloadFileFormatType(EbookFormat.of(cs.getInt(cs.getColumnIndex("sample_download_file_format_type")))); // ダウンロードするサンプル区分
                    }
                    if( cs.isNull(cs.getColumnIndex("sample_download_file_last_modified")) ) {
                        bookTitleModel.setSampleDownloadFileLastModified(null);
                    }
                    else {
                        bookTitleModel.setSampleDownloadFileLastModified(cs.getLong(cs.getColumnIndex("sample_download_file_last_modified"))); // ダウンロードするサンプルのLastModified
                    }

                    // サンプル再ダウンロードお知らせアラート状態
                    bookTitleModel.setSampleFileRedownloadAlertStatus(cs.getInt(cs.getColumnIndex("sample_file_redownload_alert_status")));
                    if( cs.isNull(cs.getColumnIndex("sample_save_location_path")) ) {
                        bookTitleModel.setSaveLocationPath("");
                    }
                    else {
                        bookTitleModel.setSaveLocationPath(cs.getString(cs.getColumnIndex("sample_save_location_path")));
                    }
                    if (cs.isNull(cs.getColumnIndex("sample_drm_type"))) {
                        bookTitleModel.setDrm_type(null);
                    }
                    else {
                        bookTitleModel.setDrm_type(BookTitleModel.DRM.valueOf(cs.getString(cs.getColumnIndex("sample_drm_type")))); // DRM種類
                    }

                    // The volume-specific fields are reset after the sample values have been
                    // copied into the model.
                    resetVolumeFields(bookTitleModel);

                    books.add(bookTitleModel);
                    cs.moveToNext();
                }
                shelfModel.setBooks(books);
            }
            else {
                // An empty result still yields a model with an empty book list, never a null one.
                shelfModel.setBooks(books);
            }
        } catch (SQLException ex) {
            // ログには書かず、上位に移譲する
            throw new DatabaseException((Throwable) ex);
        }
        finally {
            if (cs != null) {
                // The cursor is closed on every path, including when the exception above is
                // thrown.
                cs.close();
            }
        }

        Logger2.trace();
        return shelfModel;
    }

    /**
     * Fills the lists in syncInfo selected by shelfKind. Only the exact value "shelf" loads
     * shelves, shelf contents and keeps. The bookmark and marker branches match by substring, so
     * one kind string can trigger more than one of them. readModel is read only by the
     * auto_bookmark branch.
     */
    public final void loadShelfData(String shelfKind, SynchronizeModel syncInfo, ReadingBookModel readModel){
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

        int i;
        Cursor cursor = null;

        try {
			if ("shelf".equals(shelfKind)){
				String[] shelfColumns = {"shelf_id", "shelf_name", "user_list_order"};
				// Shelves with ids 0 to 9 are not loaded.
				cursor = database.query("book_shelf", shelfColumns, "shelf_id > 9", null, null, null, null);

	            if (cursor != null){
	            	// When the query returns no rows, the existing list in syncInfo is left
	            	// untouched rather than cleared. The same rule applies to every list below.
	            	if (cursor.getCount() > 0){
		                if (syncInfo.getBookShelfList() != null){
		                    syncInfo.getBookShelfList().clear();
		                }
		                else{
		                    syncInfo.setBookShelfList(new ArrayList<String[]>());
		                }

		                cursor.moveToFirst();
		                for (i=0; i<cursor.getCount(); i++){
		                    // ShelfID
		                    String [] shelfList = new String[3];
		                    shelfList[0] = String.valueOf(cursor.getInt(cursor.getColumnIndex("shelf_id")));
		                    shelfList[1] = cursor.getString(cursor.getColumnIndex("shelf_name"));
		                    shelfList[2] = String.valueOf(cursor.getInt(cursor.getColumnIndex("user_list_order")));
		                    syncInfo.getBookShelfList().add(shelfList);

		                    // The loop runs getCount() times. The cursor is advanced only before a
		                    // next row exists, so it never moves past the last row.
		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
					}
	            }

				// This returns distinct shelf and title pairs from non-kept volumes. Sample,
				// recommend, keepbox and free-reading shelves are excluded. Within each shelf,
				// rows come in descending list_group_order.
				String sql = "select distinct bsr.shelf_id as shelf_id, bsr.title_id as title_id"
						+ "  from book_shelf_relation bsr, book_shelf bs, book_title_volume bt"
						+ "  where bsr.shelf_id = bs.shelf_id"
						+ "    and bsr.title_id = bt.title_id and bsr.vol_no = bt.vol_no"
						+ "    and bs.shelf_attribute <> 'SHELF_TYPE_SAMPLE'"
                        + "    and bs.shelf_attribute <> 'SHELF_TYPE_RECOMMEND'"
						+ "    and bs.shelf_attribute <> 'SHELF_TYPE_KEEPBOX'"
						+ "    and bs.shelf_attribute <> '"+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString()+"'"
                        +"    and bt.keep_flg=0"
                        + "  order by bsr.shelf_id asc, bsr.list_group_order desc";
				cursor = database.rawQuery(sql, null);

	            if (cursor != null){
	            	if (cursor.getCount() > 0){
		                if (syncInfo.getContentsShelfList() != null){
		                    syncInfo.getContentsShelfList().clear();
		                }
		                else{
		                    syncInfo.setContentsShelfList(new ArrayList<String[]>());
		                }

		                cursor.moveToFirst();
		                for (i=0; i<cursor.getCount(); i++){
		                    // ShelfID
		                    String [] shelfList = new String[2];
		                    shelfList[0] = String.valueOf(cursor.getInt(cursor.getColumnIndex("shelf_id")));
		                    shelfList[1] = cursor.getString(cursor.getColumnIndex("title_id"));
		                    syncInfo.getContentsShelfList().add(shelfList);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
					}
	            }

				String[] keepColumns = {"title_id", "vol_no", "keep_date"};
				// Only volumes that have keep_flg 1 and a keep_date are listed. Each entry is
				// title_id, vol_no, keep_date as strings.
				cursor = database.query("book_title_volume", keepColumns, "keep_date is not null and keep_flg = 1", null, null, null, null);
	            if (cursor != null){
	            	if (cursor.getCount()>0){
		                if (syncInfo.getKeepList() != null){
		                    syncInfo.getKeepList().clear();
		                }
		                else{
		                    syncInfo.setKeepList(new ArrayList<String[]>());
		                }

		                cursor.moveToFirst();
		                for (i=0; i<cursor.getCount(); i++){
		                    String[] list = new String[3];
		                    list[0] = cursor.getString(cursor.getColumnIndex("title_id"));
		                    list[1] = cursor.getString(cursor.getColumnIndex("vol_no"));
		                    list[2] = cursor.getString(cursor.getColumnIndex("keep_date"));
		                    syncInfo.getKeepList().add(list);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
	            	}
	            }
			}

			// auto_bookmark
			if (shelfKind.indexOf("auto_bookmark") >= 0){
				String[] autoColumns = {"title_id", "vol_id", "nowpage", "maxpage", "percentage", "offset", "flow_id", "flowIndex"};
				String selection = "title_id=? and vol_id=?";
				// Both ids are passed as bound arguments, turned into strings.
				String[] selectionArgs = {String.valueOf(readModel.getTitle_id()), String.valueOf(readModel.getVol_id())};
				cursor = database.query("reading_book", autoColumns, selection, selectionArgs, null, null, null);
	            if (cursor != null){
	            	if (cursor.getCount()>0){
		                if (syncInfo.getAutoBookMarkList() != null){
		                    syncInfo.getAutoBookMarkList().clear();
		                }
		                else{
		                    syncInfo.setAutoBookMarkList(new ArrayList<String[]>());
		                }

		                cursor.moveToFirst();
		                for (i=0; i<cursor.getCount(); i++){
		                    String[] list = new String[8];
		                    list[0] = cursor.getString(cursor.getColumnIndex("title_id"));
		                    list[1] = cursor.getString(cursor.getColumnIndex("vol_id"));
		                    list[2] = String.valueOf(cursor.getInt(cursor.getColumnIndex("nowpage")));
		                    list[3] = String.valueOf(cursor.getInt(cursor.getColumnIndex("maxpage")));
		                    // The percentage is read as an integer and then printed as a double,
		                    // so 42 becomes "42.0" and any fraction is dropped.
		                    list[4] = String.valueOf((double)cursor.getInt(cursor.getColumnIndex("percentage")));
		                    list[5] = String.valueOf(cursor.getLong(cursor.getColumnIndex("offset")));
		                    list[6] = String.valueOf(cursor.getLong(cursor.getColumnIndex("flow_id")));
		                    list[7] = String.valueOf(cursor.getLong(cursor.getColumnIndex("flowIndex")));
		                    syncInfo.getAutoBookMarkList().add(list);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
	            	}
	            }
			}

			// manual_bookmark
			if (shelfKind.indexOf("manual_bookmark") >= 0){
				// ブックマークテーブル名からタイトルIDと巻IDを取得する
				int start_offset = shelfKind.indexOf("_", 15)+1;
				int end_offset = shelfKind.indexOf("_", start_offset);
				int next_offset = end_offset+1;
				int vol_end_offset = shelfKind.indexOf("_", next_offset);
				// The title id is the text between the first and second underscore after the
				// 15-character "manual_bookmark" prefix. For "manual_bookmark_123_4_x" that gives
				// title "123" and vol "4". With no third underscore, as in
				// "manual_bookmark_123_4", the volume is taken after the last underscore and is
				// still "4".
				String title_id = shelfKind.substring(start_offset, end_offset);
				String vol_id;
			    if(-1 != vol_end_offset){
					vol_id = shelfKind.substring(next_offset, vol_end_offset);
			    }
			    else{
					// 巻がなぜか無い場合にエラーにならないように補正する
					int lastStartIndex = shelfKind.lastIndexOf("_");
					// 巻を取得する
					vol_id = shelfKind.substring(lastStartIndex + 1);
			    }

				try{
					// A failure here is logged and the bookmark query still runs.
					this.findTitle(title_id, vol_id, false);
				} catch (Exception e) {
					Logger2.error(e);
				}

				String sql = "select bt.title_id, bt.vol_no, bt.download_file_format_type, bm.contents_id, bm.bookmark_name, bm.ratio, bm.offset, bm.page_no, bm.text_head, bm.lastupdate, bm.flow_id, bm.flowindex"
					+ " from book_title_volume bt, bookmarks bm where bm.title_id = bt.title_id and bm.vol_no = bt.vol_no and bm.lastupdate <> 'null'"
					+ " and bt.title_id = ?"
					+ " and bt.vol_no = ?";
				// The title and vol are bound from the parsed shelfKind. Bookmarks whose
				// lastupdate is the literal text 'null' are skipped.
				cursor = database.rawQuery(sql, new String[]{title_id, vol_id});
	            if (cursor != null){
	            	if (cursor.getCount()>0){
		                if (syncInfo.getManualBookMarkList() != null){
		                    syncInfo.getManualBookMarkList().clear();
		                }
		                else{
		                    syncInfo.setManualBookMarkList(new ArrayList<String[]>());
		                }

		    			 cursor.moveToFirst();

						 // The format is checked on the first row only. If it is UNDEFINED, the
						 // exception reaches the outer catch after the manual bookmark list was
						 // already cleared, so that list stays empty.
						 EbookFormat format = EbookFormat.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type")));
						 if (format == EbookFormat.UNDEFINED){
							 throw new Exception("download_file_format_type is null.");
						 }

		                for (i=0; i<cursor.getCount(); i++){
		                	// offset が数値でない場合は例外とする
		                	Long.parseLong(cursor.getString(cursor.getColumnIndex("offset")));
							String _title_id = cursor.getString(cursor.getColumnIndex("title_id"));
							String _vol_no = cursor.getString(cursor.getColumnIndex("vol_no"));
		                    String[] list = new String[10];
		                    list[0] = _title_id;
		                    list[1] = _vol_no;
		                    list[2] = cursor.getString(cursor.getColumnIndex("bookmark_name"));
		                    list[3] = cursor.getString(cursor.getColumnIndex("ratio"));
		                    list[4] = cursor.getString(cursor.getColumnIndex("offset"));
		                    list[5] = cursor.getString(cursor.getColumnIndex("page_no"));
		                    list[6] = cursor.getString(cursor.getColumnIndex("text_head"));
		                    list[7] = cursor.getString(cursor.getColumnIndex("lastupdate"));
		                    list[8] = String.valueOf(cursor.getLong(cursor.getColumnIndex("flow_id")));
		                    list[9] = String.valueOf(cursor.getLong(cursor.getColumnIndex("flowIndex")));
		                    syncInfo.getManualBookMarkList().add(list);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
	            	}
	            }
			}

			// markermemo
			if (shelfKind.indexOf("markermemo") >= 0){
				int start_offset = shelfKind.indexOf("_", 10)+1;
				int end_offset = shelfKind.indexOf("_", start_offset);
				int next_offset = end_offset+1;
				int vol_end_offset = shelfKind.indexOf("_", next_offset);
				// The same parsing as the manual bookmark branch, but it skips the 10-character
				// "markermemo" prefix. "markermemo_55_2" yields title "55" and vol "2".
				String _title_id = shelfKind.substring(start_offset, end_offset);
				String vol_no;
			    if(-1 != vol_end_offset){
				    vol_no = shelfKind.substring(next_offset, vol_end_offset);
			    }
			    else{
					// 巻がなぜか無い場合にエラーにならないように補正する
					int lastStartIndex = shelfKind.lastIndexOf("_");
					// 巻を取得する
					vol_no = shelfKind.substring(lastStartIndex + 1);
			    }

				// マーカー削除フラグが立っているものを物理削除する
				String _sql = "delete from book_marker where title_id = ? and vol_no = ? and marker_string <> ''";
				_sql += " and delete_reserved =  '1'";
				// Rows flagged for deletion are removed physically before the select below. After
				// this, the select returns only the rows whose delete_reserved is '0'.
				database.execSQL(_sql, new Object[]{_title_id, vol_no});

				String sql = "select bm.title_id,bm.vol_no, bm.marker_string, bm.marker_startoffset, bm.marker_endoffset, bm.marker_pos,"
						+ "bm.update_date, bm.marker_flowid, bm.marker_index,bm.marker_memo"
						+ " from book_marker bm where bm.marker_string <> ''"
						+ " and bm.title_id = ?"
						+ " and bm.vol_no =  ?"
						+ " and bm.delete_reserved = '0'";
				// Markers with an empty marker_string are excluded.
				cursor = database.rawQuery(sql, new String[]{_title_id, vol_no});
	            if (cursor != null){
	            	if (cursor.getCount()>0){
		                if (syncInfo.getMarkerList() != null)
		                    syncInfo.getMarkerList().clear();
		                else
		                    syncInfo.setMarkerList(new ArrayList<String[]>());

		                cursor.moveToFirst();

		                for (i=0; i<cursor.getCount(); i++){
		                    String marker_string = cursor.getString(cursor.getColumnIndex("marker_string"));
		                    // 先頭20文字までに切り詰める
		                    if(marker_string.length()>20){
		                        marker_string = marker_string.substring(0,20);
		                    }
			                String[] list = new String[10];
			                // 文言を変換する
		                    marker_string = marker_string.replaceAll("&","&amp;");
		                    marker_string = marker_string.replaceAll("[|]","&pip;");
							marker_string = marker_string.replaceAll("\t","&tab;");

		                    list[0] = cursor.getString(cursor.getColumnIndex("title_id"));
		                    list[1] = cursor.getString(cursor.getColumnIndex("vol_no"));
		                    list[2] = marker_string;
		                    list[3] = String.valueOf(cursor.getLong(cursor.getColumnIndex("marker_startoffset")));
		                    list[4] = String.valueOf(cursor.getLong(cursor.getColumnIndex("marker_endoffset")));
							list[5] = cursor.getString(cursor.getColumnIndex("marker_pos"));
							list[6] = cursor.getString(cursor.getColumnIndex("update_date"));
							list[7] = String.valueOf(cursor.getLong(cursor.getColumnIndex("marker_flowid")));
							list[8] = cursor.getString(cursor.getColumnIndex("marker_index"));
							list[9] = cursor.getString(cursor.getColumnIndex("marker_memo"));

		                    syncInfo.getMarkerList().add(list);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
					}
	            }
			}
		} catch (Exception e) {
			// Errors are only printed. The caller gets whatever lists were filled before the
			// failure.
			e.printStackTrace();
		} finally {
			// The cursor closes here when a branch stopped early or when its query returned no
			// rows.
			if (cursor != null) {
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
    }

    /**
     * タイトル履歴連携処理Call
     */
    public final void syncHistory(final ReaderModel readerModel) throws ApiException, DatabaseException {
        int page_count = 1;

        // 取得したコンテンツのタイトルリスト
        final ArrayList<ShelfBookTitle> bookList = new ArrayList<>();

        // サーバーから取得した本をすべて格納する
        final ArrayList<ShelfBookTitle> allBookList = new ArrayList<>();

        // 取得したshelfId一覧
        final ArrayList<Integer> shelfIdList = new ArrayList<>();

        int count = 0;

        String format_purchase_date = null;

        // 前回保存した取得日時
        new DisposableAcquisition();
        String captureDateStr = DisposableAcquisition.disposableAcquisitionDate;
        while (true) {

            bookList.clear();
            // Pages are fetched 20000 at a time, starting at page 1 and filtered by the last saved
            // acquisition date.
            final HistoryListModel titleModel  = BookApi.fetchDisposables(readerModel, page_count, 20000, captureDateStr);
            // When the reader model reports ready, the sync stops at once: shelf relations,
            // deletions and the saved acquisition date are all skipped for this run.
            if (readerModel.ready) {
                return;
            }

            // 本一覧を取得
            final ArrayList<HistoryModel> disposables = titleModel.getHistoryInfo();

            // Every disposal that has a dispose date adds one entry to bookList, null for titles
            // missing from the ledger, so bookList counts processed disposals, not created shelf
            // objects.
            for (HistoryModel disposable : disposables) {
                // 破棄日のない履歴は対象外
                if (disposable.getDisposeDate() == null) {
                    continue;
                }

                // 書棚へ挿入するオブジェクト生成
                final BookTitleModel bookTitle = new BookTitleModel();
                bookTitle.setTitleID(disposable.getTitleID());
                bookTitle.setVolNo(disposable.getVolumeNumber());

                disposable.getDisposeDate();

                int shelfKind;

                // 台帳取得と種別判定を同期化
                synchronized (this) {
                    // 台帳よりタイトル情報を取得する
                    String[] keyword = new String[2];
                    keyword[0] = bookTitle.getTitleID();
                    keyword[1] = bookTitle.getVolNo();

                    Cursor cursor_title = null;

                    try {

                        if (database == null) {
                            database = dbHelper.getWritableDatabase();
                        }

                        // Matches on title ID and volume number; only the first row is read when
                        // several match.
                        cursor_title = database.query("book_title_volume", volumeColumns, volumeWhere, keyword, "", "", "");
                        if (cursor_title != null && cursor_title.getCount() > 0) {
                            cursor_title.moveToFirst();
                            bookTitle.setContentsID(cursor_title.getString(cursor_title.getColumnIndex("contents_id")));
                            format_purchase_date = cursor_title.getString(cursor_title.getColumnIndex("purchase_date"));

                            // An unparsable purchase date clears the date instead of failing the
                            // sync.
                            try {
                                if (format_purchase_date != null && !"".equals(format_purchase_date)) {
                                    long longDate = dateFormat.parse(format_purchase_date).getTime();
                                    bookTitle.setPurchaseDate(new java.sql.Date(longDate));
                                }

                            } catch (ParseException e) {
                                bookTitle.setPurchaseDate(null);
                            }

                            bookTitle.setImageURL(cursor_title.getString(cursor_title.getColumnIndex("image_url")));

                            //本のステータス
                            if (cursor_title.isNull(cursor_title.getColumnIndex("download_status"))) {
                                bookTitle.setStatus(BookTitleModel.STATUS.STATUS_NORMAL);
                            } else {
                                // valueOf throws IllegalArgumentException for a stored status that
                                // is not an enum constant; that exception is not caught here.
                                bookTitle.setStatus(BookTitleModel.STATUS.valueOf(cursor_title.getString(cursor_title.getColumnIndex("download_status"))));
                            }

                            //Downloadされたファイルのフォーマット
                            if (cursor_title.isNull(cursor_title.getColumnIndex("download_file_format_type"))) {
                                bookTitle.setDownloadFileFormatType(EbookFormat.UNDEFINED);
                            } else {
                                bookTitle.setDownloadFileFormatType(EbookFormat.of(cursor_title.getInt(cursor_title.getColumnIndex("download_file_format_type"))));
                            }

                            //最終ファイル時間
                            if (cursor_title.isNull(cursor_title.getColumnIndex("download_file_last_modified"))) {
                                bookTitle.setDownloadFileLastModified(null);
                            } else {
                                bookTitle.setDownloadFileLastModified(cursor_title.getLong(cursor_title.getColumnIndex("download_file_last_modified")));
                            }

                            // 保存場所のパス
                            if (cursor_title.isNull(cursor_title.getColumnIndex("save_location_path"))) {
                                bookTitle.setSaveLocationPath("");
                            } else {
                                bookTitle.setSaveLocationPath(cursor_title.getString(cursor_title.getColumnIndex("save_location_path")));
                            }

                            // DRM
                            if (!cursor_title.isNull(cursor_title.getColumnIndex("drm_type"))) {
                                bookTitle.setDrm_type(BookTitleModel.DRM.valueOf(cursor_title.getString(cursor_title.getColumnIndex("drm_type"))));
                            }

                            // ダウンロード開始した時間
                            if (cursor_title.isNull(cursor_title.getColumnIndex("download_start_date"))) {
                                bookTitle.setDownloadStartDate(null);
                            } else {
                                bookTitle.setDownloadStartDate(cursor_title.getString(cursor_title.getColumnIndex("download_start_date")));
                            }

                            // shelf_idを取得
                            int shelfId = queryShelfIdForContents(bookTitle.getTitleID(), true);
                            if (shelfId != -1) {
                                // shelf_idを設定
                                bookTitle.setShelfID(shelfId);
                            }

                            // sample判定
                            BookTitleModel.STATUS sampleStatus = BookTitleModel.STATUS.valueOf(cursor_title.getString(cursor_title.getColumnIndex("sample_download_status")));
                            if (sampleStatus != BookTitleModel.STATUS.STATUS_NORMAL) {
                                shelfKind = 7; // サンプルファイル
                            } else {
                                shelfKind = 5; // 購入ファイル
                            }

                        } else {
                            // A title with no ledger row gets kind 3 and never becomes a shelf
                            // object.
                            shelfKind = 3; // 台帳に無い本
                        }
                    } catch (SQLException e) {
                        throw new DatabaseException((Throwable) e);

                    } finally {
                        if (cursor_title != null) {
                            cursor_title.close();
                        }
                    }
                }

                final ShelfBookTitle target;
                if (shelfKind == 3) {
                    // 台帳に無い本はオブジェクトを作らない
                    target = null;
                } else {
                    String sampleContentsID = null;

                    if (shelfKind == 7) {
                        // サンプルのコンテンツIDを取得する
                        final String titleId = bookTitle.getTitleID();
                        final String volNo = bookTitle.getVolNo();
                        Cursor cursor = null;
                        try {
                            // dbHelper is static and created here only if absent, while the ledger
                            // lookup above uses it without this check.
                            if (dbHelper == null) {
                                final Context context = this.context;
                                dbHelper = new DatabaseHelper(context);
                            }

                            // dbが空なら開く
                            if (database == null) {
                                database = dbHelper.getWritableDatabase();
                            }

                            final String[] columns = new String[]{"sample_contents_id"};
                            final String[] whereValue = new String[]{titleId, volNo};

                            cursor = database.query("book_title_volume", columns, "title_id = ? AND vol_no = ?", whereValue, null, null, null);

                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                if (!cursor.isNull(cursor.getColumnIndex("sample_contents_id"))) {
                                    sampleContentsID = cursor.getString(cursor.getColumnIndex("sample_contents_id"));
                                }
                            }

                        } catch (SQLException e) {
                            // A failed sample lookup is only logged; the entry is still shelved
                            // with a null sample contents ID.
                            Logger2.error(e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    // 書棚へ挿入
                    dirty = true;

                    // shelf_idを取得
                    int shelfId = bookTitle.getShelfID();
                    target = new ShelfBookTitle(bookTitle);
                    // The sample contents ID is cleared first so an ID carried from the copied
                    // model never survives when the lookup found none.
                    target.label = null;
                    target.kind = shelfKind;
                    target.setShelfID(shelfId);
                    target.label = sampleContentsID;
                }
                // target is null for kind 3, so callers receiving bookList must handle null
                // entries.
                bookList.add(target);

                // 処理件数を更新
                ++count;
            }

            // 取得したタイトル一覧よりshelfIDを記憶する
            shelfIdList.addAll(updateShelfRelations(bookList));

            // 取得したコンテンツを記憶する
            allBookList.addAll(bookList);

            ++page_count;
            // A page shorter than 20000 ends the loop. A page of exactly 20000 triggers one more
            // fetch, which may come back empty. Because bookList only counts disposals that have a
            // dispose date, a full server page with undated entries also ends the loop early.
            if (bookList.size() != 20000) {
                break;
            }

        }

        // サーバーから取得したshelfId一覧に対し、本が並び替えなどの制御系の処理を依頼する
        for (final int shellfId : shelfIdList) {
            // purchasableではない書棚は飛ばす
            if (!isPurchasableType(shellfId)) {
                continue;
            }

            reorderShelfVolumes(shellfId);
        }

        // 未購入本を削除する
        deleteNotPurchasedTitles();

        removeShelfItemsAsync(allBookList, true);

        // 取得日時を保存する
        final Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        final long timeGMT = calendarGMT.getTimeInMillis();
        final Date dateGMT = new Date(timeGMT);
        DisposableAcquisition.saveAcquisitionDate(DisposableAcquisition.dateFormat.format(dateGMT));

        // 処理件数を送信する
        if (count > 0) {
            final Bundle params = new Bundle();
            params.putInt("complete_number", count);
            AnalyticsTracker.getInstance().logEvent("remove_auto", params);
        }
    }

    /**
     * 対象の本を指定の書棚へ移動させる。
     */
    public final synchronized void saveVolume(final int shelf_id, final String contents_id, final String title_id) {
        // データベースの準備をする
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            // dbが空なら開く
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            // トランザクション開始
            database.beginTransaction();

            // 台帳情報を登録します
            insertShelfRelation(database, contents_id, title_id, shelf_id);

            // Without this call, endTransaction rolls the insert back; an exception from the
            // insert skips it and causes that rollback.
            database.setTransactionSuccessful();

        } finally {
            // Ends the transaction only if one is open, so a failure while opening the database
            // does not call endTransaction with no transaction started.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * KEY selects the sections to apply. "shelf" must match exactly, while the other sections
     * match when their prefix appears anywhere in KEY. Each section runs in its own transaction,
     * and any exception is printed and rolls its section back.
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
            // A section that threw left its transaction open: it ends here, rolled back.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    // Counts the titles on unlocked shelves that are downloading or partly downloaded
    public final int countDownloadingTitles() throws DatabaseException {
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
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Returns the visible volumes of one title on one shelf. The list is empty, never null, when
     * nothing matches.
     */
    public final synchronized ArrayList queryVolumes(final int targetShelfId, final String titleId) throws DatabaseException
    {
        int il;

        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }
        // 作品一覧
        final ArrayList titleList = new ArrayList();
        // The argument order, title id then shelf id, matches the order of the two placeholders in
        // the query.
        final String[] args = {String.valueOf(titleId), String.valueOf(targetShelfId)};
        String rawSQL = null;
        String[] columns = getBookTitleColumns();

        StringBuilder sql = new StringBuilder();
        sql.append("select bt." + columns[0] + " as " + columns[0]);
        // 先頭53列を選択する
        for (il = 1; il < 53; ++il)
        {
            sql.append(" , bt." + columns[il] + " as " + columns[il]);
        }
        sql.append("   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr");
        sql.append("   where bs.shelf_id = bsr.shelf_id ");
        sql.append("         and bsr.title_id = bt.title_id");
        sql.append("         and bsr.vol_no = bt.vol_no");
        sql.append("         and bt.title_id = ?");
        sql.append("         and bt.keep_flg = 0");
        sql.append("         and bsr.shelf_id = ?");
        // Only volumes that are fully downloaded or resumable, purchased, supported and not kept
        // are listed, ordered by display order and then volume number.
        sql.append("         and ("
                        + "bt.download_status = '" + BookTitleModel.STATUS.STATUS_NORMAL.toString() + "'");
                        sql.append("          or  bt.download_status = '" + BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME.toString() +"'");
                        sql.append(")");
        sql.append("         and bt.purchase_date is not null");
        sql.append("         and bt.supported = '1'");
        sql.append("   order by bt.disp_order asc, bt.vol_no asc" );

        rawSQL = sql.toString();

        Cursor cursor = null;

        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(rawSQL, args);
            if (cursor == null || cursor.getCount() <= 0)
            {
                return titleList;
            }

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); ++i)
            {
                final String contentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
                // Rows without contents_id are skipped, as are volumes the license checker reports
                // as expired.
                if (contentsId != null)
                {
                    String volTitleId = cursor.getString(cursor.getColumnIndex("title_id"));
                    String volNo = cursor.getString(cursor.getColumnIndex("vol_no"));
                    BookLicenseChecker licenseManager = new BookLicenseChecker(volTitleId, volNo);
                    if (!licenseManager.isExpired())
                    {
                        titleList.add(readTitleModelWithSample(cursor, contentsId));
                    }
                }
                cursor.moveToNext();
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException((Throwable) e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return titleList;
    }

    public final void fetchRecommendations(final ReaderModel user, final boolean sample, final String bl_track, final String app_uuid)
    {
        Logger2.trace();
        try
        {
            BookApi.getInstance().getClass();
            HashMap<String, String> params = new HashMap<String, String>();
            // "first" is sent as "1" for a sample request and "0" otherwise. The optional tracking
            // ids are sent only when non-empty.
            params.put("first", (sample ? "1" : "0"));
            if (!StringUtil.isEmpty(bl_track))
            {
                params.put("bl_track", bl_track);
            }
            if (!StringUtil.isEmpty(app_uuid))
            {
                params.put("app_uuid", app_uuid);
            }

            BookApi api = BookApi.getInstance();
            api.getClass();
            ArrayList json = BookApi.fetchRecommendList(user, 1, params);

            FirstGuidanceState firstState = FirstGuidanceState.getInstance();
            firstState.getClass();
            boolean copy_recommend_to_sample  = PreferenceManager2.getInstance().getBoolean("copy_recommend_to_sample", false, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            // When copying recommendations to samples is turned on, the saved history is marked as
            // not a sample.
            boolean isBuyCommendProduct = true && !copy_recommend_to_sample;

            if (json == null)
            {
                // With no response, the first guidance is marked complete only for a user who is
                // not ready and when recommendation copying is turned off.
                if (user.ready == false
                    && copy_recommend_to_sample == false)
                {
                    firstState = FirstGuidanceState.getInstance();
                    firstState.getClass();
                    firstState.completeFirstGuidance();
                }
                return;
            }
            else
            {
                boolean isSample = true && isBuyCommendProduct;
                saveSampleHistory(json, isSample);
            }
        }
        catch (Exception e)
        {
            e.toString();
            Logger2.traceError();
            throw e;
        }
        Logger2.trace();
    }

    /**
     * Appends or moves the given volumes to shelfId in list order, then renumbers group orders,
     * all in one transaction that commits only if every step succeeds.
     */
    public final synchronized void reorderShelf(final ArrayList orderedTitleIds, final int shelfId, final int oldShelfId) throws DatabaseException

    {
        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }

        String[] args = new String[] { String.valueOf(shelfId) };

        /**
         * Do reorder
         */
        final Iterator iter = orderedTitleIds.iterator();

        Cursor cursorMax = null;
        String[] titleVolHolder    = null;
        Cursor cursor2     = null;
        String titleId        = null;
        String volNo          = null;
        int groupId        = -1;
        int order          = 0;
        int oldGroupId     = -1;
        Cursor cursor3     = null;
        int newOrder       = 1;

        StringBuilder whereStatement = new StringBuilder();
        whereStatement.append("title_id");
        whereStatement.append(" = ? and ");
        whereStatement.append("vol_no");
        whereStatement.append(" = ? and ");
        whereStatement.append("shelf_id");
        whereStatement.append(" = ?");

        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            // New relations are appended after the current highest list_order of the target shelf.
            // An empty shelf gives max() as null, which reads as 0, so numbering starts at 1.
            String rawSQL = "select max(list_order) from book_shelf_relation where shelf_id = ?;";
            cursorMax = database.rawQuery(rawSQL, args);
            if (cursorMax != null && cursorMax.getCount() > 0)
            {
                cursorMax.moveToFirst();
                order = cursorMax.getInt(0);
                cursorMax.close();
            }

            // Each element must be a String array of {title_id, vol_no}. Any other element type
            // fails with a ClassCastException outside the SQLException handler.
            while (iter.hasNext())
            {
                titleVolHolder = (String[]) iter.next();
                titleId = titleVolHolder[0];
                volNo   = titleVolHolder[1];

                StringBuffer sqlOrder = new StringBuffer("");
                sqlOrder.append("select ");
                sqlOrder.append("\tdistinct list_group_order ");
                sqlOrder.append("from ");
                sqlOrder.append("    book_shelf_relation ");
                sqlOrder.append("where title_id =? ");
                sqlOrder.append("  and shelf_id =? ");
                cursor2 = database.rawQuery(
                            sqlOrder.toString(),
                            new String[]{titleId, Integer.toString(shelfId)});
                // Volumes of a title already on the target shelf share that title's existing group
                // order, so they stay grouped together.
                if (cursor2 != null && cursor2.getCount() > 0)
                {
                    cursor2.moveToFirst();
                    groupId = cursor2.getInt(0);
                    cursor2.close();
                }
                else
                {
                    groupId = -1;
                    if ( cursor2 != null && ! cursor2.isClosed())
                    {
                        cursor2.close();
                    }
                    // 本棚内のグループ順の最大値の次を割り当てる
                    StringBuffer sqlGrupOrder = new StringBuffer("");
                    sqlGrupOrder.append("select ");
                    sqlGrupOrder.append("\tmax(list_group_order) ");
                    sqlGrupOrder.append("from ");
                    sqlGrupOrder.append("    book_shelf_relation ");
                    sqlGrupOrder.append("where ");
                    sqlGrupOrder.append("\tshelf_id = ?;");

                    // A title new to the shelf gets the next group number after the highest one.
                    // On an empty shelf the null max reads as 0, so the first group is 1.
                    cursor2 = database.rawQuery(sqlGrupOrder.toString(), new String[] { Integer.toString(shelfId) });
                    if (cursor2 != null && cursor2.getCount() > 0)
                    {
                        cursor2.moveToFirst();
                        groupId = cursor2.getInt(0);
                        groupId++;
                        cursor2.close();
                    }
                }

                // もし、本棚移動であれば、移動前の情報を削除
                database.delete(
                        "book_shelf_relation",
                        whereStatement.toString(),
                        new String[] { titleId, volNo, String.valueOf(oldShelfId) });

                ContentValues bookShelfRelationValue = new ContentValues();
                bookShelfRelationValue.put("title_id", titleId);
                bookShelfRelationValue.put("vol_no", volNo);
                bookShelfRelationValue.put("shelf_id", shelfId);
                bookShelfRelationValue.put("list_order", ++order);
                bookShelfRelationValue.put("list_group_order", groupId);

                database.insert("book_shelf_relation", null, bookShelfRelationValue);
            }

            // グループ順を振り直す
            StringBuffer sqlGoupId = new StringBuffer("");
            sqlGoupId.append("select ");
            sqlGoupId.append("\tlist_group_order ");
            sqlGoupId.append("from ");
            sqlGoupId.append(" book_shelf_relation ");
            sqlGoupId.append("where ");
            sqlGoupId.append("\tlist_group_order in ");
            sqlGoupId.append("\t(select ")
                    .append("\t\tdistinct list_group_order ")
                    .append("\tfrom ")
                    .append("     book_shelf_relation ")
                    .append("\twhere ")
                    .append("\t\tshelf_id = ? ) ");
            sqlGoupId.append("group by ");
            sqlGoupId.append("\tlist_group_order ");
            sqlGoupId.append("order by ");
            sqlGoupId.append("\tlist_group_order asc;");

            cursor3 = database.rawQuery(sqlGoupId.toString(), new String[] { Integer.toString(shelfId) });
            if (cursor3 != null && cursor3.getCount() > 0)
            {
                cursor3.moveToFirst();
                do
                {
                    oldGroupId = cursor3.getInt(cursor3.getColumnIndex("list_group_order"));

                    StringBuffer sqlOrderSave = new StringBuffer("");
                    sqlOrderSave.append("update ");
                    sqlOrderSave.append("  book_shelf_relation ");
                    sqlOrderSave.append("set ");
                    sqlOrderSave.append("\tlist_group_order = ? ");
                    sqlOrderSave.append("where ");
                    sqlOrderSave.append("\tshelf_id = ? and ");
                    sqlOrderSave.append("\tlist_group_order = ?;");

                    database.execSQL(
                                sqlOrderSave.toString(),
                                new String[] {
                                    Integer.toString(newOrder),
                                    Integer.toString(shelfId),
                                    Integer.toString(oldGroupId)});
                    newOrder++;
                } while (cursor3.moveToNext());
            }

            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new DatabaseException((Throwable) e);
        }
        finally
        {
            if (cursorMax != null)    { cursorMax.close(); }
            if (cursor2 != null)      { cursor2.close(); }
            if (cursor3 != null)      { cursor3.close(); }
            if (database != null && database.inTransaction())
            {
                database.endTransaction();
            }
        }
    }

    public final synchronized void updateShelf(final BookShelfModel aShelf) throws DatabaseException
    {
        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }
        ContentValues cv = new ContentValues();
        cv.put("shelf_name", aShelf.getShelfName());
        cv.put("shelf_attribute", aShelf.getAttribute().toString());
        cv.put("shelf_icon", aShelf.getIcon());
        cv.put("default_flg", aShelf.getDefault());
        cv.put("sort", aShelf.getSort());
        cv.put("sort_mode", aShelf.getSortMode());
        cv.put("has_lock", aShelf.getHasLock());
        String[] args = { String.valueOf(aShelf.getId()) };
        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            // The update runs in its own transaction, which is committed only if no SQLException
            // occurs. A missing shelf_id updates no rows and raises no error.
            database.beginTransaction();
            database.update("book_shelf",
                            cv, "shelf_id=?", args);
            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new DatabaseException((Throwable) e);
        }
        finally
        {
            if (database != null && database.inTransaction())
                database.endTransaction();
        }
    }

    /**
     * ブックマークの状態チェック
     *
     * @param titleId String
     * @param volNo String
     * @return int[]
     * [0] ... ブックマークのバージョン
     * [1] ... ブックマークの変更フラグ
     *
     */
    public final int[] getBookmarkState(final String titleId, final String volNo)
    {
        int[] bmstatus = new int[2];
        bmstatus[0]    = 0;
        bmstatus[1]    = 0;

        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }

        if (database == null)
        {
            database = dbHelper.getWritableDatabase();
        }

        Cursor cursor = null;
        try
        {
            String[] args = {titleId, volNo};
            // Ordering by bookmark_id descending makes the first row the most recent bookmark, so
            // only its revision and change flag are reported.
            String rawSQL = "select bm.revision, bm.change_flg"
                         + " from bookmarks bm"
                         + " where bm.title_id = ?"
                         + " and bm.vol_no = ?"
                         + " order by bm.bookmark_id desc";
            cursor = database.rawQuery(rawSQL, args);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                int revision = cursor.getInt(cursor.getColumnIndex("revision"));
                int changeFlg = cursor.getInt(cursor.getColumnIndex("change_flg"));
                bmstatus[0] = revision;
                bmstatus[1] = changeFlg;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && cursor.isClosed() == false)
            {
                cursor.close();
            }
        }
        return bmstatus;
    }

    public final void syncVolumes(final ReaderModel user, final int[] tids, final int[] vols)
    {
        Logger2.trace();
        try
        {
            HashMap<String, String> params = new HashMap<String, String>();
            // Only the first title and volume pair is sent. Empty arrays send no title parameters
            // at all.
            int max = tids.length;
            if (max > 0)
            {
                BookApi api = BookApi.getInstance();
                String titleId = String.valueOf(tids[0]);
                // The volume number is zero-padded to three digits, so volume 7 is sent as "007".
                String volNo   = String.format("%03d", vols[0]);

                api.getClass();
                params = new HashMap<String, String>();
                params.put("title_id", titleId);
                params.put("vol_no", volNo);
            }
            BookApi api = BookApi.getInstance();
            api.getClass();
            // A null response leaves local data untouched. Otherwise the result is saved with the
            // flag set to false.
            ArrayList jsonArr = BookApi.fetchRecommendList(user, 0, params);
            if (jsonArr == null)
            {
                return;
            }
            final boolean keep  = false;
            saveSampleHistory(jsonArr, keep);

        }
        catch (Exception e)
        {
            e.toString();
            Logger2.traceError();
            throw e;
        }
        Logger2.trace();
    }

    /**
     * Shelf割り振り
     * <p>
     * 該当した作品を本棚に割り振り
     *
     * @param titleIds {@code List} 作品IDリスト.
     * @param bookTitleModels {@code List}{@code BookTitleModelSmall} この作品が収まっている本棚.
     * @return {@code boolean}
     */
    public final synchronized boolean assignShelves(final ArrayList titleIds, final ArrayList bookTitleModels)
    {
        try
        {
            if (dbHelper == null)
            {
                dbHelper = new DatabaseHelper(this.context);
            }
            try
            {
                if (database == null)
                {
                    database = dbHelper.getWritableDatabase();
                }

                HashMap<Integer, Integer> shelfCountOfBooks = new HashMap<Integer, Integer>();
                ArrayList shelfList = queryShelves(BookshelfQuery.BOOKSHELF_QUERY_NORMAL);
                for (Iterator i = shelfList.iterator(); i.hasNext();)
                {
                    BookShelfModel aShelf = (BookShelfModel)i.next();
                    int numOfBooks = countShelfBooks(aShelf.getId());
                    shelfCountOfBooks.put(aShelf.getId(), numOfBooks);
                }

                int defaultShelfId = getDefaultShelfId();
                boolean done = true;
                database.beginTransaction();
                HashMap<String, Integer> titleCacheMap = new HashMap<String, Integer>();
                for (Iterator itsp = bookTitleModels.iterator(); itsp.hasNext();)
                {
                    // Interruption is checked before each model so a long assignment can be
                    // abandoned. The exception skips setTransactionSuccessful, so nothing is
                    // committed.
                    if (Thread.currentThread().isInterrupted())
                    {
                        throw new InterruptedException();
                    }

                    BookTitleModelSmall titleModelSmall = (BookTitleModelSmall) itsp.next();
                    // Category entries are not real volumes and are never placed on a shelf.
                    if (titleModelSmall.isCategoryTitle())
                    {
                        continue;
                    }
                    String contentsID = titleModelSmall.getContentsID();
                    if (titleIds.contains(contentsID))
                    {
                        int resultId = -1;
                        // Only non-negative lookups are cached. A title with no shelf is looked up
                        // again for each of its volumes until one is inserted.
                        if (titleCacheMap.containsKey(titleModelSmall.getTitleID()))
                        {
                            resultId = titleCacheMap.get(titleModelSmall.getTitleID());
                        }
                        else
                        {
                            resultId = getShelfIdForContents(titleModelSmall.getTitleID());
                            if (resultId >= 0)
                            {
                                titleCacheMap.put(titleModelSmall.getTitleID(), resultId);
                            }
                        }
                        int destId = defaultShelfId;
                        // A title that already sits on a shelf keeps its later volumes on that
                        // same shelf. Otherwise the volume goes to the default shelf.
                        int shelfId = (resultId < 0) ? destId : resultId;

                        // Every shelf a title can map to must be a key of shelfCountOfBooks,
                        // filled from the normal-shelf query above. A shelf id missing from it
                        // would unbox null and throw.
                        int count = shelfCountOfBooks.get(shelfId);
                        // A shelf holds at most 5000 books. Reaching the limit stops all remaining
                        // assignments, and the rows already written are still committed below.
                        if (count >= 5000)
                        {
                            // 本棚最大登録数5,000冊に達した場合は登録処理を終了する
                            done = false;
                            break;
                        }
                        else
                        {
                            // The count is kept in memory rather than re-queried, so several
                            // volumes assigned in one call are all counted against the limit.
                            shelfCountOfBooks.put(shelfId, count + 1);
                        }

                        // 保管庫から本棚に移動するので、keep_date = ''、keep_flg = 0にする。
                        updateKeepFlag(database, titleModelSmall.getTitleID(), titleModelSmall.getVolNo(), 0);

                        // 本棚作品関連付けを更新
                        insertShelfRelation(database, titleModelSmall.getTitleID(), titleModelSmall.getVolNo(), shelfId);
                        // Each contents id is assigned at most once. The list is consumed, so the
                        // caller's titleIds is modified.
                        titleIds.remove(contentsID);
                        if (titleIds.size() <= 0)
                        {
                            // titleId一覧をすべて割り振ったら終了する
                            break;
                        }
                    }
                }
                // This point is reached both when everything fit and when the 5000 limit stopped
                // the loop, so partial assignments are kept.
                database.setTransactionSuccessful();
                // true...最後まで割り振った場合 false...本棚の登録上限に達した場合
                return done;
            }
            catch (InterruptedException e)
            {
                // InterruptedException is rethrown as is, so callers can tell cancellation apart
                // from a DatabaseException.
                throw e;
            }
            catch (Exception e)
            {
                throw new DatabaseException(e);
            }
            finally
            {
                if (database != null && database.inTransaction())
                {
                    database.endTransaction();
                }
            }
        }
        catch (Throwable thrown)
        {
            // Checked exceptions leave this method unchanged even though it declares none.
            throw sneakyThrow(thrown);
        }
    }

    public final synchronized void updateShelfSort(final BookShelfModel aShelf) throws DatabaseException
    {
        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }
        ContentValues cv = new ContentValues();
        cv.put("sort", aShelf.getSort());
        cv.put("sort_mode", aShelf.getSortMode());
        String[] args = { String.valueOf(aShelf.getId()) };
        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            // Only the sort fields are written, and the other shelf attributes are left unchanged.
            database.beginTransaction();
            database.update("book_shelf",
                            cv, "shelf_id=?", args);
            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new DatabaseException((Throwable) e);
        }
        finally
        {
            if (database != null && database.inTransaction())
                database.endTransaction();
        }
    }

    /**
     * 本棚にある本の数を取得
     *
     * @param shelfId {@code int} 本棚ID.
     * @return {@code int} 本の数.
     */
    public final int countShelfBooks(int shelfId) throws DatabaseException
    {
        Logger2.trace();

        // This returns -1 only if the count query yields no row. A shelf with no books returns 0.
        int numOfBooks = -1;

        if (dbHelper == null)
        {
            dbHelper = new DatabaseHelper(this.context);
        }
        // The keep box counts kept volumes of the default shelf and of every shelf with id 10 or
        // above. This is why shelfId is replaced by the default shelf id below.
        boolean isKeepBox = BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX == getInstance().getShelfType(shelfId);

        StringBuilder sb = new StringBuilder("select count(*)    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr     where bsr.title_id = bt.title_id and bsr.vol_no = bt.vol_no        and bsr.shelf_id = bs.shelf_id  ");

        // 本棚の種類に応じて取得したい作品数を変える
        if (isKeepBox)
        {
            // 保管庫の場合
            shelfId = getDefaultShelfId();
            sb.append("   and bt.keep_flg = 1 and (bsr.shelf_id = ? or bsr.shelf_id >= 10)");
        }
        else if (isPurchasableType(shelfId))
        {
            // Purchasable shelves exclude kept volumes. Other shelf types count every relation
            // row.
            sb.append("   and bt.keep_flg = 0 and bsr.shelf_id = ? ");
        }
        else
        {
            // それ以外の本棚の場合
            sb.append("   and bsr.shelf_id = ? ");
        }
        String rawSQL = sb.toString();
        String[] args = { String.valueOf(shelfId) };
        Cursor cursor = null;
        try
        {
            if (database == null)
            {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(rawSQL, args);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                numOfBooks = cursor.getInt(0);
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException((Throwable) e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Logger2.trace();

        return numOfBooks;
    }

    /**
     * おすすめ本棚を取得
     *
     * @return int　おすすめ本棚のshelfId
     */
    public final int getRecommendShelfId()
    {
        try
        {
            // A value of 0 means the shelf id is not cached yet. If no recommend shelf exists, 0
            // is returned and the query runs again on every call.
            if (this.recommendShelfId != 0)
            {
                return this.recommendShelfId;
            }

            Logger2.trace();
            int shelfId = 0;

            if (dbHelper == null)
            {
                dbHelper = new DatabaseHelper(this.context);
            }

            String[] args = {
                    BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString()
                };
            Cursor cursor = null;
            try
            {
                if (database == null)
                {
                    database = dbHelper.getWritableDatabase();
                }
                cursor = database.rawQuery("select shelf_id, shelf_attribute    from book_shelf    where shelf_attribute=?", args);
                Logger2.trace();
                // If several shelves have the recommend attribute, the first row returned is used.
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    shelfId = cursor.getInt(0);
                    this.recommendShelfId = shelfId;
                }
            }
            catch (SQLException e)
            {
                throw new DatabaseException((Throwable) e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            Logger2.trace();
            return shelfId;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 本の保管フラグを更新する
     *
     * @param db SQLiteDatabase 書き込み用
     * @param titleId String タイトルID
     * @param volNo String 巻数
     * @param keep int 保管フラグ
     */
    public final void updateKeepFlag(SQLiteDatabase db, String titleId, String volNo, int keep) throws DatabaseException
    {

        ContentValues cv = new ContentValues();

        String keepDate = "";
        try
        {
            if (keep == 1)
            {
                Calendar date = Calendar.getInstance();
                // The keep date is an eight-digit year, month and day string taken from the
                // device's current time. Un-keeping (keep 0) stores an empty string instead.
                keepDate = new SimpleDateFormat("yyyyMMdd").format(date.getTime());
            }
            cv.put("keep_flg", String.valueOf(keep));
            cv.put("keep_date", keepDate);

            // ダウンロード状態をリセット
            cv.put("download_status", BookTitleModel.STATUS.STATUS_NORMAL.toString());
            cv.putNull("contents_length");
            cv.putNull("etag");
            cv.put("downloaded_size", -1);
            cv.putNull("save_location_path");
            cv.putNull("drm_type");
            cv.putNull("download_start_date");

            db.update("book_title_volume",
                                cv, "title_id = ? and vol_no =?", new String[] { titleId, volNo });
        }
        catch (SQLException e)
        {
            throw new DatabaseException((Throwable) e);
        }

        // This shelf check runs only after the update, outside the try. A failure in it therefore
        // propagates as thrown and is not wrapped.
        if (keep == 1)
        {
            final int defaultShelfId = getShelfIdForContents(titleId);
            if (defaultShelfId < 0)
            {
                // 所属する本棚がない場合は、デフォルト本棚に作品追加
                reorderContents(db, titleId, getDefaultShelfId());
            }
        }
    }

    /**
     * 作品を保存する
     * @param book 作品
     */
    public final synchronized void saveTitle(final BookTitleModel book)
    {
        // Always saves through updateTitleVolume with the flag set to true.
        updateTitleVolume(book, true);
    }

    // 検査例外を宣言せずに再送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Whether the volume sits on the shelf. On the free-reading shelf it counts only once it has
     * been read.
     */
    public final boolean existsBook(int shelfId, String titleId, String volNo) throws DatabaseException {
        return isVolumeOnShelf(shelfId, titleId, volNo);
    }

    /**
     * {revision_no, change_flg} of the shelf as last synchronized.
     */
    public static String[] getShelfRevision() {
        return getShelfSyncColumns();
    }

    public static String[] getShelfRevisions() {
        return getShelfSyncColumns();
    }

    /**
     * One volume of a title with its shelf, or null when it sits on no shelf.
     */
    public final BookTitleModel getBookTitleByVolume(String titleId, String volNo, boolean isSample) throws DatabaseException {
        return findTitle(titleId, volNo, isSample);
    }

    /**
     * The database that holds the book titles, as DatabaseUpgrader takes it.
     */
    public final SQLiteDatabase getBookTitles() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        return getDatabase();
    }

    /**
     * The file of the book database.
     */
    public final File getDatabaseFile() {
        return new File(getBookTitles().getPath());
    }

    /**
     * Puts one volume back to not downloaded, inside the caller's transaction.
     */
    public static void deleteDownloadData(SQLiteDatabase db, String titleId, String volNo) throws DatabaseException {
        resetDownloadState(db, titleId, volNo);
    }

    /**
     * Stores the product and puts it on the sample shelf (or the free-reading shelf when
     * toSampleShelf is false).
     */
    public final boolean registerProductDetail(ProductDetailModel detail, boolean toSampleShelf) throws DatabaseException {
        return saveProductDetail(detail, toSampleShelf);
    }

    /**
     * The shelf with its sort settings.
     */
    public final BookShelfModel getShelfModel(int shelfId) throws DatabaseException {
        return loadShelf(shelfId);
    }

    public final boolean isFreeTitle(String contentsId) throws DatabaseException {
        return isInFreeReadingShelf(contentsId);
    }

    public final boolean isSampleTitle(String contentsId) {
        return isInSampleShelf(contentsId);
    }

    public final boolean isTrialTitle(String contentsId) throws DatabaseException {
        return isInRecommendShelf(contentsId);
    }

    /**
     * One volume with its shelf, as the viewer opens it.
     */
    public final BookTitleModel getBook(String titleId, String volNo, boolean isSample, boolean hasSeries) throws DatabaseException {
        return queryTitle(titleId, volNo, isSample, hasSeries);
    }

    /**
     * After a shelf rebuild has fetched the purchase history again, puts back the download
     * state, keep flags and shelf sort settings saved in the backup tables, in one transaction.
     * The backup tables stay until deleteBackup.
     */
    public final synchronized void restoreHistory() throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        try {
            database.beginTransaction();
            restoreVolumeFromBackup(database);
            restoreKeepFlagsFromBackup(database);
            restoreShelfFromBackup(database);
            database.setTransactionSuccessful();
        } catch (DatabaseException e) {
            throw new DatabaseException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Drops the backup tables of a shelf rebuild.
     */
    public final synchronized void deleteBackup() throws DatabaseException {
        try {
            dropTableIfExists("book_title_volume_backup");
            dropTableIfExists("book_shelf_backup");
        } catch (DatabaseException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Clears the free-reading shelf, and the volumes that the new login state no longer keeps,
     * before the free-reading list is stored again.
     */
    public final void setLoginState(LoginState state) {
        clearLoginData(state);
    }
}
