/*
 * Routes Android Handler messages for several unrelated screens through one class. The type fixed
 * at construction picks a branch, and each branch casts target to the object it drives and then
 * switches on msg.what. The branches cover account-error redirects, a sync progress dialog,
 * clearing a download thread, font list results, opening a book in the web viewer, bookmark and
 * marker sync results, bookmark list refreshes and dialog button clicks. The sync-result branch
 * (type 6) replies by posting what codes 1003, 1013 and 1021 to PageLoader's fragmentListener,
 * which are the codes the list branch (type 7) consumes. Each message runs on the thread of the
 * handler's looper.
 */
package app.storage

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import app.afterreading.AfterReadingLauncher
import app.bookmark.BookmarkPollingThread
import app.bookmark.SyncControl
import app.helper.PreferenceEditor
import app.error.DatabaseException
import app.dialog.DownloadDialogFragment
import app.dialog.SyncProgressDialog
import app.display.Logger2
import app.download.FontDownloadController
import app.prefs.ReadingHistory
import toast.ui.ToastManager
import app.bookmark2.BookmarkMarkerController
import app.bookmark2.PageLoader
import io.buffer.ReadStateTracker
import java.lang.ref.WeakReference
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.model.BookmarkModel
import jp.telbevo.reader.model.MarkerModel
import jp.telbevo.reader.model.ReadingBookModel
import jp.telbevo.reader.service.common.FailureReason
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import jp.telbevo.reader.util.web.WebViewUtil

/**
 * Dispatches every message on the value of type fixed at construction, and casts target to the one
 * class that type expects. A handler built with the wrong target class fails with a
 * ClassCastException on its first message, not at construction. Type 3 was the preference
 * fragment's own bind handler (androidx.preference, built by nothing in this tree; the library in
 * the pom keeps it).
 */
class ActionMessageHandler : Handler {
    /**
     * Branch selector that never changes. Values without their own case, including the default 8,
     * fall to the last branch, which handles dialog button and dismiss messages.
     */
    val type: Int
    /**
     * Object the chosen branch acts on. For button messages in the last branch it must be a
     * WeakReference to the dialog.
     */
    var target: Any? = null

    /**
     * Like Handler(), this binds to the calling thread's looper, so that thread must have one.
     * Target stays null, so only what 1 dismissals, which do not read target, can work on this
     * handler.
     */
    constructor() {
        type = 8
    }

