/*
 * Hosts the shelf settings fragment and runs it in one of two modes: a settings list, or a list of
 * checkboxes for choosing where downloads are stored. Dialogs are built from a request code, and
 * their button handlers flip fragment checkboxes and update stored settings. The notification
 * checkboxes follow the system channel state, and a push config send is queued through the
 * PushControl.pending flag. Moving downloaded books runs on a worker thread that reads the shared
 * mMoveCancel flag and reports a final state code to mMoveProgressHandler on the main thread.
 * Leaving the screen goes through setActivityResultMethod, which compares the starting values with
 * the current ones and puts the differences into the result Intent.
 */
package jp.telbevo.reader.shelf

import android.app.Dialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import app.alert.AlertDialogFactory
import app.analytics.AnalyticsTracker
import app.base.ActivityContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.dialog.CommonDialog
import app.dialog.LockScreenDialog
import app.dialog.SearchKeyListener
import app.dialog.SyncProgressDialog
import app.display.Logger2
import app.display.PermissionChecker
import app.display.PermissionResult
import app.display.ServerConfig
import app.display.StorageUtil
import app.error.ApiException
import app.error.DatabaseException
import app.error.ServerException
import app.helper.PreferenceEditor
import kotlin.Pair as IntentActionKey
import push.ContextHolder
import push.PushControl
import push.PushNotificationConfigSender
import app.prefs.AccountSkipPreference
import app.prefs.DownloadSettings
import app.prefs.DownloadState
import app.prefs.FontSkipPreferences
import app.prefs.HistoryAcquisition
import app.prefs.LockSettings
import app.prefs.OwnerType
import app.prefs.SortOrder
import app.prefs.UpdateInfo
import app.prefs.ViewerSettings
import app.push.DisablePushCoroutine
import app.push.EnablePushCoroutine
import app.push.PushDependencies
import app.broadcast.LocalBroadcastRegistrar
import app.storage.PreferenceManager2
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.LinkType
import app.storage.PreferenceKey
import toast.ui.ToastManager
import jp.telbevo.reader.R
import kotlinx.coroutines.flow.update
import shelf.detail.config.ScreenMode
import shelf.detail.config.ViewingMode
import shelf.detail.config.DetailConfigUiState
import shelf.detail.config.DetailConfigViewModel
import shelf.detail.config.EditingMode
import shelf.detail.config.ShelfDetailConfigFragment
import java.io.File

/**
 * 書棚設定画面のActivityクラス
 */
open class BSShelfDetailConfigActivity : ActivityContext(), SharedPreferences.OnSharedPreferenceChangeListener {
    // 設定画面表示モード
    enum class CONFIG_VIEW_MODE {
        /**
         * Starting value of mConfigViewMode. setViewMode acts only when the new mode differs from
         * the current one, so the first switch to MODE_CONFIG or MODE_SAVE_LOC always takes
         * effect.
         */
        MODE_NONE,
        /**
         * Plain settings list. onCreate hides the loading view only when the intent fixes this
         * mode.
         */
        MODE_CONFIG,
        /**
         * Save-location checkbox list. Moving data, refreshing on mount changes and the back step
         * to MODE_CONFIG all depend on being in this mode.
         */
        MODE_SAVE_LOC,
    }

    /**
     * Created together with the activity and used for every preference lookup in this class.
     * onCreate attaches it to layout_detail_config_main.
     */
    val mBSShelfDetailConfigFragmentInstance: ShelfDetailConfigFragment = ShelfDetailConfigFragment()
    /**
     * Set by performMoveDataAction. onDestroy cancels it if it is showing.
     */
    var mConfirmDialog: CommonDialog? = null
    /**
     * Holds only dialogs built through the three-argument onCreateDialog, so onDestroy can cancel
     * the one still showing.
     */
    var mDialog: Dialog? = null
    /**
     * Written into the result under ALL_UNREAD_RUN_RESULT. It is reset to ALL_UNREAD_UNRUN right
     * after, so a later result reports it as not run.
     */
    var mAllUnreadRun = ALL_UNREAD_UNRUN
    /**
     * Filled with LockSettings.getInstance() the first time a lock check needs it.
     */
    var lockShelfPref: LockSettings? = null

    // シリーズ表示/非表示設定
    var mInitSeries = SortOrder.ASCENDING
    /**
     * Both start as ASCENDING. The result reports SERIES_IND_CHANGED only when mChangeSeries no
     * longer equals mInitSeries.
     */
    var mChangeSeries = mInitSeries

    // 保存場所と選択名
    var mSaveLocPath = LinkedHashMap<String, OwnerType>()
    /**
     * Maps a save-location checkbox key to its path. setSaveLocPathPreference uses !! on both
     * maps, so each key needs an entry here, and its path needs an entry in mSaveLocPath.
     */
    var mPrefSaveKey = HashMap<String, String>()

    private var accountskipPreference: AccountSkipPreference? = null  // アカウントスキップ設定値
    private var fontDownloadPreference: FontSkipPreferences? = null    // フォントダウンロード警告スキップ設定値
    private var mViewerPreference // ビューア設定値
            : ViewerSettings? = null

    // アプリ設定値
    lateinit var shelfDetailConfigPref: DownloadSettings // ダウンロード・削除確認スキップ設定情報
    /**
     * Holds at most one LockScreenDialog; lockScreen creates it and unlockScreen drops it.
     */
    private var mLockScreen: LockScreenDialog? = null

    /**
     * Changed only through setViewMode, which keeps the fragment's screen mode in step with it.
     */
    var mConfigViewMode = CONFIG_VIEW_MODE.MODE_NONE
    /**
     * Created and registered at the end of onCreate. It stays null when onCreate finishes early,
     * and onDestroy checks for that.
     */
    private var mReceiver: BroadcastReceiver? = null
    /**
     * Non-null from the start of a move until its end dialog is dismissed. While it is set, a new
     * move will not start and mount broadcasts do not refresh the list.
     */
    protected var mMoveContentsDialog: CustomProgressDialog? = null
    /**
     * Set on the main thread by the dialog's cancel button or cancel listener. The worker reads it
     * before each file, and each new move resets it to false.
     */
    private var mMoveCancel = false
    /**
     * Partial wake lock held only while the worker moves files. onDestroy releases it if it is
     * still held.
     */
    private var mWakeLock: PowerManager.WakeLock? = null

    /**
     * ダイアログ取得処理
     * @param requestCode リクエストコード
     * @param titleId タイトル文字列
     * @param messageId メッセージ文字列
     */
    open fun onCreateDialog(
        requestCode: Int,
        titleId: Int,
        messageId: Int
    ): Dialog? {
        // Passes this activity as the context and keeps the dialog in mDialog. The four-argument
        // overload does not keep its dialog.
        mDialog = onCreateDialog(requestCode, titleId, messageId, this)
        return mDialog
    }

