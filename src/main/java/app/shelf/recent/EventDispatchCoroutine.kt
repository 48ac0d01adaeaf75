/*
 * Maps a selected item to a screen event and emits it on the view model's uiEvents; items with no
 * mapping are ignored.
 */
package app.shelf.recent

import app.trailing.DeleteHistory
import app.trailing.EmptyStateMarker
import app.trailing.ItemId

// 選択されたアイテムに対応するイベントがあれば通知する
suspend fun dispatchEventCoroutine(
    event: ItemId,
    viewModel: RecentBookListViewModel
) {
    (when (event) {
        DeleteHistory.INSTANCE -> DeleteHistoryEvent
        EmptyStateMarker -> BackPressEvent
        else -> null
    })?.let {
        viewModel.uiEvents.emit(it)
    }
}
