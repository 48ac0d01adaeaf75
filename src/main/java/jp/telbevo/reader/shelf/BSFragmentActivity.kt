package jp.telbevo.reader.shelf

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

import app.afterreading.DelegateViewer
import app.afterreading.LaunchSource
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerBook

import app.dialog.DialogQueue
import app.dialog.LockScreenFragment
import app.dialog.MessageDialog

import app.storage.DownloadManager
import app.storage.ShelfKind

import app.webpage.ProductDetailFetcher

import repository.ContentsAcquisitionContract
import home.HomeMainFragment
import app.base.ActivityContext
import toast.ui.ToastManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookmarkModel
import jp.telbevo.reader.model.MarkerModel
import jp.telbevo.reader.model.ProductDetailModel
import app.storage.BookDatabase
import app.dialog.CommonDialog
import app.dialog.EditTextDialog
import app.dialog.ViewDialog
import app.dialog.InformationDialog
import app.dialog.ListDialog
import app.dialog.LockScreenDialog
import app.display.AppPaths
import app.display.Logger2
import app.display.ServerConfig
import app.startup.ShelfOrigin
import app.startup.RestartClickListener
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.DownloadSettings
import app.prefs.OwnerType
import app.format.EbookFormat
import app.bookmarkshelf.BookmarkShelfScreen
import app.error.ApiException
import app.error.DatabaseException
import app.error.ResponseException
import app.error.ServerException
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import jp.telbevo.reader.control.helper.BookFileHelper
import java.io.File
import java.io.FilenameFilter
import java.io.IOException
import java.util.ResourceBundle
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.model.DownloadCompleteRecModel
import app.helper.PreferenceEditor
import androidx.core.view.WindowInsetsCompat as WindowInsetsHolder
import freereadseemore.FreeReadBookSeeMoreScreen
import app.storage.AccessErrorHandler
import app.storage.PreferenceManager2
import app.storage.ShelfKind as DownloadPlace
import app.storage.PreferenceKey
import app.storage.ReaderModel
import android.app.KeyguardManager
import android.content.DialogInterface
import java.net.ConnectException as ConnectionException
import app.analytics.AnalyticsTracker
import app.display.DeviceUtil
import app.afterreading.AfterReadingLauncher
import app.afterreading.ViewerTransitionType
import app.prefs.ShelfState
import java.util.Date
import java.util.Objects
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader
import android.app.Activity
import android.graphics.Rect
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.storage.MarlinManager
import app.dialog.ShareDialogFragment
import app.error.ErrorReporter
import app.ui.events.RunnableDispatcher
import app.prefs.SocialShareState
import app.afterreading.OpenAnimationListener
import jp.telbevo.reader.model.BookShelfModel
import jp.telbevo.reader.model.UserPropertyModel
import jp.telbevo.reader.shelf.thumbnail.ThumbnailUtil
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView
import jp.telbevo.reader.worker.FileDeleteWorker
import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.afterreading.OpenSource
import app.display.StringUtil
import app.shelf2.SearchShelfFragment
import app.storage.CommonEnvironment
import app.storage.SortOrder
import downloadedbooks.DownloadedBooksPage
import freereadhistory.FreeReadHistoryFragment
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.alert.AlertDialogFactory
import app.dialog.SyncProgressDialog
import app.display.AppLogger
import app.display.StorageUtil
import app.error.DownloadException
import app.license.BookLicenseChecker
import app.prefs.FirstGuidanceState
import app.prefs.LockSettings
import app.shelf.RecommendedBookListScreen
import app.shelf.group.GroupShelfFragment
import app.shelf.group.GroupViewSyncFragment
import app.shelf.recent.RecentBookListScreen
import java.util.Collections
import jp.telbevo.reader.model.EnvironmentModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewTreeObserver
import app.afterreading.ShelfCategory
import app.display.DateUtil
import app.prefs.HistoryAcquisition
import app.prefs.ShelfRebuildState
import app.storage.ListScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.telbevo.reader.control.helper.ApiHttpClient
import java.util.regex.PatternSyntaxException
import app.afterreading.ShelfType
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.fragment.app.FragmentTransaction
import edithome.ui.ShelfEditHomeFragment
import app.errors.ViewerException
import jp.telbevo.reader.shelf.bar.SortBarController
import jp.telbevo.reader.util.DeviceSizeChecker
import app.onboarding2.BeginnerGuideScreen
import app.prefs.ReadingHistory
import app.prefs.ShelfStorage
import app.shelfedit.ShelfEditSubFragment
import shelf.submenu.ShelfSubMenuScreen
import shelf.FreeBookListFragment
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import app.storage.ResultCallback
import app.dialog.HtmlDialog
import app.util2.AppHelper
import jp.telbevo.reader.main.MainActivity
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.model.HistoryStoreModel
import app.prefs.DisposableAcquisition
import app.storage.FormatState
import app.storage.StoreLoadTask
import app.webpage.CompletionState
import app.editmode.ExitPrompter
import app.prefs.ReadingState
import jp.telbevo.reader.model.EditHomeItem
import app.topbar.ViewModelHost
import androidx.core.view.ViewCompat
import app.storage.LinkType
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.widget.ImageButton
import app.display.PermissionChecker
import app.display.PermissionResult
import app.broadcast.LocalBroadcastRegistrar
import app.guidance.GuidanceManager
import kotlin.Pair as IntentActionKey
import app.analytics.AnalyticsTracker as AnalyticsManager
import android.net.Uri
import android.os.RemoteException
import app.storage.PreferenceManager2 as Preferences
import app.storage.MarlinManager as SessionManager
import app.storage.MarlinState as SessionState
import jp.telbevo.reader.service.toast.ICustomToastService
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity
import jp.telbevo.reader.util.web.WebViewUtil
import unpurchasedsequel.UnPurchasedSequelSeeMoreFragment
import app.display.Logger2 as LogUtil
import app.error.DataException
import jp.telbevo.reader.model.TransferBookmarkModel
import jp.telbevo.reader.model.TransferMarkerModel
import jp.telbevo.reader.service.common.FailureReason
import app.storage.PreferenceManager2 as PreferenceStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.widget.ListView
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity
import java.io.PrintWriter
import java.io.StringWriter
import java.util.LinkedList
import jp.telbevo.reader.dialog.ListDialogScrollView
import jp.telbevo.reader.model.HistoryShelfModel
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import app.storage.CallerSource
import app.storage.DialogType
import app.prefs.RecommendRequest
import app.storage.BookApi
import app.storage.DownloadItem
import repository.SyncRepository
import jp.telbevo.reader.model.NotificationModel
import jp.telbevo.reader.service.synchronization.StoreSyncListener
import config.AppConfig
import app.prefs.GuidanceKind
import app.prefs.PreferenceSource
import app.prefs.RecommendType
import app.prefs.UpdateInfo
import java.text.DateFormat
import java.text.ParseException
import jp.telbevo.reader.model.NotificationItem
import java.util.Calendar
import java.util.TimeZone
import app.storage.LibraryCleanupTask
import jp.telbevo.reader.model.GeneralResponseModel
import app.storage.ManagerBase
import io.buffer.ReadStateTracker
import app.storage.DownloadListener
import app.storage.DownloadSource
import android.os.AsyncTask
import app.error.ServiceException

open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {
    // UI更新用ハンドラ
    var mUiHandler: Handler? = null
    /**
     * Message codes for DLhandler; 2 starts the progress display, 3 clears it.
     */
    private val SHOW_PROGRESS_DOWNLOAD = 2
    private val CLEAR_PROGRESS_DOWNLOAD = 3

    // 最初の同期まで待つ
    private var mNeedFirstSync = false
    private var mSuspendToast = false

    // ビューアー開始可能か？(ビューアー起動中の起動を許さない)
    var mIsViewerReady = true

    protected var mSelectViewMode = 0
    protected var mSelectedViewModeIdx = 0
    var mTitleID: String? = null
    var mVolNo: String? = null
    private var mOrderGroup: String? = null

    /** タスクトップ起動時の追加処理フラグ  */
    var mTopInTaskAction = false

    // (てきすと)ダウンロード開始フラグ、2重ダウンロード抑止用
    var mOpenDlContents: String? = null

    // Push受信時のShelfId
    var mStartPushShelfId = -1

    // ローカルPush受信時のShelfId
    var mPushShelfIdfromDB = 0

    // 現在表示中のシェルフのインデックス
    private var mCurrentShelfIdx = 0

    // 棚情報
    var mShelfInfo: ShelfInfo? = null

    private var mIsEndSearchShelf = false

    /** 最大表示コンテンツ数ダイアログ  */
    var maxContentsErrorDialog: MessageDialog? = null

    private var mPagerIndex = 0

    // フラグメントリスト
    private var mFragmentStack: ArrayList<BSFragment> = ArrayList()

    //--------------------------------------------------
    // ダウンロード情報の共有情報群
    //--------------------------------------------------
    @JvmField protected var mDownloads = ArrayList<DownloadInfo>()
    @JvmField protected var mDownloadTotalSize: Long = 0
    @JvmField protected var mDownloadBooks = ArrayList<BookTitleModel>()
    @JvmField protected var mDownloadShelfId = ArrayList<Int>()

    // ダウンロード中情報保存
    @JvmField protected var mDownloadInstance: DownloadManager? = null
    private var downlodingModel: BookTitleModel? = null
    @JvmField protected var mDownloadingFileSize = ArrayList<Long>()

    // コンテンツ取得スレッドハンドラ
    var mContentsHandler: Handler? = Handler()

    /** サービス利用日の取得中  */
    var mContentsAcquisition = false
    private val contentsAcquisitionRepository: ContentsAcquisitionContract =
        org.koin.java.KoinJavaComponent.get<ContentsAcquisitionContract>(ContentsAcquisitionContract::class.java) as ContentsAcquisitionContract

    /**
     * -1 means no page move is in progress.
     */
    private var mMovingPageIdx = -1

    private var mReadSampleContents: ViewerBook? = null

    /** スタックFragmentから戻ってきた時アクション  */
    private var mNeedRefreshShelfForStackFragment = false

    private var mStartSync = false

    private var mKeyEnabled = true

    private var mTouchEnabled = true

    var mDelegateViewer: DelegateViewer? = null

    private var mExecuteContentsId = ""

    private var mIsMoveNext = true

    /** 購入非同期リクエスト処理中  */
    var isRequestAction = false

    private var mDetailModel: ProductDetailModel? = null

    private var mDetail: ProductDetailFetcher? = null

    private var isStartForBrowserForDL = false

    private var isOpenContentsAfterEndSync = false

    private var isFirstGuidance = false

    /** 象限の正しくないダイアログ  */
    protected var mArrayDialog: DialogQueue? = null

    // 初回起動フラグ
    private var mStartUp = true

    // [Bookshelf] / [Storeshelf] のボタン選択状態
    var mBookshelfActiveFlg = true

    //フォーマットチェンジダイアログ表示フラグ
    private var isFormatChangeDialog = false

    // フォーマット変更のダイアログを選択したあとに、次に選択した本を開く、フラグ
    var isStartNextBook = false

    var mIsScreenOn = true

    // ビューワー起動カウント
    var startViewerToViewer = 0
    /**
     * Cap on how many characters of a push message title are used.
     */
    private val MSG_PUSH_MAX_TITLE_LEN = 10

    private var mCallBackUrl: String? = null

    // storeへ遷移するためのフラグ
    private var isStartToStoreCallBack = false

    private var mOneTimeTokenStatus: String? = null

    /**
     * what codes for fragment control: 1 adds a fragment, 2 removes all of them.
     */
    val WHAT_ADD_FRAGMENT = 1
    val WHAT_REMOVEALL_FRAGMENT = 2

    var mFragmentControl: FragmentControlClass? = FragmentControlClass()

    var mWebViewDLId: String? = null
    var mWebViewDLType: Int = 0

    // ホームシェルフチュートリアルフラグ
    private var mHomeTutorial: Boolean = false

    // しおりの操作
    private var mBookmarkModel: BookmarkModel? = null
    private var mMarkerModel: MarkerModel? = null

    // ライブラリ削除(個別)
    var mRemoveContentsThread: Thread? = null

    // ライブラリ削除(全件)
    var mRemoveAllContentsThread: Thread? = null

    private var mViewerExitMessage = false

    /**
     * -1 means no item was recorded before suspending.
     */
    private var mBeforeSuspendItem = -1

    private var mIsRestart: Boolean = false

    private var mCouponFrom: LaunchSource? = null

    private var mIsViewerChangingConfig = false

    /**
     * Date format for the recent list; the year, month and day markers are part of the pattern, so
     * output reads like 2024年01月05日.
     */
    var sdfRecentList = SimpleDateFormat("yyyy年MM月dd日")

    // for firebase analytics
    var mFirebaseScreenName: String? = null

    private var mSyncProgressHandler: Handler? = null
    private var mSyncProgressRunnable: Runnable? = null
    private var mDispWidth = 0

    /** ロック画面に表示するフラグメント  */
    private var mLockScreenFragment: LockScreenFragment? = null
    var mNativeAfterReading = false

    private var mRemoveFreeReadingThread = HashMap<String, RemoveFreeReadingThread>()
    private var mIsAcountChange: Boolean = false

    private var mGroupActionFromStore = GROUP_ACTION.DEFAULT

    private var mHandlerIgnoreEvent: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // what 0 blocks both key and touch input, what 1 restores both; any other code
                // falls through to the default handling.
                0 -> {
                    mKeyEnabled = false
                    mTouchEnabled = false
                }
                1 -> {
                    mKeyEnabled = true
                    mTouchEnabled = true
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    // タスクの先頭になるまで待ってからコンテンツ取得を投げる
    private val topInTaskHandler: Runnable =
        Runnable {
            // Spins on this thread without sleeping until ShelfUtil.isTopInTask returns exactly 1;
            // any other value keeps the loop going, and only then is getContents posted to
            // mContentsHandler.
            while (ShelfUtil.isTopInTask(this@BSFragmentActivity) != 1) {}
            mContentsHandler?.post(getContentsHandler)
        }

    private val isTopInTaskHandler: Runnable = Runnable {isTopInTaskCheck()}

    private val getContentsHandler: Runnable = Runnable {getContents()}

    private var mPostRefreshShelfRunnable: Runnable? = Runnable {refreshShelf()}

    private var mPostRefreshShelFragmentfRunnable: Runnable? = Runnable {restructShelfForCurrentFragment()}

    private var mPostRefreshRecentShelf: Runnable? = Runnable {updateAllHomeBooks()}

    private var mPostRefreshHome: Runnable? = Runnable {
        val pagerAdapter = mAdapter
        if (pagerAdapter != null) {
            for (i in 0 until pagerAdapter.count) {
                // Stops at the first HomeMainFragment found; any later home shelf page in the
                // adapter is not refreshed.
                val baseFragment: BSFragment? = pagerAdapter.getItem(i) as BSFragment?
                if (baseFragment != null && baseFragment is HomeMainFragment) {
                    baseFragment.updateHomeBooksAll()
                    break
                }
            }
        }
    }

    private var mPostRefreshLockShelFragmentfRunnable: Runnable? = Runnable {resetShelfAndRefresh()}

    private var mPostRefreshShelLocalPushRunnable: Runnable? = Runnable {restructShelfForPushShelf()}

    //--------------------------------------------------
    // ダイアログ
    //--------------------------------------------------
    private var mPostNoticeDialogRunnable: Runnable? = null

    private var mPostVersionUpDialogRunnable: Runnable? = null

    private var mPostReleaseNoteDialogRunnable: Runnable? = null

    private var mPostSelectUseDataDialogRunnable: Runnable? = null

    private var mPostNetworkErrorDialogRunnable: Runnable? = null

    private var mPostUpdateDownLoadShelfIdRunnable: Runnable? = null

    private var mPostSocialShareDialogRunnable: Runnable? = null

    private var mPostCopySampleShelfRunnable: Runnable? = null

    private var mPostCallBackWebViewRunnable: Runnable? = null

    private val startOpenContentsRunnable: Runnable = Runnable {
        try {
            // Always opens the first queued shelf id; an empty list throws, and that exception,
            // like any other from opening, is swallowed so the posted runnable ends quietly.
            this@BSFragmentActivity.openContentsFromLocalPush(mDownloadShelfId[0])
        } catch (e: Exception) {
        }
    }

    //
    // Handler for download
    //
    var DLhandler: Handler? = object : Handler() {
        // Overrides dispatchMessage rather than handleMessage, so both download cases run first
        // and super.dispatchMessage still runs afterwards for every message, including unknown
        // what codes.
        override fun dispatchMessage(msg: Message) {
            val contents: BookTitleModel?
            when (msg.what) {
                SHOW_PROGRESS_DOWNLOAD -> {
                    contents = msg.obj as BookTitleModel?
                    // Start Downloading
                    val downloadPlaceIdx = msg.arg1
                    // arg1 carries a ShelfKind ordinal; a value outside the enum's range throws
                    // ArrayIndexOutOfBoundsException here, before any progress is shown.
                    val downloadPlace = ShelfKind.values()[downloadPlaceIdx]
                    if (contents != null) {
                        showDownloadWaitContentsProgress(contents.contentsID, downloadPlace, msg.arg2)
                        // A title bound for the viewer shelf takes precedence; the web view
                        // download broadcast is only sent when the viewer check fails.
                        if (isSendViewerShelf(contents.titleID) == true) {
                            val downloadAction = this@BSFragmentActivity.packageName + "ActionShelfToViewerShelf"
                            val it = Intent(downloadAction)
                            // shelf_action 1 marks a download start, 2 (sent on clear) marks its
                            // end, so a receiver can tell the two broadcasts for the same
                            // contents_id apart.
                            it.putExtra("shelf_action", 1)
                            val b = Bundle()
                            b.putString("contents_id", contents.contentsID)
                            b.putInt("download_start_place", downloadPlace.ordinal)
                            // msg.arg2 is the shelf id the download belongs to; it is forwarded
                            // unchanged with the place ordinal.
                            b.putInt("download_shelf_id", msg.arg2)
                            it.putExtras(b)
                            sendBroadcast(it)
                        } else if (isSendWebViewDialog(getWebViewDLId(contents.contentsID, msg.arg2))){
                            val downloadAction = this@BSFragmentActivity.packageName + "ActionShelfToWebViewDownload"
                            val it = Intent(downloadAction)
                            // webview_download_action 3 is sent on start and 4 on clear for the
                            // same contents_id.
                            it.putExtra("webview_download_action", 3)
                            val b = Bundle()
                            b.putString("contents_id", contents.contentsID)
                            it.putExtras(b)
                            sendBroadcast(it)
                        }
                    }
                }
                CLEAR_PROGRESS_DOWNLOAD -> {
                    contents = msg.obj as BookTitleModel?
                    val curFragment = getCurFragment()
                    if (curFragment is AbstractBSBaseFragment) {
                        // contents is force-unwrapped here, so a CLEAR message with a null obj
                        // throws before the later null checks are reached.
                        curFragment.clearDownloadProgress(contents!!.contentsID)
                    }
                    // mPager and adapter must already be set when a CLEAR message arrives, or this
                    // throws.
                    val getPos = mPager!!.currentItem
                    // Off-screen pages keep their own progress views, so home shelf pages showing
                    // the contents as recent or recently added are cleared too, not just the
                    // current fragment.
                    val pagePool = mAdapter!!.getOffScreenItems(getPos, BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL)
                    if (pagePool != null) {
                        for (fragment in pagePool) {
                            if (fragment is HomeMainFragment) {
                                val homeFragment = fragment as HomeMainFragment
                                if (homeFragment.isRecentBook(contents!!.contentsID)
                                        || homeFragment.isRecentAddBook(contents!!.contentsID)) {
                                    (fragment as AbstractBSBaseFragment).clearDownloadProgress(contents!!.contentsID)
                                }
                            }
                        }
                    }

                    if (contents != null && isSendViewerShelf(contents!!.titleID) == true) {
                        val downloadAction = this@BSFragmentActivity.packageName + "ActionShelfToViewerShelf"
                        val it = Intent(downloadAction)
                        it.putExtra("shelf_action", 2)
                        val b = Bundle()
                        b.putString("contents_id", contents!!.contentsID)
                        b.putInt("download_shelf_id", msg.arg2)
                        it.putExtras(b)
                        sendBroadcast(it)
                    } else if (contents != null && isSendWebViewDialog(getWebViewDLId(contents!!.contentsID))) {
                        val downloadAction = this@BSFragmentActivity.packageName + "ActionShelfToWebViewDownload"
                        val it = Intent(downloadAction)
                        it.putExtra("webview_download_action", 4)
                        val b = Bundle()
                        b.putString("contents_id", contents!!.contentsID)
                        it.putExtras(b)
                        sendBroadcast(it)
                    }
                }

            }
            super.dispatchMessage(msg)
        }
    }

    private var mRemoveContentsHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Clears the reference to the single-contents removal thread before the completion
            // toast, so a later removal starts from a null thread field.
            mRemoveContentsThread = null
            // The toast is shown for 2000 ms, whatever the message contents.
            ToastManager.getInstance().showDuration(getString(R.string.remove_contents_end), false, 2000)
        }
    }

    companion object {
        /**
         * The pager and the error strings live in the companion, so every instance of this
         * activity shares them.
         */
        private var mPager: BSFragmentViewPager? = null
        val resources: ResourceBundle = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources")

        // Intent Action
        @JvmField
        val ACTION_ACOUNTCHANGE: String = BSFragmentActivity::class.java.getPackage().name + " acount change"

        /**
         * Any failure while clearing thumbnails is ignored so that the flags below are still
         * reset.
         */
        private fun clearThumbnailsAndResetFlags() {
            try {
                ThumbnailLoader.getInstance().removeAll()
            } catch (e: Exception) {
            }
            ShelfState.setRestartAppDialog(false)
            ShelfState.setMultiWindowMode(0)
        }

        private val TOAST_ID_ACQUISITION: String = ContentsAcquisitionThread::class.java.simpleName

        fun getStartPushShelfId(activity: BSFragmentActivity) = activity.mStartPushShelfId

        @JvmStatic
        fun openLocalPushContents(n: Int, activity: BSFragmentActivity) {
            activity.openContentsFromLocalPush(n)
        }

        fun getSyncProgressHandler(activity: BSFragmentActivity) = activity.mSyncProgressHandler

        fun getSyncProgressRunnable(activity: BSFragmentActivity) = activity.mSyncProgressRunnable

        fun runOnCreateCallback(activity: BSFragmentActivity) {
            activity.resetShelfFragmentTask()
        }

        fun runMemberCheckCallback(activity: BSFragmentActivity, requestCode: Int,
                                          name: String, value: ReaderModel, `object`: Any?) {
            activity.onMemberCheckResult(requestCode, name, value, `object`)
        }

        @JvmStatic
        fun runUpdateHistoryFreeReadOnly(activity: BSFragmentActivity) {
            activity.runUpdateHistoryFreeReadOnly()
        }

        fun showSocialShareDialog(activity: BSFragmentActivity, userProperty: UserPropertyModel?) {
            activity.postSocialShareDialog(userProperty!!)
        }

        fun updateDownloadShelfId(activity: BSFragmentActivity) {
            activity.postUpdateDownLoadShelfId()
        }

        // The Java dispatch classes (ActivityDispatchRunnable, BSFragmentDialogTask, ShelfDispatchRunnable,
        // the dialog click listeners, ActivityResultCombiner, ShelfCallbackDelegate) reach the activity here.
        @JvmStatic fun runOnResumeRefresh(activity: BSFragmentActivity) = activity.refreshShelfWithLog()
        @JvmStatic fun runPostUpdateDownLoadShelfId(activity: BSFragmentActivity) = activity.updateDownloadShelfId()
        @JvmStatic fun runCurRefreshShelf(activity: BSFragmentActivity) = activity.refreshCurFragmentTask()
        @JvmStatic fun runUpdateDownloadBooksShelfOnly(activity: BSFragmentActivity) = activity.runUpdateDownloadBooksShelfOnly()
        @JvmStatic fun runRefreshCallback(activity: BSFragmentActivity) = activity.sendScreenTask()
        @JvmStatic fun runDeferredAction(activity: BSFragmentActivity) = activity.requestActionFromStoreTask()
        @JvmStatic fun runIsTopInTaskCheck(activity: BSFragmentActivity) = activity.isTopInTaskCheck()
        @JvmStatic fun runGetContents(activity: BSFragmentActivity) = activity.getContents()
        @JvmStatic fun runPostRefreshShelf(activity: BSFragmentActivity) = activity.refreshShelf()
        @JvmStatic fun runPostRefreshShelFragment(activity: BSFragmentActivity) = activity.restructShelfForCurrentFragment()
        @JvmStatic fun runRecentShelfRefresh(activity: BSFragmentActivity) = activity.updateAllHomeBooks()
        @JvmStatic fun runDeferredShelfAction(activity: BSFragmentActivity) = activity.startOpenContentsFromStoreRetry()
        @JvmStatic fun runRefreshNeighborShelf(activity: BSFragmentActivity) = activity.refreshNeighborShelfTask()
        @JvmStatic fun runOpenContentsFromBrowser(activity: BSFragmentActivity) = activity.openContentsFromBrowserTask()
        @JvmStatic fun runOnResumeTask(activity: BSFragmentActivity) = activity.restartShelfTask()
        @JvmStatic fun runSocialShareDialog(activity: BSFragmentActivity, user: UserPropertyModel?) = activity.handleSocialShareUser(user)
        @JvmStatic fun postMaxContentsError(activity: BSFragmentActivity, error: MAX_CONTENTS_ERROR) = activity.showMaxContentsError(error)
        @JvmStatic fun showFirstMessageDialog(activity: BSFragmentActivity, code: Int, message: String?, listener: DialogInterface.OnClickListener?) =
            activity.postCallBackWebViewTask(code, message, listener)
        @JvmStatic fun showSecondMessageDialog(activity: BSFragmentActivity, code: Int, message: String?, listener: DialogInterface.OnClickListener?) =
            activity.showNetworkErrorDialogTask(code, message, listener)
        @JvmStatic fun onResumeConfirmSecond(activity: BSFragmentActivity, state: ShelfState, dialog: DialogInterface, which: Int) =
            activity.onBookshelfGuideSignUp(state, dialog, which)
        @JvmStatic fun onResumeConfirmFirst(activity: BSFragmentActivity, state: ShelfState, dialog: DialogInterface, which: Int) =
            activity.onBookshelfGuideClose(state, dialog, which)
        @JvmStatic fun onForcedTerminationConfirm(activity: BSFragmentActivity, dialog: DialogInterface?, which: Int) =
            activity.onForcedTerminationClick(dialog, which)
        @JvmStatic fun onMultipleDownloadConfirm(activity: BSFragmentActivity, dialog: DialogInterface?, which: Int) =
            activity.onMultipleDownloadConfirm(dialog, which)
        @JvmStatic fun onBookDialogClick(activity: BSFragmentActivity, launcher: AfterReadingLauncher, book: BookTitleModel, mode: Int,
                                         view: View?, type: ViewerTransitionType, dialog: DialogInterface, which: Int) =
            activity.onTouchThumbnailConfirmed(launcher, book, mode, view, type, dialog, which)
        @JvmStatic fun handleOpenOrUpdateResult(mode: Int, view: View?, type: ViewerTransitionType, launcher: AfterReadingLauncher,
                                                notBinB: Boolean?, error: Throwable?, book: BookTitleModel, activity: BSFragmentActivity): Any? {
            activity.runTryOpenOrUpdateBinBContents(launcher, view, type, book, mode, notBinB, error)
            return null
        }
        @JvmStatic fun applyWindowInsets(activity: BSFragmentActivity, view: View, insets: WindowInsetsHolder) =
            activity.onCreateApplyInsets(view, insets)
        @JvmStatic fun callShowProgressDialog(activity: BSFragmentActivity) = activity.showProgressDialog(
            R.string.text_store_sync_status_title, R.string.BLShelf_dialog_message_ShleRestore, ShelfRebuildState.REBUILD_END.getValue())
        @JvmStatic fun isAppInForeground(activity: BSFragmentActivity) = activity.isAppForeGround
        @JvmStatic fun callDoRefreshRecommendList(fragment: BSFragment) = (fragment as RecommendedBookListScreen).onRefresh()

        /** The max-contents error dialog's button only closes it. */
        @JvmStatic fun onFirstDialogClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

        /** The time-limit dialog's cancel button leaves the book as it is. */
        @JvmStatic fun onSecondDialogClick(dialog: DialogInterface?, which: Int) {
        }

        var DATE_EXCEEDED: String? = null
        var FORMAT_CODE_ERR: String? = null
        var OPEN_VIEWER_ERR: String? = null
    }

    private var mAdapter: TitleFragmentAdapter? = null

    protected var mBinBFormatChangeConfirmDialog: CommonDialog? = null

    @JvmField protected var mConfirmDialog: CommonDialog? = null

    @JvmField protected var mEditCheckDialog: ViewDialog? = null

    @JvmField protected var mEditDialog: EditTextDialog? = null

    /** 各種ダイアログ  */
    @JvmField protected var mErrorDialog: MessageDialog? = null

    @JvmField protected var mInformationDialog: InformationDialog? = null

    @JvmField protected var mListDialog: ListDialog? = null

    /** 起動元  */
    var mPrimary: ShelfOrigin? = null

    var mShelfInstance: BookDatabase? = null

    /** ビューアの起動可否  */
    var mCanStartViewer = true

    private var isScrolling = false

    /** ロック画面ダイアログ  */
    private var mLockScreen: LockScreenDialog? = null

    private var mBackToHomeAnimation: BackToHomeAnimation? = null

    private var mIsDownloadFromViewerReq = false

    private var mIndicator: PageIndicator? = null

    protected var mSyncProgressDialog: SyncProgressDialog? = null

    private var mReceiver: BroadcastReceiver? = null

    var mShelfUniqueKey: Long = 0    // 本棚ユニークキー

    protected var mViewMode: STATUS? = null

    private var mShelfToastView: ViewGroup? = null

    protected var mHtmlDialog: HtmlDialog? = null

    /** 購入非同期処理  */
    private var mStoreState: CompletionState? = null

    /** 書棚同期タスク  */
    private var mSyncTask: ShelfSyncTask? = null

    /** ビューアの終了状態  */
    private var isEndViewer = false

    private var doubleBackToExitDelegate: ExitPrompter? = null

    private var isStartToStore: Boolean = false

    /**
     * Pops one entry off the fragment manager's back stack and keeps mFragmentStack in step with
     * it. Returns false only when the back stack is empty or popping throws. It returns true even
     * when nothing could be reactivated.
     */
    private fun backFragmentToStack(activeType: Int): Boolean {
        val fragmentManager: FragmentManager = getSupportFragmentManager()
        if (fragmentManager.backStackEntryCount > 0) {
            try {
                fragmentManager.popBackStack()
                // mFragmentStack mirrors the back stack, so its last element is the fragment that
                // was just popped. It is told it is leaving before it is dropped from the list.
                if (mFragmentStack.size > 0) {
                    mFragmentStack[mFragmentStack.size - 1].onRemoveFragment()
                    mFragmentStack.removeAt(mFragmentStack.size - 1)
                    // If a stacked fragment is still underneath, it becomes active again.
                    // Otherwise focus goes back to the pager page that is currently selected.
                    if (mFragmentStack.size > 0) {
                        val fragment: BSFragment? = mFragmentStack[mFragmentStack.size - 1]
                        if (fragment != null) {
                            fragment.onActive(activeType)
                            return true
                        }
                    } else {
                        val adapter: BSFragmentPagerAdapter? = this.mAdapter
                        if (adapter != null) {
                            val pager: ViewPager? = BSFragmentActivity.mPager
                            if (pager != null) {
                                val item: Fragment = adapter.getItem(pager.currentItem)
                                if (item is BSFragment) {
                                    // type 2 is reported to the pager's fragment as type 5
                                    val resumeType = if (activeType == 2) 5 else activeType
                                    item.onActive(resumeType)
                                }
                            }
                        }
                    }
                }
                return true
            } catch (e: Exception) {
                Logger2.error(e)
                return false
            }
        }
        return false
    }

    /**
     * Refuses a second information dialog while one is already showing. Also refuses when a
     * sub-shelf fragment is in front.
     */
    private fun canShowInformationDialog(): Boolean {
        val informationDialog = this.mInformationDialog
        if (informationDialog != null && informationDialog.isShowing()) {
            return false
        }
        return !ShelfUtil.isSubShelfFragment(getCurFragment())
    }

    /**
     * Cancels every dialog that is currently showing, then clears all the references. A dialog
     * that is held but not showing is dropped without being cancelled.
     */
    fun cancelDialog() {
        val errorDialog = this.mErrorDialog
        if (errorDialog != null && errorDialog.dialog.isShowing) {
            errorDialog.cancel()
            // The toast tagged with ShelfSyncTask's class name is withdrawn together with the
            // error dialog.
            ToastManager.getInstance().hide(ShelfSyncTask::class.java.simpleName)
        }
        val confirmDialog = this.mConfirmDialog
        if (confirmDialog != null && confirmDialog.dialog.isShowing) {
            confirmDialog.cancel()
        }
        val listDialog = this.mListDialog
        if (listDialog != null && listDialog.dialog.isShowing) {
            val dialog: Dialog? = listDialog.dialog
            if (dialog != null) {
                dialog.cancel()
            }
        }
        val lockScreenDialog: Dialog? = this.mLockScreen
        if (lockScreenDialog != null && lockScreenDialog.isShowing) {
            lockScreenDialog.cancel()
        }
        val informationDialog = this.mInformationDialog
        if (informationDialog != null && informationDialog.isShowing()) {
            informationDialog.dialog.cancel()
        }
        val editTextDialog = this.mEditDialog
        if (editTextDialog != null && editTextDialog.dialog.isShowing) {
            editTextDialog.dialog.cancel()
        }
        val viewDialog = this.mEditCheckDialog
        if (viewDialog != null && viewDialog.dialog.isShowing) {
            viewDialog.dialog.cancel()
        }
        val dialogQueue = this.mArrayDialog
        // Only the head of the queue can be on screen, so only that one is cancelled. The rest of
        // the queue is discarded, unshown.
        if (dialogQueue != null && dialogQueue.isHeadShowing()) {
            val dialogs = dialogQueue.dialogs
            if (dialogs.size > 0 && dialogs[0] != null) {
                (dialogs[0] as AlertDialog).cancel()
            }
            dialogs.clear()
        }
        val formatChangeDialog = this.mBinBFormatChangeConfirmDialog
        if (formatChangeDialog != null && formatChangeDialog.dialog.isShowing) {
            formatChangeDialog.cancel()
        }
        this.mErrorDialog = null
        this.mConfirmDialog = null
        this.mListDialog = null
        this.mLockScreen = null
        this.mInformationDialog = null
        this.mEditDialog = null
        this.mEditCheckDialog = null
        this.mArrayDialog = null
        this.mBinBFormatChangeConfirmDialog = null
    }

    /**
     * Adds a download entry for contentsId unless one with the same id is already in mDownloads. A
     * duplicate id is ignored.
     */
    fun checkDownloadInfo(contentsId: String, bookTitleModel: BookTitleModel, fileSize: Long) {
        val size = bookTitleModel.getSize().toInt()
        val contentsLength: Long? = bookTitleModel.getContentsLength()
        val titleID = bookTitleModel.getTitleID()
        // The expected size is the contents length when it is known and positive, otherwise
        // getSize(). Both are narrowed to Int, so values above Int.MAX_VALUE wrap.
        val downloadSize = if (contentsLength != null && contentsLength > 0L) contentsLength.toInt() else size
        // The duplicate check and the insert run under one lock on mDownloads. This stops two
        // callers from both missing the id and both adding it.
        synchronized(this.mDownloads) {
            val count = this.mDownloads.size
            var i = 0
            while (i < count) {
                val info = this.mDownloads[i]
                i++
                if (info.getContentsId() == contentsId) {
                    return
                }
            }
            setDownloadInfo(this.mDownloads, contentsId, downloadSize, fileSize, titleID)
        }
    }

    /**
     * Returns false when a confirmation dialog was shown, so the download waits for the user's
     * answer. Returns true when the download can go ahead at once.
     */
    private fun confirmDownload(bookTitleModel: BookTitleModel, shelfKind: ShelfKind): Boolean {
        if (isDisplayConfirmDownload(bookTitleModel)) {
            this.mConfirmDialog = android.support.v4.media.session.a_2.x(this, 2131821084,
                    String.format(getString(2131821086), bookTitleModel.getContentsName(), ShelfUtil.getUnit(bookTitleModel.getSize())),
                    2131820625, 2131820627, 2131820626,
                    confirmDownloadListener(this.mDownloadBooks, this.mDownloadShelfId, this.mDownloadTotalSize, this.mDownloadingFileSize, shelfKind),
                    confirmDownloadListener(this.mDownloadBooks, this.mDownloadShelfId, this.mDownloadTotalSize, this.mDownloadingFileSize, shelfKind),
                    confirmDownloadListener(this.mDownloadBooks, this.mDownloadShelfId, this.mDownloadTotalSize, this.mDownloadingFileSize, shelfKind),
                    true,
                    android.support.v4.media.session.a_2.M(isSendDialogBroadcast(bookTitleModel), 2131821086, bookTitleModel))
            return false
        }
        return true
    }

    /**
     * Handles the answer to the format-change dialog. which follows the AlertDialog button
     * constants: -2 is the negative button and -1 the positive one. Any other value only reopens
     * the thumbnail.
     */
    private fun confirmFormatChangeOnClick(which: Int, bookTitleModel: BookTitleModel, view: View?, shelfId: Int) {
        val formatUndefined = bookTitleModel.getCurrentFileFormatType() == EbookFormat.UNDEFINED
        // On the negative button, the pending open request is cleared and the book is set up to be
        // downloaded again from scratch.
        if (which == -2) {
            this.mPrimary = ShelfOrigin.NONE
            this.mTitleID = null
            this.mVolNo = null
            this.mOpenDlContents = null
            // An UNDEFINED current format means the sample file is the one in play. In that case
            // the full book file is left in place, and only the sample fields are reset further
            // down.
            if (!formatUndefined) {
                AppPaths.deleteBookFiles(bookTitleModel, getApplicationContext())
            }
            // A database or server failure here is only logged. The redownload still goes ahead
            // using the in-memory model.
            try {
                BookDatabase.getInstance().loadTitleMap(bookTitleModel.getContentsID())
                bookTitleModel.setStatus(BookTitleModel.STATUS.STATUS_NORMAL)
            } catch (e: DatabaseException) {
                Logger2.error(e)
            } catch (e: ServerException) {
                Logger2.error(e)
            }
            if (!formatUndefined) {
                bookTitleModel.setFileRedownloadAlertStatus(1)
                bookTitleModel.setDownloadFileFormatType(EbookFormat.UNDEFINED)
                bookTitleModel.setDownloadFileLastModified(null)
            } else {
                bookTitleModel.setSampleFileRedownloadAlertStatus(1)
                bookTitleModel.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED)
                bookTitleModel.setSampleDownloadFileLastModified(null)
            }
            BookDatabase.getInstance().updateVolumeDownloadInfo(bookTitleModel)
            updateBookStatusShelfs(bookTitleModel.getContentsID())
            clickToDownload(bookTitleModel, shelfId, getDownloadPlaceToThumbView(view))
            val curFragment = getCurFragment()
            if (curFragment is BookmarkShelfScreen) {
                curFragment.closeBookmarkShelf()
            }
        } else {
            if (which == -1) {
                // The positive button only marks the alert as seen, for the full or the sample
                // file, so it is not asked again. The book then opens as it is.
                if (!formatUndefined) {
                    bookTitleModel.setFileRedownloadAlertStatus(1)
                } else {
                    bookTitleModel.setSampleFileRedownloadAlertStatus(1)
                }
                BookDatabase.getInstance().updateVolumeDownloadInfo(bookTitleModel)
            }
            onTouchThumbnail(bookTitleModel, view, shelfId)
        }
        // Reset on every path so that another format-change dialog can be shown later.
        this.isFormatChangeDialog = false
    }

    /**
     * Shows the next queued notification only for a correctly signed-in account. Otherwise the
     * queue is dropped. isFirstGuidance is cleared only once there is no queue left.
     */
    private fun continueTutorial() {
        val dialogQueue = this.mArrayDialog
        if (dialogQueue != null) {
            if (AccountInfo.INSTANCE.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
                showNotificationMessage(dialogQueue)
                return
            }
            this.mArrayDialog = null
            return
        }
        this.isFirstGuidance = false
    }

    private fun createReviewUrl(titleId: String, volNo: String): String {
        val protocol = BSFragmentActivity.resources.getString("protocolHttps").trim()
        val host = ServerConfig.getInstance().getStoreHost().trim()
        val separator = File.separator
        return protocol + "://" + host + separator + BSFragmentActivity.resources.getString("storeBuyURL").trim() + separator +
                BSFragmentActivity.resources.getString("buyURLTitle").trim() + separator + titleId + separator +
                BSFragmentActivity.resources.getString("buyURLVol").trim() + separator + volNo
    }

    /**
     * Deletes the plain files directly under filesDir that end in .lvf or .zbf. Directories are
     * skipped even when their names match.
     */
    fun deleteXMDFTrash() {
        val filesDir = getFilesDir()
        if (filesDir.exists()) {
            val listFiles: Array<File>? = filesDir.listFiles(object : FilenameFilter {
                private val FILTER_KEYWORD_LVF = ".lvf"
                private val FILTER_KEYWORD_ZBF = ".zbf"

                override fun accept(dir: File, name: String): Boolean {
                    if (File(dir, name).isDirectory) {
                        return false
                    }
                    return name.endsWith(FILTER_KEYWORD_ZBF) || name.endsWith(FILTER_KEYWORD_LVF)
                }
            })
            // listFiles returns null when the directory cannot be read, so nothing is deleted in
            // that case.
            if (listFiles != null) {
                for (i in listFiles.indices) {
                    listFiles[i].delete()
                    listFiles[i].name
                    Logger2.debug()
                }
            }
        }
    }

    /**
     * Reports a completed download to the store, and only for DCF-DRM titles. For any other DRM
     * type, or when the title lookup fails, it returns null.
     */
    private fun downloadCompleteRecToServer(contentsId: String, downloadType: Int): DownloadCompleteRecModel? {
        Logger2.debug()
        var sampleFlag = 0
        var downloadCompleteRecModel: DownloadCompleteRecModel? = null
        var promoFlag = 0
        var bookTitle: BookTitleModelSmall? = null
        try {
            bookTitle = BookDatabase.getInstance().getBookTitle(contentsId)
            // downloadType 6 is sent as promo_flg=1. Every other type is sent as 0.
            promoFlag = if (downloadType == 6) 1 else 0
            bookTitle!!.getTitleID()
            bookTitle.getVolNo()
            val isInSampleShelf = BookDatabase.getInstance().isInSampleShelf(contentsId)
            val isInRecommendShelf = BookDatabase.getInstance().isInRecommendShelf(contentsId)
            // A title found in the sample shelf or the recommend shelf is reported with
            // sample_flg=1.
            if (isInSampleShelf || isInRecommendShelf) {
                sampleFlag = 1
            }
        } catch (e: DatabaseException) {
            Logger2.error(e)
        }
        Logger2.debug()
        try {
            val session = BookApi.getSession()
            if (bookTitle != null && BookTitleModel.DRM.DCF == bookTitle.getDrm_type()) {
                val hashMap = HashMap<String, String>()
                hashMap["title_id"] = bookTitle.getTitleID()
                hashMap["vol_no"] = bookTitle.getVolNo()
                hashMap["read_type"] = "1"
                hashMap["sample_flg"] = sampleFlag.toString()
                hashMap["promo_flg"] = if (promoFlag == 0) "0" else "1"
                downloadCompleteRecModel = BookApi.reportDownloadComplete(session, hashMap)
            }
            // A session error with an error response becomes a ResponseException. An error that
            // has no response falls through, and the result is returned anyway.
            if (session.ready) {
                val errorResponse = session.response
                if (errorResponse != null) {
                    val errorMessage = errorResponse.getErrorMessage()
                    val responseException = ResponseException(errorMessage)
                    Logger2.error(responseException)
                    throw responseException
                }
            }
            return downloadCompleteRecModel
        } catch (e: ApiException) {
            Logger2.error(e)
            throw e
        } catch (e: IOException) {
            Logger2.error(e)
            throw ApiException(e)
        }
    }

    /**
     * Dispatches a dialog result that was relayed through a Bundle. The message id picks the
     * handler, and "alert_title_id" holds the button that was pressed.
     */
    fun executeDialogListener(bundle: Bundle) {
        val messageId = bundle.getInt("alert_message_id")
        val buttonId = bundle.getInt("alert_title_id")
        if (messageId != 2131820825) {
            if (messageId == 2131821086) {
                // The neutral button (-3) turns off future download confirmations. The download
                // then starts just as it does for the other buttons.
                if (buttonId == -3) {
                    DownloadSettings.setDownloadDialogSkip(true)
                }
                requestDownload(this.mDownloadShelfId, this.mDownloadBooks, this.mDownloadTotalSize, this.mDownloadingFileSize, ShelfKind.SHELF)
                return
            }
        } else {
            val titleId = bundle.getString("contents_title_id")
            val volNo = bundle.getString("contents_vol_no")
            if (titleId != null && volNo != null) {
                var findTitle: BookTitleModel? = null
                try {
                    findTitle = this.mShelfInstance!!.findTitle(titleId, volNo, false)
                    // A title that is not on the normal shelf is looked up again by a broader
                    // query, but only when the account is not a correct account.
                    if (findTitle == null && AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.CORRECT_ACCOUNT) {
                        findTitle = this.mShelfInstance!!.queryTitle(titleId, volNo, false, true)
                    }
                } catch (e: DatabaseException) {
                    Logger2.error(e)
                }
                if (findTitle != null) {
                    confirmFormatChangeOnClick(buttonId, findTitle, null, findTitle.getShelfID())
                }
            }
        }
    }

    fun getDownloadingFileSize(bookTitleModel: BookTitleModel): Long {
        val settings = DownloadSettings.instance
        settings.load(this)
        if (settings.owner == OwnerType.USER) {
            return BookFileHelper.getInstance(getApplicationContext()).getExternalTmpFileSize(bookTitleModel)
        }
        return BookFileHelper.getInstance(getApplicationContext()).getInternalTmpFileSize(bookTitleModel)
    }

    private fun getFragmentName(position: Int): String? {
        if (position == 0) {
            return "SampleShelf"
        }
        if (position == 1) {
            return "OblaVel"
        }
        if (position == 2) {
            return "BookShelf"
        }
        // Positions 0 to 2 are the fixed shelves. Any later page is named "UserShelf", except the
        // add-new-shelf page, which has no name.
        return if (getCurFragment() is AddNewShelfFragment) null else "UserShelf"
    }

    /**
     * Decides how group views react to a book opened from the store. When returning from the
     * viewer, or when there is no model, the result is DEFAULT.
     */
    private fun getGroupActionFromStore(shelfOrigin: ShelfOrigin?, bookTitleModel: BookTitleModel?): GROUP_ACTION {
        var groupAction = GROUP_ACTION.DEFAULT
        if (bookTitleModel != null && shelfOrigin != ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER && shelfOrigin != ShelfOrigin.HOME_SHELF_FROM_VIEWER
                && shelfOrigin != ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER && shelfOrigin != ShelfOrigin.GROUP_SHELF_FROM_VIEWER
                && shelfOrigin != ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER) {
            val settings = DownloadSettings.instance
            settings.load(this)
            var hasRelated: Boolean
            try {
                hasRelated = BookDatabase.getInstance().hasRelatedVolumes(bookTitleModel, settings.autoDownload)
            } catch (e: Exception) {
                e.message
                Logger2.warn()
                hasRelated = false
            }
            val curFragment = getCurFragment()
            // Inside a group view: the view stays (DEFAULT) only when it shows this book's own
            // shelf and title. Otherwise it switches to ANOTHER. It is CLOSE for the sample shelf
            // or for a book with no related volumes.
            if (curFragment != null && curFragment is GroupViewFragmentBase) {
                if (shelfOrigin != ShelfOrigin.SAMPLE_SHELF && hasRelated) {
                    try {
                        if (curFragment.getMyShelfID()
                                == BookDatabase.getInstance().findNormalShelfIdForVolume(bookTitleModel.getTitleID(), bookTitleModel.getVolNo())) {
                            val titleId = curFragment.getTitleId()
                            groupAction = if (titleId != null && titleId == bookTitleModel.getTitleID()) GROUP_ACTION.DEFAULT
                                    else GROUP_ACTION.ANOTHER
                        } else {
                            groupAction = GROUP_ACTION.ANOTHER
                        }
                    } catch (e: DatabaseException) {
                        groupAction = GROUP_ACTION.DEFAULT
                    }
                } else {
                    groupAction = GROUP_ACTION.CLOSE
                }
            } else if (curFragment != null) {
                // A current fragment outside the pager means the book belongs to another shelf.
                // That result is returned at once.
                if (!curFragment.isPager()) {
                    return GROUP_ACTION.ANOTHER_SHELF
                }
                groupAction = if (hasRelated) GROUP_ACTION.OPEN else GROUP_ACTION.DEFAULT
            }
        }
        return groupAction
    }

    private fun isDisplayConfirmDownload(model: BookTitleModel): Boolean {
        // The confirmation is shown only for books over 10485760 bytes (10 MiB); a book of exactly
        // 10485760 bytes downloads without asking.
        if (model.getSize() <= 10485760L) return false
        // A saved choice to skip the download dialog suppresses the confirmation for every size;
        // the default when unset is to ask.
        if (PreferenceManager2.getInstance()
                .getBoolean(DownloadSettings.DL_DIALOG_SKIP, false, PreferenceKey.SHELF_PREFERNCE)
        ) return false
        // When the WebView request for this content is pending, the confirmation is skipped,
        // unless that request is a free-reading download (type 3), which still asks.
        if (isSendWebViewDialog(getWebViewDLId(model.getContentsID())) && !isDownloadFreeReading()) return false
        // An account that fails the correctness check never sees the confirmation.
        if (!AccountInfo.INSTANCE.isCorrectAccount()) return false
        return true
    }

    enum class MAX_CONTENTS_ERROR {
        GREATER_THAN_5000
    }

    inner class BackToHomeListenerImpl : OnBackToHomeListener {
        override fun onStartFadeIn() {
        }

        override fun onEndFadeIn() {
            setKeyEnabled(true)
            mTouchEnabled = true
        }

        override fun onEndFadeOut() {
        }

        override fun onStartFadeOut() {
            setKeyEnabled(false)
            mTouchEnabled = false
        }
    }

    private fun groupActionFromStore(action: GROUP_ACTION): Boolean {
        val curFragment: BSFragment? = getCurFragment()
        val dao = BookDatabase.getInstance()
        val titleID = mTitleID
        if (titleID != null) {
            val volNo = mVolNo
            if (volNo != null) {
                val id: Int
                val model: BookTitleModel
                val isFreeReading: Boolean
                try {
                    // Any DatabaseException raised while finding the group or loading the model
                    // makes this method log it and return false before any group action runs.
                    id = mShelfInstance!!.getShelfForTitleVolume(titleID, volNo, false).getId()
                    val primary = mPrimary
                    // Books opened from the sample shelf, or reached from the viewer through the
                    // sample shelf or a recommendation, are loaded with the final flag set to
                    // true. Every other origin uses false, or loads the free-reading copy instead.
                    if (primary != ShelfOrigin.SAMPLE_SHELF && primary != ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER
                        && primary != ShelfOrigin.RECOMMEND_FROM_VIEWER
                    ) {
                        if (isPrimaryFreeReading()) {
                            model = mShelfInstance!!.queryTitle(titleID, volNo, false, true)
                            // The free-reading copy is assigned to the free-reading shelf, so
                            // later shelf lookups for this model resolve to that shelf.
                            model.setShelfID(mShelfInfo!!.getFreeReadingShelfId())
                            isFreeReading = true
                        } else {
                            model = dao.getBookTitleByVolume(titleID, volNo, false)
                            isFreeReading = false
                        }
                    } else {
                        model = dao.getBookTitleByVolume(titleID, volNo, true)
                        isFreeReading = false
                    }
                } catch (ex: DatabaseException) {
                    Logger2.logException(ex)
                    return false
                }
                // This is captured before any back-key press below, so the CLOSE and ANOTHER
                // branches test the fragment that was showing when the method was entered.
                val isGroupView = curFragment != null && curFragment is GroupViewFragmentBase
                when (action) {
                    GROUP_ACTION.CLOSE -> {
                        if (isGroupView) {
                            onBackKeyPressed()
                        }
                    }
                    GROUP_ACTION.ANOTHER -> {
                        if (isGroupView) {
                            onBackKeyPressed()
                        }
                        // 戻った後は OPEN と同じくグループを開く
                        goToGroupFragment(id, titleID)
                    }
                    GROUP_ACTION.OPEN -> goToGroupFragment(id, titleID)
                    GROUP_ACTION.ANOTHER_SHELF -> {
                        // The free book list and the free-read see-more screen are left as they
                        // are; the stack is cleared and rebuilt only from other screens.
                        if (curFragment !is FreeReadBookListFragment && curFragment !is FreeReadBookSeeMoreScreen) {
                            RemoveAllStackedFragment()
                            val groupAction = getGroupActionFromStore(mPrimary, model)
                            if (isPrimaryFreeReading()) {
                                openFreeBookHistoryFragment()
                            } else if (groupAction == GROUP_ACTION.OPEN) {
                                goToGroupFragment(id, titleID)
                            } else if (mPrimary == ShelfOrigin.RECOMMEND_FROM_VIEWER) {
                                openRecommendListFragment()
                            }
                        }
                    }
                    else -> {
                    }
                }
                // DEFAULT never starts a download. For any other action, the touch proceeds only
                // when checkShowDialog returns 0, and isRequestAction is cleared after the touch.
                if (action != GROUP_ACTION.DEFAULT && ShelfUtil.checkShowDialog(model, this) == 0) {
                    mIsDownloadFromViewerReq = true
                    val touchContents = touchContents(model, null, isFreeReading)
                    isRequestAction = false
                    return touchContents
                }
            }
        }
        return false
    }

    private fun initBackToHomeAnimation() {
        val view = findViewById<View>(android.R.id.content)
        val animation = BackToHomeAnimation(view, mPager, 1)
        mBackToHomeAnimation = animation
        animation.setListener(BackToHomeListenerImpl())
    }

    private fun invokeSyncStart(shelfID: Int) {
        val curFragment: BSFragment? = getCurFragment()
        if (curFragment != null) {
            curFragment.onStartSynchronization(shelfID)
        }
        // The pager's current page is notified as well, but only when it is a different object
        // from the current fragment, so that no fragment receives the same start call twice.
        val curFragment2 = mAdapter!!.getItem(mPager!!.getCurrentItem()) as BSFragment?
        if (curFragment2 != null && curFragment2 !== curFragment) {
            curFragment2.onStartSynchronization(shelfID)
        }
    }

    private fun invokeSyncEnd(shelfID: Int) {
        val curFragment: BSFragment? = getCurFragment()
        if (curFragment != null) {
            curFragment.onEndSynchronization(shelfID)
        }
        // The end call follows the same rule as the start call, so the pair of callbacks reaches
        // the same fragments.
        val curFragment2 = mAdapter!!.getItem(mPager!!.getCurrentItem()) as BSFragment?
        if (curFragment2 != null && curFragment2 !== curFragment) {
            curFragment2.onEndSynchronization(shelfID)
        }
    }

    private val isStartSync: Boolean
        get() = mStartSync

    private fun getRecentDate(addDate: String): String {
        try {
            // addDate is taken as epoch seconds and multiplied by 1000 for the millisecond Date
            // constructor; for example, "1000" gives a Date 1,000,000 ms after the epoch.
            // Non-numeric input returns the "unknown" label instead.
            val l = addDate.toLong()
            val d = Date(l * 1000)
            return sdfRecentList.format(d)
        } catch (e: Exception) {
            return "不明"
        }
    }

    private val isAppForeGround: Boolean
        get() {
            val keyManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            // Foreground here also requires the screen-on flag and an unlocked keyguard, so a
            // locked but visible app does not count.
            return ShelfUtil.isAppForground(this) && mIsScreenOn && !keyManager.inKeyguardRestrictedInputMode()
        }

    private fun isDownloadFreeReading(): Boolean {
        return mWebViewDLType == 3
    }

    private fun isDownloadPlaceFromHome(place: DownloadPlace?): Boolean {
        return place == DownloadPlace.HOME_RECENT || place == DownloadPlace.HOME_RECENT_ADD
                || place == DownloadPlace.HOME_RECOMMEND
    }

    private fun isNeedCloseGroupView(): Boolean {
        return getCurPagerFragment() != null && (getCurPagerFragment() is SampleShelfFragment
                || getCurPagerFragment() is HomeFragment || getCurPagerFragment() is AddNewShelfFragment)
    }

    private fun isNeedUpdate(fragment: BSFragment?, shelfID: Int?): Boolean {
        return fragment != null && fragment is AbstractBSBaseFragment
                && fragment.getCurShelfID().equals(shelfID)
    }

    private fun isRefreshFragment(index: Int): Boolean {
        // Only pages within two positions of the current pager item are refreshed. With the
        // current item at 5, indices 3 through 7 pass and the rest are skipped.
        return mPager!!.getCurrentItem() - 2 <= index && index <= mPager!!.getCurrentItem() + 2
    }

    private fun isSendDialogBroadcast(model: BookTitleModel?): Boolean {
        if (model == null) {
            return false
        }
        return isSendViewerShelf(model.getTitleID()) || isSendWebViewDialog(getWebViewDLId(model.getContentsID()))
    }

    private fun isSendViewerShelf(titleID: String?): Boolean {
        val delegateViewer = mDelegateViewer
        if (delegateViewer != null && titleID != null) {
            val book = delegateViewer.contents ?: return false
            val shelfInfo = mShelfInfo
            if (shelfInfo != null) {
                val shelfID = book.getShelfID()
                val sampleShelfId = shelfInfo.getSampleShelfId()
                val recommendShelfId = shelfInfo.getRecommendShelfId()
                val freeReadingShelfId = shelfInfo.getFreeReadingShelfId()
                // Books on the sample, recommend or free-reading shelves never match, even when
                // their title id is the same.
                if (sampleShelfId == shelfID || recommendShelfId == shelfID || freeReadingShelfId == shelfID) {
                    return false
                }
            }
            return book.getTitleID() != null && book.getTitleID() == titleID
        }
        return false
    }

    /** The id a store "download to shelf" request is kept under: the contents id, on every shelf. */
    fun getWebViewDLId(contentsId: String?, shelfId: Int = 0): String? {
        return contentsId
    }

    private fun isSendWebViewDialog(contentsID: String?): Boolean {
        val webViewDLId = mWebViewDLId
        if (webViewDLId != null && contentsID != null) {
            // During native after-reading, any pending WebView download id matches any non-null
            // contents id.
            if (mNativeAfterReading) {
                return true
            }
            return webViewDLId == contentsID
        }
        return false
    }

    private fun startOpenContentsFromStoreTask() {
        startOpenContentsFromStore()
    }

    private fun requestActionFromStoreTask() {
        requestActionFromStore(false)
    }

    private fun startOpenContentsFromStoreRetry() {
        startOpenContentsFromStore()
    }

    private fun refreshShelfWithLog() {
        Logger2.log()
        refreshShelf()
    }

    private fun resetShelfAndRefresh() {
        Logger2.log()
        restructShelfFragment(false)
        DeviceUtil.finishUpdate()
        refreshShelf()
    }

    fun updateAllHomeBooks() {
        updateHomeBooks(1)
        updateHomeBooks(2)
        updateHomeBooks(6)
        updateHomeBooks(7)
    }

    private fun restructShelfForCurrentFragment() {
        val curFragment: BSFragment? = getCurFragment()
        var id = 0
        if (curFragment != null && curFragment is AbstractBSMainFragment) {
            id = curFragment.getMyShelfID()
        } else if (curFragment != null && curFragment is AddNewShelfFragment) {
            // -1 marks the add-new-shelf page. Other fragment types keep 0.
            id = -1
        }
        DeviceUtil.startUpdate()
        restructShelfInfo()

        // 表示中の本棚が存在しない場合はトップへ戻す。
        var resetToTop = false
        // Both user shelves and group views return to the top when their shelf id no longer exists
        // after the rebuild.
        if (curFragment != null && curFragment is UserShelfFragment) {
            val existUserShelfId = ShelfInfo.getInstance().existUserShelf(id)
            if (!existUserShelfId) {
                resetToTop = true
            }
        } else if (curFragment != null && curFragment is GroupViewFragmentBase) {
            val existUserShelfId = ShelfInfo.getInstance().existUserShelf(id)
            if (!existUserShelfId) {
                resetToTop = true
            }
        }
        restructShelfFragment(resetToTop, id)
        DeviceUtil.finishUpdate()
        startRequestUpdateReccomend()
    }

    private fun restructShelfForPushShelf() {
        val curFragment: BSFragment? = getCurFragment()
        val id = mPushShelfIdfromDB
        DeviceUtil.startUpdate()
        restructShelfInfo()

        // 表示中の本棚が存在しない場合はトップへ戻す。
        var resetToTop = false
        if (curFragment != null && curFragment is UserShelfFragment) {
            val existUserShelfId = ShelfInfo.getInstance().existUserShelf(id)
            if (!existUserShelfId) {
                resetToTop = true
            }
        } else if (curFragment != null && curFragment is GroupViewFragmentBase) {
            val existUserShelfId = ShelfInfo.getInstance().existUserShelf(id)
            if (!existUserShelfId) {
                resetToTop = true
            }
        }
        restructShelfFragment(resetToTop, id)
        DeviceUtil.finishUpdate()
        // The pushed shelf id is cleared only after the rebuild has used it, so a later push
        // starts from 0.
        mPushShelfIdfromDB = 0
        startRequestUpdateReccomend()
    }

    private fun sendScreenTask() {
        sendCurrentFragmentScreen()
    }

    private fun onCreateApplyInsets(v: View, insets: WindowInsetsHolder): WindowInsetsHolder {
        addGlobalLayoutListener()
        return ViewCompat.onApplyWindowInsets(v, insets)
    }

    /** A store action left pending while another task was on top runs once this one is on top. */
    private fun isTopInTaskCheck() {
        if (ShelfUtil.isTopInTask(this) == 1) {
            mTopInTaskAction = false
            mContentsHandler?.post(getContentsHandler)
        }
    }

    /**
     * Opens the store's contents once acquired, as a pending one opens on resume: a purchase's
     * result (need_update) left isRequestAction false, which startOpenContents sets for the book found.
     */
    private fun getContents() {
        startOpenContentsFromStore()
    }

    private fun restartShelfTask() {
        ShelfUtil.restartShelf(this)
    }

    private fun resetShelfFragmentTask() {
        RemoveAllStackedFragment()
        changeShelfFragment(1)
    }

    private fun onBookshelfGuideSignUp(
        shelfState: ShelfState,
        dialog: DialogInterface,
        which: Int
    ) {
        AnalyticsTracker.getInstance().setCurrentScreen(this, "bookshelf", "BSFragmentActivity")
        AnalyticsTracker.getInstance().logEvent("sign_up_bookshelfguide_dialog")
        ShelfState.markFirstBookshelfGuideShown()
        startActivityRegisterAccount()
    }

    private fun onBookshelfGuideClose(
        shelfState: ShelfState,
        dialog: DialogInterface,
        which: Int
    ) {
        AnalyticsTracker.getInstance().setCurrentScreen(this, "bookshelf", "BSFragmentActivity")
        AnalyticsTracker.getInstance().logEvent("close_bookshelfguide_dialog")
        ShelfState.markFirstBookshelfGuideShown()
    }

    private fun onBookshelfGuideCancel(
        shelfState: ShelfState,
        dialog: DialogInterface
    ) {
        AnalyticsTracker.getInstance().setCurrentScreen(this, "bookshelf", "BSFragmentActivity")
        AnalyticsTracker.getInstance().logEvent("close_bookshelfguide_dialog")
        ShelfState.markFirstBookshelfGuideShown()
    }

    private fun onTouchThumbnailConfirmed(
        procedure: AfterReadingLauncher,
        booktitleModel: BookTitleModel,
        position: Int,
        view: View?,
        viewerTransitionType: ViewerTransitionType,
        dialog: DialogInterface,
        which: Int
    ) {
        // The viewer-changes preference is reset to an empty string before the contents are
        // opened.
        PreferenceEditor.putString(
            PreferenceManager2.getInstance(),
            "dotbook_viewer_changes",
            "",
            PreferenceKey.VERSION_PREFERENCE,
            PreferenceKey.VERSION_PREFERENCE
        )
        tryOpenOrUpdateBinBContents(
            procedure,
            booktitleModel,
            position,
            view,
            viewerTransitionType
        )
    }

    private fun openContentsFromBrowserTask() {
        // Result 1 means a connection failure, 2 an API error whose message is shown, and 0
        // success. Only the sample-shelf origin reacts to any of the three.
        var result = 1
        var message: String?
        try {
            mDetailModel = ProductDetailFetcher.fetchProductDetail(this, mTitleID, mVolNo)
            Objects.toString(mDetailModel)
            Logger2.log()
            result = 0
            message = null
        } catch (ex: ApiException) {
            message = ex.message
            result = 2
        } catch (ex: ConnectionException) {
            message = null
        }
        if (mPrimary == ShelfOrigin.SAMPLE_SHELF) {
            if (1 == result) {
                mErrorDialog = MessageDialog(this, R.string.ct_msg_dialog_error, R.string.ct_msg_book_shelf_error, null)
            } else if (2 == result) {
                val msg = StringBuilder(message).append(getString(2131820781))
                    .toString()
                mErrorDialog = MessageDialog(this, R.string.ct_msg_dialog_error, msg, R.string.ct_btn_close, null)
            } else {
                try {
                    BookDatabase.getInstance().registerProductDetail(mDetailModel, true)
                    Logger2.log()
                } catch (ex: DatabaseException) {
                    ex.printStackTrace()
                }
                // The flag is set before the store action, which clears it again once a touch goes
                // through.
                isRequestAction = true
                requestActionFromStore(false)
                updateShelfRequest(mShelfInfo!!.getSampleShelfId())
            }
            // Every result, whether error or success, ends by switching the pager to the sample
            // shelf.
            mCurrentShelfIdx = ShelfInfo.getInstance()
                .getPositionByShelfId(ShelfInfo.getInstance().getSampleShelfId())
            changeShelfFragment(mCurrentShelfIdx)
        }
    }

    private fun postCallBackWebViewTask(
        position: Int,
        webViewDLId: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        // Position 3 only informs the user with a close button. Every other position offers to
        // continue opening through the listener.
        if (position == 3) {
            val msg1 = getString(R.string.ct_txt_request_contents, webViewDLId)
            val msg2 = getString(R.string.ct_err_msg_503_01)
            mErrorDialog = MessageDialog(
                this@BSFragmentActivity, R.string.ct_msg_dialog_request,
                "$msg1\n\n$msg2",
                R.string.ct_btn_close, null
            )
        } else {
            val msg1 = getString(R.string.ct_txt_request_contents, webViewDLId)
            val msg2 = getString(R.string.ct_msg_dialog_continue_request_open)
            mConfirmDialog = CommonDialog(
                this@BSFragmentActivity, R.string.ct_msg_dialog_request,
                "$msg1\n\n$msg2",
                R.string.ct_btn_continue_open, R.string.ct_btn_cancel, listener, null, false
            )
        }
    }

    private fun onMemberCheckResult(
        position: Int,
        webViewDLId: String?,
        req: ReaderModel,
        `val`: Any?
    ) {
        // The stack is cleared and the pager is reset to page 1 before either result is shown.
        RemoveAllStackedFragment()
        changeShelfFragment(1)
        unlockScreenProgress()

        try {
            // A value that is not a Boolean, or an error code that does not parse as an integer,
            // falls into the catch block and shows the generic error with code 99999.
            if (`val` as Boolean) {
                AccessErrorHandler.getInstance()
                AccessErrorHandler.resetState()
                postCallBackWebView(position, webViewDLId) { dialog, which -> showPlaceWebView(position) }
                return
            }
            postNetworkErrorDialog(
                Integer.parseInt(req.response.getErrorCode()),
                req.response.getErrorMessage(),
                null
            )
        } catch (ex: Exception) {
            mErrorDialog = MessageDialog(
                this, R.string.ct_msg_dialog_error,
                resources.getString(R.string.ct_msg_book_shelf_error) + "(99999)", R.string.ct_btn_close,
                null
            )
        }
    }

    private fun copySampleShelfTask(contentsId: String, titleId: String) {
        try {
            // The shelf of type 2 receives the copied book; its fragment is refreshed only if it
            // is a sample shelf and is currently near.
            val shelfID: Int = BookDatabase.getInstance().findShelfIdByType(2)
            BookDatabase.getInstance().addBookToShelf(shelfID, contentsId, titleId)
            val frg: BSFragment? = getNearbyFragment(shelfID)
            if (frg is SampleShelfFragment) {
                frg.onRefresh()
            }
        } catch (ex: DatabaseException) {
            ex.toString()
            Logger2.logError()
        }
    }

    private fun refreshCurFragmentTask() {
        getCurFragment()!!.onRefresh()
    }

    private fun showNetworkErrorDialogTask(
        errCode: Int,
        webViewDLId: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        showNetworkErrorDialog(errCode, webViewDLId, listener)
    }

    private fun notifyNearbyDataSetChangedTask(shelfIdx: Int) {
        val frg: BSFragment? = getNearbyFragment(shelfIdx)
        if (frg != null && frg is AbstractBSBaseFragment) {
            frg.requestNotifyDataSetChanged()
        }
    }

    private fun refreshNeighborShelfTask() {
        val fragmentStack = mFragmentStack
        if (fragmentStack != null) {
            // The loop stops before the last stacked fragment, so the top of the stack is not
            // refreshed here. A stack of size 0 or 1 refreshes nothing.
            val endIndex = fragmentStack.size - 1
            for (i in 0 until endIndex) {
                val frg = fragmentStack[i]
                if (frg != null) {
                    if (frg !is ShelfSelectFragment) {
                        frg.onRefresh()
                    }
                }
            }
        }

        // The pager pages near the current item are refreshed next, in addition to the stacked
        // fragments refreshed above.
        val adapter = mAdapter
        if (adapter != null) {
            val count = adapter.getCount()
            for (i in 0 until count) {
                if (isRefreshFragment(i)) {
                    val frg = adapter.getItem(i) as BSFragment?
                    if (frg != null) {
                        frg.onRefresh()
                    }
                }
            }
        }
    }

    private fun refreshRecentShelfTask(isIgnoreFragmentType: Boolean) {
        val fragment: BSFragment? = getCurFragment()
        val currentFragmentIdx = fragment!!.getMyPagerAdapterIdx()
        // Skips the refresh when the current page index, or index minus 1 or minus 2, or index
        // plus 1 or plus 3, equals 1. For example, pages 0, 1, 2 and 3 return early here, while
        // page 4 falls through to update home books 1 to 4.
        if (!isIgnoreFragmentType && (currentFragmentIdx == 1
                    || currentFragmentIdx - 1 == 1 || currentFragmentIdx + 1 == 1
                    || currentFragmentIdx - 2 == 1 || currentFragmentIdx + 3 == 1)
        ) {
            return
        }

        updateHomeBooks(1)
        updateHomeBooks(2)
        updateHomeBooks(3)
        updateHomeBooks(4)
    }

    private fun showMaxContentsError(errorType: MAX_CONTENTS_ERROR) {
        when (errorType) {
            MAX_CONTENTS_ERROR.GREATER_THAN_5000 -> showErrorMaxContents()
            else -> showErrorMaxContents()
        }
    }

    private fun handleSocialShareUser(u: UserPropertyModel?) {
        if (u == null) return
        val s = SocialShareState.getInstance()
        //まだロードされてないなら
        if (!s.loaded) {
            val pref = PreferenceManager2.getInstance()
            s.nextChallenge = pref.getInt("social_next_challenge", 0, PreferenceKey.SOCIAL_SHARE_PREFERNCE)
            s.socialShareOn = pref.getBoolean("social_share_on", false, PreferenceKey.SOCIAL_SHARE_PREFERNCE)
            s.loaded = true
        }
        val prev = s.nextChallenge
        // If nextChallenge is not a number the whole update is dropped, and the stored state is
        // left untouched.
        val next = try {
            u.nextChallenge.toInt()
        } catch (e: Exception) {
            Logger2.error(e)
            return
        }
        val detail = try {
            val m = ReaderModel()
            // The product looked up is for the previous challenge count, not the new one, and that
            // same count is put in the dialog.
            val result = BookApi.fetchNthProductDetail(m, prev.toString())
            if (m.ready) {
                val response = m.response
                if (response != null) {
                    ErrorReporter.reportError(response.errorCode)
                }
                return
            }
            result
        } catch (e: ApiException) {
            Logger2.error(e)
            return
        } catch (e: IOException) {
            Logger2.error(e)
            return
        }
        // Java の String.trim() と同じく制御文字と空白を除去
        val name = detail.contentsName.trim { it <= ' ' }
        val id = try {
            mShelfInstance!!.queryBookTitle(detail.titleID,detail.volume,0,false).shelfID
        } catch (e: DatabaseException) {
            Logger2.error(e)
            return
        }

        // State is saved only after the API and DB lookups succeed; any failure above returns with
        // the old counter still kept.
        s.socialShareOn = false
        s.nextChallenge = next
        s.save()

        // The share dialog is shown only if the title's shelf still exists, but the counter has
        // been advanced either way.
        if (ShelfInfo.getInstance().existAllShelf(id)) {
            val reviewUrl = createReviewUrl(detail.titleID, detail.volume)
            val user = AccountInfo.INSTANCE.getUserId()
            val share = ShareDialogFragment()
            val args = Bundle()
            args.putInt(ShareDialogFragment.countKey, prev)
            args.putString(ShareDialogFragment.titleKey, name)
            args.putString(ShareDialogFragment.urlKey, reviewUrl)
            args.putString(ShareDialogFragment.userKey, user)
            share.arguments = args
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            // commitAllowingStateLoss lets this run after onSaveInstanceState, at the cost of
            // losing the dialog if state is restored.
            ft.add(0, share, null)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * ダウンロード中のContentsIdとShelfIdを管理しているダウンロード一覧のShelfIdを更新する
     */
    private fun updateDownloadShelfId() {
        // Locking on the list keeps other users of mDownloads from changing it during the loop;
        // the first DB error stops all further updates.
        synchronized(mDownloads) {
            for (info in mDownloads) {
                try {
                    val shelfId = BookDatabase.getInstance().findNormalShelfId(info.contentsId)
                    updateDownLoadContentsShelfId(info.contentsId, shelfId)
                } catch (e: DatabaseException) {
                    Logger2.error(e)
                    break
                }
            }
        }
    }

    private fun runUpdateDownloadBooksShelfOnly() {
        updateHomeBooks(3)
    }

    private fun runUpdateHistoryFreeReadOnly() {
        updateHomeBooks(4)
    }

    private fun onErrorMaxContentsClick(di: DialogInterface?, position: Int) {
        if (di != null) {
            di.dismiss()
        }
    }

    private fun onForcedTerminationClick(di: DialogInterface?, position: Int) {
        if (MarlinManager.isResetState()) {
            //リセット状態なら終了
            finish()
            val intent = Intent(
                this.packageName + "endapp"
            )
            intent.putExtra("endapptrue", true)
            sendBroadcast(intent)
        }
    }

    private fun onMultipleDownloadConfirm(di: DialogInterface?, position: Int) {
        requestDownload(
            mDownloadShelfId, mDownloadBooks, mDownloadTotalSize, mDownloadingFileSize, ShelfKind.SHELF
        )
    }

    private fun onBookmarkMarkerClick(di: DialogInterface?, position: Int) {
    }

    private fun runTryOpenOrUpdateBinBContents(launcher: AfterReadingLauncher, v: View?,
                                               vt: ViewerTransitionType, book: BookTitleModel,
                                               len: Int, isNotBinBFormatContents: Boolean?,
                                               e: Throwable?
    ) {
        runOnUiThread {
            // This runs later on the UI thread, so the activity may already be closing; touching
            // views or dialogs then is skipped.
            if (isDestroyed || isFinishing) {
                return@runOnUiThread
            }
            val dialog = mBinBFormatChangeConfirmDialog
            // While a format-change dialog is on screen, further requests are dropped so a second
            // dialog is never stacked on it.
            if (dialog != null && dialog.dialog.isShowing) {
                return@runOnUiThread
            }

            // isNotBinBFormatContents is only read when e is null, and then it must not be null or
            // the !! throws.
            if (e == null && isNotBinBFormatContents!!) {
                val listener = DialogInterface.OnClickListener { _, which -> confirmFormatChangeOnClick(which, book, v, len) }
                val msg = getString(2131821259)
                mBinBFormatChangeConfirmDialog = CommonDialog(
                    this, 2131820824, msg,
                    2131820826, 2131821277,
                    listener, null, false
                )
            } else {
                val model = launcher.bookModel
                Logger2.trace()
                val context = launcher.context
                if (!DeviceUtil.isOnline(context)) {
                    MessageDialog(
                        context, 2131820756, context.getString(2131820743),
                        2131820625, null
                    )
                    Logger2.trace()
                } else {
                    Logger2.trace()
                    if (model.currentFileFormatType == EbookFormat.DOTBOOK) {
                        //WorkManagerで削除
                        val contentId = model.contentsID
                        // The worker takes an array of IDs under this key even though a single
                        // content is deleted here.
                        val data = workDataOf("KEY_CONTENTS_IDS" to arrayOf(contentId))
                        val request = OneTimeWorkRequest.Builder(FileDeleteWorker::class.java)
                            .setInputData(data)
                            .build()
                        WorkManager.getInstance(context).enqueue(request)
                    }
                    launcher.activity = this
                    if (vt == ViewerTransitionType.STORE ||
                        vt == ViewerTransitionType.STORE_SELECT_VIEWER
                    ) {
                        Thread(RunnableDispatcher(launcher, 24)).start()
                    } else {
                        // In AUTO mode, a cached cover decoded from the image URL replaces the
                        // passed view; if the cache misses, the original view is used.
                        var v = v as ImageView?
                        if (vt == ViewerTransitionType.AUTO) {
                            val url = model.imageURL
                            // 画像URLの前後の空白を除去
                            val urlconv = url.trim()
                            val bm = ThumbnailUtil.decodeDiskCache(urlconv)
                            if (bm != null) {
                                // デコードした画像を表示するImageViewを作成
                                val iv = ImageView(context)
                                iv.setImageBitmap(bm)
                                v = iv
                            }
                        }

                        // The thread is stored on the launcher instead of started here, so the
                        // viewer is not opened until the animation listener acts.
                        val t = Thread(RunnableDispatcher(launcher, 24))
                        launcher.thread = t
                        if (vt != ViewerTransitionType.NONE && v != null) {
                            val r = Rect()

                            // アニメーションのセット
                            val animation = AnimationSet(true)

                            val act = context as Activity
                            val l = act.findViewById<LinearLayout>(R.id.viewer_layout)
                            val w = l!!.measuredWidth
                            val h = l!!.measuredHeight

                            l!!.getGlobalVisibleRect(r)
                            val displayHeight =
                                DeviceUtil.getScreenSize(false, act).height
                            val offset = r.top

                            when (vt) {
                                ViewerTransitionType.TOUCH -> {

                                    // サムネイルのコピーを作る
                                    val vw = v.measuredWidth
                                    val vh = v.measuredHeight
                                    val d = v.drawable
                                    val iv = ThumbnailView(context)
                                    iv.setLayoutParams(
                                        FrameLayout.LayoutParams(
                                            vw - v.paddingLeft - v.paddingRight,
                                            vh - v.paddingTop - v.paddingBottom
                                        )
                                    )
                                    iv.setPadding(
                                        v.paddingLeft, v.paddingTop, v.paddingRight,
                                        v.paddingBottom
                                    )
                                    if (v is ThumbnailView) {
                                        iv.setBookShadowSize((v as ThumbnailView).getBookShadowSize())
                                    }
                                    iv.setScaleType(v.scaleType)
                                    iv.setImageDrawable(d)
                                    val location = Rect()
                                    v.getGlobalVisibleRect(location)
                                    // Half the horizontal padding is taken off the visible left
                                    // edge, because the copy's width excludes padding but
                                    // setPadding puts it back.
                                    val pl = location.left - (v.paddingLeft + v.paddingRight) / 2
                                    // v.getScaleType() で Position Y をずらす
                                    var py = 0
                                    if (v.scaleType == ImageView.ScaleType.FIT_END && d != null) {
                                        // Integer division runs before toFloat, so both factors
                                        // are whole-number ratios; e.g. width 150 with drawable
                                        // width 100 gives 1.0, not 1.5.
                                        val cx = (v.layoutParams.width / d.intrinsicWidth).toFloat()
                                        val cy = (v.layoutParams.height / d.intrinsicHeight).toFloat()
                                        if (cx <= cy) {
                                            py = (v.paddingTop + v.paddingBottom) / 2
                                            if (py + d.intrinsicHeight > v.layoutParams.height) {
                                                // The height difference is halved with integer
                                                // division before Math.ceil, so the ceil has no
                                                // effect; e.g. (99 - 120) / 2 is -10, and the result
                                                // stays -10.
                                                py = Math.ceil(((v.layoutParams.height - d.intrinsicHeight) / 2).toDouble()).toInt()
                                            }
                                        }
                                    }
                                    // The thumbnail's top is made relative to viewer_layout by
                                    // subtracting that layout's own top; e.g. a thumbnail at 600
                                    // with the layout at 100 gives 500 before py is added.
                                    var pt = location.top - offset + py // py値(微調整用)を加算
                                    // Clamp so the copied thumbnail's bottom never passes the
                                    // layout's bottom; e.g. h 1200 and vh 300 cap pt at 900.
                                    if (pt > h - vh) {
                                        pt = h - vh
                                    }
                                    l!!.setPadding(pl, pt, 0, 0)
                                    l!!.addView(iv)
                                    // The scale makes the thumbnail's height grow to the screen
                                    // height below the layout's top; e.g. display 1920, offset 120
                                    // and vh 300 give 6.0.
                                    val sc = (displayHeight - offset) / vh.toFloat()
                                    val scale1 = ScaleAnimation(
                                        1.0f, sc.toFloat(),  //Start and end values for the X axis scaling
                                        1.0f, sc.toFloat(),  //Start and end values for the Y axis scaling
                                        Animation.ABSOLUTE, (pl + vw / 2).toFloat(),  //Pivot point of X scaling
                                        Animation.ABSOLUTE, (pt + vh / 2).toFloat()
                                    ) //Pivot point of Y scaling
                                    // Moves the thumbnail's centre to the layout's centre while
                                    // scale1 grows it around its own centre; both run together in
                                    // the shared AnimationSet.
                                    val scale2 = TranslateAnimation(
                                        0.0f, (w / 2 - pl - vw / 2).toFloat(),
                                        0.0f, (h / 2 - pt - vh / 2).toFloat()
                                    )
                                    animation.addAnimation(scale1)
                                    animation.addAnimation(scale2)
                                }
                                else -> {
                                    val vm = ImageView(context)
                                    vm.setImageDrawable(v.drawable)
                                    vm.scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    // The non-TOUCH path places and scales by the drawable's
                                    // minimum size, not the view's measured size, so a view made
                                    // in the AUTO branch that was never laid out still gets a
                                    // position.
                                    val dh = v.drawable.minimumHeight
                                    val pl = w / 2 - v.drawable.minimumWidth / 2
                                    val pt = h / 2 - dh / 2
                                    l!!.setPadding(pl, pt, 0, 0)
                                    l!!.addView(vm)
                                    // The scale runs from 0.1 up to screen height divided by
                                    // drawable height around its own centre; e.g. screen 1920,
                                    // offset 120 and drawable 400 give 4.5.
                                    val sc = (displayHeight - offset) / dh.toFloat()
                                    val scale1 = ScaleAnimation(
                                        0.1f, sc.toFloat(), 0.1f, sc.toFloat(),
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f)
                                    animation.addAnimation(scale1)
                                }
                            }
                            animation.duration = 500
                            animation.fillAfter = true
                            l!!.animation = animation
                            l!!.bringToFront()
                        }

                        val alpha = AlphaAnimation(0.0f, 1.0f)
                        alpha.duration = 500
                        if (vt != ViewerTransitionType.NONE) {
                            // With a transition, the fade-in waits 200 ms so the cover animation
                            // is seen first; with NONE it starts at once.
                            alpha.startOffset = 200
                        }
                        alpha.fillAfter = true
                        alpha.setAnimationListener(OpenAnimationListener(launcher, 0))
                        val activity = context as Activity
                        val infoModel = activity.findViewById<LinearLayout>(R.id.contents_layout)
                        infoModel!!.startAnimation(alpha)
                        infoModel!!.visibility = View.VISIBLE
                        infoModel!!.bringToFront()
                        if (v != null) {
                            // Clearing the drawable drops this view's hold on the bitmap now shown
                            // by the copy or the animated view.
                            v.setImageDrawable(null) // 表示中のBitmapの参照をなくす
                        }
                    }
                }
            }
        }
    }

    private fun moveDownLoadShelf(): Boolean {
        try {
            val dao = BookDatabase.getInstance()
            var isFree = mPrimary == ShelfOrigin.SAMPLE_SHELF
                || mPrimary == ShelfOrigin.HOME_SHELF_FROM_VIEWER
            val titleId = mTitleID
            val volNo = mVolNo
            if (titleId != null && volNo != null) {
                var sm = dao.getShelfForTitleVolume(titleId, volNo, isFree)
                val nextShelfId = sm.id
                // The result is a pager index, not a shelf ID; the free-reading and recommend
                // paths always go to index 1.
                mCurrentShelfIdx = if (isPrimaryFreeReading()) {
                    1
                } else if (mPrimary == ShelfOrigin.RECOMMEND_FROM_VIEWER) { //おすすめ本からの場合
                    1
                } else if (nextShelfId != 0) {
                    // A kept title shows a toast and clears mPrimary, so the same move is not
                    // tried again; false tells the caller no shelf change was made.
                    if (dao.isKept(mTitleID!!, mVolNo!!)) {
                        ToastManager.getInstance().showDuration(getString(2131820655), false,
                            4000)
                        if (mPrimary == ShelfOrigin.HOME_SHELF_FROM_VIEWER) {
                            restructShelfFragment(true)
                        }
                        mPrimary = ShelfOrigin.NONE
                        return false
                    }
                    ShelfInfo.getInstance().getPositionByShelfId(sm.id)
                } else if (mPrimary == ShelfOrigin.SAMPLE_SHELF
                    || mPrimary == ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER) {
                    ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance()
                        .getSampleShelfId())
                } else {
                    ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance()
                        .getDefaultShelfId())
                }
                changeShelfFragment(mCurrentShelfIdx)
                val bsf = getCurFragment()
                bsf!!.onActive(4)
                return true
            }
            return false
        } catch (e: DatabaseException) {
            Logger2.error(e)
        }
        return true
    }

    private fun moveMultipleDownloadShelf(id: List<String>?) {
        val bsf = getCurFragment()
        var shelfId: Int
        // The default shelf is the fallback; if any title is on it, the search stops and the
        // default shelf wins.
        shelfId = ShelfInfo.getInstance().getDefaultShelfId()
        if (id == null) {
            return
        }
        var orderShelf: BookShelfModel? = null
        for (titleId in id) {
            try {
                val nextShelfId = mShelfInstance!!.findNormalShelfId(titleId)
                if (ShelfInfo.getInstance().getDefaultShelfId() == nextShelfId) {
                    shelfId = ShelfInfo.getInstance().getDefaultShelfId()
                    break
                }
                val nextIx = ShelfInfo.getInstance().getCurrShelfIdxFromID(nextShelfId)
                val nextShelf =
                    ShelfInfo.getInstance().getAllShelfList()[nextIx] as BookShelfModel?

                // SHELF_TYPE_NORMALの棚判別
                if (nextShelf != null && nextShelf.attribute == BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL) {
                    // Among normal shelves, the one with the lowest userListOrder is chosen, so
                    // the first in the user's order is shown.
                    if (orderShelf == null
                        || nextShelf.userListOrder < orderShelf.userListOrder) {
                        orderShelf = nextShelf
                        shelfId = nextShelf.id
                    }
                }
            } catch (e: DatabaseException) {
                // A title whose lookup fails is skipped; the rest are still checked.
                Logger2.error(e)
            }
        }
        if (bsf != null) {
            // Fragments stacked outside the pager are removed first so the shelf change is
            // visible.
            if (!bsf.isPager()) {
                RemoveAllStackedFragment()
            }
        }
        changeShelfFragment(ShelfInfo.getInstance().getPositionByShelfId(shelfId))
    }

    private fun onTouchThumbnail(model: BookTitleModel, view: View?, i1: Int) {
        val iDLStatus = model.status
        val id = getWebViewDLId(model.contentsID, i1)
        val bWebViewDL = isSendWebViewDialog(id)

        var urlFreeReadingContents: BookTitleModelSmall? = null

        // This lookup runs only for a pending outside request that still has both a title ID and a
        // volume number, and only when that request came from the download, sample or free-reading
        // shelf.
        if (isRequestAction && mTitleID != null && mVolNo != null) {
            if (mPrimary === ShelfOrigin.DOWNLOAD_SHELF || mPrimary === ShelfOrigin.SAMPLE_SHELF
                || mPrimary === ShelfOrigin.FREE_READING
            ) {
                // Look up the contents requested from outside before handling the touch
                try {
                    urlFreeReadingContents = if (isPrimaryFreeReading()) {
                        mShelfInstance!!.queryTitle(mTitleID!!, mVolNo!!, false, true)
                    } else {
                        val bSample = mPrimary === ShelfOrigin.SAMPLE_SHELF
                        val ret = mShelfInstance!!.findTitle(mTitleID!!, mVolNo!!, bSample)
                        // The sample shelf has no row here when the request came in for shelf 2,
                        // so the lookup falls back to the general title model for that shelf.
                        if (ret == null && bSample && i1 == 2) {
                            mShelfInstance!!.queryBookTitle(mTitleID!!, mVolNo!!, i1, false)
                        } else {
                            ret
                        }
                    }
                } catch (e: DatabaseException) {
                    Logger2.error(e)
                }
                // A record that exists but has an empty contents ID cannot be opened, so the touch
                // ends with a toast and the status handling below is skipped.
                if (urlFreeReadingContents != null && StringUtil.isEmpty(urlFreeReadingContents.contentsID)) {
                    ToastManager.getInstance().showDuration(getString(2131821000), false, 2000)
                    return
                }
            }
        }

        when (iDLStatus) {
            BookTitleModel.STATUS.STATUS_NORMAL -> {
                if (model.supported == "0") {
                    // BinBコンテンツ
                    val launcher = AfterReadingLauncher(model, this)
                    val transitionType = if (view != null) ViewerTransitionType.TOUCH
                    else if (mPrimary === ShelfOrigin.DOWNLOAD_SHELF) ViewerTransitionType.STORE
                    else ViewerTransitionType.NONE
                    val place = if (view is ThumbnailView) view.place else ThumbnailView.THUMB_PLACE.SHELF
                    sendContentsAnalyticsTracker(i1, model, place)
                    if (canShowInformationDialog() && shouldShowDotBookViewerChangeInfo(model)) {
                        mInformationDialog = InformationDialog(this, 2131821261,
                            2131821260, 2131820625,
                            ActivityBookClickListener(i1, view, transitionType, launcher, model, this),
                            false, true)
                    } else {
                        tryOpenOrUpdateBinBContents(launcher, model, i1, view, transitionType)
                    }

                    eventFirstUserStore()
                    eventLoginUserStore()

                } else {
                    // `&&` binds tighter than `||`, so a pending WebView download alone is enough
                    // to take this branch, even with no looked-up contents.
                    if (urlFreeReadingContents != null
                        && urlFreeReadingContents.contentsID == model.contentsID || bWebViewDL) {
                        mOpenDlContents = model.contentsID
                        mTitleID = null
                        mVolNo = null
                        // The request is consumed here, so a later touch is treated as a plain
                        // shelf touch and no longer as this request.
                        mPrimary = ShelfOrigin.NONE
                    } else if (mOpenDlContents != null && mOpenDlContents == model.contentsID) {
                        mOpenDlContents = null
                    }

                    // The first-user and login events fire only for touches on the sample shelf.
                    if (i1 == mShelfInfo!!.sampleShelfId) {
                        eventFirstUserContents(model)
                        eventLoginUserContents(model)
                    }
                    // download
                    val downloadPlace = getDownloadPlaceToThumbView(view)
                    clickToDownload(model, i1, downloadPlace)
                }
            }

            // A resume status with no live download restarts the download. If that contents is
            // already downloading, the touch stops it instead.
            BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME -> if (!DownloadManager.isDownloading(model.contentsID)) {
                if (urlFreeReadingContents != null
                    && urlFreeReadingContents.contentsID == model.contentsID || bWebViewDL) {
                    mOpenDlContents = model.contentsID
                    mTitleID = null
                    mVolNo = null
                    mPrimary = ShelfOrigin.NONE
                } else if (mOpenDlContents != null && mOpenDlContents == model.contentsID) {
                    mOpenDlContents = null
                }

                // download
                clickToDownload(model, i1, getDownloadPlaceToThumbView(view))
            } else {
                // A touch on the contents an outside request is waiting for only records it for
                // opening. It never stops that download.
                if (urlFreeReadingContents != null && urlFreeReadingContents.contentsID == model.contentsID) {
                    mOpenDlContents = model.contentsID

                    mTitleID = null
                    mVolNo = null
                    mPrimary = ShelfOrigin.NONE
                } else {
                    stopDownload(model)
                    val curFragment = getCurFragment()
                    // The place defaults to the main shelf and is refined only for sub-shelves and
                    // the home shelf.
                    var placeFrom = ShelfKind.SHELF
                    if (ShelfUtil.isSubShelfFragment(curFragment)) {
                        placeFrom = ShelfKind.SUBSHELF
                    } else if (curFragment is HomeMainFragment) {
                        placeFrom = getDownloadPlaceToThumbView(view)
                    }
                    // What 3 asks DLhandler to handle the stopped model. arg1 carries the
                    // ShelfKind ordinal, so reordering that enum changes what the receiver reads.
                    val msg = DLhandler!!.obtainMessage(3, model)
                    msg.arg1 = placeFrom.ordinal
                    DLhandler!!.sendMessage(msg)
                }
            }

            BookTitleModel.STATUS.STATUS_DOWNLOADING -> {

                if (urlFreeReadingContents != null && urlFreeReadingContents.contentsID == model.contentsID) {
                    mOpenDlContents = model.contentsID

                    mTitleID = null
                    mVolNo = null
                    mPrimary = ShelfOrigin.NONE
                } else {
                    // download stop
                    stopDownload(model)
                }
            }

            BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE -> {
                mIsDownloadFromViewerReq = false
                // A search-shelf touch with no pending origin opens the viewer at once and skips
                // the origin routing below.
                if (getCurFragment() is SearchShelfFragment && mPrimary === ShelfOrigin.NONE) {
                    execViewer(model, view, i1, OpenSource.NONE)
                    return
                }

                // Every request-driven origin, including the returns from the viewer, goes through
                // the store path. Only plain shelf touches reach the else branch with a bookshelf
                // coupon source.
                if (mPrimary === ShelfOrigin.DOWNLOAD_SHELF
                    || mPrimary === ShelfOrigin.SAMPLE_SHELF
                    || isPrimaryFreeReading()
                    || mPrimary === ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER
                    || mPrimary === ShelfOrigin.HOME_SHELF_FROM_VIEWER
                    || mPrimary === ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER
                    || mPrimary === ShelfOrigin.GROUP_SHELF_FROM_VIEWER
                    || mPrimary === ShelfOrigin.RECOMMEND_FROM_VIEWER
                    || mPrimary === ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER) {
                    openViewerFromStore(model, view, i1)

                    // Of the viewer-return origins, only the home shelf is rebuilt after opening.
                    if (mPrimary === ShelfOrigin.HOME_SHELF_FROM_VIEWER) {
                        restructShelfFragment(true)
                    }
                } else {
                    mCouponFrom = LaunchSource.FROM_BOOKSHELF
                    execViewer(model, view, i1, OpenSource.TOUCH)
                }
            }
        }
    }

    private fun openContentsFromBrowser() {
        isStartForBrowserForDL = true
        // The flag is set before branching, so it stays true even when neither branch runs. The
        // sample shelf defers opening to a posted runnable.
        if (mPrimary === ShelfOrigin.SAMPLE_SHELF) {
            mContentsHandler!!.post(ActivityDispatchRunnable(this, 14))
        } else if (mPrimary === ShelfOrigin.DOWNLOAD_SHELF
            && !isOpenContentsAfterEndSync) {
            isOpenContentsAfterEndSync = false

            // If the lookup fails, -1 is passed on and existUserShelf decides what an unknown
            // shelf means.
            var shelfID = -1
            try {
                shelfID = mShelfInstance!!.findNormalShelfIdForVolume(mTitleID!!, mVolNo!!)
            } catch (e: DatabaseException) {
                e.printStackTrace()
            }

            // A shelf the user does not own asks for certification before anything is opened.
            if (!mShelfInfo!!.existUserShelf(shelfID)) {
                showLockCertifiedDialog(1)
            } else {
                startOpenContents()
            }
        }
    }

    private fun openContentsFromLocalPush(i1: Int) {
        if (mTitleID != null && mVolNo != null) {
            // Leaving edit mode first keeps the opened contents from landing on a shelf that is
            // still selecting items.
            if (getCurFragment() is AbstractBSBaseFragment) {
                val curFragment = getCurFragment() as AbstractBSBaseFragment
                if (curFragment.isEdit) {
                    curFragment.changeEditMode(false)
                    if (curFragment is AbstractBSMainFragment) {
                        curFragment.hideSelectBar()
                    }
                }
            }

            // This clears any pending open-after-sync, so this push path opens the contents
            // itself.
            isOpenContentsAfterEndSync = false
            val shelfInfo = ShelfInfo.getInstance()

            var isDownloaded = false
            try {
                // On a database error the book counts as not downloaded.
                isDownloaded = BookDatabase.getInstance().existsBook(i1, mTitleID!!, mVolNo!!)
            } catch (e: DatabaseException) {
            }

            var shelfID = i1
            // Ordinary shelves resolve the book's real shelf ID and go through the lock check.
            // Recommend, free-reading and sample pushes are routed below instead.
            if (i1 != shelfInfo.recommendShelfId && i1 != shelfInfo.freeReadingShelfId
                && i1 != shelfInfo.sampleShelfId) {

                if (i1 != shelfInfo.sampleShelfId) {
                    try {
                        shelfID = BookDatabase.getInstance().findNormalShelfIdForVolume(mTitleID!!, mVolNo!!)
                    } catch (e: DatabaseException) {
                        Logger2.error(e)
                    }

                } else {
                    if (!isDownloaded) {
                        RemoveAllStackedFragment()
                        moveDownLoadShelf()
                        ToastManager.getInstance().showDuration(getString(2131821000), false, 4000)
                        return
                    }

                    shelfID = i1
                }

                if (!mShelfInfo!!.checkLockShelf(shelfID)) {
                    showLockCertifiedDialog(1)
                } else if (!startOpenContents()) {
                    initStartAnimation()
                }
            } else {
                // Inside a search shelf the screen is left as it is, and the stacked fragments are
                // only marked for refresh.
                if (getCurFragment() !is SearchShelfFragment) {
                    var animation = 4
                    if (i1 == shelfInfo.sampleShelfId) {
                        RemoveAllStackedFragment()
                        changeShelfFragment(0)
                        getCurFragment()!!.onActive(4)
                        updateShelfRequest(shelfInfo.sampleShelfId)
                    } else {
                        if (i1 == shelfInfo.freeReadingShelfId) {
                            // When a free-reading screen is already showing, the stack is kept and
                            // only the animation changes.
                            if (getCurFragment() is FreeReadHistoryFragment
                                || getCurFragment() is FreeReadBookListFragment
                                || getCurFragment() is FreeReadBookSeeMoreScreen) {
                                animation = 2
                            }
                        } else {
                            RemoveAllStackedFragment()
                            if (getCurFragment() !is HomeMainFragment) {
                                changeShelfFragment(1)
                            }
                            if (i1 == shelfInfo.freeReadingShelfId && isDownloaded) {
                                openFreeBookHistoryFragment()
                            }
                        }

                        getCurFragment()!!.onActive(animation)
                    }
                } else {
                    setNeedRefreshShelfForStackFragment(true)
                }

                // A free-reading push for a book that is not stored ends with a toast after the
                // navigation above.
                if (i1 == shelfInfo.freeReadingShelfId && !isDownloaded) {
                    ToastManager.getInstance().showDuration(getString(2131821000), false, 4000)
                    return
                }

                try {
                    var model: BookTitleModel
                    // Shelf 2 is looked up as shelf 3
                    val fakeShelfId = if (i1 == 2) 3 else i1
                    model = BookDatabase.getInstance().queryBookTitle(mTitleID!!, mVolNo!!, fakeShelfId, false)

                    // If shelf 2 or 3 has no valid model but the book is stored, the sample is
                    // copied first and the lookup is retried with the original shelf ID.
                    if (i1 == 2 || i1 == 3) {
                        if (!model.isValid && isDownloaded) {
                            postCopySampleShelf(mTitleID!!, mVolNo!!)
                            model = BookDatabase.getInstance().queryBookTitle(mTitleID!!, mVolNo!!, i1, false)
                        }

                        if (model.isValid) {
                            isRequestAction = true
                            touchContents(model, null, true)
                            return
                        }

                    } else if (i1 == 6) {
                        // Shelf 6 clears the book flag and marks the touch as a browser download
                        // request before it opens.
                        if (model.isValid) {
                            mShelfInstance!!.updateReadingDate(mTitleID!!, mVolNo!!, false)
                            isRequestAction = true
                            isStartForBrowserForDL = true
                            touchContents(model, null, true)
                            return
                        }
                    }

                } catch (e: DatabaseException) {
                    Logger2.error(e)
                }

                // This toast is reached whenever no valid model was opened, including after a
                // database error.
                ToastManager.getInstance().showDuration(getString(2131821000), false, 4000)
            }
        }
    }

    private fun postSocialShareDialog(userPropertyModel: UserPropertyModel) {
        mPostSocialShareDialogRunnable = ShelfDispatchRunnable(2, this, userPropertyModel)
        mUiHandler!!.post(mPostSocialShareDialogRunnable!!)
    }

    private fun postUpdateDownLoadShelfId() {
        mPostUpdateDownLoadShelfIdRunnable = ActivityDispatchRunnable(this, 1)
        mUiHandler!!.post(mPostUpdateDownLoadShelfIdRunnable!!)
    }

    // Clears the InputMethodManager fields that still hold views of this activity
    private fun reflectionInputMethodManager() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                val declaredFields = imm.javaClass.declaredFields
                for (field in declaredFields) {
                    if (!field.isAccessible) {
                        field.isAccessible = true
                    }
                    val obj = field.get(imm)
                    if (obj != null && obj is View) {
                        if (obj.context === this) {
                            field.set(imm, null)
                        } else {
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.error(e)
        }

    }

    fun refreshShelfAfterViewerEnd() {
        refreshDataShelf()
        updateRecentBookListAfterViewer()
        updateHomeBooks(1)
        updateHomeBooks(2)
        updateHomeBooks(3)
        val curFragment = getCurFragment()
        // Only the current fragment is refreshed. A search shelf refreshes only when it is sorted
        // by download size.
        if (curFragment != null && curFragment is GroupViewFragmentBase) {
            curFragment.refreshAfterViewerEnd()
        } else if (curFragment != null && curFragment is SearchShelfFragment
            && curFragment.sortOrder === SortOrder.ORDER_BY_DL_SIZE) {
            curFragment.onRefreshDataEndViewer()
        } else if (curFragment != null && curFragment is DownloadedBooksPage) {
            curFragment.onRefreshDataEndViewer()
        }
    }

    /**
     * The current home fragment is used first. Otherwise the adapter is scanned, and only the
     * first home fragment found is released.
     */
    private fun releaseCacheRecommendBook() {
        if (getCurFragment() != null && getCurFragment() is HomeMainFragment) {
            (getCurFragment() as HomeMainFragment).releaseCacheRecommendBook()
        } else {
            if (mAdapter == null) {
                return
            }

            val count = mAdapter!!.count
            if (count > 0) {
                for (i1 in 0 until count) {
                    val fragment = mAdapter!!.getItem(i1) as BSFragment
                    if (fragment is HomeMainFragment) {
                        fragment.releaseCacheRecommendBook()
                        break
                    }
                }
            }
        }
    }

    /**
     * Item listeners are detached before the fragment array is emptied and dropped, while the
     * fragments can still be reached through it.
     */
    private fun releaseReferences() {
        mShelfInfo = null
        CommonEnvironment.activity = null
        if (mAdapter != null && mAdapter!!.getFlagmentArray() != null) {
            val size = mAdapter!!.getFlagmentArray()!!.size
            for (i in 0 until size) {
                val mShelfFragmentList = mAdapter!!.getFlagmentArray()!!.get(i) as ShelfFragmentList
                val fragment = mShelfFragmentList.fragment
                if (fragment is AbstractBSMainFragment) {
                    val grid = fragment.grid
                    if (grid != null) {
                        grid.setOnItemClickListener(null)
                    }
                    val list = fragment.list
                    if (list != null) {
                        list.refreshableView.setOnItemLongClickListener(null)
                        list.refreshableView.setOnItemClickListener(null)
                    }
                }
            }
            mAdapter?.getFlagmentArray()?.clear()
            mAdapter!!.setFlagmentArray(null)
        }
        reflectionInputMethodManager()
        val fileHelper = BookFileHelper.instance
        // The shared helper is cleared only when it belongs to this activity, so a helper owned by
        // another context is left in place.
        if (fileHelper != null && fileHelper.context === this) {
            fileHelper.context = null
            BookFileHelper.instance = null
        }
        System.gc()
    }

    fun removeDownloadInfo(contentsId: String?) {
        // A null or empty ID does nothing. Database and server failures only print a trace, and
        // the list entry is still removed.
        if (!StringUtil.isEmpty(contentsId)) {
            try {
                BookDatabase.getInstance().removeSampleContents(contentsId)
            } catch (e: DatabaseException) {
                e.printStackTrace()
            } catch (e: ServerException) {
                e.printStackTrace()
            }
            // Access to mDownloads is synchronized, and the loop breaks right after the removal,
            // so it never advances the iterator over the changed list. Only the first matching
            // entry is removed.
            synchronized(mDownloads) {
                for (info in mDownloads) {
                    if (contentsId == info.contentsId) {
                        mDownloads.remove(info)
                        break
                    }
                }
            }
        }
    }

    private fun removeFreeReadingContents(book: BookTitleModel) {
        val contentsID = book.contentsID
        val handler = RemoveFreeReadingHandler(contentsID)
        val thread = RemoveFreeReadingThread(handler, book)
        // The map must already exist. The worker is registered before it starts, so its completion
        // message can always find the entry to remove.
        mRemoveFreeReadingThread!!.put(contentsID, thread)
        thread.start()
    }

    private fun removeSyncProgress() {
        // Pending progress callbacks are cancelled only when both parts exist. Both are nulled
        // either way, so a repeated call does nothing.
        if (mSyncProgressHandler != null && mSyncProgressRunnable != null) {
            mSyncProgressHandler!!.removeCallbacks(mSyncProgressRunnable!!)
        }
        mSyncProgressHandler = null
        mSyncProgressRunnable = null
    }

    private fun resetAnimateContentsId() {
        // The ID is reset to an empty string, not null, so callers comparing against it still get
        // a non-null value.
        mExecuteContentsId = ""
    }

    private var mContentsAcquisitionThread: ContentsAcquisitionThread? = null

    private fun startContentsAcquisitionThread() {
        setContentsAcquisitionState(true)
        ToastManager.getInstance().show(
            getString(R.string.text_store_acquisition_contents_toast),
            TOAST_ID_ACQUISITION,
            getShelfToastView()
        )
        // Downloads are enabled and pending ones checked before the sync starts, so acquisition
        // sees the current download state.
        CommonEnvironment.enabled = true

        checkDownloadContents()

        invokeSyncStart(10)

        mContentsAcquisitionThread = ContentsAcquisitionThread().also {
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
                AppPaths.deleteBookFiles(
                    BookDatabase.getInstance().getBookTitle(mContentsId),
                    this@BSFragmentActivity
                )
                BookDatabase.getInstance().updateShelfData(mContentsId)
                startRequestUpdateReccomend()
                // Only the bookmark shelf is refreshed immediately because it lists the removed
                // title.
                if (getCurFragment() is BookmarkShelfScreen) {
                    (getCurFragment() as BookmarkShelfScreen).onRefresh()
                }
                // アナリティクスのトラッキング
                val bundle = Bundle()
                bundle.putString("select", "expiration")
                AnalyticsTracker.getInstance().logEvent(
                    "remove_content",
                    bundle
                )
                AnalyticsTracker.getInstance().logEvent(
                    "remove_content_limited"
                )
            } catch (e1: DatabaseException) {
            } catch (e1: ServerException) {
            }
        }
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
            if (abstractBaseFragment is HomeMainFragment) {
                if (abstractBaseFragment.isRecentBook(contentsId)
                    || abstractBaseFragment.isRecentAddBook(contentsId)
                ) {
                    abstractBaseFragment.updateDownloadProgress(contentsId, size)
                }
            }
            // A HomeMainFragment can receive the update twice, once above for its recent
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
    fun sendWebViewfromDownloadInfo(contentsId: String?) {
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
            sendWebViewDwonloadStarted(contentsId, info!!.getTotalSize(), info!!.getProgressSize().toLong())
        } else {
            sendWebViewDwonloadCompleted(contentsId)
        }
    }

    private fun setAnimateContentsId(executeContentsId: String?) {
        mExecuteContentsId = executeContentsId!!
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
        val dotbookViewerChanged = PreferenceManager2.getInstance().getString(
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
            if (fragment is HomeMainFragment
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
            sendShowDownloadProgress(currentFragment!!, contentsId, shelfId)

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
                    if (offScreenFragment is HomeMainFragment) {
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
        if (bookLicenseChecker.isExpired()) {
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
            tvMsg!!.movementMethod =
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
            guidanceState.stateText = PreferenceManager2.getInstance().getString(
                "first_guidance_target_title",
                "",
                PreferenceKey.FIRST_GUIDANCE_PREFERNCE
            )
            guidanceState.stateLabel = PreferenceManager2.getInstance().getString(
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
            AnalyticsTracker.getInstance().currentScreen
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
            commonEnvModel.setDownloadDir(BookFileHelper.getExternalDownloadsDir(true))
            commonEnvModel.setContentsSaveDir(BookFileHelper.getExternalContentsBooksDir(true))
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
            val list = mShelfInstance!!.getContentsIdsByOrderGroup(orderGroup) as ArrayList<String>
            moveMultipleDownloadShelf(list)
            showMultipleDownloadConfirmDialog(list)
        }
    }

    /**
     * ストアから指定されたコンテンツを開く。ロック本棚にある場合はロック認証を行う
     */
    fun startOpenContentsFromStore() {
        val primary = mPrimary
        // Opening an order group from the store checks each contents in the group; the lock dialog
        // is shown as soon as one contents is not on a user shelf, and a contents whose shelf
        // lookup fails is skipped.
        if (primary == ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF && mOrderGroup != null) {
            val lockSettings = LockSettings.getInstance()
            lockSettings.load(this)
            if (lockSettings.lockEnabled) {
                val list = mShelfInstance!!.getContentsIdsByOrderGroup(mOrderGroup)
                for (item in list) {
                    val contentsId = item as String
                    try {
                        if (mShelfInfo!!.existUserShelf(mShelfInstance!!.getShelfIdForContents(contentsId))) {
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
            mPrimary = ShelfOrigin.NONE
            mOrderGroup = null
        } else if (mTitleID != null && mVolNo != null && primary != ShelfOrigin.NONE && !isFormatChangeDialog) {
            val lockSettings = LockSettings.getInstance()
            lockSettings.load(this)
            // Sample shelf contents are opened without a lock check; for other shelves, -1 means
            // the shelf lookup failed and the contents is opened without a check.
            if (mPrimary != ShelfOrigin.SAMPLE_SHELF && lockSettings.lockEnabled) {
                val shelfId = try {
                    mShelfInstance!!.findNormalShelfIdForVolume(mTitleID, mVolNo)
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
            runTryOpenOrUpdateBinBContents(viewerLauncher, view, type, bookTitle, gridMode, result, error)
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
        // Only the first HomeMainFragment found in the adapter is updated; empty positions
        // are skipped.
        for (i in 0 until mAdapter!!.getCount()) {
            val fragment = mAdapter!!.getItem(i) as BSFragment? ?: continue
            if (fragment is HomeMainFragment) {
                fragment.updateHomeBooks(position)
                break
            }
        }
    }

    /**
     * リーダー表示後における最近読んだ本一覧再表示
     */
    fun updateRecentBookListAfterViewer() {
        if (getCurFragment() is RecentBookListScreen) {
            getCurFragment()!!.onRefreshData()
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

    // The members below are named in the first commit's listing of BSFragmentActivity.10 as
    // declared in another part, which the tree does not hold; written from their callers.

    /** Shows the pager page at index (the shelf position from ShelfInfo). */
    fun changeShelfFragment(index: Int) {
        changeShelfFragment(index, false)
    }

    fun changeShelfFragment(index: Int, smoothScroll: Boolean) {
        mCurrentShelfIdx = index
        mPager!!.setCurrentItem(index, smoothScroll)
    }

    /** Rebuilds the pager pages after the shelves changed; resetToTop returns to the home page. */
    fun restructShelfFragment(resetToTop: Boolean) {
        restructShelfFragment(resetToTop, 0)
    }

    private fun restructShelfFragment(resetToTop: Boolean, shelfId: Int) {
        val current = mPager!!.currentItem
        updateShelfFragment()
        changeShelfFragment(if (resetToTop) 1 else if (shelfId != 0) ShelfInfo.getInstance().getPositionByShelfId(shelfId) else current)
    }

    /** Starts a sync with the store for trigger; false when one is running or cannot start. */
    fun startSync(trigger: Int): Boolean {
        return mSyncTask!!.start(trigger)
    }

    fun startSync(trigger: Int, showDialog: Boolean): Boolean {
        return mSyncTask!!.start(trigger, showDialog)
    }

    /**
     * Operation 2 clears all stacked fragments; the controller is created lazily on first use.
     */
    fun RemoveAllStackedFragment() {
        if (mFragmentControl == null) {
            mFragmentControl = FragmentControlClass()
        }
        mFragmentControl!!.operationControler(2)
    }

    fun addFragmentToStack(fragment: BSFragment) {

        if (mFragmentControl == null) {
            mFragmentControl = FragmentControlClass()
        }
        // Operation 1 pushes the fragment onto the stack.
        mFragmentControl!!.operationControler(1, fragment)
    }

    fun addGlobalLayoutListener() {
        window.decorView.viewTreeObserver
                .addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        try {
                            if(!isFinishing) {
                                val width = DeviceUtil.getScreenSize(isInMultiWindowMode, this@BSFragmentActivity).width
                                mDispWidth

                                Logger2.log()
                                Logger2.log()
                                // A zero stored width means no earlier layout was recorded, so the
                                // first pass only stores the width; a refresh runs only when a
                                // recorded width differs from the current one.
                                if (mDispWidth != 0 && width != mDispWidth) {
                                    Logger2.log()
                                    val curfrag = getCurFragment()
                                    if (curfrag is HomeMainFragment) {
                                        curfrag.updateDisplayNow()
                                    } else if (curfrag is FreeBookInstructionFragment) {
                                        curfrag.updateDisplayNow()
                                    } else {
                                        curfrag!!.onRefresh()
                                    }
                                    postRefreshNeighborShelf()
                                }
                                mDispWidth = width
                                // The listener removes itself after one successful pass, so each
                                // call to addGlobalLayoutListener reacts to a single layout; it
                                // stays registered while the activity is finishing.
                                window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        } catch (e: Exception) { }
                    }
                })
    }

    fun backToHome(): Boolean {

        var rtn = false
        // Stacked fragments are removed before the pager check, so they are cleared even when the
        // pager is already on page 1.
        if (null != mFragmentStack && 0 < mFragmentStack!!.size) {
            backFragmentToStack(2)
        }
        // Page 1 is treated as home; true is returned only when the animation back to it is
        // started.
        if (mPager!!.currentItem != 1) {
            rtn = true
            mBackToHomeAnimation!!.run()
        }

        return rtn
    }

    fun canStartViewer(): Boolean {
        return mCanStartViewer
    }

    fun checkDownloadContents() {

        if (0 < DownloadManager.getDownloadingIds().size) {
            val request = ReaderModel()
            if (isExistDisposables(request)) {
                ShelfUtil.cancelAllContentsDownload()
            }
        }
    }

    fun checkMaxContents(): Boolean {

        if (Logger2.enabled) {
            Logger2.d()
        }

        var maxContent = false
        var upper5000 = false
        var countsMap: HashMap<Int, Int>? = null
        try {
            // A database failure leaves countsMap null, so no shelf is treated as over the limit
            // and the check passes.
            countsMap = BookDatabase.getInstance().countContentsPerShelf(ListScope.LIST_OVER_5000) as HashMap<Int, Int>?
        } catch (e: DatabaseException) {
            if (Logger2.enabled) {
                Logger2.d()
            }
        }
        if (countsMap != null) {
            // The first non-sample shelf over the limit ends the scan; a sample shelf over the
            // limit only sets upper5000 and the scan continues.
            for ((key, value) in countsMap) {
                if (value > 5000) {
                    if (key == mShelfInfo!!.sampleShelfId) {
                        upper5000 = true

                    } else {
                        maxContent = true
                        break
                    }
                }
            }
        }

        if (maxContent) {
            postShowMaxContents(MAX_CONTENTS_ERROR.GREATER_THAN_5000)
        } else if (upper5000) {
            postShowMaxContents(MAX_CONTENTS_ERROR.GREATER_THAN_5000)
        }

        // Returns false when any shelf holds more than 5000 items, including the sample shelf,
        // which is tracked separately but shows the same error.
        return !maxContent && !upper5000
    }

    fun checkNotificationMessage(
            request: ReaderModel,
            listener: DialogInterface.OnDismissListener
    ): DialogQueue? {

        var dialogQueue: DialogQueue? = null
        try {
            request.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS
            BookApi.getInstance()
            val model = BookApi.fetchNotifications(request)

            // When the request is flagged ready the response error code is reported and no dialogs
            // are built; response is assumed non-null in that case.
            if (request.ready) {
                ErrorReporter.reportError(request.response!!.errorCode)
            } else

                if (null != model && null != model.getNotificationItem() && 0 < model.getNotificationItem().size) {

                    dialogQueue = DialogQueue()
                    dialogQueue.dialogs = ArrayList<Any?>()
                    dialogQueue.dismissListener = listener
                    val items = model.getNotificationItem()

                    for (i in items.indices) {
                        val item = items[i]
                        val start = item.noteDate
                        val end = item.noteEndDate
                        if (DateUtil.isWithinRange(start, end)) {
                            dialogQueue.enqueue(this, app.dialog.DialogType.INFORMATION, item.noteTitle, item.noteComment)
                        }
                    }
                }
        } catch (e: Exception) {
            Logger2.printStackTrace(e)
        } finally {
            // Returning from finally overrides the normal path: a null queue or one holding
            // dialogs is returned, while a queue whose notices were all out of their date range
            // falls through to return null.
            if (null == dialogQueue || 0 < dialogQueue.dialogs.size) {
                return dialogQueue
            }
        }

        return null
    }

    fun clickToDownload(model: BookTitleModel, shelfId: Int, shelfKind: ShelfKind)
    {

        // The single-book download reuses the batch lists: each is cleared and refilled with one
        // entry so requestDownload sees a batch of one.
        mDownloadShelfId.clear()
        mDownloadShelfId.add(shelfId)
        mDownloadBooks.clear()
        mDownloadBooks.add(model)
        mDownloadTotalSize = model.size
        mDownloadingFileSize.clear()
        mDownloadingFileSize.add(getDownloadingFileSize(model))
        if(confirmDownload(model, shelfKind)) {
            requestDownload(mDownloadShelfId, mDownloadBooks,
                    mDownloadTotalSize, mDownloadingFileSize, shelfKind)
        }
    }

    fun crashlyticsLogException(e: Exception, book: ViewerBook?) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("online",
                    DeviceUtil.isOnline(this))
            FirebaseCrashlytics.getInstance().setCustomKey("net",
                    DeviceUtil.getNetworkType(this))

            if (null != book) {
                val titleId = book.titleID
                val volNo = book.volNo
                val category = book.shelfCategory
                val isSample = category === ShelfCategory.STORE_SAMPLE || category === ShelfCategory.RECOMMEND
                FirebaseCrashlytics.getInstance().setCustomKey("title_id", titleId)
                FirebaseCrashlytics.getInstance().setCustomKey("vol_no", volNo)
                FirebaseCrashlytics.getInstance().setCustomKey("sample", isSample)
            }

            FirebaseCrashlytics.getInstance().setCustomKey("exception", e.message ?: "")



            // The owner and user agent are read before and after loadOwner so the report shows the
            // in-memory values next to the stored ones.
            val settingsManager = DownloadSettings.instance
            val saveLocationInMemoryOnly = settingsManager.owner
            val savePathInMemoryOnly = settingsManager.userAgent
            settingsManager.loadOwner(this)
            val saveLocationAfterLoad = settingsManager.owner
            val savePathAfterLoad = PreferenceManager2.getInstance().getString(getString(R.string.key_book_save_path), settingsManager.userAgent, PreferenceKey.SHELF_PREFERNCE)
            var createMessage = "memory(saveLoc=" + saveLocationInMemoryOnly + ",savePath=" + savePathInMemoryOnly + ")"
            createMessage += ",preference(saveLoc=" + saveLocationAfterLoad + ",savePath=" + savePathAfterLoad + ")"
            FirebaseCrashlytics.getInstance().setCustomKey("saveloc", createMessage)
            if (null != book) {
                FirebaseCrashlytics.getInstance().setCustomKey("savelocationpath", book.saveLocationPath)
            }
        } catch (ex: Exception) { }

        FirebaseCrashlytics.getInstance().recordException(e)
    }

    fun crashlyticsLogRebuild(e: Exception, state: ShelfRebuildState?) {
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("online",
                    DeviceUtil.isOnline(this))
            FirebaseCrashlytics.getInstance().setCustomKey("net",
                    DeviceUtil.getNetworkType(this))

            FirebaseCrashlytics.getInstance().setCustomKey("exception", e.message ?: "")
            // A null state throws here and is swallowed, leaving the "state" key unset while the
            // exception is still recorded.
            FirebaseCrashlytics.getInstance().setCustomKey("state", state!!.toString())
        } catch (ex: Exception) { }

        FirebaseCrashlytics.getInstance().recordException(e)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        // While keys are disabled or the viewer cannot start, every key event is consumed,
        // including back.
        if (mKeyEnabled && mCanStartViewer) {
            // Back is handled on ACTION_DOWN only and the event is consumed; the matching
            // ACTION_UP goes to super.
            return if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                onBackKeyPressed()
                true
            } else {
                super.dispatchKeyEvent(event)
            }

        } else {
            return true
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        // Touches are swallowed entirely while a push-launched viewer transition is in progress.
        if (isStartViewToViewFromPush()) {
            return true
        }

        if (mCanStartViewer && mTouchEnabled) {
            // An exception thrown during touch dispatch is swallowed and the event reported as
            // consumed.
            return try {
                super.dispatchTouchEvent(event)
            } catch (e: Exception) {
                true
            }

        } else {
            return true
        }
    }

    /*
         * 書籍アクションメニューダイアログからダウンロード
         */
    fun downloadSampleBookFromBookActionMenuDialog(remoteId: String, vol: String) {

        // These fields are read by openContentsFromLocalPush, so they must be set before the call.
        mTitleID = remoteId
        mVolNo = vol
        mPrimary = ShelfOrigin.SAMPLE_SHELF
        this@BSFragmentActivity.openContentsFromLocalPush(3)
    }

    fun eventFirstUserContents(book: BookTitleModelSmall?) {
        val fus = ShelfState(0)
        val extension = fus.firstUserExtension
        // Extension 1 or 3, or no book, ends processing; only extension 1 also finishes the
        // first-user state.
        if (extension == 1 ||
                extension == 3 || book == null) {
            if (extension == 1) {
                fus.finishFirstUser()
            }
            return
        }

        when (book.status) {
            BookTitleModel.STATUS.STATUS_NORMAL -> {
                // Only the first download from extension 0 moves it to 2 and clears the first-user
                // flag; later downloads leave it alone.
                if (fus.firstUserExtension == 0) {
                    fus.setFirstUserExtension(2)
                    fus.clearFirstUser()
                }
            }
            BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE -> {
                fus.finishFirstUser()
            }
            else -> {}
        }
    }

    fun eventFirstUserStore() {
        val fus = ShelfState(0)
        if (fus.isFirstUser) {
            fus.finishFirstUser()
            return
        }
        val extension = fus.firstUserExtension
        if (extension == 1) {
            fus.finishFirstUser()
        }
    }

    fun eventLoginUserContents(book: BookTitleModelSmall?) {
        val fus = ShelfState(0)
        // Tracking stops once loginUserExt reaches 2, so at most one "DL" and one final event are
        // recorded per login user.
        if (!fus.loginUser || fus.loginUserExt == 2 || book == null) {
            return
        }

        when (book.status) {
            BookTitleModel.STATUS.STATUS_NORMAL -> if (fus.loginUserExt == 0) {
                fus.setLoginUserExt(1)
                eventLoginUserTracker("PromotionShelf", "DL", fus)
            }
            BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE -> {
                fus.setLoginUserExt(2)
                eventLoginUserTracker("PromotionShelf", "view", fus)
            }
            else -> {}
        }
    }

    fun eventLoginUserPurchased() {
        val fus = ShelfState(0)

        if (fus.loginUserPurchased) {
            return
        }

        HistoryAcquisition()
        val historyCount = HistoryAcquisition.getHistoryCount()

        // An empty history count means it could not be read, so the purchased flag stays unset and
        // the check repeats next time.
        if ("" == HistoryAcquisition.getHistoryCount()) {
            return
        }

        try {
            // Any past purchase logs the tracked user out; a count of zero marks the user as
            // purchased and then checks the recorded trail.
            if (0 < Integer.valueOf(historyCount).toInt()) {
                fus.logout()
                return
            } else {
                fus.setLoginUserPurchased(true)
            }

            var isLoginUserTransition = false
            if ("" != fus.loginUserAction && "" != fus.loginUserLabel) {
                isLoginUserTransition = true
            }

            if (isLoginUserTransition) {
                val action = fus.loginUserAction
                val label = fus.loginUserLabel
                // Trailing empty entries are dropped so a trailing comma does not make the last
                // element empty.
                val actionArray = action.split(",").dropLastWhile { it.isEmpty() }
                val labelArray = label.split(",").dropLastWhile { it.isEmpty() }

                // The trail is cleared but kept logged in only when the last recorded step was
                // PromotionShelf/DL; any other last step logs out.
                if (0 < actionArray.size && 0 < labelArray.size
                        && "PromotionShelf" == actionArray[actionArray.size - 1]
                        && "DL" == labelArray[labelArray.size - 1]) {
                    fus.setLoginUserInfo("", "")
                } else {
                    fus.logout()
                }
            }

        } catch (e: NumberFormatException) {
        } catch (e: PatternSyntaxException) {
            fus.setLoginUserInfo("", "")
        }

    }

    fun eventLoginUserStore() {
        val fus = ShelfState(0)
        // Store access counts only when no content event was tracked yet, and sets ext 2 so later
        // content events are ignored.
        if (fus.loginUser && fus.loginUserExt == 0) {
            fus.setLoginUserExt(2)
            eventLoginUserTracker("StoreAccess", "StoreAccess", fus)
        }
    }

    fun eventLoginUserTracker(action: String?, label: String?, fus: ShelfState?) {

        if (StringUtil.isEmpty(action) || StringUtil.isEmpty(label) || fus == null) {
            return
        }

        val info = AccountInfo.INSTANCE
        info.load()
        val status = info.accountStatus
        if (status != AccountStatus.CORRECT_ACCOUNT) {
            return
        }

        // Once purchased, nothing more is appended; the user is logged out only if tracking
        // already reached ext 2.
        if (fus.loginUserPurchased) {
            if (fus.loginUserExt == 2) {
                fus.logout()
            }
            return
        }

        var isAlready = false
        if ("" != fus.loginUserAction && "" != fus.loginUserLabel) {
            isAlready = true
        }

        // Actions and labels are stored as parallel comma-separated lists; for example
        // "PromotionShelf" then "StoreAccess" become "PromotionShelf,StoreAccess".
        if (isAlready) {
            val pastActions = fus.loginUserAction
            val pastLabels = fus.loginUserLabel
            val nextActions = "$pastActions,$action"
            val nextLabels = "$pastLabels,$label"
            fus.setLoginUserInfo(nextActions, nextLabels)
        } else {
            fus.setLoginUserInfo(action, label)
        }

    }

    fun execViewer(
        model: BookTitleModel,
        view: View?,
        shelfId: Int,
        place: OpenSource
    ) {
        // Until the viewer reports ready, a tap opens nothing and leaves every field, including
        // mCouponFrom, unchanged.
        if (!mIsViewerReady) {
            return
        }

        val viewerBook: ViewerBook
        // A model whose data cannot fill a ViewerBook throws IndexOutOfBoundsException here; the
        // error is logged and nothing is opened.
        try {
            viewerBook = ViewerBook(model)
        } catch (e: IndexOutOfBoundsException) {
            Logger2.logException(e)
            return
        }

        setBookmarkMarkerInfo(viewerBook)

        val isAuthenticated = AccountInfo.INSTANCE.getAccountStatus() === AccountStatus.CORRECT_ACCOUNT
        // Opening from the recommend or sample shelf posts a RunnableDispatcher onto the BookApi
        // handler, but only for a correct account, while the two first-user and login-user events
        // fire for every account.
        if (shelfId == mShelfInfo!!.getRecommendShelfId() || shelfId == mShelfInfo!!.getSampleShelfId()) {
            if (isAuthenticated) {
                val storeApi = BookApi.getInstance()
                val runnable = RunnableDispatcher(storeApi, this, viewerBook)
                storeApi.handler.post(runnable)
            }
            eventFirstUserContents(model)
            eventLoginUserContents(model)
        }

        var isSampleContents = false
        var isRecommendContents = false
        var isLicense2016014Contents = false
        // A DatabaseException leaves all three flags false, so the book is opened under the user's
        // own cache key.
        try {
            isSampleContents = BookDatabase.getInstance().isInSampleShelf(model.getContentsID())
            isRecommendContents =
                BookDatabase.getInstance().isInRecommendShelf(model.getContentsID())
            // A free-reading book counts as such only when it is also opened from the free-reading
            // shelf; found on any other shelf it is not treated as free-reading.
            isLicense2016014Contents =
                (BookDatabase.getInstance()
                    .isInFreeReadingShelf(model.getContentsID())
                        && shelfId == mShelfInfo!!.getFreeReadingShelfId())
        } catch (e: DatabaseException) {
            Logger2.logException(e)
        }

        // Sample, recommended and free-reading contents are opened as the sample user
        if (isSampleContents || isRecommendContents || isLicense2016014Contents) {
            // The cache key is the sampleUserId entry of the resource bundle with its edges
            // trimmed, instead of the account's user id.
            viewerBook.cacheKey = BSFragmentActivity.resources.getString("sampleUserId").trim { it <= ' ' }
            // Free reading is checked before the recommend shelf id, so a free-reading book is
            // never labelled RECOMMEND.
            if (isLicense2016014Contents) {
                viewerBook.shelfCategory = ShelfCategory.FREE_READING
            } else if (shelfId == mShelfInfo!!.getRecommendShelfId()) {
                viewerBook.shelfCategory = ShelfCategory.RECOMMEND
            } else {
                viewerBook.shelfCategory = ShelfCategory.STORE_SAMPLE
            }
        } else {
            viewerBook.cacheKey = AccountInfo.INSTANCE.getUserId()
        }

        viewerBook.setShelfID(shelfId)
        viewerBook.setDownloadFileFormatType(model.getDownloadFileFormatType())
        viewerBook.setDownloadFileLastModified(model.getDownloadFileLastModified())
        viewerBook.setSampleDownloadFileFormatType(model.getSampleDownloadFileFormatType())
        viewerBook.setSampleDownloadFileLastModified(model.getSampleDownloadFileLastModified())
        try {
            viewerBook.launchSource = mCouponFrom
            mDelegateViewer = DelegateViewer(this, viewerBook)
            // While mCanStartViewer is false (set once a viewer opens) the viewer is not opened
            // again, but the DelegateViewer built above still replaces the previous one.
            if (canStartViewer()) {
                if (place == OpenSource.TOUCH) {
                    setAnimateContentsId(model.getContentsID())
                }

                val thumbControll = PreferenceManager2.getInstance()
                // The reading preference is reset before the new contents id is written, and then
                // committed in one step so both changes are stored together.
                thumbControll.removePreference("remove_flg", PreferenceKey.CURRENT_READING_PREFERENCE)
                thumbControll.putString("contents_id", model.getContentsID(), PreferenceKey.CURRENT_READING_PREFERENCE)
                thumbControll.commitPreferences(PreferenceKey.CURRENT_READING_PREFERENCE)

                val curFragment = getCurFragment()
                var shelfType = ShelfType.DEFAULT_SHELF

                when (curFragment) {
                    is HomeMainFragment, is RecentBookListScreen-> {
                        shelfType = ShelfType.HOME_SHELF
                    }
                    is SampleShelfFragment -> {
                        shelfType = ShelfType.SAMPLE_SHELF
                    }
                    is GroupShelfFragment -> {
                        shelfType = ShelfType.GROUP_SHELF
                    }
                    is RecommendedBookListScreen -> {
                        shelfType = ShelfType.RECOMMEND_SHELF
                    }
                    is SearchShelfFragment -> {
                        shelfType = ShelfType.SEARCH_SHELF
                    }
                }
                // When the shelf was entered back from the viewer the type is forced to
                // HOME_SHELF, whatever fragment is on top.
                viewerBook.shelfType =
                    if (mPrimary == ShelfOrigin.HOME_SHELF_FROM_VIEWER) ShelfType.HOME_SHELF else shelfType

                if (curFragment is GroupViewFragmentBase) {
                    curFragment.setAfterGetFromServer()
                }

                var thumb_place: ThumbnailView.THUMB_PLACE = ThumbnailView.THUMB_PLACE.SHELF
                if (view is ThumbnailView) {
                    thumb_place = view.getPlace()
                }
                sendContentsAnalyticsTracker(shelfId, model, thumb_place)

                mDelegateViewer!!.openViewer(view, place, this)

                mCanStartViewer = false

                // The pending title and volume are kept while contents acquisition is running or a
                // sync is to be followed by opening contents; otherwise they are cleared after one
                // use.
                if (!this.isContentsAcquisition() && !isOpenContentsAfterEndSync) {
                    mPrimary = ShelfOrigin.NONE
                    mTitleID = null
                    mVolNo = null
                }
                mOpenDlContents = null
                setViewerChangingConfig(false)
            }

            // This runs even when the viewer did not start, so a recommended book stays recorded
            // as downloading.
            if (shelfId == mShelfInfo!!.getRecommendShelfId()) {
                setDownlodingModel(model)
            }

        } catch (e: ViewerException) {
            mDelegateViewer = null
            initStartAnimation()
            // The exception message is compared with the companion's error strings to pick the
            // reaction; message is assumed non-null here.
            if (e.message!! == BSFragmentActivity.DATE_EXCEEDED) {
                resetAnimateContentsId()
            } else {
                if (e.message == BSFragmentActivity.FORMAT_CODE_ERR) {
                    setDownlodingModel(null)
                    resetAnimateContentsId()
                } else if (e.message == BSFragmentActivity.OPEN_VIEWER_ERR) {
                    mErrorDialog = MessageDialog(
                        this,
                        2131820612,
                        2131820742,
                        null
                    )
                    setDownlodingModel(null)
                    resetAnimateContentsId()
                } else {
                    // Any other viewer error logs the save path and offers to download the
                    // contents again for the same shelf and place.
                    viewerBook.setSaveLocationPath(model.getSaveLocationPath())
                    crashlyticsLogException(e, viewerBook)

                    val contentsID = model.getContentsID()
                    val download_place = getDownloadPlaceToThumbView(view)
                    val click2 = reDownloadListener(contentsID, shelfId, download_place)
                    val artcodeText = this.getString(2131820907)

                    mConfirmDialog = CommonDialog(
                        this, 2131820913,
                        artcodeText, 2131820625,
                        2131820908, null, click2, true
                    )
                    setDownlodingModel(null)
                    resetAnimateContentsId()
                }

                // A recommended book's downloading record is cleared on every error path except
                // DATE_EXCEEDED.
                if (shelfId == mShelfInfo!!.getRecommendShelfId()) {
                    setDownlodingModel(null)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Logger2.logException(e)
        } finally {
            // The launch source applies to one open attempt only and is cleared whether the open
            // succeeded, failed or threw.
            mCouponFrom = null
        }
    }

    // Action 1 pushes the fragment onto the stack, action 2 pops every stacked fragment
    fun fragmentControler(action: Int, fragment: BSFragment?): Boolean {
        var result = true

        // Any action other than 1 or 2 does nothing and returns true.
        if (action != 1) {
            if (action == 2) {
                val mFragmentStack = this.mFragmentStack
                if (mFragmentStack != null) {
                    // Runs backFragmentToStack(3) once per stacked entry; the loop index is not
                    // used.
                    for (count in mFragmentStack.indices.reversed()) {
                        backFragmentToStack(3)
                    }
                }
            }
        } else {
            this.closeOptionsMenu()
            val transaction = supportFragmentManager.beginTransaction()

            // The fragment is put on the stack before commit so getCurFragment sees it at once; if
            // commit throws IllegalStateException it is removed again and false is returned.
            mFragmentStack!!.add(fragment!!)

            if (fragment is GroupShelfFragment || fragment is GroupViewSyncFragment) {
                transaction.setCustomAnimations(
                    2130772001,
                    0,
                    0,
                    2130772000
                )
            }
            transaction.add(R.id.main_frame, fragment)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.addToBackStack("FragBackStact")
            try {
                transaction.commit()

            } catch (e: IllegalStateException) {
                this.mFragmentStack!!.remove(fragment)
                result = false
            } catch (e: Exception) {
            }
        }

        return result
    }

    fun getAnimateContentsId(): String? {
        return mExecuteContentsId
    }

    fun getBonusLayoutResourceID(): Int {
        val deviceChecker = org.koin.java.KoinJavaComponent.get<DeviceSizeChecker>(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet()) 2131492983 else 2131492982
    }

    fun getBookItemLayoutResouceId(): Int {
        return if (DeviceUtil.isTablet()) {
            2131492923
        } else 2131492922

    }

    fun getBookListLayoutResouceId(): Int {

        return if (DeviceUtil.isTablet()) {
            2131492919
        } else 2131492918

    }

    fun getCurFragment(): BSFragment? {
        // While a FragmentControlClass has operations pending its current fragment wins, falling
        // back to the pager page when it has none.
        if (mFragmentControl != null && mFragmentControl!!.operationCount > 0) {
            val fragment = mFragmentControl!!.curFragment

            return fragment ?: getCurPagerFragment()
        }
        // Otherwise the top of the stack, the most recently added fragment, is current, and the
        // pager page only when the stack is empty.
        if (mFragmentStack != null && mFragmentStack!!.isNotEmpty()) {
            return mFragmentStack!![mFragmentStack!!.size - 1]
        }
        return getCurPagerFragment()
    }

    fun getCurIndicatorPage(): Int {
        // Returns -1 when no indicator exists.
        return if (mIndicator == null) -1 else (mIndicator as TitlePageIndicator?)!!.getCurrentPage()
    }

    fun getCurPagerFragment(): BSFragment? {
        return mAdapter!!.getItem(mPager!!.currentItem) as BSFragment?
    }

    fun getCurPagerName(): String {
        val curFragment = getCurPagerFragment()
        val curIndex = curFragment!!.myPagerAdapterIdx
        return getFragmentName(curIndex)!!
    }

    fun getDelegateViewer(): DelegateViewer? {
        return mDelegateViewer
    }

    fun getDownloadPlaceToThumbView(view: View?): ShelfKind {
        // A view that is not a ThumbnailView, or a thumbnail placed anywhere but the three home
        // rows, is treated as the plain shelf.
        var place = ShelfKind.SHELF
        if (view is ThumbnailView) {
            val thunPlace = view.getPlace()
            when (thunPlace) {
                ThumbnailView.THUMB_PLACE.RECENT -> place = ShelfKind.HOME_RECENT
                ThumbnailView.THUMB_PLACE.RECENT_ADD -> place = ShelfKind.HOME_RECENT_ADD
                ThumbnailView.THUMB_PLACE.RECOMMEND -> place = ShelfKind.HOME_RECOMMEND
                else -> {
                }
            }
        }
        return place
    }

    fun getDownloadedLayoutResourceID(): Int {
        val deviceChecker = org.koin.java.KoinJavaComponent.get<DeviceSizeChecker>(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet()) 2131492985 else 2131492984
    }

    fun getDownlodingModel(): BookTitleModel? {
        if (Logger2.enabled) {
            Objects.toString(downlodingModel)
            Logger2.debug()
        }
        return downlodingModel
    }

    fun getFragmentStacSize():Int{
        return mFragmentStack!!.size
    }

    fun getFreeBookItemLayoutResouceId(): Int {
        val deviceChecker = org.koin.java.KoinJavaComponent.get<DeviceSizeChecker>(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet()) {
            2131492921
        } else 2131492920
    }

    fun getGroupItemLayoutResouceId(): Int {
        return if(DeviceUtil.isTablet()){
            2131492976
        }else 2131492975

    }

    fun getHistoryFreeReadLayoutResourceID(): Int {
        val deviceChecker = org.koin.java.KoinJavaComponent.get<DeviceSizeChecker>(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet()) 2131492991 else 2131492990
    }

    fun getIntroLayoutResouceId(): Int {
        // The wide layout is also used in landscape on narrow devices.
        if (DeviceUtil.isTablet()||getResources().configuration.orientation== Configuration.ORIENTATION_LANDSCAPE)
            return 2131492993
        return 2131492992
    }

    fun getLeadItemLayoutResouceId(): Int {
        return if (DeviceUtil.isTablet()) {
            2131492914
        } else 2131492913

    }

    fun getNearbyFragment(shelfId: Int): BSFragment? {
        val currIndex = mPager!!.currentItem
        val curr = mAdapter!!.getItem(currIndex) as BSFragment?

        if (curr != null && curr is AbstractBSBaseFragment && (curr as AbstractBSBaseFragment).getCurShelfID().toInt() == shelfId) {
            return curr
        }

        val fragments = mAdapter!!.getOffScreenItems(
            currIndex,
            BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL
        )
        if (fragments != null) {
            for (f in fragments) {
                val fragment = f as BSFragment?
                if (fragment != null && fragment is AbstractBSBaseFragment && fragment.getCurShelfID()
                        .toInt() == shelfId
                ) {
                    return fragment
                }
            }
        }
        return null
    }

    open fun getPagerHeight(): Int {
        return if (mPager != null) {
            mPager!!.height
        } else {
            0
        }
    }

    open fun getPagerIndex():Int {
        return mPagerIndex
    }

    fun getPrimeFreeLayoutResouceId(): Int {
        val deviceChecker = org.koin.java.KoinJavaComponent.get<DeviceSizeChecker>(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet()) 2131492997 else 2131492996

    }

    fun getReadSampleContents(): ViewerBook? {
        return mReadSampleContents
    }

    fun getRecentItemLayoutResouceId(): Int {
        return if (DeviceUtil.isTablet()) {
            2131492925
        } else 2131492924

    }

    fun getRecents(list: ArrayList<BookTitleModelSmall?>, calcDt: Boolean) {
        val log = ReadingHistory()
        val history = log.history
        // The list is locked while it is rebuilt so other holders of the same lock never see it
        // half filled.
        synchronized(list) {
            list.clear()

            if (history.size > 0) {
                var limit = 0
                var baseMemory: String? = ""
                for (i in 0 until history.size) {
                    // Each history entry is read as user, title id and a raw date at indices 0, 1
                    // and 2.
                    val base_user = (history[i] as Array<String>)[0]
                    val base_title_id = (history[i] as Array<String>)[1]
                    val base_date = getRecentDate((history[i] as Array<String>)[2])
                    try {
                        val model =
                            mShelfInstance!!.findTitle(base_user, base_title_id, false)

                        // Kept titles and titles whose shelf is not one of the user's shelves are
                        // skipped.
                        if (model != null && model.getKeep_flg() != 1) {
                            if (ShelfInfo.getInstance().existUserShelf(model.getShelfID())
                            ) {
                                // With calcDt, a header row carrying the date as both title and
                                // contents id goes in before the first book of each new date; for
                                // dates A, A, B the rows are A, book, book, B, book.
                                if (calcDt && baseMemory != base_date) {
                                    baseMemory = base_date
                                    val dm = BookTitleModelSmall()
                                    dm.setTitleID(base_date)
                                    dm.setContentsID(base_date)
                                    dm.setCategoryTitle(true)
                                    list.add(dm)
                                }

                                val item = BookTitleModelSmall(model)
                                list.add(item)

                                // Only books count toward the limit, so at most 10 books are
                                // listed plus their date headers.
                                limit = limit + 1

                                if (limit >= 10) {
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                }
            }
        }

    }

    override fun getScrollState(): Int {
        return if (mIndicator != null) {
            mIndicator!!.getScrollState()
        } else {
            0
        }
    }

    fun getShelfToastView():ViewGroup? {
        return mShelfToastView
    }

    fun getUnPurchasedSequel(
        list: ArrayList<BookTitleModelSmall?>?,
        sort: SortOrder?
    ) {
        // The title id of a single placeholder model reports the outcome to the caller: "empty",
        // "offline" or "dbError".
        val error_model = BookTitleModel()
        try {
            val apiShelfNewTitles = ReaderModel()

            val model = BookApi.fetchNewTitles(apiShelfNewTitles)
            // With no new titles on the server, the shelf database is left untouched and only the
            // placeholder is returned.
            if (model.newTitleInfo!!.isEmpty()) {
                error_model.setTitleID("empty")
                list!!.clear()
                list.add(error_model)

                return
            }
            mShelfInstance!!.updateNewTitles(model)

            mShelfInstance!!.updateLastVolumeNumbers()

            list!!.clear()
            // The list is refilled from the database after both updates, so it shows the updated
            // volume numbers.
            list.addAll(mShelfInstance!!.searchBooksOnShelf(0, sort, true) as ArrayList<BookTitleModelSmall?>)

            if (list.isEmpty()) {
                error_model.setTitleID("empty")
                list.clear()
                list.add(error_model)
            }
        } catch (e: ApiException) {
            error_model.setTitleID("offline")
            list!!.clear()
            list.add(error_model)
        } catch (e: IOException) {
            error_model.setTitleID("offline")
            list!!.clear()
            list.add(error_model)
        } catch (e: DatabaseException) {
            error_model.setTitleID("dbError")
            list!!.clear()
            list.add(error_model)
        }

    }

    fun getUniqueKey(): Long {
        return mShelfUniqueKey
    }

    fun getViewMode(): BSFragmentActivity.STATUS? {
        return mViewMode
    }

    fun goToBeginnerGuide() {
        addFragmentToStack(BeginnerGuideScreen(this@BSFragmentActivity))
    }

    fun goToBookmarkShelfFragment() {
        addFragmentToStack(BookmarkShelfScreen(this@BSFragmentActivity))
    }

    fun goToEditHomeFragment() {
        addFragmentToStack(ShelfEditHomeFragment(this@BSFragmentActivity))
    }

    fun goToGroupFragment(mode: Int, key: String) {
        // Only the shelf grid mode opens the grid group view; list mode and an unset mode both
        // open the list view.
        if (mViewMode === BSFragmentActivity.STATUS.SHELF_VIEW_MODE_SHELF) {
            goToGroupGridFragment(mode, key)
        } else {
            goToGroupListFragment(mode, key)
        }
    }

    fun goToGroupGridFragment(
        mode: Int,
        key: String
    ) {
        AnalyticsTracker
            .getInstance().skipScreenTracking = true
        setScrollEnabled(false)
        addFragmentToStack(GroupShelfFragment(this@BSFragmentActivity, key, mode))
    }

    fun goToGroupListFragment(
        mode: Int,
        key: String
    ) {
        AnalyticsTracker
            .getInstance().skipScreenTracking = true
        addFragmentToStack(GroupViewSyncFragment(this@BSFragmentActivity, key, mode))
    }

    fun goToKeepFragment() {
        addFragmentToStack(app.keep.KeepShelfFragment(-1, this@BSFragmentActivity))
    }

    fun goToSearchFragment() {
        val bundle = Bundle()
        bundle.putString("select_from", "icon")
        AnalyticsTracker.getInstance()
            .logEvent("search_begin", bundle)

        val sf: ShelfState = ShelfState(0)

        // Opening search ends the first-user state, either directly or when the extension flag is
        // 1.
        if (sf.isFirstUser()) {
            sf.finishFirstUser()
        } else {
            val fuflg: Int = sf.firstUserExtension
            if (fuflg == 1) {
                sf.finishFirstUser()
            }
        }

        if (sf.loginUser) {
            // The login-user search event is logged once: the extension is set to 2 so later
            // visits skip it.
            if (sf.loginUserExt == 0) {
                sf.setLoginUserExt(2)
                eventLoginUserTracker("Search", "tap", sf)
            }
        }
        // Only a correct account starts on the shelf search tab; others start on the store tab.
        if (AccountInfo.INSTANCE.isCorrectAccount()) {
            addFragmentToStack(
                SearchShelfFragment(
                    this@BSFragmentActivity,
                    SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_SHELF,
                    SortBarController.EXT_MODE.EXT_SEARCH
                )
            )
        } else {
            addFragmentToStack(
                SearchShelfFragment(
                    this@BSFragmentActivity,
                    SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE,
                    SortBarController.EXT_MODE.EXT_SEARCH
                )
            )
        }
    }

    fun goToSearchFragmentForEditMode(shelf_id: Int?, shelf_mode: Int) {
        addFragmentToStack(
            SearchShelfFragment(
                shelf_id!!,
                shelf_mode,
                this@BSFragmentActivity
            )
        )
    }

    fun goToSearchFragmentForLatestBooks() {
        addFragmentToStack(
            SearchShelfFragment(
                this@BSFragmentActivity,
                SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_SHELF,
                SortBarController.EXT_MODE.EXT_NONE
            )
        )
    }

    fun goToShelfEditFragment(shelfName: String?, shelfID: Int, listener: ShelfEditFragment.OnDoBackListener) {
        addFragmentToStack(
            ShelfEditSubFragment(
                this@BSFragmentActivity,
                shelfName!!,
                shelfID,
                listener
            )
        )

    }

    fun goToSubMenu() {
        AnalyticsTracker.getInstance()
            .logEvent("view_submenu")
        addFragmentToStack(ShelfSubMenuScreen(this@BSFragmentActivity))
        // The badge flag is written only when it is not yet set.
        if (!ShelfStorage.getInstance().isHomeSubmenuBadge()) {
            ShelfStorage.getInstance().setHomeSubmenuBadge(true)
        }
    }

    fun initStartAnimation() {
        val indicator = findViewById<LinearLayout>(R.id.indichildbar)
        // Undoes the opening animation: the indicator children are removed and both overlays
        // hidden.
        if (indicator!!.childCount > 0) {
            indicator!!.removeAllViews()
        }
        findViewById<View>(R.id.item_overlay)!!.clearAnimation()
        findViewById<View>(R.id.item_overlay)!!.visibility = View.INVISIBLE
        findViewById<View>(R.id.non_overlay)!!.visibility = View.INVISIBLE
        // The grown cover copies (DelegateViewer.openViewer, the web viewer's open) go, and the
        // layers the open showed over the shelf (its fade, loading and store cover) hide again.
        for (id in intArrayOf(R.id.origLayout, R.id.viewer_layout)) {
            findViewById<ViewGroup>(id)!!.clearAnimation()
            findViewById<ViewGroup>(id)!!.removeAllViews()
        }
        for (id in intArrayOf(R.id.animGroup, R.id.contents_layout, R.id.animation_layout, R.id.viewterLoadingLayout, R.id.store_viewer_overlay)) {
            findViewById<View>(id)!!.clearAnimation()
            findViewById<View>(id)!!.visibility = View.GONE
        }
    }

    /**
     * Restores the shelf to its idle state after the viewer closes and allows the viewer to start
     * again.
     */
    fun initStartViewerInfo() {
        initStartAnimation()
        refreshShelf()
        resetAnimateContentsId()
        setDownlodingModel(null)
        setReadSampleContents(null)
        mCanStartViewer = true
        isEndViewer = false
    }

    /**
     * コンテンツがサークルアニメーション処理中かの判定します。
     *
     * @return サークルアニメーション処理中かの判定結果（true:サークルアニメーション処理中/false:サークルアニメーション処理中でない）
     */
    fun isAnimateContents(small: BookTitleModelSmall?): Boolean {
        // A null model is never considered to be animating.
        return if (small == null) {
            false
        } else getAnimateContentsId().equals(small.contentsID)
    }

    /**
     * ユーザ編集書棚情報に差異があるか判定します。
     *
     * @return true：差異がある false：差異がない
     */
    fun isChangeShelfStructure(): Boolean {
        val userShelfInfo = ShelfInfo.getInstance().userEditShelfList
        val pagerAdapter = mPager!!.adapter as BSFragmentPagerAdapter?
        //書棚数が異なる場合は、変更あり
        if (userShelfInfo.size != pagerAdapter!!.userShelfCount) {
            Logger2.log()
            return true
        }
        //書棚名が異なる場合は、変更あり
        for (i in userShelfInfo.indices) {
            // Pager titles are offset by 3 relative to the user shelf list, so user shelf i is
            // compared with pager title i + 3.
            if (userShelfInfo[i].shelfName != mAdapter!!.getPagerTitle(i + 3)) {
                Logger2.log()
                return true
            }
        }
        return false
    }

    /**
     * サービスログイン日の取得中かどうか取得する。
     *
     * @return サービスログイン日の取得中の場合、true を返却します。
     */
    fun isContentsAcquisition(): Boolean {
        return mContentsAcquisition
    }

    /**
     * 破棄日付を持つ履歴が存在するか判定します。
     */
    fun isExistDisposables(p_apiRequest: ReaderModel): Boolean {
        // The instance is created before the companion acquisitionDate is read; the date passed to
        // fetchDisposables comes from that companion value.
        DisposableAcquisition()
        val currentDate = DisposableAcquisition.disposableAcquisitionDate
        try {
            // Only one history entry is requested, so only the first entry's disposeDate decides
            // the result.
            val historyList = BookApi.fetchDisposables(p_apiRequest, 1, 1, currentDate)
            // Entries are inspected only when the request is not ready; any exception, or an empty
            // list, gives false.
            if (!p_apiRequest.ready) {
                val itr = historyList.historyInfo.iterator()
                if (itr.hasNext()) {
                    val history = itr.next()
                    if (history.disposeDate != null) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 会員チェックを行う。
     */
    fun isMemberCheck(requestMode: Int, contentsId: String) {
        if (!DeviceUtil.isOnline(this)) {
            mErrorDialog = MessageDialog(this, R.string.title_warning, getResources().getString(R.string.ERROR_STORE) + "(99999)", R.string.ok, null)
            return
        }
        lockScreenProgress(R.string.nowloading, getResources().getString(R.string.nowloading_bookInfo_message, contentsId))
        val p_apiRequest = ReaderModel()
        // The request field named pageIndex is set from the connect-timeout constant; the callback
        // receives contentsId and requestMode to act on the result.
        p_apiRequest.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS
        val storeLoadCallback = ResultCallback { request, result -> onMemberCheckResult(requestMode, contentsId, request, result) }
        StoreLoadTask(p_apiRequest, storeLoadCallback).execute(1)
    }

    fun isNeedFirstSync(): Boolean {
        return mNeedFirstSync
    }

    fun isNeedRefreshShelfForStackFragment(): Boolean {
        return mNeedRefreshShelfForStackFragment
    }

    fun isNowSync(): Boolean {
        // mSyncTask must be set before calling this, or the !! throws.
        return mSyncTask!!.isNowSync
    }

    fun isPrimaryFreeReading(): Boolean {
        return  mPrimary == ShelfOrigin.FREE_READING || mPrimary == ShelfOrigin.FREE_READING_FROM_VIEWER
    }

    fun isRemoveContentsAlive(): Boolean {
        // True only while the removal thread exists and is still running.
        return mRemoveContentsThread != null && mRemoveContentsThread!!.isAlive()
    }

    /**
     * ダイアログ表示判定
     */
    fun isShowingDialog(): Boolean {
        if (mErrorDialog != null && mErrorDialog!!.dialog.isShowing()) {
            return true
        }
        if (mConfirmDialog != null && mConfirmDialog!!.dialog.isShowing()) {
            return true
        }
        if (mListDialog != null && mListDialog!!.dialog.isShowing()) {
            return true
        }
        if (mLockScreen != null && mLockScreen!!.isShowing) {
            return true
        }
        if (mInformationDialog != null && mInformationDialog!!.isShowing) {
            return true
        }
        if (mEditDialog != null && mEditDialog!!.dialog.isShowing()) {
            return true
        }
        if (mEditCheckDialog != null && mEditCheckDialog!!.dialog.isShowing()) {
            return true
        }
        if (mSyncProgressDialog != null && mSyncProgressDialog!!.isShowing) {
            return true
        }
        //象限の正しくないダイアログを表示中
        if (mArrayDialog != null && mArrayDialog!!.isHeadShowing()) {
            return true
        }
        if (mHtmlDialog != null && mHtmlDialog!!.dialog.isShowing()) {
            return true
        }
        if (mBinBFormatChangeConfirmDialog != null &&
                mBinBFormatChangeConfirmDialog!!.dialog.isShowing()) {
            return true
        }

        val socialShare = SocialShareState.getInstance()
        // The social share preferences are read once and cached in the shared state; later calls
        // use the cached values until loaded is cleared.
        if (!socialShare.loaded) {
            //ソーシャル共有関連のPreferenceを読み込み
            val preferenceManager = PreferenceManager2.getInstance()
            val preferenceKey = PreferenceKey.SOCIAL_SHARE_PREFERNCE
            socialShare.nextChallenge =
                preferenceManager.getInt2("social_next_challenge", 0, preferenceKey)
            socialShare.socialShareOn =
                PreferenceManager2.getInstance().getBoolean2("social_share_on", false, preferenceKey)
            socialShare.loaded = true
        }

        // An enabled social share setting counts as a showing dialog even when no dialog object is
        // open.
        if (socialShare.socialShareOn) { //ソーシャル共有がONの場合
            return true
        }
        if (AccessErrorHandler.formatState == FormatState.SHOW_DIALOG_STATE) {
            //フォーマットクエスチョンダイアログを表示中
            return true
        }
        if (ShareDialogFragment.shareAvailable) {
            return true
        }
        //最大表示コンテンツ数ダイアログを表示中
        return maxContentsErrorDialog != null && maxContentsErrorDialog!!.dialog.isShowing()
    }

    fun isStartViewToViewFromPush(): Boolean {
        // A value of 1 marks a viewer start that came from a push notification.
        return startViewerToViewer == 1
    }

    fun isSyncRefreshOnly(): Boolean {
        return mSyncTask!!.isRefreshOnly
    }

    fun isViewerChangingConfig(): Boolean {
        return mIsViewerChangingConfig
    }

    /**
     * ロック画面を表示します。
     */
    fun lockScreen() {
        // An already visible lock screen is kept, so repeated calls never stack a second dialog.
        if (mLockScreen != null && mLockScreen!!.isShowing) {
            return
        }
        mLockScreen = LockScreenDialog(this)
        mLockScreen!!.show()
    }

    /**
     * ロック画面を表示します。ダイアログに代わりフラグメントを表示する。
     */
    fun lockScreenProgress(messageId: Int, message: String) {
        // A lock fragment that is already showing is reused rather than added a second time.
        if (mLockScreenFragment != null && mLockScreenFragment!!.isShowing()) {
            return
        }
        mLockScreenFragment = LockScreenFragment.newInstance(messageId, message)

        val manager: FragmentManager = getSupportFragmentManager()
        val transaction: FragmentTransaction = manager.beginTransaction()
        // Container id 0 adds the fragment without placing it in a view container.
        transaction.add(0, mLockScreenFragment!!, null)
        // State loss is allowed so the lock can still be committed after the activity state has
        // been saved.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 試し読みの書棚へ移動する。
     *
     * @param cancel
     * BL購入リクエスト結果を無視するフラグ
     */
    fun moveSampleShelf(cancel: Boolean, showSample: Boolean) {
        val model = HistoryStoreModel()
        val appHelper = AppHelper.getInstance()
        // The purchase state is recorded in the history before the viewer flags are reset.
        model.setStoreState(mStoreState)
        AppHelper.addToHistory(model)
        isRequestAction = true
        mCanStartViewer = true
        isEndViewer = false
        // When the start came from a push notification, the move animation is skipped.
        if (!isStartViewToViewFromPush()) { //push通知からの場合は移動アニメーションをしない
            initStartAnimation()
        }
        if (showSample) {
            // The current index is set to the sample shelf's pager position before switching, so
            // later lookups use the sample shelf.
            mCurrentShelfIdx = ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance().sampleShelfId)
            changeShelfFragment(mCurrentShelfIdx)
            getCurPagerFragment()!!.onActive(4)
            //このActivityから、Bookshelfを更新する。
            updateShelfRequest(mShelfInfo!!.sampleShelfId)
        }

        // 購入時の処理を実行
        if (!cancel) {
            // If the store action cannot run now, it is deferred by setting mTopInTaskAction.
            if (!requestActionFromStore(true)) {
                mTopInTaskAction = true
            }
        }
    }

    /**
     * ダウンロード完了通知を表示します。
     */
    fun notificationDownloadComplete(inTitle: BookTitleModel?, inShelfId: Int) {
        // In the foreground only a toast with no length limit is shown; a system notification is
        // posted only in the background.
        if (isAppForeGround) {
            ToastManager.getInstance().showDuration(
                StringUtil.getDisplayText(inTitle, getString(R.string.completeDL), 0), false, 2000)
            return
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val message = StringUtil
            .getDisplayText(inTitle, getString(R.string.completeDL), 10)
        val contensID = inTitle!!.titleID
        val volNo = inTitle.volNo
        try {
            val intent1: Intent = Intent(this@BSFragmentActivity, MainActivity::class.java)
            intent1.setAction("jp.telbevo.reader2.ACTION_LOCAL_PUSH")
            intent1.putExtra("extra_Title_Id", contensID)
            intent1.putExtra("extra_vol_no", volNo)
            intent1.putExtra("extra_shelf_Id", inShelfId)
            var pendingIntent: PendingIntent
            // Request code 100 together with FLAG_UPDATE_CURRENT means each new completion
            // replaces the extras of the previous pending intent, not a new one.
            pendingIntent = PendingIntent.getActivity(
                this@BSFragmentActivity,
                100,
                intent1,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            var builder: Notification.Builder? = null
            // The channel "Dl_Local_Push_Channel_Id" must already exist, or the notification is
            // not shown on Android 8 and later.
            builder = Notification.Builder(this@BSFragmentActivity, "Dl_Local_Push_Channel_Id")
            builder.setContentIntent(pendingIntent)
            builder.setContentTitle(getString(R.string.app_name))
            builder.setContentText(message)
            builder.setAutoCancel(true)
            builder.setSmallIcon(R.drawable.ic_stat_app)
            builder.setColor(getColor(R.color.main_color))
            val notificationCompat: Notification? = builder.build()
            // The fixed tag and id 100 replace any earlier download notification, so only the
            // latest is visible.
            notificationManager.notify("LocalPush_TelbeVo! Reader", 100, notificationCompat)
        } catch (e: Exception) {
            Logger2.logError(e)
        }
    }

    /**
     * 書棚情報を更新(追加）したことを通達する
     *
     */
    fun notifyAddUserShelfFragment(preserveCurrentPagerIndex: Boolean) {
        putSyncRevisionTrue()
        // スタックの2番目に戻す
        backFragmentToStack(2)
        // 表示比較に利用する古いPager Indexを取得
        val oldPosition = if (preserveCurrentPagerIndex) mPager!!.currentItem else getPagerIndex()
        // ActionBarをリフレッシュ
        updateShelfFragment()
        //本棚を追加しました。
        ToastManager.getInstance().showDuration(getString(R.string.private_shelf_add_success), false, 2000)
        //元もとページを表示
        mPager!!.currentItem = oldPosition
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, 
            data: Intent?) {
        onActivityResultMethod(requestCode, resultCode, data)
    }

    fun onActivityResultMethod(requestCode: Int, resultCode: Int, data: Intent?) {
        mShelfInfo = ShelfInfo.getInstance()
        CommonEnvironment.activity = this

        // No useful result returned
        if (data == null) {
            return
        }

        // check for existence of data
        val extra = data.getSerializableExtra("Shelf_to_goBack")
        // Request code 2 is handled even without the "Shelf_to_goBack" extra, and any request code
        // carrying that extra takes this branch too, so an extra set elsewhere routes the result
        // here.
        if ((2 == requestCode) || (null != extra)) {
            val action = data.action
            if (data.getBooleanExtra("ToStore", false)) {
                setReadSampleContents(null)
            }
            mIsEndSearchShelf = data.getBooleanExtra("End_SearchShelf", false)
            if (mIsEndSearchShelf && mBookshelfActiveFlg == true) {
                val fragwork = getCurFragment()
                if (fragwork is SearchShelfFragment) {
                    (fragwork as SearchShelfFragment).closeForStoreSearch()
                }
                mIsEndSearchShelf = false
            }
            // The action is compared against the package name plus ACTION_ACOUNTCHANGE, which
            // already holds a package name with a space, so the sender must build the action
            // string the same way.
            if (action != null && action == this.packageName + ACTION_ACOUNTCHANGE) {
                // An account change resets the shelf before the result code is looked at: stacked
                // fragments are dropped and the shelf fragment rebuilt, so getCurFragment below
                // returns the rebuilt one.
                mIsAcountChange = true
                setNeedFirstSync(true)
                restructShelfInfo()
                RemoveAllStackedFragment()
                restructShelfFragment(true)
                val fragment = getCurFragment()
                if (fragment is KeepFragment) {
                    val bFix = AccountInfo.INSTANCE.getAccountStatus() ==
                        AccountStatus.CORRECT_ACCOUNT
                    if (!bFix) {
                        refreshShelf()
                    }
                }
                var preferenceManager = PreferenceManager2.getInstance()
                val preferenceKey = PreferenceKey.SHELF_PREFERNCE
                // Initialize key-values for preferences
                val boot = preferenceManager.getInt("boot", 1, preferenceKey)
                preferenceManager =
                    PreferenceEditor.loadBoolean("confirmed_sync", false, preferenceKey)
                preferenceManager.getBoolean("webview_permission", false, preferenceKey)
                PreferenceManager2.getInstance()
                    .getString("prefix_baseUrl", "", preferenceKey)
                PreferenceManager2.getInstance()
                    .getBoolean("first_Install_State", false, preferenceKey)
                preferenceManager =
                    PreferenceEditor.loadBoolean("first_user", true, preferenceKey)
                preferenceManager.getInt("first_user_extension", 0, preferenceKey)
                preferenceManager =
                    PreferenceEditor.loadBoolean("login_user", false, preferenceKey)
                preferenceManager.getInt("login_user_ext", 0, preferenceKey)
                PreferenceManager2.getInstance()
                    .getString("login_user_action", "", preferenceKey)
                PreferenceManager2.getInstance()
                    .getString("login_user_label", "", preferenceKey)
                PreferenceManager2.getInstance()
                    .getBoolean("login_user_purchased", true, preferenceKey)
                // Sync 8 is skipped only when the stored "boot" value is exactly 2; a missing
                // value reads as 1 and does start it.
                if (boot != 2) {
                    this.startSync(8)
                }
                val intent = Intent(this.packageName + "endapp")
                this.sendBroadcast(intent)
                val primaryPage =
                    data.getSerializableExtra("primary_page") as ShelfOrigin?
                if (primaryPage != ShelfOrigin.DOWNLOAD_SHELF &&
                    primaryPage != ShelfOrigin.SAMPLE_SHELF &&
                    primaryPage != ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF) {
                    return
                }
            }
            if (Activity.RESULT_OK == resultCode) {
                mStoreState =
                    data.getSerializableExtra("Store_State") as CompletionState?
                val lastUrl = data.getStringExtra("LastUrl")
                val readingState = ReadingState.INSTANCE
                readingState.lastUrl = lastUrl
                readingState.saveLastUrl()
                // Store ended: close the screen and broadcast the end of the app
                if (CompletionState.END == mStoreState) {
                    ToastManager.getInstance().forceHide()
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                    val intent = Intent(this.packageName + "endapp")
                    intent.putExtra("endapptrue", true)
                    this.sendBroadcast(intent)
                    return
                }
                val webViewExceptionCode =
                    data.getStringExtra("WebViewExceptionCode")
                // An exception code routes to isMemberCheck and returns; if that call throws, the
                // exception is swallowed and handling goes on with the access error check.
                if (null != webViewExceptionCode) {
                    try {
                        val webViewPlace =
                            data.getIntExtra(
                                "WebViewPlace",
                                0
                            )
                        isMemberCheck(webViewPlace, webViewExceptionCode)
                        return
                    } catch (e: Exception) {
                    }
                }
                val accessErrorResult = data.getIntExtra(
                    AccessErrorHandler.RESULT_KEY,
                    0
                )
                // Access error result 3 triggers a re-login and stops; other values, including the
                // default 0, fall through.
                if (accessErrorResult == 3) {
                    AccessErrorHandler.getInstance().reLogin()
                    return
                }
                val is_update_necessary = data.getBooleanExtra("need_update", false)
                val fromInformation: ShelfOrigin? =
                    data.getSerializableExtra("primary_page") as ShelfOrigin?
                if (fromInformation == ShelfOrigin.NONE && !is_update_necessary) {
                    releaseCacheRecommendBook()
                    return
                }
                if (is_update_necessary) {
                    releaseCacheRecommendBook()
                }

                val isEndActivityAfterViewer =
                    data.getBooleanExtra("actionendafterreadingfromviewer", false)

                if (isEndActivityAfterViewer) {
                    val delegate = mDelegateViewer
                    if (delegate != null) {
                        val viewer = delegate.viewer
                        if (viewer != null) {
                            viewer.onViewerOpened(
                                delegate.activity,
                                delegate.contents
                            )
                            // The current activity is read back from CommonEnvironment rather than
                            // using this, since onViewerOpened may have replaced it; a
                            // non-BSFragmentActivity is skipped by the safe cast.
                            val activity = (CommonEnvironment.activity) as? BSFragmentActivity
                            val fragmentActivity = activity
                            if (fragmentActivity != null) {
                                fragmentActivity.setEndViewer(true)
                            }
                        }
                    }
                } else {
                    mPrimary =
                        data.getSerializableExtra("primary_page") as ShelfOrigin?
                    mTitleID = data.getStringExtra("primary_title_id")
                    mVolNo = data.getStringExtra("primary_vol_no")
                    mOrderGroup = data.getStringExtra("order_group")

                    // Adjust the return position in case of view to view restore
                    if (true == mTopInTaskAction) {
                        if (1 == ShelfUtil.isTopInTask(this)) {
                            mTopInTaskAction = false
                        }
                    }

                    val historyModel: HistoryStoreModel = HistoryStoreModel()
                    val appHelper = AppHelper.getInstance()
                    val startViewer = data.getBooleanExtra(
                        "StartActivityNextBookStartUp",
                        false
                    )
                    mCouponFrom =
                        data.getSerializableExtra("coupon_from") as LaunchSource?

                    when (mPrimary) {
                        ShelfOrigin.GROUP_SHELF_FROM_VIEWER,
                        ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER,
                        ShelfOrigin.DOWNLOAD_SHELF -> {
                            releaseCacheRecommendBook()
                            // Saving history
                            historyModel.setStoreState(mStoreState)
                            AppHelper.addToHistory(historyModel)
                            mCanStartViewer = true
                            isEndViewer = false
                            val isInitAnimation: Boolean = !this.isStartViewToViewFromPush()
                            if (isInitAnimation) {
                                // Do the following when not starting viewer from push
                                initStartAnimation()
                            }
                            val book: BookTitleModelSmall? = try {
                                mShelfInstance!!.findTitle(mTitleID, mVolNo, false)
                            } catch (ex: DatabaseException) {
                                Logger2.logException(ex)
                                null
                            }
                            // When update is needed the failure toast is suppressed, because the
                            // book is expected to be missing until contents acquisition has run.
                            if (book == null || is_update_necessary) {
                                //Book could not complete purchase etc
                                if (!is_update_necessary) {
                                    val toast = ToastManager.getInstance()
                                    val message = resources.getString(R.string.BS_PURCHASE_FAIL)
                                    toast.showDuration(message, false, 2000)
                                }
                            } else {
                                isRequestAction = true

                                // Checking whether to move downloaded bookshelf when before purchase check lock
                                val lockSettings : LockSettings = LockSettings.getInstance()
                                lockSettings.load(this)
                                // Only the download shelf with the lock enabled checks the book's
                                // shelf; a shelf id of -1, from a failed lookup, moves to the
                                // download shelf like the unlocked case.
                                if ((mPrimary == ShelfOrigin.DOWNLOAD_SHELF) && lockSettings.lockEnabled) {
                                    var shel_id : Int = -1
                                    try {
                                        shel_id = mShelfInstance!!.getShelfIdForContents(mTitleID)
                                    } catch (de: DatabaseException) {
                                        de.printStackTrace()
                                    }

                                    // A book on a shelf the user has not unlocked stops here: an
                                    // active bookshelf shows the lock dialog, otherwise the action
                                    // is marked pending in mTopInTaskAction for later.
                                    if ((-1 != shel_id) && !mShelfInfo!!.existUserShelf(shel_id)) {
                                        if (!startViewer) {
                                            if (mBookshelfActiveFlg) {
                                                // open bookshelf dialog
                                                showLockCertifiedDialog(0)
                                                return
                                            } else {
                                                if (book.getStatus() ==
                                                    BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE
                                                ) {
                                                    mFirebaseScreenName =
                                                        data.getStringExtra("firebase_screen_name")
                                                }
                                                mTopInTaskAction = true
                                                return
                                            }
                                        }
                                    } else {
                                        moveDownLoadShelf()
                                    }
                                }  else {
                                    moveDownLoadShelf()
                                }

                                if (!startViewer) {
                                    if (book.getStatus() ==
                                        BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE
                                    ) {
                                        mFirebaseScreenName =
                                            data.getStringExtra("firebase_screen_name")
                                    }
                                    // A false result means the store action could not complete
                                    // now, so it is kept pending; on success the screen name is
                                    // cleared so it is not reported twice.
                                    val is_finish: Boolean = this.requestActionFromStore(false)
                                    if (!is_finish) {
                                        mTopInTaskAction = true
                                    } else {
                                        mFirebaseScreenName = null
                                    }
                                }
                            }
                        }
                        ShelfOrigin.FREE_READING,
                        ShelfOrigin.FREE_READING_FROM_VIEWER,
                        ShelfOrigin.RECOMMEND_FROM_VIEWER,
                        ShelfOrigin.HOME_SHELF_FROM_VIEWER -> {
                            // Saving history
                            historyModel.setStoreState(mStoreState)
                            AppHelper.addToHistory(historyModel)
                            isRequestAction = true
                            mCanStartViewer = true
                            isEndViewer = false
                            val isInitAnimation: Boolean = !this.isStartViewToViewFromPush()
                            if (isInitAnimation) {
                                // Do the following when not starting viewer from push
                                initStartAnimation()
                            }
                            // The free reading fragments are reopened only when none of them is
                            // already current, which avoids stacking a second copy over the first.
                            if (this.isPrimaryFreeReading()) {
                                if (getCurFragment() !is FreeReadHistoryFragment &&
                                    getCurFragment() !is FreeReadBookListFragment &&
                                    getCurFragment() !is FreeReadBookSeeMoreScreen
                                ) {
                                    changeShelfFragment(1)
                                    openFreeBookHistoryFragment()
                                }
                            } else if (mPrimary == ShelfOrigin.RECOMMEND_FROM_VIEWER) {
                                if (getCurFragment() !is RecommendedBookListScreen) {
                                    changeShelfFragment(1)
                                    openRecommendListFragment()
                                }
                            } else {
                                changeShelfFragment(1)
                            }
                            // Active set fragment to be displayed later
                            if (getCurFragment() is FreeReadBookSeeMoreScreen) {
                                getCurFragment()!!.onActive(4)
                            } else {
                                getCurPagerFragment()!!.onActive(4)
                            }
                            if (!startViewer) {
                                mFirebaseScreenName =
                                    data.getStringExtra("firebase_screen_name")
                                val is_finish: Boolean = this.requestActionFromStore(false)
                                if (!is_finish) {
                                    mTopInTaskAction = true
                                } else {
                                    mFirebaseScreenName = null
                                }
                            }
                        }
                        ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER -> moveSampleShelf(
                            startViewer,
                            true
                        )
                        ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER -> moveSampleShelf(
                            startViewer,
                            false
                        )
                        // The screen name is set only for the duration of moveSampleShelf, which
                        // reads it, and is cleared right after.
                        ShelfOrigin.SAMPLE_SHELF -> {
                            mFirebaseScreenName =
                                data.getStringExtra("firebase_screen_name")
                            moveSampleShelf(startViewer, true)
                            mFirebaseScreenName = null
                        }
                        else -> {}
                    }
                }
                if (is_update_necessary) {
                    // During a running sync the history work is deferred to the sync task;
                    // otherwise contents are fetched on a separate thread.
                    if (isNowSync()) {
                        mSyncTask!!.setNeedAfterHistory(true)
                    } else {
                        // Branch based on whether to move to the next book
                        isStartNextBook =
                            data.getBooleanExtra("StartActivityNextBookStartUp", false)
                        // Start contents acquisition in separate thread
                        this.startContentsAcquisitionThread()
                    }
                }
            }
        } else if (3 == requestCode) {
            // resultCode 2 hands control to the access error handler and skips all shelf updates;
            // currentActivity is set again so the handler works against this activity.
            if (resultCode == 2) {
                CommonEnvironment.activity = this
                AccessErrorHandler.getInstance().startFormatPractice()
                return
            }
            // The lock result is read before the resultCode branches below, because a changed lock
            // both broadcasts a shelf change here and later queues sync 5 instead of starting it.
            val isLockChanged = data.getIntExtra("lock_result", 0) == 1
            val curFragment = getCurFragment()
            val newIndication = data.getIntExtra("new_indication_result", 0)
            if (isLockChanged) {
                this.sendBroadcast(Intent(this.packageName + "ActionChengeShelf"))
            } else {
                val seriesIndication = data.getIntExtra("series_indication_result", 0)
                val allUnreadRun = data.getIntExtra("all_unread_run_result", 0)
                if (1 != seriesIndication && 1 != allUnreadRun) {
                    if (1 == newIndication && curFragment is DefaultShelfFragment) {
                        (curFragment as AbstractBSMainFragment).refreshData()
                    }
                } else {
                    postRefreshShelf()
                }
            }
            if (1 == newIndication) {
                val newIndicationValue = data.getBooleanExtra("new_indication_value", false)
                if (curFragment is GroupViewFragmentBase && newIndicationValue) {
                    this.sendBroadcast(Intent(this.packageName + "ActionGetTitleVolFromServer"))
                }
            }
            // When the lock changed, the sync is queued on mSyncTask and the lock shelf is rebuilt
            // by a post, so no second sync starts while one runs; otherwise sync 5 starts at once.
            if (resultCode == 1) {
                if (isLockChanged) {
                    mSyncTask!!.setNeedNextSync(5)
                    postRestructLockShelfFragment()
                    return
                }
                startSync(5)
                return
            }
            if (resultCode == 3) {
                startRebuildShelf()
                return
            }
            if (resultCode == 4) {
                startRemoveShelf()
                return
            }
        }
    }

    fun onBackKeyPressed() {
        var kill: Boolean = false

        // A non-empty fragment stack gets first chance at the back key from its top fragment; only
        // if it declines is a fragment popped, with 2 passed to backFragmentToStack.
        if (null != mFragmentStack && 0 < mFragmentStack!!.size) {
            val fragwork: BSFragment? =
				mFragmentStack?.get(mFragmentStack!!.size - 1) as BSFragment
            kill = fragwork!!.onBackPressed()
            if (!kill) {
                val backFragmentResult = backFragmentToStack(2)
                if (backFragmentResult) {
                    var spf_fragment = getCurFragment()
                    spf_fragment!!.onActiveForBackPressed()
                    if((spf_fragment is ViewModelHost)) {
                        (spf_fragment as ViewModelHost).getTopAppBarController().refreshTopAppBar()
                    }
                    if (isNeedRefreshShelfForStackFragment()) {
                        // Return to bottom of stack
                        if ((0 == mFragmentStack!!.size) ||
                            (spf_fragment is GroupViewFragmentBase)
                        ) {
                            // Lower layer group view or root fragment
                            setNeedRefreshShelfForStackFragment(false)
                            // A pending start sync takes the place of the refresh, and its flag is
                            // cleared first so it runs once.
                            if (isStartSync) {
                                setStartSync(false)
                                startSync(3)
                            } else {
                                refreshShelf()
                            }
                        }
                    }
                }
                kill = backFragmentResult
            }
        } else {
            kill = getCurFragment()!!.onBackPressed()
        }

        // Implementation of killing process after double pressing the back button
        if (!kill) {
            doubleBackToExitDelegate!!.onBackPressed()
        }
    }

    override fun onBackToFragment(from: OnEventsFromFragmentListener.ONEVENTS_FROM?, params: Bundle) {
        val isRefresh = params.getBoolean("is_refresh")
        when (from) {
            OnEventsFromFragmentListener.ONEVENTS_FROM.EDIT_HOME -> {
                backToHome()
                val home = getCurFragment()
                if (home is HomeMainFragment) {
                    AppLogger.debug("OblaVelFragment: updateTopAppBar CALLED")
                    home.requireViewModel().refreshTopAppBar()
                    if (isRefresh) {
                        home.updateDisplayNow()
                    }
                }
                // Visible home items are joined in config order into a comma list, for example
                // "recd,download,free"; unknown category keys are skipped.
                val items = HomeAdapterConfig.getInstance(this).dataEditHome
                var itemList = StringBuilder()
                for (item in items) {
                    if (item.isVisible) {
                        when (item.categoryKey) {
                            "Key_Recommend_Books" -> {
                                itemList.append("recd,")
                            }

                            "Key_Downloaded_Books" -> {
                                itemList.append("download,")
                            }

                            "Key_Recent_Add_Books" -> {
                                itemList.append("new,")
                            }

                            "Key_UnPurchased_Sequel_Books" -> {
                                itemList.append("unpurchase,")
                            }

                            "Key_Free_Books" -> {
                                itemList.append("free,")
                            }

                            "Key_Bonus" -> {
                                itemList.append("bonus,")
                            }

                            "Key_Recent_Books" -> {
                                itemList.append("recent,")
                            }

                            "Key_Prime_Free_Books" -> {
                                itemList.append("no-charge-prime,")
                            }
                        }
                    }
                }
                // The trailing comma is removed; with no visible item the logged value is "none".
                if (itemList.toString().endsWith(",")) {
                    itemList.setLength(itemList.length - 1)
                }
                AnalyticsTracker.getInstance().logEvent("set_home",
                    PreferenceEditor.createBundle("item_list", if (itemList.isEmpty()) "none" else itemList.toString()))
            }

            OnEventsFromFragmentListener.ONEVENTS_FROM.RECENT_LIST -> {
                backToHome()
                if (isRefresh) {
                    val frag = getCurFragment()
                    if (frag is HomeMainFragment) {
                        frag.deleteRecentBooks()
                    }
                }
            }

            else -> {}
        }
    }

    // Listening to paging changes in the bookshelf
    override fun onBeginMove(isNext: Boolean) {
        val curFrag: BSFragment? = getCurFragment()
        isScrolling = true

        // A recorded previous index wins over the fragment's own adapter index, so the page being
        // left is the one tracked.
        val beforeIdx = mPager!!.getBeforeIndex()
        if (beforeIdx != -1) {
            mMovingPageIdx = beforeIdx
        } else {
            mMovingPageIdx = curFrag!!.getMyPagerAdapterIdx()
        }

        if (curFrag is AbstractBSMainFragment) {
            curFrag.onMovePage()
        } else if (curFrag is HomeMainFragment) {
            curFrag.onMovePage()
        }

        val pos: Int = mPager!!.getCurrentItem()
        // Notify the cached off-screen pages in the moving direction as well
        val list: ArrayList<Fragment>? = mAdapter!!.getOffScreenItems(
            pos,
            if (isNext) BSFragmentPagerAdapter.CACHE_TYPE.CACHE_NEXT else BSFragmentPagerAdapter.CACHE_TYPE.CACHE_PREV
        )
        if (null != list) {
            var li: Fragment
            val size: Int = list!!.size
            for (i: Int in 0..<size) {
                li = list!!.get(i)
                val fg: BSFragment? = li as BSFragment
                if (fg is AbstractBSMainFragment) {
                    (fg as AbstractBSMainFragment).onMovePage()
                    mIsMoveNext = isNext
                }
            }
        }
    }

    // Notified by Home fragment
    // EDIT HOME: save the edited list of home items
    override fun onChangeList(from: OnEventsFromFragmentListener.ONEVENTS_FROM?, list: MutableList<*>?) {
        when (from) {
            OnEventsFromFragmentListener.ONEVENTS_FROM.EDIT_HOME -> {
                try {
                    // The list is cast unchecked to EditHomeItem; any failure, including a wrong
                    // element type or null, is swallowed and the saved home items stay as they
                    // were.
                    @Suppress("UNCHECKED_CAST")
                    HomeAdapterConfig.getInstance(this)
                        .updateDataEditHome(list as List<EditHomeItem>)
                } catch (ce: Exception) {
                    // Do nothing to suppress error
                }
            }

            OnEventsFromFragmentListener.ONEVENTS_FROM.RECENT_LIST -> {}
            else -> {}
        }
    }

	override fun onConfigurationChanged(newConfig: Configuration) {
	    super.onConfigurationChanged(newConfig)
	    Logger2.logEnter()

	    // Rebuild the shelf when the page changed while the fragments were paused
	    if (mFragmentControl != null && mFragmentControl!!.isPaused) {
	        if ((mPager != null) && (mPager!!.getCurrentItem() != mBeforeSuspendItem)) {
	            val position = mPager!!.getCurrentItem()
	            this.updateShelfFragment()
	            mPager!!.setCurrentItem(position)
	            mBeforeSuspendItem = -1
	        }
	    }
	}

    private var mStoreUrl: String? = null

    public override fun onCreate(savedInstanceState : Bundle?) {
        var savedInstanceState = savedInstanceState
        try {
            var needFirstSync = true
            var indexShelf = 1
            if (savedInstanceState != null) {
                // The view mode is read only when present; if it stays null, the preference lookup
                // further down chooses the mode.
                if (savedInstanceState.getSerializable("ViewMode") != null) {
                    mViewMode = savedInstanceState.getSerializable("ViewMode") as STATUS
                }
                mSelectViewMode = savedInstanceState.getInt("SelectViewMode")
                needFirstSync = savedInstanceState.getBoolean("FirstSync")
                // The page index defaults to 1 when the key is absent, the same value used on a
                // fresh start.
                indexShelf = savedInstanceState.getInt("CurrentPageIndex", 1)
                // Nulling the local after reading it means super.onCreate gets no saved state, so
                // the framework does not restore fragments itself; view mode, sync flag and page
                // index are restored by hand from the keys read above.
                savedInstanceState = null
            }

            super.onCreate(savedInstanceState)
            // Without every required permission the activity broadcasts the "endapp" action with
            // "endapptrue" set, finishes and returns, so nothing below runs and the lateinit
            // fields stay uninitialised.
            if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(this, PermissionChecker
                    .getRequiredPermissions())) {
                val intent = Intent(packageName + "endapp")
                intent.putExtra("endapptrue", true)
                sendBroadcast(intent)
                finish()
                return
            }

            doubleBackToExitDelegate = ExitPrompter(this) { clearThumbnailsAndResetFlags() }

            val downloadSettings = DownloadSettings.instance
            downloadSettings.load(this)

            CommonEnvironment.initialize(this)
            setContentView(R.layout.shelf_main_contents)
            mShelfToastView = findViewById<ViewGroup>(R.id.shelf_toast_View)
            mShelfUniqueKey = System.currentTimeMillis()
            val intent = intent
            mPrimary = intent.getSerializableExtra("primary_page") as ShelfOrigin?
            mTitleID = intent.getStringExtra("primary_title_id")
            mVolNo = intent.getStringExtra("primary_vol_no")
            isFirstGuidance = true
            // A download-shelf start needs both the title id and the volume number; if either is
            // missing the start is treated as a plain one and both values are cleared.
            if (mPrimary == ShelfOrigin.DOWNLOAD_SHELF && (mTitleID == null || mVolNo == null)) {
                mPrimary = ShelfOrigin.NONE
                mTitleID = null
                mVolNo = null
            }
            mOrderGroup = intent.getStringExtra("order_group")

            mStoreUrl = intent.getStringExtra("Extra_WebPageView_Url")
            mCallBackUrl = intent.getStringExtra("Extra_WebPageView_Url_CallBack")
            mOneTimeTokenStatus = intent.getStringExtra("Extra_OneTimeToken_Status")
            var needSave = false
            val startPushApp = intent.getIntExtra("extra_start_push_app", 0)
            // A push start needs a nonzero push flag plus both the title and volume ids; in that
            // case the store, save and callback handling in the else branch is skipped completely.
            if (startPushApp != 0 && mTitleID != null && mVolNo != null) {
                startViewerToViewer = startPushApp
                mStartPushShelfId = intent.getIntExtra("extra_shelf_Id", -1)
            } else {
                if (mPrimary == ShelfOrigin.STORE) {
                    isStartToStore = true
                } else if (mPrimary != ShelfOrigin.NONE ){
                    needSave = true
                }

                // Both null and an empty callback URL leave isStartToStoreCallBack false.
                if (mCallBackUrl != null && mCallBackUrl != "" ) {
                    isStartToStoreCallBack = true
                    // Waiting for the home sync is switched on only when the one-time token status
                    // equals "register".
                    GuidanceManager.getInstance().setWaitToHomeSync("register" == mOneTimeTokenStatus)
                }
            }

            mDetail = ProductDetailFetcher()
            mShelfInstance = BookDatabase.getInstance()
            if (mViewMode == null) {
                mSelectViewMode = PreferenceManager2.getInstance().getInt("select_view_mode", 0, PreferenceKey.SHELF_PREFERNCE)
                // A stored value of 0 selects the shelf view; any other value selects the list
                // view.
                if (mSelectViewMode == 0) {
                    mViewMode = STATUS.SHELF_VIEW_MODE_SHELF
                } else {
                    mViewMode = STATUS.SHELF_VIEW_MODE_LIST
                }
            }

            mStoreState = CompletionState.NORMAL

            //使用しているシェルフ情報の取得
            mShelfInfo = ShelfInfo.getInstance()

            mSyncTask = ShelfSyncTask()
            setNeedFirstSync(needFirstSync)

            mAdapter = TitleFragmentAdapter(supportFragmentManager, this)

            mPager = findViewById<BSFragmentViewPager>(R.id.shelfPager)
            mPager!!.setAdapter(mAdapter)
            mPager!!.setOnPageMoveListener(this)
            // With an offscreen page limit of 2, up to two pages on each side of the current page
            // stay alive.
            mPager!!.setOffscreenPageLimit(2)

            mIndicator = findViewById<TitlePageIndicator>(R.id.titles)
            mIndicator!!.setViewPager(mPager)
            // This sets the restored or default page first; a download-shelf or sample-shelf start
            // moves the pager again below.
            mPager!!.setCurrentItem(indexShelf)
            // -1 means no page was shown before, so the first page move is not taken as coming
            // from an earlier page.
            mPager!!.setBeforeIndex(-1)

            if (mPrimary == ShelfOrigin.DOWNLOAD_SHELF) {
                val shelf: BookShelfModel?
                var title: BookTitleModel? = null
                try {
                    if ((mTitleID != null) && (mVolNo != null)) {
                        shelf = mShelfInstance!!.getShelfForTitleVolume(mTitleID, mVolNo, false)
                        title = mShelfInstance!!.findTitle(mTitleID, mVolNo, false)
                        // If no shelf holds the title, the !! throws a NullPointerException; only
                        // DatabaseException is caught here, so it escapes onCreate.
                        indexShelf = shelf!!.id
                    } else {
                        mTitleID = null
                        mVolNo = null
                        indexShelf = 0
                    }

                    // When either the shelf id is 0 or the title is not found, the default shelf
                    // is shown instead.
                    if ((indexShelf != 0) && (title != null)) {
                        mCurrentShelfIdx = ShelfInfo.getInstance().getPositionByShelfId(indexShelf)
                    } else {
                        mCurrentShelfIdx = ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance().getDefaultShelfId())
                    }

                    mPager!!.setCurrentItem(mCurrentShelfIdx)

                    // If the title is already local there is nothing to sync before opening it, so
                    // the first sync is turned off; otherwise the contents open once the sync has
                    // finished, provided both ids are known.
                    if (title != null) {
                        setNeedFirstSync(false)
                    } else {
                        isOpenContentsAfterEndSync = !(mTitleID == null || mVolNo == null)
                    }
                } catch (e: DatabaseException) {
                    e.printStackTrace()
                }

            } else if (mPrimary == ShelfOrigin.SAMPLE_SHELF) {
                //サンプル本に移動
                mCurrentShelfIdx = ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance().getSampleShelfId())
                mPager!!.setCurrentItem(mCurrentShelfIdx)
            } else if (mPrimary == ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF) {
                // For multiple downloads the contents are opened only after the sync ends, and the
                // current page is left unchanged.
                isOpenContentsAfterEndSync = true
            }

            val prevButton = findViewById<ImageButton>(R.id.viewer_previous)
            val nextButton = findViewById<ImageButton>(R.id.viewer_next)
            val listener = TitleDirectionListener()
            prevButton!!.setOnClickListener(listener)
            nextButton!!.setOnClickListener(listener)
            // The indicator receives the same buttons so it can control them;
            // TitleDirectionListener handles the clicks for both.
            mIndicator!!.setLeftButton(prevButton)
            mIndicator!!.setRightButton(nextButton)

            mReceiver = ShelfActivityReceiver(this)

            val intentFilterMap = object : HashMap<IntentActionKey<LinkType, String>, String?>() {
                init {
                    put(IntentActionKey(LinkType.NONE, packageName + "BSMainShelfFragmentActivity"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + ACTION_ACOUNTCHANGE), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "EndVierwew"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "PrepareEndViewerw"), null)
                    put(IntentActionKey(LinkType.NONE, Intent.ACTION_SCREEN_OFF), null)
                    put(IntentActionKey(LinkType.NONE, TelephonyManager.ACTION_PHONE_STATE_CHANGED), null)
                    // This is the only action filtered by scheme; it matches media-mounted
                    // broadcasts for "file" URIs.
                    put(IntentActionKey(LinkType.SCHEME, Intent.ACTION_MEDIA_MOUNTED), "file")
                    put(IntentActionKey(LinkType.NONE, Intent.ACTION_SCREEN_ON), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "VERSIONUP_APP_END"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "StartUpLocalPushStartViewer"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "UpdateLocalSetting"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "ActionViewerShelfToShelf"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "ActionDialogListener"), null)
                    put(IntentActionKey(LinkType.NONE, ConnectivityManager.CONNECTIVITY_ACTION), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "ActionWebViewDownloadToShelf"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "ActionDrmException"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "ActionKinesisSendLog"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "ActionRefleshBookmark"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "ActionRestartViewer"), null)
                    put(IntentActionKey(LinkType.NONE, packageName + "ActionCancelOpenDlContents"), null)
                }
            }

            // Every action in the map goes to the single ShelfReceiver; onDestroy removes it
            // through unregisterShelfReceiver.
            LocalBroadcastRegistrar(this, mReceiver).register(intentFilterMap)
            initBackToHomeAnimation()
            mDownloadInstance = DownloadManager.getInstance()
            // All downloads are cancelled first and then resumed, so download state is rebuilt for
            // this activity instance.
            DownloadManager.cancelAll(this)
            DownloadManager.resumeDownloading()
            // The shared environment points at this activity from here on; releaseReferences is
            // called after super.onDestroy.
            CommonEnvironment.activity = this
            if (needSave) {
                openContentsFromBrowser()
            }

        } catch (se: SecurityException) {
            se.toString()
        }

        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets -> onCreateApplyInsets(v, insets) }
    }

    override fun onDestroy() {
        unregisterShelfReceiver();
        // On a restart only the receiver is removed; dialogs, callbacks, download listeners and
        // the shutdown flag are left as they are for the new instance.
        if (mIsRestart) {
            mIsRestart = false
            super.onDestroy()
            return
        }

        try {
            // The shared manager is marked as shutting down before any dialogs are cancelled or
            // listeners removed.
            MarlinManager.getInstance().shuttingDown = true
            if (mErrorDialog != null && mErrorDialog!!.dialog.isShowing()) {
                mErrorDialog!!.cancel()
            }
            if (mConfirmDialog != null && mConfirmDialog!!.dialog.isShowing()) {
                mConfirmDialog!!.cancel()
            }
            if (mListDialog != null && mListDialog!!.dialog.isShowing()) {
                if (mListDialog!!.dialog != null) {
                    mListDialog!!.dialog.cancel()
                }
            }
            if (mLockScreen != null && mLockScreen!!.isShowing()) {
                mLockScreen!!.cancel()
            }

            if (mInformationDialog != null && mInformationDialog!!.isDialogShowing()) {
                mInformationDialog!!.dialog.cancel()
            }
            // Only the head dialog, at index 0, is cancelled; the list is then cleared so the
            // other entries are dropped without being cancelled.
            if (mArrayDialog != null && mArrayDialog!!.isHeadShowing()) {
                val list = mArrayDialog!!.dialogs
                if (list.size > 0 && list[0] != null) {
                    (list[0] as AlertDialog).cancel()
                }
                list.clear()
            }

            if (mSyncProgressDialog != null && mSyncProgressDialog!!.isShowing()) {
                mSyncProgressDialog!!.cancel()
            }

            if (mBinBFormatChangeConfirmDialog != null && mBinBFormatChangeConfirmDialog!!.dialog.isShowing()) {
                mBinBFormatChangeConfirmDialog!!.cancel()
            }

            removeSyncProgress()

            if (mHtmlDialog != null && mHtmlDialog!!.dialog.isShowing()) {
                if (mHtmlDialog!!.dialog != null) {
                    mHtmlDialog!!.dialog.cancel()
                }
            }

            mErrorDialog = null
            mConfirmDialog = null
            mListDialog = null
            mLockScreen = null
            mInformationDialog = null
            mArrayDialog = null
            mSyncProgressDialog = null
            mHtmlDialog = null

            ToastManager.getInstance().forceHide()

            unregisterSyncListener()
            if (mDelegateViewer != null) {
                mDelegateViewer!!.openListener = null
                mDelegateViewer!!.release()
            }

            unregisterDownloadCallBack()

            // getContentsHandler is a val initialised to null, so this check is always false.
            if (getContentsHandler != null) {
                mContentsHandler!!.removeCallbacks(getContentsHandler)
            }

            // Each pending post is removed so that no delayed dialog or refresh runs on the
            // destroyed activity.
            if (mUiHandler != null) {
                if (mPostNetworkErrorDialogRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostNetworkErrorDialogRunnable!!)
                }
                if (mPostVersionUpDialogRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostVersionUpDialogRunnable!!)
                }
                if (mPostNoticeDialogRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostNoticeDialogRunnable!!)
                }
                if (mPostReleaseNoteDialogRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostReleaseNoteDialogRunnable!!)
                }
                if (mPostSelectUseDataDialogRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostSelectUseDataDialogRunnable!!)
                }
                if (mPostSocialShareDialogRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostSocialShareDialogRunnable!!)
                }
                if (mPostCopySampleShelfRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostCopySampleShelfRunnable!!)
                }
                if (mPostRefreshShelfRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostRefreshShelfRunnable!!)
                }
                if (mPostRefreshShelFragmentfRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostRefreshShelFragmentfRunnable!!)
                }
                if (mPostRefreshRecentShelf != null) {
                    mUiHandler!!.removeCallbacks(mPostRefreshRecentShelf!!)
                }
                if (mPostRefreshHome != null) {
                    mUiHandler!!.removeCallbacks(mPostRefreshHome!!)
                }
                if (mPostRefreshLockShelFragmentfRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostRefreshLockShelFragmentfRunnable!!)
                }
                if (mPostRefreshShelLocalPushRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostRefreshShelLocalPushRunnable!!)
                }
                if (mPostCallBackWebViewRunnable != null) {
                    mUiHandler!!.removeCallbacks(mPostCallBackWebViewRunnable!!)
                }
            }
            // The thread is interrupted and then joined, so onDestroy blocks until it ends; an
            // interrupt during the join is only logged.
            if (mRemoveContentsThread != null) {
                mRemoveContentsThread!!.interrupt()
                try {
                    mRemoveContentsThread!!.join()
                } catch (e: InterruptedException) {
                    Logger2.logException(e)
                }

                mRemoveContentsThread = null
            }
            super.onDestroy()
            // References are released after super.onDestroy has returned.
            releaseReferences()

        } catch (se: SecurityException) {
        }

    }

    /**
     * The private constructor with an ignored Int argument means the thread is only created
     * through the one-argument form.
     */
    inner class backgroundThread private constructor() : Thread() {
        constructor(ignored: Int) : this()

        override fun run() {
            val applicationContext = this@BSFragmentActivity.getApplicationContext()
            val resourceBundle = BSFragmentActivity.resources
            // Exits quietly if the activity has no application context.
            if (applicationContext == null) {
                return
            }
            // Makes sure the app's external storage directories exist
            applicationContext.getExternalFilesDirs(null)
        }
    }

    override fun onEndMove() {
        this.isScrolling = false
        val curFragment = getCurFragment()
        if (curFragment == null || mPager == null || mAdapter == null) {
            return
        }
        // If the page index recorded when the move started differs from the current fragment's
        // index, the swipe landed on a new page. The new page is activated and off-screen pages on
        // the side left behind are told the move ended. Otherwise the move was cancelled.
        if (this.mMovingPageIdx != curFragment.getMyPagerAdapterIdx()) {
            curFragment.onActive(1)
            // -1 marks that no page move is in progress, for both this activity and the pager.
            this.mMovingPageIdx = -1
            mPager!!.setBeforeIndex(-1)
            if (curFragment.isResumed()) {
                AnalyticsManager.getInstance().trackFragment(this, curFragment)
            }
            val currentItem = mPager!!.getCurrentItem()
            // On a completed move the cache side is reversed from the cancel branch. Moving next
            // flushes the previous side here, but the next side on cancel.
            val type = if (this.mIsMoveNext) BSFragmentPagerAdapter.CACHE_TYPE.CACHE_PREV else BSFragmentPagerAdapter.CACHE_TYPE.CACHE_NEXT
            val offScreenItems = this.mAdapter!!.getOffScreenItems(currentItem, type)
            if (offScreenItems != null) {
                for (item in offScreenItems) {
                    val fragment = item as BSFragment
                    if (fragment is AbstractBSMainFragment) {
                        (fragment as AbstractBSMainFragment).onMoveEnd()
                    }
                }
                return
            } else {
                return
            }
        }
        // Reached only when the swipe snapped back to the same page, so the current fragment and
        // its neighbours undo their move state.
        closeOptionsMenu()
        curFragment.onMoveCancel()
        if (curFragment.isResumed()) {
            AnalyticsManager.getInstance().trackFragment(this, curFragment)
        }
        val currentItem = mPager!!.getCurrentItem()
        val type = if (this.mIsMoveNext) BSFragmentPagerAdapter.CACHE_TYPE.CACHE_NEXT else BSFragmentPagerAdapter.CACHE_TYPE.CACHE_PREV
        val offScreenItems = this.mAdapter!!.getOffScreenItems(currentItem, type)
        if (offScreenItems != null) {
            for (item in offScreenItems) {
                val fragment = item as BSFragment
                if (fragment is AbstractBSMainFragment) {
                    (fragment as AbstractBSMainFragment).onMoveCancel()
                }
            }
        }
    }

    override fun onStartOpenViewerAnimation() {
    }

    override fun onEndOpenViewerAnimation() {
        resetAnimateContentsId()
        this.mAdapter!!.getItem(mPager!!.getCurrentItem())
        val curFragment = getCurFragment()
        if (curFragment is GroupViewFragmentBase) {
            (curFragment as AbstractBSBaseFragment).releaseShelfBookData()
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, configuration: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, configuration)
        // Window size is recomputed whenever multi-window mode changes.
        addGlobalLayoutListener()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent replaces the stored one so that later getIntent calls see it.
        setIntent(intent)
    }

    override fun onPause() {
        // Created lazily because onPause can run before onResume has set the controller up.
        if (this.mFragmentControl == null) {
            this.mFragmentControl = FragmentControlClass()
        }
        this.mFragmentControl!!.pause()
        if (mPager != null) {
            // The page is remembered before the superclass pauses so it survives the suspend.
            this.mBeforeSuspendItem = mPager!!.getCurrentItem()
        }
        super.onPause()
        val curFragment = getCurFragment()
        // Pending edits are only posted back when the shelf is at the root (empty fragment stack),
        // and only for the sample shelf while no move-to-shelf or remove-items operation is still
        // running.
        if (curFragment is AbstractBSMainFragment && this.mFragmentStack!!.size == 0) {
            val abstractBSMainFragment = curFragment as AbstractBSMainFragment
            if (abstractBSMainFragment.isEdit() && !abstractBSMainFragment.isMoveBooksToShelfAlive() && curFragment is SampleShelfFragment && !(curFragment as SampleShelfFragment).isRemoveSelectedItemsAlive()) {
                abstractBSMainFragment.posMoveContents()
            }
        }
        val topInTask = ShelfUtil.isTopInTask(this)
        // A value of 2 from isTopInTask is the only case where toasts are suspended and auto-sync
        // is started. mSuspendToast makes onResume restore the toasts later.
        if (topInTask == 2) {
            this.mSuspendToast = true
            val toastClient = ToastManager.getInstance()
            if (toastClient.started) {
                try {
                    if (toastClient.bindService(toastClient.context)) {
                        val toastService: ICustomToastService? = toastClient.service
                        toastService?.suspendAllHide()
                    }
                } catch (e: RemoteException) {
                    LogUtil.error(e)
                } catch (e2: Exception) {
                    LogUtil.error(e2)
                }
            }
            val autoSync = Preferences.getInstance().getBoolean2(getString(R.string.enable_slidemenu_synchro), false, PreferenceKey.SHELF_PREFERNCE)
            // Sync is skipped when the window has no focus, for example while a dialog or another
            // window covers it.
            if (autoSync && hasWindowFocus()) {
                startSync(11)
            }
        }
        this.mBookshelfActiveFlg = false
        // After the viewer closes, the current page is fetched again and a group view drops its
        // cached shelf book data.
        if (this.isEndViewer) {
            this.mAdapter!!.getItem(mPager!!.getCurrentItem())
            val curFragment2 = getCurFragment()
            if (curFragment2 is GroupViewFragmentBase) {
                (curFragment2 as AbstractBSBaseFragment).releaseShelfBookData()
            }
        }
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        // The saved bundle is not handed to the superclass; an empty one is passed instead, so
        // restoring starts from a blank framework state. Only the two view-mode values below are
        // read back.
        super.onRestoreInstanceState(Bundle())
        if (bundle != null) {
            if (bundle.getSerializable("ViewMode") != null) {
                this.mViewMode = bundle.getSerializable("ViewMode") as STATUS?
            }
            // Zero is treated as "not saved", so a stored mode of 0 leaves the current field value
            // unchanged.
            if (bundle.getInt("SelectViewMode") != 0) {
                this.mSelectViewMode = bundle.getInt("SelectViewMode")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If the main process activity is not alive, this resume only schedules a restart task and
        // skips all shelf handling.
        if (!ShelfUtil.isAliveActivity(this, MainProcessComposeActivity::class.java.name)) {
            this.mIsRestart = true
            mUiHandler!!.post(ActivityDispatchRunnable(this, 15))
        } else {
            if (this.mFragmentControl == null) {
                this.mFragmentControl = FragmentControlClass()
            }
            this.mBookshelfActiveFlg = true
            SessionManager.getInstance()
            // A session with no state is restored from storage before anything reads it.
            if (SessionState.valueOf(SessionManager.state.id) == SessionState.NO_STATE) {
                try {
                    SessionManager.getInstance().initialize(getApplicationContext())
                } catch (e: Exception) {
                    Logger2.logException(e)
                }
            }
            if (this.mHomeTutorial) {
                Handler().post(ActivityDispatchRunnable(this, 0))
                this.mHomeTutorial = false
            }
            if (this.isStartToStore) {
                // a start that brings a page (a push) opens that page; otherwise the store's top
                val storeUrl = mStoreUrl
                if (storeUrl.isNullOrEmpty()) showStore() else showStoreForDesignatedUrl(storeUrl)
                this.isStartToStore = false
                this.mFragmentControl!!.resume()
            } else {
                val preferences = Preferences.getInstance()
                val prefType = PreferenceKey.SHELF_PREFERNCE
                val boot = preferences.getInt2("boot", 1, prefType)
                // The remaining shelf preferences are only read here
                PreferenceEditor.loadBoolean("confirmed_sync", false, prefType).getBoolean2("webview_permission", false, prefType)
                Preferences.getInstance().getString2("prefix_baseUrl", "", prefType)
                Preferences.getInstance().getBoolean2("first_Install_State", false, prefType)
                PreferenceEditor.loadBoolean("first_user", true, prefType).getInt2("first_user_extension", 0, prefType)
                PreferenceEditor.loadBoolean("login_user", false, prefType).getInt2("login_user_ext", 0, prefType)
                Preferences.getInstance().getString2("login_user_action", "", prefType)
                Preferences.getInstance().getString2("login_user_label", "", prefType)
                Preferences.getInstance().getBoolean2("login_user_purchased", true, prefType)
                // With boot equal to 1 a pending store callback is left in place; only the
                // controller is resumed, and the store opens on a later resume.
                if (boot == 1 && this.isStartToStoreCallBack) {
                    this.mFragmentControl!!.resume()
                    return
                }
                if (this.isStartToStoreCallBack) {
                    showStore()
                    this.isStartToStoreCallBack = false
                    this.mFragmentControl!!.resume()
                    return
                }
                if (this.mIsAcountChange) {
                    if (getCurFragment() != null && getCurFragment() is GroupViewFragmentBase) {
                        onBackKeyPressed()
                    }
                    this.mIsAcountChange = false
                }
                if (this.mIsEndSearchShelf) {
                    val curFragment = getCurFragment()
                    if (curFragment != null && curFragment is SearchShelfFragment) {
                        (curFragment as SearchShelfFragment).closeForStoreSearch()
                        onBackKeyPressed()
                    }
                    this.mIsEndSearchShelf = false
                }
                // This is the post-viewer block. The sample record is cleared, shelves and home
                // lists 1 to 4 are refreshed, and the flags are reset so the viewer can be started
                // again.
                if (this.isEndViewer) {
                    val readSampleContents: BookTitleModelSmall? = getReadSampleContents()
                    Objects.toString(readSampleContents)
                    LogUtil.debug()
                    if (readSampleContents != null) {
                        val curFragment2 = getCurFragment()
                        Objects.toString(curFragment2)
                        LogUtil.debug()
                        var registered = false
                        var stored = false
                        try {
                            registered = BookDatabase.getInstance().isInSampleShelf(readSampleContents.getContentsID())
                            stored = BookDatabase.getInstance().isInRecommendShelf(readSampleContents.getContentsID())
                        } catch (e3: DatabaseException) {
                            LogUtil.error(e3)
                        }
                        // The pending read-state update is only cleared when the viewer was opened
                        // normally (not viewer-to-viewer) and the sample is registered or stored.
                        // If the database lookup fails, both flags stay false.
                        if (this.startViewerToViewer == 0 && curFragment2 is AbstractBSBaseFragment && (registered || stored)) {
                            val readingHistory = ReadingHistory()
                            if (Preferences.getInstance().getBoolean2("update_flg", false, readingHistory.preferenceKind)) {
                                readingHistory.setUpdateFlag(false)
                            }
                        }
                        setReadSampleContents(null)
                    }
                    setDownlodingModel(null)
                    this.refreshDataShelf()
                    this.updateRecentBookListAfterViewer()
                    this.updateHomeBooks(1)
                    this.updateHomeBooks(2)
                    this.updateHomeBooks(3)
                    this.updateHomeBooks(4)
                    if (!isStartViewToViewFromPush()) {
                        this.initStartAnimation()
                    }
                    val curFragment3 = getCurFragment()
                    if (curFragment3 != null && curFragment3 is GroupViewFragmentBase) {
                        (curFragment3 as GroupViewFragmentBase).getFromServerAfterVieweEnd()
                    } else if (curFragment3 == null || (curFragment3 !is SearchShelfFragment || (curFragment3 as AbstractBSMainFragment).getSortOrder() != SortOrder.ORDER_BY_DL_SIZE)) {
                        if (curFragment3 != null && curFragment3 is DownloadedBooksPage) {
                            (curFragment3 as DownloadedBooksPage).onRefreshDataEndViewer()
                        }
                    } else {
                        (curFragment3 as SearchShelfFragment).onRefreshDataEndViewer()
                    }
                    this.mCanStartViewer = true
                    this.isEndViewer = false
                }
                if (this.mSuspendToast) {
                    this.mSuspendToast = false
                    val toastClient = ToastManager.getInstance()
                    if (toastClient.started) {
                        try {
                            if (toastClient.bindService(toastClient.context)) {
                                val toastService: ICustomToastService? = toastClient.service
                                if (toastService != null) {
                                    toastService.resumeAllShow()
                                }
                            }
                        } catch (e4: RemoteException) {
                            LogUtil.error(e4)
                        } catch (e5: Exception) {
                            LogUtil.error(e5)
                        }
                    }
                }
                val errorDialog = this.maxContentsErrorDialog
                // A max-contents error dialog that is already showing is refreshed and shown
                // again, so its content reflects the current state.
                if (errorDialog != null && errorDialog.dialog.isShowing) {
                    this.maxContentsErrorDialog!!.dismiss()
                    this.maxContentsErrorDialog!!.dialog.show()
                }
                // A group view pending close is closed directly when it lies under the top
                // fragment. If it is on top, the back action closes it instead.
                if (this.isNeedCloseGroupView()) {
                    if (getCurFragment() == null || getCurFragment() !is GroupViewFragmentBase) {
                        for (fragment in this.mFragmentStack!!) {
                            if (fragment is GroupViewFragmentBase) {
                                (fragment as GroupViewFragmentBase).closeGroupView(true)
                                this.mGroupActionFromStore = GROUP_ACTION.DEFAULT
                            }
                        }
                    } else {
                        onBackKeyPressed()
                        this.mGroupActionFromStore = GROUP_ACTION.DEFAULT
                    }
                }
                // Opening contents from the store waits until no contents acquisition is in
                // progress.
                if (this.mTopInTaskAction && !this.mContentsAcquisition) {
                    this.mTopInTaskAction = false
                    this.startOpenContentsFromStore()
                    this.mFirebaseScreenName = null
                }
                // Only the first resume after startup creates the external storage directories,
                // and that work runs off the UI thread.
                if (this.mStartUp) {
                    backgroundThread(0).start()
                    this.mStartUp = false
                }
                val shelfState = ShelfState(0)
                val accountInfo = AccountInfo.INSTANCE
                if (!accountInfo.loaded) {
                    accountInfo.load()
                }
                // First bookshelf guide dialog
                if (accountInfo.newUser && Preferences.getInstance().getString2("execute_first_bookshelf_guide", "", PreferenceKey.SHELF_PREFERNCE) == "false") {
                    val positiveListener = ActivityDialogClickListener(this, shelfState, 0)
                    val negativeListener = ActivityDialogClickListener(this, shelfState, 1)
                    val infoDialog = InformationDialog(this, 2131820563, 2131820550, 2131820548, 2131820545,
                        positiveListener, negativeListener, true)
                    infoDialog.dialog.setOnCancelListener { dialogInterface -> onBookshelfGuideCancel(shelfState, dialogInterface) }
                    this.mInformationDialog = infoDialog
                }
                // A viewer-to-viewer open from a local push needs the viewer ready, no active
                // delegate, and permission to start.
                if (this.startViewerToViewer != 0 && this.mIsViewerReady && this.mDelegateViewer == null && canStartViewer()) {
                    this.openContentsFromLocalPush(this.mStartPushShelfId)
                    this.startViewerToViewer = 0
                    this.mFirebaseScreenName = null
                }
                try {
                    // A failure while counting locked shelves is ignored, so it does not block
                    // resuming.
                    if (BookDatabase.getInstance().getLockedShelfIds().size > 0) {
                        AnalyticsManager.getInstance().logEvent("view_bookshelf_lock")
                    }
                } catch (e6: Exception) {
                }
                // The controller is resumed last on this path so that the steps above run before
                // fragments resume.
                this.mFragmentControl!!.resume()
                if (this.mViewerExitMessage) {
                    this.showViewerExitToast()
                }
                this.mViewerExitMessage = false
            }
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        val message = Message.obtain()
        message.what = 0
        // Message 0 goes to the front of the queue and message 1 follows 50 ms later, so the
        // ignore-event handler sees a start and an end for roughly that window while state is
        // saved.
        this.mHandlerIgnoreEvent!!.sendMessageAtFrontOfQueue(message)
        this.mHandlerIgnoreEvent!!.sendEmptyMessageDelayed(1, 50L)
        bundle.putSerializable("ViewMode", this.mViewMode)
        bundle.putInt("SelectViewMode", this.mSelectViewMode)
        // FirstSync false and Restore true mark a recreated activity, as distinct from a cold
        // start.
        bundle.putBoolean("FirstSync", false)
        bundle.putBoolean("Restore", true)
        if (mPager != null) {
            bundle.putInt("CurrentPageIndex", mPager!!.getCurrentItem())
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            try {
                this.mDispWidth = DeviceUtil.getScreenSize(isInMultiWindowMode, this).width
            } catch (e: Exception) {
            }
        }
    }

    open fun openDownloadedBooksFragment() {
        if (getCurFragment() !is DownloadedBooksPage) {
            addFragmentToStack(DownloadedBooksPage(this, SortBarController.EXT_MODE.EXT_SEARCH))
        }
    }

    open fun openFreeBookHistoryFragment() {
        val curFragment = getCurFragment()
        // Each open* method pushes a screen only from a base shelf fragment, and never stacks a
        // second copy of the same screen type.
        if (curFragment is AbstractBSBaseFragment && curFragment !is FreeReadHistoryFragment) {
            addFragmentToStack(FreeReadHistoryFragment(this))
        }
    }

    open fun openFreeBookListFragment(listKey: String?, listTitle: String?) {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment && curFragment !is FreeReadBookListFragment) {
            this.addFragmentToStack(FreeBookListFragment(-1, this, listKey.orEmpty(), listTitle.orEmpty()))
        }
    }

    open fun openFreeBookSeeMoreFragment(kind: Int) {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment && curFragment !is FreeReadBookSeeMoreScreen) {
            this.addFragmentToStack(FreeReadBookSeeMoreScreen(this, kind))
        }
    }

    open fun openHelp() {
        val string = BSFragmentActivity.resources!!.getString("protocolHttps").trim()
        val string2 = BSFragmentActivity.resources!!.getString("storeHelpUrl").trim()
        val string3 = BSFragmentActivity.resources!!.getString("helpDomain").trim()
        this.startActivity(Intent("android.intent.action.VIEW", Uri.parse(WebViewUtil.getBLSiteFixURL(string, string2, string3))))
        AnalyticsManager.getInstance().logEvent("view_help")
    }

    open fun openRecentListFragment() {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment && curFragment !is RecentBookListScreen) {
            this.addFragmentToStack(RecentBookListScreen(this))
        }
    }

    open fun openRecommendListFragment() {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment && curFragment !is RecommendedBookListScreen) {
            this.addFragmentToStack(RecommendedBookListScreen(this))
        }
    }

    open fun openShelfSelectFragment() {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment) {
            // From a shelf page the select screen starts at that shelf's ID. From new-shelf
            // creation it starts with -1, and from the keep shelf the back action is used instead.
            this.addFragmentToStack(ShelfSelectFragment(null, (curFragment as AbstractBSBaseFragment).getCurShelfID(), this))
        } else if (curFragment is AddNewShelfFragment) {
            this.addFragmentToStack(ShelfSelectFragment(null, -1, this))
        } else if (curFragment is KeepFragment) {
            this.onBackKeyPressed()
        }
    }

    open fun openUnPurchasedSequelBooksSeeMoreFragment() {
        if (this.getCurFragment() !is UnPurchasedSequelSeeMoreFragment) {
            this.addFragmentToStack(UnPurchasedSequelSeeMoreFragment(this))
        }
    }

    open fun openViewerFromStore(titleModel: BookTitleModel, view: View?, mode: Int) {
        val primary = this.mPrimary
        if (primary != ShelfOrigin.DOWNLOAD_SHELF && primary != ShelfOrigin.SAMPLE_SHELF && !isPrimaryFreeReading()) {
            this.execViewer(titleModel, view, mode, OpenSource.STORE_SELECT_VIEWER)
            return
        }
        val layout = findViewById<LinearLayout>(2131296663)
        layout!!.setVisibility(0)
        layout!!.bringToFront()
        // In mode 3 the viewer is started once, with TOUCH; other modes start it with STORE.
        if (mode == 3) {
            this.execViewer(titleModel, view, mode, OpenSource.TOUCH)
            return
        }
        this.execViewer(titleModel, view, mode, OpenSource.STORE)
    }

    open fun postCallBackWebView(code: Int, message: String?, onClickListener: DialogInterface.OnClickListener?) {
        val task = BSFragmentDialogTask(this, code, message, onClickListener, 0)
        // The runnable is kept in a field before it is posted so the same instance can be
        // referenced later.
        this.mPostCallBackWebViewRunnable = task
        this.mUiHandler!!.post(task)
    }

    open fun postCopySampleShelf(source: String?, target: String?) {
        val copyTask = Runnable { copySampleShelfTask(source!!, target!!) }
        // Only the downloaded shelf, the sample shelf and free reading get the overlay layout;
        // every other primary shelf opens the viewer straight from the store and returns.
        this.mPostCopySampleShelfRunnable = copyTask
        this.mUiHandler!!.post(copyTask)
    }

    open fun postCurRefreshShelf() {
        this.mUiHandler!!.post(ActivityDispatchRunnable(this, 2))
    }

    open fun postNetworkErrorDialog(code: Int, message: String?, onClickListener: DialogInterface.OnClickListener?) {
        val task = BSFragmentDialogTask(this, code, message, onClickListener, 1)
        this.mPostNetworkErrorDialogRunnable = task
        this.mUiHandler!!.post(task)
    }

    open fun postNotifyDataSetChanged(index: Int) {
        this.mUiHandler!!.post(Runnable { notifyNearbyDataSetChangedTask(index) })
    }

    open fun postRefreshHome() {
        // Posts whatever runnable is stored in mPostRefreshHome at the time of the call.
        this.mUiHandler!!.post(this.mPostRefreshHome!!)
    }

    fun restructShelfInfo() {
        ShelfInfo.updateInstance()
        mShelfInfo = ShelfInfo.getInstance()
    }

    fun postRestructShelfLocalPush() {
        mUiHandler!!.post(mPostRefreshShelLocalPushRunnable!!)
    }

    fun postRestructLockShelfFragment() {
        mUiHandler!!.post(mPostRefreshLockShelFragmentfRunnable!!)
    }

    fun postRefreshRecentShelfOnly(recentOnly: Boolean) {
        mUiHandler!!.post(Runnable { refreshRecentShelfTask(recentOnly) })
    }

    fun postRefreshRecentShelf() {
        mUiHandler!!.post(mPostRefreshRecentShelf!!)
    }

    fun postUpdateDownloadBooksShelfOnly() {
        mUiHandler!!.post(Runnable { runUpdateDownloadBooksShelfOnly() })
    }

    fun postUpdateHistoryFreeReadOnly() {
        mUiHandler!!.post(Runnable { runUpdateHistoryFreeReadOnly() })
    }

    fun postShowMaxContents(rsn: MAX_CONTENTS_ERROR?) {
        mUiHandler!!.post(Runnable { showMaxContentsError(rsn!!) })
    }

    fun postRestructShelfFragment() {
        mUiHandler!!.post(mPostRefreshShelFragmentfRunnable!!)
    }

    fun refreshShelf() {
        var fragment: BSFragment?
        var i = 0
        // The fragment at the top of the stack (last index) gets a full onRefresh; the fragments
        // beneath it only reload their data, so they update without redrawing while hidden.
        while (i < mFragmentStack.size) {
            fragment = mFragmentStack[i]
            if (fragment != null) {
                if (i == mFragmentStack.size - 1) {
                    fragment.onRefresh()
                } else {
                    fragment.onRefreshData()
                }
            }
            i++
        }
        i = 0
        // After the stack, every pager page is refreshed too; isRefreshFragment decides per index
        // whether a page gets the full refresh or only a data reload.
        while (i < mAdapter!!.count) {
            fragment = mAdapter!!.getItem(i) as BSFragment?
            if (fragment != null) {
                if (isRefreshFragment(i)) {
                    fragment.onRefresh()
                } else {
                    fragment.onRefreshData()
                }
            }
            i++
        }
        // Notified once after all pages have been refreshed, so the pager rebinds a single time
        // instead of once per page.
        mAdapter!!.notifyDataSetChanged()
    }

    fun refreshUserShelfFragment(i: Int) {
        // The revision flag is set before the fragments are rebuilt, so the updated shelf is
        // marked as changed before it is shown.
        putSyncRevisionTrue()
        updateShelfFragment()
        // Selects page i only after updateShelfFragment has rebuilt the pages, so the index refers
        // to the new page set.
        mPager!!.setCurrentItem(i)
    }

    fun refreshDataShelf() {
        // Pages for which isRefreshFragment is false are skipped entirely here, unlike
        // refreshShelf, which still reloads their data.
        for (i in 0 until mAdapter!!.count) {
            val fragment = mAdapter!!.getItem(i) as BSFragment
            if (isRefreshFragment(i)) {
                // The home shelf keeps its recents list untouched on this path; the recent shelf
                // has its own refresh posts.
                if (fragment is HomeMainFragment) {
                    fragment.onRefreshDataExceptRecents()
                } else {
                    fragment.onRefreshData()
                }
            }
        }
        mAdapter!!.notifyDataSetChanged()
    }

    fun postRefreshShelf() {
        mUiHandler!!.post(mPostRefreshShelfRunnable!!)
    }

    fun postRefreshNeighborShelf() {
        mUiHandler!!.post(Runnable { refreshNeighborShelfTask() })
    }

    fun putSyncRevisionTrue() {
        // Marks the shelf revision as changed so that it gets synchronized
        val ed = PreferenceManager2.getInstance()
        val key = PreferenceKey.SHELF_REVISION_PREFERENCE
        // The value "1" is written under the shelf revision preference key.
        PreferenceEditor.putStringAndCommit(ed, "change_flg", "1", key, key)
    }

    fun requestDownload(ids: ArrayList<Int>, models: ArrayList<BookTitleModel>, supported_image: Long, content_size: ArrayList<Long>, shelfKind: ShelfKind?) {
        // With no network, an error dialog is shown and nothing is downloaded; models[0] must
        // exist even on this path.
        if (!DeviceUtil.isOnline(this)) {
            val me = isSendDialogBroadcast(models[0])
            mErrorDialog = MessageDialog(
                this, 2131820756, getString(2131820743),
                2131820625, me
            )
            return
        }

        val instance: DownloadSettings = DownloadSettings.instance
        instance.load(this)
        val ownerType = instance.owner

        when (ownerType) {
            OwnerType.USER -> {
                val base = CommonEnvironment.getShelfPreference(OwnerType.USER)
                if (StorageUtil.isStorageAvailable(base) &&
                        StorageUtil.isWritable(base)) {
                    // The size check runs only for a single-book request; a batch goes straight to
                    // the download without it.
                    if (models.size == 1 && !ShelfUtil.enableToSaveToExternalPath(supported_image, content_size[0])) {
                        Logger2.trace()
                        val me = isSendDialogBroadcast(models[0])
                        mErrorDialog = MessageDialog(
                            this, 2131820669, getString(2131820876),
                            2131820625, me
                        )
                        return
                    }
                    // Both branches return, so a request is never routed to both external and
                    // internal storage.
                    startDownloadToExternal(ids, models, content_size, shelfKind!!)
                    return
                }
                // A user-owned shelf whose external storage is unavailable or not writable is
                // logged as an exception and reported with a dialog instead of downloading.
                Logger2.trace()
                val message = "external disk is not available!! savePath=" + base
                crashlyticsLogException(DataException(message, 2), null)

                val me = isSendDialogBroadcast(models[0])
                // Unlike the other error branches, this dialog is not kept in mErrorDialog.
                MessageDialog(
                    this, 2131820913, getString(2131820906),
                    2131820625, me
                )

                // If the first requested id is the sample shelf, its books are deleted from
                // storage, because they cannot be downloaded to the user location.
                if (mShelfInfo!!.getSampleShelfId() == ids[0]) {
                    val map = CommonEnvironment.getStorageDirectories(this)
                    for (model: BookTitleModel in models) {
                        BookDatabase.getInstance().deleteBook(model.contentsID, map)
                    }
                }
                return
            }
            else -> {
                // Every owner type other than USER saves to internal storage.
                if (models.size == 1 && !ShelfUtil.enableToSaveToInternalPath(supported_image, content_size[0])) {
                    val me = isSendDialogBroadcast(models[0])
                    mErrorDialog = MessageDialog(
                        this, 2131820669, getString(2131820670),
                        2131820625, me
                    )
                    return
                }
                startDownloadToInternal(ids, models, content_size, shelfKind!!)
                return
            }
        }
    }

    fun requestActionFromStore(isShowDialog: Boolean): Boolean {
        var isSigned = false
        // Runs only when a store origin is set, a pending request is flagged, and both the title
        // id and the volume number are known; otherwise it returns false.
        if (mPrimary != ShelfOrigin.NONE && isRequestAction && !(mTitleID == null || mVolNo == null)) {
            try {
                val bdao: BookDatabase = BookDatabase.getInstance()
                val currentFragment: BSFragment? = getCurFragment()
                if (currentFragment != null) {
                    var model: BookTitleModel?
                    if (mPrimary != ShelfOrigin.SAMPLE_SHELF &&
                            mPrimary != ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER &&
                            mPrimary != ShelfOrigin.RECOMMEND_FROM_VIEWER &&
                            mPrimary != ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER
                    ) {
                        if (isPrimaryFreeReading()) {
                            // A free-reading origin looks up the book only inside the free-reading
                            // shelf.
                            model = bdao.queryBookTitle(mTitleID!!, mVolNo!!, mShelfInfo!!.getFreeReadingShelfId(), false)
                        } else {
                            model = bdao.findTitle(mTitleID!!, mVolNo!!, false)
                            // A missing model, or one whose title id and volume number are both
                            // empty, counts as not found. A home shelf reached from the viewer
                            // then retries with the true flag, but only when the book matches the
                            // home shelf's cached recommended book.
                            if ((model == null || model.getTitleID() == "" && model.getVolNo() == "") &&
                                    mPrimary == ShelfOrigin.HOME_SHELF_FROM_VIEWER &&
                                    getCurFragment() is HomeMainFragment) {
                                val hs: HomeFragment = getCurFragment() as HomeMainFragment
                                if (hs.getCacheRecommendBook() != null &&
                                        mTitleID == hs.getCacheRecommendBook()?.getTitleID() &&
                                        mVolNo == hs.getCacheRecommendBook()?.getVolNo()) {
                                    model = bdao.findTitle(mTitleID!!, mVolNo!!, true)
                                }
                            }
                        }
                    } else {
                        model = bdao.findTitle(mTitleID!!, mVolNo!!, true)
                    }
                    if (model == null) {
                        Logger2.trace()
                        return false
                    }

                    mGroupActionFromStore = getGroupActionFromStore(mPrimary, model)
                    val alertStatus: Int
                    // With isShowDialog true, this call only checks which dialog to show and never
                    // opens the book; isSigned stays false.
                    if (isShowDialog) {
                        alertStatus = ShelfUtil.checkShowDialog(model, this)
                        isSigned = false
                    } else {
                        alertStatus = ShelfUtil.checkContents(model, this)
                        // An alert status of 1 from checkContents opens the book directly.
                        if (alertStatus == 1) {
                            isSigned = touchContents(model, null, false)
                        } else {
                            isSigned = false
                        }
                    }
                    // A status of 0 with the DEFAULT group action opens the book. The pending
                    // request is then cleared so it is not repeated.
                    if (alertStatus == 0) {
                        if (mGroupActionFromStore == GROUP_ACTION.DEFAULT) {
                            mIsDownloadFromViewerReq = true

                            // The last touchContents argument is true for sub-shelf fragments or
                            // free reading, and false otherwise.
                            if (!ShelfUtil.isSubShelfFragment(currentFragment) &&
                                    !isPrimaryFreeReading()) {
                                isSigned = touchContents(model, null, false)
                            } else {
                                isSigned = touchContents(model, null, true)
                            }
                            isRequestAction = false
                            return isSigned
                        }
                    } else if (alertStatus == 2) {
                        // A status of 2 drops the pending store request entirely, so later calls
                        // stop at the entry guard.
                        mPrimary = ShelfOrigin.NONE
                        mTitleID = null
                        mVolNo = null
                        mOpenDlContents = null
                    }
                    return isSigned
                }
            } catch (e: DatabaseException) {
                Logger2.trace()
                Logger2.logException(e)
            }
        }
        return isSigned
    }

    fun reqSetDownloadListener(contentsId: String?) {
        val listener = DownloadProgressListener()
        try {
            DownloadManager.addListener(contentsId, listener)
        } catch (e: DownloadException) {
            Logger2.logException(e)
        }
    }

    fun sendContentsAnalyticsTracker(shelfId: Int, model: BookTitleModel, place: ThumbnailView.THUMB_PLACE?) {
        val bundle = Bundle()
        // The analytics labels depend first on the visible fragment. Only when it is none of the
        // three listed screens does the shelf id decide. An unmatched id leaves content_type
        // unset.
        if (getCurFragment() is HomeMainFragment) {
            if (shelfId == ShelfInfo.getInstance().getRecommendShelfId()) {
                bundle.putString("content_type", "sample")
                bundle.putString("select_from_home", "recommend")
            } else if (shelfId == ShelfInfo.getInstance().getFreeReadingShelfId()) {
                bundle.putString("content_type", "free")
                // For free reading, "free_all" is recorded only when the store origin is not
                // FREE_READING itself.
                if (mPrimary != ShelfOrigin.FREE_READING) {
                    bundle.putString("select_from_home", "free_all")
                }
            } else {
                bundle.putString("content_type", "normal")
                if (place == ThumbnailView.THUMB_PLACE.RECENT_ADD) {
                    bundle.putString("select_from_home", "newbook")
                } else {
                    bundle.putString("select_from_home", "latest")
                }
            }
        } else if (getCurFragment() is RecentBookListScreen) {
            bundle.putString("content_type", "normal")
            bundle.putString("select_from_home", "latest")
        } else if (getCurFragment() is SearchShelfFragment) {
            bundle.putString("content_type", "normal")
        } else if (shelfId == ShelfInfo.getInstance().getDefaultShelfId()) {
            bundle.putString("content_type", "normal")
        } else if (shelfId == ShelfInfo.getInstance().getSampleShelfId()) {
            bundle.putString("content_type", "sample")
        } else if (ShelfInfo.getInstance().existUserShelf(shelfId)) {
            bundle.putString("content_type", "normal")
        } else if (shelfId == ShelfInfo.getInstance().getFreeReadingShelfId()) {
            bundle.putString("content_type", "free")
            if (mPrimary != ShelfOrigin.FREE_READING) {
                bundle.putString("select_from_home", "free_all")
            }
        }
        val screenName = mFirebaseScreenName
        if (screenName != null) {
            bundle.putString("select_from_screen", screenName)
        }
        // The item id joins the title id and volume number with no separator; for example, title
        // "A1" with volume "02" gives "A1" + "02" = "A102".
        bundle.putString("item_id", model.getTitleID() + model.getVolNo())
        bundle.putString("view_type", if (model.getSupported() == "1") "download" else "browser")
        AnalyticsTracker.getInstance().logEvent("select_content", bundle)
    }

    fun sendCurrentFragmentScreen() {
        AnalyticsTracker.getInstance().trackFragment(this, getCurFragment())
    }

    fun sendWebViewDwonloadCompleted(contentsId: String?) {
        val intent = Intent(
            this.packageName + "ActionShelfToWebViewDownload"
        )
        // Action code 7 reports completion and 5 reports a start; the receiver tells the two apart
        // by this extra.
        intent.putExtra("webview_download_action", 7)
        val bundle = Bundle()
        bundle.putString("contents_id", contentsId)
        intent.putExtras(bundle)
        sendBroadcast(intent)
        // Completion resets the tracked download id and type and the after-reading flag, so the
        // next download starts from a clean state.
        mWebViewDLId = null
        mWebViewDLType = 0
        mNativeAfterReading = false
    }

    fun sendWebViewDwonloadStarted(contentsId: String?, contentsSize: Long, resumeSize: Long) {
        val intent = Intent(
            this.packageName + "ActionShelfToWebViewDownload"
        )
        intent.putExtra("webview_download_action", 5)
        val bundle = Bundle()
        bundle.putString("contents_id", contentsId)
        bundle.putLong("contents_size", contentsSize)
        bundle.putLong("resume_size", resumeSize)
        intent.putExtras(bundle)
        sendBroadcast(intent)
    }

    fun setBookmarkMarkerInfo(viewerBook: ViewerBook): Boolean {
        var result = false
        val bookmarkModel = mBookmarkModel
        if (bookmarkModel != null) {
            // Both the title id and the volume number must be non-null and equal to the viewer
            // book's before the pending bookmark is transferred.
            if (bookmarkModel.getTitleID() != null && bookmarkModel.getTitleID() == viewerBook.getTitleID() && bookmarkModel.getVolNo() != null && bookmarkModel.getVolNo() == viewerBook.getVolNo()) {
                viewerBook.bookmarkTransfer = TransferBookmarkModel(bookmarkModel)
                result = true
            }
            // The pending bookmark is consumed whether or not it matched, so it is never carried
            // over to a different book.
            mBookmarkModel = null
        }
        val markerModel = mMarkerModel
        if (markerModel != null) {
            if (markerModel.getTitleId() != null && markerModel.getTitleId() == viewerBook.getTitleID() && markerModel.getVolNo() != null && markerModel.getVolNo() == viewerBook.getVolNo()) {
                viewerBook.markerTransfer = TransferMarkerModel(markerModel)
                result = true
            }
            // The marker is cleared on the same terms as the bookmark; the result is true if
            // either was transferred.
            mMarkerModel = null
        }
        return result;
    }

    open fun showDrmErrorDialog() {
        MarlinManager.getInstance()
        // When DRM is in a state after NoState, the DRM license values are attached to Crashlytics
        // before the exception is logged, so the report carries them; the package-change dialog is
        // shown instead of forced termination.
        if (MarlinManager.isStateAfterNoState()) {
            //エラーログ追加
            val serviceIdCrashlytics = FirebaseCrashlytics.getInstance()
            ShelfStorage.getInstance()
            serviceIdCrashlytics.setCustomKey("bbserviceid", PreferenceStore.getInstance().getString2("marlin_bb_service_id", "", PreferenceKey.DRM_LICENSE_PREFERNCE))
            val userIdCrashlytics = FirebaseCrashlytics.getInstance()
            ShelfStorage.getInstance()
            userIdCrashlytics.setCustomKey("bbuserid", PreferenceStore.getInstance().getString2("marlin_bb_user_id", "", PreferenceKey.DRM_LICENSE_PREFERNCE))
            val registedCrashlytics = FirebaseCrashlytics.getInstance()
            ShelfStorage.getInstance()
            registedCrashlytics.setCustomKey("bbregisted", PreferenceStore.getInstance().getBoolean2("marlin_bb_registed", false, PreferenceKey.DRM_LICENSE_PREFERNCE))
            //DRM 系エラーログ送信
            crashlyticsLogException(DataException("DRM is not initialized. call showDrmErrorDialog", 2), null)
            // its OK restarts the app (RestartClickListener 0), which closes every restart dialog
            mErrorDialog = MessageDialog(this
                    , R.string.warning_dialog_title
                    , R.string.err_packagechange_message
                    , RestartClickListener(0)
                    , false)
            MainApplication.restartDialogs.add(mErrorDialog!!.dialog)
            mErrorDialog!!.dialog.show()
            return
        }
        MarlinManager.getInstance()
        // The Marlin error code is appended to the message only in the before-NoState state;
        // otherwise 0 is passed and no code is shown.
        showForcedTermination(if (MarlinManager.isStateBeforeNoState()) MarlinManager.lastErrorCode else 0)
    }

    open fun showMultipleDownloadConfirmDialog(libraryForMulDL: List<String>?) {
        if (libraryForMulDL == null) return
        // 配列初期化
        mDownloadShelfId.clear()
        mDownloadBooks.clear()
        mDownloadTotalSize = 0
        mDownloadingFileSize.clear()
        // Ids whose title lookup throws DatabaseException, or that have no normal shelf (-1), are
        // skipped, so the four lists stay index-aligned: each accepted book adds one entry to each
        // list.
        for (i in libraryForMulDL.iterator()) {
            try {
                val id = i
                val title = mShelfInstance!!.getBookTitle(id)
                val shelfId = mShelfInstance!!.findNormalShelfId(id)
                if (shelfId != -1) {
                    mDownloadBooks.add(title)
                    // The total is the sum of title sizes of accepted books only; progress per
                    // book starts at 0.
                    mDownloadTotalSize += title.size
                    mDownloadShelfId.add(shelfId)
                    mDownloadingFileSize.add(0L)
                }
            } catch (e: DatabaseException) {
                Logger2.printStackTrace(e)
            }

        }

        // With no accepted books, no confirmation dialog is created and mConfirmDialog keeps its
        // previous value.
        if (0 < mDownloadBooks.size) {
            val myListener = ActivityChoiceClickListener(this, 1)
            val msg = getString(R.string.download_confirmation_message)
            mConfirmDialog = CommonDialog(this, 2131821084, msg, R.string.alert_choice_positive_button, 2131820626, myListener, null, false)
        }
    }

    /**
     * ダウンロード中ステータス更新
     */
    open fun setDownloadInfo(downloads: ArrayList<DownloadInfo>, id: String?, total_size: Int, progress: Long, titleId: String?) {
        Logger2.debug()
        val downloadInfo = DownloadInfo()
        // コンテンツIDセット
        downloadInfo.setContentsId(id)
        downloadInfo.setTotalSize(total_size.toLong())
        // 初期進捗セット
        downloadInfo.setProgressSize(5)
        // 書籍ID
        downloadInfo.setTitleId(titleId)

        // 以前の進捗率保存
        downloadInfo.setProgressSize((progress.toDouble() / total_size.toDouble() * 100).toInt())
        // ダウンロード開始ハンドラ
        downloadInfo.setStartHandler(object : Handler() {
            override fun handleMessage(msg: Message) {
                val contentsId = msg.data.getString("contents_id")
                val startPlace = msg.data.getInt("download_start_place")
                val shelfId = msg.data.getInt("download_shelf_id")

                // Start, progress and finish messages are routed by start place. A sub-shelf or
                // home-place match returns early, before the pager fragments are updated; a group
                // shelf is updated and the handling continues.
                val currentfrag = getCurFragment()
                if (currentfrag !is DownloadedBooksPage) {
                    postUpdateDownloadBooksShelfOnly()
                }
                if (currentfrag !is FreeReadHistoryFragment) {
                    postUpdateHistoryFreeReadOnly()
                }

                //サブ書棚内
                if (startPlace == ShelfKind.SUBSHELF.ordinal && ShelfUtil.isSubShelfFragment(currentfrag)) {
                    (currentfrag as AbstractBSBaseFragment).showDownloadProgress(contentsId)
                    return
                }
                //ホーム画面管理タブ
                if (isDownloadPlaceFromHome(ShelfUtil.getDownloadStartPlace(startPlace)) &&
                        (currentfrag is HomeMainFragment ||
                                currentfrag is RecommendedBookListScreen)) {
                    (currentfrag as AbstractBSBaseFragment).showDownloadProgress(contentsId)
                    return
                }

                //グループ書棚ダウンロード
                if (currentfrag is GroupShelfFragment || currentfrag is GroupViewSyncFragment) {
                    (currentfrag as AbstractBSBaseFragment).showDownloadProgress(contentsId)
                }

                // Any exception while pushing progress to the current or off-screen pager
                // fragments is only logged, so a fragment that is not a BSFragment stops the loop
                // and is not reported further.
                val currfragbase = getCurPagerFragment()
                val currentItem: Int
                try {
                    sendShowDownloadProgress(currfragbase!!, contentsId!!, shelfId)
                    // 操作中のタブも受信
                    currentItem = mPager!!.currentItem
                    // Off-screen cached fragments around the current page get the same update, so
                    // neighbouring tabs show correct progress when swiped to.
                    val frags = mAdapter!!.getOffScreenItems(currentItem, BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL)
                    if (frags != null) {
                        for (frag in frags) {
                            sendShowDownloadProgress(frag as BSFragment, contentsId!!, shelfId)
                        }
                    }
                } catch (e: Exception) {
                    Logger2.error()
                }

            }
        }
        )

        // 進捗ハンドラ
        downloadInfo.setProgressHandler(object : Handler() {
            override fun handleMessage(msg: Message) {
                // 進捗受信
                val id = msg.data.getString("contents_id")
                val progress = msg.data.getLong("byte")
                val startPlace = msg.data.getInt("download_start_place")
                val shelfId = msg.data.getInt("download_shelf_id")

                val currentfrag = getCurFragment()
                //サブ書棚
                if (startPlace == ShelfKind.SUBSHELF.ordinal && ShelfUtil.isSubShelfFragment(currentfrag)) {
                    (currentfrag as AbstractBSBaseFragment).updateDownloadProgress(id, progress)
                    return
                }
                //ホーム画面・管理タブ
                if (isDownloadPlaceFromHome(ShelfUtil.getDownloadStartPlace(startPlace)) &&
                        (currentfrag is HomeMainFragment ||
                                currentfrag is RecommendedBookListScreen)) {
                    (currentfrag as AbstractBSBaseFragment).updateDownloadProgress(id, progress)
                    return
                }

                //グループ書棚ダウンロード
                if (currentfrag is GroupShelfFragment || currentfrag is GroupViewSyncFragment) {
                    (currentfrag as AbstractBSBaseFragment).updateDownloadProgress(id, progress)
                }

                // 現在の書棚に反映
                val currfragbase = getCurPagerFragment()
                val currentItem: Int
                try {
                    sendUpdateDownloadProgress(currfragbase!!, id!!, progress, shelfId)
                    // 操作中のタブも更新
                    currentItem = mPager!!.currentItem
                    val frags = mAdapter!!.getOffScreenItems(currentItem, BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL)
                    if (frags != null) {
                        for (frag in frags) {
                            sendUpdateDownloadProgress(frag as BSFragment, id!!, progress, shelfId)
                        }
                    }
                } catch (e: Exception) {
                    Logger2.error()
                }

            }
        })

        // ダウンロード完了ハンドラ
        downloadInfo.setFinishHandler(object : Handler() {
            /**
             * ダウンロード完了時の通知をタイトルカード表示部分に反映
             * @param id コンテンツID
             */
            private fun sendClearDownloadProgress(id: String?) {
                //自画面クリア
                val currfragbase = getCurPagerFragment()
                val currentItem = mPager!!.currentItem
                if (currfragbase is AbstractBSBaseFragment) {
                    currfragbase.clearDownloadProgress(id)
                }
                // 操作中のタブも更新
                val frags = mAdapter!!.getOffScreenItems(currentItem, BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL)
                if (frags != null) {
                    for (frag in frags) {
                        if (frag is AbstractBSBaseFragment) {
                            frag.clearDownloadProgress(id)
                        }
                    }
                }
            }

            override fun handleMessage(msg: Message) {
                // ダウンロード完了
                val id = msg.data.getString("contents_id")
                val startPlace = msg.data.getInt("download_start_place")
                var shelfId = msg.data.getInt("download_shelf_id")

                // Each ShelfInfo getter is called again on every comparison; the three ids are
                // compared against the value from the message.
                if (shelfId != ShelfInfo.getInstance().recommendShelfId &&
                        shelfId != ShelfInfo.getInstance().freeReadingShelfId &&
                        shelfId != ShelfInfo.getInstance().sampleShelfId) {
                    try {
                        // Only ordinary shelves are re-resolved from the database; for the
                        // recommend, free-reading and sample shelves the id sent with the message
                        // is kept. If the lookup throws, the id from the message is used as it is.
                        shelfId = mShelfInstance!!.findNormalShelfId(id)
                    } catch (e: DatabaseException) {
                        Logger2.error()
                    }

                }
                // isViwerExec starts as true, so only a branch that copies pendingViwerExec into
                // it can lead to execViewer; every other path ends, at most, in a completion
                // notification.
                var isViwerExec = true
                sendClearDownloadProgress(id)

                val currentfrag = getCurFragment()
                // 画面の状態に応じて isViwerExec に反映する値
                var pendingViwerExec: Boolean
                //ビューワー起動時分除外
                if (mOpenDlContents != null && mOpenDlContents == id) {
                    mOpenDlContents = null
                    // isViwerExec true means "only notify"; false means "open the viewer". For the
                    // awaited contents, pendingViwerExec is false, so the viewer opens, unless the
                    // book is on the free-reading shelf and the download was not started from the
                    // browser.
                    pendingViwerExec = shelfId == ShelfInfo.getInstance().freeReadingShelfId && !isStartForBrowserForDL
                    isStartForBrowserForDL = false
                } else {
                    pendingViwerExec = true
                }

                //サブ書棚内
                if (startPlace == ShelfKind.SUBSHELF.ordinal) {
                    if (ShelfUtil.isSubShelfFragment(currentfrag)) {
                        (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                        isViwerExec = pendingViwerExec
                    } else if (currentfrag is GroupViewFragmentBase) {
                        (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                    }
                    var model: BookTitleModel?
                    try {
                        model = mShelfInstance!!.getBookTitle(id)
                    } catch (exception: DatabaseException) {
                        Logger2.error()
                        model = null
                    }

                    if (model == null) {
                        return
                    }

                    if (model.status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                        if (isViwerExec) {
                            if (ShelfInfo.getInstance().checkLockShelf(shelfId)) {
                                notificationDownloadComplete(model, shelfId)
                            }
                        } else {
                            execViewer(model, null, shelfId, OpenSource.NONE)
                        }
                    }
                    //ホーム画面or管理タブ
                } else if (isDownloadPlaceFromHome(ShelfUtil.getDownloadStartPlace(startPlace))) {
                    if (currentfrag is HomeMainFragment ||
                            currentfrag is RecommendedBookListScreen ||
                            ShelfUtil.isSubShelfFragment(currentfrag)) {
                        (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                    } else if (currentfrag is GroupViewFragmentBase) {
                        (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                        pendingViwerExec = true
                    } else {
                        pendingViwerExec = true
                    }

                    //スクロール中でなければ反映
                    if (!isScrolling) isViwerExec = pendingViwerExec

                    var model: BookTitleModel?
                    try {
                        model = mShelfInstance!!.getBookTitle(id)
                    } catch (exception: DatabaseException) {
                        Logger2.error()
                        model = null
                    }

                    if (model == null) {
                        return
                    }

                    if (model.status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                        if (isViwerExec) {
                            if (ShelfInfo.getInstance().checkLockShelf(shelfId)) {
                                notificationDownloadComplete(model, shelfId)
                            } else if (shelfId == ShelfInfo.getInstance().recommendShelfId) {
                                //オススメの場合も通知で判断
                                notificationDownloadComplete(model, shelfId)
                            }
                        } else {
                            execViewer(model, null, shelfId, OpenSource.DOWNLOAD)
                        }
                    }

                } else {

                    // Outside the sub-shelf and home cases, the viewer may open only when not
                    // scrolling and canStartViewer() allows it, and then only under the
                    // shelf-specific conditions below.
                    if (!isScrolling && canStartViewer()) {
                        if (currentfrag is AbstractBSMainFragment) {
                            val currentBookshelf = currentfrag as AbstractBSMainFragment
                            //書棚のリストを変更してから一覧に戻ってきた状態かチェック
                            if (currentBookshelf.myShelfID != shelfId) {
                                if (ShelfUtil.isSubShelfFragment(currentfrag)) {
                                    (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                                }
                                //編集モードに入っているかチェック。
                            } else if (!currentBookshelf.isEdit) {

                                if (ShelfUtil.isSubShelfFragment(currentfrag) || currentfrag is HomeMainFragment) {
                                    if (ShelfUtil.isSubShelfFragment(currentfrag)) {
                                        (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                                    }
                                } else if (ShelfUtil.isTopInTask(this@BSFragmentActivity) == 0
                                        && !mBookshelfActiveFlg) {
                                    if (mIsDownloadFromViewerReq) {
                                        isViwerExec = pendingViwerExec
                                    }
                                    mIsDownloadFromViewerReq = false
                                    //表示中のダイアログなし
                                } else if ((currentBookshelf.alertdlg == null || !currentBookshelf.alertdlg.isShowing)
                                        && isAppInForeground(this@BSFragmentActivity)) {
                                    isViwerExec = pendingViwerExec
                                }
                            }
                        } else if (currentfrag is HomeMainFragment && shelfId == 2) {
                            isViwerExec = pendingViwerExec
                        }
                    }
                    if (currentfrag is GroupViewFragmentBase) {
                        (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                    }


                    var model: BookTitleModel?
                    try {
                        model = mShelfInstance!!.getBookTitle(id)
                    } catch (e: DatabaseException) {
                        Logger2.printStackTrace(e)
                        Logger2.error()
                        model = null
                    }

                    if (model == null) {
                        Logger2.error()
                        return
                    }

                    if (model.status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                        if (isViwerExec) {
                            if (ShelfInfo.getInstance().checkLockShelf(shelfId)) {
                                notificationDownloadComplete(model, shelfId)
                            }
                        } else {
                            val fragment = getCurPagerFragment()
                            // The pager fragment is fetched again just before opening, so the
                            // viewer opens only if a main shelf, or the home shelf with shelf 2,
                            // is still shown.
                            if (fragment is AbstractBSMainFragment || (fragment is HomeMainFragment && shelfId == 2)) {
                                //メニュー表示中の場合一旦閉じる
                                closeOptionsMenu()
                                execViewer(model, null, shelfId, OpenSource.DOWNLOAD)
                            }
                        }
                    }

                }
                // This second lookup runs after every branch above, unless a branch returned
                // because the model was null.
                var book: BookTitleModelSmall
                try {
                    book = mShelfInstance!!.getBookTitle(id)
                } catch (e: Exception) {
                    Logger2.printStackTrace(e)
                    Logger2.error()
                    return
                }

                //リストのDL進捗表示をクリーニング
                if (book.status == BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                    // A download info is dropped only once the stored status is complete. The loop
                    // breaks right after remove, which ends the iteration before the list can be
                    // read again; at most one entry per contents id is removed.
                    for (info in mDownloads) {
                        // A DownloadInfo whose contents id is null throws here.
                        if (info.getContentsId()!!.equals(id)) {
                            mDownloads.remove(info)
                            Logger2.debug()
                            break
                        }
                    }
                }


            }
        })
        // ダウンロード失敗ハンドラ
        downloadInfo.setFailedHandler(object : Handler() {
            override fun handleMessage(msg: Message) {
                val id = msg.data.getString("contents_id")

                val reason = msg.data.getParcelable<FailureReason>("reason")
                //ビューワー起動処理中フラグ解除
                if (mOpenDlContents != null && mOpenDlContents == id) {
                    isStartForBrowserForDL = false
                }

                val currPagerFrg = getCurPagerFragment()
                if (currPagerFrg is AbstractBSBaseFragment) {
                    currPagerFrg.failedDownloadProgress(id, reason)
                }
            }
        })
        // フラグメントのクラス名セット
        downloadInfo.setFragmentClassName(getCurFragment()!!.javaClass.toString())
        // 配列に追加
        downloads.add(downloadInfo)
    }

    /**
     * ダウンロード中のモデルをセットする
     */
    open fun setDownlodingModel(downlodingModel: BookTitleModel?) {
        if (Logger2.enabled) {
            Objects.toString(this.downlodingModel)
            Objects.toString(downlodingModel)
            Logger2.debug()
        }
        this.downlodingModel = downlodingModel
        if (Logger2.enabled) {
            Logger2.debug()
        }
    }

    open fun setEndViewer(isEndViewer: Boolean) {
        this.isEndViewer = isEndViewer
    }

    open fun setKeyEnabled(keyEnabled: Boolean) {
        mKeyEnabled = keyEnabled
    }

    open fun setNeedRefreshShelfForStackFragment(needRefresh: Boolean) {
        mNeedRefreshShelfForStackFragment = needRefresh
    }

    open fun setStartSync(startSync: Boolean) {
        mStartSync = startSync

    }

    open fun setPagerIndex(index: Int) {
        mPagerIndex = index
    }

    open fun setNeedFirstSync(needFirstSync: Boolean) {
        mNeedFirstSync = needFirstSync
    }

    open fun setViewerChangingConfig(value: Boolean) {
        mIsViewerChangingConfig = value
    }

    open fun setUserShelfCountforFirebase() {
        val shelfInfo = mShelfInfo
        if (shelfInfo != null) {
            val shelfNumForUser = shelfInfo.getUserEditedShelfNum()
            AnalyticsTracker.getInstance().setUserProperty("number_bookshelf", shelfNumForUser.toString())
        }
    }

    open fun showErrorMaxContents(): Boolean {
        // 重複表示回避
        if (maxContentsErrorDialog != null && maxContentsErrorDialog!!.dialog.isShowing) {
            return false
        } else {
            if (Logger2.enabled) Logger2.warn()
        }
        maxContentsErrorDialog = MessageDialog(this
                , R.string.message_max_contents_title
                , R.string.message_max_contents_msg
                , ShelfDialogClickListener(1))
        return true
    }

    open fun setScrollEnabled(enabled: Boolean) {
        // mPager lives in the companion, so every instance of this activity shares one pager
        // reference.
        mPager!!.setEnabled(enabled)
        (mIndicator as TitlePageIndicator).setEnabled(enabled)
    }

    open fun showForcedTermination(errsubcid: Int) {
        var message = getString(R.string.err_understand_message)
        val msg: Int
        MarlinManager.getInstance()
        val stest = MarlinManager.isStateBeforeNoState()
        if (stest) {
            message = getString(2131820924)
            msg = R.string.err_alert
            // A code of 0 adds no "(code)" suffix to the message.
            if (errsubcid != 0) {
                message = message + "(" + errsubcid + ")"
            }
        } else {
            msg = R.string._str_viewer_opening_error_title
        }
        // Any open dialog is cancelled before the error dialog replaces mErrorDialog.
        cancelDialog()
        mErrorDialog = MessageDialog(this
                , msg
                , message
                , R.string.alert_choice_positive_button
                , ActivityChoiceClickListener(this, 0)
                , false
                , false)
        mErrorDialog!!.dialog.show()
    }

    open fun setRecoveryMode(event: Int) {
        // This throws if no sync task has been set.
        mSyncTask!!.setRecoveryMode(event)
    }

    /**
     * サンプルコンテンツを保存
     */
    open fun setReadSampleContents(contents: ViewerBook?) {
        mReadSampleContents = contents
        Objects.toString(mReadSampleContents)
        Logger2.debug()

    }

    enum class WEB_HELP {
        WEB_HELP_LICENSE,
        WEB_HELP_PRIVACY_POLICY,
        WEB_HELP_COOKIE_POLICY,
        WEB_HELP_CONTACT
    }

    fun showNetworkErrorDialog(code: Int, title: String?, listener: DialogInterface.OnClickListener?) {
        Logger2.trace()
        sendBroadcast(Intent(this.packageName + "endapp"))
        val applicationCode = updateErrorPreferenceCode(code)
        val appendMsg = HashMap<String, Any>()
        val dialogType = AccessErrorHandler.buildDialogContent(this, applicationCode, title, appendMsg)
        if (dialogType == DialogType.DIALOG_NONE) {
            return
        }
        if (dialogType == DialogType.DIALOG_ACCESS_ERROR) {
            AccessErrorHandler.getInstance().showAccessError(applicationCode, CallerSource.BOOKSHELF_CALLING, null)
            return
        }
        val titleId = appendMsg["titleId"] as Int
        val msg = appendMsg["message"] as String

        var applicationCodeTmp = applicationCode
        if (applicationCode == -1) {
            applicationCodeTmp = 99999
        }
        if (!this.isFinishing) {
            mErrorDialog = MessageDialog(
                this,
                titleId,
                msg + "(" + applicationCodeTmp + ")",
                2131820625,
                listener,
                false,
                true
            )
        }
    }

    /**
     * 通知メッセージの表示処理
     * @param message 通知メッセージ
     */
    fun showNotificationMessage(message: DialogQueue) {
        message.showHead()
    }

    /**
     * 各種メニューを表示する
     */
    fun showOtherMenuDialog() {
        // 各種メニューアイテムリスト
        val addItems: HashMap<String, Any?> = HashMap()
        val lsPlaceText: MutableList<String> = LinkedList()
        val lsPlaceGravity: MutableList<Int> = LinkedList()
        lsPlaceText.add(getString(2131821417)) // ヘルプ
        lsPlaceGravity.add(Gravity.CENTER)
        lsPlaceText.add(getString(2131820947)) // 利用規約・サービス
        lsPlaceGravity.add(Gravity.CENTER)
        lsPlaceText.add(getString(2131821082)) // プライバシーポリシー
        lsPlaceGravity.add(Gravity.CENTER)
        lsPlaceText.add(getString(2131821083)) // クッキーポリシー
        lsPlaceGravity.add(Gravity.CENTER)
        lsPlaceText.add(getString(2131820813)) // お問い合わせ
        lsPlaceGravity.add(Gravity.CENTER)
        addItems["ListText"] = lsPlaceText
        addItems["ListGravity"] = lsPlaceGravity

        // ダイアログに登録するリスナクラス生成
        val listener = otherMenuListener()

        // リストを表示するダイアログの構築
        val listDialog = ListDialog() // ダイアログ

        listDialog.selectedIndex = -1 // 選択状態なし
        listDialog.listener = null

        val builder = AlertDialogFactory.newBuilder(this) // ダイアログビルダー

        // ビューの生成
        val alertView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(2131493072, null)
        // テンプレートの余白調整
        alertView.findViewById<TextView>(2131296978)!!.visibility = View.GONE
        alertView.findViewById<TextView>(2131296976)!!.visibility = View.GONE
        val listScrollView = alertView.findViewById<ListDialogScrollView>(2131296977)!!
        val lp = listScrollView.getLayoutParams() as ViewGroup.MarginLayoutParams
        lp.setMargins(lp.leftMargin, 0, lp.rightMargin, lp.bottomMargin)
        listScrollView.setLayoutParams(lp)
        val list = listScrollView.findViewById<ListView>(2131296975)!!
        val lplist = list.getLayoutParams() as ViewGroup.MarginLayoutParams
        lplist.setMargins(lplist.leftMargin, 0, lplist.rightMargin, lplist.bottomMargin)
        list.setLayoutParams(lplist)

        // リスト生成
        val listview = listScrollView.createListFromMap(addItems)

        if (listview != null) {
            listDialog.listener = listener
            listview.setOnItemClickListener { _, _, position, _ ->
                // The row's index is the choice the menu listener acts on; the menu closes first.
                listDialog.selectedIndex = position
                listDialog.dialog?.dismiss()
                listDialog.listener?.onClick(listDialog.dialog, position)
            }
        }

        builder.setView(alertView)
        builder.setCancelable(true)
        val dialog = builder.create()
        listDialog.dialog = dialog
        // 画面描画
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * 設置場所での表示処理
     * @param action 動作
     */
    fun showPlaceWebView(action: Int) {
        when (action) {
            3 -> {
            }
            2 -> {
                goToSearchFragment()
            }
            1 -> {
                startActivitySettingAccount()
            }
            else -> {
                showStore()
            }
        }
    }

    /**
     * 設定画面表示
     */
    fun showSettingView() {
        AnalyticsTracker.getInstance().logEvent("view_setting")

        val intent = Intent(this, BSShelfDetailConfigComposeActivity::class.java)
        startActivityForResult(intent, 3)
    }

    /**
     * WebViewでコンテンツライセンスを表示する。
     */
    fun showStoreContentLicenseAgreement() {
        // コンテンツライセンスURLの作成
        val licenseURL = WebViewUtil.getBLSiteFixURLwithAff(
            BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
            BSFragmentActivity.resources.getString("ContentLicenseURL").trim { it <= ' ' }
        )
        showStoreFromUrl(licenseURL)
    }

    /**
     * WebViewから指定URLを開く
     * @param changeUrl チェンジするURL
     */
    fun showStoreForDesignatedUrl(changeUrl: String?) {
        mShelfInfo = ShelfInfo.getInstance()
        val addList = HistoryShelfModel()

        val idTmp = mShelfInfo!!.allShelfList[mPager!!.getCurrentItem()].id
        AppHelper.getInstance()
        addList.shelfId = idTmp!!       // 棚ID
        AppHelper.addToHistory(addList)
        val mainactivity = Intent(this@BSFragmentActivity, WebPageViewComposeActivity::class.java)
        mainactivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        mainactivity.putExtra("Extra_WebPageView_Url", changeUrl)
        startActivity(mainactivity)
        overridePendingTransition(2130771998, 2130771997)
        eventFirstUserStore()
        eventLoginUserStore()
    }

    /**
     * Webview表示
     * @param storeUrl 表示するURL
     */
    fun showStoreFromUrl(storeUrl: String?) {
        mShelfInfo = ShelfInfo.getInstance()
        val addList = HistoryShelfModel()

        val idTmp = mShelfInfo!!.allShelfList[mPager!!.getCurrentItem()].id
        AppHelper.getInstance()
        addList.shelfId = idTmp!!       // 棚ID
        AppHelper.addToHistory(addList)
        val mainactivity = Intent(this@BSFragmentActivity, WebPageViewComposeActivity::class.java)
        mainactivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        mainactivity.putExtra("Extra_WebPageView_Url", storeUrl)
        startActivity(mainactivity)
        overridePendingTransition(2130771998, 2130771997)
    }

    /**
     * 本棚ビュータイプの変更ダイアログの表示
     */
    fun showViewChangeListDialog() {
        val selectMode = arrayOf<CharSequence>(
            getString(2131821676),
            getString(2131821675)
        )
        mSelectedViewModeIdx = mSelectViewMode
        mListDialog = ListDialog(
            this, 2131820703, selectMode,
            mViewMode!!.ordinal, 2131820625,
            ViewModeSelectListener(), ViewModeChangeListener()
        )
    }

    /**
     * Viewerを終了する際のトースト表示
     */
    fun showViewerExitToast() {
        ToastManager.getInstance().showDuration(getString(2131820967), false, 2000)
    }

    /**
     * ヘルプメニュー表示
     * @param type 表示するヘルプの種類
     */
    fun showWebHelp(type: WEB_HELP) {
        val url: String
        when (type) {
            WEB_HELP.WEB_HELP_LICENSE ->
                // 基本URLの作成
                url = WebViewUtil.getBLSiteFixURLwithAff(
                    BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
                    BSFragmentActivity.resources.getString("licenseURL").trim { it <= ' ' }
                )
            WEB_HELP.WEB_HELP_PRIVACY_POLICY ->
                url = WebViewUtil.getBLSiteFixURLwithAff(
                    BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
                    BSFragmentActivity.resources.getString("privacyPolicyURL").trim { it <= ' ' }
                )
            WEB_HELP.WEB_HELP_COOKIE_POLICY ->
                url = WebViewUtil.getBLSiteFixURLwithAff(
                    BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
                    BSFragmentActivity.resources.getString("cookiePolicyURL").trim { it <= ' ' }
                )
            WEB_HELP.WEB_HELP_CONTACT -> {
                url = WebViewUtil.getBLSiteFixURLwithAff(
                    BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
                    BSFragmentActivity.resources.getString("contactURL").trim { it <= ' ' }
                )
                AnalyticsTracker.getInstance().logEvent("view_contact")
            }
            else -> {
                try {
                    throw InternalError()
                } catch (e: InternalError) {
                    Logger2.enabled
                    Thread.currentThread().stackTrace[3].fileName
                    Thread.currentThread().stackTrace[3].lineNumber
                    Thread.currentThread().stackTrace[3].methodName
                    val writer = StringWriter()
                    e.printStackTrace(PrintWriter(writer))
                    writer.toString()
                    return
                }

            }
        }
        val mainactivity = Intent(this, WebPageViewComposeActivity::class.java)
        mainactivity.putExtra("Extra_WebPageView_Url", url)
        mainactivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(mainactivity)
        overridePendingTransition(2130771998, 2130771997)
        eventFirstUserStore()
        eventLoginUserStore()
    }

    /**
     * ストアを表示する: the store's top page.
     */
    fun showStore() {
        showStoreForDesignatedUrl(WebViewUtil.getBLSiteFixURLwithAff(
            BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' }, ""))
    }

    /**
     * アカウント設定(ログイン)画面表示. The screen is the same after an access error; that caller
     * has already stored error_need_login.
     */
    @JvmOverloads
    fun startActivitySettingAccount(afterAccessError: Boolean = false) {
        val loginUrl = WebViewUtil.getBLSiteFixURLwithAff(
            BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
            BSFragmentActivity.resources.getString("loginURL").trim { it <= ' ' }
        )
        val intent = Intent(this, LoginWebComposeActivity::class.java)
        intent.putExtra("Extra_Login_Url", loginUrl)
        intent.putExtra("Extra_Login_Type", LaunchSource.FROM_BOOKSHELF)
        // the page's answer (the account change) comes back as the result of request 2
        startActivityForResult(intent, 2)
    }

    /**
     * アカウント登録画面表示
     */
    fun startActivityRegisterAccount() {
        // ユーザー登録URLの作成
        val registerURL = WebViewUtil.getBLSiteFixURLwithAff(
            BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
            BSFragmentActivity.resources.getString("memberinputURL").trim { it <= ' ' }
        )

        // 履歴棚に追加
        mShelfInfo = ShelfInfo.getInstance()
        val addList = HistoryShelfModel()

        val idTmp = mShelfInfo!!.allShelfList[mPager!!.getCurrentItem()].id
        AppHelper.getInstance()
        addList.shelfId = idTmp!!       // 棚ID
        AppHelper.addToHistory(addList)
        val mainactivity = Intent(this, WebPageViewComposeActivity::class.java)
        mainactivity.putExtra("Extra_WebPageView_Url", registerURL)
        mainactivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(mainactivity)
        overridePendingTransition(2130771998, 2130771997)
        eventFirstUserStore()
        eventLoginUserStore()
    }

    /**
     * 栞を開く
     * @param contentsTitle BookTitleModel
     * @param bookMarkModel BookmarkModel
     * @return true/false 処理結果
     */
    fun startBookmarkContents(contentsTitle: BookTitleModel?, bookMarkModel: BookmarkModel?): Boolean {
        var result = false
        if (contentsTitle != null && bookMarkModel != null) {
            mPrimary = ShelfOrigin.DOWNLOAD_SHELF
            mBookmarkModel = bookMarkModel
            mTitleID = mBookmarkModel!!.getTitleID()
            mVolNo = mBookmarkModel!!.getVolNo()

            result = if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == contentsTitle.getStatus()) {
                // DL完了時
                // 栞を開く
                startBookmarkMarker(contentsTitle)
            } else {
                // DL未完了時
                startOpenContents()
            }
        }

        return result
    }

    /**
     * マーカーを開く
     * @param contentsTitle BookTitleModel
     * @param mMarkerModel MarkerModel
     * @return true/false 処理結果
     */
    fun startMarkerContents(contentsTitle: BookTitleModel?, mMarkerModel: MarkerModel?): Boolean {
        var result = false
        if (contentsTitle != null && mMarkerModel != null) {
            mPrimary = ShelfOrigin.DOWNLOAD_SHELF
            this.mMarkerModel = mMarkerModel
            mTitleID = this.mMarkerModel!!.titleId
            mVolNo = this.mMarkerModel!!.volNo

            result = if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == contentsTitle.getStatus()) {
                // DL完了時
                // マーカーを開く
                startBookmarkMarker(contentsTitle)
            } else {
                // DL未完了時
                startOpenContents()
            }
        }
        return result
    }

    /**
     * 本開くを開始
     */
    fun startOpenContents(): Boolean {
        var result = false

        val db = BookDatabase.getInstance()
        try {
            val bt: BookTitleModel?
            bt = if (isPrimaryFreeReading()) {
                mShelfInstance!!.queryTitle(mTitleID, mVolNo, false, true)
            } else {
                // check sample/sample from viewer/sale recommend from viewer/search shelf from viewer
                val isSample = (mPrimary == ShelfOrigin.SAMPLE_SHELF
                        || mPrimary == ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER
                        || mPrimary == ShelfOrigin.RECOMMEND_FROM_VIEWER
                        || mPrimary == ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER)
                db.findTitle(mTitleID, mVolNo, isSample)
            }
            if (bt != null) {
                if (moveDownLoadShelf()) {
                    isRequestAction = true
                    result = requestActionFromStore(false)
                    if (mGroupActionFromStore != GROUP_ACTION.DEFAULT) {
                        result = groupActionFromStore(mGroupActionFromStore!!)
                        mGroupActionFromStore = GROUP_ACTION.DEFAULT
                    }

                }
            }
        } catch (e: DatabaseException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 本棚再構築
     */
    fun startRebuildShelf() {
        var isrecovery = false
        if (!DeviceUtil.isOnline(this)) {
            // 再構築できない場合はエラーダイアログを表示
            mErrorDialog = MessageDialog(
                this,
                2131820756,
                2131820781,
                null
            )
        } else {
            ShelfUtil.cancelAllContentsDownload() // ダウンロードキャンセル

            isrecovery = PreferenceManager2.getInstance().getBoolean(
                "shelf_rebuild_recovery", false, PreferenceKey.SHELF_PREFERNCE
            )
            // 既にリビルドをリカバリモードで実行済みの場合は端末内のリビルド前のデータを上書きしないように、
            // リカバリ時のフラグを使用して一部の処理をスキップ
            HistoryAcquisition()
            if (!isrecovery) {
                // 本棚のリビルド状態の変更START
                ShelfState.setShelfRebuild(ShelfRebuildState.REBUILD_START.getId())
                Logger2.trace()

                // リビルド開始日時をリビルド復帰時用に端末に保存
                var value = ""
                value = HistoryAcquisition.historyAcquisitionDate
                PreferenceManager2.getInstance().putString("rebuild_acquisition_date", value, PreferenceKey.SHELF_PREFERNCE)
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)

                var revision: Array<String?>

                // リビルド開始時のリビルド変数を端末に保存
                revision = arrayOfNulls(2)
                revision[0] = PreferenceManager2.getInstance().getString(
                    "revision_no", "0", PreferenceKey.SHELF_REVISION_PREFERENCE
                )
                revision[1] = PreferenceManager2.getInstance().getString(
                    "change_flg", "0", PreferenceKey.SHELF_REVISION_PREFERENCE
                )
                PreferenceManager2.getInstance().putString("rebuild_revision_no", revision[0], PreferenceKey.SHELF_PREFERNCE)
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
                revision = arrayOfNulls(2)
                revision[0] = PreferenceManager2.getInstance().getString(
                    "revision_no", "0", PreferenceKey.SHELF_REVISION_PREFERENCE
                )
                revision[1] = PreferenceManager2.getInstance().getString(
                    "change_flg", "0", PreferenceKey.SHELF_REVISION_PREFERENCE
                )
                PreferenceManager2.getInstance().putString("rebuild_change_flg", revision[1], PreferenceKey.SHELF_PREFERNCE)
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
            }
            // リビルド復帰用のすべての変数をクリア
            HistoryAcquisition.resetAcquisitionDate()
            PreferenceManager2.getInstance().clearPreferences(PreferenceKey.SHELF_REVISION_PREFERENCE)
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_REVISION_PREFERENCE)

            if (!isrecovery) {
                // リビルド開始時のリビルド変数を端末に保存
                DisposableAcquisition()
                val value = DisposableAcquisition.disposableAcquisitionDate
                PreferenceManager2.getInstance().putString("rebuild_disposable_date", value, PreferenceKey.SHELF_PREFERNCE)
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
            }

            PreferenceManager2.getInstance().getInt("boot", 1, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getBoolean("confirmed_sync", false, PreferenceKey.SHELF_PREFERNCE)
            PreferenceEditor.loadBoolean("webview_permission", false, PreferenceKey.SHELF_PREFERNCE)
                .getString("prefix_baseUrl", "", PreferenceKey.SHELF_PREFERNCE)
            PreferenceEditor.loadBoolean("first_Install_State", false, PreferenceKey.SHELF_PREFERNCE)
                .getBoolean("first_user", true, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getInt("first_user_extension", 0, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getBoolean("login_user", false, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getInt("login_user_ext", 0, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getString("login_user_action", "", PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getString("login_user_label", "", PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getBoolean("login_user_purchased", true, PreferenceKey.SHELF_PREFERNCE)

            PreferenceManager2.getInstance().putBoolean("confirmed_sync", true, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)

            // 同期処理
            startSync(5)
        }
    }

    /**
     * リストから選択した本を削除
     * @param arrCID コンテントIDのリスト
     * @param isRestoreRemoveMV リストア除外フラグ
     */
    fun startRemoveContents(arrCID: ArrayList<BookTitleModelSmall>?, isRestoreRemoveMV: Boolean) {
        mRemoveContentsThread = RemoveContentsThread(arrCID!!, isRestoreRemoveMV)
        mRemoveContentsThread!!.start()
    }

    /**
     * 本棚に存在しているコンテンツを削除
     */
    fun startRemoveShelf() {
        lockScreen()

        ShelfUtil.deleteAllContentsDownload()
        mRemoveAllContentsThread = RemoveAllContentsThread()
        mRemoveAllContentsThread!!.start()
    }

    /**
     * おすすめ更新を実行
     */
    fun startRequestUpdateReccomend() {
        if (isNowSync()) {
            mSyncTask!!.setNeedRecommend(true)
        } else {
            mSyncTask!!.requestUpdateReccomend()
        }
    }

    /**
     * ホーム更新実行
     */
    fun startSyncToHome() {
        try {
            var i = 0
            while (i < mAdapter!!.getCount()) {
                val mgr = mAdapter!!.getItem(i) as BSFragment?
                if (mgr != null && mgr is HomeMainFragment) {
                    val contentsListFilter = ShelfState(0)
                    (mgr as HomeMainFragment).startSync(contentsListFilter)
                }
                i++
            }
        } catch (e: Exception) {
            // 例外は無視する
        }

    }

    /**
     * @param contentsID 停止する無料試し読み削除スレッドのID
     */
    fun stopRemoveFreeReadingThread(contentsID: String?) {
        if (mRemoveFreeReadingThread != null) {
            val th = mRemoveFreeReadingThread!![contentsID]
            th?.interrupt()
        }
    }

  /**
   * フラグメント制御クラス
   *
   */
  inner class FragmentControlClass {
    /** フラグメント制御配列  */
    private val mOperationArray: ArrayList<Operation> = ArrayList<Operation>()
    /** 一時停止フラグ  */
    private var paused = false

    /**
     * オペレーションコントローラ
     * @param what オペレーション
     */
    fun operationControler(what: Int) {
      operationControler(what, null)
    }

    /**
     * オペレーションコントローラ
     * @param what オペレーション
     * @param fragment 対象フラグメント
     */
    fun operationControler(what: Int, fragment: BSFragment?) {
      // While paused, every request is queued without being tried; otherwise it is tried at once
      // and queued only if fragmentControler reports that it was not processed.
      if (paused) {
        //一時停止中の場合
        addOperation(what, fragment)
      } else {
        //一時停止中でない場合
        //フラグメントコントローラー呼び出し
        val isprocessing = this@BSFragmentActivity.fragmentControler(what, fragment)
        if (!isprocessing) {
          //処理が行われなかった場合はオペレンションを追加
          addOperation(what, fragment)
        }
      }
    }

    /**
     * オペレーション追加処理
     * @param what オペレーション
     * @param fragment 対象フラグメント
     */
    private fun addOperation(what: Int, fragment: BSFragment?) {
      //オペレーションリスト取得
      val operations = mOperationArray
      if (operations != null) {
        //リストが存在する場合
        if (operations.size > 0) {
          // An operation of 2 empties the queue and is then queued by itself. It only reaches here
          // when the queue is non-empty; on an empty queue it is simply appended.
          if ((what == 2)) {
            //クリアのみ
            mOperationArray.clear()
          } else {
            //現在のオペレーション取得
            val currentWhat = (mOperationArray[mOperationArray.size - 1] as Operation).getWhat()
            val currentFragment = (mOperationArray[mOperationArray.size - 1] as Operation).getFragment()
            if (what == 1) {
              // Only operation 1 is de-duplicated, and only against the last queued entry. Both
              // fragments must be non-null and of the same class, so a null fragment is always
              // queued.
              if ((what == currentWhat) && (fragment != null) && (currentFragment != null) && (fragment.javaClass == currentFragment.javaClass)) {
                //現在と同じ操作の場合は追加しない
                return
              }
            }
          }
        }
        //オペレーション追加
        val operation = Operation()
        operation.setWhat(what)
        operation.setFragment(fragment)
        mOperationArray.add(operation)
      }
    }

    /**
     * 現在のフラグメント取得
     * @return フラグメント
     */
    val curFragment: BSFragment?
      get() {
        //オペレーションリスト取得
        val operations = mOperationArray
        // This is the fragment of the last queued operation, not of the one that is currently
        // processing; it is null when the queue is empty.
        if (operations != null && operations.size > 0) {
          //リストが存在する場合
          //現在のオペレーションのフラグメント取得して返す
          return (mOperationArray[mOperationArray.size - 1] as Operation).getFragment()
        }
        return null
      }

    /**
     * フラグメント制御クラス クラス変数 オペレーション数取得
     * @return オペレーション
     */
    val operationCount: Int
      get() {
        //オペレーションリスト取得
        val operations = mOperationArray ?: //nullの場合は０
            return 0
        //オペレーションリスト数をリターン
        return operations.size
      }

    //	フラグメント制御クラス クラス変数 一時停止取得
    /**
     * 一時停止取得
     * @return true ：一時停止 false：通常動作
     */
    val isPaused: Boolean
      get() {
        return paused
      }

    //	フラグメント制御クラス クラス変数 一時停止設定
    /**
     * 一時停止設定
     */
    fun pause() {
      paused = true
    }

    //	フラグメント制御クラス クラス変数 一時停止解除
    /**
     * 一時停止解除
     */
    fun resume() {
      // The flag is cleared before replay because fragmentControler runs with paused false, and
      // anything queued during replay is appended to this same list.
      paused = false
      //オペレーションリスト取得
      val operations = mOperationArray
      if (operations != null && operations.size > 0) {
        //リストが存在する場合
        val remainderArray = ArrayList<Operation>()
        var i = 0
        // Replay keeps queue order and stops at the first operation that is not processed, so
        // later operations never run ahead of it.
        while (i < mOperationArray.size) {
          //ループ実行
          val operation: Operation = mOperationArray.get(i)
          //オペレーション取得
          val what = operation.getWhat()
          val fragment = operation.getFragment()
          //フラグメントコントローラー呼び出し
          val isProcessing = this@BSFragmentActivity.fragmentControler(what, fragment)
          // For example, with four queued operations where the third is not processed, the first
          // two run and the third and fourth become the new queue, still in order.
          if (!isProcessing) {
            //処理が行わなかった場合これ以降は処理しないのでループ終了
            //残りのオペレーションを新しいオペレーション配列に設定
            for (j in i..<mOperationArray.size) {
              remainderArray.add(mOperationArray.get(j))
            }
            break
          }
          i++
        }

        //オペレーションリストをクリア
        mOperationArray.clear()
        if (remainderArray.size > 0) {
          //残りのオペレーションが存在する場合は再追加
          mOperationArray.addAll(remainderArray)
        }
      }
    }

    //フラグメント制御クラス クラス内でのみ使用するオペレーションクラス
    inner class Operation {
      /** オペレーション  */
      internal var mWhat = 0

      /** フラグメント  */
      internal var mFragment: BSFragment? = null

      /**
       * オペレーション取得
       * @return オペレーション
       */
      fun getWhat(): Int {
        return mWhat
      }

      /**
       * オペレーション設定
       * @param what オペレーション
       */
      fun setWhat(what: Int) {
        mWhat = what
      }

      /**
       * フラグメント取得
       * @return フラグメント
       */
      fun getFragment(): BSFragment? {
        return mFragment
      }

      /**
       * フラグメント設定
       * @param fragment フラグメント
       */
      fun setFragment(fragment: BSFragment?) {
        mFragment = fragment
      }
    }
  }

  /**
   * サムネイルタッチ時の確認ダイアログ選択肢クリック時イベント処理
   *
   */
  inner class confirmFormatChangeListener(book: BookTitleModel?, selectView: View?, shelfID: Int) : DialogInterface.OnClickListener {
    internal var book: BookTitleModel? //選択された本のモデル

    internal var selectView: View?

    internal var shelfID: Int

    init {
      this.book = book
      this.selectView = selectView
      this.shelfID = shelfID
    }

    override fun onClick(di: DialogInterface?, i: Int) {
      confirmFormatChangeOnClick(i, book!!, selectView, shelfID)
    }
  }

  /**
   * コンテンツ選択処理
   * @param bookTitleModel 書籍モデル
   * @param touchView タッチ時のView情報
   * @param isHome true：ホームシェルフからの選択 false：その他のシェルフからの選択
   */
  fun touchContents(bookTitleModel: BookTitleModel, touchView: View?, isHome: Boolean): Boolean {
    // The value stays -1 unless a home-shelf book or a shelf fragment supplies a shelf ID. It is
    // passed on as -1 in that case.
    var shelfId = -1
    if (isHome) {
      //ホームシェルフの場合
      shelfId = bookTitleModel.shelfID
    } else {
      //現在表示中のフラグメント取得
      val curFragment = this.getCurPagerFragment()
      if (curFragment is AbstractBSBaseFragment) {
      //フラグメントが存在する場合
        shelfId = curFragment.curShelfID
      } else {
        //フラグメントが存在しない場合
        if (bookTitleModel.supported == "1") {
          //端末非対応の場合
          if ((mErrorDialog == null) || !mErrorDialog!!.dialog.isShowing) {
            //エラーダイアログが存在しないかダイアログが非表示の場合ダイアログ表示
            //ブロードキャストを送信するか否かを判定
            val sendDialogBroadcast = this.isSendDialogBroadcast(bookTitleModel)
            mErrorDialog = MessageDialog(this, 2131820752, this.getString(2131820622), 2131820625, sendDialogBroadcast!!)
          }
          if (Logger2.enabled) {
            Logger2.log()
            return false
          }
          return false
        }
      }
    }
    // Only completed downloads can raise the format-change dialog; every other status goes
    // straight to onTouchThumbnail.
    if ((BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == bookTitleModel.status)) {
      //ダウンロード完了済みの場合
      if (this.getCurPagerFragment() is AbstractBSBaseFragment) {
        val fragment = this.getCurPagerFragment() as AbstractBSBaseFragment
        if ((BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == bookTitleModel.status)) {
          // If the current shelf fragment still holds download info for this content, the touch is
          // ignored.
          val downLoadInfo = fragment.getDownloadInfoByContentsID(bookTitleModel.contentsID)
          if (downLoadInfo != null) {
            //ダウンロード中の場合は処理終了
            return false
          }
        }
      }
      var currentSampleFileLastModified: Long? = null
      var sampleFileLastModified: Long? = null
      var currentSampleFileFormatType: EbookFormat
      val SUSHI = EbookFormat.UNDEFINED
      var sampleDownloadFileFormatType: EbookFormat? = null
      var oldSampleRedownloadAlertStatus: Int
      //サンプルフラグをチェック
      if (bookTitleModel.sampleDownloadFileFormatType != SUSHI) { //sampleFileDownloadedFormatUnknownFlag
        currentSampleFileLastModified = bookTitleModel.currentSampleFileLastModified
        sampleFileLastModified = bookTitleModel.sampleDownloadFileLastModified
        currentSampleFileFormatType = bookTitleModel.currentSampleFileFormatType
        sampleDownloadFileFormatType = bookTitleModel.sampleDownloadFileFormatType
        oldSampleRedownloadAlertStatus = bookTitleModel.sampleFileRedownloadAlertStatus
      } else {
        currentSampleFileLastModified = bookTitleModel.currentFileLastModified
        sampleFileLastModified = bookTitleModel.downloadFileLastModified
        currentSampleFileFormatType = bookTitleModel.currentFileFormatType
        sampleDownloadFileFormatType = bookTitleModel.downloadFileFormatType
        oldSampleRedownloadAlertStatus = bookTitleModel.fileRedownloadAlertStatus
      }
      // The dialog is raised only when all of the following hold: both dates and both formats are
      // known, no alert was recorded (status 0), and no format-change dialog has been raised yet.
      // In addition, either the current file is newer than the download, or the dates are equal
      // and the formats differ.
      if (((currentSampleFileLastModified != null) && (sampleFileLastModified != null) && (currentSampleFileFormatType != SUSHI) && (sampleDownloadFileFormatType != SUSHI) && (oldSampleRedownloadAlertStatus == 0) && ((currentSampleFileLastModified > sampleFileLastModified) || ((currentSampleFileLastModified == sampleFileLastModified) && (currentSampleFileFormatType != sampleDownloadFileFormatType))) && !this.isFormatChangeDialog)) {
        //サンプル更新dialog表示
        this.isFormatChangeDialog = true
        if ((mConfirmDialog != null) && mConfirmDialog!!.dialog.isShowing) {
          return false
        }
        // Each dialog button gets its own listener, and all three carry the same book, view and
        // shelf ID to onClickFormatChangeDialog.
        val formatChangeListener = confirmFormatChangeListener(bookTitleModel, touchView, shelfId)
        val listener = confirmFormatChangeListener(bookTitleModel, touchView, shelfId)
        val cancelListener = confirmFormatChangeListener(bookTitleModel, touchView, shelfId)
        val sync = this.isSendViewerShelf(bookTitleModel.titleID)
        val extra = android.support.v4.media.session.a_2.M(sync, 2131820825, bookTitleModel)
        mConfirmDialog = android.support.v4.media.session.a_2.x(this, 2131820824, this.getString(2131820825), 2131820828, 2131820827, 2131820826, formatChangeListener, listener, cancelListener, false, extra)
        return false
      }
    }
    // This returns true only when the thumbnail touch is passed on; every dialog or ignore path
    // returns false.
    this.onTouchThumbnail(bookTitleModel, touchView, shelfId)
    return true
  }

  /**
   * ロック画面解除処理
   */
  fun unlockScreen() {
    // The reference is dropped after unlock, so a second call does nothing.
    if ((mLockScreen != null) && mLockScreen!!.isShowing) {
      mLockScreen!!.dismiss()
      mLockScreen = null
    }
  }

  /**
   * ロック画面解除処理
   */
  fun unlockScreenProgress() {
    if ((mLockScreenFragment != null) && mLockScreenFragment!!.isShowing()) {
      // dismissAllowingStateLoss lets this run after the activity state has been saved, where a
      // plain dismiss would throw.
      mLockScreenFragment!!.dismissAllowingStateLoss()
      mLockScreenFragment = null
    }
  }

  /**
   * UnregisterSyncListener
   */
  fun unregisterSyncListener() {
    // Calling this before a sync task exists does nothing.
    if (mSyncTask != null) {
      mSyncTask!!.unregisterSyncListener()
    }
  }

  /**
   * 本棚状態更新処理
   * @param contentsBookStatus 本の状態
   */
  fun updateBookStatusShelfs(contentsBookStatus: String?) {
    var i = 0
    // The stacked fragments are refreshed first. Group views reload fully through onRefresh, while
    // other shelf fragments update the status and redraw.
    while (i < mFragmentStack!!.size) {
      val fragment = mFragmentStack!!.get(i)
      if (fragment is AbstractBSBaseFragment) {
        if (fragment is GroupViewFragmentBase) {
          fragment.onRefresh()
        } else {
          val mFragment: AbstractBSBaseFragment = fragment

          mFragment.updateBookStatus(contentsBookStatus)
          mFragment.requestNotifyDataSetChanged()
        }
      }
      ++i
    }
    i = 0
    val tabCount = mAdapter!!.getCount()
    // The pager tabs are also walked, but only those for which isRefreshFragment agrees are
    // updated.
    while (i < tabCount) {
      val lFragment = mAdapter!!.getItem(i) as BSFragment?
      if (this.isRefreshFragment(i) && lFragment is AbstractBSBaseFragment) {
        lFragment.updateBookStatus(contentsBookStatus)
        lFragment.requestNotifyDataSetChanged()
      }
      ++i
    }
  }

  /**
   * ダウンロードデータ情報更新
   * @param contentsId コンテンツID
   * @param toShelfId 本棚ID
   */
  fun updateDownLoadContentsShelfId(contentsId: String?, toShelfId: Int) {
    try {
      mDownloadInstance!!.updateShelfId(toShelfId, contentsId)
    } catch (e: DatabaseException) {
      Logger2.logException(e)
    } catch (e: ServerException) {
      Logger2.logException(e)
    } catch (e: DownloadException) {
      Logger2.logException(e)
    }
  }

  /**
   * エラーレポートからエラーコードを取得する
   * @param intErrCode エラーコード
   * @return エラーコード
   */
  fun updateErrorPreferenceCode(intErrCode: Int): Int {
    var tmpErrCode = intErrCode
    // If the given code is not a known error code, the last code recorded by ErrorReporter
    // replaces it. When there is none, the input is returned unchanged.
    if (!AccessErrorHandler.isAccessErrorCode(tmpErrCode)) {
      val errCode = ErrorReporter.getLastErrorCode()
      if (errCode != null) {
        tmpErrCode = errCode.toInt()
      }
    }
    return tmpErrCode
  }

  /**
   * ダウンロード中のコンテンツの進捗ハンドラへ通知する
   * @param contentsIds コンテンツIDアレイ
   */
  fun updateFormatChanged(contentsIds: ArrayList<String?>?) {
    if (contentsIds != null) {
      for (contentsId in contentsIds) {
        var handler: Handler? = null
        // Only the lookup of the handler is done under the mDownloads lock; the message is built
        // and sent outside it.
        synchronized(mDownloads!!) {
          val lDownLoadCount = mDownloads!!.size
          // Only the first download entry with a matching content ID receives the message.
          for (i in 0..<lDownLoadCount) {
            val item = mDownloads!!.get(i)
            if (contentsId == item.contentsId) {
              handler = item.progressHandler
              break
            }
          }
        }
        if (handler != null) {
          val message = handler!!.obtainMessage()
          val bundle = Bundle()
          bundle.putString("contents_id", contentsId)
          // The byte count is reset to 0 because the format change restarts the progress.
          bundle.putLong("byte", 0L)

          // When the manager has no entry under this key, the queue is searched linearly by
          // bookKey as a fallback.
          val isContainsKey = DownloadManager.entries.containsKey(contentsId)
          var downloadItem: DownloadItem? = null
          if (!isContainsKey) {
            for (i in 0..<DownloadManager.queue.size) {
              if (contentsId == (DownloadManager.queue.get(i) as DownloadItem).bookKey) {
                downloadItem = DownloadManager.queue.get(i) as DownloadItem
                break
              }
            }
          } else {
            downloadItem = DownloadManager.entries.get(contentsId) as DownloadItem?
          }
          // The queued item's target ordinal and progress are sent as the start place and shelf
          // ID.
          if (downloadItem != null) {
            bundle.putInt("download_start_place", downloadItem!!.target.ordinal)
            bundle.putInt("download_shelf_id", downloadItem!!.progress)
          } else {
            // queue have no item.
            bundle.putInt("download_start_place", ShelfKind.SHELF.ordinal)
            try {
              bundle.putInt("download_shelf_id", mShelfInstance!!.findNormalShelfId(contentsId))
            } catch (e: DatabaseException) {
              Logger2.logException(e)
            }
          }
          message.setData(bundle)
          handler!!.sendMessage(message)
        }
      }
    }
  }

  /**
   * シェルフの更新
   * @param shelfId 更新したい本棚ID
   */
  fun updateShelfRequest(shelfId: Int?) {
    // Only the first fragment that needs updating is refreshed, and stacked fragments take
    // priority over pager tabs.
    for (i in mFragmentStack!!.indices) {
      val f = mFragmentStack!!.get(i)
      if (this.isNeedUpdate(f, shelfId)) {
        f.onRefresh()
        return
      }
    }

    var i = 0
    val tabCount = mAdapter!!.getCount()
    while (i < tabCount) {
      val f = mAdapter!!.getItem(i) as BSFragment?
      if (this.isNeedUpdate(f, shelfId)) {
        f!!.onRefresh()
        return
      }
      ++i
    }
  }

    /**
     * シェルフ同期タスク
     */
    open inner class ShelfSyncTask : StoreSyncListener.Stub {
    private val syncRepository: SyncRepository = org.koin.java.KoinJavaComponent.get<SyncRepository>(SyncRepository::class.java) as SyncRepository

    //同期の状態
    private var mState = 0

    //同期のトリガー
    private var mTrigger = 0

    //次の同期のトリガー
    private var mNextTrigger = 0

    //同期方法
    private var mSyncMethod = 0

    private var mNotification: NotificationModel? = null

    //レスポンスフラグ成功時のビットマスク
    private var mRespBit = 0

    //プログレスの表示・非表示
    private var mShowDialog = true

    private var mIsRebuild = false

    //リカバリーの可否
    private var mRecoveryMode = 0

    private var mRequestContext: ReaderModel? = null

        //シェルフリビジョン文字列配列
        private var mShelfRevision: Array<String>? = null

    //同期結果
    private var mSyncResult = 0

    private var mNeedHistory = false

    //おすすめ取得
    private var mNeedRecommend = false

    // Online Recommend
    private var mUpdateHome = false

        private lateinit var mStore: BookApi

    private var mHistoryCount: String? = null

        private lateinit var mRecentPref: ReadingHistory

        private lateinit var mRecommendPref: RecommendRequest

        private lateinit var mSawNoticeIds: ArrayList<String>

    private var mRefreshOnly = false

    /**
     * 開始
     * @param trigger 同期のトリガー
     */
    fun start(trigger: Int): Boolean {
      return this.start(trigger, true)
    }

        constructor() {
            Logger2.trace()
            mStore = BookApi.getInstance()
            mRecentPref = ReadingHistory()
            mRecommendPref = RecommendRequest()
            mUiHandler = Handler()
            mSawNoticeIds = ArrayList()
            init()
            Logger2.trace()
        }

        fun start(trigger: Int, showDialog: Boolean): Boolean {
            Logger2.trace()
            mShowDialog = showDialog
            if (isNowSync) {
                Logger2.trace()
                invokeEnd(2)
                return false
            }
            if (!invokePrepare(trigger)) {
                Logger2.trace()
                invokeEnd(2)
                init()
                return false
            }
            var started: Boolean
            try {
                // Trigger 14 never overwrites mTrigger, so the branches below run with the trigger
                // from the previous start. It also skips the rebuild check and the
                // notification-dialog step.
                if (trigger != 14) {
                    mTrigger = trigger
                }
                // Returns true without registering the listener or calling invokeStart while the
                // shelf needs rebuilding.
                if (trigger != 14 && isNeedRebuildBookShelf()) {
                    return true
                }
                // Only triggers 1, 2, 3 and 5 check downloaded contents first.
                if (mTrigger == 1 || mTrigger == 2 || mTrigger == 3 || mTrigger == 5) {
                    checkDownloadContents()
                }
                val loginUserId = AccountInfo.INSTANCE.getUserId()
                BookApi.saveAuthKey(loginUserId)
                mRequestContext = BookApi.getSession()
                val settings = DownloadSettings.getInstance()
                settings.load(this@BSFragmentActivity)
                val isNoticeEnabled = settings.noticeEnabled
                val preAccountStatus = AccountInfo.INSTANCE.getAccountStatus()
                // The update flag starts false and is set to true only for the triggers handled
                // below.
                val lastPref = ReadingHistory(PreferenceSource.LOCAL_PREFERENCE)
                lastPref.setUpdateFlag(false)
                if (mTrigger == 1) {
                    // These flags are read only on trigger 1. They arm recovery of an earlier
                    // asynchronous removal.
                    if (PreferenceManager2.getInstance().getBoolean2("remove_contents_async", false, PreferenceKey.SHELF_PREFERNCE)) {
                        ShelfState.setRemoveContentsAsyncRecovery(true)
                    }
                    if (PreferenceManager2.getInstance().getBoolean2("remove_physical_async", false, PreferenceKey.SHELF_PREFERNCE)) {
                        ShelfState.setRemovePhysicalAsyncRecovery(true)
                    }
                }
                CommonEnvironment.enabled = true
                mIsRebuild = ShelfState.isShelfRebuilding()
                // mRefreshOnly follows the notice setting for most triggers. Trigger 2 always does
                // a full sync, unless the account check below overrides it.
                if (mTrigger == 3) {
                    mRefreshOnly = !isNoticeEnabled
                } else if (mTrigger == 2) {
                    mRefreshOnly = false
                } else if (mTrigger == 7 || mTrigger == 8) {
                    lastPref.setUpdateFlag(true)
                    // Triggers 7 and 8 stop here, in state 5, until the user has confirmed
                    // syncing. checkSyncConfirmed may show the confirmation dialog.
                    if (!checkSyncConfirmed()) {
                        updateState(5)
                        return true
                    }
                    mRefreshOnly = !isNoticeEnabled
                } else if (mTrigger == 11) {
                    mRefreshOnly = !isNoticeEnabled
                } else if (mTrigger == 12 || mTrigger == 13) {
                    mRefreshOnly = !isNoticeEnabled
                    // Triggers 12 and 13 return true without syncing when notices are off or the
                    // account is not CORRECT_ACCOUNT.
                    if (!isNoticeEnabled || preAccountStatus != AccountStatus.CORRECT_ACCOUNT) {
                        return true
                    }
                } else {
                    mRefreshOnly = !isNoticeEnabled
                }
                // Any account other than CORRECT_ACCOUNT forces refresh-only, whatever the branch
                // above chose.
                if (preAccountStatus != AccountStatus.CORRECT_ACCOUNT) {
                    mRefreshOnly = true
                }
                if (trigger != 14 && (mTrigger == 7 || mTrigger == 8 || mTrigger == 1)) {
                    if (preAccountStatus == AccountStatus.CORRECT_ACCOUNT) {
                        updateState(5)
                        val requestContext = ReaderModel()
                        // The runnable fills the same requestContext that checkNotificationMessage
                        // reads next. It runs on its own thread, so isReady may still be false at
                        // the check below.
                        Thread(ShelfDispatchRunnable(4, this, requestContext)).start()
                        if (mArrayDialog == null) {
                            mArrayDialog = checkNotificationMessage(requestContext, ::onArrayDialogDismiss)
                            // If the context is already ready, the sync ends here, either with a
                            // network error dialog or with judgeEnd. The listener is not
                            // registered in that case.
                            if (requestContext.ready) {
                                val errorCode = requestContext.response.errorCode
                                val errorMessage = requestContext.response.errorMessage
                                // An error code of -1 on triggers 1, 7, 8 or 12 does not show the
                                // network error dialog; see checkShowNetworkErrorDialog.
                                if (checkShowNetworkErrorDialog(Integer.valueOf(errorCode))) {
                                    postNetworkErrorDialog(Integer.valueOf(errorCode), errorMessage)
                                    return true
                                }
                                judgeEnd()
                                return true
                            }
                        }
                        // This also shows a DialogQueue left from an earlier start, because
                        // mArrayDialog is only built while it is null.
                        if (mArrayDialog != null) {
                            showNotificationMessage(mArrayDialog as DialogQueue)
                        }
                    }
                    if (isFirstGuidance) {
                        isFirstGuidance = false
                    }
                }
                try {
                    // The listener is registered before any request below is sent. When
                    // storeService is null, nothing is registered and no request is sent, but the
                    // state is still updated.
                    mStore.storeService?.registerStoreSyncListener(this)
                } catch (e: RemoteException) {
                    Logger2.logError(e)
                }
                // Triggers 11 and 12 run without the sync message.
                if (!isFinishing && mTrigger != 12 && mTrigger != 11) {
                    showSyncMessage()
                } else {
                    Logger2.trace()
                }
                if (mTrigger == 7 || mTrigger == 8 || mTrigger == 1 || mTrigger == 5 || mTrigger == 2 || mTrigger == 3) {
                    // Full-sync triggers discard the LAST_PREFERNCE history and mark the local
                    // history as updated.
                    ReadingHistory(PreferenceSource.LAST_PREFERNCE).markDeleted()
                    lastPref.setUpdateFlag(true)
                }
                // Triggers 2, 3 and 5 reuse a held notification if there is one, instead of
                // requesting a new one.
                if (mTrigger != 2 && mTrigger != 3 && mTrigger != 5) {
                    if (mTrigger == 11) {
                        try {
                            mStore.storeService?.requestSuspendSynchronizeExtend(mRefreshOnly, mSyncMethod)
                        } catch (e: RemoteException) {
                            Logger2.logError(e)
                        }
                        // Each request maps to its own state: 11 gives state 10, 12 gives state
                        // 11, 13 gives state 12, and every other trigger gives state 1.
                        updateState(10)
                    } else if (mTrigger == 12) {
                        try {
                            mStore.storeService?.requestUpdateRecentlyRead(mRefreshOnly)
                        } catch (e: RemoteException) {
                            Logger2.logError(e)
                        }
                        updateState(11)
                    } else if (mTrigger == 13) {
                        try {
                            mStore.storeService?.requestUpdateRecentlyRead(mRefreshOnly)
                        } catch (e: RemoteException) {
                            Logger2.logError(e)
                        }
                        updateState(12)
                    } else {
                        try {
                            mStore.storeService?.requestNotification()
                        } catch (e: RemoteException) {
                            Logger2.logError(e)
                        }
                        updateState(1)
                    }
                } else {
                    try {
                        val notification = mNotification
                        if (notification != null) {
                            endNotification(notification)
                        } else {
                            try {
                                mStore.storeService?.requestNotification()
                            } catch (e: RemoteException) {
                                Logger2.logError(e)
                            }
                            updateState(1)
                        }
                    } catch (e: RemoteException) {
                        e.message
                        Logger2.warn()
                        judgeEnd()
                    }
                }
                // This is reached only when no early return above was taken.
                invokeStart(mTrigger)
                started = true
            } catch (e: DatabaseException) {
                e.message
                Logger2.warn()
                invokeEnd(2)
                init()
                started = false
            }
            Logger2.trace()
            return started
        }

        /**
         * Returns false and sets bit 2 of mRespBit when this trigger needs no free-reading info.
         * Bit 2 marks that part of the response as already settled.
         */
        private fun doFreeReading(): Boolean {
            if (mTrigger == 1 || mTrigger == 2 || mTrigger == 3 || mTrigger == 5 || mTrigger == 7 || mTrigger == 8) {
                try {
                    mStore.storeService?.requestFreeReadingInfo()
                } catch (e: RemoteException) {
                    Logger2.logError(e)
                }
            } else {
                // Sets bit 2 without making a request.
                mRespBit = mRespBit or 2
                return false
            }
            return true
        }

        /**
         * Returns false and sets bit 4 of mRespBit when no recommend request is sent. Returns true
         * when one is sent.
         */
        private fun doRecommend(): Boolean {
            var curTitleId = RecommendRequest.getRecommendTitleId(RecommendType.SAMPLE)
            var curVolId = RecommendRequest.getRecommendVolNo(RecommendType.SAMPLE)
            var titleIds: IntArray
            var volIds: IntArray

            // With no saved SAMPLE recommend, the first recent title found on a user shelf is used
            // instead. The arrays are sized to the history, but only index 0 is filled.
            if (curTitleId == -1 || curVolId == -1) {
                val recent = mRecentPref.history
                val tmpTitleIds = IntArray(recent.size)
                val tmpVolIds = IntArray(recent.size)
                var useValue = false

                // Use the first recently read title that is still on a user shelf
                for (idx in recent.indices) {
                    if (useValue) {
                        break
                    }
                    try {
                        // Each history entry is expected as [titleId, volNo] strings. Entries that
                        // fail to parse or look up are skipped.
                        val entry = recent[idx] as Array<String>
                        val title: BookTitleModel? = mShelfInstance!!.findTitle(entry[0], entry[1], false)
                        // Titles with keep_flg 1 are never chosen.
                        if (title != null && title.keep_flg != 1 && ShelfInfo.getInstance().existUserShelf(title.shelfID)) {
                            tmpTitleIds[0] = Integer.parseInt(entry[0])
                            tmpVolIds[0] = Integer.parseInt(entry[1])
                            useValue = true
                        }
                    } catch (e: NumberFormatException) {
                        e.message
                        Logger2.trace()
                    } catch (e: DatabaseException) {
                        e.message
                        Logger2.trace()
                    }
                }

                titleIds = if (useValue) tmpTitleIds else IntArray(0)
                volIds = if (useValue) tmpVolIds else IntArray(0)
            } else {
                titleIds = intArrayOf(curTitleId)
                volIds = intArrayOf(curVolId)
            }

            val oldTitleId = RecommendRequest.getRecommendTitleId(RecommendType.OLD)
            val oldVolId = RecommendRequest.getRecommendVolNo(RecommendType.OLD)

            // 0/0 means "no candidate". It is compared against the OLD pair to decide whether a
            // new request is needed.
            curTitleId = 0
            curVolId = 0

            if (titleIds.isNotEmpty() && volIds.isNotEmpty()) {
                curTitleId = titleIds[0]
                curVolId = volIds[0]
            }

            if (mTrigger == 1 || mTrigger == 5 || mTrigger == 7 || mTrigger == 8) {
                val state = FirstGuidanceState.getInstance()
                val targetTitle = PreferenceManager2.getInstance().getString2("first_guidance_target_title", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE)
                state.stateText = targetTitle
                val targetVolume = PreferenceManager2.getInstance().getString2("first_guidance_target_volume", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE)
                state.stateLabel = targetVolume
                // A guidance state below 1003 counts as the first guidance.
                val first = state.loadGuidanceState(GuidanceKind.GUIDANCE) < 1003
                val status = AccountInfo.INSTANCE.getAccountStatus()
                val referrerId = state.getReferrerId()
                // With no referrer, guidance runs only when applyGuidanceTarget succeeds for a
                // correct account. Otherwise the first guidance is marked done (1003) and no
                // request is sent.
                if (StringUtil.isBlank(referrerId)) {
                    var guidanceRequested = false
                    if (status == AccountStatus.CORRECT_ACCOUNT) {
                        if (GuidanceManager.applyGuidanceTarget()) {
                            guidanceRequested = true
                        }
                    }
                    if (!guidanceRequested) {
                        if (first) {
                            state.updateGuidanceState(GuidanceKind.GUIDANCE, 1003)
                        }
                        mRespBit = mRespBit or 4
                        return false
                    }
                }

                // A target title is used only on the first guidance and only when both target ids
                // are set. Otherwise history-based recommendations are requested.
                if (!(!first || StringUtil.isBlank(targetTitle) || StringUtil.isBlank(targetVolume))) {
                    var requestTitleIds = IntArray(1)
                    var requestVolIds = IntArray(1)

                    try {
                        // If the title parses but the volume does not, the title id is kept and
                        // the volume stays 0.
                        requestTitleIds[0] = Integer.parseInt(targetTitle)
                        requestVolIds[0] = Integer.parseInt(targetVolume)
                    } catch (e: NumberFormatException) {
                        // Keep whatever ids were parsed
                    }

                    mStore.requestRecommendList(requestTitleIds, requestVolIds)
                    val id1 = requestTitleIds[0]
                    val id2 = requestVolIds[0]
                    RecommendRequest.saveRecommendDefault(id1, id2)
                    Logger2.trace()
                } else {
                    val reload = !state.loadGuidanceComplete()
                    val appId = AppConfig.getInstance().uuid
                    try {
                        mStore.storeService?.requestHistoryRecommendList(reload, referrerId, appId)
                    } catch (e: RemoteException) {
                        Logger2.logError(e)
                    }
                    // -1/-1 is saved so that the next call falls back to the reading history.
                    RecommendRequest.saveRecommendDefault(-1, -1)
                    Logger2.trace()
                }
                return true
            } else if (mTrigger == 2 || mTrigger == 3 || mTrigger == 12 || mTrigger == 13) {
                if (mTrigger == 13) {
                    // Trigger 13 sends an empty request whenever the candidate differs from the
                    // OLD pair. It never sends the candidate ids.
                    if (curTitleId == oldTitleId && curVolId == oldVolId) {
                        mRespBit = mRespBit or 4
                        return false
                    }
                    mStore.requestRecommendList(IntArray(0), IntArray(0))
                    RecommendRequest.saveRecommendDefault(curTitleId, curVolId)
                } else if (!titleIds.isNotEmpty() || !volIds.isNotEmpty()) {
                    // With no candidate, curTitleId and curVolId are 0, so an empty request is
                    // sent only if the OLD pair was not already 0/0.
                    if (curTitleId != oldTitleId || curVolId != oldVolId) {
                        mStore.requestRecommendList(IntArray(0), IntArray(0))
                        RecommendRequest.saveRecommendDefault(curTitleId, curVolId)
                        return true
                    } else {
                        mRespBit = mRespBit or 4
                        return false
                    }
                } else if (curTitleId != oldTitleId || curVolId != oldVolId) {
                    mStore.requestRecommendList(titleIds, volIds)
                    RecommendRequest.saveRecommendDefault(curTitleId, curVolId)
                    return true
                } else {
                    mRespBit = mRespBit or 4
                    return false
                }
            } else {
                mRespBit = mRespBit or 4
                return false
            }
            return true
        }

        /**
         * True only while now is after the start date and before the end date. A missing or
         * unparsable date leaves that bound open.
         */
        private fun checkLimitNotice(item: NotificationItem): Boolean {
            val now = Date()
            var result1 = true
            var result2 = true

            try {
                if (item.getNoteDate() != null) {
                    // This uses the default-locale date format, so the stored date strings must
                    // match that format or the bound is ignored.
                    result1 = now.after(DateFormat.getDateInstance().parse(item.getNoteDate()))
                }
            } catch (e: ParseException) {
                e.message
                Logger2.warn()
            }

            try {
                if (item.getNoteEndDate() != null) {
                    result2 = now.before(DateFormat.getDateInstance().parse(item.getNoteEndDate()))
                }
            } catch (e: ParseException) {
                e.message
                Logger2.warn()
            }

            return result1 && result2
        }

        private fun checkNotice(notification: NotificationModel?): Boolean {
            var ret = false
            if (notification != null) {
                if (notification.getNotificationItem() != null && notification.getNotificationItem().size > 0) {
                    ret = true
                }
            }
            Logger2.trace()
            return ret
        }

        /**
         * Returns false when the version was already checked today (yyyyMMdd, e.g. "20240115") and
         * the update level is not "0". Otherwise returns true when the latest version is not "0".
         */
        private fun checkVersionUp(notification: NotificationModel?): Boolean {
            var ret = false
            if (notification != null) {
                val updateInfo = UpdateInfo.INSTANCE
                updateInfo.load()
                val checkdate: String = updateInfo.versionCheckDate
                val nowdate = Date()
                val sdf = SimpleDateFormat("yyyyMMdd")
                val nowst: String = sdf.format(nowdate)
                if (checkdate.equals(nowst) && !notification.getUpdateLevel().equals("0")) {
                    return false
                }
                if (!notification.getLatestcVersion().equals("0")) {
                    ret = true
                }
            }
            Logger2.trace()
            return ret
        }

        /**
         * Only -1 on triggers 1, 7, 8 and 12 is suppressed; every other code shows the dialog.
         */
        private fun checkShowNetworkErrorDialog(errorCode: Int): Boolean {
            if (errorCode == -1 && (mTrigger == 1 || mTrigger == 7 || mTrigger == 8 || mTrigger == 12)) {
                return false
            }
            return true
        }

        private fun checkSyncConfirmed(): Boolean {
            // Several of these reads discard their results. Only confirmed_sync and the account
            // status decide the outcome.
            PreferenceManager2.getInstance().getInt2("boot", 1, PreferenceKey.SHELF_PREFERNCE)
            val confirmed = PreferenceManager2.getInstance().getBoolean2("confirmed_sync", false, PreferenceKey.SHELF_PREFERNCE)

            PreferenceEditor.loadBoolean("webview_permission", false, PreferenceKey.SHELF_PREFERNCE).getString2("prefix_baseUrl", "", PreferenceKey.SHELF_PREFERNCE)
            PreferenceEditor.loadBoolean("first_Install_State", false, PreferenceKey.SHELF_PREFERNCE).getBoolean2("first_user", true, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getInt2("first_user_extension", 0, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getBoolean2("login_user", false, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getInt2("login_user_ext", 0, PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getString2("login_user_action", "", PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getString2("login_user_label", "", PreferenceKey.SHELF_PREFERNCE)
            PreferenceManager2.getInstance().getBoolean2("login_user_purchased", true, PreferenceKey.SHELF_PREFERNCE)
            val preAccountStatus = AccountInfo.INSTANCE.getAccountStatus()
            // On the first unconfirmed run with a correct account, confirmed_sync is stored as
            // true before the dialog is shown, so later runs pass straight through. The dialog's
            // listener continues with trigger 8.
            if (!confirmed) {
                if (preAccountStatus == AccountStatus.CORRECT_ACCOUNT) {
                    PreferenceManager2.getInstance().putBoolean("confirmed_sync", true, PreferenceKey.SHELF_PREFERNCE)
                    PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
                    // Ask the user whether to synchronize; the answer is handled by the click listener
                    val sequences = arrayOf<CharSequence>(this@BSFragmentActivity.getString(2131820644), this@BSFragmentActivity.getString(2131820691))
                    mListDialog = ListDialog(this@BSFragmentActivity, 2131820642, 2131820654, sequences, 1, SyncTaskDialogClickListener(this, 8))
                    return false
                }
                // Without a correct account, confirmed_sync is written as false and the sync
                // proceeds.
                PreferenceManager2.getInstance().putBoolean("confirmed_sync", false, PreferenceKey.SHELF_PREFERNCE)
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
            }

            return true
        }

        /**
         * Cuts a date-time to "MM/dd HH:mm" when it splits into exactly six numeric parts. For
         * example, "2024-01-15 09:30:00" becomes "01/15 09:30". Any other input is returned
         * unchanged, including null and strings shorter than 8 characters.
         */
        private fun dayformat(date: String?): String? {
            var ret = date
            if (date != null && date.trim().length >= 8) {
                val arr = date.split("[^0-9]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (arr.size == 6) {
                    ret = arr[1] + "/" + arr[2] + " " + arr[3] + ":" + arr[4]
                }
            }
            return ret
        }

        /**
         * Recovery mode 1 gets the second done message; any other nonzero mode, or a rebuild, gets
         * the first.
         */
        private val completeMessage: String
            get() = if (!mIsRebuild && !isRecovery()) {
                if (mRefreshOnly) {
                    this@BSFragmentActivity.getString(R.string.common_sync_refresh_brank_complete)
                } else this@BSFragmentActivity.getString(R.string.common_sync_complete)
            } else if (mRecoveryMode != 1) {
                this@BSFragmentActivity.getString(R.string.shelf_done_errormessage)
            } else this@BSFragmentActivity.getString(R.string.shelf_done_errormessage2)

        /**
         * Mode 0 picks by the rebuild flag, mode 1 is an ordinary sync title, and any other mode
         * uses the done-alert title.
         */
        private val completeTitle: Int
            get() = when (mRecoveryMode) {
                0 -> if (mIsRebuild) {
                    R.string.shelf_done_alert
                } else R.string.common_sync
                1 -> R.string.common_sync
                else -> R.string.shelf_done_alert
            }

        private val errorMessage: String
            get() = if (mRefreshOnly) {
                this@BSFragmentActivity.getString(R.string.common_sync_refresh_brank_error)
            } else this@BSFragmentActivity.getString(R.string.common_sync_error)

        /**
         * Triggers 7 and 8 show the restore message only for a correct account; other accounts see
         * the refresh text.
         */
        private val progressMessage: String
            get() = if (mTrigger == 7 || mTrigger == 8) {
                if (AccountInfo.INSTANCE.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
                    this@BSFragmentActivity.getString(R.string.BLShelf_dialog_message_ShleRestore)
                } else this@BSFragmentActivity.getString(R.string.common_sync_refresh_brank)
            } else if (mRefreshOnly) {
                this@BSFragmentActivity.getString(R.string.common_sync_refresh_brank)
            } else this@BSFragmentActivity.getString(R.string.BLShelf_dialog_message_BookRegister)

        /**
         * Shelf revisions and history count are taken before the service call so they reflect the
         * state at sync start. States 9 and 6 mean a suspend was requested and move to 10 and 7;
         * any other state starts a normal sync and moves to 3.
         */
        private fun doSync() {
            Logger2.trace()
            BookDatabase.getInstance()
            mShelfRevision = BookDatabase.getShelfRevisions()
            HistoryAcquisition()
            mHistoryCount = HistoryAcquisition.getHistoryCount()
            if (mState == 9) {
                try {
                    // A RemoteException is only logged; the state still advances, so the flow
                    // carries on as if the request had been sent.
                    mStore.storeService?.requestSuspendSynchronize(mSyncMethod)
                } catch (e: RemoteException) {
                    Logger2.logException(e)
                }

                updateState(10)
            } else if (mState == 6) {
                try {
                    mStore.storeService?.requestSuspendSynchronize(mSyncMethod)
                } catch (e: RemoteException) {
                    Logger2.logException(e)
                }

                updateState(7)
            } else {
                try {
                    mStore.storeService?.requestSynchronize(mRefreshOnly, mSyncMethod)
                } catch (e: RemoteException) {
                    Logger2.logException(e)
                }

                updateState(3)
            }
            Logger2.trace()
        }

        /**
         * Resets every per-run field to its start value; mIsRebuild, mRecoveryMode and
         * mSawNoticeIds are left alone so rebuild/recovery state outlives one run.
         */
        private fun init() {
            Logger2.trace()
            mTrigger = 0
            mRefreshOnly = false
            updateState(0)
            mRequestContext = null
            mSyncMethod = 0
            mRespBit = 0
            mNotification = null
            mNeedHistory = false
            mUpdateHome = false
            mShelfRevision = null
            mHistoryCount = null
            mNextTrigger = 0
            mNeedRecommend = false
            mSyncResult = 0
            mShowDialog = true
            CommonEnvironment.enabled = false
        }

        /**
         * The current fragment and the pager's current item may differ; both are notified, but the
         * same instance only once.
         */
        private fun invokeEnd(result: Int) {
            Logger2.trace()
            val curFrag = this@BSFragmentActivity.getCurFragment()
            curFrag?.onEndSynchronization(result)
            val nextFrag = mAdapter!!.getItem(mPager!!.getCurrentItem()) as BSFragment?
            if (nextFrag != null && nextFrag !== curFrag) {
                nextFrag.onEndSynchronization(result)
            }
            Logger2.trace()
        }

        /**
         * With no current fragment, preparation counts as allowed.
         */
        private fun invokePrepare(trigger: Int): Boolean {
            Logger2.trace()
            val rc: Boolean
            val curFrag = this@BSFragmentActivity.getCurFragment()
            rc = if (curFrag != null) {
                curFrag.onPrepareSynchronization(trigger)
            } else true

            Logger2.trace()
            return rc
        }

        private fun invokeStart(syncType: Int) {
            Logger2.trace()
            val curFrag = this@BSFragmentActivity.getCurFragment()
            curFrag?.onStartSynchronization(syncType)
            val nextFrag = mAdapter!!.getItem(mPager!!.getCurrentItem()) as BSFragment?
            if (nextFrag != null && nextFrag !== curFrag) {
                nextFrag.onStartSynchronization(syncType)
            }
            Logger2.trace()
        }

        /**
         * The rebuild interval is a whole number of days from the resource bundle, e.g. 180 gives
         * 180*86,400,000 = 15,552,000,000 ms. The epoch value marks a date never recorded and
         * never triggers a rebuild. Once the elapsed time passes the span, the dialog is posted to
         * the UI thread and true is returned.
         */
        private fun isNeedRebuildBookShelf(): Boolean {
            HistoryAcquisition()
            if (DeviceUtil.isOnline(this@BSFragmentActivity)) {
                val bundle = HistoryAcquisition.resourceBundle
                // A missing or non-numeric value throws NumberFormatException here, and nothing in
                // this method catches it.
                val intervalVal = bundle.getString("requestRebuiltBookShelf").trim { it <= ' ' }
                // The multiplier is widened to Long so that large day counts do not overflow Int.
                val span = Integer.parseInt(intervalVal) * (60 * 60 * 24 * 1000).toLong()
                val timezone = TimeZone.getTimeZone("GMT")
                val gregorian = Calendar.getInstance(timezone)
                Logger2.trace()
                if ("1970-01-01T00:00:00Z" != HistoryAcquisition.historyAcquisitionDate) {
                    val tmpGregorian = Calendar.getInstance(timezone)
                    tmpGregorian.setTime(HistoryAcquisition.parseAcquisitionDate(HistoryAcquisition.dateTimeFormat))
                    val dt = gregorian.getTimeInMillis() - tmpGregorian.getTimeInMillis()
                    Logger2.trace()
                    if (span < dt) {
                        this@BSFragmentActivity.runOnUiThread { showRebuildHtmlDialog() }
                        return true
                    }
                }
            }
            return false
        }

        private fun isRecovery(): Boolean {
            return mRecoveryMode != 0
        }

        private fun isSawNotice(item: NotificationItem): Boolean {
            var seen = false
            // An empty list means no notice has been seen.
            if (mSawNoticeIds.size > 0 && mSawNoticeIds.contains(item.noteId)) {
                seen = true
            }
            Logger2.trace()
            return seen
        }

        private fun judgeEnd() {
            Logger2.trace()
            // Pending format changes are copied, then the stored list is cleared and nulled before
            // updateFormatChanged runs, so they are handed on only once per judgeEnd.
            if (mShelfInstance!!.cachedList != null && mShelfInstance!!.cachedList.size > 0) {
                val values = ArrayList(mShelfInstance!!.cachedList)
                val store = mShelfInstance!!
                store.cachedList.clear()
                store.cachedList = null
                this@BSFragmentActivity.updateFormatChanged(values as ArrayList<String?>)
            }
            var needSync = false
            var rc = 0
            // State 0 means init() has already run (or no sync began), so a late callback must not
            // run the end handling a second time.
            if (mState == 0) {
                return
            } else if (mState == 4) {
                // both response bit groups must be set before the sync ends
                if (((mRespBit and 4) == 4 || (mRespBit and 0x20) == 32) && ((mRespBit and 2) == 2 || (mRespBit and 0x10) == 16)) {
                    try {
                        doRefresh()
                    } catch (e: Exception) {
                        e.message
                        Logger2.logError()
                    }

                    hideSyncMessage()
                    // Trigger 6 ends without the completion message; the other end branches use
                    // the same check.
                    if (mTrigger != 6) {
                        showCompleteMessage()
                    }
                    needSync = true
                }
            } else if (mState == 8) {
                try {
                    doRefresh()
                } catch (e: Exception) {
                    e.message
                    Logger2.logError()
                }

                hideSyncMessage()
                if (mTrigger != 6) {
                    showCompleteMessage()
                }
                needSync = true
            } else if (mState == 13) {
                try {
                    doRefresh()
                } catch (e: Exception) {
                    e.message
                    Logger2.logError()
                }

                needSync = true
            } else if (mState == 14) {
                needSync = true
            } else if (mState == 15) {
                if ((mRespBit and 4) == 4 || (mRespBit and 0x20) == 32) {
                    try {
                        doRefresh()
                    } catch (e: Exception) {
                        e.message
                        Logger2.logError()
                    }

                }
                needSync = true
            } else if (mState == 16) {
                if ((mRespBit and 4) == 4 || (mRespBit and 0x20) == 32) {
                    try {
                        doRefresh()
                    } catch (e: Exception) {
                        e.message
                        Logger2.logError()
                    }

                    hideSyncMessage()
                    if (mTrigger != 6) {
                        showCompleteMessage()
                    }
                }
                needSync = true
            } else {
                hideSyncMessage()
                if (mTrigger != 6) {
                    ToastManager.getInstance().showDuration(errorMessage, false, 2000)
                }
                rc = 2
                needSync = true
            }
            if (needSync) {
                if (mNeedHistory) {
                    startContentsAcquisitionThread()
                }
                // The async cleanup flags are only acted on for trigger 1; value 2 removes
                // contents and value 0 removes physical data, and the physical flag is cleared
                // before its task is queued.
                if (mTrigger == 1) {
                    val dao = BookDatabase.getInstance()
                    val exec = dao.executor
                    if (PreferenceManager2.getInstance().getBoolean2("remove_contents_async_recovery", false, PreferenceKey.SHELF_PREFERNCE)) {
                        exec.execute(LibraryCleanupTask(dao, 2))
                    }
                    if (PreferenceManager2.getInstance().getBoolean2("remove_physical_async_recovery", false, PreferenceKey.SHELF_PREFERNCE)) {
                        ShelfState.setRemovePhysicalAsync(false)
                        exec.execute(LibraryCleanupTask(dao, 0))
                    }
                }
                // judgeNext returning true means a follow-up sync or recommend update has already
                // taken over this listener's slot, so the end handling below is skipped and only
                // the merged result is carried forward.
                if (!judgeNext(rc)) {
                    // Results are OR-combined so an error from an earlier chained sync is not
                    // lost: a chain whose first pass gave 2 still ends with 2 even if the last
                    // pass gave 0.
                    val origResult = rc
                    rc = origResult or mSyncResult
                    // These triggers count as a full shelf sync, so the home first-sync flag is
                    // set only after them.
                    if (mTrigger == 2 || mTrigger == 3 || mTrigger == 5 || mTrigger == 7 || mTrigger == 8) {
                        this@BSFragmentActivity.checkMaxContents()
                        ShelfStorage.getHomeInstance()
                        PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), "home_first_sync_complete", true, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE)
                    }
                    if (mTrigger != 12 && mTrigger != 13) {
                        this@BSFragmentActivity.setUserShelfCountforFirebase()
                    }
                    // init() runs before the listener is removed and fragments are notified, so
                    // any fragment that starts a new sync from onEndSynchronization finds clean
                    // state.
                    init()
                    mStore.removeStoreSyncListener(this)
                    invokeEnd(rc)
                    this@BSFragmentActivity.eventLoginUserPurchased()
                    // Opening contents after sync only happens on a clean result; with the
                    // activity on top and the bookshelf active it is posted to the handler,
                    // otherwise it is deferred as a top-in-task action.
                    if (rc == 0) {
                        if (isOpenContentsAfterEndSync) {
                            isOpenContentsAfterEndSync = false
                            val top = ShelfUtil.isTopInTask(this@BSFragmentActivity)
                            if (top == 1 && mBookshelfActiveFlg) {
                                mContentsHandler!!.post(startOpenContentsRunnable)
                            } else {
                                mTopInTaskAction = true
                            }
                        }
                    }
                }
            }
            Logger2.trace()
        }

        private fun judgeNext(result: Int): Boolean {
            var rc = false
            if (isNextSync) {
                // mSyncResult and mNextTrigger are read before init() because init() zeroes both;
                // the saved result is written back after startSync so the next pass inherits it.
                val origRc = mSyncResult
                val nextTrigger = mNextTrigger
                init()
                mStore.removeStoreSyncListener(this)
                this@BSFragmentActivity.startSync(nextTrigger)
                // Writing after startSync means this value survives only if startSync does not
                // call init() on this same instance afterwards.
                mSyncResult = origRc or result
                rc = true
            } else if (mNeedRecommend) {
                val origRc = mSyncResult
                init()
                mStore.removeStoreSyncListener(this)
                requestUpdateReccomend()
                mSyncResult = origRc or result
                rc = true
            }
            return rc
        }

        private fun onSyncConfirmClick(dialog: DialogInterface, which: Int) {
            // Only button index 0 confirms; the question stays answered (confirmed_sync, stored
            // before it showed), and the sync restarts with the same trigger whatever was chosen.
            val confirmed = which == 0
            if (confirmed) {
                // Downloads left in the download list resume; with none stored nothing starts.
                DownloadManager.getInstance()
                DownloadManager.resumeDownloading()
            }
            updateState(0)
            this@BSFragmentActivity.startSync(mTrigger)
        }

        private fun refreshRecommendList(fragment: BSFragment) {
            val listFrag = fragment as RecommendedBookListScreen
            listFrag.onRefresh()
        }

        private fun endRecommendSample() {
            mCurrentShelfIdx = ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance().getSampleShelfId())
            this@BSFragmentActivity.changeShelfFragment(mCurrentShelfIdx)
        }

        private fun endRecommendDefault() {
            mCurrentShelfIdx = ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance().getDefaultShelfId())
            this@BSFragmentActivity.changeShelfFragment(mCurrentShelfIdx)
        }

        private fun onRetryClick(dialog: DialogInterface, which: Int) {
            val obj = PreferenceEditor.createBundle("select", "retry")
            obj.putString("data", AccountInfo.INSTANCE.getUserId())
            AnalyticsTracker.getInstance().logEvent("suspend_clean_bookshelf_retry", obj)
            ShelfUtil.restartShelf(this@BSFragmentActivity)
        }

        /**
         * Cancelling recovery clears rebuild state, sets bit 8 and forces state 14, which judgeEnd
         * treats as finished without a refresh.
         */
        private fun onCancelClick(dialog: DialogInterface, which: Int) {
            val obj = PreferenceEditor.createBundle("select", "cancel")
            obj.putString("data", AccountInfo.INSTANCE.getUserId())
            AnalyticsTracker.getInstance().logEvent("suspend_clean_bookshelf_retry", obj)
            ShelfState.resetShelfRebuild()
            mRecoveryMode = 0
            mRespBit = mRespBit or 8
            updateState(14)
            judgeEnd()
        }

        private fun onRebootClick(dialog: DialogInterface, which: Int) {
            val obj = Bundle()
            obj.putString("error", "reboot")
            obj.putString("select", "ok")
            obj.putString("data", AccountInfo.INSTANCE.getUserId())
            AnalyticsTracker.getInstance().logEvent("error_clean_bookshelf", obj)
            ShelfUtil.restartShelf(this@BSFragmentActivity)
        }

        private fun showFailedDialog() {
            if (isRecovery()) {
                mConfirmDialog = CommonDialog(this@BSFragmentActivity,
                        R.string.shelf_recovery_errormessage1, R.string.shelf_recovery_errormessage2,
                        R.string.shelf_recovery_errormessage3, R.string.shelf_recovery_errormessage_retry,
                        DialogInterface.OnClickListener { dialog, which -> onRetryClick(dialog, which) },
                        DialogInterface.OnClickListener { dialog, which -> onCancelClick(dialog, which) }, false)
            } else {
                mErrorDialog = MessageDialog(this@BSFragmentActivity, R.string.shelf_recovery_error1,
                        R.string.shelf_recovery_error2,
                        DialogInterface.OnClickListener { dialog, which -> onRebootClick(dialog, which) })
            }
        }

        private fun hideSyncMessageOnUi() {
            removeSyncProgress()
            if (mSyncProgressDialog != null) {
                mSyncProgressDialog!!.dismiss()
                mSyncProgressDialog = null
            }
        }

        private fun showRebuildHtmlDialog() {
            val protocol = BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' }
            val bookUrl = BSFragmentActivity.resources.getString("shelfRebuildURL").trim { it <= ' ' }
            val bookSite = BSFragmentActivity.resources.getString("helpDomain").trim { it <= ' ' }
            val urlStr = WebViewUtil.getBLSiteFixURL(protocol, bookUrl, bookSite)
            val html = this@BSFragmentActivity.getString(R.string.shelf_rebuild_helve_message, urlStr)
            mHtmlDialog = HtmlDialog(this@BSFragmentActivity, R.string.shelf_rebuild_helve_title, html,
                    R.string.shelf_rebuild_helve_retry, DialogInterface.OnClickListener { dialogInterface, i ->
                AnalyticsTracker.getInstance().logEvent("clean_bookshelf_after180days")
                // State is reset before the rebuild sync starts with trigger 14 so the new run
                // does not inherit the previous one's fields.
                init()
                this@BSFragmentActivity.startSync(14)
            })
        }

        private fun onNetworkErrorOk(dialog: DialogInterface, which: Int) {
            judgeEnd()
        }

        private fun postNoticeDialogOnUi(item: NotificationItem) {
            showNoticeDialog(item)
        }

        private fun postReleaseNoteDialogOnUi() {
            showReleaseNoteDialog()
        }

        private fun postSelectUseDataDialogOnUi(contents: String) {
            showSelectUseDataDialog(contents)
        }

        private fun postVersionUpDialogOnUi(item: NotificationModel?) {
            showVersionUpDialog(item!!)
        }

        private fun onCompleteDialogClick(dialog: DialogInterface, which: Int) {
            if (mRecoveryMode != 1) {
                AnalyticsTracker.getInstance().logEvent("finish_clean_bookshelf")
            } else {
                val obj = Bundle()
                obj.putString("data", AccountInfo.INSTANCE.getUserId())
                AnalyticsTracker.getInstance().logEvent("restore_clean_bookshelf", obj)
            }
            // Both flags are cleared only after the dialog is acknowledged, because completeTitle
            // and completeMessage read them while the dialog is being built.
            mIsRebuild = false
            mRecoveryMode = 0
        }

        private fun showCompleteDialogOnUi() {
            mInformationDialog = InformationDialog(this@BSFragmentActivity, getString(completeTitle), completeMessage, R.string.alert_ok,
                    DialogInterface.OnClickListener { dialog, which -> onCompleteDialogClick(dialog, which) }, false)
        }

        /**
         * judgeEnd runs only when endNotification throws; on success the flow is expected to
         * continue through later sync callbacks.
         */
        private fun onNoticeEndClick(dialog: DialogInterface, which: Int) {
            try {
                endNotification(mNotification!!)
            } catch (e: RemoteException) {
                e.message
                Logger2.logError()
                judgeEnd()
            }

        }

        private fun onNoticeDismiss(dialog: DialogInterface) {
            try {
                endNotification(mNotification!!)
            } catch (e: RemoteException) {
                e.message
                Logger2.logError()
                judgeEnd()
            }

        }

        /**
         * Opening a web link from a notice abandons the sync: fragments are told it ended with
         * result 1, and judgeEnd does not run.
         */
        private fun onNoticeWebClick(url: String, dialog: DialogInterface, which: Int) {
            hideSyncMessage()
            storeWebto(url)
            unregisterSyncListener()
            invokeEnd(1)
        }

        private fun onNoticeOkClick(dialog: DialogInterface, which: Int) {
            try {
                endNotification(mNotification!!)
            } catch (e: RemoteException) {
                e.message
                e.message
                Logger2.logError()
                judgeEnd()
            }

        }

        private fun onNoticeCancelled(dialog: DialogInterface) {
            try {
                endNotification(mNotification!!)
            } catch (e: RemoteException) {
                e.message
                Logger2.logError()
                judgeEnd()
            }

        }

        /**
         * The !! throws if no notification was stored for this run.
         */
        private fun onReleaseNoteClick(dialog: DialogInterface, which: Int) {
            invokeEnd(1)
            versionUpWebto(mNotification!!.getmDownloadUrl())
        }

        private fun onReleaseNoteCloseClick(di: DialogInterface, which: Int) {
            // Update level "0" quits the application.
            if (mNotification!!.getUpdateLevel().equals("0")) {
                invokeEnd(1)
                ToastManager.getInstance().forceHide()
                this@BSFragmentActivity.finish()
                val builder = StringBuilder()
                val action = this@BSFragmentActivity.packageName + "endapp"
                val intent = Intent(action)
                intent.putExtra("endapptrue", true)
                this@BSFragmentActivity.sendBroadcast(intent)
                return
            }
            // The latest version is set to "0" before the model is handed to endNotification.
            mNotification!!.setLatestcVersion("0")
            try {
                endNotification(mNotification!!)
            } catch (e: RemoteException) {
                e.message
                Logger2.error()
                judgeEnd()
            }
        }

        private fun onSelectUseDataClick(di: DialogInterface, which: Int) {
            // which is the index into the list built by showSelectUseDataDialog. Item 2 exists
            // only when the trigger is not 2, 3 or 5.
            if (which == 0) {
                BookDatabase.getInstance()
                val revision = BookDatabase.getShelfRevision()
                BookDatabase.getInstance()
                // The choice is saved as "0" or "1" together with the current shelf revision
                // before syncing again.
                BookDatabase.saveShelfRevision(revision[0], "0")
                try {
                    val lockSettings = LockSettings.getInstance()
                    lockSettings.load(this@BSFragmentActivity)
                    val lockedShelfIds = BookDatabase.getInstance().getLockedShelfIds()
                    // Recommendation is requested only when locking is enabled and at least one
                    // shelf is locked. A DatabaseException skips it but the sync still goes on.
                    if (lockSettings.lockEnabled && lockedShelfIds.size > 0) {
                        setNeedRecommend(true)
                    }
                } catch (e: DatabaseException) {
                    Logger2.exception(e)
                }
                // The state is set to 2 before doSync, so the repository sees it first.
                updateState(2)
                doSync()
                return
            }
            if (which == 1) {
                BookDatabase.getInstance()
                val revision = BookDatabase.getShelfRevision()
                BookDatabase.getInstance()
                BookDatabase.saveShelfRevision(revision[0], "1")
                updateState(2)
                doSync()
                return
            }
            val mTrigger = this.mTrigger
            // Triggers 7 and 8 keep going with a refresh-only sync. Any other trigger ends the
            // sync and calls init.
            if (mTrigger != 7 && mTrigger != 8) {
                hideSyncMessage()
                invokeEnd(1)
                init()
                return
            }
            mRefreshOnly = true
            doSync()
        }

        private fun showSyncProgressDialog() {
            BSFragmentActivity.callShowProgressDialog(this@BSFragmentActivity)
        }

        /**
         * The download URL is opened and the sync is ended first.
         */
        private fun onVersionUpClick(di: DialogInterface, which: Int) {
            invokeEnd(1)
            versionUpWebto(mNotification!!.getmDownloadUrl())
        }

        private fun onVersionUpCloseClick(di: DialogInterface, which: Int) {
            // Update level "0" quits the application.
            if (mNotification!!.getUpdateLevel().equals("0")) {
                invokeEnd(1)
                this@BSFragmentActivity.finish()
                val builder = StringBuilder()
                val action = this@BSFragmentActivity.packageName + "endapp"
                val intent = Intent(action)
                intent.putExtra("endapptrue", true)
                this@BSFragmentActivity.sendBroadcast(intent)
                return
            }
            mNotification!!.setLatestcVersion("0")
            try {
                endNotification(mNotification!!)
            } catch (e: RemoteException) {
                e.message
                Logger2.error()
                judgeEnd()
            }
        }

        private fun requestUserProperty(request: ReaderModel) {
            BookDatabase.getInstance()
            BookApi.getInstance()
            val client = ApiHttpClient()
            val cmd = ManagerBase.resources.getString("userPropertyCmd").trim()
            val model = GeneralResponseModel()
            val userProperty = UserPropertyModel()
            // A do/while(false) with a labelled break acts as a single exit point. Any failure
            // jumps straight to the analytics and social share steps below, and those steps work
            // with whatever userProperty holds by then.
            loading@ do {
                val environment = try {
                    CommonEnvironment.getEnvironmentModel()
                } catch (e: ServerException) {
                    break@loading
                } catch (e: app.error.ApiException) {
                    break@loading
                }
                val result = try {
                    val url = ApiHttpClient.buildApiUrl(cmd)
                    client.putCredentials(request)
                    client.putDeviceInfo(environment)
                    client.timeoutMs = request.pageIndex
                    request.ready = false
                    // A null response ends the request without setting request.ready. Only a bad
                    // result_cd or an empty result marks the request as failed.
                    val response = client.fetchJsonByGet(url.toString(), HashMap<Any?, Any?>()) ?: break@loading
                    // The call counts as a success only when result_cd is exactly the string "0".
                    // A missing code is treated the same as any other code.
                    if (response["result_cd"] == null || response["result_cd"] != "0") {
                        ApiHttpClient.applyResultCodes(model, response)
                        request.ready = true
                        request.response = model
                        break@loading
                    }
                    // An absent or empty result is reported as GENERAL_ERROR, even though
                    // result_cd was "0".
                    if (response["result"] == null || response["result"] == "") {
                        request.ready = true
                        model.setErrorCode(GeneralResponseModel.GENERAL_ERROR)
                        request.response = model
                        break@loading
                    }
                    response["result"] as HashMap<*, *>?
                } catch (e: IOException) {
                    Logger2.trace()
                    break@loading
                } catch (e: ApiException) {
                    Logger2.trace()
                    break@loading
                }
                // A bad cast here is logged and then swallowed. Any fields already set on
                // userProperty before the failure are kept.
                try {
                    if (result != null) {
                        if (result["my_books_count"] != null) {
                            userProperty.myBooksCount = result["my_books_count"] as String
                        }
                        if (result["next_challenge"] != null) {
                            userProperty.nextChallenge = result["next_challenge"] as String
                        }
                    }
                    if (result != null && result["user_property"] != null) {
                        val property = result["user_property"] as HashMap<*, *>?
                        if (property != null) {
                            if (property["user_segment"] != null) {
                                userProperty.setUserProperty(UserPropertyModel.UserProperty.SEGMENT,
                                    property["user_segment"] as String)
                            }
                            if (property["user_rfm_label"] != null) {
                                userProperty.setUserProperty(UserPropertyModel.UserProperty.RFM_LABEL,
                                    property["user_rfm_label"] as String)
                            }
                            if (property["line_link"] != null) {
                                // line_link is only recorded when it is non-empty. Segment and RFM
                                // label are recorded for any non-null value.
                                val lineLink = property["line_link"] as String?
                                if (lineLink != null && !lineLink.isEmpty()) {
                                    userProperty.setUserProperty(UserPropertyModel.UserProperty.LINE_LINK, lineLink)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger2.trace()
                }
            } while (false)
            // This runs even when the request failed. With an empty property map nothing is sent
            // to the tracker.
            for (entry in userProperty.userProperty.entries) {
                if (entry != null) {
                    AnalyticsTracker.getInstance().setUserProperty(entry.key, entry.value)
                }
            }
            val socialShare = SocialShareState.getInstance()
            try {
                // An empty count parses as 0. A non-numeric count throws NumberFormatException,
                // which is caught below, so the share state is then left untouched.
                val myBooksCount =
                    if (!userProperty.myBooksCount.isEmpty()) Integer.parseInt(userProperty.myBooksCount) else 0
                val nextChallenge =
                    if (!userProperty.nextChallenge.isEmpty()) Integer.parseInt(userProperty.nextChallenge) else 0
                // The share state is read from preferences only once, and isLoaded guards every
                // later read.
                if (!socialShare.loaded) {
                    val preference = PreferenceManager2.getInstance()
                    val file = PreferenceKey.SOCIAL_SHARE_PREFERNCE
                    socialShare.nextChallenge = preference.getInt("social_next_challenge", 0, file)
                    socialShare.socialShareOn = PreferenceManager2.getInstance().getBoolean("social_share_on", false, file)
                    socialShare.loaded = true
                }
                // A stored challenge of 0 means no target has been set yet. The server's next
                // challenge is adopted and sharing is switched off. For example, stored 0 and
                // server 10 gives a stored value of 10 with sharing off. A later sync with 12
                // books then meets 10 <= 12 and turns sharing on.
                if (socialShare.nextChallenge == 0) {
                    socialShare.socialShareOn = false
                    socialShare.nextChallenge = nextChallenge
                    socialShare.save()
                } else {
                    if (!socialShare.loaded) {
                        val preference = PreferenceManager2.getInstance()
                        val file = PreferenceKey.SOCIAL_SHARE_PREFERNCE
                        socialShare.nextChallenge = preference.getInt("social_next_challenge", 0, file)
                        socialShare.socialShareOn = PreferenceManager2.getInstance().getBoolean("social_share_on", false, file)
                        socialShare.loaded = true
                    }
                    // The target counts as reached when it is equal to the book count, not only
                    // when it is exceeded.
                    if (socialShare.nextChallenge <= myBooksCount) {
                        socialShare.socialShareOn = true
                        socialShare.save()
                    }
                }
            } catch (e: Exception) {
                Logger2.exception(e)
            }
            // The state is read again so that the dialog follows the stored flag even when parsing
            // above failed.
            val shareState = SocialShareState.getInstance()
            if (!shareState.loaded) {
                val preference = PreferenceManager2.getInstance()
                val file = PreferenceKey.SOCIAL_SHARE_PREFERNCE
                shareState.nextChallenge = preference.getInt("social_next_challenge", 0, file)
                shareState.socialShareOn = PreferenceManager2.getInstance().getBoolean("social_share_on", false, file)
                shareState.loaded = true
            }
            if (shareState.socialShareOn) {
                BSFragmentActivity.showSocialShareDialog(this@BSFragmentActivity, userProperty)
            }
        }

        private fun onArrayDialogDismiss(di: DialogInterface) {
            if (isFirstGuidance) {
                isFirstGuidance = false
            }
            this@BSFragmentActivity.mArrayDialog = null
        }

        private fun setRebuildEndProgress() {
            val mSyncProgressDialog = this@BSFragmentActivity.mSyncProgressDialog
            if (mSyncProgressDialog != null) {
                mSyncProgressDialog.setProgress(ShelfRebuildState.REBUILD_END.getValue())
            }
        }

        private fun setRebuildProgress(progress: Int) {
            val mSyncProgressDialog = this@BSFragmentActivity.mSyncProgressDialog
            if (mSyncProgressDialog != null) {
                mSyncProgressDialog.setProgress(ShelfRebuildState.valueOf(progress).getValue())
            }
        }

        private fun setRebuildStartProgress() {
            val mSyncProgressDialog = this@BSFragmentActivity.mSyncProgressDialog
            if (mSyncProgressDialog != null) {
                mSyncProgressDialog.setProgress(ShelfRebuildState.REBUILD_START.getValue())
            }
        }

        private fun postNetworkErrorDialog(code: Int, message: String?) {
            // With mShowDialog false the error code is still stored, but no dialog is shown.
            if (mShowDialog) {
                val errorCode = this@BSFragmentActivity.updateErrorPreferenceCode(code)
                val params = HashMap<String, Any>()
                val dialogType = AccessErrorHandler.buildDialogContent(this@BSFragmentActivity, errorCode, message, params)
                // DIALOG_NONE ends at once. DIALOG_ACCESS_ERROR also ends at once unless
                // accessState is still INITIAL_VALUE. In that case judgeEnd runs and the dialog is
                // posted as well.
                when (dialogType) {
                    DialogType.DIALOG_NONE -> {
                        judgeEnd()
                        return
                    }
                    DialogType.DIALOG_ACCESS_ERROR -> {
                        if (AccessErrorHandler.formatState != FormatState.INITIAL_VALUE) {
                            judgeEnd()
                            return
                        }
                        judgeEnd()
                    }
                    else -> {
                    }
                }
                this@BSFragmentActivity.postNetworkErrorDialog(code, message) { di, which ->
                    onNetworkErrorOk(di, which)
                }
                return
            }
            this@BSFragmentActivity.updateErrorPreferenceCode(code)
            judgeEnd()
        }

        private fun postNoticeDialog(item: NotificationItem) {
            // The runnable is stored on the activity and then posted to the UI handler, so the
            // dialog is built on the UI thread.
            mPostNoticeDialogRunnable = Runnable { showNoticeDialog(item) }
            mUiHandler!!
                .post(mPostNoticeDialogRunnable!!)
        }

        private fun postReleaseNoteDialog() {
            mPostReleaseNoteDialogRunnable = Runnable { showReleaseNoteDialog() }
            mUiHandler!!
                .post(mPostReleaseNoteDialogRunnable!!)
        }

        private fun postSelectUseDataDialog(date: String) {
            mPostSelectUseDataDialogRunnable =
                Runnable { showSelectUseDataDialog(date) }
            mUiHandler!!
                .post(mPostSelectUseDataDialogRunnable!!)
        }

        private fun postVersionUpDialog(model: NotificationModel) {
            mPostVersionUpDialogRunnable =
                Runnable { showVersionUpDialog(model) }
            mUiHandler!!
                .post(mPostVersionUpDialogRunnable!!)
        }

        private fun saveUpdatePreference(model: NotificationModel) {
            Logger2.trace()
            val updateInfo = UpdateInfo.INSTANCE
            updateInfo.load()
            val date = Date()
            // The check date is stored as year, month and day in eight digits.
            updateInfo.versionCheckDate = SimpleDateFormat("yyyyMMdd").format(date)
            // updateExists is false only for the exact string "0".
            updateInfo.updateExists = !model.getLatestcVersion().equals("0")
            updateInfo.updateVersion = model.getLatestcVersion()
            // A non-numeric update level throws NumberFormatException here, before save runs.
            updateInfo.updateLevel = Integer.valueOf(model.getUpdateLevel())
            updateInfo.updateNote = model.getReleaseNotes()
            updateInfo.updateUrl = model.getmDownloadUrl()
            this@BSFragmentActivity.getApplicationContext()
            updateInfo.save()
        }

        private fun showNoticeDialog(item: NotificationItem) {
            Logger2.trace()
            val linkUrl = item.getLinkUrl()
            // A notice with a link gets a two-button dialog that can open the link. Without a link
            // it gets a single-button information dialog.
            if (linkUrl != null && !linkUrl.equals("")) {
                this@BSFragmentActivity.mConfirmDialog = CommonDialog(this@BSFragmentActivity, item.getNoteTitle(),
                    item.getNoteComment(), 2131820694, 2131820629,
                    { di, which -> onNoticeWebClick(linkUrl, di, which) },
                    { di, which -> onNoticeEndClick(di, which) },
                    { di -> onNoticeDismiss(di) })
                return
            }
            this@BSFragmentActivity.mInformationDialog = InformationDialog(this@BSFragmentActivity, item.getNoteTitle(),
                item.getNoteComment(), 2131820629,
                { di, which -> onNoticeOkClick(di, which) },
                { di -> onNoticeCancelled(di) })
        }

        private fun showReleaseNoteDialog() {
            Logger2.trace()
            this@BSFragmentActivity.mConfirmDialog = CommonDialog(this@BSFragmentActivity, 2131820663,
                mNotification!!.getReleaseNotes(), 2131820664, 2131820626,
                { di, which -> onReleaseNoteClick(di, which) },
                { di, which -> onReleaseNoteCloseClick(di, which) }, false)
        }

        private fun showSelectUseDataDialog(date: String) {
            Logger2.trace()
            val list = ArrayList<CharSequence>()
            list.add(String.format(this@BSFragmentActivity.getString(2131820650), dayformat(date)))
            list.add(this@BSFragmentActivity.getString(2131820651))
            val mTrigger = this.mTrigger
            // The third option is left out for triggers 2, 3 and 5, so which never reaches 2 for
            // them.
            if (mTrigger != 2 && mTrigger != 3 && mTrigger != 5) {
                list.add(this@BSFragmentActivity.getString(2131820652))
            }
            val sequences = list.toTypedArray()
            this@BSFragmentActivity.mListDialog = ListDialog(this@BSFragmentActivity, 2131820649, 2131820764, sequences,
                0, { di, which -> onSelectUseDataClick(di, which) })
        }

        private fun showVersionUpDialog(model: NotificationModel) {
            Logger2.info()
            this@BSFragmentActivity.mConfirmDialog = CommonDialog(this@BSFragmentActivity, 2131820830,
                mNotification!!.getReleaseNotes(), 2131820625, 2131821540, 2131820626,
                { di, which -> onVersionUpClick(di, which) }, { di, which -> onVersionUpCloseClick(di, which) },
                { di, which -> onVersionUpCloseClick(di, which) }, false)
        }

        private fun storeWebto(url: String) {
            Logger2.trace()
            // An empty URL does nothing, and the store page is not opened.
            if (!url.equals("")) {
                val intent = Intent(this@BSFragmentActivity, WebPageViewComposeActivity::class.java)
                intent.putExtra("Extra_WebPageView_Url", url)
                intent.addFlags(131072)
                this@BSFragmentActivity.startActivity(intent)
                this@BSFragmentActivity.overridePendingTransition(2130771998, 2130771997)
                ToastManager.getInstance().forceHide()
                this@BSFragmentActivity.eventFirstUserStore()
                this@BSFragmentActivity.eventLoginUserStore()
            }
        }

        /**
         * The local state and the repository status are always updated together.
         */
        private fun updateState(mState: Int) {
            this.mState = mState
            syncRepository.updateStatus(mState)
        }

        private fun versionUpWebto(url: String) {
            Logger2.trace()
            // An empty URL leaves the application running. Otherwise the app ends, even when the
            // view intent fails to start.
            if (!url.equals("")) {
                val uri = Uri.parse(url)
                val intent = Intent("android.intent.action.VIEW", uri)
                try {
                    intent.setFlags(268435456)
                    this@BSFragmentActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.message
                    Logger2.error()
                }
                ToastManager.getInstance().forceHide()
                this@BSFragmentActivity.finish()
                val builder = StringBuilder()
                val action = this@BSFragmentActivity.packageName + "endapp"
                val endIntent = Intent(action)
                endIntent.putExtra("endapptrue", true)
                this@BSFragmentActivity.sendBroadcast(endIntent)
            }
        }

        public fun doRefresh() {
            Logger2.trace()
            DeviceUtil.beginShelfRefresh()
            this@BSFragmentActivity.restructShelfInfo()
            BookDatabase.getInstance()
            val revision = BookDatabase.getShelfRevision()
            HistoryAcquisition()
            val historyCount = HistoryAcquisition.getHistoryCount()
            val mShelfRevision = this.mShelfRevision
            val mHistoryCount = this.mHistoryCount
            // A full refresh is needed when the shelf revision or history count changed since the
            // last snapshot, or when one of the update flags is set. A null snapshot always counts
            // as changed.
            if (mShelfRevision == null || mShelfRevision[0] != revision[0] || mUpdateHome
                || mHistoryCount == null || mHistoryCount != historyCount || BookDatabase.getInstance().dirty) {
                val mState = this.mState
                // States 15 and 13 never take the full refresh path. They fall through to the home
                // shelf refresh.
                if (mState != 15 && mState != 13) {
                    val accountStatus = AccountInfo.INSTANCE.getAccountStatus()
                    val curFragment = this@BSFragmentActivity.getCurFragment()
                    if (curFragment != null) {
                        val myPagerAdapterIdx = curFragment.getMyPagerAdapterIdx()
                        // Without a correct account, only the home shelf is refreshed, unless the
                        // current page is index 1, or it is index 0 during first guidance.
                        if (accountStatus != AccountStatus.CORRECT_ACCOUNT && myPagerAdapterIdx != 1) {
                            if (myPagerAdapterIdx != 0) {
                                doRefreshHome()
                                DeviceUtil.endShelfRefresh()
                                return
                            }
                            if (!isFirstGuidance) {
                                doRefreshHome()
                                DeviceUtil.endShelfRefresh()
                                return
                            }
                        }
                    }
                    // The flag is cleared before posting, so a following refresh does not repeat
                    // the same rebuild.
                    BookDatabase.getInstance().dirty = false
                    // On the restructure path, endShelfRefresh is not called here, unlike every
                    // other path through this method.
                    if (this@BSFragmentActivity.isChangeShelfStructure()) {
                        this@BSFragmentActivity.postRestructShelfFragment()
                    } else {
                        DeviceUtil.endShelfRefresh()
                        this@BSFragmentActivity.postRefreshShelf()
                    }
                    Logger2.trace()
                    return
                }
            }
            // Only this unchanged path also refreshes the recommend list.
            doRefreshHome()
            DeviceUtil.endShelfRefresh()
            doRefreshRecommendList()
        }

        public fun doRefreshHome() {
            this@BSFragmentActivity.postRefreshHome()
        }

        public fun doRefreshRecommendList() {
            val curFragment = this@BSFragmentActivity.getCurFragment()
            // Only a RecommendedBookListScreen page is refreshed, and that refresh runs on the UI
            // thread.
            if (curFragment != null && curFragment is RecommendedBookListScreen) {
                this@BSFragmentActivity.runOnUiThread { refreshRecommendList(curFragment) }
            }
        }

        override fun endFreeReading(result: Int) {
            Logger2.trace()
            ShelfStorage.getInstance()
            mUpdateHome = true
            val preference = PreferenceManager2.getInstance()
            val file = PreferenceKey.SHELF_PREFERNCE
            PreferenceEditor.putBooleanAndCommit(preference, "home_failed_freereading", false, file, file)
            // Bit 2 of mRespBit records that free reading ended. judgeEnd is called right after,
            // to check the collected bits.
            mRespBit = mRespBit or 2
            judgeEnd()
            Logger2.trace()
        }

        fun setNeedRecommend(mNeedRecommend: Boolean) {
            this.mNeedRecommend = mNeedRecommend
        }

        fun setNeedAfterHistory(mNeedHistory: Boolean) {
            this.mNeedHistory = mNeedHistory
        }
        fun setNeedNextSync(mNextTrigger: Int) {
            this.mNextTrigger = mNextTrigger
        }

        val isNextSync: Boolean
            get() = mNextTrigger != 0
        val isNowSync: Boolean
            get() = mState != 0
        fun setRecoveryMode(type: Int) {
            mRecoveryMode = type
        }
        val isRefreshOnly: Boolean
            get() = mRefreshOnly

        override fun syncStart() {
            runOnUiThread(SyncTaskRunnable(this, 1))
        }

        override fun syncProgress(percent: Int) {
            runOnUiThread { setRebuildProgress(percent) }
        }

        override fun syncEnd() {
            runOnUiThread(SyncTaskRunnable(this, 6))
        }

        override fun endNotification(model: NotificationModel) {
            Logger2.debug()
            mNotification = model
            // A version-up notice takes priority and stops the sync here, so neither sync nor
            // recommend is started. A forced update (level "0") shows the release notes, which
            // offer no later.
            if (checkVersionUp(mNotification!!)) {
                saveUpdatePreference(mNotification!!)
                if (mNotification!!.getUpdateLevel().equals("0")) postReleaseNoteDialog() else postVersionUpDialog(mNotification!!)
                return
            } else if (checkNotice(mNotification!!)) {
                val an = mNotification!!.notificationItem

                // Notices already seen or failing checkLimitNotice are removed, so only the first
                // remaining notice is shown. Its id is recorded so it is filtered out next time.
                val iterator = an.iterator()
                while (iterator.hasNext()) {
                    val ni = iterator.next()
                    if (isSawNotice(ni)) {
                        iterator.remove()
                    } else {
                        if (!checkLimitNotice(ni)) {
                            iterator.remove()
                        }
                    }
                }

                if (an.size > 0) {
                    mSawNoticeIds.add(an[0].noteId)
                    postNoticeDialog(an[0])
                    // Showing a notice returns before the sync starts, so the account and sync
                    // steps below run only when no notice is pending.
                    return;
                }
            }
            // Only a correct account syncs. Any other account marks synchronize as answered (bit
            // 1), moves to state 4 and runs only recommend and free reading.
            if (AccountInfo.INSTANCE.getAccountStatus() === AccountStatus.CORRECT_ACCOUNT) {
                if (isRefreshOnly) {
                    mSyncMethod = 0
                    doSync()
                } else {
                    // Trigger 5 first asks the store for a shelf sync inquiry, and
                    // endsheifSyncInquiry continues from there. Other triggers sync at once.
                    if (mTrigger == 5) {
                        try {
                            mStore.storeService?.requestSheifSyncInquiry()
                        } catch (e: RemoteException) {
                            Logger2.logException(e)
                        }
                        updateState(2)
                    } else {
                        updateState(2)
                        doSync()
                    }
                }
            } else {
                if (!isFinishing) {
                    showSyncMessage()
                }
                mRespBit = mRespBit or 1
                updateState(4)
                doRecommend()
                doFreeReading()
            }
            // This is reached only when no version-up or notice dialog returned early.
            if (mNotification?.allowReviewPrompt != null) {
                ReadStateTracker.getInstance(this@BSFragmentActivity)
                val va = mNotification?.allowReviewPrompt!!.toInt()
                PreferenceManager2.getInstance()
                    .putInt("allow_review_prompt", va, PreferenceKey.GOOGLE_REVIEW_PREFERENCE)
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.GOOGLE_REVIEW_PREFERENCE)
            }
            Logger2.debug()
        }

        override fun endsheifSyncInquiry(syncMethod: Int, message: String?) {
            Logger2.debug()
            mSyncMethod = syncMethod
            // Method 5 updates the download shelf id, and 3 asks the user which data to keep. Any
            // other value syncs right away.
            when (syncMethod) {
                5 -> {
                    updateDownloadShelfId(this@BSFragmentActivity)
                }
                3 -> {
                    postSelectUseDataDialog(message!!)
                }
                else -> {
                    updateState(2)
                    doSync()
                }
            }
            Logger2.debug()
        }

        override fun failedNotification(errort: String?, message: String?) {
            Logger2.debug()
            if (checkShowNetworkErrorDialog(Integer.valueOf(errort))) {
                postNetworkErrorDialog(Integer.valueOf(errort), message)
            } else {
                judgeEnd()
            }
        }

        override fun failedsheifSyncInquiry(errort: String?, message: String?) {
            Logger2.debug()
            // A connection error or code 90000 during state 9 goes to state 14 without a dialog.
            // errort!! throws if the code is null.
            if (((errort!!.equals(GeneralResponseModel.CONNECTION_ERROR) ||
                        Integer.valueOf(errort).equals(90000)) &&
                        mState == 9)
            ) {
                updateState(14)
                judgeEnd()
            } else {
                if (checkShowNetworkErrorDialog(Integer.valueOf(errort))) {
                    postNetworkErrorDialog(Integer.valueOf(errort), message)
                } else {
                    judgeEnd()
                }
            }
        }

        override fun endSynchronize() {
            Logger2.debug()

            // Bit 0x01 marks the synchronize step as answered. failedRecommend sets 0x20,
            // failedFreeReading sets 0x10, endRecommend sets 0x04 and failedSynchronize sets 8.
            // judgeEnd is reached after each step, so these bits record which results are already
            // in.
            mRespBit = mRespBit or 0x01

            if (mTrigger == 1) {
                ErrorReporter.reportError(null)
            }

            // Each follow-up state maps to its end state: 7 to 8, 10 to 13, 11 to 15 and 12 to 16.
            // Any other state starts recommend and free reading and waits for their callbacks.
            if (mState == 7) {
                updateState(8)
                judgeEnd()
            } else if (mState == 10) {
                updateState(13)
                judgeEnd()
            } else if (mState == 11) {
                updateState(15)
                if (!doRecommend()) {
                    // No recommend request was sent, so the recommend step is marked as done
                    // (doRecommend has set 0x04 already) and judgeEnd refreshes the shelf.
                    mRespBit = mRespBit or 0x04
                    judgeEnd()
                }
            } else if (mState == 12) {
                updateState(16)
                if (!doRecommend()) {
                    judgeEnd()
                }
            } else {
                doRecommend()
                doFreeReading()
                updateState(4)
                Logger2.debug()
            }
        }

        override fun endRecommend() {
            Logger2.debug()

            ShelfStorage.getHomeInstance()
            PreferenceEditor.putBooleanAndCommit(
                PreferenceManager2.getInstance(),
                "home_failed_recommend",
                false,
                PreferenceKey.SHELF_PREFERNCE,
                PreferenceKey.SHELF_PREFERNCE
            )

            mUpdateHome = true

            val instance: FirstGuidanceState = FirstGuidanceState.getInstance()
            var s = instance.loadGuidanceState(GuidanceKind.GUIDANCE)
            //First Guidance を進行
            Logger2.verbose()
            instance.pendingState = PreferenceManager2.getInstance()
                .getInt("first_guidance_target_shelf", -1, PreferenceKey.FIRST_GUIDANCE_PREFERNCE)
            Logger2.verbose()

            s = instance.loadGuidanceState(GuidanceKind.GUIDANCE)
            // Guidance is only moved forward to 1003, never back. The target shelf then picks
            // runnable 4 for the sample shelf, or copies recommend to the sample and runs runnable
            // 5 for the default shelf.
            if (s < 1003) {
                s = 1003
                instance.updateGuidanceState(GuidanceKind.GUIDANCE, s)
                instance.pendingState = PreferenceManager2.getInstance()
                    .getInt(
                        "first_guidance_target_shelf", -1, PreferenceKey.FIRST_GUIDANCE_PREFERNCE
                    )
                if (instance.pendingState == ShelfInfo.getInstance().sampleShelfId) {
                    mContentsHandler!!.post(SyncTaskRunnable(this, 4))
                } else {
                    instance.pendingState = PreferenceManager2.getInstance().getInt(
                        "first_guidance_target_shelf",
                        -1,
                        PreferenceKey.FIRST_GUIDANCE_PREFERNCE
                    )
                    if (instance.pendingState == ShelfInfo.getInstance().defaultShelfId) {
                        FirstGuidanceState.copyRecommendToSample()
                        mContentsHandler!!.post(SyncTaskRunnable(this, 5))
                    }
                }
            }
            // The 0x04 bit is set after the guidance handling, just before judgeEnd.
            mRespBit = mRespBit or 0x04;

            judgeEnd()
            Logger2.debug()
        }

        override fun failedFreeReading(errort: String?, message: String?) {
            Logger2.debug()
            mRespBit = mRespBit or 0x10
            // Recommend and free reading can fail in either order. The one that fails second sees
            // the other's bit and only calls judgeEnd, so at most one of them reaches the error
            // dialog path.
            if ((mRespBit and 0x20) == 0x20) {
                // Recommendes get process already failed.
                Logger2.debug()
                judgeEnd()
            } else {
                // A null or empty code becomes 99999. That value, like -1, skips the network
                // dialog and stores a failure flag for the home shelf instead. A non-numeric code
                // still throws NumberFormatException from Integer.valueOf.
                val et = if (errort != null) {
                    if (errort == "") {
                        99999
                    } else {
                        Integer.valueOf(errort)
                    }
                } else {
                    99999
                }
                if (et != 99999 && et != -1) {
                    if ((checkShowNetworkErrorDialog(et))) {
                        postNetworkErrorDialog(et, message)
                    } else {
                        judgeEnd()
                    }
                } else {
                    ShelfStorage.getHomeInstance()
                    PreferenceEditor.putBooleanAndCommit(
                        PreferenceManager2.getInstance(),
                        "home_failed_freereading",
                        true,
                        PreferenceKey.SHELF_PREFERNCE,
                        PreferenceKey.SHELF_PREFERNCE
                    )
                    judgeEnd()
                }
            }
        }

        override fun failedRecommend(errort: String?, message: String?) {
            Logger2.debug()
            // The recommend defaults are reset to -1 before the error is classified, so this
            // happens on every recommend failure.
            RecommendRequest.saveRecommendDefault(-1, -1)
            mRespBit = mRespBit or 0x20
            // This mirrors failedFreeReading. 0x10 means free reading already failed and took the
            // error path, so this failure only ends the sync.
            if ((mRespBit and 0x10) == 0x10) {
                Logger2.debug()
                judgeEnd()
            } else {
                // This uses the same 99999 mapping as failedFreeReading. For example, errort = ""
                // gives et = 99999, which stores home_failed_recommend = true and then calls
                // judgeEnd.
                val et = if (errort != null) {
                    if (errort == "") {
                        99999
                    } else {
                        Integer.valueOf(errort)
                    }
                } else {
                    99999
                }

                if (et != 99999 && et != -1) {
                    if (checkShowNetworkErrorDialog(et)) {
                        postNetworkErrorDialog(et, message)
                    } else {
                        judgeEnd()
                    }
                } else {
                    ShelfStorage.getHomeInstance()
                    PreferenceEditor.putBooleanAndCommit(
                        PreferenceManager2.getInstance(),
                        "home_failed_recommend",
                        true,
                        PreferenceKey.SHELF_PREFERNCE,
                        PreferenceKey.SHELF_PREFERNCE
                    )
                    judgeEnd()
                }
            }
        }

        override fun failedSynchronize(errort: String?, message: String?) {
            Logger2.debug()
            // A failed rebuild hides the rebuild message and logs the rebuild state first. A state
            // between REBUILD_START and REBUILD_END hands off to runnable 9 and returns before any
            // response bit is set.
            if (mIsRebuild) {
                hideSyncMessage()
                mIsRebuild = false
                val state = ShelfRebuildState.valueOf(ShelfState.getShelfRebuildState())
                crashlyticsLogRebuild(
                    DataException(
                        "failedSynchronize ID:$errort MSG:$message",
                        2
                    ), state
                )
                if (state != ShelfRebuildState.NO_STATE
                    && state != ShelfRebuildState.REBUILD_START
                    && state != ShelfRebuildState.REBUILD_END
                ) {
                    Objects.toString(state)
                    Logger2.debug()
                    runOnUiThread(SyncTaskRunnable(this, 9))
                    return
                }
                // This is reached only when the rebuild state is NO_STATE, REBUILD_START or
                // REBUILD_END. It clears the stored rebuild state before the ordinary failure
                // handling.
                ShelfState.resetShelfRebuild()
            }

            mRespBit = mRespBit or 8
            // A code of -1 or 90000 while in state 10 or 11 moves to state 14 and ends quietly,
            // with no dialog. Integer.valueOf throws on a null or non-numeric errort.
            if (Integer.valueOf(errort) == -1 || Integer.valueOf(errort).equals(90000)) {
                if (mState == 10 || mState == 11) {
                    updateState(14)
                    judgeEnd()
                    return
                }
            }
            if (checkShowNetworkErrorDialog(Integer.valueOf(errort))) {
                postNetworkErrorDialog(Integer.valueOf(errort), message)
            } else {
                judgeEnd()
            }
        }

        // The Java dispatch classes (SyncTaskRunnable, SyncTaskDialogClickListener, SyncTaskCancelListener,
        // ShelfDispatchRunnable, DetailConfigBundleClickListener) reach the sync task's steps here.
        fun callIsNeedRebuildBookShelf() { isNeedRebuildBookShelf() }
        fun runSyncStart() = setRebuildStartProgress()
        fun callPostReleaseNoteDialog() = postReleaseNoteDialogOnUi()
        fun callHideSyncMessage() = hideSyncMessageOnUi()
        fun endRecommendShelf() = endRecommendSample()
        fun runEndRecommend() = endRecommendDefault()
        fun runSyncEnd() = setRebuildEndProgress()
        fun showSyncMessage2() = showSyncProgressDialog()
        fun showCompleteDialog() = showCompleteDialogOnUi()
        fun runFailedSynchronize() = showFailedDialog()
        fun callShowCompleteMessage(dialog: DialogInterface, which: Int) = onCompleteDialogClick(dialog, which)
        fun versionUpDialogOk(dialog: DialogInterface, which: Int) = onVersionUpClick(dialog, which)
        fun versionUpDialogCancel(dialog: DialogInterface, which: Int) = onVersionUpCloseClick(dialog, which)
        fun callFailedSynchronize19(dialog: DialogInterface, which: Int) = onRetryClick(dialog, which)
        fun callFailedSynchronize20(dialog: DialogInterface, which: Int) = onCancelClick(dialog, which)
        fun callFailedSynchronize21(dialog: DialogInterface, which: Int) = onRebootClick(dialog, which)
        fun networkErrorDialogClick(dialog: DialogInterface, which: Int) = onNetworkErrorOk(dialog, which)
        fun selectUseDataClicked(dialog: DialogInterface, which: Int) = onSelectUseDataClick(dialog, which)
        fun callCheckSyncConfirmed(dialog: DialogInterface, which: Int) = onSyncConfirmClick(dialog, which)
        fun callShowReleaseNoteDialog(dialog: DialogInterface, which: Int) = onReleaseNoteClick(dialog, which)
        fun releaseNoteDialogClick(dialog: DialogInterface, which: Int) = onReleaseNoteCloseClick(dialog, which)
        fun callShowNoticeDialog5(dialog: DialogInterface, which: Int) = onNoticeEndClick(dialog, which)
        fun callShowNoticeDialog8(dialog: DialogInterface, which: Int) = onNoticeOkClick(dialog, which)
        fun noticeDialogClick(url: String, dialog: DialogInterface, which: Int) = onNoticeWebClick(url, dialog, which)
        fun cancelNoticeDialog(dialog: DialogInterface) = onNoticeCancelled(dialog)
        fun dismissNoticeDialog(dialog: DialogInterface) = onNoticeDismiss(dialog)
        fun callPostNoticeDialog(item: NotificationItem) = postNoticeDialogOnUi(item)
        fun runStartResult(request: ReaderModel) = requestUserProperty(request)
        fun callPostSelectUseDataDialog(contents: String) = postSelectUseDataDialogOnUi(contents)
        fun postVersionUpDialog2(model: NotificationModel?) = postVersionUpDialogOnUi(model)

        fun showSyncMessage() {
            if (mIsRebuild) {
                runOnUiThread(SyncTaskRunnable(this, 7))
            } else {
                ToastManager.getInstance().show(progressMessage, javaClass.simpleName, getShelfToastView())
            }
        }

        fun hideSyncMessage() {
            if (mIsRebuild) {
                runOnUiThread(SyncTaskRunnable(this, 3))
            } else {
                ToastManager.getInstance().hide(javaClass.simpleName)
            }
        }

        fun showCompleteMessage() {
            if (mIsRebuild || isRecovery()) {
                runOnUiThread(SyncTaskRunnable(this, 8))
            } else {
                ToastManager.getInstance().showDuration(completeMessage, false, 2000)
            }
        }

        /**
         * Registering the listener lets the recommend callbacks reach this task. Trigger 12 and
         * state 15 make the end-of-recommend path finish without a full sync. If doRecommend
         * starts nothing, the task ends at once.
         */
        fun requestUpdateReccomend() {
            CommonEnvironment.enabled = true
            try {
                mStore.storeService?.registerStoreSyncListener(this)
            } catch (e: RemoteException) {
                Logger2.logException(e)
            }
            mTrigger = 12
            updateState(15)
            if (!doRecommend()) {
                judgeEnd()
            }
        }

        fun unregisterSyncListener() {
            // State is reset before the listener is removed.
            init()
            mStore.removeStoreSyncListener(this)
        }
    }

  enum class STATUS {
    /** 本棚表示  */
    SHELF_VIEW_MODE_SHELF,

    /** リスト表示  */
    SHELF_VIEW_MODE_LIST
  }

  enum class GROUP_ACTION {
    /** 指定なし  */
    DEFAULT,

    /** 開く  */
    OPEN,

    /** 閉じる  */
    CLOSE,

    /** 別のグループを開く  */
    ANOTHER,

    /** ひとつ上のグループへ移動  */
    ANOTHER_SHELF;
  }

    inner class ViewModeSelectListener : DialogInterface.OnClickListener {
        override fun onClick(dialogClick: DialogInterface, which: Int) {
            mSelectedViewModeIdx = which
        }
    }

    inner class ViewModeChangeListener : DialogInterface.OnClickListener {
        override fun onClick(dialogClick: DialogInterface, which: Int) {
            // set view mode
            if (mSelectViewMode != mSelectedViewModeIdx) {
                if (mViewMode == STATUS.SHELF_VIEW_MODE_SHELF) {
                    mViewMode = STATUS.SHELF_VIEW_MODE_LIST
                    val bundle = PreferenceEditor.createBundle("view_type", "list")
                    AnalyticsTracker.getInstance().logEvent("select_view", bundle)
                } else {
                    mViewMode = STATUS.SHELF_VIEW_MODE_SHELF
                    val bundle = PreferenceEditor.createBundle("view_type", "thumbnail")
                    AnalyticsTracker.getInstance().logEvent("select_view", bundle)
                }
                refreshShelf()
                /* 表示切替を記憶 */
                PreferenceManager2.getInstance()
                    .putInt("select_view_mode", mSelectedViewModeIdx, PreferenceKey.SHELF_PREFERNCE)
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
            }
            // The last picked index is stored even when it is unchanged, so the next dialog
            // compares against it.
            mSelectViewMode = mSelectedViewModeIdx
        }
    }

    inner class ContentsAcquisitionThread : Thread() {
        fun onAcquisitionDialogClick(dialogClick: DialogInterface, which: Int) = onRunDialogClick(dialogClick, which)

        private fun onRunDialogClick(dialogClick: DialogInterface, which: Int) {
            invokeSyncEnd(2)
            ToastManager.getInstance().hide(TOAST_ID_ACQUISITION)
            ToastManager.getInstance().showDuration(getString(R.string.contents_acquisition_fail), false, 2000)
            setContentsAcquisitionState(false)
        }

        override fun run() {
            val session = BookApi.getSession()
            try {
                BookDatabase.getInstance().getBookTitles()
                mShelfInstance!!.syncTitles(session)
                // A session that is not ready here counts as success. Cached titles are taken out
                // before updateFormatChanged runs, so the cache is cleared only after its copy is
                // made.
                if (!session.ready) {
                    val shelfModel = mShelfInstance!!.cachedList
                    if (shelfModel != null && shelfModel.size > 0) {
                        val list = ArrayList(mShelfInstance!!.cachedList)
                        val shelfInstance = mShelfInstance!!
                        shelfInstance.cachedList.clear()
                        shelfInstance.cachedList = null
                        updateFormatChanged(list as ArrayList<String?>)
                    }
                    mShelfInstance!!.clearExpiredSamples()
                    invokeSyncEnd(0)
                    ToastManager.getInstance().hide(TOAST_ID_ACQUISITION)
                    ToastManager.getInstance().showDuration(getString(R.string.contents_acquisition_succ), false, 2000)
                    setContentsAcquisitionState(false)
                    val topInTask: Int = ShelfUtil.isTopInTask(this@BSFragmentActivity)
                    // The contents handler is posted only when this activity is on top, the
                    // bookshelf is active and the next book is not starting. Otherwise, unless the
                    // next book is starting, a top-in-task action is queued for later.
                    if (topInTask == 1 && mBookshelfActiveFlg
                        && !isStartNextBook
                    ) {
                        mContentsHandler!!.post(getContentsHandler)
                    } else if (!isStartNextBook) {
                        mTopInTaskAction = true
                    }
                    isStartNextBook = false
                } else {
                    var bt: BookTitleModel? = null
                    try {
                        if (mTitleID != null
                            && mVolNo != null
                        ) {
                            bt = mShelfInstance!!.findTitle(
                                mTitleID,
                                mVolNo,
                                false
                            )
                        }
                    } catch (e: DatabaseException) {
                        Logger2.logException(e)
                    }
                    // If the requested title is not found locally, the user sees the network error
                    // dialog and its button ends the sync as failed. A title that is found skips
                    // the dialog and ends the sync as failed with a toast.
                    if (bt == null) {
                        postNetworkErrorDialog(
                            Integer.parseInt(session.response.errorCode),
                            session.response.errorMessage,
                            DialogInterface.OnClickListener { dialog: DialogInterface, type: Int ->
                                onRunDialogClick(dialog, type)
                            })
                    } else {
                        invokeSyncEnd(2)
                        ToastManager.getInstance().hide(TOAST_ID_ACQUISITION)
                        ToastManager.getInstance().showDuration(getString(R.string.contents_acquisition_fail), false, 2000)
                        setContentsAcquisitionState(false)
                        val topInTask: Int = ShelfUtil.isTopInTask(this@BSFragmentActivity)
                        if (topInTask == 1 && mBookshelfActiveFlg
                            && !isStartNextBook
                        ) {
                            mContentsHandler!!.post(getContentsHandler)
                        } else if (!isStartNextBook) {
                            mTopInTaskAction = true
                        }
                        isStartNextBook = false
                    }
                }
            } catch (e: Exception) {
                Logger2.logException(e)
                invokeSyncEnd(2)
                ToastManager.getInstance().hide(TOAST_ID_ACQUISITION)
                setContentsAcquisitionState(false)
            }
            // readyECNetwork is reset on every path, including exceptions.
            CommonEnvironment.enabled = false
        }
    }

    inner class TitleDirectionListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (mPager!!.isEnabled && null != view) {
                val viewId = view.id
                val currentItem: Int = mPager!!.currentItem
                if (viewId == R.id.viewer_previous) {
                    // Pager moves stay within 0 to count minus 1. For example, with 3 pages the
                    // right arrow does nothing at index 2.
                    if (currentItem > 0) mPager!!.setCurrentItem(
                        currentItem - 1, true
                    )
                } else if (viewId == R.id.viewer_next) {
                    if (currentItem < mPager!!.adapter!!.count - 1) mPager!!.setCurrentItem(
                        currentItem + 1, true
                    )
                } else {
                    Logger2.debug()
                }
            }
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

		fun runOnClickTask() = runDownloadOnClick()

		private fun runDownloadOnClick() {
			var book: BookTitleModel?
			val db = mShelfInstance!!
			val contentsId = this.contentsId
			// ファイル削除
			val storagePaths = CommonEnvironment.getStorageDirectories(db.context)
			// The files are deleted and the status is reset before the book is reread, so the
			// download starts from a clean state.
			BookFileHelper.getInstance(db.context).clearContentFile(contentsId, storagePaths as LinkedHashMap<String, OwnerType>)

			// ステータス変更
			db.resetDownloadState(contentsId)

			updateBookStatusShelfs(this.contentsId)

			try {
				// The book is read fresh from the database after the reset, rather than reusing an
				// earlier model.
				book = mShelfInstance!!.getBookTitle(this.contentsId)
				this@BSFragmentActivity.clickToDownload(book, iShelfId, downloadPlace)
			} catch (dbe: DatabaseException) {
				Logger2.logException(dbe)
			}

		}

		override fun onClick(di: DialogInterface, which: Int) {
			// The work is posted to the UI handler instead of running inside the dialog callback.
			mUiHandler!!.post { runDownloadOnClick() }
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
						&& (getCurFragment() !is FreeReadHistoryFragment)
					) {
						removeFreeReadingContents(book)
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
						BookFileHelper.deleteDownloadTmpFile(BookFileHelper.getExternalDownloadsDir(true), contentsId)
					} else {
						Logger2.error()
					}
					val internalDir = BookFileHelper.getInternalDownloadsDir(this@BSFragmentActivity)
					val externalDir = BookFileHelper.getExternalDownloadsDir(false)
					if (externalDir.equals(internalDir) == false) {
						val rootPath = CommonEnvironment.getShelfPreference(OwnerType.USER)
						if (rootPath != null) {
							val internalRootPath = CommonEnvironment.extractRootPath(internalDir.absolutePath)
							if (rootPath.equals(internalRootPath) == false) {
								bFileHelper = BookFileHelper.getInstance(this@BSFragmentActivity)
								if (contentsId != null && !"".equals(contentsId)) {
									BookFileHelper.deleteDownloadTmpFile(BookFileHelper.getInternalDownloadsDir(bFileHelper.context), contentsId)
								} else {
									Logger2.error()
								}
							}
							val externalRootPath = CommonEnvironment.extractRootPath(externalDir.absolutePath)
							if (rootPath.equals(externalRootPath) == false) {
								BookFileHelper.getInstance(this@BSFragmentActivity).clearDownloadTmpFile(contentsId)
							}
						}
					}
				} else {
					// For other owners, temporary files are removed before the downloads directory
					// is cleared.
					BookFileHelper.getInstance(this@BSFragmentActivity).clearDownloadTmpFile(contentsId)
					bFileHelper = BookFileHelper.getInstance(this@BSFragmentActivity)
					if (contentsId != null && !"".equals(contentsId)) {
						BookFileHelper.deleteDownloadTmpFile(BookFileHelper.getInternalDownloadsDir(bFileHelper.context), contentsId)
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

			BookApi.getInstance()
			BookApi.getSession()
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
					if(mOpenDlContents != null && mOpenDlContents?.equals(contentsId) == true){
						downloadSource = DownloadSource.STORE_READ
					}
					mDownloadInstance!!.startDownload(book, shelfId, downloadDirPath, downloadSource, downloadStartPlaceType, downloadScreenName)
					// Message code 2 carries the book, with arg1 set to the start-place ordinal
					// and arg2 set to the shelf id, for the download handler.
					var msg = DLhandler!!.obtainMessage(2,book)
					msg.arg1 =downloadStartPlaceType.ordinal
					msg.arg2 =shelfId
					DLhandler!!.sendMessage(msg)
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
				if(isSendViewerShelf(dlinfo!!.getTitleId())) {
					val intentAction = this@BSFragmentActivity.packageName + "ActionShelfToViewerShelf"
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
				if (isSendWebViewDialog(getWebViewDLId(dlinfo!!.getContentsId(),shelfId))){
					sendWebViewDwonloadStarted(contentsId, dlinfo!!.getTotalSize(), dlinfo!!.getProgressSize().toLong())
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
				ShelfKind.HOME_RECENT -> {
					bundle.putString("content_type", "normal")
					bundle.putString("select_from_home", "latest")
				}
				ShelfKind.HOME_RECENT_ADD -> {
					bundle.putString("content_type", "normal")
					bundle.putString("select_from_home", "newbook")
				}
				ShelfKind.HOME_RECOMMEND -> {
					bundle.putString("content_type", "sample")
					bundle.putString("select_from_home", "recommend")
				}
				else ->{
					if(shelfId == 6) {
						bundle.putString("content_type", "free")
						// The free-all source is omitted when the web-view download type is 3.
						if(mWebViewDLType != 3){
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
				AnalyticsTracker.getInstance().logEvent("download_content_recommend")
			} else if(shelfId == ShelfInfo.getInstance().getSampleShelfId()){
				// Sample downloads are counted only when the web-view download type is 2.
				if(mWebViewDLType == 2){
					AnalyticsTracker.getInstance().logEvent("download_content_sample")
				}
			} else if(shelfId == ShelfInfo.getInstance().getFreeReadingShelfId()){
				AnalyticsTracker.getInstance().logEvent("download_content_free_all")
			} else {
				when(place) {
					ShelfKind.HOME_RECENT_ADD -> {
						AnalyticsTracker.getInstance().logEvent("download_content_newbook")
					}
					else ->{
						AnalyticsTracker.getInstance().logEvent("download_content_normal")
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
			if(dlinfo != null && isSendViewerShelf(dlinfo!!.getTitleId())){
				val intentAction = this@BSFragmentActivity.packageName + "ActionShelfToViewerShelf"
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
			if (dlinfo != null && isSendWebViewDialog(getWebViewDLId(dlinfo!!.getContentsId()))){
				val intentAction = this@BSFragmentActivity.packageName + "ActionShelfToWebViewDownload"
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
				if(isSendViewerShelf(dlinfo!!.getTitleId())) {
					val intentAction = this@BSFragmentActivity.packageName + "ActionShelfToViewerShelf"
					val intent = Intent(intentAction)
					intent.putExtra("shelf_action", 4)
					val extras = Bundle()
					extras.putString("contents_id", contentsId)
					extras.putLong("byte", bytes)
					extras.putInt("download_start_place",place.ordinal)
					extras.putInt("download_shelf_id", shelfId)
					intent.putExtras(extras)
					sendBroadcast(intent)
				} else if (isSendWebViewDialog(getWebViewDLId(dlinfo!!.getContentsId(), shelfId))){
					val intentAction = this@BSFragmentActivity.packageName + "ActionShelfToWebViewDownload"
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

    // 本棚ロック認証リスナークラス
    inner class OpenContentsLockCertifiedListener : LockShelfListener {
        private var mIndex = 0

        constructor(p_index: Int) {
            mIndex = p_index
        }

        override fun onNotifySuccess() {
            // Shelf data is rebuilt and the shelf fragment shown while the device lock is held;
            // the follow-up action for mIndex runs after the lock is released.
            DeviceUtil.beginDeviceLock()

            restructShelfInfo()
            updateShelfFragment()
            // 本棚に遷移する
            changeShelfFragment(1)
            DeviceUtil.endDeviceLock()

            // Indexes 0 and 1 only open contents, 2 also refreshes the shelf, and 3 downloads the
            // ordered group; any other index does nothing after the shelf switch.
            when (mIndex) {
                0, 1 ->

                    // コンテンツを表示する
                    startOpenContents()

                2 -> {
                    // コンテンツを表示する
                    startOpenContents()

                    refreshShelf()
                }

                3 -> {
                    // コンテンツをダウンロードする
                    startMultipleDownload(mOrderGroup)

                    // 古い変数情報をクリアする
                    mPrimary = ShelfOrigin.NONE
                    mOrderGroup = null

                    refreshShelf()
                }
            }
        }

        override fun onNotifyCancel() {
            // On cancel only index 3 leaves pending state, the primary origin and order group,
            // which must be dropped so a later unlock does not reuse them.
            when (mIndex) {
                3 -> {
                    // 古い変数情報をクリアする
                    mPrimary = ShelfOrigin.NONE
                    mOrderGroup = null
                }
            }
        }
    }

    // コンテンツ全削除用スレッドクラス
    inner class RemoveAllContentsThread : Thread() {
        internal var NON_EXCEPTION = 0
        internal var HAPPENED_EXCEPTION = 1
        internal var toastID = "BSFragmentActivity"

        override fun run() {
            // Any exception during reset or deletion maps to HAPPENED_EXCEPTION; the handler then
            // shows a write error instead of the completion toast.
            var errorCode = NON_EXCEPTION

            // 処理中メッセージを表示する
            ToastManager.getInstance().show(
                this@BSFragmentActivity.getString(
                    R.string.la_remove_all_contents
                ), toastID, getShelfToastView()
            )
            try {
                // If interrupted before starting, the thread returns without messaging the
                // handler, so the progress toast is not cancelled and the screen is not unlocked
                // here.
                if (this.isInterrupted) {
                    return
                }

                // Download status is reset before files are removed, so a failure partway through
                // still leaves the records marked as not downloaded.
                BookDatabase.getInstance().resetDownloadStatus()
                // 本文データファイルを全て削除
                BookFileHelper.getInstance(this@BSFragmentActivity).clearCopFile()
                // ダウンロード途中のファイルを全て削除
                BookFileHelper.getInstance(this@BSFragmentActivity).clearDownloadFile()
            } catch (e: Exception) {
                errorCode = HAPPENED_EXCEPTION
            }

            val msg = Message()
            msg.what = errorCode
            removeAllContentsMessageHandler.sendMessage(msg)
        }


        // コンテンツ全削除のメッセージハンドラクラス
        private val removeAllContentsMessageHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // The progress toast is cancelled by the same id it was shown with, before the
                // result toast appears.
                ToastManager.getInstance().hide(toastID)

                if (msg.what == HAPPENED_EXCEPTION) {
                    ToastManager.getInstance().showDuration(
                        this@BSFragmentActivity.getString(R.string.la_error_db_not_write),
                        false,
                        2000
                    )
                } else {
                    ToastManager.getInstance().showDuration(
                        this@BSFragmentActivity.getString(R.string.la_completed_download),
                        false,
                        2000
                    )
                }

                refreshShelf()
                // The screen is unlocked only after the shelf refresh, on both the error and
                // success paths.
                unlockScreen()
            }
        }
    }

    inner class RemoveFreeReadingThread(
        private val mHandler: Handler,
        private val mBook: BookTitleModel
    ) : Thread() {

        override fun run() {
            // The message is sent even when a database or server error was logged, so the handler
            // always clears this contents ID from the running threads.
            val message = Message.obtain()
            try {
                // A book with no purchase date has its storage prepared and shelf data updated
                // before the free reading entry is deleted.
                if (this.mBook.purchaseDate == null) {
                    AppPaths.deleteBookFiles(mBook, baseContext)
                    mShelfInstance!!.updateShelfData(this.mBook.contentsID)
                }
                mShelfInstance!!.deleteFreeReading(this.mBook.titleID, this.mBook.volNo!!)
            } catch (e: DatabaseException) {
                Logger2.logError(e)
            } catch (e: ServerException) {
                Logger2.logError(e)
            }

            mHandler.sendMessage(message)
        }
    }

    /** 試読ライブラリをダウンロード済みから削除するハンドラクラス  */
    inner class RemoveFreeReadingHandler(contentsID: String) : Handler() {

        private val mContentsID: String

        init {
            this.mContentsID = contentsID
        }

        override fun handleMessage(message: Message) {
            val threads = mRemoveFreeReadingThread
            // Removing this contents ID lets a new free reading removal start for the same book.
            threads?.remove(this.mContentsID)
        }
    }

    // 選択したコンテンツから削除用スレッドクラス
    inner class RemoveContentsThread(
        books: ArrayList<BookTitleModelSmall>,
        private val mIsRemoveThumb: Boolean
    ) : Thread() {
        private val mBooks: ArrayList<BookTitleModelSmall>

        init {
            // The list is copied so that later changes to the caller's list do not affect this
            // thread's iteration.
            this.mBooks = ArrayList(books)
        }

        override fun run() {

            val dirs = CommonEnvironment.getStorageDirectories(this@BSFragmentActivity)

            val it = this.mBooks.iterator()
            while (it.hasNext()) {
                // Interruption is checked before each book; returning early skips the completion
                // message to the remove handler.
                if (this.isInterrupted) {
                    return
                }

                val book = it.next()
                // ダウンローロード完了しているものが対象
                if (BookDatabase.getInstance()
                        .isStatusNormal(book.titleID, book.volNo)
                ) {
                    BookFileHelper.getInstance(this@BSFragmentActivity).clearContentFile(book.contentsID,
                        dirs as LinkedHashMap<String, OwnerType>
                    )
                    // A database error in the thumbnail step is swallowed, so the loop goes on to
                    // the next book.
                    if (mIsRemoveThumb) {
                        try {
                            // クラウドに本が残っていたらサムネイルも削除
                            if (BookDatabase.getInstance()
                                    .isKept(book.titleID, book.volNo)
                            ) {
                                BookFileHelper.getInstance(this@BSFragmentActivity)
                                BookFileHelper.deleteThumbnail(book.imageURL!!)
                            }
                        } catch (e: DatabaseException) {
                        }

                    }
                }
            }

            // Sent once after every book has been handled, and not sent when the loop was
            // interrupted.
            mRemoveContentsHandler!!.sendEmptyMessage(0)
        }
    }

    // 本のダウンロード完了をサーバーに通知するスレッドクラス
    inner class downloadCompleteRecThread(
        private var contentsId: String,
        private var shelfId: Int
    ) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {

            var model: DownloadCompleteRecModel? = null
            try {
                model = downloadCompleteRecToServer(contentsId, shelfId)
                // The log sequence is stored only when the server returned a non-empty value;
                // errors are logged and the task returns null.
                if (model != null && !StringUtil.isEmpty(model!!.logSequence)) {

                    model!!.logSequence
                    Logger2.logInfo()
                    BookDatabase.getInstance()
                        .updateLogSequence(contentsId, model.logSequence)
                }
            } catch (e: ServiceException) {
                Logger2.logError(e)
            } catch (e: ApiException) {
                Logger2.logError(e)
            } catch (e: DatabaseException) {
                Logger2.logError(e)
            }

            return null
        }
    }

    // ダウンロードスレッド終了処理スレッドクラス
    inner class endDownloadThread(
        private var contentsID: String?,
        internal var downloadStartPlace: ShelfKind,
        private var shelfId: Int
    ) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void): Void? {
            var downloadInfo: DownloadInfo? = null
            var finishHandler: Handler? = null

            // The lock on mDownloads covers only the lookup; the finish handler is messaged
            // outside it, so the handler never runs while the list is held.
            synchronized(this@BSFragmentActivity.mDownloads) {
                val it = this@BSFragmentActivity.mDownloads.iterator()
                while (it.hasNext()) {
                    val info = it.next()
                    if (this.contentsID == info.contentsId) {
                        downloadInfo = info
                        finishHandler = info.finishHandler
                        break
                    }
                }

            }

            // When no entry in mDownloads matches contentsID, no finish message is sent, but the
            // listener is still removed below.
            if (finishHandler != null) {
                val msg = finishHandler!!.obtainMessage()
                val b = Bundle()
                b.putString("contents_id", this.contentsID)
                // The start place travels as its enum ordinal, so reordering ShelfKind changes
                // what receivers decode.
                b.putInt("download_start_place", this.downloadStartPlace.ordinal)
                b.putInt("download_shelf_id", this.shelfId)
                msg.data = b
                finishHandler!!.sendMessage(msg)
            }

            if(downloadInfo != null) {
                // The viewer shelf broadcast takes priority; the web view dialog is told only when
                // the viewer shelf does not need the notice.
                if (isSendViewerShelf(downloadInfo!!.titleId) == true) {
                    // ダウンロード完了をコンテンツビューワー本棚ビューに通知を送る
                    val Viewer_ACTION = "ActionShelfToViewerShelf"
                    val intent =
                        Intent(this@BSFragmentActivity.packageName + Viewer_ACTION)
                    intent.putExtra(
                        "shelf_action",
                        5
                    )
                    val bundle = Bundle()
                    bundle.putString("contents_id", this.contentsID)
                    bundle.putInt("download_start_place", this.downloadStartPlace.ordinal)
                    bundle.putInt("download_shelf_id", this.shelfId)
                    intent.putExtras(bundle)
                    sendBroadcast(intent)
                }
                else if (isSendWebViewDialog(getWebViewDLId(downloadInfo!!.contentsId, shelfId)) == true) {
                    sendWebViewDwonloadCompleted(this.contentsID!!)
                }
            }

            try {
                // The listener is removed on every path, even when no download entry was found.
                DownloadManager.removeListener(this.contentsID!!)
            } catch (e: DownloadException) {
                Logger2.logError(e)
            }

            return null
        }
    }

    // その他メニューリストのクリック処理用リスナー
    inner class otherMenuListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {

            // The indexes follow the order of the other menu list; other values are ignored.
            when (which) {
                0 // ヘルプ
                -> openHelp()

                1 // ライセンス
                -> showWebHelp(WEB_HELP.WEB_HELP_LICENSE)

                2 // プライバシーポリシー
                -> showWebHelp(WEB_HELP.WEB_HELP_PRIVACY_POLICY)
                3 -> showWebHelp(WEB_HELP.WEB_HELP_COOKIE_POLICY)

                4 // お問い合わせ
                -> showWebHelp(WEB_HELP.WEB_HELP_CONTACT)

                else -> {
                }
            }
        }
    }
}

// シェルフ同期タスクの定数
const val SYNC_NO_NEED: Int = 0

const val SYNC_USE_CLOUD: Int = 1

const val SYNC_USE_DEVICE: Int = 2

const val SYNC_BY_CHOICE: Int = 3

const val SYNC_BY_AUTO: Int = 4

const val SYNC_BY_UPDATE_DB: Int = 5

/** 状態 Default  */
const val STATE_DEFAULT: Int = 0

/** 状態 Notification  */
const val STATE_NOTIFICATION: Int = 1

/** 状態 Inquiry  */
const val STATE_SYNC_INQUIRY: Int = 2

/** 状態 Synchronizing  */
const val STATE_SYNCHRONIZE: Int = 3

/** 状態 Get Recommend and Freereading  */
const val STATE_GET_RECOMMEND_FREEREADING: Int = 4

/** 状態 Confirm  */
const val STATE_CONFIRM: Int = 5

/** 状態 Inquiry Suspend  */
const val STATE_SYNC_SUSPEND_INQUIRY: Int = 6

/** 状態 Synchronize Suspend  */
const val STATE_SUSPEND_SYNCHRONIZE: Int = 7

/** 状態 End  */
const val STATE_SYNC_END: Int = 8

/** 状態 Inquiry Suspend No Toast  */
const val STATE_SYNC_SUSPEND_INQUIRY_NO_TOAST: Int = 9

/** 状態 Synchronize Suspend No Toast  */
const val STATE_SUSPEND_SYNCHRONIZE_NO_TOAST: Int = 10

const val STATE_SYNC_BY_UPDATE_RECENTLY_READ: Int = 11

const val STATE_SYNC_BY_DELETE_RECENTLY_READ: Int = 12

/** 状態 End No Toast  */
const val STATE_SYNC_END_NO_TOAST: Int = 13

/** 状態 End Error  */
const val STATE_SYNC_END_ERROR: Int = 14

/** 状態 End  */
const val STATE_SYNC_END_RECENTLY_READ: Int = 15

/** 状態 DELETE END  */
const val STATE_SYNC_END_DELETE_RECENTLY_READ: Int = 16

/** トリガー Default  */
const val TRIGGER_DEFAULT: Int = 0

/** トリガー Start  */
const val TRIGGER_START: Int = 1

/** トリガー Menu  */
const val TRIGGER_MENU: Int = 2

/** トリガー Pull  */
const val TRIGGER_PULL: Int = 3

/** トリガー Config  */
const val TRIGGER_CONFIG: Int = 5

/** トリガー End  */
const val TRIGGER_END: Int = 6

/** トリガー FirstBoot  */
const val TRIGGER_FIRST_BOOT: Int = 7

/** トリガー AccountChanged  */
const val TRIGGER_ACOUNT_CHANGED: Int = 8

/** トリガー ConnectErrButton  */
const val TRIGGER_CONNECT_ERR_BUTTON: Int = 9

/** トリガー ContentsAcquisition  */
const val TRIGGER_CONTENTS_ACQUISITION: Int = 10

/** トリガー PowerSuspend  */
const val TRIGGER_POWER_SUSPEND: Int = 11

const val TRIGGER_UPDATE_RECENTLY_READ: Int = 12

const val TRIGGER_DELETE_RECENTLY_READ: Int = 13

/** トリガー ReSync  */
const val TRIGGER_RESYNC: Int = 14

/** 正常  */
const val RESULT_SUCCESS: Int = 0

/** キャンセル  */
const val RESULT_CANCEL: Int = 1

/** エラー  */
const val RESULT_FAIL: Int = 2

/**
 * The RESP values 1, 2 and 4 are distinct bits, so they can be combined in mRespBit; for example,
 * sync plus recommend gives 5.
 */
private const val RESP_DEFAULT = 0

private const val RESP_SYNC = 1

private const val RESP_FREEREADING = 2

private const val RESP_RECOMMEND = 4

private const val RESP_FAIL_SHIFT = 3

/** Latest Version  */
private const val LATEST_VER = "0"

/** Upateable level 0 : Force  */
private const val UPDATE_LV_FORCE = "0"

/** Upateable level 1 : Warning  */
private const val UPDATE_LV_WARNING = "1"

/** Upateable level 2 : Any  */
private const val UPDATE_LV_ANY = "2"
