/*
 * Routes values collected from several view models' flows to the screen or helper object given as
 * target. The integer kind, fixed at construction, decides how target and value are cast and which
 * screen method is called. Kind and flow element type must match, because each branch casts both
 * with `as`, and a mismatch throws ClassCastException on the first emission. The dispatcher keeps
 * no state of its own: every flag, result or history change it makes lives on the target or on
 * shared singletons such as AccountInfo and BookDatabase.
 */
package app.feature.dispatch

import app.insets.applyInsetsPadding

import app.analytics.AnalyticsTracker
import app.dialog.DownloadDialogFragment
import app.prefs.AccountInfo
import app.prefs.AccountStatus
import app.startup.ShelfOrigin
import app.storage.BookDatabase
import app.webpage.CompletionState
import app.webpage.ShelfKind
import app.webpage.WebPageBaseActivity
import app.websearch.WebViewActivity

import app.websearch.LaunchOrigin

import app.login.LoginClose
import app.login.LoginCloseSign
import app.login.LoginEvent
import app.login.LoginExitRequest
import app.login.LoginNavigateBack

import app.onboarding.FinishResult
import app.onboarding.OnboardingEffect
import app.onboarding.StartBrowserEffect
import onboarding.PermissionRequest
import app.onboarding.SplashUiState
import app.onboarding.timeoutMonitorCoroutine

import downloadedbooks.DownloadedBooksPage
import downloadedbooks.DownloadedBooksUiState

import bookshelf.DefaultShelfView
import bookshelf.DefaultShelfUiState

import app.display.StringUtil

import app.display.Logger2

import app.shelf.group.GroupShelfFragment
import app.observer.TopAppBarObserver
import app.trailing.ItemId

import webpage.WebPageEvent
import webpage.WebPageNavigateBack
import webpage.WebPageOpenDownloadShelf
import webpage.WebPageOpenInBrowser
import webpage.WebPageOpenShelf
import webpage.WebPageReload
import webpage.WebPageShare
import webpage.WebPageShowMenu
import webpage.WebPageShowStore
import webpage.WebPageViewUiState

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope

import java.util.Locale

import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity
import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity
import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.login.notifyByLaunchSource

/**
 * Hands each collected value to the screen or object selected by [kind].
 *
 * Only the kinds the app constructs are kept (0, 1, 5, 7, 14, 15, 16, 19, 20 and 21 in the else
 * branch). Kinds 2-4, 6, 8-13, 17 and 18 were removed: this collector merged other screens' and
 * libraries' collectors (feed, paging, settings, the other shelf lists, interaction sources, the
 * viewer's bookmark and detail-config close) and nothing in the app builds them; those screens
 * collect their flows themselves.
 */
