/*
 * Runs the bookshelf detail settings screen. Depending on the hosting activity's view mode, it
 * builds either the main preference list from XML or a generated list of storage-location radio
 * buttons, and it routes each click or change to one of its listener inner classes.
 * onCreatePreferences stores the hosting activity in a companion-object field that
 * getShelfActivity returns, forces defaults for unregistered accounts and loads the settings
 * objects. showViewMode then replaces the preference screen and, in config mode, calls
 * setPreferences, createPreferenceListener and checkEnables in that order, because the last two
 * read lateinit fields that the first one fills. The listeners open dialogs, open system
 * notification settings or hand work to the activity, and several actions are refused with an
 * information dialog while CommonEnvironment.enabled is true.
 */
package jp.telbevo.reader.shelf

import app.storage.PreferenceManager2
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DownloadManager
import app.storage.PreferenceKey
import app.error.DataException
import app.fontdownload.FontDialogListener
import app.fontdownload.FontDialogMode
import app.fontdownload.FontProgressDialog
import app.model.FontFamily
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.DownloadSettings
import app.prefs.LockSettings
import app.prefs.OnRadioButtonClickedListener
import app.prefs.OwnerType
import app.prefs.ShelfStorage
import app.prefs.SortOrder
import app.prefs.UpdateInfo
import app.dialog.CommonDialog
import app.dialog.DialogQueue
import app.dialog.EditTextDialog
import app.dialog.HtmlDialog
import app.dialog.InformationDialog
import app.dialog.ListDialog
import app.dialog.ViewDialog
import app.display.FileSizeUnit
import app.display.Logger2
import app.display.StorageUtil
import app.display.StringUtil
import app.display.DeviceUtil
import app.analytics.AnalyticsTracker
import app.helper.PreferenceEditor
import app.alert.AlertDialogFactory
import toast.ui.ToastManager
import app.download.FontDownloadController
import android.os.Looper

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration

import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics

import jp.telbevo.reader.R
import jp.telbevo.reader.preference.RadioButtonPreference
import jp.telbevo.reader.ui.features.license.LicenseActivity
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity
import jp.telbevo.reader.util.web.WebViewUtil

import java.util.ArrayList
import java.util.ResourceBundle

/**
 * Can only be hosted by BSShelfDetailConfigActivity, because onCreatePreferences casts
 * getActivity() to it and any other host throws ClassCastException. The class is open, and its
 * dialog fields are protected, so subclasses can reach them.
 */
open class BSShelfDetailConfigFragment : PreferenceFragmentCompat() {
    /**
     * Of these dialog fields, this class assigns only mHtmlDialog and mInformationDialog.
     * onDestroy cancels those two if they are showing and then nulls them.
     */
    protected var mArrayDialog: DialogQueue? = null
    protected var mConfirmDialog: CommonDialog? = null
    protected var mEditCheckDialog: ViewDialog? = null
    protected var mEditDialog: EditTextDialog? = null
    protected var mHtmlDialog: HtmlDialog? = null
    protected var mInformationDialog: InformationDialog? = null
    protected var mListDialog: ListDialog? = null
    /**
     * Preference keys read from string resources in setPreferences. Each one must match a key in
     * R.xml.br_preferences_shelf, or the lookup beside it fails.
     */
    private lateinit var mKeyPrefFontDel: String
    private lateinit var mKeyPrefInitialize: String
    private lateinit var mKeyPrefLocalPush: String
    private lateinit var mKeyPrefLockShelf: String
    private lateinit var mKeyPrefMobilePush: String
    private lateinit var mKeyPrefNewIndication: String
    private lateinit var mKeyPrefPush: String
    private lateinit var mKeyPrefSynchro: String
    private lateinit var mKeyPrefUnread: String
    private lateinit var keyPrefAppVer: String
    private lateinit var keyPrefLicense: String
    private lateinit var keyPrefLocalPushDownloadStarted: String
    private lateinit var keyPrefRebuild: String
    private lateinit var keyPrefRemove: String
    private lateinit var keyPrefSaveLoc: String
    /**
     * Preference objects bound in setPreferences. Because they are lateinit, reading one before
     * setPreferences has run throws UninitializedPropertyAccessException. onResume,
     * createPreferenceListener and checkEnables all depend on showViewMode having built the config
     * screen first.
     */
    lateinit var mPrefAppVer: PreferenceScreen
    private lateinit var mPrefFontDL: PreferenceScreen
    private lateinit var mPrefFontDel: PreferenceScreen
    private lateinit var mPrefInitialize: PreferenceScreen
    private lateinit var mPrefLicense: PreferenceScreen
    lateinit var mPrefLocalPush: CheckBoxPreference
    lateinit var mPrefLockShelf: CheckBoxPreference
    lateinit var mPrefNewIndication: CheckBoxPreference
    lateinit var mPrefPush: CheckBoxPreference
    lateinit var mPrefRebuild: PreferenceScreen
    lateinit var mPrefRemove: PreferenceScreen
    lateinit var mPrefSaveLoc: PreferenceScreen
    private lateinit var mPrefSeriesIndication: PreferenceScreen
    lateinit var mPrefSynchro: CheckBoxPreference
    lateinit var mPrefUnread: PreferenceScreen
    lateinit var prefLocalPushDownloadStarted: CheckBoxPreference
    lateinit var prefMobilePush: CheckBoxPreference
    /**
     * Checked state of the lock checkbox, captured in setPreferences after the checkbox is synced
     * from LockSettings, so it holds the value from when the screen was built.
     */
    var mInitLockShelf: Boolean = false
    /**
     * Checked state of the new-indication checkbox, captured in setPreferences; it is true until
     * then.
     */
    var mInitNew: Boolean = true
    /**
     * Nullable, unlike the other keys, so setPreferences dereferences it with !! right after
     * assigning it.
     */
    var keyPrefFontDL: String? = null
    lateinit var mKeyPrefSeriesIndication: String

