/*
 * Turns a ShelfAction into view model calls. The empty state marker leaves edit mode, the item id
 * and viewer markers each log an analytics event and then emit an action, and the menu marker
 * emits without logging; any other action is ignored.
 */
package shelf.ui

import analytics.itemid.ItemIdLogEvent
import analytics.viewer.ViewerLogEvent
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.trailing.MenuMarker
import app.trailing.ShelfAction
import jp.telbevo.reader.commonmenu.viewer.ViewerMarker

suspend fun eventHandlerCoroutine(
    it: ShelfAction,
    viewModel: ShelfViewModel
) {
    val analyticsLogger = viewModel.analyticsLogger
    when(it) {
        EmptyStateMarker -> {
            viewModel.onExitEditMode()
        }
        ItemId -> {
            analyticsLogger.logEvent(ItemIdLogEvent)
            // The analytics event is logged before the action is emitted, and this call runs
            // inside the caller's coroutine.
            viewModel.actionFlow.emit(
                PageSource
            )
        }
        ViewerMarker -> {
            analyticsLogger.logEvent(ViewerLogEvent)
            viewModel.actionFlow.emit(
                ShelfItem
            )
        }
        MenuMarker -> {
            viewModel.actionFlow.emit(
                ShelfMenuEvent
            )
        }
        else ->  {}
    }
}
