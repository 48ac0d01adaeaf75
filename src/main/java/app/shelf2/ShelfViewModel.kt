/*
 * Everything the bar needs sits in uiStateFlow. init runs four subscriptions in viewModelScope:
 * three hand each value of the sync flag, the acquisition flag and the edit delegate's selection
 * to their own handler objects, and the fourth hands every new state to StateUpdater.
 * updateTopAppBar maps a state to bar items by screen mode, and onItemSelected routes a tap by
 * mode to one of three handlers.
 */
package app.shelf2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.topbar.TopAppBarController
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.trailing.TrailingText
import app.workdb.CollectionsUtil
import binding.ViewModelBinding
import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.EditModeDelegate
import jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import menu.MenuItems
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import repository.ContentsAcquisitionContract
import repository.SyncRepository
import topbar.NoBadge
import topbar.TopBarItem

/**
 * The search shelf's top app bar and edit state: outside editing it offers the edit item, while
 * editing it moves or removes the selected books; both wait while a sync or an acquisition runs.
 */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
class ShelfViewModel(
    private val topAppBarStateDelegate: TopAppBarStateDelegate,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    koin: Koin,
) : ViewModel(), TopAppBarController, ViewModelBinding {

    /** The one-shot actions the fragment carries out. */
    sealed interface Event

    /**
     * Starts in ListMode with an empty selection.
     */
    val uiStateFlow = MutableStateFlow(SearchShelfUiState(ListMode, false, emptySet(), true, false, false))

    /**
     * One spare slot and DROP_OLDEST mean emit never suspends: an event not yet taken is replaced
     * by the next one, and an event sent with no collector is lost.
     */
    val events = MutableSharedFlow<Event>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val eventFlow: SharedFlow<Event> = events.asSharedFlow()

    /** Bound to viewModelScope, so its coroutines end with this view model. */
    val editMode: EditModeDelegate = koin.get(EditModeDelegate::class, null) { parametersOf(viewModelScope) }

    override val isEditMode: StateFlow<Boolean> = editMode.isEditMode

    /**
     * Each launchIn starts its own coroutine, so updates from the three sources arrive in no fixed
     * order, and all of them stop when viewModelScope is cancelled. The casts present each handler
     * object as the suspend function onEach takes.
     */
    init {
        syncRepository.isSyncing.onEach(StateBooleanUpdate(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        contentsAcquisitionRepository.isAcquiring().onEach(StateFlagUpdate(this, null) as suspend (Boolean) -> Unit).launchIn(viewModelScope)
        editMode.selectedBookIds.onEach(SetUpdateContinuation(this, null) as suspend (Set<String>) -> Unit).launchIn(viewModelScope)
        uiStateFlow.onEach(StateUpdater(this, null) as suspend (SearchShelfUiState) -> Unit).launchIn(viewModelScope)
    }

    /**
     * Goes back to ListMode and leaves canEdit as the state holds it.
     */
    fun showShelfSearch() = updateEditState(ListMode, uiStateFlow.value.canEdit)

    /** Store results are not the user's books, so they cannot be edited. */
    fun showStoreSearch() = updateEditState(ListMode, false)

    /**
     * update applies the copy against the latest value, so a busy flag or selection written at the
     * same time is not overwritten.
     */
    fun updateEditState(mode: SearchScreenMode, canEdit: Boolean) {
        uiStateFlow.update { it.copy(screenMode = mode, canEdit = canEdit) }
    }

    /** Runs block on each state change while owner is at least STARTED. */
    suspend fun collectWhileStarted(owner: LifecycleOwner, block: (SearchShelfUiState) -> Unit) {
        // repeatOnLifecycle suspends until owner is destroyed. Collection stops on STOP and
        // restarts on START, and each restart first gets the current state, since a StateFlow
        // replays it.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { uiStateFlow.collect { block(it) } }
    }

    override fun refreshTopAppBar() = updateTopAppBar(uiStateFlow.value)

    fun updateTopAppBar(state: SearchShelfUiState) {
        // Example: in ListEditMode with two books selected and canMoveBooks false, move is
        // disabled and delete is enabled; with no selection both are off. ListMode, ShelfGroupMode
        // and StoreGroupMode fall to else and show only the edit item.
        val hasSelection = state.selectedBookIds.isNotEmpty()
        val items = when (state.screenMode) {
            AddBooksMode -> listOf(TopBarItem(moveItem(), hasSelection && state.canMoveBooks, NoBadge))
            ListEditMode, GroupEditMode -> listOf(
                TopBarItem(moveItem(), hasSelection && state.canMoveBooks, NoBadge),
                TopBarItem(MenuItems.deleteItem(), hasSelection, NoBadge),
            )
            else -> listOf(TopBarItem(MenuItems.editModeItem(), state.canEdit, NoBadge))
        }
        // No title resource and EmptyStateMarker as the leading item; the last argument is true
        // while syncing or acquiring.
        topAppBarStateDelegate.updateTopAppBar(items, null, CollectionsUtil.itemOptionsOf(EmptyStateMarker), state.isSyncing || state.isAcquiring)
    }

    private fun moveItem() = TrailingText(ItemId.MoveItem, R.string.menu_title_move_shelf, R.string.menu_title_move_shelf)

    override fun onItemSelected(itemId: ItemId) {
        viewModelScope.launch {
            // The mode is read when the coroutine runs; in the selection modes, delete is the only
            // id that goes to runShelfAction.
            when (uiStateFlow.value.screenMode) {
                AddBooksMode, ListEditMode, GroupEditMode ->
                    if (itemId == ItemId.DeleteItem) runShelfAction(this@ShelfViewModel, itemId) else runShelfEvent(this@ShelfViewModel, itemId)
                else -> runShelfState(this@ShelfViewModel, itemId)
            }
        }
    }

    override fun onEnterEditMode() = editMode.onEnterEditMode()

    override fun onExitEditMode() = editMode.onExitEditMode()
}

/** The bar's back item. */
object EmptyStateEvent : ShelfViewModel.Event

/** The edit item, outside editing. */
object IdleActionEvent : ShelfViewModel.Event

/** Moving the selected books. */
object SelectionMenuEvent : ShelfViewModel.Event

/** Removing the selected books. */
object SelectionActionEvent : ShelfViewModel.Event