    /**
     * ダイアログ取得処理
     * @param requestCode リクエストコード
     * @param titleId タイトル文字列
     * @param messageId メッセージ文字列
     * @param context コンテキスト
     */
    fun onCreateDialog(
        requestCode: Int,
        titleId: Int,
        messageId: Int,
        context: Context
    ): Dialog? {
        // The request code picks the dialog. Any code other than the five below gives null, so a
        // caller that uses !! on the result must pass one of them.
        return when (requestCode) {
            // OK flips the shelf-lock checkbox through onLockShelfToggleClicked. Cancel changes
            // nothing.
            2131820842 ->
                AlertDialogFactory.createBuilder(this)
                    .setTitle(getString(titleId))
                    .setMessage(getString(messageId))
                    .setPositiveButton(R.string.OK_btn) { dialog, which -> onLockShelfToggleClicked(context, dialog, which) }
                    .setNegativeButton(R.string.Cancel_btn) { dialog, which -> noOpDialogDismiss(dialog, which) }
                    .create()

            // OK flips the local-notification checkbox through onLocalPushToggleClicked. Cancel
            // changes nothing.
            2131820879 ->
                AlertDialogFactory.createBuilder(this)
                    .setTitle(getString(titleId))
                    .setMessage(getString(messageId))
                    .setPositiveButton(R.string.OK_btn) { dialog, which -> onLocalPushToggleClicked(context, dialog, which) }
                    .setNegativeButton(R.string.Cancel_btn) { dialog, which -> noOpDialogClose(dialog, which) }
                    .create()

            // 事前確認スキップ設定のクリア確認ダイアログ
            2131821600 -> {
                // Reloads the cached setting objects before the dialog is built. This also sets
                // the lateinit shelfDetailConfigPref, which other methods otherwise fill on first
                // use.
                accountskipPreference = AccountSkipPreference()
                fontDownloadPreference = FontSkipPreferences.instance
                shelfDetailConfigPref = DownloadSettings.instance
                lockShelfPref = LockSettings.getInstance()
                mViewerPreference = ViewerSettings.INSTANCE
                AlertDialogFactory.createBuilder(this)
                    .setTitle(getString(titleId))
                    .setMessage(getString(messageId))
                    .setPositiveButton(R.string.OK_btn) { dialog, which -> runClearDialogConfirm(context, dialog, which) }
                    .setNegativeButton(R.string.Cancel_btn) { dialog, which -> onClearDialogCancelled(dialog, which) }
                    .create()
            }

            // Notice with one button and no side effect; onSharedPreferenceChanged shows it when
            // the series setting changes.
            2131821611 ->
                AlertDialogFactory.createBuilder(this)
                    .setTitle(getString(titleId))
                    .setMessage(getString(messageId))
                    .setPositiveButton(R.string.OK_btn) { dialog, which -> noOpDialogCancel(dialog, which) }
                    .create()

            // OK flips the sync checkbox through onSyncToggleClicked, which can also close the
            // screen.
            2131821615 ->
                AlertDialogFactory.createBuilder(this)
                    .setTitle(getString(titleId))
                    .setMessage(getString(messageId))
                    .setPositiveButton(R.string.OK_btn) { dialog, which -> onSyncToggleClicked(context, dialog, which) }
                    .setNegativeButton(R.string.Cancel_btn) { dialog, which -> noOpDialogClick(dialog, which) }
                    .create()

            else -> null
        }
    }

    /**
     * 端末通知・プッシュ通知の有効・無効処理
     */
    private fun setCheckboxEnable(notifications: BSShelfDetailConfigNotifications) {
        // 通知設定が有効の場合
        val prefPush = mBSShelfDetailConfigFragmentInstance.mPrefPush
        // When the push checkbox differs from the channel state, the checkbox follows the channel
        // and the preference is saved. PushControl.pending is raised so setNotificationCheckBox
        // sends the config afterwards.
        val flagPush = notifications.isNotificationChannelEnabled(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_PUSH)
        if (prefPush.isChecked() != flagPush) {
            prefPush.isChecked = flagPush
            PushControl.savePushPreference(flagPush)
            PushControl.pending = true
        }

        // 端末通知
        val prefLocalPush = mBSShelfDetailConfigFragmentInstance.mPrefLocalPush
        // The local-notification checkbox only follows its channel; no config send is queued for
        // it.
        val flagLocalPush = notifications.isNotificationChannelEnabled(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_LOCAL_PUSH)
        if (prefLocalPush.isChecked() != flagLocalPush) {
            prefLocalPush.isChecked = flagLocalPush
        }

        // Runs after the two checks above; each of these helpers compares its own channel with its
        // own checkbox.
        controlDownloadStartNotificationPreference(notifications)
        controlMobilePushPreference(notifications)
    }

    /**
     * 「ダウンロード開始通知」設定画面コントロール
     */
    private fun controlDownloadStartNotificationPreference(notifications: BSShelfDetailConfigNotifications) {
        val preference = mBSShelfDetailConfigFragmentInstance.prefLocalPushDownloadStarted
        // The download-start channel is read only from API level VANILLA_ICE_CREAM upward. On
        // older releases the checkbox keeps its current value.
        if (Build.VERSION_CODES.VANILLA_ICE_CREAM <= Build.VERSION.SDK_INT) {
            val flagCreateShelf = notifications.isNotificationChannelEnabled(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_LOCAL_PUSH_DOWNLOAD_STARTED)
            if (preference.isChecked != flagCreateShelf) {
                preference.isChecked = flagCreateShelf
            }
        }
    }

    /**
     * 「モバイル通信時のプッシュ通知」設定画面コントロール
     */
    private fun controlMobilePushPreference(notifications: BSShelfDetailConfigNotifications) {
        val preference = mBSShelfDetailConfigFragmentInstance.prefMobilePush
        // Resolved from Koin on each call.
        val pushDependencies = org.koin.java.KoinJavaComponent.get<PushDependencies>(PushDependencies::class.java)
        val flagMobilePush =
            notifications.isNotificationChannelEnabled(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_MOBILE_PUSH)

        // A coroutine is launched only when the checkbox actually changes. Repeated calls with the
        // same channel state launch nothing.
        if (preference.isChecked != flagMobilePush) {
            preference.isChecked = flagMobilePush

            // モバイル通信時のプッシュ通知のON/OFF切り替え
            when (flagMobilePush) {
                true ->
                    pushDependencies.applicationScope.launch(block = EnablePushCoroutine(pushDependencies, null))

                false ->
                    pushDependencies.applicationScope.launch(block = DisablePushCoroutine(pushDependencies, null))
            }
        }
    }

    /**
     * アプリ設定の内部ストレージ/外部ストレージの値更新処理
     */
    private fun setSaveLocPreference(saveLocType: OwnerType) {
        // ダウンロード先の設定を変更する
        shelfDetailConfigPref.owner = saveLocType

        // アプリ設定に選択項目の内部ストレージ・外部ストレージのいずれかを保存
        PreferenceEditor.putString(
            PreferenceManager2.getInstance(),
            getString(R.string.key_saveloc),
            shelfDetailConfigPref.owner.toString(), PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE
        )
    }

    /**
     * 指定したキー以外のダウンロード保存場所設定のチェックを外す。
     */
    private fun setSaveLocUncheck(key: String) {
        // Walks every preference on the current screen and treats only keys that begin with the
        // key_saveloc_list prefix as save-location checkboxes. Other preferences are left alone.
        val screen = mBSShelfDetailConfigFragmentInstance.preferenceScreen
        for (i in 0 until screen.preferenceCount) {
            val pKey = screen.getPreference(i).key
            // Skipping the given key keeps the newly chosen location checked while every other
            // location is cleared.
            if (key != pKey && pKey.startsWith(getString(R.string.key_saveloc_list))) {
                val checkBoxPref = screen.getPreference(i) as CheckBoxPreference
                if (checkBoxPref.isChecked) {
                    checkBoxPref.setChecked(false)
                }
            }
        }
    }

    /**
     * 前の選択と別のダウンロード保存場所が指定された場合中身を移動する。
     */
    fun setSaveLocPathPreference(key: String): Boolean {
        // Precondition: the key must be in mPrefSaveKey, otherwise !! throws.
        val saveLocPath = mPrefSaveKey[key]!!
        // The lateinit field may still be unset here, because only the clear-settings dialog
        // branch assigns it; the singleton is used instead.
        if (!::shelfDetailConfigPref.isInitialized) {
            shelfDetailConfigPref = DownloadSettings.instance
        }
        // 前の選択と別のダウンロード保存場所が選択された場合
        if (saveLocPath == shelfDetailConfigPref.userAgent) {
            // The chosen path equals the stored one (kept in userAgent), so nothing is written and
            // false tells the caller nothing changed.
            return false
        }

        // ダウンロード先の設定を変更する
        shelfDetailConfigPref.userAgent = saveLocPath

        // アプリ設定に選択した項目のパスを保存
        PreferenceEditor.putString(
            PreferenceManager2.getInstance(),
            getString(R.string.key_saveloc_path),
            saveLocPath, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE
        )

        // ダウンロード先の固定区分を格納主により切り替え
        setSaveLocPreference(mSaveLocPath[saveLocPath]!!)

        // 他の選択状態をクリアする
        setSaveLocUncheck(key)

        // The path is stored first. The owner type is then taken from mSaveLocPath for that path,
        // and the other checkboxes are cleared. For example, choosing a path mapped to USER stores
        // the path, saves USER as the owner, and unchecks the rest.
        return true
    }

