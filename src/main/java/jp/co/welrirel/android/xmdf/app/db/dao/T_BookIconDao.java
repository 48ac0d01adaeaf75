package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 * [概要]<br>
 * テーブル T_BookIcon に対して、読み書き用の DAO （Data AccessObject）クラスです。<br>
 *
 * [内容説明]<br>
 * テーブル T_BookIcon に対して、読み書きを行うクラスです。<br>
 * T_BookIcon は、内蔵辞書、ネット辞書 のアイコンをもつテーブルです。<br>
 * テーブル T_BookIcon のデータ構造は、表１のとおりです。<br>
 * 表１：テーブル T_BookIcon の説明<br>
 * * 項 目 名         | データ型    | プライマリキー | 備 考      <br>
 * -----------------------------------------------------------<br>
 * * kind              整数型                        辞書種別    <br>
 * -----------------------------------------------------------<br>
 * * _id               文字型      PK                コンテンツ名 <br>
 * -----------------------------------------------------------<br>
 * * name              文字型                        辞書名       <br>
 * -----------------------------------------------------------<br>
 * * icon　            バイナリ                      アイコンデータ<br>
 * -----------------------------------------------------------<br>
 * * checked           整数型                        チェック状態  <br>
 * -----------------------------------------------------------<br>
 */
public class T_BookIconDao  extends BaseDao {

    /**
     * 説明:<br>
     * ネット辞書種別。<br>
     */
    public static final int KIND_NET_DICT    = 0;

    /**
     * 説明:<br>
     * 内蔵辞書種別。<br>
     */
    public static final int KIND_INSIDE_DICT = 1;

    /**
     * 説明:<br>
     * 項目名: 辞書種別。<br>
     */
    public static final String COLUMN_KIND = "kind";

    /**
     * 説明:<br>
     * 項目名: コンテンツ名。<br>
     */
    public static final String COLUMN_CONTENTS_NAME = "_id";

    /**
     * 説明:<br>
     * 項目名: 辞書名。<br>
     */
    public static final String COLUMN_NAME = "name";

    /**
     * 説明:<br>
     * 項目名: 辞書アイコン。<br>
     */
    public static final String COLUMN_ICON = "icon";

    /**
     * 説明:<br>
     * 項目名: チェック状態。<br>
     */
    public static final String COLUMN_CHECKED = "checked";

    /**
     * TRUE として用いるチェック状態値。<br>
     */
    public static final int VALUE_TRUE_INT = 1;

    /**
     * FALSE として用いるチェック状態値。<br>
     */
    public static final int VALUE_FALSE_INT = 0;

    /**
     * テーブル名。<br>
     */
    private static final String TABLE_NAME = "T_BookIcon";

    /**
     * テーブル作成文。<br>
     */
    private static final String CREATE_TABLE_SQL =
        CREATE_TABLE + TABLE_NAME + "("
        + COLUMN_KIND + TYPE_INTEGER
        + "," + COLUMN_CONTENTS_NAME + TYPE_TEXT + PRIMARY_KEY + NOT_NULL
        + "," + COLUMN_NAME + TYPE_TEXT + NOT_NULL
        + "," + COLUMN_ICON + TYPE_BLOG + NOT_NULL
        + "," + COLUMN_CHECKED + TYPE_INTEGER
        + ")";

    /**
     * テーブルのレコード参照文。<br>
     */
    private static final String SELECT_ALL_SQL =
        SELECT + COLUMN_KIND
        + "," + COLUMN_CONTENTS_NAME
        + "," + COLUMN_NAME
        + "," + COLUMN_ICON
        + "," + COLUMN_CHECKED;

    /**
     * 項目名: 件数。<br>
     */
    private static final String COLUMN_COUNT = "count";

    /**
     * テーブルの指定辞書種別のレコード数を取得する文。<br>
     */
    private static final String SELECT_COUNT_WHERE_KIND =
        SELECT + COUNT + "(" + COLUMN_CONTENTS_NAME + ")" + AS + COLUMN_COUNT
        + FROM + TABLE_NAME
        + WHERE + COLUMN_KIND + " = ? ";

    /**
     * テーブルの指定のコンテンツ名のレコード参照のための<br>
     * 条件付与用文字列。<br>
     */
    private static final String WHERE_FOR_DELETE =
        COLUMN_CONTENTS_NAME + " = ? ";

    /**
     * テーブルの指定辞書種別のレコード参照文。<br>
     */
    private static final String SELECT_ALL_WHERE_KIND =
        SELECT_ALL_SQL
        + FROM + TABLE_NAME
        + WHERE + COLUMN_KIND + " = ? ";