    /**
     * Copies the current shelf settings into Crashlytics custom keys. It is called only from the
     * NullPointerException path of showViewMode, so the report for that failure carries these
     * values. DownloadSettings is reloaded first so the keys reflect what is stored rather than an
     * older in-memory copy. It needs the companion activity field to be set already.
     */
    private fun setCustomKey() {
        DownloadSettings.instance.load(mBSShelfDetailConfigActivity)

        // mainProcess is true while MainProcessComposeActivity is still alive. onResume uses the
        // same check to decide whether to restart the shelf.
        val mainProcess: Boolean = ShelfUtil.isAliveActivity(mBSShelfDetailConfigActivity, MainProcessComposeActivity::class.java.getName())
        val sortOrder: String = DownloadSettings.instance.sortOrder.toString()

        val autoDl: Boolean = DownloadSettings.instance.autoDownload
        val lockEnabled: Boolean = LockSettings.getInstance().lockEnabled
        val notificationChannel = BSShelfDetailConfigNotifications(mBSShelfDetailConfigActivity)

        val notification: Boolean =
            notificationChannel.isNotificationChannelEnabled(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_PUSH)
        val downloadJob: Boolean =
            notificationChannel.isNotificationChannelEnabled(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_LOCAL_PUSH)
        val terminalSync: Boolean = DownloadSettings.instance.noticeEnabled
        // The stored userAgent value is what the storage screen compares each path against when it
        // picks the checked radio button, so it is reported under set_storage.
        val storageDir: String = DownloadSettings.instance.userAgent

        val customKeysAndValues: CustomKeysAndValues = CustomKeysAndValues.Builder()
            .putBoolean("mainProcess", mainProcess)
            .putString("set_series_order", sortOrder)
            .putBoolean("set_series", autoDl)
            .putBoolean("bookshelf_lock", lockEnabled)
            .putBoolean("set_notification_others", notification)
            .putBoolean("set_notification_download", downloadJob)
            .putBoolean("set_sync_terminal", terminalSync)
            .putString("set_storage", storageDir)
            .build()

        FirebaseCrashlytics.getInstance().setCustomKeys(customKeysAndValues)
    }

    /**
     * Recomputes enabled states from the account status and the installed fonts. It runs at the
     * end of config-mode showViewMode and again whenever a font download or font delete dialog is
     * dismissed. For unregistered accounts it disables the six account-bound entries. Nothing here
     * enables them again, so for registered accounts they keep their XML state.
     */
    fun checkEnables() {
        AccountInfo.INSTANCE.load()
        if (AccountInfo.INSTANCE.getAccountStatus() === AccountStatus.NOT_REGISTERED) {
            this.mPrefNewIndication.setEnabled(false)
            this.mPrefSeriesIndication.setEnabled(false)
            this.mPrefSynchro.setEnabled(false)
            this.mPrefLockShelf.setEnabled(false)
            this.mPrefRebuild.setEnabled(false)
            this.mPrefRemove.setEnabled(false)
        }
        // Font entries: with both fonts installed only delete is usable, and with neither
        // installed only download is. With exactly one installed (say mincho present, gothic
        // missing) both are enabled, so the user can fetch the missing font or remove the present
        // one.
        val installedTMFont: Boolean = DeviceUtil.isFontInstalled(FontFamily.TUKUSHI_MINCHO)
        val installedTGFont: Boolean = DeviceUtil.isFontInstalled(FontFamily.TUKUSHI_GOTHIC)

        if (installedTMFont && installedTGFont) {
            this.mPrefFontDel.setEnabled(true)
            this.mPrefFontDL.setEnabled(false)
            // setShouldDisableView redraws only when the value changes, so repeated checks do not
            // trigger needless redraws.
            this.mPrefFontDL.setShouldDisableView(true)
        } else if (!installedTMFont && !installedTGFont) {
            this.mPrefFontDel.setEnabled(false)
            this.mPrefFontDel.setShouldDisableView(true)
            this.mPrefFontDL.setEnabled(true)
        } else {
            this.mPrefFontDel.setEnabled(true)
            this.mPrefFontDL.setEnabled(true)
        }
        this.mPrefLicense.setEnabled(true)
    }

