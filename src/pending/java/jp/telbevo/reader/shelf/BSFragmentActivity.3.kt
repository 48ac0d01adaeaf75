package jp.telbevo.reader.shelf

import E.PreferenceEditor
import E7.SpecialShelfFragment
import J7.FreeBookListFragment
import K1.ViewCompatStore
import K1.WindowInsetsHolder
import L7.FreeReadBookSeeMoreScreen
import S6.AccessErrorHandler
import S6.BLPreferenceManager
import app.storage.BookDatabase
import S6.DownloadPlace
import S6.PreferenceKey
import S6.ReaderModel
import T7.ShelfSelectFragment
import Y6.CommonDialog
import Y6.MessageDialog
import android.app.KeyguardManager
import android.content.DialogInterface
import android.view.View
import c7.ApiException
import c7.ConnectionException
import c7.DatabaseException
import d7.AnalyticsTracker
import app.display.DeviceUtil
import app.display.Logger2
import app.afterreading.AfterReadingLauncher
import app.afterreading.DelegateViewer
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerTransitionType
import app.startup.ShelfOrigin
import j.ActivityContext
import app.prefs.AccountInfo
import app.prefs.DownloadSettings
import app.prefs.ShelfState
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Objects
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.ProductDetailModel
import jp.telbevo.reader.shelf.thumbnail.ThumbnailLoader
import app.webpage.ProductDetailFetcher

