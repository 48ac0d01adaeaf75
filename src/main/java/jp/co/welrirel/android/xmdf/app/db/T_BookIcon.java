package jp.co.welrirel.android.xmdf.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import jp.co.welrirel.android.xmdf.app.db.dao.T_BookIconDao;

/**
 * T_BookIcon of the Data Access Object Implement class
 *
 */
public class T_BookIcon {

	/*
	 * Definition of Const
	 */
	/* column name */
	/** column name : _id */
	public static final String COLUMN_CONTENTS_NAME = "_id";
	/** column name : kind */
	public static final String COLUMN_KIND 		 	= "kind";
	/** column name : name */
	public static final String COLUMN_NAME 		 	= "name";
	/** column name : icon */
	public static final String COLUMN_ICON  		 	= "icon";

	/*
	 * HTTP / inner dict Kind
	 */
	/* HTTP辞書 */
	/** kind : Net dictionary */
	public static final int KIND_NET_DICT   	 	= 0;
	/* 内部辞書 */
	/** kind : Inside dictionary */
	public static final int KIND_INSIDE_DICT 	 	= 1;

	/*
	 * Flag(int type)
	 */
	/** status : false */
	public static final int VALUE_FALSE_INT  	 	= 0;
	/** status : true */
	public static final int VALUE_TRUE_INT   	 	= 1;

	/** Implement of BookIcon Dao */
	private T_BookIconDao mBookIconDao = null;

	/**
	 * Constructor
	 * @param db
	 */
	public T_BookIcon(final SQLiteDatabase db){
		mBookIconDao = new T_BookIconDao(db);
	}

	/**
	 * transactionの開始<br>
	 * BookIconDao.beginのHelperメソッド
	 */
	public void begin(){
		mBookIconDao.begin();
	}

	/**
	 * commit<br>
	 * BookIconDao.commitのHelperメソッド
	 */
	public void commit(){
		mBookIconDao.commit();
	}

	/**
	 * transaction終了<br>
	 * BookIconDao.endのHelperメソッド
	 */
	public void end(){
		mBookIconDao.end();
	}

	/**
	 * レコードを登録する<br>
	 *
	 * @param kind kind
	 * @param contentsName contentsName
	 * @param name name
	 * @param icon icon
	 * @param checked checked
	 * @return 行ID
	 */
	public long insert(final int kind, final String contentsName, final String name, final byte[] icon, final int checked){
		long result = 0;
		/* begin */
		mBookIconDao.begin();
		// Delete by contentsName and insert share one transaction, so a contents name keeps a
		// single icon row.
		try{
			/* delete */
			delete(contentsName);
			/* insert */
			result = mBookIconDao.insert(kind, contentsName, name, icon, checked);
			/* commit */
			mBookIconDao.commit();
		}finally{
			/* end */
			mBookIconDao.end();
		}
		return result;
	}

	/**
	 * トランザクションなしでレコードを登録する<br>
	 *
	 * @param kind kind
	 * @param contentsName contentsName
	 * @param name name
	 * @param icon icon
	 * @param checked checked
	 * @return 行ID
	 */
	public long noTransactionInsert(final int kind, final String contentsName, final String name, final byte[] icon, final int checked){
		long result = 0;
		// Neither deletes an existing row nor opens a transaction; the caller must wrap it in
		// begin, commit and end and handle duplicates.
		result = mBookIconDao.insert(kind, contentsName, name, icon, checked);
		return result;
	}

	/**
	 * アイコン情報を読み込みます。<br>
	 *
	 * @return Cursor
	 */
	public Cursor readAll(){
		return mBookIconDao.readAll();
	}


	/**
	 * アイコン情報からアイコンバイナリを読み込みます。<br>
	 *
	 * @param contentsName コンテンツ名
	 * @return Cursor
	 */
	public Cursor readIcon(final String contentsName){
	 return mBookIconDao.readIcon(contentsName);
	}


	/**
	 * アイコン情報から名称を読み込みます。<br>
	 *
	 * @param contentsName コンテンツ名
	 * @return Cursor
	 */
	public Cursor readName(final String contentsName){
		return mBookIconDao.readName(contentsName);
	}

	/**
	 * アイコン情報からアイコンバイナリを読み込みます。<br>
	 *
	 * @param contentsName コンテンツ名
	 * @return アイコンバイナリ
	 */
	public byte[] readIconByteArray(final String contentsName){
	 byte[] bin = null;
	 Cursor cursor =  mBookIconDao.readIcon(contentsName);
	 // Returns null when no row matches contentsName; the cursor is closed either way.
	 if(cursor.getCount() != 0){
		 cursor.moveToFirst();
		 bin = cursor.getBlob(cursor.getColumnIndex(COLUMN_ICON));
	 }
	 cursor.close();
	 return bin;
	}

