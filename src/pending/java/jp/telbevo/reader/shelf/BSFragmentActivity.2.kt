package jp.telbevo.reader.shelf

import app.storage.ShelfKind
import app.storage.BookDatabase
import app.storage.StoreApi
import app.dialog.CommonDialog
import app.dialog.EditTextDialog
import app.dialog.ViewDialog
import app.dialog.MessageDialog
import app.dialog.InformationDialog
import app.dialog.ListDialog
import app.dialog.LockScreenDialog
import app.dialog.DialogQueue
import app.display.AppPaths
import app.display.Logger2
import app.display.ServerConfig
import app.afterreading.ViewerAnimationListener
import app.startup.ShelfOrigin
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.prefs.DownloadSettings
import app.prefs.OwnerType
import app.format.EbookFormat
import app.dalvotor.DalvoTorScreen
import errors.ApiException
import errors.DatabaseException
import errors.ResponseException
import errors.ServerException
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import jp.telbevo.reader.control.helper.BookFileHelper
import java.io.File
import java.io.FilenameFilter
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.ResourceBundle
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.model.DownloadCompleteRecModel
import toast.ToastManager
import base.ActivityContext

open class BSFragmentActivity : ActivityContext(), OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {

    companion object {
        private var mPager: BSFragmentViewPager? = null
        private lateinit var resources: ResourceBundle
    }

    private var mAdapter: TitleFragmentAdapter? = null
    protected var mBinBFormatChangeConfirmDialog: CommonDialog? = null
    protected var mConfirmDialog: CommonDialog? = null
    protected var mEditCheckDialog: ViewDialog? = null
    protected var mEditDialog: EditTextDialog? = null
    protected var mErrorDialog: MessageDialog? = null
    protected var mInformationDialog: InformationDialog? = null
    protected var mListDialog: ListDialog? = null
    private var mPrimary: ShelfOrigin? = null
    private lateinit var mShelfInstance: BookDatabase
    private var mUiHandler: Handler? = null
    private var mCanStartViewer = true
    private var isScrolling = false
    private var mLockScreen: LockScreenDialog? = null
    private var mTitleID: String? = null
    private var mVolNo: String? = null
    private var mOrderGroup: String? = null
    private var mTopInTaskAction = false
    private var mOpenDlContents: String? = null
    private var mStartPushShelfId = 0
    private var mPushShelfIdfromDB = 0
    private lateinit var mFragmentStack: ArrayList<BSFragment>
    protected lateinit var mDownloads: ArrayList<DownloadInfo>
    protected var mDownloadTotalSize: Long = 0
    protected lateinit var mDownloadBooks: ArrayList<BookTitleModel>
    protected lateinit var mDownloadShelfId: ArrayList<Int>
    protected lateinit var mDownloadingFileSize: ArrayList<Long>
    private var mContentsAcquisition = false
    private var mKeyEnabled = false
    private var mTouchEnabled = false
    private var isStartForBrowserForDL = false
    private var isOpenContentsAfterEndSync = false
    private var isFirstGuidance = false
    protected var mArrayDialog: DialogQueue? = null
    private var mBookshelfActiveFlg = false
    private var isFormatChangeDialog = false
    private var isStartNextBook = false
    private var mNativeAfterReading = false
    private val isTopInTaskHandler: Runnable
    private val getContentsHandler: Runnable
    private var mPostNoticeDialogRunnable: Runnable? = null
    private var mPostVersionUpDialogRunnable: Runnable? = null
    private var mPostReleaseNoteDialogRunnable: Runnable? = null
    private var mPostSelectUseDataDialogRunnable: Runnable? = null

    enum class GROUP_ACTION {
        DEFAULT,
        OPEN,
        CLOSE,
        ANOTHER,
        ANOTHER_SHELF
    }

