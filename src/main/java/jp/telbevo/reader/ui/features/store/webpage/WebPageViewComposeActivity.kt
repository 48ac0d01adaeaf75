/*
 * Hosts the store web page with a Compose top app bar held in WebPageViewModel. applyIntent is the
 * single path that rebuilds the view model's context state. It gathers login, tablet,
 * launch-source, sample-URL, shelf-URL and next-volume facts from the intent, the URL, resource
 * strings and the book database, then refreshes the app bar. onCreate, onNewIntent and the page
 * start and finish callbacks all call it. Page callbacks ignore null, blank and about:blank URLs.
 * The view model's sync flag and the previous title carry over across rebuilds. Back presses
 * always finish the activity, and the app bar's events are collected while the screen is started.
 */
package jp.telbevo.reader.ui.features.store.webpage

import app.prefs.AccountInfo
import app.prefs.AccountStatus
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import org.koin.androidx.viewmodel.ext.android.getViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.error.DatabaseException
import app.display.DeviceUtil
import java.io.File
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.theme.BookShelfTheme
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.startup.ShelfOrigin
import webpage.WebPageViewModel
import webpage.lifecycleStartedCollector
import app.webpage.WebPageBaseActivity
import app.storage.BookDatabase
import app.push.WebPageContextState
import windowutil.setupWindow
import app.insets.applyInsetsPadding
import androidx.compose.ui.platform.ViewCompositionStrategy

/**
 * 本クラスは、WebPageViewアクティビティのサブクラスの一つ。
 * 本アクティビティでは、店舗ページを表示する。
 */
class WebPageViewComposeActivity : WebPageBaseActivity() {

