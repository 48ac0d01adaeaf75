package jp.telbevo.reader.shelf

import analytics.AnalyticsManager
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.view.View
import android.widget.LinearLayout
import base.BaseActivity
import core.ContentsDatabase
import core.PreferenceType
import core.Preferences
import core.SessionManager
import core.SessionState
import app.storage.SortOrder
import dialog.ErrorDialog
import dialog.InfoDialog
import dialogutil.DialogFactory
import fenbevik.FenbeVikPage
import errors.DatabaseException
import lanretro.LanreTroFragment
import freelist.FreeBookListFragment
import dorneto.FreeReadBookSeeMoreScreen
import java.util.Objects
import java.util.ResourceBundle
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.service.toast.ICustomToastService
import jp.telbevo.reader.shelf.bar.SortBarController
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity
import jp.telbevo.reader.util.web.WebViewUtil
import app.keep.KeepShelfFragment
import notifytask.NotifyTask
import prefhelper.PreferenceReader
import prefs.GuideChoice
import prefs.GuideSettings
import prefs.ReadStatePrefs
import prefs.ScreenSettings
import prefs.SyncSettings
import primary.PrimaryShelf
import app.shelf.recent.RecentBookListScreen
import app.shelf.RecommendedBookListScreen
import app.shelf2.SearchShelfFragment
import solrafen.UnPurchasedSequelSeeMoreFragment
import shelfcopy.ShelfCopyTask
import shelfselect.ShelfSelectFragment
import toast.ToastServiceClient
import util.AppResources
import util.DisplayUtil
import util.LogUtil
import viewer.ViewerDelegate
import viewer.ViewerEventListener
import viewer.ViewerLaunchSource

open class BSFragmentActivity : BaseActivity(), OnPageMoveListener, ViewerEventListener, OnEventsFromFragmentListener {
    enum class GROUP_ACTION {
        DEFAULT,
        OPEN,
        CLOSE,
        ANOTHER,
        ANOTHER_SHELF
    }

    enum class STATUS {
        SHELF_VIEW_MODE_SHELF,
        SHELF_VIEW_MODE_LIST
    }

    private var isEndViewer = false
    private var isScrolling = false
    private var isStartToStore = false
    private var isStartToStoreCallBack = false
    var maxContentsErrorDialog: ErrorDialog? = null
    private var mAdapter: TitleFragmentAdapter? = null
    private var mBeforeSuspendItem = 0
    private var mBookshelfActiveFlg = false
    private var mCanStartViewer = true
    private var mContentsAcquisition = false
    private var mDelegateViewer: ViewerDelegate? = null
    private var mDispWidth = 0
    private var mFirebaseScreenName: String? = null
    var mFragmentControl: FragmentControlClass? = null
    private var mFragmentStack: ArrayList<BSFragment>? = null
    private var mGroupActionFromStore: GROUP_ACTION? = null
    private var mHandlerIgnoreEvent: Handler? = null
    private var mOblaVelTutorial = false
    protected var mInformationDialog: InfoDialog? = null
    private var mIsAcountChange = false
    private var mIsEndSearchShelf = false
    private var mIsMoveNext = false
    private var mIsRestart = false
    private var mIsViewerReady = false
    private var mMovingPageIdx = 0
    private var mPostCallBackWebViewRunnable: Runnable? = null
    private var mPostCopySampleShelfRunnable: Runnable? = null
    private var mPostNetworkErrorDialogRunnable: Runnable? = null
    private var mPostRefreshOblaVel: Runnable? = null
    private var mPrimary: PrimaryShelf? = null
    protected var mSelectViewMode = 0
    private var mStartPushShelfId = 0
    private var mStartUp = false
    private var mSuspendToast = false
    private var mTopInTaskAction = false
    private var mUiHandler: Handler? = null
    protected var mViewMode: STATUS? = null
    private var mViewerExitMessage = false
    private var startViewerToViewer = 0

