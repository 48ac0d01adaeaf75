package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/*
 * 辞書の栞を保持するテーブル T_BookMark の DAO クラスです。
 */
public class T_BookMarkForDictDao  extends BaseDao {

    /**
     * 説明:<br>
     * 項目名: コンテンツ名。<br>
     */
    public static final String COLUMN_CONTENTS_NAME = "_id";

    /**
     * 説明:<br>
     * 項目名: 栞種別。<br>
     */
    public static final String COLUMN_SIORI_KIND = "sioriKind";

    /**
     * 説明:<br>
     * 項目名: フローID。<br>
     */
    public static final String COLUMN_FLOW_ID = "flowID";

    /**
     * 説明:<br>
     * 項目名: ブロック番号。<br>
     */
    public static final String COLUMN_BLOCK_NO = "blockNo";

    /**
     * 説明:<br>
     * 項目名: 栞単語。<br>
     */
    public static final String COLUMN_WORD_STRING = "wordString";

    /**
     * 説明:<br>
     * 項目名: 最終時刻。<br>
     */
    private static final String COLUMN_TIME = "timestamp";

    /**
     * 項目名: 登録レコード数。<br>
     */
    private static final String COLUMN_COUNT = "count";

    /**
     * テーブル名。<br>
     */
    private static final String TABLE_NAME = "T_BookMark";

    /**
     * テーブル作成文。<br>
     */
    private static final String CREATE_TABLE_SQL =
        CREATE_TABLE + TABLE_NAME
        + "("
        + COLUMN_CONTENTS_NAME + TYPE_TEXT + NOT_NULL
        + ", " + COLUMN_SIORI_KIND + TYPE_INTEGER + NOT_NULL
        + ", " + COLUMN_FLOW_ID + TYPE_INTEGER
        + ", " + COLUMN_BLOCK_NO + TYPE_INTEGER
        + ", " + COLUMN_WORD_STRING + TYPE_TEXT
        + ", " + COLUMN_TIME + TYPE_INTEGER
        + ", " + CONSTRAINT_KEYS + PRIMARY_KEY + "("
        + COLUMN_CONTENTS_NAME + ", " + COLUMN_SIORI_KIND + ", " + COLUMN_FLOW_ID + ", "
        + COLUMN_BLOCK_NO + ", " + COLUMN_WORD_STRING
        + ")"
        + ")";

    /**
     * テーブルのレコード参照文。<br>
     */
    private static final String SELECT_ALL_SQL =
        SELECT + COLUMN_CONTENTS_NAME
        + ", " + COLUMN_SIORI_KIND
        + ", " + COLUMN_FLOW_ID
        + ", " + COLUMN_BLOCK_NO
        + ", " + COLUMN_WORD_STRING;

    /**
     * テーブルのレコード数を持つ文。<br>
     */
    private static final String SELECT_COUNT_SQL =
        SELECT + COUNT + "(" + COLUMN_CONTENTS_NAME + ")" + AS + COLUMN_COUNT
        + FROM + TABLE_NAME
        + WHERE + " ( " + COLUMN_CONTENTS_NAME + " = ? "
        + AND + COLUMN_SIORI_KIND + " = ? "  +" ) ";

    /**
     * テーブルの時系列最古のレコード参照文。<br>
     */
    private static final String SELECT_OLDEST_RECORD =
        SELECT_ALL_SQL
        + FROM + TABLE_NAME
        + WHERE + " ( " + COLUMN_CONTENTS_NAME + " = ? "
        + AND + COLUMN_SIORI_KIND + " = ? "  +" ) "
        + ORDER_BY + COLUMN_TIME
        + LIMIT + "1";

    /**
     * テーブルの指定コンテンツ名・栞種別のレコード参照文。<br>
     */
    private static final String SELECT_CONTENTS_RECORD =
        SELECT_ALL_SQL
        + FROM + TABLE_NAME
        + WHERE + " ( " + COLUMN_CONTENTS_NAME + " = ? "
        + AND + COLUMN_SIORI_KIND + " = ? "  +" ) ";

    /**
     * テーブルのレコードからランダムに指定件数を取り出す文。<br>
     */
    private static final String RANDOM_SELECT_CONTENTS_RECORD =
        SELECT_ALL_SQL
        + FROM + TABLE_NAME
        + WHERE + " ( " + COLUMN_CONTENTS_NAME + " = ? "
        + AND + COLUMN_SIORI_KIND + " = ? "  +" ) "
        + ORDER_BY + RANDOM + LIMIT + " ? ";