    /**
     * NONE means no locking; all reads here run on the main thread through callbacks, onCreate and
     * the composition.
     */
    val viewModel: WebPageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<WebPageViewModel>()
    }

    /**
     * Intent と URL から画面の状態を更新する.
     * intent を省略した場合は現在の Intent を使う.
     */
    fun applyIntent(intent: Intent = this.intent, url: String?) {
        // ========= TopBar 用の準備 =========
        val isLoggedIn = AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED
        // Read afresh on every call, as is the login status above.
        val isTablet = DeviceUtil.isTablet()
        // The base activity's url, kept as startUrl, while the url parameter is the page now being
        // loaded.
        val startUrl = this.url
        // ========= 共有型情報 =========
        val isUserChanged = accountChanged
        // API 33 and up use the typed extra; older versions cast safely, so a wrong type becomes
        // null.
        val primarySrc: ShelfOrigin? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("From_Viewer", ShelfOrigin::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("From_Viewer") as? ShelfOrigin
        }
        // A missing origin becomes NONE, which matches none of the viewer origins below.
        val primarySrc2 = primarySrc ?: ShelfOrigin.NONE
        // ビューアからの遷移かどうか
        val isFromViewer = primarySrc2 == ShelfOrigin.DEFAULT_SHELF_FROM_VIEWER
                || primarySrc2 == ShelfOrigin.HOME_SHELF_FROM_VIEWER
                || primarySrc2 == ShelfOrigin.FREE_READING_FROM_VIEWER
                || primarySrc2 == ShelfOrigin.RECOMMEND_FROM_VIEWER
                || primarySrc2 == ShelfOrigin.SAMPLE_SHELF_FROM_VIEWER
                || primarySrc2 == ShelfOrigin.GROUP_SHELF_FROM_VIEWER
        // True for free reading whether the page was opened from the viewer or directly.
        val isFreeReadingFromViewer = primarySrc2 == ShelfOrigin.FREE_READING_FROM_VIEWER
                || primarySrc2 == ShelfOrigin.FREE_READING
        // Depends only on the intent's action string, so an intent without an action counts as not
        // front.
        val isAfterReadingFront = intent.action == "afterreadingviewerfront"
        // ========= URL による判別 =========
        var isSampleViewer = false
        val currentUrl = url
        if (currentUrl != null) {
            // trim { it <= ' ' } strips spaces and control characters at both ends before the
            // separator and the suffix are appended.
            val mPrimarySample: String =
                WebPageBaseActivity.resourceBundle.getString("primarySample").trim { it <= ' ' } + File.separator + "1"

            val offlineSampleFileUrl = WebPageBaseActivity.resourceBundle.getString("AfterReadingOfflineSampleFile").trim { it <= ' ' }
            val offlineSampleTabFileUrl =
                WebPageBaseActivity.resourceBundle.getString("AfterReadingOfflineSampleTabFile").trim { it <= ' ' }

            // A substring match anywhere in the URL on any one of the three resource values marks
            // the page as the sample viewer.
            if (currentUrl.indexOf(mPrimarySample) != -1
                || currentUrl.indexOf(offlineSampleFileUrl) != -1
                || currentUrl.indexOf(offlineSampleTabFileUrl) != -1
            ) {
                AccountInfo.INSTANCE.getAccountStatus()
                isSampleViewer = true
            }
        }

        val isAirBookOrDigiplus = WebPageBaseActivity.isShelfUrl(url)
        // ========= 続き =========
        val title_id = titleId ?: "0"
        val vol_id = volumeNo ?: "0"
        val store = BookDatabase.getInstance()
        // A DatabaseException counts as no next volume; any other exception propagates out of
        // applyIntent.
        val nextVolumeCount = try {
            store.findNextVolumeNo(title_id, vol_id)
        } catch (e: DatabaseException) {
            0
        }
        // hasNextVolume is true only for a positive count, so a zero from the catch also means
        // false.
        val title = nextVolumeCount > 0

        val state = WebPageContextState(
            url = url,
            startUrl = startUrl,
            isUserChanged = isUserChanged,
            isTablet =  isTablet,
            isFromViewer = isFromViewer,
            isFreeReadingFromViewer = isFreeReadingFromViewer,
            isAfterReadingFront = isAfterReadingFront,
            isSampleViewer = isSampleViewer,
            isAirBookOrDigiplus = isAirBookOrDigiplus,
            hasNextVolume = title,
            isLoggedIn = isLoggedIn
        )

        // Inside this run block, bare state is the local context built above, because a local
        // shadows the receiver's member; this.state is the view model's flow.
        viewModel.run {
            // ステータス更新. 同じ URL の場合は直前のタイトルを引き継ぐ
            this.state.update { current ->
                val context = current.contextState
                // Example: with the bar titled A on URL X, loading Y stores A as
                // previousTitleResId, while reloading X keeps the value already stored.
                val previousTitleResId = if (context.url == state.url) {
                    context.previousTitleResId
                } else {
                    // When the bar has no title yet, the stored previous title is kept, not
                    // cleared.
                    appBarState.value.titleRes ?: context.previousTitleResId
                }
                // The sync flag the view model mirrors is carried into the rebuilt context, so the
                // app bar hides its sync item while a sync runs.
                current.copy(
                    contextState = state.copy(
                        previousTitleResId = previousTitleResId,
                        isSyncing = current.isSyncing
                    )
                )
            }
            // アプリバー状態を更新
            refreshAppBar()
        }
    }

    /**
     * URLの読み込みが終了した際のコールバック。
     *
     * @param url 読み込み終了したURL
     */
    override fun onPageFinished(url: String?) {
        // Blank pages and about:blank do not touch loading or the context state.
        if (url != null && !url.isBlank() && url != "about:blank") {
            // setLoading(false) runs in a coroutine on lifecycleScope, so it is cancelled if the
            // activity is destroyed first.
            lifecycleScope.launch {
                viewModel.setLoading(false)
            }
            // The default intent argument is the activity's current intent.
            applyIntent(url = url)
        }
    }

    /**
     * URLの読み込みが開始された際のコールバック。
     *
     * @param url 読み込み開始されたURL
     */
    override fun onPageStarted(url: String?) {
        // Stored for every URL, including null and about:blank, before the filter below.
        purchaseUrl = url
        // ローディングを出す
        if (url != null && !url.isBlank() && url != "about:blank") {
            // Only real URLs update the status bar, turn loading on and rebuild the context.
            updateStatusBar(url)
            viewModel.setLoading(true)
            applyIntent(url = url)
        }
    }

    /**
     * プログレスバーの更新。
     *
     * @param progress 状態
     */
    override fun onProgressChanged(progress: Int) {
        // Unlike the login screen, progress is always written, as a 0–1 fraction: for example, 80
        // becomes 0.8.
        viewModel.state.update { it.copy(progress = progress / 100f) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)
        window.setupWindow()

        // ============= Compose ステート処理 =============
        findViewById<LinearLayout>(R.id.android_compose_view_container)?.run {
            // The insets padding is applied from a lifecycleScope coroutine, not as a plain call.
            lifecycleScope.launch {
                applyInsetsPadding(this@run, 37, false)
            }
        }
        // ============= end =============

        // ========= AndroidComposeView を挟む =========
        findViewById<ComposeView>(R.id.web_page_compose_view)?.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { BookShelfTheme { TopAppBar(viewModel = viewModel) } }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every return to STARTED rebuilds the app bar, picking up login or sync changes
                // made while the screen was stopped.
                viewModel.refreshAppBar()
            }
        }
        // The app bar's events (back, shelf, store, menu, reload) reach this screen while it is started.
        lifecycleScope.launch { lifecycleStartedCollector(this@WebPageViewComposeActivity) }

        // Back presses never step through web history; they always close the activity.
        onBackPressedDispatcher.addCallback(this) {
            finish()
        }
        // Intent の URL で画面の状態を更新する
        applyIntent(url = intent.getStringExtra("Extra_WebPageView_Url"))
    }

    /**
     * Activity.onNewIntent does not replace getIntent, so the new intent is passed explicitly;
     * otherwise the old intent's extras would be read.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Activity としての共有ステートを更新します.
        applyIntent(
            intent = intent,
            url = intent.getStringExtra("Extra_WebPageView_Url")
        )
    }

    /** The result the next closing back press hands back, once; null sends the default result. */
    var pendingResult: Intent? = null

    /** Ends the trial-reading step and tells the viewer that the page is being left. */
    fun prepareLeave() {
        // pendingUrl is cleared before the broadcast goes out.
        pendingUrl = ""
        sendViewerEndBroadcast()
    }

    /** Drops the back history of the cleared web view, so no old page is stepped back to. */
    fun releaseWebView() {
        webView.clearHistory()
    }

    /** Shares the current page's URL through the system chooser. */
    fun share() {
        // Sends the base activity's url as plain text; the null chooser title leaves the system's
        // default title.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(send, null))
    }
}
