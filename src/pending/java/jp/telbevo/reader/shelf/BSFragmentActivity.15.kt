package jp.telbevo.reader.shelf

import app.afterreading.ViewerAnimationListener
import alert.AlertDialogFactory
import analytics.AnalyticsTracker
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import android.widget.TextView
import base.ActivityContext
import app.display.AppPaths
import app.display.DeviceUtil
import app.display.Logger2
import common.StoreEntryType
import app.dialog.DialogQueue
import app.dialog.ListDialog
import dialogs.ListItemClickListener
import app.dialog.MessageDialog
import errors.DatabaseException
import errors.ServerException
import app.util2.AppHelper
import oblavel.OblaVelMainFragment
import java.io.PrintWriter
import java.io.StringWriter
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.ResourceBundle
import jp.telbevo.reader.dialog.ListDialogScrollView
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.model.BookmarkModel
import jp.telbevo.reader.model.HistoryShelfModel
import jp.telbevo.reader.model.MarkerModel
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import jp.telbevo.reader.util.web.WebViewUtil
import app.prefs.DisposableAcquisition
import app.prefs.HistoryAcquisition
import app.prefs.ShelfRebuildState
import app.prefs.ShelfState
import settings.PreferenceEditor
import app.startup.ShelfOrigin
import app.storage.AccessErrorHandler
import app.storage.BLPreferenceManager
import app.storage.BookDatabase
import app.storage.CallerSource
import app.storage.DialogType
import app.storage.PreferenceKey
import toast.ToastManager

