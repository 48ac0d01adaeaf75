package storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import analytics.AnalyticsTracker;
import app.display.DateFormatType;
import app.display.Logger2;
import display.ViewerCache;
import errors.ApiException;
import errors.DatabaseException;
import app.prefs.DisposableAcquisition;
import app.prefs.DownloadSettings;
import app.prefs.HistoryAcquisition;
import app.prefs.ShelfState;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.HistoryListModel;
import jp.telbevo.reader.model.HistoryModel;
import jp.telbevo.reader.model.NewTitleListModel;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailUtil;

/**
 * Keeps purchased-title state in SQLite; syncTitles pulls purchase history page by page from
 * BookApi and merges each page into book_title_volume and book_shelf_relation.
 */
public final class BookDatabase extends BookDatabaseBase {
    public static DatabaseHelper dbHelper;
    public static BookDatabase instance;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final String[] contentsColumns = {"contents_id", "purchase_date", "supported", "last_modified", "image_url",
            "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg",
            "download_status", "drm_type"};
    public static final String[] volumeColumns;
    public static final String[] shelfColumns;
    public static final String[] relationColumns;
    public static final String INSERT_VOLUME_SQL;
    public static final String DELETE_SHELF_RELATION_SQL;
    public static final String insertRelationSql;
    public static final String volumeWhere;
    public static final String relationExistsSql;
    public static final String SELECT_SHELF_SQL;
    public static final String DELETE_VOLUME_SQL;
    public static final String DELETE_MARKER_SQL;
    public static final String SELECT_RELATION_SQL;
    public static final String UPDATE_VOLUME_SQL;
    public SQLiteDatabase database;
    public int cursorIndex = 0;
    public int counter = 0;
    public int deleteCount = 0;
    public int insertCount = 0;
    public int currentPage = 0;
    public boolean dirty = false;
    public ArrayList cachedList = null;

