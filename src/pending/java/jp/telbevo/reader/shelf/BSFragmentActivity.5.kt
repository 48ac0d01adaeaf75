package jp.telbevo.reader.shelf

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.afterreading.AfterReadingLauncher
import app.afterreading.LaunchSource
import app.afterreading.OpenSource
import app.afterreading.ViewerAnimationListener
import app.afterreading.ViewerTransitionType
import app.dialog.InformationDialog
import app.display.AppPaths
import app.display.Logger2
import app.display.StringUtil
import app.shelf2.SearchShelfFragment
import app.startup.ShelfOrigin
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DownloadManager
import app.storage.ShelfKind
import app.storage.SortOrder
import exception.DatabaseException
import exception.ServerException
import fenbevik.FenbeVikPage
import lanretro.LanreTroFragment
import oblavel.OblaVelMainFragment
import freebooklist.FreeBookListFragment
import base.ActivityContext
import jp.telbevo.reader.control.helper.BookFileHelper
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.model.UserPropertyModel
import jp.telbevo.reader.shelf.thumbnail.ThumbnailView
import toast.ToastManager
import dorneto.FreeReadBookSeeMoreScreen

open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener,
    OnEventsFromFragmentListener {

    private var mPrimary: ShelfOrigin? = null

    private var mIsDownloadFromViewerReq: Boolean = false

    private var mAdapter: TitleFragmentAdapter? = null

    private lateinit var mShelfInstance: BookDatabase

    private lateinit var mUiHandler: Handler

    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mOpenDlContents: String? = null

    private var mShelfInfo: ShelfInfo? = null

    protected lateinit var mDownloads: ArrayList<DownloadInfo>

    protected lateinit var mDownloadInstance: DownloadManager

    lateinit var mContentsHandler: Handler

    private var mExecuteContentsId: String? = null
    private var isRequestAction = false
    private var isStartForBrowserForDL = false

    private var isOpenContentsAfterEndSync = false

    private var mCouponFrom: LaunchSource? = null

    private var mSyncProgressHandler: Handler? = null
    private var mSyncProgressRunnable: Runnable? = null

    private var mRemoveFreeReadingThread: HashMap<String, RemoveFreeReadingThread>? = null

    protected var mInformationDialog: InformationDialog? = null

    private var mPostVersionUpDialogRunnable: Runnable? = null

    private var mPostReleaseNoteDialogRunnable: Runnable? = null

    private var mPostSelectUseDataDialogRunnable: Runnable? = null

    private var mPostUpdateDownLoadShelfIdRunnable: Runnable? = null

    private var mPostSocialShareDialogRunnable: Runnable? = null

    internal lateinit var DLhandler: Handler

    private var mRemoveContentsHandler: Handler? = null

    private fun onTouchThumbnail(model: BookTitleModel, view: View?, i1: Int) {
        val iDLStatus = model.status
        val id = getWebViewDLId(model.contentsID, i1)
        val bWebViewDL = isSendWebViewDialog(id)

        var urlFreeReadingContents: BookTitleModelSmall? = null

        // This lookup runs only for a pending outside request that still has both a title ID and a
        // volume number, and only when that request came from the download, sample or free-reading
        // shelf.
        if (isRequestAction && mTitleID != null && mVolNo != null) {
            if (mPrimary === ShelfOrigin.DOWNLOAD_SHELF || mPrimary === ShelfOrigin.SAMPLE_SHELF
                || mPrimary === ShelfOrigin.FREE_READING
            ) {
                // Look up the contents requested from outside before handling the touch
                try {
                    urlFreeReadingContents = if (isPrimaryFreeReading()) {
                        mShelfInstance.getFreeReadingBook(mTitleID!!, mVolNo!!, false, true)
                    } else {
                        val bSample = mPrimary === ShelfOrigin.SAMPLE_SHELF
                        val ret = mShelfInstance.findBook(mTitleID!!, mVolNo!!, bSample)
                        // The sample shelf has no row here when the request came in for shelf 2,
                        // so the lookup falls back to the general title model for that shelf.
                        if (ret == null && bSample && i1 == 2) {
                            mShelfInstance.getBookTitleModel(mTitleID!!, mVolNo!!, i1, false)
                        } else {
                            ret
                        }
                    }
                } catch (e: DatabaseException) {
                    Logger2.error(e)
                }
                // A record that exists but has an empty contents ID cannot be opened, so the touch
                // ends with a toast and the status handling below is skipped.
                if (urlFreeReadingContents != null && StringUtil.isEmpty(urlFreeReadingContents.contentsID)) {
                    ToastManager.getInstance().show(getString(2131821000), false, 2000)
                    return
                }
            }
        }

        when (iDLStatus) {
            BookTitleModel.STATUS.STATUS_NORMAL -> {
                if (model.supported == "0") {
                    // BinBコンテンツ
                    val launcher = AfterReadingLauncher(model, this)
                    val transitionType = if (view != null) ViewerTransitionType.TOUCH
                    else if (mPrimary === ShelfOrigin.DOWNLOAD_SHELF) ViewerTransitionType.STORE
                    else ViewerTransitionType.NONE
                    val place = if (view is ThumbnailView) view.place else ThumbnailView.THUMB_PLACE.SHELF
                    sendContentsAnalyticsTracker(i1, model, place)
                    if (canShowInformationDialog() && shouldShowDotBookViewerChangeInfo(model)) {
                        mInformationDialog = InformationDialog(this, 2131821261,
                            2131821260, 2131820625,
                            ActivityBookClickListener(i1, view, transitionType, launcher, model, this),
                            false, true)
                    } else {
                        tryOpenOrUpdateBinBContents(launcher, model, i1, view, transitionType)
                    }

                    eventFirstUserStore()
                    eventLoginUserStore()

                } else {
                    // `&&` binds tighter than `||`, so a pending WebView download alone is enough
                    // to take this branch, even with no looked-up contents.
                    if (urlFreeReadingContents != null
                        && urlFreeReadingContents.contentsID == model.contentsID || bWebViewDL) {
                        mOpenDlContents = model.contentsID
                        mTitleID = null
                        mVolNo = null
                        // The request is consumed here, so a later touch is treated as a plain
                        // shelf touch and no longer as this request.
                        mPrimary = ShelfOrigin.NONE
                    } else if (mOpenDlContents != null && mOpenDlContents == model.contentsID) {
                        mOpenDlContents = null
                    }

                    // The first-user and login events fire only for touches on the sample shelf.
                    if (i1 == mShelfInfo!!.sampleShelfId) {
                        eventFirstUserContents(model)
                        eventLoginUserContents(model)
                    }
                    // download
                    val downloadPlace = getDownloadPlaceToThumbView(view)
                    clickToDownload(model, i1, downloadPlace)
                }
            }

            // A resume status with no live download restarts the download. If that contents is
            // already downloading, the touch stops it instead.
            BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME -> if (!DownloadManager.isDownloading(model.contentsID)) {
                if (urlFreeReadingContents != null
                    && urlFreeReadingContents.contentsID == model.contentsID || bWebViewDL) {
                    mOpenDlContents = model.contentsID
                    mTitleID = null
                    mVolNo = null
                    mPrimary = ShelfOrigin.NONE
                } else if (mOpenDlContents != null && mOpenDlContents == model.contentsID) {
                    mOpenDlContents = null
                }

                // download
                clickToDownload(model, i1, getDownloadPlaceToThumbView(view))
            } else {
                // A touch on the contents an outside request is waiting for only records it for
                // opening. It never stops that download.
                if (urlFreeReadingContents != null && urlFreeReadingContents.contentsID == model.contentsID) {
                    mOpenDlContents = model.contentsID

                    mTitleID = null
                    mVolNo = null
                    mPrimary = ShelfOrigin.NONE
                } else {
                    stopDownload(model)
                    val curFragment = getCurFragment()
                    // The place defaults to the main shelf and is refined only for sub-shelves and
                    // the home shelf.
                    var placeFrom = ShelfKind.SHELF
                    if (ShelfUtil.isSubShelfFragment(curFragment)) {
                        placeFrom = ShelfKind.SUBSHELF
                    } else if (curFragment is OblaVelMainFragment) {
                        placeFrom = getDownloadPlaceToThumbView(view)
                    }
                    // What 3 asks DLhandler to handle the stopped model. arg1 carries the
                    // ShelfKind ordinal, so reordering that enum changes what the receiver reads.
                    val msg = DLhandler.obtainMessage(3, model)
                    msg.arg1 = placeFrom.ordinal
                    DLhandler.sendMessage(msg)
                }
            }

            BookTitleModel.STATUS.STATUS_DOWNLOADING -> {

                if (urlFreeReadingContents != null && urlFreeReadingContents.contentsID == model.contentsID) {
                    mOpenDlContents = model.contentsID

                    mTitleID = null
                    mVolNo = null
                    mPrimary = ShelfOrigin.NONE
                } else {
                    // download stop
                    stopDownload(model)
                }
            }

            BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE -> {
                mIsDownloadFromViewerReq = false
                // A search-shelf touch with no pending origin opens the viewer at once and skips
                // the origin routing below.
                if (getCurFragment() is SearchShelfFragment && mPrimary === ShelfOrigin.NONE) {
                    execViewer(model, view, i1, OpenSource.NONE)
                    return
                }

                // Every request-driven origin, including the returns from the viewer, goes through
                // the store path. Only plain shelf touches reach the else branch with a bookshelf
                // coupon source.
                if (mPrimary === ShelfOrigin.DOWNLOAD_SHELF
                    || mPrimary === ShelfOrigin.SAMPLE_SHELF
                    || isPrimaryFreeReading()
                    || mPrimary === ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER
                    || mPrimary === ShelfOrigin.HOME_SHELF_FROM_VIEWER
                    || mPrimary === ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER
                    || mPrimary === ShelfOrigin.GROUP_SHELF_FROM_VIEWER
                    || mPrimary === ShelfOrigin.RECOMMEND_FROM_VIEWER
                    || mPrimary === ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER) {
                    openViewerFromStore(model, view, i1)

                    // Of the viewer-return origins, only the home shelf is rebuilt after opening.
                    if (mPrimary === ShelfOrigin.HOME_SHELF_FROM_VIEWER) {
                        restructShelfFragment(true)
                    }
                } else {
                    mCouponFrom = LaunchSource.FROM_BOOKSHELF
                    execViewer(model, view, i1, OpenSource.TOUCH)
                }
            }
        }
    }

    private fun openContentsFromBrowser() {
        isStartForBrowserForDL = true
        // The flag is set before branching, so it stays true even when neither branch runs. The
        // sample shelf defers opening to a posted runnable.
        if (mPrimary === ShelfOrigin.SAMPLE_SHELF) {
            mContentsHandler.post(ActivityDispatchRunnable(this, 14))
        } else if (mPrimary === ShelfOrigin.DOWNLOAD_SHELF
            && !isOpenContentsAfterEndSync) {
            isOpenContentsAfterEndSync = false

            // If the lookup fails, -1 is passed on and existUserShelf decides what an unknown
            // shelf means.
            var shelfID = -1
            try {
                shelfID = mShelfInstance.getShelfId(mTitleID!!, mVolNo!!)
            } catch (e: DatabaseException) {
                e.printStackTrace()
            }

            // A shelf the user does not own asks for certification before anything is opened.
            if (!mShelfInfo!!.existUserShelf(shelfID)) {
                showLockCertifiedDialog(1)
            } else {
                startOpenContents()
            }
        }
    }

    private fun openContentsFromLocalPush(i1: Int) {
        if (mTitleID != null && mVolNo != null) {
            // Leaving edit mode first keeps the opened contents from landing on a shelf that is
            // still selecting items.
            if (getCurFragment() is AbstractBSBaseFragment) {
                val curFragment = getCurFragment() as AbstractBSBaseFragment
                if (curFragment.isEdit) {
                    curFragment.changeEditMode(false)
                    if (curFragment is AbstractBSMainFragment) {
                        curFragment.hideSelectBar()
                    }
                }
            }

            // This clears any pending open-after-sync, so this push path opens the contents
            // itself.
            isOpenContentsAfterEndSync = false
            val shelfInfo = ShelfInfo.getInstance()

            var isDownloaded = false
            try {
                // On a database error the book counts as not downloaded.
                isDownloaded = BookDatabase.getInstance().existsBook(i1, mTitleID!!, mVolNo!!)
            } catch (e: DatabaseException) {
            }

            var shelfID = i1
            // Ordinary shelves resolve the book's real shelf ID and go through the lock check.
            // Recommend, free-reading and sample pushes are routed below instead.
            if (i1 != shelfInfo.recommendShelfId && i1 != shelfInfo.freeReadingShelfId
                && i1 != shelfInfo.sampleShelfId) {

                if (i1 != shelfInfo.sampleShelfId) {
                    try {
                        shelfID = BookDatabase.getInstance().getShelfId(mTitleID!!, mVolNo!!)
                    } catch (e: DatabaseException) {
                        Logger2.error(e)
                    }

                } else {
                    if (!isDownloaded) {
                        RemoveAllStackedFragment()
                        moveDownLoadShelf()
                        ToastManager.getInstance().show(getString(2131821000), false, 4000)
                        return
                    }

                    shelfID = i1
                }

                if (!mShelfInfo!!.checkLockShelf(shelfID)) {
                    showLockCertifiedDialog(1)
                } else if (!startOpenContents()) {
                    initStartAnimation()
                }
            } else {
                // Inside a search shelf the screen is left as it is, and the stacked fragments are
                // only marked for refresh.
                if (getCurFragment() !is SearchShelfFragment) {
                    var animation = 4
                    if (i1 == shelfInfo.sampleShelfId) {
                        RemoveAllStackedFragment()
                        changeShelfFragment(0)
                        getCurFragment().onActive(4)
                        updateShelfRequest(shelfInfo.sampleShelfId)
                    } else {
                        if (i1 == shelfInfo.freeReadingShelfId) {
                            // When a free-reading screen is already showing, the stack is kept and
                            // only the animation changes.
                            if (getCurFragment() is LanreTroFragment
                                || getCurFragment() is FreeBookListFragment
                                || getCurFragment() is FreeReadBookSeeMoreScreen) {
                                animation = 2
                            }
                        } else {
                            RemoveAllStackedFragment()
                            if (getCurFragment() !is OblaVelMainFragment) {
                                changeShelfFragment(1)
                            }
                            if (i1 == shelfInfo.freeReadingShelfId && isDownloaded) {
                                openFreeBookHistoryFragment()
                            }
                        }

                        getCurFragment().onActive(animation)
                    }
                } else {
                    setNeedRefreshShelfForStackFragment(true)
                }

                // A free-reading push for a book that is not stored ends with a toast after the
                // navigation above.
                if (i1 == shelfInfo.freeReadingShelfId && !isDownloaded) {
                    ToastManager.getInstance().show(getString(2131821000), false, 4000)
                    return
                }

                try {
                    var model: BookTitleModel
                    // Shelf 2 is looked up as shelf 3
                    val fakeShelfId = if (i1 == 2) 3 else i1
                    model = BookDatabase.getInstance().getBookTitleModel(mTitleID!!, mVolNo!!, fakeShelfId, false)

                    // If shelf 2 or 3 has no valid model but the book is stored, the sample is
                    // copied first and the lookup is retried with the original shelf ID.
                    if (i1 == 2 || i1 == 3) {
                        if (!model.isValid && isDownloaded) {
                            postCopySampleShelf(mTitleID!!, mVolNo!!)
                            model = BookDatabase.getInstance().getBookTitleModel(mTitleID!!, mVolNo!!, i1, false)
                        }

                        if (model.isValid) {
                            isRequestAction = true
                            touchContents(model, null, true)
                            return
                        }

                    } else if (i1 == 6) {
                        // Shelf 6 clears the book flag and marks the touch as a browser download
                        // request before it opens.
                        if (model.isValid) {
                            mShelfInstance.setBookFlag(mTitleID!!, mVolNo!!, false)
                            isRequestAction = true
                            isStartForBrowserForDL = true
                            touchContents(model, null, true)
                            return
                        }
                    }

                } catch (e: DatabaseException) {
                    Logger2.error(e)
                }

                // This toast is reached whenever no valid model was opened, including after a
                // database error.
                ToastManager.getInstance().show(getString(2131821000), false, 4000)
            }
        }
    }

    /**
     * This worker deletes the local files and updates the shelf only for books without a purchase
     * date. The free-reading record is removed either way.
     */
    inner class RemoveFreeReadingThread(private val mHandler: Handler, private val mBook: BookTitleModel) : Thread() {

        override fun run() {
            val msg = Message.obtain()

            try {
                if (mBook.purchaseDate == null) {
                    AppPaths.removeBookFiles(mBook, baseContext)
                    mShelfInstance.updateShelfData(mBook.contentsID)
                }
                mShelfInstance.deleteFreeReading(mBook.titleID, mBook.volNo)
            } catch (t: DatabaseException) {
                Logger2.error(t)
            } catch (t: ServerException) {
                Logger2.error(t)
            }

            // The message is sent even after a failure, so the handler always drops this worker
            // from the map.
            mHandler.sendMessage(msg)
        }
    }

    /**
     * This handler is bound to the looper of the thread that builds it. It removes the worker
     * entry keyed by its contents ID.
     */
    inner class RemoveFreeReadingHandler(private val mContentsID: String?) : Handler() {

        override fun handleMessage(msg: Message) {
            if (mRemoveFreeReadingThread != null) {
                mRemoveFreeReadingThread!!.remove(mContentsID)
            }
        }
    }

    private fun postSocialShareDialog(userPropertyModel: UserPropertyModel) {
        mPostSocialShareDialogRunnable = ShelfDispatchRunnable(2, this, userPropertyModel)
        mUiHandler.post(mPostSocialShareDialogRunnable!!)
    }

    private fun postUpdateDownLoadShelfId() {
        mPostUpdateDownLoadShelfIdRunnable = ActivityDispatchRunnable(this, 1)
        mUiHandler.post(mPostUpdateDownLoadShelfIdRunnable!!)
    }

    // Clears the InputMethodManager fields that still hold views of this activity
    private fun reflectionInputMethodManager() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                val declaredFields = imm.javaClass.declaredFields
                for (field in declaredFields) {
                    if (!field.isAccessible) {
                        field.isAccessible = true
                    }
                    val obj = field.get(imm)
                    if (obj != null && obj is View) {
                        if (obj.context === this) {
                            field.set(imm, null)
                        } else {
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.error(e)
        }

    }

    private fun refreshShelfAfterViewerEnd() {
        refreshDataShelf()
        updateRecentBookListAfterViewer()
        updateHomeBooks(1)
        updateHomeBooks(2)
        updateHomeBooks(3)
        val curFragment = getCurFragment()
        // Only the current fragment is refreshed. A search shelf refreshes only when it is sorted
        // by download size.
        if (curFragment != null && curFragment is GroupViewFragmentBase) {
            curFragment.refreshAfterViewerEnd()
        } else if (curFragment != null && curFragment is SearchShelfFragment
            && curFragment.sortOrder === SortOrder.ORDER_BY_DL_SIZE) {
            curFragment.onRefreshDataEndViewer()
        } else if (curFragment != null && curFragment is FenbeVikPage) {
            curFragment.onRefreshDataEndViewer()
        }
    }

    /**
     * The current home fragment is used first. Otherwise the adapter is scanned, and only the
     * first home fragment found is released.
     */
    private fun releaseCacheRecommendBook() {
        if (getCurFragment() != null && getCurFragment() is OblaVelMainFragment) {
            (getCurFragment() as OblaVelMainFragment).releaseCacheRecommendBook()
        } else {
            if (mAdapter == null) {
                return
            }

            val count = mAdapter!!.count
            if (count > 0) {
                for (i1 in 0 until count) {
                    val fragment = mAdapter!!.getItem(i1) as BSFragment
                    if (fragment is OblaVelMainFragment) {
                        fragment.releaseCacheRecommendBook()
                        break
                    }
                }
            }
        }
    }

    /**
     * Item listeners are detached before the fragment array is emptied and dropped, while the
     * fragments can still be reached through it.
     */
    private fun releaseReferences() {
        mShelfInfo = null
        CommonEnvironment.activity = null
        if (mAdapter != null && mAdapter!!.getFlagmentArray() != null) {
            val size = mAdapter!!.getFlagmentArray()!!.size
            for (i in 0 until size) {
                val mShelfFragmentList = mAdapter!!.getFlagmentArray()!!.get(i) as ShelfFragmentList
                val fragment = mShelfFragmentList.fragment
                if (fragment is AbstractBSMainFragment) {
                    val grid = fragment.grid
                    if (grid != null) {
                        grid.setOnItemClickListener(null)
                    }
                    val list = fragment.list
                    if (list != null) {
                        list.setOnItemLongClickListener(null)
                        list.setOnItemClickListener(null)
                    }
                }
            }
            mAdapter?.getFlagmentArray()?.clear()
            mAdapter!!.setFlagmentArray(null)
        }
        reflectionInputMethodManager()
        val fileHelper = BookFileHelper.instance
        // The shared helper is cleared only when it belongs to this activity, so a helper owned by
        // another context is left in place.
        if (fileHelper != null && fileHelper.context === this) {
            fileHelper.context = null
            BookFileHelper.instance = null
        }
        System.gc()
    }

    private fun removeDownloadInfo(contentsId: String?) {
        // A null or empty ID does nothing. Database and server failures only print a trace, and
        // the list entry is still removed.
        if (!StringUtil.isEmpty(contentsId)) {
            try {
                BookDatabase.getInstance().removeSampleContents(contentsId)
            } catch (e: DatabaseException) {
                e.printStackTrace()
            } catch (e: ServerException) {
                e.printStackTrace()
            }
            // Access to mDownloads is synchronized, and the loop breaks right after the removal,
            // so it never advances the iterator over the changed list. Only the first matching
            // entry is removed.
            synchronized(mDownloads) {
                for (info in mDownloads) {
                    if (contentsId == info.contentsId) {
                        mDownloads.remove(info)
                        break
                    }
                }
            }
        }
    }

    private fun removeFreeReadingContents(book: BookTitleModel) {
        val contentsID = book.contentsID
        val handler = RemoveFreeReadingHandler(contentsID)
        val thread = RemoveFreeReadingThread(handler, book)
        // The map must already exist. The worker is registered before it starts, so its completion
        // message can always find the entry to remove.
        mRemoveFreeReadingThread!!.put(contentsID, thread)
        thread.start()
    }

    private fun removeSyncProgress() {
        // Pending progress callbacks are cancelled only when both parts exist. Both are nulled
        // either way, so a repeated call does nothing.
        if (mSyncProgressHandler != null && mSyncProgressRunnable != null) {
            mSyncProgressHandler!!.removeCallbacks(mSyncProgressRunnable!!)
        }
        mSyncProgressHandler = null
        mSyncProgressRunnable = null
    }

    private fun resetAnimateContentsId() {
        // The ID is reset to an empty string, not null, so callers comparing against it still get
        // a non-null value.
        mExecuteContentsId = ""
    }
}
