package app.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.errors.DataAccessException;
import app.format.FileFormatType;
import app.prefs.LockSettings;
import app.util.CursorReader;
import app.util.TraceLog;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;

public final class BookDatabase extends BookDatabaseBase {

	public static DatabaseHelper dbHelper;

	/**
	 * The pattern has no zone field, so text is parsed in the device's default time zone. This one
	 * instance is shared by every caller of this class.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	public static final String[] contentsColumns = {
		"contents_id",
		"purchase_date",
		"supported",
		"last_modified",
		"image_url",
		"current_file_last_modified",
		"download_file_last_modified",
		"current_file_format_type",
		"viewer_flg",
		"download_status",
		"drm_type"
	};

	public static final String BASE_QUERY;

	public SQLiteDatabase database;

	public int readDate = 0;

	public ArrayList cachedList = null;

	public final BookTitleModel queryBookTitle(String titleId,
			String volNo, int shelfid, boolean isRelatedTitles)
			throws DataAccessException {
		// The helper is static and created lazily, so all instances share one DatabaseHelper once
		// it has been built.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		int SHELF_ID_ALL_RECOMMEND = getRecommendShelfId();
		int SHELF_ID_ALL_SAMPLE = getSampleShelfId();
		int SHELF_ID_FREE_READING = getFreeReadingShelfId();

		BookTitleModel titlemodel = new BookTitleModel();
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		sql.append("bt.title_id, ");
		sql.append("bt.vol_no, ");
		sql.append("bt.disp_order, ");
		sql.append("bt.title_name, ");
		sql.append("bt.title_kana, ");
		sql.append("bt.author_name, ");
		sql.append("bt.author_name_kana, ");
		sql.append("bt.contents_id, ");
		sql.append("bt.title_vol_name, ");
		sql.append("bt.vol_name, ");
		sql.append("bt.publisher_name, ");
		sql.append("bt.image_url, ");
		sql.append("bt.dt_open, ");
		sql.append("bt.dt_close, ");
		sql.append("bt.last_modified, ");
		sql.append("bt.read_expiration, ");
		sql.append("bt.publish_type, ");
		sql.append("bt.file_size, ");
		sql.append("bt.order_group, ");
		sql.append("bt.purchase_date, ");
		sql.append("bt.supported, ");
		sql.append("bt.page_num, ");
		sql.append("bt.restrict_num, ");
		sql.append("bt.download_status, ");
		sql.append("bt.contents_length, ");
		sql.append("bt.etag, ");
		sql.append("bt.category_id, ");
		sql.append("bt.downloaded_size, ");
		sql.append("bt.viewer_flg, ");
		sql.append("bt.keep_flg, ");
		sql.append("bt.keep_date, ");
		sql.append("bt.log_sequence, ");
		sql.append("bt.order_by_genre, ");
		sql.append("bt.sample_file_size, ");
		sql.append("bt.sample_contents_id, ");
		sql.append("bt.sample_log_sequence, ");
		sql.append("bt.sample_download_status, ");
		sql.append("bt.sample_contents_length, ");
		sql.append("bt.sample_etag, ");
		sql.append("bt.sample_downloaded_size, ");
		sql.append("sample_viewer_flg, ");
		sql.append("bt.current_sample_file_format_type, ");
		sql.append("bt.current_sample_file_last_modified, ");
		sql.append("bt.sample_download_file_format_type,");
		sql.append("bt.sample_download_file_last_modified, ");
		sql.append("bt.sample_file_redownload_alert_status, ");
		sql.append("bt.current_file_format_type, ");
		sql.append("bt.current_file_last_modified, ");
		sql.append("bt.download_file_format_type, ");
		sql.append("bt.download_file_last_modified, ");
		sql.append("bt.file_redownload_alert_status,");
		sql.append("bt.promotion_id, ");
		sql.append("bt.promotion_name, ");
		sql.append("bt.promotion_close_date, ");
		sql.append("bt.promotion_last_update, ");
		sql.append("bt.promotion_sample, ");
		sql.append("bt.promotion_next_present, ");
		sql.append("bt.sequel_arrival, ");
		sql.append("bt.save_location_path, ");
		sql.append("bt.sample_save_location_path, ");
		sql.append("bt.drm_type, ");
		sql.append("bt.sample_drm_type, ");
		sql.append("bt.has_series, ");
		sql.append("bt.related_pay_title_id,");
		sql.append("bt.download_start_date, ");
		sql.append("bt.sample_download_start_date, ");
		sql.append("bt.check_already_read, ");
		sql.append("bs.shelf_id ");
		sql.append("   from ");
		sql.append("book_shelf bs, ");
		sql.append("book_title_volume bt, ");
		sql.append("book_shelf_relation bsr ");
		sql.append("   where bs.shelf_id = bsr.shelf_id ");
		sql.append("     and bsr.title_id = bt.title_id ");
		sql.append("     and bsr.vol_no = bt.vol_no ");
		sql.append("     and bt.title_id = ? ");
		sql.append("     and bt.vol_no = ? ");

		// The shelf attribute filter decides which shelf row may join. Only the first matching row
		// is read below, so any further rows for the same title and volume are ignored.
		if (shelfid == SHELF_ID_ALL_SAMPLE) {
			sql.append(" and bs.shelf_attribute = '"
					+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString() + "'");
		} else if (shelfid == SHELF_ID_ALL_RECOMMEND) {
			sql.append(" and bs.shelf_attribute = '"
					+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString() + "'");
		} else if (shelfid==SHELF_ID_FREE_READING) {
			sql.append(" and bs.shelf_attribute = '"
					+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString() + "'");
		} else {
			if (shelfid != -1 && shelfid != 0) {
				sql.append(" and bs.shelf_attribute = '"
						+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
			} else {
				sql.append(" and bs.shelf_attribute = '"
						+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
			}
		}
		String selectionArgs[] = { titleId, volNo };
		Cursor cursor = null;
		try {
			// The database handle is opened once per instance and reused by later calls.
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			cursor = database.rawQuery(sql.toString(),
					selectionArgs);
			// When no row matches, an empty BookTitleModel is returned rather than null, so
			// callers cannot use null to detect "not found".
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				titlemodel.setTitleID(cursor.getString(cursor
						.getColumnIndex("title_id")));
				titlemodel.setTitle(cursor.getString(cursor
						.getColumnIndex("title_name")));
				titlemodel.setImageURL(cursor.getString(cursor
						.getColumnIndex("image_url")));
				titlemodel.setAuthorName(cursor.getString(cursor
						.getColumnIndex("author_name")));
				titlemodel.setContentsName(cursor.getString(cursor
						.getColumnIndex("title_vol_name")));
				titlemodel.setCategory_id(cursor.getInt(cursor
						.getColumnIndex("category_id")));
				titlemodel.setVolName(cursor.getString(cursor
						.getColumnIndex("vol_name")));
				titlemodel.setCompany(cursor.getString(cursor
						.getColumnIndex("publisher_name")));
				titlemodel.setRelease_date(cursor.getString(cursor
						.getColumnIndex("dt_open")));
				titlemodel.setKeep_flg(cursor.getInt(cursor
						.getColumnIndex("keep_flg")));
				titlemodel.setKeep_date(cursor.getString(cursor
						.getColumnIndex("keep_date")));
				String volume_no = cursor.getString(cursor
						.getColumnIndex("vol_no"));
				titlemodel.setVolNo(volume_no);
				titlemodel.setDispOrder(cursor.getInt(cursor
						.getColumnIndex("disp_order")));
				titlemodel.setRestrictNumber(cursor.getInt(cursor
						.getColumnIndex("restrict_num")));
				titlemodel.setCheckAlreadyRead(cursor.getInt(cursor.getColumnIndex("check_already_read"))==1?true:false);

				// The stored purchase date must match dateFormat. If parsing fails, the error is
				// only logged and the purchase date stays unset, so the lookup still succeeds.
				if (!cursor.isNull(cursor.getColumnIndex("purchase_date"))) {
					try {
						long purchaseTime = dateFormat.parse(
								cursor.getString(cursor
										.getColumnIndex("purchase_date")))
								.getTime();
						java.sql.Date purchaseDate = new java.sql.Date(
								purchaseTime);
						titlemodel.setPurchaseDate(purchaseDate);
					} catch (ParseException e) {
						TraceLog.log(e);
					}
				}
				titlemodel.setTitle_kana(cursor.getString(cursor
						.getColumnIndex("title_kana")));
				titlemodel.setAuthor_name_kana(cursor.getString(cursor
						.getColumnIndex("author_name_kana")));
				titlemodel.setHasSeries(cursor.getInt(cursor
						.getColumnIndex("has_series")));
				titlemodel.setPublish_type_id(cursor.getString(cursor
						.getColumnIndex("publish_type")));
				titlemodel.setSupported(cursor.getString(cursor
						.getColumnIndex("supported")));
				titlemodel.setPage_num(cursor.getInt(cursor
						.getColumnIndex("page_num")));
				if (!cursor.isNull(cursor.getColumnIndex("read_expiration"))) {
					titlemodel.setRead_expiration(cursor.getString(cursor
							.getColumnIndex("read_expiration")));
				}
				titlemodel.setPromotion_id(cursor.getInt(cursor
						.getColumnIndex("promotion_id")));
				titlemodel.setPromotion_name(cursor.getString(cursor
						.getColumnIndex("promotion_name")));
				titlemodel.setPromotion_close_data(cursor.getString(cursor
						.getColumnIndex("promotion_close_date")));
				titlemodel.setPromotion_last_update(cursor.getString(cursor
						.getColumnIndex("promotion_last_update")));
				titlemodel.setPromotion_next_present(cursor.getString(cursor
						.getColumnIndex("promotion_next_present")));
				// A null promotion_sample is stored as "0", so the sample flag is never null.
				if (cursor.isNull(cursor.getColumnIndex("promotion_sample"))) {
					titlemodel.setSample_flg("0");
				} else {
					titlemodel.setSample_flg(cursor.getString(cursor
							.getColumnIndex("promotion_sample")));
				}

				// Sample and recommend shelves read every download-related field from the sample_*
				// columns. All other shelves, including free reading, read the purchased-copy
				// columns in the else branch.
				if (shelfid == SHELF_ID_ALL_SAMPLE
						|| shelfid == SHELF_ID_ALL_RECOMMEND) {
					titlemodel.setContentsID(cursor.getString(cursor
							.getColumnIndex("sample_contents_id")));
					// STATUS.valueOf throws an unchecked exception for a null or unknown stored
					// value. Only SQLException is converted below, so that exception reaches the
					// caller. The cursor is still closed in finally.
					titlemodel
							.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor
									.getColumnIndex("sample_download_status"))));
					titlemodel.setSize(cursor.getInt(cursor
							.getColumnIndex("sample_file_size")));
					titlemodel.setDownloaded_size(cursor.getInt(cursor
							.getColumnIndex("sample_downloaded_size")));
					titlemodel.setViewer_flg(cursor.getInt(cursor
							.getColumnIndex("sample_viewer_flg")));
					// A null length is kept as null, not 0, so callers can tell an unknown length
					// from an empty file.
					if (cursor.isNull(cursor
							.getColumnIndex("sample_contents_length"))) {
						titlemodel.setContentsLength(null);
					} else {
						titlemodel.setContentsLength(cursor.getLong(cursor
								.getColumnIndex("sample_contents_length")));
					}
					titlemodel.setEtag(cursor.getString(cursor
							.getColumnIndex("sample_etag")));
					// Null format columns map to FileFormatType.UNDEFINED rather than null. The
					// last-modified columns stay null so that "unknown" remains distinct from 0.
					if (cursor.isNull(cursor
							.getColumnIndex("current_sample_file_format_type"))) {
						titlemodel
								.setCurrentSampleFileFormatType(FileFormatType.UNDEFINED);
					} else {
						titlemodel.setCurrentSampleFileFormatType(FileFormatType
								.of(cursor.getInt(cursor
										.getColumnIndex("current_sample_file_format_type"))));
					}
					if (cursor
							.isNull(cursor
									.getColumnIndex("current_sample_file_last_modified"))) {
						titlemodel.setCurrentSampleFileLastModified(null);
					} else {
						titlemodel
								.setCurrentSampleFileLastModified(cursor.getLong(cursor
										.getColumnIndex("current_sample_file_last_modified")));
					}
					if (cursor.isNull(cursor
							.getColumnIndex("sample_download_file_format_type"))) {
						titlemodel
								.setSampleDownloadFileFormatType(FileFormatType.UNDEFINED);
					} else {
						titlemodel
								.setSampleDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor
										.getColumnIndex("sample_download_file_format_type"))));
					}
					if (cursor.isNull(cursor
							.getColumnIndex("sample_download_file_last_modified"))) {
						titlemodel.setSampleDownloadFileLastModified(null);
					} else {
						titlemodel
								.setSampleDownloadFileLastModified(cursor.getLong(cursor
										.getColumnIndex("sample_download_file_last_modified")));
					}
					titlemodel
							.setSampleFileRedownloadAlertStatus(cursor.getInt(cursor
									.getColumnIndex("sample_file_redownload_alert_status")));
					// Sample copies never report a sequel arrival, whatever the column holds.
					titlemodel.setSequel_arrival(false);
					// A null save path becomes an empty string, so the saved path is never null.
					if (cursor.isNull(cursor
							.getColumnIndex("sample_save_location_path"))) {
						titlemodel.setSaveLocationPath("");
					} else {
						titlemodel.setSaveLocationPath(cursor.getString(cursor
								.getColumnIndex("sample_save_location_path")));
					}
					// A null DRM type stays null. A non-null value must name a BookTitleModel.DRM
					// constant, or valueOf throws.
					if (cursor.isNull(cursor.getColumnIndex("sample_drm_type"))) {
						titlemodel.setDrm_type(null);
					} else {
						titlemodel.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor
										.getColumnIndex("sample_drm_type"))));
					}
					if (cursor .isNull(cursor.getColumnIndex("sample_download_start_date"))) {
						titlemodel.setDownloadStartDate(null);
					} else {
						titlemodel.setDownloadStartDate(cursor.getString(cursor.getColumnIndex("sample_download_start_date")));
					}
				} else {
					titlemodel.setContentsID(cursor.getString(cursor
							.getColumnIndex("contents_id")));
					titlemodel
							.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor
									.getColumnIndex("download_status"))));
					titlemodel.setSize(cursor.getInt(cursor
							.getColumnIndex("file_size")));
					titlemodel.setDownloaded_size(cursor.getInt(cursor
							.getColumnIndex("downloaded_size")));
					titlemodel.setViewer_flg(cursor.getInt(cursor
							.getColumnIndex("viewer_flg")));
					if (cursor.isNull(cursor.getColumnIndex("contents_length"))) {
						titlemodel.setContentsLength(null);
					} else {
						titlemodel.setContentsLength(cursor.getLong(cursor
								.getColumnIndex("contents_length")));
					}
					titlemodel.setEtag(cursor.getString(cursor
							.getColumnIndex("etag")));

					if (cursor.isNull(cursor
							.getColumnIndex("related_pay_title_id"))) {
						titlemodel.setRelated_pay_title_id(null);
					} else {
						titlemodel.setRelated_pay_title_id(cursor.getString(cursor
										.getColumnIndex("related_pay_title_id")));
					}

					if (cursor.isNull(cursor
							.getColumnIndex("current_file_format_type"))) {
						titlemodel
								.setCurrentFileFormatType(FileFormatType.UNDEFINED);
					} else {
						titlemodel.setCurrentFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
					}
					if (cursor
							.isNull(cursor
									.getColumnIndex("current_file_last_modified"))) {
						titlemodel.setCurrentFileLastModified(null);
					} else {
						titlemodel.setCurrentFileLastModified(cursor.getLong(cursor
										.getColumnIndex("current_file_last_modified")));
					}
					if (cursor.isNull(cursor
							.getColumnIndex("download_file_format_type"))) {
						titlemodel
								.setDownloadFileFormatType(FileFormatType.UNDEFINED);
					} else {
						titlemodel
								.setDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor
										.getColumnIndex("download_file_format_type"))));
					}
					if (cursor.isNull(cursor
							.getColumnIndex("download_file_last_modified"))) {
						titlemodel.setDownloadFileLastModified(null);
					} else {
						titlemodel
								.setDownloadFileLastModified(cursor.getLong(cursor
										.getColumnIndex("download_file_last_modified")));
					}
					titlemodel
							.setFileRedownloadAlertStatus(cursor.getInt(cursor
									.getColumnIndex("file_redownload_alert_status")));
					// Only the stored value 1 counts as a sequel arrival; any other number reads
					// as false.
					titlemodel.setSequel_arrival(cursor.getInt(cursor
							.getColumnIndex("sequel_arrival")) == 1);
					if (cursor.isNull(cursor
							.getColumnIndex("save_location_path"))) {
						titlemodel.setSaveLocationPath("");
					} else {
						titlemodel.setSaveLocationPath(cursor.getString(cursor
								.getColumnIndex("save_location_path")));
					}

					if (cursor.isNull(cursor.getColumnIndex("drm_type"))) {
						titlemodel.setDrm_type(null);
					} else {
						titlemodel.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor
										.getColumnIndex("drm_type"))));
					}
					if (cursor .isNull(cursor.getColumnIndex("download_start_date"))) {
						titlemodel.setDownloadStartDate(null);
					} else {
						titlemodel.setDownloadStartDate(cursor.getString(cursor.getColumnIndex("download_start_date")));
					}
				}
				titlemodel.setNew(false);

				// The shelf id comes from the joined row, and the requested shelfid is passed in
				// alongside it.
				int shelfId = CursorReader.readShelfId(cursor, cursor.getColumnIndex("shelf_id"), shelfid);
				titlemodel.setShelfID(shelfId);

				titlemodel.setGroupTitleNum(1);
				titlemodel.setGroupKeepNum(0);
				// Group counts are only computed on request. Otherwise they stay at the defaults
				// set just above: one title and zero kept.
				if (isRelatedTitles) {
					boolean lock_enable = LockSettings.getInstance()
						.lockEnabled;
					// Each count includes only purchased volumes. The trim/ifnull test treats a
					// null, empty or blank purchase_date as not purchased.
					sql = new StringBuilder();
					sql.append("select count(bt.contents_id) ");
					// With the lock enabled, volumes count only when they sit on a normal shelf
					// whose has_lock is 0. Without the lock, every purchased volume of the title
					// counts.
					if (lock_enable) {
						sql.append("   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr");
					} else {
						sql.append("   from book_title_volume bt");
					}
					sql.append("   where bt.title_id=? and bt.keep_flg=? ");
					sql.append("    and trim(ifnull(bt.purchase_date,'')) <> '' ");
					if (lock_enable) {
						sql.append(" and bs.shelf_attribute = '"
								+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'");
						sql.append("     and bs.shelf_id = bsr.shelf_id ");
						sql.append("     and bsr.title_id = bt.title_id");
						sql.append("     and bsr.vol_no = bt.vol_no");
						sql.append("     and bs.has_lock = 0");
					}
					// The same SQL runs twice; only the keep_flg argument changes. The first run,
					// with 0, gives the title count and the second, with 1, gives the kept count.
					// For example, five purchased volumes with two kept give GroupTitleNum 3 and
					// GroupKeepNum 2.
					String TitleIDs[] = { titlemodel.getTitleID(),
							String.valueOf(0) };
					// Each cursor is closed before its variable is reassigned. Without this, the
					// earlier cursors would stay open, because finally closes only the last one.
					cursor.close();
					cursor = database.rawQuery(sql.toString(),
							TitleIDs);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						titlemodel.setGroupTitleNum(cursor.getInt(0));
					}
					String TitleIDs1[] = { titlemodel.getTitleID(),
							String.valueOf(1) };
					if (cursor != null) {
						cursor.close();
					}
					cursor = database.rawQuery(sql.toString(),
							TitleIDs1);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						titlemodel.setGroupKeepNum(cursor.getInt(0));
					}
					// This replaces the viewer_flg read from the row. It becomes 0 if any
					// purchased, not-kept volume of the title still has viewer_flg 0, and 1
					// otherwise. For example, four such volumes with one at 0 give 0. No shelf or
					// lock filter applies here.
					sql = new StringBuilder();
					sql.append("select count(contents_id) ");
					sql.append("   from book_title_volume");
					sql.append("   where title_id=? and keep_flg=? and viewer_flg=?");
					sql.append("     and trim(ifnull(purchase_date,'')) <> '' ");
					String TitleIDs2[] = { titlemodel.getTitleID(),
							String.valueOf(0), String.valueOf(0) };
					if (cursor != null) {
						cursor.close();
					}
					cursor = database.rawQuery(sql.toString(), TitleIDs2);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						if (cursor.getInt(0) > 0) {
							titlemodel.setViewer_flg(0);
						} else {
							titlemodel.setViewer_flg(1);
						}
					}
				}
				// The cleanup step depends on the shelf kind. The sample shelf clears promotion
				// fields, the recommend shelf resets title fields, and all other shelves reset
				// volume fields. It runs after the counts, so it sees the final model.
				if (shelfid == SHELF_ID_ALL_SAMPLE) {
					clearPromotionFields(titlemodel);
				} else {
					if (shelfid == SHELF_ID_ALL_RECOMMEND) {
						resetTitleFields(titlemodel);
					} else {
						resetVolumeFields(titlemodel);
					}
				}
			}
		} catch (SQLException e) {
			throw new DataAccessException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return titlemodel;
	}

	/**
	 * Runs in one transaction and is synchronized on this instance. Each element of idlist must be
	 * a String[] holding a title id followed by a volume number. A list position becomes
	 * list_group_order counting from 1; for example, three entries get 1, 2 and 3. An empty list
	 * commits with no updates.
	 */
	public synchronized final void updateGroupOrder(int shelfid,
			ArrayList idlist) throws DataAccessException {
		int ver = 0;
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		try {
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}
			// Any exception thrown before setTransactionSuccessful leaves the transaction
			// unmarked. endTransaction in finally then rolls back every update from this call.
			// This includes a ClassCastException from a wrong element type.
			database.beginTransaction();
			for (int i = 0; i < idlist.size(); i++) {
				ver++;
				String[] titleID = (String[]) idlist.get(i);
				StringBuilder sql = new StringBuilder();
				sql.append("update ");
				sql.append("book_shelf_relation ");
				sql.append("set list_group_order =");
				// ver and shelfid are ints, so they are written directly into the statement text.
				// The title id and volume number are bound as arguments.
				sql.append(ver);
				sql.append(" where title_id = ? ");
				sql.append("and vol_no = ? ");
				sql.append("and shelf_id = ");
				sql.append(shelfid);
				database.execSQL(sql.toString(), new Object[] { titleID[0], titleID[1] });
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			throw new DataAccessException((Throwable) e);
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	/**
	 * Despite its name, this deletes the stored book for the key across the storage directories
	 * reported by CommonEnvironment.
	 */
	public final void loadTitleMap(String key) {
		deleteBook(key, CommonEnvironment.getStorageDirectories(context));
	}
}