    /**
     * テーブルの指定コンテンツ名のレコード参照文。<br>
     */
    private static final String SELECT_CONTENTS_RECORD =
        SELECT_ALL_SQL
        + FROM + TABLE_NAME
        + WHERE + COLUMN_CONTENTS_NAME + " = ? ";

    /**
     * テーブルの指定コンテンツ名のレコードから、アイコンを参照文。<br>
     */
    private static final String SELECT_CONTENTS_ICON =
        SELECT + COLUMN_ICON
        + FROM + TABLE_NAME
        + WHERE + COLUMN_CONTENTS_NAME + " = ? ";

    /**
     * テーブルの指定コンテンツ名のレコードから、名前を参照文。<br>
     */
    private static final String SELECT_CONTENTS_NAME =
        SELECT + COLUMN_NAME
        + FROM + TABLE_NAME
        + WHERE + COLUMN_CONTENTS_NAME + " = ? ";

    /**
     * テーブルから、チェック状態で参照するための条件文。<br>
     */
    private static final String SELECT_ALL_WHERE_CHECKED =
        SELECT_ALL_SQL
        + FROM + TABLE_NAME
        + WHERE + COLUMN_CHECKED + " = ? ";


    /**
     * 説明:<br>
     * テーブル T_BookIcon の DAO （Data AccessObject）クラスのコンストラクタです。<br>
     * テーブルが存在しない場合は作成します。<br>
     *
     * [パラメータ]<br>
     * @param database SQLiteDatabse 型の値です。<br>
     */
    public T_BookIconDao(final SQLiteDatabase database) {
        super(database, TABLE_NAME);
        // テーブル作成
        if (!isExistsTable()) {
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
        // A null image selects all columns; a null where returns every row.
        return mDataBase.query(TABLE_NAME, image, where, values, null,
        null, orderBy);
    }
    /**
     * 説明:<br>
     * 辞書種別をキーとして、レコード数を取得します。
     * [パラメータ]<br>
     * @param kind 辞書種別<br>
     * @return カウント<br>
     */
    public int getCount(final int kind) {
        int count = 0;
        String[] col = {String.valueOf(kind)};
        // COUNT always yields one row, so the result is 0 for an unknown kind.
        Cursor cur = mDataBase.rawQuery(SELECT_COUNT_WHERE_KIND, col);
        cur.moveToFirst();
        if (cur.getCount() != 0) {
            count = cur.getInt(cur.getColumnIndex(COLUMN_COUNT));
        }
        cur.close();
        return count;
    }

    /**
     * 説明:<br>
     * コンテンツ名をキーとして、テーブルのレコードを削除します。<br>
     *
     * @param fileName 削除対象のファイル名<br>
     * @return 削除した行数 または 0<br>
     */
    public long delete(final String fileName) {
        // Because _id is the primary key, this removes at most one row.
        return mDataBase.delete(TABLE_NAME, WHERE_FOR_DELETE, new String[] {fileName});
    }

    /**
     * 説明:<br>
     * 辞書種別をキーとして、テーブルのレコードを削除します。<br>
     *
     * @param kind 辞書種別を示す整数<br>
     * @return 削除した行数 または 0<br>
     */
    public long delete(final int kind) {
        // kind is passed as a string argument and matched against the INTEGER column by type
        // affinity.
        return mDataBase.delete(
                TABLE_NAME,
                COLUMN_KIND + " = ? ",
                new String[] {String.valueOf(kind)});
    }

    /**
     * <p>[意味・機能]<br>
     *  テーブルから指定の条件一致するレコードを削除します。<br>
     * </p>
     *
     * @param whereClause レコードを取得する条件文。SQL の WHERE 句<br>
     * @param whereArgs 条件文に含まれる指定文字列の対象にする配列。<br>
     *                  <code>'?'</code>で記述された文字列を配列で指定します。<br>
     *
     * @return 削除が成功すると削除した行数、<br>
     * どの行も削除されない場合は 0を返します。<br>
     */
    public long delete(final String whereClause, final String[] whereArgs) {
        return mDataBase.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 説明:<br>
     * テーブルに挿入します。<br>
     *
     * @param kind 辞書種別<br>
     * @param contentsName コンテンツ名<br>
     * @param name 辞書名<br>
     * @param icon アイコンデータ<br>
     * @param checked チェック状態<br>
     *
     * @return 成功すると挿入行の rowID、失敗すると-1。<br>
     */
    public long insert(
            final int kind,
            final String contentsName,
            final String name,
            final byte[] icon,
            final int checked) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_KIND, kind);
        values.put(COLUMN_CONTENTS_NAME, contentsName);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_ICON, icon);
        values.put(COLUMN_CHECKED, checked);

