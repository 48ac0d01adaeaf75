/*
 * Refreshes the view model's top app bar, but only when the host fragment is the activity's
 * current fragment.
 */
package shelf.ui

import jp.telbevo.reader.shelf.BSFragmentActivity

class ActiveFragmentCheckLambda(private val fragmentHost: UserShelfHostFragment) {
    operator suspend fun invoke() {
        val activityHost = fragmentHost.activity as? BSFragmentActivity
        if (activityHost?.getCurFragment() == fragmentHost) {
            fragmentHost.viewModel.refreshTopAppBar()
        }
    }
}