    /**
     * The private constructor with an ignored Int argument means the thread is only created
     * through the one-argument form.
     */
    inner class backgroundThread private constructor() : Thread() {
        constructor(ignored: Int) : this()

        override fun run() {
            val applicationContext = this@BSFragmentActivity.getApplicationContext()
            val resourceBundle = AppResources.bundle
            // Exits quietly if the activity has no application context.
            if (applicationContext == null) {
                return
            }
            // Makes sure the app's external storage directories exist
            applicationContext.getExternalFilesDirs(null)
        }
    }

    override fun onEndMove() {
        this.isScrolling = false
        val curFragment = getCurFragment()
        if (curFragment == null || mPager == null || mAdapter == null) {
            return
        }
        // If the page index recorded when the move started differs from the current fragment's
        // index, the swipe landed on a new page. The new page is activated and off-screen pages on
        // the side left behind are told the move ended. Otherwise the move was cancelled.
        if (this.mMovingPageIdx != curFragment.getMyPagerAdapterIdx()) {
            curFragment.onActive(1)
            // -1 marks that no page move is in progress, for both this activity and the pager.
            this.mMovingPageIdx = -1
            mPager!!.setBeforeIndex(-1)
            if (curFragment.isResumed()) {
                AnalyticsManager.getInstance().trackScreen(this, curFragment)
            }
            val currentItem = mPager!!.getCurrentItem()
            // On a completed move the cache side is reversed from the cancel branch. Moving next
            // flushes the previous side here, but the next side on cancel.
            val type = if (this.mIsMoveNext) BSFragmentPagerAdapter.CACHE_TYPE.CACHE_PREV else BSFragmentPagerAdapter.CACHE_TYPE.CACHE_NEXT
            val offScreenItems = this.mAdapter!!.getOffScreenItems(currentItem, type)
            if (offScreenItems != null) {
                for (item in offScreenItems) {
                    val fragment = item as BSFragment
                    if (fragment is AbstractBSMainFragment) {
                        (fragment as AbstractBSMainFragment).onMoveEnd()
                    }
                }
                return
            } else {
                return
            }
        }
        // Reached only when the swipe snapped back to the same page, so the current fragment and
        // its neighbours undo their move state.
        closeOptionsMenu()
        curFragment.onMoveCancel()
        if (curFragment.isResumed()) {
            AnalyticsManager.getInstance().trackScreen(this, curFragment)
        }
        val currentItem = mPager!!.getCurrentItem()
        val type = if (this.mIsMoveNext) BSFragmentPagerAdapter.CACHE_TYPE.CACHE_NEXT else BSFragmentPagerAdapter.CACHE_TYPE.CACHE_PREV
        val offScreenItems = this.mAdapter!!.getOffScreenItems(currentItem, type)
        if (offScreenItems != null) {
            for (item in offScreenItems) {
                val fragment = item as BSFragment
                if (fragment is AbstractBSMainFragment) {
                    (fragment as AbstractBSMainFragment).onMoveCancel()
                }
            }
        }
    }

    override fun onStartOpenViewerAnimation() {
    }

    override fun onEndOpenViewerAnimation() {
        resetAnimateContentsId()
        this.mAdapter!!.getItem(mPager!!.getCurrentItem())
        val curFragment = getCurFragment()
        if (curFragment is GroupViewFragmentBase) {
            (curFragment as AbstractBSBaseFragment).releaseShelfBookData()
        }
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, configuration: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, configuration)
        // Window size is recomputed whenever multi-window mode changes.
        DisplayUtil.updateWindowSize(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent replaces the stored one so that later getIntent calls see it.
        setIntent(intent)
    }

