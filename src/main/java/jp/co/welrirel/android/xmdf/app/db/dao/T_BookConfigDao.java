/*
 * Stores integer settings as key and value pairs in one table whose integer key is the primary
 * key. The constructor creates the table when it is absent, so any instance is ready for use.
 * insert adds a pair, read fetches one value by key, delete and truncate remove rows, and readAll
 * hands back an open cursor over every pair.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 * [概要]<br>
 * 設定値をキーと値の組で保持するテーブル T_BookConfig の DAO クラスです。<br>
 */
public class T_BookConfigDao extends BaseDao {

    /**
     * 項目名: キー。<br>
     */
    public static final String COLUMN_KEY = "key";

    /**
     * 項目名: 値。<br>
     */
    public static final String COLUMN_VALUE = "value";

    /**
     * テーブル名。<br>
     */
    private static final String TABLE_NAME = "T_BookConfig";

    /**
     * テーブル作成文。<br>
     */
    private static final String CREATE_TABLE_SQL =
        CREATE_TABLE + TABLE_NAME
        + "("
        + COLUMN_KEY + TYPE_INTEGER + PRIMARY_KEY
        + ", " + COLUMN_VALUE + TYPE_INTEGER
        + ")";

    /**
     * テーブルのレコード参照文。<br>
     */
    private static final String SELECT_ALL_SQL =
        SELECT + COLUMN_KEY
        + ", " + COLUMN_VALUE;

    /**
     * テーブルのレコード参照条件附加用文字列。<br>
     */
    private static final String WHERE_VALUE =
        WHERE + " ( " + COLUMN_KEY + " = ?  ) ";

    /**
     * The table is created only when the base class check finds it missing, so building several
     * instances on one database does not try to create it twice.
     */
    public T_BookConfigDao(final SQLiteDatabase database) {
        super(database, TABLE_NAME);
        // テーブル作成
        if (!isExistsTable()) {
            database.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * 説明:<br>
     * テーブルのレコードを削除します。<br>
     * @param  key      削除対象のキー値<br>
     * @return 削除した行数。<br>
     */
    public long delete(final int key) {
        // The key is an int, so concatenating it yields a plain numeric condition such as key = 3;
        // the call returns 0 when no row has that key.
        return mDataBase.delete(
                TABLE_NAME,
                COLUMN_KEY + " = " + key,
                null);
    }

    /**
     * 説明:<br>
     * テーブルにレコードを挿入します。<br>
     * @param  key      値をセットするキー<br>
     * @param  value    セットする値<br>
     * @return 成功すると挿入行の rowID、失敗すると -1。<br>
     */
    public long insert(final int key, final int value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        // Because key is the primary key, inserting a key that is already present fails and this
        // returns -1; to change a value, delete the key first.
        return mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * 説明:<br>
     * テーブルの指定キーのレコードを参照します。<br>
     * @param  key      参照対象のキー<br>
     * @return 抜き出した値 または -1<br>
     */
    public int read(final int key) {
        // Starts at -1 so that a key with no row returns -1; the key itself is bound as text into
        // the WHERE placeholder.
        int iRet = -1;
        String cols[] = new String[] {String.valueOf(key)};
        String proj = SELECT_ALL_SQL + FROM + TABLE_NAME + WHERE_VALUE;
        Cursor cur = mDataBase.rawQuery(proj, cols);
        cur.moveToFirst();
        if (cur.getCount() != 0) {
            iRet = cur.getInt(cur.getColumnIndex(COLUMN_VALUE));
        }
        cur.close();
        return iRet;
    }

    /**
     * 説明:<br>
     * テーブルの存在する全てのレコードを参照します。<br>
     * @return カーソル<br>
     */
    public Cursor readAll() {
        // The caller owns the returned cursor and must close it.
        return mDataBase.rawQuery(SELECT_ALL_SQL + FROM + TABLE_NAME, null);
    }

    /**
     * <p>[意味・機能]<br>
     *  テーブルの全データ消去をします。<br>
     * </p>
     * @return 消去された行数。<br>
     */
    public long truncate() {
        return mDataBase.delete(TABLE_NAME, null, null);
    }
}
