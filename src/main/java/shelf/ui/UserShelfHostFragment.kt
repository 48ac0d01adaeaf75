/*
 * Hosts the user's shelf grid and list from the parent fragment and ties them to a ShelfViewModel.
 * View model state drives the grid's edit mode through onChangeState, handleEvent routes option
 * menu events to navigation, account and dialog actions, and the grid's arrange flag is pushed
 * back into the state. Window insets set the left, right and bottom padding of the grid, the list
 * and two bars, and that padding is recomputed when insets change, when contents are rebuilt and
 * on each state. Collections run in the view lifecycle scope, so they stop with the view, and
 * observeEvents restarts the badge collection when the tab becomes active again.
 */
package shelf.ui

import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import app.insets.applyTopInsetPadding
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeShelfViewModel
import app.shelf3.observeTopAppBar
import app.shelf3.syncEditMode
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.ShelfViewAdapterBase
import jp.telbevo.reader.shelf.UserShelfFragment
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshGridView
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import app.feature.dispatch.ActivityViewModel
import app.push2.TrackingEvent
import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.shelf.actions.ShelfNavigationActions
import app.topbar.TopAppBarController
import app.topbar.ViewModelHost
import jp.telbevo.reader.model.BookTitleModelSmall
import tracking.TrackingLogger

/**
 * ユーザー本棚の Fragment。
 * 親クラスの本棚表示に、ViewModel の状態・イベントの購読と、
 * ウィンドウインセットに応じたパディング調整を加える。
 */
