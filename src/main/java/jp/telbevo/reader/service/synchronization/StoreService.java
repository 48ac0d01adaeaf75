/*
 * Runs cloud synchronization of the bookshelf, reading position, manual bookmarks and markers as
 * an Android bound service, along with notification, recommendation and free-reading fetches.
 * Clients call the IStoreService binder, which builds a Requestor for each call, records it in
 * mRequestors so a type that is already pending is not queued again, and hands it to a thread
 * pool. Requestor.run dispatches on the request type to the sync and fetch methods. Those methods
 * call BookApi and BookDatabase; a true session.ready after a call means it failed, with
 * session.response holding the error. Results leave through the end and fail callbacks, which
 * first free the type's entry in mRequestors and then notify either the single sync listener or
 * the registered bookmark and marker listeners. The shelf inquiry stores the cloud shelf in
 * mSyncModel, and a later synchronize with shelfSync 1 or 3 applies that stored model instead of
 * downloading the shelf again.
 */
package jp.telbevo.reader.service.synchronization;

import app.format.EbookFormat;

import app.storage.ReaderModel;
import app.storage.LibraryCleanupTask;
import app.storage.ShelfBookTitle;
import app.storage.LoginState;
import app.storage.BookDatabase;
import app.storage.PreferenceKey;
import app.storage.BookApi;
import app.storage.PreferenceManager2;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import app.error.ApiException;
import app.error.ApiException2;
import app.error.DatabaseException;

import app.error.ErrorReporter;

import app.display.Logger2;

import app.prefs.AccountStatus;
import app.prefs.AccountInfo;
import app.prefs.ShelfStorage;
import app.prefs.ShelfRebuildState;
import app.prefs.ShelfState;
import app.prefs.OfflineLimit;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.GeneralResponseModel;
import jp.telbevo.reader.model.NotificationModel;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.model.SynchronizeModel;

public class StoreService extends Service {
	/**
	 * Maps each request type to its pending Requestor, so a type that already has an entry is not
	 * submitted again. The overridden get, put and remove are synchronized on the map itself.
	 * submitRequest and requestSuspendSynchronizeExtend lock the same monitor, so their
	 * check-then-put runs as one step. Entries are removed by the end and fail callbacks, and by
	 * the remove at the end of Requestor.run.
	 */
	private HashMap<Integer, Requestor> mRequestors = new HashMap<Integer, Requestor>() {
		@Override
		public synchronized Requestor get(Object key) {
			return super.get(key);
		}

		@Override
		public synchronized Requestor put(Integer key, Requestor value) {
			return super.put(key, value);
		}

		@Override
		public synchronized Requestor remove(Object key) {
			return super.remove(key);
		}
	};

	/**
	 * Request type ids serve as keys in mRequestors and as the syncType the callbacks switch on.
	 * Several methods pass the literals 3, 5 and 8, which equal REQUEST_TYPE_SYNCHRONIZE,
	 * REQUEST_TYPE_GET_READING_BOOK and REQUEST_TYPE_SYNC_BOOKMARK.
	 */
	private static final int REQUEST_TYPE_NOTIFICATION = 0;
	private static final int REQUEST_TYPE_RECOMMEND = 2;
	private static final int REQUEST_TYPE_SYNCHRONIZE = 3;
	private static final int REQUEST_TYPE_SHEIF_SYNC_INQUIRY = 4;
	private static final int REQUEST_TYPE_GET_READING_BOOK = 5;
	private static final int REQUEST_TYPE_BOOKMARK_INQUIRY = 6;
	private static final int REQUEST_TYPE_SET_READING_BOOK = 7;
	private static final int REQUEST_TYPE_SYNC_BOOKMARK = 8;
	private static final int REQUEST_TYPE_APP_END_SYNCHRONIZE = 9;
	private static final int REQUEST_TYPE_SUSPEND_SYNCHRONIZE = 10;
	private static final int REQUEST_TYPE_UPDATE_RECENTLY_READ = 11;
	private static final int REQUEST_TYPE_MARKER_INQUIRY = 12;
	private static final int REQUEST_TYPE_SYNC_MARKER = 13;
	private static final int REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY = 14;
	private static final int REQUEST_TYPE_FREEREADING = 15;
	private static final String CONTINUING_PUBLICATION_OMIT = "1";

	/**
	 * Runs Requestors on a pool of nine core threads. execute starts them without delay, so
	 * requests of different types can run at the same time while mRequestors limits each type to
	 * one.
	 */
	private ExecutorService mExecutors = Executors.newScheduledThreadPool(9);
	/**
	 * The single listener for notification, recommendation, free reading, shelf inquiry and
	 * synchronize results; a new registration replaces it.
	 */
	private StoreSyncListener mStoreSyncCallback;
	/**
	 * Bookmark and marker listeners from any number of clients; RemoteCallbackList drops entries
	 * whose process has died.
	 */
	private RemoteCallbackList<StoreBookMarkListener> mStoreBookmarkCallbacks = new RemoteCallbackList<StoreBookMarkListener>();
	private RemoteCallbackList<StoreMarkerListener> mStoreMarkerCallbacks = new RemoteCallbackList<StoreMarkerListener>();

	/**
	 * Cloud shelf fetched by synchronizeBookShelfforConfig. A later REQUEST_TYPE_SYNCHRONIZE with
	 * shelfSync 1 or 3 saves this model locally instead of downloading the shelf again, and then
	 * clears it. A failed inquiry clears it as well.
	 */
	SynchronizeModel mSyncModel = null;

	/**
	 * Reconciles the cloud shelf with the local one. It downloads the shelf and asks
	 * computeSyncStatus to compare the two stored local revision columns with the cloud revision.
	 * On "1" it saves the cloud data and revision locally and drops unkept volumes. On "2" it
	 * uploads the local shelf and stores the revision the server returns. Any other status does
	 * nothing. Exceptions are only logged, so no listener hears of the outcome.
	 */
	public void autoSynchronizeBookShelf(ReaderModel request) {
	    try {
			BookApi manager = BookApi.getInstance();
			SynchronizeModel syncModel = manager.getCloudSync(request,  "shelf", "0");
			if (request.ready == false) {
				String [] revisions = BookDatabase.getInstance().getShelfSyncColumns();
				String state = BookDatabase.getInstance().computeSyncStatus(
						revisions[0], revisions[1], syncModel.getRevision_no());
				if ("1".equals(state)) {
					BookDatabase.getInstance().saveSyncData("shelf", syncModel);
					BookDatabase.getInstance().saveShelfRevision(syncModel.getRevision_no(), "0");
					BookDatabase.getInstance().removeUnkeptVolumes();
				} else if ("2".equals(state)) {
					SynchronizeModel shelfModel = new SynchronizeModel();
					BookDatabase.getInstance().loadShelfData("shelf", shelfModel, null);
					SynchronizeModel sync = manager.setCloudSync(request, shelfModel, "shelf");
					if (request.ready == false) {
						BookDatabase.getInstance().saveShelfRevision(
								sync.getRevision_no(), "0");
					}
				}
			}
		} catch (ApiException2 e) {
			Logger2.log(e);
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * The binder that onBind hands to every client. Each request method returns without waiting
	 * for the work; results arrive later through the registered listeners.
	 */
	private IStoreService.Stub iBinder = new IStoreService.Stub() {
		@Override
		public void registerStoreBookMarkListener(StoreBookMarkListener callback)
				throws RemoteException {
			if (mStoreBookmarkCallbacks != null) {
				mStoreBookmarkCallbacks.register(callback);
			}
		}

		@Override
		public void removeRegisterStoreBookMarkListener(
				StoreBookMarkListener callback) throws RemoteException {
			if (mStoreBookmarkCallbacks != null) {
				mStoreBookmarkCallbacks.unregister(callback);
			}

		}

		@Override
		public void registerStoreMarkerListener(StoreMarkerListener callback)
				throws RemoteException {
			if (mStoreMarkerCallbacks != null) {
				mStoreMarkerCallbacks.register(callback);
			}
		}

		@Override
		public void removeRegisterStoreMarkerListener(
				StoreMarkerListener callback) throws RemoteException {
			if (mStoreMarkerCallbacks != null) {
				mStoreMarkerCallbacks.unregister(callback);
			}
		}

		// Only one sync listener is kept, so a second client's registration replaces the first.
		@Override
		public void registerStoreSyncListener(StoreSyncListener callback)
				throws RemoteException {
			mStoreSyncCallback = callback;
		}

		// Clears the listener whatever callback is passed.
		@Override
		public void removeRegisterStoreSyncListener(
				StoreSyncListener callback) throws RemoteException {
			mStoreSyncCallback = null;
		}

		@Override
		public void requestNotification() throws RemoteException {
			startRequest(REQUEST_TYPE_NOTIFICATION);
		}

		// A shelfSync of 4 is queued under REQUEST_TYPE_APP_END_SYNCHRONIZE and any other value
		// under REQUEST_TYPE_SYNCHRONIZE, so one of each can be pending at once. The early get is
		// a quick check; submitRequest checks again under the map lock before adding.
		@Override
		public void requestSynchronize(boolean refreshOnly, int shelfSync) throws RemoteException {
			if (shelfSync == 4) {
				if (mRequestors.get(REQUEST_TYPE_APP_END_SYNCHRONIZE) != null) {
					return;
				}
				Requestor requestor = new Requestor(REQUEST_TYPE_APP_END_SYNCHRONIZE);
				requestor.setSynchronizeData(refreshOnly, shelfSync);
				submitRequest(REQUEST_TYPE_APP_END_SYNCHRONIZE, requestor);
			} else {
				if (mRequestors.get(REQUEST_TYPE_SYNCHRONIZE) != null) {
					return;
				}
				Requestor requestor = new Requestor(REQUEST_TYPE_SYNCHRONIZE);
				requestor.setSynchronizeData(refreshOnly, shelfSync);
				submitRequest(REQUEST_TYPE_SYNCHRONIZE, requestor);
			}
		}

		@Override
		public void requestSuspendSynchronize(int shelfSync)
				throws RemoteException {
			requestSuspendSynchronizeExtend(false, shelfSync);
		}

		// Queues a suspend synchronization only when neither a normal synchronize nor another
		// suspend is pending. Both lookups and the put happen under one lock on mRequestors, the
		// monitor submitRequest also uses, so a synchronize cannot be added between the check and
		// the put. requestSuspendSynchronize calls this with refreshOnly false.
		@Override
		public void requestSuspendSynchronizeExtend(boolean refreshOnly, int shelfSync)	throws RemoteException {
			Requestor requestSync = null;
			Requestor requestSusSync = null;
			synchronized (mRequestors) {
				requestSync = mRequestors.get(REQUEST_TYPE_SYNCHRONIZE);
				requestSusSync = mRequestors.get(REQUEST_TYPE_SUSPEND_SYNCHRONIZE);
				if (requestSync == null && requestSusSync == null) {
					Requestor requestor = new Requestor(REQUEST_TYPE_SUSPEND_SYNCHRONIZE);
					requestor.setSynchronizeData(refreshOnly, shelfSync);
					mRequestors.put(REQUEST_TYPE_SUSPEND_SYNCHRONIZE, requestor);
					mExecutors.execute(requestor);
				}
			}
		}

		// Inquiry requests store a sync value of 0. Only requestSyncBookMark passes the caller's
		// value, which syncSetBookMarks reads as 1 for fetching from the cloud and 2 for sending
		// to it.
		@Override
		public void requestBookMarkInquiry(int title, int vol,
				int fileFormatType, long sectionLastModified)
				throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_BOOKMARK_INQUIRY) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_BOOKMARK_INQUIRY);
			requestor.setBookMarkData(title, vol, 0);
			requestor.setFileFormatType(fileFormatType);
			requestor.setFileLastModified(sectionLastModified);
			submitRequest(REQUEST_TYPE_BOOKMARK_INQUIRY, requestor);
		}

