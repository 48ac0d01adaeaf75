/*
 * Routes each broadcast by the integer type fixed at construction, casting the target to the owner
 * class that type expects. Type 0 drives a download progress dialog on a DownloadDialogFragment
 * and opens error or alert dialogs. Type 1 sets a work constraint tracker's state from system
 * battery and storage broadcasts. Types 2 to 6 finish or notify specific activities, and any other
 * type handles end-of-app, after-reading and viewer-end broadcasts on a WebPageBaseActivity.
 * App-defined actions are matched as the owner's package name plus a fixed suffix, so senders must
 * build them the same way. A type that does not match the target's class throws ClassCastException
 * on the first broadcast.
 */
package app.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.work.Logger
import androidx.work.impl.constraints.trackers.BatteryChargingTracker
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker
import androidx.work.impl.constraints.trackers.ConstraintTracker
import app.alert.AlertDialogFactory
import app.analytics.AnalyticsTracker
import app.callbacks.ActivityRegistrationCallback
import app.display.Logger2
import app.prefs.ReadingState
import app.prefs.ShelfState
import app.startup.BasePermissionActivity
import app.startup.StartupActivity
import app.storage.AccessErrorHandler
import app.storage.ReaderFlags
import app.storage.DomainListManager
import app.ui.events.RunnableDispatcher
import app.bookmark2.PageLoader
import app.webpage.ViewerState
import app.webpage.ErrorDialogRunnable
import app.webpage.WebPageBaseActivity
import app.websearch.WebViewActivity
import freereadhistory.CancelClickListener
import jp.telbevo.reader.service.common.FailureReason
import jp.telbevo.reader.shelf.ShelfUtil
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity
import kotlin.math.max

