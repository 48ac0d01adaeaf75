/*
 * Runs book-file downloads for bound clients, each on its own background thread, with one
 * ContentsDownloader per contents id kept in the downloaders map. A client binds with the action
 * named after IContentsDownloaderService, registers an IContentsDownloaderCallback and calls
 * startDownload. The downloader thread streams the HTTPS response into a part file, moves it into
 * the contents folder, writes the BookDatabase row, and broadcasts started, inProgress, completed,
 * failed or restarted to every registered callback. cancelDownload, deleteDownload and
 * updateShelfID only set fields that the running thread reads. For DCF DRM books,
 * drmLicenseRequest, drmLicenseCheck and drmLicenseCancel share the first three rows of
 * DownloadManager.downloadStates with the licence task, and that table decides who reports
 * completion.
 */
package jp.telbevo.reader.service.download

import app.format.EbookFormat

import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DownloadManager
import app.storage.DownloadState
import app.storage.DrmLicenseTask

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.RemoteCallbackList
import android.os.RemoteException


import app.error.ApiException
import app.error.DownloadException
import app.error.ServerException

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.display.AppLogger
import app.display.DeviceUtil
import util.ExceptionUtils
import util.RedownloadUtils
import util.ServerHostConfig

import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.HashMap
import java.util.ResourceBundle

import javax.net.ssl.HttpsURLConnection
import jp.telbevo.reader.R
import jp.telbevo.reader.control.helper.ApiHttpClient
import jp.telbevo.reader.control.helper.BookFileHelper
import jp.telbevo.reader.util.web.WebViewSettings
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.service.common.FailureReason
import jp.telbevo.reader.service.common.ServiceUtils

class ContentsDownloaderService : Service() {
    companion object {
        private var DEVICE_ERR_IOEXCEPTION: String? = "java.io.IOException"
        private var SERVER_ERR_RESPONS_SIZE: Int = 2

        // HTTP 416 Range Not Satisfiable
        private val HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416
    }

    // ResourceBundle
    private val resources: ResourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources")

    /**
     * Running downloaders keyed by contents id. A second startDownload for the same id replaces
     * the entry, and the older thread's finally removes the entry only while it still points to
     * that thread. callInProgressCallback also reads this map to find the last progress it sent.
     */
    private val downloaders: HashMap<String?, ContentsDownloader?> = HashMap()

    /**
     * RemoteCallbackList allows only one beginBroadcast/finishBroadcast pass at a time. Every
     * broadcast below therefore runs inside synchronized(callbacks) and calls finishBroadcast in a
     * finally block.
     */
    private val callbacks: RemoteCallbackList<IContentsDownloaderCallback> =
        object : RemoteCallbackList<IContentsDownloaderCallback>() {}

    /**
     * Binder object returned by onBind. Its methods run on binder threads of the calling process,
     * not on the downloader threads.
     */
    private val contentsDownloaderSerciceIf: IContentsDownloaderService.Stub =
            object : IContentsDownloaderService.Stub() {

                // downloads_size becomes the downloader's downloadingFileSize, the byte offset
                // sent in the Range header to resume a part file. A DownloadException from the try
                // block reaches the client as a bare RemoteException, and then no thread is
                // started.
                override fun startDownload(
                    contentsId: String?,
                    terminalId: String?,
                    downloadRootDir: String?,
                    shelfId: Int,
                    isEnableDownload: Boolean,
                    downloads_size: Long
                ) {
                    var downloader: ContentsDownloader?
                    try {
                        // On API 35 and above the service is promoted to a data-sync foreground
                        // service before the download starts. The promotion is skipped when
                        // ServiceUtils already reports a foreground service with id 1.
                        if (Build.VERSION_CODES.VANILLA_ICE_CREAM <= Build.VERSION.SDK_INT){
                            // フォアグランドで仕事をしている場合は新しくフォアグラウンドで仕事をする必要はないので確認
                            if (!ServiceUtils.isSpecificForegroundServiceRunning(this@ContentsDownloaderService, 1)) {
                                AppLogger.debug("start Foreground")
                                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                // 通知ドロワーに表示される内容を生成する。
                                val text = getString(R.string.notification_content)
                                val notification = Notification.Builder(this@ContentsDownloaderService, "started_download_channel")
                                    .apply {
                                        setContentIntent(null)
                                        setContentTitle(getString(R.string.app_name))
                                        setContentText(text)
                                        setAutoCancel(true)
                                        setSmallIcon(R.drawable.ic_icon_small)
                                        setColor(getColor(R.color.iconColor))
                                    }.build()
                                // Id 1 here is the same id that the check above looks for, so
                                // later starts reuse this notification instead of posting a new
                                // one.
                                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                            }
                        }
                        downloader = ContentsDownloader(contentsId, terminalId, downloadRootDir, shelfId,
                                isEnableDownload,downloads_size)
                    } catch (e: DownloadException) {
                        throw RemoteException()
                    }

                    // The thread starts before the map entry is stored. Until the next line runs,
                    // lookups by this id (cancel, delete, progress) can still see an older
                    // downloader or none.
                    Thread(downloader).start()
                    downloaders[contentsId] = downloader
                }

