/*
 * Holds the top app bar state for the free book list: four repository flags are folded into one
 * FreeBookListUiState, refreshTopAppBar rebuilds the bar from a snapshot of that state, and item
 * taps leave as one-shot events. The four observers start in init on viewModelScope and end when
 * the view model is cleared. The state and the two history badge flags are also joined into
 * badgeFlow.
 */
package shelf

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.topbar.TopAppBarController
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.trailing.DrawableIconSource
import app.trailing.Identifiable
import app.trailing.ItemId
import app.trailing.TrailingIcon
import app.workdb.CollectionsUtil
import menu.MenuItems
import repository.AccountRepositoryContract
import repository.ContentsAcquisitionContract
import repository.HistoryRepositoryContract
import repository.SyncRepository
import topbar.NoBadge
import topbar.TopBarItem

public class NoteAction(
    titleId: String,
    title: String,
    public val topAppBarStateDelegate: TopAppBarStateDelegate,
    historyRepository: HistoryRepositoryContract,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    accountRepository: AccountRepositoryContract,
) : ViewModel(), TopAppBarController {

    /**
     * One tap, one event: no replay (the list collects anew on each start), and with a buffer of
     * one and DROP_OLDEST, emitting never suspends.
     */
    private val _events = MutableSharedFlow<Any>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    public val events: SharedFlow<Any> = _events.asSharedFlow()

    /**
     * Holds fixed starting flags until the repositories' flows first emit; each observer then
     * overwrites only its own field.
     */
    private val _uiState: MutableStateFlow<FreeBookListUiState> =
        MutableStateFlow(FreeBookListUiState(false, false, true, false))
    public val uiState: StateFlow<FreeBookListUiState> = _uiState.asStateFlow()

    /**
     * combine emits nothing until all three flows have emitted once, then emits on any change;
     * being cold, it runs a separate combination for each collector.
     */
    public val badgeFlow: Flow<Triple<FreeBookListUiState, Boolean, Boolean>> =
        combine(
            _uiState,
            historyRepository.shouldShowNewVolumeItemBadge,
            historyRepository.shouldShowKebabMenuBadge,
        ) { state, shouldShowNewVolumeItemBadge, shouldShowKebabMenuBadge ->
            Triple(state, shouldShowNewVolumeItemBadge, shouldShowKebabMenuBadge)
        }

    /**
     * Each launchIn starts its own coroutine, so a slow flow does not hold up the others, and all
     * four are cancelled with viewModelScope.
     */
    init {
        syncRepository.isSyncing
            .onEach(observeSyncing(this))
            .launchIn(viewModelScope)
        syncRepository.isSyncFeatureEnabled
            .onEach(observeSyncFeature(this))
            .launchIn(viewModelScope)
        contentsAcquisitionRepository.isAcquiring()
            .onEach(observeAcquiring(this))
            .launchIn(viewModelScope)
        accountRepository.isCorrectAccountFlow
            .onEach(observeCorrectAccount(this))
            .launchIn(viewModelScope)
    }

    /**
     * Reads the state once and does not observe it, so the bar changes only when this is called
     * again; logged in gives nine items, logged out only search and login.
     */
    override fun refreshTopAppBar() {
        val state = _uiState.value
        val menuItems = if (state.isUserLoggedIn) {
            buildList<Identifiable> {
                add(MenuItems.searchIcon())
                add(MenuItems.listViewMenu())
                add(MenuItems.gridViewMenu())
                add(TrailingIcon(ItemId.UnpurchasedBooks, 2131821549, 2131821549, DrawableIconSource(2131230946)))
                add(MenuItems.irregularViewMenu())
                add(MenuItems.bookshelfViewMenu())
                add(MenuItems.settingsMenu())
                add(MenuItems.logoutMenu())
                add(MenuItems.loginIcon())
            }
        } else {
            buildList<Identifiable> {
                add(MenuItems.searchIcon())
                add(MenuItems.loginIcon())
            }
        }
        // the icon action is only shown in the full menu
        val iconAction = if (state.isUserLoggedIn) CollectionsUtil.itemOptionsOf(ItemId.MenuItem) else null
        // Each item gets the same flag and NoBadge, so the badge flags in badgeFlow never reach
        // these actions.
        val actions = menuItems.map { TopBarItem(it, true, NoBadge) }

        // The sync and acquisition flags go to the delegate from the same snapshot used for the
        // menu.
        topAppBarStateDelegate.updateTopAppBar(
            actions,
            null,
            iconAction,
            state.isSyncing,
            state.isSyncFeatureEnabled,
            state.isAcquiring,
        )
    }

    /**
     * クリックされた[MenuItemId]の処理を [viewModelScope] で開始する
     */
    public override fun onItemSelected(itemId: ItemId) {
        // launch bridges to the suspending emit; a tap arriving while no one collects events is
        // lost, because a SharedFlow without replay buffers only for subscribers.
        viewModelScope.launch { displayItem(itemId) }
    }

    /** The item's tap goes to the screen as an event. */
    private suspend fun displayItem(itemId: ItemId) {
        _events.emit(itemId)
    }

    /* Each observer writes one flag of the state and leaves the others as they are. */
    private fun observeSyncing(viewModel: NoteAction): suspend (Boolean) -> Unit =
        { value -> viewModel._uiState.update { it.copy(isSyncing = value) } }

    /**
     * update reapplies the copy if another observer changed the state in between, so concurrent
     * flag changes are not overwritten.
     */
    private fun observeSyncFeature(viewModel: NoteAction): suspend (Boolean) -> Unit =
        { value -> viewModel._uiState.update { it.copy(isSyncFeatureEnabled = value) } }

    private fun observeAcquiring(viewModel: NoteAction): suspend (Boolean) -> Unit =
        { value -> viewModel._uiState.update { it.copy(isAcquiring = value) } }

    private fun observeCorrectAccount(viewModel: NoteAction): suspend (Boolean) -> Unit =
        { value -> viewModel._uiState.update { it.copy(isUserLoggedIn = value) } }
}
