/*
 * Emits the id held by an ItemOptions into the owning TopAppBarState's event flow.
 */
package app.editmode

import app.trailing.ItemOptions

class SelectionCollectAction(
    private val owner: TopAppBarState,
    private val sharedFlow: ItemOptions,
) {
    suspend fun collect() {
        val selectedBooks = sharedFlow.id
        owner.stateFlow.emit(selectedBooks)
    }
}
