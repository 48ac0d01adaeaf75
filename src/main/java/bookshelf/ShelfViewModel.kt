/*
 * Holds the shelf screen's state in one StateFlow that repository flows and the edit-mode delegate
 * keep updating from init, builds the top app bar from that state, and turns bar taps into
 * one-time UiEvents. refreshTopAppBar reads a snapshot of uiState and pushes items, title,
 * navigation icon and progress flags to topAppBarStateDelegate; nothing in this class calls it
 * when state changes, so callers must invoke it to redraw. onItemSelected branches on the current
 * edit mode and emits onto events, which collectors read through actions. Entering and leaving
 * edit mode goes to editModeDelegate, whose flows then feed back into uiState.
 */
package bookshelf

import analytics.AnalyticsLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import deletion.BookDeleteEvent
import menu.MenuItems
import org.koin.core.parameter.parametersOf
import editmode.BookMoveEvent
import editmode.EnterEditModeEvent
import jp.telbevo.reader.shelf.ShelfInfo
import jp.telbevo.reader.ui.delegate.EditModeDelegate
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.util.DeviceSizeChecker
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.display.AppLogger
import app.workdb.CollectionsUtil
import org.koin.core.Koin
import repository.AccountRepositoryContract
import repository.ContentsAcquisitionContract
import repository.HistoryRepositoryContract
import repository.SyncRepository
import app.topbar.TopAppBarController
import binding.ViewModelBinding
import topbar.NoBadge
import topbar.TopBarItem
import app.trailing.Identifiable
import app.trailing.ItemId

/**
 * 本棚画面のトップアプリバー状態と編集モード状態を保持する ViewModel。
 */