    public final void syncTitles(ApiRequest heartbeatRequest) throws ApiException, DatabaseException {
		this.getDefaultShelfId();
		ArrayList<BookTitleSnapshot> arrayList = new ArrayList<>();
		new HistoryAcquisition();
		// The last history date is sent as yyyyMMdd. A value of 19700101 marks a full resync:
		// every stored row is rewritten (type 2) and thumbnails are refreshed at the end.
		String string = new SimpleDateFormat("yyyyMMdd").format(HistoryAcquisition.toDate(HistoryAcquisition.lastAcquiredDate));
		boolean fresh = ShelfState.isFresh();
		DownloadSettings downloadSettings = DownloadSettings.instance;
		downloadSettings.load(this.context);
		// Relation rows are skipped only when downloads are off and the shelf is fresh.
		boolean skipDownload = !downloadSettings.enabled && fresh;
		new DisposableAcquisition();
		// The history sync runs only when the disposable acquisition date has been set and the
		// shelf is not fresh.
		if (!"19700101T000000+0900".equals(DisposableAcquisition.lastAcquiredDate) && !fresh) {
			this.syncHistory(heartbeatRequest);
			if (heartbeatRequest.cancelled) return;
		}
		int sync = 0;
		BookTitleSnapshot snapshot;

		int page = 1;
		while (true) {
			arrayList.clear();
			BookApi bookApi = BookApi.getInstance();
			HistoryListModel readingHistory = bookApi.getHistoryList(page, heartbeatRequest, string);
			if (heartbeatRequest.cancelled) break;
			if ("19700101".equals(string)) sync = 1;

			if (heartbeatRequest.cancelled) {
				Logger2.logCancelled();
			} else {
				Iterator<HistoryModel> iterator = readingHistory.getHistoryInfo().iterator();
				while (iterator.hasNext()) {
					HistoryModel next = iterator.next();
					BookTitleModel btModel = new BookTitleModel();
					btModel.setContentsID(next.getContents_id());
					btModel.setTitleID(next.getTitleID());
					btModel.setTitle(next.getTitle());
					btModel.setImageURL(next.getImageURL());
					btModel.setAuthorName(next.getAuthorName());
					btModel.setContentsName(next.getContenetsName());
					btModel.setPurchaseDate(next.getPurchaseDate());
					btModel.setRelease_date(next.getReleaseDate());
					btModel.setVolNo(next.getVolumeNumber());
					btModel.setDispOrder(next.getDispOrder());
					// An empty file_size leaves the model's size unset. A non-numeric value throws
					// NumberFormatException.
					if (!next.getFile_size().equals("")) {
						btModel.setSize(Integer.valueOf(next.getFile_size()).intValue());
					}
					btModel.setRead_expiration(next.getRead_expiration());
					btModel.setRestrictNumber(next.getRestrictNumber());
					btModel.setTitle_kana(next.getTitle_kana());
					btModel.setAuthor_name_kana(next.getAuthor_name_kana());
					btModel.setPublish_type_id(next.getPublish_type_id());
					// Maps publish_type_id to a genre sort key, so 2→2, 3→1, 4→4 and 5→3. Any
					// other id leaves the order_by_genre value unset.
					if (btModel.getPublish_type_id().equals("2")) {
						btModel.setOrder_by_genre("2");
					} else if (btModel.getPublish_type_id().equals("3")) {
						btModel.setOrder_by_genre("1");
					} else if (btModel.getPublish_type_id().equals("4")) {
						btModel.setOrder_by_genre("4");
					} else if (btModel.getPublish_type_id().equals("5")) {
						btModel.setOrder_by_genre("3");
					}
					btModel.setSupported(next.getSupported());
					btModel.setPage_num(next.getPage_num());
					btModel.setCompany(next.getPublisher_name());
					btModel.setVolName(next.getVol_name());
					btModel.setCloseDate(next.getCloseDate());
					btModel.setLastModified(next.getLastModified());
					btModel.setOrderGroup(next.getOrderGroup());
					btModel.setHasSeries(next.getHasSeries());
					btModel.setCurrentFileFormatType(next.getCurrentFileFormatTypeFormatType());
					btModel.setCurrentFileLastModified(next.getCurrentFileLastModified());
					btModel.setRelated_pay_title_id(next.getRelated_pay_title_id());
					// A title with no shelf assignment goes to the default shelf.
					int shelfId = this.getShelfIdForContents(btModel.getTitleID());
					if (shelfId == -1) shelfId = this.getDefaultShelfId();

					boolean isnotpass = true;
					// A null read expiration counts as not expired.
					if (btModel.getRead_expiration() != null) {
						isnotpass = isDateNotPassed(btModel.getRead_expiration(), DateFormatType.JST);
					}

					// 1: not stored yet, 2: changed, 3: unchanged, 4: stored row without contents id
					int k;
					synchronized (this) {
						String[] selectionArgs = new String[]{btModel.getTitleID(), btModel.getVolNo()};
						Cursor cursor = null;
						try {
							if (this.database == null) {
								this.database = dbHelper.getWritableDatabase();
							}
							cursor = this.database.query("book_title_volume", contentsColumns, volumeWhere, selectionArgs, "", "", "");
							if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToNext()) {
								k = 1;
							} else {
								String storedContentsId = cursor.getString(cursor.getColumnIndex("contents_id"));
								if (storedContentsId == null) {
									k = 4;
								} else if (!storedContentsId.equals(btModel.getContentsID())) {
									k = 2;
								} else {
									// A newer server file drops the local file state. When the
									// stored copy was not fully downloaded, its contents id is
									// kept in cachedList. If viewer_flg is 1, the viewer cache is
									// also cleared and alert status 2 is set.
									if (cursor.getLong(cursor.getColumnIndex("current_file_last_modified"))
											< btModel.getCurrentFileLastModified()) {
										BookFileHelper.getInstance(this.context).invalidate(btModel.getContentsID());
										boolean downloaded = cursor.getString(cursor.getColumnIndex("download_status"))
												.equals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString());
										int alertStatus = 0;
										if (!downloaded) {
											if (this.cachedList == null) {
												this.cachedList = new ArrayList<>();
											}
											this.cachedList.add(storedContentsId);
											if (1 == cursor.getInt(cursor.getColumnIndex("viewer_flg"))) {
												ViewerCache.remove(btModel, this.context);
												alertStatus = 2;
											}
										}
										btModel.setFileRedownloadAlertStatus(alertStatus);
										k = 2;
									} else {
										k = 3;
									}
									// Later checks can only raise k to 2, never lower it. A title
									// that goes from supported to unsupported, a missing purchase
									// date, or a changed last_modified all force a rewrite.
									String supported = cursor.getString(cursor.getColumnIndex("supported"));
									if (supported != null && supported.equals("1") && btModel.getSupported().equals("0")) {
										k = 2;
									}
									String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
									if ("19700101".equals(string)) {
										k = 2;
									}
									String purchaseDate = cursor.getString(cursor.getColumnIndex("purchase_date"));
									if (purchaseDate == null || "".equals(purchaseDate)) {
										k = 2;
									}
									String lastModified = cursor.getString(cursor.getColumnIndex("last_modified"));
									if (lastModified == null || !lastModified.equals(btModel.getLastModified())) {
										k = 2;
									}
									// A changed image URL deletes the old thumbnail file. A failed
									// delete is only logged.
									if (!imageUrl.equals(btModel.getImageURL())) {
										BookFileHelper.getInstance(MainApplication.context);
										if (!"".equals(imageUrl)) {
											try {
												BookFileHelper.deleteFile(ThumbnailUtil.getThumbnailPath(imageUrl));
											} catch (Exception e) {
												Logger2.error(e);
											}
										}
									}
								}
							}
						} catch (SQLException e) {
							throw new DatabaseException(e);
						} finally {
							// Ends any transaction left open on the shared database so this read
							// does not hold it.
							if (this.database != null && this.database.inTransaction()) {
								this.database.endTransaction();
							}
							if (cursor != null) {
								cursor.close();
							}
						}
					}

					// Three cases are skipped: an unchanged row (type 3), and a new or
					// contents-id-less row (type 1 or 4) whose read expiration has passed. A null
					// snapshot holds their slot and the write loop passes over it.
					if ((!isnotpass && k == 1) || (!isnotpass && k == 4) || k == 3) {
						snapshot = null;
					} else {
						this.dirty = true;
						snapshot = new BookTitleSnapshot(btModel, k, shelfId);
					}
					arrayList.add(snapshot);
				}
			}

