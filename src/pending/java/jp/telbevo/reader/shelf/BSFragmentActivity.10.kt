package jp.telbevo.reader.shelf

import app.helper.PreferenceEditor
import app.freebook.FreeBookListFragment
import app.afterreading.DelegateViewer
import app.afterreading.LaunchSource
import app.afterreading.ViewerAnimationListener
import app.display.AppLogger
import app.display.Logger2
import app.editmode.ExitPrompter
import app.keep.KeepShelfFragment
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.LockSettings
import app.prefs.ReadingState
import app.shelf.RecommendedBookListScreen
import app.shelf2.SearchShelfFragment
import app.startup.ShelfOrigin
import app.storage.AccessErrorHandler
import app.storage.BLPreferenceManager
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.PreferenceKey
import app.util2.AppHelper
import app.webpage.CompletionState
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.database.DatabaseException
import lanretro.LanreTroFragment
import oblavel.OblaVelMainFragment
import app.base.ActivityContext
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.model.EditHomeItem
import jp.telbevo.reader.model.HistoryStoreModel
import app.toast.ToastManager
import app.viewmodel.ViewModelHost
import dorneto.FreeReadBookSeeMoreScreen

// This file shows part 11 of the BSFragmentActivity class. This part handles the results
// returned to the activity, the back key, callbacks from fragments, and configuration changes.
// Members used here and declared in other parts:
// fun changeShelfFragment(i1: Int)
// fun restructShelfFragment(z1: Boolean)
// fun startSync(i1: Int): Boolean
// fun changeShelfFragment(i1: Int, z1: Boolean)
// fun startSync(i1: Int, z1: Boolean): Boolean
// private fun backFragmentToStack(i1: Int): Boolean
// private fun isStartSync(): Boolean
// private fun moveDownLoadShelf(): Boolean
// private fun releaseCacheRecommendBook()
// private fun showLockCertifiedDialog(i1: Int)
// private fun startContentsAcquisitionThread()
// private fun updateShelfFragment()
// fun RemoveAllStackedFragment()
// fun backToHome(): Boolean
// fun getCurFragment(): BSFragment
// fun getCurPagerFragment(): BSFragment
// fun initStartAnimation()
// fun isMemberCheck(i1: Int, s1: String)
// fun isNeedRefreshShelfForStackFragment(): Boolean
// fun isNowSync(): Boolean
// fun isPrimaryFreeReading(): Boolean
// fun isStartViewToViewFromPush(): Boolean
// fun moveSampleShelf(z1: Boolean, z2: Boolean)
// fun openFreeBookHistoryFragment()
// fun openRecommendListFragment()
// fun postRefreshShelf()
// fun postRestructLockShelfFragment()
// fun refreshShelf()
// fun requestActionFromStore(z1: Boolean): Boolean
// fun restructShelfInfo()
// fun setEndViewer(isEndViewer: Boolean)
// fun setNeedFirstSync(mNeedFirstSync: Boolean)
// fun setNeedRefreshShelfForStackFragment(mNeedRefreshShelfForStackFragment: Boolean)
// fun setReadSampleContents(mReadSampleContents: ViewerBook?)
// fun setStartSync(mStartSync: Boolean)
// fun startRebuildShelf()
// fun startRemoveShelf()
class BSFragmentActivity : ActivityContext(),
    OnPageMoveListener,
    ViewerAnimationListener,
    OnEventsFromFragmentListener {
    enum class STATUS {
        SHELF_VIEW_MODE_SHELF,
        SHELF_VIEW_MODE_LIST
    }

    private var mShelfInfo: ShelfInfo? = null

    private var mCanStartViewer: Boolean = true
    private var isEndViewer: Boolean = false
    private var isScrolling: Boolean = false
    private var mPrimary: ShelfOrigin? = null
    private var mStoreState: CompletionState? = null
    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mOrderGroup: String? = null
    private var mTopInTaskAction: Boolean = false
    private var mShelfInstance: BookDatabase? = null
    private var mIsEndSearchShelf: Boolean = false
    private var mFragmentStack: ArrayList<BSFragment>? = null
    private var mMovingPageIdx: Int = 0
    private lateinit var mSyncTask: ShelfSyncTask
    private lateinit var mAdapter: TitleFragmentAdapter
    private var mDelegateViewer: DelegateViewer? = null
    private var mIsMoveNext: Boolean = false
    private var isRequestAction: Boolean = false
    private var mBookshelfActiveFlg: Boolean = false
    private var isStartNextBook: Boolean = false
    @JvmField
    var mFragmentControl: FragmentControlClass? = null

    private var mBeforeSuspendItem: Int = 0
    private var doubleBackToExitDelegate: ExitPrompter? = null
    private var mCouponFrom: LaunchSource? = null

    // for firebase analytics
    private var mFirebaseScreenName: String? = null

    private var mIsAcountChange: Boolean = false

    fun onActivityResultMethod(requestCode: Int, resultCode: Int, data: Intent?) {
        mShelfInfo = ShelfInfo.getInstance()
        CommonEnvironment.currentActivity = this

        // No useful result returned
        if (data == null) {
            return
        }

        // check for existence of data
        val extra = data.getSerializableExtra("Shelf_to_goBack")
        // Request code 2 is handled even without the "Shelf_to_goBack" extra, and any request code
        // carrying that extra takes this branch too, so an extra set elsewhere routes the result
        // here.
        if ((2 == requestCode) || (null != extra)) {
            val action = data.action
            if (data.getBooleanExtra("ToStore", false)) {
                setReadSampleContents(null)
            }
            mIsEndSearchShelf = data.getBooleanExtra("End_SearchShelf", false)
            if (mIsEndSearchShelf && mBookshelfActiveFlg == true) {
                val fragwork = getCurFragment()
                if (fragwork is SearchShelfFragment) {
                    (fragwork as SearchShelfFragment).closeForStoreSearch()
                }
                mIsEndSearchShelf = false
            }
            // The action is compared against the package name plus ACTION_ACOUNTCHANGE, which
            // already holds a package name with a space, so the sender must build the action
            // string the same way.
            if (action != null && action == this.packageName + ACTION_ACOUNTCHANGE) {
                // An account change resets the shelf before the result code is looked at: stacked
                // fragments are dropped and the shelf fragment rebuilt, so getCurFragment below
                // returns the rebuilt one.
                mIsAcountChange = true
                setNeedFirstSync(true)
                restructShelfInfo()
                RemoveAllStackedFragment()
                restructShelfFragment(true)
                val fragment = getCurFragment()
                if (fragment is KeepShelfFragment) {
                    val bFix = AccountInfo.instance.getAccountStatus() ==
                        AccountStatus.CORRECT_ACCOUNT
                    if (!bFix) {
                        refreshShelf()
                    }
                }
                var preferenceManager = BLPreferenceManager.getInstance()
                val preferenceKey = PreferenceKey.SHELF_PREFERNCE
                // Initialize key-values for preferences
                val boot = preferenceManager.getInt("boot", 1, preferenceKey)
                preferenceManager =
                    PreferenceEditor.withBoolean("confirmed_sync", false, preferenceKey)
                preferenceManager.getBoolean("webview_permission", false, preferenceKey)
                BLPreferenceManager.getInstance()
                    .getString("prefix_baseUrl", "", preferenceKey)
                BLPreferenceManager.getInstance()
                    .getBoolean("first_Install_State", false, preferenceKey)
                preferenceManager =
                    PreferenceEditor.withBoolean("first_user", true, preferenceKey)
                preferenceManager.getInt("first_user_extension", 0, preferenceKey)
                preferenceManager =
                    PreferenceEditor.withBoolean("login_user", false, preferenceKey)
                preferenceManager.getInt("login_user_ext", 0, preferenceKey)
                BLPreferenceManager.getInstance()
                    .getString("login_user_action", "", preferenceKey)
                BLPreferenceManager.getInstance()
                    .getString("login_user_label", "", preferenceKey)
                BLPreferenceManager.getInstance()
                    .getBoolean("login_user_purchased", true, preferenceKey)
                // Sync 8 is skipped only when the stored "boot" value is exactly 2; a missing
                // value reads as 1 and does start it.
                if (boot != 2) {
                    this.startSync(8)
                }
                val intent = Intent(this.packageName + "endapp")
                this.sendBroadcast(intent)
                val primaryPage =
                    data.getSerializableExtra("primary_page") as ShelfOrigin?
                if (primaryPage != ShelfOrigin.DOWNLOAD_SHELF &&
                    primaryPage != ShelfOrigin.SAMPLE_SHELF &&
                    primaryPage != ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF) {
                    return
                }
            }
            if (Activity.RESULT_OK == resultCode) {
                mStoreState =
                    data.getSerializableExtra("Store_State") as CompletionState?
                val lastUrl = data.getStringExtra("LastUrl")
                val readingState = ReadingState.instance
                readingState.lastUrl = lastUrl
                readingState.saveLastUrl()
                // Store ended: close the screen and broadcast the end of the app
                if (CompletionState.END == mStoreState) {
                    ToastManager.getInstance().cancel()
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                    val intent = Intent(this.packageName + "endapp")
                    intent.putExtra("endapptrue", true)
                    this.sendBroadcast(intent)
                    return
                }
                val webViewExceptionCode =
                    data.getStringExtra("WebViewExceptionCode")
                // An exception code routes to isMemberCheck and returns; if that call throws, the
                // exception is swallowed and handling goes on with the access error check.
                if (null != webViewExceptionCode) {
                    try {
                        val webViewPlace =
                            data.getIntExtra(
                                "WebViewPlace",
                                0
                            )
                        isMemberCheck(webViewPlace, webViewExceptionCode)
                        return
                    } catch (e: Exception) {
                    }
                }
                val accessErrorResult = data.getIntExtra(
                    AccessErrorHandler.RESULT_KEY,
                    0
                )
                // Access error result 3 triggers a re-login and stops; other values, including the
                // default 0, fall through.
                if (accessErrorResult == 3) {
                    AccessErrorHandler.getInstance().reLogin()
                    return
                }
                val is_update_necessary = data.getBooleanExtra("need_update", false)
                val fromInformation: ShelfOrigin? =
                    data.getSerializableExtra("primary_page") as ShelfOrigin?
                if (fromInformation == ShelfOrigin.NONE && !is_update_necessary) {
                    releaseCacheRecommendBook()
                    return
                }
                if (is_update_necessary) {
                    releaseCacheRecommendBook()
                }

                val isEndActivityAfterViewer =
                    data.getBooleanExtra("actionendafterreadingfromviewer", false)

                if (isEndActivityAfterViewer) {
                    val delegate = mDelegateViewer
                    if (delegate != null) {
                        val viewer = delegate.viewer
                        if (viewer != null) {
                            viewer.onViewerOpened(
                                delegate.activity,
                                delegate.contents
                            )
                            // The current activity is read back from CommonEnvironment rather than
                            // using this, since onViewerOpened may have replaced it; a
                            // non-BSFragmentActivity is skipped by the safe cast.
                            val activity = (CommonEnvironment.currentActivity) as? BSFragmentActivity
                            val fragmentActivity = activity
                            if (fragmentActivity != null) {
                                fragmentActivity.setEndViewer(true)
                            }
                        }
                    }
                } else {
                    mPrimary =
                        data.getSerializableExtra("primary_page") as ShelfOrigin?
                    mTitleID = data.getStringExtra("primary_title_id")
                    mVolNo = data.getStringExtra("primary_vol_no")
                    mOrderGroup = data.getStringExtra("order_group")

                    // Adjust the return position in case of view to view restore
                    if (true == mTopInTaskAction) {
                        if (1 == ShelfUtil.isTopInTask(this)) {
                            mTopInTaskAction = false
                        }
                    }

                    val historyModel: HistoryStoreModel = HistoryStoreModel()
                    val appHelper = AppHelper.getInstance()
                    val startViewer = data.getBooleanExtra(
                        "StartActivityNextBookStartUp",
                        false
                    )
                    mCouponFrom =
                        data.getSerializableExtra("coupon_from") as LaunchSource?

                    when (mPrimary) {
                        ShelfOrigin.GROUP_SHELF_FROM_VIEWER,
                        ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER,
                        ShelfOrigin.DOWNLOAD_SHELF -> {
                            releaseCacheRecommendBook()
                            // Saving history
                            historyModel.setStoreState(mStoreState)
                            AppHelper.addToHistory(historyModel)
                            mCanStartViewer = true
                            isEndViewer = false
                            val isInitAnimation: Boolean = !this.isStartViewToViewFromPush()
                            if (isInitAnimation) {
                                // Do the following when not starting viewer from push
                                initStartAnimation()
                            }
                            val book: BookTitleModelSmall? = try {
                                mShelfInstance!!.findTitle(mTitleID, mVolNo, false)
                            } catch (ex: DatabaseException) {
                                Logger2.logException(ex)
                                null
                            }
                            // When update is needed the failure toast is suppressed, because the
                            // book is expected to be missing until contents acquisition has run.
                            if (book == null || is_update_necessary) {
                                //Book could not complete purchase etc
                                if (!is_update_necessary) {
                                    val toast = ToastManager.getInstance()
                                    val message = resources.getString(R.string.BS_PURCHASE_FAIL)
                                    toast.show(message, false, 2000)
                                }
                            } else {
                                isRequestAction = true

                                // Checking whether to move downloaded bookshelf when before purchase check lock
                                val lockSettings : LockSettings = LockSettings.getInstance()
                                lockSettings.load(this)
                                // Only the download shelf with the lock enabled checks the book's
                                // shelf; a shelf id of -1, from a failed lookup, moves to the
                                // download shelf like the unlocked case.
                                if ((mPrimary == ShelfOrigin.DOWNLOAD_SHELF) && lockSettings.lockEnabled) {
                                    var shel_id : Int = -1
                                    try {
                                        shel_id = mShelfInstance!!.shelfIdForContents(mTitleID)
                                    } catch (de: DatabaseException) {
                                        de.printStackTrace()
                                    }

                                    // A book on a shelf the user has not unlocked stops here: an
                                    // active bookshelf shows the lock dialog, otherwise the action
                                    // is marked pending in mTopInTaskAction for later.
                                    if ((-1 != shel_id) && !mShelfInfo!!.existUserShelf(shel_id)) {
                                        if (!startViewer) {
                                            if (mBookshelfActiveFlg) {
                                                // open bookshelf dialog
                                                showLockCertifiedDialog(0)
                                                return
                                            } else {
                                                if (book.getStatus() ==
                                                    BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE
                                                ) {
                                                    mFirebaseScreenName =
                                                        data.getStringExtra("firebase_screen_name")
                                                }
                                                mTopInTaskAction = true
                                                return
                                            }
                                        }
                                    } else {
                                        moveDownLoadShelf()
                                    }
                                }  else {
                                    moveDownLoadShelf()
                                }

                                if (!startViewer) {
                                    if (book.getStatus() ==
                                        BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE
                                    ) {
                                        mFirebaseScreenName =
                                            data.getStringExtra("firebase_screen_name")
                                    }
                                    // A false result means the store action could not complete
                                    // now, so it is kept pending; on success the screen name is
                                    // cleared so it is not reported twice.
                                    val is_finish: Boolean = this.requestActionFromStore(false)
                                    if (!is_finish) {
                                        mTopInTaskAction = true
                                    } else {
                                        mFirebaseScreenName = null
                                    }
                                }
                            }
                        }
                        ShelfOrigin.FREE_READING,
                        ShelfOrigin.FREE_READING_FROM_VIEWER,
                        ShelfOrigin.RECOMMEND_FROM_VIEWER,
                        ShelfOrigin.HOME_SHELF_FROM_VIEWER -> {
                            // Saving history
                            historyModel.setStoreState(mStoreState)
                            AppHelper.addToHistory(historyModel)
                            isRequestAction = true
                            mCanStartViewer = true
                            isEndViewer = false
                            val isInitAnimation: Boolean = !this.isStartViewToViewFromPush()
                            if (isInitAnimation) {
                                // Do the following when not starting viewer from push
                                initStartAnimation()
                            }
                            // The free reading fragments are reopened only when none of them is
                            // already current, which avoids stacking a second copy over the first.
                            if (this.isPrimaryFreeReading()) {
                                if (getCurFragment() !is LanreTroFragment &&
                                    getCurFragment() !is FreeBookListFragment &&
                                    getCurFragment() !is FreeReadBookSeeMoreScreen
                                ) {
                                    changeShelfFragment(1)
                                    openFreeBookHistoryFragment()
                                }
                            } else if (mPrimary == ShelfOrigin.RECOMMEND_FROM_VIEWER) {
                                if (getCurFragment() !is RecommendedBookListScreen) {
                                    changeShelfFragment(1)
                                    openRecommendListFragment()
                                }
                            } else {
                                changeShelfFragment(1)
                            }
                            // Active set fragment to be displayed later
                            if (getCurFragment() is FreeReadBookSeeMoreScreen) {
                                getCurFragment().onActive(4)
                            } else {
                                getCurPagerFragment().onActive(4)
                            }
                            if (!startViewer) {
                                mFirebaseScreenName =
                                    data.getStringExtra("firebase_screen_name")
                                val is_finish: Boolean = this.requestActionFromStore(false)
                                if (!is_finish) {
                                    mTopInTaskAction = true
                                } else {
                                    mFirebaseScreenName = null
                                }
                            }
                        }
                        ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER -> moveSampleShelf(
                            startViewer,
                            true
                        )
                        ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER -> moveSampleShelf(
                            startViewer,
                            false
                        )
                        // The screen name is set only for the duration of moveSampleShelf, which
                        // reads it, and is cleared right after.
                        ShelfOrigin.SAMPLE_SHELF -> {
                            mFirebaseScreenName =
                                data.getStringExtra("firebase_screen_name")
                            moveSampleShelf(startViewer, true)
                            mFirebaseScreenName = null
                        }
                        else -> {}
                    }
                }
                if (is_update_necessary) {
                    // During a running sync the history work is deferred to the sync task;
                    // otherwise contents are fetched on a separate thread.
                    if (isNowSync()) {
                        mSyncTask.setNeedAfterHistory(true)
                    } else {
                        // Branch based on whether to move to the next book
                        isStartNextBook =
                            data.getBooleanExtra("StartActivityNextBookStartUp", false)
                        // Start contents acquisition in separate thread
                        this.startContentsAcquisitionThread()
                    }
                }
            }
        } else if (3 == requestCode) {
            // resultCode 2 hands control to the access error handler and skips all shelf updates;
            // currentActivity is set again so the handler works against this activity.
            if (resultCode == 2) {
                CommonEnvironment.currentActivity = this
                AccessErrorHandler.getInstance().handleAccessError()
                return
            }
            // The lock result is read before the resultCode branches below, because a changed lock
            // both broadcasts a shelf change here and later queues sync 5 instead of starting it.
            val isLockChanged = data.getIntExtra("lock_result", 0) == 1
            val curFragment = getCurFragment()
            val newIndication = data.getIntExtra("new_indication_result", 0)
            if (isLockChanged) {
                this.sendBroadcast(Intent(this.packageName + "ActionChengeShelf"))
            } else {
                val seriesIndication = data.getIntExtra("series_indication_result", 0)
                val allUnreadRun = data.getIntExtra("all_unread_run_result", 0)
                if (1 != seriesIndication && 1 != allUnreadRun) {
                    if (1 == newIndication && curFragment is DefaultShelfFragment) {
                        (curFragment as AbstractBSMainFragment).refreshData()
                    }
                } else {
                    postRefreshShelf()
                }
            }
            if (1 == newIndication) {
                val newIndicationValue = data.getBooleanExtra("new_indication_value", false)
                if (curFragment is GroupViewFragmentBase && newIndicationValue) {
                    this.sendBroadcast(Intent(this.packageName + "ActionGetTitleVolFromServer"))
                }
            }
            // When the lock changed, the sync is queued on mSyncTask and the lock shelf is rebuilt
            // by a post, so no second sync starts while one runs; otherwise sync 5 starts at once.
            if (resultCode == 1) {
                if (isLockChanged) {
                    mSyncTask.setNeedNextSync(5)
                    postRestructLockShelfFragment()
                    return
                }
                startSync(5)
                return
            }
            if (resultCode == 3) {
                startRebuildShelf()
                return
            }
            if (resultCode == 4) {
                startRemoveShelf()
                return
            }
        }
    }

    fun onBackKeyPressed() {
        var kill: Boolean = false

        // A non-empty fragment stack gets first chance at the back key from its top fragment; only
        // if it declines is a fragment popped, with 2 passed to backFragmentToStack.
        if (null != mFragmentStack && 0 < mFragmentStack!!.size) {
            val fragwork: BSFragment? =
				mFragmentStack?.get(mFragmentStack!!.size - 1) as BSFragment
            kill = fragwork!!.onBackPressed()
            if (!kill) {
                val backFragmentResult = backFragmentToStack(2)
                if (backFragmentResult) {
                    var spf_fragment = getCurFragment()
                    spf_fragment!!.onActiveForBackPressed()
                    if((spf_fragment is ViewModelHost)) {
                        ((spf_fragment as ViewModelHost).viewModel()).requestRefreshCurrentState()
                    }
                    if (isNeedRefreshShelfForStackFragment()) {
                        // Return to bottom of stack
                        if ((0 == mFragmentStack!!.size) ||
                            (spf_fragment is GroupViewFragmentBase)
                        ) {
                            // Lower layer group view or root fragment
                            setNeedRefreshShelfForStackFragment(false)
                            // A pending start sync takes the place of the refresh, and its flag is
                            // cleared first so it runs once.
                            if (isStartSync()) {
                                setStartSync(false)
                                startSync(3)
                            } else {
                                refreshShelf()
                            }
                        }
                    }
                }
                kill = backFragmentResult
            }
        } else {
            kill = getCurFragment()!!.onBackPressed()
        }

        // Implementation of killing process after double pressing the back button
        if (!kill) {
            doubleBackToExitDelegate!!.onBackPressed()
        }
    }

    override fun onBackToFragment(from: OnEventsFromFragmentListener.ONEVENTS_FROM?, params: Bundle) {
        val isRefresh = params.getBoolean("is_refresh")
        when (from) {
            OnEventsFromFragmentListener.ONEVENTS_FROM.EDIT_HOME -> {
                backToHome()
                val home = getCurFragment()
                if (home is OblaVelMainFragment) {
                    AppLogger.debug("OblaVelFragment: updateTopAppBar CALLED")
                    home.requireViewModel().updateTopAppBar()
                    if (isRefresh) {
                        home.updateDisplayNow()
                    }
                }
                // Visible home items are joined in config order into a comma list, for example
                // "recd,download,free"; unknown category keys are skipped.
                val items = OblaVelAdapterConfig.Companion.getInstance(this).dataEditHome
                var itemList = StringBuilder()
                for (item in items) {
                    if (item.isVisible) {
                        when (item.categoryKey) {
                            "Key_Recommend_Books" -> {
                                itemList.append("recd,")
                            }

                            "Key_Downloaded_Books" -> {
                                itemList.append("download,")
                            }

                            "Key_Recent_Add_Books" -> {
                                itemList.append("new,")
                            }

                            "Key_UnPurchased_Sequel_Books" -> {
                                itemList.append("unpurchase,")
                            }

                            "Key_Free_Books" -> {
                                itemList.append("free,")
                            }

                            "Key_Bonus" -> {
                                itemList.append("bonus,")
                            }

                            "Key_Recent_Books" -> {
                                itemList.append("recent,")
                            }

                            "Key_Prime_Free_Books" -> {
                                itemList.append("no-charge-prime,")
                            }
                        }
                    }
                }
                // The trailing comma is removed; with no visible item the logged value is "none".
                if (itemList.toString().endsWith(",")) {
                    itemList.setLength(itemList.length - 1)
                }
                Bundle().apply {
                    PreferenceEditor.logEvent(
                        this,
                        "item_list",
                        if (itemList.isEmpty()) "none" else itemList.toString(),
                        "set_home",
                        this
                    )
                }
            }

            OnEventsFromFragmentListener.ONEVENTS_FROM.RECENT_LIST -> {
                backToHome()
                if (isRefresh) {
                    val frag = getCurFragment()
                    if (frag is OblaVelMainFragment) {
                        frag.deleteRecentBooks()
                    }
                }
            }

            else -> {}
        }
    }

    // Listening to paging changes in the bookshelf
    override fun onBeginMove(isNext: Boolean) {
        val curFrag: BSFragment? = getCurFragment()
        isScrolling = true

        // A recorded previous index wins over the fragment's own adapter index, so the page being
        // left is the one tracked.
        val beforeIdx = mPager!!.getBeforeIndex()
        if (beforeIdx != -1) {
            mMovingPageIdx = beforeIdx
        } else {
            mMovingPageIdx = curFrag!!.getMyPagerAdapterIdx()
        }

        if (curFrag is AbstractBSMainFragment) {
            curFrag.onMovePage()
        } else if (curFrag is OblaVelMainFragment) {
            curFrag.onMovePage()
        }

        val pos: Int = mPager!!.getCurrentItem()
        // Notify the cached off-screen pages in the moving direction as well
        val list: ArrayList<Fragment>? = mAdapter.getOffScreenItems(
            pos,
            if (isNext) BSFragmentPagerAdapter.CACHE_TYPE.CACHE_NEXT else BSFragmentPagerAdapter.CACHE_TYPE.CACHE_PREV
        )
        if (null != list) {
            var li: Fragment
            val size: Int = list!!.size
            for (i: Int in 0..<size) {
                li = list!!.get(i)
                val fg: BSFragment? = li as BSFragment
                if (fg is AbstractBSMainFragment) {
                    (fg as AbstractBSMainFragment).onMovePage()
                    mIsMoveNext = isNext
                }
            }
        }
    }

    // Notified by OblaVel fragment
    // EDIT HOME: save the edited list of home items
    override fun onChangeList(from: OnEventsFromFragmentListener.ONEVENTS_FROM?, list: MutableList<*>?) {
        when (from) {
            OnEventsFromFragmentListener.ONEVENTS_FROM.EDIT_HOME -> {
                try {
                    // The list is cast unchecked to EditHomeItem; any failure, including a wrong
                    // element type or null, is swallowed and the saved home items stay as they
                    // were.
                    @Suppress("UNCHECKED_CAST")
                    OblaVelAdapterConfig.Companion.getInstance(this)
                        .updateDataEditHome(list as List<EditHomeItem>)
                } catch (ce: Exception) {
                    // Do nothing to suppress error
                }
            }

            OnEventsFromFragmentListener.ONEVENTS_FROM.RECENT_LIST -> {}
            else -> {}
        }
    }

	override fun onConfigurationChanged(newConfig: Configuration) {
	    super.onConfigurationChanged(newConfig)
	    Logger2.logMethodEntry()

	    // Rebuild the shelf when the page changed while the fragments were paused
	    if (mFragmentControl != null && mFragmentControl!!.isPaused) {
	        if ((mPager != null) && (mPager!!.getCurrentItem() != mBeforeSuspendItem)) {
	            val position = mPager!!.getCurrentItem()
	            this.updateShelfFragment()
	            mPager!!.setCurrentItem(position)
	            mBeforeSuspendItem = -1
	        }
	    }
	}

    companion object {
        /**
         * Held in the companion, so the pager is shared by every instance of this activity.
         */
        private var mPager: BSFragmentViewPager? = null // The main view

        // Intent Action
        @JvmField
        val ACTION_ACOUNTCHANGE: String = BSFragmentActivity::class.java.getPackage().name + " acount change"
    }
}