    override fun onPause() {
        // Created lazily because onPause can run before onResume has set the controller up.
        if (this.mFragmentControl == null) {
            this.mFragmentControl = FragmentControlClass()
        }
        this.mFragmentControl!!.pause()
        if (mPager != null) {
            // The page is remembered before the superclass pauses so it survives the suspend.
            this.mBeforeSuspendItem = mPager!!.getCurrentItem()
        }
        super.onPause()
        val curFragment = getCurFragment()
        // Pending edits are only posted back when the shelf is at the root (empty fragment stack),
        // and only for the sample shelf while no move-to-shelf or remove-items operation is still
        // running.
        if (curFragment is AbstractBSMainFragment && this.mFragmentStack!!.size == 0) {
            val abstractBSMainFragment = curFragment as AbstractBSMainFragment
            if (abstractBSMainFragment.isEdit() && !abstractBSMainFragment.isMoveBooksToShelfAlive() && curFragment is SampleShelfFragment && !(curFragment as SampleShelfFragment).isRemoveSelectedItemsAlive()) {
                abstractBSMainFragment.posMoveContents()
            }
        }
        val topInTask = ShelfUtil.isTopInTask(this)
        // A value of 2 from isTopInTask is the only case where toasts are suspended and auto-sync
        // is started. mSuspendToast makes onResume restore the toasts later.
        if (topInTask == 2) {
            this.mSuspendToast = true
            val toastClient = ToastServiceClient.getInstance()
            if (toastClient.enabled) {
                try {
                    if (toastClient.isBound(toastClient.connection)) {
                        val toastService: ICustomToastService? = toastClient.service
                        toastService?.suspendAllHide()
                    }
                } catch (e: RemoteException) {
                    LogUtil.error(e)
                } catch (e2: Exception) {
                    LogUtil.error(e2)
                }
            }
            val syncSettings = SyncSettings.instance
            syncSettings.load(this)
            // Sync is skipped when the window has no focus, for example while a dialog or another
            // window covers it.
            if (syncSettings.autoSync && hasWindowFocus()) {
                startSync(11)
            }
        }
        this.mBookshelfActiveFlg = false
        // After the viewer closes, the current page is fetched again and a group view drops its
        // cached shelf book data.
        if (this.isEndViewer) {
            this.mAdapter!!.getItem(mPager!!.getCurrentItem())
            val curFragment2 = getCurFragment()
            if (curFragment2 is GroupViewFragmentBase) {
                (curFragment2 as AbstractBSBaseFragment).releaseShelfBookData()
            }
        }
    }

