package jp.co.welrirel.android.xmdf.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.db.dao.T_BookMarkForDictDao;

/**
 * T_BookMarkForDict のData Access Class
 *
 */
public class T_BookMarkForDict {

	/*
	 * Column name
	 */
	/** Column name : _id */
	public static final String COLUMN_CONTENTS_NAME  = "_id";
	/** Column name : flowID */
	public static final String COLUMN_FLOW_ID 	 = "flowID";
	/** Column name : blockNo */
	public static final String COLUMN_BLOCK_NO 	 = "blockNo";
	/** Column name : wordString */
	public static final String COLUMN_WORD_STRING 	 = "wordString";

	/*
	 * Model Kind
	 */
	/** siori kind : BookMark */
	public static final int SIORI_KIND_BOOK_MARK  		 = 0;
	/** siori kind : SearchHistory */
	public static final int SIORI_KIND_SEARCH_HISTORY  = 1;

	/** Implement of BookMarkForDict Dao */
	private static T_BookMarkForDictDao mBookMarkDao = null;

	/** max of BookMark */
	private static final int MAX_BOOK_MARK = 1000;
	/** max of SearchHistory */
	private static final int MAX_SEARHC_HISTORY = 100;

	/**
	 * The constructor
	 * @param db DB
	 */
	public T_BookMarkForDict(final SQLiteDatabase db){
		// The DAO field is static, so each new instance replaces the one used by every instance
		// and by the static helpers.
		mBookMarkDao = new T_BookMarkForDictDao(db);
	}

	/**
	 * Index information registration to the bookmark table.<br>
	 *
	 * @param contentsName contentesName
	 * @param flowID flowID
	 * @param blockNo blockNo
	 * @param wordString wordString
	 * @return 列のID
	 * @exception IOException IOException
	 */
	public long insertBookMark(final String contentsName, final long flowID, final int blockNo, final String wordString) throws IOException{
		// flowID is narrowed to int; values beyond the int range wrap.
		return insertBookMarkMethod(contentsName, (int)flowID, blockNo, wordString);
	}

	/**
	 * Index information registration to the search history table.<br>
	 *
	 * @param contentsName contentsName
	 * @param flowID flowID
	 * @param blockNo blockNo
	 * @param wordString wordString
	 * @return 該当する行
	 */
	public long insertSearchHistory(final String contentsName, final long flowID, final int blockNo, final String wordString){
		return insertSearchHistoryMethod(contentsName, (int)flowID, blockNo, wordString);
	}

	/**
	 * Index information registration to the bookmark table.<br>
	 * (BookMarkFactory call).
	 *
	 * @param bookMark BookMarkFactory
	 * @param contentsName StorekKey
	 * @return 列のID.
	 * @exception IOException IOException
	 */
	public long insertBookMark(final BookMark bookMark, final String contentsName) throws IOException{
		return insertBookMarkMethod(contentsName, (int)bookMark.getFlowID(),
									bookMark.getBlockNo(), bookMark.getWordString());
	}

	/**
	 * Index information registration to the search history table.<br>
	 * (BookMarkFactory call).
	 *
	 * @param bookMark BookMarkFactory
	 * @param contentsName
	 * @return 該当する行
	 */
	public long insertSearchHistory(final BookMark bookMark, final String contentsName){
		return insertSearchHistoryMethod(contentsName, (int)bookMark.getFlowID(),
											bookMark.getBlockNo(), bookMark.getWordString());
	}

	/**
	 * The index information delete.<br>
	 *
	 * @param contentsName contentsName
	 * @param kind 0:bookMark / 1:searchHistory
	 * @param flowID flowID
	 * @param blockNo blockNo
	 * @param wordString wordString
	 * @return 行
	 */
	private static long deleteMethod(final String contentsName, final Integer kind, final Integer flowID, final Integer blockNo, final String wordString){
		return mBookMarkDao.delete(contentsName, kind, flowID, blockNo, wordString);
	}

	/**
	 * The index information delete.<br>
	 *
	 * @param contentsName
	 * @param kind
	 * @return 行
	 */
	public long delete(final String contentsName, final Integer kind, final Integer flowID, final Integer blockNo, final String wordString){
		return deleteMethod(contentsName, kind, flowID, blockNo, wordString);
	}

	/**
	 * All index information deletion.<br>
	 *
	 * @param contentsName contentsName
	 * @param kind kind
	 * @return 列
	 */
	public long deleteAll(final String contentsName, final Integer kind){
		return mBookMarkDao.deleteAll(contentsName, kind);
	}

