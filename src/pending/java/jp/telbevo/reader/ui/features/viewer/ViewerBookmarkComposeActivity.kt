package jp.telbevo.reader.ui.features.viewer

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope

import bookmark.BookmarkMarkerController
import bookmark.PageLoader

import com.bumptech.glide.c_2
import com.bumptech.glide.d_2

import common.LazyFactory

import component.ActiveAware

import composition.ViewCompositionStrategies

import edge.EdgeToEdgeSetup

import jp.telbevo.reader.R

import kotlinx.coroutines.launch

import app.dispatch.ViewModelScope

/**
 * ブックマークリスト画面(Compose版)のActivity。
 */
class ViewerBookmarkComposeActivity : PageLoader(), ActiveAware {

    private val scopeLazy: Lazy<ViewModelScope> = d_2.a(this)

    /**
     * The view model is created lazily on the main thread, so the holders it reads must be ready
     * by the first Compose or event access.
     */
    val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewerBookmarkViewModel(
            vmFactory.get(),
            MultiActionReceiverHolder.get(),
            openViewHolder.value
        )
    }

    /**
     * These fields are reset for every instance, and the bookmark tab is always the initial tab.
     */
    init {
        screenName = null
        screenState = null
        initialTab = BookmarkMarkerController.Tab.TAB_BOOKMARK
        commentViewId = null
        commentState = null
    }

    override fun scope(): ViewModelScope = scopeLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate so the window is configured before the
        // content view is built.
        EdgeToEdgeSetup.enable(this)
        super.onCreate(savedInstanceState)

        // Back presses only finish this screen; no result is set, unlike the detail config screen.
        c_2.g(onBackPressedDispatcher, this) { finish() }

        LazyFactory.setUpWindow(window)

        // The Compose frame and the header get different numeric arguments and flags, so the two
        // views are treated differently by the same call.
        findViewById<ComposeView>(R.id.bookmarklist_frame)?.let { composeView ->
            c_2.k(composeView, 59, true)
        }
        findViewById<FrameLayout>(R.id.bookmarklist_header)?.let { headerView ->
            c_2.k(headerView, 53, false)
        }

        findViewById<ComposeView>(R.id.bookmarklist_frame)?.apply {
            setViewCompositionStrategy(ViewCompositionStrategies.DEFAULT)
            // The tag is set before setContent so the composition sees it from the first frame.
            setTag(R.id.compose_bot_sheet_mark, false)
            setContent {
                val theme = rememberInterfaceSkin().value
                ViewerSkinTheme(
                    theme = theme,
                    backgroundTargets = ViewerSkinTargets.MainOnly
                ) {
                    ViewerBookmarkScreen(
                        viewModel = viewModel,
                        ptTypeface = { reverse -> bookmarkerListIndexTypeface(this@ViewerBookmarkComposeActivity, reverse) }
                    )
                }
            }
        }

        // Events are collected for the whole lifecycleScope, not only while started, so a Close or
        // navigation event is handled even when it arrives in the background.
        lifecycleScope.launch {
            viewModel.events.collect { event ->
                when (event) {
                    is ViewerBookmarkEvent.Close -> finish()
                    is ViewerBookmarkEvent.OpenBookmarkerComment -> {
                        // The open flag is cleared before the comment screen starts, so the view
                        // model built from openViewHolder reads false afterwards.
                        openViewHolder.value = false
                        val intent = Intent(this@ViewerBookmarkComposeActivity, ViewerBookmarkCommentActivity::class.java)
                        intent.putExtra(ViewerBookmarkCommentActivity.BOOKMARK_ID, event.bookmarkId)
                        startScreenIntent(intent, event.callerScreenId)
                    }
                    is ViewerBookmarkEvent.NavigateToCurrentLocation -> {
                        startScreenIntent(event.pages, event.currentPlace)
                    }
                }
            }
        }
    }
}