// One receiver shared by several owners; type selects how target is handled. Type 7 (a merged
// renderer's receiver) was removed: nothing in the app constructs it.
class MultiActionReceiver(val target: Any, val type: Int) : BroadcastReceiver() {
    /**
     * The intent is dereferenced with !! on every path that reads it. Only type 0 can return
     * before that, when no progress dialog exists.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (type) {
            0 -> {
                val fragment = target as DownloadDialogFragment

                // progressDialog is static on DownloadDialogFragment and shared by every instance.
                // While it is null, this type ignores every broadcast, including the
                // ActionShowDialog alerts.
                if (DownloadDialogFragment.progressDialog == null) {
                    return
                }

                // activity is read with !! below, so a broadcast that arrives after the fragment
                // has detached throws.
                val activity = fragment.activity

                if (intent!!.action.equals(activity!!.packageName + "ActionShelfToWebViewDownload")) {
                    // webview_download_action codes 3 to 8 are handled. A missing extra defaults
                    // to 0, and 0 or any unknown code does nothing.
                    when (intent.getIntExtra("webview_download_action", 0)) {
                        3 -> {
                            DownloadDialogFragment.progressDialog?.let {
                                if (!it.showing) {
                                    // Clearing retryPending re-arms the gate that code 8 and
                                    // ActionShowDialog check, so a later failure can open a new
                                    // error dialog.
                                    fragment.retryPending = false
                                    it.show()
                                }
                            }
                        }

                        4 -> {
                            DownloadDialogFragment.progressDialog?.let {
                                if (it.showing) {
                                    it.hide()
                                }
                            }
                        }

                        // Code 5 starts or resumes a download. It records the total size that code
                        // 6 divides by.
                        5 -> {
                            DownloadDialogFragment.progressDialog?.let {
                                if (!it.showing) {
                                    fragment.retryPending = false
                                    it.show()
                                }
                            }
                            val bundle = intent.extras
                            val contentsSize = bundle!!.getLong("contents_size", 0)
                            val resumeLength = bundle.getLong("resume_size", 0)
                            // lastTime holds the total contents size, not a time. Code 6 uses it
                            // as the denominator.
                            fragment.lastTime = contentsSize
                            // The raw resume_size, truncated to Int, becomes the progress, with a
                            // floor of 5. For example, resume_size 0 gives 5 and 40 gives 40.
                            DownloadDialogFragment.progressDialog?.progress =
                                max(resumeLength.toInt(), 5)
                        }

                        6 -> {
                            DownloadDialogFragment.progressDialog?.let {
                                if (!it.showing) {
                                    fragment.retryPending = false
                                    it.show()
                                }
                            }
                            val bundle = intent.extras
                            val byteSize = bundle!!.getLong("byte", 0)

                            // This skips the update when code 5 has not stored a positive size,
                            // which avoids dividing by zero.
                            if (0 < fragment.lastTime) {
                                DownloadDialogFragment.progressDialog?.let {
                                    // The product is computed in Long before dividing. For
                                    // example, max 100, byte 2500 and lastTime 10000 give 2500 *
                                    // 100 / 10000 = 25.
                                    val newProgress =
                                        (it.max * byteSize / fragment.lastTime).toInt()
                                    // Values of 5 or below never replace the progress, so the
                                    // floor set by code 5 is kept. An unchanged value is also
                                    // skipped.
                                    if (it.progress != newProgress && newProgress > 5) {
                                        it.progress = newProgress

                                        // Once progress reaches max, the bar becomes
                                        // indeterminate, the positive button is disabled and the
                                        // fragment can no longer be cancelled.
                                        if (it.max <= newProgress) {
                                            it.isIndeterminate = true
                                            val proceed = it.getButton(DialogInterface.BUTTON_POSITIVE)
                                            proceed.isEnabled = false
                                            fragment.isCancelable = false
                                        }
                                    }
                                }
                            }
                        }

                        7 -> {
                            DownloadDialogFragment.progressDialog?.let {
                                if (it.showing) {
                                    it.hide()
                                }
                            }
                            // The work runs on a new raw thread, not on the receiver's main
                            // thread.
                            val thread = Thread(RunnableDispatcher(fragment, 16))
                            thread.start()
                        }

                        // Code 8 reports a failure. It hides the progress, marks the fragment
                        // cancelled and builds the error dialog from the content id and the
                        // parcelled FailureReason.
                        8 -> {
                            DownloadDialogFragment.progressDialog?.let {
                                if (it.showing) {
                                    it.hide()
                                }
                            }
                            val bundle = intent.extras
                            val contentId = bundle!!.getString("contents_id")
                            val reason = bundle.getParcelable<FailureReason>("reason")
                            fragment.cancelled = true
                            var dialogInfo: ReaderFlags? = null
                            // A null result from buildErrorDialogInfo means that no dialog is
                            // shown.
                            dialogInfo = AccessErrorHandler.getInstance()
                                .let { errorHandler ->
                                    AccessErrorHandler.buildErrorDialogInfo(
                                        contentId,
                                        reason,
                                        ActivityRegistrationCallback(fragment, 13)
                                    )
                                }
                            // Only one error dialog opens at a time. The block is skipped while
                            // retryPending is set or the second dialog is showing. Setting
                            // retryPending blocks further dialogs until code 3, 5 or 6 clears it.
                            dialogInfo?.let { info ->
                                if (!fragment.retryPending && !(fragment.secondDialog!=null
                                            && fragment.secondDialog!!.dialog!!.isShowing)) {
                                    fragment.retryPending = true
                                    if (info.visible) {
                                        // Level 30000 takes the authentication path. Its detail
                                        // text is the label, or the level number as text when
                                        // there is no label, and an analytics event is logged
                                        // before the HTML dialog is built.
                                        if (info.level == 30000) {
                                            val detail =
                                                if (info.label != null) info.label else info.level.toString()
                                            val customMessage = ShelfUtil.getAuthenticationMessage(
                                                activity,
                                                detail
                                            )
                                            AnalyticsTracker.getInstance()
                                                .logEvent("dialog_authentication_error")
                                            fragment.thirdDialog = HtmlDialog(
                                                activity, 2131821034,
                                                customMessage,
                                                2131821039,
                                                DialogButtonClickListener(fragment, 0)
                                            )
                                        } else {
                                            // In this visible case, the info's own message and
                                            // title ids are overwritten with fixed resources
                                            // before they are read.
                                            info!!.total = 2131820618
                                            info!!.count = 2131820779

                                            val message = activity.resources.getString(
                                                info!!.total
                                            )
                                            fragment.firstDialog = MessageDialog(
                                                activity,
                                                info!!.count,
                                                message,
                                                2131820625,
                                                DialogButtonClickListener(fragment, 1), false, true
                                            )
                                        }
                                    } else {
                                        // When the info is not visible, its label is appended in
                                        // parentheses. For example, label X gives "<message>(X)".
                                        val message = if (info!!.label != null)
                                            (activity.resources.getString(info!!.total) + "(" + info!!.label + ")")
                                        else
                                            activity.resources.getString(info!!.total)

                                        fragment.firstDialog = MessageDialog(
                                            activity,
                                            info!!.count, message, 2131820625,
                                            DialogButtonClickListener(fragment, 2), false, true
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else if (intent.action.equals(activity.packageName + "ActionShowDialog")) {
                    // This uses the same one-dialog gate as code 8.
                    if (!fragment.retryPending && (fragment.secondDialog == null || !fragment.secondDialog!!.dialog!!.isShowing)) {
                        // A missing dialog_type defaults to 1. Values other than 1 and 2 show
                        // nothing.
                        val dialogType = intent.getIntExtra("dialog_type", 1)
                        val bundle = intent.extras
                        val titleId = bundle!!.getInt("alert_title_id")
                        val message = bundle.getString("alert_message")
                        val positiveButtonId = bundle.getInt("alert_positive_id")

                        // Type 1 hides the progress and shows a single-button message, setting
                        // retryPending so that other dialogs are held back.
                        if (dialogType == 1) {
                            DownloadDialogFragment.progressDialog?.let {
                                it.hide()
                            }
                            fragment.retryPending = true
                            fragment.firstDialog = MessageDialog(
                                activity, titleId, message, positiveButtonId,
                                DismissClickListener(this, 0), false, true
                            )
                        } else if (dialogType == 2) {
                            // Type 2 does not set retryPending. Repeats are instead blocked by the
                            // check that the second dialog is showing.
                            val negativeButtonId = bundle.getInt("alert_negative_id")

                            // The presence of the neutral id chooses the three-button constructor,
                            // which takes the title as a resource id. Otherwise the two-button
                            // form is used and the title is resolved to a string first.
                            if (bundle.containsKey("alert_neutral_id")) {
                                val neutralButtonId = bundle.getInt("alert_neutral_id")
                                fragment.secondDialog = CommonDialog(
                                    activity,
                                    titleId,
                                    message,
                                    positiveButtonId,
                                    neutralButtonId,
                                    negativeButtonId,
                                    DialogActionListener(activity, bundle),
                                    DialogActionListener(activity, bundle),
                                    DismissClickListener(this, 1),
                                    DismissCancelListener(this, 0), true, false
                                )
                            } else {
                                val title = activity.getString(titleId)
                                fragment.secondDialog = CommonDialog(
                                    activity,
                                    title,
                                    message,
                                    positiveButtonId,
                                    negativeButtonId,
                                    DialogActionListener(activity, bundle),
                                    DismissClickListener(this, 2),
                                    DismissCancelListener(this, 1)
                                )
                            }
                        }
                    }
                }
            }

            // Actions not listed for the matched tracker leave its state unchanged. A null action
            // is ignored.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val tracker = target as ConstraintTracker<Boolean>
                // The tracker type picks which pair of system broadcasts switches the constraint
                // on and off. Any tracker other than these two is treated as a storage tracker.
                when (tracker) {
                    is BatteryChargingTracker -> {
                        val action = intent!!.action
                        if (action != null) {
                            Logger.get()
                            // The newer and older charging action names both map to true, and both
                            // discharging names map to false.
                            when (action) {
                                "android.os.action.CHARGING", "android.intent.action.ACTION_POWER_CONNECTED" -> {
                                    tracker.state = true
                                }
                                "android.os.action.DISCHARGING", "android.intent.action.ACTION_POWER_DISCONNECTED" -> {
                                    tracker.state = false
                                }
                            }
                        }
                    }
                    is BatteryNotLowTracker -> {
                        val action = intent!!.action
                        if (action != null) {
                            Logger.get()
                            // A low battery turns the constraint off, and the okay broadcast turns
                            // it back on.
                            when (action) {
                                "android.intent.action.BATTERY_LOW" -> {
                                    tracker.state = false
                                }
                                "android.intent.action.BATTERY_OKAY" -> {
                                    tracker.state = true
                                }
                            }
                        }
                    }
                    else -> {
                        val action = intent!!.action
                        if (action != null) {
                            Logger.get()
                            // Low storage turns the constraint off, and storage-ok turns it back
                            // on.
                            when (action) {
                                "android.intent.action.DEVICE_STORAGE_LOW" -> {
                                    tracker.state = false
                                }
                                "android.intent.action.DEVICE_STORAGE_OK" -> {
                                    tracker.state = true
                                }
                            }
                        }
                    }
                }

            }

            2 -> {
                val action = intent!!.action
                val activity = target as WebViewActivity

                // Only the local-push start action is acted on. The activity's own method does the
                // work.
                if (action.equals(activity.packageName + "StartUpLocalPushStartViewer")) {
                    activity.handleLocalPushStartViewer()
                }
            }

            3 -> {
                val action = intent!!.action
                val activity = target as StartupActivity

                if (action.equals(activity.packageName + "endapp")) {
                    val flg = intent.getBooleanExtra("endapptrue", false)
                    // The app ends only when the extra is true and the activity is not already
                    // finishing. It first resets the restart-dialog flag and multi-window mode to
                    // 0.
                    if (flg && !activity.isFinishing) {
                        ShelfState.setRestartAppDialog(false)
                        ShelfState.setMultiWindowMode(0)
                        activity.finish()
                    }
                }
            }

            4 -> {
                val action = intent!!.action
                val activity = target as BasePermissionActivity

                // The splash screen closes on its own finish action. Every other action is
                // ignored.
                if (action.equals(activity.packageName + "FinishSplash")) {
                    activity.finish()
                }
            }

            5 -> {
                val action = intent!!.action
                val activity = target as ViewerDetailConfigComposeActivity

                // SD-card removal, viewer end and local-push start each close this screen.
                if (action.equals(activity.packageName + "removedSD")) {
                    activity.finish()
                } else if (intent.action.equals(activity.packageName + "viewer_end")) {
                    activity.finish()
                } else if (intent.action.equals(activity.packageName + "StartUpLocalPushStartViewer")) {
                    activity.finish()
                }
            }

            6 -> {
                val action = intent!!.action
                val activity = target as PageLoader

                // Any of the same three actions finishes the page loader.
                if (action.equals(activity.packageName + "StartUpLocalPushStartViewer") || intent.action.equals(
                        activity.packageName + "viewer_end"
                    ) || intent.action.equals(activity.packageName + "removedSD")
                ) {
                    activity.finish()
                }
            }

            else -> {
                val action = intent!!.action

                val activity = target as WebPageBaseActivity

                // With endapptrue set, the broadcast intent replaces the activity's intent before
                // the activity finishes. The EndVierwew branch below reads that stored intent to
                // tell an end-app state apart.
                if (action.equals(activity.packageName + "endapp")) {
                    val endapptrue = intent.getBooleanExtra("endapptrue", false)
                    if (endapptrue) {
                        activity.intent = intent
                        Logger2.logEnd()
                        activity.finish()
                    } else {
                        val state = ErrorDialogRunnable.getInstance().viewerState
                        // Without endapptrue, the page is reset only when the viewer is not
                        // starting, the task check does not return 1 and the activity is resumed.
                        // The reset clears all stored URLs, persists the empty last URL and loads
                        // the local placeholder page.
                        if (state != ViewerState.VIEWER_STARTING) {
                            val localPushViewer = ShelfUtil.isTopInTask(activity)
                            if (localPushViewer != 1 && activity.resumed) {
                                activity.url = ""
                                activity.lastUrl = ""
                                ReadingState.INSTANCE.lastUrl = ""
                                ReadingState.INSTANCE.saveLastUrl()
                                activity.accountChanged = false
                                activity.url = WebPageBaseActivity.localDummyUrl
                                
                                activity.webViewUtil.wrapLoadUrl(activity.webView, activity.url)
                                
                            }
                        }
                    }
                }

                // This is a separate if, not an else-if, but its action differs from endapp, so at
                // most one of the two matches.
                if (intent.action.equals(activity.packageName + "afterreadingviewer")) {
                    ErrorDialogRunnable.getInstance().fromViewer = true
                    ErrorDialogRunnable.getInstance().viewerState = (ViewerState.VIEWER_STARTING)

                    // The cast requires the compose subclass. Any other WebPageBaseActivity throws
                    // here.
                    val webView = activity as WebPageViewComposeActivity
                    webView.intent = intent
                    if (intent.getStringExtra("Extra_WebPageView_Url") != null) {
                        // The URL comes from the extra when one is present. Otherwise the current
                        // url is kept.
                        webView.url = """${webView.intent.getStringExtra("Extra_WebPageView_Url")}"""
                    }
                    webView.lastUrl=webView.url
                    // skipHistoryBack is set unless pendingUrl holds the trial-reading marker.
                    if (!webView.pendingUrl.equals("process_trial_reading_from_store")) {
                        webView.skipHistoryBack = true
                    }
                    // All three extras are required, and a missing one throws on !!.
                    webView.contentsId = webView.intent.getStringExtra("Contents_Id")!!.toString()
                    webView.titleId = webView.intent.getStringExtra("Book_TitleId")!!.toString()
                    webView.volumeNo = webView.intent.getStringExtra("Book_VolumeNo")!!.toString()

                    // The scheduled task starts only when there is no handler yet and the domain
                    // list needs an update.
                    if (null == webView.handler) {
                        if (DomainListManager.getInstance().isUpdateNeeded()) {
                            webView.scheduleTask()
                        }
                    }
                    // With no pending URL, the target URL is loaded directly.
                    if (webView.pendingUrl.length==0) {
                        
                        webView.webViewUtil.wrapLoadUrl(webView.webView, webView.url)
                        
                    } else {
                        val loadUrl = webView.url
                        val url: String? = loadUrl
                        var flag = false
                        if (loadUrl != null) {
                            // Cut the URL before "freader", also dropping the separator in front of it
                            val queryPart = if (url!!.contains("freader")) {
                                val head = url.split("freader")[0]
                                head.substring(0, head.length - 1)
                            } else {
                                url
                            }
                            // If the trimmed URL is already loaded, nothing is reloaded, and a URL
                            // containing "finish-reading" keeps pendingUrl. In every other case
                            // pendingUrl is cleared after this block.
                            if (queryPart== (webView.webView.url)) {
                                flag = loadUrl.contains("finish-reading")
                            } else {
                                webView.webViewUtil.wrapLoadUrl(webView.webView, loadUrl)
                            }
                        }
                        if (!flag) {
                            webView.pendingUrl = ""
                        }
                    }
                    
                    // The pending reload is cleared before the intent is applied, and the URL
                    // extra passed to applyIntent may be null.
                    webView.pendingReload = false
                    webView.applyIntent(intent, intent.getStringExtra("Extra_WebPageView_Url"))
                }

                if (intent.action.equals(activity.packageName + "EndVierwew")) {
                    // Viewer-end always resets the viewer state to INIT and clears fromViewer,
                    // even when the store flag is set.
                    ErrorDialogRunnable.getInstance().viewerState = (ViewerState.INIT)
                    ErrorDialogRunnable.getInstance().fromViewer = false

                    if (!intent.getBooleanExtra(
                            "ToStore",
                            false
                        )
                    ) {
                        val startIntent = activity.intent
                        if (startIntent != null && startIntent.action != null) {
                            // This is skipped when the stored intent came from an endapp
                            // broadcast, so a screen that is finishing is not marked for history
                            // skipping.
                            if (!startIntent.action.equals(activity.packageName + "endapp")) {
                                val localPushViewer = activity.webView
                                
                                if (localPushViewer != null) {
                                    activity.skipHistoryBack = true
                                    ErrorDialogRunnable.getInstance().viewerState = (ViewerState.VIEWER_FINISHL)
                                }
                            }
                        }
                    }
                } else if (intent.action.equals(activity.packageName + "StartUpLocalPushStartViewer")) {
                    // The download dialog is dismissed with false and dropped before returning
                    // straight to the shelf.
                    if (activity.downloadDialog != null) {
                        (activity.downloadDialog)!!.dismissAndNotify(false)
                        activity.downloadDialog = null
                    }
                    WebPageBaseActivity.returnToShelfDirectly(activity)
                } else if (intent.action.equals(activity.packageName + "End_After_Reading_Page")) {
                    // The after-reading notice is a non-cancelable alert with one positive button
                    // and a custom key listener.
                    val message =
                        activity.applicationContext.getString(2131820967)
                    val onClickListener = CancelClickListener(this, 6)

                    Logger2.trackDialogShown()
                    val builder = AlertDialogFactory.createBuilder(activity)
                    builder.setTitle(2131820874)
                    builder.setMessage(message)
                    builder.setPositiveButton(2131820625, onClickListener)
                    builder.setOnKeyListener(SearchKeyListener(2))
                    builder.setCancelable(false)
                    builder.create().show()
                } else if (intent.action.equals(activity.packageName + "EndViewerClearAfterReading")) {
                    // Loading an empty URL clears the page shown after reading.
                    activity.webViewUtil.wrapLoadUrl(activity.webView, "")
                }
            }
        }

    }
}
