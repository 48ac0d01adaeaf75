/*
 * Adds Koin scoping, insets padding and top app bar wiring to BookmarkShelfFragment. onViewCreated
 * pads the main views, adds the lifecycle observer, then resolves the fragment's
 * BookmarkShelfViewModel and the activity's ActivityViewModel, ties both to the top app bar and
 * collects the view model's events. createBookmarkMarkerView pads the bookmark lists built later
 * by the parent and requests a new insets dispatch. The only event, Back, is routed to the
 * activity's back-key handling.
 */
package app.bookmarkshelf

import app.insets.applyInsetsPadding
import app.insets.applyTopInsetPadding
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import app.feature.dispatch.ActivityViewModel
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import androidx.core.view.ViewCompat
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.bookmark.BookmarkShelfFragment
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

/**
 * Bookmark shelf fragment that layers Koin-scoped view models onto the existing fragment; its id
 * argument is always -1.
 */
class BookmarkShelfScreen(
    activity:BSFragmentActivity
) :
    BookmarkShelfFragment(-1, activity),
    AndroidScopeComponent {
    /**
     * Koin scope owned by this fragment, as AndroidScopeComponent requires; the viewModel delegate
     * resolves from it.
     */
    override val scope: Scope by fragmentScope()
    /**
     * Only the delegate is created here; nothing is resolved before onViewCreated reads it.
     */
    private val viewModelLazy = this.viewModel<BookmarkShelfViewModel>()
    /**
     * Activity-scoped, so the host activity and its other fragments get this same
     * ActivityViewModel instance.
     */
    private val sharedLazy = this.activityViewModel<ActivityViewModel>()

    /**
     * Back is the only event, so every event it receives ends in the activity's back-key handling.
     */
    private fun handleEvent(event: BookmarkShelfViewModel.Event) {
        when(event) {
            BookmarkShelfViewModel.Event.Back ->{
                mActivity.onBackKeyPressed()
            }
        }
    }

    override fun createBookmarkMarkerView(aTitleName: String, aTab: BookmarkShelfFragment.ACTIVE_BOOKMARK_TAB) {
        // The parent builds the marker views first, so the lists looked up below only exist after
        // this call.
        super.createBookmarkMarkerView(aTitleName, aTab)
        // Each lookup is null-safe, so a layout without one of these lists simply skips it.
        getView()?.let { view ->
            view.findViewById<ListView>(R.id.bookmarkListView)?.also {
                // Both bookmark lists get 37, the same value as the header below; the button row
                // and main list use 53.
                applyInsetsPadding(it, 37, false)
                // Lets list content scroll under the padding applied on the line above instead of
                // being clipped at it.
                it.clipToPadding = false
            }
            view.findViewById<ListView>(R.id.bookmarkIndexList)?.also {
                applyInsetsPadding(it, 37, false)
                it.clipToPadding = false
            }

            // These lists appear after the first insets dispatch, so a new dispatch is requested
            // so that the padding set above is applied now.
            ViewCompat.requestApplyInsets(view)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The parent inflates the layout first, so the lookups below find its views.
        super.onViewCreated(view, savedInstanceState)
        // Every lookup uses a safe call, so views missing from the inflated layout are skipped
        // silently.
        view!!.findViewById<LinearLayout>(R.id.line_btn_container)?.let {
            applyInsetsPadding(it, 53, false)
        }
        view!!.findViewById<ListView>(R.id.listViewMainShelf)?.let {
            applyInsetsPadding(it, 53, false)
        }
        view!!.findViewById<FrameLayout>(R.id.header_drop)?.let {
            applyInsetsPadding(it, 37, false)
        }
        view!!.findViewById<RelativeLayout>(R.id.box_bookmark_tab)?.let {
            // Only the tab box gets top-only padding; the other views use the 53 or 37 variant.
            applyTopInsetPadding(it) 
        }

        // Runs before the view models are read, so the observer is in place when the app bar is
        // first wired.
        addLifecycleObserver()
        // Both view models are resolved only here, after the view exists, through their lazy
        // delegates.
        val dataBinding by viewModelLazy
        val sharedBinding by sharedLazy
        // Passes true along with both view models so the top app bar follows this screen.
        observeTopAppBar(dataBinding, sharedBinding, true)

        // Events are collected only while started, so a Back emitted while stopped is not handled
        // until collection resumes.
        collectEventsWhenStarted(dataBinding.events, ::handleEvent)
    }
}
