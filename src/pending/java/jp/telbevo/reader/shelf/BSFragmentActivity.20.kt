package jp.telbevo.reader.shelf

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.RemoteException
import android.view.View
import analytics.AnalyticsTracker
import base.ActivityContext
import app.display.Logger2
import app.display.StorageUtil
import database.DatabaseException
import app.error.DataException
import helper.PreferenceEditor
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.GeneralResponseModel
import jp.telbevo.reader.model.NotificationModel
import jp.telbevo.reader.service.synchronization.StoreSyncListener
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.FirstGuidanceState
import app.prefs.GuidanceKind
import app.prefs.RecommendRequest
import app.prefs.ShelfRebuildState
import app.prefs.ShelfState
import app.prefs.ShelfStorage
import report.ErrorReporter
import io.buffer.ReadStateTracker
import app.storage.BLPreferenceManager
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.PreferenceKey
import app.storage.StoreApi
import tasks.NotifyDataRunnable
import toast.ToastManager
import app.afterreading.ViewerAnimationListener
import java.util.Objects
import java.util.ResourceBundle

open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {

    enum class STATUS {
        SHELF_VIEW_MODE_SHELF,
        SHELF_VIEW_MODE_LIST
    }

    enum class WEB_HELP {
        WEB_HELP_LICENSE,
        WEB_HELP_PRIVACY_POLICY,
        WEB_HELP_COOKIE_POLICY,
        WEB_HELP_CONTACT
    }

    protected var mSelectViewMode = 0
    protected var mSelectedViewModeIdx = 0

    protected lateinit var mViewMode: STATUS
    lateinit var mContentsHandler: Handler

    inner class backgroundThread : Thread() {
        override fun run() {
            val appContext: Context? = applicationContext
            val res: ResourceBundle? = StorageUtil.resourceBundle
            if (appContext == null) {
                return
            }
            appContext.getExternalFilesDirs(null)
        }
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
                BLPreferenceManager.getInstance()
                    .putInt("select_view_mode", mSelectedViewModeIdx, PreferenceKey.SHELF_PREFERNCE)
                BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
            }
            // The last picked index is stored even when it is unchanged, so the next dialog
            // compares against it.
            mSelectViewMode = mSelectedViewModeIdx
        }
    }

    inner class ContentsAcquisitionThread : Thread() {
        private fun onRunDialogClick(dialogClick: DialogInterface, which: Int) {
            callInvokeSyncEnd(2, this@BSFragmentActivity)
            ToastManager.getInstance().cancel(toastIdAcquisition)
            ToastManager.getInstance().show(getString(R.string.contents_acquisition_fail), false, 2000)
            clearContentsAcquisitionState(this@BSFragmentActivity)
        }

        override fun run() {
            val session = StoreApi.getInstance().session
            try {
                BookDatabase.getInstance().initialize()
                getShelfInstance(this@BSFragmentActivity).syncTitles(session)
                // A session that is not ready here counts as success. Cached titles are taken out
                // before updateFormatChanged runs, so the cache is cleared only after its copy is
                // made.
                if (!session.isReady) {
                    val shelfModel = getShelfInstance(this@BSFragmentActivity).cachedList
                    if (shelfModel != null && shelfModel.size > 0) {
                        val list = ArrayList(getShelfInstance(this@BSFragmentActivity).cachedList)
                        val shelfInstance = getShelfInstance(this@BSFragmentActivity)
                        shelfInstance.cachedList.clear()
                        shelfInstance.cachedList = null
                        updateFormatChanged(list)
                    }
                    getShelfInstance(this@BSFragmentActivity).clearExpiredSamples()
                    callInvokeSyncEnd(0, this@BSFragmentActivity)
                    ToastManager.getInstance().cancel(toastIdAcquisition)
                    ToastManager.getInstance().show(getString(R.string.contents_acquisition_succ), false, 2000)
                    clearContentsAcquisitionState(this@BSFragmentActivity)
                    val topInTask: Int = ShelfUtil.isTopInTask(this@BSFragmentActivity)
                    // The contents handler is posted only when this activity is on top, the
                    // bookshelf is active and the next book is not starting. Otherwise, unless the
                    // next book is starting, a top-in-task action is queued for later.
                    if (topInTask == 1 && isBookshelfActive(this@BSFragmentActivity)
                        && !isStartNextBook(this@BSFragmentActivity)
                    ) {
                        mContentsHandler.post(getContentsHandler(this@BSFragmentActivity))
                    } else if (!isStartNextBook(this@BSFragmentActivity)) {
                        setTopInTaskAction(this@BSFragmentActivity, true)
                    }
                    clearStartNextBook(this@BSFragmentActivity)
                } else {
                    var bt: BookTitleModel? = null
                    try {
                        if (getTitleID2(this@BSFragmentActivity) != null
                            && getVolNo2(this@BSFragmentActivity) != null
                        ) {
                            bt = getShelfInstance(this@BSFragmentActivity).findTitle(
                                getTitleID2(this@BSFragmentActivity),
                                getVolNo2(this@BSFragmentActivity),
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
                        callInvokeSyncEnd(2, this@BSFragmentActivity)
                        ToastManager.getInstance().cancel(toastIdAcquisition)
                        ToastManager.getInstance().show(getString(R.string.contents_acquisition_fail), false, 2000)
                        clearContentsAcquisitionState(this@BSFragmentActivity)
                        val topInTask: Int = ShelfUtil.isTopInTask(this@BSFragmentActivity)
                        if (topInTask == 1 && isBookshelfActive(this@BSFragmentActivity)
                            && !isStartNextBook(this@BSFragmentActivity)
                        ) {
                            mContentsHandler.post(getContentsHandler(this@BSFragmentActivity))
                        } else if (!isStartNextBook(this@BSFragmentActivity)) {
                            setTopInTaskAction(this@BSFragmentActivity, true)
                        }
                        clearStartNextBook(this@BSFragmentActivity)
                    }
                }
            } catch (e: Exception) {
                Logger2.logException(e)
                callInvokeSyncEnd(2, this@BSFragmentActivity)
                ToastManager.getInstance().cancel(toastIdAcquisition)
                clearContentsAcquisitionState(this@BSFragmentActivity)
            }
            // readyECNetwork is reset on every path, including exceptions.
            CommonEnvironment.readyECNetwork = false
        }
    }

    inner class BackToHomeListenerImpl : OnBackToHomeListener {
        override fun onEndFadeIn() {
            setKeyEnabled2(this@BSFragmentActivity, true)
            setTouchEnabled(this@BSFragmentActivity, true)
        }

        override fun onEndFadeOut() {}

        override fun onStartFadeIn() {}

        override fun onStartFadeOut() {
            setKeyEnabled2(this@BSFragmentActivity, false)
            setTouchEnabled(this@BSFragmentActivity, false)
        }
    }

    /**
     * 同期タスク.
     */
    inner class ShelfSyncTask : StoreSyncListener.Stub() {
        private var mNeedHistory = false
        private var mNeedRecommend = false

        fun setNeedRecommend(mNeedRecommend: Boolean) {
            this.mNeedRecommend = mNeedRecommend
        }

        fun setNeedAfterHistory(mNeedHistory: Boolean) {
            this.mNeedHistory = mNeedHistory
        }

        // Trigger
        private var mTrigger = 0
        private var mNextTrigger = 0
        fun setNeedNextSync(mNextTrigger: Int) {
            this.mNextTrigger = mNextTrigger
        }

        val isNextSync: Boolean
            get() = mNextTrigger != 0
        val isNowSync: Boolean
            get() = mState != 0

        // Sync SPEC
        private var mSyncMethod = 0

        // now state
        private var mState = 0

        // sync end response
        private var mRespBit = 0x00

        private var mIsRebuild = false

        // Online Recommend
        private var mUpdateOblaVel = false
        private var mRecoveryMode = 0
        fun setRecoveryMode(type: Int) {
            mRecoveryMode = type
        }

        private var mNotification: NotificationModel? = null
        private var mStore: StoreApi = StoreApi.getInstance()

        private lateinit var mRecommendPref: RecommendRequest

        private var mRefreshOnly = false
        val isRefreshOnly: Boolean
            get() = mRefreshOnly

        private lateinit var mSawNoticeIds: ArrayList<String>

        override fun syncStart() {
            runOnUiThread(SyncTaskRunnable(this, 1))
        }

        override fun syncProgress(percent: Int) {
            runOnUiThread(NotifyDataRunnable(percent, 2, this))
        }

        override fun syncEnd() {
            runOnUiThread(SyncTaskRunnable(this, 6))
        }

        override fun endNotification(model: NotificationModel) {
            Logger2.debug()
            mNotification = model
            // A version-up notice takes priority and stops the sync here, so neither sync nor
            // recommend is started.
            if (checkVersionUp(mNotification!!)) {
                saveUpdatePreference(mNotification!!)
                postVersionUpDialog(mNotification!!)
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
            if (AccountInfo.instance.getAccountStatus() === AccountStatus.CORRECT_ACCOUNT) {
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
                BLPreferenceManager.getInstance()
                    .putInt("allow_review_prompt", va, PreferenceKey.GOOGLE_REVIEW_PREFERENCE)
                BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.GOOGLE_REVIEW_PREFERENCE)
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
                    postSelectUseDataDialog(message)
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
                ErrorReporter.report(null)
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
                    // XOR clears 0x04 only if it was set. If 0x04 was not set, XOR sets it
                    // instead, so that branch marks the recommend step as done when doRecommend
                    // returns false.
                    mRespBit = mRespBit xor 0x04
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
                BLPreferenceManager.getInstance(),
                "home_failed_recommend",
                false,
                PreferenceKey.SHELF_PREFERNCE,
                PreferenceKey.SHELF_PREFERNCE
            )

            mUpdateOblaVel = true

            val instance: FirstGuidanceState = FirstGuidanceState.getInstance()
            var s = instance.loadGuidanceState(GuidanceKind.GUIDANCE)
            //First Guidance を進行
            Logger2.verbose()
            instance.mFirstGuideIdForSample = BLPreferenceManager.getInstance()
                .getInt("first_guidance_target_shelf", -1, PreferenceKey.FIRST_GUIDANCE_PREFERNCE)
            Logger2.verbose()

            s = instance.loadGuidanceState(GuidanceKind.GUIDANCE)
            // Guidance is only moved forward to 1003, never back. The target shelf then picks
            // runnable 4 for the sample shelf, or copies recommend to the sample and runs runnable
            // 5 for the default shelf.
            if (s < 1003) {
                s = 1003
                instance.updateGuidanceState(GuidanceKind.GUIDANCE, s)
                instance.mFirstGuideIdForSample = BLPreferenceManager.getInstance()
                    .getInt(
                        "first_guidance_target_shelf", -1, PreferenceKey.FIRST_GUIDANCE_PREFERNCE
                    )
                if (instance.mFirstGuideIdForSample == ShelfInfo.getInstance().sampleShelfId) {
                    mContentsHandler.post(SyncTaskRunnable(this, 4))
                } else {
                    instance.mFirstGuideIdForSample = BLPreferenceManager.getInstance().getInt(
                        "first_guidance_target_shelf",
                        -1,
                        PreferenceKey.FIRST_GUIDANCE_PREFERNCE
                    )
                    if (instance.mFirstGuideIdForSample == ShelfInfo.getInstance().defaultShelfId) {
                        FirstGuidanceState.getInstance().copyRecommendToSample()
                        mContentsHandler.post(SyncTaskRunnable(this, 5))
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
                        BLPreferenceManager.getInstance(),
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
                        BLPreferenceManager.getInstance(),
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

        fun showSyncMessage() {
            if (mIsRebuild) {
                runOnUiThread(SyncTaskRunnable(this, 7))
            } else {
                ToastManager.getInstance().showProgress(progressMessage, javaClass.simpleName, shelfToastView)
            }
        }

        fun hideSyncMessage() {
            if (mIsRebuild) {
                runOnUiThread(SyncTaskRunnable(this, 3))
            } else {
                ToastManager.getInstance().cancel(javaClass.simpleName)
            }
        }

        fun showCompleteMessage() {
            if (mIsRebuild || isRecovery()) {
                runOnUiThread(SyncTaskRunnable(this, 8))
            } else {
                ToastManager.getInstance().show(completeMessage, false, 2000)
            }
        }

        /**
         * Registering the listener lets the recommend callbacks reach this task. Trigger 12 and
         * state 15 make the end-of-recommend path finish without a full sync. If doRecommend
         * starts nothing, the task ends at once.
         */
        fun requestUpdateReccomend() {
            CommonEnvironment.readyECNetwork = true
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

    inner class TitleDirectionListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (BSFragmentActivity.pager.isEnabled && null != view) {
                val viewId = view.id
                val currentItem: Int = BSFragmentActivity.pager.currentItem
                if (viewId == R.id.title_left_direction) {
                    // Pager moves stay within 0 to count minus 1. For example, with 3 pages the
                    // right arrow does nothing at index 2.
                    if (currentItem > 0) BSFragmentActivity.pager.setCurrentItem(
                        currentItem - 1, true
                    )
                } else if (viewId == R.id.title_right_direction) {
                    if (currentItem < BSFragmentActivity.getAdapter(this@BSFragmentActivity).getCount() - 1) BSFragmentActivity.pager.setCurrentItem(
                        currentItem + 1, true
                    )
                } else {
                    Logger2.debug()
                }
            }
        }
    }

    companion object
}
