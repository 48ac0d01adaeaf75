/*
 * Maps one shelf action id to a response on the sample shelf view model. Most ids become a
 * matching event emitted through viewModel.events, entering edit mode calls the view model
 * directly instead, and unmatched ids are ignored.
 */
package app.shelf.sampleshelf

import shelfaction.ClearSelectionAction
import shelfaction.CopyItemAction
import shelfaction.DeleteItemAction
import shelfaction.DownloadItemAction
import shelfaction.EnterEditModeAction
import shelfaction.HideItemAction
import app.trailing.ItemId
import shelfaction.MoveItemAction
import shelfaction.OpenItemAction
import shelfaction.RemoveItemAction
import shelfaction.RenameItemAction
import shelfaction.SelectItemAction
import shelfaction.ShareItemAction
import shelfaction.SortItemsAction

class ShelfActionHandler(
    private val action: ItemId,
    private val viewModel: SampleShelfViewModel,
) {
    /**
     * Suspends while emit runs, so it must be called from a coroutine; an id that matches none of
     * the branches yields null, and no event is sent.
     */
    suspend fun handle() {
        when (action) {
            ClearSelectionAction ->
                ClearSelectionEvent
            CopyItemAction ->
                CopyItemEvent
            DeleteItemAction ->
                DeleteItemEvent
            // Returns early so that nothing is emitted; edit mode is entered through the view
            // model rather than signalled as an event.
            EnterEditModeAction -> {
                viewModel.onEnterEditMode()
                return
            }

            DownloadItemAction ->
                DownloadItemEvent
            HideItemAction ->
                HideItemEvent
            MoveItemAction ->
                MoveItemEvent
            OpenItemAction ->
                OpenItemEvent
            RemoveItemAction ->
                RemoveItemEvent
            RenameItemAction ->
                RenameItemEvent
            SelectItemAction ->
                SelectItemEvent
            ShareItemAction ->
                ShareItemEvent
            SortItemsAction ->
                SortItemsEvent
            else ->
                null
        }?.let { evt -> viewModel.events.emit(evt) }
    }
}
