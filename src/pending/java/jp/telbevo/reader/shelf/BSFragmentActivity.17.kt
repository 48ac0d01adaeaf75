package jp.telbevo.reader.shelf

import android.os.Handler
import android.os.RemoteException
import app.afterreading.ViewerAnimationListener
import config.AppConfig
import app.dialog.DialogQueue
import app.dialog.ListDialog
import editor.PreferenceEditor
import exceptions.DataAccessException
import exceptions.DatabaseException
import app.guidance.GuidanceManager
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.DownloadSettings
import app.prefs.FirstGuidanceState
import app.prefs.GuidanceKind
import app.prefs.PreferenceSource
import app.prefs.ReadingHistory
import app.prefs.RecommendRequest
import app.prefs.RecommendType
import app.prefs.ShelfState
import app.prefs.UpdateInfo
import storage.ApiRequest
import app.storage.BLPreferenceManager
import storage.BookApi
import app.storage.CommonEnvironment
import app.storage.PreferenceKey
import app.display.Logger2
import app.display.StringUtil
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.NotificationItem
import jp.telbevo.reader.model.NotificationModel
import jp.telbevo.reader.service.synchronization.StoreSyncListener

open class BSFragmentActivity : j.k(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {
    protected var mListDialog: ListDialog? = null
    protected var mArrayDialog: DialogQueue? = null

    open inner class ShelfSyncTask : StoreSyncListener.Stub {
        private var mTrigger: Int = 0
        private var mShowDialog: Boolean = true
        private var mRefreshOnly: Boolean = false
        private var mIsRebuild: Boolean = false
        private var mNotification: NotificationModel? = null
        private var mRespBit: Int = 0
        private var mSyncMethod: Int = 0
        private lateinit var mStore: BookApi
        private lateinit var mRequestContext: ApiRequest
        private lateinit var mRecentPref: ReadingHistory
        private lateinit var mRecommendPref: RecommendRequest
        private lateinit var mSawNoticeIds: ArrayList<String>

        constructor() {
            Logger2.trace()
            mStore = BookApi.getInstance()
            mRecentPref = ReadingHistory()
            mRecommendPref = RecommendRequest()
            setUiHandler(this@BSFragmentActivity, Handler())
            mSawNoticeIds = ArrayList()
            init()
            Logger2.trace()
        }

        fun start(trigger: Int, showDialog: Boolean): Boolean {
            Logger2.trace()
            mShowDialog = showDialog
            if (isNowSync()) {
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
                val loginUserId = AccountInfo.getUserId()
                BookApi.saveAuthKey(loginUserId)
                mRequestContext = BookApi.getSession()
                val settings = DownloadSettings.getInstance()
                settings.load(this@BSFragmentActivity)
                val isNoticeEnabled = settings.isNoticeEnabled
                val preAccountStatus = AccountInfo.getAccountStatus()
                // The update flag starts false and is set to true only for the triggers handled
                // below.
                val lastPref = ReadingHistory(PreferenceSource.LOCAL_PREFERENCE)
                lastPref.setUpdateFlag(false)
                if (mTrigger == 1) {
                    // These flags are read only on trigger 1. They arm recovery of an earlier
                    // asynchronous removal.
                    if (BLPreferenceManager.getInstance().getBoolean2("remove_contents_async", false, PreferenceKey.SHELF_PREFERNCE)) {
                        ShelfState.setRemoveContentsAsyncRecovery(true)
                    }
                    if (BLPreferenceManager.getInstance().getBoolean2("remove_physical_async", false, PreferenceKey.SHELF_PREFERNCE)) {
                        ShelfState.setRemovePhysicalAsyncRecovery(true)
                    }
                }
                CommonEnvironment.setFrontWindow(true)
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
                        val requestContext = ApiRequest()
                        // The runnable fills the same requestContext that checkNotificationMessage
                        // reads next. It runs on its own thread, so isReady may still be false at
                        // the check below.
                        Thread(ShelfDispatchRunnable(4, this, requestContext)).start()
                        if (mArrayDialog == null) {
                            mArrayDialog = checkNotificationMessage(requestContext, ::onStartDialogDismissed)
                            // If the context is already ready, the sync ends here, either with a
                            // network error dialog or with judgeEnd. The listener is not
                            // registered in that case.
                            if (requestContext.isReady()) {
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
                    if (isFirstGuidance(this@BSFragmentActivity)) {
                        clearFirstGuidance(this@BSFragmentActivity)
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
            } catch (e: DataAccessException) {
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
                        val title: BookTitleModel? = getShelfInstance(this@BSFragmentActivity).findBookTitle(entry[0], entry[1], false)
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
                val targetTitle = BLPreferenceManager.getInstance().getString2("first_guidance_target_title", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE)
                state.setStateText(targetTitle)
                val targetVolume = BLPreferenceManager.getInstance().getString2("first_guidance_target_volume", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE)
                state.setStateLabel(targetVolume)
                // A guidance state below 1003 counts as the first guidance.
                val first = state.getGuidanceState(GuidanceKind.GUIDANCE) < 1003
                val status = AccountInfo.getAccountStatus()
                val referrerId = state.getReferrerId()
                // With no referrer, guidance runs only when applyGuidanceTarget succeeds for a
                // correct account. Otherwise the first guidance is marked done (1003) and no
                // request is sent.
                if (StringUtil.isBlank(referrerId)) {
                    var guidanceRequested = false
                    if (status == AccountStatus.CORRECT_ACCOUNT) {
                        if (GuidanceManager.getInstance().applyGuidanceTarget()) {
                            guidanceRequested = true
                        }
                    }
                    if (!guidanceRequested) {
                        if (first) {
                            state.setGuidanceState(GuidanceKind.GUIDANCE, 1003)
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
                    val appId = AppConfig.getInstance().appId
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
                val updateInfo = UpdateInfo.getInstance()
                updateInfo.load()
                val checkdate: String = updateInfo.getVersionCheckDate()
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
            BLPreferenceManager.getInstance().getInt2("boot", 1, PreferenceKey.SHELF_PREFERNCE)
            val confirmed = BLPreferenceManager.getInstance().getBoolean2("confirmed_sync", false, PreferenceKey.SHELF_PREFERNCE)

            PreferenceEditor.getEditor("webview_permission", false, PreferenceKey.SHELF_PREFERNCE).getString2("prefix_baseUrl", "", PreferenceKey.SHELF_PREFERNCE)
            PreferenceEditor.getEditor("first_Install_State", false, PreferenceKey.SHELF_PREFERNCE).getBoolean2("first_user", true, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getInt2("first_user_extension", 0, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getBoolean2("login_user", false, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getInt2("login_user_ext", 0, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getString2("login_user_action", "", PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getString2("login_user_label", "", PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getBoolean2("login_user_purchased", true, PreferenceKey.SHELF_PREFERNCE)
            val preAccountStatus = AccountInfo.getAccountStatus()
            // On the first unconfirmed run with a correct account, confirmed_sync is stored as
            // true before the dialog is shown, so later runs pass straight through. The dialog's
            // listener continues with trigger 8.
            if (!confirmed) {
                if (preAccountStatus == AccountStatus.CORRECT_ACCOUNT) {
                    BLPreferenceManager.getInstance().putBoolean("confirmed_sync", true, PreferenceKey.SHELF_PREFERNCE)
                    BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
                    // Ask the user whether to synchronize; the answer is handled by the click listener
                    val sequences = arrayOf<CharSequence>(this@BSFragmentActivity.getString(2131820644), this@BSFragmentActivity.getString(2131820691))
                    mListDialog = ListDialog(this@BSFragmentActivity, 2131820642, 2131820654, sequences, 1, SyncTaskDialogClickListener(this, 8))
                    return false
                }
                // Without a correct account, confirmed_sync is written as false and the sync
                // proceeds.
                BLPreferenceManager.getInstance().putBoolean("confirmed_sync", false, PreferenceKey.SHELF_PREFERNCE)
                BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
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
    }
}