    /**
     * 説明:<br>
     * ブックマークの順番設定のための文字列。<br>
     */
    private static final String BOOK_MARK_ORDER =
        ORDER_BY + COLUMN_WORD_STRING;

    /**
     * 説明:<br>
     * 単語記憶リストの順番設定のための文字列。<br>
     */
    private static final String SEARCH_HISTORY_ORDER =
        ORDER_BY + COLUMN_TIME + DESC;

    /**
     * 説明:<br>
     * テーブルの指定のレコード削除用のwhere句。<br>
     */
    private static final String WHERE_FOR_DELETE =
        " ( " + COLUMN_CONTENTS_NAME + " = ? "
        + AND + COLUMN_SIORI_KIND + " = ? "
        + AND + COLUMN_FLOW_ID + " = ? "
        + AND + COLUMN_BLOCK_NO + " = ?"
        + AND + COLUMN_WORD_STRING + " = ? "
        + " ) ";

    /**
     * 説明:<br>
     * テーブルの指定コンテンツ名・栞種別のレコード一括削除用のwhere句。<br>
     */
    private static final String WHERE_FOR_DELETE_ALL =
        " ( " + COLUMN_CONTENTS_NAME + " = ? "
        + AND + COLUMN_SIORI_KIND + " = ? "  +" ) ";

    /**
     * 説明:<br>
     * テーブルのレコードで where句 を加えた文。<br>
     */
    private static final String WHERE_DICT_LIST =
        WHERE + " ( " + COLUMN_CONTENTS_NAME + " = ? "
        + AND + COLUMN_SIORI_KIND + " = ? "  +" ) ";

    /**
     * 説明:<br>
     * 栞の種別: ブックマーク。<br>
     */
    public static final int SIORI_KIND_BOOK_MARK = 0;

    /**
     * 説明:<br>
     * 栞の種別: 単語記憶リスト。<br>
     */
    public static final int SIORI_KIND_SEARCH_HISTORY = 1;


    /**
     * 説明:<br>
     * テーブル T_BookMark の DAO （Data AccessObject）クラスのコンストラクタです。<br>
     * テーブルが存在しない場合は作成します。<br>
     *
     * [パラメータ]<br>
     * @param database SQLiteDatabse 型の値です。<br>
     */
    public T_BookMarkForDictDao(final SQLiteDatabase database) {
        super(database, TABLE_NAME);
        // テーブル作成
        if (!isExistsTable()) {
            database.execSQL(CREATE_TABLE_SQL);
        }
    }


    /**
     * 説明:<br>
     * 条件付きで、レコード数を取得します。<br>
     * [パラメータ]<br>
     * @param fileName 栞のコンテンツ名<br>
     * @param sioriKind 栞の種別<br>
     * @return レコード数<br>
     */
    public int getCount(final String fileName, final Integer sioriKind) {
        int count = 0;
        // String.valueOf on a null Integer gives "null", which then matches no kind rather than
        // throwing.
        String cols[] = new String[] {fileName, String.valueOf(sioriKind)};
        Cursor cur = mDataBase.rawQuery(SELECT_COUNT_SQL, cols);
        cur.moveToFirst();
        if (cur.getCount() != 0) {
            count = cur.getInt(cur.getColumnIndex(COLUMN_COUNT));
        }
        cur.close();
        return count;
    }

    /**
     * 説明:<br>
     * 条件付きで、時系列最古のレコードを取得します。<br>
     * [パラメータ]<br>
     * @param fileName 栞のコンテンツ名<br>
     * @param sioriKind 栞の種別<br>
     * @return カーソル<br>
     */
    public Cursor getOldestRecord(
            final String fileName, final Integer sioriKind) {
        String cols[] = new String[] {fileName, String.valueOf(sioriKind)};
        // Sorting by timestamp ascending with LIMIT 1 returns the oldest entry; ties within the
        // same second fall to SQLite's order.
        return mDataBase.rawQuery(SELECT_OLDEST_RECORD, cols);
    }

