/*
 * Turns one edit-mode action id into a view model call or an event: the empty-state marker ends
 * edit mode, select-all and deselect-all emit matching events, and any other id does nothing.
 */
package app.shelf.sampleshelf

import shelfaction.DeselectAllAction
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import shelfaction.SelectAllAction

class EditModeActionHandler(
    private val action: ItemId,
    private val viewModel: SampleShelfViewModel,
) {
    suspend fun handle() {
        if (action == EmptyStateMarker) {
            viewModel.onExitEditMode()
            return
        }

        when (action) {
            SelectAllAction ->
                SelectAllEvent
            DeselectAllAction ->
                DeselectAllEvent
            else ->
                null
        }?.let { evt -> viewModel.events.emit(evt) }
    }
}
