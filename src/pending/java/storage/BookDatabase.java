package storage;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.display.StringUtil;
import exception.DatabaseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import util.PreferenceEditor;

public final class BookDatabase extends BookDatabaseBase {

    public static final String CATEGORY_KEY = "category_key";

    public static final String LABEL_OTHER = "その他";
    public static final String LABEL_NONE = "なし";
    public static final String LABEL_DOWNLOADED = "ダウンロード済み";
    public static final String LABEL_NOT_DOWNLOADED = "未ダウンロード";
    public static final int SHELF_FILTER_NORMAL = 1;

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
    public static String buildOrderClause(int i, BookOrder bookOrder) {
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

    public static DatabaseHelper dbHelper;
    public static BookDatabase instance;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final String[] CONTENT_INFO_COLUMNS = {"contents_id", "purchase_date", "supported", "last_modified", "image_url", "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg", "download_status", "drm_type"};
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
    public static final String DELETE_VOLUME_SQL;
    public static final String DELETE_SHELF_VOL_SQL;
    public static final String DELETE_READING_BOOK_SQL;
    public static final String DELETE_BOOKMARKS_SQL;
    public static final String DELETE_MARKER_SQL;
    public static final String UPDATE_VOLUME_CONTENTS_SQL;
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
    public SQLiteDatabase database;
    public int totalCount = 0;
    public int processedCount = 0;
    public int insertCount = 0;
    public int updateCount = 0;
    public int deleteCount = 0;
    public boolean running = false;
    public ArrayList resultList = null;
    public final ThreadPoolExecutor executor;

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
        volumeWhere = com.google.android.gms.internal.measurement.a_2.q(new StringBuilder(), StringUtil.join(" = ? AND ", VOL_KEY_COLUMNS), " = ?");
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
        UPDATE_VOLUME_CONTENTS_SQL = PreferenceEditor.appendToString(new StringBuilder("UPDATE book_title_volume SET "), StringUtil.join(" = ? , ", contentsColumns), " = ?  WHERE ", volumeWhere);
        // This gives title_id||'-'||vol_no, a single text key per volume. It lets the backup
        // queries test a pair of columns with one IN subquery.
        VOL_KEY_CONCAT_EXPR = StringUtil.join("||'-'||", VOL_KEY_COLUMNS);
        // Bind the fifteen SET values in DOWNLOAD_INFO_COLUMNS order, then title_id and vol_no.
        UPDATE_DOWNLOAD_INFO_SQL = PreferenceEditor.appendToString(new StringBuilder("UPDATE book_title_volume SET "), StringUtil.join(" = ? , ", DOWNLOAD_INFO_COLUMNS), " = ?  WHERE ", volumeWhere);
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
        UPDATE_SHELF_SQL = com.google.android.gms.internal.measurement.a_2.q(new StringBuilder("UPDATE book_shelf SET "), StringUtil.join(" = ? , ", SHELF_ORDER_COLUMNS), " = ?  WHERE shelf_id = ?");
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
        UPDATE_KEEP_SQL = PreferenceEditor.appendToString(new StringBuilder("UPDATE book_title_volume SET "), StringUtil.join(" = ? , ", KEEP_COLUMNS), " = ?  WHERE ", volumeWhere);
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

    /**
     * Both values go into the shelf revision preferences and are committed together after the
     * second put.
     */
    public static void saveShelfRevision(String str, String str2) {
        AppPreferenceManager.getInstance().putString("revision_no", str, PreferenceKey.SHELF_REVISION_PREFERENCE);
        AppPreferenceManager.getInstance().putString("change_flg", str2, PreferenceKey.SHELF_REVISION_PREFERENCE);
        AppPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_REVISION_PREFERENCE);
    }

    /**
     * Columns are written under the same names listed for INSERT_VOLUME_SQL.
     */
    public static void putTitleValues(ContentValues contentValues, BookTitleSnapshot snapshot) {
        contentValues.put("title_name", snapshot.titleName);
        contentValues.put("title_kana", snapshot.titleKana);
        contentValues.put("author_name", snapshot.authorName);
        contentValues.put("author_name_kana", snapshot.authorNameKana);
        contentValues.put("title_vol_name", snapshot.titleVolName);
        contentValues.put("vol_name", snapshot.volName);
        contentValues.put("publisher_name", snapshot.publisherName);
        contentValues.put("image_url", snapshot.imageUrl);
        contentValues.put("purchase_date", snapshot.purchaseDate);
        contentValues.put("read_expiration", snapshot.readExpiration);
        contentValues.put("contents_id", snapshot.contentsId);
        contentValues.put("file_size", Integer.valueOf(snapshot.fileSize));
        contentValues.put("publish_type", snapshot.publishType);
        contentValues.put("order_by_genre", snapshot.orderByGenre);
        contentValues.put("supported", snapshot.supported);
        contentValues.put("has_series", Integer.valueOf(snapshot.hasSeries));
        // file_format_cd is always stored as an empty string, whatever the snapshot holds.
        contentValues.put("file_format_cd", "");
        contentValues.put("page_num", Integer.valueOf(snapshot.pageNum));
        contentValues.put("last_modified", snapshot.lastModified);
        contentValues.put("dt_close", snapshot.dtClose);
        contentValues.put("dt_open", snapshot.dtOpen);
        contentValues.put("restrict_num", Integer.valueOf(snapshot.restrictNum));
        contentValues.put("order_group", snapshot.orderGroup);
        // An explicit null is stored so that an update clears any earlier related title id instead
        // of leaving it in place.
        String str = snapshot.relatedPayTitleId;
        if (str != null) {
            contentValues.put("related_pay_title_id", str);
        } else {
            contentValues.putNull("related_pay_title_id");
        }
        contentValues.put("current_file_format_type", Integer.valueOf(snapshot.currentFileFormat.getFormatType()));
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
        contentValues.put("download_status", snapshot.downloadStatus);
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
}