    /**
     * Pops one entry off the fragment manager's back stack and keeps mFragmentStack in step with
     * it. Returns false only when the back stack is empty or popping throws. It returns true even
     * when nothing could be reactivated.
     */
    private fun backFragmentToStack(activeType: Int): Boolean {
        val fragmentManager: FragmentManager = getSupportFragmentManager()
        if (fragmentManager.backStackEntryCount > 0) {
            try {
                fragmentManager.popBackStack()
                // mFragmentStack mirrors the back stack, so its last element is the fragment that
                // was just popped. It is told it is leaving before it is dropped from the list.
                if (mFragmentStack.size > 0) {
                    mFragmentStack[mFragmentStack.size - 1].onRemoveFragment()
                    mFragmentStack.removeAt(mFragmentStack.size - 1)
                    // If a stacked fragment is still underneath, it becomes active again.
                    // Otherwise focus goes back to the pager page that is currently selected.
                    if (mFragmentStack.size > 0) {
                        val fragment: BSFragment? = mFragmentStack[mFragmentStack.size - 1]
                        if (fragment != null) {
                            fragment.onActive(activeType)
                            return true
                        }
                    } else {
                        val adapter: BSFragmentPagerAdapter? = this.mAdapter
                        if (adapter != null) {
                            val pager: ViewPager? = BSFragmentActivity.mPager
                            if (pager != null) {
                                val item: Fragment = adapter.getItem(pager.currentItem)
                                if (item is BSFragment) {
                                    // type 2 is reported to the pager's fragment as type 5
                                    val resumeType = if (activeType == 2) 5 else activeType
                                    item.onActive(resumeType)
                                }
                            }
                        }
                    }
                }
                return true
            } catch (e: Exception) {
                Logger2.error(e)
                return false
            }
        }
        return false
    }

    /**
     * Refuses a second information dialog while one is already showing. Also refuses when a
     * sub-shelf fragment is in front.
     */
    private fun canShowInformationDialog(): Boolean {
        val informationDialog = this.mInformationDialog
        if (informationDialog != null && informationDialog.isShowing()) {
            return false
        }
        return !ShelfUtil.isSubShelfFragment(getCurFragment())
    }

    /**
     * Cancels every dialog that is currently showing, then clears all the references. A dialog
     * that is held but not showing is dropped without being cancelled.
     */
    private fun cancelDialog() {
        val errorDialog = this.mErrorDialog
        if (errorDialog != null && errorDialog.dialog.isShowing) {
            errorDialog.cancel()
            // The toast tagged with ShelfSyncTask's class name is withdrawn together with the
            // error dialog.
            ToastManager.getInstance().cancel(ShelfSyncTask::class.java.simpleName)
        }
        val confirmDialog = this.mConfirmDialog
        if (confirmDialog != null && confirmDialog.dialog.isShowing) {
            confirmDialog.cancel()
        }
        val listDialog = this.mListDialog
        if (listDialog != null && listDialog.dialog.isShowing) {
            val dialog: Dialog? = listDialog.dialog
            if (dialog != null) {
                dialog.cancel()
            }
        }
        val lockScreenDialog: Dialog? = this.mLockScreen
        if (lockScreenDialog != null && lockScreenDialog.isShowing) {
            lockScreenDialog.cancel()
        }
        val informationDialog = this.mInformationDialog
        if (informationDialog != null && informationDialog.isShowing()) {
            informationDialog.dialog.cancel()
        }
        val editTextDialog = this.mEditDialog
        if (editTextDialog != null && editTextDialog.dialog.isShowing) {
            editTextDialog.dialog.cancel()
        }
        val viewDialog = this.mEditCheckDialog
        if (viewDialog != null && viewDialog.dialog.isShowing) {
            viewDialog.dialog.cancel()
        }
        val dialogQueue = this.mArrayDialog
        // Only the head of the queue can be on screen, so only that one is cancelled. The rest of
        // the queue is discarded, unshown.
        if (dialogQueue != null && dialogQueue.isHeadShowing()) {
            val dialogs = dialogQueue.dialogs
            if (dialogs.size > 0 && dialogs[0] != null) {
                (dialogs[0] as AlertDialog).cancel()
            }
            dialogs.clear()
        }
        val formatChangeDialog = this.mBinBFormatChangeConfirmDialog
        if (formatChangeDialog != null && formatChangeDialog.dialog.isShowing) {
            formatChangeDialog.cancel()
        }
        this.mErrorDialog = null
        this.mConfirmDialog = null
        this.mListDialog = null
        this.mLockScreen = null
        this.mInformationDialog = null
        this.mEditDialog = null
        this.mEditCheckDialog = null
        this.mArrayDialog = null
        this.mBinBFormatChangeConfirmDialog = null
    }