		// Wraps the title and volume numbers as strings in a new ReadingBookModel.
		// syncGetReadingBook fills that model from the cloud and returns it through
		// endGetReadingBook.
		@Override
		public void requestGetReadingBook(int title, int vol, int fileFormatType, long sectionLastModified)
				throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_GET_READING_BOOK) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_GET_READING_BOOK);
			ReadingBookModel model = new ReadingBookModel();
			model.setTitle_id(Integer.toString(title));
			model.setVol_id(Integer.toString(vol));
			requestor.setReadingBookData(model);
			requestor.setFileFormatType(fileFormatType);
			requestor.setFileLastModified(sectionLastModified);
			submitRequest(REQUEST_TYPE_GET_READING_BOOK, requestor);
		}

		// Takes the caller's model as it is. Requestor.run uploads it with syncSetReadingBook and
		// reports no result to any listener.
		@Override
		public void requestSetReadingBook(ReadingBookModel model,
				int fileFormatType, long sectionLastModified)
				throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_SET_READING_BOOK) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_SET_READING_BOOK);
			requestor.setReadingBookData(model);
			requestor.setFileFormatType(fileFormatType);
			requestor.setFileLastModified(sectionLastModified);
			submitRequest(REQUEST_TYPE_SET_READING_BOOK, requestor);
		}

		// sync selects the direction in syncSetBookMarks. With 1, the cloud copy is downloaded and
		// saved when its revision is newer. With 2, the local data is uploaded when its local
		// state flag is 1.
		@Override
		public void requestSyncBookMark(int sync, int title, int vol,
				int fileFormatType, long sectionLastModified)
				throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_SYNC_BOOKMARK) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_SYNC_BOOKMARK);
			requestor.setBookMarkData(title, vol, sync);
			requestor.setFileFormatType(fileFormatType);
			requestor.setFileLastModified(sectionLastModified);
			submitRequest(REQUEST_TYPE_SYNC_BOOKMARK, requestor);
		}

		// Title and history recommendation requests share the REQUEST_TYPE_RECOMMEND slot, so
		// while either kind is pending a request of the other kind is dropped. The Requestor
		// records in mRecommendType which kind it carries.
		@Override
		public void requestTitleRecommendList(int[] title, int[] vol)
				throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_RECOMMEND) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_RECOMMEND);
			requestor.setRecommendData(title, vol);
			submitRequest(REQUEST_TYPE_RECOMMEND, requestor);
		}

		@Override
		public void requestHistoryRecommendList(boolean first, String track,
				String uuid) throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_RECOMMEND) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_RECOMMEND);
			requestor.setRecommendData(first, track, uuid);
			submitRequest(REQUEST_TYPE_RECOMMEND, requestor);
		}

		@Override
		public void requestSheifSyncInquiry() throws RemoteException {
			startRequest(REQUEST_TYPE_SHEIF_SYNC_INQUIRY);
		}

		// With refreshOnly true, the queued request does no work and calls no listener; it only
		// holds the slot until run ends.
		@Override
		public void requestUpdateRecentlyRead(boolean refreshOnly) throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_UPDATE_RECENTLY_READ) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_UPDATE_RECENTLY_READ);
			requestor.setSynchronizeData(refreshOnly);
			submitRequest(REQUEST_TYPE_UPDATE_RECENTLY_READ, requestor);
		}

		@Override
		public void requestMarkerInquiry(int title, int vol,
				int fileFormatType, long sectionLastModified)
				throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_MARKER_INQUIRY) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_MARKER_INQUIRY);
			requestor.setMarkerData(title, vol, 0);
			requestor.setFileFormatType(fileFormatType);
			requestor.setFileLastModified(sectionLastModified);
			submitRequest(REQUEST_TYPE_MARKER_INQUIRY, requestor);
		}

		// Uploads local markers through autoSynchronizeMarkers; no marker listener is called for
		// this type, and a failure only passes its error code to ErrorReporter.
		@Override
		public void requestViewerEndSyncMarker(int title, int vol, int fileFormatType, long lastModify) throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY) != null) {
				return;
			}

			Requestor requestor = new Requestor(REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY);
			requestor.setMarkerData(title, vol, 0);
			requestor.setFileFormatType(fileFormatType);
			requestor.setFileLastModified(lastModify);
			submitRequest(REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY, requestor);

		}

		// Marker counterpart of requestSyncBookMark: in syncSetMarkers, sync 1 downloads and 2
		// uploads.
		@Override
		public void requestSyncMarker(int sync, int title, int vol,
				int fileFormatType, long sectionLastModified)
				throws RemoteException {
			if (mRequestors.get(REQUEST_TYPE_SYNC_MARKER) != null) {
				return;
			}
			Requestor requestor = new Requestor(REQUEST_TYPE_SYNC_MARKER);
			requestor.setMarkerData(title, vol, sync);
			requestor.setFileFormatType(fileFormatType);
			requestor.setFileLastModified(sectionLastModified);
			submitRequest(REQUEST_TYPE_SYNC_MARKER, requestor);
		}

		@Override
		public void requestFreeReadingInfo() throws RemoteException {
			startRequest(REQUEST_TYPE_FREEREADING);
		}
	};


	/**
	 * Pushes local marker changes only. It runs only when fileFormatType is non-zero and
	 * sectionLastModified is non-zero, and only when the local marker state flag (index 1) equals
	 * 1. It calls no listener. Failures are logged, or left on request.ready for the caller.
	 */
	private void autoSynchronizeMarkers(ReaderModel request, String title, String vol,int fileFormatType , long sectionLastModified, Requestor requestor) {
		try {
			BookApi manager = BookApi.getInstance();
			// Example: title "123" and vol "007" give markermemo_123_007. With fileFormatType 2
			// and sectionLastModified 1500 the key becomes markermemo_123_007_2_1500. The short
			// key stays when the timestamp equals INIT_LASTMODIFIED.
			String sectionKey = "markermemo_" + title + "_" + vol;
			if(fileFormatType != 0 && 0L != sectionLastModified) {
				if (BookTitleModel.INIT_LASTMODIFIED != sectionLastModified) {
					sectionKey = "markermemo_" + title + "_" + vol + "_" +
							String.valueOf(fileFormatType) +"_"+ String.valueOf(sectionLastModified);
				}
				SynchronizeModel syncModel = new SynchronizeModel();
				int [] revisionNos = BookDatabase.getInstance().getMarkerRevisions(title, vol);
				if (revisionNos[1] == 1) {
					BookDatabase.getInstance().loadShelfData(sectionKey, syncModel, null);
					manager.setCloudSync(request, syncModel, sectionKey);
					if (request.ready == false) {
						BookDatabase.getInstance().updateMarkerRevision(sectionKey, syncModel.getRevision_no());
					}
				}
			}
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * Runs in the synchronize path after relations are rebuilt, and removes expired sample entries
	 * through BookDatabase.
	 */
	private void cleanRelationAfterSynchronization() {
		BookDatabase.getInstance().clearExpiredSamples();
	}

	/**
	 * Moves every purchased volume that sits on no shelf other than the sample, recommend and free
	 * reading shelves onto a normal shelf. The target is the shelf findNormalShelfIdForVolume
	 * picks, or the default shelf when it returns -1. Volumes are matched by the key
	 * title_id||'-'||vol_no; for example, title 12 volume 3 gives 12-3.
	 */
	private void addRelationAfterSynchronization() {
		BookDatabase database = BookDatabase.getInstance();
		// The shared helper and database handle may not be open yet, so both are created lazily
		// here, the same way the rebuild stages do it.
		if (BookDatabase.dbHelper == null) {
			BookDatabase.dbHelper = new DatabaseHelper(database.context);
		}
		if (database.database == null) {
			database.database = BookDatabase.dbHelper.getWritableDatabase();
		}
		int recommendShelfId = -1;
		{
			recommendShelfId = database.getRecommendShelfId();
		}

		String sql = "select title_id, vol_no from book_title_volume where purchase_date is not null " +
						"and title_id||'-'||vol_no not in  (select title_id||'-'||vol_no from book_shelf_relation " +
						"  where shelf_id <> " + database.getSampleShelfId() +
						"    and shelf_id <> " + recommendShelfId +
						"    and shelf_id <> " + database.getFreeReadingShelfId() +
						 ")";
		Cursor volumes = database.database.rawQuery(sql, null);
		if(volumes != null) {
			SQLiteStatement deleteStmt = null;
			SQLiteStatement insertStmt = null;
			SQLiteStatement updateListOrderStmt = null;
			try {
				if(volumes.getCount() > 0) {
					database.database.beginTransaction();
					deleteStmt = database.database.compileStatement(BookDatabase.DELETE_SHELF_RELATION_SQL);
					insertStmt = database.database.compileStatement(BookDatabase.insertRelationSql);

					String updateShelfSql = "UPDATE book_shelf_relation "
									+ "SET list_group_order = ? "
									+ " WHERE title_id = ? "
									+ " AND shelf_id = ?";
					updateListOrderStmt = database.database.compileStatement(updateShelfSql);

					volumes.moveToFirst();
					// With 45 volumes, commits happen before rows 20 and 40, and the
					// setTransactionSuccessful after the loop commits the last five. If an
					// exception occurs mid-batch, the finally block ends the open transaction
					// without success, so only that batch is rolled back.
					for(int i = 0; i< volumes.getCount(); i++) {
						String title_id = volumes.getString(volumes.getColumnIndex("title_id"));
						String vol_no = volumes.getString(volumes.getColumnIndex("vol_no"));
						int shelfId = database.findNormalShelfIdForVolume(title_id, vol_no);
						if(shelfId == -1){
							shelfId = database.getDefaultShelfId();
						}
						// commit in batches of 20 volumes
						if(database.database.inTransaction() && i != 0 && i % 20 == 0) {
							database.database.setTransactionSuccessful();
							database.database.endTransaction();
							database.database.beginTransaction();
						}
						database.addShelfRelation(database.database, deleteStmt, insertStmt, updateListOrderStmt, title_id, vol_no, shelfId);
						volumes.moveToNext();
					}

					database.database.setTransactionSuccessful();
				}
			} catch (DatabaseException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if(deleteStmt != null) {
					deleteStmt.close();
				}
				if(insertStmt != null) {
					insertStmt.close();
				}
				if(updateListOrderStmt != null) {
					updateListOrderStmt.close();
				}
				if(database.database != null && database.database.inTransaction()) {
					database.database.endTransaction();
				}
				if(volumes!= null && !volumes.isClosed()) {
					volumes.close();
				}
			}
		}
	}

	/**
	 * Frees the requestor's own slot before notifying, so a new request of that type is accepted
	 * from then on. Broadcasts are serialized on the callback list because RemoteCallbackList
	 * allows one beginBroadcast at a time, and each must be matched by a finishBroadcast, which
	 * both the normal path and the catch supply. A success also records the current time through
	 * updateLastAccessTime.
	 */
	private void storeMarkerEndCallback(int syncType, int syncResultType, String acquireTime, ReadingBookModel model, Requestor requestor) {
		mRequestors.remove(requestor.mRequestType);
		synchronized (mStoreMarkerCallbacks) {
			int N;
			try {
				updateLastAccessTime();
				N = mStoreMarkerCallbacks.beginBroadcast();
			} catch (Exception e) {
				return;
			}
			try {
				for (int i = 0; i < N; i++) {
					switch (syncType) {
						case REQUEST_TYPE_MARKER_INQUIRY:
							mStoreMarkerCallbacks.getBroadcastItem(i).endMarkerInquiry(
								syncResultType, acquireTime);
							break;
						case REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY:
							break;
						case REQUEST_TYPE_SYNC_MARKER:
							mStoreMarkerCallbacks.getBroadcastItem(i).endSyncMarker();
							break;
					}
				}
				mStoreMarkerCallbacks.finishBroadcast();
			} catch (Exception e) {
				mStoreMarkerCallbacks.finishBroadcast();
			}
		}
	}

	/**
	 * On failure, this sends a broadcast Intent whose action is the package name followed by
	 * "endapp", then gives each marker listener the error code. No access time is recorded on
	 * failure.
	 */
	private void storeMarkerFailCallback(int syncType,	GeneralResponseModel error, Requestor requestor) {
		mRequestors.remove(requestor.mRequestType);
		synchronized (mStoreMarkerCallbacks) {
			int N;
			try {
				N = mStoreMarkerCallbacks.beginBroadcast();
			} catch (Exception e) {
				return;
			}
			try {
				String errorCode = error.getErrorCode();
				sendBroadcast(new Intent(getPackageName() + "endapp"));
				for (int i = 0; i < N; i++) {
					switch (syncType) {
						case REQUEST_TYPE_MARKER_INQUIRY:
							mStoreMarkerCallbacks.getBroadcastItem(i).failedMarkerInquiry(errorCode);
							break;
						case REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY:
							break;
						case REQUEST_TYPE_SYNC_MARKER:
							mStoreMarkerCallbacks.getBroadcastItem(i).failedSyncMarker(errorCode);
							break;
					}
				}
				mStoreMarkerCallbacks.finishBroadcast();
			} catch (Exception e) {
				mStoreMarkerCallbacks.finishBroadcast();
			}
		}
	}

	/**
	 * Follows the same pattern as storeMarkerEndCallback for bookmark listeners. Each listener
	 * call has its own try, so an exception from one listener does not stop the others, and that
	 * listener is collected for removal. REQUEST_TYPE_GET_READING_BOOK also passes the filled
	 * ReadingBookModel.
	 */
	private void storeBookmarkEndCallback(int syncType, int syncResultType, String acquireTime, ReadingBookModel model, Requestor requestor) {
		mRequestors.remove(requestor.mRequestType);
		synchronized (mStoreBookmarkCallbacks) {
			int N;
			try {
				updateLastAccessTime();
				N = mStoreBookmarkCallbacks.beginBroadcast();
			} catch (Exception e) {
				return;
			}
			ArrayList<StoreBookMarkListener> deleteList = null;
			try {
				for (int i = 0; i < N; i++) {
					try {
						switch (syncType) {
							case REQUEST_TYPE_BOOKMARK_INQUIRY:
								mStoreBookmarkCallbacks.getBroadcastItem(i).endBookMarkInquiry(syncResultType, acquireTime);
								break;
							case REQUEST_TYPE_GET_READING_BOOK:
								mStoreBookmarkCallbacks.getBroadcastItem(i).endGetReadingBook(syncResultType, acquireTime, model);
								break;
							case REQUEST_TYPE_SET_READING_BOOK:
								mStoreBookmarkCallbacks.getBroadcastItem(i).endSetReadingBook();
								break;
							case REQUEST_TYPE_SYNC_BOOKMARK:
								mStoreBookmarkCallbacks.getBroadcastItem(i).endSyncBookMark();
								break;
						}
					} catch (Exception e) {
						// listeners that failed are unregistered after the broadcast
						if (deleteList == null) {
							deleteList = new ArrayList<StoreBookMarkListener>();
						}
						deleteList.add(mStoreBookmarkCallbacks.getBroadcastItem(i));
					}
				}
				mStoreBookmarkCallbacks.finishBroadcast();
			} catch (Exception e) {
				mStoreBookmarkCallbacks.finishBroadcast();
				return;
			}
			// Unregistering happens only after finishBroadcast has closed the broadcast; errors
			// while unregistering are ignored.
			if (deleteList != null) {
				try {
					for (int i = 0; i < deleteList.size(); i++) {
						mStoreBookmarkCallbacks.unregister(deleteList.get(i));
					}
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Failure counterpart for bookmark listeners. Like storeMarkerFailCallback it sends the endapp
	 * broadcast first, and like storeBookmarkEndCallback it removes listeners that throw.
	 */
	private void storeBookmarkFailCallback(int syncType,
			GeneralResponseModel error, Requestor requestor) {
		mRequestors.remove(requestor.mRequestType);
		synchronized (mStoreBookmarkCallbacks) {
			int N;
			try {
				N = mStoreBookmarkCallbacks.beginBroadcast();
			} catch (Exception e) {
				return;
			}
			ArrayList<StoreBookMarkListener> deleteList = null;
			try {
				String errorCode = error.getErrorCode();
				sendBroadcast(new Intent(getPackageName() + "endapp"));
				for (int i = 0; i < N; i++) {
					try {
						switch (syncType) {
							case REQUEST_TYPE_BOOKMARK_INQUIRY:
								mStoreBookmarkCallbacks.getBroadcastItem(i).failedBookMarkInquiry(errorCode);
								break;
							case REQUEST_TYPE_GET_READING_BOOK:
								mStoreBookmarkCallbacks.getBroadcastItem(i).failedGetReadingBook(errorCode);
								break;
							case REQUEST_TYPE_SET_READING_BOOK:
								mStoreBookmarkCallbacks.getBroadcastItem(i).failedSetReadingBook(errorCode);
								break;
							case REQUEST_TYPE_SYNC_BOOKMARK:
								mStoreBookmarkCallbacks.getBroadcastItem(i).failedSyncBookMark(errorCode);
								break;
						}
					} catch (Exception e) {
						// listeners that failed are unregistered after the broadcast
						if (deleteList == null) {
							deleteList = new ArrayList<StoreBookMarkListener>();
						}
						deleteList.add(mStoreBookmarkCallbacks.getBroadcastItem(i));
					}
				}
				mStoreBookmarkCallbacks.finishBroadcast();
			} catch (Exception e) {
				mStoreBookmarkCallbacks.finishBroadcast();
				return;
			}
			if (deleteList != null) {
				try {
					for (int i = 0; i < deleteList.size(); i++) {
						mStoreBookmarkCallbacks.unregister(deleteList.get(i));
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Called only from the three success callbacks. It passes the current time in the GMT zone to
	 * setLastOnlineTime on a new OfflineLimit.
	 */
	private void updateLastAccessTime() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		OfflineLimit settingsModel = new OfflineLimit();
		settingsModel.setLastOnlineTime(calendar);
	}

	/**
	 * Delivers results to the single sync listener while holding that listener's monitor, so two
	 * pool threads do not call it at once. The type of result depends on the request: a
	 * NotificationModel, an Integer for free reading, or a numeric String for the shelf inquiry,
	 * which is parsed here (for example, "1" becomes 1). The suspend and recently-read types both
	 * end in endSynchronize. Any exception, including one thrown by the listener, is swallowed.
	 */
	private void storeSyncEndCallback(int syncType, String acquireTime, Object result, Requestor requestor) {
		mRequestors.remove(requestor.mRequestType);
		if (mStoreSyncCallback != null) {
			synchronized (mStoreSyncCallback) {
				try {
					updateLastAccessTime();
					switch (syncType) {
					case REQUEST_TYPE_BOOKMARK_INQUIRY:
						break;
					case REQUEST_TYPE_FREEREADING:
						mStoreSyncCallback.endFreeReading((Integer)result);
						break;
					case REQUEST_TYPE_MARKER_INQUIRY:
						break;
					case REQUEST_TYPE_NOTIFICATION:
						mStoreSyncCallback
								.endNotification((NotificationModel) result);
						break;
					case REQUEST_TYPE_RECOMMEND:
						mStoreSyncCallback.endRecommend();
						break;
					case REQUEST_TYPE_SHEIF_SYNC_INQUIRY:
						mStoreSyncCallback.endsheifSyncInquiry(Integer.parseInt((String)result), acquireTime);
						break;
					case REQUEST_TYPE_SYNCHRONIZE:
						mStoreSyncCallback.endSynchronize();
						break;
					case REQUEST_TYPE_SUSPEND_SYNCHRONIZE:
					case REQUEST_TYPE_UPDATE_RECENTLY_READ:
						mStoreSyncCallback.endSynchronize();
						break;
					case REQUEST_TYPE_SYNC_MARKER:
						break;
					case REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY:
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Sends the endapp broadcast, then passes the error code and message to the matching failed
	 * method; the suspend and recently-read types, like synchronize, end in failedSynchronize.
	 * When no listener is set, nothing is sent, not even the broadcast, but the slot is still
	 * freed.
	 */
	private void storeSyncFailCallback(int syncType,
			GeneralResponseModel error, Requestor requestor) {
		mRequestors.remove(requestor.mRequestType);
		if (mStoreSyncCallback != null) {
			synchronized (mStoreSyncCallback) {
				try {
					String errorCode = error.getErrorCode();
					String errorMessage = error.getErrorMessage();
					sendBroadcast(new Intent(getPackageName() + "endapp"));
					switch (syncType) {
						case REQUEST_TYPE_BOOKMARK_INQUIRY:
							break;
						case REQUEST_TYPE_FREEREADING:
							mStoreSyncCallback.failedFreeReading(errorCode, errorMessage);
							break;
						case REQUEST_TYPE_MARKER_INQUIRY:
							break;
						case REQUEST_TYPE_NOTIFICATION:
							mStoreSyncCallback.failedNotification(errorCode, errorMessage);
							break;
						case REQUEST_TYPE_RECOMMEND:
							mStoreSyncCallback.failedRecommend(errorCode, errorMessage);
							break;
						case REQUEST_TYPE_SHEIF_SYNC_INQUIRY:
							mStoreSyncCallback.failedsheifSyncInquiry(errorCode, errorMessage);
							break;
						case REQUEST_TYPE_SYNC_MARKER:
							break;
						case REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY:
							break;
						case REQUEST_TYPE_SYNCHRONIZE:
							mStoreSyncCallback.failedSynchronize(errorCode, errorMessage);
							break;
						case REQUEST_TYPE_SUSPEND_SYNCHRONIZE:
						case REQUEST_TYPE_UPDATE_RECENTLY_READ:
							mStoreSyncCallback.failedSynchronize(errorCode, errorMessage);
							break;
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Every client gets the same binder, so all of them share mRequestors and the listener fields.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return this.iBinder;
	}

	public StoreService() {
	}

	/**
	 * Used for request types that carry no parameters.
	 */
	private void startRequest(int type) {
		Requestor requestor;
		if (mRequestors.get(type) != null) {
			return;
		}
		requestor = new Requestor(type);
		submitRequest(type, requestor);
	}

	/**
	 * Re-checks and inserts under the map's own monitor, so two binder threads cannot both queue
	 * the same type. The executor call sits outside the lock because the entry already blocks
	 * duplicates.
	 */
	private void submitRequest(int type, Requestor requestor) {
		synchronized (mRequestors) {
			if (mRequestors.get(type) != null) {
				return;
			}
			mRequestors.put(type, requestor);
		}
		mExecutors.execute(requestor);
	}

	/**
	 * One queued request. The binder stub fills the fields for its type through the setters, and
	 * run dispatches on mRequestType, reading only the fields that type uses.
	 */
	public class Requestor implements Runnable {
		private int mRequestType;
		private int[] mRecommendTitle;
		private int[] mRecommendVol;
		private boolean mRefreshOnly;
		private boolean mRecommendFirst;
		private String mRecommendTrack;
		private String mRecommendUUID;
		private int mBookMarkTitle;
		private int mBookMarkVol;
		private int mBookMarkSync;
		private int mMarkerTitle;
		private int mMarkerVol;
		private int mMarkerSync;
		private ReadingBookModel mReadingBookModel;
		/**
		 * Values for mRecommendType; whichever setRecommendData overload was called decides which
		 * getRecommendInfo overload run uses.
		 */
		protected int RECOMMEND_TYPE_TITLE = 0;
		protected int RECOMMEND_TYPE_HISTORY = 1;
		private int mRecommendType = RECOMMEND_TYPE_TITLE;
		private int mShelfSync;
		private int mFileFormatType;
		private long mFileLastModified;

		public void setFileFormatType(int fileFormatType) {
			mFileFormatType = fileFormatType;
		}
		public void setFileLastModified(long fileLastModified) {
			mFileLastModified = fileLastModified;
		}
		public Requestor(int requestType) {
			this.mRequestType = requestType;
		}

		/**
		 * In the synchronize path, a shelfSync of 1 or 3 applies the cached mSyncModel, and any
		 * other value downloads the shelf again.
		 */
		public void setSynchronizeData(boolean refreshOnly,
				int mShelfSync) {
			mRefreshOnly = refreshOnly;
			this.mShelfSync = mShelfSync;
		}

		public void setSynchronizeData(boolean refreshOnly) {
			mRefreshOnly = refreshOnly;
		}

		public void setRecommendData(int[] title, int[] vol) {
			this.mRecommendTitle = title;
			this.mRecommendVol = vol;
			mRecommendType = RECOMMEND_TYPE_TITLE;
		}

		public void setRecommendData(boolean first, String track,
				String uuid) {
			this.mRecommendFirst = first;
			this.mRecommendTrack = track;
			this.mRecommendUUID = uuid;
			mRecommendType = RECOMMEND_TYPE_HISTORY;
		}

		public void setBookMarkData(int title, int vol, int sync) {
			this.mBookMarkTitle = title;
			this.mBookMarkVol = vol;
			this.mBookMarkSync = sync;
		}

		public void setMarkerData(int title, int vol, int sync) {
			this.mMarkerSync = sync;
			this.mMarkerTitle = title;
			this.mMarkerVol = vol;
		}

		public void setReadingBookData(ReadingBookModel model) {
			this.mReadingBookModel = model;
		}

		/**
		 * End and fail callbacks free this type's entry. The remove at the bottom covers types
		 * that finish without a callback, and each early return follows either a fail callback or
		 * its own remove. The session is fetched once and shared by every call on this thread.
		 * decimal2 pads volume numbers to three digits: 7 becomes 007, and 1234 stays 1234.
		 */
		@Override
		public void run() {
			ReaderModel session = BookApi.getInstance().getSession();
			NumberFormat decimal2 = new DecimalFormat("000");
			switch (mRequestType) {
			case REQUEST_TYPE_NOTIFICATION:
				getNotificationInfo(session, this);
				break;
			case REQUEST_TYPE_FREEREADING:
				getFreeReadingInfo(session, this);
				break;
			case REQUEST_TYPE_RECOMMEND:
				if (mRecommendType == RECOMMEND_TYPE_TITLE) {
					getRecommendInfo(session, mRecommendTitle, mRecommendVol,
							this);
				} else {
					getRecommendInfo(session, mRecommendFirst,
							mRecommendTrack, mRecommendUUID, this);
				}
				break;
			// Fetches the cloud shelf into mSyncModel. A failure left on the session is reported
			// with the literal 3, which is REQUEST_TYPE_SYNCHRONIZE, so the listener gets
			// failedSynchronize while the requestor's own slot is freed. The cached model is then
			// dropped.
			case REQUEST_TYPE_SHEIF_SYNC_INQUIRY:
				synchronizeBookShelfforConfig(session, this);
				if (session.ready == true) {
					storeSyncFailCallback(3, session.response, this);
					mSyncModel = null;
				}
				break;
			case REQUEST_TYPE_SYNCHRONIZE:
				try {
					// updateExisted stays true when the cached mSyncModel is applied, so relations
					// are rebuilt on that path whenever it runs.
					boolean updateExisted = true;
					boolean shelfRebuildFlag = ShelfState.isShelfRebuilding();
					// With the recovery preference set, the purchase history download and the
					// shelf transfer are skipped by forcing refresh-only. What remains are the
					// after-sync rebuild stages and the recently-read sync, and both run only
					// while a rebuild is in progress.
					boolean recoveryFlag = PreferenceManager2.getInstance().getBoolean2(
							"shelf_rebuild_recovery",
							false, PreferenceKey.SHELF_PREFERNCE);

					if (!recoveryFlag) {
						if (shelfRebuildFlag) {
							// before synch
							rebuildPreSynchronize();
						}
						// Purchase history is fetched in both the normal and the rebuild case; a
						// failure here drops the cached shelf model and ends the request.
						getPurchaseHistory(session);
						if (session.ready == true) {
							storeSyncFailCallback(mRequestType, session.response, this);
							mSyncModel = null;
							return;
						}
					} else {
						mRefreshOnly = true;
					}


					if (!mRefreshOnly) {
						// When revisions[1] is "0", the cloud shelf is applied locally. Any other
						// value uploads the local shelf and stores the revision the server
						// returns, with a second column of "0".
						String[] revisions = BookDatabase.getInstance().getShelfSyncColumns();
						if (revisions[1].equals("0")) {
							if (mShelfSync != 3 && mShelfSync != 1) {
								updateExisted = synchronizeBookShelf(session, "0", this);
								if (session.ready == true) {
									storeSyncFailCallback(3, session.response, this);
									return;
								}
							} else {
								// Applies the shelf the inquiry cached. If no inquiry stored one,
								// the call on the null model throws, and the outer catch reports a
								// general failure.
								SynchronizeModel syncModel = mSyncModel;
								BookDatabase.getInstance().saveSyncData(
										"shelf", syncModel);
								BookDatabase.getInstance().saveShelfRevision(
										syncModel.getRevision_no(),
										"0");
								BookDatabase.getInstance().removeUnkeptVolumes();
								mSyncModel = null;
							}
							// Runs only when the shelf changed or a rebuild is under way. It drops
							// duplicate relations, places unshelved purchased volumes, clears
							// expired samples, finishes the rebuild stages, then tells the
							// listener through endsheifSyncInquiry with status 5.
							if (updateExisted || shelfRebuildFlag) {
								BookDatabase.getInstance().removeDuplicateRelations();
								/* add after synchronization */
								addRelationAfterSynchronization();
								cleanRelationAfterSynchronization();
								if (shelfRebuildFlag) {
									rebuildAfterSynchronize();
								}
								if(mStoreSyncCallback != null) {
									mStoreSyncCallback.endsheifSyncInquiry(5, null);
								}
							}
						} else {
							// The cached inquiry model is not used on this path and is discarded
							// before the upload.
							mSyncModel = null;
							SynchronizeModel shelfModel = new SynchronizeModel();
							BookDatabase.getInstance().loadShelfData("shelf", shelfModel, null);
							try {
								BookApi manager;
								manager = BookApi.getInstance();
								SynchronizeModel syncModel = manager.setCloudSync(session, shelfModel, "shelf");
								if (session.ready == true) {
									storeSyncFailCallback(3, session.response, this);
									return;
								}
								BookDatabase.getInstance().saveShelfRevision(
										syncModel.getRevision_no(),
										"0");
							} catch (Exception e) {
								Logger2.log(e);
								GeneralResponseModel error = new GeneralResponseModel();
								error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
								storeSyncFailCallback(3, error, this);
								return;
							}
						}
						// Recently read data is synced last, after the shelf is settled; a failure
						// here fails the whole request even though the shelf work is already
						// saved.
						BookApi.getInstance().syncRecentlyRead(session); // sync recently read
						if (session.ready == true) {
							storeSyncFailCallback(mRequestType, session.response, this);
							return;
						}
					} else {
						// Refresh-only performs no shelf transfer. Pending rebuild stages are
						// still finished, and the recently-read sync runs only in recovery mode.
						if (shelfRebuildFlag) {
							rebuildAfterSynchronize();
							if(mStoreSyncCallback != null) {
								mStoreSyncCallback.endsheifSyncInquiry(5, null);
							}
							if(recoveryFlag) {
								BookApi.getInstance().syncRecentlyRead(session); // sync recently read
								if (session.ready == true) {
									storeSyncFailCallback(mRequestType, session.response, this);
									return;
								}
							}
						}
					}
				} catch (Exception e) {
					Logger2.log(e);
					GeneralResponseModel error = new GeneralResponseModel();
					error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
					storeSyncFailCallback(mRequestType,
							error, this);
					break;
				}
				// Success is reported with the literal 3, REQUEST_TYPE_SYNCHRONIZE, so the
				// listener gets endSynchronize.
				storeSyncEndCallback(3, null, null, this);

				break;
			// Unless refresh-only, only the recently read data is synced. Either way the listener
			// gets endSynchronize on success.
			case REQUEST_TYPE_SUSPEND_SYNCHRONIZE:
				try {
					if (!mRefreshOnly) {
						BookApi.getInstance().syncRecentlyRead(session); // sync recently read
						if (session.ready == true) {
							storeSyncFailCallback(mRequestType, session.response, this);
							return;
						}
					}
					storeSyncEndCallback(mRequestType, null, null, this);
				} catch (Exception e) {
					Logger2.log(e);
					GeneralResponseModel error = new GeneralResponseModel();
					error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
					storeSyncFailCallback(mRequestType,
							error, this);
				}
				break;
			// Unlike the suspend case, refresh-only here also skips the end callback.
			case REQUEST_TYPE_UPDATE_RECENTLY_READ:
				if (!mRefreshOnly) {
					try {
						BookApi.getInstance().syncRecentlyRead(session); // sync recently read
						if (session.ready == true) {
							storeSyncFailCallback(mRequestType, session.response, this);
							return;
						}
						storeSyncEndCallback(mRequestType, null, null, this);
					} catch (Exception e) {
						Logger2.log(e);
						GeneralResponseModel error = new GeneralResponseModel();
						error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
						storeSyncFailCallback(mRequestType,
								error, this);
					}
				}
				break;
			case REQUEST_TYPE_BOOKMARK_INQUIRY:
				break;
			case REQUEST_TYPE_MARKER_INQUIRY:
				break;
			// No listener is called after this marker upload; a failure goes to ErrorReporter, and
			// the slot is freed here because no callback did it.
			case REQUEST_TYPE_VIEWER_END_MARKER_INQUIRY:
				autoSynchronizeMarkers(session,Integer.toString(mMarkerTitle), decimal2.format(mMarkerVol),
						mFileFormatType, mFileLastModified, this);
				if (session.ready == true) {
					ErrorReporter.reportError(session.response.getErrorCode());
				}
				mRequestors.remove(mRequestType);
				return;
			case REQUEST_TYPE_GET_READING_BOOK:
				syncGetReadingBook(session, mReadingBookModel, mFileFormatType, mFileLastModified, this);
				break;
			case REQUEST_TYPE_SYNC_BOOKMARK:
				syncSetBookMarks(session, mBookMarkSync,
						Integer.toString(mBookMarkTitle),
						decimal2.format(mBookMarkVol), mFileFormatType, mFileLastModified, this);
				break;
			case REQUEST_TYPE_SYNC_MARKER:
				syncSetMarkers(session, mMarkerSync,
						Integer.toString(mMarkerTitle),
						decimal2.format(mMarkerVol), mFileFormatType, mFileLastModified, this);
				break;
			// Uses the same reporting as the marker upload above: errors go only to ErrorReporter,
			// and the slot is freed here.
			case REQUEST_TYPE_SET_READING_BOOK:
				syncSetReadingBook(session, mReadingBookModel, mFileFormatType, mFileLastModified);
				if (session.ready == true) {
					ErrorReporter.reportError(session.response.getErrorCode());
				}
				mRequestors.remove(mRequestType);
				return;
			}
			mRequestors.remove(mRequestType);

		}

		/**
		 * First half of the shelf rebuild, run before purchase history is fetched. It backs up the
		 * volume and shelf tables, empties book_title_volume, then marks the REGET_HISTORY stage.
		 * Each stage runs only while the stored rebuild state id is at most that stage's id, and
		 * it stores its own id before working, so a stage whose id is below the stored one is
		 * skipped on a later run. Database errors are rethrown as DatabaseException and end the
		 * request through run's catch.
		 */
		public void rebuildPreSynchronize() throws RemoteException,	DatabaseException {
			if (mStoreSyncCallback != null) {
				mStoreSyncCallback.syncStart();
			}

			if (ShelfState.getShelfRebuildState() <= ShelfRebuildState.BACKUP_HISTORY.getId()) {
				setRebuildState(ShelfRebuildState.BACKUP_HISTORY);
				BookDatabase instance = BookDatabase.getInstance();
				if (BookDatabase.dbHelper == null) {
					BookDatabase.dbHelper = new DatabaseHelper(instance.context);
				}
				// deleteBackup runs first so the CREATE TABLE ... AS SELECT statements below do
				// not meet existing tables, which SQLite rejects. A failure of this call is
				// ignored.
				try {
					instance.deleteBackup();
				} catch (DatabaseException e1) {
				}

				try {
					if (instance.database == null) {
						instance.database = BookDatabase.dbHelper.getWritableDatabase();
					}
					// Both copies are made in one transaction. If either fails, neither is kept,
					// because the finally block ends the transaction without
					// setTransactionSuccessful.
					instance.database.beginTransaction();

					instance.database
							.execSQL("CREATE TABLE book_title_volume_backup"
									+ " AS SELECT * FROM book_title_volume");

					instance.database.execSQL("CREATE TABLE book_shelf_backup"
							+ " AS SELECT * FROM book_shelf");

					instance.database.setTransactionSuccessful();
				} catch (SQLException e) {
					throw new DatabaseException(e);
				} finally {
					if (instance.database != null
							&& instance.database.inTransaction()) {
						instance.database.endTransaction();
					}
				}
			}
			if (ShelfState.getShelfRebuildState() <= ShelfRebuildState.DELETE_HISTORY.getId()) {
				setRebuildState(ShelfRebuildState.DELETE_HISTORY);
				BookDatabase instance = BookDatabase.getInstance();
				if (BookDatabase.dbHelper == null) {
					BookDatabase.dbHelper = new DatabaseHelper(instance.context);
				}

				try {
					if (instance.database == null) {
						instance.database = BookDatabase.dbHelper.getWritableDatabase();
					}
					instance.database.beginTransaction();

					// The table is emptied only if it exists, and this happens before
					// getPurchaseHistory runs in run.
					if (BookDatabase.tableExists(instance.database, "book_title_volume")) {
						instance.database.execSQL("DELETE FROM " + "book_title_volume");
					}
					instance.database.setTransactionSuccessful();
				} catch (SQLException e) {
					throw new DatabaseException(e);
				} finally {
					if (instance.database != null && instance.database.inTransaction()) {
						instance.database.endTransaction();
					}
				}
			}
			if (ShelfState.getShelfRebuildState() <= ShelfRebuildState.REGET_HISTORY.getId()) {
				setRebuildState(ShelfRebuildState.REGET_HISTORY);
			}
		}

		/**
		 * Second half of the rebuild, run after the shelf is synchronized. It restores history,
		 * removes volumes and samples that only the backup holds, drops the backup, then sends
		 * syncEnd and resets the rebuild state. Stages are skipped by the same stored-id rule as
		 * in rebuildPreSynchronize.
		 */
		public void rebuildAfterSynchronize() throws RemoteException, DatabaseException {
			if (ShelfState.getShelfRebuildState() <= ShelfRebuildState.RESTORE_HISTORY.getId()) {
				setRebuildState(ShelfRebuildState.RESTORE_HISTORY);
				BookDatabase instance = BookDatabase.getInstance();
				instance.restoreHistory();
			}
			if (ShelfState.getShelfRebuildState() <= ShelfRebuildState.DELETE_FILE.getId()) {
				setRebuildState(ShelfRebuildState.DELETE_FILE);
				
				// volumes of the backup that are missing after synchronization
				BookDatabase bookDatabase = BookDatabase.getInstance();
				ArrayList<ShelfBookTitle> potentiallyDeleted = new ArrayList<ShelfBookTitle>();
				// Collects backup rows whose volume key is found in book_title_volume_backup but
				// not in book_title_volume. They go to updateShelfRelations and are later removed.
				String sql = "SELECT *  FROM book_title_volume_backup WHERE "
						+ BookDatabase.VOL_KEY_CONCAT_EXPR  + " NOT IN (  SELECT "
						+ BookDatabase.VOL_KEY_CONCAT_EXPR + "  FROM book_title_volume)" ;
				Cursor cursor = null;
				try {
					if (BookDatabase.dbHelper == null) {
						BookDatabase.dbHelper = new DatabaseHelper(bookDatabase.context);
					}
					if (bookDatabase.database == null) {
						bookDatabase.database = BookDatabase.dbHelper.getWritableDatabase();
					}
					cursor = bookDatabase.database.rawQuery(sql, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							BookTitleModel book = bookDatabase
									.readTitleModel(cursor, false);
							potentiallyDeleted
									.add(new ShelfBookTitle(book, book
											.getShelfID()));

							cursor.moveToNext();
						}
					}
				} catch (SQLException e) {
					throw new DatabaseException(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// updateShelfRelations returns the shelves it touched; only those for which
				// isPurchasableType holds are reordered.
				ArrayList<Integer> relatedShelfList = bookDatabase.updateShelfRelations(potentiallyDeleted);
				for (Integer shelfId : relatedShelfList) {
					if (BookDatabase.isPurchasableType(shelfId)) {
						bookDatabase.reorderShelfVolumes(shelfId);
					}
				}
				bookDatabase.deleteNotPurchasedTitles();
				
				// sample volumes of the backup; the free reading shelf relations are cleared
				ArrayList<ShelfBookTitle> toRemove = new ArrayList<ShelfBookTitle>();
				// Collects backup rows whose sample_download_status differs from STATUS_NORMAL,
				// for removal as samples.
				sql = "SELECT *  FROM book_title_volume_backup WHERE sample_download_status != '"
								+ BookTitleModel.STATUS.STATUS_NORMAL.toString() + "'";
				cursor = null;
				try {
					if (BookDatabase.dbHelper == null) {
						BookDatabase.dbHelper = new DatabaseHelper(bookDatabase.context);
					}
					if (bookDatabase.database == null) {
						bookDatabase.database = BookDatabase.dbHelper.getWritableDatabase();
					}
					cursor = bookDatabase.database.rawQuery(sql, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							BookTitleModel book = bookDatabase.readTitleModel(cursor, true);
							toRemove.add(new ShelfBookTitle(book, book.getShelfID()));
							cursor.moveToNext();
						}
					}

					// All relations with shelf_id 3 are deleted in one transaction. Errors in this
					// block are only logged, so the remaining stages still run.
					bookDatabase.database.beginTransaction();
					String sqlDeleteFreeReadingRelation = "shelf_id = ?";
					String freeReadingShelfId = String.valueOf(3);
					bookDatabase.database.delete("book_shelf_relation",
							sqlDeleteFreeReadingRelation,
							new String[] { freeReadingShelfId });
					bookDatabase.database.setTransactionSuccessful();
				} catch (SQLException e) {
					Logger2.log(e);
				} catch (DatabaseException e) {
					Logger2.log(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (bookDatabase.database != null && bookDatabase.database.inTransaction()) {
						bookDatabase.database.endTransaction();
					}
				}
				// Both lists are removed through removeShelfItemsAsync with different flags, then
				// a LibraryCleanupTask is queued on the database's own executor.
				bookDatabase.removeShelfItemsAsync(toRemove, true);
				
				bookDatabase.removeShelfItemsAsync(potentiallyDeleted, false);
				bookDatabase.executor.execute(new LibraryCleanupTask(bookDatabase, 1));
			}
			// A failure to drop the backup is only printed; the rebuild still completes, sends
			// syncEnd and resets the state.
			if (ShelfState.getShelfRebuildState() <= ShelfRebuildState.DELETE_BACKUP.getId()) {
				
				try {
					setRebuildState(ShelfRebuildState.DELETE_BACKUP);
					BookDatabase instance = BookDatabase.getInstance();
					instance.deleteBackup();
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}
			if(mStoreSyncCallback != null) {
				mStoreSyncCallback.syncEnd();
			}
			ShelfState.resetShelfRebuild();
		}

		/**
		 * Stores the stage id first, then reports it through syncProgress; listener errors are
		 * ignored so they do not stop the rebuild.
		 */
		public void setRebuildState(ShelfRebuildState step) {
			ShelfState.setShelfRebuild(step.getId());
			try {
				if (mStoreSyncCallback != null) {
					mStoreSyncCallback.syncProgress(step.getId());
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Downloads the automatic bookmark for one volume and copies it into localBookMark. It then
	 * saves the cloud data locally and returns the model through endGetReadingBook with result 1
	 * and the cloud's last update date. The key is built like the marker key, for example
	 * auto_bookmark_123_007_2_1500. A zero format or timestamp fails the request at once. Failures
	 * use the literal 5, which is REQUEST_TYPE_GET_READING_BOOK.
	 */
	public void syncGetReadingBook(ReaderModel session, ReadingBookModel localBookMark, int fileFormatType, long sectionLastModified, Requestor requestor) {
		GeneralResponseModel error = new GeneralResponseModel();
		error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
		try {
			BookApi manager = BookApi.getInstance();
			// The volume string is parsed and re-padded, so "7" and "007" both give 007; a
			// non-numeric id throws and ends in the general failure below.
			String localVol = new DecimalFormat("000").format(Long.valueOf(localBookMark.getVol_id()).longValue());
			String sectionKey = "auto_bookmark_" + localBookMark.getTitle_id() + "_" + localVol;
			if(fileFormatType != 0 && 0L != sectionLastModified) {
				if (BookTitleModel.INIT_LASTMODIFIED != sectionLastModified) {
					sectionKey  = sectionKey +  "_" +  String.valueOf(fileFormatType) +"_"+ String.valueOf(sectionLastModified);
				}

				SynchronizeModel syncModel = manager.getCloudSync(session, sectionKey, "0");
				if (session.ready == true) {
					storeBookmarkFailCallback(5, session.response, requestor);
					return;
				} else if (syncModel.getAutoBookMarkList() != null) {
					if (syncModel.getAutoBookMarkList().size() > 0) {
						// Every entry overwrites the same model, so with several entries the last
						// one wins. Fields are read by position, and the percentage is parsed as a
						// double and truncated: "42.9" becomes 42. A malformed number throws and
						// fails the request.
						Iterator<String[]> iterator = syncModel.getAutoBookMarkList().iterator();
						while (iterator.hasNext()) {
							String[] bookMarkData = iterator.next();
							localBookMark.setTitle_id(bookMarkData[0]);
							localBookMark.setVol_id(bookMarkData[1]);
							localBookMark.setNowpage(Integer
									.parseInt(bookMarkData[2]));
							localBookMark.setMaxpage(Integer
									.parseInt(bookMarkData[3]));
							localBookMark.setPercentage((int) Double
									.parseDouble(bookMarkData[4]));
							localBookMark.setOffset(Long
									.parseLong(bookMarkData[5]));
							localBookMark.setFlowId(Long
									.parseLong(bookMarkData[6]));
							localBookMark.setFlowIndex(Long
									.parseLong(bookMarkData[7]));
							localBookMark.setRevision(Integer
									.valueOf(syncModel.getRevision_no()));
							localBookMark.setDeviceNo(syncModel.getDevice_no());

						}
					}
				}
				BookDatabase.getInstance().saveSyncData(sectionKey, syncModel);
				if (!"3".equals(syncModel.getDevice_no()) && !"6".equals(syncModel.getDevice_no())) {
					BookTitleModelSmall titleModel = BookDatabase.getInstance()
							.findTitle(localBookMark.getTitle_id(),
									localBookMark.getVol_id(), false);
					if (titleModel != null) {
						EbookFormat fileFormatNumber = titleModel.getDownloadFileFormatType();
						if (EbookFormat.UNDEFINED == fileFormatNumber) {
							fileFormatNumber = titleModel.getCurrentFileFormatType();
						}
					}
				}
				storeBookmarkEndCallback(5, 1, syncModel.getLast_update_date(), localBookMark, requestor);
			} else {
				storeBookmarkFailCallback(5, error, requestor);
			}

		} catch (ApiException2 e) {
			Logger2.log(e);
			storeBookmarkFailCallback(5, error, requestor);
		} catch (Exception e) {
			Logger2.log(e);
			storeBookmarkFailCallback(5, error, requestor);
		}

	}

	/**
	 * Pushes the local automatic bookmark under the key syncGetReadingBook reads. It reports
	 * to no listener. Failures are logged or left on the session for run to report.
	 */
	public void syncSetReadingBook(ReaderModel session, ReadingBookModel localBookMark, int fileFormatType, long sectionLastModified) {
		// Nothing is sent when either id is null, or when the format or timestamp is zero.
		if (localBookMark.getTitle_id() != null && localBookMark.getVol_id() != null) {
			SynchronizeModel shelfModel;
			shelfModel = new SynchronizeModel();
			// the volume in three digits, as syncGetReadingBook reads the key back
			String localVol = new DecimalFormat("000").format(Long.valueOf(localBookMark.getVol_id()).longValue());
			String sectionKey = "auto_bookmark_" +
								localBookMark.getTitle_id() + "_" + localVol;
			if(fileFormatType != 0 && 0L != sectionLastModified) {
					if (BookTitleModel.INIT_LASTMODIFIED != sectionLastModified) {
						sectionKey = "auto_bookmark_" +
									localBookMark.getTitle_id() + "_" + localVol +
										"_" + String.valueOf(fileFormatType)  +"_" + String.valueOf(sectionLastModified);
					}
					// loadShelfData is given localBookMark, so the upload carries the caller's
					// model. The server's reply is saved locally only when the call succeeded.
					BookDatabase.getInstance().loadShelfData(sectionKey, shelfModel, localBookMark);
					try {
						BookApi manager = BookApi.getInstance();
						SynchronizeModel sync = manager.setCloudSync(session, shelfModel, sectionKey);
						if (session.ready == false) {
							BookDatabase.getInstance().saveSyncData(sectionKey, sync);
						}
					} catch (Exception e) {
						Logger2.log(e);
					}
			}
		}
	}

	/**
	 * Syncs manual bookmarks for one volume. syncType 1 downloads the cloud copy and saves it only
	 * when its revision number is higher than local index 0: a cloud "12" over a local 10 is
	 * saved, and "10" is not. It then reports result 1. syncType 2 uploads only when local index 1
	 * equals 1, stores the new revision and reports result 2 with the last update date. Failures
	 * use the literal 8, which is REQUEST_TYPE_SYNC_BOOKMARK. A zero format or timestamp fails at
	 * once.
	 */
	public void syncSetBookMarks(ReaderModel session, int syncType, String titleId, String volId, int fileFormatType, long sectionLastModified, Requestor requestor) {
		GeneralResponseModel error = new GeneralResponseModel();
		error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
		if((fileFormatType != 0 &&
			0L != sectionLastModified)){
			if (syncType == 1) {
				SynchronizeModel sync;
				String sectionKey;
				sync = new SynchronizeModel();
				{
					sectionKey = "manual_bookmark_" + titleId + "_" + volId;
					if((BookTitleModel.INIT_LASTMODIFIED != sectionLastModified)){
						sectionKey = "manual_bookmark_"
								+ titleId
								+ "_"
								+ volId
								+ "_"
								+ String.valueOf(fileFormatType)
								+ "_"
								+ String.valueOf(sectionLastModified);
					}
					try {
						BookApi manager = BookApi.getInstance();
						SynchronizeModel shelfModel = manager.getCloudSync(session, sectionKey, "0");
						if (session.ready == true) {
							storeBookmarkFailCallback(8, session.response, requestor);
							return;
						} else {
							int[] bookmarkAttributes = BookDatabase.getInstance().getBookmarkState(titleId, volId);
							// A null cloud revision skips the save but still ends as success.
							if(shelfModel.getRevision_no() != null && Integer.valueOf(shelfModel.getRevision_no()) > bookmarkAttributes[0]) {
								BookDatabase.getInstance().saveSyncData(sectionKey, shelfModel);
							}
						}
						storeBookmarkEndCallback(8, 1, null, null, requestor);
					} catch (ApiException2 e) {
						Logger2.log(e);
						storeBookmarkFailCallback(8, error, requestor);
					} catch (Exception e) {
						Logger2.log(e);
						storeBookmarkFailCallback(8, error, requestor);
					}
				}
			} else if (syncType == 2) {
				SynchronizeModel syncModel = new SynchronizeModel();
				String sectionKey = "manual_bookmark_" + titleId + "_" + volId;
				if((BookTitleModel.INIT_LASTMODIFIED != sectionLastModified) ){
					sectionKey = "manual_bookmark_"
							+ titleId 
							+ "_"
							+ volId
							+ "_"
							+ String.valueOf(fileFormatType) 
							+ "_"
							+ String.valueOf(sectionLastModified);
				}
				BookDatabase.getInstance().loadShelfData(sectionKey, syncModel, null);
				int [] revisionNos = BookDatabase.getInstance().getBookmarkState(titleId, volId);
				// When the flag is not 1, nothing is uploaded and no listener is called; the slot
				// is freed by the remove at the end of run.
				if (revisionNos[1] == 1) {
					try {
						BookApi manager = BookApi.getInstance();
						manager.setCloudSync(session, syncModel, sectionKey);
						if (session.ready == true) {
							storeBookmarkFailCallback(8, session.response, requestor);
							return;
						} else {
							BookDatabase.getInstance().updateBookmarkRevision(sectionKey, syncModel.getRevision_no());
						}
						storeBookmarkEndCallback(8, 2, syncModel.getLast_update_date(), null, requestor);
					} catch (Exception e) {
						Logger2.log(e);
						storeBookmarkFailCallback(8, error, requestor);
					}
				}
			}
		}else{
			storeBookmarkFailCallback(8, error, requestor);
		}
	}

	/**
	 * Marker counterpart of syncSetBookMarks, with the same two directions, revision comparison
	 * and result values. It uses getMarkerRevisions and the marker listeners, and its keys start
	 * with markermemo_.
	 */
	public void syncSetMarkers(ReaderModel session, int syncType, String titleId, String volId,
			int fileFormatType, long sectionLastModified, Requestor requestor) {
		GeneralResponseModel error = new GeneralResponseModel();
		error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
		if((fileFormatType != 0 &&
			0L != sectionLastModified)){
			if (syncType == 1) {
				SynchronizeModel sync;
				String sectionKey;
				sync = new SynchronizeModel();
				{
					sectionKey = "markermemo_" + titleId + "_" + volId;
					if((BookTitleModel.INIT_LASTMODIFIED != sectionLastModified)){
						sectionKey = "markermemo_" + titleId + "_" + volId + "_" +
										String.valueOf(fileFormatType) + "_" +
												String.valueOf(sectionLastModified) ;
					}
					try {
						BookApi manager = BookApi.getInstance();
						SynchronizeModel shelfModel = manager.getCloudSync(session, sectionKey, "0");
						if (session.ready == true) {
							storeMarkerFailCallback(REQUEST_TYPE_SYNC_MARKER, session.response, requestor);
							return;
						} else {
							int[] revisionNos = BookDatabase.getInstance().getMarkerRevisions(titleId, volId);
							if(shelfModel.getRevision_no() != null && Integer.valueOf(shelfModel.getRevision_no()) > revisionNos[0]) {
								BookDatabase.getInstance().saveSyncData(sectionKey, shelfModel);
							}
						}
						storeMarkerEndCallback(REQUEST_TYPE_SYNC_MARKER, 1, null, null, requestor);
					} catch (ApiException2 e) {
						Logger2.log(e);
						storeMarkerFailCallback(REQUEST_TYPE_SYNC_MARKER, error, requestor);
					} catch (Exception e) {
						Logger2.log(e);
						storeMarkerFailCallback(REQUEST_TYPE_SYNC_MARKER, error, requestor);
					}
				}
			} else if (syncType == 2) {
				SynchronizeModel syncModel = new SynchronizeModel();
				String sectionKey = "markermemo_" + titleId + "_" + volId;
				if((BookTitleModel.INIT_LASTMODIFIED != sectionLastModified) ){
					sectionKey = "markermemo_"
							+ titleId
							+ "_"
							+ volId
							+ "_" +
							String.valueOf(fileFormatType) +
							"_" + String.valueOf(sectionLastModified);
				}
				int [] revisionNos = BookDatabase.getInstance().getMarkerRevisions(titleId, volId);
				if (revisionNos[1] == 1) {
					// Local data is loaded only after the flag check passes.
					BookDatabase.getInstance().loadShelfData(sectionKey, syncModel, null);
					try {
						BookApi manager = BookApi.getInstance();
						manager.setCloudSync(session, syncModel, sectionKey);
						if (session.ready == true) {
							storeMarkerFailCallback(REQUEST_TYPE_SYNC_MARKER, session.response, requestor);
							return;
						} else {
							BookDatabase.getInstance().updateMarkerRevision(sectionKey, syncModel.getRevision_no());
						}
						storeMarkerEndCallback(REQUEST_TYPE_SYNC_MARKER, 2, syncModel.getLast_update_date(), null, requestor);
					} catch (Exception e) {
						Logger2.log(e);
						storeMarkerFailCallback(REQUEST_TYPE_SYNC_MARKER, error, requestor);
					}
				}
			}
		}else{
			storeMarkerFailCallback(REQUEST_TYPE_SYNC_MARKER, error, requestor);
		}
	}

	/**
	 * Saves the string from fetchNoChargePrime through saveComicsHeader, then gathers the results
	 * of six store searches into one list. An exception stops the remaining searches but keeps the
	 * results already gathered. If at least one search returned entries, they are stored under the
	 * current login state and the previous free-reading entries are written again. The listener
	 * gets endFreeReading with 1 when any search returned entries and 0 otherwise, unless the
	 * session or an exception reported an error.
	 */
	public void getFreeReadingInfo(ReaderModel session, Requestor requestor) {
		GeneralResponseModel generalError = null;
		boolean hasError = false;
		boolean hasBookList = false;
		ArrayList freeModels = new ArrayList();
		// header info
		BookApi manager = BookApi.getInstance();
		try {
			String primeFree = manager.fetchNoChargePrime(session);
			ShelfStorage.getHomeInstance().saveComicsHeader(primeFree);
		} catch (Exception e) {
			hasError = true;
			generalError = new GeneralResponseModel();
			generalError.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
		}
		// free column info
		int currentPage = 0;
		try {
			ArrayList pageModels = BookApi.searchStore(
					session, 11, currentPage);
			if (pageModels != null && pageModels.size() > 0) {
				freeModels.addAll(pageModels);
				hasBookList = true;
			}
			pageModels = BookApi.searchStore(session,
					10, currentPage);
			if (pageModels != null && pageModels.size() > 0) {
				freeModels.addAll(pageModels);
				hasBookList = true;
			}
			pageModels = BookApi.searchStore(session,
					14, currentPage);
			if (pageModels != null && pageModels.size() > 0) {
				freeModels.addAll(pageModels);
				hasBookList = true;
			}
			pageModels = BookApi.searchStore(session,
					15, 0);
			if (pageModels != null && pageModels.size() > 0) {
				freeModels.addAll(pageModels);
				hasBookList = true;
			}
			pageModels = BookApi.searchStore(session,
					16, 0);
			if (pageModels != null && pageModels.size() > 0) {
				freeModels.addAll(pageModels);
				hasBookList = true;
			}
			pageModels = BookApi.searchStore(session,
					17, 0);
			if (pageModels != null && pageModels.size() > 0) {
				freeModels.addAll(pageModels);
				hasBookList = true;
			}

		} catch (Exception e) {
			hasError = true;
			generalError = new GeneralResponseModel();
			generalError.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
		}
		if (hasBookList) {
			try {
				boolean isLogined = AccountInfo.INSTANCE.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT;
				BookDatabase database = BookDatabase.getInstance();
				// Old free-reading entries are read before the new search results are saved, and
				// are written back when there were any.
				ArrayList oldFreeBooks = database.getFreeReadingModels();
				LoginState currentLoginState = null;
				if (isLogined) {
					currentLoginState = LoginState.LOGIN_ON;
				} else {
					currentLoginState = LoginState.LOGIN_OFF;
				}
				database.setLoginState(currentLoginState);
				database.saveStoreSearchModels(freeModels);
				if (oldFreeBooks.size() > 0) {
					database.saveFreeReadings(oldFreeBooks);
				}
			} catch (Exception e) {
				hasError = true;
				generalError = new GeneralResponseModel();
				generalError.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
			}
		}

		if (session.ready == true) {
			storeSyncFailCallback(REQUEST_TYPE_FREEREADING, session.response, requestor);
		} else {
			if(hasError) {
				storeSyncFailCallback(REQUEST_TYPE_FREEREADING, generalError, requestor);
			} else {
				// currentPage is only ever assigned 0, so the result is 1 or 0.
				storeSyncEndCallback(REQUEST_TYPE_FREEREADING, null, hasBookList ? 1 : currentPage, requestor);
			}
		}
	}

	/**
	 * Loads notifications through BookDatabase with the session. A failed call and an exception
	 * both end in failedNotification.
	 */
	public void getNotificationInfo(ReaderModel session, Requestor requestor) {
		NotificationModel response;
		try {
			BookDatabase database = BookDatabase.getInstance();
			response = database.loadNotification(session, false);
			if (session.ready == true) {
				storeSyncFailCallback(REQUEST_TYPE_NOTIFICATION, session.response, requestor);
				return;
			}
			storeSyncEndCallback(REQUEST_TYPE_NOTIFICATION, null, response, requestor);
		} catch (Exception e) {
			Logger2.log(e);
			GeneralResponseModel error = new GeneralResponseModel();
			error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
			storeSyncFailCallback(REQUEST_TYPE_NOTIFICATION, error, requestor);
		}

	}

	/**
	 * History-based recommendations. The fetching and storing happen in fetchRecommendations, and
	 * the listener gets endRecommend without data.
	 */
	public void getRecommendInfo(ReaderModel session, boolean first, String track, String uuid, Requestor requestor) {
		try {
			BookDatabase database = BookDatabase.getInstance();
			database.fetchRecommendations(session, first, track, uuid);
			if (session.ready == true) {
				storeSyncFailCallback(REQUEST_TYPE_RECOMMEND, session.response, requestor);
				return;
			} else {
				storeSyncEndCallback(REQUEST_TYPE_RECOMMEND, null, null, requestor);
			}
		} catch (Exception e) {
			Logger2.log(e);
			GeneralResponseModel error = new GeneralResponseModel();
			error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
			storeSyncFailCallback(REQUEST_TYPE_RECOMMEND, error, requestor);
		}
	}

	/**
	 * Title-based recommendations through syncVolumes with the two parallel arrays; reporting is
	 * the same as in the history variant.
	 */
	public void getRecommendInfo(ReaderModel session, int[] titles, int[] vol, Requestor requestor) {
		try {
			BookDatabase database = BookDatabase.getInstance();
			database.syncVolumes(session, titles, vol);
			if (session.ready == true) {
				storeSyncFailCallback(REQUEST_TYPE_RECOMMEND, session.response, requestor);
				return;
			} else {
				storeSyncEndCallback(REQUEST_TYPE_RECOMMEND, null, null, requestor);
			}
		} catch (Exception e) {
			Logger2.log(e);
			GeneralResponseModel error = new GeneralResponseModel();
			error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
			storeSyncFailCallback(REQUEST_TYPE_RECOMMEND, error, requestor);
		}

	}

	/**
	 * Downloads the cloud shelf into mSyncModel for a later synchronize and reports a status
	 * string through endsheifSyncInquiry. The status is "1" while a rebuild is in progress, "0"
	 * when the model lacks a last update date or a revision number, and "3" otherwise. A failed
	 * download reports nothing here; run sees session.ready and reports it. An exception is turned
	 * into a session error the same way.
	 */
	public void synchronizeBookShelfforConfig(ReaderModel session, Requestor requestor) {
		try {
			BookApi manager = BookApi.getInstance();
			mSyncModel = manager.getCloudSync(session, "shelf", "0");
			if (session.ready == false) {

				String rebuildStatus = String.valueOf(3);
				if (ShelfState.isShelfRebuilding()) {
						rebuildStatus = String
								.valueOf(1);
				} else {
					if (mSyncModel != null
							&& (mSyncModel.getLast_update_date() == null || mSyncModel
									.getRevision_no() == null)) {

						rebuildStatus = String
								.valueOf(0);

					}
				}
				storeSyncEndCallback(REQUEST_TYPE_SHEIF_SYNC_INQUIRY, mSyncModel.getLast_update_date(), rebuildStatus, requestor);
			}
		} catch (Exception e) {
			Logger2.log(e);
			GeneralResponseModel error = new GeneralResponseModel();
			error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
			session.ready = true;
			session.response = error;
		}
	}

	/**
	 * Downloads the shelf. With refresh "0" it applies the cloud data only when its revision
	 * differs from local revision index 0, returns true in that case, and leaves errors on the
	 * session for the caller. With refresh "1" it applies nothing: it computes a status from both
	 * local columns and the cloud revision and reports that status, or the error, through the
	 * shelf-inquiry callbacks. It returns false in all other cases.
	 */
	public boolean synchronizeBookShelf(ReaderModel session, String refresh, Requestor requestor) {
		boolean updated = false;
		try {
			BookApi manager = BookApi.getInstance();
			SynchronizeModel shelfModel;
			shelfModel = manager.getCloudSync(session, "shelf", refresh);
			if (session.ready == false) {
				String bookshelfStatus = "0";
				String[] revisions = BookDatabase.getInstance().getShelfSyncColumns();
				if ("0".equals(refresh) && !revisions[0].equals(shelfModel.getRevision_no())) {
					// Locked shelf ids are read before saveSyncData and applied again afterwards,
					// so shelves locked before the save are locked again after it.
					ArrayList whiteshelf = BookDatabase.getInstance().getLockedShelfIds();
					BookDatabase.getInstance().saveSyncData("shelf", shelfModel);
					if(whiteshelf.size() > 0) {
						BookDatabase.getInstance().lockShelves(whiteshelf);
					}
					BookDatabase.getInstance().saveShelfRevision(shelfModel.getRevision_no(), "0");
					BookDatabase.getInstance().removeUnkeptVolumes();
					bookshelfStatus = "0";
					updated = true;
				} else if ("1".equals(refresh)) {

					bookshelfStatus = BookDatabase.getInstance().computeSyncStatus(
							revisions[0], revisions[1],
							shelfModel.getRevision_no());
				}

				if ("1".equals(refresh)) {
					storeSyncEndCallback(REQUEST_TYPE_SHEIF_SYNC_INQUIRY, shelfModel	.getLast_update_date(), bookshelfStatus, requestor);
				} else if ("0".equals(refresh)) {

				}
				return updated;
			} else {
				if ("1".equals(refresh)) {
					storeSyncFailCallback(REQUEST_TYPE_SHEIF_SYNC_INQUIRY, session.response,	requestor);
				} else if ("0".equals(refresh)) {

				}
				return updated;
			}

		} catch (Exception e) {
			Logger2.log(e);
			GeneralResponseModel error = new GeneralResponseModel();
			error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
			if ("1".equals(refresh)) {
				storeSyncFailCallback(REQUEST_TYPE_SHEIF_SYNC_INQUIRY, error, requestor);
			} else if ("0".equals(refresh)) {
				session.ready = true;
				session.response = error;
			}
			return updated;
		}
	}

	/**
	 * Refreshes purchased titles through syncTitles; an exception becomes a general error on the
	 * session, which run then reports.
	 */
	public void getPurchaseHistory(ReaderModel session) {
		try {
			BookDatabase database = BookDatabase.getInstance();
			database.syncTitles(session);
		} catch (Exception e) {
			Logger2.log(e);
			GeneralResponseModel error = new GeneralResponseModel();
			error.setErrorCode(GeneralResponseModel.GENERAL_ERROR);
			session.ready = true;
			session.response = error;
		}
	}

}
