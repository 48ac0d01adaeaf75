package jp.co.welrirel.android.xmdf.app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * T_BookMarkのデータアクセスオブジェクトクラス
 * 
 *
 */
public class T_BookMarkForViewerDao extends BaseDao {

	private static final String TABLE_NAME = "T_BookMark";

	private static final String COLUMN_COUNT = "count";
	
	private static final String COLUMN_TIME = "timestamp";
	
	/** 「作品名」項目 */
    public static final String COLUMN_CONTENTS_NAME = "_id";
    
    /** 「iXMDF開始フローID」項目 */
    public static final String COLUMN_FLOW_ID = "flowID";
    
    /** 「iXMDF開始ブロック文字NO」項目 */
    public static final String COLUMN_CHAR_ID = "charID";
    
    /** 「iXMDF開始語句先頭ID」項目 */
    public static final String COLUMN_WORD_ID = "wordID";
    
    /** 「iXMDF開始テーブルブロック」項目 */
    public static final String COLUMN_BLOCK_NO = "blockNo";
    
    /** 「ePub開始試走文書位置」項目 */
    public static final String COLUMN_OFFSET = "offset";
    
    /** 「試走ディレクトリ開始オフセット位置」項目 */
    public static final String COLUMN_SEC_DIR_START = "secDirStartPos";
    
    /** 「試走クリッピングオフセット位置」項目 */
    public static final String COLUMN_SEC_CLIPPING = "secClippingOffset";
    
    /** 「仕様栞の種類」項目 */
    public static final String COLUMN_SIORI_KIND = "sioriKind";

	/**
    *
    * SQL <br>
    * create table T_BookMark; <br>
    * <br>
    * パラメーター <br>
    * なし <br>
    * <br>
    * SQL発行結果<br>
    * 有り：無し
    * 
    */
    private static final String CREATE_TABLE_SQL = 
		   " CREATE TABLE "+ TABLE_NAME +"("
    		+ COLUMN_CONTENTS_NAME + " TEXT " + " NOT NULL" + " , "
    		+ COLUMN_SIORI_KIND + " INTEGER" + " , " 
    		+ COLUMN_FLOW_ID + " INTEGER" + " , " 
    		+ COLUMN_CHAR_ID + " INTEGER" + " , " 
    		+ COLUMN_WORD_ID + " INTEGER" + " , " 
    		+ COLUMN_BLOCK_NO + " INTEGER" + " , " 
    		+ COLUMN_OFFSET + " INTEGER" + " , " 
    		+ COLUMN_SEC_DIR_START + " INTEGER" + " , " 
    		+ COLUMN_SEC_CLIPPING + " INTEGER" + " , " 
    		+ COLUMN_TIME + " INTEGER" + " , "
    		+ " CONSTRAINT " 
    		+ "KEYS "
    		+ " PRIMARY KEY " + "(" + COLUMN_CONTENTS_NAME 
    		+ ", " + COLUMN_SIORI_KIND + ")" 
    		+ ")";
    
    /**
	 *
	 * SQL <br>
	 * SELECT FROM T_BookMark X WHERE X._id = ? AND X.sioriKind = ? <br>
	 * <br>
	 * パラメーター <br>
	 * _id <br>
	 * sioriKind <br>
	 * <br>
	 * SQL発行結果<br>
	 * 有り：対象栞データを取得します。<br>
	 * 無し：何も取得しません。
	 * 
	 */
	private static final String SELECT_RECORDS = 
			  " SELECT "
			+ COLUMN_CONTENTS_NAME
			+ ", " + COLUMN_SIORI_KIND
			+ ", " + COLUMN_FLOW_ID 
			+ ", " + COLUMN_CHAR_ID
			+ ", " + COLUMN_WORD_ID 
			+ ", " + COLUMN_BLOCK_NO
			+ ", " + COLUMN_OFFSET 
			+ ", " + COLUMN_SEC_DIR_START
			+ ", " + COLUMN_SEC_CLIPPING 
			+ " FROM " + TABLE_NAME 
			+ " WHERE "
			+ T_BookMarkForViewerDao.WHERE_PRIMARY;
    
    /**
	 *
	 * 全項目を選択するSELECT句 <br>
	 * 
	 */
	private static final String SELECT_ALL_SQL =
			  " SELECT "
			+ COLUMN_CONTENTS_NAME
			+ ", " + COLUMN_SIORI_KIND
			+ ", " + COLUMN_FLOW_ID 
			+ ", " + COLUMN_CHAR_ID
			+ ", " + COLUMN_WORD_ID 
			+ ", " + COLUMN_BLOCK_NO
			+ ", " + COLUMN_OFFSET 
			+ ", " + COLUMN_SEC_DIR_START
			+ ", " + COLUMN_SEC_CLIPPING;

    
    /**
     *
     * SQL <br>
     * SELECT COUNT(_id) FROM T_BookMark X WHERE X.sioriKind = ? <br>
     * <br>
     * パラメーター <br>
     * sioriKind <br>
     * <br>
     * SQL発行結果<br>
     * 対象栞種別の件数を取得します。
     * 
     */
    private static final String SELECT_CONTENTS_COUNT_SQL = 
		  " SELECT "
      + " COUNT " + "(" + COLUMN_CONTENTS_NAME + ")" + " AS " + COLUMN_COUNT 
      + " FROM " + "(" 
      + " SELECT " + COLUMN_CONTENTS_NAME 
      + " FROM " + TABLE_NAME
      + " WHERE " 
      + COLUMN_SIORI_KIND + " = ?"
      + " )";
    

