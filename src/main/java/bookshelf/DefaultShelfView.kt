/*
 * Shows the default shelf as a pull-to-refresh grid or list and ties it to a ShelfViewModel
 * resolved through Koin. Fragment callbacks such as onViewCreated, onActive, setMenuVisibility and
 * data refreshes lead into syncArrangeState, which copies isEnableArrange into the view model's
 * uiState, and most of them also call refreshTopAppBar. Window insets, uiState emissions and
 * content rebuilds all lead to applyContentPadding, which recomputes side and bottom padding from
 * the current insets. One-time events from the view model's actions are dispatched by handleEvent.
 * contentsAcquisition is collected through syncJob on the view lifecycle scope, and
 * startCollecting never stacks a second collector while one is still active.
 */
package bookshelf

import jp.telbevo.reader.R
import app.insets.applyTopInsetPadding
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import app.feature.dispatch.ActivityViewModel
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeShelfViewModel
import app.shelf3.observeTopAppBar
import app.shelf3.syncEditMode
import app.topbar.TopAppBarController
import app.topbar.ViewModelHost
import jp.telbevo.reader.model.BookTitleModelSmall
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.DefaultShelfFragment
import jp.telbevo.reader.shelf.ShelfViewAdapterBase
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshGridView
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import app.push2.TrackingEvent
import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.shelf.actions.ShelfNavigationActions
import tracking.TrackingLogger
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

/**
 * デフォルト本棚の表示（GridView/ListView）。
 */