    override fun onRestoreInstanceState(bundle: Bundle?) {
        // The saved bundle is not handed to the superclass; an empty one is passed instead, so
        // restoring starts from a blank framework state. Only the two view-mode values below are
        // read back.
        super.onRestoreInstanceState(Bundle())
        if (bundle != null) {
            if (bundle.getSerializable("ViewMode") != null) {
                this.mViewMode = bundle.getSerializable("ViewMode") as STATUS?
            }
            // Zero is treated as "not saved", so a stored mode of 0 leaves the current field value
            // unchanged.
            if (bundle.getInt("SelectViewMode") != 0) {
                this.mSelectViewMode = bundle.getInt("SelectViewMode")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If the main process activity is not alive, this resume only schedules a restart task and
        // skips all shelf handling.
        if (!ShelfUtil.isAliveActivity(this, MainProcessComposeActivity::class.java.name)) {
            this.mIsRestart = true
            mUiHandler!!.post(ShelfActivityTask(this, 15))
        } else {
            if (this.mFragmentControl == null) {
                this.mFragmentControl = FragmentControlClass()
            }
            this.mBookshelfActiveFlg = true
            SessionManager.getInstance()
            // A session with no state is restored from storage before anything reads it.
            if (SessionState.valueOf(SessionManager.currentState.id) == SessionState.NO_STATE) {
                SessionManager.getInstance().restore(getApplicationContext())
            }
            if (this.mOblaVelTutorial) {
                Handler().post(ShelfActivityTask(this, 0))
                this.mOblaVelTutorial = false
            }
            if (this.isStartToStore) {
                showStore()
                this.isStartToStore = false
                this.mFragmentControl!!.resume()
            } else {
                val preferences = Preferences.getInstance()
                val prefType = PreferenceType.SHELF_PREFERNCE
                val boot = preferences.getInt2("boot", 1, prefType)
                // The remaining shelf preferences are only read here
                PreferenceReader.readBoolean("confirmed_sync", false, prefType).getBoolean2("webview_permission", false, prefType)
                Preferences.getInstance().getString2("prefix_baseUrl", "", prefType)
                Preferences.getInstance().getBoolean2("first_Install_State", false, prefType)
                PreferenceReader.readBoolean("first_user", true, prefType).getInt2("first_user_extension", 0, prefType)
                PreferenceReader.readBoolean("login_user", false, prefType).getInt2("login_user_ext", 0, prefType)
                Preferences.getInstance().getString2("login_user_action", "", prefType)
                Preferences.getInstance().getString2("login_user_label", "", prefType)
                Preferences.getInstance().getBoolean2("login_user_purchased", true, prefType)
                // With boot equal to 1 a pending store callback is left in place; only the
                // controller is resumed, and the store opens on a later resume.
                if (boot == 1 && this.isStartToStoreCallBack) {
                    this.mFragmentControl!!.resume()
                    return
                }
                if (this.isStartToStoreCallBack) {
                    showStore()
                    this.isStartToStoreCallBack = false
                    this.mFragmentControl!!.resume()
                    return
                }
                if (this.mIsAcountChange) {
                    if (getCurFragment() != null && getCurFragment() is GroupViewFragmentBase) {
                        onBackKeyPressed()
                    }
                    this.mIsAcountChange = false
                }
                if (this.mIsEndSearchShelf) {
                    val curFragment = getCurFragment()
                    if (curFragment != null && curFragment is SearchShelfFragment) {
                        (curFragment as SearchShelfFragment).closeForStoreSearch()
                        onBackKeyPressed()
                    }
                    this.mIsEndSearchShelf = false
                }
                // This is the post-viewer block. The sample record is cleared, shelves and home
                // lists 1 to 4 are refreshed, and the flags are reset so the viewer can be started
                // again.
                if (this.isEndViewer) {
                    val readSampleContents: BookTitleModelSmall? = getReadSampleContents()
                    Objects.toString(readSampleContents)
                    LogUtil.debug()
                    if (readSampleContents != null) {
                        val curFragment2 = getCurFragment()
                        Objects.toString(curFragment2)
                        LogUtil.debug()
                        var registered = false
                        var stored = false
                        try {
                            registered = ContentsDatabase.getInstance().isRegisteredContents(readSampleContents.getContentsID())
                            stored = ContentsDatabase.getInstance().isStoredContents(readSampleContents.getContentsID())
                        } catch (e3: DatabaseException) {
                            LogUtil.error(e3)
                        }
                        // The pending read-state update is only cleared when the viewer was opened
                        // normally (not viewer-to-viewer) and the sample is registered or stored.
                        // If the database lookup fails, both flags stay false.
                        if (this.startViewerToViewer == 0 && curFragment2 is AbstractBSBaseFragment && (registered || stored)) {
                            val readStatePrefs = ReadStatePrefs.getInstance()
                            readStatePrefs.load()
                            if (readStatePrefs.pendingUpdate) {
                                readStatePrefs.pendingUpdate = false
                                readStatePrefs.commit()
                            }
                        }
                        setReadSampleContents(null)
                    }
                    setDownlodingModel(null)
                    this.refreshDataShelf()
                    this.updateRecentBookListAfterViewer()
                    this.updateHomeBooks(1)
                    this.updateHomeBooks(2)
                    this.updateHomeBooks(3)
                    this.updateHomeBooks(4)
                    if (!isStartViewToViewFromPush()) {
                        this.initStartAnimation()
                    }
                    val curFragment3 = getCurFragment()
                    if (curFragment3 != null && curFragment3 is GroupViewFragmentBase) {
                        (curFragment3 as GroupViewFragmentBase).getFromServerAfterVieweEnd()
                    } else if (curFragment3 == null || (curFragment3 !is SearchShelfFragment || (curFragment3 as AbstractBSMainFragment).getSortOrder() != SortOrder.ORDER_BY_DL_SIZE)) {
                        if (curFragment3 != null && curFragment3 is FenbeVikPage) {
                            (curFragment3 as FenbeVikPage).onRefreshDataEndViewer()
                        }
                    } else {
                        (curFragment3 as SearchShelfFragment).onRefreshDataEndViewer()
                    }
                    this.mCanStartViewer = true
                    this.isEndViewer = false
                }
                if (this.mSuspendToast) {
                    this.mSuspendToast = false
                    val toastClient = ToastServiceClient.getInstance()
                    if (toastClient.enabled) {
                        try {
                            if (toastClient.isBound(toastClient.connection)) {
                                val toastService: ICustomToastService? = toastClient.service
                                if (toastService != null) {
                                    toastService.resumeAllShow()
                                }
                            }
                        } catch (e4: RemoteException) {
                            LogUtil.error(e4)
                        } catch (e5: Exception) {
                            LogUtil.error(e5)
                        }
                    }
                }
                val errorDialog = this.maxContentsErrorDialog
                // A max-contents error dialog that is already showing is refreshed and shown
                // again, so its content reflects the current state.
                if (errorDialog != null && errorDialog.dialog.isShowing) {
                    this.maxContentsErrorDialog!!.refresh()
                    this.maxContentsErrorDialog!!.dialog.show()
                }
                // A group view pending close is closed directly when it lies under the top
                // fragment. If it is on top, the back action closes it instead.
                if (this.isNeedCloseGroupView()) {
                    if (getCurFragment() == null || getCurFragment() !is GroupViewFragmentBase) {
                        for (fragment in this.mFragmentStack!!) {
                            if (fragment is GroupViewFragmentBase) {
                                (fragment as GroupViewFragmentBase).closeGroupView(true)
                                this.mGroupActionFromStore = GROUP_ACTION.DEFAULT
                            }
                        }
                    } else {
                        onBackKeyPressed()
                        this.mGroupActionFromStore = GROUP_ACTION.DEFAULT
                    }
                }
                // Opening contents from the store waits until no contents acquisition is in
                // progress.
                if (this.mTopInTaskAction && !this.mContentsAcquisition) {
                    this.mTopInTaskAction = false
                    this.startOpenContentsFromStore()
                    this.mFirebaseScreenName = null
                }
                // Only the first resume after startup creates the external storage directories,
                // and that work runs off the UI thread.
                if (this.mStartUp) {
                    backgroundThread(0).start()
                    this.mStartUp = false
                }
                val guideChoice = GuideChoice(0)
                val guideSettings = GuideSettings.instance
                if (!guideSettings.loaded) {
                    guideSettings.load()
                }
                // First bookshelf guide dialog
                if (guideSettings.enabled && Preferences.getInstance().getString2("execute_first_bookshelf_guide", "", PreferenceType.SHELF_PREFERNCE) == "false") {
                    val positiveListener = GuideDialogListener(this, guideChoice, 0)
                    val negativeListener = GuideDialogListener(this, guideChoice, 1)
                    val activity = this
                    val onCancelListener = DialogInterface.OnCancelListener { dialogInterface -> activity.onResumeCancel(guideChoice, dialogInterface) }
                    val infoDialog = InfoDialog()
                    infoDialog.dialog = null
                    infoDialog.selectedIndex = -1
                    val builder = DialogFactory.newBuilder(this)
                    builder.setTitle(2131820563)
                    builder.setMessage(2131820550)
                    builder.setPositiveButton(2131820548, positiveListener)
                    builder.setNegativeButton(2131820545, negativeListener)
                    val alertDialog = builder.create()
                    infoDialog.dialog = alertDialog
                    alertDialog.setOnCancelListener(onCancelListener)
                    alertDialog.show()
                    this.mInformationDialog = infoDialog
                }
                // A viewer-to-viewer open from a local push needs the viewer ready, no active
                // delegate, and permission to start.
                if (this.startViewerToViewer != 0 && this.mIsViewerReady && this.mDelegateViewer == null && canStartViewer()) {
                    this.openContentsFromLocalPush(this.mStartPushShelfId)
                    this.startViewerToViewer = 0
                    this.mFirebaseScreenName = null
                }
                try {
                    // A failure while counting locked shelves is ignored, so it does not block
                    // resuming.
                    if (ContentsDatabase.getInstance().getLockedShelves().size > 0) {
                        AnalyticsManager.getInstance().logEvent("view_bookshelf_lock")
                    }
                } catch (e6: Exception) {
                }
                // The controller is resumed last on this path so that the steps above run before
                // fragments resume.
                this.mFragmentControl!!.resume()
                if (this.mViewerExitMessage) {
                    this.showViewerExitToast()
                }
                this.mViewerExitMessage = false
            }
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        val message = Message.obtain()
        message.what = 0
        // Message 0 goes to the front of the queue and message 1 follows 50 ms later, so the
        // ignore-event handler sees a start and an end for roughly that window while state is
        // saved.
        this.mHandlerIgnoreEvent!!.sendMessageAtFrontOfQueue(message)
        this.mHandlerIgnoreEvent!!.sendEmptyMessageDelayed(1, 50L)
        bundle.putSerializable("ViewMode", this.mViewMode)
        bundle.putInt("SelectViewMode", this.mSelectViewMode)
        // FirstSync false and Restore true mark a recreated activity, as distinct from a cold
        // start.
        bundle.putBoolean("FirstSync", false)
        bundle.putBoolean("Restore", true)
        if (mPager != null) {
            bundle.putInt("CurrentPageIndex", mPager!!.getCurrentItem())
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            try {
                val screenSettings = ScreenSettings.instance
                screenSettings.load(getApplicationContext())
                val applicationContext = getApplicationContext()
                val savedSize = screenSettings.savedSize
                // The saved screen size is reloaded once if it is 18 or below. If it is still 18
                // or below, the current size is measured and saved, so values up to 18 count as
                // unset.
                if ((if (savedSize <= 18) screenSettings.load(applicationContext) else savedSize) <= 18) {
                    val screenSize = DisplayUtil.getScreenSize(this)
                    LogUtil.debug()
                    screenSettings.save(getApplicationContext(), screenSize)
                }
                this.mDispWidth = DisplayUtil.getDisplayWidth(this)
            } catch (e: Exception) {
            }
        }
    }

    open fun openFenbeVikFragment() {
        if (getCurFragment() !is FenbeVikPage) {
            addFragmentToStack(FenbeVikPage(this, SortBarController.EXT_MODE.EXT_SEARCH))
        }
    }

    open fun openFreeBookHistoryFragment() {
        val curFragment = getCurFragment()
        // Each open* method pushes a screen only from a base shelf fragment, and never stacks a
        // second copy of the same screen type.
        if (curFragment is AbstractBSBaseFragment && curFragment !is LanreTroFragment) {
            addFragmentToStack(LanreTroFragment(this))
        }
    }

    open fun openFreeBookListFragment(listKey: String?, listTitle: String?) {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment && curFragment !is FreeBookListFragment) {
            this.addFragmentToStack(FreeBookListFragment(this, listKey, listTitle))
        }
    }

    open fun openFreeBookSeeMoreFragment(kind: Int) {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment && curFragment !is FreeReadBookSeeMoreScreen) {
            this.addFragmentToStack(FreeReadBookSeeMoreScreen(this, kind))
        }
    }

    open fun openHelp() {
        val string = BSFragmentActivity.resources!!.getString("protocolHttps").trim()
        val string2 = BSFragmentActivity.resources!!.getString("storeHelpUrl").trim()
        val string3 = BSFragmentActivity.resources!!.getString("helpDomain").trim()
        this.startActivity(Intent("android.intent.action.VIEW", Uri.parse(WebViewUtil.getBLSiteFixURL(string, string2, string3))))
        AnalyticsManager.getInstance().logEvent("view_help")
    }

    open fun openRecentListFragment() {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment && curFragment !is RecentBookListScreen) {
            this.addFragmentToStack(RecentBookListScreen(this))
        }
    }

