package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import c7.DatabaseException;
import app.display.Logger2;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;

public final class BookTitleDao extends BookDatabaseBase {
	public static DatabaseHelper dbHelper;
	public static final String[] contentsColumns = { "contents_id", "purchase_date", "supported", "last_modified", "image_url",
			"current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg",
			"download_status", "drm_type" };
	public static final String SHELF_IDS_FOR_TITLE_SQL;

	// 巻を一意に表すキー式
	public static final String VOL_KEY_CONCAT_EXPR;
	public static final String ENTRY_FILTER_SQL;

	public static final String LABEL_NOT_DOWNLOADED;
	public static final String SQL_SELECT_VOLUME;

	public SQLiteDatabase database;
	public int cursorIndex = 0;
	public int counter = 0;
	public boolean dirty = false;
	public final ThreadPoolExecutor executor;

	/**
	 * 非同期でDB書き込み
	 * 
	 * @param titles
	 * @param imagemap
	 * @param download_error
	 */
	public final void updateTitlesAsync(final ArrayList titles, final LinkedHashMap imagemap,
			final boolean download_error) {
		// DB接続
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

		// 非同期処理の前にDBを操作する
		if (download_error) {
			try {
				resetKeptDownloads();
			} catch (DatabaseException e) {
			}
		} else {
			for (final Object volKey : titles) {
				resetDownloadState((String) volKey);
			}
		}

		executor.execute(new DeferredWriteTask(this, download_error, titles, imagemap));
	}

