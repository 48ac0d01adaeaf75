/*
 * Extends the existing search fragment so that a Koin-scoped ShelfViewModel follows the fragment's
 * state. When the fragment is created, its contents are rebuilt, edit mode changes or the data set
 * changes, updateScreenMode works out a screen mode and an editability flag and pushes both to the
 * view model. onViewCreated sets up insets, the top app bar and two collectors. One sends view
 * model events through handleEvent to the inherited back, edit, move and archive handlers. The
 * other pushes the current selection back to the view model. Several overrides return early when
 * the fragment is not added.
 */
package app.shelf2

import app.insets.applyInsetsPadding
import androidx.core.view.ViewCompat
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope
import jp.telbevo.reader.model.BookTitleModelSmall

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView

import androidx.lifecycle.lifecycleScope

import java.util.ArrayList

import kotlinx.coroutines.launch

import app.feature.dispatch.ActivityViewModel
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.shelf3.syncEditMode
import bookshelf.InsetsListener

import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.SearchFragment
import jp.telbevo.reader.shelf.bar.SortBarController

/**
 * 既存の [jp.telbevo.reader.shelf.SearchFragment] を継承する。
 */
internal class SearchShelfFragment : SearchFragment, AndroidScopeComponent {
    /**
     * INITIAL_INDEX is only used as INITIAL_INDEX - 1, so the first constructor passes -1 as the
     * superclass index.
     */
    private companion object {
        private const val INITIAL_INDEX: Int = 0
    }

    /**
     * Backs the scope property that AndroidScopeComponent requires; it is resolved lazily on first
     * access.
     */
    private val bindingLazy = fragmentScope()
    private val viewModelLazy: Lazy<ShelfViewModel> = viewModel<ShelfViewModel>()
    /**
     * Shared with the activity and used only by observeTopAppBar in onViewCreated.
     */
    private val listenerLazy: Lazy<ActivityViewModel> = activityViewModel<ActivityViewModel>()
    private val viewModel: ShelfViewModel
        get() = viewModelLazy.value

    constructor(
        activity: BSFragmentActivity,
        aTab: SearchFragment.ACTIVE_SEARCH_TAB,
        aMode: SortBarController.EXT_MODE,
    ) : super(INITIAL_INDEX - 1, activity, aTab, aMode)

    constructor(i: Int, i2: Int, activity: BSFragmentActivity) : super(i, i2, activity)


    /**
     * Runs from onViewCreated and again after every createContentsView. Turning off clipToPadding
     * lets list items draw into the list's bottom padding.
     */
    private fun applyInsets(view: View) {
        val adContainer = view.findViewById<FrameLayout>(R.id.contents_ad_view)
        if (adContainer != null) applyInsetsPadding(adContainer, 47, false)
        val listView = view.findViewById<ListView>(R.id.contents_list_view)
        listView?.clipToPadding = false
        view.setOnApplyWindowInsetsListener(InsetsListener(this, 6))
    }

    /**
     * Branch order matters: the add-books view wins over everything, and the store tab ignores the
     * edit flag. Example: not add-books, not the store tab, group view, isEdit true gives
     * GroupEditMode.
     */
    private fun updateScreenMode() {
        val mode = when {
            isAddBooksView() -> AddBooksMode
            activeTab == SearchFragment.ACTIVE_SEARCH_TAB.SEARCH_STORE ->
                if (isGroupView) StoreGroupMode else ListMode

            isGroupView -> if (isEdit) GroupEditMode else ShelfGroupMode
            else -> if (isEdit) ListEditMode else ListMode
        }
        // canEdit is true only when there is at least one shelf book and no search is active; a
        // null list counts as 0.
        viewModel.updateEditState(mode, (mShelfBooks?.size ?: 0) > 0 && !isSearch)
    }

