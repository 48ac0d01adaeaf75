package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.database.DatabaseException;
import app.display.Logger2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;

/**
 * 書籍の情報を管理するクラス
 *
 */
public final class BookDatabase extends ManagerBase {

    /** DBヘルパー */
    public static DatabaseHelper dbHelper;
    /** コンテンツ情報のカラム */
    public static final String[] CONTENTS_COLUMNS = {"contents_id", "purchase_date", "supported", "last_modified", "image_url",
            "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg",
            "download_status", "drm_type"};
    /** カラム一覧 */
    public static final String[] COLUMN_NAMES;
    /** 検索用カラム */
    public static final String[] SELECT_COLUMNS;
    /** 取得用カラム */
    public static final String[] QUERY_COLUMNS;
    /** 検索用SQL */
    public static final String QUERY_SQL;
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
    /** 巻情報更新SQL */
    public static final String SQL_INSERT_RELATION_DETAIL;
    /** 実行用SQL */
    public static final String COMMAND_SQL;
    /** データベース */
    public SQLiteDatabase database;
    /** カウンター */
    public int counter = 0;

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
                    // through rethrow. If several rows match, only the first is used.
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
            throw rethrow(thrown);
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
        } catch (DatabaseException e) {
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
            throw rethrow(thrown);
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

            // Null entries are skipped. An entry that is not a ShelfItem throws
            // ClassCastException, which is not caught here, so the whole transaction is rolled
            // back.
            for (Object item : items) {

                ShelfItem thisitem = (ShelfItem) item;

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
}
