/*
 * Shows the bookmark list in a Compose view and turns view model events into navigation. onCreate
 * sets up back handling, the window and inset padding, then renders ViewerBookmarkScreen with the
 * lazily built viewModel. Last, it collects viewModel.events: Close finishes,
 * OpenBookmarkerComment starts ViewerBookmarkCommentActivity with the bookmark id, and
 * NavigateToCurrentLocation passes the pages and place to startScreenIntent.
 */
package jp.telbevo.reader.ui.features.viewer

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope

import app.bookmark2.BookmarkMarkerController
import app.bookmark2.PageLoader

import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import app.insets.applyInsetsPadding

import windowutil.setupWindow

import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.core.scope.Scope

import androidx.compose.ui.platform.ViewCompositionStrategy


import jp.telbevo.reader.R

import kotlinx.coroutines.launch


/**
 * ブックマークリスト画面(Compose版)のActivity。
 */
class ViewerBookmarkComposeActivity : PageLoader(), AndroidScopeComponent {

    override val scope: Scope by activityScope()

    /**
     * Built on first access with LazyThreadSafetyMode.NONE, which skips locking, so it must only
     * be read from the main thread, as the Compose content and the lifecycleScope collector here
     * do.
     */
    val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewerBookmarkViewModel(
            vmFactory.get(),
            MultiActionReceiverHolder.get(),
            openViewHolder.value
        )
    }

    /**
     * Resets the inherited fields before onCreate runs and fixes the bookmark tab as the current
     * tab.
     */
    init {
        screenName = null
        screenState = null
        currentTab = BookmarkMarkerController.Tab.TAB_BOOKMARK
        commentViewId = null
        commentState = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate; each findViewById below that returns null
        // simply skips its step.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this) { finish() }

        window.setupWindow()

        findViewById<ComposeView>(R.id.bookmarklist_frame)?.let { composeView ->
            applyInsetsPadding(composeView, 59, true)
        }
        findViewById<FrameLayout>(R.id.bookmarklist_header)?.let { headerView ->
            applyInsetsPadding(headerView, 53, false)
        }

        findViewById<ComposeView>(R.id.bookmarklist_frame)?.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.Default)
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

        // Launched without repeatOnLifecycle, so events are collected until the activity is
        // destroyed, including while it is stopped.
        lifecycleScope.launch {
            viewModel.events.collect { event ->
                when (event) {
                    is ViewerBookmarkEvent.Close -> finish()
                    is ViewerBookmarkEvent.OpenBookmarkerComment -> {
                        // Cleared before leaving for the comment screen; this same holder value is
                        // read when the view model is first built.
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