    /**
     * ダウンロード保存先サマリー情報更新処理
     */
    fun setSaveLocSummary() {
        // Same fallback as in setSaveLocPathPreference, so this works before any dialog has set
        // the field.
        if (!::shelfDetailConfigPref.isInitialized) {
            shelfDetailConfigPref = DownloadSettings.instance
        }
        val saveLocPref = shelfDetailConfigPref
        var summary: String
        // INTERNAL shows a fixed internal-storage label. Any other owner shows the stored path in
        // the same template.
        if (saveLocPref.owner == OwnerType.INTERNAL) {
            summary = getString(R.string.text_saveloc_summary, getString(R.string.session_model_inner))
        } else {
            val path = saveLocPref.userAgent
            summary = getString(R.string.text_saveloc_summary, path)
        }
        // The summary is written to the save-location entry of the settings list.
        mBSShelfDetailConfigFragmentInstance.mPrefSaveLoc.setSummary(summary)
    }

    /**
     * アプリバージョン情報更新処理
     */
    fun setAppVersionSummary() {
        // Stays null when either exception is caught, and the summary then reads "unknown".
        var version: String? = null
        try {
            val env = CommonEnvironment.getEnvironmentModel()
            version = env.getSoftwareVersion()
        } catch (e: ServerException) {
            Logger2.logException(e)
        } catch (e: ApiException) {
            Logger2.logException(e)
        }
        val nowVersion = if (version == null) {
            "unknown"
        } else {
            // substring(0, length) returns the whole version string, which fills the template
            // together with the fixed second argument.
            val baseVersion = String.format(getString(R.string.text_appversion_summary), version.substring(0, version.length), "00071")

            // MA対応: a production build shows the version only; other builds add the server prefix and the MA device id.
            if (ServerConfig.getInstance().isRelease) {
                // Release servers show only the version. Other builds add the server prefix and
                // the push device id on a new line.
                baseVersion
            } else {
                // デバイスID追記
                val pushDependencies = org.koin.java.KoinJavaComponent.get<PushDependencies>(PushDependencies::class.java)
                baseVersion + " " + ServerConfig.getInstance().prefix +
                    "\nデバイスID（MAツール）：" + pushDependencies.pushSettingRep.dataSource.deviceId.value
            }
        }

        // 更新情報読み込み
        UpdateInfo.INSTANCE.load()

        //ソフトウェアアップデートが必要な場合
        if (UpdateInfo.INSTANCE.updateExists) {
            // When an update exists, the summary puts the current version text and the update
            // version into the update template. Both branches enable the entry.
            val upVersion = String.format(
                getString(R.string.text_appversion_update_summary), nowVersion,
                UpdateInfo.INSTANCE.updateVersion
            )
            mBSShelfDetailConfigFragmentInstance.mPrefAppVer.setSummary(upVersion)
            mBSShelfDetailConfigFragmentInstance.mPrefAppVer.setEnabled(true)
        } else {
            mBSShelfDetailConfigFragmentInstance.mPrefAppVer.setSummary(nowVersion)
            mBSShelfDetailConfigFragmentInstance.mPrefAppVer.setEnabled(true)
        }
    }

    /**
     * 新着表示にするサマリー処理
     */
    fun setUnreadSummary() {
        // Fixed text from resources; no state is read.
        val summary = applicationContext.getString(R.string.text_shelf_maindetail_summary_all_unread)
        mBSShelfDetailConfigFragmentInstance.mPrefUnread.setSummary(summary)
    }

    /**
     * 端末通知・プッシュ通知設定画面設定処理
     */
    fun setNotificationCheckBox() {
        // Built again on each call. When the app's notifications are off, the individual channels
        // are not checked.
        val notifications = BSShelfDetailConfigNotifications(this)
        if (notifications.isNotificationsEnabled()) {
            // 通知設定が有効の場合
            setCheckboxEnable(notifications)
        } else {
            // 通知設定が無効の場合
            PushControl.savePushPreference(false)
            val prefPush = mBSShelfDetailConfigFragmentInstance.mPrefPush
            // pending keeps whether push was checked before it is forced off. For example, a
            // checked push entry with notifications disabled sets pending to true, which sends the
            // config below and then clears the flag.
            PushControl.pending = prefPush.isChecked
            // チェックボックスをOFFにする
            prefPush.isChecked = false // unchecked
            mBSShelfDetailConfigFragmentInstance.mPrefLocalPush.isChecked = false
            mBSShelfDetailConfigFragmentInstance.prefLocalPushDownloadStarted.isChecked = false
            mBSShelfDetailConfigFragmentInstance.prefMobilePush.isChecked = false
            // プッシュを無効化する
            val pushDependencies = org.koin.java.KoinJavaComponent.get<PushDependencies>(PushDependencies::class.java)
            // In the disabled case the disable coroutine is launched every time, whatever the
            // earlier checkbox state was.
            pushDependencies.applicationScope.launch(block = DisablePushCoroutine(pushDependencies, null))
        }

        // 端末通知オプション設定を同期する
        if (PushControl.pending) {
            // Sends the notification config in the ContextHolder's scope. The flag is then cleared
            // so the next call sends nothing unless a change raises it again.
            val contextHolder = ContextHolder(this)
            val sender = PushNotificationConfigSender(contextHolder, null)
            // The sender is launched directly as the coroutine block, which needs the unchecked
            // cast.
            @Suppress("UNCHECKED_CAST")
            contextHolder.scope.launch(block = sender as suspend CoroutineScope.() -> Unit)
            PushControl.pending = false
        }
    }

    /**
     * アプリを終了させる。
     */
    fun finishDetailConfig() {
        // Returns RESULT_NONE with an empty Intent, so none of the lock, series or new-indication
        // extras are included.
        setResult(RESULT_NONE, Intent())
        finish()
    }

    /**
     * ダウンロード保存場所リストのキーを取得する。
     */
    fun getSaveLocationListKey(index: Int): String {
        // The index is zero-padded to at least three digits: index 2 gives prefix + "_002", and
        // 1234 gives prefix + "_1234".
        return getString(R.string.key_saveloc_list) + String.format("_%03d", index)
    }

    /**
     * 書棚設定画面へ戻る処理
     */
    private fun onBackShelf() {
        // Returns result code 1, with no request to rebuild book settings.
        setActivityResult(1, RESULT_NONE, false)
    }

    /**
     * 書棚設定画面へ戻る処理（書棚再構築）
     */
    fun onBackShelfRebuild() {
        // Returns RESULT_SHELF_REBUILD (3) together with the usual change extras.
        setActivityResult(RESULT_SHELF_REBUILD, RESULT_NONE, false)
    }

    /**
     * 書棚設定画面へ戻る処理（書棚撤去）
     */
    fun onBackShelfRemove() {
        // Returns RESULT_SHELF_REMOVE (4) together with the usual change extras.
        setActivityResult(RESULT_SHELF_REMOVE, RESULT_NONE, false)
    }