    /**
     * Binds to the calling thread's looper, the same as the no-argument constructor.
     */
    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }

    /**
     * Delivers messages on the given looper's thread, whatever thread builds the handler.
     */
    constructor(target: Any?, looper: Looper, type: Int) : super(looper) {
        this.type = type
        this.target = target
    }

    override fun handleMessage(msg: Message) {
        when (this.type) {
            0 -> {
                // Type 0: the AccessErrorHandler's errorCode decides where the user is sent.
                val errorHandler = this.target as AccessErrorHandler
                when (msg.what) {
                    0 -> {
                        // For what 0, the listed codes open account settings and 10005 opens
                        // registration. Both paths reset state and rebuild the shelf. Any other
                        // code does nothing.
                        when (errorHandler.errorCode) {
                            30000,
                            21001,
                            10010,
                            10600,
                            10602,
                            10603,
                            10605 -> {
                                // Takes the activity from MainApplication, while the other paths
                                // use CommonEnvironment. Navigation happens only when the activity
                                // is a BSFragmentActivity, but resetState and restructureShelf run
                                // either way.
                                val activity = MainApplication.currentActivity
                                errorHandler.context = activity.applicationContext
                                if (activity is BSFragmentActivity) {
                                    activity.startActivitySettingAccount()
                                }
                                AccessErrorHandler.resetState()
                                AccessErrorHandler.restructureShelf()
                                return
                            }
                            10005 -> {
                                val activity2 = CommonEnvironment.activity
                                errorHandler.context = activity2.applicationContext
                                if (activity2 is BSFragmentActivity) {
                                    activity2.startActivityRegisterAccount()
                                }
                                AccessErrorHandler.resetState()
                                AccessErrorHandler.restructureShelf()
                                return
                            }
                        }
                    }
                    // Writes error_need_login to the shelf preferences before opening settings
                    // with true, then unlocks the screen and force-hides any toast. The flag is
                    // written even when the activity is not a BSFragmentActivity.
                    1 -> {
                        val activity3 = CommonEnvironment.activity
                        errorHandler.context = activity3.applicationContext
                        AccessErrorHandler.resetState()
                        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "error_need_login", true, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE)
                        if (activity3 is BSFragmentActivity) {
                            activity3.startActivitySettingAccount(true)
                            activity3.unlockScreen()
                        }
                        ToastManager.getInstance().forceHide()
                        return
                    }
                    else -> super.handleMessage(msg)
                }
                return
            }
            1 -> {
                // Type 1: what 0 refreshes the count and percent labels from the dialog's progress
                // bar. What 1 sets the message label from a String in obj, and any other what is
                // ignored.
                val progressDialog = this.target as SyncProgressDialog
                // The base Handler.handleMessage does nothing, so this call has no effect on the
                // dialog.
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        // Holds the bar's current progress, read back rather than taken from the
                        // message. For example, progress 25 with max 200 gives the count text
                        // format(25, 200).
                        var incrementProgressBy = progressDialog.progressBar.progress
                        val max = progressDialog.progressBar.max
                        if (progressDialog.progressFormat != null) {
                            val format = progressDialog.progressFormat
                            progressDialog.progressText!!.text = format!!.format(incrementProgressBy, max)
                        } else {
                            progressDialog.progressText!!.text = ""
                        }
                        if (progressDialog.progressPercentFormat != null) {
                            // Passed as a fraction, not a percentage: 25 of 200 gives 0.125.
                            // Double division with max 0 yields NaN or infinity rather than
                            // throwing.
                            val percent = (incrementProgressBy.toDouble() / max.toDouble()).toDouble()
                            val tmp = SpannableString(progressDialog.progressPercentFormat!!.format(percent))
                            // Bolds the entire formatted percent string.
                            tmp.setSpan(StyleSpan(Typeface.BOLD), 0, tmp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            progressDialog.percentText!!.text = tmp
                            return
                        }
                        progressDialog.percentText!!.text = ""
                        return
                    }
                    1 -> {
                        progressDialog.message!!.text = msg.obj as String?
                        return
                    }
                    else -> return
                }
            }
            2 -> {
                // Type 2: any message, whatever its what, drops the dialog's reference to its
                // download thread.
                val downloadDialog = this.target as DownloadDialogFragment
                if (downloadDialog.downloadThread != null) {
                    downloadDialog.downloadThread = null
                }
                return
            }
            4 -> {
                val b = msg.what
                Logger2.trace()
                // Type 4: what 0 means the controller's font list is ready. Any other what, or
                // applyItems returning false, reports a FailureReason with reason 0.
                val loaderA = this.target as FontDownloadController
                if (msg.what == 0) {
                    Logger2.trace()
                    // The element type is not checked, and a null fonts value goes straight to
                    // applyItems.
                    val list = loaderA.fonts as ArrayList<*>?
                    if (!loaderA.applyItems(list)) {
                        val err = FailureReason()
                        err.setReason(0)
                        FontDownloadController.showFailure(loaderA, err)
                        return
                    }
                    return
                }
                val e = FailureReason()
                e.setReason(0)
                FontDownloadController.showFailure(loaderA, e)
                return
            }
            5 -> {
                // Type 5: what 1 reports a failure to open the book. Every other what opens the
                // web viewer, then updates the reading history, the viewer flag and the read flag.
                val afterReadingLauncher = this.target as AfterReadingLauncher
                val titleModel = afterReadingLauncher.bookModel
                val context = afterReadingLauncher.context
                val messageID = msg.what
                if (1 == messageID) {
                    if (context is BSFragmentActivity) {
                        var envMessage: String? = null
                        val bundle = msg.data
                        // The error text comes from the ContextErrorMessage extra. A missing
                        // bundle or key leaves an empty string for the dialog.
                        if (bundle != null) {
                            val handler2 = AfterReadingLauncher.bundle
                            envMessage = bundle.getString("ContextErrorMessage")
                        }
                        if (envMessage != null) {
                            val handler3 = AfterReadingLauncher.bundle
                            envMessage = bundle.getString("ContextErrorMessage")
                        }
                        // msg.obj must be non-null and its string form a decimal int, otherwise
                        // parseInt or toString throws out of handleMessage.
                        context.showNetworkErrorDialog(Integer.parseInt(msg.obj.toString()), envMessage ?: "", null as DialogInterface.OnClickListener?)
                    }
                    // Runs whether or not the dialog was shown, calling initStartViewerInfo on the
                    // current activity.
                    val activity = CommonEnvironment.activity
                    if (activity is BSFragmentActivity) {
                        activity.initStartViewerInfo()
                    }
                    Logger2.trace()
                    return
                }
                // Any exception in this block is swallowed, including the cast failure when
                // context is not a BSFragmentActivity. The history and flag updates below still
                // run.
                try {
                    val url = WebViewUtil.getBinBURL(titleModel.getTitleID(), titleModel.getVolNo(), titleModel.getPublish_type_id())
                    val intent2 = Intent(context, WebPageViewComposeActivity::class.java)
                    intent2.putExtra("Extra_WebPageView_Url", url)
                    intent2.putExtra("Contents_Id", titleModel.getContentsID())
                    intent2.putExtra("Book_TitleId", titleModel.getTitleID())
                    intent2.putExtra("Book_VolumeNo", titleModel.getVolNo())
                    intent2.putExtra("From_Binb_Viewer", true)
                    intent2.putExtra("SHELF_UNIQUE_KEY", (context as BSFragmentActivity).getUniqueKey())
                    intent2.putExtra("OPEN_SHELF_ID", titleModel.getShelfID())
                    // The cancel broadcast's action is the package name with
                    // ActionCancelOpenDlContents appended directly, with no separator.
                    context.sendBroadcast(Intent("${context.getPackageName()}ActionCancelOpenDlContents"))
                    context.startActivity(intent2)
                } catch (e2: Exception) {
                }
                val baseContext = context.getApplicationContext()
                // Recorded as recent even when opening the viewer failed above.
                ReadingHistory().addRecent(titleModel.getTitleID(), titleModel.getVolNo(), null)
                Logger2.trace()
                // A viewer flag of 0 is set to 1 and saved. A DatabaseException is only traced,
                // which leaves the in-memory model at 1 while the stored row may still hold 0.
                if (titleModel.getViewer_flg() == 0) {
                    titleModel.setViewer_flg(1)
                    try {
                        BookDatabase.getInstance().saveTitle(titleModel)
                    } catch (e3: DatabaseException) {
                        Logger2.trace()
                    }
                    Logger2.trace()
                }
                Logger2.trace()
                Logger2.trace()
                val tracker = ReadStateTracker.getInstance(context)
                // Sample titles are never marked as read; a full edition's flag is null or "0".
                if (tracker.shouldMarkRead(titleModel.getCheckAlreadyRead()) && (titleModel.getSample_flg() == null || "0" == titleModel.getSample_flg())) {
                    // The model flag and the tracker are both updated before the save, so they
                    // stay marked even if the save fails.
                    titleModel.setCheckAlreadyRead(true)
                    tracker.markRead()
                    try {
                        BookDatabase.getInstance().saveTitle(titleModel)
                    } catch (e4: DatabaseException) {
                        Logger2.trace()
                    }
                    Logger2.trace()
                }
                Logger2.trace()
                return
            }
            6 -> {
                // Type 6: acts on the sync result code in the data bundle's ret, and does nothing
                // unless PageLoader.statsSender is set.
                val pageLoader = this.target as PageLoader
                Logger2.trace()
                val dialogHelper = PageLoader.statsSender
                if (dialogHelper != null) {
                    val res = msg.getData().getInt("ret")
                    Logger2.trace()
                    // Results 6, 7, 17, 18, 23 and 24 record the result and post true to 1003,
                    // 1013 or 1021. Results 8, 19 and 25 record and post false. Results 12 and 26
                    // post false to 1003 or 1013 without recording.
                    when (res) {
                        6 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1003, true))
                            return
                        }
                        7 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1003, true))
                            return
                        }
                        8 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1003, false))
                            return
                        }
                        // These codes branch on the shared SyncControl status. Status 3 starts a
                        // polling thread. Statuses 1 and 2 show dialogs 21 and 11 and then wait
                        // for sync. Status 0 detaches both sync callbacks and shows dialog 22 with
                        // the saved data instead of the message's data. Other statuses drop the
                        // message.
                        11, 21, 22 -> {
                            val status = SyncControl.getInstance().getStatus()
                            if (status == 3) {
                                val data = msg.getData().getString("data")
                                // Passes the result code res along to the polling thread with the
                                // message's data and page.
                                BookmarkPollingThread(dialogHelper, SyncControl.getInstance(), data, msg.getData().getParcelable("page") as ReadingBookModel?, res).start()
                                return
                            } else if (status == 1) {
                                val data2 = msg.getData().getString("data")
                                dialogHelper.showDialog(21, pageLoader, msg.getData().getParcelable("page") as ReadingBookModel?, data2)
                                SyncControl.getInstance().waitSync()
                                return
                            } else if (status == 2) {
                                val data3 = msg.getData().getString("data")
                                dialogHelper.showDialog(11, pageLoader, msg.getData().getParcelable("page") as ReadingBookModel?, data3)
                                SyncControl.getInstance().waitSync()
                                return
                            } else if (status == 0) {
                                val data4 = SyncControl.getInstance().getSavedData()
                                val syncControl = SyncControl.getInstance()
                                val bookmarkSync = syncControl.bookmarkSync
                                if (bookmarkSync != null) {
                                    bookmarkSync.callback = null
                                }
                                val markerSync = syncControl.markerSync
                                if (markerSync != null) {
                                    markerSync.callback = null
                                }
                                dialogHelper.showDialog(22, pageLoader, msg.getData().getParcelable("page") as ReadingBookModel?, data4)
                                return
                            } else {
                                return
                            }
                        }
                        12 -> {
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1003, false))
                            return
                        }
                        17 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1013, true))
                            return
                        }
                        18 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1013, true))
                            return
                        }
                        19 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1013, false))
                            return
                        }
                        23 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1021, true))
                            return
                        }
                        24 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1021, true))
                            return
                        }
                        25 -> {
                            SyncControl.getInstance().recordResult(res)
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1021, false))
                            return
                        }
                        26 -> {
                            pageLoader.fragmentListener.sendMessage(pageLoader.fragmentListener.obtainMessage(1013, false))
                            return
                        }
                        else -> return
                    }
                }
                return
            }
            7 -> {
                // Type 7: 1001 and 1011 store a model taken from obj and then report it. 1002 and
                // 1012 reload lists 1 and 2, and 1031 clears both models before reporting.
                val controller = this.target as BookmarkMarkerController
                super.handleMessage(msg)
                Logger2.trace()
                when (msg.what) {
                    1001 -> {
                        controller.bookmarkModel = msg.obj as BookmarkModel?
                        controller.handleRequestResult(1001)
                        return
                    }
                    1002 -> {
                        controller.reloadData(1)
                        return
                    }
                    // obj must be a non-null Boolean or the cast throws. True only shows the empty
                    // view, while false hides it and reloads the list.
                    1003 -> {
                        val bookmark = msg.obj as Boolean
                        if (bookmark) {
                            controller.setBookmarkEmptyVisible(true)
                            return
                        }
                        controller.setBookmarkEmptyVisible(false)
                        controller.reloadData(1)
                        return
                    }
                    1011 -> {
                        controller.markerModel = msg.obj as MarkerModel?
                        controller.handleRequestResult(1011)
                        return
                    }
                    1012 -> {
                        controller.reloadData(2)
                        return
                    }
                    1013 -> {
                        val marker = msg.obj as Boolean
                        if (marker) {
                            controller.setMarkerEmptyVisible(true)
                            return
                        }
                        controller.setMarkerEmptyVisible(false)
                        controller.reloadData(2)
                        return
                    }
                    1021 -> {
                        // Same rule as 1003 and 1013, but applied to both empty views, with reload
                        // index 0.
                        val viewAll = msg.obj as Boolean
                        if (viewAll) {
                            controller.setBookmarkEmptyVisible(true)
                            controller.setMarkerEmptyVisible(true)
                            return
                        }
                        controller.setBookmarkEmptyVisible(false)
                        controller.setMarkerEmptyVisible(false)
                        controller.reloadData(0)
                        return
                    }
                    1031 -> {
                        controller.bookmarkModel = null
                        controller.markerModel = null
                        controller.handleRequestResult(1031)
                        return
                    }
                    else -> return
                }
            }
            else -> {
                // Fallback for all other types. What -1, -2 and -3 are DialogInterface's positive,
                // negative and neutral button codes; they go to the OnClickListener in obj along
                // with the referenced dialog, which is null if it has been collected. What 1
                // dismisses the DialogInterface in obj, and any other what is ignored.
                var what: Int = msg.what
                if (what != -3 && what != -2 && what != -1) {
                    if (what == 1) {
                        (msg.obj as DialogInterface).dismiss()
                    }
                } else {
                    (msg.obj as DialogInterface.OnClickListener).onClick((this.target as WeakReference<*>).get() as DialogInterface?, msg.what)
                }
                return
            }
        }
    }
}
