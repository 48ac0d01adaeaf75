/*
 * Receives broadcasts for one BSFragmentActivity and turns each recognised action into changes to
 * that activity's fields and calls on its methods. The if/else-if chain in onReceive decides the
 * branch. Viewer lifecycle actions ("PrepareEndViewerw", then "EndVierwew") mark the viewer as
 * busy and then ready again. They also feed result codes to the AccessErrorHandler singleton and
 * clear the current-reading preferences. The local-push action looks up a title and stores a
 * pending open in startViewerToViewer (1 or 2). It opens the title at once only when the activity
 * is top of the task and the viewer can start; otherwise the end-of-viewer branch opens it later.
 * Other actions cover web view downloads, DRM errors, log sending, screen state and app shutdown,
 * mostly by delegating to the activity.
 */
package jp.telbevo.reader.shelf

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import app.helper.PreferenceEditor
import app.bookmarkshelf.BookmarkShelfScreen
import app.display.Logger2
import app.display.StorageUtil
import app.display.StringUtil
import app.error.DatabaseException
import app.error.ServerException
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.DownloadSettings
import app.prefs.ViewerSettings
import app.startup.ShelfOrigin
import app.storage.AccessErrorHandler
import app.storage.PreferenceManager2
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DownloadManager
import app.analytics.AnalyticsTracker
import app.storage.FormatState
import app.storage.KinesisLogger
import app.storage.PreferenceKey
import app.storage.ViewerActivity2
import tasks.DelayedRunnable
import toast.ui.ToastManager
import app.webpage.WebPageState
import home.HomeMainFragment
import jp.telbevo.reader.R
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity

/**
 * Holds the single activity that every branch reads and mutates. Most action strings are built by
 * appending a suffix directly to the activity's package name, with no separator.
 */
class ShelfActivityReceiver(private val activity: BSFragmentActivity) : BroadcastReceiver() {

    /**
     * Launches WebPageViewComposeActivity with the URL under "Extra_WebPageView_Url". In this
     * class it is called only from the delayed reload path of the shelf or account-change branch.
     */
    fun openWebPageFromReceiver(url: String) {
        val intent = Intent(activity, WebPageViewComposeActivity::class.java)
        intent.putExtra("Extra_WebPageView_Url", url)
        activity.startActivity(intent)
    }

