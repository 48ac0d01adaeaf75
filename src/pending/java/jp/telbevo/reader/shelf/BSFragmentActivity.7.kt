package jp.telbevo.reader.shelf

import android.content.DialogInterface
import android.os.Handler
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewTreeObserver
import app.afterreading.ShelfCategory
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerBook
import app.database.DatabaseException
import app.dialog.DialogQueue
import app.dialog.DialogType
import app.display.DateUtil
import app.display.DeviceUtil
import app.display.Logger2
import app.display.StringUtil
import oblavel.OblaVelMainFragment
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.DownloadSettings
import app.prefs.HistoryAcquisition
import app.prefs.ShelfRebuildState
import app.prefs.ShelfState
import app.report.ErrorReporter
import app.startup.ShelfOrigin
import app.storage.ApiRequest
import app.storage.BLPreferenceManager
import app.storage.BookDatabase
import app.storage.DownloadManager
import app.storage.ListScope
import app.storage.PreferenceKey
import app.storage.ShelfKind
import app.storage.StoreApi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.telbevo.reader.R
import jp.telbevo.reader.control.helper.ApiHttpClient
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.model.UserPropertyModel
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.PatternSyntaxException

open class BSFragmentActivity : j.k(),
        ViewerAnimationListener,
        OnPageMoveListener,
        OnEventsFromFragmentListener {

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
                                val width = DeviceUtil.getWindowWidth(this@BSFragmentActivity)
                                getDispWidth(this@BSFragmentActivity)

                                Logger2.logLine()
                                Logger2.logLine()
                                // A zero stored width means no earlier layout was recorded, so the
                                // first pass only stores the width; a refresh runs only when a
                                // recorded width differs from the current one.
                                if (getDispWidth(this@BSFragmentActivity) != 0 && width != getDispWidth(this@BSFragmentActivity)) {
                                    Logger2.logLine()
                                    val curfrag = getCurFragment()
                                    if (curfrag is OblaVelMainFragment) {
                                        curfrag.updateDisplayNow()
                                    } else if (curfrag is FreeBookInstructionFragment) {
                                        curfrag.updateDisplayNow()
                                    } else {
                                        curfrag.onRefresh()
                                    }
                                    postRefreshNeighborShelf()
                                }
                                setDispWidth(width, this@BSFragmentActivity)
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
        if (mPager.currentItem != 1) {
            rtn = true
            mBackToHomeAnimation.run()
        }

        return rtn
    }

    fun canStartViewer(): Boolean {
        return mCanStartViewer
    }

    fun checkDownloadContents() {

        if (0 < DownloadManager.getDownloadingIds().size) {
            val request = ApiRequest()
            if (isExistDisposables(request)) {
                ShelfUtil.cancelAllContentsDownload()
            }
        }
    }

    fun checkMaxContents(): Boolean {

        if (Logger2.isDebug) {
            Logger2.d()
        }

        var maxContent = false
        var upper5000 = false
        var countsMap: HashMap<Int, Int>? = null
        try {
            // A database failure leaves countsMap null, so no shelf is treated as over the limit
            // and the check passes.
            countsMap = BookDatabase.getInstance().countContentsPerShelf(ListScope.LIST_OVER_5000)
        } catch (e: DatabaseException) {
            if (Logger2.isDebug) {
                Logger2.d()
            }
        }
        if (countsMap != null) {
            // The first non-sample shelf over the limit ends the scan; a sample shelf over the
            // limit only sets upper5000 and the scan continues.
            for ((key, value) in countsMap) {
                if (value > 5000) {
                    if (key == mShelfInfo.sampleShelfId) {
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
            request: ApiRequest,
            listener: DialogInterface.OnDismissListener
    ): DialogQueue? {

        var dialogQueue: DialogQueue? = null
        try {
            request.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS
            StoreApi.getInstance()
            val model = StoreApi.fetchNotifications(request)

            // When the request is flagged ready the response error code is reported and no dialogs
            // are built; response is assumed non-null in that case.
            if (request.ready) {
                ErrorReporter.reportError(request.response!!.errorCode)
            } else

                if (null != model && null != model.getNotificationItem() && 0 < model.getNotificationItem().size) {

                    dialogQueue = DialogQueue()
                    dialogQueue.dialogs = ArrayList()
                    dialogQueue.dismissListener = listener
                    val items = model.getNotificationItem()

                    for (i in items.indices) {
                        val item = items[i]
                        val start = item.noteDate
                        val end = item.noteEndDate
                        if (DateUtil.isWithinRange(start, end)) {
                            dialogQueue.enqueue(this, DialogType.INFORMATION, item.noteTitle, item.noteComment)
                        }
                    }
                }
        } catch (e: Exception) {
            Logger2.dumpStackTrace(e)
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
                    DeviceUtil.getOnlineState(this))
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

            FirebaseCrashlytics.getInstance().setCustomKey("exception", e.message)



            // The owner and user agent are read before and after loadOwner so the report shows the
            // in-memory values next to the stored ones.
            val settingsManager = DownloadSettings.instance
            val saveLocationInMemoryOnly = settingsManager.owner
            val savePathInMemoryOnly = settingsManager.userAgent
            settingsManager.loadOwner(this)
            val saveLocationAfterLoad = settingsManager.owner
            val savePathAfterLoad = BLPreferenceManager.getInstance().getString(getString(R.string.key_book_save_path), settingsManager.userAgent, PreferenceKey.SHELF_PREFERNCE)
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
                    DeviceUtil.getOnlineState(this))
            FirebaseCrashlytics.getInstance().setCustomKey("net",
                    DeviceUtil.getNetworkType(this))

            FirebaseCrashlytics.getInstance().setCustomKey("exception", e.message)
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
            BookTitleModelSmall.Status.STATUS_NORMAL -> {
                // Only the first download from extension 0 moves it to 2 and clears the first-user
                // flag; later downloads leave it alone.
                if (fus.firstUserExtension == 0) {
                    fus.setFirstUserExtension(2)
                    fus.clearFirstUser()
                }
            }
            BookTitleModelSmall.Status.STATUS_DOWNLOAD_COMPLETE -> {
                fus.finishFirstUser()
            }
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
            BookTitleModelSmall.Status.STATUS_NORMAL -> if (fus.loginUserExt == 0) {
                fus.setLoginUserExt(1)
                eventLoginUserTracker("PromotionShelf", "DL", fus)
            }
            BookTitleModelSmall.Status.STATUS_DOWNLOAD_COMPLETE -> {
                fus.setLoginUserExt(2)
                eventLoginUserTracker("PromotionShelf", "view", fus)
            }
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

        val info = AccountInfo.instance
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

    private lateinit var mBackToHomeAnimation: BackToHomeAnimation

    private lateinit var mPrimary: ShelfOrigin
    private var mCanStartViewer = true

    private lateinit var mTitleID: String
    private lateinit var mVolNo: String
    private var mStartPushShelfId = 0
    private lateinit var mShelfInfo: ShelfInfo

    private var mFragmentStack: ArrayList<BSFragment>? = null
    protected var mDownloadTotalSize: Long = 0
    protected lateinit var mDownloadBooks: ArrayList<BookTitleModel>
    protected lateinit var mDownloadShelfId:ArrayList<Int>
    protected lateinit var mDownloadInstance:DownloadManager
    protected lateinit var mDownloadingFileSize: ArrayList<Long>

    private var mKeyEnabled = false
    private var mTouchEnabled = false

    var mFragmentControl: FragmentControlClass? = null

    private var mSyncProgressHandler: Handler? = null
    private var mSyncProgressRunnable: Runnable? = null

    enum class MAX_CONTENTS_ERROR {
        GREATER_THAN_5000
    }

    companion object {

        /**
         * The pager is held in the companion, so it is shared by every instance and must be
         * initialized before backToHome uses it.
         */
        private lateinit var mPager: BSFragmentViewPager

        fun getStartPushShelfId(activity: BSFragmentActivity) = activity.mStartPushShelfId

        fun openLocalPushContents(n: Int, activity: BSFragmentActivity) {
            activity.openContentsFromLocalPush(n)
        }

        fun getSyncProgressHandler(activity: BSFragmentActivity) = activity.mSyncProgressHandler

        fun getSyncProgressRunnable(activity: BSFragmentActivity) = activity.mSyncProgressRunnable

        fun runOnCreateCallback(activity: BSFragmentActivity) {
            activity.onCreateLambda()
        }

        fun runMemberCheckCallback(activity: BSFragmentActivity, requestCode: Int,
                                          name: String, value: ApiRequest, `object`: Any?) {
            activity.isMemberCheckLambda(requestCode, name, value, `object`)
        }

        fun runUpdateHistoryFreeReadOnly(activity: BSFragmentActivity) {
            activity.postUpdateHistoryFreeReadOnlyLambda()
        }

        fun showSocialShareDialog(activity: BSFragmentActivity, userProperty: UserPropertyModel?) {
            activity.postSocialShareDialog(userProperty)
        }

        fun updateDownloadShelfId(activity: BSFragmentActivity) {
            activity.postUpdateDownLoadShelfId()
        }

    }
}
