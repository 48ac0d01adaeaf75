package jp.co.welrirel.android.xmdf.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.welrirel.android.xmdf.app.db.dao.T_BookHistoryDao;

/**
 * T_BookHistory の Data Access Object の Implement
 *
 */
public class T_BookHistory {
	/*
	 * Const definition
	 */

	/** Column name : Contents Name */
	public static final String COLUMN_CONTENTS_NAME  = "contentsName";

	/** Column name : Timestamp */
	public static final String COLUMN_TIME 	  = "timestamp";


	/** BookHistory Dao implement */
	private T_BookHistoryDao mBookHistoryDao = null;

	/**
	 * Constructor
	 * @param db database
	 */
	public T_BookHistory(final SQLiteDatabase db){
		mBookHistoryDao = new T_BookHistoryDao(db);
	}

	/**
	 * コンテンツ情報からレコードを登録します。<br>
	 *
	 * @param file ファイル名
	 * @return 挿入した列
	 */
	public long insert(final String file){
		long result = 0;
		/* begin */
		mBookHistoryDao.begin();

		// The whole history is cleared before inserting, so the table holds only the latest file
		// after commit.
		try{
			/* delete */
			deleteAll();
			/* insert */
			result = mBookHistoryDao.insert(file);
			/* commit */
			mBookHistoryDao.commit();
		}finally{
			/* end */
			mBookHistoryDao.end();
		}
		return result;
	}


	/**
	 * コンテンツ情報からレコードを登録します。<br>
	 * @param cv 値
	 * @return 挿入した列
	 */
	public long insert(final ContentValues cv){
		// Unlike insert(String), this adds a row without clearing earlier history and without its
		// own transaction.
		return mBookHistoryDao.insert(cv);
    }

	/**
	 * 指定した条件に対応したレコードを次の順位で取得します。<br>
	 *
	 * @param projection projection
	 * @param selection selection
	 * @param selectionArgs selectionArgs
	 * @param sortOrder sortOrder
	 * @return Cursor cursor
	 */
	public Cursor query(final String[] projection, final String selection,
		final String[] selectionArgs, final String sortOrder){
		return mBookHistoryDao.query(projection, selection, selectionArgs, sortOrder);
	}


	/**
	 * コンテンツ情報から履歴を削除します。
	 *
	 * @return 削除した列の番号
	 */
	public long deleteAll() {
		return mBookHistoryDao.deleteAll();
	}


	/**
	 * コンテンツ情報から履歴を読み込みます。
	 * @return contentsName 読み込めた情報
	 */
	public String read() {
		return mBookHistoryDao.read();
	}

	/**
	 * コンテンツ情報から履歴を読み込みます。
	 * @return contentsName 読み込めた情報
	 */
	public Cursor readCursor() {
		return mBookHistoryDao.readCursor();
	}

	/**
	 * Delete property.
	 *
	 * @param selection
	 * @param selectionArgs
	 * @return Deleted row
	 */
	public long delete(final String selection, final String[] selectionArgs) {
		return mBookHistoryDao.delete(selection, selectionArgs);
	}
}
