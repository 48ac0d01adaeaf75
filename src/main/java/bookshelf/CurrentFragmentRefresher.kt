/*
 * Refreshes a shelf view's top app bar only when that view is the current fragment of its
 * BSFragmentActivity; a missing or other kind of host refreshes nothing.
 */
package bookshelf

import jp.telbevo.reader.shelf.BSFragmentActivity

private suspend fun CurrentFragmentRefresher(fragment: DefaultShelfView) {
    val requireActivity = fragment.activity
    val activity = requireActivity as? BSFragmentActivity
    if (activity?.getCurFragment() == fragment) {
        fragment.getViewModel().refreshTopAppBar()
    }
}