class BSFragmentActivity : ActivityContext(), OnPageMoveListener,
    ViewerAnimationListener, OnEventsFromFragmentListener {
    private var mAdapter: TitleFragmentAdapter? = null
    protected var mErrorDialog: MessageDialog? = null
    protected var mListDialog: ListDialog? = null
    private var mPrimary: ShelfOrigin? = null
    private var mShelfInstance: BookDatabase? = null
    private var mSyncTask: ShelfSyncTask? = null
    protected var mViewMode: STATUS? = null
    protected var mSelectViewMode: Int = 0
    protected var mSelectedViewModeIdx: Int = 0
    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mShelfInfo: ShelfInfo? = null
    private var isRequestAction: Boolean = false
    private var mBookmarkModel: BookmarkModel? = null
    private var mMarkerModel: MarkerModel? = null
    var mRemoveContentsThread: Thread? = null
    var mRemoveAllContentsThread: Thread? = null
    private var mRemoveFreeReadingThread: HashMap<String, RemoveFreeReadingThread>? = null
    private var mGroupActionFromStore: GROUP_ACTION? = null

    enum class GROUP_ACTION {
        DEFAULT,
        OPEN,
        CLOSE,
        ANOTHER,
        ANOTHER_SHELF
    }

    inner class ViewModeSelectListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            mSelectedViewModeIdx = which
        }
    }

    enum class WEB_HELP {
        WEB_HELP_LICENSE,
        WEB_HELP_PRIVACY_POLICY,
        WEB_HELP_COOKIE_POLICY,
        WEB_HELP_CONTACT
    }

    inner class otherMenuListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            when (which) {
                0 -> openHelp()
                1 -> showWebHelp(WEB_HELP.WEB_HELP_LICENSE)
                2 -> showWebHelp(WEB_HELP.WEB_HELP_PRIVACY_POLICY)
                3 -> showWebHelp(WEB_HELP.WEB_HELP_COOKIE_POLICY)
                4 -> showWebHelp(WEB_HELP.WEB_HELP_CONTACT)
            }
        }
    }

    /**
     * 無料試し読みの本を削除し、完了時にハンドラへ通知する
     */
    inner class RemoveFreeReadingThread(
        private val mHandler: Handler,
        private val mBook: BookTitleModel
    ) : Thread() {
        override fun run() {
            val message = Message.obtain()
            try {
                // 未購入の本はファイルとコンテンツ情報も削除
                if (mBook.getPurchaseDate() == null) {
                    AppPaths.deleteBookFiles(mBook, baseContext)
                    mShelfInstance!!.removeContents(mBook.getContentsID())
                }
                mShelfInstance!!.removeFreeReading(mBook.getTitleID(), mBook.getVolNo())
            } catch (e: DatabaseException) {
                Logger2.logException(e)
            } catch (e: ServerException) {
                Logger2.logException(e)
            }
            mHandler.sendMessage(message)
        }
    }

    fun showNetworkErrorDialog(code: Int, title: String?, listener: DialogInterface.OnClickListener?) {
        Logger2.trace()
        sendBroadcast(Intent(com.google.android.gms.internal.measurement.a_2.r(this, StringBuilder(), "endapp")))
        val applicationCode = updateErrorPreferenceCode(code)
        val appendMsg = HashMap<String, Any>()
        val dialogType = AccessErrorHandler.buildDialogContent(this, applicationCode, title, appendMsg)
        if (dialogType == DialogType.DIALOG_NONE) {
            return
        }
        if (dialogType == DialogType.DIALOG_ACCESS_ERROR) {
            AccessErrorHandler.getInstance().showAccessError(applicationCode, CallerSource.BOOKSHELF_CALLING, null)
            return
        }
        val titleId = appendMsg["titleId"] as Int
        val msg = appendMsg["message"] as String

        var applicationCodeTmp = applicationCode
        if (applicationCode == -1) {
            applicationCodeTmp = 99999
        }
        if (!this.isFinishing) {
            mErrorDialog = MessageDialog(
                this,
                titleId,
                msg + "(" + applicationCodeTmp + ")",
                2131820625,
                listener,
                false,
                true
            )
        }
    }

    /**
     * 通知メッセージの表示処理
     * @param message 通知メッセージ
     */
    fun showNotificationMessage(message: DialogQueue) {
        message.showHead()
    }


    /**
     * 各種メニューを表示する
     */
    fun showOtherMenuDialog() {
        // 各種メニューアイテムリスト
        val addItems: HashMap<String, Any?> = HashMap()
        val lsPlaceText: MutableList<String> = LinkedList()
        val lsPlaceGravity: MutableList<Int> = LinkedList()
        lsPlaceText.add(getString(2131821417)) // ヘルプ
        lsPlaceGravity.add(Gravity.CENTER)
        lsPlaceText.add(getString(2131820947)) // 利用規約・サービス
        lsPlaceGravity.add(Gravity.CENTER)
        lsPlaceText.add(getString(2131821082)) // プライバシーポリシー
        lsPlaceGravity.add(Gravity.CENTER)
        lsPlaceText.add(getString(2131821083)) // クッキーポリシー
        lsPlaceGravity.add(Gravity.CENTER)
        lsPlaceText.add(getString(2131820813)) // お問い合わせ
        lsPlaceGravity.add(Gravity.CENTER)
        addItems["ListText"] = lsPlaceText
        addItems["ListGravity"] = lsPlaceGravity

        // ダイアログに登録するリスナクラス生成
        val listener = otherMenuListener()

        // リストを表示するダイアログの構築
        val listDialog = ListDialog() // ダイアログ

        listDialog.selectedIndex = -1 // 選択状態なし
        listDialog.listener = null

        val builder = AlertDialogFactory.newBuilder(this) // ダイアログビルダー

        // ビューの生成
        val alertView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(2131493072, null)
        // テンプレートの余白調整
        alertView.findViewById<TextView>(2131296978).visibility = View.GONE
        alertView.findViewById<TextView>(2131296976).visibility = View.GONE
        val listScrollView = alertView.findViewById<ListDialogScrollView>(2131296977)
        val lp = listScrollView.getLayoutParams() as ViewGroup.MarginLayoutParams
        lp.setMargins(lp.leftMargin, 0, lp.rightMargin, lp.bottomMargin)
        listScrollView.setLayoutParams(lp)
        val list = listScrollView.findViewById<ListView>(2131296975)
        val lplist = list.getLayoutParams() as ViewGroup.MarginLayoutParams
        lplist.setMargins(lplist.leftMargin, 0, lplist.rightMargin, lplist.bottomMargin)
        list.setLayoutParams(lplist)

        // リスト生成
        val listview = listScrollView.createListFromMap(addItems)

        if (listview != null) {
            listDialog.listener = listener
            listview.setOnItemClickListener(ListItemClickListener(listDialog, 2))
        }

        builder.setView(alertView)
        builder.setCancelable(true)
        val dialog = builder.create()
        listDialog.dialog = dialog
        // 画面描画
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * 設置場所での表示処理
     * @param action 動作
     */
    fun showPlaceWebView(action: Int) {
        when (action) {
            3 -> {
            }
            2 -> {
                goToSearchFragment()
            }
            1 -> {
                startActivitySettingAccount()
            }
            else -> {
                showStore(StoreEntryType.DIALOG_AUTH)
            }
        }
    }

    /**
     * 設定画面表示
     */
    fun showSettingView() {
        AnalyticsTracker.getInstance().logEvent("view_setting")

        val intent = Intent(this, BSShelfDetailConfigComposeActivity::class.java)
        startActivityForResult(intent, 3)
    }

    /**
     * WebViewでコンテンツライセンスを表示する。
     */
    fun showStoreContentLicenseAgreement() {
        // コンテンツライセンスURLの作成
        val licenseURL = WebViewUtil.getBLSiteFixURLwithAff(
            BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
            BSFragmentActivity.resources.getString("ContentLicenseURL").trim { it <= ' ' }
        )
        showStoreFromUrl(licenseURL)
    }

    /**
     * WebViewから指定URLを開く
     * @param changeUrl チェンジするURL
     */
    fun showStoreForDesignatedUrl(changeUrl: String?) {
        mShelfInfo = ShelfInfo.getInstance()
        val addList = HistoryShelfModel()

        val idTmp = mShelfInfo!!.allShelfList[mPager.getCurrentItem()].id
        AppHelper.getInstance()
        addList.shelfId = idTmp!!       // 棚ID
        AppHelper.addToHistory(addList)
        val mainactivity = Intent(this@BSFragmentActivity, WebPageViewComposeActivity::class.java)
        mainactivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        mainactivity.putExtra("Extra_WebPageView_Url", changeUrl)
        startActivity(mainactivity)
        overridePendingTransition(2130771998, 2130771997)
        eventFirstUserStore()
        eventLoginUserStore()
    }

    /**
     * Webview表示
     * @param storeUrl 表示するURL
     */
    fun showStoreFromUrl(storeUrl: String?) {
        mShelfInfo = ShelfInfo.getInstance()
        val addList = HistoryShelfModel()

        val idTmp = mShelfInfo!!.allShelfList[mPager.getCurrentItem()].id
        AppHelper.getInstance()
        addList.shelfId = idTmp!!       // 棚ID
        AppHelper.addToHistory(addList)
        val mainactivity = Intent(this@BSFragmentActivity, WebPageViewComposeActivity::class.java)
        mainactivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        mainactivity.putExtra("Extra_WebPageView_Url", storeUrl)
        startActivity(mainactivity)
        overridePendingTransition(2130771998, 2130771997)
    }

    /**
     * 本棚ビュータイプの変更ダイアログの表示
     */
    fun showViewChangeListDialog() {
        val selectMode = arrayOf<CharSequence>(
            getString(2131821676),
            getString(2131821675)
        )
        mSelectedViewModeIdx = mSelectViewMode
        mListDialog = ListDialog(
            this, 2131820703, selectMode,
            mViewMode!!.ordinal, 2131820625,
            ViewModeSelectListener(), ViewModeChangeListener()
        )
    }

    /**
     * Viewerを終了する際のトースト表示
     */
    fun showViewerExitToast() {
        ToastManager.getInstance().showToast(getString(2131820967), false, 2000)
    }

    /**
     * ヘルプメニュー表示
     * @param type 表示するヘルプの種類
     */
    fun showWebHelp(type: WEB_HELP) {
        val url: String
        when (type) {
            WEB_HELP.WEB_HELP_LICENSE ->
                // 基本URLの作成
                url = WebViewUtil.getBLSiteFixURLwithAff(
                    BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
                    BSFragmentActivity.resources.getString("licenseURL").trim { it <= ' ' }
                )
            WEB_HELP.WEB_HELP_PRIVACY_POLICY ->
                url = WebViewUtil.getBLSiteFixURLwithAff(
                    BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
                    BSFragmentActivity.resources.getString("privacyPolicyURL").trim { it <= ' ' }
                )
            WEB_HELP.WEB_HELP_COOKIE_POLICY ->
                url = WebViewUtil.getBLSiteFixURLwithAff(
                    BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
                    BSFragmentActivity.resources.getString("cookiePolicyURL").trim { it <= ' ' }
                )
            WEB_HELP.WEB_HELP_CONTACT -> {
                url = WebViewUtil.getBLSiteFixURLwithAff(
                    BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
                    BSFragmentActivity.resources.getString("contactURL").trim { it <= ' ' }
                )
                AnalyticsTracker.getInstance().logEvent("view_contact")
            }
            else -> {
                try {
                    throw InternalError()
                } catch (e: InternalError) {
                    Logger2.isEnabled
                    Thread.currentThread().stackTrace[3].fileName
                    Thread.currentThread().stackTrace[3].lineNumber
                    Thread.currentThread().stackTrace[3].methodName
                    val writer = StringWriter()
                    e.printStackTrace(PrintWriter(writer))
                    writer.toString()
                    return
                }

            }
        }
        val mainactivity = Intent(this, WebPageViewComposeActivity::class.java)
        mainactivity.putExtra("Extra_WebPageView_Url", url)
        mainactivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(mainactivity)
        overridePendingTransition(2130771998, 2130771997)
        eventFirstUserStore()
        eventLoginUserStore()
    }

    /**
     * アカウント登録画面表示
     */
    fun startActivityRegisterAccount() {
        // ユーザー登録URLの作成
        val registerURL = WebViewUtil.getBLSiteFixURLwithAff(
            BSFragmentActivity.resources.getString("protocolHttps").trim { it <= ' ' },
            BSFragmentActivity.resources.getString("memberinputURL").trim { it <= ' ' }
        )

        // 履歴棚に追加
        mShelfInfo = ShelfInfo.getInstance()
        val addList = HistoryShelfModel()

        val idTmp = mShelfInfo!!.allShelfList[mPager.getCurrentItem()].id
        AppHelper.getInstance()
        addList.shelfId = idTmp!!       // 棚ID
        AppHelper.addToHistory(addList)
        val mainactivity = Intent(this, WebPageViewComposeActivity::class.java)
        mainactivity.putExtra("Extra_WebPageView_Url", registerURL)
        mainactivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(mainactivity)
        overridePendingTransition(2130771998, 2130771997)
        eventFirstUserStore()
        eventLoginUserStore()
    }

    /**
     * 栞を開く
     * @param contentsTitle BookTitleModel
     * @param bookMarkModel BookmarkModel
     * @return true/false 処理結果
     */
    fun startBookmarkContents(contentsTitle: BookTitleModel?, bookMarkModel: BookmarkModel?): Boolean {
        var result = false
        if (contentsTitle != null && bookMarkModel != null) {
            mPrimary = ShelfOrigin.DOWNLOAD_SHELF
            mBookmarkModel = bookMarkModel
            mTitleID = mBookmarkModel!!.getTitleID()
            mVolNo = mBookmarkModel!!.getVolNo()

            result = if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == contentsTitle.getStatus()) {
                // DL完了時
                // 栞を開く
                startBookmarkMarker(contentsTitle)
            } else {
                // DL未完了時
                startOpenContents()
            }
        }

        return result
    }

    /**
     * マーカーを開く
     * @param contentsTitle BookTitleModel
     * @param mMarkerModel MarkerModel
     * @return true/false 処理結果
     */
    fun startMarkerContents(contentsTitle: BookTitleModel?, mMarkerModel: MarkerModel?): Boolean {
        var result = false
        if (contentsTitle != null && mMarkerModel != null) {
            mPrimary = ShelfOrigin.DOWNLOAD_SHELF
            this.mMarkerModel = mMarkerModel
            mTitleID = this.mMarkerModel!!.titleId
            mVolNo = this.mMarkerModel!!.volNo

            result = if (BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE == contentsTitle.getStatus()) {
                // DL完了時
                // マーカーを開く
                startBookmarkMarker(contentsTitle)
            } else {
                // DL未完了時
                startOpenContents()
            }
        }
        return result
    }

    /**
     * 本開くを開始
     */
    fun startOpenContents(): Boolean {
        var result = false

        val db = BookDatabase.getInstance()
        try {
            val bt: BookTitleModel?
            bt = if (isPrimaryFreeReading()) {
                mShelfInstance!!.queryTitle(mTitleID, mVolNo, false, true)
            } else {
                // check sample/sample from viewer/sale recommend from viewer/search shelf from viewer
                val isSample = (mPrimary == ShelfOrigin.SAMPLE_SHELF
                        || mPrimary == ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER
                        || mPrimary == ShelfOrigin.RECOMMEND_FROM_VIEWER
                        || mPrimary == ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER)
                db.findTitle(mTitleID, mVolNo, isSample)
            }
            if (bt != null) {
                if (moveDownLoadShelf()) {
                    isRequestAction = true
                    result = requestActionFromStore(false)
                    if (mGroupActionFromStore != GROUP_ACTION.DEFAULT) {
                        result = groupActionFromStore(mGroupActionFromStore!!)
                        mGroupActionFromStore = GROUP_ACTION.DEFAULT
                    }

                }
            }
        } catch (e: DatabaseException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 本棚再構築
     */
    fun startRebuildShelf() {
        var isrecovery = false
        if (!DeviceUtil.canRebuild(this)) {
            // 再構築できない場合はエラーダイアログを表示
            mErrorDialog = MessageDialog(
                this,
                2131820756,
                2131820781,
                null
            )
        } else {
            ShelfUtil.cancelAllContentsDownload() // ダウンロードキャンセル

            isrecovery = BLPreferenceManager.getInstance().getBoolean(
                "shelf_rebuild_recovery", false, PreferenceKey.SHELF_PREFERNCE
            )
            // 既にリビルドをリカバリモードで実行済みの場合は端末内のリビルド前のデータを上書きしないように、
            // リカバリ時のフラグを使用して一部の処理をスキップ
            HistoryAcquisition()
            if (!isrecovery) {
                // 本棚のリビルド状態の変更START
                ShelfState.setShelfRebuild(ShelfRebuildState.REBUILD_START.getId())
                Logger2.trace()

                // リビルド開始日時をリビルド復帰時用に端末に保存
                var value = ""
                value = HistoryAcquisition.historyAcquisitionDate
                BLPreferenceManager.getInstance().putString("rebuild_acquisition_date", value, PreferenceKey.SHELF_PREFERNCE)
                BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)

                var revision: Array<String?>

                // リビルド開始時のリビルド変数を端末に保存
                revision = arrayOfNulls(2)
                revision[0] = BLPreferenceManager.getInstance().getString(
                    "revision_no", "0", PreferenceKey.SHELF_REVISION_PREFERENCE
                )
                revision[1] = BLPreferenceManager.getInstance().getString(
                    "change_flg", "0", PreferenceKey.SHELF_REVISION_PREFERENCE
                )
                BLPreferenceManager.getInstance().putString("rebuild_revision_no", revision[0], PreferenceKey.SHELF_PREFERNCE)
                BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
                revision = arrayOfNulls(2)
                revision[0] = BLPreferenceManager.getInstance().getString(
                    "revision_no", "0", PreferenceKey.SHELF_REVISION_PREFERENCE
                )
                revision[1] = BLPreferenceManager.getInstance().getString(
                    "change_flg", "0", PreferenceKey.SHELF_REVISION_PREFERENCE
                )
                BLPreferenceManager.getInstance().putString("rebuild_change_flg", revision[1], PreferenceKey.SHELF_PREFERNCE)
                BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
            }
            // リビルド復帰用のすべての変数をクリア
            HistoryAcquisition.resetAcquisitionDate()
            BLPreferenceManager.getInstance().clearPreferences(PreferenceKey.SHELF_REVISION_PREFERENCE)
            BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_REVISION_PREFERENCE)

            if (!isrecovery) {
                // リビルド開始時のリビルド変数を端末に保存
                DisposableAcquisition()
                val value = DisposableAcquisition.disposableAcquisitionDate
                BLPreferenceManager.getInstance().putString("rebuild_disposable_date", value, PreferenceKey.SHELF_PREFERNCE)
                BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
            }

            BLPreferenceManager.getInstance().getInt("boot", 1, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getBoolean("confirmed_sync", false, PreferenceKey.SHELF_PREFERNCE)
            PreferenceEditor.withBoolean("webview_permission", false, PreferenceKey.SHELF_PREFERNCE)
                .getString("prefix_baseUrl", "", PreferenceKey.SHELF_PREFERNCE)
            PreferenceEditor.withBoolean("first_Install_State", false, PreferenceKey.SHELF_PREFERNCE)
                .getBoolean("first_user", true, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getInt("first_user_extension", 0, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getBoolean("login_user", false, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getInt("login_user_ext", 0, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getString("login_user_action", "", PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getString("login_user_label", "", PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().getBoolean("login_user_purchased", true, PreferenceKey.SHELF_PREFERNCE)

            BLPreferenceManager.getInstance().putBoolean("confirmed_sync", true, PreferenceKey.SHELF_PREFERNCE)
            BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)

            // 同期処理
            startSync(5)
        }
    }

    /**
     * リストから選択した本を削除
     * @param arrCID コンテントIDのリスト
     * @param isRestoreRemoveMV リストア除外フラグ
     */
    fun startRemoveContents(arrCID: ArrayList<BookTitleModelSmall>?, isRestoreRemoveMV: Boolean) {
        mRemoveContentsThread = RemoveContentsThread(arrCID!!, isRestoreRemoveMV)
        mRemoveContentsThread!!.start()
    }

    /**
     * 本棚に存在しているコンテンツを削除
     */
    fun startRemoveShelf() {
        lockScreen()

        ShelfUtil.deleteAllContentsDownload()
        mRemoveAllContentsThread = RemoveAllContentsThread()
        mRemoveAllContentsThread!!.start()
    }

    /**
     * おすすめ更新を実行
     */
    fun startRequestUpdateReccomend() {
        if (isNowSync()) {
            mSyncTask!!.setNeedRecommend(true)
        } else {
            mSyncTask!!.requestUpdateReccomend()
        }
    }

    /**
     * ホーム更新実行
     */
    fun startSyncToHome() {
        try {
            var i = 0
            while (i < mAdapter!!.getCount()) {
                val mgr = mAdapter!!.getItem(i) as BSFragment?
                if (mgr != null && mgr is OblaVelMainFragment) {
                    val contentsListFilter = ShelfState(0)
                    (mgr as OblaVelMainFragment).startSync(contentsListFilter)
                }
                i++
            }
        } catch (e: Exception) {
            // 例外は無視する
        }

    }

    /**
     * @param contentsID 停止する無料試し読み削除スレッドのID
     */
    fun stopRemoveFreeReadingThread(contentsID: String?) {
        if (mRemoveFreeReadingThread != null) {
            val th = mRemoveFreeReadingThread!![contentsID]
            th?.interrupt()
        }
    }

    companion object {
        private lateinit var mPager: BSFragmentViewPager

        private lateinit var resources: ResourceBundle
    }

}
