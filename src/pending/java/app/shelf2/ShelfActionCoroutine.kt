package app.shelf2

import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.trailing.SelectionActionItem

internal suspend fun runShelfAction(viewModel: ShelfViewModel, action: ItemId) {
    when (action) {
        EmptyStateMarker -> viewModel.events.d(EmptyStateEvent)
        SelectionActionItem -> {
            // The selection action is sent only when at least one book is selected; otherwise
            // nothing is sent.
            if (viewModel.uiStateFlow.value.selectedBookIds.isNotEmpty()) {
                viewModel.events.d(SelectionActionEvent)
            }
        }
    }
}