    /**
     * Adds a download entry for contentsId unless one with the same id is already in mDownloads. A
     * duplicate id is ignored.
     */
    private fun checkDownloadInfo(contentsId: String, bookTitleModel: BookTitleModel, fileSize: Long) {
        val size = bookTitleModel.getSize().toInt()
        val contentsLength: Long? = bookTitleModel.getContentsLength()
        val titleID = bookTitleModel.getTitleID()
        // The expected size is the contents length when it is known and positive, otherwise
        // getSize(). Both are narrowed to Int, so values above Int.MAX_VALUE wrap.
        val downloadSize = if (contentsLength != null && contentsLength > 0L) contentsLength.toInt() else size
        // The duplicate check and the insert run under one lock on mDownloads. This stops two
        // callers from both missing the id and both adding it.
        synchronized(this.mDownloads) {
            val count = this.mDownloads.size
            var i = 0
            while (i < count) {
                val info = this.mDownloads[i]
                i++
                if (info.getContentsId() == contentsId) {
                    return
                }
            }
            setDownloadInfo(this.mDownloads, contentsId, downloadSize, fileSize, titleID)
        }
    }

    /**
     * Returns false when a confirmation dialog was shown, so the download waits for the user's
     * answer. Returns true when the download can go ahead at once.
     */
    private fun confirmDownload(bookTitleModel: BookTitleModel, shelfKind: ShelfKind): Boolean {
        if (isDisplayConfirmDownload(bookTitleModel)) {
            this.mConfirmDialog = android.support.v4.media.session.a_2.x(this, 2131821084,
                    String.format(getString(2131821086), bookTitleModel.getContentsName(), ShelfUtil.getUnit(bookTitleModel.getSize())),
                    2131820625, 2131820627, 2131820626,
                    confirmDownloadListener(this.mDownloadBooks, this.mDownloadShelfId, this.mDownloadTotalSize, this.mDownloadingFileSize, shelfKind),
                    confirmDownloadListener(this.mDownloadBooks, this.mDownloadShelfId, this.mDownloadTotalSize, this.mDownloadingFileSize, shelfKind),
                    confirmDownloadListener(this.mDownloadBooks, this.mDownloadShelfId, this.mDownloadTotalSize, this.mDownloadingFileSize, shelfKind),
                    true,
                    android.support.v4.media.session.a_2.M(isSendDialogBroadcast(bookTitleModel), 2131821086, bookTitleModel))
            return false
        }
        return true
    }

