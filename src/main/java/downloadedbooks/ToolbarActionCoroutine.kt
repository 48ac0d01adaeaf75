/*
 * Turns a toolbar item id into an arrange or edit-mode event and emits it; other ids emit nothing.
 */
package downloadedbooks

import app.trailing.EmptyStateMarker
import app.trailing.ItemId

suspend fun DownloadedBooksToolbar(itemId: ItemId, viewModel: DownloadedBooksViewModel) {
    val event = when (itemId) {
        EmptyStateMarker -> ArrangeEvent
        ItemId.EditModeItem -> EnterEditModeEvent
        else -> null
    }
    if (event != null) viewModel.eventFlow.emit(event)
}
