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

import acquisition.ContentsAcquisitionContract
import oblavel.OblaVelMainFragment
import base.ActivityContext
import toast.ToastManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookmarkModel
import jp.telbevo.reader.model.MarkerModel
import jp.telbevo.reader.model.ProductDetailModel

class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {
    enum class GROUP_ACTION {
        DEFAULT,
        OPEN,
        CLOSE,
        ANOTHER,
        ANOTHER_SHELF
    }

    // UI更新用ハンドラ
    private var mUiHandler: Handler? = null
    /**
     * Message codes for DLhandler; 2 starts the progress display, 3 clears it.
     */
    private val SHOW_PROGRESS_DOWNLOAD = 2
    private val CLEAR_PROGRESS_DOWNLOAD = 3

    // 最初の同期まで待つ
    private var mNeedFirstSync = false
    private var mSuspendToast = false

    // ビューアー開始可能か？(ビューアー起動中の起動を許さない)
    private var mIsViewerReady = true

    protected var mSelectViewMode = 0
    protected var mSelectedViewModeIdx = 0
    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mOrderGroup: String? = null
    private var mTopInTaskAction = false

    // (てきすと)ダウンロード開始フラグ、2重ダウンロード抑止用
    private var mOpenDlContents: String? = null

    // Push受信時のShelfId
    private var mStartPushShelfId = -1

    // ローカルPush受信時のShelfId
    private var mPushShelfIdfromDB = 0

    // 現在表示中のシェルフのインデックス
    private var mCurrentShelfIdx = 0

    private var mShelfInfo: ShelfInfo? = null

    private var mIsEndSearchShelf = false

    var maxContentsErrorDialog: MessageDialog? = null

    private var mPagerIndex = 0

    // フラグメントリスト
    private var mFragmentStack: ArrayList<BSFragment>? = ArrayList()

    protected var mDownloads = ArrayList<DownloadInfo>()
    protected var mDownloadTotalSize: Long = 0
    protected var mDownloadBooks = ArrayList<BookTitleModel>()
    protected var mDownloadShelfId = ArrayList<Int>()

    // ダウンロード中情報保存
    protected var mDownloadInstance: DownloadManager? = null
    private var downlodingModel: BookTitleModel? = null
    protected var mDownloadingFileSize = ArrayList<Long>()

    // コンテンツ取得スレッドハンドラ
    var mContentsHandler: Handler? = Handler()

    private var mContentsAcquisition = false
    private val contentsAcquisitionRepository: ContentsAcquisitionContract =
        android.support.v4.media.session.a_2.L(ContentsAcquisitionContract::class.java) as ContentsAcquisitionContract

    /**
     * -1 means no page move is in progress.
     */
    private var mMovingPageIdx = -1

    private var mReadSampleContents: ViewerBook? = null
    private var mNeedRefreshShelfForStackFragment = false

    private var mStartSync = false

    private var mKeyEnabled = true

    private var mTouchEnabled = true

    private var mDelegateViewer: DelegateViewer? = null

    private var mExecuteContentsId = ""

    private var mIsMoveNext = true

    private var isRequestAction = false

    private var mDetailModel: ProductDetailModel? = null

    private var mDetail: ProductDetailFetcher? = null

    private var isStartForBrowserForDL = false

    private var isOpenContentsAfterEndSync = false

    private var isFirstGuidance = false

    protected var mArrayDialog: DialogQueue? = null

    // 初回起動フラグ
    private var mStartUp = true

    // [Bookshelf] / [Storeshelf] のボタン選択状態
    private var mBookshelfActiveFlg = true

    private var isFormatChangeDialog = false

    // フォーマット変更のダイアログを選択したあとに、次に選択した本を開く、フラグ
    private var isStartNextBook = false

    var mIsScreenOn = true

    // ビューワー起動カウント
    private var startViewerToViewer = 0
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

    private var mWebViewDLId: String? = null
    private var mWebViewDLType: Int = 0

    // ホームシェルフチュートリアルフラグ
    private var mOblaVelTutorial: Boolean = false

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

    private var mFirebaseScreenName: String? = null

    private var mSyncProgressHandler: Handler? = null
    private var mSyncProgressRunnable: Runnable? = null
    private var mDispWidth = 0

    private var mLockScreenFragment: LockScreenFragment? = null
    private var mNativeAfterReading = false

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

    private var mPostRefreshShelFragmentfRunnable: Runnable? = Runnable {refreshShelFragment()}

    private var mPostRefreshRecentShelf: Runnable? = Runnable {updateRecentBooks()}

    private var mPostRefreshOblaVel: Runnable? = Runnable {
        val pagerAdapter = adapter
        if (pagerAdapter != null) {
            for (i in 0 until pagerAdapter.count) {
                // Stops at the first OblaVelMainFragment found; any later home shelf page in the
                // adapter is not refreshed.
                val baseFragment: BSFragment? = pagerAdapter.getItem(i) as BSFragment?
                if (baseFragment != null && baseFragment is OblaVelMainFragment) {
                    baseFragment.updateHomeBooksAll()
                    break
                }
            }
        }
    }

    private var mPostRefreshLockShelFragmentfRunnable: Runnable? = Runnable {refreshLockShelFragment()}

    private var mPostRefreshShelLocalPushRunnable: Runnable? = Runnable {refreshShelfLocalPush()}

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
            this@BSFragmentActivity.openDownloadContents(mDownloadShelfId[0])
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
                        if (checkSendViewerShelf(contents.titleID) == true) {
                            val downloadAction = com.google.android.gms.internal.measurement.a_2.r(
                                    this@BSFragmentActivity, StringBuilder(), "ActionShelfToViewerShelf")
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
                        } else if (checkSendWebViewDialog(getWebViewDLId(contents.contentsID, msg.arg2))){
                            val downloadAction = com.google.android.gms.internal.measurement.a_2.r(
                                    this@BSFragmentActivity, StringBuilder(), "ActionShelfToWebViewDownload")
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
                    val pagePool = adapter!!.getOffScreenItems(getPos, BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL)
                    if (pagePool != null) {
                        for (fragment in pagePool) {
                            if (fragment is OblaVelMainFragment) {
                                val homeFragment = fragment as OblaVelMainFragment
                                if (homeFragment.isRecentBook(contents!!.contentsID)
                                        || homeFragment.isRecentAddBook(contents!!.contentsID)) {
                                    (fragment as AbstractBSBaseFragment).clearDownloadProgress(contents!!.contentsID)
                                }
                            }
                        }
                    }

                    if (contents != null && checkSendViewerShelf(contents!!.titleID) == true) {
                        val downloadAction = com.google.android.gms.internal.measurement.a_2.r(
                                this@BSFragmentActivity, StringBuilder(), "ActionShelfToViewerShelf")
                        val it = Intent(downloadAction)
                        it.putExtra("shelf_action", 2)
                        val b = Bundle()
                        b.putString("contents_id", contents!!.contentsID)
                        b.putInt("download_shelf_id", msg.arg2)
                        it.putExtras(b)
                        sendBroadcast(it)
                    } else if (contents != null && checkSendWebViewDialog(getWebViewDLId(contents!!.contentsID))) {
                        val downloadAction = com.google.android.gms.internal.measurement.a_2.r(
                                this@BSFragmentActivity, StringBuilder(), "ActionShelfToWebViewDownload")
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
            ToastManager.getInstance().showToast(getString(R.string.remove_contents_end), false, 2000)
        }
    }
}