	/**
	 * アイコン情報から名称を読み込みます。<br>
	 *
	 * @param contentsName コンテンツ名
	 * @return 名称
	 */
	public String readNameString(final String contentsName){
		String retString = null;
		Cursor cursor =  mBookIconDao.readName(contentsName);
		 // Returns null when no row matches contentsName.
		 if(cursor.getCount() != 0){
			 cursor.moveToFirst();
			 retString = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		 }
		 cursor.close();
		 return retString;
	}

	/**
	 * 辞書種類からアイコン情報を読み込みます。<br>
	 *
	 * @param kind 辞書種類
	 * @return Cursor - 読み込み結果
	 */
	public Cursor readWhereKind(final int kind){
		return mBookIconDao.readWhereKind(kind);
	}

	/**
	 * 該当フラグからアイコン情報を読み込みます。<br>
	 *
	 * @param checked フラグ
	 * @return Cursor - 読み込み結果
	 */
	public Cursor readWhereChecked(final int checked){
		return mBookIconDao.readWhereChecked(checked);
	}

	/**
	 * update<br>
	 * @param file
	 * @param cv updateする値
	 * @return 更新した行
	 */
	public int update(final String file, final ContentValues cv){
		return mBookIconDao.update(file, cv);
	}

	/**
	 * レコードを登録する<br>
	 *
	 * @param kind Kind
	 * @param contentsName ストアキー
	 * @param name 名称
	 * @param icon アイコン画像
	 * @return 挿入した列
	 */
	public long insert(final int kind, final String contentsName, final String name, final Bitmap icon){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap is stored as PNG bytes; quality 100 is ignored by the lossless PNG format. A
		// null icon throws here.
		icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Icons inserted from a Bitmap are always stored with the checked flag set to 1.
		return insert(kind, contentsName, name, out.toByteArray(), VALUE_TRUE_INT);
	}

	/**
	 * トランザクションなしでレコードを登録する。<br>
	 *
	 * @param kind kind
	 * @param contentsName contentsName
	 * @param name name
	 * @param icon icon
	 * @return 行ID
	 */
	public long noTransactionInsert(final int kind, final String contentsName, final String name, final Bitmap icon){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Same as the transactional Bitmap insert but leaves transaction control and duplicate
		// removal to the caller.
		return noTransactionInsert(kind, contentsName, name, out.toByteArray(), VALUE_TRUE_INT);
	}

	/**
	 * update<br>
	 *
	 * @param cv update値
	 * @param selection selection
	 * @param selectionArgs selectionArgs
	 */
	public int update(final ContentValues cv, final String selection, final String[] selectionArgs){
		return mBookIconDao.update(cv, selection, selectionArgs);
	}

	/**
	 * delete<br>
	 *
	 * @param selection selection
	 * @param selectionArgs selectionArgs
	 * @return 影響があった行数
	 */
	public long delete(final String selection, final String[] selectionArgs){
		return mBookIconDao.delete(selection, selectionArgs);
	}

	/**
	 * 探す<br>
	 *
	 * @param projection projection
	 * @param selection selection
	 * @param selectionArgs selectionArgs
	 * @param sortOrder sortOrder
	 * @return Cursor
	 */
	public Cursor query(final String[] projection, final String selection, final String[] selectionArgs,final String sortOrder){
		return mBookIconDao.query(projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * アイコン情報を読み込みます。<br>
	 *
	 * @param contentsName ストアキー
	 * @return cursor 読み込み結果
	 */
	public Cursor read(final String contentsName){
		return mBookIconDao.read(contentsName);
	}

	/**
	 * 辞書種類からアイコン情報を削除します。<br>
	 *
	 * @param kind kind
	 * @return 削除した列の番号
	 */
	public long delete(final int kind){
		return mBookIconDao.delete(kind);
	}

	/**
	 * contentsNameからアイコン情報を削除します。<br>
	 *
	 * @param contentsName ストアキー
	 * @return 削除した列の番号
	 */
	public long delete(final String contentsName){
		return mBookIconDao.delete(contentsName);
	}

	/**
	 * 辞書種類からレコード数を読み込みます。
	 *
	 * @param kind 辞書種類
	 * @return レコード数
	 */
	public int getCount(final int kind){
		return mBookIconDao.getCount(kind);
	}
}