class DefaultShelfView(
    activity: BSFragmentActivity
) : DefaultShelfFragment(2, activity), ViewModelHost, AndroidScopeComponent {

    /**
     * Each is resolved on its first value access, so nothing is created until a callback reads it.
     */
    private val scopeLazy = fragmentScope()
    private val viewModelLazy = viewModel<ShelfViewModel>()
    private val activityViewModelLazy = activityViewModel<ActivityViewModel>()

    /** 収集中のジョブ（重複収集の防止用） */
    var syncJob: Job? = null

    private val editActions: OtherMenuActions by inject()
    private val selectionActions: TrackingLogger by inject()
    private val bookActions: BackKeyActions by inject()
    private val arrangeActions: TrackingEvent by inject()
    private val shelfActions: AccountActions by inject()

    /**
     * The shelf view model itself serves as the top app bar controller.
     */
    override fun getTopAppBarController(): TopAppBarController {
        return getViewModel()
    }

    override fun changeEditMode(editMode: Boolean) {
        // Super runs first so the fragment switches its own edit mode before the same flag is
        // pushed into the view model.
        super.changeEditMode(editMode)
        syncEditMode(editMode, getViewModel())
    }

    /**
     * 棚表示を生成し、表示後に余白を再適用する。
     */
    override fun createContentsView(
        filterFlag: Boolean,
        status: BSFragmentActivity.STATUS?,
        list: ArrayList<BookTitleModelSmall>?
    ) {
        // Calls that arrive while the fragment is not added return before the view model is
        // touched.
        if (!isAdded) return
        syncArrangeState()
        // Padding is reapplied after super because it reads the rebuilt adapters' item counts and
        // which of grid or list is visible.
        super.createContentsView(filterFlag, status, list)

        // 棚表示後にinsetsを再適用
        applyContentPadding()
    }

    override val scope: Scope
        get() = scopeLazy.value

    /**
     * 選択変更通知
     */
    override fun notifySelectionChanged() {
        if (!isAdded) return
        // Hands the fragment's selected content id set to the edit mode delegate, so the view
        // model's selection state follows each change.
        getViewModel().editModeDelegate.updateSelectionState(mSelectedContentsId)
    }

    override fun onActive(bindingId: Int) {
        super.onActive(bindingId)
        if (!isAdded) return
        // This does nothing while an earlier collection is still active, so repeated activation
        // does not stack collectors.
        startCollecting()
        syncArrangeState()
        getViewModel().refreshTopAppBar()
    }

    override fun onThumbnailLongTap(aThumbnailView: View) {
        // A long tap enters edit mode only when checkEditable allows it, and is otherwise ignored.
        if (!checkEditable(null)) {
            return
        }
        getViewModel().onEnterEditMode()
    }

    /**
     * ビュー生成後処理。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<FrameLayout?>(R.id.otherArea)?.let { applyTopInsetPadding(it) }

        // clipToPaddingを無効化
        val gridPullToRefreshView = view.findViewById<PullToRefreshGridView?>(R.id.gridView)
        // With clipToPadding off, grid and list rows still draw into the bottom padding set by
        // applyContentPadding instead of being cut off at it.
        gridPullToRefreshView?.let {
            val gridView = it.refreshableView
            gridView?.clipToPadding = false
        }

        val listPullToRefreshView = view.findViewById<PullToRefreshListView?>(R.id.listView)
        listPullToRefreshView?.let {
            val listView = it.refreshableView
            listView?.clipToPadding = false
        }

        // WindowInsetsを受け取って余白を再設定
        view.setOnApplyWindowInsetsListener { rootView, insets ->
            applyContentPadding()
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }

        observeShelfViewModel(this, getViewModel())
        observeTopAppBar(this, getViewModel(), activityViewModelLazy.value, false)

        // UI状態の収集
        viewLifecycleOwner.lifecycleScope.launch {
            // Every uiState emission recomputes the padding from the current bars, views and data.
            getViewModel().uiState.collect {
                applyContentPadding()
            }
        }

        // イベント収集
        collectEventsWhenStarted(this, getViewModel().actions, ::handleEvent)
        // The view model's edit mode (a long press) enters the grid's own edit mode, and leaves it.
        viewLifecycleOwner.lifecycleScope.launch { LifecycleCollectEffect(this@DefaultShelfView) }

        startCollecting()

        // Only a page whose menu is visible syncs the arrange flag and rebuilds the top bar at
        // creation; a hidden page does this later in setMenuVisibility or onActive.
        if (isMenuVisible) {
            syncArrangeState()
            getViewModel().refreshTopAppBar()
        }
    }

    override fun requestNotifyDataSetChanged() {
        if (!isAdded) return
        super.requestNotifyDataSetChanged()
        syncArrangeState()
    }

    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        // The sync runs only while the page is attached, has a view and is being shown.
        if (!isAdded || view == null || !visible) return
        syncArrangeState()
        getViewModel().refreshTopAppBar()
    }

    /**
     * The view model's one-time events; settings opens through the back-key actions, the move item
     * asks for the shelf the selected books go to, the delete item how they are deleted (by title,
     * as the downloaded list's), select all selects every book of the shelf (as the select bar's
     * select button does).
     */
    private fun handleEvent(event: UiEvent) {
        when (event) {
            UiEvent.NavigateToBookMove -> showListDialog(R.string.menu_title_move_shelf, R.string.msg_btn_yes)
            UiEvent.ShowBookDeleteDialog -> showAttentionDeleteDialog(R.string.delete_attention_title, R.string.delete_attention_message, true)
            UiEvent.SelectAll -> {
                // Category title rows are skipped and ids already selected are not added again;
                // for example, one title row and three books with one book selected add two ids,
                // giving three.
                mShelfBooks.filter { !it.isCategoryTitle && !mSelectedContentsId.contains(it.contentsID) }.forEach { mSelectedContentsId.add(it.contentsID) }
                // The grid or list is redrawn, and the new selection is then pushed to the view
                // model.
                adapter?.notifyDataSetChanged()
                notifySelectionChanged()
            }
            UiEvent.NavigateToSettings -> bookActions.openSettings()
            UiEvent.NavigateToSearch -> (arrangeActions as ShelfNavigationActions).openSearch()
            UiEvent.NavigateToShopLink -> (requireActivity() as BSFragmentActivity).showStore()
        }
    }

    fun getViewModel(): ShelfViewModel {
        return viewModelLazy.value
    }

    /**
     * Badge の状態を Flow として購読を開始する。
     */
    fun startCollecting() {
        // Copied to a local so that the null-safe isActive check reads a single value.
        val syncJob = syncJob
        if (syncJob?.isActive == true) return

        // launchIn ties the job to the view lifecycle, so it is cancelled with the view and the
        // next call after recreation starts a fresh one.
        this.syncJob = getViewModel().contentsAcquisition
            .onEach {
                view?.invalidate()
                // Only the shown page rebuilds the shared top bar (edit mode entered by a long press,
                // a selection), so a hidden page cannot overwrite it.
                if ((activity as? BSFragmentActivity)?.getCurFragment() == this@DefaultShelfView) {
                    getViewModel().refreshTopAppBar()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    fun syncArrangeState() {
        val enabled = isEnableArrange
        val state = getViewModel().uiState
        // Writes only when the flag differs; for example, isEnableArrange true with canArrange
        // false gives a copy with canArrange true and every other field unchanged.
        if (state.value.canArrange != enabled) {
            state.update { current -> current.copy(canArrange = enabled) }
        }
    }

    /**
     * WindowInsets を棚のレイアウトの余白に反映する。
     */
    fun applyContentPadding() {
        // Returns without change when there is no view or the root has no insets yet.
        val rootView = view ?: return
        val insets = ViewCompat.getRootWindowInsets(rootView) ?: return
        // 組み合わせたインセット種別のマスク
        val systemInsets = insets.getInsets(655) ?: return
        val bottomPadding = systemInsets.bottom

        val shelfLayout = rootView.findViewById<LinearLayout?>(R.id.layoutShelf)
        val gridPullToRefreshView = rootView.findViewById<PullToRefreshGridView?>(R.id.gridView)
        val gridView = gridPullToRefreshView?.let {
            it.refreshableView
        }
        val listPullToRefreshView = rootView.findViewById<PullToRefreshListView?>(R.id.listView)
        val listView = listPullToRefreshView?.let {
            it.refreshableView
        }
        val sortBarContainer = rootView.findViewById<FrameLayout?>(R.id.sortBar)
        val selectBarContainer = rootView.findViewById<FrameLayout?>(R.id.selectBar)

        // A missing adapter, or one that is not a ShelfViewAdapterBase, counts as zero items.
        val gridDataSize = (gridView?.adapter as? ShelfViewAdapterBase)?.getData()?.size ?: 0
        val listDataSize = (listView?.adapter as? ShelfViewAdapterBase)?.getData()?.size ?: 0

        if (shelfLayout != null) {
            val listRefresh = shelfLayout.findViewById<PullToRefreshListView?>(R.id.listView)
            listRefresh?.let {
                // The background follows the list: the area colour while the list is visible, the
                // shelf colour otherwise, and no change when the layout holds no list.
                val bg = if (it.visibility == View.VISIBLE) R.color.bookShelfAreaBg
                else R.color.bookShelfBg
                shelfLayout.setBackgroundColor(it.context.getColor(bg))
            }
        }

        // Only one view is chosen for the bottom inset: the sort bar if it is shown, else the
        // select bar, else whichever of grid or list is visible.
        val bottomPaddingTarget =
            if (sortBar.isBarVisible) {
                sortBarContainer
            } else if (selectBar.isBarVisible) {
                selectBarContainer
            } else {
                when {
                    gridView?.visibility == View.VISIBLE -> gridView
                    listView?.visibility == View.VISIBLE -> listView
                    else -> null
                }
            }

        // Grid or list gets the inset only when its adapter has items; for example, with a bottom
        // inset of 48 and both bars hidden, a visible grid with 12 items gets 48 and every other
        // view 0, while an empty grid gets 0.
        listOfNotNull(gridView, listView, sortBarContainer, selectBarContainer).forEach { v ->
            val shouldApplyBottomPadding =
                v == bottomPaddingTarget &&
                (
                    v == sortBarContainer ||
                    v == selectBarContainer ||
                    (v == gridView && gridDataSize > 0) ||
                    (v == listView && listDataSize > 0)
                )

            // The sides take the inset's left and right values, and the top padding is kept.
            v.setPadding(
                systemInsets.left,
                v.paddingTop,
                systemInsets.right,
                if (shouldApplyBottomPadding) bottomPadding else 0
            )
        }
    }
}