                // Only sets a flag. The loop in run sees it before its next read, keeps the part
                // file as a resumable download and reports FAILURE_BY_USER_CANCEL. Does nothing if
                // the id has no running downloader.
                override fun cancelDownload(contentsId: String?) {
                    downloaders[contentsId]?.cancel()
                }

                // The new shelf id is what later started, completed and restarted broadcasts
                // carry, and what drmLicenseCheck stores.
                override fun updateShelfID(contentsId: String?, shelfId: Int) {
                    downloaders[contentsId]?.updateShelfID(shelfId)
                }

                // Like cancelDownload, but the loop deletes the part file and reports
                // FAILURE_BY_CONTENTS_DELETE, so nothing is left to resume.
                override fun deleteDownload(contentsId: String?) {
                    downloaders[contentsId]?.delete()
                }

                override fun registerCallback(callback: IContentsDownloaderCallback?) {
                    if (null != callbacks && null != callback) {
                        callbacks.register(callback)
                    }
                }

                override fun unregisterCallback(callback: IContentsDownloaderCallback?) {
                    if (null != callbacks && null != callback) {
                        callbacks.unregister(callback)
                    }
                }

                // stopForeground(true) also removes the notification. Downloader threads that are
                // already running are not stopped by this call.
                override fun stopDownloadService() {
                    stopForeground(true)
                    stopSelf()
                }
            }

    // mcheck formatChange
    private fun checkFormatChange(
            fileLastMod: Long?,
            fileFormat: EbookFormat?,
            titleModel: BookTitleModel,
            isSampleDL: Boolean): Boolean {
        // フォーマット変更を検知。つなぎ換え再ダウンロード処理
        var isMCheckItemChanged = false

        // ダウンロードファイルの更新チェック
        var downloadFileLastMod: Long? = null
        // Reads either the sample columns or the regular columns of the model, chosen by
        // isSampleDL. fileLastMod is the server's time as yyyyMMddHHmmss digits. If it or the
        // stored time is null, that check finds no change.
        var downloadFileFormat: EbookFormat? = null
        var bChangeFormat = false

        if (!isSampleDL) {
            downloadFileLastMod = titleModel.getDownloadFileLastModified()
            downloadFileFormat = titleModel.getDownloadFileFormatType()
        } else {
            downloadFileLastMod = titleModel.getSampleDownloadFileLastModified()
            downloadFileFormat = titleModel.getSampleDownloadFileFormatType()
        }

        // First case: the last downloaded copy is older than the server file, or has another
        // format. For example, a stored 100 against a server 200 is a change. For a regular book,
        // RedownloadUtils can veto the change; run turns that DownloadException into a
        // FAILURE_DOWNLOAD_FILE report.
        if (downloadFileLastMod != null && fileLastMod != null && (downloadFileLastMod < fileLastMod || downloadFileFormat != fileFormat)) {
            if (!isSampleDL) {
                titleModel.setFileRedownloadAlertStatus(2)
                val canRedownloadFlg = RedownloadUtils.canRedownload(
                    titleModel,
                    MainApplication.appContext
                )
                if (!canRedownloadFlg) {
                    throw DownloadException()
                }
            } else {
                titleModel.setSampleFileRedownloadAlertStatus(2)
            }
            bChangeFormat = true
        }

        // 既存ファイルの更新チェック
        var currentFileLastMod: Long? = null

        if (!isSampleDL) {
            currentFileLastMod = titleModel.getCurrentFileLastModified()
        } else {
            currentFileLastMod =
                titleModel.getCurrentSampleFileLastModified()
        }

        // Second case: the catalogue's current time differs in either direction from the server's,
        // even when the formats match.
        if (currentFileLastMod != null && fileLastMod != null && !currentFileLastMod.equals(
                fileLastMod
            )
        ) {
            bChangeFormat = true
        }
        // Either case clears the stored content file, records the server values as current and
        // resets the download columns to UNDEFINED/null. These changes stay on the in-memory model
        // until run saves it with updateTitleVolume after a successful move.
        if (bChangeFormat) {
            // 新しいファイルが配信されている場合ダウンロード済みの情報を削除
            BookFileHelper.getInstance(MainApplication.appContext).clearContentFile(titleModel.getContentsID(), null)
            // フォーマット変更また、更新されているとみなし情報を更新
            if (!isSampleDL) {
                titleModel.setCurrentFileFormatType(fileFormat)
                titleModel.setCurrentFileLastModified(fileLastMod)
                titleModel.setDownloadFileFormatType(EbookFormat.UNDEFINED)
                titleModel.setDownloadFileLastModified(null)
            } else {
                titleModel.setCurrentSampleFileFormatType(fileFormat)
                titleModel.setCurrentSampleFileLastModified(fileLastMod)
                titleModel.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED)
                titleModel.setSampleDownloadFileLastModified(null)
            }
            isMCheckItemChanged = true
        }

