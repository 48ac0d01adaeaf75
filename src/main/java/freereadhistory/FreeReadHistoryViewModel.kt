/*
 * Keeps the free-reading history page's state and derives its top app bar and its one-off events
 * from that state. Collectors in viewModelScope copy the repository flags, and the edit-mode
 * delegate's edit flag and selection, into uiState. Every uiState value rebuilds the bar. Item
 * taps are read against the edit flag in uiState and become an edit-mode exit, a delete request,
 * or a navigation event sent through eventsFlow to the fragment.
 */
package freereadhistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.trailing.EmptyStateMarker
import app.trailing.ItemId

import app.workdb.CollectionsUtil

import jp.telbevo.reader.R
import jp.telbevo.reader.ui.delegate.EditModeDelegate

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import menu.MenuItems

import topbar.NoBadge
import topbar.TopBarItem

import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

import repository.ContentsAcquisitionContract
import repository.SyncRepository

import app.topbar.TopAppBarController
import binding.ViewModelBinding

class FreeReadHistoryViewModel(
    private val topAppBarStateDelegate: jp.telbevo.reader.ui.delegate.TopAppBarStateDelegate,
    syncRepository: SyncRepository,
    contentsAcquisitionRepository: ContentsAcquisitionContract,
    koin: Koin
) : ViewModel(), TopAppBarController, ViewModelBinding {

    /**
     * There is no replay and no buffer: an event emitted while the fragment is not collecting is
     * dropped, and emit suspends until the current collectors take it.
     */
    private val eventChannel = MutableSharedFlow<Event>()
    val eventsFlow = eventChannel.asSharedFlow()
    /**
     * Starts outside edit mode with nothing selected and nothing arrangeable until the fragment
     * reports loaded books.
     */
    val uiState = MutableStateFlow(UiState(isEditMode = false, canArrange = false, selectedBookIds = emptySet(), isSyncing = false, isAcquiring = false))
    val uiStateFlow = uiState.asStateFlow()

    /**
     * Declared before editMode and the init block so that both can read its flows during
     * construction.
     */
    val editModeDelegate: EditModeDelegate = koin.get { parametersOf(viewModelScope) }

    /**
     * Held once so isEditMode returns the same flow instance on every call.
     */
    private val editMode = editModeDelegate.isEditMode

    init {
        editModeDelegate.selectedBookIds

        // Each flag is written with update, so these collectors and the combine below never
        // overwrite each other's fields.
        syncRepository.isSyncing.onEach { syncing ->
            uiState.update { it.copy(isSyncing = syncing) }
        }.launchIn(viewModelScope)
        contentsAcquisitionRepository.isAcquiring().onEach { acquiring ->
            uiState.update { it.copy(isAcquiring = acquiring) }
        }.launchIn(viewModelScope)
        // Every uiState change, including sync and acquisition flags, rebuilds the top app bar.
        uiState.onEach { updateTopAppBar(it) }.launchIn(viewModelScope)
        // Example: entering edit mode with nothing selected emits (true, {}), so isEditMode turns
        // true. A repeat of the same pair is dropped by distinctUntilChanged, and uiState is left
        // alone.
        combine(
            editModeDelegate.isEditMode,
            editModeDelegate.selectedBookIds
        ) { editMode, ids -> editMode to ids }
            .distinctUntilChanged()
            .onEach { (editMode, ids) ->
                uiState.update {
                    it.copy(
                        isEditMode = editMode,
                        selectedBookIds = ids
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    override fun refreshTopAppBar() = updateTopAppBar(uiState.value)

    override fun onItemSelected(itemId: ItemId) {
        // Edit mode decides what each toolbar id means: the navigation item exits edit mode here but asks to
        // show the add view otherwise.
        if (uiState.value.isEditMode) {
            viewModelScope.launch {
                // Ids other than the navigation and delete items do nothing in edit mode.
                when (itemId) {
                    // uiState's edit flag turns false only after the delegate's flow emits and
                    // passes through the combine in init.
                    EmptyStateMarker -> onExitEditMode()
                    ItemId.DeleteItem -> {
                        // Delete with no selection emits nothing, matching the disabled Delete
                        // item.
                        if (uiState.value.selectedBookIds.isNotEmpty()) {
                            eventChannel.emit(
                                DeleteSelectedEvent
                            )
                        }
                    }
                }
            }
        } else {
            viewModelScope.launch {
                // Ids other than the navigation and edit items end the coroutine without emitting
                // anything.
                val event = when (itemId) {
                    EmptyStateMarker -> ShowAddEvent
                    ItemId.EditModeItem -> ShowSelectEvent
                    else -> return@launch
                }
                eventChannel.emit(event)
            }
        }
    }

    private fun updateTopAppBar(state: UiState) {
        // Edit mode shows lanretro_delmode with only the delete item; otherwise the bar shows
        // lanretro_recent with the default items.
        val title = if (state.isEditMode) R.string.lanretro_delmode
        else R.string.lanretro_recent

        val leftItems = if (state.isEditMode) MenuItems.toItemList(arrayOf(MenuItems.deleteItem()))
        else MenuItems.toItemList(MenuItems.defaultItems())
        val navigationItem = CollectionsUtil.itemOptionsOf(EmptyStateMarker)

        // Items are built from leftItems; each is enabled only when its action can act: Delete
        // needs a selection, Arrange needs books.
        val rightItems = buildList {
            leftItems.forEach { item ->
                val enabled = when (item.id) {
                    // Example: with two ids selected, Delete is enabled; after both are
                    // deselected, the next uiState emission rebuilds it disabled.
                    ItemId.DeleteItem -> state.selectedBookIds.isNotEmpty()
                    ItemId.EditModeItem -> state.canArrange
                    else -> true
                }
                add(TopBarItem(item, enabled, NoBadge))
            }
        }

        topAppBarStateDelegate.updateTopAppBar(rightItems, title, navigationItem, state.isSyncing, state.isAcquiring)
    }

    /**
     * Returns the delegate's flow, not the snapshot in uiState.
     */
    override val isEditMode get() = editMode

    /**
     * Both methods only forward to the delegate; uiState follows through the combine in init.
     */
    override fun onEnterEditMode() {
        editModeDelegate.onEnterEditMode()
    }

    override fun onExitEditMode() {
        editModeDelegate.onExitEditMode()
    }
}
