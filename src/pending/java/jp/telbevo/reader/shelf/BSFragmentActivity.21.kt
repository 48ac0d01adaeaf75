package jp.telbevo.reader.shelf

import app.afterreading.ViewerAnimationListener
import app.dalvotor.DalvoTorScreen
import app.display.AppPaths
import app.display.Logger2
import app.prefs.DownloadSettings
import app.prefs.OwnerType
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DownloadListener
import app.storage.DownloadManager
import app.storage.DownloadSource
import app.storage.ShelfKind
import app.storage.StoreApi
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import errors.DatabaseException
import errors.DownloadException
import errors.ServerException
import analytics.AnalyticsTracker
import bundle.PreferenceEditor
import lanretro.LanreTroFragment
import base.ActivityContext
import jp.telbevo.reader.control.helper.BookFileHelper
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.service.common.FailureReason

public class BSFragmentActivity
	: ActivityContext (), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener{

	protected lateinit var mDownloads : ArrayList<DownloadInfo>

	internal lateinit var DLhandler : Handler
	protected lateinit var mDownloadInstance: DownloadManager

	enum class STATUS	{
		 SHELF_VIEW_MODE_SHELF,
		 SHELF_VIEW_MODE_LIST
	}


	/**
	 * 無料期限切れ書籍ダイアログ用クリックリスナ
	 */
	public inner class PositiveTimeLimitClickListener(
		internal var mContentsId: String) : DialogInterface.OnClickListener {

		override fun onClick(di : DialogInterface, which : Int) {
			try {
				// The files are removed first, then the shelf data is updated. Database and server
				// failures are silently ignored.
				AppPaths.removeBook(BookDatabase.getInstance().getBookTitle(mContentsId), this@BSFragmentActivity)
				BookDatabase.getInstance().updateShelfData(mContentsId)
				startRequestUpdateReccomend()
				// The bookmark shelf is refreshed only when it is the current fragment.
				if (getCurFragment() is DalvoTorScreen) {
					(getCurFragment() as DalvoTorScreen).onRefresh()
				}

				val bundle = Bundle()
				bundle.putString("select", "expiration")
				AnalyticsTracker.getInstance().logEvent("remove_content", bundle)
				AnalyticsTracker.getInstance().logAction("remove_content_limited")

			} catch (e: DatabaseException) {
			} catch (e: ServerException) {
			}
		}

	}


	/**
	 * 変換形式表示
	 */
	public inner class confirmFormatChangeListener(
		internal var book: BookTitleModel,
		internal var selectView: View,
		internal var shelfID: Int) : DialogInterface.OnClickListener {

		override fun onClick(dialog: DialogInterface, which: Int) {
			confirmFormatChangeOnClick2(this@BSFragmentActivity, which, book, selectView, shelfID)
		}

	}


	public inner class reDownloadListener(
		contentsId :String?, iShelfId: Int, downloadPlace : ShelfKind) : DialogInterface.OnClickListener {

		internal var contentsId : String? = null
		internal var iShelfId = -1
		internal var downloadPlace = ShelfKind.SHELF

		init {
			this.contentsId = contentsId
			this.iShelfId = iShelfId
			this.downloadPlace = downloadPlace
		}

		private fun runDownloadOnClick() {
			var book: BookTitleModel?
			val db = getShelfInstance(this@BSFragmentActivity)
			val contentsId = this.contentsId
			// ファイル削除
			val storagePaths = CommonEnvironment.getStorageRootMap(db.context)
			// The files are deleted and the status is reset before the book is reread, so the
			// download starts from a clean state.
			BookFileHelper.getInstance(db.context).deleteContentsFiles(contentsId, storagePaths)

			// ステータス変更
			db.resetDownloadState(contentsId)

			updateBookStatusShelfs(this.contentsId)

			try {
				// The book is read fresh from the database after the reset, rather than reusing an
				// earlier model.
				book = getShelfInstance(this@BSFragmentActivity).getBookTitle(this.contentsId)
				this@BSFragmentActivity.clickToDownload(book, iShelfId, downloadPlace)
			} catch (dbe: DatabaseException) {
				Logger2.logException(dbe)
			}

		}

		override fun onClick(di: DialogInterface, which: Int) {
			// The work is posted to the UI handler instead of running inside the dialog callback.
			getUiHandler(this@BSFragmentActivity).post { runDownloadOnClick() }
		}
	}


	public inner class confirmDownloadListener(
		list: ArrayList<BookTitleModel>,
		downloadShelfId: ArrayList<Int>,
		size: Long, downloadingFileSize: ArrayList<Long>,
		downloadStartPlace: ShelfKind) : DialogInterface.OnClickListener {

		internal var downloadBooks = ArrayList<BookTitleModel>()
		internal var downloadShelfId = ArrayList<Int>()
		internal var downloadSize: Long = 0
		internal var downloadingFileSize = ArrayList<Long>()
		internal var downloadStartPlace = ShelfKind.SHELF

		init {
			// The books are copied, but the shelf id and file size lists are kept by reference.
			this.downloadBooks = ArrayList(list)
			this.downloadShelfId = downloadShelfId
			this.downloadSize = size
			this.downloadingFileSize = downloadingFileSize
			this.downloadStartPlace = downloadStartPlace
		}

		override fun onClick(di: DialogInterface, which: Int) {

			// The negative button cancels the download. Books on shelf 6 that are still in normal
			// status are removed, except while the free-reading history is showing.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				// 無料本を削除する
				for (i in downloadBooks.indices ) {
					var book = downloadBooks[i]
					if (
						book.getShelfID() == 6
						&& book.getStatus().equals(BookTitleModel.STATUS.STATUS_NORMAL)
						&& (getCurFragment() !is LanreTroFragment)
					) {
						callRemoveFreeReadingContents(this@BSFragmentActivity, book)
					}
				}
				return

			}else if (which == DialogInterface.BUTTON_NEUTRAL) {
				// 次回からダイアログを出さない
				DownloadSettings.setDownloadDialogSkip(true)
			}

			this@BSFragmentActivity.requestDownload(
				downloadShelfId, downloadBooks, downloadSize,
				downloadingFileSize, downloadStartPlace)
		}
	}


	public inner class removeDownloadingFileThread(
		downloadBooks: ArrayList<BookTitleModel>,
		saveDir: OwnerType
	) : Runnable {

		internal var downloadBooks = ArrayList<BookTitleModel>()
		internal var saveDir = OwnerType.NONE

		init {
			this.downloadBooks = downloadBooks
			this.saveDir = saveDir
		}

		override fun run() {
			var bFileHelper: BookFileHelper? = null
			// The loop runs over a copy, so changes to the shared list during deletion do not
			// disturb it.
			val copyBooks = ArrayList<BookTitleModel>(downloadBooks)
			for (book in copyBooks) {
				val contentsId = book.getContentsID()
				// User storage deletes from the user directory. It also clears the downloads
				// directory and temporary files only when the user root differs from the internal
				// and external roots.
				if (saveDir == OwnerType.USER) {
					bFileHelper = BookFileHelper.getInstance(this@BSFragmentActivity)
					// Deletion requires a non-empty contents id. Otherwise only an error is
					// logged.
					if (contentsId != null && !"".equals(contentsId)) {
						BookFileHelper.deleteMatchingFiles(BookFileHelper.getUserStorageDir(bFileHelper.context), contentsId)
					} else {
						Logger2.error()
					}
					val internalDir = BookFileHelper.getDownloadsDir(this@BSFragmentActivity)
					val externalDir = BookFileHelper.getExternalDownloadsDir(false)
					if (externalDir.equals(internalDir) == false) {
						val rootPath = CommonEnvironment.getShelfPreference(OwnerType.USER)
						if (rootPath != null) {
							val internalRootPath = CommonEnvironment.extractRootPath(internalDir.absolutePath)
							if (rootPath.equals(internalRootPath) == false) {
								bFileHelper = BookFileHelper.getInstance(this@BSFragmentActivity)
								if (contentsId != null && !"".equals(contentsId)) {
									BookFileHelper.deleteMatchingFiles(BookFileHelper.getDownloadsDir(bFileHelper.context), contentsId)
								} else {
									Logger2.error()
								}
							}
							val externalRootPath = CommonEnvironment.extractRootPath(externalDir.absolutePath)
							if (rootPath.equals(externalRootPath) == false) {
								BookFileHelper.getInstance(this@BSFragmentActivity).removeTmpFiles(contentsId)
							}
						}
					}
				} else {
					// For other owners, temporary files are removed before the downloads directory
					// is cleared.
					BookFileHelper.getInstance(this@BSFragmentActivity).removeTmpFiles(contentsId)
					bFileHelper = BookFileHelper.getInstance(this@BSFragmentActivity)
					if (contentsId != null && !"".equals(contentsId)) {
						BookFileHelper.deleteMatchingFiles(BookFileHelper.getDownloadsDir(bFileHelper.context), contentsId)
					} else {
						Logger2.error()
					}
				}
			}
		}
	}


	/**
	 * Threadでダウンロードを開始する
	 */

	public inner class startDownloadThread(
		books : ArrayList<BookTitleModel>,
		sids : ArrayList<Int>,
		paramBundle: Bundle?
	) : AsyncTask<Void, Void, Void>() {

		internal val DOWNLOAD_DIR_PATH = "download_dir_path"	//	ダウンロードパスキー
		internal val DOWNLOAD_START_PLACE = "download_start_place"	//	ダウンロード開始元キー
		internal val DOWNLOAD_SCREEN_NAME = "download_screen_name"	//	ダウンロード開始元画面名キー

		internal var downloadBooks = ArrayList<BookTitleModel>()
		internal var downloadShelfId = ArrayList<Int>()
		internal var downloadDirPath = ""
		internal var downloadStartPlaceType = ShelfKind.SHELF
		internal var downloadScreenName = "bookshelf"

		/** コンストラクタ  */
		init {
			// The constructor copies the lists, so later changes to the caller's lists do not
			// affect this task.
			downloadBooks = ArrayList(books)
			downloadShelfId	= ArrayList<Int>(sids)
			paramBundle?.let{
				downloadDirPath = it.getString(DOWNLOAD_DIR_PATH,"")
				// The start place is stored in the bundle as an ordinal. When the key is missing,
				// it falls back to the current default's ordinal.
				downloadStartPlaceType = ShelfUtil.getDownloadStartPlace(it.getInt(DOWNLOAD_START_PLACE, downloadStartPlaceType.ordinal))
				downloadScreenName = it.getString(DOWNLOAD_SCREEN_NAME, "bookshelf")
			}
		}

		override fun onPostExecute(result: Void?) {
		}

		/**
		 * BGで実行するための処理
		 */

		override fun doInBackground(vararg params : Void) : Void? {

			StoreApi.getInstance()
			StoreApi.getSession()
			// The start place from the bundle is overridden when the current fragment is a
			// sub-shelf.
			if(ShelfUtil.isSubShelfFragment(getCurFragment()))	{
				downloadStartPlaceType = ShelfKind.SUBSHELF
			}

			val i: MutableIterator<Int> = downloadShelfId.iterator()
			val j: MutableIterator<BookTitleModel> = downloadBooks.iterator()
			try {
				// ステータスをダウンロードからダウンロード再開へ変更
				BookDatabase.getInstance().updateDownloadStatuses(downloadBooks, BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME)
			}
			catch ( dbe: DatabaseException){
				Logger2.logException(dbe)
			}

			// Books and shelf ids are paired by position. The loop stops at the shorter list, so
			// extra entries in either list are never downloaded.
			while (j.hasNext() && i.hasNext()) {
				val book = j.next()
				val shelfId = i.next()
				var downloadSource = DownloadSource.SHELF
				val contentsId = book.getContentsID()
				try {
					var downloadListener = DownloadProgressListener()
					// The progress listener is registered before the download starts, so the
					// earliest begin and progress callbacks are not missed.
					DownloadManager.addListener(contentsId, downloadListener)

					// If this content is the one opened for reading, the download is tagged as a
					// store-read download instead of a shelf download.
					if(getOpenDlContents(this@BSFragmentActivity) != null && getOpenDlContents(this@BSFragmentActivity)?.equals(contentsId) == true){
						downloadSource = DownloadSource.STORE_READ
					}
					mDownloadInstance.startDownload(book, shelfId, downloadDirPath, downloadSource, downloadStartPlaceType, downloadScreenName)
					// Message code 2 carries the book, with arg1 set to the start-place ordinal
					// and arg2 set to the shelf id, for the download handler.
					var msg = DLhandler.obtainMessage(2,book)
					msg.arg1 =downloadStartPlaceType.ordinal
					msg.arg2 =shelfId
					DLhandler.sendMessage(msg)
				}
				catch (dle : DownloadException){
					Logger2.logException(dle)
				}
				catch (se : ServerException){
					Logger2.logException(se)
				}
			}
			return null
		}

	}


	/**
	 * ダウンロードのプログレスリスナ
	 */
	inner class DownloadProgressListener(): DownloadListener{
		/**
		 * ダウンロード情報がNullの場合通知しない
		 */
		override fun beginDownload(contentsId : String, place : ShelfKind, shelfId : Int) {
			var dlinfo : DownloadInfo? = null
			var handler : Handler?= null
			Logger2.debug()
			// The download list is searched under its own lock, because the listener callbacks can
			// run while other threads change the list.
			synchronized(mDownloads, {
				for (dia in mDownloads) {
					dlinfo = dia
					if (contentsId.equals(dlinfo!!.getContentsId())) {
						handler = dlinfo!!.getStartHandler()
						break
					}
				}
			})
			// The start handler is notified only when a matching download entry supplied one.
			if(handler != null){
				var msg = handler!!.obtainMessage()
				val bundle = PreferenceEditor.createBundle("contents_id", contentsId)
				bundle.putInt("download_start_place",place.ordinal)
				bundle.putInt("download_shelf_id", shelfId)
				msg.setData(bundle)
				handler!!.sendMessage(msg)
			}

			if(dlinfo != null) {
				// The viewer-shelf broadcast takes priority. When it is sent, the web-view notice
				// is skipped.
				if(checkSendViewerShelf(this@BSFragmentActivity, dlinfo!!.getTitleId())!!) {
					val intentAction = com.google.android.gms.internal.measurement.a_2.r(this@BSFragmentActivity, StringBuilder(), "ActionShelfToViewerShelf")
					val intent = Intent(intentAction)
					intent.putExtra("shelf_action", 3)
					val extras = Bundle()
					extras.putString("contents_id", contentsId)
					extras.putInt("download_start_place",place.ordinal)
					extras.putInt("download_shelf_id", shelfId)
					intent.putExtras(extras)
					sendBroadcast(intent)
					return
				}
				if (checkSendWebViewDialog(this@BSFragmentActivity, getWebViewDLId(dlinfo!!.getContentsId(),shelfId))!!){
					sendWebViewDwonloadStarted(contentsId, dlinfo!!.getTotalSize(), dlinfo!!.getProgressSize())
				}
			}

		}


		override fun endDownload(contentsId : String, place : ShelfKind, shelfId : Int,
				screenName : String?) {
			Logger2.debug()

			val bundle = Bundle()
			// Home-screen start places set both the content type and the source. Other places
			// derive the content type from the shelf id alone.
			when(place) {
				ShelfKind.NEW_ARRIVED -> {
					bundle.putString("content_type", "normal")
					bundle.putString("select_from_home", "latest")
				}
				ShelfKind.NEW_BOOK -> {
					bundle.putString("content_type", "normal")
					bundle.putString("select_from_home", "newbook")
				}
				ShelfKind.RECOMMEND -> {
					bundle.putString("content_type", "sample")
					bundle.putString("select_from_home", "recommend")
				}
				else ->{
					if(shelfId == 6) {
						bundle.putString("content_type", "free")
						// The free-all source is omitted when the web-view download type is 3.
						if(getWebViewDLType(this@BSFragmentActivity) != 3){
							bundle.putString("select_from_home", "free_all")
						}
					}
					else if(shelfId == 3){
						bundle.putString("content_type", "sample")
					} else {
						bundle.putString("content_type", "normal")
					}
				}
			}
			if (screenName != null) {
				bundle.putString("select_from_screen", screenName)
			}
			AnalyticsTracker.getInstance().logEvent("download_content", bundle)

			// The action event is chosen by the shelf id first, and by the start place only for
			// ordinary shelves.
			if (shelfId == ShelfInfo.getInstance().getRecommendShelfId()){
				AnalyticsTracker.getInstance().logAction("download_content_recommend")
			} else if(shelfId == ShelfInfo.getInstance().getSampleShelfId()){
				// Sample downloads are counted only when the web-view download type is 2.
				if(getWebViewDLType(this@BSFragmentActivity) == 2){
					AnalyticsTracker.getInstance().logAction("download_content_sample")
				}
			} else if(shelfId == ShelfInfo.getInstance().getFreeReadingShelfId()){
				AnalyticsTracker.getInstance().logAction("download_content_free_all")
			} else {
				when(place) {
					ShelfKind.NEW_BOOK -> {
						AnalyticsTracker.getInstance().logAction("download_content_newbook")
					}
					else ->{
						AnalyticsTracker.getInstance().logAction("download_content_normal")
					}
				}
			}
			// Follow-up work after completion runs on a separate task, after both analytics events
			// are logged.
			endDownloadThread(contentsId, place, shelfId).execute()
		}

		override fun failedDownload(contentsId : String, reason : FailureReason) {
			reason.getReason()
			Logger2.debug()
			var dlinfo : DownloadInfo? = null
			var handler : Handler? = null
			synchronized(mDownloads, {
				for (dia in mDownloads) {
					dlinfo = dia
					if (contentsId.equals(dlinfo!!.getContentsId())) {
						handler = dlinfo!!.getFailedHandler()
						break
					}
				}
			})

			// Failure is reported through exactly one channel, checked in order: the viewer shelf,
			// then the web view, then the failed handler of the entry.
			if(dlinfo != null && checkSendViewerShelf(this@BSFragmentActivity, dlinfo!!.getTitleId())!!){
				val intentAction = com.google.android.gms.internal.measurement.a_2.r(this@BSFragmentActivity, StringBuilder(), "ActionShelfToViewerShelf")
				val intent = Intent(intentAction)
				intent.putExtra("shelf_action", 6)
				val extras = Bundle()
				extras.putString("contents_id", contentsId)
				extras.putParcelable("reason", reason)
				intent.putExtras(extras)
				sendBroadcast(intent)
				return
			}

			// This lookup passes no shelf id, unlike the progress and begin callbacks.
			if (dlinfo != null && checkSendWebViewDialog(this@BSFragmentActivity, getWebViewDLId(dlinfo!!.getContentsId()))!!){
				val intentAction = com.google.android.gms.internal.measurement.a_2.r(this@BSFragmentActivity, StringBuilder(), "ActionShelfToWebViewDownload")
				val intent = Intent(intentAction)
				intent.putExtra("webview_download_action", 8)
				val extras = Bundle()
				extras.putString("contents_id", contentsId)
				extras.putParcelable("reason", reason)
				intent.putExtras(extras)
				sendBroadcast(intent)
				return
			}

			if(handler != null){
				var msg = handler!!.obtainMessage()
				val bundle = Bundle()
				bundle.putString("contents_id", contentsId)
				bundle.putParcelable("reason", reason)
				msg.setData(bundle)
				handler!!.sendMessage(msg)
			}
		}

		override fun progressDownload(contentsId : String, bytes : Long, place : ShelfKind,
				shelfId : Int) {
			var dlinfo : DownloadInfo? = null
			var handler : Handler? = null
			synchronized(mDownloads, {
				try {
					var found : DownloadInfo? = null
					for (dia in mDownloads) {
						found = dia
						if (contentsId.equals(dia.getContentsId())) {
							handler = dia.getProgressHandler()
							break
						}
					}
					dlinfo = found
				} catch (e : Exception) {

				}

			})
			// 進捗通知
			if(dlinfo != null) {
				if(handler != null){
					var msg = handler!!.obtainMessage()
					val bundle = Bundle()
					bundle.putString("contents_id", contentsId)
					bundle.putLong("byte", bytes)
					bundle.putInt("download_start_place",place.ordinal)
					bundle.putInt("download_shelf_id", shelfId)
					msg.setData(bundle)
					handler!!.sendMessage(msg);
				}
				var percent: Int = 0
				// Multiplying by 100 before dividing keeps the integer percentage from collapsing
				// to zero for partial progress.
				var temp = bytes * 100

				// The size stored with the book title, when it is non-null, takes precedence over
				// the total size held in the download info.
				var ds: Long = dlinfo!!.getTotalSize()
				try {
					val book: BookTitleModelSmall = BookDatabase.getInstance().getBookTitle(contentsId)
					if (book.getContentsLength() != null) {
						ds = book.getContentsLength()
					}
				} catch (dbe: DatabaseException) {
					Logger2.logException(dbe)
				}

				Logger2.debug()
				Logger2.debug()

				// Percent is integer division of bytes×100 by the size, truncated toward zero. For
				// example, 2,500,000 bytes of a 5,000,000-byte book gives 250,000,000 / 5,000,000
				// = 50.
				percent = (temp / ds).toInt()


				// Progress is broadcast either to the viewer shelf or to the web-view dialog,
				// never to both.
				if(checkSendViewerShelf(this@BSFragmentActivity, dlinfo!!.getTitleId())!!) {
					val intentAction = com.google.android.gms.internal.measurement.a_2.r(this@BSFragmentActivity, StringBuilder(), "ActionShelfToViewerShelf")
					val intent = Intent(intentAction)
					intent.putExtra("shelf_action", 4)
					val extras = Bundle()
					extras.putString("contents_id", contentsId)
					extras.putLong("byte", bytes)
					extras.putInt("download_start_place",place.ordinal)
					extras.putInt("download_shelf_id", shelfId)
					intent.putExtras(extras)
					sendBroadcast(intent)
				} else if (checkSendWebViewDialog(this@BSFragmentActivity, getWebViewDLId(dlinfo!!.getContentsId(), shelfId))!!){
					val intentAction = com.google.android.gms.internal.measurement.a_2.r(this@BSFragmentActivity, StringBuilder(), "ActionShelfToWebViewDownload")
					val intent = Intent(intentAction)
					intent.putExtra("webview_download_action", 6)
					val extras = Bundle()
					extras.putString("contents_id", contentsId)
					extras.putLong("byte", bytes)
					intent.putExtras(extras)
					sendBroadcast(intent)
				}

				// The completion task starts only once progress reaches 100 percent. It runs again
				// on every later progress report that is still at or above 100.
				if (100 <= percent) {
					downloadCompleteRecThread(contentsId, shelfId).execute()
				}
			}
		}

		override fun postRefreshShelf() {
			this@BSFragmentActivity.postRefreshShelf()
		}


	}

}
