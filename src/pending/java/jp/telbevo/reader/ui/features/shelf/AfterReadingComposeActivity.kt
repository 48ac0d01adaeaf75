package jp.telbevo.reader.ui.features.shelf

import android.os.Bundle
import android.widget.ScrollView
import androidx.activity.compose.BackHandler
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import component.ActiveAware
import composeui.AfterReadingViewModel
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.AfterReadingActivity
import jp.telbevo.reader.ui.theme.BookShelfTheme
import kotlinx.coroutines.launch
import scoping.ActivityScope
import screen.ScreenUtil
import S0.u0_2

/**
 * AfterReadingActivity に Compose View を埋め込む Activity.
 */
class AfterReadingComposeActivity : AfterReadingActivity(), ActiveAware {

    /**
     * The scope holder is delegated through d_2.a and receives this activity.
     */
    override val scopeHolder: ActivityScope by d_2.a(this)

    /**
     * NONE skips lazy-init locking, so the first access must happen on the main thread; it
     * resolves the activity-scoped ViewModel, surviving configuration changes.
     */
    private val viewModel: AfterReadingViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this)[AfterReadingViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate so it applies before the inherited layout
        // is inflated.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        ScreenUtil.keepScreenOn(window)

        // ===== AfterReadingActivity の ScrollView の padding を設定する =====
        findViewById<ScrollView>(R.id.titleScroll)?.apply {
            // With clipToPadding off, content scrolls under the padded area instead of being cut
            // at the padding edge.
            clipToPadding = false
            c_2.k(this, 37, false)
        }
        // ===== AfterReadingActivity に Compose View を埋め込む =====
        findViewById<ComposeView>(R.id.android_compose_view)?.apply {
            setViewCompositionStrategy(u0_2.j)
            setTag(R.id.is_dark_theme_tag, false)
            setContent {
                BookShelfTheme {
                    // Back goes to the inherited backProcess rather than the default dispatcher
                    // handling.
                    BackHandler(enabled = true) {
                        this@AfterReadingComposeActivity.backProcess()
                    }
                }
            }
        }
        // ====== lifecycle coroutine を開始 ========
        lifecycleScope.launch {
            // The context is reloaded each time the screen reaches STARTED, for example on return
            // from another screen.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loadContext()
            }
        }
        // ====== コンテキスト状態の取得 ========
        viewModel.loadContext()
    }
}
