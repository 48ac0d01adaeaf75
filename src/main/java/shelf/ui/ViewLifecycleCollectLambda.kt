/*
 * Forwards each view-model state to onChangeState, collecting only while the fragment view is at
 * least STARTED, and restarting each time it starts again.
 */
package shelf.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ViewLifecycleCollectLambda(private val fragmentHost: UserShelfHostFragment) {
    operator suspend fun invoke() {
        fragmentHost.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragmentHost.viewModel.state.collect { latestState ->
                fragmentHost.onChangeState(latestState)
            }
        }
    }
}
