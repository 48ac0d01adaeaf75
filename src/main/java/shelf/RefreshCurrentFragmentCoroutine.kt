/*
 * Runs on each uiState emission via collectEvents; a detached or other-typed activity compares
 * false and skips the refresh.
 */
package shelf

import jp.telbevo.reader.shelf.BSFragmentActivity

/**
 * 表示中の Fragment がこの Fragment の場合にアプリバーを更新する
 */
public fun FreeBookListFragment.refreshCurrentFragment() {
    val mainActivity = this.activity as? BSFragmentActivity
    if (mainActivity?.getCurFragment() == this@refreshCurrentFragment) {
        mViewModel.refreshTopAppBar()
    }
}