    /**
     *
     * SQL <br>
     * SELECT FROM T_BookMark X WHERE X.sioriKind = ? <br>
     * <br>
     * パラメーター <br>
     * sioriKind <br>
     * <br>
     * SQL発行結果<br>
     * 有り：対象栞IDを取得します。<br>
     * 無し：何も実行しません。
     * 
     */
    private static final String SELECT_CONTENTS_NAME_WHERE_SIORI_KIND = 
    		" SELECT "
    		+ COLUMN_CONTENTS_NAME
    		+ " FROM " + TABLE_NAME
    		+ " WHERE " + COLUMN_SIORI_KIND
    		+ " = ? ";
    
    /**
     *
     * SQL <br>
     * SELECT FROM T_BookMark X WHERE X.sioriKind = ? ORDER BY X.timestamp LIMIT 1<br>
     * <br>
     * パラメーター <br>
     * sioriKind <br>
     * <br>
     * SQL発行結果<br>
     * 有り：最も古い作品IDを取得します。<br>
     * 無し：何も実行しません。
     * 
     */
    private static final String SELECT_OLDEST_CONTENTS_NAME_SQL = 
    		" SELECT "
    		+ COLUMN_CONTENTS_NAME
    		+ " FROM " + TABLE_NAME 
    		+ " WHERE " + COLUMN_SIORI_KIND
    		+ " = ? "
    		+ " ORDER BY " + COLUMN_TIME
    		+ " LIMIT 1";
    
    /**
     *
     * 主キーによるWHERE句 <br>
     * <br>
     * パラメーター <br>
     * _id <br>
     * sioriKind <br>
     * 
     */
    private static final String WHERE_PRIMARY = 
    		" ( "
    		+ COLUMN_CONTENTS_NAME 
    		+ " = ? " + " AND " 
    		+ COLUMN_SIORI_KIND 
    		+ " = ? " 
    		+ " ) "; 
    
    /**
     *
     * WHERE句 <br>
     * <br>
     * パラメーター <br>
     * _id <br>
     * 
     */
    private static final String WHERE_FOR_DELETE_ALL = 
    		" ( " 
    		+ COLUMN_CONTENTS_NAME 
    		+ " = ? " 
    		+ " ) "; 
    
	
	/**
	 * テーブルが無い場合は作成します。
	 * @param db データベース
	 */
	public T_BookMarkForViewerDao(SQLiteDatabase db) {
		// The table is created only when absent. An existing table keeps its old schema even if
		// CREATE_TABLE_SQL changes.
		super(db, TABLE_NAME);
		if(!isExistsTable()) {
			db.execSQL(CREATE_TABLE_SQL);
		}
	}
	
	/**
	 * 栞をDBから取得します。
	 * @param parameter SQL内のパラメータ部分にあたる
	 * @param sioriKind 栞種別
	 * @return 栞データ。<br>
	 * なお、呼び出し元にてclose()を呼び出すこと。
	 */
	public Cursor read(String parameter, Integer sioriKind) {

		// SELECT_RECORDS embeds WHERE_PRIMARY through a qualified forward reference. That only
		// works because both are compile-time constant strings; if WHERE_PRIMARY stopped being
		// constant, it would be read as null here. The caller must close the returned cursor.
		String selection = SELECT_RECORDS;
		// A null sioriKind becomes the text "null", which matches no row. Numeric text is compared
		// as a number because the column has INTEGER affinity.
		String[] selectionArgs = new String[] {
				parameter,
				String.valueOf(sioriKind) 
				};
		Cursor c = mDataBase.rawQuery(selection, selectionArgs);
		return c;
	}
	
