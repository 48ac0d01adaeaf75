package jp.telbevo.reader.shelf

import app.afterreading.DelegateViewer
import app.afterreading.LaunchSource
import app.afterreading.OpenSource
import app.afterreading.ShelfCategory
import app.afterreading.ShelfType
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerBook
import analytics.AnalyticsTracker
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import base.ActivityContext
import app.dalvotor.DalvoTorScreen
import app.dialog.CommonDialog
import app.dialog.MessageDialog
import app.display.DeviceUtil
import app.display.Logger2
import edithome.ui.ElroVexHomeFragment
import errors.ApiException
import errors.DatabaseException
import errors.ViewerException
import app.ui.events.RunnableDispatcher
import app.shelf.group.GroupShelfFragment
import app.shelf.group.GroupViewSyncFragment
import oblavel.OblaVelMainFragment
import java.io.IOException
import java.util.Objects
import java.util.ResourceBundle
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.shelf.bar.SortBarController
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView
import jp.telbevo.reader.util.DeviceSizeChecker
import app.keep.KeepShelfFragment
import app.onboarding2.BeginnerGuideScreen
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.ReadingHistory
import app.prefs.ShelfState
import app.prefs.ShelfStorage
import app.shelf.recent.RecentBookListScreen
import app.shelf.RecommendedBookListScreen
import app.shelf2.SearchShelfFragment
import app.elrovex.ElroVexSubFragment
import app.startup.ShelfOrigin
import app.storage.BLPreferenceManager
import app.storage.BookDatabase
import app.storage.PreferenceKey
import app.storage.ShelfKind
import app.storage.SortOrder
import app.storage.StoreApi
import shelf.submenu.ShelfSubMenuScreen