	/**
	 *  viewerフラグ更新
	 */
	public final void resetViewerFlags() {

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		// DB接続
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
		Cursor c1 = null;
		try {
			c1 = database.rawQuery("select viewer_flg, sample_viewer_flg "
					+ "   from book_title_volume " + "  where viewer_flg = 0 "
					+ "or sample_viewer_flg = 0", null);
			// The count query only decides whether to open a transaction; the update repeats the
			// same condition, so with no matching rows nothing is written.
			if (c1 != null && c1.getCount() > 0) {
				database.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("viewer_flg", "1");
				values.put("sample_viewer_flg", "1");
				database.update("book_title_volume", values, "viewer_flg = 0 or sample_viewer_flg = 0", null);
				database.setTransactionSuccessful();
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
			// endTransaction commits only if setTransactionSuccessful was reached; an exception
			// from the update rolls back.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	/**
	 * Lazily opens the writable database; dbHelper must already be set, unlike the other methods
	 * that create it here.
	 */
	public final SQLiteDatabase getDatabase() {
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * 本棚内のログイン情報をクリアする
	 */
	public final void clearLoginData(final LoginState state) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		try {
			// DB接続
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}

			database.beginTransaction();

			// When logged in, no volumes are deleted; only the free-reading shelf relations and
			// free-reading rows are cleared below.
			if (state != LoginState.LOGIN_ON) {
				String[] whereParam = {Integer.toString(getSampleShelfId()), Integer.toString(getRecommendShelfId())};

				StringBuilder whereString = new StringBuilder();
				whereString.append(BookTitleDao.VOL_KEY_CONCAT_EXPR + " NOT IN ");
				whereString.append("(SELECT " + BookTitleDao.VOL_KEY_CONCAT_EXPR);
				whereString.append(" FROM book_shelf_relation WHERE shelf_id IN (?,?))");

				// LOGIN_OFF adds a third bind argument for the free-reading shelf, so only volumes
				// off the sample and recommend shelves that are also unread free-reading entries
				// are deleted.
				if (state == LoginState.LOGIN_OFF) {
					whereParam = new String[]{Integer.toString(getSampleShelfId()), Integer.toString(getRecommendShelfId()),
							Integer.toString(getFreeReadingShelfId())};
					whereString.append(" AND " + BookTitleDao.VOL_KEY_CONCAT_EXPR + " IN ");
					whereString.append(
							"(SELECT bfr.title_id||'-'||bfr.vol_no FROM book_free_reading bfr, book_shelf_relation bsr WHERE bsr.shelf_id = ? AND bfr.reading_date IS NULL)");
				}

				database.delete("book_title_volume", whereString.toString(), whereParam);
			}

			// These two deletes run for every login state inside the same transaction as the
			// volume delete, so a failure rolls back all three.
			database.delete("book_shelf_relation", "shelf_id = ?", new String[]{Integer.toString(getFreeReadingShelfId())});
			database.delete("book_free_reading", null, null);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.toString();
			Logger2.error();
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	/**
	 * viewerフラグを更新
	 * 
	 * @param aList
	 * @throws DatabaseException
	 */
	public final void updateViewerFlag(ArrayList<BookTitleModelSmall> aList, int aViewerFlg, boolean aIsListAll, int shelfId) throws DatabaseException {
		// An empty list returns before opening the database or a transaction.
		if (aList.size() == 0)
			return;

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		DatabaseException error = null;
		try {
			// DB接続
			if (database == null) {
				database = dbHelper.getWritableDatabase();

			}
			database.beginTransaction();

			ContentValues aCon = new ContentValues();
			// The sample shelf has its own flag column; every other shelf updates viewer_flg.
			if (shelfId == this.getSampleShelfId()) {
				aCon.put("sample_viewer_flg", aViewerFlg);
			} else {
				aCon.put("viewer_flg", aViewerFlg);
			}
			for (BookTitleModelSmall data : aList) {
				// For a whole-title listing of a group non-pay title, every volume of the title
				// with keep_flg 0 is updated instead of just this volume.
				if (aIsListAll && data.isGroupContentsNonPayTitle(false)) {
					String[] whereParams = { data.getTitleID() };
					database.update("book_title_volume", aCon, "title_id=? and keep_flg= 0", whereParams);
				} else {
					String[] whereParams = { data.getTitleID(), data.getVolNo() };
					database.update("book_title_volume", aCon, "title_id=? and vol_no=?", whereParams);
				}
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			error = new DatabaseException((Throwable) e);
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
		if (error != null) {
			throw error;
		}
	}

	/**
	 * 未購入タイトルから指定の巻を削除し、残りの公開中の巻の情報を取得
	 * 
	 * @throws DatabaseException */
	public final synchronized ArrayList<BookTitleModelSmall> deleteNotPurchasedTitles(int aSqlOper, String aTitleID, ArrayList<BookTitleModel> checkArray)
			throws DatabaseException {
		String deleteVolumeParam = "";
		String[] paramSelectTitle = null;
		ArrayList<BookTitleModelSmall> aListTitle = null;
		StringBuffer mergeSQL = new StringBuffer();

		DatabaseException error = null;
		Cursor c1 = null;

		try {
			Logger2.trace();

			// DB接続
			if (dbHelper == null) {
				dbHelper = new DatabaseHelper(this.context);
			}

			paramSelectTitle = new String[] { aTitleID };
			// Builds a quoted, comma-separated list such as ('1','2','3'); with a single element
			// it yields ('1','1') because both the first and last branches fire.
			for (int idx = 0; idx < checkArray.size(); idx++) {
				BookTitleModel libModel = (BookTitleModel) checkArray.get(idx);
				String quotedVolNo = DatabaseUtils.sqlEscapeString(String.valueOf(libModel.getVolNo()));
				if (idx == 0) {
					mergeSQL.append("(" + quotedVolNo + ",");
				}
				if (idx == checkArray.size() - 1) {
					mergeSQL.append(quotedVolNo + ")");
				}
				if (idx > 0 && idx < checkArray.size() - 1) {
					mergeSQL.append(quotedVolNo + ",");
				}
			}
			// 削除用SQLはタイトルIDと巻番号をバインド引数で渡す
			StringBuilder placeholders = new StringBuilder("(");
			// deleteArgs[0] is the title of the first element, so checkArray must be non-empty and
			// all its volumes must belong to that one title; an empty list throws before any SQL
			// runs.
			Object[] deleteArgs = new Object[checkArray.size() + 1];
			deleteArgs[0] = ((BookTitleModel) checkArray.get(0)).getTitleID();
			for (int idx = 0; idx < checkArray.size(); idx++) {
				placeholders.append(idx == 0 ? "?" : ",?");
				deleteArgs[idx + 1] = ((BookTitleModel) checkArray.get(idx)).getVolNo();
			}
			placeholders.append(")");
			deleteVolumeParam = "delete from book_title_not_purchase where title_id = ?  and vol_no in " + placeholders.toString();

			try {
				if (database == null) {
					database = dbHelper.getWritableDatabase();
				}
				updatePublisherName(mergeSQL, ((BookTitleModel) checkArray.get(0)).getTitleID());
				database.execSQL(deleteVolumeParam, deleteArgs);
				StringBuilder sql = new StringBuilder();
				sql.append(
						"select bt.title_id, bt.image_url, bt.contents_id, bt.vol_no, bt.disp_order, bt.title_vol_name, bt.author_name, bt.read_expiration, bt.supported, bt.dt_close, bt.last_modified, bt.publisher_name, bt.has_sample");

				sql.append("   from book_title_not_purchase bt ");
				sql.append("   where bt.title_id = ? ");
				// aSqlOper 0 sorts ascending by display order then volume number; any other value
				// sorts descending.
				if (aSqlOper == 0) {
					sql.append("     order by bt.disp_order asc, bt.vol_no asc");
				} else {
					sql.append("     order by bt.disp_order desc, bt.vol_no desc");
				}
				c1 = database.rawQuery(sql.toString(), paramSelectTitle);

				// Returns null, not an empty list, when the title has no remaining rows or a query
				// fails before the list is built.
				if (c1 != null && c1.getCount() > 0) {
					c1.moveToFirst();
					aListTitle = new ArrayList<BookTitleModelSmall>();
					for (int i = 0; i < c1.getCount(); i++) {
						BookTitleModel dto = new BookTitleModel();
						dto.setTitleID(c1.getString(c1.getColumnIndex("title_id")));
						dto.setImageURL(c1.getString(c1.getColumnIndex("image_url")));
						dto.setContentsID(c1.getString(c1.getColumnIndex("contents_id")));
						dto.setVolNo(c1.getString(c1.getColumnIndex("vol_no")));
						dto.setContentsName(c1.getString(c1.getColumnIndex("title_vol_name")));
						dto.setRead_expiration(c1.getString(c1.getColumnIndex("read_expiration")));
						dto.setSupported(c1.getString(c1.getColumnIndex("supported")));
						dto.setAuthorName(c1.getString(c1.getColumnIndex("author_name")));
						dto.setPublisherName(c1.getString(c1.getColumnIndex("publisher_name")));
						dto.setHas_sample(c1.getString(c1.getColumnIndex("has_sample")));
						dto.setCloseDate(c1.getString(c1.getColumnIndex("dt_close")));
						dto.setLastModified(c1.getString(c1.getColumnIndex("last_modified")));
						dto.setDispOrder(c1.getInt(c1.getColumnIndex("disp_order")));

						boolean isPublic = true;
						if (null != dto.getCloseDate() && !"".equals(dto.getCloseDate())) {
							// 終了日に時刻がない場合は時刻を補って比較する
							try {
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								StringBuilder dtClose = new StringBuilder(dto.getCloseDate());
								// A close date without a time part (length other than 19, e.g.
								// "2020-01-31") gets " 00:00:00" appended, so the title counts as
								// closed from midnight of that day.
								if (dtClose.length() != 19) {
									dtClose.append(" 00:00:00");
								}
								Date date = dateFormat.parse(dtClose.toString());
								Date currentDat = new Date();
								if (currentDat.after(date)) {
									isPublic = false;
								} else {
									isPublic = true;
								}
							} catch (Exception e) {
								isPublic = true;
							}
						}

						if (isPublic) {
							aListTitle.add(dto);
						}
						c1.moveToNext();
					}
				}
			} catch (SQLException e) {
				error = new DatabaseException((Throwable) e);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}

		if (error != null) {
			throw error;
		}

		Logger2.trace();

		return aListTitle;
	}

	public final void deleteFreeReading(String titleId, String volNo) throws DatabaseException {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		try {
			// DB接続
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			database.beginTransaction();
			database.delete("book_free_reading", "title_id = ? AND vol_no = ?", new String[]{titleId, volNo});
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new DatabaseException((Throwable) e);
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	public final int getDefaultShelfId() throws DatabaseException {
		// The default shelf id is cached in cursorIndex after the first lookup; a cached 0 is
		// indistinguishable from "not looked up".
		if (this.cursorIndex != 0) {
			return this.cursorIndex;
		}
		int defaultShelfId = -1;
		Logger2.trace();

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this.context);
		}

		DatabaseException error = null;
		Cursor c = null;
		try {
			// DB接続
			if (database == null) {
				database = dbHelper.getWritableDatabase();

			}

			StringBuilder sql = new StringBuilder();
			sql.append("select shelf_id ");
			sql.append("   from book_shelf ");
			sql.append("    where default_flg = 1");
			sql.append(" order by " + "shelf_id ");

			c = database.rawQuery(sql.toString(), null);

			// With several default shelves the lowest shelf_id wins; with none, -1 is returned and
			// nothing is cached, so the query repeats next time.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				defaultShelfId = c.getInt(0);
				cursorIndex = defaultShelfId;
			}
		} catch (SQLException e) {
			error = new DatabaseException((Throwable) e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (error != null) {
			throw error;
		}

		Logger2.trace();

		return defaultShelfId;
	}
}