	/**
	 * 栞をDBから削除します。<br>
	 * @param parameter SQL内のパラメータ部分にあたる
	 * @param sioriKind 栞種別
	 * @return 処理結果
	 */
	public long delete(String parameter, Integer sioriKind) {

		String selection = WHERE_PRIMARY;
		String[] selectionArgs = new String[] {
				parameter,
				String.valueOf(sioriKind) 
				};
		// Returns the number of rows deleted: 0 when the pair does not exist, otherwise 1.
		return this.mDataBase.delete(TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * 指定された作品の栞をすべて削除します。
	 * @param parameter SQL内のパラメータ部分にあたる
	 * @return 影響を受けた行数
	 */
	public long deleteAll(String parameter) {

		// Matches _id only, so bookmarks of every sioriKind for the work are removed.
		String selection = WHERE_FOR_DELETE_ALL;
		String[] selectionArgs = new String[] {
				parameter
				};
		return mDataBase.delete(TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * 栞をDBに登録します
	 * @param _id 作品ID
	 * @param sioriKind 栞種別
	 * @param flowID 先頭フローID(iXMDF)
	 * @param charID 先頭文字ID(iXMDF)
	 * @param wordID 先頭語句ID(iXMDF)
	 * @param blockNo ブロック番号(iXMDF)
	 * @param offset 文書位置(ePub)
	 * @param secDirStartPos 試走ディレクトリ開始位置(SecDocument)
	 * @param secClippingOffset 試走クリッピング開始位置(SecDocument)
	 * @return 登録した行のID
	 */
	public long insert(String _id, 
			int sioriKind, 
			long flowID, 
			int charID,
			int wordID, 
			int blockNo,
			long offset, 
			int secDirStartPos, 
			int secClippingOffset 
			) {
		ContentValues cv = new ContentValues();

		cv.put(COLUMN_CONTENTS_NAME, _id);
		cv.put(COLUMN_SIORI_KIND, sioriKind);
		cv.put(COLUMN_FLOW_ID, flowID);
		cv.put(COLUMN_CHAR_ID, charID);
		cv.put(COLUMN_WORD_ID, wordID);
		cv.put(COLUMN_BLOCK_NO, blockNo);
		cv.put(COLUMN_OFFSET, offset);
		cv.put(COLUMN_SEC_DIR_START, secDirStartPos);
		cv.put(COLUMN_SEC_CLIPPING, secClippingOffset);
		// The timestamp is written only here and is never returned by read(). It exists only so
		// getOldestRecord can pick the earliest insert.
		cv.put(COLUMN_TIME, getTime());
		
		// (_id, sioriKind) is the primary key, so inserting an existing pair fails and returns -1
		// instead of overwriting. To move a bookmark, delete it first; the new row then gets a
		// fresh timestamp.
		return mDataBase.insert(TABLE_NAME, null, cv);
	}
	
	/**
	 * Bookmarkをすべて削除します。
	 */
	public long truncate() {
		
		// A null where clause deletes every row and returns how many were removed.
		long ret = mDataBase.delete(TABLE_NAME, null, null);			
		return ret;
	}
	
	/**
	 * 最古の作品名を取得します。
	 * 
	 * @param sioriKind 栞種別
	 * @return 最古の作品名。データが無い場合はnull
	 */
	public String getOldestRecord(Integer sioriKind) {
		
		String contentsName = null;
		
		
		// SQL実行
		String sql = SELECT_OLDEST_CONTENTS_NAME_SQL;
		String[] selectionArgs = new String[] {
				String.valueOf(sioriKind) 
				};
		// Ascending timestamp with LIMIT 1 picks the earliest insert. Rows with equal timestamps
		// come back in no defined order.
		Cursor cursor = mDataBase.rawQuery(sql, selectionArgs);
		
		// moveToFirst on an empty result just returns false. The getCount check below is what
		// prevents reading a row that does not exist.
		cursor.moveToFirst();
		if(cursor.getCount() != 0){
			
			contentsName = cursor.getString(cursor.getColumnIndex(T_BookMarkForViewerDao.COLUMN_CONTENTS_NAME));
		}
				
		cursor.close();
		
		return contentsName;
		
	}
	
	/**
	 * 作品IDの一覧を取得します。
	 * 
	 * @param sioriKind 栞種別
	 * @return 作品IDの一覧
	 */
	public ArrayList<String> getIds(Integer sioriKind) {
		
		ArrayList<String> list = new ArrayList<String>();
		
		// SQL実行
		String sql = SELECT_CONTENTS_NAME_WHERE_SIORI_KIND;
		String[] selectionArgs = new String[] {
				String.valueOf(sioriKind) 
				};
		Cursor cursor = mDataBase.rawQuery(sql, selectionArgs);
		
		if(cursor != null && cursor.getCount() > 0) {
			
			cursor.moveToFirst();
			
			// Walks exactly getCount() rows. Ids come back in whatever order SQLite returns them,
			// with no sorting.
			for(int i = 0; i < cursor.getCount(); i++) {
				list.add(cursor.getString(cursor.getColumnIndex(T_BookMarkForViewerDao.COLUMN_CONTENTS_NAME)));
				cursor.moveToNext();
			}
		}
				
		cursor.close();
		
		return list;
	}
	
	/**
	 * 件数を取得
	 * @param sioriKind 栞種別
	 * @return 件数
	 */
	public int getContentsCount(Integer sioriKind) {
		
		int count = 0;
		
		String selection = SELECT_CONTENTS_COUNT_SQL;
		String[] selectionArgs = new String[] {
				String.valueOf(sioriKind) 
				};
		Cursor cursor = mDataBase.rawQuery(selection, selectionArgs);	
		
		cursor.moveToFirst();
		if(cursor.getCount() != 0){
			// COUNT always yields exactly one row, so getCount() is 1 even with no bookmarks. In
			// that case the value read is 0. Because _id is NOT NULL, this equals the number of
			// rows of that kind.
			count = cursor.getInt(cursor.getColumnIndex(T_BookMarkForViewerDao.COLUMN_COUNT));
		}
			
		cursor.close();
		
		return count;
	}	 

}