    /**
     * 説明:<br>
     * 全項目の一致するテーブルのレコードを削除します。<br>
     * [パラメータ]<br>
     * @param  fileName      キーのコンテンツ名（ファイル名）<br>
     * @param  sioriKind    栞の種別<br>
     * @param  flowID       フローID<br>
     * @param  blockNo      ブロック番号<br>
     * @param  wordString   栞単語<br>
     * @return 削除した行数 または 0<br>
     */
    public long delete(final String fileName, final Integer sioriKind, final Integer flowID,
            final Integer blockNo, final String wordString) {
        // All five key columns must match; a null flowID or blockNo becomes the text "null" and
        // deletes nothing.
        String cols[] = new String[] {
                fileName, String.valueOf(sioriKind), String.valueOf(flowID),
                String.valueOf(blockNo), wordString};
        return mDataBase.delete(TABLE_NAME, WHERE_FOR_DELETE, cols);
    }

    /**
     * 説明:<br>
     * コンテンツ名と栞種別とをキーとして、テーブルのレコードを削除します。<br>
     * [パラメータ]<br>
     * @param  fileName    キーのコンテンツ名（ファイル名）<br>
     * @param  sioriKind    栞の種別<br>
     * @return 削除した行数 または 0<br>
     */
    public long deleteAll(final String fileName, final Integer sioriKind) {
        String cols[] = new String[] {fileName, String.valueOf(sioriKind)};
        return mDataBase.delete(TABLE_NAME, WHERE_FOR_DELETE_ALL, cols);
    }

    /**
     * 説明:<br>
     * テーブルにレコードを挿入します。<br>
     * [パラメータ]<br>
     * @param  fileName      キーのコンテンツ名（ファイル名）<br>
     * @param  sioriKind    栞の種別<br>
     * @param  flowID       フローID<br>
     * @param  blockNo      ブロック番号<br>
     * @param  wordString   栞単語<br>
     * @return 成功すると挿入行の rowID、失敗すると -1 を返す。<br>
     */
    public long insert(final String fileName, final int sioriKind, final long flowID,
            final int blockNo, final String wordString) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENTS_NAME, fileName);
        values.put(COLUMN_SIORI_KIND, sioriKind);
        // flowID is a long here while delete takes Integer, so values above the int range can be
        // inserted but not deleted through the five-key delete.
        values.put(COLUMN_FLOW_ID, flowID);
        values.put(COLUMN_BLOCK_NO, blockNo);
        values.put(COLUMN_WORD_STRING, wordString);
        // timestamp is stored only for ordering and the oldest-record query; it is not part of the
        // key.
        values.put(COLUMN_TIME ,getTime());
        // Inserting the same five key values again fails with -1 and leaves the old timestamp in
        // place.
        return mDataBase.insert(TABLE_NAME, null, values);
    }

    /**
     * 説明:<br>
     * テーブルのレコードを参照します。<br>
     * [パラメータ]<br>
     * @param  fileName     キーのコンテンツ名（ファイル名）<br>
     * @param  sioriKind    栞の種別<br>
     * @return カーソル<br>
     * ブックマークなら、単語順。<br>
     * 単語記憶リストなら、新しい順。<br>
     */
    public Cursor readAll(final String fileName, final Integer sioriKind) {
        String cols[] = new String[] {fileName, String.valueOf(sioriKind)};
        StringBuilder proj = new StringBuilder(SELECT_CONTENTS_RECORD);
        // Any kind other than the two known values gets no ORDER BY clause, so rows come back in
        // SQLite's own order.
        if (sioriKind.equals(SIORI_KIND_BOOK_MARK)) {
            proj.append(BOOK_MARK_ORDER);
        } else if (sioriKind.equals(SIORI_KIND_SEARCH_HISTORY)) {
            proj.append(SEARCH_HISTORY_ORDER);
        }
        return mDataBase.rawQuery(proj.toString(), cols);
    }

    /**
     * 説明:<br>
     * テーブルから一種別および 基の対象文書名 に対して<br>
     * ランダムで指定行数を抽出して参照します。<br>
     * [パラメータ]<br>
     * @param  fileName     キーのコンテンツ名（ファイル名）<br>
     * @param  sioriKind    栞の種別<br>
     * @param  count        件数<br>
     * @return カーソル<br>
     */
    public Cursor readAtRandom(final String fileName, final Integer sioriKind,
            final int count) {
        // count is bound as the LIMIT parameter; a negative value means no limit in SQLite, so all
        // matching rows return shuffled.
        String cols[] = new String[] {fileName, String.valueOf(sioriKind), String.valueOf(count)};
        StringBuilder proj = new StringBuilder(RANDOM_SELECT_CONTENTS_RECORD);
        return mDataBase.rawQuery(proj.toString(), cols);
    }

}
