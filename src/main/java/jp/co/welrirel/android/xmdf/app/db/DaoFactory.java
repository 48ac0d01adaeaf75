package jp.co.welrirel.android.xmdf.app.db;

import android.content.Context;

/**
 * Dao Factory Class
 */
public class DaoFactory{
	/** Instance of DB helper */
	private DatabaseOpenHelper mDataBaseHelper = null;
	/** Instance of context */
	private Context mContext = null;
	/**
	 * Each table accessor is created on first request and then reused for the life of the factory.
	 */
	private T_BookHistory mBookHistory = null;
	private T_BookConfig mBookConfig = null;
	private T_BookMarkForDict mBookMarkForDict = null;
	private T_BookMarkForViewer mBookMarkForViewer = null;
	private T_BookIcon mBookIcon = null;

	/** Instance of DaoFactory */
	private static DaoFactory mDaoInstance = null;

	/**
	* @param context Activity Context
	* @return DaoFactory
	*/
	public static DaoFactory getInstance(Context context){
		/* Creation of DaoFactory */
		if(mDaoInstance == null){
			// The first caller's context only supplies the application context, so the single
			// instance keeps no reference to an Activity; the check is not synchronized.
			mDaoInstance = new DaoFactory(context);
		}
		return mDaoInstance;
	}

	/**
	 * @param context
	 */
	private DaoFactory(Context context){
		/* Acquisition of application context for sharing with each Table operation class */
		mContext = context.getApplicationContext();
		/* Creation of DB helper instance */
		mDataBaseHelper = new DatabaseOpenHelper(mContext);
	}

	/**
	 * @return Object of T_BookHistory
	 */
	public T_BookHistory getBookHistory(){
		if(mBookHistory == null){
			// Every table object shares the one writable connection from the single helper, so
			// their transactions all run on the same database.
			mBookHistory = new T_BookHistory(mDataBaseHelper.getWritableDatabase());
		}
		return mBookHistory;
	}

	/**
	 * @return Object of T_BookConfig
	 */
	public T_BookConfig getBookConfig(){
		if(mBookConfig == null){
			mBookConfig = new T_BookConfig(mDataBaseHelper.getWritableDatabase());
		}
		return mBookConfig;
	}

	/**
	 * @return Object of T_BookMarkForDict
	 */
	public T_BookMarkForDict getBookMarkForDict(){
		if(mBookMarkForDict == null){
			mBookMarkForDict = new T_BookMarkForDict(mDataBaseHelper.getWritableDatabase());
		}
		return mBookMarkForDict;
	}

	/**
	 * @return Object of T_BookMarkForViewer
	 */
	public T_BookMarkForViewer getBookMarkForViewer(){
		if(mBookMarkForViewer == null){
			mBookMarkForViewer = new T_BookMarkForViewer(mDataBaseHelper.getWritableDatabase());
		}
		return mBookMarkForViewer;
	}

	/**
	 * @return Object of T_BookIcon
	 */
	public T_BookIcon getBookIcon(){
		if(mBookIcon == null){
			mBookIcon = new T_BookIcon(mDataBaseHelper.getWritableDatabase());
		}
		return mBookIcon;
	}

	/**
	 * @return true if the database file exists
	 */
	public boolean isExistsDatabaseFile() {
		// Checks the file on disk, so it can answer before any getter has opened or created the
		// database.
		return mDataBaseHelper.isExistsDatabaseFile(mContext);
	}

}