class UserShelfHostFragment(
    mShelfName: String,
    mSortType: Int,
    mSortOrder: Int,
    context: BSFragmentActivity
) : UserShelfFragment(
    mShelfName,
    mSortType,
    mSortOrder,
    context
), ViewModelHost, AndroidScopeComponent {

    /** Fragment のスコープ */
    private val presenterLazy = fragmentScope()
    /**
     * Koin resolves definitions for this fragment from this scope, which is created on first
     * access.
     */
    override val scope: Scope get() = presenterLazy.value

    /** 本棚の ViewModel */
    private val viewModelLazy = viewModel<ShelfViewModel> {
        // The sort type and shelf name from the constructor are handed to the view model's
        // definition as parameters.
        parametersOf(mSortType, mShelfName)
    }
    val viewModel: ShelfViewModel get() = viewModelLazy.value

    /**
     * The top app bar is driven by the shelf view model itself.
     */
    override fun getTopAppBarController(): TopAppBarController = viewModel

    /** ViewModel からのイベントを受け取るコルーチン */
    private var eventJob: Job? = null

    /** Activity 側の ViewModel */
    private val settingsLazy: Lazy<ActivityViewModel> = activityViewModel()

    private val sortBarLazy: Lazy<OtherMenuActions> = inject()

    private val selectBarLazy: Lazy<TrackingLogger> = inject()

    private val bookListLazy: Lazy<BackKeyActions> = inject()

    private val emptyViewLazy: Lazy<TrackingEvent> = inject()

    private val loadingViewLazy: Lazy<AccountActions> = inject()

    override fun createContentsView(
        isFromCache: Boolean,
        status: BSFragmentActivity.STATUS,
        objects: java.util.ArrayList<BookTitleModelSmall>?
    ) {
        if (!isAdded) return

        // The arrange flag is synced before the parent builds the contents. The padding is applied
        // after, because it depends on whether the grid or list now has items.
        syncArrangeState()
        super.createContentsView(isFromCache, status, objects)
        applyGridPadding()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isAdded) return
        // 親クラスの標準処理を先行させる。
        super.onViewCreated(view, savedInstanceState)

        val bottomView = view.findViewById<FrameLayout>(R.id.fl_bottom_container)
        bottomView?.let { applyTopInsetPadding(it) }

        // 下端のパディング領域にも項目を描画させる
        val gv = view.findViewById<PullToRefreshGridView>(R.id.gv_user_shelf)
        (gv?.refreshableView as? GridView)?.clipToPadding = false

        val listView = view.findViewById<PullToRefreshListView>(R.id.lv_user_shelf)
        (listView?.refreshableView as? ListView)?.clipToPadding = false

        // Returns the insets unchanged after recomputing padding, so they are not consumed at this
        // view.
        view.setOnApplyWindowInsetsListener { _, insets ->
            applyWindowInsets(insets)
        }

        observeShelfViewModel(this, viewModel)

        observeTopAppBar(viewModel, settingsLazy.value, false)

        viewLifecycleOwner.lifecycleScope.launch {
            ViewLifecycleCollectLambda(this@UserShelfHostFragment)()
        }

        collectEventsWhenStarted(viewModel.actionEvent, ::handleEvent)

        observeEvents()

        // Only the page whose menu is visible syncs and refreshes the top bar at creation. Other
        // pages wait for setMenuVisibility or onActive.
        if (isMenuVisible) {
            syncArrangeState()
            viewModel.refreshTopAppBar()
        }
    }

    /**
     * ViewModel からの UI イベントの購読を開始する。購読中なら何もしない。
     */
    private fun observeEvents() {
        // Keeps a single badge collector. A job that is still active is kept, and one cancelled
        // with an earlier view is replaced by a new collection.
        eventJob?.takeIf { it.isActive }?.let { return }
        eventJob = viewModel.badgeState
            .onEach { ActiveFragmentCheckLambda(this)() }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * ルートのウィンドウインセットに合わせて、各ビューの左右・下端のパディングを設定する
     */
    internal fun applyGridPadding() {
        val view = this.view ?: return
        // インセット種別のマスク 655 で取得する
        val insets = ViewCompat.getRootWindowInsets(view)?.getInsets(655) ?: return

        val bottomPadding = insets.bottom

        val parent = view.findViewById<LinearLayout>(R.id.gv_sv_parent)
        // 各モード要素のエントリ
        val gv = view.findViewById<PullToRefreshGridView>(R.id.gv_user_shelf)?.refreshableView as? GridView
        val lv = view.findViewById<PullToRefreshListView>(R.id.lv_user_shelf)?.refreshableView as? ListView
        val barA = view.findViewById<android.widget.FrameLayout>(R.id.barA)
        val barB = view.findViewById<android.widget.FrameLayout>(R.id.barB)

        // 各ビューのコンテンツ件数を取得
        val gvHasContent = (gv?.adapter as? ShelfViewAdapterBase)?.getData()?.size ?: 0 > 0
        val lvHasContent = (lv?.adapter as? ShelfViewAdapterBase)?.getData()?.size ?: 0 > 0

        // リスト表示かどうかで親要素の背景色を切り替える
        if (parent != null) {
            parent.findViewById<PullToRefreshListView?>(R.id.lv_user_shelf)?.let { lv ->
                val element = lv.context
                // The parent takes the header color while the list is showing and the default
                // shelf color otherwise, including when the list is hidden.
                val isListMode = lv.visibility == View.VISIBLE
                val colorRes =
                    if (isListMode) R.color.content_header_background_color
                    else R.color.shelf_background_default
                parent.setBackgroundColor(element.getColor(colorRes))
            }
        }

        // 下端のパディングを付与する対象を決定する
        val targetView = when {
            // The priority order is the sort bar, then the select bar, then whichever of the grid
            // or list is visible. For example, with both bars hidden and the grid shown, the grid
            // is the target.
            getSortBar().isBarVisible -> barA
            getSelectBar().isBarVisible -> barB
            gv?.visibility == View.VISIBLE -> gv
            lv?.visibility == View.VISIBLE -> lv
            else -> null
        }

        // Every view found gets the left and right insets and keeps its top padding. Only the
        // target gets the bottom inset, and a target grid or list gets it only when it has items;
        // for example, a 48 bottom inset with an empty visible grid leaves all four views at
        // bottom 0.
        listOfNotNull(gv, lv, barA, barB).forEach { view ->
            val isTargetBar = view == barA || view == barB
            // 対象のバー、またはコンテンツのある対象のグリッド・リストにのみ padding.bottom を付与する
            val shouldApplyBottomPadding =
                view == targetView && (isTargetBar || (view == gv && gvHasContent) || (view == lv && lvHasContent))
            val finalBottom = if (shouldApplyBottomPadding) bottomPadding else 0
            view.setPadding(
                insets.left,
                view.paddingTop,
                insets.right,
                finalBottom
            )
        }
    }

    /**
     * ViewModel の状態に合わせて、グリッドの編集モードに出入りし、パディングを更新する。
     */
    internal fun onChangeState(state: UserShelfUiState) {
        // A long press or the bar's edit item puts only the view model in edit mode; the grid's
        // own edit mode (check boxes on the covers) follows it here, as on the default shelf.
        if (state.isEditMode) {
            // The scroll position is saved before the grid changes mode. The changeEditMode
            // override below also reports the new mode back to the view model.
            if (!isEdit()) {
                saveListViewScrollY()
                changeEditMode(true)
                showContentEdit()
            }
        } else if (isEdit()) {
            // Leaving edit mode goes through the activity's back key handling rather than through
            // changeEditMode directly.
            saveListViewScrollY()
            (requireActivity() as? BSFragmentActivity)?.onBackKeyPressed()
        }
        // Padding is recomputed on every state, since bar visibility decides which view gets the
        // bottom inset.
        applyGridPadding()
    }

    private fun syncArrangeState() {
        val currentIsEnableArrange = isEnableArrange
        val state = viewModel.state
        // Copies the grid's arrange flag into the state only when it differs, leaving the state
        // untouched when the flag already matches.
        if (state.value.canArrange != currentIsEnableArrange) {
            state.update {
                it.copy(canArrange = currentIsEnableArrange)
            }
        }
    }

    /**
     * インセットの変更時にパディングを再計算する。
     */
    private fun applyWindowInsets(insets: WindowInsets): WindowInsets {
        applyGridPadding()

        return insets
    }

    override fun changeEditMode(isEditMode: Boolean) {
        // The parent switches the grid first. syncEditMode then carries the new mode to the view
        // model, keeping both in step.
        super.changeEditMode(isEditMode)
        syncEditMode(isEditMode, viewModel)
    }

    override fun onThumbnailLongTap(aThumbnailView: View) {
        // 編集可能な時のみ、編集モードへの移行を ViewModel に伝える。
        if (this.checkEditable(null)) {
            // Only the view model is told here. The grid enters edit mode when onChangeState
            // receives the new state.
            viewModel.onEnterEditMode()
        }
    }

    override fun notifySelectionChanged() {
        if (!isAdded) return
        // Sends the current selected content ids to the view model's edit delegate on each
        // selection change.
        viewModel.editModeDelegate.updateSelectionState(mSelectedContentsId)
    }

    private fun handleEvent(event: BookShelfOptionMenuAction) {
        // Events not listed here are ignored.
        when (event) {
            BookShelfOptionMenuAction.Search -> (emptyViewLazy.value as ShelfNavigationActions).openSearch()
            // Logging in, out and changing the account happen on the account's page, as on the home.
            BookShelfOptionMenuAction.AccountLogin, BookShelfOptionMenuAction.AccountLogout,
            BookShelfOptionMenuAction.AccountChange -> loadingViewLazy.value.openAccountSettings()
            // The edit bar's delete and move items ask, as the default shelf's do; download asks
            // to download the selected books together.
            BookShelfOptionMenuAction.Delete -> showAttentionDeleteDialog(R.string.delete_attention_title, R.string.delete_attention_message, true)
            BookShelfOptionMenuAction.Move -> showListDialog(R.string.menu_title_move_shelf, R.string.msg_btn_yes)
            // A copy of the selected ids is passed, so later selection changes do not alter the
            // list being confirmed.
            BookShelfOptionMenuAction.Download -> mActivity.showMultipleDownloadConfirmDialog(ArrayList(mSelectedContentsId))
            else -> Unit
        }
    }

    override fun onActive(tabId: Int) {
        super.onActive(tabId)
        // On becoming the active tab, the badge collection is restarted if its job has ended, and
        // the arrange flag and top bar are refreshed.
        if (isAdded) {
            observeEvents()
            syncArrangeState()
            viewModel.refreshTopAppBar()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (!this.isAdded) return
        // Menu visibility can change before the view exists, so the sync waits for a view.
        // onViewCreated covers that case through isMenuVisible.
        if (this.view != null && menuVisible) {
            syncArrangeState()
            viewModel.refreshTopAppBar()
        }
    }

    override fun requestNotifyDataSetChanged() {
        if (!this.isAdded) return
        super.requestNotifyDataSetChanged()
        // Reloaded data can change whether arranging is allowed, so the flag is synced after the
        // parent refreshes.
        syncArrangeState()
    }
}
