/*
 * Refreshes the shelf's view model only while that shelf is its BSFragmentActivity's current
 * fragment.
 */
package app.shelf.group

import jp.telbevo.reader.shelf.BSFragmentActivity

class ShelfRefreshCoroutine(private val shelf: GroupViewSyncFragment) {
    suspend operator fun invoke() {
        if ((shelf.activity as? BSFragmentActivity)?.getCurFragment() == shelf) {
            // アクティブである場合
            shelf.viewModel.refresh()
        }
    }
}
