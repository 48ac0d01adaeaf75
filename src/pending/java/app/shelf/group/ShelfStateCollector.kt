/*
 * Wraps the view model's state in GroupViewStateFlow, drops consecutive equal values, and hands
 * each remaining value to a ShelfStateAction for the shelf.
 */
package app.shelf.group

import app.shelf.activity.ShelfStateAction
import kotlinx.coroutines.flow.distinctUntilChanged

class ShelfStateCollector(private val shelf: GroupViewSyncFragment) {
    suspend operator fun invoke() {
        // 状態の変化を通知する。
        GroupViewStateFlow(shelf.viewModel.state, 1)
            .distinctUntilChanged()
            .collect(ShelfStateAction(shelf, 8))
    }


}
