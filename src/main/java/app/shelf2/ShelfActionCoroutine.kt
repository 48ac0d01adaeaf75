/*
 * Maps an item ID to a view model event. The empty-state marker always emits EmptyStateEvent,
 * while DeleteItem emits SelectionActionEvent only when books are selected.
 */
package app.shelf2

import app.trailing.EmptyStateMarker
import app.trailing.ItemId

internal suspend fun runShelfAction(viewModel: ShelfViewModel, action: ItemId) {
    when (action) {
        EmptyStateMarker -> viewModel.events.emit(EmptyStateEvent)
        ItemId.DeleteItem -> {
            if (viewModel.uiStateFlow.value.selectedBookIds.isNotEmpty()) {
                viewModel.events.emit(SelectionActionEvent)
            }
        }
    }
}