class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener,
    OnEventsFromFragmentListener {

    private var mAdapter: TitleFragmentAdapter? = null
    private var mBackToHomeAnimation: BackToHomeAnimation? = null
    protected var mConfirmDialog: CommonDialog? = null
    protected var mErrorDialog: MessageDialog? = null
    private var mIsDownloadFromViewerReq = false
    private var mPrimary: ShelfOrigin? = null
    private var mShelfInstance: BookDatabase? = null
    private var mIsViewerReady = false
    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mPushShelfIdfromDB = 0
    private var mCurrentShelfIdx = 0
    private var mShelfInfo: ShelfInfo? = null
    private var mFragmentStack: ArrayList<BSFragment?>? = null
    private var mStartSync = false
    private var mDelegateViewer: DelegateViewer? = null
    private var isRequestAction = false
    private var mDetailModel: ProductDetailModel? = null
    private var mDetail: ProductDetailFetcher? = null
    var mIsScreenOn = false
    private var startViewerToViewer = 0
    private var mWebViewDLId: String? = null
    private var mWebViewDLType = 0
    lateinit var sdfRecentList: SimpleDateFormat
    private var mDispWidth = 0
    private var mNativeAfterReading = false

    private fun isDisplayConfirmDownload(model: BookTitleModel): Boolean {
        // The confirmation is shown only for books over 10485760 bytes (10 MiB); a book of exactly
        // 10485760 bytes downloads without asking.
        if (model.getSize() <= 10485760L) return false
        // A saved choice to skip the download dialog suppresses the confirmation for every size;
        // the default when unset is to ask.
        if (BLPreferenceManager.getInstance()
                .getBoolean(DownloadSettings.dlDialogSkipKey, false, PreferenceKey.SHELF_PREFERNCE)
        ) return false
        // When the WebView request for this content is pending, the confirmation is skipped,
        // unless that request is a free-reading download (type 3), which still asks.
        if (isSendWebViewDialog(getWebViewDLId(model.getContentsID())) && !isDownloadFreeReading()) return false
        // An account that fails the correctness check never sees the confirmation.
        if (!AccountInfo.isCorrectAccount()) return false
        return true
    }

    enum class GROUP_ACTION {
        DEFAULT, OPEN, CLOSE, ANOTHER, ANOTHER_SHELF
    }

    enum class MAX_CONTENTS_ERROR {
        GREATER_THAN_5000
    }

    inner class BackToHomeListenerImpl : OnBackToHomeListener {
        override fun onStartFadeIn() {
        }

        override fun onEndFadeIn() {
            BSFragmentActivity.setKeyEnabled(this@BSFragmentActivity, true)
            BSFragmentActivity.setTouchEnabled(this@BSFragmentActivity, true)
        }

        override fun onEndFadeOut() {
        }

        override fun onStartFadeOut() {
            BSFragmentActivity.setKeyEnabled(this@BSFragmentActivity, false)
            BSFragmentActivity.setTouchEnabled(this@BSFragmentActivity, false)
        }
    }

    private fun groupActionFromStore(action: GROUP_ACTION): Boolean {
        val curFragment: BSFragment? = getCurFragment()
        val dao = BookDatabase.getInstance()
        val titleID = mTitleID
        if (titleID != null) {
            val volNo = mVolNo
            if (volNo != null) {
                val id: Int
                val model: BookTitleModel
                val isFreeReading: Boolean
                try {
                    // Any DatabaseException raised while finding the group or loading the model
                    // makes this method log it and return false before any group action runs.
                    id = mShelfInstance!!.findTitleGroup(titleID, volNo, false).getId()
                    val primary = mPrimary
                    // Books opened from the sample shelf, or reached from the viewer through the
                    // sample shelf or a recommendation, are loaded with the final flag set to
                    // true. Every other origin uses false, or loads the free-reading copy instead.
                    if (primary != ShelfOrigin.SAMPLE_SHELF && primary != ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER
                        && primary != ShelfOrigin.RECOMMEND_FROM_VIEWER
                    ) {
                        if (isPrimaryFreeReading()) {
                            model = mShelfInstance!!.getFreeReadingBookTitle(titleID, volNo, false, true)
                            // The free-reading copy is assigned to the free-reading shelf, so
                            // later shelf lookups for this model resolve to that shelf.
                            model.setShelfID(mShelfInfo!!.getFreeReadingShelfId())
                            isFreeReading = true
                        } else {
                            model = dao.getBookTitle(titleID, volNo, false)
                            isFreeReading = false
                        }
                    } else {
                        model = dao.getBookTitle(titleID, volNo, true)
                        isFreeReading = false
                    }
                } catch (ex: DatabaseException) {
                    Logger2.logException(ex)
                    return false
                }
                // This is captured before any back-key press below, so the CLOSE and ANOTHER
                // branches test the fragment that was showing when the method was entered.
                val isGroupView = curFragment != null && curFragment is GroupViewFragmentBase
                when (action) {
                    GROUP_ACTION.CLOSE -> {
                        if (isGroupView) {
                            onBackKeyPressed()
                        }
                    }
                    GROUP_ACTION.ANOTHER -> {
                        if (isGroupView) {
                            onBackKeyPressed()
                        }
                        // 戻った後は OPEN と同じくグループを開く
                        goToGroupFragment(id, titleID)
                    }
                    GROUP_ACTION.OPEN -> goToGroupFragment(id, titleID)
                    GROUP_ACTION.ANOTHER_SHELF -> {
                        // The free book list and the free-read see-more screen are left as they
                        // are; the stack is cleared and rebuilt only from other screens.
                        if (curFragment !is FreeBookListFragment && curFragment !is FreeReadBookSeeMoreScreen) {
                            RemoveAllStackedFragment()
                            val groupAction = getGroupActionFromStore(mPrimary, model)
                            if (isPrimaryFreeReading()) {
                                openFreeBookHistoryFragment()
                            } else if (groupAction == GROUP_ACTION.OPEN) {
                                goToGroupFragment(id, titleID)
                            } else if (mPrimary == ShelfOrigin.RECOMMEND_FROM_VIEWER) {
                                openRecommendListFragment()
                            }
                        }
                    }
                    else -> {
                    }
                }
                // DEFAULT never starts a download. For any other action, the touch proceeds only
                // when checkShowDialog returns 0, and isRequestAction is cleared after the touch.
                if (action != GROUP_ACTION.DEFAULT && ShelfUtil.checkShowDialog(model, this) == 0) {
                    mIsDownloadFromViewerReq = true
                    val touchContents = touchContents(model, null, isFreeReading)
                    isRequestAction = false
                    return touchContents
                }
            }
        }
        return false
    }

    private fun initBackToHomeAnimation() {
        val view = findViewById<View>(android.R.id.content)
        val animation = BackToHomeAnimation(view, mPager, 1)
        mBackToHomeAnimation = animation
        animation.setListener(BackToHomeListenerImpl())
    }

    private fun invokeSyncStart(shelfID: Int) {
        val curFragment: BSFragment? = getCurFragment()
        if (curFragment != null) {
            curFragment.onStartSynchronization(shelfID)
        }
        // The pager's current page is notified as well, but only when it is a different object
        // from the current fragment, so that no fragment receives the same start call twice.
        val curFragment2 = mAdapter!!.getItem(mPager!!.getCurrentItem()) as BSFragment?
        if (curFragment2 != null && curFragment2 !== curFragment) {
            curFragment2.onStartSynchronization(shelfID)
        }
    }

    private fun invokeSyncEnd(shelfID: Int) {
        val curFragment: BSFragment? = getCurFragment()
        if (curFragment != null) {
            curFragment.onEndSynchronization(shelfID)
        }
        // The end call follows the same rule as the start call, so the pair of callbacks reaches
        // the same fragments.
        val curFragment2 = mAdapter!!.getItem(mPager!!.getCurrentItem()) as BSFragment?
        if (curFragment2 != null && curFragment2 !== curFragment) {
            curFragment2.onEndSynchronization(shelfID)
        }
    }

    private val isStartSync: Boolean
        get() = mStartSync

    private fun getRecentDate(addDate: String): String {
        try {
            // addDate is taken as epoch seconds and multiplied by 1000 for the millisecond Date
            // constructor; for example, "1000" gives a Date 1,000,000 ms after the epoch.
            // Non-numeric input returns the "unknown" label instead.
            val l = addDate.toLong()
            val d = Date(l * 1000)
            return sdfRecentList.format(d)
        } catch (e: Exception) {
            return "不明"
        }
    }

    private val isAppForeGround: Boolean
        get() {
            val keyManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            // Foreground here also requires the screen-on flag and an unlocked keyguard, so a
            // locked but visible app does not count.
            return ShelfUtil.isAppForground(this) && mIsScreenOn && !keyManager.inKeyguardRestrictedInputMode()
        }

    private fun isDownloadFreeReading(): Boolean {
        return mWebViewDLType == 3
    }

    private fun isDownloadPlaceFromHome(place: DownloadPlace?): Boolean {
        return place == DownloadPlace.HOME_RECENT || place == DownloadPlace.HOME_RECENT_ADD
                || place == DownloadPlace.HOME_RECOMMEND
    }

    private fun isNeedCloseGroupView(): Boolean {
        return getCurPagerFragment() != null && (getCurPagerFragment() is SampleShelfFragment
                || getCurPagerFragment() is SpecialShelfFragment || getCurPagerFragment() is AddNewShelfFragment)
    }

    private fun isNeedUpdate(fragment: BSFragment?, shelfID: Int?): Boolean {
        return fragment != null && fragment is AbstractBSBaseFragment
                && fragment.getCurShelfID().equals(shelfID)
    }

    private fun isRefreshFragment(index: Int): Boolean {
        // Only pages within two positions of the current pager item are refreshed. With the
        // current item at 5, indices 3 through 7 pass and the rest are skipped.
        return mPager!!.getCurrentItem() - 2 <= index && index <= mPager!!.getCurrentItem() + 2
    }

    private fun isSendDialogBroadcast(model: BookTitleModel?): Boolean {
        if (model == null) {
            return false
        }
        return isSendViewerShelf(model.getTitleID()) || isSendWebViewDialog(getWebViewDLId(model.getContentsID()))
    }

    private fun isSendViewerShelf(titleID: String?): Boolean {
        val delegateViewer = mDelegateViewer
        if (delegateViewer != null && titleID != null) {
            val book = delegateViewer.currentBook ?: return false
            val shelfInfo = mShelfInfo
            if (shelfInfo != null) {
                val shelfID = book.getShelfID()
                val sampleShelfId = shelfInfo.getSampleShelfId()
                val recommendShelfId = shelfInfo.getRecommendShelfId()
                val freeReadingShelfId = shelfInfo.getFreeReadingShelfId()
                // Books on the sample, recommend or free-reading shelves never match, even when
                // their title id is the same.
                if (sampleShelfId == shelfID || recommendShelfId == shelfID || freeReadingShelfId == shelfID) {
                    return false
                }
            }
            return book.getTitleID() != null && book.getTitleID() == titleID
        }
        return false
    }

    private fun isSendWebViewDialog(contentsID: String?): Boolean {
        val webViewDLId = mWebViewDLId
        if (webViewDLId != null && contentsID != null) {
            // During native after-reading, any pending WebView download id matches any non-null
            // contents id.
            if (mNativeAfterReading) {
                return true
            }
            return webViewDLId == contentsID
        }
        return false
    }

    private fun startOpenContentsFromStoreTask() {
        startOpenContentsFromStore()
    }

    private fun requestActionFromStoreTask() {
        requestActionFromStore(false)
    }

    private fun startOpenContentsFromStoreRetry() {
        startOpenContentsFromStore()
    }

    private fun refreshShelfWithLog() {
        Logger2.log()
        refreshShelf()
    }

    private fun resetShelfAndRefresh() {
        Logger2.log()
        restructShelfFragment(false)
        DeviceUtil.finishUpdate()
        refreshShelf()
    }

    private fun updateAllHomeBooks() {
        updateHomeBooks(1)
        updateHomeBooks(2)
        updateHomeBooks(6)
        updateHomeBooks(7)
    }

    private fun restructShelfForCurrentFragment() {
        val curFragment: BSFragment? = getCurFragment()
        var id = 0
        if (curFragment != null && curFragment is AbstractBSMainFragment) {
            id = curFragment.getMyShelfID()
        } else if (curFragment != null && curFragment is AddNewShelfFragment) {
            // -1 marks the add-new-shelf page. Other fragment types keep 0.
            id = -1
        }
        DeviceUtil.startUpdate()
        restructShelfInfo()

        // 表示中の本棚が存在しない場合はトップへ戻す。
        var resetToTop = false
        // Both user shelves and group views return to the top when their shelf id no longer exists
        // after the rebuild.
        if (curFragment != null && curFragment is UserShelfFragment) {
            val existUserShelfId = ShelfInfo.getInstance().existUserShelf(id)
            if (!existUserShelfId) {
                resetToTop = true
            }
        } else if (curFragment != null && curFragment is GroupViewFragmentBase) {
            val existUserShelfId = ShelfInfo.getInstance().existUserShelf(id)
            if (!existUserShelfId) {
                resetToTop = true
            }
        }
        restructShelfFragment(resetToTop, id)
        DeviceUtil.finishUpdate()
        startRequestUpdateReccomend()
    }

    private fun restructShelfForPushShelf() {
        val curFragment: BSFragment? = getCurFragment()
        val id = mPushShelfIdfromDB
        DeviceUtil.startUpdate()
        restructShelfInfo()

        // 表示中の本棚が存在しない場合はトップへ戻す。
        var resetToTop = false
        if (curFragment != null && curFragment is UserShelfFragment) {
            val existUserShelfId = ShelfInfo.getInstance().existUserShelf(id)
            if (!existUserShelfId) {
                resetToTop = true
            }
        } else if (curFragment != null && curFragment is GroupViewFragmentBase) {
            val existUserShelfId = ShelfInfo.getInstance().existUserShelf(id)
            if (!existUserShelfId) {
                resetToTop = true
            }
        }
        restructShelfFragment(resetToTop, id)
        DeviceUtil.finishUpdate()
        // The pushed shelf id is cleared only after the rebuild has used it, so a later push
        // starts from 0.
        mPushShelfIdfromDB = 0
        startRequestUpdateReccomend()
    }

    private fun sendScreenTask() {
        sendCurrentFragmentScreen()
    }

    private fun onCreateApplyInsets(v: View, insets: WindowInsetsHolder): WindowInsetsHolder {
        addGlobalLayoutListener()
        return ViewCompatStore.h(v, insets)
    }

    private fun restartShelfTask() {
        ShelfUtil.restartShelf(this)
    }

    private fun resetShelfFragmentTask() {
        RemoveAllStackedFragment()
        changeShelfFragment(1)
    }

    private fun onBookshelfGuideSignUp(
        shelfState: ShelfState,
        dialog: DialogInterface,
        which: Int
    ) {
        AnalyticsTracker.getInstance().sendScreen(this, "bookshelf", "BSFragmentActivity")
        AnalyticsTracker.getInstance().sendEvent("sign_up_bookshelfguide_dialog")
        ShelfState.markFirstBookshelfGuideShown()
        startActivityRegisterAccount()
    }

    private fun onBookshelfGuideClose(
        shelfState: ShelfState,
        dialog: DialogInterface,
        which: Int
    ) {
        AnalyticsTracker.getInstance().sendScreen(this, "bookshelf", "BSFragmentActivity")
        AnalyticsTracker.getInstance().sendEvent("close_bookshelfguide_dialog")
        ShelfState.markFirstBookshelfGuideShown()
    }

    private fun onBookshelfGuideCancel(
        shelfState: ShelfState,
        dialog: DialogInterface
    ) {
        AnalyticsTracker.getInstance().sendScreen(this, "bookshelf", "BSFragmentActivity")
        AnalyticsTracker.getInstance().sendEvent("close_bookshelfguide_dialog")
        ShelfState.markFirstBookshelfGuideShown()
    }

    private fun onTouchThumbnailConfirmed(
        procedure: AfterReadingLauncher,
        booktitleModel: BookTitleModel,
        position: Int,
        view: View,
        viewerTransitionType: ViewerTransitionType,
        dialog: DialogInterface,
        which: Int
    ) {
        // The viewer-changes preference is reset to an empty string before the contents are
        // opened.
        PreferenceEditor.putString(
            BLPreferenceManager.getInstance(),
            "dotbook_viewer_changes",
            "",
            PreferenceKey.VERSION_PREFERENCE,
            PreferenceKey.VERSION_PREFERENCE
        )
        tryOpenOrUpdateBinBContents(
            procedure,
            booktitleModel,
            position,
            view,
            viewerTransitionType
        )
    }

    private fun openContentsFromBrowserTask() {
        // Result 1 means a connection failure, 2 an API error whose message is shown, and 0
        // success. Only the sample-shelf origin reacts to any of the three.
        var result = 1
        var message: String?
        try {
            mDetailModel = ProductDetailFetcher.fetch(this, mTitleID, mVolNo)
            Objects.toString(mDetailModel)
            Logger2.log()
            result = 0
            message = null
        } catch (ex: ApiException) {
            message = ex.message
            result = 2
        } catch (ex: ConnectionException) {
            message = null
        }
        if (mPrimary == ShelfOrigin.SAMPLE_SHELF) {
            if (1 == result) {
                mErrorDialog = MessageDialog(this, R.string.ct_msg_dialog_error, R.string.ct_msg_book_shelf_error, null)
            } else if (2 == result) {
                val msg = com.google.android.gms.internal.measurement.a_2.t(message).append(getString(2131820781))
                    .toString()
                mErrorDialog = MessageDialog(this, R.string.ct_msg_dialog_error, msg, R.string.ct_btn_close, null)
            } else {
                try {
                    BookDatabase.getInstance().registerProductDetail(mDetailModel, true)
                    Logger2.log()
                } catch (ex: DatabaseException) {
                    ex.printStackTrace()
                }
                // The flag is set before the store action, which clears it again once a touch goes
                // through.
                isRequestAction = true
                requestActionFromStore(false)
                updateShelfRequest(mShelfInfo!!.getSampleShelfId())
            }
            // Every result, whether error or success, ends by switching the pager to the sample
            // shelf.
            mCurrentShelfIdx = ShelfInfo.getInstance()
                .getPositionByShelfId(ShelfInfo.getInstance().getSampleShelfId())
            changeShelfFragment(mCurrentShelfIdx)
        }
    }

    private fun postCallBackWebViewTask(
        position: Int,
        webViewDLId: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        // Position 3 only informs the user with a close button. Every other position offers to
        // continue opening through the listener.
        if (position == 3) {
            val msg1 = getString(R.string.ct_txt_request_contents, webViewDLId)
            val msg2 = getString(R.string.ct_err_msg_503_01)
            mErrorDialog = MessageDialog(
                this@BSFragmentActivity, R.string.ct_msg_dialog_request,
                "$msg1\n\n$msg2",
                R.string.ct_btn_close, null
            )
        } else {
            val msg1 = getString(R.string.ct_txt_request_contents, webViewDLId)
            val msg2 = getString(R.string.ct_msg_dialog_continue_request_open)
            mConfirmDialog = CommonDialog(
                this@BSFragmentActivity, R.string.ct_msg_dialog_request,
                "$msg1\n\n$msg2",
                R.string.ct_btn_continue_open, R.string.ct_btn_cancel, listener, null, false
            )
        }
    }

    private fun onMemberCheckResult(
        position: Int,
        webViewDLId: String?,
        req: ReaderModel,
        `val`: Any?
    ) {
        // The stack is cleared and the pager is reset to page 1 before either result is shown.
        RemoveAllStackedFragment()
        changeShelfFragment(1)
        unlockScreenProgress()

        try {
            // A value that is not a Boolean, or an error code that does not parse as an integer,
            // falls into the catch block and shows the generic error with code 99999.
            if (`val` as Boolean) {
                AccessErrorHandler.getInstance()
                AccessErrorHandler.resetState()
                postCallBackWebView(position, webViewDLId) { dialog, which -> showPlaceWebView(position) }
                return
            }
            postNetworkErrorDialog(
                Integer.parseInt(req.response.getErrorCode()),
                req.response.getErrorMessage(),
                null
            )
        } catch (ex: Exception) {
            mErrorDialog = MessageDialog(
                this, R.string.ct_msg_dialog_error,
                resources.getString(R.string.ct_msg_book_shelf_error) + "(99999)", R.string.ct_btn_close,
                null
            )
        }
    }

    private fun copySampleShelfTask(contentsId: String, titleId: String) {
        try {
            // The shelf of type 2 receives the copied book; its fragment is refreshed only if it
            // is a sample shelf and is currently near.
            val shelfID: Int = BookDatabase.getInstance().findShelfIdByType(2)
            BookDatabase.getInstance().addBookToShelf(shelfID, contentsId, titleId)
            val frg: BSFragment? = getNearbyFragment(shelfID)
            if (frg is SampleShelfFragment) {
                frg.onRefresh()
            }
        } catch (ex: DatabaseException) {
            ex.toString()
            Logger2.logError()
        }
    }

    private fun refreshCurFragmentTask() {
        getCurFragment()!!.onRefresh()
    }

    private fun showNetworkErrorDialogTask(
        errCode: Int,
        webViewDLId: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        showNetworkErrorDialog(errCode, webViewDLId, listener)
    }

    private fun notifyNearbyDataSetChangedTask(shelfIdx: Int) {
        val frg: BSFragment? = getNearbyFragment(shelfIdx)
        if (frg != null && frg is AbstractBSBaseFragment) {
            frg.requestNotifyDataSetChanged()
        }
    }

    private fun refreshNeighborShelfTask() {
        val fragmentStack = mFragmentStack
        if (fragmentStack != null) {
            // The loop stops before the last stacked fragment, so the top of the stack is not
            // refreshed here. A stack of size 0 or 1 refreshes nothing.
            val endIndex = fragmentStack.size - 1
            for (i in 0 until endIndex) {
                val frg = fragmentStack[i]
                if (frg != null) {
                    if (frg !is ShelfSelectFragment) {
                        frg.onRefresh()
                    }
                }
            }
        }

        // The pager pages near the current item are refreshed next, in addition to the stacked
        // fragments refreshed above.
        val adapter = mAdapter
        if (adapter != null) {
            val count = adapter.getCount()
            for (i in 0 until count) {
                if (isRefreshFragment(i)) {
                    val frg = adapter.getItem(i) as BSFragment?
                    if (frg != null) {
                        frg.onRefresh()
                    }
                }
            }
        }
    }

    private fun refreshRecentShelfTask(isIgnoreFragmentType: Boolean) {
        val fragment: BSFragment? = getCurFragment()
        val currentFragmentIdx = fragment!!.getMyPagerAdapterIdx()
        // Skips the refresh when the current page index, or index minus 1 or minus 2, or index
        // plus 1 or plus 3, equals 1. For example, pages 0, 1, 2 and 3 return early here, while
        // page 4 falls through to update home books 1 to 4.
        if (!isIgnoreFragmentType && (currentFragmentIdx == 1
                    || currentFragmentIdx - 1 == 1 || currentFragmentIdx + 1 == 1
                    || currentFragmentIdx - 2 == 1 || currentFragmentIdx + 3 == 1)
        ) {
            return
        }

        updateHomeBooks(1)
        updateHomeBooks(2)
        updateHomeBooks(3)
        updateHomeBooks(4)
    }

    private fun showMaxContentsError(errorType: MAX_CONTENTS_ERROR) {
        when (errorType) {
            MAX_CONTENTS_ERROR.GREATER_THAN_5000 -> showErrorMaxContents()
            else -> showErrorMaxContents()
        }
    }

    companion object {
        private var mPager: BSFragmentViewPager? = null

        /**
         * Any failure while clearing thumbnails is ignored so that the flags below are still
         * reset.
         */
        private fun clearThumbnailsAndResetFlags() {
            try {
                ThumbnailLoader.getInstance().removeAll()
            } catch (e: Exception) {
            }
            ShelfState.setRestartAppDialog(false)
            ShelfState.setMultiWindowMode(0)
        }
    }
}
