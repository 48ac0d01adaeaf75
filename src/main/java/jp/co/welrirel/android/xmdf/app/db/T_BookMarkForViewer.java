package jp.co.welrirel.android.xmdf.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.app.db.dao.T_BookMarkForViewerDao;

/**
 * T_BookMarkForViewerのアクセッサクラス
 *
 */
public class T_BookMarkForViewer {

	/** maxContentsCount(If exceeded, deletion is done) */
	private static final int MAX_CONTENTS_COUNT = 10;

	/*
	 * Model kind
	 */
	/** siori kind : Index info1 */
	public static final int SIORI_KIND_ONE  = 1;
	/** siori kind : Index info2 */
	public static final int SIORI_KIND_TWO  = 2;
	/** siori kind : Index auto */
	public static final int SIORI_KIND_AUTO = 3;
	/** T_BookMarkForViewer implement */
	private T_BookMarkForViewerDao mBookMarkDao = null;

	/**
	 * BookMarkForViewer constructor.
	 * @param db DB Instance
	 */
	public T_BookMarkForViewer(final SQLiteDatabase db){
		mBookMarkDao = new T_BookMarkForViewerDao(db);
	}

	/**
	 * The insert.<br>
	 *
	 * @param bookMark bookMark
	 * @param contentsName contentsName
	 * @param kind kind 1:BookMarkForViewerKindOne / 2:BookMarkForViewerKindTwo / 3:BookMarkForViewerKindAuto
	 * @return 該当する行
	 */
	public long insert(final BookMark bookMark, final String contentsName, final int kind){
		return insertMethod(contentsName, kind,
				(int)bookMark.getFlowID(), (int)bookMark.getCharID(), bookMark.getWordID(),
				bookMark.getBlockNo(), (int)bookMark.getOffset(),
				bookMark.getSecDirStartPos(), bookMark.getSecClippingOffset());
	}

	/**
	 * The insert.<br>
	 *
	 * @param contentsName contentsName
	 * @param kind kind 1:BookMarkForViewerKindOne / 2:BookMarkForViewerKindTwo / 3:BookMarkForViewerKindAuto
	 * @param flowID flowID
	 * @param charID charID
	 * @param wordID wordID
	 * @param blockNo blockNo
	 * @param offset offset
	 * @param secDirStartPos secDirStartPos
	 * @param secClippingOffset secClippingOffset
	 * @return 該当する行
	 */
	private long insertMethod(final String contentsName, final int kind,
				final int flowID, final int charID, final int wordID, final int blockNo,
				final int offset, final int secDirStartPos, final int secClippingOffset){
		long result = 0;
		// Boxed because the DAO takes Integer for kind.
		final Integer autoKind = SIORI_KIND_AUTO;

		/* begin */
		mBookMarkDao.begin();

		try{
			/* delete */
			delete(contentsName, kind);
			/* insert */
			result = mBookMarkDao.insert(contentsName, kind, flowID, charID, wordID,
					blockNo, offset, secDirStartPos, secClippingOffset);

			// The limit is counted over contents with an auto bookmark, whatever kind was just
			// inserted.
			int contentsCount = mBookMarkDao.getContentsCount(autoKind);
			/* delete oldest record in excess of maxContentsCount */
			if(MAX_CONTENTS_COUNT < contentsCount){
				deleteAll(mBookMarkDao.getOldestRecord(autoKind));
			}
			/* commit */
			mBookMarkDao.commit();
		}finally{
			/* end */
			mBookMarkDao.end();
		}
		return result;
	}

	/**
	 * The index information delete.<br>
	 *
	 * @param contentsName contentsName
	 * @param kind Kind
	 * @return 行
	 */
	public long delete(final String contentsName, final Integer kind){
		return mBookMarkDao.delete(contentsName, kind);
	}

	/**
	 * All index information deletion.<br>
	 *
	 * @param contentsName contentsName
	 * @return 行
	 */
	public long deleteAll(final String contentsName){
		return mBookMarkDao.deleteAll(contentsName);
	}

	/**
	 * All ids of siori of "kind" are acquired in the condition "kind".<br>
	 *
	 * @param kind kind
	 * @return ids
	 */
	public ArrayList<String> getIds(final Integer kind){
		return mBookMarkDao.getIds(kind);
	}

	/**
	 * A current place is read by kind.<br>
	 *
	 * @param contentesName contentsName
	 * @param kind Kind
	 * @return 該当するレコードがない場合はnullを返す<br> .
	 */
	public BookMark read(final String contentesName, final Integer kind){
		BookMark bookMark = null;
		Cursor cursor = mBookMarkDao.read(contentesName, kind);
		cursor.moveToFirst();
		// Returns null when no bookmark of this kind exists.
		if(cursor.getCount() != 0){
			long flowID = cursor.getInt(cursor.getColumnIndex("flowID"));
			long charID = cursor.getInt(cursor.getColumnIndex("charID"));
			int wordID = cursor.getInt(cursor.getColumnIndex("wordID"));
			int blockNo = cursor.getInt(cursor.getColumnIndex("blockNo"));
			int offset  = cursor.getInt(cursor.getColumnIndex("offset"));
			int secDirStartPos = cursor.getInt(cursor.getColumnIndex("secDirStartPos"));
			int secClippingOffset = cursor.getInt(cursor.getColumnIndex("secClippingOffset"));
			bookMark = new BookMark();
			bookMark.setFlowID(flowID);
			bookMark.setCharID(charID);
			bookMark.setWordID(wordID);
			bookMark.setBlockNo(blockNo);
			bookMark.setOffset(offset);
			// The two section values are stored as int but narrowed back to short here.
			bookMark.setSecDirStartPos((short)secDirStartPos);
			bookMark.setSecClippingOffset((short)secClippingOffset);
		}
		cursor.close();
		return bookMark;
	}

	/**
	 * All the T_BookMarkForViewer table data are deleted.<br>
	 * Please confirm that the deletion is correctly done in return value
	 *
	 * @return def truncate
	 */
	public long truncate(){
		return mBookMarkDao.truncate();
	}

}
