/*
 * Hosts the sample shelf page on top of SampleShelfFragment and keeps SampleShelfViewModel in step
 * with it. The inherited shelf logic supplies edit mode, selection, the arrange flag and
 * visibility changes, and this class pushes them into the view model. It then asks the view model
 * to rebuild the shared top bar. Window insets are turned into side and bottom padding on
 * whichever content container is active. onViewCreated wires the observers first, and onActive and
 * setMenuVisibility refresh state when the page becomes the one shown.
 */
package app.shelf.sampleshelf

import app.insets.applyTopInsetPadding
import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.topbar.TopAppBarController
import app.topbar.ViewModelHost
import jp.telbevo.reader.R
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.SampleShelfFragment
import jp.telbevo.reader.shelf.ShelfViewAdapterBase
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshGridView
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.scope.Scope
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeShelfViewModel
import app.shelf3.observeTopAppBar
import app.shelf3.syncEditMode
import app.feature.dispatch.ActivityViewModel
import app.push2.TrackingEvent
import app.trailing.ItemId
import tracking.TrackingLogger

class EditableSampleShelfFragment(
    activity: BSFragmentActivity,
) : SampleShelfFragment(0, activity), ViewModelHost, AndroidScopeComponent {

    /**
     * Holds the badge collection so observeTopBarBadges runs at most one collector at a time,
     * although both onViewCreated and onActive call it.
     */
    private var shelfJob: Job? = null

    override val scope: Scope by fragmentScope()

    val viewModel: SampleShelfViewModel by viewModel()

    private val displayConfig: ActivityViewModel by activityViewModel()
    private val sortSettings: OtherMenuActions by inject()
    private val contentsRepository: TrackingLogger by inject()
    private val shelfSettings: BackKeyActions by inject()
    private val downloadQueue: TrackingEvent by inject()
    private val ribbonSettings: AccountActions by inject()

    private fun observeTopBarBadges() {
        // The job runs in the view lifecycle scope, so it is cancelled when the view is destroyed,
        // and the next call after recreation starts a fresh one.
        if (shelfJob?.isActive == true) return
        shelfJob = viewModel.badgeFlow.onEach {
            // badgeFlow also emits on every UI state change, so this check keeps pages that are
            // not current from rebuilding the shared bar.
            if ((activity as? BSFragmentActivity)?.getCurFragment() == this@EditableSampleShelfFragment) {
                viewModel.refreshTopAppBar()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * canArrange decides whether the bar's edit item is enabled, so it must be copied before each
     * refreshTopAppBar; the write happens only when the value differs.
     */
    private fun updateArrangeState() {
        val enableArrange = isEnableArrange()
        val uiState = viewModel._uiState
        if (uiState.value.canArrange != enableArrange) {
            uiState.update { state ->
                state.copy(canArrange = enableArrange)
            }
        }
    }

    /**
     * Left and right insets go to every container found, while the bottom inset goes only to the
     * active one. For example, with the sort bar visible, sortView gets insets.bottom and a filled
     * grid gets 0; with the grid active but empty, the grid also gets 0.
     */
    internal fun applyGridPadding() {
        // Returns without changes before the view exists or before root insets are available.
        val root = view ?: return
        // Status, navigation and caption bars, IME, display cutout and system overlays
        val insets = ViewCompat.getRootWindowInsets(root)?.getInsets(655) ?: return
        val bottomPadding = insets.bottom

        val frame = view?.findViewById<LinearLayout>(R.id.frame)
        val gridView = view?.findViewById<PullToRefreshGridView>(R.id.gridview)?.refreshableView
        val listView = view?.findViewById<PullToRefreshListView>(R.id.listview)?.refreshableView
        val sortView = view?.findViewById<FrameLayout>(R.id.sort)
        val selectView = view?.findViewById<FrameLayout>(R.id.select)
        // An adapter that is not a ShelfViewAdapterBase, or a missing view, counts as 0 items,
        // which withholds the bottom padding.
        val gridCount = (gridView?.adapter as? ShelfViewAdapterBase)?.data?.size ?: 0
        val listCount = (listView?.adapter as? ShelfViewAdapterBase)?.data?.size ?: 0

        // Background follows whether the list view is shown
        frame?.let { layout ->
            val body = layout.findViewById<PullToRefreshListView>(R.id.listview)
            if (body != null) {
                layout.setBackgroundColor(body.context.getColor(
                    if (body.visibility == View.VISIBLE) R.color.item_selected
                    else R.color.listBackground
                ))
            }
        }

        // Priority order is sort bar, select bar, grid, list, so a visible bar takes the padding
        // even while a grid or list is also visible.
        val activeContainer = when {
            sortBar.isBarVisible -> sortView
            selectBar.isBarVisible -> selectView
            gridView?.visibility == View.VISIBLE -> gridView
            listView?.visibility == View.VISIBLE -> listView
            else -> null
        }
        // The loop variable shadows the fragment's view property inside the loop.
        for (view in listOfNotNull(gridView, listView, sortView, selectView)) {
            val padding = when {
                view == activeContainer && (view == sortView || view == selectView ||
                    view == gridView && gridCount > 0 || view == listView && listCount > 0)
                    -> bottomPadding
                else -> 0
            }
            // Top padding is kept as is, so only the sides and bottom follow the insets.
            view.setPadding(
                insets.left,
                view.paddingTop,
                insets.right,
                padding,
            )
        }
    }

    /**
     * Any top bar click made while in edit mode leaves edit mode; outside edit mode the bar's shelf
     * icon opens the shelf selection and its view item the shelf view type choice.
     */
    private fun handleEvent(event: SampleShelfViewModel.Event) {
        when (event) {
            is SampleShelfViewModel.Event.OnTopAppBarItemClick -> {
                // Uses the mode captured when the click was emitted, so a click made in edit mode
                // only leaves edit mode, whatever the item.
                if (event.isEditMode) {
                    viewModel.onExitEditMode()
                } else if (event.itemId == ItemId.MenuItem) {
                    downloadQueue.selectIcon()
                } else if (event.itemId == ItemId.ViewItem) {
                    mActivity.showViewChangeListDialog()
                }
            }
        }
    }

    override fun getTopAppBarController(): TopAppBarController = viewModel

    /**
     * Super runs first so the inherited shelf switches mode before the view model is told.
     */
    override fun changeEditMode(enter: Boolean) {
        super.changeEditMode(enter)
        syncEditMode(enter, viewModel)
    }

    override fun createContentsView(
        force: Boolean,
        status: BSFragmentActivity.STATUS,
        failedSortPreferences: ArrayList<BookTitleModelSmall>?,
    ) {
        if (!isAdded) return
        super.createContentsView(force, status, failedSortPreferences)
        // Padding must follow super, because super rebuilds the contents and the adapter counts it
        // leaves decide the bottom padding.
        applyGridPadding()
        updateArrangeState()
    }

    override fun notifySelectionChanged() {
        if (!isAdded) return
        // The selected ids feed the view model's selectedBookIds, which enable or disable the
        // selection-dependent bar items.
        viewModel.editModeDelegate.updateSelectionState(mSelectedContentsId)
    }

    /**
     * Restarts the badge observer, which may have ended with a previous view, and then rebuilds
     * the bar for this page.
     */
    override fun onActive(hingeState: Int) {
        super.onActive(hingeState)
        if (!isAdded) return
        observeTopBarBadges()
        updateArrangeState()
        viewModel.refreshTopAppBar()
    }

    /**
     * Enters edit mode only when checkEditable(null) allows it; otherwise the long tap does
     * nothing here.
     */
    override fun onThumbnailLongTap(aThumbnailView: View) {
        if (checkEditable(null)) {
            viewModel.onEnterEditMode()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isAdded) return
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FrameLayout>(R.id.progress_bar)?.let {
            applyTopInsetPadding(it)
        }
        // With clipToPadding off, items scroll through the bottom padding instead of being cut off
        // above it.
        view.findViewById<PullToRefreshGridView>(R.id.gridview)
            ?.refreshableView
            ?.clipToPadding = false
        view.findViewById<PullToRefreshListView>(R.id.listview)
            ?.refreshableView
            ?.clipToPadding = false

        // Padding is recomputed on every insets dispatch, and the insets are returned as received.
        view.setOnApplyWindowInsetsListener { _, insets ->
            applyGridPadding()
            insets
        }

        // Observe shelf + top bar
        observeShelfViewModel(this, viewModel)
        observeTopAppBar(this, viewModel, displayConfig, false)

        // Collect UI state while started
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops on STOP and restarts on START; the StateFlow's current value
            // arrives first, so padding is reapplied each time the page starts.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateFlow.collect {
                    applyGridPadding()
                }
            }
        }

        // Top bar clicks arrive here as one-shot events and are handled by handleEvent while the
        // page is started.
        collectEventsWhenStarted(this, viewModel.eventFlow, ::handleEvent)

        observeTopBarBadges()

        // Only the page whose menu is visible refreshes the shared bar at creation.
        if (isMenuVisible) {
            updateArrangeState()
            viewModel.refreshTopAppBar()
        }
    }

    override fun requestNotifyDataSetChanged() {
        if (!isAdded) return
        super.requestNotifyDataSetChanged()
        updateArrangeState()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // setMenuVisibility can be called before the view exists, hence the view check beside
        // isAdded.
        if (isAdded && view != null && menuVisible) {
            updateArrangeState()
            viewModel.refreshTopAppBar()
        }
    }

}
