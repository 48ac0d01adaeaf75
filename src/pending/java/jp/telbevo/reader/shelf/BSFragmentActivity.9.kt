package jp.telbevo.reader.shelf

import app.afterreading.ViewerAnimationListener
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import base.ActivityContext
import callback.StoreLoadCallback
import app.dialog.CommonDialog
import app.dialog.DialogQueue
import app.dialog.EditTextDialog
import app.dialog.HtmlDialog
import app.dialog.InformationDialog
import app.dialog.ListDialog
import app.dialog.LockScreenDialog
import app.dialog.LockScreenFragment
import app.dialog.MessageDialog
import app.dialog.ShareDialogFragment
import app.dialog.SyncProgressDialog
import app.dialog.ViewDialog
import app.display.DeviceUtil
import app.display.Logger2
import app.display.StringUtil
import app.util2.AppHelper
import jp.telbevo.reader.R
import jp.telbevo.reader.control.helper.ApiHttpClient
import jp.telbevo.reader.main.MainActivity
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.model.HistoryStoreModel
import app.prefs.DisposableAcquisition
import app.prefs.SocialShareState
import app.startup.ShelfOrigin
import app.storage.AccessErrorHandler
import storage.ApiRequest
import app.storage.BLPreferenceManager
import app.storage.FormatState
import app.storage.PreferenceKey
import app.storage.StoreApi
import app.storage.StoreLoadTask
import toast.ToastManager
import app.webpage.CompletionState