    /**
     * Handles the answer to the format-change dialog. which follows the AlertDialog button
     * constants: -2 is the negative button and -1 the positive one. Any other value only reopens
     * the thumbnail.
     */
    private fun confirmFormatChangeOnClick(which: Int, bookTitleModel: BookTitleModel, view: View?, shelfId: Int) {
        val formatUndefined = bookTitleModel.getCurrentFileFormatType() == EbookFormat.UNDEFINED
        // On the negative button, the pending open request is cleared and the book is set up to be
        // downloaded again from scratch.
        if (which == -2) {
            this.mPrimary = ShelfOrigin.NONE
            this.mTitleID = null
            this.mVolNo = null
            this.mOpenDlContents = null
            // An UNDEFINED current format means the sample file is the one in play. In that case
            // the full book file is left in place, and only the sample fields are reset further
            // down.
            if (!formatUndefined) {
                AppPaths.deleteBookFile(bookTitleModel, getApplicationContext())
            }
            // A database or server failure here is only logged. The redownload still goes ahead
            // using the in-memory model.
            try {
                BookDatabase.getInstance().loadTitleMap(bookTitleModel.getContentsID())
                bookTitleModel.setStatus(BookTitleModel.STATUS.STATUS_NORMAL)
            } catch (e: DatabaseException) {
                Logger2.error(e)
            } catch (e: ServerException) {
                Logger2.error(e)
            }
            if (!formatUndefined) {
                bookTitleModel.setFileRedownloadAlertStatus(1)
                bookTitleModel.setDownloadFileFormatType(EbookFormat.UNDEFINED)
                bookTitleModel.setDownloadFileLastModified(null)
            } else {
                bookTitleModel.setSampleFileRedownloadAlertStatus(1)
                bookTitleModel.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED)
                bookTitleModel.setSampleDownloadFileLastModified(null)
            }
            BookDatabase.getInstance().updateVolumeDownloadInfo(bookTitleModel)
            updateBookStatusShelfs(bookTitleModel.getContentsID())
            clickToDownload(bookTitleModel, shelfId, getDownloadPlaceToThumbView(view))
            val curFragment = getCurFragment()
            if (curFragment is DalvoTorScreen) {
                curFragment.closeDalvoTor()
            }
        } else {
            if (which == -1) {
                // The positive button only marks the alert as seen, for the full or the sample
                // file, so it is not asked again. The book then opens as it is.
                if (!formatUndefined) {
                    bookTitleModel.setFileRedownloadAlertStatus(1)
                } else {
                    bookTitleModel.setSampleFileRedownloadAlertStatus(1)
                }
                BookDatabase.getInstance().updateVolumeDownloadInfo(bookTitleModel)
            }
            onTouchThumbnail(bookTitleModel, view, shelfId)
        }
        // Reset on every path so that another format-change dialog can be shown later.
        this.isFormatChangeDialog = false
    }

    /**
     * Shows the next queued notification only for a correctly signed-in account. Otherwise the
     * queue is dropped. isFirstGuidance is cleared only once there is no queue left.
     */
    private fun continueTutorial() {
        val dialogQueue = this.mArrayDialog
        if (dialogQueue != null) {
            if (AccountInfo.instance.getAccountStatus() == AccountStatus.CORRECT_ACCOUNT) {
                showNotificationMessage(dialogQueue)
                return
            }
            this.mArrayDialog = null
            return
        }
        this.isFirstGuidance = false
    }

    private fun createReviewUrl(titleId: String, volNo: String): String {
        val protocol = BSFragmentActivity.resources.getString("protocolHttps").trim()
        val host = ServerConfig.getInstance().getStoreHost().trim()
        val separator = File.separator
        return protocol + "://" + host + separator + BSFragmentActivity.resources.getString("storeBuyURL").trim() + separator +
                BSFragmentActivity.resources.getString("buyURLTitle").trim() + separator + titleId + separator +
                BSFragmentActivity.resources.getString("buyURLVol").trim() + separator + volNo
    }

    /**
     * Deletes the plain files directly under filesDir that end in .lvf or .zbf. Directories are
     * skipped even when their names match.
     */
    private fun deleteXMDFTrash() {
        val filesDir = getFilesDir()
        if (filesDir.exists()) {
            val listFiles: Array<File>? = filesDir.listFiles(object : FilenameFilter {
                private val FILTER_KEYWORD_LVF = ".lvf"
                private val FILTER_KEYWORD_ZBF = ".zbf"

                override fun accept(dir: File, name: String): Boolean {
                    if (File(dir, name).isDirectory) {
                        return false
                    }
                    return name.endsWith(FILTER_KEYWORD_ZBF) || name.endsWith(FILTER_KEYWORD_LVF)
                }
            })
            // listFiles returns null when the directory cannot be read, so nothing is deleted in
            // that case.
            if (listFiles != null) {
                for (i in listFiles.indices) {
                    listFiles[i].delete()
                    listFiles[i].name
                    Logger2.debug()
                }
            }
        }
    }

    /**
     * Reports a completed download to the store, and only for DCF-DRM titles. For any other DRM
     * type, or when the title lookup fails, it returns null.
     */
    private fun downloadCompleteRecToServer(contentsId: String, downloadType: Int): DownloadCompleteRecModel? {
        Logger2.debug()
        var sampleFlag = 0
        var downloadCompleteRecModel: DownloadCompleteRecModel? = null
        var promoFlag = 0
        var bookTitle: BookTitleModelSmall? = null
        try {
            bookTitle = BookDatabase.getInstance().getBookTitle(contentsId)
            // downloadType 6 is sent as promo_flg=1. Every other type is sent as 0.
            promoFlag = if (downloadType == 6) 1 else 0
            bookTitle!!.getTitleID()
            bookTitle.getVolNo()
            val isInSampleShelf = BookDatabase.getInstance().isInSampleShelf(contentsId)
            val isInRecommendShelf = BookDatabase.getInstance().isInRecommendShelf(contentsId)
            // A title found in the sample shelf or the recommend shelf is reported with
            // sample_flg=1.
            if (isInSampleShelf || isInRecommendShelf) {
                sampleFlag = 1
            }
        } catch (e: DatabaseException) {
            Logger2.error(e)
        }
        Logger2.debug()
        try {
            val session = StoreApi.getSession()
            if (bookTitle != null && BookTitleModel.DRM.DCF == bookTitle.getDrm_type()) {
                val hashMap = HashMap<String, String>()
                hashMap["title_id"] = bookTitle.getTitleID()
                hashMap["vol_no"] = bookTitle.getVolNo()
                hashMap["read_type"] = "1"
                hashMap["sample_flg"] = sampleFlag.toString()
                hashMap["promo_flg"] = if (promoFlag == 0) "0" else "1"
                downloadCompleteRecModel = StoreApi.reportDownloadComplete(session, hashMap)
            }
            // A session error with an error response becomes a ResponseException. An error that
            // has no response falls through, and the result is returned anyway.
            if (session.hasError) {
                val errorResponse = session.errorResponse
                if (errorResponse != null) {
                    val errorMessage = errorResponse.getErrorMessage()
                    val responseException = ResponseException(errorMessage)
                    Logger2.error(responseException)
                    throw responseException
                }
            }
            return downloadCompleteRecModel
        } catch (e: ApiException) {
            Logger2.error(e)
            throw e
        } catch (e: IOException) {
            Logger2.error(e)
            throw ApiException(e)
        }
    }

    /**
     * Dispatches a dialog result that was relayed through a Bundle. The message id picks the
     * handler, and "alert_title_id" holds the button that was pressed.
     */
    private fun executeDialogListener(bundle: Bundle) {
        val messageId = bundle.getInt("alert_message_id")
        val buttonId = bundle.getInt("alert_title_id")
        if (messageId != 2131820825) {
            if (messageId == 2131821086) {
                // The neutral button (-3) turns off future download confirmations. The download
                // then starts just as it does for the other buttons.
                if (buttonId == -3) {
                    DownloadSettings.setDownloadDialogSkip(true)
                }
                requestDownload(this.mDownloadShelfId, this.mDownloadBooks, this.mDownloadTotalSize, this.mDownloadingFileSize, ShelfKind.SHELF)
                return
            }
        } else {
            val titleId = bundle.getString("contents_title_id")
            val volNo = bundle.getString("contents_vol_no")
            if (titleId != null && volNo != null) {
                var findTitle: BookTitleModel? = null
                try {
                    findTitle = this.mShelfInstance.findTitle(titleId, volNo, false)
                    // A title that is not on the normal shelf is looked up again by a broader
                    // query, but only when the account is not a correct account.
                    if (findTitle == null && AccountInfo.instance.getAccountStatus() != AccountStatus.CORRECT_ACCOUNT) {
                        findTitle = this.mShelfInstance.queryTitle(titleId, volNo, false, true)
                    }
                } catch (e: DatabaseException) {
                    Logger2.error(e)
                }
                if (findTitle != null) {
                    confirmFormatChangeOnClick(buttonId, findTitle, null, findTitle.getShelfID())
                }
            }
        }
    }

    private fun getDownloadingFileSize(bookTitleModel: BookTitleModel): Long {
        val settings = DownloadSettings.instance
        settings.load(this)
        if (settings.owner == OwnerType.USER) {
            return BookFileHelper.getInstance(getApplicationContext()).getUserFileSize(bookTitleModel)
        }
        return BookFileHelper.getInstance(getApplicationContext()).getGuestFileSize(bookTitleModel)
    }

    private fun getFragmentName(position: Int): String? {
        if (position == 0) {
            return "SampleShelf"
        }
        if (position == 1) {
            return "OblaVel"
        }
        if (position == 2) {
            return "BookShelf"
        }
        // Positions 0 to 2 are the fixed shelves. Any later page is named "UserShelf", except the
        // add-new-shelf page, which has no name.
        return if (getCurFragment() is AddNewShelfFragment) null else "UserShelf"
    }

    /**
     * Decides how group views react to a book opened from the store. When returning from the
     * viewer, or when there is no model, the result is DEFAULT.
     */
    private fun getGroupActionFromStore(shelfOrigin: ShelfOrigin?, bookTitleModel: BookTitleModel?): GROUP_ACTION {
        var groupAction = GROUP_ACTION.DEFAULT
        if (bookTitleModel != null && shelfOrigin != ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER && shelfOrigin != ShelfOrigin.HOME_SHELF_FROM_VIEWER
                && shelfOrigin != ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER && shelfOrigin != ShelfOrigin.GROUP_SHELF_FROM_VIEWER
                && shelfOrigin != ShelfOrigin.SEARCH_SHELF_STORE_FROM_VIEWER) {
            val settings = DownloadSettings.instance
            settings.load(this)
            var hasRelated: Boolean
            try {
                hasRelated = BookDatabase.getInstance().hasRelatedVolumes(bookTitleModel, settings.autoDownload)
            } catch (e: Exception) {
                e.message
                Logger2.warn()
                hasRelated = false
            }
            val curFragment = getCurFragment()
            // Inside a group view: the view stays (DEFAULT) only when it shows this book's own
            // shelf and title. Otherwise it switches to ANOTHER. It is CLOSE for the sample shelf
            // or for a book with no related volumes.
            if (curFragment != null && curFragment is GroupViewFragmentBase) {
                if (shelfOrigin != ShelfOrigin.SAMPLE_SHELF && hasRelated) {
                    try {
                        if (curFragment.getMyShelfID()
                                == BookDatabase.getInstance().findNormalShelfIdForVolume(bookTitleModel.getTitleID(), bookTitleModel.getVolNo())) {
                            val titleId = curFragment.getTitleId()
                            groupAction = if (titleId != null && titleId == bookTitleModel.getTitleID()) GROUP_ACTION.DEFAULT
                                    else GROUP_ACTION.ANOTHER
                        } else {
                            groupAction = GROUP_ACTION.ANOTHER
                        }
                    } catch (e: DatabaseException) {
                        groupAction = GROUP_ACTION.DEFAULT
                    }
                } else {
                    groupAction = GROUP_ACTION.CLOSE
                }
            } else if (curFragment != null) {
                // A current fragment outside the pager means the book belongs to another shelf.
                // That result is returned at once.
                if (!curFragment.isPager()) {
                    return GROUP_ACTION.ANOTHER_SHELF
                }
                groupAction = if (hasRelated) GROUP_ACTION.OPEN else GROUP_ACTION.DEFAULT
            }
        }
        return groupAction
    }

}
