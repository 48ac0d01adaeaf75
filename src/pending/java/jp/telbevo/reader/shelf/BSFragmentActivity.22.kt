package jp.telbevo.reader.shelf

import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import app.afterreading.ViewerAnimationListener
import app.storage.BookDatabase
import app.storage.CommonEnvironment
import app.storage.DownloadManager
import app.storage.ShelfKind
import app.display.AppPaths
import app.display.DeviceUtil
import app.display.Logger2
import app.display.StringUtil
import app.errors.ApiException
import app.errors.DatabaseException
import app.errors.DownloadException
import app.errors.ServerException
import app.errors.ServiceException
import app.startup.ShelfOrigin
import app.toast.ToastManager
import java.util.ArrayList
import jp.telbevo.reader.R
import jp.telbevo.reader.control.helper.BookFileHelper
import jp.telbevo.reader.model.BookTitleModel
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.model.DownloadCompleteRecModel

open class BSFragmentActivity : j.k(),
    OnPageMoveListener, ViewerAnimationListener, OnEventsFromFragmentListener {

    enum class MAX_CONTENTS_ERROR {
        GREATER_THAN_5000
    }

    // 本棚ロック認証リスナークラス
    inner class OpenContentsLockCertifiedListener : LockShelfListener {
        private var mIndex = 0

        constructor(p_index: Int) {
            mIndex = p_index
        }

        override fun onNotifySuccess() {
            // Shelf data is rebuilt and the shelf fragment shown while the device lock is held;
            // the follow-up action for mIndex runs after the lock is released.
            DeviceUtil.beginDeviceLock()

            restructShelfInfo()
            callUpdateShelfFragment()
            // 本棚に遷移する
            changeShelfFragment(1)
            DeviceUtil.endDeviceLock()

            // Indexes 0 and 1 only open contents, 2 also refreshes the shelf, and 3 downloads the
            // ordered group; any other index does nothing after the shelf switch.
            when (mIndex) {
                0, 1 ->

                    // コンテンツを表示する
                    startOpenContents()

                2 -> {
                    // コンテンツを表示する
                    startOpenContents()

                    refreshShelf()
                }

                3 -> {
                    // コンテンツをダウンロードする
                    callStartMultipleDownload(getOrderGroup())

                    // 古い変数情報をクリアする
                    setPrimary(ShelfOrigin.NONE)
                    clearOrderGroup()

                    refreshShelf()
                }
            }
        }

        override fun onNotifyCancel() {
            // On cancel only index 3 leaves pending state, the primary origin and order group,
            // which must be dropped so a later unlock does not reuse them.
            when (mIndex) {
                3 -> {
                    // 古い変数情報をクリアする
                    setPrimary(ShelfOrigin.NONE)
                    clearOrderGroup()
                }
            }
        }
    }

    // コンテンツ全削除用スレッドクラス
    inner class RemoveAllContentsThread : Thread() {
        internal var NON_EXCEPTION = 0
        internal var HAPPENED_EXCEPTION = 1
        internal var toastID = "BSFragmentActivity"

        override fun run() {
            // Any exception during reset or deletion maps to HAPPENED_EXCEPTION; the handler then
            // shows a write error instead of the completion toast.
            var errorCode = NON_EXCEPTION

            // 処理中メッセージを表示する
            ToastManager.getInstance().showWithId(
                this@BSFragmentActivity.getString(
                    R.string.la_remove_all_contents
                ), toastID, getShelfToastView()
            )
            try {
                // If interrupted before starting, the thread returns without messaging the
                // handler, so the progress toast is not cancelled and the screen is not unlocked
                // here.
                if (this.isInterrupted) {
                    return
                }

                // Download status is reset before files are removed, so a failure partway through
                // still leaves the records marked as not downloaded.
                BookDatabase.getInstance().resetDownloadStatus()
                // 本文データファイルを全て削除
                BookFileHelper.getInstance(this@BSFragmentActivity).removeAllContents()
                // ダウンロード途中のファイルを全て削除
                BookFileHelper.getInstance(this@BSFragmentActivity).removeAllDownloads()
            } catch (e: Exception) {
                errorCode = HAPPENED_EXCEPTION
            }

            val msg = Message()
            msg.what = errorCode
            removeAllContentsMessageHandler.sendMessage(msg)
        }


        // コンテンツ全削除のメッセージハンドラクラス
        private val removeAllContentsMessageHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // The progress toast is cancelled by the same id it was shown with, before the
                // result toast appears.
                ToastManager.getInstance().cancel(toastID)

                if (msg.what == HAPPENED_EXCEPTION) {
                    ToastManager.getInstance().show(
                        this@BSFragmentActivity.getString(R.string.la_error_db_not_write),
                        false,
                        2000
                    )
                } else {
                    ToastManager.getInstance().show(
                        this@BSFragmentActivity.getString(R.string.la_completed_download),
                        false,
                        2000
                    )
                }

                refreshShelf()
                // The screen is unlocked only after the shelf refresh, on both the error and
                // success paths.
                unlockScreen()
            }
        }
    }

    inner class RemoveFreeReadingThread(
        private val mHandler: Handler,
        private val mBook: BookTitleModel
    ) : Thread() {

        override fun run() {
            // The message is sent even when a database or server error was logged, so the handler
            // always clears this contents ID from the running threads.
            val message = Message.obtain()
            try {
                // A book with no purchase date has its storage prepared and shelf data updated
                // before the free reading entry is deleted.
                if (this.mBook.purchaseDate == null) {
                    AppPaths.prepareBookStorage(mBook, baseContext)
                    getShelfInstance().updateShelfData(this.mBook.contentsID)
                }
                getShelfInstance().deleteFreeReading(this.mBook.titleID, this.mBook.volNo!!)
            } catch (e: DatabaseException) {
                Logger2.logError(e)
            } catch (e: ServerException) {
                Logger2.logError(e)
            }

            mHandler.sendMessage(message)
        }
    }

    /** 試読ライブラリをダウンロード済みから削除するハンドラクラス  */
    inner class RemoveFreeReadingHandler(contentsID: String) : Handler() {

        private val mContentsID: String

        init {
            this.mContentsID = contentsID
        }

        override fun handleMessage(message: Message) {
            val threads = getRemoveFreeReadingThreads()
            // Removing this contents ID lets a new free reading removal start for the same book.
            threads?.remove(this.mContentsID)
        }
    }

    // 選択したコンテンツから削除用スレッドクラス
    inner class RemoveContentsThread(
        books: ArrayList<BookTitleModelSmall>,
        private val mIsRemoveThumb: Boolean
    ) : Thread() {
        private val mBooks: ArrayList<BookTitleModelSmall>

        init {
            // The list is copied so that later changes to the caller's list do not affect this
            // thread's iteration.
            this.mBooks = ArrayList(books)
        }

        override fun run() {

            val dirs = CommonEnvironment.getStorageDirectories(this@BSFragmentActivity)

            val it = this.mBooks.iterator()
            while (it.hasNext()) {
                // Interruption is checked before each book; returning early skips the completion
                // message to the remove handler.
                if (this.isInterrupted) {
                    return
                }

                val book = it.next()
                // ダウンローロード完了しているものが対象
                if (BookDatabase.getInstance()
                        .isStatusNormal(book.titleID, book.volNo)
                ) {
                    BookFileHelper.getInstance(this@BSFragmentActivity).removeAll(book.contentsID,
                        dirs!!
                    )
                    // A database error in the thumbnail step is swallowed, so the loop goes on to
                    // the next book.
                    if (mIsRemoveThumb) {
                        try {
                            // クラウドに本が残っていたらサムネイルも削除
                            if (BookDatabase.getInstance()
                                    .isKept(book.titleID, book.volNo)
                            ) {
                                BookFileHelper.getInstance(this@BSFragmentActivity)
                                BookFileHelper.deleteThumbnail(book.imageURL!!)
                            }
                        } catch (e: DatabaseException) {
                        }

                    }
                }
            }

            // Sent once after every book has been handled, and not sent when the loop was
            // interrupted.
            getRemoveContentsHandler().sendEmptyMessage(0)
        }
    }

    // 本のダウンロード完了をサーバーに通知するスレッドクラス
    inner class downloadCompleteRecThread(
        private var contentsId: String,
        private var shelfId: Int
    ) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {

            var model: DownloadCompleteRecModel? = null
            try {
                model = callDownloadCompleteRecToServer(contentsId, shelfId)
                // The log sequence is stored only when the server returned a non-empty value;
                // errors are logged and the task returns null.
                if (model != null && !StringUtil.isEmptyString(model!!.logSequence)) {

                    model!!.logSequence
                    Logger2.logInfo()
                    BookDatabase.getInstance()
                        .updateLogSequence(contentsId, model.logSequence)
                }
            } catch (e: ServiceException) {
                Logger2.logError(e)
            } catch (e: ApiException) {
                Logger2.logError(e)
            } catch (e: DatabaseException) {
                Logger2.logError(e)
            }

            return null
        }
    }

    // ダウンロードスレッド終了処理スレッドクラス
    inner class endDownloadThread(
        private var contentsID: String?,
        internal var downloadStartPlace: ShelfKind,
        private var shelfId: Int
    ) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void): Void? {
            var downloadInfo: DownloadInfo? = null
            var finishHandler: Handler? = null

            // The lock on mDownloads covers only the lookup; the finish handler is messaged
            // outside it, so the handler never runs while the list is held.
            synchronized(this@BSFragmentActivity.mDownloads) {
                val it = this@BSFragmentActivity.mDownloads.iterator()
                while (it.hasNext()) {
                    val info = it.next()
                    if (this.contentsID == info.contentsId) {
                        downloadInfo = info
                        finishHandler = info.finishHandler
                        break
                    }
                }

            }

            // When no entry in mDownloads matches contentsID, no finish message is sent, but the
            // listener is still removed below.
            if (finishHandler != null) {
                val msg = finishHandler!!.obtainMessage()
                val b = Bundle()
                b.putString("contents_id", this.contentsID)
                // The start place travels as its enum ordinal, so reordering ShelfKind changes
                // what receivers decode.
                b.putInt("download_start_place", this.downloadStartPlace.ordinal)
                b.putInt("download_shelf_id", this.shelfId)
                msg.data = b
                finishHandler!!.sendMessage(msg)
            }

            if(downloadInfo != null) {
                // The viewer shelf broadcast takes priority; the web view dialog is told only when
                // the viewer shelf does not need the notice.
                if (checkSendViewerShelf(downloadInfo!!.titleId) == true) {
                    // ダウンロード完了をコンテンツビューワー本棚ビューに通知を送る
                    val Viewer_ACTION = "ActionShelfToViewerShelf"
                    val intent =
                        Intent(this@BSFragmentActivity.packageName + Viewer_ACTION)
                    intent.putExtra(
                        "shelf_action",
                        5
                    )
                    val bundle = Bundle()
                    bundle.putString("contents_id", this.contentsID)
                    bundle.putInt("download_start_place", this.downloadStartPlace.ordinal)
                    bundle.putInt("download_shelf_id", this.shelfId)
                    intent.putExtras(bundle)
                    sendBroadcast(intent)
                }
                else if (checkSendWebViewDialog(getWebViewDLId(downloadInfo!!.contentsId, shelfId)) == true) {
                    sendWebViewDwonloadCompleted(this.contentsID!!)
                }
            }

            try {
                // The listener is removed on every path, even when no download entry was found.
                DownloadManager.removeListener(this.contentsID!!)
            } catch (e: DownloadException) {
                Logger2.logError(e)
            }

            return null
        }
    }

    enum class WEB_HELP {
        WEB_HELP_LICENSE,
        WEB_HELP_PRIVACY_POLICY,
        WEB_HELP_COOKIE_POLICY,
        WEB_HELP_CONTACT
    }

    // その他メニューリストのクリック処理用リスナー
    inner class otherMenuListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {

            // The indexes follow the order of the other menu list; other values are ignored.
            when (which) {
                0 // ヘルプ
                -> openHelp()

                1 // ライセンス
                -> showWebHelp(WEB_HELP.WEB_HELP_LICENSE)

                2 // プライバシーポリシー
                -> showWebHelp(WEB_HELP.WEB_HELP_PRIVACY_POLICY)
                3 -> showWebHelp(WEB_HELP.WEB_HELP_COOKIE_POLICY)

                4 // お問い合わせ
                -> showWebHelp(WEB_HELP.WEB_HELP_CONTACT)

                else -> {
                }
            }
        }
    }

    protected lateinit var mDownloadInstance: DownloadManager
    protected lateinit var mDownloads: ArrayList<DownloadInfo>


}
