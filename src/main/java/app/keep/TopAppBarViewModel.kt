/*
 * Keeps the top app bar's display state in a StateFlow and, each time that state is applied,
 * rebuilds the whole list of action items and hands it to TopAppBarStateDelegate. Selections from
 * the bar enter through onItemSelected and leave on eventFlow for the screen to collect. badgeFlow
 * merges two history-repository flags into one value. The collectors started in init run in
 * viewModelScope, so they stop when the ViewModel is cleared.
 */
package app.keep

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.display.AppLogger
import app.trailing.TrailingIcon
import app.trailing.ActionTitle
import app.trailing.DrawableIconSource
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import topbar.NoBadge
import topbar.TopBarItem
import app.trailing.KebabMenuItemId
import app.trailing.VolumeItemId
import app.workdb.CollectionsUtil
import app.topbar.TopAppBarController
import app.trailing.TrailingText
import jp.telbevo.reader.R
import menu.MenuItems
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import repository.ContentsAcquisitionContract
import repository.HistoryRepositoryContract
import repository.SyncRepository

/**
 * TopAppBar 管理 ViewModel。
 *
 * 表示状態を TopAppBarStateDelegate を介して TopAppBar に反映する。
 */
class TopAppBarViewModel(
    private val topAppBarDelegate: TopAppBarStateDelegate,
    historyRepository: HistoryRepositoryContract,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract
) : ViewModel(), TopAppBarController {

    /**
     * No replay, so a collector that starts again does not get a selection it already handled;
     * with DROP_OLDEST, emit never suspends, and a newer selection replaces an undelivered older
     * one.
     */
    private val uiEvents = MutableSharedFlow<ItemId>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Read-only view of uiEvents, so collectors can receive selections but not emit them.
     */
    val eventFlow: SharedFlow<ItemId> = uiEvents.asSharedFlow()

    // TopAppBar の表示状態（初期値: 通常表示）
    private val stateFlow: MutableStateFlow<TopAppBarState> =
        MutableStateFlow(
            TopAppBarState(showBack = false, showEdit = false, showSelect = false, showNormal = true)
        )

    // バッジ表示状態
    val badgeFlow: Flow<Boolean> = combine(
        historyRepository.shouldShowNewVolumeItemBadge,
        historyRepository.shouldShowKebabMenuBadge,
        stateFlow,
    ) { hasNewVolume, hasNewKebab, state ->
        hasNewVolume || hasNewKebab
    }

    /**
     * A StateFlow hands its current value to a new collector at once, so applyState runs once here
     * with the initial normal-display state.
     */
    init {
        // 表示状態が変化したらTopAppBarを更新
        stateFlow.onEach {
            this@TopAppBarViewModel.applyState(it)
        }.launchIn(this.viewModelScope)
        syncRepository.isSyncing.onEach {
        }.launchIn(this.viewModelScope)
        syncRepository.isSyncFeatureEnabled.onEach {
        }.launchIn(this.viewModelScope)
        contentsAcquisitionRepository.isAcquiring().onEach {
        }.launchIn(this.viewModelScope)
    }

    /**
     * A StateFlow does not emit a value equal to its current one, so the current state is applied
     * directly to push the same state to the bar again.
     */
    override fun refreshTopAppBar() {
        AppLogger.info("画面アクティブ化：TopAppBarを更新")
        this.applyState(this.stateFlow.value)
    }

    /**
     * The override is not suspending, so emit runs in a coroutine; if viewModelScope is already
     * cancelled, the selection is dropped.
     */
    override fun onItemSelected(itemId: ItemId) {
        this.viewModelScope.launch {
            uiEvents.emit(itemId)
        }
    }

    /**
     * Builds a fresh item list on every call rather than changing the one from the last call, so
     * the delegate always gets the full set in this order.
     */
    private fun applyState(state: TopAppBarState) {
        // drmManager is not read here and is only passed to the delegate.
        val drmManager = CollectionsUtil.itemOptionsOf(EmptyStateMarker)

        // --- アクションアイテム定義 ---
        val actionItems = buildList {
            add(TrailingText(VolumeItemId, R.string.keep_menu_volume, R.string.keep_menu_volume))
            add(TrailingIcon(ActionTitle, 2131821545, 2131821545, DrawableIconSource(2131230927)))
            add(TrailingText(ItemId.BookmarkItem, R.string.keep_menu_bookmark, R.string.keep_menu_bookmark))
            add(TrailingText(ItemId.SortItem, R.string.keep_menu_sort, R.string.keep_menu_sort))
            add(TrailingText(ItemId.FilterItem, R.string.keep_menu_filter, R.string.keep_menu_filter))
            add(TrailingText(ItemId.ViewItem, R.string.keep_menu_view, R.string.keep_menu_view))
            add(MenuItems.editModeItem())
            add(TrailingText(ItemId.SelectItem, R.string.keep_menu_select, R.string.keep_menu_select))
            add(MenuItems.deleteItem())
        }.map { item ->
            // 巻アイテムは表示状態に従い、ケバブメニュー以外は常に表示
            val id = item.id
            // With the initial state (showBack = false), the volume item is hidden and every other
            // item is shown unless its id is KebabMenuItemId; setting showBack to true shows the
            // volume item.
            val initialVisible = when (id) {
                VolumeItemId -> state.showBack
                else -> id != KebabMenuItemId
            }
            // Each item starts with NoBadge; badgeFlow is exposed separately and not applied here.
            TopBarItem(
                item,
                initialVisible,
                NoBadge
            )
        }


            val modeTitleResId = 2131821152

        // The three mode flags go to the delegate as they are, so the delegate decides what each
        // combination shows.
        this.topAppBarDelegate.updateTopAppBar(
            actionItems,
            modeTitleResId,
            drmManager,
            state.showEdit,
            state.showSelect,
            state.showNormal,
        )
    }

}
