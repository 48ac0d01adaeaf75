/*
 * Turns an edit-mode action into either leaving edit mode or emitting an event on the view model.
 */
package downloadedbooks

import app.trailing.EmptyStateMarker
import app.trailing.ItemId

suspend fun handleEditMode(action: ItemId, viewModel: DownloadedBooksViewModel) {
    if (action == EmptyStateMarker) {
        viewModel.onExitEditMode()
        return
    }

    val state = viewModel.uiState.value
    val event = when (action) {
        // Deleting with no books selected emits nothing.
        ItemId.DeleteItem -> if (state.selectedBookIds.isNotEmpty()) DeleteBooksEvent else null
        else -> null
    }

    event?.let { viewModel.eventFlow.emit(it) }
}