class BSFragmentActivity()
    : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {
    enum class STATUS {
        SHELF_VIEW_MODE_SHELF,
        SHELF_VIEW_MODE_LIST
    }
    internal var mViewMode: STATUS? = null
    private var mIndicator: PageIndicator? = null

    protected var mErrorDialog: MessageDialog? = null
    protected var mConfirmDialog: CommonDialog? = null

    private var mPrimary: ShelfOrigin? = null

    private var mCouponFrom: LaunchSource? = null

    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mOpenDlContents: String? = null

    private lateinit var mShelfInfo: ShelfInfo

    private lateinit var mShelfInstance: BookDatabase

    private lateinit var mAdapter: TitleFragmentAdapter
    private var mShelfToastView: ViewGroup? = null
    private var mCanStartViewer = true
    private var mShelfUniqueKey = 0L
    private var mIsViewerReady = false
    private var mPagerIndex = 0
    private var mFragmentStack: ArrayList<BSFragment>? = null
    private var downlodingModel: BookTitleModel? = null
    private var mReadSampleContents: ViewerBook? = null
    private var mDelegateViewer: DelegateViewer? = null
    private var mExecuteContentsId: String? = null
    private var isOpenContentsAfterEndSync = false

    fun execViewer(
        model: BookTitleModel,
        view: View?,
        shelfId: Int,
        place: OpenSource
    ) {
        // Until the viewer reports ready, a tap opens nothing and leaves every field, including
        // mCouponFrom, unchanged.
        if (!mIsViewerReady) {
            return
        }

        val viewerBook: ViewerBook
        // A model whose data cannot fill a ViewerBook throws IndexOutOfBoundsException here; the
        // error is logged and nothing is opened.
        try {
            viewerBook = ViewerBook(model)
        } catch (e: IndexOutOfBoundsException) {
            Logger2.logException(e)
            return
        }

        setBookmarkMarkerInfo(viewerBook)

        val isAuthenticated = AccountInfo.instance.getAccountStatus() === AccountStatus.CORRECT_ACCOUNT
        // Opening from the recommend or sample shelf posts a RunnableDispatcher onto the StoreApi
        // handler, but only for a correct account, while the two first-user and login-user events
        // fire for every account.
        if (shelfId == mShelfInfo.getRecommendShelfId() || shelfId == mShelfInfo.getSampleShelfId()) {
            if (isAuthenticated) {
                val storeApi = StoreApi.getInstance()
                val runnable = RunnableDispatcher(storeApi, this, viewerBook)
                storeApi.handler.post(runnable)
            }
            eventFirstUserContents(model)
            eventLoginUserContents(model)
        }

        var isSampleContents = false
        var isRecommendContents = false
        var isLicense2016014Contents = false
        // A DatabaseException leaves all three flags false, so the book is opened under the user's
        // own cache key.
        try {
            isSampleContents = BookDatabase.getInstance().isInSampleShelf(model.getContentsID())
            isRecommendContents =
                BookDatabase.getInstance().isInRecommendShelf(model.getContentsID())
            // A free-reading book counts as such only when it is also opened from the free-reading
            // shelf; found on any other shelf it is not treated as free-reading.
            isLicense2016014Contents =
                (BookDatabase.getInstance()
                    .isInFreeReadingShelf(model.getContentsID())
                        && shelfId == mShelfInfo.getFreeReadingShelfId())
        } catch (e: DatabaseException) {
            Logger2.logException(e)
        }

        // Sample, recommended and free-reading contents are opened as the sample user
        if (isSampleContents || isRecommendContents || isLicense2016014Contents) {
            // The cache key is the sampleUserId entry of the resource bundle with its edges
            // trimmed, instead of the account's user id.
            viewerBook.cacheKey = BSFragmentActivity.resources.getString("sampleUserId").trim { it <= ' ' }
            // Free reading is checked before the recommend shelf id, so a free-reading book is
            // never labelled RECOMMEND.
            if (isLicense2016014Contents) {
                viewerBook.shelfCategory = ShelfCategory.FREE_READING
            } else if (shelfId == mShelfInfo.getRecommendShelfId()) {
                viewerBook.shelfCategory = ShelfCategory.RECOMMEND
            } else {
                viewerBook.shelfCategory = ShelfCategory.STORE_SAMPLE
            }
        } else {
            viewerBook.cacheKey = AccountInfo.instance.getUserId()
        }

        viewerBook.setShelfID(shelfId)
        viewerBook.setDownloadFileFormatType(model.getDownloadFileFormatType())
        viewerBook.setDownloadFileLastModified(model.getDownloadFileLastModified())
        viewerBook.setSampleDownloadFileFormatType(model.getSampleDownloadFileFormatType())
        viewerBook.setSampleDownloadFileLastModified(model.getSampleDownloadFileLastModified())
        try {
            viewerBook.launchSource = mCouponFrom
            mDelegateViewer = DelegateViewer(this, viewerBook)
            // While mCanStartViewer is false (set once a viewer opens) the viewer is not opened
            // again, but the DelegateViewer built above still replaces the previous one.
            if (canStartViewer()) {
                if (place == OpenSource.TOUCH) {
                    setAnimateContentsId(model.getContentsID())
                }

                val thumbControll = BLPreferenceManager.getInstance()
                // The reading preference is reset before the new contents id is written, and then
                // committed in one step so both changes are stored together.
                thumbControll.removePreference("remove_flg", PreferenceKey.CURRENT_READING_PREFERENCE)
                thumbControll.putString("contents_id", model.getContentsID(), PreferenceKey.CURRENT_READING_PREFERENCE)
                thumbControll.commitPreferences(PreferenceKey.CURRENT_READING_PREFERENCE)

                val curFragment = getCurFragment()
                var shelfType = ShelfType.DEFAULT_SHELF

                when (curFragment) {
                    is OblaVelMainFragment, is RecentBookListScreen-> {
                        shelfType = ShelfType.HOME_SHELF
                    }
                    is SampleShelfFragment -> {
                        shelfType = ShelfType.SAMPLE_SHELF
                    }
                    is GroupShelfFragment -> {
                        shelfType = ShelfType.GROUP_SHELF
                    }
                    is RecommendedBookListScreen -> {
                        shelfType = ShelfType.RECOMMEND_SHELF
                    }
                    is SearchShelfFragment -> {
                        shelfType = ShelfType.SEARCH_SHELF
                    }
                }
                // When the shelf was entered back from the viewer the type is forced to
                // HOME_SHELF, whatever fragment is on top.
                viewerBook.shelfType =
                    if (mPrimary == ShelfOrigin.HOME_SHELF_FROM_VIEWER) ShelfType.HOME_SHELF else shelfType

                if (curFragment is GroupViewFragmentBase) {
                    curFragment.setAfterGetFromServer()
                }

                var thumb_place: ThumbnailView.THUMB_PLACE = ThumbnailView.THUMB_PLACE.SHELF
                if (view is ThumbnailView) {
                    thumb_place = view.getPlace()
                }
                sendContentsAnalyticsTracker(shelfId, model, thumb_place)

                mDelegateViewer!!.openViewer(view, place, this)

                mCanStartViewer = false

                // The pending title and volume are kept while contents acquisition is running or a
                // sync is to be followed by opening contents; otherwise they are cleared after one
                // use.
                if (!this.isContentsAcquisition() && !isOpenContentsAfterEndSync) {
                    mPrimary = ShelfOrigin.NONE
                    mTitleID = null
                    mVolNo = null
                }
                mOpenDlContents = null
                setViewerChangingConfig(false)
            }

            // This runs even when the viewer did not start, so a recommended book stays recorded
            // as downloading.
            if (shelfId == mShelfInfo.getRecommendShelfId()) {
                setDownlodingModel(model)
            }

        } catch (e: ViewerException) {
            mDelegateViewer = null
            initStartAnimation()
            // The exception message is compared with the companion's error strings to pick the
            // reaction; message is assumed non-null here.
            if (e.message!! == BSFragmentActivity.DATE_EXCEEDED) {
                resetAnimateContentsId()
            } else {
                if (e.message == BSFragmentActivity.FORMAT_CODE_ERR) {
                    setDownlodingModel(null)
                    resetAnimateContentsId()
                } else if (e.message == BSFragmentActivity.OPEN_VIEWER_ERR) {
                    mErrorDialog = MessageDialog(
                        this,
                        2131820612,
                        2131820742,
                        null
                    )
                    setDownlodingModel(null)
                    resetAnimateContentsId()
                } else {
                    // Any other viewer error logs the save path and offers to download the
                    // contents again for the same shelf and place.
                    viewerBook.setSaveLocationPath(model.getSaveLocationPath())
                    crashlyticsLogException(e, viewerBook)

                    val contentsID = model.getContentsID()
                    val download_place = getDownloadPlaceToThumbView(view)
                    val click2 = reDownloadListener(contentsID, shelfId, download_place)
                    val artcodeText = this.getString(2131820907)

                    mConfirmDialog = CommonDialog(
                        this, 2131820913,
                        artcodeText, 2131820625,
                        2131820908, null, click2, true
                    )
                    setDownlodingModel(null)
                    resetAnimateContentsId()
                }

                // A recommended book's downloading record is cleared on every error path except
                // DATE_EXCEEDED.
                if (shelfId == mShelfInfo.getRecommendShelfId()) {
                    setDownlodingModel(null)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Logger2.logException(e)
        } finally {
            // The launch source applies to one open attempt only and is cleared whether the open
            // succeeded, failed or threw.
            mCouponFrom = null
        }
    }

    var mFragmentControl:FragmentControlClass? = null

    // Action 1 pushes the fragment onto the stack, action 2 pops every stacked fragment
    fun fragmentControler(action: Int, fragment: BSFragment?): Boolean {
        var result = true

        // Any action other than 1 or 2 does nothing and returns true.
        if (action != 1) {
            if (action == 2) {
                val mFragmentStack = this.mFragmentStack
                if (mFragmentStack != null) {
                    // Runs backFragmentToStack(3) once per stacked entry; the loop index is not
                    // used.
                    for (count in mFragmentStack.indices.reversed()) {
                        backFragmentToStack(3)
                    }
                }
            }
        } else {
            this.closeOptionsMenu()
            val transaction = supportFragmentManager.beginTransaction()

            // The fragment is put on the stack before commit so getCurFragment sees it at once; if
            // commit throws IllegalStateException it is removed again and false is returned.
            mFragmentStack!!.add(fragment!!)

            if (fragment is GroupShelfFragment || fragment is GroupViewSyncFragment) {
                transaction.setCustomAnimations(
                    2130772001,
                    0,
                    0,
                    2130772000
                )
            }
            transaction.add(R.id.main_frame, fragment)
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.addToBackStack("FragBackStact")
            try {
                transaction.commit()

            } catch (e: IllegalStateException) {
                this.mFragmentStack!!.remove(fragment)
                result = false
            } catch (e: Exception) {
            }
        }

        return result
    }

    fun getAnimateContentsId(): String? {
        return mExecuteContentsId
    }

    fun getBonusLayoutResourceID(): Int {
        val deviceChecker = android.support.v4.media.session.a_2.L(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet) 2131492983 else 2131492982
    }

    fun getBookItemLayoutResouceId(): Int {
        return if (DeviceUtil.isWideLayout()) {
            2131492923
        } else 2131492922

    }

    fun getBookListLayoutResouceId(): Int {

        return if (DeviceUtil.isWideLayout()) {
            2131492919
        } else 2131492918

    }

    fun getCurFragment(): BSFragment? {
        // While a FragmentControlClass has operations pending its current fragment wins, falling
        // back to the pager page when it has none.
        if (mFragmentControl != null && mFragmentControl!!.operationCount > 0) {
            val fragment = mFragmentControl!!.curFragment

            return fragment ?: getCurPagerFragment()
        }
        // Otherwise the top of the stack, the most recently added fragment, is current, and the
        // pager page only when the stack is empty.
        if (mFragmentStack != null && mFragmentStack!!.isNotEmpty()) {
            return mFragmentStack!![mFragmentStack!!.size - 1]
        }
        return getCurPagerFragment()
    }

    fun getCurIndicatorPage(): Int {
        // Returns -1 when no indicator exists.
        return if (mIndicator == null) -1 else (mIndicator as TitlePageIndicator?)!!.getCurrentPage()
    }

    fun getCurPagerFragment(): BSFragment? {
        return mAdapter.getItem(mPager!!.currentItem) as BSFragment?
    }

    fun getCurPagerName(): String {
        val curFragment = getCurPagerFragment()
        val curIndex = curFragment!!.myPagerAdapterIdx
        return getFragmentName(curIndex)
    }

    fun getDelegateViewer(): DelegateViewer? {
        return mDelegateViewer
    }

    fun getDownloadPlaceToThumbView(view: View?): ShelfKind {
        // A view that is not a ThumbnailView, or a thumbnail placed anywhere but the three home
        // rows, is treated as the plain shelf.
        var place = ShelfKind.SHELF
        if (view is ThumbnailView) {
            val thunPlace = view.getPlace()
            when (thunPlace) {
                ThumbnailView.THUMB_PLACE.RECENT -> place = ShelfKind.HOME_RECENT
                ThumbnailView.THUMB_PLACE.RECENT_ADD -> place = ShelfKind.HOME_RECENT_ADD
                ThumbnailView.THUMB_PLACE.RECOMMEND -> place = ShelfKind.HOME_RECOMMEND
                else -> {
                }
            }
        }
        return place
    }

    fun getDownloadedLayoutResourceID(): Int {
        val deviceChecker = android.support.v4.media.session.a_2.L(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet) 2131492985 else 2131492984
    }

    fun getDownlodingModel(): BookTitleModel? {
        if (Logger2.debugEnabled) {
            Objects.toString(downlodingModel)
            Logger2.debug()
        }
        return downlodingModel
    }

    fun getFragmentStacSize():Int{
        return mFragmentStack!!.size
    }

    fun getFreeBookItemLayoutResouceId(): Int {
        val deviceChecker = android.support.v4.media.session.a_2.L(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet) {
            2131492921
        } else 2131492920
    }

    fun getGroupItemLayoutResouceId(): Int {
        return if(DeviceUtil.isWideLayout()){
            2131492976
        }else 2131492975

    }

    fun getHistoryFreeReadLayoutResourceID(): Int {
        val deviceChecker = android.support.v4.media.session.a_2.L(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet) 2131492991 else 2131492990
    }

    fun getIntroLayoutResouceId(): Int {
        // The wide layout is also used in landscape on narrow devices.
        if (DeviceUtil.isWideLayout()||getResources().configuration.orientation== Configuration.ORIENTATION_LANDSCAPE)
            return 2131492993
        return 2131492992
    }

    fun getLeadItemLayoutResouceId(): Int {
        return if (DeviceUtil.isWideLayout()) {
            2131492914
        } else 2131492913

    }

    fun getNearbyFragment(shelfId: Int): BSFragment? {
        val currIndex = mPager!!.currentItem
        val curr = mAdapter.getItem(currIndex) as BSFragment?

        if (curr != null && curr is AbstractBSBaseFragment && (curr as AbstractBSBaseFragment).getCurShelfID().toInt() == shelfId) {
            return curr
        }

        val fragments = mAdapter.getOffScreenItems(
            currIndex,
            BSFragmentPagerAdapter.CACHE_TYPE.CACHE_ALL
        )
        if (fragments != null) {
            for (f in fragments) {
                val fragment = f as BSFragment?
                if (fragment != null && fragment is AbstractBSBaseFragment && fragment.getCurShelfID()
                        .toInt() == shelfId
                ) {
                    return fragment
                }
            }
        }
        return null
    }

    open fun getPagerHeight(): Int {
        return if (mPager != null) {
            mPager!!.height
        } else {
            0
        }
    }

    open fun getPagerIndex():Int {
        return mPagerIndex
    }

    fun getPrimeFreeLayoutResouceId(): Int {
        val deviceChecker = android.support.v4.media.session.a_2.L(DeviceSizeChecker::class.java)
        return if (deviceChecker.isTablet) 2131492997 else 2131492996

    }

    fun getReadSampleContents(): ViewerBook? {
        return mReadSampleContents
    }

    fun getRecentItemLayoutResouceId(): Int {
        return if (DeviceUtil.isWideLayout()) {
            2131492925
        } else 2131492924

    }

    fun getRecents(list: ArrayList<BookTitleModelSmall?>, calcDt: Boolean) {
        val log = ReadingHistory()
        val history = log.history
        // The list is locked while it is rebuilt so other holders of the same lock never see it
        // half filled.
        synchronized(list) {
            list.clear()

            if (history.size > 0) {
                var limit = 0
                var baseMemory: String? = ""
                for (i in 0 until history.size) {
                    // Each history entry is read as user, title id and a raw date at indices 0, 1
                    // and 2.
                    val base_user = (history[i] as Array<String>)[0]
                    val base_title_id = (history[i] as Array<String>)[1]
                    val base_date = getRecentDate((history[i] as Array<String>)[2])
                    try {
                        val model =
                            mShelfInstance.findTitle(base_user, base_title_id, false)

                        // Kept titles and titles whose shelf is not one of the user's shelves are
                        // skipped.
                        if (model != null && model.getKeep_flg() != 1) {
                            if (ShelfInfo.getInstance().existUserShelf(model.getShelfID())
                            ) {
                                // With calcDt, a header row carrying the date as both title and
                                // contents id goes in before the first book of each new date; for
                                // dates A, A, B the rows are A, book, book, B, book.
                                if (calcDt && baseMemory != base_date) {
                                    baseMemory = base_date
                                    val dm = BookTitleModelSmall()
                                    dm.setTitleID(base_date)
                                    dm.setContentsID(base_date)
                                    dm.setCategoryTitle(true)
                                    list.add(dm)
                                }

                                val item = BookTitleModelSmall(model)
                                list.add(item)

                                // Only books count toward the limit, so at most 10 books are
                                // listed plus their date headers.
                                limit = limit + 1

                                if (limit >= 10) {
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                }
            }
        }

    }

    override fun getScrollState(): Int {
        return if (mIndicator != null) {
            mIndicator!!.getScrollState()
        } else {
            0
        }
    }

    fun getShelfToastView():ViewGroup? {
        return mShelfToastView
    }

    fun getUnPurchasedSequel(
        list: ArrayList<BookTitleModelSmall?>?,
        sort: SortOrder?
    ) {
        // The title id of a single placeholder model reports the outcome to the caller: "empty",
        // "offline" or "dbError".
        val error_model = BookTitleModel()
        try {
            val apiShelfNewTitles = StoreApi.prepareGetNewTitles()

            val model = StoreApi.fetchNewTitles(apiShelfNewTitles)
            // With no new titles on the server, the shelf database is left untouched and only the
            // placeholder is returned.
            if (model.newTitleInfo!!.isEmpty()) {
                error_model.setTitleID("empty")
                list!!.clear()
                list.add(error_model)

                return
            }
            mShelfInstance!!.updateNewTitles(model)

            mShelfInstance!!.updateLastVolumeNumbers()

            list!!.clear()
            // The list is refilled from the database after both updates, so it shows the updated
            // volume numbers.
            list.addAll(mShelfInstance!!.searchBooksOnShelf(0, sort, true))

            if (list.isEmpty()) {
                error_model.setTitleID("empty")
                list.clear()
                list.add(error_model)
            }
        } catch (e: ApiException) {
            error_model.setTitleID("offline")
            list!!.clear()
            list.add(error_model)
        } catch (e: IOException) {
            error_model.setTitleID("offline")
            list!!.clear()
            list.add(error_model)
        } catch (e: DatabaseException) {
            error_model.setTitleID("dbError")
            list!!.clear()
            list.add(error_model)
        }

    }

    fun getUniqueKey(): Long {
        return mShelfUniqueKey
    }

    fun getViewMode(): BSFragmentActivity.STATUS? {
        return mViewMode
    }

    fun goToBeginnerGuide() {
        addFragmentToStack(BeginnerGuideScreen(this@BSFragmentActivity))
    }

    fun goToDalvoTorFragment() {
        addFragmentToStack(DalvoTorScreen(this@BSFragmentActivity))
    }

    fun goToEditHomeFragment() {
        addFragmentToStack(ElroVexHomeFragment(this@BSFragmentActivity))
    }

    fun goToGroupFragment(mode: Int, key: String) {
        // Only the shelf grid mode opens the grid group view; list mode and an unset mode both
        // open the list view.
        if (mViewMode === BSFragmentActivity.STATUS.SHELF_VIEW_MODE_SHELF) {
            goToGroupGridFragment(mode, key)
        } else {
            goToGroupListFragment(mode, key)
        }
    }

    fun goToGroupGridFragment(
        mode: Int,
        key: String
    ) {
        AnalyticsTracker
            .getInstance().isReady = true
        setScrollEnabled(false)
        addFragmentToStack(GroupShelfFragment(this@BSFragmentActivity, key, mode))
    }

    fun goToGroupListFragment(
        mode: Int,
        key: String
    ) {
        AnalyticsTracker
            .getInstance().isReady = true
        addFragmentToStack(GroupViewSyncFragment(this@BSFragmentActivity, key, mode))
    }

    fun goToKeepFragment() {
        addFragmentToStack(KeepShelfFragment(this@BSFragmentActivity))
    }

    fun goToSearchFragment() {
        val bundle = Bundle()
        bundle.putString("select_from", "icon")
        AnalyticsTracker.getInstance()
            .logEvent("search_begin", bundle)

        val sf: ShelfState = ShelfState(0)

        // Opening search ends the first-user state, either directly or when the extension flag is
        // 1.
        if (sf.isFirstUser()) {
            sf.finishFirstUser()
        } else {
            val fuflg: Int = sf.firstUserExtension
            if (fuflg == 1) {
                sf.finishFirstUser()
            }
        }

        if (sf.isLoginUser) {
            // The login-user search event is logged once: the extension is set to 2 so later
            // visits skip it.
            if (sf.loginUserExt == 0) {
                sf.setLoginUserExt(2)
                eventLoginUserTracker("Search", "tap", sf)
            }
        }
        // Only a correct account starts on the shelf search tab; others start on the store tab.
        if (AccountInfo.instance.isCorrectAccount()) {
            addFragmentToStack(
                SearchShelfFragment(
                    this@BSFragmentActivity,
                    SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_SHELF,
                    SortBarController.EXT_MODE.EXT_SEARCH
                )
            )
        } else {
            addFragmentToStack(
                SearchShelfFragment(
                    this@BSFragmentActivity,
                    SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE,
                    SortBarController.EXT_MODE.EXT_SEARCH
                )
            )
        }
    }

    fun goToSearchFragmentForEditMode(shelf_id: Int?, shelf_mode: Int) {
        addFragmentToStack(
            SearchShelfFragment(
                shelf_id!!,
                shelf_mode,
                this@BSFragmentActivity
            )
        )
    }

    fun goToSearchFragmentForLatestBooks() {
        addFragmentToStack(
            SearchShelfFragment(
                this@BSFragmentActivity,
                SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_SHELF,
                SortBarController.EXT_MODE.EXT_NONE
            )
        )
    }

    fun goToElroVexFragment(shelfName: String?, shelfID: Int, listener: ElroVexFragment.OnDoBackListener) {
        addFragmentToStack(
            ElroVexSubFragment(
                this@BSFragmentActivity,
                shelfName,
                shelfID,
                listener
            )
        )

    }

    fun goToSubMenu() {
        AnalyticsTracker.getInstance()
            .logView("view_submenu")
        addFragmentToStack(ShelfSubMenuScreen(this@BSFragmentActivity))
        // The badge flag is written only when it is not yet set.
        if (!ShelfStorage.isHomeSubmenuBadge()) {
            ShelfStorage.setHomeSubmenuBadge(true)
        }
    }

    fun initStartAnimation() {
        val indicator = findViewById<LinearLayout>(R.id.indichildbar)
        // Undoes the opening animation: the indicator children are removed and both overlays
        // hidden.
        if (indicator.childCount > 0) {
            indicator.removeAllViews()
        }
        findViewById<View>(R.id.item_overlay).clearAnimation()
        findViewById<View>(R.id.item_overlay).visibility = View.INVISIBLE
        findViewById<View>(R.id.non_overlay).visibility = View.INVISIBLE
    }

    companion object {
        /**
         * The pager and the error strings live in the companion, so every instance of this
         * activity shares them.
         */
        private var mPager: BSFragmentViewPager? = null
        private lateinit var resources: ResourceBundle

        var DATE_EXCEEDED: String? = null
        var FORMAT_CODE_ERR: String? = null
        var OPEN_VIEWER_ERR: String? = null
    }
}