open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener,
    OnEventsFromFragmentListener {
    /** 各種ダイアログ  */
    protected var mErrorDialog: MessageDialog? = null
    protected var mConfirmDialog: CommonDialog? = null
    protected var mListDialog: ListDialog? = null
    protected var mEditDialog: EditTextDialog? = null
    protected var mEditCheckDialog: ViewDialog? = null
    protected var mInformationDialog: InformationDialog? = null
    protected var mSyncProgressDialog: SyncProgressDialog? = null
    protected var mHtmlDialog: HtmlDialog? = null
    protected var mBinBFormatChangeConfirmDialog: CommonDialog? = null
    /** 起動元  */
    private var mPrimary: ShelfOrigin? = null
    /** 購入非同期処理  */
    private var mStoreState: CompletionState? = null
    /** 書棚同期タスク  */
    private var mSyncTask: ShelfSyncTask? = null
    /** ビューアの起動可否  */
    private var mCanStartViewer = true
    /** ビューアの終了状態  */
    private var isEndViewer = false
    /** ロック画面ダイアログ  */
    private var mLockScreen: LockScreenDialog? = null
    /** 初回同期チェック  */
    private var mNeedFirstSync = false
    /** タスクトップ起動時の追加処理フラグ  */
    private var mTopInTaskAction = false
    /** 現在の書棚位置  */
    private var mCurrentShelfIdx = 0
    /** 書棚設定情報  */
    private var mShelfInfo: ShelfInfo? = null
    private var mAdapter: TitleFragmentAdapter? = null
    /** 最大表示コンテンツ数ダイアログ  */
    var maxContentsErrorDialog: MessageDialog? = null
    /** サービス利用日の取得中  */
    private var mContentsAcquisition = false
    /** スタックFragmentから戻ってきた時アクション  */
    private var mNeedRefreshShelfForStackFragment = false
    /** 購入非同期リクエスト処理中  */
    private var isRequestAction = false
    /** 象限の正しくないダイアログ  */
    protected var mArrayDialog: DialogQueue? = null
    /** ビューアからビューアへの起動状態（1:プッシュ通知から）  */
    private var startViewerToViewer = 0
    var mRemoveContentsThread: Thread? = null
    private var mIsViewerChangingConfig = false
    /** ロック画面に表示するフラグメント  */
    private var mLockScreenFragment: LockScreenFragment? = null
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
    override fun isAnimateContents(small: BookTitleModelSmall?): Boolean {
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
        val pagerAdapter = mPager.adapter as BSFragmentPagerAdapter?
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
    override fun isContentsAcquisition(): Boolean {
        return mContentsAcquisition
    }

    /**
     * 破棄日付を持つ履歴が存在するか判定します。
     */
    fun isExistDisposables(p_apiRequest: ApiRequest): Boolean {
        // The instance is created before the companion acquisitionDate is read; the date passed to
        // fetchDisposables comes from that companion value.
        DisposableAcquisition()
        val currentDate = DisposableAcquisition.acquisitionDate
        try {
            // Only one history entry is requested, so only the first entry's disposeDate decides
            // the result.
            val historyList = StoreApi.getInstance().fetchDisposables(p_apiRequest, 1, 1, currentDate)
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
        if (!DeviceUtil.isNetworkAvailable(this)) {
            mErrorDialog = MessageDialog(this, R.string.ok, getResources().getString(R.string.ERROR_STORE) + "(99999)", R.string.title_warning, null)
            return
        }
        lockScreenProgress(R.string.nowloading, getResources().getString(R.string.nowloading_bookInfo_message, contentsId))
        val p_apiRequest = ApiRequest()
        // The request field named pageIndex is set from the connect-timeout constant; the callback
        // receives contentsId and requestMode to act on the result.
        p_apiRequest.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS
        val storeLoadCallback = StoreLoadCallback(this, contentsId, requestMode)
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
        return mSyncTask!!.isNowSync()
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
    override fun isShowingDialog(): Boolean {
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
        // use the cached values until isLoaded is cleared.
        if (!socialShare.isLoaded) {
            //ソーシャル共有関連のPreferenceを読み込み
            val preferenceManager = BLPreferenceManager.getInstance()
            val preferenceKey = PreferenceKey.SOCIAL_SHARE_PREFERNCE
            socialShare.nextChallenge =
                preferenceManager.getInt2("social_next_challenge", 0, preferenceKey)
            socialShare.socialShareOn =
                BLPreferenceManager.getInstance().getBoolean2("social_share_on", false, preferenceKey)
            socialShare.isLoaded = true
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
        return mSyncTask!!.isRefreshOnly()
    }

    fun isViewerChangingConfig(): Boolean {
        return mIsViewerChangingConfig
    }

    /**
     * ロック画面を表示します。
     */
    override fun lockScreen() {
        // An already visible lock screen is kept, so repeated calls never stack a second dialog.
        if (mLockScreen != null && mLockScreen!!.isShowing) {
            return
        }
        mLockScreen = LockScreenDialog(this)
        mLockScreen!!.showLockScreen()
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
    override fun moveSampleShelf(cancel: Boolean, showSample: Boolean) {
        val model = HistoryStoreModel()
        val appHelper = AppHelper.getInstance()
        // The purchase state is recorded in the history before the viewer flags are reset.
        model.setStoreState(mStoreState)
        appHelper.addToHistory(model)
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
    override fun notificationDownloadComplete(inTitle: BookTitleModel?, inShelfId: Int) {
        // In the foreground only a toast with no length limit is shown; a system notification is
        // posted only in the background.
        if (isAppForeGround()) {
            ToastManager.getInstance().show(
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
    override fun notifyAddUserShelfFragment(preserveCurrentPagerIndex: Boolean) {
        putSyncRevisionTrue()
        // スタックの2番目に戻す
        backFragmentToStack(2)
        // 表示比較に利用する古いPager Indexを取得
        val oldPosition = if (preserveCurrentPagerIndex) mPager!!.currentItem else getPagerIndex()
        // ActionBarをリフレッシュ
        updateShelfFragment()
        //本棚を追加しました。
        ToastManager.getInstance().show(getString(R.string.private_shelf_add_success), false, 2000)
        //元もとページを表示
        mPager!!.currentItem = oldPosition
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, 
            data: Intent?) {
        onActivityResultMethod(requestCode, resultCode, data)
    }

    companion object {
        /** 書棚部分FragmentPager  */
        private lateinit var mPager: BSFragmentViewPager
    }
}
