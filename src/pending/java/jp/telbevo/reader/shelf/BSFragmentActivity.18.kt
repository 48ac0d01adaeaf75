package jp.telbevo.reader.shelf

import app.afterreading.ViewerAnimationListener
import analytics.AnalyticsTracker
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import base.ActivityContext
import app.dialog.CommonDialog
import app.dialog.HtmlDialog
import app.dialog.InformationDialog
import app.dialog.MessageDialog
import app.dialog.SyncProgressDialog
import app.display.DeviceUtil
import app.display.Logger2
import helper.PreferenceEditor
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import jp.telbevo.reader.R
import jp.telbevo.reader.model.NotificationItem
import jp.telbevo.reader.model.NotificationModel
import jp.telbevo.reader.service.synchronization.StoreSyncListener
import jp.telbevo.reader.util.web.WebViewUtil
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import prefs.DownloadQueue
import app.prefs.HistoryAcquisition
import app.prefs.ShelfState
import app.prefs.ShelfStorage
import prefs.SyncConfirmSetting
import app.shelf.RecommendedBookListScreen
import storage.ApiRequest
import storage.BookApi
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.LibraryCleanupTask
import app.storage.PreferenceKey
import storage.PreferenceManager2
import sync.SyncCoordinator
import toast.ToastManager

