/*
 * Drives a shelf screen's top app bar and turns its menu taps into actions for the screen. In
 * init, repository flows and the edit-mode delegate's flows are collected into one
 * UserShelfUiState. refreshTopAppBar reads a snapshot of that state and pushes items, the leading
 * label and the trailing slot to topAppBarStateDelegate. Taps come back through onItemSelected,
 * which either switches edit mode or emits a BookShelfOptionMenuAction on actionEvent for the
 * screen to collect.
 */
package shelf.ui

import analytics.AnalyticsLogger
import editmode.EnterEditModeEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.display.AppLogger
import repository.AccountRepositoryContract
import repository.ContentsAcquisitionContract
import repository.HistoryRepositoryContract
import repository.SyncRepository
import app.trailing.Identifiable
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.trailing.ItemOptions
import app.topbar.TopAppBarController
import binding.ViewModelBinding
import topbar.NoBadge
import topbar.TopBarItem
import app.workdb.CollectionsUtil
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.EditModeDelegate
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import jp.telbevo.reader.util.DeviceSizeChecker
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import menu.MenuItems
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

/**
 * The suppression covers the casts in init that turn each update object into a suspend function
 * type for onEach.
 */
@Suppress("UNCHECKED_CAST")
class ShelfViewModel(
    private val shelfId: Int,
    private val shelfName: String,
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
    private val deviceSizeChecker: DeviceSizeChecker,
    private val analyticsLogger: AnalyticsLogger,
    historyRepository: HistoryRepositoryContract,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    accountRepository: AccountRepositoryContract,
    koin: Koin
) : ViewModel(), TopAppBarController, ViewModelBinding {

    /**
     * With no replay, one extra slot and DROP_OLDEST, emit never suspends. If two actions arrive
     * before a collector takes the first, only the second is delivered. With no collector at all,
     * the action is lost.
     */
    private val _actionEvent = MutableSharedFlow<BookShelfOptionMenuAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val actionEvent = _actionEvent.asSharedFlow()

    private val _state = MutableStateFlow(
        UserShelfUiState(
            isSyncing = false,
            isAcquiring = false,
            isSyncFeatureEnabled = true,
            isLoggedIn = false,
            isEditMode = false,
            canArrange = false,
            selectedBookIds = emptySet()
        )
    )
    val state = _state

    /**
     * The delegate is resolved from Koin with viewModelScope as a parameter, so its coroutines are
     * tied to this view model's lifetime.
     */
    val editModeDelegate = koin.get<EditModeDelegate> { parametersOf(viewModelScope) }

    /**
     * combine emits nothing until all three flows have emitted once, then a new Triple on any
     * change to any of them.
     */
    val badgeState = combine(
        _state,
        historyRepository.shouldShowNewVolumeItemBadge,
        historyRepository.shouldShowKebabMenuBadge
    ) { uiState, shouldShowNewVolumeItemBadge, shouldShowKebabMenuBadge ->
        Triple(uiState, shouldShowNewVolumeItemBadge, shouldShowKebabMenuBadge)
    }

    /**
     * This reads _state.value once, so the bar shows the state at call time and changes only when
     * this is called again.
     */
    override fun refreshTopAppBar() {

        val uiState = _state.value
        AppLogger.info("画面アクティブ化：TopAppBarを更新 [本棚ID: $shelfId , 本棚名: $shelfName]")
        // A label id is set only in edit mode; otherwise there is no leading label.
        val leadingId: Int? = when {
            uiState.isEditMode -> R.string.edit
            else -> null
        }
        // Logged out gives no trailing slot; in edit mode it is EmptyStateMarker; otherwise it is
        // the menu item. Logged out takes precedence, so a logged-out edit-mode state still gets
        // null here.
        val trailings: ItemOptions? = when {
            !uiState.isLoggedIn -> null
            uiState.isEditMode -> CollectionsUtil.itemOptionsOf(EmptyStateMarker)
            else -> CollectionsUtil.itemOptionsOf(ItemId.MenuItem)
        }
        val items = getItems(uiState)
        topAppBarStateDelegate.updateTopAppBar(
            items,
            leadingId,
            trailings,
            uiState.isSyncing,
            uiState.isAcquiring,
            uiState.isSyncFeatureEnabled
        )
    }

    /**
     * Logged out always yields search and login, both enabled. Logged in, edit mode yields delete,
     * move and download; otherwise it yields an 11-entry menu.
     */
    private fun getItems(uiState: UserShelfUiState): List<TopBarItem> {
        val items = when (uiState.isLoggedIn) {
            false -> {
                listOf(
                    TopBarItem(MenuItems.searchIcon(), true, NoBadge),
                    TopBarItem(MenuItems.loginIcon(), true, NoBadge)
                )
            }
            true -> {
                val isTablet = deviceSizeChecker.isTablet()
                val items = when {
                    uiState.isEditMode -> {
                        listOf(
                            MenuItems.deleteIcon(),
                            MenuItems.moveIcon(),
                            MenuItems.downloadIcon()
                        )
                    }
                    else -> {
                        buildList<Identifiable> {
                            add(MenuItems.searchIcon())
                            // Tablets get the new-volume entry as an icon, other devices as a menu
                            // entry.
                            if (isTablet) {
                                add(MenuItems.newVolumeIcon())
                            } else {
                                add(MenuItems.newVolumeMenu())
                            }
                            add(MenuItems.isbnMenu())
                            add(MenuItems.couponMenu())
                            add(MenuItems.editMenu())
                            add(MenuItems.accountChangeMenu())
                            add(MenuItems.logoutMenu())
                            add(MenuItems.registBookMenu())
                            add(MenuItems.filterMenu())
                            add(MenuItems.libraryRegistMenu())
                            add(MenuItems.librarySettingMenu())
                        }
                    }
                }
                // Enabled flags depend on state. With selectedBookIds empty, delete, move and
                // download are disabled. The edit entry follows canArrange. Every other entry
                // stays enabled.
                items.map { item ->
                    val enabled = when (item.id) {
                        ItemId.DeleteItem, ItemId.MoveItem, ItemId.Download -> uiState.selectedBookIds.isNotEmpty()
                        ItemId.EditModeItem -> uiState.canArrange
                        else -> true
                    }
                    TopBarItem(item, enabled, NoBadge)
                }
            }
        }
        return items
    }

    /**
     * The branch is picked from the UI state's isEditMode at tap time, not from editModeDelegate
     * directly.
     */
    override fun onItemSelected(itemId: ItemId) {

        when (state.value.isEditMode) {
            true -> {
                viewModelScope.launch {
                    handleEvent(itemId, this@ShelfViewModel)
                }
            }
            false -> {
                viewModelScope.launch {
                    val maybeAction = when (itemId) {
                        ItemId.NewVolume -> BookShelfOptionMenuAction.NewVolume
                        ItemId.Isbn -> BookShelfOptionMenuAction.Isbn
                        ItemId.Coupon -> BookShelfOptionMenuAction.Coupon
                        // Entering edit mode logs EnterEditModeEvent and changes mode locally,
                        // with nothing emitted to the screen.
                        ItemId.EditModeItem -> {
                            analyticsLogger.logEvent(EnterEditModeEvent)
                            onEnterEditMode()
                            null
                        }
                        ItemId.AccountChange -> BookShelfOptionMenuAction.AccountChange
                        ItemId.Login -> BookShelfOptionMenuAction.AccountLogin
                        ItemId.Logout -> BookShelfOptionMenuAction.AccountLogout
                        ItemId.AccountRegist -> BookShelfOptionMenuAction.AccountRegist
                        ItemId.RegistBook -> BookShelfOptionMenuAction.RegistBook
                        ItemId.FilterItem -> BookShelfOptionMenuAction.Filter
                        ItemId.LibraryRegist -> BookShelfOptionMenuAction.LibraryRegist
                        ItemId.LibrarySetting -> BookShelfOptionMenuAction.LibrarySetting
                        ItemId.SearchItem -> BookShelfOptionMenuAction.Search
                        else -> null
                    }
                    // Ids with no mapping, such as the trailing menu item, fall through to null
                    // and emit nothing.
                    maybeAction?.also { action->
                        _actionEvent.emit(action)
                    }
                }
            }
        }
    }

    /**
     * Each source flow writes only its own field (SetFirst..FourthFlagUpdate, ApplySelectionUpdate)
     * with a compare-and-set, so concurrent updates from the other flows are not lost.
     */
    init {
        // Each collector is launched in viewModelScope and is cancelled when the view model is
        // cleared.
        syncRepository.isSyncing.onEach(SetFirstFlagUpdate(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        syncRepository.isSyncFeatureEnabled.onEach(SetThirdFlagUpdate(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        contentsAcquisitionRepository.isAcquiring().onEach(SetSecondFlagUpdate(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        accountRepository.isCorrectAccountFlow.onEach(SetFourthFlagUpdate(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        // Initializers and init run in declaration order, so isEditMode and selectedBookIds below
        // are still unset here. That is why this reads editModeDelegate directly.
        // distinctUntilChanged skips pairs equal to the previous one, for example the same mode
        // with the same selection set.
        combine(editModeDelegate.isEditMode, editModeDelegate.selectedBookIds) { isEditMode, selectedBookIds ->
            isEditMode to selectedBookIds
        }.distinctUntilChanged().onEach(ApplySelectionUpdate(this, null) as suspend (Pair<Boolean, Set<String>>) -> Unit).launchIn(viewModelScope)
    }

    /**
     * This is the same flow object as the delegate's, exposed through TopAppBarController.
     */
    override val isEditMode: StateFlow<Boolean> = editModeDelegate.isEditMode

    private val selectedBookIds = editModeDelegate.selectedBookIds

    /** An edit-mode tap: the leading item leaves edit mode, the others act on the selected books. */
    private suspend fun handleEvent(itemId: ItemId, viewModel: ShelfViewModel) {
        val action = when (itemId) {
            // EmptyStateMarker is what refreshTopAppBar places in the trailing slot in edit mode.
            // Tapping it leaves edit mode and emits no action.
            EmptyStateMarker -> {
                viewModel.onExitEditMode()
                null
            }
            ItemId.DeleteItem -> BookShelfOptionMenuAction.Delete
            ItemId.MoveItem -> BookShelfOptionMenuAction.Move
            ItemId.Download -> BookShelfOptionMenuAction.Download
            else -> null
        }
        // A null action, from the exit tap or an unmapped id, emits nothing.
        action?.let { viewModel._actionEvent.emit(it) }
    }

    /**
     * The mode change reaches _state through the delegate flows collected in init.
     */
    override fun onEnterEditMode() {
        editModeDelegate.onEnterEditMode()
    }

    override fun onExitEditMode() {
        editModeDelegate.onExitEditMode()
    }
}
