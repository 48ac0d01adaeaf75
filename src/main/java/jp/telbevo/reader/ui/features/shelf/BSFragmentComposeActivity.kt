/*
 * Adds the Compose top app bar to the inherited bookshelf fragment activity. onCreate goes
 * edge-to-edge, sets up the window and pads two frames for system insets. It then renders
 * SwitchedComposeLambda variant 2 over the topAppBarState of the activity-scoped view model, which
 * the shelf's fragments share. Back presses inside the composition go to onBackKeyPressed.
 */
package jp.telbevo.reader.ui.features.shelf

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.compose.BackHandler
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import app.ui.composables.SwitchedComposeLambda
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.insets.applyInsetsPadding
import app.feature.dispatch.ActivityViewModel
import app.shelf.ShelfHost
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.theme.BookShelfTheme
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope
import windowutil.setupWindow

class BSFragmentComposeActivity : jp.telbevo.reader.shelf.BSFragmentActivity(), ShelfHost, AndroidScopeComponent {

    override val scope: Scope by activityScope()

    /**
     * The shelf's activity-scoped view model (the one its fragments share), kept as the Lazy that
     * the top app bar's composable body reads.
     */
    internal val viewModel: Lazy<ActivityViewModel> = viewModel()

    /**
     * enableEdgeToEdge must come before super.onCreate, and the insets padding after it, because
     * findViewById only finds views once the base class has set up its layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        window.setupWindow()
        findViewById<FrameLayout>(R.id.mainframe_inner)?.apply {
            applyInsetsPadding(this@apply, 33, false)
        }
        findViewById<LinearLayout>(R.id.fullframe)?.apply {
            applyInsetsPadding(this@apply, 37, false)
        }
        // Unlike the two optional frames above, a layout without this ComposeView throws here
        // instead of being skipped.
        findViewById<ComposeView>(R.id.bs_fragment_compose_view)!!.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setTag(R.id.is_dark_theme_tag, false)
            setContent {
                BookShelfTheme {
                    BackHandler(enabled = true) {
                        // The always-enabled handler takes every back press while composed and
                        // routes it to the base class's onBackKeyPressed.
                        this@BSFragmentComposeActivity.onBackKeyPressed()
                    }
                    // The top app bar over the state the current page puts; its items go to that
                    // page's TopAppBarController.
                    val toolbarState = viewModel.value.topAppBarState.collectAsState()
                    // Reading viewModel.value here resolves the Koin view model on the first
                    // composition, if nothing resolved it earlier.
                    SwitchedComposeLambda(2, this@BSFragmentComposeActivity, toolbarState).invoke(currentComposer, 0)
                }
            }
        }
    }
}
