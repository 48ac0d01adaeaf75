package jp.telbevo.reader.shelf

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.acquisition.ContentsAcquisitionRepository
import app.afterreading.AfterReadingLauncher
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerTransitionType
import app.alert.AlertDialogFactory
import app.analytics.AnalyticsTracker
import app.base.ActivityContext
import app.dalvotor.DalvoTorScreen
import app.common.PreferenceEditor
import app.dialog.SyncProgressDialog
import app.display.AppLogger
import app.display.AppPaths
import app.display.Logger2
import app.display.StorageUtil
import app.exception.ApiException
import app.exception.DatabaseException
import app.exception.DownloadException
import app.exception.ServerException
import app.format.EbookFormat
import oblavel.OblaVelMainFragment
import app.license.BookLicenseChecker
import app.prefs.FirstGuidanceState
import app.prefs.LockSettings
import app.prefs.OwnerType
import app.primary.PrimaryShelf
import app.shelf.RecommendedBookListScreen
import app.shelf.group.GroupShelfFragment
import app.shelf.group.GroupViewSyncFragment
import app.shelf.recent.RecentBookListScreen
import app.storage.BLPreferenceManager
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DownloadManager
import app.storage.PreferenceKey
import app.storage.ShelfKind
import app.toast.ToastManager
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import jp.telbevo.reader.R
import jp.telbevo.reader.control.helper.BookFileHelper
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.EnvironmentModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future

