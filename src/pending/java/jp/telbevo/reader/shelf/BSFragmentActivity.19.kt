package jp.telbevo.reader.shelf

import app.afterreading.ViewerAnimationListener
import analytics.AnalyticsTracker
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import app.dialog.CommonDialog
import app.dialog.DialogQueue
import app.dialog.InformationDialog
import app.dialog.ListDialog
import app.dialog.SyncProgressDialog
import app.display.DeviceUtil
import app.display.Logger2
import exception.ApiException
import exception.DatabaseException
import exception.NetworkException
import exception.ServerException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import jp.telbevo.reader.control.helper.ApiHttpClient
import jp.telbevo.reader.model.GeneralResponseModel
import jp.telbevo.reader.model.NotificationItem
import jp.telbevo.reader.model.NotificationModel
import jp.telbevo.reader.model.UserPropertyModel
import jp.telbevo.reader.service.synchronization.StoreSyncListener
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.HistoryAcquisition
import app.prefs.LockSettings
import app.prefs.ShelfRebuildState
import app.prefs.ShelfStorage
import app.prefs.SocialShareState
import app.prefs.UpdateInfo
import app.shelf.RecommendedBookListScreen
import repository.SyncRepository
import app.storage.AccessErrorHandler
import app.storage.BLPreferenceManager
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DialogType
import app.storage.FormatState
import app.storage.ManagerBase
import storage.PreferenceKey
import app.storage.ReaderModel
import app.storage.StoreApi
import toast.ToastManager

