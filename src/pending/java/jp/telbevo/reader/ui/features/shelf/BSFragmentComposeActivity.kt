package jp.telbevo.reader.ui.features.shelf

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.compose.BackHandler
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import component.ActiveAware
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.theme.BookShelfTheme
import scoping.ActivityScope
import screen.ScreenUtil
import shelfhost.ShelfHost
import S0.u0_2

/**
 * Inherits the fragment-host screen and adds a Compose layer for theme and back handling.
 */
class BSFragmentComposeActivity : jp.telbevo.reader.shelf.BSFragmentActivity(), ShelfHost, ActiveAware {

    override val scopeHolder: ActivityScope by d_2.a(this)

    /**
     * NONE skips lazy-init locking, so access must stay on the main thread.
     */
    private val viewModel: BSFragmentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this)[BSFragmentViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        ScreenUtil.keepScreenOn(window)
        findViewById<FrameLayout>(R.id.mainframe_inner)?.apply {
            c_2.j(this@apply)
        }
        // The id lookups use ?.apply, so a layout lacking either view skips that step.
        findViewById<LinearLayout>(R.id.fullframe)?.apply {
            c_2.k(this@apply, 37, false)
        }
        // Unlike the lookups above, this call is not null-safe; the layout must contain
        // bs_fragment_compose_view.
        findViewById<ComposeView>(R.id.bs_fragment_compose_view).apply {
            setViewCompositionStrategy(u0_2.j)
            setTag(R.id.is_dark_theme_tag, false)
            setContent {
                BookShelfTheme {
                    // Back is routed to the inherited backProcess.
                    BackHandler(enabled = true) {
                        this@BSFragmentComposeActivity.backProcess()
                    }
                }
            }
        }
    }
}
