package jp.telbevo.reader.shelf

import activity.ActivityContext
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerBook
import analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import app.dialog.MessageDialog
import app.display.DeviceUtil
import app.display.Logger2
import app.display.StorageUtil
import error.DatabaseException
import error.DownloadException
import app.error.DataException
import helper.PreferenceEditor
import oblavel.OblaVelMainFragment
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookmarkModel
import jp.telbevo.reader.model.MarkerModel
import jp.telbevo.reader.model.TransferBookmarkModel
import jp.telbevo.reader.model.TransferMarkerModel
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView
import app.prefs.DownloadSettings
import app.prefs.OwnerType
import prefs.SampleShelfSettings
import app.shelf.recent.RecentBookListScreen
import app.shelf2.SearchShelfFragment
import app.startup.ShelfOrigin
import storage.AppPreferenceManager
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DownloadManager
import app.storage.PreferenceKey
import app.storage.ShelfKind

open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {

    companion object {
        private lateinit var mPager: BSFragmentViewPager
    }

    private lateinit var mAdapter: TitleFragmentAdapter

    private lateinit var mUiHandler: Handler
    private var mIsDownloadFromViewerReq = false
    private var mPrimary: ShelfOrigin? = null
    protected var mErrorDialog: MessageDialog? = null
    private var mOpenDlContents: String? = null
    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var isRequestAction = false

    enum class GROUP_ACTION {
        DEFAULT,
        OPEN,
        CLOSE,
        ANOTHER,
        ANOTHER_SHELF
    }

    enum class MAX_CONTENTS_ERROR {
        GREATER_THAN_5000
    }
    private var mBookmarkModel: BookmarkModel? = null
    private var mMarkerModel: MarkerModel? = null
    private var mFirebaseScreenName: String? = null

    private var mGroupActionFromStore: GROUP_ACTION? = null
    private lateinit var mShelfInfo: ShelfInfo
    private lateinit var mFragmentStack: ArrayList<BSFragment?>
    protected var mDownloadInstance: DownloadManager? = null
    private var mWebViewDLId: String? = null
    private var mWebViewDLType = 0
    private var mNativeAfterReading = false
    private lateinit var mPostRefreshShelfRunnable: Runnable
    private lateinit var mPostRefreshShelFragmentfRunnable: Runnable
    private lateinit var mPostRefreshRecentShelf: Runnable
    private lateinit var mPostRefreshLockShelFragmentfRunnable: Runnable
    private lateinit var mPostRefreshShelLocalPushRunnable: Runnable

    fun restructShelfInfo() {
        ShelfInfo.updateInstance()
        mShelfInfo = ShelfInfo.getInstance()
    }

    fun postRestructShelfLocalPush() {
        mUiHandler.post(mPostRefreshShelLocalPushRunnable)
    }

    fun postRestructLockShelfFragment() {
        mUiHandler.post(mPostRefreshLockShelFragmentfRunnable)
    }

    fun postRefreshRecentShelfOnly(recentOnly: Boolean) {
        mUiHandler.post(Runnable { runPostRefreshRecentShelfOnly(recentOnly) })
    }

    fun postRefreshRecentShelf() {
        mUiHandler.post(mPostRefreshRecentShelf)
    }

    fun postUpdateDownloadBooksShelfOnly() {
        mUiHandler.post(Runnable { runUpdateDownloadBooksShelfOnly() })
    }

    fun postUpdateHistoryFreeReadOnly() {
        mUiHandler.post(Runnable { runUpdateHistoryFreeReadOnly() })
    }

    fun postShowMaxContents(rsn: MAX_CONTENTS_ERROR?) {
        mUiHandler.post(Runnable { showMaxContents(rsn) })
    }

    fun postRestructShelfFragment() {
        mUiHandler.post(mPostRefreshShelFragmentfRunnable)
    }

    fun refreshShelf() {
        var fragment: BSFragment?
        var i = 0
        // The fragment at the top of the stack (last index) gets a full onRefresh; the fragments
        // beneath it only reload their data, so they update without redrawing while hidden.
        while (i < mFragmentStack.size) {
            fragment = mFragmentStack[i]
            if (fragment != null) {
                if (i == mFragmentStack.size - 1) {
                    fragment.onRefresh()
                } else {
                    fragment.onRefreshData()
                }
            }
            i++
        }
        i = 0
        // After the stack, every pager page is refreshed too; isRefreshFragment decides per index
        // whether a page gets the full refresh or only a data reload.
        while (i < mAdapter.count) {
            fragment = mAdapter.getItem(i) as BSFragment?
            if (fragment != null) {
                if (isRefreshFragment(i)) {
                    fragment.onRefresh()
                } else {
                    fragment.onRefreshData()
                }
            }
            i++
        }
        // Notified once after all pages have been refreshed, so the pager rebinds a single time
        // instead of once per page.
        mAdapter.notifyDataSetChanged()
    }

    fun refreshUserShelfFragment(i: Int) {
        // The revision flag is set before the fragments are rebuilt, so the updated shelf is
        // marked as changed before it is shown.
        putSyncRevisionTrue()
        updateShelfFragment()
        // Selects page i only after updateShelfFragment has rebuilt the pages, so the index refers
        // to the new page set.
        mPager.setCurrentItem(i)
    }

    fun refreshDataShelf() {
        // Pages for which isRefreshFragment is false are skipped entirely here, unlike
        // refreshShelf, which still reloads their data.
        for (i in 0 until mAdapter.count) {
            val fragment = mAdapter.getItem(i) as BSFragment
            if (isRefreshFragment(i)) {
                // The home shelf keeps its recents list untouched on this path; the recent shelf
                // has its own refresh posts.
                if (fragment is OblaVelMainFragment) {
                    fragment.onRefreshDataExceptRecents()
                } else {
                    fragment.onRefreshData()
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    fun postRefreshShelf() {
        mUiHandler.post(mPostRefreshShelfRunnable)
    }

    fun postRefreshNeighborShelf() {
        mUiHandler.post(Runnable { refreshNeighborShelf() })
    }

    fun putSyncRevisionTrue() {
        // Marks the shelf revision as changed so that it gets synchronized
        val ed = AppPreferenceManager.getInstance()
        val key = PreferenceKey.SHELF_REVISION_PREFERENCE
        // The value "1" is written under the shelf revision preference key.
        PreferenceEditor.putPreference(ed, "change_flg", "1", key, key)
    }

    fun requestDownload(ids: ArrayList<Int>, models: ArrayList<BookTitleModel>, supported_image: Long, content_size: ArrayList<Long>, shelfKind: ShelfKind?) {
        // With no network, an error dialog is shown and nothing is downloaded; models[0] must
        // exist even on this path.
        if (!DeviceUtil.isNetworkAvailable(this)) {
            val me = isSendDialogBroadcast(models[0])
            mErrorDialog = android.support.v4.media.session.a_2.y(
                this, 2131820756, getString(2131820743),
                2131820625, me
            )
            return
        }

        val instance: DownloadSettings = DownloadSettings.instance
        instance.load(this)
        val ownerType = instance.owner

        when (ownerType) {
            OwnerType.USER -> {
                val base = CommonEnvironment.getShelfPreference(OwnerType.USER)
                if (StorageUtil.isStorageAvailable(base) &&
                        StorageUtil.isWritable(base)) {
                    // The size check runs only for a single-book request; a batch goes straight to
                    // the download without it.
                    if (models.size == 1 && !ShelfUtil.enableToSaveToExternalPath(supported_image, content_size[0])) {
                        Logger2.trace()
                        val me = isSendDialogBroadcast(models[0])
                        mErrorDialog = android.support.v4.media.session.a_2.y(
                            this, 2131820669, getString(2131820876),
                            2131820625, me
                        )
                        return
                    }
                    // Both branches return, so a request is never routed to both external and
                    // internal storage.
                    startDownloadToExternal(ids, models, content_size, shelfKind)
                    return
                }
                // A user-owned shelf whose external storage is unavailable or not writable is
                // logged as an exception and reported with a dialog instead of downloading.
                Logger2.trace()
                val message = "external disk is not available!! savePath=" + base
                crashlyticsLogException(DataException(message, 2), null)

                val me = isSendDialogBroadcast(models[0])
                // Unlike the other error branches, this dialog is not kept in mErrorDialog.
                android.support.v4.media.session.a_2.y(
                    this, 2131820913, getString(2131820906),
                    2131820625, me
                )

                // If the first requested id is the sample shelf, its books are deleted from
                // storage, because they cannot be downloaded to the user location.
                if (mShelfInfo.getSampleShelfId() == ids[0]) {
                    val map = CommonEnvironment.getStorageDirectories(this)
                    for (model: BookTitleModel in models) {
                        BookDatabase.getInstance().deleteBook(model.contentsID, map)
                    }
                }
                return
            }
            else -> {
                // Every owner type other than USER saves to internal storage.
                if (models.size == 1 && !ShelfUtil.enableToSaveToInternalPath(supported_image, content_size[0])) {
                    val me = isSendDialogBroadcast(models[0])
                    mErrorDialog = android.support.v4.media.session.a_2.y(
                        this, 2131820669, getString(2131820670),
                        2131820625, me
                    )
                    return
                }
                startDownloadToInternal(ids, models, content_size, shelfKind)
                return
            }
        }
    }

    fun requestActionFromStore(isShowDialog: Boolean): Boolean {
        var isSigned = false
        // Runs only when a store origin is set, a pending request is flagged, and both the title
        // id and the volume number are known; otherwise it returns false.
        if (mPrimary != ShelfOrigin.NONE && isRequestAction && !(mTitleID == null || mVolNo == null)) {
            try {
                val bdao: BookDatabase = BookDatabase.getInstance()
                val currentFragment: BSFragment? = getCurFragment()
                if (currentFragment != null) {
                    var model: BookTitleModel?
                    if (mPrimary != ShelfOrigin.SAMPLE_SHELF &&
                            mPrimary != ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER &&
                            mPrimary != ShelfOrigin.RECOMMEND_FROM_VIEWER &&
                            mPrimary != ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER
                    ) {
                        if (isPrimaryFreeReading()) {
                            // A free-reading origin looks up the book only inside the free-reading
                            // shelf.
                            model = bdao.queryBookTitle(mTitleID!!, mVolNo!!, mShelfInfo.getFreeReadingShelfId(), false)
                        } else {
                            model = bdao.findTitle(mTitleID!!, mVolNo!!, false)
                            // A missing model, or one whose title id and volume number are both
                            // empty, counts as not found. A home shelf reached from the viewer
                            // then retries with the true flag, but only when the book matches the
                            // home shelf's cached recommended book.
                            if ((model == null || model.getTitleID() == "" && model.getVolNo() == "") &&
                                    mPrimary == ShelfOrigin.HOME_SHELF_FROM_VIEWER &&
                                    getCurFragment() is OblaVelMainFragment) {
                                val hs: OblaVelFragment = getCurFragment() as OblaVelMainFragment
                                if (hs.getCacheRecommendBook() != null &&
                                        mTitleID == hs.getCacheRecommendBook()?.getTitleID() &&
                                        mVolNo == hs.getCacheRecommendBook()?.getVolNo()) {
                                    model = bdao.findTitle(mTitleID!!, mVolNo!!, true)
                                }
                            }
                        }
                    } else {
                        model = bdao.findTitle(mTitleID!!, mVolNo!!, true)
                    }
                    if (model == null) {
                        Logger2.trace()
                        return false
                    }

                    mGroupActionFromStore = getGroupActionFromStore(mPrimary, model)
                    val alertStatus: Int
                    // With isShowDialog true, this call only checks which dialog to show and never
                    // opens the book; isSigned stays false.
                    if (isShowDialog) {
                        alertStatus = ShelfUtil.checkShowDialog(model, this)
                        isSigned = false
                    } else {
                        alertStatus = ShelfUtil.checkContents(model, this)
                        // An alert status of 1 from checkContents opens the book directly.
                        if (alertStatus == 1) {
                            isSigned = touchContents(model, null, false)
                        } else {
                            isSigned = false
                        }
                    }
                    // A status of 0 with the DEFAULT group action opens the book. The pending
                    // request is then cleared so it is not repeated.
                    if (alertStatus == 0) {
                        if (mGroupActionFromStore == GROUP_ACTION.DEFAULT) {
                            mIsDownloadFromViewerReq = true

                            // The last touchContents argument is true for sub-shelf fragments or
                            // free reading, and false otherwise.
                            if (!ShelfUtil.isSubShelfFragment(currentFragment) &&
                                    !isPrimaryFreeReading()) {
                                isSigned = touchContents(model, null, false)
                            } else {
                                isSigned = touchContents(model, null, true)
                            }
                            isRequestAction = false
                            return isSigned
                        }
                    } else if (alertStatus == 2) {
                        // A status of 2 drops the pending store request entirely, so later calls
                        // stop at the entry guard.
                        mPrimary = ShelfOrigin.NONE
                        mTitleID = null
                        mVolNo = null
                        mOpenDlContents = null
                    }
                    return isSigned
                }
            } catch (e: DatabaseException) {
                Logger2.trace()
                Logger2.logException(e)
            }
        }
        return isSigned
    }

    fun reqSetDownloadListener(contentsId: String?) {
        val listener = DownloadProgressListener()
        try {
            DownloadManager.addListener(contentsId, listener)
        } catch (e: DownloadException) {
            Logger2.logException(e)
        }
    }

    fun sendContentsAnalyticsTracker(shelfId: Int, model: BookTitleModel, place: ThumbnailView.THUMB_PLACE?) {
        val bundle = Bundle()
        // The analytics labels depend first on the visible fragment. Only when it is none of the
        // three listed screens does the shelf id decide. An unmatched id leaves content_type
        // unset.
        if (getCurFragment() is OblaVelMainFragment) {
            if (shelfId == ShelfInfo.getInstance().getRecommendShelfId()) {
                bundle.putString("content_type", "sample")
                bundle.putString("select_from_home", "recommend")
            } else if (shelfId == ShelfInfo.getInstance().getFreeReadingShelfId()) {
                bundle.putString("content_type", "free")
                // For free reading, "free_all" is recorded only when the store origin is not
                // FREE_READING itself.
                if (mPrimary != ShelfOrigin.FREE_READING) {
                    bundle.putString("select_from_home", "free_all")
                }
            } else {
                bundle.putString("content_type", "normal")
                if (place == ThumbnailView.THUMB_PLACE.RECENT_ADD) {
                    bundle.putString("select_from_home", "newbook")
                } else {
                    bundle.putString("select_from_home", "latest")
                }
            }
        } else if (getCurFragment() is RecentBookListScreen) {
            bundle.putString("content_type", "normal")
            bundle.putString("select_from_home", "latest")
        } else if (getCurFragment() is SearchShelfFragment) {
            bundle.putString("content_type", "normal")
        } else if (shelfId == ShelfInfo.getInstance().getDefaultShelfId()) {
            bundle.putString("content_type", "normal")
        } else if (shelfId == ShelfInfo.getInstance().getSampleShelfId()) {
            SampleShelfSettings.instance.update()
            bundle.putString("content_type", "sample")
        } else if (ShelfInfo.getInstance().existUserShelf(shelfId)) {
            bundle.putString("content_type", "normal")
        } else if (shelfId == ShelfInfo.getInstance().getFreeReadingShelfId()) {
            bundle.putString("content_type", "free")
            if (mPrimary != ShelfOrigin.FREE_READING) {
                bundle.putString("select_from_home", "free_all")
            }
        }
        val screenName = mFirebaseScreenName
        if (screenName != null) {
            bundle.putString("select_from_screen", screenName)
        }
        // The item id joins the title id and volume number with no separator; for example, title
        // "A1" with volume "02" gives "A1" + "02" = "A102".
        bundle.putString("item_id", model.getTitleID() + model.getVolNo())
        PreferenceEditor.putStringAndSendEvent(
            bundle, "view_type", if (model.getSupported() == "1") "download" else "browser",
            "select_content", bundle
        )
    }

    fun sendCurrentFragmentScreen() {
        AnalyticsTracker.getInstance().sendScreen(this, getCurFragment())
    }

    fun sendWebViewDwonloadCompleted(contentsId: String?) {
        val intent = Intent(
            com.google.android.gms.internal.measurement.a_2.r(this, StringBuilder(), "ActionShelfToWebViewDownload")
        )
        // Action code 7 reports completion and 5 reports a start; the receiver tells the two apart
        // by this extra.
        intent.putExtra("webview_download_action", 7)
        val bundle = Bundle()
        bundle.putString("contents_id", contentsId)
        intent.putExtras(bundle)
        sendBroadcast(intent)
        // Completion resets the tracked download id and type and the after-reading flag, so the
        // next download starts from a clean state.
        mWebViewDLId = null
        mWebViewDLType = 0
        mNativeAfterReading = false
    }

    fun sendWebViewDwonloadStarted(contentsId: String?, contentsSize: Long, resumeSize: Long) {
        val intent = Intent(
            com.google.android.gms.internal.measurement.a_2.r(this, StringBuilder(), "ActionShelfToWebViewDownload")
        )
        intent.putExtra("webview_download_action", 5)
        val bundle = Bundle()
        bundle.putString("contents_id", contentsId)
        bundle.putLong("contents_size", contentsSize)
        bundle.putLong("resume_size", resumeSize)
        intent.putExtras(bundle)
        sendBroadcast(intent)
    }

    override fun setBookmarkMarkerInfo(viewerBook: ViewerBook): Boolean {
        var result = false
        val bookmarkModel = mBookmarkModel
        if (bookmarkModel != null) {
            // Both the title id and the volume number must be non-null and equal to the viewer
            // book's before the pending bookmark is transferred.
            if (bookmarkModel.getTitleID() != null && bookmarkModel.getTitleID() == viewerBook.getTitleID() && bookmarkModel.getVolNo() != null && bookmarkModel.getVolNo() == viewerBook.getVolNo()) {
                viewerBook.bookmarkTransfer = TransferBookmarkModel(bookmarkModel)
                result = true
            }
            // The pending bookmark is consumed whether or not it matched, so it is never carried
            // over to a different book.
            mBookmarkModel = null
        }
        val markerModel = mMarkerModel
        if (markerModel != null) {
            if (markerModel.getTitleId() != null && markerModel.getTitleId() == viewerBook.getTitleID() && markerModel.getVolNo() != null && markerModel.getVolNo() == viewerBook.getVolNo()) {
                viewerBook.markerTransfer = TransferMarkerModel(markerModel)
                result = true
            }
            // The marker is cleared on the same terms as the bookmark; the result is true if
            // either was transferred.
            mMarkerModel = null
        }
        return result;
    }
}