    open fun openRecommendListFragment() {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment && curFragment !is RecommendedBookListScreen) {
            this.addFragmentToStack(RecommendedBookListScreen(this))
        }
    }

    open fun openShelfSelectFragment() {
        val curFragment = this.getCurFragment()
        if (curFragment is AbstractBSBaseFragment) {
            // From a shelf page the select screen starts at that shelf's ID. From new-shelf
            // creation it starts with -1, and from the keep shelf the back action is used instead.
            this.addFragmentToStack(ShelfSelectFragment((curFragment as AbstractBSBaseFragment).getCurShelfID(), this))
        } else if (curFragment is AddNewShelfFragment) {
            this.addFragmentToStack(ShelfSelectFragment(-1, this))
        } else if (curFragment is KeepShelfFragment) {
            this.onBackKeyPressed()
        }
    }

    open fun openUnPurchasedSequelBooksSeeMoreFragment() {
        if (this.getCurFragment() !is UnPurchasedSequelSeeMoreFragment) {
            this.addFragmentToStack(UnPurchasedSequelSeeMoreFragment(this))
        }
    }

    open fun openViewerFromStore(titleModel: BookTitleModel, view: View, mode: Int) {
        val primary = this.mPrimary
        if (primary != PrimaryShelf.DOWNLOAD_SHELF && primary != PrimaryShelf.SAMPLE_SHELF && !isPrimaryFreeReading()) {
            this.execViewer(titleModel, view, mode, ViewerLaunchSource.STORE_SELECT_VIEWER)
            return
        }
        val layout = findViewById<LinearLayout>(2131296663)
        layout.setVisibility(0)
        layout.bringToFront()
        // In mode 3 the viewer is started twice, first with TOUCH and then again with STORE,
        // because there is no return after the first call.
        if (mode == 3) {
            this.execViewer(titleModel, view, mode, ViewerLaunchSource.TOUCH)
        }
        this.execViewer(titleModel, view, mode, ViewerLaunchSource.STORE)
    }

    open fun postCallBackWebView(code: Int, message: String?, onClickListener: DialogInterface.OnClickListener?) {
        val task = BSFragmentDialogTask(this, code, message, onClickListener, 0)
        // The runnable is kept in a field before it is posted so the same instance can be
        // referenced later.
        this.mPostCallBackWebViewRunnable = task
        this.mUiHandler!!.post(task)
    }

    open fun postCopySampleShelf(source: String?, target: String?) {
        val copyTask = ShelfCopyTask(this, source, target, 19)
        // Only the downloaded shelf, the sample shelf and free reading get the overlay layout;
        // every other primary shelf opens the viewer straight from the store and returns.
        this.mPostCopySampleShelfRunnable = copyTask
        this.mUiHandler!!.post(copyTask)
    }

    open fun postCurRefreshShelf() {
        this.mUiHandler!!.post(ShelfActivityTask(this, 2))
    }

    open fun postNetworkErrorDialog(code: Int, message: String?, onClickListener: DialogInterface.OnClickListener?) {
        val task = BSFragmentDialogTask(this, code, message, onClickListener, 1)
        this.mPostNetworkErrorDialogRunnable = task
        this.mUiHandler!!.post(task)
    }

    open fun postNotifyDataSetChanged(index: Int) {
        this.mUiHandler!!.post(NotifyTask(index, 1, this))
    }

    open fun postRefreshOblaVel() {
        // Posts whatever runnable is stored in mPostRefreshOblaVel at the time of the call.
        this.mUiHandler!!.post(this.mPostRefreshOblaVel)
    }

    companion object {
        /**
         * Pager and resources live in the companion object, so they are shared by all instances of
         * this activity.
         */
        private var mPager: BSFragmentViewPager? = null
        private var resources: ResourceBundle? = null
    }
}
