/*
 * Emits the given ItemId into the owning TopAppBarState's event flow.
 */
package app.editmode

import app.trailing.ItemId

class TopBarCollectAction(
    private val owner: TopAppBarState,
    private val stateFlow: ItemId,
) {
    suspend fun collect() {
        owner.stateFlow.emit(stateFlow)
    }
}