    /**
     * 戻る操作: the storage-location list goes back to the settings list; the settings list closes
     * the screen with no change to report. It finishes directly: the back dispatcher that called it
     * would hand super.onBackPressed() back to the same callback.
     */
    fun backProcess() {
        if (mConfigViewMode == CONFIG_VIEW_MODE.MODE_SAVE_LOC) {
            setViewMode(CONFIG_VIEW_MODE.MODE_CONFIG)
        } else {
            setActivityResult(RESULT_NONE, RESULT_NONE, false)
        }
    }

    /**
     * 書棚設定終了処理
     */
    fun onEndShelfSetting() {
        // The result code is RESULT_NONE, but RESULT_BOOKCONFIG_RESET is passed as the rebuild
        // flag. The UpdateLocalSetting broadcast still goes out only when a password exists and
        // the lock checkbox changed.
        setActivityResult(RESULT_NONE, RESULT_BOOKCONFIG_RESET, false)
        Logger2.log()
    }

    /**
     * 書棚設定更新、戻り値の設定
     * @param resultChange 結果コード
     * @param remakeBookConfig RESULT_BOOKCONFIG_RESET:書籍詳細再作成要求
     */
    fun setActivityResult(
        resultChange: Int,
        remakeBookConfig: Int,
        backPress: Boolean
    ) {
        // Thin public entry point to the private method that builds the result.
        setActivityResultMethod(resultChange, remakeBookConfig, backPress)
    }