open class BSFragmentActivity : ActivityContext(),
    OnPageMoveListener, ViewerAnimationListener,
    OnEventsFromFragmentListener {

    private var mAdapter: TitleFragmentAdapter? = null
    private var mContentsAcquisitionThread: ContentsAcquisitionThread? = null
    private var mIndicator: PageIndicator? = null
    private var mPrimary: PrimaryShelf? = null
    private var mShelfInstance: BookDatabase? = null
    protected var mSyncProgressDialog: SyncProgressDialog? = null
    private var mReceiver: BroadcastReceiver? = null
    private var mShelfUniqueKey: Long = 0    // 本棚ユニークキー
    private var mTitleID: String? = null        // タイトルID
    private var mVolNo: String? = null       // 巻数
    private var mOrderGroup: String? = null        // 注文グループキー

    // 棚情報
    private var mShelfInfo: ShelfInfo? = null
    protected var mDownloads: ArrayList<DownloadInfo>? = null
    protected var mDownloadInstance: DownloadManager? = null
    private var mContentsAcquisition: Boolean = false
    private val contentsAcquisitionRepository: ContentsAcquisitionRepository
    private var mExecuteContentsId: String? = null
    private var isFormatChangeDialog: Boolean = false
    private var mSyncProgressHandler: Handler? = null
    private var mSyncProgressRunnable: Runnable? = null
    private var mRemoveFreeReadingThread: HashMap<String, RemoveFreeReadingThread>? = null

    private fun startContentsAcquisitionThread() {
        setContentsAcquisitionState(true)
        ToastManager.getInstance().showToast(
            getString(R.string.text_store_acquisition_contents_toast),
            TOAST_ID_ACQUISITION,
            getShelfToastView()
        )
        // Downloads are enabled and pending ones checked before the sync starts, so acquisition
        // sees the current download state.
        CommonEnvironment.enabled = true

        checkDownloadContents()

        invokeSyncStart(10)

        mContentsAcquisitionThread = ContentsAcquisitionThread(0).also {
            it.start()
        }
    }

    /**
     * タイムリミット作品の削除時呼び出されるリスナー
     */
    inner class PositiveTimeLimitClickListener(private val mContentsId: String?) :
        DialogInterface.OnClickListener {
        /**
         * Database and server errors are ignored, so a failed removal leaves the shelf as it was
         * and gives no feedback.
         */
        override fun onClick(di: DialogInterface, which: Int) {
            try {
                AppPaths.deleteBook(
                    BookDatabase.getInstance().getBookTitle(mContentsId),
                    this@BSFragmentActivity
                )
                BookDatabase.getInstance().updateShelfData(mContentsId)
                startRequestUpdateReccomend()
                // Only the bookmark shelf is refreshed immediately because it lists the removed
                // title.
                if (getCurFragment() is DalvoTorScreen) {
                    (getCurFragment() as DalvoTorScreen).onRefresh()
                }
                // アナリティクスのトラッキング
                val bundle = Bundle()
                bundle.putString("select", "expiration")
                AnalyticsTracker.getInstance().logEvent(
                    "remove_content",
                    bundle
                )
                AnalyticsTracker.getInstance().logSimpleEvent(
                    "remove_content_limited"
                )
            } catch (e1: DatabaseException) {
            } catch (e1: ServerException) {
            }
        }
    }

    enum class MAX_CONTENTS_ERROR {
        GREATER_THAN_5000
    }

    companion object {
        private lateinit var TOAST_ID_ACQUISITION: String

        private var mPager: BSFragmentViewPager? = null
    }

    private fun sendShowDownloadProgress(
        fragment: BSFragment,
        contentsId: String,
        shelfId: Int
    ): Boolean {
        if (fragment is AbstractBSBaseFragment) {
            val abstractBaseFragment = fragment as AbstractBSBaseFragment
            if (abstractBaseFragment.getCurShelfID() == shelfId) {
                abstractBaseFragment.showDownloadProgress(contentsId)
                return true
            }
        }
        return false
    }

    private fun sendUpdateDownloadProgress(
        fragment: BSFragment,
        contentsId: String,
        size: Long,
        shelfId: Int
    ): Boolean {
        if (fragment is AbstractBSBaseFragment) {
            val abstractBaseFragment = fragment
            if (abstractBaseFragment is OblaVelMainFragment) {
                if (abstractBaseFragment.isRecentBook(contentsId)
                    || abstractBaseFragment.isRecentAddBook(contentsId)
                ) {
                    abstractBaseFragment.updateDownloadProgress(contentsId, size)
                }
            }
            // A OblaVelMainFragment can receive the update twice, once above for its recent
            // lists and again here when its own shelf ID matches.
            if (abstractBaseFragment.getCurShelfID() == shelfId) {
                abstractBaseFragment.updateDownloadProgress(contentsId, size)
                return true
            } else if (mShelfInfo != null) {
                if (shelfId == mShelfInfo!!.getSampleShelfId()
                    || shelfId == mShelfInfo!!.getRecommendShelfId()
                ) {
                    abstractBaseFragment.updateDownloadProgress(contentsId, size)
                    return true
                }
            }
        }
        return false
    }

    /**
     * ダウンロード情報がある場合、Web側へダウンロード状況を通知する。
     */
    private fun sendWebViewfromDownloadInfo(contentsId: String?) {
        var info: DownloadInfo? = null
        if (mDownloads != null) {
            // The list is locked while searching, so a download entry added or removed on another
            // thread cannot disturb the iteration; the web view is notified after the lock is
            // released.
            synchronized(mDownloads!!) {
                for (downloadinfo in mDownloads!!) {
                    if (contentsId != null && contentsId == downloadinfo.getContentsId()) {
                        info = downloadinfo
                        break
                    }
                }
            }
        }
        // A contents ID with no matching download entry, including a null ID, is reported to the
        // web view as completed.
        if (info != null) {
            sendWebViewDwonloadStarted(contentsId, info!!.getTotalSize(), info!!.getProgressSize())
        } else {
            sendWebViewDwonloadCompleted(contentsId)
        }
    }

    private fun setAnimateContentsId(executeContentsId: String?) {
        mExecuteContentsId = executeContentsId
    }

    private fun setContentsAcquisitionState(acquisition: Boolean) {
        mContentsAcquisition = acquisition
        if (acquisition) {
            contentsAcquisitionRepository.start()
        } else {
            contentsAcquisitionRepository.end()
        }
    }

    private fun shouldShowDotBookViewerChangeInfo(bookTitle: BookTitleModel?): Boolean {
        if (bookTitle == null) {
            return false
        }
        // The notice applies only when the sample or the full file is in DOTBOOK format.
        if (EbookFormat.DOTBOOK != bookTitle.getCurrentSampleFileFormatType() &&
            EbookFormat.DOTBOOK != bookTitle.getCurrentFileFormatType()
        ) {
            return false
        }
        val dotbookViewerChanged = BLPreferenceManager.getInstance().getString(
            "dotbook_viewer_changes",
            "",
            PreferenceKey.VERSION_PREFERENCE
        )
        // An empty stored value means no viewer change date has been saved, so the notice is not
        // shown.
        if (dotbookViewerChanged.isEmpty()) {
            return false
        }
        return bookTitle.isDateRecentOrEqual(dotbookViewerChanged)
    }

    /**
     * コンテンツのダウンロード時にダウンロード状況を表示する
     */
    private fun showDownloadWaitContentsProgress(
        contentsId: String,
        place: ShelfKind,
        shelfId: Int
    ) {
        val fragment = getCurFragment()
        // A sub shelf fragment, or the home or recommended screen for downloads started from home,
        // gets the progress display and the method returns; the group shelf path does not return
        // and goes on to notify the pager fragments as well.
        if (place == ShelfKind.SUBSHELF && ShelfUtil.isSubShelfFragment(fragment)) {
            (fragment as AbstractBSBaseFragment).showDownloadProgress(contentsId)
            return
        }
        // ホーム本棚またはおすすめ本棚
        if (isDownloadPlaceFromHome(place)) {
            if (fragment is OblaVelMainFragment
                || fragment is RecommendedBookListScreen
            ) {
                (fragment as AbstractBSBaseFragment).showDownloadProgress(contentsId)
                return
            }
        }

        // グループ本棚
        if (fragment is GroupShelfFragment || fragment is GroupViewSyncFragment) {
            (fragment as AbstractBSBaseFragment).showDownloadProgress(contentsId)
        }
        val currentFragment = getCurPagerFragment()
        try {
            // 現在表示されているフラグメントに進捗状況を送信
            sendShowDownloadProgress(currentFragment, contentsId, shelfId)

            // 隣接しているフラグメントにも進捗状況を送信
            val offScreenItems =
                mAdapter!!.getOffScreenItems(
                    mPager!!.getCurrentItem(),
                    BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL
                )
            // Adjacent pages kept by the adapter are notified too, so their progress is already
            // correct when the user swipes to them.
            if (offScreenItems != null) {
                for (offScreenFragment in offScreenItems) {
                    sendShowDownloadProgress(offScreenFragment as BSFragment, contentsId, shelfId)
                    // 最近読んだ本、最近追加した本の本棚に送信
                    if (offScreenFragment is OblaVelMainFragment) {
                        if (offScreenFragment.isRecentBook(contentsId)
                            || offScreenFragment.isRecentAddBook(contentsId)
                        ) {
                            (offScreenFragment as AbstractBSBaseFragment).showDownloadProgress(contentsId)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.d()
        }

    }

    /**
     * ロック本棚のコンテンツを開く際、ロック認証ダイアログを表示する
     */
    private fun showLockCertifiedDialog(openType: Int) {
        val fragment = getCurFragment()
        // A group view is closed first and the pager is moved to page 1 so the lock dialog appears
        // over the shelf list and not over a group.
        if (fragment != null && fragment is GroupViewFragmentBase) {
            onBackKeyPressed()
        }
        changeShelfFragment(1)

        val lockShelfController = LockShelfController.getInstance(this)
        lockShelfController.setEventListener(OpenContentsLockCertifiedListener(openType))
        lockShelfController.showDialog(LockShelfController.LOCK_SHELF_TYPE.LOCK_INPUT)
    }

    /**
     * 同期の進捗ダイアログを表示する
     */
    private fun showProgressDialog(titleId: Int, messageId: Int, progressMax: Int) {
        // A dialog that is already showing is kept as is; without this early return a second call
        // would replace the field and leave the first dialog on screen with no reference to
        // dismiss it.
        if (mSyncProgressDialog != null && mSyncProgressDialog!!.isShowing()) {
            return
        }
        mSyncProgressDialog = SyncProgressDialog(
            this@BSFragmentActivity,
            R.style.Theme_MaterialComponents_Hybrid_Light_Dialog
        )

        val titleTextView = TextView(this@BSFragmentActivity)
        titleTextView.setTextAppearance(this, R.style.DialogTitleTextAppearance)
        titleTextView.setTextColor(Color.BLACK)
        val padding = resources.getDimension(R.dimen.common_dialog_padding).toInt()
        titleTextView.setPadding(padding, padding, padding, padding)
        titleTextView.text = getString(titleId)
        mSyncProgressDialog!!.setCustomTitle(titleTextView)
        mSyncProgressDialog!!.setMessage(getString(messageId))
        mSyncProgressDialog!!.setIndeterminate(false)
        mSyncProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        mSyncProgressDialog!!.setMax(progressMax)
        mSyncProgressDialog!!.setCancelable(false)
        mSyncProgressDialog!!.setOnCancelListener(null)
        mSyncProgressDialog!!.show()
        // 進捗数値は非表示にする
        mSyncProgressDialog!!.getProgressNumber().setVisibility(View.GONE)

        // Any runnable left from an earlier dialog is cancelled before a new handler is made, so
        // two dot animations never run against the same dialog field.
        removeSyncProgress()
        mSyncProgressHandler = Handler()
        // タイトル末尾のドットを500ミリ秒ごとに1～3個で繰り返し更新する
        mSyncProgressRunnable = object : Runnable {
            var count: Int = 0

            // Each tick advances count 1→2→3 and then wraps back to 1, so the title shows one to
            // three trailing dots and never none after the first tick; the runnable reposts itself
            // every 500 ms until removeSyncProgress cancels it.
            override fun run() {
                if (count > 2) {
                    count = 1
                } else {
                    count++
                }

                val progressText =
                    getString(R.string.text_store_sync_status_title) + TextUtils.join(
                        "",
                        Collections.nCopies(count, ".")
                    )
                mSyncProgressDialog!!.setCustomTitleText(progressText)

                mSyncProgressHandler!!
                    .postDelayed(mSyncProgressRunnable!!, 500L)
            }
        }
        mSyncProgressHandler!!.postDelayed(mSyncProgressRunnable!!, 500L)
    }

    /**
     * ブックマークマーカーを起動する
     */
    private fun startBookmarkMarker(bookTitle: BookTitleModel): Boolean {
        if (!ShelfUtil.checkLastMember(this@BSFragmentActivity)) {
            return false
        }

        val bookLicenseChecker = BookLicenseChecker(bookTitle.getTitleID(), bookTitle.getVolNo())

        // A time-limited book is not opened; instead a dialog offers to remove it, and false is
        // returned whichever button is pressed.
        if (bookLicenseChecker.isTimeLimited()) {
            val timelimitMessage = ShelfUtil.getTimeLimitMessage(this@BSFragmentActivity)
            val positiveTimeLimitClickListener =
                PositiveTimeLimitClickListener(bookTitle.getContentsID())

            val bClick =
                ShelfDialogClickListener(2)
            val builder = AlertDialogFactory.createBuilder(this@BSFragmentActivity)
            builder.setTitle(R.string.remove_book_title)
            builder.setMessage(Html.fromHtml(timelimitMessage))
            builder.setPositiveButton(
                R.string.remove_btn_label,
                positiveTimeLimitClickListener
            )
            builder.setNegativeButton(R.string.cancel_btn_label, bClick)
            builder.setCancelable(true)
            val dialog = builder.create()
            dialog.show()
            // メッセージ内のリンクをタップ可能にする
            val tvMsg = dialog.findViewById<TextView>(android.R.id.message)
            tvMsg.movementMethod =
                LinkMovementMethod.getInstance()

            return false
        }

        return touchContents(bookTitle, null, true)
    }

    /**
     * ダウンロードを開始する
     */
    private fun startDownload(
        parentIDList: ArrayList<Int>,
        downloadList: ArrayList<BookTitleModel>,
        saveDirPath: String,
        totalSizeList: ArrayList<Long>,
        place: ShelfKind
    ) {
        val downloadListIter = downloadList.iterator()
        val sizeListIter = totalSizeList.iterator()

        val guidanceState = FirstGuidanceState.getInstance()
        if (!guidanceState.loadGuidanceComplete()) {
            guidanceState.stateText = BLPreferenceManager.getInstance().getString(
                "first_guidance_target_title",
                "",
                PreferenceKey.FIRST_GUIDANCE_PREFERNCE
            )
            guidanceState.stateLabel = BLPreferenceManager.getInstance().getString(
                "first_guidance_target_volume",
                "",
                PreferenceKey.FIRST_GUIDANCE_PREFERNCE
            )
        }

        // The two lists are walked in step, so each size stays paired with its title; if one list
        // is longer, its extra entries are left unprocessed.
        while (downloadListIter.hasNext() && sizeListIter.hasNext()) {
            val totalSize = sizeListIter.next()
            val bookTitle = downloadListIter.next()
            val contentsId = bookTitle.getContentsID()
            if (contentsId != null && contentsId.length > 0) {
                checkDownloadInfo(contentsId, bookTitle, totalSize)
            } else {
                // コンテンツIDのないものはリストから外す
                downloadListIter.remove()
                sizeListIter.remove()
            }
        }

        // The list can become empty here because entries without a contents ID were dropped, and
        // in that case no download task is started.
        if (downloadList.isEmpty()) {
            // ダウンロードリストが空の場合処理しない
            return
        }

        val bundle = PreferenceEditor.createBundle("download_dir_path", saveDirPath)
        // The shelf kind is stored by ordinal, so reordering the ShelfKind enum changes what a
        // stored value means when it is read back.
        bundle.putInt("download_start_place", place.ordinal)
        bundle.putString(
            "download_screen_name",
            AnalyticsTracker.getInstance().screenName
        )
        startDownloadThread(downloadList, parentIDList, bundle).execute()
    }

    private fun startDownloadToExternal(
        parentIDList: ArrayList<Int>,
        downloadList: ArrayList<BookTitleModel>,
        totalSizeList: ArrayList<Long>,
        place: ShelfKind
    ) {
        try {
            // If the environment cannot be updated the error is only logged and the download still
            // starts, using the directories that were set before.
            val commonEnvModel: EnvironmentModel = CommonEnvironment.getEnvironmentModel()
            commonEnvModel.setDownloadDir(BookFileHelper.getDownloadsDir(true))
            commonEnvModel.setContentsSaveDir(BookFileHelper.getContentsDir(true))
        } catch (se: ServerException) {
            Logger2.logError(se)
        } catch (ae: ApiException) {
            Logger2.logError(ae)
        }

        // Partly downloaded files are removed on a separate thread, so this runs at the same time
        // as the new download and is not waited for.
        Thread(removeDownloadingFileThread(downloadList, OwnerType.USER)).start()

        val externalRootPath = CommonEnvironment.getExternalRootPath()
        val downloadsDir = BookFileHelper.resourceBundle.getString("downloadsDir")
        val saveDirPath = File(
            StorageUtil.getExternalStorageFile(true),
            externalRootPath + File.separator + downloadsDir
        ).absolutePath

        startDownload(parentIDList, downloadList, saveDirPath, totalSizeList, place)
    }

    private fun startDownloadToInternal(
        parentIdList: ArrayList<Int>,
        downloadList: ArrayList<BookTitleModel>,
        totalSizeList: ArrayList<Long>,
        place: ShelfKind
    ) {
        try {
            val commonEnvModel: EnvironmentModel = CommonEnvironment.getEnvironmentModel()
            commonEnvModel.setDownloadDir(BookFileHelper.getInternalDownloadsDir(this))

            val contentsBooksDir = BookFileHelper.resourceBundle.getString("contentsBooksDir")
            commonEnvModel.setContentsSaveDir(
                File(
                    StorageUtil.getDataDirPath(this), contentsBooksDir
                )
            )
        } catch (se: ServerException) {
            Logger2.logError(se)
        } catch (ae: ApiException) {
            Logger2.logError(ae)
        }

        Thread(removeDownloadingFileThread(downloadList, OwnerType.INTERNAL)).start()

        val saveDir = StorageUtil.getDataDirPath(this)
        val saveDirPath = File(saveDir).absolutePath

        startDownload(parentIdList, downloadList, saveDirPath, totalSizeList, place)
    }

    /**
     * 注文グループのコンテンツをまとめてダウンロードする
     */
    private fun startMultipleDownload(orderGroup: String?) {
        if (orderGroup != null) {
            val list = mShelfInstance!!.getContentsIdListByOrderGroup(orderGroup)
            moveMultipleDownloadShelf(list)
            showMultipleDownloadConfirmDialog(list)
        }
    }

    /**
     * ストアから指定されたコンテンツを開く。ロック本棚にある場合はロック認証を行う
     */
    private fun startOpenContentsFromStore() {
        val primary = mPrimary
        // Opening an order group from the store checks each contents in the group; the lock dialog
        // is shown as soon as one contents is not on a user shelf, and a contents whose shelf
        // lookup fails is skipped.
        if (primary == PrimaryShelf.MULTIPLE_DOWNLOAD_SHELF && mOrderGroup != null) {
            val lockSettings = LockSettings.getInstance()
            lockSettings.load(this)
            if (lockSettings.lockEnabled) {
                val list = mShelfInstance!!.getContentsIdListByOrderGroup(mOrderGroup)
                for (item in list) {
                    val contentsId = item as String
                    try {
                        if (mShelfInfo!!.existUserShelf(mShelfInstance!!.getShelfIdByContentsId(contentsId))) {
                            continue
                        }
                    } catch (de: DatabaseException) {
                        Logger2.logError(de)
                        continue
                    }
                    showLockCertifiedDialog(3)
                    return
                }
            }
            startMultipleDownload(mOrderGroup)
            // The pending request is cleared once handled so the next call does not start the same
            // batch download again.
            mPrimary = PrimaryShelf.NONE
            mOrderGroup = null
        } else if (mTitleID != null && mVolNo != null && primary != PrimaryShelf.NONE && !isFormatChangeDialog) {
            val lockSettings = LockSettings.getInstance()
            lockSettings.load(this)
            // Sample shelf contents are opened without a lock check; for other shelves, -1 means
            // the shelf lookup failed and the contents is opened without a check.
            if (mPrimary != PrimaryShelf.SAMPLE_SHELF && lockSettings.lockEnabled) {
                val shelfId = try {
                    mShelfInstance!!.getShelfIdByTitle(mTitleID, mVolNo)
                } catch (de: DatabaseException) {
                    de.printStackTrace()
                    -1
                }
                if (shelfId != -1 && !mShelfInfo!!.existUserShelf(shelfId)) {
                    showLockCertifiedDialog(2)
                    return
                }
            }
            // Requests that bring up the lock dialog return before refreshShelf; every other path
            // ends with refreshShelf.
            startOpenContents()
        }
        refreshShelf()
    }

    private fun stopDownload(bookTitle: BookTitleModel?) {
        if (bookTitle != null) {
            try {
                mDownloadInstance!!.cancelDownload(bookTitle.getContentsID())
            } catch (se: DownloadException) {
                Logger2.logError(se)
            } catch (de: DatabaseException) {
                Logger2.logError(de)
            } catch (ex: ServerException) {
                Logger2.logError(ex)
            }
        }

    }

    /**
     * Opens or starts updating the BinB contents after checking them in the background.
     */
    private fun tryOpenOrUpdateBinBContents(
        viewerLauncher: AfterReadingLauncher?,
        bookTitle: BookTitleModel?,
        gridMode: Int,
        view: View?,
        type: ViewerTransitionType?
    ) {
        // Without a launcher, a title or a transition type nothing is checked and the contents are
        // neither opened nor updated.
        if (viewerLauncher == null || bookTitle == null || type == null) {
            return
        }
        // The BinB check runs on the IO dispatcher within the activity lifecycle; handle receives
        // either the result or the error, and both are passed on to onBinBContentsChecked.
        lifecycleScope.future(Dispatchers.IO) {
            viewerLauncher.checkBinBContents()
        }.handle { result, error ->
            onBinBContentsChecked(viewerLauncher, view, type, bookTitle, gridMode, result, error)
        }
    }

    /**
     * ダウンロード完了・キャンセルの受け取りを解除する。
     */
    private fun unregisterDownloadCallBack() {
        // Nothing is done when there is no download manager or no pending download entries.
        if (mDownloadInstance == null || mDownloads == null || mDownloads!!.size <= 0) {
            return
        }

        // Only the first entry is handled on each call: its listener is removed and the entry is
        // dropped from mDownloads, so clearing every entry takes one call per download.
        val it = mDownloads!!.iterator()
        if (it.hasNext()) {
            val downloadInfo = it.next()
            try {
                val contentsId = downloadInfo.getContentsId()
                DownloadManager.removeListener(contentsId)
            } catch (e: DownloadException) {
                Logger2.logError(e)
            }

            mDownloads!!.remove(downloadInfo)
        }
    }

    /**
     * 本棚ブロードキャスト受信を解除する
     */
    private fun unregisterShelfReceiver() {
        if (mReceiver == null) {
            return
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException; this is
        // logged and the field is still cleared, so calling this twice is harmless.
        try {
            unregisterReceiver(mReceiver)
        } catch (e: IllegalArgumentException) {
            AppLogger.warning("mReceiver is not registered: " + e.message)
        }

        mReceiver = null
    }

    /**
     * ホーム本棚の本の再表示必要時呼び出し
     *
     * @param position Position number of updated shelf.
     */
    private fun updateHomeBooks(position: Int) {
        // Only the first OblaVelMainFragment found in the adapter is updated; empty positions
        // are skipped.
        for (i in 0 until mAdapter!!.getCount()) {
            val fragment = mAdapter!!.getItem(i) as BSFragment? ?: continue
            if (fragment is OblaVelMainFragment) {
                fragment.updateHomeBooks(position)
                break
            }
        }
    }

    /**
     * リーダー表示後における最近読んだ本一覧再表示
     */
    private fun updateRecentBookListAfterViewer() {
        if (getCurFragment() is RecentBookListScreen) {
            getCurFragment().onRefreshData()
        }
    }

    /**
     * 本棚フラグメントの表示し直し
     */
    private fun updateShelfFragment() {
        // A new adapter replaces the old one so every page is rebuilt, then the indicator is bound
        // to the pager again and other components are told through the broadcast that the shelf
        // changed.
        mAdapter = TitleFragmentAdapter(getSupportFragmentManager(), this)
        mPager!!.setAdapter(mAdapter)

        mIndicator!!.setViewPager(mPager)
        val intent = Intent(this.getPackageName() + "ActionUpdateShelf")
        sendBroadcast(intent)
    }

}
