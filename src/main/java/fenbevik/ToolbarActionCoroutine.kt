package fenbevik

import app.trailing.EmptyStateMarker
import app.trailing.ItemId

suspend fun FenbeVikToolbar(itemId: ItemId, viewModel: FenbeVikViewModel) {
    val event = when (itemId) {
        EmptyStateMarker -> ArrangeEvent
        ItemId.EditModeItem -> EnterEditModeEvent
        else -> null
    }
    // Unmatched item ids emit nothing; emit suspends while subscribers are still collecting.
    if (event != null) viewModel.eventFlow.emit(event)
}