    /**
     * Attaches one new listener object per preference: click listeners for the screen-type
     * entries, change listeners for the checkboxes. It must run after setPreferences, since every
     * target is a lateinit field.
     */
    fun createPreferenceListener() {
        this.mPrefInitialize.setOnPreferenceClickListener(ListPreferenceInitializeListener())
        this.mPrefSynchro.setOnPreferenceChangeListener(ListPreferenceSynchroListener())
        this.mPrefFontDL.setOnPreferenceClickListener(ListPreferenceFontDLUpListener())
        this.mPrefSeriesIndication.setOnPreferenceClickListener(ScreenPreferenceSeriesIndListener())
        this.mPrefFontDel.setOnPreferenceClickListener(ListPreferenceFontDelListener())
        this.mPrefAppVer.setOnPreferenceClickListener(ListPreferenceVersionUpListener())
        this.mPrefPush?.setOnPreferenceChangeListener(ListPreferencePushListener())
        this.prefMobilePush.setOnPreferenceChangeListener(ListPreferenceMobilePushListener())
        this.mPrefLockShelf.setOnPreferenceChangeListener(ListPreferenceLockListener())
        this.mPrefLocalPush.setOnPreferenceChangeListener(ListPreferenceLocalPushListener())
        // The download-started channel entry gets a listener only on API 35 and up. This matches
        // setPreferences, which hides that entry below that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            this.prefLocalPushDownloadStarted!!.setOnPreferenceChangeListener(ListPreferenceLocalPushDownloadStartedListener())
        }
        this.mPrefLicense.setOnPreferenceClickListener(ListPreferenceLicenseListener())
        this.mPrefSaveLoc.setOnPreferenceClickListener(ScreenPreferenceSaveLocUpListener())
        this.mPrefUnread.setOnPreferenceClickListener(ScreenPreferenceUnreadListener())
        this.mPrefNewIndication.setOnPreferenceChangeListener(ListPreferenceNewIndicationListener())
        this.mPrefRebuild.setOnPreferenceClickListener(ListPreferenceRebuildListener())
        this.mPrefRemove.setOnPreferenceClickListener(ListPreferenceRemoveListener())
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Supplies the adapter that clears divider flags around category rows.
     */
    public override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        return BSShelfDetailConfigFragment.CustomPreferenceGroupAdapter(preferenceScreen)
    }

    /**
     * Inflates no XML; it only prepares state, and showViewMode builds the preference list itself.
     * Storing the activity in the companion field here is what lets getShelfActivity and every
     * inner listener work.
     */
    public override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Points this fragment's PreferenceManager at the file named shelfPreference, so values
        // persisted by the XML checkbox entries are stored there.
        getPreferenceManager().setSharedPreferencesName("shelfPreference")

        // Overwrites the static activity reference each time the fragment is created, so a
        // recreated activity replaces the old one for all callers of getShelfActivity.
        mBSShelfDetailConfigActivity = (getActivity() as BSShelfDetailConfigActivity)
        mBSShelfDetailConfigActivity.shelfDetailConfigPref = DownloadSettings.instance
        mBSShelfDetailConfigActivity.lockShelfPref = LockSettings.getInstance()

        // For unregistered accounts, the shelf settings are forced to defaults before anything is
        // loaded: default series order, new indication on, sync off, then shelf lock off with an
        // empty attribute string. Each preference group is saved right after its own writes.
        AccountInfo.INSTANCE.load()
        if (AccountInfo.INSTANCE.getAccountStatus() === AccountStatus.NOT_REGISTERED) {
            PreferenceManager2.getInstance().putString(
                mBSShelfDetailConfigActivity.getString(R.string.key_pref_series_indication),
                DownloadSettings.defaultSortOrder.toString(),
                PreferenceKey.SHELF_PREFERNCE
            )

            PreferenceManager2.getInstance().putBoolean(
                mBSShelfDetailConfigActivity.getString(R.string.key_pref__new_indication),
                true,
                PreferenceKey.SHELF_PREFERNCE
            )
            PreferenceManager2.getInstance().putBoolean(
                mBSShelfDetailConfigActivity.getString(R.string.key_pref_synchro_check),
                false,
                PreferenceKey.SHELF_PREFERNCE
            )
            PreferenceManager2.getInstance().save(PreferenceKey.SHELF_PREFERNCE)

            PreferenceManager2.getInstance().putBoolean(
                mBSShelfDetailConfigActivity.getString(R.string.key_pref_lock_shelf),
                false,
                PreferenceKey.LOCK_SHELF_PREFERNCE
            )
            PreferenceManager2.getInstance().putString(
                mBSShelfDetailConfigActivity.getString(R.string.key_pref_attribute_shelf),
                "",
                PreferenceKey.LOCK_SHELF_PREFERNCE
            )
            PreferenceManager2.getInstance().save(PreferenceKey.LOCK_SHELF_PREFERNCE)
        }
        // Loading after the reset lets the activity's settings objects see the defaults just
        // written. setPreferences later reads sortOrder and lockEnabled from these objects.
        mBSShelfDetailConfigActivity.shelfDetailConfigPref.load(mBSShelfDetailConfigActivity)
        mBSShelfDetailConfigActivity.lockShelfPref!!.load(mBSShelfDetailConfigActivity)
        mBSShelfDetailConfigActivity.setViewMode(BSShelfDetailConfigActivity.CONFIG_VIEW_MODE.MODE_CONFIG)
    }

    /**
     * Cancels only the two dialogs this class tracks, and only if they are showing, then drops the
     * references so they do not outlive the fragment.
     */
    public override fun onDestroy() {
        if (this.mInformationDialog != null) {
            if (this.mInformationDialog!!.isShowing()) {
                this.mInformationDialog!!.dialog.cancel()
            }
        }
        this.mInformationDialog = null
        if ((this.mHtmlDialog != null) && (this.mHtmlDialog!!.dialog.isShowing())) {
            this.mHtmlDialog!!.dialog?.cancel()
        }
        this.mHtmlDialog = null
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
        Logger2.trace()
        // Pairs with the registration in onResume, so the activity receives shared-preference
        // changes only while this fragment is resumed.
        getPreferenceScreen().sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(mBSShelfDetailConfigActivity)
    }

    /**
     * Refreshes the summaries and notification checkboxes through the activity on every resume.
     * This includes returning from the system notification settings that the notification
     * listeners open.
     */
    public override fun onResume() {
        super.onResume()
        Logger2.trace()
        mBSShelfDetailConfigActivity.setRequestedOrientation(3)

        // Re-enables the storage entry on each resume. mPrefSaveLoc is lateinit, so the config
        // screen must have been built before the fragment first resumes.
        this.mPrefSaveLoc.setEnabled(true)

        mBSShelfDetailConfigActivity.setAppVersionSummary()
        mBSShelfDetailConfigActivity.setSaveLocSummary()
        mBSShelfDetailConfigActivity.setUnreadSummary()
        mBSShelfDetailConfigActivity.setNotificationCheckBox()

        getPreferenceScreen().sharedPreferences!!.registerOnSharedPreferenceChangeListener(mBSShelfDetailConfigActivity)
        // If MainProcessComposeActivity is no longer alive, the shelf is restarted. Posting to the
        // current thread's looper defers the restart until after onResume has returned.
        if (!ShelfUtil.isAliveActivity(
                mBSShelfDetailConfigActivity,
                MainProcessComposeActivity::class.java.getName()
            )
        ) {
            Handler().post(Runnable { ShelfUtil.restartShelf(getShelfActivity()) })
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // listView exists only after super.onViewCreated, so the vertical divider decoration is
        // added here.
        listView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
    }

    fun scrollPreferenceBottom() {
        listView.scrollToPosition(listView.getBottom())
    }

    /**
     * Binds every lateinit preference field by looking up its key in the current screen. Each cast
     * throws if the key is missing or the preference has another type, so this must run only after
     * addPreferencesFromResource in showViewMode. It also records the starting values that later
     * changes are compared against: mInitNew, mInitLockShelf and the activity's mInitSeries.
     */
    fun setPreferences() {
        this.keyPrefSaveLoc = getString(R.string.key_pref_saveloc)
        this.mPrefSaveLoc = getPreferenceScreen().findPreference<Preference>(this.keyPrefSaveLoc) as PreferenceScreen
        this.keyPrefFontDL = getString(R.string.key_pref_font_down)
        this.mPrefFontDL = getPreferenceScreen().findPreference<Preference>(this.keyPrefFontDL!!) as PreferenceScreen
        this.keyPrefAppVer = getString(R.string.key_pref_app_ver)
        this.mPrefAppVer = getPreferenceScreen().findPreference<Preference>(this.keyPrefAppVer) as PreferenceScreen
        this.mKeyPrefNewIndication = getString(R.string.key_pref__new_indication)
        this.mPrefNewIndication =
            getPreferenceScreen().findPreference<Preference>(this.mKeyPrefNewIndication) as CheckBoxPreference
        this.mInitNew = this.mPrefNewIndication.isChecked
        this.mKeyPrefSeriesIndication = getString(R.string.key_pref_series_indication)
        this.mPrefSeriesIndication =
            getPreferenceScreen().findPreference<Preference>(this.mKeyPrefSeriesIndication) as PreferenceScreen
        // mChangeSeries tracks the order chosen in the series dialog. Seeding both it and
        // mInitSeries from sortOrder means no change is pending right after the screen is built.
        mBSShelfDetailConfigActivity.mInitSeries = mBSShelfDetailConfigActivity.shelfDetailConfigPref.sortOrder
        mBSShelfDetailConfigActivity.mChangeSeries = mBSShelfDetailConfigActivity.mInitSeries
        this.mKeyPrefInitialize = getString(R.string.key_pref_initialize)
        this.mPrefInitialize =
            getPreferenceScreen().findPreference<Preference>(this.mKeyPrefInitialize) as PreferenceScreen
        this.mKeyPrefFontDel = getString(R.string.key_pref_font_delete)
        this.mPrefFontDel = getPreferenceScreen().findPreference<Preference>(this.mKeyPrefFontDel) as PreferenceScreen
        this.mKeyPrefSynchro = getString(R.string.key_pref_synchro_check)
        this.mPrefSynchro = getPreferenceScreen().findPreference<Preference>(this.mKeyPrefSynchro) as CheckBoxPreference
        this.mKeyPrefPush = getString(R.string.key_pref_push_notification)
        this.mPrefPush = getPreferenceScreen().findPreference<Preference>(this.mKeyPrefPush) as CheckBoxPreference
        this.mKeyPrefMobilePush = getString(R.string.key_pref_mobile_push_notification)
        this.prefMobilePush = getPreferenceScreen().findPreference<Preference>(this.mKeyPrefMobilePush) as CheckBoxPreference
        this.mKeyPrefLockShelf = getString(R.string.key_pref_lock_shelf)
        this.mPrefLockShelf = getPreferenceScreen().findPreference<Preference>(mKeyPrefLockShelf) as CheckBoxPreference
        // The lock checkbox is set from LockSettings rather than left at its persisted value, and
        // only then is mInitLockShelf captured, so the two agree.
        this.mPrefLockShelf.setChecked(mBSShelfDetailConfigActivity.lockShelfPref!!.lockEnabled)
        this.mInitLockShelf = this.mPrefLockShelf.isChecked
        this.keyPrefLocalPushDownloadStarted = getString(R.string.key_pref_local_push_notification_download_started)
        val preference = getPreferenceScreen().findPreference<Preference>(keyPrefLocalPushDownloadStarted) as CheckBoxPreference?
        this.prefLocalPushDownloadStarted = preference!!
        // Below API 35 the download-started entry is hidden, since createPreferenceListener
        // attaches its listener only from API 35.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM &&
            preference != null && preference.isVisible
        ) {
            preference.setVisible(false)
        }
        this.mKeyPrefLocalPush = getString(R.string.key_pref_local_push_notification)
        this.mPrefLocalPush = getPreferenceScreen().findPreference<Preference>(this.mKeyPrefLocalPush) as CheckBoxPreference
        this.keyPrefLicense = getString(R.string.key_pref_licence)
        this.mPrefLicense = getPreferenceScreen().findPreference<Preference>(this.keyPrefLicense) as PreferenceScreen
        this.mKeyPrefUnread = getString(R.string.key_pref_unread)
        this.mPrefUnread = getPreferenceScreen().findPreference<Preference>(this.mKeyPrefUnread) as PreferenceScreen
        this.keyPrefRebuild = getString(R.string.key_pref_rebuild)
        this.mPrefRebuild = getPreferenceScreen().findPreference<Preference>(this.keyPrefRebuild) as PreferenceScreen
        this.keyPrefRemove = getString(R.string.key_pref_remove)
        this.mPrefRemove = getPreferenceScreen().findPreference<Preference>(this.keyPrefRemove) as PreferenceScreen
    }

    /**
     * Starts the delete-all flow. If DL_DELETE_DIALOG_SKIP is already stored as true, the notice
     * is skipped and the delete dialog opens at once. Otherwise the notice dialog is stored on the
     * activity, and two of its buttons route to confirmFormatChangeListener, which opens the
     * delete dialog next.
     */
    fun showAttentionDeleteDialog() {
        if (PreferenceManager2.getInstance()
                .getBoolean(DownloadSettings.DL_DELETE_DIALOG_SKIP, false, PreferenceKey.SHELF_PREFERNCE)
        ) {
            showDLDataDeleteDialog()
            return
        } else {
            // the neutral button (2131820627) turns off this notice
            mBSShelfDetailConfigActivity.mConfirmDialog = CommonDialog(
                mBSShelfDetailConfigActivity,
                R.string.dialog_title_notice,
                mBSShelfDetailConfigActivity.resources.getString(R.string.dlcontent_delete_info_message),
                R.string.dialog_btn_ok, 2131820627, R.string.dialog_btn_cancel,
                confirmFormatChangeListener(),
                confirmFormatChangeListener(), null, true
            )
        }
    }

    fun showDLDataDeleteDialog() {
        // Final confirmation for removing content. Both buttons log remove_content with select
        // all_cover and select_dialog set to ok or cancel, and only OK calls onBackShelfRemove on
        // the activity.
        this.mHtmlDialog = HtmlDialog(mBSShelfDetailConfigActivity, R.string.remove_btn_name, R.string.txt_remove_all_cover,
            DialogInterface.OnClickListener { dialog, which ->
                val parm = Bundle()
                parm.putString("select", "all_cover")
                parm.putString("select_dialog", "ok")
                AnalyticsTracker.getInstance().logEvent("remove_content", parm)
                getShelfActivity().onBackShelfRemove()
            },
            DialogInterface.OnClickListener { dialog, which ->
                val parm = Bundle()
                parm.putString("select", "all_cover")
                parm.putString("select_dialog", "cancel")
                AnalyticsTracker.getInstance().logEvent("remove_content", parm)
            }
        )
    }

    /**
     * Rebuilds the whole list for the activity's current view mode by first installing a new empty
     * PreferenceScreen, which drops every existing preference. The loading view is shown with true
     * only in MODE_SAVE_LOC. That mode fills the screen asynchronously and closes the loading view
     * itself, while any other mode inflates the XML config list synchronously.
     */
    fun showViewMode(addCompleteMessage: Boolean) {
        mBSShelfDetailConfigActivity.showLoadingView(
            mBSShelfDetailConfigActivity.mConfigViewMode == BSShelfDetailConfigActivity.CONFIG_VIEW_MODE.MODE_SAVE_LOC
        )
        try {
            val pm = getPreferenceManager()
            val lScreen = pm.createPreferenceScreen(mBSShelfDetailConfigActivity)
            preferenceScreen = lScreen
        } catch (e: NullPointerException) {
            setCustomKey()
            FirebaseCrashlytics.getInstance().recordException(e)
            ShelfStorage.getHomeInstance()
            PreferenceEditor.putBooleanAndCommit(
                PreferenceManager2.getInstance(),
                "home_reboot_dialog_for_error",
                true,
                PreferenceKey.HOME_SHELF_PREFERNCE,
                PreferenceKey.HOME_SHELF_PREFERNCE
            )
            ShelfUtil.restartShelf(mBSShelfDetailConfigActivity)
            return
        }
        when (mBSShelfDetailConfigActivity.mConfigViewMode) {
            BSShelfDetailConfigActivity.CONFIG_VIEW_MODE.MODE_SAVE_LOC -> {
                var completeMessageID: String? = null
                // The completion toast is requested for 4000 ms, but its id is kept so the delayed
                // step below can hide it as soon as the list is ready.
                if (addCompleteMessage) {
                    completeMessageID = ToastManager.getInstance().showDuration(getString(R.string.msg_set_storage_complete), false, 4000)
                }
                // The radio list is built in a runnable posted to the current thread's looper, so
                // it runs after the current message has finished.
                Handler().post(
                    Runnable {
                        // The directory map is a LinkedHashMap, so the radio buttons follow its
                        // iteration order, and keyIndex 0, 1, 2 and so on match that order.
                        @Suppress("UNCHECKED_CAST")
                        getShelfActivity().mSaveLocPath = CommonEnvironment.getStorageDirectories(getShelfActivity()) as LinkedHashMap<String, OwnerType>
                        var nowKey = ArrayList(getShelfActivity().mSaveLocPath.keys)
                        // Each time this branch runs, the found storage keys are stored as a
                        // custom key and a DataException is recorded, so every opening of the
                        // storage screen sends a non-fatal report.
                        FirebaseCrashlytics.getInstance().setCustomKey("get_storage", nowKey.toString())

                        FirebaseCrashlytics.getInstance().recordException(DataException(null, 3))

                        val lScreen = getPreferenceScreen()
                        // lScreen is the empty screen installed above. If it is null, no radio
                        // buttons are added, but the delayed close below still runs.
                        if (lScreen != null) {
                            var keyIndex = 0
                            var SDcount = 0
                            val i = getShelfActivity().mSaveLocPath.keys.iterator()
                            while (i.hasNext()) {
                                val path = i.next()
                                val radioButton = RadioButtonPreference(getShelfActivity(), null)
                                val key = getShelfActivity().getSaveLocationListKey(keyIndex)
                                radioButton.setKey(getShelfActivity().getSaveLocationListKey(keyIndex))

                                // The radio buttons are not persistent, so checking one writes
                                // nothing to shared preferences; the choice is stored only through
                                // setSaveLocPathPreference.
                                radioButton.setPersistent(false)
                                // The button whose path equals the stored userAgent value starts
                                // checked; all others start unchecked.
                                radioButton.setChecked(path == getShelfActivity().shelfDetailConfigPref.userAgent)
                                var title: String
                                var summary: String
                                // Internal storage gets set_save_loc_title1 and a summary with
                                // only its size. Every other entry is numbered by SDcount: with
                                // internal storage plus two others, the others get
                                // set_save_loc_title1_1 formatted with 1 and with 2, and their
                                // summaries begin with their path and a newline.
                                if (getShelfActivity().mSaveLocPath[path] === OwnerType.INTERNAL) {
                                    title = getString(R.string.set_save_loc_title1)
                                    radioButton.setTitle(title)
                                    summary = String.format(
                                        getString(R.string.set_save_loc_title2),
                                        StorageUtil.formatSize(path, FileSizeUnit.GB, false)
                                    )
                                } else {
                                    SDcount++
                                    title = getString(R.string.set_save_loc_title1_1, SDcount.toString())
                                    radioButton.setTitle(title)

                                    summary = path + "\n" + String.format(
                                        getString(R.string.set_save_loc_title2),
                                        StorageUtil.formatSize(path, FileSizeUnit.GB, true)
                                    )
                                }
                                radioButton.setSummary(summary)
                                radioButton.onRadioButtonClickedListener = object : OnRadioButtonClickedListener {
                                    override fun onRadioButtonClicked(view: RadioButtonPreference) {
                                        // toKey is the clicked button's generated key.
                                        // mPrefSaveKey maps it back to the path, held in fromKey,
                                        // and that path's owner type decides whether analytics
                                        // records internal or external. The event is logged only
                                        // when setSaveLocPathPreference returns true.
                                        val toKey = view.key
                                        view.setChecked(true)
                                        if (getShelfActivity().setSaveLocPathPreference(toKey)) {
                                            val parm = Bundle()
                                            val fromKey = getShelfActivity().mPrefSaveKey.get(toKey)
                                            parm.putString("select",
                                                if (getShelfActivity().mSaveLocPath.get(fromKey) === OwnerType.INTERNAL
                                                ) "internal" else "external")
                                            AnalyticsTracker.getInstance().logEvent("set_storage", parm)
                                        }
                                    }
                                }
                                lScreen.addPreference(radioButton)
                                // The key-to-path mapping is recorded for every button, so the
                                // click handler above can resolve its path.
                                getShelfActivity().mPrefSaveKey.put(key, path)
                                keyIndex++
                            }
                        }
                        // After 300 ms the toast is hidden, the list is scrolled to the top and
                        // the loading view is closed, whether or not any buttons were added.
                        val handle = Handler()
                        handle.postDelayed(
                            Runnable {
                                if (completeMessageID != null) {
                                    ToastManager.getInstance().hide(completeMessageID)
                                }
                                listView.scrollToPosition(0)
                                getShelfActivity().closeLoadingView()
                            },
                            300
                        )
                    }
                )
             }

            else -> {
                // Config mode inflates the XML, binds the fields, sets the summaries, and then
                // attaches listeners and sets enabled states, in that order, because the later
                // calls read the fields that setPreferences fills.
                addPreferencesFromResource(R.xml.br_preferences_shelf)
                setPreferences()
                mBSShelfDetailConfigActivity.setAppVersionSummary()
                mBSShelfDetailConfigActivity.setSaveLocSummary()
                mBSShelfDetailConfigActivity.setUnreadSummary()
                createPreferenceListener()
                checkEnables()
            }
        }
    }

    /**
     * Clears both divider-allowed flags on every PreferenceCategory row except the one at position
     * 0, which keeps whatever the base adapter set.
     */
    class CustomPreferenceGroupAdapter(preferenceGroup: PreferenceGroup) : PreferenceGroupAdapter(preferenceGroup) {
        override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val pref = getItem(position)

            if (position != 0 && pref is PreferenceCategory) {
                holder.setDividerAllowedAbove(false)
                holder.setDividerAllowedBelow(false)
            }
        }
    }

    /**
     * Opens the font selection dialog. The download starts only when that dialog is dismissed with
     * at least one font chosen; an empty selection ends the flow. The activity's mDialog first
     * holds the selection dialog and is then replaced by the progress dialog. Dismissing the
     * progress dialog reruns checkEnables so the download and delete entries match what was
     * installed.
     */
    inner class ListPreferenceFontDLUpListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(pref: Preference): Boolean {
            Logger2.trace()
            val dialog = FontDialogListener(getShelfActivity(), FontDialogMode.FONT_DL)
            val d = dialog.createDialog()
            d.setOnDismissListener {
                val fonts = dialog.selectedFonts
                if (fonts.size > 0) {
                    val task = FontDownloadController(
                        getShelfActivity(), fonts
                    )
                    val dl = task.dialog as FontProgressDialog
                    dl.show()
                    dl.setOnDismissListener(DialogInterface.OnDismissListener {
                        Logger2.trace()
                        checkEnables()
                    })
                    getShelfActivity().mDialog = dl
                }
            }
            getShelfActivity().mDialog = d
            return true
        }

    }

    /**
     * Offers ascending and descending as a single-choice list. The preselected row comes from the
     * activity's mChangeSeries: ASCENDING gives 0, DESCENDING gives 1, and any other value gives
     * -1, which leaves no row checked.
     */
    inner class ScreenPreferenceSeriesIndListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(pref: Preference): Boolean {
            Logger2.trace()
            val items = arrayOf<CharSequence?>(
                getString(R.string.sort_category_series_asc),
                getString(R.string.sort_category_series_desc)
            )


            var checkItem: Int = -1
            if (getShelfActivity().mChangeSeries === SortOrder.ASCENDING) {
                checkItem = 0
            } else if (getShelfActivity().mChangeSeries === SortOrder.DESCENDING) {
                checkItem = 1
            } else {
                checkItem = -1
            }
            val activity = getShelfActivity()
            val listener: android.content.DialogInterface.OnClickListener =
                DialogSeriesIndSelectListener()
            val cancelListener: android.content.DialogInterface.OnClickListener =
                DialogSeriesIndCancelListener()
            Logger2.trace()
            AlertDialogFactory.createBuilder(activity).
            setTitle(R.string.btn_sort).setSingleChoiceItems(items, checkItem, listener).
            setNegativeButton(R.string.dialog_btn_cancel, cancelListener)
                .create().show()
            return true
        }

        /**
         * Cancel needs no work, because the order is written only in the select listener.
         */
        inner class DialogSeriesIndCancelListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
            }
        }

        /**
         * Maps the tapped row to an order: 0 is ascending, 1 is descending, and any other value
         * keeps the current order. Only a real change is saved and logged. With DESCENDING
         * current, tapping row 1 just closes the dialog. Tapping row 0 sets ASCENDING in memory,
         * writes its string under the series indication key to SHELF_PREFERNCE, saves, and logs
         * set_series_order with select asc. The dialog is dismissed in every case.
         */
        inner class DialogSeriesIndSelectListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                var newSeriesOrder = getShelfActivity().mChangeSeries
                val parm = Bundle()
                when (which) {
                    0 -> {
                        newSeriesOrder = SortOrder.ASCENDING
                        parm.putString("select", "asc")
                    }

                    1 -> {
                        newSeriesOrder = SortOrder.DESCENDING
                        parm.putString("select", "desc")
                    }

                    else -> {}
                }
                if (newSeriesOrder != getShelfActivity().mChangeSeries) {
                    getShelfActivity().mChangeSeries = newSeriesOrder
                    // The in-memory sortOrder and the stored string are updated together so they
                    // stay equal.
                    val pref = getShelfActivity().shelfDetailConfigPref
                    pref.sortOrder = (getShelfActivity().mChangeSeries)
                    val notificationPerm = pref.sortOrder.toString()
                    var key = getShelfActivity().getString(R.string.key_pref_series_indication)
                    PreferenceManager2.getInstance().putString(
                        key,
                        notificationPerm,
                        PreferenceKey.SHELF_PREFERNCE
                    )

                    PreferenceManager2.getInstance()
                        .save(PreferenceKey.SHELF_PREFERNCE)
                    AnalyticsTracker.getInstance().logEvent("set_series_order", parm)
                }
                dialog.dismiss()
            }
        }
    }

    /**
     * Opens the font delete dialog and reruns checkEnables when it is dismissed, so the entries
     * match the fonts that remain.
     */
    inner class ListPreferenceFontDelListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(pref: Preference): Boolean {
            Logger2.trace()
            val dialog = FontDialogListener(getShelfActivity(), FontDialogMode.FONT_DEL)
            val d = dialog.createDialog()
            d.setOnDismissListener(DialogInterface.OnDismissListener {
                checkEnables()
            })
            return true
        }
    }

    /**
     * Asks the activity for its dialog under the initialize key. Because of ?., nothing is shown
     * when the activity returns null.
     */
    inner class ListPreferenceInitializeListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(pref: Preference): Boolean {
            Logger2.trace()
            getShelfActivity().onCreateDialog(
                R.string.key_pref_initialize,
                2131820755, R.string.cancel_btn_name
            )?.show()
            return true
        }
    }

    inner class ListPreferenceLicenseListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(pref: Preference): Boolean {
            // The click hands off to a ShelfTaskRunnable posted on the main looper, so this
            // callback returns true before that runnable runs.
            Handler(Looper.getMainLooper()).post(ShelfTaskRunnable(this, 1))
            return true
        }

        /**
         * Starts LicenseActivity from this fragment, using the shared activity as the intent's
         * context.
         */
        fun openLicenseScreen() {
            Logger2.trace()
            val activity = getShelfActivity()
            val intent = Intent(activity, LicenseActivity::class.java)
            startActivity(intent)
        }
    }

    inner class ListPreferenceLocalPushDownloadStartedListener : Preference.OnPreferenceChangeListener {
        /**
         * Returns false, so the checkbox itself never changes here. If app notifications are off,
         * it shows a dialog whose settings button logs select download_start and opens the app's
         * notification settings. Otherwise it logs at once and opens the download-started channel
         * settings.
         */
        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            Logger2.trace()
            val parm = Bundle()
            parm.putString("select", "download_start")
            val notification = BSShelfDetailConfigNotifications(getShelfActivity())
            if (!notification.isNotificationsEnabled()) {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_notification_title,
                    R.string.common_notification_text,
                    R.string.dialog_btn_settings, R.string.dialog_btn_cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        AnalyticsTracker.getInstance().logEvent("set_notification_others", parm)
                        getShelfActivity().startActivity(notification.notificationsEnabledIntent())
                    }, null, true
                )
            } else {
                AnalyticsTracker.getInstance().logEvent("set_notification_others", parm)
                val notificationPerm =
                    notification.notificationsChannelIntent(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_LOCAL_PUSH_DOWNLOAD_STARTED)
                startActivity(notificationPerm!!)
            }
            return false
        }
    }

    inner class ListPreferenceLocalPushListener : Preference.OnPreferenceChangeListener {
        /**
         * Same flow as the download-started listener, but with select set to download and the
         * local push channel.
         */
        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            Logger2.trace()
            val parm = Bundle()
            parm.putString("select", "download")
            val notification = BSShelfDetailConfigNotifications(getShelfActivity())
            if (!notification.isNotificationsEnabled()) {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_notification_title,
                    R.string.common_notification_text,
                    R.string.dialog_btn_settings, R.string.dialog_btn_cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        AnalyticsTracker.getInstance().logEvent("set_notification_others", parm)
                        val notificationPerm = notification.notificationsEnabledIntent()
                        getShelfActivity().startActivity(notificationPerm!!)
                    }, null, true
                )
            } else {
                AnalyticsTracker.getInstance().logEvent("set_notification_others", parm)
                val notificationPerm =
                    notification.notificationsChannelIntent(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_LOCAL_PUSH)
                startActivity(notificationPerm!!)
            }
            return false
        }
    }

    inner class ListPreferenceLockListener : Preference.OnPreferenceChangeListener {
        /**
         * Returns false, so isChecked still holds the state from before the tap. Unchecked leads
         * to the lock dialog and checked to the unlock dialog, and this listener leaves the
         * checkbox as it is.
         */
        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            Logger2.trace()

            if (!mPrefLockShelf.isChecked) {
                getShelfActivity().onCreateDialog(
                    R.string.key_pref_lock_shelf,
                    R.string.txt_lock_drawer_dialog, R.string.txt_lock_drawer_dialog_btn
                )?.show()
            } else {
                getShelfActivity().onCreateDialog(
                    R.string.key_pref_lock_shelf,
                    R.string.txt_unlock_drawer_dialog, R.string.txt_unlock_drawer_dialog_btn
                )?.show()
            }
            return false
        }
    }

    inner class ListPreferenceMobilePushListener : Preference.OnPreferenceChangeListener {
        /**
         * Same notification flow, with select set to salesforce and the mobile push channel. Here
         * the settings button goes through the companion's openNotificationsSettings.
         */
        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            Logger2.trace()
            val parm = Bundle()
            parm.putString("select", "salesforce")
            val notification = BSShelfDetailConfigNotifications(getShelfActivity())
            if (!notification.isNotificationsEnabled()) {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_notification_title,
                    R.string.common_notification_text,
                    R.string.dialog_btn_settings, R.string.dialog_btn_cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        openNotificationsSettings(notification, dialog, which)
                    }, null, true
                )
            } else {
                AnalyticsTracker.getInstance().logEvent("set_notification_others", parm)
                val notificationPerm =
                    notification.notificationsChannelIntent(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_MOBILE_PUSH)
                startActivity(notificationPerm!!)
            }
            return false
        }

    }

    inner class ListPreferencePushListener : Preference.OnPreferenceChangeListener {
        /**
         * Same notification flow, with select set to telbevo and the push channel.
         */
        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            Logger2.trace()
            val parm = Bundle()
            parm.putString("select", "telbevo")
            val notification = BSShelfDetailConfigNotifications(getShelfActivity())
            if (!notification.isNotificationsEnabled()) {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_notification_title,
                    R.string.common_notification_text,
                    R.string.dialog_btn_settings, R.string.dialog_btn_cancel,
                    DialogInterface.OnClickListener { dialog, which ->
                        AnalyticsTracker.getInstance().logEvent("set_notification_others", parm)
                        getShelfActivity().startActivity(notification.notificationsEnabledIntent())
                    },
                    null, true
                )
            } else {
                AnalyticsTracker.getInstance().logEvent("set_notification_others", parm)
                startActivity(notification.notificationsChannelIntent(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_PUSH)!!)
            }
            return false
        }
    }

    inner class ListPreferenceRebuildListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(pref: Preference): Boolean {
            // clean_bookshelf is logged on every tap, before the CommonEnvironment check.
            // Otherwise the help URL is built from three trimmed bundle strings and placed into
            // the confirmation text. OK logs select ok and calls onBackShelfRebuild, while cancel
            // only logs.
            AnalyticsTracker.getInstance().logEvent("clean_bookshelf")

            if (CommonEnvironment.enabled) {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_info_title,
                    R.string.bs_log_writing, R.string.dialog_btn_ok, null, true, true
                )
            } else {
                val protocol = getBundleResources().getString("protocolHttps").trim()
                val rebuildPath = getBundleResources().getString("shelfRebuildURL").trim()
                val helpDomain = getBundleResources().getString("helpDomain").trim()
                val url = WebViewUtil.getBLSiteFixURL(protocol, rebuildPath, helpDomain)

                val info = getString(R.string.bs_rebuild_confirm_text, url)
                mHtmlDialog =
                    HtmlDialog(getShelfActivity(), R.string.dialog_title_notice,
                        info, R.string.dialog_btn_ok, R.string.dialog_btn_cancel,
                        DialogInterface.OnClickListener { dialog, which ->
                            val parm = PreferenceEditor.createBundle("select", "ok")
                            AnalyticsTracker.getInstance().logEvent("select_clean_bookshelf", parm)
                            getShelfActivity().onBackShelfRebuild()
                        },
                        DialogInterface.OnClickListener { dialog, which ->
                            val parm = PreferenceEditor.createBundle("select", "cancel")
                            AnalyticsTracker.getInstance().logEvent("select_clean_bookshelf", parm)
                        }
                    )
            }
            return true
        }
    }

    inner class ListPreferenceRemoveListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(pref: Preference): Boolean {
            // Refused with an information dialog while CommonEnvironment.enabled is true.
            // Otherwise it enters the delete flow, which may skip the notice.
            if (CommonEnvironment.enabled) {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_info_title,
                    R.string.bs_log_writing, R.string.dialog_btn_ok, null, true, true
                )
            } else {
                this@BSShelfDetailConfigFragment.showAttentionDeleteDialog()
            }
            return true
        }
    }

    inner class ListPreferenceSynchroListener : Preference.OnPreferenceChangeListener {
        /**
         * Returns false on every path. When CommonEnvironment.enabled is false, the state before
         * the tap picks the dialog's button text: unchecked uses the sync button string, checked
         * uses a different button id. When it is true, the information dialog is shown instead.
         */
        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            Logger2.trace()

            if (!CommonEnvironment.enabled) {
                if (!mPrefSynchro.isChecked) {
                    getShelfActivity().onCreateDialog(
                        R.string.key_pref_synchro_check, R.string.txt_configuration_synchro,
                        R.string.txt_configuration_synchro_btn
                    )?.show()
                } else {
                    getShelfActivity().onCreateDialog(
                        R.string.key_pref_synchro_check, R.string.txt_configuration_synchro,
                        2131820697
                    )?.show()
                }
            } else {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_info_title,
                    R.string.bs_log_writing, R.string.dialog_btn_ok, null, true, true
                )
            }
            return false
        }
    }

    inner class ListPreferenceVersionUpListener : Preference.OnPreferenceClickListener {
        /**
         * Only logs when the stored update URL is empty. Otherwise it broadcasts an action formed
         * by appending VERSIONUP_APP_END directly to the package name, with no separator, opens
         * the URL in a new task and finishes the activity.
         */
        override fun onPreferenceClick(pref: Preference): Boolean {
            Logger2.trace()
            AnalyticsTracker.getInstance().logEvent("view_version")

            UpdateInfo.INSTANCE.load()
            val versionurl = UpdateInfo.INSTANCE.updateUrl
            if (!StringUtil.isEmpty(versionurl)) {
                val uri = Uri.parse(versionurl)
                val updateProgress = Intent(getShelfActivity().getPackageName() + "VERSIONUP_APP_END")
                getShelfActivity().sendBroadcast(updateProgress)

                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                getShelfActivity().finish()
            }
            Logger2.trace()
            return true
        }
    }

    inner class ListPreferenceNewIndicationListener : Preference.OnPreferenceChangeListener {
        /**
         * The only checkbox listener that can accept a change. With CommonEnvironment.enabled
         * false, it logs set_series with ON for Boolean true and OFF for anything else, including
         * a non-Boolean value. It returns true, so the checkbox persists the value into
         * shelfPreference.
         */
        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            if (CommonEnvironment.enabled) {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_info_title,
                    R.string.bs_log_writing, R.string.dialog_btn_ok, null, true, true
                )
                return false
            }
            val parm = Bundle()
            if ((value is Boolean) && (value == true)) {
                parm.putString("select", "ON")
            } else {
                parm.putString("select", "OFF")
            }
            AnalyticsTracker.getInstance().logEvent("set_series", parm)
            return true
        }
    }

    inner class ScreenPreferenceSaveLocUpListener : Preference.OnPreferenceClickListener {
        /**
         * Switching to the storage screen is refused while any download is running: with, say, two
         * downloading ids, an alert is shown and false is returned. Otherwise the activity moves
         * to MODE_SAVE_LOC.
         */
        override fun onPreferenceClick(pref: Preference): Boolean {
            Logger2.trace()
            if (!CommonEnvironment.enabled) {
                if (DownloadManager.getDownloadingIds().size > 0)
                    {
                        mInformationDialog =
                            InformationDialog(
                                getShelfActivity(), R.string.dl_alert_title,
                                R.string.dl_alert_message, R.string.dialog_btn_ok, null, true, true
                            )
                        return false
                    }
                getShelfActivity().setViewMode(BSShelfDetailConfigActivity.CONFIG_VIEW_MODE.MODE_SAVE_LOC)
            } else {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_info_title,
                    R.string.bs_log_writing, R.string.dialog_btn_ok, null, true, true
                )
                return false
            }
            return true
        }
    }

    inner class ScreenPreferenceUnreadListener : Preference.OnPreferenceClickListener {
        /**
         * The OK button resets the viewer flags synchronously inside the click callback, between
         * lockScreen and unlockScreen. mAllUnreadRun is set to 1 first and reset to 0 only if the
         * database call throws. The progress toast is then hidden and either the success or the
         * error text is shown for 2000 ms. set_read_state is logged whether or not the reset
         * succeeded.
         */
        override fun onPreferenceClick(pref: Preference): Boolean {
            if (!CommonEnvironment.enabled) {
                mHtmlDialog = HtmlDialog(
                    getShelfActivity(), R.string.btn_label_all_Unread,
                    R.string.txt_label_all_Unread, DialogInterface.OnClickListener { dialog, which ->
                        getShelfActivity().mAllUnreadRun = 1

                        var unreadID = ToastManager.getInstance().showDuration(
                            getShelfActivity().getString(R.string.msg_set_read_state),
                            true, 4000
                        )

                        getShelfActivity().lockScreen()
                        var toastMessage = getShelfActivity().getString(R.string.msg_set_latest_state)
                        try {
                            BookDatabase.getInstance().resetViewerFlags()
                        } catch (e: Exception) {
                            Logger2.error(e)
                            toastMessage = getShelfActivity().getString(R.string.msg_db_update_err)
                            getShelfActivity().mAllUnreadRun = 0
                        }
                        getShelfActivity().unlockScreen()
                        ToastManager.getInstance().hide(unreadID)
                        ToastManager.getInstance().showDuration(toastMessage, false, 2000)
                        AnalyticsTracker.getInstance().logEvent("set_read_state")
                    },
                    DialogInterface.OnClickListener { dialog, which ->
                    }
                )
            } else {
                mInformationDialog = InformationDialog(
                    getShelfActivity(), R.string.common_info_title,
                    R.string.bs_log_writing, R.string.dialog_btn_ok, null, true, true
                )
                return false
            }
            return true
        }
    }

    inner class confirmFormatChangeListener : DialogInterface.OnClickListener {
        /**
         * Every button routed here opens the delete dialog next; only BUTTON_NEUTRAL first calls
         * setDeleteDialogSkip(true).
         */
        override fun onClick(dialog: DialogInterface, id: Int) {
            if (id == AlertDialog.BUTTON_NEUTRAL) {
                DownloadSettings.setDeleteDialogSkip(true)
            }
            this@BSShelfDetailConfigFragment.showDLDataDeleteDialog()
        }
    }

    /**
     * Holds state shared by every instance: the activity reference and the resource bundle.
     */
    companion object {
        private const val LOG_TAG: String = "BSShelfDetailConfigFragment"

        /**
         * Set in onCreatePreferences. getShelfActivity throws UninitializedPropertyAccessException
         * if called before the first assignment, and after that returns the most recently assigned
         * activity.
         */
        private lateinit var mBSShelfDetailConfigActivity: BSShelfDetailConfigActivity
        fun getShelfActivity(): BSShelfDetailConfigActivity {
            return mBSShelfDetailConfigActivity
        }

        /**
         * Loaded once when the companion is initialised. getBundle throws MissingResourceException
         * if the bundle cannot be found, which makes that initialisation fail.
         */
        private val resources: ResourceBundle =
            ResourceBundle.getBundle("jp.telbevo.reader.resources.resources")

        fun getBundleResources(): ResourceBundle {
            return resources
        }

        /** Opens the system notification settings (also reached from ShelfDialogClickDispatcher). */
        @JvmStatic
        fun openNotificationsSettings(
            notification: BSShelfDetailConfigNotifications,
            dialog: DialogInterface?,
            id: Int
        ) {
            // Starts the settings screen through the shared activity, so static callers can use it
            // without a fragment instance. A null intent throws at the !!.
            val notificationPerm = notification.notificationsEnabledIntent()
            getShelfActivity().startActivity(notificationPerm!!)
        }

        /** Logs the notification choice, then opens the settings (DetailConfigBundleClickListener). */
        @JvmStatic
        fun openNotificationsSettingsAfterLog(
            parm: Bundle,
            notification: BSShelfDetailConfigNotifications,
            dialog: DialogInterface?,
            id: Int
        ) {
            // Logs before delegating, so the event is recorded even if starting the settings
            // activity then fails.
            AnalyticsTracker.getInstance().logEvent("set_notification_others", parm)
            openNotificationsSettings(notification, dialog, id)
        }
    }
}
