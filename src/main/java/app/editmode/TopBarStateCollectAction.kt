package app.editmode

import app.trailing.KebabMenuItemId

class TopBarStateCollectAction(
    private val owner: TopAppBarState,
) {
    suspend fun collect() {
        // Emits the overflow (kebab) item's id itself as the event value.
        owner.stateFlow.emit(KebabMenuItemId)
    }
}
