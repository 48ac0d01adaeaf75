package app.shelf2

import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.trailing.SelectionMenuItem

internal suspend fun runShelfEvent(viewModel: ShelfViewModel, action: ItemId) {
    when (action) {
        EmptyStateMarker -> viewModel.events.d(EmptyStateEvent)
        SelectionMenuItem -> {
            // The menu event is sent only with a non-empty selection; an empty one is ignored.
            if (viewModel.uiStateFlow.value.selectedBookIds.isNotEmpty()) {
                viewModel.events.d(SelectionMenuEvent)
            }
        }
    }
}