			synchronized (this) {
				SQLiteStatement statement = null;
				SQLiteStatement statement2 = null;
				SQLiteStatement statement3 = null;
				SQLiteStatement statement4 = null;
				try {
					if (dbHelper == null) {
						dbHelper = new DatabaseHelper(this.context);
					}

					if (this.database == null) {
						this.database = dbHelper.getWritableDatabase();
					}
					// All writes for one page happen in a single transaction. A DatabaseException
					// leaves setTransactionSuccessful uncalled, so the finally block rolls the
					// whole page back.
					this.database.beginTransaction();
					ContentValues contentsValues = new ContentValues();
					statement = this.database
							.compileStatement(INSERT_VOLUME_SQL);
					statement2 = this.database
							.compileStatement(DELETE_SHELF_RELATION_SQL);
					statement3 = this.database
							.compileStatement(insertRelationSql);
					statement4 = this.database
							.compileStatement("UPDATE book_shelf_relation SET list_group_order = ?  WHERE title_id = ?  AND shelf_id = ?");
					int lastShelfId = -1;
					int insertRelCount = 0;
					int groupCount = 0;
					int alertCount = 0;
					for (BookTitleSnapshot bts : arrayList) {
						if (bts == null) continue;
						int updated;
						if (bts.type != 2) {
							updated = 0;
						} else {
							contentsValues.clear();
							putVolumeValues(contentsValues, bts);
							// Updates by title id and volume number, the same key used to classify
							// the row.
							updated = this.database.update("book_title_volume", contentsValues, volumeWhere, new String[]{bts.titleId, bts.volumeNo});
						}
						int type = bts.type;
						// A type 2 row that matched no row on update falls back to an insert, the
						// same as type 1. Type 4 is written by an update that also sets the genre
						// values.
						if (type == 1 || updated <= 0 || type == 4) {
							if (type != 4) {
								bindInsertValues(statement, bts);
								bindFileValues(statement, 31, bts);
								statement.execute();
							} else {
								contentsValues.clear();
								putVolumeValues(contentsValues, bts);
								putGenreValues(contentsValues, bts);
								this.database.update("book_title_volume", contentsValues, volumeWhere, new String[]{bts.titleId, bts.volumeNo});
							}
							// The purchase notification event is tracked at most once per page,
							// however many rows are inserted.
							if (alertCount == 0) {
								AnalyticsTracker.getInstance().track("purchase_notification_blrplus");
								alertCount = 1;
							}
						}
						// When downloads are disabled and the shelf state is fresh, no relation
						// rows are written. Volume rows are still inserted and updated.
						if (!skipDownload) {
							Cursor cursor1 = this.database.rawQuery(relationExistsSql,
									new String[]{bts.titleId, bts.volumeNo, Integer.toString(bts.shelfId)});
							if (cursor1.getCount() > 0) {
								cursor1.close();
							} else {
								cursor1.close();
								int targetShelfId = bts.shelfId;
								// The shelf's MAX(list_order) and MAX(list_group_order) are read
								// only when the shelf differs from the previous snapshot's. Later
								// rows for the same shelf keep counting from the in-memory values,
								// so they must arrive in that order to get consecutive numbers.
								if (lastShelfId != targetShelfId) {
									Cursor cursor2 = this.database.rawQuery("SELECT MAX(list_order), MAX(list_group_order) FROM book_shelf_relation WHERE shelf_id = ?", new String[]{String.valueOf(targetShelfId)});
									// An aggregate query over no rows still yields one row of
									// NULLs. getInt reads those as 0, so the first relation on an
									// empty shelf gets order 1.
									if (cursor2.getCount() > 0) {
										cursor2.moveToFirst();
										insertRelCount = cursor2.getInt(0);
										groupCount = cursor2.getInt(1);
									} else {
										insertRelCount = 0;
										groupCount = 0;
									}
									cursor2.close();
									lastShelfId = targetShelfId;
								}
								++insertRelCount;
								++groupCount;
								String titleId = bts.titleId;
								String volNo = bts.volumeNo;

								writeRelationRows(statement2, statement3, statement4,
										titleId, volNo, bts.shelfId, insertRelCount,
										groupCount);
							}
						}
					}

					this.database.setTransactionSuccessful();
				} catch (SQLException e) {
					throw new DatabaseException(e);
				} finally {
					if (statement != null) {
						statement.close();
					}

					if (statement2 != null) {
						statement2.close();
					}

					if (statement3 != null) {
						statement3.close();
					}

					if (statement4 != null) {
						statement4.close();
					}
					if (this.database != null && this.database.inTransaction()) {
						this.database.endTransaction();
					}
				}
			}

