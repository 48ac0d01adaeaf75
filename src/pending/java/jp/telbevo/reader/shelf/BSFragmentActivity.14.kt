package jp.telbevo.reader.shelf

import analytics.AnalyticsTracker
import android.os.Handler
import android.os.Message
import base.ActivityContext
import com.google.firebase.crashlytics.FirebaseCrashlytics
import database.DatabaseException
import app.dialog.CommonDialog
import app.dialog.MessageDialog
import fenbevik.FenbeVikPage
import app.error.DataException
import lanretro.LanreTroFragment
import app.shelf.group.GroupShelfFragment
import app.shelf.group.GroupViewSyncFragment
import oblavel.OblaVelMainFragment
import java.util.Objects
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.service.common.FailureReason
import app.display.Logger2
import app.prefs.ShelfStorage
import app.shelf.RecommendedBookListScreen
import app.storage.BookDatabase
import app.storage.MarlinManager
import app.storage.PreferenceKey
import storage.PreferenceStore
import app.storage.ShelfKind
import app.afterreading.OpenSource
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerBook

public open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {
    protected lateinit var mDownloads: ArrayList<DownloadInfo>

    @JvmField
    protected var mDownloadTotalSize: Long = 0L

    protected lateinit var mDownloadBooks: ArrayList<BookTitleModel>

    protected lateinit var mDownloadShelfId: ArrayList<Int>

    protected lateinit var mDownloadingFileSize: ArrayList<Long>

    @JvmField
    protected var mConfirmDialog: CommonDialog? = null

    @JvmField
    protected var mErrorDialog: MessageDialog? = null

    private var mIndicator: PageIndicator? = null

    private var mShelfInstance: BookDatabase? = null

    private var mSyncTask: ShelfSyncTask? = null

    private var isEndViewer = false

    private var mNeedFirstSync = false

    private var mShelfInfo: ShelfInfo? = null

    @JvmField
    var maxContentsErrorDialog: MessageDialog? = null

    private var mPagerIndex = 0

    private var downlodingModel: BookTitleModel? = null

    private var mReadSampleContents: ViewerBook? = null

    private var mNeedRefreshShelfForStackFragment = false

    private var mStartSync = false

    private var mKeyEnabled = false

    private var mIsViewerChangingConfig = false

    enum class STATUS {
        SHELF_VIEW_MODE_SHELF,
        SHELF_VIEW_MODE_LIST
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
            mErrorDialog = MessageDialog(this
                    , R.string.warning_dialog_title
                    , R.string.err_packagechange_message
                    , null
                    , false)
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
        downloadInfo.setTotalSize(total_size)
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
                if (currentfrag !is FenbeVikPage) {
                    postUpdateDownloadBooksShelfOnly()
                }
                if (currentfrag !is LanreTroFragment) {
                    postUpdateHistoryFreeReadOnly()
                }

                //サブ書棚内
                if (startPlace == ShelfKind.SUBSHELF.ordinal && ShelfUtil.isSubShelfFragment(currentfrag)) {
                    (currentfrag as AbstractBSBaseFragment).showDownloadProgress(contentsId)
                    return
                }
                //ホーム画面管理タブ
                if (isDownloadFromHomePlace(this@BSFragmentActivity, ShelfUtil.getDownloadStartPlace(startPlace)) &&
                        (currentfrag is OblaVelMainFragment ||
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
                    callSendShowDownloadProgress(this@BSFragmentActivity, currfragbase, contentsId, shelfId)
                    // 操作中のタブも受信
                    currentItem = getPager().currentItem
                    // Off-screen cached fragments around the current page get the same update, so
                    // neighbouring tabs show correct progress when swiped to.
                    val frags = getAdapter(this@BSFragmentActivity).getOffScreenItems(currentItem, BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL)
                    if (frags != null) {
                        for (frag in frags) {
                            callSendShowDownloadProgress(this@BSFragmentActivity, frag as BSFragment, contentsId, shelfId)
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
                if (isDownloadFromHomePlace(this@BSFragmentActivity, ShelfUtil.getDownloadStartPlace(startPlace)) &&
                        (currentfrag is OblaVelMainFragment ||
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
                    callSendUpdateDownloadProgress(this@BSFragmentActivity, currfragbase, id, progress, shelfId)
                    // 操作中のタブも更新
                    currentItem = getPager().currentItem
                    val frags = getAdapter(this@BSFragmentActivity).getOffScreenItems(currentItem, BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL)
                    if (frags != null) {
                        for (frag in frags) {
                            callSendUpdateDownloadProgress(this@BSFragmentActivity, frag as BSFragment, id, progress, shelfId)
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
                val currentItem = getPager().currentItem
                if (currfragbase is AbstractBSBaseFragment) {
                    currfragbase.clearDownloadProgress(id)
                }
                // 操作中のタブも更新
                val frags = getAdapter(this@BSFragmentActivity).getOffScreenItems(currentItem, BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL)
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
                        shelfId = getShelfInstance(this@BSFragmentActivity).findNormalShelfId(id)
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
                if (getOpenDlContents(this@BSFragmentActivity) != null && getOpenDlContents(this@BSFragmentActivity) == id) {
                    clearOpenDlContents(this@BSFragmentActivity)
                    // isViwerExec true means "only notify"; false means "open the viewer". For the
                    // awaited contents, pendingViwerExec is false, so the viewer opens, unless the
                    // book is on the free-reading shelf and the download was not started from the
                    // browser.
                    pendingViwerExec = shelfId == ShelfInfo.getInstance().freeReadingShelfId && !isStartForBrowserForDL(this@BSFragmentActivity)
                    clearStartForBrowserForDL(this@BSFragmentActivity)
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
                        model = getShelfInstance(this@BSFragmentActivity).getBookTitle(id)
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
                } else if (isDownloadFromHomePlace(this@BSFragmentActivity, ShelfUtil.getDownloadStartPlace(startPlace))) {
                    if (currentfrag is OblaVelMainFragment ||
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
                    if (!isScrolling(this@BSFragmentActivity)) isViwerExec = pendingViwerExec

                    var model: BookTitleModel?
                    try {
                        model = getShelfInstance(this@BSFragmentActivity).getBookTitle(id)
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
                    if (!isScrolling(this@BSFragmentActivity) && canStartViewer()) {
                        if (currentfrag is AbstractBSMainFragment) {
                            val currentBookshelf = currentfrag as AbstractBSMainFragment
                            //書棚のリストを変更してから一覧に戻ってきた状態かチェック
                            if (currentBookshelf.myShelfID != shelfId) {
                                if (ShelfUtil.isSubShelfFragment(currentfrag)) {
                                    (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                                }
                                //編集モードに入っているかチェック。
                            } else if (!currentBookshelf.isEdit) {

                                if (ShelfUtil.isSubShelfFragment(currentfrag) || currentfrag is OblaVelMainFragment) {
                                    if (ShelfUtil.isSubShelfFragment(currentfrag)) {
                                        (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                                    }
                                } else if (ShelfUtil.isTopInTask(this@BSFragmentActivity) == 0
                                        && !isBookshelfActive(this@BSFragmentActivity)) {
                                    if (isDownloadFromViewerReq(this@BSFragmentActivity)) {
                                        isViwerExec = pendingViwerExec
                                    }
                                    clearDownloadFromViewerReq(this@BSFragmentActivity)
                                    //表示中のダイアログなし
                                } else if ((currentBookshelf.alertdlg == null || !currentBookshelf.alertdlg.isShowing)
                                        && isAppInForeground(this@BSFragmentActivity)) {
                                    isViwerExec = pendingViwerExec
                                }
                            }
                        } else if (currentfrag is OblaVelMainFragment && shelfId == 2) {
                            isViwerExec = pendingViwerExec
                        }
                    }
                    if (currentfrag is GroupViewFragmentBase) {
                        (currentfrag as AbstractBSBaseFragment).clearDownloadProgress(id)
                    }


                    var model: BookTitleModel?
                    try {
                        model = getShelfInstance(this@BSFragmentActivity).getBookTitle(id)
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
                            if (fragment is AbstractBSMainFragment || (fragment is OblaVelMainFragment && shelfId == 2)) {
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
                    book = getShelfInstance(this@BSFragmentActivity).getBookTitle(id)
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
                if (getOpenDlContents(this@BSFragmentActivity) != null && getOpenDlContents(this@BSFragmentActivity) == id) {
                    clearStartForBrowserForDL(this@BSFragmentActivity)
                }

                val currPagerFrg = getCurPagerFragment()
                if (currPagerFrg is AbstractBSBaseFragment) {
                    currPagerFrg.failedDownloadProgress(id, reason)
                }
            }
        })
        // フラグメントのクラス名セット
        downloadInfo.setFragmentClassName(getCurFragment().javaClass.toString())
        // 配列に追加
        downloads.add(downloadInfo)
    }

    /**
     * ダウンロード中のモデルをセットする
     */
    open fun setDownlodingModel(downlodingModel: BookTitleModel?) {
        if (Logger2.isDebug) {
            Objects.toString(this.downlodingModel)
            Objects.toString(downlodingModel)
            Logger2.debug()
        }
        this.downlodingModel = downlodingModel
        if (Logger2.isDebug) {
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
            if (Logger2.isDebug) Logger2.warn()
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
        mPager.setEnabled(enabled)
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

    companion object {
        private lateinit var mPager: BSFragmentViewPager
    }
}