public class BSFragmentActivity : j.k(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {

    /**
     * Listener of the store synchronization service: refreshes the shelves and shows the
     * notice, release note, version up and data selection dialogs.
     */
    public inner class ShelfSyncTask : StoreSyncListener.Stub() {
        private lateinit var mNotification: NotificationModel

        private var mRespBit: Int = 0

        /** 現在の状態  */
        private var mState: Int = 0

        private var mRefreshOnly: Boolean = false

        private var mUpdateOblaVel: Boolean = false

        private var mTrigger: Int = 0

        private var mShelfRevision: Array<String>? = null

        private var mHistoryCount: String? = null

        private var mShowDialog: Boolean = true

        private val syncRepository =
            android.support.v4.media.session.a_2.L(SyncRepository::class.java) as SyncRepository

        private fun onReleaseNoteCloseClick(di: DialogInterface, which: Int) {
            // Update level "0" quits the application.
            if (mNotification.getUpdateLevel().equals("0")) {
                invokeEnd(1)
                ToastManager.getInstance().cancel()
                this@BSFragmentActivity.finish()
                val builder = StringBuilder()
                val action = com.google.android.gms.internal.measurement.a_2.r(this@BSFragmentActivity, builder,
                    "endapp")
                val intent = Intent(action)
                intent.putExtra("endapptrue", true)
                this@BSFragmentActivity.sendBroadcast(intent)
                return
            }
            // The latest version is set to "0" before the model is handed to endNotification.
            mNotification.setLatestcVersion("0")
            try {
                endNotification(mNotification)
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
            versionUpWebto(mNotification.getmDownloadUrl())
        }

        private fun onVersionUpCloseClick(di: DialogInterface, which: Int) {
            // Update level "0" quits the application.
            if (mNotification.getUpdateLevel().equals("0")) {
                invokeEnd(1)
                this@BSFragmentActivity.finish()
                val builder = StringBuilder()
                val action = com.google.android.gms.internal.measurement.a_2.r(this@BSFragmentActivity, builder,
                    "endapp")
                val intent = Intent(action)
                intent.putExtra("endapptrue", true)
                this@BSFragmentActivity.sendBroadcast(intent)
                return
            }
            mNotification.setLatestcVersion("0")
            try {
                endNotification(mNotification)
            } catch (e: RemoteException) {
                e.message
                Logger2.error()
                judgeEnd()
            }
        }

        private fun requestUserProperty(request: StoreApi) {
            BookDatabase.getInstance()
            ReaderModel.getInstance()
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
                } catch (e: NetworkException) {
                    break@loading
                }
                val result = try {
                    val url = ApiHttpClient.createUrl(cmd)
                    client.setRequest(request)
                    client.setEnvironment(environment)
                    client.httpOption = request.httpOption
                    request.isError = false
                    // A null response ends the request without setting request.isError. Only a bad
                    // result_cd or an empty result marks the request as failed.
                    val response = client.request(url.toString(), HashMap<Any?, Any?>()) ?: break@loading
                    // The call counts as a success only when result_cd is exactly the string "0".
                    // A missing code is treated the same as any other code.
                    if (response["result_cd"] == null || response["result_cd"] != "0") {
                        ApiHttpClient.setErrorResponse(model, response)
                        request.isError = true
                        request.errorResponse = model
                        break@loading
                    }
                    // An absent or empty result is reported as GENERAL_ERROR, even though
                    // result_cd was "0".
                    if (response["result"] == null || response["result"] == "") {
                        request.isError = true
                        model.setErrorCode(GeneralResponseModel.GENERAL_ERROR)
                        request.errorResponse = model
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
                            userProperty.setMyBooksCount(result["my_books_count"] as String)
                        }
                        if (result["next_challenge"] != null) {
                            userProperty.setNextChallenge(result["next_challenge"] as String)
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
            for (entry in userProperty.getUserProperty().entries) {
                if (entry != null) {
                    AnalyticsTracker.getInstance().setUserProperty(entry.key, entry.value)
                }
            }
            val socialShare = SocialShareState.getInstance()
            try {
                // An empty count parses as 0. A non-numeric count throws NumberFormatException,
                // which is caught below, so the share state is then left untouched.
                val myBooksCount =
                    if (!userProperty.getMyBooksCount().isEmpty()) Integer.parseInt(userProperty.getMyBooksCount()) else 0
                val nextChallenge =
                    if (!userProperty.getNextChallenge().isEmpty()) Integer.parseInt(userProperty.getNextChallenge()) else 0
                // The share state is read from preferences only once, and isLoaded guards every
                // later read.
                if (!socialShare.isLoaded) {
                    val preference = BLPreferenceManager.getInstance()
                    val file = PreferenceKey.SOCIAL_SHARE_PREFERNCE
                    socialShare.nextChallenge = preference.getInt("social_next_challenge", 0, file)
                    socialShare.isShareOn = BLPreferenceManager.getInstance().getBoolean("social_share_on", false, file)
                    socialShare.isLoaded = true
                }
                // A stored challenge of 0 means no target has been set yet. The server's next
                // challenge is adopted and sharing is switched off. For example, stored 0 and
                // server 10 gives a stored value of 10 with sharing off. A later sync with 12
                // books then meets 10 <= 12 and turns sharing on.
                if (socialShare.nextChallenge == 0) {
                    socialShare.isShareOn = false
                    socialShare.nextChallenge = nextChallenge
                    socialShare.save()
                } else {
                    if (!socialShare.isLoaded) {
                        val preference = BLPreferenceManager.getInstance()
                        val file = PreferenceKey.SOCIAL_SHARE_PREFERNCE
                        socialShare.nextChallenge = preference.getInt("social_next_challenge", 0, file)
                        socialShare.isShareOn = BLPreferenceManager.getInstance().getBoolean("social_share_on", false, file)
                        socialShare.isLoaded = true
                    }
                    // The target counts as reached when it is equal to the book count, not only
                    // when it is exceeded.
                    if (socialShare.nextChallenge <= myBooksCount) {
                        socialShare.isShareOn = true
                        socialShare.save()
                    }
                }
            } catch (e: Exception) {
                Logger2.exception(e)
            }
            // The state is read again so that the dialog follows the stored flag even when parsing
            // above failed.
            val shareState = SocialShareState.getInstance()
            if (!shareState.isLoaded) {
                val preference = BLPreferenceManager.getInstance()
                val file = PreferenceKey.SOCIAL_SHARE_PREFERNCE
                shareState.nextChallenge = preference.getInt("social_next_challenge", 0, file)
                shareState.isShareOn = BLPreferenceManager.getInstance().getBoolean("social_share_on", false, file)
                shareState.isLoaded = true
            }
            if (shareState.isShareOn) {
                BSFragmentActivity.showSocialShareDialog(this@BSFragmentActivity, userProperty)
            }
        }

        private fun onArrayDialogDismiss(di: DialogInterface) {
            if (BSFragmentActivity.isFirstGuidance(this@BSFragmentActivity)) {
                BSFragmentActivity.clearFirstGuidance(this@BSFragmentActivity)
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
                val params = HashMap<Any?, Any?>()
                val dialogType = AccessErrorHandler.checkError(this@BSFragmentActivity, errorCode, message, params)
                // DIALOG_NONE ends at once. DIALOG_ACCESS_ERROR also ends at once unless
                // accessState is still INITIAL_VALUE. In that case judgeEnd runs and the dialog is
                // posted as well.
                when (dialogType) {
                    DialogType.DIALOG_NONE -> {
                        judgeEnd()
                        return
                    }
                    DialogType.DIALOG_ACCESS_ERROR -> {
                        if (AccessErrorHandler.accessState != FormatState.INITIAL_VALUE) {
                            judgeEnd()
                            return
                        }
                        judgeEnd()
                    }
                    else -> {
                    }
                }
                this@BSFragmentActivity.postNetworkErrorDialog(code, message) { di, which ->
                    onNetworkErrorDialogClick(di, which)
                }
                return
            }
            this@BSFragmentActivity.updateErrorPreferenceCode(code)
            judgeEnd()
        }

        private fun postNoticeDialog(item: NotificationItem) {
            // The runnable is stored on the activity and then posted to the UI handler, so the
            // dialog is built on the UI thread.
            BSFragmentActivity.setPostNoticeDialogRunnable(this@BSFragmentActivity, Runnable { showNoticeDialog(item) })
            BSFragmentActivity.getUiHandler(this@BSFragmentActivity)
                .post(BSFragmentActivity.getPostNoticeDialogRunnable(this@BSFragmentActivity))
        }

        private fun postReleaseNoteDialog() {
            BSFragmentActivity.setPostReleaseNoteDialogRunnable(this@BSFragmentActivity, Runnable { showReleaseNoteDialog() })
            BSFragmentActivity.getUiHandler(this@BSFragmentActivity)
                .post(BSFragmentActivity.getPostReleaseNoteDialogRunnable(this@BSFragmentActivity))
        }

        private fun postSelectUseDataDialog(date: String) {
            BSFragmentActivity.setPostSelectUseDataDialogRunnable(this@BSFragmentActivity,
                Runnable { showSelectUseDataDialog(date) })
            BSFragmentActivity.getUiHandler(this@BSFragmentActivity)
                .post(BSFragmentActivity.getPostSelectUseDataDialogRunnable(this@BSFragmentActivity))
        }

        private fun postVersionUpDialog(model: NotificationModel) {
            BSFragmentActivity.setPostVersionUpDialogRunnable(this@BSFragmentActivity,
                Runnable { showVersionUpDialog(model) })
            BSFragmentActivity.getUiHandler(this@BSFragmentActivity)
                .post(BSFragmentActivity.getPostVersionUpDialogRunnable(this@BSFragmentActivity))
        }

        private fun saveUpdatePreference(model: NotificationModel) {
            Logger2.trace()
            val updateInfo = UpdateInfo.instance
            updateInfo.load()
            val date = Date()
            // The check date is stored as year, month and day in eight digits.
            updateInfo.checkedDate = SimpleDateFormat("yyyyMMdd").format(date)
            // hasNewVersion is false only for the exact string "0".
            updateInfo.hasNewVersion = !model.getLatestcVersion().equals("0")
            updateInfo.latestVersion = model.getLatestcVersion()
            // A non-numeric update level throws NumberFormatException here, before save runs.
            updateInfo.updateLevel = Integer.valueOf(model.getUpdateLevel())
            updateInfo.releaseNotes = model.getReleaseNotes()
            updateInfo.downloadUrl = model.getmDownloadUrl()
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
                    { di, which -> onNoticeLinkClick(linkUrl, di, which) },
                    { di, which -> onNoticeCloseClick(di, which) },
                    { di -> onNoticeCancel(di) })
                return
            }
            this@BSFragmentActivity.mInformationDialog = InformationDialog(this@BSFragmentActivity, item.getNoteTitle(),
                item.getNoteComment(), 2131820629,
                { di, which -> onNoticeInformationClick(di, which) },
                { di -> onNoticeInformationCancel(di) })
        }

        private fun showReleaseNoteDialog() {
            Logger2.trace()
            this@BSFragmentActivity.mConfirmDialog = CommonDialog(this@BSFragmentActivity, 2131820663,
                mNotification.getReleaseNotes(), 2131820664, 2131820626,
                { di, which -> onReleaseNotePositiveClick(di, which) },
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
                mNotification.getReleaseNotes(), 2131820625, 2131821540, 2131820626,
                { di, which -> onVersionUpClick(di, which) }, null,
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
                ToastManager.getInstance().cancel()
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
                ToastManager.getInstance().cancel()
                this@BSFragmentActivity.finish()
                val builder = StringBuilder()
                val action = com.google.android.gms.internal.measurement.a_2.r(this@BSFragmentActivity, builder,
                    "endapp")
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
            if (mShelfRevision == null || mShelfRevision[0] != revision[0] || mUpdateOblaVel
                || mHistoryCount == null || mHistoryCount != historyCount || BookDatabase.getInstance().isShelfUpdated) {
                val mState = this.mState
                // States 15 and 13 never take the full refresh path. They fall through to the home
                // shelf refresh.
                if (mState != 15 && mState != 13) {
                    val accountStatus = AccountInfo.instance.getAccountStatus()
                    val curFragment = this@BSFragmentActivity.getCurFragment()
                    if (curFragment != null) {
                        val myPagerAdapterIdx = curFragment.getMyPagerAdapterIdx()
                        // Without a correct account, only the home shelf is refreshed, unless the
                        // current page is index 1, or it is index 0 during first guidance.
                        if (accountStatus != AccountStatus.CORRECT_ACCOUNT && myPagerAdapterIdx != 1) {
                            if (myPagerAdapterIdx != 0) {
                                doRefreshOblaVel()
                                DeviceUtil.endShelfRefresh()
                                return
                            }
                            if (!BSFragmentActivity.isFirstGuidance(this@BSFragmentActivity)) {
                                doRefreshOblaVel()
                                DeviceUtil.endShelfRefresh()
                                return
                            }
                        }
                    }
                    // The flag is cleared before posting, so a following refresh does not repeat
                    // the same rebuild.
                    BookDatabase.getInstance().isShelfUpdated = false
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
            doRefreshOblaVel()
            DeviceUtil.endShelfRefresh()
            doRefreshRecommendList()
        }

        public fun doRefreshOblaVel() {
            this@BSFragmentActivity.postRefreshOblaVel()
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
            mUpdateOblaVel = true
            val preference = BLPreferenceManager.getInstance()
            val file = PreferenceKey.SHELF_PREFERNCE
            E.a_2.y(preference, "home_failed_freereading", false, file, file)
            // Bit 2 of mRespBit records that free reading ended. judgeEnd is called right after,
            // to check the collected bits.
            mRespBit = mRespBit or 2
            judgeEnd()
            Logger2.trace()
        }
    }

    protected var mConfirmDialog: CommonDialog? = null
    protected var mInformationDialog: InformationDialog? = null
    protected var mListDialog: ListDialog? = null
    protected var mSyncProgressDialog: SyncProgressDialog? = null
    protected var mArrayDialog: DialogQueue? = null
}