    /**
     * Only the first matching action runs. Actions that match none of the branches are ignored
     * without any effect.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == activity.packageName + "BSMainShelfFragmentActivity"
            || intent.action == activity.packageName + BSFragmentActivity.ACTION_ACOUNTCHANGE
        ) {
            // Runs before the reload check, so both the reload path and the normal path restart
            // the start animation.
            activity.initStartAnimation()

            // A non-null, non-empty Reload_Url posts a shelf refresh and opens the page 150 ms
            // later on the main looper. It then returns early, which skips the LastUrl check and
            // onActivityResultMethod. A null or empty value falls through to the normal path.
            if (intent.hasExtra("Reload_Url")) {
                val urlStr = intent.getStringExtra("Reload_Url")
                if (urlStr != null && urlStr.isNotEmpty()) {
                    activity.postRefreshShelf()
                    Handler(Looper.getMainLooper()).postDelayed({
                        openWebPageFromReceiver(urlStr)
                    }, 150)
                    return
                }
            }

            // The shelf is refreshed only when LastUrl is present and is either empty or equal to
            // the trimmed baseLocalURL joined with the trimmed errorFile. mUiHandler must be
            // non-null at that point because of the !! operator.
            if (intent.getStringExtra("LastUrl") != null) {
                if (intent.getStringExtra("LastUrl") == ""
                    || intent.getStringExtra("LastUrl") == BSFragmentActivity.resources.getString("baseLocalURL").trim() + BSFragmentActivity.resources.getString("errorFile").trim()
                ) {
                    activity.mUiHandler!!.post { activity.refreshShelfAfterViewerEnd() }
                }
            }
            // Passes the intent on as if it were an activity result with request code 2 and
            // RESULT_OK.
            activity.onActivityResultMethod(2, Activity.RESULT_OK, intent)

        } else if (intent.action == activity.packageName + "PrepareEndViewerw") {
            // mIsViewerReady stays false until the "EndVierwew" branch sets it to true again.
            // While it is false, the local-push branch does not open contents immediately.
            activity.mIsViewerReady = false
            if (activity.isStartViewToViewFromPush()) {
                // The loading indicator is shown and raised only for a push-driven
                // viewer-to-viewer start. The nullable cast lets a missing view simply skip this
                // step.
                val progressBar = activity.findViewById<View>(R.id.loadIndicator) as LinearLayout?
                if (progressBar != null) {
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                        progressBar.bringToFront()
                    }
                }
            }

            val bundle = intent.extras
            if (bundle != null) {
                // The clear broadcast is sent only when extras exist, is_sample is false (a
                // missing key reads as false) and ToStore is false.
                if (!bundle.getBoolean("is_sample")) {
                    if (!bundle.getBoolean("ToStore", false)) {
                        val deleteIntent = Intent(
                            activity.packageName + "EndViewerClearAfterReading"
                        )

                        activity.sendBroadcast(deleteIntent)
                    }
                }
            }

        } else if (intent.action == activity.packageName + "EndVierwew" && activity.mShelfUniqueKey == intent.getLongExtra("SHELF_UNIQUE_KEY", 0L)) {

            // This branch runs only when SHELF_UNIQUE_KEY matches mShelfUniqueKey, and a missing
            // extra reads as 0L. The config flag is stored first. When it is set, one analytics
            // event is logged, chosen by ViewerSettings.readBooleanSetting.
            activity.setViewerChangingConfig(intent.getBooleanExtra("viewer_changing_config", false))
            if (activity.isViewerChangingConfig()) {
                val param = Bundle()
                if (ViewerSettings.readBooleanSetting(context)) {
                    param.putString("config", "ON")
                    AnalyticsTracker.getInstance().logEvent("view_fullscreen_on", param)
                } else {
                    param.putString("config", "OFF")
                    AnalyticsTracker.getInstance().logEvent("view_fullscreen_off", param)
                }
            }

            // DrmInitialaizeResult defaults to true, so the DRM error dialog appears only when a
            // sender explicitly passes false.
            if (!intent.getBooleanExtra("DrmInitialaizeResult", true)) {
                activity.showDrmErrorDialog()
            }

            // A zero code leaves the handler's existing errorCode untouched. Only non-zero values
            // overwrite it.
            var errorCode = intent.getIntExtra(AccessErrorHandler.DIALOG_KEY, 0)
            if (errorCode != 0) {
                AccessErrorHandler.getInstance().errorCode = errorCode
            }

            // Results 1, 2 and 3 each dismiss dialogs and point CommonEnvironment.activity at this
            // activity before calling their handler. Result 1 first backs out of a
            // GroupViewFragmentBase. The default 0 and any other value do nothing here.
            var result = intent.getIntExtra(AccessErrorHandler.RESULT_KEY, 0)
            if (result == 1) {
                AccessErrorHandler.getInstance().dismissDialogs()
                if(activity.getCurFragment() != null) {
                    if (activity.getCurFragment() is GroupViewFragmentBase) {
                        activity.onBackKeyPressed()
                    }
                }
                CommonEnvironment.activity = activity
                AccessErrorHandler.getInstance().startFormatPractice()
            } else if (result == 2) {
                AccessErrorHandler.getInstance().dismissDialogs()
                CommonEnvironment.activity = activity
                AccessErrorHandler.getInstance().refreshAccessStatus()
            }else if (result == 3) {
                AccessErrorHandler.getInstance().dismissDialogs()
                CommonEnvironment.activity = activity
                AccessErrorHandler.getInstance().reLogin()
            }

            // With ToStore set, sample contents are cleared only for a CORRECT_ACCOUNT status.
            // Without it, a current GroupViewFragmentBase refetches from the server.
            if (intent.getBooleanExtra("ToStore", false)) {
                if (AccountInfo.INSTANCE.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
                    activity.setReadSampleContents(null)
                }
            } else {
                if(activity.getCurFragment() != null && activity.getCurFragment() is GroupViewFragmentBase) {
                    (activity.getCurFragment() as GroupViewFragmentBase).getFromServerAfterVieweEnd()
                }
            }

            // Re-enables viewer starts, removes XMDF trash and releases any delegate viewer, so
            // the next open begins from a null delegate.
            activity.mCanStartViewer = true
            activity.deleteXMDFTrash()

            if (!activity.isStartViewToViewFromPush()) {
                activity.initStartAnimation()
            }
            if (activity.mDelegateViewer != null) {
                activity.mDelegateViewer!!.release()
                activity.mDelegateViewer = null
            }

            // If the current-reading record has a contents_id and its remove_flg is true, the
            // title map is reloaded for that id. Database and server exceptions are only logged,
            // so the preference clearing below always runs.
            try {
                if (PreferenceManager2.getInstance().getString2("contents_id", null, PreferenceKey.CURRENT_READING_PREFERENCE) != null) {
                    if (PreferenceManager2.getInstance().getBoolean2("remove_flg", false, PreferenceKey.CURRENT_READING_PREFERENCE)) {
                        BookDatabase.getInstance().loadTitleMap(PreferenceManager2.getInstance().getString2("contents_id", null, PreferenceKey.CURRENT_READING_PREFERENCE))
                    }
                }
            } catch (e: DatabaseException) {
                Logger2.printException(e)
            } catch (e: ServerException) {
                Logger2.printException(e)
            }

            // Clearing and then committing ensures each viewer end consumes the current-reading
            // record only once.
            PreferenceManager2.getInstance().clearPreferences(PreferenceKey.CURRENT_READING_PREFERENCE)
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.CURRENT_READING_PREFERENCE)

            activity.mIsViewerReady = true

            // A non-zero startViewerToViewer (set to 1 or 2 by the local-push branch) opens the
            // pending push contents now, but only if the current fragment is resumed. Otherwise
            // the flag stays set. The negated value is also passed to startSync below.
            var startViewerToViewer = (activity.startViewerToViewer != 0)
            if (startViewerToViewer && activity.getCurFragment()?.isResumed == true) {
                BSFragmentActivity.openLocalPushContents(activity.mStartPushShelfId, activity)

                activity.startViewerToViewer = 0
                activity.mFirebaseScreenName = null
            }

            // OPEN_SHELF_ID defaults to 0. For example, if it equals the sample, recommend or
            // free-reading shelf id, the recent list and home books are not updated.
            var shelfId = intent.getIntExtra("OPEN_SHELF_ID", 0)
            if (!activity.isFinishing) {
                var recommendSettings = DownloadSettings.instance
                recommendSettings.load(activity)
                // With notices disabled, only a recommend update is requested. With notices
                // enabled, a sync with code 12 runs instead.
                if (!recommendSettings.noticeEnabled) {
                    activity.startRequestUpdateReccomend()
                } else {
                    activity.startSync(12, !startViewerToViewer)
                }
                if (activity.mShelfInfo!! != null &&
                    shelfId != activity.mShelfInfo!!.getSampleShelfId() &&
                    shelfId != activity.mShelfInfo!!.getRecommendShelfId() &&
                    shelfId != activity.mShelfInfo!!.getFreeReadingShelfId())
                {
                    activity.updateRecentBookListAfterViewer()
                    activity.updateAllHomeBooks()
                }
            }

            // When the next book should start, the screen name becomes "finishreading". If
            // isTopInTask returns 1, the shelf is active and no acquisition is running, contents
            // open from the store now and the name is cleared. Otherwise mTopInTaskAction is set
            // to true.
            if (intent.getBooleanExtra("StartActivityNextBookStartUp", false)) {
                activity.mFirebaseScreenName = "finishreading"
                if (ShelfUtil.isTopInTask(activity) == 1 && activity.mBookshelfActiveFlg && !activity.mContentsAcquisition) {
                    activity.startOpenContentsFromStore()
                    activity.mTopInTaskAction = false
                    activity.mFirebaseScreenName = null
                } else {
                    activity.mTopInTaskAction = true
                }
            }

            activity.isStartNextBook = false

            // Resets the pending-reload state and the last URL kept in WebPageState.
            WebPageState.getInstance().isReloadPending = false
            WebPageState.getInstance().isReloadPending = false
            WebPageState.lastUrl = null

            // The viewer controller is told about the end only after all of the shelf-side state
            // above has been reset.
            val viewerController = ViewerActivity2.getInstance().viewerController
            if (viewerController != null) {
                viewerController.onViewerEnd()
            }

        } else if (intent.action == Intent.ACTION_SCREEN_OFF || intent.action == "android.intent.action.PHONE_STATE") {
            // Screen-off and phone-state broadcasts start a sync with code 11 only when notices
            // are enabled and the activity has window focus. mIsScreenOn becomes false in every
            // case.
            var recommendSettings = DownloadSettings.instance
            recommendSettings.load(activity)

            if (recommendSettings.noticeEnabled) {
                if (activity.hasWindowFocus()) {
                    activity.startSync(11)
                }
            }
            activity.mIsScreenOn = false
        } else if (intent.action == Intent.ACTION_MEDIA_MOUNTED) {
            val bundle = StorageUtil.resourceBundle
            if (context != null) {
                val fileDir = context.getExternalFilesDirs(null)
            }
        } else if (intent.action == Intent.ACTION_SCREEN_ON) {
            // Marks the screen as on, undoing the flag cleared by the screen-off branch.
            activity.mIsScreenOn = true
        } else if (intent.action == activity.packageName + "VERSIONUP_APP_END") {
            // Broadcasts "endapp" with endapptrue set to true, force-hides any toast, then
            // finishes this activity.
            val mIntent = Intent(
                activity.packageName + "endapp"
            )
            mIntent.putExtra("endapptrue", true)
            activity.sendBroadcast(mIntent)
            ToastManager.getInstance().forceHide()
            activity.finish()

        } else if (intent.action == activity.packageName + "StartUpLocalPushStartViewer") {
            // ローカルプッシュからのviewer起動を受け取る
            if (AccessErrorHandler.formatState != FormatState.SHOW_DIALOG_STATE) {
                // Push starts are ignored while the format dialog state is SHOW_DIALOG_STATE. The
                // shelf id defaults to -1. Open dialogs, including the lock dialog, are cancelled
                // before the lookup.
                activity.mStartPushShelfId = intent.getIntExtra("extra_shelf_Id", -1)
                activity.mTitleID = intent.getStringExtra("extra_Title_Id")
                activity.mVolNo = intent.getStringExtra("extra_vol_no")
                activity.cancelDialog()
                LockShelfController.getInstance(context).cancelLockDialog()

                var bookTitleModel: BookTitleModel? = null
                try {
                    // The sample and recommend shelves map to SAMPLE_SHELF, and the free-reading
                    // shelf maps to FREE_READING through queryTitle. Every other id, including -1,
                    // maps to DOWNLOAD_SHELF. A DatabaseException leaves bookTitleModel null.
                    if (activity.mStartPushShelfId == ShelfInfo.getInstance().getSampleShelfId() || activity.mStartPushShelfId == ShelfInfo.getInstance().getRecommendShelfId()) { // サンプル本
                        activity.mPrimary = ShelfOrigin.SAMPLE_SHELF
                        bookTitleModel = activity.mShelfInstance!!.findTitle(activity.mTitleID, activity.mVolNo, true)
                    } else if (activity.mStartPushShelfId == ShelfInfo.getInstance().getFreeReadingShelfId()) { // 新無料読み本
                        activity.mPrimary = ShelfOrigin.FREE_READING
                        bookTitleModel = activity.mShelfInstance!!.queryTitle(activity.mTitleID, activity.mVolNo, false, true)
                    }
                    else { // 本棚
                        activity.mPrimary = ShelfOrigin.DOWNLOAD_SHELF
                        bookTitleModel = activity.mShelfInstance!!.findTitle(activity.mTitleID, activity.mVolNo, false)
                    }
                } catch (e: DatabaseException) {
                    Logger2.printException(e)
                }

                // A fully downloaded title sets 1 and keeps the screen name. Any other status, or
                // a failed lookup, sets 2. Both values are non-zero, so the end-of-viewer branch
                // treats either as a pending open.
                if (bookTitleModel != null && bookTitleModel!!.getStatus() === BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                    activity.startViewerToViewer = 1
                    activity.mFirebaseScreenName = intent.getStringExtra("firebase_screen_name")
                } else {
                    activity.startViewerToViewer = 2
                }

                if (bookTitleModel != null) {
                    // mPushShelfIdfromDB changes only when a title was found. Otherwise the
                    // previous value stays.
                    activity.mPushShelfIdfromDB = bookTitleModel!!.getShelfID()
                }

                // When isTopInTask returns 1, contents open now only if the viewer is ready and
                // canStartViewer is true. A delegate viewer that blocks the start is released
                // first, and canStartViewer is then checked again. If nothing opens, the pending
                // flag is kept.
                when (ShelfUtil.isTopInTask(activity)) {
                    1 -> {
                        if (activity.mIsViewerReady) {
                            if (activity.mDelegateViewer != null && !activity.canStartViewer()) {
                                activity.mDelegateViewer!!.release()
                                activity.mDelegateViewer = null
                            }
                            if (activity.canStartViewer()) {
                                BSFragmentActivity.openLocalPushContents(activity.mStartPushShelfId, activity)
                                activity.startViewerToViewer = 0
                                activity.mFirebaseScreenName = null
                            }
                        }
                    }
                    else ->{
                        // When the app is not in the foreground, the launcher intent is reused to
                        // bring the task forward from the application context. A ResolverActivity
                        // class name is replaced with the name built from
                        // BSFragmentComposeActivity.
                        if (!BSFragmentActivity.isAppInForeground(activity)) {
                            val returnIntent = activity.packageManager.getLaunchIntentForPackage(activity.applicationContext.packageName)

                            val mainActivity = BSFragmentComposeActivity::class.java.toString()
                            var className: String
                            if (returnIntent != null) {
                                val component = returnIntent.component
                                className = component!!.className
                                // 他パッケージからのインテントのクラス名が取得できない場合
                                if (className == "com.android.internal.app.ResolverActivity") {
                                    className = mainActivity
                                }
                                returnIntent.action = Intent.ACTION_MAIN
                                returnIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                                returnIntent.setClassName(activity.applicationContext.packageName, className)
                                // The assignment replaces any flags the launch intent carried, and
                                // REORDER_TO_FRONT is then added on top.
                                returnIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                returnIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

                                activity.applicationContext.startActivity(returnIntent)
                            }
                        }
                    }
                }
            }
        } else if (intent.action == activity.packageName + "UpdateLocalSetting") {
            // lock_action defaults to 1, which rebuilds the lock shelf fragment. Any other value
            // rebuilds the local-push shelf.
            if (intent.getIntExtra("lock_action", 1) == 1) {
                activity.postRestructLockShelfFragment()
            } else {
                activity.postRestructShelfLocalPush()
            }
        } else if (intent.action == activity.packageName + "ActionViewerShelfToShelf") {
            val bundle = intent.extras
            // Actions 1 and 2 look up the title by title_id and volume_no and touch it when found.
            // Action 3 removes time-limited contents and then schedules a refresh that matches the
            // fragment type. Extras must be non-null in both cases.
            val viewerAction = intent.getIntExtra("viewer_action", 0)
            if (viewerAction == 1 || viewerAction == 2) {
                val titleID = bundle!!.getString("title_id")
                val volNo = bundle!!.getString("volume_no")
                var model: BookTitleModel? = null
                try {
                    model = activity.mShelfInstance!!.findTitle(titleID, volNo, false)
                } catch (ex: DatabaseException) {
                    Logger2.printException(ex)
                }

                if (model != null) {
                    activity.touchContents(model, null, true)
                }
            } else if (viewerAction == 3) {
                val contentsID = bundle!!.getString("contents_id")
                val curFragment = activity.getCurFragment()

                if (curFragment is AbstractBSBaseFragment) {
                    val status = curFragment.removeTimeLimitContents(contentsID)
                }
                if(curFragment is GroupViewFragmentBase || ShelfUtil.isSubShelfFragment(curFragment)) {
                    activity.setNeedRefreshShelfForStackFragment(true)
                } else if(curFragment is HomeMainFragment) {
                    activity.postRefreshShelf()
                }
            }
        } else if (intent.action == activity.packageName + "ActionDialogListener") {
            // Only dialog_type 2 is forwarded. The default 1 is ignored.
            val action = intent.getIntExtra("dialog_type", 1)
            if (action == 2) {
                val bundle = intent.extras
                activity.executeDialogListener(bundle!!)
            }
        } else if (intent.action == activity.packageName + "ActionWebViewDownloadToShelf") {
            val bundle = intent.extras
            // Actions 1 and 2 open or resume a store download, 9 removes its download info, and 10
            // clears the web view download state. For actions 1 and 2, a missing id returns early.
            // store_download_type 3 makes queryTitle receive (false, true) instead of (true,
            // false).
            val action = intent.getIntExtra("webview_download_action", 0)
            if (action == 1 || action == 2) {
                val titleID = bundle!!.getString("title_id")
                val volNo = bundle.getString("volume_no")
                val contentsId = bundle.getString("contents_id")
                val native_after_reading = bundle.getBoolean("native_after_reading")
                activity.mNativeAfterReading = native_after_reading
                val store_download_type = bundle.getInt("store_download_type")
                val onlyAddBookcase = store_download_type == 3

                if (StringUtil.isEmpty(titleID)) {
                    return
                }
                if (StringUtil.isEmpty(volNo)) {
                    return
                }
                if (StringUtil.isEmpty(contentsId)) {
                    return
                }

                var model: BookTitleModel? = null
                try {
                    model = activity.mShelfInstance!!.queryTitle(titleID, volNo, !onlyAddBookcase, onlyAddBookcase)
                } catch (ex: DatabaseException) {
                    Logger2.printException(ex)
                }

                if (model == null) {
                    return
                }

                // A completed title only reports completion to the web view.
                if (model.getStatus() === BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE) {
                    activity.sendWebViewDwonloadCompleted(model.getContentsID())
                } else {
                    // A download still in progress only forwards its info for action 1; otherwise handled below
                    if (model.getStatus() === BookTitleModel.STATUS.STATUS_DOWNLOADING || model.getStatus() === BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME && DownloadManager.isDownloading(model.getContentsID())) {
                        if (action == 1) {
                            activity.mWebViewDLType = store_download_type
                            activity.mWebViewDLId = activity.getWebViewDLId(contentsId)
                            activity.sendWebViewfromDownloadInfo(model.getContentsID())
                            return
                        }
                    }
                    // Action 1 records the download type and id, and for a resume status it also
                    // checks the download info against the current file size. Action 2 clears the
                    // request and open-download state instead. Both then touch the title.
                    if (action == 1) {
                        activity.mWebViewDLType = store_download_type
                        activity.mWebViewDLId = activity.getWebViewDLId(contentsId)

                        if (model.getStatus() === BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME) {
                            activity.checkDownloadInfo(contentsId!!, model, activity.getDownloadingFileSize(model))
                            activity.sendWebViewfromDownloadInfo(model.getContentsID())
                        }
                    } else {
                        activity.isRequestAction = false
                        activity.mTitleID = null
                        activity.mVolNo = null
                        activity.mOpenDlContents = null
                    }

                    activity.touchContents(model, null, true)
                }
            } else if (action == 9) {
                activity.removeDownloadInfo(bundle!!.getString("contents_id"))
            } else if (action == 10) {
                activity.mWebViewDLType = 0
                activity.mWebViewDLId = null
                activity.mNativeAfterReading = false
            }
        } else if (intent.action == activity.packageName + "ActionDrmException") {
            // Type 1 reads an int code and shows forced termination. Type 2 parses a string code,
            // and if parsing fails the error is logged and the code stays 0. The message then goes
            // to the network error dialog.
            val drmException = intent.getIntExtra("drm_exception", 0)
            Logger2.trace()
            if (drmException == 1) {
                val drmId = intent.getIntExtra("drm_error_code", 0)
                activity.showForcedTermination(drmId)
            } else if (drmException == 2) {
                var drmId = 0
                try {
                    drmId = Integer.parseInt(intent.getStringExtra("drm_error_code"))
                } catch (ex: NumberFormatException) {
                    Logger2.printException(ex)
                }

                val message = intent.getStringExtra("drm_error_message")
                activity.showNetworkErrorDialog(drmId, message, null)
            }
        } else if (intent.action == activity.packageName + "ActionKinesisSendLog") {
            // Returns when the log is null or empty, or when the logger's recorder is null.
            // Otherwise DelayedRunnable(4, recorder, data) runs on a new thread, outside the
            // receiving thread.
            val recorderData = intent.getStringExtra("ReadingStatisticsLog")
            if (recorderData == null) {
                return
            }

            val recorder = KinesisLogger.getInstance()
            if (recorder.recorder == null || StringUtil.isEmpty(recorderData)) {
                return
            }

            if (StringUtil.isEmpty("bl_reading_stats")) {
                return
            }

            val runner = DelayedRunnable(4, recorder, recorderData)
            val thread = Thread(runner)
            thread.start()
        } else if (intent.action == activity.packageName + "ActionRefleshBookmark") {
            // Refreshes bookmarks only when the current fragment is a BookmarkShelfScreen.
            val curFragment = activity.getCurFragment()
            if (curFragment is BookmarkShelfScreen) {
                curFragment.onRefresh()
            }
        } else if (intent.action == activity.packageName + "ActionRestartViewer") {

            // Marks the application as not in the background when the viewer restarts.
            val application = activity.getApplication() as MainApplication
            application.isInBackground = false
        } else if (intent.action == activity.packageName + "ActionCancelOpenDlContents") {
            // Clears the pending download-open contents, which action 2 of the web view download
            // branch also clears.
            activity.mOpenDlContents = null
        }
    }
}