    /**
     * 書棚設定更新、戻り値の設定
     * @param resultChange 結果コード
     * @param remakeBookConfig RESULT_BOOKCONFIG_RESET:書籍詳細再作成要求
     */
    private fun setActivityResultMethod(resultChange: Int, remakeBookConfig: Int, backPress: Boolean) {
        // Every exit path that uses this method fills this Intent with the lock, series,
        // new-indication and read-all extras.
        val result = Intent()

        // 書棚ロックの状態
        if (lockShelfPref == null) {
            lockShelfPref = LockSettings.getInstance()
        }
        var bLockedContained = false
        // The lock block runs only when a password exists and the lock checkbox differs from its
        // value when the screen opened (mInitLockShelf).
        if (lockShelfPref!!.hasPassword()
            && mBSShelfDetailConfigFragmentInstance.mInitLockShelf != mBSShelfDetailConfigFragmentInstance.mPrefLockShelf.isChecked()
        ) {
            try {
                // bLockedContained becomes true only when at least one locked shelf id exists.
                // Toggling the lock with no locked shelves therefore reports LOCK_SHELF_UNCHANGED.
                val list = BookDatabase.getInstance().getLockedShelfIds()
                if (list.size > 0) {
                    bLockedContained = true
                    // The list of locked shelves is broadcast only when the checkbox is now
                    // checked, that is, when locking; unlocking sends none.
                    if (mBSShelfDetailConfigFragmentInstance.mPrefLockShelf.isChecked) {
                        // ロックをかけた時、ロック対象の書棚一覧を通知
                        val mIntent = Intent(packageName + "ActionShowShelfProgress")
                        @Suppress("UNCHECKED_CAST")
                        mIntent.putIntegerArrayListExtra("lock_shelf_list", list as ArrayList<Int>)
                        sendBroadcast(mIntent) // 解除方向を除く
                    }
                }
            } catch (e: DatabaseException) {
                // A database failure leaves bLockedContained false, so the result reports the lock
                // as unchanged.
                Logger2.logException(e)
            }

            // ローカル設定更新を通知
            if (remakeBookConfig != RESULT_NONE) {
                // Sent inside the lock-changed block whenever a rebuild flag was passed, even if
                // the database lookup failed.
                val mIntent = Intent(packageName + "UpdateLocalSetting")
                mIntent.putExtra("lock_action", remakeBookConfig)
                sendBroadcast(mIntent)
            }
        }

        if (bLockedContained) {
            result.putExtra(LOCK_RESULT, LOCK_SHELF_CHANGED) // 変更あり
        } else {
            result.putExtra(LOCK_RESULT, LOCK_SHELF_UNCHANGED) // 変更なし
        }

        // シリーズ表示・非表示設定の状態
        if (mInitSeries == mChangeSeries) {
            // Series and new-indication each report the same way: 0 for unchanged and 1 for
            // changed, measured against the values taken at start.
            result.putExtra(SERIES_IND_RESULT, SERIES_IND_UNCHANGED) // 変更なし
        } else {
            result.putExtra(SERIES_IND_RESULT, SERIES_IND_CHANGED) // 変更あり
        }

        // 新着表示設定の状態
        if (mBSShelfDetailConfigFragmentInstance.mInitNew == mBSShelfDetailConfigFragmentInstance.mPrefNewIndication.isChecked()) {
            result.putExtra(NEW_IND_RESULT, NEW_IND_UNCHANGED) // 変更なし
        } else {
            result.putExtra(NEW_IND_RESULT, NEW_IND_CHANGED) // 変更あり
        }
        // 新着表示設定の値
        result.putExtra(NEW_IND_VALUE, mBSShelfDetailConfigFragmentInstance.mPrefNewIndication.isChecked())

        // 全て既読ボタンの状態
        result.putExtra(ALL_UNREAD_RUN_RESULT, mAllUnreadRun)
        // Reset right after it is written, so only this result carries a read-all run.
        mAllUnreadRun = ALL_UNREAD_UNRUN

        // The result is set before finish or back, so the calling screen receives it.
        setResult(resultChange, result) // 結果を返す

        // Every call in this class passes false, so the screen always closes through finish().
        if (backPress) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    /**
     * Progress dialog that adds separate text views for the count and the percentage. Its setters
     * work only after onCreate has run, which means after show().
     */
    inner class CustomProgressDialog : SyncProgressDialog {
        lateinit var progressNum: TextView
        lateinit var progressPer: TextView

        constructor(context: Context?) : super(context) {}
        constructor(context: Context?, theme: Int) : super(context, theme) {}

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            try {
                // The views are fetched after super.onCreate has built the layout. If the lookup
                // throws, the fields stay uninitialized and the setters throw.
                progressNum = getProgressNumber()
                progressPer = getProgressPercent()
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }

        fun setProgressNum(progressNum: String) {
            this.progressNum.text = progressNum
        }

        fun setProgressPer(progressPer: String) {
            this.progressPer.text = progressPer
        }
    }

    fun lockScreen() {
        // A new dialog is made only when none exists or the old one is no longer showing. A second
        // call while it is showing does nothing.
        if (mLockScreen == null || !mLockScreen!!.isShowing()) {
            mLockScreen = null
            mLockScreen = LockScreenDialog(this)
            mLockScreen!!.show()
        }
    }

    fun unlockScreen() {
        // Dismisses only a dialog that is showing, then drops the reference so the next lockScreen
        // builds a fresh one.
        if (mLockScreen != null && mLockScreen!!.isShowing()) {
            mLockScreen!!.dismiss()
            mLockScreen = null
        }
    }

    /**
     * シリーズ保護処理
     */
    fun onLockShelfDialog() {
        // Shows the password-input dialog. Its listener decides what happens to the checkbox on
        // cancel.
        val controller = LockShelfController.getInstance(this)
        controller.setEventListener(ConfigLockShelfListener())
        controller.showDialog(LockShelfController.LOCK_SHELF_TYPE.LOCK_INPUT) // ロックする
    }

    inner class ConfigLockShelfListener() : LockShelfListener {

        /**
         * onLockShelfToggleClicked has already flipped the checkbox before asking for the
         * password, so flipping it again on cancel restores the earlier state.
         */
        override fun onNotifyCancel() {
            val lockPref = mBSShelfDetailConfigFragmentInstance.mPrefLockShelf
            lockPref.isChecked = !lockPref.isChecked
        }

        /**
         * On success the flipped checkbox stays as it is.
         */
        override fun onNotifySuccess() {}
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Logger2.log()
        // シリーズ表示設定の変更時にダイアログを表示
        if (key == mBSShelfDetailConfigFragmentInstance.mKeyPrefSeriesIndication) {
            // Only the series-indication key shows the notice; any other key is ignored. The
            // dialog goes through the three-argument overload, so it is kept in mDialog.
            val progressDialog = onCreateDialog(2131821611, R.string.notice_title, R.string.update_msg)
            progressDialog!!.show()
        }
    }

    /**
     * チェックされたダウンロード保存場所のパスを取得する。
     */
    private fun getCheckedSaveLoc(): String? {
        // Checks only in save-location mode and returns the path of the first checked entry. Every
        // entry on the screen is cast to CheckBoxPreference, so this mode's screen must hold only
        // checkboxes. Returns null when no entry is checked or the mode differs.
        if (mConfigViewMode == CONFIG_VIEW_MODE.MODE_SAVE_LOC) {
            val screen = mBSShelfDetailConfigFragmentInstance.preferenceScreen
            for (i in 0 until screen.preferenceCount) {
                val pref = screen.getPreference(i) as CheckBoxPreference
                if (pref.isChecked) {
                    // Can still be null when the checked key has no entry in mPrefSaveKey.
                    return mPrefSaveKey[pref.key]
                }
            }
        }
        return null
    }

    /**
     * ダウンロード保存場所が選択されているか判定する。
     */
    private fun isCheckSaveLoc(): Boolean {
        // Same scan as getCheckedSaveLoc, but it only reports whether any entry is checked.
        if (mConfigViewMode == CONFIG_VIEW_MODE.MODE_SAVE_LOC) {
            val screen = mBSShelfDetailConfigFragmentInstance.preferenceScreen
            for (i in 0 until screen.preferenceCount) {
                val pref = screen.getPreference(i) as CheckBoxPreference
                if (pref.isChecked) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 移動データ確認を行う。
     */
    fun performMoveDataAction() {
        // The confirm dialog is built only when a location is checked and no loading view is
        // shown. Its OK button leads to onMoveDataConfirmed and then moveDownLoadContents.
        if (isCheckSaveLoc() && isProcessableSaveLoc) {
            val listener = DialogInterface.OnClickListener { dialog, whichButton -> onMoveDataConfirmed(dialog, whichButton) }
            val msg = getString(R.string.relocate_data_msg)
            mConfirmDialog = CommonDialog(
                this,
                R.string.move_title, msg, R.string.OK_btn, R.string.Cancel_btn, listener, null,
                true
            )
        }
    }

    /**
     * 設定画面ローディングを解除する。
     */
    open fun closeLoadingView() {
        // Both layouts are looked up as nullable, so a missing view is skipped. The progress toast
        // is hidden under this activity's toString() key.
        val layoutDetailConfig = findViewById<View>(R.id.layout_detail_config_main)
        val layoutLoading = findViewById<View>(R.id.layout_loading) as FrameLayout?
        if (layoutDetailConfig != null) layoutDetailConfig.visibility = View.VISIBLE
        if (layoutLoading != null) layoutLoading.visibility = View.GONE
        //進捗終了
        ToastManager.getInstance().hide(toString())
    }

    /**
     * 設定画面ローディングを表示する。
     */
    open fun showLoadingView(isProgessance: Boolean) {
        // Passing false changes nothing.
        if (isProgessance) {
            val layoutDetailConfig = findViewById<View>(R.id.layout_detail_config_main)
            val layoutLoading = findViewById<View>(R.id.layout_loading) as FrameLayout?
            val progressBar = findViewById<View?>(R.id.progressBar) as ProgressBar?
            if (layoutDetailConfig != null) layoutDetailConfig.visibility = View.GONE
            if (layoutLoading != null) layoutLoading.visibility = View.VISIBLE
            if (progressBar != null) progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * 画面生成処理
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Any SecurityException thrown in onCreate ends the method early and is swallowed below.
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_detail_config_shelf)
            //Fragmentの追加
            if (savedInstanceState == null) {
              // A fresh start adds the fragment. After recreation, replace removes the fragment
              // restored into the same container and puts in this activity's new instance.
              supportFragmentManager.run {
                  beginTransaction().add(
                      R.id.layout_detail_config_main,
                      mBSShelfDetailConfigFragmentInstance,
                      null
                  ).commit()
              }
            } else {
              supportFragmentManager.beginTransaction().replace(
                  R.id.layout_detail_config_main,
                  mBSShelfDetailConfigFragmentInstance,
                  null
              ).commit()
            }

            // Runs after the fragment transaction. If any required permission is missing, the
            // screen closes and returns before the receiver is registered.
            if (PermissionResult.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(this, PermissionChecker.getRequiredPermissions())
            ) {
                finish()
                return
            }
            // Any stale pending send is dropped before the screen starts.
            PushControl.pending = false
            CommonEnvironment.initialize(this)
            // 設定画面表示モードを固定にする。
            val mode = intent.getSerializableExtra(EXTRA_VIEW_MODE) as CONFIG_VIEW_MODE?
            if (mode != null) {
                // Mode fixed by the EXTRA_VIEW_MODE extra. Without it the mode stays MODE_NONE and
                // the loading view stays visible.
                setViewMode(mode)
            }
            if (mConfigViewMode == CONFIG_VIEW_MODE.MODE_CONFIG) {
                closeLoadingView()
            }

            CommonEnvironment.activity = this

            // The viewer-start action closes the screen through onEndShelfSetting. Media mount and
            // unmount refresh the list, but only in save-location mode, with no move running and
            // no loading view.
            mReceiver = object : BroadcastReceiver() {
                /**
                 * ブロードキャストメッセージ受信処理
                 */
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == packageName + "StartUpLocalPushStartViewer") {
                        onEndShelfSetting()
                    } else if (intent.action == Intent.ACTION_MEDIA_MOUNTED
                        || intent.action == Intent.ACTION_MEDIA_UNMOUNTED
                    ) {
                        // マウント状態が変わったら表示を更新する。
                        if (mMoveContentsDialog == null && isProcessableSaveLoc) {
                            // Waits UPDATE_MOUNT_WAIT (1000 ms) and checks the condition again,
                            // because the mode or the loading state may change during the wait.
                            Handler().postDelayed({
                                if (isProcessableSaveLoc) {
                                    mBSShelfDetailConfigFragmentInstance.showViewMode(false)
                                }
                            }, UPDATE_MOUNT_WAIT.toLong())
                        }
                    }
                }
            }

            // ブロードキャストフィルター登録
            val broadcastList: HashMap<IntentActionKey<LinkType, String>, String?> = object : HashMap<IntentActionKey<LinkType, String>, String?>() {
                init {
                    // Each key pairs a LinkType with an action. The media actions carry "file" as
                    // their value, because media mount broadcasts use file: data URIs. The app's
                    // own action carries null.
                    put(IntentActionKey(LinkType.NONE, "${packageName}StartUpLocalPushStartViewer"), null)
                    put(IntentActionKey(LinkType.SCHEME, Intent.ACTION_MEDIA_UNMOUNTED), "file")
                    put(IntentActionKey(LinkType.SCHEME, Intent.ACTION_MEDIA_MOUNTED), "file")
                }
            }

            LocalBroadcastRegistrar(this, mReceiver!!).register(broadcastList)

        } catch (e: SecurityException) {
            // The exception is swallowed; the screen stays in whatever state it reached.
            e.toString()
        }
    }

    public override fun onDestroy() {
        try {
            // Dialogs are cancelled before the activity goes away so no dialog window outlives it.
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.cancel()
            }
            mDialog = null
            if (mConfirmDialog != null && mConfirmDialog!!.dialog.isShowing) {
                mConfirmDialog!!.cancel()
            }
            mConfirmDialog = null
            if (mMoveContentsDialog != null && mMoveContentsDialog!!.isShowing) {
                mMoveContentsDialog!!.cancel()
            }
            mMoveContentsDialog = null
            // Releases the move wake lock if a move was still running.
            if (mWakeLock != null && mWakeLock!!.isHeld) {
                mWakeLock!!.release()
            }
            if (mReceiver != null) {
                // Skipped when onCreate returned before creating the receiver.
                unregisterReceiver(mReceiver)
            }
        } catch (e: SecurityException) {
        }
        try {
            // Kept in its own try so super.onDestroy still runs when the cleanup above throws a
            // SecurityException.
            super.onDestroy()
        } catch (e: SecurityException) {
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.log()
        // Only REQ_CODE_DLFONTS is handled. The font download state is saved as DL whatever the
        // resultCode, and the screen then closes with RESULT_NONE.
        if (REQ_CODE_DLFONTS == requestCode) {
            // フォントダウンロード設定を保存
            val keyPrefFontDL = mBSShelfDetailConfigFragmentInstance.keyPrefFontDL
            PreferenceEditor.putString(
                PreferenceManager2.getInstance(), keyPrefFontDL,
                DownloadState.DL.toString(), PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE
            )
            finishDetailConfig()
        }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls see the newest intent; the view mode is not applied again here.
        setIntent(intent)
    }

    /**
     * 事前確認スキップ設定をクリアする。
     */
    private fun runClearDialogConfirm(context: Context, dialog: DialogInterface, which: Int) {
        // Clears the account-skip flag and commits it, then clears the font, download, delete and
        // lock-complete skip flags, and logs the "ok" choice.
        PreferenceManager2.getInstance().putBoolean("accountskip", false, PreferenceKey.SHELF_PREFERNCE)
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE)
        Logger2.log()
        PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), "DL_FONT_SKIP", false, PreferenceKey.DL_FONT_SKIP_PREFERENCE, PreferenceKey.DL_FONT_SKIP_PREFERENCE)

        DownloadSettings.setDownloadDialogSkip(false)
        DownloadSettings.setDeleteDialogSkip(false)
        LockSettings.setCompleteSetLockDialogSkip(false)

        // イベントログ
        val bundle = Bundle()
        bundle.putString("select", "ok")
        AnalyticsTracker.getInstance().logEvent("clear_dialog", bundle)
    }

    /**
     * ボタン押下時は何もしない。
     */
    private fun noOpDialogClick(dialog: DialogInterface, which: Int) {}

    /**
     * ボタン押下時は何もしない。
     */
    private fun noOpDialogCancel(dialog: DialogInterface, which: Int) {}

    /**
     * ボタン押下時は何もしない。
     */
    private fun noOpDialogDismiss(dialog: DialogInterface, which: Int) {}

    /**
     * ボタン押下時は何もしない。
     */
    private fun noOpDialogClose(dialog: DialogInterface, which: Int) {}

    /**
     * キャンセルボタンクリックを通知する。
     */
    private fun onClearDialogCancelled(dialog: DialogInterface, which: Int) {
        // Cancelling changes no settings; only the "cancel" choice is logged.
        val bundle = PreferenceEditor.createBundle("select", "cancel")
        AnalyticsTracker.getInstance().logEvent("clear_dialog", bundle)
    }

    /**
     * 同期スイッチボタンクリックを通知する。
     */
    private fun onSyncToggleClicked(context: Context, dialog: DialogInterface, which: Int) {
        // Flips the sync checkbox and logs its new state. Turning it on resets the history
        // acquisition date and closes the screen with result code 1.
        mBSShelfDetailConfigFragmentInstance.mPrefSynchro.isChecked = !mBSShelfDetailConfigFragmentInstance.mPrefSynchro.isChecked()

        // イベントログ
        val bundle = Bundle()
        val text = if (mBSShelfDetailConfigFragmentInstance.mPrefSynchro.isChecked()) "ON" else "OFF"
        bundle.putString("select", text)
        AnalyticsTracker.getInstance().logEvent("set_sync_terminal", bundle)

        if (mBSShelfDetailConfigFragmentInstance.mPrefSynchro.isChecked()) {
            val acquisition = HistoryAcquisition()
            HistoryAcquisition.resetAcquisitionDate()

            onBackShelf()
        }
    }

    /**
     * 書棚ロックスイッチボタンクリックを通知する。
     */
    private fun onLockShelfToggleClicked(context: Context, dialog: DialogInterface, which: Int) {
        // The checkbox is flipped first. Now unchecked with a password: the password dialog
        // decides, and cancelling it flips the box back. Now unchecked without a password: the
        // lock is turned off directly. Now checked: the lock is turned on.
        mBSShelfDetailConfigFragmentInstance.mPrefLockShelf.isChecked = (!mBSShelfDetailConfigFragmentInstance.mPrefLockShelf.isChecked())
        if (lockShelfPref == null) {
            lockShelfPref = LockSettings.getInstance()
        }

        if (!mBSShelfDetailConfigFragmentInstance.mPrefLockShelf.isChecked()) {
            // 書棚ロックパスワードを入力
            if (lockShelfPref!!.hasPassword()) {
                onLockShelfDialog()
            } else {
                lockShelfPref!!.setLockEnabled(context, false)
            }
        } else {
            lockShelfPref!!.setLockEnabled(context, true)
        }
    }

    /**
     * 端末通知スイッチボタンクリックを通知する。
     */
    private fun onLocalPushToggleClicked(context: Context, dialog: DialogInterface, which: Int) {
        // Turning local notifications off also clears every notification this app currently shows.
        // The analytics value "download" is logged in both directions.
        mBSShelfDetailConfigFragmentInstance.mPrefLocalPush.isChecked = (!mBSShelfDetailConfigFragmentInstance.mPrefLocalPush.isChecked())

        if (!mBSShelfDetailConfigFragmentInstance.mPrefLocalPush.isChecked()) {
            val manager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.cancelAll()
        }

        // イベントログ
        val bundle = PreferenceEditor.createBundle("select", "download")
        AnalyticsTracker.getInstance().logEvent("set_notification_others", bundle)
    }

    /**
     * ダウンロード保存場所移動のキャンセル
     */
    private fun onMoveDialogCancelled(dialog: DialogInterface) {
        // Only raises the flag; the worker stops before its next file.
        mMoveCancel = true
    }

    /**
     * 移動確認でOKが押された時にダウンロード保存場所移動を開始する。
     */
    private fun onMoveDataConfirmed(dialog: DialogInterface, whichButton: Int) {
        // Starts the move only if moveDownLoadContents' own checks pass.
        moveDownLoadContents()
    }

    /**
     * ダウンロード保存場所移動ダイアログのボタン押下処理（キャンセルまたは閉じる）
     */
    private fun onMoveDialogButtonClicked(v: View) {
        // The button text shows the phase. While the move runs the button reads Cancel, and a
        // click disables it and raises the flag. After the handler relabels it OK, a click
        // dismisses the dialog and clears the reference.
        if (null != mMoveContentsDialog) {
            val button = mMoveContentsDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
            if (button.text == getString(R.string.Cancel_btn)) {
                button.setEnabled(false)
                mMoveCancel = true
            } else {
                mMoveContentsDialog!!.dismiss()
                mMoveContentsDialog = null
            }
        }
    }

    /**
     * 移動可能の項目のみか判定する。<br></br>
     */
    private val isProcessableSaveLoc: Boolean
        /**
         * True only in save-location mode with no loading view showing.
         */
        private get() = (mConfigViewMode == CONFIG_VIEW_MODE.MODE_SAVE_LOC && !isLoadingProgress())


    /**
     * ローディング中か判定する。<br></br>
     */
    fun isLoadingProgress(): Boolean {
        // A missing loading view counts as not loading.
        val loadingView = findViewById<FrameLayout>(R.id.layout_loading)
        return loadingView != null && loadingView.visibility == View.VISIBLE
    }


    /**
     * ダウンロード保存場所移動を行う。<br></br>
     */
    fun moveDownLoadContents() {
        // 他の移動処理がnot nullの場合
        if (mMoveContentsDialog != null || !isProcessableSaveLoc) {
            // Only one move can run at a time, and only in save-location mode.
            return
        }

        mMoveCancel = false
        mMoveContentsDialog = CustomProgressDialog(this, 2131886616)
        mMoveContentsDialog!!.setTitle(getString(R.string.move_data_msg))
        mMoveContentsDialog!!.setIndeterminate(false)
        mMoveContentsDialog!!.setProgressStyle(1)
        // Starts at DEFAULT_PROGRESS_MAX (100); the worker sets the maximum to the number of books
        // once it knows it.
        mMoveContentsDialog!!.setMax(DEFAULT_PROGRESS_MAX)
        // Back cannot cancel the dialog; stopping goes through the positive button only.
        mMoveContentsDialog!!.setCancelable(false)

        val listener = DialogInterface.OnCancelListener { dialog -> onMoveDialogCancelled(dialog) }
        mMoveContentsDialog!!.setOnCancelListener(listener)

        // ボタン設定
        mMoveContentsDialog!!.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Cancel_btn), null as DialogInterface.OnClickListener?)
        // The dialog is shown before getButton because AlertDialog buttons exist only after that.
        // Putting the listener on the Button itself keeps a click from dismissing the dialog.
        mMoveContentsDialog!!.show()
        // クリックイベント設定
        val button = mMoveContentsDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)

        button.setOnClickListener { v -> onMoveDialogButtonClicked(v) }
        // The file work runs off the main thread; its only report to the UI is the final state
        // sent to mMoveProgressHandler.
        val worker = Thread(requestMoveDownloadContents)
        worker.start()
    }


    /**
     * ファイル移動処理
     */
    private val requestMoveDownloadContents: Runnable = object : Runnable {
        // The Int sizes are summed as a Long so large totals do not overflow; two entries of
        // 2,000,000,000 sum to 4,000,000,000.
        private fun getMoveContentsSize(books: HashMap<String, Int>): Long {
            var result: Long = 0
            for (key in books.keys) {
                result += books[key]!!.toLong()
            }
            return result
        }

        override fun run() {
            // Stays PROGRESS_COMPLETE when no location is checked, so the end dialog appears
            // without any move.
            var state = PROGRESS_COMPLETE
            val orgSaveLoc = getCheckedSaveLoc()
            if (orgSaveLoc != null) {
                // A USER-owned path is measured as external storage, and the target gets the
                // external root appended after the separator. An internal path is used with just
                // the separator.
                val isExt = mSaveLocPath[orgSaveLoc] == OwnerType.USER
                var saveLoc = "$orgSaveLoc${File.separator}"
                var availableSize: Long
                if (isExt) {
                    availableSize = StorageUtil.getAvailableSize(orgSaveLoc, true)
                    saveLoc = saveLoc + CommonEnvironment.getExternalRootPath()
                } else {
                    availableSize = StorageUtil.getAvailableSize(orgSaveLoc, false)
                }

                try {
                    @Suppress("UNCHECKED_CAST")
                    val bookMap =
                        BookDatabase.getInstance().loadDownloadedTitles(orgSaveLoc, mSaveLocPath) as HashMap<String, Int>?
                    if (bookMap == null || bookMap.size <= 0) {
                        // 移動処理データなし
                        mMoveContentsDialog!!.setProgress(DEFAULT_PROGRESS_MAX)
                        // Nothing to move: the bar is filled to 100 and the handler later shows
                        // 0/0.
                        state = PROGRESS_COMPLETE_NOMOVE
                    } else {
                        val reqSize = getMoveContentsSize(bookMap)
                        // The move is refused before any file is touched when the summed size
                        // exceeds the free size reported for the target.
                        if (reqSize > availableSize) {
                            state = PROGRESS_ERROR_NO_SPACE

                        } else {
                            // WakeLock有効
                            val mPm = getSystemService(POWER_SERVICE) as PowerManager
                            // A lock left over from an earlier move is released before a new one
                            // is taken.
                            if (mWakeLock != null && mWakeLock!!.isHeld) {
                                mWakeLock!!.release()
                            }
                            mWakeLock = mPm.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK,
                                LOG_TAG
                            )
                            mWakeLock!!.acquire()
                            // Progress counts books. With 3 books it goes 1, 2, 3, and it is
                            // raised before each move, so a failure on the second book leaves the
                            // bar at 2.
                            mMoveContentsDialog!!.setMax(bookMap.size)
                            var progress = 0
                            val iterator: Iterator<String> = bookMap.keys.iterator()
                            // 処理完了まで繰り返し
                            while (iterator.hasNext()) {
                                // キャンセルボタン押された場合
                                if (mMoveCancel) {
                                    state = PROGRESS_CANCEL
                                    break
                                }
                                mMoveContentsDialog!!.setProgress(++progress)

                                val mBookID = iterator.next()
                                val result = BookDatabase.getInstance()
                                    .relocateDownloadedFile(mBookID, saveLoc)
                                // The first failed relocation stops the loop and reports
                                // PROGRESS_ERROR_MOVE.
                                if (!result) {
                                    state = PROGRESS_ERROR_MOVE
                                    break
                                }
                            }
                            // Released after the loop, whether it ended normally, on cancel or on
                            // error.
                            mWakeLock!!.release()
                        }
                    }
                } catch (e: DatabaseException) {
                    // The error is logged and the state keeps its current value, usually
                    // PROGRESS_COMPLETE, which the handler is still told.
                    Logger2.logException(e)
                }
            }
            // 処理の状態を通知
            mMoveProgressHandler.sendEmptyMessage(state)
        }
    }

    /**
     * ファイル移動進捗処理Handler
     */
    private val mMoveProgressHandler: Handler = object : Handler() {
        // Built as a field with the no-argument Handler, so it runs on the looper of the thread
        // that created the activity, which is the main thread.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Cancel closes the progress dialog and redraws the save-location list.
                PROGRESS_CANCEL -> {
                    if (null != mMoveContentsDialog) {
                        mMoveContentsDialog!!.dismiss()
                        mMoveContentsDialog = null
                    }
                    // 詳細編集画面へ戻る
                    mBSShelfDetailConfigFragmentInstance.showViewMode(false)
                }

                PROGRESS_COMPLETE, PROGRESS_COMPLETE_NOMOVE -> {
                    // Success keeps the dialog open and turns its button into OK, so the next
                    // click dismisses it through onMoveDialogButtonClicked.
                    if (mMoveContentsDialog == null) {
                        return
                    }
                    var title = getString(R.string.move_data_msg_end)
                    mMoveContentsDialog!!.setTitle(title)
                    var button = mMoveContentsDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
                    button.text = getString(R.string.OK_btn)
                    button.setEnabled(true)
                    // With nothing moved, the dialog shows 100% and 0/0 and returns without
                    // redrawing the list.
                    if (msg.what == PROGRESS_COMPLETE_NOMOVE) {
                        mMoveContentsDialog!!.setProgressPer(
                            java.lang.String.format(
                                "%d%%",
                                DEFAULT_PROGRESS_MAX
                            )
                        )
                        mMoveContentsDialog!!.setProgressNum("0/0")
                        return
                    }
                    // 詳細編集画面へ戻る
                    mBSShelfDetailConfigFragmentInstance.showViewMode(false)
                }

                PROGRESS_ERROR_NO_SPACE -> {
                    if (mMoveContentsDialog == null) {
                        return
                    }
                    // Not enough space: the progress dialog closes and an alert explains why. The
                    // list is not redrawn because nothing moved.
                    mMoveContentsDialog!!.dismiss()
                    mMoveContentsDialog= null

                    val msg = getString(R.string.MEIER_EX_FILE_NOSPACE)

                    Logger2.log()
                    AlertDialogFactory.createBuilder(this@BSShelfDetailConfigActivity)
                        .setTitle(R.string.move_title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.OK_btn, null)
                        .setOnKeyListener(
                            SearchKeyListener(
                                2
                            )
                        )
                        .setCancelable(false)
                        .create().show()
                }

                // Some books may already have moved before the failure, so the list is redrawn
                // after the alert.
                PROGRESS_ERROR_MOVE -> {
                    if (mMoveContentsDialog == null) {
                        return
                    }
                    mMoveContentsDialog!!.dismiss()
                    mMoveContentsDialog= null

                    val msg = getString(R.string.move_data_error)

                    Logger2.log()
                    AlertDialogFactory.createBuilder(this@BSShelfDetailConfigActivity)
                        .setTitle(R.string.move_title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.OK_btn, null)
                        .setOnKeyListener(
                            SearchKeyListener(
                                2
                            )
                        )
                        .setCancelable(false)
                        .create().show()
                    // 詳細編集画面へ戻る
                    mBSShelfDetailConfigFragmentInstance.showViewMode(false)
                }

                else -> {
                    // Any other code closes the dialog and redraws the list.
                    if (mMoveContentsDialog != null) {
                        mMoveContentsDialog!!.dismiss()
                        mMoveContentsDialog = null
                    }
                    // 詳細編集画面へ戻る
                    mBSShelfDetailConfigFragmentInstance.showViewMode(false)
                }
            }
        }
    }

    /**
     * 設定画面表示モードを設定する。<br></br>
     * @param mode CONFIG_VIEW_MODE 設定画面表示モード
     */
    fun setViewMode(mode: CONFIG_VIEW_MODE) {
        // Setting the current mode again does nothing.
        if (mode != mConfigViewMode) {
            mConfigViewMode = mode
            // MODE_SAVE_LOC maps to EditingMode; every other mode, MODE_NONE included, maps to
            // ViewingMode.
            val screenMode: ScreenMode = if (mode == CONFIG_VIEW_MODE.MODE_SAVE_LOC)
                EditingMode else ViewingMode

            mBSShelfDetailConfigFragmentInstance?.let { fragment ->
                val viewModel: DetailConfigViewModel = fragment.configViewModel.value
                // The UI state is replaced with a copy that carries the new screen mode. The top
                // bar is then published again, and the fragment shows the list for the new mode.
                viewModel.uiStateFlow.update { state: DetailConfigUiState ->
                    state.copy(screenMode = screenMode)
                }
                viewModel.publishTopAppBar()
                fragment.showViewMode(mode == CONFIG_VIEW_MODE.MODE_SAVE_LOC)
            }
        }
    }

    /**
     * Static entry points that forward to the private click handlers, plus the extras keys and
     * result codes used in the result Intent.
     */
    companion object {
        // ShelfDialogClickListener (codes 3 to 7) and ShelfDialogClickDispatcher (code 3) reach these.
        /** The buttons of this screen's notice dialogs only close them. */
        @JvmStatic fun onFirstDialogClick(dialog: DialogInterface, which: Int) {}
        @JvmStatic fun onSecondDialogClick(dialog: DialogInterface, which: Int) {}
        @JvmStatic fun onThirdDialogClick(dialog: DialogInterface, which: Int) {}
        @JvmStatic fun onFourthDialogClick(dialog: DialogInterface, which: Int) {}
        @JvmStatic fun onFifthDialogClick(dialog: DialogInterface, which: Int) {}
        /**
         * Forwards to the instance method, so a static caller needs the activity.
         */
        @JvmStatic fun onMoveDataConfirmed(activity: BSShelfDetailConfigActivity, dialog: DialogInterface, which: Int) =
            activity.onMoveDataConfirmed(dialog, which)
        // DetailConfigDialogClickListener, ShelfCancelListener (code 0) and ShelfViewClickListener (code 0) reach these.
        @JvmStatic fun onSyncToggleClicked(activity: BSShelfDetailConfigActivity, context: Context, dialog: DialogInterface, which: Int) =
            activity.onSyncToggleClicked(context, dialog, which)
        @JvmStatic fun runClearDialogConfirm(activity: BSShelfDetailConfigActivity, context: Context, dialog: DialogInterface, which: Int) =
            activity.runClearDialogConfirm(context, dialog, which)
        @JvmStatic fun onLockShelfToggleClicked(activity: BSShelfDetailConfigActivity, context: Context, dialog: DialogInterface, which: Int) =
            activity.onLockShelfToggleClicked(context, dialog, which)
        @JvmStatic fun onLocalPushToggleClicked(activity: BSShelfDetailConfigActivity, context: Context, dialog: DialogInterface, which: Int) =
            activity.onLocalPushToggleClicked(context, dialog, which)
        @JvmStatic fun onMoveDialogCancelled(activity: BSShelfDetailConfigActivity, dialog: DialogInterface) =
            activity.onMoveDialogCancelled(dialog)
        @JvmStatic fun onMoveDialogButtonClicked(activity: BSShelfDetailConfigActivity, v: View) =
            activity.onMoveDialogButtonClicked(v)

        /**
         * ALL_UNREAD_RUN (1) and ALL_UNREAD_UNRUN (0) are the two values of the read-all extra.
         */
        const val ALL_UNREAD_RUN = 1
        const val ALL_UNREAD_RUN_RESULT = "all_unread_run_result"
        const val ALL_UNREAD_UNRUN = 0
        const val EXTRA_VIEW_MODE = "view_mode"
        private const val LOG_TAG = "BSShelfDetailConfigActivity"
        /**
         * LOCK_RESULT carries LOCK_SHELF_CHANGED (1) only when the lock toggled and locked shelves
         * exist; otherwise it carries 0.
         */
        const val LOCK_RESULT = "lock_result"
        const val LOCK_SHELF_CHANGED = 1
        const val LOCK_SHELF_LIST = "lock_shelf_list"
        const val LOCK_SHELF_UNCHANGED = 0
        const val NEW_IND_CHANGED = 1
        const val NEW_IND_RESULT = "new_indication_result"
        const val NEW_IND_UNCHANGED = 0
        const val NEW_IND_VALUE = "new_indication_value"
        const val PUSH_RESULT = "push_result"
        const val REQ_CODE_DLFONTS = 1
        /**
         * RESULT_NONE (0) serves both as the result code and as the "no rebuild" flag in
         * setActivityResult.
         */
        const val RESULT_NONE = 0
        const val RESULT_BOOKCONFIG_RESET = 2
        const val RESULT_SHELF_REBUILD = 3
        const val RESULT_SHELF_REMOVE = 4
        const val SERIES_IND_CHANGED = 1
        const val SERIES_IND_RESULT = "series_indication_result"
        const val SERIES_IND_UNCHANGED = 0
        const val SWITCH_VIEW_WAIT = 300
        const val UPDATE_MOUNT_WAIT = 1000
        const val DEFAULT_NUM_NO_MOVE = "0/0"
        /**
         * Used both as the initial bar maximum and as the percentage shown when no files were
         * moved.
         */
        const val DEFAULT_PROGRESS_MAX = 100
        /**
         * These codes are Message.what values between the worker and mMoveProgressHandler, not
         * activity result codes.
         */
        private const val PROGRESS_COMPLETE = 0 // 処理完了
        private const val PROGRESS_COMPLETE_NOMOVE = 1 // 処理完了(移動ファイルなし)
        private const val PROGRESS_CANCEL = 2 // キャンセル
        private const val PROGRESS_ERROR_NO_SPACE = 3 // 保存空きエラー
        private const val PROGRESS_ERROR_MOVE = 4 // 移動エラー
    }
}
