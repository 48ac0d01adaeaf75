package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 * [概要]<br>
 * テーブル T_BookHistory に対して、読み書き用の DAO （Data AccessObject）クラスです。<br>
 *
 * [内容説明]<br>
 * テーブル T_BookHistory に対して、読み書きを行うクラスです。<br>
 * T_BookHistory は、最終閲覧本をもつテーブルです。<br>
 * 表示、挿入、削除を行います。<br>
 * テーブル T_BookHistory のデータ構造は、表１のとおりです。<br>
 * 表１：テーブル T_BookHistory の説明<br>
 * * 項 目 名         | データ型    | プライマリキー | 備 考      <br>
 * -----------------------------------------------------------<br>
 * * contentsName      文字列        PK              コンテンツ名 <br>
 * -----------------------------------------------------------<br>
 * * timestamp         整数型                       日付       <br>
 * -----------------------------------------------------------<br>
 */
public class T_BookHistoryDao extends BaseDao {

    /**
     * 説明:<br>
     * 項目名: コンテンツ名。<br>
     */
    public static final String COLUMN_CONTENTS_NAME = "contentsName";

    /**
     * 説明:<br>
     * 項目名: 最終時刻。<br>
     */
    public static final String COLUMN_TIME = "timestamp";

    /**
     * テーブル名。<br>
     */
    private static final String TABLE_NAME = "T_BookHistory";

    /**
     * テーブル作成文。<br>
     */
    private static final String CREATE_TABLE_SQL =
        CREATE_TABLE + TABLE_NAME
        + "("
        + COLUMN_CONTENTS_NAME + TYPE_TEXT + PRIMARY_KEY + NOT_NULL
        + ", " + COLUMN_TIME + TYPE_INTEGER
        + ")";

    /**
     * テーブルのレコード参照文。<br>
     */
    private static final String SELECT_ALL_SQL =
        SELECT + COLUMN_CONTENTS_NAME;


    /**
     * 説明:<br>
     * テーブル T_BookHistory の DAO （Data AccessObject）クラスのコンストラクタです。<br>
     * テーブルが存在しない場合は作成します。<br>
     *
     * [パラメータ]<br>
     * @param database SQLiteDatabse 型の値です。<br>
     */
    public T_BookHistoryDao(final SQLiteDatabase database) {
        super(database, TABLE_NAME);
        // テーブル作成
        if (!isExistsTable()) {
            // contentsName is the primary key, so each name appears at most once.
            database.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * 説明:<br>
     * 指定の列群（image）について、where と values で決められた条件のクエリを発行します。<br>
     *
     * [パラメータ]<br>
     * @param image       取得する列名の配列です。<br>
     * @param where       SQL の WHERE 句です。<br>
     * @param values      WHERE 句の '?' に対応する値の配列です。<br>
     * @param orderBy     SQL の ORDER BY 句です。<br>
     * @return クエリによるカーソルです。<br>
     */
    public Cursor query(final String[] image, final String where,
    final String[] values, final String orderBy) {
        return mDataBase.query(TABLE_NAME, image, where, values, null,
                null, orderBy);
    }

    /**
     * <p>[意味・機能]<br>テーブルから指定の条件一致するレコードを削除します。</p>
     *
     *
     * @param whereClause レコードを取得する条件文。SQL の WHERE 句<br>
     * @param whereArgs 条件文に含まれる指定文字列の対象にする配列。<br>
     * <code>'?'</code>で記述された文字列を配列で指定します。<br>
     * @return 削除が成功すると削除した行数、<br>
     * どの行も削除されない場合は 0を返します。<br>
     */
    public long delete(final String whereClause, final String[] whereArgs) {
        return mDataBase.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     *　説明:<br>
     * 指定のコンテンツ名のレコードを削除する。<br>
     * [パラメータ]<br>
     * @param fileName 指定ファイル名<br>
     * @return 削除が成功すると削除した行数、どの行も削除されない場合は 0を返す。<br>
     */
    public long delete(final String fileName) {
        // Binding the name as an argument keeps quotes in file names from breaking the statement.
        return mDataBase.delete(
                TABLE_NAME,
                COLUMN_CONTENTS_NAME + " = ? ",
                new String[] {fileName});
    }

    /**
     * <p>[意味・機能]<br>テーブルにレコードを挿入します。</p>
     *
     * @param values 値をセットする ContentValues。<br>
     *
     * @return 成功すると挿入行の rowID、失敗すると -1 を返します。<br>
     */
    public long insert(final ContentValues values) {
        return mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * 説明:<br>
     * 与えられたファイル名を最終閲覧本として、テーブルに挿入します。<br>
     * 設定時刻として、その時点の時間を用います。<br>
     * [パラメータ]<br>
     * @param fileName レコードに書き込むファイルの名前です。<br>
     * @return 成功すると挿入行の rowID、失敗すると -1 を返す。<br>
     */
    //  最終閲覧の書き込み
    public long insert(final String fileName) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENTS_NAME, fileName);
        // The timestamp uses getTime(), so its precision is whole seconds.
        values.put(COLUMN_TIME, getTime());
        // A name already present makes insert fail with -1; callers must delete first to refresh
        // the timestamp.
        return mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * 説明:<br>
     * テーブルに存在するファイル名を参照します。<br>
     * 複数ある場合は、先頭のレコードのファイル名を返します。<br>
     * [戻り値]<br>
     * @return テーブルに存在するファイル名 または null<br>
     */
    public String read() {
        String fileName = null;
        Cursor cur = readCursor();
        // With no ORDER BY, "first" row is whichever SQLite returns first, not necessarily the
        // latest timestamp.
        if (cur.getCount() != 0) {
            cur.moveToFirst();
            fileName = cur.getString(cur.getColumnIndex(COLUMN_CONTENTS_NAME));
        }
        cur.close();
        return fileName;
    }

    /**
     * 説明:<br>
     * テーブルに存在するファイル名をもつカーソルを参照します。<br>
     * [戻り値]<br>
     * @return テーブルに存在するファイル名をもつカーソル<br>
     */
    public Cursor readCursor() {
        // The caller owns the cursor and must close it.
        return mDataBase.rawQuery(SELECT_ALL_SQL + FROM + TABLE_NAME, null);
    }
}
