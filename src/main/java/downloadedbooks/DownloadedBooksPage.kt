/*
 * Extends the downloaded-books fragment with a Koin fragment scope, view models and window-insets
 * padding. Fragment callbacks push state into the view model: whether arranging is possible after
 * content or data changes, the selected ids, and edit mode. View model events come back through
 * handleEvent, which enters edit mode, launches the arrange action or shows the delete dialog.
 * onViewCreated wires the insets padding, the top app bar and collectors tied to the view's
 * STARTED state, and most callbacks return early when the fragment is not added.
 */
package downloadedbooks

import app.insets.applyInsetsPadding
import app.insets.applyTopInsetPadding
import app.feature.dispatch.ActivityEventDispatcher
import app.feature.dispatch.ActivityViewModel
import app.shelf.actions.BackKeyActions
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.shelf3.syncEditMode
import bookshelf.InsetsListener
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.DownloadedBooksFragment
import jp.telbevo.reader.shelf.bar.SortBarController
import addshelf.ViewModelFactoryFunction
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModelSmall
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.core.scope.Scope

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView

import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.launch

/**
 * Downloaded books shelf page that mirrors the fragment's edit, selection and arrange state into
 * its view model.
 */
class DownloadedBooksPage(
    activity: BSFragmentActivity,
    aMode: SortBarController.EXT_MODE,
) : DownloadedBooksFragment(-1, activity, aMode), AndroidScopeComponent {
    /**
     * A lazy Koin scope for this fragment, created on the first read of scope.
     */
    private val viewBinding = fragmentScope()
    /**
     * Built by the factory on first use and read through requireViewModel, which casts it to
     * DownloadedBooksViewModel.
     */
    private val viewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactoryFunction(
            this,
            LazyProvider(this, 2),
            11,
        ),
    )
    /**
     * Used only as the ActivityViewModel that the top app bar observes.
     */
    private val bookActionModel by lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactoryFunction(
            this,
            LazyProvider(this, 0),
            10,
        ),
    )
    /**
     * Synchronized, unlike the other lazies, which use NONE and assume main-thread access.
     */
    private val selectionModel by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        LazyProvider(this, 1),
    )

    /**
     * Lock-free update: retries compareAndSet until it wins, and returns early with no write when
     * canArrange already matches, so collectors see no redundant emission.
     */
    private fun updateArrangeState() {
        val canArrange = isEnableArrange()
        val stateFlow = requireViewModel().uiState
        // E.g. if canArrange is false and the fragment now allows arranging, a copy with true is
        // written; if another field changed meanwhile, compareAndSet fails and the retry copies
        // the newer state, keeping that change.
        do {
            val current = stateFlow.value
            if (current.canArrange == canArrange) return
        } while (!stateFlow.compareAndSet(current, current.copy(canArrange = canArrange)))
    }

    internal fun applyListPadding() {
        // There is no view before creation or after destruction, and no insets before attach, so
        // nothing is padded then.
        val decorView = view ?: return
        val rootInsets = ViewCompat.getRootWindowInsets(decorView) ?: return
        // inset types the list is padded for
        val systemInsets = rootInsets.getInsets(655)
        val contentsGroup = decorView.findViewById<LinearLayout>(R.id.list_container) ?: return
        val mainListView = contentsGroup.findViewById<ListView>(R.id.main_list)
        val searchContainer = contentsGroup.findViewById<FrameLayout>(R.id.search_root_container)
        // Only one of the two views gets the bottom inset: the search container when the select
        // bar is visible, otherwise the main list.
        val bottomScrollTarget = if (mSelectBarGroup?.isBarVisible() == true) searchContainer else mainListView
        // Views missing from the layout are dropped, so the other one still gets padded.
        val paddingTargets = listOfNotNull(mainListView, searchContainer)
        for (target in paddingTargets) {
            // E.g. with a bottom inset of 48 and the select bar shown, the search container gets
            // 48 and the main list 0; both get the left and right insets, and top padding is kept.
            val bottomPadding = if (target == bottomScrollTarget) systemInsets.bottom else 0
            target.setPadding(systemInsets.left, target.paddingTop, systemInsets.right, bottomPadding)
        }
    }

    /**
     * Throws ClassCastException if the factory built another type.
     */
    fun requireViewModel(): DownloadedBooksViewModel = viewModel as DownloadedBooksViewModel

    override val scope: Scope get() = viewBinding.value

    override fun changeEditMode(aIsEdit: Boolean) {
        // super runs first so that the fragment's own edit state changes even when the view model
        // is skipped.
        super.changeEditMode(aIsEdit)
        // Edit mode can change after detach; without a context the view model is not touched.
        if (context == null) return
        syncEditMode(aIsEdit, requireViewModel())
    }

    override fun createContentsView(
        aIsLoading: Boolean,
        aSTATUS: BSFragmentActivity.STATUS,
        aImportListData: ArrayList<BookTitleModelSmall>?,
    ) {
        // Fragment callbacks may arrive while not added; skipping them avoids touching views or
        // the view model too early or too late.
        if (!isAdded) return
        super.createContentsView(aIsLoading, aSTATUS, aImportListData)
        // Run after super so that they see the list and views it just built.
        updateArrangeState()
        applyListPadding()
    }

    override fun notifySelectionChanged() {
        if (!isAdded) return
        // Hands the fragment's current selected ids to the edit-mode delegate.
        requireViewModel().editModeDelegate.updateSelectionState(mSelectedContentsId)
    }

    override fun onViewCreated(aView: View, aSavedInstanceState: Bundle?) {
        if (!isAdded) return
        super.onViewCreated(aView, aSavedInstanceState)

        for (id in listOf(R.id.select_start, R.id.mainlist_root_container)) {
            // Ids missing from this layout are skipped, so the remaining views still get their
            // padding.
            val v = aView.findViewById<View>(id) ?: continue
            applyInsetsPadding(v, 53, false)
        }
        for (id in listOf(R.id.viewwidthadjuster_lefttop, R.id.viewwidthadjuster_leftbottom, R.id.viewwidthadjuster_rightbottom)) {
            val v = aView.findViewById<View>(id) ?: continue
            applyTopInsetPadding(v)
        }
        aView.findViewById<View>(R.id.contents_group)
            ?.findViewById<View>(R.id.search_top_margin)
            ?.let { applyInsetsPadding(it, 53, false) }
        aView.findViewById<LinearLayout>(R.id.contents_group)?.let { applyInsetsPadding(it, 47, false) }

        // Bottom padding from insets must not clip list items, so content scrolls under the system
        // bar.
        aView.findViewById<ListView>(R.id.main_list)?.setClipToPadding(false)
        // Replaces any earlier insets listener on the root view.
        aView.setOnApplyWindowInsetsListener(InsetsListener(this, 2))

        addLifecycleObserver()
        observeTopAppBar(requireViewModel(), bookActionModel as ActivityViewModel, true)

        // Tied to the view lifecycle, so the collection is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // The state is collected only while STARTED and the collection restarts after each
            // stop.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                requireViewModel().uiState.collect(ActivityEventDispatcher(this@DownloadedBooksPage, 5))
            }
        }
        // Each event is cast to DownloadedBooksEvent, and another type would throw.
        collectEventsWhenStarted(requireViewModel().events) { handleEvent(this, it as DownloadedBooksEvent) }
    }

    override fun requestNotifyDataSetChanged() {
        if (!isAdded) return
        super.requestNotifyDataSetChanged()
        // The data changed, so whether arranging is possible is checked again.
        updateArrangeState()
    }

    companion object {
        fun handleEvent(page: DownloadedBooksPage, event: DownloadedBooksEvent) {
            // Events are dropped while sorting or during a group animation, so they are not queued
            // for later.
            if ((page.mSortBar?.isSorting()) == true || page.isGroupAnimation) return
            // ArrangeEvent is served by selectionModel's launchBackKey, so that model must be a
            // BackKeyActions or the cast throws.
            when (event) {
                is EnterEditModeEvent -> page.requireViewModel().onEnterEditMode()
                is ArrangeEvent -> (page.selectionModel as BackKeyActions).launchBackKey()
                is DeleteBooksEvent -> page.showAttentionDeleteDialog(2131820769, 2131820603, true)
            }
        }
    }
}
