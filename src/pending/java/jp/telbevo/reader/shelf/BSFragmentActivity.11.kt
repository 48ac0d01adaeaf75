package jp.telbevo.reader.shelf

import K1.ViewCompat
import S6.DownloadShelf
import S6.MarlinManager
import S6.LinkType
import S6.BookController
import S6.BLPreferenceManager
import S6.PreferenceKey
import S6.CommonEnvironment
import Y6.CommonDialog
import Y6.ArrayDialog
import Y6.MessageDialog
import Y6.HtmlDialog
import Y6.InformationDialog
import Y6.ListDialog
import Y6.SyncProgressDialog
import Y6.LockScreenDialog
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import c7.DatabaseException
import app.display.PermissionChecker
import app.display.PermissionResult
import app.display.Logger
import g3.LocalBroadcastRegistrar
import app.guidance.GuidanceManager
import app.afterreading.DelegateViewer
import app.afterreading.ViewerAnimationListener
import app.startup.ShelfOrigin
import j.ActivityContext
import app.prefs.DownloadSettings
import java.util.HashMap
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookShelfModel
import jp.telbevo.reader.model.BookTitleModel
import app.webpage.CompletionState
import app.webpage.ProductStore
import o7.ToastManager
import o8.IntentActionKey
import app.editmode.DoubleBackToExitDelegate

class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {

    private var mDelegateViewer: DelegateViewer? = null
    protected var mSyncProgressDialog: SyncProgressDialog? = null
    private var mLockScreen: LockScreenDialog? = null
    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mOrderGroup: String? = null
    private var mStoreUrl: String? = null
    protected var mViewMode: STATUS? = null
    protected var mSelectViewMode: Int = 0
    private var mStoreState: CompletionState? = null
    protected var mConfirmDialog: CommonDialog? = null
    protected var mErrorDialog: MessageDialog? = null
    private lateinit var mAdapter: TitleFragmentAdapter
    private lateinit var mIndicator: PageIndicator
    private var mReceiver: BroadcastReceiver? = null
    private lateinit var mShelfInstance: BookController
    private var mShelfUniqueKey: Long = 0
    private lateinit var mDetail : ProductStore 
    private var mPrimary: ShelfOrigin? = null
    private var mPostVersionUpDialogRunnable: Runnable? = null
    private var mPostNoticeDialogRunnable: Runnable? = null
    private var mPostReleaseNoteDialogRunnable: Runnable? = null
    private var mPostSelectUseDataDialogRunnable: Runnable? = null
    private var mPostCallBackWebViewRunnable: Runnable? = null
    private var mPostCopySampleShelfRunnable: Runnable? = null

    protected var mListDialog: ListDialog? = null
    protected var mInformationDialog: InformationDialog? = null
    protected var mHtmlDialog: HtmlDialog? = null
    private var mPostSocialShareDialogRunnable: Runnable? = null
    private var isFirstGuidance: Boolean = false
    private var mPostNetworkErrorDialogRunnable: Runnable? = null
    private var startViewerToViewer: Int = 0
    var mContentsHandler: Handler? = null

    protected var mBinBFormatChangeConfirmDialog: CommonDialog? = null
    private var mCallBackUrl: String? = null
    private var isStartToStoreCallBack: Boolean = false
    private var mOneTimeTokenStatus: String? = null
    private var mStartPushShelfId: Int = 0
    var mRemoveContentsThread: Thread? = null
    private var mIsRestart: Boolean = false

    private val getContentsHandler: Runnable? = null

    protected lateinit var mDownloadInstance: DownloadShelf
    private lateinit var mShelfInfo: ShelfInfo
    private lateinit var mSyncTask: ShelfSyncTask

    private var mUiHandler: Handler? = null
    private var mShelfToastView: ViewGroup? = null
    private lateinit var doubleBackToExitDelegate: DoubleBackToExitDelegate
    private var isStartToStore: Boolean = false
    private var isOpenContentsAfterEndSync: Boolean = false
    private var mCurrentShelfIdx: Int = 0
    private var mPostRefreshShelfRunnable: Runnable? = null
    private var mPostRefreshShelFragmentfRunnable: Runnable? = null
    private var mPostRefreshRecentShelf: Runnable? = null
    private var mPostRefreshOblaVel: Runnable? = null
    private var mPostRefreshLockShelFragmentfRunnable: Runnable? = null
    private var mPostRefreshShelLocalPushRunnable: Runnable? = null
    protected var mArrayDialog: ArrayDialog? = null

    enum class STATUS {
        SHELF_VIEW_MODE_SHELF,
        SHELF_VIEW_MODE_LIST
    }

