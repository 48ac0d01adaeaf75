package shelf.ui

import analytics.AnalyticsLogger
import analytics.event.BookShelfGaLogger
import android.support.v4.media.session.TrailingIconsFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.display.TankokonLog
import repository.AccountRepositoryContract
import app.repository.ContentsAcquisitionContract
import repository.HistoryRepositoryContract
import app.repository.SyncRepository
import app.trailing.ActionViewItem
import app.trailing.BookshelfMenu
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.trailing.ItemOptions
import app.trailing.OtherMenuId
import app.trailing.PageSource
import app.trailing.TrailingItem
import app.topbar.TopAppBarController
import binding.ViewModelBinding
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
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import menu.AlertDialogFactory
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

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
     * Holds one pending action; if a second arrives before collection, the older one is dropped,
     * so emit never suspends.
     */
    private val _actionEvent = MutableSharedFlow<BookShelfOptionMenuAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val actionEvent = _actionEvent.asSharedFlow()

    /**
     * Starts logged out and outside edit mode until the repository flows in init deliver their
     * first values.
     */
    private val _state = MutableStateFlow(
        UserShelfUiState(
            isSyncing = false,
            isAcquiring = false,
            isSyncFeatureEnabled = true,
            isLoggedIn = false,
            isEditMode = false,
            canArrange = false,
            selectedBookIds = emptyList()
        )
    )
    val state = _state.asStateFlow()

    /**
     * The delegate is bound to viewModelScope, so its edit-mode state lives and is cancelled with
     * this view model.
     */
    val editModeDelegate = koin.get<EditModeDelegate> { parametersOf(viewModelScope) }

    /**
     * Re-emits whenever the UI state or either badge flag changes, pairing all three so the badge
     * view sees them together.
     */
    val badgeState = combine(
        _state,
        historyRepository.shouldShowNewVolumeItemBadge,
        historyRepository.shouldShowKebabMenuBadge
    ) { uiState, shouldShowNewVolumeItemBadge, shouldShowKebabMenuBadge ->
        Triple(uiState, shouldShowNewVolumeItemBadge, shouldShowKebabMenuBadge)
    }

    /**
     * Reads a snapshot of the state, so it must be called again after the state changes to refresh
     * the bar.
     */
    override fun updateTopAppBar() {

        val uiState = _state.value
        TankokonLog.i("画面アクティブ化：TopAppBarを更新 [本棚ID: $shelfId , 本棚名: $shelfName]")
        // A leading title is shown only in edit mode; otherwise none.
        val leadingId: Int? = when {
            uiState.isEditMode -> R.string.edit
            else -> null
        }
        // Logged-out users get no trailing options, even in edit mode.
        val trailings: ItemOptions? = when {
            !uiState.isLoggedIn -> null
            uiState.isEditMode -> CollectionsUtil.editModeOptions(EmptyStateMarker)
            else -> CollectionsUtil.defaultOptions()
        }
        val items = getItems(uiState)
        topAppBarStateDelegate.updateTopAppBar(
            items = items,
            leading = leadingId,
            trailings = trailings,
            isSyncing = uiState.isSyncing,
            isAcquiring = uiState.isAcquiring,
            isSyncFeatureEnabled = uiState.isSyncFeatureEnabled
        )
    }

    /**
     * Logged out shows only search and login, always enabled, whatever the edit mode.
     */
    private fun getItems(uiState: UserShelfUiState): List<ActionViewItem> {
        val items = when (uiState.isLoggedIn) {
            false -> {
                listOf(
                    ActionViewItem(TrailingIconsFactory.searchIcon(), true, PageSource),
                    ActionViewItem(TrailingIconsFactory.loginIcon(), true, PageSource)
                )
            }
            true -> {
                val isTablet = deviceSizeChecker.isTablet
                val items = when {
                    uiState.isEditMode -> {
                        listOf(
                            TrailingIconsFactory.deleteIcon(),
                            TrailingIconsFactory.moveIcon(),
                            TrailingIconsFactory.downloadIcon()
                        )
                    }
                    else -> {
                        buildList<TrailingItem> {
                            add(TrailingIconsFactory.searchIcon())
                            // Tablets get new-volume as an icon; other devices get it as a menu
                            // entry.
                            if (isTablet) {
                                add(TrailingIconsFactory.newVolumeIcon())
                            } else {
                                add(AlertDialogFactory.newVolumeMenu())
                            }
                            add(AlertDialogFactory.isbnMenu())
                            add(AlertDialogFactory.couponMenu())
                            add(AlertDialogFactory.editMenu())
                            add(AlertDialogFactory.accountChangeMenu())
                            add(AlertDialogFactory.logoutMenu())
                            add(AlertDialogFactory.registBookMenu())
                            add(AlertDialogFactory.filterMenu())
                            add(AlertDialogFactory.libraryRegistMenu())
                            add(AlertDialogFactory.librarySettingMenu())
                        }
                    }
                }
                // Delete, move and download need at least one selected book; an empty selection
                // disables them. Edit is enabled only when arranging is allowed.
                items.map { item ->
                    val enabled = when (item.id) {
                        OtherMenuId.MENU_DELETE, OtherMenuId.MENU_MOVE, OtherMenuId.MENU_DOWNLOAD -> uiState.selectedBookIds.isNotEmpty()
                        OtherMenuId.MENU_EDIT -> uiState.canArrange
                        else -> true
                    }
                    ActionViewItem(item, enabled, PageSource)
                }
            }
        }
        return items
    }

    /**
     * In edit mode every item goes to the edit handler; otherwise the item is mapped to an action
     * for the screen to perform.
     */
    override fun onItemAction(itemId: ItemId) {

        when (state.value.isEditMode) {
            true -> {
                viewModelScope.launch {
                    handleEvent(itemId, this@ShelfViewModel)
                }
            }
            false -> {
                viewModelScope.launch {
                    val maybeAction = when (itemId) {
                        OtherMenuId.MENU_NEW_VOLUME -> BookShelfOptionMenuAction.NewVolume
                        OtherMenuId.MENU_ISBN -> BookShelfOptionMenuAction.Isbn
                        OtherMenuId.MENU_COUPON -> BookShelfOptionMenuAction.Coupon
                        // Edit is handled here by entering edit mode, so no action is sent to the
                        // screen.
                        OtherMenuId.MENU_EDIT -> {
                            analyticsLogger.logEvent(BookShelfGaLogger.EDIT)
                            onEnterEditMode()
                            null
                        }
                        OtherMenuId.MENU_ACCOUNT_CHANGE -> BookShelfOptionMenuAction.AccountChange
                        OtherMenuId.MENU_LOGIN -> BookShelfOptionMenuAction.AccountLogin
                        OtherMenuId.MENU_LOGOUT -> BookShelfOptionMenuAction.AccountLogout
                        OtherMenuId.MENU_REGIST -> BookShelfOptionMenuAction.AccountRegist
                        OtherMenuId.MENU_REGIST_BOOK -> BookShelfOptionMenuAction.RegistBook
                        OtherMenuId.MENU_FILTER -> BookShelfOptionMenuAction.Filter
                        OtherMenuId.MENU_LIBRARY_REGIST -> BookShelfOptionMenuAction.LibraryRegist
                        OtherMenuId.MENU_LIBRARY_SETTING -> BookShelfOptionMenuAction.LibrarySetting
                        BookshelfMenu.MENU_SEARCH -> BookShelfOptionMenuAction.Search
                        else -> null
                    }
                    // Ids with no matching action are ignored.
                    maybeAction?.also { action->
                        _actionEvent.emit(action)
                    }
                }
            }
        }
    }

    /**
     * Each source flow writes only its own field through update, so concurrent updates from the
     * other flows are not lost.
     */
    init {
        syncRepository.isSyncing.onEach { isSyncing ->
            _state.update {
                it.copy(isSyncing = isSyncing)
            }
        }.launchIn(viewModelScope)
        syncRepository.isSyncFeatureEnabled.onEach { isSyncFeatureEnabled ->
            _state.update {
                it.copy(isSyncFeatureEnabled = isSyncFeatureEnabled)
            }
        }.launchIn(viewModelScope)
        contentsAcquisitionRepository.isAcquiring.onEach { isAcquiring ->
            _state.update {
                it.copy(isAcquiring = isAcquiring)
            }
        }.launchIn(viewModelScope)
        accountRepository.isCorrectAccountFlow.onEach { isLoggedIn ->
            _state.update {
                it.copy(isLoggedIn = isLoggedIn)
            }
        }.launchIn(viewModelScope)
        // The two edit flows are paired and deduplicated so the state changes once per distinct
        // pair of mode and selection.
        combine(editModeDelegate.isEditMode, editModeDelegate.selectedBookIds) { isEditMode, selectedBookIds ->
            isEditMode to selectedBookIds
        }.distinctUntilChanged().onEach { (isEditMode, selectedBookIds) ->
            _state.update { currentState ->
                currentState.copy(
                    isEditMode = isEditMode,
                    selectedBookIds = selectedBookIds
                )
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Exposes the delegate's flow directly rather than the copy held in state.
     */
    override val isEditMode: StateFlow<Boolean> = editModeDelegate.isEditMode

    private val selectedBookIds = editModeDelegate.selectedBookIds

    override fun onEnterEditMode() {
        editModeDelegate.onEnterEditMode()
    }

    override fun onExitEditMode() {
        editModeDelegate.onExitEditMode()
    }
}
