package app.shelf.group

import jp.telbevo.reader.shelf.BSFragmentActivity

internal class ActiveFragmentRefreshEffect(
    private val host: GroupShelfFragment,
) {
    /**
     * Stops a hidden fragment from overwriting the bar owned by the visible one.
     */
    suspend operator fun invoke() {
        // Only the fragment currently shown by the activity refreshes the top app bar.
        if ((host.activity as? BSFragmentActivity)?.getCurFragment() == host) {
            host.viewModel.refreshTopAppBar()
        }
    }
}
