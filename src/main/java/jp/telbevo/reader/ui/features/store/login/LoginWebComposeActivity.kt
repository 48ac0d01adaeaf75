/*
 * Puts a Compose top app bar over the inherited login web view activity. Its view model keeps a
 * uiState and an app bar state that is rebuilt from it by buildWebPageAppBarUseCase after every
 * change. onCreate reads the launch source and the activation flag from the intent and stores
 * them. Each page start and finish then calls applyUrl, which rebuilds the context with the new
 * URL and login status but carries those two values over. Page callbacks switch loading on and
 * off, and progress reaches the view model only while loading. Back presses go to a
 * BackPressCallback registered last in onCreate.
 */
package jp.telbevo.reader.ui.features.store.login

import app.prefs.AccountInfo
import app.prefs.AccountStatus
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import org.koin.androidx.viewmodel.ext.android.getViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.theme.BookShelfTheme
import jp.telbevo.reader.ui.features.store.webpage.TopAppBar
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.login.BackPressCallback
import app.login.collectLoginEvents
import app.login.WebPageViewModel as LoginWebViewModel
import app.editmode.ExitPrompter
import app.websearch.LaunchOrigin as LaunchSource
import app.websearch.WebViewActivity
import app.push.WebPageContextState
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.core.scope.Scope
import windowutil.setupWindow
import app.insets.applyInsetsPadding
import androidx.compose.ui.platform.ViewCompositionStrategy

/**
 * [WebViewActivity] に Compose View を挟む構成.
 */
class LoginWebComposeActivity : WebViewActivity(), AndroidScopeComponent {

    override val scope: Scope by activityScope()

    val viewModel: LoginWebViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<LoginWebViewModel>()
    }

    /**
     * Created in onCreate right after super, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var exitPrompter: ExitPrompter

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        exitPrompter = ExitPrompter(this, null)

        // API 33 and up use the typed getSerializableExtra. Older versions use the deprecated
        // untyped call with a safe cast, so an extra of the wrong type becomes null.
        val loginTypeFromIntent = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("Extra_Login_Type", LaunchSource::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("Extra_Login_Type") as? LaunchSource
        }
        // A missing or mistyped launch source falls back to NONE.
        val loginType = loginTypeFromIntent ?: LaunchSource.NONE

        // アクティベート画面表示のケースあり
        val isActivation = intent.getStringExtra("Extra_Activation_Url") != null

        // ツールバーのステータス更新
        viewModel.run {
            // コンテキスト状態の更新
            _uiState.update {
                // Only loginType and isActivation are set here; applyUrl later reads them back
                // from uiState, so this update must come before the applyUrl call below.
                it.copy(
                    loginType = loginType,
                    isActivation = isActivation
                )
            }
            // アプリバー状態を更新
            _appBarState.value = buildWebPageAppBarUseCase(_uiState.value).appBarState
        }

        // Uses the URL the base activity holds, so the bar's initial title is derived before any
        // page callback fires.
        applyUrl(url)

        window.setupWindow()

        // ===== Compose を挟む =====
        findViewById<FrameLayout>(R.id.android_compose_view_container)
            ?.apply {
                applyInsetsPadding(this@apply, 37, false)
            }
        findViewById<ComposeView>(R.id.login_compose_view)?.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // No back handler or dark-theme tag is set here, unlike the shelf screens; the
            // TopAppBar reads the view model directly.
            setContent { BookShelfTheme { TopAppBar(viewModel = viewModel) } }
        }

        // Starts collecting the view model's login events for this activity.
        collectLoginEvents()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every return to STARTED clears the loading flag, so a spinner left from before a
                // stop does not stay on.
                viewModel.setLoading(false)
            }
        }

        // Registered last in onCreate, so among the callbacks added so far the dispatcher asks
        // this one first.
        onBackPressedDispatcher.addCallback(
            owner = this,
            onBackPressedCallback = BackPressCallback(this, 0)
        )
    }

    /**
     * Loading goes off before applyUrl, so the rebuilt bar already reflects that loading has
     * ended.
     */
    override fun onPageFinished(url: String?) {
        // URL 読み込み完了
        viewModel.setLoading(false)
        applyUrl(url)
    }

    /**
     * Loading goes on before applyUrl, so the rebuilt bar reflects the page load that has begun.
     */
    override fun onPageStarted(url: String?) {
        // 指定 URL 読み込み開始
        viewModel.setLoading(true)
        applyUrl(url)
    }

    override fun onProgressChanged(progress: Int) {
        // プログレスバーの progress 更新
        if (viewModel.isLoading.value) {
            // WebView progress 0–100 becomes a 0–1 fraction, for example 45 becomes 0.45. Updates
            // that arrive after loading stops are dropped, so the bar cannot jump after
            // onPageFinished.
            viewModel._progress.value = progress / 100.0f
        }
    }

    /**
     * Builds a fresh WebPageContextState, reading the login status from AccountInfo on every call.
     * Example: with the bar titled A on URL X, moving to Y stores A as previousTitleResId, while a
     * reload of X keeps the value already stored.
     */
    private fun applyUrl(url: String?) {
        // URL を画面側の状態にセット
        val state = WebPageContextState(
            url = url,
            isLoggedIn = AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED,
            loginType = viewModel.uiState.value.loginType,
            isActivation = viewModel.uiState.value.isActivation
        )
        viewModel.run {
            // 同じ URL の場合は直前のタイトルを引き継ぐ
            _uiState.update { current ->
                val previousTitleResId = if (current.url == state.url) {
                    // Same URL, for example a reload, keeps the stored previous title, so it is
                    // not overwritten by the current one.
                    current.previousTitleResId
                } else {
                    // On a new URL, the title now shown becomes the previous one; when the bar has
                    // no title, the old stored value is kept.
                    _appBarState.value.titleRes ?: current.previousTitleResId
                }
                state.copy(previousTitleResId = previousTitleResId)
            }
            // アプリバー状態を更新
            _appBarState.value = buildWebPageAppBarUseCase(_uiState.value).appBarState
        }
    }

}