open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {

    protected var mConfirmDialog: CommonDialog? = null
    protected var mErrorDialog: MessageDialog? = null
    protected var mHtmlDialog: HtmlDialog? = null
    protected var mInformationDialog: InformationDialog? = null
    protected var mSyncProgressDialog: SyncProgressDialog? = null
    lateinit var mContentsHandler: Handler

    inner class ShelfSyncTask : StoreSyncListener.Stub() {

        private var mNeedHistory: Boolean = false
        private var mNeedRecommend: Boolean = false
        private var mNextTrigger: Int = 0
        private var mNotification: NotificationModel? = null
        private var mState: Int = 0
        private lateinit var mStore: BookApi
        private var mRequestContext: ApiRequest? = null
        private var mRespBit: Int = 0
        private var mShelfRevision: Array<String>? = null
        private var mHistoryCount: String? = null
        private var mTrigger: Int = 0
        private var mSyncResult: Int = 0
        private var mRefreshOnly: Boolean = false
        private var mSyncMethod: Int = 0
        private lateinit var mSawNoticeIds: ArrayList<String>
        private var mShowDialog: Boolean = true
        private var mIsRebuild: Boolean = false
        private var mRecoveryMode: Int = 0
        private var mUpdateOblaVel: Boolean = false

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
                if (AccountInfo.instance.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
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
            mUpdateOblaVel = false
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
            val nextFrag = getAdapter(this@BSFragmentActivity).getItem(getPager().getCurrentItem()) as BSFragment?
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
            val nextFrag = getAdapter(this@BSFragmentActivity).getItem(getPager().getCurrentItem()) as BSFragment?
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
            if (DeviceUtil.isNetworkAvailable(this@BSFragmentActivity)) {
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
            if (getShelfInstance(this@BSFragmentActivity).json != null && getShelfInstance(this@BSFragmentActivity).json.size > 0) {
                val values = ArrayList(getShelfInstance(this@BSFragmentActivity).json)
                val store = getShelfInstance(this@BSFragmentActivity)
                store.json.clear()
                store.json = null
                this@BSFragmentActivity.updateFormatChanged(values)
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
                    ToastManager.getInstance().show(errorMessage, false, 2000)
                }
                rc = 2
                needSync = true
            }
            if (needSync) {
                if (mNeedHistory) {
                    callStartContentsAcquisitionThread(this@BSFragmentActivity)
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
                        if (isOpenContentsAfterEndSync(this@BSFragmentActivity)) {
                            clearOpenContentsAfterEndSync(this@BSFragmentActivity)
                            val top = ShelfUtil.isTopInTask(this@BSFragmentActivity)
                            if (top == 1 && isBookshelfActive(this@BSFragmentActivity)) {
                                mContentsHandler.post(getViewerSortRunnable(this@BSFragmentActivity))
                            } else {
                                setTopInTaskAction(this@BSFragmentActivity, true)
                            }
                        }
                    }
                }
            }
            Logger2.trace()
        }

        private fun judgeNext(result: Int): Boolean {
            var rc = false
            if (isNextSync()) {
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
            val setting = SyncConfirmSetting.instance
            setting.load(this@BSFragmentActivity)
            // Only button index 0 confirms; the choice is saved either way, and the sync restarts
            // with the same trigger whatever was chosen.
            val confirmed = which == 0
            setting.setSyncConfirmed(this@BSFragmentActivity, confirmed)
            if (confirmed) {
                SyncCoordinator.getInstance()
                SyncCoordinator.prepare()
                SyncCoordinator.getInstance()
                val request = ApiRequest()
                var hasContents = false
                // Downloads resume only if stored contents exist; a failed query counts as none,
                // so the download queue is not started.
                try {
                    BookApi.getInstance()
                    hasContents = BookApi.queryContents(request, null).size > 0
                } catch (e: Exception) {
                    // a failed query is treated as having no contents
                }
                if (hasContents) {
                    DownloadQueue.getInstance().start()
                }
            }
            updateState(0)
            this@BSFragmentActivity.startSync(mTrigger)
        }

        private fun refreshRecommendList(fragment: BSFragment) {
            val listFrag = fragment as RecommendedBookListScreen
            listFrag.onRefresh()
        }

        private fun endRecommendSample() {
            setCurrentShelfIdx(ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance().getSampleShelfId()),
                    this@BSFragmentActivity)
            this@BSFragmentActivity.changeShelfFragment(getCurrentShelfIdx(this@BSFragmentActivity))
        }

        private fun endRecommendDefault() {
            setCurrentShelfIdx(ShelfInfo.getInstance().getPositionByShelfId(ShelfInfo.getInstance().getDefaultShelfId()),
                    this@BSFragmentActivity)
            this@BSFragmentActivity.changeShelfFragment(getCurrentShelfIdx(this@BSFragmentActivity))
        }

        private fun onRetryClick(dialog: DialogInterface, which: Int) {
            val obj = PreferenceEditor.createBundle("select", "retry")
            obj.putString("data", AccountInfo.instance.getUserId())
            AnalyticsTracker.getInstance().logEventWithBundle("suspend_clean_bookshelf_retry", obj)
            ShelfUtil.restartShelf(this@BSFragmentActivity)
        }

        /**
         * Cancelling recovery clears rebuild state, sets bit 8 and forces state 14, which judgeEnd
         * treats as finished without a refresh.
         */
        private fun onCancelClick(dialog: DialogInterface, which: Int) {
            val obj = PreferenceEditor.createBundle("select", "cancel")
            obj.putString("data", AccountInfo.instance.getUserId())
            AnalyticsTracker.getInstance().logEventWithBundle("suspend_clean_bookshelf_retry", obj)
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
            obj.putString("data", AccountInfo.instance.getUserId())
            AnalyticsTracker.getInstance().logEventWithBundle("error_clean_bookshelf", obj)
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
            callRemoveSyncProgress(this@BSFragmentActivity)
            if (mSyncProgressDialog != null) {
                mSyncProgressDialog!!.dismiss()
                mSyncProgressDialog = null
            }
        }

        private fun showRebuildHtmlDialog() {
            val protocol = getResourceBundle().getString("protocolHttps").trim { it <= ' ' }
            val bookUrl = getResourceBundle().getString("shelfRebuildURL").trim { it <= ' ' }
            val bookSite = getResourceBundle().getString("helpDomain").trim { it <= ' ' }
            val urlStr = WebViewUtil.getBLSiteFixURL(protocol, bookUrl, bookSite)
            val html = this@BSFragmentActivity.getString(R.string.shelf_rebuild_helve_message, urlStr)
            mHtmlDialog = HtmlDialog(this@BSFragmentActivity, R.string.shelf_rebuild_helve_title, html,
                    R.string.shelf_rebuild_helve_retry, DialogInterface.OnClickListener { dialogInterface, i ->
                AnalyticsTracker.getInstance().logEvent("clean_bookshelf_after180days")
                // State is reset before the rebuild sync starts with trigger 14 so the new run
                // does not inherit the previous one's fields.
                resetState()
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
            showVersionUpDialog(item)
        }

        private fun onCompleteDialogClick(dialog: DialogInterface, which: Int) {
            if (mRecoveryMode != 1) {
                AnalyticsTracker.getInstance().logEvent("finish_clean_bookshelf")
            } else {
                val obj = Bundle()
                obj.putString("data", AccountInfo.instance.getUserId())
                AnalyticsTracker.getInstance().logEventWithBundle("restore_clean_bookshelf", obj)
            }
            // Both flags are cleared only after the dialog is acknowledged, because completeTitle
            // and completeMessage read them while the dialog is being built.
            mIsRebuild = false
            mRecoveryMode = 0
        }

        private fun showCompleteDialogOnUi() {
            mInformationDialog = InformationDialog(this@BSFragmentActivity, completeTitle, completeMessage,
                    DialogInterface.OnClickListener { dialog, which -> onCompleteDialogClick(dialog, which) }, false)
        }

        /**
         * judgeEnd runs only when endNotification throws; on success the flow is expected to
         * continue through later sync callbacks.
         */
        private fun onNoticeEndClick(dialog: DialogInterface, which: Int) {
            try {
                endNotification(mNotification)
            } catch (e: RemoteException) {
                e.message
                Logger2.logError()
                judgeEnd()
            }

        }

        private fun onNoticeDismiss(dialog: DialogInterface) {
            try {
                endNotification(mNotification)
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
                endNotification(mNotification)
            } catch (e: RemoteException) {
                e.message
                e.message
                Logger2.logError()
                judgeEnd()
            }

        }

        private fun onNoticeCancelled(dialog: DialogInterface) {
            try {
                endNotification(mNotification)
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
    }

}