    /**
     * Previous and next buttons step the pager by one page with animation, within 0 to count - 1,
     * and only while the pager is enabled; any other view id is logged as an error.
     */
    inner class TitleDirectionListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (mPager.isEnabled && v != null) {
                val direction = v.id
                val page = mPager.currentItem
                if (direction == R.id.viewer_previous) {
                    if (page > 0) {
                        mPager.setCurrentItem(page - 1, true)
                    }
                } else if (direction == R.id.viewer_next) {
                    if (page < mAdapter.count - 1) {
                        mPager.setCurrentItem(page + 1, true)
                    }
                } else {
                    Logger.logE()
                }
            }
        }
    }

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

            doubleBackToExitDelegate = DoubleBackToExitDelegate(this, DoubleBackToExitListener())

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

            mDetail = ProductStore()
            mShelfInstance = BookController.getInstance()
            if (mViewMode == null) {
                mSelectViewMode = BLPreferenceManager.getInstance().getInt("select_view_mode", 0, PreferenceKey.SHELF_PREFERNCE)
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
            mPager.setAdapter(mAdapter)
            mPager.setOnPageMoveListener(this)
            // With an offscreen page limit of 2, up to two pages on each side of the current page
            // stay alive.
            mPager.setOffscreenPageLimit(2)

            mIndicator = findViewById<TitlePageIndicator>(R.id.titles)
            mIndicator.setViewPager(mPager)
            // This sets the restored or default page first; a download-shelf or sample-shelf start
            // moves the pager again below.
            mPager.setCurrentItem(indexShelf)
            // -1 means no page was shown before, so the first page move is not taken as coming
            // from an earlier page.
            mPager.setBeforeIndex(-1)

            if (mPrimary == ShelfOrigin.DOWNLOAD_SHELF) {
                val shelf: BookShelfModel?
                var title: BookTitleModel? = null
                try {
                    if ((mTitleID != null) && (mVolNo != null)) {
                        shelf = mShelfInstance.getShelfForTitleVolume(mTitleID, mVolNo, false)
                        title = mShelfInstance.findTitle(mTitleID, mVolNo, false)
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

                    mPager.setCurrentItem(mCurrentShelfIdx)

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
                mPager.setCurrentItem(mCurrentShelfIdx)
            } else if (mPrimary == ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF) {
                // For multiple downloads the contents are opened only after the sync ends, and the
                // current page is left unchanged.
                isOpenContentsAfterEndSync = true
            }

            val prevButton = findViewById<ImageButton>(R.id.viewer_previous)
            val nextButton = findViewById<ImageButton>(R.id.viewer_next)
            val listener = TitleDirectionListener()
            prevButton.setOnClickListener(listener)
            nextButton.setOnClickListener(listener)
            // The indicator receives the same buttons so it can control them;
            // TitleDirectionListener handles the clicks for both.
            mIndicator.setLeftButton(prevButton)
            mIndicator.setRightButton(nextButton)

            mReceiver = ShelfReceiver(this)

            val intentFilterMap = object : HashMap<IntentActionKey, String?>() {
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
            mDownloadInstance = DownloadShelf.getInstance()
            // All downloads are cancelled first and then resumed, so download state is rebuilt for
            // this activity instance.
            mDownloadInstance.cancelAllDownload(this)
            mDownloadInstance.resumeDownloading()
            // The shared environment points at this activity from here on; releaseReferences is
            // called after super.onDestroy.
            CommonEnvironment.activity = this
            if (needSave) {
                openContentsFromBrowser()
            }

        } catch (se: SecurityException) {
            se.toString()
        }
        // This also runs after the permission early return, since that return is inside the try
        // block.
        supportFragmentManager.n.add(ActivityHolder(this))

        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, ShelfCallbackDelegate(this))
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

            ToastManager.getInstance().clear()

            unregisterSyncListener()
            if (mDelegateViewer != null) {
                mDelegateViewer!!.openViewerListener = null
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
                if (mPostRefreshOblaVel != null) {
                    mUiHandler!!.removeCallbacks(mPostRefreshOblaVel!!)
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
                    Logger.logException(e)
                }

                mRemoveContentsThread = null
            }
            super.onDestroy()
            // References are released after super.onDestroy has returned.
            releaseReferences()

        } catch (se: SecurityException) {
        }

    }

    companion object {
        @JvmField
        val ACTION_ACOUNTCHANGE = BSFragmentActivity::class.java!!.getPackage().name + " acount change"
        /**
         * The pager sits in the companion object, so a single pager reference is shared by all
         * instances and is replaced by whichever instance runs onCreate last.
         */
        private lateinit var mPager: BSFragmentViewPager
    }
}
