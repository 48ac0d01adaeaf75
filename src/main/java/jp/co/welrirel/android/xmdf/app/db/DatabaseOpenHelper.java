package jp.co.welrirel.android.xmdf.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The open class of Database
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper{
	/** Database name*/
	private static final String DATABASE_NAME = "xmdf.db";
	/** Database version */
	private static final int DATABASE_VARSION = 1;

	/**
	 *
	 * The constructor.
	 *
	 * @param context The application context
	 */
	public DatabaseOpenHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade: the helper creates no tables itself.
		super(context, DATABASE_NAME, null, DATABASE_VARSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/* This version is less than equal 1 to nothing */
	}

	/** Application context */
	private Context mContext;

	/**
	 * Deletion of DB.
	 */
	private void deleteDB(){
		/* Deletion of DB */
		SQLiteDatabase db = super.getWritableDatabase();
		if(db != null){
			// The database is opened first and only deleted if that open returned a connection.
			mContext.deleteDatabase(DatabaseOpenHelper.DATABASE_NAME);
		}
	}

	/**
	 * Re-create of DB.
	 * @return DatabaseOpenHelper
	 */
	public DatabaseOpenHelper reCreateDB(){
		DatabaseOpenHelper helper = null;

		/* Deletion of DB */
		deleteDB();

		/* Re-create of DB */
		helper = new DatabaseOpenHelper(mContext);

		return helper;
	}

	/**
	 * @param context Activity Context
	 * @return true if the database file exists
	 */
	public boolean isExistsDatabaseFile(Context context) {
		if (context != null) {
			File file = context.getDatabasePath(DatabaseOpenHelper.DATABASE_NAME);
			// Only the file's presence is checked, not whether it holds the expected tables.
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}
}
