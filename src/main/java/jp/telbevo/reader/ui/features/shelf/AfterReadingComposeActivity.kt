/*
 * Hosts a Compose top app bar inside the layout of the inherited after-reading screen. onCreate
 * switches the window to edge-to-edge before calling super, pads the title scroll view for system
 * insets, then fills the ComposeView with a themed tree. That tree sends every back press to
 * backProcess and draws SwitchedComposeLambda variant 1 over the view model's toolbarState.
 * loadContext runs once directly in onCreate and again each time the lifecycle reaches STARTED, so
 * the first start loads the context twice.
 */
package jp.telbevo.reader.ui.features.shelf

import android.os.Bundle
import android.widget.ScrollView
import androidx.activity.compose.BackHandler
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import app.ui.composables.SwitchedComposeLambda
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import composeui.AfterReadingViewModel
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.AfterReadingActivity
import jp.telbevo.reader.ui.theme.BookShelfTheme
import kotlinx.coroutines.launch
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.core.scope.Scope
import windowutil.setupWindow
import app.insets.applyInsetsPadding
import androidx.compose.ui.platform.ViewCompositionStrategy

/**
 * AfterReadingActivity に Compose View を埋め込む Activity.
 */
class AfterReadingComposeActivity : AfterReadingActivity(), AndroidScopeComponent {

    /**
     * The Koin scope of this activity.
     */
    override val scope: Scope by activityScope()

    /**
     * LazyThreadSafetyMode.NONE skips locking. That holds only while every read stays on the main
     * thread, as the onCreate body, the composition and the lifecycleScope coroutine do here.
     */
    val viewModel: AfterReadingViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this)[AfterReadingViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the window is already edge-to-edge before the base
        // activity sets anything up.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        window.setupWindow()

        // ===== AfterReadingActivity の ScrollView の padding を設定する =====
        findViewById<ScrollView>(R.id.titleScroll)?.apply {
            // With clipping off, scrolled content can draw into the padded inset area instead of
            // being cut off at the padding edge.
            clipToPadding = false
            applyInsetsPadding(this, 37, false)
        }
        // ===== AfterReadingActivity に Compose View を埋め込む =====
        findViewById<ComposeView>(R.id.android_compose_view)?.apply {
            // The composition is disposed with the view tree's lifecycle, not when the view is
            // detached, so it survives temporary detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setTag(R.id.is_dark_theme_tag, false)
            setContent {
                BookShelfTheme {
                    // Because it is always enabled, this handler takes every back press while the
                    // composition is alive and hands it to the base activity's backProcess.
                    BackHandler(enabled = true) {
                        this@AfterReadingComposeActivity.backProcess()
                    }
                    val toolbarState = viewModel.toolbarState.collectAsState()
                    SwitchedComposeLambda(1, this@AfterReadingComposeActivity, toolbarState).invoke(currentComposer, 0)
                }
            }
        }
        // ====== lifecycle coroutine を開始 ========
        lifecycleScope.launch {
            // The block reruns on every transition to STARTED, for example on return from another
            // app, so the context is reloaded after each stop.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loadContext()
            }
        }
        // ====== コンテキスト状態の取得 ========
        viewModel.loadContext()
    }
}