			++page;
			// a full page means more history remains to be fetched
			if (arrayList.size() != 20000) {
				try {
					BookApi booksGet = BookApi.getInstance();
					NewTitleListModel newTitles = booksGet.getNewTitles(heartbeatRequest);
					if (heartbeatRequest.cancelled) break;

					this.clearLastOpenDates();
					this.updateNewTitles(newTitles);
					this.updateLastVolumeNumbers();
				} catch (Exception ex) {
					Logger2.error(ex);
				}

				if (sync != 0) {
					ThumbnailLoader.getInstance().update();
				}

				if (!heartbeatRequest.cancelled) {
					// The save time is taken from a GMT calendar. The instant is the same as the
					// system clock; only the zone used for the calendar differs.
					long j = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
					Date date = new Date(j);
					HistoryAcquisition.saveLastAcquiredDate(HistoryAcquisition.dateFormat.format(date));
					// When the disposable acquisition date is still the initial value or the shelf
					// is fresh, that date is saved too, so the same branch on the next sync calls
					// syncHistory.
					if (!"19700101T000000+0900".equals(DisposableAcquisition.lastAcquiredDate) && !fresh) {
						break;
					}

					Date date1 = HistoryAcquisition.toDate(null);
					DisposableAcquisition.saveLastAcquiredDate(DisposableAcquisition.dateFormat.format(date1));
				}
				break;
			}
		}
	}
}
