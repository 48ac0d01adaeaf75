/*
 * Provides the shared base for the table DAOs: SQL keyword fragments that subclasses join into
 * statements, a database handle and table name fixed by the constructor, and helpers that act on
 * that table. Subclass constructors call isExistsTable and create their table when it returns
 * false. Transactions run as begin, then commit to mark success, then end; calling end without a
 * prior commit rolls the work back.
 */
package jp.co.welrirel.android.xmdf.app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

/*
 * <p><b>[概要説明]</b><br>
 * このクラスは、 Data Access Object (DAO) を実装する抽象クラスです。<br>
 * </p>
 */
public abstract class BaseDao {

    /**
     * Each fragment has a leading and trailing space so fragments can be joined with + without
     * words running together, e.g. SELECT + "a" + FROM gives " SELECT a FROM ".
     */
    public static final String SELECT = " SELECT ";
    public static final String FROM = " FROM ";
    public static final String COUNT = " COUNT ";
    public static final String WHERE = " WHERE ";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String AS = " AS ";
    public static final String LIMIT = " LIMIT ";
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    public static final String DESC = " DESC ";
    public static final String OFFSET = " OFFSET ";
    public static final String RANDOM = " RANDOM() ";
    public static final String CREATE_TABLE = " CREATE TABLE ";
    public static final String PRIMARY_KEY = " PRIMARY KEY ";
    public static final String NOT_NULL = " NOT NULL ";
    public static final String TYPE_INTEGER = " INTEGER ";
    public static final String TYPE_TEXT = " TEXT ";
    public static final String TYPE_BLOG = " BLOG ";
    public static final String AUTO_INCREMENT = " AUTOINCREMENT ";
    public static final String CONSTRAINT_KEYS = " CONSTRAINT KEYS ";

    /**
     * Counts sqlite_master rows that are tables with the bound name; the COUNT(*) aggregate always
     * yields one row, 0 or 1, aliased to count so isExistsTable can read it by that name.
     */
    private static final String IS_EXISTS_TABLE_SQL =
            SELECT
            + " COUNT(*)" + AS + "count"
            + FROM
            + " sqlite_master "
            + WHERE
            + " (  type = 'table' "
            + AND  + " name = ? ) ";


    /**
     * mDataBase は、データベースハンドラです。
     */
    protected SQLiteDatabase mDataBase;

    /**
     *  mTableName は、テーブル名です。
     */
    private String mTableName;


    /**
     *  COLUMN_COUNTは、取得した行数のカラムです。
     */
    private static final String COLUMN_COUNT = "count";

    /**
     * <p>[意味・機能]<br>
     *  現在時刻をミリ秒部分を 0 にして返します。<br></p>
     *
     * @return 時間
     */
    public static long getTime() {
        // Zeroing milliseconds makes every stored timestamp a whole second, e.g. a clock at
        // 10:15:30.742 yields the epoch milliseconds of 10:15:30.000.
        Calendar calendar =  Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     *  コンストラクタ。<br>
     *
     *  {@link BaseDao#BaseDao(SQLiteDatabase, String)}
     */
    public BaseDao(final SQLiteDatabase database, final String tableName) {
        mDataBase = database;
        mTableName = tableName;
    }

    /**
     * <p>[意味・機能]<br>データベースのトランザクションを開始します。</p>
     */
    public void begin() {
        mDataBase.beginTransaction();
    }

    /**
     * <p>[意味・機能]<br>データベースのトランザクションを成功としてマークします。</p>
     */
    public void commit() {
        // Only marks the transaction; the changes are committed when end runs, and end without
        // this call rolls them back.
        mDataBase.setTransactionSuccessful();
    }

    /**
     * <p>[意味・機能]<br>テーブルが存在しるかチェックします。</p>
     *
     * @return テーブルがあれば、true。なければ、false。
     */
    public boolean isExistsTable() {
        return isExistsTable(mDataBase, mTableName);
    }

    /**
     * <p>[意味・機能]<br>テーブルが存在しるかチェックします。</p>
     *
     * @return テーブルがあれば、true。なければ、false。
     */
    public static final boolean isExistsTable(final SQLiteDatabase dataBase,
            final String tableName) {
        Cursor cursor = dataBase.rawQuery(IS_EXISTS_TABLE_SQL, new String[] {tableName});
        cursor.moveToFirst();
        // The row-count check avoids reading from an empty cursor; a matching table gives a count
        // of 1, so any nonzero count means the table exists.
        boolean isExists = (cursor.getCount() != 0) && (cursor.getInt(cursor
                .getColumnIndex(COLUMN_COUNT)) != 0);
        cursor.close();
        return isExists;
    }

    /**
     * <p>[意味・機能]<br>テーブルの全データ消去をします。</p>
     *
     * @return 消去された行数
     */
    public long deleteAll() {
        // A null where clause deletes every row, and the return is the number of rows removed; the
        // table itself remains.
        int i = mDataBase.delete(mTableName, null, null);
        return i;
    }

    /**
     * <p>[意味・機能]<br>テーブルへのトランザクションを終了します。<br></p>
     */
    public void end() {
        mDataBase.endTransaction();
    }
}