    // 左右のインセットを画面全体に、下のインセットを一覧または下部領域に余白として反映する
    fun applyPadding() {
        val listRoot = view ?: return
        // Returns without changes while the view has no root insets.
        val insets = ViewCompat.getRootWindowInsets(listRoot)?.getInsets(655) ?: return
        val bottomInset = insets.bottom
        listRoot.setPadding(insets.left, listRoot.paddingTop, insets.right, listRoot.paddingBottom)
        val listView = listRoot.findViewById<LinearLayout>(R.id.contents_layout_inner)?: return
        val adContainer = listView.findViewById<FrameLayout>(R.id.contents_bottom_bar)
        val gridView = listView.findViewById<ListView>(R.id.contents_list_view)
        // Reads the last mode pushed to the view model. In GroupEditMode the bottom bar takes the
        // bottom inset and the list gets 0. Otherwise it is the reverse; with an inset of 48 the
        // bar gets 0 and the list gets 48.
        if (viewModel.uiStateFlow.value.screenMode == GroupEditMode) {
            if (adContainer != null) adContainer.setPadding(adContainer.paddingLeft, adContainer.paddingTop, adContainer.paddingRight, bottomInset)
            if (gridView != null) gridView.setPadding(gridView.paddingLeft, gridView.paddingTop, gridView.paddingRight, 0)
        } else {
            if (adContainer != null) adContainer.setPadding(adContainer.paddingLeft, adContainer.paddingTop, adContainer.paddingRight, 0)
            if (gridView != null) gridView.setPadding(gridView.paddingLeft, gridView.paddingTop, gridView.paddingRight, bottomInset)
        }
    }

    override fun changeEditMode(value: Boolean) {
        // The superclass updates its edit flag first, so updateScreenMode reads the new isEdit.
        super.changeEditMode(value)
        if (context == null) return
        syncEditMode(value, viewModel)
        updateScreenMode()
    }

    override fun createContentsView(
        useCache: Boolean, status: BSFragmentActivity.STATUS, page: ArrayList<BookTitleModelSmall>
    ) {
        if (!isAdded) return
        super.createContentsView(useCache, status, page)
        // Recomputes the mode because the rebuild may change mShelfBooks and the group flag.
        updateScreenMode()
        view?.let { applyInsets(it) }
    }

    override fun notifySelectionChanged() {
        if (!isAdded) return
        viewModel.editMode.updateSelectionState(mSelectedContentsId)
    }

    override fun onActive(restoredInstanceFragmentId: Int) {
        super.onActive(restoredInstanceFragmentId)
        if (!isAdded) return
        viewModel.refreshTopAppBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<SearchFragment>.onCreate(savedInstanceState)
        // Gives the superclass the same view model; this is set before any mode update.
        this.viewModelForJava = viewModel
        // Keeps the current canEdit; updateScreenMode then recomputes it from the book count.
        if (isAddBooksView()) viewModel.updateEditState(AddBooksMode,
            viewModel.uiStateFlow.value.canEdit
        )
        updateScreenMode()
    }

    override fun onViewCreated(view: View,savedInstanceState: Bundle?) {
        if (!isAdded) return
        super<SearchFragment>.onViewCreated(view, savedInstanceState)
        applyInsets(view)
        addLifecycleObserver(this)
        observeTopAppBar(this, viewModel, listenerLazy.value, true)
        collectEventsWhenStarted(this, viewModel.eventFlow) { handleEvent(it) }
        // Each emission while the view lifecycle is started re-sends mSelectedContentsId through
        // notifySelectionChanged.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.collectWhileStarted(
                viewLifecycleOwner
            ) {
                notifySelectionChanged()
            }
        }
    }

    override fun requestNotifyDataSetChanged() {
        if (!isAdded) return; super.requestNotifyDataSetChanged()
        updateScreenMode()}

    override val scope: Scope
        get() = bindingLazy.value

    /**
     * Move and archive events choose their handler from the add-books and group-view state at the
     * time the event arrives.
     */
    private fun handleEvent(event: ShelfViewModel.Event) {
        when (event) {
            EmptyStateEvent -> handleBackAction()
            IdleActionEvent -> handleEditAction()
            SelectionMenuEvent -> if (isAddBooksView()) handleMoveActionForAddBooksMode() else handleMoveActionForGeneralMode()
            SelectionActionEvent -> if (isGroupView) handleArchiveBooksForGroup() else handleArchiveBooksForTitle()
        }
    }
}