        // A duplicate contentsName violates the primary key and yields -1 without changing the
        // existing row.
        return mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * 説明:<br>
     * テーブルにレコードを挿入します。<br>
     * @param  values   値をセットする ContentValues。<br>
     * @return 成功すると挿入行の rowID、失敗すると -1 を返す。<br>
     */
    public long insert(final ContentValues values) {
        return mDataBase.insert(TABLE_NAME, null, values);
    }

    public int update(
            final String contentsName,
            final ContentValues values) {
        // Returns the number of rows changed, 0 or 1 since _id is the primary key; values may not
        // be empty.
        return mDataBase.update(TABLE_NAME, values, COLUMN_CONTENTS_NAME + " = ?",
                new String[] {contentsName});
    }

    /**
     * <p>[意味・機能]<br>
     *  値でテーブルを更新します。<br>
     * </p>
     *
     * @param values 値に対する列名を key とする配列<br>
     * @param whereClause レコードを取得する条件文。null の場合、全て取得。<br>
     *       SQL の WHERE 句を使用できる<br>
     * @param whereArgs 条件文に含まれる指定文字列の対象にする配列。<br>
     * '?'で記述された文字列を配列で指定する<br>
     * @return 更新された行数。<br>
     */
    public int update(final ContentValues values,
                       final String whereClause,
                       final String[] whereArgs) {
        // A null whereClause updates every row in the table.
        return mDataBase.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * 説明:<br>
     * コンテンツ名 のキーのレコードから、辞書アイコンを含む<br>
     * 一行の全情報をもつカーソルを抜き出します。<br>
     * @param  contentsName コンテンツ名（ファイル名）<br>
     * @return カーソル<br>
     */
    public Cursor read(final String contentsName) {
        // The returned cursor is positioned before the first row and is owned by the caller.
        return read(contentsName, SELECT_CONTENTS_RECORD);
    }

    /**
     * 説明:<br>
     * コンテンツ名 のキーのレコードから、辞書アイコンを<br>
     * バイナリデータとしてもつカーソルを抜き出します。<br>
     * @param  contentsName コンテンツ名<br>
     * @return カーソル<br>
     */
    public Cursor readIcon(final String contentsName) {
        return read(contentsName, SELECT_CONTENTS_ICON);
    }

    /**
     * 説明:<br>
     * コンテンツ名 のキーのレコードから、辞書名を
     * もつカーソルを抜き出します。<br>
     * @param  contentsName コンテンツ名<br>
     * @return カーソル<br>
     */
    public Cursor readName(final String contentsName) {
        return read(contentsName, SELECT_CONTENTS_NAME);
    }

    /**
     * 説明:<br>
     * 抽出対象のSELECT文を与えて、指定のrWhereValueを参照します。<br>
     * @param  rWhereValue コンテンツ名（ファイル名）<br>
     * @param  rSelectSql SELECT文<br>
     * @return カーソル<br>
     */
    private Cursor read(final String rWhereValue, final String rSelectSql) {
        // rWhereValue becomes the single argument for the '?' in the given statement, so the
        // statement must contain exactly one placeholder.
        String cols[] = new String[] {rWhereValue};
        String proj = rSelectSql;
        return mDataBase.rawQuery(proj, cols);
    }

    /**
     * 説明:<br>
     * テーブルの全レコードを参照します。<br>
     * @return カーソル<br>
     */
    public Cursor readAll() {
        return mDataBase.rawQuery(SELECT_ALL_SQL + FROM + TABLE_NAME, null);
    }

    /**
     * @return カーソル<br>
     */
    public Cursor readWhereKind(final int rKind) {
        // rKind is bound as text; the caller closes the cursor.
        String cols[] = new String[] {String.valueOf(rKind)};
        String proj = SELECT_ALL_WHERE_KIND;
        return mDataBase.rawQuery(proj, cols);
    }

    /**
     * @return カーソル<br>
     */
    public Cursor readWhereChecked(final int rChecked) {
        // Checked states are VALUE_TRUE_INT or VALUE_FALSE_INT; any other number simply matches no
        // rows.
        String cols[] = new String[] {String.valueOf(rChecked)};
        String proj = SELECT_ALL_WHERE_CHECKED;
        return mDataBase.rawQuery(proj, cols);
    }
}