        return isMCheckItemChanged
    }

    // レスポンスヘッダーから指定フィールドの先頭の値を取得する
    private fun getFirstHeader(
            responseHeader: Map<String, List<String>>?,
            field: String?): String? {

        // Returns the first value for field. It returns null for a null map, a null field, a
        // missing key or an empty list. The lookup matches the map key exactly, including case.
        if (null != responseHeader && null != field &&
                null != responseHeader[field] &&
                0 < responseHeader[field]!!.size) {
            return responseHeader[field]!![0]
        }

        return null
    }

    // ダウンロード対象をファイルへ保存する為のインナークラス
    inner class ContentsDownloader : Runnable {
        private val file = "content.bwf"
        private val fmt = "4"

        private var mErrorByte: ByteArray? = null
        /**
         * Set only on the HTTP 416 path, where the part file was dropped and restarted was
         * broadcast instead of failed.
         */
        private var restart = false
        /**
         * cancel and delete are written by binder threads and checked by the download loop once
         * per buffer read.
         */
        private var cancel = false
        private var delete = false

        private var contentsID: String? = ""
        private var terminalID: String? = ""
        private var downloadRootDir: String? = ""
        private var shelfID: Int = 0
        /**
         * Kept in a field so the catch block in run can still log the title and test the DRM type
         * after the local book goes out of scope.
         */
        private var model: BookTitleModel? = null
        /**
         * The stream and connection fields let run's finally close them however the try block
         * ends.
         */
        private var bis: BufferedInputStream? = null
        private var fos: FileOutputStream? = null
        private var httpConnection: HttpsURLConnection? = null
        /**
         * The catch block in run replaces only an undefined reason with FAILURE_DOWNLOAD_FILE, so
         * a reason set earlier (delete, cancel, disk full) is kept.
         */
        private var failureReason: FailureReason = FailureReason()
        /**
         * Last progress sent per contents id, stored as a decimal string. callInProgressCallback
         * reads and writes it under the callbacks lock so that progress never goes backwards.
         */
        private var mPrgressSize = HashMap<String, String>()
        private var isEnableDownload = true
        /**
         * Length of the part file already on disk. If it is greater than zero it is sent as the
         * Range start.
         */
        private var downloadingFileSize:Long = 0  //! ダウンロードファイルサイズ

        //プログレスの更新頻度の定数
        private val PROGRESS_COUNT_SMALL = 5
        /**
         * Number of progress reports per file: 5 below 10 MiB, 10 otherwise; see
         * getFileSizePerCallback.
         */
        private val PROGRESS_COUNT_NORMAL = 10

        private constructor()

        constructor(
                contentsID: String?,
                terminalID: String?,
                downloadRootDir: String?,
                shelfID: Int,
                isEnableDownload: Boolean,
                downloadingFileSize: Long) {
            this.contentsID = contentsID
            this.terminalID = terminalID
            this.downloadRootDir = downloadRootDir
            this.shelfID = shelfID
            this.isEnableDownload = isEnableDownload
            this.downloadingFileSize = downloadingFileSize
        }

        fun updateShelfID(shelfId: Int) {
            this.shelfID = shelfId
        }

        /**
         * Downloads the book file of contentsID from the download host into its temp file
         * (resuming at downloadingFileSize), reports begin / progress / end to the callbacks,
         * then moves the file to the contents folder. A DRM (DCF) book asks for its licence
         * while it downloads; completion is reported once both have ended.
         */
        override fun run() {
            // A null id returns before the try block, so no callback is sent and the map entry is
            // not removed.
            val id = contentsID ?: return
            var statusCode = 0
            var isSample = false
            try {
                val book = BookDatabase.getInstance().getBookTitle(id)
                model = book
                // a sample is the sample id of a row on the sample or recommend shelf, as
                // updateDownloadStatus decides it (the model's sample_flg is promotion_sample)
                isSample = BookDatabase.getInstance().isInSampleShelf(id) || BookDatabase.getInstance().isInRecommendShelf(id)
                val promo = book.getPromoFlg() == 1
                // The disk-space failure is reported before any file or network work, with no
                // licence request made.
                if (!isEnableDownload) {
                    failureReason.setReason(FailureReason.FAILURE_DOWNLOAD_FOR_DISK_SPACE_FULL)
                    callFailedCallback(id, failureReason)
                    return
                }
                // tmp<contents id>[_<last modified>].tmp.part, the part file whose length BookFileHelper hands on as the resume offset
                val tmpPath = createDownloadFileName(id, book.getCurrentFileLastModified() ?: book.getCurrentSampleFileLastModified())
                val isDrm = BookTitleModel.DRM.DCF.equals(book.getDrm_type())
                if (isDrm) {
                    // The licence task starts on its own thread before the HTTP request, so
                    // licence and file download run at the same time. Its downloadStates row is
                    // keyed by id, the fourth argument, which is what drmLicenseCheck and
                    // drmLicenseCancel match on.
                    drmLicenseRequest(book.getTitleID(), book.volNo, id, shelfID, isSample, promo)
                }
                val conn = ApiHttpClient.openConnection(URL(createRequestURL(book, id, terminalID, downloadRootDir, promo, isSample)))
                httpConnection = conn
                conn.setRequestProperty("User-Agent", WebViewSettings.getUserAgent())
                // Identity encoding keeps Content-Length and Range offsets in the same bytes that
                // are written to the part file.
                conn.setRequestProperty("Accept-Encoding", "identity")
                if (downloadingFileSize > 0) {
                    conn.setRequestProperty("Range", "bytes=" + downloadingFileSize + "-")
                }
                statusCode = conn.responseCode
                // 416 means the resume offset is past the server file's end. The part file is
                // deleted and restarted is broadcast; no failed callback is sent and the DB status
                // is left as it was.
                if (statusCode == HTTP_REQUESTED_RANGE_NOT_SATISFIABLE) {
                    // the part file no longer fits the server's file: start again from 0
                    java.io.File(tmpPath).delete()
                    restart = true
                    callRestartedCallback(id, shelfID)
                    return
                }
                if (statusCode != HttpsURLConnection.HTTP_OK && statusCode != HttpsURLConnection.HTTP_PARTIAL) {
                    throw DownloadException("HTTP " + statusCode)
                }
                // A 206 continues from the sent offset. A 200 means the server ignored Range and
                // sent the whole file, so the part file is rewritten from zero (no append on the
                // next FileOutputStream). Example: offset 4000 with 206 and Content-Length 6000
                // gives a total of 10000.
                val offset = if (statusCode == HttpsURLConnection.HTTP_PARTIAL) downloadingFileSize else 0L
                // the server's time of the file, as the digits of yyyyMMddHHmmss like the
                // catalogue's current_file_last_modified it is compared with
                val lastModified = if (conn.lastModified > 0) java.text.SimpleDateFormat("yyyyMMddHHmmss").format(java.util.Date(conn.lastModified)).toLong() else null
                val format = if (isSample) book.getCurrentSampleFileFormatType() else book.getCurrentFileFormatType()
                // May throw to abort the download, and may already have cleared the stored content
                // file before any byte arrives.
                checkFormatChange(lastModified, format, book, isSample)
                // contentLengthLong is -1 when the length is unknown. Total is then offset - 1,
                // and getFileSizePerCallback falls back to a step of 1, so every read is reported.
                val total = offset + conn.contentLengthLong
                BookDatabase.getInstance().updateDownloadStatus(id, BookTitleModel.STATUS.STATUS_DOWNLOADING)
                callBeginCallback(id, shelfID)

                val input = BufferedInputStream(conn.inputStream)
                bis = input
                val out = FileOutputStream(tmpPath, offset > 0)
                fos = out
                val step = getFileSizePerCallback(total)
                val buffer = ByteArray(8192)
                var written = offset
                var nextReport = written + step
                while (true) {
                    // Checked before each read, so a cancel that arrives during a blocking read
                    // takes effect after that read returns.
                    if (cancel || delete) {
                        out.close()
                        if (delete) {
                            java.io.File(tmpPath).delete()
                            failureReason.setReason(FailureReason.FAILURE_BY_CONTENTS_DELETE)
                        } else {
                            // The resume offset written here is the byte count so far, including
                            // the original offset. That is what a later startDownload must pass as
                            // downloads_size.
                            setDownloadStatusResume(tmpPath, written)
                            BookDatabase.getInstance().updateDownloadStatus(id, BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME)
                            failureReason.setReason(FailureReason.FAILURE_BY_USER_CANCEL)
                        }
                        callFailedCallback(id, failureReason)
                        return
                    }
                    val n = input.read(buffer)
                    if (n < 0) {
                        break
                    }
                    out.write(buffer, 0, n)
                    written += n
                    // Example: total 10000 (under 10 MiB) gives step 2000. Reports go out at the
                    // first reads that reach 2000, 4000 and so on, always as absolute byte counts.
                    if (written >= nextReport) {
                        callInProgressCallback(id, written, total, if (promo) 1 else 0)
                        nextReport = written + step
                    }
                }
                // Closed before renameTo so that every byte is written before the file is moved.
                out.close()
                // named by the contents id (a sample's own id) and its server time, as BookFileHelper reads and deletes it
                val contentsPath = createContentsFileName(id, lastModified)
                val contentsFile = java.io.File(contentsPath)
                // renameTo returns false instead of throwing, for example when the parent folder
                // is missing, hence mkdirs first and the explicit DownloadException.
                contentsFile.parentFile?.mkdirs()
                if (!java.io.File(tmpPath).renameTo(contentsFile)) {
                    throw DownloadException("cannot move the download to " + contentsPath)
                }
                // the downloaded file's format, server time and length, which the viewer's start
                // (DelegateViewer.openViewer) checks the file against; its size, as the shelf's
                // downloaded list counts it
                if (isSample) {
                    book.setSampleDownloadFileFormatType(format)
                    book.setSampleDownloadFileLastModified(lastModified)
                } else {
                    book.setDownloadFileFormatType(format)
                    book.setDownloadFileLastModified(lastModified)
                }
                book.setContentsLength(written)
                book.setDownloaded_size(written)
                book.setSaveLocationPath(contentsPath)
                book.setStatus(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE)
                // Saves the model, including any current/download columns changed by
                // checkFormatChange above.
                BookDatabase.getInstance().updateTitleVolume(book, false)
                // For a DRM book, completed is sent here only if the licence row already reads
                // DRM_END. Otherwise drmLicenseCheck marks the row DOWNLOAD_END and no completed
                // is sent from this method.
                if (!isDrm || drmLicenseCheck(id, shelfID)) {
                    callCompletedCallback(id, shelfID)
                }
            } catch (e: Exception) {
                // model is null if getBookTitle failed, so empty strings are logged and no licence
                // cancel runs. statusCode stays 0 when the failure came before a response.
                // RemoteExceptions rethrown by the started or completed broadcasts also end here
                // and become a failed broadcast.
                crashlyticsLogException(e, model?.getTitleID() ?: "", model?.volNo ?: "", isSample, statusCode)
                if (isDrm(model)) {
                    // Frees the licence row for this id so the table slot can be reused.
                    drmLicenseCancel(id)
                }
                if (failureReason.getReason() == FailureReason.FAILURE_BY_UNDEFINED) {
                    failureReason.setReason(FailureReason.FAILURE_DOWNLOAD_FILE)
                }
                callFailedCallback(id, failureReason)
            } finally {
                // out may already be closed by the loop; closing a FileOutputStream a second time
                // does nothing.
                try {
                    bis?.close()
                    fos?.close()
                } catch (e: java.io.IOException) {
                    ExceptionUtils.logException(e)
                }
                httpConnection?.disconnect()
                // Identity check: a newer downloader started for the same id keeps its entry.
                synchronized(downloaders) {
                    if (downloaders[id] === this) {
                        downloaders.remove(id)
                    }
                }
            }
        }

        private fun isDrm(book: BookTitleModel?): Boolean =
            book != null && BookTitleModel.DRM.DCF.equals(book.getDrm_type())

        fun cancel() {
            this.cancel = true
        }

        fun delete() {
            this.delete = true
        }

        /**
         * Requires model, which run sets before the loop can call this.
         */
        private fun setDownloadStatusResume(filePath: String, sizeByte: Long){
            model!!.setStatus(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME)
            model!!.setSaveLocationPath(filePath)
            model!!.setDownloaded_size(sizeByte)
        }

        private fun setDownloadStatusNormal(){
            model!!.setStatus(BookTitleModel.STATUS.STATUS_NORMAL)
            model!!.setSaveLocationPath(null)
            model!!.setDrm_type(null)
            model!!.setDownloadStartDate(null)
            model!!.setDownloaded_size(-1)
        }

        /**
         * Sets context keys, then records e. Any exception while setting keys is swallowed and
         * recording still runs. Example: a null e.message makes the !! throw at the exception key,
         * so the stacktrace key is skipped but recordException still runs.
         */
        fun crashlyticsLogException(
                e:Exception,
                titleId:String?,
                volNo:String?,
                isSample:Boolean,
                statusCode:Int
        ){
            try
            {
                // オンラインステータスの保存
                val appContext: Context? = MainApplication.appContext
                if (null != appContext) {
                    // NETWORKテキスト コンテキストで保存
                    FirebaseCrashlytics.getInstance().setCustomKey("online",  DeviceUtil.isOnline(appContext))
                    FirebaseCrashlytics.getInstance().setCustomKey("net",  DeviceUtil.getNetworkType(appContext))
                }

                // 動作状況の保存
                FirebaseCrashlytics.getInstance().setCustomKey("title_id",  titleId !!)
                FirebaseCrashlytics.getInstance().setCustomKey("vol_no",  volNo !!)
                FirebaseCrashlytics.getInstance().setCustomKey("sample",  isSample)
                FirebaseCrashlytics.getInstance().setCustomKey("exception", e.message!!)
                FirebaseCrashlytics.getInstance().setCustomKey("stacktrace",  ExceptionUtils.getStackTrace(e, statusCode))

            }catch (e:Exception){
                //! 送信情報収集中に例外が発生した場合キャッチしログの送信を行う。
            }

            //! エラーをログに送信
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        /**
         * Same pattern with code and user-agent keys. A null among code, titleId, volNo, UA or
         * defaultUA stops setting keys at that point, but the exception is still recorded.
         */
        private fun crashlyticsLogException(
            e:Exception,
            code:String?,
            titleId:String?,
            volNo:String?,
            isSample:Boolean,
            UA:String?,
            defaultUA:String?
        ){
            try {
                //! エラーとなったコードを保存
                FirebaseCrashlytics.getInstance().setCustomKey("code",  code !!)

                // オンラインステータスの保存
                val appContext: Context? = MainApplication.appContext
                if (null != appContext) {
                    // NETWORKテキスト コンテキストで保存
                    FirebaseCrashlytics.getInstance().setCustomKey("online",  DeviceUtil.isOnline(appContext))
                    FirebaseCrashlytics.getInstance().setCustomKey("net",  DeviceUtil.getNetworkType(appContext))
                }

                // 動作状況の保存
                FirebaseCrashlytics.getInstance().setCustomKey("title_id",  titleId !!)
                FirebaseCrashlytics.getInstance().setCustomKey("vol_no",  volNo !!)
                FirebaseCrashlytics.getInstance().setCustomKey("sample",  isSample)

                // UserAgentの保存
                FirebaseCrashlytics.getInstance().setCustomKey("UA",  UA !!)
                FirebaseCrashlytics.getInstance().setCustomKey("defaultUA", defaultUA!!)
            }catch (e:Exception){
                //! 送信情報収集中に例外が発生した場合キャッチしログの送信を行う。
            }

            //! エラーをログに送信
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        /**
         * The parameters named titleId and volNo receive the contents id and the server time from
         * run. Environment lookup errors are wrapped as DownloadException so run reports them as
         * FAILURE_DOWNLOAD_FILE.
         */
        private fun createContentsFileName(titleId: String?, volNo: Long?): String{
            try {
                val contents_f_name = CommonEnvironment.buildFilePath(
                        titleId,
                        volNo,
                        CommonEnvironment.getEnvironmentModel().contentsSaveDir
                )
                return contents_f_name
            }catch (e: ServerException){
                throw DownloadException(e)
            }catch (e: ApiException){
                throw DownloadException(e)
            }
        }
        /**
         * Same wrapping for the temp part-file path under downloadDir.
         */
        private fun createDownloadFileName(titleId: String?, volNo: Long?): String{
            try {
                val download_f_name = CommonEnvironment.buildTempFilePath(
                        titleId,
                        volNo,
                        CommonEnvironment.getEnvironmentModel().downloadDir
                )
                return download_f_name
            }catch (e: ServerException){
                throw DownloadException(e)
            }catch (e: ApiException){
                throw DownloadException(e)
            }
        }
        /**
         * Builds an https URL on ServerHostConfig's host with title_id, vol_no, sample_flg (0/1)
         * and promo_flg (0/1), plus type=2 for DCF books. URLEncoder turns a title id "A 1" into
         * "A+1". Port -1 keeps the protocol's default port. On MalformedURLException it returns
         * "", and URL("") in run then throws, which is reported as a download failure.
         */
        private fun createRequestURL(
                model: BookTitleModel?,
                contentsID: String?,
                terminalID: String?,
                downloadRootDir: String?,
                promo: Boolean,
                isSampleDL: Boolean): String {
            var mURL = ""
            var mProtocol = resources.getString("protocolHttps").trim()
            val mHost: String? = ServerHostConfig.getInstance().getHost().trim()
            var mParam = ""
            mParam = "/" + resources.getString("downloadTypeUrl").trim() + "/" + resources.getString("downloadcontentsUrl").trim()
            mParam += "/?title_id="
            mParam += URLEncoder.encode(model!!.getTitleID())
            mParam += "&vol_no="
            mParam += URLEncoder.encode(model.volNo)
            if (isSampleDL) {
                mParam += "&sample_flg=1"
            } else {
                mParam += "&sample_flg=0";
            }
            if (promo) {
                mParam += "&promo_flg=1"
            } else {
                mParam += "&promo_flg=0"
            }

            // DRM_DCF場合 type=2追加
            if (BookTitleModel.DRM.DCF.equals(model.getDrm_type())) {
                mParam += "&type=2"
            }

            try {
                var url: URL? = null
                url = URL(mProtocol, mHost, -1, mParam)
                mURL = url.toString()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

            return mURL
        }
        /**
         * Example: 5 MiB uses 5 reports, giving step 1048576; 20 MiB uses 10, giving 2097152. A
         * size of 3 gives 0, which is raised to 1.
         */
        private fun getFileSizePerCallback(size: Long): Long{
            val progress_count = if(size < ( 10 * 1024 * 1024))PROGRESS_COUNT_SMALL else PROGRESS_COUNT_NORMAL
            val sizeByte = size / progress_count
            if (sizeByte<=0){
                return 1
            }
            return sizeByte
        }
        /**
         * The second argument, named downloads_size, carries the shelf id. A RemoteException from
         * one client is rethrown after finishBroadcast, so a dead client ends the download in
         * run's catch.
         */
        private fun callBeginCallback(contentsID: String, downloads_size:Int){
            synchronized(callbacks) {
                try {
                    val beginSize = callbacks.beginBroadcast()
                    for (i in 0 until beginSize) {
                        try {
                            (callbacks.getBroadcastItem(i) as IContentsDownloaderCallback)
                                    .started(contentsID, downloads_size)
                        } catch (e: RemoteException) {
                            throw e
                        }
                    }
                } finally {
                    callbacks.finishBroadcast()
                }
            }
        }

        /**
         * Each report runs on its own minimum-priority thread. Under the callbacks lock it sends
         * only if progress is larger than the last value stored, or equals max. Example: if the
         * thread for 4000 runs before the one for 2000, 4000 is stored and 2000 is then skipped.
         * Without a map entry, only progress equal to max is sent.
         */
        private fun callInProgressCallback(
                contentsID: String,
                progress: Long,
                max: Long,
                promo: Int
        ) {
            //! 別スレッドで機能を実行
            val onProgress = Thread(Runnable {
                synchronized(callbacks) {
                    // ダウンロードの量を計測
                    var sendSize: Long = 0
                    val work = downloaders[contentsID]

                    // 進捗を取得
                    if (work != null) {
                        try {
                            sendSize =
                                    if (work.mPrgressSize!![contentsID] != null && !work.mPrgressSize!![contentsID].equals(
                                                    ""
                                            )
                                    ) work.mPrgressSize!![contentsID] ?.toLong()!! else 0
                        } catch (e: NullPointerException) {
                            ExceptionUtils.logException(e)
                            return@Runnable
                        } catch (e: NumberFormatException) {
                            ExceptionUtils.logException(e)
                            return@Runnable
                        }
                    }
                    if ((work != null && sendSize < progress) || max == progress) {
                        try {
                            try {
                                if (work != null) {
                                    work.mPrgressSize!![contentsID] = progress.toString()
                                }
                                val size = callbacks.beginBroadcast()
                                for (i in 0 until size) {
                                    try {
                                        (callbacks.getBroadcastItem(i) as IContentsDownloaderCallback).inProgress(contentsID, progress, promo)
                                    } catch (e: RemoteException) {
                                        // 通知に失敗した場合はダウンロードをキャンセルする
                                        val downloaderWork = downloaders[contentsID]
                                        // A client that fails to receive progress makes the
                                        // download stop as a user cancel, with the part file kept.
                                        downloaderWork?.cancel()
                                    }
                                } // for size
                            } finally {
                                callbacks.finishBroadcast()
                            }
                        } catch (e: NullPointerException) {
                            ExceptionUtils.logException(e)
                        }
                    } // if((work != null && sendSize < progress ) || max == progress)

                }// synchronized
            })
            onProgress.priority = Thread.MIN_PRIORITY
            onProgress.start()
        }

        /**
         * A RemoteException is rethrown, so run's catch then broadcasts failed to every client.
         */
        private fun callCompletedCallback(contentsID: String?, downloads_size: Int) {
            synchronized(callbacks) {
                try {
                    val size = callbacks.beginBroadcast()
                    for (i in 0 until size) {
                        try {
                            (callbacks.getBroadcastItem(i) as IContentsDownloaderCallback)
                                    .completed(contentsID, downloads_size)
                        } catch (e: RemoteException) {
                            throw e
                        }
                    }
                } finally {
                    callbacks.finishBroadcast()
                }
            }
        }

        /**
         * Unlike the other broadcasts, a failing client is only logged and the remaining clients
         * are still told.
         */
        private fun callFailedCallback(contentsID: String?, failureReason: FailureReason?) {
            synchronized(callbacks) {
                try {
                    val size = callbacks.beginBroadcast()
                    for (i in 0 until size) {
                        try {
                            (callbacks.getBroadcastItem(i) as IContentsDownloaderCallback)
                                    .failed(contentsID, failureReason)
                        } catch (e: RemoteException) {
                            ExceptionUtils.logException(e)
                        }
                    }
                } finally {
                    callbacks.finishBroadcast()
                }
            }
        }

        /**
         * Returns the value from the last client called, or 1 when no client is registered.
         */
        private fun callRestartedCallback(
                contentsID: String?,
                downloads_size: Int): Int {
            var result = 1
            synchronized(callbacks) {
                try {
                    val size = callbacks.beginBroadcast()
                    for (i in 0 until size) {
                        try {
                            result = (callbacks.getBroadcastItem(i) as IContentsDownloaderCallback)
                                    .restarted(contentsID, downloads_size)
                        } catch (e: RemoteException) {
                            throw e
                        }
                    }
                } finally {
                    callbacks.finishBroadcast()
                }
                return result
            }
        }

    }

    /**
     * Scans the three rows, matching column 0 against the contents id. If the licence task has
     * already marked DRM_END, the row is freed and true is returned. Otherwise the row is marked
     * DOWNLOAD_END with code (the shelf id) in the path column, and false is returned. No matching
     * row, or no table, returns true.
     */
    fun drmLicenseCheck(contentsID: String?, code: Int): Boolean {
        var result = true
        var i =0
        val downloadManager: DownloadManager = DownloadManager.getInstance()
        val pathColumn = DownloadManager.pathColumn
        var downloadStatesColumn = 0
        val downloadStates = DownloadManager.downloadStates
        if (null != downloadStates) {
            while ( i < 3) {
                downloadStatesColumn = 0
                val strWork = DownloadManager.downloadStates[i][downloadStatesColumn]
                if (null != strWork && strWork.equals(contentsID)) {
                    downloadStatesColumn = DownloadManager.stateColumn
                    if (DownloadManager.downloadStates[i][downloadStatesColumn].equals(DownloadState.DRM_END.toString())) {
                        downloadStatesColumn = 0
                        DownloadManager.downloadStates[i][downloadStatesColumn] = null
                        downloadStatesColumn = DownloadManager.stateColumn
                        DownloadManager.downloadStates[i][downloadStatesColumn] = DownloadState.NONE.toString()
                        DownloadManager.downloadStates[i][pathColumn] = null
                        result = true
                    } else {
                        downloadStatesColumn = DownloadManager.stateColumn
                        DownloadManager.downloadStates[i][downloadStatesColumn] = DownloadState.DOWNLOAD_END.toString()
                        DownloadManager.downloadStates[i][pathColumn] = code.toString()
                        result = false
                    }
                    break
                }
                i++
            }
        }
        return result
    }

    /**
     * Frees every one of the three rows that matches the id, not just the first.
     */
    fun drmLicenseCancel(contentsID: String?) {
        var downloadStatesColumn = 0
        val downloadManager: DownloadManager = DownloadManager.getInstance()
        val downloadStates = DownloadManager.downloadStates
        if (null != downloadStates) {
            for (i in 0..2) {
                downloadStatesColumn = 0
                val strWork = downloadStates[i][downloadStatesColumn]
                if (null != strWork && strWork.equals(contentsID)) {
                    downloadStates[i][downloadStatesColumn] = null
                    downloadStatesColumn = DownloadManager.stateColumn
                    downloadStates[i][downloadStatesColumn] =
                            DownloadState.NONE.toString()
                    downloadStatesColumn = DownloadManager.pathColumn
                    downloadStates[i][downloadStatesColumn] = null
                }
            }
        }
    }

    /**
     * Starts the licence task, then claims the first empty row (null or "") by writing path into
     * column 0 with state NONE. If all three rows are taken, no row is claimed and drmLicenseCheck
     * later finds none, so it returns true.
     */
    fun drmLicenseRequest(contentsID: String?, downloadPath: String?,
                          path: String?, code: Int, rebootFlag: Boolean,
                          isNotification: Boolean) {
        val downloadManager: DownloadManager = DownloadManager.getInstance()
        var downloadStatesColumn = 0
        val downloadStates = DownloadManager.downloadStates
        if (null != downloadStates) {
            Thread(DrmLicenseTask(downloadManager, contentsID, downloadPath,
                    rebootFlag, isNotification, path, code)).start()
            for (i in 0..2) {
                val strWork = downloadStates[i][downloadStatesColumn]
                if (null == strWork || strWork == "") {
                    downloadStates[i][downloadStatesColumn] = path
                    downloadStatesColumn = DownloadManager.stateColumn
                    downloadStates[i][downloadStatesColumn] =
                            DownloadState.NONE.toString()
                    downloadStatesColumn = DownloadManager.pathColumn
                    downloadStates[i][downloadStatesColumn] = null
                    break
                }
            }
        }
    }

    /**
     * Any other action returns null, so such a bind gets no interface.
     */
    override fun onBind(intent: Intent): IBinder? {
        if (IContentsDownloaderService::class.java.name == intent!!.action) {
            return contentsDownloaderSerciceIf
        }
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * START_NOT_STICKY: after the system kills the process, the service is not recreated unless a
     * new start request arrives.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return Service.START_NOT_STICKY
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)
    }

}