	/**
	 * The oldest index information delete.<br>
	 *
	 * @param contentsName contentsName
	 * @param kind kind
	 * @return 行
	 */
	private static long deleteOldestRecord(final String contentsName, final int kind){
		/*
		 * The oldest index information delete.
		 */
		long resultLong = 0;
		Cursor cursor = mBookMarkDao.getOldestRecord(contentsName, kind);
		// moveToFirst runs before the count check; with no rows nothing is read and 0 is returned.
		cursor.moveToFirst();
		if(cursor.getCount() > 0){
			int flowID = cursor.getInt(cursor.getColumnIndex(COLUMN_FLOW_ID));
			int blockNo = cursor.getInt(cursor.getColumnIndex(COLUMN_BLOCK_NO));
			String wordString = cursor.getString(cursor.getColumnIndex(COLUMN_WORD_STRING));
			resultLong = deleteMethod(contentsName, kind, flowID, blockNo, wordString);
		}
		cursor.close();
		return resultLong;
	}

	/**
	 * Once there are index information of same contents, all of them are deleted.<br>
 	 * When maximum has been reached, IOException is thrown.<br>
	 *
	 * @param contentesName contentsName
	 * @param flowID flowID
	 * @param blockNo blockNo
	 * @param wordString wordString
	 * @exception IOException IOException
	 * @return 列のID
	 */
	private static long insertBookMarkMethod(final String contentesName, final int flowID, final int blockNo, final String wordString) throws IOException{
		long resultLong = 0;
		final Integer kind = SIORI_KIND_BOOK_MARK;
		/*
		 * begin
		 */
		mBookMarkDao.begin();

		try{
			/*
			 * Whether there is the same information by gathering of same key
			 * with registration contents, all of them are deleted.
			 */
			deleteMethod(contentesName, kind, flowID, blockNo, wordString);
			/*
			 * Record number is acquired and it judges whether maximum has been reached.
			 * If so, IOException is thrown.
			 */
			int cnt = mBookMarkDao.getCount(contentesName, kind);
			// At 1000 bookmarks for this contents the insert is refused; the throw skips commit,
			// so the earlier delete is rolled back too.
			if(MAX_BOOK_MARK <= cnt){
				throw new IOException();
			}
			resultLong = mBookMarkDao.insert(contentesName, SIORI_KIND_BOOK_MARK, flowID, blockNo, wordString);
			/*
			 * commit
			 */
			mBookMarkDao.commit();
		}finally{
			/*
			 * end
			 */
			mBookMarkDao.end();
		}
		return resultLong;
	}

	/**
	 * Once there are index information of same contents, all of them are deleted.<br>
 	 * When maximum has been exceeded, the oldest contents are deleted.<br>
	 * @param contentsName contentsName
	 * @param flowID flowID
	 * @param blockNo blockNo
	 * @param wordString wordString
	 * @return 該当する行
	 */
	private static long insertSearchHistoryMethod(final String contentsName, final int flowID, final int blockNo, final String wordString){
		long resultLong = 0;
		final Integer kind = SIORI_KIND_SEARCH_HISTORY;
		/*
		 * begin
		 */
		mBookMarkDao.begin();

		try{
			/*
			 * Whether there is the same information by gathering of same key
			 * with registration contents, all of them are deleted.
			 */
			deleteMethod(contentsName, kind, flowID, blockNo, wordString);
			/*
			 * Record number is acquired and it judges whether maximum has been exceeded.
			 * If it exceeds, it is deleted starting from old one.
			 */
			int cnt = mBookMarkDao.getCount(contentsName, kind);
			// At 100 entries the oldest one is dropped first, so the count stays at most 100 after
			// the insert.
			if(MAX_SEARHC_HISTORY <= cnt){
				// Only one row is removed, so a count already above the limit is not brought back
				// down.
				deleteOldestRecord(contentsName, SIORI_KIND_SEARCH_HISTORY);
			}
			resultLong = mBookMarkDao.insert(contentsName, SIORI_KIND_SEARCH_HISTORY, flowID, blockNo, wordString);
			/*
			 * commit
			 */
			mBookMarkDao.commit();
		}finally{
			/*
			 * end
			 */
			mBookMarkDao.end();
		}
		return resultLong;
	}

	/**
	 * The number at which a certain key contents gather is acquired by kind.<br>
	 *
	 * @param contentsName contentsName
	 * @param kind kind
	 * @return 件数
	 */
	public int getCount(final String contentsName, final Integer kind){
		return mBookMarkDao.getCount(contentsName, kind);
	}

	/**
	 * All index information reading.<br>
	 *
	 * @param contentsName contentsName
	 * @param kind kind
	 * @return Cursor
	 */
	public Cursor readAll(final String contentsName, final Integer kind){
		return mBookMarkDao.readAll(contentsName, kind);
	}

	/**
	 * Index information of ramdom is read by kind.<br>
	 *
	 * @param contentsName contentsName
	 * @param kind kind
	 * @param cnt cnt
	 * @return 読み込み結果
	 */
	public Cursor readAtRandom(final String contentsName, final Integer kind, final int cnt){
		return mBookMarkDao.readAtRandom(contentsName, kind, cnt);
	}

}
