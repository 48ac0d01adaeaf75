/*
 * Adds view-model wiring to the free-reading history page of the shelf. The base fragment's
 * callbacks feed the view model: edit-mode changes go through syncEditMode, selection changes go
 * to the edit-mode delegate, and loaded books decide canArrange. In the other direction, uiState
 * emissions re-pad the list and the toolbar for the bottom inset. One-off events from the view
 * model open the delete confirmation, trigger the back-key action or enter edit mode. When a load
 * yields no books, an information dialog is built whose OK and cancel both leave edit mode.
 */
package freereadhistory

import app.insets.applyInsetsPadding
import android.view.View

import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import app.dialog.InformationDialog
import app.feature.dispatch.ActivityViewModel
import app.shelf.actions.BackKeyActions
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.shelf3.syncEditMode

import bookshelf.InsetsListener

import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

class FreeReadHistoryFragment(activity: BSFragmentActivity) : jp.telbevo.reader.shelf.FreeReadBookHistoryFragment(-1, activity), AndroidScopeComponent {

    override val scope: Scope by fragmentScope()

    /**
     * Koin keys this view model to the fragment, while stateViewModel below is keyed to the
     * activity and shared with its other fragments.
     */
    private val viewModel: FreeReadHistoryViewModel by viewModel()

    private val stateViewModel: ActivityViewModel by activityViewModel()

    private val backKeyActions: BackKeyActions by inject()

    /**
     * Kept so that showDeleteConfirm can see whether the dialog from an earlier call is still
     * showing.
     */
    private var confirmDialog: InformationDialog? = null

    override fun changeEditMode(enabled: Boolean) {
        super.changeEditMode(enabled)
        // super runs even when detached; only the view-model sync needs a context and is skipped
        // without one.
        if (context == null) return
        syncEditMode(enabled, viewModel)
    }

    override fun createContentsListView(list: ArrayList<BookTitleModelSmall>?) {
        super.createContentsListView(list)
        // An empty or null list means no history remains, so the user is told and edit mode is
        // left.
        if (list.isNullOrEmpty()) showDeleteConfirm()
    }

    override fun createContentsView(isRefresh: Boolean, status: BSFragmentActivity.STATUS?, list: ArrayList<BookTitleModelSmall>?) {
        // Callbacks can arrive after the fragment is detached; getString and the view model need
        // an attached fragment, so stop here.
        if (!isAdded) return
        super.createContentsView(isRefresh, status, list)

        // canArrange の更新: mShelfBooks が空でないか
        val canArrange = !mShelfBooks.isNullOrEmpty()
        // Only writes when the value differs, so collectors of uiState are not woken by a copy
        // that changes nothing.
        if (viewModel.uiState.value.canArrange != canArrange) {
            // update applies the copy atomically against the current value, so a concurrent change
            // to other fields, such as isSyncing from the repository collector, is not lost.
            viewModel.uiState.update { it.copy(canArrange = canArrange) }
        }

        updateListPadding()

        // Runs after padding is recomputed so the dialog appears over the final layout; duplicate
        // calls are absorbed by the isShowing check.
        if (list.isNullOrEmpty()) showDeleteConfirm()
    }

    override fun notifySelectionChanged() {
        if (!isAdded) return
        // mSelectedContentsId is handed over on each change. Whatever the delegate then emits on
        // selectedBookIds reaches uiState through the view model's combined flow, and so sets
        // Delete's enabled flag.
        viewModel.editModeDelegate.updateSelectionState(mSelectedContentsId)
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // Returns before super when detached, so the base view setup and every collector below are
        // skipped.
        if (!isAdded) return
        super.onViewCreated(view, savedInstanceState)

        val pullListView = view.findViewById<PullToRefreshListView>(R.id.listview_pulltorefresh)
        val listView = pullListView?.refreshableView
        // Lets rows scroll under the bottom padding added in updateListPadding instead of stopping
        // above it.
        listView?.clipToPadding = false

        view.setOnApplyWindowInsetsListener(InsetsListener(this, 3))

        addLifecycleObserver()
        observeTopAppBar(viewModel, stateViewModel, true)

        // Padding depends on whether the select bar is visible, which follows edit mode in
        // uiState, so it is recalculated on every state emission while started.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateFlow.collect { updateListPadding() }
            }
        }

        // The view model's event flow has no replay, so an event emitted while nothing collects it
        // is dropped, not kept for later.
        collectEventsWhenStarted(viewModel.eventsFlow) { event -> handleEvent(event) }
    }

    private fun handleEvent(event: Event) {
        when (event) {
            DeleteSelectedEvent -> showConfirmDeleteDialog()
            ShowAddEvent -> backKeyActions.launchBackKey()
            ShowSelectEvent -> viewModel.onEnterEditMode()
        }
    }

    fun showDeleteConfirm() {
        // Needs a BSFragmentActivity host; without one, no dialog is built.
        val act = activity as? BSFragmentActivity ?: return
        // A second call while the dialog is up returns early, so reloads never stack dialogs.
        if (confirmDialog?.isShowing() == true) return
        val msg = getString(R.string.notfoundbook)
        val title = getString(R.string.notfoundbook_title)
        // OK and cancel both leave edit mode, so the page is not left in edit mode with nothing to
        // select.
        confirmDialog = InformationDialog(
            act,
            msg,
            title,
            R.string.common_ok,
            android.content.DialogInterface.OnClickListener { _, _ ->
                viewModel.onExitEditMode()
            },
            android.content.DialogInterface.OnCancelListener { viewModel.onExitEditMode() }
        )
    }

    /**
     * Only one view at a time gets the bottom system inset: the toolbar while the select bar
     * shows, otherwise the visible list. Every other view is reset to zero so the inset is never
     * applied twice.
     */
    fun updateListPadding() {
        // Returns when the fragment has no view, as when a load callback arrives after the view is
        // destroyed.
        val act = view ?: return
        // Returns when the view is not yet attached to a window, since no insets exist then; the
        // next uiState emission retries.
        val insets = ViewCompat.getRootWindowInsets(act) ?: return
        // mt holds the insets for the type mask passed here; only its bottom is used below.
        val mt = insets.getInsets(655) ?: return
        val listView = act.findViewById<PullToRefreshListView>(R.id.listview_pulltorefresh)
            ?.refreshableView
        val toolbar = act.findViewById<android.widget.FrameLayout>(R.id.toolbar_area)

        act.setBackgroundColor(act.context.getColor(R.color.bsAppBackgroundColor))
        applyInsetsPadding(act, 53, false)

        // Example: in edit mode with the select bar up and a bottom inset of 48, the toolbar gets
        // 48 and the list gets 0. Once the bar hides and the list is visible, the list gets 48 and
        // the toolbar gets 0.
        val bottomView = when {
            selectBar.isBarVisible() -> toolbar
            listView?.visibility == android.view.View.VISIBLE -> listView
            else -> null
        }
        // Left, top and right padding are kept; only the bottom is replaced.
        listOfNotNull(listView, toolbar).forEach { v ->
            val bottom = if (v === bottomView) mt.bottom else 0
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
        }
    }
}
