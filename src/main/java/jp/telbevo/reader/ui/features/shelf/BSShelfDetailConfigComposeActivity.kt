/*
 * Wraps the shelf detail settings activity in a Compose top app bar. It refuses state restoration:
 * a recreated instance calls super with no saved state and finishes at once. A fresh start
 * registers a ShelfBackPressedCallback, then renders SwitchedComposeLambda variant 3 over the
 * LogoutAction view model's topAppBarState. The loading-view overrides mirror the base class's
 * loading state into the settings fragment's view model. They flip isLoading and republish the top
 * app bar, so the toolbar's loading indicator follows the modal loading view.
 */
package jp.telbevo.reader.ui.features.shelf

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import app.feature.dispatch.LogoutAction
import app.ui.composables.SwitchedComposeLambda
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import composeui.ShelfBackPressedCallback
import shelf.detail.config.DetailConfigViewModel
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSShelfDetailConfigActivity
import jp.telbevo.reader.ui.theme.BookShelfTheme
import kotlinx.coroutines.flow.update
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.core.scope.Scope
import windowutil.setupWindow
import androidx.compose.ui.platform.ViewCompositionStrategy

/**
 * BSShelfDetailConfigActivity に Compose View を挟む構成.
 */
class BSShelfDetailConfigComposeActivity : BSShelfDetailConfigActivity(), AndroidScopeComponent {

    override val scope: Scope by activityScope()

    /**
     * Resolved through Koin on first access; NONE skips the lock, so it must only be read on the
     * main thread.
     */
    private val viewModel: DetailConfigViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<DetailConfigViewModel>()
    }

    /** The activity's bar view model (the one its settings fragment shares), read by the top app bar. */
    internal val viewModelLazy: Lazy<LogoutAction> = viewModel()

    /**
     * Assigned only on a fresh start; on the restored path onCreate returns first and this stays
     * uninitialized.
     */
    private lateinit var onBackPressedCallback: ShelfBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        // 状態復元される場合は復元せずに画面を閉じる.
        if (savedInstanceState != null) {
            // super.onCreate must still run, or Android throws. Passing null keeps the base class
            // from rebuilding fragments or state before finish closes the screen.
            super.onCreate(null)
            finish()
            return
        }
        super.onCreate(savedInstanceState)

        // 戻る操作をコールバックで制御する(ハードウェアボタン & スワイプジェスチャー)
        onBackPressedCallback = ShelfBackPressedCallback(this)
        // Tied to this activity's lifecycle, so the dispatcher drops the callback on destroy. The
        // Compose BackHandler below registers later, and the dispatcher asks the latest enabled
        // callback first, so that handler wins while the composition is alive.
        onBackPressedDispatcher.addCallback(
            owner = this,
            onBackPressedCallback = onBackPressedCallback
        )

        window.setupWindow()
        findViewById<ComposeView>(R.id.shelf_detail_config_compose_view)!!.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setTag(R.id.is_dark_theme_tag, false)
            setContent {
                BookShelfTheme {
                    BackHandler(enabled = true) {
                        this@BSShelfDetailConfigComposeActivity.backProcess()
                    }
                    // The top app bar over the state the settings page puts.
                    val toolbarState = viewModelLazy.value.topAppBarState.collectAsState()
                    SwitchedComposeLambda(3, this@BSShelfDetailConfigComposeActivity, toolbarState).invoke(currentComposer, 0)
                }
            }
        }
    }

    /**
     * Only a modal loading view turns on the toolbar's loading state; a non-modal call only does
     * what the base class does.
     */
    override fun showLoadingView(modal: Boolean) {
        super.showLoadingView(modal)
        if (modal) {
            // ローディング開始. ツールバーのローディング表示を ON にする
            mBSShelfDetailConfigFragmentInstance?.let { fragment ->
                val configViewModel = fragment.configViewModel.value
                // The flag is updated before publishTopAppBar, so the published bar is built from
                // the new isLoading value.
                configViewModel.uiStateFlow.update { it.copy(isLoading = true) }
                configViewModel.publishTopAppBar()
            }
        }
    }

    /**
     * Unlike showLoadingView, this clears the flag whatever kind of loading view was shown. With
     * no fragment instance attached, it only closes the base view.
     */
    override fun closeLoadingView() {
        super.closeLoadingView()
        mBSShelfDetailConfigFragmentInstance?.let { fragment ->
            // ローディング終了. ツールバーのローディング表示を OFF にする.
            val configViewModel = fragment.configViewModel.value
            configViewModel.uiStateFlow.update { it.copy(isLoading = false) }
            configViewModel.publishTopAppBar()
        }
    }
}