class ActivityEventDispatcher<T>(val target: Any?, val kind: Int) : FlowCollector<T> {
    /**
     * Picks the branch by kind alone. Every branch ends in return, so each emitted value runs
     * exactly one branch. Any kind without its own branch falls to the else branch and is handled
     * as a splash permission request.
     */
    override suspend fun emit(value: T) {
        when (this.kind) {
            0 -> {
                val activity = this.target as AfterReadingComposeActivity
                when (value as AfterReadingCommand) {
                    CloseBookCommand -> activity.closeBook()
                    BackToViewerCommand -> activity.afterReadingBackToViewer()
                }
                return
            }
            1 -> {
                val state = value as DefaultShelfUiState
                val fragment = this.target as DefaultShelfView
                Logger2.debug("Fragment observed isEditMode: ${state.isEditMode}")
                // Edit mode is entered only on a change. If the state asks for edit mode and the
                // fragment is not already editing, the scroll position is saved, then the mode is
                // switched and the edit content is shown. Repeated emissions with isEditMode true
                // do nothing here.
                if (state.isEditMode) {
                    if (!fragment.isEdit()) {
                        fragment.saveListViewScrollY()
                        fragment.changeEditMode(true)
                        fragment.showContentEdit()
                    }
                } else if (fragment.isEdit()) {
                    fragment.saveListViewScrollY()
                    (fragment.requireActivity() as? BSFragmentActivity)?.onBackKeyPressed()
                }
                // The bars' padding is refreshed on every emission, including ones that change no
                // mode, as the select bar may have been shown or hidden.
                fragment.applyContentPadding()
                return
            }
            5 -> {
                val state = value as DownloadedBooksUiState
                val fragment = this.target as DownloadedBooksPage
                // Same entry and exit rules as kind 1, applied to the downloaded books page.
                if (state.isEditMode) {
                    if (!fragment.isEdit()) {
                        fragment.saveListViewScrollY()
                        fragment.changeEditMode(true)
                        fragment.showContentEdit()
                    }
                } else if (fragment.isEdit()) {
                    fragment.saveListViewScrollY()
                    (fragment.requireActivity() as? BSFragmentActivity)?.onBackKeyPressed()
                }
                // Unlike kind 1, this one refreshes no padding.
                return
            }
            7 -> {
                (this.target as GroupShelfFragment).changeMode(value as Boolean)
                return
            }
            14 -> {
                val event = value as LoginEvent
                val activity = this.target as LoginWebComposeActivity
                when (event) {
                    is LoginNavigateBack -> {
                        // Only a login launched at boot walks the web history. For any other
                        // launch origin, navigating back closes the login screen at once with the
                        // activity's current modeFlag.
                        if (activity.viewModel.uiState.value.loginType == LaunchOrigin.BOOT) {
                            Logger2.trace()
                            // While the activity is suspended, navigate-back events are ignored.
                            if (!activity.suspended) {
                                // When the current URL contains quit-complete, the stored user id
                                // is reset and the login finishes with a null result.
                                if (activity.url?.contains("quit-complete") == true) {
                                    activity.webViewUtil.registUserId("")
                                    activity.finishWithResult(null, activity.modeFlag)
                                }
                                // On the redirect page, step back two history entries
                                val step = if (activity.webView.url != null && activity.webView.url == WebViewActivity.errorPageUrl) -2 else -1
                                // When the history cannot move by the chosen step, login exits
                                // through the view model, which asks for the boot screen's
                                // double-back exit.
                                if (activity.webView.canGoBackOrForward(step)) {
                                    // The user agent is applied with the same step before
                                    // goBackOrForward moves the history.
                                    activity.applyUserAgent(step)
                                    activity.webView.goBackOrForward(step)
                                } else {
                                    activity.viewModel.notifyByLaunchSource()
                                }
                            }
                        } else {
                            activity.finishWithResult(null, activity.modeFlag)
                        }
                    }
                    // Exit requests are forwarded to the exit prompter as a back press.
                    LoginExitRequest -> activity.exitPrompter.onBackPressed()
                    LoginClose -> activity.finishWithResult(null, activity.modeFlag)
                    // Closing the sign-in prompt marks the push-login skip, then clears the
                    // new-user flag and saves it before finishing. Unlike LoginClose, it passes
                    // false instead of modeFlag.
                    LoginCloseSign -> {
                        activity.pushLoginSkip = true
                        val accountInfo = AccountInfo.INSTANCE
                        accountInfo.newUser = false
                        accountInfo.save()
                        AnalyticsTracker.getInstance().logEvent("close_sign")
                        activity.finishWithResult(null, false)
                    }
                }
                return
            }
            15 -> {
                val event = value as WebPageEvent
                val activity = this.target as WebPageViewComposeActivity
                if (activity.downloadDialog == null || DownloadDialogFragment.progressDialog == null) {
                    when (event) {
                        WebPageReload -> {
                            // Reload does nothing until a last URL exists. Setting skipHistoryBack
                            // makes a later WebPageNavigateBack finish the page instead of moving
                            // through history.
                            val url = activity.lastUrl
                            if (url != null) {
                                activity.skipHistoryBack = true
                                activity.url = url
                                activity.webViewUtil?.wrapLoadUrl(activity.webView, url)
                            }
                        }
                        WebPageShowMenu -> activity.openOptionsMenu()
                        WebPageOpenInBrowser -> activity.openExternalUrl(activity.url)
                        WebPageShare -> activity.share()
                        WebPageOpenDownloadShelf -> {
                            // The flag is set before the intent is built, so the broadcast carries
                            // true for StartActivityNextBookStartUp.
                            activity.startNextBookOnStop = true
                            activity.prepareLeave()
                            val intent = Intent(activity.packageName + "BSMainShelfFragmentActivity")
                            intent.putExtra("primary_page", ShelfOrigin.DOWNLOAD_SHELF)
                            intent.putExtra("primary_title_id", activity.titleId)
                            // The next volume number is zero-padded to three digits. Locale.US
                            // keeps the digits ASCII whatever the device locale, so 7 becomes
                            // "007" and 12 becomes "012".
                            val volumeIndex = BookDatabase.getInstance().findNextVolumeNo(activity.titleId, activity.volumeNo)
                            intent.putExtra("primary_vol_no", String.format(Locale.US, "%03d", volumeIndex))
                            intent.putExtra("Shelf_contents_Id", activity.contentsId)
                            intent.putExtra("need_update", activity.needUpdate)
                            intent.putExtra("StartActivityNextBookStartUp", activity.startNextBookOnStop)
                            intent.putExtra("LastUrl", "")
                            activity.webViewUtil!!.wrapLoadUrl(activity.webView, "")
                            activity.releaseWebView()
                            activity.activity.sendBroadcast(intent)
                            // needUpdate is cleared only after the broadcast has carried its
                            // current value.
                            activity.needUpdate = false
                            activity.overridePendingTransition(2130771998, 2130771997)
                            val shelfIntent = Intent(activity, BSFragmentComposeActivity::class.java)
                            shelfIntent.addFlags(131072)
                            activity.startActivity(shelfIntent)
                            activity.overridePendingTransition(2130771998, 2130771997)
                            // The next-book flag stays true only when no last URL is recorded.
                            // With a non-empty lastUrl, it is reset after the shelf activity has
                            // been started.
                            if (!StringUtil.isEmpty(activity.lastUrl)) {
                                activity.startNextBookOnStop = false
                            }
                            Logger2.traceExit()
                        }
                        // Showing the store hands control to the base activity's helper.
                        WebPageShowStore -> WebPageBaseActivity.returnToShelfDirectly(activity)
                        WebPageOpenShelf -> {
                            activity.prepareLeave()
                            val intent = Intent(activity.packageName + "BSMainShelfFragmentActivity")
                            // Unlike the download-shelf case, the volume number is passed through
                            // unchanged, and account changes are written into the intent by
                            // applyAccountChange.
                            intent.putExtra("Store_State", CompletionState.NORMAL)
                            intent.putExtra("primary_page", activity.primaryPage)
                            intent.putExtra("primary_title_id", activity.titleId)
                            intent.putExtra("primary_vol_no", activity.volumeNo)
                            intent.putExtra("Shelf_contents_Id", activity.contentsId)
                            intent.putExtra("need_update", activity.needUpdate)
                            activity.applyAccountChange(intent)
                            // ToStore is added only when the page was opened from the shelf and
                            // the account status is anything other than NOT_REGISTERED.
                            if (activity.isFromShelf() && AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED) {
                                intent.putExtra("ToStore", true)
                            }
                            activity.activity.sendBroadcast(intent)
                            // As with the download shelf, needUpdate is reset only after the
                            // broadcast has been sent.
                            activity.needUpdate = false
                            val shelfIntent = Intent(activity, BSFragmentComposeActivity::class.java)
                            shelfIntent.addFlags(131072)
                            activity.startActivity(shelfIntent)
                            activity.overridePendingTransition(2130771998, 2130771997)
                            Logger2.traceExit()
                        }
                        WebPageNavigateBack -> {
                            Logger2.trace()
                            // When back is blocked, the event does nothing at all.
                            if (!activity.backBlocked) {
                                // On the history skip page, step back two history entries
                                val step = if (activity.webView.url != null && activity.webView.url == WebPageBaseActivity.localErrorUrl) -2 else -1
                                // History is walked only when the step is possible and no reload
                                // has set skipHistoryBack. Otherwise the page finishes with a
                                // result.
                                if (activity.webView.canGoBackOrForward(step) && !activity.skipHistoryBack) {
                                    activity.applyUserAgent(step)
                                    activity.webView.goBackOrForward(step)
                                } else {
                                    // A pending result takes precedence and is cleared once used.
                                    // Without one, a default result is built with ShelfKind.NONE
                                    // as the shelf to go back to, and push login skip set to
                                    // false.
                                    val pendingResult = activity.pendingResult
                                    if (pendingResult != null) {
                                        activity.setResult(-1, pendingResult)
                                        activity.pendingResult = null
                                    } else {
                                        val intent = Intent()
                                        intent.putExtra("Shelf_to_goBack", ShelfKind.NONE)
                                        intent.putExtra("Shelf_contents_Id", "")
                                        intent.putExtra("SchemaURL", "")
                                        activity.applyAccountChange(intent)
                                        intent.putExtra("Extra_push_login_skip", false)
                                        activity.setResult(-1, intent)
                                    }
                                    activity.finish()
                                }
                            }
                        }
                    }
                }
                return
            }
            16 -> {
                val state = value as WebPageViewUiState
                val layout = this.target as LinearLayout
                // The third argument is true when the app bar is hidden. The background switches
                // between its two fixed colours by the same flag.
                applyInsetsPadding(layout, 33, !state.isAppBarVisible)
                layout.setBackgroundColor(if (state.isAppBarVisible) -1 else -16777216)
                return
            }
            19 -> {
                val itemId = value as ItemId
                val observer = this.target as TopAppBarObserver
                val fragment = observer.fragment
                // If the fragment is not hosted by a BSFragmentActivity, host is null and every
                // item is forwarded. Inside such a host, only the current fragment forwards.
                val host = fragment.activity as? BSFragmentActivity
                // On the shelf, items are handled only by the fragment currently shown, so hidden
                // fragments ignore app bar clicks.
                if (host == null || host.getCurFragment() == fragment) {
                    Logger2.debug(fragment::class.simpleName + " received TopAppBarItemId: " + itemId)
                    observer.controller.onItemSelected(itemId)
                }
                return
            }
            20 -> {
                val activity = this.target as FirstGuidanceComposeActivity
                when (val event = value as OnboardingEffect) {
                    is FinishResult -> {
                        // The result is set before finish so that onDestroy hands it to the
                        // startup's guidance callback.
                        activity.guidanceResult = event.resultCode
                        activity.finish()
                    }
                    is StartBrowserEffect -> {
                        // The URL opens in whichever app handles a VIEW intent for it.
                        val uri = Uri.parse(event.url)
                        activity.startActivity(Intent("android.intent.action.VIEW", uri))
                    }
                }
                return
            }
            else -> {
                // Any kind not matched above lands here, so the value must be a PermissionRequest
                // and the target a SplashComposeActivity.
                val request = value as PermissionRequest
                val activity = this.target as SplashComposeActivity
                AnalyticsTracker.getInstance().trackActivity(activity)
                // A single permission is requested, with request code 0.
                val permissions = arrayOf(request.permission)
                Logger2.trace()
                ActivityCompat.requestPermissions(activity, permissions, 0)
                // The first UI state field is set to false, while pagerIndicatorVisible keeps its
                // current value.
                activity.stateHolder.uiState.update { SplashUiState(false, it.pagerIndicatorVisible) }
                val requester = activity.viewModel
                Logger2.debug("OS\u3078\u306e\u30ea\u30af\u30a8\u30b9\u30c8\u767a\u884c\u5b8c\u4e86")
                // Any earlier timeout monitor is cancelled before a new one starts, so at most one
                // runs. It is launched in the activity's lifecycleScope, so it ends when the
                // activity is destroyed.
                requester.timeoutJob?.cancel()
                requester.timeoutJob = activity.lifecycleScope.launch { timeoutMonitorCoroutine(requester) }
                return
            }
        }
    }
}