class ShelfViewModel(
    val topAppBarStateDelegate: TopAppBarStateDelegate,
    val deviceSizeChecker: DeviceSizeChecker,
    val analyticsLogger: AnalyticsLogger,
    historyRepository: HistoryRepositoryContract,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    accountRepository: AccountRepositoryContract,
    koin: Koin,
) : ViewModel(), TopAppBarController, ViewModelBinding {

    /**
     * ワンタイムイベントを Fragment 層へ流すためのフロー(replay=0 / extraBufferCapacity=1 / DROP_OLDEST)。
     */
    val events = MutableSharedFlow<UiEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Read-only view for collectors; with replay 0 an event emitted while nobody collects is lost,
     * and with one buffer slot plus DROP_OLDEST emit never suspends, so a burst keeps only the
     * newest undelivered event.
     */
    val actions: SharedFlow<UiEvent> = events.asSharedFlow()

    /**
     * Initial flags are all false except isSyncFeatureEnabled, and the selection starts empty.
     * The repository collectors in init overwrite the flags they own as their flows emit.
     */
    val uiState = MutableStateFlow(
        DefaultShelfUiState(false, false, false, true, false, false, false, emptySet(), false),
    )
    val uiStateFlow: StateFlow<DefaultShelfUiState> = uiState.asStateFlow()

    /**
     * Must be declared before init, because Kotlin runs property initialisers and init in
     * declaration order and init reads this delegate's flows.
     */
    val editModeDelegate: EditModeDelegate = koin.get<EditModeDelegate>(
        parameters = { parametersOf(viewModelScope) },
    )
    /**
     * Pairs every uiState value with the two history badge flags; combine emits only after all
     * three sources have emitted once, and nothing runs until the flow is collected.
     */
    val contentsAcquisition = combine(
        uiState,
        historyRepository.shouldShowNewVolumeItemBadge,
        historyRepository.shouldShowKebabMenuBadge,
    ) { state, showNewVolumeItemBadge, showKebabMenuBadge ->
        Triple(state, showNewVolumeItemBadge, showKebabMenuBadge)
    }

    /**
     * Assigned in init straight from the delegate, so it follows the delegate's flow rather than
     * the copy kept in uiState.
     */
    override val isEditMode: StateFlow<Boolean>

    init {
        // Every writer goes through update, which applies the copy atomically against the latest
        // value, so these five collectors and refreshTopAppBar can change different fields without
        // overwriting one another; all stop when viewModelScope is cancelled.
        syncRepository.isSyncing
            .onEach { syncing -> uiState.update { s -> s.copy(isSyncing = syncing) } }
            .launchIn(viewModelScope)
        syncRepository.isSyncFeatureEnabled
            .onEach { enabled -> uiState.update { s -> s.copy(isSyncFeatureEnabled = enabled) } }
            .launchIn(viewModelScope)
        contentsAcquisitionRepository.isAcquiring()
            .onEach { acquiring -> uiState.update { s -> s.copy(isAcquiring = acquiring) } }
            .launchIn(viewModelScope)
        // isLoggedIn takes each value of isCorrectAccountFlow.
        accountRepository.isCorrectAccountFlow
            .onEach { correct -> uiState.update { s -> s.copy(isLoggedIn = correct) } }
            .launchIn(viewModelScope)

        // distinctUntilChanged drops a pair equal to the previous one, and both fields are written
        // in a single update, so observers never see edit mode and selection out of step.
        combine(
            editModeDelegate.isEditMode,
            editModeDelegate.selectedBookIds,
        ) { isEdit, selectedIds -> isEdit to selectedIds }
            .distinctUntilChanged()
            .onEach { (isEdit, selectedIds) ->
                uiState.update { s -> s.copy(isEditMode = isEdit, selectedBookIds = selectedIds) }
            }
            .launchIn(viewModelScope)

        isEditMode = editModeDelegate.isEditMode
        editModeDelegate.selectedBookIds
    }

    // --- TopAppBarController ---

    override fun refreshTopAppBar() {
        AppLogger.debug("画面アクティブ化：TopAppBarを更新")

        // Read from the ShelfInfo singleton on each refresh rather than observed, so it is only as
        // current as the last call; zero user-edited shelves disables Move even with books
        // selected.
        val canMoveBooks = ShelfInfo.getInstance().userEditedShelfNum > 0
        uiState.update { it.copy(canMoveBooks = canMoveBooks) }

        // Snapshot taken after the canMoveBooks update so the items below see the new value; later
        // state changes need another refresh.
        val current = uiState.value
        val isEditMode = current.isEditMode
        val isLoggedIn = current.isLoggedIn
        // 編集モード時のタイトル文字列リソース
        val titleResId = if (isEditMode) 2131821154 else null
        // When logged out there is no navigation icon; in edit mode the icon is Close, which
        // onItemSelected routes to onExitEditMode.
        val navigationIcon = if (isLoggedIn) {
            if (isEditMode) CollectionsUtil.itemOptionsOf(ItemId.CloseItem) else CollectionsUtil.itemOptionsOf(ItemId.MenuItem)
        } else {
            null
        }

        val selectedBookIds = current.selectedBookIds
        // Logged-out users get only search and login, both enabled, whatever the edit mode.
        val items = if (!isLoggedIn) {
            listOf(
                TopBarItem(MenuItems.searchIcon(), true, NoBadge),
                TopBarItem(MenuItems.loginIcon(), true, NoBadge),
            )
        } else {
            val isTablet = deviceSizeChecker.isTablet()
            val menuItems: Iterable<Identifiable> = if (isEditMode) {
                listOf(
                    MenuItems.deleteIcon(),
                    MenuItems.moveIcon(),
                    MenuItems.selectAllIcon(),
                )
            } else {
                buildList {
                    add(MenuItems.searchIcon())
                    // Gift list shows as an icon on tablets and as a menu item otherwise; every
                    // other entry is the same on both.
                    if (isTablet) add(MenuItems.giftListIcon()) else add(MenuItems.giftListMenuItem())
                    add(MenuItems.presentMenuItem())
                    add(MenuItems.freeBooksMenuItem())
                    add(MenuItems.followMenuItem())
                    add(MenuItems.bookReviewMenuItem())
                    add(MenuItems.bookForReadingMenuItem())
                    add(MenuItems.editModeMenuItem())
                    add(MenuItems.gifthuntMenuItem())
                    add(MenuItems.myNaviMenuItem())
                    add(MenuItems.shopLinkMenuItem())
                }
            }
            // With two books selected and canMoveBooks false, Delete is enabled but Move is not;
            // EditModeItem follows canArrange and every other item stays enabled.
            menuItems.map { item ->
                val isEnabled = when (item.id) {
                    ItemId.MoveItem -> selectedBookIds.isNotEmpty() && current.canMoveBooks
                    ItemId.DeleteItem -> selectedBookIds.isNotEmpty()
                    ItemId.EditModeItem -> current.canArrange
                    else -> true
                }
                TopBarItem(item, isEnabled, NoBadge)
            }
        }

        // Sync, acquiring and sync-feature flags come from the same snapshot as the items, so the
        // whole bar reflects one state.
        topAppBarStateDelegate.updateTopAppBar(
            items,
            titleResId,
            navigationIcon,
            current.isSyncing,
            current.isAcquiring,
            current.isSyncFeatureEnabled,
        )
    }

    // --- UI押下 ---

    /**
     * トップアプリバーの TrailingItem 押下。
     * 編集モード中かどうかで対応するイベントを振り分けて送出する。
     */
    override fun onItemSelected(itemId: ItemId) {
        // The branch is fixed by edit mode at tap time, not when the launched coroutine runs.
        val isEditMode = uiState.value.isEditMode
        if (isEditMode) {
            viewModelScope.launch {
                // Close is handled before the when, so it leaves edit mode without emitting any
                // event.
                if (itemId == ItemId.CloseItem) {
                    onExitEditMode()
                    return@launch
                }
                val uiEvent = when (itemId) {
                    ItemId.DeleteItem -> {
                        // Logged as soon as Delete is tapped, before any dialog answer.
                        analyticsLogger.logEvent(BookDeleteEvent)
                        UiEvent.ShowBookDeleteDialog
                    }

                    ItemId.MoveItem -> {
                        // Move rechecks the live selection, since the bar may have been built from
                        // an older snapshot; with nothing selected nothing is logged or emitted.
                        if (uiState.value.selectedBookIds.isNotEmpty()) {
                            analyticsLogger.logEvent(BookMoveEvent)
                            UiEvent.NavigateToBookMove
                        } else {
                            null
                        }
                    }

                    ItemId.SelectItem -> UiEvent.SelectAll

                    else -> null
                }
                // Ids without a mapping, such as EditModeItem here, emit nothing.
                uiEvent?.let { events.emit(it) }
            }
        } else {
            viewModelScope.launch {
                // Ids not listed, such as CloseItem or MoveItem, map to null and are ignored
                // outside edit mode.
                val uiEvent = when (itemId) {
                    ItemId.SearchItem -> UiEvent.NavigateToSearch
                    ItemId.Settings -> UiEvent.NavigateToSettings
                    ItemId.PointShop -> UiEvent.NavigateToPointShop
                    ItemId.EditModeItem -> {
                        analyticsLogger.logEvent(EnterEditModeEvent)
                        // Enters edit mode directly instead of emitting an event; uiState changes
                        // only once the delegate's flows emit, and the bar is not rebuilt here.
                        onEnterEditMode()
                        return@launch
                    }
                    ItemId.MyNavi -> UiEvent.NavigateToMyNavi
                    ItemId.Present -> UiEvent.NavigateToPresent
                    ItemId.GiftList -> UiEvent.NavigateToGiftList
                    ItemId.ShopLink -> UiEvent.NavigateToShopLink
                    ItemId.Gifthunt -> UiEvent.NavigateToGifthunt
                    ItemId.BookForReading -> UiEvent.SelectBookForReading
                    ItemId.BookReview -> UiEvent.NavigateToBookReview
                    ItemId.Follow -> UiEvent.NavigateToFollow
                    ItemId.FreeBooks -> UiEvent.NavigateToFreeBooks
                    else -> null
                }
                uiEvent?.let { events.emit(it) }
            }
        }
    }

    // --- ViewModelBinding ---

    override fun onEnterEditMode() {
        // Pure forwarding; uiState.isEditMode catches up when the delegate's flow reaches the
        // combined collector in init.
        editModeDelegate.onEnterEditMode()
    }

    /**
     * Also reached from the Close item in onItemSelected while in edit mode.
     */
    override fun onExitEditMode() {
        editModeDelegate.onExitEditMode()
    }
}
