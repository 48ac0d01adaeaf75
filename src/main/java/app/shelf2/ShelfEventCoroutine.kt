/*
 * Maps an item ID to a view model event. The empty-state marker always emits EmptyStateEvent,
 * while MoveItem emits SelectionMenuEvent only when at least one book is selected.
 */
package app.shelf2

import app.trailing.EmptyStateMarker
import app.trailing.ItemId

internal suspend fun runShelfEvent(viewModel: ShelfViewModel, action: ItemId) {
    when (action) {
        EmptyStateMarker -> viewModel.events.emit(EmptyStateEvent)
        ItemId.MoveItem -> {
            if (viewModel.uiStateFlow.value.selectedBookIds.isNotEmpty()) {
                viewModel.events.emit(SelectionMenuEvent)
            }
        }
    }
}
