/*
 * Maps an item ID to a view model event. The empty-state marker always emits EmptyStateEvent,
 * while EditModeItem emits IdleActionEvent only when neither syncing nor acquiring is in progress.
 */
package app.shelf2

import app.trailing.EmptyStateMarker
import app.trailing.ItemId

internal suspend fun runShelfState(viewModel: ShelfViewModel, action: ItemId) {
    // Reads a single snapshot, so both busy flags come from the same state.
    val uiState = viewModel.uiStateFlow.value
    val isBusy = uiState.isSyncing || uiState.isAcquiring
    when (action) {
        EmptyStateMarker -> viewModel.events.emit(EmptyStateEvent)
        ItemId.EditModeItem -> {
            if (isBusy) return
            viewModel.events.emit(IdleActionEvent)
        }
    }
}
