package app.editmode

import app.trailing.DownloadEntry

class TopBarStateCollectAction(
    private val owner: TopAppBarState,
) {
    suspend fun collect() {
        // Emits the DownloadEntry object itself as the event value.
        owner.stateFlow.emit(DownloadEntry)
    }
}
